/*
 * Renders drawings, text and image files onto an in-memory white ARGB bitmap and turns it into
 * monochrome printer data. Draw methods paint through MyCanvas into MyBitmap. Every export reads
 * MyBitmap pixels, treats a pixel whose packed RGB is at most 0xE0E0E0 as a dot, and packs dots
 * eight to a byte with the most significant bit first. The SavePrintData methods write bands of
 * ESC * image lines to a file or stream, the GetPrintData methods return byte arrays, and
 * SaveToFile and SaveToStream write PNG. Drawing must come before exporting, and after Destroy no
 * draw or export call can be made.
 */
package com.dorvinix.printerlib.util;

import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class BmpToByteUtil {
	
	public static boolean tmpVVV = true;
	public static boolean JmPrinterEnabled = false;
	
	/**
	 * Default canvas size for the no-argument constructor. The Bitmap constructor replaces both
	 * values with the source size, and every export loop takes its bounds from these fields.
	 */
	private int Width=900;
	private int Height=720;
	/**
	 * Byte count from the last SavePrintData call that finished without a write error, taken from
	 * the DataOutputStream. It stays 0 until such a call and is left unchanged when a write fails.
	 */
	private int DataLength = 0;
	
	private Bitmap MyBitmap;
	private Canvas MyCanvas;

	public BmpToByteUtil() {
	    MyBitmap = Bitmap.createBitmap(Width, Height, Config.ARGB_8888);
	    MyCanvas = new Canvas(MyBitmap);
	    MyCanvas.drawColor(Color.WHITE);
	}
	
	/**
	 * Copies the source onto a new white bitmap of the same size. Transparent source pixels
	 * therefore read back as white, not as zero RGB, which the threshold would count as dots.
	 */
	public BmpToByteUtil(Bitmap surbmp) {
		Width = surbmp.getWidth();
		Height= surbmp.getHeight();
	    MyBitmap = Bitmap.createBitmap(Width, Height, Config.ARGB_8888);
	    MyCanvas = new Canvas(MyBitmap);
	    MyCanvas.drawColor(Color.WHITE);
	    MyCanvas.drawBitmap(surbmp, 0, 0, null);
	}

	/**
	 * After this, draw and export calls throw NullPointerException because they dereference
	 * MyBitmap or MyCanvas. finalize also calls it.
	 */
	public void Destroy() {
	    MyBitmap = null;
	    MyCanvas = null;
	}	
	
	@Override
	protected void finalize() throws Throwable {
		Destroy();
		super.finalize();
	}	

	public int getWidth() { return Width; }
	public int getHeight() { return Height; }
	public int getDataLength() { return DataLength; }	
	
	/**
	 * Draws the decoded file with its top-left corner at PosX, PosY in bitmap pixels. It returns 1
	 * whether or not the image loaded; a missing or undecodable file only prints a stack trace.
	 */
	public int DrawPic (String filename, float PosX, float PosY) {
		BitmapDrawable bmpDraw;
		Bitmap bmp;
		try{
			FileInputStream FileStream = new FileInputStream(filename);
			bmpDraw = new BitmapDrawable(FileStream);
			FileStream.close();
			bmp = bmpDraw.getBitmap();
			MyCanvas.drawBitmap(bmp, PosX, PosY, null);
		}catch(Exception e){
		    e.printStackTrace();
		}
		 
		return 1;
	}

	public int DrawLine (float StartX, float StartY, float EndX, float EndY) {
	    Paint aPaint = new Paint();
	    Typeface Font;
	    Font = Typeface.create("宋体", Typeface.NORMAL);
	    aPaint.setTypeface(Font);
	    aPaint.setTextSize(22);
	    aPaint.setColor(Color.BLACK);
	    aPaint.setStyle(Paint.Style.STROKE);
	    MyCanvas.drawLine(StartX, StartY, EndX, EndY, aPaint);

	    return 1;
	}
	
	/**
	 * PosY is the text baseline, not the top, so text drawn at y 0 falls mostly above the bitmap.
	 * Glyphs are black, 22 pixels, and drawn in STROKE style, so they appear outlined.
	 */
	public int DrawText (String aText, float PosX, float PosY) {
	    Paint aPaint = new Paint();
	    Typeface Font;
	    Font = Typeface.create("宋体", Typeface.NORMAL);
	    aPaint.setTypeface(Font);
	    aPaint.setTextSize(22);
	    aPaint.setColor(Color.BLACK);
	    aPaint.setStyle(Paint.Style.STROKE);

	    MyCanvas.drawText(aText, 0, aText.length(), PosX, PosY, aPaint);

	    return 1;
	}

	/**
	 * Same as DrawText except that the caller supplies the typeface.
	 */
	public int DrawTextI (Typeface Font, String aText, float PosX, float PosY) {
	    Paint aPaint = new Paint();
	    
	    aPaint.setTypeface(Font);
	    aPaint.setTextSize(22);
	    aPaint.setColor(Color.BLACK);
	    aPaint.setStyle(Paint.Style.STROKE);

	    MyCanvas.drawText(aText, 0, aText.length(), PosX, PosY, aPaint);

	    return 1;
	}
	
	/**
	 * Packs a dot matrix into byte rows of 420 entries. It walks the first index of Dot as j and
	 * the second as column i, limited to Dot[0].length % 421. Each group of 16 j entries fills two
	 * byte rows: even offsets go to TmpByteWidI and odd offsets to TmpByteWidI+1, at bit 7-k.
	 * Example: 20 entries give 20/16*2+2 = 4 rows; entries 0..15 fill rows 0 and 1, and entries
	 * 16..19 fill bits 7 and 6 of rows 2 and 3.
	 */
	byte[][] DotToByte(byte[][] Dot) {
		int ByteWid = Dot.length;
		int ByteHei = Dot[0].length % 421;
		int DataByteWid;
		
		if (ByteWid %16 > 0)
			DataByteWid = ByteWid/16*2+2;
		else
			DataByteWid = ByteWid/16*2;
		
		byte[][] data = new byte[DataByteWid][420];
		
		for (int i = 0; i < DataByteWid; i++) {
			for (int j = 0; j < 420; j++) {
				data[i][j] = 0;
			}
		}
		int k = 0;
		for (int i = 0; i < ByteHei; i++) {
			int TmpByteWidI = 0;
			for (int j = 0; j < ByteWid; ) {
				// even rows go into one byte row, odd rows into the next
				for (k = 0; k < 8; k++) {
					if (Dot[j][i] == 1)
						data[TmpByteWidI][i] = (byte) (data[TmpByteWidI][i] | (1 << (7-k))) ;
					j++;
					if (j < ByteWid) {	
						if (Dot[j][i] == 1)
							data[TmpByteWidI+1][i] = (byte) (data[TmpByteWidI+1][i] | (1 << (7-k))) ;
						j++;
						if (j >= ByteWid)
							break;
					}else {
						break;
					}				
				}
				// After a full group of 16, output moves on by two byte rows. When the input ends
				// partway through a group, the loop stops.
				if (j < ByteWid) {
					TmpByteWidI+=2;
				}else
					break;
			}
		}
		return data;
	}

	/**
	 * Makes one byte row per 16 j entries, putting j = 0, 2, ..., 14 into bits 7 to 0. Example: 20
	 * entries give 2 rows; row 0 takes entries 0..14, and row 1 takes entries 16 and 18 in bits 7
	 * and 6.
	 */
	byte[][] DotToByte3(byte[][] Dot) {
		int ByteWid = Dot.length;
		int ByteHei = Dot[0].length % 421;
		int DataByteWid;
		
		if (ByteWid %16 > 0)
			DataByteWid = ByteWid/16+1;
		else
			DataByteWid = ByteWid/16;
		
		byte[][] data = new byte[DataByteWid][420];
		
		for (int i = 0; i < DataByteWid; i++) {
			for (int j = 0; j < 420; j++) {
				data[i][j] = 0;
			}
		}
		int k = 0;
		for (int i = 0; i < ByteHei; i++) {
			int TmpByteWidI = 0;
			for (int j = 0; j < ByteWid; ) {
				// only every second row is used
				for (k = 0; k < 8; k++) {
					if (Dot[j][i] == 1)
						data[TmpByteWidI][i] = (byte) (data[TmpByteWidI][i] | (1 << (7-k))) ;
					j+=2;
					if (j >= ByteWid) {
						break;
					}				
				}
				if (j < ByteWid) {
					TmpByteWidI ++;
				}else
					break;
			}
		}
		return data;
	}
	
	
	/**
	 * Returns one byte per column for each 16-row strip, sampling only the even rows, so the image
	 * is halved vertically. Width is clamped to 420, and with MulValue at 1, x*MulValue is x.
	 * Example: Height 720 gives (720+15)/16 = 45 strips, and strip 1 reads rows 16, 18, ..., 30.
	 */
	public byte[][] GetPrintData78MII() {
		int MulValue = 1;
		int tmpWidth = Width;
		
		if (tmpWidth > (420/MulValue) )
			tmpWidth = 420/MulValue;
		
		byte [][] data = new byte[(Height+15)/16][tmpWidth*MulValue];
		int ColorInt, ColorValue;
		for (int h1 = 0; h1 <= (Height+15)/16-1; h1++) {
			for (int x = 0; x <= tmpWidth -1; x++) {
				ColorValue = 0;
				for (int h3 = 0; h3 <= 7; h3++) {
					int y = (h1*8+h3)*2;
					// Rows past the bottom count as white, so a partial last strip is padded with
					// zero bits.
					if (y >= Height) {
						ColorInt =0x00FFFFFF;
					} else {
						ColorInt = MyBitmap.getPixel(x, y) & 0xFFFFFF;
					}
					ColorValue = (ColorValue << 1);
					// The packed 24-bit RGB is compared as one integer, so red dominates: 0xDFFFFF
					// counts as a dot and 0xE0E0E1 does not.
					if (ColorInt <= 0xE0E0E0L) {
						ColorValue +=1;
					}
				}
				data[h1][x*MulValue] = (byte)ColorValue;
			}
		}
		return data;
	}
	
	/**
	 * Writes one image line per 24-row band, followed by CR and ESC J 24. Each column gives three
	 * bytes, top eight rows first, with bit 7 topmost. Returns 1 on full success and 0 if the file
	 * could not be opened or a write failed.
	 */
	public int SavePrintDataToFile(String filename) {
		// Sized for the largest band: 5 header bytes, 3 bytes per column and 4 trailer bytes.
		// Width 900 needs 2709 bytes against an allocation of 923*3+1024 = 3793.
		byte [] buffer = new byte[(Width+23)*24/8+1024];
		
		DataOutputStream Ds = null;
		FileOutputStream FileStream = null;
		// If the file cannot be opened, nothing is computed and 0 is returned.
		try {
			FileStream = new FileOutputStream(filename,false);
			Ds = new DataOutputStream(FileStream);
		} catch (Exception e1) {
			e1.printStackTrace();
			return 0;
		}
		
		for (int h1 = 0; h1 <= (Height+23)/24-1; h1++) {
			boolean LineBlankFlag, DotBlankFlag;
			int ColorInt, ColorValue, LineTailBlankNum;
			LineBlankFlag = true;//行空标志
			LineTailBlankNum = 0;//行末尾空点数
			int PosBuf = 0;//当前行数据指针
			// Each band starts with ESC *, a mode byte and a two-byte column count. The mode byte
			// is 39 in the 24-row methods and 1 in the 8-row ones.
			buffer[PosBuf++] = 27;//0x1b;
			buffer[PosBuf++] = 42;//*
			buffer[PosBuf++] = 39;
			// Remembers where the little-endian column count sits, so it can be rewritten when
			// trailing columns are blank.
			int tmpPos = PosBuf;//指向列点总数地址，这是一个需要修正的值，因为最后面的空点不打印
			buffer[PosBuf++] = (byte)(Width&0xFF);//列点总数小
			buffer[PosBuf++] = (byte)(Width>>8&0xFF);//列点总数大
			for (int x = 0; x <= Width -1; x++) {
				DotBlankFlag = true;//点空标志
				for (int h2 = 0; h2 <= 2; h2++) {
					ColorValue = 0;
					for (int h3 = 0; h3 <= 7; h3++) {
						int y = h1*24+h2*8+h3;
						if (y >= Height) {
							ColorInt =0x00FFFFFF;
						} else {
							ColorInt = MyBitmap.getPixel(x, y) & 0xFFFFFF;
						}
						ColorValue = (ColorValue << 1);
						if (ColorInt <= 0xE0E0E0L) {
							ColorValue +=1;
							LineBlankFlag = false;
							LineTailBlankNum = 0;
						}
					}
					buffer[PosBuf++] = (byte)ColorValue;
					if (ColorValue != 0)
						DotBlankFlag = false;
				}
				// After the column loop this holds the number of trailing blank columns, because
				// any column with a dot resets it to zero.
				if (DotBlankFlag) {
					LineTailBlankNum++;
				} else {
					LineTailBlankNum = 0;
				}
			}
			// Drops the trailing blank columns and lowers the count to match. Example: Width 900
			// with the last 100 columns blank leaves PosBuf at 5+2700-300 = 2405 and a count of
			// 800, written as 0x20 then 0x03.
			if (LineBlankFlag == false && LineTailBlankNum > 0) {
				PosBuf -= (LineTailBlankNum*3);
				buffer[tmpPos++] = (byte)((Width-LineTailBlankNum)&0xFF);//列点总数小
				buffer[tmpPos++] = (byte)((Width-LineTailBlankNum)>>8&0xFF);//列点总数大
			}
			buffer[PosBuf++] = 13;//回车
			buffer[PosBuf++] = 27;//0x1b;
			buffer[PosBuf++] = 74;//J
			buffer[PosBuf++] = 24;

			//写文件
			if (Ds != null) {
				// A fully blank band sends only ESC J 24, with no image command or carriage
				// return, so blank space still advances the paper.
				if (LineBlankFlag) {
					try {
						Ds.writeByte(27);
						Ds.writeByte(74);
						Ds.writeByte(24);
					} catch (Exception e) {
						e.printStackTrace();
						// Setting Ds to null stops every later band from being written and makes
						// the method return 0.
						Ds = null;
					}
				} else {
					try {
						Ds.write(buffer, 0, PosBuf);
					} catch (Exception e) {
						e.printStackTrace();
						Ds = null;
					}
				}
			}
		}
		
		if (Ds != null) {
			try {
				// size() counts every byte passed through this DataOutputStream, including header
				// and feed bytes.
				DataLength = Ds.size();
				Ds.flush();
				Ds.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		if (FileStream != null) {
			try {
				FileStream.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
		
		return Ds == null ? 0 : 1;
	}

/**
 * Same layout as SavePrintDataToFile but with 8-row bands: one byte per column, mode byte 1, and
 * ESC J 8 after each band. Example: Height 720 gives 90 bands.
 */
public int SavePrintDataToFile9(String filename) {
		
		byte [] buffer = new byte[(Width+23)*24/8+1024];
		
		DataOutputStream Ds = null;
		FileOutputStream FileStream = null;
		try {
			FileStream = new FileOutputStream(filename,false);
			Ds = new DataOutputStream(FileStream);
		} catch (Exception e1) {
			e1.printStackTrace();
			return 0;
		}
		
		for (int h1 = 0; h1 <= (Height+7)/8-1; h1++) {
			boolean LineBlankFlag, DotBlankFlag;
			int ColorInt, ColorValue, LineTailBlankNum;
			LineBlankFlag = true;//行空标志
			LineTailBlankNum = 0;//行末尾空点数
			int PosBuf = 0;//当前行数据指针
			buffer[PosBuf++] = 27;//0x1b;
			buffer[PosBuf++] = 42;//*
			buffer[PosBuf++] = 1;
			int tmpPos = PosBuf;//指向列点总数地址，这是一个需要修正的值，因为最后面的空点不打印
			buffer[PosBuf++] = (byte)(Width&0xFF);//列点总数小
			buffer[PosBuf++] = (byte)(Width>>8&0xFF);//列点总数大
			for (int x = 0; x <= Width -1; x++) {
				DotBlankFlag = true;//点空标志
				for (int h2 = 0; h2 <= 0; h2++) {
					ColorValue = 0;
					for (int h3 = 0; h3 <= 7; h3++) {
						int y = h1*8+h2*8+h3;
						if (y >= Height) {
							ColorInt =0x00FFFFFF;
						} else {
							ColorInt = MyBitmap.getPixel(x, y) & 0xFFFFFF;
						}
						ColorValue = (ColorValue << 1);
						if (ColorInt <= 0xE0E0E0L) {
							ColorValue +=1;
							LineBlankFlag = false;
							LineTailBlankNum = 0;
						}
					}
					buffer[PosBuf++] = (byte)ColorValue;
					if (ColorValue != 0)
						DotBlankFlag = false;
				}
				if (DotBlankFlag) {
					LineTailBlankNum++;
				} else {
					LineTailBlankNum = 0;
				}
			}
			if (LineBlankFlag == false && LineTailBlankNum > 0) {
				// Each column is one byte here, so trimming removes LineTailBlankNum bytes rather
				// than three per column.
				PosBuf -= (LineTailBlankNum);
				buffer[tmpPos++] = (byte)((Width-LineTailBlankNum)&0xFF);//列点总数小
				buffer[tmpPos++] = (byte)((Width-LineTailBlankNum)>>8&0xFF);//列点总数大
			}
			buffer[PosBuf++] = 13;//回车
			buffer[PosBuf++] = 27;//0x1b;
			buffer[PosBuf++] = 74;//J
			buffer[PosBuf++] = 8;

			//写文件
			if (Ds != null) {
				if (LineBlankFlag) {
					try {
						Ds.writeByte(27);
						Ds.writeByte(74);
						Ds.writeByte(8);
					} catch (Exception e) {
						e.printStackTrace();
						Ds = null;
					}
				} else {
					try {
						Ds.write(buffer, 0, PosBuf);
					} catch (Exception e) {
						e.printStackTrace();
						Ds = null;
					}
				}
			}
		}
		
		if (Ds != null) {
			try {
				DataLength = Ds.size();
				Ds.flush();
				Ds.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		if (FileStream != null) {
			try {
				FileStream.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
		
		return Ds == null ? 0 : 1;
	}
	
	/**
	 * Stream form of SavePrintDataToFile9. On success, closing Ds also closes the caller's stream,
	 * since DataOutputStream closes what it wraps; after a failed write the stream is left open.
	 */
	public int SavePrintDataToStream9(OutputStream fileStream) {
		
		byte [] buffer = new byte[(Width+23)*24/8+1024];
		
		DataOutputStream Ds = null;
		try {
			Ds = new DataOutputStream(fileStream);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		
		for (int h1 = 0; h1 <= (Height+7)/8-1; h1++) {
			boolean LineBlankFlag, DotBlankFlag;
			int ColorInt, ColorValue, LineTailBlankNum;
			LineBlankFlag = true;//行空标志
			LineTailBlankNum = 0;//行末尾空点数
			int PosBuf = 0;//当前行数据指针
			buffer[PosBuf++] = 27;//0x1b;
			buffer[PosBuf++] = 42;//*
			buffer[PosBuf++] = 1;
			int tmpPos = PosBuf;//指向列点总数地址，这是一个需要修正的值，因为最后面的空点不打印
			buffer[PosBuf++] = (byte)(Width&0xFF);//列点总数小
			buffer[PosBuf++] = (byte)(Width>>8&0xFF);//列点总数大
			for (int x = 0; x <= Width -1; x++) {
				DotBlankFlag = true;//点空标志
				for (int h2 = 0; h2 <= 0; h2++) {
					ColorValue = 0;
					for (int h3 = 0; h3 <= 7; h3++) {
						int y = h1*8+h2*8+h3;
						if (y >= Height) {
							ColorInt =0x00FFFFFF;
						} else {
							ColorInt = MyBitmap.getPixel(x, y) & 0xFFFFFF;
						}
						ColorValue = (ColorValue << 1);
						if (ColorInt <= 0xE0E0E0L) {
							ColorValue +=1;
							LineBlankFlag = false;
							LineTailBlankNum = 0;
						}
					}
					buffer[PosBuf++] = (byte)ColorValue;
					if (ColorValue != 0)
						DotBlankFlag = false;
				}
				if (DotBlankFlag) {
					LineTailBlankNum++;
				} else {
					LineTailBlankNum = 0;
				}
			}
			if (LineBlankFlag == false && LineTailBlankNum > 0) {
				PosBuf -= (LineTailBlankNum);
				buffer[tmpPos++] = (byte)((Width-LineTailBlankNum)&0xFF);//列点总数小
				buffer[tmpPos++] = (byte)((Width-LineTailBlankNum)>>8&0xFF);//列点总数大
			}
			buffer[PosBuf++] = 13;//回车
			buffer[PosBuf++] = 27;//0x1b;
			buffer[PosBuf++] = 74;//J
			buffer[PosBuf++] = 8;

			if (Ds != null) {
				if (LineBlankFlag) {
					try {
						Ds.writeByte(27);
						Ds.writeByte(74);
						Ds.writeByte(8);
					} catch (Exception e) {
						e.printStackTrace();
						Ds = null;
					}
				} else {
					try {
						Ds.write(buffer, 0, PosBuf);
					} catch (Exception e) {
						e.printStackTrace();
						Ds = null;
					}
				}
			}
		}
		
		if (Ds != null) {
			try {
				DataLength = Ds.size();
				Ds.flush();
				Ds.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return Ds == null ? 0 : 1;
	}	
	
	/**
	 * Builds a dot matrix indexed [row][column] from at most 210 columns and the full height, then
	 * passes it to DotToByte. Because DotToByte walks the first index as j, each pair of output
	 * rows covers 16 image rows: the first holds rows 0, 2, ..., 14 and the second rows 1, 3, ...,
	 * 15. The default 900x720 canvas gives 90 byte rows with entries 0..209 filled.
	 */
	public byte[][] GetPrintData78M() {
 
		int tmpWidth = MyBitmap.getWidth();
		int tmpHeight = MyBitmap.getHeight();
		if (tmpWidth>210)
			tmpWidth=210;
		
		byte [][]Dot = new byte[tmpHeight][tmpWidth];
		long ColorInt;
		for (int y = 0; y < tmpHeight; y++) {
			for (int x=0; x < tmpWidth; x++) {
				ColorInt = MyBitmap.getPixel(x, y)&0xffffff;
				if (ColorInt <= 0xE0E0E0L)	{
					Dot[y][x] = 1;
				} else {
					Dot[y][x] = 0;
				}
			}
		}
		return DotToByte(Dot);
	}
	

	/**
	 * 24-row stream form of SavePrintDataToFile. On success the caller's stream is closed along
	 * with Ds.
	 */
	public int SavePrintDataToStream(OutputStream fileStream) {
		
		byte [] buffer = new byte[(Width+23)*24/8+1024];
		
		DataOutputStream Ds = null;
		try {
			Ds = new DataOutputStream(fileStream);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		
		for (int h1 = 0; h1 <= (Height+23)/24-1; h1++) {
			boolean LineBlankFlag, DotBlankFlag;
			int ColorInt, ColorValue, LineTailBlankNum;
			LineBlankFlag = true;//行空标志
			LineTailBlankNum = 0;//行末尾空点数
			int PosBuf = 0;//当前行数据指针
			buffer[PosBuf++] = 27;//0x1b;
			buffer[PosBuf++] = 42;//*
			buffer[PosBuf++] = 39;
			int tmpPos = PosBuf;//指向列点总数地址，这是一个需要修正的值，因为最后面的空点不打印
			buffer[PosBuf++] = (byte)(Width&0xFF);//列点总数小
			buffer[PosBuf++] = (byte)(Width>>8&0xFF);//列点总数大
			for (int x = 0; x <= Width -1; x++) {
				DotBlankFlag = true;//点空标志
				for (int h2 = 0; h2 <= 2; h2++) {
					ColorValue = 0;
					for (int h3 = 0; h3 <= 7; h3++) {
						int y = h1*24+h2*8+h3;
						if (y >= Height) {
							ColorInt =0x00FFFFFF;
						} else {
							ColorInt = MyBitmap.getPixel(x, y) & 0xFFFFFF;
						}
						ColorValue = (ColorValue << 1);
						if (ColorInt <= 0xE0E0E0L) {
							ColorValue +=1;
							LineBlankFlag = false;
							LineTailBlankNum = 0;
						}
					}
					buffer[PosBuf++] = (byte)ColorValue;
					if (ColorValue != 0)
						DotBlankFlag = false;
				}
				if (DotBlankFlag) {
					LineTailBlankNum++;
				} else {
					LineTailBlankNum = 0;
				}
			}
			if (LineBlankFlag == false && LineTailBlankNum > 0) {
				PosBuf -= (LineTailBlankNum*3);
				buffer[tmpPos++] = (byte)((Width-LineTailBlankNum)&0xFF);//列点总数小
				buffer[tmpPos++] = (byte)((Width-LineTailBlankNum)>>8&0xFF);//列点总数大
			}
			buffer[PosBuf++] = 13;//回车
			buffer[PosBuf++] = 27;//0x1b;
			buffer[PosBuf++] = 74;//J
			buffer[PosBuf++] = 24;

			if (Ds != null) {
				if (LineBlankFlag) {
					try {
						Ds.writeByte(27);
						Ds.writeByte(74);
						Ds.writeByte(24);
					} catch (Exception e) {
						e.printStackTrace();
						Ds = null;
					}
				} else {
					try {
						Ds.write(buffer, 0, PosBuf);
					} catch (Exception e) {
						e.printStackTrace();
						Ds = null;
					}
				}
			}
		}
		
		if (Ds != null) {
			try {
				DataLength = Ds.size();
				Ds.flush();
				Ds.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Returns 0 when a write fails; the bands after it are not sent.
		return Ds == null ? 0 : 1;
	}

	/**
	 * Encodes the bitmap as PNG through a buffer and always closes that buffer, which also closes
	 * the caller's stream. Returns 1 only if compress succeeded and close did not throw; quality
	 * 90 has no effect on PNG output.
	 */
	public int SaveToStream(OutputStream fileStream) {
		OutputStream out = new BufferedOutputStream(fileStream);
		int RtnValue = 0;
		try {
			if (MyBitmap.compress(CompressFormat.PNG, 90, out))
				RtnValue = 1;
		} catch (Exception e) {
			e.printStackTrace();
		}
		finally {
		    try {
				out.close();
			} catch (Exception e) {
				e.printStackTrace();
				RtnValue = 0;
			}
		}
		return RtnValue;
	}	

	/**
	 * File form of SaveToStream, which overwrites any existing file. If the file cannot be opened,
	 * out stays null and 0 is returned.
	 */
	public int SaveToFile(String filename) {
		OutputStream out = null;
		int RtnValue = 0;
		try {
			out = new BufferedOutputStream(new FileOutputStream(filename,false));
			if (MyBitmap.compress(CompressFormat.PNG, 90, out))
				RtnValue = 1;
		} catch (Exception e) {
			e.printStackTrace();
		}
		finally {
		    try {
				if (out != null)
					out.close();
			} catch (Exception e) {
				e.printStackTrace();
				RtnValue = 0;
			}
		}
		return RtnValue;
	}	
}
