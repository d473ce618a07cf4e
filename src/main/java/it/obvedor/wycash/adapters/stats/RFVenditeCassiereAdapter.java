/*
 * Feeds a list widget with one row per cashier sales record, reading from the caller's list, which
 * is kept by reference rather than copied. getCount and getItem bound access to that list, and
 * getView builds the rows. getView inflates the row layout only when no recycled view is passed
 * in. It caches the row's eight text views in a ViewHolder stored as the view's tag, so later
 * calls skip the lookups. Quantities are formatted with Utils.threeDecimalFormat, while
 * percentages, amounts and the receipt average use Utils.decimalFormat.
 */
package it.obvedor.wycash.adapters.stats;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import androidx.appcompat.widget.AppCompatTextView;

import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.R;
import it.obvedor.wycash.models.stats.RF_VenditaCassiere;

import java.util.ArrayList;

public class RFVenditeCassiereAdapter extends BaseAdapter {
    private final Context mContext;

    private final ArrayList<RF_VenditaCassiere> venditeCassieri;

    public RFVenditeCassiereAdapter(Context context, ArrayList<RF_VenditaCassiere> venditeCassieri) {
        mContext = context;
        this.venditeCassieri = venditeCassieri;
    }

    @Override
    public int getCount() {
        return venditeCassieri.size();
    }

    @Override
    public RF_VenditaCassiere getItem(int position) {
        // Positions outside the list give null instead of an exception; for example, position 5 on
        // a five-item list returns null.
        if (position < venditeCassieri.size() && position >= 0) {
            return venditeCassieri.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id follows the slot rather than the record when
        // the list changes.
        return position;
    }

    /**
     * Holds the row's text views so findViewById runs once per inflated row instead of on every
     * bind.
     */
    private static class ViewHolder {
        private final AppCompatTextView txtIdCassiere;
        private final AppCompatTextView txtNominativo;
        private final AppCompatTextView txtPezziVenduti;
        private final AppCompatTextView txtPezziVendutiPerc;
        private final AppCompatTextView txtValore;
        private final AppCompatTextView txtValorePerc;
        private final AppCompatTextView txtNumScontrini;
        private final AppCompatTextView txtMediaScontrini;

        public ViewHolder(View view) {
            txtIdCassiere = view.findViewById(R.id.idCassiere);
            txtNominativo = view.findViewById(R.id.nominativo);
            txtPezziVenduti = view.findViewById(R.id.pezziVenduti);
            txtPezziVendutiPerc = view.findViewById(R.id.pezziVendutiPerc);
            txtValore = view.findViewById(R.id.valore);
            txtValorePerc = view.findViewById(R.id.valorePerc);
            txtNumScontrini = view.findViewById(R.id.numScontrini);
            txtMediaScontrini = view.findViewById(R.id.mediaScontrini);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        View vi = convertView;
        // A null convertView means there is no recycled row. The new row is inflated with
        // attachToRoot false because the list widget attaches it itself.
        if (vi == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            vi = inflater.inflate(R.layout.item_vc_rapporto_finanziario, parent, false);
            viewHolder = new ViewHolder(vi);
            vi.setTag(viewHolder);
        } else {
            // A recycled row carries the holder that was tagged on it when it was first inflated.
            viewHolder = (ViewHolder) vi.getTag();
        }

        RF_VenditaCassiere item = getItem(position);

        // With a null item the recycled row keeps the text of whatever record it last showed.
        if ((item != null) && (viewHolder != null)) {
            // The id and the receipt count are shown through String.valueOf, with no number
            // formatting.
            viewHolder.txtIdCassiere.setText(String.valueOf(item.getIdCassiere()));
            viewHolder.txtNominativo.setText(item.getNominativoCassiere());
            viewHolder.txtPezziVenduti.setText(Utils.threeDecimalFormat(item.getPezziVenduti()));
            viewHolder.txtPezziVendutiPerc.setText(Utils.decimalFormat(item.getPercPezziVenduti()));
            viewHolder.txtValore.setText(Utils.decimalFormat(item.getValoreEuro()));
            viewHolder.txtValorePerc.setText(Utils.decimalFormat(item.getValorePerc()));
            viewHolder.txtNumScontrini.setText(String.valueOf(item.getNumeroScontrini()));
            viewHolder.txtMediaScontrini.setText(Utils.decimalFormat(item.getMediaScontrini()));
        }

        return vi;
    }
}
