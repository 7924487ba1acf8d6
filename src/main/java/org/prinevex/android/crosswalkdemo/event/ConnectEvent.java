/*
 * Holds one int status code; PrinterManager posts this event on the default EventBus from its
 * connect methods.
 */
package org.prinevex.android.crosswalkdemo.event;

public class ConnectEvent {
    private static final String TAG = "ConnectEvent";
    public int msg;

    public ConnectEvent(int msg) {
        this.msg = msg;
    }
}
