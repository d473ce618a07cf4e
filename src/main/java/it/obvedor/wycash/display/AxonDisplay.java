/*
 * Sends text to a customer display over a serial line, and picks the route from the terminal model
 * when the object is built. For WYCASH_260_2600 it passes the text to a VFDService on COM2 at 9600
 * baud, opening and closing it around each write. For other models it looks up /dev/ttyUSB3 in the
 * SerialPortManager device list, sets it to 9600 baud, 8 data bits, no parity, one stop bit and no
 * flow control, and keeps it open. getInstance lazily builds one shared instance, sendToDisplay
 * runs writes one at a time under a single lock, and disconnect closes the kept port.
 */
package it.obvedor.wycash.display;

import android.content.Context;

import com.posbank.hardware.serial.SerialPort;
import com.posbank.hardware.serial.SerialPortByteSize;
import com.posbank.hardware.serial.SerialPortDevice;
import com.posbank.hardware.serial.SerialPortFlowControl;
import com.posbank.hardware.serial.SerialPortManager;
import com.posbank.hardware.serial.SerialPortParity;
import com.posbank.hardware.serial.SerialPortStopBits;

import it.brasabex.library.display.VFDService;
import it.obvedor.wycash.models.WycashModels;
import it.obvedor.wycash.utils.DebugLogger;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

public class AxonDisplay {

    private static  AxonDisplay AxonDisplayInstance;
    private final Object sync = new Object();
    private final Context mContext;
    private SerialPort serialPort;
    /**
     * Device map keyed by path. It stays null when the native serial library cannot be linked,
     * which leaves serialPort null and turns every later send on this route into a no-op.
     */
    private HashMap<String, SerialPortDevice> mSerialPortDeviceMap;
    /**
     * Static and public, so it holds the device set up by the most recently built instance and can
     * be read outside the class.
     */
    public static SerialPortDevice mSelectedSerialPortItem = null;

    /**
     * Set only for the 2600 model and null otherwise. sendToDisplay checks the same model before
     * using it.
     */
    private final VFDService vfd;
    private static final String WYCASH_2600 = "COM2";
    private static final String WYCASH_2000 = "/dev/ttyUSB3";



    public AxonDisplay(Context ctx) {
        this.mContext = ctx;

        // The model is read here and again on every send, so both readings must agree. If the
        // /dev/ttyUSB3 entry is missing, the port stays null and no exception is raised.
        if(WycashModels.wycashType() == WycashModels.WYCASH_260_2600){

            vfd = new VFDService(mContext,WYCASH_2600,"9600");

        }else{
            this.loadSerialPorts();

            if(this.mSerialPortDeviceMap != null && this.mSerialPortDeviceMap.get(WYCASH_2000) != null){
                mSelectedSerialPortItem = this.mSerialPortDeviceMap.get(WYCASH_2000);
                mSelectedSerialPortItem.setBaudrate(9600);
                mSelectedSerialPortItem.setDataBits(SerialPortByteSize.EightBits);
                mSelectedSerialPortItem.setParityBits(SerialPortParity.None);
                mSelectedSerialPortItem.setStopBits(SerialPortStopBits.One);
                mSelectedSerialPortItem.setFlowControl(SerialPortFlowControl.None);

                this.serialPort = SerialPortManager.openDevice(mSelectedSerialPortItem);
            }

            vfd =null;
        }

    }

    private void loadSerialPorts(){
        if(this.mSerialPortDeviceMap != null && !this.mSerialPortDeviceMap.isEmpty()){
            this.mSerialPortDeviceMap.clear();
            this.mSerialPortDeviceMap = null;
        }

        try {
            // An UnsatisfiedLinkError from the native layer is logged and swallowed, which leaves
            // the map null.
            this.mSerialPortDeviceMap = SerialPortManager.getDeviceList();
        }catch (UnsatisfiedLinkError linkError){
            DebugLogger.getInstance().write("AXON DISPLAY",linkError.getMessage());
        }
    }

    /**
     * The instance is built on the first call only; later calls return it and ignore their
     * Context.
     */
    public static AxonDisplay getInstance(Context ctx) throws Exception {
        if(AxonDisplayInstance == null){
            AxonDisplayInstance = new AxonDisplay(ctx);
        }
        return  AxonDisplayInstance;
    }

    public void sendToDisplay(String actionData){
        synchronized (sync){
            try {

                if(WycashModels.wycashType() == WycashModels.WYCASH_260_2600){
                    vfd.open();
                    try {
                        // Requires at least 40 characters: characters 0-19 are sent as the first
                        // line, 20-39 as the second, and the rest is dropped. A shorter string
                        // makes substring throw, and the IOException handler does not catch that,
                        // although the finally block still closes the VFD.
                        String line1 = actionData.substring(0,20);
                        String line2 = actionData.substring(20,40);

                        vfd.send(line1.getBytes(StandardCharsets.UTF_8));
                        vfd.send(line2.getBytes(StandardCharsets.UTF_8));
                    } finally {
                        vfd.close();
                    }
                }else{
                if(!isAvailableSerialPort())
                    return;

                if(serialPort == null)
                    return;

                if(actionData.isEmpty())
                    return;

                byte[] contentByte;
                try {
                    // EUC-KR is tried first; if the runtime lacks that charset, the platform
                    // default encoding is used.
                    contentByte = actionData.getBytes("EUC-KR");
                }catch (UnsupportedEncodingException uencEcp){
                    DebugLogger.getInstance().writeException(uencEcp);
                    contentByte = actionData.getBytes();
                }

                serialPort.write(contentByte,contentByte.length);

                // The whole array goes out in one write and is flushed before the lock is
                // released.
                serialPort.flush();

            }}catch (IOException isEcp) {
                DebugLogger.getInstance().writeException(isEcp);
            }
        }
    }

    private boolean isAvailableSerialPort(){
        return serialPort != null;
    }

    public void disconnect(){
        try {
            if(isAvailableSerialPort()){
                if(serialPort.isOpen()){
                    if(isAvailableSerialPort()){
                        try {
                            serialPort.close();
                        }catch (IOException isEcp) {
                            DebugLogger.getInstance().writeException(isEcp);
                        }
                    }
                    // The reference is cleared only when the port was open. After that, sends
                    // return early and the shared instance never reopens the port.
                    this.serialPort = null;
                }
            }
        }catch (Exception e){
            DebugLogger.getInstance().writeException(e);
        }
    }
}
