package it.obvedor.wycash.activities;

import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.gridlayout.widget.GridLayout;

import com.google.android.material.navigation.NavigationView;

import it.brasabex.guielementlibrary.QuickAction;
import it.brasabex.guielementlibrary.quickaction.ActionItem;
import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.R;
import it.obvedor.wycash.activities.anagrafica.SaleConfigurationActivity;
import it.obvedor.wycash.controllers.MessageController;
import it.obvedor.wycash.dialogs.anagrafica.NewOrEditSalaDialog;
import it.obvedor.wycash.dialogs.asporto.NewOrEditAsportoDialog;
import it.obvedor.wycash.dialogs.custom.ConfirmDialog;
import it.obvedor.wycash.evalue.CreateAsportoType;
import it.obvedor.wycash.evalue.DialogType;
import it.obvedor.wycash.gui.SaleButton;
import it.obvedor.wycash.models.risto.Sala;
import it.obvedor.wycash.models.risto.Tavolo;
import it.obvedor.wycash.utils.DebugLogger;

public class GestioneSaleActivity extends GenericActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Both quick action menus use these ids, so each listener has to read them against the menu it
     * built.
     */
    private static final int ACTION_ADD = 1;
    private static final int ACTION_EDIT = 2;
    private static final int ACTION_DELETE = 3;
    private static final int ACTION_CONFIG_SALA = 4;

    private Menu optionMenu;

    private AppCompatTextView txtDataFascia, txtTotTavChiuso, txtTotTavResto, txtNumOccupati,txtTotaleOccupati,txtTotaleCoperti;
    private ImageView btRightArrowCalendar, btLeftArrowCalendar,imgAsportoError;
    private LinearLayout llMainSale, llMenuSale, llFasceAsportoMain, llfasceOrarie, llCalendar, llFrecceCalendar,llTotaliSale,llInfoTavoli;
    private GridLayout gridTavoli;
    private FrameLayout frameCalendar;
    private ImageButton imgBackAsporto;
    private RelativeLayout rlSale, llRelative;
    private ScrollView scrollProd;
    private SaleButton asportoButton, wydeliveryButton, backButton;
    private LinearLayout scrollElencoSale;
    private CreateAsportoType createAsporto;
    private int FUNCTIONS = 0;

    @Override
    protected void bindView() {
        scrollElencoSale = findViewById(R.id.scrollviewSale);
        llCalendar = findViewById(R.id.llCalendar);
        rlSale = findViewById(R.id.rlSale);
        llRelative = findViewById(R.id.llRelative);
        scrollProd = findViewById(R.id.scroll);
        txtDataFascia = findViewById(R.id.txtDataFascia);
        llFasceAsportoMain = findViewById(R.id.llMainFasceOrarie);
        llFrecceCalendar = findViewById(R.id.llFrecceCalendar);
        llfasceOrarie = findViewById(R.id.llfasceOrarie);
        imgBackAsporto = findViewById(R.id.imgBackAsporto);
        imgAsportoError = findViewById(R.id.imgAsportoError);
        llMenuSale = findViewById(R.id.llMenuSale);
        llMainSale = findViewById(R.id.llMainSale);
        gridTavoli = findViewById(R.id.gridTavoli);
        frameCalendar = findViewById(R.id.frameCalendar);
        btRightArrowCalendar = findViewById(R.id.rightArrowCalendar);
        btLeftArrowCalendar = findViewById(R.id.leftArrowCalendar);
        txtTotaleOccupati = findViewById(R.id.txtTotaleOccupati);
        txtTotaleCoperti = findViewById(R.id.txtTotaleCoperti);
        txtNumOccupati = findViewById(R.id.txtNumOccupati);
        llTotaliSale = findViewById(R.id.llTotaliSale);
        llInfoTavoli = findViewById(R.id.llInfoTavoli);
        txtTotTavChiuso = findViewById(R.id.txtTotTavChiuso);
        txtTotTavResto = findViewById(R.id.txtTotTavResto);
    }

    private final View.OnLongClickListener tavoliAsportoLongClickHandler = view -> {

        // The tag must be a Tavolo. The add action ignores it and passes null, but edit and delete
        // depend on it.
        final Tavolo tag = (Tavolo) view.getTag();

        QuickAction quickAction = new QuickAction(GestioneSaleActivity.this, 1);
        quickAction.setOnActionItemClickListener((quickAction1, pos, actionId) -> {
            switch (actionId) {
                case ACTION_ADD:
                    NewOrEditAsportoDialog newOrEditAsportoDialog = new NewOrEditAsportoDialog(GestioneSaleActivity.this, null, cassiere, getSupportFragmentManager());
                    // The list is reloaded on every dismiss, whether the dialog saved or was
                    // cancelled.
                    newOrEditAsportoDialog.setOnDismissListener(dialog -> new AsportoLoaderWorker(GestioneSaleActivity.this).execute());
                    newOrEditAsportoDialog.show();
                    break;
                case ACTION_EDIT:
                    NewOrEditAsportoDialog newOrEditAsporto = new NewOrEditAsportoDialog(GestioneSaleActivity.this, tag, cassiere, getSupportFragmentManager());
                    newOrEditAsporto.setOnDismissListener(dialog -> new AsportoLoaderWorker(GestioneSaleActivity.this).execute());
                    newOrEditAsporto.show();
                    break;
                case ACTION_DELETE:
                    ConfirmDialog dialog = new ConfirmDialog(GestioneSaleActivity.this, "Attenzione", "Eliminare l'asporto selezionato ?");
                    dialog.setPositiveButton("Si,elimina", dialogInterface -> {
                        int ret = dbHandler.deleteAsporto(tag.getId());

                        // Zero is the success code here. The deposit is looked up and removed only
                        // after the order itself is gone, and only when one exists.
                        if (ret == 0) {
                            //elimina acconto
                            if (dbHandler.getAccontoByAsportoId(tag.getId()) != null) {
                                dbHandler.deleteAcconto(tag.getId(), tag, true);
                            }

                            // Inside this lambda, "this" is the activity, not the dialog.
                            new AsportoLoaderWorker(this).execute();
                        } else {
                            MessageController.generateMessage(this, cassiere, DialogType.ERROR, "Si è verificato un errore. Riprovare.", null);
                        }
                    });

                    dialog.setNegativeButton("Annulla", null);
                    dialog.show();
                    break;
            }
        });

        if (cassiere.getFlagCreaAsporto())
            quickAction.addActionItem(new ActionItem(ACTION_ADD, "Aggiungi asporto", getResources().getDrawable(R.drawable.ic_fab_piu, null)));
        if (cassiere.getFlagModificaAsporto())
            quickAction.addActionItem(new ActionItem(ACTION_EDIT, "Modifica asporto", getResources().getDrawable(R.drawable.ic_edit_w, null)));
        if (cassiere.getFlagEliminaAsporto())
            quickAction.addActionItem(new ActionItem(ACTION_DELETE, "Elimina asporto", getResources().getDrawable(R.drawable.ic_delete, null)));

        quickAction.show(view);

        // Returning false leaves the long press unconsumed, so Android can still deliver the
        // view's click listener when the touch ends.
        return false;
    };

    private final View.OnClickListener tavoliClickHanlder = view -> {

        try {
            RelativeLayout rlTable = (RelativeLayout) view;

            // Views tagged with anything other than a Tavolo are ignored.
            if (rlTable.getTag() instanceof Tavolo) {
                //fading per simulare animazione
                rlTable.setAlpha(0.7f);
                // The sleep blocks the calling thread for 50 ms between the two alpha changes. If
                // it is interrupted, the table stays at 0.7 alpha and no operation is started.
                Thread.sleep(50);
                rlTable.setAlpha(1);

                //pulisco il savePreference dell'asporto data click
                Utils.SavePreference("ASPORTO_DATA_CLICK", "", this);
                final Tavolo element = (Tavolo) rlTable.getTag();

                // A table whose bill is still printing must not be opened; the click stops here
                // with only an info message.
                if (dbHandler.isMutextContoTavolo(element)) {
                    MessageController.generateMessage(this, cassiere, DialogType.INFO, "Tavolo in fase di stampa", null);
                    return;
                }

                operationTavolo(element);
            }
        } catch (InterruptedException e) {
            DebugLogger.getInstance().writeException(e);
        }
    };

    private final View.OnLongClickListener saleLongClickHandler = view -> {

        final Sala temp = (Sala) view.getTag();

        QuickAction quickAction = new QuickAction(this, 1);
        quickAction.setOnActionItemClickListener((quickAction1, pos, actionId) -> {
            switch (actionId) {
                case ACTION_ADD:
                    //controllo limite sale con versione LITE
                    if (ao.isLite() && !dbHandler.canCreateSaleOverMaxLite()) {
                        MessageController.generateLiteMessage(this);
                        return;
                    }

                    NewOrEditSalaDialog newOrEditSalaDialog = new NewOrEditSalaDialog(this);
                    newOrEditSalaDialog.setOnDismissListener(dialog -> new SaleLoaderWorker(GestioneSaleActivity.this).execute());
                    newOrEditSalaDialog.show();
                    break;
                case ACTION_EDIT:
                    NewOrEditSalaDialog newOrEditSala = new NewOrEditSalaDialog(this, temp);
                    newOrEditSala.setOnDismissListener(dialog -> new SaleLoaderWorker(GestioneSaleActivity.this).execute());
                    newOrEditSala.show();
                    break;
                case ACTION_DELETE:
                    ConfirmDialog dialog = new ConfirmDialog(this, "Attenzione", "Eliminare la sala selezionata e tutti i tavoli ad essa associati ?");
                    dialog.setPositiveButton("Si,elimina", dialogInterface -> {
                        // Tables are removed before their sala, and the sala is deleted only if
                        // that step reports success. A nonzero result from deleteSala leaves the
                        // list unchanged and shows no message.
                        if (dbHandler.deleteTavoliBySala(temp.getId())) {
                            int ret = dbHandler.deleteSala(temp.getId());

                            if (ret == 0)
                                new SaleLoaderWorker(this).execute();
                        }
                    });

                    dialog.setNegativeButton("Annulla", null);
                    dialog.show();
                    break;
                case ACTION_CONFIG_SALA:
                    Intent intent = createIntent(SaleConfigurationActivity.class);
                    intent.putExtra("SRZ_OBJ_SALA", temp);
                    startActivity(intent);
                    // The config screen replaces this activity instead of stacking on top of it.
                    finish();
                    break;
            }
        });

        if (cassiere.getFlagcreaSale())
            quickAction.addActionItem(new ActionItem(ACTION_ADD, "Aggiungi sala", getResources().getDrawable(R.drawable.ic_fab_piu, null)));
        if (cassiere.getFlagModificaSale()) {
            quickAction.addActionItem(new ActionItem(ACTION_EDIT, "Modifica sala", getResources().getDrawable(R.drawable.ic_edit_w, null)));
            quickAction.addActionItem(new ActionItem(ACTION_CONFIG_SALA, "Configura sala", getResources().getDrawable(R.drawable.ic_plan, null)));
        }
        if (cassiere.getFlagEliminaSale())
            quickAction.addActionItem(new ActionItem(ACTION_DELETE, "Elimina sala", getResources().getDrawable(R.drawable.ic_delete, null)));

        // The menu opens only when at least one sala permission is granted. The takeaway menu is
        // always shown, even when it has no items.
        if (cassiere.getFlagcreaSale() || cassiere.getFlagModificaSale() || cassiere.getFlagEliminaSale())
            quickAction.show(view);

        // Returning false leaves the long press unconsumed, so the sala's click handler can still
        // run once the quick action is open.
        return false;
    };

    private final View.OnClickListener saleClickHandler = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            SaleButton itemRefresh = (SaleButton) view;

            Sala temp = itemRefresh.getSala();

            //effetto check per sala selezionata
            for (int i = 0; i < scrollElencoSale.getChildCount(); i++)
                scrollElencoSale.getChildAt(i).setSelected(false);

            wydeliveryButton.setSelected(false);
            asportoButton.setSelected(false);
            view.setSelected(true);

            // BANCO, ASPORTO and WYDELIVERY each return from this switch. Only other sala types
            // reach the table loading below.
            switch (temp.getType()) {
                case BANCO:
                    FUNCTIONS = 0;
                    Utils.SavePreference("ASPORTO_CLICK", false, GestioneSaleActivity.this);
                    Utils.SavePreference("WYDELIVERY_CLICK", false, GestioneSaleActivity.this);
                    gridTavoli.setTag("BANCO");

                    Tavolo bancoTable = Tavolo.createBanco();
                    //pulisco il savePreference dell'asporto data click
                    Utils.SavePreference("ASPORTO_DATA_CLICK", "", GestioneSaleActivity.this);
                    // The counter opens as a synthetic table, and this activity closes.
                    startActivity(createIntent(TavoloActivity.class, bancoTable));
                    finish();
                    return;
                case ASPORTO:
                    clickAsportoButton();
                    //pulisco il savePreference dell'asporto data click
                    Utils.SavePreference("ASPORTO_DATA_CLICK", "", GestioneSaleActivity.this);
                    return;
                case WYDELIVERY:
                    FUNCTIONS = 0;
                    Utils.SavePreference("ASPORTO_CLICK", false, GestioneSaleActivity.this);
                    Utils.SavePreference("WYDELIVERY_CLICK", true, GestioneSaleActivity.this);
                    //pulisco il savePreference dell'asporto data click
                    Utils.SavePreference("ASPORTO_DATA_CLICK", "", GestioneSaleActivity.this);
                    gridTavoli.setTag("WYDELIVERY");
                    new WydeliveryWorker(GestioneSaleActivity.this).execute();
                    return;
            }

            //mostro l'opzione aggiorna sala nel menu
            if (optionMenu != null)
                optionMenu.findItem(R.id.action_aggiorna_sala).setVisible(true);

            createAsporto = CreateAsportoType.NIENTE;

            Utils.SavePreference("ASPORTO_CLICK", false, GestioneSaleActivity.this);
            Utils.SavePreference("WYDELIVERY_CLICK", false, GestioneSaleActivity.this);

            //pulisco il savePreference dell'asporto data click
            Utils.SavePreference("ASPORTO_DATA_CLICK", "", GestioneSaleActivity.this);

            // A value of 5 survives the switch to a regular sala; any other value is reset to 0,
            // the same value the BANCO and WYDELIVERY branches set.
            FUNCTIONS = (FUNCTIONS == 5 ? FUNCTIONS : 0);
            backButton.setTag(temp);
            // The grid tag holds the sala description for regular sale, and the fixed labels BANCO
            // or WYDELIVERY otherwise.
            gridTavoli.setTag(temp.getDescrizione());

            DebugLogger.getInstance().write("ULTIMA_SALA_SALVATA"," " + temp.getId());
            // Only regular sale are remembered as the last one used. The special types return
            // before this step.
            Utils.SavePreference("ULTIMA_SALA", temp.getId(), GestioneSaleActivity.this);
            new TavoliLoaderWorker(GestioneSaleActivity.this, temp).execute();
        }
    };

}
