package com.posbank.hardware.serial;

import java.util.HashMap;

/**
 * Stand-in for the POSBANK serial port manager. The terminal it stands for has its customer
 * display on /dev/ttyUSB3; opening a port gives a port that keeps what was written to it.
 */
public class SerialPortManager {

    private static final HashMap<String, SerialPort> OPEN = new HashMap<>();

    public static HashMap<String, SerialPortDevice> getDeviceList() {
        HashMap<String, SerialPortDevice> devices = new HashMap<>();
        devices.put("/dev/ttyUSB3", new SerialPortDevice("/dev/ttyUSB3"));
        return devices;
    }

    public static synchronized SerialPort openDevice(SerialPortDevice device) {
        SerialPort port = new SerialPort(device);
        OPEN.put(device.getName(), port);
        return port;
    }

    /** The port last opened under that name, to read what the app showed on it. */
    public static synchronized SerialPort getOpenPort(String name) {
        return OPEN.get(name);
    }
}
