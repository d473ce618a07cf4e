/*
 * Holds one point-of-sale configuration, built from a long list of raw values. In that list, each
 * integer flag becomes a boolean that is true only for the value 1, and integer codes become enum
 * values. Most settings are final and exposed through getters. The payment terminal list, colour
 * settings, printer and scale models, bill setup and the conto romana flag are filled or changed
 * after construction through setters. Terminal queries either read the configured terminal list
 * directly or read a copy that can gain a synthetic Pagamico terminal from the drawer
 * configuration. The Satispay key ID is kept decoded in memory and re-encoded with random padding
 * when it is saved, and several helpers turn stored codes into column counts, day counts or
 * platform names.
 */
package it.obvedor.wycash.models.cf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.controllers.FileManagerController;
import it.obvedor.wycash.controllers.ImageController;
import it.obvedor.wycash.controllers.WycashController;
import it.obvedor.wycash.evalue.ModDigitType;
import it.obvedor.wycash.evalue.RichiestaOpType;
import it.obvedor.wycash.evalue.RowFunction;
import it.obvedor.wycash.evalue.SatisPayType;
import it.obvedor.wycash.evalue.ScDigitaleSendType;
import it.obvedor.wycash.models.activation.ActivationObject;
import it.obvedor.wycash.models.drawer.AbstractDrawerConfiguration;
import it.obvedor.wycash.models.drawer.PagamicoConfiguration;
import it.obvedor.wycash.models.ftpa.gyb.GetYourBillSetup;
import it.obvedor.wycash.models.modelli.ModelBilancia;
import it.obvedor.wycash.models.modelli.ModelPrinter;
import it.obvedor.wycash.models.modelli.ModelloPos;
import it.obvedor.wycash.models.pos.AbstractPosCF;
import it.obvedor.wycash.models.pos.ArgenteaCF;
import it.obvedor.wycash.models.pos.EPay17;
import it.obvedor.wycash.utils.DebugLogger;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Instances are mostly read-only after construction; the exceptions are the non-final fields and
 * the two lists whose contents setPosCFS and setConfColori replace.
 */
public class Configuration {
    private final int id;
    private final boolean giornaLieroReparti;
    private final boolean giornalieroIva;
    private final String serieFattura;
    private final int funzionePreconto;
    private final boolean barcodeCodiciBilancia;
    private final boolean visualizzaPreferiti;
    private final int idIvaCoperto;
    private final int idIvaServizio;
    private final int gestioneDisplay;
    private final int idListinoVendita;
    private final double servizio;
    private final boolean bloccaScontrino;
    private final boolean displayEsterno;
    private final boolean stampaScontrinoBarcode;
    private final int divisioneContoBanco;
    private final boolean gestioneAccodamentoScontrino;
    private final String serieFatturaDiretta;
    private final int idIvaAsporto;
    private final int actionAfterPrintComanda;
    private final boolean notificaPreconto;
    private final int autoCloseNotificaPreconto;
    private final boolean dialogVariantiProdotto;
    private final boolean notificaMessaggiCamerieri;
    private final int autoCloseMessaggiCamerieri;
    /**
     * Keyboard mode decoded from its integer code in the constructor and returned by
     * getKeyboardMode.
     */
    private ModDigitType mod_digit_type;
    private final double limiteImportoPrezzoLibero;
    /**
     * Not final because setContoRomana can change it after construction, so it can differ from the
     * value first passed in.
     */
    private boolean contoRomana;
    private final String descrizioneCoperto;
    private final int tipoAvvioRistorazione;
    private final String serieNotaCredito;
    private final String denominazionePuntoVendita;
    private final int stampaTicketComande;
    private final boolean useWydelivery;
    private final int idListinoPiattaforme;
    private final int copieWydelivery;
    private final boolean bloccaProdottiZero;
    private final int hourDelayBackUpLocal;
    private final int layoutVisualizzazionePulsanti;
    private final int pulsanteVisualizzazione;
    private final boolean comandaChiusuraScontrino;
    private final boolean gestioneTallon;
    private final boolean xml70;
    private final boolean arrotondamentoDL;
    private final boolean flagVoceVenditaGenerica;
    private final int idVoceGenerica;
    private final int idIvaVenditaGenerica;
    private final boolean usaScontoAPagare;
    private final boolean stampaVariantiFiscale;
    private final String logoPuntoVendita;
    private final String normativaFidelity;
    private final String normativaGift;
    private final boolean updateTabaccoDescrizione;
    private final boolean stampaCassiere;
    private final boolean stampaTavoloSala;
    private final boolean invioImmediatoFatture;
    private final int confDescPulsanteWynote;
    private final String normativaPrepagate;
    private final boolean restoTicketPrepagata;
    private final boolean restoTicket;
    private final boolean logoffScontrino;
    private final boolean logoffMovGestionale;
    private final boolean logoffPreconto;
    private final boolean logoffComanda;
    private final boolean preferitiWyNote;
    private final boolean stampaRiepilogoAvanzaTurno;

    private final boolean doppiaCopiaScontrinoNft;
    private final int tmpStampaOrdineWyDelivery;
    private final boolean stampaRaggruppatoStampante;
    private final int idListinoAsporto;

    private final boolean stampaResocontoCategorie;
    private final boolean stampaMovGestionali;
    private final boolean checkProdottiAPeso;
    private final boolean insRaggrupatoWynote;
    private final boolean stampaComandaTurni;
    private final boolean stampaRapportoACF;
    private final boolean noConfermaACmdChiusura;
    private final boolean numerazioneComandaIncrementale;
    private final String descUscitaImmediata;
    private final String messaggioEmail;
    private final String tokenSatispay;
    /**
     * Holds the plain key ID: the constructor decodes the stored form, and getKeyIdSatispayToSave
     * produces a fresh stored form from it.
     */
    private final String keyIdSatispay;
    private final boolean doubleWidthTallons;
    private final boolean escludiTabacchiImport;
    private final int idListinoTabacchiImport;
    private final boolean stampaTallonSeparati;
    private final boolean raggruppaProdottiInVendita;
    private final boolean stampaRapportoANCF;
    private final String textHeaderCoda;
    private final String textFooterCoda;
    private final int confVariantiFrazio;
    private final int confFrazionArrotondamento;
    private final boolean tabacchiUpdateUnitMin;
    private final boolean syncMovGest;
    private final int typeScDigitale;
    private final String imageMonitor600;
    private final boolean venditaAReparto;
    private final boolean gestioneDisplaySecondario;
    private final int typeSatisPay;
    private final boolean precontoShowOp;
    private final boolean precontoRaggruppa;
    private final int precontoCopie;
    /**
     * Action bound to a left swipe on a row, resolved from its integer code by
     * RowFunction.getFunctionBy at construction.
     */
    private final RowFunction swipeLeft;
    private final RowFunction swipeRight;
    private GetYourBillSetup getYourBillSetup;
    /**
     * Configured payment terminals. The list object is created once and never reassigned; addPosCF
     * and setPosCFS change its contents, so a list obtained earlier from getPosCFS reflects later
     * changes.
     */
    private final List<AbstractPosCF> abstractPosCFS;
    private final AbstractDrawerConfiguration abstractDrawerConfiguration;
    /**
     * Drawer enable flag, kept apart from the drawer configuration itself: getDrawer returns the
     * configuration only while this is true.
     */
    private final boolean drawerActive;
    /**
     * Operation type for fiscal and management movements on the drawer, decoded from its integer
     * code by RichiestaOpType.fromValue.
     */
    private RichiestaOpType drawerFiscalMovGest;
    private final boolean printFiscalZero;
    private final boolean printPRZero;
    private DisplayCf displayCf;
    /**
     * Colour settings, empty after construction until setConfColori fills them; the same list
     * instance is kept for the object's lifetime.
     */
    private final ArrayList<ConfigurazioneColori> confColori;
    private final boolean stampaNotificaRistorazione;
    private final int gestioneMaxOrdinabile;
    private final String headerAcconto;
    /**
     * Validity code for deposits, not a day count; getValiditaAccontoByDay converts it to days.
     */
    private final int validitaAcconto;
    private final int idIvaAcconto;
    private final boolean stampaAccontoBarcode;
    private final int copieAcconto;
    /**
     * The scale model and the printer models below are not constructor parameters: each stays null
     * until its setter is called, so callers must handle null.
     */
    private ModelBilancia modelBilancia;
    private ModelPrinter modelloDelivery;
    private ModelPrinter modelloGestionale;
    private ModelPrinter modelloAcconto;
    private ModelPrinter modelloFattura;
    private ModelPrinter modelloPreconto;
    private ModelPrinter modelloEcr;

    /**
     * Takes every setting as a raw value. Any integer flag other than 1 (0, 2, -1 and so on)
     * becomes false. The Satispay key ID must be non-null and either empty or in the encoded form
     * produced by encodeKeyIdSatisPay, because it is decoded here. The terminal and colour lists
     * start empty and must be filled afterwards.
     */
    public Configuration(final int id, int giornaLieroReparti, int giornalieroIva, String serieFattura, int funzionePreconto, int barcodeCodiciBilancia, int visualizzaPreferiti,
                         int idIvaCoperto, int idIvaServizio, int gestioneDisplay, int idListinoVendita, double servizio, int bloccaScontrino,
                         int displayEsterno, int stampaScontrinoBarcode, int divisioneContoBanco, int gestioneAccodamentoScontrino, String serieFatturaDiretta,
                         int idIvaAsporto, int actionAfterPrintComanda, int notificaPreconto, int autoCloseNotificaPreconto, int dialogVariantiProdotto, int notificaMessaggiCamerieri,
                         int autoCloseMessaggiCamerieri, int mod_digit_type, double limitePrezzoLibero, int contoRomana, String coperto, int tipoAvvioRistorazione, String serieNc,
                         String denominazionePuntoVendita, int stampaTicketComande, int useWydelivery, int idListinoPiattaforme, int copieWydelivery, int bloccaProdottiZero, int hourDelayBackUpLocal,
                         int layoutPulsante, int pulsanteVisualizzazione, int comandaChiusuraScontrino, int gestioneTallon, int xml70, int arrotondamentoDL, int flagVoceGenerica,
                         int idVoceGenerica, int idIvaGenerica, int usaScontoAPagare, int stampaVariantiFiscale, String logoPuntoVendita, String normativaFidelity,
                         String normativaGift, int stampa_descrizione, int stampaCassiere, int stampaTavoloSala, int inviaFattureImmediatamente, int typeDescPulsanteWynote,
                         String normativaPrepagate, int restoTicketPrepagata, int logoffScontrino, int logoffMovGestionale, int logoffPreconto, int logoffComanda,
                         int preferitiWyNote, int stampaRiepilogoAvanzaTurno, int doppiaCopiaScontrinoNft, int tmpStampaOrdineWyDelivery,
                         int stampaRaggruppatoStampante, int idListinoAsporto, int stampaResocontoCategorie, int restoTicketFlag, int stampaMovGest,
                         int checkProdottiPeso, int insRaggruppatoWyNote, int stampaComandeTurni, String descUscitaImmediata, String messaggioEmail, int stampaRapportoACF,
                         int noConfermaACmdChiusura, int numerazioneComandaIncrementale, String tokenSatispay, String keyIdSatispay, int doubleWidthTallons, int escludiTabacchiImport,
                         int idListinoTabacchiImport, int stampaTallonSeparati, int raggruppaProdottiInVendita, int stampaRapportoANCF, String textHeaderCoda, String textFooterCoda, int confVariantiFrazio,
                         int confFrazionArrotondamento, int tabacchiUpdateUnitMin, int syncMovGest, int typeScDigitale, String imageMonitor600, int typeSatisPay, int venditaAReparto, int gestioneDisplaySecondario,
                         int precontoShowOp, int precontoRaggruppa, int precontoCopie, int swipeLeft, int swipeRight, GetYourBillSetup getYourBillSetup, AbstractDrawerConfiguration abstractDrawerConfiguration, int enableEsternoDrawner, int fiscalMovGest, int printFiscalZero, int printPRZero, DisplayCf displayCf, int gestioneMaxOrdinabile,
                         int stampaNotificaRistorazione, String headerAcconto, int validitaAcconto, int idIvaAcconto, int stampaAccontoBarcode, int copieAcconto) {

        // Stored as true only when the raw value is exactly 1, following the same rule as every
        // other flag below.
        this.stampaNotificaRistorazione = stampaNotificaRistorazione == 1;
        // Starts empty; setConfColori fills it after construction.
        this.confColori = new ArrayList<>();
        this.id = id;
        this.giornaLieroReparti = giornaLieroReparti == 1;
        this.giornalieroIva = giornalieroIva == 1;
        this.serieFattura = serieFattura;
        this.funzionePreconto = funzionePreconto;
        this.barcodeCodiciBilancia = barcodeCodiciBilancia == 1;
        this.visualizzaPreferiti = visualizzaPreferiti == 1;
        this.idIvaCoperto = idIvaCoperto;
        this.idIvaServizio = idIvaServizio;
        this.gestioneDisplay = gestioneDisplay;
        this.idListinoVendita = idListinoVendita;
        this.servizio = servizio;
        this.bloccaScontrino = bloccaScontrino == 1;
        this.displayEsterno = displayEsterno == 1;
        this.stampaScontrinoBarcode = stampaScontrinoBarcode == 1;
        this.divisioneContoBanco = divisioneContoBanco;
        this.gestioneAccodamentoScontrino = gestioneAccodamentoScontrino == 1;
        this.serieFatturaDiretta = serieFatturaDiretta;
        this.idIvaAsporto = idIvaAsporto;
        this.actionAfterPrintComanda = actionAfterPrintComanda;
        this.notificaPreconto = notificaPreconto == 1;
        this.autoCloseNotificaPreconto = autoCloseNotificaPreconto;
        this.dialogVariantiProdotto = dialogVariantiProdotto == 1;
        this.notificaMessaggiCamerieri = notificaMessaggiCamerieri == 1;
        this.autoCloseMessaggiCamerieri = autoCloseMessaggiCamerieri;
        // The raw integer code becomes a ModDigitType here, so getKeyboardMode returns the enum
        // rather than the number.
        this.mod_digit_type = ModDigitType.fromValue(mod_digit_type);
        this.limiteImportoPrezzoLibero = limitePrezzoLibero;
        this.contoRomana = contoRomana == 1;
        this.descrizioneCoperto = coperto;
        this.tipoAvvioRistorazione = tipoAvvioRistorazione;
        this.serieNotaCredito = serieNc;
        this.denominazionePuntoVendita = denominazionePuntoVendita;
        this.stampaTicketComande = stampaTicketComande;
        this.useWydelivery = useWydelivery == 1;
        this.idListinoPiattaforme = idListinoPiattaforme;
        this.copieWydelivery = copieWydelivery;
        this.bloccaProdottiZero = bloccaProdottiZero == 1;
        this.hourDelayBackUpLocal = hourDelayBackUpLocal;
        // Layout code kept as an integer; getCollumPulsanti derives the button column count from
        // it.
        this.layoutVisualizzazionePulsanti = layoutPulsante;
        this.pulsanteVisualizzazione = pulsanteVisualizzazione;
        this.comandaChiusuraScontrino = comandaChiusuraScontrino == 1;
        this.gestioneTallon = gestioneTallon == 1;
        this.xml70 = xml70 == 1;
        this.arrotondamentoDL = arrotondamentoDL == 1;
        this.flagVoceVenditaGenerica = flagVoceGenerica == 1;
        this.idVoceGenerica = idVoceGenerica;
        this.idIvaVenditaGenerica = idIvaGenerica;
        this.usaScontoAPagare = usaScontoAPagare == 1;
        this.stampaVariantiFiscale = stampaVariantiFiscale == 1;
        this.logoPuntoVendita = logoPuntoVendita;
        this.normativaFidelity = normativaFidelity;
        this.normativaGift = normativaGift;
        // The parameter is named stampa_descrizione but fills the tobacco description update flag
        // returned by getUpdateTobaccoDescrizione.
        this.updateTabaccoDescrizione = stampa_descrizione == 1;
        this.stampaCassiere = stampaCassiere == 1;
        this.stampaTavoloSala = stampaTavoloSala == 1;
        this.invioImmediatoFatture = inviaFattureImmediatamente == 1;
        this.confDescPulsanteWynote = typeDescPulsanteWynote;
        this.normativaPrepagate = normativaPrepagate;
        this.restoTicketPrepagata = restoTicketPrepagata == 1;
        // The restoTicketFlag parameter comes late in the parameter list but feeds restoTicket,
        // separately from restoTicketPrepagata.
        this.restoTicket = restoTicketFlag == 1;
        this.logoffScontrino = logoffScontrino == 1;
        this.logoffMovGestionale = logoffMovGestionale == 1;
        this.logoffPreconto = logoffPreconto == 1;
        this.logoffComanda = logoffComanda == 1;
        this.preferitiWyNote = preferitiWyNote == 1;
        this.stampaRiepilogoAvanzaTurno = stampaRiepilogoAvanzaTurno == 1;
        this.doppiaCopiaScontrinoNft = doppiaCopiaScontrinoNft == 1;
        this.tmpStampaOrdineWyDelivery = tmpStampaOrdineWyDelivery;
        this.stampaRaggruppatoStampante = stampaRaggruppatoStampante == 1;
        this.idListinoAsporto = idListinoAsporto;
        this.stampaResocontoCategorie = stampaResocontoCategorie == 1;
        this.stampaMovGestionali = stampaMovGest == 1;
        this.checkProdottiAPeso = checkProdottiPeso == 1;
        this.insRaggrupatoWynote = insRaggruppatoWyNote == 1;
        this.stampaComandaTurni = stampaComandeTurni == 1;
        this.stampaRapportoACF = stampaRapportoACF == 1;
        this.noConfermaACmdChiusura = noConfermaACmdChiusura == 1;
        this.numerazioneComandaIncrementale = numerazioneComandaIncrementale == 1;
        this.descUscitaImmediata = descUscitaImmediata;
        this.messaggioEmail = messaggioEmail;
        this.tokenSatispay = tokenSatispay;
        // Decoding happens here, so the field holds the plain key ID. An empty input gives an
        // empty key, which makes haveSatispay false.
        this.keyIdSatispay = decodeKeyIdSatisPay(keyIdSatispay);
        this.doubleWidthTallons = doubleWidthTallons == 1;
        this.escludiTabacchiImport = escludiTabacchiImport == 1;
        this.idListinoTabacchiImport = idListinoTabacchiImport;
        this.stampaTallonSeparati = stampaTallonSeparati == 1;
        this.raggruppaProdottiInVendita = raggruppaProdottiInVendita == 1;
        this.stampaRapportoANCF = stampaRapportoANCF == 1;
        this.textHeaderCoda = textHeaderCoda;
        this.textFooterCoda = textFooterCoda;
        this.confVariantiFrazio = confVariantiFrazio;
        this.confFrazionArrotondamento = confFrazionArrotondamento;
        this.tabacchiUpdateUnitMin = tabacchiUpdateUnitMin == 1;
        this.syncMovGest = syncMovGest == 1;
        this.typeScDigitale = typeScDigitale;
        this.imageMonitor600 = imageMonitor600;
        this.venditaAReparto = venditaAReparto == 1;
        this.gestioneDisplaySecondario = gestioneDisplaySecondario == 1;
        this.typeSatisPay = typeSatisPay;
        this.precontoShowOp = precontoShowOp == 1;
        this.precontoRaggruppa = precontoRaggruppa == 1;
        this.precontoCopie = precontoCopie;
        // Both swipe directions are resolved from integer codes through the same RowFunction
        // lookup.
        this.swipeLeft = RowFunction.getFunctionBy(swipeLeft);
        this.swipeRight = RowFunction.getFunctionBy(swipeRight);
        this.getYourBillSetup = getYourBillSetup;
        // Starts empty; terminals are added later through addPosCF or setPosCFS, and the terminal
        // queries below read this list.
        this.abstractPosCFS = new ArrayList<>();
        this.abstractDrawerConfiguration = abstractDrawerConfiguration;
        // The raw parameter enableEsternoDrawner sets the drawer enable flag, which gates
        // getDrawer and getPosCFSToUse.
        this.drawerActive = enableEsternoDrawner == 1;
        // Converts the raw movement code to its RichiestaOpType value at construction time.
        this.drawerFiscalMovGest = RichiestaOpType.fromValue(fiscalMovGest);
        this.printFiscalZero = printFiscalZero == 1;
        this.printPRZero = printPRZero == 1;
        this.displayCf = displayCf;
        this.gestioneMaxOrdinabile = gestioneMaxOrdinabile;
        this.headerAcconto = headerAcconto;
        this.validitaAcconto = validitaAcconto;
        this.idIvaAcconto = idIvaAcconto;
        this.stampaAccontoBarcode = stampaAccontoBarcode == 1;
        this.copieAcconto = copieAcconto;
    }

    /**
     * Returns the live list, not a copy, so changes made by the caller affect this configuration.
     */
    public ArrayList<ConfigurazioneColori> getConfColori() {
        return confColori;
    }

    /**
     * Clears and refills the existing list instead of replacing it, so references already handed
     * out by getConfColori see the new contents.
     */
    public void setConfColori(List<ConfigurazioneColori> list) {
        this.confColori.clear();
        this.confColori.addAll(list);
    }

    /**
     * Returns the live terminal list as configured, without the synthetic Pagamico terminal that
     * getPosCFSToUse may add.
     */
    public List<AbstractPosCF> getPosCFS() {
        return abstractPosCFS;
    }

    /**
     * Builds a new list so the appended terminal never enters the stored list. When the drawer is
     * active and is a Pagamico configuration with bank POS enabled, an EPay17 terminal with id 0
     * is added, using the drawer's IP, port and POS receipts setting. Otherwise the result has the
     * same terminals as getPosCFS.
     */
    public List<AbstractPosCF> getPosCFSToUse() {
        List<AbstractPosCF> temp = new ArrayList<>(abstractPosCFS);
        // All four conditions must hold. The instanceof test comes before the casts, and the cast
        // getters are reached only after isPosBancario passes.
        if (drawerActive && abstractDrawerConfiguration != null && abstractDrawerConfiguration instanceof PagamicoConfiguration && ((PagamicoConfiguration) abstractDrawerConfiguration).isPosBancario()) {
            temp.add(new EPay17(0, ModelloPos.POS_PAGAMICO, "Pagamico", abstractDrawerConfiguration.getIp(), ((PagamicoConfiguration) abstractDrawerConfiguration).getPorta(), ((PagamicoConfiguration) abstractDrawerConfiguration).getRicevutePos(), "", "", 0));
        }
        return temp;
    }

    /**
     * Replaces the contents of the existing list in place, keeping the same instance that
     * getPosCFS returns.
     */
    public void setPosCFS(List<AbstractPosCF> list) {
        this.abstractPosCFS.clear();
        this.abstractPosCFS.addAll(list);
    }

    public int getCopieAcconto() {
        return copieAcconto;
    }

    /**
     * Filters the list from getPosCFSToUse, so a synthetic Pagamico terminal is included whenever
     * its model reports haveChiusura. An empty result makes haveChiusuraPos false.
     */
    public List<AbstractPosCF> getPosWithChiusura() {
        List<AbstractPosCF> list = new ArrayList<>();
        for (AbstractPosCF abstractPosCF : getPosCFSToUse()) {
            if (abstractPosCF.getModelloPos().haveChiusura())
                list.add(abstractPosCF);
        }
        return list;
    }

    /**
     * Funzione per ritornare il drawner attivo
     *
     * @return AbstractDrawerConfiguration
     */
    public AbstractDrawerConfiguration getDrawer() {
        if (drawerActive) {
            return abstractDrawerConfiguration;
        } else
            return null;
    }

    /**
     * Ritorna il drawer a prescindere dallo stato di attivazione
     *
     * @return AbstractDrawerConfiguration
     */
    public AbstractDrawerConfiguration getDrawerWithoutCheck() {
        return abstractDrawerConfiguration;
    }

    /**
     * Inserisce un pos POSFiscale
     */
    public void addPosCF(AbstractPosCF abstractPosCF) {
        // Appends without checking for duplicates, so the same terminal or id can appear twice;
        // the lookups below then return the first match.
        abstractPosCFS.add(abstractPosCF);
    }

    public GetYourBillSetup getGetYourBillSetup() {
        return getYourBillSetup;
    }

    public void setGetYourBillSetup(GetYourBillSetup getYourBillSetup) {
        this.getYourBillSetup = getYourBillSetup;
    }

    public String getNormativaPrepagate() {
        return normativaPrepagate;
    }

    public boolean isUsaScontoAPagare() {
        return usaScontoAPagare;
    }

    public boolean isArrotondamentoDL() {
        return arrotondamentoDL;
    }

    public boolean isXml70() {
        return xml70;
    }

    public int getIdListinoPiattaforme() {
        return idListinoPiattaforme;
    }

    public String getDenominazionePuntoVendita() {
        // Removes characters outside the kept Unicode categories: letters, marks, numbers,
        // punctuation, separators, format characters, surrogates and whitespace. Symbols such as
        // currency signs and non-whitespace control characters are dropped, so "Bar € 1" becomes
        // "Bar  1". The stored value must be non-null.
        return denominazionePuntoVendita.replaceAll("[^\\p{L}\\p{M}\\p{N}\\p{P}\\p{Z}\\p{Cf}\\p{Cs}\\s]", "");
    }

    public String getSerieNotaCredito() {
        return serieNotaCredito;
    }

    public int getTipoAvvioRistorazione() {
        return tipoAvvioRistorazione;
    }

    public String getDescrizioneCoperto() {
        return descrizioneCoperto;
    }

    public String getDescrizioneCoperto(int col) {
        // Column-sized variant of getDescrizioneCoperto: the description is cut with
        // Utils.substring using col, then passed through Utils.fixStringSf20.
        return Utils.fixStringSf20(Utils.substring(this.getDescrizioneCoperto(), col));
    }

    public boolean isContoRomana() {
        return contoRomana;
    }

    public void setContoRomana(boolean contoRomana) {
        // Changes the setting only on this in-memory object; the value passed to the constructor
        // is overwritten.
        this.contoRomana = contoRomana;
    }

    public double getLimiteImportoPrezzoLibero() {
        return limiteImportoPrezzoLibero;
    }

    /**
     * Returns the enum decoded from mod_digit_type in the constructor.
     */
    public ModDigitType getKeyboardMode() {
        return mod_digit_type;
    }

    public boolean isNotificaMessaggiCamerieri() {
        return notificaMessaggiCamerieri;
    }

    public int getAutoCloseMessaggiCamerieri() {
        return autoCloseMessaggiCamerieri;
    }

    public boolean isDialogVariantiProdotto() {
        return dialogVariantiProdotto;
    }

    public int getAutoCloseNotificaPreconto() {
        return autoCloseNotificaPreconto;
    }

    public boolean isNotificaPreconto() {
        return notificaPreconto;
    }

    public int getActionAfterPrintComanda() {
        return actionAfterPrintComanda;
    }

    public int getIdIvaAsporto() {
        return idIvaAsporto;
    }

    public String getSerieFatturaDiretta() {
        return serieFatturaDiretta;
    }

    public boolean isGestioneAccodamentoScontrino() {
        return gestioneAccodamentoScontrino;
    }

    public int getDivisioneContoBanco() {
        return divisioneContoBanco;
    }

    public int getId() {
        return id;
    }

    public boolean isGiornaLieroReparti() {
        return giornaLieroReparti;
    }

    public boolean isGiornalieroIva() {
        return giornalieroIva;
    }

    public String getSerieFattura() {
        return serieFattura;
    }

    public int getFunzionePreconto() {
        return funzionePreconto;
    }

    public boolean isBarcodeCodiciBilancia() {
        return barcodeCodiciBilancia;
    }

    public int getIdIvaCoperto() {
        return idIvaCoperto;
    }

    public int getIdIvaServizio() {
        return idIvaServizio;
    }

    public int getIdListinoVendita() {
        return idListinoVendita;
    }

    public double getServizio() {
        return servizio;
    }

    public int getStampaTicketComande() {
        return stampaTicketComande;
    }

    public boolean isUseWydelivery() {
        return useWydelivery;
    }

    public boolean checkUserWyDelivery(ActivationObject co) {
        // Needs both the local flag and the licence check. Because && short-circuits, the
        // activation object is not touched when the flag is false.
        return useWydelivery && co.CheckWydeliveryLicenceActivation();
    }

    public int getCopieWydelivery() {
        return copieWydelivery;
    }

    public boolean isBloccaProdottiZero() {
        return bloccaProdottiZero;
    }

    public int getHourDelayBackUpLocal() {
        return hourDelayBackUpLocal;
    }


    public int getLayoutVisualizzazionePulsanti() {
        return layoutVisualizzazionePulsanti;
    }

    public int getCollumPulsanti() {
        // Layout code 0 gives 4 columns and any other code gives 5; for example 1 gives 5 and -1
        // also gives 5.
        return getLayoutVisualizzazionePulsanti() == 0 ? 4 : 5;
    }

    public int getPulsanteVisualizzazione() {
        return pulsanteVisualizzazione;
    }

    public boolean isComandaChiusuraScontrino() {
        return comandaChiusuraScontrino;
    }

    public boolean isVisualizzaPreferiti() {
        return visualizzaPreferiti;
    }

    public boolean isGestioneTallon() {
        return gestioneTallon;
    }

    public int getGestioneDisplay() {
        return gestioneDisplay;
    }

    public boolean isBloccaScontrino() {
        return bloccaScontrino;
    }

    public boolean isDisplayEsterno() {
        return displayEsterno;
    }

    public boolean isStampaScontrinoBarcode() {
        return stampaScontrinoBarcode;
    }

    public int getIdVoceGenerica() {
        return idVoceGenerica;
    }

    public boolean getFlagVoceVenditaGenerica() {
        return flagVoceVenditaGenerica;
    }

    public int getIdIvaVenditaGenerica() {
        return idIvaVenditaGenerica;
    }

    public boolean isStampaVariantiFiscale() {
        return stampaVariantiFiscale;
    }

    public String getLogoPuntoVendita() {
        return logoPuntoVendita;
    }

    /**
     * Returns null when no logo is set. Paths that contain the configuration image folder from
     * FileManagerController are opened as local files. Any other value is parsed as a URI and
     * loaded through ImageController at the configuration image size. IOException from opening the
     * file propagates to the caller.
     */
    public Bitmap getLogoPuntoVendita(Context context) throws IOException {
        if (!StringUtils.isEmpty(logoPuntoVendita)) {
            // The test is a substring match, so any path that includes the configuration folder
            // path anywhere takes the local-file branch.
            if (logoPuntoVendita.contains(FileManagerController.getInstance(context).getImageConfiguration())) {//File nella cartella immagini di configurazione
                // Try-with-resources closes the stream even if decoding fails.
                // BitmapFactory.decodeStream returns null for data it cannot decode, so the result
                // can be null here too.
                try (InputStream in = context.getContentResolver().openInputStream(Uri.fromFile(new File(logoPuntoVendita)))) {
                    return BitmapFactory.decodeStream(in);
                }
            } else {//Immagine da uri
                // Non-local logos are loaded with the dimension configured for the CONFIGURAZIONE
                // image directory.
                return ImageController.loadImageWithRes(Uri.parse(logoPuntoVendita),
                        context, ImageController.getDimension(ImageController.SaveDirImage.CONFIGURAZIONE));
            }
        }
        return null;
    }

    public String getNormativaFidelity() {
        return normativaFidelity;
    }

    public String getNormativaGift() {
        return normativaGift;
    }

    public boolean getUpdateTobaccoDescrizione() {
        return updateTabaccoDescrizione;
    }

    public boolean getStampaCassiereAFineScontrino() {
        return stampaCassiere;
    }

    public boolean getStampaTavoloSala() {
        return stampaTavoloSala;
    }

    public boolean getInvioImmediatoFatture() {
        return invioImmediatoFatture;
    }

    public int getConfDescPulsanteWynote() {
        return confDescPulsanteWynote;
    }

    public boolean isRestoTicketPrepagata() {
        return this.restoTicketPrepagata;
    }

    public boolean isRestoTicket() {
        return this.restoTicket;
    }

    public boolean isLogoffScontrino() {
        return this.logoffScontrino;
    }

    public boolean isLogoffMovGestionale() {
        return logoffMovGestionale;
    }

    public boolean isLogoffPreconto() {
        return logoffPreconto;
    }

    public boolean isLogoffComanda() {
        return logoffComanda;
    }

    public boolean isPreferitiWyNote() {
        return preferitiWyNote;
    }

    public boolean isStampaRiepilogoAvanzaTurno() {
        return stampaRiepilogoAvanzaTurno;
    }

    public boolean isDoppiaCopiaScontrinoNft() {
        return doppiaCopiaScontrinoNft;
    }

    public int getTmpStampaOrdineWyDelivery() {
        return tmpStampaOrdineWyDelivery;
    }

    public boolean isStampaRaggruppatoStampante() {
        return stampaRaggruppatoStampante;
    }

    /**
     * Returns the list id for takeaway sales, stored from the idListinoAsporto constructor
     * parameter.
     */
    public int getidListinoAporto() {
        return idListinoAsporto;
    }

    public boolean getStampaResocontoCategorie() {
        return stampaResocontoCategorie;
    }

    public boolean getStampaMovGestionali() {
        return stampaMovGestionali;
    }

    /**
     * Null until setModelloDelivery is called; the same holds for the other printer model getters
     * below.
     */
    public ModelPrinter getModelloDelivery() {
        return modelloDelivery;
    }

    public void setModelloDelivery(ModelPrinter modelPrinter) {
        this.modelloDelivery = modelPrinter;
    }

    public ModelPrinter getModelloGestionale() {
        return modelloGestionale;
    }

    public void setModelloGestionale(ModelPrinter modelloGestionale) {
        this.modelloGestionale = modelloGestionale;
    }

    public ModelPrinter getModelloAcconto() {
        return modelloAcconto;
    }

    public void setModelloAcconto(ModelPrinter modelloAcconto) {
        this.modelloAcconto = modelloAcconto;
    }

    public ModelPrinter getModelloFattura() {
        return modelloFattura;
    }

    public void setModelloFattura(ModelPrinter modelloFattura) {
        this.modelloFattura = modelloFattura;
    }

    public ModelPrinter getModelloPreconto() {
        return modelloPreconto;
    }

    public void setModelloPreconto(ModelPrinter modelloPreconto) {
        this.modelloPreconto = modelloPreconto;
    }

    public ModelPrinter getModelloEcr() {
        return modelloEcr;
    }

    public void setModelloEcr(ModelPrinter modelloEcr) {
        this.modelloEcr = modelloEcr;
    }

    public boolean getCheckProdottiAPeso() {
        return checkProdottiAPeso;
    }

    public boolean getInserimentoRaggruppamentoWyNote() {
        return insRaggrupatoWynote;
    }

    public boolean getStampaComandaTurni() {
        return stampaComandaTurni;
    }

    public String getDescUscitaImmediata() {
        return descUscitaImmediata;
    }

    public String getMessaggioEmail() {
        return messaggioEmail;
    }

    public boolean isStampaRapportoACF() {
        return stampaRapportoACF;
    }

    public boolean isNoConfermaACmdChiusura() {
        return noConfermaACmdChiusura;
    }

    public boolean isNumerazioneComandaIncrementale() {
        return numerazioneComandaIncrementale;
    }

    public String getTokenSatispay() {
        return tokenSatispay;
    }

    public String getKeyIdSatispay() {
        // Returns the plain decoded key, not the encoded form passed to the constructor.
        return keyIdSatispay;
    }

    public String getKeyIdSatispayToSave() {
        // Re-encodes on each call with new random padding, so two calls usually give different
        // strings that both decode to the same key.
        return encodeKeyIdSatisPay(getKeyIdSatispay());
    }

    /**
     * Surrounds the key with 7 random characters on each side and Base64-encodes the result. For
     * example, "abc" becomes 17 characters before encoding, and decodeKeyIdSatisPay strips the 7
     * outer characters on each side to get "abc" back. An empty key returns "" without encoding.
     * Any exception is logged and also yields "", and a null input reaches the catch through
     * isEmpty.
     */
    public String encodeKeyIdSatisPay(String str) {
        try {
            // The padding is generated before the empty check, so it is produced even when it goes
            // unused.
            String prefix = WycashController.generateRandomStr(7);
            String postfix = WycashController.generateRandomStr(7);
            if (!str.isEmpty())
                return Utils.base64Encode(prefix + str + postfix);
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
        }
        return "";
    }

    /**
     * Funzione per ritornare la stringa di una chiave satispay
     */
    public String decodeKeyIdSatisPay(String token) {
        // Defaults to empty, so an empty token decodes to "" without touching Base64.
        String plain = "";
        if (!token.isEmpty()) {
            // The token must be non-null. After Base64 decoding, the text must be at least 14
            // characters long for the 7-character prefix and suffix to be removed.
            String decod64 = Utils.Base64Decode(token);
            // Takes the decoded text without its first and last 7 characters, undoing the padding
            // added by encodeKeyIdSatisPay.
            plain = decod64.substring(7, decod64.length() - 7);
        }
        return plain;
    }

    public boolean isDoubleWidthTallons() {
        return doubleWidthTallons;
    }

    public boolean isEscludiTabacchiImport() {
        return escludiTabacchiImport;
    }

    public int getIdListinoTabacchiImport() {
        return idListinoTabacchiImport;
    }

    public boolean getStampaTallonSeparati() {
        return stampaTallonSeparati;
    }

    public boolean getRaggruppaProdottiInVendita() {
        return raggruppaProdottiInVendita;
    }

    public boolean getStampaRapportoANCF() {
        return stampaRapportoANCF;
    }

    public String getTextHeaderCoda() {
        return textHeaderCoda;
    }

    public String getTextFooterCoda() {
        return textFooterCoda;
    }

    public int getConfVariantiFrazio() {
        return confVariantiFrazio;
    }

    public int getConfFrazionArrotondamento() {
        return confFrazionArrotondamento;
    }

    public boolean getTabacchiUpdateUnitMin() {
        return tabacchiUpdateUnitMin;
    }

    public boolean getSyncMovGest() {
        return syncMovGest;
    }

    public int getTypeScDigitaleInt() {
        return typeScDigitale;
    }

    public ScDigitaleSendType getTypeScDigitale() {
        // Uses the stored code directly as an index into ScDigitaleSendType.values(), so it must
        // be between 0 and the number of constants minus one, and reordering the enum constants
        // changes the meaning of stored codes.
        return ScDigitaleSendType.values()[getTypeScDigitaleInt()];
    }

    public int getTypeSatisPayInt() {
        return typeSatisPay;
    }

    public SatisPayType getTypeSatisPay() {
        // Unlike getTypeScDigitale, this maps the code through SatisPayType.fromValue rather than
        // by enum position.
        return SatisPayType.fromValue(getTypeSatisPayInt());
    }

    public String getImageMonitor600() {
        return imageMonitor600;
    }

    public boolean getVenditaAReparto() {
        return venditaAReparto;
    }

    public boolean getGestioneDisplaySecondario() {
        return gestioneDisplaySecondario;
    }

    public int getPrecontoCopie() {
        return precontoCopie;
    }

    public boolean getPrecontoRaggruppa() {
        return precontoRaggruppa;
    }

    public boolean getPrecontoShowOp() {
        return precontoShowOp;
    }

    public RowFunction getSwipeRight() {
        return swipeRight;
    }

    public RowFunction getSwipeLeft() {
        return swipeLeft;
    }

    public boolean havePagamentiElettronici() {
        // True when the drawer configuration is Pagamico with bank POS, or when at least one
        // terminal is configured. The drawerActive flag is not checked here, unlike in
        // getPosCFSToUse.
        return (abstractDrawerConfiguration != null && abstractDrawerConfiguration instanceof PagamicoConfiguration && ((PagamicoConfiguration) abstractDrawerConfiguration).isPosBancario()) || !abstractPosCFS.isEmpty();
    }

    public boolean haveChiusuraPos() {
        // Builds the filtered list from getPosWithChiusura just to test it for emptiness, so the
        // synthetic Pagamico terminal counts too.
        return !getPosWithChiusura().isEmpty();
    }

    public boolean haveSatispay() {
        // The StringUtils checks are null-safe, so a null token or key gives false instead of
        // throwing.
        return StringUtils.isNotEmpty(tokenSatispay) && StringUtils.isNotEmpty(keyIdSatispay);
    }

    public boolean haveTypePosPayment(ModelloPos type) {
        // Searches only the configured list, so the synthetic Pagamico terminal from
        // getPosCFSToUse is never matched here.
        if (abstractPosCFS.isEmpty())
            return false;
        for (AbstractPosCF abstractPosCF : abstractPosCFS) {
            if (abstractPosCF.getModelloPos().equals(type))
                return true;
        }
        return false;
    }

    /**
     * Returns the first configured terminal with a matching id, or null if none matches. The
     * synthetic Pagamico terminal, whose id is 0, is not in this list.
     */
    public AbstractPosCF getPosCFBy(long id) {
        if (abstractPosCFS.isEmpty())
            return null;
        for (AbstractPosCF abstractPosCF : abstractPosCFS) {
            if (abstractPosCF.getId() == id)
                return abstractPosCF;
        }
        return null;
    }

    /**
     * Returns the first configured terminal of the given model, or null. Each terminal's model
     * must be non-null because equals is called on it.
     */
    public AbstractPosCF getPosCFBy(ModelloPos modelloPos) {
        if (abstractPosCFS.isEmpty())
            return null;
        for (AbstractPosCF abstractPosCF : abstractPosCFS) {
            if (abstractPosCF.getModelloPos().equals(modelloPos)) {
                return abstractPosCF;
            }
        }
        return null;
    }

    public boolean haveSatisPay() {
        // Same test as haveSatispay but calls isEmpty directly, so the token and key must be
        // non-null here.
        return !getTokenSatispay().isEmpty() && !getKeyIdSatispay().isEmpty();
    }

    /**
     * True only when a configured terminal has the ARGENTEA_LANE3000 model, is an ArgenteaCF
     * instance and has a non-empty router IP; an empty terminal list returns false.
     */
    public boolean haveSatisPayArgentea() {
        for (AbstractPosCF abstractPosCF : abstractPosCFS) {
            if (abstractPosCF.getModelloPos().equals(ModelloPos.ARGENTEA_LANE3000) && abstractPosCF instanceof ArgenteaCF) {
                if (!((ArgenteaCF) abstractPosCF).getIpRouter().isEmpty())
                    return true;
            }
        }
        return false;
    }

    public RichiestaOpType getDrawerFiscalMovGest() {
        return drawerFiscalMovGest;
    }

    public boolean isDrawerActive() {
        return drawerActive;
    }

    public boolean isPrintPRZero() {
        return printPRZero;
    }

    public boolean isPrintFiscalZero() {
        return printFiscalZero;
    }

    public DisplayCf getDisplayCf() {
        return displayCf;
    }

    public int getGestioneMaxOrdinabile() {
        return gestioneMaxOrdinabile;
    }

    public boolean isStampaNotificaRistorazione() {
        return stampaNotificaRistorazione;
    }

    public ModelBilancia getModelBilancia() {
        return modelBilancia;
    }

    public void setModelBilancia(ModelBilancia modelBilancia) {
        this.modelBilancia = modelBilancia;
    }

    public String getHeaderAcconto() {
        return headerAcconto;
    }

    public int getValiditaAcconto() {
        return validitaAcconto;
    }

    public int getIdIvaAcconto() {
        return idIvaAcconto;
    }

    public boolean isStampaAccontoBarcode() {
        return stampaAccontoBarcode;
    }

    public int getValiditaAccontoByDay() {
        // Maps the validity code to days: 1 gives 7 and 2 gives 14. Codes 3 to 8 are months
        // counted as 30 days, so 3 gives 30 and 8 gives 180. Codes 9 to 13 are years counted as
        // 365 days, so 9 gives 365 and 13 gives 1825. Any other code, including 0, gives 0.
        switch (getValiditaAcconto()) {
            case 1:
                return 7;
            case 2:
                return 14;
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
                // Subtracting 2 turns code 3 into one 30-day month, so code 5 gives (5 - 2) * 30 =
                // 90.
                return (getValiditaAcconto() - 2) * 30;
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
                // Subtracting 8 turns code 9 into one 365-day year, so code 11 gives (11 - 8) *
                // 365 = 1095.
                return (getValiditaAcconto() - 8) * 365;
            default:
                return 0;
        }
    }

    /**
     * Returns the platform names for which the delivery flag and licences allow display: both,
     * one, or an empty array. The activation object must be non-null, because the kiosk licence
     * check runs whenever the delivery check fails.
     */
    public String[] getPlateFormToShow(ActivationObject activationObject) {
        // The combined case is tested first, so a configuration with both licences gets both names
        // instead of stopping at the delivery-only branch.
        if (checkUserWyDelivery(activationObject) && activationObject.CheckWyKioskLicenceActivation())
            return new String[]{"WyDelivery", "WyKiosk"};
        if (checkUserWyDelivery(activationObject))
            return new String[]{"WyDelivery"};
        if (activationObject.CheckWyKioskLicenceActivation())
            return new String[]{"WyKiosk"};
        // A new empty array rather than null, so callers can iterate the result without a null
        // check.
        return new String[0];
    }
}
