package it.obvedor.wycash.activities;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.gridlayout.widget.GridLayout;

import com.google.android.material.navigation.NavigationView;

import it.brasabex.guielementlibrary.QuickAction;
import it.brasabex.guielementlibrary.quickaction.ActionItem;
import it.brasabex.utilslibrary.DateController;
import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.R;
import it.obvedor.wycash.controllers.MessageController;
import it.obvedor.wycash.controllers.WycashController;
import it.obvedor.wycash.dialogs.LegendaDialog;
import it.obvedor.wycash.dialogs.asporto.NewOrEditAsportoDialog;
import it.obvedor.wycash.dialogs.custom.ConfirmDialog;
import it.obvedor.wycash.evalue.CreateAsportoType;
import it.obvedor.wycash.evalue.DialogType;
import it.obvedor.wycash.gui.SaleButton;
import it.obvedor.wycash.models.WycashModels;
import it.obvedor.wycash.models.filter.FilterItemCalendar;
import it.obvedor.wycash.models.risto.CloseTavolo;
import it.obvedor.wycash.models.risto.Sala;
import it.obvedor.wycash.models.risto.Tavolo;
import it.obvedor.wycash.printers.termic.TermicPrinterWorker;
import it.obvedor.wycash.utils.DebugLogger;

/**
 * Room screen: banco, asporto and wydelivery buttons, a drawer whose entries depend on edition,
 * licences and cashier flags, and a quick action menu of table functions.
 */
public class GestioneSaleActivity extends GenericActivity implements NavigationView.OnNavigationItemSelectedListener {
  private SaleButton backButton, asportoButton, wydeliveryButton;
  private GridLayout gridTavoli;
  /**
   * Selected table function, 0 meaning none. These codes are not the action ids: id 6 sets 3, id 7
   * sets 4, id 8 sets 6 and id 12 sets 8.
   */
  private int FUNCTIONS = 0;
  private int click = 0;
  private QuickAction functionsQuickAction, quickActionTavolo;
  private ActionItem actionItemAvanzaTurno;
  private NavigationView navigationView;
  private LinearLayout llMainSale, llInfoTavoli, llCalendar, llFrecceCalendar;
  private LinearLayout llMenuSale, llFasceAsportoMain;
  private Menu optionMenu;
  private FilterItemCalendar filterItemCalendar;
  private ImageButton imgBackAsporto;
  private ImageView btLeftArrowCalendar, btRightArrowCalendar, imgAsportoError;
  private CreateAsportoType createAsporto;
  private CloseTavolo closTavolo;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState, R.layout.gestione_sale_main);
    Toolbar toolbar = findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);

    lodMainSale();
    llInfoTavoli.setVisibility(View.GONE);
    gridTavoli.setTag("");

    // A missing extra becomes NIENTE, because switching on a null enum in the delayed task would
    // throw a NullPointerException.
    createAsporto = (CreateAsportoType) getIntent().getSerializableExtra("CREATE_ASPORTO");
    if (createAsporto == null) {
      createAsporto = CreateAsportoType.NIENTE;
    }

    final View.OnClickListener listener = (View.OnClickListener) v -> {
      switch (v.getId()) {
        case R.id.imgAsportoError: {
          MessageController.generateMessage(this, DialogType.INFO, "Sono presenti degli ordini al di fuori delle fasce orarie configurate.");
          break;
        }
        case R.id.imgBackAsporto: {
          llFasceAsportoMain.setVisibility(View.GONE);
          llCalendar.setVisibility(View.VISIBLE);
          llFrecceCalendar.setVisibility(View.VISIBLE);
          llMenuSale.setVisibility(View.VISIBLE);
          // optionMenu is used without a null check, so the options menu must already be created
          // before this icon can be tapped.
          optionMenu.findItem(R.id.action_switch).setVisible(!WycashModels.isPotrait());
          optionMenu.findItem(R.id.action_filter).setVisible(true);
          // Clearing the stored date leaves the asporto time-slot view, which is then hidden
          // above.
          Utils.SavePreference("ASPORTO_DATA_CLICK", "", this);
          break;
        }
        case R.id.leftArrowCalendar: {
          if (filterItemCalendar != null)
            filterItemCalendar.remove1Day();
          // Changing the day resets any pending asporto creation, then reopens whichever of
          // asporto or delivery was last selected.
          createAsporto = CreateAsportoType.NIENTE;
          reloadAsportoOrDelivery();
          break;
        }
        case R.id.rightArrowCalendar: {
          if (filterItemCalendar != null)
            filterItemCalendar.add1Day();
          createAsporto = CreateAsportoType.NIENTE;
          reloadAsportoOrDelivery();
          break;
        }
      }
    };
    btLeftArrowCalendar.setOnClickListener(listener);
    btRightArrowCalendar.setOnClickListener(listener);
    imgBackAsporto.setOnClickListener(listener);
    imgAsportoError.setOnClickListener(listener);

    functionsQuickAction = new QuickAction(this, 1);
    //-------------------MENU'------------------------------------
    DrawerLayout drawer = findViewById(R.id.drawer_layout);
    ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
    drawer.addDrawerListener(toggle);
    toggle.syncState();

    navigationView = findViewById(R.id.nav_view);
    navigationView.setNavigationItemSelectedListener(this);
    functionsQuickAction.setOnActionItemClickListener((quickAction, pos, actionId) -> {
      switch (actionId) {
        case 1:
          // Each function toggles: choosing the active one again resets FUNCTIONS to 0 without
          // showing the tooltip.
          if (FUNCTIONS != 1) {
            FUNCTIONS = 1;
            genereteToolTip(getResources().getString(R.string.ft22)).show();
          } else FUNCTIONS = 0;
          break;
        case 2:
          if (FUNCTIONS != 2) {
            FUNCTIONS = 2;
            genereteToolTip(getResources().getString(R.string.ft23)).show();
          } else FUNCTIONS = 0;
          break;
        case 5:
          if (FUNCTIONS != 5) {
            FUNCTIONS = 5;
            genereteToolTip(getResources().getString(R.string.ft24)).show();
            // Move and merge also set click to 1.
            click = 1;
          } else FUNCTIONS = 0;
          break;
        case 6:
          if (FUNCTIONS != 3) {
            FUNCTIONS = 3;
            genereteToolTip(getResources().getString(R.string.ft25)).show();
            click = 1;
          } else FUNCTIONS = 0;
          break;
        case 7:
          if (FUNCTIONS != 4) {
            FUNCTIONS = 4;
            genereteToolTip(getResources().getString(R.string.ft26)).show();
          } else FUNCTIONS = 0;
          break;
        case 8:
          if (FUNCTIONS != 6) {
            FUNCTIONS = 6;
            genereteToolTip(getResources().getString(R.string.ft27)).show();
          } else FUNCTIONS = 0;
          break;
        case 12:
          if (FUNCTIONS != 8) {
            FUNCTIONS = 8;
            genereteToolTip(getResources().getString(R.string.ft28)).show();
          } else FUNCTIONS = 0;
          break;
        case 4: {
          LegendaDialog dial = new LegendaDialog(GestioneSaleActivity.this, LegendaDialog.TipoLegenda.SALE);
          dial.show();
          break;
        }
        case 9: {
          final ConfirmDialog dlg = new ConfirmDialog(GestioneSaleActivity.this, "Attenzione", "Procedendo,tutti i movimenti di tutti i tavoli verranno azzerati. Proseguire ?");
          dlg.setPositiveButton("Si,procedi", v -> {
            // Emptying all tables only runs when backButton carries a Sala tag; otherwise
            // confirming does nothing.
            if (backButton.getTag() instanceof Sala) {
              new SvuotaTavoliWorker(GestioneSaleActivity.this, (Sala) backButton.getTag()).execute();
            }
          });
          dlg.setNegativeButton("No", null);
          dlg.show();
          break;
        }
      }
    });
    // If ao, cassiere or configuration is null, the quick action menu stays empty, drawer items
    // keep their layout visibility and the asporto long press is never wired.
    if (ao != null && cassiere != null && configuration != null) {
      //--------------------MENU'-------------------------------------
      if (cassiere.getFlagSvuotaTavolo())
        functionsQuickAction.addActionItem(new ActionItem(1, getResources().getString(R.string.dmd19), getResources().getDrawable(R.drawable.ic_delete_table, null)));
      if (cassiere.getFlagDividiTavolo())
        functionsQuickAction.addActionItem(new ActionItem(2, getResources().getString(R.string.dmd20), getResources().getDrawable(R.drawable.ic_split, null)));
      if (cassiere.getFlagSpostaTavolo())
        functionsQuickAction.addActionItem(new ActionItem(5, getResources().getString(R.string.dmd21), getResources().getDrawable(R.drawable.ic_move, null)));
      if (cassiere.getFlagUnisciTavolo())
        functionsQuickAction.addActionItem(new ActionItem(6, getResources().getString(R.string.dmd33), getResources().getDrawable(R.drawable.ic_merge, null)));
      if (cassiere.getFlagPrenotaTavolo())
        functionsQuickAction.addActionItem(new ActionItem(7, getResources().getString(R.string.dmd23), getResources().getDrawable(R.drawable.ic_prenota, null)));
      if (configuration.getModelloPreconto().isConfigured())
        functionsQuickAction.addActionItem(new ActionItem(13, "Stampa preconto", getResources().getDrawable(R.drawable.ic_stampante_w, null)));
      functionsQuickAction.addActionItem(new ActionItem(4, getResources().getString(R.string.dmd24), getResources().getDrawable(R.drawable.ic_legend, null)));
      functionsQuickAction.addActionItem(new ActionItem(8, getResources().getString(R.string.dmd25), getResources().getDrawable(R.drawable.ic_tavolo_info, null)));
      if (cassiere.getFlagSvuotaTuttiTavoli())
        functionsQuickAction.addActionItem(new ActionItem(9, getResources().getString(R.string.dmd26), getResources().getDrawable(R.drawable.ic_delete, null)));


      // Several items are only ever hidden here, never shown, so their visible state comes from
      // the drawer menu layout.
      if (!cassiere.getFlagSvuotaTabelle())
        navigationView.getMenu().findItem(R.id.nav_erease_table).setVisible(false);
      if (ao.isLite() || !cassiere.getFlagGestioneScorte())
        navigationView.getMenu().findItem(R.id.gestione_scorte).setVisible(false);
      if (ao.isLite() || !cassiere.getFlagu88() || !ao.isModuloTabacchi())
        navigationView.getMenu().findItem(R.id.ordineU88).setVisible(false);
      navigationView.getMenu().findItem(R.id.nav_fatture).setVisible(cassiere.getFlagFattura());
      navigationView.getMenu().findItem(R.id.nav_fatture_riepilogative).setVisible(cassiere.getFlagFattura());
      navigationView.getMenu().findItem(R.id.nav_rapporto_finanziario).setVisible(cassiere.getFlagConsultaRapportoFinanziario());
      navigationView.getMenu().findItem(R.id.nav_ordini_wydelivery).setVisible(!ao.isLite() && ao.CheckWydeliveryLicenceActivation() && cassiere.getFlagGestioneOrdiniWydelivery());
      navigationView.getMenu().findItem(R.id.nav_configurazioni).setVisible(cassiere.getFlagConfGenerali());
      navigationView.getMenu().findItem(R.id.nav_pianificazione_listini).setVisible(ao.isPro() && (cassiere.getFlagListinoCrea() || cassiere.getFlagListinoModifica() || cassiere.getFlagListinoElimina()));
      navigationView.getMenu().findItem(R.id.nav_pulsanti_sconto).setVisible(ao.isPro() && (cassiere.getFlagCreaPulsantiSconto() || cassiere.getFlagModificaPulsantiSconto() || cassiere.getFlagEliminaPulsantiSconto()));
      navigationView.getMenu().findItem(R.id.nav_promozioni_prod).setVisible(ao.isPro());
      navigationView.getMenu().findItem(R.id.nav_fidelity).setVisible(!ao.isLite());
      navigationView.getMenu().findItem(R.id.nav_conf_campi).setVisible(!ao.isLite());
      if (ao.isLite() || !ao.CheckWyfidelityLicenceActivation()) {
        navigationView.getMenu().findItem(R.id.nav_profilo_fidelity).setVisible(false);
        navigationView.getMenu().findItem(R.id.nav_gift_card).setVisible(false);
        navigationView.getMenu().findItem(R.id.nav_prepagate).setVisible(false);
      }
      if (ao.isLite() || !ao.isModuloTabacchi())
        navigationView.getMenu().findItem(R.id.importaTariffarioTabacchi).setVisible(false);

      // This item is enabled or disabled, not hidden, so it stays visible in every edition.
      navigationView.getMenu().findItem(R.id.axon_configurazione).setEnabled(ao.isPro() || ao.isLite());

      navigationView.getMenu().findItem(R.id.nav_movimentiGestionali).setVisible(cassiere.getFlagMovimentiGestionali() && cassiere.getFlagVisualizzaMovimentiGestionali());
      //-----------Components Visibility Permission--------------
      wydeliveryButton.setVisibility(View.GONE);
      // Same condition as the nav_ordini_wydelivery menu item, so the button and the menu entry
      // appear together.
      if (!ao.isLite() && ao.CheckWydeliveryLicenceActivation() && cassiere.getFlagGestioneOrdiniWydelivery()) {
        wydeliveryButton.setVisibility(View.VISIBLE);
      }

      // Asporto is shown in every edition except lite.
      asportoButton.setVisibility(!ao.isLite() ? View.VISIBLE : View.GONE);

      navigationView.getMenu().findItem(R.id.nav_ragr_tal).setVisible(configuration.isGestioneTallon());

      if (cassiere.getFlagCreaAsporto()) {
        final GestioneSaleActivity context = this;
        asportoButton.setOnLongClickListener(v -> {
          //--- APERTURA DIALOG
          NewOrEditAsportoDialog dial = new NewOrEditAsportoDialog(context, null, cassiere, getSupportFragmentManager());
          dial.setOnDismissListener(dialog -> {
            if (dial.isUpdate() && dial.getTavoloAsporto() != null)
              openTavolo(dial.getTavoloAsporto());
          });
          dial.show();

          // Returning false leaves the long press unconsumed, so on release Android also delivers
          // the normal click to saleClickHandler after the dialog opens.
          return false;
        });
      }
    }

    // A closed table passed in the intent is persisted. Without the extra, the last persisted one
    // is reloaded instead, so the value survives a relaunch that lacks the extra.
    closTavolo = (CloseTavolo) getIntent().getSerializableExtra("closed_tavolo");
    if (closTavolo != null) {
      closTavolo.saveToShared(this);
    } else {
      closTavolo = CloseTavolo.getByShared(this);
    }

    setLogo();

    // Posted 500 ms later on the looper of the thread running onCreate, so the loaders start after
    // the rest of onCreate has finished.
    new Handler().postDelayed(() -> {
      // No break after the asporto cases: CREASPORTO and SOLOASPORTO store their flags and then
      // fall through into NIENTE. SaleLoaderWorker therefore runs in all three listed cases,
      // always after the asporto flags are written.
      switch (createAsporto) {
        case CREASPORTO:
        case SOLOASPORTO: {
          // The asporto date preset is only stored in landscape, on Pro, and when time slots for
          // asporto exist.
          if (!WycashModels.isPotrait() && ao.isPro() && !dbHandler.getFaceOrarieAsporto().isEmpty()) {
            Utils.SavePreference("ASPORTO_DATA_CLICK", DateController.internTodayDate(), this);
          }

          Utils.SavePreference("ASPORTO_CLICK", true, this);
          Utils.SavePreference("WYDELIVERY_CLICK", false, this);
        }
        case NIENTE: {
          new SaleLoaderWorker(this).execute();
        }
      }
    }, 500);

    // The preference defaults to true, so the USB test runs on the first start. It is then stored
    // as false, so it never repeats unless the preference is reset.
    if (1000 == WycashModels.wycashType() && (Boolean) Utils.LoadPreferences("TEST_USB_COM", this, "boolean", true)) {
      new TermicPrinterWorker(this).testConnectionUSB();
      Utils.SavePreference("TEST_USB_COM", false, this);
    }
  }

  private void lodMainSale() {
    backButton = new SaleButton(this, Sala.TypeSala.BANCO.getSala(0));
    asportoButton = new SaleButton(this, Sala.TypeSala.ASPORTO.getSala(0));
    wydeliveryButton = new SaleButton(this, Sala.TypeSala.WYDELIVERY.getSala(0));
    asportoButton.setOnClickListener(saleClickHandler);
    wydeliveryButton.setOnClickListener(saleClickHandler);
    backButton.setOnClickListener(saleClickHandler);
    // Buttons appear in the order they are added: banco, asporto, wydelivery.
    llMainSale.addView(backButton);
    llMainSale.addView(asportoButton);
    llMainSale.addView(wydeliveryButton);
  }

  private void clickAsportoButton() {
    // Any selected table function is cleared so it does not carry over into the asporto view.
    FUNCTIONS = 0;
    Utils.SavePreference("ASPORTO_CLICK", true, this);
    Utils.SavePreference("WYDELIVERY_CLICK", false, this);
    // The grid tag starts empty in onCreate and is set to "ASPORTO" while the asporto tables are
    // shown.
    gridTavoli.setTag("ASPORTO");

    new AsportoLoaderWorker(this).execute();
  }

  /**
   * Aggiorna la voce "Avanza turno" del menu del tavolo ed eventualmente avanza il turno.
   *
   * @param avanza   boolean abilito il pulsante avanza turno
   * @param tavolo   tavolo di riferimento
   * @param tagTable sala del tavolo
   */
  private void UpdateActionItemAvanzaTurno(boolean avanza, final Tavolo tavolo, Sala tagTable) {
    int turnoAt = dbHandler.getCurrentTurnoByTavoloAndSalaAndNConto(tavolo);
    int turnoSucc = dbHandler.getNextTurnoByTavoloAndSalaAndNConto(tavolo, turnoAt);
    int turnoMax = dbHandler.getMaxTurnoByTavoloAndSalaAndNConto(tavolo);
    String textButton;

    if (turnoAt < turnoMax && avanza) {
      // Worked example with turnoMax 4: turnoSucc 2 gives "Avanza turno 3"; turnoSucc 3 gives 4,
      // which reaches the max and becomes "Avanza turno 4"; turnoSucc 0 gives plain "Avanza
      // turno".
      textButton = turnoSucc >= 1 ? "Avanza turno " + (turnoSucc + 1) : "Avanza turno";
      textButton = (turnoSucc + 1) >= turnoMax ? "Avanza turno " + turnoMax : textButton;
      actionItemAvanzaTurno.setTitle(textButton);
      quickActionTavolo.setActionItemWithId(actionItemAvanzaTurno);
      quickActionTavolo.redraw();
      new AvanzaTurnoWorker(GestioneSaleActivity.this, turnoSucc, true, tavolo, tagTable).execute();
    } else {
      textButton = "Avanza turno " + turnoSucc;
      actionItemAvanzaTurno.setTitle(textButton);
      quickActionTavolo.setActionItemWithId(actionItemAvanzaTurno);
      quickActionTavolo.redraw();
    }
    // This runs on both branches, so a table with stato 0 has its avanza-turni records deleted
    // even right after a worker was launched.
    if (tavolo.getStatoTavolo() == 0) {//QUESTO FA IL RESET A AVANZA TURNO SE TAVOLO è LIBERO
      dbHandler.deleteAvanzaTurni(tavolo);
    }

  }

  private void reloadAsportoOrDelivery() {
    boolean clickAsporto = (Boolean) Utils.LoadPreferences("ASPORTO_CLICK", this, "boolean");
    boolean clickWydl = (Boolean) Utils.LoadPreferences("WYDELIVERY_CLICK", this, "boolean");

    // Asporto wins when both flags are set. When neither is set, nothing is clicked.
    if (clickAsporto) {//Clicco su asporto
      asportoButton.performClick();
    } else {
      if (clickWydl) { //Clicco su delivery
        wydeliveryButton.performClick();
      }
    }
  }

  /**
   * Every failure here is logged and swallowed so a logo or header problem cannot abort onCreate.
   * The action bar icon is only set in landscape.
   */
  private void setLogo() {
    try {
      if (getSupportActionBar() != null) {
        getSupportActionBar().setTitle("");
        if (!WycashModels.isPotrait()) {
          getSupportActionBar().setIcon(WycashController.getDrawableLogoMedium(this));
        }
      }

      View headerLayout = navigationView.getHeaderView(0);
      ((ImageView) headerLayout.findViewById(R.id.imgLogo)).setImageDrawable(getResources().getDrawable(WycashController.getDrawableLogo(this), getTheme()));
      ((AppCompatTextView) headerLayout.findViewById(R.id.txtVers)).setText("Versione : 3.0.4.1 (260629.1239)");

    } catch (Exception ex) {
      DebugLogger.getInstance().writeException(ex);
    }
  }

  /**
   * Convenience overload that passes null as the third argument.
   */
  private void launchComandaWorker(Context context, Tavolo tavolo) {
    launchComandaWorker(context, tavolo, null);
  }
}
