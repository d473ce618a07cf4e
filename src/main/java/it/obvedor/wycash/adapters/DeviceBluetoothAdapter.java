/*
 * Shows discovered Bluetooth devices in a RecyclerView with at most one selected row. Each bound
 * row carries its position as a tag. A tap moves the selection, redraws the old and new rows and
 * then passes the view to the caller's listener, which can read the choice through getSelecteItem.
 * addItem appends a device only when its address is not already listed.
 */
package it.obvedor.wycash.adapters;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import it.obvedor.wycash.R;

import java.util.ArrayList;

public class DeviceBluetoothAdapter extends RecyclerView.Adapter<DeviceBluetoothAdapter.ViewHolder> implements View.OnClickListener {

    private final Context mContext;
    /**
     * Same list the caller passed in; addItem appends to it directly.
     */
    private final ArrayList<BluetoothDevice> mDevices;
    private final View.OnClickListener handler;
    /**
     * Index of the highlighted row, −1 when none.
     */
    private int selected;

    public DeviceBluetoothAdapter(Context context, ArrayList<BluetoothDevice> mDevices, View.OnClickListener handler) {
        this.mContext = context;
        this.handler = handler;
        this.mDevices = mDevices;
        selected = -1;
    }

    public BluetoothDevice getSelecteItem() {
        // Returns null while nothing is selected or the index is out of range.
        if (getSelected() >= 0 && getSelected() < getItemCount())
            return getItem(getSelected());
        return null;
    }

    public int getSelected() {
        return selected;
    }

    public void setSelected(int selected) {
        this.selected = selected;
    }

    @Override
    public int getItemCount() {
        return mDevices.size();
    }

    public BluetoothDevice getItem(int pos) {
        if(pos >=0 && pos < getItemCount())
            return mDevices.get(pos);
        return null;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.device_adapter_view, parent, false);
        // Row width is fixed to the parent's current width.
        v.setLayoutParams(new LinearLayout.LayoutParams(parent.getWidth(), LinearLayout.LayoutParams.WRAP_CONTENT));
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        BluetoothDevice itemBlt = getItem(position);
        if(itemBlt != null) {
            holder.txtDeviceMac.setText(itemBlt.getAddress());
            holder.txtDeviceNome.setText(itemBlt.getName());
            holder.row.setOnClickListener(this);
            holder.row.setTag(position);
            // Icon shows whether the device is paired (bonded) with this device.
            holder.bounded.setImageDrawable(mContext.getResources().getDrawable((itemBlt.getBondState() ==  BluetoothDevice.BOND_BONDED) ? R.drawable.ic_blt_con : R.drawable.ic_blt_dis));
            // Background is set on every bind, so a recycled row loses an old highlight.
            holder.row.setBackgroundColor(mContext.getResources().getColor((position == selected) ? R.color.selectRow : R.color.transparent));
        }
    }

    protected static class ViewHolder extends RecyclerView.ViewHolder {

        private final AppCompatTextView txtDeviceMac;
        private final AppCompatTextView txtDeviceNome;
        private final LinearLayout row;
        private final ImageView bounded;

        ViewHolder(View view) {
            super(view);
            txtDeviceMac = view.findViewById(R.id.tvDeviceAddress);
            txtDeviceNome = view.findViewById(R.id.tvDeviceName);
            row = view.findViewById(R.id.llHome);
            bounded = view.findViewById(R.id.imgBounded);
        }
    }

    @Override
    public void onClick(View v) {
        // Keeps the previous index so that row is redrawn without its highlight.
        int aS = getSelected();
        setSelected((Integer) v.getTag());
        notifyItemChanged(aS);
        notifyItemChanged(getSelected());
        // Called without a null check, so a non-null handler must be supplied.
        handler.onClick(v);
    }

    @Override
    public long getItemId(int pos) {
        return 0;
    }

    public void addItem(BluetoothDevice itemBlt) {
        boolean find = false;
        for (BluetoothDevice itemFind: this.mDevices) {
            // Devices are matched by MAC address, so a second result for the same device is
            // ignored and the list is not refreshed.
            if(itemBlt.getAddress().equals(itemFind.getAddress())) {
                find = true;
                break;
            }
        }
        if(!find) {
            this.mDevices.add(itemBlt);
            notifyDataSetChanged();
        }
    }
}
