package com.dorvinix.printerlib;

import android.content.Context;
import android.os.Build;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.hardware.usb.UsbRequest;

import com.dorvinix.printerlib.cmd.TJmCmdBase;

import java.nio.ByteBuffer;
import java.util.concurrent.TimeoutException;

/**
 * The printer on the Android USB host API; TJmCmdBase's commands go over its bulk endpoints.
 */
public class UsbPrinter extends TJmCmdBase {
	private UsbManager Manager;
	private UsbDeviceConnection Connection = null;
	private UsbInterface PrinterInterface = null;
	private UsbEndpoint EndpointOut = null;
	private UsbEndpoint EndpointIn = null;
	private int Timeout = 3000;

	public UsbPrinter(Context context) {
		// the base's own transport stays unopened: SendData and RecvData below use the endpoints
		super(VAR.TransType.TRANS_USB, "");
		Manager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
	}

	/**
	 * Opens the first attached printer-class device; false when there is none, permission is not
	 * granted or it has no bulk out endpoint.
	 */
	public boolean openUsbPrinter(int timeout) {
		Timeout = timeout;
		for (UsbDevice device : Manager.getDeviceList().values()) {
			for (int i = 0; i < device.getInterfaceCount(); i++) {
				UsbInterface usbInterface = device.getInterface(i);
				if (usbInterface.getInterfaceClass() != UsbConstants.USB_CLASS_PRINTER)
					continue;
				if (!Manager.hasPermission(device))
					return false;
				for (int j = 0; j < usbInterface.getEndpointCount(); j++) {
					UsbEndpoint endpoint = usbInterface.getEndpoint(j);
					if (endpoint.getType() != UsbConstants.USB_ENDPOINT_XFER_BULK)
						continue;
					if (endpoint.getDirection() == UsbConstants.USB_DIR_OUT)
						EndpointOut = endpoint;
					else
						EndpointIn = endpoint;
				}
				Connection = Manager.openDevice(device);
				if (EndpointOut == null || Connection == null || !Connection.claimInterface(usbInterface, true)) {
					closeUsbPrinter();
					return false;
				}
				PrinterInterface = usbInterface;
				return true;
			}
		}
		return false;
	}

	/** Returns the bytes sent. */
	public int sendUsbPrinter(byte[] data) {
		if (Connection == null)
			return 0;
		int sent = 0;
		while (sent < data.length) {
			int ret = Connection.bulkTransfer(EndpointOut, data, sent, Math.min(16384, data.length - sent), Timeout);
			if (ret <= 0)
				break;
			sent += ret;
		}
		return sent;
	}

	public boolean isConnected() {
		return Connection != null;
	}

	public boolean closeUsbPrinter() {
		if (Connection == null)
			return false;
		if (PrinterInterface != null)
			Connection.releaseInterface(PrinterInterface);
		Connection.close();
		Connection = null;
		PrinterInterface = null;
		EndpointOut = null;
		EndpointIn = null;
		return true;
	}

	/** Asks the printer its type over the bulk endpoints; null when it is unknown. */
	public VAR.PrinterType getPrinterType() {
		return VAR.PrinterType.fromTypeCode(getPrinterStyle());
	}

	@Override
	public int SendData(byte[] SData) {
		return sendUsbPrinter(SData);
	}

	/** Reads the bulk in endpoint through a request; 0 when nothing came in time. */
	@Override
	public int RecvData(byte[] RData) {
		if (Connection == null || EndpointIn == null)
			return 0;
		UsbRequest request = new UsbRequest();
		try {
			ByteBuffer buffer = ByteBuffer.wrap(RData);
			if (!request.initialize(Connection, EndpointIn) || !request.queue(buffer, RData.length)
					|| (Build.VERSION.SDK_INT >= 26 ? Connection.requestWait(Timeout) : Connection.requestWait()) != request)
				return 0;
			return buffer.position();
		} catch (TimeoutException e) {
			request.cancel();
			return 0;
		} finally {
			request.close();
		}
	}
}
