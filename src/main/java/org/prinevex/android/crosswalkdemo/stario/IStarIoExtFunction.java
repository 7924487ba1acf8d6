/*
 * Pairs a method that builds the command bytes to send with a callback that receives reply bytes
 * and returns a boolean.
 */
package org.prinevex.android.crosswalkdemo.stario;

public interface IStarIoExtFunction {
	byte[] createCommands();
	boolean onReceiveCallback(byte[] receivedData);
}
