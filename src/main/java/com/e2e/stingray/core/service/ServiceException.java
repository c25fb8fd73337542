/*
 * Unchecked wrapper for service failures; its only constructor takes a message and a cause.
 */
package com.e2e.stingray.core.service;

public class ServiceException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public ServiceException(String message, Throwable cause) {
        super(message, cause);
    }

}
