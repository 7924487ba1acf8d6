/*
 * Opens a TCP connection to the IP and port and gives its streams to TJmTransBase for sending,
 * receiving and closing.
 */
package com.dorvinix.printerlib.transtypes;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

public class TJmTransWiFi extends TJmTransBase {
	private String IP;
	private int Port;

	public TJmTransWiFi(String ip, int port) {
		IP = ip;
		Port = port;
	}

	@Override
	public boolean OpenTrans() {
		try {
			Socket MySocket = new Socket();
			// Gives up after 5000 ms, and the IOException from that becomes false.
			MySocket.connect(new InetSocketAddress(IP, Port), 5000);
			InStream = MySocket.getInputStream();
			OutStream = MySocket.getOutputStream();
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}
}
