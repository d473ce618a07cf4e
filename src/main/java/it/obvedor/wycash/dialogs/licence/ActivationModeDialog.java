/*
 * Lets the user switch the licensed activity between retail and restaurant and toggle the tobacco
 * module, then writes any changed modules to the ActivationObject and DBLicenceHandler. The three
 * toggle buttons are built 200 ms after onCreate, and at that moment the starting tobacco flag and
 * type of use are captured in haveTabacchi and initialModule. One shared listener handles both the
 * toggles and the save button, comparing the current selection against those captured values.
 * isOnlyClosed tells the caller whether save left the modules unchanged.
 */
package it.obvedor.wycash.dialogs.licence;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;

import it.obvedor.wycash.R;
import it.obvedor.wycash.activities.WycashApplication;
import it.obvedor.wycash.controllers.MessageController;
import it.obvedor.wycash.database.data.DBHandler;
import it.obvedor.wycash.database.licence.DBLicenceHandler;
import it.obvedor.wycash.dialogs.TabacchiRecoveryDialog;
import it.obvedor.wycash.dialogs.custom.BasicDialog;
import it.obvedor.wycash.evalue.DialogType;
import it.obvedor.wycash.evalue.Modules;
import it.obvedor.wycash.gui.ActivetionButton;
import it.obvedor.wycash.models.activation.ActivationObject;
import it.obvedor.wycash.models.users.Cassiere;
import it.obvedor.wycash.services.TabletService;
import it.obvedor.wycash.utils.DebugLogger;

class ActivationModeDialog extends BasicDialog {
    private ActivetionButton retail, ristorazione, tabacchi;

    private final Cassiere cassiere;
    private final DBHandler dbHandler;
    private final ActivationObject activationObject;

    private LinearLayout llTypeTabacchi,llTypeActivation;
    private AppCompatTextView labelAddTabacchi,txtTitle;
    private ImageButton btnSave;

    /**
     * This is the type of use captured when the buttons were built: 0 means retail and 1 means
     * restaurant, matching the switch that preselects the buttons.
     */
    private int initialModule;
    /**
     * onCreate resets onlyClosed to false, and only a save with no module change sets it to true.
     */
    private boolean haveTabacchi, onlyClosed;

    public ActivationModeDialog(Context context, Cassiere cassiere) {
        super(context);
        this.cassiere = cassiere;
        this.dbHandler = DBHandler.getInstance(context);
        this.activationObject = WycashApplication.getAo(context);
    }

    @Override
    protected void bindView() {
        txtTitle = findViewById(R.id.title);

        llTypeActivation = findViewById(R.id.llTypeActivation);
        labelAddTabacchi = findViewById(R.id.labelAddTabacchi);
        llTypeTabacchi = findViewById(R.id.llTypeTabacchi);
        btnSave =  findViewById(R.id.bt_attivazione);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.dialog_activation_mode);
        onlyClosed = false;

        this.txtTitle.setText(getMContext().getString(R.string.app_name) + (activationObject.isPro() ? " Pro" : "") + " - " + " Versione 3.0.4.1");

        // A single weight-1 params instance is shared, so the buttons split the row width evenly.
        final LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT, (float) 1.0);

        View.OnClickListener listener = view -> {
            if(view instanceof ActivetionButton) {
                ActivetionButton pressed = (ActivetionButton) view;
                // Retail and restaurant act as a radio pair with one activated at a time, while
                // tobacco toggles on its own.
                switch (pressed.getType()) {
                    case RETAIL:
                        ristorazione.setActivated(false);
                        retail.setActivated(true);
                        break;
                    case RISTO:
                        ristorazione.setActivated(true);
                        retail.setActivated(false);
                        break;
                    case TABACCHI:
                        tabacchi.setActivated(!tabacchi.isActivated());
                        break;
                }
            } else if(view.getId() == R.id.bt_attivazione) {
                boolean tAbacco = tabacchi.isActivated();
                // type is 1 for retail and 0 for restaurant, the inverse of the activation
                // object's coding.
                int type = retail.isActivated() ? 1 : 0;
                boolean modulChanged = false;

                // Turning tobacco on when it was off also opens the recovery dialog, and closing
                // that dialog shows a success message.
                if(!haveTabacchi && tAbacco) {
                    final TabacchiRecoveryDialog alertRec = new TabacchiRecoveryDialog(getMContext(), cassiere);
                    alertRec.setOnDismissListener(dialog -> MessageController.generateMessage(getMContext(),cassiere, DialogType.SUCCESS, R.string.dl_21));
                    alertRec.show();
                }

                // The tobacco module is flipped only when the selection differs from the captured
                // state: it is removed if present, otherwise added with a fixed end date.
                if(haveTabacchi != tAbacco) {
                    modulChanged = true;
                    if(activationObject.haveModule(Modules.TABACCO))
                        activationObject.removeModule(Modules.TABACCO);
                    else activationObject.addModules(Modules.TABACCO, "2500-12-31");
                }

                // type ^ 1 converts back to the activation coding. Choosing retail gives type 1,
                // and 1 ^ 1 = 0, which equals an initial 0, so nothing changes. Choosing
                // restaurant when the initial value was 0 gives 0 ^ 1 = 1, which differs and
                // triggers the swap.
                if(initialModule != (type ^ 1)){
                    modulChanged = true;

                    // modul is the module being left. The current end date is read first and
                    // reused for the newly chosen module.
                    Modules modul = type != 0 ? Modules.RISTO : Modules.RETAIL;
                    String ed = activationObject.getEndDate();
                    if(activationObject.haveModule(modul))
                        activationObject.removeModule(modul);
                    activationObject.addModules(type != 0 ? Modules.RETAIL : Modules.RISTO, ed);
                }

                if(modulChanged)
                {
                    // All changes are persisted in one call. If the resulting type of use is 0,
                    // the data database gets its retail update and TabletService is stopped. Any
                    // exception there is logged and does not prevent the dismissal.
                    DBLicenceHandler.getInstance(getMContext()).updateActivation(activationObject);
                    try {
                        if(activationObject.getTypeOfUse() == 0) {
                            dbHandler.aggiornaRetail();
                            getMContext().stopService(new Intent(getMContext(), TabletService.class));
                        }
                    } catch (Exception e) {
                        DebugLogger.getInstance().writeException(e);
                    }
                    onlyClosed = false;
                }
                else onlyClosed = true;
                dismiss();
            }
        };

        btnSave.setOnClickListener(listener);

        // Lite activations hide the tobacco section, but its button is still created and added to
        // the hidden container.
        if(activationObject.isLite()) {
            labelAddTabacchi.setVisibility(View.GONE);
            llTypeTabacchi.setVisibility(View.GONE);
        }

        // The buttons are built 200 ms later through the layout's post queue. The save handler
        // reads these buttons and the captured state, so it depends on this block having run.
        llTypeActivation.postDelayed(() -> {
            retail =  new ActivetionButton(getMContext(),ActivetionButton.ActivationType.RETAIL);
            ristorazione =  new ActivetionButton(getMContext(),ActivetionButton.ActivationType.RISTO);
            tabacchi =  new ActivetionButton(getMContext(),ActivetionButton.ActivationType.TABACCHI);

            retail.setOnClickListener(listener);
            ristorazione.setOnClickListener(listener);
            tabacchi.setOnClickListener(listener);

            retail.setLayoutParams(param);
            ristorazione.setLayoutParams(param);
            tabacchi.setLayoutParams(param);

            llTypeActivation.addView(retail);
            llTypeActivation.addView(ristorazione);
            llTypeTabacchi.addView(tabacchi);

            haveTabacchi = activationObject.isModuloTabacchi();
            tabacchi.setActivated(haveTabacchi);

            initialModule = activationObject.getTypeOfUse();
            // A type of use other than 0 or 1 leaves both retail and restaurant unactivated, and
            // save then reads type 0.
            switch (activationObject.getTypeOfUse()) {
                case 0:
                    retail.setActivated(true);
                    break;
                case 1:
                    ristorazione.setActivated(true);
                    break;
            }
        },200);
    }

    /**
     * This is meaningful after dismissal: it is true only when save was pressed without any module
     * change.
     */
    public boolean isOnlyClosed() {
        return onlyClosed;
    }
}
