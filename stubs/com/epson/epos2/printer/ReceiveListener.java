package com.epson.epos2.printer;

/**
 * Stand-in for ePOS2's listener (com.epson.epos2 is not served): told when a sent job is done.
 */
public interface ReceiveListener {
    void onPtrReceive(Printer printerObj, int code, PrinterStatusInfo status, String printJobId);
}
