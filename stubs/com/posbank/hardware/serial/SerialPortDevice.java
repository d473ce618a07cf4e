/*
 * Holds a port name and line settings that the setters only store; no getter reads them back.
 */
package com.posbank.hardware.serial;

/**
 * Stand-in for a serial port of POSBANK terminals, with the line settings asked of it.
 */
public class SerialPortDevice {

    private final String name;
    private int baudrate = 9600;
    private SerialPortByteSize dataBits = SerialPortByteSize.EightBits;
    private SerialPortParity parity = SerialPortParity.None;
    private SerialPortStopBits stopBits = SerialPortStopBits.One;
    private SerialPortFlowControl flowControl = SerialPortFlowControl.None;

    public SerialPortDevice(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setBaudrate(int baudrate) {
        this.baudrate = baudrate;
    }

    public void setDataBits(SerialPortByteSize dataBits) {
        this.dataBits = dataBits;
    }

    public void setParityBits(SerialPortParity parity) {
        this.parity = parity;
    }

    public void setStopBits(SerialPortStopBits stopBits) {
        this.stopBits = stopBits;
    }

    public void setFlowControl(SerialPortFlowControl flowControl) {
        this.flowControl = flowControl;
    }
}
