/*
 * Collects a generic sale item (a description, a VAT rate and a quantity) in a dialog and hands
 * the result back through getVenditaVoceGenerica. The item comes either from the database, looked
 * up by the generic-item id in the configuration, or from the object passed to the constructor.
 * onCreate loads every VAT rate, fills the spinner, preselects a rate and wires both buttons.
 * Confirming checks the inputs, then updates or creates the item and passes it to dbHandler before
 * dismissing. Closing clears the item and sets the flag read by isDismiss.
 */
package it.obvedor.wycash.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatSpinner;

import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.R;
import it.obvedor.wycash.activities.WycashApplication;
import it.obvedor.wycash.controllers.MessageController;
import it.obvedor.wycash.controllers.WycashController;
import it.obvedor.wycash.database.data.DBHandler;
import it.obvedor.wycash.dialogs.custom.BasicDialog;
import it.obvedor.wycash.evalue.DialogType;
import it.obvedor.wycash.models.AliquotaIva;
import it.obvedor.wycash.models.VenditaVoceGenerica;
import it.obvedor.wycash.models.cf.Configuration;

import java.util.ArrayList;

public class RaggruppaVenditaVoceGenericaDialog extends BasicDialog {
    private final Configuration configuration;
    /**
     * When true, onCreate hides the quantity row.
     */
    private final boolean onlyAdd;
    private final DBHandler dbHandler;
    /**
     * Result of the dialog: null after close, or after a confirm whose checkIsertVoceGenerica call
     * returns false.
     */
    private VenditaVoceGenerica venditaVoceGenerica;
    private ImageButton close;
    /**
     * Set only by the close button, so a holder of the dialog can tell an explicit close from a
     * confirm.
     */
    private boolean dismiss;
    private AppCompatButton confirmButton;
    private AppCompatSpinner spinnerAliquote;
    private ArrayList<AliquotaIva> aliquote;
    private AppCompatEditText editDicitura;
    private AppCompatEditText editQta;
    private LinearLayout llQty;
    private AppCompatCheckBox save;

    public RaggruppaVenditaVoceGenericaDialog(Context context) {
        super(context);
        dbHandler = DBHandler.getInstance(context);
        this.configuration = WycashApplication.getCf(context);
        this.onlyAdd = false;
        // Starts from the stored item whose id comes from the configuration, so the description
        // and rate are prefilled from it.
        venditaVoceGenerica = dbHandler.getVoceGenerica(configuration.getIdVoceGenerica());
    }

    public RaggruppaVenditaVoceGenericaDialog(Context context, VenditaVoceGenerica venditaVoceGenerica, boolean onlyAdd) {
        super(context);
        this.onlyAdd = onlyAdd;
        dbHandler = DBHandler.getInstance(context);
        this.configuration = WycashApplication.getCf(context);
        this.venditaVoceGenerica = venditaVoceGenerica;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The widgets used below are dereferenced right after this call, so they must already be
        // bound once it returns.
        super.onCreate(savedInstanceState, R.layout.dialog_raggruppa_vendita_voce_generica);
        // The spinner entries are built from this list in the same order, so the selected position
        // read on confirm indexes straight into it.
        aliquote = dbHandler.getAllAliquoteIva(AliquotaIva.FilterAliquota.TUTTE);
        View.OnClickListener onClickListener = v -> {
            switch (v.getId()) {
                case R.id.close:
                    this.dismiss = true;
                    venditaVoceGenerica = null;
                    dismiss();
                    break;
                case R.id.confirmButton:
                    // The checks run in order: description, then quantity, then available rates.
                    // Only the first failing one shows a message, and the dialog stays open.
                    int qta = Utils.zeroIfNullOrEmptyToInt(editQta.getText().toString().trim());
                    String voce = WycashController.myCapitalize(editDicitura.getText().toString().trim());
                    if (voce.isEmpty())
                        MessageController.generateMessage(getMContext(), null, DialogType.INFO, "Digitare una dicitura valida!", null);
                    else if (qta == 0)
                        MessageController.generateMessage(getMContext(), null, DialogType.INFO, "Selezionare una quantità valida!", null);
                    else if (aliquote.isEmpty())
                        MessageController.generateMessage(getMContext(), null, DialogType.INFO, "Selezionare una aliquota iva valida!", null);
                    else {
                        // Without a starting item a new one is built from the inputs; otherwise
                        // the existing object is modified in place through its setters.
                        if (venditaVoceGenerica == null)
                            venditaVoceGenerica = new VenditaVoceGenerica(voce, aliquote.get(spinnerAliquote.getSelectedItemPosition()), qta);
                        else {
                            venditaVoceGenerica.setQta(qta);
                            venditaVoceGenerica.setVoceGenerica(voce);
                            venditaVoceGenerica.setAliquotaIva(aliquote.get(spinnerAliquote.getSelectedItemPosition()));
                        }
                        // The item is kept only if this check returns true, and only then does a
                        // ticked save box pass its id on. On false the result becomes null, but
                        // the dialog is dismissed either way.
                        if (dbHandler.checkIsertVoceGenerica(venditaVoceGenerica)) {
                            if (save.isChecked())
                                dbHandler.updateVoceVenditaGenerica(venditaVoceGenerica.getId());
                        } else
                            venditaVoceGenerica = null;
                        dismiss();
                    }
                    break;
            }
        };
        close.setOnClickListener(onClickListener);
        confirmButton.setOnClickListener(onClickListener);
        ArrayList<String> descrizioneAliquote = new ArrayList<>();
        // Preselection rule: with an item, pick the rate whose id matches the item's rate; without
        // one, pick the first rate whose value is 10. Example: rates 22, 10, 4 and no item give
        // position 1.
        int defaultAliquota = venditaVoceGenerica != null ? venditaVoceGenerica.getAliquotaIva().getId() : -1;
        int positionSelected = -1;
        int contatore = 0;
        for (AliquotaIva aliquota : aliquote) {
            descrizioneAliquote.add(aliquota.getDescrizione());
            // The positionSelected == -1 test keeps only the first match.
            if (positionSelected == -1 && ((defaultAliquota == -1 && aliquota.getAliquota() == 10) || defaultAliquota == aliquota.getId()))
                positionSelected = contatore;
            contatore++;
        }
        if (venditaVoceGenerica != null)
            editDicitura.setText(venditaVoceGenerica.getVoceGenerica());
        spinnerAliquote.setAdapter(new ArrayAdapter<>(getMContext(), R.layout.item_spinner, descrizioneAliquote));
        // If nothing matched, the spinner keeps its default selection.
        if (positionSelected >= 0)
            spinnerAliquote.setSelection(positionSelected);
        if (onlyAdd)
            llQty.setVisibility(View.GONE);
    }

    @Override
    protected void bindView() {
        close = findViewById(R.id.close);
        confirmButton = findViewById(R.id.confirmButton);
        spinnerAliquote = findViewById(R.id.spinnerAliquote);
        editDicitura = findViewById(R.id.editVoceGenerica);
        editQta = findViewById(R.id.editQta);
        save = findViewById(R.id.save);
        llQty = findViewById(R.id.llQty);
    }

    /**
     * Read after the dialog closes; null means it was closed or the item was rejected.
     */
    public VenditaVoceGenerica getVenditaVoceGenerica() {
        return venditaVoceGenerica;
    }

    public boolean isDismiss() {
        return dismiss;
    }
}
