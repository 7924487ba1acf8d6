/*
 * Holds one int status code; PrinterManager posts this event on the default EventBus from its
 * close methods.
 */
package org.prinevex.android.crosswalkdemo.event;

public class CloseEvent {
    private static final String TAG = "CloseEvent";
    public int msg;

    public CloseEvent(int msg) {
        this.msg = msg;
    }
}
