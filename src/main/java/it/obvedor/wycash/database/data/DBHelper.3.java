package it.obvedor.wycash.database.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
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
import it.obvedor.wycash.models.modelli.ModelloPos;
import it.obvedor.wycash.models.modelli.TypePrinter;
import org.json.JSONObject;

class DBHelper{

    /**
     * Each table supplies its own index statements. Nothing here catches errors, so one failing
     * statement stops the indexes listed after it and the exception reaches the caller.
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
     * The statements run in array order, and an empty array runs nothing.
     */
    private synchronized void createIndex(SQLiteDatabase db, String[] indexes) {

            for (String index : indexes) {
                db.execSQL(index);
            }

    }

    private synchronized void deleteAllIndex(SQLiteDatabase db){
        Cursor c = null;
        try {
            // This reads every index in the schema, whatever its table, and drops each one while
            // the cursor is still open.
            c = db.rawQuery("Select name from sqlite_master where type = 'index'", null);
            while (c.moveToNext()){
                db.execSQL("DROP INDEX if EXISTS "+c.getString(0));
            }
        } catch (Exception e) {
            // The exception is rethrown unchanged, so this block only ensures that the cursor is
            // closed in finally.
            throw e;
        }finally {
            if (c != null ) c.close();
        }


    }

    /**
     * This drops only the indexes whose tbl_name matches the given table and then builds the ones
     * passed in. An empty array leaves the table with no indexes.
     */
    private synchronized void recreateIndexBy(String table, String[] indexes, SQLiteDatabase db){
        Cursor c = null;
        try{
            // The table name is bound as a parameter, while the dropped index names are
            // concatenated into the statement.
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
            // The rename must come first so that the new table can be created under the same name,
            // and the cursor reads the old rows from the renamed copy.
            db.execSQL("ALTER TABLE tb_configurazione RENAME TO tmp_tb_configurazione");
            c = db.rawQuery("SELECT * FROM tmp_tb_configurazione",null);
            db.execSQL(ConfigurationTable.createTableScript());
            // Only the first row of the old table is migrated, because the old configuration held
            // a single row.
            if(c.moveToNext()){
                db.insert("tb_configurazione",null,ConfigurationTable.traduceCv(ConfigurationTable.oldCursor(c)));
                ContentValues cv = new ContentValues();
                // A printer row is written only when its model id is greater than 0, so 0 means
                // that printer was not configured.
                if(c.getInt(c.getColumnIndexOrThrow("id_modello_ecr")) > 0 ){
                    // Printer types are stored as TypePrinter ordinals, so reordering that enum
                    // changes the meaning of rows already saved.
                    cv.put("tipo", TypePrinter.ECR.ordinal());
                    cv.put("modello",c.getInt(c.getColumnIndexOrThrow("id_modello_ecr")));
                    cv.put("ip",c.getString(c.getColumnIndexOrThrow("ip_address_ecr")));
                    cv.put("descrizione","Stampante fiscale");
                    db.insert("tb_stampanti",null,cv);
                }
                // Clearing between printers stops the previous printer's columns from reaching the
                // next insert.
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
                    // The delivery printer model is capped at 1, so a stored 3 becomes 1, while
                    // any value above 0 still creates the printer row.
                    cv.put("modello", Math.min(c.getInt(c.getColumnIndexOrThrow("id_modello_wydelivery")), 1));
                    cv.put("ip",c.getString(c.getColumnIndexOrThrow("ip_modello_wydelivery")));
                    cv.put("descrizione","Stampante Delivery");
                    db.insert("tb_stampanti",null,cv);
                }
                cv.clear();
                if( c.getInt(c.getColumnIndexOrThrow("id_modello_pagamenti_elettronici")) > 0  ){
                    // Every POS for electronic payments is recorded as the Lane 3000 model,
                    // whatever value the old column held, because the check above only tests for a
                    // value greater than 0.
                    cv.put("modello", ModelloPos.ARGENTEA_LANE3000.ordinal());
                    cv.put("ip",c.getString(c.getColumnIndexOrThrow("ip_modello_pagamenti_elettronici")));
                    cv.put("porta",c.getInt(c.getColumnIndexOrThrow("porta_modello_pagamenti_elettronici")));
                    cv.put("copie",c.getInt(c.getColumnIndexOrThrow("copie_ricevute_pagamenti_elettronici")));
                    cv.put("descrizione", "Lane 3000");
                    // Extra settings that have no column in tb_conf_pos are kept as JSON text in
                    // configurazione_aggiuntive.
                    JSONObject jo = new JSONObject();
                    // With org.json, putting a null value removes the key, so a NULL column leaves
                    // that key out of the JSON instead of storing null.
                    jo.put("rupp",c.getString(c.getColumnIndexOrThrow("rupp_satispay")));
                    jo.put("porta_router",c.getString(c.getColumnIndexOrThrow("porta_router_argentea")));
                    jo.put("ip_router",c.getString(c.getColumnIndexOrThrow("ip_router_argentea")));
                    jo.put("copie_satis",c.getString(c.getColumnIndexOrThrow("copie_ricevute_satispay")));
                    cv.put("configurazione_aggiuntive",jo.toString());
                    db.insert("tb_conf_pos", null, cv);
                }
                cv.clear();
                if( c.getInt(c.getColumnIndexOrThrow("modello_pos")) > 0){
                    cv.put("modello",c.getInt(c.getColumnIndexOrThrow("modello_pos")));
                    cv.put("ip",c.getString(c.getColumnIndexOrThrow("ip_pos")));
                    cv.put("porta",c.getInt(c.getColumnIndexOrThrow("porta_pos")));
                    // Negative copy counts are stored as 0, so -1 becomes 0.
                    cv.put("copie",Math.max(c.getInt(c.getColumnIndexOrThrow("copie_pos")), 0));
                    JSONObject jo = new JSONObject();
                    // The POS model is compared by enum ordinal, so reordering ModelloPos changes
                    // which old rows get the Protocollo 17 fields instead of the SumUp ones.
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
            // Errors are passed to manageError and not rethrown, so a failure partway through can
            // leave some printer or POS rows inserted and others not.
            manageError(e);
        } finally {
            if( c != null ) c.close();
        }

    }

}
