/*
 * Turns one scanned scale-ticket string into sale rows. The constructor detects the scale type
 * from the digits. doInBackground cuts the string into fixed-width records for that type, looks up
 * each code as a product, builds a MovimentoRisto for every match and collects the unmatched codes
 * separately. onPostExecute then either writes the rows at once through WriteMovimenti or first
 * lists the unmatched codes and writes the matched rows when that list is dismissed. movimenti and
 * pluNotFind are filled on the worker thread and read only after it ends.
 */
package it.obvedor.wycash.workers;

import android.content.Context;
import android.os.AsyncTask;

import it.obvedor.wycash.R;
import it.obvedor.wycash.adapters.AdapterString;
import it.obvedor.wycash.controllers.CodiciBilanciaController;
import it.obvedor.wycash.controllers.MessageController;
import it.obvedor.wycash.database.data.DBHandler;
import it.obvedor.wycash.dialogs.DialogListBasic;
import it.obvedor.wycash.dialogs.custom.CustomProgressDialog;
import it.obvedor.wycash.evalue.DialogType;
import it.obvedor.wycash.interfaces.IOperation;
import it.obvedor.wycash.models.MovimentoRisto;
import it.obvedor.wycash.models.cards.fidelity.Fidelity;
import it.obvedor.wycash.models.products.Prodotto;
import it.obvedor.wycash.models.products.productfiltres.GetByPlu;
import it.obvedor.wycash.models.risto.Tavolo;
import it.obvedor.wycash.models.users.Cassiere;
import it.obvedor.wycash.utils.DebugLogger;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

public class BarcodeBilanceWorker extends AsyncTask<Void, Boolean, Boolean> {

    private final String lettura;
    private final DBHandler dbHandler;
    private final Context mContext;
    private final Cassiere cassiere;
    private final Tavolo thisTavolo;
    private final Fidelity fidelity;
    private final IOperation iOperation;
    private final int turno;
    private final int idListino;
    private final CodiciBilanciaController.TypeBilancia tipoBilancia;
    private CustomProgressDialog pd;
    private ArrayList<MovimentoRisto> movimenti;
    private ArrayList<String> pluNotFind;

    public BarcodeBilanceWorker(Context context, Cassiere cassiere, Tavolo thisTavolo, Fidelity fidelity,
                                int idListino, int turno, String cifreBarcode, IOperation iOperation) {
        this.lettura = cifreBarcode;
        this.cassiere = cassiere;
        this.dbHandler = DBHandler.getInstance(context);
        this.thisTavolo = thisTavolo;
        this.fidelity = fidelity;
        this.turno = turno;
        this.idListino = idListino;
        this.mContext = context;
        this.iOperation = iOperation;
        // The type is fixed here, before execution. It chooses both the record layout in
        // doInBackground and the dialog wording in onPostExecute.
        tipoBilancia = CodiciBilanciaController.getTipoBilancia(cifreBarcode);
    }

    @Override
    protected void onPreExecute() {
        pd = new CustomProgressDialog(mContext);
        pd.setTitle(R.string.waiting);
        pd.setMessage(mContext.getString(R.string.ma_str9));
        pd.show();
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        boolean pesoOk;

        try {
            movimenti = new ArrayList<>();
            pluNotFind = new ArrayList<>();
            // Without a fidelity card every row gets an empty card number rather than null.
            String numCard = fidelity != null ? fidelity.getNumCard() : "";

            pesoOk = true;
            // A null scale type throws inside the switch and ends in the catch, which returns
            // false.
            switch (tipoBilancia) {
                case DIGI:
                    // DIGI has a 35-character header followed by 28-character records. For
                    // example, a 91-character string gives (91-35)/28 = 2 records at offsets 35
                    // and 63, and leftover characters are ignored. A string shorter than the
                    // header gives a count of zero or less, so the loop does not run.
                    int puntiDigi = (lettura.length() - 35) / 28;
                    for (int idigi = 0; idigi < puntiDigi; idigi++) {
                        int indexOperazioneDigi = 35 + (idigi * 28);
                        String plu = CodiciBilanciaController.getEANDIGI(lettura, indexOperazioneDigi);
                        // Records with an empty code are skipped and not reported as missing.
                        if (StringUtils.isEmpty(plu)) continue;

                        Prodotto prodotto = dbHandler.getProduct(new GetByPlu(plu));
                        if (prodotto == null) {
                            pluNotFind.add(plu);
                        } else
                            movimenti.add(CodiciBilanciaController.getMovimentoDIGI(lettura, indexOperazioneDigi, prodotto, cassiere, idListino, thisTavolo, turno, numCard));
                    }
                    break;
                case HELMAC:
                    // HELMAC has no header and 54-character records starting at 0, so 108
                    // characters give two records at 0 and 54.
                    int puntiPlu = lettura.length() / 54;
                    for (int iRow = 0; iRow < puntiPlu; iRow++) {
                        int startFrom = 54 * iRow;
                        String plu = CodiciBilanciaController.getPLUHELMAC(lettura, startFrom);
                        if (StringUtils.isEmpty(plu)) continue;
                        Prodotto prodotto = dbHandler.getProduct(new GetByPlu(plu));

                        if (prodotto == null) {
                            pluNotFind.add(plu);
                        } else
                            movimenti.add(CodiciBilanciaController.getMovimentoHELMAC(lettura, startFrom, prodotto, cassiere, idListino, thisTavolo, turno, numCard));
                    }
                    break;
                case BIZERBA:
                    // BIZERBA has a 35-character header and 20-character records, read with the
                    // DIGI extractors. 75 characters give (75-35)/20 = 2 records at 35 and 55.
                    int puntiBizerba = (lettura.length() - 35) / 20;
                    for (int iBizerba = 0; iBizerba < puntiBizerba; iBizerba++) {
                        int indexOperazioneDigi = 35 + (iBizerba * 20);
                        String plu = CodiciBilanciaController.getEANDIGI(lettura, indexOperazioneDigi);
                        if (StringUtils.isEmpty(plu)) continue;

                        Prodotto prodotto = dbHandler.getProduct(new GetByPlu(plu));
                        if (prodotto == null) {
                            pluNotFind.add(plu);
                        } else
                            movimenti.add(CodiciBilanciaController.getMovimentoDIGI(lettura, indexOperazioneDigi, prodotto, cassiere, idListino, thisTavolo, turno, numCard));
                    }
                    break;
                case DIBAL:
                    // DIBAL has a 17-character header and 17-character records, read with the
                    // Dibal extractors. 51 characters give (51-17)/17 = 2 records at 17 and 34.
                    int puntiDibal = (lettura.length() - 17) / 17;
                    for (int icode = 0; icode < puntiDibal; icode++) {
                        int indexOperazioneDigi = 17 + (icode * 17);
                        String idDibal = CodiciBilanciaController.getEanDibal(lettura, indexOperazioneDigi);
                        if (StringUtils.isEmpty(idDibal)) continue;

                        Prodotto prodotto = dbHandler.getProduct(new GetByPlu(idDibal));
                        if (prodotto == null) {
                            pluNotFind.add(idDibal);
                        } else
                            movimenti.add(CodiciBilanciaController.getMovimentoDibal(lettura, indexOperazioneDigi, prodotto, cassiere, idListino, thisTavolo, turno, numCard));
                    }
                    break;
            }

            // True when at least one record held a code, found or not. False sends onPostExecute
            // to the "no row read" warning.
            pesoOk = !movimenti.isEmpty() || !pluNotFind.isEmpty();

            return pesoOk;
        } catch (Exception ex) {
            DebugLogger.getInstance().writeException(ex);
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean result) {
        try {
            if (result) {
                // When every code matched, the rows are written at once. Otherwise writing waits
                // until the dialog is dismissed, so the user first sees what was dropped. If no
                // code matched, the dialog still appears and WriteMovimenti then runs with an
                // empty list.
                if (pluNotFind.isEmpty()) {
                    new WriteMovimenti(mContext, movimenti, this.iOperation).execute();
                } else {
                    String title;
                    String text;
                    // DIGI codes are labelled EAN and the other types PLU. The ERR text appears
                    // only for a type not listed here.
                    switch (tipoBilancia) {
                        case DIGI:
                            title = "Lista codici EAN non trovati";
                            text = "I seguenti codici EAN non sono stati trovati e non saranno inseriti nella vendita";
                            break;
                        case HELMAC:
                        case BIZERBA:
                        case DIBAL:
                            title = "Lista PLU non trovati";
                            text = "I seguenti PLU non sono stati trovati e non saranno inseriti nella vendita";
                            break;
                        default:
                            title = "ERR";
                            text = "ERR";
                            break;
                    }
                    DialogListBasic dialogListBasic = new DialogListBasic(mContext,
                            title,
                            new AdapterString(mContext, pluNotFind),
                            text);
                    dialogListBasic.setOnDismissListener(dialog -> new WriteMovimenti(mContext, movimenti, iOperation).execute());
                    dialogListBasic.show();
                }
            } else {
                MessageController.generateMessage(mContext, cassiere, DialogType.WARNING, "Non è stato letto nessun rigo", null);
            }
            // The progress dialog is closed in every branch that does not throw.
            pd.dismiss();
        } catch (Exception ex) {
            DebugLogger.getInstance().writeException(ex);
            // Any failure while building the dialog or starting the write reaches the caller as -2
            // with an empty message.
            iOperation.completeOperation(-2, "");
        }
    }


}
