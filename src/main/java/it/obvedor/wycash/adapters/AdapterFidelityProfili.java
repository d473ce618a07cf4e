/*
 * Shows fidelity profiles in a RecyclerView. Each row holds a description, a type label and, for
 * types other than prepaid and gift card, a calculation-mode label. Both labels come from
 * string-array resources by index: the type's int value indexes one array, and the per-line flag
 * picks entry 1 or 0 of the other. A row click moves the single selection kept in selected (-1 for
 * none) and then passes the row view to the handler, which can read getItemSelected. The list is
 * held by reference, and setItems refills it in place.
 */
package it.obvedor.wycash.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import it.obvedor.wycash.R;
import it.obvedor.wycash.models.cards.fidelity.FidelityProfilo;
import it.obvedor.wycash.utils.DebugLogger;

import java.util.ArrayList;

public class AdapterFidelityProfili extends RecyclerView.Adapter<AdapterFidelityProfili.ViewHolder> implements View.OnClickListener {
    private final Context mContext;
    private final View.OnClickListener handler;
    private final ArrayList<FidelityProfilo> profili;
    /**
     * Index of the highlighted row, or -1 when nothing is selected.
     */
    private int selected;

    public AdapterFidelityProfili(Context mContext, ArrayList<FidelityProfilo> profili, View.OnClickListener handler) {
        this.mContext = mContext;
        // The list is kept exactly as given; getItemCount treats null as an empty list.
        this.profili = profili;
        this.selected = -1;
        this.handler = handler;
    }

    public int getSelected() {
        return selected;
    }

    public ArrayList<FidelityProfilo> getItems() {
        return profili;
    }

    /**
     * Clears the held list and copies the new entries in, so the object returned by getItems stays
     * the same; passing that same object here would leave it empty, because it is cleared before
     * the copy.
     */
    public void setItems(ArrayList<FidelityProfilo> profili) {
        this.profili.clear();
        this.profili.addAll(profili);
        notifyDataSetChanged();
    }

    /**
     * Rebinds both the previously selected row and the new one so only one row shows the
     * highlight.
     */
    public void setSelected(int selected) {
        int itemLastSelected = this.selected;
        this.selected = selected;
        notifyItemChanged(itemLastSelected);
        notifyItemChanged(this.selected);
    }

    public FidelityProfilo getItemSelected() {
        if (selected >= 0 && selected < getItemCount()) {
            return profili.get(selected);
        }
        return null;
    }


    /**
     * The row is refreshed only when the position is valid and the entry was actually replaced.
     */
    public void updateItem(int position, FidelityProfilo profilo) {
        if (position < profili.size() && position >= 0) {
            profili.set(position, profilo);
            notifyItemChanged(position);
        }
    }

    public FidelityProfilo getItem(int position) {
        if (position >= 0 && position < profili.size())
            return profili.get(position);
        return null;
    }


    public void addItem(FidelityProfilo profilo) {
        profili.add(profilo);
        notifyItemInserted(profili.size() - 1);
    }

    /**
     * Returns the removed profile, or null for an out-of-range position; the full refresh
     * renumbers the position tags on the remaining rows.
     */
    public FidelityProfilo removeItem(int position) {
        FidelityProfilo profilo = null;
        if (position < profili.size() && position >= 0) {
            profilo = profili.get(position);
            profili.remove(position);
        }
        notifyDataSetChanged();
        return profilo;
    }

    /**
     * Resets the selection to -1, because after removal the old index would point at a different
     * profile.
     */
    public void removeItemSelected() {
        if (selected < profili.size() && selected >= 0)
            profili.remove(selected);
        notifyDataSetChanged();
        selected = -1;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_fidelity_profili, parent, false);
        return (new ViewHolder(view));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        FidelityProfilo profilo = getItem(position);
        if (profilo != null)
            try {
                holder.txtDesc.setText(String.valueOf(profilo.getDescrizione()));
                // The profile's type number indexes the type-name array, e.g. type 2 shows the
                // third entry.
                holder.txtTipo.setText(mContext.getResources().getStringArray(R.array.spinnerCreaFidelityProfilo)[profilo.getIntType()]);
                // Prepaid and gift-card profiles get an empty calculation text; the others show
                // entry 1 when points are calculated per line and entry 0 otherwise.
                holder.txtCalcolo.setText((profilo.getIntType() != FidelityProfilo.FidelityType.PREPAGATE.ordinal() && profilo.getIntType() != FidelityProfilo.FidelityType.GIFT_CARD.ordinal()) ? mContext.getResources().getStringArray(R.array.spinnerCalcoloSconto)[profilo.isCalcoloPuntiSuRigo() ? 1 : 0] : "");
                // The selected row gets the highlight colour; every other row is reset to
                // transparent because holders are reused.
                holder.ll.setBackgroundColor(mContext.getResources().getColor(selected == position ? R.color.selectRow : R.color.transparent, null));
                holder.ll.setOnClickListener(this);
                holder.ll.setTag(position);
            } catch (Exception e) {
                // Errors while filling a row, such as a type number outside the resource array,
                // are logged instead of thrown.
                DebugLogger.getInstance().writeException(e);
            }
    }

    @Override
    public void onClick(View v) {
        // The selection moves even when no handler is set. Only the row layout gets this listener,
        // so the tag is always a position.
        int itemLastSelected = selected;
        selected = (int) v.getTag();
        notifyItemChanged(itemLastSelected);
        notifyItemChanged(selected);

        // The handler runs after the selection change, so getItemSelected already returns the
        // clicked profile.
        if (handler != null && v instanceof LinearLayout) {
            handler.onClick(v);
        }
    }


    @Override
    public int getItemCount() {
        if (profili != null)
            return profili.size();
        return 0;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    protected class ViewHolder extends RecyclerView.ViewHolder {
        private final AppCompatTextView txtDesc;
        private final AppCompatTextView txtTipo;
        private final AppCompatTextView txtCalcolo;
        private final LinearLayout ll;

        public ViewHolder(View itemView) {
            super(itemView);
            txtDesc = itemView.findViewById(R.id.txtDescrizione);
            txtTipo = itemView.findViewById(R.id.txtProfilo);
            txtCalcolo = itemView.findViewById(R.id.txtCalcolo);
            ll = itemView.findViewById(R.id.llView);
        }
    }
}
