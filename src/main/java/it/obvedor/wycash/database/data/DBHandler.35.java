package it.obvedor.wycash.database.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;
import it.obvedor.wycash.activities.WycashApplication;
import it.obvedor.wycash.database.data.cf.FasceOrarieAsportoTable;
import it.obvedor.wycash.models.AliquotaIva;
import it.obvedor.wycash.models.FasceAsporto;
import it.obvedor.wycash.models.RaggruppamentoTallon;
import it.obvedor.wycash.models.STPProdotto;
import it.obvedor.wycash.models.StpComanda;
import it.obvedor.wycash.models.activation.ActivationObject;
import it.obvedor.wycash.models.cat.Categoria;
import it.obvedor.wycash.models.modelli.TypePrinter;
import it.obvedor.wycash.models.risto.Commento;
import it.obvedor.wycash.models.risto.Sala;
import it.obvedor.wycash.models.risto.Tavolo;
import it.obvedor.wycash.models.risto.Variante;
import java.util.ArrayList;

public class DBHandler extends SQLiteOpenHelper {

    private final Context mContext;

    public synchronized boolean associaAllRaggruppamentiVarianti(Variante variante) {

        Cursor cur = null;
        try {
            String strQuery = "SELECT _id FROM tb_prodotti";
            cur = rawQuery(strQuery);
            ContentValues values = new ContentValues();
            // values is reused and both keys are overwritten on each row, so every insert carries
            // the current product id.
            while (cur.moveToNext()) {
                values.put("id_prodotto",cur.getLong(0));
                values.put("id_variante",variante.getId());
                getWritableDatabase().insert("tb_varianti_prodotti",null,values);
            }
        } catch (Exception e) {
            manageError(e);
            return false;
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
        return true;
    }

    public synchronized boolean associaRaggruppamentiVarianti(Categoria categoria,Variante variante) {

        Cursor cur = null;
        try {
            String strQuery = "SELECT _id FROM tb_prodotti" +
                    " WHERE id_categoria" +
                    "= ?";
            // Only products of this category get a link to the variant.
            cur = rawQuery(strQuery,new Object[] {(categoria.getId())});
            ContentValues values = new ContentValues();
            while (cur.moveToNext()) {
                values.put("id_prodotto",cur.getLong(0));
                values.put("id_variante",variante.getId());
                getWritableDatabase().insert("tb_varianti_prodotti",null,values);
            }
        } catch (Exception e) {
            manageError(e);
            return false;
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
        return true;
    }


    public synchronized boolean dissociaRaggruppamentiVarianti(Categoria categoria,Variante variante) {
        try {
            String strQuery = "DELETE FROM tb_varianti_prodotti" +
                    " WHERE id_prodotto IN (" +
                    "SELECT DISTINCT tb_prodotti._id" +
                    " FROM tb_prodotti" +
                    " WHERE id_categoria="+categoria.getId()+")"+
                    " AND id_variante="+variante.getId();

            getWritableDatabase().execSQL(strQuery);
        }catch (Exception e) {
            manageError(e);
            return false;
        }
        return true;
    }


    /**
     * metodo crea commento.
     * @return
     *      true creato con successo.
     *      false commento già esistente o errore (vedi log errori).
     */
    public synchronized boolean creaCommento(Commento commento) {
        boolean res = false;
        try {
            // A duplicate comment returns false, the same value as an insert failure.
            if (checkExistsCom(commento)) return res;
            ContentValues values = new ContentValues();
            values.put("descrizione",commento.getDescrizione());
            long id = getWritableDatabase().insert("tb_commenti",
                    null, values);
            res = id != -1;
        }catch (Exception e) {
            manageError(e);
            return false;
        }
        return res;
    }

    public synchronized int newAliquotaIva(AliquotaIva aliquotaIva){
        try {
            ContentValues values = new ContentValues();
            values.put("descrizione", aliquotaIva.getDescrizione());
            values.put("aliquota", aliquotaIva.getAliquota());
            values.put("reparto", aliquotaIva.getReparto());
            values.put("natura", aliquotaIva.getNatura());
            values.put("classificazione", aliquotaIva.getClassificazione());
            int id = (int) getWritableDatabase().insert("tb_aliquote", null, values);
            // insert returns -1 on failure, which is reported as -6. The rowid is cast to int.
            if (id <= 0) {
                return -6;
            }
            return id;
        }catch (Exception e) {
            manageError(e);
            return -2;
        }
    }

    public synchronized boolean updateAliquotaIva(AliquotaIva aliquotaIva) {
        boolean res = false;
        try {
            ContentValues values = new ContentValues();
            values.put("descrizione", aliquotaIva.getDescrizione());
            values.put("aliquota", aliquotaIva.getAliquota());
            values.put("reparto", aliquotaIva.getReparto());
            values.put("natura", aliquotaIva.getNatura());
            values.put("classificazione", aliquotaIva.getClassificazione());
            int i = getWritableDatabase().update("tb_aliquote",
                    values, "_id = " + aliquotaIva.getId(), null);
            res = i > 0;
        }catch (Exception e) {
            manageError(e);
            return res;
        }

        return res;
    }

    public synchronized int deleteCommento(Commento commento) {
        // The last remaining comment cannot be deleted (-6). Custom comments go through their own
        // delete path.
        if (getAllCommenti("").size() == 1) {
            return -6;
        }else if (commento.isPersonalizzato()) {
            return deleteCommentoPersonalizzato(commento.getId());
        }
        return deleteCommento(commento.getId());
    }

    public synchronized int deleteCommento(int id) {
        int res = -2;
        try {
            int i = getWritableDatabase().delete("tb_commenti",
                    "_id=" + id, null);
            // Only exactly one deleted row counts as success. A missing id returns -2.
            if (i == 1) {
                res = 0;
            }else {
                res = -2;
            }
        }catch (Exception e) {
            manageError(e);
            return res;
        }
        return res;
    }

    /**
     *
     * @param id
     * @return
     *  tutto ok:  0
     * errore interno: -2
     * aliquota è l'unico elemento presente: -6
     * prodotti associati all'aliquota: -9
     * aliquota non cancellabile: -11
     *
     */
    public synchronized int deleteAliquotaIva(int id) {
        try {
            // controllo se l'aliquota è associata ad uno o più prodotti
            if (checkEsistenzaProdottibyObj("ALI", id)) {
                return -9;
            }else if (checkIvaCanDelete(id)) {
                return -11;
            }else if (getAllAliquoteIva(AliquotaIva.FilterAliquota.TUTTE).size() == 1) {
                return -6;
            }
            // The number of deleted rows is ignored, so an unknown id still returns 0.
            getWritableDatabase().delete("tb_aliquote",
                    "_id=" + id, null);
        } catch (Exception e) {
            manageError(e);
            return -2;
        }
        return 0;
    }

    /**
     *
     * @param id
     * @return
     *  tutto ok:  0
     * errore interno: -2
     * è l'unico raggruppamento presente, non è possibile cancellare: -6
     *
     */
    public synchronized int deleteRaggruppamentoTallon(int id) {
        try {
            if (getAllRaggruppamentiTallon().size() == 1) {
                return -6;
            }
            // As above, 0 is returned even if no row had this id.
            getWritableDatabase().delete("tb_raggruppamento_tallon",
                    "_id=" + id, null);
        } catch (Exception e) {
            manageError(e);
            return -2;
        }
        return 0;
    }

    public synchronized long newOrUpdateRaggruppamentoTallon(RaggruppamentoTallon rgt) {
        if (rgt != null) {
            try {
                // Return values mix meanings: -9 for a duplicate, -6 for null input or error, the
                // new rowid for an insert (or -1 if the insert fails), or the number of rows
                // updated for an update.
                if (checkExistsRaggruppamentoTallon(rgt)) return -9;
                ContentValues values = new ContentValues();
                values.put("descrizione", rgt.getDescrizione());
                // An id of 0 marks a new record. Any other id updates that row.
                if (rgt.getId() == 0) { // nuovo
                    return getWritableDatabase().insert("tb_raggruppamento_tallon", null, values);
                }else { // update
                    return getWritableDatabase().update("tb_raggruppamento_tallon", values,
                            "_id = " + rgt.getId(), null);
                }
            }catch (Exception e) {
                manageError(e);
                return -6;
            }
        }
        return -6;
    }

    /**
     * metodo che cancella le varianti dalla tabella tb_varianti e dalla tabella tb_varianti_prodotti.
     * @param idVar
     * @param cascade
     * @return
     * ritorna 0: tutto ok.
     * ritorna -2: errore. vedi log degli errori.
     */
    public synchronized int deleteVar(int idVar,boolean cascade) {
        try {
            getWritableDatabase().delete("tb_varianti", "_id=" + idVar,null);
            // Without cascade, the product links in tb_varianti_prodotti stay in place.
            if (cascade) {
                getWritableDatabase().delete("tb_varianti_prodotti", "id_variante=" + idVar,null);
            }
        }catch (Exception e) {
            manageError(e);
            return -2;
        }
        return 0;
    }

    /**
     * metodo che cancella i tavoli associati alla sala in input.
     * @param idSala
     * @return
     * true: tutto ok.
     * false: errore. vedi log degli errori.
     */
    public synchronized boolean deleteTavoliBySala(int idSala) {
        try {
           getWritableDatabase().delete("tb_tavoli", "id_sala=" + idSala,null);
        }catch (Exception e) {
            manageError(e);
            return false;
        }
        return true;
    }

    public synchronized boolean deleteSalaById(int id){
        try {
            getWritableDatabase().delete("tb_sale", "_id=" + id, null);
            return true;
        } catch (Exception e) {
            manageError(e);
            return false;
        }
    }

    public synchronized int deleteSala(int id){
        try {
            // controllo che non ci siano tavoli con conti per la sala
            if (!getTavoliByIdSala(id,false).isEmpty()) {
                return -2;
            }else if (getLastVenbanByTavoloAndSalaAndConto(0,id) != null) {
                return -2;
            }else if (containMovimentiTavolo(id)) {
                return -2;
            }
            getWritableDatabase().delete("tb_sale", "_id=" + id, null);
            return 0;
        }catch (Exception e) {
            manageError(e);
            return -2;
        }
    }

    public synchronized int deleteAsporto(int id) {
        try {
            // No check is made here. All movements with this id_tavolo are removed, whatever their
            // sala, and then the table itself.
            getWritableDatabase().delete("tb_movimenti_risto", "id_tavolo=" + id,null);
            getWritableDatabase().delete("tb_tavoli","_id=" + id,null);
        }catch (Exception e) {
            manageError(e);
            return -2;
        }
        return 0;
    }

    public synchronized int deleteTavolo(Tavolo tavolo) {
        try {
            // controllo che il tavolo non abbia movimenti contabili
            if (getLastVenbanByTavoloAndSalaAndConto(tavolo.getId(),0) != null
                    || containMovimentiTavolo(tavolo)) {
                // A table linked to a Wydelivery order (id != 0) is deleted even if it has
                // accounting movements. Only tables without such a link are refused with -2.
                if (tavolo.getIdOrdineWydelivery() == 0) {
                    return -2;
                }
            }
            if (tavolo.getIdOrdineWydelivery() != 0) {
                // Movements are removed only for this table within its own sala, and before the
                // table row.
                getWritableDatabase().delete("tb_movimenti_risto", "id_tavolo=" + tavolo.getId() + " AND id_sala=" + tavolo.getIdSala(),null);
            }
            getWritableDatabase().delete("tb_tavoli", "_id=" + tavolo.getId(), null);
        }catch (Exception e) {
            manageError(e);
            return -2;
        }
        return 0;
    }

    public synchronized int deleteStpComandaByType(TypePrinter type) {
        try {
            // Child rows go first because their subquery selects ids from tb_stp_comande. Deleting
            // tb_stp_comande first would empty the subquery and leave these rows behind.
            getWritableDatabase().delete("tb_stp_prodotti",
                    "id_stp_comanda IN (SELECT _id FROM tb_stp_comande"
                            + " WHERE tipo_configurata=" + type.ordinal() + ")",null);
            getWritableDatabase().delete("tb_comanda_ripiloga_escludi_raggrupamento",
                    "id_stp_comanda IN (SELECT _id FROM tb_stp_comande"
                            + " WHERE tipo_configurata=" + type.ordinal() + ")",null);
            getWritableDatabase().delete("tb_stp_comande",
                    "tipo_configurata=" + type.ordinal(),null);
        } catch (Exception e) {
            manageError(e);
            return -2;
        }
        return 0;
    }

    public synchronized int deleteStpComanda(int idStpComanda) {
        try {
            ArrayList<STPProdotto> prodotti = getSTPProdottoByStampa(idStpComanda);
            if (prodotti != null && !prodotti.isEmpty()) {
                // ci sono prodotti associati alla stampante selezionata
                return -11;
            }
            deleteStpComandaNoCheck(idStpComanda);
        }catch (Exception e) {
            manageError(e);
            return -2;
        }
        return 0;
    }

    public synchronized int deleteStpComandaNoCheck(int idStpComanda) {
        // Every delete here matches the id directly, so, unlike deleteStpComandaByType, the order
        // of the three deletes does not matter.
        try {
            getWritableDatabase().delete("tb_stp_comande",
                    "_id=" + idStpComanda,null);
            getWritableDatabase().delete("tb_stp_prodotti",
                    "id_stp_comanda =" + idStpComanda,null);
            getWritableDatabase().delete("tb_comanda_ripiloga_escludi_raggrupamento",
                    "id_stp_comanda =" + idStpComanda,null);
        } catch (Exception e) {
            manageError(e);
            return -2;
        }
        return 0;
    }

    public synchronized ArrayList<StpComanda> getAllStpComandas() {
        ArrayList<StpComanda> comandas = new ArrayList<StpComanda>();
        ActivationObject ao = WycashApplication.getAo(mContext);
        Cursor cur = null;
        try {
            StringBuilder s = new StringBuilder();
            s.append(StpComandeTable.select()).append(" WHERE ").append("tipo_configurata").append(" = ? ");

            // Only printers configured as COMANDE are returned. On error the list holds whatever
            // rows were read before the failure.
            cur = rawQuery(s.toString(),Integer.valueOf(TypePrinter.COMANDE.ordinal()));
            while (cur.moveToNext()) {
                comandas.add(StpComandeTable.cursor(cur,TypePrinter.COMANDE,mContext,ao));
            }
        } catch (Exception e) {
            manageError(e);
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
        return comandas;
    }


    public synchronized boolean updateSala(Sala sala) {
        boolean res = false;
        try {
            // verifica se è già presente la sala
            if (checkExistSala(sala)) return res;
            ContentValues values = new ContentValues();
            values.put("descrizione", sala.getDescrizione());
            values.put("coperto", sala.getCoperto());
            values.put("id_listino", sala.getIdListino());
            // The enum is stored by ordinal, so reordering it changes the meaning of saved rows.
            values.put("coperto_obbligatorio",sala.getGestCoperto().ordinal());
            values.put("attivo",sala.getActive());
            values.put("conf_sala",sala.getStringCfSala());

            int i = getWritableDatabase().update("tb_sale", values, "_id = " + sala.getId(),
                    null);
            res = i > 0;
        }catch (Exception e) {
            manageError(e);
            return res;
        }
        return res;
    }

    public synchronized boolean updateTavoloAsporto(Tavolo tav) {
        boolean res = false;
        try {
            if (checkExistTavolo(tav)) return res;
            ContentValues values = new ContentValues();
            values.put("descrizione_originale",tav.getDescrizioneOriginale());
            values.put("id_sala",tav.getIdSala());
            values.put("id_unito_destinatario",tav.getIdUnitoDestinatario());
            values.put("id_unito_sorgente", tav.getIdUnitoSorgente());
            values.put("ordinamento", tav.getOrdinamento());
            values.put("numero_asporto",tav.getNumeroAsporto());
            values.put("dataora_consegna",tav.getDataoraConsegna());
            values.put("note",tav.getNote());
            values.put("type",tav.getType());
            // A missing customer is stored as 0, the same value updateTavolo writes.
            if (tav.getClienteAsporto() != null) {
                values.put("id_cliente_asporto", tav.getClienteAsporto().getId());
            }else {
                values.put("id_cliente_asporto", 0);
            }
            values.put("id_ordine_wydelivery",tav.getIdOrdineWydelivery());

            int i = getWritableDatabase().update("tb_tavoli", values, "_id = " + tav.getId(),
                    null);
            res = i > 0;
        }catch (Exception e) {
            manageError(e);
            return res;
        }
        return res;
    }

    /**
     * Metodo che resetta la descrizione del conto del tavolo
     *
     * @param idT
     * id tavolo
     */
    public synchronized void resetDescTavolo(long idT){
        // prendo il tavolo
        Tavolo t = getTavoloById((int) idT);
        resetDescTavolo(t);
    }

    public synchronized void resetDescTavolo(Tavolo t) {
        if (t != null && t.getId() != 0) {
            // controllo che ci sia un solo conto (è l'ultimo)
            if (t.numConti() == 1) {
                resetDescrizioneConto(t.getCurrentConto());
            }
        }
    }

    public synchronized boolean updateTavolo(Tavolo tav) {
        boolean res = false;
        try {
            if (checkExistTavolo(tav)) return res;
            ContentValues values = new ContentValues();
            values.put("descrizione_originale",tav.getDescrizioneOriginale());
            values.put("id_sala",tav.getIdSala());
            values.put("id_unito_destinatario",tav.getIdUnitoDestinatario());
            values.put("id_unito_sorgente", tav.getIdUnitoSorgente());
            values.put("ordinamento", tav.getOrdinamento());
            // A regular table update always clears the asporto customer and the Wydelivery order
            // id. Use updateTavoloAsporto to keep them.
            values.put("id_cliente_asporto", 0);
            values.put("id_ordine_wydelivery",0);
            values.put("attivo",tav.getActive());

            int i = getWritableDatabase().update("tb_tavoli", values, "_id = " + tav.getId(),
                    null);
            res = i > 0;
        }catch (Exception e) {
            manageError(e);
            return res;
        }
        return res;
    }

    /**
     * Somma le quantità dei prodotti da conteggiare ordinati negli asporti
     * con consegna nella fascia oraria del giorno indicato.
     *
     * @param fascia
     * @param orario
     * @return
     */
    public double getPezziTavoloPerFascia(FasceAsporto fascia,String orario) {
        double res = 0;
        Cursor cur = null;
        try {
            // SUM always yields a single row, so the loop sets res once. id_sala = 0 limits the
            // count to movements of tables without a sala.
            String query = "SELECT SUM(qty) FROM tb_movimenti_risto"
                    + " INNER JOIN tb_prodotti ON id_prodotto = tb_prodotti._id"
                    + " WHERE conteggia_max_ordine = 1 AND " // verifico i prodotti che devono essere conteggiati
                    + "tipo IN ('ME','MR','P','PR') AND " // verifico lo stato del prodotto
                    + "id_tavolo IN (SELECT tb_tavoli._id FROM tb_tavoli WHERE dataora_consegna BETWEEN ? AND ?)"
                    + " AND tb_movimenti_risto.id_sala = 0";
            cur = rawQuery(query,orario + " " + fascia.getOraInizio(),orario + " " + fascia.getOraFine());
            while (cur.moveToNext()) {
                res = cur.getDouble(0);
            }
        }catch (Exception e) {
            manageError(e);
            return res;
        } finally {
            if (cur != null) cur.close();
        }
        return res;
    }

    public boolean canCreateAsportoInFasciaOnTavolo(String orarioRad,String dataLong,boolean ignoreFutureOrder) {

        boolean res = true;
        Cursor cur = null;
        try {
            StringBuilder s = new StringBuilder();
            // The time is turned into an integer by dropping the colon, so "12:30" becomes 1230
            // and is compared with strftime('%H%M') of ora_inizio and ora_fine, bounds included.
            // Only the first matching fascia is used.
            s.append(FasceOrarieAsportoTable.select()).append(" WHERE ")
                    .append("cast(").append(orarioRad.replace(":","")).append(" AS INTEGER) BETWEEN ")
                    .append("cast(strftime(").append("'%H%M',").append("ora_inizio")
                    .append(") AS INTEGER) AND ")
                    .append("cast(strftime(").append("'%H%M',").append("ora_fine")
                    .append(") AS INTEGER)");
            cur = rawQuery(s.toString());
            if (cur.moveToNext()) {
                FasceAsporto fa = FasceOrarieAsportoTable.cursor(cur);
                // A fascia with qty 0 has no limit, so the asporto is always allowed. If no fascia
                // matches, or an exception is caught, the method also returns true.
                if (fa.getQty() == 0) return res;
                // The first cursor is closed before cur is reused, since the finally block only
                // closes the last cursor held.
                cur.close();
                cur = null;
                // effettuo la query per verificare se si può emettere un asporto nella fascia oraria
                String query = "SELECT SUM(qty) FROM tb_movimenti_risto"
                        + " INNER JOIN tb_prodotti ON id_prodotto = tb_prodotti._id"
                        + " WHERE conteggia_max_ordine = 1 AND tipo IN ('ME','MR','P','PR') AND "
                        + "id_tavolo IN (SELECT tb_tavoli._id FROM tb_tavoli WHERE dataora_consegna BETWEEN ? AND ?)"
                        + " AND tb_movimenti_risto.id_sala = 0";
                // BETWEEN compares the text "dataLong ora" against dataora_consegna, so both must
                // share the same format for the range to hold. With no rows SUM is NULL, which
                // getDouble reads as 0.
                cur = rawQuery(query, dataLong + " " + fa.getOraInizio(), dataLong + " " + fa.getOraFine());
                if (cur.moveToNext()) {
                    double qty = cur.getDouble(0);
                    if (ignoreFutureOrder) {
                        // With ignoreFutureOrder the check is strict. For a limit of 10 and 10
                        // pieces already counted, this branch refuses, while the other branch (<=)
                        // still allows.
                        if (!(qty < fa.getQty())) {
                            res = false;
                        }
                    }else if (!(qty <= fa.getQty())) {
                        res = false;
                    }
                }
                return res;
            }
        }catch (Exception e) {
            manageError(e);
        } finally {
            if (cur != null) cur.close();
        }
        return res;
    }

    /**
     * Metodo che ritorna l'oggetto fascia asporto in base all'orario del tavolo
     *
     * @param tav
     * @return
     */
    public FasceAsporto getFasciaAsportoBy(Tavolo tav) {
        return getFasciaAsportoBy(tav.getOra());
    }

    /**
     * Metodo che ritorna l'oggetto fascia asporto in base all'orario testuale del tavolo
     *
     * @param timeTavolo
     * @return
     */
    public FasceAsporto getFasciaAsportoBy(String timeTavolo) {

        FasceAsporto fa = null;
        Cursor cur = null;
        try {
            StringBuilder s = new StringBuilder();
            s.append(FasceOrarieAsportoTable.select()).append(" WHERE ")
                    .append("cast(").append(timeTavolo.replace(":","")).append(" AS INTEGER) BETWEEN ")
                    .append("cast(strftime(").append("'%H%M',").append("ora_inizio")
                    .append(") AS INTEGER) AND ")
                    .append("cast(strftime(").append("'%H%M',").append("ora_fine")
                    .append(") AS INTEGER)");
            // Overlapping bands return the first row the query yields. The result is null when no
            // band matches or an error occurs.
            cur = rawQuery(s.toString());
            while (cur.moveToNext()) {
                // prendo la fascia sulla base della ora
                fa = FasceOrarieAsportoTable.cursor(cur);
                return fa;
            }
        }catch (Exception e) {
            manageError(e);
        } finally {
            if (cur != null) cur.close();
        }
        return fa;
    }

    /**
     *
     * metodo utilizzato per vedere quanti prodotti da cucinare ci sono in quella fascia oraria
     *
     * @param fa
     * @param orario
     * @return
     */
    public int getQtaProdottoProduzioneBy(FasceAsporto fa, String orario) {
        // Delegates with the band bounds as integers, in the same HHMM form used for the time
        // comparisons above.
        return getQtaProdottoProduzioneBy(fa.getOraInizioAsInteger(),fa.getOraFineAsInteger(),orario);
    }


}
