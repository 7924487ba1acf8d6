package com.epson.epos2;

/**
 * Stand-in for ePOS2's exception (com.epson.epos2 is not served).
 */
public class Epos2Exception extends Exception {

    public Epos2Exception(String message) {
        super(message);
    }
}
