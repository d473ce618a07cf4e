/*
 * Defines the SQLite table that stores configuration rows, and every conversion between such a row
 * and a Configuration object. createTableScript and createIndex give the DDL.
 * populatesConfigurationTable inserts a starting row, and traduceCv turns a Configuration into
 * ContentValues for writing. cursor and oldCursor turn a positioned Cursor back into a
 * Configuration, and both hand the cash drawer columns to getDrawerConfiguration. removeCassetto,
 * updateValuesLite and updateValuesWendy return fixed ContentValues that zero or blank chosen
 * columns. The column name strings are the state every method shares, so each column must be
 * spelled and typed the same way everywhere, and several enums are stored by ordinal.
 */
package it.obvedor.wycash.database.data.cf;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.evalue.FunctionDrawerType;
import it.obvedor.wycash.evalue.RowFunction;
import it.obvedor.wycash.models.WycashModels;
import it.obvedor.wycash.models.cf.Configuration;
import it.obvedor.wycash.models.cf.DisplayCf;
import it.obvedor.wycash.models.drawer.AbstractDrawerConfiguration;
import it.obvedor.wycash.models.drawer.CashLogyConfiguration;
import it.obvedor.wycash.models.drawer.CashMaticConfiguration;
import it.obvedor.wycash.models.drawer.GloryConfiguration;
import it.obvedor.wycash.models.drawer.PagamicoConfiguration;
import it.obvedor.wycash.models.drawer.SafeMoneyConfiguration;
import it.obvedor.wycash.models.drawer.VneConfiguration;
import it.obvedor.wycash.models.ftpa.gyb.GetYourBillSetup;
import it.obvedor.wycash.models.modelli.ModelloCassetto;

import java.text.MessageFormat;

/**
 * Declares no abstract methods, so it works as a namespace for the column constants and the static
 * helpers below. Extending BaseColumns brings in _ID, which createTableScript declares as the
 * INTEGER PRIMARY KEY AUTOINCREMENT column. Fields in an interface are implicitly public, static
 * and final, and the static methods must be called through ConfigurationTable itself.
 */
public interface ConfigurationTable extends BaseColumns {
    /**
     * Table name used by every statement built here. CREATE TABLE has no IF NOT EXISTS clause, so
     * changing this string makes the code address a different table; it does not rename one that
     * already exists in a database.
     */
    String TABLE_NAME = "tb_configurazione";
    /**
     * Each CL_ value is the SQL column name, and the constant name is only the Java handle.
     * Renaming a constant is harmless. Changing a string makes getColumnIndexOrThrow in cursor and
     * oldCursor throw IllegalArgumentException for any table that was created with the earlier
     * name.
     */
    String CL_GIORNALIERO_REPARTI = "giornaliero_reparti";
    String CL_GIORNALIERO_IVA = "giornaliero_iva";
    /**
     * TEXT NOT NULL with no default, so every insert must supply it; populatesConfigurationTable
     * puts "A". It is read back with getString and written from getSerieFattura.
     */
    String CL_SERIE_FATTURA = "serie_fattura";
    /**
     * Indexed by INDCF002 in createIndex. populatesConfigurationTable puts true here, which
     * Android binds as 1, so a new row holds the id 1 instead of the schema default 0.
     */
    String CL_ID_LISTINO_VENDITA = "id_listino_vendita";
    String CL_GESTIONE_DISPLAY = "gestione_display";
    /**
     * populatesConfigurationTable stores 3 in this column and in the next one, overriding the
     * schema default of 0 in both. traduceCv later copies whatever getIdIvaCoperto and
     * getIdIvaServizio return.
     */
    String CL_ID_IVA_COPERTO = "id_iva_coperto";
    String CL_ID_IVA_SERVIZIO = "id_iva_servizio";
    /**
     * Declared DOUBLE and read with getDouble in cursor and oldCursor, unlike most columns here,
     * which are INTEGER and read with getInt. populatesConfigurationTable puts the int 0, which
     * SQLite stores under the column's REAL affinity.
     */
    String CL_SERVIZIO = "servizio";
    String CL_FUNZIONE_PRECONTO = "funzione_preconto";
    String CL_BARCODE_CODICI_BILANCIA = "barcode_codici_bilancia";
    String CL_VISUALIZZA_PREFERITI = "visualizza_preferiti";
    /**
     * A new row gets true, bound as 1, from populatesConfigurationTable, although the schema
     * default is 0. Reads pass the raw int to the Configuration constructor.
     */
    String CL_BLOCCA_SCONTRINO = "blocca_scontrino";
    String CL_DISPLAY_ESTERNO = "display_esterno";
    String CL_SCONTRINO_BARCODE = "scontrino_barcode";
    String CL_DIVISIONE_CONTO_BANCO = "divisione_conto_banco";
    String CL_ACCODAMENTO_SCONTRINO = "accodamento_scontrino";
    /**
     * TEXT NOT NULL with no default; populatesConfigurationTable puts "B", and traduceCv writes
     * getSerieFatturaDirecta's counterpart getSerieFatturaDiretta.
     */
    String CL_SERIE_FATTURA_DIRETTA = "serie_fattura_diretta";
    /**
     * Despite the id-like name, populatesConfigurationTable puts false here, so a new row stores
     * 0, the same as the schema default.
     */
    String CL_ID_IVA_ASPORTO = "id_iva_asporto";
    /**
     * The SQL name differs from the constant name. All shown code goes through the constant, so
     * the column in the database is back_sale_after_print. traduceCv fills it from
     * getActionAfterPrintComanda.
     */
    String CL_ACTION_AFTER_PRINT = "back_sale_after_print";
    /**
     * This flag and the three after it are set to true (1) by populatesConfigurationTable,
     * overriding the schema default of 0.
     */
    String CL_NOTIFICA_PRECONTO = "notifica_preconto";
    String CL_AUTOCLOSE_NOTIFICA_PRECONTO = "autoclose_notifica_preconto";
    String CL_DIALOG_VARIANTI_PRODOTTO = "dialog_varianti_prodotto";
    String CL_AUTOCLOSE_MESSAGGI_CAMERIERI = "autoclose_messaggi_camerieri";
    String CL_NOTIFICA_MESSAGGI_CAMERIERI = "notifica_messaggi_camerieri";
    /**
     * Holds the ordinal of the enum returned by getKeyboardMode in traduceCv. Reordering that
     * enum's constants would change the meaning of rows already stored. cursor passes the raw int
     * back to the Configuration constructor.
     */
    String CL_KEYBOARD_MODE = "keyboard_mode";
    /**
     * Second DOUBLE column, read with getDouble. populatesConfigurationTable puts false, which
     * binds as 0 and is stored as 0 under REAL affinity.
     */
    String CL_LIMITE_IMPORTO_PREZZO_LIBERO = "limite_importo_prezzo_libero";
    String CL_CONTO_ROMANA = "conto_romana";
    /**
     * TEXT NOT NULL with no default; a new row gets the text COPERTO.
     */
    String CL_DESCRIZIONE_COPERTO = "descrizione_coperto";
    /**
     * populatesConfigurationTable does not put this column, so a new row gets the schema DEFAULT
     * 0. traduceCv writes it from getTipoAvvioRistorazione.
     */
    String CL_TIPO_AVVIO_RISTORAZIONE = "tipo_avvio_ristorazione";
    /**
     * TEXT NOT NULL with no default; a new row gets "N".
     */
    String CL_SERIE_NOTA_CREDITO = "serie_nota_credito";
    /**
     * Filled at creation from Utils.getDeviceId(context). Because the column is TEXT NOT NULL with
     * no default, the insert succeeds only when that call yields a non-null string.
     */
    String CL_DENOMINAZIONE_PUNTO_VENDITA = "denominazione_punto_vendita";
    String CL_STAMPA_NUMERAZIONE_COMANDE = "stampa_numerazione_comande";
    String CL_USE_WYDELIVERY = "use_wydelivery";
    /**
     * Indexed by INDCF004. traduceCv fills it from getIdListinoPiattaforme. updateValuesLite and
     * updateValuesWendy both reset it to 0.
     */
    String CL_ID_LISTINO_WYDELIVERY = "id_listino_wydelivery";
    /**
     * Read by cursor and oldCursor; updateValuesLite and updateValuesWendy reset it to 0.
     */
    String CL_COPIE_WYDELIVERY = "copie_wydelivery";
    /**
     * traduceCv fills this column from isBloccaProdottiZero. Go by that mapping, not by the
     * constant or column name, when tracing the value.
     */
    String CL_IMPORTO_A_ZERO = "stampa_importo_zero";
    /**
     * A new row gets 4 from populatesConfigurationTable instead of the schema default 0. traduceCv
     * writes getHourDelayBackUpLocal.
     */
    String CL_DELAY_LOCAL_BACKUP = "delay_hour_local_backup";
    /**
     * Stores the ordinal of getFunctionDrawerType. getDrawerConfiguration indexes
     * FunctionDrawerType.values() with it, so a stored value outside 0..values().length-1 throws
     * ArrayIndexOutOfBoundsException, and reordering that enum changes the meaning of stored rows.
     */
    String CL_GLORY_CHISURA_CASSETTO = "operazione_apertura_cassetto";
    String CL_SYNC_MOV_GESTIONALI = "sync_mov_gestionali";
    String CL_UPDATE_TOBACCO_DESCRIZIONE = "update_tabacco_desc";
    /**
     * Kept out of the drawer reset in traduceCv and out of removeCassetto, so detaching the drawer
     * model leaves this flag unchanged. The schema default and the starting row are both 1.
     */
    String CL_CASSETTO_ACTIVE = "cassetto_active";
    /**
     * Model id that getDrawerConfiguration passes to ModelloCassetto.getModelloByID. traduceCv and
     * removeCassetto write 0 when no drawer is set. A row built by populatesConfigurationTable
     * also gets 0 (false), although the schema default is 1.
     */
    String CL_ID_MODELLO_CASSETTO_AUTOMATICO = "id_modello_cassetto_automatico";
    /**
     * Shared by all drawer models despite the prefix: getDrawerConfiguration reads this address
     * for every model case it handles. It is TEXT NOT NULL, so resets put "" rather than null.
     */
    String CL_GLORY_IP_ADDRESS = "glory_ip_address";
    /**
     * Read as the user for the GLORY models, LOGY_CASH and DITRON_SAFEMONEY. traduceCv writes it
     * only for the GLORY models and DITRON_SAFEMONEY; for the other models it stays at the ""
     * written by the reset.
     */
    String CL_GLORY_SESSION_USER = "glory_session_user";
    /**
     * Read for the GLORY models, both PAGAMICO models, DITRON_SAFEMONEY and CASHMATIC. traduceCv
     * writes it from getPassword for any non-null drawer configuration.
     */
    String CL_GLORY_SESSION_PASSWORD = "glory_session_password";
    /**
     * This flag and the next are written for any drawer model from isUseAsporto and
     * isUseWyDelivery. getDrawerConfiguration reads them as getInt == 1, so only the stored value
     * 1 counts as true.
     */
    String CL_USE_GLORY_ASPORTO = "use_glory_asporto";
    String CL_USE_GLORY_WYDELIVERY = "use_glory_wydelivery";
    /**
     * Port read for the GLORY models, both PAGAMICO models and LOGY_CASH. Each of those cases in
     * traduceCv writes getPorta; the other models leave the reset value 0.
     */
    String CL_PORTA_CASSETTO_AUTOMATICO = "porta_cassetto_automatico";
    /**
     * Holds the ordinal of getUsaAltroPagamenti. getDrawerConfiguration passes it back as a plain
     * int to each drawer constructor, so this enum's constant order is also part of the stored
     * format.
     */
    String CL_USO_CASSETTO_MOV_GESTIONALE = "usa_cassetto_aut_mov_gest";
    /**
     * Written and read only in the GLORY branches; for every other model it keeps the 0 from the
     * reset.
     */
    String CL_FONDO_GLORY = "usa_fondo_glory";
    /**
     * Written from GloryConfiguration.getHeartbeat only for the GLORY models. It is read with
     * getInt and then widened to long for the GloryConfiguration constructor.
     */
    String CL_GLORY_HEARTBEAT_TIMEOUT = "glory_heartbeat_timeout";
    /**
     * Schema default 2. populatesConfigurationTable picks 2 or 0 depending on
     * WycashModels.isWycash().
     */
    String CL_LAYOUT_VISUALIZZAZIONE_PULSANTI = "layout_visualizzazione_pulsanti";
    String CL_PULSANTE_VISUALIZZAZIONE = "pulsante_visualizzazione";
    String CL_COMANDA_CONTANTI = "attiva_comanda_contanti";
    /**
     * Schema default 1. populatesConfigurationTable does not put it, so a new row starts at 1.
     */
    String CL_XML70 = "xml70";
    String CL_GESTIONE_TALLON = "gestione_tallon";
    String CL_ARROTONDAMENTO_DL = "arrotondamento_dl";
    String CL_VENDITA_GENERICA = "attiva_voce_vendita_generica";
    /**
     * Holds an id, stored as INTEGER with default 0, that traduceCv fills from getIdVoceGenerica;
     * the next column does the same for getIdIvaVenditaGenerica.
     */
    String CL_VENDITA_VOCE_GENERICA = "voce_generica";
    String CL_VENDITA_ALIQUOTA_GENERICA = "aliquota_vendita_generica";
    String CL_SCONTO_A_PAGARE = "sconto_a_pagare";
    /**
     * The SQL name is url_logo. TEXT NOT NULL, so the starting row puts "".
     */
    String CL_LOGO_PUNTO_VENDITA = "url_logo";
    String CL_STAMPA_VARIANTI_SCONTRINO = "stampa_varianti_scontrino";
    String CL_NORMATIVA_FIDELITY = "normativa_fidelity";
    String CL_NORMATIVA_GIFTCARD = "normativa_giftcard";
    String CL_STAMPA_CASSIERE = "stampa_cassiere";
    String CL_STAMPA_TAVOLO_SALA = "stampa_tavolo_sala";
    String CL_INVIO_IMMEDIATO_F = "invio_immediato_fat";
    String CL_DESC_PULSANTE_WYNOTE = "descrizione_pulsante_wynote";
    String CL_NORMATIVA_PREPAGATE = "normativa_prepagate";
    /**
     * The SQL name resto_ticket belongs to this constant, while CL_RESTO_TICKET further down maps
     * to resto_ticket_tallon. Use the constants, not the strings, to avoid crossing the two
     * columns.
     */
    String CL_RESTO_TICKET_PREPAGATA = "resto_ticket";
    String CL_LOGOFF_SCONTRINO = "logoff_scontrino";
    String CL_LOGOFF_MOV_GESTIONALE = "logoff_mov_gestionale";
    String CL_LOGOFF_PRECONTO = "logoff_preconto";
    String CL_LOGOFF_COMANDA = "logoff_comanda";
    String CL_PREFERITO_WYNOTE = "preferiti_wynote";
    String CL_STAMPA_RIEPILOGO_AVANZATURNO = "stampa_riepilogo_avanza_turno";
    /**
     * Schema default -1, and populatesConfigurationTable also puts -1. updateValuesLite and
     * updateValuesWendy write false, which stores 0 instead.
     */
    String CL_TEMPO_STAMPA_ORDINE_WYDELIVERY = "tempo_stampa_ordine_wydelivery";
    String CL_DOPPIO_SCONTRINO_NFT = "doppio_scontrino_non_risc_fatt";
    /**
     * Stores the ordinal of getDrawerFiscalMovGest. It is the first column that oldCursor does not
     * look up.
     */
    String CL_OPEN_DRAWER_MOV_GEST = "open_drawer_gest";
    String CL_STAMPA_RAGGRUPPATO_PIETANZA = "stampa_raggruppata_pietanza";
    /**
     * traduceCv writes this only for PAGAMICOPOS, from getRicevutePos; getDrawerConfiguration
     * reads it for both PAGAMICO models. The starting row puts -1, while resets write 0.
     */
    String CL_COPIE_POS_DRAWER = "copie_pos_drawer";
    /**
     * Indexed by INDCF003. Schema default and starting value are both -1. traduceCv writes
     * getidListinoAporto.
     */
    String CL_ID_LISTINO_ASPORTO = "id_listino_asporto";
    String CL_STAMPA_RESCONTO_CATEGORIA = "stampa_resoconto_cat";
    /**
     * Maps to resto_ticket_tallon; see CL_RESTO_TICKET_PREPAGATA for the column named
     * resto_ticket.
     */
    String CL_RESTO_TICKET = "resto_ticket_tallon";
    String CL_STAMPA_MOVIMENTI_GESTIONALI_PRECONTO = "stampa_mov_gestionali_preconto";
    String CL_CHECK_PRODOTTO_APESO = "check_prod_apeso";
    String CL_RAGGRUPPA_INSERIMENTO_WYNOTE = "inserimento_raggruppa_wynote";
    String CL_STAMPA_COMANDA_A_TURNI = "stampa_comanda_turni";
    String CL_DESCRIZIONE_USCITA_IMMEDIATA = "desc_uscita_immediata";
    String CL_MESSAGE_EMAIL_SC_DIGITALE = "messaggio_digital_sc";
    String CL_STAMPA_RAPPORTO_A_CHIUSURA_FISCALE = "stampa_rapporto_a_chiusura";
    String CL_STAMPA_CMD_A_CHIUSURA_SENZA_CONFERMA = "conferma_cmd_a_chiusura_conto";
    String CL_STAMPA_NOTIFICA_RISTORAZIONE = "stampa_notifica_ristorazione";
    String CL_STAMPA_RAPPORTO_A_NON_CHIUSURA_FISCALE = "stampa_rapporto_a_chiusura_non_f";
    String CL_NUMERAZIONE_COMANDA = "numerazione_comand";
    /**
     * TEXT NOT NULL with no default, like the next column, so the starting row puts "" for both.
     */
    String CL_TOKEN_SATISPAY = "token_satispay";
    String CL_KEYID_SATISPAY = "key_id_satispay";
    String CL_DOUBLE_WIDTH_TALLONS = "double_width_tallons";
    String CL_ESCLUDI_TABACCHI_IMPORT = "escludi_tabacchi_import";
    /**
     * Indexed by INDCF005. cursor reads it into a local named aliquotaTabacchiImport before
     * passing it to the Configuration constructor.
     */
    String CL_ID_LISTINO_TABACCHI_IMPORT = "id_listino_tabacchi_importo";
    String CL_STAMPA_ROW_TALLON_SEPARATI = "stampa_tallon_separati";
    String CL_TESTO_HEADER_CODA = "testo_header_coda";
    /**
     * Note the SQL name test_footer_coda. The starting row gets a fixed text because the column is
     * TEXT NOT NULL.
     */
    String CL_TESTO_FOOTER_CODA = "test_footer_coda";
    String CL_RAGGRUPPA_PRODOTTI_IN_VENDITA = "raggruppa_prodotti_vendita";
    String CL_GESTIONE_VARIANTI_FRAZIONAMENTO = "gest_frazionamento_varianti";
    String CL_ARROTONDAMENTO_FRAZIONAMENTO = "gest_frazionamento_arrondamento";
    String CL_UPDATE_TABACCHI_UNITMIN = "update_tabacchi_unit_min";
    /**
     * Written through getTypeScDigitaleInt, so the column holds an int, not the object the getter
     * name suggests it converts from.
     */
    String CL_TYPE_SC_DIGITALE = "type_sc_digitale";
    String CL_IMAGE_MONITOR_600 = "image_monitor_600";
    /**
     * Schema default and starting value are both -1. traduceCv writes getTypeSatisPayInt.
     */
    String CL_TYPE_SATISPAY = "type_satispay";
    String CL_ACTIVE_VENDITA_REPARTO = "vendita_a_reparto";
    /**
     * cursor reads this column twice: once as its own constructor argument and once as the first
     * DisplayCf argument. Both reads return the same value from the same row.
     */
    String CL_GESTIONE_DISPLAY_SECONDARIO = "gestione_display_secondario";
    /**
     * This column and the next two form the DisplayCf. traduceCv stores
     * getTypeVisualizzazione().ordinal() here, then getTimeToHide and getPosView; the schema
     * defaults are 0, 0 and 1.
     */
    String CL_DISPLAY_MOD = "display_mod";
    String CL_DISPLAY_HIDE = "display_hide";
    String CL_DISPLAY_POS_SHOW = "display_pos_show";
    /**
     * The SQL name is preconto_show_op. The starting row stores true (1).
     */
    String CL_PRECONTO_SHOW_CF = "preconto_show_op";
    String CL_PRECONTO_RAGGRUPPA = "preconto_raggruppa";
    /**
     * The starting row puts true, which binds as 1 and matches the schema default of 1.
     */
    String CL_PRECONTO_COPIE = "preconto_copie";
    /**
     * This column and the next hold RowFunction action ids, not ordinals. The schema defaults are
     * 1 and 2, but the starting row stores QTY_L.getActionId() and QTY_P.getActionId().
     */
    String CL_FUN_SWIPE_LEFT = "fun_swipe_left";
    String CL_FUN_SWIPE_RIGHT = "fun_swipe_right";
    /**
     * TEXT NOT NULL. traduceCv writes "" when getGetYourBillSetup is null, and both cursor readers
     * turn a blank value back into a null setup.
     */
    String CL_GYB_REFRESH_TOKEN = "gyb_refresh_token";
    /**
     * This column and the next default to 1 in the schema and in the starting row. oldCursor
     * passes 1 for both.
     */
    String CL_PRINT_FISCAL_PROD_ZERO = "print_fiscal_prod_zero";
    String CL_PRINT_PRECO_PROD_ZERO = "print_preconto_prod_zero";
    String CL_GESTIONE_MAX_ORDINABILE = "gestione_max_ordinabile";
    String CL_HEADER_ACCONTO = "header_acconto";
    /**
     * Declared INT rather than INTEGER; SQLite gives both integer affinity, so getInt reads it the
     * same way.
     */
    String CL_VALIDITA_ACCONTO = "validita_acconto";
    String CL_ALIQUOTA_ACCONTO = "aliquota_acconto";
    /**
     * Schema default and starting value are both 1; traduceCv writes isStampaAccontoBarcode.
     */
    String CL_BARCODE_ACCONTO = "stampa_barcode_acconto";
    /**
     * Last column. A new column has to be added to COLUMNS, to createTableScript as placeholder
     * {132} with a matching argument, to populatesConfigurationTable when it is NOT NULL without a
     * default, to traduceCv, to cursor, and to the fixed values in oldCursor.
     */
    String CL_COPIE_ACCONTO = "copie_acconto";



    //old
    String OLD_CL_MODELLO_POS = "modello_pos";
    String OLD_CL_IP_POS = "ip_pos";
    String OLD_CL_PORTA_POS = "porta_pos";
    String OLD_CL_ID_CASSA_POS = "cassa_pos";
    String OLD_CL_ID_DEVICE_POS = "device_pos";
    String OLD_CL_ID_MODELLO_GESTIONALE = "id_modello_gest";
    String OLD_CL_IP_ADDRESS_GESTIONALE = "ip_address_gest";
    String OLD_CL_ID_MODELLO_PRECONTO = "id_modello_preconto";
    String OLD_CL_IP_ADDRESS_PRECONTO = "ip_address_preconto";
    String OLD_CL_ID_MODELLO_WYDELIVERY = "id_modello_wydelivery";
    String OLD_CL_IP_MODELLO_WYDELIVERY = "ip_modello_wydelivery";
    String OLD_CL_IP_ADDRESS_FATTURA = "ip_address_fattura";
    String OLD_CL_ID_MODELLO_FATTURA = "id_modello_fattura";

    String OLD_CL_ID_MODELLO_PAGAMENTI_ELETTRONICI = "id_modello_pagamenti_elettronici";
    String OLD_CL_IP_MODELLO_PAGAMENTI_ELETTRONICI = "ip_modello_pagamenti_elettronici";
    String OLD_CL_PORTA_MODELLO_PAGAMENTI_ELETTRONICI = "porta_modello_pagamenti_elettronici";
    String OLD_CL_COPIE_RICEVUTE_PAGAMENTI_ELETTRONICI = "copie_ricevute_pagamenti_elettronici";
    String OLD_CL_STAMPA_FISCALE_RICEVUTE_PAGAMENTI_ELETTRONICI = "stampa_fiscale_ricevute_pagamenti_elettronici";

    String OLD_CL_ID_MODELLO_ECR = "id_modello_ecr";
    String OLD_CL_IP_ADDRESS_ECR = "ip_address_ecr";
    String OLD_CL_PORTA_ROUTER_SATISPAY = "porta_router_argentea";
    String OLD_CL_IP_ROUTER_SATISPAY = "ip_router_argentea";
    String OLD_CL_RUPP_SATISPAY = "rupp_satispay";
    String OLD_CL_STAMPA_FISCALE_RICEVUTE_SATISPAY = "stampa_fiscale_ricevute_satispay";
    String OLD_CL_COPIE_RICEVUTE_SATISPAY = "copie_ricevute_satispay";

    String OLD_CL_API_KEY_SUMUP = "api_key_sumup";
    String OLD_CL_MERCHANT_CODE_SUMUP = "merchant_code_sumup";

    String OLD_CL_COPIE_POS = "copie_pos";


    /**
     * Projection with _ID followed by the columns in the same order as the arguments to
     * createTableScript, so entry k fills placeholder {k+1}. For example, _ID fills {1} and
     * CL_GIORNALIERO_REPARTI fills {2}. cursor looks columns up by name with
     * getColumnIndexOrThrow, so a query using this projection works in any order, but it must
     * contain every column cursor reads.
     */
    String[] COLUMNS = {
            _ID,
            CL_GIORNALIERO_REPARTI,
            CL_GIORNALIERO_IVA,
            CL_SERIE_FATTURA,
            CL_ID_LISTINO_VENDITA,
            CL_GESTIONE_DISPLAY,
            CL_ID_IVA_COPERTO,
            CL_ID_IVA_SERVIZIO,
            CL_SERVIZIO,
            CL_FUNZIONE_PRECONTO,
            CL_BARCODE_CODICI_BILANCIA,
            CL_VISUALIZZA_PREFERITI,
            CL_BLOCCA_SCONTRINO,
            CL_DISPLAY_ESTERNO,
            CL_SCONTRINO_BARCODE,
            CL_DIVISIONE_CONTO_BANCO,
            CL_ACCODAMENTO_SCONTRINO,
            CL_SERIE_FATTURA_DIRETTA,
            CL_ID_IVA_ASPORTO,
            CL_ACTION_AFTER_PRINT,
            CL_NOTIFICA_PRECONTO,
            CL_AUTOCLOSE_NOTIFICA_PRECONTO,
            CL_DIALOG_VARIANTI_PRODOTTO,
            CL_NOTIFICA_MESSAGGI_CAMERIERI,
            CL_AUTOCLOSE_MESSAGGI_CAMERIERI,
            CL_KEYBOARD_MODE,
            CL_LIMITE_IMPORTO_PREZZO_LIBERO,
            CL_CONTO_ROMANA,
            CL_DESCRIZIONE_COPERTO,
            CL_TIPO_AVVIO_RISTORAZIONE,
            CL_SERIE_NOTA_CREDITO,
            CL_DENOMINAZIONE_PUNTO_VENDITA,
            CL_STAMPA_NUMERAZIONE_COMANDE,
            CL_USE_WYDELIVERY,
            CL_ID_LISTINO_WYDELIVERY,
            CL_COPIE_WYDELIVERY,
            CL_IMPORTO_A_ZERO,
            CL_DELAY_LOCAL_BACKUP,
            CL_GLORY_IP_ADDRESS,
            CL_ID_MODELLO_CASSETTO_AUTOMATICO,
            CL_GLORY_SESSION_USER,
            CL_GLORY_SESSION_PASSWORD,
            CL_USE_GLORY_ASPORTO,
            CL_USE_GLORY_WYDELIVERY,
            CL_GLORY_HEARTBEAT_TIMEOUT,
            CL_LAYOUT_VISUALIZZAZIONE_PULSANTI,
            CL_PULSANTE_VISUALIZZAZIONE,
            CL_COMANDA_CONTANTI,
            CL_FONDO_GLORY,
            CL_PORTA_CASSETTO_AUTOMATICO,
            CL_GESTIONE_TALLON,
            CL_XML70,
            CL_ARROTONDAMENTO_DL,
            CL_VENDITA_GENERICA,
            CL_VENDITA_VOCE_GENERICA,
            CL_VENDITA_ALIQUOTA_GENERICA,
            CL_SCONTO_A_PAGARE,
            CL_GLORY_CHISURA_CASSETTO,
            CL_STAMPA_VARIANTI_SCONTRINO,
            CL_LOGO_PUNTO_VENDITA,
            CL_NORMATIVA_FIDELITY,
            CL_NORMATIVA_GIFTCARD,
            CL_UPDATE_TOBACCO_DESCRIZIONE,
            CL_STAMPA_CASSIERE,
            CL_STAMPA_TAVOLO_SALA,
            CL_INVIO_IMMEDIATO_F,
            CL_DESC_PULSANTE_WYNOTE,
            CL_NORMATIVA_PREPAGATE,
            CL_RESTO_TICKET_PREPAGATA,
            CL_LOGOFF_SCONTRINO,
            CL_LOGOFF_MOV_GESTIONALE,
            CL_LOGOFF_PRECONTO,
            CL_LOGOFF_COMANDA,
            CL_PREFERITO_WYNOTE,
            CL_STAMPA_RIEPILOGO_AVANZATURNO,
            CL_DOPPIO_SCONTRINO_NFT,
            CL_TEMPO_STAMPA_ORDINE_WYDELIVERY,
            CL_USO_CASSETTO_MOV_GESTIONALE,
            CL_STAMPA_RAGGRUPPATO_PIETANZA,
            CL_COPIE_POS_DRAWER,
            CL_ID_LISTINO_ASPORTO,
            CL_STAMPA_RESCONTO_CATEGORIA,
            CL_RESTO_TICKET,
            CL_STAMPA_MOVIMENTI_GESTIONALI_PRECONTO,
            CL_CHECK_PRODOTTO_APESO,
            CL_RAGGRUPPA_INSERIMENTO_WYNOTE,
            CL_STAMPA_COMANDA_A_TURNI,
            CL_DESCRIZIONE_USCITA_IMMEDIATA,
            CL_MESSAGE_EMAIL_SC_DIGITALE,
            CL_STAMPA_RAPPORTO_A_CHIUSURA_FISCALE,
            CL_STAMPA_CMD_A_CHIUSURA_SENZA_CONFERMA,
            CL_NUMERAZIONE_COMANDA,
            CL_TOKEN_SATISPAY,
            CL_KEYID_SATISPAY,
            CL_DOUBLE_WIDTH_TALLONS,
            CL_ESCLUDI_TABACCHI_IMPORT,
            CL_ID_LISTINO_TABACCHI_IMPORT,
            CL_STAMPA_ROW_TALLON_SEPARATI,
            CL_RAGGRUPPA_PRODOTTI_IN_VENDITA,
            CL_STAMPA_RAPPORTO_A_NON_CHIUSURA_FISCALE,
            CL_TESTO_HEADER_CODA,
            CL_TESTO_FOOTER_CODA,
            CL_GESTIONE_VARIANTI_FRAZIONAMENTO,
            CL_ARROTONDAMENTO_FRAZIONAMENTO,
            CL_UPDATE_TABACCHI_UNITMIN,
            CL_SYNC_MOV_GESTIONALI,
            CL_TYPE_SC_DIGITALE,
            CL_IMAGE_MONITOR_600,
            CL_TYPE_SATISPAY,
            CL_ACTIVE_VENDITA_REPARTO,
            CL_GESTIONE_DISPLAY_SECONDARIO,
            CL_PRECONTO_SHOW_CF,
            CL_PRECONTO_RAGGRUPPA,
            CL_PRECONTO_COPIE,
            CL_FUN_SWIPE_LEFT,
            CL_FUN_SWIPE_RIGHT,
            CL_GYB_REFRESH_TOKEN,
            CL_CASSETTO_ACTIVE,
            CL_OPEN_DRAWER_MOV_GEST,
            CL_PRINT_FISCAL_PROD_ZERO,
            CL_PRINT_PRECO_PROD_ZERO,
            CL_DISPLAY_MOD,
            CL_DISPLAY_HIDE,
            CL_DISPLAY_POS_SHOW,
            CL_GESTIONE_MAX_ORDINABILE,
            CL_STAMPA_NOTIFICA_RISTORAZIONE,
            CL_HEADER_ACCONTO,
            CL_VALIDITA_ACCONTO,
            CL_ALIQUOTA_ACCONTO,
            CL_BARCODE_ACCONTO,
            CL_COPIE_ACCONTO
    };

    /**
     * Builds the CREATE TABLE statement with MessageFormat: {0} becomes TABLE_NAME, {1} becomes
     * _ID, and each later placeholder takes the next argument. The pattern's {k} and the k-th
     * argument after TABLE_NAME must stay aligned; a swapped pair still compiles but gives a
     * column the wrong type or default. Every TEXT column and the one for
     * CL_STAMPA_VARIANTI_SCONTRINO are NOT NULL without DEFAULT, so each insert must supply them.
     */
    static String createTableScript() {
        // MessageFormat treats a single quote as an escape, so a quoted SQL literal such as
        // DEFAULT 'x' would need doubled quotes in this pattern. Worked start with BaseColumns._ID
        // equal to _id: CREATE TABLE tb_configurazione (_id INTEGER PRIMARY KEY
        // AUTOINCREMENT,giornaliero_reparti INTEGER NOT NULL DEFAULT 0,... The arguments are
        // Strings, so they are inserted unchanged, without number formatting.
        return MessageFormat.format(
                "CREATE TABLE {0} ({1} INTEGER PRIMARY KEY AUTOINCREMENT," +
                        "{2} INTEGER NOT NULL DEFAULT 0," +
                        "{3} INTEGER NOT NULL DEFAULT 0," +
                        "{4} TEXT NOT NULL," +
                        "{5} INTEGER NOT NULL DEFAULT 0," +
                        "{6} INTEGER NOT NULL DEFAULT 0," +
                        "{7} INTEGER NOT NULL DEFAULT 0," +
                        "{8} INTEGER NOT NULL DEFAULT 0," +
                        "{9} DOUBLE NOT NULL DEFAULT 0," +
                        "{10} INTEGER NOT NULL DEFAULT 0," +
                        "{11} INTEGER NOT NULL DEFAULT 0," +
                        "{12} INTEGER NOT NULL DEFAULT 0," +
                        "{13} INTEGER NOT NULL DEFAULT 0," +
                        "{14} INTEGER NOT NULL DEFAULT 0," +
                        "{15} INTEGER NOT NULL DEFAULT 0," +
                        "{16} INTEGER NOT NULL DEFAULT 0," +
                        "{17} INTEGER NOT NULL DEFAULT 0," +
                        "{18} TEXT NOT NULL," +
                        "{19} INTEGER NOT NULL DEFAULT 0," +
                        "{20} INTEGER NOT NULL DEFAULT 0," +
                        "{21} INTEGER NOT NULL DEFAULT 0," +
                        "{22} INTEGER NOT NULL DEFAULT 0," +
                        "{23} INTEGER NOT NULL DEFAULT 0," +
                        "{24} INTEGER NOT NULL DEFAULT 0," +
                        "{25} INTEGER NOT NULL DEFAULT 0," +
                        "{26} INTEGER NOT NULL DEFAULT 0," +
                        "{27} DOUBLE NOT NULL DEFAULT 0," +
                        "{28} INTEGER NOT NULL DEFAULT 0," +
                        "{29} TEXT NOT NULL," +
                        "{30} INTEGER NOT NULL DEFAULT 0," +
                        "{31} TEXT NOT NULL," +
                        "{32} TEXT NOT NULL," +
                        "{33} INTEGER NOT NULL DEFAULT 0," +
                        "{34} INTEGER NOT NULL DEFAULT 0," +
                        "{35} INTEGER NOT NULL DEFAULT 0," +
                        "{36} INTEGER NOT NULL DEFAULT 0," +
                        "{37} INTEGER NOT NULL DEFAULT 0," +
                        "{38} INTEGER NOT NULL DEFAULT 0," +
                        "{39} TEXT NOT NULL," +
                        "{40} INTEGER NOT NULL DEFAULT 1," +
                        "{41} TEXT NOT NULL ," +
                        "{42} TEXT NOT NULL ," +
                        "{43} INTEGER NOT NULL DEFAULT 0," +
                        "{44} INTEGER NOT NULL DEFAULT 0," + //USE GLORY WYDELIVERY
                        "{45} INTEGER NOT NULL DEFAULT 0," + //GLORY HEARTBEAT
                        "{46} INTEGER NOT NULL DEFAULT 2," + //LAYOUT PULSANTI
                        "{47} INTEGER NOT NULL DEFAULT 0," + //LAYOUT PULSANTI COMBO
                        "{48} INTEGER NOT NULL DEFAULT 0," + //COMANDA A CONTANTI
                        "{49} INTEGER NOT NULL DEFAULT 0," + //USA FONDO GLORY
                        "{50} INTEGER NOT NULL DEFAULT 0," + //PORTA CASSETTO AUTOMATICO
                        "{51} INTEGER NOT NULL DEFAULT 0," + //GESTIONE TALLON
                        "{52} INTEGER NOT NULL DEFAULT 1," + //XML70
                        "{53} INTEGER NOT NULL DEFAULT 0," + //ARROTONDAMENTO DL
                        "{54} INTEGER NOT NULL DEFAULT 0," + //ATTIVA VOCE GENERICA
                        "{55} INTEGER NOT NULL DEFAULT 0," + //VOCE GENERICA
                        "{56} INTEGER NOT NULL DEFAULT 0," + //ALIQUOTA VOCE GENERICA
                        "{57} INTEGER NOT NULL DEFAULT 0," + //SCONTO A PAGARE
                        "{58} INTEGER NOT NULL DEFAULT 0," + //OPERAZIONE APERTURA CASSETTO
                        "{59} INTEGER NOT NULL," + //STAMPA VARIANTI SCONTRINO
                        "{60} TEXT NOT NULL," + //LOGO TEXT
                        "{61} TEXT NOT NULL," + //NORMATIVA FIDELITY
                        "{62} TEXT NOT NULL," + //NORMATIVA GIFTCARD
                        "{63} INTEGER NOT NULL DEFAULT 1," + //DESCRIZIONE OLD TOBACCO
                        "{64} INTEGER NOT NULL DEFAULT 1," + //STAMPA CASSIERE
                        "{65} INTEGER NOT NULL DEFAULT 1," + //STAMPA TAVOLO SALA
                        "{66} INTEGER NOT NULL DEFAULT 0," + //INVIO IMMEDIATO FATTURE
                        "{67} INTEGER NOT NULL DEFAULT 0," + //DESC PULSANTE WYNOTE
                        "{68} TEXT NOT NULL," +              // NORMATIVA   PREPAGATE
                        "{69} INTEGER NOT NULL DEFAULT 0," + // RESTO TICKET PREPAGATA
                        "{70} INTEGER NOT NULL DEFAULT 0," + //LOGOFF SCONTRINO
                        "{71} INTEGER NOT NULL DEFAULT 0," + //LOGOFF MOV GEST
                        "{72} INTEGER NOT NULL DEFAULT 0," + //LOGOFF PRECONTO
                        "{73} INTEGER NOT NULL DEFAULT 0," + //LOGOFF COMANDA
                        "{74} INTEGER NOT NULL DEFAULT 0," + //PREFERITI WYNOTE
                        "{75} INTEGER NOT NULL DEFAULT 0," + //STAMPA RIEPILOGO AVANZA
                        "{76} INTEGER NOT NULL DEFAULT 0," + //DOPPIO SC NON FISCALE
                        "{77} INTEGER NOT NULL DEFAULT -1," + //TEMPO STAMPA ORDINE WYDELIVERY
                        "{78} INTEGER NOT NULL DEFAULT 0," + //USA CASSETTO A PAGARE MOV GEST
                        "{79} INTEGER NOT NULL DEFAULT 1," + //STAMPA RAGGRUPPATA
                        "{80} INTEGER NOT NULL DEFAULT 0," + //COPIE POS PER CASSETTO
                        "{81} INTEGER NOT NULL DEFAULT -1," + //ID_LISTINO ASPORTO
                        "{82} INTEGER NOT NULL DEFAULT 0," + //STAMPA RESOCONTO CATEGORIE
                        "{83} INTEGER NOT NULL DEFAULT 0," +//RESTO TICKET A PAGARE
                        "{84} INTEGER NOT NULL DEFAULT 0," +//STAMPA MOVIMENTI PRECONTO
                        "{85} INTEGER NOT NULL DEFAULT 0," +//CONTROLLO PRODOTTI APESO
                        "{86} INTEGER NOT NULL DEFAULT 0," +//RAGGRUPPA INSERIMENTO PRODOTTO WYNOTE
                        "{87} INTEGER NOT NULL DEFAULT 0," +//STAMPA COMANDA A TURNI
                        "{88} TEXT NOT NULL," +//DESCRIZIONE USCITA IMMEDIATA
                        "{89} TEXT NOT NULL," +//TESTO EMAIL SCONTRINO DIGITALE
                        "{90} INTEGER NOT NULL DEFAULT 0," +//STAMPA RAPPORTO A CHISURA FISCALE (Z)
                        "{91} INTEGER NOT NULL DEFAULT 0," +//COMANDA AUTOMATICAMENTE A CHIUSURA CONTO
                        "{92} INTEGER NOT NULL DEFAULT 0," +//NUMERAZIONE COMANDA INCREMENTALE
                        "{93} TEXT NOT NULL," +//TOKEN SATISPAY
                        "{94} TEXT NOT NULL," +//KEY ID SATISPAY
                        "{95} INTEGER NOT NULL DEFAULT 0," +//DOPPIA LARGHEZZA STAMPA TALLON
                        "{96} INTEGER NOT NULL DEFAULT 1," +//ESCLUDI TABACCHI DA CARICO STOCK
                        "{97} INTEGER NOT NULL DEFAULT 0," +//LISTINO CON CUI IMPORTARE I TABACCHI
                        "{98} INTEGER NOT NULL DEFAULT 0," +//STAMPA TALLON SEPARATI
                        "{99} INTEGER NOT NULL DEFAULT 0," +//RAGGRUPPA PRODOTTI IN VENDITA
                        "{100} INTEGER NOT NULL DEFAULT 0," + //STAMPA RAPPORTO A CHISURA NON FISCALE
                        "{101} TEXT NOT NULL," +//TESTO HEADER CODA
                        "{102} TEXT NOT NULL," +//TESTO FOOTER CODA
                        "{103} INTEGER NOT NULL DEFAULT 1," +//GESTIONE VARIANTI FRAZIONAMENTO
                        "{104} INTEGER NOT NULL DEFAULT 0," +//ARROTONDAMENTO FRAZIONAMENTO
                        "{105} INTEGER NOT NULL DEFAULT 0," +//UPDATE TABACCHI UNITMIN
                        "{106} INTEGER NOT NULL DEFAULT 0," +//SYNC MOV GEST
                        "{107} INTEGER NOT NULL DEFAULT 0," +//TYPE SCONTRINO DIGITALE
                        "{108} TEXT NOT NULL," +//IMAGE MONITOR 600
                        "{109} INTEGER NOT NULL DEFAULT -1," +//TYPE SATISPAY
                        "{110} INTEGER NOT NULL DEFAULT 1," +//VENDITA A REPARTO
                        "{111} INTEGER NOT NULL DEFAULT 1," +//GESTIONE DISPLAY SECONDARIO
                        "{112} INTEGER NOT NULL DEFAULT 0," +//CF FIDELITY DEFAULT IN PRECONTO
                        "{113} INTEGER NOT NULL DEFAULT 0," +//RAGGRUPPA PRODOTTI IN PRECONTO
                        "{114} INTEGER NOT NULL DEFAULT 1," +//COPIE PRINT PRECONTO
                        "{115} INTEGER NOT NULL DEFAULT 1," +//SWIPE LEFT
                        "{116} INTEGER NOT NULL DEFAULT 2," +//SWIPE RIGHT
                        "{117} TEXT NOT NULL," +//REFRESH TOKEN Get your bill
                        "{118} INTEGER NOT NULL DEFAULT 1," + //gestione Cassetto
                        "{119} INTEGER NOT NULL DEFAULT 0," + //OPEN DRAWER GESTIONALE
                        "{120} INTEGER NOT NULL DEFAULT 1," + //Print Fiscal zero
                        "{121} INTEGER NOT NULL DEFAULT 1," + //Print Fiscal zero PR
                        "{122} INTEGER NOT NULL DEFAULT 0," + //DISPLAY MOD
                        "{123} INTEGER NOT NULL DEFAULT 0," + //DISPLAY HIDE
                        "{124} INTEGER NOT NULL DEFAULT 1," + //DISPLAY POS SHOW
                        "{125} INTEGER NOT NULL DEFAULT 0," + //GESTIONE MAX ORDINABILE
                        "{126} INTEGER NOT NULL DEFAULT 1," + //STAMPA NOTIFICA RISTORAZIONE
                        "{127} TEXT NOT NULL," + //HEADER ACCONTO
                        "{128} INT NOT NULL DEFAULT 0," + //VALIDITA ACCONTO
                        "{129} INTEGER NOT NULL DEFAULT 0," + //ALIQUOTA IVA ACCONTO
                        "{130} INTEGER NOT NULL DEFAULT 1," + //AGGIUNGI BARCODE ACCONTO
                        "{131} INTEGER NOT NULL DEFAULT 0" + //NUMERO DI COPIE ACCONTO
                        " );",

                TABLE_NAME,
                _ID,
                CL_GIORNALIERO_REPARTI,
                CL_GIORNALIERO_IVA,
                CL_SERIE_FATTURA,
                CL_ID_LISTINO_VENDITA,
                CL_GESTIONE_DISPLAY,
                CL_ID_IVA_COPERTO,
                CL_ID_IVA_SERVIZIO,
                CL_SERVIZIO,
                CL_FUNZIONE_PRECONTO,
                CL_BARCODE_CODICI_BILANCIA,
                CL_VISUALIZZA_PREFERITI,
                CL_BLOCCA_SCONTRINO,
                CL_DISPLAY_ESTERNO,
                CL_SCONTRINO_BARCODE,
                CL_DIVISIONE_CONTO_BANCO,
                CL_ACCODAMENTO_SCONTRINO,
                CL_SERIE_FATTURA_DIRETTA,
                CL_ID_IVA_ASPORTO,
                CL_ACTION_AFTER_PRINT,
                CL_NOTIFICA_PRECONTO,
                CL_AUTOCLOSE_NOTIFICA_PRECONTO,
                CL_DIALOG_VARIANTI_PRODOTTO,
                CL_NOTIFICA_MESSAGGI_CAMERIERI,
                CL_AUTOCLOSE_MESSAGGI_CAMERIERI,
                CL_KEYBOARD_MODE,
                CL_LIMITE_IMPORTO_PREZZO_LIBERO,
                CL_CONTO_ROMANA,
                CL_DESCRIZIONE_COPERTO,
                CL_TIPO_AVVIO_RISTORAZIONE,
                CL_SERIE_NOTA_CREDITO,
                CL_DENOMINAZIONE_PUNTO_VENDITA,
                CL_STAMPA_NUMERAZIONE_COMANDE,
                CL_USE_WYDELIVERY,
                CL_ID_LISTINO_WYDELIVERY,
                CL_COPIE_WYDELIVERY,
                CL_IMPORTO_A_ZERO,
                CL_DELAY_LOCAL_BACKUP,
                CL_GLORY_IP_ADDRESS,
                CL_ID_MODELLO_CASSETTO_AUTOMATICO,
                CL_GLORY_SESSION_USER,
                CL_GLORY_SESSION_PASSWORD,
                CL_USE_GLORY_ASPORTO,
                CL_USE_GLORY_WYDELIVERY,
                CL_GLORY_HEARTBEAT_TIMEOUT,
                CL_LAYOUT_VISUALIZZAZIONE_PULSANTI,
                CL_PULSANTE_VISUALIZZAZIONE,
                CL_COMANDA_CONTANTI,
                CL_FONDO_GLORY,
                CL_PORTA_CASSETTO_AUTOMATICO,
                CL_GESTIONE_TALLON,
                CL_XML70,
                CL_ARROTONDAMENTO_DL,
                CL_VENDITA_GENERICA,
                CL_VENDITA_VOCE_GENERICA,
                CL_VENDITA_ALIQUOTA_GENERICA,
                CL_SCONTO_A_PAGARE,
                CL_GLORY_CHISURA_CASSETTO,
                CL_STAMPA_VARIANTI_SCONTRINO,
                CL_LOGO_PUNTO_VENDITA,
                CL_NORMATIVA_FIDELITY,
                CL_NORMATIVA_GIFTCARD,
                CL_UPDATE_TOBACCO_DESCRIZIONE,
                CL_STAMPA_CASSIERE,
                CL_STAMPA_TAVOLO_SALA,
                CL_INVIO_IMMEDIATO_F,
                CL_DESC_PULSANTE_WYNOTE,
                CL_NORMATIVA_PREPAGATE,
                CL_RESTO_TICKET_PREPAGATA,
                CL_LOGOFF_SCONTRINO,
                CL_LOGOFF_MOV_GESTIONALE,
                CL_LOGOFF_PRECONTO,
                CL_LOGOFF_COMANDA,
                CL_PREFERITO_WYNOTE,
                CL_STAMPA_RIEPILOGO_AVANZATURNO,
                CL_DOPPIO_SCONTRINO_NFT,
                CL_TEMPO_STAMPA_ORDINE_WYDELIVERY,
                CL_USO_CASSETTO_MOV_GESTIONALE,
                CL_STAMPA_RAGGRUPPATO_PIETANZA,
                CL_COPIE_POS_DRAWER,
                CL_ID_LISTINO_ASPORTO,
                CL_STAMPA_RESCONTO_CATEGORIA,
                CL_RESTO_TICKET,
                CL_STAMPA_MOVIMENTI_GESTIONALI_PRECONTO,
                CL_CHECK_PRODOTTO_APESO,
                CL_RAGGRUPPA_INSERIMENTO_WYNOTE,
                CL_STAMPA_COMANDA_A_TURNI,
                CL_DESCRIZIONE_USCITA_IMMEDIATA,
                CL_MESSAGE_EMAIL_SC_DIGITALE,
                CL_STAMPA_RAPPORTO_A_CHIUSURA_FISCALE,
                CL_STAMPA_CMD_A_CHIUSURA_SENZA_CONFERMA,
                CL_NUMERAZIONE_COMANDA,
                CL_TOKEN_SATISPAY,
                CL_KEYID_SATISPAY,
                CL_DOUBLE_WIDTH_TALLONS,
                CL_ESCLUDI_TABACCHI_IMPORT,
                CL_ID_LISTINO_TABACCHI_IMPORT,
                CL_STAMPA_ROW_TALLON_SEPARATI,
                CL_RAGGRUPPA_PRODOTTI_IN_VENDITA,
                CL_STAMPA_RAPPORTO_A_NON_CHIUSURA_FISCALE,
                CL_TESTO_HEADER_CODA,
                CL_TESTO_FOOTER_CODA,
                CL_GESTIONE_VARIANTI_FRAZIONAMENTO,
                CL_ARROTONDAMENTO_FRAZIONAMENTO,
                CL_UPDATE_TABACCHI_UNITMIN,
                CL_SYNC_MOV_GESTIONALI,
                CL_TYPE_SC_DIGITALE,
                CL_IMAGE_MONITOR_600,
                CL_TYPE_SATISPAY,
                CL_ACTIVE_VENDITA_REPARTO,
                CL_GESTIONE_DISPLAY_SECONDARIO,
                CL_PRECONTO_SHOW_CF,
                CL_PRECONTO_RAGGRUPPA,
                CL_PRECONTO_COPIE,
                CL_FUN_SWIPE_LEFT,
                CL_FUN_SWIPE_RIGHT,
                CL_GYB_REFRESH_TOKEN,
                CL_CASSETTO_ACTIVE,
                CL_OPEN_DRAWER_MOV_GEST,
                CL_PRINT_FISCAL_PROD_ZERO,
                CL_PRINT_PRECO_PROD_ZERO,
                CL_DISPLAY_MOD, CL_DISPLAY_HIDE, CL_DISPLAY_POS_SHOW,
                CL_GESTIONE_MAX_ORDINABILE,
                CL_STAMPA_NOTIFICA_RISTORAZIONE,
                CL_HEADER_ACCONTO,
                CL_VALIDITA_ACCONTO,
                CL_ALIQUOTA_ACCONTO,
                CL_BARCODE_ACCONTO,
                CL_COPIE_ACCONTO
        );
    }

    /**
     * Inserts one row of starting values into a table that createTableScript has already created.
     * Every TEXT NOT NULL column and the default-less CL_STAMPA_VARIANTI_SCONTRINO get a value
     * here; without them the NOT NULL constraints would reject the row. Columns left out, such as
     * CL_COMANDA_CONTANTI or CL_XML70, take their schema DEFAULT, 0 and 1 respectively. Android
     * binds Boolean values as 1 and 0, so each true and false below lands in an INTEGER column as
     * that number.
     */
    static void populatesConfigurationTable(SQLiteDatabase database, Context context) {
        ContentValues values = new ContentValues();
        // false binds as 0, which here equals the column's DEFAULT 0; the same binding applies to
        // each false that follows.
        values.put(ConfigurationTable.CL_BARCODE_CODICI_BILANCIA, false);
        values.put(ConfigurationTable.CL_BLOCCA_SCONTRINO, true);
        values.put(ConfigurationTable.CL_FUNZIONE_PRECONTO, false);
        values.put(ConfigurationTable.CL_GESTIONE_DISPLAY, false);
        values.put(ConfigurationTable.CL_GIORNALIERO_IVA, false);
        values.put(ConfigurationTable.CL_GIORNALIERO_REPARTI, false);
        // The id 3 goes into this column and the next, overriding the schema default of 0.
        values.put(ConfigurationTable.CL_ID_IVA_COPERTO, 3);
        values.put(ConfigurationTable.CL_ID_IVA_SERVIZIO, 3);
        // true is bound as 1, so this id column starts at 1.
        values.put(ConfigurationTable.CL_ID_LISTINO_VENDITA, true);
        // This series letter, "B" for the direct series and "N" for the credit note series below,
        // fills TEXT NOT NULL columns that have no default.
        values.put(ConfigurationTable.CL_SERIE_FATTURA, "A");
        values.put(ConfigurationTable.CL_SERVIZIO, 0);
        values.put(ConfigurationTable.CL_VISUALIZZA_PREFERITI, true);
        values.put(ConfigurationTable.CL_DISPLAY_ESTERNO, false);
        values.put(ConfigurationTable.CL_SCONTRINO_BARCODE, false);
        values.put(ConfigurationTable.CL_DIVISIONE_CONTO_BANCO, false);
        values.put(ConfigurationTable.CL_ACCODAMENTO_SCONTRINO, false);
        values.put(ConfigurationTable.CL_SERIE_FATTURA_DIRETTA, "B");
        // Puts false, so this id column stores 0.
        values.put(ConfigurationTable.CL_ID_IVA_ASPORTO, false);
        values.put(ConfigurationTable.CL_ACTION_AFTER_PRINT, false);
        values.put(ConfigurationTable.CL_NOTIFICA_PRECONTO, true);
        values.put(ConfigurationTable.CL_AUTOCLOSE_NOTIFICA_PRECONTO, true);
        values.put(ConfigurationTable.CL_DIALOG_VARIANTI_PRODOTTO, true);
        values.put(ConfigurationTable.CL_AUTOCLOSE_MESSAGGI_CAMERIERI, true);
        values.put(ConfigurationTable.CL_NOTIFICA_MESSAGGI_CAMERIERI, true);
        values.put(ConfigurationTable.CL_KEYBOARD_MODE, false);
        values.put(ConfigurationTable.CL_LIMITE_IMPORTO_PREZZO_LIBERO, false);
        values.put(ConfigurationTable.CL_CONTO_ROMANA, false);
        values.put(ConfigurationTable.CL_DESCRIZIONE_COPERTO, "COPERTO");
        values.put(ConfigurationTable.CL_SERIE_NOTA_CREDITO, "N");
        // A null from Utils.getDeviceId would violate the TEXT NOT NULL constraint and the row
        // would not be inserted.
        values.put(ConfigurationTable.CL_DENOMINAZIONE_PUNTO_VENDITA, Utils.getDeviceId(context));
        values.put(ConfigurationTable.CL_STAMPA_NUMERAZIONE_COMANDE, false);
        values.put(ConfigurationTable.CL_USE_WYDELIVERY, false);
        values.put(ConfigurationTable.CL_ID_LISTINO_WYDELIVERY, false);
        values.put(ConfigurationTable.CL_COPIE_WYDELIVERY, false);
        // 4 replaces the schema default of 0 for a new row.
        values.put(ConfigurationTable.CL_DELAY_LOCAL_BACKUP, 4);
        values.put(ConfigurationTable.CL_IMPORTO_A_ZERO, false);
        // Stores 0 through false, overriding the schema default of 1. getDrawerConfiguration
        // therefore sees model id 0 on a fresh row.
        values.put(ConfigurationTable.CL_ID_MODELLO_CASSETTO_AUTOMATICO, false);
        // The three drawer text columns are TEXT NOT NULL, so they start as "" rather than null.
        values.put(ConfigurationTable.CL_GLORY_IP_ADDRESS, "");
        values.put(ConfigurationTable.CL_GLORY_SESSION_USER, "");
        values.put(ConfigurationTable.CL_GLORY_SESSION_PASSWORD, "");
        values.put(ConfigurationTable.CL_USE_GLORY_ASPORTO, false);
        // This column is NOT NULL with no DEFAULT, so leaving this put out would make the whole
        // insert fail.
        values.put(ConfigurationTable.CL_STAMPA_VARIANTI_SCONTRINO, false);
        values.put(ConfigurationTable.CL_USE_GLORY_WYDELIVERY, false);
        values.put(ConfigurationTable.CL_GLORY_HEARTBEAT_TIMEOUT, false);
        // Example: when isWycash() is true the layout is 2 and the next put stores false (0);
        // otherwise the layout is 0 and the next put stores true (1).
        values.put(ConfigurationTable.CL_LAYOUT_VISUALIZZAZIONE_PULSANTI, WycashModels.isWycash() ? 2 : 0);
        values.put(ConfigurationTable.CL_PULSANTE_VISUALIZZAZIONE, !WycashModels.isWycash());
        values.put(ConfigurationTable.CL_VENDITA_VOCE_GENERICA, false);
        values.put(ConfigurationTable.CL_VENDITA_GENERICA, false);
        values.put(ConfigurationTable.CL_VENDITA_ALIQUOTA_GENERICA, false);
        // Multi-line text joined with \n is stored as is; this column and the gift card and
        // prepaid texts below are TEXT NOT NULL and must be present.
        values.put(ConfigurationTable.CL_NORMATIVA_FIDELITY, "La fidelity card è personale,non cedibile e non può essere usata  come carta di pagamento.\n" +
                "Per comunicazioni o in caso di smarrimento può rivolgersi in negozio.\n" +
                "La card è utilizzabile solo nel negozio di rilascio.");
        values.put(ConfigurationTable.CL_LOGO_PUNTO_VENDITA, "");
        values.put(ConfigurationTable.CL_NORMATIVA_GIFTCARD, "La gift card è valida solo nel negozio di rilascio per l’acquisto dei prodotti offerti in vendita nel punto vendita.\n" +
                "L’acquisto e/o l’uso di questa gift card comporta l’accettazione dei relativi termini e condizioni,messi a disposizione del cliente al momento dell’acquisto della carta ed anche disponibile nel punto vendita.");
        values.put(ConfigurationTable.CL_UPDATE_TOBACCO_DESCRIZIONE, true);
        values.put(ConfigurationTable.CL_STAMPA_CASSIERE, true);
        values.put(ConfigurationTable.CL_STAMPA_TAVOLO_SALA, true);
        values.put(ConfigurationTable.CL_INVIO_IMMEDIATO_F, false);
        values.put(ConfigurationTable.CL_DESC_PULSANTE_WYNOTE, false);
        values.put(ConfigurationTable.CL_NORMATIVA_PREPAGATE, "La prepagata è valida solo nel negozio di rilascio per l’acquisto dei prodotti offerti in vendita nel punto vendita.\n" +
                "L’acquisto e/o l’uso di questa carta prepagata comporta l’accettazione dei relativi termini e condizioni,messi a disposizione del cliente al momento dell’acquisto della carta ed anche disponibile nel punto vendita.");
        values.put(ConfigurationTable.CL_RESTO_TICKET_PREPAGATA, false);
        values.put(ConfigurationTable.CL_LOGOFF_SCONTRINO, false);
        values.put(ConfigurationTable.CL_LOGOFF_MOV_GESTIONALE, false);
        values.put(ConfigurationTable.CL_LOGOFF_PRECONTO, false);
        values.put(ConfigurationTable.CL_LOGOFF_COMANDA, false);
        values.put(ConfigurationTable.CL_PREFERITO_WYNOTE, false);
        values.put(ConfigurationTable.CL_STAMPA_RIEPILOGO_AVANZATURNO, true);
        values.put(ConfigurationTable.CL_DOPPIO_SCONTRINO_NFT, true);
        // -1 equals the schema default here; traduceCv later writes whatever
        // getTmpStampaOrdineWyDelivery returns.
        values.put(ConfigurationTable.CL_TEMPO_STAMPA_ORDINE_WYDELIVERY, -1);
        values.put(ConfigurationTable.CL_USO_CASSETTO_MOV_GESTIONALE, false);
        values.put(ConfigurationTable.CL_STAMPA_RAGGRUPPATO_PIETANZA, true);
        // The starting row stores -1, while traduceCv and removeCassetto reset this column to 0
        // when no PAGAMICOPOS drawer is set.
        values.put(ConfigurationTable.CL_COPIE_POS_DRAWER, -1);
        // -1 matches the schema default for this indexed column.
        values.put(ConfigurationTable.CL_ID_LISTINO_ASPORTO, -1);
        values.put(ConfigurationTable.CL_STAMPA_RESCONTO_CATEGORIA, false);
        values.put(ConfigurationTable.CL_RESTO_TICKET, false);
        values.put(ConfigurationTable.CL_STAMPA_MOVIMENTI_GESTIONALI_PRECONTO, true);
        values.put(ConfigurationTable.CL_CHECK_PRODOTTO_APESO, false);
        values.put(ConfigurationTable.CL_RAGGRUPPA_INSERIMENTO_WYNOTE, false);
        values.put(ConfigurationTable.CL_STAMPA_COMANDA_A_TURNI, false);
        // Fills a TEXT NOT NULL column; the e-mail body on the next put is multi-line text joined
        // with \n.
        values.put(ConfigurationTable.CL_DESCRIZIONE_USCITA_IMMEDIATA, "USCITA IMMEDIATA");
        values.put(ConfigurationTable.CL_MESSAGE_EMAIL_SC_DIGITALE, "Gentile cliente,\n" +
                "le inviamo in allegato lo scontrino digitale.");
        values.put(ConfigurationTable.CL_TOKEN_SATISPAY, "");
        values.put(ConfigurationTable.CL_KEYID_SATISPAY, "");
        values.put(ConfigurationTable.CL_DOUBLE_WIDTH_TALLONS, false);
        // 1 equals the schema default.
        values.put(ConfigurationTable.CL_ESCLUDI_TABACCHI_IMPORT, 1);
        values.put(ConfigurationTable.CL_ID_LISTINO_TABACCHI_IMPORT, false);
        values.put(ConfigurationTable.CL_RAGGRUPPA_PRODOTTI_IN_VENDITA, false);
        values.put(ConfigurationTable.CL_STAMPA_RAPPORTO_A_NON_CHIUSURA_FISCALE, false);
        // The footer and header texts are both TEXT NOT NULL and both start with fixed strings.
        values.put(ConfigurationTable.CL_TESTO_FOOTER_CODA, "METTITI IN FILA E ASPETTA IL TUO NUMERO");
        values.put(ConfigurationTable.CL_TESTO_HEADER_CODA, "SEI IL NUMERO");
        values.put(ConfigurationTable.CL_GESTIONE_VARIANTI_FRAZIONAMENTO, false);
        values.put(ConfigurationTable.CL_UPDATE_TABACCHI_UNITMIN, false);
        values.put(ConfigurationTable.CL_TYPE_SC_DIGITALE, false);
        values.put(ConfigurationTable.CL_SYNC_MOV_GESTIONALI, false);
        values.put(ConfigurationTable.CL_IMAGE_MONITOR_600, "");
        // true (1) matches the schema default of 1.
        values.put(ConfigurationTable.CL_CASSETTO_ACTIVE, true);
        // -1 matches the schema default.
        values.put(ConfigurationTable.CL_TYPE_SATISPAY, -1);
        values.put(ConfigurationTable.CL_ACTIVE_VENDITA_REPARTO, true);
        values.put(ConfigurationTable.CL_GESTIONE_DISPLAY_SECONDARIO, true);
        values.put(ConfigurationTable.CL_PRECONTO_SHOW_CF, true);
        values.put(ConfigurationTable.CL_PRECONTO_RAGGRUPPA, false);
        // true binds as 1, matching the schema default of 1 for this column.
        values.put(ConfigurationTable.CL_PRECONTO_COPIE, true);
        // Stores RowFunction action ids, which replace the schema defaults of 1 and 2; traduceCv
        // and cursor carry the same kind of id.
        values.put(ConfigurationTable.CL_FUN_SWIPE_LEFT, RowFunction.QTY_L.getActionId());
        values.put(ConfigurationTable.CL_FUN_SWIPE_RIGHT, RowFunction.QTY_P.getActionId());
        values.put(ConfigurationTable.CL_GYB_REFRESH_TOKEN, "");

        values.put(ConfigurationTable.CL_OPEN_DRAWER_MOV_GEST, false);
        values.put(ConfigurationTable.CL_PRINT_FISCAL_PROD_ZERO, true);
        values.put(ConfigurationTable.CL_PRINT_PRECO_PROD_ZERO, true);
        // The three display values 0, 0 and 1 equal the schema defaults for CL_DISPLAY_MOD,
        // CL_DISPLAY_HIDE and CL_DISPLAY_POS_SHOW.
        values.put(ConfigurationTable.CL_DISPLAY_MOD, 0);
        values.put(ConfigurationTable.CL_DISPLAY_HIDE, 0);
        values.put(ConfigurationTable.CL_DISPLAY_POS_SHOW, 1);

        values.put(ConfigurationTable.CL_GESTIONE_MAX_ORDINABILE, false);
        values.put(ConfigurationTable.CL_STAMPA_NOTIFICA_RISTORAZIONE, true);
        // TEXT NOT NULL, so the empty string stands in for no header.
        values.put(ConfigurationTable.CL_HEADER_ACCONTO, "");
        values.put(ConfigurationTable.CL_VALIDITA_ACCONTO, 0);
        values.put(ConfigurationTable.CL_ALIQUOTA_ACCONTO, 0);
        // 1 equals the schema default of this column.
        values.put(ConfigurationTable.CL_BARCODE_ACCONTO, 1);
        values.put(ConfigurationTable.CL_COPIE_ACCONTO, 0);
        
        // nullColumnHack matters only when values is empty, and here values always holds entries,
        // so null is passed.
        database.insert(ConfigurationTable.TABLE_NAME, null, values);
    }

    /**
     * Maps a Configuration to ContentValues keyed by column name. _ID is not put, so an update
     * keeps the row id and an insert lets AUTOINCREMENT assign it. On update, any column with no
     * put here keeps its stored value. Flags are put as booleans, bound as 1 or 0, and several
     * enums are put as ordinals that the cursor readers return as plain ints.
     */
    static ContentValues traduceCv(Configuration configuration) {
        ContentValues values = new ContentValues();

        values.put(ConfigurationTable.CL_BARCODE_CODICI_BILANCIA, configuration.isBarcodeCodiciBilancia());
        values.put(ConfigurationTable.CL_BLOCCA_SCONTRINO, configuration.isBloccaScontrino());
        // This value and the next come from int-returning getters rather than is- getters, so they
        // may hold more than 0 or 1.
        values.put(ConfigurationTable.CL_FUNZIONE_PRECONTO, configuration.getFunzionePreconto());
        values.put(ConfigurationTable.CL_GESTIONE_DISPLAY, configuration.getGestioneDisplay());
        values.put(ConfigurationTable.CL_GIORNALIERO_IVA, configuration.isGiornalieroIva());
        values.put(ConfigurationTable.CL_GIORNALIERO_REPARTI, configuration.isGiornaLieroReparti());
        values.put(ConfigurationTable.CL_ID_IVA_COPERTO, configuration.getIdIvaCoperto());
        values.put(ConfigurationTable.CL_ID_IVA_SERVIZIO, configuration.getIdIvaServizio());
        values.put(ConfigurationTable.CL_ID_LISTINO_VENDITA, configuration.getIdListinoVendita());
        values.put(ConfigurationTable.CL_SERIE_FATTURA, configuration.getSerieFattura());
        values.put(ConfigurationTable.CL_SERVIZIO, configuration.getServizio());
        values.put(ConfigurationTable.CL_VISUALIZZA_PREFERITI, configuration.isVisualizzaPreferiti());
        values.put(ConfigurationTable.CL_DISPLAY_ESTERNO, configuration.isDisplayEsterno());
        values.put(ConfigurationTable.CL_SCONTRINO_BARCODE, configuration.isStampaScontrinoBarcode());
        values.put(ConfigurationTable.CL_DIVISIONE_CONTO_BANCO, configuration.getDivisioneContoBanco());
        values.put(ConfigurationTable.CL_ACCODAMENTO_SCONTRINO, configuration.isGestioneAccodamentoScontrino());
        values.put(ConfigurationTable.CL_SERIE_FATTURA_DIRETTA, configuration.getSerieFatturaDiretta());
        values.put(ConfigurationTable.CL_ID_IVA_ASPORTO, configuration.getIdIvaAsporto());
        values.put(ConfigurationTable.CL_ACTION_AFTER_PRINT, configuration.getActionAfterPrintComanda());
        values.put(ConfigurationTable.CL_NOTIFICA_PRECONTO, configuration.isNotificaPreconto());
        values.put(ConfigurationTable.CL_AUTOCLOSE_NOTIFICA_PRECONTO, configuration.getAutoCloseNotificaPreconto());
        values.put(ConfigurationTable.CL_DIALOG_VARIANTI_PRODOTTO, configuration.isDialogVariantiProdotto());
        values.put(ConfigurationTable.CL_NOTIFICA_MESSAGGI_CAMERIERI, configuration.isNotificaMessaggiCamerieri());
        values.put(ConfigurationTable.CL_AUTOCLOSE_MESSAGGI_CAMERIERI, configuration.getAutoCloseMessaggiCamerieri());
        // getKeyboardMode must not return null, or ordinal() throws NullPointerException; the
        // stored number is the constant's position in its enum.
        values.put(ConfigurationTable.CL_KEYBOARD_MODE, configuration.getKeyboardMode().ordinal());
        values.put(ConfigurationTable.CL_LIMITE_IMPORTO_PREZZO_LIBERO, configuration.getLimiteImportoPrezzoLibero());
        values.put(ConfigurationTable.CL_CONTO_ROMANA, configuration.isContoRomana());
        values.put(ConfigurationTable.CL_DESCRIZIONE_COPERTO, configuration.getDescrizioneCoperto());
        values.put(ConfigurationTable.CL_TIPO_AVVIO_RISTORAZIONE, configuration.getTipoAvvioRistorazione());
        values.put(ConfigurationTable.CL_SERIE_NOTA_CREDITO, configuration.getSerieNotaCredito());
        values.put(ConfigurationTable.CL_DENOMINAZIONE_PUNTO_VENDITA, configuration.getDenominazionePuntoVendita());
        values.put(ConfigurationTable.CL_STAMPA_NUMERAZIONE_COMANDE, configuration.getStampaTicketComande());
        values.put(ConfigurationTable.CL_USE_WYDELIVERY, configuration.isUseWydelivery());
        values.put(ConfigurationTable.CL_ID_LISTINO_WYDELIVERY, configuration.getIdListinoPiattaforme());
        values.put(ConfigurationTable.CL_IMPORTO_A_ZERO, configuration.isBloccaProdottiZero());
        values.put(ConfigurationTable.CL_DELAY_LOCAL_BACKUP, configuration.getHourDelayBackUpLocal());
        // Written before the drawer block, and that block does not touch this column, so it
        // survives any drawer reset.
        values.put(ConfigurationTable.CL_CASSETTO_ACTIVE, configuration.isDrawerActive());
        //GLORY configuration
        AbstractDrawerConfiguration drawerConfiguration = configuration.getDrawerWithoutCheck();
        // All drawer columns are reset first to 0, "" or false, and the branches below then
        // overwrite only what the current model uses. This keeps a model change from leaving stale
        // data: for example, a PAGAMICO configuration never writes CL_GLORY_SESSION_USER, which
        // therefore ends as "". The model id is reset to 0, matching what removeCassetto writes.
        values.put(ConfigurationTable.CL_ID_MODELLO_CASSETTO_AUTOMATICO, 0);
        values.put(ConfigurationTable.CL_GLORY_IP_ADDRESS, "");
        values.put(ConfigurationTable.CL_GLORY_SESSION_USER, "");
        values.put(ConfigurationTable.CL_GLORY_SESSION_PASSWORD, "");
        values.put(ConfigurationTable.CL_USE_GLORY_ASPORTO, false);
        values.put(ConfigurationTable.CL_USE_GLORY_WYDELIVERY, false);
        values.put(ConfigurationTable.CL_GLORY_HEARTBEAT_TIMEOUT, false);
        values.put(ConfigurationTable.CL_FONDO_GLORY, false);
        values.put(ConfigurationTable.CL_PORTA_CASSETTO_AUTOMATICO, false);
        values.put(ConfigurationTable.CL_GLORY_CHISURA_CASSETTO, false);
        values.put(ConfigurationTable.CL_USO_CASSETTO_MOV_GESTIONALE, false);
        values.put(ConfigurationTable.CL_COPIE_POS_DRAWER, false);


        // getDrawerWithoutCheck may yield null; then the reset values above are what gets stored.
        if (drawerConfiguration != null) {
            // Stores the model id, which getDrawerConfiguration turns back into a model with
            // ModelloCassetto.getModelloByID.
            values.put(ConfigurationTable.CL_ID_MODELLO_CASSETTO_AUTOMATICO, drawerConfiguration.getModelloCassetto().getId());
            values.put(ConfigurationTable.CL_GLORY_IP_ADDRESS, drawerConfiguration.getIp());
            values.put(ConfigurationTable.CL_GLORY_SESSION_PASSWORD, drawerConfiguration.getPassword());
            values.put(ConfigurationTable.CL_USE_GLORY_ASPORTO, drawerConfiguration.isUseAsporto());
            values.put(ConfigurationTable.CL_USE_GLORY_WYDELIVERY, drawerConfiguration.isUseWyDelivery());
            // Both this value and the next are stored as ordinals. getDrawerConfiguration uses the
            // second as an index into FunctionDrawerType.values().
            values.put(ConfigurationTable.CL_USO_CASSETTO_MOV_GESTIONALE, drawerConfiguration.getUsaAltroPagamenti().ordinal());
            values.put(ConfigurationTable.CL_GLORY_CHISURA_CASSETTO, drawerConfiguration.getFunctionDrawerType().ordinal());

            // Each cast assumes the configuration object's class matches its model, for example
            // GloryConfiguration for GLORY_CI5 and GLORY_CI10; a mismatch throws
            // ClassCastException. A model with no case here writes only the common columns set
            // above.
            switch (drawerConfiguration.getModelloCassetto()) {
                case GLORY_CI5:
                case GLORY_CI10:
                    // The GLORY branch alone writes the user, heartbeat, the CL_FONDO_GLORY flag
                    // and the port.
                    GloryConfiguration gloryConfiguration = (GloryConfiguration) drawerConfiguration;
                    values.put(ConfigurationTable.CL_GLORY_SESSION_USER, gloryConfiguration.getUsername());
                    values.put(ConfigurationTable.CL_GLORY_HEARTBEAT_TIMEOUT, gloryConfiguration.getHeartbeat());
                    values.put(ConfigurationTable.CL_FONDO_GLORY, gloryConfiguration.isFondoGlory());
                    values.put(ConfigurationTable.CL_PORTA_CASSETTO_AUTOMATICO, gloryConfiguration.getPorta());
                    break;
                case LOGY_CASH:
                    values.put(ConfigurationTable.CL_PORTA_CASSETTO_AUTOMATICO, ((CashLogyConfiguration) drawerConfiguration).getPorta());
                    break;
                // CASHMATIC and AUTOMATIC_CASH keep only the common columns already written above.
                case CASHMATIC:
                    break;
                case AUTOMATIC_CASH:
                    break;
                case DITRON_SAFEMONEY:
                    // DITRON_SAFEMONEY reuses the session user column; getDrawerConfiguration
                    // reads it back in the same case.
                    values.put(ConfigurationTable.CL_GLORY_SESSION_USER, ((SafeMoneyConfiguration) drawerConfiguration).getUserName());
                    break;
                case PAGAMICO:
                    values.put(ConfigurationTable.CL_PORTA_CASSETTO_AUTOMATICO, ((PagamicoConfiguration) drawerConfiguration).getPorta());
                    break;
                case PAGAMICOPOS:
                    // Only PAGAMICOPOS writes the receipt copy count, and it and PAGAMICO both
                    // cast to PagamicoConfiguration.
                    values.put(ConfigurationTable.CL_COPIE_POS_DRAWER, ((PagamicoConfiguration) drawerConfiguration).getRicevutePos());
                    values.put(ConfigurationTable.CL_PORTA_CASSETTO_AUTOMATICO, ((PagamicoConfiguration) drawerConfiguration).getPorta());
                    break;

            }

        }
        //END GLORY CONFIGURATION

        values.put(ConfigurationTable.CL_LAYOUT_VISUALIZZAZIONE_PULSANTI, configuration.getLayoutVisualizzazionePulsanti());
        // From here on each value comes straight from one getter, in the same pairing that cursor
        // uses in reverse.
        values.put(ConfigurationTable.CL_PULSANTE_VISUALIZZAZIONE, configuration.getPulsanteVisualizzazione());
        values.put(ConfigurationTable.CL_COMANDA_CONTANTI, configuration.isComandaChiusuraScontrino());
        values.put(ConfigurationTable.CL_GESTIONE_TALLON, configuration.isGestioneTallon());
        values.put(ConfigurationTable.CL_XML70, configuration.isXml70());
        values.put(ConfigurationTable.CL_ARROTONDAMENTO_DL, configuration.isArrotondamentoDL());
        values.put(ConfigurationTable.CL_VENDITA_GENERICA, configuration.getFlagVoceVenditaGenerica());
        values.put(ConfigurationTable.CL_VENDITA_VOCE_GENERICA, configuration.getIdVoceGenerica());
        values.put(ConfigurationTable.CL_VENDITA_ALIQUOTA_GENERICA, configuration.getIdIvaVenditaGenerica());
        values.put(ConfigurationTable.CL_SCONTO_A_PAGARE, configuration.isUsaScontoAPagare());
        values.put(ConfigurationTable.CL_STAMPA_VARIANTI_SCONTRINO, configuration.isStampaVariantiFiscale());
        values.put(ConfigurationTable.CL_LOGO_PUNTO_VENDITA, configuration.getLogoPuntoVendita());
        values.put(ConfigurationTable.CL_NORMATIVA_FIDELITY, configuration.getNormativaFidelity());
        values.put(ConfigurationTable.CL_NORMATIVA_GIFTCARD, configuration.getNormativaGift());
        values.put(ConfigurationTable.CL_UPDATE_TOBACCO_DESCRIZIONE, configuration.getUpdateTobaccoDescrizione());
        values.put(ConfigurationTable.CL_STAMPA_CASSIERE, configuration.getStampaCassiereAFineScontrino());
        values.put(ConfigurationTable.CL_STAMPA_TAVOLO_SALA, configuration.getStampaTavoloSala());
        values.put(ConfigurationTable.CL_INVIO_IMMEDIATO_F, configuration.getInvioImmediatoFatture());
        values.put(ConfigurationTable.CL_DESC_PULSANTE_WYNOTE, configuration.getConfDescPulsanteWynote());
        values.put(ConfigurationTable.CL_NORMATIVA_PREPAGATE, configuration.getNormativaPrepagate());
        values.put(ConfigurationTable.CL_RESTO_TICKET_PREPAGATA, configuration.isRestoTicketPrepagata());
        values.put(ConfigurationTable.CL_LOGOFF_SCONTRINO, configuration.isLogoffScontrino());
        values.put(ConfigurationTable.CL_LOGOFF_MOV_GESTIONALE, configuration.isLogoffMovGestionale());
        values.put(ConfigurationTable.CL_LOGOFF_PRECONTO, configuration.isLogoffPreconto());
        values.put(ConfigurationTable.CL_LOGOFF_COMANDA, configuration.isLogoffComanda());
        values.put(ConfigurationTable.CL_PREFERITO_WYNOTE, configuration.isPreferitiWyNote());
        values.put(ConfigurationTable.CL_STAMPA_RIEPILOGO_AVANZATURNO, configuration.isStampaRiepilogoAvanzaTurno());
        values.put(ConfigurationTable.CL_DOPPIO_SCONTRINO_NFT, configuration.isDoppiaCopiaScontrinoNft());
        values.put(ConfigurationTable.CL_TEMPO_STAMPA_ORDINE_WYDELIVERY, configuration.getTmpStampaOrdineWyDelivery());
        values.put(ConfigurationTable.CL_STAMPA_RAGGRUPPATO_PIETANZA, configuration.isStampaRaggruppatoStampante());
        // Note the getter spelling getidListinoAporto; it feeds the indexed CL_ID_LISTINO_ASPORTO
        // column.
        values.put(ConfigurationTable.CL_ID_LISTINO_ASPORTO, configuration.getidListinoAporto());
        values.put(ConfigurationTable.CL_STAMPA_RESCONTO_CATEGORIA, configuration.getStampaResocontoCategorie());
        values.put(ConfigurationTable.CL_RESTO_TICKET, configuration.isRestoTicket());
        values.put(ConfigurationTable.CL_STAMPA_MOVIMENTI_GESTIONALI_PRECONTO, configuration.getStampaMovGestionali());
        values.put(ConfigurationTable.CL_CHECK_PRODOTTO_APESO, configuration.getCheckProdottiAPeso());
        values.put(ConfigurationTable.CL_RAGGRUPPA_INSERIMENTO_WYNOTE, configuration.getInserimentoRaggruppamentoWyNote());
        values.put(ConfigurationTable.CL_STAMPA_COMANDA_A_TURNI, configuration.getStampaComandaTurni());
        values.put(ConfigurationTable.CL_DESCRIZIONE_USCITA_IMMEDIATA, configuration.getDescUscitaImmediata());

        values.put(ConfigurationTable.CL_MESSAGE_EMAIL_SC_DIGITALE, configuration.getMessaggioEmail());
        values.put(ConfigurationTable.CL_STAMPA_RAPPORTO_A_CHIUSURA_FISCALE, configuration.isStampaRapportoACF());
        values.put(ConfigurationTable.CL_STAMPA_CMD_A_CHIUSURA_SENZA_CONFERMA, configuration.isNoConfermaACmdChiusura());
        values.put(ConfigurationTable.CL_NUMERAZIONE_COMANDA, configuration.isNumerazioneComandaIncrementale());

        values.put(ConfigurationTable.CL_TOKEN_SATISPAY, configuration.getTokenSatispay());
        // Uses getKeyIdSatispayToSave, not a plain getter, to produce the stored key id.
        values.put(ConfigurationTable.CL_KEYID_SATISPAY, configuration.getKeyIdSatispayToSave());
        values.put(ConfigurationTable.CL_DOUBLE_WIDTH_TALLONS, configuration.isDoubleWidthTallons());
        values.put(ConfigurationTable.CL_ESCLUDI_TABACCHI_IMPORT, configuration.isEscludiTabacchiImport());
        values.put(ConfigurationTable.CL_ID_LISTINO_TABACCHI_IMPORT, configuration.getIdListinoTabacchiImport());
        values.put(ConfigurationTable.CL_STAMPA_ROW_TALLON_SEPARATI, configuration.getStampaTallonSeparati());
        values.put(ConfigurationTable.CL_TESTO_HEADER_CODA, configuration.getTextHeaderCoda());
        values.put(ConfigurationTable.CL_TESTO_FOOTER_CODA, configuration.getTextFooterCoda());
        values.put(ConfigurationTable.CL_STAMPA_RAPPORTO_A_NON_CHIUSURA_FISCALE, configuration.getStampaRapportoANCF());
        values.put(ConfigurationTable.CL_RAGGRUPPA_PRODOTTI_IN_VENDITA, configuration.getRaggruppaProdottiInVendita());

        values.put(ConfigurationTable.CL_GESTIONE_VARIANTI_FRAZIONAMENTO, configuration.getConfVariantiFrazio());
        values.put(ConfigurationTable.CL_ARROTONDAMENTO_FRAZIONAMENTO, configuration.getConfFrazionArrotondamento());
        values.put(ConfigurationTable.CL_UPDATE_TABACCHI_UNITMIN, configuration.getTabacchiUpdateUnitMin());
        values.put(ConfigurationTable.CL_SYNC_MOV_GESTIONALI, configuration.getSyncMovGest());
        // Both this put and the Satispay type put below go through int variants of the getters, so
        // the columns hold plain ints.
        values.put(ConfigurationTable.CL_TYPE_SC_DIGITALE, configuration.getTypeScDigitaleInt());
        values.put(ConfigurationTable.CL_IMAGE_MONITOR_600, configuration.getImageMonitor600());
        values.put(ConfigurationTable.CL_TYPE_SATISPAY, configuration.getTypeSatisPayInt());
        values.put(ConfigurationTable.CL_GESTIONE_DISPLAY_SECONDARIO, configuration.getGestioneDisplaySecondario());
        values.put(ConfigurationTable.CL_ACTIVE_VENDITA_REPARTO, configuration.getVenditaAReparto());
        values.put(ConfigurationTable.CL_PRECONTO_SHOW_CF, configuration.getPrecontoShowOp());
        values.put(ConfigurationTable.CL_PRECONTO_RAGGRUPPA, configuration.getPrecontoRaggruppa());
        values.put(ConfigurationTable.CL_PRECONTO_COPIE, configuration.getPrecontoCopie());
        // getSwipeLeft and getSwipeRight must not be null. Their action ids, not their ordinals,
        // are stored, and cursor passes those ints back as swipeLeft and swipeRight.
        values.put(ConfigurationTable.CL_FUN_SWIPE_LEFT, configuration.getSwipeLeft().getActionId());
        values.put(ConfigurationTable.CL_FUN_SWIPE_RIGHT, configuration.getSwipeRight().getActionId());
        // Example: a null setup stores "" here, and on read "" trims to empty, so cursor rebuilds
        // getYourBillSetup as null again.
        values.put(ConfigurationTable.CL_GYB_REFRESH_TOKEN, configuration.getGetYourBillSetup() != null ? configuration.getGetYourBillSetup().getRefreshToken() : "");
        // getDrawerFiscalMovGest must not be null; the ordinal is stored and cursor returns it as
        // openDrawerMoveGest.
        values.put(ConfigurationTable.CL_OPEN_DRAWER_MOV_GEST, configuration.getDrawerFiscalMovGest().ordinal());
        values.put(ConfigurationTable.CL_PRINT_FISCAL_PROD_ZERO, configuration.isPrintFiscalZero());
        values.put(ConfigurationTable.CL_PRINT_PRECO_PROD_ZERO, configuration.isPrintPRZero());
        // getDisplayCf must not be null. The visualisation type is stored as an ordinal, and
        // cursor rebuilds DisplayCf from these three columns plus CL_GESTIONE_DISPLAY_SECONDARIO.
        values.put(ConfigurationTable.CL_DISPLAY_MOD, configuration.getDisplayCf().getTypeVisualizzazione().ordinal());
        values.put(ConfigurationTable.CL_DISPLAY_HIDE, configuration.getDisplayCf().getTimeToHide());
        values.put(ConfigurationTable.CL_DISPLAY_POS_SHOW, configuration.getDisplayCf().getPosView());

        values.put(ConfigurationTable.CL_GESTIONE_MAX_ORDINABILE, configuration.getGestioneMaxOrdinabile());
        values.put(ConfigurationTable.CL_STAMPA_NOTIFICA_RISTORAZIONE, configuration.isStampaNotificaRistorazione());
        values.put(ConfigurationTable.CL_HEADER_ACCONTO, configuration.getHeaderAcconto());
        values.put(ConfigurationTable.CL_VALIDITA_ACCONTO, configuration.getValiditaAcconto());
        values.put(ConfigurationTable.CL_ALIQUOTA_ACCONTO, configuration.getIdIvaAcconto());
        values.put(ConfigurationTable.CL_BARCODE_ACCONTO, configuration.isStampaAccontoBarcode());
        values.put(ConfigurationTable.CL_COPIE_ACCONTO, configuration.getCopieAcconto());


        // Returns a new ContentValues each call, so callers may add keys such as _ID without
        // affecting other uses.
        return values;
    }

    /**
     * Returns a fresh StringBuilder so callers can append WHERE or ORDER BY clauses. Unchanged, it
     * selects every column of every row, which covers all columns cursor reads.
     */
    static StringBuilder select() {
        return new StringBuilder().append("SELECT * FROM ").append(ConfigurationTable.TABLE_NAME);
    }

    /**
     * Rebuilds the drawer settings from the current row; the cursor must already sit on a row.
     * Values common to all models are read first: the model, FunctionDrawerType, the two use flags
     * and usaAltroPagamenti. The model then decides which of address, port, user, password,
     * heartbeat and copy count to read and which subclass to build. It returns null when the model
     * matches no case, and cursor and oldCursor pass that null on.
     */
    static AbstractDrawerConfiguration getDrawerConfiguration(Cursor cursor) {
        // Java throws NullPointerException when switching on null, so getModelloByID must return a
        // constant for every stored id, including the 0 written when no drawer is set.
        ModelloCassetto modelloCassetto = ModelloCassetto.getModelloByID(cursor.getInt(cursor.getColumnIndexOrThrow(ConfigurationTable.CL_ID_MODELLO_CASSETTO_AUTOMATICO)));
        // Example: a stored 0 selects FunctionDrawerType.values()[0]; a number equal to or above
        // the enum's length throws ArrayIndexOutOfBoundsException.
        FunctionDrawerType functionDrawerType = FunctionDrawerType.values()[cursor.getInt(cursor.getColumnIndexOrThrow(ConfigurationTable.CL_GLORY_CHISURA_CASSETTO))];
        // Only 1 counts as true: a stored 2 would read as false, while the booleans written by
        // traduceCv always bind as 0 or 1.
        boolean isUseGloryWyDelivery = cursor.getInt(cursor.getColumnIndexOrThrow(ConfigurationTable.CL_USE_GLORY_WYDELIVERY)) == 1;
        boolean isUseGloryAsporto = cursor.getInt(cursor.getColumnIndexOrThrow(ConfigurationTable.CL_USE_GLORY_ASPORTO)) == 1;
        // Kept as an int and passed to every constructor below, so it is not converted back to an
        // enum here.
        int usaAltroPagamenti = cursor.getInt(cursor.getColumnIndexOrThrow(ConfigurationTable.CL_USO_CASSETTO_MOV_GESTIONALE));

        // The GLORY and PAGAMICO pairs share a branch each; the flag that differs between PAGAMICO
        // and PAGAMICOPOS is recomputed from the model below.
        switch (modelloCassetto) {
            case GLORY_CI10:
            case GLORY_CI5:
                String ipGlory = cursor.getString(cursor.getColumnIndexOrThrow(ConfigurationTable.CL_GLORY_IP_ADDRESS));
                int porta = cursor.getInt(cursor.getColumnIndexOrThrow(ConfigurationTable.CL_PORTA_CASSETTO_AUTOMATICO));
                String userName = cursor.getString(cursor.getColumnIndexOrThrow(ConfigurationTable.CL_GLORY_SESSION_USER));
                String password = cursor.getString(cursor.getColumnIndexOrThrow(ConfigurationTable.CL_GLORY_SESSION_PASSWORD));
                // getInt widens to long for the heartbeat argument of GloryConfiguration.
                long heartBeat = cursor.getInt(cursor.getColumnIndexOrThrow(ConfigurationTable.CL_GLORY_HEARTBEAT_TIMEOUT));
                boolean isFondoGlory = cursor.getInt(cursor.getColumnIndexOrThrow(ConfigurationTable.CL_FONDO_GLORY)) == 1;

                // Takes the common values last, in the same order as every other constructor in
                // this switch.
                return new GloryConfiguration(modelloCassetto, ipGlory, porta, userName, password, heartBeat, isFondoGlory,
                        functionDrawerType, isUseGloryWyDelivery, isUseGloryAsporto, usaAltroPagamenti);
            case PAGAMICOPOS:
            case PAGAMICO:
                String ipPagamico = cursor.getString(cursor.getColumnIndexOrThrow(ConfigurationTable.CL_GLORY_IP_ADDRESS));
                String passwordPagamico = cursor.getString(cursor.getColumnIndexOrThrow(ConfigurationTable.CL_GLORY_SESSION_PASSWORD));
                int portaPagamico = cursor.getInt(cursor.getColumnIndexOrThrow(ConfigurationTable.CL_PORTA_CASSETTO_AUTOMATICO));
                // Example: PAGAMICOPOS gives true and PAGAMICO gives false; no column stores this
                // flag.
                boolean isDrawer = modelloCassetto.equals(ModelloCassetto.PAGAMICOPOS);
                // Read for both PAGAMICO models. For PAGAMICO, traduceCv leaves it at the reset
                // value 0.
                int ricevutePos = cursor.getInt(cursor.getColumnIndexOrThrow(ConfigurationTable.CL_COPIE_POS_DRAWER));
                return new PagamicoConfiguration(modelloCassetto, ipPagamico, passwordPagamico, portaPagamico, isDrawer, ricevutePos,
                        functionDrawerType, isUseGloryWyDelivery, isUseGloryAsporto, usaAltroPagamenti);
            case LOGY_CASH:
                // LOGY_CASH reads the session user column as well as the address and port.
                String ipLogyCash = cursor.getString(cursor.getColumnIndexOrThrow(ConfigurationTable.CL_GLORY_IP_ADDRESS));
                String userLogyCash = cursor.getString(cursor.getColumnIndexOrThrow(ConfigurationTable.CL_GLORY_SESSION_USER));
                int porLogyCash = cursor.getInt(cursor.getColumnIndexOrThrow(ConfigurationTable.CL_PORTA_CASSETTO_AUTOMATICO));
                return new CashLogyConfiguration(modelloCassetto, ipLogyCash, userLogyCash, porLogyCash,
                        functionDrawerType, isUseGloryWyDelivery, isUseGloryAsporto, usaAltroPagamenti);

            case DITRON_SAFEMONEY:
                String ipSafeMoney = cursor.getString(cursor.getColumnIndexOrThrow(ConfigurationTable.CL_GLORY_IP_ADDRESS));
                String passwordSafeMoney = cursor.getString(cursor.getColumnIndexOrThrow(ConfigurationTable.CL_GLORY_SESSION_PASSWORD));
                String userSafeMoney = cursor.getString(cursor.getColumnIndexOrThrow(ConfigurationTable.CL_GLORY_SESSION_USER));
                // The password comes before the user in this constructor, unlike the column order
                // used for the GLORY branch.
                return new SafeMoneyConfiguration(modelloCassetto, ipSafeMoney, passwordSafeMoney, userSafeMoney,
                        functionDrawerType, isUseGloryWyDelivery, isUseGloryAsporto, usaAltroPagamenti);
            case AUTOMATIC_CASH:
                String ipVne = cursor.getString(cursor.getColumnIndexOrThrow(ConfigurationTable.CL_GLORY_IP_ADDRESS));
                // AUTOMATIC_CASH needs only the address besides the common values.
                return new VneConfiguration(modelloCassetto, ipVne, functionDrawerType, isUseGloryWyDelivery, isUseGloryAsporto, usaAltroPagamenti);
            case CASHMATIC:
                String ipCashMatic = cursor.getString(cursor.getColumnIndexOrThrow(ConfigurationTable.CL_GLORY_IP_ADDRESS));
                String passwordCashMatic = cursor.getString(cursor.getColumnIndexOrThrow(ConfigurationTable.CL_GLORY_SESSION_PASSWORD));
                // CASHMATIC reads the address and password only.
                return new CashMaticConfiguration(modelloCassetto, ipCashMatic, passwordCashMatic,
                        functionDrawerType, isUseGloryWyDelivery, isUseGloryAsporto, usaAltroPagamenti);
        }
        // Reached when the model is none of the listed constants; the caller receives null as its
        // drawer configuration.
        return null;
    }

    /**
     * Same mapping as cursor, for a row that has no columns from CL_OPEN_DRAWER_MOV_GEST through
     * CL_COPIE_ACCONTO. It never looks up those thirteen columns, because getColumnIndexOrThrow
     * throws IllegalArgumentException on a missing column, and passes fixed values in their place.
     * The cursor must already be on a row.
     */
    static Configuration oldCursor(Cursor cursor) {
        // Values read into locals here are passed to the constructor later in Configuration's
        // parameter order, which differs from the column order in COLUMNS.
        int idLisinoASporto = cursor.getInt(cursor.getColumnIndexOrThrow(ConfigurationTable.CL_ID_LISTINO_ASPORTO));
        int visualizzazionePulsanti = cursor.getInt(cursor.getColumnIndexOrThrow(ConfigurationTable.CL_LAYOUT_VISUALIZZAZIONE_PULSANTI));
        int pulsanteVisualizzazione = cursor.getInt(cursor.getColumnIndexOrThrow(ConfigurationTable.CL_PULSANTE_VISUALIZZAZIONE));
        int comandaAlPagamento = cursor.getInt(cursor.getColumnIndexOrThrow(ConfigurationTable.CL_COMANDA_CONTANTI));
        int gestioneTallon = cursor.getInt(cursor.getColumnIndexOrThrow(ConfigurationTable.CL_GESTIONE_TALLON));
        int gestxml70 = cursor.getInt(cursor.getColumnIndexOrThrow(ConfigurationTable.CL_XML70));
        int arrotondamentoDL = cursor.getInt(cursor.getColumnIndexOrThrow(ConfigurationTable.CL_ARROTONDAMENTO_DL));
        int attivaVenditaGenerica = cursor.getInt(cursor.getColumnIndexOrThrow(ConfigurationTable.CL_VENDITA_GENERICA));
        int vocveGenerica = cursor.getInt(cursor.getColumnIndexOrThrow(ConfigurationTable.CL_VENDITA_VOCE_GENERICA));
        int alicotaVoceGenerica = cursor.getInt(cursor.getColumnIndexOrThrow(ConfigurationTable.CL_VENDITA_ALIQUOTA_GENERICA));
        int usaScontoAPagare = cursor.getInt(cursor.getColumnIndexOrThrow(ConfigurationTable.CL_SCONTO_A_PAGARE));
        int stampaVariantiFiscale = cursor.getInt(cursor.getColumnIndexOrThrow(ConfigurationTable.CL_STAMPA_VARIANTI_SCONTRINO));
        String urlLogoPuntoVendita = cursor.getString(cursor.getColumnIndexOrThrow(ConfigurationTable.CL_LOGO_PUNTO_VENDITA));
        String normativaFidelity = cursor.getString(cursor.getColumnIndexOrThrow(ConfigurationTable.CL_NORMATIVA_FIDELITY));
        String normativaGiftCard = cursor.getString(cursor.getColumnIndexOrThrow(ConfigurationTable.CL_NORMATIVA_GIFTCARD));
        int updateTobaccoDescrizione = cursor.getInt(cursor.getColumnIndexOrThrow(ConfigurationTable.CL_UPDATE_TOBACCO_DESCRIZIONE));
        int stampaCassiere = cursor.getInt(cursor.getColumnIndexOrThrow(ConfigurationTable.CL_STAMPA_CASSIERE));
        int notificaTavoloSala = cursor.getInt(cursor.getColumnIndexOrThrow(ConfigurationTable.CL_STAMPA_TAVOLO_SALA));
        int invioImmediatoFatture = cursor.getInt(cursor.getColumnIndexOrThrow(ConfigurationTable.CL_INVIO_IMMEDIATO_F));
        int typeDescWyNote = cursor.getInt(cursor.getColumnIndexOrThrow(ConfigurationTable.CL_DESC_PULSANTE_WYNOTE));
        String normativaPreGate = cursor.getString(cursor.getColumnIndexOrThrow(CL_NORMATIVA_PREPAGATE));
        int restoTicketPrepagate = cursor.getInt(cursor.getColumnIndexOrThrow(CL_RESTO_TICKET_PREPAGATA));

        int logoffEndScontrino = cursor.getInt(cursor.getColumnIndexOrThrow(CL_LOGOFF_SCONTRINO));
        int logoffEndMov = cursor.getInt(cursor.getColumnIndexOrThrow(CL_LOGOFF_MOV_GESTIONALE));
        int logoffEndPreconto = cursor.getInt(cursor.getColumnIndexOrThrow(CL_LOGOFF_PRECONTO));
        int logoffEndComanda = cursor.getInt(cursor.getColumnIndexOrThrow(CL_LOGOFF_COMANDA));
        int isPreferitiWyNote = cursor.getInt(cursor.getColumnIndexOrThrow(CL_PREFERITO_WYNOTE));
        int stampaRiepilogoAvanza = cursor.getInt(cursor.getColumnIndexOrThrow(ConfigurationTable.CL_STAMPA_RIEPILOGO_AVANZATURNO));
        int isDoppiaCopiaScontrinoNft = cursor.getInt(cursor.getColumnIndexOrThrow(ConfigurationTable.CL_DOPPIO_SCONTRINO_NFT));
        int tmpStampaNotifica = cursor.getInt(cursor.getColumnIndexOrThrow(ConfigurationTable.CL_TEMPO_STAMPA_ORDINE_WYDELIVERY));
        int stampaRaggruppatoStampante = cursor.getInt(cursor.getColumnIndexOrThrow(CL_STAMPA_RAGGRUPPATO_PIETANZA));
        int stampaResocontoCat = cursor.getInt(cursor.getColumnIndexOrThrow(CL_STAMPA_RESCONTO_CATEGORIA));
        int restoTicket = cursor.getInt(cursor.getColumnIndexOrThrow(CL_RESTO_TICKET));
        int stampaMovGestionale = cursor.getInt(cursor.getColumnIndexOrThrow(CL_STAMPA_MOVIMENTI_GESTIONALI_PRECONTO));
        int checkProdottiAPeso = cursor.getInt(cursor.getColumnIndexOrThrow(CL_CHECK_PRODOTTO_APESO));
        int raggruppaMessaggiwyNote = cursor.getInt(cursor.getColumnIndexOrThrow(CL_RAGGRUPPA_INSERIMENTO_WYNOTE));
        int stampaListinoTurno = cursor.getInt(cursor.getColumnIndexOrThrow(CL_STAMPA_COMANDA_A_TURNI));
        String desUscitaImmediata = cursor.getString(cursor.getColumnIndexOrThrow(CL_DESCRIZIONE_USCITA_IMMEDIATA));
        String messageEmail = cursor.getString(cursor.getColumnIndexOrThrow(CL_MESSAGE_EMAIL_SC_DIGITALE));
        int stampaRapportoACF = cursor.getInt(cursor.getColumnIndexOrThrow(CL_STAMPA_RAPPORTO_A_CHIUSURA_FISCALE));
        int noConfermaACmdChiusura = cursor.getInt(cursor.getColumnIndexOrThrow(CL_STAMPA_CMD_A_CHIUSURA_SENZA_CONFERMA));
        int numerazioneComandaIncrementale = cursor.getInt(cursor.getColumnIndexOrThrow(CL_NUMERAZIONE_COMANDA));

        String tokenSatispay = cursor.getString(cursor.getColumnIndexOrThrow(CL_TOKEN_SATISPAY));

        String keyIdSatispay = cursor.getString(cursor.getColumnIndexOrThrow(CL_KEYID_SATISPAY));
        int isDoubleSizeTallons = cursor.getInt(cursor.getColumnIndexOrThrow(CL_DOUBLE_WIDTH_TALLONS));
        int isEscludiTabacchiImport = cursor.getInt(cursor.getColumnIndexOrThrow(CL_ESCLUDI_TABACCHI_IMPORT));
        int aliquotaTabacchiImport = cursor.getInt(cursor.getColumnIndexOrThrow(CL_ID_LISTINO_TABACCHI_IMPORT));
        int stampaTallonSeparati = cursor.getInt(cursor.getColumnIndexOrThrow(CL_STAMPA_ROW_TALLON_SEPARATI));
        String textHeaderCoda = cursor.getString(cursor.getColumnIndexOrThrow(CL_TESTO_HEADER_CODA));
        String textFooterCoda = cursor.getString(cursor.getColumnIndexOrThrow(CL_TESTO_FOOTER_CODA));
        int stampaRapportoANCF = cursor.getInt(cursor.getColumnIndexOrThrow(CL_STAMPA_RAPPORTO_A_NON_CHIUSURA_FISCALE));
        int raggruppaProdottiInVendita = cursor.getInt(cursor.getColumnIndexOrThrow(CL_RAGGRUPPA_PRODOTTI_IN_VENDITA));
        int variantiFraz = cursor.getInt(cursor.getColumnIndexOrThrow(CL_GESTIONE_VARIANTI_FRAZIONAMENTO));
        int frazArrotondamento = cursor.getInt(cursor.getColumnIndexOrThrow(CL_ARROTONDAMENTO_FRAZIONAMENTO));
        int updateTabacchiUnitMin = cursor.getInt(cursor.getColumnIndexOrThrow(ConfigurationTable.CL_UPDATE_TABACCHI_UNITMIN));
        int syncMovGest = cursor.getInt(cursor.getColumnIndexOrThrow(CL_SYNC_MOV_GESTIONALI));
        int typeScDigitale = cursor.getInt(cursor.getColumnIndexOrThrow(CL_TYPE_SC_DIGITALE));
        String imgMonitor = cursor.getString(cursor.getColumnIndexOrThrow(CL_IMAGE_MONITOR_600));
        int satispayVersion = cursor.getInt(cursor.getColumnIndexOrThrow(CL_TYPE_SATISPAY));

        int isVenditaReparto = cursor.getInt(cursor.getColumnIndexOrThrow(CL_ACTIVE_VENDITA_REPARTO));
        int gestioneSecDisplay = cursor.getInt(cursor.getColumnIndexOrThrow(CL_GESTIONE_DISPLAY_SECONDARIO));
        int venPrecontoShowFun = cursor.getInt(cursor.getColumnIndexOrThrow(CL_PRECONTO_SHOW_CF));
        int venPrecontoRaggruppa = cursor.getInt(cursor.getColumnIndexOrThrow(CL_PRECONTO_RAGGRUPPA));
        int venPrecontoCopies = cursor.getInt(cursor.getColumnIndexOrThrow(CL_PRECONTO_COPIE));
        int swipeLeft = cursor.getInt(cursor.getColumnIndexOrThrow(CL_FUN_SWIPE_LEFT));
        int swipeRight = cursor.getInt(cursor.getColumnIndexOrThrow(CL_FUN_SWIPE_RIGHT));
        String gybRefreshToken = cursor.getString(cursor.getColumnIndexOrThrow(CL_GYB_REFRESH_TOKEN));
        // Example: a token of spaces trims to empty and gives null; a token such as abc gives new
        // GetYourBillSetup("abc"). The column is NOT NULL, so trim() does not meet a null.
        GetYourBillSetup getYourBillSetup = gybRefreshToken.trim().isEmpty() ? null : new GetYourBillSetup(gybRefreshToken);
        // Reads drawer columns from the same row without moving the cursor, so the remaining reads
        // still see this row.
        AbstractDrawerConfiguration drawerConfiguration = getDrawerConfiguration(cursor);
        int cassetoAutomaticoAttivo = cursor.getInt(cursor.getColumnIndexOrThrow(CL_CASSETTO_ACTIVE));

        // Arguments are positional, and most are ints, so swapping two of them compiles without
        // error. In the trailing fixed values, the DisplayCf arguments 0, 0 and 1 are the schema
        // defaults of CL_DISPLAY_MOD, CL_DISPLAY_HIDE and CL_DISPLAY_POS_SHOW, and its first
        // argument reuses gestioneSecDisplay.
        return new Configuration(
                cursor.getInt(cursor.getColumnIndexOrThrow(ConfigurationTable._ID)),
                cursor.getInt(cursor.getColumnIndexOrThrow(ConfigurationTable.CL_GIORNALIERO_REPARTI)),
                cursor.getInt(cursor.getColumnIndexOrThrow(ConfigurationTable.CL_GIORNALIERO_IVA)),
                cursor.getString(cursor.getColumnIndexOrThrow(ConfigurationTable.CL_SERIE_FATTURA)),
                cursor.getInt(cursor.getColumnIndexOrThrow(ConfigurationTable.CL_FUNZIONE_PRECONTO)),
                cursor.getInt(cursor.getColumnIndexOrThrow(ConfigurationTable.CL_BARCODE_CODICI_BILANCIA)),
                cursor.getInt(cursor.getColumnIndexOrThrow(ConfigurationTable.CL_VISUALIZZA_PREFERITI)),
                cursor.getInt(cursor.getColumnIndexOrThrow(ConfigurationTable.CL_ID_IVA_COPERTO)),
                cursor.getInt(cursor.getColumnIndexOrThrow(ConfigurationTable.CL_ID_IVA_SERVIZIO)),
                cursor.getInt(cursor.getColumnIndexOrThrow(ConfigurationTable.CL_GESTIONE_DISPLAY)),
                cursor.getInt(cursor.getColumnIndexOrThrow(ConfigurationTable.CL_ID_LISTINO_VENDITA)),
                cursor.getDouble(cursor.getColumnIndexOrThrow(ConfigurationTable.CL_SERVIZIO)),
                cursor.getInt(cursor.getColumnIndexOrThrow(ConfigurationTable.CL_BLOCCA_SCONTRINO)),
                cursor.getInt(cursor.getColumnIndexOrThrow(ConfigurationTable.CL_DISPLAY_ESTERNO)),
                cursor.getInt(cursor.getColumnIndexOrThrow(ConfigurationTable.CL_SCONTRINO_BARCODE)),
                cursor.getInt(cursor.getColumnIndexOrThrow(ConfigurationTable.CL_DIVISIONE_CONTO_BANCO)),
                cursor.getInt(cursor.getColumnIndexOrThrow(ConfigurationTable.CL_ACCODAMENTO_SCONTRINO)),
                cursor.getString(cursor.getColumnIndexOrThrow(ConfigurationTable.CL_SERIE_FATTURA_DIRETTA)),
                cursor.getInt(cursor.getColumnIndexOrThrow(ConfigurationTable.CL_ID_IVA_ASPORTO)),
                cursor.getInt(cursor.getColumnIndexOrThrow(ConfigurationTable.CL_ACTION_AFTER_PRINT)),
                cursor.getInt(cursor.getColumnIndexOrThrow(ConfigurationTable.CL_NOTIFICA_PRECONTO)),
                cursor.getInt(cursor.getColumnIndexOrThrow(ConfigurationTable.CL_AUTOCLOSE_NOTIFICA_PRECONTO)),
                cursor.getInt(cursor.getColumnIndexOrThrow(ConfigurationTable.CL_DIALOG_VARIANTI_PRODOTTO)),
                cursor.getInt(cursor.getColumnIndexOrThrow(ConfigurationTable.CL_NOTIFICA_MESSAGGI_CAMERIERI)),
                cursor.getInt(cursor.getColumnIndexOrThrow(ConfigurationTable.CL_AUTOCLOSE_MESSAGGI_CAMERIERI)),
                cursor.getInt(cursor.getColumnIndexOrThrow(ConfigurationTable.CL_KEYBOARD_MODE)),
                cursor.getDouble(cursor.getColumnIndexOrThrow(ConfigurationTable.CL_LIMITE_IMPORTO_PREZZO_LIBERO)),
                cursor.getInt(cursor.getColumnIndexOrThrow(ConfigurationTable.CL_CONTO_ROMANA)),
                cursor.getString(cursor.getColumnIndexOrThrow(ConfigurationTable.CL_DESCRIZIONE_COPERTO)),
                cursor.getInt(cursor.getColumnIndexOrThrow(ConfigurationTable.CL_TIPO_AVVIO_RISTORAZIONE)),
                cursor.getString(cursor.getColumnIndexOrThrow(ConfigurationTable.CL_SERIE_NOTA_CREDITO)),
                cursor.getString(cursor.getColumnIndexOrThrow(ConfigurationTable.CL_DENOMINAZIONE_PUNTO_VENDITA)),
                cursor.getInt(cursor.getColumnIndexOrThrow(ConfigurationTable.CL_STAMPA_NUMERAZIONE_COMANDE)),
                cursor.getInt(cursor.getColumnIndexOrThrow(ConfigurationTable.CL_USE_WYDELIVERY)),
                cursor.getInt(cursor.getColumnIndexOrThrow(ConfigurationTable.CL_ID_LISTINO_WYDELIVERY)),
                cursor.getInt(cursor.getColumnIndexOrThrow(ConfigurationTable.CL_COPIE_WYDELIVERY)),
                cursor.getInt(cursor.getColumnIndexOrThrow(ConfigurationTable.CL_IMPORTO_A_ZERO)),
                cursor.getInt(cursor.getColumnIndexOrThrow(ConfigurationTable.CL_DELAY_LOCAL_BACKUP)),
                visualizzazionePulsanti,
                pulsanteVisualizzazione,
                comandaAlPagamento,
                gestioneTallon,
                gestxml70,
                arrotondamentoDL,
                attivaVenditaGenerica,
                vocveGenerica,
                alicotaVoceGenerica,
                usaScontoAPagare,
                stampaVariantiFiscale,
                urlLogoPuntoVendita,
                normativaFidelity,
                normativaGiftCard,
                updateTobaccoDescrizione,
                stampaCassiere,
                notificaTavoloSala,
                invioImmediatoFatture,
                typeDescWyNote,
                normativaPreGate,
                restoTicketPrepagate,
                logoffEndScontrino,
                logoffEndMov,
                logoffEndPreconto,
                logoffEndComanda,
                isPreferitiWyNote,
                stampaRiepilogoAvanza,
                isDoppiaCopiaScontrinoNft,
                tmpStampaNotifica,
                stampaRaggruppatoStampante,
                idLisinoASporto,
                stampaResocontoCat,
                restoTicket,
                stampaMovGestionale,
                checkProdottiAPeso,
                raggruppaMessaggiwyNote,
                stampaListinoTurno,
                desUscitaImmediata,
                messageEmail,
                stampaRapportoACF,
                noConfermaACmdChiusura,
                numerazioneComandaIncrementale,
                tokenSatispay,
                keyIdSatispay,
                isDoubleSizeTallons,
                isEscludiTabacchiImport,
                aliquotaTabacchiImport,
                stampaTallonSeparati,
                raggruppaProdottiInVendita,
                stampaRapportoANCF,
                textHeaderCoda,
                textFooterCoda,
                variantiFraz,
                frazArrotondamento,
                updateTabacchiUnitMin,
                syncMovGest,
                typeScDigitale,
                imgMonitor,
                satispayVersion,
                isVenditaReparto,
                gestioneSecDisplay,
                venPrecontoShowFun,
                venPrecontoRaggruppa,
                venPrecontoCopies,
                swipeLeft,
                swipeRight,
                getYourBillSetup,
                drawerConfiguration,
                cassetoAutomaticoAttivo,
                // default values for the columns not read here
                0,
                1,
                1,
                new DisplayCf(gestioneSecDisplay, 0, 0, 1),
                0,
                1,
                "",
                0,
                0,
                0,
                0
        );
    }

    /**
     * Full mapping for a row that has every column in COLUMNS. The cursor must be positioned on a
     * row, because get calls at position -1 throw CursorIndexOutOfBoundsException. Flags come back
     * as raw ints, enums as ordinals and swipe functions as action ids, and all are handed to
     * Configuration's constructor as ints. The GetYourBill setup, drawer configuration and
     * DisplayCf are the only objects built here.
     */
    static Configuration cursor(Cursor cursor) {
        // Most values are read into locals first; those read inline in the constructor call are
        // the leading columns from _ID to CL_DELAY_LOCAL_BACKUP.
        int idLisinoASporto = cursor.getInt(cursor.getColumnIndexOrThrow(ConfigurationTable.CL_ID_LISTINO_ASPORTO));
        int visualizzazionePulsanti = cursor.getInt(cursor.getColumnIndexOrThrow(ConfigurationTable.CL_LAYOUT_VISUALIZZAZIONE_PULSANTI));
        int pulsanteVisualizzazione = cursor.getInt(cursor.getColumnIndexOrThrow(ConfigurationTable.CL_PULSANTE_VISUALIZZAZIONE));
        int comandaAlPagamento = cursor.getInt(cursor.getColumnIndexOrThrow(ConfigurationTable.CL_COMANDA_CONTANTI));
        int gestioneTallon = cursor.getInt(cursor.getColumnIndexOrThrow(ConfigurationTable.CL_GESTIONE_TALLON));
        int gestxml70 = cursor.getInt(cursor.getColumnIndexOrThrow(ConfigurationTable.CL_XML70));
        int arrotondamentoDL = cursor.getInt(cursor.getColumnIndexOrThrow(ConfigurationTable.CL_ARROTONDAMENTO_DL));
        int attivaVenditaGenerica = cursor.getInt(cursor.getColumnIndexOrThrow(ConfigurationTable.CL_VENDITA_GENERICA));
        int vocveGenerica = cursor.getInt(cursor.getColumnIndexOrThrow(ConfigurationTable.CL_VENDITA_VOCE_GENERICA));
        int alicotaVoceGenerica = cursor.getInt(cursor.getColumnIndexOrThrow(ConfigurationTable.CL_VENDITA_ALIQUOTA_GENERICA));
        int usaScontoAPagare = cursor.getInt(cursor.getColumnIndexOrThrow(ConfigurationTable.CL_SCONTO_A_PAGARE));
        int stampaVariantiFiscale = cursor.getInt(cursor.getColumnIndexOrThrow(ConfigurationTable.CL_STAMPA_VARIANTI_SCONTRINO));
        String urlLogoPuntoVendita = cursor.getString(cursor.getColumnIndexOrThrow(ConfigurationTable.CL_LOGO_PUNTO_VENDITA));
        String normativaFidelity = cursor.getString(cursor.getColumnIndexOrThrow(ConfigurationTable.CL_NORMATIVA_FIDELITY));
        String normativaGiftCard = cursor.getString(cursor.getColumnIndexOrThrow(ConfigurationTable.CL_NORMATIVA_GIFTCARD));
        int updateTobaccoDescrizione = cursor.getInt(cursor.getColumnIndexOrThrow(ConfigurationTable.CL_UPDATE_TOBACCO_DESCRIZIONE));
        int stampaCassiere = cursor.getInt(cursor.getColumnIndexOrThrow(ConfigurationTable.CL_STAMPA_CASSIERE));
        int notificaTavoloSala = cursor.getInt(cursor.getColumnIndexOrThrow(ConfigurationTable.CL_STAMPA_TAVOLO_SALA));
        int invioImmediatoFatture = cursor.getInt(cursor.getColumnIndexOrThrow(ConfigurationTable.CL_INVIO_IMMEDIATO_F));
        int typeDescWyNote = cursor.getInt(cursor.getColumnIndexOrThrow(ConfigurationTable.CL_DESC_PULSANTE_WYNOTE));
        String normativaPreGate = cursor.getString(cursor.getColumnIndexOrThrow(CL_NORMATIVA_PREPAGATE));
        int restoTicketPrepagate = cursor.getInt(cursor.getColumnIndexOrThrow(CL_RESTO_TICKET_PREPAGATA));

        int logoffEndScontrino = cursor.getInt(cursor.getColumnIndexOrThrow(CL_LOGOFF_SCONTRINO));
        int logoffEndMov = cursor.getInt(cursor.getColumnIndexOrThrow(CL_LOGOFF_MOV_GESTIONALE));
        int logoffEndPreconto = cursor.getInt(cursor.getColumnIndexOrThrow(CL_LOGOFF_PRECONTO));
        int logoffEndComanda = cursor.getInt(cursor.getColumnIndexOrThrow(CL_LOGOFF_COMANDA));
        int isPreferitiWyNote = cursor.getInt(cursor.getColumnIndexOrThrow(CL_PREFERITO_WYNOTE));
        int stampaRiepilogoAvanza = cursor.getInt(cursor.getColumnIndexOrThrow(ConfigurationTable.CL_STAMPA_RIEPILOGO_AVANZATURNO));
        int isDoppiaCopiaScontrinoNft = cursor.getInt(cursor.getColumnIndexOrThrow(ConfigurationTable.CL_DOPPIO_SCONTRINO_NFT));
        int tmpStampaNotifica = cursor.getInt(cursor.getColumnIndexOrThrow(ConfigurationTable.CL_TEMPO_STAMPA_ORDINE_WYDELIVERY));
        int stampaRaggruppatoStampante = cursor.getInt(cursor.getColumnIndexOrThrow(CL_STAMPA_RAGGRUPPATO_PIETANZA));
        int stampaResocontoCat = cursor.getInt(cursor.getColumnIndexOrThrow(CL_STAMPA_RESCONTO_CATEGORIA));
        int restoTicket = cursor.getInt(cursor.getColumnIndexOrThrow(CL_RESTO_TICKET));
        int stampaMovGestionale = cursor.getInt(cursor.getColumnIndexOrThrow(CL_STAMPA_MOVIMENTI_GESTIONALI_PRECONTO));
        int checkProdottiAPeso = cursor.getInt(cursor.getColumnIndexOrThrow(CL_CHECK_PRODOTTO_APESO));
        int raggruppaMessaggiwyNote = cursor.getInt(cursor.getColumnIndexOrThrow(CL_RAGGRUPPA_INSERIMENTO_WYNOTE));
        int stampaListinoTurno = cursor.getInt(cursor.getColumnIndexOrThrow(CL_STAMPA_COMANDA_A_TURNI));
        String desUscitaImmediata = cursor.getString(cursor.getColumnIndexOrThrow(CL_DESCRIZIONE_USCITA_IMMEDIATA));
        String messageEmail = cursor.getString(cursor.getColumnIndexOrThrow(CL_MESSAGE_EMAIL_SC_DIGITALE));
        int stampaRapportoACF = cursor.getInt(cursor.getColumnIndexOrThrow(CL_STAMPA_RAPPORTO_A_CHIUSURA_FISCALE));
        int noConfermaACmdChiusura = cursor.getInt(cursor.getColumnIndexOrThrow(CL_STAMPA_CMD_A_CHIUSURA_SENZA_CONFERMA));
        int numerazioneComandaIncrementale = cursor.getInt(cursor.getColumnIndexOrThrow(CL_NUMERAZIONE_COMANDA));

        String tokenSatispay = cursor.getString(cursor.getColumnIndexOrThrow(CL_TOKEN_SATISPAY));

        String keyIdSatispay = cursor.getString(cursor.getColumnIndexOrThrow(CL_KEYID_SATISPAY));
        int isDoubleSizeTallons = cursor.getInt(cursor.getColumnIndexOrThrow(CL_DOUBLE_WIDTH_TALLONS));
        int isEscludiTabacchiImport = cursor.getInt(cursor.getColumnIndexOrThrow(CL_ESCLUDI_TABACCHI_IMPORT));
        int aliquotaTabacchiImport = cursor.getInt(cursor.getColumnIndexOrThrow(CL_ID_LISTINO_TABACCHI_IMPORT));
        int stampaTallonSeparati = cursor.getInt(cursor.getColumnIndexOrThrow(CL_STAMPA_ROW_TALLON_SEPARATI));
        String textHeaderCoda = cursor.getString(cursor.getColumnIndexOrThrow(CL_TESTO_HEADER_CODA));
        String textFooterCoda = cursor.getString(cursor.getColumnIndexOrThrow(CL_TESTO_FOOTER_CODA));
        int stampaRapportoANCF = cursor.getInt(cursor.getColumnIndexOrThrow(CL_STAMPA_RAPPORTO_A_NON_CHIUSURA_FISCALE));
        int raggruppaProdottiInVendita = cursor.getInt(cursor.getColumnIndexOrThrow(CL_RAGGRUPPA_PRODOTTI_IN_VENDITA));
        int variantiFraz = cursor.getInt(cursor.getColumnIndexOrThrow(CL_GESTIONE_VARIANTI_FRAZIONAMENTO));
        int frazArrotondamento = cursor.getInt(cursor.getColumnIndexOrThrow(CL_ARROTONDAMENTO_FRAZIONAMENTO));
        int updateTabacchiUnitMin = cursor.getInt(cursor.getColumnIndexOrThrow(ConfigurationTable.CL_UPDATE_TABACCHI_UNITMIN));
        int syncMovGest = cursor.getInt(cursor.getColumnIndexOrThrow(CL_SYNC_MOV_GESTIONALI));
        int typeScDigitale = cursor.getInt(cursor.getColumnIndexOrThrow(CL_TYPE_SC_DIGITALE));
        String imgMonitor = cursor.getString(cursor.getColumnIndexOrThrow(CL_IMAGE_MONITOR_600));
        int satispayVersion = cursor.getInt(cursor.getColumnIndexOrThrow(CL_TYPE_SATISPAY));

        int isVenditaReparto = cursor.getInt(cursor.getColumnIndexOrThrow(CL_ACTIVE_VENDITA_REPARTO));
        int gestioneSecDisplay = cursor.getInt(cursor.getColumnIndexOrThrow(CL_GESTIONE_DISPLAY_SECONDARIO));
        int venPrecontoShowFun = cursor.getInt(cursor.getColumnIndexOrThrow(CL_PRECONTO_SHOW_CF));
        int venPrecontoRaggruppa = cursor.getInt(cursor.getColumnIndexOrThrow(CL_PRECONTO_RAGGRUPPA));
        int venPrecontoCopies = cursor.getInt(cursor.getColumnIndexOrThrow(CL_PRECONTO_COPIE));
        int swipeLeft = cursor.getInt(cursor.getColumnIndexOrThrow(CL_FUN_SWIPE_LEFT));
        int swipeRight = cursor.getInt(cursor.getColumnIndexOrThrow(CL_FUN_SWIPE_RIGHT));
        String gybRefreshToken = cursor.getString(cursor.getColumnIndexOrThrow(CL_GYB_REFRESH_TOKEN));
        // Same blank-to-null rule as oldCursor; a non-blank token is wrapped unchanged, without
        // trimming.
        GetYourBillSetup getYourBillSetup = gybRefreshToken.trim().isEmpty() ? null : new GetYourBillSetup(gybRefreshToken);
        // Returns null for a row whose model matches no drawer case, and that null becomes the
        // Configuration's drawer configuration.
        AbstractDrawerConfiguration drawerConfiguration = getDrawerConfiguration(cursor);
        int cassetoAutomaticoAttivo = cursor.getInt(cursor.getColumnIndexOrThrow(CL_CASSETTO_ACTIVE));
        int openDrawerMoveGest = cursor.getInt(cursor.getColumnIndexOrThrow(CL_OPEN_DRAWER_MOV_GEST));
        int printFZ = cursor.getInt(cursor.getColumnIndexOrThrow(CL_PRINT_FISCAL_PROD_ZERO));
        int printPRZ = cursor.getInt(cursor.getColumnIndexOrThrow(CL_PRINT_PRECO_PROD_ZERO));
        // Rebuilds DisplayCf from four columns in the order gestione, mod, hide and pos show,
        // matching what traduceCv writes through getDisplayCf. Example: a fresh row gives
        // DisplayCf(1, 0, 0, 1).
        DisplayCf displayCf = new DisplayCf(
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_GESTIONE_DISPLAY_SECONDARIO)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_DISPLAY_MOD)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_DISPLAY_HIDE)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_DISPLAY_POS_SHOW))
        );
        // These final reads cover the columns that oldCursor replaces with fixed values.
        int gestioneMaxOrdinabile = cursor.getInt(cursor.getColumnIndexOrThrow(CL_GESTIONE_MAX_ORDINABILE));
        int notificaRistorazione = cursor.getInt(cursor.getColumnIndexOrThrow(CL_STAMPA_NOTIFICA_RISTORAZIONE));
        String headerAcconto = cursor.getString(cursor.getColumnIndexOrThrow(CL_HEADER_ACCONTO));
        int validitaAcconto = cursor.getInt(cursor.getColumnIndexOrThrow(CL_VALIDITA_ACCONTO));
        int ivaAcconto = cursor.getInt(cursor.getColumnIndexOrThrow(CL_ALIQUOTA_ACCONTO));
        int stampaAccontoBarcode = cursor.getInt(cursor.getColumnIndexOrThrow(CL_BARCODE_ACCONTO));
        int copieAcconto = cursor.getInt(cursor.getColumnIndexOrThrow(CL_COPIE_ACCONTO));

        // Same leading argument order as oldCursor up to cassetoAutomaticoAttivo; after that, the
        // values read above replace the fixed ones. The order follows the constructor, not
        // COLUMNS: for example, idLisinoASporto comes after stampaRaggruppatoStampante.
        return new Configuration(
                cursor.getInt(cursor.getColumnIndexOrThrow(ConfigurationTable._ID)),
                cursor.getInt(cursor.getColumnIndexOrThrow(ConfigurationTable.CL_GIORNALIERO_REPARTI)),
                cursor.getInt(cursor.getColumnIndexOrThrow(ConfigurationTable.CL_GIORNALIERO_IVA)),
                cursor.getString(cursor.getColumnIndexOrThrow(ConfigurationTable.CL_SERIE_FATTURA)),
                cursor.getInt(cursor.getColumnIndexOrThrow(ConfigurationTable.CL_FUNZIONE_PRECONTO)),
                cursor.getInt(cursor.getColumnIndexOrThrow(ConfigurationTable.CL_BARCODE_CODICI_BILANCIA)),
                cursor.getInt(cursor.getColumnIndexOrThrow(ConfigurationTable.CL_VISUALIZZA_PREFERITI)),
                cursor.getInt(cursor.getColumnIndexOrThrow(ConfigurationTable.CL_ID_IVA_COPERTO)),
                cursor.getInt(cursor.getColumnIndexOrThrow(ConfigurationTable.CL_ID_IVA_SERVIZIO)),
                cursor.getInt(cursor.getColumnIndexOrThrow(ConfigurationTable.CL_GESTIONE_DISPLAY)),
                cursor.getInt(cursor.getColumnIndexOrThrow(ConfigurationTable.CL_ID_LISTINO_VENDITA)),
                cursor.getDouble(cursor.getColumnIndexOrThrow(ConfigurationTable.CL_SERVIZIO)),
                cursor.getInt(cursor.getColumnIndexOrThrow(ConfigurationTable.CL_BLOCCA_SCONTRINO)),
                cursor.getInt(cursor.getColumnIndexOrThrow(ConfigurationTable.CL_DISPLAY_ESTERNO)),
                cursor.getInt(cursor.getColumnIndexOrThrow(ConfigurationTable.CL_SCONTRINO_BARCODE)),
                cursor.getInt(cursor.getColumnIndexOrThrow(ConfigurationTable.CL_DIVISIONE_CONTO_BANCO)),
                cursor.getInt(cursor.getColumnIndexOrThrow(ConfigurationTable.CL_ACCODAMENTO_SCONTRINO)),
                cursor.getString(cursor.getColumnIndexOrThrow(ConfigurationTable.CL_SERIE_FATTURA_DIRETTA)),
                cursor.getInt(cursor.getColumnIndexOrThrow(ConfigurationTable.CL_ID_IVA_ASPORTO)),
                cursor.getInt(cursor.getColumnIndexOrThrow(ConfigurationTable.CL_ACTION_AFTER_PRINT)),
                cursor.getInt(cursor.getColumnIndexOrThrow(ConfigurationTable.CL_NOTIFICA_PRECONTO)),
                cursor.getInt(cursor.getColumnIndexOrThrow(ConfigurationTable.CL_AUTOCLOSE_NOTIFICA_PRECONTO)),
                cursor.getInt(cursor.getColumnIndexOrThrow(ConfigurationTable.CL_DIALOG_VARIANTI_PRODOTTO)),
                cursor.getInt(cursor.getColumnIndexOrThrow(ConfigurationTable.CL_NOTIFICA_MESSAGGI_CAMERIERI)),
                cursor.getInt(cursor.getColumnIndexOrThrow(ConfigurationTable.CL_AUTOCLOSE_MESSAGGI_CAMERIERI)),
                cursor.getInt(cursor.getColumnIndexOrThrow(ConfigurationTable.CL_KEYBOARD_MODE)),
                cursor.getDouble(cursor.getColumnIndexOrThrow(ConfigurationTable.CL_LIMITE_IMPORTO_PREZZO_LIBERO)),
                cursor.getInt(cursor.getColumnIndexOrThrow(ConfigurationTable.CL_CONTO_ROMANA)),
                cursor.getString(cursor.getColumnIndexOrThrow(ConfigurationTable.CL_DESCRIZIONE_COPERTO)),
                cursor.getInt(cursor.getColumnIndexOrThrow(ConfigurationTable.CL_TIPO_AVVIO_RISTORAZIONE)),
                cursor.getString(cursor.getColumnIndexOrThrow(ConfigurationTable.CL_SERIE_NOTA_CREDITO)),
                cursor.getString(cursor.getColumnIndexOrThrow(ConfigurationTable.CL_DENOMINAZIONE_PUNTO_VENDITA)),
                cursor.getInt(cursor.getColumnIndexOrThrow(ConfigurationTable.CL_STAMPA_NUMERAZIONE_COMANDE)),
                cursor.getInt(cursor.getColumnIndexOrThrow(ConfigurationTable.CL_USE_WYDELIVERY)),
                cursor.getInt(cursor.getColumnIndexOrThrow(ConfigurationTable.CL_ID_LISTINO_WYDELIVERY)),
                cursor.getInt(cursor.getColumnIndexOrThrow(ConfigurationTable.CL_COPIE_WYDELIVERY)),
                cursor.getInt(cursor.getColumnIndexOrThrow(ConfigurationTable.CL_IMPORTO_A_ZERO)),
                cursor.getInt(cursor.getColumnIndexOrThrow(ConfigurationTable.CL_DELAY_LOCAL_BACKUP)),
                visualizzazionePulsanti,
                pulsanteVisualizzazione,
                comandaAlPagamento,
                gestioneTallon,
                gestxml70,
                arrotondamentoDL,
                attivaVenditaGenerica,
                vocveGenerica,
                alicotaVoceGenerica,
                usaScontoAPagare,
                stampaVariantiFiscale,
                urlLogoPuntoVendita,
                normativaFidelity,
                normativaGiftCard,
                updateTobaccoDescrizione,
                stampaCassiere,
                notificaTavoloSala,
                invioImmediatoFatture,
                typeDescWyNote,
                normativaPreGate,
                restoTicketPrepagate,
                logoffEndScontrino,
                logoffEndMov,
                logoffEndPreconto,
                logoffEndComanda,
                isPreferitiWyNote,
                stampaRiepilogoAvanza,
                isDoppiaCopiaScontrinoNft,
                tmpStampaNotifica,
                stampaRaggruppatoStampante,
                idLisinoASporto,
                stampaResocontoCat,
                restoTicket,
                stampaMovGestionale,
                checkProdottiAPeso,
                raggruppaMessaggiwyNote,
                stampaListinoTurno,
                desUscitaImmediata,
                messageEmail,
                stampaRapportoACF,
                noConfermaACmdChiusura,
                numerazioneComandaIncrementale,
                tokenSatispay,
                keyIdSatispay,
                isDoubleSizeTallons,
                isEscludiTabacchiImport,
                aliquotaTabacchiImport,
                stampaTallonSeparati,
                raggruppaProdottiInVendita,
                stampaRapportoANCF,
                textHeaderCoda,
                textFooterCoda,
                variantiFraz,
                frazArrotondamento,
                updateTabacchiUnitMin,
                syncMovGest,
                typeScDigitale,
                imgMonitor,
                satispayVersion,
                isVenditaReparto,
                gestioneSecDisplay,
                venPrecontoShowFun,
                venPrecontoRaggruppa,
                venPrecontoCopies,
                swipeLeft,
                swipeRight,
                getYourBillSetup,
                drawerConfiguration,
                cassetoAutomaticoAttivo,
                openDrawerMoveGest,
                printFZ,
                printPRZ,
                displayCf,
                gestioneMaxOrdinabile,
                notificaRistorazione,
                headerAcconto,
                validitaAcconto,
                ivaAcconto,
                stampaAccontoBarcode,
                copieAcconto
        );
    }

    /**
     * Values for an update that detaches the drawer. It sets the same columns that traduceCv
     * resets before applying a drawer configuration, with the model id set to 0 through false.
     * CL_CASSETTO_ACTIVE is not included, so that flag keeps its stored value. After such an
     * update, getDrawerConfiguration receives model id 0 for the row.
     */
    static ContentValues removeCassetto() {
        ContentValues values = new ContentValues();
        // false binds as 0, the same model id that traduceCv writes when there is no drawer
        // configuration.
        values.put(ConfigurationTable.CL_ID_MODELLO_CASSETTO_AUTOMATICO, false);
        // Text columns get "" rather than null, because they are NOT NULL.
        values.put(ConfigurationTable.CL_GLORY_IP_ADDRESS, "");
        values.put(ConfigurationTable.CL_GLORY_SESSION_USER, "");
        values.put(ConfigurationTable.CL_GLORY_SESSION_PASSWORD, "");
        values.put(ConfigurationTable.CL_USE_GLORY_ASPORTO, false);
        values.put(ConfigurationTable.CL_USE_GLORY_WYDELIVERY, false);
        values.put(ConfigurationTable.CL_GLORY_HEARTBEAT_TIMEOUT, false);
        values.put(ConfigurationTable.CL_FONDO_GLORY, false);
        values.put(ConfigurationTable.CL_PORTA_CASSETTO_AUTOMATICO, false);
        values.put(ConfigurationTable.CL_GLORY_CHISURA_CASSETTO, false);
        values.put(ConfigurationTable.CL_USO_CASSETTO_MOV_GESTIONALE, false);
        // Resets the PAGAMICOPOS copy count to 0, not to the -1 that populatesConfigurationTable
        // gives a new row.
        values.put(ConfigurationTable.CL_COPIE_POS_DRAWER, false);
        return values;
    }

    /**
     * Fixed values that set each listed column to 0, through false, or to "". The list covers
     * several feature flags, the WYDELIVERY columns, both report printing flags and most drawer
     * columns. CL_GLORY_SESSION_USER, CL_PORTA_CASSETTO_AUTOMATICO and CL_CASSETTO_ACTIVE are not
     * in it, so an update with these values leaves them as stored.
     */
    static ContentValues updateValuesLite() {
        ContentValues values = new ContentValues();
        values.put(ConfigurationTable.CL_BARCODE_CODICI_BILANCIA, false);
        values.put(ConfigurationTable.CL_DISPLAY_ESTERNO, false);
        values.put(ConfigurationTable.CL_USE_WYDELIVERY, false);
        values.put(ConfigurationTable.CL_ID_LISTINO_WYDELIVERY, false);
        values.put(ConfigurationTable.CL_COPIE_WYDELIVERY, false);
        // Sets the model id to 0, the value getDrawerConfiguration receives for a row with no
        // drawer.
        values.put(ConfigurationTable.CL_ID_MODELLO_CASSETTO_AUTOMATICO, false);
        values.put(ConfigurationTable.CL_STAMPA_RAPPORTO_A_CHIUSURA_FISCALE, false);
        values.put(ConfigurationTable.CL_STAMPA_RAPPORTO_A_NON_CHIUSURA_FISCALE, false);
        values.put(ConfigurationTable.CL_USE_GLORY_WYDELIVERY, false);
        values.put(ConfigurationTable.CL_GLORY_CHISURA_CASSETTO, false);
        values.put(ConfigurationTable.CL_GLORY_HEARTBEAT_TIMEOUT, false);
        values.put(ConfigurationTable.CL_USO_CASSETTO_MOV_GESTIONALE, false);
        values.put(ConfigurationTable.CL_USE_GLORY_ASPORTO, false);
        // The drawer address and password become "", which satisfies their NOT NULL constraint.
        values.put(ConfigurationTable.CL_GLORY_IP_ADDRESS, "");
        values.put(ConfigurationTable.CL_GLORY_SESSION_PASSWORD, "");
        values.put(ConfigurationTable.CL_UPDATE_TABACCHI_UNITMIN, false);
        values.put(ConfigurationTable.CL_COPIE_POS_DRAWER, false);
        // Stores 0 through false, whereas a new row starts at -1.
        values.put(ConfigurationTable.CL_TEMPO_STAMPA_ORDINE_WYDELIVERY, false);
        values.put(ConfigurationTable.CL_FONDO_GLORY, false);
        values.put(ConfigurationTable.CL_SYNC_MOV_GESTIONALI, false);
        return values;
    }

    /**
     * Fixed values for a smaller reset. Each column it sets, the external display flag, the
     * WYDELIVERY columns and the related print time, also gets the same value in updateValuesLite.
     */
    static ContentValues updateValuesWendy() {
        ContentValues values = new ContentValues();
        values.put(ConfigurationTable.CL_DISPLAY_ESTERNO, false);
        values.put(ConfigurationTable.CL_USE_WYDELIVERY, false);
        values.put(ConfigurationTable.CL_ID_LISTINO_WYDELIVERY, false);
        values.put(ConfigurationTable.CL_COPIE_WYDELIVERY, false);
        values.put(ConfigurationTable.CL_USE_GLORY_WYDELIVERY, false);
        // Stores 0, as updateValuesLite does, not the -1 given to a new row.
        values.put(ConfigurationTable.CL_TEMPO_STAMPA_ORDINE_WYDELIVERY, false);
        return values;
    }

    /**
     * Returns five CREATE INDEX statements for the caller to execute one by one. They have no IF
     * NOT EXISTS clause, so running them a second time fails on the existing index names INDCF001
     * to INDCF005.
     */
    static String[] createIndex() {
        // The array has a fixed size, so adding an index means raising this length together with
        // the new assignment.
        String[] sqlIndex = new String[5];
        sqlIndex[0] = "CREATE INDEX INDCF001 ON " + ConfigurationTable.TABLE_NAME + "(" +
                ConfigurationTable._ID +
                ");";
        // The remaining indexes cover the four price list id columns: sale, takeaway, WYDELIVERY
        // and tobacco import.
        sqlIndex[1] = "CREATE INDEX INDCF002 ON " + ConfigurationTable.TABLE_NAME + "(" +
                ConfigurationTable.CL_ID_LISTINO_VENDITA +
                ");";
        sqlIndex[2] = "CREATE INDEX INDCF003 ON " + ConfigurationTable.TABLE_NAME + "(" +
                ConfigurationTable.CL_ID_LISTINO_ASPORTO +
                ");";
        sqlIndex[3] = "CREATE INDEX INDCF004 ON " + ConfigurationTable.TABLE_NAME + "(" +
                ConfigurationTable.CL_ID_LISTINO_WYDELIVERY +
                ");";
        sqlIndex[4] = "CREATE INDEX INDCF005 ON " + ConfigurationTable.TABLE_NAME + "(" +
                ConfigurationTable.CL_ID_LISTINO_TABACCHI_IMPORT +
                ");";
        // Returns a new array on each call, so callers may change it freely.
        return sqlIndex;
    }
}
