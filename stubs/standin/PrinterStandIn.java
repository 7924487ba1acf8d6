package standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.zip.CRC32;

/**
 * Stand-in for a network receipt printer (a device), on a port of this machine: takes one
 * connection at a time, as a printer's raw port does, keeps every byte it gets and answers the
 * printer library's type query, 1B 1D 1E 04 0F 04, four bytes, 1B 1D 1F, with its type byte, 04
 * and the CRC32 of the four bytes, low byte first.
 * Run: java -cp target/classes standin.PrinterStandIn PORT TYPE (prints what it gets in hex)
 */
public class PrinterStandIn {
    private static final byte[] QUERY_HEAD = {0x1b, 0x1d, 0x1e, 0x04, 0x0f, 0x04};
    private static final byte[] QUERY_TAIL = {0x1b, 0x1d, 0x1f};
    private final ByteArrayOutputStream received = new ByteArrayOutputStream();
    private final ServerSocket server;
    private final int type;
    private PrintStream echo;

    public PrinterStandIn(int port, int type) throws IOException {
        this.type = type;
        server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        new Thread() {
            public void run() {
                try {
                    while (true) {
                        serve(server.accept());
                    }
                } catch (IOException closed) {
                    // stopped
                }
            }
        }.start();
    }

    public int getPort() {
        return server.getLocalPort();
    }

    public synchronized byte[] received() {
        return received.toByteArray();
    }

    public void stop() throws IOException {
        server.close();
    }

    private void serve(Socket socket) {
        ByteArrayOutputStream connection = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int answered = 0;
        try {
            InputStream in = socket.getInputStream();
            int n;
            while ((n = in.read(buffer)) > 0) {
                connection.write(buffer, 0, n);
                synchronized (this) {
                    received.write(buffer, 0, n);
                    if (echo != null) {
                        for (int i = 0; i < n; i++) {
                            echo.printf("%02X ", buffer[i]);
                        }
                        echo.println();
                    }
                }
                byte[] all = connection.toByteArray();
                for (int i = answered; i + 13 <= all.length; i++) {
                    if (startsWith(all, i, QUERY_HEAD) && startsWith(all, i + 10, QUERY_TAIL)) {
                        CRC32 crc = new CRC32();
                        crc.update(all, i + 6, 4);
                        long value = crc.getValue();
                        socket.getOutputStream().write(new byte[]{(byte) type, 4, (byte) value,
                                (byte) (value >> 8), (byte) (value >> 16), (byte) (value >> 24)});
                        answered = i + 13;
                    }
                }
                answered = Math.max(answered, all.length - 12);
            }
            socket.close();
        } catch (IOException e) {
            // the connection ended
        }
    }

    private static boolean startsWith(byte[] data, int offset, byte[] part) {
        for (int i = 0; i < part.length; i++) {
            if (data[offset + i] != part[i]) {
                return false;
            }
        }
        return true;
    }

    public static void main(String[] args) throws IOException {
        PrinterStandIn printer = new PrinterStandIn(Integer.parseInt(args[0]), Integer.parseInt(args[1], 16));
        printer.echo = System.out;
        System.out.println("printer stand-in on port " + printer.getPort());
    }
}
