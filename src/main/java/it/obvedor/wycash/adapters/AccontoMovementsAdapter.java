/*
 * Lists Venban records in a RecyclerView, one row per record with date, number, pieces, total and
 * cashier, plus an optional movement type column and an optional checkbox. The list holds two
 * separate selection states. A single highlighted row is tracked by its index in selected; row
 * clicks set it and are then forwarded to the caller's handler. Multi-selection is stored on each
 * Venban through setChecked and read back with getChecked. Each row stores its adapter position in
 * its view tags, and onClick and onCheckedChanged read that tag to find the item.
 */
package it.obvedor.wycash.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import it.brasabex.utilslibrary.DateController;
import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.R;
import it.obvedor.wycash.models.vendita.Venban;
import it.obvedor.wycash.utils.DebugLogger;

import java.util.ArrayList;

public class AccontoMovementsAdapter extends RecyclerView.Adapter<AccontoMovementsAdapter.ViewHolder> implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private final Context mContext;
    private final ArrayList<Venban> venbans;
    /**
     * When true, each row shows the movement type column; when false that view is hidden with GONE
     * so it takes no space.
     */
    private final boolean typeMovimento;
    /**
     * When true, rows show a checkbox bound to each Venban's own checked flag, and the constructor
     * clears every flag first.
     */
    private final boolean withCheck;
    private final View.OnClickListener handler;
    /**
     * Adapter position of the highlighted row, or -1 when no row is highlighted.
     */
    private int selected;

    public AccontoMovementsAdapter(Context mContext, ArrayList<Venban> venbans, boolean typeMovimento, View.OnClickListener handler, boolean withCheck) {
        this.mContext = mContext;
        this.venbans = venbans;
        this.selected = -1;
        this.typeMovimento = typeMovimento;
        this.handler = handler;
        this.withCheck = withCheck;
        // The checked flag lives on the Venban objects, not in the adapter, so flags set during
        // earlier use of the same objects are cleared here.
        if(withCheck) resetChecked();
    }

    /**
     * Iterates venbans directly, so it needs a non-null list, then rebinds every row so the
     * checkboxes show the cleared state.
     */
    public void resetChecked(){
        for(Venban v : venbans){
            v.setChecked(false);
        }
        notifyDataSetChanged();
    }

    /**
     * Rebinds only the row that held the highlight, since onBindViewHolder recomputes the
     * background from selected.
     */
    public void resetSelected(){
        int pred = this.selected;
        this.selected = -1;
        notifyItemChanged(pred);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.item_dialog_mov_acconto,parent,false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Venban v = getItem(position);
        if(v != null){
            // An exception while formatting or binding is logged, and the row keeps whatever its
            // recycled views already showed for the fields not yet set.
            try{
                holder.data.setText(DateController.getInstance(mContext).toCurrentPatternData(v.getData()));
                holder.numero.setText(String.valueOf(v.getNumero()));
                holder.pezzi.setText(Utils.threeDecimalFormat(v.getTotalePezzi()));
                holder.totale.setText(Utils.decimalFormat(v.getTotale()));
                holder.operatore.setText(v.getDescCassiere());

                if(typeMovimento){
                    holder.tipo.setVisibility(View.VISIBLE);
                    holder.tipo.setText(v.getTipoMovimento());
                } else {
                    holder.tipo.setVisibility(View.GONE);
                }

                if(withCheck){
                    // detach the listener of a recycled row before restoring the checked state
                    holder.chkSel.setOnCheckedChangeListener(null);
                    holder.chkSel.setChecked(v.isChecked());
                    holder.chkSel.setVisibility(View.VISIBLE);
                    // The tag lets onCheckedChanged find the item. It is set before the listener
                    // is attached again.
                    holder.chkSel.setTag(position);
                    holder.chkSel.setOnCheckedChangeListener(this);
                } else {
                    holder.chkSel.setVisibility(View.GONE);
                }

                holder.ll1.setTag(position);
                holder.ll1.setOnClickListener(this);
                // The highlight is recomputed on every bind, so a change to selected only needs
                // notifyItemChanged on the old and new rows.
                holder.ll1.setBackgroundColor(mContext.getResources().getColor(position == this.selected ? R.color.selectRow : R.color.transparent, null));
            } catch (Exception ex){
                DebugLogger.getInstance().writeException(ex);
            }
        }
    }

    /**
     * Returns null when nothing is selected, because getItem rejects -1.
     */
    public Venban getItemSelected(){
        return getItem(selected);
    }

    /**
     * Builds a new list of the flagged items in list order; the list is empty when none are
     * flagged.
     */
    public ArrayList<Venban> getChecked(){
        ArrayList<Venban> temporaneo = new ArrayList<>();

        for(Venban v : venbans){
            if(v.isChecked()) temporaneo.add(v);
        }

        return temporaneo;
    }

    @Override
    public void onClick(View v) {
        // Example: selected is 2 and row 5 is clicked, so selected becomes 5 and rows 2 and 5
        // rebind. Row 2 loses the highlight and row 5 gains it. The handler runs after this
        // update, so it can already call getItemSelected.
        int pred = this.selected;
        this.selected = (int)v.getTag();
        notifyItemChanged(pred);
        notifyItemChanged(this.selected);

        if(this.handler != null) handler.onClick(v);
    }

    @Override
    public int getItemCount() {
        return venbans != null ? venbans.size() : 0;
    }

    protected class ViewHolder extends RecyclerView.ViewHolder {
        private final AppCompatTextView operatore;
        private final AppCompatCheckBox chkSel;
        private final AppCompatTextView tipo;
        private final AppCompatTextView data;
        private final AppCompatTextView numero;
        private final AppCompatTextView pezzi;
        private final AppCompatTextView totale;
        private final LinearLayout ll1;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            operatore = itemView.findViewById(R.id.txtOperatore);
            chkSel = itemView.findViewById(R.id.checkMovAcconto);
            tipo = itemView.findViewById(R.id.txtTipo);
            data = itemView.findViewById(R.id.txtData);
            numero = itemView.findViewById(R.id.txtNumero);
            pezzi = itemView.findViewById(R.id.txtPezzi);
            totale = itemView.findViewById(R.id.txtTotale);
            ll1 = itemView.findViewById(R.id.ll1);
        }
    }

    public Venban getItem(int position){
        // Returns null for -1 or for any position past the end, instead of throwing.
        return (position < this.getItemCount() && position >= 0) ? venbans.get(position) : null;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The position comes from the tag set in onBindViewHolder. Binding detaches the listener
        // before calling setChecked, so that bind does not call back into this method.
        int pos = (int)buttonView.getTag();
        Venban v = getItem(pos);
        v.setChecked(isChecked);
        notifyItemChanged(pos);
    }
}
