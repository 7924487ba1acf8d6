package com.starmicronics.starioextension;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.ByteArrayOutputStream;

/**
 * Stand-in for Star Micronics' command builder (com.starmicronics is not served): Star Graphic
 * mode raster lines, the cut and the drawer command.
 */
public class ICommandBuilder {

    public enum CutPaperAction {
        PartialCutWithFeed
    }

    public enum PeripheralChannel {
        No1
    }

    private final ByteArrayOutputStream commands = new ByteArrayOutputStream();

    /** Scales the bitmap to width (and its height alike when bothScale), one raster line a row. */
    public void appendBitmap(Bitmap bitmap, boolean diffusion, int width, boolean bothScale) {
        int height = bothScale ? bitmap.getHeight() * width / bitmap.getWidth() : bitmap.getHeight();
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, false);
        int bytesPerRow = (width + 7) / 8;
        add(0x1B, 0x2A, 0x72, 0x41);
        for (int y = 0; y < height; y++) {
            add(0x62, bytesPerRow & 0xFF, bytesPerRow >> 8);
            for (int x = 0; x < bytesPerRow * 8; x += 8) {
                int dots = 0;
                for (int bit = 0; bit < 8; bit++) {
                    int pixel = x + bit < width ? scaled.getPixel(x + bit, y) : Color.WHITE;
                    boolean dark = Color.alpha(pixel) > 127
                            && Color.red(pixel) + Color.green(pixel) + Color.blue(pixel) < 384;
                    dots = dots << 1 | (dark ? 1 : 0);
                }
                commands.write(dots);
            }
        }
        add(0x1B, 0x2A, 0x72, 0x42);
    }

    public void appendCutPaper(CutPaperAction action) {
        add(0x1B, 0x64, 0x03);
    }

    public void appendPeripheral(PeripheralChannel channel) {
        add(0x07);
    }

    public byte[] getCommands() {
        return commands.toByteArray();
    }

    private void add(int... bytes) {
        for (int b : bytes) {
            commands.write(b);
        }
    }
}
