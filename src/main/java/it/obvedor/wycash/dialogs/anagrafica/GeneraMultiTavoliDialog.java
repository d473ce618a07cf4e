/*
 * Creates a batch of tables in one room: the user enters a name prefix, a count and, in one
 * insertion mode, a starting number, then picks the room from a spinner. The room spinner is built
 * from the sale list in the same order, so its selected position indexes straight back into that
 * list for the room id. On confirm the inputs are checked in turn. Each failure is raised as a
 * MessageException and shown as a message that leaves the dialog open, and only valid input
 * reaches DBHandler.creaMultiTavoli. The dialog closes when the success message's callback runs.
 */
package it.obvedor.wycash.dialogs.anagrafica;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatSpinner;

import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.R;
import it.obvedor.wycash.controllers.MessageController;
import it.obvedor.wycash.database.data.DBHandler;
import it.obvedor.wycash.dialogs.custom.BasicDialog;
import it.obvedor.wycash.evalue.DialogType;
import it.obvedor.wycash.models.risto.Sala;
import it.obvedor.wycash.models.users.Cassiere;
import it.obvedor.wycash.utils.MessageException;

import java.util.ArrayList;

public class GeneraMultiTavoliDialog extends BasicDialog {

    private AppCompatEditText desc,qty,qtyStart;
    private ImageButton btAccetta,btEsci;
    private final DBHandler dbHandler;
    private AppCompatSpinner spinnerSale,spinnerInserimento;
    private final ArrayList<Sala> sale;
    /**
     * Upper bound on how many tables may be generated; 0 or below means no bound and a default
     * count of 10.
     */
    private final int maxTable;
    private final Cassiere cassiere;

    public GeneraMultiTavoliDialog(Context context, int maxTable, ArrayList<Sala> sale,Cassiere cassiere) {
        super(context);
        this.cassiere= cassiere;
        this.sale = sale;
        this.maxTable=maxTable;
        dbHandler = DBHandler.getInstance(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.dialog_crea_molti_tavoli);
        if(maxTable>0)
            qty.setText(String.valueOf(maxTable));
        else
            qty.setText(String.valueOf(10));
        // Puts the cursor after the prefilled count.
        qty.setSelection(qty.getText().toString().trim().length());
        qty.setNextFocusDownId(desc.getId());
        ArrayList<String> sl = new ArrayList<>();
        for(Sala s: sale)
            sl.add(s.getDescrizione());
        spinnerSale.setAdapter(new ArrayAdapter<>(getMContext(), R.layout.item_spinner, sl));
        // Position 0 lets the user type the starting number, so the field is shown and emptied;
        // any other position hides it and fixes the start at 1.
        spinnerInserimento.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if(i == 0){
                    qtyStart.setVisibility(View.VISIBLE);
                    qtyStart.setText("");
                }else {
                    qtyStart.setText("1");
                    qtyStart.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        View.OnClickListener onClick = view -> {
            switch (view.getId()){
                case R.id.btClose:
                    desc.setText("");
                    dismiss();
                    break;
                case R.id.btConferma:
                    // The prefix is trimmed and upper-cased, so "ab " and "AB" give the same
                    // prefix.
                    String prefisso= desc.getText().toString().trim().toUpperCase();
                    // Text that converts to 0, such as an empty field, is rejected by the count
                    // check below.
                    int q = (int)Utils.zeroIfNullOrEmpty(qty.getText().toString().trim());
                    int salaId = sale.get(spinnerSale.getSelectedItemPosition()).getId();
                    int inizio = (int) Utils.zeroIfNullOrEmpty(qtyStart.getText().toString().trim());
                    try {
                        if(prefisso.isEmpty())
                            throw new MessageException("Inserire un prefisso valido", DialogType.WARNING);
                        if(q<=0)
                            throw new MessageException("Inserire una quantità di tavoli da generare maggiore di 0", DialogType.WARNING);
                        // With maxTable 8, a count of 10 is rejected; a non-positive maxTable
                        // skips this check.
                        if(maxTable > 0 && q>maxTable)
                            throw new MessageException("Non puoi superare il massimo di 15 tavoli.\nE' possibile inserire : "+maxTable+" tavoli", DialogType.WARNING);
                        // Reachable only while the start field is visible and left empty or at 0,
                        // since the other spinner positions force it to 1.
                        if(inizio<=0)
                            throw new MessageException("Inserire una quantià iniziale maggiore o uguale ad 1", DialogType.WARNING);
                        // For example, start 3, count 5, room id 2 and prefix T pass exactly those
                        // values; a false return becomes a generic error warning.
                        if(dbHandler.creaMultiTavoli(inizio,q,salaId,prefisso))
                            MessageController.generateMessage(getMContext(), cassiere, DialogType.SUCCESS, "Sono stati inseriti "+q+" tavoli", view2 -> dismiss());
                        else
                            throw new MessageException(getResources().getString(R.string.generic_error), DialogType.WARNING);
                    }catch (MessageException e){
                        // The dialog stays open with the entered values so the user can correct
                        // them.
                        MessageController.generateMessage(getMContext(), cassiere, e.getDialogType(), e.getMessage(), null);
                        return;
                    }
                    break;
            }
        };
        btAccetta.setOnClickListener(onClick);
        btEsci.setOnClickListener(onClick);
    }
    @Override
    protected void bindView() {
        desc = findViewById(R.id.txtDescPrefisso);
        qty = findViewById(R.id.txtDialogQty);
        btAccetta = findViewById(R.id.btConferma);
        btEsci = findViewById(R.id.btClose);
        spinnerInserimento = findViewById(R.id.spnInserimento);
        spinnerSale = findViewById(R.id.spinSala);
        qtyStart = findViewById(R.id.edtNumInserimento);
    }
}
