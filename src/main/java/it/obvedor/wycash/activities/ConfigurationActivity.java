/*
 * Shows the shop configuration as a row of tabbed fragments and saves it as one new configuration
 * record plus related database rows. onCreate builds every tab fragment from the current
 * configuration. It adds to the pager only the tabs the licence flags allow, then wires listeners
 * between tabs once the pager is attached. saveConfiguration reads the tab values and checks them,
 * throwing MessageException at the first problem. It then writes printers, drawer, counters,
 * header and colours, and builds up NeedPrintConfig to decide whether the app must restart. The
 * back key and goBack ask for confirmation, while a save that needs no restart leaves directly.
 */
package it.obvedor.wycash.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import it.brasabex.gloryandroidmodule.GloryCashRegister;
import it.brasabex.gloryandroidmodule.glorycashregister.gloryrequest.GloryCloseSessionRequest;
import it.brasabex.gloryandroidmodule.glorycashregister.gloryrequest.GloryOpenSessionRequest;
import it.brasabex.gloryandroidmodule.glorycashregister.gloryrequest.GloryUnRegisterEventRequest;
import it.brasabex.helmac.HelmacScale;
import it.brasabex.kozenmonitor.SubLcdHelper;
import it.brasabex.utilslibrary.DateController;
import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.R;
import it.obvedor.wycash.adapters.ViewPagerAdapter;
import it.obvedor.wycash.controllers.DisplayController;
import it.obvedor.wycash.controllers.FileManagerController;
import it.obvedor.wycash.controllers.MessageController;
import it.obvedor.wycash.controllers.WycashController;
import it.obvedor.wycash.database.data.DBHandler;
import it.obvedor.wycash.database.licence.DBLicenceHandler;
import it.obvedor.wycash.dialogs.custom.ConfirmDialog;
import it.obvedor.wycash.dialogs.custom.CustomProgressDialog;
import it.obvedor.wycash.evalue.DialogType;
import it.obvedor.wycash.fragments.configuration.CFTabAcconto;
import it.obvedor.wycash.fragments.configuration.CFTabAdvMonitor;
import it.obvedor.wycash.fragments.configuration.CFTabAsporto;
import it.obvedor.wycash.fragments.configuration.CFTabBilance;
import it.obvedor.wycash.fragments.configuration.CFTabDeviceEsterni;
import it.obvedor.wycash.fragments.configuration.CFTabFattura;
import it.obvedor.wycash.fragments.configuration.CFTabFormePagamento;
import it.obvedor.wycash.fragments.configuration.CFTabGenerali;
import it.obvedor.wycash.fragments.configuration.CFTabGetYourBill;
import it.obvedor.wycash.fragments.configuration.CFTabIntestazione;
import it.obvedor.wycash.fragments.configuration.CFTabParametriRistorazione;
import it.obvedor.wycash.fragments.configuration.CFTabParametriTabacchi;
import it.obvedor.wycash.fragments.configuration.CFTabParametriVendita;
import it.obvedor.wycash.fragments.configuration.CFTabPiattaforme;
import it.obvedor.wycash.fragments.configuration.CFTabPos;
import it.obvedor.wycash.fragments.configuration.CFTabServizi;
import it.obvedor.wycash.fragments.configuration.CFTabStampanti;
import it.obvedor.wycash.fragments.configuration.CFTabVisualizzazione;
import it.obvedor.wycash.fragments.configuration.CFTabWyNote;
import it.obvedor.wycash.loggers.MainLogger;
import it.obvedor.wycash.loggers.drawers.GloryLogger;
import it.obvedor.wycash.models.AliquotaIva;
import it.obvedor.wycash.models.Contatore;
import it.obvedor.wycash.models.StpComanda;
import it.obvedor.wycash.models.WycashModels;
import it.obvedor.wycash.models.cf.Configuration;
import it.obvedor.wycash.models.cf.Intestazione;
import it.obvedor.wycash.models.drawer.AbstractDrawerConfiguration;
import it.obvedor.wycash.models.drawer.GloryConfiguration;
import it.obvedor.wycash.models.ftpa.gyb.GetYourBillSetup;
import it.obvedor.wycash.models.modelli.ModelBilancia;
import it.obvedor.wycash.models.modelli.ModelPrinter;
import it.obvedor.wycash.models.modelli.ModelloBasePrinter;
import it.obvedor.wycash.models.modelli.TypePrinter;
import it.obvedor.wycash.printers.axon.AxonMicrelecIpProtocol;
import it.obvedor.wycash.utils.DebugLogger;
import it.obvedor.wycash.utils.MessageException;

import java.util.ArrayList;
import java.util.concurrent.Executors;

import org.apache.commons.lang3.StringUtils;

/**
 * The fields configuration, ao, cassiere and presentationDisplay are not declared here, so they
 * come from BasicActivity. configuration is the saved state the tabs start from and the save
 * compares against; ao supplies the licence and model flags that pick the tabs.
 */
public class ConfigurationActivity extends BasicActivity {

    /**
     * Data database handle set in onCreate. The save uses it for printer command rows, VAT rates,
     * invoice counters, the header row and the configuration record itself.
     */
    private DBHandler dbHandler;
    /**
     * Licence database handle; in this class it is written only to update the fiscal regime, and
     * only when ao.getFatturaTipo() is 0.
     */
    private DBLicenceHandler dbLicencHandler;

    /**
     * Tab strip paired with viewPager; onCreate forces its height to 40 pixels before attaching
     * the pager.
     */
    private TabLayout tabLayout;
    private ViewPager viewPager;


    /**
     * Holds only the tabs actually added, in insertion order, so a tab's pager position depends on
     * which licence checks passed before it.
     */
    private ViewPagerAdapter adapter;
    /**
     * Every tab field below is assigned in onCreate even when its tab is not added, because
     * saveConfiguration reads values from almost all of them without checking whether the tab is
     * visible; leaving one null would make the save fail.
     */
    private CFTabGenerali tabGenerali;
    private CFTabAdvMonitor tabAdvMonitor;
    private CFTabAcconto tabAcconto;
    private CFTabBilance tabBilance;
    private CFTabFormePagamento tabFormePagamento;
    private CFTabFattura tabFattura;
    private CFTabIntestazione tabIntestazione;
    private CFTabParametriRistorazione tabRistorazione;
    private CFTabParametriTabacchi tabParametriTabacchi;
    private CFTabParametriVendita tabParametriVendita;
    private CFTabStampanti tabStampanti;
    private CFTabVisualizzazione tabVisualizzazione;
    private CFTabPos tabPos;
    private CFTabServizi tabServizi;
    private CFTabDeviceEsterni tabDeviceEsterni;
    private CFTabWyNote tabWyNote;
    private CFTabAsporto tabAsporto;
    private CFTabGetYourBill tabGetYourBill;
    private CFTabPiattaforme tabPiattaforme;

    /**
     * Single background task that asks the configured scale for its info and stores its PLU count
     * as the INFO_PLU preference; saveConfiguration starts it only after the configuration record
     * is written and a scale model is configured.
     */
    private Thread threadBilancia = new Thread(() -> {
        // The IP and port are read from tabBilance when the thread runs, not when the field is
        // initialised, so they reflect the values just saved.
        HelmacScale helmacScale = new HelmacScale(tabBilance.getIPAddress(), tabBilance.getPorta());
        try {
            if (helmacScale.Connect()) {
                HelmacScale.ScaleInfo scaleInfo = helmacScale.getScaleInfo();
                // Only a positive PLU count is stored, written as a long; a null info object or a
                // count of 0 leaves the previous preference as it was. Example: PLU 500 becomes
                // the preference value 500L.
                if (scaleInfo != null && scaleInfo.PLU > 0)
                    Utils.SavePreference("INFO_PLU", (long) scaleInfo.PLU, ConfigurationActivity.this);
                helmacScale.Disconnect();
            }
        } catch (Exception e) {
            // Any connection or read failure is only logged, since by this point the configuration
            // has already been saved and the user has been told.
            DebugLogger.getInstance().writeException(e);
        }
    });

    @Override
    protected void bindView() {
        // onCreate reads tabLayout's layout params right after super.onCreate, so both views must
        // already be bound by then.
        viewPager = (ViewPager) findViewById(R.id.pager);
        tabLayout = (TabLayout) findViewById(R.id.tabs);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Passing the layout id to the base onCreate sets the content view; the inherited
        // configuration, ao and cassiere are used right after this call to build the tabs.
        super.onCreate(savedInstanceState, R.layout.app_bar_configuration);
        // The advertising monitor stays off while this screen is open; both the save path and the
        // confirmed back path switch it on again with the same rule.
        DisplayController.getInstance().setAdvMonitor(false);
        setToolBar("Configurazione");
        dbHandler = DBHandler.getInstance(this);
        dbLicencHandler = DBLicenceHandler.getInstance(this);

        ViewGroup.LayoutParams params = tabLayout.getLayoutParams();
        // LayoutParams height is in pixels, so the strip is 40 px tall on any screen density; the
        // params are applied a few lines below.
        params.height = 40;

        // The dialog covers tab construction and is dismissed 100 ms after the adapter is
        // attached, inside the posted block.
        final CustomProgressDialog progressDialog = new CustomProgressDialog(this);
        progressDialog.setTitle("Attendere");
        progressDialog.setMessage("Caricamento configurazione...");
        progressDialog.show();

        // Whether a customer display is present; it is passed to the printer and payment tabs and
        // is one of the conditions for showing the advertising tab.
        boolean isPresentDisplay = DisplayController.getInstance().haveDisplay(this);
        tabLayout.setLayoutParams(params);
        adapter = new ViewPagerAdapter(getSupportFragmentManager());
        adapter.addFragment((tabGenerali = new CFTabGenerali(configuration)), "Generale");
        adapter.addFragment((tabStampanti = new CFTabStampanti(cassiere, configuration, ao, isPresentDisplay)), "Stampanti");
        adapter.addFragment((tabFattura = new CFTabFattura(ao, configuration)), "Fattura elettronica");
        // Tabs that depend on a licence are created first and added only when their condition
        // holds, so the field is never null even when the tab is hidden.
        tabBilance = new CFTabBilance(configuration);
        if (ao.isPro())
            adapter.addFragment(tabBilance, "Bilance");
        tabAcconto = new CFTabAcconto(configuration, ao);
        if (!ao.isLite())
            adapter.addFragment(tabAcconto, "Sospeso");
        adapter.addFragment((tabParametriVendita = new CFTabParametriVendita(configuration, ao)), "Parametri di Vendita");
        tabRistorazione = new CFTabParametriRistorazione(configuration, ao);
        if (ao.isRistorazione())
            adapter.addFragment(tabRistorazione, "Parametri Ristorazione");
        tabParametriTabacchi = new CFTabParametriTabacchi(configuration);
        if (ao.isModuloTabacchi())
            adapter.addFragment(tabParametriTabacchi, "Tabacchi");
        adapter.addFragment((tabVisualizzazione = new CFTabVisualizzazione(configuration, ao)), "Grafica e Layout");
        adapter.addFragment((tabIntestazione = new CFTabIntestazione()), "Intestazione");
        adapter.addFragment((tabFormePagamento = new CFTabFormePagamento(configuration)), "Forme di Pagamento");
        tabWyNote = new CFTabWyNote(configuration);
        tabAsporto = new CFTabAsporto(configuration, ao);
        if (ao.isRistorazione()) {
            adapter.addFragment(tabWyNote, getString(R.string.Wynote));
            if (!ao.isLite())
                adapter.addFragment(tabAsporto, "Asporto");
        }
        tabAdvMonitor = new CFTabAdvMonitor(configuration);
        // The advertising tab needs a display or a type-600 device, a Pro licence, and must fail
        // the named model check. Example: a Pro type-600 device with no display still gets the
        // tab, while a non-Pro device with a display does not.
        if ((isPresentDisplay || 600 == WycashModels.wycashType()) && !ao.checkModel("Wycash800") && ao.isPro())
            adapter.addFragment(tabAdvMonitor, "Advertising");
        tabPiattaforme = new CFTabPiattaforme(cassiere, configuration, ao);
        // The cloud platforms tab needs either of the two platform licences and is hidden for Lite
        // licences.
        if ((ao.CheckWydeliveryLicenceActivation() || ao.CheckWyKioskLicenceActivation()) && !ao.isLite())
            adapter.addFragment(tabPiattaforme, "Piattaforme cloud");
        adapter.addFragment((tabPos = new CFTabPos(cassiere, ao, configuration, isPresentDisplay)), "Pagamenti");
        tabDeviceEsterni = new CFTabDeviceEsterni(configuration, cassiere, ao);
        if ((ao.CheckWymoneyLicenceActivation() || ao.checkWyPay()) && !ao.isLite())
            adapter.addFragment(tabDeviceEsterni, "Device Esterni");
        tabServizi = new CFTabServizi(ao);
        // The services tab appears only for restaurant licences while the database reports
        // products not yet updated.
        if (ao.isRistorazione() && dbHandler.isPresentProductNotUpdated())
            adapter.addFragment(tabServizi, "Servizi");
        tabGetYourBill = new CFTabGetYourBill(configuration, cassiere);
        // Get Your Bill applies only to invoice type 3; the save builds a GetYourBillSetup only
        // for that type too and passes null otherwise.
        if (ao.getFatturaTipo() == 3)
            adapter.addFragment(tabGetYourBill, "Get Your Bill");

        // Keeps up to 15 pages on each side of the current one alive, so tab fragments keep their
        // views and entered values while the user moves between tabs.
        viewPager.setOffscreenPageLimit(15);
        // Attaching the adapter is posted to the tab strip so it runs after the current layout
        // pass, and the progress dialog is dismissed from inside this block.
        tabLayout.post(() -> {
            viewPager.setAdapter(adapter);
            tabLayout.setupWithViewPager(viewPager);
            // Posted once more so the printer tab's listener is set after the pager has handled
            // the adapter it was just given.
            viewPager.post(() -> {
                // Changing the fiscal printer selection maps the spinner position to an ECR
                // printer model and hands it to the payments tab, which updates its
                // printer-dependent options.
                tabStampanti.setOnItemFiscaleSelected(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        tabPos.updateStampanti(ModelloBasePrinter.getPrinter(getApplicationContext(), TypePrinter.ECR, position, ao));
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
            });
            tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    // Any focused field loses its soft keyboard on every tab change, so it does
                    // not cover the newly shown tab.
                    final View v = ConfigurationActivity.this.getCurrentFocus();
                    if (v != null) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                    // The platforms tab can never be at position 0, because the general tab is
                    // always added first, so posT > 0 means the platforms tab is present.
                    int posT = adapter.getPosItem(tabPiattaforme);
                    // Order print times from 0 to 4 minutes are rejected: moving to another tab
                    // with such a value shows a warning, and its callback jumps back to the
                    // platforms tab. Example: a value of 3 triggers it, while 5 or a negative
                    // value does not.
                    if (tabPiattaforme.getTempoStampaWyDelivery() >= 0 && tabPiattaforme.getTempoStampaWyDelivery() <= 4 && posT > 0 && tabLayout.getTabAt(posT) != tab) {
                        MessageController.generateMessage(ConfigurationActivity.this, cassiere, DialogType.WARNING, "Nell'opzione stampa ordine è possibile configurare\nun valore maggiore o uguale a 5 minuti.", view -> {
                            if (tabLayout.getTabAt(posT) != tab) {
                                // Scroll position, pager page and tab selection are all set so the
                                // strip and the page agree; selecting the platforms tab fires this
                                // listener again, but since that tab is posT the warning does not
                                // repeat.
                                tabLayout.setScrollPosition(posT, 0f, true);
                                viewPager.setCurrentItem(posT);
                                tabLayout.getTabAt(posT).select();
                            }
                        });
                    }
                    // The advertising tab is disabled unless the fiscal printer is a 600 model and
                    // display management is above 0; the check runs on every tab change so it
                    // follows edits on the printer tab.
                    if (tabAdvMonitor != null)
                        tabAdvMonitor.updateStateDisable(!tabStampanti.getStampanteFiscaleItem().isPrinter600() || tabStampanti.gestioneDisplay() <= 0);
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {

                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {

                }
            });
            // The short delay lets the pager show its first page before the loading dialog
            // disappears.
            new Handler().postDelayed(progressDialog::dismiss, 100);
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.creaanagrafica, menu);
        // Stops the general tab fragment from adding its own items, so only the save item inflated
        // above is shown.
        tabGenerali.setHasOptionsMenu(false);
        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_creaAnagrafica) {
            // The single save action; after the save runs, the item still goes to the base
            // handler.
            this.saveConfiguration();
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * The checks run in order and stop at the first failure. A MessageException shows its own text
     * and dialog type; any other exception is logged and shown with its message. Some writes
     * happen between the checks, so a later check can fail after earlier rows were already
     * changed.
     */
    private void saveConfiguration() {
        try {
            // Checks the store name first, then the IP of each printer whose selected model needs
            // one, then the three invoice series, which must always be non-blank.
            if (tabGenerali.getNomePuntoVendita().trim().isEmpty())
                throw new MessageException("Inserire un nome punto vendita valido!", DialogType.WARNING);

            if (tabStampanti.needIpStampanteFiscale() && tabStampanti.getStampanteFiscaleIp().trim().isEmpty())
                throw new MessageException("Inserire un indirizzo ip valido per la stampante fiscale!", DialogType.WARNING);

            if (tabStampanti.needIpStampantePreconto() && tabStampanti.getStampantePrecontoIp().trim().isEmpty())
                throw new MessageException("Inserire un indirizzo ip valido per la stampante preconto!", DialogType.WARNING);

            if (tabStampanti.needIpStampanteGestionale() && tabStampanti.getStampanteGestionaeIp().trim().isEmpty())
                throw new MessageException("Inserire un indirizzo ip valido per la stampante gestionale!", DialogType.WARNING);

            if (tabAcconto.needIpStampanteAcconto() && tabAcconto.getStampanteAccontoIp().trim().isEmpty())
                throw new MessageException("Inserire un indirizzo ip valido per la stampante acconto!", DialogType.WARNING);

            if (tabFattura.needIpStampanteFattura() && tabFattura.getStampanteFatturaIp().trim().isEmpty())
                throw new MessageException("Inserire un indirizzo ip valido per la stampante fattura!", DialogType.WARNING);

            if (tabFattura.getStampanteFatturaSerie().trim().isEmpty())
                throw new MessageException("Inserire una serie fattura da scontrino valida!", DialogType.WARNING);

            if (tabFattura.getStampanteFatturaSerieDiretta().trim().isEmpty())
                throw new MessageException("Inserire una serie fattura diretta valida!", DialogType.WARNING);

            if (tabFattura.getSerieNotaCredito().trim().isEmpty())
                throw new MessageException("Inserire una serie nota di credito valida!", DialogType.WARNING);

            // A configured scale needs both an IP and a port; a port of 0 counts as missing.
            if (tabBilance.getModelloBase().isConfigured()) {
                if (tabBilance.getIPAddress().trim().isEmpty())
                    throw new MessageException("Inserire un indirizzo ip valido per la bilancia!", DialogType.WARNING);
                if (tabBilance.getPorta() == 0)
                    throw new MessageException("Inserire una porta valida per la bilancia!", DialogType.WARNING);
            }

            // Any change that only takes effect after a restart sets this flag; at the end it
            // chooses the restart message and restart action.
            boolean NeedPrintConfig = false;
            // Becomes UPDATE when a configuration already exists; the value is later turned into
            // the boolean passed to newConfiguration.
            String tipoOperazione = "INSERT";

            final ModelBilancia modelBilancia = tabBilance.getModelBilancia();
            StpComanda stpComanda = tabStampanti.getStpComandaPreconto();
            // Deleting all PRECONTO command rows before the insert keeps at most one; when the
            // printer tab returns null, none is left.
            dbHandler.deleteStpComandaByType(TypePrinter.PRECONTO);
            if (stpComanda != null)
                dbHandler.creaStpComanda(stpComanda, TypePrinter.PRECONTO);

            long idStampanteComandaDelivery = 0;
            // Renaming the store needs a restart; the comparison ignores case and surrounding
            // spaces in the new name, so changing only letter case does not count.
            if (!tabGenerali.getNomePuntoVendita().trim().equalsIgnoreCase(configuration.getDenominazionePuntoVendita()))
                NeedPrintConfig = true;
            AbstractDrawerConfiguration drawerNew = tabDeviceEsterni.getDrawer();
            // Any external drawer turns off receipt blocking on the printer tab before that value
            // is read into the new configuration.
            if (drawerNew != null) {
                tabStampanti.disableBloccaScontrino();
                if (drawerNew.getIp().isEmpty())
                    throw new MessageException("Inserire un indirizzo ip valido per il cassetto automatico!", DialogType.WARNING);
                switch (drawerNew.getModelloCassetto()) {
                    case PAGAMICO:
                    case PAGAMICOPOS:
                    case DITRON_SAFEMONEY:
                        // These drawer models switch rounding on in the printer tab, and that
                        // setting is later saved through getArrotondamentoDL.
                        tabStampanti.activeArrotondamento();
                        break;
                    case GLORY_CI5:
                    case GLORY_CI10:
                        // For these two models the drawer object is cast to GloryConfiguration to
                        // read the username; both username and password must be non-empty.
                        if (drawerNew.getPassword().isEmpty() || ((GloryConfiguration) drawerNew).getUsername().isEmpty())
                            throw new MessageException("Inserire delle credenziali per la sessione cassetto!", DialogType.WARNING);
                        break;
                    case CASHMATIC:
                        // The key held in the password field must be exactly 24 characters long;
                        // any other length stops the save.
                        if (drawerNew.getPassword().length() != 24)
                            throw new MessageException("E' necessario configurare una chiave di 24 caratteri!", DialogType.WARNING);
                    default:
                        break;
                }
            }
            AbstractDrawerConfiguration drawerOld = configuration.getDrawerWithoutCheck();
            // The drawer counts as changed when exactly one of old and new is null, or when both
            // exist and are not equal. Example: old null and new set gives true; both null gives
            // false.
            if (!((drawerOld == null) == (drawerNew == null)) || (drawerOld != null && !drawerOld.equals(drawerNew))) {
                NeedPrintConfig = true;
                // When a GloryConfiguration drawer is removed or moved to another IP, the device
                // at the old IP is told to stop sending events to this terminal.
                if (drawerOld instanceof GloryConfiguration) {
                    if (drawerNew == null || !drawerNew.getIp().equalsIgnoreCase(drawerOld.getIp())) {
                        // Resetting the shared instance first makes getIstance build a client for
                        // the old drawer's IP rather than reuse one.
                        GloryCashRegister.resetIstance();
                        final GloryCashRegister gloryCashRegister = GloryCashRegister.getIstance(drawerOld.getIp());
                        // The open-session, unregister and close-session calls run on a pool
                        // thread, so the save goes on without waiting for the drawer; failures are
                        // only logged.
                        Executors.newCachedThreadPool(Executors.defaultThreadFactory()).submit(() -> {
                            try {
                                gloryCashRegister.sendData(new GloryOpenSessionRequest(Utils.getDeviceId(getApplicationContext()), ((GloryConfiguration) drawerOld).getUsername(), drawerOld.getPassword()));
                                GloryUnRegisterEventRequest glr = new GloryUnRegisterEventRequest(Utils.getDeviceId(getApplicationContext()), Utils.getIPAddress(true), 50005);
                                GloryLogger.getInstance(this).writeLog("GLORY REQUEST :" + glr.getBodySoap());
                                GloryLogger.getInstance(this).writeLog("GLORY RESPONSE :" + gloryCashRegister.sendData(glr).getFullResponse());
                                gloryCashRegister.sendData(new GloryCloseSessionRequest(Utils.getDeviceId(getApplicationContext())));
                            } catch (Exception e) {
                                DebugLogger.getInstance().writeException(e);
                            }
                        });
                    }
                }
            }
            // A heartbeat change needs a restart only when both old and new drawers are
            // GloryConfiguration objects; other drawer changes were already caught above.
            NeedPrintConfig |= (drawerNew instanceof GloryConfiguration && drawerOld instanceof GloryConfiguration && ((GloryConfiguration) drawerOld).getHeartbeat() != ((GloryConfiguration) drawerNew).getHeartbeat());
            final ArrayList<AliquotaIva> aliquotaIvas = dbHandler.getAllAliquoteIva(AliquotaIva.FilterAliquota.TUTTE);
            // At least one VAT rate and one price list must exist; a null list fails the same way
            // as an empty one.
            if (aliquotaIvas == null || aliquotaIvas.isEmpty())
                throw new MessageException("E' necessario configurare almeno una aliquota iva!", DialogType.WARNING);
            if (tabParametriVendita.getListini() == null || tabParametriVendita.getListini().isEmpty())
                throw new MessageException("E' necessario configurare almeno un listino di vendita!", DialogType.WARNING);

            ModelPrinter modelloDelivery = configuration.getModelloDelivery();
            // Delivery command rows are always deleted and recreated only when delivery is active
            // and in use, so turning delivery off leaves no row.
            dbHandler.deleteStpComandaByType(TypePrinter.WYDELIVERY);
            ModelPrinter modelloStampanteNewDelivery = null;
            StpComanda stampantiDelivery = null;
            if (ao.getModuloWydeliveryActive() && tabPiattaforme.getUseWydelivery() == 1) {
                stampantiDelivery = tabPiattaforme.getStpComanda();
                // A delivery printer whose model is configured must have an IP; with no printer or
                // an unconfigured model the check is skipped.
                if (stampantiDelivery != null && stampantiDelivery.getModello().isConfigured() && StringUtils.isEmpty(stampantiDelivery.getIpAddress()))
                    throw new MessageException("E' necessario configurare l'indirizzo ip della stampante Wydelivery!", DialogType.WARNING);
                NeedPrintConfig |= (!modelloDelivery.getModelloBase().equals(tabPiattaforme.getPrinter()) || !modelloDelivery.getIp().equalsIgnoreCase(tabPiattaforme.getIpModelloWydelivery()));
                // Same 0 to 4 minute rule as the tab listener, enforced here in case the user
                // saves without leaving the platforms tab.
                if (tabPiattaforme.getTempoStampaWyDelivery() >= 0 && tabPiattaforme.getTempoStampaWyDelivery() <= 4)
                    throw new MessageException("Nell'opzione stampa ordine è possibile configurare\nun valore maggiore o uguale a 5 minuti.", DialogType.WARNING);
                NeedPrintConfig |= configuration.getTmpStampaOrdineWyDelivery() != tabPiattaforme.getTempoStampaWyDelivery();
                if (stampantiDelivery != null)
                    idStampanteComandaDelivery = dbHandler.creaStpComanda(stampantiDelivery, TypePrinter.WYDELIVERY);
                modelloStampanteNewDelivery = new ModelPrinter(TypePrinter.WYDELIVERY, tabPiattaforme.getIdModelloWydelivery(), tabPiattaforme.getPrinter(), tabPiattaforme.getIpModelloWydelivery(), "Stampante Delivery");
            }
            // Because && binds tighter than ||, this reads as: (delivery active and in use, or
            // kiosk licensed) and not Lite, with no platform price list chosen.
            if ((ao.getModuloWydeliveryActive() && tabPiattaforme.getUseWydelivery() == 1 || ao.CheckWyKioskLicenceActivation()) && !ao.isLite() && tabPiattaforme.getListinoWydelivery() == 0)
                throw new MessageException("E' necessario configurare il listino delle piattaforme!", DialogType.WARNING);
            // When delivery is not in use, a delivery model with id 0, model NESSUNA and an empty
            // IP is still saved.
            if (modelloStampanteNewDelivery == null)
                modelloStampanteNewDelivery = new ModelPrinter(TypePrinter.WYDELIVERY, 0, ModelloBasePrinter.NESSUNA, "", "Stampante Delivery");

            // The single | operators evaluate every comparison; a change to display management or
            // to the fiscal, invoice or pre-bill printer model requires a restart.
            NeedPrintConfig |= (configuration.getGestioneDisplay() != tabStampanti.gestioneDisplay() | !configuration.getModelloEcr().getModelloBase().equals(tabStampanti.getStampanteFiscaleItem()) | !configuration.getModelloFattura().getModelloBase().equals(tabFattura.getStampanteFatturaItem()));
            NeedPrintConfig |= (!configuration.getModelloPreconto().getModelloBase().equals(tabStampanti.getStampantePrecontoItem()) | NeedPrintConfig);

            // One ModelPrinter per printer role, built from the tab's id, model item and IP. These
            // objects are stored in the new configuration and then checked for IP clashes.
            final ModelPrinter modelloStributoEcr = new ModelPrinter(TypePrinter.ECR, tabStampanti.getStampanteFiscale(), tabStampanti.getStampanteFiscaleItem(), tabStampanti.getStampanteFiscaleIp(), "Stampante fiscale");
            final ModelPrinter modelloStampantePreconto = new ModelPrinter(TypePrinter.PRECONTO, tabStampanti.getStampantePreconto(), tabStampanti.getStampantePrecontoItem(), tabStampanti.getStampantePrecontoIp(), "Preconto");
            final ModelPrinter modelloStampanteGestionale = new ModelPrinter(TypePrinter.GESTIONALE, tabStampanti.getStampanteGestionali(), tabStampanti.getStampanteGestionaleItem(), tabStampanti.getStampanteGestionaeIp(), "Gestionale");
            final ModelPrinter modelloStampanteAcconto = new ModelPrinter(TypePrinter.ACCONTO, tabAcconto.getStampanteAcconto(), tabAcconto.getStampanteAccontoItem(), tabAcconto.getStampanteAccontoIp(), "Acconto");
            final ModelPrinter modelloStampanteFattura = new ModelPrinter(TypePrinter.FATTURA, tabFattura.getStampanteFattura(), tabFattura.getStampanteFatturaItem(), tabFattura.getStampanteFatturaIp(), "Fattura");

            // The display is blocked for the rest of the save, and an existing fiscal printer
            // connection is closed and its shared instance destroyed, so the old connection is not
            // kept with the old settings.
            DisplayController.getInstance().setBlocked(true);
            try {
                if (configuration.getModelloEcr().isConfigured()) {
                    AxonMicrelecIpProtocol.getInstance().disconnect();
                    AxonMicrelecIpProtocol.destroyIstance();
                }
            } catch (Exception e) {
                DebugLogger.getInstance().writeException(e);
            }


            int ivaCoperto = tabRistorazione.getIvaCoperto();
            int ivaServizio = tabRistorazione.getIvaServizio();
            double servizio = tabRistorazione.getServizio();


            if (configuration != null)
                tipoOperazione = "UPDATE";

            // The fiscal regime goes to the licence database only for invoice type 0 and is not
            // part of the Configuration object.
            if (ao.getFatturaTipo() == 0 && tabFattura != null) {
                dbLicencHandler.updateRegimeFiscale(tabFattura.getRegimeFiscale());
            }

            // The stored boolean is compared with the tab's 1/0 value; a change is written to the
            // main log with the cashier and forces a restart.
            if ((configuration.getSyncMovGest() ? 1 : 0) != tabGenerali.getSyncMovGest()) {
                MainLogger.getInstance(this).writeLog(cassiere, "Sincronizzazione movimento gestionali : " + (tabGenerali.getSyncMovGest() == 1 ? "ATTIVATO" : " DISATTIVATO"));
                NeedPrintConfig = true;
            }

            // The constructor arguments are positional, so each one must stay at the position the
            // Configuration constructor expects. The literal zeros are fixed values written on
            // every save, and the delivery copy count falls back to 1 when no delivery row was
            // created.
            final Configuration config = new Configuration(
                    0,
                    tabStampanti.getChkGiornalieroReparti(),
                    tabStampanti.getChkGiornalieroIva(),
                    tabFattura.getStampanteFatturaSerie(),
                    tabStampanti.getStampantePrecontoFunzione(),
                    tabParametriVendita.getLetturaCodiciBilancia(),
                    tabParametriVendita.getVisualizzaPreferiti(),
                    ivaCoperto,
                    ivaServizio,
                    tabStampanti.gestioneDisplay(),
                    tabParametriVendita.getListinoDefault(),
                    servizio,
                    tabStampanti.getStampanteFiscaleBloccaScontrino(),
                    tabStampanti.getGestioneDisplayEsterno(),
                    tabStampanti.getStampaBarcodeScontirno(),
                    0,
                    tabStampanti.getGestioneAccodamentoScontrino(),
                    tabFattura.getStampanteFatturaSerieDiretta(),
                    tabParametriVendita.getIvaAsporto(),
                    tabRistorazione.getGoBackToSaleAfterPrint(),
                    tabRistorazione.getNotificaRichiestaPreconto(),
                    tabRistorazione.getAutoCloseNotificaPreconto(),
                    tabRistorazione.getDialogVariantiProdotto(),
                    tabRistorazione.getNotificaMessaggiCamerieri(),
                    tabRistorazione.getAutoCloseMessaggiCamerieri(),
                    tabParametriVendita.getKeyBoardMode(),
                    tabParametriVendita.getLimiteImportoPrezzoLibero(),
                    tabRistorazione.getUtilizzaContoAllaRomana(),
                    tabRistorazione.getDescrizioneCoperto(),
                    tabRistorazione.getTipoAvvioRistorazione(),
                    tabFattura.getSerieNotaCredito(),
                    tabGenerali.getNomePuntoVendita(),
                    tabStampanti.getchkNumerazioneComande(),
                    tabPiattaforme.getUseWydelivery(),
                    tabPiattaforme.getListinoWydelivery(),
                    idStampanteComandaDelivery > 0 ? stampantiDelivery.getCopie() : 1,
                    tabStampanti.getChkBloccaVenZero(),
                    tabGenerali.getOrarioBackUp(),
                    tabVisualizzazione.getModelloVisualizzazione(),
                    tabVisualizzazione.getPulsanteVisualizzazione(),
                    tabRistorazione.getComandaContanti(),
                    tabStampanti.getGestioneTallon(),
                    tabStampanti.getXml70(),
                    tabStampanti.getArrotondamentoDL(),
                    tabRistorazione.getFlagVenditaGenerica(),
                    tabRistorazione.getVoceGenerica(),
                    0,
                    tabStampanti.getUsaScontoAPagare(),
                    tabStampanti.getStampaVariantiFiscale(),
                    tabGenerali.getpathImage(),
                    tabGenerali.getNormativaFidelity(),
                    tabGenerali.getNormativaGift(),
                    tabParametriTabacchi.getAggiornamentoTabaccoDescrizione(),
                    tabStampanti.getStampaCassiereAFineScontrino(),
                    tabStampanti.getStampaTavoloESala(),
                    tabFattura.getInvioFattureImmediato(),
                    tabWyNote.geDescrizionePulsante(),
                    tabGenerali.getNormativaPrepagate(),
                    tabGenerali.getTicketRestoPrepagata(),
                    tabParametriVendita.getLogFScotrino(),
                    tabParametriVendita.getLogFMvG(),
                    tabParametriVendita.getLogFPreconto(),
                    tabParametriVendita.getLogFComanda(),
                    tabWyNote.getPreferiti(),
                    tabRistorazione.getStampaRiepilogoAvanzaTurno(),
                    tabParametriVendita.getDoppioScontrinoConNft(),
                    tabPiattaforme.getTempoStampaWyDelivery(),
                    tabStampanti.getStampaRaggruppaPietanze(),
                    tabAsporto.getListinoAsporto(),
                    tabStampanti.getStampaRescontoCategorie(),
                    tabGenerali.getTicketResto(),
                    tabStampanti.getStampaMovGestionaliPreconto(),
                    tabParametriVendita.getCheckAPeso(),
                    tabWyNote.getRaggruppaPietanze(),
                    tabRistorazione.getStampaComandaTurni(),
                    tabRistorazione.getDescrizioneUscitaImmediata(),
                    tabStampanti.getMessaggeEmail(),
                    tabStampanti.getStampaRapportoAChiusuraFiscale(),
                    tabRistorazione.getNoConfermaCmdContanti(),
                    tabRistorazione.getStampaNumerazioneComanda(),
                    tabPos.getTokenSatis(),
                    tabPos.getEncodeKey(),
                    tabStampanti.getDoubleWitdhTallons(),
                    tabParametriTabacchi.getEscludiTabacchiImport(),
                    tabParametriTabacchi.getIdListinoTabacchiImport(),
                    tabStampanti.getTallonsSeparati(),
                    tabParametriVendita.getRaggruppaProdottiInVendita(),
                    tabStampanti.getStampaRapportoAChiusuraNonFiscale(),
                    tabStampanti.getTextCodaHeader(),
                    tabStampanti.getTextCodaFooter(),
                    tabRistorazione.getFrazVarianti(),
                    tabRistorazione.getFrazArrotondamento(),
                    tabParametriTabacchi.getAggiornamentoUnitaMin(),
                    tabGenerali.getSyncMovGest(),
                    tabStampanti.getTypeScDigitale(),
                    tabStampanti.getImage600Bg(),
                    tabPos.getTypeSatispay(),
                    tabParametriVendita.getVenditaAReparto(),
                    tabAdvMonitor.getDisplaySecondario(),
                    tabStampanti.getPrecontoShowConfigurazione(),
                    tabStampanti.getPrecontoRaggruppa(),
                    tabStampanti.getCopiePreconto(),
                    tabParametriVendita.getSwipeLeft(),
                    tabParametriVendita.getSwipeRight(),
                    ao.getFatturaTipo() == 3 ? new GetYourBillSetup(tabGetYourBill.getRefreshTokenGyb()) : null,
                    drawerNew,
                    tabDeviceEsterni.isActiveDrawer(),
                    tabStampanti.getAttivaDrawerConMovGestionali(),
                    tabStampanti.stampaFiscalProdZero(),
                    tabStampanti.stampaPRProdZero(),
                    tabAdvMonitor.getDisplayCf(),
                    tabAsporto.getGestioneMaxOrdinabile(),
                    tabRistorazione.getNotificaStampa(),
                    tabAcconto.getHeaderAcconto(),
                    tabAcconto.getValiditaAcconto(),
                    tabAcconto.getAliquotaAcconto(),
                    tabAcconto.isStampaBarcode(),
                    tabAcconto.getCopieAcconto());
            // POS settings, colours, printer models and the scale are set after construction, so
            // the record carries the objects built and checked above.
            config.setPosCFS(tabPos.getAbstractPosCFS());
            config.setConfColori(tabVisualizzazione.getConfigurazioneColoris());
            config.setModelloEcr(modelloStributoEcr);
            config.setModelloPreconto(modelloStampantePreconto);
            config.setModelloFattura(modelloStampanteFattura);
            config.setModelloGestionale(modelloStampanteGestionale);
            config.setModelloDelivery(modelloStampanteNewDelivery);
            config.setModelBilancia(modelBilancia);
            config.setModelloAcconto(modelloStampanteAcconto);

            // Nothing below runs unless the configuration record is written; on failure only a
            // retry message is shown, and the rows already changed above stay as they are.
            if (dbHandler.newConfiguration(config, tipoOperazione.equalsIgnoreCase("UPDATE"))) {
                if (modelBilancia != null && modelBilancia.getModelloBaseBilancia().isConfigured())
                    threadBilancia.start();
                // saveOp stores the payment settings, and a true result adds to the restart flag.
                NeedPrintConfig |= tabPos.saveOp();
                // The current year as a string, used by createContantore to tell whether an
                // existing counter belongs to this year.
                String year = String.valueOf(DateController.currentYear());
                /**************************************** INZIO CONTATORI *****************************************/
                Contatore contatore = dbHandler.getContatoreFattura(tabFattura.getSerieNotaCredito());
                if (createContantore(contatore, tabFattura.getStampanteNotaCreditoContantore(), year)) {
                    dbHandler.newOrEditContatore(new Contatore(tabFattura.getStampanteNotaCreditoContantore(), String.valueOf(DateController.currentYear()), tabFattura.getSerieNotaCredito(), Contatore.TipoContatore.FATTURA));
                } else if (tabFattura.getStampanteNotaCreditoContantore() != contatore.getContatore())
                    dbHandler.updateContatoreFattura(tabFattura.getStampanteNotaCreditoContantore(), contatore.getSerie());

                contatore = dbHandler.getContatoreFattura(tabFattura.getStampanteFatturaSerie());
                if (createContantore(contatore, tabFattura.getStampanteFatturaContantore(), year)) {
                    dbHandler.newOrEditContatore(new Contatore(tabFattura.getStampanteFatturaContantore(), String.valueOf(DateController.currentYear()), tabFattura.getStampanteFatturaSerie(), Contatore.TipoContatore.FATTURA));
                } else if (tabFattura.getStampanteFatturaContantore() != contatore.getContatore())
                    dbHandler.updateContatoreFattura(tabFattura.getStampanteFatturaContantore(), contatore.getSerie());

                contatore = dbHandler.getContatoreFattura(tabFattura.getStampanteFatturaSerieDiretta());
                if (createContantore(contatore, tabFattura.getStampanteFatturaDirettaContantore(), year)) {
                    dbHandler.newOrEditContatore(new Contatore(tabFattura.getStampanteFatturaDirettaContantore(), String.valueOf(DateController.currentYear()), tabFattura.getStampanteFatturaSerieDiretta(), Contatore.TipoContatore.FATTURA));
                } else if (tabFattura.getStampanteFatturaDirettaContantore() != contatore.getContatore())
                    dbHandler.updateContatoreFattura(tabFattura.getStampanteFatturaDirettaContantore(), contatore.getSerie());

                /**************************************** FINE CONTATORI *****************************************/

                int idIntestazione = 0;
                // Reusing the existing header id lets setIntestazione overwrite the same row; with
                // no header yet the id stays 0.
                Intestazione intetazione_old = dbHandler.getIntestazione();
                if (intetazione_old != null)
                    idIntestazione = intetazione_old.getId();
                Intestazione intestazione = new Intestazione(idIntestazione, tabIntestazione.getInte1(), tabIntestazione.getInte2(), tabIntestazione.getInte3(), tabIntestazione.getInte4(), tabIntestazione.getInte5(), tabIntestazione.getInte6(), tabIntestazione.getInte7(), tabIntestazione.getpie1(), tabIntestazione.getpie2(), tabIntestazione.getpie3(), tabIntestazione.getpie4(), tabIntestazione.getpie5(), tabIntestazione.getpienf1(), tabIntestazione.getpienf2(), tabIntestazione.getpienf3(), tabIntestazione.getpienf4(), tabIntestazione.getpienf5(), tabIntestazione.getpiepr1(), tabIntestazione.getpiepr2(), tabIntestazione.getpiepr3(), tabIntestazione.getpiepr4(), tabIntestazione.getpiepr5());
                // A failed header or colour save throws an ERROR dialog, even though the
                // configuration record has already been written.
                if (!dbHandler.setIntestazione(intestazione))
                    throw new MessageException("Errore nel salvataggio dell'intestazione e piè di pagina!", DialogType.ERROR);

                if (!dbHandler.saveConfigurazioneColori(tabVisualizzazione.getConfigurazioneColoris()))
                    throw new MessageException("Errore nel salvataggio della configurazione colori banco!", DialogType.ERROR);

                String MessageError;
                // saveImage returns an empty string on success and an error message otherwise, so
                // any non-empty text stops the save here.
                if (!(MessageError = tabAdvMonitor.saveImage()).isEmpty())
                    throw new MessageException(MessageError, DialogType.ERROR);


                // Called only after every write above has succeeded.
                WycashApplication.resetCf(this);
                NeedPrintConfig |= tabAdvMonitor.isEdited();
                // Switches the advertising monitor back on with the same rule goBack uses: for
                // type-600 devices or Pro licences.
                DisplayController.getInstance().setAdvMonitor(WycashModels.wycashType() == 600 || ao.isPro());
                // When no restart is needed but the fiscal printer is a 600 model with display
                // management on, the new display image is sent at once; a send failure is only
                // logged.
                if (!NeedPrintConfig && config.getGestioneDisplay() > 0 && config.getModelloEcr().isPrinter600())
                    try {
                        SubLcdHelper.getInstance().sendBitmap2(WycashController.bitmapDisplay600(FileManagerController.getInstance(getApplicationContext()), config.getImageMonitor600(), true));
                    } catch (Exception e) {
                        DebugLogger.getInstance().writeException(e);
                    }

                // Copied into a final local because the dialog lambda cannot capture the non-final
                // NeedPrintConfig.
                final boolean needRestart = NeedPrintConfig;
                String messaggeConfig = needRestart ? "Configurazione salvata correttamente!\nE' necessario effettuare un riavvio per applicare le modifiche effettuate.\n" : "Configurazione salvata correttamente!\n";
                // Any printer IP warnings are added to the success text; trim removes the trailing
                // newline when there are none.
                MessageController.generateMessage(this, null, DialogType.SUCCESS, (messaggeConfig += checkPrinterMessage(modelloStampantePreconto, modelloStributoEcr, modelloStampanteFattura, modelloStampanteGestionale)).trim(), view -> {
                    // The restart path dismisses the customer presentation if it is showing,
                    // starts the splash screen with CLEAR_TOP and NEW_TASK, and ends the process.
                    if (needRestart) {
                        if (presentationDisplay != null && presentationDisplay.isShowing())
                            presentationDisplay.dismiss();
                        Intent i = new Intent(getApplicationContext(), SplashScreenActivity.class);
                        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(i);
                        System.exit(0);
                        android.os.Process.killProcess(android.os.Process.myPid());
                        startActivity(i);
                        finish();
                    } else
                        super.goBack();
                });
            } else
                MessageController.generateMessage(this, cassiere, DialogType.ERROR, "Si è verificato un errore. Riprovare.", null);
        } catch (MessageException e) {
            // Validation failures show the message and dialog type carried by the exception,
            // usually WARNING, with the current cashier.
            MessageController.generateMessage(this, cassiere, e.getDialogType(), e.getMessage());
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
            MessageController.generateMessage(this, cassiere, DialogType.ERROR, "Si è verificata un'eccezione \n" + e.getMessage());
        }
    }

    /**
     * For each of the six pairs among the four printers, adds a warning line when both need an IP,
     * use the same base model and have IPs that differ (ignoring case). Example: fiscal and
     * pre-bill on the same model at different IPs give one line. Returns an empty string when no
     * pair clashes.
     */
    private String checkPrinterMessage(ModelPrinter stampantePreconto, ModelPrinter stampanteFiscale, ModelPrinter stampanteFattura, ModelPrinter stampanteGestionale) {
        String output = "";
        if (stampantePreconto.needIp() && stampanteFiscale.needIp() && stampanteFiscale.getModelloBase().equals(stampantePreconto.getModelloBase()) && !stampantePreconto.getIp().equalsIgnoreCase(stampanteFiscale.getIp())) {
            output += "Sono stati configurati ip differenti tra stampante fiscale e stampante preconto!\n";
        }
        if (stampanteFattura.needIp() && stampanteFiscale.needIp() && stampanteFiscale.getModelloBase().equals(stampanteFattura.getModelloBase()) && !stampanteFattura.getIp().equalsIgnoreCase(stampanteFiscale.getIp())) {
            output += "Sono stati configurati ip differenti tra stampante fiscale e stampante fattura!\n";
        }
        if (stampanteGestionale.needIp() && stampanteFiscale.needIp() && stampanteFiscale.getModelloBase().equals(stampanteGestionale.getModelloBase()) && !stampanteGestionale.getIp().equalsIgnoreCase(stampanteFiscale.getIp())) {
            output += "Sono stati configurati ip differenti tra stampante fiscale e stampante gestionale!\n";
        }
        if (stampanteGestionale.needIp() && stampantePreconto.needIp() && stampantePreconto.getModelloBase().equals(stampanteGestionale.getModelloBase()) && !stampanteGestionale.getIp().equalsIgnoreCase(stampantePreconto.getIp())) {
            output += "Sono stati configurati ip differenti tra stampante preconto e stampante gestionale!\n";
        }
        if (stampanteGestionale.needIp() && stampanteFattura.needIp() && stampanteFattura.getModelloBase().equals(stampanteGestionale.getModelloBase()) && !stampanteGestionale.getIp().equalsIgnoreCase(stampanteFattura.getIp())) {
            output += "Sono stati configurati ip differenti tra stampante fattura e stampante gestionale!\n";
        }
        if (stampantePreconto.needIp() && stampanteFattura.needIp() && stampanteFattura.getModelloBase().equals(stampantePreconto.getModelloBase()) && !stampantePreconto.getIp().equalsIgnoreCase(stampanteFattura.getIp())) {
            output += "Sono stati configurati ip differenti tra stampante fattura e stampante preconto!\n";
        }
        return output.trim();
    }

    /**
     * Back is handled here without calling super, so leaving always goes through the confirmation
     * dialog in goBack.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The Back button asks for confirmation before leaving
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            goBack();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void goBack() {
        // Continua turns the advertising monitor back on and leaves through the base goBack,
        // discarding edits; Annulla only closes the dialog and keeps the screen open.
        ConfirmDialog dialog = new ConfirmDialog(this, "Attenzione", "Le modifiche apportate verrano perse. Continuare?");
        dialog.setPositiveButton("Continua", v -> {
            DisplayController.getInstance().setAdvMonitor(WycashModels.wycashType() == 600 || ao.isPro());
            ConfigurationActivity.super.goBack();
        });
        dialog.setNegativeButton("Annulla", null);
        dialog.show();
    }

    /**
     * Returns true when no counter exists and the value is 0 or more, or when an existing counter
     * is dated to another year and its value differs. Example: no counter and value 5 gives true,
     * so a current-year counter is created. An old-year counter holding 12 with tab value 1 gives
     * true. A current-year counter gives false, so the caller updates it if the value changed.
     */
    private boolean createContantore(Contatore contatore, int ctValue, String currentYear) {
        if (contatore == null && ctValue >= 0)
            return true;
        return (contatore != null && !contatore.getDataContatore().equalsIgnoreCase(currentYear) && ctValue != contatore.getContatore());
    }

}
