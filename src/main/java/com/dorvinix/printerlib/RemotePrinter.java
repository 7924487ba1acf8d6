package com.dorvinix.printerlib;

import android.graphics.Bitmap;

import com.dorvinix.printerlib.cmd.TJmCmdBase;
import com.dorvinix.printerlib.util.BmpToByteUtil;

import java.io.ByteArrayOutputStream;

/**
 * A printer on a WiFi ("IP:port"), Bluetooth (device address) or USB (device file) transport.
 */
public class RemotePrinter extends TJmCmdBase {
	private VAR.PrinterType PrinterType = null;

	public RemotePrinter(VAR.TransType transType, String address) {
		super(transType, address);
	}

	/** Opens the transport and, when it opened, asks the printer its type. */
	public boolean open() {
		boolean ret = OpenTrans();
		if (ret)
			PrinterType = VAR.PrinterType.fromTypeCode(getPrinterStyle());
		return ret;
	}

	public boolean close() {
		return CloseTrans();
	}

	public boolean isConnected() {
		return IsConnected();
	}

	public int sendData(byte[] data) {
		return SendData(data);
	}

	public int recvData(byte[] data) {
		return RecvData(data);
	}

	/** null while the type is unknown */
	public VAR.PrinterType getPrinterType() {
		return PrinterType;
	}

	/** The raster bytes for the bitmap in the printer type's format. */
	public static byte[] ConvertImage(VAR.PrinterType printerType, Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		BmpToByteUtil util = new BmpToByteUtil(bitmap);
		if (printerType == VAR.PrinterType.PRINTER_8DOT)
			util.SavePrintDataToStream9(out);
		else
			util.SavePrintDataToStream(out);
		return out.toByteArray();
	}
}
