package com.epson.epos2.printer;

/**
 * Stand-in for ePOS2's printer status (com.epson.epos2 is not served).
 */
public class PrinterStatusInfo {
    private final int connection;
    private final int online;

    PrinterStatusInfo(int connection, int online) {
        this.connection = connection;
        this.online = online;
    }

    public int getConnection() {
        return connection;
    }

    public int getOnline() {
        return online;
    }
}
