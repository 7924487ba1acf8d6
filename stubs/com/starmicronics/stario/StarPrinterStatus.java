package com.starmicronics.stario;

/**
 * Stand-in for Star Micronics' printer status (com.starmicronics is not served).
 */
public class StarPrinterStatus {
    public boolean offline;
}
