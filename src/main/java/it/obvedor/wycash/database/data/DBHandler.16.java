package it.obvedor.wycash.database.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;
import it.obvedor.wycash.models.cards.fidelity.FidelityCategoriePunti;
import it.obvedor.wycash.models.cards.fidelity.FidelityPremio;
import it.obvedor.wycash.models.cards.fidelity.FidelityProfilo;
import it.obvedor.wycash.models.cat.Categoria;
import java.util.ArrayList;

/**
 * Write methods are synchronized on this handler; the read methods are not.
 */
public class DBHandler extends SQLiteOpenHelper {

    /**
     * Saves the profile and returns its id, or -2 on error; an insert that fails returns -1 and
     * skips every step below, which all need an id above zero.
     */
    public synchronized long newOrEditFidelityProfilo(FidelityProfilo profilo, boolean changesCategorieFidelity, boolean changesEsclusiFidelity,boolean changePremiFidelity) {
        long result = -2;
        try {
            ContentValues values = new ContentValues();

            values.put("type_profilo", profilo.getIntType());
            values.put("sconto", profilo.getSconto());
            values.put("prefisso", profilo.getPrefisso());
            values.put("descrizione", profilo.getDescrizione());
            values.put("type_calcolo_punti", profilo.isCalcoloPuntiSuRigo());
            values.put(" id_aliquota", profilo.getIdIva());
            values.put("riepilogo_fine_scontrino", profilo.isRiepilogoScontrino());
            values.put("report_gift", profilo.isStampaReport());
            values.put("periodo_scadenza", profilo.getTempoScadenza());
            values.put("invio_email", profilo.isInvioEmail());
            values.put("margini_punti", profilo.getMarginePunti());
            values.put("profilo_default", profilo.isDefaultChose());
            values.put("tipo_utilizzo_gift", profilo.getTipoUtilizzo().ordinal());
            values.put("show_numero_card", profilo.isShowNumCard());
            values.put("num_card_random", profilo.isGeneraRandom());

            if (profilo.getId() > 0) {
                result = profilo.getId();
                // The row count of the update is not checked, so the given id is returned even if
                // no row matched.
                getWritableDatabase().update("tb_fidelity_profilo", values, "_id = " + result, null);
            } else {
                result = getWritableDatabase().insert("tb_fidelity_profilo", null, values);
            }

            // Each child list is rewritten only when its flag is set; otherwise its stored rows
            // stay untouched.
            if (result > 0 && changesCategorieFidelity) {
                isertOrUpdateRaggruppamentiFidelityPunti(profilo.getCategorieCalcoloPunti(), result);
            }
            if (result > 0 && changesEsclusiFidelity) {
                isertOrUpdateRaggruppamentiFidelityEsclusi(profilo.getRaggrupamentoEsclusi(), result);
            }
            if (result > 0 && changePremiFidelity) {
                insertOrUpdatePremiFidelity(profilo.getPremi(), result);
            }
            if (result > 0) {
                // Runs on every successful save, whether or not the default flag changed.
                updateDefaultProfilo(profilo.isDefaultChose(), result, profilo.getType());
            }
        } catch (Exception e) {
            manageError(e);
            result = -2;
        }
        return result;
    }

    /**
     * Syncs the point rules of a profile; a null or empty list deletes all of them. Returns false
     * on error, with any deletes or inserts already done kept.
     */
    public synchronized boolean isertOrUpdateRaggruppamentiFidelityPunti(ArrayList<FidelityCategoriePunti> lstCategorie, long idProfilo) {
        try {
            StringBuilder builder = new StringBuilder();
            if (lstCategorie != null && !lstCategorie.isEmpty()) {
                for (FidelityCategoriePunti categorie : lstCategorie) {
                    // Id 0 marks an entry not yet saved, which has no row to protect from the
                    // delete below.
                    if (categorie.getId() == 0) continue;
                    builder.append(categorie.getId());
                    builder.append(",");
                }
            }
            // remove the rows no longer in the list, then insert only the new ones (id 0)
            if (builder.length() > 0) {
                // Drops the trailing comma, so ids 4 and 7 give "(4,7)" and every other row of
                // this profile is deleted.
                String ids = builder.substring(0, builder.length() - 1);
                getWritableDatabase().delete("tb_fidelity_punti_raggrupamento", "id_profilo = " + idProfilo + " AND " + "_id NOT IN " + "(" + ids + ")", null);
            } else {
                // No saved ids remain in the list, so every rule of the profile goes.
                getWritableDatabase().delete("tb_fidelity_punti_raggrupamento", "id_profilo = " + idProfilo, null);
            }
            if (lstCategorie != null) {
                // Rows with a nonzero id are kept as stored, so changed points or euro values on
                // an existing entry are not written back; only entries with id 0 become new rows.
                for (FidelityCategoriePunti categorie : lstCategorie) {
                    if (categorie.getId() != 0) continue;
                    ContentValues values = new ContentValues();
                    values.put("punti_assegnati", categorie.getPunti());
                    values.put("euro_calcolati", categorie.getEuro());
                    values.put("id_raggrupamento", categorie.getIdCategoria());
                    values.put("id_profilo", idProfilo);
                    getWritableDatabase().insert("tb_fidelity_punti_raggrupamento", null, values);
                }
            }
        } catch (Exception e) {
            manageError(e);
            return false;
        }
        return true;
    }

    /**
     * Replaces all excluded categories of the comanda. A null list throws after the delete, so the
     * old rows are gone and false is returned.
     */
    public synchronized boolean isertOrUpdateRaggruppamentiEsclusiRiepilogoComanda(ArrayList<Categoria> lstCategorie, long idStpComanda) {
        try {
            ContentValues values = new ContentValues();
            getWritableDatabase().delete("tb_comanda_ripiloga_escludi_raggrupamento", "id_stp_comanda = " + idStpComanda, null);
            // One ContentValues is reused; both keys are overwritten on each pass, so no value
            // carries over.
            for (Categoria categoria : lstCategorie) {
                values.put("id_raggrupamento", categoria.getId());
                values.put("id_stp_comanda", idStpComanda);
                getWritableDatabase().insert("tb_comanda_ripiloga_escludi_raggrupamento", null, values);
            }
        } catch (Exception e) {
            manageError(e);
            return false;
        }
        return true;
    }

    /**
     * Replaces all excluded categories of the profile. A null list throws after the delete,
     * leaving the profile with no exclusions and returning false.
     */
    public synchronized boolean isertOrUpdateRaggruppamentiFidelityEsclusi(ArrayList<Categoria> lstCategorieEscluse, long idProfilo) {
        try {
            getWritableDatabase().delete("tb_fidelity_escludi_raggrupamento", "id_profilo = " + idProfilo, null);
            for (Categoria categorie : lstCategorieEscluse) {
                ContentValues values = new ContentValues();
                values.put("id_raggrupamento", categorie.getId());
                values.put("id_profilo", idProfilo);
                getWritableDatabase().insert("tb_fidelity_escludi_raggrupamento", null, values);
            }
        } catch (Exception e) {
            manageError(e);
            return false;
        }
        return true;
    }
    /**
     * Syncs the rewards of a profile the same way as the point rules: saved rewards missing from
     * the list are deleted, those with id 0 are inserted, existing ones are left as stored.
     */
    public synchronized boolean insertOrUpdatePremiFidelity(ArrayList<FidelityPremio> lstPremiFidelity, long idProfilo) {
        try {
            StringBuilder builder = new StringBuilder();
            if (lstPremiFidelity != null && !lstPremiFidelity.isEmpty()) {
                for (FidelityPremio categorie : lstPremiFidelity) {
                    if (categorie.getId() == 0) continue;
                    builder.append(categorie.getId());
                    builder.append(",");
                }
            }
            // remove the rewards no longer in the list, then insert only the new ones (id 0)
            if (builder.length() > 0) {
                String ids = builder.substring(0, builder.length() - 1);
                getWritableDatabase().delete("tb_fidelity_premi", "id_profilo = " + idProfilo + " AND " + "_id NOT IN " + "(" + ids + ")", null);
            } else {
                getWritableDatabase().delete("tb_fidelity_premi", "id_profilo = " + idProfilo, null);
            }

            // One ContentValues is reused for every insert: id_profilo is set once and the other
            // three keys are overwritten on each pass.
            ContentValues values = new ContentValues();
            values.put("id_profilo", idProfilo);
            if (lstPremiFidelity != null) {
                for (FidelityPremio fidelityPremio : lstPremiFidelity) {
                    if (fidelityPremio.getId() != 0) continue;

                    values.put("punti_premio", fidelityPremio.getPuntiDaRaggiungere());
                    values.put("id_product", fidelityPremio.getIdProductPremio());
                    values.put("sconto", fidelityPremio.getScontoApplicato());
                    getWritableDatabase().insert("tb_fidelity_premi", null, values);
                }
            }
        } catch (Exception e) {
            manageError(e);
            return false;
        }
        return true;
    }
    /**
     * Returns every reward of the profile, or null on error.
     */
    public ArrayList<FidelityPremio> getPremiFidelityByProfilo(long idProfilo) {
        Cursor cursor1 = null;
        try {
            ArrayList<FidelityPremio> lstFidelityPremi = null;
            cursor1 = rawQuery("SELECT tb_fidelity_premi._id," +
                    "tb_fidelity_premi.punti_premio," +
                    "tb_fidelity_premi.sconto," +
                    "tb_fidelity_premi.id_product," +
                    "tb_prodotti.codice," +
                    "tb_prodotti.descrizione " +
                    "FROM tb_fidelity_premi " +
                    "LEFT JOIN tb_prodotti " +
                    "ON tb_fidelity_premi.id_product = tb_prodotti._id " +
                    "WHERE tb_fidelity_premi.id_profilo = ?", idProfilo);

            lstFidelityPremi = new ArrayList<FidelityPremio>();
            while (cursor1.moveToNext()) {
                // A discount of zero or less marks a product reward, built with the product code
                // and description from the join; those two are null when the product row is gone.
                // A positive discount builds a discount reward.
                if(cursor1.getDouble(2)<=0){
                    lstFidelityPremi.add(new FidelityPremio(cursor1.getInt(0), idProfilo, cursor1.getInt(1),cursor1.getInt(3),cursor1.getString(4),cursor1.getString(5)));
                }else
                lstFidelityPremi.add(new FidelityPremio(cursor1.getInt(0), idProfilo, cursor1.getInt(1), cursor1.getDouble(2)));
            }


            return lstFidelityPremi;
        } catch (Exception e) {
            manageError(e);
            return null;

        } finally {
            if (cursor1 != null) {
                cursor1.close();
            }
        }
    }

    /**
     * True when the profile has at least one reward reachable with punti points; false when none
     * is reachable or on error.
     */
    public boolean checkExistPremioByProfiloAndPunti(long idProfilo, int punti) {
        Cursor cursor1 = null;
        boolean exist = false;
        try {


            cursor1 = rawQuery("SELECT tb_fidelity_premi._id," +
                    "tb_fidelity_premi.punti_premio," +
                    "tb_fidelity_premi.sconto," +
                    "tb_fidelity_premi.id_product," +
                    "tb_prodotti.codice," +
                    "tb_prodotti.descrizione " +
                    "FROM tb_fidelity_premi " +
                    "LEFT JOIN tb_prodotti " +
                    "ON tb_fidelity_premi.id_product = tb_prodotti._id " +
                    "WHERE tb_fidelity_premi.id_profilo = ? AND punti_premio <= ? LIMIT 1", idProfilo, punti);

            if (cursor1.getCount() >= 1) {
                return  true;
            }


        } catch (Exception e) {
            manageError(e);
            return false;

        } finally {
            if (cursor1 != null) {
                cursor1.close();
            }
        }
        return exist;
    }
    /**
     * True when the profile has a reward needing at most punti points and a discount no greater
     * than sconto; with punti 150 and sconto 5, a 100-point reward at 3.0 matches and a 200-point
     * one does not. Product rewards have a discount of zero or less, so they match whenever sconto
     * is zero or more.
     */
    public boolean checkExistPremioByProfiloAndPuntiAndTotale(long idProfilo, int punti, double sconto) {
        Cursor cursor1 = null;
        boolean exist = false;
        try {


            cursor1 = rawQuery("SELECT tb_fidelity_premi._id," +
                    "tb_fidelity_premi.punti_premio," +
                    "tb_fidelity_premi.sconto," +
                    "tb_fidelity_premi.id_product," +
                    "tb_prodotti.codice," +
                    "tb_prodotti.descrizione " +
                    "FROM tb_fidelity_premi " +
                    "LEFT JOIN tb_prodotti " +
                    "ON tb_fidelity_premi.id_product = tb_prodotti._id " +
                    "WHERE tb_fidelity_premi.id_profilo = ? AND punti_premio <= ? AND tb_fidelity_premi.sconto <= ? LIMIT 1", idProfilo, punti,sconto);

            if (cursor1.getCount() >= 1) {
                return  true;
            }


        } catch (Exception e) {
            manageError(e);
            return false;

        } finally {
            if (cursor1 != null) {
                cursor1.close();
            }
        }
        return exist;
    }

    /**
     * Reachable rewards are returned in ascending order of required points.
     */
    public ArrayList<FidelityPremio> getPremioByProfiloAndPuntiAndTotale(long idProfilo, int punti, double sconto) {
        Cursor cursor1 = null;
        ArrayList<FidelityPremio> lstFidelityPremi = null;

        try {


            // If this query throws, the list has not been created yet and null is returned.
            cursor1 = rawQuery("SELECT tb_fidelity_premi._id," +
                    "tb_fidelity_premi.punti_premio," +
                    "tb_fidelity_premi.sconto," +
                    "tb_fidelity_premi.id_product," +
                    "tb_prodotti.codice," +
                    "tb_prodotti.descrizione " +
                    "FROM tb_fidelity_premi " +
                    "LEFT JOIN tb_prodotti " +
                    "ON tb_fidelity_premi.id_product = tb_prodotti._id " +
                    "WHERE tb_fidelity_premi.id_profilo = ?  AND punti_premio <= ? AND tb_fidelity_premi.sconto <= ?  ORDER BY tb_fidelity_premi.punti_premio ASC ", idProfilo, punti,sconto);

            lstFidelityPremi = new ArrayList<FidelityPremio>();
            if (cursor1.getCount() >= 1) {
                while (cursor1.moveToNext()) {
                    if(cursor1.getDouble(2)<=0){
                        lstFidelityPremi.add(new FidelityPremio(cursor1.getInt(0), idProfilo, cursor1.getInt(1),cursor1.getInt(3),cursor1.getString(4),cursor1.getString(5)));
                    }else
                        lstFidelityPremi.add(new FidelityPremio(cursor1.getInt(0), idProfilo, cursor1.getInt(1), cursor1.getDouble(2)));
                }
            }


        } catch (Exception e) {
            // on error the rewards read so far are still returned
            manageError(e);

        } finally {
            if (cursor1 != null) {
                cursor1.close();
            }
        }
        return lstFidelityPremi;
    }

    /**
     * With uno only the reachable reward with the highest threshold is returned, otherwise every
     * reachable one in ascending order; with rewards at 50, 100 and 200 and punti 120 that gives
     * [100] or [50, 100]. Returns null on error.
     */
    public ArrayList<FidelityPremio> getPremiFidelityByProfiloAndPunti(long idProfilo, int punti, boolean uno) {
        Cursor cursor1 = null;

        try {
            ArrayList<FidelityPremio> lstFidelityPremi = null;
            String sql = "";
            if (uno)
                sql = "SELECT tb_fidelity_premi._id," +
                        "tb_fidelity_premi.punti_premio," +
                        "tb_fidelity_premi.sconto," +
                        "tb_fidelity_premi.id_product," +
                        "tb_prodotti.codice," +
                        "tb_prodotti.descrizione " +
                        "FROM tb_fidelity_premi " +
                        "LEFT JOIN tb_prodotti " +
                        "ON tb_fidelity_premi.id_product = tb_prodotti._id " +
                        "WHERE tb_fidelity_premi.id_profilo = ? AND punti_premio <= ? " +
                        " ORDER BY punti_premio DESC LIMIT 1";
            else
                sql = "SELECT tb_fidelity_premi._id," +
                        "tb_fidelity_premi.punti_premio," +
                        "tb_fidelity_premi.sconto," +
                        "tb_fidelity_premi.id_product," +
                        "tb_prodotti.codice," +
                        "tb_prodotti.descrizione " +
                        "FROM tb_fidelity_premi " +
                        "LEFT JOIN tb_prodotti " +
                        "ON tb_fidelity_premi.id_product = tb_prodotti._id " +
                        "WHERE tb_fidelity_premi.id_profilo = ? AND punti_premio <= ? " +
                        " ORDER BY tb_fidelity_premi.punti_premio ASC ";


            cursor1 = rawQuery(sql, idProfilo, punti);

            lstFidelityPremi = new ArrayList<FidelityPremio>();
            while (cursor1.moveToNext()) {
                if(cursor1.getDouble(2)<=0){
                    lstFidelityPremi.add(new FidelityPremio(cursor1.getInt(0), idProfilo, cursor1.getInt(1),cursor1.getInt(3),cursor1.getString(4),cursor1.getString(5)));
                }else
                    lstFidelityPremi.add(new FidelityPremio(cursor1.getInt(0), idProfilo, cursor1.getInt(1), cursor1.getDouble(2)));
            }


            return lstFidelityPremi;
        } catch (Exception e) {
            manageError(e);
            return null;

        } finally {
            if (cursor1 != null) {
                cursor1.close();
            }
        }

    }


    /**
     * The left join keeps rules whose category row is gone, with a null description. Returns null
     * on error.
     */
    public ArrayList<FidelityCategoriePunti> getCategoriePuntiByProfilo(long idProfilo) {
        Cursor cursor1 = null;
        ArrayList<FidelityCategoriePunti> lstCategoriesPunti = null;
        try {
            cursor1 = rawQuery("SELECT tb_fidelity_punti_raggrupamento._id,tb_fidelity_punti_raggrupamento.id_raggrupamento,tb_categorie.descrizione,tb_fidelity_punti_raggrupamento.punti_assegnati,tb_fidelity_punti_raggrupamento.euro_calcolati FROM tb_fidelity_punti_raggrupamento LEFT JOIN tb_categorie ON tb_fidelity_punti_raggrupamento.id_raggrupamento = tb_categorie._id WHERE tb_fidelity_punti_raggrupamento.id_profilo = ?", idProfilo);

            lstCategoriesPunti = new ArrayList<FidelityCategoriePunti>();
            while (cursor1.moveToNext()) {
                lstCategoriesPunti.add(new FidelityCategoriePunti(cursor1.getInt(0), idProfilo, cursor1.getInt(1), cursor1.getString(2), cursor1.getInt(3), cursor1.getDouble(4)));
            }
        } catch (Exception e) {
            manageError(e);
            return null;

        } finally {
            if (cursor1 != null) {
                cursor1.close();
            }
        }
        return lstCategoriesPunti;
    }

    public synchronized int deleteProfiloFidelity(long idProfilo) {
        Cursor cursor1 = null;
        int exist = 0;
        try {

            // Cards in tb_fidelity and tb_giftcard are summed; only whether the total is above
            // zero decides if deletion goes ahead, and the return value is 0 after a delete, the
            // card count when blocked, or -2 on error.
            cursor1 = rawQuery("SELECT count(*),id_profilo FROM tb_fidelity WHERE id_profilo = " + idProfilo + " UNION " +
                    "SELECT count(*),id_profilo FROM tb_giftcard WHERE id_profilo = " + idProfilo, null);
            while (cursor1.moveToNext()) {
                exist += cursor1.getInt(0);

            }

            // profile still used by cards: nothing is deleted and the count is returned
            if (exist > 0)
                return exist;

            // The rewards, exclusions and point rules of the profile are removed before the
            // profile row itself; a missing profile still yields 0.
            getWritableDatabase().delete("tb_fidelity_premi", "id_profilo = " + idProfilo, null);
            getWritableDatabase().delete("tb_fidelity_escludi_raggrupamento", "id_profilo = " + idProfilo, null);
            getWritableDatabase().delete("tb_fidelity_punti_raggrupamento", "id_profilo = " + idProfilo, null);
            getWritableDatabase().delete("tb_fidelity_profilo", "_id = " + idProfilo, null);

        } catch (Exception e) {
            manageError(e);
            return -2;
        } finally {
            if (cursor1 != null) {
                cursor1.close();
            }

        }
        return exist;
    }
}
