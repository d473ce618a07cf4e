/*
 * Lets the cashier move the current bill of a source table onto a table picked from a room. After
 * creation a delayed click on the rooms button starts SaleWorker, which fills the grid with one
 * button per room. Picking a room sets copertoObligatorio and starts TavoliWorker, which refills
 * the grid with table buttons. Clicking a table may ask which bill to use, always asks for
 * confirmation, and may ask for covers before spostaContoNelTavolo moves the bill.
 * completeOperation then stores the destination, which callers read with getTavoloDestinazione
 * after the dialog closes, and may offer to reprice with the destination's price list.
 */
package it.obvedor.wycash.dialogs;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TableRow;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.gridlayout.widget.GridLayout;

import it.obvedor.wycash.R;
import it.obvedor.wycash.controllers.MessageController;
import it.obvedor.wycash.database.data.DBHandler;
import it.obvedor.wycash.dialogs.custom.BasicDialog;
import it.obvedor.wycash.dialogs.custom.ConfirmDialog;
import it.obvedor.wycash.dialogs.custom.CustomProgressDialog;
import it.obvedor.wycash.evalue.DialogType;
import it.obvedor.wycash.models.PianificazioneListini;
import it.obvedor.wycash.models.risto.Sala;
import it.obvedor.wycash.models.risto.Tavolo;
import it.obvedor.wycash.models.users.Cassiere;
import it.obvedor.wycash.utils.DebugLogger;

import java.util.ArrayList;

public class SpostaContoTavoloDialog extends BasicDialog {
    private GridLayout gridConti;
    private AppCompatTextView title;
    private ImageButton close;
    private AppCompatButton saleButton;
    private ArrayList<Sala> sale;
    /**
     * TavoloDestinazione stays null until completeOperation receives a non-null table, and the
     * close button resets it to null, so null tells the caller that no move was finished.
     */
    private Tavolo tavoloPartenza, TavoloDestinazione;
    private DBHandler dbHandler;
    private String nomeTavolo;
    private int numeroConto;
    private ArrayList<Tavolo> tavoli;
    private Cassiere cassiere;
    /**
     * When true the cover prompt is skipped and the bill is moved right after confirmation.
     */
    private boolean copertoInserted;
    /**
     * Set only in saleClickHandler. Table buttons exist only after a room click has run that
     * handler, so it is set before the table click handler reads it.
     */
    private Sala.CopertoGest copertoObligatorio;
    public SpostaContoTavoloDialog(Context context, Tavolo tavoloPartenza, Cassiere cassiere, boolean copertoInserted) {
        super(context);
        this.tavoloPartenza = tavoloPartenza;
        this.cassiere = cassiere;
        this.copertoInserted = copertoInserted;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.dialog_richiama_conto);
        // The label stays "Banco" unless the table id or getIdOrdineWydelivery is nonzero.
        nomeTavolo = "Banco";
        if(this.tavoloPartenza.getId()!=0 || this.tavoloPartenza.getIdOrdineWydelivery()!=0)
            nomeTavolo = this.tavoloPartenza.getDescrizione();
        // The source's current bill number, shown in the title and in every confirmation text.
        numeroConto = this.tavoloPartenza.getCurrentConto().getConto();
        title.setText("Sposta il Conto "+numeroConto+" del " +nomeTavolo+ " su un Tavolo");
        saleButton.setVisibility(View.VISIBLE);

        // Each press starts a new SaleWorker. It hides this button, and saleClickHandler shows it
        // again so the user can return to the room list.
        saleButton.setOnClickListener(view -> new SaleWorker(getMContext()).execute());
        close.setOnClickListener(view -> {
            TavoloDestinazione = null;
            dismiss();
        });

        dbHandler = DBHandler.getInstance(getMContext());
        // The click is posted to the grid 100 ms later, so SaleWorker sizes its cells from the
        // grid's laid-out width rather than the zero a view reports before layout.
        gridConti.postDelayed(() -> saleButton.performClick(),100);
    }

    @Override
    protected void bindView() {
        title = findViewById(R.id.title);
        close = findViewById(R.id.annulla);
        gridConti = findViewById(R.id.gridConti);
        saleButton = findViewById(R.id.sale);
    }

    /**
     * TavoliWorker attaches this to each table button and stores the Tavolo in the tag. For a
     * table with more than one bill, SelectContiDialog picks the target bill, and a selected bill
     * of 0 ends the flow. A table with a single bill always targets bill 1.
     */
    private final View.OnClickListener tavoliClickHandler = v -> {
        if(v.getTag() instanceof Tavolo) {
            final Tavolo tavolo = (Tavolo)v.getTag();
            if(tavolo.numConti()>1) {
                final SelectContiDialog selectContiDialog = new SelectContiDialog(getMContext(),tavolo,cassiere);
                selectContiDialog.setOnDismissListener(dialog -> {
                    if(selectContiDialog.getSelectedConto()!=0){
                        final ConfirmDialog confirmDialog = new ConfirmDialog(getMContext());
                        confirmDialog.setTitle("Attenzione");
                        confirmDialog.setSubtitle("Proseguendo, il contenuto del conto "+numeroConto+" del tavolo "+nomeTavolo+" verrà spostato nel tavolo "+tavolo.getDescrizione()+".\n Proseguire ?");
                        confirmDialog.setPositiveButton("Si, prosegui", v1 -> {
                            // The move goes ahead at once if the cashier skips covers, covers are
                            // already in the source, the room needs none, or the destination bill
                            // already has movements. Otherwise CopertiDialog is shown first.
                            if (this.cassiere.getFlagSaltaCoperto() || this.copertoInserted || !copertoObligatorio.isRichiede() || dbHandler.haveMovimentiTavolo(tavolo, selectContiDialog.getSelectedConto())) {
                                if (dbHandler.spostaContoNelTavolo(tavoloPartenza, tavolo, selectContiDialog.getSelectedConto())) {
                                    this.completeOperation(tavolo,selectContiDialog.getSelectedConto());
                                }else{
                                    MessageController.generateMessage(getMContext(), this.cassiere, DialogType.ERROR, "Si è verificato un errore. Riprovare.",null);
                                }
                            } else {
                                final CopertiDialog copertiDialog = new CopertiDialog(getMContext(), this.cassiere, tavolo);
                                copertiDialog.setOnDismissListener(dialog1 -> {
                                    // After CopertiDialog closes, the move runs only if covers
                                    // were changed or the room's cover mode is optional. Closing
                                    // it unchanged under a mandatory mode cancels the move.
                                    if (copertiDialog.isModified() || copertoObligatorio.equals(Sala.CopertoGest.OPZIONALE)) {
                                        if (dbHandler.spostaContoNelTavolo(tavoloPartenza, tavolo, selectContiDialog.getSelectedConto())) {
                                            this.completeOperation(tavolo,selectContiDialog.getSelectedConto());
                                        }else{
                                            MessageController.generateMessage(getMContext(), this.cassiere, DialogType.ERROR, "Si è verificato un errore. Riprovare.",null);
                                        }
                                    }
                                });
                                copertiDialog.show();
                            }
                        });
                        confirmDialog.setNegativeButton("Annulla", null);
                        confirmDialog.show();
                    }
                });
                selectContiDialog.show();
            }else {
                final ConfirmDialog confirmDialog = new ConfirmDialog(getMContext());
                confirmDialog.setTitle("Attenzione");
                confirmDialog.setSubtitle("Proseguendo, il contenuto del conto " + numeroConto + " del tavolo " + nomeTavolo + " verrà spostato nel tavolo " + tavolo.getDescrizione() + ".\n Proseguire ?");
                confirmDialog.setPositiveButton("Si, prosegui", v1 -> {
                    // Same test as the multi-bill branch, but haveMovimentiTavolo is called
                    // without a bill number.
                    if (this.cassiere.getFlagSaltaCoperto() || this.copertoInserted || !copertoObligatorio.isRichiede() || dbHandler.haveMovimentiTavolo(tavolo)) {
                        if (dbHandler.spostaContoNelTavolo(tavoloPartenza, tavolo, 1)) {
                            this.completeOperation(tavolo,1);
                        } else {
                            MessageController.generateMessage(getMContext(), this.cassiere, DialogType.ERROR, "Si è verificato un errore. Riprovare.", null);
                        }
                    } else {
                        final CopertiDialog copertiDialog = new CopertiDialog(getMContext(), this.cassiere, tavolo);
                        copertiDialog.setOnDismissListener(dialog -> {
                            if (copertiDialog.isModified() || copertoObligatorio.equals(Sala.CopertoGest.OPZIONALE)) {
                                if (dbHandler.spostaContoNelTavolo(tavoloPartenza, tavolo, 1)) {
                                    this.completeOperation(tavolo,1);
                                } else {
                                    MessageController.generateMessage(getMContext(), this.cassiere, DialogType.ERROR, "Si è verificato un errore. Riprovare.", null);
                                }
                            }
                        });
                        copertiDialog.show();
                    }
                });
                confirmDialog.setNegativeButton("Annulla", null);
                confirmDialog.show();
            }
        }
    };

    /**
     * The price list starts as the room's own and is replaced by the one from the room's active
     * schedule when the two differ. For example, room list 2 with a schedule on list 5 gives 5. If
     * checkDifferentListinoMovRisto reports a mismatch, a confirmation offers to reprice, and both
     * answers close this dialog. With a null table nothing happens and the dialog stays open.
     */
    void completeOperation(final Tavolo tavolo, final int numeroContoSelezionato){
        if(tavolo!=null) {
            this.TavoloDestinazione = tavolo;
            Sala sala = dbHandler.getSalaById(tavolo.getIdSala());
            PianificazioneListini pianificazioneAttiva = this.dbHandler.getPianificazioneCurrent(sala.getId());
            int idListinoPianificato = sala.getIdListino();
            if(pianificazioneAttiva!=null && sala.getIdListino()!=pianificazioneAttiva.getIdListino()) {
                idListinoPianificato = pianificazioneAttiva.getIdListino();
            }
            if(dbHandler.checkDifferentListinoMovRisto(tavolo.getId(),tavolo.getIdSala(),numeroContoSelezionato,idListinoPianificato)) {
                boolean containesProductMix = dbHandler.containsMenuFrazzionamentoTavolo(tavolo.getId(),tavolo.getIdSala(),numeroContoSelezionato);
                ConfirmDialog confirmDialog = new ConfirmDialog(getMContext(),"Attenzione","Ricalcolare i prezzi secondo listino di destinazione \n(Listino : "+dbHandler.getListinoById(idListinoPianificato).getDescrizione()+")");
                // This copy exists because idListinoPianificato is reassigned above, so it is not
                // effectively final and the lambda below cannot capture it.
                int idListinoDestinazione = idListinoPianificato;
                confirmDialog.setPositiveButton("Si", view -> {
                    dbHandler.updateListinoMovimenti(tavolo.getId(),tavolo.getIdSala(),numeroContoSelezionato,idListinoDestinazione);
                    dismiss();
                });
                confirmDialog.setNegativeButton("No", view -> dismiss());
                // This extra note is shown only when the destination bill holds mix products.
                if(containesProductMix)
                    confirmDialog.setInformativa("(*) Per i prodotti Mix il prezzo non verrà ricalcolato");
                confirmDialog.show();
            }else{
                dismiss();
            }
        }
    }

    /**
     * Sets the cover mode for the chosen room. It is OBBIGLIATO only when the room requires covers
     * and the cashier does not skip them, and OPZIONALE when the room is optional. Anything else,
     * such as a required room with a cashier who skips covers, becomes NOCHIEDERE.
     */
    private final View.OnClickListener saleClickHandler = view -> {
        if(view.getTag() instanceof Sala){
            final Sala sala = (Sala) view.getTag();
            saleButton.setVisibility(View.VISIBLE);
            copertoObligatorio = (sala.getGestCoperto().equals(Sala.CopertoGest.OBBIGLIATO) && !cassiere.getFlagSaltaCoperto()) ? Sala.CopertoGest.OBBIGLIATO : (sala.getGestCoperto().equals(Sala.CopertoGest.OPZIONALE) ? Sala.CopertoGest.OPZIONALE : Sala.CopertoGest.NOCHIEDERE);
            new TavoliWorker(getMContext(),sala).execute();
        }
    };

    /**
     * Loads the room's tables off the UI thread and publishes each one, so onProgressUpdate adds
     * the buttons one by one on the UI thread.
     */
    private class TavoliWorker extends AsyncTask<Void, Tavolo, Boolean> {
        private final Context mContext;
        private final Sala sala;
        private CustomProgressDialog pd;
        private TableRow.LayoutParams params;

        public TavoliWorker(Context mContext, Sala sala) {
            this.mContext = mContext;
            this.sala = sala;
        }

        @Override
        public void onPreExecute() {
            this.pd = new CustomProgressDialog(this.mContext);
            this.pd.setTitle("Attendere");
            this.pd.setMessage("Caricamento tavoli in corso ...");
            this.pd.show();
            gridConti.removeAllViews();
            gridConti.setColumnCount(7);
            // Seven columns, each grid width / 7 − 10 pixels wide and 70 high. For example, a
            // width of 1050 gives 140, and the 5-pixel side margins bring each column back to 150.
            this.params = new TableRow.LayoutParams(gridConti.getWidth() / gridConti.getColumnCount()-10, 70, 0);
            this.params.setMargins(5,3,5,3);
            this.params.gravity = Gravity.CENTER;
        }

        @Override
        protected void onProgressUpdate(Tavolo... values) {
            super.onProgressUpdate(values);

            AppCompatButton button = new AppCompatButton(new ContextThemeWrapper(getMContext(),R.style.buttonConti),null,R.style.buttonConti);
            button.setText(values[0].getDescrizione());

            button.setLayoutParams(params);
            button.setOnClickListener(tavoliClickHandler);
            // Highlights tables that already have movements, as worked out in doInBackground.
            button.setSelected(values[0].isSelected());
            button.setTag(values[0]);
            gridConti.addView(button);
        }

        @Override
        public Boolean doInBackground(Void... voids) {
            try {
                // A null list makes the loop throw. The catch turns that into false, which
                // onPostExecute reports as an error.
                tavoli = dbHandler.getTavoliByIdSala(sala.getId(), true);
                for (Tavolo tavolo : tavoli) {
                    // The movement check is a database query, so it runs here in the background
                    // instead of in onProgressUpdate.
                    tavolo.setSelected(dbHandler.containMovimentiTavolo(tavolo, -1));
                    publishProgress(tavolo);
                }

                return tavoli != null;
            } catch (Exception e) {
                DebugLogger.getInstance().writeException(e);
                return false;
            }
        }

        @Override
        public void onPostExecute(Boolean result) {
            // The progress dialog is closed before any error message appears.
            if (this.pd.isShowing()) {
                this.pd.dismiss();
            }
            if (!result) {
                MessageController.generateMessage(this.mContext, cassiere, DialogType.ERROR, "Si è verificato un errore. Riprovare.",null);
            }
        }
    }


    /**
     * Loads every room in the background and replaces the grid with one button per room. A failure
     * here is reported as INFO, not ERROR.
     */
    private class SaleWorker extends AsyncTask<Void, Boolean, Boolean> {
        private final Context mContext;
        private CustomProgressDialog pd;

        public SaleWorker(Context mContext) {
            this.mContext = mContext;
        }

        @Override
        public void onPreExecute() {
            this.pd = new CustomProgressDialog(this.mContext);
            this.pd.setTitle("Attendere");
            this.pd.setMessage("Caricamento sale in corso ...");
            // Hidden while the room list is showing. saleClickHandler shows it again after a room
            // is picked.
            saleButton.setVisibility(View.GONE);
            this.pd.show();
        }

        @Override
        public Boolean doInBackground(Void... voids) {
            try {
                sale = dbHandler.getAllSale(true);

                return sale != null;
            } catch (Exception e) {
                DebugLogger.getInstance().writeException(e);
                return false;
            }
        }

        @Override
        public void onPostExecute(Boolean result) {
            if (this.pd.isShowing()) {
                this.pd.dismiss();
            }
            if (result) {
                gridConti.removeAllViews();
                gridConti.setColumnCount(5);

                // Five columns, each grid width / 5 − 10 pixels wide. For example, a width of 1000
                // gives 190 per button.
                TableRow.LayoutParams params = new TableRow.LayoutParams(gridConti.getWidth() / gridConti.getColumnCount()-10, 70, 0);
                params.setMargins(5,5,5,5);
                params.gravity = Gravity.CENTER;
                for(Sala sala : sale) {
                    AppCompatButton button = new AppCompatButton(new ContextThemeWrapper(getMContext(),R.style.buttonBasic),null,R.style.buttonBasic);
                    button.setText(sala.getDescrizione());
                    button.setLayoutParams(params);
                    button.setOnClickListener(saleClickHandler);
                    button.setTag(sala);
                    gridConti.addView(button);
                }
            } else {
                MessageController.generateMessage(this.mContext,cassiere, DialogType.INFO, "Si è verificato un errore. Riprovare.",null);
            }
        }
    }

    /**
     * Callers should read this after dismissal. It is null unless a move reached
     * completeOperation.
     */
    public Tavolo getTavoloDestinazione(){
        return this.TavoloDestinazione;
    }

    @Override
    public void onStart(){
        super.onStart();
        // The window is widened to full width so the seven-column table grid fits.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
