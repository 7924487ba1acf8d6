/*
 * Manages one process-wide printer link, either a RemotePrinter built from a stored transport type
 * and address or a UsbPrinter, and reports each connect, send and close outcome as an int code
 * posted on the default EventBus. Callers set the target with initRemotePrinter, then call connect
 * before sendData; connectUsbPrinter needs transType to already be TRANS_USB. The single
 * instance's constructor starts a background thread that, every 20 seconds, closes a connected
 * remote printer when the transport is not WiFi and no send is in progress. Each successful open
 * refreshes the stored printer type.
 */
package org.prinevex.android.crosswalkdemo.utill;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.dorvinix.printerlib.RemotePrinter;
import com.dorvinix.printerlib.UsbPrinter;
import com.dorvinix.printerlib.VAR;

import de.greenrobot.event.EventBus;

import java.util.List;

import org.prinevex.android.crosswalkdemo.event.CloseEvent;
import org.prinevex.android.crosswalkdemo.event.ConnectEvent;
import org.prinevex.android.crosswalkdemo.event.SendEvent;

/**
 * Printer Control Class
 */
public class PrinterManager {

    /**
     * Created on the first getInstance call and returned on every later call.
     */
    private static PrinterManager printerManager = null;

    /**
     * Built by connect from transType and devAddress; initRemotePrinter closes and drops it when
     * the target changes.
     */
    private RemotePrinter myPrinter = null;

    /**
     * Created by connectUsbPrinter and kept even when opening it fails, so later calls take the
     * reopen branch.
     */
    private UsbPrinter usbPrinter = null;

    /**
     * Set after each successful open, remote or USB; it is left null when the USB type lookup
     * returns null.
     */
    private VAR.PrinterType printerType = null;

    private VAR.TransType transType = null;

    private String devAddress = null;

    /**
     * True while sendData is looping over chunks; the background thread skips closing while it is
     * set.
     */
    private boolean isSendingData = false;

    /**
     * Starts the watchdog thread; because of the singleton, this happens once per process.
     */
    private PrinterManager() {
        openTimeToClose();
    }

    public static PrinterManager getInstance() {
        if (printerManager != null) {
            return printerManager;
        } else {
            return printerManager = new PrinterManager();
        }
    }

    /**
     * Ready only means a RemotePrinter object exists, not that it is connected; use isConnected
     * for that.
     */
    public boolean isPrinterReady() {
        if (myPrinter != null) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isUsbPrinterReady() {
        if (usbPrinter != null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * If either the transport or the address differs from the stored one, the old printer is
     * closed and dropped so the next connect builds one for the new target; for example, switching
     * from address A to B closes A. The same target keeps the existing object and its connection.
     */
    public void initRemotePrinter(VAR.TransType tp, String addr) {

        if (!tp.equals(transType) || !addr.equals(devAddress)) {
            if (myPrinter != null) {
                myPrinter.close();
                myPrinter = null;
            }

            transType = tp;
            devAddress = addr;
        }
    }

    /**
     * An existing, connected printer is reused (posts 293, returns true); an existing, closed one
     * is reopened; with none, one is built from the stored target. A successful open stores the
     * printer type and posts 291; a failed open posts 292 and returns false.
     */
    public boolean connect() {
        if (TextUtils.isEmpty(String.valueOf(transType)) || TextUtils.isEmpty(devAddress)) {
            EventBus.getDefault().post(new ConnectEvent(294));
            return false;
        }

        if (myPrinter != null) {
            if (myPrinter.isConnected()) {
                EventBus.getDefault().post(new ConnectEvent(293));
                Log.d("connect", "-------------------------存在连接");
                return true;
            } else {
                System.out.println("vicky_open --------------- Opening Connection");
                // Reopening the same object keeps the target that was set when it was built.
                boolean ret = myPrinter.open();
                if (ret) {
                    printerType = myPrinter.getPrinterType();
                    EventBus.getDefault().post(new ConnectEvent(291));
                    System.out.println("vicky_open --------------- Opening Connection succeed");
                    return true;
                } else {
                    EventBus.getDefault().post(new ConnectEvent(292));
                    System.out.println("vicky_open --------------- Opening Connection(Failed)");
                    return false;
                }
            }
        } else {
            Log.d("connect", "------------------------- RemotePrinter对象不存在，创建");
            // The new object stays in myPrinter even if open fails, so the next connect retries
            // through the reopen branch.
            myPrinter = new RemotePrinter(transType, devAddress);
            boolean ret = myPrinter.open();
            System.out.println("vicky_open --------------- Opening Connection");
            if (ret) {
                printerType = myPrinter.getPrinterType();
                EventBus.getDefault().post(new ConnectEvent(291));
                System.out.println("vicky_open --------------- Opening Connection(success)");
                return true;
            } else {
                EventBus.getDefault().post(new ConnectEvent(292));
                System.out.println("vicky_open --------------- Opening Connection(Failed)");
                return false;
            }
        }
    }

    /**
     * Reports only through ConnectEvent codes: 294 when the transport is not TRANS_USB, 293 when
     * already connected, 336 when opened with a known type, 352 when opened with a null type, and
     * 292 when the open fails.
     */
    public void connectUsbPrinter(Context context) {
        if (transType == null || !transType.equals(VAR.TransType.TRANS_USB)) {
            EventBus.getDefault().post(new ConnectEvent(294));
            return;
        }

        if (usbPrinter != null) {
            if (usbPrinter.isConnected()) {
                EventBus.getDefault().post(new ConnectEvent(293));
                Log.d("connect", "-------------------------权限已获取");
            } else {
                boolean ret = usbPrinter.openUsbPrinter(3000);
                if (ret) {
                    printerType = usbPrinter.getPrinterType();
                    // A null type counts as failure, so the device is closed again rather than
                    // left open with no known type.
                    if (printerType == null) {
                        EventBus.getDefault().post(new ConnectEvent(352));
                        Log.d("connect", "-------------------------类型失败");
                        usbPrinter.closeUsbPrinter();
                    } else {
                        EventBus.getDefault().post(new ConnectEvent(336));
                        Log.d("connect", "-------------------------找到打印机");
                    }
                } else {
                    EventBus.getDefault().post(new ConnectEvent(292));
                    Log.d("connect", "-------------------------权限获取失败");
                    usbPrinter.closeUsbPrinter();
                }
            }
        } else {
            Log.d("connect", "------------------------- UsbPrinter对象不存在，创建");
            // The context is used only when the object is created; while the object exists, later
            // calls ignore their context.
            usbPrinter = new UsbPrinter(context);
            boolean ret = usbPrinter.openUsbPrinter(3000);
            if (ret) {
                printerType = usbPrinter.getPrinterType();
                if (printerType == null) {
                    EventBus.getDefault().post(new ConnectEvent(352));
                    Log.d("connect", "-------------------------类型失败");
                    usbPrinter.closeUsbPrinter();
                } else {
                    EventBus.getDefault().post(new ConnectEvent(336));
                    Log.d("connect", "-------------------------找到打印机");
                }
            } else {
                EventBus.getDefault().post(new ConnectEvent(292));
                Log.d("connect", "-------------------------权限获取失败");
                usbPrinter.closeUsbPrinter();
            }
        }
    }

    /**
     * Sends the whole buffer in one call; it posts 295 when the library's count equals the buffer
     * length and 296 otherwise, and a null buffer posts 324. With no USB printer, nothing is
     * posted.
     */
    public int sendUsbData(byte[] sendData) {
        if (sendData == null) {
            EventBus.getDefault().post(new SendEvent(324));
            return -1;
        }

        int ret = 0;
        if (usbPrinter != null) {
            ret = usbPrinter.sendUsbPrinter(sendData);
            if (ret == sendData.length) {
                EventBus.getDefault().post(new SendEvent(295));
            } else {
                EventBus.getDefault().post(new SendEvent(296));
                Log.i("发送结果：", "失败");
            }
        }
        return -1;
    }

    /**
     * Splits the data with ByteArrayUtils.fen, sends the pieces in order and sums the counts the
     * library returns. For 2500 input bytes, a sum of 2500 posts 295; a sum of 2000 posts 296 and
     * returns 2000. When not connected, it returns -1 and posts nothing.
     */
    public int sendData(byte[] sendData) {
        if (sendData == null) {
            EventBus.getDefault().post(new SendEvent(324));
            return -1;
        }
        System.out.println("vicky_Print --------------- Printing start");

        if (myPrinter != null && myPrinter.isConnected()) {
            int calcDataLength = 0;
            // Set before the loop so the watchdog thread cannot close the link mid-send; it is
            // cleared only after the result is posted.
            isSendingData = true;
            List<byte[]> dataList = null;
            // send in chunks of 1024 bytes
            dataList = ByteArrayUtils.fen(sendData, 1024);

            for (int i = 0; i < dataList.size(); i++) {
                // Each count is added as returned, with no retry, so a short write shows up only
                // as a mismatch in the check below.
                int sendDataLength = myPrinter.sendData(dataList.get(i));
                calcDataLength += sendDataLength;
            }

            if (calcDataLength == sendData.length) {
                EventBus.getDefault().post(new SendEvent(295));
                System.out.println("vicky_Print --------------- Printing End(Success)");
            } else {
                EventBus.getDefault().post(new SendEvent(296));
                System.out.println("vicky_Print --------------- Printing End(Failed)");
                Log.i("发送结果：", "失败");
            }
            isSendingData = false;
            return calcDataLength;
        } else {
            return -1;
        }
    }

    /**
     * Needs a RemotePrinter, so call it after connect. It returns the full fresh 1024-byte buffer
     * whatever the byte count, and the count from recvData is discarded, so any unfilled tail
     * stays zero.
     */
    public byte[] recvData() {
        byte[] recData = new byte[1024];
        myPrinter.recvData(recData);
        return recData;
    }

    /**
     * True only when the object exists and the library reports it connected.
     */
    public boolean isConnected() {
        if (myPrinter != null) {
            if (myPrinter.isConnected()) {
                return true;
            } else {
                return false;
            }
        } else {

            return false;
        }
    }

    public boolean isUsbConnected() {
        if (usbPrinter != null) {
            if (usbPrinter.isConnected()) {
                return true;
            } else {
                return false;
            }
        } else {

            return false;
        }
    }

    /**
     * Returns the same code it posts: 313 on a successful close, 320 when close fails, 297 when
     * the object exists but is not connected, and 304 when there is no printer. The object is
     * kept, so connect can reopen it.
     */
    public int close() {
        if (myPrinter != null) {
            if (myPrinter.isConnected()) {
                boolean ret = myPrinter.close();
                if (ret) {
                    EventBus.getDefault().post(new CloseEvent(313));
                    return 313;
                } else {
                    EventBus.getDefault().post(new CloseEvent(320));
                    return 320;
                }
            } else {
                EventBus.getDefault().post(new CloseEvent(297));
                return 297;
            }
        } else {
            EventBus.getDefault().post(new CloseEvent(304));
            return 304;
        }
    }

    /**
     * Uses the same four codes as close, applied to the USB printer.
     */
    public int closeUsbPrinter() {
        if (usbPrinter != null) {
            if (usbPrinter.isConnected()) {
                boolean ret = usbPrinter.closeUsbPrinter();
                if (ret) {
                    EventBus.getDefault().post(new CloseEvent(313));
                    return 313;
                } else {
                    EventBus.getDefault().post(new CloseEvent(320));
                    return 320;
                }
            } else {
                EventBus.getDefault().post(new CloseEvent(297));
                return 297;
            }
        } else {
            EventBus.getDefault().post(new CloseEvent(304));
            return 304;
        }
    }

    public VAR.PrinterType getPrinterType() {
        return printerType;
    }

    public VAR.TransType getTransType() {
        return transType;
    }

    public String getAddress() {
        return devAddress;
    }

    // closes idle non-WiFi connections every 20 seconds
    private void openTimeToClose() {
        // The loop never exits, so the thread runs for the life of the process; it checks before
        // sleeping, so the first check happens right at construction.
        new Thread() {
            @Override
            public void run() {
                while (true) {
                    // WiFi links are left open; a null transType skips the check, while any other
                    // transport with a connected printer is closed.
                    if (transType != null && !transType.equals(VAR.TransType.TRANS_WIFI)) {
                        if (myPrinter != null && myPrinter.isConnected()) {
                            if (!isSendingData) {
                                // The printer is closed but not nulled, so the next connect
                                // reopens the same object.
                                myPrinter.close();
                            }
                        }
                    }

                    try {
                        // There are 20 seconds between checks; an interruption is only logged and
                        // shortens one wait.
                        Thread.sleep(20000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }.start();
    }

}
