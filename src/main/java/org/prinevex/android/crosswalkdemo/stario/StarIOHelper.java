package org.prinevex.android.crosswalkdemo.stario;

import android.graphics.Bitmap;

import com.starmicronics.starioextension.ICommandBuilder;
import com.starmicronics.starioextension.StarIoExt;

public class StarIOHelper {

    /**
     * The commands that print the bitmap at that width and cut the paper.
     */
    public static byte[] createRasterData(StarIoExt.Emulation emulation, Bitmap bitmap, int width, boolean bothScale) {
        ICommandBuilder builder = StarIoExt.createCommandBuilder(emulation);
        builder.appendBitmap(bitmap, false, width, bothScale);
        builder.appendCutPaper(ICommandBuilder.CutPaperAction.PartialCutWithFeed);
        return builder.getCommands();
    }

    /**
     * The command that opens the cash drawer.
     */
    public static byte[] createData(StarIoExt.Emulation emulation) {
        ICommandBuilder builder = StarIoExt.createCommandBuilder(emulation);
        builder.appendPeripheral(ICommandBuilder.PeripheralChannel.No1);
        return builder.getCommands();
    }
}
