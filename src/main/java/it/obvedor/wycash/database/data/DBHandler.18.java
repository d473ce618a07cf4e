package it.obvedor.wycash.database.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;
import it.brasabex.utilslibrary.Precision;
import it.obvedor.wycash.models.FormaPagamento;
import it.obvedor.wycash.models.ItemStoricoPayedCard;
import it.obvedor.wycash.models.cards.PayedCardBasic;
import it.obvedor.wycash.models.cards.fidelity.Fidelity;
import it.obvedor.wycash.models.customer.Cliente;
import it.obvedor.wycash.models.customer.ClientePrenotazione;
import it.obvedor.wycash.models.products.Prodotto;
import it.obvedor.wycash.models.products.PulsanteGui;
import it.obvedor.wycash.models.users.Cassiere;
import java.util.ArrayList;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

public class DBHandler extends SQLiteOpenHelper {

    /**
     * Returns the id on update even when no row matched. Otherwise returns the inserted id, -1
     * from a failed insert, -9 when the card already exists, or -2 on an exception, including a
     * null field.
     */
    public synchronized long newOrdEditFidelity(Fidelity f) {
        try {
            ContentValues values = new ContentValues();
            // Text fields are upper-cased with the device locale; cap, note, sesso and cellulare
            // are stored as given.
            values.put("fidelity_card", f.getFidelityCard().toUpperCase(Locale.getDefault()));
            values.put("nome", f.getNome().toUpperCase(Locale.getDefault()));
            values.put("cognome", f.getCognome().toUpperCase(Locale.getDefault()));
            values.put("cap", f.getCap());
            values.put("city", f.getCity().toUpperCase(Locale.getDefault()));
            values.put("country_id", f.getCountry().getId());
            values.put("data_nascita", f.getDataNascita());
            values.put("email", f.getEmail().toUpperCase(Locale.getDefault()));
            values.put("id_cassiere", f.getIdCassiere());
            values.put("indirizzo", f.getIndirizzo().toUpperCase(Locale.getDefault()));
            values.put("note", f.getNote());
            values.put("phone", f.getTelefono().toUpperCase(Locale.getDefault()));
            values.put("id_professione", f.getIdProfessione());
            values.put("provincia", f.getProvincia().toUpperCase(Locale.getDefault()));
            values.put("sesso", f.getSesso());
            values.put("cellulare", f.getCellulare());
            values.put("id_profilo", f.getProfilo().getId());
            values.put("consenso_marketing", f.getConsensoMarketing());
            values.put("bloccata", f.isLocked());
            if (f.getId() > 0) {
                getWritableDatabase().update("tb_fidelity", values, "_id = " + f.getId(), null);

                return f.getId();
            } else {
                if (!existsFidelity(f)) {
                    return getWritableDatabase().insert("tb_fidelity", null, values);
                } else {
                    return -9;
                }
            }
        } catch (Exception e) {
            manageError(e);
        }
        return -2;
    }

    /**
     * For each card, writes a PAGAMENTO history row for its saldoInConto, then links that row to
     * the sale.
     */
    public synchronized boolean insertVenbanOperazionePayedCard(ArrayList<PayedCardBasic> cards, long idVenban) {
        try {
            for (PayedCardBasic card : cards) {
                long idold = insertOperazioneGift(card.getId(), card.getSaldoInConto(), ItemStoricoPayedCard.TypeOperazione.traduce(ItemStoricoPayedCard.TypeOperazione.PAGAMENTO));
                insertVenbanOperazionePayedCard(idold, idVenban);
            }
            return true;
        } catch (Exception e) {
            manageError(e);
            return false;
        }
    }

    public synchronized boolean insertVenbanOperazionePayedCard(long idstorico, long idVenban) {
        try {
            ContentValues values = new ContentValues();
            values.put("id_storico_operazione", idstorico);
            values.put("id_venban", idVenban);
            getWritableDatabase().insert("tb_venban_gift_card", null, values);
            return true;
        } catch (Exception e) {
            manageError(e);
            return false;
        }
    }

    public synchronized long insertOperazioneGift(long idgift, double importo, int operazione) {
        try {
            ContentValues values = new ContentValues();
            values.put("id_gift", idgift);
            values.put("importo_operazione", importo);
            values.put("operazione", operazione);
            return getWritableDatabase().insert("tb_stoico_prepagata", null, values);
        } catch (Exception e) {
            manageError(e);
        }
        return -6;
    }

    public synchronized long newOrdEditPayedCard(PayedCardBasic c) {
        // Without a sale, the history row is linked with id_venban -1.
        return newOrdEditPayedCard(c, -1);
    }

    /**
     * Return codes: the new id after an insert, 0 after an update, -6 when the update matched no
     * row, -9 when the card already exists, -2 on an exception. A history row is written on every
     * insert, but on an update only for a RICARICA.
     */
    public synchronized long newOrdEditPayedCard(PayedCardBasic c, long idVenban) {
        try {
            ContentValues values = new ContentValues();
            values.put("card", c.getNumCard().toUpperCase(Locale.getDefault()));
            values.put("nome", c.getNome().toUpperCase(Locale.getDefault()));
            values.put("cognome", c.getCognome().toUpperCase(Locale.getDefault()));
            values.put("id_cassiere", c.getIdCassiere());
            values.put("id_profilo", c.getProfilo().getId());
            values.put("email", c.getEmail());
            values.put("bloccata", c.isLocked());

            if (c.getId() > 0) {
                if (getWritableDatabase().update("tb_giftcard", values, "_id = " + c.getId(), null) > 0) {
                    if (c.getTypeOperazione() == ItemStoricoPayedCard.TypeOperazione.RICARICA) {
                        //nuovo storico
                        long idStorico = insertOperazioneGift(c.getId(), c.getSaldoInConto(), ItemStoricoPayedCard.TypeOperazione.traduce(c.getTypeOperazione()));
                        // relazioni con il venban.
                        insertVenbanOperazionePayedCard(idStorico, idVenban);
                    }
                    return 0;
                } else {
                    return -6;
                }
            } else if (!existsPayedCard(c)) {
                // The id is stored on the card before the history insert because that row is keyed
                // by the card's id.
                c.setId(getWritableDatabase().insert("tb_giftcard", null, values));

                //nuovo storico
                long idStorico = insertOperazioneGift(c.getId(), c.getSaldoInConto(), ItemStoricoPayedCard.TypeOperazione.traduce(c.getTypeOperazione()));
                // relazioni con il venban.
                insertVenbanOperazionePayedCard(idStorico, idVenban);
                return c.getId();
            } else {
                return -9;
            }
        } catch (Exception e) {
            manageError(e);
        }
        return -2;
    }

    /**
     * Changes only the note and returns the number of rows changed, or -1 on error.
     */
    public synchronized long updateClientePrenotazione(ClientePrenotazione c) {
        try {

            ContentValues values = new ContentValues();
            values.put("note", c.getNote());
            return getWritableDatabase().update("tb_clienti_prenotazioni", values, "_id=" + c.getId(), null);

        } catch (Exception e) {
            manageError(e);
            return -1;
        }
    }

    /**
     * An id of exactly 0 inserts and returns the new row id. Any other id updates and returns that
     * id, or -1 when no row matched or on error.
     */
    public synchronized long newOrUpdateClientePrenotazione(ClientePrenotazione c) {
        try {
            ContentValues values = new ContentValues();
            values.put("name", c.getNome());
            values.put("surname", c.getCognome());
            values.put("note", c.getNote());
            values.put("phone", c.getPhone());
            values.put("tipo", c.getTipoCliente());
            if (c.getId() == 0) {
                return getWritableDatabase().insert("tb_clienti_prenotazioni", null, values);
            } else {
                return (getWritableDatabase().update("tb_clienti_prenotazioni", values, "_id = " + c.getId(), null) < 1) ? -1 : c.getId();
            }
        } catch (Exception e) {
            manageError(e);
            return -1;
        }
    }

    public synchronized long getLastFidelityCardByPrefisso(String prefisso) {
        long idLastFidelityCard;
        Cursor cursor = null;
        // Ordering is textual, so the highest suffix is found only when suffixes share the same
        // width: "FID0010" sorts after "FID0009", but "FID9" sorts after "FID10". A '%' or '_'
        // inside the prefix also acts as a LIKE wildcard.
        String query = "SELECT fidelity_card FROM tb_fidelity WHERE fidelity_card LIKE ? ORDER BY fidelity_card DESC LIMIT 1";

        try {
            cursor = rawQuery(query, new String[]{prefisso + "%"});

            if (cursor.moveToFirst()) {
                // The Cursor is now set to the right position
                idLastFidelityCard = Integer.parseInt(cursor.getString(0).replace(prefisso, ""));
            } else {
                // The cursor is empty
                idLastFidelityCard = -1;
            }
        } catch (Exception e) {
            manageError(e);
            idLastFidelityCard = -1;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return idLastFidelityCard;
    }

    public synchronized long getLastIdGift(long idProfilo) {
        long idLastGift;
        Cursor cursor = null;
        // The query has no ORDER BY, so the _id is from whichever matching row SQLite yields
        // first. 0 means no row or a failed query.
        String query = "SELECT _id FROM tb_giftcard WHERE id_profilo = ? ";

        try {
            cursor = rawQuery(query, idProfilo);

            if (cursor.moveToFirst()) {
                // The Cursor is now set to the right position
                idLastGift = cursor.getLong(0);
            } else {
                // The cursor is empty
                idLastGift = 0;
            }
        } catch (Exception e) {
            manageError(e);
            idLastGift = 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return idLastGift;
    }

    public long getLastIdFid(long idProfilo) {
        long idLastFidelityCard;
        Cursor cursor = null;
        // The query has no ORDER BY, so the _id is from whichever matching row SQLite yields
        // first. 0 means no row or a failed query.
        String query = "SELECT _id FROM tb_fidelity WHERE id_profilo = ?";

        try {
            cursor = rawQuery(query, idProfilo);

            if (cursor.moveToFirst()) {
                // The Cursor is now set to the right position
                idLastFidelityCard = cursor.getLong(0);
            } else {
                // The cursor is empty
                idLastFidelityCard = 0;
            }
        } catch (Exception e) {
            manageError(e);
            idLastFidelityCard = 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return idLastFidelityCard;
    }

    /**
     * Only cognome and nome are stored without upper-casing; accents are stripped only from city,
     * indirizzo, note, ragione_sociale, nome and cognome.
     */
    public synchronized long newCliente(Cliente cliente, Cassiere cassiere) {
        try {
            ContentValues values = new ContentValues();
            values.put("cap", cliente.getCap().toUpperCase(Locale.getDefault()));
            values.put("cf", cliente.getCf().toUpperCase(Locale.getDefault()));
            values.put("city", StringUtils.stripAccents(cliente.getCity().toUpperCase(Locale.getDefault())));
            values.put("email", cliente.getEmail().toUpperCase(Locale.getDefault()));
            values.put("fax", cliente.getFax().toUpperCase(Locale.getDefault()));
            values.put("indirizzo", StringUtils.stripAccents(cliente.getIndirizzo().toUpperCase(Locale.getDefault())));
            values.put("note", StringUtils.stripAccents(cliente.getNote().toUpperCase(Locale.getDefault())));
            values.put("provincia", cliente.getProvincia().toUpperCase(Locale.getDefault()));
            values.put("phone", cliente.getPhone().toUpperCase(Locale.getDefault()));
            values.put("piva", cliente.getPiva().toUpperCase(Locale.getDefault()));
            values.put("ragione_sociale", StringUtils.stripAccents(cliente.getRagioneSociale().toUpperCase(Locale.getDefault())));
            values.put("country_id", cliente.getCountryId());
            values.put("id_cassiere", cassiere.getId());
            values.put("codice_destinatario", cliente.getCodiceDestinatario().toUpperCase(Locale.getDefault()));
            values.put("pec", cliente.getPec().toUpperCase(Locale.getDefault()));
            values.put("tipo_soggetto", cliente.getTipoSoggetto());
            values.put("nome", StringUtils.stripAccents(cliente.getNome()));
            values.put("cognome", StringUtils.stripAccents(cliente.getCognome()));
            values.put("split_payment", cliente.isSplitPayment());
            values.put("default_paymemt", cliente.getPagamentoDefault());
            values.put("gyb_code", cliente.getGybCode());

            long id = getWritableDatabase().insert("tb_clienti", null, values);
            // Child records are saved only after a successful insert, because they need the new id
            // set on cliente.
            if (id != -1) {
                cliente.setId(id);
                if (!cliente.getRiferimentiAmministrativi().isEmpty()) {
                    salvaRiferimentiAmministrativiCliente(cliente);
                }
                if (!cliente.getDestinazioni().isEmpty()) {
                    salvaDestinazioni(cliente);
                }
            }
            return id;
        } catch (Exception e) {
            manageError(e);
            return -1;
        }
    }

    /**
     * Matches codice_interno, not _id. With several matches the last row read wins; null when none
     * match or the query fails.
     */
    public FormaPagamento getFormaPagamentoByIdPaga(int idPaga) {
        String query = "SELECT _id,descrizione,codice_ecr,codice_interno,tipo,taglio_minimo FROM tb_forme_pagamento WHERE codice_interno = ?";
        Cursor cursor = null;
        FormaPagamento formaPagamento = null;
        try {
            cursor = rawQuery(query, idPaga);
            while (cursor.moveToNext()) {
                formaPagamento = new FormaPagamento(cursor.getInt(0), cursor.getString(1), cursor.getInt(2), cursor.getInt(3), cursor.getInt(4), cursor.getDouble(5));
            }
            return formaPagamento;
        } catch (Exception e) {
            manageError(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * The duplicate check applies only to inserts. Returns 0 on success, -6 on failure and -9 for
     * a duplicate.
     */
    public synchronized int newFormaPagamento(FormaPagamento formaPagamento, boolean update) {
        try {
            if (!update) {
                if (existsFormaPagamento(formaPagamento)) {
                    return -9;
                }
            }
            ContentValues values = new ContentValues();
            values.put("codice_ecr", formaPagamento.getCodiceEcr());
            values.put("codice_interno", formaPagamento.getCodiceInterno());
            values.put("descrizione", formaPagamento.getDescrizione());
            values.put("tipo", formaPagamento.getTipo());
            values.put("taglio_minimo", formaPagamento.getTaglioMinimo());
            if (update) {
                return (getWritableDatabase().update("tb_forme_pagamento",
                        values,
                        "_id=" + formaPagamento.getId(), null) > 0) ? 0 : -6;
            } else {
                return (getWritableDatabase().insert("tb_forme_pagamento", null, values) != -1) ? 0 : -6;
            }
        } catch (Exception e) {
            manageError(e);
        }
        return -6;
    }

    /**
     * -9 blocks the delete while any sale uses the payment's internal code, or any sale payment
     * uses its description. Returns -6 when no row was deleted and -2 on an exception.
     */
    public synchronized int deleteFormaPagamento(FormaPagamento formaPagamento) {
        Cursor cursor = null;
        try {
            cursor = rawQuery("SELECT _id FROM tb_venban WHERE tipo_pagamento = ? LIMIT 1", formaPagamento.getCodiceInterno());
            if (cursor.getCount() > 0) {
                return -9;
            } else {
                // Closed before the variable is reassigned; finally closes only the cursor it
                // still holds.
                cursor.close();
                cursor = rawQuery("SELECT _id FROM tb_venban_payments WHERE forma_pagamento = ? LIMIT 1", new String[]{formaPagamento.getDescrizione()});
                if (cursor.getCount() > 0) {
                    return -9;
                } else {
                    return (getWritableDatabase().delete("tb_forme_pagamento", "_id=" + formaPagamento.getId(), null) > 0) ? 0 : -6;
                }
            }

        } catch (Exception e) {
            manageError(e);
            return -2;

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * An empty table gives an empty list; only an exception returns null.
     */
    public synchronized ArrayList<FormaPagamento> getFormePagamento() {
        ArrayList<FormaPagamento> array = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = rawQuery("SELECT _id,descrizione,codice_ecr,codice_interno,tipo,taglio_minimo FROM tb_forme_pagamento ORDER BY descrizione");
            while (cursor.moveToNext()) {
                FormaPagamento formaPagamento = new FormaPagamento(cursor.getInt(0), cursor.getString(1), cursor.getInt(2), cursor.getInt(3), cursor.getInt(4), cursor.getDouble(5));
                array.add(formaPagamento);
            }
            return array;
        } catch (Exception e) {
            manageError(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Maps a row of the product query by position, so indices must follow the SELECT order in
     * createQueryProduct: 0 is the product id, 11 is a literal 1, 29 is the list price and 35
     * (counter_click) is skipped. With pulsantiera set, the cursor must also carry the ten button
     * columns from createQueryPulsanti at 38 to 47.
     */
    private Prodotto cursorToProdotto(Cursor cursor, boolean pulsantiera) {
        Prodotto prodotto = new Prodotto(
                cursor.getLong(0),//"id"
                cursor.getString(1),//"codice"
                cursor.getString(2),//"descProdotto"
                cursor.getString(3),//"descPulsante"
                cursor.getString(4),//"tb_aliquote.descrizione"
                cursor.getString(5),//"descRaggruppa"
                cursor.getInt(6),//"id_iva"
                cursor.getInt(7),//"id_categoria"
                cursor.getInt(8),//"escludi_fiscale"
                cursor.getInt(9),//"abilitato"
                cursor.getInt(10),//"show_as_button"
                cursor.getDouble(11),
                cursor.getString(12),//"note"
                cursor.getInt(13),//"a_peso"
                cursor.getInt(14),//"showasbutton_order"
                cursor.getInt(15),//"escludi_preconto"
                cursor.getInt(16),//"tipo_codici_bilancia"
                cursor.getDouble(17),//"mol"
                cursor.getInt(18),//"tabacchi"
                cursor.getInt(19),//"ordinamento"
                cursor.getInt(20),//"ordinamento_preferito"
                cursor.getInt(21),//"wydelivery"
                false,
                cursor.getInt(22),//"preferito"
                cursor.getInt(23),//"pezzixconfezione"
                cursor.getDouble(24),//"prezzo_kg"
                cursor.getDouble(25),//"unmin_kg"
                cursor.getInt(26),//"id_tallon"
                cursor.getString(27),//"plu"
                cursor.getInt(28),//"tipo_menu"
                Precision.round(cursor.getDouble(29), 2, 4),//listino price
                cursor.getInt(30),//"id_iva_asporto"
                cursor.getInt(31),//"check_chiusura"
                cursor.getInt(32),//"turno_immediato"
                cursor.getInt(33),//"listino_conf_frazionamento"
                cursor.getInt(34),//"conf_prezzo_frazionamento"
                cursor.getInt(36),//"conteggia_max_ordine"
                cursor.getDouble(37)//"tara"
        );
        // Button columns follow the product columns when the buttons query is joined in
        if (pulsantiera && cursor.getLong(40) != 0) {
            // The 38 product columns end at index 37, so the button columns land at 38
            // (type_image), 39 (tiporiferimento), 40 (_id) and 41 to 47. Index 41 (idriferimento)
            // is not read; the product id from column 0 is passed in its place. A null button _id
            // reads as 0, so no button is attached.
            prodotto.setPulsanteGui(new PulsanteGui(cursor.getInt(38), cursor.getInt(39), cursor.getLong(40),
                    cursor.getLong(0), cursor.getInt(42), cursor.getString(43), cursor.getInt(44), cursor.getInt(45),
                    cursor.getInt(46), cursor.getInt(47)));
        }
        return prodotto;
    }

    public synchronized String createQueryPulsanti() {
        return "SELECT DISTINCT type_image,tipo_riferimento as tiporiferimento,_id,id_riferimento as idriferimento,background,image,foreground_descrizione,foreground_prezzo,text_size_descrizione,text_prezzo_descrizione FROM tb_pulsante_gui";
    }

    public synchronized String createQuerySezione() {
        StringBuilder myquery = new StringBuilder("SELECT DISTINCT id_prodotto as idProduct,sovraprezzo,extra,ordimaneto AS ordSez,_id idProdSez FROM tb_sezioni_prodotti_menu");
        return myquery.toString();
    }

    /**
     * Column order here is the contract cursorToProdotto reads by index, so inserting, removing or
     * moving a column shifts every later index. The builder is returned so callers can append
     * WHERE or ORDER BY clauses.
     */
    public StringBuilder createQueryProduct(int idListino) {
        StringBuilder myquery = new StringBuilder("SELECT DISTINCT ");
        myquery.append("tb_prodotti._id as id,tb_prodotti.codice as codice,tb_prodotti.descrizione as descProdotto,tb_prodotti.descrizione_pulsante as descPulsante,tb_aliquote.descrizione,tb_categorie.descrizione as descRaggruppa,tb_prodotti.id_iva,tb_prodotti.id_categoria,tb_prodotti.escludi_fiscale,tb_prodotti.abilitato,tb_prodotti.show_as_button,1,tb_prodotti.note,tb_prodotti.a_peso,tb_prodotti.showasbutton_order,tb_prodotti.escludi_preconto,tb_prodotti.tipo_codici_bilancia ,tb_prodotti.mol,tb_prodotti.tabacchi,tb_prodotti.ordinamento,tb_prodotti.ordinamento_preferito,tb_prodotti.wydelivery,tb_prodotti.preferito,tb_prodotti.pezzixconfezione,tb_prodotti.prezzo_kg,tb_prodotti.unmin_kg,tb_prodotti.id_tallon,tb_prodotti.plu,tb_prodotti.tipo_menu,");
        // Keeps the price at index 29 in both branches: the joined price, or 0 when no price row
        // matches, and a literal 0 when there is no positive list id.
        if (idListino > 0) {
            myquery.append("IFNULL(cl_prezzi.importo,0),");
        } else {
            myquery.append("0,");
        }
        myquery.append("tb_prodotti.id_iva_asporto,tb_prodotti.check_chiusura,tb_prodotti.turno_immediato,tb_prodotti.listino_conf_frazionamento,tb_prodotti.conf_prezzo_frazionamento,tb_prodotti.counter_click,tb_prodotti.conteggia_max_ordine,tb_prodotti.tara");
        myquery.append(" FROM tb_prodotti")
                .append(" INNER JOIN tb_aliquote ON tb_prodotti.id_iva = tb_aliquote._id")
                .append(" INNER JOIN tb_categorie ON tb_prodotti.id_categoria = tb_categorie._id");
        // Barcode columns are not selected, so a product with several barcodes yields identical
        // rows that DISTINCT collapses into one.
        myquery.append(" LEFT JOIN tb_barcode ON id = tb_barcode.id_prodotto");

        if (idListino > 0) {
            myquery.append(" LEFT JOIN cl_prezzi ON cl_prezzi.id_listino = ").append(idListino)
                    .append(" AND cl_prezzi.id_prodotto = tb_prodotti._id");
        }

        return myquery;
    }
}
