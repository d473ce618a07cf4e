/*
 * Creates a new discount button record, or edits the one passed to the constructor, through a
 * dialog with a description, a discount value and a discount type. The listeners set in onCreate
 * use the widget fields that bindView fills, so those fields must be bound before onCreate
 * attaches them. loadPage is posted to run after onCreate; it fills the type spinner and, in edit
 * mode, prefills the fields. Confirm validates the input, saves through DBHandler, turns its
 * negative result codes into warning messages, and on success either resets the form for another
 * entry or dismisses.
 */
package it.obvedor.wycash.dialogs.anagrafica;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.AppCompatTextView;

import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.R;
import it.obvedor.wycash.controllers.MessageController;
import it.obvedor.wycash.controllers.WycashController;
import it.obvedor.wycash.database.data.DBHandler;
import it.obvedor.wycash.dialogs.custom.BasicDialog;
import it.obvedor.wycash.evalue.DialogType;
import it.obvedor.wycash.models.PulsantiSconti;
import it.obvedor.wycash.utils.DebugLogger;
import it.obvedor.wycash.utils.MessageException;

public class NewOrEditPulsantiScontoDialog extends BasicDialog {
    private AppCompatCheckBox chkApri;
    private AppCompatTextView txtTitle;
    private AppCompatEditText edtDesc;
    private AppCompatEditText edtSconto;
    private AppCompatSpinner spinnerTipo;
    private ImageButton btConferma;
    private ImageButton btClose;

    /**
     * A null value means create mode. Confirm builds a record on demand, and a "keep open" success
     * swaps in a fresh instance, so the next save does not reuse the record just stored.
     */
    private PulsantiSconti pulsantiSconti;
    private final DBHandler dbHandler;

    public NewOrEditPulsantiScontoDialog(Context context) {
        this(context, null);
    }

    public NewOrEditPulsantiScontoDialog(Context context, PulsantiSconti pulsantiSconti) {
        super(context);
        this.pulsantiSconti = pulsantiSconti;
        this.dbHandler = DBHandler.getInstance(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.dialog_crea_pulsanti_sconto);

        //listener
        View.OnClickListener listener = (view) -> {
            switch (view.getId()){
                case R.id.btConferma:
                    try {

                        if(pulsantiSconti == null) {
                            pulsantiSconti = new PulsantiSconti();
                        }

                        // The description is trimmed before the empty check, so input made only of
                        // spaces is rejected.
                        pulsantiSconti.setDescrizione(edtDesc.getText().toString().trim());
                        if(pulsantiSconti.getDescrizione().isEmpty()) {
                            throw new MessageException("Inserisci una descrizione valida", DialogType.WARNING);
                        }

                        // Only zero and values above 100 are rejected here: 100 is accepted, while
                        // 100.5 gives the "cannot exceed 100 %" warning.
                        pulsantiSconti.setSconto(WycashController.getDoubleFromString(edtSconto.getText().toString().trim(), true));
                        if(pulsantiSconti.getSconto() == 0) {
                            throw new MessageException("Inserisci un valore valido", DialogType.WARNING);
                        }
                        if(pulsantiSconti.getSconto() > 100) {
                            throw new MessageException("Lo sconto non può superare il 100 %", DialogType.WARNING);
                        }

                        // Stores the spinner position as the type, relying on the positions
                        // matching the ScontoTipo ordinals that loadPage uses to preselect it.
                        pulsantiSconti.setScontoTipo(spinnerTipo.getSelectedItemPosition());

                        // Each known negative code is thrown as a MessageException and shown by
                        // the first catch with its own dialog type.
                        int response = dbHandler.savePulsanteSconto(pulsantiSconti);
                        if(response == -555) {
                            throw new MessageException("Si è verificato un errore generico durante l'inserimento!", DialogType.WARNING);
                        }

                        if(response == -4) {
                            throw new MessageException("Si è verificato un errore generico durante l'aggiornamento!", DialogType.WARNING);
                        }

                        if(response == -2) {
                            throw new MessageException("Si è verificato un'eccezione!", DialogType.WARNING);
                        }

                        if(response == 0) {
                            // The reset or dismiss step runs from the success message's callback,
                            // not straight after the save.
                            MessageController.generateMessage(getMContext(), DialogType.SUCCESS, "Operazione completata correttamente",(view1) -> {
                                // In "keep open" mode both text fields are cleared, but the
                                // spinner keeps its last selection.
                                if(chkApri.isChecked()) {
                                    pulsantiSconti = new PulsantiSconti();
                                    edtSconto.setText("");
                                    edtDesc.setText("");
                                } else {
                                    dismiss();
                                }
                            });
                        }
                    } catch (MessageException me) {
                        MessageController.generateMessage(getMContext(),me.getDialogType(), me.getMessage());
                    } catch (Exception e) {
                        DebugLogger.getInstance().writeException(e);
                        MessageController.generateMessage(getMContext(), DialogType.ERROR,"Si è verificato un'eccezione!");
                    }
                    break;
                case R.id.btClose:
                    dismiss();
                    break;
            }
        };

        btConferma.setOnClickListener(listener);
        btClose.setOnClickListener(listener);

        // Posting to the view queues loadPage so it runs after onCreate has returned, not inside
        // it.
        edtSconto.post(this::loadPage);
    }

    @Override
    protected void bindView() {
        btConferma = findViewById(R.id.btConferma);
        btClose = findViewById(R.id.btClose);
        chkApri = findViewById(R.id.chkApri);
        edtDesc = findViewById(R.id.edtDesc);
        edtSconto = findViewById(R.id.edtSconto);
        spinnerTipo = findViewById(R.id.spinnerTipo);
        txtTitle = findViewById(R.id.txtTitle);
    }

    /**
     * Fills the spinner from ScontoTipo.valuesDescrizione(); when a record exists, selects its
     * type by ordinal and formats its discount with Utils.decimalFormat.
     */
    private void loadPage() {
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getMContext(), R.layout.item_spinner, PulsantiSconti.ScontoTipo.valuesDescrizione());
        spinnerTipo.setAdapter(adapter);

        if (pulsantiSconti != null) {
            spinnerTipo.setSelection(pulsantiSconti.getScontoTipo().ordinal());
            edtDesc.setText(pulsantiSconti.getDescrizione());
            edtSconto.setText(Utils.decimalFormat(pulsantiSconti.getSconto()));

            // Hiding the checkbox means an edit always dismisses after a successful save.
            chkApri.setVisibility(View.GONE);

            txtTitle.setText("Modifica Sconti/Convenzione");
        }
    }
}
