package it.obvedor.wycash.database.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.LongSparseArray;
import it.brasabex.utilslibrary.Precision;
import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.activities.WycashApplication;
import it.obvedor.wycash.database.data.cf.ConfigurationTable;
import it.obvedor.wycash.evalue.MenuType;
import it.obvedor.wycash.loggers.MainLogger;
import it.obvedor.wycash.models.MovimentoRisto;
import it.obvedor.wycash.models.RigaVenditaAbstract;
import it.obvedor.wycash.models.StpComanda;
import it.obvedor.wycash.models.WycashModels;
import it.obvedor.wycash.models.activation.ActivationObject;
import it.obvedor.wycash.models.cf.Configuration;
import it.obvedor.wycash.models.modelli.ModelloBasePrinter;
import it.obvedor.wycash.models.modelli.ModelloPos;
import it.obvedor.wycash.models.modelli.TypePrinter;
import it.obvedor.wycash.models.products.Prodotto;
import it.obvedor.wycash.models.products.PulsanteGui;
import it.obvedor.wycash.models.products.menu.SezioneMenu;
import it.obvedor.wycash.models.products.menu.SezioneProdotto;
import it.obvedor.wycash.models.products.productfiltres.GetById;
import it.obvedor.wycash.models.vendita.VenbanRow;
import it.obvedor.wycash.utils.TreeNode;
import java.util.ArrayList;

/**
 * Write methods are synchronized on this helper, and most methods report errors through
 * manageError and return a fallback instead of throwing.
 */
public class DBHandler extends SQLiteOpenHelper {

    private final Context mContext;

    /**
     * Ids are inlined in the IN list and only the printer type is bound; an empty list matches no
     * rows. On error the rows read so far are returned.
     */
    public ArrayList<StpComanda> getStpComande(ArrayList<Integer> list) {
        ArrayList<StpComanda> itemArrayList = new ArrayList<>();
        Cursor cursor = null;
        try {
            ActivationObject ao = WycashApplication.getAo(mContext);
            StringBuilder sta = StpComandeTable.select()
                    .append(" WHERE ")
                    .append("tipo_configurata")
                    .append(" = ? AND ")
                    .append("_id")
                    .append(" IN (")
                    .append(Utils.joinString(",", list, Object::toString))
                    .append(")");
            cursor = rawQuery(sta.toString(), TypePrinter.COMANDE.ordinal());
            while (cursor.moveToNext()) {
                itemArrayList.add(StpComandeTable.cursor(cursor, TypePrinter.COMANDE, mContext, ao));
            }
        } catch (Exception e) {
            manageError(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return itemArrayList;
    }

    /**
     * Returns null when no COMANDE printer has this id or the query fails.
     */
    public StpComanda getStpComandaById(long id) {
        Cursor cursor = null;
        StpComanda c;
        try {
            ActivationObject ao = WycashApplication.getAo(mContext);
            String sql = StpComandeTable.select() + " WHERE _id = ? AND tipo_configurata = ?";
            cursor = rawQuery(sql, id, TypePrinter.COMANDE.ordinal());
            if (cursor.moveToNext()) {
                c = StpComandeTable.cursor(cursor, TypePrinter.COMANDE, mContext, ao);
            } else {
                c = null;
            }
        } catch (Exception e) {
            manageError(e);
            c = null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return c;
    }

    /**
     * Returns the first printer of the given type, or a new empty StpComanda when none exists or
     * the query fails; never null.
     */
    public StpComanda getStpComandaByType(TypePrinter type, ModelloBasePrinter id) {
        Cursor cursor = null;
        StpComanda c;
        try {
            ActivationObject ao = WycashApplication.getAo(mContext);
            StringBuilder sta = StpComandeTable.select()
                    .append(" WHERE ")
                    .append("tipo_configurata")
                    .append(" = ? ");
            cursor = rawQuery(sta.toString(), type.ordinal());
            if (cursor.moveToNext()) {
                c = StpComandeTable.cursor(cursor, id, type, mContext, ao);
            } else {
                c = new StpComanda();
            }
        } catch (Exception e) {
            manageError(e);
            c = new StpComanda();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return c;
    }

    public ArrayList<SezioneProdotto> getMenuItemsRow(MovimentoRisto r) {
        ArrayList<SezioneProdotto> sezioniProdottos = new ArrayList<>();
        Cursor cursor = null;
        try {
            TreeNode<MovimentoRisto> movimenti = getMovimentBy(r);
            Prodotto p = getProduct(new GetById(r.getIdProdotto()));
            String prodotto = createQueryProduct(0) + " WHERE tb_prodotti._id = ? LIMIT 1";
            String sql = "SELECT tproduct.*,tpulsante.*,tsezione.* FROM ((" +
                    prodotto +
                    " ) as tproduct LEFT JOIN (" +
                    createQuerySezione() +
                    " WHERE id_sezione = ?) as tsezione ON tsezione.idProduct =  tproduct.id ) LEFT JOIN (" +
                    createQueryPulsanti() +
                    ") as tpulsante ON  tproduct.id = tpulsante.idriferimento AND tpulsante.tiporiferimento = " +
                    PulsanteGui.TypeRif.PROD.ordinal();
            SezioneProdotto lastSezioneProdotto = null;
            for (MovimentoRisto m : movimenti.toValueList()) {
                SezioneMenu sezioneMenu = getSezioniMenuById(m.getIdSezioneMenu());
                if (sezioneMenu != null) {
                    // The cursor is reused for each movement, so the previous one is closed before
                    // requerying; finally closes only the last.
                    if (cursor != null) {
                        cursor.close();
                    }
                    cursor = rawQuery(sql, m.getIdProdotto(), sezioneMenu.getId());
                    while (cursor.moveToNext()) {
                        Prodotto prodotto1 = cursorToProdotto(cursor, true);
                        // For a GUIDATOQTY menu the component quantity is kept as stored;
                        // otherwise it is per menu unit, e.g. component qty 4 on a menu row of qty
                        // 2 gives 2.
                        double cquantity = Precision.round(p.getTipoMenu() == MenuType.GUIDATOQTY.ordinal() ? m.getQty() : m.getQty() / r.getQty(), 0, 4);
                        // Columns 49, 50 and 51 are read by position from tproduct.*, tpulsante.*,
                        // tsezione.* in that order, so adding or removing a column in the product
                        // or button subqueries shifts these indexes.
                        lastSezioneProdotto = new SezioneProdotto(prodotto1, sezioneMenu, cursor.getDouble(49), cursor.getDouble(50), cursor.getInt(51), m.getnTurno());
                        lastSezioneProdotto.setHasExtra(m.isExtraMenu());
                        lastSezioneProdotto.setStampato(m.getStampato());
                        lastSezioneProdotto.setIdVenbanRow(m.getId());
                        lastSezioneProdotto.setQty(cquantity);
                        sezioniProdottos.add(lastSezioneProdotto);
                    }
                } else if (m.isModifierType() && lastSezioneProdotto != null) {
                    // Modifiers are scaled by the section product's already per-unit quantity,
                    // e.g. modifier qty 6 on a section product of qty 3 gives 2.
                    double cquantity = Precision.round(p.getTipoMenu() == MenuType.GUIDATOQTY.ordinal() ? m.getQty() : m.getQty() / lastSezioneProdotto.getQty(), 0, 4);
                    m.updateQty(cquantity);
                    lastSezioneProdotto.addMovimento(m);
                }
            }
        } catch (Exception e) {
            manageError(e);
            // Returns null on failure but an empty list when nothing matches, so callers must tell
            // the two apart.
            sezioniProdottos = null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return sezioniProdottos;
    }

    /**
     * Reduces the database to the lite limits: product, printer, room and table caps, no stock or
     * fidelity data, and lite flags on products, categories, staff and configuration.
     */
    public synchronized void aggiornaFunzioniLite() {
        try {
            getWritableDatabase().delete("tb_prodotti", "tabacchi = 1", null);
            // Runs after the tabacchi delete, so the 500 lowest ids kept are all non-tabacchi
            // products.
            getWritableDatabase().delete("tb_prodotti", "_id NOT IN (SELECT _id FROM tb_prodotti ORDER BY _id LIMIT 500)", null);
            // Orphan purges must follow the product and printer deletes above them, or rows for
            // removed ids would remain.
            getWritableDatabase().delete("tb_barcode", "id_prodotto NOT IN (SELECT _id FROM tb_prodotti)", null);
            getWritableDatabase().delete("cl_prezzi", "id_prodotto NOT IN (SELECT _id FROM tb_prodotti)", null);
            // Keeps only the lowest-id COMANDE printer; rows of every other tipo_configurata are
            // removed too.
            getWritableDatabase().delete("tb_stp_comande", "_id NOT IN (SELECT _id FROM tb_stp_comande WHERE tipo_configurata = " + TypePrinter.COMANDE.ordinal() + " ORDER BY _id LIMIT 1)", null);
            getWritableDatabase().delete("tb_stp_prodotti", "id_prodotto NOT IN (SELECT _id FROM tb_prodotti)", null);
            getWritableDatabase().delete("tb_stp_prodotti", "id_stp_comanda NOT IN (SELECT _id FROM tb_stp_comande)", null);
            getWritableDatabase().delete("tb_comanda_ripiloga_escludi_raggrupamento", "id_stp_comanda NOT IN (SELECT _id FROM tb_stp_comande)", null);
            getWritableDatabase().delete("tb_sale", "_id NOT IN (SELECT _id FROM tb_sale ORDER BY _id LIMIT 1)", null);
            // Tables outside the one kept room go first, so the 15-table cap below keeps only
            // tables of that room.
            getWritableDatabase().delete("tb_tavoli", "id_sala NOT IN (SELECT _id FROM tb_sale)", null);
            getWritableDatabase().delete("tb_tavoli", "_id NOT IN (SELECT _id FROM tb_tavoli ORDER BY _id LIMIT 15)", null);
            getWritableDatabase().delete("tb_scorte", "_id > 0", null);
            getWritableDatabase().delete("tb_fidelity", "_id > 0", null);
            getWritableDatabase().delete("tb_fidelity_profilo", "_id > 0", null);
            getWritableDatabase().delete("tb_fidelity_punti", "_id > 0", null);
            getWritableDatabase().delete("tb_fidelity_premi", "_id > 0", null);
            ContentValues values = new ContentValues();
            values.put("wydelivery", false);
            getWritableDatabase().update("tb_prodotti", values, "_id > 0", null);
            values.clear();
            values.put("wydelivery", false);
            values.put("scorta_attiva", false);
            values.put("tabacchi", false);
            getWritableDatabase().update("tb_parametri_categorie", values, "_id > 0", null);
            values.clear();
            values.put("visualizza_scorte", false);
            values.put("stampa_fiscale", false);
            // The boolean is stored as 0, clearing the associated cashier id.
            values.put("id_cassiere_associato", false);
            getWritableDatabase().update("tb_camerieri", values, "_id > 0", null);
            getWritableDatabase().update("tb_cassieri", CassieriTable.updateValuesLite(), "_id > 0", null);
            getWritableDatabase().update("tb_configurazione", ConfigurationTable.updateValuesLite(), "_id > 0", null);
            // The configuration is obtained after tb_configurazione was rewritten, so the printer
            // checks see the lite values.
            Configuration conf = WycashApplication.resetCf(mContext);
            if (WycashModels.isWycash()) {
                // Each printer type is removed unless its model is fiscal-service, thermal or
                // Olivetti.
                if (!conf.getModelloEcr().isServiceFiscale() && !conf.getModelloEcr().isTermic() && !conf.getModelloEcr().isOlivetti())
                    deletePrinterBy(TypePrinter.ECR);
                if (!conf.getModelloGestionale().isServiceFiscale() && !conf.getModelloGestionale().isTermic() && !conf.getModelloGestionale().isOlivetti())
                    deletePrinterBy(TypePrinter.GESTIONALE);
                if (!conf.getModelloPreconto().isServiceFiscale() && !conf.getModelloPreconto().isTermic() && !conf.getModelloPreconto().isOlivetti())
                    deletePrinterBy(TypePrinter.PRECONTO);
                if (!conf.getModelloFattura().isServiceFiscale() && !conf.getModelloFattura().isTermic() && !conf.getModelloFattura().isOlivetti())
                    deletePrinterBy(TypePrinter.FATTURA);
            }
            deleteVenbanOld30Days("AVVIO APP");
            MainLogger.getInstance(mContext).writeLog("Predispongo funzionalità LITE (Operazione Effettuata ad ogni avvio)");

        } catch (Exception e) {
            manageError(e);
        }
    }

    public synchronized void aggiornaFunzioniBasic() {
        try {
            DBHelper.getInstance(mContext).resetColorConfi(getWritableDatabase());
        } catch (Exception e) {
            manageError(e);
        }
    }

    public synchronized void removeCassetto() {
        try {
            getWritableDatabase().update("tb_configurazione", ConfigurationTable.removeCassetto(), "_id > 0", null);
        } catch (Exception e) {
            manageError(e);
        }
    }

    public synchronized void removeWyPay() {
        try {
            getWritableDatabase().delete("tb_conf_pos", "modello IN (" + ModelloPos.ARGENTEA_LANE3000.getId() + ")", null);
        } catch (Exception e) {
            manageError(e);
        }
    }

    public synchronized void aggiornaRetail() {
        try {
            ContentValues values = new ContentValues();
            values.put("stampa_comanda_turni", false);
            values.put("numerazione_comand", false);
            values.put("conto_romana", false);
            values.put("dialog_varianti_prodotto", false);
            values.put("notifica_messaggi_camerieri", false);
            values.put("autoclose_messaggi_camerieri", false);
            values.put("tipo_avvio_ristorazione", false);
            getWritableDatabase().update("tb_configurazione", values, "_id > 0", null);
        } catch (Exception e) {
            manageError(e);
        }
    }

    public synchronized void aggiornaFunzioniWendy() {
        try {
            Configuration cf = WycashApplication.getCf(mContext);
            ContentValues cv = ConfigurationTable.updateValuesWendy();
            // Layouts above 1 are capped at 1.
            if (cf.getLayoutVisualizzazionePulsanti() > 1) {
                cv.put("layout_visualizzazione_pulsanti", 1);
            }
            getWritableDatabase().update("tb_configurazione", cv, "_id > 0", null);
        } catch (Exception e) {
            manageError(e);
        }
    }

    public synchronized void rimuoviFunzioniPro() {
        try {
            ContentValues values = new ContentValues();
            values.put("turno_immediato", false);
            values.put("check_chiusura", false);
            getWritableDatabase().update("tb_prodotti", values, "_id > 0", null);
            values.clear();
            values.put("turno_immediato", false);
            values.put("check_chiusura", false);
            getWritableDatabase().update("tb_parametri_categorie", values, "_id > 0", null);
            values.clear();
            values.put("stampa_comanda_turni", false);
            values.put("numerazione_comand", false);
            getWritableDatabase().update("tb_configurazione", values, "_id > 0", null);
            values.clear();
            values.put("stampa_bluetooth", false);
            values.put("visualizza_scorte", false);
            values.put("modifica_mov_trasmesso", false);
            values.put("stampa_annulla_comanda", 2);
            getWritableDatabase().update("tb_camerieri", values, "_id > 0", null);
            values.clear();
            values.put("visualizza_scorte", false);
            values.put("create_asporto_from_banco", false);
            values.put("stampa_annulla_comanda", 2);
            getWritableDatabase().update("tb_cassieri", values, "_id > 0", null);
            values.clear();
            // Sets every category's id_padre to 0.
            values.put("id_padre", false);
            getWritableDatabase().update("tb_categorie", values, "_id > 0", null);
            ereasePianificazioneListini();
            ereasePulsantiSconto();
            ereasePromo();
            MainLogger.getInstance(mContext).writeLog("Disattivato funzionalità PRO (Operazione Effettuata ad ogni avvio)");
        } catch (Exception e) {
            manageError(e);
        }
    }

    public synchronized boolean incrementaScorta(RigaVenditaAbstract r) {
        try {
            if (r instanceof MovimentoRisto) {
                MovimentoRisto movimentoRisto = (MovimentoRisto) r;
                // The absolute quantity is added, so a negative row quantity still raises stock.
                // Only MovimentoRisto and VenbanRow are handled; other rows change nothing yet
                // return true.
                getWritableDatabase().execSQL("UPDATE tb_scorte SET qta_scorta = qta_scorta" + "+" + Math.abs(movimentoRisto.getQty()) + " WHERE id_prodotto=" + movimentoRisto.getIdProdotto());
            } else if (r instanceof VenbanRow) {
                VenbanRow venbanRow = (VenbanRow) r;
                getWritableDatabase().execSQL("UPDATE tb_scorte SET qta_scorta = qta_scorta" + "+" + Math.abs(venbanRow.getQty()) + " WHERE id_prodotto=" + venbanRow.getIdProdotto());
            }
            return true;
        } catch (Exception e) {
            manageError(e);
        }
        return false;
    }

    public synchronized boolean decrementaScorta(RigaVenditaAbstract r) {
        try {
            // Rows without a product id are skipped but still return true, as does an update that
            // matches no tb_scorte row.
            if (r.getIdProdotto() > 0) {
                // In both branches the stored stock drops by qty.
                if (r.getTipo().equalsIgnoreCase("RE")) {
                    getWritableDatabase().execSQL("UPDATE tb_scorte SET qta_scorta = qta_scorta" + "+" + (-r.getQty()) + " WHERE id_prodotto=" + r.getIdProdotto());
                } else {
                    getWritableDatabase().execSQL("UPDATE tb_scorte SET qta_scorta = qta_scorta -" + " " + r.getQty() + " WHERE id_prodotto=" + r.getIdProdotto());
                }
            }
            return true;
        } catch (Exception e) {
            manageError(e);
        }
        return false;
    }

    /**
     * Unlike the other writers this method does not catch errors; SQL failures reach the caller.
     */
    public synchronized void updateListinoMovimenti(int idTavolo, int idSala, int nconto, int idListino) {
        String queryprezzo = "IFNULL((SELECT cl_prezzi.importo FROM cl_prezzi WHERE cl_prezzi.id_prodotto = tb_movimenti_risto.id_prodotto AND cl_prezzi.id_listino = " + idListino + "),0)";
        String prodottiEscl = "SELECT _id FROM tb_prodotti WHERE tipo_menu = " + MenuType.FRAZIONE.ordinal();
        // nconto 0 reprices every account of the table; FRAZIONE menu products keep their price. A
        // product with no price in the list gets 0. Price 10 with sconto 20 gives prezzo_scontato
        // 8 and totale 8 * qty.
        String sqlUpdateprodotti = "UPDATE tb_movimenti_risto SET id_listino = " + idListino + ",prezzo = " + queryprezzo + ",prezzo_scontato = " + queryprezzo + " - (" + queryprezzo + " * sconto)/100,totale = (" + queryprezzo + " - (" + queryprezzo + " * sconto)/100) * qty WHERE id_tavolo = " + idTavolo + " AND id_sala = " + idSala + " AND " + (nconto == 0 ? "" : "nconto = " + nconto + " AND ") + " (tipo = 'P' OR tipo = 'ME') AND id_prodotto NOT IN (" + prodottiEscl + ")";
        getWritableDatabase().execSQL(sqlUpdateprodotti);

        String querycoperto = " IFNULL((SELECT coperto FROM tb_sale WHERE _id = " + idSala + "),0)";
        // Guest rows take the room's coperto with no discount, e.g. coperto 2 and qty 3 give
        // totale 6; a missing room gives 0.
        String sqlUpdateOspiti = "UPDATE tb_movimenti_risto SET id_listino = " + idListino + ",prezzo = " + querycoperto + ",prezzo_scontato = " + querycoperto + ",totale = " + querycoperto + "* qty WHERE id_tavolo = " + idTavolo + " AND id_sala = " + idSala + " AND " + (nconto == 0 ? "" : "nconto = " + nconto + " AND ") + "tipo = 'O'";
        getWritableDatabase().execSQL(sqlUpdateOspiti);
    }

    public synchronized void updateMenuProdotti(ArrayList<Long> prodotti, long idNewMenu) {
        String strids = TextUtils.join(",", prodotti);
        try {
            // Copies the products of the given tb_menu_prodotti rows into idNewMenu; an empty list
            // builds "IN ()" and copies nothing.
            getWritableDatabase().execSQL("INSERT INTO tb_menu_prodotti(id_menu,id_prodotto) SELECT " + idNewMenu + ",id_prodotto FROM tb_menu_prodotti WHERE _id IN (" + strids + ")");
        } catch (Exception e) {
            manageError(e);
        }
    }

    /**
     * Groups tb_menu_prodotti row ids, not product ids, by id_menu; updateMenuProdotti expects
     * these row ids.
     */
    public synchronized LongSparseArray<ArrayList<Long>> getIdProdottiAssociatiMenu() {
        LongSparseArray<ArrayList<Long>> longSparseArray = new LongSparseArray<>();
        Cursor cursor = null;
        try {
            String select = "SELECT id_menu,_id FROM tb_menu_prodotti";
            cursor = rawQuery(select);
            while (cursor.moveToNext()) {
                // The default list is not stored in the array, so the put below is needed the
                // first time a menu id appears.
                ArrayList<Long> item = longSparseArray.get(cursor.getLong(0), new ArrayList<>());
                item.add(cursor.getLong(1));
                longSparseArray.put(cursor.getLong(0), item);
            }
        } catch (Exception e) {
            manageError(e);
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return longSparseArray;
    }

}
