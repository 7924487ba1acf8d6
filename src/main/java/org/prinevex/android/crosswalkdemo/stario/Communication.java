/*
 * Writes a command buffer to a Star printer port while holding a lock the caller supplies, then
 * posts the outcome to the main thread. Both public methods go through send and differ only in
 * whether the online checks run.
 */
package org.prinevex.android.crosswalkdemo.stario;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.starmicronics.stario.StarIOPort;
import com.starmicronics.stario.StarIOPortException;

/**
 * Sends commands to a Star printer and tells the callback the outcome on the main thread.
 */
public class Communication {

    public enum Result {
        Success,
        ErrorUnknown,
        ErrorOpenPort,
        ErrorBeginCheckedBlock,
        ErrorEndCheckedBlock,
        ErrorReadPort,
        ErrorWritePort,
    }

    public interface SendCallback {
        void onStatus(boolean result, Result communicateResult);
    }

    /**
     * Opens the port, checks that the printer is online before and after writing, and releases it.
     */
    public static void sendCommands(Object lock, byte[] commands, String portName, String portSettings, int timeout, Context context, SendCallback callback) {
        send(lock, commands, portName, portSettings, timeout, context, callback, true);
    }

    /**
     * Writes without the online checks, so Success here only means that opening and writing threw
     * nothing.
     */
    public static void sendCommandsDoNotCheckCondition(Object lock, byte[] commands, String portName, String portSettings, int timeout, Context context, SendCallback callback) {
        send(lock, commands, portName, portSettings, timeout, context, callback, false);
    }

    private static void send(Object lock, byte[] commands, String portName, String portSettings, int timeout, Context context, final SendCallback callback, boolean check) {
        // result is moved ahead before each step, so an exception leaves the step that failed: a
        // throw from writePort reports ErrorWritePort, and one from getPort reports ErrorOpenPort.
        Result result = Result.ErrorOpenPort;
        // Callers that pass the same lock take turns on the port; send blocks its own thread until
        // it is done.
        synchronized (lock) {
            StarIOPort port = null;
            try {
                port = StarIOPort.getPort(portName, portSettings, timeout, context);
                result = Result.ErrorBeginCheckedBlock;
                // An offline status stops here without any exception and reports
                // ErrorBeginCheckedBlock; with check false, neither block call is made.
                if (!check || !port.beginCheckedBlock().offline) {
                    result = Result.ErrorWritePort;
                    port.writePort(commands, 0, commands.length);
                    result = Result.ErrorEndCheckedBlock;
                    // An offline status after writing reports ErrorEndCheckedBlock, though the
                    // bytes were already written.
                    if (!check || !port.endCheckedBlock().offline) {
                        result = Result.Success;
                    }
                }
            } catch (StarIOPortException e) {
                e.printStackTrace();
            } finally {
                // port is still null when getPort threw, so there is nothing to release.
                if (port != null) {
                    StarIOPort.releasePort(port);
                }
            }
        }
        final Result communicateResult = result;
        // The callback runs later, on the main looper, after the lock has been released.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onStatus(communicateResult == Result.Success, communicateResult);
            }
        });
    }
}
