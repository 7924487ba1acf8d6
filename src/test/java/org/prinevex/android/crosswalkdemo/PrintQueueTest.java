/*
 * Tests NavigationActivity's print queue end to end. Each test calls the page's AndroidBox
 * interface with a receipt URL served by a BackendStandIn and a printer address on a local
 * PrinterStandIn. It then polls until the expected command bytes arrive in order and the
 * activity's private QueueList is empty. setUp saves the receipt image and starts both servers
 * before building the activity, and tearDown stops them, so every test gets fresh ones.
 */
package org.prinevex.android.crosswalkdemo;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.provider.Settings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.List;

import standin.BackendStandIn;
import standin.PrinterStandIn;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PrintQueueTest {
    BackendStandIn backend;
    PrinterStandIn printer;
    NavigationActivity activity;
    String receipt;

    @Before
    public void setUp() throws Exception {
        // A white 64 x 48 image with a rectangle drawn in the default black Paint from (8,8) to
        // (40,30), saved as receipt.png for the backend to serve.
        File folder = Files.createTempDirectory("backend").toFile();
        Bitmap image = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        new Canvas(image).drawColor(Color.WHITE);
        new Canvas(image).drawRect(8, 8, 40, 30, new Paint());
        try (FileOutputStream out = new FileOutputStream(new File(folder, "receipt.png"))) {
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        backend = Support.backend(folder);
        receipt = "http://127.0.0.1:" + backend.getPort() + "/receipt.png";
        printer = new PrinterStandIn(0, 4);
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        activity = Robolectric.buildActivity(NavigationActivity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        Support.stop(backend);
        printer.stop();
    }

    void page(String name, String ip, String port, String brand) throws Exception {
        // The method invoked is always print_receipt; name is only its first argument, which is
        // how the tests choose print_receipt, print_receipt_open_cashier or open_cashier.
        Support.call(shadowOf(NavigationActivityTest.view(activity, R.id.webiew)).getJavascriptInterface("AndroidBox"),
                "print_receipt", name, receipt, ip, port, brand, "TM-T88");
    }

    void printed(byte[]... parts) throws Exception {
        // Each part must start at or after the end of the previous match, so order matters, and a
        // job counts as done only once the queue is empty; the wait gives up after 30 seconds.
        Support.until(() -> {
            int from = 0;
            for (byte[] part : parts) {
                from = indexOf(printer.received(), part, from);
                if (from < 0) {
                    return false;
                }
            }
            return ((List<?>) Support.field(activity, "QueueList")).isEmpty();
        }, 30);
    }

    static int indexOf(byte[] data, byte[] part, int from) {
        // Returns the index just past the first match at or after from, else -1: data {1,2,3,4},
        // part {2,3} and from 0 match at 1 and return 3.
        for (int i = from; i + part.length <= data.length; i++) {
            int j = 0;
            while (j < part.length && data[i + j] == part[j]) {
                j++;
            }
            if (j == part.length) {
                return i + j;
            }
        }
        return -1;
    }

    static byte[] bytes(int... values) {
        byte[] result = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            // The cast keeps the low 8 bits, so 0xFF becomes -1 and the tests can write unsigned
            // values.
            result[i] = (byte) values[i];
        }
        return result;
    }

    @Test
    public void epsonReceiptIsPrintedAndCut() throws Exception {
        // Epson gets the port inside the ip argument, with port left empty; the Codesoft test
        // passes them apart.
        page("print_receipt", "127.0.0.1:" + printer.getPort(), "", "Epson");
        // a 64 x 48 raster: 8 bytes a row, row 8 dark from dot 8 to 39
        printed(bytes(0x1D, 0x76, 0x30, 0, 8, 0, 48, 0), bytes(0, 0xFF, 0xFF, 0xFF, 0xFF, 0, 0, 0), bytes(0x1D, 0x56, 0x42, 0));
    }

    @Test
    public void codesoftReceiptGoesThroughThePrinterLibrary() throws Exception {
        page("print_receipt", "127.0.0.1", String.valueOf(printer.getPort()), "Codesoft");
        // the 24-dot raster of the printer's type: the first band has 40 columns, the dark ones from 8
        printed(bytes(0x1B, 0x40, 0x1B, 0x2A, 0x27, 40, 0), bytes(0x0D, 0x1B, 0x4A, 24, 0x0A, 0x1D, 0x56, 0x31, 0x07));
    }

    @Test
    public void starReceiptIsPrintedAndToldSuccess() throws Exception {
        page("print_receipt", "127.0.0.1:" + printer.getPort(), "", "Star");
        printed(bytes(0x1B, 0x2A, 0x72, 0x41, 0x62, 72, 0), bytes(0x1B, 0x2A, 0x72, 0x42, 0x1B, 0x64, 0x03));
        assertEquals("Success!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void starReceiptWithDrawerLetsTheWaitingJobPrint() throws Exception {
        // A second printer takes the Epson job queued behind the Star job that also opens the
        // drawer.
        PrinterStandIn second = new PrinterStandIn(0, 4);
        try {
            page("print_receipt_open_cashier", "127.0.0.1:" + printer.getPort(), "", "Star");
            page("print_receipt", "127.0.0.1:" + second.getPort(), "", "Epson");
            printed(bytes(0x1B, 0x2A, 0x72, 0x42, 0x1B, 0x64, 0x03), bytes(0x07));
            Support.until(() -> indexOf(second.received(), bytes(0x1D, 0x56, 0x42, 0), 0) > 0, 30);
        } finally {
            second.stop();
        }
    }

    @Test
    public void openCashierSendsTheDrawerPulseAlone() throws Exception {
        page("open_cashier", "127.0.0.1:" + printer.getPort(), "", "Epson");
        printed(bytes(0x1B, 0x70, 0, 0x19, 0xFA));
        assertArrayEquals(bytes(0x1B, 0x70, 0, 0x19, 0xFA), printer.received());
    }

    @Test
    public void unansweredJobIsTriedFiveRoundsThenDropped() throws Exception {
        // Binding and then closing a socket leaves a local port with nothing listening, so every
        // connection attempt fails.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        page("print_receipt", "127.0.0.1:" + closed.getLocalPort(), "", "Star");
        Support.until(() -> ShadowToast.shownToastCount() == 5, 60);
        // Three more seconds with the looper still running would reveal a sixth attempt if the job
        // were not dropped after five.
        long later = System.currentTimeMillis() + 3000;
        Support.until(() -> System.currentTimeMillis() > later, 10);
        assertEquals(5, ShadowToast.shownToastCount());
        assertTrue(ShadowToast.showedToast("Fail to openPort"));
        assertTrue(((List<?>) Support.field(activity, "QueueList")).isEmpty());
    }
}
