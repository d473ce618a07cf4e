package com.posbank.hardware.serial;

/**
 * Stand-in for the POSBANK serial port SDK setting of the same name.
 */
public enum SerialPortByteSize {
    FiveBits, SixBits, SevenBits, EightBits
}
