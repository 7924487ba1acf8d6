/*
 * Writes an IP and a port through one WifiSharePreference and reads them through a second instance
 * on the same application, so the values must be stored outside the first object.
 */
package org.prinevex.android.crosswalkdemo.utill;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class WifiSharePreferenceTest {
    @Test
    public void storedAddressIsReadBack() {
        WifiSharePreference prefs = new WifiSharePreference(RuntimeEnvironment.getApplication());
        prefs.setIP("127.0.0.1");
        prefs.setPort("9100");
        WifiSharePreference again = new WifiSharePreference(RuntimeEnvironment.getApplication());
        assertEquals("127.0.0.1", again.getIP());
        assertEquals("9100", again.getPort());
    }
}
