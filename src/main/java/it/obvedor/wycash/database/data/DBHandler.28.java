package it.obvedor.wycash.database.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;
import it.obvedor.wycash.database.data.cf.CountryTable;
import it.obvedor.wycash.models.cards.PayedCardBasic;
import it.obvedor.wycash.models.cards.fidelity.Fidelity;
import it.obvedor.wycash.models.cards.fidelity.FidelityProfilo;
import it.obvedor.wycash.models.cf.Country;
import it.obvedor.wycash.models.customer.Cliente;
import it.obvedor.wycash.models.customer.ClientePrenotazione;
import it.obvedor.wycash.models.filter.FilterCardBasic;
import java.util.ArrayList;
import java.util.Arrays;

public class DBHandler extends SQLiteOpenHelper {

    public synchronized ArrayList<Fidelity> getAllFidelities( FilterCardBasic condition,boolean only_tessera,boolean only_consenso_marketing){
        ArrayList<Fidelity> list = new ArrayList<>();
        Cursor cursor = null;
        try{
            // Every read below uses a fixed column index into this list, so any column added,
            // removed or reordered here shifts the mapping. The ifnull calls turn missing points
            // rows from the LEFT JOIN into 0.
            String select="SELECT tb_fidelity._id,tb_fidelity.id_cassiere, ifNull(tb_fidelity_punti.punti_usati,0), ifnull(tb_fidelity_punti.punti_totali,0),tb_fidelity.country_id,tb_fidelity.nome,tb_fidelity.cognome,tb_fidelity.sesso,tb_fidelity.data_nascita,tb_fidelity.indirizzo,tb_fidelity.cap,tb_fidelity.city,tb_fidelity.provincia,tb_fidelity.phone,tb_fidelity.email,tb_fidelity.id_professione,tb_fidelity.note,tb_fidelity.fidelity_card,tb_fidelity.cellulare,tb_fidelity.consenso_marketing,tb_fidelity.bloccata,tb_fidelity_profilo._id,tb_fidelity_profilo.type_profilo,tb_fidelity_profilo.descrizione,tb_fidelity_profilo.prefisso,tb_fidelity_profilo.sconto,tb_fidelity_profilo.type_calcolo_punti,tb_fidelity_profilo. id_aliquota,tb_fidelity_profilo.riepilogo_fine_scontrino,tb_fidelity_profilo.report_gift,tb_fidelity_profilo.periodo_scadenza,tb_fidelity_profilo.invio_email,tb_professione.descrizione,tb_fidelity_profilo.margini_punti,tb_fidelity_profilo.profilo_default,tb_fidelity_profilo.tipo_utilizzo_gift,tb_fidelity_profilo.show_numero_card,tb_fidelity_profilo.num_card_random FROM (tb_fidelity LEFT JOIN tb_fidelity_punti ON tb_fidelity_punti.id_fidelity = tb_fidelity._id)";
            if(condition!=null && condition.getFidelityProfilo()!=null){
                // The INNER JOIN drops fidelities without a matching profile. The profile filter
                // sits in the join condition, so only that profile's cards are returned.
                select+=" INNER JOIN tb_fidelity_profilo ON tb_fidelity_profilo._id = tb_fidelity.id_profilo AND tb_fidelity_profilo._id="+condition.getFidelityProfilo().getId();
            }else{
                select+=" INNER JOIN tb_fidelity_profilo ON tb_fidelity_profilo._id = tb_fidelity.id_profilo";
            }
            select+=" LEFT JOIN tb_professione ON tb_fidelity.id_professione = tb_professione._id";
            // search text is passed as bound arguments
            ArrayList<Object> args=new ArrayList<>();
            // The first placeholder is always the card number. The loop below must add exactly one
            // argument per extra placeholder, in order.
            String where=" WHERE (tb_fidelity.fidelity_card = UPPER(?)";
            // With no condition this is the only argument, so only an exact card match on an empty
            // string can be found.
            args.add(condition!=null ? String.valueOf(condition.getTextToSearch()) : "");
            if(!only_tessera && condition!=null){
                String text=String.valueOf(condition.getTextToSearch());
                where+=" OR tb_fidelity.nome LIKE '%' || ? || '%' OR tb_fidelity.cognome LIKE '%' || ? || '%'"+
                        " OR tb_fidelity.city LIKE '%' || ? || '%'"+
                        " OR tb_fidelity.phone LIKE '%' || ? || '%'"+
                        " OR tb_fidelity.cellulare LIKE '%' || ? || '%'"+
                        " OR tb_fidelity.indirizzo LIKE '%' || ? || '%'"+
                        " OR tb_fidelity_profilo.descrizione LIKE '%' || ? || '%'"+
                        " OR tb_fidelity.data_nascita = ?";
                // Eight is seven LIKE placeholders plus data_nascita. Change this count whenever a
                // placeholder is added or removed.
                for(int i=0;i<8;i++){
                    args.add(text);
                }
            }
            where+=")";
            // This is appended after the closing parenthesis so the consent filter applies to
            // every OR alternative, not just the last one.
            if(only_consenso_marketing){
                where+=" AND tb_fidelity.consenso_marketing = 1";
            }
            cursor=rawQuery(select+where+" ORDER BY tb_fidelity.fidelity_card,tb_fidelity.nome,tb_fidelity.cognome",args.toArray());

            while(cursor.moveToNext()){

                // Profile columns run from 21 to 37 but skip 32, which is
                // tb_professione.descrizione.
                FidelityProfilo fidelityProfilo=new FidelityProfilo(cursor.getInt(21),
                        FidelityProfilo.FidelityType.traduceFidelity(cursor.getInt(22)),
                        cursor.getString(23),
                        cursor.getString(24),
                        cursor.getDouble(25),
                        cursor.getInt(26),
                        cursor.getInt(27),
                        cursor.getInt(28)==1,
                        cursor.getInt(29)==1,
                        cursor.getInt(30),
                        cursor.getInt(31),
                        cursor.getInt(33),
                        cursor.getInt(34),
                        cursor.getInt(35),
                        cursor.getInt(36),
                        cursor.getInt(37));

                // Index 32 (profession description) is passed before note, and id_professione (15)
                // comes later. This order follows the constructor, not the SELECT.
                list.add(new Fidelity(
                        cursor.getInt(0),
                        fidelityProfilo,
                        cursor.getInt(1),
                        cursor.getInt(2),
                        cursor.getInt(3),
                        getCountryById(cursor.getInt(4)),
                        cursor.getString(5),
                        cursor.getString(6),
                        cursor.getInt(7),
                        cursor.getString(8),
                        cursor.getString(9),
                        cursor.getString(10),
                        cursor.getString(11),
                        cursor.getString(12),
                        cursor.getString(13),
                        cursor.getString(14),
                        cursor.getString(32),
                        cursor.getString(16),
                        cursor.getString(17),
                        cursor.getString(18),
                        cursor.getInt(15),
                        cursor.getInt(19),
                        cursor.getInt(20)
                ));
            }
        }catch(Exception ex){
            manageError(ex);
            // Callers must handle null, which means an error. An empty list means no matches.
            return null;
        }finally{
            if(cursor!=null){
                cursor.close();
            }
        }
        return list;
    }

    public ArrayList<Cliente> getAllClienti(String textToSearch, int limit) {
        return getAllClienti(textToSearch, limit, false);
    }

    public ArrayList<Cliente> getAllClienti(String textToSearch, int limit, boolean onlyOpenPending) {
        ArrayList<Cliente> customers = new ArrayList<>();
        Cursor cursor = null;
        try {
            StringBuilder query = ClientiTable.query();
            query.append(" WHERE (");
            query.append("ragione_sociale").append(" LIKE '%' || ? || '%'");
            query.append(" OR ").append("nome").append(" LIKE '%' || ? || '%'");
            query.append(" OR ").append("cognome").append(" LIKE '%' || ? || '%'");
            query.append(" OR ").append("piva").append(" LIKE '%' || ? || '%'");
            query.append(" OR ").append("cf").append(" LIKE '%' || ? || '%'");
            query.append(" OR ").append("phone").append(" LIKE '%' || ? || '%'");
            query.append(" OR ").append("email").append(" LIKE '%' || ? || '%'");
            query.append(" OR ").append("city").append(" LIKE '%' || ? || '%'");
            query.append(" OR ").append("provincia").append(" LIKE '%' || ? || '%'");
            query.append(")");
            // only customers with sales still waiting for an invoice
            if (onlyOpenPending) {
                query.append(" AND ").append("_id").append(" IN (");
                query.append("SELECT DISTINCT ").append("id_cliente");
                query.append(" FROM ").append("tb_venban");
                // Sales with id_cliente 0 or less are excluded, so this only picks real customers.
                query.append(" WHERE ").append("id_cliente").append(" > 0");
                query.append(" AND ").append("segue_fattura").append(" = 1");
                query.append(" AND ").append("invoiced").append(" = 0");
                query.append(")");
            }
            query.append(" ORDER BY ").append("ragione_sociale");
            if (limit > 0) {
                // A limit of zero or less leaves the result uncapped.
                query.append(" LIMIT ").append(limit);
            }
            // The array size must equal the nine LIKE placeholders above. A null search text
            // becomes the literal "null".
            Object[] args = new Object[9];
            Arrays.fill(args, String.valueOf(textToSearch));
            cursor = rawQuery(query.toString(), args);
            while(cursor.moveToNext()) {
                // Each customer triggers two more queries, one for its administrative references
                // and one for its destinations.
                customers.add(ClientiTable.cursorQuery(
                        cursor,
                        getRiferimentiAmministrativiByCliente(cursor.getInt(0)),
                        getDestinazioniBy(cursor.getInt(0))));
            }
        } catch (Exception e) {
            manageError(e);
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return customers;
    }

    // 0 deleted, -9 still referenced, -6 not deleted or error
    public synchronized int deletePayedCard(PayedCardBasic card) {
        Cursor cursor = null;
        try {
            cursor = rawQuery("SELECT _id FROM tb_stoico_prepagata WHERE id_gift= ?", card.getId());
            // Any usage row blocks the delete and returns -9. Nothing is removed in that case.
            if (cursor.getCount() > 0) {
                return -9;
            }
            if (getWritableDatabase().delete(
                    "tb_giftcard",
                    "_id=" + card.getId(), null) > 0) {
                // A delete that removes zero rows falls through to -6, the same code as an error.
                return 0;
            }
        } catch (Exception e) {
            manageError(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return -6;
    }

    // 0 deleted, -9 still referenced, -6 not deleted or error
    public synchronized int deleteFidelity(Fidelity fidelity) {
        Cursor cursor = null;
        try {
            cursor = rawQuery("SELECT _id FROM tb_venban WHERE id_fidelity = ?", fidelity.getId());
            if (cursor.getCount() > 0) {
                return -9;
            }
            if (getWritableDatabase().delete("tb_fidelity", "_id=" + fidelity.getId(), null) > 0) {
                // Points rows are removed only after the fidelity row itself was deleted.
                getWritableDatabase().delete("tb_fidelity_punti", "id_fidelity=" + fidelity.getId(), null);
                return 0;
            }
        } catch (Exception e) {
            manageError(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return -6;
    }

    // 0 deleted, -9 still referenced, -6 not deleted or error
    public synchronized int deleteClientePrenotazione(ClientePrenotazione clientePrenotazione) {
        Cursor cursor = null;
        try {
            cursor = rawQuery("SELECT _id FROM tb_tavoli WHERE id_cliente_asporto= ? LIMIT 1", clientePrenotazione.getId());
            if (cursor.getCount() > 0) {
                return -9;
            }
            // The first cursor is closed before it is reassigned. The finally block only closes
            // the last one.
            cursor.close();
            cursor = rawQuery("SELECT _id FROM tb_prenotazioni WHERE id_cliente= ? LIMIT 1", clientePrenotazione.getId());
            if (cursor.getCount() > 0) {
                return -9;
            }
            if (getWritableDatabase().delete(
                    "tb_clienti_prenotazioni",
                    "_id=" + clientePrenotazione.getId(), null) > 0) {
                return 0;
            }
        } catch (Exception e) {
            manageError(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return -6;
    }

    // 0 deleted, -9 still referenced, -6 not deleted or error
    public synchronized int deleteCliente(Cliente cliente) {
        Cursor cursor = null;
        try {
            cursor = rawQuery("SELECT _id FROM tb_venban WHERE id_cliente= ? LIMIT 1", cliente.getId());
            if (cursor.getCount() > 0) {
                return -9;
            }
            // The first cursor is closed here because reassigning it would otherwise leave it
            // open.
            cursor.close();
            cursor = rawQuery("SELECT _id FROM tb_fatture WHERE id_cliente= ? LIMIT 1", cliente.getId());
            if (cursor.getCount() > 0) {
                return -9;
            }
            if (getWritableDatabase().delete(
                    "tb_clienti",
                    "_id=" + cliente.getId(), null) > 0) {
                return 0;
            }
        } catch (Exception e) {
            manageError(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return -6;
    }

    public Country getCountryById(int id) {
        Cursor cursor = null;
        Country country = null;
        try {
            cursor = rawQuery(CountryTable.select().append(" WHERE ").append("_id").append("= ?").toString(),id);
            // If more than one row matched, the last one wins. No row leaves the result null.
            while(cursor.moveToNext()){
                country=CountryTable.cursor(cursor);
            }
            return country;
        }catch(Exception ex){
            manageError(ex);
            return null;
        }finally{
            if(cursor!=null){
                cursor.close();
            }
        }
    }

    public ArrayList<Country> getCountries() {
        ArrayList<Country> list = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = rawQuery(CountryTable.select().toString());
            while (cursor.moveToNext()) {
                list.add(CountryTable.cursor(cursor));
            }
        } catch (Exception ex) {
            manageError(ex);
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    public ArrayList<ClientePrenotazione> getClientiPrenotazioniByText(String textToSearch, String type) {
        ArrayList<ClientePrenotazione> list = new ArrayList<>();
        Cursor cursor = null;
        try {
            String query= ClientiPrenotazioniTable.select() + " WHERE (" +
            "name LIKE '%' || ? || '%'" +
            " OR surname LIKE '%' || ? || '%')" +
            " AND tipo=?" +
            " ORDER BY surname,name";
            // Blank text matches every row through '%' || text || '%', so the result is capped at
            // 1000 rows. A null text throws here, and the method then returns null.
            if(textToSearch.trim().isEmpty()){
                query+=" LIMIT 1000";
            }
            // Arguments follow placeholder order: name, surname, tipo.
            cursor = rawQuery(query, String.valueOf(textToSearch), String.valueOf(textToSearch), String.valueOf(type));
            while (cursor.moveToNext()) {
                list.add(ClientiPrenotazioniTable.cursor(cursor));
            }
        } catch (Exception ex) {
            manageError(ex);
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }
}
