package it.obvedor.wycash.controllers;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import it.obvedor.wycash.utils.DebugLogger;

import java.util.ArrayList;

/**
 * Lists the paired Bluetooth devices, adds the ones found by discovery to the same list, and
 * reports the outcome of a pairing. getBluetooth keeps the last controller, whose context
 * setOnBondState uses.
 */
@SuppressLint("MissingPermission")
public class BluetoothController {

    private static BluetoothController instance;
    private final Context mContext;
    private final BluetoothAdapter adapter;
    private final ArrayList<BluetoothDevice> devices = new ArrayList<>();
    private OnDeviceFound onDeviceFound;
    private BroadcastReceiver discoveryReceiver;
    private static BroadcastReceiver bondReceiver;

    private BluetoothController(Context context) {
        this.mContext = context.getApplicationContext();
        this.adapter = BluetoothAdapter.getDefaultAdapter();
    }

    public static synchronized BluetoothController getBluetooth(Context context) {
        instance = new BluetoothController(context);
        return instance;
    }

    /**
     * The paired devices. The list is the controller's own, so devices found later by doDiscovery
     * appear in it too.
     */
    public ArrayList<BluetoothDevice> getBondedDevices() {
        devices.clear();
        if (adapter != null) {
            devices.addAll(adapter.getBondedDevices());
        }
        return devices;
    }

    /**
     * The paired devices whose name is the given one.
     */
    public ArrayList<BluetoothDevice> getBondedDevices(String name) {
        ArrayList<BluetoothDevice> named = new ArrayList<>();
        if (adapter != null) {
            for (BluetoothDevice device : adapter.getBondedDevices()) {
                if (device.getName() != null && device.getName().equals(name)) {
                    named.add(device);
                }
            }
        }
        return named;
    }

    public void getData(OnDeviceFound onDeviceFound) {
        this.onDeviceFound = onDeviceFound;
    }

    /**
     * Starts a scan; each new device is added to the list and handed to the getData callback.
     */
    public void doDiscovery() {
        if (adapter == null) return;
        if (discoveryReceiver == null) {
            discoveryReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    if (device != null && !devices.contains(device)) {
                        devices.add(device);
                        if (onDeviceFound != null) onDeviceFound.onFound(device);
                    }
                }
            };
            mContext.registerReceiver(discoveryReceiver, new IntentFilter(BluetoothDevice.ACTION_FOUND));
        }
        if (adapter.isDiscovering()) adapter.cancelDiscovery();
        adapter.startDiscovery();
    }

    /**
     * Stops the scan and the receivers.
     */
    public void disReceiver() {
        try {
            if (adapter != null && adapter.isDiscovering()) adapter.cancelDiscovery();
            if (discoveryReceiver != null) mContext.unregisterReceiver(discoveryReceiver);
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
        }
        discoveryReceiver = null;
        unregisterBond(mContext);
    }

    /**
     * Calls back once the pairing of device ends: bondSuccess when it is bonded, bondError when it
     * falls back to not bonded.
     */
    public static synchronized void setOnBondState(BluetoothDevice device, OnBondState onBondState) {
        if (instance == null) return;
        Context context = instance.mContext;
        unregisterBond(context);
        bondReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context ctx, Intent intent) {
                BluetoothDevice changed = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                if (changed == null || !changed.equals(device)) return;
                int state = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.ERROR);
                if (state == BluetoothDevice.BOND_BONDED) {
                    unregisterBond(ctx.getApplicationContext());
                    onBondState.bondSuccess();
                } else if (state == BluetoothDevice.BOND_NONE) {
                    unregisterBond(ctx.getApplicationContext());
                    onBondState.bondError();
                }
            }
        };
        context.registerReceiver(bondReceiver, new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED));
    }

    private static synchronized void unregisterBond(Context context) {
        if (bondReceiver != null) {
            try {
                context.unregisterReceiver(bondReceiver);
            } catch (Exception e) {
                DebugLogger.getInstance().writeException(e);
            }
            bondReceiver = null;
        }
    }

    public interface OnBondState {
        void bondSuccess();

        void bondError();
    }

    public interface OnDeviceFound {
        void onFound(BluetoothDevice device);
    }
}
