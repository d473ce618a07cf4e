/*
 * Holds identity data for one device: a fiscal-core string, a version and a G100 flag fixed at
 * construction, plus a device type, a Z-closure count and a serial that callers set later. Its one
 * derived answer, haveOldFiscalCore, reads the fiscal-core string together with whatever device
 * type is set at the time of the call.
 */
package it.brasabex.library.printerlibrary.axon;

import it.brasabex.utilslibrary.Utils;

public class InfoDeviceAxon {

    private final String fiscalCore;
    private final int version;
    private final boolean isG100;

    private DeviceType deviceType;
    private int zClosure;
    private String serial;

    /**
     * Defaults the version to 1 and the G100 flag to true.
     */
    public InfoDeviceAxon(String fiscalCore) {
        this(fiscalCore, 1, true);
    }

    /**
     * Leaves fiscalCore null, so haveOldFiscalCore always returns false for an instance built this
     * way.
     */
    public InfoDeviceAxon(int version, boolean isG100) {
        this(null, version, isG100);
    }

    public InfoDeviceAxon(String fiscalCore, int version, boolean isG100) {
        this.fiscalCore = fiscalCore;
        this.version = version;
        this.isG100 = isG100;
        this.deviceType = null;
        this.zClosure = 0;
        this.serial = null;
    }

    //GETTER

    public String getSerialNumber() {
        return this.serial;
    }

    //SETTER

    public void setSerialNumber(String serialNumber) {
        this.serial = serialNumber;
    }

    public DeviceType getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(DeviceType deviceType) {
        this.deviceType = deviceType;
    }

    public int getzClosure() {
        return zClosure;
    }

    public void setzClosure(int zClosure) {
        this.zClosure = zClosure;
    }

    public int getVersion() {
        return version;
    }

    public boolean haveOldFiscalCore() {
        if (fiscalCore == null || fiscalCore.isEmpty())
            return false;
        // An unset (null) type gets the same check as OTTO_CENT and TRE_CENT, and any other type
        // returns false.
        DeviceType tmpType = deviceType;
        if ((tmpType == null || tmpType.equals(DeviceType.OTTO_CENT) || tmpType.equals(DeviceType.TRE_CENT))) {
            String[] split = fiscalCore.split(" ");
            if (split.length > 4) {
                String[] split1 = split[4].split("_");
                // Example: a fifth space-separated token "x_y_20" gives "20", which is below 21,
                // so the core counts as old. A token "x_y_21", or one with fewer than three
                // underscore parts, returns false.
                if (split1.length >= 3 && Utils.zeroIfNullOrEmptyToInt(split1[2]) < 21)
                    return true;
            }
        }
        return false;
    }

    public boolean isG100() {
        return isG100;
    }

}
