package com.dorvinix.printerlib;

public class VAR {

	public enum TransType {
		TRANS_WIFI, TRANS_BT, TRANS_USB
	}

	/**
	 * The raster format a printer takes, picked by the type byte it answers to
	 * TJmCmdBase.getPrinterStyle.
	 */
	public enum PrinterType {
		// 8-dot bands, BmpToByteUtil.SavePrintDataToStream9
		PRINTER_8DOT(3),
		// 24-dot bands, BmpToByteUtil.SavePrintDataToStream
		PRINTER_24DOT(4);

		public final int TypeCode;

		PrinterType(int typeCode) {
			TypeCode = typeCode;
		}

		/** null for an unknown answer, such as -1 */
		public static PrinterType fromTypeCode(int typeCode) {
			for (PrinterType type : values()) {
				if (type.TypeCode == typeCode)
					return type;
			}
			return null;
		}
	}
}
