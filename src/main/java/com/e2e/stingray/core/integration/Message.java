/*
 * Marker for messages; Serializable so they can travel as JMS object messages.
 */
package com.e2e.stingray.core.integration;

import java.io.Serializable;

public interface Message extends Serializable {

}
