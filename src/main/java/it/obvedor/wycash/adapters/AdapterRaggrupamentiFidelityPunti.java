/*
 * Shows fidelity points settings per category, each row with category description, points, euro
 * amount and a delete button. The constructor keeps the full list and copies into a second list
 * only the entries whose category id is not 0; lookup, adding, updating, removal, selection and
 * the duplicate check all work on that copy. Delete taps are forwarded, tagged with the row
 * position, to the caller's listener, which decides what to remove, for example through removeItem
 * or removeItemSelected.
 */
package it.obvedor.wycash.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.R;
import it.obvedor.wycash.models.cards.fidelity.FidelityCategoriePunti;
import it.obvedor.wycash.models.cat.Categoria;
import it.obvedor.wycash.utils.DebugLogger;

import java.util.ArrayList;

public class AdapterRaggrupamentiFidelityPunti extends RecyclerView.Adapter<AdapterRaggrupamentiFidelityPunti.ViewHolder> implements View.OnClickListener {
    private final Context mContext;
    /**
     * The displayed and editable list; getItems returns this one, not the full list.
     */
    private final ArrayList<FidelityCategoriePunti> filterRaggruppamenti;
    private final View.OnClickListener handler;
    /**
     * List given at construction, replaced by an empty list when null so the filtering loop can
     * run.
     */
    private ArrayList<FidelityCategoriePunti> allRaggruppamentiPunti;
    private int selected;

    public AdapterRaggrupamentiFidelityPunti(Context context, ArrayList<FidelityCategoriePunti> allRaggruppamentiPunti, View.OnClickListener handler) {
        this.mContext = context;
        this.allRaggruppamentiPunti = allRaggruppamentiPunti;
        this.filterRaggruppamenti = new ArrayList<>();
        if (this.allRaggruppamentiPunti == null) {
            this.allRaggruppamentiPunti = new ArrayList<>();
        }
        for (FidelityCategoriePunti f : this.allRaggruppamentiPunti) {
            // Entries with category id 0 get no row: from ids 0, 4 and 7 only 4 and 7 are shown.
            if (f.getIdCategoria() != 0)
                filterRaggruppamenti.add(f);
        }
        this.selected = -1;
        this.handler = handler;
    }

    public ArrayList<FidelityCategoriePunti> getItems() {
        return filterRaggruppamenti;
    }

    public int getSelected() {
        return selected;
    }

    public void setSelected(int position) {
        // Old row is redrawn before selected changes and the new row after, so the highlight
        // moves.
        notifyItemChanged(selected);
        this.selected = position;
        notifyItemChanged(selected);
    }

    public FidelityCategoriePunti getItemSelected() {
        if (selected >= 0 && selected < getItemCount())
            return filterRaggruppamenti.get(selected);
        return null;
    }

    public void updateItem(int position, FidelityCategoriePunti punti) {
        // An out-of-range position leaves the list unchanged.
        if (position < filterRaggruppamenti.size() && position >= 0) {
            filterRaggruppamenti.set(position, punti);
        }
        notifyItemChanged(position);
    }

    public FidelityCategoriePunti getItem(int position) {

        if (position < filterRaggruppamenti.size())
            return filterRaggruppamenti.get(position);
        return null;
    }

    public void addItem(FidelityCategoriePunti punti) {
        filterRaggruppamenti.add(punti);
        // Appended at the end, so the new row's position is size - 1; checkExist can tell
        // beforehand whether the category already has an entry.
        notifyItemInserted(filterRaggruppamenti.size() - 1);
    }

    /**
     * Returns the removed entry, or null when the position is out of range; the full refresh
     * rebinds later rows whose position tags have shifted.
     */
    public FidelityCategoriePunti removeItem(int position) {
        FidelityCategoriePunti p = null;
        if (position < filterRaggruppamenti.size() && position >= 0) {
            p = filterRaggruppamenti.get(position);
            filterRaggruppamenti.remove(position);
        }
        notifyDataSetChanged();
        return p;
    }

    public void removeItemSelected() {
        if (selected < filterRaggruppamenti.size() && selected >= 0) {
            filterRaggruppamenti.remove(selected);
        }
        notifyDataSetChanged();
        // Cleared after removal because the old index no longer points to the same entry.
        this.selected = -1;
    }

    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.item_fidelity_punti_delete, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        FidelityCategoriePunti item = getItem(position);

        if (item != null && holder != null) {
            try {
                holder.txtDescrizione.setText(item.getDescrizioneCategoria());
                // Points shown as plain integer text, euros through the shared decimal format.
                holder.txtPuntiPresi.setText(String.valueOf(item.getPunti()));
                holder.txtEuro.setText(Utils.decimalFormat(item.getEuro()));
                holder.imgDelete.setOnClickListener(this);
                holder.imgDelete.setTag(position);
            } catch (Exception e) {
                DebugLogger.getInstance().writeException(e);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (handler != null) {
            handler.onClick(v);
        }
    }

    /**
     * Linear search by category id over the shown list; returns the index of the first entry with
     * that id, or -1 when none has it, so a caller can choose between updating and adding.
     */
    public int checkExist(Categoria categoria) {
        for (FidelityCategoriePunti f : filterRaggruppamenti) {
            if (f.getIdCategoria() == categoria.getId()) {
                return filterRaggruppamenti.indexOf(f);
            }
        }
        return -1;
    }

    @Override
    public int getItemCount() {
        if (filterRaggruppamenti != null)
            return filterRaggruppamenti.size();
        return 0;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    protected class ViewHolder extends RecyclerView.ViewHolder {
        private final AppCompatTextView txtDescrizione;
        private final AppCompatTextView txtPuntiPresi;
        private final AppCompatTextView txtEuro;
        private final ImageButton imgDelete;

        public ViewHolder(View itemView) {
            super(itemView);
            this.txtDescrizione = itemView.findViewById(R.id.txtDescrizione);
            this.txtPuntiPresi = itemView.findViewById(R.id.txtPrendiPunti);
            this.txtEuro = itemView.findViewById(R.id.txtPuntiEuro);
            this.imgDelete = itemView.findViewById(R.id.btElimina);
        }
    }
}
