package it.obvedor.wycash.database.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import it.brasabex.utilslibrary.DateController;
import it.brasabex.utilslibrary.Precision;
import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.database.data.vendita.VenbanRowTable;
import it.obvedor.wycash.database.data.vendita.VenbanTable;
import it.obvedor.wycash.evalue.MovTypeConto;
import it.obvedor.wycash.models.ItemSearchMovimentiCassa;
import it.obvedor.wycash.models.MovimentoRisto;
import it.obvedor.wycash.models.cf.Configuration;
import it.obvedor.wycash.models.filter.FilterRiepilogativa;
import it.obvedor.wycash.models.risto.Tavolo;
import it.obvedor.wycash.models.vendita.Venban;
import it.obvedor.wycash.models.vendita.VenbanRow;
import it.obvedor.wycash.utils.TreeNode;

import java.math.BigDecimal;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Locale;

public class DBHandler extends SQLiteOpenHelper {
    private final Context mContext;

    public synchronized boolean deleteRigheMenuRistoNotIn(ArrayList<Long> ids, long idMenu) {
        boolean result;
        SQLiteDatabase db;
        try {
            // SQLite accepts an empty IN list. With empty ids, every row with riferimento = idMenu
            // is deleted.
            String whereClause = String.format(Locale.getDefault(), "_id NOT IN (%s) AND riferimento = %d", Utils.joinString(",", ids, Object::toString), idMenu);
            db = this.getWritableDatabase();
            db.delete("tb_movimenti_risto", whereClause, null);
            result = true;
        } catch (Exception e) {
            manageError(e);
            result = false;
        }
        return result;
    }

    public boolean isPrintedMovimentoRisto(long id) {
        boolean result = false;
        Cursor cursor = null;
        try {
            // ifnull(riferimento,_id) matches the row itself and every row whose riferimento is
            // id. One printed row among them makes the whole group count as printed.
            String sql = "SELECT * FROM tb_movimenti_risto WHERE cast(ifnull(riferimento,_id) as INTEGER) = ? AND stampato = 1 LIMIT 1";
            cursor = this.rawQuery(sql, id);
            int cnt = cursor.getCount();
            if (cnt > 0)
                result = true;
        } catch (Exception e) {
            manageError(e);
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return result;
    }

    public TreeNode<MovimentoRisto> getMovimentiRistoByTavoloAndSalaPrinted(int idTavolo, int idSala, int nConto) {
        return getMovimentiRistoByTavoloAndSalaPrinted(idTavolo, idSala, nConto, -1);
    }

    public TreeNode<MovimentoRisto> getMovimentiRistoByTavoloAndSalaPrinted(int idTavolo, int idSala, int nConto, int turno) {
        StringBuilder filter = new StringBuilder();
        filter.append("(stampato = 1 OR tipo = 'ME')")
                .append(" AND id_tavolo=").append(idTavolo)
                .append(" AND id_sala=").append(idSala)
                .append(" AND nconto=").append(nConto);
        // A negative turno means no turno filter. ME rows pass whether or not they are printed and
        // whatever their turno.
        if (turno >= 0) {
            filter.append(" AND (turno = ").append(turno)
                    .append("  OR tipo = 'ME')");
        }
        return getMovimentiByFilter(filter.toString(), null, new TreeNode<>());
    }

    public TreeNode<MovimentoRisto> getMovimentiRistoByTavoloAndSalaToPrint(int idTavolo, int idSala, int nConto, boolean ignoreSrv, MovTypeConto particulaTypeForSlit) {
        String minTurnoNotPrinted = "(SELECT MIN(turno) FROM tb_movimenti_risto WHERE stampato = 0 AND "
                + "id_tavolo = " + idTavolo + " AND "
                + "id_sala = " + idSala + " AND "
                + "nconto = " + nConto
                + " AND tipo IN('MR','P'))";
        String srvList = "(SELECT _id FROM tb_movimenti_risto WHERE stampato = 0 AND "
                + "id_tavolo = " + idTavolo + " AND "
                + "id_sala = " + idSala + " AND "
                + "nconto = " + nConto
                + " AND tipo IN ('SRV','O'))";
        StringBuilder filter = new StringBuilder()
                .append("stampato = 0 AND ")
                .append("id_tavolo=").append(idTavolo)
                .append(" AND id_sala = ").append(idSala)
                .append(" AND nconto=").append(nConto)
                .append(particulaTypeForSlit.getFilter());
        // This keeps only the lowest unprinted turno of MR/P rows, plus every unprinted SRV/O row
        // of any turno and every ME row.
        if (ignoreSrv) {
            filter.append(" AND (")
                    .append("turno = ").append(minTurnoNotPrinted).append(" OR ")
                    .append("_id IN ").append(srvList)
                    .append(" OR ")
                    .append("tipo = 'ME')");
        }
        return getMovimentiByFilter(filter.toString(), null, new TreeNode<>());
    }

    /**
     * Splits a row: a copy holding inPr goes to conto idDestConto and the original keeps qty -
     * inPr. Returns -1 unless 0 < inPr < qty, when the copy fails, or when the original cannot be
     * updated.
     */
    public synchronized long copyMovRistoAndRemoveqta(long idMovRisto, double inPr, int idDestConto) {
        long result;

        MovimentoRisto movimentoRisto = this.getMovimentoRistoById(idMovRisto);
        double qta = movimentoRisto.getQty();
        if (inPr >= qta || inPr <= 0)
            return -1;

        movimentoRisto.updateQty(inPr);
        movimentoRisto.setInConto(idDestConto);

        result = copyMovRistoAndRemoveqta(movimentoRisto, qta, inPr);
        if (result > 0) {
            // The row is read again because the in-memory object was given the copy's id and
            // quantity during the copy.
            movimentoRisto = this.getMovimentoRistoById(idMovRisto);
            movimentoRisto.updateQty(movimentoRisto.getQty() - inPr);
            if (!this.updateMovimentoRistoById(movimentoRisto, true)) {
                return -1;
            }
        }

        return result;
    }

    private synchronized long copyMovRistoAndRemoveqta(MovimentoRisto movimentoRisto, double originQty, double editedQty) {

        Cursor cursor = null;
        try {
            // Children are looked up before setId(0) below, because after that call getId()
            // returns 0 and the children could no longer be found.
            String sql = "SELECT _id FROM tb_movimenti_risto WHERE riferimento = " + movimentoRisto.getId();
            cursor = this.rawQuery(sql);
            // An id of 0 makes newMovimentoRisto store a new row. The id read back afterwards
            // becomes the children's riferimento and the return value.
            movimentoRisto.setId(0);
            this.newMovimentoRisto(movimentoRisto);
            // copy the linked child rows too, scaling their quantity to the moved one
            while (cursor.moveToNext()) {
                MovimentoRisto child = this.getMovimentoRistoById(cursor.getLong(0));
                // Each child keeps the same share of the moved quantity that it had of the parent,
                // rounded half-up to 3 decimals. For example, a child of 4 under a parent of 2
                // with 1 moved gets 4 / 2 * 1 = 2.
                child.updateQty(Precision.round((child.getQty() / originQty) * editedQty, 3, BigDecimal.ROUND_HALF_UP));
                child.setRiferimento(movimentoRisto.getId());
                child.setInConto(movimentoRisto.getInConto());
                // originQty and editedQty are passed down unchanged, so grandchildren are scaled
                // by the top row's ratio, not by their own parent's.
                copyMovRistoAndRemoveqta(child, originQty, editedQty);
            }

            return movimentoRisto.getId();
        } catch (Exception ex) {
            manageError(ex);
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return -1;
    }

    /**
     * Turns every row of the table's current conto into a refund. Amounts and quantities change
     * sign, so qty 2 at prezzo 3.5 and totale 7 becomes -2, -3.5 and -7.
     */
    public synchronized void updateMovToTipoReso(Tavolo tavolo) {
        try {
            String update = "UPDATE tb_movimenti_risto"
                    + " SET tipo = 'RE',"
                    + "prezzo_scontato = -prezzo_scontato,"
                    + "totale = -totale,"
                    + "prezzo = -prezzo,"
                    + "qty = -qty,"
                    + "matricola_reso = 'ND',"
                    + "date_reso = '" + DateController.getItalianPatternData() + "'"
                    + " WHERE id_tavolo=" + tavolo.getId()
                    + " AND id_sala=" + tavolo.getIdSala()
                    + " AND nconto=" + tavolo.getCurrentNConto();
            SQLiteDatabase db = this.getWritableDatabase();
            db.execSQL(update);
        } catch (Exception ex) {
            manageError(ex);
        }

    }

    public boolean isVebanOnlyRefund(Venban venban) {
        return isVebanOnlyRefund(venban.getId());
    }

    /**
     * True when the venban has no row other than RE, including when it has no rows at all or the
     * query fails.
     */
    public boolean isVebanOnlyRefund(long idVenban) {
        boolean result = true;
        Cursor cursor = null;
        try {
            String sql = "SELECT _id FROM tb_venbanrow WHERE id_venban = " + idVenban + " AND tipo <> 'RE' LIMIT 1";
            cursor = this.rawQuery(sql);
            if (cursor.getCount() > 0)
                result = false;
        } catch (Exception e) {
            manageError(e);
        } finally {
            if (cursor != null)
                cursor.close();

        }


        return result;
    }

    private TreeNode<VenbanRow> getVebanRowByFiter(String where, String ordBy, TreeNode<VenbanRow> root) {
        Cursor cursor = null;
        try {
            if (where == null || where.isEmpty()) {
                where = " 1 = 1 ";
            }
            if (ordBy == null || ordBy.isEmpty())
                ordBy = " ORDER BY ifnull(riferimento,_id),_id";

            // The template puts more conditions after the where, so the where must end with AND.
            // Recursive calls receive the already terminated string, so the check keeps AND from
            // being appended twice.
            if (!where.trim().endsWith("AND")) // per le join
                where = where.trim() + " AND";

            // 0 selects the top level. A node's own id selects its children, so the recursion
            // builds a tree whose depth follows the rows.
            String rootId = root.getValue() == null ? "0" : String.valueOf(root.getValue().getId());
            String sql = MessageFormat.format(DBHelper.SELECT_VENBAN_ROW.toString(), where, rootId, ordBy);
            cursor = this.rawQuery(sql);
            while (cursor.moveToNext()) {
                VenbanRow tmp = VenbanRowTable.cursor(cursor);
                getVebanRowByFiter(where, ordBy, root.addChild(tmp));
            }
        } catch (Exception ex) {
            manageError(ex);
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return root;
    }

    public synchronized TreeNode<VenbanRow> getVenbanRowsByVenbanIds(String ids) {
        return getVebanRowByFiter("id_venban IN (" + ids + ")", "", new TreeNode<>());
    }

    /**
     * ids goes straight into an SQL IN list, so it must be a comma-separated list of numbers.
     * Returns null on error and an empty list when nothing matches.
     */
    public synchronized ArrayList<VenbanRow> getAllVenbanRowsByVenbanIds(String ids, ItemSearchMovimentiCassa.ItemOrderRow itemOrderRow, boolean group) {
        ArrayList<VenbanRow> venbanRows = new ArrayList<>();
        Cursor cursor = null;
        try {
            String selectQuery;

            // Grouped mode sums qty (as qta) and totale per codArt. SQLite takes the other,
            // non-aggregated columns from one row of each group.
            if (group)
                selectQuery = "SELECT " +
                        "tb_venbanrow._id," +
                        "tb_venbanrow.id_venban," +
                        "tb_venbanrow.tipo," +
                        "tb_venbanrow.id_prodotto," +
                        "tb_venbanrow.id_iva," +
                        "tb_venbanrow.reparto," +
                        "tb_venbanrow.id_listino," +
                        "tb_venbanrow.id_cassiere," +
                        "tb_venbanrow.barcode," +
                        "tb_venbanrow.datains," +
                        "tb_venbanrow.datavar," +
                        "tb_venbanrow.sconto," +
                        "SUM(tb_venbanrow.qty) as qta," +
                        "tb_venbanrow.prezzo," +
                        "tb_venbanrow.prezzo_scontato," +
                        "SUM(tb_venbanrow.totale) as totale," +
                        "tb_venbanrow.desc_prodotto," +
                        "tb_venbanrow.desc_ecr," +
                        "tb_venbanrow.riferimento," +
                        "tb_venbanrow.stampato," +
                        "tb_venbanrow.matricola_reso," +
                        "tb_venbanrow.zclosure_reso," +
                        "tb_venbanrow.date_reso," +
                        "tb_venbanrow.numero_reso," +
                        "tb_venbanrow.refunded," +
                        "tb_venbanrow.refund_vrid" +
                        ",tb_venban.numero" +
                        ",tb_venban.data" +
                        ",IFNULL(tb_prodotti.codice,'NULL') as codArt," +
                        "tb_venban.tipo_movimento" +
                        ",tb_venbanrow.id_sezione_menu" +
                        ",tb_venbanrow.extra_menu" +
                        ",tb_venbanrow.id_cameriere";
            else
                selectQuery = "SELECT " +
                        "tb_venbanrow._id," +
                        "tb_venbanrow.id_venban," +
                        "tb_venbanrow.tipo," +
                        "tb_venbanrow.id_prodotto," +
                        "tb_venbanrow.id_iva," +
                        "tb_venbanrow.reparto," +
                        "tb_venbanrow.id_listino," +
                        "tb_venbanrow.id_cassiere," +
                        "tb_venbanrow.barcode," +
                        "tb_venbanrow.datains," +
                        "tb_venbanrow.datavar," +
                        "tb_venbanrow.sconto," +
                        "tb_venbanrow.qty," +
                        "tb_venbanrow.prezzo," +
                        "tb_venbanrow.prezzo_scontato," +
                        "tb_venbanrow.totale," +
                        "tb_venbanrow.desc_prodotto," +
                        "tb_venbanrow.desc_ecr," +
                        "tb_venbanrow.riferimento," +
                        "tb_venbanrow.stampato," +
                        "tb_venbanrow.matricola_reso," +
                        "tb_venbanrow.zclosure_reso," +
                        "tb_venbanrow.date_reso," +
                        "tb_venbanrow.numero_reso," +
                        "tb_venbanrow.refunded," +
                        "tb_venbanrow.refund_vrid" +
                        ",tb_venban.numero" +
                        ",tb_venban.data" +
                        ",IFNULL(tb_prodotti.codice,'NULL') as codArt," +
                        "tb_venban.tipo_movimento" +
                        ",tb_venbanrow.id_sezione_menu" +
                        ",tb_venbanrow.extra_menu" +
                        ",tb_venbanrow.id_cameriere";


            selectQuery += " FROM tb_venbanrow" +
                    " INNER JOIN tb_venban ON tb_venbanrow.id_venban = tb_venban._id" +
                    " LEFT JOIN tb_prodotti ON tb_venbanrow.id_prodotto = tb_prodotti._id " +
                    "WHERE id_venban IN (" + ids + ") AND codArt <> 'NULL' ";

            // SQLite column names ignore case, so codart refers to the codArt alias.
            if (group)
                selectQuery += " GROUP BY codart";

            // With no itemOrderRow in grouped mode, no ORDER BY is added and row order is
            // unspecified.
            if (group) {
                if (itemOrderRow != null) {
                    switch (itemOrderRow) {
                        case CODART_ASC:
                            selectQuery += " ORDER BY codArt ASC ";
                            break;
                        case CODART_DESC:
                            selectQuery += " ORDER BY codArt DESC ";
                            break;
                        case QTA_ASC:
                            selectQuery += " ORDER BY qta ASC ";
                            break;
                        case QTA_DESC:
                            selectQuery += " ORDER BY qta DESC ";
                            break;
                        case TOTALE_ASC:
                            selectQuery += " ORDER BY totale ASC ";
                            break;
                        case TOTALE_DESC:
                            selectQuery += " ORDER BY totale DESC ";
                            break;
                        case DESCRZIONE_ASC:
                            selectQuery += " ORDER BY tb_venbanrow.desc_prodotto ASC ";
                            break;
                        case DESCRIZIONE_DESC:
                            selectQuery += " ORDER BY tb_venbanrow.desc_prodotto DESC ";
                            break;
                        default:
                            break;
                    }
                }
            } else
                selectQuery += " ORDER BY id_venban ASC,riferimento,tb_venbanrow._id ASC,codArt";

            cursor = this.rawQuery(selectQuery);
            while (cursor.moveToNext()) {

                // Indexes follow the select list order. In grouped mode index 12 holds the summed
                // qta and index 15 the summed totale.
                VenbanRow vr = new VenbanRow(
                        cursor.getInt(0),
                        cursor.getInt(1),
                        cursor.getString(2),
                        cursor.getInt(3),
                        cursor.getInt(4),
                        cursor.getInt(5),
                        cursor.getInt(6),
                        cursor.getInt(7),
                        cursor.getString(8),
                        cursor.getString(9),
                        cursor.getString(10),
                        cursor.getDouble(11),
                        cursor.getDouble(12),
                        cursor.getDouble(13),
                        cursor.getDouble(14),
                        cursor.getDouble(15),
                        cursor.getString(16), //desc prodotto
                        cursor.getString(17),
                        cursor.getInt(18),
                        cursor.getInt(19),
                        cursor.getString(20),//matricolareso
                        cursor.getInt(21),
                        cursor.getString(22),
                        cursor.getInt(23),
                        cursor.getInt(24),
                        cursor.getLong(25),
                        cursor.getInt(26),//numero documento
                        cursor.getString(27),//data documento
                        cursor.getString(28),//codart
                        cursor.getString(29),//tipo movimento
                        cursor.getInt(30),//id_sezione_menu
                        cursor.getInt(31),//extra menu
                        cursor.getInt(32)
                );


                venbanRows.add(vr);
            }

            return venbanRows;

        } catch (Exception ex) {
            manageError(ex);
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return null;
    }

    public synchronized TreeNode<VenbanRow> getVenbanRowsByVenbanId(long idVenban, boolean escludiNonFiscali) {
        String where = "id_venban = " + idVenban;
        // Keeps rows whose product is not excluded from fiscal output, and rows with id_prodotto
        // <= 0, which have no product.
        if (escludiNonFiscali) {
            where += " AND (id_prodotto IN (SELECT _id FROM tb_prodotti WHERE tb_prodotti._id =  id_prodotto AND escludi_fiscale = 0) OR id_prodotto <= 0 )";
        }
        return getVebanRowByFiter(where, "", new TreeNode<>());
    }

    /**
     * Returns null on error and an empty list when nothing matches.
     */
    public synchronized ArrayList<Venban> getAllVenbansWhereFilterItem(FilterRiepilogativa filterRiepilogativa, Configuration configuration) {
        ArrayList<Venban> venbans = new ArrayList<>();
        Cursor cursor = null;
        try {
            StringBuilder filter = VenbanTable.select().append(" WHERE ").append("completed").append(" = 1 ");
            final ArrayList<String> notInTipoMov = new ArrayList<>();
            notInTipoMov.add("MVT");
            notInTipoMov.add("RC");
            notInTipoMov.add("AN");
            notInTipoMov.add("ANG");
            notInTipoMov.add("FT");
            notInTipoMov.add("MVG");
            // These movement types are never part of the summary.
            filter.append(" AND ").append("tipo_movimento").append(" NOT IN ('").append(Utils.joinString("','", notInTipoMov, s -> s)).append("')");

            if (filterRiepilogativa.getCliente() != null)
                filter.append(" AND ").append("id_cliente").append("=").append(filterRiepilogativa.getCliente().getId());

            // The date range is applied only when both ends are set. date() drops the time, so
            // both days are included.
            if (!filterRiepilogativa.getDal().trim().isEmpty() && !filterRiepilogativa.getAl().trim().isEmpty())
                filter.append(" AND date(").append("data").append(") between '").append(DateController.getInstance(mContext).toInternationalData(filterRiepilogativa.getDal())).append("' AND '").append(DateController.getInstance(mContext).toInternationalData(filterRiepilogativa.getAl())).append("'");

            if (!filterRiepilogativa.isIncludeInvoicedVenbans())
                filter.append(" AND ").append("invoiced").append(" = 0");

            // A tipoPagamento of 0 checks segue_fattura when isXml70() is set and paga4 otherwise.
            if (filterRiepilogativa.getTipoPagamento() == 0) {
                if (configuration.isXml70()) {
                    filter.append(" AND ").append("segue_fattura").append("=1");
                } else {
                    filter.append(" AND ").append("paga4").append(" > 0");
                }
            }

            if (filterRiepilogativa.getTipoMovimento() == 0) {
                filter.append(" AND ").append("id_cliente").append(" > 0");
            }

            // Keeps only venbans with at least one non-RE row, the same test as isVebanOnlyRefund.
            filter.append(" AND ").append("_id").append(" IN (SELECT DISTINCT ").append("id_venban").append(" FROM ").append("tb_venbanrow").append(" WHERE ").append("tipo").append(" <> '").append("RE").append("')");

            filter.append(" ORDER BY julianday(").append("data").append(") DESC,numero desc");
            String sql = filter.toString();
            cursor = this.rawQuery(sql);

            while (cursor.moveToNext()) venbans.add(this.cursorVenban(cursor));

        } catch (Exception e) {
            manageError(e);
            return null;
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return venbans;
    }


    /**
     * Fills ids[0] with the matching ids as a side output. Returns null on error.
     */
    public synchronized ArrayList<Venban> getAllVenbansForExport(String dal, String al, String[] ids, boolean includeScontrino, boolean withCorrispettivi) {
        ArrayList<Venban> venbans = new ArrayList<>();
        Cursor cursor = null;
        try {
            StringBuilder filter = VenbanTable.select().append(" WHERE ").append("completed").append(" = 1");
            final ArrayList<String> notInTipoMov = new ArrayList<>();
            notInTipoMov.add("MVT");
            notInTipoMov.add("RC");
            notInTipoMov.add("AN");
            notInTipoMov.add("ANG");
            notInTipoMov.add("FT");

            // With corrispettivi, SC is excluded and MVG is kept. Without them, MVG is excluded.
            if (withCorrispettivi)
                notInTipoMov.add("SC");
            else
                notInTipoMov.add("MVG");

            filter.append(" AND ").append("tipo_movimento").append(" NOT IN ('").append(Utils.joinString("','", notInTipoMov, s -> s)).append("')");

            // A NULL scontrino_parlante also fails <> '', so only rows with a non-empty value
            // remain.
            if (includeScontrino)
                filter.append(" AND ").append("scontrino_parlante").append("<> ''");

            // Both ends of the range are included, compared by day only.
            filter.append(" AND date(").append("data").append(") >= date( '").append(DateController.getInstance(mContext).toInternationalData(dal)).append("') ").append("AND date(").append("data").append(") <= date('").append(DateController.getInstance(mContext).toInternationalData(al)).append("')");

            filter.append(" ORDER BY julianday(").append("data").append(") DESC,numero desc");
            String sql = filter.toString();
            cursor = this.rawQuery(sql);

            while (cursor.moveToNext()) {
                // Each first column is appended with a trailing comma, for example "12,15,".
                // ids[0] must be set beforehand, because Java turns a null into the text "null" at
                // the front.
                ids[0] += cursor.getInt(0) + ",";
                venbans.add(this.cursorVenban(cursor));
            }
        } catch (Exception e) {
            manageError(e);
            return null;
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return venbans;
    }
}
