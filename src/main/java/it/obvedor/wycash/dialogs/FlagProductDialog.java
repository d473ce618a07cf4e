/*
 * Lets a cashier pick one or more product categories and a set of product flags, then applies
 * those flag changes in bulk to the products of the chosen categories. The constructor loads the
 * category list together with the activation and configuration objects. onCreate hides sections
 * according to those objects, fills the platform spinner, and wires the confirm and close buttons
 * to views that bindView has looked up. On confirm, each spinner's choice becomes an integer code
 * where -1 means "leave unchanged", and the codes go to StartWorker, which runs the update off the
 * UI thread, clears cached products and reports the result.
 */
package it.obvedor.wycash.dialogs;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatSpinner;

import it.obvedor.wycash.R;
import it.obvedor.wycash.activities.WycashApplication;
import it.obvedor.wycash.adapters.MultiSelectionSpinner;
import it.obvedor.wycash.controllers.MessageController;
import it.obvedor.wycash.controllers.WycashController;
import it.obvedor.wycash.database.data.DBHandler;
import it.obvedor.wycash.dialogs.custom.BasicDialog;
import it.obvedor.wycash.dialogs.custom.CustomProgressDialog;
import it.obvedor.wycash.evalue.DialogType;
import it.obvedor.wycash.evalue.WyPlateform;
import it.obvedor.wycash.models.activation.ActivationObject;
import it.obvedor.wycash.models.cat.Categoria;
import it.obvedor.wycash.models.cf.Configuration;
import it.obvedor.wycash.models.users.Cassiere;
import it.obvedor.wycash.utils.DebugLogger;
import it.obvedor.wycash.utils.TreeNode;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Bulk flag editor; callers can read isUpdated after it closes to learn whether any update went
 * through.
 */
public class FlagProductDialog extends BasicDialog {
    private final Cassiere cassiere;
    private final DBHandler dbHandler;
    /**
     * Spinner positions in spinnerCategorie index straight into this list, so its order must stay
     * the same as the order in which items are added in onCreate; doInBackground relies on that to
     * find category ids.
     */
    private final ArrayList<TreeNode<Categoria>> categorie;
    private final ActivationObject ao;
    private final Configuration configuration;
    private MultiSelectionSpinner spinnerCategorie;
    private AppCompatButton btAvvia;
    private ImageButton btClose;
    private AppCompatSpinner spnWyPlateform, spnWynote, spnPreferiti, spnPulsante, spnEscludiFiscal, spnEscludiPreconto, spnAbiliatoVendita,spnTabacco,spnChiusura,spnTurno0,spnAsporto;
    private LinearLayout llWyPlateform,llRistorazione,llTabacco,llAsporto;
    /**
     * Set to true only when StartWorker receives result 0, and never reset.
     */
    private boolean updated;

    /**
     * Reads the categories from DBHandler on the calling thread while the dialog is built, so the
     * list exists before onCreate fills the spinner.
     */
    public FlagProductDialog(Context mContext, Cassiere cassiere) {
        super(mContext);
        this.cassiere = cassiere;
        dbHandler = DBHandler.getInstance(mContext);
        categorie = dbHandler.getCategorie().toOnlyLeafList();
        ao = WycashApplication.getAo(mContext);
        configuration = WycashApplication.getCf(mContext);
        updated = false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.dialog_operation_flag_prod);
        llRistorazione.setVisibility(ao.isRistorazione() ? View.VISIBLE : View.GONE);
        llTabacco.setVisibility(ao.isModuloTabacchi() ? View.VISIBLE : View.GONE );
        llAsporto.setVisibility(ao.isRistorazione() ? View.VISIBLE : View.GONE);
        ArrayList<String> listVoice = new ArrayList<>();
        // The platform section is hidden on lite activations, or when neither delivery nor kiosk
        // is enabled; then listVoice stays empty and no adapter is set, so getSelectedItem returns
        // null on confirm.
        if(ao.isLite() || (!configuration.checkUserWyDelivery(ao) && !ao.CheckWyKioskLicenceActivation())) {
            llWyPlateform.setVisibility(View.GONE);
        } else {
            llWyPlateform.setVisibility(View.VISIBLE);
            // The first entry matches no case label in the confirm switch, so choosing it gives -1
            // and no platform change.
            listVoice.add("Nessuna operazione");
            // With both services enabled the spinner shows five entries, with one enabled it shows
            // three.
            if(ao.CheckWyKioskLicenceActivation() && configuration.checkUserWyDelivery(ao)) {
                listVoice.add("Attiva WyDelivery e Wykiosk");
                listVoice.add("Disattiva WyDelivery e Wykiosk");
                listVoice.add("Attiva Wydelivery E Disattiva Wykiosk");
                listVoice.add("Attiva Wykiosk E Disattiva Wydelivery");
            } else if(configuration.checkUserWyDelivery(ao)) {
                listVoice.add("Attiva Wydelivery");
                listVoice.add("Disattiva Wydelivery");
            } else if(ao.CheckWyKioskLicenceActivation()) {
                listVoice.add("Attiva WyKiosk");
                listVoice.add("Disattiva WyKiosk");
            }
            // Entry strings must match the case labels in the confirm handler character for
            // character; any mismatch drops to the default branch and silently means "no platform
            // change".
            spnWyPlateform.setAdapter(new ArrayAdapter<>(getMContext(), R.layout.item_spinner, listVoice));
        }
        ArrayList<String> categorieTree = new ArrayList<>();
        if(categorie != null && !categorie.isEmpty()) {
            for(TreeNode<Categoria> node : categorie) {
                // Each leaf is shown as its path of descriptions, and this same string is what the
                // dismiss listener compares against descTabacchi.
                categorieTree.add(node.getPathAsString(Categoria::getDescrizione));
            }
            spinnerCategorie.setItems(categorieTree);
        }
        // Runs each time the category picker closes, so the tobacco spinner always reflects the
        // latest selection.
        spinnerCategorie.setOnDismissListener(dialog -> {
            boolean hasTabacco = false;
            for (String catTree : spinnerCategorie.getSelectedStrings()) {
                if (Arrays.asList(WycashController.descTabacchi).contains(catTree)) {
                    hasTabacco = true;
                    break;
                }
            }
            // Position 0 is the "no change" entry, so a selection containing a tobacco category
            // forces tabacco to 0 - 1 = -1 and disables the choice; clearing those categories
            // enables it again.
            if (hasTabacco) { spnTabacco.setSelection(0); }
            spnTabacco.setEnabled(!hasTabacco);
        });
        View.OnClickListener clickListener = v -> {
            if(v != null) {
                switch (v.getId()) {
                    case R.id.btConferma:
                        // At least one category is required before any flag values are read.
                        if(spinnerCategorie.getSelectedIndicies() == null || spinnerCategorie.getSelectedIndicies().isEmpty()) {
                            MessageController.generateMessage(getMContext(), cassiere, DialogType.WARNING, "Si prega di selezionare almeno 1 categoria dalla lista.", null);
                        } else {
                            int itemSelected, wyDelivery;
                            // no item is selected when the platform spinner is hidden and has no adapter
                            String platformSelected = (String) spnWyPlateform.getSelectedItem();
                            // The hidden-spinner null is turned into an empty string, which
                            // reaches the default branch instead of throwing in the string switch.
                            switch (platformSelected == null ? "" : platformSelected) {
                                case "Attiva Wydelivery":
                                case "Attiva Wydelivery E Disattiva Wykiosk":
                                    // A value of 2 only marks that a platform change was chosen.
                                    // It feeds the "at least one operation" check, while
                                    // wyDelivery carries the actual value.
                                    itemSelected = 2;
                                    wyDelivery = WyPlateform.WYDELIVER.getVal();
                                    break;
                                case "Disattiva Wydelivery":
                                case "Disattiva WyDelivery e Wykiosk":
                                case "Disattiva WyKiosk":
                                    itemSelected = 2;
                                    wyDelivery = 0;
                                    break;
                                case "Attiva WyKiosk":
                                case "Attiva Wykiosk E Disattiva Wydelivery":
                                    itemSelected = 2;
                                    wyDelivery = WyPlateform.WYKIOSK.getVal();
                                    break;
                                case "Attiva WyDelivery e Wykiosk":
                                    itemSelected = 2;
                                    // Both constants are added together, so the value sent must be
                                    // able to carry both platforms at once.
                                    wyDelivery = WyPlateform.WYKIOSK.getVal() + WyPlateform.WYDELIVER.getVal();
                                    break;
                                default:
                                    // Covers "Nessuna operazione" and the empty string from a
                                    // hidden platform spinner; both values stay -1.
                                    itemSelected = -1;
                                    wyDelivery = -1;
                                    break;
                            }
                            // the first entry of each spinner means "no change", mapped to -1
                            int wyNote = spnWynote.getSelectedItemPosition() - 1;
                            int preferiti = spnPreferiti.getSelectedItemPosition() - 1;
                            int mostraPulsante = spnPulsante.getSelectedItemPosition() - 1;
                            int escludiFiscale = spnEscludiFiscal.getSelectedItemPosition() - 1;
                            int escludiPreconto = spnEscludiPreconto.getSelectedItemPosition() - 1;
                            int abilitatoVendita = spnAbiliatoVendita.getSelectedItemPosition() - 1;
                            int tabacco = spnTabacco.getSelectedItemPosition() - 1;
                            int chiusura = spnChiusura.getSelectedItemPosition() - 1;
                            int turno0 = spnTurno0.getSelectedItemPosition() - 1;
                            int maxAsporto = spnAsporto.getSelectedItemPosition() - 1;
                            // If the platform choice is default and every spinner sits at position
                            // 0, all codes are -1 and only the warning is shown; a spinner at
                            // position 2 would give 1 and allow the worker to start.
                            if(itemSelected != -1 || wyNote != -1 || preferiti != -1 || mostraPulsante != -1 || escludiFiscale != -1 || escludiPreconto != -1 || abilitatoVendita != -1 || tabacco != -1 || chiusura != -1 || turno0 != -1  ||  maxAsporto != -1) {
                                // Spinner indexes, not category ids, are passed; doInBackground
                                // converts them.
                                StartWorker startWorker = new StartWorker(getMContext(), spinnerCategorie.getSelectedIndicies(), wyDelivery, wyNote, preferiti, mostraPulsante, escludiFiscale, escludiPreconto, abilitatoVendita,tabacco,chiusura,turno0,maxAsporto);
                                startWorker.execute();
                            } else {
                                MessageController.generateMessage(getMContext(), cassiere, DialogType.WARNING, "Selezionare almeno 1 operazione da effettuare!", null);
                            }
                        }
                        break;
                    case R.id.btClose:
                        dismiss();
                        break;
                }
            }
        };
        btClose.setOnClickListener(clickListener);
        btAvvia.setOnClickListener(clickListener);
    }

    /**
     * Looks up every view field the dialog uses; these must be set before onCreate touches them
     * right after super.onCreate.
     */
    @Override
    protected void bindView() {
        spinnerCategorie = findViewById(R.id.spinnerCategorie);
        btAvvia = findViewById(R.id.btConferma);
        btClose = findViewById(R.id.btClose);
        spnWyPlateform = findViewById(R.id.spnWyPlateForm);
        spnWynote = findViewById(R.id.spnWyNote);
        spnPreferiti = findViewById(R.id.spnPreferiti);
        spnPreferiti = findViewById(R.id.spnPreferiti);
        spnEscludiFiscal = findViewById(R.id.spnEscludiFiscal);
        spnEscludiPreconto = findViewById(R.id.spnEscludiPreconto);
        spnPulsante = findViewById(R.id.spnPulsante);
        spnAbiliatoVendita = findViewById(R.id.spnVendita);
        spnTabacco = findViewById(R.id.spnTabacco);
        spnChiusura = findViewById(R.id.spnChiusura);
        spnTurno0 = findViewById(R.id.spnTurno0);
        llWyPlateform = findViewById(R.id.llWydelivery);
        llRistorazione = findViewById(R.id.llRistorazione);
        llTabacco = findViewById(R.id.llTabacco);
        spnAsporto = findViewById(R.id.spnAsporto);
        llAsporto = findViewById(R.id.llAsporto);
    }

    /**
     * Inner, non-static task, so it reads the dialog's categorie and dbHandler and writes its
     * updated flag.
     */
    class StartWorker extends AsyncTask<Void, Void, Integer> {
        private final ArrayList<Integer> itemSelected;
        private final int wyDelivery;
        private final int wyNote;
        private final int abilitatoVendita;
        private final int escludiFiscale;
        private final int escludiPreconto;
        private final int preferiti;
        private final int mostraPulsante;
        private final int tabacco;
        private final int turno0;
        private final int chiusura;
        private final int maxAsporto;
        private final Context mContext;
        private CustomProgressDialog customProgressDialog;

        public StartWorker(Context mContext, ArrayList<Integer> itemSelected, int wyDelivery, int wyNote, int preferiti, int mostraPulsante, int escludiFiscale, int escludiPreconto, int abilitatoVendita, int tabacco, int chiusura, int turno0,int maxAsporto) {
            this.mContext = mContext;
            this.itemSelected = itemSelected;
            this.wyDelivery = wyDelivery;
            this.wyNote = wyNote;
            this.abilitatoVendita = abilitatoVendita;
            this.escludiFiscale = escludiFiscale;
            this.escludiPreconto = escludiPreconto;
            this.preferiti = preferiti;
            this.mostraPulsante = mostraPulsante;
            this.tabacco = tabacco;
            this.turno0 = turno0;
            this.chiusura = chiusura;
            this.maxAsporto = maxAsporto;
        }

        @Override
        protected void onPreExecute() {
            // Shown on the UI thread before doInBackground starts and closed first thing in
            // onPostExecute.
            customProgressDialog = new CustomProgressDialog(mContext, "Avvio procedura", "Aggiornamento dei parametri selezionati.");
            customProgressDialog.show();
        }

        @Override
        protected void onPostExecute(Integer integer) {
            customProgressDialog.dismiss();
            // The product cache is cleared for every result, including errors, because some rows
            // may have changed before a failure.
            WycashApplication.clearProducts();
            // -2 comes from the catch in doInBackground; any code not listed here shows no message
            // and leaves the dialog open.
            switch (integer) {
                case -2:
                    // No listener is passed, so after an error the dialog stays open and the
                    // cashier can retry.
                    MessageController.generateMessage(mContext, null, DialogType.ERROR, "Si è verificato un errore!", null);
                    break;
                case -4:
                    // AsyncTask has no dismiss, so this lambda closes the enclosing
                    // FlagProductDialog once the message is acknowledged.
                    MessageController.generateMessage(mContext, null, DialogType.INFO, "Non è stato aggiornato nessun prodotto", v -> dismiss());
                    break;
                case 0:
                    updated = true;
                    MessageController.generateMessage(mContext, null, DialogType.SUCCESS, "Operazione completata", v -> dismiss());
                    break;
                default:
                    break;
            }
        }

        @Override
        protected Integer doInBackground(Void... params) {
            try {
                ArrayList<Integer> catsId = new ArrayList<>();
                for (int pos : itemSelected) {
                    // Turns spinner positions back into category ids; an index outside the list
                    // throws and is reported as -2.
                    catsId.add(categorie.get(pos).getValue().getId());
                }
                // The argument order here differs from the constructor's order and must match the
                // parameter order of updateProdottoParam; its return value is used directly as the
                // result code.
                return dbHandler.updateProdottoParam(catsId, mostraPulsante, abilitatoVendita, escludiPreconto, escludiFiscale, preferiti, wyNote, wyDelivery,tabacco,chiusura,turno0,maxAsporto);
            } catch (Exception e) {
                DebugLogger.getInstance().writeException(e);
                return -2;
            }
        }
    }

    /**
     * True only after a run that returned 0, so a caller can decide whether to reload product
     * data.
     */
    public boolean isUpdated() {
        return updated;
    }
}
