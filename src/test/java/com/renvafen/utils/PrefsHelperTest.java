/*
 * Checks that PrefsHelper instances with the same name share values, that a removal through one is
 * seen by another, and that a different name keeps separate values.
 */
package com.renvafen.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PrefsHelperTest {
    @Test
    public void keepsValuesAcrossInstancesAndRemovesThem() {
        PrefsHelper prefs = new PrefsHelper(RuntimeEnvironment.getApplication(), "user");
        prefs.put("token", "abc");
        prefs.put("first", true);
        // A second instance on the same name reads what the first wrote.
        PrefsHelper again = new PrefsHelper(RuntimeEnvironment.getApplication(), "user");
        assertEquals("abc", again.getString("token", null));
        assertTrue(again.getBoolean("first"));
        again.remove("first");
        // getBoolean without a default reads false once the key is removed.
        assertFalse(prefs.getBoolean("first"));
        // A store under another name lacks the key and returns the given default.
        assertEquals("none", new PrefsHelper(RuntimeEnvironment.getApplication(), "other").getString("token", "none"));
    }
}
