// Stand-in for a Helmac scale on the network (a device: not rebuilt). A run or test installs one at
// an address with at(ip, port); HelmacScale reaches only installed scales. It keeps what it was sent:
// the announced PLU count, the PLUs by number, and the PLU code on each key.
package it.brasabex.helmac;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

public class ScaleDevice {

    private static final Map<String, ScaleDevice> INSTALLED = new ConcurrentHashMap<>();

    final int capacity;
    int announced;
    final Map<Integer, PLU> plus = new TreeMap<>();
    final List<String> keys = new ArrayList<>();
    boolean doublePress;

    private ScaleDevice(int capacity) {
        this.capacity = capacity;
    }

    public static ScaleDevice at(String ip, int port, int capacity) {
        ScaleDevice d = new ScaleDevice(capacity);
        INSTALLED.put(ip + ":" + port, d);
        return d;
    }

    static ScaleDevice find(String ip, int port) {
        return INSTALLED.get(ip + ":" + port);
    }

    public synchronized Map<Integer, PLU> getPlus() {
        return new TreeMap<>(plus);
    }

    public synchronized List<String> getKeys() {
        return new ArrayList<>(keys);
    }
}
