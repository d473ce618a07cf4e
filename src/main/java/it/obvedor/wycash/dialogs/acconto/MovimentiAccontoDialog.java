/*
 * Shows the sales receipts linked to an advance payment as a list, with summed piece and amount
 * totals, and can let the user tick receipts to delete. The constructor stores the advance, the
 * cashier and the select flag. onCreate then hides columns and controls to suit the cashier's flag
 * and that mode, wires the buttons and fills the adapter. Tapping a row stores it in
 * selecetedVenban and shows the view button, which opens a detail dialog and clears the selection
 * when that dialog closes. After dismissal a caller reads isCompleteChecked and getSelect to learn
 * whether the ticked receipts were confirmed.
 */
package it.obvedor.wycash.dialogs.acconto;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.R;
import it.obvedor.wycash.adapters.AccontoMovementsAdapter;
import it.obvedor.wycash.controllers.MessageController;
import it.obvedor.wycash.dialogs.MovimentoDettagliDialog;
import it.obvedor.wycash.dialogs.custom.BasicDialog;
import it.obvedor.wycash.evalue.DialogType;
import it.obvedor.wycash.models.Acconto;
import it.obvedor.wycash.models.WycashModels;
import it.obvedor.wycash.models.users.Cassiere;
import it.obvedor.wycash.models.vendita.Venban;
import it.obvedor.wycash.utils.DebugLogger;

import java.util.ArrayList;
import java.util.Objects;

public class MovimentiAccontoDialog extends BasicDialog {

    private final Acconto acconto;
    private final Cassiere cassiere;
    /**
     * When true, the check column, the hint and the save button stay visible so rows can be
     * ticked; when false, all three are hidden.
     */
    private final boolean withSelect;
    private RecyclerView listView;
    /**
     * Row last reported by the adapter's tap callback; it is null until a row is tapped and
     * becomes null again once the detail dialog is dismissed.
     */
    private Venban selecetedVenban;
    private AppCompatButton btVisualizza;
    private AppCompatTextView txtTotalPezz, txtTotalEur,txtTipo,txtTitle,txtDescTotale;
    private ImageButton btClose,btSave;
    private TextView txtInfODeleteMov;
    private View viewChk;
    /**
     * Set true only by the save button and false by the close button, so it records whether the
     * user confirmed the ticks.
     */
    private boolean completeChecked;

    public MovimentiAccontoDialog(Context context, Cassiere cassiere, Acconto acconto, boolean withSelect){
        super(context);
        this.acconto = acconto;
        this.withSelect = withSelect;
        this.cassiere = cassiere;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Width in dp of the total label, shrunk as columns disappear: 220 normally, 170 without
        // the type column, then minus 40 without the check column, so a cashier without the flag
        // in view-only mode gets 130.
        int width = 220;
        // The view fields used below are assigned in bindView and are null until it has run.
        super.onCreate(savedInstanceState, R.layout.dialog_movimenti_acconto);
        if(!cassiere.getFlagMovimentiGestionali()){
            txtTipo.setVisibility(View.GONE);
            width = 170;
        }
        if(!withSelect){
            this.txtInfODeleteMov.setVisibility(View.GONE);
            this.viewChk.setVisibility(View.GONE);
            this.btSave.setVisibility(View.GONE);
            width=width-40;
        }
        // Weight 0 makes the computed width fixed instead of sharing leftover space with sibling
        // views.
        txtDescTotale.setLayoutParams(new LinearLayout.LayoutParams(Utils.dpToPx(width), LinearLayout.LayoutParams.WRAP_CONTENT,0));
        // Hidden until a row tap produces a selection.
        btVisualizza.setVisibility(View.GONE);
        View.OnClickListener btAction = v -> {
            try{
                switch (v.getId()) {
                    case R.id.btVisualizza:
                        if(selecetedVenban==null)
                            MessageController.generateMessage(getMContext(), cassiere, DialogType.WARNING,"Si prega di selezionare un movimento", null);
                        else {
                            MovimentoDettagliDialog movimentoDettagliDialog = new MovimentoDettagliDialog(getMContext(), selecetedVenban, false);
                            // Resetting the field, the adapter's highlight and the button together
                            // keeps them in step, so viewing another receipt needs a fresh tap.
                            movimentoDettagliDialog.setOnDismissListener(dialogInterface -> {
                                selecetedVenban = null;
                                ((AccontoMovementsAdapter)listView.getAdapter()).resetSelected();
                                btVisualizza.setVisibility(View.GONE);
                            });
                            movimentoDettagliDialog.show();
                        }
                        break;
                    case R.id.btSave:
                        completeChecked = true;
                        dismiss();
                        break;
                    case R.id.btClose:
                        completeChecked = false;
                        ((AccontoMovementsAdapter)listView.getAdapter()).resetChecked();
                        dismiss();
                        break;
                    default:
                        break;
                }
            }catch (Exception e){
                DebugLogger.getInstance().writeException(e);
                MessageController.generateMessage(getMContext(), DialogType.ERROR, "Si \u00e8 verificato un errore");
            }
        };
        btSave.setOnClickListener(btAction);
        btClose.setOnClickListener(btAction);
        btVisualizza.setOnClickListener(btAction);
        listView.setLayoutManager(new LinearLayoutManager(getMContext(),LinearLayoutManager.VERTICAL,false));
        listView.addItemDecoration(new DividerItemDecoration(getMContext(),DividerItemDecoration.VERTICAL));
        if(withSelect)
            txtTitle.setText("Scontrini d'acconto da eliminare - Acconto : " + acconto.getDescrizione());
        else
            txtTitle.setText("Scontrini d'acconto - Acconto : " + acconto.getDescrizione());
        // Passed to the adapter as its row callback; it copies the adapter's current selection and
        // shows the view button when one exists.
        View.OnClickListener onPrintVenuto = v -> {
            selecetedVenban= ((AccontoMovementsAdapter)Objects.requireNonNull(listView.getAdapter())).getItemSelected();
            if(selecetedVenban!=null)
                btVisualizza.setVisibility(View.VISIBLE);
        };
        // Both totals add up every linked receipt, not just the ticked ones; for example, receipts
        // of 3 and 2.5 pieces give 5.5 pieces.
        double totale = 0.0;
        double pezzi = 0.0;
        for(Venban v: acconto.getVenbansAssoc()){
            pezzi+= v.getTotalePezzi();
            totale+= v.getTotale();
        }
        this.txtTotalEur.setText(Utils.decimalFormat(totale));
        this.txtTotalPezz.setText(Utils.threeDecimalFormat(pezzi));
        // The adapter gets the same receipt list used for the totals, plus the cashier flag and
        // the select mode that also drove the visibility changes above.
        this.listView.setAdapter(new AccontoMovementsAdapter(getMContext(), acconto.getVenbansAssoc(),cassiere.getFlagMovimentiGestionali(), onPrintVenuto,withSelect));
    }
    /**
     * Returns the receipts ticked in the adapter; usable only after onCreate has attached the
     * adapter.
     */
    public ArrayList<Venban> getSelect(){
        return ((AccontoMovementsAdapter)Objects.requireNonNull(listView.getAdapter())).getChecked();
    }
    @Override
    protected void bindView() {
        btSave = findViewById(R.id.btSave);
        listView = findViewById(R.id.listMovimenti);
        txtInfODeleteMov = findViewById(R.id.txtInfODeleteMov);
        viewChk = findViewById(R.id.viewChk);
        btClose = findViewById(R.id.btClose);
        btVisualizza = findViewById(R.id.btVisualizza);
        txtTipo = findViewById(R.id.txtTipo);
        txtTitle = findViewById(R.id.txtTitle);
        txtDescTotale = findViewById(R.id.txtDescTotale);
        txtTotalPezz = findViewById(R.id.txtTotalePezzi);
        txtTotalEur = findViewById(R.id.txtTotaleEur);
        listView.setHasFixedSize(true);
    }
    public boolean isCompleteChecked() {
        return completeChecked;
    }
    @Override
    public void onStart() {
        super.onStart();
        // In portrait the window is stretched to full screen width; other orientations keep their
        // default size.
        if (getWindow() != null && WycashModels.isPotrait()) {
            getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }
}
