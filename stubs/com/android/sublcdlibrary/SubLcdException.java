package com.android.sublcdlibrary;

/**
 * Stand-in for the sub-LCD library's error (the customer display built into Kozen terminals).
 */
public class SubLcdException extends Exception {
    public SubLcdException(String message) {
        super(message);
    }
}
