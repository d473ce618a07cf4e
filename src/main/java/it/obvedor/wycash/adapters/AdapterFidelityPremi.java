/*
 * Shows fidelity rewards in a RecyclerView, one row per reward with the points needed and either
 * an article code and description or a formatted discount. The mode is fixed at construction. With
 * delete enabled, each row's button forwards its click to the handler. Otherwise the whole row is
 * selectable and highlighted, and the adapter keeps the selected index (-1 for none), which
 * getSelected and getItemSelected read back. Each clickable view carries its row position as a
 * tag, which onClick and the handler use to know which row was touched. The list is held by
 * reference, so add, remove and update change the caller's list.
 */
package it.obvedor.wycash.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.R;
import it.obvedor.wycash.models.cards.fidelity.FidelityPremio;
import it.obvedor.wycash.models.products.Prodotto;
import it.obvedor.wycash.utils.DebugLogger;

import java.util.ArrayList;

public class AdapterFidelityPremi extends RecyclerView.Adapter<AdapterFidelityPremi.ViewHolder> implements View.OnClickListener {
    private final Context mContext;
    private final View.OnClickListener handler;
    private final ArrayList<FidelityPremio> premi;
    /**
     * Index of the highlighted row, or -1 for none; changed by setSelected, by row clicks in
     * select mode and reset by removeItemSelected.
     */
    private int selected;
    /**
     * True shows the delete button and leaves rows unselectable; false hides the button and makes
     * whole rows clickable and highlightable.
     */
    private final boolean withDelete;

    public AdapterFidelityPremi(Context mContext, ArrayList<FidelityPremio> premi, View.OnClickListener handler, boolean withDelete) {
        this.mContext = mContext;
        // A null list is replaced by an empty one, so the size checks, add and remove always work
        // on a real list.
        this.premi = (premi == null) ? new ArrayList<>() : premi;
        this.selected = -1;
        this.handler = handler;
        this.withDelete = withDelete;
    }

    public AdapterFidelityPremi(Context mContext, ArrayList<FidelityPremio> premi, View.OnClickListener handler) {
        // Without the flag the adapter starts in delete mode.
        this(mContext, premi, handler, true);
    }

    public int getSelected() {
        return selected;
    }

    public ArrayList<FidelityPremio> getItems() {
        return premi;
    }

    /**
     * Both the old and the new row are rebound so the highlight moves, e.g. going from 2 to 5
     * refreshes rows 2 and 5.
     */
    public void setSelected(int selected) {
        int itemLastSelected = this.selected;
        this.selected = selected;
        notifyItemChanged(itemLastSelected);
        notifyItemChanged(this.selected);
    }

    public FidelityPremio getItemSelected() {
        if (selected >= 0 && selected < getItemCount()) {
            return premi.get(selected);
        }
        return null;
    }


    /**
     * The entry is replaced only when the position is inside the list.
     */
    public void updateItem(int position, FidelityPremio premio) {
        if (position < premi.size() && position >= 0)
            premi.set(position, premio);
        notifyItemChanged(position);
    }

    public FidelityPremio getItem(int position) {
        if (position < premi.size())
            return premi.get(position);
        return null;
    }


    public void addItem(FidelityPremio premio) {
        premi.add(premio);
        notifyItemInserted(premi.size() - 1);
    }

    /**
     * Returns the removed reward, or null when the position is out of range; the full refresh
     * renumbers the position tags bound on the remaining rows.
     */
    public FidelityPremio removeItem(int position) {
        FidelityPremio premio = null;
        if (position < premi.size() && position >= 0) {
            premio = premi.get(position);
            premi.remove(position);
        }
        notifyDataSetChanged();
        return premio;
    }

    /**
     * The selection is cleared to -1 after the removal, since the old index would now point at the
     * next reward.
     */
    public void removeItemSelected() {
        if (selected < premi.size() && selected >= 0)
            premi.remove(selected);
        notifyDataSetChanged();
        selected = -1;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row uses the layout with the delete button; in select mode onBindViewHolder hides
        // it.
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_fidelity_premi_delete, parent, false);
        return (new ViewHolder(view));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        FidelityPremio premio = getItem(position);
        if (premio != null && holder != null)
            try {
                holder.txtPunti.setText(String.valueOf(premio.getPuntiDaRaggiungere()));
                // A discount of exactly -1.00 marks a reward given as an article, so the row shows
                // code and description joined by a dash, e.g. "A1-Coffee", instead of a number.
                if (premio.getScontoApplicato() == -1.00) {
                    holder.txtPremio.setText(premio.getCodArt() + "-" + premio.getDescrizioneArt());
                } else {
                    holder.txtPremio.setText(Utils.decimalFormat(premio.getScontoApplicato()));
                }
                if (withDelete) {
                    holder.imgDelete.setOnClickListener(this);
                    // The tag carries the row position so the handler can tell which reward's
                    // button was pressed.
                    holder.imgDelete.setTag(position);
                    holder.imgDelete.setVisibility(View.VISIBLE);
                } else {
                    // Only in select mode is the row painted, with the highlight colour for the
                    // selected position and transparent for the rest.
                    holder.ll.setBackgroundColor(mContext.getResources().getColor(position == selected ? R.color.selectRow : R.color.transparent));
                    holder.imgDelete.setVisibility(View.GONE);
                    holder.ll.setOnClickListener(this);
                    holder.ll.setTag(position);
                }
            } catch (Exception e) {
                // A failure while filling one row is logged instead of thrown, so that row may
                // stay partly filled while the list keeps working.
                DebugLogger.getInstance().writeException(e);
            }
    }

    @Override
    public void onClick(View v) {
        // With no handler every click is ignored, including the selection change.
        if (handler != null) {
            // Button clicks reach the handler only in delete mode and leave the selection alone;
            // row clicks first move the selection so the handler can read getItemSelected.
            if (v instanceof ImageButton && withDelete) {
                handler.onClick(v);
            } else if (v instanceof LinearLayout) {
                setSelected((int) v.getTag());
                handler.onClick(v);
            }
        }
    }

    /*
     * @return pos of Prodotto if exist
     * @return -1 not found
     * */
    public int checkExist(Prodotto prodotto) {
        // Returns the index of the first reward whose prize product id equals the product's id.
        for (FidelityPremio premio : premi) {
            if (premio.getIdProductPremio() == prodotto.getId())
                return premi.indexOf(premio);
        }
        return -1;
    }


    /*
     * @return pos of item if exist
     * @return -1 not found
     * */
    public int checkExist(double percentSconto) {
        for (FidelityPremio premio : premi) {
            // Compares doubles exactly, so 10.0 matches only a reward whose stored discount is
            // exactly 10.0.
            if (premio.getScontoApplicato() == percentSconto)
                return premi.indexOf(premio);
        }
        return -1;
    }

    /*
     * @return pos of item if exist
     * @return -1 not found
     * */
    public int checkExist(int pointsToRaggiungere) {
        for (FidelityPremio premio : premi) {
            // Returns the first reward that needs exactly the given number of points.
            if (premio.getPuntiDaRaggiungere() == pointsToRaggiungere)
                return premi.indexOf(premio);
        }
        return -1;
    }

    @Override
    public int getItemCount() {
        if (premi != null)
            return premi.size();
        return 0;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    protected class ViewHolder extends RecyclerView.ViewHolder {
        private final AppCompatTextView txtPunti;
        private final AppCompatTextView txtPremio;
        private final ImageButton imgDelete;
        private final LinearLayout ll;

        public ViewHolder(View itemView) {
            super(itemView);
            txtPunti = itemView.findViewById(R.id.txtPuntiRaggiunti);
            txtPremio = itemView.findViewById(R.id.txtPremio);
            imgDelete = itemView.findViewById(R.id.btElimina);
            ll = itemView.findViewById(R.id.llView);
        }
    }
}
