package org.prinevex.android.crosswalkdemo.stario;

import android.content.Context;

import com.starmicronics.starioextension.StarIoExt;

/**
 * The Star printer's settings: Star Graphic emulation, default port settings.
 */
public class PrinterSetting {

    public PrinterSetting(Context context) {
    }

    public StarIoExt.Emulation getEmulation() {
        return StarIoExt.Emulation.StarGraphic;
    }

    public String getPortSettings() {
        return "";
    }
}
