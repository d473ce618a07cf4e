/*
 * Shows a read-only summary of one delivery order in a dialog. The constructor only keeps the
 * order. onCreate fills the header, totals, status, delivery, payment, customer and note sections
 * from that order, using the view fields that bindView looks up. It hides rows whose amount or
 * text is missing. It then flattens the order's products into one row per product, each followed
 * by one row per variant, and hands them to ListCustomAdapter, which formats each row by its type
 * letter and reuses row views through a ViewHolder kept in the view tag.
 */
package it.obvedor.wycash.dialogs.estore;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.widget.AppCompatTextView;

import it.brasabex.utilslibrary.DateController;
import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.R;
import it.obvedor.wycash.dialogs.custom.BasicDialog;
import it.obvedor.wycash.models.order.DettaglioOrdineItemDialog;
import it.obvedor.wycash.models.order.OrdineBodyWydelivery;
import it.obvedor.wycash.models.order.OrdineVarianteWydelivery;
import it.obvedor.wycash.models.order.OrdineWydelivery;
import it.obvedor.wycash.utils.DebugLogger;

import java.util.ArrayList;

public class DettaglioOrdineWydeliveryDialog extends BasicDialog {

    /**
     * Order shown by the dialog; it is set once in the constructor and only read afterwards.
     */
    private final OrdineWydelivery ordineWydelivery;
    private AppCompatTextView title;
    private ImageButton close;
    //Data
    private AppCompatTextView txtNumero;
    private AppCompatTextView txtDataOrdine;
    private LinearLayout speseConsegnaLayout;
    private AppCompatTextView txtSpeseConsegna;
    private AppCompatTextView txtTipoConsegna;
    private AppCompatTextView txtDataOraConsegna;
    private AppCompatTextView txtPagato;
    private AppCompatTextView txtMetodoPagamento;
    private LinearLayout consegnaLayout;
    private LinearLayout ulterioriInformazioniLayout;
    private AppCompatTextView txtUlterioriInformazioni;
    private AppCompatTextView txtEmail;
    private AppCompatTextView txtTelefono;
    private AppCompatTextView txtIndirizzoConsegna;
    private AppCompatTextView txtNomeCognomeConsegna;
    private AppCompatTextView txtNote;
    private LinearLayout noteLayout;
    private AppCompatTextView txtStato;
    private ListView list;
    //Totali
    private AppCompatTextView txtSubtotale;
    private AppCompatTextView txtScontoCouponText;
    private AppCompatTextView txtScontoCouponValue;
    private AppCompatTextView txtScontoServizioText;
    private AppCompatTextView txtScontoServizioValue;
    private AppCompatTextView txtTotale;
    private LinearLayout couponLayout;
    private LinearLayout servizioLayout;
    private AppCompatTextView txtCliente;

    public DettaglioOrdineWydeliveryDialog(Context mContext, OrdineWydelivery ordineWydelivery) {
        super(mContext);
        this.ordineWydelivery = ordineWydelivery;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The fields used below are filled by bindView, so they must be set by the time this call
        // returns; otherwise the first setText on a null view throws a NullPointerException.
        super.onCreate(savedInstanceState, R.layout.dialog_dettaglio_ordine_wydelivery);
        title.setText("Ordine num #" + ordineWydelivery.getId() + " del " + DateController.getInstance(getMContext()).toCurrentPatternData(ordineWydelivery.getDataOrdine()));
        close.setOnClickListener((v) -> dismiss());
        // The three optional total rows start hidden and are shown below only when their amount is
        // strictly positive, so a zero or negative discount or delivery fee never shows a row.
        this.servizioLayout.setVisibility(View.GONE);
        this.couponLayout.setVisibility(View.GONE);
        this.speseConsegnaLayout.setVisibility(View.GONE);

        this.txtSubtotale.setText(Utils.decimalFormat(this.ordineWydelivery.getTotaleNetto()));
        this.txtTotale.setText(Utils.decimalFormat(this.ordineWydelivery.getTotale()));
        if(this.ordineWydelivery.getImportoScontoCoupon() > 0) {
            this.couponLayout.setVisibility(View.VISIBLE);
            this.txtScontoCouponText.setText("Coupon " +this.ordineWydelivery.getCodiceCoupon());
            this.txtScontoCouponValue.setText(Utils.decimalFormat(this.ordineWydelivery.getImportoScontoCoupon()));
        }
        if(this.ordineWydelivery.getImportoScontoServizio() > 0) {
            this.servizioLayout.setVisibility(View.VISIBLE);
            // The label carries the percentage and the value row carries the amount; both come
            // from the order as stored, and nothing is recomputed here.
            this.txtScontoServizioText.setText("Sconto " +Utils.decimalFormat(this.ordineWydelivery.getScontoPercentualeServizio())+"%");
            this.txtScontoServizioValue.setText(Utils.decimalFormat(this.ordineWydelivery.getImportoScontoServizio()));
        }
        if(this.ordineWydelivery.getImportoConsegna() > 0) {
            this.speseConsegnaLayout.setVisibility(View.VISIBLE);
            this.txtSpeseConsegna.setText(Utils.decimalFormat(this.ordineWydelivery.getImportoConsegna()));
        }

        txtStato.setText(OrdineWydelivery.GetStatoOrdine(this.ordineWydelivery.getStato()));
        // Only the delivered state gets a distinct colour; every other state keeps the layout's
        // default text colour.
        if(this.ordineWydelivery.getStato() == OrdineWydelivery.CONSEGNATO) {
            txtStato.setTextColor(getResources().getColor(R.color.DarkGreen));
        }

        this.txtNumero.setText("#" + this.ordineWydelivery.getId());
        this.txtDataOrdine.setText(DateController.getInstance(getMContext()).toCurrentPatternData(this.ordineWydelivery.getDataOrdine()));

        // Home delivery is the default label. Only tipoConsegna 1 switches to pick-up, which also
        // hides the address and extra-information sections, while any other value fills them.
        this.txtTipoConsegna.setText("A domicilio");
        if(this.ordineWydelivery.getTipoConsegna() == 1) {
            this.ulterioriInformazioniLayout.setVisibility(View.GONE);
            this.txtTipoConsegna.setText("Prenota e ritira");
            this.consegnaLayout.setVisibility(View.GONE);
        }else {
            this.txtIndirizzoConsegna.setText(this.ordineWydelivery.getIndirizzoConsegna());
            this.txtNomeCognomeConsegna.setText(this.ordineWydelivery.getNomeConsegna()+" "+this.ordineWydelivery.getCognomeConsegna());
            // The extra-information text is set only when the second address line is non-empty,
            // but for home delivery its layout stays visible either way.
            if(!this.ordineWydelivery.getIndirizzoTwoConsegna().isEmpty()) {
                this.txtUlterioriInformazioni.setText(this.ordineWydelivery.getIndirizzoTwoConsegna());
            }
        }
        // Date and time are joined with a single space into one string before toCurrentPattern
        // formats it, so the two parts must together form what that method expects.
        this.txtDataOraConsegna.setText(
                DateController.getInstance(getMContext()).toCurrentPattern(this.ordineWydelivery.getDataConsegna() + " " + this.ordineWydelivery.getOraConsegna())
        );
        // Payment type 1 is cash, and it counts as paid only when the fiscal receipt value is not
        // 0. Every other type is labelled as online payment and shown as paid.
        if(this.ordineWydelivery.getTipoPagamento() == 1) {
            this.txtPagato.setText("No");
            if(this.ordineWydelivery.getFiscalReceipt() != 0) {
                this.txtPagato.setText("Si");
            }
            this.txtMetodoPagamento.setText("Contanti");
        }  else {
            this.txtPagato.setText("Si");
            this.txtMetodoPagamento.setText("Paypal/carte");
        }


        // Notes are hidden for an empty string and shown with their text otherwise.
        this.noteLayout.setVisibility(View.GONE);
        if(!this.ordineWydelivery.getNote().isEmpty()) {
            this.noteLayout.setVisibility(View.VISIBLE);
            this.txtNote.setText(this.ordineWydelivery.getNote());
        }
        this.txtCliente.setText(this.ordineWydelivery.getNome()+" "+this.ordineWydelivery.getCognome());
        this.txtEmail.setText(this.ordineWydelivery.getEmail());
        this.txtTelefono.setText(this.ordineWydelivery.getTelefono());

        // Builds the flat row list. A product with variants gets a P row priced at quantity times
        // unit price, for example qty 2 at 3.50 gives 7.00, followed by one row per variant
        // carrying the variant's own total. A product without variants uses its stored total
        // instead. Variant tipo 0 becomes V and any other tipo becomes I.
        ArrayList<DettaglioOrdineItemDialog> items = new ArrayList<>();
        for ( OrdineBodyWydelivery ordineBodyWydelivery : this.ordineWydelivery.getProdotti()) {
            if(!ordineBodyWydelivery.getVarianti().isEmpty()) {
                items.add(new DettaglioOrdineItemDialog("P", ordineBodyWydelivery.getDescrizioneProdotto(), ordineBodyWydelivery.getQty(), (ordineBodyWydelivery.getQty() * ordineBodyWydelivery.getPrezzoSingolo())));
                for ( OrdineVarianteWydelivery ordineVarianteWydelivery : ordineBodyWydelivery.getVarianti()) {
                    items.add(new DettaglioOrdineItemDialog((ordineVarianteWydelivery.getTipo() == 0 ? "V" : "I"), ordineVarianteWydelivery.getDescrizioneVariante(), ordineVarianteWydelivery.getQty(), ordineVarianteWydelivery.getTotale()));
                }
            }else{
                items.add(new DettaglioOrdineItemDialog("P", ordineBodyWydelivery.getDescrizioneProdotto(), ordineBodyWydelivery.getQty(), ordineBodyWydelivery.getTotale()));
            }
        }
        this.list.setAdapter(new ListCustomAdapter(this.getMContext(), items));

    }

    @Override
    protected void bindView() {
        this.title = findViewById(R.id.title);
        this.close = findViewById(R.id.close);
        this.speseConsegnaLayout = findViewById(R.id.speseConsegnaLayout);
        this.couponLayout = findViewById(R.id.scontoCouponLayout);

        this.txtNumero = findViewById(R.id.numero);
        this.txtDataOrdine = findViewById(R.id.dataOrdine);
        this.txtTipoConsegna = findViewById(R.id.tipoConsegna);
        this.txtDataOraConsegna = findViewById(R.id.dataOraConsegna);
        this.txtPagato = findViewById(R.id.pagato);
        this.txtMetodoPagamento = findViewById(R.id.metodoPagamento);
        this.consegnaLayout = findViewById(R.id.consegnaLayout);
        this.ulterioriInformazioniLayout = findViewById(R.id.ulterioriInformazioniLayout);
        this.txtCliente = findViewById(R.id.cliente);
        this.txtEmail = findViewById(R.id.email);
        this.txtTelefono = findViewById(R.id.telefono);
        this.txtIndirizzoConsegna = findViewById(R.id.indirizzoConsegna);
        this.txtNomeCognomeConsegna = findViewById(R.id.nomeCongomeConsegna);
        this.txtNote = findViewById(R.id.note);
        this.txtUlterioriInformazioni = findViewById(R.id.ulterioriInformazioni);
        this.noteLayout = findViewById(R.id.noteLayout);
        this.txtStato = findViewById(R.id.stato);
        this.list = findViewById(R.id.list);


        this.txtSubtotale = findViewById(R.id.subtotale);
        this.txtScontoServizioText = findViewById(R.id.scontoServizioText);
        this.txtScontoServizioValue = findViewById(R.id.scontoServizioValue);
        this.txtScontoCouponText = findViewById(R.id.scontoCouponText);
        this.txtScontoCouponValue = findViewById(R.id.scontoCouponValue);
        this.txtTotale = findViewById(R.id.totale);
        this.txtSpeseConsegna = findViewById(R.id.speseConsegnaValue);
        this.servizioLayout = findViewById(R.id.scontoServizioLayout);
    }

    /**
     * Adapter over the rows prepared in onCreate; it only reads them by position and never changes
     * the list.
     */
    private static class ListCustomAdapter extends BaseAdapter {
        private final Context mContext;
        private final ArrayList<DettaglioOrdineItemDialog> items;

        public ListCustomAdapter(Context mContext, ArrayList<DettaglioOrdineItemDialog> items) {
            this.mContext = mContext;
            this.items = items;
        }

        @Override
        public int getCount() {
            return this.items.size();
        }

        @Override
        public DettaglioOrdineItemDialog getItem(int pos) {
            // A position at or past the end returns null, which getView treats as nothing to fill.
            if (pos < this.items.size()) return items.get(pos);
            return null;
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, which holds because the item list never changes
            // after construction.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            ViewHolder holder;

            // A row is inflated only when no recycled view is offered. Its ViewHolder is stored in
            // the tag so that a recycled view finds its text views without another lookup.
            if (view == null) {
                LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = vi.inflate(R.layout.listview_row, parent, false);
                holder = new ViewHolder(view);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            DettaglioOrdineItemDialog item = getItem(position);
            if (item != null && holder != null) {
                try {
                    // The second row is hidden for every item type.
                    holder.secondRow.setVisibility(View.GONE);
                    switch (item.getTipo()) {
                        case "P":
                            holder.descrizione.setText(item.getDescrizione());
                            holder.qty.setText(item.getQty() + " x ");
                            holder.totale.setText(Utils.decimalFormat(item.getTotale()));
                            break;
                        case "I":
                            holder.descrizione.setText("-"+item.getDescrizione());
                            holder.qty.setText("\t"+item.getQty() + " x ");
                            holder.totale.setText(Utils.decimalFormat(item.getTotale()));
                            break;
                        case "V":
                            holder.descrizione.setText("+ "+item.getDescrizione());
                            holder.qty.setText("\t"+item.getQty() + " x ");
                            holder.totale.setText(Utils.decimalFormat(item.getTotale()));
                            break;
                    }
                } catch (Exception ex) {
                    // A failure while filling the row is logged and the view is still returned, so
                    // the list keeps drawing the remaining rows.
                    DebugLogger.getInstance().writeException(ex);
                }
            }
            return view;
        }

        /**
         * Caches the four child views of one inflated row, so a recycled view skips findViewById.
         */
        private static class ViewHolder {
            private final AppCompatTextView descrizione;
            private final AppCompatTextView qty;
            private final AppCompatTextView totale;
            private final LinearLayout secondRow;

            public ViewHolder(View view) {
                this.descrizione = view.findViewById(R.id.descrizione);
                this.qty = view.findViewById(R.id.qty);
                this.totale = view.findViewById(R.id.totale);
                this.secondRow = view.findViewById(R.id.secondRow);
            }
        }
    }
}
