/*
 * Shows and edits the payment table of an Axon cash device as one AxonPagamentoLayout row per
 * entry. launchLetturaPagamenti asks IConfAxon for the table and parses each reply packet into
 * axonPagamenti. It then stores one flag per row through DBHandler and rebuilds the rows with
 * addViewPagamenti. predisponiPagamenti instead fills the rows with twenty built-in entries,
 * merged with the payment forms kept in the database. launchSavePagamenti turns the rows on screen
 * into slash-separated strings and sends them to the device. isModified compares the rows on
 * screen with the last read list; onCreateView must run first because it binds the views and
 * dbHandler that every other method uses.
 */
package it.obvedor.wycash.fragments.axoncf;

import static it.brasabex.utilslibrary.Utils.findItem;
import static it.brasabex.utilslibrary.Utils.zeroIfNullOrEmptyToInt;
import static it.obvedor.wycash.models.WycashModels.isPotrait;
import static it.obvedor.wycash.models.WycashModels.tabletView;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;

import it.brasabex.library.printerlibrary.axon.AxonMicrelecReplyPacketData;
import it.brasabex.utilslibrary.DateController;
import it.obvedor.wycash.R;
import it.obvedor.wycash.controllers.MessageController;
import it.obvedor.wycash.database.data.DBHandler;
import it.obvedor.wycash.dialogs.LegendaDialog;
import it.obvedor.wycash.dialogs.custom.CustomProgressDialog;
import it.obvedor.wycash.evalue.AxonOpType;
import it.obvedor.wycash.evalue.DialogType;
import it.obvedor.wycash.gui.axon.AxonPagamentoLayout;
import it.obvedor.wycash.interfaces.IFragmentModified;
import it.obvedor.wycash.interfaces.axon.IAxonRead;
import it.obvedor.wycash.interfaces.axon.IConfAxon;
import it.obvedor.wycash.models.FormaPagamento;
import it.obvedor.wycash.models.axon.AxonPagamento;

import java.util.ArrayList;

public class ACTabPagamenti extends Fragment implements IFragmentModified {

    private final boolean isServiceAxon;
    private final IConfAxon confAxon;
    /**
     * Rows currently on screen; this list is what gets sent to the device and what isModified
     * checks.
     */
    private final ArrayList<AxonPagamentoLayout> axonPagamentiLayouts;
    /**
     * Entries parsed from the last successful read; the baseline for reset and for isModified.
     */
    private final ArrayList<AxonPagamento> axonPagamenti;
    private AppCompatButton btLeggiPagamenti, btResetPagamenti, btInviaPagamenti, btPredisponiPagamenti;
    private AppCompatTextView txtLastLetturaPagamenti;
    private LinearLayout llRowPagamenti;
    private DBHandler dbHandler;

    public ACTabPagamenti(IConfAxon confAxon, boolean isServiceAxon) {
        this.isServiceAxon = isServiceAxon;
        this.confAxon = confAxon;
        axonPagamenti = new ArrayList<>();
        axonPagamentiLayouts = new ArrayList<>();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The wider layout is inflated when tabletView() is true.
        View view = inflater.inflate(tabletView() ? R.layout.ac_tab_pagamenti500 : R.layout.ac_tab_pagamenti, container, false);

        // Must be set before any read completes, since readComplete writes each row through it.
        dbHandler = DBHandler.getInstance(getContext());
        bind(view);

        // Each press creates a fresh progress dialog, which the read callbacks dismiss when they
        // finish.
        btLeggiPagamenti.setOnClickListener(view1 -> launchLetturaPagamenti(new CustomProgressDialog(getContext())));
        // Reset discards edits by rebuilding the rows from the last read list; if nothing was read
        // yet, the table ends up empty.
        btResetPagamenti.setOnClickListener(view1 -> addViewPagamenti());
        btInviaPagamenti.setOnClickListener(view1 -> launchSavePagamenti());
        btPredisponiPagamenti.setOnClickListener(view1 -> predisponiPagamenti());

        return view;
    }

    private void bind(View v) {
        btLeggiPagamenti = v.findViewById(R.id.btLeggiPagamenti);
        btResetPagamenti = v.findViewById(R.id.btResetPagamenti);
        btInviaPagamenti = v.findViewById(R.id.btInviaPagamenti);
        txtLastLetturaPagamenti = v.findViewById(R.id.txtLastLetturaPagamenti);
        llRowPagamenti = v.findViewById(R.id.llRowPagamenti);
        btPredisponiPagamenti = v.findViewById(R.id.btPredisponiPagamenti);
        // The legend button is wired only in portrait.
        if (isPotrait())
            v.findViewById(R.id.idInfoPag).setOnClickListener(view -> new LegendaDialog(getContext(), LegendaDialog.TipoLegenda.PAGAMENTI).show());
    }

    /**
     * Builds twenty rows: nine fixed payment entries and eleven blank ones. Each stored
     * FormaPagamento whose getCodiceEcr() matches a row number may then overwrite that row. A row
     * is replaced only when it was found past the first index and its default entry is not active
     * or has getPagamento() equal to 4. Nothing is sent to the device here; the user still has to
     * press send.
     */
    private void predisponiPagamenti() {
        ArrayList<FormaPagamento> formePagamento = confAxon.getHandlerDb().getFormePagamento();
        llRowPagamenti.removeAllViews();
        axonPagamentiLayouts.clear();
        // The first row is the only built-in row with extra flags set beyond the last one.
        axonPagamentiLayouts.add(new AxonPagamentoLayout(getContext(), new AxonPagamento(1, 0, 0, 0, "CONTANTI", "CONT", 0, 1, 0, 1, 1, 0, 1, 0, 1)));
        axonPagamentiLayouts.add(new AxonPagamentoLayout(getContext(), new AxonPagamento(2, 0, 0, 0, "ASSEGNI", "ASGN", 0, 0, 0, 0, 0, 0, 0, 0, 1)));
        axonPagamentiLayouts.add(new AxonPagamentoLayout(getContext(), new AxonPagamento(3, 7, 0, 0, "CREDITO BENI", "CRED", 0, 0, 0, 0, 0, 0, 0, 0, 1)));
        // isServiceAxon decides one flag on electronic payment rows, here and in the tipo 1
        // replacement below.
        axonPagamentiLayouts.add(new AxonPagamentoLayout(getContext(), new AxonPagamento(4, 1, 0, 0, "PAGAMENTO ELETTRONICO", "CART", isServiceAxon ? 1 : 0, 0, 0, 0, 0, 0, 0, 0, 1)));
        axonPagamentiLayouts.add(new AxonPagamentoLayout(getContext(), new AxonPagamento(5, 3, 0, 0, "CREDITO SERVIZI", "CRED", 0, 0, 0, 0, 0, 0, 0, 0, 1)));
        axonPagamentiLayouts.add(new AxonPagamentoLayout(getContext(), new AxonPagamento(6, 5, 0, 0, "SEGUE FATTURA", "NRSF", 0, 0, 0, 0, 0, 0, 0, 0, 1)));
        axonPagamentiLayouts.add(new AxonPagamentoLayout(getContext(), new AxonPagamento(7, 4, 0, 0, "TICKET", "TICK", 0, 0, 0, 0, 0, 0, 0, 0, 1)));
        axonPagamentiLayouts.add(new AxonPagamentoLayout(getContext(), new AxonPagamento(8, 2, 0, 0, "SCONTO A PAGARE", "SCPA", 0, 0, 0, 0, 0, 0, 0, 0, 1)));
        axonPagamentiLayouts.add(new AxonPagamentoLayout(getContext(), new AxonPagamento(9, 0, 0, 0, "RESO MERCE", "RSME", 0, 0, 0, 0, 0, 0, 0, 0, 1)));
        // Rows 10 to 20 are blank placeholders, so the table always has twenty slots that stored
        // payment forms can fill.
        axonPagamentiLayouts.add(new AxonPagamentoLayout(getContext(), new AxonPagamento(10, 0, 0, 0, "", "", 0, 0, 0, 0, 0, 0, 0, 0, 0)));
        axonPagamentiLayouts.add(new AxonPagamentoLayout(getContext(), new AxonPagamento(11, 0, 0, 0, "", "", 0, 0, 0, 0, 0, 0, 0, 0, 0)));
        axonPagamentiLayouts.add(new AxonPagamentoLayout(getContext(), new AxonPagamento(12, 0, 0, 0, "", "", 0, 0, 0, 0, 0, 0, 0, 0, 0)));
        axonPagamentiLayouts.add(new AxonPagamentoLayout(getContext(), new AxonPagamento(13, 0, 0, 0, "", "", 0, 0, 0, 0, 0, 0, 0, 0, 0)));
        axonPagamentiLayouts.add(new AxonPagamentoLayout(getContext(), new AxonPagamento(14, 0, 0, 0, "", "", 0, 0, 0, 0, 0, 0, 0, 0, 0)));
        axonPagamentiLayouts.add(new AxonPagamentoLayout(getContext(), new AxonPagamento(15, 0, 0, 0, "", "", 0, 0, 0, 0, 0, 0, 0, 0, 0)));
        axonPagamentiLayouts.add(new AxonPagamentoLayout(getContext(), new AxonPagamento(16, 0, 0, 0, "", "", 0, 0, 0, 0, 0, 0, 0, 0, 0)));
        axonPagamentiLayouts.add(new AxonPagamentoLayout(getContext(), new AxonPagamento(17, 0, 0, 0, "", "", 0, 0, 0, 0, 0, 0, 0, 0, 0)));
        axonPagamentiLayouts.add(new AxonPagamentoLayout(getContext(), new AxonPagamento(18, 0, 0, 0, "", "", 0, 0, 0, 0, 0, 0, 0, 0, 0)));
        axonPagamentiLayouts.add(new AxonPagamentoLayout(getContext(), new AxonPagamento(19, 0, 0, 0, "", "", 0, 0, 0, 0, 0, 0, 0, 0, 0)));
        axonPagamentiLayouts.add(new AxonPagamentoLayout(getContext(), new AxonPagamento(20, 0, 0, 0, "", "", 0, 0, 0, 0, 0, 0, 0, 0, 0)));
        for (FormaPagamento pagamento : formePagamento) {
            // Rows 1 to 20 sit in order, so row n is at index n-1; for example codiceEcr 4 gives
            // index 3. A match at index 0 (row 1) is left alone by the index > 0 check.
            int index = findItem(axonPagamentiLayouts, val -> val.getRow() == pagamento.getCodiceEcr());
            if (index > 0 && (!axonPagamentiLayouts.get(index).getAxonPagamento().isFlagAttivo() || axonPagamentiLayouts.get(index).getAxonPagamento().getPagamento() == 4))
                switch (pagamento.getTipo()) {
                    case 1:
                        // Removing and re-adding at the same index keeps the row order, so row
                        // numbers still line up with list positions.
                        axonPagamentiLayouts.remove(index);
                        axonPagamentiLayouts.add(index, new AxonPagamentoLayout(getContext(), new AxonPagamento(pagamento.getCodiceEcr(), 1, 0, 0, pagamento.getDescrizione(), "CART", isServiceAxon ? 1 : 0, 0, 0, 0, 0, 0, 0, 0, 1)));
                        break;
                    case 2:
                        axonPagamentiLayouts.remove(index);
                        // Tipo 2 maps to code 7 with short name NSAL; tipi 3 and 4 below map to
                        // codes 4 and 2.
                        axonPagamentiLayouts.add(index, new AxonPagamentoLayout(getContext(), new AxonPagamento(pagamento.getCodiceEcr(), 7, 0, 0, pagamento.getDescrizione(), "NSAL", 0, 0, 0, 0, 0, 0, 0, 0, 1)));
                        break;
                    case 3:
                        axonPagamentiLayouts.remove(index);
                        axonPagamentiLayouts.add(index, new AxonPagamentoLayout(getContext(), new AxonPagamento(pagamento.getCodiceEcr(), 4, 0, 0, pagamento.getDescrizione(), "TICK", 0, 0, 0, 0, 0, 0, 0, 0, 1)));
                        break;
                    case 4:
                        axonPagamentiLayouts.remove(index);
                        axonPagamentiLayouts.add(index, new AxonPagamentoLayout(getContext(), new AxonPagamento(pagamento.getCodiceEcr(), 2, 0, 0, pagamento.getDescrizione(), "SCPA", 0, 0, 0, 0, 0, 0, 0, 0, 1)));
                        break;
                    case 0:
                        axonPagamentiLayouts.remove(index);
                        axonPagamentiLayouts.add(index, new AxonPagamentoLayout(getContext(), new AxonPagamento(pagamento.getCodiceEcr(), 0, 0, 0, pagamento.getDescrizione(), "CONT", 0, 0, 0, 1, 1, 0, 1, 0, 1)));
                        break;
                    // Any other tipo leaves the built-in row unchanged.
                    default:
                        break;
                }
        }
        // Views are added only after the merge, so the screen order matches the final list.
        for (AxonPagamentoLayout p : axonPagamentiLayouts) llRowPagamenti.addView(p);
    }

    private void launchLetturaPagamenti(CustomProgressDialog pd) {
        confAxon.launchReadAxon(AxonOpType.PAGAMENTI, pd, false, new IAxonRead() {
            @Override
            public void readComplete(ArrayList<AxonMicrelecReplyPacketData> result) {
                try {
                    // Row numbers come from the order of the packets, starting at 1, not from the
                    // reply text.
                    int row = 1;
                    axonPagamenti.clear();

                    for (AxonMicrelecReplyPacketData packet : result) {
                        // Fields are split on '/'. A reply with fewer than 13 fields, or a field 9
                        // shorter than 8 characters, throws. The catch below then clears the view
                        // as a failed read does, closes the dialog and shows an error; nothing is
                        // written to the database.
                        String[] cols = packet.getReceivedString().split("/");

                        // Field 7 is remapped before storing: 2 becomes 3 plus field 11 (field 11
                        // = 2 gives 5), 3 becomes 2, and other values pass through.
                        int pagamento = zeroIfNullOrEmptyToInt(cols[7]);
                        switch (pagamento) {
                            case 2:
                                pagamento = 3 + zeroIfNullOrEmptyToInt(cols[11]);
                                break;
                            case 3:
                                pagamento = 2;
                                break;
                            default:
                                break;
                        }

                        // Field 9 is a string of flag digits. Its first character goes into the
                        // constructor's last argument, and characters 1 to 7 fill the flag
                        // arguments in order. Field 8 is slotted between them.
                        String flag1 = cols[9];
                        // Arguments in order: row, mapped code, field 12, field 6, field 3 as
                        // description, field 4 as short description, then the flags.
                        AxonPagamento p = new AxonPagamento(row++, pagamento, zeroIfNullOrEmptyToInt(cols[12]), zeroIfNullOrEmptyToInt(cols[6]), cols[3], cols[4], zeroIfNullOrEmptyToInt(String.valueOf(flag1.charAt(1))),
                                zeroIfNullOrEmptyToInt(String.valueOf(flag1.charAt(2))), zeroIfNullOrEmptyToInt(String.valueOf(flag1.charAt(3))), zeroIfNullOrEmptyToInt(String.valueOf(flag1.charAt(4))), zeroIfNullOrEmptyToInt(String.valueOf(flag1.charAt(5))),
                                zeroIfNullOrEmptyToInt(String.valueOf(flag1.charAt(6))), zeroIfNullOrEmptyToInt(String.valueOf(flag1.charAt(7))), zeroIfNullOrEmptyToInt(cols[8]), zeroIfNullOrEmptyToInt(String.valueOf(flag1.charAt(0))));

                        axonPagamenti.add(p);

                    }
                    // Written only once every packet has been parsed.
                    for (AxonPagamento p : axonPagamenti)
                        dbHandler.writePagamentoEcrPos(p.getRow(), p.isFlag1());
                    // Rebuilding from the fresh list makes the screen equal to the baseline, so
                    // isModified returns false right after a read.
                    addViewPagamenti();
                    txtLastLetturaPagamenti.setText("Ultima lettura : " + DateController.getInstance(getContext()).todayCurrentPattern());

                    if (pd != null)
                        pd.dismiss();
                } catch (Exception e) {
                    // Any parsing failure leaves the tab empty rather than showing part of the
                    // table.
                    clearView();
                    if (pd != null)
                        pd.dismiss();
                    MessageController.generateMessage(getContext(), DialogType.ERROR, "Errore nella lettura dei pagamenti!", null);
                }
            }

            @Override
            public void errorRead() {
                // A failed read empties the tab and closes the dialog; no message is shown from
                // here.
                clearView();
                if (pd != null) {
                    pd.dismiss();
                }
            }
        });
    }

    private void launchSavePagamenti() {
        // Result 0 shows a success message whose action reads the table again from the device. Any
        // other result shows the device's message with no action. The rows are turned into strings
        // when this call is made, so edits after the button press are not sent.
        confAxon.launchWriteAxon(AxonOpType.PAGAMENTI, (result, message) -> MessageController.generateMessage(getContext(), (result != 0) ? DialogType.ERROR : DialogType.SUCCESS,
                result != 0 ? message : "Configurazione pagamenti aggiornate correttamente!", result != 0 ? null : view -> launchLetturaPagamenti(new CustomProgressDialog(getContext()))),
                createRowToSend(axonPagamentiLayouts));
    }


    private ArrayList<String> createRowToSend(ArrayList<AxonPagamentoLayout> pagamenti) {
        ArrayList<String> rows = new ArrayList<>();

        for (AxonPagamentoLayout p : pagamenti) {
            AxonPagamento pagamento = p.getAxonPagamento();
            // Each line reads row/description/short/1.00/code/type/eight flag digits/NR type/POS
            // type/. The code is padded on the left to two characters with zeros, for example 5
            // becomes " 5" and then "05"; longer codes are kept whole.
            rows.add(pagamento.getRow() + "/" +
                    pagamento.getDescrizione() + "/" +
                    pagamento.getDescrizioneBreve() + "/" +
                    "1.00" + "/" +
                    String.format("%2s", pagamento.getCodDM()).replace(' ', '0') + "/" +
                    pagamento.getTipoPagamento() + "/" +
                    pagamento.isFlagAttivoToString() + pagamento.isFlag1ToString() + pagamento.isFlag2ToString() +
                    pagamento.isFlag3ToString() + pagamento.isFlag4ToString() + pagamento.isFlag5ToString() +
                    pagamento.isFlag6ToString() + pagamento.isFlag7ToString() + "/" + pagamento.getTipoPagamentoNR() + "/" + pagamento.getPosTipo() + "/");
        }

        return rows;
    }

    private void addViewPagamenti() {
        // Clearing both the views and the list first keeps them the same length and order as
        // axonPagamenti.
        llRowPagamenti.removeAllViews();
        axonPagamentiLayouts.clear();
        for (AxonPagamento pagamento : axonPagamenti) {
            AxonPagamentoLayout p = new AxonPagamentoLayout(getContext(), pagamento);
            llRowPagamenti.addView(p);
            axonPagamentiLayouts.add(p);
        }
    }

    @Override
    public boolean isModified() {
        // Each row on screen is compared by equals with the read entry of the same row number. A
        // row with no matching read entry never counts as modified, so an empty read list always
        // gives false.
        for (AxonPagamentoLayout pagamento : axonPagamentiLayouts) {
            for (AxonPagamento appo : axonPagamenti) {
                if (appo.getRow() == pagamento.getRow()) {
                    if (!appo.equals(pagamento.getAxonPagamento())) {
                        return true;
                    }
                    break;
                }
            }
        }
        return false;
    }

    @Override
    public void clearView() {
        // Clears the baseline, the rows and the last-read time together, so reset and isModified
        // behave as before any read.
        axonPagamenti.clear();
        axonPagamentiLayouts.clear();
        llRowPagamenti.removeAllViews();
        txtLastLetturaPagamenti.setText("");
    }

    @Override
    public void setClosed() {

    }

    @Override
    public void reLaunch() {
        // Starts a new read 200 ms after the call, on the looper of the calling thread. The
        // getContext() check skips the read if the fragment was detached during the delay.
        new Handler().postDelayed(() -> {
            if (getContext() != null)
                launchLetturaPagamenti(new CustomProgressDialog(getContext()));
        }, 200);
    }
}
