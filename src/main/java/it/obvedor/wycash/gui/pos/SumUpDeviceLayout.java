/*
 * Renders one paired SumUp card reader as a row showing its name and its status text, with the
 * status coloured according to that status. The row's remove icon carries the device, so one click
 * listener shared by all rows can tell which device to unpair.
 */
package it.obvedor.wycash.gui.pos;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;

import it.brasabex.eletronicpayment.sumup.models.SumupDevice;
import it.obvedor.wycash.R;
import it.obvedor.wycash.controllers.DesignController;

public class SumUpDeviceLayout extends LinearLayout {
    public SumUpDeviceLayout(Context context, SumupDevice sumupDevice, OnClickListener removeSumUpDevice) {
        super(context);
        // The context is cast to Activity to get its inflater, so this row can only be built with
        // an Activity context; any other Context throws ClassCastException here.
        LayoutInflater layoutInflater = ((Activity)context).getLayoutInflater();
        View view = layoutInflater.inflate(R.layout.item_sumup_device, this, true);
        ImageView deleteDev = view.findViewById(R.id.unpairDevice);

        // The tag is the only link from the clicked icon back to its device, because the same
        // listener instance may serve many rows.
        deleteDev.setTag(sumupDevice);
        deleteDev.setOnClickListener(removeSumUpDevice);

        AppCompatTextView tvTitle = view.findViewById(R.id.titolo);
        AppCompatTextView tvStatus = view.findViewById(R.id.status);

        tvTitle.setText(sumupDevice.getName());
        tvStatus.setText(sumupDevice.getStatus());
        // The controller maps the status string to a colour resource id, which is resolved to an
        // actual colour on the next line.
        int color = DesignController.getSumUpDeviceStatusColor(sumupDevice.getStatus());
        tvStatus.setTextColor(getContext().getResources().getColor(color));
    }
}
