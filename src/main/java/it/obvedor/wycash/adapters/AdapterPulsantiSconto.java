/*
 * Lists discount buttons, each row showing description, discount type and formatted discount
 * amount, and lets the user pick one by tapping. The adapter handles the tap first, recording the
 * row position as selected and redrawing the old and new rows, then forwards the view to the
 * caller's listener. Without a listener rows are never highlighted or selected.
 */
package it.obvedor.wycash.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.R;
import it.obvedor.wycash.models.PulsantiSconti;

import java.util.ArrayList;

public class AdapterPulsantiSconto extends RecyclerView.Adapter<AdapterPulsantiSconto.ViewHolder> implements View.OnClickListener {

    private final Context mContext;
    /**
     * Held by reference, so getItems hands back the same list the caller passed in.
     */
    private final ArrayList<PulsantiSconti> list;
    private int selected;
    private final View.OnClickListener handler;

    public AdapterPulsantiSconto(Context context, ArrayList<PulsantiSconti> categories, View.OnClickListener handler) {
        this.mContext = context;
        this.list = categories;
        this.selected = -1;
        this.handler = handler;
    }

    public int getSelected() {
        return selected;
    }

    public ArrayList<PulsantiSconti> getItems() {
        return list;
    }

    /**
     * Notifies the old position before overwriting selected and the new one after, so both rows
     * rebind with the right colour.
     */
    public void setSelected(int s) {
        notifyItemChanged(selected);
        this.selected = s;
        notifyItemChanged(selected);
    }

    /**
     * Null when nothing is selected (-1) or the index is past the end.
     */
    public PulsantiSconti getItemSelected() {
        if (selected >= 0 && selected < getItemCount())
            return list.get(selected);
        return null;
    }

    public PulsantiSconti getItem(int position) {
        if (position < list.size())
            return list.get(position);
        return null;
    }

    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.item_pulsanti_sconti, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        PulsantiSconti item = getItem(position);
        if (item != null) {
            holder.txtDesc.setText(item.getDescrizione());
            holder.txtTipologia.setText(item.getScontoTipo().getDescrizione());
            holder.txtSconto.setText(Utils.decimalFormat(item.getSconto()));
            // Highlighting needs both a listener and a matching position, in line with onClick
            // selecting only when a listener exists.
            if (handler != null && position == selected)
                holder.ll.setBackgroundColor(mContext.getResources().getColor(R.color.selectRow, mContext.getTheme()));
            else
                holder.ll.setBackgroundColor(mContext.getResources().getColor(R.color.transparent, mContext.getTheme()));

            holder.ll.setOnClickListener(this);
            // Read back in onClick to know which row was tapped.
            holder.ll.setTag(position);
        }
    }

    @Override
    public void onClick(View v) {
        // The cast to int is only done for row layouts, whose tags onBindViewHolder sets to the
        // position.
        if (handler != null && v instanceof LinearLayout) {
            setSelected((int) v.getTag());
            handler.onClick(v);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        if (list != null)
            return list.size();
        return 0;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    protected class ViewHolder extends RecyclerView.ViewHolder {
        private final AppCompatTextView txtDesc;
        private final AppCompatTextView txtTipologia;
        private final AppCompatTextView txtSconto;
        private final LinearLayout ll;

        public ViewHolder(View itemView) {
            super(itemView);
            this.txtDesc = itemView.findViewById(R.id.txtDescSconto);
            this.txtTipologia = itemView.findViewById(R.id.txtTipologia);
            this.txtSconto = itemView.findViewById(R.id.txtSconto);
            this.ll = itemView.findViewById(R.id.ll1);
        }
    }
}
