/*
 * Defines the SQLite table of cashier accounts, where each row holds a name, a password and a long
 * run of integer permission flags, and converts between those rows and Cassiere objects. The
 * column-name constants are the one shared key: the create script, the row reader, the write
 * mapper and the reset mapper each refer to a column only through its constant. A column therefore
 * exists only if createTableScript creates it, and a rename must go through the constant. The
 * table must exist before the createIndex statements run, since both name it. Reads go through
 * select() and cursor(), writes through contentValues(), and updateValuesLite() turns a fixed
 * group of features off in place.
 */
package it.obvedor.wycash.database.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

import it.obvedor.wycash.models.users.Cassiere;

import java.text.MessageFormat;

/**
 * Holds only constants and static helpers, so nothing implements it. Extending BaseColumns brings
 * in _ID, whose value "_id" is the primary key used by the create script, by cursor() and by the
 * first index. The interface is package-private, so its members are reachable only from this
 * package, even though interface members are implicitly public. Every field here is an implicitly
 * static final compile-time constant, so classes that use one may inline its text; after changing
 * a value, rebuild those classes too.
 */
interface CassieriTable extends BaseColumns {
    // Nome della tabella
    String TABLE_NAME = "tb_cassieri";
    // Nomi delle colonne
    String CL_NOMINATIVO = "nominativo";
    /**
     * Password column, created as TEXT NOT NULL at schema position 3 and read back with getString.
     * createIndex builds INDCA002 on it, so lookups of the form WHERE password = ? can use an
     * index instead of scanning the table. It has no default, so an insert that leaves it out
     * fails the NOT NULL constraint.
     */
    String CL_PASSWORD = "password";
    // Colonne dei flag attivi per i cassieri
    String CL_FLAG_CONTANTI = "flag_contanti";
    /**
     * From CL_FLAG_CONTANTI onward, each constant names an INTEGER NOT NULL flag column. cursor()
     * reads each one with getInt, and contentValues() writes each one from a Cassiere getter, so a
     * flag holds whatever range those getters produce. The 129 flag columns at schema positions 4
     * to 132 have no DEFAULT, so an insert that omits any of them is rejected; only later columns
     * fall back to 0 or 1.
     */
    String CL_FLAG_CARTE = "flag_carte";
    String CL_FLAG_ASSEGNI ="flag_assegni";
    String CL_FLAG_ALTRO = "flag_altro";
    String CL_FLAG_CREDITO =  "flag_credito";
    String CL_FLAG_ELIMINA_MOVIMENTI = "flag_elimina_movimenti";
    String CL_FLAG_ELIMINA_FATTURE = "flag_elimina_fatture";
    /**
     * Stored under the column name "flag_cnf" at schema position 11. contentValues() fills it from
     * getFlagChiusuraNonFiscale(), and cursor() passes it as the eleventh constructor argument.
     * When tracing this flag through Cassiere, follow that getter rather than the constant's name.
     */
    String CL_FLAG_LETTURA_GIORNALIERA = "flag_cnf";
    String CL_FLAG_SVUOTA_TBL = "flag_svuota_tbl";
    /**
     * Stored as "apertura_cassetto", without the flag_ prefix its neighbours carry, at schema
     * position 13. Column names cannot be derived from a pattern, so code must always go through
     * the constant.
     */
    String CL_APERTURA_CASSETTO = "apertura_cassetto";
    // Operazioni in comanda
    String CL_FLAG_ELIMINA_RIGO = "flag_elimina_rigo";
    /**
     * The line-editing permissions fill schema positions 14 to 21, each with no default: delete,
     * modify, discount, quantity up and down, add or remove a variante, and add a comment.
     */
    String CL_FLAG_MODIFICA_RIGO = "flag_modifica_rigo";
    String CL_FLAG_SCONTO_RIGO = "flag_sconto_rigo";
    String CL_FLAG_INCREMENTA_QTY = "flag_incrementa_qty";
    String CL_FLAG_DECREMENTA_QTY = "flag_decrementa_qty";
    String CL_FLAG_ADD_VARIANTE ="flag_add_variante";
    String CL_FLAG_REMOVE_VARIANTE = "flag_remove_variante";
    String CL_FLAG_ADD_COMMENTO = "flag_add_commento";
    // di menu
    String CL_FLAG_SCONTRINO_NON_FISCALE = "flag_scontrino_non_fiscale";
    /**
     * The fiscal and non-fiscal receipt flags appear in opposite orders. COLUMNS lists non-fiscal
     * first, while the create script and cursor() put fiscal at position 22 and non-fiscal at 23.
     * Reads look up each index by name, so the physical column order does not affect them; only
     * the Cassiere constructor's argument order matters.
     */
    String CL_FLAG_SCONTRINO_FISCALE = "flag_scontrino_fiscale";
    String CL_FLAG_SCONTRINO_CORTESIA = "flag_scontrino_cortesia";
    String CL_FLAG_FATTURA = "flag_stampa_fattura";
    String CL_FLAG_CONSULTA_RAPPORTO_FINANZIARIO ="flag_consulta_rapporto_finanziario";
    String CL_FLAG_STAMPA_RAPPORTO_FINANZIARIO ="flag_stampa_rapporto_finanziario";
    String CL_FLAG_PERIODO_RAPPORTO_FINANZIARIO ="flag_periodo_rapporto_finanziario";
    /**
     * Stored as "rapporto_finanziario_per_cassieri", without the flag_ prefix, at schema position
     * 86. contentValues() fills it from getFlagRapportoPerCassieri().
     */
    String CL_FLAG_RAPPORTO_PER_CASSIERE = "rapporto_finanziario_per_cassieri";
    String CL_FLAG_SVUOTA_TAVOLO = "flag_svuota_tavolo";
    String CL_FLAG_DIVIDI_TAVOLO = "flag_dividi_tavolo";
    String CL_FLAG_SPOSTA_TAVOLO = "flag_sposta_tavolo";
    String CL_FLAG_UNISCI_TAVOLO = "flag_unisci_tavolo";
    String CL_FLAG_PRENOTA_TAVOLO = "flag_prenota_tavolo";
    String CL_FLAG_SVUOTA_TUTTI_TAVOLI = "flag_svuota_tutti_tavoli";
    String CL_FLAG_CONSULTA_PRENOTAZIONI = "flag_consulta_prenotazioni";
    /**
     * Despite the constant's name, this reads and writes the column stored as
     * "flag_stampa_dettaglio_prodotti_finanziario", at schema position 36. contentValues() fills
     * it from getFlagEsportaExcel(). Hand-written SQL must use that stored name, not one built
     * from the constant.
     */
    String CL_FLAG_ESPORTA_EXCEL ="flag_stampa_dettaglio_prodotti_finanziario";
    /**
     * Created at schema position 85, well away from the menu flags declared around it.
     * contentValues() fills it from getFlagCreditoSegueFattura().
     */
    String CL_FLAG_SEGUE_FATTURA = "flag_segue_fattura";
    /**
     * Stored as "chiusura_contanti", with no prefix, at schema position 90. contentValues() fills
     * it from getFlagAbilitaChiusuraContanti().
     */
    String CL_FLAG_CHIUSURA_CONTANTI = "chiusura_contanti";
    // flags attivi del menu di anagrafica prodotti
    String CL_FLAG_CASSIERI = "flag_cassieri";
    /**
     * Master-data permissions for aliquota, categoria, listino, prodotto and raggruppamento,
     * together with the cassieri and configuration flags. The create script follows this
     * declaration order: cassieri at 37, creates at 38 to 42, modifies at 43 to 47, deletes at 48
     * to 52 and configuration at 53. COLUMNS and cursor() instead group these flags per entity.
     */
    String CL_FLAG_CREA_ALIQUOTA = "flag_crea_aliquota";
    String CL_FLAG_CREA_CATEGORIA = "flag_crea_categoria";
    String CL_FLAG_CREA_LISTINO = "flag_crea_listino";
    String CL_FLAG_CREA_PRODOTTO = "flag_crea_prodotto";
    String CL_FLAG_CREA_RAGGRUPPAMENTO = "flag_crea_raggruppamento";
    String CL_FLAG_MODIFICA_ALIQUOTA = "flag_modifica_aliquota";
    String CL_FLAG_MODIFICA_LISTINO = "flag_modifica_listino";
    String CL_FLAG_MODIFICA_PRODOTTO = "flag_modifica_prodotto";
    /**
     * The stored name is the literal "flag_mofica_raggruppamento". The same "mofica" text appears
     * in several later modify constants (varianti, commenti, sale, tavoli, camerieri, stampanti),
     * so hand-written SQL must copy each value from its constant rather than retype the name.
     */
    String CL_FLAG_MODIFICA_RAGGRUPPAMENTO = "flag_mofica_raggruppamento";
    String CL_FLAG_MODIFICA_CATEGORIA = "flag_modifica_categoria";
    String CL_FLAG_ELIMINA_ALIQUOTA = "flag_elimina_aliquota";
    String CL_FLAG_ELIMINA_CATEGORIA = "flag_elimina_categoria";
    String CL_FLAG_ELIMINA_LISTINO = "flag_elimina_listino";
    String CL_FLAG_ELIMINA_PRODOTTO = "flag_elimina_prodotto";
    String CL_FLAG_ELIMINA_RAGGRUPPAMENTO = "flag_elimina_raggruppamento";
    /**
     * Stored as "flag_configurazioni" at schema position 53, the last column of the master-data
     * block before the variant flags begin.
     */
    String CL_FLAG_CONFIGURATION = "flag_configurazioni";
    /**
     * Create, modify and delete flags for varianti, commenti, sale, tavoli, camerieri and
     * stampanti follow in triples at schema positions 54 to 71. The create script, COLUMNS and
     * cursor() all keep the same order for these.
     */
    String CL_FLAG_CREA_VARIANTI = "flag_crea_varianti";
    String CL_FLAG_MODIFICA_VARIANTI = "flag_mofica_varianti";
    String CL_FLAG_ELIMINA_VARIANTI = "flag_elimina_varianti";
    String CL_FLAG_CREA_COMMENTI = "flag_crea_commenti";
    String CL_FLAG_MODIFICA_COMMENTI = "flag_mofica_commenti";
    String CL_FLAG_ELIMINA_COMMENTI = "flag_elimina_commenti";
    String CL_FLAG_CREA_SALE = "flag_crea_sale";
    String CL_FLAG_MODIFICA_SALE = "flag_mofica_sale";
    String CL_FLAG_ELIMINA_SALE = "flag_elimina_sale";
    String CL_FLAG_CREA_TAVOLI = "flag_crea_tavoli";
    String CL_FLAG_MODIFICA_TAVOLI = "flag_mofica_tavoli";
    String CL_FLAG_ELIMINA_TAVOLI = "flag_elimina_tavoli";
    String CL_FLAG_CREA_CAMERIERI = "flag_crea_camerieri";
    String CL_FLAG_MODIFICA_CAMERIERI = "flag_mofica_camerieri";
    String CL_FLAG_ELIMINA_CAMERIERI = "flag_elimina_camerieri";
    String CL_FLAG_CREA_STAMPANTI = "flag_crea_stampanti";
    String CL_FLAG_MODIFICA_STAMPANTI = "flag_mofica_stampanti";
    String CL_FLAG_ELIMINA_STAMPANTI = "flag_elimina_stampanti";
    /**
     * COLUMNS lists the clienti flags as create, delete, modify. The create script and cursor()
     * use create, modify, delete, at positions 73 to 75.
     */
    String CL_FLAG_CREA_CLIENTI = "flag_crea_clienti";
    String CL_FLAG_MODIFICA_CLIENTI = "flag_modifica_clienti";
    String CL_FLAG_ELIMINA_CLIENTI = "flag_elimina_clienti";
    String CL_FLAG_RESO_MANUALE = "flag_reso_manuale";
    String CL_FLAG_TURNI = "flag_turni";
    /**
     * Stored as "flag_u88" at schema position 72, between the stampanti and clienti blocks.
     * contentValues() fills it from getFlagu88().
     */
    String CL_FLAG_U88 = "flag_u88";
    /**
     * Delivery-order flags. The create script puts gestione at 78, ahead of stampa, elimina, stati
     * and scontrina at 79 to 82, which differs from the declaration order here. updateValuesLite()
     * sets all five to false.
     */
    String CL_FLAG_STAMPA_ORDINI_WYDELIVERY = "flag_stampa_ordini_wydelivery";
    String CL_FLAG_GESTIONE_ORDINI_WYDELIVERY = "flag_gestione_ordini_wydelivery";
    String CL_FLAG_ELIMINA_ORDINI_WYDELIVERY = "flag_elimina_ordini_wydelivery";
    String CL_FLAG_STATI_ORDINI_WYDELIVERY = "flag_stati_ordini_wydelivery";
    String CL_FLAG_SCONTRINA_ORDINI_WYDELIVERY = "flag_scontrina_ordini_wydelivery";
    /**
     * Stored as "movimenti_gestionali", with no flag_ prefix, at position 83; its delete
     * counterpart is at 84. It is a different column from CL_VISUALIZZA_MOVIMENTI_GESTIONALI
     * further down, which defaults to 0.
     */
    String CL_FLAG_MOVIMENTI_GESTIONALI = "movimenti_gestionali";
    String CL_FLAG_ELIMINA_MOVIMENTI_GESTIONALI = "elimina_movimenti_gestionali";
    /**
     * Stored as "modifica_mov_trasmesso" at schema position 87, just after the per-cashier report
     * flag.
     */
    String CL_FLAG_MODIFICA_MOV_TRASMESSO = "modifica_mov_trasmesso";
    // flags per la gestione dei movimenti di cassa
    String CL_FLAG_MODIFICA_MOV_CASSA ="mod_mov_cassa";
    /**
     * The delete-cash-movement constant maps to the column "elimina_mod_cassa", and the modify
     * constant above it maps to "mod_mov_cassa". They sit at positions 89 and 88.
     */
    String CL_FLAG_ELIMINA_MOV_CASSA ="elimina_mod_cassa";
    /**
     * Stored as "gestione_scorte" at position 91, with no default. updateValuesLite() clears it
     * together with the finer stock flags declared further down.
     */
    String CL_FLAG_GESTIONE_SCORTE ="gestione_scorte";
    // flags per gestione della fidelity
    String CL_FLAG_CREA_FIDELITY ="new_fidelity";
    /**
     * Fidelity flags: create, modify, delete, edit points and the general fidelity functions fill
     * positions 92 to 96, under names such as "edit_fidelity". updateValuesLite() sets each of the
     * five to false.
     */
    String CL_FLAG_MODIFICA_FIDELITY = "edit_fidelity";
    String CL_FLAG_ELIMINA_FIDELITY = "delete_fidelity";
    String CL_FLAG_MODIFICA_PUNTI = "edit_punti";
    String CL_FLAG_FUNZIONI_FIDELITY = "funzioni_fidelity";

    // flag per la gestione della profilazione card
    String CL_FLAG_CREA_PROFILO_CARD = "new_profilo_card";
    /**
     * Card-profile flags at positions 97 to 99. contentValues() fills the delete flag from
     * getFlagEliminaProfiliCard(), a plural getter name, and updateValuesLite() clears all three.
     */
    String CL_FLAG_MODIFICA_PROFILO_CARD ="edit_profilo_card";
    String CL_FLAG_ELIMINA_PROFILO_CARD ="delete_profilo_card";
    // Flags per la gestione gift card
    String CL_FLAG_CREA_GIFT_CARD = "new_gift_card";
    /**
     * From here to CL_FLAG_GENERA_FIDELITY_PDF_RILASCIO, the gift-card flags are interleaved with
     * fidelity PDF, search and movement flags. In the create script they run from position 100 to
     * 113, and updateValuesLite() sets all fourteen flags in that span to false.
     */
    String CL_FLAG_MODIFICA_GIFT_CARD = "edit_gift_card";
    String CL_FLAG_ELIMINA_GIFT_CARD = "delete_gift_card";
    String CL_FLAG_PAGAMENTO_GIFT_CARD = "pagamento_gift_card";
    String CL_FLAG_RISTAMPA_GIFT = "ristampa_gift_card";
    /**
     * The search flag is written from getFlagBloccaRicercaGiftCard() exactly as returned, with no
     * inversion in this file. The fidelity and prepaid search flags follow the same pattern.
     */
    String CL_FLAG_RICERCA_GIFT = "ricerca_gift_card";
    String CL_FLAG_GIFT_CARD_SCADUTA = "usa_gift_card_scaduta";
    String CL_FLAG_GENERA_PDF_GIFT = "genera_pdf_gift";
    String CL_FLAG_GENERA_PDF_FIDELITY = "genera_pdf_fidelity";
    String CL_FLAG_RICERCA_FIDELITY = "ricerca_fidelity";
    /**
     * COLUMNS and cursor() list the gift movement flag before the fidelity one, while the create
     * script does the reverse: fidelity at 110, gift at 111. Reads by name are unaffected.
     */
    String CL_FLAG_CONSULTA_MOVIMENTI_FIDELITY = "consulta_mov_fidelity";
    String CL_FLAG_CONSULTA_MOVIMENTI_GIFT ="consulta_mov_gift";
    String CL_FLAG_GENERA_GIFT_PDF_RILASCIO = "gift_pdf_rilascio";
    String CL_FLAG_GENERA_FIDELITY_PDF_RILASCIO = "fidelity_pdf_rilascio";
    /**
     * The message, CL_FLAG_SATISPAY and fiscal closing flags sit at positions 114 to 116.
     * contentValues() reads them through getShowMessaggi(), getSatisPay() and
     * getChiusuraFiscale(), and updateValuesLite() leaves all three unchanged.
     */
    String CL_FLAG_SHOW_MESSAGGI = "show_messaggi";
    String CL_FLAG_SATISPAY = "satispay_pagamento";
    String CL_FLAG_CHIUSURA_FISCALE = "chiusura_fiscale";
    // Flags per la gestione prepagata
    String CL_FLAG_CREA_PREPAGATA = "new_prepagata";
    /**
     * Prepaid-card flags at positions 117 to 127. contentValues() reads them through is-prefixed
     * getters, and updateValuesLite() sets all eleven to false.
     */
    String CL_FLAG_MODIFICA_PREPAGATA = "edit_prepagata";
    String CL_FLAG_ELIMINA_PREPAGATA = "delete_prepagata";
    String CL_FLAG_PAGAMENTO_PREPAGATA = "pagamento_prepagata";
    String CL_FLAG_RISTAMPA_PREPAGATA = "ristampa_prepagata";
    String CL_FLAG_RICERCA_PREPAGATA = "ricerca_prepagata";
    String CL_FLAG_PREPAGATA_SCADUTA = "usa_prepagata_scaduta";
    String CL_FLAG_GENERA_PDF_PREPAGATA = "genera_prepagata";
    String CL_FLAG_CONSULTA_MOVIMENTI_PREPAGATA ="consulta_mov_prepagata";
    /**
     * The prepaid release-PDF flag is stored as "gift_pdf_prepagata", sharing the gift_ prefix
     * with the gift-card columns. It is nonetheless a separate column, at position 126.
     */
    String CL_FLAG_GENERA_PREPAGATA_PDF_RILASCIO = "gift_pdf_prepagata";
    String CL_FLAG_RICARICA_PREPAGATA ="ricarica_prepagata";
    // flags per card generali
    String CL_FLAG_BLOCCA_CARTE ="blocca_card";
    /**
     * The card block and transfer flags, at positions 128 and 129, are cleared by
     * updateValuesLite(). The cover-charge skip flag that follows, at 130, is not.
     */
    String CL_FLAG_TRASFERISCI_CARTA ="trasferisci_card";
    String CL_SALTA_COPERTO ="salta_coperto";
    // Prefisce configurazioni
    String CL_CONFIGURAZIONE_GENERALI = "conf_generali";
    /**
     * Stored as "varianti_imp_zero" at position 132, the last column created without a DEFAULT.
     * contentValues() fills it from getFlagVariantiImportoZero().
     */
    String CL_VARIANTI_A_ZERO = "varianti_imp_zero";
    /**
     * The first column with a DEFAULT, 0, at position 133. From the next column through
     * CL_FLAG_SHOW_PREZZO (positions 134 to 159) the default is 1, so a row inserted without those
     * values gets 1 in each. The acconto columns at 160 to 165 default to 0.
     */
    String CL_VISUALIZZA_MOVIMENTI_GESTIONALI = "vis_movimenti_gestionali";
    // gestione scorte
    String CL_INCREMANTA_SCORTE ="incrementa_scorte";
    /**
     * Stock flags for increment, decrement, print, create, modify and delete scorta take positions
     * 134 to 139, each defaulting to 1. updateValuesLite() sets each of them to false, along with
     * CL_VISUALIZZA_SCORTE.
     */
    String CL_DECREMANTA_SCORTE ="decrementa_scorte";
    String CL_STAMPA_SCORTE ="stampa_scorte";
    String CL_CREA_SCORTA ="crea_scorta";
    String CL_MODIFICA_SCORTA ="modifica_scorta";
    String CL_ELIMINA_SCORTA ="elimina_scorta";
    /**
     * Stored as "info_sale" at position 140, defaulting to 1. contentValues() fills it from
     * getFlagShowInfoSale().
     */
    String CL_INFO_SALE ="info_sale";
    String CL_PREZZO_LIBERO = "prezzo_libero";
    /**
     * Create, modify and delete flags for discount buttons at positions 142 to 144, each
     * defaulting to 1 and left alone by updateValuesLite().
     */
    String CL_FLAG_CREA_PULSANTI_SCONTO ="new_pulsanti_sconto";
    String CL_FLAG_MODIFICA_PULSANTI_SCONTO ="edit_pulsanti_sconto";
    String CL_FLAG_ELIMINA_PULSANTI_SCONTO ="delete_pulsanti_sconto";
    /**
     * Stored as "stampa_annulla_comanda" at position 145. contentValues() fills it from
     * getOperazioneAnnulloComandaInt(), the only getter here with an Int suffix.
     */
    String CL_STAMPA_ANNULLO_COMANDA = "stampa_annulla_comanda";
    String CL_FLAG_CHIUSURA_CARTE = "chiusura_carte";
    String CL_VISUALIZZA_SCORTE = "visualizza_scorte";
    /**
     * Stored as "create_asporto_from_banco" at position 148. Unlike the three asporto flags
     * declared below it, updateValuesLite() does not clear it.
     */
    String CL_CREATE_ASPORTO_BANCO = "create_asporto_from_banco";
    /**
     * Cash-drawer operation flags for fondo cassa, versamento, prelievo, inventario and the
     * advanced drawer functions, at positions 149 to 153, each defaulting to 1.
     */
    String CL_FLAG_FONDOCASSA = "flag_fondo_cassa";
    String CL_FLAG_VERSAMENTO = "flag_versamento";
    String CL_FLAG_PRELIEVO =  "flag_prelievo";
    String CL_FLAG_INVENTARIO = "flag_inventario";
    String CL_FLAG_FUNZIONI_AVANZATE_CASSETTO ="flag_funzioni_avanzate_cas";
    /**
     * The asporto create, modify and delete flags are created at positions 154 to 156 in that
     * order. cursor() reads them in reverse (delete, then modify, then create), so the Cassiere
     * constructor receives them in that order. updateValuesLite() clears all three.
     */
    String CL_CREA_ASPORTO = "flag_crea_asporto";
    String CL_MODIFICA_ASPORTO = "flag_modifica_asporto";
    String CL_ELIMINA_ASPORTO = "flag_elimina_asporto";
    /**
     * Stored as "elimina_mov_non_stampati" at position 157, defaulting to 1, and cleared by
     * updateValuesLite().
     */
    String CL_ELIMINA_MOV_NON_STAMPATI ="elimina_mov_non_stampati";
    String CL_APRI_DIV_CONTO ="dividi_conto";
    /**
     * Stored as "flag_tasto_prezzo" at position 159, the last column with a default of 1.
     * contentValues() fills it from getFlagShowTastoPrezzo().
     */
    String CL_FLAG_SHOW_PREZZO ="flag_tasto_prezzo";
    /**
     * Acconto flags for create, modify, delete, management, use of expired acconti and editing the
     * expiry date fill positions 160 to 165, the last columns of the table. Each defaults to 0,
     * and updateValuesLite() sets all six to false.
     */
    String CL_FLAG_CREA_ACCONTO ="flag_crea_acconto";
    String CL_FLAG_MODIFICA_ACCONTO ="flag_modifica_acconto";
    String CL_FLAG_ELIMINA_ACCONTO ="flag_elimina_acconto";
    String CL_FLAG_GESTIONE_ACCONTO ="flag_gestione_acconto";
    String CL_FLAG_ACCONTI_SCADUTI ="flag_acconti_scaduti";
    String CL_FLAG_MODIFICA_DATA_SCADENZA_ACCONTO ="flag_modifica_data_scadenza";

    /**
     * Column names in a fixed order, usable as a query projection. The order is independent of
     * createTableScript: here the master-data flags run per entity (crea, modifica, elimina
     * prodotto, then listino, and so on), while the script groups them by action. Any consumer
     * that maps results by position rather than by name must follow this array's own order.
     */
    String[] COLUMNS=new String[]{
            _ID,
            CL_NOMINATIVO,
            CL_PASSWORD,
            CL_FLAG_CONTANTI,
            CL_FLAG_CARTE,
            CL_FLAG_ASSEGNI,
            CL_FLAG_ALTRO,
            CL_FLAG_CREDITO,
            CL_FLAG_ELIMINA_MOVIMENTI,
            CL_FLAG_ELIMINA_FATTURE,
            CL_FLAG_LETTURA_GIORNALIERA,
            CL_FLAG_SVUOTA_TBL,
            CL_APERTURA_CASSETTO, // END 12
            CL_FLAG_ELIMINA_RIGO,
            CL_FLAG_MODIFICA_RIGO,
            CL_FLAG_SCONTO_RIGO,
            CL_FLAG_INCREMENTA_QTY,
            CL_FLAG_DECREMENTA_QTY,
            CL_FLAG_ADD_VARIANTE,
            CL_FLAG_REMOVE_VARIANTE,
            CL_FLAG_ADD_COMMENTO,         // end += 8 == 20
            CL_FLAG_SCONTRINO_NON_FISCALE,
            CL_FLAG_SCONTRINO_FISCALE,
            CL_FLAG_SCONTRINO_CORTESIA,
            CL_FLAG_FATTURA,
            CL_FLAG_CONSULTA_RAPPORTO_FINANZIARIO,
            CL_FLAG_STAMPA_RAPPORTO_FINANZIARIO,
            CL_FLAG_PERIODO_RAPPORTO_FINANZIARIO,    // END += 7      == 27
            CL_FLAG_SVUOTA_TAVOLO,
            CL_FLAG_DIVIDI_TAVOLO,
            CL_FLAG_SPOSTA_TAVOLO,
            CL_FLAG_UNISCI_TAVOLO,
            CL_FLAG_PRENOTA_TAVOLO,
            CL_FLAG_SVUOTA_TUTTI_TAVOLI,
            CL_FLAG_CONSULTA_PRENOTAZIONI,      // END += 7   == 34
            CL_FLAG_ESPORTA_EXCEL,    // End 35
            CL_FLAG_CREA_PRODOTTO,
            CL_FLAG_MODIFICA_PRODOTTO,
            CL_FLAG_ELIMINA_PRODOTTO,
            CL_FLAG_CREA_LISTINO,
            CL_FLAG_MODIFICA_LISTINO,
            CL_FLAG_ELIMINA_LISTINO,
            CL_FLAG_CREA_ALIQUOTA,
            CL_FLAG_MODIFICA_ALIQUOTA,
            CL_FLAG_ELIMINA_ALIQUOTA,
            CL_FLAG_CREA_CATEGORIA,
            CL_FLAG_MODIFICA_CATEGORIA,
            CL_FLAG_ELIMINA_CATEGORIA,
            CL_FLAG_CREA_RAGGRUPPAMENTO,
            CL_FLAG_MODIFICA_RAGGRUPPAMENTO,
            CL_FLAG_ELIMINA_RAGGRUPPAMENTO,
            CL_FLAG_CASSIERI,
            CL_FLAG_CONFIGURATION,        // end 52
            CL_FLAG_CREA_VARIANTI,
            CL_FLAG_MODIFICA_VARIANTI,
            CL_FLAG_ELIMINA_VARIANTI,
            CL_FLAG_CREA_COMMENTI,
            CL_FLAG_MODIFICA_COMMENTI,
            CL_FLAG_ELIMINA_COMMENTI,
            CL_FLAG_CREA_SALE,
            CL_FLAG_MODIFICA_SALE,
            CL_FLAG_ELIMINA_SALE,
            CL_FLAG_CREA_TAVOLI,
            CL_FLAG_MODIFICA_TAVOLI,
            CL_FLAG_ELIMINA_TAVOLI,
            CL_FLAG_CREA_CAMERIERI,
            CL_FLAG_MODIFICA_CAMERIERI,
            CL_FLAG_ELIMINA_CAMERIERI,
            CL_FLAG_CREA_STAMPANTI,
            CL_FLAG_MODIFICA_STAMPANTI,
            CL_FLAG_ELIMINA_STAMPANTI,
            CL_FLAG_U88,
            CL_FLAG_CREA_CLIENTI,
            CL_FLAG_ELIMINA_CLIENTI,
            CL_FLAG_MODIFICA_CLIENTI,
            CL_FLAG_RESO_MANUALE,
            CL_FLAG_TURNI,
            CL_FLAG_GESTIONE_ORDINI_WYDELIVERY,
            CL_FLAG_STAMPA_ORDINI_WYDELIVERY,
            CL_FLAG_ELIMINA_ORDINI_WYDELIVERY,
            CL_FLAG_STATI_ORDINI_WYDELIVERY,
            CL_FLAG_SCONTRINA_ORDINI_WYDELIVERY,
            CL_FLAG_MOVIMENTI_GESTIONALI,
            CL_FLAG_ELIMINA_MOVIMENTI_GESTIONALI,
            CL_FLAG_SEGUE_FATTURA,
            CL_FLAG_RAPPORTO_PER_CASSIERE,
            CL_FLAG_MODIFICA_MOV_TRASMESSO,
            CL_FLAG_MODIFICA_MOV_CASSA,
            CL_FLAG_ELIMINA_MOV_CASSA,
            CL_FLAG_CHIUSURA_CONTANTI,
            CL_FLAG_GESTIONE_SCORTE,
            CL_FLAG_CREA_FIDELITY,
            CL_FLAG_MODIFICA_FIDELITY,
            CL_FLAG_ELIMINA_FIDELITY,
            CL_FLAG_MODIFICA_PUNTI,
            CL_FLAG_FUNZIONI_FIDELITY,
            CL_FLAG_CREA_PROFILO_CARD,
            CL_FLAG_MODIFICA_PROFILO_CARD,
            CL_FLAG_ELIMINA_PROFILO_CARD,
            CL_FLAG_CREA_GIFT_CARD,
            CL_FLAG_MODIFICA_GIFT_CARD,
            CL_FLAG_ELIMINA_GIFT_CARD,
            CL_FLAG_PAGAMENTO_GIFT_CARD,
            CL_FLAG_RISTAMPA_GIFT,
            CL_FLAG_RICERCA_GIFT,
            CL_FLAG_GIFT_CARD_SCADUTA,
            CL_FLAG_GENERA_PDF_GIFT,
            CL_FLAG_GENERA_PDF_FIDELITY,
            CL_FLAG_RICERCA_FIDELITY,
            CL_FLAG_CONSULTA_MOVIMENTI_GIFT,
            CL_FLAG_CONSULTA_MOVIMENTI_FIDELITY,
            CL_FLAG_GENERA_GIFT_PDF_RILASCIO,
            CL_FLAG_GENERA_FIDELITY_PDF_RILASCIO,
            CL_FLAG_SHOW_MESSAGGI,
            CL_FLAG_SATISPAY,
            CL_FLAG_CHIUSURA_FISCALE,
            CL_FLAG_CREA_PREPAGATA,
            CL_FLAG_MODIFICA_PREPAGATA,
            CL_FLAG_ELIMINA_PREPAGATA,
            CL_FLAG_PAGAMENTO_PREPAGATA,
            CL_FLAG_RISTAMPA_PREPAGATA,
            CL_FLAG_RICERCA_PREPAGATA,
            CL_FLAG_PREPAGATA_SCADUTA,
            CL_FLAG_GENERA_PDF_PREPAGATA,
            CL_FLAG_CONSULTA_MOVIMENTI_PREPAGATA,
            CL_FLAG_GENERA_PREPAGATA_PDF_RILASCIO,
            CL_FLAG_RICARICA_PREPAGATA,
            CL_FLAG_BLOCCA_CARTE ,
            CL_FLAG_TRASFERISCI_CARTA,
            CL_SALTA_COPERTO,
            CL_CONFIGURAZIONE_GENERALI,
            CL_VISUALIZZA_MOVIMENTI_GESTIONALI,
            CL_INCREMANTA_SCORTE,
            CL_DECREMANTA_SCORTE,
            CL_STAMPA_SCORTE,
            CL_CREA_SCORTA,
            CL_MODIFICA_SCORTA,
            CL_ELIMINA_SCORTA,
            CL_INFO_SALE,
            CL_PREZZO_LIBERO,
            CL_FLAG_CREA_PULSANTI_SCONTO,
            CL_FLAG_MODIFICA_PULSANTI_SCONTO,
            CL_FLAG_ELIMINA_PULSANTI_SCONTO,
            CL_STAMPA_ANNULLO_COMANDA,
            CL_FLAG_CHIUSURA_CARTE,
            CL_VISUALIZZA_SCORTE,
            CL_CREATE_ASPORTO_BANCO,
            CL_FLAG_FONDOCASSA,
            CL_FLAG_VERSAMENTO,
            CL_FLAG_PRELIEVO,
            CL_FLAG_INVENTARIO,
            CL_FLAG_FUNZIONI_AVANZATE_CASSETTO,
            CL_CREA_ASPORTO,
            CL_MODIFICA_ASPORTO,
            CL_ELIMINA_ASPORTO,
            CL_ELIMINA_MOV_NON_STAMPATI,
            CL_APRI_DIV_CONTO,
            CL_FLAG_SHOW_PREZZO,
            CL_FLAG_CREA_ACCONTO,
            CL_FLAG_MODIFICA_ACCONTO,
            CL_FLAG_ELIMINA_ACCONTO,
            CL_FLAG_GESTIONE_ACCONTO,
            CL_FLAG_ACCONTI_SCADUTI,
            CL_FLAG_MODIFICA_DATA_SCADENZA_ACCONTO,
    };

    /**
     * Builds the CREATE TABLE statement by filling 166 MessageFormat placeholders: {0} is the
     * table name and {1} to {165} are the columns, taken from the argument list in the same order.
     * Each type clause must stay paired with the argument at its index: _ID gets the autoincrement
     * key, name and password get TEXT, the rest get INTEGER NOT NULL, with defaults only from
     * {133} on. To add a column, append a placeholder and an argument at matching positions. A
     * placeholder with no argument is output literally as {n}, which SQLite rejects, while extra
     * arguments are silently dropped.
     */
    static  String createTableScript(){
        // Example: {0} becomes tb_cassieri and {22} takes argument 22, CL_FLAG_SCONTRINO_FISCALE.
        // The output therefore starts "CREATE TABLE tb_cassieri (_id INTEGER PRIMARY KEY
        // AUTOINCREMENT,nominativo TEXT NOT NULL,password TEXT NOT NULL,flag_contanti INTEGER NOT
        // NULL," and ends "flag_modifica_data_scadenza INTEGER NOT NULL DEFAULT 0);". The
        // arguments are Strings, so no number formatting applies. A single quote in the pattern
        // would start a MessageFormat quoted section, so any SQL string literal added here needs
        // its quotes doubled.
        return  MessageFormat.format(
            "CREATE TABLE {0} ("+
            "{1} INTEGER PRIMARY KEY AUTOINCREMENT,"+   // 1
            "{2} TEXT NOT NULL,"+                       // 2
            "{3} TEXT NOT NULL,"+                       // 3
            "{4} INTEGER NOT NULL,"+                    // 4
            "{5} INTEGER NOT NULL,"+                    // 5
            "{6} INTEGER NOT NULL,"+                    // 6
            "{7} INTEGER NOT NULL,"+                    // 7
            "{8} INTEGER NOT NULL,"+                    // 8
            "{9} INTEGER NOT NULL,"+                    // 9
            "{10} INTEGER NOT NULL,"+                   // 10
            "{11} INTEGER NOT NULL,"+                   // 11
            "{12} INTEGER NOT NULL,"+                   // 12
            "{13} INTEGER NOT NULL,"+                   // End 13
            "{14} INTEGER NOT NULL,"+                   // 14
            "{15} INTEGER NOT NULL,"+                   // 15
            "{16} INTEGER NOT NULL,"+                   // 16
            "{17} INTEGER NOT NULL,"+                   // 17
            "{18} INTEGER NOT NULL,"+                   // 18
            "{19} INTEGER NOT NULL,"+                   // 19
            "{20} INTEGER NOT NULL,"+                   // 20
            "{21} INTEGER NOT NULL,"+                   // 21
            "{22} INTEGER NOT NULL,"+                   // END  22 == 8 + 14 == 22
            "{23} INTEGER NOT NULL,"+
            "{24} INTEGER NOT NULL,"+
            "{25} INTEGER NOT NULL,"+
            "{26} INTEGER NOT NULL,"+
            "{27} INTEGER NOT NULL,"+
            "{28} INTEGER NOT NULL,"+
            "{29} INTEGER NOT NULL,"+
            "{30} INTEGER NOT NULL,"+
            "{31} INTEGER NOT NULL,"+                   // END  31 == 9 + 22 = 31
            "{32} INTEGER NOT NULL,"+
            "{33} INTEGER NOT NULL,"+
            "{34} INTEGER NOT NULL,"+
            "{35} INTEGER NOT NULL,"+
            "{36} INTEGER NOT NULL,"+
            "{37} INTEGER NOT NULL,"+
            "{38} INTEGER NOT NULL,"+
            "{39} INTEGER NOT NULL,"+
            "{40} INTEGER NOT NULL,"+                   // END 40 == 9 + 31 = 40
            "{41} INTEGER NOT NULL,"+
            "{42} INTEGER NOT NULL,"+
            "{43} INTEGER NOT NULL,"+
            "{44} INTEGER NOT NULL,"+
            "{45} INTEGER NOT NULL,"+
            "{46} INTEGER NOT NULL,"+
            "{47} INTEGER NOT NULL,"+
            "{48} INTEGER NOT NULL,"+
            "{49} INTEGER NOT NULL,"+
            "{50} INTEGER NOT NULL,"+             // END 50    == 10 + 40 = 50
            "{51} INTEGER NOT NULL,"+
            "{52} INTEGER NOT NULL,"+
            "{53} INTEGER NOT NULL,"+
            "{54} INTEGER NOT NULL,"+
            "{55} INTEGER NOT NULL,"+
            "{56} INTEGER NOT NULL,"+
            "{57} INTEGER NOT NULL,"+
            "{58} INTEGER NOT NULL,"+
            "{59} INTEGER NOT NULL,"+
            "{60} INTEGER NOT NULL,"+
            "{61} INTEGER NOT NULL,"+
            "{62} INTEGER NOT NULL,"+
            "{63} INTEGER NOT NULL,"+             // END 63    == 13 + 50 = 63
            "{64} INTEGER NOT NULL,"+
            "{65} INTEGER NOT NULL,"+
            "{66} INTEGER NOT NULL,"+
            "{67} INTEGER NOT NULL,"+
            "{68} INTEGER NOT NULL,"+
            "{69} INTEGER NOT NULL,"+
            "{70} INTEGER NOT NULL,"+
            "{71} INTEGER NOT NULL,"+
            "{72} INTEGER NOT NULL,"+
            "{73} INTEGER NOT NULL,"+
            "{74} INTEGER NOT NULL,"+
            "{75} INTEGER NOT NULL,"+
            "{76} INTEGER NOT NULL,"+
            "{77} INTEGER NOT NULL,"+
            "{78} INTEGER NOT NULL,"+
            "{79} INTEGER NOT NULL,"+
            "{80} INTEGER NOT NULL,"+            // END 80     == 17 + 63 == 80
            "{81} INTEGER NOT NULL,"+
            "{82} INTEGER NOT NULL,"+
            "{83} INTEGER NOT NULL,"+
            "{84} INTEGER NOT NULL,"+
            "{85} INTEGER NOT NULL,"+
            "{86} INTEGER NOT NULL,"+                // +=6 == 86
            "{87} INTEGER NOT NULL,"+
            "{88} INTEGER NOT NULL,"+
            "{89} INTEGER NOT NULL,"+                 // +=3  == 89
            "{90} INTEGER NOT NULL,"+
            "{91} INTEGER NOT NULL,"+                   // += 2 == 91
            "{92} INTEGER NOT NULL,"+
            "{93} INTEGER NOT NULL,"+
            "{94} INTEGER NOT NULL,"+
            "{95} INTEGER NOT NULL,"+
            "{96} INTEGER NOT NULL,"+
            "{97} INTEGER NOT NULL,"+
            "{98} INTEGER NOT NULL,"+
            "{99} INTEGER NOT NULL,"+               // += 8 == 99
            "{100} INTEGER NOT NULL,"+
            "{101} INTEGER NOT NULL,"+
            "{102} INTEGER NOT NULL,"+
            "{103} INTEGER NOT NULL,"+
            "{104} INTEGER NOT NULL,"+
            "{105} INTEGER NOT NULL,"+           // +=6 == 105
            "{106} INTEGER NOT NULL,"+
            "{107} INTEGER NOT NULL,"+
            "{108} INTEGER NOT NULL,"+    // +=3 = 108
            "{109} INTEGER NOT NULL,"+
            "{110} INTEGER NOT NULL,"+
            "{111} INTEGER NOT NULL,"+  // +=3 = 111
            "{112} INTEGER NOT NULL,"+
            "{113} INTEGER NOT NULL,"+
            "{114} INTEGER NOT NULL,"+
            "{115} INTEGER NOT NULL,"+
            "{116} INTEGER NOT NULL,"+
            "{117} INTEGER NOT NULL,"+
            "{118} INTEGER NOT NULL,"+
            "{119} INTEGER NOT NULL,"+
            "{120} INTEGER NOT NULL,"+
            "{121} INTEGER NOT NULL,"+
            "{122} INTEGER NOT NULL,"+
            "{123} INTEGER NOT NULL,"+
            "{124} INTEGER NOT NULL,"+
            "{125} INTEGER NOT NULL,"+
            "{126} INTEGER NOT NULL,"+
            "{127} INTEGER NOT NULL,"+
            "{128} INTEGER NOT NULL,"+
            "{129} INTEGER NOT NULL,"+
            "{130} INTEGER NOT NULL,"+
            "{131} INTEGER NOT NULL,"+
            "{132} INTEGER NOT NULL,"+
            "{133} INTEGER NOT NULL DEFAULT 0,"+
            "{134} INTEGER NOT NULL DEFAULT 1,"+
            "{135} INTEGER NOT NULL DEFAULT 1,"+
            "{136} INTEGER NOT NULL DEFAULT 1,"+
            "{137} INTEGER NOT NULL DEFAULT 1,"+
            "{138} INTEGER NOT NULL DEFAULT 1,"+
            "{139} INTEGER NOT NULL DEFAULT 1,"+
            "{140} INTEGER NOT NULL DEFAULT 1,"+
            "{141} INTEGER NOT NULL DEFAULT 1,"+
            "{142} INTEGER NOT NULL DEFAULT 1,"+
            "{143} INTEGER NOT NULL DEFAULT 1,"+
            "{144} INTEGER NOT NULL DEFAULT 1,"+
            "{145} INTEGER NOT NULL DEFAULT 1,"+
            "{146} INTEGER NOT NULL DEFAULT 1,"+
            "{147} INTEGER NOT NULL DEFAULT 1,"+
            "{148} INTEGER NOT NULL DEFAULT 1,"+
            "{149} INTEGER NOT NULL DEFAULT 1,"+
            "{150} INTEGER NOT NULL DEFAULT 1,"+
            "{151} INTEGER NOT NULL DEFAULT 1,"+
            "{152} INTEGER NOT NULL DEFAULT 1,"+
            "{153} INTEGER NOT NULL DEFAULT 1,"+
            "{154} INTEGER NOT NULL DEFAULT 1,"+
            "{155} INTEGER NOT NULL DEFAULT 1,"+
            "{156} INTEGER NOT NULL DEFAULT 1,"+
            "{157} INTEGER NOT NULL DEFAULT 1,"+
            "{158} INTEGER NOT NULL DEFAULT 1,"+
            "{159} INTEGER NOT NULL DEFAULT 1,"+
            "{160} INTEGER NOT NULL DEFAULT 0,"+
            "{161} INTEGER NOT NULL DEFAULT 0,"+
            "{162} INTEGER NOT NULL DEFAULT 0,"+
            "{163} INTEGER NOT NULL DEFAULT 0,"+
            "{164} INTEGER NOT NULL DEFAULT 0,"+
            "{165} INTEGER NOT NULL DEFAULT 0"+
        ");",
            TABLE_NAME,
            _ID,
            CL_NOMINATIVO,
            CL_PASSWORD,
            CL_FLAG_CONTANTI,
            CL_FLAG_CARTE,
            CL_FLAG_ASSEGNI,
            CL_FLAG_ALTRO,
            CL_FLAG_CREDITO,
            CL_FLAG_ELIMINA_MOVIMENTI,
            CL_FLAG_ELIMINA_FATTURE,
            CL_FLAG_LETTURA_GIORNALIERA,
            CL_FLAG_SVUOTA_TBL,
            CL_APERTURA_CASSETTO,
            CL_FLAG_ELIMINA_RIGO,
            CL_FLAG_MODIFICA_RIGO,
            CL_FLAG_SCONTO_RIGO,
            CL_FLAG_INCREMENTA_QTY,
            CL_FLAG_DECREMENTA_QTY,
            CL_FLAG_ADD_VARIANTE,
            CL_FLAG_REMOVE_VARIANTE,
            CL_FLAG_ADD_COMMENTO,
            CL_FLAG_SCONTRINO_FISCALE,
            CL_FLAG_SCONTRINO_NON_FISCALE,
            CL_FLAG_SCONTRINO_CORTESIA,
            CL_FLAG_FATTURA,
            CL_FLAG_CONSULTA_RAPPORTO_FINANZIARIO,
            CL_FLAG_STAMPA_RAPPORTO_FINANZIARIO,
            CL_FLAG_PERIODO_RAPPORTO_FINANZIARIO,
            CL_FLAG_SVUOTA_TAVOLO,
            CL_FLAG_DIVIDI_TAVOLO,
            CL_FLAG_SPOSTA_TAVOLO,
            CL_FLAG_UNISCI_TAVOLO,
            CL_FLAG_PRENOTA_TAVOLO,
            CL_FLAG_SVUOTA_TUTTI_TAVOLI,
            CL_FLAG_CONSULTA_PRENOTAZIONI ,
            CL_FLAG_ESPORTA_EXCEL,
            CL_FLAG_CASSIERI,
            CL_FLAG_CREA_ALIQUOTA,
            CL_FLAG_CREA_CATEGORIA,
            CL_FLAG_CREA_LISTINO,
            CL_FLAG_CREA_PRODOTTO,
            CL_FLAG_CREA_RAGGRUPPAMENTO,
            CL_FLAG_MODIFICA_ALIQUOTA,
            CL_FLAG_MODIFICA_LISTINO,
            CL_FLAG_MODIFICA_PRODOTTO,
            CL_FLAG_MODIFICA_RAGGRUPPAMENTO,
            CL_FLAG_MODIFICA_CATEGORIA,
            CL_FLAG_ELIMINA_ALIQUOTA,
            CL_FLAG_ELIMINA_CATEGORIA,
            CL_FLAG_ELIMINA_LISTINO,
            CL_FLAG_ELIMINA_PRODOTTO,
            CL_FLAG_ELIMINA_RAGGRUPPAMENTO,
            CL_FLAG_CONFIGURATION,
            CL_FLAG_CREA_VARIANTI,
            CL_FLAG_MODIFICA_VARIANTI,
            CL_FLAG_ELIMINA_VARIANTI,
            CL_FLAG_CREA_COMMENTI,
            CL_FLAG_MODIFICA_COMMENTI,
            CL_FLAG_ELIMINA_COMMENTI,
            CL_FLAG_CREA_SALE,
            CL_FLAG_MODIFICA_SALE,
            CL_FLAG_ELIMINA_SALE,
            CL_FLAG_CREA_TAVOLI,
            CL_FLAG_MODIFICA_TAVOLI,
            CL_FLAG_ELIMINA_TAVOLI,
            CL_FLAG_CREA_CAMERIERI,
            CL_FLAG_MODIFICA_CAMERIERI,
            CL_FLAG_ELIMINA_CAMERIERI,
            CL_FLAG_CREA_STAMPANTI,
            CL_FLAG_MODIFICA_STAMPANTI,
            CL_FLAG_ELIMINA_STAMPANTI,
            CL_FLAG_U88,
            CL_FLAG_CREA_CLIENTI,
            CL_FLAG_MODIFICA_CLIENTI,
            CL_FLAG_ELIMINA_CLIENTI,
            CL_FLAG_RESO_MANUALE,
            CL_FLAG_TURNI,
            CL_FLAG_GESTIONE_ORDINI_WYDELIVERY,
            CL_FLAG_STAMPA_ORDINI_WYDELIVERY,
            CL_FLAG_ELIMINA_ORDINI_WYDELIVERY,
            CL_FLAG_STATI_ORDINI_WYDELIVERY,
            CL_FLAG_SCONTRINA_ORDINI_WYDELIVERY,
            CL_FLAG_MOVIMENTI_GESTIONALI,
            CL_FLAG_ELIMINA_MOVIMENTI_GESTIONALI,
            CL_FLAG_SEGUE_FATTURA,
            CL_FLAG_RAPPORTO_PER_CASSIERE,
            CL_FLAG_MODIFICA_MOV_TRASMESSO,
            CL_FLAG_MODIFICA_MOV_CASSA,
            CL_FLAG_ELIMINA_MOV_CASSA,
            CL_FLAG_CHIUSURA_CONTANTI,
            CL_FLAG_GESTIONE_SCORTE,
            CL_FLAG_CREA_FIDELITY,
            CL_FLAG_MODIFICA_FIDELITY,
            CL_FLAG_ELIMINA_FIDELITY,
            CL_FLAG_MODIFICA_PUNTI,
            CL_FLAG_FUNZIONI_FIDELITY,
            CL_FLAG_CREA_PROFILO_CARD,
            CL_FLAG_MODIFICA_PROFILO_CARD,
            CL_FLAG_ELIMINA_PROFILO_CARD,
            CL_FLAG_CREA_GIFT_CARD,
            CL_FLAG_MODIFICA_GIFT_CARD,
            CL_FLAG_ELIMINA_GIFT_CARD,
            CL_FLAG_PAGAMENTO_GIFT_CARD,
            CL_FLAG_RISTAMPA_GIFT,
            CL_FLAG_RICERCA_GIFT,
            CL_FLAG_GIFT_CARD_SCADUTA,
            CL_FLAG_GENERA_PDF_GIFT,
            CL_FLAG_GENERA_PDF_FIDELITY,
            CL_FLAG_RICERCA_FIDELITY,
            CL_FLAG_CONSULTA_MOVIMENTI_FIDELITY,
            CL_FLAG_CONSULTA_MOVIMENTI_GIFT,
            CL_FLAG_GENERA_GIFT_PDF_RILASCIO,
            CL_FLAG_GENERA_FIDELITY_PDF_RILASCIO,
            CL_FLAG_SHOW_MESSAGGI,
            CL_FLAG_SATISPAY,
            CL_FLAG_CHIUSURA_FISCALE,
            CL_FLAG_CREA_PREPAGATA,
            CL_FLAG_MODIFICA_PREPAGATA,
            CL_FLAG_ELIMINA_PREPAGATA,
            CL_FLAG_PAGAMENTO_PREPAGATA,
            CL_FLAG_RISTAMPA_PREPAGATA,
            CL_FLAG_RICERCA_PREPAGATA,
            CL_FLAG_PREPAGATA_SCADUTA,
            CL_FLAG_GENERA_PDF_PREPAGATA,
            CL_FLAG_CONSULTA_MOVIMENTI_PREPAGATA,
            CL_FLAG_GENERA_PREPAGATA_PDF_RILASCIO,
            CL_FLAG_RICARICA_PREPAGATA,
            CL_FLAG_BLOCCA_CARTE,
            CL_FLAG_TRASFERISCI_CARTA,
            CL_SALTA_COPERTO,
            CL_CONFIGURAZIONE_GENERALI,
            CL_VARIANTI_A_ZERO,
            CL_VISUALIZZA_MOVIMENTI_GESTIONALI,
            CL_INCREMANTA_SCORTE,
            CL_DECREMANTA_SCORTE,
            CL_STAMPA_SCORTE,
            CL_CREA_SCORTA,
            CL_MODIFICA_SCORTA,
            CL_ELIMINA_SCORTA ,
            CL_INFO_SALE,
            CL_PREZZO_LIBERO,
            CL_FLAG_CREA_PULSANTI_SCONTO,
            CL_FLAG_MODIFICA_PULSANTI_SCONTO,
            CL_FLAG_ELIMINA_PULSANTI_SCONTO,
            CL_STAMPA_ANNULLO_COMANDA,
            CL_FLAG_CHIUSURA_CARTE,
            CL_VISUALIZZA_SCORTE,
            CL_CREATE_ASPORTO_BANCO,
            CL_FLAG_FONDOCASSA,
            CL_FLAG_VERSAMENTO,
            CL_FLAG_PRELIEVO,
            CL_FLAG_INVENTARIO,
            CL_FLAG_FUNZIONI_AVANZATE_CASSETTO,
            CL_CREA_ASPORTO,
            CL_MODIFICA_ASPORTO,
            CL_ELIMINA_ASPORTO,
            CL_ELIMINA_MOV_NON_STAMPATI,
            CL_APRI_DIV_CONTO,
            CL_FLAG_SHOW_PREZZO,
            CL_FLAG_CREA_ACCONTO,
            CL_FLAG_MODIFICA_ACCONTO,
            CL_FLAG_ELIMINA_ACCONTO,
            CL_FLAG_GESTIONE_ACCONTO,
            CL_FLAG_ACCONTI_SCADUTI,
            CL_FLAG_MODIFICA_DATA_SCADENZA_ACCONTO
    );

    }

    /**
     * Turns the row the cursor currently points at into a Cassiere. It neither moves nor closes
     * the cursor, so the caller must position it, iterate and close it. Each index comes from
     * getColumnIndexOrThrow, which throws IllegalArgumentException if the result set lacks the
     * named column; select() returns every table column through SELECT *. A cursor positioned
     * before the first row or past the last makes the getters throw.
     */
    static Cassiere cursor(Cursor cursor){
        // The Cassiere constructor takes these values by position, so the argument order below
        // decides which field each value lands in, not the table's column order. The 1st argument
        // is the id, the 2nd and 3rd are the name and password strings, and then comes one int per
        // flag. When editing or adding a line, follow the constructor's parameter list exactly:
        // the flags are all ints, so a mismatch compiles and silently fills the wrong field.
        return new Cassiere(
                cursor.getInt(cursor.getColumnIndexOrThrow(_ID)),
                cursor.getString(cursor.getColumnIndexOrThrow(CL_NOMINATIVO)),
                cursor.getString(cursor.getColumnIndexOrThrow(CL_PASSWORD)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_FLAG_CONTANTI)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_FLAG_CARTE)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_FLAG_ASSEGNI)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_FLAG_ALTRO)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_FLAG_CREDITO)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_FLAG_ELIMINA_MOVIMENTI)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_FLAG_ELIMINA_FATTURE)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_FLAG_LETTURA_GIORNALIERA)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_FLAG_SVUOTA_TBL)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_APERTURA_CASSETTO)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_FLAG_ELIMINA_RIGO)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_FLAG_MODIFICA_RIGO)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_FLAG_SCONTO_RIGO)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_FLAG_INCREMENTA_QTY)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_FLAG_DECREMENTA_QTY)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_FLAG_ADD_VARIANTE)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_FLAG_REMOVE_VARIANTE)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_FLAG_ADD_COMMENTO)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_FLAG_SCONTRINO_FISCALE)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_FLAG_SCONTRINO_NON_FISCALE)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_FLAG_SCONTRINO_CORTESIA)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_FLAG_FATTURA)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_FLAG_CONSULTA_RAPPORTO_FINANZIARIO)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_FLAG_STAMPA_RAPPORTO_FINANZIARIO)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_FLAG_PERIODO_RAPPORTO_FINANZIARIO)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_FLAG_SVUOTA_TAVOLO)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_FLAG_DIVIDI_TAVOLO)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_FLAG_SPOSTA_TAVOLO)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_FLAG_UNISCI_TAVOLO)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_FLAG_PRENOTA_TAVOLO)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_FLAG_SVUOTA_TUTTI_TAVOLI)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_FLAG_CONSULTA_PRENOTAZIONI)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_FLAG_ESPORTA_EXCEL)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_FLAG_CREA_PRODOTTO)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_FLAG_ELIMINA_PRODOTTO)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_FLAG_MODIFICA_PRODOTTO)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_FLAG_CREA_LISTINO)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_FLAG_ELIMINA_LISTINO)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_FLAG_MODIFICA_LISTINO)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_FLAG_CREA_ALIQUOTA)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_FLAG_ELIMINA_ALIQUOTA)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_FLAG_MODIFICA_ALIQUOTA)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_FLAG_CREA_CATEGORIA)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_FLAG_MODIFICA_CATEGORIA)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_FLAG_ELIMINA_CATEGORIA)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_FLAG_CREA_RAGGRUPPAMENTO)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_FLAG_ELIMINA_RAGGRUPPAMENTO)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_FLAG_MODIFICA_RAGGRUPPAMENTO)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_FLAG_CASSIERI)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_FLAG_CONFIGURATION)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_FLAG_CREA_VARIANTI)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_FLAG_MODIFICA_VARIANTI)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_FLAG_ELIMINA_VARIANTI)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_FLAG_CREA_COMMENTI)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_FLAG_MODIFICA_COMMENTI)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_FLAG_ELIMINA_COMMENTI)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_FLAG_CREA_SALE)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_FLAG_MODIFICA_SALE)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_FLAG_ELIMINA_SALE)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_FLAG_CREA_TAVOLI)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_FLAG_MODIFICA_TAVOLI)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_FLAG_ELIMINA_TAVOLI)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_FLAG_CREA_CAMERIERI)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_FLAG_MODIFICA_CAMERIERI)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_FLAG_ELIMINA_CAMERIERI)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_FLAG_CREA_STAMPANTI)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_FLAG_MODIFICA_STAMPANTI)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_FLAG_ELIMINA_STAMPANTI)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_FLAG_U88)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_FLAG_CREA_CLIENTI)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_FLAG_MODIFICA_CLIENTI)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_FLAG_ELIMINA_CLIENTI)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_FLAG_RESO_MANUALE)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_FLAG_TURNI)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_FLAG_GESTIONE_ORDINI_WYDELIVERY)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_FLAG_STAMPA_ORDINI_WYDELIVERY)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_FLAG_ELIMINA_ORDINI_WYDELIVERY)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_FLAG_STATI_ORDINI_WYDELIVERY)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_FLAG_SCONTRINA_ORDINI_WYDELIVERY)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_FLAG_MOVIMENTI_GESTIONALI)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_FLAG_ELIMINA_MOVIMENTI_GESTIONALI)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_FLAG_SEGUE_FATTURA)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_FLAG_RAPPORTO_PER_CASSIERE)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_FLAG_MODIFICA_MOV_TRASMESSO)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_FLAG_MODIFICA_MOV_CASSA)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_FLAG_ELIMINA_MOV_CASSA)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_FLAG_CHIUSURA_CONTANTI)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_FLAG_GESTIONE_SCORTE)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_FLAG_CREA_FIDELITY)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_FLAG_MODIFICA_FIDELITY)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_FLAG_ELIMINA_FIDELITY)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_FLAG_MODIFICA_PUNTI)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_FLAG_FUNZIONI_FIDELITY)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_FLAG_CREA_PROFILO_CARD)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_FLAG_MODIFICA_PROFILO_CARD)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_FLAG_ELIMINA_PROFILO_CARD)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_FLAG_CREA_GIFT_CARD)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_FLAG_MODIFICA_GIFT_CARD)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_FLAG_ELIMINA_GIFT_CARD)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_FLAG_PAGAMENTO_GIFT_CARD)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_FLAG_RISTAMPA_GIFT)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_FLAG_RICERCA_GIFT)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_FLAG_GIFT_CARD_SCADUTA)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_FLAG_GENERA_PDF_GIFT)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_FLAG_GENERA_PDF_FIDELITY)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_FLAG_RICERCA_FIDELITY)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_FLAG_CONSULTA_MOVIMENTI_GIFT)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_FLAG_CONSULTA_MOVIMENTI_FIDELITY)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_FLAG_GENERA_GIFT_PDF_RILASCIO)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_FLAG_GENERA_FIDELITY_PDF_RILASCIO)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_FLAG_SHOW_MESSAGGI)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_FLAG_SATISPAY)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_FLAG_CHIUSURA_FISCALE)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_FLAG_CREA_PREPAGATA)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_FLAG_MODIFICA_PREPAGATA)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_FLAG_ELIMINA_PREPAGATA)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_FLAG_PAGAMENTO_PREPAGATA)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_FLAG_RISTAMPA_PREPAGATA)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_FLAG_RICERCA_PREPAGATA)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_FLAG_PREPAGATA_SCADUTA)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_FLAG_GENERA_PDF_PREPAGATA)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_FLAG_CONSULTA_MOVIMENTI_PREPAGATA)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_FLAG_GENERA_PREPAGATA_PDF_RILASCIO)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_FLAG_RICARICA_PREPAGATA)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_FLAG_BLOCCA_CARTE)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_FLAG_TRASFERISCI_CARTA)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_SALTA_COPERTO)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_CONFIGURAZIONE_GENERALI)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_VARIANTI_A_ZERO)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_VISUALIZZA_MOVIMENTI_GESTIONALI)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_INCREMANTA_SCORTE)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_DECREMANTA_SCORTE)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_STAMPA_SCORTE)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_CREA_SCORTA)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_MODIFICA_SCORTA)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_ELIMINA_SCORTA)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_INFO_SALE)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_PREZZO_LIBERO)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_FLAG_CREA_PULSANTI_SCONTO)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_FLAG_MODIFICA_PULSANTI_SCONTO)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_FLAG_ELIMINA_PULSANTI_SCONTO)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_STAMPA_ANNULLO_COMANDA)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_FLAG_CHIUSURA_CARTE)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_VISUALIZZA_SCORTE)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_CREATE_ASPORTO_BANCO)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_FLAG_FONDOCASSA)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_FLAG_VERSAMENTO)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_FLAG_PRELIEVO)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_FLAG_INVENTARIO)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_FLAG_FUNZIONI_AVANZATE_CASSETTO)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_ELIMINA_ASPORTO)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_MODIFICA_ASPORTO)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_CREA_ASPORTO)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_ELIMINA_MOV_NON_STAMPATI)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_APRI_DIV_CONTO)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_FLAG_SHOW_PREZZO)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_FLAG_CREA_ACCONTO)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_FLAG_MODIFICA_ACCONTO)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_FLAG_ELIMINA_ACCONTO)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_FLAG_GESTIONE_ACCONTO)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_FLAG_ACCONTI_SCADUTI)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_FLAG_MODIFICA_DATA_SCADENZA_ACCONTO))
        );
    }

    /**
     * Returns a new builder holding "SELECT * FROM tb_cassieri" on each call, so callers can
     * append a WHERE or ORDER BY clause without affecting one another.
     */
    static StringBuilder select(){
        // There is no trailing space after the table name, so an appended clause must begin with
        // one. For example, append(" WHERE ") yields "SELECT * FROM tb_cassieri WHERE ", whereas
        // append("WHERE ") would run into the table name.
        return  new StringBuilder("SELECT * FROM ")
                .append(TABLE_NAME);
    }
    /**
     * Maps a Cassiere onto column/value pairs for an insert or an update. _ID is left out, so an
     * insert lets SQLite assign the next autoincrement id, and an update keeps the row's id; the
     * caller's WHERE clause picks the rows to update. Positions 4 to 132 have no default, so an
     * insert built from this object needs each of those columns put here with a non-null value.
     */
    static ContentValues contentValues(Cassiere cassiere) {
        // ContentValues is keyed by column name, and a second put for the same key replaces the
        // first, so each column should appear only once.
        final ContentValues values = new ContentValues();

        // The two TEXT columns come first. Both are NOT NULL, so a null name or password makes the
        // insert or update fail with a constraint error.
        values.put(CL_NOMINATIVO, cassiere.getNominativo());
        values.put(CL_PASSWORD, cassiere.getPassword());
        // The flag puts below follow no particular column order. ContentValues is keyed by name,
        // so reordering these calls does not change what gets written.
        values.put(CL_FLAG_SVUOTA_TBL, cassiere.getFlagSvuotaTabelle());
        values.put(CL_FLAG_STAMPA_RAPPORTO_FINANZIARIO, cassiere.getFlagStampaRapportoFinanziario());
        values.put(CL_FLAG_FATTURA, cassiere.getFlagFattura());
        values.put(CL_FLAG_SCONTRINO_NON_FISCALE, cassiere.getFlagScontrinoNonFiscale());
        values.put(CL_FLAG_SCONTRINO_FISCALE, cassiere.getFlagScontrinoFiscale());
        values.put(CL_FLAG_SCONTRINO_CORTESIA, cassiere.getFlagScontrinoCortesia());
        values.put(CL_FLAG_SCONTO_RIGO, cassiere.getFlagScontoRigo());
        values.put(CL_FLAG_REMOVE_VARIANTE, cassiere.getFlagRemoveVariante());
        values.put(CL_FLAG_PERIODO_RAPPORTO_FINANZIARIO, cassiere.getFlagPeriodoRapportoFinanziario());
        values.put(CL_FLAG_MODIFICA_RIGO, cassiere.getFlagModificaRigo());
        values.put(CL_FLAG_INCREMENTA_QTY, cassiere.getFlagIncrementaQty());
        values.put(CL_FLAG_ELIMINA_RIGO, cassiere.getFlagEliminaRigo());
        values.put(CL_FLAG_ELIMINA_MOVIMENTI, cassiere.getFlagEliminaMovimenti());
        values.put(CL_FLAG_ELIMINA_FATTURE, cassiere.getFlagEliminaFatture());
        values.put(CL_FLAG_DECREMENTA_QTY, cassiere.getFlagDecrementaQty());
        values.put(CL_FLAG_CREDITO, cassiere.getFlagCredito());
        values.put(CL_FLAG_CONTANTI, cassiere.getFlagContanti());
        values.put(CL_FLAG_CONSULTA_RAPPORTO_FINANZIARIO, cassiere.getFlagConsultaRapportoFinanziario());
        // The "flag_cnf" column behind CL_FLAG_LETTURA_GIORNALIERA is filled from
        // getFlagChiusuraNonFiscale(), which pairs the two names for anyone tracing the flag.
        values.put(CL_FLAG_LETTURA_GIORNALIERA, cassiere.getFlagChiusuraNonFiscale());
        values.put(CL_FLAG_CARTE, cassiere.getFlagCarte());
        values.put(CL_FLAG_ASSEGNI, cassiere.getFlagAssegni());
        values.put(CL_FLAG_ALTRO, cassiere.getFlagAltro());
        values.put(CL_FLAG_ADD_VARIANTE, cassiere.getFlagAddVariante());
        values.put(CL_FLAG_ADD_COMMENTO, cassiere.getFlagAddCommento());
        values.put(CL_APERTURA_CASSETTO, cassiere.getAperturaCassetto());
        values.put(CL_FLAG_SVUOTA_TAVOLO, cassiere.getFlagSvuotaTavolo());
        values.put(CL_FLAG_DIVIDI_TAVOLO, cassiere.getFlagDividiTavolo());
        values.put(CL_FLAG_SPOSTA_TAVOLO, cassiere.getFlagSpostaTavolo());
        values.put(CL_FLAG_UNISCI_TAVOLO, cassiere.getFlagUnisciTavolo());
        values.put(CL_FLAG_PRENOTA_TAVOLO, cassiere.getFlagPrenotaTavolo());
        values.put(CL_FLAG_SVUOTA_TUTTI_TAVOLI, cassiere.getFlagSvuotaTuttiTavoli());
        values.put(CL_FLAG_CONSULTA_PRENOTAZIONI, cassiere.getFlagConsultaPrenotazioni());
        // Writes getFlagEsportaExcel() into the column stored as
        // "flag_stampa_dettaglio_prodotti_finanziario".
        values.put(CL_FLAG_ESPORTA_EXCEL,cassiere.getFlagEsportaExcel());
        values.put(CL_FLAG_CASSIERI,cassiere.getFlagCassieri());
        // The master-data flags are put here deletes first, then creates, then modifies. The keys
        // decide the target columns, so this order is free.
        values.put(CL_FLAG_ELIMINA_ALIQUOTA,cassiere.getFlagAliguotaElimina());
        values.put(CL_FLAG_ELIMINA_CATEGORIA,cassiere.getFlagCategoriaElimina());
        values.put(CL_FLAG_ELIMINA_PRODOTTO,cassiere.getFlagProdottoElimina());
        values.put(CL_FLAG_ELIMINA_RAGGRUPPAMENTO,cassiere.getFlagRaggruppamentoElimina());
        values.put(CL_FLAG_ELIMINA_LISTINO,cassiere.getFlagListinoElimina());
        values.put(CL_FLAG_CREA_ALIQUOTA,cassiere.getFlagAliguotaCrea());
        values.put(CL_FLAG_CREA_CATEGORIA,cassiere.getFlagCategoriaCrea());
        values.put(CL_FLAG_CREA_LISTINO,cassiere.getFlagListinoCrea());
        values.put(CL_FLAG_CREA_PRODOTTO,cassiere.getFlagProdottoCrea());
        values.put(CL_FLAG_CREA_RAGGRUPPAMENTO,cassiere.getFlagRaggruppamentoCrea());
        values.put(CL_FLAG_MODIFICA_ALIQUOTA,cassiere.getFlagAliguotaModifica());
        values.put(CL_FLAG_MODIFICA_CATEGORIA,cassiere.getFlagCategoriaModifica());
        values.put(CL_FLAG_MODIFICA_LISTINO,cassiere.getFlagListinoModifica());
        // The raggruppamento modify value comes from getGetFlagRaggruppamentoModifica(), the one
        // getter here with a doubled get prefix. It is written to the column stored as
        // "flag_mofica_raggruppamento".
        values.put(CL_FLAG_MODIFICA_RAGGRUPPAMENTO,cassiere.getGetFlagRaggruppamentoModifica());
        values.put(CL_FLAG_MODIFICA_PRODOTTO,cassiere.getFlagProdottoModifica());
        values.put(CL_FLAG_CONFIGURATION, cassiere.getFlagConfiguration());
        values.put(CL_FLAG_CREA_VARIANTI, cassiere.getFlagcreaVarianti());
        values.put(CL_FLAG_MODIFICA_VARIANTI, cassiere.getFlagModificaVarianti());
        values.put(CL_FLAG_ELIMINA_VARIANTI, cassiere.getFlagEliminaVarianti());
        values.put(CL_FLAG_CREA_COMMENTI, cassiere.getFlagCreaCommenti());
        values.put(CL_FLAG_MODIFICA_COMMENTI, cassiere.getFlagModificaCommenti());
        values.put(CL_FLAG_ELIMINA_COMMENTI, cassiere.getFlagEliminaCommenti());
        values.put(CL_FLAG_CREA_SALE,cassiere.getFlagcreaSale());
        values.put(CL_FLAG_MODIFICA_SALE,cassiere.getFlagModificaSale());
        values.put(CL_FLAG_ELIMINA_SALE,cassiere.getFlagEliminaSale());
        values.put(CL_FLAG_CREA_TAVOLI,cassiere.getFlagcreaTavoli());
        values.put(CL_FLAG_MODIFICA_TAVOLI,cassiere.getFlagModificaTavoli());
        values.put(CL_FLAG_ELIMINA_TAVOLI,cassiere.getFlagEliminaTavoli());
        values.put(CL_FLAG_CREA_CAMERIERI,cassiere.getFlagcreaCamerieri());
        values.put(CL_FLAG_MODIFICA_CAMERIERI,cassiere.getFlagModificaCamerieri());
        values.put(CL_FLAG_ELIMINA_CAMERIERI,cassiere.getFlagEliminaCamerieri());
        values.put(CL_FLAG_CREA_STAMPANTI,cassiere.getFlagcreaStampanti());
        values.put(CL_FLAG_MODIFICA_STAMPANTI,cassiere.getFlagModificaStampanti());
        // The U88 flag is put between the stampanti modify and delete flags. Order does not matter
        // here, and the value still lands in "flag_u88".
        values.put(CL_FLAG_U88,cassiere.getFlagu88());
        values.put(CL_FLAG_ELIMINA_STAMPANTI,cassiere.getFlagEliminaStampanti());
        values.put(CL_FLAG_CREA_CLIENTI,cassiere.getFlagCreaClienti());
        values.put(CL_FLAG_MODIFICA_CLIENTI,cassiere.getFlagModificaClienti());
        values.put(CL_FLAG_ELIMINA_CLIENTI,cassiere.getFlagEliminaClienti());
        values.put(CL_FLAG_RESO_MANUALE,cassiere.getFlagResoManuale());
        values.put(CL_FLAG_TURNI, cassiere.getFlagGestioneTurni());
        values.put(CL_FLAG_GESTIONE_ORDINI_WYDELIVERY, cassiere.getFlagGestioneOrdiniWydelivery());
        values.put(CL_FLAG_STAMPA_ORDINI_WYDELIVERY, cassiere.getFlagStampaOrdiniWydelivery());
        values.put(CL_FLAG_ELIMINA_ORDINI_WYDELIVERY, cassiere.getFlagEliminaOrdiniWydelivery());
        values.put(CL_FLAG_STATI_ORDINI_WYDELIVERY, cassiere.getFlagStatiOrdiniWydelivery());
        values.put(CL_FLAG_SCONTRINA_ORDINI_WYDELIVERY, cassiere.getFlagScontrinaOrdiniWydelivery());
        values.put(CL_FLAG_MOVIMENTI_GESTIONALI, cassiere.getFlagMovimentiGestionali());
        values.put(CL_FLAG_ELIMINA_MOVIMENTI_GESTIONALI, cassiere.getFlagEliminaMovimentiGestionali());
        // The follows-invoice column takes its value from getFlagCreditoSegueFattura().
        values.put(CL_FLAG_SEGUE_FATTURA,cassiere.getFlagCreditoSegueFattura());
        values.put(CL_FLAG_RAPPORTO_PER_CASSIERE,cassiere.getFlagRapportoPerCassieri());
        values.put(CL_FLAG_MODIFICA_MOV_TRASMESSO,cassiere.getFlagModificaMovimentoTrasmesso());
        values.put(CL_FLAG_MODIFICA_MOV_CASSA,cassiere.getFlagModificaMovimentoCassa());
        values.put(CL_FLAG_ELIMINA_MOV_CASSA, cassiere.getFlagEliminaMovimentoCassa());
        values.put(CL_FLAG_CHIUSURA_CONTANTI, cassiere.getFlagAbilitaChiusuraContanti());
        values.put(CL_FLAG_GESTIONE_SCORTE, cassiere.getFlagGestioneScorte());
        values.put(CL_FLAG_CREA_FIDELITY, cassiere.getFlagCreaFidelity());
        values.put(CL_FLAG_MODIFICA_FIDELITY,cassiere.getFlagModificaFidelity());
        values.put(CL_FLAG_ELIMINA_FIDELITY, cassiere.getFlagEliminaFidelity());
        values.put(CL_FLAG_MODIFICA_PUNTI,cassiere.getFlagModificaPunti());
        values.put(CL_FLAG_FUNZIONI_FIDELITY,cassiere.getFlagFunzioniFidelity());
        values.put(CL_FLAG_CREA_PROFILO_CARD,cassiere.getFlagCreaProfiloCard());
        values.put(CL_FLAG_MODIFICA_PROFILO_CARD,cassiere.getFlagModificaProfiloCard());
        values.put(CL_FLAG_ELIMINA_PROFILO_CARD,cassiere.getFlagEliminaProfiliCard());
        // Gift Card
        values.put(CL_FLAG_CREA_GIFT_CARD,cassiere.getFlagCreaGiftCard());
        values.put(CL_FLAG_MODIFICA_GIFT_CARD,cassiere.getFlagModificaGiftCard());
        values.put(CL_FLAG_ELIMINA_GIFT_CARD,cassiere.getFlagEliminaGiftCard());
        values.put(CL_FLAG_PAGAMENTO_GIFT_CARD,cassiere.getFlagPagamentoGiftCard());
        values.put(CL_FLAG_RISTAMPA_GIFT,cassiere.getFlagRistampaGift());
        // The gift search column takes getFlagBloccaRicercaGiftCard() exactly as returned. The
        // fidelity search flag below and the prepaid one from isFlagBloccaRicercaPrepagata() are
        // handled the same way.
        values.put(CL_FLAG_RICERCA_GIFT,cassiere.getFlagBloccaRicercaGiftCard());
        values.put(CL_FLAG_GIFT_CARD_SCADUTA,cassiere.getFlagGiftCardScaduta());
        values.put(CL_FLAG_GENERA_PDF_GIFT,cassiere.getFlagGeneraPdfGiftCard());
        values.put(CL_FLAG_GENERA_PDF_FIDELITY,cassiere.getFlagGeneraPdfFidelityCard());
        values.put(CL_FLAG_RICERCA_FIDELITY,cassiere.getFlagBloccaRicercaFidelity());
        values.put(CL_FLAG_CONSULTA_MOVIMENTI_FIDELITY,cassiere.getFlagConsultaMovimentiFidelity());
        values.put(CL_FLAG_CONSULTA_MOVIMENTI_GIFT,cassiere.getFlagConsultaMovimentiGift());
        values.put(CL_FLAG_GENERA_GIFT_PDF_RILASCIO,cassiere.getFlagRilascioPdfGift());
        values.put(CL_FLAG_GENERA_FIDELITY_PDF_RILASCIO,cassiere.getFlagRilascioPdfFidelity());
        values.put(CL_FLAG_SHOW_MESSAGGI, cassiere.getShowMessaggi());
        values.put(CL_FLAG_SATISPAY, cassiere.getSatisPay());
        values.put(CL_FLAG_CHIUSURA_FISCALE ,cassiere.getChiusuraFiscale());
        // The prepaid flags come from is-prefixed getters. If these return boolean, the Boolean
        // put overload is used, and Android's SQLite binding stores true as 1 and false as 0, so
        // the INTEGER column still receives 0 or 1.
        values.put(CL_FLAG_CREA_PREPAGATA ,cassiere.isFlagCreaPrepagata());
        values.put(CL_FLAG_MODIFICA_PREPAGATA ,cassiere.isFlagModificaPrepagata());
        values.put(CL_FLAG_ELIMINA_PREPAGATA ,cassiere.isFlagEliminaPrepagata());
        values.put(CL_FLAG_PAGAMENTO_PREPAGATA ,cassiere.isFlagPagamentoPrepagata());
        values.put(CL_FLAG_RISTAMPA_PREPAGATA ,cassiere.isFlagRistampaPrepagata());
        values.put(CL_FLAG_RICERCA_PREPAGATA ,cassiere.isFlagBloccaRicercaPrepagata());
        values.put(CL_FLAG_PREPAGATA_SCADUTA ,cassiere.isFlagUsaPrepagataScaduta());
        values.put(CL_FLAG_GENERA_PDF_PREPAGATA ,cassiere.isFlagGeneraPdfPrepagata());
        values.put(CL_FLAG_CONSULTA_MOVIMENTI_PREPAGATA, cassiere.isFlagConsultaMovimentiPrepagata());
        values.put(CL_FLAG_GENERA_PREPAGATA_PDF_RILASCIO, cassiere.isFlagRilascioPdfPrepagata());
        values.put(CL_FLAG_RICARICA_PREPAGATA, cassiere.isFlagRicaricaPrepagata());
        values.put(CL_FLAG_BLOCCA_CARTE, cassiere.getFlagBloccaCard());
        values.put(CL_FLAG_TRASFERISCI_CARTA, cassiere.getFlagTrasferisciCard());
        values.put(CL_SALTA_COPERTO, cassiere.getFlagSaltaCoperto());
        values.put(CL_CONFIGURAZIONE_GENERALI,cassiere.getFlagConfGenerali());
        values.put(CL_VARIANTI_A_ZERO,cassiere.getFlagVariantiImportoZero());
        values.put(CL_VISUALIZZA_MOVIMENTI_GESTIONALI, cassiere.getFlagVisualizzaMovimentiGestionali());
        values.put(CL_INCREMANTA_SCORTE,cassiere.getFlagIncrementaScorte());
        values.put(CL_DECREMANTA_SCORTE,cassiere.getFlagDecrementaScorte());
        values.put(CL_STAMPA_SCORTE,cassiere.getFlagStampaScorte());
        values.put(CL_CREA_SCORTA,cassiere.getFlagCreaScorta());
        values.put(CL_MODIFICA_SCORTA,cassiere.getFlagModificaScorta());
        values.put(CL_ELIMINA_SCORTA ,cassiere.getFlagEliminaScorta());
        values.put(CL_INFO_SALE ,cassiere.getFlagShowInfoSale());
        values.put(CL_PREZZO_LIBERO ,cassiere.getFlagPrezzoLibero());
        values.put(CL_FLAG_CREA_PULSANTI_SCONTO ,cassiere.getFlagCreaPulsantiSconto());
        values.put(CL_FLAG_MODIFICA_PULSANTI_SCONTO ,cassiere.getFlagModificaPulsantiSconto());
        values.put(CL_FLAG_ELIMINA_PULSANTI_SCONTO ,cassiere.getFlagEliminaPulsantiSconto());
        // The annullo comanda column is filled from getOperazioneAnnulloComandaInt() and stored as
        // "stampa_annulla_comanda".
        values.put(CL_STAMPA_ANNULLO_COMANDA ,cassiere.getOperazioneAnnulloComandaInt());
        values.put(CL_FLAG_CHIUSURA_CARTE ,cassiere.getFlagAbilitaChiusuraCarte());
        values.put(CL_VISUALIZZA_SCORTE ,cassiere.getShowScortePulsanti());
        values.put(CL_CREATE_ASPORTO_BANCO ,cassiere.getCreateAsportofromBanco());
        values.put(CL_FLAG_FONDOCASSA ,cassiere.getFlagFondoCassa());
        values.put(CL_FLAG_VERSAMENTO ,cassiere.getFlagVersamento());
        values.put(CL_FLAG_PRELIEVO ,cassiere.getFlagPrelievo());
        values.put(CL_FLAG_INVENTARIO ,cassiere.getFlagInventario());
        values.put(CL_FLAG_FUNZIONI_AVANZATE_CASSETTO ,cassiere.getFlagFunzioniAvanzateCassetto());
        values.put(CL_CREA_ASPORTO ,cassiere.getFlagCreaAsporto());
        values.put(CL_MODIFICA_ASPORTO ,cassiere.getFlagModificaAsporto());
        values.put(CL_ELIMINA_ASPORTO ,cassiere.getFlagEliminaAsporto());
        values.put(CL_ELIMINA_MOV_NON_STAMPATI ,cassiere.getEliminaMovNonStampati());
        values.put(CL_APRI_DIV_CONTO ,cassiere.getFlagAbilitaDivConto());
        values.put(CL_FLAG_SHOW_PREZZO ,cassiere.getFlagShowTastoPrezzo());
        values.put(CL_FLAG_CREA_ACCONTO ,cassiere.getFlagCreaAcconto());
        values.put(CL_FLAG_MODIFICA_ACCONTO ,cassiere.getFlagModificaAcconto());
        values.put(CL_FLAG_ELIMINA_ACCONTO ,cassiere.getFlagEliminaAcconto());
        values.put(CL_FLAG_GESTIONE_ACCONTO ,cassiere.getFlagGestioneAcconto());
        values.put(CL_FLAG_ACCONTI_SCADUTI ,cassiere.getFlagUsaAccontiScaduti());
        values.put(CL_FLAG_MODIFICA_DATA_SCADENZA_ACCONTO ,cassiere.getFlagModificaDataAcconti());
        // A new object on each call. Nothing here touches the database; the caller passes the
        // object to an insert or an update.
        return values;
    }


    /**
     * Builds a partial update that switches a fixed set of features off: asporto
     * create/modify/delete, deleting unprinted movements, every stock flag, and the
     * delivery-order, fidelity, card-profile, gift-card, prepaid, card block/transfer and acconto
     * flags. Only these keys are present, so the update leaves the name, password and all other
     * flags unchanged. The caller's WHERE clause picks the rows, and a null WHERE clause applies
     * the update to the whole table.
     */
    static ContentValues updateValuesLite(){
            // A new ContentValues on each call, holding 58 keys, each set to Boolean false.
            ContentValues values = new ContentValues();
            // Android's SQLite layer binds Boolean false as the integer 0, matching these INTEGER
            // columns. For example, the flag_crea_asporto column defaults to 1 on insert but reads
            // back 0 through cursor() after this update.
            values.put(CL_CREA_ASPORTO ,false);
            values.put(CL_MODIFICA_ASPORTO ,false);
            values.put(CL_ELIMINA_ASPORTO ,false);
            values.put(CL_ELIMINA_MOV_NON_STAMPATI ,false);
            values.put(CL_FLAG_GESTIONE_SCORTE ,false);
            values.put(CL_CREA_SCORTA ,false);
            values.put(CL_MODIFICA_SCORTA,false) ;
            values.put(CL_ELIMINA_SCORTA ,false);
            values.put(CL_VISUALIZZA_SCORTE,false) ;
            values.put(CL_STAMPA_SCORTE ,false);
            values.put(CL_DECREMANTA_SCORTE ,false);
            values.put(CL_INCREMANTA_SCORTE ,false) ;
            // The five delivery-order flags are cleared together.
            values.put(CL_FLAG_GESTIONE_ORDINI_WYDELIVERY ,false) ;
            values.put(CL_FLAG_STAMPA_ORDINI_WYDELIVERY ,false);
            values.put(CL_FLAG_ELIMINA_ORDINI_WYDELIVERY ,false);
            values.put(CL_FLAG_STATI_ORDINI_WYDELIVERY,false);
            values.put(CL_FLAG_SCONTRINA_ORDINI_WYDELIVERY,false);
            // Fedeltà
            values.put(CL_FLAG_CREA_FIDELITY ,false);
            // Fidelity and card-profile flags, continuing into the gift-card group. Together they
            // cover every column from position 92 to 113.
            values.put(CL_FLAG_MODIFICA_FIDELITY ,false) ;
            values.put(CL_FLAG_ELIMINA_FIDELITY ,false);
            values.put(CL_FLAG_MODIFICA_PUNTI ,false) ;
            values.put(CL_FLAG_FUNZIONI_FIDELITY ,false);
            values.put(CL_FLAG_CREA_PROFILO_CARD ,false);
            values.put(CL_FLAG_MODIFICA_PROFILO_CARD ,false);
            values.put(CL_FLAG_ELIMINA_PROFILO_CARD ,false);
            values.put(CL_FLAG_CREA_GIFT_CARD ,false);
            values.put(CL_FLAG_MODIFICA_GIFT_CARD ,false);
            values.put(CL_FLAG_ELIMINA_GIFT_CARD ,false);
            values.put(CL_FLAG_PAGAMENTO_GIFT_CARD ,false);
            values.put(CL_FLAG_RISTAMPA_GIFT ,false);
            values.put(CL_FLAG_RICERCA_GIFT ,false);
            values.put(CL_FLAG_GIFT_CARD_SCADUTA ,false);
            values.put(CL_FLAG_GENERA_PDF_GIFT ,false);
            values.put(CL_FLAG_GENERA_PDF_FIDELITY ,false);
            values.put(CL_FLAG_RICERCA_FIDELITY ,false);
            values.put(CL_FLAG_CONSULTA_MOVIMENTI_FIDELITY ,false);
            values.put(CL_FLAG_CONSULTA_MOVIMENTI_GIFT ,false);
            values.put(CL_FLAG_GENERA_GIFT_PDF_RILASCIO ,false);
            values.put(CL_FLAG_GENERA_FIDELITY_PDF_RILASCIO ,false);
            // add di prepagata
            values.put(CL_FLAG_CREA_PREPAGATA ,false);
            // The prepaid group covers positions 117 to 127, eleven columns in all.
            values.put(CL_FLAG_MODIFICA_PREPAGATA ,false);
            values.put(CL_FLAG_ELIMINA_PREPAGATA ,false);
            values.put(CL_FLAG_PAGAMENTO_PREPAGATA ,false);
            values.put(CL_FLAG_RISTAMPA_PREPAGATA ,false);
            values.put(CL_FLAG_RICERCA_PREPAGATA ,false);
            values.put(CL_FLAG_PREPAGATA_SCADUTA ,false);
            values.put(CL_FLAG_GENERA_PDF_PREPAGATA ,false);
            values.put(CL_FLAG_CONSULTA_MOVIMENTI_PREPAGATA, false);
            values.put(CL_FLAG_GENERA_PREPAGATA_PDF_RILASCIO,false);
            values.put(CL_FLAG_RICARICA_PREPAGATA,false);
            // Card
            values.put(CL_FLAG_BLOCCA_CARTE,false);
            // Block and transfer, at positions 128 and 129. The neighbouring salta_coperto column
            // at 130 is not part of this update.
            values.put(CL_FLAG_TRASFERISCI_CARTA,false);
            // ACCONTI
            values.put(CL_FLAG_GESTIONE_ACCONTO,false);
            // The acconto group covers positions 160 to 165, six columns. Their schema default is
            // already 0, so this update only changes rows where contentValues() wrote 1.
            values.put(CL_FLAG_CREA_ACCONTO,false);
            values.put(CL_FLAG_ELIMINA_ACCONTO,false);
            values.put(CL_FLAG_MODIFICA_ACCONTO,false);
            values.put(CL_FLAG_ACCONTI_SCADUTI,false);
            values.put(CL_FLAG_MODIFICA_DATA_SCADENZA_ACCONTO,false);
            // Returned without touching the database. CL_CREATE_ASPORTO_BANCO, the drawer flags
            // and the receipt flags are absent, so they keep their stored values after the update.
            return values;
    }


    /**
     * Returns two CREATE INDEX statements as separate strings, because SQLiteDatabase.execSQL runs
     * one statement per call. The caller must execute each one after the table exists, since both
     * name tb_cassieri. The statements lack IF NOT EXISTS, so running them on a database that
     * already has INDCA001 or INDCA002 raises an SQLite error.
     */
    static  String[] createIndex(){
        // INDCA001 covers _id and INDCA002 covers the password column. The column names are
        // literals here rather than _ID and CL_PASSWORD, so changing either constant's value does
        // not update these statements.
        return  new String[]{
                "CREATE INDEX INDCA001 ON " + TABLE_NAME + "(_id);",
                "CREATE INDEX INDCA002 ON " + TABLE_NAME + "(password);",
        };
    }


}
