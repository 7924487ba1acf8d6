/*
 * Holds one int status code; PrinterManager posts this event on the default EventBus from its send
 * methods.
 */
package org.prinevex.android.crosswalkdemo.event;

public class SendEvent {
    private static final String TAG = "SendEvent";
    public int msg;

    public SendEvent(int msg) {
        this.msg = msg;
    }
}
