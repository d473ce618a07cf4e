/*
 * Collects a sales document barcode and looks it up in the local database on a background task.
 * Depending on the outcome, it opens a detail dialog where the cashier picks the returned rows,
 * offers a manual refund, or shows an error. Pressing Enter in the barcode field and the search
 * button start the same lookup, while the close and manual-refund buttons end the dialog directly.
 * The caller reads isManualRefund and getResi once the dialog is dismissed. These two fields are
 * written by the click handlers, by the lookup task's result and by the nested detail dialog's
 * dismissal listener, and the manual path is offered only when the cashier's manual-refund flag is
 * set.
 */
package it.obvedor.wycash.dialogs;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;

import it.obvedor.wycash.R;
import it.obvedor.wycash.controllers.MessageController;
import it.obvedor.wycash.database.data.DBHandler;
import it.obvedor.wycash.dialogs.custom.BasicDialog;
import it.obvedor.wycash.dialogs.custom.ConfirmDialog;
import it.obvedor.wycash.dialogs.custom.CustomProgressDialog;
import it.obvedor.wycash.evalue.DialogType;
import it.obvedor.wycash.models.cf.Configuration;
import it.obvedor.wycash.models.users.Cassiere;
import it.obvedor.wycash.models.vendita.Venban;
import it.obvedor.wycash.models.vendita.VenbanRow;
import it.obvedor.wycash.utils.DebugLogger;

import java.util.ArrayList;

public class RefundDialog extends BasicDialog{

    private final Cassiere cassiere;
    private final Configuration configuration;
    private final DBHandler dbHandler;
    /**
     * Rows selected for return, replaced with the detail dialog's selection when a document is
     * found; the close button resets it to a new empty list so a cancelled dialog yields no rows.
     */
    private ArrayList<VenbanRow> resi;
    /**
     * True only when the dialog ended through a manual-refund choice; every lookup clears it
     * before searching.
     */
    private boolean ManualRefund;
    private ImageButton close, search;
    private AppCompatButton buttonManualRefund;
    private AppCompatEditText barcodeScontrino;

    public RefundDialog(Context mContext, Cassiere cassiere, Configuration configuration) {
        super(mContext);
        this.cassiere = cassiere;
        this.configuration = configuration;
        dbHandler = DBHandler.getInstance(mContext);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.dialog_reso);
        // Initialised here so getResi returns an empty list rather than null when the dialog ends
        // without a document selection.
        resi = new ArrayList<>();

        // The soft keyboard is kept away from the barcode field here, in the focus listener and in
        // the touch listener, so the field takes its text from hardware key events.
        barcodeScontrino.setShowSoftInputOnFocus(false);

        // forza la chiusura dell'input se all'apertura della dialog è già attivo
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // getCurrentFocus is null when no view has focus yet, in which case there is no keyboard
        // window to hide.
        View currentFocus = getCurrentFocus();
        if (currentFocus != null) {
            InputMethodManager imm = (InputMethodManager) getMContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
        }

        // Enter on ACTION_DOWN runs the same check as the search button: blank or whitespace-only
        // text shows an info message, otherwise the trimmed text is looked up. Returning false
        // leaves the key event unconsumed, so the field's default key handling still runs.
        barcodeScontrino.setOnKeyListener((paramView, paramInt, paramKeyEvent) -> {
            if (paramKeyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                if (paramInt == KeyEvent.KEYCODE_ENTER) {
                    if(barcodeScontrino.getText().toString().trim().isEmpty()){
                        MessageController.generateMessage(getMContext(),cassiere, DialogType.INFO, "Digitare un barcode del Documento Commerciale di Vendita valido!", null);
                    }else{
                        new CheckVenbanWorker(getMContext(),barcodeScontrino.getText().toString().trim()).execute();
                    }
                    return false;
                }
            }
            return false;
        });

        View.OnClickListener listener = view -> {
            int id = view.getId();
            if (id == R.id.p_search) {
                if(barcodeScontrino.getText().toString().trim().isEmpty()){
                    MessageController.generateMessage(getMContext(),cassiere, DialogType.INFO, "Digitare un barcode del Documento Commerciale di Vendita valido!", null);
                }else{
                    new CheckVenbanWorker(getMContext(),barcodeScontrino.getText().toString().trim()).execute();
                }
            } else if (id == R.id.buttonManualRefund) {
                // Chooses the manual path without any lookup, so the caller reads isManualRefund
                // as true.
                ManualRefund = true;
                dismiss();
            } else if (id == R.id.close) {
                // Closing clears both results, so the caller sees no rows and no manual refund.
                resi = new ArrayList<>();
                ManualRefund = false;
                dismiss();
            }
        };

        close.setOnClickListener(listener);

        search.setOnClickListener(listener);

        buttonManualRefund.setOnClickListener(listener);

        //Controllo abilitazione resi solo se manuali
        if(cassiere.getFlagResoManuale())
            buttonManualRefund.setVisibility(View.VISIBLE);
        else
            buttonManualRefund.setVisibility(View.GONE);

        // Puts the cursor after the trimmed text; for an empty field that is position 0.
        barcodeScontrino.setSelection(barcodeScontrino.getText().toString().trim().length());
        barcodeScontrino.setOnFocusChangeListener((v, hasFocus) -> {
            if(hasFocus){
                InputMethodManager click = (InputMethodManager)
                        v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (click != null) {
                    click.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
        });
        // Consumes every touch after forwarding it to the view's own handling and performClick, so
        // focus and cursor placement still work, then hides any keyboard the touch may have
        // raised.
        barcodeScontrino.setOnTouchListener((v, event) -> {
            v.onTouchEvent(event);
            v.performClick();
            InputMethodManager click = (InputMethodManager)
                    v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (click != null) {
                click.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
            return true;
        });

        // With this configuration flag the same button leads to the same manual path under a
        // different label.
        if(configuration.isXml70()){
            buttonManualRefund.setText("RESO DA ALTRI RIFERIMENTI");
        }
    }

    @Override
    protected void bindView() {
        close = findViewById(R.id.close);
        search = findViewById(R.id.p_search);
        buttonManualRefund = findViewById(R.id.buttonManualRefund);
        barcodeScontrino = findViewById(R.id.barcodeScontrino);
    }

    public boolean isManualRefund(){ return ManualRefund; }

    public ArrayList<VenbanRow> getResi() {
        return resi;
    }

    /*Ricerca scontrino presente nel database*/
    private class CheckVenbanWorker extends AsyncTask<Void, Integer, Object> {

        private CustomProgressDialog pd;

        private final Context mContext;
        private final String barcode;

        public CheckVenbanWorker(Context mContext, String barcode) {
            this.mContext = mContext;
            this.barcode = barcode;
        }

        @Override
        protected void onPreExecute() {
            pd = new CustomProgressDialog(mContext);
            pd.setTitle("Attendere");
            pd.setMessage("Ricerca Scontrino Vendita in corso ...");
            pd.show();
        }

        @Override
        protected Object doInBackground(Void... voids) {
            // Cleared at the start of every lookup, so only a manual choice made after this search
            // can set it again.
            ManualRefund = false;

            try {
                // The barcode must be the numeric document id. For example, "123" looks up id 123,
                // while text with letters makes parseLong throw and the catch returns -2.
                long idVenban = Long.parseLong(barcode);
                Venban venban = dbHandler.getVenbanByIdVenban(idVenban);
                // Returns the Venban itself on success, or the boxed code -4 when no document has
                // that id; onPostExecute tells the cases apart with instanceof.
                if (venban != null)
                    return venban;
                else
                    return -4;
            } catch (Exception e) {
                DebugLogger.getInstance().writeException(e);
                return -2;
            }
        }

        @Override
        protected void onPostExecute(Object result) {
            // The progress dialog is closed before any message or follow-up dialog appears.
            if(pd.isShowing())
                pd.dismiss();

            if(result instanceof Venban) {
                Venban venban = (Venban) result;
                // Documents with this flag are not refunded here; the message is shown and this
                // dialog stays open for another barcode.
                if(venban.isSegueFattura()){
                    MessageController.generateMessage(mContext, cassiere,
                            DialogType.INFO, "Non è possibile effettuare il Reso Merce relativo ad un Documento di Vendita con pagamento Non riscosso fatture.\n\nPer effettuare il Reso, è necessario emettere prima la Fattura relativa al documento e, successivamente, la Nota di Credito.",null);
                }else{
                    // The detail dialog is opened with true as its third argument, and its
                    // selected rows are read back through its getResi when it closes.
                    MovimentoDettagliDialog dialog = new MovimentoDettagliDialog(mContext, venban, true);

                    // When the detail dialog closes, its rows replace resi and this dialog is
                    // dismissed too, so the caller receives the selection in one step.
                    dialog.setOnDismissListener(dialog1 -> {
                        resi = dialog.getResi();
                        dismiss();
                    });
                    // Not cancelable, so the detail dialog is left only through its own controls,
                    // which end in the dismissal listener above.
                    dialog.setCancelable(false);
                    dialog.show();
                }
            }else{
                // Any non-document result clears the field so the next barcode is typed from
                // scratch.
                barcodeScontrino.setText("");
                // The result here is a boxed Integer, and the cast unboxes it. -4 means no match;
                // any other code, such as the -2 from a parse or database failure, shows a generic
                // retry message.
                switch ((int)result){
                    case -4:
                        //Controllo abilitazione manuali
                        if(cassiere.getFlagResoManuale()) {
                            // Both answers dismiss this dialog: Si returns with isManualRefund
                            // true, No returns with it false.
                            ConfirmDialog dialog = new ConfirmDialog(mContext);
                            dialog.setTitle("Procedura di Reso Merce Manuale");
                            if(configuration.isXml70())
                                dialog.setSubtitle("Attenzione. Non è stato trovato nessun Documento di Vendita corrispondenete ai dati inseriti. Proseguire con la procedura di reso da altri riferimenti ?");
                            else
                                dialog.setSubtitle("Attenzione. Non è stato trovato nessun Documento di Vendita corrispondente ai dati inseriti. Proseguire con la procedura di Reso Merce Manuale ?");
                            dialog.setPositiveButton("Si", view -> {
                                ManualRefund = true;
                                dismiss();
                            });
                            dialog.setNegativeButton("No", view -> {
                                ManualRefund = false;
                                dismiss();
                            });
                            dialog.show();
                        }else{
                            // Without the manual flag, the dialog stays open with an error so
                            // another barcode can be tried.
                            ManualRefund = false;
                            MessageController.generateMessage(mContext,cassiere, DialogType.ERROR, "Scontrino Vendita non trovato!", null);
                        }
                    break;
                    default:
                        MessageController.generateMessage(mContext,cassiere, DialogType.ERROR, "Si è verificato un errore. Riprovare.", null);
                        break;
                }
            }
        }
    }

}
