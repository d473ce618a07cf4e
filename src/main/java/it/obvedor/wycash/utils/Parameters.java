/*
 * Gathers constants shared across the app: text keys for stored settings and serialized objects,
 * socket message names grouped as REQUEST/RESPONSE pairs, numeric action codes, validator event
 * codes, GEST_SALE_FUNC codes and build-time switches. Each field is implicitly public static
 * final and initialized by a constant expression, so the compiler copies its value into every
 * class that reads it, and those classes must be recompiled to see a changed value. The interface
 * declares no methods and keeps no state, so reading a constant directly or through an
 * implementing class gives the same value.
 */
package it.obvedor.wycash.utils;

public interface Parameters {

    String TEST_USB = "TEST_USB_COM";

    /*
        SHARED PREFERENCES STRING
     */
    String SH_LAST_RIPISTINA_LISTINO = "ripristina_listino";
    /**
     * The stored text, not the constant name, is the lookup key, so editing a value such as
     * letto_fatture makes reads miss anything saved under the old text; names and values also
     * differ in wording (SH_LICENCE_TYPE holds versione_type), so trace a stored setting by its
     * value.
     */
    String SH_LICENCE_FATTURE = "letto_fatture";
    String SH_LICENCE_WYPAY = "letto_wypay";
    String SH_LICENCE_WYDELIVERY = "letto_wydelivery";
    String SH_LICENCE_WYFIDELITY = "letto_wyfidelity";
    String SH_LICENCE_TYPE = "versione_type";
    String SH_LICENCE_WYCLOUD = "letto_wycloud";
    String SH_LICENCE_WYSTAT = "letto_wystat";
    String SH_LICENCE_WYMONEY = "letto_wymoney";
    String SH_LICENCE_WYKIOSK = "letto_wykiosk";
    String SH_LICENCE_WYBACKUP = "letto_wybackup";
    String SH_LICENCE_ACTIVATION = "activation_type";
    String SH_LAST_NUMBER_SC_DIGITAL = "digital_sc";
    String SH_ERROR_SHOW = "error_show";
    String SH_SHOW_TASITERA = "show_tastiera";
    String SH_LAST_READ_DATA = "last_read_data";
    String SH_LAST_CATEGORY = "LATEST_CATEGORY";
    String SH_ERROR_IN_RIPRISTINO = "error_in_ripristino";
    String SH_SIZE_TEXT = "size_row_text";
    String SH_TICKET_COMANDE = "ticket_comande";
    String SH_MOVIMENTI_DEMO = "movimenti_demo";

    /**
     * A 1/0 flag pair; DISABLED matches the default of an int field that was never assigned, so
     * such a field reads as DISABLED.
     */
    int ENABLED = 1;
    int DISABLED = 0;


    /*
        EVENT BUS STATUS
     */
    int ACTION_EVENT_BUS_MESSAGE_CAMERIERE = 1;
    /**
     * Action codes are distinct within this group and run 1 to 20, then resume at 22 below; the
     * same numbers reappear in the validator group (9 is a cancel code in both), so an int alone
     * does not say which group it belongs to.
     */
    int ACTION_EVENT_BUS_PRECONTO = 2;
    int ACTION_EVENT_BUS_NOTIFY_WYDELIVERY = 3;
    int ACTION_EVENT_BUS_TOBBACO_UPDATE = 4;
    int ACTION_EVENT_BUS_GLORY_HEARTBEAT = 5;
    int ACTION_EVENT_BUS_GLORY_DEPOSIT_MONITOR = 6;
    int ACTION_EVENT_BUS_STATUS_COMPLETE_AMOUNT = 7;
    int ACTION_EVENT_BUS_START_CHANGE_AMOUNT = 8;
    int ACTION_EVENT_BUS_CANCEL_AMOUNT = 9;
    int ACTION_EVENT_BUS_INVENTORY_CHECK = 10;
    int ACTION_EVENT_BUS_ERROR = 11;
    int ACTION_EVENT_BUS_WAITING_FOR_REMOVE = 12;
    int ACTION_EVENT_BUS_BANCONOTE_REMOVED = 13;
    int ACTION_EVENT_BUS_STATUS_RESETTING = 14;
    int ACTION_EVENT_BUS_STATUS_IDLE = 15;
    int ACTION_EVENT_BUS_STATUS_WAITING_CHANGE = 16;
    int ACTION_EVENT_BUS_REMOVED_VALIGIA = 17;
    int ACTION_EVENT_BUS_REMOVED_VALIGIA_AMOUNT = 18;
    int ACTION_EVENT_BUS_INSERTED_VALIGIA_AMOUNT = 19;
    int ACTION_EVENT_BUS_STATUS_VERIFICATION = 20;

    int ACTION_EVENT_BUS_NO_BACKUP = 22;
    int ACTION_EVENT_BUS_NO_BACKUP_IMG = 23;
    int ACTION_EVENT_BUS_POWER_SUPPLY_NOT_CHARGH = 24;
    int ACTION_EVENT_BUS_ERROR_ON_SERVICE = 25;

    int ACTION_EVENT_BUS_NOTIFY_TAVOLI_UI = 26;
    /*
        VALIDATOR EVENT
     */
    int EVENT_STATUS_START_CHANGE_AMOUNT = 2;
    /**
     * Numbers here follow their own scheme and differ from same-named action codes:
     * START_CHANGE_AMOUNT is 2 here but 8 above, STATUS_IDLE is 1 versus 15, COMPLETE_AMOUNT is 21
     * versus 7, so moving a value between the groups needs an explicit mapping.
     */
    int EVENT_STATUS_CHANGE_AMOUNT = 3;
    int EVENT_STATUS_COMPLETE_AMOUNT = 21;
    int EVENT_STATUS_CANCEL_AMOUNT = 9;
    int EVENT_STATUS_IDLE = 1;
    int EVENT_STATUS_RESETTING = 8;
    /**
     * Values repeat within this group: REMOVED_BANCONOTE shares 2 with START_CHANGE_AMOUNT and
     * REMOVED_VALIGIA shares 21 with COMPLETE_AMOUNT, so one switch cannot list both names of a
     * pair as case labels, and which meaning applies must come from context.
     */
    int EVENT_REMOVED_BANCONOTE = 2;
    int EVENT_REMOVED_VALIGIA = 21;
    int EVENT_REMOVED_VALIGIA_MONETE = 73;

    /*
        CASSA STRING
     */
    String LAST_NUM_COPIE = "NUM_OF_COPIE";
    String LAST_PRODOTTO_SEL = "PRODOTTO_SEL";

    String LAST_COLOR_BACKGROUNG = "last_background";
    String LAST_COLOR_DESC = "last_color_desc";
    String LAST_COLOR_PREZZO = "last_color_prezzo";

    String LAST_DIM_TESTO_DESC = "ultima_dim_desc";
    String LAST_DIM_TESTO_PREZZO = "ultima_dim_prezzo";

    String SP_COMANDA_NUMBER = "NUMERAZIONE_COMANDE_INCREMENTALE";
    String SP_ASPORTO_NUMBER = "NUMERAZIONE_ASPORTO";
    String SP_TICKET_NUMBER = "NUMERAZIONE_COMANDE";

    String SP_DELIVERY_CLICK = "WYDELIVERY_CLICK";

    String LAST_LOAD_CALENDAR = "LAST_CALENDAR";

    /*
        SERVICE STRING
     */
    String USB_PRINTER_PORT = "port_usb";
    String SRZ_ACTIVE_SOUND = "SRZ_ACTIVE_SOUND";
    String SRZ_CLOSE_TAVOLO = "closed_tavolo";

    /*
        SERIALIZE OBJECT
     */
    String SRZ_OBJ_CASSIERE = "SRZ_OBJ_CASSIERE";
    /**
     * Every value in this group repeats its constant name exactly, so searching for either finds
     * the same key.
     */
    String SRZ_OBJ_LAST_COME = "SRZ_OBJ_LAST_COME";
    String SRZ_OBJ_ORDINETABACCO = "SRZ_OBJ_ORDINETABACCO";
    String SRZ_OBJ_CONTO = "SRZ_OBJ_CONTO";
    String SRZ_OBJ_TAVOLO = "SRZ_OBJ_TAVOLO";
    String SRZ_OBJ_LAST_ACTIVITY = "SRZ_OBJ_LAST_ACTIVITY";
    String SRZ_OBJ_SALA = "SRZ_OBJ_SALA";
    String SRZ_OBJ_ACCONTO = "SRZ_OBJ_ACCONTO";

    /*
        SOCKET STRING
     */
    String MTOKEN = "YOUR_SOCKET_TOKEN";
    /**
     * Socket names are declared as REQUEST then RESPONSE pairs; value text often differs from the
     * constant name (SCK_UNISCI_TAVOLO_REQUEST holds UNISCI_MOBI_REQUEST), so search by value when
     * following a message.
     */
    String SCK_DISCOVERY_REQUEST = "DISCOVERY_MOBI_REQUEST";
    String SCK_DISCOVERY_RESPONSE = "DISCOVERY_MOBI_RESPONSE";
    String SCK_UPDATE_TAVOLI_REQUEST = "UPDATETAVOLI_MOBI_REQUEST";
    String SCK_UPDATE_TAVOLI_RESPONSE = "UPDATETAVOLI_MOBI_RESPONSE";
    String SCK_UPDATE_TAVOLO_REQUEST = "UPDATETAVOLO_MOBI_REQUEST";
    String SCK_UPDATE_TAVOLO_RESPONSE = "UPDATETAVOLO_MOBI_RESPONSE";
    String SCK_UPDATE_SCORTA_REQUEST = "ONLY_UPDATE_SCORTA_REQUEST";
    String SCK_UPDATE_SCORTA_RESPONSE = "ONLY_UPDATE_SCORTA_RESPONSE";
    String SCK_PRINT_DATA_REQUEST = "PRINTDATA_MOBI_REQUEST";
    String SCK_PRINT_DATA_RESPONSE = "PRINTDATA_MOBI_RESPONSE";
    String SCK_SYNC_DATA_REQUEST = "SYNCDATA_MOBI_REQUEST";
    String SCK_SYNC_DATA_RESPONSE = "SYNCDATA_MOBI_RESPONSE";
    String SCK_PRINT_PRECONTO_REQUEST = "PRINTPRECONTO_MOBI_REQUEST";
    String SCK_PRINT_PRECONTO_RESPONSE = "PRINTPRECONTO_MOBI_RESPONSE";
    String SCK_PRINT_MESSAGE_REQUEST = "PRINTMESSAGE_MOBI_REQUEST";
    String SCK_PRINT_MESSAGE_RESPONSE = "PRINTMESSAGE_MOBI_RESPONSE";
    String SCK_PRINT_TURNO_REQUEST = "PRINTTURNO_MOBI_REQUEST";
    String SCK_PRINT_TURNO_RESPONSE = "PRINTTURNO_MOBI_RESPONSE";
    String SCK_ONLY_PRINT_REQUEST = "ONLY_PRINT_COMANDA_REQUEST";
    String SCK_ONLY_PRINT_RESPONSE = "ONLY_PRINT_COMANDA_RESPONSE";
    String SCK_UNISCI_TAVOLO_REQUEST = "UNISCI_MOBI_REQUEST";
    String SCK_UNISCI_TAVOLO_RESPONSE = "UNISCI_MOBI_RESPONSE";
    String SCK_SPOSTA_TAVOLO_REQUEST = "SPOSTA_MOBI_REQUEST";
    String SCK_SPOSTA_TAVOLO_RESPONSE = "SPOSTA_MOBI_RESPONSE";
    String SCK_DIVIDI_TAVOLO_REQUEST = "DIVIDI_MOBI_REQUEST";
    String SCK_DIVIDI_TAVOLO_RESPONSE = "DIVIDI_MOBI_RESPONSE";
    String SCK_SVUOTA_TAVOLO_REQUEST = "SVUOTA_MOBI_REQUEST";
    String SCK_SVUOTA_TAVOLO_RESPONSE = "SVUOTA_MOBI_RESPONSE";
    String SCK_ANNULLA_PIETANZA_REQUEST = "ANNULLAPIETANZA_MOBI_REQUEST";
    String SCK_ANNULLA_PIETANZA_RESPONSE = "ANNULLAPIETANZA_MOBI_RESPONSE";
    String SCK_EDIT_PIETANZA_REQUEST = "EDITPIETANZA_MOBI_REQUEST";
    String SCK_EDIT_PIETANZA_RESPONSE = "EDITPIETANZA_MOBI_RESPONSE";
    String SCK_UPDATE_SALA_REQUEST = "UPDATESALA_REQUEST";
    String SCK_UPDATE_SALA_RESPONSE = "UPDATESALA_RESPONSE";
    String SCK_ANNULLA_COMANDA_REQUEST = "ANNULLA_MOBI_REQUEST";
    String SCK_ANNULLA_COMANDA_RESPONSE = "ANNULLA_MOBI_RESPONSE";
    String SCK_RISTAMPA_COMANDA_REQUEST = "RISTAMPACOMANDA_MOBI_REQUEST";
    String SCK_RISTAMPA_COMANDA_RESPONSE = "RISTAMPACOMANDA_MOBI_RESPONSE";
    String SCK_UPDATE_TAVOLO_NAME_REQUEST = "UPDATE_TAVOLO_NAME_REQUEST";
    String SCK_UPDATE_TAVOLO_NAME_RESPONSE = "UPDATE_TAVOLO_NAME_RESPONSE";


    String SCK_PRINT_FISCALE_REQUEST = "PRINT_FISCALE_WY_REQUEST";
    String SCK_PRINT_FISCALE_RESPONSE = "PRINT_FISCALE_WY_REPONSE";
    String SCK_COMPLETE_PRINT_FISCALE_REQUEST="COMPLETE_PRINT_FISCALE_WY_REQUEST";
    String SCK_COMPLETE_PRINT_FISCALE_RESPONSE="COMPLETE_PRINT_FISCALE_WY_REPONSE";

    /**
     * Stands alone, with no REQUEST or RESPONSE partner.
     */
    String SCK_AUTH_FAILED = "SOCKET_AUTH_FAILED";

    /**
     * Codes 0 to 8 are all distinct; NOTHING is 0, the value an int field holds before assignment.
     */
    int GEST_SALE_FUNC_NOTHING = 0;
    int GEST_SALE_FUNC_SVUOTA = 1;
    int GEST_SALE_FUNC_DIVIDI = 2;
    int GEST_SALE_FUNC_UNISCI = 3;
    int GEST_SALE_FUNC_PRENOTA = 4;
    int GEST_SALE_FUNC_SPOSTA = 5;
    int GEST_SALE_FUNC_INFO = 6;
    int GEST_SALE_FUNC_SVUOTA_TUTTO = 7;
    int GEST_SALE_FUNC_PRECONTO = 8;


    String AUTH_TOKEN="YOUR_AUTH_TOKEN";

    String PRO_RAG = "RAG";
    String PRO_RTA = "RTA";
    String PRO_ALI = "ALI";

    String CASH_REGISTER_IS_ACTIVE = "CASH_REGISTER_IS_ACTIVE";

    String CAMERIRE_ID = "ID_CAMERIERE";
    String CREATE_ASPORTO = "CREATE_ASPORTO";

    String LAST_BACKUP_SAVE = "LAST_BACKUP_SAVE";
    String REWRITE_BAKUP = "REWRITE_BAKUP";


    int TIME_HEARTBEAT_GLORY = 0;
    String SRZ_VERSIONE_AXON = "SRZ_VERSIONE_AXON";

    String RAGGRUPPA_PIETANZE = "RAGGRUPPA_PIETANZE";

    String SP_ASPORTO_CLICK = "ASPORTO_CLICK";
    String SP_ASPORTO_DATA_CLICK = "ASPORTO_DATA_CLICK";

    String SRZ_OBJ_ACCONTO_TICKET_DISABLE = "SRZ_OBJ_ACCONTO_TOKEN_DISABLE";

    String SP_ORDER_VARIANTI = "loadVariantiTipo";

    String ACCONTO_IN_CONSEGNA = "CONSEGNA_ACCONTO";

    String SP_LISTINO = "LISTINO_VENDITA";

    String SP_CHECK_SAVE_COMMENTI_PERS = "commenti_personalizzata_save";
    String SP_CHECK_SAVE_VARIANTE_PERS = "variante_personalizzata_save";

    String SP_PLU_BILANCIA = "INFO_PLU";

    String SP_DOPPIA_PRESSIONE = "DOPPIA_PRESSIONE";

    /**
     * These are compile-time constants, so when one is false the compiler may omit code guarded by
     * an if on it entirely; flipping it therefore means rebuilding every class that tests it.
     */
    boolean DEBUG_MODE = false;

    boolean FORCE_TODEV = false;

    boolean WORK_ON_DEV_CLOUD = false;
}
