/*
 * Shows and edits a configuration's list of POS terminal entries, together with the Satispay
 * token, key id and display type. The constructor holds the list returned by
 * configuration.getPosCFS() and edits it in place, and it keeps a separate copy taken at
 * construction for comparison in saveOp. onCreateView binds the views and wires the buttons and
 * the row edit/delete menu, then posts inialize so the fields are filled after the view is laid
 * out. The owning screen reads the results back through getTokenSatis, getEncodeKey,
 * getTypeSatispay, getAbstractPosCFS and saveOp.
 */
package it.obvedor.wycash.fragments.configuration;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import it.brasabex.guielementlibrary.QuickAction;
import it.brasabex.guielementlibrary.SpinnerView;
import it.brasabex.guielementlibrary.quickaction.ActionItem;
import it.brasabex.utilslibrary.DateController;
import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.R;
import it.obvedor.wycash.adapters.AdapterConfPos;
import it.obvedor.wycash.controllers.FileManagerController;
import it.obvedor.wycash.controllers.MessageController;
import it.obvedor.wycash.controllers.SoftPosController;
import it.obvedor.wycash.database.data.DBHandler;
import it.obvedor.wycash.dialogs.configuration.NewEditPosDialog;
import it.obvedor.wycash.dialogs.custom.ConfirmDialog;
import it.obvedor.wycash.eletronicpayment.argentea.ArgenteaController;
import it.obvedor.wycash.evalue.DialogType;
import it.obvedor.wycash.loggers.MainLogger;
import it.obvedor.wycash.models.WycashModels;
import it.obvedor.wycash.models.activation.ActivationObject;
import it.obvedor.wycash.models.cf.Configuration;
import it.obvedor.wycash.models.modelli.ModelloBasePrinter;
import it.obvedor.wycash.models.modelli.ModelloPos;
import it.obvedor.wycash.models.pos.AbstractPosCF;
import it.obvedor.wycash.models.pos.ArgenteaCF;
import it.obvedor.wycash.models.users.Cassiere;
import it.obvedor.wycash.utils.DebugLogger;
import it.obvedor.wycash.workers.eletronicpayment.satispay.AutenticationSatispayWorker;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;

public class CFTabPos extends Fragment {
    private Cassiere cassiere;
    private ActivationObject ao;
    private Configuration configuration;
    private ModelloBasePrinter modelloFiscale;
    private ImageButton btAddPos;
    private AppCompatButton btAutorizzaSatispay, btDeleteSatispay;
    private AppCompatEditText edtTokenSatis;
    private SpinnerView swtTypeSatispay;
    private RecyclerView list;
    private DBHandler dbHandler;
    /**
     * Only the constructor value; have2Monitor() also adds conditions from the fiscal printer
     * model and the device type.
     */
    private final boolean have2Monitor;
    private AdapterConfPos adapterConfPos;
    private QuickAction quickAction;
    private List<AbstractPosCF> abstractPosCFS;
    /**
     * Snapshot of the entries as they were at construction, used by saveOp to detect changed
     * Argentea settings.
     */
    private final List<AbstractPosCF> oldAbstractPosCFS;
    /**
     * Current Satispay token and key id; authorizing sets them and the delete confirmation clears
     * them to empty strings.
     */
    private String token, keyId;

    public CFTabPos(Cassiere cassiere, ActivationObject ao, Configuration configuration, boolean have2Monitor) {
        this.cassiere = cassiere;
        this.configuration = configuration;
        this.ao = ao;
        this.have2Monitor = have2Monitor;
        this.abstractPosCFS = configuration.getPosCFS();
        // A new ArrayList, so adds and removes on abstractPosCFS leave this snapshot unchanged;
        // the entry objects themselves are the same references in both lists.
        this.oldAbstractPosCFS = new ArrayList<>(configuration.getPosCFS());
    }

    /**
     * Used only by the system when it rebuilds the screen: such a tab has none of its data and
     * removes itself, so the screen's new tab takes its place.
     */
    public CFTabPos() {
        this.have2Monitor = false;
        this.oldAbstractPosCFS = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (configuration == null)
            getParentFragmentManager().beginTransaction().remove(this).commit();
        dbHandler = DBHandler.getInstance(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.cf_pos_fragment, container, false);
        bindView(v);

        btAutorizzaSatispay.setOnClickListener(clickListener);
        btDeleteSatispay.setOnClickListener(clickListener);
        btAddPos.setOnClickListener(clickListener);

        quickAction = new QuickAction(getContext(), QuickAction.HORIZONTAL);
        // Action ids 1 and 2 are the cases handled in handlerAction: 1 edits and 2 deletes the
        // selected entry.
        quickAction.addActionItem(new ActionItem(1, getString(R.string.edit), ResourcesCompat.getDrawable(getResources(),R.drawable.ic_edit_w,null)));
        quickAction.addActionItem(new ActionItem(2, getString(R.string.delete), ResourcesCompat.getDrawable(getResources(),R.drawable.ic_delete,null)));
        quickAction.setOnActionItemClickListener(handlerAction);

        list.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));

        // Filling is deferred until the view has been posted, so the adapter and spinner are set
        // up after the layout is attached.
        v.post(this::inialize);
        return v;
    }

    protected void bindView(View v) {
        btDeleteSatispay = v.findViewById(R.id.btDeleteSatispay);
        swtTypeSatispay = v.findViewById(R.id.swtTypeSatispay);
        btAutorizzaSatispay = v.findViewById(R.id.btAutorizzaSatispay);
        edtTokenSatis = v.findViewById(R.id.edtTokenSatis);
        btAddPos = v.findViewById(R.id.btAddPos);
        list = v.findViewById(R.id.list);
    }

    public boolean have2Monitor() {
        // Reads modelloFiscale, so inialize or updateStampanti must have set it before this is
        // called.
        return have2Monitor || modelloFiscale.isPrinter600() || modelloFiscale.isFiscalEgo() || (WycashModels.WYCASH_60_600 == WycashModels.wycashType()) || modelloFiscale.havePrinterDisplayLcd();
    }

    public void updateStampanti(ModelloBasePrinter modelloFiscale) {
        this.modelloFiscale = modelloFiscale;
        // The spinner is null until onCreateView has bound the views, so an early call only stores
        // the printer model.
        if (swtTypeSatispay != null) {
            swtTypeSatispay.setVisibility(have2Monitor() ? View.VISIBLE : View.GONE);
            // With two monitors the current choice is kept; otherwise the selection is forced to
            // 0.
            swtTypeSatispay.setSelection(have2Monitor() ? swtTypeSatispay.getSelectedItemPosition() : 0);
        }
    }

    private void inialize() {
        try {
            if (configuration != null) {
                modelloFiscale = configuration.getModelloEcr().getModelloBase();
                // A negative stored type is clamped to 0, so -1 selects the first item, and 0 is
                // always used without two monitors.
                swtTypeSatispay.setSelection(have2Monitor() ? Math.max(configuration.getTypeSatisPayInt(), 0) : 0);
                swtTypeSatispay.setVisibility(have2Monitor() ? View.VISIBLE : View.GONE);
                edtTokenSatis.setText(configuration.getTokenSatispay());
                token = configuration.getTokenSatispay();
                keyId = configuration.getKeyIdSatispay();
                // The delete button appears only when both token and keyId are non-empty.
                btDeleteSatispay.setVisibility(!token.isEmpty() && !keyId.isEmpty() ? View.VISIBLE : View.GONE);
                // Tapping a row shows the edit/delete menu anchored to that row; the handlers act
                // on adapterConfPos.getItemSelected().
                adapterConfPos = new AdapterConfPos(getContext(), abstractPosCFS, view -> quickAction.show(view));
                list.setAdapter(adapterConfPos);
            }
        } catch (Exception e) {
            // Any failure is only logged, and later steps stay unfilled; for example, an exception
            // before the adapter is set leaves the list empty.
            DebugLogger.getInstance().writeException(e);
        }
    }

    public String getTokenSatis() {
        return edtTokenSatis.getText().toString().trim();
    }

    public List<AbstractPosCF> getAbstractPosCFS() {
        return abstractPosCFS;
    }

    // Writes the Argentea configuration files and reports whether any Argentea connection setting changed.
    public boolean saveOp() {
        // Stays false unless an Argentea entry differs from every old Argentea entry. Example: old
        // list holds one Argentea entry on port 9000, new one has port 9001, so matchesOld stays
        // false, hasOldArgentea is true and the result is true. A first Argentea entry added to a
        // list with no old ones gives false.
        boolean changeTPG = false;
        ArgenteaController argenteaController = new ArgenteaController();
        for (AbstractPosCF abstractPosCF : abstractPosCFS) {
            if (abstractPosCF instanceof ArgenteaCF) {
                // Each Argentea entry overwrites the controller's monetica and gift card settings,
                // so with several entries the last one is what the files get.
                argenteaController.setArgenteaMoneticaConfiguration(((ArgenteaCF) abstractPosCF).getMoneticaConfiguration());
                argenteaController.setArgenteaGiftCardConfiguration(((ArgenteaCF) abstractPosCF).getGiftConfiguration());
                // Each new Argentea entry is compared with every old Argentea entry. The flag is
                // set when old Argentea entries exist and none of them matches this entry. The
                // non-short-circuit & evaluates all four getters, so none may return null.
                boolean hasOldArgentea = false, matchesOld = false;
                for (AbstractPosCF oldPosCF : oldAbstractPosCFS) {
                    if (oldPosCF instanceof ArgenteaCF) {
                        hasOldArgentea = true;
                        matchesOld = matchesOld | (((ArgenteaCF) oldPosCF).getIpRouter().equalsIgnoreCase(((ArgenteaCF) abstractPosCF).getIpRouter())
                                & oldPosCF.getIp().equalsIgnoreCase(abstractPosCF.getIp())
                                & (oldPosCF.getPorta() == abstractPosCF.getPorta())
                                & ((ArgenteaCF) oldPosCF).getRupp().equalsIgnoreCase(((ArgenteaCF) abstractPosCF).getRupp()));
                    }
                }
                changeTPG = changeTPG | (hasOldArgentea && !matchesOld);
            }
        }
        // Utils.findItem gives a negative index when no entry has model BF_PAY; in that case the
        // soft POS personification is reset.
        if (Utils.findItem(new ArrayList<>(abstractPosCFS), posItem -> posItem.getModelloPos().equals(ModelloPos.BF_PAY)) < 0) {
            SoftPosController.getFabrickController().resetPersonification();
        }
        // Both files are written on every save, whether or not any Argentea entry was found.
        argenteaController.writeMoneticaConfigurationFile();
        argenteaController.writeGiftCardConfigurationFile();
        return changeTPG;
    }

    public String getEncodeKey() {
        try {
            // An empty text field yields "" even when a keyId is held; otherwise the held keyId is
            // encoded, not the text in the field.
            if (getTokenSatis().isEmpty()) return "";
            return configuration.encodeKeyIdSatisPay(keyId);
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
        }
        return "";
    }

    public int getTypeSatispay() {
        // Without two monitors the type is always 0, whatever the spinner shows.
        if (have2Monitor()) return swtTypeSatispay.getSelectedItemPosition();
        else return 0;
    }

    private final View.OnClickListener clickListener = view -> {
        switch (view.getId()) {
            case R.id.btAutorizzaSatispay:
                // This local token shadows the field; the field is set only when authorization
                // returns a key id.
                String token = edtTokenSatis.getText().toString().trim();
                if (token.isEmpty()) {
                    MessageController.generateMessage(getContext(), cassiere, DialogType.WARNING, "Si prega di inserire un token!", null);
                    return;
                }
                // The worker hands back a key id; an empty one leaves token, keyId, the file and
                // the database unchanged.
                new AutenticationSatispayWorker(getContext(), token, keyId -> {
                    if (!keyId.isEmpty()) {
                        this.keyId = keyId;
                        this.token = token;
                        try {
                            // The file name includes DateController.todayFile(), and append is
                            // false, so a second authorization on the same day overwrites that
                            // day's file.
                            File file = new File(FileManagerController.getInstance(getContext()).getDocumentDir() + File.separator + "param." + DateController.todayFile() + ".wy");
                            FileWriter fw = new FileWriter(file, false);
                            fw.write(configuration.encodeKeyIdSatisPay(this.keyId) + "\r\n");
                            fw.flush();
                            fw.close();
                        } catch (Exception e) {
                            // A write failure is only logged; the database save below still runs.
                            MainLogger.getInstance(getContext()).writeLog("Errore nella scrittura del file");
                        }
                        // The database gets the plain token and the encoded key id; a false result
                        // shows an error message.
                        if (!dbHandler.saveConfigurationSatispay(token, configuration.encodeKeyIdSatisPay(this.keyId))) {
                            MessageController.generateMessage(getContext(), cassiere, DialogType.ERROR, "Errore nel selvataggio", null);
                        }
                    }
                }).execute();
                break;
            case R.id.btDeleteSatispay:
                ConfirmDialog confirmDialog = new ConfirmDialog(getContext(), "Attenzione", "Sei sicuro di volere eliminare la configurazione Satispay?\nContinuando non potrai più effettuare pagamenti con satispay e il token non potrà essere riutilizzato!");
                confirmDialog.setPositiveButton("Conferma", view1 -> {
                    // The in-memory token and keyId and the text field are cleared. The database
                    // is not changed here.
                    CFTabPos.this.token = "";
                    CFTabPos.this.keyId = "";
                    edtTokenSatis.setText("");
                });
                confirmDialog.setNegativeButton("Annulla", null);
                confirmDialog.show();
                break;
            case R.id.btAddPos:
                // Passing null as the third argument opens the dialog for a new entry; the current
                // items are passed along with it.
                NewEditPosDialog newPosDialog = new NewEditPosDialog(ao, adapterConfPos.getItems(), null);
                newPosDialog.setOnDismissListener(dialog -> {
                    // A null result means the dialog produced no entry, so the list is left as it
                    // was.
                    if (newPosDialog.getAbstractPosCF() != null) {
                        abstractPosCFS.add(newPosDialog.getAbstractPosCF());
                        adapterConfPos.notifyDataSetChanged();
                    }
                });
                newPosDialog.show(getChildFragmentManager());
                break;
        }
    };

    private final QuickAction.OnActionItemClickListener handlerAction = new QuickAction.OnActionItemClickListener() {
        @Override
        public void onItemClick(QuickAction source, int pos, int actionId) {
            switch (actionId) {
                case 1:
                    NewEditPosDialog editPosDialog = new NewEditPosDialog(ao, adapterConfPos.getItems(), adapterConfPos.getItemSelected());
                    editPosDialog.setOnDismissListener(dialog -> {
                        if (editPosDialog.getAbstractPosCF() != null) {
                            // The index is read before removal, so the edited entry goes back at
                            // the same position. Example: selected at index 2, it is removed and
                            // the new entry is inserted at index 2.
                            int itemIndex = abstractPosCFS.indexOf(adapterConfPos.getItemSelected());
                            abstractPosCFS.remove(adapterConfPos.getItemSelected());
                            abstractPosCFS.add(itemIndex, editPosDialog.getAbstractPosCF());
                            adapterConfPos.notifyDataSetChanged();
                        }
                    });
                    editPosDialog.show(getChildFragmentManager());
                    break;
                case 2:
                    ConfirmDialog confirmDialog = new ConfirmDialog(getContext(), "Attenzione", "Sei sicuro di volere eliminare la configurazione pos?");
                    confirmDialog.setPositiveButton(R.string.yes, view -> {
                        // The entry is removed only when the user confirms; "No" leaves the list
                        // unchanged.
                        abstractPosCFS.remove(adapterConfPos.getItemSelected());
                        adapterConfPos.notifyDataSetChanged();
                    });
                    confirmDialog.setNegativeButton("No", null);
                    confirmDialog.show();
                    break;
            }
        }
    };
}
