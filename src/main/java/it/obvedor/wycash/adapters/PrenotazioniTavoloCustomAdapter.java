/*
 * A BaseAdapter that lists table bookings. Each row shows the number of people, the customer name
 * in upper case, and the date and time, and the selected position is highlighted. Each inflated
 * row keeps a ViewHolder in its tag for reuse. The selection is given by the caller through the
 * constructor or setSelected. Because the adapter never refreshes itself, the caller has to notify
 * the list after changing the selection for the highlight to move.
 */
package it.obvedor.wycash.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;

import it.obvedor.wycash.R;
import it.obvedor.wycash.models.risto.Booking;

import java.util.ArrayList;
import java.util.Locale;

public class PrenotazioniTavoloCustomAdapter extends BaseAdapter {

    private final Context mContext;
    private final ArrayList<Booking> prenotazioni;
    private int selected;

    public PrenotazioniTavoloCustomAdapter(Context mContext, ArrayList<Booking> prenotazioni, int selected) {
        this.mContext = mContext;
        this.prenotazioni = prenotazioni;
        this.selected = selected;
    }

    @Override
    public int getCount() {
        return prenotazioni.size();
    }

    public void setSelected(int selected) {
        // Only stores the position; nothing is redrawn until the list is notified.
        this.selected = selected;
    }

    @Override
    public Booking getItem(int position) {
        // A position past the end gives null, and getView then leaves the row unfilled.
        return position < prenotazioni.size() ? prenotazioni.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Uses the booking's own id, or -1 past the end.
        return position < prenotazioni.size() ? prenotazioni.get(position).getId() : -1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // The first time, the row is inflated and its holder stored in the tag. Recycled rows take
        // the holder from the tag instead of looking up their views again.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.item_elenco_prenotazioni_tavolo, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else holder = (ViewHolder) convertView.getTag();
        Booking b = getItem(position);
        if (b != null && holder != null) {
            // The background is set on every call because a recycled row may still show the
            // highlight from another position.
            holder.l1l.setBackgroundColor(mContext.getResources().getColor(position != selected ? R.color.transparent : R.color.selectRow));
            holder.txtPersone.setText("Num. Persone: " + b.getNumOfPersone());
            holder.txtCliente.setText(b.getRagioneSociale().toUpperCase(Locale.getDefault()));
            holder.txtData.setText("Data/ora: " + b.getData(mContext) + " " + b.getOra(mContext));
        }
        return convertView;
    }

    private class ViewHolder {
        private final AppCompatTextView txtCliente, txtData, txtPersone;
        private final LinearLayout l1l;

        public ViewHolder(View view) {
            txtCliente = view.findViewById(R.id.txtCliente);
            txtData = view.findViewById(R.id.dataora);
            txtPersone = view.findViewById(R.id.persone);
            l1l = view.findViewById(R.id.l1l);
        }
    }
}
