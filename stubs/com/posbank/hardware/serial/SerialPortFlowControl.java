package com.posbank.hardware.serial;

/**
 * Stand-in for the POSBANK serial port SDK setting of the same name.
 */
public enum SerialPortFlowControl {
    None, RtsCts, XonXoff
}
