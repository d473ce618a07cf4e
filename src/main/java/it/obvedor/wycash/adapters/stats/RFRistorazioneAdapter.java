/*
 * Lists restaurant report lines, one row per entry with receipts, total, average, percentage,
 * covers and average per cover. Besides the entries, it holds a list of Sala objects that each
 * entry receives when it builds its description, so both lists must be ready before rows are
 * drawn. getView inflates only when no recycled row is offered, caches seven text views in a
 * holder stored as the row's tag, and binds the entry from getItem.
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
import it.obvedor.wycash.models.risto.Sala;
import it.obvedor.wycash.models.stats.RF_Ristorazione;

import java.util.ArrayList;

public class RFRistorazioneAdapter extends BaseAdapter {

    private final Context mContext;
    private final ArrayList<RF_Ristorazione> items;
    /**
     * Passed unchanged to each entry's getDescrizione; the adapter never reads it itself.
     */
    private final ArrayList<Sala> sale;

    public RFRistorazioneAdapter(Context context, ArrayList<RF_Ristorazione> items, ArrayList<Sala> sale) {
        this.mContext = context;
        this.sale = sale;
        this.items = items;
    }

    /**
     * The row count follows the entry list only; the size of the sale list plays no part.
     */
    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public RF_Ristorazione getItem(int position) {
        // Positions outside the list return null, and getView then skips binding.
        if (position < items.size() && position >= 0) {
            return items.get(position);
        } else {
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View view = convertView;
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated against the parent but not attached to it, so the list view adds the row
            // itself.
            view = inflater.inflate(R.layout.item_ris_rapporto_finanziario, parent, false);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            // The holder tag set at inflation lets a reused row skip its seven view lookups.
            holder = (ViewHolder) view.getTag();
        }
        final RF_Ristorazione item = getItem(position);
        if (item != null && holder != null) {

            // Counts are turned into text with String.valueOf, and the other figures with
            // Utils.decimalFormat.
            holder.rf_scontrini.setText(String.valueOf(item.getNumScontrini()));
            holder.rf_valore.setText(Utils.decimalFormat(item.getTotale()));
            holder.rf_tipo.setText(item.getDescrizione(this.sale));
            // The adapter computes nothing: the averages and the percentage are read ready-made
            // from the entry.
            holder.rf_media.setText(Utils.decimalFormat(item.getMediaValore()));
            holder.rf_valorePerc.setText(Utils.decimalFormat(item.getValorePercentuale()));
            holder.rf_pzCoperti.setText(String.valueOf(item.getNumCoperti()));
            holder.rf_mediaCoperti.setText(Utils.decimalFormat((item.getMediaValorePerCoperti())));

        }
        return view;
    }

    private static class ViewHolder {
        private final AppCompatTextView rf_tipo;
        private final AppCompatTextView rf_valore;
        private final AppCompatTextView rf_scontrini;
        private final AppCompatTextView rf_media;
        private final AppCompatTextView rf_valorePerc;
        private final AppCompatTextView rf_pzCoperti;
        private final AppCompatTextView rf_mediaCoperti;

        public ViewHolder(View view) {
            rf_tipo = (AppCompatTextView) view.findViewById(R.id.rf_tipo);
            rf_valore = (AppCompatTextView) view.findViewById(R.id.rf_valore);
            rf_scontrini = (AppCompatTextView) view.findViewById(R.id.rf_scontrini);
            rf_media = (AppCompatTextView) view.findViewById(R.id.rf_media);
            rf_valorePerc = (AppCompatTextView) view.findViewById(R.id.rf_valorePerc);
            rf_pzCoperti = (AppCompatTextView) view.findViewById(R.id.rf_pzCoperti);
            rf_mediaCoperti = (AppCompatTextView) view.findViewById(R.id.rf_mediaCoperti);
        }
    }
}
