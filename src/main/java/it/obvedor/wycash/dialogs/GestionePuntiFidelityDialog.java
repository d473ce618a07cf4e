/*
 * Shows a fidelity card's earned, used and available points and, for cashiers allowed to edit
 * points, lets them change and save the earned and used values. The dialog opens read-only. The
 * edit button's tag flips between view and edit mode, showing the update button and enabling both
 * fields. Saving checks that earned points are not below used points, writes them through the
 * database handler and copies them onto the in-memory card before returning to view mode. Text
 * watchers keep the available count equal to earned minus used while the fields change. A print
 * button, shown only when requested and when the register model is configured, prints the points
 * summary.
 */
package it.obvedor.wycash.dialogs;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;

import it.brasabex.guielementlibrary.EditDecimalText;
import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.R;
import it.obvedor.wycash.activities.WycashApplication;
import it.obvedor.wycash.controllers.MessageController;
import it.obvedor.wycash.database.data.DBHandler;
import it.obvedor.wycash.dialogs.custom.BasicDialog;
import it.obvedor.wycash.evalue.DialogType;
import it.obvedor.wycash.models.cards.fidelity.Fidelity;
import it.obvedor.wycash.models.cf.Configuration;
import it.obvedor.wycash.models.users.Cassiere;
import it.obvedor.wycash.workers.printer.StampaSituazionePuntiWorker;

public class GestionePuntiFidelityDialog extends BasicDialog {

    private final Fidelity fidelity;
    private final Cassiere cassiere;
    /**
     * When false, the print button is hidden; the three-argument constructor always passes false.
     */
    private final boolean stampaRiepilogo;
    private final DBHandler dbHandler;
    private final Configuration configuration;
    private AppCompatButton btAggiornaPunti, btStampa;
    private ImageButton btClose, btModifica;
    private AppCompatTextView txtDisponibili, txtTitle;
    private EditDecimalText edtPuntiGuadagnati, edtPuntiUsati;

    public GestionePuntiFidelityDialog(Context context, Fidelity fidelity, Cassiere cassiere) {
        this(context, fidelity, cassiere, false);
    }

    public GestionePuntiFidelityDialog(Context context, Fidelity fidelity, Cassiere cassiere, boolean stampaRiepilogo) {
        super(context);
        this.fidelity = fidelity;
        this.cassiere = cassiere;
        dbHandler = DBHandler.getInstance(context);
        configuration = WycashApplication.getCf(context);
        this.stampaRiepilogo = stampaRiepilogo;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.dialog_gestione_punti_fidelity);

        // The fields' own background is saved so edit mode can restore it; view mode swaps it for
        // a transparent one so the values read as plain text.
        final Drawable bgStandard = edtPuntiGuadagnati.getBackground();
        edtPuntiGuadagnati.setBackground(getResources().getDrawable(R.color.transparent, null));
        edtPuntiUsati.setBackground(getResources().getDrawable(R.color.transparent, null));
        // Both states use black, so disabled fields in view mode keep the same text colour as in
        // edit mode.
        int[][] states = new int[][]{
                new int[]{android.R.attr.state_enabled}, // enabled
                new int[]{-android.R.attr.state_enabled}, // disabled
        };
        int[] colors = new int[]{
                Color.BLACK,
                Color.BLACK
        };
        edtPuntiUsati.setTextColor(new ColorStateList(states, colors));
        edtPuntiGuadagnati.setTextColor(new ColorStateList(states, colors));

        btAggiornaPunti = findViewById(R.id.btnAggiornaPunti);
        btClose = findViewById(R.id.btClose);
        btModifica = findViewById(R.id.btModifica);
        // The tag holds the current mode: false means view mode, true means edit mode. The click
        // handler flips it.
        btModifica.setTag(false);

        // Only cashiers with the points-edit flag can switch to edit mode, and only for a card.
        if (!cassiere.getFlagModificaPunti() || fidelity == null)
            btModifica.setVisibility(View.GONE);

        if (!configuration.getModelloEcr().isConfigured() || !stampaRiepilogo) {
            btStampa.setVisibility(View.GONE);
        }

        // Without a card, the fields keep their layout defaults. The edit button is already
        // hidden, so no update can be attempted.
        if (fidelity != null) {
            txtDisponibili.setText(String.valueOf(fidelity.getPuntiDisponibli()));
            edtPuntiGuadagnati.setText(String.valueOf(fidelity.getPuntiPresi()));
            edtPuntiUsati.setText(String.valueOf(fidelity.getPuntiUsati()));
        }

        btAggiornaPunti.setVisibility(View.GONE);

        edtPuntiGuadagnati.setEnabled(false);
        edtPuntiUsati.setEnabled(false);

        View.OnClickListener onClick = v -> {
            switch (v.getId()) {
                case R.id.btModifica:
                    // isModified is the mode before this click, so true means the user is leaving
                    // edit mode.
                    boolean isModified = (boolean) v.getTag();
                    v.setTag(!isModified);

                    if (!isModified) {
                        ((ImageButton) v).setImageDrawable(getResources().getDrawable(R.drawable.ic_edit_remove, null));
                        btAggiornaPunti.setVisibility(View.VISIBLE);
                        edtPuntiGuadagnati.setEnabled(true);
                        edtPuntiUsati.setEnabled(true);
                        txtTitle.setText("Fidelity card - Modifica punti");
                        edtPuntiGuadagnati.setBackground(bgStandard);
                        edtPuntiUsati.setBackground(bgStandard);
                    } else {
                        ((ImageButton) v).setImageDrawable(getResources().getDrawable(R.drawable.ic_edit_w, null));
                        btAggiornaPunti.setVisibility(View.GONE);
                        edtPuntiGuadagnati.setEnabled(false);
                        edtPuntiUsati.setEnabled(false);
                        edtPuntiGuadagnati.setBackground(getResources().getDrawable(R.color.transparent, null));
                        edtPuntiUsati.setBackground(getResources().getDrawable(R.color.transparent, null));
                        txtTitle.setText("Fidelity card - Gestione punti");
                    }
                    break;

                case R.id.btClose:
                    dismiss();
                    break;

                case R.id.btnAggiornaPunti:
                    // The update is refused only when both fields are blank. A single blank field
                    // counts as zero.
                    if (edtPuntiGuadagnati.getText().toString().trim().isEmpty() && edtPuntiUsati.getText().toString().trim().isEmpty()) {
                        MessageController.generateMessage(getMContext(), cassiere, DialogType.WARNING, "Si prega di inserire un valore valido", null);
                    } else {
                        int puntiGuadagnati = Utils.zeroIfNullOrEmptyToInt(edtPuntiGuadagnati.getText().toString());
                        int puntiSpesi = Utils.zeroIfNullOrEmptyToInt(edtPuntiUsati.getText().toString());

                        // Equal values are accepted, for example 10 earned and 10 used leave 0
                        // available. 5 earned and 8 used is rejected.
                        if (puntiGuadagnati < puntiSpesi)
                            MessageController.generateMessage(getMContext(), cassiere, DialogType.WARNING, "I punti guadagnati devono essere maggiori dei punti utilizzati", null);
                        else {
                            // Only after a successful write are the values copied onto the card
                            // and the dialog put back into view mode, with the tag reset to false
                            // to match.
                            if (dbHandler.updatePuntiFidelity(fidelity.getId(), puntiGuadagnati, puntiSpesi)) {
                                MessageController.generateMessage(getMContext(), cassiere, DialogType.SUCCESS, "Operazione completate con successo", null);

                                fidelity.setPuntiUsati(puntiSpesi);
                                fidelity.setPuntiPresi(puntiGuadagnati);

                                btModifica.setImageDrawable(getResources().getDrawable(R.drawable.ic_edit_w, null));
                                btModifica.setTag(false);
                                btAggiornaPunti.setVisibility(View.GONE);
                                edtPuntiGuadagnati.setEnabled(false);
                                edtPuntiUsati.setEnabled(false);
                                edtPuntiGuadagnati.setBackground(getResources().getDrawable(R.color.transparent, null));
                                edtPuntiUsati.setBackground(getResources().getDrawable(R.color.transparent, null));
                                txtTitle.setText("Fidelity card - Gestione punti");
                            } else {
                                MessageController.generateMessage(getMContext(), cassiere, DialogType.ERROR, "Si è verificato un errore durante l'aggiornamneto dei punti", null);
                            }
                        }
                    }
                    break;
                case R.id.btStampa:
                    new StampaSituazionePuntiWorker(getMContext(), fidelity, cassiere, false).execute();
                    break;
            }
        };

        btModifica.setOnClickListener(onClick);
        btClose.setOnClickListener(onClick);
        btAggiornaPunti.setOnClickListener(onClick);
        btStampa.setOnClickListener(onClick);

        // Puts the cursor after the existing text so editing continues at the end.
        edtPuntiGuadagnati.setSelection(edtPuntiGuadagnati.getText().toString().trim().length());
        edtPuntiUsati.setSelection(edtPuntiUsati.getText().toString().trim().length());

        // The watchers are attached after the initial values are set. The opening available count
        // therefore comes from the stored card rather than being recomputed from the two fields.
        edtPuntiUsati.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                int puntiGuadagnati = Utils.zeroIfNullOrEmptyToIntWClear(edtPuntiGuadagnati.getText().toString());
                int puntiUsati = Utils.zeroIfNullOrEmptyToIntWClear(s.toString());

                // The available count is recomputed on every change. For example, 50 earned and
                // typing 20 used shows 30, and a used value above earned shows a negative number.
                txtDisponibili.setText(String.valueOf(puntiGuadagnati - puntiUsati));
            }
        });

        edtPuntiGuadagnati.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                int puntiUsati = Utils.zeroIfNullOrEmptyToIntWClear(edtPuntiUsati.getText().toString());
                int puntiGuadagnati = Utils.zeroIfNullOrEmptyToIntWClear(editable.toString());

                txtDisponibili.setText(String.valueOf(puntiGuadagnati - puntiUsati));
            }
        });
    }

    /**
     * Binds the views that onCreate reads before it looks up the buttons itself.
     */
    @Override
    protected void bindView() {
        txtTitle = findViewById(R.id.txtTitlePuntiFidelity);
        txtDisponibili = findViewById(R.id.txtPuntiDisponibili);
        edtPuntiGuadagnati = findViewById(R.id.edtPuntiGuadagnati);
        edtPuntiUsati = findViewById(R.id.edtPuntiUsati);
        btStampa = findViewById(R.id.btStampa);
    }
}
