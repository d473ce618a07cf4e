/*
 * Shows a list of Fidelity card holders in a RecyclerView, one row per record, built from small
 * HTML strings for contact details and for the discount or points of the holder's profile. A tap
 * on a row's LinearLayout stores that row's position in selected. It then rebinds the old and new
 * rows so only the selected one is highlighted, and forwards the click to the optional handler.
 * getItemSelected returns the record at that position. The activeProfilo flag is fixed for the
 * adapter's life and decides whether the profile line is shown and which info line is rendered.
 */
package it.obvedor.wycash.adapters;

import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.R;
import it.obvedor.wycash.models.cards.fidelity.Fidelity;

import java.util.ArrayList;

public class FidelityCustomAdapter extends RecyclerView.Adapter<FidelityCustomAdapter.ViewHolder> implements View.OnClickListener {
    private final Context mContext;
    private final ArrayList<Fidelity> fidelities;
    private final View.OnClickListener handlerLinear;
    private final boolean activeProfilo;
    /**
     * Adapter position of the highlighted row; -1 means nothing is selected. onClick writes it,
     * and onBindViewHolder and getItemSelected read it.
     */
    private int selected;

    public FidelityCustomAdapter(Context mContext, ArrayList<Fidelity> fidelities , View.OnClickListener handlerLinear , boolean activeProfilo) {
        super();

        this.mContext = mContext;
        this.fidelities = fidelities;
        this.handlerLinear = handlerLinear;
        this.activeProfilo = activeProfilo;
        this.selected = -1;
    }

    /**
     * Bounds-checked lookup that returns null outside 0..size-1, so onBindViewHolder can skip a
     * position that has no record.
     */
    public Fidelity getItem (int pos) {
        if(( pos >= 0 ) && ( pos < fidelities.size() ) ) {
            return fidelities.get(pos);
        }
        return null;
    }

    /**
     * Returns null while nothing is selected (-1), or when the list has shrunk below the stored
     * index.
     */
    public Fidelity getItemSelected (){
        if((selected>=0) && (selected < fidelities.size())){
            return fidelities.get(selected);
        }
        return null;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemLayoutView;

        // The parent is passed for layout params, but attachToRoot is false because RecyclerView
        // attaches the row view itself.
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        itemLayoutView = inflater.inflate(R.layout.item_dialog_fidelity_search, parent, false);

        ViewHolder viewHolder;
        viewHolder = new ViewHolder(itemLayoutView);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        Fidelity row = getItem (position );

        if ((row != null) && (holder != null)) {
            // These two start empty because they are only filled conditionally; an empty string
            // renders as blank text.
            String strProfilo = "", strInfo = "";
            String strTelefono,strEmail,strIndirizzo,strCitta,strProvincia,strFidelity,strNominativo;


            // The if has no braces and governs only the profile line; the phone line below is
            // always built.
            if (activeProfilo)
                strProfilo = "Profilo : <strong>" + row.getProfilo().getDescrizione() + "</strong> ";
                // An empty phone, email, address or city is shown as "-" instead of a blank value.
                strTelefono = "Telefono : <b>" + ((!row.getTelefono().isEmpty()) ? row.getTelefono() : "-")+"</b>";
            strEmail = "Email : <b>" + ((!row.getEmail().isEmpty()) ? row.getEmail() : "-") +"</b>";
            strIndirizzo = "Indirizzo : <b>" + ((!row.getIndirizzo().isEmpty()) ? row.getIndirizzo() : "-") +"</b>";
                strCitta = "Città : <b>" + ((!row.getCity().isEmpty()) ? row.getCity() : "-") +"</b>";
            // Province and postal code share one line, and "-" appears only when both are empty.
            // For example, province "MI" with an empty code gives "MI " in bold.
            strProvincia = "Provincia : <b>" + ((!row.getProvincia().isEmpty() || !row.getCap().isEmpty()) ? row.getProvincia() + " " + row.getCap() : "-")+"</b>";
            strNominativo = "<span>"+row.getNome()+" "+row.getCognome()+" </span>";
            strFidelity = "<span style='color:#808080'> Numero card : <strong>"+row.getFidelityCard()+"</strong><span>";

            // Profile types not listed here leave strInfo empty, so the info line shows nothing.
            switch (row.getProfilo().getType()){
                case SCONTO_PERC:
                    strInfo = "Sconto % : <strong> " + Utils.decimalFormat(row.getProfilo().getSconto()) + "</strong>";
                    break;
                case SCONTO_FISSO:
                    strInfo = "Sconto € : <strong> " + Utils.decimalFormat(row.getProfilo().getSconto()) + "</strong>";
                    // This changes the shared model itself. For example, a fixed profile with
                    // sconto 5 is set to 0 on its first bind, so later binds and the record
                    // returned by getItemSelected both see 0.
                    if(!activeProfilo) row.getProfilo().setSconto(0);
                    break;
                case ACCUMULO_PUNTI_SCONTO_VALORE:
                case ACCUMULO_PUNTI_SCONTO_PERCT:
                case ACCUMULO_PUNTI_PREMI:
                    strInfo = "Punti Presi : <strong>" + row.getPuntiPresi()+"</strong>" +
                            "  Punti Usati : <strong>" + row.getPuntiUsati()+"</strong>" +
                            "  Punti Disponibili : <strong>" + row.getPuntiDisponibli()+"</strong>";
                    break;

            }
            // Without an active profile, this overwrites whatever the switch produced with the
            // percentage line, for points profiles too.
            if(!activeProfilo)
                strInfo = "Sconto % : <strong> " + Utils.decimalFormat(row.getProfilo().getSconto()) + "</strong>";

            // API 24 and later use the overload that takes flags; older releases only have the
            // single-argument fromHtml.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                holder.txtProfilo.setText(Html.fromHtml(strProfilo, Html.FROM_HTML_MODE_COMPACT | Html.FROM_HTML_SEPARATOR_LINE_BREAK_LIST_ITEM));
                holder.txtTelefono.setText(Html.fromHtml(strTelefono, Html.FROM_HTML_MODE_COMPACT | Html.FROM_HTML_SEPARATOR_LINE_BREAK_LIST_ITEM));
                holder.txtEmail.setText(Html.fromHtml(strEmail, Html.FROM_HTML_MODE_COMPACT | Html.FROM_HTML_SEPARATOR_LINE_BREAK_LIST_ITEM));
                holder.txtIndirizzo.setText(Html.fromHtml(strIndirizzo, Html.FROM_HTML_MODE_COMPACT | Html.FROM_HTML_SEPARATOR_LINE_BREAK_LIST_ITEM));
                holder.txtCitta.setText(Html.fromHtml(strCitta, Html.FROM_HTML_MODE_COMPACT | Html.FROM_HTML_SEPARATOR_LINE_BREAK_LIST_ITEM));
                holder.txtProvincia.setText(Html.fromHtml(strProvincia, Html.FROM_HTML_MODE_COMPACT | Html.FROM_HTML_SEPARATOR_LINE_BREAK_LIST_ITEM));
                holder.txtNominativo.setText(Html.fromHtml(strNominativo, Html.FROM_HTML_MODE_COMPACT | Html.FROM_HTML_SEPARATOR_LINE_BREAK_LIST_ITEM));
                holder.txtFidelity.setText(Html.fromHtml(strFidelity, Html.FROM_HTML_MODE_COMPACT | Html.FROM_HTML_SEPARATOR_LINE_BREAK_LIST_ITEM));
                holder.txtInfo.setText(Html.fromHtml(strInfo, Html.FROM_HTML_MODE_COMPACT | Html.FROM_HTML_SEPARATOR_LINE_BREAK_LIST_ITEM));
            }else {
                holder.txtProfilo.setText(Html.fromHtml(strProfilo));
                holder.txtTelefono.setText(Html.fromHtml(strTelefono));
                holder.txtEmail.setText(Html.fromHtml(strEmail));
                holder.txtIndirizzo.setText(Html.fromHtml(strIndirizzo));
                holder.txtCitta.setText(Html.fromHtml(strCitta));
                holder.txtProvincia.setText(Html.fromHtml(strProvincia));
                holder.txtNominativo.setText(Html.fromHtml(strNominativo));
                holder.txtFidelity.setText(Html.fromHtml(strFidelity));
                holder.txtInfo.setText(Html.fromHtml(strInfo));
            }

            // It is never made visible again here. That is consistent because activeProfilo cannot
            // change, so every recycled holder gets the same treatment.
            if(!activeProfilo) {
                holder.txtProfilo.setVisibility(View.GONE);
            }

            // The background is set on every bind because holders are recycled. Without the
            // transparent branch, a reused view would keep a stale highlight.
            holder.ll1.setBackgroundColor(mContext.getResources().getColor((position == selected) ? R.color.selectRow : R.color.transparent,null));

            // Both branches are needed so that a recycled holder does not keep the lock icon of
            // the row it showed before.
            if (!row.isLocked()) {
                holder.txtBloccata.setVisibility(View.GONE);
            } else {
                holder.txtBloccata.setVisibility(View.VISIBLE);
            }

            // The position is stored as the tag so onClick can recover which row was tapped.
            holder.ll1.setTag(position);
            holder.ll1.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {

        // Only ll1 registers this listener, so the type check filters for those row containers.
        if (v instanceof LinearLayout) {
            int old_index = selected;
            selected = (Integer) v.getTag();

            // Rebinding both the old and the new row moves the highlight, because onBindViewHolder
            // compares each position with selected.
            notifyItemChanged(old_index);
            notifyItemChanged(selected);

            if(handlerLinear!=null)
                handlerLinear.onClick(v);
        }
    }

    /**
     * A null list is treated as empty.
     */
    @Override
    public int getItemCount() {
        if( fidelities != null)
            return fidelities.size();
        return 0;
    }

    /**
     * Returns the record's own id, or -1 for a position outside the list.
     */
    @Override
    public long getItemId(int position) {
        if( ( position >= 0 ) && ( position < fidelities.size() ) ) {
            Fidelity movRow = fidelities.get(position);

            return movRow.getId();
        }
        return -1;
    }

    /**
     * Caches the row's views once per holder, so binding does not repeat findViewById; txtBloccata
     * is an ImageView that marks a locked card.
     */
    protected class ViewHolder extends RecyclerView.ViewHolder {
        private final AppCompatTextView txtNominativo;
        private final AppCompatTextView txtProfilo;
        private final AppCompatTextView txtTelefono;
        private final AppCompatTextView txtEmail;
        private final AppCompatTextView txtIndirizzo;
        private final AppCompatTextView txtCitta;
        private final AppCompatTextView txtProvincia;
        private final AppCompatTextView txtFidelity;
        private final AppCompatTextView txtInfo;
        private final ImageView txtBloccata;
        private final LinearLayout ll1;

        public ViewHolder(View itemLayoutView) {
            super(itemLayoutView);

            txtNominativo = (AppCompatTextView) itemLayoutView.findViewById(R.id.fidelityNominativo);
            txtProfilo = (AppCompatTextView) itemLayoutView.findViewById(R.id.profilo);
            txtTelefono = (AppCompatTextView) itemLayoutView.findViewById(R.id.txtTelefono);
            txtEmail = (AppCompatTextView) itemLayoutView.findViewById(R.id.txtEmail);
            txtIndirizzo = (AppCompatTextView) itemLayoutView.findViewById(R.id.txtIndirizzo);
            txtCitta = (AppCompatTextView) itemLayoutView.findViewById(R.id.txtCitta);
            txtProvincia = (AppCompatTextView) itemLayoutView.findViewById(R.id.txtProvincia);
            txtFidelity = (AppCompatTextView) itemLayoutView.findViewById(R.id.fidelity);
            txtInfo = (AppCompatTextView) itemLayoutView.findViewById(R.id.txtInfo);
            txtBloccata = (ImageView) itemLayoutView.findViewById(R.id.bloccata);
            ll1 = (LinearLayout) itemLayoutView.findViewById(R.id.rowSearchItemFid);
        }
    }
}
