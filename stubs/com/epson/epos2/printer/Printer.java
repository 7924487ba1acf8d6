package com.epson.epos2.printer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.epson.epos2.Epos2Exception;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Stand-in for Epson's ePOS2 Printer (com.epson.epos2 is not served): collects ESC/POS commands
 * and sends them over TCP to "TCP:host[:port]", port 9100 when none is given.
 */
public class Printer {
    public static final int FALSE = 0;
    public static final int TRUE = 1;
    public static final int PARAM_DEFAULT = -2;

    private final ByteArrayOutputStream commands = new ByteArrayOutputStream();
    private Socket socket;
    private ReceiveListener listener;

    /**
     * The series, language and context are ignored here, while ePOS2 uses the series to select the
     * printer model.
     */
    public Printer(int series, int lang, Context context) {
    }

    public void addTextAlign(int align) {
        add(0x1B, 0x61, align);
    }

    public void addFeedLine(int line) {
        add(0x1B, 0x64, line);
    }

    /** The bitmap as a GS v 0 raster, dark pixels printed. */
    public void addImage(Bitmap data, int x, int y, int width, int height, int color, int mode,
                         int halftone, double brightness, int compress) {
        // Color, mode, halftone, brightness and compress are ignored: pixels are cut at a fixed
        // threshold, dark when alpha is above 127 and red plus green plus blue is below 384.
        int bytesPerRow = (width + 7) / 8;
        add(0x1D, 0x76, 0x30, 0, bytesPerRow & 0xFF, bytesPerRow >> 8, height & 0xFF, height >> 8);
        for (int row = 0; row < height; row++) {
            for (int column = 0; column < bytesPerRow * 8; column += 8) {
                int dots = 0;
                for (int bit = 0; bit < 8; bit++) {
                    int pixel = column + bit < width ? data.getPixel(x + column + bit, y + row) : Color.WHITE;
                    boolean dark = Color.alpha(pixel) > 127
                            && Color.red(pixel) + Color.green(pixel) + Color.blue(pixel) < 384;
                    dots = dots << 1 | (dark ? 1 : 0);
                }
                commands.write(dots);
            }
        }
    }

    /** Feeds and cuts. */
    public void addCut(int type) {
        // The cut type is ignored, so every cut sends the same feed-and-cut command.
        add(0x1D, 0x56, 0x42, 0);
    }

    /** Pulses the first drawer pin. */
    public void addPulse(int drawer, int time) {
        // The drawer and time arguments are ignored.
        add(0x1B, 0x70, 0, 0x19, 0xFA);
    }

    public void connect(String target, int timeout) throws Epos2Exception {
        String address = target.substring(target.indexOf(':') + 1);
        int colon = address.lastIndexOf(':');
        try {
            socket = new Socket();
            socket.connect(new InetSocketAddress(colon < 0 ? address : address.substring(0, colon),
                    colon < 0 ? 9100 : Integer.parseInt(address.substring(colon + 1))), timeout > 0 ? timeout : 15000);
        } catch (IOException e) {
            socket = null;
            throw new Epos2Exception(e.toString());
        }
    }

    public void beginTransaction() throws Epos2Exception {
        if (socket == null) {
            throw new Epos2Exception("not connected");
        }
    }

    public void endTransaction() throws Epos2Exception {
        beginTransaction();
    }

    public void disconnect() throws Epos2Exception {
        beginTransaction();
        try {
            socket.close();
        } catch (IOException e) {
            throw new Epos2Exception(e.toString());
        } finally {
            socket = null;
        }
    }

    public void clearCommandBuffer() {
        commands.reset();
    }

    public void setReceiveEventListener(ReceiveListener listener) {
        this.listener = listener;
    }

    public PrinterStatusInfo getStatus() {
        int state = socket != null && socket.isConnected() && !socket.isClosed() ? TRUE : FALSE;
        return new PrinterStatusInfo(state, state);
    }

    /** Writes what was collected, then tells the listener, from another thread, with code 0. */
    public void sendData(int timeout) throws Epos2Exception {
        beginTransaction();
        try {
            socket.getOutputStream().write(commands.toByteArray());
            socket.getOutputStream().flush();
        } catch (IOException e) {
            throw new Epos2Exception(e.toString());
        }
        final PrinterStatusInfo status = getStatus();
        new Thread() {
            public void run() {
                if (listener != null) {
                    listener.onPtrReceive(Printer.this, 0, status, null);
                }
            }
        }.start();
    }

    private void add(int... bytes) {
        for (int b : bytes) {
            commands.write(b);
        }
    }
}
