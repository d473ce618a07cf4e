/*
 * Moves products in bulk to another IVA rate or another category, depending on operazione: "MALI"
 * for rates, "MRAG" for categories. onCreate sets the titles and visibility for the operation and
 * wires the source radio group and the accept/cancel listener. It then starts StatWorker, which
 * loads the lists off the main thread and fills both spinners. Under MALI the radio group switches
 * the source spinner between categories and rates. Accepting checks the selections, builds the
 * operation code from the checkboxes and asks for confirmation. Only after that does it call the
 * DBHandler update that matches the checked source radio button.
 */
package it.obvedor.wycash.dialogs;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.AppCompatTextView;

import it.obvedor.wycash.R;
import it.obvedor.wycash.activities.WycashApplication;
import it.obvedor.wycash.controllers.MessageController;
import it.obvedor.wycash.database.data.DBHandler;
import it.obvedor.wycash.dialogs.custom.BasicDialog;
import it.obvedor.wycash.dialogs.custom.ConfirmDialog;
import it.obvedor.wycash.dialogs.custom.CustomProgressDialog;
import it.obvedor.wycash.evalue.DialogType;
import it.obvedor.wycash.models.AliquotaIva;
import it.obvedor.wycash.models.activation.ActivationObject;
import it.obvedor.wycash.models.cat.Categoria;
import it.obvedor.wycash.models.users.Cassiere;
import it.obvedor.wycash.utils.DebugLogger;
import it.obvedor.wycash.utils.TreeNode;

import java.util.ArrayList;

/**
 * Apre una dialog che consente di spostare i prodotti verso un'altra categoria o aliquota iva
 */
public class ChangeForCategoriesDialog extends BasicDialog {
    private ImageButton btAccetta, btEsci;
    private AppCompatTextView txtTitle;
    private AppCompatSpinner spinnerOgg;
    private AppCompatSpinner spinnerCategorie;
    private RadioGroup groupPartenza;
    private AppCompatTextView txtPartenza;
    private AppCompatTextView txtobj;

    private LinearLayout llCheck;
    private AppCompatCheckBox chkAliquote;
    private AppCompatCheckBox chkAliquoteAsporto;

    /**
     * Source categories as tree nodes. Their order matches the spinnerCategorie positions whenever
     * that spinner shows categories.
     */
    private ArrayList<TreeNode<Categoria>> categorie;
    /**
     * Loaded only under "MALI"; it backs spinnerOgg and, when the rate source is chosen,
     * spinnerCategorie.
     */
    private ArrayList<AliquotaIva> aliquoteIva;
    /**
     * Loaded only under "MRAG"; positions in spinnerOgg index this list.
     */
    private ArrayList<TreeNode<Categoria>> categorieDestinazione;

    private final DBHandler dbHandler;
    private final Cassiere cassiere;
    /**
     * Expected to be "MALI" or "MRAG". Other values set no titles and load no destination list,
     * which leaves spinnerOgg empty.
     */
    private final String operazione;
    private final ActivationObject activationObject;

    public ChangeForCategoriesDialog(Context context, String operazione, Cassiere cassiere) {
        super(context);
        this.cassiere = cassiere;
        this.dbHandler = DBHandler.getInstance(context);
        this.operazione = operazione;
        // The activation's restaurant flag decides whether the IVA checkboxes are shown under
        // MALI.
        this.activationObject = WycashApplication.getAo(getContext());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.dialog_change_categories);
        // The IVA checkboxes stay hidden except for MALI on a restaurant activation. Under MALI
        // the main IVA box starts checked, so with the boxes hidden the main rate is changed.
        llCheck.setVisibility(View.GONE);
        switch (operazione) {
            case "MALI":
                txtTitle.setText("Cambia aliquota iva");
                txtobj.setText("Aliquote iva");
                if (activationObject.isRistorazione()) {
                    llCheck.setVisibility(View.VISIBLE);
                }
                chkAliquote.setChecked(true);
                (((RadioButton) findViewById(R.id.rgpPart2))).setText("Per aliquota");
                groupPartenza.setVisibility(View.VISIBLE);
                break;
            case "MRAG":
                groupPartenza.setVisibility(View.GONE);
                txtTitle.setText("Cambia Categoria");
                txtPartenza.setText("Dalla categoria");
                txtobj.setText("Alla categoria");
                break;

        }
        // Under MALI, switching the source replaces the spinnerCategorie adapter, which discards
        // the previous selection. Under MRAG the group is hidden and nothing changes.
        groupPartenza.setOnCheckedChangeListener((group, checkedId) -> {
            switch (operazione) {
                case "MALI":
                    switch (checkedId) {
                        case R.id.rgpCat: {
                            txtPartenza.setText("Categoria");
                            txtobj.setText("Aliquote iva");
                            spinnerCategorie.setAdapter(getAdapterByData(categorie));
                            break;
                        }
                        case R.id.rgpPart2: {
                            txtPartenza.setText("Dall'aliquota iva");
                            txtobj.setText("All'aliquote iva");
                            spinnerCategorie.setAdapter(getAdapterByData(aliquoteIva));
                            break;
                        }
                    }
                    break;
                case "MRAG": {
                    break;
                }
            }
        });
        View.OnClickListener listener = v -> {
            // The defaults are replaced per operation below. param ends up as the update code
            // passed to DBHandler.
            int idObj = 0;
            String param = operazione;
            switch (v.getId()) {
                case R.id.ivaAnnulla:
                    dismiss();
                    return;
                case R.id.ivaSeleziona:
                    // A spinner with no items reports position -1, so this blocks confirming when
                    // loading left either spinner empty.
                    if (spinnerCategorie.getSelectedItemPosition() <= -1 || spinnerOgg.getSelectedItemPosition() <= -1) {
                        MessageController.generateMessage(getMContext(), cassiere, DialogType.WARNING, "I dati non sono stati inseriti in modo coretto", null);
                        return;
                    }
                    switch (operazione) {
                        case "MALI":
                            idObj = aliquoteIva.get(spinnerOgg.getSelectedItemPosition()).getId();
                            // Both boxes checked gives "MALIASP", only the main box gives "MALI",
                            // only the takeaway box gives "ASP", and neither gives "", which is
                            // rejected below.
                            param = chkAliquote.isChecked() ? "MALI" : "";
                            param = chkAliquoteAsporto.isChecked() ? param + "ASP" : param;
                            break;
                        case "MRAG":
                            // Under MRAG the target is the destination category's id, and param
                            // stays "MRAG".
                            idObj = categorieDestinazione.get(spinnerOgg.getSelectedItemPosition()).getValue().getId();
                            break;

                    }
                    if (param.isEmpty()) {
                        MessageController.generateMessage(getMContext(), cassiere, DialogType.WARNING, "I dati non sono stati inseriti in modo coretto", null);
                        return;
                    }
                    ConfirmDialog confirmDialog = new ConfirmDialog(getMContext(), "Attenzione", "Confermare le modifiche ?");
                    // Effectively final copies, so the values can be captured by the confirm
                    // lambda.
                    String finalParam = param;
                    int finalIdObj = idObj;
                    confirmDialog.setPositiveButton("Conferma", v1 -> {
                        // The source mode is read when the user confirms, not when Accept was
                        // pressed.
                        switch (groupPartenza.getCheckedRadioButtonId()) {
                            case R.id.rgpCat:
                                // The update result is cast to int to switch on it. Only -2 is
                                // treated as an error; any other value, including 0, reports
                                // success and closes the dialog.
                                switch ((int) dbHandler.updateProdottoByOb(categorie.get(spinnerCategorie.getSelectedItemPosition()).getValue().getId(), finalIdObj, finalParam)) {
                                    case -2:
                                        MessageController.generateMessage(getMContext(), cassiere, DialogType.ERROR, getString(R.string.generic_error), null);
                                        break;
                                    default:
                                        MessageController.generateMessage(getMContext(), cassiere, DialogType.SUCCESS, getString(R.string.success), v2 -> dismiss());
                                }
                                break;
                            case R.id.rgpPart2:
                                // In rate mode spinnerCategorie holds rates, so its position
                                // indexes aliquoteIva.
                                int idAliquotaPartenaza = aliquoteIva.get(spinnerCategorie.getSelectedItemPosition()).getId();
                                boolean result;
                                // "MALIASP" is split into one "MALI" update and one "ASP" update.
                                // The non-short-circuit & makes both run even if the first fails,
                                // and the result is true only if both return >= 0.
                                if ("MALIASP".equalsIgnoreCase(finalParam))
                                    result = dbHandler.updateProdottoByObAliquota(idAliquotaPartenaza, finalIdObj, "MALI") >= 0 &
                                            dbHandler.updateProdottoByObAliquota(idAliquotaPartenaza, finalIdObj, "ASP") >= 0;
                                else
                                    result = dbHandler.updateProdottoByObAliquota(idAliquotaPartenaza, finalIdObj, finalParam) >= 0;
                                // A successful result closes this dialog once the success message
                                // is acknowledged. An error leaves it open.
                                if (result)
                                    MessageController.generateMessage(getMContext(), cassiere, DialogType.SUCCESS, getString(R.string.success), v2 -> dismiss());
                                else
                                    MessageController.generateMessage(getMContext(), cassiere, DialogType.ERROR, getString(R.string.generic_error), null);
                                break;
                        }
                    });
                    confirmDialog.setNegativeButton("Annulla", null);
                    confirmDialog.show();
                    return;
            }
        };
        btAccetta.setOnClickListener(listener);
        btEsci.setOnClickListener(listener);
        (new StatWorker(getMContext())).execute();
    }

    @Override
    protected void bindView() {
        btAccetta = findViewById(R.id.ivaSeleziona);
        btEsci = findViewById(R.id.ivaAnnulla);
        txtTitle = findViewById(R.id.textTitleCreaIva);
        spinnerOgg = findViewById(R.id.spinnerOggetti);
        spinnerCategorie = findViewById(R.id.spinnerCategorie);
        txtPartenza = findViewById(R.id.txtPart);
        groupPartenza = findViewById(R.id.rgpPartenza);
        txtobj = findViewById(R.id.txtOgg);
        llCheck = findViewById(R.id.llCheck);
        chkAliquote = findViewById(R.id.chkAliquote);
        chkAliquoteAsporto = findViewById(R.id.chkAliquoteAsporto);
    }

    /**
     * Picks labels by the type of the first element: rate descriptions or category path strings.
     * An empty list, or any other element type, yields an empty adapter.
     */
    private ArrayAdapter<String> getAdapterByData(ArrayList<?> list) {
        ArrayList<String> keys = new ArrayList<>();
        if (!list.isEmpty()) {
            if (list.get(0) instanceof AliquotaIva) {
                for (int i = 0; i < list.size(); i++) {
                    keys.add(((AliquotaIva) list.get(i)).getDescrizione());
                }
            } else if (list.get(0) instanceof TreeNode) {
                for (int i = 0; i < list.size(); i++) {
                    keys.add(((TreeNode<Categoria>) list.get(i)).getPathAsString(Categoria::getDescrizione));
                }
            }
        }
        return new ArrayAdapter<>(getMContext(), R.layout.item_spinner, keys);
    }

    /**
     * Carica in background categorie e aliquote per gli spinner
     */
    private class StatWorker extends AsyncTask<Void, Boolean, Boolean> {
        /**
         * A progress dialog is shown on the main thread before loading starts and is cancelled
         * once loading completes.
         */
        private CustomProgressDialog pd;
        private final Context mContext;

        public StatWorker(Context context) {
            this.mContext = context;
        }

        @Override
        protected void onPreExecute() {
            pd = new CustomProgressDialog(mContext);
            pd.setTitle(mContext.getString(R.string.waiting));
            pd.setMessage(mContext.getString(R.string.rf39));
            pd.show();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                // A null tree list counts as a failure and leads to the "missing data" warning.
                categorie = dbHandler.getCategorie().toTreeList();
                if (categorie == null) return false;
                switch (operazione) {
                    case "MALI":
                        aliquoteIva = dbHandler.getAllAliquoteIva(AliquotaIva.FilterAliquota.TUTTE);
                        break;
                    case "MRAG":
                        // The categories are read a second time, so the destination list is a
                        // separate list from the source one.
                        categorieDestinazione = dbHandler.getCategorie().toTreeList();
                        break;
                }
            } catch (Exception es) {
                DebugLogger.getInstance().writeException(es);
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (pd.isShowing()) pd.cancel();
            if (result) {
                ArrayList<String> keys = new ArrayList<>();
                // spinnerCategorie always starts with categories, so under MALI the source is
                // categories until the radio group is switched.
                for (TreeNode<Categoria> categoria : categorie) {
                    keys.add(categoria.getPathAsString(Categoria::getDescrizione));
                }
                spinnerCategorie.setAdapter(new ArrayAdapter<>(mContext, R.layout.item_spinner, keys));
                ArrayList<String> keysObj = new ArrayList<>();
                switch (operazione) {
                    case "MALI":
                    // "MALIASP" also takes the rate branch here.
                    case "MALIASP":
                        for (AliquotaIva aliquota : aliquoteIva) keysObj.add(aliquota.getDescrizione());
                        break;
                    case "MRAG":
                        for (TreeNode<Categoria> categoria : categorieDestinazione)
                            keysObj.add(categoria.getPathAsString(Categoria::getDescrizione));
                        break;
                }
                // The destination spinner holds rates under MALI and categories under MRAG; its
                // positions index aliquoteIva or categorieDestinazione.
                spinnerOgg.setAdapter(new ArrayAdapter<>(mContext, R.layout.item_spinner, keysObj));
            } else {
                MessageController.generateMessage(mContext, cassiere, DialogType.WARNING, "Ci sono dei dati mancanti", null);
            }
        }
    }
}
