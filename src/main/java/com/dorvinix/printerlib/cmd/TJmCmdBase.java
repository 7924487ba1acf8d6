/*
 * Wraps one printer transport chosen by link type and builds the printer's escape-sequence frames
 * on top of it. The constructor picks a Wi-Fi, Bluetooth or USB transport from the address string.
 * OpenTrans, SendData, RecvData, IsConnected and CloseTrans forward to that transport, and return
 * false or 0 when there is none. Command methods assemble byte frames, send them, wait a fixed
 * time and then read the reply. getPrinterStyle checks that reply against a CRC32 of random bytes
 * it sent. Destroy closes the link and drops the transport and bitmap buffer, so later calls take
 * the no-transport path.
 */
package com.dorvinix.printerlib.cmd;

import android.graphics.Bitmap;

import com.dorvinix.printerlib.VAR;
import com.dorvinix.printerlib.transtypes.TJmTransBT;
import com.dorvinix.printerlib.transtypes.TJmTransBase;
import com.dorvinix.printerlib.transtypes.TJmTransUSB;
import com.dorvinix.printerlib.transtypes.TJmTransWiFi;
import com.dorvinix.printerlib.util.SplitStringUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;
import java.util.zip.CRC32;

public class TJmCmdBase {
	public int PACKAGE_SIZE=1024*3;
	public byte[] BmpDataBuf=null;
	/**
	 * Stays null when the constructor gets an unmatched type, and after Destroy; each forwarding
	 * method checks for that.
	 */
	private TJmTransBase MyJmTransBase=null;
	private int ClientCode=0;
	private String PrintStyleStr="";
	
	public TJmCmdBase(VAR.TransType transType,String transAddr){
		switch(transType) {
		case TRANS_WIFI:
		{
			//地址格式为 "IP:端口"
			String[] IPAddr=SplitStringUtil.split(transAddr, ":");
			// The address is split on ':', so "host:9100" gives host and port 9100; a missing port
			// throws ArrayIndexOutOfBoundsException and a non-numeric one NumberFormatException.
			this.MyJmTransBase = new TJmTransWiFi(IPAddr[0],Integer.parseInt(IPAddr[1]));
			break;
		}
		case TRANS_BT:
			// For Bluetooth and USB the whole address string is passed on unchanged.
			this.MyJmTransBase = new TJmTransBT(transAddr);
			break;
		case TRANS_USB:
			this.MyJmTransBase = new TJmTransUSB(transAddr);
			break;
		default:
			break;
		}
		
	}
	
	public void Destroy() {
		CloseTrans();
		this.MyJmTransBase=null;
		this.BmpDataBuf=null;
	}
	
	/**
	 * Destroy also runs when the object is collected; if it was already called, CloseTrans finds a
	 * null transport and does nothing.
	 */
	@Override  
    protected void finalize() throws Throwable {  
        // 调用需要释放的资源  
        this.Destroy();  
        super.finalize();  
    }
	
	public boolean OpenTrans() {
		boolean RtnValue=false;
		
		if(MyJmTransBase!=null) {
			RtnValue=MyJmTransBase.OpenTrans();
		}
		
	   return RtnValue;
	}
	
	public boolean CloseTrans() {
		boolean RtnValue=false;
		
		if(MyJmTransBase!=null) {
			RtnValue=MyJmTransBase.CloseTrans();
		}
		
	   return RtnValue;	
	}
	
	/**
	 * Formats the current year as four digits and compares it as a string, so this returns true
	 * only while the year is 2013 or earlier.
	 */
	public boolean GetVersion() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy");
		Date now = new Date(); 
		String DateStr=sdf.format(now);
		int viesres= DateStr.compareTo("2013");
		return (viesres<=0)?true:false;
	}
	
	public boolean IsConnected() {
		boolean RtnValue=false;
		
		if(MyJmTransBase!=null) {
			RtnValue = MyJmTransBase.IsConnected();
		}
		
		 return RtnValue;
	}
	
	//CRC16算法实现
	int CRC16(byte[] buf,int len, int key)
	{
	    // Shifts each message bit, most significant first, into crc and XORs in key whenever bit
	    // 15 was set before the shift; crc is never masked, so callers keep only the low 16 bits.
	    int crc, i,j;
	    crc = 0;
	    char flag;
	    for (i = 0; i < len; i++)
	        for (j = 0; j < 8; j++) {
	            if ((crc & 0x8000) == 0x8000)
	                flag = 1;
	            else
	                flag = 0;

	            crc <<= 1;
	            if ((buf[i] << j & 0x80) == 0x80)
	                crc |= 0x01;

	            // 多项式乘法求余实现
	            if (flag == 1)
	                crc ^= key;
	        }
	    // Sixteen extra zero-bit rounds flush the register, giving the remainder of the message
	    // followed by two zero bytes.
	    for (i = 0; i < 16; i++) {
	        if ((crc & 0x8000) == 0x8000)
	            flag = 1;
	        else
	            flag = 0;
	        crc <<= 1;
	        if (flag == 1)
	            crc ^= key;
	    }
	    return crc;
	}
	
	/**
	 * For a 4-byte payload the frame is 12 bytes: a 6-byte header whose bytes 4 and 5 hold 10
	 * (0x00, 0x0A), the payload at 6..9, and the CRC at 10..11.
	 */
	private byte[] GenerateData(byte[] OrgData,int OrgSize) {
		byte[] NewData=new byte[OrgSize+8];
	    NewData[0] = 0x1b;
	    NewData[1] = 0x10;
	    NewData[2] = (byte)0xb3;
	    NewData[3] = 0;
	    NewData[4] = (byte)((OrgData.length + 6) >> 8);
	    NewData[5] = (byte)((OrgData.length + 6) & 0xFF);
	    System.arraycopy(OrgData, 0, NewData, 6, OrgSize);
	    // The CRC covers everything except the last two bytes, which are still zero and then
	    // receive the checksum, low byte first.
	    long crcValue = CRC16(NewData, NewData.length- 2, 0x8005);
	    crcValue &= 0xffff;
	    byte crc1 = (byte) (crcValue & 0xff);
	    byte crc2 = (byte) ((crcValue >> 8) & 0xff);
	    NewData[NewData.length - 2] = crc1;
	    NewData[NewData.length - 1] = crc2;
	    return NewData;
	}
	
	public int SendData(byte[] SData) {
		int rtnSize=0;
		if(MyJmTransBase!=null) {
			rtnSize=MyJmTransBase.SendData(SData);
		}
		return rtnSize;
	}
	
	/**
	 * Wraps up to 10 bytes between a 7-byte header and a 3-byte trailer; longer input returns 0
	 * without sending, and 6 bytes give a 16-byte frame.
	 */
	public int setBtAddrToPrinter(byte[] password)
	{
	    byte[] NewData;
	    int rtnSize=0;
	    int strlen = password.length;

	    if (strlen > 10)
	        return 0;

	    NewData = new byte[strlen + 10];

	    NewData[0] = 0x1B;
	    NewData[1] = 0x1D;
	    NewData[2] = 0x1E;
	    NewData[3] = 4;
	    NewData[4] = 0x18;
	    NewData[5] = 0;
	    // Masking to four bits still holds every accepted length from 0 to 10.
	    NewData[6] = (byte)(strlen & 0x0f);
	    System.arraycopy(password, 0, NewData, 7, strlen);
	    NewData[(strlen + 7)] = 0x1B;
	    NewData[(strlen + 8)] = 0x1D;
	    NewData[(strlen + 9)] = 0x1F;
	    if (MyJmTransBase != null) {
	    	rtnSize =MyJmTransBase.SendData(NewData);
	    }
	    return rtnSize;
	}
	
	public int RecvData(byte[] SData) {
		int rtnValue=0;
		if(MyJmTransBase!=null) {
			rtnValue=MyJmTransBase.RecvData(SData);
		}
		return rtnValue;
	}
	
	public int test()
	{
	    byte[] RecvData = new byte[128];
	    // Sends a 13-byte command of four 0x65 bytes and nine zeros, waits 200 ms, and reads if
	    // more than one byte went out; it returns 0 whichever path runs.
	    byte[] CmdData= new byte[13];
	    int RecSize = 0, ret;
	    boolean RtnValue = false;
	    CmdData[0] = 0x65;
	    CmdData[1] = 0x65;
	    CmdData[2] = 0x65;
	    CmdData[3] = 0x65;

	    ret = this.SendData(CmdData);
	    
	    try {
	    	Thread.sleep(200);
	    } catch (InterruptedException  e) {
	    	e.printStackTrace();
	    }
	    RtnValue = (ret > 1) ? true : false;
	    if (RtnValue)
	    {
	        RecSize=this.RecvData(RecvData);

	        RtnValue = (RecSize >= 2) ? true : false;
	    }
	    return 0;
	}
	
	public byte[] convertImage(Bitmap srcImage) {
		return null;	
	}
	
	public byte[] convertImage(String srcFileName) {
		return null;	
	}
	
	/*读取打印机返回的打印机型，返回-1表时错误。和返同的打印型*/
	public int getPrinterStyle(){
		byte[] RecvData = new byte[128];
		byte[] CmdData= new byte[13];
		Random rnd = new Random();
		byte[] nums=new byte[4];
		//使用当前时间值相除算法得到一个随机数
		for (int i =0;i<=3;i++) {
			// nextInt(255) yields 0..254 and the product with the clock is nonnegative, so % 256
			// gives 0..255 for each byte.
			int p=(int)(Math.abs(rnd.nextInt(255)) *System.currentTimeMillis()%256);
			nums[i]=(byte) p;
		}
		
		byte[] cmd_head={0x1b,0x1d,0x1e,0x04,0x0f,0x04};
		byte[] cmd_bottom={0x1b,0x1d,0x1f};
		//合并三个字节流对象；
		int rlen=cmd_head.length+nums.length+cmd_bottom.length;
		byte[]  bRet=new byte[rlen];
		System.arraycopy(cmd_head, 0, bRet, 0, cmd_head.length);
		System.arraycopy(nums, 0, bRet, cmd_head.length, nums.length);
		System.arraycopy(cmd_bottom, 0, bRet, cmd_head.length+nums.length, cmd_bottom.length);
		CmdData=bRet;
		//计算4个随机字节的CRC校验值，计算结果与打印机返同值比较，以避免并包错误
		CRC32 cc = new CRC32(); 
		try {
			cc.update(nums);
		} catch (Exception e) {
			e.printStackTrace();
		}
		long SurValue;
		long DesValue;
		SurValue=cc.getValue();
		
	    int ret,RecSize,tmpPos=0;

	    ret = this.SendData(CmdData);
	    
	    try {
	    	// Waits 800 ms so the reply can arrive before the single read.
	    	Thread.sleep(800);
	    } catch (InterruptedException  e) {
	    	e.printStackTrace();
	    }
	    
	    if(ret<=1)
	    	return -1;
	    
	    RecSize=this.RecvData(RecvData);
	    if(RecSize<2)
	    	return -1;
	    
	    // Reply layout: byte 0 is the printer type, byte 1 a count of at least 4, and bytes 2..5
	    // the CRC32 echoed low byte first. Byte 0 is read as a signed byte, so types 0x80 and up
	    // come back negative.
	    int RtnPrintType = RecvData[tmpPos+0];  
	    
	    int RecCount=RecvData[tmpPos+1];
	    DesValue=0;

	    tmpPos=tmpPos+2;
	    if(RecCount<4)
	    	return -1;

	    if(RecSize<(tmpPos+4))
	    	return -1;

	    // Masking with 0xff stops sign extension, so the value lands in 0..2^32-1 like
	    // CRC32.getValue.
	    DesValue=((long) (RecvData[tmpPos+0]&0xff)) + (((long)(RecvData[tmpPos+1]&0xff))<<8) + (((long)(RecvData[tmpPos+2]&0xff))<<16) + (((long)(RecvData[tmpPos+3]&0xff))<<24);
	    tmpPos=tmpPos+4;

	    //判断CRC校验值是否相等，以避免并包错误
	    if(DesValue==SurValue)
	    	return RtnPrintType;

	   // A mismatch means the reply does not answer this request, so the type is discarded.
	   return -1;
	}
	
}
