/*
 * Shows payment functions as tiles in a RecyclerView. Each tile is drawn from a PaymentFunType,
 * which carries its own text, icon, enabled flag and selected flag. Callers change a function by
 * type: the type is found in funActive with Utils.findItem, its value, selection or enabled flag
 * is set on the stored object, and only that tile is redrawn. Clicks on a tile are forwarded to
 * the handler with the PaymentFunType as the view tag, so the handler can tell which function was
 * pressed. add keeps the list sorted by ordinamento.
 */
package it.obvedor.wycash.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.R;
import it.obvedor.wycash.evalue.PaymentFunType;

import java.util.ArrayList;
import java.util.Collections;

public class PaymentFunAdapter extends RecyclerView.Adapter<PaymentFunAdapter.ViewHolder> implements View.OnClickListener{

    /**
     * Tile order follows this list. Its objects are changed in place by updateValue and setEnable.
     */
    private final ArrayList<PaymentFunType> funActive;

    private final Context mContext;
    private final View.OnClickListener handlerLinear;

    public PaymentFunAdapter(Context mContext, ArrayList<PaymentFunType> funActive, View.OnClickListener handlerLinear) {
        this.funActive = funActive;
        this.mContext = mContext;
        this.handlerLinear = handlerLinear;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.function_payment, viewGroup, false);
        return new ViewHolder(v);
    }

    public PaymentFunType getItem(int pos) {
        // A position out of range gives PaymentFunType.NONE instead of null, so the result can be
        // used without a null check.
        return pos >= 0 && pos < getItemCount() ? funActive.get(pos) : PaymentFunType.NONE;
    }

    public PaymentFunType getItem(PaymentFunType type){
        // Finds the type's position in funActive through equals and returns the stored object,
        // which holds the current value and state.
        return getItem(Utils.findItem(funActive,type::equals));
    }

    public void updateValue(PaymentFunType type, String value, boolean selected){
        updateValue(Utils.findItem(funActive,type::equals), value, selected);
    }

    public void updateValue(PaymentFunType type, boolean selected){
        updateValue(Utils.findItem(funActive,type::equals), "", selected);
    }

    public void updateValue(PaymentFunType type, String value){
        // Whether the tile is selected follows the value: "12,50" selects it and "" deselects it.
        updateValue(type, value, !value.isEmpty());
    }

    public void resetValue(PaymentFunType type){
        // Clears the value and deselects the tile.
        updateValue(type, "", false);
    }

    public void setEnable(PaymentFunType type, boolean enable){
        setEnable(Utils.findItem(funActive,type::equals), enable);
    }

    public void setEnable(int pos, boolean enable){
        // Positions outside the list are ignored.
        if(pos >= 0 && pos < getItemCount()){
            funActive.get(pos).setEnable(enable);
            notifyItemChanged(pos);
        }
    }

    public void updateValue(int pos, String value, boolean selected){
        if(pos >= 0 && pos < getItemCount()){
            // The value and the selection are both set before a single notifyItemChanged, so the
            // tile is redrawn once.
            funActive.get(pos).setValue(value);
            funActive.get(pos).setSelected(selected);
            notifyItemChanged(pos);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i) {
        PaymentFunType f = getItem(i);
        viewHolder.llFunctionMain.setOnClickListener(this);
        // The tag is the function object rather than the position, so the click handler gets the
        // type directly.
        viewHolder.llFunctionMain.setTag(f);
        viewHolder.llFunctionMain.setSelected(f.isSelected());
        viewHolder.llFunctionMain.setEnabled(f.isEnabled());
        viewHolder.imgFunction.setEnabled(f.isEnabled());
        viewHolder.txtFunction.setEnabled(f.isEnabled());
        viewHolder.txtFunction.setText(f.getPrintValue());
        // A drawable id of 0 means the function has no icon, so the image is hidden.
        if(f.getDrawable() == 0){
            viewHolder.imgFunction.setVisibility(View.GONE);
        }else {
            // Visibility must be restored here because a recycled holder may have had its image
            // hidden.
            viewHolder.imgFunction.setVisibility(View.VISIBLE);
            viewHolder.imgFunction.setImageDrawable(mContext.getResources().getDrawable(f.getDrawable()));
        }
    }

    /**
     * Aggiunge un nuovo elemento alla lista funzioni e forza l'ordinamento
     */
    public void add(PaymentFunType f) {
        funActive.add(f);
        // Sorts ascending by ordinamento. Collections.sort is stable, so functions with equal
        // values keep the order they were added in, and the whole list is redrawn because any
        // position may have shifted.
        Collections.sort(funActive, (f1, f2) -> Integer.compare(f1.getOrdinamento(), f2.getOrdinamento()));
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return funActive.size();
    }

    @Override
    public void onClick(@NonNull View view) {
        // The handler is optional, so a click without one does nothing.
        if (handlerLinear != null) {
            this.handlerLinear.onClick(view);
        }
    }

    protected class ViewHolder extends RecyclerView.ViewHolder {
        private final FrameLayout llFunctionMain;
        private final ImageView imgFunction;
        private final AppCompatTextView txtFunction;

        public ViewHolder(View itemView) {
            super(itemView);
            llFunctionMain = itemView.findViewById(R.id.llFuncMain);
            imgFunction = itemView.findViewById(R.id.imgFunction);
            txtFunction = itemView.findViewById(R.id.txtFunction);
        }
    }
}
