/*
 * A ListView BaseAdapter shows the error entries of one invoice: code, description, note and date.
 * The constructor takes an invoice type. "MC", compared without regard to case, labels the rows
 * "Message Id" and "Note", and any other value gives "Codice" and "Suggerimento". Rows are
 * recycled through a ViewHolder stored as the view's tag. Any exception during binding is logged,
 * and the row is returned as it stands.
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
import it.obvedor.wycash.models.ErroreFatturaItem;
import it.obvedor.wycash.utils.DebugLogger;

import java.util.ArrayList;

public class AdapterDescrizioneErrFattura extends BaseAdapter {

    private final Context mContext;
    private final ArrayList<ErroreFatturaItem> fattureErr;
    private final String tipoFattura;

    public AdapterDescrizioneErrFattura(Context context, ArrayList<ErroreFatturaItem> fattureErr, String tipoFattura) {
        mContext = context;
        this.fattureErr = fattureErr;
        this.tipoFattura=tipoFattura;
    }

    @Override
    public int getCount() {
        return fattureErr.size();
    }

    @Override
    public ErroreFatturaItem getItem(int position) {
        // Positions past the end give null, and getView then skips binding.
        if(position < fattureErr.size()){
            return fattureErr.get(position);
        }else{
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
        // A new view is inflated only when none is recycled, and its holder is attached as the tag
        // so that later calls reuse the looked-up children.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.item_errore_fattura_descrizione, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ErroreFatturaItem itemErr = getItem(position);
        if(itemErr!=null  && holder!=null){
            try {
                holder.lbCodice.setText(itemErr.getCodiceErrore());
                // A null tipoFattura would throw here, and the outer catch would log it after only
                // the code had been set.
                if (tipoFattura.equalsIgnoreCase("MC")) {
                    holder.lbTipoCodice.setText("Message Id :");
                    holder.lbTipoNote.setText("Note");
                }else{
                    holder.lbTipoCodice.setText("Codice : ");
                    holder.lbTipoNote.setText("Suggerimento");
                }
                // An empty note removes the note block from the layout (GONE), so no space is left
                // for it.
                holder.llNote.setVisibility( itemErr.getNote().isEmpty()? View.GONE: View.VISIBLE);
                holder.lbNote.setText(itemErr.getNote());
                holder.lbDescrizione.setText(itemErr.getErrore());
                // An empty date uses INVISIBLE instead, so the date block keeps its space and the
                // row layout stays aligned.
                holder.llData.setVisibility( itemErr.getData().isEmpty()? View.INVISIBLE: View.VISIBLE);
                holder.lbData.setText(itemErr.getData());
            }catch (Exception e){
                DebugLogger.getInstance().writeException(e);
            }
        }

        return convertView;
    }

    /**
     * The holder caches the child views so each getView avoids repeated findViewById lookups.
     */
    private class ViewHolder {

        private final AppCompatTextView lbTipoCodice;
        private final AppCompatTextView lbCodice;
        private final AppCompatTextView lbDescrizione;
        private final AppCompatTextView lbTipoNote;
        private final AppCompatTextView lbNote;
        private final LinearLayout llNote;
        private final LinearLayout llData;
        private final AppCompatTextView lbData;

        public ViewHolder(View view) {
            lbTipoCodice = view.findViewById(R.id.tipoCodice);
            lbCodice = view.findViewById(R.id.codice);
            lbDescrizione = view.findViewById(R.id.lbDescrizione);
            lbTipoNote = view.findViewById(R.id.lbTipoNot);
            lbNote = view.findViewById(R.id.lbNote);
            llNote =view.findViewById(R.id.llNoteSug);
            llData =view.findViewById(R.id.llData);
            lbData =view.findViewById(R.id.lbData);
        }

    }

}
