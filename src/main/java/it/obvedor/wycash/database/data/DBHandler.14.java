package it.obvedor.wycash.database.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;

import it.brasabex.utilslibrary.DateController;
import it.obvedor.wycash.activities.WycashApplication;
import it.obvedor.wycash.models.cf.Configuration;
import it.obvedor.wycash.models.modelli.TypePrinter;
import it.obvedor.wycash.models.products.PulsanteGui;
import it.obvedor.wycash.models.vendita.Venban;

/**
 * Helper for the local SQLite store. Every method is synchronized on this instance, so two of
 * these multi-statement operations never interleave through the same handler.
 */
public class DBHandler extends SQLiteOpenHelper {

    private final Context mContext;

    public synchronized void ereaseMovimentiVenban(){
        // Rows with _id of 0 or less are kept by the "_id > 0" filter used throughout this class.
        getWritableDatabase().execSQL("DELETE FROM tb_venbanrow WHERE _id > 0");
        getWritableDatabase().execSQL("DELETE FROM tb_venban WHERE _id > 0");
        getWritableDatabase().execSQL("DELETE FROM tb_venban_digital WHERE _id > 0");
        getWritableDatabase().execSQL("DELETE FROM tb_venban_payments WHERE id_venban> 0");
        getWritableDatabase().execSQL("DELETE FROM tb_venban_annullati WHERE _id> 0");

        // Setting seq to 0 restarts AUTOINCREMENT numbering, so the next inserted row gets id 1.
        // If a table has no entry in sqlite_sequence, the UPDATE changes nothing.
        getWritableDatabase().execSQL("UPDATE sqlite_sequence SET seq = 0 WHERE name = 'tb_venban'");
        getWritableDatabase().execSQL("UPDATE sqlite_sequence SET seq = 0 WHERE name = 'tb_venbanrow'");
        getWritableDatabase().execSQL("UPDATE sqlite_sequence SET seq = 0 WHERE name = 'tb_venban_payments'");
        getWritableDatabase().execSQL("UPDATE sqlite_sequence SET seq = 0 WHERE name = 'tb_venban_annullati'");
        getWritableDatabase().execSQL("UPDATE sqlite_sequence SET seq = 0 WHERE name = 'tb_venban_digital'");
    }

    public synchronized void ereaseStampantiComande(){
        // Only printers configured as COMANDE are removed. Rows with any other tipo_configurata
        // stay in tb_stp_comande.
        getWritableDatabase().execSQL("DELETE FROM tb_stp_comande WHERE _id > 0 AND tipo_configurata = "+TypePrinter.COMANDE.ordinal());
        getWritableDatabase().execSQL("DELETE FROM tb_comanda_ripiloga_escludi_raggrupamento WHERE _id > 0");
        getWritableDatabase().execSQL("DELETE FROM tb_stp_prodotti WHERE _id > 0");
        getWritableDatabase().execSQL("UPDATE sqlite_sequence SET seq = 0 WHERE name = 'tb_stp_comande'");
    }

    public synchronized void ereaseCameriri(){
        getWritableDatabase().execSQL("DELETE FROM tb_camerieri WHERE _id > 0");
        getWritableDatabase().execSQL("UPDATE sqlite_sequence SET seq = 0 WHERE name = 'tb_camerieri'");
    }

    public synchronized void ereaseSale(){
        getWritableDatabase().execSQL("DELETE FROM tb_sale WHERE _id > 0");
        getWritableDatabase().execSQL("UPDATE sqlite_sequence SET seq = 0 WHERE name = 'tb_sale'");
    }

    public synchronized void ereaseVariantiPersonallizate(){
        getWritableDatabase().execSQL("DELETE FROM tb_varianti_personalizzate WHERE _id > 0");
        getWritableDatabase().execSQL("UPDATE sqlite_sequence SET seq = 0 WHERE name = 'tb_varianti_personalizzate'");
    }

    public synchronized void ereaseVarianti(){
        getWritableDatabase().execSQL("DELETE FROM tb_varianti WHERE _id > 0");
        getWritableDatabase().execSQL("UPDATE sqlite_sequence SET seq = 0 WHERE name = 'tb_varianti'");
    }

    public synchronized void ereaseCommentiPersonallizati(){
        getWritableDatabase().execSQL("DELETE FROM tb_commenti_personalizzati WHERE _id > 0");
        getWritableDatabase().execSQL("UPDATE sqlite_sequence SET seq = 0 WHERE name = 'tb_commenti_personalizzati'");
    }

    public synchronized void ereaseCommenti(){
        getWritableDatabase().execSQL("DELETE FROM tb_commenti WHERE _id > 0");
        getWritableDatabase().execSQL("UPDATE sqlite_sequence SET seq = 0 WHERE name = 'tb_commenti'");
    }

    public synchronized void ereaseTavoli(){
        // id_sala > 0 selects dining-room tables. Rows with id_sala = 0 belong to ereaseAsporto,
        // so each method leaves the other's rows in place.
        getWritableDatabase().execSQL("DELETE FROM tb_tavoli WHERE _id > 0 AND id_sala > 0");
        getWritableDatabase().execSQL("DELETE FROM tb_avanza_turni_tavoli WHERE id_tavolo > 0");
        getWritableDatabase().execSQL("DELETE FROM tb_movimenti_risto WHERE id_tavolo > 0 AND id_sala > 0");
    }

    public synchronized void ereaseAsporto(){
        getWritableDatabase().execSQL("DELETE FROM tb_tavoli WHERE _id > 0 AND id_sala = 0");
        getWritableDatabase().execSQL("DELETE FROM tb_movimenti_risto WHERE id_tavolo > 0 AND id_sala = 0");
    }

    /**
     * The tb_tavoli sequence is reset separately because ereaseTavoli and ereaseAsporto each clear
     * only part of that table.
     */
    public synchronized void resetIdTavoli(){
        getWritableDatabase().execSQL("UPDATE sqlite_sequence SET seq = 0 WHERE name = 'tb_tavoli'");
    }

    public synchronized void ereaseConfigurazioniCassiere(){
        getWritableDatabase().execSQL("DELETE FROM tb_forme_pagamento WHERE _id > 0");
        getWritableDatabase().execSQL("DELETE FROM tb_tasti_funzioni WHERE _id > 0");
        getWritableDatabase().execSQL("DELETE FROM tb_ordinamento_tasto_funzione WHERE _id > 0");
        getWritableDatabase().execSQL("UPDATE sqlite_sequence SET seq = 0 WHERE name = 'tb_tasti_funzioni'");
        getWritableDatabase().execSQL("UPDATE sqlite_sequence SET seq = 0 WHERE name = 'tb_ordinamento_tasto_funzione'");
        getWritableDatabase().execSQL("UPDATE sqlite_sequence SET seq = 0 WHERE name = 'tb_cassieri'");
        getWritableDatabase().execSQL("UPDATE sqlite_sequence SET seq = 0 WHERE name = 'tb_forme_pagamento'");
    }

    public synchronized void ereaseContantori(){
        getWritableDatabase().execSQL("DELETE FROM tb_contatori WHERE _id > 0");
        getWritableDatabase().execSQL("UPDATE sqlite_sequence SET seq = 0 WHERE name = 'tb_contatori'");
    }

    public synchronized void ereaseOperazioniCassa(){
        getWritableDatabase().execSQL("DELETE FROM tb_movimenti_cassa WHERE _id > 0");
        getWritableDatabase().execSQL("UPDATE sqlite_sequence SET seq = 0 WHERE name = 'tb_movimenti_cassa'");
    }

    public synchronized void ereaseListini(){
        Configuration cf= WycashApplication.getCf(mContext);
        // The price list set for sale in the current Configuration survives the delete.
        getWritableDatabase().execSQL("DELETE FROM tb_listini WHERE _id > 0 AND NOT _id = "+cf.getIdListinoVendita());
        getWritableDatabase().execSQL("UPDATE sqlite_sequence SET seq = 0 WHERE name = 'tb_listini'");
    }

    public synchronized void ereasePulsantiSconto(){
        getWritableDatabase().execSQL("DELETE FROM tb_pulsanti_sconti WHERE _id > 0");
        getWritableDatabase().execSQL("UPDATE sqlite_sequence SET seq = 0 WHERE name = 'tb_pulsanti_sconti'");
    }

    public synchronized void ereasePromo(){
        getWritableDatabase().execSQL("DELETE FROM tb_promo WHERE _id > 0");
        getWritableDatabase().execSQL("UPDATE sqlite_sequence SET seq = 0 WHERE name = 'tb_promo'");
        getWritableDatabase().execSQL("DELETE FROM tb_promo_articoli WHERE _id > 0");
        getWritableDatabase().execSQL("UPDATE sqlite_sequence SET seq = 0 WHERE name = 'tb_promo_articoli'");
    }

    public synchronized void ereasePianificazioneListini(){
        getWritableDatabase().execSQL("DELETE FROM tb_pianificazione_listini WHERE _id > 0");
        getWritableDatabase().execSQL("UPDATE sqlite_sequence SET seq = 0 WHERE name = 'tb_pianificazione_listini'");
    }

    public synchronized void ereaseFatture(){
        getWritableDatabase().execSQL("DELETE FROM tb_fatture WHERE _id > 0");
        getWritableDatabase().execSQL("UPDATE sqlite_sequence SET seq = 0 WHERE name = 'tb_fatture'");
    }

    /**
     * Only entries whose tipo equals type are removed. The sequence is not reset.
     */
    public synchronized void ereaseClientiPrenotazioni(String type){
        getWritableDatabase().execSQL("DELETE FROM tb_clienti_prenotazioni WHERE tipo=?", new Object[]{type});
    }

    public synchronized void ereaseClienti(){
        getWritableDatabase().execSQL("DELETE FROM tb_clienti WHERE _id > 0");
        getWritableDatabase().execSQL("UPDATE sqlite_sequence SET seq = 0 WHERE name = 'tb_clienti'");
    }

    public synchronized void ereaseRaggruppamenti(){
        getWritableDatabase().execSQL("DELETE FROM tb_fidelity_punti_raggrupamento WHERE id_raggrupamento > 0");
        getWritableDatabase().execSQL("DELETE FROM tb_fidelity_escludi_raggrupamento WHERE id_raggrupamento > 0");
        getWritableDatabase().execSQL("DELETE FROM tb_categorie WHERE _id > 0");
        getWritableDatabase().execSQL("UPDATE sqlite_sequence SET seq = 0 WHERE name = 'tb_categorie'");
    }

    public synchronized void ereaseTallons(){
        getWritableDatabase().execSQL("DELETE FROM tb_raggruppamento_tallon WHERE _id > 0");
        getWritableDatabase().execSQL("UPDATE sqlite_sequence SET seq = 0 WHERE name = 'tb_raggruppamento_tallon'");
    }

    public synchronized void ereasePulsantiPiuVenduti(){
        // Click counters are zeroed, but the products themselves stay.
        getWritableDatabase().execSQL("UPDATE tb_prodotti SET counter_click = 0 WHERE _id > 0");
        WycashApplication.removeProductsBy(-11);
    }

    public synchronized void ereaseProdotti(){
        getWritableDatabase().execSQL("DELETE FROM tb_menu WHERE _id > 0 ");
        // Prizes must go before the products. The subquery reads tb_prodotti, and once the
        // products are deleted it would match nothing.
        getWritableDatabase().execSQL("DELETE FROM tb_fidelity_premi WHERE id_product IN (SELECT _id FROM tb_prodotti WHERE tabacchi = 0 AND tipo_menu = 0)");
        getWritableDatabase().execSQL("DELETE FROM tb_prodotti WHERE tabacchi = 0 AND tipo_menu = 0");
        // Orphan sweep. It must run after the product delete and removes every price, barcode and
        // printer link whose product is gone, including orphans left by earlier operations.
        getWritableDatabase().execSQL("DELETE FROM cl_prezzi WHERE id_prodotto NOT IN (SELECT _id FROM tb_prodotti)");
        getWritableDatabase().execSQL("DELETE FROM tb_barcode WHERE id_prodotto NOT IN (SELECT _id FROM tb_prodotti)");
        getWritableDatabase().execSQL("DELETE FROM tb_stp_prodotti WHERE id_prodotto NOT IN (SELECT _id FROM tb_prodotti)");
        // Only buttons that point to a product (TypeRif.PROD) are removed here. Buttons with other
        // reference types are kept even when their id has no product.
        getWritableDatabase().execSQL("DELETE FROM tb_pulsante_gui WHERE (id_riferimento NOT IN (SELECT _id FROM tb_prodotti) AND tipo_riferimento = "+ PulsanteGui.TypeRif.PROD.ordinal()+" )");
        // Refreshes the product list held by WycashApplication after the rows change.
        WycashApplication.clearProducts();
    }

    public synchronized void ereaseMenu(){
        // As in ereaseProdotti, prizes for menu products (tipo_menu > 0) are removed first because
        // the subquery depends on those rows still existing.
        getWritableDatabase().execSQL("DELETE FROM tb_fidelity_premi WHERE id_product IN (SELECT _id FROM tb_prodotti WHERE tabacchi = 0 AND tipo_menu > 0)");
        getWritableDatabase().execSQL("DELETE FROM tb_prodotti WHERE tabacchi = 0 AND tipo_menu > 0 ");
        getWritableDatabase().execSQL("DELETE FROM tb_menu_prodotti WHERE _id > 0 ");
        getWritableDatabase().execSQL("DELETE FROM tb_menu WHERE _id > 0 ");
        getWritableDatabase().execSQL("DELETE FROM cl_prezzi WHERE id_prodotto NOT IN (SELECT _id FROM tb_prodotti)");
        getWritableDatabase().execSQL("DELETE FROM tb_barcode WHERE id_prodotto NOT IN (SELECT _id FROM tb_prodotti)");
        getWritableDatabase().execSQL("DELETE FROM tb_stp_prodotti WHERE id_prodotto NOT IN (SELECT _id FROM tb_prodotti)");
        getWritableDatabase().execSQL("DELETE FROM tb_pulsante_gui WHERE (id_riferimento NOT IN (SELECT _id FROM tb_prodotti) AND tipo_riferimento = "+ PulsanteGui.TypeRif.PROD.ordinal()+" )");
        WycashApplication.clearProducts();
    }

    public synchronized void ereaseTabacchi(){
        getWritableDatabase().execSQL("DELETE FROM tb_fidelity_premi WHERE id_product IN (SELECT _id FROM tb_prodotti WHERE tabacchi = 1)");
        // A category is dropped only if tobacco products use it and no regular product does. This
        // reads tb_prodotti, so it has to run before the tobacco delete below.
        getWritableDatabase().execSQL("DELETE FROM tb_categorie WHERE tb_categorie._id IN ( SELECT tb_prodotti.id_categoria FROM tb_prodotti WHERE tb_prodotti.tabacchi = 1 ) AND tb_categorie._id NOT IN ( SELECT tb_prodotti.id_categoria FROM tb_prodotti WHERE tb_prodotti.tabacchi = 0 )");
        getWritableDatabase().execSQL("DELETE FROM tb_prodotti WHERE tabacchi = 1");
        getWritableDatabase().execSQL("DELETE FROM cl_prezzi WHERE id_prodotto NOT IN (SELECT _id FROM tb_prodotti)");
        getWritableDatabase().execSQL("DELETE FROM tb_barcode WHERE id_prodotto NOT IN (SELECT _id FROM tb_prodotti)");
        getWritableDatabase().execSQL("DELETE FROM tb_stp_prodotti WHERE id_prodotto NOT IN (SELECT _id FROM tb_prodotti)");
        getWritableDatabase().execSQL("DELETE FROM tb_pulsante_gui WHERE (id_riferimento NOT IN (SELECT _id FROM tb_prodotti) AND tipo_riferimento = "+ PulsanteGui.TypeRif.PROD.ordinal()+" )");
        WycashApplication.clearProducts();
    }

    public synchronized void ereaseOrdiniTabacchi(){
        getWritableDatabase().execSQL("DELETE FROM tb_ordine_tabacchi WHERE _id > 0");
        getWritableDatabase().execSQL("UPDATE sqlite_sequence SET seq = 0 WHERE name = 'tb_ordine_tabacchi'");
        getWritableDatabase().execSQL("DELETE FROM tb_testata_ordine_tabacchi WHERE _id > 0");
        getWritableDatabase().execSQL("UPDATE sqlite_sequence SET seq = 0 WHERE name = 'tb_testata_ordine_tabacchi'");
    }

    public synchronized void ereaseMessaggiCameriri(){
        getWritableDatabase().execSQL("DELETE FROM tb_messaggi_camerieri WHERE _id > 0");
        getWritableDatabase().execSQL("UPDATE sqlite_sequence SET seq = 0 WHERE name = 'tb_messaggi_camerieri'");
    }

    public synchronized void ereaseAliquote(){
        getWritableDatabase().execSQL("DELETE FROM tb_aliquote WHERE _id > 0");
        getWritableDatabase().execSQL("UPDATE sqlite_sequence SET seq = 0 WHERE name = 'tb_aliquote'");
    }

    /**
     * No sequence reset here, so new closures keep numbering after the last id ever used.
     */
    public synchronized void ereaseChiusereFiscali(){
        getWritableDatabase().execSQL("DELETE FROM tb_chiusure_fiscali WHERE _id > 0");
    }

    /**
     * No sequence reset here, so ids keep growing after the delete.
     */
    public synchronized void ereaseScorte(){
        getWritableDatabase().execSQL("DELETE FROM tb_scorte WHERE _id > 0");
    }

    public synchronized void ereaseVenbanFatturePerPeriodo(String dataInizio,String dataFine){
        // date(data) drops the time part and BETWEEN is inclusive at both ends, so the whole last
        // day is deleted. Both bounds go through toInternationalData so they compare as text
        // against stored dates.
        getWritableDatabase().execSQL("DELETE FROM tb_venban WHERE date(data) BETWEEN '"+ DateController.getInstance(mContext).toInternationalData(dataInizio)+"' AND '"+DateController.getInstance(mContext).toInternationalData(dataFine)+"'");
        // Receipt rows are matched by a missing header. This must follow the header delete above,
        // and it also removes rows orphaned before this call.
        getWritableDatabase().execSQL("DELETE FROM tb_venbanrow WHERE id_venban NOT IN (SELECT _id FROM tb_venban)");
        // Invoices are filtered on the column from FattureTable.dataInternalCol() with the same
        // converted bounds, so receipts and invoices share one period.
        getWritableDatabase().execSQL("DELETE FROM tb_fatture WHERE "+ FattureTable.dataInternalCol()+" BETWEEN '"+ DateController.getInstance(mContext).toInternationalData(dataInizio)+"' AND '"+DateController.getInstance(mContext).toInternationalData(dataFine)+"'");
    }

    public synchronized void ereaseAcconti(){
        // Deposits with a non-zero id_asporto are kept. Links in tb_venban_acconti are removed for
        // every positive id_acconto.
        getWritableDatabase().execSQL("DELETE FROM tb_acconti WHERE _id > 0 AND id_asporto =0");
        getWritableDatabase().execSQL("UPDATE sqlite_sequence SET seq = 0 WHERE name = 'tb_acconti'");
        getWritableDatabase().execSQL("DELETE FROM tb_venban_acconti WHERE id_acconto > 0");
        getWritableDatabase().execSQL("UPDATE sqlite_sequence SET seq = 0 WHERE name = 'tb_venban_acconti'");
        getWritableDatabase().execSQL("DELETE FROM tb_movimenti_risto WHERE id_sala = 0 AND id_tavolo= 0 AND nconto< 0");
    }

    /**
     * Returns the new row id, or -1 when the insert fails or throws.
     */
    public synchronized long newVenban(Venban venban) {
        try {
            ContentValues values = new ContentValues();
            values.put("numero", venban.getNumero());
            values.put("punti_presi", venban.getPuntiPresi());
            values.put("punti_usati", venban.getPuntiUsati());
            values.put("tipo_pagamento", venban.getTipoPagamento());
            values.put("paga1", venban.getPaga1());
            values.put("paga2", venban.getPaga2());
            values.put("paga3", venban.getPaga3());
            values.put("paga4", venban.getPaga4());
            values.put("paga5", venban.getPaga5());
            values.put("paga6", venban.getPaga6());
            values.put("paga7", venban.getPaga7());
            values.put("paga8", venban.getPaga8());
            values.put("paga9", venban.getPaga9());
            values.put("paga10", venban.getPaga10());
            values.put("id_cassiere", venban.getIdCassiere());
            values.put("data", venban.getData());
            // The legacy fidelity text column is always written empty. The card link is stored in
            // id_fidelity.
            values.put("fidelity", "");
            values.put("datains", venban.getDataIns());
            values.put("datavar", venban.getDataVar());
            values.put("totale_pezzi", venban.getTotalePezzi());
            values.put("totale", venban.getTotale());
            values.put("nconto", venban.getNConto());
            values.put("completed", venban.getCompleted());
            values.put("tipo_movimento", venban.getTipoPagamento());
            values.put("scontrino_parlante", venban.getScontrinoParlante());
            values.put("totale_scontato", venban.getTotaleScontato());
            values.put("fiscale_stampato", venban.getFiscaleStampato());
            values.put("id_cliente", venban.getIdCliente());
            values.put("id_tavolo", venban.getIdTavolo());
            values.put("id_sala", venban.getIdSala());
            // rf_printed, invoiced and sync always start at 0, whatever the Venban carries.
            values.put("rf_printed", 0);
            values.put("matricola", venban.getMatricola());
            values.put("zclosure", venban.getzClosure());
            values.put("paga_reso_merce", venban.getPagaResoMerce());
            values.put("invoiced", 0);
            values.put("sync", 0);
            values.put("id_ordine_wydelivery", venban.getIdOrdineWydelivery());
            values.put("segue_fattura", venban.isSegueFattura());
            values.put("tipo_tavolo", venban.getTipoTavolo());
            values.put("id_fidelity", venban.getIdFidelity());
            return getWritableDatabase().insert("tb_venban", null, values);
        }catch (Exception e){
            // Errors go to manageError instead of propagating, so callers must check for -1.
            manageError(e);
            return -1;
        }
    }
}
