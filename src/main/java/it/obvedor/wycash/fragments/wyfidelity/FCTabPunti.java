/*
 * Shows a fidelity card's points in a tab: earned, used and available. The earned and used fields
 * and the available text are filled from the card. The two fields are editable only when the
 * cashier's flag allows it. Whenever either field changes, available is recomputed as earned minus
 * used. The two getters return the current field values, and they read views that are set in
 * onCreateView, so they must not be called before the view exists.
 */
package it.obvedor.wycash.fragments.wyfidelity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;

import it.obvedor.wycash.R;
import it.obvedor.wycash.models.cards.fidelity.Fidelity;
import it.obvedor.wycash.models.users.Cassiere;
import it.obvedor.wycash.utils.DebugLogger;
import it.obvedor.wycash.workers.printer.StampaSituazionePuntiWorker;

public class FCTabPunti extends Fragment {


    /**
     * The card of this instance, also the one printed by btStampa.
     */
    private Fidelity selectedFidelityCard;
    /**
     * Its modify-points flag decides whether both fields are editable; onCreateView reads it
     * without a null check, so it must be set whenever a view is built.
     */
    private final Cassiere cassiere;
    private AppCompatButton btStampa;
    /**
     * Both fields feed the available total and the public getters.
     */
    private AppCompatEditText edtPuntiGuadagnati, edtPuntiUsati;
    private AppCompatTextView txtDisponibili;

    /**
     * Used only by the system when it rebuilds the screen: such a tab has none of its data and
     * removes itself, so the screen's new tab takes its place.
     */
    public FCTabPunti() {
        this(null, null);
    }

    public FCTabPunti(Cassiere cassiere, Fidelity fidelityCard) {
        this.cassiere = cassiere;
        selectedFidelityCard = fidelityCard;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the card is checked: a tab built by the no-arg constructor has a null card, so it
        // removes itself.
        if (selectedFidelityCard == null)
            getParentFragmentManager().beginTransaction().remove(this).commit();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fc_tab_punti, container, false);
        txtDisponibili = view.findViewById(R.id.txtPuntiDisponibili);
        edtPuntiGuadagnati = view.findViewById(R.id.edtPuntiGuadagnati);
        edtPuntiUsati = view.findViewById(R.id.edtPuntiUsati);
        btStampa = view.findViewById(R.id.btStampa);

        if (cassiere.getFlagModificaPunti()) {
            edtPuntiGuadagnati.setEnabled(true);
            edtPuntiUsati.setEnabled(true);
        } else {
            edtPuntiGuadagnati.setEnabled(false);
            edtPuntiUsati.setEnabled(false);
        }



        // The print button is hidden here whatever the cashier's flag says.
        btStampa.setVisibility(View.GONE);

        // Any exception while filling is logged, and the fields not yet set keep their layout
        // text.
        try {
            txtDisponibili.setText(String.valueOf(selectedFidelityCard.getPuntiDisponibli()));
            edtPuntiGuadagnati.setText(String.valueOf(selectedFidelityCard.getPuntiPresi()));
            edtPuntiUsati.setText(String.valueOf(selectedFidelityCard.getPuntiUsati()));
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
        }

        // The watchers are added after the initial fill, so that fill does not trigger a
        // recompute, and the first available value shown is the card's own.
        edtPuntiUsati.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Empty text counts as 0. For example, earned 120 and used 45 show 75; clearing
                // used shows 120, and used 200 shows -80.
                int valPuntiGuadagnati = !edtPuntiGuadagnati.getText().toString().isEmpty() ? Integer.parseInt(edtPuntiGuadagnati.getText().toString()) : 0;
                int valPuntiUsati = !s.toString().isEmpty() ? Integer.parseInt(s.toString()) : 0;
                int disponibiliText = valPuntiGuadagnati - valPuntiUsati;
                txtDisponibili.setText(String.valueOf(disponibiliText));
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        edtPuntiGuadagnati.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Same formula as the used-points watcher, but here s is the earned text and the
                // used value is read from its field.
                int valPuntiGuadagnati = !s.toString().isEmpty() ? Integer.parseInt(s.toString()) : 0;
                int valPuntiUsati = !edtPuntiUsati.getText().toString().isEmpty() ? Integer.parseInt(edtPuntiUsati.getText().toString()) : 0;
                int disponibiliText = valPuntiGuadagnati - valPuntiUsati;
                txtDisponibili.setText(String.valueOf(disponibiliText));
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Prints with the card and cashier this tab was built with, not with the edited field
        // values.
        btStampa.setOnClickListener(
                w ->
                        new StampaSituazionePuntiWorker(getContext(), selectedFidelityCard, cassiere, false).execute()
        );

        return view;
    }

    public int getPuntiGuadagnati() {
        int val = 0;
        // Trims before the empty check and before parsing, unlike the watchers, so whitespace-only
        // text returns 0.
        if (edtPuntiGuadagnati.getText().toString().trim().isEmpty())
            val = 0;
        else
            val = Integer.parseInt(edtPuntiGuadagnati.getText().toString().trim());
        return val;
    }

    public int getPuntiUsati() {
        // Same rule as getPuntiGuadagnati: trimmed text, with 0 when empty.
        return edtPuntiUsati.getText().toString().trim().isEmpty() ? 0 : Integer.parseInt(edtPuntiUsati.getText().toString().trim());
    }
}
