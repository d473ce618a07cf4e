/*
 * Shows a read-only detail view of a summary invoice that groups several sales. It fills the
 * header, the customer block, the public-administration references, a list of the grouped sales, a
 * per-rate VAT breakdown, the totals and the notes. bindView assigns every view field, and
 * onCreate reads those fields after super.onCreate, so bindView must have run by then. The
 * customer, sales, rows, VAT rates and notes are loaded through DBHandler. The VAT figures are
 * recomputed here from the sale rows rather than read from the invoice. If the customer lookup
 * returns null, only the title, header and payment text are filled.
 */
package it.obvedor.wycash.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import it.brasabex.utilslibrary.Precision;
import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.R;
import it.obvedor.wycash.adapters.RowDettaglioFatturaRiepilogativaCustomAdapter;
import it.obvedor.wycash.adapters.RowIvaFatturaRiepilogativaAdapter;
import it.obvedor.wycash.adapters.RowNoteAdapter;
import it.obvedor.wycash.controllers.MessageController;
import it.obvedor.wycash.database.data.DBHandler;
import it.obvedor.wycash.dialogs.custom.BasicDialog;
import it.obvedor.wycash.evalue.DialogType;
import it.obvedor.wycash.models.AliquotaIva;
import it.obvedor.wycash.models.ItemResocontoIva;
import it.obvedor.wycash.models.IvaAdapterObj;
import it.obvedor.wycash.models.Nota;
import it.obvedor.wycash.models.customer.Cliente;
import it.obvedor.wycash.models.ftpa.Fattura;
import it.obvedor.wycash.models.vendita.Venban;
import it.obvedor.wycash.models.vendita.VenbanRow;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;

public class DettaglioFatturaRiepilogativaDialog extends BasicDialog {
    /**
     * Upper bound, in dp, for the height of the sales list, so a long invoice scrolls inside the
     * list instead of growing the dialog.
     */
    private static final int MAX_HEIGHT = 300;
    /**
     * Height in dp given to each sale and each VAT row when the two lists are sized.
     */
    private static final int INCREMENT_HEIGHT = 20;
    private final Fattura fattura;
    private final DBHandler dbHandler;
    /**
     * Bound in bindView; the datiDest text is hidden when the invoice has no destination with a
     * non-zero id.
     */
    private AppCompatTextView datiDest,txtRagioneSocialeClienteFattura,txtIndirizzoFattura,txtCFPivaFattura,txtInfoTestataFattura,txtInfoFattura,txtRiferimentoAmministrativo,txtDescrizioneRiferimentoAmministrativo,txtRiferimentoOrdine,txtDataOrdine,txtCup,txtCig;
    private AppCompatTextView txtPagare,txtSplitPayment;
    private AppCompatTextView txtTotaleImponibileFattura,txtTotaleIvaFattura,txtTotaleFattura,txtPagamentoFattura,txtTitleFattura;
    private RecyclerView listViewFattura,listViewNote;
    private ListView listViewIvaFattura;
    private LinearLayout llPubblicaAmministrazione,llPubblicaAmministrazioneTotali,llNote;
    private ImageButton btnCloseDettaglioFattura;

    /**
     * Notes of every grouped sale, followed by the notes of the invoice itself, shown together in
     * listViewNote.
     */
    private ArrayList<Nota> notas;

    /**
     * Only stores the invoice and the database handle; all loading is done in onCreate.
     */
    public DettaglioFatturaRiepilogativaDialog(Context context, Fattura fattura) {
        super(context);
        this.fattura = fattura;
        dbHandler = DBHandler.getInstance(context);
    }

    /**
     * Builds the whole content in one pass, since the dialog never refreshes after it is shown.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState,R.layout.dialog_dettaglio_fattura_riepilogativa);
        // Cleared first so that an invoice without payment data shows an empty field.
        txtPagamentoFattura.setText("");
        btnCloseDettaglioFattura.setOnClickListener(v -> dismiss());
        // The same "number/series date" text goes to both the title bar and the header block.
        txtTitleFattura.setText(getResources().getString(R.string.ft12)+" "+fattura.getNumeroFattura()+"/"+fattura.getSerieFattura()+" "+
                getResources().getString(R.string.ft13)+" "+fattura.getDataFattura());
        txtInfoTestataFattura.setText(getResources().getString(R.string.ft12)+" "+fattura.getNumeroFattura()+"/"+fattura.getSerieFattura()+" "+
                getResources().getString(R.string.ft13)+" "+fattura.getDataFattura());
        if(fattura.getPagamentoFTPA()!=null)
            txtPagamentoFattura.setText(fattura.getPagamentoFTPA().getDescrizione());
        // Every customer-dependent section, including the sales and the totals, is filled only
        // when this lookup finds a customer.
        Cliente customer = dbHandler.getClienteById(fattura.getIdCliente());
        if(customer!=null){
            txtRagioneSocialeClienteFattura.setText(customer.getRagioneSociale());
            StringBuilder str  = new StringBuilder();
            // Cap, city and province are appended, comma-separated, only when the street is
            // non-empty; without a street the whole address is blank.
            if(!customer.getIndirizzo().trim().isEmpty()){
                str.append(customer.getIndirizzo());
                if(!customer.getCap().trim().isEmpty()){
                    str.append(",");
                    str.append(customer.getCap());
                }
                if(!customer.getCity().trim().isEmpty()){
                    str.append(",");
                    str.append(customer.getCity());
                }
                if(!customer.getProvincia().trim().isEmpty()){
                    str.append(",");
                    str.append(customer.getProvincia());
                }
                txtIndirizzoFattura.setText(str.toString());
            }
            else
                txtIndirizzoFattura.setText("");

            // A destination whose id is 0 counts as absent, the same as null.
            if(fattura.getDestinazione()!=null && fattura.getDestinazione().getId() != 0) {
                datiDest.setText(getString(R.string.destinazione) + "\n" + fattura.getDestinazione().toPrint(true));
            } else{
                datiDest.setVisibility(View.GONE);
            }

            // For example, CF "X" and PIVA "Y" give "CF: X PIVA: Y"; the space is added only when
            // both are present.
            str = new StringBuilder();
            if(!customer.getCf().trim().isEmpty()) {
                str.append("CF: ");
                str.append(customer.getCf());
            }
            if(!customer.getPiva().trim().isEmpty()){
                if(str.length() > 0)
                    str.append(" ");
                str.append("PIVA: ");
                str.append(customer.getPiva());
            }
            txtCFPivaFattura.setText(str.toString());

            // Both reference views start hidden in bindView and are shown one by one, only when
            // their own text is non-empty.
            if (fattura.getFtPaData().getRiferimentoAmministrativo() != null ) {
                if(!StringUtils.isEmpty(fattura.getFtPaData().getRiferimentoAmministrativo().getDescrizione())){
                    txtDescrizioneRiferimentoAmministrativo.setText(fattura.getFtPaData().getRiferimentoAmministrativo().getDescrizione());
                    txtDescrizioneRiferimentoAmministrativo.setVisibility(View.VISIBLE);
                }
                if(!StringUtils.isEmpty(fattura.getFtPaData().getRiferimentoAmministrativo().getRiferimento())){
                    txtRiferimentoAmministrativo.setText(fattura.getFtPaData().getRiferimentoAmministrativo().getRiferimento());
                    txtRiferimentoAmministrativo.setVisibility(View.VISIBLE);
                }
            }

            // The public-administration block stays hidden unless at least one of order reference,
            // order date, CUP or CIG has text.
            boolean isVisible = false;
            if(!StringUtils.isEmpty(fattura.getFtPaData().getRiferimentoOrdineFattura().getRiferimentoOrdine())){
                txtRiferimentoOrdine.setText("Riferimento Ordine: "+fattura.getFtPaData().getRiferimentoOrdineFattura().getRiferimentoOrdine());
                isVisible = true;
            }
            if(!StringUtils.isEmpty(fattura.getFtPaData().getRiferimentoOrdineFattura().getDataOrdine())){
                txtDataOrdine.setText("Data Ordine: "+fattura.getFtPaData().getRiferimentoOrdineFattura().getDataOrdine());
                isVisible = true;
            }
            if(!StringUtils.isEmpty(fattura.getFtPaData().getCup())){
                txtCup.setText("CUP: "+fattura.getFtPaData().getCup());
                isVisible = true;
            }
            if(!StringUtils.isEmpty(fattura.getFtPaData().getCig())){
                txtCig.setText("CIG: "+fattura.getFtPaData().getCig());
                isVisible = true;
            }
            if(isVisible)
                llPubblicaAmministrazione.setVisibility(View.VISIBLE);

            // Left-pads the cashier id to eight characters with zeros, so 42 becomes "00000042".
            txtInfoFattura.setText(String.format("%8s",fattura.getIdCassiere()).replace(' ','0'));

            // Any failure while parsing the id list or loading from the database stops the
            // remaining steps and shows an error message instead.
            try {
                JSONArray array = new JSONArray(fattura.getListOfVenbanId());
                HashMap<Integer, ItemResocontoIva> ivaList = new HashMap<>();
                Venban v;
                AliquotaIva aliquota;
                int heightVendite = 0;
                ArrayList<Venban> venbanXList = new ArrayList<>();
                notas = new ArrayList<>();
                //Recupero le vendite indicate
                for (int i = 0; i < array.length(); i++) {
                    // The invoice stores the ids of its sales as a JSON array; each id loads the
                    // sale, its notes and its rows.
                    long idVenban = array.getInt(i);
                    v = dbHandler.getVenbanByIdVenban(idVenban);
                    notas.addAll(dbHandler.getNoteScontrinoByVenbanId(idVenban));
                    venbanXList.add(v);
                    for (VenbanRow row : dbHandler.getVenbanRowsByVenbanId(idVenban,false).toValueList()) {
                        //Scorro le righe e accumulo imponibile e iva per aliquota
                        aliquota = dbHandler.getAliquotaIvaById(row.getIdIva());
                        // Rows whose VAT rate is not found add nothing to the totals. Row totals
                        // include VAT, so the taxable amount is extracted: a total of 122 at rate
                        // 22 gives 122/122*100 = 100 taxable and 22 VAT.
                        if(aliquota!=null){
                            // arrotondamento a 6 decimali, modalita' 4 (half up)
                            double rowImporto = Precision.round(((row.getTotale()/(aliquota.getAliquota()+100))*100), 6, BigDecimal.ROUND_HALF_UP);
                            double rowIva = Precision.round((row.getTotale()-rowImporto), 6, BigDecimal.ROUND_HALF_UP);
                            // Rows are grouped by VAT rate id, so every row with the same rate
                            // adds to a single summary entry.
                            if(!ivaList.containsKey(row.getIdIva())){
                                ivaList.put(row.getIdIva(),new ItemResocontoIva(rowImporto,rowIva,aliquota.getDescrizione()));
                            } else {
                                //Aumento
                                ItemResocontoIva item = ivaList.get(row.getIdIva());
                                item.setImponibile(item.getImponibile()+rowImporto);
                                item.setIva(item.getIva()+rowIva);
                                ivaList.put(row.getIdIva(),item);
                            }
                        }
                    }
                    // One height step per sale: 3 sales give 60 dp, and 20 sales give 400 dp,
                    // which is capped to 300.
                    heightVendite += INCREMENT_HEIGHT;
                }

                if(heightVendite>MAX_HEIGHT)
                    heightVendite = MAX_HEIGHT;
                // An explicit height is needed because the list sits in a LinearLayout and is
                // sized from the number of sales.
                listViewFattura.setLayoutParams( new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Utils.dpToPx(heightVendite)));
                listViewFattura.setLayoutManager(new LinearLayoutManager(getMContext(), RecyclerView.VERTICAL,false));
                listViewFattura.setAdapter(new RowDettaglioFatturaRiepilogativaCustomAdapter(getMContext(),venbanXList));

                double imponibile = 0;
                double iva = 0;
                ArrayList<IvaAdapterObj> items = new ArrayList<>();
                int sizeLw = 0;
                // The grand totals are the sums over all rate entries. HashMap iteration order is
                // not defined, so the order of the VAT rows is not fixed.
                for(Map.Entry<Integer, ItemResocontoIva> entry : ivaList.entrySet()){
                    ItemResocontoIva c = entry.getValue();
                    imponibile+=c.getImponibile();
                    iva+=c.getIva();
                    items.add(new IvaAdapterObj(entry.getKey(),c.getDescrizioneIva(),c.getImponibile(),c.getIva()));
                    sizeLw += INCREMENT_HEIGHT;
                }

                // With split payment, the VAT total is shown as the split amount and only the
                // taxable total as the amount to pay.
                if(fattura.isSplitPayment()){
                    txtSplitPayment.setText(Utils.decimalFormat(iva));
                    txtPagare.setText(Utils.decimalFormat(imponibile));
                    llPubblicaAmministrazioneTotali.setVisibility(View.VISIBLE);
                }

                // The VAT list gets its full height, 20 dp per rate with no cap, so it never
                // scrolls.
                listViewIvaFattura.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Utils.dpToPx(sizeLw)));
                listViewIvaFattura.setAdapter(new RowIvaFatturaRiepilogativaAdapter(getMContext(),items));

                txtTotaleImponibileFattura.setText(Utils.decimalFormat(imponibile));
                txtTotaleIvaFattura.setText(Utils.decimalFormat(iva));
                txtTotaleFattura.setText(Utils.decimalFormat(imponibile+iva));

                // The invoice's own notes go after the notes collected from its sales.
                notas.addAll(dbHandler.getNoteFattura(fattura.getId()));
                llNote.setVisibility(View.GONE);
                if(notas!=null && !notas.isEmpty()){
                    llNote.setVisibility(View.VISIBLE);
                    listViewNote.setLayoutManager(new LinearLayoutManager(getMContext(), RecyclerView.VERTICAL,false));
                    listViewNote.setAdapter(new RowNoteAdapter(getMContext(),notas));
                }
            } catch (Exception e) {
                // The error dialog dismisses this dialog when its button is pressed.
                MessageController.generateMessage(getMContext(),null,DialogType.ERROR,getResources().getString(R.string.ft17)+" " +e.getMessage(), v -> dismiss());
            }
        }
    }

    /**
     * Looks up every view from the layout set in onCreate; the visibility set here is the default
     * that onCreate may override.
     */
    @Override
    protected void bindView() {
        datiDest = findViewById(R.id.datiDest);
        txtRagioneSocialeClienteFattura = findViewById(R.id.ragioneSocialeFattura);
        txtIndirizzoFattura = findViewById(R.id.indirizzoFattura);
        txtCFPivaFattura = findViewById(R.id.cfpivaFattura);
        txtInfoTestataFattura = findViewById(R.id.infoTestataFattura);
        txtInfoFattura = findViewById(R.id.infoFattura);
        llPubblicaAmministrazione = findViewById(R.id.llPubblicaAmministrazione);
        llPubblicaAmministrazioneTotali = findViewById(R.id.llPubblicaAmministrazioneTotali);
        // Both public-administration blocks start hidden; onCreate shows them only when there is
        // data for them.
        llPubblicaAmministrazione.setVisibility(View.GONE);
        llPubblicaAmministrazioneTotali.setVisibility(View.GONE);
        txtPagare = findViewById(R.id.totaleAPagare);
        txtSplitPayment = findViewById(R.id.totaleSplitPayment);
        txtRiferimentoAmministrativo = findViewById(R.id.riferimentoAmministativo);
        txtDescrizioneRiferimentoAmministrativo = findViewById(R.id.descrizioneRiferimentoAmministativo);
        // Both administrative-reference views start hidden and onCreate shows each one only when
        // it has text.
        txtDescrizioneRiferimentoAmministrativo.setVisibility(View.GONE);
        txtRiferimentoAmministrativo.setVisibility(View.GONE);
        txtRiferimentoOrdine = findViewById(R.id.riferimentoOrdine);
        txtDataOrdine = findViewById(R.id.dataOrdine);
        txtCup = findViewById(R.id.cup);
        txtCig = findViewById(R.id.cig);
        txtTotaleImponibileFattura = findViewById(R.id.totaleImponibileFattura);
        txtTotaleIvaFattura = findViewById(R.id.totaleIvaFattura);
        txtTotaleFattura = findViewById(R.id.totaleFattura);
        listViewFattura = findViewById(R.id.listViewFattura);
        listViewIvaFattura = findViewById(R.id.listViewIvaFattura);
        btnCloseDettaglioFattura = findViewById(R.id.closeFatturaDialog);
        listViewNote = findViewById(R.id.listNote);
        llNote = findViewById(R.id.llNoteFattura);
        txtPagamentoFattura = findViewById(R.id.pagamentoFattura);
        txtTitleFattura = findViewById(R.id.titleFattura);
    }


}
