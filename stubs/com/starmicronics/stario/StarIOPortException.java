package com.starmicronics.stario;

/**
 * Stand-in for Star Micronics' port exception (com.starmicronics is not served).
 */
public class StarIOPortException extends Exception {

    public StarIOPortException(String message) {
        super(message);
    }
}
