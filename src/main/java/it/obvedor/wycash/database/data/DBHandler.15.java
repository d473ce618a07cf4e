package it.obvedor.wycash.database.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import it.obvedor.wycash.database.data.cf.IntestazioniTable;
import it.obvedor.wycash.models.Professione;
import it.obvedor.wycash.models.cards.PayedCardBasic;
import it.obvedor.wycash.models.cards.fidelity.Fidelity;
import it.obvedor.wycash.models.cards.fidelity.FidelityProfilo;
import it.obvedor.wycash.models.cf.Intestazione;
import it.obvedor.wycash.models.risto.Conto;
import it.obvedor.wycash.models.risto.Tavolo;
import java.util.ArrayList;

/**
 * Data access over SQLite for tables, accounts, fidelity cards, gift cards, clients and
 * professions. Errors go to manageError and end in a false, 0, null or negative code rather than
 * an exception.
 */
public class DBHandler extends SQLiteOpenHelper {

    //------------------------------------------------------Function

    public synchronized boolean updateStampatoComandaByTavoloAndSala(int idTavolo, int idSala, int nConto, boolean avanza)
    {
        Cursor cursor = null;
        try
        {
            ContentValues values = new ContentValues();
            values.put("stampato", 1);

            // Picks the lowest turn that still has unprinted MR or P rows. If there is none, MIN
            // yields NULL, "turno = NULL" matches nothing, and only the SRV and O rows from the
            // _id subquery get marked.
            String convertLockedSelectTurno = "(SELECT MIN(turno) FROM tb_movimenti_risto"+
                    " WHERE stampato = 0"+
                    " AND id_tavolo = "+idTavolo+""+
                    " AND id_sala = "+idSala+""+
                    " AND nconto = "+nConto+""+
                    " AND tipo IN('MR', 'P'))";
            // Unprinted SRV and O rows of the same table, room and account are printed together
            // with the turn, whatever turn they carry.
            String convertLockedSelectId = "(SELECT _id FROM tb_movimenti_risto WHERE stampato = 0 AND id_tavolo = "+idTavolo+" AND id_sala = "+idSala+" AND nconto = "+nConto+" AND tipo IN ('SRV','O'))";


            SQLiteDatabase db = this.getWritableDatabase();
            // Without avanza, every unprinted row of this table, room and account is marked
            // printed, except tipo ME. With avanza, SQL binds AND tighter than OR, so the rows
            // marked are the unprinted non-ME rows of the lowest open turn, plus any row whose _id
            // the second subquery returns.
            db.update("tb_movimenti_risto", values,"id_tavolo="+idTavolo+" AND id_sala = "+idSala + " AND nconto = "+nConto+ " AND stampato = 0 AND tipo <>'ME'"+(!avanza ? "" : " AND turno = "+convertLockedSelectTurno+ " OR _id IN "+convertLockedSelectId), null);

            if(avanza)
            {
                // An aggregate query always returns exactly one row, so this branch runs even when
                // no row is printed yet.
                cursor = rawQuery("SELECT MAX(turno ) FROM tb_movimenti_risto WHERE stampato = 1 AND id_tavolo = ? AND id_sala = ? AND nconto = ?",idTavolo,idSala,nConto);
                if (cursor.moveToNext())
                    updateAvanzaTurnoByTavoloAndNConto(getTavoloById(idTavolo),cursor.getInt(0));
            }

            return true;

        } catch (Exception e) {
            manageError(e);
        } finally {
            if(cursor != null)
                cursor.close();
        }
        return false;
    }

    public synchronized boolean updateStatoContiTavolo(Tavolo tavolo)
    {
        Cursor cursor = null;
        try
        {

            for (Conto conto : tavolo.getConti())
            {
                // Accounts in state 2 keep their state and are never recalculated here.
                if(conto.getStato() != 2)
                {
                    int flag = 0;
                    if(containMovimentiTavolo(tavolo, conto.getConto()))
                    {
                        String convertLockedSelect = "SELECT _id FROM tb_prodotti WHERE check_chiusura = 1 AND _id IN (SELECT id_prodotto FROM tb_movimenti_risto WHERE tipo IN('P','MR','ME') AND id_tavolo= ? AND id_sala = ? AND nconto = ? )";
                        cursor = rawQuery(convertLockedSelect,tavolo.getId(), tavolo.getIdSala(), conto.getConto());

                        // State 6 means at least one P, MR or ME row on this account refers to a
                        // product with check_chiusura = 1. State 1 means the account has rows but
                        // no such product. State 0 means it has no rows.
                        flag = cursor.getCount() > 0 ? 6 : 1;
                    }
                    updateStatoContoTavolo(flag, tavolo.getId(), conto.getConto());
                }
                // The cursor is closed at the end of each pass so it is released before the next
                // account opens a new one.
                if(cursor != null)
                    cursor.close();
            }

            return true;
        } catch (Exception e) {
            manageError(e);
        } finally {
            if(cursor != null)
                cursor.close();

        }
        return true;
    }

    public synchronized boolean updateStatoContoTavolo(int stato, int idTavolo,int nconto)
    {
        try
        {
            ContentValues values = new ContentValues();
            values.put("stato", stato);
            SQLiteDatabase db = this.getWritableDatabase();
            int d = db.update("tb_tavolo_conto_associato", values, "id_tavolo="+idTavolo+" AND nconto = "+nconto+"", null);
            // When no row was updated, the account row is created instead, labelled with its
            // number, e.g. nconto 3 gives "CONTO 3".
            if(d < 1)
                creaContoTavolo(nconto, idTavolo,"CONTO "+nconto, stato);

            return true;
        } catch (Exception e) {
            manageError(e);
        }
        return false;
    }

    public synchronized boolean isMutextContoTavolo(Tavolo tavolo)
    {
        return isMutextContoTavolo(tavolo, tavolo.getCurrentConto().getConto());
    }

    public boolean isMutextContoTavolo(int idTavolo,int nconto)
    {
        boolean flag = false;
        Cursor cursor = null;
        try
        {
            cursor = rawQuery("SELECT mutex FROM tb_tavolo_conto_associato WHERE id_tavolo = ? AND nconto = ? LIMIT 1",idTavolo,nconto);
            // Only the first row is read. When the account has no row, the mutex reads as false.
            while (cursor.moveToNext())
            {
                flag = cursor.getInt(0) == 1;
                break;
            }
        } catch (Exception e) {
            manageError(e);
        } finally {
            if(cursor != null)
                cursor.close();
        }
        return flag;
    }

    public boolean isMutextContoTavolo(Tavolo tavolo, int nconto)
    {
        boolean flag = false;
        try
        {
            flag = isMutextContoTavolo(tavolo.getId(), nconto);
            // The value read is also copied onto the in-memory account so the Tavolo matches the
            // database.
            tavolo.getConto(nconto).setMutex(flag);
        } catch (Exception e) {
            manageError(e);
        }
        return flag;
    }

    public synchronized boolean updateMutext(boolean flag,Tavolo tavolo)
    {
        return updateMutext(flag, tavolo, tavolo.getCurrentConto().getConto());
    }

    public synchronized boolean updateMutext(boolean flag,Tavolo tavolo, int nconto)
    {
        try
        {
            ContentValues values = new ContentValues();
            values.put("mutex", flag);
            SQLiteDatabase db = this.getWritableDatabase();
            db.update("tb_tavolo_conto_associato", values, "id_tavolo="+tavolo.getId()+" AND nconto = "+nconto+"", null);
            return true;
        } catch (Exception e) {
            manageError(e);
        }
        return false;
    }

    public synchronized boolean removeMutextAll()
    {
        try
        {
            ContentValues values = new ContentValues();
            values.put("mutex", 0);
            SQLiteDatabase db = this.getWritableDatabase();
            // Every row with a positive _id has its mutex cleared, whatever table it belongs to.
            db.update("tb_tavolo_conto_associato", values, "_id > 0", null);
            return true;
        } catch (Exception e) {
            manageError(e);
        }
        return false;
    }

    //------------------------------------------------------Intestazioni

    public Intestazione getIntestazione()
    {
        Intestazione intestazione = null;
        Cursor cursor = null;
        try
        {
            cursor = rawQuery(IntestazioniTable.select().toString());

            // Each row overwrites the previous one, so the last row wins. The result is null when
            // the table is empty.
            while (cursor.moveToNext())
                intestazione = IntestazioniTable.cursor(cursor);

        } catch (Exception e) {
            manageError(e);
        } finally {
            if(cursor != null)
                cursor.close();
        }
        return intestazione;
    }

    //------------------------------------------------------Fidelity

    public boolean existsFidelity(Fidelity fidelity)
    {
        return existsFidelity(fidelity.getFidelityCard(), fidelity);
    }

    public boolean existsFidelity(String fidelityCard, Fidelity fidelity)
    {
        Cursor cursor = null;
        try
        {
            cursor = rawQuery("SELECT _id FROM tb_fidelity WHERE fidelity_card = ? LIMIT 1", fidelityCard);
            // Returns true only when the card number is already in use by a different record, or
            // by any record when fidelity is null. It returns false when the number is free or
            // belongs to this same fidelity.
            if(cursor.getCount() > 0)
            {
                boolean flag = false;
                while (cursor.moveToNext())
                {
                    if (fidelity == null)
                        flag = true;
                    else
                    if(fidelity.getId() == cursor.getInt(0))
                        break;
                    else
                        flag = true;
                    break;
                }
                return flag;
            }
        } catch (Exception e) {
            manageError(e);
        } finally {
            if(cursor!=null)
                cursor.close();
        }
        return false;
    }

    //------------------------------------------------------Buoni

    public boolean existsPayedCard(PayedCardBasic card)
    {
        return existsPayedCard(card.getNumCard());
    }

    public boolean existsPayedCard(String numCard)
    {
        Cursor cursor = null;
        try
        {
            cursor = rawQuery("SELECT _id FROM tb_giftcard WHERE card = ? LIMIT 1", numCard);
            return cursor.getCount() != 0;
        } catch (Exception e) {
            manageError(e);
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return false;
    }

    //------------------------------------------------------Fidelity-Prepagate

    public long existsCliente(String piva, String cf)
    {
        Cursor cursor = null;
        try{
            String query = "SELECT _id FROM tb_clienti WHERE ";
            boolean pIva = false;
            ArrayList<String> args = new ArrayList<>();

            // At least one of piva and cf must be non-blank to form a WHERE clause. When both are
            // given, both must match. The blank check trims the value, but the untrimmed value is
            // what gets bound.
            if(!piva.trim().isEmpty())
            {
                pIva = true;
                query = "SELECT _id FROM tb_clienti WHERE piva= ?";
                args.add(piva);
            }

            if(!cf.trim().isEmpty())
            {
                if(pIva)
                    query += " AND ";

                query += "cf=?";
                args.add(cf);
            }
            query += " LIMIT 1";

            // Returns 0 when no client matches, so a real match is told apart only by a positive
            // id.
            long result = 0;
            cursor = rawQuery(query, args.toArray(new String[0]));
            while (cursor.moveToNext())
            {
                result = cursor.getLong(0);
            }
            return result;

        } catch (Exception e) {
            manageError(e);
        } finally {
            if(cursor != null)
                cursor.close();
        }
        return 0;
    }

    public Fidelity getFidelity(String cardIdentity, long identity)
    {
        Cursor cursor = null;
        try
        {
            String queryFidelity = "SELECT tb_fidelity._id,tb_fidelity.id_cassiere,ifnull(tb_fidelity_punti.punti_usati,0),ifnull(tb_fidelity_punti.punti_totali,0),tb_fidelity.country_id,tb_fidelity.nome,tb_fidelity.cognome,tb_fidelity.sesso,tb_fidelity.data_nascita,tb_fidelity.indirizzo,tb_fidelity.cap,tb_fidelity.city,tb_fidelity.provincia,tb_fidelity.phone,tb_fidelity.email,tb_professione.descrizione,tb_fidelity.note,tb_fidelity.fidelity_card,tb_fidelity.cellulare,tb_fidelity.id_professione,tb_fidelity.consenso_marketing,tb_fidelity.bloccata,tb_fidelity_profilo._id,tb_fidelity_profilo.type_profilo,tb_fidelity_profilo.descrizione,tb_fidelity_profilo.prefisso,tb_fidelity_profilo.sconto,tb_fidelity_profilo.type_calcolo_punti,tb_fidelity_profilo. id_aliquota,tb_fidelity_profilo.riepilogo_fine_scontrino,tb_fidelity_profilo.report_gift,tb_fidelity_profilo.periodo_scadenza,tb_fidelity_profilo.invio_email,tb_fidelity_profilo.margini_punti,tb_fidelity_profilo.profilo_default,tb_fidelity_profilo.tipo_utilizzo_gift,tb_fidelity_profilo.show_numero_card,tb_fidelity_profilo.num_card_random"+
                    " FROM (tb_fidelity LEFT JOIN tb_fidelity_punti ON tb_fidelity_punti.id_fidelity = tb_fidelity._id) INNER JOIN tb_fidelity_profilo ON tb_fidelity_profilo._id = tb_fidelity.id_profilo LEFT JOIN tb_professione ON tb_fidelity.id_professione = tb_professione._id WHERE ";

            // A positive identity looks the card up by _id. Otherwise cardIdentity is matched
            // against fidelity_card as a bound parameter.
            if(identity > 0)
                queryFidelity += "tb_fidelity._id = "+identity+" ";
            else
                queryFidelity += "fidelity_card = ? ";


            // Gift card profiles are excluded, so a gift card number never yields a Fidelity.
            queryFidelity += "AND tb_fidelity_profilo.type_profilo <> "+ FidelityProfilo.FidelityType.traduceInt(FidelityProfilo.FidelityType.GIFT_CARD);

            cursor = identity > 0 ? rawQuery(queryFidelity) : rawQuery(queryFidelity, new String[]{String.valueOf(cardIdentity)});
            Fidelity fidelity = null;
            if (cursor.moveToNext())
            {
                // The column indexes follow the SELECT list: 0 to 21 are card columns and 22 to 37
                // are profile columns. Reordering that list requires changing every index.
                FidelityProfilo fidelityProfilo = new FidelityProfilo(cursor.getInt(22),FidelityProfilo.FidelityType.traduceFidelity(cursor.getInt(23)), cursor.getString(24), cursor.getString(25), cursor.getDouble(26),cursor.getInt(27),cursor.getInt(28),cursor.getInt(29)==1, cursor.getInt(30)==1,cursor.getInt(31),cursor.getInt(32),cursor.getInt(33),cursor.getInt(34),cursor.getInt(35),cursor.getInt(36),cursor.getInt(37));
                fidelity = new Fidelity(cursor.getInt(0), fidelityProfilo, cursor.getInt(1), cursor.getInt(2),cursor.getInt(3), getCountryById(cursor.getInt(4)), cursor.getString(5), cursor.getString(6), cursor.getInt(7), cursor.getString(8),cursor.getString(9), cursor.getString(10), cursor.getString(11), cursor.getString(12), cursor.getString(13), cursor.getString(14), cursor.getString(15),cursor.getString(16),cursor.getString(17),cursor.getString(18),cursor.getInt(19), cursor.getInt(20),cursor.getInt(21));
            }
            return fidelity;
        } catch (Exception e) {
            manageError(e);
        } finally {
            if(cursor != null)
                cursor.close();
        }
        return null;
    }

    //------------------------------------------------------Professioni

    public boolean checkExsistProfessione(String descrizione)
    {
        Cursor cursor = null;
        try
        {
            cursor = rawQuery("SELECT _id FROM tb_professione WHERE descrizione = ?",descrizione);
            if(cursor.getCount() > 0)
                return true;
        } catch (Exception e) {
            manageError(e);
        } finally {
            if(cursor != null)
                cursor.close();
        }
        return false;
    }

    public synchronized int deleteProfessione(int idProfessioe)
    {
        Cursor cursor = null;
        try
        {
            cursor = rawQuery("SELECT _id FROM tb_fidelity WHERE id_professione = ?", idProfessioe);
            // Returns -555 when any fidelity still refers to this profession, -4 when no row was
            // deleted, 0 on success and -2 on error.
            if(cursor.getCount() > 0)
                return -555;

            int d = getWritableDatabase().delete("tb_professione", "_id = "+idProfessioe, null);

            return !(d < 1) ? 0 : -4;
        } catch (Exception e) {
            manageError(e);
            return -2;
        }finally {
            if(cursor != null)
                cursor.close();
        }
    }

    public ArrayList<Professione> getAllProfessioni()
    {
        ArrayList<Professione> professioni = new ArrayList<>();
        try
        {
            Cursor cursor = rawQuery(ProfessioneTable.select().append(" ORDER BY ").append("descrizione").append(" ASC").toString());
            while (cursor.moveToNext())
                professioni.add(ProfessioneTable.cursor(cursor));
            cursor.close();
        } catch (Exception e) {
            manageError(e);
        }
        return professioni;
    }

    public synchronized int newOrEditProfessione(Professione professione)
    {
        long id;
        try
        {
            ContentValues values = new ContentValues();
            values.put("descrizione", professione.getDescrizione());

            // The duplicate check also matches the record being edited, so saving an unchanged
            // description returns -9.
            if(checkExsistProfessione(professione.getDescrizione()))
                return -9;

            if(professione.getId() > 0)
            {
                id = professione.getId();
                getWritableDatabase().update("tb_professione", values, "_id = "+id, null);
            }else
                id = getWritableDatabase().insert("tb_professione", null, values);
        } catch (Exception e) {
            manageError(e);
            id = -2;
        }
        return (int)id;
    }

    //------------------------------------------------------Profilo_fidelity

    public synchronized boolean updateDefaultProfilo(boolean defCheck, long idProfilo, FidelityProfilo.FidelityType type)
    {
        try
        {
            if(defCheck)
            {
                ContentValues values = new ContentValues();
                values.put("profilo_default", 0);

                // For GIFT_CARD and PREPAGATE, the default flag is cleared on profiles of the same
                // type. For any other type, it is cleared on every profile whose type differs from
                // the given one.
                boolean conditionNotEqual = type == FidelityProfilo.FidelityType.GIFT_CARD || type == FidelityProfilo.FidelityType.PREPAGATE;
                String converCondition = "type_profilo" + ((conditionNotEqual) ? " = " : "<>") + FidelityProfilo.FidelityType.traduceInt(type);
                getWritableDatabase().update("tb_fidelity_profilo", values, converCondition, null);
            }

            ContentValues values = new ContentValues();
            // When defCheck is false, only this profile loses its default flag and no other
            // profile is touched.
            values.put("profilo_default", defCheck);
            getWritableDatabase().update("tb_fidelity_profilo", values, "_id = "+idProfilo, null);
            return true;
        } catch (Exception e) {
            manageError(e);
        }
        return false;
    }

}
