/*
 * Immutable permission set for one operator: the long constructor turns each stored int into a
 * boolean by testing for exactly 1 and keeps one code as a raw int, and the getters only read
 * those values back. Two paths fill every argument with the same number: the two-argument
 * constructor with 0 and cassiereBase with 1. Id, name and password go to OperatoreAbstract first,
 * so every instance carries them before any permission is set. Adding a permission means adding a
 * field, a parameter at the matching position and a getter, and extending both the all-0 and the
 * all-1 argument lists to the same length.
 */
package it.obvedor.wycash.models.users;

import it.obvedor.wycash.evalue.RichiestaOpType;

/**
 * Cashier (operator) profile with its permissions, read from tb_cassieri at login. Storage supplies
 * ints, and each permission is on only when its value is exactly 1; operazioneAnnulloComanda stays
 * the raw code of RichiestaOpType.
 */
public class Cassiere extends OperatoreAbstract {

    /**
     * With the value pinned, Java serialization does not derive one from the class shape, so
     * adding or removing a permission field changes the serialized form while this number stays 1
     * unless it is changed by hand.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Every permission field is final and has no setter, so an instance keeps the values it was
     * built with; a change of rights in storage shows only on a Cassiere built afterwards.
     */
    private final boolean flagContanti;
    private final boolean flagCarte;
    private final boolean flagAssegni;
    private final boolean flagAltro;
    private final boolean flagCredito;
    private final boolean flagEliminaMovimenti;
    private final boolean flagEliminaFatture;
    private final boolean flagChiusuraNonFiscale;
    private final boolean flagSvuotaTabelle;
    private final boolean aperturaCassetto;
    private final boolean flagEliminaRigo;
    private final boolean flagModificaRigo;
    private final boolean flagScontoRigo;
    private final boolean flagIncrementaQty;
    private final boolean flagDecrementaQty;
    private final boolean flagAddVariante;
    private final boolean flagRemoveVariante;
    private final boolean flagAddCommento;
    private final boolean flagScontrinoFiscale;
    private final boolean flagScontrinoNonFiscale;
    private final boolean flagScontrinoCortesia;
    private final boolean flagFattura;
    private final boolean flagConsultaRapportoFinanziario;
    private final boolean flagStampaRapportoFinanziario;
    private final boolean flagPeriodoRapportoFinanziario;
    private final boolean flagSvuotaTavolo;
    private final boolean flagDividiTavolo;
    private final boolean flagSpostaTavolo;
    private final boolean flagUnisciTavolo;
    private final boolean flagPrenotaTavolo;
    private final boolean flagSvuotaTuttiTavoli;
    private final boolean flagConsultaPrenotazioni;
    private final boolean flagEsportaExcel;
    private final boolean flagProdottoCrea;
    private final boolean flagProdottoElimina;
    private final boolean flagProdottoModifica;
    private final boolean flagListinoCrea;
    private final boolean flagListinoElimina;
    private final boolean flagListinoModifica;
    private final boolean flagAliguotaCrea;
    private final boolean flagAliguotaElimina;
    private final boolean flagAliguotaModifica;
    private final boolean flagCategoriaCrea;
    private final boolean flagCategoriaModifica;
    private final boolean flagCategoriaElimina;
    private final boolean flagRaggruppamentoCrea;
    private final boolean flagRaggruppamentoElimina;
    private final boolean flagRaggruppamentoModifica;
    private final boolean flagCassieri;
    private final boolean flagConfiguration;
    private final boolean flagcreaVarianti;
    private final boolean flagModificaVarianti;
    private final boolean flagEliminaVarianti;
    private final boolean flagCreaCommenti;
    private final boolean flagModificaCommenti;
    private final boolean flagEliminaCommenti;
    private final boolean flagcreaSale;
    private final boolean flagModificaSale;
    private final boolean flagEliminaSale;
    private final boolean flagcreaTavoli;
    private final boolean flagModificaTavoli;
    private final boolean flagEliminaTavoli;
    private final boolean flagcreaCamerieri;
    private final boolean flagModificaCamerieri;
    private final boolean flagEliminaCamerieri;
    private final boolean flagcreaStampanti;
    private final boolean flagModificaStampanti;
    private final boolean flagEliminaStampanti;
    /**
     * flagu88 follows the same rule as its neighbours: true only for a stored 1, read back through
     * getFlagu88.
     */
    private final boolean flagu88;
    private final boolean flagCreaClienti;
    private final boolean flagModificaClienti;
    private final boolean flagEliminaClienti;
    private final boolean flagResoManuale;
    private final boolean flagGestioneTurni;
    private final boolean flagGestioneOrdiniWydelivery;
    private final boolean flagStampaOrdiniWydelivery;
    private final boolean flagEliminaOrdiniWydelivery;
    private final boolean flagStatiOrdiniWydelivery;
    private final boolean flagScontrinaOrdiniWydelivery;
    private final boolean flagMovimentiGestionali;
    private final boolean flagEliminaMovimentiGestionali;
    private final boolean flagCreditoSegueFattura;
    private final boolean flagRapportoPerCassieri;
    private final boolean flagModificaMovimentoTrasmesso;
    private final boolean flagModificaMovimentoCassa;
    private final boolean flagEliminaMovimentoCassa;
    private final boolean flagAbilitaChiusuraContanti;
    private final boolean flagGestioneScorte;
    private final boolean flagCreaFidelity;
    private final boolean flagModificaFidelity;
    private final boolean flagEliminaFidelity;
    private final boolean flagModificaPunti;
    private final boolean flagFunzioniFidelity;
    private final boolean flagCreaProfiloCard;
    private final boolean flagModificaProfiloCard;
    private final boolean flagEliminaProfiliCard;
    private final boolean flagCreaGiftCard;
    private final boolean flagModificaGiftCard;
    private final boolean flagEliminaGiftCard;
    private final boolean flagPagamentoGiftCard;
    private final boolean flagRistampaGift;
    private final boolean flagBloccaRicercaGiftCard;
    private final boolean flagGiftCardScaduta;
    private final boolean flagGeneraPdfGiftCard;
    private final boolean flagGeneraPdfFidelityCard;
    private final boolean flagBloccaRicercaFidelity;
    private final boolean flagConsultaMovimentiGift;
    private final boolean flagConsultaMovimentiFidelity;
    private final boolean flagRilascioPdfGift;
    private final boolean flagRilascioPdfFidelity;
    /**
     * showMessaggi, satisPay and chiusuraFiscale carry no flag prefix, yet they are converted
     * exactly like the flags, and their getters drop the prefix too.
     */
    private final boolean showMessaggi;
    private final boolean satisPay;
    private final boolean chiusuraFiscale;
    private final boolean flagCreaPrepagata;
    private final boolean flagModificaPrepagata;
    private final boolean flagEliminaPrepagata;
    private final boolean flagPagamentoPrepagata;
    private final boolean flagRistampaPrepagata;
    private final boolean flagBloccaRicercaPrepagata;
    private final boolean flagUsaPrepagataScaduta;
    private final boolean flagGeneraPdfPrepagata;
    private final boolean flagConsultaMovimentiPrepagata;
    private final boolean flagRilascioPdfPrepagata;
    private final boolean flagRicaricaPrepagata;
    private final boolean flagBloccaCard;
    private final boolean flagTrasferisciCard;
    private final boolean flagSaltaCoperto;
    private final boolean flagConfGenerali;
    private final boolean flagVariantiImportoZero;
    private final boolean flagVisualizzaMovimentiGestionali;
    private final boolean flagIncrementaScorte;
    private final boolean flagDecrementaScorte;
    private final boolean flagStampaScorte;
    private final boolean flagCreaScorta;
    private final boolean flagModificaScorta;
    private final boolean flagEliminaScorta;
    private final boolean flagShowInfoSale;
    private final boolean flagPrezzoLibero;
    private final boolean flagCreaPulsantiSconto;
    private final boolean flagModificaPulsantiSconto;
    private final boolean flagEliminaPulsantiSconto;
    /**
     * The only int among the permission fields: it skips the == 1 test, so any stored code (0, 1
     * or another number) is kept unchanged for RichiestaOpType to interpret.
     */
    private final int operazioneAnnulloComanda;
    private final boolean flagAbilitaChiusuraCarte;
    private final boolean showScortePulsanti;
    private final boolean createAsportofromBanco;
    private final boolean flagFondoCassa;
    private final boolean flagVersamento;
    private final boolean flagPrelievo;
    private final boolean flagInventario;
    private final boolean flagFunzioniAvanzateCassetto;
    private final boolean flagEliminaAsporto;
    private final boolean flagModificaAsporto;
    private final boolean flagCreaAsporto;
    private final boolean eliminaMovNonStampati;
    private final boolean flagAbilitaDivConto;
    private final boolean flagShowTastoPrezzo;
    private final boolean flagCreaAcconto;
    private final boolean flagModificaAcconto;
    private final boolean flagEliminaAcconto;
    private final boolean flagGestioneAcconto;
    private final boolean flagUsaAccontiScaduti;
    /**
     * Last field and last constructor parameter; a permission added after it must also be appended
     * to both filled argument lists, which pass values by position only.
     */
    private final boolean flagModificaDataAcconti;

    /**
     * An operator with only a name and every permission off, e.g. the "all operators" entry of a
     * filter.
     */
    public Cassiere(int id, String nominativo) {
        // Every int after the empty password is 0, so every boolean permission is false and
        // operazioneAnnulloComanda is 0. The number of zeros must equal the long constructor's int
        // parameters, 162, or this call no longer compiles.
        this(id, nominativo, "", 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
    }

    /**
     * Arguments follow the column order of CassieriTable.cursor.
     */
    public Cassiere(int id, String nominativo, String password, int flagContanti, int flagCarte, int flagAssegni, int flagAltro, int flagCredito, int flagEliminaMovimenti, int flagEliminaFatture, int flagChiusuraNonFiscale, int flagSvuotaTabelle, int aperturaCassetto, int flagEliminaRigo, int flagModificaRigo, int flagScontoRigo, int flagIncrementaQty, int flagDecrementaQty, int flagAddVariante, int flagRemoveVariante, int flagAddCommento, int flagScontrinoFiscale, int flagScontrinoNonFiscale, int flagScontrinoCortesia, int flagFattura, int flagConsultaRapportoFinanziario, int flagStampaRapportoFinanziario, int flagPeriodoRapportoFinanziario, int flagSvuotaTavolo, int flagDividiTavolo, int flagSpostaTavolo, int flagUnisciTavolo, int flagPrenotaTavolo, int flagSvuotaTuttiTavoli, int flagConsultaPrenotazioni, int flagEsportaExcel, int flagProdottoCrea, int flagProdottoElimina, int flagProdottoModifica, int flagListinoCrea, int flagListinoElimina, int flagListinoModifica, int flagAliguotaCrea, int flagAliguotaElimina, int flagAliguotaModifica, int flagCategoriaCrea, int flagCategoriaModifica, int flagCategoriaElimina, int flagRaggruppamentoCrea, int flagRaggruppamentoElimina, int flagRaggruppamentoModifica, int flagCassieri, int flagConfiguration, int flagcreaVarianti, int flagModificaVarianti, int flagEliminaVarianti, int flagCreaCommenti, int flagModificaCommenti, int flagEliminaCommenti, int flagcreaSale, int flagModificaSale, int flagEliminaSale, int flagcreaTavoli, int flagModificaTavoli, int flagEliminaTavoli, int flagcreaCamerieri, int flagModificaCamerieri, int flagEliminaCamerieri, int flagcreaStampanti, int flagModificaStampanti, int flagEliminaStampanti, int flagu88, int flagCreaClienti, int flagModificaClienti, int flagEliminaClienti, int flagResoManuale, int flagGestioneTurni, int flagGestioneOrdiniWydelivery, int flagStampaOrdiniWydelivery, int flagEliminaOrdiniWydelivery, int flagStatiOrdiniWydelivery, int flagScontrinaOrdiniWydelivery, int flagMovimentiGestionali, int flagEliminaMovimentiGestionali, int flagCreditoSegueFattura, int flagRapportoPerCassieri, int flagModificaMovimentoTrasmesso, int flagModificaMovimentoCassa, int flagEliminaMovimentoCassa, int flagAbilitaChiusuraContanti, int flagGestioneScorte, int flagCreaFidelity, int flagModificaFidelity, int flagEliminaFidelity, int flagModificaPunti, int flagFunzioniFidelity, int flagCreaProfiloCard, int flagModificaProfiloCard, int flagEliminaProfiliCard, int flagCreaGiftCard, int flagModificaGiftCard, int flagEliminaGiftCard, int flagPagamentoGiftCard, int flagRistampaGift, int flagBloccaRicercaGiftCard, int flagGiftCardScaduta, int flagGeneraPdfGiftCard, int flagGeneraPdfFidelityCard, int flagBloccaRicercaFidelity, int flagConsultaMovimentiGift, int flagConsultaMovimentiFidelity, int flagRilascioPdfGift, int flagRilascioPdfFidelity, int showMessaggi, int satisPay, int chiusuraFiscale, int flagCreaPrepagata, int flagModificaPrepagata, int flagEliminaPrepagata, int flagPagamentoPrepagata, int flagRistampaPrepagata, int flagBloccaRicercaPrepagata, int flagUsaPrepagataScaduta, int flagGeneraPdfPrepagata, int flagConsultaMovimentiPrepagata, int flagRilascioPdfPrepagata, int flagRicaricaPrepagata, int flagBloccaCard, int flagTrasferisciCard, int flagSaltaCoperto, int flagConfGenerali, int flagVariantiImportoZero, int flagVisualizzaMovimentiGestionali, int flagIncrementaScorte, int flagDecrementaScorte, int flagStampaScorte, int flagCreaScorta, int flagModificaScorta, int flagEliminaScorta, int flagShowInfoSale, int flagPrezzoLibero, int flagCreaPulsantiSconto, int flagModificaPulsantiSconto, int flagEliminaPulsantiSconto, int operazioneAnnulloComanda, int flagAbilitaChiusuraCarte, int showScortePulsanti, int createAsportofromBanco, int flagFondoCassa, int flagVersamento, int flagPrelievo, int flagInventario, int flagFunzioniAvanzateCassetto, int flagEliminaAsporto, int flagModificaAsporto, int flagCreaAsporto, int eliminaMovNonStampati, int flagAbilitaDivConto, int flagShowTastoPrezzo, int flagCreaAcconto, int flagModificaAcconto, int flagEliminaAcconto, int flagGestioneAcconto, int flagUsaAccontiScaduti, int flagModificaDataAcconti) {
        // The superclass constructor must run first, as Java requires, so id, name and password
        // are set before any permission; each following line reads one int argument and stores
        // whether it equals 1. Because all 162 permission arguments are plain ints, swapping two
        // of them in a call still compiles and silently swaps the two permissions.
        super(id, nominativo, password);
        // Conversion example: a stored 1 gives true, while 0, 2 or -1 all give false, so only
        // exactly 1 grants the permission and any other value, an unexpected one included, denies
        // it.
        this.flagContanti = flagContanti == 1;
        this.flagCarte = flagCarte == 1;
        this.flagAssegni = flagAssegni == 1;
        this.flagAltro = flagAltro == 1;
        this.flagCredito = flagCredito == 1;
        this.flagEliminaMovimenti = flagEliminaMovimenti == 1;
        this.flagEliminaFatture = flagEliminaFatture == 1;
        this.flagChiusuraNonFiscale = flagChiusuraNonFiscale == 1;
        this.flagSvuotaTabelle = flagSvuotaTabelle == 1;
        // aperturaCassetto has no flag prefix, but it is converted the same way as the flags
        // around it.
        this.aperturaCassetto = aperturaCassetto == 1;
        this.flagEliminaRigo = flagEliminaRigo == 1;
        this.flagModificaRigo = flagModificaRigo == 1;
        this.flagScontoRigo = flagScontoRigo == 1;
        this.flagIncrementaQty = flagIncrementaQty == 1;
        this.flagDecrementaQty = flagDecrementaQty == 1;
        this.flagAddVariante = flagAddVariante == 1;
        this.flagRemoveVariante = flagRemoveVariante == 1;
        this.flagAddCommento = flagAddCommento == 1;
        this.flagScontrinoFiscale = flagScontrinoFiscale == 1;
        this.flagScontrinoNonFiscale = flagScontrinoNonFiscale == 1;
        this.flagScontrinoCortesia = flagScontrinoCortesia == 1;
        this.flagFattura = flagFattura == 1;
        this.flagConsultaRapportoFinanziario = flagConsultaRapportoFinanziario == 1;
        this.flagStampaRapportoFinanziario = flagStampaRapportoFinanziario == 1;
        this.flagPeriodoRapportoFinanziario = flagPeriodoRapportoFinanziario == 1;
        this.flagSvuotaTavolo = flagSvuotaTavolo == 1;
        this.flagDividiTavolo = flagDividiTavolo == 1;
        this.flagSpostaTavolo = flagSpostaTavolo == 1;
        this.flagUnisciTavolo = flagUnisciTavolo == 1;
        this.flagPrenotaTavolo = flagPrenotaTavolo == 1;
        this.flagSvuotaTuttiTavoli = flagSvuotaTuttiTavoli == 1;
        this.flagConsultaPrenotazioni = flagConsultaPrenotazioni == 1;
        this.flagEsportaExcel = flagEsportaExcel == 1;
        this.flagProdottoCrea = flagProdottoCrea == 1;
        this.flagProdottoElimina = flagProdottoElimina == 1;
        this.flagProdottoModifica = flagProdottoModifica == 1;
        this.flagListinoCrea = flagListinoCrea == 1;
        this.flagListinoElimina = flagListinoElimina == 1;
        this.flagListinoModifica = flagListinoModifica == 1;
        this.flagAliguotaCrea = flagAliguotaCrea == 1;
        this.flagAliguotaElimina = flagAliguotaElimina == 1;
        this.flagAliguotaModifica = flagAliguotaModifica == 1;
        this.flagCategoriaCrea = flagCategoriaCrea == 1;
        this.flagCategoriaModifica = flagCategoriaModifica == 1;
        this.flagCategoriaElimina = flagCategoriaElimina == 1;
        this.flagRaggruppamentoCrea = flagRaggruppamentoCrea == 1;
        this.flagRaggruppamentoElimina = flagRaggruppamentoElimina == 1;
        this.flagRaggruppamentoModifica = flagRaggruppamentoModifica == 1;
        this.flagCassieri = flagCassieri == 1;
        this.flagConfiguration = flagConfiguration == 1;
        this.flagcreaVarianti = flagcreaVarianti == 1;
        this.flagModificaVarianti = flagModificaVarianti == 1;
        this.flagEliminaVarianti = flagEliminaVarianti == 1;
        this.flagCreaCommenti = flagCreaCommenti == 1;
        this.flagModificaCommenti = flagModificaCommenti == 1;
        this.flagEliminaCommenti = flagEliminaCommenti == 1;
        this.flagcreaSale = flagcreaSale == 1;
        this.flagModificaSale = flagModificaSale == 1;
        this.flagEliminaSale = flagEliminaSale == 1;
        this.flagcreaTavoli = flagcreaTavoli == 1;
        this.flagModificaTavoli = flagModificaTavoli == 1;
        this.flagEliminaTavoli = flagEliminaTavoli == 1;
        this.flagcreaCamerieri = flagcreaCamerieri == 1;
        this.flagModificaCamerieri = flagModificaCamerieri == 1;
        this.flagEliminaCamerieri = flagEliminaCamerieri == 1;
        this.flagcreaStampanti = flagcreaStampanti == 1;
        this.flagModificaStampanti = flagModificaStampanti == 1;
        this.flagEliminaStampanti = flagEliminaStampanti == 1;
        this.flagu88 = flagu88 == 1;
        this.flagCreaClienti = flagCreaClienti == 1;
        this.flagModificaClienti = flagModificaClienti == 1;
        this.flagEliminaClienti = flagEliminaClienti == 1;
        this.flagResoManuale = flagResoManuale == 1;
        this.flagGestioneTurni = flagGestioneTurni == 1;
        this.flagGestioneOrdiniWydelivery = flagGestioneOrdiniWydelivery == 1;
        this.flagStampaOrdiniWydelivery = flagStampaOrdiniWydelivery == 1;
        this.flagEliminaOrdiniWydelivery = flagEliminaOrdiniWydelivery == 1;
        this.flagStatiOrdiniWydelivery = flagStatiOrdiniWydelivery == 1;
        this.flagScontrinaOrdiniWydelivery = flagScontrinaOrdiniWydelivery == 1;
        this.flagMovimentiGestionali = flagMovimentiGestionali == 1;
        this.flagEliminaMovimentiGestionali = flagEliminaMovimentiGestionali == 1;
        this.flagCreditoSegueFattura = flagCreditoSegueFattura == 1;
        this.flagRapportoPerCassieri = flagRapportoPerCassieri == 1;
        this.flagModificaMovimentoTrasmesso = flagModificaMovimentoTrasmesso == 1;
        this.flagModificaMovimentoCassa = flagModificaMovimentoCassa == 1;
        this.flagEliminaMovimentoCassa = flagEliminaMovimentoCassa == 1;
        this.flagAbilitaChiusuraContanti = flagAbilitaChiusuraContanti == 1;
        this.flagGestioneScorte = flagGestioneScorte == 1;
        this.flagCreaFidelity = flagCreaFidelity == 1;
        this.flagModificaFidelity = flagModificaFidelity == 1;
        this.flagEliminaFidelity = flagEliminaFidelity == 1;
        this.flagModificaPunti = flagModificaPunti == 1;
        this.flagFunzioniFidelity = flagFunzioniFidelity == 1;
        this.flagCreaProfiloCard = flagCreaProfiloCard == 1;
        this.flagModificaProfiloCard = flagModificaProfiloCard == 1;
        this.flagEliminaProfiliCard = flagEliminaProfiliCard == 1;
        this.flagCreaGiftCard = flagCreaGiftCard == 1;
        this.flagModificaGiftCard = flagModificaGiftCard == 1;
        this.flagEliminaGiftCard = flagEliminaGiftCard == 1;
        this.flagPagamentoGiftCard = flagPagamentoGiftCard == 1;
        this.flagRistampaGift = flagRistampaGift == 1;
        this.flagBloccaRicercaGiftCard = flagBloccaRicercaGiftCard == 1;
        this.flagGiftCardScaduta = flagGiftCardScaduta == 1;
        this.flagGeneraPdfGiftCard = flagGeneraPdfGiftCard == 1;
        this.flagGeneraPdfFidelityCard = flagGeneraPdfFidelityCard == 1;
        this.flagBloccaRicercaFidelity = flagBloccaRicercaFidelity == 1;
        this.flagConsultaMovimentiGift = flagConsultaMovimentiGift == 1;
        this.flagConsultaMovimentiFidelity = flagConsultaMovimentiFidelity == 1;
        this.flagRilascioPdfGift = flagRilascioPdfGift == 1;
        this.flagRilascioPdfFidelity = flagRilascioPdfFidelity == 1;
        this.showMessaggi = showMessaggi == 1;
        this.satisPay = satisPay == 1;
        this.chiusuraFiscale = chiusuraFiscale == 1;
        this.flagCreaPrepagata = flagCreaPrepagata == 1;
        this.flagModificaPrepagata = flagModificaPrepagata == 1;
        this.flagEliminaPrepagata = flagEliminaPrepagata == 1;
        this.flagPagamentoPrepagata = flagPagamentoPrepagata == 1;
        this.flagRistampaPrepagata = flagRistampaPrepagata == 1;
        this.flagBloccaRicercaPrepagata = flagBloccaRicercaPrepagata == 1;
        this.flagUsaPrepagataScaduta = flagUsaPrepagataScaduta == 1;
        this.flagGeneraPdfPrepagata = flagGeneraPdfPrepagata == 1;
        this.flagConsultaMovimentiPrepagata = flagConsultaMovimentiPrepagata == 1;
        this.flagRilascioPdfPrepagata = flagRilascioPdfPrepagata == 1;
        this.flagRicaricaPrepagata = flagRicaricaPrepagata == 1;
        this.flagBloccaCard = flagBloccaCard == 1;
        this.flagTrasferisciCard = flagTrasferisciCard == 1;
        this.flagSaltaCoperto = flagSaltaCoperto == 1;
        this.flagConfGenerali = flagConfGenerali == 1;
        this.flagVariantiImportoZero = flagVariantiImportoZero == 1;
        this.flagVisualizzaMovimentiGestionali = flagVisualizzaMovimentiGestionali == 1;
        this.flagIncrementaScorte = flagIncrementaScorte == 1;
        this.flagDecrementaScorte = flagDecrementaScorte == 1;
        this.flagStampaScorte = flagStampaScorte == 1;
        this.flagCreaScorta = flagCreaScorta == 1;
        this.flagModificaScorta = flagModificaScorta == 1;
        this.flagEliminaScorta = flagEliminaScorta == 1;
        this.flagShowInfoSale = flagShowInfoSale == 1;
        this.flagPrezzoLibero = flagPrezzoLibero == 1;
        this.flagCreaPulsantiSconto = flagCreaPulsantiSconto == 1;
        this.flagModificaPulsantiSconto = flagModificaPulsantiSconto == 1;
        // The last flag before the raw code: if a call shifted its arguments by one place,
        // operazioneAnnulloComanda would receive a 0/1 flag value and a flag would receive the
        // code.
        this.flagEliminaPulsantiSconto = flagEliminaPulsantiSconto == 1;
        // Copied without conversion, unlike every line around it: a stored 2 stays 2 here, whereas
        // the same 2 for a flag would become false.
        this.operazioneAnnulloComanda = operazioneAnnulloComanda;
        this.flagAbilitaChiusuraCarte = flagAbilitaChiusuraCarte == 1;
        this.showScortePulsanti = showScortePulsanti == 1;
        this.createAsportofromBanco = createAsportofromBanco == 1;
        this.flagFondoCassa = flagFondoCassa == 1;
        this.flagVersamento = flagVersamento == 1;
        this.flagPrelievo = flagPrelievo == 1;
        this.flagInventario = flagInventario == 1;
        this.flagFunzioniAvanzateCassetto = flagFunzioniAvanzateCassetto == 1;
        this.flagEliminaAsporto = flagEliminaAsporto == 1;
        this.flagModificaAsporto = flagModificaAsporto == 1;
        this.flagCreaAsporto = flagCreaAsporto == 1;
        this.eliminaMovNonStampati = eliminaMovNonStampati == 1;
        this.flagAbilitaDivConto = flagAbilitaDivConto == 1;
        this.flagShowTastoPrezzo = flagShowTastoPrezzo == 1;
        this.flagCreaAcconto = flagCreaAcconto == 1;
        this.flagModificaAcconto = flagModificaAcconto == 1;
        this.flagEliminaAcconto = flagEliminaAcconto == 1;
        this.flagGestioneAcconto = flagGestioneAcconto == 1;
        this.flagUsaAccontiScaduti = flagUsaAccontiScaduti == 1;
        // Java checks at compile time that every final field is assigned exactly once by the end
        // of this constructor, so a newly declared permission field cannot be left out silently.
        this.flagModificaDataAcconti = flagModificaDataAcconti == 1;
    }

    /**
     * The first operator, created at activation: empty password, every permission on, and the
     * cancellation slip printed on request.
     */
    public static Cassiere cassiereBase() {
        // Each int is 1, so every == 1 test gives true; operazioneAnnulloComanda keeps the raw 1,
        // and id 0 and the name go to OperatoreAbstract as given.
        return new Cassiere(0, "Cassiere", "", 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1);
    }

    /**
     * Each getter only returns the boolean fixed in the constructor; storage is not read again, so
     * the answer reflects the row at the moment this object was built.
     */
    public boolean getFlagContanti() {
        return flagContanti;
    }

    public boolean getFlagCarte() {
        return flagCarte;
    }

    public boolean getFlagAssegni() {
        return flagAssegni;
    }

    public boolean getFlagAltro() {
        return flagAltro;
    }

    public boolean getFlagCredito() {
        return flagCredito;
    }

    public boolean getFlagEliminaMovimenti() {
        return flagEliminaMovimenti;
    }

    public boolean getFlagEliminaFatture() {
        return flagEliminaFatture;
    }

    public boolean getFlagChiusuraNonFiscale() {
        return flagChiusuraNonFiscale;
    }

    public boolean getFlagSvuotaTabelle() {
        return flagSvuotaTabelle;
    }

    /**
     * Named after the field rather than with a Flag prefix; returns true only when the
     * aperturaCassetto argument was 1.
     */
    public boolean getAperturaCassetto() {
        return aperturaCassetto;
    }

    public boolean getFlagEliminaRigo() {
        return flagEliminaRigo;
    }

    public boolean getFlagModificaRigo() {
        return flagModificaRigo;
    }

    public boolean getFlagScontoRigo() {
        return flagScontoRigo;
    }

    public boolean getFlagIncrementaQty() {
        return flagIncrementaQty;
    }

    public boolean getFlagDecrementaQty() {
        return flagDecrementaQty;
    }

    public boolean getFlagAddVariante() {
        return flagAddVariante;
    }

    public boolean getFlagRemoveVariante() {
        return flagRemoveVariante;
    }

    public boolean getFlagAddCommento() {
        return flagAddCommento;
    }

    public boolean getFlagScontrinoFiscale() {
        return flagScontrinoFiscale;
    }

    public boolean getFlagScontrinoNonFiscale() {
        return flagScontrinoNonFiscale;
    }

    public boolean getFlagScontrinoCortesia() {
        return flagScontrinoCortesia;
    }

    public boolean getFlagFattura() {
        return flagFattura;
    }

    public boolean getFlagConsultaRapportoFinanziario() {
        return flagConsultaRapportoFinanziario;
    }

    public boolean getFlagStampaRapportoFinanziario() {
        return flagStampaRapportoFinanziario;
    }

    public boolean getFlagPeriodoRapportoFinanziario() {
        return flagPeriodoRapportoFinanziario;
    }

    public boolean getFlagSvuotaTavolo() {
        return flagSvuotaTavolo;
    }

    public boolean getFlagDividiTavolo() {
        return flagDividiTavolo;
    }

    public boolean getFlagSpostaTavolo() {
        return flagSpostaTavolo;
    }

    public boolean getFlagUnisciTavolo() {
        return flagUnisciTavolo;
    }

    public boolean getFlagPrenotaTavolo() {
        return flagPrenotaTavolo;
    }

    public boolean getFlagSvuotaTuttiTavoli() {
        return flagSvuotaTuttiTavoli;
    }

    public boolean getFlagConsultaPrenotazioni() {
        return flagConsultaPrenotazioni;
    }

    public boolean getFlagEsportaExcel() {
        return flagEsportaExcel;
    }

    public boolean getFlagProdottoCrea() {
        return flagProdottoCrea;
    }

    public boolean getFlagProdottoElimina() {
        return flagProdottoElimina;
    }

    public boolean getFlagProdottoModifica() {
        return flagProdottoModifica;
    }

    public boolean getFlagListinoCrea() {
        return flagListinoCrea;
    }

    public boolean getFlagListinoElimina() {
        return flagListinoElimina;
    }

    public boolean getFlagListinoModifica() {
        return flagListinoModifica;
    }

    public boolean getFlagAliguotaCrea() {
        return flagAliguotaCrea;
    }

    public boolean getFlagAliguotaElimina() {
        return flagAliguotaElimina;
    }

    public boolean getFlagAliguotaModifica() {
        return flagAliguotaModifica;
    }

    public boolean getFlagCategoriaCrea() {
        return flagCategoriaCrea;
    }

    public boolean getFlagCategoriaModifica() {
        return flagCategoriaModifica;
    }

    public boolean getFlagCategoriaElimina() {
        return flagCategoriaElimina;
    }

    public boolean getFlagRaggruppamentoCrea() {
        return flagRaggruppamentoCrea;
    }

    public boolean getFlagRaggruppamentoElimina() {
        return flagRaggruppamentoElimina;
    }

    /**
     * Returns flagRaggruppamentoModifica; callers must use this exact name, which differs in
     * pattern from its neighbours getFlagRaggruppamentoCrea and getFlagRaggruppamentoElimina.
     */
    public boolean getGetFlagRaggruppamentoModifica() {
        return flagRaggruppamentoModifica;
    }

    public boolean getFlagCassieri() {
        return flagCassieri;
    }

    public boolean getFlagConfiguration() {
        return flagConfiguration;
    }

    /**
     * The lowercase crea comes from the field name flagcreaVarianti; the getters for flagcreaSale,
     * flagcreaTavoli, flagcreaCamerieri and flagcreaStampanti keep the same spelling.
     */
    public boolean getFlagcreaVarianti() {
        return flagcreaVarianti;
    }

    public boolean getFlagModificaVarianti() {
        return flagModificaVarianti;
    }

    public boolean getFlagEliminaVarianti() {
        return flagEliminaVarianti;
    }

    public boolean getFlagCreaCommenti() {
        return flagCreaCommenti;
    }

    public boolean getFlagModificaCommenti() {
        return flagModificaCommenti;
    }

    public boolean getFlagEliminaCommenti() {
        return flagEliminaCommenti;
    }

    public boolean getFlagcreaSale() {
        return flagcreaSale;
    }

    public boolean getFlagModificaSale() {
        return flagModificaSale;
    }

    public boolean getFlagEliminaSale() {
        return flagEliminaSale;
    }

    public boolean getFlagcreaTavoli() {
        return flagcreaTavoli;
    }

    public boolean getFlagModificaTavoli() {
        return flagModificaTavoli;
    }

    public boolean getFlagEliminaTavoli() {
        return flagEliminaTavoli;
    }

    public boolean getFlagcreaCamerieri() {
        return flagcreaCamerieri;
    }

    public boolean getFlagModificaCamerieri() {
        return flagModificaCamerieri;
    }

    public boolean getFlagEliminaCamerieri() {
        return flagEliminaCamerieri;
    }

    public boolean getFlagcreaStampanti() {
        return flagcreaStampanti;
    }

    public boolean getFlagModificaStampanti() {
        return flagModificaStampanti;
    }

    public boolean getFlagEliminaStampanti() {
        return flagEliminaStampanti;
    }

    /**
     * Returns flagu88 as converted in the constructor: 1 gives true, any other value false.
     */
    public boolean getFlagu88() {
        return flagu88;
    }

    public boolean getFlagCreaClienti() {
        return flagCreaClienti;
    }

    public boolean getFlagModificaClienti() {
        return flagModificaClienti;
    }

    public boolean getFlagEliminaClienti() {
        return flagEliminaClienti;
    }

    public boolean getFlagResoManuale() {
        return flagResoManuale;
    }

    public boolean getFlagGestioneTurni() {
        return flagGestioneTurni;
    }

    public boolean getFlagGestioneOrdiniWydelivery() {
        return flagGestioneOrdiniWydelivery;
    }

    public boolean getFlagStampaOrdiniWydelivery() {
        return flagStampaOrdiniWydelivery;
    }

    public boolean getFlagEliminaOrdiniWydelivery() {
        return flagEliminaOrdiniWydelivery;
    }

    public boolean getFlagStatiOrdiniWydelivery() {
        return flagStatiOrdiniWydelivery;
    }

    public boolean getFlagScontrinaOrdiniWydelivery() {
        return flagScontrinaOrdiniWydelivery;
    }

    public boolean getFlagMovimentiGestionali() {
        return flagMovimentiGestionali;
    }

    public boolean getFlagEliminaMovimentiGestionali() {
        return flagEliminaMovimentiGestionali;
    }

    public boolean getFlagCreditoSegueFattura() {
        return flagCreditoSegueFattura;
    }

    public boolean getFlagRapportoPerCassieri() {
        return flagRapportoPerCassieri;
    }

    public boolean getFlagModificaMovimentoTrasmesso() {
        return flagModificaMovimentoTrasmesso;
    }

    public boolean getFlagModificaMovimentoCassa() {
        return flagModificaMovimentoCassa;
    }

    public boolean getFlagEliminaMovimentoCassa() {
        return flagEliminaMovimentoCassa;
    }

    public boolean getFlagAbilitaChiusuraContanti() {
        return flagAbilitaChiusuraContanti;
    }

    public boolean getFlagGestioneScorte() {
        return flagGestioneScorte;
    }

    public boolean getFlagCreaFidelity() {
        return flagCreaFidelity;
    }

    public boolean getFlagModificaFidelity() {
        return flagModificaFidelity;
    }

    public boolean getFlagEliminaFidelity() {
        return flagEliminaFidelity;
    }

    public boolean getFlagModificaPunti() {
        return flagModificaPunti;
    }

    public boolean getFlagFunzioniFidelity() {
        return flagFunzioniFidelity;
    }

    public boolean getFlagCreaProfiloCard() {
        return flagCreaProfiloCard;
    }

    public boolean getFlagModificaProfiloCard() {
        return flagModificaProfiloCard;
    }

    public boolean getFlagEliminaProfiliCard() {
        return flagEliminaProfiliCard;
    }

    public boolean getFlagCreaGiftCard() {
        return flagCreaGiftCard;
    }

    public boolean getFlagModificaGiftCard() {
        return flagModificaGiftCard;
    }

    public boolean getFlagEliminaGiftCard() {
        return flagEliminaGiftCard;
    }

    public boolean getFlagPagamentoGiftCard() {
        return flagPagamentoGiftCard;
    }

    public boolean getFlagRistampaGift() {
        return flagRistampaGift;
    }

    public boolean getFlagBloccaRicercaGiftCard() {
        return flagBloccaRicercaGiftCard;
    }

    public boolean getFlagGiftCardScaduta() {
        return flagGiftCardScaduta;
    }

    public boolean getFlagGeneraPdfGiftCard() {
        return flagGeneraPdfGiftCard;
    }

    public boolean getFlagGeneraPdfFidelityCard() {
        return flagGeneraPdfFidelityCard;
    }

    public boolean getFlagBloccaRicercaFidelity() {
        return flagBloccaRicercaFidelity;
    }

    public boolean getFlagConsultaMovimentiGift() {
        return flagConsultaMovimentiGift;
    }

    public boolean getFlagConsultaMovimentiFidelity() {
        return flagConsultaMovimentiFidelity;
    }

    public boolean getFlagRilascioPdfGift() {
        return flagRilascioPdfGift;
    }

    public boolean getFlagRilascioPdfFidelity() {
        return flagRilascioPdfFidelity;
    }

    /**
     * These three getters return the unprefixed permissions showMessaggi, satisPay and
     * chiusuraFiscale; a Cassiere from the two-argument constructor gets false from each, and one
     * from cassiereBase gets true.
     */
    public boolean getShowMessaggi() {
        return showMessaggi;
    }

    public boolean getSatisPay() {
        return satisPay;
    }

    public boolean getChiusuraFiscale() {
        return chiusuraFiscale;
    }

    /**
     * Unlike the getters around them, these eleven prepaid accessors use the is prefix, so callers
     * must use is rather than get for this block only; the values follow the same == 1 rule.
     */
    public boolean isFlagCreaPrepagata() {
        return flagCreaPrepagata;
    }

    public boolean isFlagModificaPrepagata() {
        return flagModificaPrepagata;
    }

    public boolean isFlagEliminaPrepagata() {
        return flagEliminaPrepagata;
    }

    public boolean isFlagPagamentoPrepagata() {
        return flagPagamentoPrepagata;
    }

    public boolean isFlagRistampaPrepagata() {
        return flagRistampaPrepagata;
    }

    public boolean isFlagBloccaRicercaPrepagata() {
        return flagBloccaRicercaPrepagata;
    }

    public boolean isFlagUsaPrepagataScaduta() {
        return flagUsaPrepagataScaduta;
    }

    public boolean isFlagGeneraPdfPrepagata() {
        return flagGeneraPdfPrepagata;
    }

    public boolean isFlagConsultaMovimentiPrepagata() {
        return flagConsultaMovimentiPrepagata;
    }

    public boolean isFlagRilascioPdfPrepagata() {
        return flagRilascioPdfPrepagata;
    }

    public boolean isFlagRicaricaPrepagata() {
        return flagRicaricaPrepagata;
    }

    /**
     * The get prefix returns from here on, and these values follow the same == 1 rule as the
     * earlier flags.
     */
    public boolean getFlagBloccaCard() {
        return flagBloccaCard;
    }

    public boolean getFlagTrasferisciCard() {
        return flagTrasferisciCard;
    }

    public boolean getFlagSaltaCoperto() {
        return flagSaltaCoperto;
    }

    public boolean getFlagConfGenerali() {
        return flagConfGenerali;
    }

    public boolean getFlagVariantiImportoZero() {
        return flagVariantiImportoZero;
    }

    public boolean getFlagVisualizzaMovimentiGestionali() {
        return flagVisualizzaMovimentiGestionali;
    }

    public boolean getFlagIncrementaScorte() {
        return flagIncrementaScorte;
    }

    public boolean getFlagDecrementaScorte() {
        return flagDecrementaScorte;
    }

    public boolean getFlagStampaScorte() {
        return flagStampaScorte;
    }

    public boolean getFlagCreaScorta() {
        return flagCreaScorta;
    }

    public boolean getFlagModificaScorta() {
        return flagModificaScorta;
    }

    public boolean getFlagEliminaScorta() {
        return flagEliminaScorta;
    }

    public boolean getFlagShowInfoSale() {
        return flagShowInfoSale;
    }

    public boolean getFlagPrezzoLibero() {
        return flagPrezzoLibero;
    }

    public boolean getFlagCreaPulsantiSconto() {
        return flagCreaPulsantiSconto;
    }

    public boolean getFlagModificaPulsantiSconto() {
        return flagModificaPulsantiSconto;
    }

    public boolean getFlagEliminaPulsantiSconto() {
        return flagEliminaPulsantiSconto;
    }

    /**
     * The raw code as stored: 0 for an instance from the two-argument constructor, 1 for
     * cassiereBase, and any other stored number unchanged; getOpAnnullaComanda gives the typed
     * form.
     */
    public int getOperazioneAnnulloComandaInt() {
        return operazioneAnnulloComanda;
    }

    /**
     * Back to boolean permissions after the raw code; true only for a stored 1.
     */
    public boolean getFlagAbilitaChiusuraCarte() {
        return flagAbilitaChiusuraCarte;
    }

    public boolean getShowScortePulsanti() {
        return showScortePulsanti;
    }

    public boolean getCreateAsportofromBanco() {
        return createAsportofromBanco;
    }

    public boolean getFlagFondoCassa() {
        return flagFondoCassa;
    }

    public boolean getFlagVersamento() {
        return flagVersamento;
    }

    public boolean getFlagPrelievo() {
        return flagPrelievo;
    }

    public boolean getFlagInventario() {
        return flagInventario;
    }

    public boolean getFlagFunzioniAvanzateCassetto() {
        return flagFunzioniAvanzateCassetto;
    }

    public boolean getFlagEliminaAsporto() {
        return flagEliminaAsporto;
    }

    public boolean getFlagModificaAsporto() {
        return flagModificaAsporto;
    }

    public boolean getFlagCreaAsporto() {
        return flagCreaAsporto;
    }

    /**
     * eliminaMovNonStampati has no flag prefix, but like the flags it is true only for a stored 1.
     */
    public boolean getEliminaMovNonStampati() {
        return eliminaMovNonStampati;
    }

    public boolean getFlagAbilitaDivConto() {
        return flagAbilitaDivConto;
    }

    public boolean getFlagShowTastoPrezzo() {
        return flagShowTastoPrezzo;
    }

    public boolean getFlagCreaAcconto() {
        return flagCreaAcconto;
    }

    public boolean getFlagModificaAcconto() {
        return flagModificaAcconto;
    }

    public boolean getFlagEliminaAcconto() {
        return flagEliminaAcconto;
    }

    public boolean getFlagGestioneAcconto() {
        return flagGestioneAcconto;
    }

    public boolean getFlagUsaAccontiScaduti() {
        return flagUsaAccontiScaduti;
    }

    /**
     * Last boolean getter, matching the final constructor parameter flagModificaDataAcconti.
     */
    public boolean getFlagModificaDataAcconti() {
        return flagModificaDataAcconti;
    }

    public RichiestaOpType getOpAnnullaComanda() {
        // Converts on every call rather than caching; what a code with no matching constant yields
        // depends on RichiestaOpType.fromValue.
        return RichiestaOpType.fromValue(operazioneAnnulloComanda);
    }
}
