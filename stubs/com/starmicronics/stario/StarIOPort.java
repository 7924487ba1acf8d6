package com.starmicronics.stario;

import android.content.Context;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Stand-in for Star Micronics' StarIOPort (com.starmicronics is not served): a TCP connection to
 * "TCP:host[:port]", port 9100 when none is given; the printer is online while it is connected.
 */
public class StarIOPort {
    private final Socket socket;

    private StarIOPort(Socket socket) {
        this.socket = socket;
    }

    public static StarIOPort getPort(String portName, String portSettings, int timeoutMillis, Context context) throws StarIOPortException {
        String address = portName.substring(portName.indexOf(':') + 1);
        int colon = address.lastIndexOf(':');
        Socket socket = new Socket();
        try {
            // portSettings and context are ignored.
            socket.connect(new InetSocketAddress(colon < 0 ? address : address.substring(0, colon),
                    colon < 0 ? 9100 : Integer.parseInt(address.substring(colon + 1))), timeoutMillis);
        } catch (IOException e) {
            throw new StarIOPortException(e.toString());
        }
        return new StarIOPort(socket);
    }

    public StarPrinterStatus beginCheckedBlock() {
        StarPrinterStatus status = new StarPrinterStatus();
        // Offline here reflects only the local socket state, whereas StarIO's checked block asks
        // the printer for its status.
        status.offline = !socket.isConnected() || socket.isClosed();
        return status;
    }

    public StarPrinterStatus endCheckedBlock() {
        return beginCheckedBlock();
    }

    public void writePort(byte[] data, int offset, int length) throws StarIOPortException {
        try {
            socket.getOutputStream().write(data, offset, length);
            socket.getOutputStream().flush();
        } catch (IOException e) {
            throw new StarIOPortException(e.toString());
        }
    }

    public static void releasePort(StarIOPort port) {
        try {
            port.socket.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
