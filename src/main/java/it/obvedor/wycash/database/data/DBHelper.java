package it.obvedor.wycash.database.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import it.obvedor.wycash.database.data.cf.ConfPosTable;
import it.obvedor.wycash.database.data.cf.ConfiColoriTable;
import it.obvedor.wycash.database.data.cf.ConfigurationTable;
import it.obvedor.wycash.database.data.cf.CountryTable;
import it.obvedor.wycash.database.data.cf.DefaultCampiTable;
import it.obvedor.wycash.database.data.cf.FasceOrarieAsportoTable;
import it.obvedor.wycash.database.data.cf.FormePagamentoTable;
import it.obvedor.wycash.database.data.cf.IntestazioniTable;
import it.obvedor.wycash.database.data.cf.PagamentiEcrPos;
import it.obvedor.wycash.database.data.cf.PulsanteGuiTable;
import it.obvedor.wycash.database.data.cf.StampantiTable;
import it.obvedor.wycash.database.data.delivery.OrdiniBodyWydeliveryTable;
import it.obvedor.wycash.database.data.delivery.OrdiniVariantiWydeliveryTable;
import it.obvedor.wycash.database.data.delivery.OrdiniWydeliveryTable;
import it.obvedor.wycash.database.data.fidelity.FidelityPremiTable;
import it.obvedor.wycash.database.data.fidelity.FidelityProfiloTable;
import it.obvedor.wycash.database.data.fidelity.FidelityPuntiTable;
import it.obvedor.wycash.database.data.fidelity.FidelityRaggruppamentoEscludiTable;
import it.obvedor.wycash.database.data.fidelity.FidelityRaggruppamentoPuntiTable;
import it.obvedor.wycash.database.data.fidelity.FidelityTable;
import it.obvedor.wycash.database.data.products.MenuProdottiTable;
import it.obvedor.wycash.database.data.products.ProductsTable;
import it.obvedor.wycash.database.data.products.PromoArticoliTable;
import it.obvedor.wycash.database.data.products.PromoTable;
import it.obvedor.wycash.database.data.products.ScorteTable;
import it.obvedor.wycash.database.data.products.SezioneProdottiMenuTable;
import it.obvedor.wycash.database.data.products.SezioniMenuTable;
import it.obvedor.wycash.database.data.tastiop.PosizionamentoTastoFunzioniTable;
import it.obvedor.wycash.database.data.tastiop.TastiFunzioniTable;
import it.obvedor.wycash.database.data.vendita.VenbanAccontiTable;
import it.obvedor.wycash.database.data.vendita.VenbanAnnullatiTable;
import it.obvedor.wycash.database.data.vendita.VenbanDigitalTable;
import it.obvedor.wycash.database.data.vendita.VenbanGiftCardTable;
import it.obvedor.wycash.database.data.vendita.VenbanNoteTable;
import it.obvedor.wycash.database.data.vendita.VenbanPaymentsTable;
import it.obvedor.wycash.database.data.vendita.VenbanRowTable;
import it.obvedor.wycash.database.data.vendita.VenbanTable;
import android.content.ContentValues;
import android.database.Cursor;
import it.brasabex.utilslibrary.DateController;
import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.evalue.RowFunction;
import it.obvedor.wycash.models.Causale;
import it.obvedor.wycash.models.TastoFunzione;
import it.obvedor.wycash.models.WycashModels;
import it.obvedor.wycash.models.cf.DefultCampiConfigurazione;
import it.obvedor.wycash.utils.DebugLogger;
import java.text.MessageFormat;
import java.util.ArrayList;
import it.obvedor.wycash.models.modelli.ModelloPos;
import it.obvedor.wycash.models.modelli.TypePrinter;
import org.json.JSONObject;
import android.database.sqlite.SQLiteDatabaseCorruptException;
import it.obvedor.wycash.evalue.ConfColori;
import it.obvedor.wycash.loggers.DatabaseLogger;
import it.obvedor.wycash.models.cards.fidelity.FidelityProfilo;
import org.apache.commons.lang3.StringUtils;


/**
 * Package-private and built only through getInstance, so one instance and its Context serve every
 * caller. Its working methods are synchronized on that instance, which keeps a creation, an
 * upgrade and the helper steps they call from interleaving on the same DBHelper. The static
 * StringBuilder fields are SQL texts: those with ? take bound arguments, those with {n}
 * placeholders are patterns for MessageFormat.
 */
class DBHelper {
    /**
     * Name of the recursive common table expression used by the category queries below. The same
     * literal is also written out inside each query string, so changing this constant alone does
     * not change the SQL.
     */
    static public final String TB_CATEGORIE_PRESENT="tb_categorie_present";
    /**
     * Lazily created singleton; it stays null until the first getInstance call and nothing here
     * resets it.
     */
    static private DBHelper instance;

    // Categories that hold products shown as order buttons, together with all their ancestors
    static public final StringBuilder SELECT_TB_CATEGORIE_WITH_PRODUCT_ORDER=new StringBuilder("WITH RECURSIVE ")
            .append("tb_categorie_present (").append(TextUtils.join(",", CategorieTable.COLUMNS))
            .append(") AS (SELECT e.").append(TextUtils.join(",e.", CategorieTable.COLUMNS))
            .append(" FROM tb_categorie e WHERE e._id IN (SELECT DISTINCT tb_prodotti.id_categoria FROM tb_prodotti LEFT JOIN tb_barcode ON tb_prodotti._id = tb_barcode.id_prodotto WHERE ((id_prodotto IS NULL AND tb_prodotti.showasbutton_order = 1)  OR tb_prodotti.showasbutton_order = 1)) UNION ALL SELECT e.")
            .append(TextUtils.join(",e.", CategorieTable.COLUMNS))
            .append(" FROM tb_categorie e JOIN tb_categorie_present p ON p.id_padre = e._id) SELECT DISTINCT * FROM tb_categorie_present");
    // Children of a given parent among the categories that hold products shown as buttons
    static public final StringBuilder SELECT_TB_CATEGORIE_WITH_PRODUCT=new StringBuilder("WITH RECURSIVE ")
            .append("tb_categorie_present (").append(TextUtils.join(",", CategorieTable.COLUMNS))
            .append(") AS (SELECT e.").append(TextUtils.join(",e.", CategorieTable.COLUMNS))
            .append(" FROM tb_categorie e WHERE e._id IN (SELECT DISTINCT tb_prodotti.id_categoria FROM tb_prodotti LEFT JOIN tb_barcode ON tb_prodotti._id = tb_barcode.id_prodotto WHERE ((id_prodotto IS NULL AND tb_prodotti.show_as_button = 1)  OR tb_prodotti.show_as_button = 1)) UNION ALL SELECT e.")
            .append(TextUtils.join(",e.", CategorieTable.COLUMNS))
            .append(" FROM tb_categorie e JOIN tb_categorie_present p ON p.id_padre = e._id) SELECT DISTINCT * FROM tb_categorie_present WHERE id_padre = ?  ORDER BY ordinamento ASC ,descrizione");
    /**
     * Same tree walk as the two queries above, but it starts from the categories of products with
     * tabacchi = 1, with no barcode join and no button filter. The recursive arm adds the category
     * whose _id equals a found row's id_padre, so every ancestor is collected. UNION ALL can list
     * a category more than once, and SELECT DISTINCT removes the repeats. Example: a tobacco
     * product in category 7, whose id_padre is 3, whose id_padre is 0 with no category 0: the CTE
     * holds 7 and 3, so ? = 0 returns 3 and ? = 3 returns 7. Callers can therefore descend the
     * tree one level at a time.
     */
    static public final StringBuilder SELECT_TB_CATEGORIE_WITH_PRODUCT_TOBACCO=new StringBuilder("WITH RECURSIVE ")
            .append("tb_categorie_present (").append(TextUtils.join(",", CategorieTable.COLUMNS))
            .append(") AS (SELECT e.").append(TextUtils.join(",e.", CategorieTable.COLUMNS))
            .append(" FROM tb_categorie e WHERE e._id IN (SELECT DISTINCT tb_prodotti.id_categoria FROM tb_prodotti WHERE tb_prodotti.tabacchi = 1) UNION ALL SELECT e.")
            .append(TextUtils.join(",e.", CategorieTable.COLUMNS))
            .append(" FROM tb_categorie e JOIN tb_categorie_present p ON p.id_padre = e._id) SELECT DISTINCT * FROM tb_categorie_present WHERE id_padre = ?  ORDER BY descrizione");
    // {0} is the filter condition, {1} the parent id
    static public final StringBuilder SELECT_TB_CATEGORIE_WITH_FILTER=new StringBuilder("WITH RECURSIVE ")
            .append("tb_categorie_present (").append(TextUtils.join(",", CategorieTable.COLUMNS))
            .append(") AS (SELECT e.").append(TextUtils.join(",e.", CategorieTable.COLUMNS))
            .append(" FROM tb_categorie e where {0} UNION ALL SELECT e.")
            .append(TextUtils.join(",e.", CategorieTable.COLUMNS))
            .append(" FROM tb_categorie e JOIN tb_categorie_present p ON p.id_padre = e._id) SELECT DISTINCT * FROM tb_categorie_present WHERE id_padre = {1} ORDER BY descrizione");
    /**
     * MessageFormat pattern over tb_movimenti_risto. {0} sits directly before the ifnull test, so
     * a non-empty value must end with a connector such as AND for the SQL to parse. {1} is
     * compared with ifnull(riferimento,0), so rows whose riferimento is NULL match the value 0.
     * {2} follows the condition and can hold any trailing clause. The builder has to be turned
     * into a String before formatting, and the arguments are pasted into the SQL as text rather
     * than bound.
     */
    static public final StringBuilder SELECT_MOVIMENTI_RISTO=new StringBuilder(" SELECT DISTINCT * FROM ")
            .append("tb_movimenti_risto WHERE {0} ifnull(riferimento,0) = {1} {2}");
    /**
     * Same pattern shape for tb_venbanrow. Example: {0} and {2} empty and {1} = 5 give "SELECT
     * DISTINCT * FROM tb_venbanrow WHERE  ifnull(riferimento,0) = 5", which matches rows whose
     * riferimento is 5.
     */
    static public final StringBuilder SELECT_VENBAN_ROW=new StringBuilder(" SELECT DISTINCT * FROM ")
            .append("tb_venbanrow WHERE {0} ifnull(riferimento,0) = {1} {2}");

    /**
     * Returns the shared helper and creates it on first use with the given context. The context
     * passed on any later call is ignored, so the first caller fixes the Context used for the
     * device id, the preferences and DatabaseLogger.
     */
    static public DBHelper getInstance(Context context){
        if(instance==null)
            instance=new DBHelper(context);
        return instance;
    }
    /**
     * Used only for Utils.getDeviceId, Utils.LoadPreferences and DatabaseLogger. No database
     * handle is stored, so every method that runs SQL must receive the database from its caller.
     */
    private final Context mContext;


    /**
     * Private so that instances come only from getInstance.
     */
    private DBHelper(Context context) {
        mContext=context;
    }

    /**
     * Builds a fresh schema on the given database: all tables first, then their indexes, then seed
     * data. The order matters because index statements name their tables, and
     * popuplateFirstPrepagata looks for a zero-rate row in tb_aliquote, so it must run after
     * AliquoteTable.populatesTable. Everything sits in one try, so the first statement that throws
     * skips every later step. manageError only logs, and the caller gets a normal return even when
     * the schema is only partly built.
     */
    synchronized public void createDb(SQLiteDatabase database){
        try{
            // Write-ahead logging is switched off on this connection before any table is created.
            database.disableWriteAheadLogging();
            // The tables are created in this fixed sequence. SQLiteDatabase.execSQL runs a single
            // SQL statement, so each createTableScript result has to be exactly one statement.
            database.execSQL(ScorteTable.createTableScript());
            database.execSQL(VenbanAnnullatiTable.createTableScript());
            database.execSQL(VenbanNoteTable.createTableScript());
            database.execSQL(CausaliTable.createTableScript());
            database.execSQL(VariantiProdottiTable.createTableScript());
            database.execSQL(MessaggiCamerieriTable.createTableScript());
            database.execSQL(CountryTable.createTableScript());
            database.execSQL(MenuTable_Unused.createTableScript());
            database.execSQL(MenuProdottiTable.createTableScript());
            database.execSQL(PulsantiScontiTable.createTableScript());
            database.execSQL(DeleteProductsWydeliveryTable.createTableScript());
            database.execSQL(StpProdottiTable.createTableScript());
            database.execSQL(RaggruppamentoTallonTable.createTableScript());
            database.execSQL(MovimentiRistoTable.createTableScript());
            database.execSQL(StpComandeTable.createTableScript());
            database.execSQL(StpComandeRiepilogaRaggrupamentiEsclusiTable.createTableScript());
            database.execSQL(VenbanPaymentsTable.createTableScript());
            database.execSQL(IntestazioniTable.createTableScript());
            database.execSQL(VariantiPersonalizzateTable.createTableScript());
            database.execSQL(CommentiPersonalizzatiTable.createTableScript());
            database.execSQL(BarcodeTable.createTableScript());
            database.execSQL(PrenotazioniTable.createTableScript());
            database.execSQL(ContatoriTable.createTableScript());
            database.execSQL(CassieriTable.createTableScript());
            database.execSQL(CategorieTable.createTableScript());
            database.execSQL(AliquoteTable.createTableScript());
            database.execSQL(ListiniTable.createTableScript());
            database.execSQL(MovimentiCassaTable.createTableScript());
            database.execSQL(PriceTable.createTableScript());
            database.execSQL(FattureTable.createTableScript());
            database.execSQL(FatturaNoteTable.createTableScript());
            database.execSQL(VenbanTable.createTableScript());
            database.execSQL(ChiusureFiscaliTable.createTableScript());
            database.execSQL(FidelityTable.createTableScript());
            database.execSQL(FidelityProfiloTable.createTableScript());
            database.execSQL(FidelityPremiTable.createTableScript());
            database.execSQL(FidelityRaggruppamentoPuntiTable.createTableScript());
            database.execSQL(ProfessioneTable.createTableScript());
            database.execSQL(DefaultCampiTable.createTableScript());
            database.execSQL(FidelityPuntiTable.createTableScript());
            database.execSQL(FidelityRaggruppamentoEscludiTable.createTableScript());
            database.execSQL(GiftCardTable.createTableScript());
            database.execSQL(StoricoGiftCardTable.createTableScript());
            database.execSQL(VenbanGiftCardTable.createTableScript());
            database.execSQL(VenbanDigitalTable.createTableScript());
            database.execSQL(ClientiPrenotazioniTable.createTableScript());
            database.execSQL(ClientiTable.createTableScript());
            database.execSQL(PromoTable.createTableScript());
            database.execSQL(PromoArticoliTable.createTableScript());
            database.execSQL(VenbanRowTable.createTableScript());
            database.execSQL(ProductsTable.createTableScript());
            database.execSQL(OrdineTabacchiTable.createTableScript());
            database.execSQL(OrdineTabacchiTestataTable.createTableScript());
            database.execSQL(FormePagamentoTable.createTableScript());
            database.execSQL(TastiFunzioniTable.createTableScript());
            database.execSQL(PosizionamentoTastoFunzioniTable.createTableScript());
            database.execSQL(ConfigurationTable.createTableScript());
            database.execSQL(OrdiniWydeliveryTable.createTableScript());
            database.execSQL(OrdiniBodyWydeliveryTable.createTableScript());
            database.execSQL(OrdiniVariantiWydeliveryTable.createTableScript());
            database.execSQL(VoceGenericaTable.createTableScript());
            database.execSQL(CamerieriTable.createTableScript());
            database.execSQL(CommentiTable.createTableScript());
            database.execSQL(VariantiTable.createTableScript());
            database.execSQL(SaleTable.createTableScript());
            database.execSQL(AvanzaTurniTavoliTable.createTableScript());
            database.execSQL(TavoliTable.createTableScript());
            database.execSQL(RiferimentiAmministrativiTable.createTableScript());
            database.execSQL(PulsanteGuiTable.createTableScript());
            database.execSQL(TavoloContoAssociatoTable.createTableScript());
            database.execSQL(SezioneProdottiMenuTable.createTableScript());
            database.execSQL(SezioniMenuTable.createTableScript());
            database.execSQL(ChangelogsTable.createTableScript());
            database.execSQL(ParametriCategorieTable.createTableScript());
            database.execSQL(MovimentoContoRomanaTable.createTableScript());
            database.execSQL(MonitorAdvsTable.createTableScript());
            database.execSQL(PianificazioneListiniTable.createTableScript());
            database.execSQL(FasceOrarieAsportoTable.createTableScript());
            database.execSQL(PagamentiEcrPos.createTableScript());
            database.execSQL(ConfiColoriTable.createTableScript());
            database.execSQL(StampantiTable.createTableScript());
            database.execSQL(ConfPosTable.createTableScript());
            database.execSQL(DestinazioniClientiTable.createTableScript());
            database.execSQL(PagamentoFtpaTable.createTableScript());
            database.execSQL(BilanciaTable.createTableScript());
            database.execSQL(TastiPluTable.createTableScript());
            database.execSQL(AccontoTable.createTableScript());
            database.execSQL(VenbanAccontiTable.createTableScript());
            // Index creation must follow all the CREATE TABLE statements, because each index
            // statement names its table. createAllIndex has no catch of its own, so a bad index
            // statement lands in the catch below and also skips every seed step after it.
            createAllIndex(database);
            // populatesConfigurationTable catches and logs its own errors, so a failure while
            // seeding configuration does not stop the colour and lookup seeds that follow.
            populatesConfigurationTable(database);
            // Writes one tb_configurazione_colore row per ConfColori constant, each with colour 0.
            // Because it uses CONFLICT_REPLACE it would not fail even if rows were already
            // present.
            resetColorConfi(database);
            // Each populatesTable call yields one SQL statement for execSQL, which writes that
            // table's fixed starting rows.
            database.execSQL(CountryTable.populatesTable());
            database.execSQL(AliquoteTable.populatesTable());
            database.execSQL(ListiniTable.populatesTable());
            database.execSQL(DefaultCampiTable.populatesTable());
            database.execSQL(PagamentoFtpaTable.populatesTable());
            // baseAdv writes through the database itself instead of returning SQL text, so it is
            // called directly rather than passed to execSQL.
            MonitorAdvsTable.baseAdv(database);
            // Needs the tb_aliquote seed above, because the profile takes the id of the first
            // zero-rate row; with no such row it only logs a message and inserts nothing.
            popuplateFirstPrepagata(database);
        }catch (Exception e){
            // Logged and swallowed: nothing tells the caller that creation stopped early or which
            // step failed.
            manageError(e);
        }
    }

    /**
     * Migrates the schema from oldVersion to newVersion. dbModifica is the database being changed;
     * dbHandler is used only to open a readable database for the tb_causali lookup. Each block
     * runs when oldVersion is below its threshold, so a database several versions behind passes
     * through every later block in order. Example: old 1150 and new 1185 enter the pre-1154 block
     * but only its <1152 part, then the integrity check, then the <1160, <1164, <1178, <1179,
     * <1181 and <1185 blocks. Anything thrown out of the body is caught as Throwable and rethrown
     * unchanged through rethrow$.
     */
    public synchronized void upgradeDb(SQLiteDatabase dbModifica, DBHandler dbHandler, int oldVersion, int newVersion) throws Exception {
        try {
            // A call with the same version or a lower newVersion changes nothing and returns
            // normally.
            if (oldVersion < newVersion) {
                // Records both version numbers before any change, so a log shows which thresholds
                // the run should cross.
                DebugLogger.getInstance().write("Versione DB ", "O :" + oldVersion + " N :" + newVersion);

                // Nearly every step inside this block catches its own exception and only logs it,
                // so it cannot fail the upgrade. The <926 contatori rebuild further down has no
                // try, so an error there is the one way out of this block; the integrity check
                // after the block is the other gate.
                if (oldVersion < 1154) {

                    // Changes for databases older than 1108. The <910, <945, <926, <989, <991,
                    // <997, <=1034, <1046, <1071, <1088 and <=1097 steps sit inside this test, so
                    // they run only when both conditions hold.
                    if (oldVersion < 1108) {
                        try {
                            // Statements inside one try run in order, and the first failure skips
                            // the rest of that try while the next try still runs. Example: if
                            // tb_intestazioni already has pienf3, the ALTER for pienf3 throws and
                            // pienf4 through piepr5 are not added. SQLite requires a non-null
                            // default when adding a NOT NULL column, which is why every added
                            // column carries one; existing rows take that default.
                            dbModifica.execSQL("ALTER TABLE tb_intestazioni ADD COLUMN pienf1 TEXT NOT NULL DEFAULT ''");
                            dbModifica.execSQL("ALTER TABLE tb_intestazioni ADD COLUMN pienf2 TEXT NOT NULL DEFAULT ''");
                            dbModifica.execSQL("ALTER TABLE tb_intestazioni ADD COLUMN pienf3 TEXT NOT NULL DEFAULT ''");
                            dbModifica.execSQL("ALTER TABLE tb_intestazioni ADD COLUMN pienf4 TEXT NOT NULL DEFAULT ''");
                            dbModifica.execSQL("ALTER TABLE tb_intestazioni ADD COLUMN pienf5 TEXT NOT NULL DEFAULT ''");
                            dbModifica.execSQL("ALTER TABLE tb_intestazioni ADD COLUMN piepr1 TEXT NOT NULL DEFAULT ''");
                            dbModifica.execSQL("ALTER TABLE tb_intestazioni ADD COLUMN piepr2 TEXT NOT NULL DEFAULT ''");
                            dbModifica.execSQL("ALTER TABLE tb_intestazioni ADD COLUMN piepr3 TEXT NOT NULL DEFAULT ''");
                            dbModifica.execSQL("ALTER TABLE tb_intestazioni ADD COLUMN piepr4 TEXT NOT NULL DEFAULT ''");
                            dbModifica.execSQL("ALTER TABLE tb_intestazioni ADD COLUMN piepr5 TEXT NOT NULL DEFAULT ''");
                        } catch (Exception e) {
                            DebugLogger.getInstance().writeException(e);
                        }
                        try {
                            // If this CREATE fails, for instance because the table already exists,
                            // the error is only logged and the block continues with the next try.
                            dbModifica.execSQL(ClientiPrenotazioniTable.createTableScript());
                        } catch (Exception e) {
                            DebugLogger.getInstance().writeException(e);
                        }
                        try {
                            // Every existing invoice row gets fattura_diretta 0 from the default.
                            dbModifica.execSQL("ALTER TABLE tb_fatture ADD COLUMN fattura_diretta INTEGER NOT NULL DEFAULT 0");
                        } catch (Exception e) {
                            DebugLogger.getInstance().writeException(e);
                        }
                        try {
                            // Existing invoices get id_pagamento_ftpa 0.
                            dbModifica.execSQL("ALTER TABLE tb_fatture ADD COLUMN id_pagamento_ftpa INTEGER NOT NULL DEFAULT 0");
                        } catch (Exception e) {
                            DebugLogger.getInstance().writeException(e);
                        }
                        try {
                            // Drops tb_chiusure_fiscali and recreates it from the current script,
                            // so every existing row in it is discarded. If the DROP fails because
                            // the table does not exist, the CREATE in the same try is skipped too.
                            dbModifica.execSQL("DROP TABLE tb_chiusure_fiscali");
                            dbModifica.execSQL(ChiusureFiscaliTable.createTableScript());
                        } catch (Exception e) {
                            DebugLogger.getInstance().writeException(e);
                        }
                        try {
                            // Existing cashiers get flag_reso_manuale 0, so this permission starts
                            // switched off for all of them.
                            dbModifica.execSQL("ALTER TABLE tb_cassieri ADD COLUMN flag_reso_manuale INTEGER NOT NULL DEFAULT 0");
                        } catch (Exception e) {
                            DebugLogger.getInstance().writeException(e);
                        }
                        try {
                            // Existing waiters get ristampa 0.
                            dbModifica.execSQL("ALTER TABLE tb_camerieri ADD COLUMN ristampa INTEGER NOT NULL DEFAULT 0");
                        } catch (Exception e) {
                            DebugLogger.getInstance().writeException(e);
                        }
                        try {
                            dbModifica.execSQL("DROP TABLE tb_chiusure_fiscali");
                            dbModifica.execSQL(ChiusureFiscaliTable.createTableScript());
                        } catch (Exception e) {
                            DebugLogger.getInstance().writeException(e);
                        }
                        try {
                            // The same four *_reso columns are added to tb_venbanrow below, so
                            // both row tables end up with matching fields when both tries succeed.
                            // A failure on matricola_reso here skips the other three columns of
                            // this table only.
                            dbModifica.execSQL("ALTER TABLE tb_movimenti_risto ADD COLUMN matricola_reso TEXT NOT NULL DEFAULT ''");
                            dbModifica.execSQL("ALTER TABLE tb_movimenti_risto ADD COLUMN zclosure_reso INTEGER NOT NULL DEFAULT 0");
                            dbModifica.execSQL("ALTER TABLE tb_movimenti_risto ADD COLUMN date_reso TEXT NOT NULL DEFAULT ''");
                            dbModifica.execSQL("ALTER TABLE tb_movimenti_risto ADD COLUMN numero_reso INTEGER NOT NULL DEFAULT 0");
                        } catch (Exception e) {
                            DebugLogger.getInstance().writeException(e);
                        }
                        try {
                            // tb_venban gets matricola and zclosure without the _reso suffix used
                            // on the row tables; paga_reso_merce is a DOUBLE starting at 0 for
                            // every existing sale.
                            dbModifica.execSQL("ALTER TABLE tb_venban ADD COLUMN matricola TEXT NOT NULL DEFAULT ''");
                            dbModifica.execSQL("ALTER TABLE tb_venban ADD COLUMN zclosure INTEGER NOT NULL DEFAULT 0");
                            dbModifica.execSQL("ALTER TABLE tb_venban ADD COLUMN paga_reso_merce DOUBLE NOT NULL DEFAULT 0");
                        } catch (Exception e) {
                            DebugLogger.getInstance().writeException(e);
                        }
                        try {
                            dbModifica.execSQL("ALTER TABLE tb_venbanrow ADD COLUMN matricola_reso TEXT NOT NULL DEFAULT ''");
                            dbModifica.execSQL("ALTER TABLE tb_venbanrow ADD COLUMN zclosure_reso INTEGER NOT NULL DEFAULT 0");
                            dbModifica.execSQL("ALTER TABLE tb_venbanrow ADD COLUMN date_reso TEXT NOT NULL DEFAULT ''");
                            dbModifica.execSQL("ALTER TABLE tb_venbanrow ADD COLUMN numero_reso INTEGER NOT NULL DEFAULT 0");
                            // Five columns in one try; refunded starts at 0 for every existing
                            // row.
                            dbModifica.execSQL("ALTER TABLE tb_venbanrow ADD COLUMN refunded INTEGER NOT NULL DEFAULT 0");
                        } catch (Exception e) {
                            DebugLogger.getInstance().writeException(e);
                        }
                        try {
                            // Every existing category gets ordinamento_prodotti 0.
                            dbModifica.execSQL("ALTER TABLE tb_categorie ADD COLUMN ordinamento_prodotti INTEGER NOT NULL DEFAULT 0");
                        } catch (Exception e) {
                            DebugLogger.getInstance().writeException(e);
                        }
                        try {
                            // Existing rate rows get an empty natura string.
                            dbModifica.execSQL("ALTER TABLE tb_aliquote ADD COLUMN natura TEXT NOT NULL DEFAULT ''");
                        } catch (Exception e) {
                            DebugLogger.getInstance().writeException(e);
                        }
                        try {
                            // Four text columns in one try, all starting as empty strings; if
                            // stato_invio_sdi already exists, the other three are not added by
                            // this try.
                            dbModifica.execSQL("ALTER TABLE tb_fatture ADD COLUMN stato_invio_sdi TEXT NOT NULL DEFAULT ''");
                            dbModifica.execSQL("ALTER TABLE tb_fatture ADD COLUMN errori_sdi TEXT NOT NULL DEFAULT ''");
                            dbModifica.execSQL("ALTER TABLE tb_fatture ADD COLUMN stato_conservazione_sdi TEXT NOT NULL DEFAULT ''");
                            dbModifica.execSQL("ALTER TABLE tb_fatture ADD COLUMN id_sdi TEXT NOT NULL DEFAULT ''");
                        } catch (Exception e) {
                            DebugLogger.getInstance().writeException(e);
                        }
                        try {
                            // Existing invoices get vrid 0.
                            dbModifica.execSQL("ALTER TABLE tb_fatture ADD COLUMN vrid INTEGER NOT NULL DEFAULT 0");
                        } catch (Exception e) {
                            DebugLogger.getInstance().writeException(e);
                        }
                        try {
                            // Existing invoices get an empty local_xml_filename.
                            dbModifica.execSQL("ALTER TABLE tb_fatture ADD COLUMN local_xml_filename TEXT NOT NULL DEFAULT ''");
                        } catch (Exception e) {
                            DebugLogger.getInstance().writeException(e);
                        }
                        try {
                            // refund_vrid is added to both row tables in separate tries, so one
                            // can succeed without the other.
                            dbModifica.execSQL("ALTER TABLE tb_venbanrow ADD COLUMN refund_vrid INTEGER NOT NULL DEFAULT 0");
                        } catch (Exception e) {
                            DebugLogger.getInstance().writeException(e);
                        }
                        try {
                            dbModifica.execSQL("ALTER TABLE tb_movimenti_risto ADD COLUMN refund_vrid INTEGER NOT NULL DEFAULT 0");
                        } catch (Exception e) {
                            DebugLogger.getInstance().writeException(e);
                        }
                        try {
                            // serie_fattura starts empty on tb_contatori; the <926 rebuild further
                            // down copies it into the recreated table.
                            dbModifica.execSQL("ALTER TABLE tb_contatori ADD COLUMN serie_fattura TEXT NOT NULL DEFAULT ''");
                        } catch (Exception e) {
                            DebugLogger.getInstance().writeException(e);
                        }
                        try {
                            // The configuration row gets an empty serie_fattura_diretta.
                            dbModifica.execSQL("ALTER TABLE tb_configurazione ADD COLUMN serie_fattura_diretta TEXT NOT NULL DEFAULT ''");
                        } catch (Exception e) {
                            DebugLogger.getInstance().writeException(e);
                        }
                        try {
                            // Existing sales get invoiced 0.
                            dbModifica.execSQL("ALTER TABLE tb_venban ADD COLUMN invoiced INTEGER NOT NULL DEFAULT 0");
                        } catch (Exception e) {
                            DebugLogger.getInstance().writeException(e);
                        }
                        try {
                            // id_iva_asporto starts at 0 on the configuration row.
                            dbModifica.execSQL("ALTER TABLE tb_configurazione ADD COLUMN id_iva_asporto INTEGER NOT NULL DEFAULT 0");
                        } catch (Exception e) {
                            DebugLogger.getInstance().writeException(e);
                        }
                        try {
                            // The two category colour columns and the product foreground colour
                            // each have their own try and start at 0.
                            dbModifica.execSQL("ALTER TABLE tb_categorie ADD COLUMN background_color INTEGER NOT NULL DEFAULT 0");
                        } catch (Exception e) {
                            DebugLogger.getInstance().writeException(e);
                        }
                        try {
                            dbModifica.execSQL("ALTER TABLE tb_categorie ADD COLUMN foreground_color INTEGER NOT NULL DEFAULT 0");
                        } catch (Exception e) {
                            DebugLogger.getInstance().writeException(e);
                        }
                        try {
                            dbModifica.execSQL("ALTER TABLE tb_prodotti ADD COLUMN foreground_color_button INTEGER NOT NULL DEFAULT 0");
                        } catch (Exception e) {
                            DebugLogger.getInstance().writeException(e);
                        }
                        try {
                            // header_text_size starts at 0 on every existing comanda printer row.
                            dbModifica.execSQL("ALTER TABLE tb_stp_comande ADD COLUMN header_text_size INTEGER NOT NULL DEFAULT 0");
                        } catch (Exception e) {
                            DebugLogger.getInstance().writeException(e);
                        }
                        try {
                            // flag_turni defaults to 1, so every existing cashier starts with it
                            // enabled, unlike most permissions above that start at 0; the <910
                            // conversion later reads this column to create the turn keys.
                            dbModifica.execSQL("ALTER TABLE tb_cassieri ADD COLUMN flag_turni INTEGER NOT NULL DEFAULT 1");
                        } catch (Exception e) {
                            DebugLogger.getInstance().writeException(e);
                        }
                        try {
                            // back_sale_after_print starts at 0.
                            dbModifica.execSQL("ALTER TABLE tb_configurazione ADD COLUMN back_sale_after_print INTEGER NOT NULL DEFAULT 0");
                        } catch (Exception e) {
                            DebugLogger.getInstance().writeException(e);
                        }
                        try {
                            // notifica_preconto and autoclose_notifica_preconto start at 1 in
                            // separate tries.
                            dbModifica.execSQL("ALTER TABLE tb_configurazione ADD COLUMN notifica_preconto INTEGER NOT NULL DEFAULT 1");
                        } catch (Exception e) {
                            DebugLogger.getInstance().writeException(e);
                        }
                        try {
                            dbModifica.execSQL("ALTER TABLE tb_configurazione ADD COLUMN autoclose_notifica_preconto INTEGER NOT NULL DEFAULT 1");
                        } catch (Exception e) {
                            DebugLogger.getInstance().writeException(e);
                        }
                        try {
                            // dialog_varianti_prodotto starts at 0.
                            dbModifica.execSQL("ALTER TABLE tb_configurazione ADD COLUMN dialog_varianti_prodotto INTEGER NOT NULL DEFAULT 0");
                        } catch (Exception e) {
                            DebugLogger.getInstance().writeException(e);
                        }
                        try {
                            // The message table is created before its two configuration switches
                            // below.
                            dbModifica.execSQL(MessaggiCamerieriTable.createTableScript());
                        } catch (Exception e) {
                            DebugLogger.getInstance().writeException(e);
                        }
                        try {
                            // Both message switches start at 1; if the first ALTER fails, the
                            // second is skipped.
                            dbModifica.execSQL("ALTER TABLE tb_configurazione ADD COLUMN notifica_messaggi_camerieri INTEGER NOT NULL DEFAULT 1");
                            dbModifica.execSQL("ALTER TABLE tb_configurazione ADD COLUMN autoclose_messaggi_camerieri INTEGER NOT NULL DEFAULT 1");
                        } catch (Exception e) {
                            DebugLogger.getInstance().writeException(e);
                        }
                        try {
                            // keyboard_mode starts at 0.
                            dbModifica.execSQL("ALTER TABLE tb_configurazione ADD COLUMN keyboard_mode INTEGER NOT NULL DEFAULT 0");
                        } catch (Exception e) {
                            DebugLogger.getInstance().writeException(e);
                        }
                        try {
                            // Two statements on different tables share this try: if tb_categorie
                            // already has limite_importo, tb_configurazione's
                            // limite_importo_prezzo_libero is not added here.
                            dbModifica.execSQL("ALTER TABLE tb_categorie ADD COLUMN limite_importo DOUBLE NOT NULL DEFAULT 0");
                            dbModifica.execSQL("ALTER TABLE tb_configurazione ADD COLUMN limite_importo_prezzo_libero DOUBLE NOT NULL DEFAULT 0");
                        } catch (Exception e) {
                            DebugLogger.getInstance().writeException(e);
                        }
                        try {
                            // tb_causali must exist before the seed loop below reads and writes
                            // it.
                            dbModifica.execSQL(CausaliTable.createTableScript());
                        } catch (Exception e) {
                            DebugLogger.getInstance().writeException(e);
                        }
                        // Declared outside the try so the finally can close whichever cursor is
                        // open when an exception interrupts the loop.
                        Cursor cursor = null;
                        try {
                            // Looks for an existing row with the same tipo and descrizione, so
                            // each seed is inserted only when missing and repeating the step does
                            // not create duplicates.
                            String sql = "SELECT _id,descrizione,tipo FROM tb_causali WHERE tipo= ? AND descrizione = ? LIMIT 1";

                            // The five seeds carry ids 1 to 5, but only descrizione and tipo are
                            // written below, so the database assigns the stored _id.
                            ArrayList<Causale> mCausaliList = new ArrayList<>();
                            mCausaliList.add(new Causale(1L, "PRL", "PRELIEVO PER VINCITA GRATTA E VINCI"));
                            mCausaliList.add(new Causale(2L, "PRL", "PRELIEVO PER PAGAMENTO UTENZE"));
                            mCausaliList.add(new Causale(3L, "PRL", "PRELIEVO GENERICO"));
                            mCausaliList.add(new Causale(4L, "VRS", "VERSAMENTO GENERICO"));
                            mCausaliList.add(new Causale(5L, "FND", "FONDO CASSA"));

                            for (Causale causale : mCausaliList) {
                                // The lookup goes through the handler's readable database, while
                                // the insert below goes to dbModifica.
                                cursor = dbHandler.getReadableDatabase().rawQuery(sql, new String[]{causale.getType(), causale.getDescrizione()});
                                if (cursor.getCount() == 0) {
                                    ContentValues values = new ContentValues();
                                    values.put("descrizione", causale.getDescrizione());
                                    values.put("tipo", causale.getType());
                                    // CONFLICT_REPLACE replaces a row that clashes on a unique
                                    // constraint instead of failing the insert.
                                    dbModifica.insertWithOnConflict("tb_causali", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                                }
                                // Each loop cursor is closed before the next query; the finally
                                // closes the last one again only when an exception cut the loop
                                // short.
                                cursor.close();
                            }
                        } catch (Exception e) {
                            DebugLogger.getInstance().writeException(e);
                        } finally {
                            if (cursor != null)
                                cursor.close();
                        }
                        try {
                            // Existing tb_clienti_prenotazioni rows get tipo 'A' from the default.
                            dbModifica.execSQL("ALTER TABLE tb_clienti_prenotazioni ADD COLUMN tipo TEXT NOT NULL DEFAULT 'A'");
                        } catch (Exception e) {
                            DebugLogger.getInstance().writeException(e);
                        }
                        try {
                            // Existing tables get id_cliente_asporto 0.
                            dbModifica.execSQL("ALTER TABLE tb_tavoli ADD COLUMN id_cliente_asporto INTEGER NOT NULL DEFAULT 0");
                        } catch (Exception e) {
                            DebugLogger.getInstance().writeException(e);
                        }
                        try {
                            // conto_romana starts at 0 and descrizione_coperto takes the literal
                            // 'COPERTO'; the second is skipped if the first fails.
                            dbModifica.execSQL("ALTER TABLE tb_configurazione ADD COLUMN conto_romana INTEGER NOT NULL DEFAULT 0");
                            dbModifica.execSQL("ALTER TABLE tb_configurazione ADD COLUMN descrizione_coperto TEXT NOT NULL DEFAULT 'COPERTO'");
                        } catch (Exception e) {
                            DebugLogger.getInstance().writeException(e);
                        }
                        try {
                            // tipo_avvio_ristorazione starts at 0.
                            dbModifica.execSQL("ALTER TABLE tb_configurazione ADD COLUMN tipo_avvio_ristorazione INTEGER NOT NULL DEFAULT 0");
                        } catch (Exception e) {
                            DebugLogger.getInstance().writeException(e);
                        }
                        try {
                            // Existing comanda printer rows get type 0.
                            dbModifica.execSQL("ALTER TABLE tb_stp_comande ADD COLUMN type INTEGER NOT NULL DEFAULT 0");
                        } catch (Exception e) {
                            DebugLogger.getInstance().writeException(e);
                        }
                        try {
                            // Existing sales get sync 0; the 'MVG' update at the end of this block
                            // later sets it to 1 for older management movements.
                            dbModifica.execSQL("ALTER TABLE tb_venban ADD COLUMN sync INTEGER NOT NULL DEFAULT 0");
                        } catch (Exception e) {
                            DebugLogger.getInstance().writeException(e);
                        }
                        try {
                            // serie_nota_credito starts as 'N' and nota_credito on invoices as 0,
                            // in separate tries.
                            dbModifica.execSQL("ALTER TABLE tb_configurazione ADD COLUMN serie_nota_credito TEXT NOT NULL DEFAULT 'N'");
                        } catch (Exception e) {
                            DebugLogger.getInstance().writeException(e);
                        }
                        try {
                            dbModifica.execSQL("ALTER TABLE tb_fatture ADD COLUMN nota_credito INTEGER NOT NULL DEFAULT 0");
                        } catch (Exception e) {
                            DebugLogger.getInstance().writeException(e);
                        }
                        try {
                            // The default is the device id from Utils.getDeviceId, pasted into the
                            // SQL literal, so the existing configuration row takes that value as
                            // denominazione_punto_vendita.
                            dbModifica.execSQL("ALTER TABLE tb_configurazione ADD COLUMN denominazione_punto_vendita TEXT NOT NULL DEFAULT '" + Utils.getDeviceId(mContext) + "'");
                        } catch (Exception e) {
                            DebugLogger.getInstance().writeException(e);
                        }
                        try {
                            // Five waiter permissions added together, all defaulting to 1; the
                            // first failure skips the rest.
                            dbModifica.execSQL("ALTER TABLE tb_camerieri ADD COLUMN configurazioni INTEGER NOT NULL DEFAULT 1");
                            dbModifica.execSQL("ALTER TABLE tb_camerieri ADD COLUMN svuota_tabelle INTEGER NOT NULL DEFAULT 1");
                            dbModifica.execSQL("ALTER TABLE tb_camerieri ADD COLUMN varianti_personalizzate INTEGER NOT NULL DEFAULT 1");
                            dbModifica.execSQL("ALTER TABLE tb_camerieri ADD COLUMN commenti_personalizzati INTEGER NOT NULL DEFAULT 1");
                            dbModifica.execSQL("ALTER TABLE tb_camerieri ADD COLUMN messaggi_personalizzati INTEGER NOT NULL DEFAULT 1");
                        } catch (Exception e) {
                            DebugLogger.getInstance().writeException(e);
                        }
                        try {
                            // usb_dcr is added to both tb_configurazione and tb_stp_comande with
                            // the same default 7. The tb_stp_comande column is attempted again
                            // further down in its own try, where an existing column only makes the
                            // ALTER fail and get logged.
                            dbModifica.execSQL("ALTER TABLE tb_configurazione ADD COLUMN stampa_numerazione_comande INTEGER NOT NULL DEFAULT 0");
                            dbModifica.execSQL("ALTER TABLE tb_configurazione ADD COLUMN usb_dcr INTEGER NOT NULL DEFAULT 7");
                            dbModifica.execSQL("ALTER TABLE tb_stp_comande ADD COLUMN usb_dcr INTEGER NOT NULL DEFAULT 7");
                        } catch (Exception e) {
                            DebugLogger.getInstance().writeException(e);
                        }
                        try {
                            // Existing products get ordinamento 0.
                            dbModifica.execSQL("ALTER TABLE tb_prodotti ADD COLUMN ordinamento INTEGER NOT NULL DEFAULT 0");
                        } catch (Exception e) {
                            DebugLogger.getInstance().writeException(e);
                        }
                        try {
                            // AvanzaTurniTavoliTable is created before the two turn permissions
                            // below.
                            dbModifica.execSQL(AvanzaTurniTavoliTable.createTableScript());
                        } catch (Exception e) {
                            DebugLogger.getInstance().writeException(e);
                        }
                        try {
                            // ristampa_turni and avanza_turni both start at 1 for every waiter.
                            dbModifica.execSQL("ALTER TABLE tb_camerieri ADD COLUMN ristampa_turni INTEGER NOT NULL DEFAULT 1");
                            dbModifica.execSQL("ALTER TABLE tb_camerieri ADD COLUMN avanza_turni INTEGER NOT NULL DEFAULT 1");
                        } catch (Exception e) {
                            DebugLogger.getInstance().writeException(e);
                        }
                        try {
                            // The note table for sales is created on its own so a failure
                            // elsewhere does not stop it.
                            dbModifica.execSQL(VenbanNoteTable.createTableScript());
                        } catch (Exception e) {
                            DebugLogger.getInstance().writeException(e);
                        }
                        try {
                            // Ten columns across two tables in one try: the configuration columns
                            // come first, so a failure there also skips the five cashier flags,
                            // which all start at 0.
                            dbModifica.execSQL("ALTER TABLE tb_configurazione ADD COLUMN use_wydelivery INTEGER NOT NULL DEFAULT 0");
                            dbModifica.execSQL("ALTER TABLE tb_configurazione ADD COLUMN id_listino_wydelivery INTEGER NOT NULL DEFAULT 0");
                            dbModifica.execSQL("ALTER TABLE tb_configurazione ADD COLUMN id_modello_wydelivery INTEGER NOT NULL DEFAULT 0");
                            dbModifica.execSQL("ALTER TABLE tb_configurazione ADD COLUMN ip_modello_wydelivery TEXT NOT NULL DEFAULT ''");
                            dbModifica.execSQL("ALTER TABLE tb_configurazione ADD COLUMN copie_wydelivery INTEGER NOT NULL DEFAULT 1");
                            dbModifica.execSQL("ALTER TABLE tb_cassieri ADD COLUMN flag_gestione_ordini_wydelivery INTEGER NOT NULL DEFAULT 0");
                            dbModifica.execSQL("ALTER TABLE tb_cassieri ADD COLUMN flag_stampa_ordini_wydelivery INTEGER NOT NULL DEFAULT 0");
                            dbModifica.execSQL("ALTER TABLE tb_cassieri ADD COLUMN flag_elimina_ordini_wydelivery INTEGER NOT NULL DEFAULT 0");
                            dbModifica.execSQL("ALTER TABLE tb_cassieri ADD COLUMN flag_stati_ordini_wydelivery INTEGER NOT NULL DEFAULT 0");
                            dbModifica.execSQL("ALTER TABLE tb_cassieri ADD COLUMN flag_scontrina_ordini_wydelivery INTEGER NOT NULL DEFAULT 0");
                        } catch (Exception e) {
                            DebugLogger.getInstance().writeException(e);
                        }
                        try {
                            // Existing products get wydelivery 0; the <1178 block later changes
                            // every value 1 to 10.
                            dbModifica.execSQL("ALTER TABLE tb_prodotti ADD COLUMN wydelivery INTEGER NOT NULL DEFAULT 0");
                        } catch (Exception e) {
                            DebugLogger.getInstance().writeException(e);
                        }
                        try {
                            // The deleted-products table gets its piattaforma column in the <1178
                            // block.
                            dbModifica.execSQL(DeleteProductsWydeliveryTable.createTableScript());
                        } catch (Exception e) {
                            DebugLogger.getInstance().writeException(e);
                        }
                        try {
                            // Three tables created in one try; if the first CREATE throws, the
                            // body and variant tables are not created here.
                            dbModifica.execSQL(OrdiniWydeliveryTable.createTableScript());
                            dbModifica.execSQL(OrdiniBodyWydeliveryTable.createTableScript());
                            dbModifica.execSQL(OrdiniVariantiWydeliveryTable.createTableScript());
                        } catch (Exception e) {
                            DebugLogger.getInstance().writeException(e);
                        }
                        try {
                            // id_riga is added after the variant table's CREATE; if that script
                            // already had the column, the ALTER fails and is only logged.
                            dbModifica.execSQL("ALTER TABLE tb_ordini_varianti_wydelivery ADD COLUMN id_riga INTEGER NOT NULL DEFAULT 0");
                        } catch (Exception e) {
                            DebugLogger.getInstance().writeException(e);
                        }
                        try {
                            // id_ordine_wydelivery is added to sales and to tables in separate
                            // tries, both starting at 0.
                            dbModifica.execSQL("ALTER TABLE tb_venban ADD COLUMN id_ordine_wydelivery INTEGER NOT NULL DEFAULT 0");
                        } catch (Exception e) {
                            DebugLogger.getInstance().writeException(e);
                        }
                        try {
                            dbModifica.execSQL("ALTER TABLE tb_tavoli ADD COLUMN id_ordine_wydelivery INTEGER NOT NULL DEFAULT 0");
                        } catch (Exception e) {
                            DebugLogger.getInstance().writeException(e);
                        }
                        try {
                            // Existing orders get tipo_delivery 0.
                            dbModifica.execSQL("ALTER TABLE tb_ordini_wydelivery ADD COLUMN tipo_delivery INTEGER NOT NULL DEFAULT 0");
                        } catch (Exception e) {
                            DebugLogger.getInstance().writeException(e);
                        }
                        try {
                            // stampa_importo_zero starts at 0.
                            dbModifica.execSQL("ALTER TABLE tb_configurazione ADD COLUMN stampa_importo_zero INTEGER NOT NULL DEFAULT 0");
                        } catch (Exception e) {
                            DebugLogger.getInstance().writeException(e);
                        }
                        try {
                            // delay_hour_local_backup starts at 4 here, and the <989 step further
                            // down sets it to -1 on every row, so a database older than 989 ends
                            // with -1.
                            dbModifica.execSQL("ALTER TABLE tb_configurazione ADD COLUMN delay_hour_local_backup INTEGER NOT NULL DEFAULT 4");
                        } catch (Exception e) {
                            DebugLogger.getInstance().writeException(e);
                        }

                        try {
                            // The two spaces before '' make no difference to SQLite; both columns
                            // start empty or 0, and the second is skipped if the first fails.
                            dbModifica.execSQL("ALTER TABLE tb_configurazione ADD COLUMN glory_ip_address TEXT NOT NULL DEFAULT  '' ");
                            dbModifica.execSQL("ALTER TABLE tb_configurazione ADD COLUMN id_modello_cassetto_automatico INTEGER NOT NULL DEFAULT 0");
                        } catch (Exception e) {
                            DebugLogger.getInstance().writeException(e);
                        }
                        try {
                            // Three columns in one try; the password column starts as an empty
                            // string.
                            dbModifica.execSQL("ALTER TABLE tb_configurazione ADD COLUMN glory_session_user TEXT NOT NULL DEFAULT  '' ");
                            dbModifica.execSQL("ALTER TABLE tb_configurazione ADD COLUMN glory_session_password TEXT NOT NULL DEFAULT ''");
                            dbModifica.execSQL("ALTER TABLE tb_configurazione ADD COLUMN use_glory_asporto INTEGER NOT NULL DEFAULT 0");
                        } catch (Exception e) {
                            DebugLogger.getInstance().writeException(e);
                        }
                        try {
                            // glory_heartbeat_timeout starts at 0.
                            dbModifica.execSQL("ALTER TABLE tb_configurazione ADD COLUMN glory_heartbeat_timeout INTEGER NOT NULL DEFAULT 0");
                        } catch (Exception e) {
                            DebugLogger.getInstance().writeException(e);
                        }
                        try {
                            // Runs only when WycashModels.wycashType() is WYCASH_100_1000: a model
                            // id of 3 becomes 5 in both id_modello_fattura and
                            // id_modello_preconto; other values stay as they are.
                            if (WycashModels.wycashType() == WycashModels.WYCASH_100_1000) {
                                dbModifica.execSQL("UPDATE tb_configurazione SET id_modello_fattura= 5 WHERE id_modello_fattura=3");
                                dbModifica.execSQL("UPDATE tb_configurazione SET id_modello_preconto= 5 WHERE id_modello_preconto=3");
                            }
                        } catch (Exception e) {
                            DebugLogger.getInstance().writeException(e);
                        }
                        try {
                            // Three columns for an electronic-payment device; updateConfiguration
                            // later reads them to build a tb_conf_pos row.
                            dbModifica.execSQL("ALTER TABLE tb_configurazione ADD COLUMN id_modello_pagamenti_elettronici INTEGER NOT NULL DEFAULT 0");
                            dbModifica.execSQL("ALTER TABLE tb_configurazione ADD COLUMN ip_modello_pagamenti_elettronici TEXT NOT NULL DEFAULT ''");
                            dbModifica.execSQL("ALTER TABLE tb_configurazione ADD COLUMN porta_modello_pagamenti_elettronici INTEGER NOT NULL DEFAULT 0");
                        } catch (Exception e) {
                            DebugLogger.getInstance().writeException(e);
                        }
                        try {
                            // stampa_fiscale_ricevute_pagamenti_elettronici starts at 0.
                            dbModifica.execSQL("ALTER TABLE tb_configurazione ADD COLUMN stampa_fiscale_ricevute_pagamenti_elettronici INTEGER NOT NULL DEFAULT 0");
                        } catch (Exception e) {
                            DebugLogger.getInstance().writeException(e);
                        }
                        try {
                            // copie_ricevute_pagamenti_elettronici starts at 0, and
                            // updateConfiguration copies it into the copie field of tb_conf_pos.
                            dbModifica.execSQL("ALTER TABLE tb_configurazione ADD COLUMN copie_ricevute_pagamenti_elettronici INTEGER NOT NULL DEFAULT 0");
                        } catch (Exception e) {
                            DebugLogger.getInstance().writeException(e);
                        }
                        try {
                            // Existing payment forms get tipo 0.
                            dbModifica.execSQL("ALTER TABLE tb_forme_pagamento ADD COLUMN tipo INTEGER NOT NULL DEFAULT 0");
                        } catch (Exception e) {
                            DebugLogger.getInstance().writeException(e);
                        }
                        try {
                            // use_glory_wydelivery starts at 0.
                            dbModifica.execSQL("ALTER TABLE tb_configurazione ADD COLUMN use_glory_wydelivery INTEGER NOT NULL DEFAULT 0");
                        } catch (Exception e) {
                            DebugLogger.getInstance().writeException(e);
                        }
                        try {
                            // layout_visualizzazione_pulsanti starts at 2 for the existing
                            // configuration row.
                            dbModifica.execSQL("ALTER TABLE tb_configurazione ADD COLUMN layout_visualizzazione_pulsanti INTEGER NOT NULL DEFAULT 2");
                        } catch (Exception e) {
                            DebugLogger.getInstance().writeException(e);
                        }
                        try {
                            // pulsante_visualizzazione starts at 0.
                            dbModifica.execSQL("ALTER TABLE tb_configurazione ADD COLUMN pulsante_visualizzazione INTEGER NOT NULL DEFAULT 0");
                        } catch (Exception e) {
                            DebugLogger.getInstance().writeException(e);
                        }
                        try {
                            // Adds descrizione_pulsante with the placeholder 'X', then copies each
                            // product's descrizione into rows still holding 'X'. Right after the
                            // ALTER every row holds 'X', so every product gets its own
                            // description. On a repeat run the ALTER fails and the UPDATE in the
                            // same try is skipped, which leaves later edits untouched.
                            dbModifica.execSQL("ALTER TABLE tb_prodotti ADD COLUMN descrizione_pulsante TEXT NOT NULL DEFAULT 'X' ");
                            dbModifica.execSQL("UPDATE tb_prodotti SET descrizione_pulsante = descrizione WHERE descrizione_pulsante = 'X' ");
                        } catch (Exception e) {
                            DebugLogger.getInstance().writeException(e);
                        }
                        try {
                            // DateController.internToday() is evaluated once and baked into the
                            // column default, so every existing product gets the upgrade day as
                            // created and modified, and any later insert that omits these columns
                            // gets that same fixed day.
                            dbModifica.execSQL("ALTER TABLE tb_prodotti ADD COLUMN created DATETIME NOT NULL DEFAULT '" + DateController.internToday() + "'");
                            dbModifica.execSQL("ALTER TABLE tb_prodotti ADD COLUMN modified DATETIME NOT NULL DEFAULT '" + DateController.internToday() + "'");
                        } catch (Exception e) {
                            DebugLogger.getInstance().writeException(e);
                        }
                        try {
                            // Graphics and date columns for tb_menu in one try; the <991 step
                            // below copies the graphics into tb_pulsante_gui before rebuilding
                            // tb_menu.
                            dbModifica.execSQL("ALTER TABLE tb_menu ADD COLUMN background_color_button INTEGER NOT NULL DEFAULT 0");
                            dbModifica.execSQL("ALTER TABLE tb_menu ADD COLUMN foreground_color_button INTEGER NOT NULL DEFAULT 0");
                            dbModifica.execSQL("ALTER TABLE tb_menu ADD COLUMN imagebutton TEXT NOT NULL DEFAULT ''");
                            dbModifica.execSQL("ALTER TABLE tb_menu ADD COLUMN created DATETIME NOT NULL DEFAULT '" + DateController.internToday() + "'");
                            dbModifica.execSQL("ALTER TABLE tb_menu ADD COLUMN modified DATETIME NOT NULL DEFAULT '" + DateController.internToday() + "'");
                        } catch (Exception e) {
                            DebugLogger.getInstance().writeException(e);
                        }
                        try {
                            // modifica_rigo starts at 0 for every waiter.
                            dbModifica.execSQL("ALTER TABLE tb_camerieri ADD COLUMN modifica_rigo INTEGER NOT NULL DEFAULT 0");
                        } catch (Exception e) {
                            DebugLogger.getInstance().writeException(e);
                        }
                        try {
                            // preferito and ordinamento_preferito each start at 0 on existing
                            // products.
                            dbModifica.execSQL("ALTER TABLE tb_prodotti ADD COLUMN preferito INTEGER NOT NULL DEFAULT 0");
                        } catch (Exception e) {
                            DebugLogger.getInstance().writeException(e);
                        }
                        try {
                            // attiva_comanda_contanti starts at 0.
                            dbModifica.execSQL("ALTER TABLE tb_configurazione ADD COLUMN attiva_comanda_contanti INTEGER NOT NULL DEFAULT 0");
                        } catch (Exception e) {
                            DebugLogger.getInstance().writeException(e);
                        }
                        try {
                            // usa_fondo_glory starts at 0.
                            dbModifica.execSQL("ALTER TABLE tb_configurazione ADD COLUMN usa_fondo_glory INTEGER NOT NULL DEFAULT 0");
                        } catch (Exception e) {
                            DebugLogger.getInstance().writeException(e);
                        }
                        try {
                            dbModifica.execSQL("ALTER TABLE tb_prodotti ADD COLUMN ordinamento_preferito INTEGER NOT NULL DEFAULT 0");
                        } catch (Exception e) {
                            DebugLogger.getInstance().writeException(e);
                        }
                        try {
                            cursor = dbModifica.rawQuery("SELECT  _id FROM tb_categorie WHERE descrizione LIKE '%TRINCATI PER PIPA%'", null);
                            // -1 means no source category was found, and then nothing is moved or
                            // deleted.
                            int idTriPipa = -1;
                            if (cursor.moveToFirst())
                                idTriPipa = cursor.getInt(0);
                            cursor.close();

                            cursor = dbModifica.rawQuery("SELECT  _id FROM tb_categorie WHERE descrizione LIKE '%TRINCIATI PER PIPA%'", null);
                            // Stays 0 when no target category exists, so the products of the
                            // source category are then moved to id_categoria 0 and the source is
                            // still deleted.
                            int idTriciPipa = 0;
                            if (cursor.moveToFirst())
                                idTriciPipa = cursor.getInt(0);
                            cursor.close();

                            ContentValues cv = new ContentValues();
                            // Example: source _id 12 and target _id 30: products with id_categoria
                            // 12 get 30, then category 12 is deleted.
                            if (idTriPipa != -1) {
                                cv.put("id_categoria", idTriciPipa);
                                dbModifica.update("tb_prodotti", cv, "id_categoria = " + idTriPipa, null);
                                dbModifica.delete("tb_categorie", "_id = " + idTriPipa, null);
                            }

                            // Same merge for the '%TRINCATI PER SIGARETTE%' and '%TRINCIATI PER
                            // SIGARETTE%' pair; cv is reused and its id_categoria value is
                            // overwritten.
                            cursor = dbModifica.rawQuery("SELECT  _id FROM tb_categorie WHERE descrizione LIKE '%TRINCATI PER SIGARETTE%'", null);
                            int idTriSigarette = -1;
                            if (cursor.moveToFirst())
                                idTriSigarette = cursor.getInt(0);
                            cursor.close();

                            cursor = dbModifica.rawQuery("SELECT  _id FROM tb_categorie WHERE descrizione LIKE '%TRINCIATI PER SIGARETTE%'", null);
                            int idTriciSigarette = 0;
                            if (cursor.moveToFirst())
                                idTriciSigarette = cursor.getInt(0);
                            cursor.close();
                            if (idTriSigarette != -1) {
                                cv.put("id_categoria", idTriciSigarette);
                                dbModifica.update("tb_prodotti", cv, "id_categoria = " + idTriSigarette, null);
                                dbModifica.delete("tb_categorie", "_id = " + idTriSigarette, null);
                            }
                        } catch (Exception e) {
                            DebugLogger.getInstance().writeException(e);
                        } finally {
                            if (cursor != null)
                                cursor.close();
                        }
                        try {
                            // Three product columns in one try, all starting at 0.
                            dbModifica.execSQL("ALTER TABLE tb_prodotti ADD COLUMN pezzixconfezione INTEGER NOT NULL DEFAULT 0");
                            dbModifica.execSQL("ALTER TABLE tb_prodotti ADD COLUMN prezzo_kg DOUBLE NOT NULL DEFAULT 0");
                            dbModifica.execSQL("ALTER TABLE tb_prodotti ADD COLUMN unmin_kg DOUBLE NOT NULL DEFAULT 0");
                        } catch (Exception e) {
                            DebugLogger.getInstance().writeException(e);
                        }
                        try {
                            // The two order tables are created in separate tries before the
                            // columns below are added to them.
                            dbModifica.execSQL(OrdineTabacchiTable.createTableScript());
                        } catch (Exception e) {
                            DebugLogger.getInstance().writeException(e);
                        }
                        try {
                            dbModifica.execSQL(OrdineTabacchiTestataTable.createTableScript());
                        } catch (Exception e) {
                            DebugLogger.getInstance().writeException(e);
                        }
                        try {
                            // Three columns in one try on tb_ordine_tabacchi; if the CREATE above
                            // already made kg_evasi, id_testa and kg_fabisogno are not added here.
                            dbModifica.execSQL("ALTER TABLE tb_ordine_tabacchi ADD COLUMN kg_evasi DOUBLE NOT NULL DEFAULT 0");
                            dbModifica.execSQL("ALTER TABLE tb_ordine_tabacchi ADD COLUMN id_testa INTEGER NOT NULL DEFAULT 0");
                            dbModifica.execSQL("ALTER TABLE tb_ordine_tabacchi ADD COLUMN kg_fabisogno DOUBLE NOT NULL DEFAULT 0");
                        } catch (Exception e) {
                            DebugLogger.getInstance().writeException(e);
                        }
                        try {
                            // movimentato and descrizione start as empty strings on existing order
                            // headers.
                            dbModifica.execSQL("ALTER TABLE tb_testata_ordine_tabacchi ADD COLUMN movimentato TEXT NOT NULL DEFAULT ''");
                            dbModifica.execSQL("ALTER TABLE tb_testata_ordine_tabacchi ADD COLUMN descrizione TEXT NOT NULL DEFAULT ''");
                        } catch (Exception e) {
                            DebugLogger.getInstance().writeException(e);
                        }
                        try {
                            // porta_cassetto_automatico starts at 0.
                            dbModifica.execSQL("ALTER TABLE tb_configurazione ADD COLUMN porta_cassetto_automatico INTEGER NOT NULL DEFAULT 0");
                        } catch (Exception e) {
                            DebugLogger.getInstance().writeException(e);
                        }
                        try {
                            // gestione_tallon starts at 0.
                            dbModifica.execSQL("ALTER TABLE tb_configurazione ADD COLUMN gestione_tallon INTEGER NOT NULL DEFAULT 0");
                        } catch (Exception e) {
                            DebugLogger.getInstance().writeException(e);
                        }
                        try {
                            // RaggruppamentoTallonTable is created before products get id_tallon
                            // 0.
                            dbModifica.execSQL(RaggruppamentoTallonTable.createTableScript());
                        } catch (Exception e) {
                            DebugLogger.getInstance().writeException(e);
                        }
                        try {
                            dbModifica.execSQL("ALTER TABLE tb_prodotti ADD COLUMN id_tallon INTEGER NOT NULL DEFAULT 0");
                        } catch (Exception e) {
                            DebugLogger.getInstance().writeException(e);
                        }
                        try {
                            // movimenti_gestionali and elimina_movimenti_gestionali start at 0 in
                            // separate tries, and the <910 rebuild copies both into the new
                            // tb_cassieri.
                            dbModifica.execSQL("ALTER TABLE tb_cassieri ADD COLUMN movimenti_gestionali INTEGER NOT NULL DEFAULT 0");
                        } catch (Exception e) {
                            DebugLogger.getInstance().writeException(e);
                        }
                        try {
                            dbModifica.execSQL("ALTER TABLE tb_cassieri ADD COLUMN elimina_movimenti_gestionali INTEGER NOT NULL DEFAULT 0");
                        } catch (Exception e) {
                            DebugLogger.getInstance().writeException(e);
                        }
                        try {
                            // Sets funzione_preconto to 0 on every configuration row with a
                            // positive _id.
                            dbModifica.execSQL("UPDATE tb_configurazione SET funzione_preconto =  0 WHERE _id > 0 ");
                        } catch (Exception e) {
                            DebugLogger.getInstance().writeException(e);
                        }

                        try {
                            // Existing rate rows get classificazione 0.
                            dbModifica.execSQL("ALTER TABLE tb_aliquote ADD COLUMN classificazione INTEGER NOT NULL DEFAULT 0");
                        } catch (Exception e) {
                            DebugLogger.getInstance().writeException(e);
                        }
                        try {
                            // xml70 and arrotondamento_dl start at 0 in separate tries.
                            dbModifica.execSQL("ALTER TABLE tb_configurazione ADD COLUMN xml70 INTEGER NOT NULL DEFAULT 0");
                        } catch (Exception e) {
                            DebugLogger.getInstance().writeException(e);
                        }
                        try {
                            dbModifica.execSQL("ALTER TABLE tb_configurazione ADD COLUMN arrotondamento_dl INTEGER NOT NULL DEFAULT 0");
                        } catch (Exception e) {
                            DebugLogger.getInstance().writeException(e);
                        }

                        try {
                            // Existing payment forms get taglio_minimo 0.
                            dbModifica.execSQL("ALTER TABLE tb_forme_pagamento ADD COLUMN taglio_minimo DOUBLE NOT NULL DEFAULT 0");
                        } catch (Exception e) {
                            DebugLogger.getInstance().writeException(e);
                        }
                        try {
                            // VenbanPaymentsTable is created here for databases that did not have
                            // it.
                            dbModifica.execSQL(VenbanPaymentsTable.createTableScript());
                        } catch (Exception e) {
                            DebugLogger.getInstance().writeException(e);
                        }
                        try {
                            // flag_segue_fattura on cashiers and segue_fattura on sales start at
                            // 0.
                            dbModifica.execSQL("ALTER TABLE tb_cassieri ADD COLUMN flag_segue_fattura INTEGER NOT NULL DEFAULT 0");
                        } catch (Exception e) {
                            DebugLogger.getInstance().writeException(e);
                        }
                        try {
                            dbModifica.execSQL("ALTER TABLE tb_venban ADD COLUMN segue_fattura INTEGER NOT NULL DEFAULT 0");
                        } catch (Exception e) {
                            DebugLogger.getInstance().writeException(e);
                        }
                        try {
                            // rapporto_finanziario_per_cassieri starts at 0.
                            dbModifica.execSQL("ALTER TABLE tb_cassieri ADD COLUMN rapporto_finanziario_per_cassieri INTEGER NOT NULL DEFAULT 0");
                        } catch (Exception e) {
                            DebugLogger.getInstance().writeException(e);
                        }
                        try {
                            // aliquota_vendita_generica starts at 1; the tb_voce_generica step
                            // further down copies it into each generic entry's id_iva.
                            dbModifica.execSQL("ALTER TABLE tb_configurazione ADD COLUMN voce_generica INTEGER NOT NULL DEFAULT 0");
                            dbModifica.execSQL("ALTER TABLE tb_configurazione ADD COLUMN attiva_voce_vendita_generica INTEGER NOT NULL DEFAULT 0");
                            dbModifica.execSQL("ALTER TABLE tb_configurazione ADD COLUMN aliquota_vendita_generica INTEGER NOT NULL DEFAULT 1");
                        } catch (Exception e) {
                            DebugLogger.getInstance().writeException(e);
                        }
                        try {
                            // The generic-entry table must exist before the id_iva column and the
                            // default row are added further down.
                            dbModifica.execSQL(VoceGenericaTable.createTableScript());
                        } catch (Exception e) {
                            DebugLogger.getInstance().writeException(e);
                        }
                        try {
                            // modifica_mov_trasmesso starts at 0 for cashiers; the same column is
                            // added to waiters near the end of this block.
                            dbModifica.execSQL("ALTER TABLE tb_cassieri ADD COLUMN modifica_mov_trasmesso INTEGER NOT NULL DEFAULT 0");
                        } catch (Exception e) {
                            DebugLogger.getInstance().writeException(e);
                        }
                        try {
                            // sconto_a_pagare starts at 0.
                            dbModifica.execSQL("ALTER TABLE tb_configurazione ADD COLUMN sconto_a_pagare INTEGER NOT NULL DEFAULT 0");
                        } catch (Exception e) {
                            DebugLogger.getInstance().writeException(e);
                        }
                        try {
                            // mod_mov_cassa and elimina_mod_cassa start at 0 in one try.
                            dbModifica.execSQL("ALTER TABLE tb_cassieri ADD COLUMN mod_mov_cassa INTEGER NOT NULL DEFAULT 0");
                            dbModifica.execSQL("ALTER TABLE tb_cassieri ADD COLUMN elimina_mod_cassa INTEGER NOT NULL DEFAULT 0");
                        } catch (Exception e) {
                            DebugLogger.getInstance().writeException(e);
                        }
                        try {
                            // operazione_apertura_cassetto starts at 0.
                            dbModifica.execSQL("ALTER TABLE tb_configurazione ADD COLUMN operazione_apertura_cassetto INTEGER NOT NULL DEFAULT 0");
                        } catch (Exception e) {
                            DebugLogger.getInstance().writeException(e);
                        }
                        try {
                            // Fourteen layout columns for tb_stp_comande in one try. If
                            // operatore_text_size already exists, none of the others are added by
                            // this try; numero_pezzi is the only one starting at 1.
                            dbModifica.execSQL("ALTER TABLE tb_stp_comande ADD COLUMN operatore_text_size INTEGER NOT NULL DEFAULT 0");
                            dbModifica.execSQL("ALTER TABLE tb_stp_comande ADD COLUMN operatore_align INTEGER NOT NULL DEFAULT 0");
                            dbModifica.execSQL("ALTER TABLE tb_stp_comande ADD COLUMN coperto_text_size INTEGER NOT NULL DEFAULT 0");
                            dbModifica.execSQL("ALTER TABLE tb_stp_comande ADD COLUMN coperto_align INTEGER NOT NULL DEFAULT 0");
                            dbModifica.execSQL("ALTER TABLE tb_stp_comande ADD COLUMN asporto_text_size INTEGER NOT NULL DEFAULT 0");
                            dbModifica.execSQL("ALTER TABLE tb_stp_comande ADD COLUMN asporto_align INTEGER NOT NULL DEFAULT 0");
                            dbModifica.execSQL("ALTER TABLE tb_stp_comande ADD COLUMN date_pezzi_text_size INTEGER NOT NULL DEFAULT 0");
                            dbModifica.execSQL("ALTER TABLE tb_stp_comande ADD COLUMN date_pezzi_align INTEGER NOT NULL DEFAULT 0");
                            dbModifica.execSQL("ALTER TABLE tb_stp_comande ADD COLUMN riga_vuota INTEGER NOT NULL DEFAULT 0");
                            dbModifica.execSQL("ALTER TABLE tb_stp_comande ADD COLUMN numero_pezzi INTEGER NOT NULL DEFAULT 1");
                            dbModifica.execSQL("ALTER TABLE tb_stp_comande ADD COLUMN varianti_commenti_text_size INTEGER NOT NULL DEFAULT 0");
                            dbModifica.execSQL("ALTER TABLE tb_stp_comande ADD COLUMN pietenze_align INTEGER NOT NULL DEFAULT 0");
                            dbModifica.execSQL("ALTER TABLE tb_stp_comande ADD COLUMN header_align INTEGER NOT NULL DEFAULT 0");
                            dbModifica.execSQL("ALTER TABLE tb_stp_comande ADD COLUMN varianti_commenti_align INTEGER NOT NULL DEFAULT 0");
                        } catch (Exception e) {
                            DebugLogger.getInstance().writeException(e);
                        }
                        try {
                            // The placement table must exist before the <910 conversion below
                            // writes one placement row per function key.
                            dbModifica.execSQL(PosizionamentoTastoFunzioniTable.createTableScript());
                        } catch (Exception e) {
                            DebugLogger.getInstance().writeException(e);
                        }
                        // Rebuilds tb_cassieri for databases older than 910 and turns thirteen
                        // permission columns of the old layout into function-key rows. The steps
                        // are rename to tmp_tb_cassieri, create the new layout, copy shared
                        // columns, read the old columns from the tmp table, insert keys, drop the
                        // tmp table. One try covers them all, so any failure skips the rest,
                        // including the DROP.
                        if (oldVersion < 910) {
                            try {
                                // position of the next function key for the current cashier
                                int ordine = 0;
                                dbModifica.execSQL("ALTER TABLE tb_cassieri RENAME TO tmp_tb_cassieri");
                                // MessageFormat fills {0} with the table name, {1} with the
                                // AUTOINCREMENT key, {2} and {3} with the two TEXT columns and {4}
                                // to {89} with INTEGER NOT NULL columns that have no default. The
                                // names that follow the pattern fill the placeholders in the same
                                // order, so adding a column needs both a new placeholder and a
                                // name at the same position. The pattern holds no single quotes,
                                // which MessageFormat would treat as quoting.
                                dbModifica.execSQL(MessageFormat.format("CREATE TABLE {0} ({1} INTEGER PRIMARY KEY AUTOINCREMENT,{2} TEXT NOT NULL,{3} TEXT NOT NULL,{4} INTEGER NOT NULL,{5} INTEGER NOT NULL,{6} INTEGER NOT NULL,{7} INTEGER NOT NULL,{8} INTEGER NOT NULL,{9} INTEGER NOT NULL,{10} INTEGER NOT NULL," +
                                                "{11} INTEGER NOT NULL,{12} INTEGER NOT NULL,{13} INTEGER NOT NULL,{14} INTEGER NOT NULL,{15} INTEGER NOT NULL,{16} INTEGER NOT NULL,{17} INTEGER NOT NULL,{18} INTEGER NOT NULL," +
                                                "{19} INTEGER NOT NULL,{20} INTEGER NOT NULL,{21} INTEGER NOT NULL,{22} INTEGER NOT NULL,{23} INTEGER NOT NULL,{24} INTEGER NOT NULL,{25} INTEGER NOT NULL,{26} INTEGER NOT NULL," +
                                                "{27} INTEGER NOT NULL,{28} INTEGER NOT NULL,{29} INTEGER NOT NULL,{30} INTEGER NOT NULL,{31} INTEGER NOT NULL,{32} INTEGER NOT NULL,{33} INTEGER NOT NULL,{34} INTEGER NOT NULL," +
                                                "{35} INTEGER NOT NULL,{36} INTEGER NOT NULL,{37} INTEGER NOT NULL,{38} INTEGER NOT NULL,{39} INTEGER NOT NULL,{40} INTEGER NOT NULL,{41} INTEGER NOT NULL,{42} INTEGER NOT NULL," +
                                                "{43} INTEGER NOT NULL,{44} INTEGER NOT NULL,{45} INTEGER NOT NULL,{46} INTEGER NOT NULL,{47} INTEGER NOT NULL,{48} INTEGER NOT NULL,{49} INTEGER NOT NULL,{50} INTEGER NOT NULL," +
                                                "{51} INTEGER NOT NULL,{52} INTEGER NOT NULL,{53} INTEGER NOT NULL,{54} INTEGER NOT NULL,{55} INTEGER NOT NULL,{56} INTEGER NOT NULL,{57} INTEGER NOT NULL,{58} INTEGER NOT NULL," +
                                                "{59} INTEGER NOT NULL,{60} INTEGER NOT NULL,{61} INTEGER NOT NULL,{62} INTEGER NOT NULL,{63} INTEGER NOT NULL,{64} INTEGER NOT NULL,{65} INTEGER NOT NULL,{66} INTEGER NOT NULL," +
                                                "{67} INTEGER NOT NULL,{68} INTEGER NOT NULL,{69} INTEGER NOT NULL,{70} INTEGER NOT NULL,{71} INTEGER NOT NULL,{72} INTEGER NOT NULL,{73} INTEGER NOT NULL,{74} INTEGER NOT NULL," +
                                                "{75} INTEGER NOT NULL,{76} INTEGER NOT NULL,{77} INTEGER NOT NULL,{78} INTEGER NOT NULL,{79} INTEGER NOT NULL,{80} INTEGER NOT NULL,{81} INTEGER NOT NULL,{82} INTEGER NOT NULL," +
                                                "{83} INTEGER NOT NULL,{84} INTEGER NOT NULL,{85} INTEGER NOT NULL,{86} INTEGER NOT NULL,{87} INTEGER NOT NULL,{88} INTEGER NOT NULL,{89} INTEGER NOT NULL);",
                                        "tb_cassieri", "_id", "nominativo", "password",
                                        "flag_contanti", "flag_carte", "flag_assegni", "flag_altro",
                                        "flag_credito", "flag_elimina_movimenti", "flag_elimina_fatture",
                                        "chiusura_fiscale", "flag_svuota_tbl", "apertura_cassetto",
                                        "flag_elimina_rigo", "flag_modifica_rigo", "flag_sconto_rigo",
                                        "flag_incrementa_qty", "flag_decrementa_qty", "flag_add_variante",
                                        "flag_remove_variante", "flag_add_commento", "flag_scontrino_fiscale",
                                        "flag_scontrino_non_fiscale", "flag_scontrino_cortesia", "flag_stampa_fattura",
                                        "flag_consulta_rapporto_finanziario", "flag_stampa_rapporto_finanziario",
                                        "flag_periodo_rapporto_finanziario",
                                        "flag_svuota_tavolo", "flag_dividi_tavolo", "flag_sposta_tavolo",
                                        "flag_unisci_tavolo", "flag_prenota_tavolo", "flag_svuota_tutti_tavoli",
                                        "flag_consulta_prenotazioni", "flag_stampa_dettaglio_prodotti_finanziario",
                                        "flag_cassieri", "flag_crea_aliquota", "flag_crea_categoria", "flag_crea_listino",
                                        "flag_crea_prodotto", "flag_crea_raggruppamento", "flag_modifica_aliquota",
                                        "flag_modifica_listino", "flag_modifica_prodotto", "flag_mofica_raggruppamento",
                                        "flag_modifica_categoria", "flag_elimina_aliquota", "flag_elimina_categoria",
                                        "flag_elimina_listino", "flag_elimina_prodotto", "flag_elimina_raggruppamento",
                                        "flag_configurazioni", "flag_crea_varianti", "flag_mofica_varianti",
                                        "flag_elimina_varianti", "flag_crea_commenti", "flag_mofica_commenti",
                                        "flag_elimina_commenti", "flag_crea_sale", "flag_mofica_sale", "flag_elimina_sale",
                                        "flag_crea_tavoli", "flag_mofica_tavoli", "flag_elimina_tavoli",
                                        "flag_crea_camerieri", "flag_mofica_camerieri", "flag_elimina_camerieri",
                                        "flag_crea_stampanti", "flag_mofica_stampanti", "flag_elimina_stampanti",
                                        "flag_u88", "flag_crea_clienti", "flag_modifica_clienti", "flag_elimina_clienti",
                                        "flag_turni", "flag_gestione_ordini_wydelivery", "flag_stampa_ordini_wydelivery",
                                        "flag_elimina_ordini_wydelivery", "flag_stati_ordini_wydelivery", "flag_scontrina_ordini_wydelivery",
                                        "movimenti_gestionali", "elimina_movimenti_gestionali", "flag_segue_fattura",
                                        "rapporto_finanziario_per_cassieri", "modifica_mov_trasmesso",
                                        "mod_mov_cassa", "elimina_mod_cassa", "flag_reso_manuale"));

                                // Copies every cashier into the new table column by column: the
                                // old flag_cnf value lands in chiusura_fiscale, and every other
                                // column keeps its name. The new columns have no defaults, so the
                                // SELECT must supply a value for every NOT NULL column it creates.
                                dbModifica.execSQL("INSERT INTO tb_cassieri(_id ,nominativo,password,flag_contanti,flag_carte,flag_assegni,flag_altro,flag_credito,flag_elimina_movimenti,flag_elimina_fatture,chiusura_fiscale,flag_svuota_tbl,apertura_cassetto,flag_elimina_rigo,flag_modifica_rigo,flag_sconto_rigo,flag_incrementa_qty,flag_decrementa_qty,flag_add_variante,flag_remove_variante,flag_add_commento,flag_scontrino_fiscale,flag_scontrino_non_fiscale,flag_scontrino_cortesia,flag_stampa_fattura,flag_consulta_rapporto_finanziario,flag_stampa_rapporto_finanziario,flag_periodo_rapporto_finanziario,flag_svuota_tavolo,flag_dividi_tavolo,flag_sposta_tavolo,flag_unisci_tavolo,flag_prenota_tavolo,flag_svuota_tutti_tavoli,flag_consulta_prenotazioni,flag_stampa_dettaglio_prodotti_finanziario,flag_cassieri,flag_crea_aliquota,flag_crea_categoria,flag_crea_listino,flag_crea_prodotto,flag_crea_raggruppamento,flag_modifica_aliquota,flag_modifica_listino,flag_modifica_prodotto,flag_mofica_raggruppamento,flag_modifica_categoria,flag_elimina_aliquota,flag_elimina_categoria,flag_elimina_listino,flag_elimina_prodotto,flag_elimina_raggruppamento,flag_configurazioni,flag_crea_varianti,flag_mofica_varianti,flag_elimina_varianti,flag_crea_commenti,flag_mofica_commenti,flag_elimina_commenti,flag_crea_sale,flag_mofica_sale,flag_elimina_sale,flag_crea_tavoli,flag_mofica_tavoli,flag_elimina_tavoli,flag_crea_camerieri,flag_mofica_camerieri,flag_elimina_camerieri,flag_crea_stampanti,flag_mofica_stampanti,flag_elimina_stampanti,flag_u88,flag_crea_clienti,flag_modifica_clienti,flag_elimina_clienti,flag_turni,flag_gestione_ordini_wydelivery,flag_stampa_ordini_wydelivery,flag_elimina_ordini_wydelivery,flag_stati_ordini_wydelivery,flag_scontrina_ordini_wydelivery,movimenti_gestionali,elimina_movimenti_gestionali,flag_segue_fattura,rapporto_finanziario_per_cassieri,modifica_mov_trasmesso,mod_mov_cassa,elimina_mod_cassa,flag_reso_manuale )  SELECT _id ,nominativo,password,flag_contanti,flag_carte,flag_assegni,flag_altro,flag_credito,flag_elimina_movimenti,flag_elimina_fatture,flag_cnf,flag_svuota_tbl,apertura_cassetto,flag_elimina_rigo,flag_modifica_rigo,flag_sconto_rigo,flag_incrementa_qty,flag_decrementa_qty,flag_add_variante,flag_remove_variante,flag_add_commento,flag_scontrino_fiscale,flag_scontrino_non_fiscale,flag_scontrino_cortesia,flag_stampa_fattura,flag_consulta_rapporto_finanziario,flag_stampa_rapporto_finanziario,flag_periodo_rapporto_finanziario,flag_svuota_tavolo,flag_dividi_tavolo,flag_sposta_tavolo,flag_unisci_tavolo,flag_prenota_tavolo,flag_svuota_tutti_tavoli,flag_consulta_prenotazioni,flag_stampa_dettaglio_prodotti_finanziario,flag_cassieri,flag_crea_aliquota,flag_crea_categoria,flag_crea_listino,flag_crea_prodotto,flag_crea_raggruppamento,flag_modifica_aliquota,flag_modifica_listino,flag_modifica_prodotto,flag_mofica_raggruppamento,flag_modifica_categoria,flag_elimina_aliquota,flag_elimina_categoria,flag_elimina_listino,flag_elimina_prodotto,flag_elimina_raggruppamento,flag_configurazioni,flag_crea_varianti,flag_mofica_varianti,flag_elimina_varianti,flag_crea_commenti,flag_mofica_commenti,flag_elimina_commenti,flag_crea_sale,flag_mofica_sale,flag_elimina_sale,flag_crea_tavoli,flag_mofica_tavoli,flag_elimina_tavoli,flag_crea_camerieri,flag_mofica_camerieri,flag_elimina_camerieri,flag_crea_stampanti,flag_mofica_stampanti,flag_elimina_stampanti,flag_u88,flag_crea_clienti,flag_modifica_clienti,flag_elimina_clienti,flag_turni,flag_gestione_ordini_wydelivery,flag_stampa_ordini_wydelivery,flag_elimina_ordini_wydelivery,flag_stati_ordini_wydelivery,flag_scontrina_ordini_wydelivery,movimenti_gestionali,elimina_movimenti_gestionali,flag_segue_fattura,rapporto_finanziario_per_cassieri,modifica_mov_trasmesso,mod_mov_cassa,elimina_mod_cassa,flag_reso_manuale FROM tmp_tb_cassieri");
                                // The old permission columns are read from the tmp table because
                                // the new layout no longer has them. Positions 1 to 13 of this
                                // cursor drive the branches below, and position 0 is the cashier
                                // id.
                                cursor = dbModifica.rawQuery("SELECT _id,annulla_conti,conti,annullo_operazione,flag_turni,flag_ristampa_comanda,flag_stposta_conto_nel_tavolo,reso,cambio_listino,magg_euro_totale,magg_perc_totale,sconto_euro_totale,sconto_perc_totale,importo_detrazione FROM tmp_tb_cassieri", null);
                                // Example for the position counter: a cashier with annulla_conti,
                                // conti, flag_turni and reso set gets ANNULLA_CONTI at 0, CONTI at
                                // 1, AVANZA_TURNO at 2, RISTAMPA_TURNO at 3 and RESO at 4. With
                                // annulla_conti off, CONTI starts at 0.
                                while (cursor.moveToNext()) {
                                    int idCassiere = cursor.getInt(0);
                                    if (cursor.getInt(1) == 1) {
                                        ContentValues cv = new ContentValues();
                                        cv.put("id_cassiere", idCassiere);
                                        cv.put("operazione", TastoFunzione.Operazione.getInt(TastoFunzione.Operazione.ANNULLA_CONTI));
                                        // insertWithOnConflict returns -1 when the insert fails,
                                        // so placement rows are written only for a key that was
                                        // stored: one tb_ordinamento_tasto_funzione row for each
                                        // TastoFunzione.Posizionamento value, all with the same
                                        // ordinamento.
                                        long IdTasto = dbModifica.insertWithOnConflict("tb_tasti_funzioni", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
                                        if (IdTasto > 0) {
                                            for (TastoFunzione.Posizionamento posizionamento : TastoFunzione.Posizionamento.values()) {
                                                cv = new ContentValues();
                                                cv.put("id_tasto", IdTasto);
                                                cv.put("ordinamento", 0);
                                                cv.put("visualizzazione", TastoFunzione.Posizionamento.getInt(posizionamento));
                                                dbModifica.insertWithOnConflict("tb_ordinamento_tasto_funzione", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
                                            }
                                        }
                                        // ANNULLA_CONTI is checked first, while ordine is still 0
                                        // for this cashier, so setting it to 1 has the same effect
                                        // as an increment.
                                        ordine = 1;
                                    }
                                    if (cursor.getInt(2) == 1) {
                                        ContentValues cv = new ContentValues();
                                        cv.put("id_cassiere", idCassiere);
                                        cv.put("operazione", TastoFunzione.Operazione.getInt(TastoFunzione.Operazione.CONTI));
                                        long IdTasto = dbModifica.insertWithOnConflict("tb_tasti_funzioni", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
                                        if (IdTasto > 0) {
                                            for (TastoFunzione.Posizionamento posizionamento : TastoFunzione.Posizionamento.values()) {
                                                cv = new ContentValues();
                                                cv.put("id_tasto", IdTasto);
                                                cv.put("ordinamento", ordine);
                                                cv.put("visualizzazione", TastoFunzione.Posizionamento.getInt(posizionamento));
                                                dbModifica.insertWithOnConflict("tb_ordinamento_tasto_funzione", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
                                            }
                                        }
                                        // The counter advances after the branch whether or not the
                                        // key insert succeeded.
                                        ordine++;
                                    }
                                    if (cursor.getInt(3) == 1) {
                                        ContentValues cv = new ContentValues();
                                        cv.put("id_cassiere", idCassiere);
                                        cv.put("operazione", TastoFunzione.Operazione.getInt(TastoFunzione.Operazione.ANNULLO_OPERAZIONE));
                                        long IdTasto = dbModifica.insertWithOnConflict("tb_tasti_funzioni", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
                                        if (IdTasto > 0) {
                                            for (TastoFunzione.Posizionamento posizionamento : TastoFunzione.Posizionamento.values()) {
                                                cv = new ContentValues();
                                                cv.put("id_tasto", IdTasto);
                                                cv.put("ordinamento", ordine);
                                                cv.put("visualizzazione", TastoFunzione.Posizionamento.getInt(posizionamento));
                                                dbModifica.insertWithOnConflict("tb_ordinamento_tasto_funzione", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
                                            }
                                        }
                                        ordine++;
                                    }
                                    // flag_turni yields two keys: AVANZA_TURNO at ordine and
                                    // RISTAMPA_TURNO at ordine + 1, which is why the counter then
                                    // moves by 2.
                                    if (cursor.getInt(4) == 1) {
                                        ContentValues cv = new ContentValues();
                                        cv.put("id_cassiere", idCassiere);
                                        cv.put("operazione", TastoFunzione.Operazione.getInt(TastoFunzione.Operazione.AVANZA_TURNO));
                                        long IdTasto = dbModifica.insertWithOnConflict("tb_tasti_funzioni", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
                                        if (IdTasto > 0) {
                                            for (TastoFunzione.Posizionamento posizionamento : TastoFunzione.Posizionamento.values()) {
                                                cv = new ContentValues();
                                                cv.put("id_tasto", IdTasto);
                                                cv.put("ordinamento", ordine);
                                                cv.put("visualizzazione", TastoFunzione.Posizionamento.getInt(posizionamento));
                                                dbModifica.insertWithOnConflict("tb_ordinamento_tasto_funzione", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
                                            }
                                        }
                                        // cv is replaced with a fresh ContentValues for the second
                                        // key, because the placement loop above left it holding a
                                        // placement row.
                                        cv = new ContentValues();
                                        cv.put("id_cassiere", idCassiere);
                                        cv.put("operazione", TastoFunzione.Operazione.getInt(TastoFunzione.Operazione.RISTAMPA_TURNO));
                                        IdTasto = dbModifica.insertWithOnConflict("tb_tasti_funzioni", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
                                        if (IdTasto > 0) {
                                            for (TastoFunzione.Posizionamento posizionamento : TastoFunzione.Posizionamento.values()) {
                                                cv = new ContentValues();
                                                cv.put("id_tasto", IdTasto);
                                                cv.put("ordinamento", ordine + 1);
                                                cv.put("visualizzazione", TastoFunzione.Posizionamento.getInt(posizionamento));
                                                dbModifica.insertWithOnConflict("tb_ordinamento_tasto_funzione", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
                                            }
                                        }
                                        ordine += 2;
                                    }
                                    if (cursor.getInt(5) == 1) {
                                        ContentValues cv = new ContentValues();
                                        cv.put("id_cassiere", idCassiere);
                                        cv.put("operazione", TastoFunzione.Operazione.getInt(TastoFunzione.Operazione.RISTAMPA_COMANDA));
                                        long IdTasto = dbModifica.insertWithOnConflict("tb_tasti_funzioni", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
                                        if (IdTasto > 0) {
                                            for (TastoFunzione.Posizionamento posizionamento : TastoFunzione.Posizionamento.values()) {
                                                cv = new ContentValues();
                                                cv.put("id_tasto", IdTasto);
                                                cv.put("ordinamento", ordine);
                                                cv.put("visualizzazione", TastoFunzione.Posizionamento.getInt(posizionamento));
                                                dbModifica.insertWithOnConflict("tb_ordinamento_tasto_funzione", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
                                            }
                                        }
                                        ordine++;
                                    }
                                    if (cursor.getInt(6) == 1) {
                                        ContentValues cv = new ContentValues();
                                        cv.put("id_cassiere", idCassiere);
                                        cv.put("operazione", TastoFunzione.Operazione.getInt(TastoFunzione.Operazione.SPOSTA_NEL_TAVOLO));
                                        long IdTasto = dbModifica.insertWithOnConflict("tb_tasti_funzioni", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
                                        if (IdTasto > 0) {
                                            for (TastoFunzione.Posizionamento posizionamento : TastoFunzione.Posizionamento.values()) {
                                                cv = new ContentValues();
                                                cv.put("id_tasto", IdTasto);
                                                cv.put("ordinamento", ordine);
                                                cv.put("visualizzazione", TastoFunzione.Posizionamento.getInt(posizionamento));
                                                dbModifica.insertWithOnConflict("tb_ordinamento_tasto_funzione", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
                                            }
                                        }
                                        ordine++;
                                    }
                                    if (cursor.getInt(7) == 1) {
                                        ContentValues cv = new ContentValues();
                                        cv.put("id_cassiere", idCassiere);
                                        cv.put("operazione", TastoFunzione.Operazione.getInt(TastoFunzione.Operazione.RESO));
                                        long IdTasto = dbModifica.insertWithOnConflict("tb_tasti_funzioni", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
                                        if (IdTasto > 0) {
                                            for (TastoFunzione.Posizionamento posizionamento : TastoFunzione.Posizionamento.values()) {
                                                cv = new ContentValues();
                                                cv.put("id_tasto", IdTasto);
                                                cv.put("ordinamento", ordine);
                                                cv.put("visualizzazione", TastoFunzione.Posizionamento.getInt(posizionamento));
                                                dbModifica.insertWithOnConflict("tb_ordinamento_tasto_funzione", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
                                            }
                                        }
                                        ordine++;
                                    }
                                    if (cursor.getInt(8) == 1) {
                                        ContentValues cv = new ContentValues();
                                        cv.put("id_cassiere", idCassiere);
                                        cv.put("operazione", TastoFunzione.Operazione.getInt(TastoFunzione.Operazione.CAMBIO_LISTINO));
                                        long IdTasto = dbModifica.insertWithOnConflict("tb_tasti_funzioni", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
                                        if (IdTasto > 0) {
                                            for (TastoFunzione.Posizionamento posizionamento : TastoFunzione.Posizionamento.values()) {
                                                cv = new ContentValues();
                                                cv.put("id_tasto", IdTasto);
                                                cv.put("ordinamento", ordine);
                                                cv.put("visualizzazione", TastoFunzione.Posizionamento.getInt(posizionamento));
                                                dbModifica.insertWithOnConflict("tb_ordinamento_tasto_funzione", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
                                            }
                                        }
                                        ordine++;
                                    }
                                    if (cursor.getInt(9) == 1) {
                                        ContentValues cv = new ContentValues();
                                        cv.put("id_cassiere", idCassiere);
                                        cv.put("operazione", TastoFunzione.Operazione.getInt(TastoFunzione.Operazione.MAG_EUR_TOT));
                                        long IdTasto = dbModifica.insertWithOnConflict("tb_tasti_funzioni", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
                                        if (IdTasto > 0) {
                                            for (TastoFunzione.Posizionamento posizionamento : TastoFunzione.Posizionamento.values()) {
                                                cv = new ContentValues();
                                                cv.put("id_tasto", IdTasto);
                                                cv.put("ordinamento", ordine);
                                                cv.put("visualizzazione", TastoFunzione.Posizionamento.getInt(posizionamento));
                                                dbModifica.insertWithOnConflict("tb_ordinamento_tasto_funzione", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
                                            }
                                        }
                                        ordine++;
                                    }

                                    if (cursor.getInt(10) == 1) {
                                        ContentValues cv = new ContentValues();
                                        cv.put("id_cassiere", idCassiere);
                                        cv.put("operazione", TastoFunzione.Operazione.getInt(TastoFunzione.Operazione.MAG_PERC_TOT));
                                        long IdTasto = dbModifica.insertWithOnConflict("tb_tasti_funzioni", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
                                        if (IdTasto > 0) {
                                            for (TastoFunzione.Posizionamento posizionamento : TastoFunzione.Posizionamento.values()) {
                                                cv = new ContentValues();
                                                cv.put("id_tasto", IdTasto);
                                                cv.put("ordinamento", ordine);
                                                cv.put("visualizzazione", TastoFunzione.Posizionamento.getInt(posizionamento));
                                                dbModifica.insertWithOnConflict("tb_ordinamento_tasto_funzione", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
                                            }
                                        }
                                        ordine++;
                                    }

                                    if (cursor.getInt(11) == 1) {
                                        ContentValues cv = new ContentValues();
                                        cv.put("id_cassiere", idCassiere);
                                        cv.put("operazione", TastoFunzione.Operazione.getInt(TastoFunzione.Operazione.SCONTO_EUR_TOT));
                                        long IdTasto = dbModifica.insertWithOnConflict("tb_tasti_funzioni", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
                                        if (IdTasto > 0) {
                                            for (TastoFunzione.Posizionamento posizionamento : TastoFunzione.Posizionamento.values()) {
                                                cv = new ContentValues();
                                                cv.put("id_tasto", IdTasto);
                                                cv.put("ordinamento", ordine);
                                                cv.put("visualizzazione", TastoFunzione.Posizionamento.getInt(posizionamento));
                                                dbModifica.insertWithOnConflict("tb_ordinamento_tasto_funzione", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
                                            }
                                        }
                                        ordine++;
                                    }
                                    if (cursor.getInt(12) == 1) {
                                        ContentValues cv = new ContentValues();
                                        cv.put("id_cassiere", idCassiere);
                                        cv.put("operazione", TastoFunzione.Operazione.getInt(TastoFunzione.Operazione.SCONTO_PERC_TOT));
                                        long IdTasto = dbModifica.insertWithOnConflict("tb_tasti_funzioni", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
                                        if (IdTasto > 0) {
                                            for (TastoFunzione.Posizionamento posizionamento : TastoFunzione.Posizionamento.values()) {
                                                cv = new ContentValues();
                                                cv.put("id_tasto", IdTasto);
                                                cv.put("ordinamento", ordine);
                                                cv.put("visualizzazione", TastoFunzione.Posizionamento.getInt(posizionamento));
                                                dbModifica.insertWithOnConflict("tb_ordinamento_tasto_funzione", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
                                            }
                                        }
                                        ordine++;
                                    }
                                    // IMPORTO_DETRAZIONE is the last branch, so the counter is not
                                    // advanced after it; the reset below starts the next cashier
                                    // at 0.
                                    if (cursor.getInt(13) == 1) {
                                        ContentValues cv = new ContentValues();
                                        cv.put("id_cassiere", idCassiere);
                                        cv.put("operazione", TastoFunzione.Operazione.getInt(TastoFunzione.Operazione.IMPORTO_DETRAZIONE));
                                        long IdTasto = dbModifica.insertWithOnConflict("tb_tasti_funzioni", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
                                        if (IdTasto > 0) {
                                            for (TastoFunzione.Posizionamento posizionamento : TastoFunzione.Posizionamento.values()) {
                                                cv = new ContentValues();
                                                cv.put("id_tasto", IdTasto);
                                                cv.put("ordinamento", ordine);
                                                cv.put("visualizzazione", TastoFunzione.Posizionamento.getInt(posizionamento));
                                                dbModifica.insertWithOnConflict("tb_ordinamento_tasto_funzione", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
                                            }
                                        }
                                    }
                                    ordine = 0;
                                }
                                // Reached only when every step above succeeded; after any failure
                                // tmp_tb_cassieri is left in place.
                                dbModifica.execSQL("DROP TABLE tmp_tb_cassieri");
                            } catch (Exception e) {
                                DebugLogger.getInstance().writeException(e);
                            } finally {
                                if (cursor != null)
                                    cursor.close();
                            }
                        }
                        try {
                            // Six tables in one try; the <945 rebuild below needs
                            // tb_fidelity_profilo and tb_professione from here, so a failure on
                            // the first CREATE also affects that rebuild.
                            dbModifica.execSQL(FidelityProfiloTable.createTableScript());
                            dbModifica.execSQL(FidelityPremiTable.createTableScript());
                            dbModifica.execSQL(FidelityPuntiTable.createTableScript());
                            dbModifica.execSQL(FidelityRaggruppamentoEscludiTable.createTableScript());
                            dbModifica.execSQL(FidelityRaggruppamentoPuntiTable.createTableScript());
                            dbModifica.execSQL(ProfessioneTable.createTableScript());
                        } catch (Exception e) {
                            DebugLogger.getInstance().writeException(e);
                        }

                        // Rebuilds tb_fidelity for databases older than 945, moving each card's
                        // sconto and professione text into profile and profession rows that the
                        // new card rows reference by id. The rename and the create each have their
                        // own try, but the three INSERTs and the DROP share the outer one, so a
                        // failed insert keeps tmp_tb_fidelity.
                        if (oldVersion < 945) {
                            try {
                                try {
                                    dbModifica.execSQL("ALTER TABLE tb_fidelity RENAME TO tmp_tb_fidelity");
                                } catch (Exception e) {
                                    DebugLogger.getInstance().writeException(e);
                                }
                                try {
                                    // The placeholders {0} to {19} match the names listed with
                                    // their index comments. data_ins defaults to
                                    // CURRENT_TIMESTAMP, and the copy below does not supply it, so
                                    // copied cards get the upgrade time as insertion date.
                                    dbModifica.execSQL(MessageFormat.format("CREATE TABLE {0} ("
                                                    + "{1} INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT," + "{2} TEXT NOT NULL,"
                                                    + "{3} TEXT NOT NULL," + "{4} INTEGER NOT NULL," + "{5} TEXT NOT NULL," + "{6} TEXT NOT NULL,"
                                                    + "{7} TEXT NOT NULL," + "{8} TEXT NOT NULL," + "{9} TEXT NOT NULL,"
                                                    + "{10} TEXT NOT NULL," + "{11} TEXT NOT NULL," + "{12} INTEGER NOT NULL,"
                                                    + "{13} INTEGER NOT NULL," + "{14} TEXT NOT NULL,"
                                                    + "{15} TEXT NOT NULL," + "{16} TEXT NOT NULL," + "{17} INTEGER NOT NULL,"
                                                    + "{18} DATETIME NOT NULL DEFAULT CURRENT_TIMESTAMP,"
                                                    + "{19} TEXT NOT NULL " + ");", "tb_fidelity", /* 0 */
                                            "_id", /* 1 */
                                            "nome", /* 2 */
                                            "cognome", /* 3 */
                                            "sesso", /* 4 */
                                            "data_nascita", /* 5 */
                                            "indirizzo", /* 6 */
                                            "cap", /* 7 */
                                            "city", /* 8 */
                                            "provincia", /* 9 */
                                            "phone", /* 10 */
                                            "email", /* 11 */
                                            "id_cassiere", /* 12 */
                                            "id_professione", /* 13 */
                                            "note", /* 14 */
                                            "fidelity_card", /* 15 */
                                            "country_id", /* 16 */
                                            "id_profilo", /* 17 */
                                            "data_ins", /* 18 */
                                            "cellulare")); /* 19 */
                                } catch (Exception e) {
                                    DebugLogger.getInstance().writeException(e);
                                }
                                // bisogna aggiornare anche le tabelle dipendenti e cioe TB PROFESSIONI , TB PROFILI //
                                dbModifica.execSQL("INSERT INTO tb_fidelity_profilo(sconto,descrizione,prefisso,type_profilo,type_calcolo_punti,report_gift,periodo_scadenza,riepilogo_fine_scontrino, id_aliquota,invio_email)"
                                        + " SELECT DISTINCT sconto,'PROFILO SCONTO ' || sconto || ' % ','00',4,0,0,-1,0,0,-1"
                                        + " FROM tmp_tb_fidelity");
                                // Each distinct non-empty professione becomes a tb_professione
                                // row. Cards with an empty value get -1 through the IFNULL in the
                                // copy, because the LEFT JOIN finds no row for them.
                                dbModifica.execSQL("INSERT INTO tb_professione(descrizione) "
                                        + "SELECT DISTINCT professione FROM tmp_tb_fidelity WHERE professione <> ''");
                                // Copies each old card and keeps its _id. sesso becomes 1 for
                                // 'FEMMINA' or 'Femmina' and 2 for anything else, including other
                                // casings and empty text; cellulare takes the old phone.
                                // id_profilo comes from the INNER JOIN on sconto, so a card is
                                // copied only if a profile with its sconto exists. Example: old
                                // sconto values 5 and 10 produced two profiles above, described
                                // 'PROFILO SCONTO 5 % ' and 'PROFILO SCONTO 10 % ', and each card
                                // joins the one with its own value.
                                dbModifica.execSQL("INSERT INTO tb_fidelity(_id,nome,cognome,sesso,data_nascita,indirizzo,cap,city,provincia,phone,email,id_cassiere,id_professione,note,fidelity_card,country_id,cellulare,id_profilo)"
                                        + " SELECT "
                                        + "tmp_tb_fidelity._id,"
                                        + "tmp_tb_fidelity.nome,"
                                        + "tmp_tb_fidelity.cognome,"
                                        + "CASE WHEN tmp_tb_fidelity.sesso IN ('FEMMINA','Femmina') THEN 1 " + "ELSE 2 " + "END ,"
                                        + "tmp_tb_fidelity.data_nascita,"
                                        + "tmp_tb_fidelity.indirizzo,"
                                        + "tmp_tb_fidelity.cap,"
                                        + "tmp_tb_fidelity.city,"
                                        + "tmp_tb_fidelity.provincia,"
                                        + "tmp_tb_fidelity.phone,"
                                        + "tmp_tb_fidelity.email,"
                                        + "tmp_tb_fidelity.id_cassiere,"
                                        + "IFNULL(tb_professione._id,-1),"
                                        + "tmp_tb_fidelity.note,"
                                        + "tmp_tb_fidelity.fidelity_card,"
                                        + "tmp_tb_fidelity.country_id,"
                                        + "tmp_tb_fidelity.phone,"
                                        + "tb_fidelity_profilo._id"
                                        + " FROM  tmp_tb_fidelity"
                                        + " INNER JOIN tb_fidelity_profilo ON "
                                        + "tmp_tb_fidelity.sconto = tb_fidelity_profilo.sconto"
                                        + " LEFT JOIN tb_professione ON "
                                        + "tmp_tb_fidelity.professione = tb_professione.descrizione");
                                // Reached only when all three inserts succeeded.
                                dbModifica.execSQL("DROP TABLE tmp_tb_fidelity");
                            } catch (Exception e) {
                                DebugLogger.getInstance().writeException(e);
                            }
                        }
                        try {
                            // The gift-card tables are created together; the first failure skips
                            // the other two.
                            dbModifica.execSQL(GiftCardTable.createTableScript());
                            dbModifica.execSQL(StoricoGiftCardTable.createTableScript());
                            dbModifica.execSQL(VenbanGiftCardTable.createTableScript());
                        } catch (Exception e) {
                            DebugLogger.getInstance().writeException(e);
                        }
                        try {
                            // chiusura_contanti and gestione_scorte start at 1 for every cashier;
                            // gestione_scorte later decides the six stock permissions added
                            // further down.
                            dbModifica.execSQL("ALTER TABLE tb_cassieri ADD COLUMN chiusura_contanti INTEGER NOT NULL DEFAULT 1");
                        } catch (Exception e) {
                            DebugLogger.getInstance().writeException(e);
                        }
                        try {
                            dbModifica.execSQL("ALTER TABLE tb_cassieri ADD COLUMN gestione_scorte INTEGER NOT NULL DEFAULT 1");
                        } catch (Exception e) {
                            DebugLogger.getInstance().writeException(e);
                        }
                        try {
                            // Twenty card permissions in one try. All start at 1 except
                            // ricerca_fidelity and ricerca_gift_card, which start at 0; a failure
                            // on the first skips the rest.
                            dbModifica.execSQL("ALTER TABLE tb_cassieri ADD COLUMN consulta_mov_fidelity INTEGER NOT NULL DEFAULT 1");
                            dbModifica.execSQL("ALTER TABLE tb_cassieri ADD COLUMN consulta_mov_gift INTEGER NOT NULL DEFAULT 1");
                            dbModifica.execSQL("ALTER TABLE tb_cassieri ADD COLUMN ricerca_fidelity INTEGER NOT NULL DEFAULT 0");
                            dbModifica.execSQL("ALTER TABLE tb_cassieri ADD COLUMN genera_pdf_gift INTEGER NOT NULL DEFAULT 1");
                            dbModifica.execSQL("ALTER TABLE tb_cassieri ADD COLUMN genera_pdf_fidelity INTEGER NOT NULL DEFAULT 1");
                            dbModifica.execSQL("ALTER TABLE tb_cassieri ADD COLUMN new_fidelity INTEGER NOT NULL DEFAULT 1");
                            dbModifica.execSQL("ALTER TABLE tb_cassieri ADD COLUMN edit_fidelity INTEGER NOT NULL DEFAULT 1");
                            dbModifica.execSQL("ALTER TABLE tb_cassieri ADD COLUMN delete_fidelity INTEGER NOT NULL DEFAULT 1");
                            dbModifica.execSQL("ALTER TABLE tb_cassieri ADD COLUMN edit_punti INTEGER NOT NULL DEFAULT 1");
                            dbModifica.execSQL("ALTER TABLE tb_cassieri ADD COLUMN funzioni_fidelity INTEGER NOT NULL DEFAULT 1");
                            dbModifica.execSQL("ALTER TABLE tb_cassieri ADD COLUMN new_profilo_card INTEGER NOT NULL DEFAULT 1");
                            dbModifica.execSQL("ALTER TABLE tb_cassieri ADD COLUMN edit_profilo_card INTEGER NOT NULL DEFAULT 1");
                            dbModifica.execSQL("ALTER TABLE tb_cassieri ADD COLUMN delete_profilo_card INTEGER NOT NULL DEFAULT 1");
                            dbModifica.execSQL("ALTER TABLE tb_cassieri ADD COLUMN new_gift_card INTEGER NOT NULL DEFAULT 1");
                            dbModifica.execSQL("ALTER TABLE tb_cassieri ADD COLUMN edit_gift_card INTEGER NOT NULL DEFAULT 1");
                            dbModifica.execSQL("ALTER TABLE tb_cassieri ADD COLUMN delete_gift_card INTEGER NOT NULL DEFAULT 1");
                            dbModifica.execSQL("ALTER TABLE tb_cassieri ADD COLUMN pagamento_gift_card INTEGER NOT NULL DEFAULT 1");
                            dbModifica.execSQL("ALTER TABLE tb_cassieri ADD COLUMN ristampa_gift_card INTEGER NOT NULL DEFAULT 1");
                            dbModifica.execSQL("ALTER TABLE tb_cassieri ADD COLUMN ricerca_gift_card INTEGER NOT NULL DEFAULT 0");
                            dbModifica.execSQL("ALTER TABLE tb_cassieri ADD COLUMN usa_gift_card_scaduta INTEGER NOT NULL DEFAULT 1");
                        } catch (Exception e) {
                            DebugLogger.getInstance().writeException(e);
                        }
                        try {
                            // stampa_varianti_scontrino starts at 1.
                            dbModifica.execSQL("ALTER TABLE tb_configurazione ADD COLUMN stampa_varianti_scontrino INTEGER NOT NULL DEFAULT 1");
                        } catch (Exception e) {
                            DebugLogger.getInstance().writeException(e);
                        }
                        // Rebuilds tb_contatori for databases older than 926: the old
                        // contatore_fattura becomes contantore with tipo_contantore 1,
                        // data_contatore_fattura takes DateController.currentYear() written into
                        // the SQL, and serie_fattura is copied. These statements have no try, so a
                        // failure here leaves upgradeDb through the outer catch and stops the
                        // upgrade.
                        if (oldVersion < 926) {
                            dbModifica.execSQL("ALTER TABLE tb_contatori RENAME TO tmp_tb_contatori");
                            dbModifica.execSQL(ContatoriTable.createTableScript());
                            dbModifica.execSQL("INSERT INTO tb_contatori (contantore,tipo_contantore,data_contatore_fattura,serie_fattura) SELECT contatore_fattura,1," +
                                    DateController.currentYear() + ",serie_fattura FROM tmp_tb_contatori"
                            );
                        }
                        try {
                            // Both date columns take the upgrade day as a fixed default, so
                            // existing point records all show that day.
                            dbModifica.execSQL("ALTER TABLE tb_fidelity_punti ADD COLUMN data_punti_guadagnati DATETIME NOT NULL DEFAULT '" + DateController.internToday() + "'");
                            dbModifica.execSQL("ALTER TABLE tb_fidelity_punti ADD COLUMN data_punti_usati DATETIME NOT NULL DEFAULT '" + DateController.internToday() + "'");
                        } catch (Exception e) {
                            DebugLogger.getInstance().writeException(e);
                        }
                        try {
                            // margini_punti starts at 0 on existing profiles.
                            dbModifica.execSQL("ALTER TABLE tb_fidelity_profilo ADD COLUMN margini_punti INTEGER NOT NULL DEFAULT 0");
                        } catch (Exception e) {
                            DebugLogger.getInstance().writeException(e);
                        }
                        try {
                            // The table of excluded groups for comanda summaries is created on its
                            // own.
                            dbModifica.execSQL(StpComandeRiepilogaRaggrupamentiEsclusiTable.createTableScript());
                        } catch (Exception e) {
                            DebugLogger.getInstance().writeException(e);
                        }
                        try {
                            // gift_pdf_rilascio and fidelity_pdf_rilascio start at 1.
                            dbModifica.execSQL("ALTER TABLE tb_cassieri ADD COLUMN gift_pdf_rilascio INTEGER NOT NULL DEFAULT 1");
                            dbModifica.execSQL("ALTER TABLE tb_cassieri ADD COLUMN fidelity_pdf_rilascio INTEGER NOT NULL DEFAULT 1");
                        } catch (Exception e) {
                            DebugLogger.getInstance().writeException(e);
                        }
                        try {
                            // profilo_default starts at 0; popuplateFirstPrepagata later inserts a
                            // profile with profilo_default 1.
                            dbModifica.execSQL("ALTER TABLE tb_fidelity_profilo ADD COLUMN profilo_default INTEGER NOT NULL DEFAULT 0");
                        } catch (Exception e) {
                            DebugLogger.getInstance().writeException(e);
                        }
                        try {
                            dbModifica.execSQL(DefaultCampiTable.createTableScript());
                            // Three default-field rows for FIDELITY: NOME, COGNOME and
                            // DATANASCITA. The values stored are enum ordinals, so reordering
                            // TipoConfigurazione or Campi constants changes what these rows mean.
                            // If the table's CREATE fails because it already exists, these inserts
                            // are skipped too.
                            dbModifica.execSQL("INSERT INTO tb_default_campi(tipologia,campo) " +
                                    "VALUES (" + DefultCampiConfigurazione.TipoConfigurazione.FIDELITY.ordinal() + "," + DefultCampiConfigurazione.Campi.NOME.ordinal() + ")");
                            dbModifica.execSQL("INSERT INTO tb_default_campi(tipologia,campo) " +
                                    "VALUES (" + DefultCampiConfigurazione.TipoConfigurazione.FIDELITY.ordinal() + "," + DefultCampiConfigurazione.Campi.COGNOME.ordinal() + ")");
                            dbModifica.execSQL("INSERT INTO tb_default_campi(tipologia,campo) " +
                                    "VALUES (" + DefultCampiConfigurazione.TipoConfigurazione.FIDELITY.ordinal() + "," + DefultCampiConfigurazione.Campi.DATANASCITA.ordinal() + ")");
                        } catch (Exception e) {
                            DebugLogger.getInstance().writeException(e);
                        }
                        try {
                            // The default texts use the typographic apostrophe ’, not the ASCII
                            // quote, so they do not end the SQL literal; each \n puts a real line
                            // break into the stored text.
                            dbModifica.execSQL("ALTER TABLE tb_configurazione ADD COLUMN normativa_giftcard TEXT NOT NULL DEFAULT 'La gift Card è valida solo nel negozio di rilascio per l’acquisto dei prodotti offerti in vendita nel punto vendita.\nL’acquisto e/o l’uso di questa gift Card comporta l’accettazione dei relativi termini e condizioni," +
                                    "messi a disposizione del cliente al momento dell’acquisto della Carta ed anche disponibile nel punto vendita.'");
                            dbModifica.execSQL("ALTER TABLE tb_configurazione ADD COLUMN normativa_fidelity TEXT NOT NULL DEFAULT 'La fidelity card è personale,non cedibile e non può essere usata  come carta di pagamento.\n" +
                                    "Per comunicazioni o in caso di smarrimento può rivolgersi in negozio.\n" +
                                    "La card è utilizzabile solo nel negozio di rilascio.'");
                            // url_logo starts empty; all three columns share the try, so a failure
                            // on normativa_giftcard skips the other two.
                            dbModifica.execSQL("ALTER TABLE tb_configurazione ADD COLUMN url_logo TEXT NOT NULL DEFAULT ''");
                        } catch (Exception e) {
                            DebugLogger.getInstance().writeException(e);
                        }
                        try {
                            // raggruppa_movimenti starts at 0.
                            dbModifica.execSQL("ALTER TABLE tb_stp_comande ADD COLUMN raggruppa_movimenti INTEGER NOT NULL DEFAULT 0");
                        } catch (Exception e) {
                            DebugLogger.getInstance().writeException(e);
                        }
                        try {
                            // The category modified date takes the upgrade day as a fixed default.
                            dbModifica.execSQL("ALTER TABLE tb_categorie ADD COLUMN modified DATETIME NOT NULL DEFAULT '" + DateController.internToday() + "'");
                        } catch (Exception e) {
                            DebugLogger.getInstance().writeException(e);
                        }
                        try {
                            // show_messaggi is added to waiters and cashiers in separate tries,
                            // starting at 0.
                            dbModifica.execSQL("ALTER TABLE tb_camerieri ADD COLUMN show_messaggi INTEGER NOT NULL DEFAULT 0");
                        } catch (Exception e) {
                            DebugLogger.getInstance().writeException(e);
                        }
                        try {
                            dbModifica.execSQL("ALTER TABLE tb_cassieri ADD COLUMN show_messaggi INTEGER NOT NULL DEFAULT 0");
                        } catch (Exception e) {
                            DebugLogger.getInstance().writeException(e);
                        }
                        try {
                            // update_tabacco_desc starts at 1.
                            dbModifica.execSQL("ALTER TABLE tb_configurazione ADD COLUMN update_tabacco_desc INTEGER NOT NULL DEFAULT 1");
                        } catch (Exception e) {
                            DebugLogger.getInstance().writeException(e);
                        }
                        try {
                            // stampa_cassiere and stampa_tavolo_sala each start at 1.
                            dbModifica.execSQL("ALTER TABLE tb_configurazione ADD COLUMN stampa_cassiere INTEGER NOT NULL DEFAULT 1");
                        } catch (Exception e) {
                            DebugLogger.getInstance().writeException(e);
                        }
                        try {
                            dbModifica.execSQL("ALTER TABLE tb_configurazione ADD COLUMN stampa_tavolo_sala INTEGER NOT NULL DEFAULT 1");
                        } catch (Exception e) {
                            DebugLogger.getInstance().writeException(e);
                        }
                        try {
                            // Five columns in one try; updateConfiguration later packs
                            // ip_router_argentea, porta_router_argentea, rupp_satispay and
                            // copie_ricevute_satispay into the extra settings of a tb_conf_pos
                            // row.
                            dbModifica.execSQL("ALTER TABLE tb_configurazione ADD COLUMN ip_router_argentea TEXT NOT NULL DEFAULT ''");
                            dbModifica.execSQL("ALTER TABLE tb_configurazione ADD COLUMN porta_router_argentea INTEGER NOT NULL DEFAULT 0");
                            dbModifica.execSQL("ALTER TABLE tb_configurazione ADD COLUMN rupp_satispay TEXT NOT NULL DEFAULT ''");
                            dbModifica.execSQL("ALTER TABLE tb_configurazione ADD COLUMN stampa_fiscale_ricevute_satispay INTEGER NOT NULL DEFAULT 0");
                            dbModifica.execSQL("ALTER TABLE tb_configurazione ADD COLUMN copie_ricevute_satispay INTEGER NOT NULL DEFAULT 1");
                        } catch (Exception e) {
                            DebugLogger.getInstance().writeException(e);
                        }
                        try {
                            // satispay_pagamento starts at 1 for every cashier.
                            dbModifica.execSQL("ALTER TABLE tb_cassieri ADD COLUMN satispay_pagamento INTEGER NOT NULL DEFAULT 1");
                        } catch (Exception e) {
                            DebugLogger.getInstance().writeException(e);
                        }

                        try {
                            // attivo starts at 1 for every table and every room, so nothing
                            // disappears after the upgrade.
                            dbModifica.execSQL("ALTER TABLE tb_tavoli ADD COLUMN attivo INTEGER NOT NULL DEFAULT 1");
                        } catch (Exception e) {
                            DebugLogger.getInstance().writeException(e);
                        }
                        try {
                            dbModifica.execSQL("ALTER TABLE tb_sale ADD COLUMN attivo INTEGER NOT NULL DEFAULT 1");
                        } catch (Exception e) {
                            DebugLogger.getInstance().writeException(e);
                        }

                        try {
                            // stampa_bluetooth starts at 0.
                            dbModifica.execSQL("ALTER TABLE tb_camerieri ADD COLUMN stampa_bluetooth INTEGER NOT NULL DEFAULT 0");
                        } catch (Exception e) {
                            DebugLogger.getInstance().writeException(e);
                        }
                        try {
                            // consenso_marketing starts at 1 on every existing card.
                            dbModifica.execSQL("ALTER TABLE tb_fidelity ADD COLUMN consenso_marketing INTEGER NOT NULL DEFAULT 1");
                        } catch (Exception e) {
                            DebugLogger.getInstance().writeException(e);
                        }
                        try {
                            // descrizione_pulsante_wynote and invio_immediato_fat start at 0.
                            dbModifica.execSQL("ALTER TABLE tb_configurazione ADD COLUMN descrizione_pulsante_wynote INTEGER NOT NULL DEFAULT 0");
                            dbModifica.execSQL("ALTER TABLE tb_configurazione ADD COLUMN invio_immediato_fat INTEGER NOT NULL DEFAULT 0");
                        } catch (Exception e) {
                            DebugLogger.getInstance().writeException(e);
                        }
                        try {
                            // The invoice note table is created on its own.
                            dbModifica.execSQL(FatturaNoteTable.createTableScript());
                        } catch (Exception e) {
                            DebugLogger.getInstance().writeException(e);
                        }
                        try {
                            // flag_cnf is added back to tb_cassieri with default 1. The <910
                            // rebuild copied the old flag_cnf into chiusura_fiscale and did not
                            // keep flag_cnf in the new layout.
                            dbModifica.execSQL("ALTER TABLE tb_cassieri ADD COLUMN flag_cnf INTEGER NOT NULL DEFAULT 1");
                        } catch (Exception e) {
                            DebugLogger.getInstance().writeException(e);
                        }
                        try {
                            // If the <910 rebuild already created chiusura_fiscale, this ALTER
                            // fails and is only logged.
                            dbModifica.execSQL("ALTER TABLE tb_cassieri ADD COLUMN chiusura_fiscale INTEGER NOT NULL DEFAULT 1");
                        } catch (Exception e) {
                            DebugLogger.getInstance().writeException(e);
                        }
                        try {
                            // cambia_listino starts at 0 and elimina_rigo at 1 for every waiter.
                            dbModifica.execSQL("ALTER TABLE tb_camerieri ADD COLUMN cambia_listino INTEGER NOT NULL DEFAULT 0");
                            dbModifica.execSQL("ALTER TABLE tb_camerieri ADD COLUMN elimina_rigo INTEGER NOT NULL DEFAULT 1");
                        } catch (Exception e) {
                            DebugLogger.getInstance().writeException(e);
                        }
                        try {
                            // The cancelled-sales table is created on its own; its data_scontrino
                            // column is added further down.
                            dbModifica.execSQL(VenbanAnnullatiTable.createTableScript());
                        } catch (Exception e) {
                            DebugLogger.getInstance().writeException(e);
                        }
                        try {
                            // RiferimentiAmministrativiTable is created before the invoice columns
                            // that refer to administrative references.
                            dbModifica.execSQL(RiferimentiAmministrativiTable.createTableScript());
                        } catch (Exception e) {
                            DebugLogger.getInstance().writeException(e);
                        }
                        try {
                            // split_payment starts at 0 for existing clients.
                            dbModifica.execSQL("ALTER TABLE tb_clienti ADD COLUMN split_payment INTEGER NOT NULL DEFAULT 0");
                        } catch (Exception e) {
                            DebugLogger.getInstance().writeException(e);
                        }
                        try {
                            // Seven invoice columns in one try; totale_pagare is a DOUBLE starting
                            // at 0 and the text columns start empty.
                            dbModifica.execSQL("ALTER TABLE tb_fatture ADD COLUMN split_payment INTEGER NOT NULL DEFAULT 0");
                            dbModifica.execSQL("ALTER TABLE tb_fatture ADD COLUMN totale_pagare DOUBLE NOT NULL DEFAULT 0");
                            dbModifica.execSQL("ALTER TABLE tb_fatture ADD COLUMN riferimento_ordine TEXT NOT NULL DEFAULT ''");
                            dbModifica.execSQL("ALTER TABLE tb_fatture ADD COLUMN data_ordine TEXT NOT NULL DEFAULT ''");
                            dbModifica.execSQL("ALTER TABLE tb_fatture ADD COLUMN cig TEXT NOT NULL DEFAULT ''");
                            dbModifica.execSQL("ALTER TABLE tb_fatture ADD COLUMN cup TEXT NOT NULL DEFAULT ''");
                            dbModifica.execSQL("ALTER TABLE tb_fatture ADD COLUMN riferimento_amministrativo TEXT NOT NULL DEFAULT ''");
                        } catch (Exception e) {
                            DebugLogger.getInstance().writeException(e);
                        }
                        try {
                            // descrizione_riferimento_amministrativo has its own try so it is
                            // added even if the group above stopped early.
                            dbModifica.execSQL("ALTER TABLE tb_fatture ADD COLUMN descrizione_riferimento_amministrativo TEXT NOT NULL DEFAULT ''");
                        } catch (Exception e) {
                            DebugLogger.getInstance().writeException(e);
                        }
                        // For databases older than 989, every configuration row gets
                        // delay_hour_local_backup -1 and accodamento_scontrino 0.
                        if (oldVersion < 989) {
                            try {
                                dbModifica.execSQL("UPDATE tb_configurazione SET delay_hour_local_backup =  -1 WHERE _id > 0 ");
                                dbModifica.execSQL("UPDATE tb_configurazione SET accodamento_scontrino = 0 WHERE _id > 0 ");
                            } catch (Exception e) {
                                DebugLogger.getInstance().writeException(e);
                            }
                        }
                        // For databases older than 991, button looks move into tb_pulsante_gui,
                        // then tb_prodotti and tb_menu are rebuilt from tmp copies. Each step has
                        // its own try, so a failing step does not stop the next.
                        if (oldVersion < 991) {
                            /*PULSANTI*/
                            try {
                                dbModifica.execSQL(PulsanteGuiTable.createTableScript());
                                // Products become tipo_riferimento 0 with colourbutton as
                                // background, menus tipo_riferimento 1 with
                                // background_color_button. The foreground colour fills both text
                                // colours and both text sizes start at 1. Only rows with an image
                                // or a non-zero colour are copied, and UNION drops identical
                                // result rows.
                                dbModifica.execSQL("INSERT INTO tb_pulsante_gui(id_riferimento,tipo_riferimento,type_image,image,background,foreground_descrizione,foreground_prezzo,text_size_descrizione,text_prezzo_descrizione)"
                                        + " SELECT _id,0,0,imagebutton,colourbutton,foreground_color_button,foreground_color_button,1,1"
                                        + " FROM tb_prodotti WHERE length(imagebutton) > 0 OR colourbutton <> 0 OR foreground_color_button <> 0"
                                        + " UNION "
                                        + "SELECT _id,1,0,imagebutton,background_color_button,foreground_color_button,foreground_color_button,1,1"
                                        + " FROM tb_menu WHERE length(imagebutton) > 0 OR background_color_button <> 0 OR foreground_color_button <> 0 ");
                            } catch (Exception e) {
                                DebugLogger.getInstance().writeException(e);
                            }
                            try {
                                dbModifica.execSQL("ALTER TABLE tb_prodotti RENAME TO tmp_tb_prodotti");
                            } catch (Exception e) {
                                DebugLogger.getInstance().writeException(e);
                            }
                            try {
                                dbModifica.execSQL(ProductsTable.createTableScript());
                            } catch (Exception e) {
                                DebugLogger.getInstance().writeException(e);
                            }
                            try {
                                // Copies the listed product columns from the tmp table; plu
                                // receives an empty string for every product.
                                dbModifica.execSQL("INSERT INTO tb_prodotti(_id,codice,descrizione,descrizione_pulsante,id_iva,id_categoria,escludi_fiscale,abilitato,note,show_as_button,a_peso,counter_click,showasbutton_order,escludi_preconto,tipo_codici_bilancia ,mol,tabacchi,ordinamento,wydelivery,created,modified,preferito,ordinamento_preferito,pezzixconfezione,prezzo_kg,unmin_kg,id_categoria,plu )"
                                        + " SELECT _id,codice,descrizione,descrizione_pulsante,id_iva,id_categoria,escludi_fiscale,abilitato,note,show_as_button,a_peso,counter_click,showasbutton_order,escludi_preconto,tipo_codici_bilancia ,mol,tabacchi,ordinamento,wydelivery,created,modified,preferito,ordinamento_preferito,pezzixconfezione,prezzo_kg,unmin_kg,"
                                        + "0,"
                                        + "'' FROM tmp_tb_prodotti");
                            } catch (Exception e) {
                                DebugLogger.getInstance().writeException(e);
                            }
                            try {
                                // tb_menu goes through the same rename, create, copy steps as the
                                // products above.
                                dbModifica.execSQL("ALTER TABLE tb_menu RENAME TO tmp_tb_menu");
                            } catch (Exception e) {
                                DebugLogger.getInstance().writeException(e);
                            }
                            try {
                                dbModifica.execSQL(MenuTable_Unused.createTableScript());
                            } catch (Exception e) {
                                DebugLogger.getInstance().writeException(e);
                            }
                            try {
                                // Every copied menu gets updated 0.
                                dbModifica.execSQL("INSERT INTO tb_menu(_id,descrizione,id_raggruppamento,importo,created,modified,updated)"
                                        + " SELECT _id,descrizione,id_raggruppamento,importo,created,modified,"
                                        + "0"
                                        + " FROM tmp_tb_menu");
                            } catch (Exception e) {
                                DebugLogger.getInstance().writeException(e);
                            }
                            try {
                                dbModifica.execSQL("DROP TABLE tmp_tb_menu");
                            } catch (Exception e) {
                                DebugLogger.getInstance().writeException(e);
                            }
                        }

                        try {
                            dbModifica.execSQL("ALTER TABLE tb_configurazione ADD COLUMN normativa_prepagate TEXT NOT NULL DEFAULT 'La carta prepagata è valida solo nel negozio di rilascio per l’acquisto dei prodotti offerti in vendita nel punto vendita.\nL’acquisto e/o l’uso di questa carta prepagata comporta l’accettazione dei relativi termini e condizioni," +
                                    "messi a disposizione del cliente al momento dell’acquisto della Carta ed anche disponibile nel punto vendita.'");
                            // Prepaid permissions are added in one try and all start at 0, unlike
                            // the gift-card permissions, which start at 1.
                            dbModifica.execSQL("ALTER TABLE tb_cassieri ADD COLUMN new_prepagata INTEGER NOT NULL DEFAULT 0");
                            dbModifica.execSQL("ALTER TABLE tb_cassieri ADD COLUMN edit_prepagata INTEGER NOT NULL DEFAULT 0");
                            dbModifica.execSQL("ALTER TABLE tb_cassieri ADD COLUMN delete_prepagata INTEGER NOT NULL DEFAULT 0");
                            dbModifica.execSQL("ALTER TABLE tb_cassieri ADD COLUMN pagamento_prepagata INTEGER NOT NULL DEFAULT 0");
                            dbModifica.execSQL("ALTER TABLE tb_cassieri ADD COLUMN ristampa_prepagata INTEGER NOT NULL DEFAULT 0");
                            dbModifica.execSQL("ALTER TABLE tb_cassieri ADD COLUMN ricerca_prepagata INTEGER NOT NULL DEFAULT 0");
                            dbModifica.execSQL("ALTER TABLE tb_cassieri ADD COLUMN usa_prepagata_scaduta INTEGER NOT NULL DEFAULT 0");
                            dbModifica.execSQL("ALTER TABLE tb_cassieri ADD COLUMN genera_prepagata INTEGER NOT NULL DEFAULT 0");
                            dbModifica.execSQL("ALTER TABLE tb_cassieri ADD COLUMN consulta_mov_prepagata INTEGER NOT NULL DEFAULT 0");
                            dbModifica.execSQL("ALTER TABLE tb_cassieri ADD COLUMN gift_pdf_prepagata INTEGER NOT NULL DEFAULT 0");
                        } catch (Exception e) {
                            DebugLogger.getInstance().writeException(e);
                        }
                        try {
                            // ricarica_prepagata has its own try so it is added even if the group
                            // above stopped early.
                            dbModifica.execSQL("ALTER TABLE tb_cassieri ADD COLUMN ricarica_prepagata INTEGER NOT NULL DEFAULT 0");
                        } catch (Exception e) {
                            DebugLogger.getInstance().writeException(e);
                        }
                        try {
                            // tipo_utilizzo_gift starts at 0 on existing profiles.
                            dbModifica.execSQL("ALTER TABLE tb_fidelity_profilo ADD COLUMN tipo_utilizzo_gift INTEGER NOT NULL DEFAULT 0");
                        } catch (Exception e) {
                            DebugLogger.getInstance().writeException(e);
                        }
                        try {
                            // num_card_random starts at 0 and show_numero_card at 1.
                            dbModifica.execSQL("ALTER TABLE tb_fidelity_profilo ADD COLUMN num_card_random INTEGER NOT NULL DEFAULT 0");
                            dbModifica.execSQL("ALTER TABLE tb_fidelity_profilo ADD COLUMN show_numero_card INTEGER NOT NULL DEFAULT 1");
                        } catch (Exception e) {
                            DebugLogger.getInstance().writeException(e);
                        }
                        try {
                            // resto_ticket starts at 0.
                            dbModifica.execSQL("ALTER TABLE tb_configurazione ADD COLUMN resto_ticket INTEGER NOT NULL DEFAULT 0");
                        } catch (Exception e) {
                            DebugLogger.getInstance().writeException(e);
                        }
                        if (oldVersion < 997) {
                            try {
                                // Runs after the profile columns above exist, because the inserted
                                // row sets margini_punti, profilo_default, tipo_utilizzo_gift,
                                // show_numero_card and num_card_random.
                                popuplateFirstPrepagata(dbModifica);
                            } catch (Exception e) {
                                DebugLogger.getInstance().writeException(e);
                            }
                        }
                        try {
                            // trasferisci_card and blocca_card start at 1 for every cashier.
                            dbModifica.execSQL("ALTER TABLE tb_cassieri ADD COLUMN trasferisci_card INTEGER NOT NULL DEFAULT 1");
                            dbModifica.execSQL("ALTER TABLE tb_cassieri ADD COLUMN blocca_card INTEGER NOT NULL DEFAULT 1");
                        } catch (Exception e) {
                            DebugLogger.getInstance().writeException(e);
                        }

                        try {
                            // bloccata starts at 0 on both card tables; if tb_fidelity already has
                            // it, tb_giftcard is not changed by this try.
                            dbModifica.execSQL("ALTER TABLE tb_fidelity ADD COLUMN bloccata INTEGER NOT NULL DEFAULT 0");
                            dbModifica.execSQL("ALTER TABLE tb_giftcard ADD COLUMN bloccata INTEGER NOT NULL DEFAULT 0");
                        } catch (Exception e) {
                            DebugLogger.getInstance().writeException(e);
                        }
                        try {
                            // Four logoff switches in one try, all starting at 0.
                            dbModifica.execSQL("ALTER TABLE tb_configurazione ADD COLUMN logoff_scontrino INTEGER NOT NULL DEFAULT 0");
                            dbModifica.execSQL("ALTER TABLE tb_configurazione ADD COLUMN logoff_mov_gestionale INTEGER NOT NULL DEFAULT 0");
                            dbModifica.execSQL("ALTER TABLE tb_configurazione ADD COLUMN logoff_preconto INTEGER NOT NULL DEFAULT 0");
                            dbModifica.execSQL("ALTER TABLE tb_configurazione ADD COLUMN logoff_comanda INTEGER NOT NULL DEFAULT 0");
                        } catch (Exception e) {
                            DebugLogger.getInstance().writeException(e);
                        }

                        try {
                            // stampa_riepilogo_avanza_turno is the only one of these three
                            // starting at 1.
                            dbModifica.execSQL("ALTER TABLE tb_configurazione ADD COLUMN doppio_scontrino_non_risc_fatt INTEGER NOT NULL DEFAULT 0");
                            dbModifica.execSQL("ALTER TABLE tb_configurazione ADD COLUMN stampa_riepilogo_avanza_turno INTEGER NOT NULL DEFAULT 1");
                            dbModifica.execSQL("ALTER TABLE tb_configurazione ADD COLUMN preferiti_wynote INTEGER NOT NULL DEFAULT 0");
                        } catch (Exception e) {
                            DebugLogger.getInstance().writeException(e);
                        }
                        try {
                            // Fills descrizione_originale from descrizione, so each table keeps
                            // its current name there; the <=1034 rebuild later copies only
                            // descrizione_originale.
                            dbModifica.execSQL("ALTER TABLE tb_tavoli ADD COLUMN descrizione_originale TEXT NOT NULL DEFAULT ''");
                            dbModifica.execSQL("UPDATE tb_tavoli SET descrizione_originale = descrizione");
                        } catch (Exception e) {
                            DebugLogger.getInstance().writeException(e);
                        }


                        try {
                            // turno_align starts at 1, the other three layout columns at 0.
                            dbModifica.execSQL("ALTER TABLE tb_stp_comande ADD COLUMN turno_text_size INTEGER NOT NULL DEFAULT 0");
                            dbModifica.execSQL("ALTER TABLE tb_stp_comande ADD COLUMN turno_align INTEGER NOT NULL DEFAULT 1");
                            dbModifica.execSQL("ALTER TABLE tb_stp_comande ADD COLUMN space_end INTEGER NOT NULL DEFAULT 0");
                            dbModifica.execSQL("ALTER TABLE tb_stp_comande ADD COLUMN space_start INTEGER NOT NULL DEFAULT 0");
                        } catch (Exception e) {
                            DebugLogger.getInstance().writeException(e);
                        }
                        try {
                            // The table-account table must exist before its mutex and stato
                            // columns are added and before rewriteContiTavolo writes to it.
                            dbModifica.execSQL(TavoloContoAssociatoTable.createTableScript());
                        } catch (Exception e) {
                            DebugLogger.getInstance().writeException(e);
                        }

                        try {
                            // tempo_stampa_ordine_wydelivery starts at -1 and tipo_tavolo on sales
                            // at 'T'; salta_coperto starts at 0 for cashiers and waiters.
                            dbModifica.execSQL("ALTER TABLE tb_configurazione ADD COLUMN usa_cassetto_aut_mov_gest INTEGER NOT NULL DEFAULT 0");
                            dbModifica.execSQL("ALTER TABLE tb_configurazione ADD COLUMN tempo_stampa_ordine_wydelivery INTEGER NOT NULL DEFAULT -1");
                            dbModifica.execSQL("ALTER TABLE tb_venban ADD COLUMN tipo_tavolo TEXT NOT NULL DEFAULT 'T'");
                            dbModifica.execSQL("ALTER TABLE tb_cassieri ADD COLUMN salta_coperto INTEGER NOT NULL DEFAULT 0");
                            dbModifica.execSQL("ALTER TABLE tb_camerieri ADD COLUMN salta_coperto INTEGER NOT NULL DEFAULT 0");
                        } catch (Exception e) {
                            DebugLogger.getInstance().writeException(e);
                        }

                        try {
                            // tipo_configurata starts at 0 on every comanda printer row.
                            dbModifica.execSQL("ALTER TABLE tb_stp_comande ADD COLUMN tipo_configurata INTEGER NOT NULL DEFAULT 0");
                        } catch (Exception e) {
                            DebugLogger.getInstance().writeException(e);
                        }
                        try {
                            // Runs after tb_stp_comande has the columns added above, since it
                            // inserts a row built by StpComandeTable.createDelivery into that
                            // table.
                            populateWyDeliveryPrinter(dbModifica);
                        } catch (Exception e) {
                            DebugLogger.getInstance().writeException(e);
                        }
                        try {
                            // Six POS columns in one try; copie_pos starts at -1, which
                            // updateConfiguration later clamps to 0.
                            dbModifica.execSQL("ALTER TABLE tb_configurazione ADD COLUMN device_pos TEXT NOT NULL DEFAULT ''");
                            dbModifica.execSQL("ALTER TABLE tb_configurazione ADD COLUMN copie_pos INTEGER NOT NULL DEFAULT -1");
                            dbModifica.execSQL("ALTER TABLE tb_configurazione ADD COLUMN modello_pos INTEGER NOT NULL DEFAULT 0");
                            dbModifica.execSQL("ALTER TABLE tb_configurazione ADD COLUMN ip_pos TEXT NOT NULL DEFAULT ''");
                            dbModifica.execSQL("ALTER TABLE tb_configurazione ADD COLUMN porta_pos INTEGER NOT NULL DEFAULT 0");
                            dbModifica.execSQL("ALTER TABLE tb_configurazione ADD COLUMN cassa_pos TEXT NOT NULL DEFAULT ''");
                        } catch (Exception e) {
                            DebugLogger.getInstance().writeException(e);
                        }


                        try {
                            // Existing products get an empty plu.
                            dbModifica.execSQL("ALTER TABLE tb_prodotti ADD COLUMN plu TEXT NOT NULL DEFAULT ''");
                        } catch (Exception e) {
                            DebugLogger.getInstance().writeException(e);
                        }


                        try {
                            // Second attempt at this column; when the earlier one succeeded, this
                            // ALTER fails and is only logged.
                            dbModifica.execSQL("ALTER TABLE tb_stp_comande ADD COLUMN usb_dcr INTEGER NOT NULL DEFAULT 7");
                        } catch (Exception e) {
                            DebugLogger.getInstance().writeException(e);
                        }
                        try {
                            // tipo_menu starts at 0 on existing products.
                            dbModifica.execSQL("ALTER TABLE tb_prodotti ADD COLUMN tipo_menu INTEGER NOT NULL DEFAULT 0");
                        } catch (Exception e) {
                            DebugLogger.getInstance().writeException(e);
                        }

                        try {
                            // The two menu-section tables are created in separate tries.
                            dbModifica.execSQL(SezioneProdottiMenuTable.createTableScript());
                        } catch (Exception e) {
                            DebugLogger.getInstance().writeException(e);
                        }
                        try {
                            dbModifica.execSQL(SezioniMenuTable.createTableScript());
                        } catch (Exception e) {
                            DebugLogger.getInstance().writeException(e);
                        }
                        try {
                            // id_sezione_menu and extra_menu are added to both row tables,
                            // starting at 0.
                            dbModifica.execSQL("ALTER TABLE tb_movimenti_risto ADD COLUMN id_sezione_menu INTEGER NOT NULL DEFAULT 0");
                            dbModifica.execSQL("ALTER TABLE tb_movimenti_risto ADD COLUMN extra_menu INTEGER NOT NULL DEFAULT 0");
                        } catch (Exception e) {
                            DebugLogger.getInstance().writeException(e);
                        }

                        try {
                            dbModifica.execSQL("ALTER TABLE tb_venbanrow ADD COLUMN id_sezione_menu INTEGER NOT NULL DEFAULT 0");
                            dbModifica.execSQL("ALTER TABLE tb_venbanrow ADD COLUMN extra_menu INTEGER NOT NULL DEFAULT 0");
                        } catch (Exception e) {
                            DebugLogger.getInstance().writeException(e);
                        }
                        try {
                            // updated starts at 0 on tb_menu; after the <991 rebuild the column
                            // may already exist, and then this ALTER only logs.
                            dbModifica.execSQL("ALTER TABLE tb_menu ADD COLUMN updated INTEGER NOT NULL DEFAULT 0");
                        } catch (Exception e) {
                            DebugLogger.getInstance().writeException(e);
                        }

                        try {
                            // visualizza_menu starts at 1 for every waiter.
                            dbModifica.execSQL("ALTER TABLE tb_camerieri ADD COLUMN visualizza_menu INTEGER NOT NULL DEFAULT 1");
                        } catch (Exception e) {
                            DebugLogger.getInstance().writeException(e);
                        }
                        try {
                            // conf_generali and varianti_imp_zero start at 1.
                            dbModifica.execSQL("ALTER TABLE tb_cassieri ADD COLUMN conf_generali INTEGER NOT NULL DEFAULT 1");
                        } catch (Exception e) {
                            DebugLogger.getInstance().writeException(e);
                        }
                        try {
                            dbModifica.execSQL("ALTER TABLE tb_cassieri ADD COLUMN varianti_imp_zero INTEGER NOT NULL DEFAULT 1");
                        } catch (Exception e) {
                            DebugLogger.getInstance().writeException(e);
                        }
                        try {
                            dbModifica.execSQL("ALTER TABLE tb_camerieri ADD COLUMN varianti_imp_zero INTEGER NOT NULL DEFAULT 1");
                        } catch (Exception e) {
                            DebugLogger.getInstance().writeException(e);
                        }
                        try {
                            // stampa_raggruppata_pietanza starts at 1.
                            dbModifica.execSQL("ALTER TABLE tb_configurazione ADD COLUMN stampa_raggruppata_pietanza INTEGER NOT NULL DEFAULT 1");
                        } catch (Exception e) {
                            DebugLogger.getInstance().writeException(e);
                        }
                        try {
                            // copie_pos_drawer starts at -1.
                            dbModifica.execSQL("ALTER TABLE tb_configurazione ADD COLUMN copie_pos_drawer INTEGER NOT NULL DEFAULT -1");
                        } catch (Exception e) {
                            DebugLogger.getInstance().writeException(e);
                        }
                        try {
                            // invia_senza_stampare starts at 1 for every waiter.
                            dbModifica.execSQL("ALTER TABLE tb_camerieri ADD COLUMN invia_senza_stampare INTEGER NOT NULL DEFAULT 1");
                        } catch (Exception e) {
                            DebugLogger.getInstance().writeException(e);
                        }
                        try {
                            // default_paymemt starts at 0 on every client.
                            dbModifica.execSQL("ALTER TABLE tb_clienti ADD COLUMN default_paymemt INTEGER NOT NULL DEFAULT 0");
                        } catch (Exception e) {
                            DebugLogger.getInstance().writeException(e);
                        }
                        try {
                            // id_cassiere_associato and stampa_fiscale start at 0 for every
                            // waiter.
                            dbModifica.execSQL("ALTER TABLE tb_camerieri ADD COLUMN id_cassiere_associato INTEGER NOT NULL DEFAULT 0");
                            dbModifica.execSQL("ALTER TABLE tb_camerieri ADD COLUMN stampa_fiscale INTEGER NOT NULL DEFAULT 0");
                        } catch (Exception e) {
                            DebugLogger.getInstance().writeException(e);
                        }
                        try {
                            // The changelog table is created on its own.
                            dbModifica.execSQL(ChangelogsTable.createTableScript());
                        } catch (Exception e) {
                            DebugLogger.getInstance().writeException(e);
                        }
                        try {
                            // mutex and stato start at 0; rewriteContiTavolo below fills both for
                            // every account row it writes.
                            dbModifica.execSQL("ALTER TABLE tb_tavolo_conto_associato ADD COLUMN mutex INTEGER NOT NULL DEFAULT 0");
                            dbModifica.execSQL("ALTER TABLE tb_tavolo_conto_associato ADD COLUMN stato INTEGER NOT NULL DEFAULT 0");
                        } catch (Exception e) {
                            DebugLogger.getInstance().writeException(e);
                        }
                        if (oldVersion <= 1034) {
                            try {
                                // TavoliTable.oldSelect() is used because num_conti exists only in
                                // the old layout. For each table the account rows are rewritten
                                // before tb_tavoli is rebuilt; a num_conti of 0 counts as one
                                // account, so every table ends with at least one row.
                                cursor = dbModifica.rawQuery(TavoliTable.oldSelect(), null);
                                while (cursor.moveToNext()) {
                                    int numConti = cursor.getInt(cursor.getColumnIndexOrThrow("num_conti"));
                                    int idTavolo = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
                                    if (numConti == 0)
                                        numConti = 1;
                                    rewriteContiTavolo(dbModifica, idTavolo, numConti);
                                }
                                try {
                                    dbModifica.execSQL("ALTER TABLE tb_tavoli RENAME TO tmp_tb_tavoli");
                                } catch (Exception e) {
                                    DebugLogger.getInstance().writeException(e);
                                }
                                try {
                                    dbModifica.execSQL(TavoliTable.createTableScript());
                                } catch (Exception e) {
                                    DebugLogger.getInstance().writeException(e);
                                }
                                try {
                                    // Copies the listed columns from the tmp table; the account
                                    // count is not among them, since it now lives in
                                    // tb_tavolo_conto_associato.
                                    dbModifica.execSQL("INSERT INTO tb_tavoli(_id,descrizione_originale,id_sala,id_cliente_asporto,id_unito_sorgente,id_unito_destinatario,ordinamento,type,note,dataora_consegna,numero_asporto,id_cliente_asporto,id_ordine_wydelivery,attivo ) " +
                                            " SELECT _id,descrizione_originale,id_sala,id_cliente_asporto,id_unito_sorgente,id_unito_destinatario,ordinamento,type,note,dataora_consegna,numero_asporto,id_cliente_asporto,id_ordine_wydelivery,attivo" +
                                            " FROM tmp_tb_tavoli");
                                } catch (Exception e) {
                                    DebugLogger.getInstance().writeException(e);
                                }
                            } catch (Exception e) {
                                DebugLogger.getInstance().writeException(e);
                            } finally {
                                if (cursor != null)
                                    cursor.close();
                            }
                        }
                        try {
                            // id_listino_asporto starts at -1; for databases older than 1046 it is
                            // then set from id_listino_vendita.
                            dbModifica.execSQL("ALTER TABLE tb_configurazione ADD COLUMN id_listino_asporto INTEGER NOT NULL DEFAULT -1");
                        } catch (Exception e) {
                            DebugLogger.getInstance().writeException(e);
                        }
                        try {
                            // ParametriCategorieTable is created before its later columns
                            // id_aliquota_asporto, scorta_attiva, turno_immediato and
                            // check_chiusura.
                            dbModifica.execSQL(ParametriCategorieTable.createTableScript());
                        } catch (Exception e) {
                            DebugLogger.getInstance().writeException(e);
                        }

                        try {
                            // Each bold and underline pair shares a try, so if the first column
                            // exists the second of that pair is not added; every pair starts at 0.
                            dbModifica.execSQL("ALTER TABLE tb_stp_comande ADD COLUMN pietanza_bold INTEGER NOT NULL DEFAULT 0");
                            dbModifica.execSQL("ALTER TABLE tb_stp_comande ADD COLUMN pietanza_under_line INTEGER NOT NULL DEFAULT 0");
                        } catch (Exception e) {
                            DebugLogger.getInstance().writeException(e);
                        }

                        try {
                            dbModifica.execSQL("ALTER TABLE tb_stp_comande ADD COLUMN header_bold INTEGER NOT NULL DEFAULT 0");
                            dbModifica.execSQL("ALTER TABLE tb_stp_comande ADD COLUMN header_under_line INTEGER NOT NULL DEFAULT 0");
                        } catch (Exception e) {
                            DebugLogger.getInstance().writeException(e);
                        }

                        try {
                            dbModifica.execSQL("ALTER TABLE tb_stp_comande ADD COLUMN varianti_commenti_bold INTEGER NOT NULL DEFAULT 0");
                            dbModifica.execSQL("ALTER TABLE tb_stp_comande ADD COLUMN varianti_commenti_under_line INTEGER NOT NULL DEFAULT 0");
                        } catch (Exception e) {
                            DebugLogger.getInstance().writeException(e);
                        }

                        try {
                            dbModifica.execSQL("ALTER TABLE tb_stp_comande ADD COLUMN operatore_bold INTEGER NOT NULL DEFAULT 0");
                            dbModifica.execSQL("ALTER TABLE tb_stp_comande ADD COLUMN operatore_under_line INTEGER NOT NULL DEFAULT 0");
                        } catch (Exception e) {
                            DebugLogger.getInstance().writeException(e);
                        }

                        try {
                            dbModifica.execSQL("ALTER TABLE tb_stp_comande ADD COLUMN coperto_bold INTEGER NOT NULL DEFAULT 0");
                            dbModifica.execSQL("ALTER TABLE tb_stp_comande ADD COLUMN coperto_under_line INTEGER NOT NULL DEFAULT 0");
                        } catch (Exception e) {
                            DebugLogger.getInstance().writeException(e);
                        }

                        try {
                            dbModifica.execSQL("ALTER TABLE tb_stp_comande ADD COLUMN asporto_bold INTEGER NOT NULL DEFAULT 0");
                            dbModifica.execSQL("ALTER TABLE tb_stp_comande ADD COLUMN asporto_under_line INTEGER NOT NULL DEFAULT 0");
                        } catch (Exception e) {
                            DebugLogger.getInstance().writeException(e);
                        }

                        try {
                            dbModifica.execSQL("ALTER TABLE tb_stp_comande ADD COLUMN date_pezzi_bold INTEGER NOT NULL DEFAULT 0");
                            dbModifica.execSQL("ALTER TABLE tb_stp_comande ADD COLUMN date_pezzi_under_line INTEGER NOT NULL DEFAULT 0");
                        } catch (Exception e) {
                            DebugLogger.getInstance().writeException(e);
                        }

                        try {
                            dbModifica.execSQL("ALTER TABLE tb_stp_comande ADD COLUMN turno_bold INTEGER NOT NULL DEFAULT 0");
                            dbModifica.execSQL("ALTER TABLE tb_stp_comande ADD COLUMN turno_under_line INTEGER NOT NULL DEFAULT 0");
                        } catch (Exception e) {
                            DebugLogger.getInstance().writeException(e);
                        }

                        try {
                            // tipo starts at 0 on existing delivery variants.
                            dbModifica.execSQL("ALTER TABLE tb_ordini_varianti_wydelivery ADD COLUMN tipo INTEGER NOT NULL DEFAULT 0");
                        } catch (Exception e) {
                            DebugLogger.getInstance().writeException(e);
                        }

                        try {
                            // stampa_resoconto_cat starts at 0.
                            dbModifica.execSQL("ALTER TABLE tb_configurazione ADD COLUMN stampa_resoconto_cat INTEGER NOT NULL DEFAULT 0");
                        } catch (Exception e) {
                            DebugLogger.getInstance().writeException(e);
                        }

                        try {
                            // conf_sala starts as an empty string on every room.
                            dbModifica.execSQL("ALTER TABLE tb_sale ADD COLUMN conf_sala TEXT NOT NULL DEFAULT ''");
                        } catch (Exception e) {
                            DebugLogger.getInstance().writeException(e);
                        }

                        try {
                            // editabile starts at 1, so every existing movement stays editable.
                            dbModifica.execSQL("ALTER TABLE tb_movimenti_risto ADD COLUMN editabile INTEGER NOT NULL DEFAULT 1");
                        } catch (Exception e) {
                            DebugLogger.getInstance().writeException(e);
                        }

                        if (oldVersion < 1046) {
                            try {
                                dbModifica.execSQL("UPDATE tb_configurazione SET id_listino_asporto = id_listino_vendita");
                            } catch (Exception e) {
                                DebugLogger.getInstance().writeException(e);
                            }
                        }
                        try {
                            // Eight header and footer layout columns, each with its own try and a
                            // default of 0, so one existing column does not block the others.
                            dbModifica.execSQL("ALTER TABLE tb_stp_comande ADD COLUMN intestazione_align INTEGER NOT NULL DEFAULT 0");
                        } catch (Exception e) {
                            DebugLogger.getInstance().writeException(e);
                        }
                        try {
                            dbModifica.execSQL("ALTER TABLE tb_stp_comande ADD COLUMN intestazione_text_size INTEGER NOT NULL DEFAULT 0");
                        } catch (Exception e) {
                            DebugLogger.getInstance().writeException(e);
                        }

                        try {
                            dbModifica.execSQL("ALTER TABLE tb_stp_comande ADD COLUMN intestazione_bold INTEGER NOT NULL DEFAULT 0");
                        } catch (Exception e) {
                            DebugLogger.getInstance().writeException(e);
                        }

                        try {
                            dbModifica.execSQL("ALTER TABLE tb_stp_comande ADD COLUMN intestazione_under_line INTEGER NOT NULL DEFAULT 0");
                        } catch (Exception e) {
                            DebugLogger.getInstance().writeException(e);
                        }

                        try {
                            dbModifica.execSQL("ALTER TABLE tb_stp_comande ADD COLUMN pie_pagina_align INTEGER NOT NULL DEFAULT 0");
                        } catch (Exception e) {
                            DebugLogger.getInstance().writeException(e);
                        }
                        try {
                            dbModifica.execSQL("ALTER TABLE tb_stp_comande ADD COLUMN pie_pagina_text_size INTEGER NOT NULL DEFAULT 0");
                        } catch (Exception e) {
                            DebugLogger.getInstance().writeException(e);
                        }

                        try {
                            dbModifica.execSQL("ALTER TABLE tb_stp_comande ADD COLUMN pie_pagina_bold INTEGER NOT NULL DEFAULT 0");
                        } catch (Exception e) {
                            DebugLogger.getInstance().writeException(e);
                        }

                        try {
                            dbModifica.execSQL("ALTER TABLE tb_stp_comande ADD COLUMN pie_pagina_under_line INTEGER NOT NULL DEFAULT 0");
                        } catch (Exception e) {
                            DebugLogger.getInstance().writeException(e);
                        }

                        try {
                            // id_iva_asporto starts at 0 on products and id_aliquota_asporto at 0
                            // on category parameters.
                            dbModifica.execSQL("ALTER TABLE tb_prodotti ADD COLUMN id_iva_asporto INTEGER NOT NULL DEFAULT 0");
                        } catch (Exception e) {
                            DebugLogger.getInstance().writeException(e);
                        }

                        try {
                            dbModifica.execSQL("ALTER TABLE tb_parametri_categorie ADD COLUMN id_aliquota_asporto INTEGER NOT NULL DEFAULT 0");
                        } catch (Exception e) {
                            DebugLogger.getInstance().writeException(e);
                        }

                        try {
                            // resto_ticket_tallon starts at 0.
                            dbModifica.execSQL("ALTER TABLE tb_configurazione ADD COLUMN resto_ticket_tallon INTEGER NOT NULL DEFAULT 0");
                        } catch (Exception e) {
                            DebugLogger.getInstance().writeException(e);
                        }


                        try {
                            // Adds id_iva, sets it on every row from the first configuration row's
                            // aliquota_vendita_generica, and deletes rows whose descrizione is
                            // NULL or empty; ifnull(length(...),0) gives 0 for both. If no row is
                            // left, one entry is inserted whose id_iva is the first tb_aliquote
                            // row with aliquota > 0 returned by the scalar subquery. On a repeat
                            // run the ALTER fails and none of this runs.
                            dbModifica.execSQL("ALTER TABLE tb_voce_generica ADD COLUMN id_iva INTEGER NOT NULL DEFAULT 1");
                            dbModifica.execSQL("UPDATE tb_voce_generica SET id_iva = (SELECT aliquota_vendita_generica FROM tb_configurazione LIMIT 1)");
                            dbModifica.execSQL("DELETE FROM tb_voce_generica WHERE ifnull(length(descrizione),0) = 0");
                            cursor = dbModifica.rawQuery("SELECT _id FROM tb_voce_generica", null);
                            if (cursor.getCount() <= 0) {
                                dbModifica.execSQL("INSERT INTO tb_voce_generica(descrizione,id_iva)" +
                                        " VALUES " +
                                        "(\"Voce Generica\",(SELECT _id FROM tb_aliquote WHERE aliquota > 0 ))");
                            }
                        } catch (Exception e) {
                            DebugLogger.getInstance().writeException(e);
                        } finally {
                            if (cursor != null)
                                cursor.close();
                        }

                        try {
                            // MovimentoContoRomanaTable is created on its own.
                            dbModifica.execSQL(MovimentoContoRomanaTable.createTableScript());
                        } catch (Exception e) {
                            DebugLogger.getInstance().writeException(e);
                        }

                        try {
                            // vis_movimenti_gestionali starts at 1.
                            dbModifica.execSQL("ALTER TABLE tb_cassieri ADD COLUMN vis_movimenti_gestionali INTEGER NOT NULL DEFAULT 1");
                        } catch (Exception e) {
                            DebugLogger.getInstance().writeException(e);
                        }

                        try {
                            // stampa_mov_gestionali_preconto starts at 1.
                            dbModifica.execSQL("ALTER TABLE tb_configurazione ADD COLUMN stampa_mov_gestionali_preconto INTEGER NOT NULL DEFAULT 1");
                        } catch (Exception e) {
                            DebugLogger.getInstance().writeException(e);
                        }

                        try {
                            // scorta_attiva starts at 0 on category parameters.
                            dbModifica.execSQL("ALTER TABLE tb_parametri_categorie ADD COLUMN scorta_attiva INTEGER NOT NULL DEFAULT 0");
                        } catch (Exception e) {
                            DebugLogger.getInstance().writeException(e);
                        }

                        try {
                            // Adds the gest printer columns, then copies id_modello_ecr and
                            // ip_address_ecr into them; the LIMIT 1 subquery takes one
                            // configuration row and writes its values to every row.
                            // updateConfiguration later turns these into a GESTIONALE printer row.
                            dbModifica.execSQL("ALTER TABLE tb_configurazione ADD COLUMN id_modello_gest INTEGER NOT NULL DEFAULT 0");
                            dbModifica.execSQL("ALTER TABLE tb_configurazione ADD COLUMN ip_address_gest TEXT NOT NULL DEFAULT ''");
                            dbModifica.execSQL("UPDATE tb_configurazione set id_modello_gest  = (SELECT id_modello_ecr FROM tb_configurazione LIMIT 1)");
                            dbModifica.execSQL("UPDATE tb_configurazione set ip_address_gest = (SELECT ip_address_ecr FROM tb_configurazione LIMIT 1)");
                        } catch (Exception e) {
                            DebugLogger.getInstance().writeException(e);
                        }

                        try {
                            // data_scontrino takes the upgrade day as a fixed default for every
                            // existing cancelled sale.
                            dbModifica.execSQL("ALTER TABLE tb_venban_annullati ADD COLUMN data_scontrino DATETIME NOT NULL DEFAULT '" + DateController.internToday() + "'");
                        } catch (Exception e) {
                            DebugLogger.getInstance().writeException(e);
                        }

                        try {
                            // stampa_prezzi starts at 0.
                            dbModifica.execSQL("ALTER TABLE tb_stp_comande ADD COLUMN stampa_prezzi INTEGER NOT NULL DEFAULT 0");
                        } catch (Exception e) {
                            DebugLogger.getInstance().writeException(e);
                        }

                        try {
                            // The six stock permissions start at 1, then every cashier that had
                            // gestione_scorte = 0 gets all six set to 0, so the old single switch
                            // carries over. If any ALTER fails, for example on a repeat run, the
                            // UPDATE is skipped and later edits stay.
                            dbModifica.execSQL("ALTER TABLE tb_cassieri ADD COLUMN incrementa_scorte INTEGER NOT NULL DEFAULT 1");
                            dbModifica.execSQL("ALTER TABLE tb_cassieri ADD COLUMN decrementa_scorte INTEGER NOT NULL DEFAULT 1");
                            dbModifica.execSQL("ALTER TABLE tb_cassieri ADD COLUMN stampa_scorte INTEGER NOT NULL DEFAULT 1");
                            dbModifica.execSQL("ALTER TABLE tb_cassieri ADD COLUMN crea_scorta INTEGER NOT NULL DEFAULT 1");
                            dbModifica.execSQL("ALTER TABLE tb_cassieri ADD COLUMN modifica_scorta INTEGER NOT NULL DEFAULT 1");
                            dbModifica.execSQL("ALTER TABLE tb_cassieri ADD COLUMN elimina_scorta INTEGER NOT NULL DEFAULT 1");
                            dbModifica.execSQL("UPDATE tb_cassieri SET " +
                                    "incrementa_scorte = 0," +
                                    "decrementa_scorte = 0," +
                                    "elimina_scorta = 0," +
                                    "modifica_scorta = 0," +
                                    "crea_scorta = 0," +
                                    "stampa_scorte = 0" +
                                    " WHERE _id IN (SELECT _id FROM tb_cassieri WHERE gestione_scorte = 0)");
                        } catch (Exception e) {
                            DebugLogger.getInstance().writeException(e);
                        }
                        try {
                            // check_prod_apeso and inserimento_raggruppa_wynote start at 0.
                            dbModifica.execSQL("ALTER TABLE tb_configurazione ADD COLUMN check_prod_apeso INTEGER NOT NULL DEFAULT 0");
                        } catch (Exception e) {
                            DebugLogger.getInstance().writeException(e);
                        }
                        try {
                            dbModifica.execSQL("ALTER TABLE tb_configurazione ADD COLUMN inserimento_raggruppa_wynote INTEGER NOT NULL DEFAULT 0");
                        } catch (Exception e) {
                            DebugLogger.getInstance().writeException(e);
                        }

                        try {
                            // turno_immediato and check_chiusura are added to products and to
                            // category parameters in separate tries, starting at 0.
                            dbModifica.execSQL("ALTER TABLE tb_prodotti ADD COLUMN turno_immediato INTEGER NOT NULL DEFAULT 0");
                            dbModifica.execSQL("ALTER TABLE tb_prodotti ADD COLUMN check_chiusura INTEGER NOT NULL DEFAULT 0");
                        } catch (Exception e) {
                            DebugLogger.getInstance().writeException(e);
                        }

                        try {
                            dbModifica.execSQL("ALTER TABLE tb_parametri_categorie ADD COLUMN turno_immediato INTEGER NOT NULL DEFAULT 0");
                            dbModifica.execSQL("ALTER TABLE tb_parametri_categorie ADD COLUMN check_chiusura INTEGER NOT NULL DEFAULT 0");
                        } catch (Exception e) {
                            DebugLogger.getInstance().writeException(e);
                        }

                        try {
                            // stampa_comanda_turni starts at 0.
                            dbModifica.execSQL("ALTER TABLE tb_configurazione ADD COLUMN stampa_comanda_turni INTEGER NOT NULL DEFAULT 0");
                        } catch (Exception e) {
                            DebugLogger.getInstance().writeException(e);
                        }

                        try {
                            // desc_uscita_immediata starts as the literal 'USCITA IMMEDIATA'.
                            dbModifica.execSQL("ALTER TABLE tb_configurazione ADD COLUMN desc_uscita_immediata TEXT NOT NULL DEFAULT 'USCITA IMMEDIATA'");
                        } catch (Exception e) {
                            DebugLogger.getInstance().writeException(e);
                        }

                        try {
                            // VenbanDigitalTable is created on its own.
                            dbModifica.execSQL(VenbanDigitalTable.createTableScript());
                        } catch (Exception e) {
                            DebugLogger.getInstance().writeException(e);
                        }

                        try {
                            // The default message contains a real line break from the \n in the
                            // Java string.
                            dbModifica.execSQL("ALTER TABLE tb_configurazione ADD COLUMN messaggio_digital_sc TEXT NOT NULL DEFAULT '" + "Gentile cliente,\nle inviamo in allegato lo scontrino digitale." + "'");
                        } catch (Exception e) {
                            DebugLogger.getInstance().writeException(e);
                        }

                        try {
                            // Three columns in one try, all starting at 0.
                            dbModifica.execSQL("ALTER TABLE tb_configurazione ADD COLUMN stampa_rapporto_a_chiusura INTEGER NOT NULL DEFAULT 0");
                            dbModifica.execSQL("ALTER TABLE tb_configurazione ADD COLUMN conferma_cmd_a_chiusura_conto INTEGER NOT NULL DEFAULT 0");
                            dbModifica.execSQL("ALTER TABLE tb_configurazione ADD COLUMN numerazione_comand INTEGER NOT NULL DEFAULT 0");
                        } catch (Exception e) {
                            DebugLogger.getInstance().writeException(e);
                        }

                        try {
                            // token_satispay and key_id_satispay start as empty strings.
                            dbModifica.execSQL("ALTER TABLE tb_configurazione ADD COLUMN token_satispay TEXT NOT NULL DEFAULT ''");
                            dbModifica.execSQL("ALTER TABLE tb_configurazione ADD COLUMN key_id_satispay TEXT NOT NULL DEFAULT ''");
                        } catch (Exception e) {
                            DebugLogger.getInstance().writeException(e);
                        }

                        try {
                            // double_width_tallons starts at 0.
                            dbModifica.execSQL("ALTER TABLE tb_configurazione ADD COLUMN double_width_tallons INTEGER NOT NULL DEFAULT 0");
                        } catch (Exception e) {
                            DebugLogger.getInstance().writeException(e);
                        }

                        try {
                            // info_sale and prezzo_libero start at 1 for every cashier.
                            dbModifica.execSQL("ALTER TABLE tb_cassieri ADD COLUMN info_sale INTEGER NOT NULL DEFAULT 1");
                        } catch (Exception e) {
                            DebugLogger.getInstance().writeException(e);
                        }

                        try {
                            dbModifica.execSQL("ALTER TABLE tb_cassieri ADD COLUMN prezzo_libero INTEGER NOT NULL DEFAULT 1");
                        } catch (Exception e) {
                            DebugLogger.getInstance().writeException(e);
                        }

                        try {
                            // id_fidelity starts at 0; for databases older than 1071 it is filled
                            // just below.
                            dbModifica.execSQL("ALTER TABLE tb_venban ADD COLUMN id_fidelity INTEGER NOT NULL DEFAULT 0");
                        } catch (Exception e) {
                            DebugLogger.getInstance().writeException(e);
                        }
                        if (oldVersion < 1071) {
                            try {
                                // Links each sale to its card by matching tb_venban.fidelity with
                                // tb_fidelity.fidelity_card and taking the first match; the outer
                                // IFNULL turns no match into 0. Sales with an empty fidelity are
                                // not touched and keep 0.
                                dbModifica.execSQL("UPDATE tb_venban SET id_fidelity" +
                                        " = IFNULL((SELECT IFNULL(tb_fidelity._id,0) FROM tb_fidelity" +
                                        " WHERE tb_fidelity.fidelity_card = tb_venban.fidelity LIMIT 1 ),0) WHERE fidelity <> ''");
                            } catch (Exception e) {
                                DebugLogger.getInstance().writeException(e);
                            }
                        }

                        try {
                            // Both image ids start at 0.
                            dbModifica.execSQL("ALTER TABLE tb_stp_comande ADD COLUMN image_id_intestazione INTEGER NOT NULL DEFAULT 0");
                            dbModifica.execSQL("ALTER TABLE tb_stp_comande ADD COLUMN image_id_pie_pagina INTEGER NOT NULL DEFAULT 0");
                        } catch (Exception e) {
                            DebugLogger.getInstance().writeException(e);
                        }

                        try {
                            // Six visibility switches in one try, all starting at 1, so existing
                            // comanda printers keep every section shown.
                            dbModifica.execSQL("ALTER TABLE tb_stp_comande ADD COLUMN active_tav_sala INTEGER NOT NULL DEFAULT 1");
                            dbModifica.execSQL("ALTER TABLE tb_stp_comande ADD COLUMN active_operatore INTEGER NOT NULL DEFAULT 1");
                            dbModifica.execSQL("ALTER TABLE tb_stp_comande ADD COLUMN active_coperto INTEGER NOT NULL DEFAULT 1");
                            dbModifica.execSQL("ALTER TABLE tb_stp_comande ADD COLUMN active_data_pezzi INTEGER NOT NULL DEFAULT 1");
                            dbModifica.execSQL("ALTER TABLE tb_stp_comande ADD COLUMN active_intestazione INTEGER NOT NULL DEFAULT 1");
                            dbModifica.execSQL("ALTER TABLE tb_stp_comande ADD COLUMN active_pie_pagina INTEGER NOT NULL DEFAULT 1");
                        } catch (Exception e) {
                            DebugLogger.getInstance().writeException(e);
                        }

                        try {
                            // ordiamento_prodotti and ordimaneto start at 0, each in its own try.
                            dbModifica.execSQL("ALTER TABLE tb_sezioni_menu ADD COLUMN ordiamento_prodotti INTEGER NOT NULL DEFAULT 0");
                        } catch (Exception e) {
                            DebugLogger.getInstance().writeException(e);
                        }

                        try {
                            dbModifica.execSQL("ALTER TABLE tb_sezioni_prodotti_menu ADD COLUMN ordimaneto INTEGER NOT NULL DEFAULT 0");
                        } catch (Exception e) {
                            DebugLogger.getInstance().writeException(e);
                        }

                        try {
                            // The advert table and its base rows share a try; if the CREATE fails,
                            // baseAdv is skipped.
                            dbModifica.execSQL(MonitorAdvsTable.createTableScript());
                            MonitorAdvsTable.baseAdv(dbModifica);
                        } catch (Exception e) {
                            DebugLogger.getInstance().writeException(e);
                        }

                        try {
                            // PianificazioneListiniTable is created on its own.
                            dbModifica.execSQL(PianificazioneListiniTable.createTableScript());
                        } catch (Exception e) {
                            DebugLogger.getInstance().writeException(e);
                        }

                        try {
                            // Three discount-button permissions, all starting at 1.
                            dbModifica.execSQL("ALTER TABLE tb_cassieri ADD COLUMN new_pulsanti_sconto INTEGER NOT NULL DEFAULT 1");
                            dbModifica.execSQL("ALTER TABLE tb_cassieri ADD COLUMN edit_pulsanti_sconto INTEGER NOT NULL DEFAULT 1");
                            dbModifica.execSQL("ALTER TABLE tb_cassieri ADD COLUMN delete_pulsanti_sconto INTEGER NOT NULL DEFAULT 1");
                        } catch (Exception e) {
                            DebugLogger.getInstance().writeException(e);
                        }

                        try {
                            // escludi_tabacchi_import starts at 1 and id_listino_tabacchi_importo
                            // at 0.
                            dbModifica.execSQL("ALTER TABLE tb_configurazione ADD COLUMN escludi_tabacchi_import INTEGER NOT NULL DEFAULT 1");
                            dbModifica.execSQL("ALTER TABLE tb_configurazione ADD COLUMN id_listino_tabacchi_importo INTEGER NOT NULL DEFAULT 0");
                        } catch (Exception e) {
                            DebugLogger.getInstance().writeException(e);
                        }

                        try {
                            // stampa_tallon_separati starts at 0.
                            dbModifica.execSQL("ALTER TABLE tb_configurazione ADD COLUMN stampa_tallon_separati INTEGER NOT NULL DEFAULT 0");
                        } catch (Exception e) {
                            DebugLogger.getInstance().writeException(e);
                        }

                        try {
                            // FasceOrarieAsportoTable is created on its own.
                            dbModifica.execSQL(FasceOrarieAsportoTable.createTableScript());
                        } catch (Exception e) {
                            DebugLogger.getInstance().writeException(e);
                        }

                        try {
                            // Both columns start at 0.
                            dbModifica.execSQL("ALTER TABLE tb_configurazione ADD COLUMN stampa_rapporto_a_chiusura_non_f INTEGER NOT NULL DEFAULT 0");
                            dbModifica.execSQL("ALTER TABLE tb_configurazione ADD COLUMN raggruppa_prodotti_vendita INTEGER NOT NULL DEFAULT 0");
                        } catch (Exception e) {
                            DebugLogger.getInstance().writeException(e);
                        }

                        try {
                            // stampa_annulla_comanda starts at 2 for cashiers but at 1 for
                            // waiters; the updates near the end of this block turn 1 into 2 for
                            // both.
                            dbModifica.execSQL("ALTER TABLE tb_cassieri ADD COLUMN stampa_annulla_comanda INTEGER NOT NULL DEFAULT 2");
                        } catch (Exception e) {
                            DebugLogger.getInstance().writeException(e);
                        }

                        try {
                            dbModifica.execSQL("ALTER TABLE tb_camerieri ADD COLUMN stampa_annulla_comanda INTEGER NOT NULL DEFAULT 1");
                        } catch (Exception e) {
                            DebugLogger.getInstance().writeException(e);
                        }

                        try {
                            // Both queue texts start as fixed literals.
                            dbModifica.execSQL("ALTER TABLE tb_configurazione ADD COLUMN test_footer_coda TEXT NOT NULL DEFAULT 'METTITI IN FILA E ASPETTA IL TUO NUMERO'");
                            dbModifica.execSQL("ALTER TABLE tb_configurazione ADD COLUMN testo_header_coda TEXT NOT NULL DEFAULT 'SEI IL NUMERO'");
                        } catch (Exception e) {
                            DebugLogger.getInstance().writeException(e);
                        }

                        try {
                            // id_cameriere starts at 0 on both row tables.
                            dbModifica.execSQL("ALTER TABLE tb_movimenti_risto ADD COLUMN id_cameriere INTEGER NOT NULL DEFAULT 0");
                            dbModifica.execSQL("ALTER TABLE tb_venbanrow ADD COLUMN id_cameriere INTEGER NOT NULL DEFAULT 0");
                        } catch (Exception e) {
                            DebugLogger.getInstance().writeException(e);
                        }

                        try {
                            // chiusura_carte starts at 0.
                            dbModifica.execSQL("ALTER TABLE tb_cassieri ADD COLUMN chiusura_carte INTEGER NOT NULL DEFAULT 0");
                        } catch (Exception e) {
                            DebugLogger.getInstance().writeException(e);
                        }

                        try {
                            // For databases older than 1088, on every model except WYCASH_60_600,
                            // all adverts with a positive _id are deleted, including the base set
                            // written above.
                            if (oldVersion < 1088 && WycashModels.WYCASH_60_600 != WycashModels.wycashType()) {
                                dbModifica.execSQL("DELETE FROM tb_monitor_adv WHERE _id > 0");
                            }
                        } catch (Exception e) {
                            DebugLogger.getInstance().writeException(e);
                        }

                        try {
                            // visualizza_scorte starts at 0 for cashiers and waiters.
                            dbModifica.execSQL("ALTER TABLE tb_cassieri ADD COLUMN visualizza_scorte INTEGER NOT NULL DEFAULT 0");
                        } catch (Exception e) {
                            DebugLogger.getInstance().writeException(e);
                        }

                        try {
                            dbModifica.execSQL("ALTER TABLE tb_camerieri ADD COLUMN visualizza_scorte INTEGER NOT NULL DEFAULT 0");
                        } catch (Exception e) {
                            DebugLogger.getInstance().writeException(e);
                        }

                        try {
                            // Six cashier permissions in one try, all starting at 1.
                            dbModifica.execSQL("ALTER TABLE tb_cassieri ADD COLUMN flag_fondo_cassa INTEGER NOT NULL DEFAULT 1");
                            dbModifica.execSQL("ALTER TABLE tb_cassieri ADD COLUMN flag_versamento INTEGER NOT NULL DEFAULT 1");
                            dbModifica.execSQL("ALTER TABLE tb_cassieri ADD COLUMN flag_prelievo INTEGER NOT NULL DEFAULT 1");
                            dbModifica.execSQL("ALTER TABLE tb_cassieri ADD COLUMN flag_inventario INTEGER NOT NULL DEFAULT 1");
                            dbModifica.execSQL("ALTER TABLE tb_cassieri ADD COLUMN flag_funzioni_avanzate_cas INTEGER NOT NULL DEFAULT 1");
                            dbModifica.execSQL("ALTER TABLE tb_cassieri ADD COLUMN create_asporto_from_banco INTEGER NOT NULL DEFAULT 1");
                        } catch (Exception e) {
                            DebugLogger.getInstance().writeException(e);
                        }
                        try {
                            // have_promo starts at 0.
                            dbModifica.execSQL("ALTER TABLE tb_movimenti_risto ADD COLUMN have_promo INTEGER NOT NULL DEFAULT 0");
                        } catch (Exception e) {
                            DebugLogger.getInstance().writeException(e);
                        }

                        try {
                            // Three asporto permissions, all starting at 1.
                            dbModifica.execSQL("ALTER TABLE tb_cassieri ADD COLUMN flag_crea_asporto INTEGER NOT NULL DEFAULT 1");
                            dbModifica.execSQL("ALTER TABLE tb_cassieri ADD COLUMN flag_modifica_asporto INTEGER NOT NULL DEFAULT 1");
                            dbModifica.execSQL("ALTER TABLE tb_cassieri ADD COLUMN flag_elimina_asporto INTEGER NOT NULL DEFAULT 1");
                        } catch (Exception e) {
                            DebugLogger.getInstance().writeException(e);
                        }
                        try {
                            // elimina_mov_non_stampati starts at 0.
                            dbModifica.execSQL("ALTER TABLE tb_cassieri ADD COLUMN elimina_mov_non_stampati INTEGER NOT NULL DEFAULT 0");
                        } catch (Exception e) {
                            DebugLogger.getInstance().writeException(e);
                        }

                        if (oldVersion <= 1097) {
                            try {
                                // Each UPDATE matches only its own old value, and none of the new
                                // values 365, 730, 1095 or 1825 equals an old one, so the four
                                // statements do not affect each other's rows in any order.
                                dbModifica.execSQL("UPDATE tb_fidelity_profilo SET periodo_scadenza = 365 WHERE periodo_scadenza = 360 ");
                                dbModifica.execSQL("UPDATE tb_fidelity_profilo SET periodo_scadenza = 730 WHERE periodo_scadenza = 720 ");
                                dbModifica.execSQL("UPDATE tb_fidelity_profilo SET periodo_scadenza = 1095 WHERE periodo_scadenza = 980");
                                dbModifica.execSQL("UPDATE tb_fidelity_profilo SET periodo_scadenza = 1825 WHERE periodo_scadenza = 1800");
                            } catch (Exception e) {
                                DebugLogger.getInstance().writeException(e);
                            }
                        }
                        try {
                            // gest_frazionamento_varianti starts at 1 and
                            // gest_frazionamento_arrondamento at 0.
                            dbModifica.execSQL("ALTER TABLE tb_configurazione ADD COLUMN gest_frazionamento_varianti INTEGER NOT NULL DEFAULT 1");
                            dbModifica.execSQL("ALTER TABLE tb_configurazione ADD COLUMN gest_frazionamento_arrondamento INTEGER NOT NULL DEFAULT 0");
                        } catch (Exception e) {
                            DebugLogger.getInstance().writeException(e);
                        }
                        try {
                            // listino_conf_frazionamento starts at -1 and
                            // conf_prezzo_frazionamento at 0.
                            dbModifica.execSQL("ALTER TABLE tb_prodotti ADD COLUMN listino_conf_frazionamento INTEGER NOT NULL DEFAULT -1");
                            dbModifica.execSQL("ALTER TABLE tb_prodotti ADD COLUMN conf_prezzo_frazionamento INTEGER NOT NULL DEFAULT 0");
                        } catch (Exception e) {
                            DebugLogger.getInstance().writeException(e);
                        }
                        try {
                            // update_tabacchi_unit_min starts at 0.
                            dbModifica.execSQL("ALTER TABLE tb_configurazione ADD COLUMN update_tabacchi_unit_min INTEGER NOT NULL DEFAULT 0");
                        } catch (Exception e) {
                            DebugLogger.getInstance().writeException(e);
                        }

                        try {
                            // PagamentiEcrPos is created on its own.
                            dbModifica.execSQL(PagamentiEcrPos.createTableScript());
                        } catch (Exception e) {
                            DebugLogger.getInstance().writeException(e);
                        }

                        try {
                            // Cashiers holding 1 are moved to 2.
                            dbModifica.execSQL("UPDATE tb_cassieri SET stampa_annulla_comanda = 2 WHERE stampa_annulla_comanda = 1");
                        } catch (Exception e) {
                            DebugLogger.getInstance().writeException(e);
                        }

                        try {
                            // modifica_mov_trasmesso starts at 0 for waiters.
                            dbModifica.execSQL("ALTER TABLE tb_camerieri ADD COLUMN modifica_mov_trasmesso INTEGER NOT NULL DEFAULT 0");
                        } catch (Exception e) {
                            DebugLogger.getInstance().writeException(e);
                        }

                        try {
                            // Waiters were given the default 1 above, so every waiter still
                            // holding 1 ends at 2.
                            dbModifica.execSQL("UPDATE tb_camerieri SET stampa_annulla_comanda = 2 WHERE stampa_annulla_comanda = 1");
                        } catch (Exception e) {
                            DebugLogger.getInstance().writeException(e);
                        }

                        try {
                            // sync_mov_gestionali starts at 0.
                            dbModifica.execSQL("ALTER TABLE tb_configurazione ADD COLUMN sync_mov_gestionali INTEGER NOT NULL DEFAULT 0");
                        } catch (Exception e) {
                            DebugLogger.getInstance().writeException(e);
                        }

                        try {
                            // Marks sales with tipo_movimento 'MVG' dated before the upgrade day
                            // as synced, comparing date(data) with
                            // DateController.internTodayDate() as text; rows from today stay at
                            // sync 0.
                            dbModifica.execSQL("UPDATE tb_venban SET sync = 1 WHERE tipo_movimento = 'MVG' AND date(data) < '" + DateController.internTodayDate() + "'");
                        } catch (Exception e) {
                            DebugLogger.getInstance().writeException(e);
                        }
                    }
                    // Each later block adds only the columns of its own threshold, and a database
                    // already past that threshold skips it.
                    if (oldVersion < 1112) {
                        try {
                            // type_sc_digitale starts at 0 and image_monitor_600 as an empty
                            // string, each in its own try.
                            dbModifica.execSQL("ALTER TABLE tb_configurazione ADD COLUMN type_sc_digitale INTEGER NOT NULL DEFAULT 0");
                        } catch (Exception e) {
                            DebugLogger.getInstance().writeException(e);
                        }
                        try {
                            dbModifica.execSQL("ALTER TABLE tb_configurazione ADD COLUMN image_monitor_600 TEXT NOT NULL DEFAULT ''");
                        } catch (Exception e) {
                            DebugLogger.getInstance().writeException(e);
                        }
                        try {
                            // The colour table is created and then filled by resetColorConfi,
                            // which writes one row per ConfColori constant.
                            dbModifica.execSQL(ConfiColoriTable.createTableScript());
                            resetColorConfi(dbModifica);
                        } catch (Exception e) {
                            DebugLogger.getInstance().writeException(e);
                        }
                    }

                    if (oldVersion < 1116) {
                        try {
                            // Both text columns start empty in separate tries; updateConfiguration
                            // later copies them into a tb_conf_pos row when modello_pos is not
                            // PROTOCOLLO_17.
                            dbModifica.execSQL("ALTER TABLE tb_configurazione ADD COLUMN api_key_sumup TEXT NOT NULL DEFAULT ''");
                        } catch (Exception e) {
                            DebugLogger.getInstance().writeException(e);
                        }
                        try {
                            dbModifica.execSQL("ALTER TABLE tb_configurazione ADD COLUMN merchant_code_sumup TEXT NOT NULL DEFAULT ''");
                        } catch (Exception e) {
                            DebugLogger.getInstance().writeException(e);
                        }
                    }
                    if (oldVersion < 1119) {
                        try {
                            // vendita_a_reparto starts at 1 and type_satispay at -1.
                            dbModifica.execSQL("ALTER TABLE tb_configurazione ADD COLUMN vendita_a_reparto INTEGER NOT NULL DEFAULT 1");
                            dbModifica.execSQL("ALTER TABLE tb_configurazione ADD COLUMN type_satispay INTEGER NOT NULL DEFAULT -1");
                        } catch (Exception e) {
                            DebugLogger.getInstance().writeException(e);
                        }
                        try {
                            // Every existing category gets id_padre 0, so all of them are children
                            // of 0 for the recursive category queries.
                            dbModifica.execSQL("ALTER TABLE tb_categorie ADD COLUMN id_padre INTEGER NOT NULL DEFAULT 0");
                        } catch (Exception e) {
                            DebugLogger.getInstance().writeException(e);
                        }
                    }

                    if (oldVersion < 1120) {
                        try {
                            // gestione_display_secondario starts at 1.
                            dbModifica.execSQL("ALTER TABLE tb_configurazione ADD COLUMN gestione_display_secondario INTEGER NOT NULL DEFAULT 1");
                        } catch (Exception e) {
                            DebugLogger.getInstance().writeException(e);
                        }
                    }
                    if (oldVersion < 1126) {
                        try {
                            // dividi_conto starts at 1 for every cashier.
                            dbModifica.execSQL("ALTER TABLE tb_cassieri ADD COLUMN dividi_conto INTEGER NOT NULL DEFAULT 1");
                        } catch (Exception e) {
                            DebugLogger.getInstance().writeException(e);
                        }
                        try {
                            // The swipe defaults are the action ids of RowFunction.QTY_L and
                            // QTY_P. preconto_raggruppa and preconto_copie take their defaults
                            // from the stored preferences RAGGRUPPA_PIETANZE (boolean, false
                            // giving 0) and NUM_OF_COPIE (int, with 1 passed as fallback), so
                            // those preference values carry over into the configuration row.
                            dbModifica.execSQL("ALTER TABLE tb_configurazione ADD COLUMN fun_swipe_left INTEGER NOT NULL DEFAULT " + RowFunction.QTY_L.getActionId());
                            dbModifica.execSQL("ALTER TABLE tb_configurazione ADD COLUMN fun_swipe_right INTEGER NOT NULL DEFAULT " + RowFunction.QTY_P.getActionId());
                            dbModifica.execSQL("ALTER TABLE tb_configurazione ADD COLUMN preconto_raggruppa INTEGER NOT NULL DEFAULT " + (
                                    (Boolean) Utils.LoadPreferences("RAGGRUPPA_PIETANZE", mContext, "boolean", false) ? 1 : 0));
                            dbModifica.execSQL("ALTER TABLE tb_configurazione ADD COLUMN preconto_copie INTEGER NOT NULL DEFAULT " + Utils.LoadPreferences("NUM_OF_COPIE", mContext, "int", 1));
                            dbModifica.execSQL("ALTER TABLE tb_configurazione ADD COLUMN preconto_show_op INTEGER NOT NULL DEFAULT 1");
                        } catch (Exception e) {
                            DebugLogger.getInstance().writeException(e);
                        }

                    }
                    if (oldVersion < 1134) {
                        try {
                            // Five text or integer columns, each in its own try, all starting
                            // empty or 0.
                            dbModifica.execSQL("ALTER TABLE tb_configurazione ADD COLUMN gyb_refresh_token TEXT NOT NULL DEFAULT ''");
                        } catch (Exception e) {
                            DebugLogger.getInstance().writeException(e);
                        }
                        try {
                            dbModifica.execSQL("ALTER TABLE tb_clienti ADD COLUMN gyb_code INTEGER NOT NULL DEFAULT 0");
                        } catch (Exception e) {
                            DebugLogger.getInstance().writeException(e);
                        }
                        try {
                            dbModifica.execSQL("ALTER TABLE tb_fatture ADD COLUMN gyb_recover_code TEXT NOT NULL DEFAULT ''");
                        } catch (Exception e) {
                            DebugLogger.getInstance().writeException(e);
                        }

                        try {
                            dbModifica.execSQL("ALTER TABLE tb_fatture ADD COLUMN ref_nota_credito INTEGER NOT NULL DEFAULT 0");
                        } catch (Exception e) {
                            DebugLogger.getInstance().writeException(e);
                        }
                        try {
                            dbModifica.execSQL("ALTER TABLE tb_fatture ADD COLUMN transaction_id_gyb INTEGER NOT NULL DEFAULT 0");
                        } catch (Exception e) {
                            DebugLogger.getInstance().writeException(e);
                        }
                    }
                    if (oldVersion < 1144) {
                        try {
                            // Five waiter display switches in one try, all starting at 1.
                            dbModifica.execSQL("ALTER TABLE tb_camerieri ADD COLUMN show_coperti INTEGER NOT NULL DEFAULT 1");
                            dbModifica.execSQL("ALTER TABLE tb_camerieri ADD COLUMN show_totale INTEGER NOT NULL DEFAULT 1");
                            dbModifica.execSQL("ALTER TABLE tb_camerieri ADD COLUMN show_ult_op INTEGER NOT NULL DEFAULT 1");
                            dbModifica.execSQL("ALTER TABLE tb_camerieri ADD COLUMN show_turni INTEGER NOT NULL DEFAULT 1");
                            dbModifica.execSQL("ALTER TABLE tb_camerieri ADD COLUMN show_timer INTEGER NOT NULL DEFAULT 1");
                        } catch (Exception e) {
                            DebugLogger.getInstance().writeException(e);
                        }
                    }
                    if (oldVersion < 1148) {
                        try {
                            // From this threshold on, errors go through manageError, which also
                            // writes to DatabaseLogger, but still do not stop the upgrade.
                            dbModifica.execSQL("ALTER TABLE tb_stp_comande ADD COLUMN tipo_riepilogo INTEGER NOT NULL DEFAULT 0");
                        } catch (Exception e) {
                            manageError(e);
                        }
                        try {
                            dbModifica.execSQL("ALTER TABLE tb_configurazione ADD COLUMN cassetto_active INTEGER NOT NULL DEFAULT 1");
                        } catch (Exception e) {
                            manageError(e);
                        }

                        try {
                            // tb_conf_pos and tb_stampanti must exist before updateConfiguration
                            // inserts rows into them.
                            dbModifica.execSQL(ConfPosTable.createTableScript());
                            dbModifica.execSQL(StampantiTable.createTableScript());
                        } catch (Exception e) {
                            manageError(e);
                        }
                        try {
                            // Rebuilds tb_configurazione and splits printer and POS settings into
                            // the tables created above; it swallows its own errors, so the catch
                            // here sees only what escapes it.
                            updateConfiguration(dbModifica);
                        } catch (Exception e) {
                            manageError(e);
                        }
                    }

                    if (oldVersion < 1152) {
                        try {
                            // stampa_raggruppamenti starts at 0.
                            dbModifica.execSQL("ALTER TABLE tb_stp_comande ADD COLUMN " +
                                    "stampa_raggruppamenti INTEGER NOT NULL DEFAULT 0");
                        } catch (Exception e) {
                            manageError(e);
                        }
                        try {
                            // The client destinations table is created before invoices get
                            // id_destinazione 0.
                            dbModifica.execSQL(DestinazioniClientiTable.createTableScript());
                        } catch (Exception e) {
                            manageError(e);
                        }
                        try {
                            dbModifica.execSQL("ALTER TABLE tb_fatture ADD COLUMN " +
                                    "id_destinazione INTEGER NOT NULL DEFAULT 0");
                        } catch (Exception e) {
                            manageError(e);
                        }

                        try {
                            // use_pos_cf starts at 0 for every waiter.
                            dbModifica.execSQL("ALTER TABLE tb_camerieri ADD COLUMN " +
                                    "use_pos_cf INTEGER NOT NULL DEFAULT 0");
                        } catch (Exception e) {
                            manageError(e);
                        }
                    }
                }
                // The integrity check runs on every upgrade, not only for old databases, after the
                // pre-1154 steps. A result other than "ok" throws "MALFORMED", which the outer
                // catch rethrows unchanged, so the later blocks never run on a damaged file.
                if (!checkDb(dbModifica)) {
                    throw new Exception("MALFORMED");
                }

                // From here each step goes through manageOnUpdateError: a
                // SQLiteDatabaseCorruptException ends the upgrade, and any other error is logged
                // and the next step runs.
                if (oldVersion < 1160) {
                    try {
                        // Rename, create from the current script, create indexes, then run
                        // MovimentiRistoTable.updateTableScript, all in one try, so a failed
                        // rename skips the rest.
                        dbModifica.execSQL("ALTER TABLE tb_movimenti_risto RENAME TO tmp_tb_movimenti_risto");
                        dbModifica.execSQL(MovimentiRistoTable.createTableScript());
                        createIndex(dbModifica, MovimentiRistoTable.createIndex());
                        dbModifica.execSQL(MovimentiRistoTable.updateTableScript());
                    } catch (Exception e) {
                        manageOnUpdateError(e);
                    }
                    try {
                        // Same four-step rebuild for tb_venbanrow with its own scripts.
                        dbModifica.execSQL("ALTER TABLE tb_venbanrow RENAME TO tmp_tb_venbanrow");
                        dbModifica.execSQL(VenbanRowTable.createTableScript());
                        createIndex(dbModifica, VenbanRowTable.createIndex());
                        dbModifica.execSQL(VenbanRowTable.updateTableScript());
                    } catch (Exception e) {
                        manageOnUpdateError(e);
                    }
                    try {
                        dbModifica.execSQL("ALTER TABLE tb_configurazione ADD COLUMN open_drawer_gest INTEGER NOT NULL DEFAULT 0");
                    } catch (Exception e) {
                        manageOnUpdateError(e);
                    }
                    try {
                        // The seed has its own try, so it is attempted even when the CREATE fails
                        // because the table is already there.
                        dbModifica.execSQL(PagamentoFtpaTable.createTableScript());
                    } catch (Exception e) {
                        manageOnUpdateError(e);
                    }
                    try {
                        dbModifica.execSQL(PagamentoFtpaTable.populatesTable());
                    } catch (Exception e) {
                        manageOnUpdateError(e);
                    }
                    try {
                        // Drops every index listed in sqlite_master and recreates all of them from
                        // the scripts, so every table ends with the scripted indexes; SQLite keeps
                        // a table's indexes through a rename, and those are dropped here as well.
                        deleteAllIndex(dbModifica);
                        createAllIndex(dbModifica);
                    } catch (Exception e) {
                        manageOnUpdateError(e);
                    }
                    try {
                        // print_fiscal_prod_zero and print_preconto_prod_zero start at 1.
                        dbModifica.execSQL("ALTER TABLE tb_configurazione ADD COLUMN print_fiscal_prod_zero INTEGER NOT NULL DEFAULT 1");
                        dbModifica.execSQL("ALTER TABLE tb_configurazione ADD COLUMN print_preconto_prod_zero INTEGER NOT NULL DEFAULT 1");
                    } catch (Exception e) {
                        manageOnUpdateError(e);
                    }
                }
                if (oldVersion < 1164) {
                    try {
                        // An empty list_of_venban_id becomes '[]', so every invoice row holds a
                        // bracketed list instead of an empty string.
                        dbModifica.execSQL("UPDATE tb_fatture SET list_of_venban_id = '[]' WHERE LENGTH( list_of_venban_id ) = 0");
                    } catch (Exception e) {
                        manageOnUpdateError(e);
                    }
                    try {
                        // Three display columns in one try; display_pos_show is the only one
                        // starting at 1.
                        dbModifica.execSQL("ALTER TABLE tb_configurazione ADD COLUMN display_mod INTEGER NOT NULL DEFAULT 0");
                        dbModifica.execSQL("ALTER TABLE tb_configurazione ADD COLUMN display_hide INTEGER NOT NULL DEFAULT 0");
                        dbModifica.execSQL("ALTER TABLE tb_configurazione ADD COLUMN display_pos_show INTEGER NOT NULL DEFAULT 1");
                    } catch (Exception e) {
                        manageOnUpdateError(e);
                    }
                }
                if (oldVersion < 1178){
                    try {
                        // Products and category parameters holding wydelivery 1 now hold 10,
                        // matching the piattaforma default of 10 given to deleted products below.
                        dbModifica.execSQL("UPDATE tb_prodotti SET wydelivery = 10 WHERE wydelivery = 1");
                    } catch (Exception e) {
                        manageOnUpdateError(e);
                    }
                    try {
                        dbModifica.execSQL("UPDATE tb_parametri_categorie SET wydelivery = 10 WHERE wydelivery = 1");
                    } catch (Exception e) {
                        manageOnUpdateError(e);
                    }
                    try {
                        dbModifica.execSQL("ALTER TABLE tb_deleted_products_wydelivery ADD COLUMN piattaforma INTEGER NOT NULL DEFAULT 10");
                    } catch (Exception e) {
                        manageOnUpdateError(e);
                    }
                    try {
                        // flag_tasto_prezzo starts at 1 for every cashier.
                        dbModifica.execSQL("ALTER TABLE tb_cassieri ADD COLUMN flag_tasto_prezzo INTEGER NOT NULL DEFAULT 1");
                    } catch (Exception e) {
                        manageOnUpdateError(e);
                    }
                    try {
                        // conteggia_max_ordine starts at 0 on products and on category parameters,
                        // and gestione_max_ordinabile at 0 on configuration.
                        dbModifica.execSQL("ALTER TABLE tb_prodotti ADD COLUMN conteggia_max_ordine INTEGER NOT NULL DEFAULT 0");
                    } catch (Exception e) {
                        manageOnUpdateError(e);
                    }
                    try {
                        dbModifica.execSQL("ALTER TABLE tb_configurazione ADD COLUMN gestione_max_ordinabile INTEGER NOT NULL DEFAULT 0");
                    } catch (Exception e) {
                        manageOnUpdateError(e);
                    }
                    try {
                        dbModifica.execSQL("ALTER TABLE tb_parametri_categorie ADD COLUMN conteggia_max_ordine INTEGER NOT NULL DEFAULT 0");
                    } catch (Exception e) {
                        manageOnUpdateError(e);
                    }
                    try {
                        // stampa_notifica_ristorazione starts at 1.
                        dbModifica.execSQL("ALTER TABLE tb_configurazione ADD COLUMN stampa_notifica_ristorazione INTEGER NOT NULL DEFAULT 1");
                    } catch (Exception e) {
                        manageOnUpdateError(e);
                    }
                    try {
                        // BilanciaTable is created before products get tara 0.
                        dbModifica.execSQL(BilanciaTable.createTableScript());
                    } catch (Exception e) {
                        manageOnUpdateError(e);
                    }
                    try {
                        dbModifica.execSQL("ALTER TABLE tb_prodotti ADD COLUMN tara DOUBLE NOT NULL DEFAULT 0");
                    } catch (Exception e) {
                        manageOnUpdateError(e);
                    }
                }
                if (oldVersion < 1179){
                    try {
                        // TastiPluTable is created on its own.
                        dbModifica.execSQL(TastiPluTable.createTableScript());
                    } catch (Exception e) {
                        manageOnUpdateError(e);
                    }
                }
                if (oldVersion < 1181){
                    try {
                        // visualizza_pos_wynote starts at 0 on every POS row written by
                        // updateConfiguration.
                        dbModifica.execSQL("ALTER TABLE tb_conf_pos ADD COLUMN visualizza_pos_wynote INTEGER NOT NULL DEFAULT 0");
                    } catch (Exception e) {
                        manageOnUpdateError(e);
                    }
                }
                if (oldVersion < 1185){
                    try {
                        // Six acconto permissions in one try, all starting at 0.
                        dbModifica.execSQL("ALTER TABLE tb_cassieri ADD COLUMN flag_modifica_data_scadenza INTEGER NOT NULL DEFAULT 0");
                        dbModifica.execSQL("ALTER TABLE tb_cassieri ADD COLUMN flag_gestione_acconto INTEGER NOT NULL DEFAULT 0");

                        dbModifica.execSQL("ALTER TABLE tb_cassieri ADD COLUMN flag_crea_acconto INTEGER NOT NULL DEFAULT 0");
                        dbModifica.execSQL("ALTER TABLE tb_cassieri ADD COLUMN flag_modifica_acconto INTEGER NOT NULL DEFAULT 0");
                        dbModifica.execSQL("ALTER TABLE tb_cassieri ADD COLUMN flag_elimina_acconto INTEGER NOT NULL DEFAULT 0");
                        dbModifica.execSQL("ALTER TABLE tb_cassieri ADD COLUMN flag_acconti_scaduti INTEGER NOT NULL DEFAULT 0");
                    } catch (Exception e) {
                        manageOnUpdateError(e);
                    }
                    try {
                        // Five acconto settings in one try; stampa_barcode_acconto starts at 1 and
                        // the others at 0 or empty.
                        dbModifica.execSQL("ALTER TABLE tb_configurazione ADD COLUMN stampa_barcode_acconto INTEGER NOT NULL DEFAULT 1 ");
                        dbModifica.execSQL("ALTER TABLE tb_configurazione ADD COLUMN aliquota_acconto INTEGER NOT NULL DEFAULT 0");
                        dbModifica.execSQL("ALTER TABLE tb_configurazione ADD COLUMN header_acconto TEXT NOT NULL DEFAULT ''");
                        dbModifica.execSQL("ALTER TABLE tb_configurazione ADD COLUMN validita_acconto INTEGER NOT NULL DEFAULT 0");
                        dbModifica.execSQL("ALTER TABLE tb_configurazione ADD COLUMN copie_acconto INTEGER NOT NULL DEFAULT 0");
                    } catch (Exception e) {
                        manageOnUpdateError(e);
                    }
                    try{
                        // Each table is created with its indexes in one try; a failed CREATE skips
                        // that table's indexes.
                        dbModifica.execSQL(AccontoTable.createTableScript());
                        createIndex(dbModifica,AccontoTable.createIndex());
                    }catch (Exception e){
                        manageOnUpdateError(e);
                    }
                    try{
                        dbModifica.execSQL(VenbanAccontiTable.createTableScript());
                        createIndex(dbModifica,VenbanAccontiTable.createIndex());
                    }catch (Exception e){
                        manageOnUpdateError(e);
                    }
                    try{
                        // Existing booking clients get an empty phone.
                        dbModifica.execSQL("ALTER TABLE tb_clienti_prenotazioni ADD COLUMN phone TEXT NOT NULL DEFAULT '' ");
                    }catch (Exception e){
                        manageOnUpdateError(e);
                    }
                }
            }
        } catch (Throwable thrown) {
            // rethrow$ lets checked exceptions, runtime exceptions and errors leave upgradeDb
            // exactly as thrown, without wrapping.
            throw rethrow$(thrown);
        }
    }

    /**
     * Runs every table's index statements in this fixed order. There is no try here, so the first
     * failing statement propagates: createDb's single catch receives it, and in the <1160 step it
     * goes to manageOnUpdateError. Each listed table has to exist before the call.
     */
    private synchronized void createAllIndex(SQLiteDatabase db) {

            createIndex(db, ScorteTable.createIndex());
            createIndex(db, VenbanAnnullatiTable.createIndex());
            createIndex(db, VenbanNoteTable.createIndex());
            createIndex(db, VariantiProdottiTable.createIndex());
            createIndex(db, CountryTable.createIndex());
            createIndex(db, MenuProdottiTable.createIndex());
            createIndex(db, StpProdottiTable.createIndex());
            createIndex(db, RaggruppamentoTallonTable.createIndex());
            createIndex(db, MovimentiRistoTable.createIndex());
            createIndex(db, StpComandeTable.createIndex());
            createIndex(db, StpComandeRiepilogaRaggrupamentiEsclusiTable.createIndex());
            createIndex(db, VenbanPaymentsTable.createIndex());
            createIndex(db, IntestazioniTable.createIndex());
            createIndex(db, VariantiPersonalizzateTable.createIndex());
            createIndex(db, BarcodeTable.createIndex());
            createIndex(db, CassieriTable.createIndex());
            createIndex(db, CategorieTable.createIndex());
            createIndex(db, AliquoteTable.createIndex());
            createIndex(db, ListiniTable.createIndex());
            createIndex(db, MovimentiCassaTable.createIndex());
            createIndex(db, PriceTable.createIndex());
            createIndex(db, FattureTable.createIndex());
            createIndex(db, VenbanTable.createIndex());
            createIndex(db, FidelityTable.createIndex());
            createIndex(db, FidelityProfiloTable.createIndex());
            createIndex(db, FidelityPremiTable.createIndex());
            createIndex(db, FidelityRaggruppamentoPuntiTable.createIndex());
            createIndex(db, DefaultCampiTable.createIndex());
            createIndex(db, FidelityPuntiTable.createIndex());
            createIndex(db, FidelityRaggruppamentoEscludiTable.createIndex());
            createIndex(db, VenbanGiftCardTable.createIndex());
            createIndex(db, VenbanDigitalTable.createIndex());
            createIndex(db, ClientiPrenotazioniTable.createIndex());
            createIndex(db, ClientiTable.createIndex());
            createIndex(db, PromoTable.createIndex());
            createIndex(db, PromoArticoliTable.createIndex());
            createIndex(db, VenbanRowTable.createIndex());
            createIndex(db,ProductsTable.createIndex());
            createIndex(db,OrdineTabacchiTable.createIndex());
            createIndex(db,OrdineTabacchiTestataTable.createIndex());
            createIndex(db,FormePagamentoTable.createIndex());
            createIndex(db,TastiFunzioniTable.createIndex());
            createIndex(db,PosizionamentoTastoFunzioniTable.createIndex());
            createIndex(db,ConfigurationTable.createIndex());
            createIndex(db,VoceGenericaTable.createIndex());
            createIndex(db,VariantiTable.createIndex());
            createIndex(db,SaleTable.createIndex());
            createIndex(db,AvanzaTurniTavoliTable.createIndex());
            createIndex(db,TavoliTable.createIndex());
            createIndex(db,PulsanteGuiTable.createIndex());
            createIndex(db,TavoloContoAssociatoTable.createIndex());
            createIndex(db,SezioneProdottiMenuTable.createIndex());
            createIndex(db,SezioniMenuTable.createIndex());
            createIndex(db,MovimentoContoRomanaTable.createIndex());
            createIndex(db,FasceOrarieAsportoTable.createIndex());
            createIndex(db, PagamentiEcrPos.createIndex());
            createIndex(db, ConfiColoriTable.createIndex());
            createIndex(db, StampantiTable.createIndex());
            createIndex(db, ConfPosTable.createIndex());
            createIndex(db, PagamentoFtpaTable.createIndex());
            createIndex(db, VenbanAccontiTable.createIndex());
            createIndex(db, AccontoTable.createIndex());
        
    }

    /**
     * Executes the array's statements in order; an empty array does nothing, and the first failing
     * statement stops the rest and propagates to the caller.
     */
    private synchronized void createIndex(SQLiteDatabase db, String[] indexes) {

            for (String index : indexes) {
                db.execSQL(index);
            }

    }

    /**
     * Reads every index name from sqlite_master and drops each with DROP INDEX IF EXISTS, the name
     * pasted unquoted into the SQL. The drops run while the cursor over sqlite_master is still
     * open. Errors are rethrown unchanged, and the finally closes the cursor in every case.
     */
    private synchronized void deleteAllIndex(SQLiteDatabase db){
        Cursor c = null;
        try {
            c = db.rawQuery("Select name from sqlite_master where type = 'index'", null);
            while (c.moveToNext()){
                db.execSQL("DROP INDEX if EXISTS "+c.getString(0));
            }
        } catch (Exception e) {
            throw e;
        }finally {
            if (c != null ) c.close();
        }


    }

    /**
     * Drops every index whose tbl_name equals the given table, bound as an argument, then runs the
     * given index statements. An empty array leaves the table with no named indexes. Errors
     * propagate after the cursor is closed.
     */
    private synchronized void recreateIndexBy(String table, String[] indexes, SQLiteDatabase db){
        Cursor c = null;
        try{
            c = db.rawQuery("Select name from sqlite_master where type = 'index' AND tbl_name = ?",new String[]{table});
            while (c.moveToNext()){
                db.execSQL("DROP INDEX IF EXISTS "+c.getString(0));
            }
            if(indexes.length > 0) createIndex(db, indexes);

        } catch (Exception e) {
            throw e;
        }finally {
            if(c != null) c.close();
        }
    }

    // Moves the old configuration row into the new table and splits printer and POS settings into their own tables
    private synchronized void updateConfiguration(SQLiteDatabase db){

        Cursor c = null;
        try {
            // The rename comes first so the new table can take the name tb_configurazione. The
            // cursor over tmp_tb_configurazione is opened before the new table is created, and
            // only the first old row is migrated; with no old row the new table stays empty.
            db.execSQL("ALTER TABLE tb_configurazione RENAME TO tmp_tb_configurazione");
            c = db.rawQuery("SELECT * FROM tmp_tb_configurazione",null);
            db.execSQL(ConfigurationTable.createTableScript());
            if(c.moveToNext()){
                // ConfigurationTable.oldCursor reads the old row and traduceCv maps it to values
                // for the new layout, inserted as the one new configuration row.
                db.insert("tb_configurazione",null,ConfigurationTable.traduceCv(ConfigurationTable.oldCursor(c)));
                ContentValues cv = new ContentValues();
                // Each printer role is written only when its old model id is above 0, as one
                // tb_stampanti row whose tipo is a TypePrinter ordinal, so reordering TypePrinter
                // constants changes what stored rows mean. cv.clear() between roles keeps one
                // role's keys out of the next.
                if(c.getInt(c.getColumnIndexOrThrow("id_modello_ecr")) > 0 ){
                    cv.put("tipo", TypePrinter.ECR.ordinal());
                    cv.put("modello",c.getInt(c.getColumnIndexOrThrow("id_modello_ecr")));
                    cv.put("ip",c.getString(c.getColumnIndexOrThrow("ip_address_ecr")));
                    cv.put("descrizione","Stampante fiscale");
                    db.insert("tb_stampanti",null,cv);
                }
                cv.clear();
                if(c.getInt(c.getColumnIndexOrThrow("id_modello_fattura")) > 0 ){
                    cv.put("tipo",TypePrinter.FATTURA.ordinal());
                    cv.put("modello",c.getInt(c.getColumnIndexOrThrow("id_modello_fattura")));
                    cv.put("ip",c.getString(c.getColumnIndexOrThrow("ip_address_fattura")));
                    cv.put("descrizione","Stampante fattura");
                    db.insert("tb_stampanti",null,cv);
                }
                cv.clear();
                if(c.getInt(c.getColumnIndexOrThrow("id_modello_preconto")) > 0 ){
                    cv.put("tipo",TypePrinter.PRECONTO.ordinal());
                    cv.put("modello",c.getInt(c.getColumnIndexOrThrow("id_modello_preconto")));
                    cv.put("ip",c.getString(c.getColumnIndexOrThrow("ip_address_preconto")));
                    cv.put("descrizione","Stampante preconto");
                    db.insert("tb_stampanti",null,cv);
                }
                cv.clear();
                if(c.getInt(c.getColumnIndexOrThrow("id_modello_gest")) > 0 ){
                    cv.put("tipo",TypePrinter.GESTIONALE.ordinal());
                    cv.put("modello",c.getInt(c.getColumnIndexOrThrow("id_modello_gest")));
                    cv.put("ip",c.getString(c.getColumnIndexOrThrow("ip_address_gest")));
                    cv.put("descrizione","Stampante gestionale");
                    db.insert("tb_stampanti",null,cv);
                }
                cv.clear();
                if(c.getInt(c.getColumnIndexOrThrow("id_modello_wydelivery")) > 0 ){
                    cv.put("tipo",TypePrinter.WYDELIVERY.ordinal());
                    // Math.min stores any positive old delivery model id as model 1; an old id of
                    // 3 is written as 1.
                    cv.put("modello", Math.min(c.getInt(c.getColumnIndexOrThrow("id_modello_wydelivery")), 1));
                    cv.put("ip",c.getString(c.getColumnIndexOrThrow("ip_modello_wydelivery")));
                    cv.put("descrizione","Stampante Delivery");
                    db.insert("tb_stampanti",null,cv);
                }
                cv.clear();
                // The old electronic-payment settings become one tb_conf_pos row with a fixed
                // ModelloPos ordinal as model. The rupp, router port, router address and
                // receipt-copy values are read as strings and packed into a JSON object saved as
                // text in configurazione_aggiuntive.
                if( c.getInt(c.getColumnIndexOrThrow("id_modello_pagamenti_elettronici")) > 0  ){
                    cv.put("modello", ModelloPos.ARGENTEA_LANE3000.ordinal());
                    cv.put("ip",c.getString(c.getColumnIndexOrThrow("ip_modello_pagamenti_elettronici")));
                    cv.put("porta",c.getInt(c.getColumnIndexOrThrow("porta_modello_pagamenti_elettronici")));
                    cv.put("copie",c.getInt(c.getColumnIndexOrThrow("copie_ricevute_pagamenti_elettronici")));
                    cv.put("descrizione", "Lane 3000");
                    JSONObject jo = new JSONObject();
                    jo.put("rupp",c.getString(c.getColumnIndexOrThrow("rupp_satispay")));
                    jo.put("porta_router",c.getString(c.getColumnIndexOrThrow("porta_router_argentea")));
                    jo.put("ip_router",c.getString(c.getColumnIndexOrThrow("ip_router_argentea")));
                    jo.put("copie_satis",c.getString(c.getColumnIndexOrThrow("copie_ricevute_satispay")));
                    cv.put("configurazione_aggiuntive",jo.toString());
                    db.insert("tb_conf_pos", null, cv);
                }
                cv.clear();
                // A second POS row is written when modello_pos is above 0. Math.max turns negative
                // copies into 0, so the -1 default from the upgrade becomes 0. PROTOCOLLO_17 gets
                // id_cassa and id_dev in the JSON; any other model gets api_key and merchant_code.
                if( c.getInt(c.getColumnIndexOrThrow("modello_pos")) > 0){
                    cv.put("modello",c.getInt(c.getColumnIndexOrThrow("modello_pos")));
                    cv.put("ip",c.getString(c.getColumnIndexOrThrow("ip_pos")));
                    cv.put("porta",c.getInt(c.getColumnIndexOrThrow("porta_pos")));
                    cv.put("copie",Math.max(c.getInt(c.getColumnIndexOrThrow("copie_pos")), 0));
                    JSONObject jo = new JSONObject();
                    if(c.getInt(c.getColumnIndexOrThrow("modello_pos")) == ModelloPos.PROTOCOLLO_17.ordinal()){
                        cv.put("descrizione","Protocollo 17");
                        jo.put("id_cassa",c.getString(c.getColumnIndexOrThrow("cassa_pos")));
                        jo.put("id_dev",c.getString(c.getColumnIndexOrThrow("device_pos")));
                    }else{
                        cv.put("descrizione","SumUp");
                        jo.put("api_key",c.getString(c.getColumnIndexOrThrow("api_key_sumup")));
                        jo.put("merchant_code",c.getString(c.getColumnIndexOrThrow("merchant_code_sumup")));
                    }
                    cv.put("configurazione_aggiuntive",jo.toString());
                    db.insert("tb_conf_pos", null, cv);
                }


            }

        } catch (Exception e) {
            // A JSONException from put or any SQL error lands here and is only logged; rows
            // inserted before the failure stay.
            manageError(e);
        } finally {
            if( c != null ) c.close();
        }

    }

    /**
     * Delegates to ConfigurationTable.populatesConfigurationTable and logs its failure, so
     * createDb goes on with the next seed.
     */
    private synchronized void populatesConfigurationTable(SQLiteDatabase db) {
        try {
            ConfigurationTable.populatesConfigurationTable(db, mContext);
        } catch (Exception e) {
            manageError(e);
        }
    }

    /**
     * Creates the default prepaid-card profile. The tb_aliquote row used is the first with
     * aliquota = 0 after ordering by descrizione then aliquota, and its _id becomes the profile's
     * aliquota. With no such row nothing is inserted and a message goes to DatabaseLogger; other
     * errors go to manageError.
     */
    private synchronized void popuplateFirstPrepagata(SQLiteDatabase db) {
        Cursor cursor = null;
        try{
            // The FidelityProfilo object only supplies type, prefix and description; every other
            // value is fixed below.
            FidelityProfilo fidelityProfilo = new FidelityProfilo(FidelityProfilo.FidelityType.PREPAGATE, "PREPAGATA", "", false, false, 0);
            String sqlQuery = "SELECT _id,descrizione,aliquota,reparto,natura,classificazione FROM tb_aliquote WHERE aliquota = 0 ORDER BY descrizione,aliquota";
            cursor = db.rawQuery(sqlQuery, null);
            if(cursor.moveToFirst()){
                ContentValues values = new ContentValues();
                values.put("type_profilo", fidelityProfilo.getIntType());
                values.put("sconto", 0);
                values.put("prefisso", fidelityProfilo.getPrefisso());
                values.put("descrizione", fidelityProfilo.getDescrizione());
                values.put("type_calcolo_punti", 0);
                values.put(" id_aliquota", cursor.getInt(0));
                values.put("riepilogo_fine_scontrino", 0);
                values.put("report_gift", 0);
                values.put("periodo_scadenza", -1);
                values.put("invio_email", 0);
                values.put("margini_punti", 0);
                // This profile is written as the default one, with random card numbers switched
                // on.
                values.put("profilo_default", 1);
                values.put("tipo_utilizzo_gift", 0);
                values.put("show_numero_card", 1);
                values.put("num_card_random", 1);
                db.insert("tb_fidelity_profilo", null, values);
            }else{
                DatabaseLogger.getInstance(mContext).writeLog("NESSUNA ALIQUOTA TROVATA PER POPOLAZIONE PREPAGATA");
            }
        }catch (Exception e) {
            manageError(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Turns the old delivery printer setting into a tb_stp_comande row. When ip_modello_wydelivery
     * is non-empty and id_modello_wydelivery is 1, it inserts StpComandeTable.createDelivery(ip,
     * copie) and writes the new row id into id_modello_wydelivery of every configuration row with
     * _id > 0; otherwise nothing changes. Errors are logged, not thrown.
     */
    private synchronized void populateWyDeliveryPrinter(SQLiteDatabase db){
        Cursor cursor = null;
        try {
            String sql = "SELECT ip_modello_wydelivery,copie_wydelivery,id_modello_wydelivery FROM tb_configurazione LIMIT 1";
            cursor = db.rawQuery(sql, null);
            // The moveToFirst result is not checked: with an empty tb_configurazione the getString
            // call throws, which is caught and logged with nothing changed.
            cursor.moveToFirst();
            String ip = cursor.getString(0);
            int copie = cursor.getInt(1);

            // StringUtils.isEmpty treats both null and "" as empty, so a NULL ip also skips the
            // insert.
            if (!StringUtils.isEmpty(ip) && cursor.getInt(2) == 1) {
                ContentValues values = StpComandeTable.createDelivery(ip, copie);
                long id = db.insert("tb_stp_comande", null, values);
                values.clear();
                values.put("id_modello_wydelivery", id);
                db.update("tb_configurazione", values, "_id > 0", null);
            }
        } catch (Exception e) {
            manageError(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Rewrites the account rows of one table: it deletes its existing rows, then inserts accounts
     * 1 to numberContiTavolo named "CONTO i", with mutex 0 and id_cliente 0. Example: table 4 with
     * 3 accounts and movements only on account 2 gives rows (1, stato 0), (2, stato 1), (3, stato
     * 0). A count of 0 or less only deletes. Errors are logged, and rows written before a failure
     * stay.
     */
    private synchronized void rewriteContiTavolo(final SQLiteDatabase db, int idTavolo, int numberContiTavolo) {
        Cursor cursor = null;
        try {
            db.delete("tb_tavolo_conto_associato", "id_tavolo = ? ", new String[]{String.valueOf(idTavolo)});
            ContentValues values = new ContentValues();
            for (int i = 1; i <= numberContiTavolo; i++) {
                // One count query per account; the cursor is closed at the end of each pass, and
                // the finally closes the last one if an exception interrupts the loop.
                cursor = db.rawQuery("SELECT _id FROM tb_movimenti_risto WHERE id_tavolo = ? AND nconto = ?", new String[]{String.valueOf(idTavolo), String.valueOf(i)});
                // stato is 1 when the conto already has movements
                int stato = cursor.getCount() > 0 ? 1 : 0;

                values.clear();
                values.put("nconto", i);
                values.put("descrizione", "CONTO " + i);
                values.put("id_tavolo", idTavolo);
                values.put("mutex", 0);
                values.put("stato", stato);
                values.put("id_cliente", 0);
                db.insert("tb_tavolo_conto_associato", null, values);
                cursor.close();
            }
        } catch (Exception e) {
            manageError(e);
        }finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Writes one row per ConfColori constant with _id equal to its ordinal and colour 0.
     * CONFLICT_REPLACE replaces existing rows, so calling it again resets every stored colour to 0
     * instead of failing. Because the ids are ordinals, reordering ConfColori changes which
     * constant each row belongs to.
     */
    public synchronized void resetColorConfi(SQLiteDatabase db) {
        try {
            ContentValues values = new ContentValues();
            for(ConfColori color: ConfColori.values()){
                values.put("_id", color.ordinal());
                values.put("color", 0);
                db.insertWithOnConflict("tb_configurazione_colore", null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
        } catch (Exception e) {
            manageError(e);
        }
    }

    /**
     * Writes the exception to DebugLogger and a one-line message to DatabaseLogger, then returns;
     * the error is swallowed and the caller continues.
     */
    public void manageError(Exception e) {
        DebugLogger.getInstance().writeException(e);
        DatabaseLogger.getInstance(mContext).writeLog("DBDATI | Errore - " + e.getLocalizedMessage() + " - " + e.getMessage());
    }

    /**
     * Same logging as manageError, then rethrows only SQLiteDatabaseCorruptException. Inside
     * upgradeDb that exception reaches the outer catch and stops the upgrade, while any other
     * error lets the next step run.
     */
    public void manageOnUpdateError(Exception e) throws Exception {
        DebugLogger.getInstance().writeException(e);
        DatabaseLogger.getInstance(mContext).writeLog("DBDATI | Errore - " + e.getLocalizedMessage() + " - " + e.getMessage());
        if(e instanceof SQLiteDatabaseCorruptException){
            throw e;
        }
    }

    public boolean checkDb(SQLiteDatabase db) {
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("PRAGMA integrity_check;", null);
            if (cursor.moveToFirst() && cursor.getString(0).equalsIgnoreCase("ok")) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            manageError(e);
        }finally {
            if(cursor != null){
                cursor.close();
            }
        }
        return false;
    }


    /**
     * Throws t unchanged, checked or not, so the upgrade's Throwable reaches the caller as it was.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow$(Throwable t) throws T {
        // The cast to T is erased at run time, so it never fails and t is thrown as it is. The
        // RuntimeException return type exists only so that callers can write throw rethrow$(t) and
        // satisfy the compiler.
        throw (T) t;
    }
}
