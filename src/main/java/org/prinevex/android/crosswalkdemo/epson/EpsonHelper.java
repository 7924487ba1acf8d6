/*
 * Prints a bitmap receipt on an Epson ePOS2 Printer reached over TCP. print_receipt adds the
 * commands to the printer's buffer and printbill sends them, so print_receipt must run first for
 * anything to print. printbill connects and opens a transaction through connectPrinter, checks the
 * live status with isPrintable, then calls sendData. Each step reports failure as false and
 * disconnects on the way out once a connection exists; on success the printer stays connected.
 */
package org.prinevex.android.crosswalkdemo.epson;

import android.graphics.Bitmap;

import com.epson.epos2.Epos2Exception;
import com.epson.epos2.printer.Printer;
import com.epson.epos2.printer.PrinterStatusInfo;

public class EpsonHelper {


    public EpsonHelper() {
    }

    public boolean printbill(String ip_address, Printer mPrinter) {
        if (mPrinter == null) {
            return false;
        }

        // True only when both the TCP connection and the transaction were opened; on false,
        // connectPrinter has already undone any connection it made.
        if (!connectPrinter(ip_address, mPrinter)) {
            return false;
        }

        // Read after connecting, so the connection and online flags reflect the live link.
        PrinterStatusInfo Status = mPrinter.getStatus();

        if (!isPrintable(Status)) {
            try {
                // Any error while disconnecting is ignored, since false is returned either way.
                mPrinter.disconnect();
            }
            catch (Exception e) {
                // Do nothing
            }
            return false;
        }

        try {
            // Sends every command queued so far, passing PARAM_DEFAULT as the timeout.
            mPrinter.sendData(Printer.PARAM_DEFAULT);
        }
        catch (Exception e) {
            try {
                mPrinter.disconnect();
            }
            catch (Exception ex1) {
                // Do nothing
            }
            return false;
        }

        // Success leaves the printer connected and the transaction open.
        return true;
    }


    /**
     * False for a null status or when the connection or online flag is Printer.FALSE; any other
     * flag value counts as printable.
     */
    public boolean isPrintable(PrinterStatusInfo status) {
        if (status == null) {
            return false;
        }

        if (status.getConnection() == Printer.FALSE) {
            return false;
        }
        else if (status.getOnline() == Printer.FALSE) {
            return false;
        }
        return true;
    }

    public boolean connectPrinter(String ip_address, Printer mPrinter) {
        boolean isBeginTransaction = false;

        if (mPrinter == null) {
            return false;
        }

        try {
            // The address gets a "TCP:" prefix, so ip_address "X" becomes target "TCP:X".
            mPrinter.connect("TCP:"+ip_address, Printer.PARAM_DEFAULT);
        }
        catch (Exception e) {
            return false;
        }

        try {
            mPrinter.beginTransaction();
            isBeginTransaction = true;
        }
        catch (Exception e) {
            // Do nothing
        }

        // If the transaction could not start, the connection is closed and false is returned
        // whether or not the disconnect succeeds.
        if(!isBeginTransaction){
            if (mPrinter == null) {
                return false;
            }
            try {
                mPrinter.disconnect();
            }
            catch (Epos2Exception e) {
                return false;
            }
            return false;
        }
        return true;
    }


    public boolean print_receipt(String print_status, Bitmap receipt_image, Printer mPrinter) {
        if (mPrinter == null) {
            return false;
        }

        try {
            mPrinter.addTextAlign(1);
            mPrinter.addFeedLine(1);
            // The image is added at full size, from (0,0) to its own width and height; a null
            // bitmap throws here, and the method returns false.
            mPrinter.addImage(receipt_image, 0, 0, receipt_image.getWidth(), receipt_image.getHeight(),
                    1,
                    0,
                    0,
                    Printer.PARAM_DEFAULT,
                    0);
            mPrinter.addCut(1);

            // Only the exact value "print_receipt_open_cashier" adds the drawer pulse; null or any
            // other value skips it.
            if (print_status != null && print_status.equals("print_receipt_open_cashier")) {
                /* Open the cash drawer when requested */
                mPrinter.addPulse(Printer.PARAM_DEFAULT, 0);
            }

        } catch (Exception e) {
            // Any library error while adding commands is reported only as false.
            return false;
        }

        return true;
    }
}
