package it.obvedor.wycash.activities;
import android.content.Intent;
import android.os.Handler;
import android.os.Process;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.gridlayout.widget.GridLayout;

import com.google.android.material.navigation.NavigationView;

import io.github.douglasjunior.androidSimpleTooltip.SimpleTooltip;
import it.brasabex.library.printerlibrary.axon.service.ServiceCommunication;
import it.brasabex.utilslibrary.DateController;
import it.brasabex.utilslibrary.Utils;
import it.obvedor.eventbus.RefreshUIEvent;
import it.obvedor.wycash.R;
import it.obvedor.wycash.activities.anagrafica.AliquoteIvaActivity;
import it.obvedor.wycash.activities.anagrafica.AnagraficaClientiActivity;
import it.obvedor.wycash.activities.anagrafica.CamerieriActivity;
import it.obvedor.wycash.activities.anagrafica.CategorieActivity;
import it.obvedor.wycash.activities.anagrafica.CommentiActivity;
import it.obvedor.wycash.activities.anagrafica.FidelityCardActivity;
import it.obvedor.wycash.activities.anagrafica.FidelityProfiloActivity;
import it.obvedor.wycash.activities.anagrafica.GiftCardActivity;
import it.obvedor.wycash.activities.anagrafica.ListiniActivity;
import it.obvedor.wycash.activities.anagrafica.NewOrEditSaleActivity;
import it.obvedor.wycash.activities.anagrafica.NewOrEditTavoliActivity;
import it.obvedor.wycash.activities.anagrafica.OperatorsActivity;
import it.obvedor.wycash.activities.anagrafica.PianificazioneListiniActivity;
import it.obvedor.wycash.activities.anagrafica.PrepagateActivity;
import it.obvedor.wycash.activities.anagrafica.ProductsActivity;
import it.obvedor.wycash.activities.anagrafica.PromozioniArticoliActivity;
import it.obvedor.wycash.activities.anagrafica.PulsantiScontoActivity;
import it.obvedor.wycash.activities.anagrafica.RaggruppamentoTallonActivity;
import it.obvedor.wycash.activities.anagrafica.StampantiActivity;
import it.obvedor.wycash.activities.anagrafica.VariantiActivity;
import it.obvedor.wycash.controllers.MessageController;
import it.obvedor.wycash.dialogs.ChangelogsDialog;
import it.obvedor.wycash.dialogs.ConfigurazioneCampiDefualtDialog;
import it.obvedor.wycash.dialogs.CopertiDialog;
import it.obvedor.wycash.dialogs.ImportaTariffarioTabacchiDialog;
import it.obvedor.wycash.dialogs.SelectContiDialog;
import it.obvedor.wycash.dialogs.SvuotaTabelleDialog;
import it.obvedor.wycash.dialogs.backup.ChoseBackupDatiDialog;
import it.obvedor.wycash.dialogs.choose.ChooseOpDialog;
import it.obvedor.wycash.dialogs.estore.OrdiniWydeliveryDialog;
import it.obvedor.wycash.dialogs.licence.LicenceDialog;
import it.obvedor.wycash.evalue.ChooseOp;
import it.obvedor.wycash.evalue.DialogType;
import it.obvedor.wycash.evalue.StatisticaType;
import it.obvedor.wycash.gui.SaleButton;
import it.obvedor.wycash.loggers.MainLogger;
import it.obvedor.wycash.models.PianificazioneListini;
import it.obvedor.wycash.models.WycashModels;
import it.obvedor.wycash.models.filter.FilterItemCalendar;
import it.obvedor.wycash.models.risto.Sala;
import it.obvedor.wycash.models.risto.Tavolo;
import it.obvedor.wycash.utils.DebugLogger;
import it.obvedor.wycash.workers.licence.CheckUrlLicenceWorker;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Room and table screen. The drawer menu opens management screens, and the room view (or the
 * calendar, when switched) lists tables to open.
 */
public class GestioneSaleActivity extends GenericActivity implements NavigationView.OnNavigationItemSelectedListener {

    private RelativeLayout rlSale;
    private RelativeLayout llRelative;
    private SaleButton backButton;
    private ScrollView scrollProd;
    private Menu optionMenu;
    private GridLayout gridTavoli;
    private FilterItemCalendar filterItemCalendar;
    private LinearLayout llCalendar;
    private LinearLayout llfasceOrarie;
    private FrameLayout frameCalendar;
    /**
     * Source and destination tables for a two-table function; resetFunctionSala clears both
     * together with click and FUNCTIONS.
     */
    private Tavolo tavoloSorgente;
    private Tavolo tavoloDestinazione;
    private int FUNCTIONS = 0;
    private int click = 0;
    /**
     * While true, action 26 refresh events do not start another table reload.
     */
    private boolean isUpdating = false;

    /**
     * Returns false on every path, so the drawer never marks the tapped item as selected. Most
     * branches start a screen and finish this one, so this activity does not stay behind it.
     */
    @Override
    public boolean onNavigationItemSelected(final MenuItem item) {

        if (item.getItemId() == R.id.importaTariffarioTabacchi) {
            new ImportaTariffarioTabacchiDialog(this, null, cassiere).show();
        } else if (item.getItemId() == R.id.ordineU88) {
            startActivity(createIntent(GestioneOrdineTabacchiActivity.class));
            finish();
        } else if (item.getItemId() == R.id.bkpdati) {
            ChoseBackupDatiDialog sbd = new ChoseBackupDatiDialog(this, cassiere);
            sbd.setOnDismissListener(di -> {
                // Any operation other than RESTART or SCHEDULE leaves this screen as it is.
                switch (sbd.getOperation()) {
                    case RESTART:
                        // CLEAR_TOP with NEW_TASK starts the splash screen as a fresh task before
                        // the process is terminated, so the app comes back up with a clean state
                        // after the backup operation.
                        Intent i = new Intent(getApplicationContext(), SplashScreenActivity.class);
                        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(i);
                        System.exit(0);
                        Process.killProcess(Process.myPid());
                        break;
                    case SCHEDULE:
                        startActivity(createIntent(ScheduledTasksActivity.class));
                        finish();
                        break;
                }
            });
            sbd.show();
        } else if (item.getItemId() == R.id.nav_ordini_wydelivery) {
            MainLogger.getInstance(this).writeLog(cassiere, "Consultazione Ordini Delivery");
            OrdiniWydeliveryDialog ordiniWydeliveryDialog = new OrdiniWydeliveryDialog(this, cassiere, null);
            ordiniWydeliveryDialog.setOnDismissListener(di -> {
                // With no order selected, or with neither generate nor open chosen, the delivery
                // worker runs instead.
                if (ordiniWydeliveryDialog.getSelectedOrdineEstore() != null) {
                    if (ordiniWydeliveryDialog.isGeneraWydelivery()) {
                        this.GeneraContoWydelivery(ordiniWydeliveryDialog.getSelectedOrdineEstore());
                    } else {
                        if (ordiniWydeliveryDialog.isVaiContoWydelivery()) {
                            // The table is looked up by the delivery order id; the order object is
                            // then attached to it so the table screen has it.
                            Tavolo tavolo = dbHandler.getTavoloByIdOrdineWydelivery(ordiniWydeliveryDialog.getSelectedOrdineEstore().getId());
                            if (tavolo != null) {
                                tavolo.setOrdineWydelivery(ordiniWydeliveryDialog.getSelectedOrdineEstore());
                                startActivity(createIntent(TavoloActivity.class, tavolo));
                                finish();
                            } else {
                                MessageController.generateMessage(this, cassiere, DialogType.ERROR, "Si è verificato un errore. Riprovare.", null);
                            }
                        } else {
                            new GestioneSaleActivity.WydeliveryWorker(this).execute();
                        }
                    }
                } else {
                    new GestioneSaleActivity.WydeliveryWorker(this).execute();
                }
            });
            ordiniWydeliveryDialog.show();
        } else if (item.getItemId() == R.id.nav_erease_table) {
            SvuotaTabelleDialog std = new SvuotaTabelleDialog(this, cassiere);
            std.setOnDismissListener(di -> {
                // The app is restarted only when the dialog reports isEsci; otherwise closing the
                // dialog changes nothing here.
                if (std.isEsci()) {
                    Intent i = new Intent(getApplicationContext(), SplashScreenActivity.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                            | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(i);
                    System.exit(0);
                    Process.killProcess(Process.myPid());
                }
            });
            std.show();
        } else if (item.getItemId() == R.id.axon_configurazione) {
            this.OpenAxonConfigurazione();
        } else if (item.getItemId() == R.id.nav_fidelity) {
            startActivity(createIntent(FidelityCardActivity.class));
            finish();
        } else if (item.getItemId() == R.id.nav_clienti) {
            startActivity(createIntent(AnagraficaClientiActivity.class));
            finish();
        } else if (item.getItemId() == R.id.nav_configurazioni) {
            startActivity(createIntent(ConfigurationActivity.class));
            finish();
        } else if (item.getItemId() == R.id.gestione_scorte) {
            Intent scorte = createIntent(GestioneScorteActivity.class);
            // The stock screen gets the selling price list id from the configuration.
            scorte.putExtra("ID_LISTINO", configuration.getIdListinoVendita());
            startActivity(scorte);
            finish();
        } else if (item.getItemId() == R.id.nav_anagrafica_prod) {
            startActivity(createIntent(ProductsActivity.class));
            finish();
        } else if (item.getItemId() == R.id.nav_promozioni_prod) {
            startActivity(createIntent(PromozioniArticoliActivity.class));
            finish();
        } else if (item.getItemId() == R.id.nav_movimenti) {
            startActivity(createIntent(MovimentiCassaActivity.class));
            finish();
        } else if (item.getItemId() == R.id.nav_fatture) {
            startActivity(createIntent(FattureActivity.class));
            finish();
        } else if (item.getItemId() == R.id.nav_fatture_riepilogative) {
            startActivity(createIntent(FatturaRiepilogativaActivity.class));
            finish();
        } else if (item.getItemId() == R.id.nav_rapporto_finanziario) {
            ChooseOpDialog chooseOpDialog = new ChooseOpDialog<>(this, ChooseOp.STATISTICHE);
            chooseOpDialog.setOnDismissListener(di -> {
                if (chooseOpDialog.getTipoOperazione() != null) {
                    Intent rapporto = createIntent(RapportoFinanziarioActivity.class);
                    // The type is sent as the StatisticaType ordinal, so reordering that enum
                    // changes which report the receiver opens.
                    rapporto.putExtra("type", ((StatisticaType) chooseOpDialog.getTipoOperazione()).ordinal());
                    startActivity(rapporto);
                    finish();
                }
            });
            chooseOpDialog.show();
        } else if (item.getItemId() == R.id.nav_listini) {
            startActivity(createIntent(ListiniActivity.class));
            finish();
        } else if (item.getItemId() == R.id.nav_pulsanti_sconto) {
            startActivity(createIntent(PulsantiScontoActivity.class));
            finish();
        } else if (item.getItemId() == R.id.nav_pianificazione_listini) {
            startActivity(createIntent(PianificazioneListiniActivity.class));
            finish();
        } else if (item.getItemId() == R.id.nav_iva) {
            startActivity(createIntent(AliquoteIvaActivity.class));
            finish();
        } else if (item.getItemId() == R.id.nav_licence) {
            LicenceDialog licenceDialog = new LicenceDialog(this, cassiere);
            licenceDialog.setOnDismissListener(di -> {
                // Closing the licence dialog without acting keeps this screen; any other outcome
                // goes back through the splash screen.
                if (!licenceDialog.isOnlyClosed()) {
                    startActivity(new Intent(this, SplashScreenActivity.class));
                    finish();
                }
            });
            licenceDialog.show();
        } else if (item.getItemId() == R.id.nav_contratto) {
            new CheckUrlLicenceWorker(this).execute();
        } else if (item.getItemId() == R.id.nav_changelog) {
            ChangelogsDialog ch = new ChangelogsDialog(this, dbHandler);
            ch.show();
        } else if (item.getItemId() == R.id.nav_ragr_but) {
            startActivity(createIntent(CategorieActivity.class));
            finish();
        } else if (item.getItemId() == R.id.nav_cassieri) {
            startActivity(createIntent(OperatorsActivity.class));
            finish();
        } else if (item.getItemId() == R.id.nav_varianti) {
            startActivity(createIntent(VariantiActivity.class));
            finish();
        } else if (item.getItemId() == R.id.nav_commenti) {
            startActivity(createIntent(CommentiActivity.class));
            finish();
        } else if (item.getItemId() == R.id.nav_messaggi_camerieri) {
            Intent i = createIntent(MessaggiCamerieriActivity.class);
            // 0 is passed as ID_CAMERIERE instead of a specific waiter id.
            i.putExtra("ID_CAMERIERE", 0);
            startActivity(i);
            finish();
        } else if (item.getItemId() == R.id.nav_sale) {
            startActivity(createIntent(NewOrEditSaleActivity.class));
            finish();
        } else if (item.getItemId() == R.id.nav_tavoli) {
            startActivity(createIntent(NewOrEditTavoliActivity.class));
            finish();
        } else if (item.getItemId() == R.id.nav_stampanti) {
            startActivity(createIntent(StampantiActivity.class));
            finish();
        } else if (item.getItemId() == R.id.nav_camerieri) {
            startActivity(createIntent(CamerieriActivity.class));
            finish();
        } else if (item.getItemId() == R.id.nav_ragr_tal) {
            startActivity(createIntent(RaggruppamentoTallonActivity.class));
            finish();
        } else if (item.getItemId() == R.id.nav_movimentiGestionali) {
            startActivity(createIntent(MovimentiGestionaliActivity.class));
            finish();
        } else if (item.getItemId() == R.id.nav_profilo_fidelity) {
            startActivity(createIntent(FidelityProfiloActivity.class));
            finish();
        } else if (item.getItemId() == R.id.nav_gift_card) {
            startActivity(createIntent(GiftCardActivity.class));
            finish();
        } else if (item.getItemId() == R.id.nav_prepagate) {
            startActivity(createIntent(PrepagateActivity.class));
            finish();
        } else if (item.getItemId() == R.id.nav_conf_campi) {
            new ConfigurazioneCampiDefualtDialog(this, cassiere).show();
        }

        ((DrawerLayout) findViewById(R.id.drawer_layout)).closeDrawer(GravityCompat.START);
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // References are dropped so the calendar filter and the selected tables are not held after
        // destroy.
        filterItemCalendar = null;
        tavoloSorgente = null;
        tavoloDestinazione = null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back does not leave the app: it clears the saved take-away state and opens the counter
        // (banco) table instead.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Utils.SavePreference("ASPORTO_CLICK", false, this);
            gridTavoli.setTag("BANCO");
            Tavolo tavolo = Tavolo.createBanco();
            Utils.SavePreference("ASPORTO_DATA_CLICK", "", this);
            startActivity(createIntent(TavoloActivity.class, tavolo));
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();

        // The service is disconnected and the EventBus listener removed, so no refresh events
        // reach this screen while it is paused.
        if (ServiceCommunication.getIstance() != null)
            ServiceCommunication.getIstance().disconnectService();
        EventBus.getDefault().unregister(this);
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshUIEvent message) {
        try {
            JSONObject jsonObject = new JSONObject(message.getMessage());
            // Action 3 toggles the delivery notification item. Action 26 reloads the tables of the
            // room in view. Other actions go to the parent handler.
            switch (jsonObject.getInt("Action")) {
                case 3:
                    optionMenu.findItem(R.id.item_delivery_notification).setVisible(cassiere.getFlagGestioneOrdiniWydelivery());
                    break;
                case 26:
                    // Reload only when a room is being shown (back button tagged with a Sala with
                    // a positive id) and no reload is already running.
                    if (backButton.getTag() instanceof Sala && !isUpdating) {
                        Sala sala = (Sala) backButton.getTag();
                        if (sala.getId() > 0)
                            new GestioneSaleActivity.TavoliLoaderWorker(this, sala).execute();
                    }
                    break;
                default:
                    super.onEvent(message);
                    break;
            }
        } catch (JSONException e) {
            DebugLogger.getInstance().writeException(e);
        }
    }

    /**
     * Builds a tooltip anchored to the functions action bar item. The caller decides when to show
     * it.
     */
    private SimpleTooltip genereteToolTip(String msg) {
        return new SimpleTooltip.Builder(this)
                .anchorView(findViewById(R.id.action_funzioni))
                .text(msg)
                .arrowColor(getResources().getColor(R.color.selectRow, null))
                .backgroundColor(getResources().getColor(R.color.selectRow, null))
                .textColor(getResources().getColor(R.color.WhiteSmoke, null))
                .gravity(Gravity.BOTTOM)
                .animated(true)
                .dismissOnOutsideTouch(true)
                .transparentOverlay(true)
                .build();
    }

    /**
     * Only shown when the cashier may create take-away orders. It closes itself after 5000 ms if
     * it is still open.
     */
    private void showToolTipAsporto(View v) {
        if (cassiere.getFlagCreaAsporto()) {
            SimpleTooltip tt = new SimpleTooltip.Builder(this)
                    .anchorView(v)
                    .text("Clicca per inserire l'asporto")
                    .arrowColor(getResources().getColor(R.color.selectRow, null))
                    .backgroundColor(getResources().getColor(R.color.selectRow, null))
                    .textColor(getResources().getColor(R.color.WhiteSmoke, null))
                    .gravity(Gravity.BOTTOM)
                    .animated(true)
                    .dismissOnOutsideTouch(true)
                    .transparentOverlay(true)
                    .build();
            tt.show();
            new Handler().postDelayed(() -> {
                if (tt.isShowing())
                    tt.dismiss();
            }, 5000);
        }
    }

    /**
     * Returns to the "no function" state: click count 0, no source or destination table.
     */
    private void resetFunctionSala() {
        this.click = 0;
        this.tavoloDestinazione = null;
        this.tavoloSorgente = null;
        this.FUNCTIONS = 0;
    }

    protected void goToLogIn() {
        // The login screen is opened only if some cashier has a password; otherwise only the
        // version log is written. This screen finishes in both cases.
        if (dbHandler.checkOneCassiereWithPassword()) {
            startActivity(new Intent(this, LoginActivity.class));
        } else {
            MainLogger.getInstance(this).writeVersion(false);
        }
        finish();
    }

    private void checkOpenTavolo(final Tavolo tavoloTemp) {
        final Sala tmp_sala = dbHandler.getSalaById(tavoloTemp.getIdSala());
        // Covers are asked only when the cashier does not skip them and the room's cover mode
        // requires them.
        boolean scegliCoperti = !cassiere.getFlagSaltaCoperto() && tmp_sala.getGestCoperto().isRichiede();
        PianificazioneListini selectedPianificazione = dbHandler.getPianificazioneCurrent(tmp_sala.getId());
        // The price list planned for this room right now wins; without a current plan the room's
        // own list is used.
        int idListino = selectedPianificazione == null ? tmp_sala.getIdListino() : selectedPianificazione.getIdListino();
        if (tavoloTemp.numConti() == 1) {
            // Covers are asked only for a table with no movements yet, so reopening a table in use
            // skips the dialog.
            if (scegliCoperti && !dbHandler.haveMovimentiTavolo(tavoloTemp)) {
                CopertiDialog copertiDialog = new CopertiDialog(this, cassiere, tavoloTemp, tmp_sala, idListino, tavoloTemp.getCurrentConto().getConto());
                copertiDialog.setOnDismissListener(di -> {
                    // The table opens after the covers dialog only if covers were changed or the
                    // room's covers are optional; closing it unchanged in a required room leaves
                    // the table closed.
                    if (copertiDialog.isModified() || tmp_sala.getGestCoperto().equals(Sala.CopertoGest.OPZIONALE))
                        openTavolo(tavoloTemp);
                });
                copertiDialog.show();
            } else {
                openTavolo(tavoloTemp);
            }
        } else {
            SelectContiDialog selectContiDialog = new SelectContiDialog(this, tavoloTemp, cassiere);
            selectContiDialog.setOnDismissListener(di -> {
                // A selected conto of 0 means none was chosen, so nothing opens.
                if (selectContiDialog.getSelectedConto() != 0) {
                    // The movement check is made for the chosen conto only, so each conto of the
                    // table gets its own covers prompt.
                    if (scegliCoperti && !dbHandler.haveMovimentiTavolo(tavoloTemp.getId(), tavoloTemp.getIdSala(), selectContiDialog.getSelectedConto())) {
                        CopertiDialog copertiDialog = new CopertiDialog(this, cassiere, tavoloTemp, tmp_sala, idListino, selectContiDialog.getSelectedConto());
                        copertiDialog.setOnDismissListener(di1 -> {
                            if (copertiDialog.isModified() || tmp_sala.getGestCoperto().equals(Sala.CopertoGest.OPZIONALE)) {
                                // The chosen conto is made current before opening, so the table
                                // screen works on that conto.
                                tavoloTemp.updateConto(selectContiDialog.getSelectedConto());
                                openTavolo(tavoloTemp);
                            }
                        });
                        copertiDialog.show();
                    } else {
                        tavoloTemp.updateConto(selectContiDialog.getSelectedConto());
                        openTavolo(tavoloTemp);
                    }
                }
                // The room is reloaded whenever the dialog asks for it, whether or not a conto was
                // opened.
                if (selectContiDialog.isAggiorna())
                    new TavoliLoaderWorker(this, dbHandler.getSalaById(tavoloTemp.getIdSala())).execute();
            });
            selectContiDialog.show();
        }
    }

    private void openTavolo(Tavolo tavoloTemp) {
        // A non-zero destination id means this table is joined to another: the destination table
        // is opened in its place, with the same conto number.
        if (tavoloTemp.getIdUnitoDestinatario() != 0) {
            Tavolo fromDB = dbHandler.getTavoloById(tavoloTemp.getIdUnitoDestinatario());
            if (fromDB != null) {
                fromDB.updateConto(tavoloTemp.getCurrentConto().getConto());
                tavoloTemp = fromDB;
            } else {
                // If the destination table no longer exists, the join is cleared through
                // svuotaTavoloAndSetLiberoUnito and the original table opens.
                dbHandler.svuotaTavoloAndSetLiberoUnito(tavoloTemp.getIdUnitoDestinatario(), tavoloTemp.getIdUnitoSorgente(), tavoloTemp.getIdSala());
            }
        }
        startActivity(createIntent(TavoloActivity.class, tavoloTemp));
        finish();
    }

    private void switchStateSala(boolean calendar) {
        // All table, calendar and time-slot containers are cleared before either view is shown
        // again.
        llCalendar.removeAllViews();
        llfasceOrarie.removeAllViews();
        gridTavoli.removeAllViews();
        llRelative.removeAllViews();
        loadBackgroundRelative("");
        scrollProd.setVisibility(View.VISIBLE);
        // The filter is reset to today through today + 6 days (a 7-day window) unless the calendar
        // is being shown and a filter already exists, which is then kept.
        if (!calendar || filterItemCalendar == null) {
            filterItemCalendar = new FilterItemCalendar(DateController.internTodayDate(), DateController.formatToInternationalData(DateController.todayAppendsDay(6)));
        }
        if (calendar) {
            // The switch icon shows the view the user can move to, not the current one.
            if (optionMenu != null)
                optionMenu.findItem(R.id.action_switch).setIcon(getDrawable(R.drawable.ic_switch_sale));
            frameCalendar.setVisibility(View.VISIBLE);
            rlSale.setVisibility(View.GONE);

        } else {
            if (optionMenu != null)
                optionMenu.findItem(R.id.action_switch).setIcon(getDrawable(R.drawable.ic_switch_calendar));
            frameCalendar.setVisibility(View.GONE);
            rlSale.setVisibility(View.VISIBLE);
        }
    }

    /**
     * true shows the actions for a room (functions, refresh, table filter, bookings); false shows
     * the switch, hidden in portrait, and the calendar actions.
     */
    private void actionBarLoad(boolean sala) {
        if (optionMenu != null) {
            optionMenu.findItem(R.id.action_switch).setVisible(!sala && !WycashModels.isPotrait());
            optionMenu.findItem(R.id.action_funzioni).setVisible(sala);
            optionMenu.findItem(R.id.action_aggiorna_sala).setVisible(sala);
            // Filter and take-away legend appear only while the switch item is checked.
            optionMenu.findItem(R.id.action_filter).setVisible(!sala && optionMenu.findItem(R.id.action_switch).isChecked());
            // The grid tag is read here, so it must already be set when this condition is reached;
            // the legend needs the tag "ASPORTO".
            optionMenu.findItem(R.id.action_legenda_asporto).setVisible(!sala && optionMenu.findItem(R.id.action_switch).isChecked() && gridTavoli.getTag().toString().equalsIgnoreCase("ASPORTO"));
            optionMenu.findItem(R.id.filterTavoli).setVisible(sala);
            optionMenu.findItem(R.id.action_elenco_prenotazioni).setVisible(sala);
        }
    }
}
