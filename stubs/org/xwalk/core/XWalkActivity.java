package org.xwalk.core;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

/**
 * Stand-in for Crosswalk's XWalkActivity (org.xwalk.core is not served): an Activity whose web
 * runtime is Android's own, so it is ready once onCreate has returned.
 */
public abstract class XWalkActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                onXWalkReady();
            }
        });
    }

    protected abstract void onXWalkReady();
}
