package com.dorvinix.printerlib.transtypes;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A transport to the printer: OpenTrans sets the two streams, the rest is shared.
 */
public abstract class TJmTransBase {
	protected InputStream InStream = null;
	protected OutputStream OutStream = null;

	public abstract boolean OpenTrans();

	public boolean CloseTrans() {
		if (OutStream == null)
			return false;
		try {
			OutStream.close();
			if (InStream != null)
				InStream.close();
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			InStream = null;
			OutStream = null;
		}
	}

	public boolean IsConnected() {
		return OutStream != null;
	}

	/** Returns the bytes sent, 0 on failure. */
	public int SendData(byte[] SData) {
		if (OutStream == null)
			return 0;
		try {
			OutStream.write(SData);
			OutStream.flush();
			return SData.length;
		} catch (IOException e) {
			e.printStackTrace();
			return 0;
		}
	}

	/** Returns the bytes that have come in so far, 0 when none has. */
	public int RecvData(byte[] RData) {
		if (InStream == null)
			return 0;
		try {
			int available = InStream.available();
			if (available <= 0)
				return 0;
			return Math.max(InStream.read(RData, 0, Math.min(available, RData.length)), 0);
		} catch (IOException e) {
			e.printStackTrace();
			return 0;
		}
	}
}
