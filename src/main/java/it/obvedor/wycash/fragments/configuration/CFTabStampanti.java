/*
 * Shows the printer settings as three swipeable sub-tabs (fiscal, pre-bill and management
 * printers) and passes their values to the caller through one-line getters that read the matching
 * sub-tab. The sub-tabs are created in onCreateView, so every getter that reads a tab without a
 * null check needs the view to have been built first. Several fiscal options are forced to 0 when
 * no fiscal printer is selected. getStpComandaPreconto combines several pre-bill getters into a
 * print command, and only does so for a thermal pre-bill printer.
 */
package it.obvedor.wycash.fragments.configuration;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import it.obvedor.wycash.R;
import it.obvedor.wycash.adapters.ViewPagerAdapter;
import it.obvedor.wycash.fragments.configuration.stampanti.CFTabStampantiGestionale;
import it.obvedor.wycash.fragments.configuration.stampanti.CFTabStampantiPreconto;
import it.obvedor.wycash.fragments.configuration.stampanti.CFTabStampantiTelematica;
import it.obvedor.wycash.models.StpComanda;
import it.obvedor.wycash.models.activation.ActivationObject;
import it.obvedor.wycash.models.cf.Configuration;
import it.obvedor.wycash.models.modelli.ModelloBasePrinter;
import it.obvedor.wycash.models.users.Cassiere;

public class CFTabStampanti extends Fragment {

    /**
     * Held only so that onCreateView can pass it to the sub-tabs; a null value marks an instance
     * the system recreated, which onCreate then removes.
     */
    private final Configuration configuration;
    private final ActivationObject ao;
    /**
     * Passed only to the Telematica tab.
     */
    private final boolean have2monitor;

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private ViewPagerAdapter adapter;

    /**
     * The three tab fields stay null until onCreateView runs, and they are replaced each time the
     * view is rebuilt.
     */
    private CFTabStampantiGestionale tabGestionale;
    private CFTabStampantiPreconto tabPreconto;

    private final Cassiere cassiere;
    private CFTabStampantiTelematica tabTelematica;
    /**
     * The arguments are only stored here; the sub-tabs that use them are built later, in
     * onCreateView.
     */
    public CFTabStampanti(Cassiere cassiere, Configuration configuration, ActivationObject ao, boolean have2monitor) {
        this.configuration = configuration;
        this.cassiere = cassiere;
        this.ao = ao;
        this.have2monitor = have2monitor;
    }

    /**
     * Used only by the system when it rebuilds the screen: such a tab has none of its data and
     * removes itself, so the screen's new tab takes its place.
     */
    public CFTabStampanti() {
        this(null, null, null, false);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (configuration == null)
            getParentFragmentManager().beginTransaction().remove(this).commit();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.cf_stampanti_fragment, container, false);

        tabLayout = rootView.findViewById(R.id.tabs);
        viewPager = rootView.findViewById(R.id.pager);

        // The child fragment manager makes the sub-tabs nested fragments whose lifecycle follows
        // this one.
        adapter = new ViewPagerAdapter(getChildFragmentManager());

        tabGestionale = new CFTabStampantiGestionale(configuration, ao);
        tabPreconto = new CFTabStampantiPreconto(cassiere, configuration, ao);
        tabTelematica = new CFTabStampantiTelematica(configuration, ao, have2monitor);

        // The order of the addFragment calls sets the tab order, with Telematica first at position
        // 0.
        adapter.addFragment(tabTelematica, "Telematica");
        adapter.addFragment(tabPreconto, "Preconto");
        adapter.addFragment(tabGestionale, "Gestionale");

        // The tabs are linked to the pager before it has an adapter; the TabLayout builds its tabs
        // from the pager's titles once setAdapter runs below.
        tabLayout.setupWithViewPager(viewPager);

        // A limit of 5 is more than the three pages, so all sub-tab views stay alive even when
        // hidden, and the getters can read widgets on tabs that are not on screen.
        viewPager.setOffscreenPageLimit(5);
        viewPager.setAdapter(adapter);

        return rootView;
    }

    public int getStampaBarcodeScontirno(){
        return tabTelematica.getStampaBarcodeScontirno();
    }

    public int getGestioneDisplayEsterno() {
        return tabTelematica.getGestioneDisplayEsterno();
    }

    /**
     * With no fiscal printer selected (index 0) this returns 0 whatever the tab shows; otherwise
     * it returns the tab's value.
     */
    public int getXml70 (){
        if(getStampanteFiscale() == 0) return 0;
        return tabTelematica.getXml70();
    }

    public int getArrotondamentoDL (){
        if(getStampanteFiscale() == 0) return 0;
        return tabTelematica.getArrotondamentoDL();
    }

    public int getStampanteFiscale(){
        return tabTelematica.getStampanteFiscale();
    }

    public ModelloBasePrinter getStampanteGestionaleItem(){
        return tabGestionale.getStampanteGestionaleItem();
    }

    public String getStampanteGestionaeIp(){
        return tabGestionale.getStampanteGestionaeIp();
    }

    public int getStampanteGestionali(){
        return tabGestionale.getStampanteGestionali();
    }

    public  ModelloBasePrinter getStampanteFiscaleItem() { return tabTelematica.getStampanteFiscaleItem(); }

    public String getStampanteFiscaleIp(){
        return tabTelematica.getStampanteFiscaleIp();
    }

    public int getAttivaDrawerConMovGestionali(){
        return tabPreconto.getAttivaDrawerConMovGestionali();
    }

    public int getStampanteFiscaleBloccaScontrino(){
        return tabTelematica.getStampanteFiscaleBloccaScontrino();
    }

    public void disableBloccaScontrino(){
        tabTelematica.disableBloccaScontrino();
    }


    public void activeArrotondamento(){
        tabTelematica.activeArrotondamento();
    }

    public int gestioneDisplay(){
        return tabTelematica.gestioneDisplay();
    }

    /**
     * Same rule as getXml70: fiscal printer index 0 forces 0, so a stale checkbox on the fiscal
     * tab is ignored.
     */
    public int getchkNumerazioneComande(){
        if (getStampanteFiscale() == 0) return 0;
        return tabTelematica.getchkNumerazioneComande();
    }

    public int getChkGiornalieroReparti(){
        if (getStampanteFiscale() == 0) return 0;
        return tabTelematica.getChkGiornalieroReparti();
    }

    public int getChkGiornalieroIva(){
        if (getStampanteFiscale() == 0) return 0;
        return tabTelematica.getChkGiornalieroIva();
    }

    public int getChkBloccaVenZero(){
        if (getStampanteFiscale() == 0) return 0;
        return tabTelematica.getChkBloccaVenZero();
    }


    /**
     * Returns the constant 0 and reads no tab.
     */
    public int getUsaScontoAPagare(){ return 0; }

    public int getStampantePreconto(){
        return tabPreconto.getStampantePreconto();
    }

    public int getPrecontoShowConfigurazione(){
        return tabPreconto.getChkShowConfigurazione();
    }

    public int getPrecontoRaggruppa(){
        return tabPreconto.getChkShowRaggruppa();
    }

    public int getCopiePreconto(){
        return tabPreconto.getSpnCopiePreconto();
    }

    public ModelloBasePrinter getStampantePrecontoItem(){
        return tabPreconto.getStampantePrecontoItem();
    }

    public String getStampantePrecontoIp(){
        return tabPreconto.getStampantePrecontoIp();
    }

    public int getStampantePrecontoFunzione(){
        return tabPreconto.getStampantePrecontoFunzione();
    }

    public int getTypeScDigitale(){
        return tabTelematica.getTypeScDigitale();
    }

    public String getImage600Bg() {
        return tabTelematica.getImage600Bg();
    }

    public int getGestioneTallon(){
        return tabTelematica.getGestioneTallon();
    }

    public int getStampaVariantiFiscale() {
        return tabTelematica.getStampaVariantiFiscale();
    }

    public int getStampaCassiereAFineScontrino(){
        return tabTelematica.getStampaCassiereAFineScontrino();
    }

    public int getStampaTavoloESala(){ return tabTelematica.getStampaTavoloESala();  }

    public void setOnItemFiscaleSelected(AdapterView.OnItemSelectedListener listener) {
        // The null check lets this be called before onCreateView; in that case the listener is
        // dropped and not stored for later.
        if (tabTelematica != null) tabTelematica.setOnItemFiscalSelectedListner(listener);
    }

    public int getStampaRescontoCategorie() {
        return tabTelematica.getStampaRescontoCategorie();
    }

    public int getStampaMovGestionaliPreconto() {
        return tabPreconto.getStampaMovGestionaliPreconto();
    }

    public int getStampaRapportoAChiusuraFiscale(){
        return tabTelematica.getStampaRapportoAChiusuraFiscale();
    }

    public int getStampaRapportoAChiusuraNonFiscale(){
        return tabTelematica.getStampaRapportoAChiusuraNonFiscale();
    }

    public int stampaPRProdZero(){
        return tabPreconto.stampaProdZero();
    }

    public int stampaFiscalProdZero(){
        return tabTelematica.stampaProdZero();
    }

    /**
     * Returns the constant 0 and reads no tab.
     */
    public int getGestioneAccodamentoScontrino(){
        return 0;
    }
    public int getDoubleWitdhTallons() { return tabTelematica.getDoubleWitdhTallons(); }

    public int getTallonsSeparati() { return tabTelematica.getTallonsSeparati();  }

    public boolean needIpStampanteFiscale(){ return tabTelematica.needIpStampanteFiscale(); }

    public boolean needIpStampantePreconto(){
        return tabPreconto.needIpStampantePreconto();
    }

    public boolean needIpStampanteGestionale(){
        return tabGestionale.needIpStampanteGestionale();
    }

    public int getStampaRaggruppaPietanze() { return tabTelematica.getStampaRaggruppaPietanze();  }

    /**
     * Returns null unless the selected pre-bill printer model is thermal. If the pre-bill tab
     * already holds a command, that command is reused with its description and IP rewritten;
     * otherwise a new one is built with fixed settings. Either way the IP is blank when the model
     * does not use one.
     */
    public StpComanda getStpComandaPreconto(){
        StpComanda s = tabPreconto.getStpComanda();

        if(getStampantePrecontoItem().isTermic()){
            if(s != null){

                s.setDescrizione("PRECONTO");

                // The IP is cleared when the model has no network address, so a value typed
                // earlier in the IP field is not kept on a printer that does not use it.
                if(getStampantePrecontoItem().needIp())
                    s.setIpAddress(getStampantePrecontoIp());
                else s.setIpAddress("");

                return s;
            }else{
                // The constructor gets the label, IP, printer index and model, and a fixed list of
                // positional values whose meaning is defined by StpComanda.
                s = new StpComanda("PRECONTO", getStampantePrecontoIp(), 0,
                    0, 0, 1, 0, getStampantePreconto(),
                    getStampantePrecontoItem(), -1, 0, 0, 0, 0,
                    0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                    0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                    0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                    0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                    1, 0, 1, 1, 1,
                    1, 1, 1, 0, 0);

                // The constructor above always received the typed IP; it is blanked here for
                // models that do not need one, matching the reuse branch.
                if(!getStampantePrecontoItem().needIp())
                    s.setIpAddress("");

                return s;
            }

        }else return null;
    }

    public String getMessaggeEmail(){
        return tabTelematica.getMessaggeEmail();
    }

    public String getTextCodaFooter(){
        // Returns "" if the Telematica tab is not built yet or has no footer text; when a value
        // exists, the tab getter is called twice.
        return (tabTelematica != null && tabTelematica.getTextCodaFooter() != null) ? tabTelematica.getTextCodaFooter() : "";
    }

    public String getTextCodaHeader(){
        return (tabTelematica != null && tabTelematica.getTextCodaHeader() != null) ? tabTelematica.getTextCodaHeader() : "";
    }

}
