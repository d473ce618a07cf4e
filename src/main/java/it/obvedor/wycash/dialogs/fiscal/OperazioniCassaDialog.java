/*
 * Handles cash-drawer money movements: setting the opening float, deposits and withdrawals, each
 * for the amount shown in operazioneImporto. Each operation first asks for a reason through
 * CausaliDialog. When a reason comes back, it sends a fiscal command or a CashLogy deposit,
 * records a MovimentiCassa row through dbHandler and closes. Replies to fiscal commands arrive
 * through iOperationFiscal, which only shows a message. All buttons share one click listener;
 * float and deposit go through writeOperation, while withdrawals are sent and recorded inline.
 */
package it.obvedor.wycash.dialogs.fiscal;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;

import it.brasabex.library.printerlibrary.interfaces.ReplyPacketData;
import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.R;
import it.obvedor.wycash.controllers.MessageController;
import it.obvedor.wycash.controllers.WycashController;
import it.obvedor.wycash.database.data.DBHandler;
import it.obvedor.wycash.dialogs.MovimentiCassaDialog;
import it.obvedor.wycash.dialogs.custom.BasicDialog;
import it.obvedor.wycash.evalue.DialogType;
import it.obvedor.wycash.interfaces.stampe.IOperationFiscal;
import it.obvedor.wycash.models.Causale;
import it.obvedor.wycash.models.MovimentiCassa;
import it.obvedor.wycash.models.cf.Configuration;
import it.obvedor.wycash.models.drawer.CashLogyConfiguration;
import it.obvedor.wycash.models.users.Cassiere;
import it.obvedor.wycash.utils.DebugLogger;
import it.obvedor.wycash.workers.drawer.logy.CashLogyVersamento;
import it.obvedor.wycash.workers.printer.tavolo.generics.CommandToFiscal;

public class OperazioniCassaDialog extends BasicDialog {

    private final Cassiere cassiere;
    private final DBHandler dbHandler;
    private final Configuration configuration;
    private ImageButton btnClose;
    private AppCompatButton btnFondoCassa;
    private AppCompatButton btnPrelievo;
    private AppCompatButton btnVersamento;
    private AppCompatTextView operazioneImporto;
    private ImageButton btShowList;
    private AppCompatButton btnCancel;

    /**
     * Callback given to every CommandToFiscal started here. It shows the cashier either success or
     * the reply's error message, and changes no state.
     */
    final IOperationFiscal iOperationFiscal = new IOperationFiscal() {
        @Override
        public void completeOperation(ReplyPacketData replyPacketData) {
            if (replyPacketData.isSuccess()) {
                MessageController.generateMessage(getMContext(), cassiere, DialogType.SUCCESS, "Comando eseguito con successo", null);
            } else {
                MessageController.generateMessage(getMContext(), cassiere, DialogType.ERROR, replyPacketData.getErrorMessage(), null);
            }
        }
    };

    public OperazioniCassaDialog(Context context, Cassiere cassiere, DBHandler dbHandler, Configuration configuration) {
        super(context);
        this.cassiere = cassiere;
        this.dbHandler = dbHandler;
        this.configuration = configuration;
    }

    @Override
    public void onCreate(Bundle savedInstanceStateCassa) {
        super.onCreate(savedInstanceStateCassa, R.layout.dialog_operazioni_cassa);
        //nascondo se il cassiere non ha i privilegi. I bottoni non sono visibili ma riservano spazio anche se invisibili.
        btnFondoCassa.setVisibility(cassiere.getFlagFondoCassa() ? View.VISIBLE : View.INVISIBLE);
        btnVersamento.setVisibility(cassiere.getFlagVersamento() ? View.VISIBLE : View.INVISIBLE);
        btnPrelievo.setVisibility(cassiere.getFlagPrelievo() ? View.VISIBLE : View.INVISIBLE);
        // The amount display starts at a formatted zero, and the cl button resets it the same way.
        operazioneImporto.setText(Utils.decimalFormat(0d));
        View.OnClickListener listener = v -> {
            // The amount is parsed on every click, but only the three operation buttons use it;
            // empty text counts as zero.
            double imp = Utils.zeroIfNullOrEmpty(operazioneImporto.getText().toString());
            switch (v.getId()) {
                case R.id.cl:
                    operazioneImporto.setText(Utils.decimalFormat(0d));
                    break;
                case R.id.close_operazioni_cassa_dialog:
                    dismiss();
                    break;
                case R.id.showListMovCassa:
                    new MovimentiCassaDialog(getMContext(), cassiere).show();
                    break;
                case R.id.btnFondoCassa:
                    try {
                        // A zero amount stops the flow with an info message before any reason is
                        // asked; the return only leaves this listener call.
                        if (imp == 0) {
                            MessageController.generateMessage(getMContext(), cassiere, DialogType.INFO, "Inserire un importo!", null);
                            return;
                        }
                        // The reason type passed here decides which stored reasons are offered:
                        // FND for float, VRS for deposit, PRL for withdrawal.
                        CausaliDialog causaliDialog = new CausaliDialog(getMContext(), "FND");
                        causaliDialog.setOnDismissListener(dialogInterface -> {
                            // A null reason means the reason dialog was closed without a choice,
                            // so nothing is sent or recorded and this dialog stays open.
                            if (causaliDialog.getSelectedCausale() != null) {
                                // The amount is read again from the display when the reason dialog
                                // closes.
                                double fondoCassa = WycashController.getDoubleFromString(operazioneImporto.getText().toString(), true);
                                // With a CashLogy drawer the movement goes through
                                // CashLogyVersamento, which receives this dialog, since this
                                // inside the lambda is still the enclosing dialog. Otherwise
                                // writeOperation sends the fiscal command and records the
                                // movement.
                                if (configuration.getDrawer() instanceof CashLogyConfiguration) {
                                    new CashLogyVersamento(getMContext(), (CashLogyConfiguration) configuration.getDrawer(), cassiere, this, causaliDialog.getSelectedCausale(), "FNDCS", fondoCassa).execute();
                                } else {
                                    writeOperation(getMContext(), causaliDialog.getSelectedCausale(), fondoCassa, "FNDCS");
                                }
                                dismiss();
                            }
                        });
                        causaliDialog.show();
                    } catch (Exception e) {
                        DebugLogger.getInstance().writeException(e);
                        dismiss();
                        showErrorDialogAndBarcodeFocus();
                    }
                    break;
                case R.id.btnVersamento:
                    try {
                        if (imp == 0) {
                            MessageController.generateMessage(getMContext(), cassiere, DialogType.INFO, "Inserire un importo!", null);
                            return;
                        }

                        CausaliDialog causaliDialog = new CausaliDialog(getMContext(), "VRS");
                        causaliDialog.setOnDismissListener(dialogInterface -> {
                            if (causaliDialog.getSelectedCausale() != null) {
                                double versamento = WycashController.getDoubleFromString(operazioneImporto.getText().toString(), true);
                                if (configuration.getDrawer() instanceof CashLogyConfiguration) {
                                    // Same path as the float, with VERS as the operation code.
                                    new CashLogyVersamento(getMContext(), (CashLogyConfiguration) configuration.getDrawer(), cassiere, this, causaliDialog.getSelectedCausale(), "VERS", versamento).execute();
                                } else {
                                    writeOperation(getMContext(), causaliDialog.getSelectedCausale(), versamento, "VERS");
                                }
                                dismiss();
                            }
                        });
                        causaliDialog.show();
                    } catch (Exception e) {
                        DebugLogger.getInstance().writeException(e);
                        dismiss();
                        showErrorDialogAndBarcodeFocus();
                    }

                    break;
                case R.id.btnPrelievo:
                    try {
                        if (imp == 0) {
                            MessageController.generateMessage(getMContext(), cassiere, DialogType.INFO, "Inserire un importo!", null);
                            return;
                        }

                        CausaliDialog causaliDialog = new CausaliDialog(getMContext(), "PRL");
                        causaliDialog.setOnDismissListener(dialogInterface -> {
                            if (causaliDialog.getSelectedCausale() != null) {
                                double prelievo = WycashController.getDoubleFromString(operazioneImporto.getText().toString(), true);
                                // Withdrawals ignore the drawer type: the PRLV command always goes
                                // through CommandToFiscal.
                                new CommandToFiscal(getMContext(), "PRLV", String.valueOf(prelievo), iOperationFiscal).execute();
                                // The movement is stored with a negative amount, so a withdrawal
                                // of 20.0 is recorded as -20.0 with type PRL, while float and
                                // deposit amounts are stored positive.
                                dbHandler.newMovimentoCassa(new MovimentiCassa(causaliDialog.getSelectedCausale().getDescrizione(), causaliDialog.getSelectedCausale().getDateMov(), "PRL", -prelievo, 0));
                                dismiss();
                            }
                        });
                        causaliDialog.show();
                    } catch (Exception e) {
                        DebugLogger.getInstance().writeException(e);
                        dismiss();
                        showErrorDialogAndBarcodeFocus();
                    }
                    break;
            }
        };
        btnPrelievo.setOnClickListener(listener);
        btnFondoCassa.setOnClickListener(listener);
        btnVersamento.setOnClickListener(listener);
        btnClose.setOnClickListener(listener);
        btnCancel.setOnClickListener(listener);
        btShowList.setOnClickListener(listener);
    }

    @Override
    protected void bindView() {
        btnClose = findViewById(R.id.close_operazioni_cassa_dialog);
        btnPrelievo = findViewById(R.id.btnPrelievo);
        btnFondoCassa = findViewById(R.id.btnFondoCassa);
        btnVersamento = findViewById(R.id.btnVersamento);
        operazioneImporto = findViewById(R.id.operazioneImporto);
        btShowList = findViewById(R.id.showListMovCassa);
        btnCancel = findViewById(R.id.cl);
    }

    /**
     * Only shows the generic error string to the cashier.
     */
    private void showErrorDialogAndBarcodeFocus() {
        MessageController.generateMessage(getMContext(), cassiere, DialogType.ERROR, R.string.generic_error);
    }

    /**
     * Sends tipo as the fiscal command with the amount as text, then records the movement. FNDCS
     * maps to movement type FND, and any other code, such as VERS, maps to VRS. For example, a
     * deposit of 50.0 sends "50.0" and stores a VRS row of 50.0. The row is written right after
     * execute returns, whatever reply later arrives through iOperationFiscal.
     */
    public void writeOperation(Context mContext, Causale causale, double val, String tipo) {
        new CommandToFiscal(mContext, tipo, String.valueOf(val), iOperationFiscal).execute();
        String mt = tipo.equalsIgnoreCase("FNDCS") ? "FND" : "VRS";
        dbHandler.newMovimentoCassa(new MovimentiCassa(causale.getDescrizione(), causale.getDateMov(), mt, val, 0));
    }

}
