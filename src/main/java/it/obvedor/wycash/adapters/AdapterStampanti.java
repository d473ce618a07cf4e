/*
 * Shows StpComanda printer configurations in a RecyclerView, one row per printer. Each row has
 * description, id, IP address, copy count, printer type, beep flag and report kind. At most one
 * row is highlighted. onClick reads the position stored in the row tag, moves the highlight via
 * setSelected and then passes the view to the optional handler. The list given to the constructor
 * is held and edited in place by updateItem, removeItem and setList.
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
import it.obvedor.wycash.models.StpComanda;
import it.obvedor.wycash.utils.DebugLogger;

import java.util.ArrayList;

public class AdapterStampanti extends RecyclerView.Adapter<AdapterStampanti.ViewHolder> implements View.OnClickListener {

    private final ArrayList<StpComanda> stp;
    private final Context mContext;
    private final View.OnClickListener handler;
    /**
     * Position of the highlighted row, or -1 when no row is selected.
     */
    private int selected;

    public int getSelected() {
        return selected;
    }

    public AdapterStampanti(Context c, ArrayList<StpComanda> stp, View.OnClickListener handler) {
        mContext = c;
        this.stp = stp;
        this.selected = -1;
        this.handler = handler;
    }

    @Override
    public int getItemCount() {
        return stp.size();
    }

    public void updateItem(int pos, StpComanda item) {
        if (pos < stp.size() && pos >= 0)
            stp.set(pos, item);
        notifyItemChanged(pos);
    }

    @Override
    public void onClick(View view) {
        // The tag was stored as an int and comes back boxed as Integer. It is unboxed for
        // setSelected.
        setSelected((Integer) view.getTag());
        if (handler != null) {
            handler.onClick(view);
        }
    }

    public void removeItem(int pos) {
        if (pos < stp.size() && pos >= 0) {
            stp.remove(pos);
            // Shifts or clears the selection so it stays on the same printer. For example,
            // selected 4 becomes 3 after removing position 2, and removing the selected row clears
            // it to -1.
            if (selected > pos) selected--; else if (selected == pos) selected = -1;
            notifyItemRemoved(pos);
            // Rebinds the following rows so their position tags match the shifted list.
            notifyItemRangeChanged(pos, stp.size() - pos);
        }
    }

    /**
     * Copies the new entries into the held list, so that list object stays shared with whoever
     * created the adapter. The selection is not reset.
     */
    public void setList(ArrayList<StpComanda> stp) {
        this.stp.clear();
        this.stp.addAll(stp);
        notifyDataSetChanged();
    }

    public void setSelected(int selected) {
        // Both the previous and the new position are refreshed, so the highlight moves from one
        // row to the other.
        int old = this.selected;
        this.selected = selected;
        notifyItemChanged(old);
        notifyItemChanged(this.selected);
    }

    public StpComanda getItemSelected() {
        // Returns null when nothing is selected or when the index is past the end.
        return selected >= 0 && selected < getItemCount() ? this.stp.get(selected) : null;
    }

    public StpComanda getItem(int pos) {
        // Positions at or past the end give null, which onBindViewHolder skips.
        return pos < this.stp.size() ? stp.get(pos) : null;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_row_stampanti, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Ogni riga la stampante :
     * <p>
     * nome
     * id
     * ip
     * numero copie
     * Tipo stampante
     * beep
     * Report = (0) non riepilogativo, (altro) riepilogativo
     */
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        StpComanda stp = getItem(position);

        if (stp != null) {
            try {
                holder.txtDesc.setText(stp.getDescrizione());
                holder.txtId.setText(String.valueOf(stp.getId()));
                holder.txtIp.setText(String.valueOf(stp.getIpAddress()));
                holder.txtCopie.setText(String.valueOf(stp.getCopie()));
                holder.txtTipo.setText(stp.getTypeStampante().getDescrizione());
                // The beep flag is shown as SI or NO.
                holder.txtBeep.setText(stp.getBeep() ? "SI" : "NO");
                holder.txtReport.setText(stp.getReportType() == 0 ? "No Riepilogativo" : "Riepilogativo");
                holder.ll.setOnClickListener(this);
                holder.ll.setTag(position);
                // The background follows selected, which setSelected refreshes for the old and the
                // new row.
                holder.ll.setBackgroundColor(mContext.getResources().getColor(position == selected ? R.color.selectRow : R.color.transparent, null));
            } catch (Exception e) {
                DebugLogger.getInstance().writeException(e);
            }
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    protected class ViewHolder extends RecyclerView.ViewHolder {

        private final AppCompatTextView txtDesc;
        private final AppCompatTextView txtId;
        private final AppCompatTextView txtIp;
        private final AppCompatTextView txtTipo;
        private final AppCompatTextView txtReport;
        private final AppCompatTextView txtCopie;
        private final AppCompatTextView txtBeep;
        private final LinearLayout ll;

        public ViewHolder(View itemView) {
            super(itemView);
            txtDesc = itemView.findViewById(R.id.txtRowDesc);
            txtId = itemView.findViewById(R.id.txtIDRow);
            txtIp = itemView.findViewById(R.id.txtRowIp);
            txtTipo = itemView.findViewById(R.id.txtRowTipo);
            txtReport = itemView.findViewById(R.id.txtrowRep);
            txtCopie = itemView.findViewById(R.id.txtRowCopie);
            txtBeep = itemView.findViewById(R.id.txtRowBeep);
            ll = itemView.findViewById(R.id.lllCas);
        }
    }
}
