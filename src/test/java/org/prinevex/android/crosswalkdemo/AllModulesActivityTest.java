/*
 * Checks that tapping the omm_lyt tile stores "OMM" under lanuch_app and "no" under show_modules
 * in the default preferences, and starts NavigationActivity.
 */
package org.prinevex.android.crosswalkdemo;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AllModulesActivityTest {

    @Test
    public void tileStoresModuleAndOpensMainScreen() {
        AllModulesActivity activity = Robolectric.setupActivity(AllModulesActivity.class);
        // setupActivity brings the activity to resumed, so the tile's click listener is in place.
        activity.findViewById(R.id.omm_lyt).performClick();

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        assertEquals("OMM", preferences.getString("lanuch_app", null));
        assertEquals("no", preferences.getString("show_modules", null));
        // Robolectric records started intents instead of launching them; a null here would mean no
        // screen was started.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(NavigationActivity.class.getName(), started.getComponent().getClassName());
    }
}
