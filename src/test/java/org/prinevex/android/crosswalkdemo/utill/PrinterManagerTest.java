/*
 * Exercises the PrinterManager singleton over WiFi, USB and Bluetooth. The TCP side is a
 * PrinterStandIn or a hand-written ServerSocket, and Robolectric shadows stand for USB and
 * Bluetooth. The test object registers itself on the default EventBus and records the msg code of
 * each ConnectEvent, SendEvent and CloseEvent in order, and each test compares that list with the
 * codes its run should post. setUp nulls the static printerManager field first, so getInstance
 * builds a fresh manager for every test.
 */
package org.prinevex.android.crosswalkdemo.utill;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.hardware.usb.*;
import android.os.Parcelable;

import com.dorvinix.printerlib.VAR;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.prinevex.android.crosswalkdemo.event.*;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowUsbDeviceConnection;

import java.io.*;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.*;
import java.util.zip.CRC32;

import standin.PrinterStandIn;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PrinterManagerTest {
    private final List<Integer> codes = new ArrayList<>();
    private final Context context = RuntimeEnvironment.getApplication();
    private PrinterManager pm;

    /**
     * greenrobot EventBus delivers to public methods named onEvent, chosen by their parameter
     * type.
     */
    public void onEvent(ConnectEvent e) { codes.add(e.msg); }
    public void onEvent(SendEvent e) { codes.add(e.msg); }
    public void onEvent(CloseEvent e) { codes.add(e.msg); }

    @Before
    public void setUp() throws Exception {
        field(PrinterManager.class, "printerManager").set(null, null);
        pm = PrinterManager.getInstance();
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() { EventBus.getDefault().unregister(this); }

    private static Field field(Class<?> c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    private static byte[] payload(int n) {
        byte[] b = new byte[n];
        // Gives 1, 8, 15 and so on, cut to a byte, a pattern that repeats only every 256 bytes, so
        // shifted or reordered pieces fail the comparison.
        for (int i = 0; i < n; i++) b[i] = (byte) (i * 7 + 1);
        return b;
    }

    @Test
    public void wifiConnectSendClose() throws Exception {
        PrinterStandIn printer = new PrinterStandIn(0, 4);
        try {
            pm.initRemotePrinter(VAR.TransType.TRANS_WIFI, "127.0.0.1:" + printer.getPort());
            assertTrue(pm.connect());
            assertEquals(VAR.PrinterType.PRINTER_24DOT, pm.getPrinterType());
            byte[] data = payload(2500);
            // 2500 bytes in 1024-byte pieces gives 1024, 1024 and 452.
            assertEquals(3, ByteArrayUtils.fen(data, 1024).size());
            assertEquals(2500, pm.sendData(data));
            // Waits up to about 2 seconds for the 13-byte query that connect sent plus the 2500
            // data bytes.
            for (int i = 0; i < 100 && printer.received().length < 2513; i++) Thread.sleep(20);
            byte[] got = printer.received();
            assertArrayEquals(data, Arrays.copyOfRange(got, 13, got.length));
            // A second close returns a different code from the first, and the posted codes follow
            // the same order as the calls.
            assertEquals(313, pm.close());
            assertEquals(297, pm.close());
            assertEquals(Arrays.asList(291, 295, 313, 297), codes);
        } finally {
            printer.stop();
        }
    }

    @Test
    public void connectWithEmptyAddressFails() {
        pm.initRemotePrinter(VAR.TransType.TRANS_WIFI, "");
        assertFalse(pm.connect());
        assertEquals(Arrays.asList(294), codes);
    }

    @Test
    public void wrongCrcLeavesTypeUnknown() throws Exception {
        final ServerSocket server = new ServerSocket(0);
        new Thread(() -> {
            try (Socket s = server.accept()) {
                new DataInputStream(s.getInputStream()).readFully(new byte[13]);
                // Bytes 2 to 5 are zero here instead of the CRC32 of query bytes 6 to 9 that the
                // USB test sends, so connect succeeds but the type stays unknown; the sleep keeps
                // the connection open while the manager reads.
                s.getOutputStream().write(new byte[]{4, 4, 0, 0, 0, 0});
                Thread.sleep(2000);
            } catch (Exception ignored) { }
        }).start();
        pm.initRemotePrinter(VAR.TransType.TRANS_WIFI, "127.0.0.1:" + server.getLocalPort());
        assertTrue(pm.connect());
        assertNull(pm.getPrinterType());
        assertEquals(Arrays.asList(291), codes);
        server.close();
    }

    private void addUsbPrinter(boolean permission) {
        // One printer-class interface with bulk endpoints (type 2, 64-byte packets): 0x01 is OUT
        // and 0x81 is IN, since bit 7 of the address gives the direction under the USB standard.
        UsbInterface iface = new UsbInterface(0, 0, "printer", UsbConstants.USB_CLASS_PRINTER, 1, 2);
        iface.setEndpoints(new Parcelable[]{new UsbEndpoint(0x01, 2, 64, 0), new UsbEndpoint(0x81, 2, 64, 0)});
        UsbConfiguration config = new UsbConfiguration(1, "config", 0, 0);
        config.setInterfaces(new Parcelable[]{iface});
        UsbDevice device = new UsbDevice.Builder("/dev/bus/usb/001/002", 0x1234, 0x5678, 0, 0, 0, "maker",
                "printer", "1.0", new UsbConfiguration[]{config}, "serial", false, false, false, false, false)
                .build(new IUsbSerialReader.Default());
        shadowOf((UsbManager) context.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(device, permission);
        pm.initRemotePrinter(VAR.TransType.TRANS_USB, "usb");
    }

    @Test
    public void usbWithoutPermissionFails() {
        addUsbPrinter(false);
        pm.connectUsbPrinter(context);
        assertEquals(Arrays.asList(292), codes);
    }

    @Test
    public void usbConnectAndSend() throws Exception {
        addUsbPrinter(true);
        final byte[] data = payload(500);
        final byte[] got = new byte[data.length];
        Thread printer = new Thread(() -> {
            try {
                // PrinterInterface is set once the interface is claimed, which creates the shadow's pipe.
                Object usb = null;
                // Polls every 10 ms, up to 500 times, until the manager's private usbPrinter
                // exists and has claimed its interface.
                for (int i = 0; i < 500 && (usb == null || field(usb.getClass(), "PrinterInterface").get(usb) == null); i++) {
                    Thread.sleep(10);
                    usb = field(PrinterManager.class, "usbPrinter").get(pm);
                }
                ShadowUsbDeviceConnection conn = shadowOf((UsbDeviceConnection) field(usb.getClass(), "Connection").get(usb));
                DataInputStream out = new DataInputStream(conn.getOutgoingDataStream());
                byte[] query = new byte[13];
                out.readFully(query);
                CRC32 crc = new CRC32();
                // The answer carries the CRC32 of query bytes 6 to 9 in bytes 2 to 5, lowest byte
                // first: a value of 0xAABBCCDD gives DD, CC, BB, AA.
                crc.update(query, 6, 4);
                long v = crc.getValue();
                byte[] answer = new byte[128];
                answer[0] = 4;
                answer[1] = 4;
                for (int i = 0; i < 4; i++) answer[2 + i] = (byte) (v >> (8 * i));
                for (int i = 0; ; i++) {
                    // Retried every 10 ms while the shadow connection throws
                    // IllegalStateException, giving up after about 300 tries.
                    try { conn.writeIncomingData(answer); break; }
                    catch (IllegalStateException e) { if (i > 300) throw e; Thread.sleep(10); }
                }
                out.readFully(got);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        // A daemon thread cannot keep the JVM alive if it blocks, and join waits at most 5
        // seconds.
        printer.setDaemon(true);
        printer.start();
        pm.connectUsbPrinter(context);
        assertEquals(VAR.PrinterType.PRINTER_24DOT, pm.getPrinterType());
        pm.sendUsbData(data);
        printer.join(5000);
        assertArrayEquals(data, got);
        assertEquals(Arrays.asList(336, 295), codes);
    }

    @Test
    public void bluetoothBytesReachSocket() throws Exception {
        String addr = "00:11:22:33:44:55";
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                "android.permission.BLUETOOTH_CONNECT", "android.permission.BLUETOOTH");
        pm.initRemotePrinter(VAR.TransType.TRANS_BT, addr);
        assertTrue(pm.connect());
        byte[] data = payload(600);
        assertEquals(600, pm.sendData(data));
        // The test depends on the shadow handing back the socket the manager wrote to for this
        // address and the standard Serial Port Profile UUID.
        BluetoothSocket socket = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(addr)
                .createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
        DataInputStream sink = new DataInputStream(shadowOf(socket).getOutputStreamSink());
        byte[] query = new byte[13];
        // The 13-byte query from connect comes first, starting with 0x1b, ahead of the data sent.
        sink.readFully(query);
        assertEquals(0x1b, query[0]);
        byte[] got = new byte[data.length];
        sink.readFully(got);
        assertArrayEquals(data, got);
        assertEquals(Arrays.asList(291, 295), codes);
    }
}
