package it.obvedor.wycash.database.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import it.obvedor.wycash.activities.WycashApplication;
import it.obvedor.wycash.database.data.cf.FasceOrarieAsportoTable;
import it.obvedor.wycash.database.data.cf.IntestazioniTable;
import it.obvedor.wycash.models.AliquotaIva;
import it.obvedor.wycash.models.FasceAsporto;
import it.obvedor.wycash.models.MovimentiCassa;
import it.obvedor.wycash.models.RaggruppamentoTallon;
import it.obvedor.wycash.models.STPProdotto;
import it.obvedor.wycash.models.StpComanda;
import it.obvedor.wycash.models.cf.ConfigurazioneColori;
import it.obvedor.wycash.models.cf.Intestazione;
import it.obvedor.wycash.models.modelli.TypePrinter;
import it.obvedor.wycash.models.risto.Conto;
import it.obvedor.wycash.models.risto.Sala;
import it.obvedor.wycash.models.risto.Tavolo;
import java.util.ArrayList;

public class DBHandler extends SQLiteOpenHelper {

    public int getQtaProdottoProduzioneBy(int from, int to, String event) {
        Cursor c = null;
        try {
            int out = 0;
            String query = "SELECT SUM(qty) FROM tb_movimenti_risto INNER JOIN tb_prodotti ON id_prodotto = tb_prodotti._id WHERE conteggia_max_ordine = 1 AND tipo IN ('ME','MR','P','PR') AND id_tavolo IN (SELECT tb_tavoli._id FROM tb_tavoli WHERE dataora_consegna BETWEEN ? AND ?) AND tb_movimenti_risto.id_sala = 0";
            // Both bounds are text built as event + " " + number and compared as text with
            // dataora_consegna.
            c = rawQuery(query, event + " " + from, event + " " + to);

            if (c.moveToFirst()) {
                // SUM gives NULL when no row matches, which reads back as 0.
                out = c.getInt(0);
            }
            return out;
        } catch (Exception e) {
            manageError( e);
            return 0;
        } finally {
            if (c != null)
                c.close();
        }
    }

    public synchronized int newTavoloAsporto(Tavolo tavolo) {
        try {

            ContentValues cv = new ContentValues();
            cv.put("descrizione_originale", tavolo.getDescrizioneOriginale());
            cv.put("id_sala", tavolo.getIdSala());
            cv.put("id_unito_destinatario", tavolo.getIdUnitoDestinatario());
            cv.put("id_unito_sorgente", tavolo.getIdUnitoSorgente());
            cv.put("ordinamento", tavolo.getOrdinamento());
            cv.put("type", tavolo.getType());
            cv.put("note", tavolo.getNote());
            cv.put("dataora_consegna", tavolo.getDataoraConsegna());
            cv.put("numero_asporto", tavolo.getNumeroAsporto());
            // A table without a takeaway customer stores 0.
            if (tavolo.getClienteAsporto() != null)
                cv.put("id_cliente_asporto", tavolo.getClienteAsporto().getId());
            else
                cv.put("id_cliente_asporto", 0);
            cv.put("id_ordine_wydelivery", tavolo.getIdOrdineWydelivery());
            long idTavoloDB = getWritableDatabase().insert("tb_tavoli", null, cv);
            // insert gives -1 on failure, so callers see -1 for a failed insert and 0 for an
            // exception.
            return (int) idTavoloDB;

        } catch (Exception e) {
            manageError( e);
        }
        return 0;
    }


    public boolean canCreateAsportoInFascia(String data, String fascia, int idTavolo) {
        Cursor c = null;
        try {
            String queryFasce = FasceOrarieAsportoTable.select().
                    append(" WHERE ").
                    append("cast(? AS INTEGER) BETWEEN ").
                    append("cast(strftime('%H%M',").append("ora_inizio").append(") AS INTEGER) AND ").
                    append("cast(strftime('%H%M',").append("ora_fine").append(") AS INTEGER)").toString();
            // The slot comes in as "HH:MM" and loses its colon, so "09:30" becomes "0930" and
            // casts to 930; strftime('%H%M') on the slot bounds is cast the same way, so a slot
            // from 09:00 to 10:00 compares as 930 BETWEEN 900 AND 1000.
            c = rawQuery(queryFasce, fascia.replace(":", ""));
            if (c.moveToNext()) {
                FasceAsporto f = FasceOrarieAsportoTable.cursor(c);
                // A quantity of 0 means the slot has no limit, so any number of orders is allowed
                // in it.
                boolean isValid = f.getQty() != 0;
                c.close();
                if (!isValid)
                    return true;
                else {
                    // Only non-'T' tables on the same day whose delivery time falls in the slot
                    // are counted; when editing, idTavolo > 0 leaves that table out so it does not
                    // count against itself.
                    String query = "SELECT COUNT(*) FROM tb_tavoli WHERE type <> 'T' AND date(dataora_consegna ) = ? AND cast(strftime('%H%M',dataora_consegna) AS INTEGER) BETWEEN " + f.getOraInizioAsInteger() + " AND " + f.getOraFineAsInteger() + (idTavolo > 0 ? " AND _id <>" + idTavolo : "");
                    c = rawQuery(query, data);
                    if (c.moveToNext()) {
                        int count = c.getInt(0);
                        // Allowed while the count is below the limit: with a limit of 5 and 5
                        // orders already in the slot, a new one is refused.
                        return count < f.getQty();
                    } else
                        return true;
                }
            } else
                return true;
        } catch (Exception e) {
            manageError( e);
        } finally {
            if (c != null)
                c.close();
        }
        // Reached only after an exception, which also allows the order.
        return true;
    }

    public synchronized boolean createMultiConto(ArrayList<Conto> contiAperti, long idTavolo) {
        try {
            for (int i = 0; i < contiAperti.size(); i++) {
                int conto = contiAperti.get(i).getConto();
                // If a call throws, the loop stops and false is returned; accounts already created
                // stay.
                creaContoTavolo(conto, idTavolo);
            }
            return true;
        } catch (Exception e) {
            manageError( e);
        }
        return false;
    }

    public synchronized boolean newTavolo(Tavolo tavolo) {
        try {
            if (checkExistTavolo(tavolo)) {
                return false;
            }
            ContentValues cv = new ContentValues();
            cv.put("descrizione_originale", tavolo.getDescrizioneOriginale());
            cv.put("id_sala", tavolo.getIdSala());
            cv.put("id_unito_destinatario", tavolo.getIdUnitoDestinatario());
            cv.put("id_unito_sorgente", tavolo.getIdUnitoSorgente());
            cv.put("ordinamento", tavolo.getOrdinamento());
            cv.put("type", tavolo.getType());
            cv.put("note", tavolo.getNote());
            cv.put("dataora_consegna", tavolo.getDataoraConsegna());
            cv.put("numero_asporto", tavolo.getNumeroAsporto());
            cv.put("id_cliente_asporto", 0);
            cv.put("id_ordine_wydelivery", 0);
            long idTavolo = getWritableDatabase().insert("tb_tavoli", null, cv);
            // Accounts are created only when the table row was inserted.
            return idTavolo > 0 && createMultiConto(tavolo.getConti(), idTavolo);
        } catch (Exception e) {
            manageError( e);
        }
        return false;
    }

    public synchronized long creaStpComanda(StpComanda stpComanda, TypePrinter configurazione) {
        try {
            if (checkExistStpComanda(stpComanda)) {
                return -1;
            }
            ContentValues cv = StpComandeTable.content(stpComanda);
            // The printer type is stored as its enum ordinal, so the enum order must stay stable.
            cv.put("tipo_configurata", configurazione.ordinal());

            long idStpComanda = getWritableDatabase().insert("tb_stp_comande", null, cv);
            // The excluded groups need the new row id, so they are saved only after a successful
            // insert.
            if (idStpComanda != -1) {
                isertOrUpdateRaggruppamentiEsclusiRiepilogoComanda(stpComanda.getRaggruppamentiEsclusi(), idStpComanda);
            }
            // -1 covers a duplicate, a failed insert and an exception alike.
            return idStpComanda;
        } catch (Exception e) {
            manageError( e);
        }
        return -1;
    }


    public synchronized boolean setIntestazione(Intestazione intestazione) {
        try {

            ContentValues cv = IntestazioniTable.content(intestazione);
            long ret;
            // Id 0 marks a header not yet stored, so it is inserted; any other id updates that
            // row.
            if (intestazione.getId() == 0) {
                ret = getWritableDatabase().insert("tb_intestazioni", null, cv);
            } else {
                ret = getWritableDatabase().update("tb_intestazioni", cv, "_id = " + intestazione.getId(), null);
            }

            return ret != -1;
        } catch (Exception e) {
            manageError( e);
        }
        return false;
    }


    public synchronized boolean saveConfigurazioneColori(ArrayList<ConfigurazioneColori> ccolori) {
        try {
            ContentValues cv = new ContentValues();
            for (ConfigurazioneColori c : ccolori) {
                // The key is the enum ordinal and conflicts replace the row, so each setting keeps
                // one colour row; reordering that enum would move saved colours to other settings.
                cv.put("_id", c.getConf().ordinal());
                cv.put("color", c.getColorbg());
                getWritableDatabase().insertWithOnConflict("tb_configurazione_colore", null, cv,
                        SQLiteDatabase.CONFLICT_REPLACE);
            }
            return true;
        } catch (Exception e) {
            manageError( e);
        }
        return false;
    }

    public synchronized boolean updateStpComanda(StpComanda stpComanda) {
        try {

            if (checkExistStpComanda(stpComanda)) {
                return false;
            }
            ContentValues cv = StpComandeTable.content(stpComanda);
            // The excluded groups are written before the row update, so they stay changed even if
            // the update then throws.
            isertOrUpdateRaggruppamentiEsclusiRiepilogoComanda(stpComanda.getRaggruppamentiEsclusi(), stpComanda.getId());
            long ret = getWritableDatabase().update("tb_stp_comande", cv, "_id = " + stpComanda.getId(), null);
            return ret != -1;
        } catch (Exception e) {
            manageError( e);
            return false;
        }
    }

    public synchronized ArrayList<STPProdotto> getSTPProdottoByStampa(int idStampaProdotto) {

        ArrayList<STPProdotto> prodotti = null;
        Cursor c = null;
        try {
            c = rawQuery("SELECT _id,id_stp_comanda,id_prodotto FROM tb_stp_prodotti WHERE _id = ?", idStampaProdotto);

            prodotti = new ArrayList<>();
            while (c.moveToNext()) {
                // The constructor takes id, product id, then order id, hence columns 0, 2, 1. An
                // empty list means no rows; null comes only from an exception before the list is
                // made.
                prodotti.add(new STPProdotto(
                        c.getInt(0)
                        , c.getInt(2)
                        , c.getInt(1)
                ));
            }
        } catch (Exception e) {
            manageError( e);
        } finally {
            if (c != null)
                c.close();
        }

        return prodotti;
    }


    public synchronized boolean updateTallonForProduct() {
        try {
            // The missing descriptions must be inserted first, so the following UPDATE finds a
            // group for every product description.
            getWritableDatabase().execSQL("INSERT INTO tb_raggruppamento_tallon(descrizione)"
                    + " SELECT DISTINCT descrizione FROM tb_prodotti"
                    + " WHERE descrizione NOT IN (SELECT descrizione FROM tb_raggruppamento_tallon)");
            getWritableDatabase().execSQL("UPDATE tb_prodotti SET id_tallon = (SELECT ifNULL(_id,0) FROM tb_raggruppamento_tallon"
                    + " WHERE tb_raggruppamento_tallon.descrizione = tb_prodotti.descrizione LIMIT 1)");
            // Runs after both statements so the cached products are reloaded with their new
            // id_tallon.
            WycashApplication.clearProducts();
            return true;
        } catch (Exception e) {
            manageError( e);
            return false;
        }
    }


    public synchronized boolean creaSala(Sala sala) {

        try {
            if (checkExistSala(sala)) {
                return false;
            }
            ContentValues valuesSala = new ContentValues();

            valuesSala.put("descrizione", sala.getDescrizione());
            valuesSala.put("coperto", sala.getCoperto());
            valuesSala.put("id_listino", sala.getIdListino());
            // Stored as the enum ordinal, so the enum order must stay stable.
            valuesSala.put("coperto_obbligatorio", sala.getGestCoperto().ordinal());
            valuesSala.put("conf_sala", sala.getStringCfSala());
            long ret = getWritableDatabase().insert("tb_sale", null, valuesSala);
            return ret != -1;
        } catch (Exception e) {
            manageError( e);
        }
        return false;

    }



    public ArrayList<AliquotaIva> getIvaDistinct() {
        Cursor c = null;
        try {
            ArrayList<AliquotaIva> aliquote = new ArrayList<>();
            // A non-zero rate gets an empty natura; a zero rate gets natura cut to its first two
            // characters, e.g. "N2.1" becomes "N2". At most 12 rows are returned.
            String query = "SELECT DISTINCT aliquota,CASE WHEN aliquota THEN '' WHEN LENGTH(natura) > 2 THEN substr(natura,1,2) ELSE natura END shortNatura FROM tb_aliquote LIMIT 12";
            c = rawQuery(query);
            while (c.moveToNext()) {
                aliquote.add(new AliquotaIva(0, "", c.getInt(0), 0, c.getString(1), 0));
            }
            return aliquote;
        } catch (Exception e) {
            manageError( e);
            return null;
        } finally {
            if (c != null)
                c.close();
        }
    }


    public ArrayList<AliquotaIva> getAllAliquoteIva(AliquotaIva.FilterAliquota filter) {
        Cursor c = null;
        try {
            ArrayList<AliquotaIva> aliquote = new ArrayList<>();
            StringBuilder sbQuery = AliquoteTable.select();
            // NONESENTE keeps rates above 0, ESENTE only rate 0; any other value adds no filter.
            switch (filter) {
                case NONESENTE:
                    sbQuery.append(" WHERE ").
                            append("aliquota").
                            append(" > 0");
                    break;
                case ESENTE:
                    sbQuery.append(" WHERE ").
                            append("aliquota").
                            append(" = 0");
                    break;
            }
            c = rawQuery(sbQuery.append(" ORDER BY ").append("descrizione").
                    append(",").append("aliquota").toString());

            while (c.moveToNext()) {

                aliquote.add(AliquoteTable.cursor(c));
            }
            return aliquote;
        } catch (Exception e) {
            manageError( e);
        } finally {
            if (c != null)
                c.close();
        }
        return null;
    }

    public synchronized ArrayList<RaggruppamentoTallon> getAllRaggruppamentiTallon() {

        ArrayList<RaggruppamentoTallon> resoconti = null;
        Cursor c = null;
        try {
            c = rawQuery("SELECT _id,descrizione FROM tb_raggruppamento_tallon");

            resoconti = new ArrayList<>();
            while (c.moveToNext()) {
                resoconti.add(new RaggruppamentoTallon(
                        c.getInt(0)
                        , c.getString(1)
                ));
            }
        } catch (Exception e) {
            manageError( e);
        } finally {
            if (c != null)
                c.close();
        }

        return resoconti;

    }

    public AliquotaIva getAliquotaIvaByIdPerc(int filter) {
        Cursor c = null;
        try {

            StringBuilder sbQuery = AliquoteTable.select().append(" WHERE ").
                    append("aliquota").append(" = ?");

            c = rawQuery(sbQuery.toString(), filter);
            if (c.moveToNext()) {
                return AliquoteTable.cursor(c);
            } else return null;
        } catch (Exception e) {
            manageError( e);
            return null;
        } finally {
            if (c != null)
                c.close();
        }
    }

    public AliquotaIva getAliquotaIvaById(int filter) {
        Cursor c = null;
        try {
            StringBuilder sbQuery = AliquoteTable.select();
            if (filter > 0) {
                sbQuery.append(" WHERE ").
                        append("_id").append(" = ?");

                c = rawQuery(sbQuery.toString(), filter);
            } else {
                // no id given: fall back to the 22% rate
                return getAliquotaIvaByIdPerc(22);
            }
            // Null when no rate has this id.
            if (c.moveToNext()) {
                return AliquoteTable.cursor(c);
            } else return null;
        } catch (Exception e) {
            manageError( e);
        } finally {
            if (c != null)
                c.close();
        }
        return null;
    }


    public synchronized boolean updateMovimentoCassa(MovimentiCassa movimentoCassa) {
        try {
            ContentValues cv = new ContentValues();
            cv.put("operazione", movimentoCassa.getOperazione());
            cv.put("valore", movimentoCassa.getValore());
            // True only when exactly one row was changed.
            return getWritableDatabase().update("tb_movimenti_cassa", cv, "_id = " + movimentoCassa.getId(), null) == 1;
        } catch (Exception e) {
            manageError( e);
        }
        return false;
    }


    public synchronized boolean deleteMovimentoCassaById(int id) {
        try {
            // True only when exactly one row was deleted.
            return getWritableDatabase().delete(
                    "tb_movimenti_cassa",
                    "_id  = " + id, null
            ) == 1;
        } catch (Exception e) {
            manageError( e);
        }
        return false;
    }

    public ArrayList<MovimentiCassa> getMovimentiCassaByDate(String from, String to, int filter) {
        Cursor c = null;
        try {
            ArrayList<MovimentiCassa> movimentiCassas = new ArrayList<>();
            StringBuilder sbQuery = new StringBuilder("SELECT operazione,data,SUM( valore),tipo FROM tb_movimenti_cassa WHERE ");
            // filter 0: movements in the date range (data is stored as dd/mm/yyyy); otherwise the ones not yet printed
            if (filter == 0)
                sbQuery.append(" julianday(substr(").append("data").
                        append(",7) || '-'  || substr(").append("data").append(",4,2) || '-' || substr(").
                        append("data").append(",1,2)) between julianday(?) and julianday(?)");
            else sbQuery.append("rf_printed").append(" = 0");
            // Values are summed per operazione and tipo; the data column then comes from one of
            // the grouped rows.
            sbQuery.append(" GROUP BY operazione,tipo");
            // The date bounds are bound only in the range branch, which is the only one with
            // placeholders; they must be in a form julianday reads, such as yyyy-mm-dd.
            if (filter == 0)
                c = rawQuery(sbQuery.toString(), from, to);
            else
                c = rawQuery(sbQuery.toString());
            while (c.moveToNext()) {
                // The constructor takes operation, date, type, then the summed value, hence
                // columns 0, 1, 3, 2.
                MovimentiCassa movimento = new MovimentiCassa(c.getString(0), c.getString(1),c.getString(3), c.getDouble(2), 0);
                movimentiCassas.add(movimento);
            }
            return movimentiCassas;
        } catch (Exception e) {
            manageError( e);
        } finally {
            if (c != null)
                c.close();
        }
        // Null only after an exception; no matching rows give an empty list.
        return null;
    }

}
