/*
 * Lists sales per waiter, one row each with an id, a name, pieces, value, covers and cover value,
 * each beside its share of the report's total. Row values come from the entry, while the totals
 * are read from the static RapportoFinanziarioActivity.itemRapporto. That object must therefore
 * hold the finished report before any row is drawn. getView inflates only when no recycled row is
 * offered, caches the eleven text views in a holder tagged on the row, and binds the entry from
 * getItem.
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
import it.obvedor.wycash.activities.RapportoFinanziarioActivity;
import it.obvedor.wycash.models.stats.RF_VenditaCameriere;

import java.util.ArrayList;

public class RFVenditeCameriereAdapter extends BaseAdapter {

    private final Context mContext;
    /**
     * Kept as the caller's list, not copied, so rows follow its order.
     */
    private final ArrayList<RF_VenditaCameriere> venditaCamerieres;

    public RFVenditeCameriereAdapter(Context SC, ArrayList<RF_VenditaCameriere> venditaCamerieres) {
        this.mContext = SC;
        this.venditaCamerieres = venditaCamerieres;
    }

    @Override
    public int getCount() {
        return venditaCamerieres.size();
    }

    @Override
    public RF_VenditaCameriere getItem(int position) {
        // Null for positions out of range, which makes getView skip binding.
        if (position < venditaCamerieres.size() && position >= 0) {
            return venditaCamerieres.get(position);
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
            view = inflater.inflate(R.layout.item_cam_rapporto_finanziario, parent, false);
            holder = new ViewHolder(view);
            // The holder is stored in the tag so that reused rows skip the eleven lookups.
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        final RF_VenditaCameriere item = getItem(position);
        if (item != null && holder != null) {
            holder.txtIdCod.setText(String.valueOf(item.getIdCameriere()));
            holder.txtNominativo.setText(item.getNominativo());
            // Whole piece counts lose their decimals, so 6.0 shows as "6", while 2.5 shows as a
            // three-decimal value.
            holder.txtPezziVenduti.setText((item.getPezziVenduti() % 1) == 0 ? String.valueOf((int) item.getPezziVenduti()) : Utils.threeDecimalFormat(item.getPezziVenduti()));
            // Each share divides the waiter's figure by the report total and then multiplies by
            // 100: a value of 50 against a total of 200 gives 0.25, shown as 25.
            holder.txtPezziVendutiPerc.setText(Utils.decimalFormat((item.getPezziVenduti() / RapportoFinanziarioActivity.itemRapporto.getTotalePezziCamerieri()) * 100));
            holder.txtValore.setText(Utils.decimalFormat(item.getValoreEuro()));
            holder.txtValorePerc.setText(Utils.decimalFormat((item.getValoreEuro() / RapportoFinanziarioActivity.itemRapporto.getTotaleValoreCamerieri()) * 100));
            holder.txtPzCoperti.setText(String.valueOf(item.getPzCoperto()));
            // The cover share is computed only when the report total is above zero; a zero or
            // negative total shows 0 instead of dividing.
            if(RapportoFinanziarioActivity.itemRapporto.getTotaleCopertiCamerieri()>0) {
                holder.txtPzCopertiPerc.setText(Utils.decimalFormat((item.getPzCoperto() / RapportoFinanziarioActivity.itemRapporto.getTotaleCopertiCamerieri()) * 100));
            }
            else{
                holder.txtPzCopertiPerc.setText(Utils.decimalFormat(0));
            }
            holder.txtCopertiValore.setText(Utils.decimalFormat(item.getTotCoperto()));
            // The same guard applies to the cover-value share: a total of 0 leaves the percentage
            // at decimalFormat(0).
            if(RapportoFinanziarioActivity.itemRapporto.getTotaleValoreCopertiCameriere()>0) {
                holder.txtCopertoValorePerc.setText(Utils.decimalFormat((item.getTotCoperto() / RapportoFinanziarioActivity.itemRapporto.getTotaleValoreCopertiCameriere()) * 100));
            }
            else {
                holder.txtCopertoValorePerc.setText(Utils.decimalFormat(0));
            }
            // The average per cover is read from the entry only when the waiter's cover count is
            // above zero; with none, the row shows 0.
            if( item.getPzCoperto() > 0) {
                holder.txtMediaPerCoperto.setText(Utils.decimalFormat(item.getValoreMedioPerCoperto()));
            }
            else{
                holder.txtMediaPerCoperto.setText(Utils.decimalFormat(0));
            }

        }
        return view;
    }

    /**
     * Holds the eleven text views of one row so that getView can fill them without new lookups.
     */
    private static class ViewHolder {
        private final AppCompatTextView txtIdCod;
        private final AppCompatTextView txtNominativo;
        private final AppCompatTextView txtPezziVenduti;
        private final AppCompatTextView txtPezziVendutiPerc;
        private final AppCompatTextView txtValore;
        private final AppCompatTextView txtValorePerc;
        private final AppCompatTextView txtPzCoperti;
        private final AppCompatTextView txtPzCopertiPerc;
        private final AppCompatTextView txtCopertiValore;
        private final AppCompatTextView txtCopertoValorePerc;
        private final AppCompatTextView txtMediaPerCoperto;

        public ViewHolder(View view) {
            txtIdCod = (AppCompatTextView) view.findViewById(R.id.idCod);
            txtNominativo = (AppCompatTextView) view.findViewById(R.id.nominativo);
            txtPezziVenduti = (AppCompatTextView) view.findViewById(R.id.pezziVenduti);
            txtPezziVendutiPerc = (AppCompatTextView) view.findViewById(R.id.pezziVendutiPerc);
            txtValore = (AppCompatTextView) view.findViewById(R.id.valore);
            txtValorePerc = (AppCompatTextView) view.findViewById(R.id.valorePerc);
            txtPzCoperti = (AppCompatTextView) view.findViewById(R.id.pzCoperti);
            txtPzCopertiPerc = (AppCompatTextView) view.findViewById(R.id.pzCopertiPerc);
            txtCopertiValore = (AppCompatTextView) view.findViewById(R.id.copertiValore);
            txtCopertoValorePerc = (AppCompatTextView) view.findViewById(R.id.copertoValorePerc);
            txtMediaPerCoperto = (AppCompatTextView) view.findViewById(R.id.mediaPerCoperto);
        }
    }
}
