/*
 * Shows one row of a split bill: its row number, formatted total, a selection checkbox, two image
 * buttons and a spinner whose choice mirrors the model's generic item. The constructor inflates
 * the layout, looks up the children and calls loadView, which binds the model and registers this
 * object as the listener of every child. Clicks and spinner events are passed on to the outside
 * listeners stored by setOnClickListener and setOnItemSelectedListener. After each selection the
 * spinner is reset to the item held in the model, so a new choice stays visible only if the
 * forwarded listener updated the model.
 */
package it.obvedor.wycash.gui;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.AppCompatTextView;

import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.R;
import it.obvedor.wycash.models.ItemContoRomana;

public class ItemContoView extends LinearLayout implements View.OnClickListener, AdapterView.OnItemSelectedListener {

    private final View base;
    private final Context mContext;
    private final ImageButton btAddVoce;
    private final ImageButton btEditImporto;
    private final AppCompatTextView txtPos;
    private final AppCompatTextView txtImporto;
    private final AppCompatSpinner spnVoceGenerica;
    private final AppCompatCheckBox chkBox;
    private ArrayAdapter<String> adapter;
    private View.OnClickListener handler;
    private final ItemContoRomana itemContoRomana;
    private AdapterView.OnItemSelectedListener onItemSelectedListener;

    public ItemContoView(Context ctx, int pos, ItemContoRomana itemContoRomana, ArrayAdapter<String> adapter) {
        super(ctx);
        mContext = ctx;
        this.itemContoRomana = itemContoRomana;
        this.adapter = adapter;

        // With attachToRoot true the layout is added as children of this view, and the
        // findViewById calls below search that tree.
        base = ((Activity) mContext).getLayoutInflater().inflate(R.layout.item_dialog_conto_romana, this, true);
        this.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0));
        base.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0));

        txtPos = (AppCompatTextView) base.findViewById(R.id.txtPos);
        btAddVoce = (ImageButton) base.findViewById(R.id.btAddVoce);
        btEditImporto = (ImageButton) base.findViewById(R.id.btEditImporto);
        txtImporto = (AppCompatTextView) base.findViewById(R.id.txtImporto);
        spnVoceGenerica = (AppCompatSpinner) base.findViewById(R.id.spnVoceGenerica);
        chkBox = (AppCompatCheckBox) base.findViewById(R.id.chkBox);
        loadView(pos);
    }

    /**
     * Case-insensitive linear search over the current adapter. It returns 0 when nothing matches,
     * so an unknown item selects the first entry; e.g. entries [Food, Drinks] with "drinks" give
     * 1.
     */
    public int getPositionVoceGenerica(String voceGenerica) {
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i).equalsIgnoreCase(voceGenerica))
                return i;
        }
        return 0;
    }

    /**
     * After swapping the list, the model's selection is applied again, because positions in the
     * new adapter may differ.
     */
    public void updateAdapter(ArrayAdapter<String> adapter) {
        this.adapter = adapter;
        spnVoceGenerica.setAdapter(this.adapter);
        updateSpinner();
    }

    public void updateSpinner() {
        // Passing false sets the selection without animation.
        spnVoceGenerica.setSelection(getPositionVoceGenerica(itemContoRomana.getVenditaVoceGenerica().getVoceGenerica()), false);
    }

    private void loadView(int position) {
        chkBox.setChecked(itemContoRomana.isSelected());
        chkBox.setOnClickListener(this);
        btEditImporto.setOnClickListener(this);
        btAddVoce.setOnClickListener(this);
        // Each child carries the row position as its tag, so a listener that receives only the
        // view can tell which row it belongs to.
        chkBox.setTag(position);
        btAddVoce.setTag(position);
        btEditImporto.setTag(position);
        // The adapter has to be in place before updateSpinner, which looks up positions in it.
        spnVoceGenerica.setAdapter(adapter);
        updateSpinner();
        // The row number is shown 1-based: position 0 shows "1".
        txtPos.setText(String.valueOf(position + 1));
        String importo = Utils.decimalFormat(itemContoRomana.getTotale()).concat(" €");
        txtImporto.setText(importo);
        spnVoceGenerica.setTag(position);
        // The listener is attached last, after the initial selection has been set.
        spnVoceGenerica.setOnItemSelectedListener(this);
    }


    public boolean isChecked() {
        return chkBox.isChecked();
    }

    @Override
    public void onClick(View v) {
        if (handler != null) handler.onClick(v);
    }

    /**
     * This does not call the superclass method, so the stored handler gets clicks from the
     * checkbox and the two buttons through onClick, not taps on the row itself.
     */
    public void setOnClickListener(OnClickListener handler) {
        this.handler = handler;
    }

    public void setOnItemSelectedListener(AdapterView.OnItemSelectedListener onItemSelectedListener) {
        this.onItemSelectedListener = onItemSelectedListener;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        if (onItemSelectedListener != null)
            onItemSelectedListener.onItemSelected(adapterView, view, i, l);
        updateSpinner();
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
        if (onItemSelectedListener != null)
            onItemSelectedListener.onNothingSelected(adapterView);
    }

}
