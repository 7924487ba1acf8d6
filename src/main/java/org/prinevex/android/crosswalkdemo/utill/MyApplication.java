/*
 * The Application class: it collects the activities passed to addActivity and returns whatever
 * PrinterManager.getInstance gives.
 */
package org.prinevex.android.crosswalkdemo.utill;

import android.app.Activity;
import android.app.Application;

import java.util.ArrayList;
import java.util.List;

public class MyApplication extends Application {

    private List<Activity> activities = new ArrayList<>();

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    public PrinterManager getPrinterManager() {
        return PrinterManager.getInstance();
    }
}
