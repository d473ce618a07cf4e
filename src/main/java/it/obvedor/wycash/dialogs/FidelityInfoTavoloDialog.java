/*
 * Shows the fidelity card attached to a table sale: card number, holder name, point totals and the
 * prizes or discount its profile grants. The constructor stores the card, its profile, the shared
 * database handler and the sale total. onCreate adjusts the layout for the profile type, wires the
 * two buttons and queues LoaderWorker. The worker fetches prizes on a background thread, stores
 * them in the shared profile, and then fills the views on the UI thread, or reports an error and
 * closes the dialog. After dismissal the caller reads getFidelity, where null means the operator
 * removed the card.
 */
package it.obvedor.wycash.dialogs;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.R;
import it.obvedor.wycash.adapters.AdapterFidelityPremi;
import it.obvedor.wycash.controllers.MessageController;
import it.obvedor.wycash.database.data.DBHandler;
import it.obvedor.wycash.dialogs.custom.BasicDialog;
import it.obvedor.wycash.dialogs.custom.CustomProgressDialog;
import it.obvedor.wycash.evalue.DialogType;
import it.obvedor.wycash.models.cards.fidelity.Fidelity;
import it.obvedor.wycash.models.cards.fidelity.FidelityProfilo;

public class FidelityInfoTavoloDialog extends BasicDialog {

    private RecyclerView listPremi;

    private AppCompatButton btAvanti, btElimina;
    private AppCompatTextView txtDescrPremio, txtPremio, txtFidelity, txtNominativo, txtPuntiPrecedenti, txtPuntiUsati, txtPuntiGuadagnati, txtPuntiDisponibili;
    private LinearLayout llPremi, llPunti;

    private final FidelityProfilo profilo;
    /**
     * Not final because btElimina sets it to null, which is how the removal reaches getFidelity.
     */
    private Fidelity fidelity;

    private final DBHandler dbHandler;
    private final double totaleVendita;

    public FidelityInfoTavoloDialog(@NonNull Context context, Fidelity fidelity, double totaleVendita) {
        super(context);
        // The profile is read once here, so it stays available to the worker even if fidelity is
        // later cleared.
        this.profilo = fidelity.getProfilo();

        this.fidelity = fidelity;
        this.dbHandler = DBHandler.getInstance(context);

        this.totaleVendita = totaleVendita;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Every view field assigned in bindView must be set by the time this returns, because the
        // next lines dereference llPremi and listPremi.
        super.onCreate(savedInstanceState, R.layout.dialog_info_fidelity_tavolo);
        // The prize list is shown by default and hidden below only for the two plain discount
        // types, which have neither points nor prizes.
        llPremi.setVisibility(View.VISIBLE);
        listPremi.addItemDecoration(new DividerItemDecoration(getMContext(), DividerItemDecoration.VERTICAL));
        switch (profilo.getType()) {
            case ACCUMULO_PUNTI_SCONTO_PERCT:
                txtDescrPremio.setText("Sconto a Percentuale %");
                break;
            case ACCUMULO_PUNTI_SCONTO_VALORE:
                txtDescrPremio.setText("Sconto a Valore €");
                break;
            case SCONTO_PERC:
            case SCONTO_FISSO:
                llPunti.setVisibility(View.GONE);
                llPremi.setVisibility(View.GONE);
                break;
            default:
                break;
        }

        // One listener serves both buttons: btContinua keeps the card, btElimina clears it, and
        // both then fall through to dismiss; any other id returns without closing.
        View.OnClickListener listener = v -> {
            switch (v.getId()) {
                case R.id.btContinua:
                    break;
                case R.id.btElimina:
                    fidelity = null;
                    break;
                default:
                    return;
            }
            dismiss();
        };
        btAvanti.setOnClickListener(listener);
        btElimina.setOnClickListener(listener);
        // Posting to txtPremio queues the task start until after onCreate returns, rather than
        // starting it in the middle of setup.
        txtPremio.post(() -> new LoaderWorker(getMContext()).execute());
    }

    @Override
    protected void bindView() {
        btAvanti = findViewById(R.id.btContinua);
        btElimina = findViewById(R.id.btElimina);
        listPremi = findViewById(R.id.listPremi);
        txtPremio = findViewById(R.id.txtPremio);
        txtDescrPremio = findViewById(R.id.txtPremioDescrizione);
        txtFidelity = findViewById(R.id.txtCard);
        txtNominativo = findViewById(R.id.txtNominativo);
        llPremi = findViewById(R.id.llListPremi);
        llPunti = findViewById(R.id.llPunti);
        txtPuntiPrecedenti = findViewById(R.id.txtPuntiPrecedenti);
        txtPuntiUsati = findViewById(R.id.txtPuntiUsati);
        txtPuntiGuadagnati = findViewById(R.id.txtPuntiGuadagnati);
        txtPuntiDisponibili = findViewById(R.id.txtPuntiDisponibili);
    }

    public Fidelity getFidelity() {
        return fidelity;
    }

    @SuppressLint("StaticFieldLeak")
    class LoaderWorker extends AsyncTask<Void, Void, Integer> {

        private final Context mContext;
        private CustomProgressDialog pd;

        public LoaderWorker(Context context) {
            mContext = context;
        }

        @Override
        protected void onPreExecute() {
            pd = new CustomProgressDialog(mContext, "Attendere", "Caricamento premi in corso..");
            pd.show();
        }

        @Override
        protected Integer doInBackground(Void... voids) {
            // Only the value-discount type passes the sale total to the query; every other type,
            // including the plain discounts, uses the points-only query with the flag false.
            if (profilo.getType().equals(FidelityProfilo.FidelityType.ACCUMULO_PUNTI_SCONTO_VALORE))
                profilo.setPremi(dbHandler.getPremioByProfiloAndPuntiAndTotale(profilo.getId(), fidelity.getPuntiUtilizzabili(), totaleVendita));
            else
                profilo.setPremi(dbHandler.getPremiFidelityByProfiloAndPunti(profilo.getId(), fidelity.getPuntiUtilizzabili(), false));
            // Only a null list is an error (-6); an empty list still returns 0 and is handled as
            // "no prizes" in onPostExecute.
            return profilo.getPremi() != null ? 0 : -6;
        }

        @Override
        protected void onPostExecute(Integer success) {
            // The progress dialog is closed before either branch updates the screen or opens an
            // error message.
            if (pd != null && pd.isShowing())
                pd.dismiss();
            switch (success) {
                case 0:
                    txtFidelity.setText(fidelity.getFidelityCard());
                    txtNominativo.setText(fidelity.getNome() + " " + fidelity.getCognome());
                    txtPuntiPrecedenti.setText(String.valueOf(fidelity.getPuntiPresi()));
                    txtPuntiUsati.setText(String.valueOf(fidelity.getPuntiUsati()));
                    txtPuntiGuadagnati.setText(String.valueOf(fidelity.getPuntiGuadagnati()));
                    txtPuntiDisponibili.setText(String.valueOf(fidelity.getPuntiUtilizzabili()));
                    String testo;
                    switch (profilo.getType()) {
                        case SCONTO_FISSO:
                            testo = "Il cliente ha uno sconto fisso " + Utils.decimalFormat(profilo.getSconto()) + " € sul totale vendita.";
                            break;
                        case SCONTO_PERC:
                            testo = "Il cliente ha uno sconto percentuale " + Utils.decimalFormat(profilo.getSconto()) + " % sul totale vendita.";
                            break;
                        case ACCUMULO_PUNTI_PREMI:
                        case ACCUMULO_PUNTI_SCONTO_PERCT:
                        case ACCUMULO_PUNTI_SCONTO_VALORE:
                            // When the list is empty no adapter is set, so the list area stays
                            // blank under the message.
                            if (profilo.getPremi().isEmpty())
                                testo = "Nessun premio disponibile.";
                            else {
                                AdapterFidelityPremi adapter = new AdapterFidelityPremi(mContext, profilo.getPremi(), null, false);
                                listPremi.setAdapter(adapter);
                                testo = "Il cliente può usufruire dei seguenti premi.";
                            }
                            break;
                        default:
                            // Types not listed leave the prize text empty while the card and point
                            // fields are still filled.
                            testo = "";
                            break;
                    }
                    txtPremio.setText(testo);
                    break;
                case -6:
                    // On failure the dialog closes without clearing fidelity, so getFidelity still
                    // returns the card.
                    MessageController.generateMessage(mContext, null, DialogType.ERROR, "Errore durante il caricamento dei premi", null);
                    dismiss();
                    break;
                default:
                    break;
            }
        }
    }
}
