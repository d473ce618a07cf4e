package it.obvedor.wycash.database.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;
import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.models.products.Prodotto;
import it.obvedor.wycash.models.products.PulsanteGui;
import it.obvedor.wycash.models.products.menu.SezioneMenu;
import it.obvedor.wycash.models.products.menu.SezioneProdotto;
import it.obvedor.wycash.models.products.productfiltres.GetByCategoryAndBookMarks;
import it.obvedor.wycash.models.products.productfiltres.GetByCodArtBarcodeOrder;
import it.obvedor.wycash.models.products.productfiltres.GetLessOrdiniTabacchi;
import it.obvedor.wycash.models.products.productfiltres.GetOnlyWithPlu;
import it.obvedor.wycash.models.products.productfiltres.GetOrderedOrNot;
import it.obvedor.wycash.models.products.productfiltres.GetPreferiti;
import it.obvedor.wycash.models.products.productfiltres.ProductFilter;
import java.util.ArrayList;

public class DBHandler extends SQLiteOpenHelper {

    /*
     * This method returns the id of the section with the given description inside a menu
     *
     * @param descrizione the description of the section
     * @param idMenu the id of the menu
     * @return the id of the section found or -1 if doesn't exists
     */
    public synchronized long getIdSezioneByDescAndMenu(String descrizione, long idMenu) {
        long idSezione = -1L;
        Cursor cursor = null;
        try {
            cursor = rawQuery("SELECT _id FROM tb_sezioni_menu WHERE descrizione = ? AND id_prod = ? LIMIT 1", descrizione, idMenu);
            if (cursor.moveToNext()) {
                idSezione = cursor.getLong(0);
            }
        } catch (Exception e) {
            manageError(e);
            return -1L;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return idSezione;
    }

    /*
     * This method returns a single section menu with all his products
     *
     * @param id the id of the section to return from database
     * @return the section menu found or null if doesn't exists
     */
    public synchronized SezioneMenu getSezioniMenuById(long id) {
        Cursor cursorSez = null, cursorProductSez = null;
        String sqlSectionByProduct = "";
        SezioneMenu sez = null;
        try {
            cursorSez = rawQuery("SELECT _id,ordinamento,min_prodotti,max_prodotti,descrizione,id_prod,ordiamento_prodotti FROM tb_sezioni_menu WHERE _id = ? LIMIT 1", (long) id);
            while (cursorSez.moveToNext()) {
                ArrayList<SezioneProdotto> lsezProd = new ArrayList<>();

                sqlSectionByProduct = new StringBuilder("SELECT tproduct.*,tpulsante.*,tsezione.* FROM ((").append(createQuerySezione()).append(" WHERE id_sezione = ").append(cursorSez.getLong(0)).append(") as tsezione LEFT JOIN  (").append(createQueryProduct(0)).append(" ) as tproduct  ON tsezione.idProduct =  tproduct.id ) LEFT JOIN (").append(createQueryPulsanti()).append(") as tpulsante ON  tproduct.id = tpulsante.idriferimento AND tpulsante.tiporiferimento = ").append(PulsanteGui.TypeRif.PROD.ordinal()).toString();

                sez = new SezioneMenu(cursorSez.getLong(0), cursorSez.getLong(5), cursorSez.getInt(1), cursorSez.getInt(2), cursorSez.getInt(3), cursorSez.getString(4), lsezProd, cursorSez.getInt(6));

                sqlSectionByProduct += " ORDER BY";

                switch (sez.getOrdinamentoProd()) {
                    case INSERIMENTO:
                        sqlSectionByProduct += " tsezione.ordSez ASC,tsezione.idProdSez ASC";
                        break;
                    case CODICE:
                        sqlSectionByProduct += " tproduct.codice ASC";
                        break;
                    default:
                        sqlSectionByProduct += " tproduct.descProdotto ASC";
                }

                cursorProductSez = rawQuery(sqlSectionByProduct);

                while (cursorProductSez.moveToNext()) {
                    lsezProd.add(
                            new SezioneProdotto(
                                    cursorToProdotto(cursorProductSez, true),
                                    sez,
                                    cursorProductSez.getDouble(49),
                                    cursorProductSez.getDouble(50),
                                    cursorProductSez.getInt(51),
                                    1)
                    );
                }
            }
        } catch (Exception e) {
            manageError(e);
            sez = null;
        } finally {
            if (cursorSez != null) {
                cursorSez.close();
            }
            if (cursorProductSez != null) {
                cursorProductSez.close();
            }
        }
        return sez;
    }

    /*
     * This method returns all the section menu for a specific main product menu
     *
     * @param idMenu the id of the menu from database
     * @return returns the list of menusection found
     */
    public ArrayList<SezioneMenu> getSezioniMenuByIdMenu(long idMenu) {
        Cursor cursorSez = null, cursorProductSez = null;
        ArrayList<SezioneMenu> lista = new ArrayList<>();
        SezioneMenu sez;
        String sqlSectionByProduct = "";

        try {
            cursorSez = rawQuery("SELECT _id,ordinamento,min_prodotti,max_prodotti,descrizione,ordiamento_prodotti FROM tb_sezioni_menu WHERE id_prod = ? ORDER BY ordinamento ASC ", idMenu);
            while (cursorSez.moveToNext()) {
                ArrayList<SezioneProdotto> lsezProd = new ArrayList<>();

                sqlSectionByProduct = new StringBuilder("SELECT tproduct.*,tpulsante.*,tsezione.* FROM ((").append(createQuerySezione()).append(" WHERE id_sezione = ").append(cursorSez.getLong(0)).append(") as tsezione LEFT JOIN  (").append(createQueryProduct(0)).append(" ) as tproduct  ON tsezione.idProduct =  tproduct.id ) LEFT JOIN (").append(createQueryPulsanti()).append(") as tpulsante ON  tproduct.id = tpulsante.idriferimento AND tpulsante.tiporiferimento = ").append(PulsanteGui.TypeRif.PROD.ordinal()).toString();

                sez = new SezioneMenu(cursorSez.getLong(0), idMenu, cursorSez.getInt(1), cursorSez.getInt(2), cursorSez.getInt(3), cursorSez.getString(4), lsezProd, cursorSez.getInt(5));

                sqlSectionByProduct += " ORDER BY";

                switch (sez.getOrdinamentoProd()) {
                    case INSERIMENTO:
                        sqlSectionByProduct += " tsezione.ordSez ASC,tsezione.idProdSez ASC";
                        break;
                    case CODICE:
                        sqlSectionByProduct += " tproduct.codice ASC";
                        break;
                    default:
                        sqlSectionByProduct += " tproduct.descProdotto ASC";
                }

                // chiudo il cursore della sezione precedente prima di aprirne uno nuovo
                if (cursorProductSez != null) {
                    cursorProductSez.close();
                }
                cursorProductSez = rawQuery(sqlSectionByProduct);

                while (cursorProductSez.moveToNext()) {
                    lsezProd.add(
                            new SezioneProdotto(
                                    cursorToProdotto(cursorProductSez, true),
                                    sez,
                                    cursorProductSez.getDouble(49),
                                    cursorProductSez.getDouble(50),
                                    cursorProductSez.getInt(51),
                                    1)
                    );
                }

                lista.add(sez);
            }
        } catch (Exception e) {
            manageError(e);
        } finally {
            if (cursorSez != null) {
                cursorSez.close();
            }
            if (cursorProductSez != null) {
                cursorProductSez.close();
            }
        }

        return lista;
    }

    /*
     * This method returns the list of products founded based on filter passed as a parameter
     *
     * @param filter a class that defines parameters that have to be used to return the data
     * @return the list of products from database, or null on error
     */

    public ArrayList<Prodotto> getProducts(ProductFilter filter) {
        StringBuilder query;
        ArrayList<Prodotto> listProd = new ArrayList<>();
        Cursor cursorProductSez = null;

        String ordercondition = "";
        String limit = "";

        try {
            query = createQueryProduct(filter.getIdListino()); //ritorna la query prodotto
            // apici raddoppiati perché il testo cercato va dentro stringhe SQL
            String search = filter.getSearch() == null ? null : filter.getSearch().replace("'", "''");
            if (filter instanceof GetByCategoryAndBookMarks) {
                query.append(" WHERE ");
                if (filter.isShowAsButton()) //solo i prodotti da mostrare come pulsante
                    query.append("tb_prodotti").append(".").append("show_as_button").append("= 1 AND ");

                query.append("tb_prodotti").append(".").append("abilitato").append("= 1 AND ");
                query.append("(").append("tb_prodotti").append(".").append("descrizione").append(" LIKE '%").append(search).append("%' OR ").append("tb_prodotti").append(".").append("codice").append(" LIKE '%").append(search).append("%') AND ");

                if (filter.getIdCategoria() != 0) {
                    query.append("tb_prodotti").append(".").append("id_categoria").append("= ").append(filter.getIdCategoria());
                } else {
                    query.append("tb_prodotti").append(".").append("counter_click").append(" > 0 ");
                }
                switch (((GetByCategoryAndBookMarks) filter).getOrdinamentoProdotti()) {
                    case ALFABETICO_PULSANTE:
                        ordercondition = " order by tproduct." + "descPulsante" + " ";
                        break;
                    case ALFABETICO:
                        ordercondition = " order by tproduct." + "descProdotto" + " ASC";
                        break;
                    case BOOKMARKS:
                        filter.setLimit(50);
                    case PIUVENDUTI:
                    case DEFAULT:
                        ordercondition = " order by tproduct." + "counter_click" + " DESC ";
                        break;
                    case PERSONALIZZATO:
                        ordercondition = " order by tproduct." + "ordinamento" + " ASC, tproduct." + "descrizione";
                        break;
                }
                if (filter.getLimit() > 0) {
                    limit = " LIMIT " + filter.getLimit();
                }
            } else if (filter instanceof GetOrderedOrNot) {
                //recupero solo i prodotti ordinati o meno in base ai parametri passati al filtro
                query.append(" WHERE ");
                if (((GetOrderedOrNot) filter).isPreferiti())
                    query.append("tb_prodotti").append(".").append("preferito").append(" = 1 AND ");
                if (filter.getIdCategoria() > 0)
                    query.append("tb_prodotti").append(".").append("id_categoria").append(" =").append(filter.getIdCategoria()).append(" AND ");
                if (!filter.getSearch().isEmpty())
                    query.append("tb_prodotti").append(".").append("abilitato").append("= 1 AND ").append("(")
                            .append("tb_prodotti").append(".").append("descrizione").append(" LIKE '%").append(search).append("%' OR ")
                            .append("tb_prodotti").append(".").append("codice").append(" LIKE '%").append(search).append("%') AND ");

                String colonnaOrdinamento = ((GetOrderedOrNot) filter).isPreferiti() ? "ordinamento_preferito" : "ordinamento";
                //colonna ordinamento è "ordinamento_preferito" se il filtro è sui preferiti altrimenti è "ordinamento"

                if (((GetOrderedOrNot) filter).isOrdered()) { //se voglio l'elenco degli articoli ordinati
                    query.append("tb_prodotti").append(".").append(colonnaOrdinamento).append(" > 0");
                    ordercondition = " order by tproduct." + colonnaOrdinamento + " ASC";
                } else { //se invece voglio l'elenco degli articoli non ordinati
                    query.append("tb_prodotti").append(".").append(colonnaOrdinamento).append(" = 0"); //ordinamento = 0 significa che l'articolo non è ordinato
                    ordercondition = " order by tproduct." + "descProdotto" + "," + "tproduct." + "codice";
                }

                if (filter.getLimit() > 0) {
                    limit = " LIMIT " + filter.getLimit();
                }
            } else if (filter instanceof GetByCodArtBarcodeOrder) {
                if (filter.isSearchWithLike()) {
                    query.append(" WHERE (").append("tb_prodotti").append(".").append("codice").append(" LIKE  '%").append(search).append("%' ");
                    if (!((GetByCodArtBarcodeOrder) filter).isOnlyCodArt()) {
                        query.append(" OR ").append("tb_barcode").append(".").append("barcode").append(" LIKE  '%").append(search).append("%'").append(" OR ").append("tb_prodotti").append(".").append("descrizione").append(" LIKE  '%").append(search).append("%'");
                    }
                } else {
                    query.append(" WHERE (").append("tb_prodotti").append(".").append("codice").append(" = '").append(search).append("' ");
                    if (!((GetByCodArtBarcodeOrder) filter).isOnlyCodArt()) {
                        query.append(" OR ").append("tb_barcode").append(".").append("barcode").append(" = '").append(search).append("' OR ").append("tb_prodotti").append(".").append("descrizione").append(" = '").append(search).append("'");
                    }
                }
                query.append(")");

                if (filter.isAbilitato()) {
                    query.append(" AND ").append("tb_prodotti").append(".").append("abilitato").append(" = 1");
                }

                if (filter.getIdCategoria() != 0) {
                    query.append(" AND ").append("tb_prodotti").append(".").append("id_categoria").append(" IN (").append(Utils.joinString(",", getIdSottoCategorieByPadre(filter.getIdCategoria()), String::valueOf)).append(")");
                }

                switch (((GetByCodArtBarcodeOrder) filter).getSearchTabacchi()) {
                    case SOLO_TABACCHI:
                        query.append(" AND ").append("tb_prodotti").append(".").append("tabacchi").append("= 1");
                        break;
                    case PER_MENU:
                        query.append(" AND ").append("tb_prodotti").append(".").append("tabacchi").append("= 0 AND ").append("tb_prodotti").append(".").append("tipo_menu").append(" = 0");
                        break;
                    case ESCLUDI_TABACCHI:
                        query.append(" AND ").append("tb_prodotti").append(".").append("tabacchi").append("= 0");
                        break;
                }

                switch (((GetByCodArtBarcodeOrder) filter).getOrderCollum()) {
                    case CODICE_ASC:
                        ordercondition = " order by tproduct." + "codice" + " ASC";
                        break;
                    case CODICE_DESC:
                        ordercondition = " order by tproduct." + "codice" + " DESC";
                        break;
                    case DESCRZIONE_ASC:
                        ordercondition = " order by tproduct." + "descProdotto" + " ASC";
                        break;
                    case DESCRZIONE_DESC:
                        ordercondition = " order by tproduct." + "descProdotto" + " DESC";
                        break;
                    case CATEGORIA_ASC:
                        ordercondition = " order by tproduct." + "descRaggruppa" + " ASC";
                        break;
                    case CATEGORIA_DESC:
                        ordercondition = " order by tproduct." + "descRaggruppa" + " DESC";
                        break;
                    case ABILITATO_ASC:
                        ordercondition = " order by tproduct." + "abilitato" + " ASC";
                        break;
                    case ABILITATO_DESC:
                        ordercondition = " order by  tproduct." + "abilitato" + " DESC";
                        break;
                    case DELIVERY_ASC:
                        ordercondition = " order by tproduct." + "wydelivery" + " ASC";
                        break;
                    case DELIVERY_DESC:
                        ordercondition = " order by tproduct." + "wydelivery" + " DESC";
                        break;
                }

                if (filter.getLimit() > 0) {
                    limit = " LIMIT " + filter.getLimit();
                }
            } else if (filter instanceof GetPreferiti) {
                query.append(" WHERE ").append("tb_prodotti").append(".").append("abilitato").append("= 1 AND ").append("tb_prodotti").append(".").append("preferito").append("= 1 ");

                if (getMaxOrdinamentoProdottiByPreferiti() != 0) {
                    ordercondition = " order by tproduct.ordinamento_preferito," + "tproduct." + "descProdotto" + " ASC";
                } else {
                    ordercondition = " order by tproduct." + "descProdotto" + " ASC";
                }
            } else if (filter instanceof GetLessOrdiniTabacchi) {
                query.append(" WHERE ").append("tabacchi").append(" = 1");
                if (filter.getIdCategoria() > 0)
                    query.append(" AND ").append("tb_prodotti").append(".").append("id_categoria").append(" = ").append(filter.getIdCategoria());

                if (!(((GetLessOrdiniTabacchi) filter).getIdList().isEmpty()))
                    query.append(" AND id NOT IN (").append(((GetLessOrdiniTabacchi) filter).getIdList()).append(")");

                ordercondition = " order by tproduct." + "codice" + " ASC";
            } else if (filter instanceof GetOnlyWithPlu) {
                query.append(" WHERE ").append("length(").append("plu").append(") = 4 ").append("ORDER BY ").append("Cast(").append("plu").append(" AS INTEGER)");
            }

            //// UNISCO LA QUERY COSTRUITA SOPRA CON I PULSANTI RELATIVI AI PRODOTTI /////////
            cursorProductSez = rawQuery("SELECT tproduct.*,tpulsante.* FROM (" + query + ") as tproduct LEFT JOIN (" + createQueryPulsanti() + ") as tpulsante  ON  tproduct.id = tpulsante.idriferimento AND tpulsante.tiporiferimento = " + PulsanteGui.TypeRif.PROD.ordinal() + ordercondition + limit);
            while (cursorProductSez.moveToNext()) {
                listProd.add(cursorToProdotto(cursorProductSez, true));
            }
        } catch (Exception e) {
            manageError(e);
            listProd = null;
        } finally {
            if (cursorProductSez != null) {
                cursorProductSez.close();
            }
        }
        return listProd;
    }

    /*
     * This method returns how many products belong to a category
     *
     * @param id_categoria the id of the category
     * @return the number of products found or 0
     */

    public int getHowManyProdctuByCategory(int id_categoria) {
        Cursor cursor = null;
        try {
            cursor = rawQuery("SELECT count(_id) FROM tb_prodotti WHERE id_categoria = ?", new String[]{String.valueOf(id_categoria)});
            while (cursor.moveToNext()) {
                return cursor.getInt(0);
            }
        } catch (Exception e) {
            manageError(e);
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return 0;
    }

    public synchronized void deleteSezioneMenuByIdMenu(long id) {
        String sectionByMenVenditaId = new StringBuilder("SELECT _id FROM ")
                .append("tb_sezioni_menu")
                .append(" WHERE ")
                .append("id_prod")
                .append(" = ")
                .append(id)
                .toString();

        getWritableDatabase().delete("tb_sezioni_prodotti_menu", "id_sezione" + " IN (" + sectionByMenVenditaId + ")", null);
        getWritableDatabase().delete("tb_sezioni_menu", "id_prod" + " = " + id, null);
    }

}
