/*
 * Lists the sale rows tied to one fidelity card over a date range, either row by row or grouped by
 * product, and lets the user sort the grouped view by clicking column headers. onCreate wires one
 * shared click listener and posts a first ungrouped search. Every action funnels into
 * effettuaRicercaMovimenit, which validates the dates, restyles the headers, builds an
 * ItemSearchMovimentiCassa filter and starts a LoadMovimentiWorker. The worker queries DBHandler
 * off the main thread, then fills the totals and the RecyclerView adapter. Grouping and the active
 * sort column live in view tags, and the sort direction lives in the header icons, so these views
 * are the dialog's shared state.
 */
package it.obvedor.wycash.dialogs;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import it.brasabex.guielementlibrary.DataTimePicker;
import it.brasabex.utilslibrary.DateController;
import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.R;
import it.obvedor.wycash.adapters.FidelityMovementsRowAdapter;
import it.obvedor.wycash.controllers.MessageController;
import it.obvedor.wycash.database.data.DBHandler;
import it.obvedor.wycash.dialogs.custom.BasicDialog;
import it.obvedor.wycash.dialogs.custom.CustomProgressDialog;
import it.obvedor.wycash.evalue.DialogType;
import it.obvedor.wycash.evalue.RicercaMovimentoType;
import it.obvedor.wycash.models.ItemSearchMovimentiCassa;
import it.obvedor.wycash.models.WycashModels;
import it.obvedor.wycash.models.cards.fidelity.Fidelity;
import it.obvedor.wycash.models.users.Cassiere;
import it.obvedor.wycash.models.vendita.VenbanRow;
import it.obvedor.wycash.utils.DebugLogger;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * onCreate uses the view fields right after super.onCreate, so it relies on the BasicDialog setup
 * having run bindView by then; before that the view fields are null.
 */
public class MovimentiRighiFidelityDialog extends BasicDialog {
    /**
     * The card whose movements are listed; its id goes into every search filter, and its name,
     * surname and card code go into both titles.
     */
    private final Fidelity fidelity;
    /**
     * Its getFlagMovimentiGestionali decides three things: whether the type selector and type
     * column are shown, whether the spinner choice or a fixed SCONTRINO type is searched, and what
     * the row adapter is told.
     */
    private final Cassiere cassiere;
    /**
     * Fetched once in the constructor and used only by the worker's doInBackground for the query.
     */
    private final DBHandler dbHandler;
    private ImageButton btClose;
    private LinearLayout llTipoMovimenti;
    private AppCompatSpinner spinnerTipoRicercaMovimenti;
    /**
     * The four headers txtCodice, txtDescrizione, txtQta and txtTotale double as sort state: their
     * Boolean tag marks the active sort column, and their left compound drawable records the
     * direction.
     */
    private AppCompatTextView txtTitle, txtCodice, txtQta, txtDescrizione, txtTotale, txtTotalPezz, txtTotalEur, txtData, txtPrezzo, txtNumero, txtTipo;
    private DataTimePicker txtDal, txtAl;
    /**
     * btRaggruppa's Boolean tag is the grouped/ungrouped flag that every click reads.
     */
    private AppCompatButton btRaggruppa, btElabora;
    private RecyclerView listView;

    /**
     * Only stores its arguments and fetches the DBHandler singleton; no view work happens here
     * because the views are not bound yet.
     */
    public MovimentiRighiFidelityDialog(Context mContext, Cassiere cassiere, Fidelity fc) {
        super(mContext);
        this.fidelity = fc;
        this.cassiere = cassiere;
        dbHandler = DBHandler.getInstance(mContext);
    }

    /**
     * The tags must be set before any click can arrive, because the listener and the search cast
     * them straight to Boolean, and a missing tag would throw on unboxing.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.dialog_movimenti_row_fidelity);
        // Quantity starts as the only active sort column and the dialog starts ungrouped, so the
        // first grouped display sorts by quantity.
        txtCodice.setTag(false);
        txtDescrizione.setTag(false);
        txtQta.setTag(true);
        txtTotale.setTag(false);
        btRaggruppa.setTag(false);
        // The default range runs from the same moment one calendar month back up to now.
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.MONTH, -1);
        txtDal.setData(calendar.getTime());
        txtAl.setData(Calendar.getInstance().getTime());
        // Without the management-movements flag the search is fixed to SCONTRINO, so the selector
        // row and the type column are hidden.
        if(!cassiere.getFlagMovimentiGestionali()) {
            llTipoMovimenti.setVisibility(View.GONE);
            txtTipo.setVisibility(View.GONE);
        }
        // One listener serves all buttons and headers and dispatches on the view id; any exception
        // from a handler is logged and shown as a generic error instead of propagating.
        View.OnClickListener onClickListener = view -> {
            // Read before the switch, so in the btRaggruppa case it still holds the value from
            // before the toggle.
            boolean isRaggruppati = (Boolean) btRaggruppa.getTag();
            try {
                switch (view.getId()) {
                    case R.id.btClose: {
                        this.dismiss();
                    }
                    break;
                    // Refresh keeps the current grouping and passes aggiorna true, which in
                    // grouped mode reapplies the active column's current direction without
                    // flipping its icon.
                    case R.id.btElabora: {
                        effettuaRicercaMovimenit(isRaggruppati, true);
                    }
                    break;
                    // Toggles the grouped flag, relabels the button to offer the way back, and
                    // reloads with aggiorna false; entering grouped mode therefore flips the
                    // direction of whichever column is active.
                    case R.id.btRaggruppa: {
                        boolean isRaggrupppati = (Boolean) view.getTag();
                        view.setTag(!isRaggrupppati);
                        ((AppCompatButton) view).setText(!isRaggrupppati ? "INDIETRO" : "RAGGRUPPA PER PRODOTTO");
                        effettuaRicercaMovimenit(!isRaggrupppati, false);
                    }
                    break;
                    // Header clicks act only in grouped mode. Each makes its own column the single
                    // active one by clearing the other three tags, so at most one tag is ever
                    // true, then reloads with aggiorna false, which flips that column's direction.
                    case R.id.txtCodice: {
                        if(isRaggruppati){
                            txtCodice.setTag(true);
                            txtDescrizione.setTag(false);
                            txtQta.setTag(false);
                            txtTotale.setTag(false);
                            effettuaRicercaMovimenit(isRaggruppati, false);
                        }

                    }
                    break;
                    case R.id.txtDescrizione: {
                        if(isRaggruppati){
                            txtCodice.setTag(false);
                            txtDescrizione.setTag(true);
                            txtQta.setTag(false);
                            txtTotale.setTag(false);
                            effettuaRicercaMovimenit(isRaggruppati, false);
                        }
                    }
                    break;
                    case R.id.txtQta: {
                        if(isRaggruppati){
                            txtCodice.setTag(false);
                            txtDescrizione.setTag(false);
                            txtQta.setTag(true);
                            txtTotale.setTag(false);
                            effettuaRicercaMovimenit(isRaggruppati, false);
                        }
                    }
                    break;
                    case R.id.txtTotale: {
                        if(isRaggruppati){
                            txtCodice.setTag(false);
                            txtDescrizione.setTag(false);
                            txtQta.setTag(false);
                            txtTotale.setTag(true);
                            effettuaRicercaMovimenit(isRaggruppati, false);
                        }
                    }
                    break;
                }
            } catch (Exception e) {
                DebugLogger.getInstance().writeException(e);
                MessageController.generateMessage(getMContext(), DialogType.ERROR, "Si è verificato un errore");
            }

        };
        // Only these seven views get the listener, so the row-only headers (date, number, price
        // and type) are not clickable.
        btElabora.setOnClickListener(onClickListener);
        btClose.setOnClickListener(onClickListener);
        btRaggruppa.setOnClickListener(onClickListener);
        txtCodice.setOnClickListener(onClickListener);
        txtDescrizione.setOnClickListener(onClickListener);
        txtQta.setOnClickListener(onClickListener);
        txtTotale.setOnClickListener(onClickListener);
        // Vertical list with dividers; the worker sets the adapter itself after each load.
        listView.setLayoutManager(new LinearLayoutManager(getMContext(), LinearLayoutManager.VERTICAL, false));
        listView.addItemDecoration(new DividerItemDecoration(getMContext(), DividerItemDecoration.VERTICAL));
        // The first load is posted 300 ms later rather than run inline; it is an ungrouped,
        // non-refresh search.
        new Handler().postDelayed(() -> {
            effettuaRicercaMovimenit(false, false);
        }, 300);
    }

    /**
     * Looks up every view by id. setHasFixedSize tells RecyclerView that changes to its contents
     * will not change its own size.
     */
    @Override
    protected void bindView() {
        listView = findViewById(R.id.listMovimenti);
        btClose = findViewById(R.id.btClose);
        btElabora = findViewById(R.id.btElabora);
        txtDal = findViewById(R.id.txtDal);
        txtAl = findViewById(R.id.txtAl);
        llTipoMovimenti = findViewById(R.id.llMovimentiGestionali);
        spinnerTipoRicercaMovimenti = findViewById(R.id.spinnerTipoMovimento);

        txtTitle = findViewById(R.id.txtTitle);
        txtTotalPezz = findViewById(R.id.txtTotalePezzi);
        txtTotalEur = findViewById(R.id.txtTotaleEur);
        btRaggruppa = findViewById(R.id.btRaggruppa);
        txtData = findViewById(R.id.txtData);
        txtNumero = findViewById(R.id.txtNumero);
        txtPrezzo = findViewById(R.id.txtPrezzo);
        txtTipo = findViewById(R.id.txtTipo);
        txtCodice = findViewById(R.id.txtCodice);
        txtDescrizione = findViewById(R.id.txtDescrizione);
        txtQta = findViewById(R.id.txtQta);
        txtTotale = findViewById(R.id.txtTotale);
        listView.setHasFixedSize(true);
    }

    /**
     * Maps the spinner position to a search type: 1 gives MOVIMENTOGESTIONALE, 2 gives SCONTRINO,
     * and 0 or any other position gives TUTTI.
     */
    private RicercaMovimentoType getTypeRicercaMovimenti(){
        RicercaMovimentoType type = null;
        int position = spinnerTipoRicercaMovimenti.getSelectedItemPosition();
        switch (position){
            case 1 : {
                type = RicercaMovimentoType.MOVIMENTOGESTIONALE;
                break;
            }
            case 2 : {
                type = RicercaMovimentoType.SCONTRINO;
                break;
            }
            default : {
                type = RicercaMovimentoType.TUTTI;
                break;
            }
        }
        return type;
    }

    /**
     * Central reload path. isRaggrupppati picks grouped or row-by-row display. aggiorna is read
     * only in grouped mode: true reapplies the current sort, false flips the active column's
     * direction. Any failure while building the filter is logged and reported, and no load is
     * started.
     */
    private void effettuaRicercaMovimenit(boolean isRaggrupppati, boolean aggiorna) {
        try {
            // SCONTRINO is the fixed type for cashiers without the flag; only flagged cashiers get
            // the spinner choice.
            RicercaMovimentoType type = RicercaMovimentoType.SCONTRINO;
            if (cassiere.getFlagMovimentiGestionali()){
                type = getTypeRicercaMovimenti();
            }

            Date start = txtDal.getData();
            Date end = txtAl.getData();
            // An inverted range stops here, before any view change or query, so the list keeps the
            // previous result. Equal start and end pass.
            if (start.getTime() > end.getTime()) {
                MessageController.generateMessage(getMContext(), cassiere, DialogType.ERROR, "Verifica le date inserite e riprovare", null);
                return;
            }
            // Date, number and price only make sense per row, so they are hidden when rows are
            // grouped by product.
            txtData.setVisibility(isRaggrupppati ? View.GONE : View.VISIBLE);
            txtNumero.setVisibility(isRaggrupppati ? View.GONE : View.VISIBLE);
            txtPrezzo.setVisibility(isRaggrupppati ? View.GONE : View.VISIBLE);
            // The filter always carries the card id and both dates formatted by DateController.
            // The order row is set below, and only in the grouped branch.
            ItemSearchMovimentiCassa searchMovimentiCassa = new ItemSearchMovimentiCassa("", 0, 0, fidelity.getId(), DateController.formatToInternationalData(start), DateController.formatToInternationalData(end), type);
            // In the grouped branch the type column is hidden whatever the cashier flag says.
            if (isRaggrupppati) {
                txtTipo.setVisibility(View.GONE);
                String htmlText =
                        "Movimenti per prodotto raggruppati - "
                                + "<small>Fidelity : " + fidelity.getNome() + " " + fidelity.getCognome()+ " - " + fidelity.getFidelityCard()+"<small>";
                // The two-argument Html.fromHtml exists only from API 24 (N); older devices use
                // the single-argument form.
                if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.N) {
                    txtTitle.setText(Html.fromHtml(htmlText, Html.FROM_HTML_MODE_COMPACT));
                } else {
                    txtTitle.setText(Html.fromHtml(htmlText));
                }
                //estraggo tutti i drawable presenti sulle colonne per ordinarlae/o resettarli;
                Drawable dwvCodArt = txtCodice.getCompoundDrawables()[0];
                // Index 0 is the left slot of getCompoundDrawables; a header without a left icon
                // yields null here.
                Drawable dwvQta = txtQta.getCompoundDrawables()[0];
                Drawable dwvTotale = txtTotale.getCompoundDrawables()[0];
                Drawable dwvDescrizione = txtDescrizione.getCompoundDrawables()[0];

                // Icons are detached here and reattached at the end of the grouped branch.
                txtDescrizione.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                txtCodice.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                txtQta.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                txtTotale.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);

                // A column with no icon counts as ic_sort_desc. This happens on first grouped
                // display, or after the ungrouped view has cleared the icons. So the first click on
                // such a column sorts descending.
                dwvCodArt = dwvCodArt == null ? getResources().getDrawable(R.drawable.ic_sort_desc, null) : dwvCodArt;
                dwvQta = dwvQta == null ? getResources().getDrawable(R.drawable.ic_sort_desc, null) : dwvQta;
                dwvTotale = dwvTotale == null ? getResources().getDrawable(R.drawable.ic_sort_desc, null) : dwvTotale;
                dwvDescrizione = dwvDescrizione == null ? getResources().getDrawable(R.drawable.ic_sort_desc, null) : dwvDescrizione;


                // Header text is WhiteSmoke normally and selectRow when hovered; hover serves as
                // the active-column marker set further down.
                int[][] states = new int[][]{
                        new int[]{
                                -android.R.attr.state_hovered// Not hovered
                        },
                        new int[]{
                                android.R.attr.state_hovered
                        }
                };

                int[] color = new int[]{
                        getResources().getColor(R.color.WhiteSmoke, null),
                        getResources().getColor(R.color.selectRow, null)
                };


                ColorStateList colors = new ColorStateList(states, color);
                txtCodice.setTextColor(colors);
                txtDescrizione.setTextColor(colors);
                txtTotale.setTextColor(colors);
                txtQta.setTextColor(colors);

                // Every icon is tinted WhiteSmoke, including the ic_sort_desc fallbacks loaded
                // above.
                dwvCodArt.setTint(getResources().getColor(R.color.WhiteSmoke, null));
                dwvQta.setTint(getResources().getColor(R.color.WhiteSmoke, null));
                dwvTotale.setTint(getResources().getColor(R.color.WhiteSmoke, null));
                dwvDescrizione.setTint(getResources().getColor(R.color.WhiteSmoke, null));

                // Refresh case: the direction is read from the active column's icon, and the icons
                // are left as they are. An ascending icon maps to the DESC order and any other
                // icon to ASC, which matches what the flip branch applied when it last set that
                // icon. Example: after a flip left Qta with ic_sort_asc and QTA_DESC, pressing
                // Elabora sends QTA_DESC again.
                if(aggiorna){
                    // Each icon is compared by ConstantState with a freshly loaded ic_sort_asc to
                    // tell whether it came from that resource.
                    if((Boolean) txtCodice.getTag()) {
                        //devo ordinare codice
                        if (dwvCodArt.getConstantState().equals(getResources().getDrawable(R.drawable.ic_sort_asc, null).getConstantState())) {
                            //l'immagine attuale presenta Ascending
                            //cambio l'ordering quindi
                            searchMovimentiCassa.setItemOrderRow(ItemSearchMovimentiCassa.ItemOrderRow.CODART_DESC);
                        } else {
                            //l'immagine attuale presenta Descending
                            //cambio l'ordering quindi
                            /**NOTA QUI DEVO INVERTIRE L'ASCE CON IL DISC**/
                            searchMovimentiCassa.setItemOrderRow(ItemSearchMovimentiCassa.ItemOrderRow.CODART_ASC);
                        }

                    }else  if((Boolean) txtDescrizione.getTag()) {
                        //devo ordinare descrizione
                        if (dwvDescrizione.getConstantState().equals(getResources().getDrawable(R.drawable.ic_sort_asc, null).getConstantState())) {
                            //l'immagine attuale presenta Ascending
                            //cambio l'ordering quindi
                            searchMovimentiCassa.setItemOrderRow(ItemSearchMovimentiCassa.ItemOrderRow.DESCRIZIONE_DESC);
                        } else {
                            //l'immagine attuale presenta Descending
                            //cambio l'ordering quindi
                            /**NOTA QUI DEVO INVERTIRE L'ASCE CON IL DISC**/
                            searchMovimentiCassa.setItemOrderRow(ItemSearchMovimentiCassa.ItemOrderRow.DESCRZIONE_ASC);
                        }
                    }else  if((Boolean) txtQta.getTag()) {
                        //devo ordinare qta
                        if (dwvQta.getConstantState().equals(getResources().getDrawable(R.drawable.ic_sort_asc, null).getConstantState())) {
                            //l'immagine attuale presenta Ascending
                            //cambio l'ordering quindi
                            searchMovimentiCassa.setItemOrderRow(ItemSearchMovimentiCassa.ItemOrderRow.QTA_DESC);
                        } else {
                            //l'immagine attuale presenta Descending
                            //cambio l'ordering quindi
                            /**NOTA QUI DEVO INVERTIRE L'ASCE CON IL DISC**/
                            searchMovimentiCassa.setItemOrderRow(ItemSearchMovimentiCassa.ItemOrderRow.QTA_ASC);
                        }
                    }
                    // Total is tested with its own if rather than joining the chain. Since header
                    // clicks keep only one tag true, at most one order is still set.
                    if((Boolean) txtTotale.getTag()) {
                        //devo ordinare totale
                        if (dwvTotale.getConstantState().equals(getResources().getDrawable(R.drawable.ic_sort_asc, null).getConstantState())) {
                            //l'immagine attuale presenta Ascending
                            //cambio l'ordering quindi
                            searchMovimentiCassa.setItemOrderRow(ItemSearchMovimentiCassa.ItemOrderRow.TOTALE_DESC);
                        } else {
                            //l'immagine attuale presenta Descending
                            //cambio l'ordering quindi
                            /**NOTA QUI DEVO INVERTIRE L'ASCE CON IL DISC**/
                            searchMovimentiCassa.setItemOrderRow(ItemSearchMovimentiCassa.ItemOrderRow.TOTALE_ASC);
                        }
                    }
                }else{

                    //ORDER CODICE
                    if((Boolean) txtCodice.getTag()) {
                        //devo ordinare codice
                        if (dwvCodArt.getConstantState().equals(getResources().getDrawable(R.drawable.ic_sort_asc, null).getConstantState())) {
                            //l'immagine attuale presenta Ascending
                            //cambio l'ordering quindi
                            dwvCodArt = getResources().getDrawable(R.drawable.ic_sort_desc, null);
                            // Flip case for the active column. Example: the first Codice click in
                            // grouped mode finds no icon, uses the ic_sort_desc fallback, and so
                            // switches it to ic_sort_asc and queries CODART_DESC. The next Codice
                            // click finds ic_sort_asc, switches to ic_sort_desc and queries
                            // CODART_ASC.
                            searchMovimentiCassa.setItemOrderRow(ItemSearchMovimentiCassa.ItemOrderRow.CODART_ASC);
                        } else {
                            //l'immagine attuale presenta Descending
                            //cambio l'ordering quindi
                            /**NOTA QUI DEVO INVERTIRE L'ASCE CON IL DISC**/
                            dwvCodArt = getResources().getDrawable(R.drawable.ic_sort_asc, null);
                            searchMovimentiCassa.setItemOrderRow(ItemSearchMovimentiCassa.ItemOrderRow.CODART_DESC);
                        }

                    }else if(dwvCodArt.getConstantState().equals(getResources().getDrawable(R.drawable.ic_sort_asc, null).getConstantState())){
                        // Inactive columns keep the same kind of icon, reloaded fresh from
                        // resources, so each column remembers its last direction while another
                        // column is active.
                        dwvCodArt = getResources().getDrawable(R.drawable.ic_sort_asc, null);
                    }
                    else{
                        dwvCodArt = getResources().getDrawable(R.drawable.ic_sort_desc, null);
                    }

                    //ORDER DESCRIZIONE
                    if((Boolean) txtDescrizione.getTag()) {
                        //devo ordinare descrizione
                        if (dwvDescrizione.getConstantState().equals(getResources().getDrawable(R.drawable.ic_sort_asc, null).getConstantState())) {
                            //l'immagine attuale presenta Ascending
                            dwvDescrizione = getResources().getDrawable(R.drawable.ic_sort_desc, null);
                            //cambio l'ordering quindi
                            searchMovimentiCassa.setItemOrderRow(ItemSearchMovimentiCassa.ItemOrderRow.DESCRZIONE_ASC);
                        } else {
                            //l'immagine attuale presenta Descending
                            dwvDescrizione = getResources().getDrawable(R.drawable.ic_sort_asc, null);
                            //cambio l'ordering quindi
                            /**NOTA QUI DEVO INVERTIRE L'ASCE CON IL DISC**/
                            searchMovimentiCassa.setItemOrderRow(ItemSearchMovimentiCassa.ItemOrderRow.DESCRIZIONE_DESC);
                        }
                    }else if(dwvDescrizione.getConstantState().equals(getResources().getDrawable(R.drawable.ic_sort_asc, null).getConstantState())){
                        dwvDescrizione = getResources().getDrawable(R.drawable.ic_sort_asc, null);
                    }else{
                        dwvDescrizione = getResources().getDrawable(R.drawable.ic_sort_desc, null);
                    }

                    //ORDER QTA
                    if((Boolean) txtQta.getTag()) {
                        //devo ordinare qta
                        if (dwvQta.getConstantState().equals(getResources().getDrawable(R.drawable.ic_sort_asc, null).getConstantState())) {
                            //l'immagine attuale presenta Ascending
                            dwvQta = getResources().getDrawable(R.drawable.ic_sort_desc, null);
                            //cambio l'ordering quindi
                            searchMovimentiCassa.setItemOrderRow(ItemSearchMovimentiCassa.ItemOrderRow.QTA_ASC);
                        } else {
                            //l'immagine attuale presenta Descending
                            dwvQta = getResources().getDrawable(R.drawable.ic_sort_asc, null);
                            //cambio l'ordering quindi
                            /**NOTA QUI DEVO INVERTIRE L'ASCE CON IL DISC**/
                            searchMovimentiCassa.setItemOrderRow(ItemSearchMovimentiCassa.ItemOrderRow.QTA_DESC);
                        }

                    }else if(dwvQta.getConstantState().equals(getResources().getDrawable(R.drawable.ic_sort_asc, null).getConstantState())){
                        dwvQta = getResources().getDrawable(R.drawable.ic_sort_asc, null);
                    }else{
                        dwvQta = getResources().getDrawable(R.drawable.ic_sort_desc, null);
                    }

                    //ORDER TOTALE
                    if((Boolean) txtTotale.getTag()) {
                        //devo ordinare totale
                        if (dwvTotale.getConstantState().equals(getResources().getDrawable(R.drawable.ic_sort_asc, null).getConstantState())) {
                            //l'immagine attuale presenta Ascending
                            //cambio l'ordering quindi

                            dwvTotale = getResources().getDrawable(R.drawable.ic_sort_desc, null);
                            searchMovimentiCassa.setItemOrderRow(ItemSearchMovimentiCassa.ItemOrderRow.TOTALE_ASC);
                        } else {
                            //l'immagine attuale presenta Descending
                            //cambio l'ordering quindi
                            /**NOTA QUI DEVO INVERTIRE L'ASCE CON IL DISC**/
                            dwvTotale = getResources().getDrawable(R.drawable.ic_sort_asc, null);
                            searchMovimentiCassa.setItemOrderRow(ItemSearchMovimentiCassa.ItemOrderRow.TOTALE_DESC);
                        }

                    }else if(dwvTotale.getConstantState().equals(getResources().getDrawable(R.drawable.ic_sort_asc, null).getConstantState())){
                        dwvTotale = getResources().getDrawable(R.drawable.ic_sort_asc, null);
                    }else{
                        dwvTotale = getResources().getDrawable(R.drawable.ic_sort_desc, null);
                    }
                }

                // Hover, set outside portrait only, drives the colour list and marks the active
                // header with selectRow. The icons are put back in every orientation, since they
                // hold the direction the next click or refresh reads.
                if (!WycashModels.isPotrait()) {
                    // setHovered runs only outside portrait, so the selectRow highlight of the
                    // active header appears only there.
                    txtCodice.setHovered((Boolean) txtCodice.getTag());
                    txtDescrizione.setHovered((Boolean) txtDescrizione.getTag());
                    txtTotale.setHovered((Boolean) txtTotale.getTag());
                    txtQta.setHovered((Boolean) txtQta.getTag());
                }
                txtDescrizione.setCompoundDrawablesWithIntrinsicBounds(dwvDescrizione, null, null, null);
                txtCodice.setCompoundDrawablesWithIntrinsicBounds(dwvCodArt, null, null, null);
                txtQta.setCompoundDrawablesWithIntrinsicBounds(dwvQta, null, null, null);
                txtTotale.setCompoundDrawablesWithIntrinsicBounds(dwvTotale, null, null, null);
                // The grouped layout widens the code column to 100 dp with weight 0, against 70 dp
                // in the row-by-row layout.
                txtCodice.setLayoutParams(new LinearLayout.LayoutParams(Utils.dpToPx(100), ViewGroup.LayoutParams.MATCH_PARENT, 0f));
            } else {
                // Row-by-row branch: the type column follows the cashier flag again, undoing the
                // hide applied in grouped mode.
                if (!cassiere.getFlagMovimentiGestionali()) {
                    txtTipo.setVisibility(View.GONE);
                } else {
                    txtTipo.setVisibility(View.VISIBLE);
                }
                String htmlText =
                        "Movimenti per prodotto  - "
                                + "<small>Fidelity : " + fidelity.getNome() + " " + fidelity.getCognome() + " - " + fidelity.getFidelityCard() + "<small>";
                if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.N) {
                    txtTitle.setText(Html.fromHtml(htmlText, Html.FROM_HTML_MODE_COMPACT));
                } else {
                    txtTitle.setText(Html.fromHtml(htmlText));
                }
                int[][] states = new int[][]{
                        new int[]{
                                -android.R.attr.state_hovered// Not hovered
                        },
                        new int[]{
                                android.R.attr.state_hovered
                        }
                };

                // Both states map to WhiteSmoke, so any hover left over from grouped mode no
                // longer changes the header colour.
                int[] color = new int[]{
                        getResources().getColor(R.color.WhiteSmoke, null),
                        getResources().getColor(R.color.WhiteSmoke, null)
                };


                ColorStateList colors = new ColorStateList(states, color);
                txtCodice.setTextColor(colors);
                txtDescrizione.setTextColor(colors);
                txtTotale.setTextColor(colors);
                txtQta.setTextColor(colors);

                // Clearing the icons here means that a return to grouped mode finds null
                // drawables. Every column then falls back to ic_sort_desc and the previous
                // directions are lost, while the active-column tags are kept.
                txtDescrizione.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                txtCodice.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                txtQta.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                txtTotale.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                // Narrows the code column back to the 70 dp row-by-row width.
                txtCodice.setLayoutParams(new LinearLayout.LayoutParams(Utils.dpToPx(70), ViewGroup.LayoutParams.MATCH_PARENT, 0f));
            }
            // Each search starts a new worker on AsyncTask's default executor, and each worker
            // shows its own progress dialog.
            new LoadMovimentiWorker(getMContext(), searchMovimentiCassa, isRaggrupppati).execute();
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
            MessageController.generateMessage(getMContext(), cassiere, DialogType.ERROR, "Si è verificato un errore durante il caricamento del filtro di ricerca", null);
        }
    }

    /**
     * Non-static inner task, so it reads the dialog's dbHandler, cassiere, totals views and
     * listView directly. doInBackground stores the rows in venbans, and onPostExecute consumes
     * them on the main thread.
     */
    class LoadMovimentiWorker extends AsyncTask<Void, Void, Boolean> {
        private final Context mContext;
        private final ItemSearchMovimentiCassa filter;
        private final boolean grouped;
        /**
         * Created in onPreExecute and dismissed in onPostExecute whatever the result.
         */
        private CustomProgressDialog pd;
        /**
         * A null list from the query is the failure signal; an empty list counts as success and
         * gives zero totals and an empty adapter.
         */
        private ArrayList<VenbanRow> venbans;

        public LoadMovimentiWorker(Context mContext, ItemSearchMovimentiCassa filter, boolean grouped) {
            this.mContext = mContext;
            this.filter = filter;
            this.grouped = grouped;
        }

        @Override
        protected void onPreExecute() {
            pd = new CustomProgressDialog(mContext);
            pd.setMessage("Caricamento movimenti Fidelity Card in corso");
            pd.setTitle("Attendere");
            pd.show();
        }

        /**
         * On success, sums quantity and amount over all returned rows. For example, rows with qty
         * 2 and 1.5 and totals 4 and 3 give 3.5 pieces and 7, shown through
         * Utils.threeDecimalFormat and Utils.decimalFormat.
         */
        @Override
        protected void onPostExecute(Boolean result) {
            if (result) {
                double totalEur = 0;
                double totalQty = 0;
                for (VenbanRow venban : venbans) {
                    totalQty += venban.getQty();
                    totalEur += venban.getTotale();
                }
                txtTotalEur.setText(Utils.decimalFormat(totalEur));
                txtTotalPezz.setText(Utils.threeDecimalFormat(totalQty));
                // Every load replaces the adapter with a new one built from these rows, the
                // grouped flag and the cashier flag.
                listView.setAdapter(new FidelityMovementsRowAdapter(mContext, venbans, grouped, cassiere.getFlagMovimentiGestionali()));
            } else {
                MessageController.generateMessage(mContext, cassiere, DialogType.ERROR, "Si è verificato un errore durante il caricamento dei movimenti", null);
            }
            // Closed after the message or the adapter work, and only if it is still showing.
            if (pd != null && pd.isShowing()) {
                pd.dismiss();
            }
        }

        /**
         * Runs off the main thread; the boolean result only says whether the DBHandler call
         * returned a list.
         */
        @Override
        protected Boolean doInBackground(Void... voids) {
            venbans = dbHandler.getAllVenbansRows(filter, grouped);
            if (venbans == null) {
                return false;
            } else {
                return true;
            }
        }
    }
}
