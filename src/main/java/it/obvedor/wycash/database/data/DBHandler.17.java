package it.obvedor.wycash.database.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import it.brasabex.utilslibrary.DateController;
import it.brasabex.utilslibrary.Precision;
import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.evalue.MovTypeConto;
import it.obvedor.wycash.models.cards.fidelity.Fidelity;
import it.obvedor.wycash.models.cards.fidelity.FidelityProfilo;
import it.obvedor.wycash.models.customer.Cliente;
import it.obvedor.wycash.models.customer.Destinazione;
import it.obvedor.wycash.models.customer.RiferimentoAmministrativo;
import it.obvedor.wycash.models.users.Cassiere;
import it.obvedor.wycash.models.vendita.Venban;
import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

public class DBHandler extends SQLiteOpenHelper {

    private final Context mContext;

    /**
     * Returns profiles filtered by how they are used and by type. A null types array leaves out
     * gift card and prepaid profiles. An empty array applies no type filter. On error the method
     * returns null, not an empty list.
     */
    public ArrayList<FidelityProfilo> getAllProfili(FidelityProfilo.FidelityType[] types, boolean orderByDefault, FidelityProfilo.TypeOfUse tu) {
        ArrayList<FidelityProfilo> fd = new ArrayList<>();
        Cursor cursor = null;
        try {
            StringBuilder query = new StringBuilder("SELECT _id," +
                    "type_profilo," +
                    "descrizione," +
                    "prefisso," +
                    "sconto," +
                    "type_calcolo_punti," +
                    " id_aliquota," +
                    "riepilogo_fine_scontrino," +
                    "report_gift," +
                    "periodo_scadenza," +
                    "invio_email," +
                    "margini_punti," +
                    "profilo_default," +
                    "tipo_utilizzo_gift," +
                    "show_numero_card," +
                    "num_card_random" +
                    " FROM tb_fidelity_profilo WHERE _id > 0");
            if (tu != null) {
                // The filter compares the stored value with the enum ordinal, so reordering
                // TypeOfUse changes which rows match.
                query.append(" AND ").append("tipo_utilizzo_gift").append(" = ").append(tu.ordinal());
            }
            if (types == null) {
                query.append(" AND type_profilo not in (")
                        .append(FidelityProfilo.FidelityType.traduceInt(FidelityProfilo.FidelityType.GIFT_CARD)).append(",").append(FidelityProfilo.FidelityType.traduceInt(FidelityProfilo.FidelityType.PREPAGATE)).append(")");
            } else if (types.length > 0) {
                query.append(" AND (");
                for (int t = 0; t < types.length; t++) {
                    if (t > 0)
                        query.append(" OR ");
                    query.append("type_profilo = ").append(FidelityProfilo.FidelityType.traduceInt(types[t]));
                }
                query.append(") ");
            }
            if (orderByDefault)
                query.append(" ORDER BY profilo_default DESC ");
            cursor = rawQuery(query.toString());
            while (cursor.moveToNext()) {
                // The column indexes follow the order of the SELECT list above, so the two must
                // change together.
                fd.add(new FidelityProfilo(
                        cursor.getInt(0),
                        FidelityProfilo.FidelityType.traduceFidelity(cursor.getInt(1)),
                        cursor.getString(2),
                        cursor.getString(3),
                        cursor.getDouble(4),
                        cursor.getInt(5),
                        cursor.getInt(6),
                        cursor.getInt(7) == 1,
                        cursor.getInt(8) == 1,
                        cursor.getInt(9),
                        cursor.getInt(10),
                        cursor.getInt(11),
                        cursor.getInt(12),
                        cursor.getInt(13),
                        cursor.getInt(14),
                        cursor.getInt(15)
                ));
            }
        } catch (Exception ex) {
            manageError(ex);
            return null;
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return fd;
    }

    /**
     * Adds the points to punti_usati and stamps today as the last-use date; punti_totali is left
     * as it is. If the card has no points row, nothing changes and the method still returns true.
     */
    public synchronized boolean ereasePuntiFidelity(long id, int punti) {
        try {
            this.getWritableDatabase().execSQL(" UPDATE tb_fidelity_punti" +
                    " SET punti_usati = punti_usati + " + punti +
                    ",data_punti_usati = '" + DateController.internToday() + "' WHERE id_fidelity = " + id);
            return true;
        } catch (Exception ex) {
            manageError(ex);
            return false;
        }
    }

    public synchronized boolean updateInfoFidelity(Fidelity fd) {
        Cursor cursor = null;
        try {
            cursor = rawQuery("SELECT " +
                    "punti_totali," +
                    "punti_usati," +
                    "data_punti_guadagnati," +
                    "data_punti_usati FROM tb_fidelity_punti WHERE " +
                    "id_fidelity = ?", fd.getId());
            // Returns false when the card has no points row, and leaves fd untouched in that case.
            if (cursor.getCount() >= 1 && cursor.moveToNext()) {
                fd.setPuntiPresi(cursor.getInt(0));
                fd.setPuntiUsati(cursor.getInt(1));
                // Stored dates are converted to the pattern currently in use before they are set
                // on the card.
                fd.setDataUltimoPreso(DateController.getInstance(mContext).toCurrentPatternData(cursor.getString(2)));
                fd.setDataUltimoUtilizzo(DateController.getInstance(mContext).toCurrentPatternData(cursor.getString(3)));
            } else {
                return false;
            }
        } catch (Exception ex) {
            manageError(ex);
            return false;
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return true;
    }

    /**
     * Adds points to an existing row and stamps today as the earned date. If there is no row yet,
     * it inserts one with these points and 0 used.
     */
    public synchronized boolean addPuntiFidelity(long id, int punti) {
        Cursor checkDataCursor = null;
        try {
            checkDataCursor = rawQuery("SELECT " +
                    "tb_fidelity_punti.id_fidelity FROM " +
                    "tb_fidelity_punti WHERE " +
                    "id_fidelity = ?", id);
            String query;
            if (checkDataCursor.getCount() >= 1)
                query = "UPDATE tb_fidelity_punti SET " +
                        "punti_totali = tb_fidelity_punti." +
                        "punti_totali + " + punti + " ," +
                        "data_punti_guadagnati = '" +
                        DateController.internToday() + "' WHERE " +
                        "id_fidelity = " + id;
            else
                query = "INSERT INTO tb_fidelity_punti(" +
                        "id_fidelity," +
                        "punti_totali," +
                        "punti_usati) VALUES (" +
                        id + "," +
                        punti + "," + "0)";
            this.getWritableDatabase().execSQL(query);
        } catch (Exception ex) {
            manageError(ex);
            return false;
        } finally {
            if (checkDataCursor != null)
                checkDataCursor.close();
        }
        return true;
    }

    /**
     * Overwrites both counters rather than adding to them, and sets both dates to today. An update
     * counts as success only when exactly one row changed. An insert counts as success only when
     * it returns a positive row id.
     */
    public synchronized boolean updatePuntiFidelity(long id, int punti, int punti_usati) {
        Cursor checkDataCursor = null;
        boolean res = false;
        try {
            ContentValues cv = new ContentValues();
            cv.put("punti_totali", punti);
            cv.put("punti_usati", punti_usati);
            cv.put("data_punti_guadagnati", DateController.internToday());
            cv.put("data_punti_usati", DateController.internToday());
            checkDataCursor = rawQuery("SELECT tb_fidelity_punti.id_fidelity FROM tb_fidelity_punti WHERE id_fidelity = ? ", id);
            if (checkDataCursor.getCount() >= 1) {
                res = this.getWritableDatabase().update("tb_fidelity_punti", cv, "id_fidelity = " + id, null) == 1;
            } else {
                cv.put("id_fidelity", id);
                long resId = this.getWritableDatabase().insert("tb_fidelity_punti", null, cv);
                if (resId > 0) {
                    res = true;
                }
            }
        } catch (Exception ex) {
            manageError(ex);
            res = false;
        } finally {
            if (checkDataCursor != null)
                checkDataCursor.close();
        }
        return res;
    }

    //Query utilizzata per impostare i punti ai fidelity con profilo assegnato
    public synchronized boolean updatePuntiFidelityByProfilo(long id, int punti) {
        Cursor checkDataCursor = null;
        try {
            ContentValues cv = new ContentValues();
            cv.put("punti_totali", punti);
            cv.put("data_punti_guadagnati", DateController.internToday());
            cv.put("punti_usati", 0);
            // The update runs before the insert loop. It sets every existing points row of the
            // profile's cards to the given total, resets punti_usati to 0 and dates them today.
            this.getWritableDatabase().update("tb_fidelity_punti", cv, "tb_fidelity_punti.id_fidelity IN " +
                    "(SELECT tb_fidelity._id" +
                    " FROM tb_fidelity WHERE tb_fidelity.id_profilo" +
                    " = " + id + ")", null);
            //Query che permette di inserire le nuove tessere in fidelity_punti
            checkDataCursor = rawQuery("SELECT tb_fidelity._id FROM tb_fidelity WHERE tb_fidelity._id NOT IN (SELECT tb_fidelity_punti.id_fidelity FROM tb_fidelity_punti) AND tb_fidelity.id_profilo = " + id);
            // On an empty result the cursor is already after the last row, so the loop does not
            // run.
            checkDataCursor.moveToFirst();

            while (!checkDataCursor.isAfterLast()) {
                // The same ContentValues is reused for every card. Only id_fidelity changes, so
                // every new row gets the same total, 0 used and today's date.
                cv.put("id_fidelity", checkDataCursor.getLong(0));

                this.getWritableDatabase().insert("tb_fidelity_punti", null, cv);
                checkDataCursor.moveToNext();
            }

        } catch (Exception ex) {
            manageError(ex);
            return false;
        } finally {
            if (checkDataCursor != null)
                checkDataCursor.close();
        }
        return true;
    }

    public synchronized int getPuntiByFidelityAndVenban(Fidelity fidelity, Venban venban) {
        double euro_margine = fidelity.getProfilo().getMargineEuro();
        Cursor cursor = null;
        try {
            // Both branches compute ((TOTALI / EURO) + (margin / EURO)) * PUNTI. For example, with
            // TOTALI 25, EURO 10, margin 5 and PUNTI 2 the result is (2.5 + 0.5) * 2 = 6. The
            // per-row branch first sums the sale rows for each category group of the profile, then
            // adds the groups together. The other branch pairs the whole sale total with every
            // group row of the profile.
            cursor = rawQuery(

                    fidelity.getProfilo().isCalcoloPuntiSuRigo() ?

                            " SELECT SUM(((TOTALI / EURO) + (" + euro_margine + "/ EURO )) * PUNTI) as totalPunti FROM " +
                                    "(SELECT tb_prodotti.id_categoria," +
                                    "SUM(tb_venbanrow.totale) as TOTALI" + "," +
                                    "tb_fidelity_punti_raggrupamento.euro_calcolati as EURO," +
                                    "tb_fidelity_punti_raggrupamento.punti_assegnati as PUNTI," +
                                    "tb_fidelity_punti_raggrupamento.id_raggrupamento" +

                                    " FROM(" +
                                    "tb_prodotti INNER JOIN tb_venbanrow" +
                                    " ON tb_prodotti._id" +
                                    " = tb_venbanrow.id_prodotto) " +

                                    " INNER JOIN tb_fidelity_punti_raggrupamento" +
                                    " ON tb_prodotti.id_categoria" +
                                    " = tb_fidelity_punti_raggrupamento.id_raggrupamento" +
                                    " WHERE tb_venbanrow.id_venban = " + venban.getId() +
                                    " AND tb_fidelity_punti_raggrupamento.id_profilo" +
                                    " = " + fidelity.getProfilo().getId() +
                                    " GROUP BY tb_fidelity_punti_raggrupamento.id_raggrupamento)" :

                            " SELECT (((TOTALI / EURO) + (" + euro_margine + "/ EURO ))* PUNTI) as totalPunti FROM " +
                                    "(SELECT SUM(tb_venbanrow.totale) as TOTALI" +
                                    " FROM tb_venbanrow" +
                                    " WHERE tb_venbanrow.id_venban = " + venban.getId() + ")," +
                                    "(SELECT tb_fidelity_punti_raggrupamento.euro_calcolati as EURO," +
                                    "tb_fidelity_punti_raggrupamento.punti_assegnati as PUNTI," +
                                    "tb_fidelity_punti_raggrupamento.id_raggrupamento FROM " +
                                    "tb_fidelity_punti_raggrupamento WHERE " +
                                    "tb_fidelity_punti_raggrupamento.id_profilo = " + fidelity.getProfilo().getId() + " )");
            // Only the first result row is used. The rounded value is then cast to int, which
            // drops any fraction. No row and an error both give 0.
            while (cursor.moveToNext()) {
                return (int) Precision.round(cursor.getDouble(0), 5, 4);
            }
        } catch (Exception ex) {
            manageError(ex);
            return 0;
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return 0;
    }

    public synchronized int getPuntiByFidelityAndTavolo(Fidelity fidelity, int tavolo, int sala, int conto, MovTypeConto mtc) {
        double euro_margine = fidelity.getProfilo().getMargineEuro();
        Cursor cursor = null;
        try {
            // This uses the same formula as getPuntiByFidelityAndVenban, applied to the table's
            // movements for the given table, room and account. Rows described as 'ACCONTO' are
            // left out of the total. The text from mtc.getFilter() is pasted between the
            // conditions, so it has to be empty or begin with " AND".
            cursor = rawQuery(

                    fidelity.getProfilo().isCalcoloPuntiSuRigo() ?

                            " SELECT SUM(((TOTALI / EURO) + (" + euro_margine + "/ EURO )) * PUNTI) as totalPunti FROM " +
                                    "(SELECT tb_prodotti.id_categoria," +
                                    "SUM(tb_movimenti_risto.totale) as TOTALI " + "," +
                                    "tb_fidelity_punti_raggrupamento.euro_calcolati as EURO," +
                                    "tb_fidelity_punti_raggrupamento.punti_assegnati as PUNTI," +
                                    "tb_fidelity_punti_raggrupamento.id_raggrupamento" +

                                    " FROM(" +
                                    "tb_prodotti INNER JOIN tb_movimenti_risto" +
                                    " ON tb_prodotti._id" +
                                    " = tb_movimenti_risto.id_prodotto) " +

                                    " INNER JOIN tb_fidelity_punti_raggrupamento" +
                                    " ON tb_prodotti.id_categoria" +
                                    " = tb_fidelity_punti_raggrupamento.id_raggrupamento" +
                                    " WHERE tb_movimenti_risto.id_tavolo = " + tavolo +
                                    " AND tb_movimenti_risto.id_sala = " + sala +
                                    " AND tb_movimenti_risto.nconto = " + conto +
                                    " AND NOT tb_movimenti_risto.desc_prodotto = 'ACCONTO'" +
                                    mtc.getFilter() +
                                    " AND tb_fidelity_punti_raggrupamento.id_profilo" +
                                    " = " + fidelity.getProfilo().getId() +
                                    " GROUP BY tb_fidelity_punti_raggrupamento.id_raggrupamento)" :

                            " SELECT (((TOTALI / EURO) + (" + euro_margine + "/ EURO ))* PUNTI) as totalPunti FROM " +
                                    "(SELECT SUM(tb_movimenti_risto.totale) as TOTALI" +
                                    " FROM tb_movimenti_risto" +
                                    " WHERE tb_movimenti_risto.id_tavolo = " + tavolo +
                                    " AND tb_movimenti_risto.id_sala = " + sala +
                                    " AND tb_movimenti_risto.nconto = " + conto +
                                    " AND NOT tb_movimenti_risto.desc_prodotto = 'ACCONTO'" +
                                    mtc.getFilter() +
                                    ")," +
                                    "(SELECT tb_fidelity_punti_raggrupamento.euro_calcolati as EURO," +
                                    "tb_fidelity_punti_raggrupamento.punti_assegnati as PUNTI," +
                                    "tb_fidelity_punti_raggrupamento.id_raggrupamento FROM " +
                                    "tb_fidelity_punti_raggrupamento WHERE " +
                                    "tb_fidelity_punti_raggrupamento.id_profilo = " + fidelity.getProfilo().getId() + " )");
            while (cursor.moveToNext()) {
                return (int) Precision.round(cursor.getDouble(0), 5, 4);
            }
        } catch (Exception ex) {
            manageError(ex);
            return 0;
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return 0;
    }

    /**
     * Sets the fidelity value on every movement of that table, room and account. The method
     * returns true even when no row matched.
     */
    public synchronized boolean updateFidelityMovimentiRistoByTavoloAndSala(int tavolo, int sala, int nconto, String idfidefitly) {
        try {
            ContentValues cv = new ContentValues();
            cv.put("fidelity", idfidefitly);
            String clausole = "id_tavolo=" + tavolo + " AND id_sala=" + sala + " AND nconto=" + nconto;
            this.getWritableDatabase().update("tb_movimenti_risto", cv, clausole, null);
            return true;
        } catch (Exception ex) {
            manageError(ex);
            return false;
        }
    }

    /**
     * Proposes the next card number: the highest _id plus one, left-padded with zeros to 13
     * characters. For example, a highest id of 41 gives "0000000000042", and an empty table gives
     * "0000000000001". Longer numbers are not cut, and an error gives "".
     */
    public synchronized String retryLastFidelityCardNumber() {
        String codeCard = "";
        Cursor cursor = null;
        try {
            int last = 0;
            cursor = rawQuery("SELECT _id" +
                    " FROM tb_fidelity ORDER BY " +
                    "_id DESC LIMIT 1");
            while (cursor.moveToNext()) {
                last = cursor.getInt(0);
            }
            last += 1;
            codeCard = StringUtils.leftPad(String.valueOf(last), 13, "0");
        } catch (Exception ex) {
            manageError(ex);
            return "";
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return codeCard;
    }

    public synchronized boolean updateCliente(Cliente c, Cassiere cassiere) {
        try {
            ContentValues cv = new ContentValues();
            cv.put("cap", c.getCap());
            cv.put("cf", c.getCf());
            cv.put("city", c.getCity());
            cv.put("email", c.getEmail());
            cv.put("fax", c.getFax());
            cv.put("indirizzo", c.getIndirizzo());
            cv.put("note", c.getNote());
            cv.put("provincia", c.getProvincia());
            cv.put("phone", c.getPhone());
            cv.put("piva", c.getPiva());
            cv.put("ragione_sociale", c.getRagioneSociale());
            cv.put("country_id", c.getCountryId());
            cv.put("id_cassiere", cassiere.getId());
            cv.put("codice_destinatario", c.getCodiceDestinatario());
            cv.put("pec", c.getPec());
            cv.put("tipo_soggetto", c.getTipoSoggetto());
            cv.put("nome", c.getNome());
            cv.put("cognome", c.getCognome());
            cv.put("split_payment", c.isSplitPayment());
            cv.put("default_paymemt", c.getPagamentoDefault());
            cv.put("gyb_code", c.getGybCode());
            this.getWritableDatabase().update("tb_clienti", cv, "_id=" + c.getId(), null);
            // An empty list deletes all of the customer's rows in that table. A non-empty list is
            // saved by the helper. The helpers report their own errors instead of throwing, so
            // this method can still return true when saving a child list failed.
            if (!c.getRiferimentiAmministrativi().isEmpty())
                salvaRiferimentiAmministrativiCliente(c);
            else
                this.getWritableDatabase().delete("tb_riferimenti_amministrativi", "id_cliente=" + c.getId(), null);
            if (!c.getDestinazioni().isEmpty())
                salvaDestinazioni(c);
            else
                this.getWritableDatabase().delete("tb_destinazioni_clienti", "id_cliente=" + c.getId(), null);
            return true;
        } catch (Exception ex) {
            manageError(ex);
            return false;
        }
    }

    private synchronized void salvaDestinazioni(Cliente c) {
        try {
            // Rows whose ids are not in the current list are deleted before any insert. New
            // destinations are still unsaved at this point, so their ids are not real _id values,
            // and the rows inserted below cannot be caught by this delete.
            this.getWritableDatabase().delete("tb_destinazioni_clienti", "id_cliente = " + c.getId() + " AND _id NOT IN " +
                    "(" + Utils.joinString(",", c.getDestinazioni(), r -> String.valueOf(r.getId())) + ")", null);
            for (Destinazione d : c.getDestinazioni()) {
                if (d.getId() > 0) {
                    // Existing destinations are written over in place by _id, with conflicts
                    // resolved by replacing the row.
                    this.getWritableDatabase().updateWithOnConflict("tb_destinazioni_clienti", DestinazioniClientiTable.cv(c.getId(), d), "_id = " + d.getId(), null, SQLiteDatabase.CONFLICT_REPLACE);
                } else {
                    // The new row id is written back into the destination, narrowed to int. A
                    // failed insert returns -1.
                    d.setId((int) this.getWritableDatabase().insert("tb_destinazioni_clienti", null, DestinazioniClientiTable.cv(c.getId(), d)));
                }
            }
        } catch (Exception ex) {
            manageError(ex);
        }
    }

    private synchronized void salvaRiferimentiAmministrativiCliente(Cliente c) {
        try {
            // All the customer's references are deleted and reinserted on every save. Because of
            // this, their ids change and "created" is reset to today.
            this.getWritableDatabase().delete("tb_riferimenti_amministrativi", "id_cliente=" + c.getId(), null);
            for (RiferimentoAmministrativo r : c.getRiferimentiAmministrativi()) {
                ContentValues cv = new ContentValues();
                cv.put("id_cliente", c.getId());
                cv.put("descrizione", r.getDescrizione());
                cv.put("riferimento", r.getRiferimento());
                cv.put("predefinito", r.isPredefinito());
                cv.put("created", DateController.internToday());
                cv.put("modified", DateController.internToday());
                this.getWritableDatabase().insert("tb_riferimenti_amministrativi", null, cv);
            }
        } catch (Exception ex) {
            manageError(ex);
        }
    }

}
