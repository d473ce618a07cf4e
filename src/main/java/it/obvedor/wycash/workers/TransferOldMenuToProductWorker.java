/*
 * Converts every stored menu into a product in a new category, so each menu becomes a priced
 * product that keeps its on-screen button and its linked products. A progress dialog opens in
 * onPreExecute. doInBackground creates the category, reads menus, VAT rates, price lists and
 * menu-to-product links, then builds, prices and relinks one product per menu and counts the
 * successes. onPostExecute closes the dialog and reports that count, or an info message when it is
 * zero. The whole transfer is skipped, with a count of 0, unless existProductMenu reports true.
 */
package it.obvedor.wycash.workers;

import android.content.Context;
import android.os.AsyncTask;
import android.util.LongSparseArray;

import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.controllers.MessageController;
import it.obvedor.wycash.database.data.DBHandler;
import it.obvedor.wycash.dialogs.custom.CustomProgressDialog;
import it.obvedor.wycash.evalue.DialogType;
import it.obvedor.wycash.models.AliquotaIva;
import it.obvedor.wycash.models.GestioneMenuItem;
import it.obvedor.wycash.models.Listino;
import it.obvedor.wycash.models.cat.Categoria;
import it.obvedor.wycash.models.products.Prodotto;
import it.obvedor.wycash.models.products.PulsanteGui;

import java.util.ArrayList;
import java.util.Random;

public class TransferOldMenuToProductWorker extends AsyncTask<Void, Void, Integer> {
    private final Context mContext;
    private final DBHandler dbHandler;
    private CustomProgressDialog pd;

    public TransferOldMenuToProductWorker(Context context) {
        mContext = context;
        dbHandler = DBHandler.getInstance(context);
    }

    @Override
    protected void onPreExecute() {
        pd = new CustomProgressDialog(mContext);
        pd.setTitle("Trasformazioni menu");
        pd.setMessage("Operazione in corso");
        pd.show();
    }

    @Override
    protected Integer doInBackground(Void... voids) {
        // When this check is false nothing is written and onPostExecute shows the "no menu
        // updated" message.
        if (dbHandler.existProductMenu()) {
            int count = 0;
            String ext = "";
            int idCatProdMenu = -1;
            // Category creation is retried until newOrUpdateCategoria leaves an id other than -1
            // on the object. The first name is "MENU", and each retry appends ext parsed as a
            // number plus one, so successive attempts try different names.
            while (idCatProdMenu == -1) {
                Categoria catProdotto = new Categoria("MENU" + ext, "D", 0, 0, 0, 0, 0.0, null, 0);
                dbHandler.newOrUpdateCategoria(catProdotto);
                idCatProdMenu = catProdotto.getId();
                ext = String.valueOf(Utils.zeroIfNullOrEmptyToInt(ext) + 1);
            }
            ArrayList<GestioneMenuItem> selMenuList = dbHandler.getMenu("");
            // Every menu product gets the id of the first rate in the NONESENTE filter, so at
            // least one such rate must exist.
            int idAlNone = dbHandler.getAllAliquoteIva(AliquotaIva.FilterAliquota.NONESENTE).get(0).getId();
            LongSparseArray<ArrayList<Long>> idProdMenuList = dbHandler.getIdProdottiAssociatiMenu();
            ArrayList<Listino> listini = dbHandler.getAllListini(false);
            // nextInt(8000) gives 0..7999, and the cast truncates the product, so the offset is
            // 0..1719 (7999 * 0.215 = 1719.785). It is drawn once, before the loop.
            int offset = (int) (new Random().nextInt(8000) * 0.215);
            for (GestioneMenuItem menu : selMenuList) {
                // The product code is the menu id plus a random offset shared by all menus. For
                // example, id 5 with nextInt 4000 gives 5 + 860 = 865, so the code is "MN865".
                int number = menu.getId() + offset;
                Prodotto prodottoMenu = new Prodotto(0, "MN" + number, menu.getDescrizione(), menu.getDescrizione(), idAlNone, idCatProdMenu,
                        0, 1, 1, "", 0, 1, 0, 0, 0.0d, 0, 9999, 9999, 0,
                        0, 0, 0.0d, 0.0d, 0, "", 2, 0.0d, 0, 0, 0, 0, 0, 0, 0.0d);
                // A result that is not positive leaves this menu untouched: it gets no prices, no
                // button change, is not counted and is not passed to updateMenu.
                long id = dbHandler.newProduct(prodottoMenu, false);
                if (id > 0L) {
                    // The product gets the menu's amount as its price in every price list from
                    // getAllListini(false).
                    for (Listino l : listini) {
                        dbHandler.insertPriceListino(l.getId(), id, menu.getImporto());
                    }
                    PulsanteGui p = menu.getPulsanteGui();
                    if (p != null) {
                        // The menu's existing button is turned into a product button: its id is
                        // cleared to 0 and it is pointed at the new product id before being saved.
                        p.setTypeRif(PulsanteGui.TypeRif.PROD);
                        p.setId(0);
                        p.setIdAssociato(id);
                        dbHandler.newUpdateGuiPulsante(p);
                    }
                    // Products that were associated with this menu are reassigned to the new
                    // product id.
                    dbHandler.updateMenuProdotti(idProdMenuList.get(menu.getId(), new ArrayList<>()), id);
                    count++;
                    // The menu is updated only after its product, prices, button and links are
                    // written.
                    dbHandler.updateMenu(menu, true);
                }
            }
            return count;
        } else {
            return 0;
        }
    }

    @Override
    protected void onPostExecute(Integer count) {
        super.onPostExecute(count);
        // pd is created in onPreExecute, so it is checked for null and for being shown before
        // dismissing.
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }
        if (count == 0) {
            MessageController.generateMessage(mContext, null, DialogType.INFO, "Non è stato aggiornato nessun menu!");
        } else {
            MessageController.generateMessage(mContext, null, DialogType.SUCCESS, "Sono stati aggiornati : " + count + " menu!");
        }
    }
}
