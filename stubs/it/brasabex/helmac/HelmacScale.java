// Stand-in for the Helmac scale library (it.brasabex.helmac.HelmacScale): the link to a scale at an
// address, with the PLU and key transmissions. The scale itself is ScaleDevice.
package it.brasabex.helmac;

import java.util.ArrayList;
import java.util.function.Function;

public class HelmacScale {

    public static class ScaleInfo {
        /** How many PLUs the scale can hold. */
        public int PLU;
    }

    private final String ip;
    private final int port;
    private ScaleDevice device;

    public HelmacScale(String ip, int port) {
        this.ip = ip;
        this.port = port;
    }

    public boolean Connect() {
        device = ScaleDevice.find(ip, port);
        return device != null;
    }

    public void Disconnect() {
        device = null;
    }

    public ScaleInfo getScaleInfo() {
        if (device == null) return null;
        ScaleInfo info = new ScaleInfo();
        info.PLU = device.capacity;
        return info;
    }

    private ScaleDevice linked() {
        if (device == null) throw new IllegalStateException("scale not connected");
        return device;
    }

    public static class TransmissionPLU {
        public static void setCount_PLU(HelmacScale scale, int count) {
            ScaleDevice d = scale.linked();
            synchronized (d) {
                d.announced = count;
            }
        }

        /** position is 1-based; false when it lies beyond the announced count or the scale is full. */
        public static boolean Send_PLU(HelmacScale scale, PLU plu, int position, int count) {
            ScaleDevice d = scale.linked();
            synchronized (d) {
                if (position < 1 || position > Math.min(count, d.announced)) return false;
                if (!d.plus.containsKey(plu.getID()) && d.plus.size() >= d.capacity) return false;
                d.plus.put(plu.getID(), plu);
                return true;
            }
        }
    }

    public static class TrasmissionTasti {
        /** Puts the PLU code of each item on the keys from firstKey on; an empty code clears its key; false when a code is not a number. */
        public static <T> boolean Send_Tasti(HelmacScale scale, ArrayList<T> tasti, Function<T, String> plu, Boolean doublePress, int firstKey) {
            ScaleDevice d = scale.linked();
            synchronized (d) {
                for (T t : tasti) {
                    String code = plu.apply(t);
                    if (code != null && !code.trim().matches("\\d*")) return false;
                }
                while (d.keys.size() < firstKey + tasti.size()) d.keys.add("");
                for (int i = 0; i < tasti.size(); i++) d.keys.set(firstKey + i, plu.apply(tasti.get(i)) == null ? "" : plu.apply(tasti.get(i)).trim());
                d.doublePress = Boolean.TRUE.equals(doublePress);
                return true;
            }
        }
    }
}
