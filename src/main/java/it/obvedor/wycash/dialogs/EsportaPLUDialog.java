/*
 * Sends the products of a chosen price list (listino) to a networked HELMAC scale as PLU records.
 * The dialog lists listini and preselects the index saved under LISTINO_VENDITA. On confirm it
 * checks the stored PLUs against the scale model's limits, then starts BilanciaAsyncTask and saves
 * the chosen index. The task connects to the configured IP and port, reads the scale info, and
 * builds one PLU per product returned for the selected listino's id. It announces the count and
 * sends each record in turn, counting successes and collecting failures; onPostExecute turns the
 * integer result into a log entry and a message.
 */
package it.obvedor.wycash.dialogs;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import it.brasabex.helmac.Common;
import it.brasabex.helmac.HelmacScale;
import it.brasabex.helmac.PLU;
import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.R;
import it.obvedor.wycash.adapters.ListiniAdapter;
import it.obvedor.wycash.controllers.MessageController;
import it.obvedor.wycash.database.data.DBHandler;
import it.obvedor.wycash.dialogs.custom.BasicDialog;
import it.obvedor.wycash.dialogs.custom.CustomProgressDialog;
import it.obvedor.wycash.evalue.DialogType;
import it.obvedor.wycash.loggers.MainLogger;
import it.obvedor.wycash.models.Listino;
import it.obvedor.wycash.models.cf.Configuration;
import it.obvedor.wycash.models.modelli.ModelBilancia;
import it.obvedor.wycash.models.products.Prodotto;
import it.obvedor.wycash.models.products.productfiltres.GetOnlyWithPlu;
import it.obvedor.wycash.models.users.Cassiere;
import it.obvedor.wycash.utils.DebugLogger;

import java.util.ArrayList;
import java.util.List;

public class EsportaPLUDialog extends BasicDialog {

    private final DBHandler dbHandler;
    /**
     * Read once from Configuration at construction. It supplies the PLU limits used in validation
     * and the scale's IP and port.
     */
    private final ModelBilancia modelBilancia;
    /**
     * Used only to tag log entries.
     */
    private final Cassiere cassiere;
    private ImageButton btConferma, btClose;

    private RecyclerView listiniListView;

    private ListiniAdapter listiniAdapter;
    private ArrayList<Listino> listini;

    public EsportaPLUDialog(Context mContext, Cassiere cassiere, Configuration configuration) {
        super(mContext);
        this.dbHandler = DBHandler.getInstance(mContext);
        this.modelBilancia = configuration.getModelBilancia();
        this.cassiere = cassiere;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.listini_dialog_esporta_plu);

        // Aggiungo i listener ai bottoni
        View.OnClickListener listener = v -> {
            // Unless a branch returns early, both buttons end by dismissing the dialog, so the
            // validation warnings keep it open.
            int id = v.getId();
            switch (id) {
                case R.id.listiniAnnulla:
                    // Clears the selection before the dismiss below.
                    this.listiniAdapter.setSelected(-1);
                    break;
                case R.id.listiniSeleziona:
                    // This runs before the selection check, so invalid PLUs are queried and logged
                    // even when no listino is selected.
                    ArrayList<Prodotto> prodottiNonValidi = this.dbHandler.checkPluValidi(this.modelBilancia.getModelloBaseBilancia().pluNonValidi());
                    DebugLogger.getInstance().write("prodotti non validi", prodottiNonValidi.toString());
                    if (this.listiniAdapter.getSelected() == -1) {
                        MessageController.generateMessage(this.getMContext(), null, DialogType.INFO, "Selezionare un listino dalla lista", null);
                        return;
                    } else {
                        // When checkNumberPlu returns true for the model's max PLU count, the
                        // export is blocked before any product-level check.
                        if (this.dbHandler.checkNumberPlu(this.modelBilancia.getModelloBaseBilancia().getMaxPlu(this.getMContext()))) {
                            MessageController.generateMessage(this.getMContext(), null, DialogType.WARNING, "In archivio sono presenti più PLU di quanti la bilancia possa gestire!", null);
                            return;
                        } else if (!prodottiNonValidi.isEmpty()) {
                            // Each invalid product appears as "codice - descrizione", joined by
                            // commas. The same text goes to the main log.
                            MessageController.generateMessage(this.getMContext(), null, DialogType.WARNING, "Sono presenti dei PLU non validi sui seguenti prodotti:\n" + Utils.joinString(",", prodottiNonValidi, prodotto -> prodotto.getCodice() + " - " + prodotto.getDescrizione()), null);
                            MainLogger.getInstance(this.getMContext()).writeLog("Sono presenti dei PLU non validi sui seguenti prodotti:\n " + Utils.joinString(",", prodottiNonValidi, prodotto -> prodotto.getCodice() + " - " + prodotto.getDescrizione()));
                            return;
                        }
                        // The task starts before the dialog is dismissed. It reads the selected
                        // listino through getIdListino from its background thread.
                        BilanciaAsyncTask bilanciaAsyncTask = new BilanciaAsyncTask(this.getMContext());
                        bilanciaAsyncTask.execute();

                        // The adapter position is saved, not the listino id, and is restored by
                        // setSelected in onCreate.
                        Utils.SavePreference("LISTINO_VENDITA", this.listiniAdapter.getSelected(), getMContext());
                    }
                    break;
            }
            this.dismiss();
        };

        // passo al listener i parametri
        this.btClose.setOnClickListener(listener);
        this.btConferma.setOnClickListener(listener);

        // The list is loaded once per dialog creation.
        this.listini = this.dbHandler.getAllListini(true);

        // preparo la lista
        this.listiniListView.setLayoutManager(new LinearLayoutManager(this.getMContext()));
        this.listiniListView.addItemDecoration(new DividerItemDecoration(this.getMContext(), DividerItemDecoration.VERTICAL));
        // A saved position of -1, the default, means no listino is preselected.
        this.listiniAdapter = new ListiniAdapter(this.getMContext(), this.listini, null);

        // trovo il listino attuale
        this.listiniAdapter.setSelected((int) Utils.LoadPreferences("LISTINO_VENDITA", this.getMContext(), "int", -1));
        this.listiniListView.setAdapter(this.listiniAdapter);
    }

    @Override
    protected void bindView() {
        this.btClose = findViewById(R.id.listiniAnnulla);
        this.btConferma = findViewById(R.id.listiniSeleziona);
        this.listiniListView = findViewById(R.id.listViewListini);
    }

    /**
     * Returns -1 when the adapter is missing or has no selection. Otherwise it returns the id of
     * the selected Listino, which is what the product query filters on.
     */
    public int getIdListino() {
        if (this.listiniAdapter == null || this.listiniAdapter.getSelected() < 0)
            return -1;
        return this.listiniAdapter.getItemSelected().getId();
    }

    /**
     * Result 0 means the transfer ran, with count PLUs sent and failures in pluNonInviati. Result
     * -3 means the scale could not be reached, or its info was unreadable or reported no PLU capacity.
     */
    public class BilanciaAsyncTask extends AsyncTask<Void, Void, Integer> {

        private final Context mContext;

        /**
         * Counts PLUs accepted by the scale. It is reported in onPostExecute and is only
         * meaningful when the result is 0.
         */
        private int count;
        /**
         * Collects every PLU whose Send_PLU call returned false. A non-empty list turns the
         * success message into a warning.
         */
        private final ArrayList<PLU> pluNonInviati;

        private CustomProgressDialog pd;

        public BilanciaAsyncTask(Context mContext) {
            this.mContext = mContext;
            this.count = 0;
            this.pluNonInviati = new ArrayList<>();
        }

        @Override
        protected void onPreExecute() {
            // Logged on the UI thread before the connection attempt, so it is recorded even when
            // the scale is unreachable.
            MainLogger.getInstance(this.mContext).writeLog(EsportaPLUDialog.this.cassiere, "Invio PLU alla bilancia HELMAC");

            pd = new CustomProgressDialog(this.mContext);
            pd.setTitle(R.string.waiting);
            pd.setMessage("Esportazione PLU in corso...");
            pd.show();
        }

        @Override
        protected Integer doInBackground(Void... voids) {

            // mi connetto alla bilancia
            HelmacScale hs = new HelmacScale(EsportaPLUDialog.this.modelBilancia.getIp(), EsportaPLUDialog.this.modelBilancia.getPorta());
            if (hs.Connect()) {
                // estraggo le informazioni della bilancia collegata
                HelmacScale.ScaleInfo info = hs.getScaleInfo();


                // A null info or a capacity of 0 ends the task before any product is read.
                if (info != null && info.PLU > 0) {
                    DebugLogger.getInstance().write("info.plu", String.valueOf(info.PLU));
                    // mi preparo i prodotti con PLU da inviare
                    List<PLU> dati = new ArrayList<>();
                    Prodotto prodotto;
                    // For example, if the selected listino has id 4, only products matched by
                    // GetOnlyWithPlu(4) are queued. With nothing selected, -1 is passed.
                    ArrayList<Prodotto> prodottiPLU = dbHandler.getProducts(new GetOnlyWithPlu(EsportaPLUDialog.this.getIdListino()));
                    for (Prodotto prodottoPLU : prodottiPLU) {
                        prodotto = prodottoPLU;
                        // tipo codice bilancia 3: tara nulla e vendita a corpo
                        dati.add(new PLU(Utils.zeroIfNullOrEmptyToInt(prodotto.getPlu()), (float) prodotto.getPrezzo(), prodotto.getDescrizione(), (prodotto.getTipoCodiciBilancia() != 3 ? (float) prodotto.getTara() : 0), (prodotto.getTipoCodiciBilancia() != 3 ? PLU.eTipo.Peso : PLU.eTipo.Corpo_piu)));
                    }

                    // Invio PLU
                    int Num = dati.size();
                    // devo dire alla bilancia quanti PLU invierò
                    HelmacScale.TransmissionPLU.setCount_PLU(hs, Num);
                    // Records are numbered from 1 to Num for the protocol. With 5 products where
                    // one send fails, count ends at 4 and pluNonInviati holds 1 entry.
                    for (int i = 0; i < Num; i++) {
                        if (HelmacScale.TransmissionPLU.Send_PLU(hs, dati.get(i), i + 1, Num)) {
                            count++;
                            // The pause follows only successful sends; a failed send moves
                            // straight to the next record.
                            Common.Sleep(100);
                        } else
                            pluNonInviati.add(dati.get(i));
                    }
                    // The connection is closed after the transfer loop, or right away when the
                    // scale info is unusable.
                    hs.Disconnect();
                } else {
                    hs.Disconnect();
                    return -3;
                }
            } else
                return -3;
            // Returned after the loop whatever the number of failures, so partial transfers still
            // report 0.
            return 0;
        }

        @Override
        protected void onPostExecute(Integer res) {
            pd.dismiss();
            // Only 0 and -3 are produced by doInBackground, so the switch covers every result.
            switch (res) {
                case 0:
                    MainLogger.getInstance(this.mContext).writeLog(EsportaPLUDialog.this.cassiere, "Completato invio plu alla bilancia HELMAC : (" + count + ")");
                    // The failure list is formatted as "descrizione1 - ID" for each unsent PLU.
                    if (pluNonInviati.isEmpty())
                        MessageController.generateMessage(EsportaPLUDialog.this.getMContext(), DialogType.SUCCESS, "Esportazione PLU avvenuta con successo!\nSono stati sincronizzati :" + count + " PLU");
                    else
                        MessageController.generateMessage(EsportaPLUDialog.this.getMContext(), DialogType.WARNING, "Esportazione PLU avvenuta con successo!\nSono stati sincronizzati :" + count + " PLU" +
                                ".\nI seguenti prodotti non sono stati sincronizzati :\n" + Utils.joinString(",", pluNonInviati, plu -> plu.getDescrizione1() + " - " + plu.getID()));
                    break;
                case -3:
                    MainLogger.getInstance(this.mContext).writeLog(EsportaPLUDialog.this.cassiere, "Errore di comunicazione con la bilancia helmac");
                    // Both an unreachable scale and unusable scale info end here with the same
                    // message.
                    MessageController.generateMessage(EsportaPLUDialog.this.getMContext(), DialogType.ERROR, "Errore nella lettura del modello bilancia");
                    break;
            }
        }
    }
}
