/*
 * Screen for creating, editing or copying a cashier operator and the permission flags it carries.
 * The operator to edit and a copy flag come from the launching intent. Nine tab fragments are
 * built, some shown only when licence or module checks on `ao` allow. All nine are kept in fields
 * because the save action reads a getter from each of them. Saving asks for confirmation and
 * builds one `Cassiere` from every tab's values. It then writes that cashier and its function keys
 * through `DBHandler` and restarts the app at the splash screen.
 */
package it.obvedor.wycash.activities.anagrafica;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import it.obvedor.wycash.R;
import it.obvedor.wycash.activities.BasicActivity;
import it.obvedor.wycash.activities.SplashScreenActivity;
import it.obvedor.wycash.adapters.ViewPagerAdapter;
import it.obvedor.wycash.controllers.MessageController;
import it.obvedor.wycash.database.data.DBHandler;
import it.obvedor.wycash.dialogs.custom.ConfirmDialog;
import it.obvedor.wycash.evalue.DialogType;
import it.obvedor.wycash.fragments.anag.cassieres.CCTabAnagrafica;
import it.obvedor.wycash.fragments.anag.cassieres.CCTabCardWyFidelity;
import it.obvedor.wycash.fragments.anag.cassieres.CCTabGenerali;
import it.obvedor.wycash.fragments.anag.cassieres.CCTabMovimenti;
import it.obvedor.wycash.fragments.anag.cassieres.CCTabRistorazione;
import it.obvedor.wycash.fragments.anag.cassieres.CCTabStatistiche;
import it.obvedor.wycash.fragments.anag.cassieres.CCTabTastiFunzione;
import it.obvedor.wycash.fragments.anag.cassieres.CCTabVendite;
import it.obvedor.wycash.fragments.anag.cassieres.CCTabWydelivery;
import it.obvedor.wycash.message.TraduceMessageBase;
import it.obvedor.wycash.models.users.Cassiere;

import java.util.ArrayList;

/**
 * Needs `bindView` to have set `viewPager` and `tabLayout` before `onCreate` reaches them, because
 * they are dereferenced right after the superclass call.
 */
public class NewOrEditOperatorActivity extends BasicActivity {

    private ViewPager viewPager;

    private TabLayout tabLayout;

    private DBHandler dbHandler;

    /**
     * Operator passed in for editing or copying; stays null when a brand-new operator is being
     * created, and every tab receives this same reference.
     */
    private Cassiere modCassiere = null;

    /**
     * When true, `modCassiere` only pre-fills the tabs: the toolbar shows the creation title and
     * the record is saved with id 0, so a new row is created instead of overwriting the source.
     */
    private boolean isCopied;

    /**
     * The tab fragments are fields rather than locals because the save lambda reads their getters
     * long after `onCreate` returns.
     */
    private CCTabAnagrafica cCTabAnagrafica;

    private CCTabGenerali cCTabGenerali;

    private CCTabMovimenti cCTabMovimenti;

    private CCTabVendite cCTabVendite;

    private CCTabStatistiche cCTabStatistiche;

    private CCTabRistorazione cCTabRistorazione;

    private CCTabTastiFunzione ccTabTastiFunzione;

    private CCTabCardWyFidelity ccTabCardWyFidelity;

    private CCTabWydelivery ccTabWydelivery;

    @Override
    protected void bindView() {
        viewPager = findViewById(R.id.pager);
        tabLayout = findViewById(R.id.tabs);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.app_bar_crea_operatore);
        // `getSerializableExtra` yields null when the extra is absent, which is how creation mode
        // is selected.
        modCassiere = (Cassiere) getIntent().getSerializableExtra("MODIFICA CASSIERE");

        isCopied = getIntent().getBooleanExtra("COPIA_CASSIERE", false);

        // The edit title is used only for a real edit; both plain creation and copying fall to the
        // creation title.
        if ((modCassiere != null) && (!isCopied))
            setToolBar(R.string.el_22);
        else
            setToolBar(R.string.dl_6);

        dbHandler = DBHandler.getInstance(this);

        // Layout params heights are raw pixels, so the 35 here is not scaled by screen density.
        ViewGroup.LayoutParams params = tabLayout.getLayoutParams();
        params.height = 35;

        tabLayout.setLayoutParams(params);

        // Clears any views already in the pager before a fresh adapter is attached.
        viewPager.removeAllViews();
        ViewPagerAdapter viewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());

        //tab generali
        ccTabTastiFunzione = new CCTabTastiFunzione(modCassiere, this, ao, configuration, cassiere);
        // The general tab takes the function-keys fragment, so `ccTabTastiFunzione` must be
        // constructed first; the movements and sales tabs below depend on it in the same way.
        cCTabGenerali = new CCTabGenerali(modCassiere, ccTabTastiFunzione, ao, isCopied);
        // Tabs appear in the order `addFragment` is called, so moving these blocks reorders the
        // tabs on screen.
        viewPagerAdapter.addFragment(cCTabGenerali, "Generale");

        //tab tasti funzione
        viewPagerAdapter.addFragment(ccTabTastiFunzione, "Tasti Funzione");

        //tab scontrino
        cCTabMovimenti = new CCTabMovimenti(modCassiere, configuration, ccTabTastiFunzione);
        viewPagerAdapter.addFragment(cCTabMovimenti, "Scontrino");

        //tab vendite
        cCTabVendite = new CCTabVendite(modCassiere, ao, configuration, ccTabTastiFunzione);
        viewPagerAdapter.addFragment(cCTabVendite, "Vendite");

        //tab anagrafica
        cCTabAnagrafica = new CCTabAnagrafica(modCassiere, ao);

        viewPagerAdapter.addFragment(cCTabAnagrafica, "Anagrafica");

        // Always constructed, even on the lite edition where it is never added, because the save
        // handler calls its getters unconditionally.
        ccTabCardWyFidelity  = new CCTabCardWyFidelity(modCassiere, ao);

        // The tab title depends on the Wyfidelity licence: with it active the tab covers fidelity,
        // gift and prepaid cards; otherwise it is labelled as fidelity only.
        if(!ao.isLite())
        viewPagerAdapter.addFragment(ccTabCardWyFidelity, ao.CheckWyfidelityLicenceActivation() ?  "Fidelity,gift e Prepagate" : "Fidelity card");

        //tab statistiche
        cCTabStatistiche = new CCTabStatistiche(modCassiere);
        viewPagerAdapter.addFragment(cCTabStatistiche, "Statistiche");

        //tab ristorazione
        cCTabRistorazione = new CCTabRistorazione(modCassiere, ao, cCTabGenerali);
        // Built with a reference to the general tab and constructed regardless of the restaurant
        // check, again so its getters stay callable on save.
        if (ao.isRistorazione()) {
            viewPagerAdapter.addFragment(cCTabRistorazione, "Ristorazione");
        }

        //tab wydelivery
        ccTabWydelivery = new CCTabWydelivery(modCassiere);
        // Both conditions must hold: the module must be active and the edition must not be lite;
        // failing either leaves the fragment built but not shown.
        if (ao.getModuloWydeliveryActive())
            if(!ao.isLite()) viewPagerAdapter.addFragment(ccTabWydelivery, "Wydelivery");

        viewPager.setAdapter(viewPagerAdapter);
        // At most nine tabs can be added (five fixed, fidelity, statistics, restaurant,
        // wydelivery), so a limit of 10 keeps every page alive and its state readable when saving
        // from any tab.
        viewPager.setOffscreenPageLimit(10);
        // Builds one tab per adapter page and keeps tab selection and pager swipes in sync.
        tabLayout.setupWithViewPager(viewPager);

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {

                // Hides the soft keyboard on each tab switch so a field focused on the previous
                // page does not keep it open over the new one.
                View view = getCurrentFocus();
                if (view != null) {
                    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.creaanagrafica, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the save item is handled here; every item, including save, still reaches the
        // superclass call at the end.
        int id = item.getItemId();

        // salvataggio
        if (id == R.id.action_creaAnagrafica) {

            //recupero lista operatori
            final ArrayList<Cassiere> cassieriList = dbHandler.getCassieri();

            //controllo nominativo vuoto
            if(cCTabGenerali.getNominativo().isEmpty()){
                // Returning right away leaves the confirmation dialog unbuilt, so nothing is saved
                // while the name is blank.
                MessageController.generateMessage(this, cassiere, DialogType.WARNING, "E' necessario digitare una password valida!", null);
                return true ;
            }

            //conferma salvataggio
            final ConfirmDialog confirmDialog = new ConfirmDialog(this);
            confirmDialog.setTitle(R.string.ma_str43);
            confirmDialog.setSubtitle(R.string.el_23);
            confirmDialog.setNegativeButton(android.R.string.no, null);
            confirmDialog.setIcon(R.drawable.ic_dialog_ok);
            // Declared final so the positive-button lambda can capture it; 0 marks a new record,
            // for both creation and copying.
            final int id_operatore;

            if ((modCassiere != null) && (!isCopied)) {
                id_operatore = modCassiere.getId();
            } else {
                id_operatore = 0;
            }

            // Everything below runs only when the user confirms; the negative button has no
            // listener.
            confirmDialog.setPositiveButton(android.R.string.yes, v -> {

                //se più di un cassiere in tabella e password vuota
                if((cassieriList.size() > 1) && (cCTabGenerali.getPassword().trim().isEmpty())){
                    MessageController.generateMessage(this, cassiere, DialogType.WARNING, "E' necessario digitare una password valida!", null);
                    return;
                }

                //creo oggetto cassiere
                Cassiere mcassiere = new Cassiere(id_operatore, cCTabGenerali.getNominativo(), cCTabGenerali.getPassword(),
                        cCTabVendite.getCheckContanti(), cCTabVendite.getCheckCarta(), cCTabVendite.getCheckAssegni(),
                        cCTabVendite.getCheckAltro(), cCTabVendite.getCheckCredito(),
                        cCTabMovimenti.getCheckEliminaMovimenti(), cCTabMovimenti.getCheckEliminaFatture(),
                        cCTabMovimenti.getCheckChiusuraNonF(), cCTabGenerali.getCheckSvuotaT(),
                        cCTabMovimenti.getChkApriCassetto(), cCTabVendite.getCheckEliminaRigo(),
                        cCTabVendite.getCheckModificaRigo(), cCTabVendite.getCheckScontoRigoi(), cCTabVendite.getCheckIncrementaQty(),
                        cCTabVendite.getCheckDecrementoQty(), cCTabVendite.getCheckAddVariante(), cCTabVendite.getCheckRemoveVariante(),
                        cCTabVendite.getCheckAddCommento(), cCTabMovimenti.getCheckScontrinoNonF(),
                        cCTabMovimenti.getCheckScontrinoF(), cCTabMovimenti.getCheckScontrinoCortesia(),
                        cCTabMovimenti.getCheckStampaFattura(), cCTabStatistiche.getCheckConsulta(),
                        cCTabStatistiche.getCheckStampa(), cCTabStatistiche.getCheckPeriodi(), cCTabVendite.getCheckSvuotaTavolo(), cCTabVendite.getCheckDividiTavolo(),
                        cCTabVendite.getCheckSpostaTavolo(), cCTabVendite.getCheckUnisciTavolo(), cCTabVendite.getCheckPrenotaTavolo(),
                        cCTabVendite.getCheckSvuotaTuttiTavoli(), cCTabVendite.getCheckConsultaPrenotazione(),
                        cCTabGenerali.getCheckEsportaExcel(),
                        cCTabAnagrafica.getCheckCreaProdotto(), cCTabAnagrafica.getCheckeliminaProdotto(), cCTabAnagrafica.getCheckModificaProdotto(),
                        cCTabAnagrafica.getCheckCreaListino(), cCTabAnagrafica.getCheckeliminaListino(), cCTabAnagrafica.getCheckModificaListino(),
                        cCTabAnagrafica.getCheckCreaAliquota(), cCTabAnagrafica.getCheckeliminaAliquota(), cCTabAnagrafica.getCheckModificaAliquota(),
                        cCTabAnagrafica.getCheckCreaCategorie(), cCTabAnagrafica.getCheckEliminaCategorie(), cCTabAnagrafica.getCheckModificaCategorie(),
                        cCTabAnagrafica.getCheckCreaPulsanti(), cCTabAnagrafica.getCheckEliminaPulsanti(), cCTabAnagrafica.getCheckModificaPulsanti(),
                        cCTabGenerali.getCheckGesCassieri(), cCTabGenerali.getCheckConfiguration(),
                        cCTabRistorazione.getCheckCreaVarianti(), cCTabRistorazione.getCheckModificaVarianti(), cCTabRistorazione.getCheckEliminaVarianti(),
                        cCTabRistorazione.getCheckCreaCommenti(), cCTabRistorazione.getCheckModificaCommenti(), cCTabRistorazione.getCheckeliminaCommenti(),
                        cCTabRistorazione.getCheckCreaSale(), cCTabRistorazione.getCheckModificaSale(), cCTabRistorazione.getCheckEliminaSale(),
                        cCTabRistorazione.getCheckCreaTavoli(), cCTabRistorazione.getCheckModificaTavoli(), cCTabRistorazione.getCheckeliminaTavoli(),
                        cCTabRistorazione.getCheckCreaCamerieri(), cCTabRistorazione.getCheckModificaCamerieri(), cCTabRistorazione.getCheckEliminaCamerieri(),
                        cCTabRistorazione.getCheckCreaStampanti(), cCTabRistorazione.getCheckModificaStampanti(), cCTabRistorazione.getCheckeliminaStampanti(),
                        cCTabGenerali.getCheckTabacchi(), cCTabAnagrafica.getCheckCreaClienti(), cCTabAnagrafica.getCheckModificaClienti(), cCTabAnagrafica.getCheckEliminaClienti(),
                        ccTabTastiFunzione.getChkResoManuale(),
                        cCTabVendite.getCheckGestioneTurni(),
                        ccTabWydelivery.getGestioneOrdiniWydelivery(), ccTabWydelivery.getStampaOrdiniWydelivery(),
                        ccTabWydelivery.getEliminaOrdiniWydelivery(), ccTabWydelivery.getStatiOrdiniWydelivery(),
                        ccTabWydelivery.getScontrinaOrdiniWydelivery(),
                        cCTabMovimenti.getMovimentiGestionali(), cCTabMovimenti.getEliminaMovimentiGestionali(),
                        cCTabVendite.getCheckCreditoSegueFattura(),
                        cCTabStatistiche.getPerCassiere(),
                        cCTabVendite.getCheckModificaMovimentoTrasmesso(), cCTabMovimenti.getChkModificaOperazioneCassa(),
                        cCTabMovimenti.getChkEliminaOperazioneCassa(), cCTabVendite.getCheckChiusuraContanti(),
                        cCTabGenerali.getCheckGestioneScorte(),

                        //GESTIONE FIDELITY CARD, GIFT CARD E CARD PREPAGATE

                        ccTabCardWyFidelity.getCreaFidelity(), ccTabCardWyFidelity.getModificaFidelity(),
                        ccTabCardWyFidelity.getEliminaFidelity(), ccTabCardWyFidelity.getModificaPunti(),
                        ccTabCardWyFidelity.getFunzioniFidelity(), ccTabCardWyFidelity.getCreaProfilo(),
                        ccTabCardWyFidelity.getModificaProfilo(), ccTabCardWyFidelity.getEliminaProfilo(),
                        ccTabCardWyFidelity.getCreaGiftCard(), ccTabCardWyFidelity.getModificaGiftCard(),
                        ccTabCardWyFidelity.getEliminaGiftCard(), cCTabVendite.getCheckPagamentoGiftCard(),
                        ccTabCardWyFidelity.getRistampaGiftCard(), ccTabCardWyFidelity.getBloccaRicerca(),
                        ccTabCardWyFidelity.getUsaGiftCardScaduta(), ccTabCardWyFidelity.getGeneraPdfGiftCard(),
                        ccTabCardWyFidelity.getGeneraPdfFidelity(), ccTabCardWyFidelity.getBloccaRicercaFidelity(),
                        ccTabCardWyFidelity.getConsultazioneMovGift(), ccTabCardWyFidelity.getConsultaMovFidelity(),
                        ccTabCardWyFidelity.getPdfGiftARilascio(), ccTabCardWyFidelity.getPdfFidelityARilascio(),
                        cCTabGenerali.getShowMessaggi(),

                        cCTabVendite.getCheckPagamentoSatisPay(),
                        cCTabMovimenti.getChiusuraFiscale(),
                        //GESTIONE PREPAGATE

                        ccTabCardWyFidelity.getSwtCreaPrepagata(), ccTabCardWyFidelity.getSwtModificaPrepagata(), ccTabCardWyFidelity.getSwtEliminaPrepagata(),
                        cCTabVendite.getCheckPagamentoPrepagata(), ccTabCardWyFidelity.getSwtRistampaPrepagata(), ccTabCardWyFidelity.getSwtBloccaRicercaPrepagata(),
                        ccTabCardWyFidelity.getSwtUsaPrepagataScaduta(), ccTabCardWyFidelity.getSwtGeneraPdfPrepagata(), ccTabCardWyFidelity.getSwtConsultaMovPrepagata(),
                        ccTabCardWyFidelity.getSwtRilascioPdfPrepagata(), ccTabCardWyFidelity.getSwtRicaricaPrepagata(), ccTabCardWyFidelity.getSwtBloccaCard(),
                        ccTabCardWyFidelity.getSwtTrasferisciCard(),

                        cCTabVendite.getCheckSaltaCoperto(), cCTabGenerali.getConfGenerali(),
                        cCTabVendite.getCheckVariantiImportoZero(), cCTabMovimenti.getVisualizzaMovGestionali(), cCTabGenerali.getIncrementaScorte(),
                        cCTabGenerali.getDecrementaScorte(), cCTabGenerali.getStampaScorte(), cCTabGenerali.getCreaScorte(),
                        cCTabGenerali.getModificaScorte(), cCTabGenerali.getEliminaScorte(), cCTabGenerali.getShowInfoSale(),
                        cCTabGenerali.getPrezzoLibero(), cCTabAnagrafica.getCheckCreaPulsantiSconto(), cCTabAnagrafica.getCheckModificaPulsantiSconto(), cCTabAnagrafica.getCheckeliminaPulsantiSconto(),
                        cCTabGenerali.getStampaAnnulloComanda(), cCTabVendite.getCheckChiusuraCarte(), cCTabGenerali.getShowScorte(),
                        cCTabGenerali.getCreaAsportoDaBanco(), cCTabMovimenti.getFondoCassa(), cCTabMovimenti.getVersamento(),
                        cCTabMovimenti.getPrelievo(), cCTabMovimenti.getInventario(), cCTabMovimenti.getFunzioniAvanzate(),
                        cCTabRistorazione.getCheckeliminaAsporto(), cCTabRistorazione.getCheckmodificaAsporto(), cCTabRistorazione.getCheckcreaAsporto(),
                        cCTabMovimenti.getEliminaNoStampanti(), cCTabVendite.getCheckDivConto(), cCTabGenerali.getShowTastoPrezzo(),
                        cCTabVendite.getCheckCreaAcconto(), cCTabVendite.getCheckModificaAcconto(), cCTabVendite.getCheckEliminaAcconto(),
                        cCTabVendite.getCheckGestioneAcconto(), cCTabVendite.getCheckAccontiScaduti(), cCTabVendite.getCheckAccontiDataScadenza() );

                //salvataggio cassiere
                int returnCreaCassiere = dbHandler.creaCassiere(mcassiere, id_operatore > 0);

                // Return codes: -9 shows the warning in `el_24`, 0 means success, and any other
                // value is turned into an error message further down.
                if(returnCreaCassiere == -9) {
                    MessageController.generateMessage(this, cassiere, DialogType.WARNING, R.string.el_24);
                }
                else if(returnCreaCassiere == 0) {

                    // An edit already knows its id; a new or copied operator starts at 0 and needs
                    // the stored id looked up.
                    int idCassiere = id_operatore;

                    if(idCassiere == 0) {
                        // The new row is found again through `getCassiere` called with 0 and the
                        // entered password, so this lookup depends on the password identifying the
                        // just-saved cashier.
                        idCassiere = dbHandler.getCassiere(0, mcassiere.getPassword()).getId();
                    }

                    //inserisco le combo box tasti funzione del cassiere
                    dbHandler.inserisciTastiFunzioni(ccTabTastiFunzione.getFunzioniCassieri(), idCassiere);

                    // After a successful save the app is relaunched from the splash screen, and
                    // this screen finishes so Back cannot return to it.
                    final Intent refresh = new Intent(this, SplashScreenActivity.class);
                    startActivity(refresh);
                    finish();
                }
                else {

                    // Codes other than 0 and -9 are passed to `TraduceMessageBase` to get the text
                    // shown in the error dialog.
                    MessageController.generateMessage(this, cassiere, DialogType.ERROR, new TraduceMessageBase().traduceMessage(returnCreaCassiere), null);
                }
            });

            // The dialog is shown without blocking, so control goes straight on to the superclass
            // call while the user decides.
            confirmDialog.show();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void goBack() {
        // Back returns to the operators list, passing `thisTavolo` along through `createIntent`,
        // and finishes this screen so it is not left on the stack.
        startActivity(createIntent(OperatorsActivity.class, thisTavolo));
        finish();
    }
}
