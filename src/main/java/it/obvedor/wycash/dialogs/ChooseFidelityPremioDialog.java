/*
 * Shows a fidelity card holder's point balances and lets the cashier pick a reward or discount
 * from a list that is loaded in the background. The constructor captures the card, its profile and
 * the sale total. onCreate wires three buttons to one shared listener and posts a LoaderWorker,
 * which fetches the rewards through DBHandler and stores them on the profile. On success the
 * worker fills the labels and installs an AdapterFidelityPremi whose click listener copies the
 * selected item into fidelityPremio. After dismissal the caller reads getFidelityPremio and
 * isAnnulla: a non-null reward means go on with it, null with annulla false means go on without
 * one, and annulla true means go back.
 */
package it.obvedor.wycash.dialogs;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import it.obvedor.wycash.R;
import it.obvedor.wycash.adapters.AdapterFidelityPremi;
import it.obvedor.wycash.controllers.MessageController;
import it.obvedor.wycash.database.data.DBHandler;
import it.obvedor.wycash.dialogs.custom.BasicDialog;
import it.obvedor.wycash.dialogs.custom.CustomProgressDialog;
import it.obvedor.wycash.evalue.DialogType;
import it.obvedor.wycash.models.cards.fidelity.Fidelity;
import it.obvedor.wycash.models.cards.fidelity.FidelityPremio;
import it.obvedor.wycash.models.cards.fidelity.FidelityProfilo;

/**
 * Silences the lint warning about switching on R.id values, which the click listener does.
 */
@SuppressLint("NonConstantResourceId")
public class ChooseFidelityPremioDialog extends BasicDialog {
    private final Fidelity fidelity;
    private final FidelityProfilo profilo;
    private final DBHandler dbHandler;
    private AppCompatTextView txtTitle, txtPremio, txtFidelity, txtNominativo, txtPuntiPrecedenti, txtPuntiUsati, txtPuntiGuadagnati, txtPuntiDisponibili, txtDescrPremio;
    private AppCompatButton btAvantiNoPremio, btAvanti, btIndietro;
    private RecyclerView listPremi;
    private LinearLayout llPremi;
    /**
     * The chosen reward: it starts null, is updated by every click on a list row, and is cleared
     * by the back and no-reward buttons.
     */
    private FidelityPremio fidelityPremio;
    /**
     * True only after the back button; every button click first resets it to false, so the last
     * click decides.
     */
    private boolean annulla;
    /**
     * Sent to the database only for the value-discount profile type.
     */
    private final double totaleVendita;

    /**
     * getProfilo is called here, so fidelity must not be null, and the profile is fixed for the
     * dialog's whole life.
     */
    public ChooseFidelityPremioDialog(Context context, Fidelity fidelity, double totaleVendita) {
        super(context);
        this.profilo = fidelity.getProfilo();
        this.fidelity = fidelity;
        this.dbHandler = DBHandler.getInstance(context);
        this.fidelityPremio = null;
        this.totaleVendita = totaleVendita;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The views used below must be assigned by bindView by the time this call returns.
        super.onCreate(savedInstanceState, R.layout.dialog_choose_fidelity_premio);
        llPremi.setVisibility(View.VISIBLE);


        listPremi.addItemDecoration(new DividerItemDecoration(getMContext(), DividerItemDecoration.VERTICAL));
        txtTitle.setText("Obiettivo raggiunto");

        // Only the two discount types set a description; ACCUMULO_PUNTI_PREMI leaves the layout's
        // default text.
        switch (this.profilo.getType()) {
            case ACCUMULO_PUNTI_SCONTO_PERCT:
                txtDescrPremio.setText("Sconto a Percentuale %");
                break;
            case ACCUMULO_PUNTI_SCONTO_VALORE:
                txtDescrPremio.setText("Sconto a Valore €");
                break;
        }

        // Back and no-reward both clear the choice and close, differing only in annulla. Avanti
        // keeps the dialog open with a warning while nothing is selected, because return skips
        // dismiss.
        View.OnClickListener onClickListener = v -> {
            annulla = false;
            switch (v.getId()) {
                case R.id.btAnnulla:
                    fidelityPremio = null;
                    break;
                case R.id.btAvanti:
                    switch (profilo.getType()) {
                        case ACCUMULO_PUNTI_SCONTO_PERCT:
                        case ACCUMULO_PUNTI_SCONTO_VALORE:
                            // This break leaves only the inner type switch; the break after it
                            // leaves the outer one, so the flow reaches dismiss.
                            if (fidelityPremio != null) {
                                break;
                            }
                            MessageController.generateMessage(getMContext(), null, DialogType.WARNING, "Selezionare un sconto dalla lista");
                            return;
                        case ACCUMULO_PUNTI_PREMI:
                            if (fidelityPremio != null) {
                                break;
                            }
                            MessageController.generateMessage(getMContext(), null, DialogType.WARNING, "Selezionare un premio dalla lista");
                            return;
                    }
                    break;
                case R.id.btIndietro:
                    this.annulla = true;
                    fidelityPremio = null;
                    break;
            }

            dismiss();
        };
        this.btAvanti.setOnClickListener(onClickListener);

        this.btAvantiNoPremio.setOnClickListener(onClickListener);
        this.btIndietro.setOnClickListener(onClickListener);

        // Queued on the list's UI-thread queue, so the worker and its progress dialog start only
        // after onCreate has returned.
        listPremi.post(() -> new LoaderWorker().execute());
    }


    @Override
    protected void bindView() {
        // The btAnnulla view is the no-reward button, which is why the listener's btAnnulla case
        // clears fidelityPremio without setting annulla.
        this.btAvantiNoPremio = findViewById(R.id.btAnnulla);
        this.btAvanti = findViewById(R.id.btAvanti);
        this.btIndietro = findViewById(R.id.btIndietro);
        this.listPremi = findViewById(R.id.listPremi);
        this.txtTitle = findViewById(R.id.txtTitlePremio);
        this.txtPremio = findViewById(R.id.txtPremio);
        this.txtFidelity = findViewById(R.id.txtCard);
        this.txtNominativo = findViewById(R.id.txtNominativo);
        this.txtDescrPremio = findViewById(R.id.txtPremioDescrizione);
        this.llPremi = findViewById(R.id.llListPremi);

        this.txtPuntiPrecedenti = findViewById(R.id.txtPuntiPrecedenti);
        this.txtPuntiUsati = findViewById(R.id.txtPuntiUsati);
        this.txtPuntiGuadagnati = findViewById(R.id.txtPuntiGuadagnati);
        this.txtPuntiDisponibili = findViewById(R.id.txtPuntiDisponibili);

    }

    public FidelityPremio getFidelityPremio() {
        return this.fidelityPremio;
    }

    public boolean isAnnulla() {
        return this.annulla;
    }

    /**
     * Loads the rewards off the UI thread and returns 0 on success or -6 when the query gives
     * null; onPostExecute branches on that code.
     */
    class LoaderWorker extends AsyncTask<Void, Void, Integer> {
        private CustomProgressDialog pd;

        public LoaderWorker() {
        }

        @Override
        protected void onPreExecute() {
            pd = new CustomProgressDialog(getMContext(), "Attendere", "Caricamento premi in corso..");
            pd.show();
        }

        @Override
        protected Integer doInBackground(Void... voids) {
            // Only the value-discount type passes the sale total to its query; the other types use
            // the points-only query with a false flag.
            if (profilo.getType().equals(FidelityProfilo.FidelityType.ACCUMULO_PUNTI_SCONTO_VALORE))
                profilo.setPremi(dbHandler.getPremioByProfiloAndPuntiAndTotale(profilo.getId(), fidelity.getPuntiUtilizzabili(), totaleVendita));
            else
                profilo.setPremi(dbHandler.getPremiFidelityByProfiloAndPunti(profilo.getId(), fidelity.getPuntiUtilizzabili(), false));

            // 0 = loaded, -6 = loading failed
            if (profilo.getPremi() != null)
                return 0;
            else
                return -6;
        }

        @Override
        protected void onPostExecute(Integer integer) {

            // The progress dialog is closed before either outcome is handled.
            if (pd != null && pd.isShowing())
                pd.dismiss();

            switch (integer) {
                case -6:
                    // Closing the error message also closes this dialog, leaving fidelityPremio
                    // null and annulla false, which the caller reads as going on without a reward.
                    MessageController.generateMessage(getMContext(), DialogType.ERROR, "Errore durante il caricamento dei premi", view -> dismiss());
                    break;
                case 0:
                    txtFidelity.setText(fidelity.getFidelityCard());
                    txtNominativo.setText(fidelity.getNome() + " " + fidelity.getCognome());
                    txtPuntiPrecedenti.setText(String.valueOf(fidelity.getPuntiPresi()));
                    txtPuntiUsati.setText(String.valueOf(fidelity.getPuntiUsati()));
                    txtPuntiGuadagnati.setText(String.valueOf(fidelity.getPuntiGuadagnati()));
                    txtPuntiDisponibili.setText(String.valueOf(fidelity.getPuntiUtilizzabili()));
                    // Stays empty for any profile type outside the three cases, in which case no
                    // adapter is set and txtPremio is blanked.
                    String txt = "";
                    switch (profilo.getType()) {
                        case ACCUMULO_PUNTI_SCONTO_PERCT:
                        case ACCUMULO_PUNTI_SCONTO_VALORE:
                        case ACCUMULO_PUNTI_PREMI:

                            // Reads the adapter's current selection on every row click, so
                            // fidelityPremio always holds the latest choice.
                            View.OnClickListener onClickListener = view -> {
                                if (listPremi != null && listPremi.getAdapter() != null) {
                                    fidelityPremio = ((AdapterFidelityPremi) listPremi.getAdapter()).getItemSelected();
                                }
                            };

                            AdapterFidelityPremi adapterFidelityPremi = new AdapterFidelityPremi(getMContext(), profilo.getPremi(), onClickListener, false);
                            listPremi.setAdapter(adapterFidelityPremi);

                            txt = "Il cliente può usufruire dei seguenti premi.";
                            break;

                    }
                    txtPremio.setText(txt);


                    break;
            }

        }
    }
}
