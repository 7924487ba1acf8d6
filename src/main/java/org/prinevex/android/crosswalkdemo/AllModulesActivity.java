/*
 * Shows four module tiles, each with a logo loaded through Glide, and records which tile the user
 * taps before moving on. A tap stores that tile's code (KMM, OMM, WMM or POS) under the
 * "lanuch_app" key in the default shared preferences. gotoMainActivity then sets "show_modules" to
 * "no" and opens NavigationActivity. Both values persist across launches, so whatever reads them
 * later sees the last tile chosen.
 */
package org.prinevex.android.crosswalkdemo;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;

public class AllModulesActivity extends Activity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.all_module_lyt);

        // Each logo uses the same drawable as its error fallback, so a failed load still shows
        // that image rather than an empty view.
        Glide.with(this).load(R.drawable.kmm_module_logo).error(R.drawable.kmm_module_logo).
                into((ImageView) findViewById(R.id.kmm_image));

        Glide.with(this).load(R.drawable.wmm_module_logo).error(R.drawable.wmm_module_logo).
                into((ImageView) findViewById(R.id.wmm_image));

        Glide.with(this).load(R.drawable.omm_module_logo).error(R.drawable.omm_module_logo).
                into((ImageView) findViewById(R.id.omm_image));

        Glide.with(this).load(R.drawable.pos_module_logo).error(R.drawable.pos_module_logo).
                into((ImageView) findViewById(R.id.pos_image));

        // Declared final so the anonymous click listeners below can capture it; all four tiles
        // write into this one preferences file.
        final SharedPreferences preferences=PreferenceManager.getDefaultSharedPreferences(this);

        LinearLayout kmm_layout=(LinearLayout) findViewById(R.id.kmm_lyt);
        kmm_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // apply() updates the in-memory preferences at once and writes to disk later, so
                // the next screen already reads "KMM" even before the disk write ends.
                preferences.edit().putString("lanuch_app", "KMM").apply();
                gotoMainActivity(preferences);
            }
        });

        LinearLayout omm_layout=(LinearLayout) findViewById(R.id.omm_lyt);
        omm_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                preferences.edit().putString("lanuch_app", "OMM").apply();
                gotoMainActivity(preferences);
            }
        });

        LinearLayout wmm_layout=(LinearLayout) findViewById(R.id.wmm_lyt);
        wmm_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                preferences.edit().putString("lanuch_app", "WMM").apply();
                gotoMainActivity(preferences);
            }
        });

        LinearLayout pos_layout=(LinearLayout) findViewById(R.id.pos_lyt);
        pos_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                preferences.edit().putString("lanuch_app", "POS").apply();
                gotoMainActivity(preferences);
            }
        });
    }

    /**
     * Shared by all four tiles and run only after the module code is stored, so the started screen
     * sees both values. This activity is not finished here, so it stays on the back stack beneath
     * NavigationActivity.
     */
    private void gotoMainActivity(SharedPreferences preferences) {
        preferences.edit().putString("show_modules", "no").apply();
        startActivity(new Intent(this, NavigationActivity.class));
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();

        finish();
    }
}
