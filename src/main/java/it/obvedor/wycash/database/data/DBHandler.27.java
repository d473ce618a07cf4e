package it.obvedor.wycash.database.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;

import it.brasabex.utilslibrary.DateController;
import it.obvedor.wycash.loggers.MainLogger;
import it.obvedor.wycash.models.ItemStoricoPayedCard;
import it.obvedor.wycash.models.cards.PayedCardBasic;
import it.obvedor.wycash.models.cards.fidelity.Fidelity;
import it.obvedor.wycash.models.cards.fidelity.FidelityProfilo;
import it.obvedor.wycash.models.cards.gift.GiftCard;
import it.obvedor.wycash.models.cards.prepagata.Prepagata;
import it.obvedor.wycash.models.customer.Cliente;
import it.obvedor.wycash.models.customer.ClientePrenotazione;
import it.obvedor.wycash.models.filter.FilterCardBasic;
import it.obvedor.wycash.models.users.Cameriere;
import it.obvedor.wycash.models.vendita.Venban;
import it.obvedor.wycash.models.vendita.VenbanRow;
import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

public class DBHandler extends SQLiteOpenHelper {

    private final Context mContext;

    /**
     * Annulling a sale first takes back the points it earned, then marks the sale annulled and
     * drops its gift card movements. Each statement commits on its own, so an exception midway
     * leaves the earlier ones applied and returns false.
     */
    public synchronized boolean setAnnullatoVenban(Venban vb) {
        try {
            if (!StringUtils.isEmpty(vb.getFidelity())) {
                Fidelity fid = getFidelity(vb.getFidelity(), 0);
                if (fid != null && fid.getProfilo() != null) {
                    // Only the three points-accumulation profiles give back points; any other
                    // profile type leaves the card unchanged.
                    switch (fid.getProfilo().getType()) {
                        case ACCUMULO_PUNTI_PREMI:
                        case ACCUMULO_PUNTI_SCONTO_PERCT:
                        case ACCUMULO_PUNTI_SCONTO_VALORE: {
                            int puntiStorico = getPuntiByFidelityAndVenban(fid, vb);
                            // Capped at the card's current balance so it cannot go negative. For
                            // example, 120 points recorded for this sale with 80 available removes
                            // 80.
                            int puntiDaRimuovere = Math.min(puntiStorico, fid.getPuntiDisponibli());
                            ereasePuntiFidelity(fid.getId(), puntiDaRimuovere);
                        }
                        break;
                    }
                }
            }
            ContentValues content = new ContentValues();
            // "SC" becomes "AN"; every other movement type becomes "ANG".
            content.put("tipo_movimento", vb.getTipoMovimento().equals("SC") ? "AN" : "ANG");
            getWritableDatabase().update("tb_venban", content, "_id = " + vb.getId(), null);
            // Must run before the next delete, because its subquery finds the history rows through
            // tb_venban_gift_card.
            getWritableDatabase().delete("tb_stoico_prepagata", "_id IN(SELECT id_storico_operazione FROM tb_venban_gift_card WHERE id_venban = " + vb.getId() + ")", null);
            getWritableDatabase().delete("tb_venban_gift_card", "id_venban = " + vb.getId(), null);
            return true;
        } catch (Exception ex) {
            manageError(ex);
        }
        return false;
    }

    /**
     * Deletes sales older than 30 days, then every child row whose sale no longer exists. The
     * child deletes also remove orphans left by earlier deletions, not only those from this run.
     */
    public synchronized void deleteVenbanOld30Days(String matricola) {
        try {
            MainLogger.getInstance(mContext).writeLog("ELIMINAZIONE VENDUTO SUPERIORE 30 GIORNI -> " + matricola);
            // The string comparison below relies on this pattern sorting the same way as SQLite's
            // date() output.
            String date = DateController.getInternationalPatternData().format(DateController.todayAppendsDay(-30));
            // Sales go first so that the NOT IN subqueries below see them as gone.
            getWritableDatabase().delete("tb_venban", "date(data) < '" + date + "'", null);
            getWritableDatabase().delete("tb_venbanrow", "id_venban NOT IN (SELECT _id FROM tb_venban)", null);
            getWritableDatabase().delete("tb_venban_note", "id_venban NOT IN (SELECT _id FROM tb_venban)", null);
            getWritableDatabase().delete("tb_venban_payments", "id_venban NOT IN (SELECT _id FROM tb_venban)", null);
            // Must precede the tb_venban_gift_card delete, since it reaches the history rows
            // through those links.
            getWritableDatabase().delete("tb_stoico_prepagata", "_id IN (SELECT id_storico_operazione FROM tb_venban_gift_card WHERE id_venban NOT IN (SELECT _id FROM tb_venban))", null);
            getWritableDatabase().delete("tb_venban_gift_card", "id_venban NOT IN (SELECT _id FROM tb_venban)", null);
            getWritableDatabase().delete("tb_venban_digital", "id_venban NOT IN (SELECT _id FROM tb_venban)", null);
            // Rows with id_venban 0 list their sales in list_of_venban_id and are handled by the
            // next statement. For example, "[3, 7]" becomes ",3,7," and matches '%,7,%', while
            // sale 17 would not match.
            getWritableDatabase().delete("tb_fatture", "id_venban <> 0 AND id_venban NOT IN (SELECT _id FROM tb_venban)", null);
            // invoices covering several sales: drop those whose listed sales no longer exist
            getWritableDatabase().delete("tb_fatture", "id_venban = ? AND NOT EXISTS (SELECT 1 FROM tb_venban v WHERE " + "(',' || REPLACE(REPLACE(REPLACE(tb_fatture.list_of_venban_id, '[', ''), ']', ''), ' ', '') || ',') LIKE '%,' || v._id || ',%'" + ")",
                    new String[]{"0"});
        } catch (Exception ex) {
            manageError(ex);
        }
    }

    /**
     * Returns the first waiter with this password, or null when none matches or the query fails.
     */
    public synchronized Cameriere getCameriereByPsw(String psw) {
        Cameriere cameriere = null;
        Cursor cursor = null;
        try {
            cursor = rawQuery(CamerieriTable.select().append(" WHERE ").append("password").append(" = ?").toString(), psw);
            if (cursor.moveToNext()) {
                cameriere = CamerieriTable.cursor(cursor);
            }
        } catch (Exception ex) {
            manageError(ex);
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return cameriere;
    }

    public synchronized boolean setRefundVenbanRows(final VenbanRow row) {
        try {
            ContentValues content = new ContentValues();
            content.put("refunded", 1);
            content.put("date_reso", row.getDateReso());
            content.put("matricola_reso", row.getMatricolaReso());
            content.put("numero_reso", row.getNumeroReso());
            content.put("zclosure_reso", row.getzClosureReso());
            // The row updated is the one whose id is getRefundedVid, not this row's own id.
            getWritableDatabase().update("tb_venbanrow", content, "_id = " + row.getRefundedVid(), null);
            return true;
        } catch (Exception ex) {
            manageError(ex);
        }
        return false;
    }

    /**
     * If several rows came back, the last one would win. Returns null when nothing is found or on
     * error.
     */
    public ClientePrenotazione getClientePrenotazioneById(long idCliente) {
        ClientePrenotazione cliprotemp = null;
        Cursor cursor = null;
        try {
            cursor = rawQuery(ClientiPrenotazioniTable.select() +
                    " WHERE _id = ?", idCliente);
            while (cursor.moveToNext()) {
                cliprotemp = ClientiPrenotazioniTable.cursor(cursor);
            }
        } catch (Exception ex) {
            manageError(ex);
            cliprotemp = null;
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return cliprotemp;
    }

    public synchronized Cliente getClienteById(long idCliente) {
        Cliente clientetemp = null;
        Cursor cursor = null;
        try {
            cursor = rawQuery(ClientiTable.query()
                    .append(" WHERE ").append("_id")
                    .append(" = ?").toString(), idCliente);
            while (cursor.moveToNext()) {
                // Column 0 supplies the client id for the nested reference and destination
                // lookups.
                clientetemp = ClientiTable.cursorQuery(cursor, getRiferimentiAmministrativiByCliente(cursor.getLong(0)),
                        getDestinazioniBy(cursor.getLong(0)));
            }
        } catch (Exception ex) {
            manageError(ex);
            clientetemp = null;
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return clientetemp;
    }

    /**
     * An idProfilo of zero or less checks whether any gift card exists at all. Returns false on
     * error.
     */
    public synchronized boolean checkExistGiftCardByProfilo(long idProfilo) {
        Cursor cursor = null;
        try {
            StringBuilder query = new StringBuilder();
            if (idProfilo > 0)
                query.append("SELECT _id FROM tb_giftcard WHERE id_profilo").append(" = " + idProfilo).append(" LIMIT 1");
            else
                query.append("SELECT _id FROM tb_giftcard").append(" LIMIT 1");
            cursor = rawQuery(query.toString(), null);
            if(cursor.getCount() > 0)
                return true;
        } catch (Exception ex) {
            manageError(ex);
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return false;
    }

    /**
     * Returns null on error and an empty list when nothing matches. Cursor indexes 0 to 23 follow
     * the SELECT order, so adding or moving a column shifts every index after it.
     */
    public synchronized ArrayList<PayedCardBasic> getAllPayedCard(FilterCardBasic filterCardBasic, boolean forSearch, boolean insertSaldo, FidelityProfilo.TypeOfUse typeOfUse) {
        ArrayList<PayedCardBasic> prepagataArrayList = null;
        Cursor cursor = null;
        try {
            String textToSearch = String.valueOf(filterCardBasic.getTextToSearch());
            StringBuilder query = new StringBuilder();
            query.append("SELECT ");
            query.append("tb_giftcard._id,");
            query.append("tb_giftcard.nome,");
            query.append("tb_giftcard.cognome,");
            query.append("tb_giftcard.card,");
            query.append("tb_giftcard.id_cassiere,");
            query.append("tb_giftcard.data_censita,");
            query.append("tb_giftcard.email,");
            query.append("tb_giftcard.bloccata,");
            query.append("tb_fidelity_profilo._id,");
            query.append("tb_fidelity_profilo.type_profilo,");
            query.append("tb_fidelity_profilo.descrizione,");
            query.append("tb_fidelity_profilo.prefisso,");
            query.append("tb_fidelity_profilo.sconto,");
            query.append("tb_fidelity_profilo.type_calcolo_punti,");
            query.append("tb_fidelity_profilo. id_aliquota,");
            query.append("tb_fidelity_profilo.riepilogo_fine_scontrino,");
            query.append("tb_fidelity_profilo.report_gift,");
            query.append("tb_fidelity_profilo.periodo_scadenza,");
            query.append("tb_fidelity_profilo.invio_email,");
            query.append("tb_fidelity_profilo.margini_punti,");
            query.append("tb_fidelity_profilo.profilo_default,");
            query.append("tb_fidelity_profilo.tipo_utilizzo_gift,");
            query.append("tb_fidelity_profilo.show_numero_card,");
            query.append("tb_fidelity_profilo.num_card_random");
            query.append(" FROM tb_giftcard");
            query.append(" INNER JOIN tb_fidelity_profilo ON tb_fidelity_profilo._id = tb_giftcard.id_profilo");
            // Matches on enum ordinals, so the stored values depend on the declaration order of
            // FidelityType. The same holds for TypeOfUse below.
            query.append(" WHERE tb_fidelity_profilo.type_profilo").append("=" + filterCardBasic.getFidelityType().ordinal());
            query.append(" AND ");
            // A search looks only for an exact card number and binds one argument. Otherwise the
            // five placeholders are bound in order to the same text, and the profile filter
            // applies.
            if (!forSearch) {
                query.append("(tb_giftcard.nome LIKE '%' || ? || '%'");
                query.append(" OR tb_giftcard.cognome");
                query.append(" OR tb_giftcard.nome || ' ' || tb_giftcard.cognome LIKE '%' || ? || '%'");
                query.append(" OR tb_giftcard.cognome || ' ' || tb_giftcard.nome LIKE '%' || ? || '%'");
                query.append(" OR tb_fidelity_profilo.descrizione LIKE '%' || ? || '%'");
                query.append(" OR tb_giftcard.card = ? ");
            } else {
                query.append("tb_giftcard.card = ? ");
            }
            if (!forSearch) {
                query.append(")");
                if (filterCardBasic.getFidelityProfilo() != null) {
                    query.append(" AND ");
                    query.append(" tb_fidelity_profilo._id=" + filterCardBasic.getFidelityProfilo().getId());
                }
            }
            if (typeOfUse != null) {
                query.append(" AND tb_fidelity_profilo.tipo_utilizzo_gift = ").append(typeOfUse.ordinal());
            }
            query.append(" ORDER BY tb_giftcard.card,tb_giftcard.nome,tb_giftcard.cognome");
            String[] searchArgs = forSearch
                    ? new String[]{textToSearch}
                    : new String[]{textToSearch, textToSearch, textToSearch, textToSearch, textToSearch};
            cursor = rawQuery(query.toString(), searchArgs);
            prepagataArrayList = new ArrayList<>();
            while (cursor.moveToNext()) {
                FidelityProfilo fid = new FidelityProfilo(cursor.getInt(8),
                        FidelityProfilo.FidelityType.traduceFidelity(cursor.getInt(9)),
                        cursor.getString(10), cursor.getString(11), cursor.getDouble(12),
                        cursor.getInt(13), cursor.getInt(14),
                        cursor.getInt(15) == 1,
                        cursor.getInt(16) == 1, cursor.getInt(17),
                        cursor.getInt(18), cursor.getInt(19),
                        cursor.getInt(20), cursor.getInt(21),
                        cursor.getInt(22), cursor.getInt(23));
                PayedCardBasic prepagata;
                // Any type other than GIFT_CARD is built as a Prepagata.
                if (filterCardBasic.getFidelityType() == FidelityProfilo.FidelityType.GIFT_CARD) {
                    prepagata = new GiftCard(cursor.getLong(0), cursor.getInt(4), cursor.getString(3), cursor.getString(1), cursor.getString(2), cursor.getString(5), fid,
                            cursor.getString(6), FidelityProfilo.FidelityType.GIFT_CARD, cursor.getInt(7));
                } else {
                    prepagata = new Prepagata(cursor.getLong(0), cursor.getInt(4), cursor.getString(3), cursor.getString(1), cursor.getString(2), cursor.getString(5), fid,
                            cursor.getString(6), FidelityProfilo.FidelityType.PREPAGATE, cursor.getInt(7));
                }
                prepagataArrayList.add(prepagata);
            }
            // Runs one history query per card to compute its balance.
            if (insertSaldo) {
                for (PayedCardBasic item : prepagataArrayList) {
                    item.updateSaldo(getGiftOperazioni(item.getId()));
                }
            }
        } catch (Exception ex) {
            manageError(ex);
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return prepagataArrayList;

    }

    /**
     * Returns null on error and an empty list for a card with no history.
     */
    public synchronized ArrayList<ItemStoricoPayedCard> getGiftOperazioni(long idGift) {
        ArrayList<ItemStoricoPayedCard> list = null;
        Cursor cursor = null;
        try {
            cursor = rawQuery("SELECT importo_operazione,data,operazione FROM tb_stoico_prepagata"
                    + " WHERE id_gift = ?", idGift);
            list = new ArrayList<>();
            while (cursor.moveToNext()) {
                list.add(new ItemStoricoPayedCard(idGift,
                        cursor.getDouble(0),
                        cursor.getString(1),
                        cursor.getInt(2)));
            }
        } catch (Exception ex) {
            manageError(ex);
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return list;
    }

}
