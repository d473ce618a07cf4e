/*
 * Generates a batch of new fidelity cards for a chosen profile and lets the dialog's owner ask
 * afterwards whether any generation was started. A LoadWorker first loads every profile, fills the
 * spinner and proposes a starting number one past the highest existing card for the selected
 * profile's prefix. Each later spinner change runs another LoadWorker for that profile only. The
 * generate button validates the count and start fields and asks for confirmation. A
 * GenerateFidelity task then saves one card per number in the background, optionally sets its
 * points, and closes the dialog on success.
 */
package it.obvedor.wycash.dialogs;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;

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
import it.obvedor.wycash.models.cards.fidelity.Fidelity;
import it.obvedor.wycash.models.cards.fidelity.FidelityProfilo;
import it.obvedor.wycash.models.users.Cassiere;
import it.obvedor.wycash.utils.DebugLogger;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

public class GenerazioneFidelityDialog extends BasicDialog {


    private final Cassiere cassiere;
    private final DBHandler dbHandler;
    private AppCompatEditText edtPrefisso, edtPunti, edtFidelityPartenza, edtFidelityDaGenerare;
    private AppCompatButton btGenera;
    private AppCompatSpinner spnProfili;
    private LinearLayout llPunti;
    private ImageButton btClose;
    /**
     * Filled only by the first load; spinner positions match these indexes because the adapter is
     * built from this list in the same order.
     */
    private ArrayList<FidelityProfilo> profili;
    /**
     * Profile currently shown, replaced by each successful load and passed to GenerateFidelity; it
     * stays null until the first load succeeds.
     */
    private FidelityProfilo profilo;
    /**
     * Becomes true as soon as a generation is confirmed, whatever its outcome, and is read through
     * isModified().
     */
    private boolean modified;

    public GenerazioneFidelityDialog(Context context, Cassiere cassiere) {
        super(context);
        this.cassiere = cassiere;
        dbHandler = DBHandler.getInstance(context);
        modified = false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.dialog_generazione_fidelity);

        // Position i indexes straight into profili. Setting the adapter on the first load also
        // makes the spinner report position 0, which runs a load for the first profile.
        spnProfili.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                new LoadWorker(getMContext(), profili.get(i)).execute();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        // The first load, which fetches the profile list, runs 250 ms after onCreate on this
        // thread's looper.
        new Handler().postDelayed(() -> new LoadWorker(getMContext(), true).execute(), 250);

        View.OnClickListener onClick = v -> {

            switch (v.getId()) {
                case R.id.btClose:
                    dismiss();
                    break;

                case R.id.btGenera:
                    // The count is checked before the start number, so only the first invalid
                    // field is reported.
                    if (edtFidelityDaGenerare.getText().toString().isEmpty() || Integer.parseInt(edtFidelityDaGenerare.getText().toString()) <= 0) {
                        MessageController.generateMessage(getMContext(), cassiere, DialogType.WARNING, "Si prega di verificare il numero di fidelity da generare", null);
                    } else if (edtFidelityPartenza.getText().toString().isEmpty() || Integer.parseInt(edtFidelityPartenza.getText().toString()) <= 0) {
                        MessageController.generateMessage(getMContext(), cassiere, DialogType.WARNING, "Si prega di verificare la fidelity di partenza", null);
                    } else {
                        // An empty, zero or negative points field becomes "0", so the background
                        // loop skips the points update.
                        if (edtPunti.getText().toString().isEmpty() || Integer.parseInt(edtPunti.getText().toString()) <= 0)
                            edtPunti.setText("0");

                        ConfirmDialog confirmDialog = new ConfirmDialog(getMContext(), "Generazione fidelity", "Vuoi continuare ?");
                        confirmDialog.setPositiveButton("Si", v1 -> {

                            // The profile and both numbers are read when "Si" is pressed, not when
                            // the generate button was clicked.
                            new GenerateFidelity(getMContext(), profilo, Integer.parseInt(edtFidelityDaGenerare.getText().toString()), Integer.parseInt(edtFidelityPartenza.getText().toString())).execute();
                            modified = true;
                        });
                        confirmDialog.setNegativeButton("No", null);
                        confirmDialog.show();
                    }
                    break;
            }

        };
        btGenera.setOnClickListener(onClick);
        btClose.setOnClickListener(onClick);
    }

    @Override
    protected void bindView() {
        btClose = findViewById(R.id.btClose);
        btGenera = findViewById(R.id.btGenera);
        edtPrefisso = findViewById(R.id.edtPrefisso);
        edtPunti = findViewById(R.id.edtPunti);
        edtFidelityPartenza = findViewById(R.id.edtNumeroPartenza);
        edtFidelityDaGenerare = findViewById(R.id.edtFidelityDaGenerare);
        llPunti = findViewById(R.id.lllPunti);
        spnProfili = findViewById(R.id.spnProfili);
    }

    public boolean isModified() {
        return modified;
    }

    /**
     * Runs in two modes. With firstTime it fetches all profiles and builds the spinner. Otherwise
     * it only recomputes the start number for a given profile.
     */
    class LoadWorker extends AsyncTask<Void, Void, Boolean> {

        private CustomProgressDialog pd;
        private final boolean firstTime;
        private final Context mContext;
        private FidelityProfilo selectedProfilo;
        /**
         * Next free card number for the selected profile's prefix, computed in the background and
         * written to the start field on the UI thread.
         */
        private long cardPartenza;

        public LoadWorker(Context mContext, boolean firstTime, FidelityProfilo selectedProfilo) {
            this.firstTime = firstTime;
            this.mContext = mContext;
            this.selectedProfilo = selectedProfilo;
        }

        public LoadWorker(Context mContext, boolean firstTime) {
            this(mContext, firstTime, null);
        }

        public LoadWorker(Context mContext, FidelityProfilo profilo) {
            this(mContext, false, profilo);
        }

        @Override
        protected void onPreExecute() {
            pd = new CustomProgressDialog(mContext, "Attendere", "Caricamento in corso..");
            pd.show();
        }

        @Override
        protected void onPostExecute(Boolean b) {
            if (pd != null && pd.isShowing())
                pd.dismiss();

            if (b) {
                edtFidelityPartenza.setText(String.valueOf(cardPartenza));

                profilo = selectedProfilo;

                llPunti.setVisibility(View.VISIBLE);

                // Fixed and percentage discount profiles hide the points row and force "0", so
                // generation sets no points for them.
                if (selectedProfilo.getType().equals(FidelityProfilo.FidelityType.SCONTO_FISSO) || selectedProfilo.getType().equals(FidelityProfilo.FidelityType.SCONTO_PERC)) {
                    llPunti.setVisibility(View.GONE);
                    edtPunti.setText("0");
                }

                edtPrefisso.setText(selectedProfilo.getPrefisso());

                // The spinner is built only on the first load, so later selections don't reset the
                // adapter.
                if (firstTime) {
                    String[] spinnerArray = new String[profili.size()];
                    int i = 0;
                    for (FidelityProfilo f : profili) {
                        spinnerArray[i] = f.getDescrizione();
                        i++;
                    }

                    spnProfili.setAdapter(new ArrayAdapter<>(mContext, R.layout.item_spinner, spinnerArray));
                }
            } else {
                // A failed load means there are no profiles, so the dialog cannot work and is
                // closed.
                MessageController.generateMessage(mContext, cassiere, DialogType.WARNING, "Si prega di verificare se sono presenti dei profili creati", null);
                dismiss();
            }
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            if (firstTime) {
                profili = dbHandler.getAllProfili(new FidelityProfilo.FidelityType[]{}, true, null);
            }

            if (profili != null && !profili.isEmpty()) {
                // With no explicit selection, as on the first load, the first profile is used.
                if (selectedProfilo == null)
                    selectedProfilo = profili.get(0);

                // One past the highest stored number for the prefix, for example 41 becomes 42.
                cardPartenza = dbHandler.getLastFidelityCardByPrefisso(selectedProfilo.getPrefisso()) + 1;
                return true;
            } else
                return false;
        }
    }

    /**
     * Saves numbOfFidelity cards numbered consecutively from firstFidelity, publishing each card
     * code as it goes.
     */
    class GenerateFidelity extends AsyncTask<Void, String, Boolean> {

        private final FidelityProfilo profilo;
        private final Context mContext;
        private final int numbOfFidelity, firstFidelity;
        private CustomProgressDialog customProgressDialog;
        /**
         * Loop index kept as a field so onProgressUpdate can read it. By the time the UI runs the
         * update, the loop may already have moved on.
         */
        private int value;
        private String lastCardFidelity;

        public GenerateFidelity(Context mContext, FidelityProfilo profilo, int numbOfFidelity, int firstFidelity) {
            this.profilo = profilo;
            this.mContext = mContext;
            this.numbOfFidelity = numbOfFidelity;
            this.firstFidelity = firstFidelity;
            value = 0;
        }

        @Override
        protected void onPreExecute() {
            // Built with the card count, matching the one progress step published per card.
            customProgressDialog = new CustomProgressDialog(mContext, numbOfFidelity);
            customProgressDialog.setTitle("Attendere");
            customProgressDialog.setMessage("Generazione fidelity in corso");
            customProgressDialog.show();
        }

        @Override
        protected void onPostExecute(Boolean b) {
            if (customProgressDialog.isShowing())
                customProgressDialog.dismiss();
            if (b) {
                // Reports the range as the plain start number and the full padded code of the last
                // card.
                MessageController.generateMessage(mContext, cassiere, DialogType.SUCCESS, "Sono state generate " + numbOfFidelity + " fidelity.\n" + "E' stato generato il range di fidelity :" + firstFidelity + "/" + lastCardFidelity + ".", null);
                dismiss();
            } else {
                MessageController.generateMessage(mContext, cassiere, DialogType.ERROR, "Si è verificato un errore durante la generazione delle fidelity", null);
            }
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);

            customProgressDialog.setProgress(value);
            customProgressDialog.setMessage("Ultima fidelity generata : " + values[0]);
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                String cardFidelity = "";
                // Each iteration builds, saves and optionally credits one card. Any error stops
                // the whole batch.
                for (value = 0; value < numbOfFidelity; value++) {
                    // The code is the prefix plus the number left-padded with zeros to 13
                    // characters in total. For example, prefix "25" and number 100 give "25"
                    // followed by "00000000100". A number longer than the space left is not cut.
                    cardFidelity = profilo.getPrefisso() + StringUtils.leftPad(String.valueOf(firstFidelity + value), 13 - profilo.getPrefisso().length(), "0");
                    Fidelity fidelity = new Fidelity(0, profilo, cassiere.getId(), 0, 0, dbHandler.getCountryById(109), "", "", 0, "", "", "", "", "", "", "", "", "", cardFidelity, "", -1, 0, 0);
                    // The id returned by the save replaces the 0 passed to the constructor and is
                    // checked for error codes below.
                    fidelity.setId(dbHandler.newOrdEditFidelity(fidelity));

                    // these negative ids are error codes returned by the database handler
                    if ((int) fidelity.getId() == -9 ||
                            (int) fidelity.getId() == -6 ||
                            (int) fidelity.getId() == -3 ||
                            (int) fidelity.getId() == -2)
                        return false;

                    if (!edtPunti.getText().toString().equalsIgnoreCase("0")) {
                        // The points are stored as earned points with zero used, once for each
                        // card.
                        int puntiDisponibli = (int) Utils.zeroIfNullOrEmpty(edtPunti.getText().toString());
                        dbHandler.updatePuntiFidelity(fidelity.getId(), puntiDisponibli, 0);
                    }
                    publishProgress(cardFidelity);
                }

                // Set only after the whole loop finishes. An early return leaves it null, but the
                // failure path never shows it.
                lastCardFidelity = cardFidelity;
            } catch (Exception ex) {
                DebugLogger.getInstance().writeException(ex);
                return false;
            }

            return true;
        }
    }
}
