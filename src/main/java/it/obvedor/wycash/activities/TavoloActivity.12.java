package it.obvedor.wycash.activities;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import it.brasabex.utilslibrary.Precision;
import it.brasabex.utilslibrary.Utils;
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
import it.obvedor.wycash.controllers.WycashController;
import it.obvedor.wycash.dialogs.ChangelogsDialog;
import it.obvedor.wycash.dialogs.ConfigurazioneCampiDefualtDialog;
import it.obvedor.wycash.dialogs.FidelityInfoTavoloDialog;
import it.obvedor.wycash.dialogs.ImportaTariffarioTabacchiDialog;
import it.obvedor.wycash.dialogs.SearchProductsDialog;
import it.obvedor.wycash.dialogs.SvuotaTabelleDialog;
import it.obvedor.wycash.dialogs.backup.ChoseBackupDatiDialog;
import it.obvedor.wycash.dialogs.card.FidelityCardDialog;
import it.obvedor.wycash.dialogs.choose.ChooseOpDialog;
import it.obvedor.wycash.dialogs.custom.ConfirmDialog;
import it.obvedor.wycash.dialogs.estore.OrdiniWydeliveryDialog;
import it.obvedor.wycash.dialogs.licence.LicenceDialog;
import it.obvedor.wycash.evalue.ChooseOp;
import it.obvedor.wycash.evalue.DialogType;
import it.obvedor.wycash.evalue.MovTypeConto;
import it.obvedor.wycash.evalue.StatisticaType;
import it.obvedor.wycash.interfaces.tavolo.ITavolo;
import it.obvedor.wycash.loggers.MainLogger;
import it.obvedor.wycash.models.cards.fidelity.Fidelity;
import it.obvedor.wycash.models.cards.fidelity.FidelityProfilo;
import it.obvedor.wycash.models.cat.Categoria;
import it.obvedor.wycash.models.risto.Sala;
import it.obvedor.wycash.models.risto.Tavolo;
import it.obvedor.wycash.utils.DebugLogger;
import it.obvedor.wycash.utils.TreeNode;
import it.obvedor.wycash.workers.licence.CheckUrlLicenceWorker;

import java.math.BigDecimal;

public class TavoloActivity extends GenericActivity
    implements NavigationView.OnNavigationItemSelectedListener, ITavolo {

  private AppCompatTextView digits;
  private Fidelity fidelityCard;
  private int idListino;
  private TreeNode<Categoria> lastCatLoaded = null;
  private Menu optionMenu;

  private double qty;
  private Sala thisSala;

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.menu_tavolo_activity, menu);
    optionMenu = menu;
    updateStatoErrorShow();
    return true;
  }

  /**
   * Shows the alert item only when WycashController has errors to show, and logs the new state.
   */
  private void updateStatoErrorShow() {
    boolean isEmpty = WycashController.getErrorToShow(this).isEmpty();
    // optionMenu is set only in onCreateOptionsMenu, so this must not run before the menu exists.
    optionMenu.findItem(R.id.item_alert_show).setVisible(!isEmpty);
    MainLogger.getInstance(this)
        .writeLog(
            cassiere,
            "AGGIORNATA VISUALIZZA ERRORI SERVICE ("
                + (isEmpty ? "NASCOSTA" : "VISIBILE")
                + ")");
  }

  /**
   * Opens the screen or dialog for the chosen drawer entry. Dialogs that return here give focus
   * back to the barcode field.
   */
  @Override
  public boolean onNavigationItemSelected(MenuItem item) {
    // Handle navigation view item clicks here.
    int id = item.getItemId();
    if (id == R.id.importaTariffarioTabacchi) {
      ImportaTariffarioTabacchiDialog tafiffario =
          new ImportaTariffarioTabacchiDialog(TavoloActivity.this, null, cassiere);
      tafiffario.setOnDismissListener(
          dialog -> {
            barcodeRequestFocus();
          });
      tafiffario.show();
    } else if (id == R.id.ordineU88) {
      // Navigation entries that leave this screen pass thisTavolo through createIntent and then
      // finish this activity.
      startActivity(createIntent(GestioneOrdineTabacchiActivity.class, thisTavolo));
      finish();
    } else if (id == R.id.bkpdati) {
      ChoseBackupDatiDialog choseBackup = new ChoseBackupDatiDialog(TavoloActivity.this, cassiere);
      choseBackup.setOnDismissListener(
          dialog -> {
            switch (choseBackup.getOperation()) {
              case SCHEDULE:
                Intent i = createIntent(ScheduledTasksActivity.class, thisTavolo);
                startActivity(i);
                finish();
                break;
              case CLOSE:
                barcodeRequestFocus();
                break;
              case RESTART:
                Intent mStartActivity =
                    new Intent(getApplicationContext(), SplashScreenActivity.class);
                // Starting from the application context requires FLAG_ACTIVITY_NEW_TASK. The
                // splash screen is started before the process is ended so the app comes back up
                // fresh.
                mStartActivity.setFlags(
                    Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(mStartActivity);
                System.exit(0);
                android.os.Process.killProcess(android.os.Process.myPid());
                break;
              case RELOADIMAGE:
                // Reloads the products of the last loaded category; lastCatLoaded is null until
                // one has been loaded.
                new ProductsLoaderWorker(TavoloActivity.this, lastCatLoaded)
                    .execute();
                break;
            }
          });
      choseBackup.show();
    } else if (id == R.id.nav_licence) {
      LicenceDialog licence = new LicenceDialog(TavoloActivity.this, cassiere);
      licence.setOnDismissListener(
          dialog -> {
            // Any outcome other than a plain close restarts from the splash screen.
            if (!licence.isOnlyClosed()) {
              startActivity(new Intent(TavoloActivity.this, SplashScreenActivity.class));
              finish();
            }
          });
      licence.show();
    } else if (id == R.id.nav_contratto) {
      new CheckUrlLicenceWorker(TavoloActivity.this).execute();
    } else if (id == R.id.nav_changelog) {
      ChangelogsDialog changelog = new ChangelogsDialog(TavoloActivity.this, dbHandler);
      changelog.setOnDismissListener(
          dialog -> {
            barcodeRequestFocus();
          });
      changelog.show();
    } else if (id == R.id.nav_erease_table) {
      SvuotaTabelleDialog svuotaTable = new SvuotaTabelleDialog(TavoloActivity.this, cassiere);
      svuotaTable.setOnDismissListener(
          dialog -> {
            // After emptying tables, isEsci() restarts the whole app instead of returning to this
            // screen.
            if (svuotaTable.isEsci()) {
              Intent mStartActivity =
                  new Intent(getApplicationContext(), SplashScreenActivity.class);
              mStartActivity.setFlags(
                  Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
              startActivity(mStartActivity);
              System.exit(0);
              android.os.Process.killProcess(android.os.Process.myPid());
            }
          });
      svuotaTable.show();
    } else if (id == R.id.axon_configurazione) {
      OpenAxonConfigurazione();
    } else if (id == R.id.nav_fidelity) {
      startActivity(createIntent(FidelityCardActivity.class, thisTavolo));
      finish();
    } else if (id == R.id.nav_clienti) {
      startActivity(createIntent(AnagraficaClientiActivity.class, thisTavolo));
      finish();
    } else if (id == R.id.nav_configurazioni) {
      startActivity(createIntent(ConfigurationActivity.class, thisTavolo));
      finish();
    } else if (id == R.id.gestione_scorte) {
      // Stock management opens on the price list currently in use here.
      Intent intent = createIntent(GestioneScorteActivity.class, thisTavolo);
      intent.putExtra("ID_LISTINO", idListino);
      startActivity(intent);
      finish();
    } else if (id == R.id.nav_anagrafica_prod) {
      startActivity(createIntent(ProductsActivity.class, thisTavolo));
      finish();
    } else if (id == R.id.nav_promozioni_prod) {
      startActivity(createIntent(PromozioniArticoliActivity.class, thisTavolo));
      finish();
    } else if (id == R.id.nav_movimenti) {
      startActivity(createIntent(MovimentiCassaActivity.class, thisTavolo));
      finish();
    } else if (id == R.id.nav_fatture) {
      startActivity(createIntent(FattureActivity.class, thisTavolo));
      finish();
    } else if (id == R.id.nav_fatture_riepilogative) {
      startActivity(createIntent(FatturaRiepilogativaActivity.class, thisTavolo));
      finish();
    } else if (id == R.id.nav_ordini_wydelivery) {
      MainLogger.getInstance(this)
          .writeLog(cassiere, "Consultazione Ordini Delivery");
      OrdiniWydeliveryDialog ordiniWD = new OrdiniWydeliveryDialog(TavoloActivity.this, cassiere, thisTavolo);
      ordiniWD.setOnDismissListener(
          dialog -> {
            if (ordiniWD.getSelectedOrdineEstore() != null) {
              // Issuing a fiscal receipt or a direct invoice takes precedence over generating or
              // opening the delivery order's bill.
              if (ordiniWD.isEmettiScontrinoFiscale() || ordiniWD.isEmettiFatturaDiretta()) {
                aggiungiOrdineWyDeliveryInVendita(
                    ordiniWD.getSelectedOrdineEstore(), ordiniWD.isEmettiFatturaDiretta());
              } else if (ordiniWD.isGeneraWydelivery()) {
                GeneraContoWydelivery(ordiniWD.getSelectedOrdineEstore());
              } else if (ordiniWD.isVaiContoWydelivery()) {
                // Finds the table already holding this delivery order, attaches the order to it
                // and reopens this screen on that table. When no such table is found, only a
                // warning is shown.
                Tavolo tavolo = dbHandler.getTavoloByIdOrdineWydelivery(ordiniWD.getSelectedOrdineEstore().getId());
                if (tavolo != null) {
                  tavolo.setOrdineWydelivery(ordiniWD.getSelectedOrdineEstore());
                  startActivity(createIntent(TavoloActivity.class, tavolo));
                  finish();
                } else {
                  MessageController.generateMessage(this, cassiere, DialogType.WARNING, "Si è verificato un errore. Riprovare.", event -> {
                    barcodeRequestFocus();
                  });
                }
              }
            }
          });
      ordiniWD.show();
    } else if (id == R.id.nav_rapporto_finanziario) {
      ChooseOpDialog<StatisticaType> statDialog =
          new ChooseOpDialog<>(TavoloActivity.this, ChooseOp.STATISTICHE);

      statDialog.setOnDismissListener(
          dialog -> {
            if (statDialog.getTipoOperazione() != null) {
              StatisticaType type = statDialog.getTipoOperazione();
              Intent rapporti = createIntent(RapportoFinanziarioActivity.class, thisTavolo);
              // StatisticaType is passed as its ordinal, so reordering that enum changes which
              // report the receiver opens.
              rapporti.putExtra("type", type.ordinal());
              startActivity(rapporti);
              finish();
            } else {
              barcodeRequestFocus();
            }
          });

      statDialog.show();
    } else if (id == R.id.nav_listini) {
      startActivity(createIntent(ListiniActivity.class, thisTavolo));
      finish();
    } else if (id == R.id.nav_pulsanti_sconto) {
      startActivity(createIntent(PulsantiScontoActivity.class, thisTavolo));
      finish();
    } else if (id == R.id.nav_pianificazione_listini) {
      startActivity(createIntent(PianificazioneListiniActivity.class, thisTavolo));
      finish();
    } else if (id == R.id.nav_iva) {
      startActivity(createIntent(AliquoteIvaActivity.class, thisTavolo));
      finish();
    } else if (id == R.id.nav_ragr_but) {
      startActivity(createIntent(CategorieActivity.class, thisTavolo));
      finish();
    } else if (id == R.id.nav_cassieri) {
      startActivity(createIntent(OperatorsActivity.class, thisTavolo));
      finish();
    } else if (id == R.id.nav_varianti) {
      startActivity(createIntent(VariantiActivity.class, thisTavolo));
      finish();
    } else if (id == R.id.nav_commenti) {
      startActivity(createIntent(CommentiActivity.class, thisTavolo));
      finish();
    } else if (id == R.id.nav_messaggi_camerieri) {
      Intent intent = createIntent(MessaggiCamerieriActivity.class, thisTavolo);
      intent.putExtra("ID_CAMERIERE", 0);
      startActivity(intent);
      finish();
    } else if (id == R.id.nav_sale) {
      startActivity(createIntent(NewOrEditSaleActivity.class, thisTavolo));
      finish();
    } else if (id == R.id.nav_tavoli) {
      startActivity(createIntent(NewOrEditTavoliActivity.class, thisTavolo));
      finish();
    } else if (id == R.id.nav_stampanti) {
      startActivity(createIntent(StampantiActivity.class, thisTavolo));
      finish();
    } else if (id == R.id.nav_camerieri) {
      startActivity(createIntent(CamerieriActivity.class, thisTavolo));
      finish();
    } else if (id == R.id.nav_ragr_tal) {
      startActivity(createIntent(RaggruppamentoTallonActivity.class, thisTavolo));
      finish();
    } else if (id == R.id.nav_movimentiGestionali) {
      Intent mov = createIntent(MovimentiGestionaliActivity.class, thisTavolo);
      startActivity(mov);
      finish();
    } else if (id == R.id.nav_profilo_fidelity) {
      startActivity(createIntent(FidelityProfiloActivity.class, thisTavolo));
      finish();
    } else if (id == R.id.nav_gift_card) {
      startActivity(createIntent(GiftCardActivity.class, thisTavolo));
      finish();
    } else if (id == R.id.nav_prepagate) {
      startActivity(createIntent(PrepagateActivity.class, thisTavolo));
      finish();
    } else if (id == R.id.nav_conf_campi) {
      ConfigurazioneCampiDefualtDialog conf =
          new ConfigurazioneCampiDefualtDialog(TavoloActivity.this, cassiere);
      conf.setOnDismissListener(
          dialog -> {
            barcodeRequestFocus();
          });
      conf.show();
    }

    // The drawer is closed after every choice, including those that already called finish().
    DrawerLayout drawer = findViewById(R.id.drawer_layout);
    drawer.closeDrawer(GravityCompat.START);
    // Returning false leaves the chosen item unselected in the navigation view.
    return false;
  }

  /**
   * Sets drawer entries by licence tier, modules and the cashier's permission flags.
   */
  private void loadFunctionBanco() {
    NavigationView navigationView = findViewById(R.id.nav_view);

    navigationView.getMenu().findItem(R.id.gestione_scorte).setVisible(!ao.isLite() && cassiere.getFlagGestioneScorte());
    navigationView.getMenu().findItem(R.id.nav_erease_table).setVisible(cassiere.getFlagSvuotaTabelle());
    navigationView.getMenu().findItem(R.id.nav_ragr_tal).setVisible(configuration.isGestioneTallon());
    navigationView
        .getMenu()
        .findItem(R.id.nav_movimentiGestionali)
        .setVisible(cassiere.getFlagMovimentiGestionali() && cassiere.getFlagVisualizzaMovimentiGestionali());
    navigationView
        .getMenu()
        .findItem(R.id.nav_ordini_wydelivery)
        .setVisible(!ao.isLite() && ao.CheckWydeliveryLicenceActivation() && cassiere.getFlagGestioneOrdiniWydelivery());
    // Needs a pro licence and at least one of the create, edit or delete price-list permissions.
    navigationView.getMenu().findItem(R.id.nav_pianificazione_listini).setVisible(ao.isPro() && (cassiere.getFlagListinoCrea() || cassiere.getFlagListinoModifica() || cassiere.getFlagListinoElimina()));
    navigationView.getMenu().findItem(R.id.nav_pulsanti_sconto).setVisible(ao.isPro() && (cassiere.getFlagCreaPulsantiSconto() || cassiere.getFlagModificaPulsantiSconto() || cassiere.getFlagEliminaPulsantiSconto()));
    navigationView.getMenu().findItem(R.id.nav_promozioni_prod).setVisible(ao.isPro());

    // ordineU88 and the fidelity entries below are only ever hidden here; otherwise they keep the
    // menu resource's visibility.
    if (!cassiere.getFlagu88() || !ao.isModuloTabacchi() || ao.isLite()) {
      navigationView.getMenu().findItem(R.id.ordineU88).setVisible(false);
    }

    navigationView.getMenu().findItem(R.id.nav_configurazioni).setVisible(cassiere.getFlagConfGenerali());
    navigationView.getMenu().findItem(R.id.nav_rapporto_finanziario).setVisible(cassiere.getFlagConsultaRapportoFinanziario());

    if (ao.isLite() || !ao.CheckWyfidelityLicenceActivation()) {
      navigationView.getMenu().findItem(R.id.nav_profilo_fidelity).setVisible(false);
      navigationView.getMenu().findItem(R.id.nav_gift_card).setVisible(false);
      navigationView.getMenu().findItem(R.id.nav_prepagate).setVisible(false);
    }

    navigationView.getMenu().findItem(R.id.nav_conf_campi).setVisible(!ao.isLite());
    navigationView.getMenu().findItem(R.id.nav_fidelity).setVisible(!ao.isLite());

    // RETAIL
    if (ao.isRetail()) {
      navigationView.getMenu().findItem(R.id.nav_camerieri).setVisible(false);
      navigationView.getMenu().findItem(R.id.nav_commenti).setVisible(false);
      navigationView.getMenu().findItem(R.id.nav_tavoli).setVisible(false);
      navigationView.getMenu().findItem(R.id.nav_sale).setVisible(false);
      navigationView.getMenu().findItem(R.id.nav_messaggi_camerieri).setVisible(false);
      navigationView.getMenu().findItem(R.id.nav_stampanti).setVisible(false);
      navigationView.getMenu().findItem(R.id.nav_varianti).setVisible(false);
    }

    // Axon configuration stays visible but is disabled unless the tier is pro or lite and the ECR
    // model is an Axon fiscal one.
    navigationView.getMenu().findItem(R.id.axon_configurazione).setEnabled((ao.isPro() || ao.isLite()) && configuration.getModelloEcr().isAxonFiscal());
    navigationView.getMenu().findItem(R.id.nav_fatture).setVisible(cassiere.getFlagFattura());
    navigationView.getMenu().findItem(R.id.nav_fatture_riepilogative).setVisible(cassiere.getFlagFattura());
    navigationView.getMenu().findItem(R.id.importaTariffarioTabacchi).setVisible(!ao.isLite() && ao.isModuloTabacchi());
  }

  /**
   * Uses the typed digits when there are any; otherwise opens the product search dialog.
   */
  public void actionSearch() {
    if (haveDigits()) {
      try {
        String text = getDigits();
        // "QTYxCODE" input: "3x8001234" sets qty to 3 and searches "8001234". Only the first two
        // pieces are used. "2x" leaves nothing after the split, so arr[1] throws into the catch,
        // but qty has already been set to 2 and stays set.
        if (getDigits().contains("x")) {
          String[] arr = getDigits().split("x");
          // qty is a field, so the parsed quantity outlives this call for whatever reads it next.
          qty = Utils.zeroIfNullOrEmpty(arr[0].trim());
          text = arr[1].trim();
        }
        // Input of 22 or more characters, or of 16 to 21 characters starting with "3", goes to
        // CheckGrattaVinciWorker; anything shorter goes to product lookup. For example,
        // "3123456789012345" (16 chars, leading 3) goes to CheckGrattaVinciWorker, and
        // "8001234567890" (13 chars) goes to product lookup. Empty text makes charAt(0) throw,
        // which ends in the wrong-function dialog below.
        if (text.trim().length() < 22 && (!(String.valueOf(text.trim().charAt(0))).equalsIgnoreCase("3") || text.trim().length() < 16)) {
          // The scale-barcode check runs only when the configuration enables it; otherwise every
          // short code is looked up as a barcode or article code.
          if (configuration.isBarcodeCodiciBilancia() && WycashController.isPesoBarcode(Utils.replaceDotAndComma(text.trim()))) {
              new BarcodeCodiciBilanciaWorker(TavoloActivity.this, Utils.replaceDotAndComma(text.trim())).execute();
          } else {
              new CheckProductFromBarcodeAndCodart(TavoloActivity.this, Utils.replaceDotAndComma(text.trim()), true).execute();
          }
        } else{
          new CheckGrattaVinciWorker(TavoloActivity.this, Utils.replaceDotAndComma(text.trim())).execute();
        }
      } catch (Exception ex) {
        DebugLogger.getInstance().writeException(ex);
        showDialogWrongFunction();
      }
    } else {
      SearchProductsDialog searchProdD =
          new SearchProductsDialog(TavoloActivity.this, cassiere, idListino, false);
      searchProdD.setOnDismissListener(
          dialog -> {
            // A product picked in the dialog is added through doOneClick, as a single tap would
            // add it.
            if (searchProdD.getSelectedProdotto() != null) {
              doOneClick(searchProdD.getSelectedProdotto());
            } else {
              barcodeRequestFocus();
            }
          });
      searchProdD.show();
    }
  }

  /**
   * With no card, asks for one and writes it onto the movements of the current bill. With a card,
   * shows its info, or offers to remove it when the fidelity licence is inactive.
   */
  private void clickGestioneFidelity() {
    if(fidelityCard == null) {
      FidelityCardDialog dlg = new FidelityCardDialog(TavoloActivity.this, cassiere);
      dlg.setOnDismissListener(
          dialogInterface -> {
            if(dlg.getSelectedFidelity() != null) {
              fidelityCard = dlg.getSelectedFidelity();
              updateTotalImport();
              // Expects thisTavolo to have a current bill and thisSala to be set.
              dbHandler.updateFidelityMovimentiRistoByTavoloAndSala(thisTavolo.getId(), thisSala.getId(), thisTavolo.getCurrentConto().getConto(), fidelityCard.getFidelityCard());
            }
          }
      );
      dlg.show();
    } else {
      if(ao.CheckWyfidelityLicenceActivation()) {
        updateTotalImport();
        // Rounded to 2 decimals, half up: 12.345 becomes 12.35.
        double token = Precision.round(dbHandler.getTotaleMovimentiRistoByTavoloAndSalaWithRaggruppamentiEsclusiFidelity(thisTavolo.getId(), thisSala.getId(), thisTavolo.getCurrentConto().getConto(), MovTypeConto.NONINCONTO, fidelityCard.getProfilo().getId()), 2, BigDecimal.ROUND_HALF_UP);
        FidelityInfoTavoloDialog fidelityDlg = new FidelityInfoTavoloDialog(TavoloActivity.this, fidelityCard, token);
        fidelityDlg.setOnDismissListener(
            dialogInterface -> {
              // The info dialog ends with no fidelity when the card was removed. The card is then
              // reset and the table's movements are cleared from the bill.
              if(fidelityDlg.getFidelity() == null) {
                resetFidelityCard(true);
                dbHandler.updateInContoMovimentiRistoByTavoloAndSala(thisTavolo, false);
                updateMovimentiAfterInsert();
                writeOpenCassa();
              }
            }
        );
        fidelityDlg.show();
      } else {
        double sconto = fidelityCard.getProfilo().getSconto();
        // A fixed-discount profile is shown as 0 % because its discount is not a percentage.
        if(fidelityCard.getProfilo().getType().equals(FidelityProfilo.FidelityType.SCONTO_FISSO)) {
          sconto = 0;
        }
        ConfirmDialog dlg = new ConfirmDialog(TavoloActivity.this, "Rimuovere la fidelity", "Il cliente ha uno sconto percentuale "+Utils.decimalFormat(sconto)+" % sul totale vendita.", R.drawable.ic_dialog_info);
        // Continuing keeps the card; only the negative button removes it.
        dlg.setPositiveButton("Continua", null);
        dlg.setNegativeButton("Esci e togli fidelity",
            view -> {
              resetFidelityCard(true);
              dbHandler.updateInContoMovimentiRistoByTavoloAndSala(thisTavolo, false);
              updateMovimentiAfterInsert();
              writeOpenCassa();
            }
        );
        dlg.show();
      }
    }
  }
}
