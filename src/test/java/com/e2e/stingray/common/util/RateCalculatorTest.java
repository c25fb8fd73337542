/*
 * Checks that a counter falling from 8 to 2 gives null yet leaves 2 as the baseline, so 3 then
 * gives 1, and that a missing nested path reads as null.
 */
package com.e2e.stingray.common.util;

import static org.junit.jupiter.api.Assertions.*;

import com.e2e.stingray.core.service.util.DbUtils;

import org.bson.Document;
import org.junit.jupiter.api.Test;

class RateCalculatorTest {

    @Test
    void restartedCounterAndMissingPathGiveNull() {
        RateCalculator calculator = new RateCalculator();
        calculator.getDiff("k", 8, 0);
        assertNull(calculator.getDiff("k", 2, 0));
        assertEquals(1L, calculator.getDiff("k", 3L, 0));
        assertNull(DbUtils.getProperty(Document.parse("{a: {b: 5}}"), "a.c.d", Integer.class));
    }

}
