/*
 * Shows one invoice's details in a dialog: the header, customer data, public-administration
 * references, the sale lines, a VAT summary, notes and totals. The constructor keeps the invoice
 * and a DBHandler, bindView looks up every widget from the layout, and onCreate reads the
 * customer, the linked sale (Venban) and its rows from the database and writes them into those
 * widgets. onCreate uses the widget fields right after calling super.onCreate with the layout, so
 * bindView must have assigned them by then. All lookups and sums run inside one try block, so any
 * exception is logged and the widgets not yet filled keep their layout or reset state.
 */
package it.obvedor.wycash.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import it.brasabex.utilslibrary.DateController;
import it.brasabex.utilslibrary.Precision;
import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.R;
import it.obvedor.wycash.adapters.RowDettaglioFatturaCustomAdapter;
import it.obvedor.wycash.adapters.RowIvaFatturaAdapter;
import it.obvedor.wycash.adapters.RowNoteAdapter;
import it.obvedor.wycash.database.data.DBHandler;
import it.obvedor.wycash.dialogs.custom.BasicDialog;
import it.obvedor.wycash.models.AliquotaIva;
import it.obvedor.wycash.models.ItemResocontoIva;
import it.obvedor.wycash.models.IvaAdapterObj;
import it.obvedor.wycash.models.Nota;
import it.obvedor.wycash.models.customer.Cliente;
import it.obvedor.wycash.models.ftpa.Fattura;
import it.obvedor.wycash.models.vendita.Venban;
import it.obvedor.wycash.models.vendita.VenbanRow;
import it.obvedor.wycash.utils.DebugLogger;
import it.obvedor.wycash.utils.TreeNode;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class DettaglioFatturaDialog extends BasicDialog {
    /**
     * Upper bound, in dp, for the height given to the sale-line list; 15 rows of INCREMENT_HEIGHT
     * reach it.
     */
    private static final int MAX_HEIGHT = 300;
    /**
     * Height in dp added to the sale-line list for each sale row read in onCreate.
     */
    private static final int INCREMENT_HEIGHT = 20;
    private final Fattura fattura;
    private final DBHandler dbHandler;
    private AppCompatTextView txtRagioneSocialeClienteFattura;
    private AppCompatTextView txtIndirizzoFattura;
    private AppCompatTextView txtCFPivaFattura;
    private AppCompatTextView txtInfoTestataFattura;
    private AppCompatTextView txtPagamentoFattura;
    private AppCompatTextView txtInfoFattura;
    private AppCompatTextView txtTotaleImponibileFattura;
    private AppCompatTextView txtTotaleIvaFattura;
    private AppCompatTextView txtTotaleFattura;
    private AppCompatTextView txtRifScontrinoFattura;
    private LinearLayout llPubblicaAmministrazione;
    private LinearLayout llPubblicaAmministrazioneTotali;
    private AppCompatTextView txtSplitPayment, txtPagare;
    private AppCompatTextView txtRiferimentoAmministrativo;
    private AppCompatTextView txtDescrizioneRiferimentoAmministrativo;
    private AppCompatTextView txtRiferimentoOrdine, txtDataOrdine;
    private AppCompatTextView txtCup, txtCig;
    private RecyclerView listViewFattura;
    private RecyclerView listViewIvaFattura;
    private ImageButton btnCloseDettaglioFattura;
    private AppCompatTextView txtTitleFattura;
    private RecyclerView listViewNote;
    private AppCompatTextView datiDest;
    private LinearLayout llNote;
    /**
     * Receipt notes followed by invoice notes, filled in onCreate only when the linked sale is
     * found.
     */
    private ArrayList<Nota> notas;

    /**
     * Stores the invoice to display and the handler obtained through DBHandler.getInstance; no
     * data is read until onCreate.
     */
    public DettaglioFatturaDialog(Context context, Fattura f) {
        super(context);
        fattura = f;
        dbHandler = DBHandler.getInstance(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.dialog_dettaglio_fattura);
        // Payment text and the public-administration views start empty or gone, and later steps
        // show them only when the invoice carries the matching data.
        txtPagamentoFattura.setText("");
        llPubblicaAmministrazione.setVisibility(View.GONE);
        llPubblicaAmministrazioneTotali.setVisibility(View.GONE);
        txtDescrizioneRiferimentoAmministrativo.setVisibility(View.GONE);
        txtRiferimentoAmministrativo.setVisibility(View.GONE);

        btnCloseDettaglioFattura.setOnClickListener(view -> DettaglioFatturaDialog.this.dismiss());

        // Title and header get the same text: label, number/series, second label, then the invoice
        // date as returned by getDataFattura.
        txtTitleFattura.setText(getResources().getString(R.string.ft12) +" "+fattura.getNumeroFattura()+"/"+fattura.getSerieFattura()+" "+ getResources().getString(R.string.ft13) + " " + fattura.getDataFattura());
        txtInfoTestataFattura.setText(getResources().getString(R.string.ft12) + " " + fattura.getNumeroFattura()+"/"+fattura.getSerieFattura() + " "+ getResources().getString(R.string.ft13) + " " + fattura.getDataFattura());

        try {

            // A destination with id 0 counts as absent, just like a null one, and hides the
            // destination view.
            if (fattura.getDestinazione() == null || fattura.getDestinazione().getId() == 0) {
                datiDest.setVisibility(View.GONE);
            } else {
                datiDest.setText(getString(R.string.destinazione)+"\n"+fattura.getDestinazione().toPrint(true));
            }

            // When the customer is not found, everything below is skipped, including the sale
            // lines, VAT summary, notes and totals.
            Cliente cliente = dbHandler.getClienteById(fattura.getIdCliente());
            if (cliente != null) {
                txtRagioneSocialeClienteFattura.setText(cliente.getRagioneSociale());
                StringBuilder indirizzo = new StringBuilder();
                // Postcode, city and province are appended only when the street is not empty, each
                // preceded by a bare comma, giving for example "street,postcode,city,province"
                // with missing parts left out.
                if (!cliente.getIndirizzo().trim().isEmpty()) {
                    indirizzo.append(cliente.getIndirizzo());
                    if (!cliente.getCap().trim().isEmpty()) {
                        indirizzo.append(",");
                        indirizzo.append(cliente.getCap());
                    }
                    if (!cliente.getCity().trim().isEmpty()) {
                        indirizzo.append(",");
                        indirizzo.append(cliente.getCity());
                    }
                    if (!cliente.getProvincia().trim().isEmpty()) {
                        indirizzo.append(",");
                        indirizzo.append(cliente.getProvincia());
                    }
                    txtIndirizzoFattura.setText(indirizzo.toString());
                } else {
                    txtIndirizzoFattura.setText("");
                }
                // With only a VAT number the text starts with a space (" PIVA: ..."), since that
                // prefix is written for the case where the CF precedes it.
                StringBuilder cfPiva = new StringBuilder();
                if (!cliente.getCf().trim().isEmpty()) {
                    cfPiva.append("CF: ");
                    cfPiva.append(cliente.getCf());
                }
                if (!cliente.getPiva().trim().isEmpty()) {
                    cfPiva.append(" PIVA: ");
                    cfPiva.append(cliente.getPiva());
                }
                txtCFPivaFattura.setText(cfPiva.toString());

                // Only the order reference, order date, CUP and CIG set this flag; the
                // administrative reference views change their own visibility but not the
                // container's.
                boolean visible = false;

                if (fattura.getFtPaData().getRiferimentoAmministrativo() != null) {
                    if (!StringUtils.isEmpty(fattura.getFtPaData().getRiferimentoAmministrativo().getDescrizione())) {
                        txtDescrizioneRiferimentoAmministrativo.setText(fattura.getFtPaData().getRiferimentoAmministrativo().getDescrizione());
                        txtDescrizioneRiferimentoAmministrativo.setVisibility(View.VISIBLE);
                    }
                    if (!StringUtils.isEmpty(fattura.getFtPaData().getRiferimentoAmministrativo().getRiferimento())) {
                        txtRiferimentoAmministrativo.setText(fattura.getFtPaData().getRiferimentoAmministrativo().getRiferimento());
                        txtRiferimentoAmministrativo.setVisibility(View.VISIBLE);
                    }
                }

                if (!StringUtils.isEmpty(fattura.getFtPaData().getRiferimentoOrdineFattura().getRiferimentoOrdine())) {
                    txtRiferimentoOrdine.setText("Riferimento Ordine: " + fattura.getFtPaData().getRiferimentoOrdineFattura().getRiferimentoOrdine());
                    visible = true;
                }

                if (!StringUtils.isEmpty(fattura.getFtPaData().getRiferimentoOrdineFattura().getDataOrdine())) {
                    txtDataOrdine.setText("Data Ordine: " + fattura.getFtPaData().getRiferimentoOrdineFattura().getDataOrdine());
                    visible = true;
                }

                if (!StringUtils.isEmpty(fattura.getFtPaData().getCup())) {
                    txtCup.setText("CUP: " + fattura.getFtPaData().getCup());
                    visible = true;
                }

                if (!StringUtils.isEmpty(fattura.getFtPaData().getCig())) {
                    txtCig.setText("CIG: " + fattura.getFtPaData().getCig());
                    visible = true;
                }

                if (visible) {
                    llPubblicaAmministrazione.setVisibility(View.VISIBLE);
                }

                // Pads the cashier id to eight characters and turns every space into a zero, so 42
                // becomes "      42" and then "00000042".
                txtInfoFattura.setText(String.format("%8s", fattura.getIdCassiere()).replace(' ', '0'));
                // If the linked sale is missing, the receipt reference, payment, lines, VAT
                // summary, notes and totals are all left unfilled.
                Venban vb = dbHandler.getVenbanByIdVenban(fattura.getIdVenban());

                if (vb != null) {
                    // The receipt reference is built in every case but hidden for direct invoices
                    // and credit notes, where a flag equals 1.
                    txtRifScontrinoFattura.setText(getResources().getString(R.string.rps26) + fattura.getNumeroScontrino()+" del "+DateController.getInstance(getMContext()).toCurrentPatternData(vb.getData()));
                    if (fattura.getFatturaDiretta() == 1 || fattura.getNotaCredito() == 1) {
                        txtRifScontrinoFattura.setVisibility(View.GONE);
                    }

                    if (fattura.getPagamentoFTPA() != null) {
                        txtPagamentoFattura.setText(fattura.getPagamentoFTPA().getDescrizione());
                    }
                    TreeNode<VenbanRow> returned = dbHandler.getVenbanRowsByVenbanId(vb.getId(), false);
                    int altezza = 0;
                    HashMap<Integer, ItemResocontoIva> righeIva = new HashMap<>();
                    // Groups the rows by VAT id, splitting each gross row total into taxable and
                    // tax as 100 × total / (100 + rate); a row of 122 at rate 22 gives 100 taxable
                    // and 22 tax, each rounded half up to six decimals. A row whose rate lookup
                    // returns null is left out of the summary but still adds height and still
                    // shows in the line list.
                    for (VenbanRow vbr : returned.toValueList()) {
                        if (!righeIva.containsKey(vbr.getIdIva())) {
                            AliquotaIva iva = dbHandler.getAliquotaIvaById(vbr.getIdIva());
                            if (iva != null) {
                                double imponibile = Precision.round(100D * (vbr.getTotale() / (100D + iva.getAliquota())), 6, BigDecimal.ROUND_HALF_UP);
                                double importoIva = Precision.round(vbr.getTotale() - imponibile, 6, BigDecimal.ROUND_HALF_UP);
                                ItemResocontoIva item = new ItemResocontoIva(imponibile, importoIva, iva.getDescrizione());
                                righeIva.put(vbr.getIdIva(), item);
                            }
                        } else {
                            ItemResocontoIva item = righeIva.get(vbr.getIdIva());
                            AliquotaIva iva = dbHandler.getAliquotaIvaById(vbr.getIdIva());
                            if (iva != null) {
                                double imponibile = Precision.round(100D * (vbr.getTotale() / (100D + iva.getAliquota())), 6, BigDecimal.ROUND_HALF_UP);
                                double importoIva = Precision.round(vbr.getTotale() - imponibile, 6, BigDecimal.ROUND_HALF_UP);
                                item.setImponibile(item.getImponibile() + imponibile);
                                item.setIva(item.getIva() + importoIva);
                                righeIva.put(vbr.getIdIva(), item);
                            }
                        }
                        // Each row adds 20 dp whether or not its rate was found: 8 rows give 160
                        // dp, while 20 rows give 400 and are cut to 300 below.
                        altezza += INCREMENT_HEIGHT;
                    }

                    if (altezza > MAX_HEIGHT) {
                        altezza = MAX_HEIGHT;
                    }

                    // The capped dp height is turned into pixels with Utils.dpToPx and applied at
                    // full parent width.
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utils.dpToPx(altezza));
                    listViewFattura.setLayoutParams(params);

                    // Sums the grouped amounts and builds the VAT rows; the HashMap sets their
                    // order, not the order in which the rows came.
                    Iterator<Map.Entry<Integer, ItemResocontoIva>> it = righeIva.entrySet().iterator();
                    double totaleImponibile = 0d;
                    double totaleIva = 0d;
                    ArrayList<IvaAdapterObj> list = new ArrayList<>();
                    while (it.hasNext()) {
                        Map.Entry<Integer, ItemResocontoIva> pair = it.next();
                        ItemResocontoIva item = pair.getValue();
                        totaleImponibile += item.getImponibile();
                        totaleIva += item.getIva();
                        list.add(new IvaAdapterObj(pair.getKey(), item.getDescrizioneIva(), item.getImponibile(), item.getIva()));
                    }

                    // Under split payment the summed tax is shown as the split-payment amount and
                    // the summed taxable as the amount to pay.
                    if (fattura.isSplitPayment()) {
                        txtSplitPayment.setText(Utils.decimalFormat(totaleIva));
                        txtPagare.setText(Utils.decimalFormat(totaleImponibile));
                        llPubblicaAmministrazioneTotali.setVisibility(View.VISIBLE);
                    }

                    listViewFattura.setLayoutManager(new LinearLayoutManager(getMContext(), LinearLayoutManager.VERTICAL, false));
                    // The line list is filled from a second toValueList call on the same row tree
                    // used for the VAT grouping.
                    RowDettaglioFatturaCustomAdapter adapter = new RowDettaglioFatturaCustomAdapter(getMContext(), returned.toValueList());
                    listViewFattura.setAdapter(adapter);

                    // Receipt notes come first and invoice notes are appended after them; the
                    // notes section is hidden unless the combined list has entries.
                    notas = dbHandler.getNoteScontrinoByVenbanId(fattura.getIdVenban());
                    notas.addAll(dbHandler.getNoteFattura(fattura.getId()));
                    llNote.setVisibility(View.GONE);

                    if (notas != null && !notas.isEmpty()) {
                        llNote.setVisibility(View.VISIBLE);
                        listViewNote.setLayoutManager(new LinearLayoutManager(getMContext(), LinearLayoutManager.VERTICAL, false));
                        RowNoteAdapter adapterNote = new RowNoteAdapter(getMContext(), notas);
                        listViewNote.setAdapter(adapterNote);
                    }

                    listViewIvaFattura.setLayoutManager(new LinearLayoutManager(getMContext(), LinearLayoutManager.VERTICAL, false));
                    RowIvaFatturaAdapter adapterIva = new RowIvaFatturaAdapter(getMContext(), list);
                    listViewIvaFattura.setAdapter(adapterIva);

                    txtTotaleImponibileFattura.setText(Utils.decimalFormat(totaleImponibile));
                    txtTotaleIvaFattura.setText(Utils.decimalFormat(totaleIva));
                    // The grand total is the sale's stored total, not the sum of the computed
                    // taxable and tax, so rounding in the split does not change it.
                    txtTotaleFattura.setText(Utils.decimalFormat(vb.getTotale()));
                }
            }
        } catch (Exception e) {
            // Any exception in the filling steps is only logged; the dialog stays open showing
            // whatever was set before the failure.
            DebugLogger.getInstance().writeException(e);
        }
    }

    @Override
    protected void bindView() {
        txtRagioneSocialeClienteFattura = findViewById(R.id.ragioneSocialeFattura);
        txtIndirizzoFattura = findViewById(R.id.indirizzoFattura);
        txtCFPivaFattura = findViewById(R.id.cfpivaFattura);
        txtInfoTestataFattura = findViewById(R.id.infoTestataFattura);
        txtPagamentoFattura = findViewById(R.id.pagamentoFattura);
        txtInfoFattura = findViewById(R.id.infoFattura);
        llPubblicaAmministrazione = findViewById(R.id.llPubblicaAmministrazione);
        llPubblicaAmministrazioneTotali = findViewById(R.id.llPubblicaAmministrazioneTotali);
        txtPagare = findViewById(R.id.totaleAPagare);
        txtSplitPayment = findViewById(R.id.totaleSplitPayment);
        txtRiferimentoAmministrativo = findViewById(R.id.riferimentoAmministativo);
        txtDescrizioneRiferimentoAmministrativo = findViewById(R.id.descrizioneRiferimentoAmministativo);
        txtRiferimentoOrdine = findViewById(R.id.riferimentoOrdine);
        txtDataOrdine = findViewById(R.id.dataOrdine);
        txtCup = findViewById(R.id.cup);
        txtCig = findViewById(R.id.cig);
        txtTotaleImponibileFattura = findViewById(R.id.totaleImponibileFattura);
        txtTotaleIvaFattura = findViewById(R.id.totaleIvaFattura);
        txtTotaleFattura = findViewById(R.id.totaleFattura);
        txtRifScontrinoFattura = findViewById(R.id.rifScontrinoFattura);
        listViewFattura = findViewById(R.id.listViewFattura);
        listViewIvaFattura = findViewById(R.id.listViewIvaFattura);
        btnCloseDettaglioFattura = findViewById(R.id.closeFatturaDialog);
        txtTitleFattura = findViewById(R.id.titleFattura);
        listViewNote = findViewById(R.id.listNote);
        datiDest = findViewById(R.id.datiDest);
        llNote = findViewById(R.id.llNoteFattura);
    }
}
