package com.dorvinix.printerlib.transtypes;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The printer's device file, such as a /dev/usb/lp node, read and written as a file.
 */
public class TJmTransUSB extends TJmTransBase {
	private String Path;

	public TJmTransUSB(String path) {
		Path = path;
	}

	@Override
	public boolean OpenTrans() {
		try {
			OutStream = new FileOutputStream(Path);
			InStream = new FileInputStream(Path);
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			CloseTrans();
			return false;
		}
	}
}
