/*
 * Menu of cash drawer operations that shows or hides each button by the drawer model reported by
 * IDrawerDialog and by the cashier's permission flags, then forwards the chosen operation back to
 * IDrawerDialog. Model rules run first and permission checks after, so a cashier without a flag
 * loses those buttons whatever the model set. Withdrawal, deposit, float and unload-all open a
 * CausaliDialog and close this menu, running the operation only if a reason was picked. Emptying
 * and float preparation ask for confirmation first, while clearing the stacker runs at once. Every
 * close hands focus back to IDrawerDialog through setFocus.
 */
package it.obvedor.wycash.dialogs.drawers;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.widget.AppCompatButton;
import androidx.gridlayout.widget.GridLayout;

import it.obvedor.wycash.R;
import it.obvedor.wycash.controllers.WycashController;
import it.obvedor.wycash.dialogs.custom.BasicDialog;
import it.obvedor.wycash.dialogs.custom.ConfirmDialog;
import it.obvedor.wycash.dialogs.fiscal.CausaliDialog;
import it.obvedor.wycash.interfaces.drawer.IDrawerDialog;
import it.obvedor.wycash.interfaces.drawer.IDrawerInterface;
import it.obvedor.wycash.models.drawer.GloryConfiguration;
import it.obvedor.wycash.models.users.Cassiere;

public class DrawerOperationDialog extends BasicDialog {
    private final IDrawerDialog drawerDialog;
    private GridLayout gridFunction;
    private AppCompatButton btArchivia;
    private AppCompatButton btFondoCassa;
    private AppCompatButton btPrelievo;
    private AppCompatButton btScaricaTutto;
    private AppCompatButton btCancellaContenutoStacker;
    private AppCompatButton btVersamento;
    private AppCompatButton btPredisponiFondo;
    private AppCompatButton btSvuotaValigia;
    private AppCompatButton btSvuotaStacker;
    private ImageButton btClose;
    /**
     * Controls only the enabled state of the withdrawal button; visibility is decided separately
     * in onCreate.
     */
    private final boolean activePrelievo;
    private final Cassiere cassiere;
    /**
     * Controls only the enabled state of the archive button.
     */
    private final boolean activeValigia;

    public DrawerOperationDialog(Context context, Cassiere cassiere, IDrawerDialog _drawerDialog, boolean activePrelievo,boolean activeValigia) {
        super(context);
        this.activePrelievo = activePrelievo;
        this.cassiere = cassiere;
        this.activeValigia = activeValigia;
        this.drawerDialog = _drawerDialog;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.dialog_drawer_operation);
        // These defaults apply before the model switch. Enabled states come from the constructor
        // flags and nothing later changes them; only visibility is adjusted.
        btScaricaTutto.setVisibility(View.GONE);
        btCancellaContenutoStacker.setVisibility(View.GONE);
        btFondoCassa.setVisibility(View.VISIBLE);
        btArchivia.setEnabled(activeValigia);
        btPrelievo.setEnabled(activePrelievo);
        switch (drawerDialog.getModello()){
            // GLORY_CI10 has no break, so it renames the archive button and then also gets all the
            // GLORY_CI5 rules.
            case GLORY_CI10:
                btArchivia.setText("Archivia");
            case GLORY_CI5:
                // For a Glory configuration with isFondoGlory true, unload-all takes the place of
                // the float button; any other configuration type keeps the defaults.
                if(drawerDialog.getConfiguration() instanceof GloryConfiguration
                        && ((GloryConfiguration)drawerDialog.getConfiguration()).isFondoGlory()){
                    btScaricaTutto.setVisibility(View.VISIBLE);
                    btFondoCassa.setVisibility(View.GONE);
                }
                btSvuotaValigia.setVisibility(View.GONE);
                btSvuotaStacker.setVisibility(View.GONE);
                btPredisponiFondo.setVisibility(View.GONE);
                break;
            // CASHMATIC repurposes unload-all as "archive everything except the float" and keeps
            // the float button.
            case CASHMATIC:
                btArchivia.setVisibility(View.GONE);
                btPredisponiFondo.setVisibility(View.GONE);
                btSvuotaValigia.setVisibility(View.GONE);
                btSvuotaStacker.setVisibility(View.GONE);
                btScaricaTutto.setVisibility(View.VISIBLE);
                btFondoCassa.setVisibility(View.VISIBLE);
                btScaricaTutto.setText("Archiva tutte le banconte a meno del fondo cassa");
                break;
            // The PAGAMICO models only turn buttons on; the emptying buttons keep whatever
            // visibility the layout gives them.
            case PAGAMICOPOS:
            case PAGAMICO:
                btArchivia.setVisibility(View.VISIBLE);
                btFondoCassa.setVisibility(View.VISIBLE);
                btPredisponiFondo.setVisibility(View.VISIBLE);
                break;
            // On AUTOMATIC_CASH the valigia button empties the coin hoppers; its click handler
            // maps it to AZZERAHOPPER.
            case AUTOMATIC_CASH:
                btArchivia.setVisibility(View.GONE);
                btPredisponiFondo.setVisibility(View.GONE);
                btSvuotaValigia.setVisibility(View.VISIBLE);
                btCancellaContenutoStacker.setVisibility(View.VISIBLE);
                btSvuotaValigia.setText("Svuota hopper monete");
                btSvuotaStacker.setText("Svuota stacker banconote");
                break;
            // DITRON_SAFEMONEY hides every advanced button, leaving only float, deposit,
            // withdrawal and close.
            case DITRON_SAFEMONEY:
                btArchivia.setVisibility(View.GONE);
                btScaricaTutto.setVisibility(View.GONE);
                btPredisponiFondo.setVisibility(View.GONE);
                btSvuotaValigia.setVisibility(View.GONE);
                btSvuotaStacker.setVisibility(View.GONE);
                btCancellaContenutoStacker.setVisibility(View.GONE);
                break;
        }
        // Permission checks run after the model switch so they can hide buttons the model made
        // visible.
        if(!cassiere.getFlagFondoCassa())
            btFondoCassa.setVisibility(View.GONE);
        if(!cassiere.getFlagVersamento())
            btVersamento.setVisibility(View.GONE);
        // The withdrawal permission governs the archive button as well.
        if(!cassiere.getFlagPrelievo()){
            btPrelievo.setVisibility(View.GONE);
            btArchivia.setVisibility(View.GONE);
        }
        // Without advanced drawer functions, all five emptying and float-preparation buttons are
        // hidden, whatever the model.
        if(!cassiere.getFlagFunzioniAvanzateCassetto()){
            btPredisponiFondo.setVisibility(View.GONE);
            btScaricaTutto.setVisibility(View.GONE);
            btSvuotaValigia.setVisibility(View.GONE);
            btSvuotaStacker.setVisibility(View.GONE);
            btCancellaContenutoStacker.setVisibility(View.GONE);
        }
        View.OnClickListener clickListener = v -> {
            ConfirmDialog confirmDialog;
            switch (v.getId()){
                // No break: after the transfer the code falls into the close case, so the menu
                // dismisses and returns.
                case R.id.btValigia:
                    drawerDialog.operazioneTrasferimentoValigia();
                case R.id.close_reg_dialog:
                    dismiss();
                    return;
                case R.id.btPrelievo: {
                    // The selection is read when the reason dialog is dismissed; a null selection
                    // means cancel, and nothing runs. This menu closes right after showing it, so
                    // the operation executes after the menu is gone.
                    final CausaliDialog causaliDialog = new CausaliDialog(getMContext(),"PRL");
                    causaliDialog.setOnDismissListener(d -> {
                        if(causaliDialog.getSelectedCausale() != null)
                            drawerDialog.operazionePrelievo(causaliDialog.getSelectedCausale());
                    });
                    causaliDialog.show();
                    dismiss();
                    break;
                }
                case R.id.btVersamento: {
                    // Deposit and float (below) both call operazioneVersamento, differing only in
                    // the reason-list code and the second argument.
                    final CausaliDialog causaliDialog = new CausaliDialog(getMContext(),"VRS");
                    causaliDialog.setOnDismissListener(d -> {
                        if(causaliDialog.getSelectedCausale() != null)
                            drawerDialog.operazioneVersamento(causaliDialog.getSelectedCausale(), "VERS");
                    });
                    causaliDialog.show();
                    dismiss();
                    break;
                }
                // Unload-all uses the same reason-list code as withdrawal but calls
                // operazioneRimozioneTranneFondo.
                case R.id.btScarica: {
                    final CausaliDialog causaliDialog = new CausaliDialog(getMContext(),"PRL");
                    causaliDialog.setOnDismissListener(d -> {
                        if(causaliDialog.getSelectedCausale() != null)
                            drawerDialog.operazioneRimozioneTranneFondo(causaliDialog.getSelectedCausale());
                    });
                    causaliDialog.show();
                    dismiss();
                    break;
                }
                case R.id.btFondoCassa: {
                    final CausaliDialog causaliDialog = new CausaliDialog(getMContext(),"FND");
                    causaliDialog.setOnDismissListener(d -> {
                        if(causaliDialog.getSelectedCausale() != null)
                            drawerDialog.operazioneVersamento(causaliDialog.getSelectedCausale(), "FNDCS");
                    });
                    causaliDialog.show();
                    dismiss();
                    break;
                }
                // Confirmation buttons leave this menu open; the operation runs only from the
                // positive button, and Annulla does nothing.
                case R.id.btPredisponiFondo:
                    confirmDialog = new ConfirmDialog(getMContext(),"Attenzione","Sei sicuro di aggiornare il fondo cassa?");
                    confirmDialog.setPositiveButton("Aggiorna",v1 -> drawerDialog.operazioneGenerica(IDrawerInterface.GenercicOperation.PREDISPONIFONDO));
                    confirmDialog.setNegativeButton("Annulla",null);
                    confirmDialog.show();
                    break;
                case R.id.btSvuotaValigia:
                    // SVUOTAVALIGIA is the default; only AUTOMATIC_CASH switches to AZZERAHOPPER
                    // with a hopper-specific message.
                    IDrawerInterface.GenercicOperation operation = IDrawerInterface.GenercicOperation.SVUOTAVALIGIA;
                    String message = "Sei sicuro di svuotare la valiga?";
                    switch (drawerDialog.getModello()){
                            case AUTOMATIC_CASH:
                                operation = IDrawerInterface.GenercicOperation.AZZERAHOPPER;
                                message = "Sei sicuro di voler svuotare gli hopper monete";
                                break;
                    }
                    // The lambda needs an effectively final copy, because operation may be
                    // reassigned above.
                    IDrawerInterface.GenercicOperation finalOperation = operation;
                    confirmDialog = new ConfirmDialog(getMContext(),"Attenzione",message);
                    confirmDialog.setPositiveButton("Svuota",v1 -> drawerDialog.operazioneGenerica(finalOperation));
                    confirmDialog.setNegativeButton("Annulla",null);
                    confirmDialog.show();
                    break;
                case R.id.btSvuotaStacker:
                    confirmDialog = new ConfirmDialog(getMContext(),"Attenzione","Sei sicuro di svuotare gli stacker banconote?");
                    confirmDialog.setPositiveButton("Svuota",v1 -> drawerDialog.operazioneGenerica(IDrawerInterface.GenercicOperation.AZZERASTACKER));
                    confirmDialog.setNegativeButton("Annulla",null);
                    confirmDialog.show();
                    break;
                case R.id.btCancellaContenutoStacker:
                    // Runs immediately, with no confirmation, unlike the other emptying actions.
                    drawerDialog.operazioneGenerica(IDrawerInterface.GenercicOperation.CANCELLASTACKER);
                    break;
            }
        };
        this.btPredisponiFondo.setOnClickListener(clickListener);
        this.btSvuotaValigia.setOnClickListener(clickListener);
        this.btCancellaContenutoStacker.setOnClickListener(clickListener);
        this.btSvuotaStacker.setOnClickListener(clickListener);
        this.btClose.setOnClickListener(clickListener);
        this.btArchivia.setOnClickListener(clickListener);
        this.btFondoCassa.setOnClickListener(clickListener);
        this.btScaricaTutto.setOnClickListener(clickListener);
        this.btVersamento.setOnClickListener(clickListener);
        this.btPrelievo.setOnClickListener(clickListener);
        // Called only after every button's visibility and listener has been set.
        WycashController.RemoveFunctionByGrid(this.gridFunction);
    }

    @Override
    protected void bindView() {
        this.btClose = findViewById(R.id.close_reg_dialog);
        this.btArchivia = findViewById(R.id.btValigia);
        this.btFondoCassa = findViewById(R.id.btFondoCassa);
        this.btPrelievo = findViewById(R.id.btPrelievo);
        this.btVersamento = findViewById(R.id.btVersamento);
        this.btScaricaTutto = findViewById(R.id.btScarica);
        this.btCancellaContenutoStacker = findViewById(R.id.btCancellaContenutoStacker);
        this.btPredisponiFondo = findViewById(R.id.btPredisponiFondo);
        this.btSvuotaValigia = findViewById(R.id.btSvuotaValigia);
        this.btSvuotaStacker = findViewById(R.id.btSvuotaStacker);
        this.gridFunction = findViewById(R.id.gridFunction);
    }

    /**
     * Every dismissal, including those made by the click handlers before a reason dialog opens,
     * returns focus to IDrawerDialog.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        drawerDialog.setFocus();
    }
}
