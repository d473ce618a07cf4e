/*
 * Lets the user pick a Bluetooth device, pairing it first if needed, and reports the choice
 * through isSelected and getSelectedDevice. initBT fills the list with bonded devices, starts
 * discovery and stops the refresh spinner once the list has items. It runs 400 ms after creation,
 * on swipe-to-refresh and before Ricarica selects. Associa either returns an already bonded device
 * at once or starts bonding on a worker thread behind a progress dialog, and the bond callback
 * completes the choice. dismiss also releases the controller's receiver.
 */
package it.obvedor.wycash.dialogs;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import it.obvedor.wycash.R;
import it.obvedor.wycash.adapters.DeviceBluetoothAdapter;
import it.obvedor.wycash.controllers.BluetoothController;
import it.obvedor.wycash.dialogs.custom.BasicDialog;
import it.obvedor.wycash.dialogs.custom.CustomProgressDialog;
import it.obvedor.wycash.utils.DebugLogger;

public class ChooseBluetoothDialog extends BasicDialog {

    private ImageButton btClose;
    private AppCompatTextView txtNoRes;
    private RecyclerView recyclerView;
    private AppCompatButton btAssocia;
    private DeviceBluetoothAdapter deviceBluetoothAdapter;
    private BluetoothController bluetooth;
    /**
     * Set true as soon as a device is picked, before bonding ends and even if it fails. Only Close
     * sets it back to false.
     */
    private boolean selected;
    /**
     * Stays null until the device is bonded, either already or through bondSuccess.
     */
    private BluetoothDevice selectedDevice;
    private SwipeRefreshLayout swipeToRefresh;
    private AppCompatButton btRicerca;

    public ChooseBluetoothDialog(Context context) {
        super(context);
    }

    @Override
    protected void bindView() {
        btClose = findViewById(R.id.btClose);
        txtNoRes = findViewById(R.id.txtNoRes);
        recyclerView = findViewById(R.id.listBlueT);
        btAssocia = findViewById(R.id.btAssocia);
        swipeToRefresh = findViewById(R.id.swipeToRefresh);
        btRicerca = findViewById(R.id.btRicarica);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.dialog_blueetooth_device);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new DividerItemDecoration(getMContext(), DividerItemDecoration.VERTICAL));
        recyclerView.setLayoutManager(new LinearLayoutManager(getMContext()));
        View.OnClickListener onClickListener = v -> {
            int id = v.getId();
            // Associa goes straight to the selection code. Ricarica first rebuilds the
            // list through initBT and then also reaches it. Close and any other id return.
            if (id != R.id.btAssocia) {
                if (id == R.id.btClose) {
                    selected = false;
                    dismiss();
                    return;
                } else if (id != R.id.btRicarica) {
                    return;
                }
                initBT();
            }
            // With no row selected the click has no effect.
            BluetoothDevice device = deviceBluetoothAdapter.getSelecteItem();
            if (device != null) {
                CustomProgressDialog pd = new CustomProgressDialog(getMContext());
                pd.setTitle("Attendere");
                pd.setMessage("Associazione in corso...");
                // Registered before createBond is called. bondSuccess records the device and
                // closes the dialog, while bondError only hides the progress dialog and leaves the
                // list open with selectedDevice unchanged.
                BluetoothController.setOnBondState(device, new BluetoothController.OnBondState() {
                    @Override
                    public void bondSuccess() {
                        if (pd.isShowing())
                            pd.dismiss();
                        selectedDevice = device;
                        dismiss();
                    }

                    @Override
                    public void bondError() {
                        if (pd.isShowing())
                            pd.dismiss();
                    }
                });
                if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
                    selectedDevice = device;
                    dismiss();
                } else {
                    pd.show();
                    // createBond runs on a separate thread while the progress dialog is visible.
                    // Its outcome arrives only through the callback above.
                    new Thread(device::createBond).start();
                }
                selected = true;
            }
        };
        btClose.setOnClickListener(onClickListener);
        btAssocia.setOnClickListener(onClickListener);
        btRicerca.setOnClickListener(onClickListener);
        // The first scan is deferred by 400 ms. Until then bluetooth and the adapter are null,
        // which dismiss and the 5 s check below both test for.
        new Handler().postDelayed(this::initBT, 400);
        swipeToRefresh.setOnRefreshListener(this::initBT);
        // After 5 s the no-results text appears only if a scan has built an adapter and it is
        // still empty. The adapter null check covers initBT not having run yet.
        new Handler().postDelayed(() -> {
            if (txtNoRes != null && deviceBluetoothAdapter != null && deviceBluetoothAdapter.getItemCount() == 0) {
                txtNoRes.setVisibility(View.VISIBLE);
            }
        }, 5 * 1000);
    }

    /**
     * Each call builds a new adapter from the currently bonded devices, dropping any earlier
     * selection, then starts discovery. The spinner stops at once if bonded devices exist.
     * Otherwise it stops in the discovery callback once the adapter has items.
     */
    private void initBT() {
        DebugLogger.getInstance().write("bthController", "initBT:");
        swipeToRefresh.setRefreshing(true);
        bluetooth = BluetoothController.getBluetooth(getMContext());
        deviceBluetoothAdapter = new DeviceBluetoothAdapter(getMContext(), bluetooth.getBondedDevices(), view -> {
            // The action button reads Connetti for an already bonded device and Associa otherwise,
            // matching the two branches of the click handler.
            if (deviceBluetoothAdapter.getSelecteItem().getBondState() == BluetoothDevice.BOND_BONDED)
                btAssocia.setText("Connetti");
            else
                btAssocia.setText("Associa");
        });
        recyclerView.setAdapter(deviceBluetoothAdapter);
        if (deviceBluetoothAdapter.getItemCount() > 0) {
            swipeToRefresh.setRefreshing(false);
        }
        bluetooth.doDiscovery();
        bluetooth.getData(device -> {
            if (deviceBluetoothAdapter.getItemCount() > 0) {
                swipeToRefresh.setRefreshing(false);
                txtNoRes.setVisibility(View.GONE);
            }
        });
    }

    public boolean isSelected() {
        return selected;
    }

    public BluetoothDevice getSelectedDevice() {
        return selectedDevice;
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // bluetooth is null if the dialog closes before initBT first runs.
        if (bluetooth != null)
            bluetooth.disReceiver();
    }
}
