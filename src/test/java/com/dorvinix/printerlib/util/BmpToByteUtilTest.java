/*
 * Pins BmpToByteUtil's output bytes on small drawn bitmaps, with native graphics so that setPixel
 * and getPixel behave as on a device.
 */
package com.dorvinix.printerlib.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import com.dorvinix.printerlib.RemotePrinter;
import com.dorvinix.printerlib.VAR;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BmpToByteUtilTest {

    /** 100x48, white, with a black block at columns 10..19, rows 0..23 (the first band). */
    private static Bitmap markedBitmap() {
        Bitmap bitmap = Bitmap.createBitmap(100, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        for (int x = 10; x < 20; x++)
            for (int y = 0; y < 24; y++) bitmap.setPixel(x, y, Color.BLACK);
        return bitmap;
    }

    @Test
    public void bandsTrimTrailingBlankColumnsAndFeedBlankBands() {
        Bitmap bitmap = markedBitmap();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new BmpToByteUtil(bitmap).SavePrintDataToStream(out);

        // 5 head bytes, 20 columns of 3 bytes each, then 0x0d plus a 24-dot feed for the drawn
        // band and one more feed for the blank second band: 5 + 60 + 4 + 3 = 72.
        byte[] expected = new byte[5 + 60 + 4 + 3];
        // Width 20 as a low and a high byte: columns 20 to 99 are blank and trimmed, which leaves
        // columns 0 to 19.
        byte[] head = {0x1b, 0x2a, 39, 20, 0};
        System.arraycopy(head, 0, expected, 0, 5);
        // Bytes 35 to 64 are columns 10 to 19, three full bytes each; columns 0 to 9 stay zero.
        Arrays.fill(expected, 5 + 30, 5 + 60, (byte) 0xFF);
        byte[] tail = {0x0d, 0x1b, 0x4a, 24, 0x1b, 0x4a, 24};
        System.arraycopy(tail, 0, expected, 65, 7);
        assertArrayEquals(expected, out.toByteArray());
        // PRINTER_24DOT routes ConvertImage to SavePrintDataToStream, so the bytes must match.
        assertArrayEquals(expected, RemotePrinter.ConvertImage(VAR.PrinterType.PRINTER_24DOT, bitmap));
    }

    @Test
    public void rowPairsFillTwoByteRowsForEverySixteenRows() {
        Bitmap bitmap = Bitmap.createBitmap(8, 24, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        bitmap.setPixel(0, 16, Color.BLACK);
        bitmap.setPixel(0, 23, Color.BLACK);
        // 24 rows give two groups of sixteen, hence four byte rows; row 16 lands in bit 0x80 of
        // data[2][0] and row 23 in 0x10 of data[3][0].
        byte[][] data = new BmpToByteUtil(bitmap).GetPrintData78M();
        assertEquals(4, data.length);
        assertEquals((byte) 0x80, data[2][0]);
        assertEquals((byte) 0x10, data[3][0]);
    }
}
