/*
 * A ListView BaseAdapter lists invoice errors, one row each, with the invoice number/serie, the
 * date and the error text. An info button appears only when the entry has a non-empty detail. The
 * button opens a DialogErroreFattura built from that detail and the rejection type. Views are
 * recycled through a holder kept in the view tag. Binding failures are logged without stopping the
 * list.
 */
package it.obvedor.wycash.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;

import it.obvedor.wycash.R;
import it.obvedor.wycash.dialogs.DialogErroreFattura;
import it.obvedor.wycash.models.ErroreFatturaItem;
import it.obvedor.wycash.utils.DebugLogger;

import java.util.ArrayList;

public class AdapterErrFattura extends BaseAdapter {

    private final Context mContext;
    private final ArrayList<ErroreFatturaItem> fattureErr;

    public AdapterErrFattura(Context context, ArrayList<ErroreFatturaItem> fatture) {
        mContext = context;
        fattureErr = fatture;
    }

    @Override
    public int getCount() {
        return fattureErr.size();
    }

    @Override
    public ErroreFatturaItem getItem(int position) {
        // Positions past the end return null, and the row is then left unbound.
        if (position < fattureErr.size()) {
            return fattureErr.get(position);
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
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.item_row_err_fat, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ErroreFatturaItem itemErr = getItem(position);
        if (itemErr != null && holder != null) {
            try {
                // For example, numero 12 with serie "A" shows "12/A".
                holder.txtFatura.setText(itemErr.getNumero() + "/" + itemErr.getSerie());
                holder.txtData.setText(itemErr.getData());
                // This separate catch lets a failure in the description fall back to the text
                // "ERRORE " while the rest of the row stays bound.
                try {
                    holder.txtDescr.setText(itemErr.getErrore());
                } catch (Exception e) {
                    DebugLogger.getInstance().writeException(e);
                    holder.txtDescr.setText("ERRORE ");
                }
                // Recycled rows may come from an entry that had details, so the button is hidden
                // first and shown again only when this entry has a detail.
                holder.btInfo.setVisibility(View.GONE);
                if (itemErr.getDettaglioErrore() != null && !itemErr.getDettaglioErrore().isEmpty()) {
                    holder.btInfo.setVisibility(View.VISIBLE);
                    // The lambda captures this row's item, so the dialog opens with the detail of
                    // the entry bound last.
                    holder.btInfo.setOnClickListener(v -> new DialogErroreFattura(mContext, itemErr.getDettaglioErrore(),
                            itemErr.getTipoScartoFattura()).show());
                }
            } catch (Exception e) {
                DebugLogger.getInstance().writeException(e);
            }
        }
        return convertView;
    }

    private class ViewHolder {

        private final AppCompatTextView txtFatura;
        private final AppCompatTextView txtData;
        private final AppCompatTextView txtDescr;
        private final AppCompatButton btInfo;

        public ViewHolder(View view) {
            txtFatura = view.findViewById(R.id.rwnfattura);
            txtData = view.findViewById(R.id.rwdata);
            txtDescr = view.findViewById(R.id.rwdescerr);
            btInfo = view.findViewById(R.id.rwInfo);
        }
    }

}
