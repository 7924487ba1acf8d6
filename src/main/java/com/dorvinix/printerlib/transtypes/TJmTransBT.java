/*
 * Connects to a Bluetooth device by its address over RFCOMM and gives the socket's streams to
 * TJmTransBase, which then does the sending, receiving and closing.
 */
package com.dorvinix.printerlib.transtypes;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;

import java.util.UUID;

public class TJmTransBT extends TJmTransBase {
	// serial port profile
	private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
	private String Address;

	public TJmTransBT(String address) {
		Address = address;
	}

	@Override
	public boolean OpenTrans() {
		try {
			// Any failure is caught and becomes false, such as a malformed address, no adapter or
			// a refused connect.
			BluetoothSocket MySocket = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(Address)
					.createRfcommSocketToServiceRecord(SPP_UUID);
			MySocket.connect();
			InStream = MySocket.getInputStream();
			OutStream = MySocket.getOutputStream();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
}
