/*
 * Lists price-list schedules. Each row shows the description, the linked price list's description
 * looked up by id in mapListino, the date and hour ranges, day names, the rooms it applies to and
 * an active label. Row colour depends on two pieces of state. The selected row is highlighted only
 * when a handler is set, and it takes priority. Otherwise the schedule whose id equals idActive
 * gets a green tint. Clicking a row moves the selection and then calls the handler; without a
 * handler clicks do nothing.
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
import it.obvedor.wycash.models.Listino;
import it.obvedor.wycash.models.PianificazioneListini;
import it.obvedor.wycash.models.WycashModels;
import it.obvedor.wycash.models.risto.Sala;

import java.util.ArrayList;
import java.util.HashMap;

public class AdapterPianificazioneListini extends RecyclerView.Adapter<AdapterPianificazioneListini.ViewHolder> implements View.OnClickListener {
    private final Context mContext;
    /**
     * Keyed by price-list id; every schedule's price-list id must be present, because binding
     * reads the description of the looked-up entry directly.
     */
    private final HashMap<Integer, Listino> mapListino;
    /**
     * May be null, in which case the rooms column is hidden on every row.
     */
    private final HashMap<Long, Sala> mapSale;
    private final View.OnClickListener handler;
    private final ArrayList<PianificazioneListini> list;
    /**
     * Picked once when the class loads, from the orientation at that moment: longer labels in
     * portrait, yes and no otherwise; index 0 is active, index 1 inactive.
     */
    private static final String[] isActive = WycashModels.isPotrait() ? new String[]{"ATTIVA", "NON ATTIVA"} : new String[]{"SI", "NO"};
    private int selected;
    /**
     * Id of the schedule to tint green; it starts at 0, which matches only a schedule whose id is
     * 0.
     */
    private long idActive;

    public AdapterPianificazioneListini(Context mContext, ArrayList<PianificazioneListini> list, HashMap<Integer, Listino> listinoHashMap, HashMap<Long, Sala> salaHashMap, View.OnClickListener handler) {
        this.mContext = mContext;
        this.mapListino = listinoHashMap;
        this.mapSale = salaHashMap;
        this.list = list;
        this.selected = -1;
        this.handler = handler;
        idActive = 0;
    }

    /**
     * Every row is rebound because the old and new tinted schedules can sit anywhere in the list.
     */
    public void setIdActive(long idActive) {
        this.idActive = idActive;
        notifyDataSetChanged();
    }

    public int getSelected() {
        return selected;
    }

    public ArrayList<PianificazioneListini> getItems() {
        return list;
    }

    /**
     * The old row is notified before the field changes so both the previous and the new position
     * get redrawn.
     */
    public void setSelected(int selected) {
        notifyItemChanged(this.selected);
        this.selected = selected;
        notifyItemChanged(this.selected);
    }

    public PianificazioneListini getItemSelected() {
        if (selected >= 0 && selected < getItemCount()) {
            return list.get(selected);
        }
        return null;
    }

    public PianificazioneListini getItem(int position) {
        if (position < list.size())
            return list.get(position);
        return null;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_pianificazione_listini, parent, false);
        return (new ViewHolder(view));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        PianificazioneListini pianificazioneListini = getItem(position);
        if (pianificazioneListini != null) {
            holder.txtDesc.setText(pianificazioneListini.getDescrizione());
            // The schedule's price-list id is resolved through the map, as required in the field
            // rule.
            holder.txtListino.setText(mapListino.get(pianificazioneListini.getIdListino()).getDescrizione());
            holder.txtPeriodo.setText(pianificazioneListini.getDalPeriodoShow(mContext) + " - " + pianificazioneListini.getAlPeriodoShow(mContext));
            holder.txtOra.setText(pianificazioneListini.getDalleOreShow(mContext) + " - " + pianificazioneListini.getAlleOreShow(mContext));
            holder.txtGiorni.setText(pianificazioneListini.getShortNameDayJoins());
            if (mapSale != null) {
                holder.txtApplicazioni.setText(pianificazioneListini.concatNameSale(mapSale));
            } else {
                // INVISIBLE keeps the cell's space in the row layout, unlike GONE.
                holder.txtApplicazioni.setVisibility(View.INVISIBLE);
            }
            // Shows the first label for an active schedule and the second for an inactive one.
            holder.txtActive.setText(isActive[pianificazioneListini.isActive() ? 0 : 1]);
            // Selection wins over the active tint, e.g. a selected row that is also active shows
            // the selection colour. With no handler the selection colour is never used, but the
            // active tint still is.
            if (handler != null && position == selected)
                holder.ll.setBackgroundColor((mContext.getResources().getColor(R.color.selectRow, mContext.getTheme())));
            else if (idActive == pianificazioneListini.getId())
                holder.ll.setBackgroundColor(mContext.getResources().getColor(R.color.WyGreenTransparent, mContext.getTheme()));
            else holder.ll.setBackgroundColor(mContext.getResources().getColor(R.color.transparent, mContext.getTheme()));

            holder.ll.setOnClickListener(this);
            holder.ll.setTag(position);
        }

    }

    @Override
    public void onClick(View v) {
        // Both the selection change and the callback need a handler and a row-layout click; the
        // tag holds that row's position.
        if (handler != null && v instanceof LinearLayout) {
            setSelected((int) v.getTag());
            handler.onClick(v);
        }
    }

    @Override
    public int getItemCount() {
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
        private final AppCompatTextView txtListino;
        private final AppCompatTextView txtPeriodo;
        private final AppCompatTextView txtOra;
        private final AppCompatTextView txtGiorni;
        private final AppCompatTextView txtApplicazioni;
        private final AppCompatTextView txtActive;
        private final LinearLayout ll;

        public ViewHolder(View itemView) {
            super(itemView);
            txtDesc = itemView.findViewById(R.id.txtDesc);
            txtListino = itemView.findViewById(R.id.txtListino);
            txtPeriodo = itemView.findViewById(R.id.txtPeriodo);
            txtOra = itemView.findViewById(R.id.txtOra);
            txtGiorni = itemView.findViewById(R.id.txtGiorni);
            txtApplicazioni = itemView.findViewById(R.id.txtApplicazioni);
            txtActive = itemView.findViewById(R.id.txtActive);
            ll = itemView.findViewById(R.id.ll1);
        }
    }
}
