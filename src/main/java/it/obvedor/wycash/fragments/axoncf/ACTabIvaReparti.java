/*
 * Reads the VAT rate table and the department list from an Axon fiscal printer, shows them as
 * layouts, can prepare both from the local database, and writes them back. A read fetches the
 * twelve VAT rows first and then the departments, because each department's natura is looked up in
 * the VAT rows just parsed. The parsed rows are kept as the last-read state, and the layouts on
 * screen are built from them or from the database. Sending writes the VAT rows and, only if that
 * succeeds, the departments. isModified compares the layouts on screen against the last-read rows.
 */
package it.obvedor.wycash.fragments.axoncf;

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
import androidx.gridlayout.widget.GridLayout;

import it.brasabex.library.printerlibrary.axon.AxonMicrelecReplyPacketData;
import it.brasabex.utilslibrary.DateController;
import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.R;
import it.obvedor.wycash.controllers.MessageController;
import it.obvedor.wycash.dialogs.LegendaDialog;
import it.obvedor.wycash.dialogs.custom.ConfirmDialog;
import it.obvedor.wycash.dialogs.custom.CustomProgressDialog;
import it.obvedor.wycash.evalue.AxonOpType;
import it.obvedor.wycash.evalue.DialogType;
import it.obvedor.wycash.gui.axon.AxonIvaLayout;
import it.obvedor.wycash.gui.axon.AxonRepartoLayout;
import it.obvedor.wycash.interfaces.IFragmentModified;
import it.obvedor.wycash.interfaces.axon.IAxonRead;
import it.obvedor.wycash.interfaces.axon.IConfAxon;
import it.obvedor.wycash.models.AliquotaIva;
import it.obvedor.wycash.models.WycashModels;
import it.obvedor.wycash.models.axon.AxonIva;
import it.obvedor.wycash.models.axon.AxonReparto;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Gets its IConfAxon through the constructor, so the host must supply one. That object provides
 * every printer read and write, the database handler, the cashier and the fiscal closure used
 * below.
 */
public class ACTabIvaReparti extends Fragment implements IFragmentModified {
    private LinearLayout llRowReparti;
    private GridLayout gridIva;
    private AppCompatButton btLeggi, btPredisponi, btInvia, btReset;
    private AppCompatTextView txtLastLettura;

    private final IConfAxon confAxon;

    /**
     * Last department values parsed from the printer. reset rebuilds the layouts from this list,
     * and isModified compares the layouts against it.
     */
    private final ArrayList<AxonReparto> axonReparti;
    /**
     * Layouts currently on screen, built from a read, by predisponi or by reset. Sending and
     * isModified take their values from these, not from the read lists.
     */
    private final ArrayList<AxonRepartoLayout> axonRepartiLayout;
    /**
     * Twelve VAT rows from the last read, numbered 1 to 12. Department parsing and getAxonReparto
     * look natura up in this list by row.
     */
    private final ArrayList<AxonIva> axonIva;
    private final ArrayList<AxonIvaLayout> axonIvaLayouts;

    //Constructor
    public ACTabIvaReparti(IConfAxon confAxon) {
        this.confAxon = confAxon;
        this.axonReparti = new ArrayList<>();
        this.axonRepartiLayout = new ArrayList<>();
        this.axonIva = new ArrayList<>();
        this.axonIvaLayouts = new ArrayList<>();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Picks the larger layout variant when WycashModels reports a tablet view.
        final View root = inflater.inflate(WycashModels.tabletView() ? R.layout.ac_tab_aliquote_reparti500 : R.layout.ac_tab_aliquote_reparti, container, false);
        this.bind(root);

        // Each press creates a new progress dialog, and the IVA read hands that same dialog on to
        // the department read.
        this.btLeggi.setOnClickListener(v -> launchLetturaIva(new CustomProgressDialog(getContext())));
        this.btReset.setOnClickListener(v -> reset());
        this.btInvia.setOnClickListener(v -> launchSave());
        this.btPredisponi.setOnClickListener(v -> predisponiIvaReparti());
        return root;
    }

    private void bind(View root) {
        this.llRowReparti = root.findViewById(R.id.llRowReparti);
        this.gridIva = root.findViewById(R.id.gridIva);

        this.btLeggi = root.findViewById(R.id.btLeggi);
        this.btInvia = root.findViewById(R.id.btInvia);
        this.btPredisponi = root.findViewById(R.id.btPredisponi);
        this.btReset = root.findViewById(R.id.btReset);
        this.txtLastLettura = root.findViewById(R.id.txtLastLettura);

        // The department legend is reached through the info view only in portrait, so the view is
        // looked up only in that case.
        if (WycashModels.isPotrait()) {
            View v = root.findViewById(R.id.idInfoRep);
            v.setOnClickListener(x -> new LegendaDialog(getContext(), LegendaDialog.TipoLegenda.REPARTI).show());
        }
    }

    private void launchLetturaIva(CustomProgressDialog pd) {
        confAxon.launchReadAxon(AxonOpType.IVA, pd, false, new IAxonRead() {
            @Override
            public void readComplete(ArrayList<AxonMicrelecReplyPacketData> readData) {
                axonIva.clear();
                // Only the first reply packet is parsed. After splitting on "/", rates sit in
                // fields 3 to 14 and natura indices in fields 15 to 26, so row 1 takes datas[3]
                // and datas[15], and row 12 takes datas[14] and datas[26].
                String s = readData.get(0).getReceivedString();
                String[] datas = s.split("/");
                for (int i = 0; i < 0 + 12; i++) {
                    axonIva.add(new AxonIva(i + 1, Utils.zeroIfNullOrEmptyToInt(datas[15 + i]), Utils.zeroIfNullOrEmpty(datas[3 + i])));
                }

                addViewIva();
                // The department read is started only here, after axonIva is filled, because
                // department parsing indexes axonIva by IVA row.
                launchLetturaReparti(pd);
            }

            @Override
            public void errorRead() {
                // A failed read empties both lists and both views, so no part of an earlier or
                // partial read stays on screen.
                ACTabIvaReparti.this.clearView();
            }
        });
    }

    private void launchLetturaReparti(CustomProgressDialog pd) {
        confAxon.launchReadAxon(AxonOpType.REPARATI, pd, true, new IAxonRead() {
            @Override
            public void readComplete(ArrayList<AxonMicrelecReplyPacketData> readData) {
                axonReparti.clear();
                int index = 1;
                for (AxonMicrelecReplyPacketData raw : readData) {
                    String s = raw.getReceivedString();
                    String[] datas = s.split("/");
                    // The tenth field is read one digit per character. Characters 0 to 6 become
                    // the seven flags, character 7 fills the slot that predisponi fills with the
                    // classification, and character 8 fills the last argument. This is the same
                    // order in which createRowRepartoToSend writes them.
                    String flags = datas[9];
                    // datas[4] is a 1-based IVA row, so row 3 reads axonIva.get(2). Department
                    // numbers come from reply order starting at 1, not from the packet.
                    // Row 0, as written for placeholders, has no IVA row and takes natura 0.
                    int ivaRow = Utils.zeroIfNullOrEmptyToInt(datas[4]);
                    AxonReparto axonReparto = new AxonReparto(index, ivaRow,
                            ivaRow > 0 ? axonIva.get(ivaRow - 1).getNatura() : 0,
                            Utils.zeroIfNullOrEmptyToInt(String.valueOf(flags.charAt(7))),
                            Utils.zeroIfNullOrEmptyToInt(datas[5]), datas[3], Utils.zeroIfNullOrEmpty(datas[6]),
                            Utils.zeroIfNullOrEmpty(datas[8]), Utils.zeroIfNullOrEmpty(datas[7]),
                            Utils.zeroIfNullOrEmptyToInt(String.valueOf(flags.charAt(0))),
                            Utils.zeroIfNullOrEmptyToInt(String.valueOf(flags.charAt(1))),
                            Utils.zeroIfNullOrEmptyToInt(String.valueOf(flags.charAt(2))),
                            Utils.zeroIfNullOrEmptyToInt(String.valueOf(flags.charAt(3))),
                            Utils.zeroIfNullOrEmptyToInt(String.valueOf(flags.charAt(4))),
                            Utils.zeroIfNullOrEmptyToInt(String.valueOf(flags.charAt(5))),
                            Utils.zeroIfNullOrEmptyToInt(String.valueOf(flags.charAt(6))),
                            Utils.zeroIfNullOrEmptyToInt(String.valueOf(flags.charAt(8))));

                    index++;
                    axonReparti.add(axonReparto);
                }

                // The timestamp is set only when the department read also succeeds.
                txtLastLettura.setText(String.format("Ultima lettura : %s", DateController.getInstance(getContext()).todayCurrentPattern()));
                addViewReparti();
            }

            @Override
            public void errorRead() {
                ACTabIvaReparti.this.clearView();
            }
        });
    }

    private void predisponiIvaReparti() {
        this.gridIva.removeAllViews();
        // reps holds every configured rate record with its department number, and ivas holds one
        // record per distinct rate. The distinct records become the VAT rows.
        ArrayList<AliquotaIva> reps = this.confAxon.getHandlerDb().getAllAliquoteIva(AliquotaIva.FilterAliquota.TUTTE);
        ArrayList<AliquotaIva> ivas = this.confAxon.getHandlerDb().getIvaDistinct();

        String[] ivaCode = getContext().getResources().getStringArray(R.array.spnNatura);
        this.axonIvaLayouts.clear();
        // Each grid cell gets the department list's width divided by the grid's column count.
        int gridWidth = this.llRowReparti.getWidth() / this.gridIva.getColumnCount();
        int r = 1;
        for (AliquotaIva i : ivas) {
            // Natura is stored as the index of the code in the spnNatura array that equals the
            // record's natura, compared ignoring case. Rows are numbered in the order
            // getIvaDistinct returns them.
            this.axonIvaLayouts.add(new AxonIvaLayout(getContext(), new AxonIva(r, Utils.findItem(ivaCode, c -> c.equalsIgnoreCase(i.getNatura())), i.getAliquota()), gridWidth));
            r++;
        }

        // Pads the table up to row 12. For example, three distinct rates fill rows 1 to 3, and
        // rows 4 to 12 get rate 0.0 and natura 0.
        for (int i = r; i <= 12; i++) {
            this.axonIvaLayouts.add(new AxonIvaLayout(getContext(), new AxonIva(i, 0, 0.0), gridWidth));
        }

        for (AxonIvaLayout ivaLayout : this.axonIvaLayouts) {
            this.gridIva.addView(ivaLayout);
        }

        this.llRowReparti.removeAllViews();
        this.axonRepartiLayout.clear();
        ArrayList<AliquotaIva> noIva = new ArrayList<>();
        for (AliquotaIva rep : reps) {
            // Records whose natura starts with N7 get no department here; they are collected and
            // listed to the user at the end.
            if (rep.getNatura().startsWith("N7")) {
                noIva.add(rep);
                continue;
            }

            // When several records share a department number, only the first one builds a layout.
            int index = Utils.findItem(this.axonRepartiLayout, x -> rep.getReparto() == x.getRow());
            if (index >= 0) continue;

            // Looks for a VAT row with an equal rate. For a positive rate, or an empty natura, the
            // rate alone decides. For a zero rate with a natura, the row's spnNatura code must
            // also be a prefix of the record's natura.
            index = Utils.findItem(this.axonIvaLayouts, x -> {
                AxonIva y = x.getAxonIva();
                return Utils.substract(y.getIva(), rep.getAliquota()) == 0 &&
                        ((rep.getAliquota() > 0 || rep.getNatura().isEmpty()) || (y.getNatura() >= 0 &&
                                rep.getNatura().startsWith(ivaCode[y.getNatura()])));
            });
            // If no row passes the natura test, the first row with an equal rate is used.
            if (index < 0) {
                index = Utils.findItem(this.axonIvaLayouts, x -> Utils.substract(x.getAxonIva().getIva(), rep.getAliquota()) == 0);
            }
            AxonIva fIva = this.axonIvaLayouts.get(index).getAxonIva();
            // The department takes its IVA row number and natura from the matched row. Category is
            // 1, all three prices are 0.0, and only the first two flags are set.
            this.axonRepartiLayout.add(new AxonRepartoLayout(getContext(), new AxonReparto(rep.getReparto(), fIva.getRow(), fIva.getNatura(),
                    rep.getClassificazione(), 1, rep.getDescrizione(),
                    0.0, 0.0, 0.0, true, true, false, false,
                    false, false, false, false)));
        }

        // Because N7 records are removed before the check, their department numbers also get
        // placeholders. For example, records for departments 1, 2 and an N7 department 3 give
        // placeholders 3 to 20, so 20 rows in all.
        reps.removeAll(noIva);
        for (int i = 1; i <= 20; i++) {
            int finalI = i;
            if (Utils.findItem(reps, x -> finalI == x.getReparto()) < 0) {
                this.axonRepartiLayout.add(new AxonRepartoLayout(getContext(), new AxonReparto(i, 0, 0, 0,
                        1, "REPARTO " + i, 0.0, 0.0,
                        0.0, true, true, false, false,
                        false, false, false, false)));
            }
        }

        // Sorting by department number mixes the configured rows and the placeholders into one
        // ordered list.
        Collections.sort(this.axonRepartiLayout, (a, b) -> Integer.compare(a.getRow(), b.getRow()));
        for (AxonRepartoLayout reparto : this.axonRepartiLayout) {
            this.llRowReparti.addView(reparto);
        }
        if (noIva.size() > 0)
            MessageController.generateMessage(getContext(), DialogType.INFO, "Le seguenti aliquote iva non sono state configurate, perché sono configurate con Natura N7 : \n" + Utils.joinString(",", noIva, AliquotaIva::getDescrizione));
    }

    private void launchSave() {
        // The VAT table is written first as one packet, built from the layouts at the moment of
        // the call.
        this.confAxon.launchWriteAxon(AxonOpType.IVA, (code, message)-> {
            if(code != 0)
            {
                // 16: a fiscal closure is required before writing
                if(code == 16)
                {
                    ConfirmDialog cd = new ConfirmDialog(getContext(), "Attenzione", message+"?");
                    cd.setPositiveButton("Conferma", v -> confAxon.doChiusuraFiscale(data -> {
                        if (data.getStatus() != 0) {
                            MessageController.generateMessage(getContext(), DialogType.ERROR, "Errore nella chiusura fiscale.\n" + AxonMicrelecReplyPacketData.getErrors(data.getStatus()), null);
                            return;
                        }

                        // After a successful closure the whole send runs again, so both payloads
                        // are rebuilt from the current layouts.
                        launchSave();
                    }));
                    cd.setNegativeButton("Annulla", null);
                    cd.show();
                }
                else MessageController.generateMessage(getContext(), this.confAxon.getCassiere(), DialogType.ERROR, "Errore Aliquote : " + message, null);
            }
            else{
                // Departments are written only after the VAT write reports code 0, so department
                // IVA rows point to rates already stored on the device.
                this.confAxon.launchWriteAxon(AxonOpType.REPARATI, (resCode, resMessage) -> {
                    // On success, closing the message clicks the read button, so the screen and
                    // the last-read lists reload from the printer.
                    MessageController.generateMessage(getContext(), resCode != 0 ? DialogType.ERROR : DialogType.SUCCESS, resCode != 0 ? "Errore reparti : " + resMessage : "Aliquote e reparti aggiornati correttamente!", resCode == 0 ? (x -> btLeggi.performClick()) : null);
                }, createRowRepartoToSend(this.axonRepartiLayout));
            }
        },
        new ArrayList<>(List.of(createRowIvaToSend(this.axonIvaLayouts))));
    }

    /**
     * Builds three "/"-terminated runs in row order: all rates, then all natura indices, then one
     * 0 per row. For example, rows (22.0, 0) and (10.0, 0) give "22.0/10.0/0/0/0/0/".
     */
    private String createRowIvaToSend(ArrayList<AxonIvaLayout> axonIvaLayouts) {
        StringBuilder ivas = new StringBuilder(), natura = new StringBuilder(), cie = new StringBuilder();
        for (AxonIvaLayout l : axonIvaLayouts) {
            final AxonIva axonIva = l.getAxonIva();
            ivas.append(axonIva.getIva()).append("/");
            natura.append(axonIva.getNatura()).append("/");
            cie.append("0/");
        }

        return String.valueOf(ivas) + natura + cie;
    }

    private ArrayList<String> createRowRepartoToSend(ArrayList<AxonRepartoLayout> axonRepartiLayout) {
        ArrayList<String> out = new ArrayList<>();
        String payload, temp;
        for (AxonRepartoLayout r : axonRepartiLayout) {
            // Each layout's department is taken through the last-read VAT rows in axonIva, not
            // through the VAT layouts on screen.
            AxonReparto axonReparto = r.getAxonReparto(this.axonIva);
            // Writes one packet per layout, in list order. The category is padded with '0' to
            // three characters by addCharFirst.
            payload = axonReparto.getRow() + "/" + //RIGA
                    axonReparto.getDescrizione() + "/" + //DESCRIZIONE
                    axonReparto.getIva() + "/" + //IVA
                    Utils.addCharFirst(String.valueOf(axonReparto.getCategoria()), 3, '0') + "/" + //CATEGORIA - 3 numerica
                    axonReparto.getPrezzo1() + "/" + //PREZZO1
                    axonReparto.getPrezzoMax() + "/" +
                    axonReparto.getPrezzo2() + "/";
            // The flag characters, the classification and the gift flag are joined with no
            // separators into one field. The read side takes this field apart by character
            // position.
            temp = axonReparto.isFlag1ToString() + //FLAG1
                    axonReparto.isFlag2ToString() + //FLAG2
                    axonReparto.isFlag3ToString() + //FLAG3
                    axonReparto.isFlag4ToString() + //FLAG4
                    axonReparto.isFlag5ToString() + //FLAG5
                    axonReparto.isFlag6ToString() + //FLAG6
                    axonReparto.isFlag7ToString(); //FLAG7

            payload += temp;
            payload += axonReparto.getClassificazione(); //CLASSIFICAZIONE
            payload += axonReparto.isFlagOmaggioToString(); //FLAG-OMAGGIO
            // Closes the flag field and adds one more empty field.
            payload += "//";
            out.add(payload);
        }

        return out;
    }

    /**
     * Discards every edit and any predisponi result by rebuilding both views from the last-read
     * lists.
     */
    private void reset() {
        addViewIva();
        addViewReparti();
    }

    private void addViewIva() {
        this.gridIva.removeAllViews();
        // Each cell is given the same width as in predisponiIvaReparti.
        int gridWidth = this.llRowReparti.getWidth() / this.gridIva.getColumnCount();
        this.axonIvaLayouts.clear();
        for (AxonIva i : this.axonIva) {
            AxonIvaLayout l = new AxonIvaLayout(getContext(), i, gridWidth);
            this.gridIva.addView(l);
            this.axonIvaLayouts.add(l);
        }
    }

    private void addViewReparti() {
        this.llRowReparti.removeAllViews();
        this.axonRepartiLayout.clear();
        for (AxonReparto r : this.axonReparti) {
            AxonRepartoLayout l = new AxonRepartoLayout(getContext(), r);
            this.llRowReparti.addView(l);
            this.axonRepartiLayout.add(l);
        }
    }

    @Override
    public boolean isModified() {
        for (AxonIvaLayout l : this.axonIvaLayouts) {
            for (AxonIva i : this.axonIva) {
                if (i.getRow() == l.getRow())
                    if (!i.equals(l.getAxonIva())) return true;
                    else break;
            }
        }

        for (AxonRepartoLayout l : this.axonRepartiLayout) {
            for (AxonReparto r : this.axonReparti) {
                if (r.getRow() == l.getRow())
                    if (!r.equals(l.getAxonReparto(this.axonIva))) return true;
                    else break;
            }
        }

        return false;
    }

    @Override
    public void setClosed() {

    }

    @Override
    public void clearView() {
        // Empties both the read state and the views, so isModified, reset and sending all start
        // from nothing until the next read.
        this.axonRepartiLayout.clear();
        this.axonIvaLayouts.clear();
        this.axonIva.clear();
        this.axonReparti.clear();
        this.gridIva.removeAllViews();
        this.llRowReparti.removeAllViews();
        this.txtLastLettura.setText("");
    }

    @Override
    public void reLaunch() {
        // Waits 200 ms, then rereads only while the fragment still has a context.
        new Handler().postDelayed(() -> {
            if (getContext() != null)
                launchLetturaIva(new CustomProgressDialog(getContext()));
        }, 200);
    }
}
