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

/**
 * Holds the shared SQL templates and builds the whole schema on first creation. The templates are
 * static StringBuilder objects shared by every caller, so read them with toString() and never
 * append to them, or every later query changes too.
 */
class DBHelper {
    /**
     * Must match the CTE name written literally inside the recursive category queries below.
     */
    static public final String TB_CATEGORIE_PRESENT="tb_categorie_present";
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
     * Categories that hold tobacco products (tabacchi = 1), plus every ancestor reached by walking
     * id_padre upward, then limited to the children of the parent bound to ? and sorted by
     * description. UNION ALL keeps duplicates when two seeded categories share an ancestor, so the
     * outer SELECT DISTINCT collapses them. UNION ALL also keeps no record of visited rows, so
     * id_padre must never form a cycle or the recursion never ends.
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
     * Placeholders are filled by text substitution before the query runs. {0} sits directly before
     * ifnull, so it must be empty or end with a connective such as "AND". A NULL riferimento
     * counts as 0, so {1} = 0 also matches rows with no reference. {2} is appended after the
     * comparison, for example as an ORDER BY.
     */
    static public final StringBuilder SELECT_MOVIMENTI_RISTO=new StringBuilder(" SELECT DISTINCT * FROM ")
            .append("tb_movimenti_risto WHERE {0} ifnull(riferimento,0) = {1} {2}");
    /**
     * Same placeholder rules as SELECT_MOVIMENTI_RISTO, applied to tb_venbanrow.
     */
    static public final StringBuilder SELECT_VENBAN_ROW=new StringBuilder(" SELECT DISTINCT * FROM ")
            .append("tb_venbanrow WHERE {0} ifnull(riferimento,0) = {1} {2}");

    /**
     * Only the Context passed on the first call is kept. Arguments passed on later calls are
     * ignored.
     */
    static public DBHelper getInstance(Context context){
        if(instance==null)
            instance=new DBHelper(context);
        return instance;
    }
    private final Context mContext;


    private DBHelper(Context context) {
        mContext=context;
    }

    /**
     * Order matters here. All tables are created first, then indexes, which need their tables to
     * exist, then seed data, which fills tables that now exist. Only one thread at a time can run
     * this on this instance.
     */
    synchronized public void createDb(SQLiteDatabase database){
        try{
            // Switches this connection off write-ahead logging before any schema statement runs.
            database.disableWriteAheadLogging();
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
            // Runs only after every CREATE TABLE above. An index on a table that does not exist
            // yet would throw and skip all the seeding below.
            createAllIndex(database);
            populatesConfigurationTable(database);
            // Depends on ConfiColoriTable having been created above.
            resetColorConfi(database);
            // execSQL runs a single statement, so each populatesTable() must return exactly one
            // SQL statement.
            database.execSQL(CountryTable.populatesTable());
            database.execSQL(AliquoteTable.populatesTable());
            database.execSQL(ListiniTable.populatesTable());
            database.execSQL(DefaultCampiTable.populatesTable());
            database.execSQL(PagamentoFtpaTable.populatesTable());
            // Takes the database directly rather than a script, so it can run its own statements.
            MonitorAdvsTable.baseAdv(database);
            popuplateFirstPrepagata(database);
        }catch (Exception e){
            manageError(e);
        }
    }


}
