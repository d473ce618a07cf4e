package it.obvedor.wycash.database.data;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import it.brasabex.utilslibrary.DateController;
import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.database.data.cf.ConfPosTable;
import it.obvedor.wycash.database.data.cf.ConfiColoriTable;
import it.obvedor.wycash.database.data.cf.ConfigurationTable;
import it.obvedor.wycash.database.data.cf.StampantiTable;
import it.obvedor.wycash.evalue.ConfColori;
import it.obvedor.wycash.evalue.RicercaColoriType;
import it.obvedor.wycash.models.activation.ActivationObject;
import it.obvedor.wycash.models.cf.Configuration;
import it.obvedor.wycash.models.cf.ConfigurazioneColori;
import it.obvedor.wycash.models.ftpa.Fattura;
import it.obvedor.wycash.models.modelli.ModelPrinter;
import it.obvedor.wycash.models.modelli.TypePrinter;
import it.obvedor.wycash.models.pos.AbstractPosCF;
import it.obvedor.wycash.models.products.PulsanteGui;
import java.util.ArrayList;
import java.util.List;

public class DBHandler extends SQLiteOpenHelper {

    private final Context mContext;

    /**
     * Returns up to 14 distinct non-zero colours for the chosen column, most recently modified
     * first; an empty list when none match and null when the query fails.
     */
    public ArrayList<Integer> getLastColor(RicercaColoriType type) {
        ArrayList<Integer> al = new ArrayList<>();
        Cursor cursor = null;
        // Table and column start at these values and each case below overwrites only what differs,
        // so the text-description cases keep the foreground_descrizione column.
        String tabella = "tb_categorie";
        String what = "foreground_descrizione";
        String limit = "";
        switch (type) {
            case CATEGORY_TEXT:
                what = "foreground_color";
                break;
            case CATEGORY_BACKGROUND:
                what = "background_color";
                break;
            case CONF_COLORI:
                what = "color";
                tabella = "tb_configurazione_colore";
                break;
            case MENU_TEXT_DESCRIZIONE:
                tabella = "tb_pulsante_gui";
                // The filter starts with AND because it is appended after the "<> 0" condition of
                // the WHERE clause; it compares against the enum ordinal, so reordering
                // PulsanteGui.TypeRif changes which rows match.
                limit = "AND tipo_riferimento = " + PulsanteGui.TypeRif.MENU.ordinal();
                break;
            case MENU_PREZZO:
                what = "foreground_prezzo";
                tabella = "tb_pulsante_gui";
                limit = "AND tipo_riferimento = " + PulsanteGui.TypeRif.MENU.ordinal();
                break;
            case PRODOTTO_TEXT_DESCRIZIONE:
                tabella = "tb_pulsante_gui";
                limit = "AND tipo_riferimento = " + PulsanteGui.TypeRif.PROD.ordinal();
                break;
            case PRODOTTO_BACKGROUND:
                what = "background";
                tabella = "tb_pulsante_gui";
                limit = "AND tipo_riferimento = " + PulsanteGui.TypeRif.PROD.ordinal();
                break;
            case MENU_BACKGROUND:
                what = "background";
                tabella = "tb_pulsante_gui";
                limit = "AND tipo_riferimento = " + PulsanteGui.TypeRif.MENU.ordinal();
                break;
            default:
                what = "foreground_prezzo";
                tabella = "tb_pulsante_gui";
                limit = "AND tipo_riferimento = " + PulsanteGui.TypeRif.PROD.ordinal();
                break;
        }

        String sql = "SELECT DISTINCT " +
                what +
                " FROM " + tabella +
                " WHERE " + what + " <> 0 " +
                limit +
                " ORDER BY modified DESC"
                + " LIMIT 14";
        try {
            cursor = rawQuery(sql, null);

            while (cursor.moveToNext()) {
                al.add(cursor.getInt(0));
            }

        } catch (Exception e) {
            manageError(e);
            return null;
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return al;
    }

    /**
     * Returns one entry per stored row, plus one with colour 0 for every ConfColori value that has
     * no row. On error the rows read so far are returned instead of null.
     */
    public ArrayList<ConfigurazioneColori> getConfigurazioneColori() {
        ArrayList<ConfigurazioneColori> result = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = rawQuery(ConfiColoriTable
                    .select()
                    .toString());
            while (cursor.moveToNext()) {
                result.add(ConfiColoriTable.cursor(cursor));
            }
            // Filling is skipped once the list holds at least as many entries as there are
            // ConfColori values.
            if (result.size() < ConfColori.values().length) {
                for (ConfColori conf : ConfColori.values()) {
                    int index = Utils.findItem(result, i -> i.getConf().equals(conf));
                    if (index == -1)
                        result.add(new ConfigurazioneColori(conf, 0));
                }
            }
        } catch (Exception e) {
            manageError(e);
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return result;
    }

    /**
     * Rows that ConfPosTable.cursor maps to null are dropped. Returns null if the query fails.
     */
    public List<AbstractPosCF> getConfigurationPos() {
        List<AbstractPosCF> localist = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = rawQuery(
                    ConfPosTable.select().toString()
            );
            while (cursor.moveToNext()) {
                AbstractPosCF aux = ConfPosTable.cursor(mContext, cursor);
                if (aux != null)
                    localist.add(aux);
            }
        } catch (Exception e) {
            manageError(e);
            return null;
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return localist;
    }

    /**
     * Printers are keyed by the TypePrinter ordinal, so reordering that enum changes which stored
     * row each type reads.
     */
    public ModelPrinter getPrinterBy(TypePrinter tipo, ActivationObject activationObject) {
        ModelPrinter r = null;
        Cursor cursor = null;
        try {
            cursor = rawQuery(StampantiTable
                            .select()
                            .append(" WHERE ")
                            .append("tipo")
                            .append(" = ?")
                            .append(" LIMIT 1")
                            .toString(),
                    new String[]{
                            String.valueOf(tipo.ordinal())
                    });
            if (cursor.moveToNext()) {
                r = new ModelPrinter(tipo,
                        cursor.getInt(cursor.getColumnIndexOrThrow("modello")),
                        cursor.getString(cursor.getColumnIndexOrThrow("ip")),
                        cursor.getString(cursor.getColumnIndexOrThrow("descrizione")),
                        mContext,
                        activationObject
                );
            } else {
                // With no stored row a placeholder with model 0 and empty address and description
                // is returned, so callers get null only on error.
                r = new ModelPrinter(tipo, 0, "", "", mContext, activationObject);
            }
        } catch (Exception e) {
            manageError(e);
            return null;
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return r;
    }

    public boolean deletePrinterBy(TypePrinter tipo) {
        SQLiteDatabase db = null;
        try {
            db = getWritableDatabase();

            // Removes every row of this type, not just the first one.
            db.delete("tb_stampanti",
                    "tipo = ?",
                    new String[]{
                            String.valueOf(tipo.ordinal())
                    }
            );
        } catch (Exception e) {
            manageError(e);
        }
        return false;
    }

    /**
     * Only the first configuration row is used. Returns null both when no row exists and on error.
     * Each nested lookup returns null on its own failure, which is then stored in the
     * configuration as is.
     */
    public synchronized Configuration getConfiguration(ActivationObject activationObject) {
        Configuration conf = null;
        Cursor cursor = null;
        try {
            cursor = rawQuery(ConfigurationTable
                    .select()
                    .append(" LIMIT 1")
                    .toString());
            if (cursor.moveToNext()) {
                conf = ConfigurationTable.cursor(cursor);
                conf.setModelloEcr(getPrinterBy(TypePrinter.ECR, activationObject));
                conf.setModelloFattura(getPrinterBy(TypePrinter.FATTURA, activationObject));
                conf.setModelloGestionale(getPrinterBy(TypePrinter.GESTIONALE, activationObject));
                conf.setModelloPreconto(getPrinterBy(TypePrinter.PRECONTO, activationObject));
                conf.setModelloDelivery(getPrinterBy(TypePrinter.WYDELIVERY, activationObject));
                conf.setPosCFS(getConfigurationPos());
                conf.setConfColori(getConfigurazioneColori());
                conf.setModelBilancia(getBilancia());
                conf.setModelloAcconto(getPrinterBy(TypePrinter.ACCONTO, activationObject));
            }
        } catch (Exception e) {
            manageError(e);
            return null;
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return conf;
    }

    public Fattura getInvoiceByNumberAndDate(long numeroFattura, String dataFattura, String serieFattura) {
        Fattura fattura = null;

        Cursor cursor = null;
        try {
            // year and series are bound as parameters
            cursor = rawQuery(FattureTable
                    .select()
                    .append(" WHERE ")
                    .append("numero_fattura")
                    .append("=")
                    .append(numeroFattura)
                    .append(" AND ")
                    .append("data_fattura")
                    .append(" LIKE ?")
                    .append(" AND ")
                    .append("serie_fattura")
                    .append("= ?")
                    .append(" LIMIT 1")
                    .toString(),
                    new String[]{
                            "%" + DateController.getYearFromDate(dataFattura),
                            String.valueOf(serieFattura)
                    });

            // LIMIT 1 means this loop runs at most once.
            while (cursor.moveToNext()) {
                fattura = FattureTable.cursor(cursor,
                        getDestinazioniByid(cursor.getLong(cursor.getColumnIndexOrThrow("id_destinazione"))),
                        getPagamentiFtpaBy(cursor.getInt(cursor.getColumnIndexOrThrow("id_pagamento_ftpa")))
                );
            }
        } catch (Exception e) {
            manageError(e);
            return null;
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return fattura;
    }


}
