package com.lordatra.reachall.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class UtilityTest {

    @Test
    public void passwordRulesAcceptLettersAndDigitsWithAtLeastOneLetter() {
        assertTrue(Utility.isAlphaNumericString("abc123"));
        assertFalse(Utility.isAlphaNumericString("abc-123"));
        assertTrue(Utility.isAtleastOneChar("12a3"));
        assertFalse(Utility.isAtleastOneChar("123"));
    }
}
