/*
 * Dialog that loads the point-accumulating fidelity profiles in the background, fills a spinner
 * with them, and after confirmation passes the selected profile's id and a typed point value to
 * DBHandler.updatePuntiFidelityByProfilo. The profili list is written by LoadWorker on its worker
 * thread and read on the UI thread by the spinner adapter and the confirm handler. Spinner
 * positions index straight into profili, so the two must stay in the same order.
 */
package it.obvedor.wycash.dialogs;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatSpinner;

import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.R;
import it.obvedor.wycash.controllers.MessageController;
import it.obvedor.wycash.database.data.DBHandler;
import it.obvedor.wycash.dialogs.custom.BasicDialog;
import it.obvedor.wycash.dialogs.custom.ConfirmDialog;
import it.obvedor.wycash.dialogs.custom.CustomProgressDialog;
import it.obvedor.wycash.evalue.DialogType;
import it.obvedor.wycash.models.cards.fidelity.FidelityProfilo;
import it.obvedor.wycash.models.users.Cassiere;

import java.util.ArrayList;

public class UpdatePuntiFidelity extends BasicDialog {

    //XML
    private ImageButton btClose;
    private AppCompatEditText edtPunti;
    private AppCompatButton btConferma;
    private AppCompatSpinner spnProfili;

    /**
     * Passed to every MessageController call so messages are generated for this cashier.
     */
    private final Cassiere cassiere;
    private final DBHandler dbHandler;

    /**
     * Null until LoadWorker.doInBackground runs, and stays null if the query returns null.
     */
    private ArrayList<FidelityProfilo> profili;

    public UpdatePuntiFidelity(Context mContext, Cassiere cassiere) {
        super(mContext);
        this.cassiere = cassiere;
        this.dbHandler = DBHandler.getInstance(mContext);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.dialog_update_fidelity_punti);
        // Loading starts 150 ms after onCreate through a Handler on the current thread's looper,
        // so the progress dialog opens after this dialog's own setup.
        new Handler().postDelayed(() -> new LoadWorker().execute(),150);
        View.OnClickListener onClickListener = view -> {
            int id = view.getId();
            if (id == R.id.btConferma) {
                // Guards against confirming before loading finishes or when the spinner has no
                // adapter, where the selected position is negative.
                if (profili == null || spnProfili.getSelectedItemPosition() < 0) return;
                // The typed text goes through Utils.zeroIfNullOrEmpty and is narrowed to int
                // before the confirmation is shown, so later edits to the field are ignored.
                final int punti = (int) Utils.zeroIfNullOrEmpty(edtPunti.getText().toString());
                ConfirmDialog confirmDialog = new ConfirmDialog(getMContext(),"Attenzione","Sicuro di confermare l'operazione, tutte le fidelity del profilo selezionato ");
                confirmDialog.setPositiveButton("Si",view1 -> {
                    // The spinner position is read when "Si" is pressed, not when Conferma was
                    // clicked, so it targets whatever profile is selected at that moment.
                    if(dbHandler.updatePuntiFidelityByProfilo(profili.get(spnProfili.getSelectedItemPosition()).getId(),punti)) {
                        MessageController.generateMessage(getMContext(),cassiere, DialogType.SUCCESS,"Punti aggiornati", view2 -> dismiss());
                    }else {
                        MessageController.generateMessage(getMContext(),cassiere,DialogType.ERROR,"Errore durante la vase di aggiornamento",null);
                    }
                });
                confirmDialog.setNegativeButton("Annulla",null);
                confirmDialog.show();
            } else if (id == R.id.btClose) {
                dismiss();
            }
        };
        // The listeners rely on bindView having already set btConferma and btClose.
        btConferma.setOnClickListener(onClickListener);
        btClose.setOnClickListener(onClickListener);
    }
    @Override
    protected void bindView() {
        btClose = (ImageButton) this.findViewById(R.id.btClose);
        edtPunti = (AppCompatEditText) this.findViewById(R.id.edtPunti);
        btConferma = (AppCompatButton) this.findViewById(R.id.btConferma);
        spnProfili = (AppCompatSpinner) this.findViewById(R.id.spnProfili);
    }

    class LoadWorker extends AsyncTask<Void,Void,Boolean> {
        private CustomProgressDialog pd;

        public LoadWorker() {}

        @Override
        protected void onPreExecute() {
            pd = new CustomProgressDialog(getMContext(),"Attendere","Caricamento in corso..");
            pd.show();
        }

        @Override
        protected void onPostExecute(Boolean success) {
            if(pd != null) {
                if (pd.isShowing())
                    pd.dismiss();
            }
            if(success) {
                if(profili.isEmpty()) {
                    MessageController.generateMessage(getMContext(),cassiere,DialogType.WARNING,"Si prega di verificare se sono presenti dei profili creati", view -> dismiss());
                }
                // items is built in the same order as profili, so position 2 in the spinner is
                // profili.get(2) in the confirm handler.
                String[] items = new String[profili.size()];
                int x = 0;
                for (FidelityProfilo profilo : profili)
                    items[x++] = profilo.getDescrizione();
                spnProfili.setAdapter(new ArrayAdapter<>(getMContext(),R.layout.item_spinner,items));
            }else {
                // Reached when the query returned null or an empty list, because doInBackground
                // reports false in both cases.
                MessageController.generateMessage(getMContext(),cassiere, DialogType.WARNING,"Si prega di verificare se sono presenti dei profili creati", null);
            }
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            // Only profiles of the three ACCUMULO_PUNTI types are loaded.
            profili = dbHandler.getAllProfili(new FidelityProfilo.FidelityType[] { FidelityProfilo.FidelityType.ACCUMULO_PUNTI_PREMI, FidelityProfilo.FidelityType.ACCUMULO_PUNTI_SCONTO_PERCT, FidelityProfilo.FidelityType.ACCUMULO_PUNTI_SCONTO_VALORE },false,null);
            return profili != null && !profili.isEmpty();
        }
    }
}
