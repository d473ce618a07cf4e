/*
 * Shared static helpers for the point-of-sale screens: number, barcode and fiscal-regime
 * conversions; grouping of sale-row trees before printing; turning a table's movements into stored
 * receipt rows; importing the tobacco catalogue; sending digital receipts; and rendering bitmaps
 * for customer displays. Table orders flow in one direction: MovimentoRisto trees become VenbanRow
 * trees through createVenbanRow, with variant rows folded into the price of their parent row, and
 * each step writes through DBHandler. Several methods share state through preferences: service
 * errors are kept as a JSON array under "error_show", and the demo counter is kept as a JSON
 * object under "movimenti_demo". copyTempDb, ripristinaTmpDb and removeTempDb share one
 * temp.sqlite path and are meant to be called in that order. Most helpers catch their own
 * exceptions, log them through DebugLogger, and return a neutral value such as 0, null, "" or
 * false.
 */
package it.obvedor.wycash.controllers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.text.InputType;
import android.text.TextPaint;
import android.text.method.PasswordTransformationMethod;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.FileProvider;
import androidx.gridlayout.widget.GridLayout;
import androidx.recyclerview.widget.RecyclerView;

import it.brasabex.kozenmonitor.SubLcdHelper;
import it.brasabex.library.network.HttpRequestMaker;
import it.brasabex.utilslibrary.DateController;
import it.brasabex.utilslibrary.Precision;
import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.R;
import it.obvedor.wycash.activities.WycashApplication;
import it.obvedor.wycash.database.data.DBHandler;
import it.obvedor.wycash.dialogs.custom.CustomDialog;
import it.obvedor.wycash.dialogs.custom.CustomOperationDialog;
import it.obvedor.wycash.dialogs.custom.CustomProgressDialog;
import it.obvedor.wycash.evalue.CondividiType;
import it.obvedor.wycash.evalue.ConfColori;
import it.obvedor.wycash.evalue.DialogType;
import it.obvedor.wycash.evalue.VersioneType;
import it.obvedor.wycash.interfaces.IAsyncLoading;
import it.obvedor.wycash.interfaces.IOperation;
import it.obvedor.wycash.interfaces.stampe.IOperationFiscal;
import it.obvedor.wycash.loggers.MainLogger;
import it.obvedor.wycash.models.AliquotaIva;
import it.obvedor.wycash.models.ItemErrorService;
import it.obvedor.wycash.models.ItemView;
import it.obvedor.wycash.models.MailOBJ;
import it.obvedor.wycash.models.MovimentoRisto;
import it.obvedor.wycash.models.RigaVenditaAbstract;
import it.obvedor.wycash.models.WycashModels;
import it.obvedor.wycash.models.activation.ActivationObject;
import it.obvedor.wycash.models.cat.Categoria;
import it.obvedor.wycash.models.cat.CategoriaPrint;
import it.obvedor.wycash.models.cat.ParametriCategorie;
import it.obvedor.wycash.models.cf.Configuration;
import it.obvedor.wycash.models.cf.ConfigurazioneColori;
import it.obvedor.wycash.models.modelli.ModelPrinter;
import it.obvedor.wycash.models.monitor.TextMonitorFiscale;
import it.obvedor.wycash.models.order.OrdineWydelivery;
import it.obvedor.wycash.models.products.Barcode;
import it.obvedor.wycash.models.products.Prodotto;
import it.obvedor.wycash.models.products.productfiltres.GetByCodArtBarcodeOrder;
import it.obvedor.wycash.models.products.productfiltres.GetById;
import it.obvedor.wycash.models.products.productfiltres.ProductFilter;
import it.obvedor.wycash.models.risto.Sala;
import it.obvedor.wycash.models.risto.Tavolo;
import it.obvedor.wycash.models.stampa.ItemStampaTallon;
import it.obvedor.wycash.models.users.Cassiere;
import it.obvedor.wycash.models.vendita.ItemDigitalVenban;
import it.obvedor.wycash.models.vendita.Venban;
import it.obvedor.wycash.models.vendita.VenbanRow;
import it.obvedor.wycash.utils.DebugLogger;
import it.obvedor.wycash.utils.TreeNode;
import it.obvedor.wycash.workers.QrCodeDigitalVenbanWorker;
import it.obvedor.wycash.workers.SendMailWorker;
import it.obvedor.wycash.workers.printer.FiscalReceiptDownloadTask;
import it.obvedor.wycash.workers.printer.tavolo.generics.CommandToFiscal;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WycashController {

    /**
     * Uppercase labels of the tobacco product categories. Being a public non-final array, any
     * caller can reassign its entries for every other user.
     */
    public static String[] descTabacchi = new String[]{"SIGARETTE", "SIGARETTI",
            "SIGARI", "TABACCO DA FIUTO O DA MASTICO",
            "TABACCO DA INALAZIONE SENZA COMBUSTIONE",
            "TRINCIATI PER PIPA", "TRINCIATI PER SIGARETTE",
            "ALTRI TABACCHI DA FUMO"};

    /**
     * stato is used directly as an index into the string-array resource, so a value outside
     * 0..length-1 throws ArrayIndexOutOfBoundsException.
     */
    public static String traduceStatoOrdineWyDelivery(Context context, int stato) {
        return context.getResources().getStringArray(R.array.spinnerstatoordine)[stato];
    }

    /**
     * Same lookup as the order-state label, on the order-type array; the same index range applies.
     */
    public static String traduceTipoOrdineWyDelivery(Context context, int stato) {
        return context.getResources().getStringArray(R.array.spinnertipoordine)[stato];
    }

    /**
     * Null or empty input gives 0. Otherwise the value is parsed and rounded half-up to two
     * decimals, so "12.346" becomes 12.35. Any exception is logged and gives 0 rather than
     * propagating.
     */
    public static double getDoubleFromString(String data, boolean isEmptyZero) {
        double toReturn = 0.0;
        try {
            if (data != null && !data.isEmpty()) {
                if (!isEmptyZero) {
                    // A string made only of spaces passes the isEmpty check above, so it is caught
                    // here and mapped to 0 instead of reaching parseDouble.
                    if (data.trim().isEmpty()) {
                        toReturn = 0;
                    } else {
                        toReturn = Double.parseDouble(data.trim());
                    }
                } else {
                    // With isEmptyZero set, parsing is left to Utils.zeroIfNullOrEmpty on the
                    // trimmed text.
                    toReturn = Utils.zeroIfNullOrEmpty(data.trim());
                }
            }
            return Precision.round(toReturn, 2, BigDecimal.ROUND_HALF_UP);
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
        }
        return 0;
    }

    /**
     * Reads the whole asset into a buffer sized by available() with a single read call, then
     * decodes it as UTF-8. An IOException is logged and gives null, which importaTabacchi checks
     * before parsing.
     */
    public static String loadJSONFromAsset(Context context, String path) {
        String json = null;
        try {
            InputStream is = context.getAssets().open(path);
            byte[] buffer = new byte[is.available()];
            is.read(buffer);
            is.close();
            json = new String(buffer, StandardCharsets.UTF_8);

        } catch (IOException ex) {
            DebugLogger.getInstance().writeException(ex);
            return null;
        }
        return json;
    }

    /**
     * Turns an "RFnn" regime code into a zero-based index, so "RF05" becomes 5 - 1 = 4. A null or
     * non-numeric key is logged and gives 0, which is also the index of RF01.
     */
    public static int traduceRegimeFiscaleToInt(String key) {
        try {
            return Integer.parseInt(key.replace("RF", "")) - 1;
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
        }
        return 0;
    }

    /**
     * Inverse of traduceRegimeFiscaleToInt. The index is shifted back to 1-based and zero-padded
     * below 10, so 4 becomes "RF05" and 10 becomes "RF11".
     */
    public static String traduceIntToRegimeFiscale(int key) {
        key = key + 1;
        return key <= 9 ? ("RF0" + key) : ("RF" + key);
    }

    /**
     * A barcode counts as a weight barcode only when its trimmed length is 13 and it starts with
     * "2". A null barcode throws NullPointerException inside the try, which is logged and gives
     * false.
     */
    public static boolean isPesoBarcode(String barcode) {

        try {
            if (barcode.trim().length() == 13) {//codice barcode peso
                return barcode.substring(0, 1).equalsIgnoreCase("2");
            }
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
        }
        return false;
    }

    /**
     * Takes the six characters at indices 1 to 6 as the product code. For "2123456789012" that is
     * "123456". A string shorter than 7 characters throws, which is logged and gives null.
     */
    public static String getCodiceProdottoFromPesoBarcode(String barcode) {
        try {
            return barcode.substring(1, 7);
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
        }
        return null;
    }

    /**
     * Takes the five characters at indices 7 to 11 as the weight value, leaving out the final
     * character. For "2123456789012" that is "78901". A string shorter than 12 characters gives
     * null.
     */
    public static String getPesoValoreFromPesoBarcode(String barcode) {
        try {
            return barcode.substring(7, 12);
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
        }
        return null;
    }

    /**
     * When a title is given, testo becomes the subtitle under it. Without a title, testo itself is
     * used as the title and no subtitle is set.
     */
    public static void showAlertDialog(String testo, String titolo, Context context, DialogType type) {

        CustomDialog customDialog = new CustomDialog(context);
        if (titolo != null && !titolo.isEmpty()) {
            customDialog.setTitle(titolo);
            customDialog.setSubtitle(testo);
        } else {
            customDialog.setTitle(testo);
        }
        customDialog.setType(type);
        customDialog.show();
    }

    /**
     * Maps an RF code to its Italian description. An unknown code gives "", and a null code throws
     * NullPointerException from the string switch.
     */
    public static String getRegimeFiscaleByCode(String code) {
        switch (code) {
            case "RF01":
                return "Ordinario";
            case "RF02":
                return "Contribuenti minimi (art. 1, c.96-117, L. 244/2007)";
            case "RF03":
                return "Nuove iniziative produttive (art.13, L. 388/2000)";
            case "RF04":
                return "Agricoltura e attività connesse e pesca (artt. 34 e 34-bis, D.P.R. 633/1972)";
            case "RF05":
                return "Vendita sali e Tabacchi (art. 74, c.1, D.P.R. 633/1972)";
            case "RF06":
                return "Commercio dei fiammiferi (art. 74, c.1, D.P.R. 633/1972)";
            case "RF07":
                return "Editoria (art. 74, c.1, D.P.R. 633/1972)";
            case "RF08":
                return "Gestione di servizi di telefonia pubblica (art. 74, c.1, D.P.R. 633/1972)";
            case "RF09":
                return "Rivendita di documenti di trasporto pubblico e di sosta (art. 74, c.1, D.P.R. 633/1972)";
            case "RF10":
                return "Intrattenimenti, giochi e altre attività di cui alla tariffa allegata al D.P.R. n. 640/72 (art. 74, c.6, D.P.R. 633/1972)";
            case "RF11":
                return "Agenzie di viaggi e turismo (art. 74-ter, D.P.R. 633/1972)";
            case "RF12":
                return "Agriturismo (art. 5, c.2, L. 413/1991)";
            case "RF13":
                return "Vendite a domicilio (art. 25-bis, c.6, D.P.R. 600/1973)";
            case "RF14":
                return "Rivendita di beni usati, di oggetti d’arte, d’antiquariato o da collezione (art. 36, D.L. 41/1995)";
            case "RF15":
                return "Agenzie di vendite all’asta di oggetti d’arte, antiquariato o da collezione (art. 40-bis, D.L. 41/1995)";
            case "RF16":
                return "IVA per cassa P.A. (art. 6, c.5, D.P.R. 633/1972)";
            case "RF17":
                return "IVA per cassa (art. 32-bis, D.L. 83/2012)";
            case "RF18":
                return "Altro";
            case "RF19":
                return "Forfettario (art.1, c. 54-89, L. 190/2014)";
        }
        return "";
    }

    /**
     * Computes a modulo-10 check digit and appends it to the barcode. Digits are read right to
     * left and weighted 3, 1, 3, and so on, and the digit is the gap up to the next multiple of
     * ten. For "123": 3*3 + 2*1 + 1*3 = 14, the next multiple is 20, so the result is "1236". A
     * non-digit character is logged and gives "".
     */
    public static String calcutateCheckDigit(String barcode) {
        int pari = 1;
        try {
            StringBuilder newCod = new StringBuilder();
            newCod.append(barcode);
            String reverse = newCod.reverse().toString();

            int totale = 0;
            for (int i = 0; i < reverse.length(); i++) {
                // Reversed index 0 (the rightmost digit) is weighted 3 and index 1 is weighted 1.
                // The starting value of pari is always overwritten here.
                pari = (i + 1) % 2 == 0 ? 1 : 3;
                totale = totale + (Integer.parseInt(String.valueOf(reverse.charAt(i))) * pari);
            }

            // Math.ceil(totale / 10f) * 10 rounds up to the next multiple of ten; a sum that is
            // already a multiple stays as it is, so its check digit is 0.
            int prossimo = totale % 10 == 0 ? totale : (int) ((Math.ceil(totale / 10f) * 10));

            barcode = barcode + (prossimo - totale);

            return barcode;
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
        }
        return "";
    }


    /**
     * Whole quantities other than 1 are split into that many separate rows built with the copy
     * constructor, so that each piece gets its own ticket. Fractional quantities such as 0.5 and a
     * quantity of exactly 1 are kept as a single row. A whole quantity of 0 or below passes the
     * test but runs the loop zero times, so the row is dropped.
     */
    public static ArrayList<ItemStampaTallon> expandRowTallon(ArrayList<ItemStampaTallon> tallons) {
        ArrayList<ItemStampaTallon> tallonToReturn = new ArrayList<>();
        for (ItemStampaTallon t : tallons) {
            if (t.getQty() != 1 && t.getQty() % 1 == 0) { //sdoppio articolo
                for (int i = 0; i < t.getQty(); i++) {
                    tallonToReturn.add(new ItemStampaTallon(t));
                }
            } else {
                tallonToReturn.add(t);
            }
        }
        return tallonToReturn;
    }

    /**
     * Rebuilds one node with the same value object. Sale-row children are processed recursively.
     * Variant children are either folded into the parent's price (mergeVarianti) or kept as
     * processed children. Children that are neither sale rows nor variants are left out of the
     * result. Folding changes the value of the input node, and that same object is shared by the
     * returned node.
     */
    private static <T extends RigaVenditaAbstract> TreeNode<T> raggruppaMovimentiItem(TreeNode<T> t, boolean mergeVarianti) {
        TreeNode<T> temp = new TreeNode<T>(t.getValue(), null);
        for (TreeNode<T> child : t.getChildren()) {
            if (child.getValue().isRowVendita())
                temp.addChild(raggruppaMovimentiItem(child, mergeVarianti));
            else if (child.getValue().isVariante()) {
                if (mergeVarianti) {
                    // Folding example: row total 9.00, qty 2, discount 10 and a variant total of
                    // 0.90 give total 9.90. The pre-discount amount is 9.90 * 100 / 90 = 11.0, so
                    // prezzo = 5.5 and prezzoScontato = 5.5 - 0.55 = 4.95. Prices here are kept to
                    // five decimals.
                    t.getValue().setTotale(t.getValue().getTotale() + child.getValue().getTotale());
                    double prezzoTot = Precision.round((t.getValue().getTotale() * 100) / (100 - t.getValue().getSconto()),
                            5, BigDecimal.ROUND_HALF_UP);
                    t.getValue().setPrezzo(Precision.round(prezzoTot / t.getValue().getQty(), 5, BigDecimal.ROUND_HALF_UP));
                    t.getValue().setPrezzoScontato(Utils.substract(t.getValue().getPrezzo(), (t.getValue().getPrezzo() * t.getValue().getSconto()) / 100));
                } else {
                    temp.addChild(raggruppaMovimentiItem(child, mergeVarianti));
                }
            }
        }
        return temp;
    }

    /**
     * Returns an empty tree unless the input has children and the first one holds a
     * RigaVenditaAbstract. Rows of type ME or RE, rows with a fractional quantity and rows with
     * children take the first branch. Plain rows with a whole quantity and no children take the
     * grouping branch when raggruppa is set. Matching rows have their quantities summed into the
     * first occurrence, so two separate rows of the same item with qty 1 become one row with qty
     * 2.
     */
    public static <T extends RigaVenditaAbstract> TreeNode<T> raggruppaMovimenti(TreeNode<T> values, boolean raggruppa, boolean raggruppaVarianti) {
        if (values != null && !values.isEmpty() && (values.isEmpty() || values.findNodeAtPosition(0).getValue() instanceof RigaVenditaAbstract)) {
            TreeNode<T> toReturn = new TreeNode<>();
            for (TreeNode<T> node : values.getChildren()) {
                if (node.getValue().getTipo().equalsIgnoreCase("ME") ||
                        node.getValue().getTipo().equalsIgnoreCase("RE") ||
                        node.getValue().getQty() % 1 != 0 || node.hasChildren()) {
                    // Only rows with children, a whole quantity and a type other than ME or RE can
                    // be merged here; ME, RE and fractional rows are always added on their own.
                    if (!node.getValue().getTipo().equalsIgnoreCase("ME") &&
                            !node.getValue().getTipo().equalsIgnoreCase("RE") &&
                            node.getValue().getQty() % 1 == 0 && node.hasChildren()) {
                        TreeNode<T> tempNode = raggruppaMovimentiItem(node, raggruppaVarianti);
                        if (raggruppaVarianti) {
                            // The match compares against tempNode, whose price already includes
                            // any folded variants. Two rows of the same product therefore merge
                            // only when their variants add up to the same price. Prices are
                            // compared with exact double equality.
                            TreeNode<T> nodeExists = toReturn.findNodeBy(f -> f.getPrezzo() == tempNode.getValue().getPrezzo() &&
                                    f.getPrezzoScontato() == tempNode.getValue().getPrezzoScontato() &&
                                    f.getIdProdotto() == tempNode.getValue().getIdProdotto() &&
                                    f.getDescrizioneProdotto().equalsIgnoreCase(node.getValue().getDescrizioneProdotto()) &&
                                    f.getTipo().equalsIgnoreCase(tempNode.getValue().getTipo()));
                            if (nodeExists != null && nodeExists.getValue() != null) {
                                // Only the quantity of the existing node is updated. Its totale
                                // and its children are left as they were.
                                nodeExists.getValue().updateQty(node.getValue().getQty() + nodeExists.getValue().getQty());
                            } else {
                                toReturn.addChild(tempNode);
                            }
                        } else {
                            toReturn.addChild(tempNode);
                        }
                    } else {
                        toReturn.addChild(raggruppaMovimentiItem(node, raggruppaVarianti));
                    }
                } else {
                    if (raggruppa) {
                        // Candidates must be group rows and must match on price, discounted price,
                        // product id, description and type. The check below also requires that the
                        // existing match has no children.
                        TreeNode<T> nodeExists = toReturn.findNodeBy(f -> f.isRowGroup() &&
                                f.getPrezzo() == node.getValue().getPrezzo() &&
                                f.getPrezzoScontato() == node.getValue().getPrezzoScontato() &&
                                f.getIdProdotto() == node.getValue().getIdProdotto() &&
                                f.getDescrizioneProdotto().equalsIgnoreCase(node.getValue().getDescrizioneProdotto()) &&
                                f.getTipo().equalsIgnoreCase(node.getValue().getTipo()));
                        // The code treats a returned node whose value is null as "no match found"
                        // and then adds a new child.
                        if (nodeExists.getValue() != null && !nodeExists.hasChildren()) {
                            nodeExists.getValue().updateQty(node.getValue().getQty() + nodeExists.getValue().getQty());
                        } else {
                            toReturn.addChild(raggruppaMovimentiItem(node, raggruppaVarianti));
                        }
                    } else {
                        toReturn.addChild(raggruppaMovimentiItem(node, raggruppaVarianti));
                    }
                }
            }
            return toReturn;
        }
        return new TreeNode<>();
    }

    /**
     * Builds a new tree from the children of t, reusing the child nodes and changing their values
     * in place. ME rows and fractional-quantity rows are copied over unchanged. All O rows
     * collapse into one node, and all SRV rows into another. Other rows merge when
     * getMovimentoRistoEqueal finds an equivalent row in the same turn; their qty and totale are
     * then summed, and so are those of variants with the same description.
     */
    public static TreeNode<MovimentoRisto> raggruppaMovimentiVariantiETurno(TreeNode<MovimentoRisto> t) {
        TreeNode<MovimentoRisto> temp = new TreeNode<>();
        for (TreeNode<MovimentoRisto> child : t.getChildren()) {
            MovimentoRisto movTwo = child.getValue();
            if (movTwo.getTipo().equalsIgnoreCase("ME") ||
                    movTwo.getQty() % 1 != 0) {
                temp.addChild(child);
            } else {
                if (movTwo.getTipo().equalsIgnoreCase("O") ||
                        movTwo.getTipo().equalsIgnoreCase("SRV")) {
                    // Only the type is compared, so every O row (or every SRV row), whatever its
                    // product, adds into the first row of that type already placed in temp.
                    TreeNode<MovimentoRisto> tempChild = temp.findNodeBy(f -> f.getTipo().equalsIgnoreCase(movTwo.getTipo()));
                    MovimentoRisto movOne = tempChild.getValue();
                    if (movOne == null) {
                        temp.addChild(child);
                    } else {
                        movOne.setQty(movOne.getQty() + movTwo.getQty());
                        movOne.setTotale(movOne.getTotale() + movTwo.getTotale());
                    }
                } else {
                    // findTreeNodeBy applies its predicate to whole nodes, because the equality
                    // check needs the variant children as well as the value.
                    TreeNode<MovimentoRisto> movExists = temp.findTreeNodeBy(tw -> getMovimentoRistoEqueal(child, tw));
                    if (movExists != null && movExists.getValue() != null) {
                        MovimentoRisto movOne = movExists.getValue();
                        movOne.setQty(movOne.getQty() + movTwo.getQty());
                        movOne.setTotale(movOne.getTotale() + movTwo.getTotale());

                        // varTwo runs over the variants already kept and varOne over the variants
                        // of the incoming row. Each kept variant absorbs every incoming variant
                        // whose description matches.
                        for (TreeNode<MovimentoRisto> varTwo : movExists.getChildren()) {
                            for (TreeNode<MovimentoRisto> varOne : child.getChildren()) {
                                if (varOne.getValue().getDescrizioneProdotto().equalsIgnoreCase(varTwo.getValue().getDescrizioneProdotto())) {
                                    varTwo.getValue().setTotale(varTwo.getValue().getTotale() + varOne.getValue().getTotale());
                                    varTwo.getValue().setQty(varTwo.getValue().getQty() + varOne.getValue().getQty());
                                }
                            }
                        }
                    } else {
                        temp.addChild(child);
                    }
                }
            }
        }
        return temp;
    }

    /**
     * Runs the turn-and-variant grouping on each category's movement tree and replaces that tree
     * through resetMov. The categories in the list are changed in place.
     */
    public static void raggruppaMovimentiVariantiETurnoPerCat(ArrayList<CategoriaPrint> categorie) {

        for (CategoriaPrint categoria : categorie) {
            categoria.resetMov(raggruppaMovimentiVariantiETurno(categoria.getListMovAss()));
        }

    }

    /**
     * Two movements count as equal when they share product id, description (case-insensitive) and
     * turn number, but have different ids. Their variant children must also match by description.
     * uguale starts at -1, so when the keys differ it can never equal a child count and the result
     * is false.
     */
    private static boolean getMovimentoRistoEqueal(TreeNode<MovimentoRisto> one, TreeNode<MovimentoRisto> two) {
        int uguale = -1;
        if (one.getValue().getIdProdotto() == two.getValue().getIdProdotto() &&
                one.getValue().getDescrizioneProdotto().equalsIgnoreCase(two.getValue().getDescrizioneProdotto()) &&
                one.getValue().getnTurno() == two.getValue().getnTurno() &&
                one.getValue().getId() != two.getValue().getId()) {
            // Different variant counts can never be equal, so this returns early before the
            // description check.
            if (one.getChildren().size() != two.getChildren().size()) {
                return false;
            }
            int check = 0;
            // Counts the variants of one that have at least one variant in two with the same
            // description. With [EXTRA, NO ONION] against [NO ONION, EXTRA] the count is 2, so
            // they are equal. Order does not matter, and with repeated descriptions [A, A] also
            // matches [A, B].
            for (TreeNode<MovimentoRisto> varOne : one.getChildren()) {
                for (TreeNode<MovimentoRisto> varTwo : two.getChildren()) {
                    if (varOne.getValue().getDescrizioneProdotto().equalsIgnoreCase(varTwo.getValue().getDescrizioneProdotto())) {
                        check++;
                        break;
                    }
                }
            }
            uguale = check;
        }
        return uguale == one.getChildren().size();
    }

    /**
     * True only when free space is strictly above 512 MB as reported by Utils.getFreeSpaceMB;
     * exactly 512 gives false.
     */
    public static boolean checkNecessarySpace() {
        return (512L < Utils.getFreeSpaceMB());
    }

    /**
     * Walks the receipt-row tree and inserts a table movement for each row, tied to the table, its
     * room and its current bill, with both date fields set to today. When the insert succeeds, the
     * new movement id is written back onto the VenbanRow.
     */
    public static void venbanRowToMovToTavolo(DBHandler dbHandler, TreeNode<VenbanRow> rows, Tavolo tavolo) {
        rows.doOperationTree((item, parent) -> {
            MovimentoRisto m = new MovimentoRisto(
                    item.getIdProdotto(),
                    item.getIdIva(),
                    item.getIdListino(),
                    item.getIdCassiere(),
                    item.getStampato() ? 1 : 0,
                    item.getRiferimento(),
                    0,
                    tavolo.getId(),
                    tavolo.getIdSala(),
                    item.getTipo(),
                    item.getDescrizioneProdotto(),
                    item.getBarcode(),
                    item.getSconto(),
                    item.getQty(),
                    item.getPrezzo(),
                    item.getPrezzoScontato(),
                    item.getTotale(),
                    DateController.internToday(),
                    DateController.internToday(),
                    "",
                    tavolo.getCurrentConto().getConto(),
                    1,
                    1,
                    "",
                    0,
                    "",
                    0,
                    0L,
                    item.getIdCameriere()
            );
            // Child rows point to their parent's id instead of their own riferimento. This id is
            // only meaningful once the parent has itself been inserted and had its id set below.
            if (parent != null)
                m.setRiferimento(parent.getId());
            // If the insert returns 0 or less, the row keeps its old id, and any child processed
            // afterwards links to that id.
            if (dbHandler.newMovimentoRisto(m) > 0) {
                item.setId(m.getId());
            }
        });
    }

    /**
     * Replaces the tobacco catalogue with the contents of the asset file "tabacchi.json". Existing
     * tobacco data is erased first. Then, for each entry, a category is found or created, a
     * tobacco product is found or created, and its barcodes are added. The progress maximum is set
     * on the UI thread, so context must be an Activity. The method returns false only when the
     * asset cannot be read; malformed JSON throws JSONException to the caller.
     */
    public static boolean importaTabacchi(Context context, DBHandler dbHandler, CustomProgressDialog customProgressDialog, int idAliquota, int idListino, IAsyncLoading<Integer> asyncLoading) throws JSONException {
        String StrJson = loadJSONFromAsset(context, "tabacchi.json");

        if (StrJson != null) {
            JSONArray jArray = new JSONArray(StrJson);
            // The old tobacco data is erased before any entry is parsed, so an exception part-way
            // through leaves only the entries imported so far.
            dbHandler.ereaseTabacchi();
            ((Activity) context).runOnUiThread(() -> customProgressDialog.setMax(jArray.length()));

            for (int i = 0; i < jArray.length(); i++) {

                JSONObject jObj = jArray.getJSONObject(i);
                Categoria catTabacchi;
                catTabacchi = new Categoria(Utils.fixStringAndAccents(jObj.getString("categoria").toUpperCase()),
                        "", 0, 0, 0, 0, 0.0, ParametriCategorie.TABACCO_CAT(), 0);
                int idRaggr = dbHandler.checkExistsRaggruppamento(catTabacchi);
                if (idRaggr <= 0) {
                    // newOrUpdateCategoria answers 0 on success and leaves the new id on the category.
                    idRaggr = dbHandler.newOrUpdateCategoria(catTabacchi) == 0 ? catTabacchi.getId() : -1;
                }
                if (idRaggr > 0) {//importo prodotto dentro ragg

                    Prodotto prodotto = dbHandler.getProduct(new GetByCodArtBarcodeOrder(
                            jObj.getString("codice").toUpperCase(Locale.getDefault()),
                            ProductFilter.SearchTipo.ANCHE_TABACCHI,
                            false, false));

                    // A product found by code but not flagged as tobacco is not reused; -1 makes a
                    // new tobacco product be created with the same code.
                    long idNewProd = (prodotto != null && prodotto.getTabacchi()) ? prodotto.getId() : -1;

                    if (idNewProd == -1) {
                        // Example: with pezzixconf 20 and importo 5.50, price = 110.000 and
                        // priceUnit = 10 / 20 = 0.500. A pezzixconf of 0 gives priceUnit 0.0
                        // instead of dividing by zero.
                        double price = Precision.round((jObj.getInt("pezzixconf") * jObj.getDouble("importo")), 3, BigDecimal.ROUND_HALF_UP);
                        double priceUnit = Precision.round((jObj.getInt("pezzixconf") != 0 ? (10.0 / jObj.getInt("pezzixconf")) : 0.0), 3, BigDecimal.ROUND_HALF_UP);

                        prodotto = new Prodotto(0,
                                jObj.getString("codice").toUpperCase(Locale.getDefault()),
                                jObj.getString("descrizione").toUpperCase(Locale.getDefault()),
                                jObj.getString("descrizione").toUpperCase(Locale.getDefault()),
                                idAliquota, idRaggr, 1, 1, 0, "", 0, 0, 0, 0,
                                jObj.getDouble("mol"), 1, 0, 0, 0, 0, jObj.getInt("pezzixconf"),
                                price, priceUnit, 0, "", 0, 0.0, 0, 0, 0,
                                0, 0, 0, 0.0);
                        idNewProd = dbHandler.newProduct(
                                prodotto, false);
                        if (idNewProd != -1) {
                            // The price-list entry stores the per-piece importo, not the package
                            // price computed above.
                            dbHandler.insertPriceListino(idListino, idNewProd, jObj.getDouble("importo"));
                        }
                    }

                    // Barcodes are added both for newly created products and for tobacco products
                    // that already existed.
                    if (idNewProd > 0 && jObj.has("barcodes")) {

                        ArrayList<Barcode> barcodes = new ArrayList<>();
                        Barcode codice;
                        JSONArray arrayBarcodes = jObj.getJSONArray("barcodes");
                        for (int z = 0; z < arrayBarcodes.length(); z++) {
                            codice = new Barcode(0, idNewProd, arrayBarcodes.getString(z), 1);
                            barcodes.add(codice);
                        }
                        dbHandler.multipleInsertBarcode(barcodes, idNewProd);

                    }

                }
                // i is the zero-based index of the entry just processed, so the last update
                // reports length - 1.
                if (asyncLoading != null) {
                    asyncLoading.update(i);
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Marks one delivery order as out for delivery on the remote service, then updates the local
     * order status only after a response with code 200. A missing connection, a non-200 code, a
     * null response or any exception is written to the cashier's log; nothing is returned or
     * thrown.
     */
    public static void UpdateInConsegnaOrdineWydelivery(Context context, Cassiere cassiere,final long idOrdine) {
        try {
            if (Utils.internetAvailability()) {
                DBHandler dbHandler = DBHandler.getInstance(context);
                ActivationObject ao = WycashApplication.getAo(context);
                String deviceToken = Utils.getDeviceId(context);
                JSONObject jObj = new JSONObject();
                // The device token and the authorisation code are URL-encoded before being placed
                // in the JSON body.
                jObj.put("DeviceToken", URLEncoder.encode(deviceToken, "utf-8"));
                jObj.put("AuthToken", URLEncoder.encode(ao.getAuthCode(), "utf-8"));

                JSONArray ja = new JSONArray();
                ja.put(idOrdine);
                // Ids is sent as a string holding a JSON array, for example "[42]", not as a
                // nested JSON array.
                jObj.put("Ids", ja.toString());
                // 30 = stato "in consegna"
                jObj.put("Status", URLEncoder.encode(String.valueOf(OrdineWydelivery.CONSEGNA), "utf-8"));

                JSONObject response = HttpRequestMaker.getInstance(DebugLogger.getInstance()).makeJPostRequest(ApiController.getWydeliveryOrdersChangeStatus(), jObj, null).getJsonObject();
                if (response != null) {
                    if (response.getInt("code") == 200) {
                        // The same one-element array is passed to the local update, so only this
                        // order changes status locally.
                        dbHandler.updateStatusOrdersEstore(ja, OrdineWydelivery.CONSEGNA);
                        MainLogger.getInstance(context).writeLog(cassiere,"UPDATE REMOTE STATUS ORDINE ESTORE - STATO AGGIORNATO IN CONSEGNA");

                    } else {
                        MainLogger.getInstance(context).writeLog(cassiere,"UPDATE REMOTE STATUS ORDINE ESTORE - ERROR " + response.getInt("code") + " " + response.getString("message"));
                    }
                } else {
                    MainLogger.getInstance(context).writeLog(cassiere,"UPDATE REMOTE STATUS ORDINE ESTORE - GENERIC ERROR");
                }
            } else {
                MainLogger.getInstance(context).writeLog(cassiere,"UPDATE REMOTE STATUS ORDINE ESTORE - NO INTERNET CONNECTION");
            }

        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
            MainLogger.getInstance(context).writeLog(cassiere, "UPDATE REMOTE STATUS ORDINE ESTORE - ERRORE " + e.getMessage());
        }
    }

    /**
     * Converts a table's movement tree into stored receipt rows. Each top-level movement becomes a
     * row. Its V children are folded into that row's price, and its other children become sub-rows
     * that point to the row's id, with their own children folded in as variants. Movements that
     * createVenbanRow rejects are skipped. If a row's insert fails, the whole subtree under it is
     * skipped too. id is passed on as the cashier id for every row.
     */
    public static TreeNode<VenbanRow> getVenbanRow(Context context, Tavolo currentTable, long id, TreeNode<MovimentoRisto> listRow) {
        DBHandler dbHandler = DBHandler.getInstance(context);
        VenbanRow venbanRow;
        TreeNode<VenbanRow> vbRows = new TreeNode<>();
        for (TreeNode<MovimentoRisto> row : listRow.getChildren()) {
            venbanRow = createVenbanRow(row.getValue(), currentTable, id, dbHandler);

            if (venbanRow == null)
                continue;

            TreeNode<VenbanRow> vb = new TreeNode<>(venbanRow, null);
            // The parent must be inserted first, because sub-rows read its generated id for their
            // riferimento.
            if (dbHandler.newVenbanRowAndUpdateRef(venbanRow) > 0) {
                vbRows.addChild(vb);
                for (TreeNode<MovimentoRisto> child : row.getChildren()) {
                    if (child.getValue().getTipo().equalsIgnoreCase("V")) {
                        updateVenbanrowWithVar(vb, child.getValue(), currentTable, id, dbHandler);
                    } else {
                        venbanRow = createVenbanRow(child.getValue(), currentTable, id, dbHandler);
                        if (venbanRow == null)
                            continue;
                        venbanRow.setRiferimento(vb.getValue().getId());
                        TreeNode<VenbanRow> subVb = new TreeNode<>(venbanRow, null);
                        if (dbHandler.newVenbanRowAndUpdateRef(venbanRow) > 0) {
                            vb.addChild(subVb);
                            // Every grandchild is folded as a variant, whatever its type.
                            for (TreeNode<MovimentoRisto> sub : child.getChildren())
                                updateVenbanrowWithVar(subVb, sub.getValue(), currentTable, id, dbHandler);
                        }
                    }
                }
            }

        }
        return vbRows;
    }

    /**
     * Adds a variant's total to its parent row and recalculates the parent's unit price and
     * discounted price from the new total, rounded to two decimals. The parent row is saved again
     * and the variant is attached only in memory. Example: total 8.00, qty 2, discount 20, plus a
     * variant of 0.80 gives total 8.80, pre-discount 11.00, prezzo 5.50 and prezzoScontato 4.40.
     */
    private static void updateVenbanrowWithVar(TreeNode<VenbanRow> vb, MovimentoRisto var, Tavolo currentTable, long id, DBHandler db) {
        VenbanRow row = vb.getValue();
        VenbanRow varSub = createVenbanRow(var, currentTable, id, db);
        // A variant rejected by createVenbanRow (type C or missing VAT) leaves the parent row
        // untouched.
        if (varSub == null)
            return;

        row.setTotale(row.getTotale() + var.getTotale());
        double prodTotPrice = Precision.round((row.getTotale() * 100) / (100 - row.getSconto()), 2, BigDecimal.ROUND_HALF_UP);
        prodTotPrice = Precision.round((prodTotPrice / row.getQty()), 2, BigDecimal.ROUND_HALF_UP);
        row.setPrezzo(prodTotPrice);
        prodTotPrice = Precision.round(row.getPrezzo() - ((row.getPrezzo() * row.getSconto()) / 100), 2, BigDecimal.ROUND_HALF_UP);
        row.setPrezzoScontato(prodTotPrice);
        db.updateVenbanRowById(row);
        vb.addChild(varSub);
    }

    /**
     * Wraps a single deposit row under an empty root, the same tree shape the movement helpers
     * expect.
     */
    public static TreeNode<MovimentoRisto> createAcconto(Context context, Configuration configuration, int idListino, int idCassiere, Tavolo tavolo, Sala sala, double importo, String note) {
        TreeNode<MovimentoRisto> toReturn = new TreeNode<>();
        toReturn.addChild(new TreeNode<>(createRowAcconto(context, false, configuration, idListino, idCassiere, tavolo, sala, importo, note), null));
        return toReturn;
    }

    /**
     * Builds one deposit movement for the table. It has product id -1, quantity 1, and price,
     * discounted price and total all equal to importo. The description is "ACCONTO DEL" followed
     * by today's date. A reversal negates the amount and uses type "SC" instead of "VE", so 20.00
     * becomes -20.00.
     */
    public static MovimentoRisto createRowAcconto(Context context, boolean isStorno, Configuration configuration, int idListino, int idCassiere, Tavolo tavolo, Sala sala, double importo, String note) {
        if (isStorno) {
            importo = -importo;
        }
        return new MovimentoRisto(
                -1,
                configuration.getIdIvaAcconto(),
                idListino,
                idCassiere,
                1,
                0,
                0,
                tavolo.getId(),
                sala.getId(),
                isStorno ? "SC" : "VE",
                "ACCONTO DEL " + DateController.getInstance(context).todayCurrentPatternData(),
                "",
                0,
                1,
                importo,
                importo,
                importo,
                DateController.internToday(),
                DateController.internToday(),
                note,
                tavolo.getCurrentNConto(),
                1,
                1,
                "",
                0,
                "",
                0,
                0L, 0);
    }

    /**
     * Returns null for type C movements and when no VAT rate can be found; callers then skip the
     * movement. Type P is stored as VE, and every other type is kept. For takeaway or delivery
     * tables, the product's takeaway VAT rate replaces the movement's own rate when its id is
     * positive.
     */
    private static VenbanRow createVenbanRow(MovimentoRisto mov, Tavolo currentTable, long idCassiere, DBHandler dbHandler) {
        if (mov.getTipo().equalsIgnoreCase("C"))
            return null;
        DebugLogger.getInstance().write("PRODOTTO", mov.getDescrizioneProdottoEcr() + " " + mov.getTipo());
        String tipo = mov.getTipo().equalsIgnoreCase("P") ? "VE" : mov.getTipo();
        AliquotaIva tempIva = null;
        Prodotto product;
        if (currentTable.isTipoAspDom() && (product = dbHandler.getProduct(new GetById(mov.getIdProdotto()))) != null) {
            if (product.getIdIvaAsporto() > 0) {
                tempIva = dbHandler.getAliquotaIvaById(product.getIdIvaAsporto());
            }
        }

        // The movement's own VAT id is used when the table is not takeaway or delivery, when the
        // product is not found, or when it has no takeaway rate.
        AliquotaIva ivaProd = tempIva == null ? dbHandler.getAliquotaIvaById(mov.getIdIva()) : tempIva;
        if (ivaProd == null) {
            return null;
        }
        return new VenbanRow(mov, idCassiere, tipo, ivaProd);
    }

    /**
     * Decrements stock once for each value returned by toValueList. An empty tree does nothing.
     */
    public static <T extends RigaVenditaAbstract> void AggiornaScorte(DBHandler dbHandler, TreeNode<T> item) {
        if (!item.isEmpty()) {
            for (T value : item.toValueList()) {
                dbHandler.decrementaScorta(value);
            }
        }
    }

    /**
     * Runs CommandToFiscal through execute(). Its result reaches the caller only through the
     * delegate.
     */
    public static void launchCommandMessageToFiscal(Context context, String command, String comando, IOperationFiscal delegate) {
        CommandToFiscal commandToFiscal = new CommandToFiscal(context, command, comando, delegate);
        commandToFiscal.execute();
    }

    /**
     * Copies the given file to temp.sqlite in the app's databases folder, under
     * /data/data/<package>/databases. The restore step reads the same file. Returns false when the
     * copy throws IOException.
     */
    public static boolean copyTempDb(Context context, File file) {
        File dbTemp = new File(Environment.getDataDirectory().getAbsolutePath()
                + File.separator
                + "data/"
                + context.getPackageName()
                + "/databases/"
                + "temp.sqlite");

        try {
            Utils.copyFile(file,dbTemp);
        } catch (IOException e) {
            DebugLogger.getInstance().writeException(e);
            return false;
        }

        return true;
    }

    /**
     * Replaces the live database file, named by R.string.databaseName, with the copy saved in
     * temp.sqlite. The current file is deleted first and then the temp copy is written in its
     * place. An IOException during the copy is logged and gives false.
     */
    public static boolean ripristinaTmpDb(Context context) {
        File dbTemp = new File(Environment.getDataDirectory().getAbsolutePath()
                + File.separator
                + "data/"
                + context.getPackageName()
                + "/databases/"
                + "temp.sqlite");
        File dbCurrent = new File(Environment.getDataDirectory().getAbsolutePath()
                + File.separator
                + "data/"
                + context.getPackageName()
                + "/databases/"
                + context.getString(R.string.databaseName));

        if(dbCurrent.exists())
            dbCurrent.delete();
        try {
            Utils.copyFile(dbTemp, dbCurrent);
            return true;
        } catch (IOException e) {
            DebugLogger.getInstance().writeException(e);
            return false;
        }
    }

    /**
     * Deletes the temp.sqlite copy, if one exists, once it is no longer needed.
     */
    public static void removeTempDb(Context context) {
        File dbCurrent = new File(Environment.getDataDirectory().getAbsolutePath()
                + File.separator
                + "data/"
                + context.getPackageName()
                + "/databases/"
                + "temp.sqlite");

        if(dbCurrent.exists())
            dbCurrent.delete();
    }

    /**
     * Serialises each error through traduce() into a JSON array and saves it under "error_show",
     * overwriting what was there. If traduce throws part-way, the error is logged and the entries
     * already added are still saved.
     */
    public static void writeErrorToShow(Context context, ArrayList<ItemErrorService> errors) {

        JSONArray jArray = new JSONArray();
        try {
            for (ItemErrorService error : errors) {
                jArray.put(error.traduce());
            }

        } catch (Exception ex) {
            DebugLogger.getInstance().writeException(ex);
            MainLogger.getInstance(context).writeLog("Errore durante il salvataggio degli errori di servizio | "+ex.getMessage());
        }
        Utils.SavePreference("error_show", jArray.toString(), context);
    }

    /**
     * Only the first stored error of that type is removed. The list is written back even when no
     * match is found.
     */
    public static void removeIfPresentErrorToShow(Context context, ItemErrorService.TypeError typeError) {
        ArrayList<ItemErrorService> errorToShow = getErrorToShow(context);
        int pos = getContainsErrorToShow(errorToShow,typeError);
        if(pos >=0){
            errorToShow.remove(pos);
        }
        writeErrorToShow(context, errorToShow);
    }

    /**
     * The preference defaults to "[]", and that value or an empty string gives an empty list
     * without parsing. A malformed entry is logged, and the list keeps the entries parsed before
     * it.
     */
    public static ArrayList<ItemErrorService> getErrorToShow(Context context) {
        ArrayList<ItemErrorService> itemErrorServices = new ArrayList<>();
        String error = (String) Utils.LoadPreferences("error_show", context, "String", "[]");
        if (!error.isEmpty() && !error.equalsIgnoreCase("[]")) {
            try {
                JSONArray errors = new JSONArray(error);
                for (int i=0;i< errors.length();i++) {
                    itemErrorServices.add(new ItemErrorService(errors.getJSONObject(i)));
                }
            } catch (Exception ex) {
                DebugLogger.getInstance().writeException(ex);
                MainLogger.getInstance(context).writeLog("Errore durante il caricamento degli errori di servizio | "+ex.getMessage());
            }

        }
        return itemErrorServices;
    }

    /**
     * Returns the index of the first error whose type equals typeError, or -1 when there is none.
     */
    public static int getContainsErrorToShow(ArrayList<ItemErrorService> errors, ItemErrorService.TypeError typeError) {
        for(int i =0;i< errors.size();i++) {
            if(errors.get(i).getTypeError().equals(typeError))
                return i;
        }
        return -1;
    }

    /**
     * Loads the stored receipt and attaches it to itemDigitalVenban, then downloads its PDF to a
     * fixed temporary path on the thread pool. The callback reads the file, base64-encodes it, and
     * hands it either to the QR-code worker, when the email field is "qrcode" in any case, or to
     * the mail worker. The progress dialog and operation callback are passed along so that each
     * path can close the dialog and report the result.
     */
    public static void sendScontrinoDigitale(Context context, boolean downChange, ItemDigitalVenban itemDigitalVenban, IOperation operation) {
        DBHandler dbHandler = DBHandler.getInstance(context);

        Configuration cf = WycashApplication.getCf(context);

        Venban venban = dbHandler.getVenbanByIdVenban(itemDigitalVenban.getIdVenban());
        itemDigitalVenban.setVenban(venban);

        FileManagerController manager = FileManagerController.getInstance(context);
        ModelPrinter modello = cf.getModelloEcr();
        String path = manager.getDocumentDir() + "sc_digitale_tmp.pdf";
        FiscalReceiptDownloadTask downloadTask = new FiscalReceiptDownloadTask(context,
                modello, itemDigitalVenban, path,
                downChange, (progressDialog, file) -> {
            if (file != null) {
                // The file length is cast to int and read with a single read call into an array of
                // that size.
                int size = (int) file.length();
                byte[] bytes = new byte[size];
                try {
                    BufferedInputStream buf = new BufferedInputStream(new FileInputStream(file));
                    buf.read(bytes, 0, bytes.length);
                    buf.close();
                } catch (IOException ex) {
                    DebugLogger.getInstance().writeException(ex);
                    bytes = new byte[0];
                }

                // An empty or unreadable file is reported as failure code -1 and the dialog is
                // dismissed. Both steps are done only when the callback or dialog is non-null.
                if (bytes.length == 0) {
                    if (operation != null) {
                        operation.completeOperation(-1, "Non è stato possibile scaricare lo scontrino");
                    }
                    if (progressDialog != null)
                        progressDialog.dismiss();
                } else {
                    String bodyText = "Scontrino digitale num. " + venban.getNumero() + " del ";
                    String fileName = "Scontrino_digitale_n_" + venban.getNumero() + "_";
                    try {
                        // If the receipt date cannot be parsed, the body text ends with " del "
                        // and the file name keeps its trailing underscore with no date and no
                        // ".pdf" extension.
                        Date data = DateController.getInternationalPattern().parse(venban.getData());
                        bodyText += DateController.getInstance(context).getCurrentPatternData().format(data);
                        // Slashes in the formatted date are turned into underscores so the date
                        // can be part of a file name.
                        fileName += DateController.getInstance(context).getCurrentPatternData().format(data).replace("/", "_") + ".pdf";
                    } catch (ParseException ex) {
                        DebugLogger.getInstance().writeException(ex);
                        MainLogger.getInstance(context).writeLog("Errore durante generazione file scontrino digitale - " + ex.getMessage() + " | " + Arrays.toString(ex.getStackTrace()));
                    }

                    String fileBase64 = Base64.encodeToString(bytes, Base64.DEFAULT);
                    if (itemDigitalVenban.getEmail().equalsIgnoreCase("qrcode")) {

                        QrCodeDigitalVenbanWorker getVenban = new QrCodeDigitalVenbanWorker(context, file, venban.getNumero(),
                                progressDialog, downChange, operation);
                        getVenban.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else {
                        MailOBJ mailOBJ = new MailOBJ(fileBase64,
                                itemDigitalVenban.getEmail(),
                                fileName,
                                "application/pdf",
                                cf.getMessaggioEmail(), bodyText);

                        SendMailWorker sendMailWorker = new SendMailWorker(context, mailOBJ, progressDialog, downChange, operation);
                        sendMailWorker.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                }
            } else {
                // When no file came back, the dialog is dismissed and the failure reported only
                // when an operation callback was supplied.
                if (operation != null) {
                    if (progressDialog != null)
                        progressDialog.dismiss();
                    operation.completeOperation(-1, "Non è stato trovato il file!");
                }
            }
        });

        downloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Sets the enabled state on the view and, recursively, on every descendant, so a whole
     * container can be switched off at once.
     */
    public static void updateStateEnabledView(View v, boolean stato) {
        v.setEnabled(stato);

        if (v instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) v;
            if (vg.getChildCount() > 0) {
                for (int i = 0; i < vg.getChildCount(); i++) {
                    updateStateEnabledView(vg.getChildAt(i), stato);
                }
            }
        }
    }

    /**
     * Renders a payment QR screen for the customer display. A layout is inflated for the 800x480
     * or the 1024x768 screen, the price text and QR image are filled in, and the view is drawn
     * into an ARGB_8888 bitmap of that size. A freshly inflated view has no measured height, so
     * the first branch lays it out at full screen size before drawing.
     */
    public static Bitmap generateTemplateSatisPay(Context context, Bitmap qrcode, double costo, boolean monitor800) {
        int view = monitor800 ? R.layout.view_qrcode_satispay800 : R.layout.view_qrcode_satispay2600;
        View vSatispay = LayoutInflater.from(context).inflate(view, null);
        ImageView qr = vSatispay.findViewById(R.id.imgQrCode);

        AppCompatTextView labelPrice = vSatispay.findViewById(R.id.labelPrezzo);
        labelPrice.setText(Utils.decimalFormat(costo));
        qr.setImageDrawable(new BitmapDrawable(qrcode));

        int height = vSatispay.getMeasuredHeight();
        if (height <= 0) {
            vSatispay.measure(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);

            Bitmap b = Bitmap.createBitmap(monitor800 ? 800 : 1024, monitor800 ? 480 : 768, Bitmap.Config.ARGB_8888);

            Canvas c = new Canvas(b);

            vSatispay.layout(0, 0, monitor800 ? 800 : 1024, monitor800 ? 480 : 768);

            vSatispay.draw(c);
            return b;
        } else {
            // Used only when the view already had a measured height; it keeps its existing bounds
            // instead of being stretched to the bitmap size.
            Bitmap b = Bitmap.createBitmap(monitor800 ? 800 : 1024, monitor800 ? 480 : 768, Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(b);

            vSatispay.layout(vSatispay.getLeft(), vSatispay.getTop(), vSatispay.getRight(), vSatispay.getBottom());
            vSatispay.draw(c);
            return b;
        }
    }

    /**
     * Same rendering as the payment template for the digital-receipt QR layout, without a price
     * label. Here the view is measured with the raw screen width and height.
     */
    public static Bitmap generateTemplateScDigital(Context context, Bitmap qrcode, boolean monitor800) {
        int view = monitor800 ? R.layout.view_qrcode_sc_digitale800 : R.layout.view_qrcode_sc_digitale2600;

        View vDigital = LayoutInflater.from(context).inflate(view, null);
        ImageView qr = vDigital.findViewById(R.id.imgQrCode);
        qr.setImageDrawable(new BitmapDrawable(qrcode));

        int height = vDigital.getMeasuredHeight();
        if (height <= 0) {
            vDigital.measure(monitor800 ? 800 : 1024, monitor800 ? 480 : 768);

            Bitmap b = Bitmap.createBitmap(monitor800 ? 800 : 1024, monitor800 ? 480 : 768, Bitmap.Config.ARGB_8888);

            Canvas c = new Canvas(b);

            vDigital.layout(0, 0, monitor800 ? 800 : 1024, monitor800 ? 480 : 768);

            vDigital.draw(c);
            return b;
        } else {
            Bitmap b = Bitmap.createBitmap(monitor800 ? 800 : 1024, monitor800 ? 480 : 768, Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(b);

            vDigital.layout(vDigital.getLeft(), vDigital.getTop(), vDigital.getRight(), vDigital.getBottom());
            vDigital.draw(c);
            return b;
        }
    }

    public static Bitmap generateMonitor6002(Context context, TextMonitorFiscale monitorFiscale) {

        Typeface m_plusRegular = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Typeface normalFont = context.getResources().getFont(R.font.mplusregular);
            m_plusRegular = Typeface.create(normalFont, Typeface.NORMAL);
        }

        TextPaint textPaintOne = new TextPaint();
        TextPaint textPaintTwo = new TextPaint();

        textPaintOne.setTextSize(80);
        textPaintTwo.setTextSize(80);
        textPaintOne.setTypeface(m_plusRegular);
        textPaintTwo.setTypeface(m_plusRegular);
        textPaintOne.setColor(Color.WHITE);
        textPaintTwo.setColor(Color.WHITE);
        Paint.FontMetricsInt fmOne = textPaintOne.getFontMetricsInt();
        Paint.FontMetricsInt fmTwo = textPaintTwo.getFontMetricsInt();
        int displayHeightBig = fmOne.bottom - fmOne.top;
        int displayHeightSmall = fmTwo.bottom - fmTwo.top;

        Rect boundsOne = new Rect();
        Rect boundsTwo = new Rect();

        textPaintOne.getTextBounds(monitorFiscale.getLineOne().trim(), 0, monitorFiscale.getLineOne().trim().length(), boundsOne);
        textPaintTwo.getTextBounds(monitorFiscale.getLineTwo().trim(), 0, monitorFiscale.getLineTwo().trim().length(), boundsTwo);

        int widthOne = boundsOne.right - boundsOne.left;
        int widthTwo = boundsTwo.right - boundsTwo.left;

        Bitmap txtBitmap = Bitmap.createBitmap(800, 240, Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(txtBitmap);

        canvas.drawColor(context.getResources().getColor(R.color.Black));
        canvas.save();
        canvas.drawText(monitorFiscale.getLineOne().trim(), 400 - (widthOne / 2), 120 - (displayHeightBig / 2), textPaintOne);
        // The second baseline is the first one plus 50 plus 120 - height / 2. With a font height
        // of 100, line one sits at y = 70 and line two at 70 + 50 + 70 = 190.
        canvas.drawText(monitorFiscale.getLineTwo().trim(), 400 - (widthTwo / 2), 120 - (displayHeightBig / 2) + 50 + (120 - (displayHeightSmall / 2)), textPaintTwo);

        canvas.restore();

        return txtBitmap;
    }

    /**
     * Applies only to trial activations; any other activation returns false. The day's highest
     * movement count is kept under "movimenti_demo" as {data, numero}. A new day resets it to 0,
     * and the stored count only rises to movementCount, never falls. The result is true once that
     * count is 25 or more. Example: stored 10 today, called with 25, so 25 is stored and true is
     * returned.
     */
    public static boolean canDoMovmentWithDemo(ActivationObject ao, Context context, int movementCount) {
        boolean toReturn = false;
        if (ao.getTrial() != 0) {
            try {
                JSONObject demo = new JSONObject((String) Utils.LoadPreferences("movimenti_demo", context, "String", "{}"));
                if (!demo.has("data")) {
                    demo = new JSONObject();
                    demo.put("data", DateController.internTodayDate());
                    demo.put("numero", 0);
                }
                String data = demo.getString("data");
                // A stored date other than today resets the count, so the limit applies per
                // calendar day.
                if (!data.equalsIgnoreCase(DateController.internTodayDate())) {
                    demo.put("numero", 0);
                }
                if (demo.getInt("numero") < movementCount) {
                    demo.put("numero", movementCount);
                }
                demo.put("data", DateController.internTodayDate());
                Utils.SavePreference("movimenti_demo", demo.toString(), context);
                if (demo.getInt("numero") >= 25) {
                    toReturn = true;
                }
            } catch (Exception ex) {
                DebugLogger.getInstance().writeException(ex);
            }

        }
        return toReturn;
    }

    /**
     * Saving "{}" clears the counter: the next check finds no "data" key and starts again from
     * today with 0.
     */
    public static void clearContantoreMovimentiDemo(Context context) {
        JSONObject o = new JSONObject();
        Utils.SavePreference("movimenti_demo", o.toString(), context);
    }

    /**
     * Builds, but does not show, a dialog with a masked upper-case code field. Accedi runs
     * operation only when the trimmed input equals password, ignoring case. Any other input, and
     * every input when password is null, only shows an info message and leaves the dialog open.
     */
    public static CustomOperationDialog createCustomPasswordDialog(Context context, String title, String password, View.OnClickListener operation) {
        CustomOperationDialog dialog = new CustomOperationDialog(context);
        dialog.setTitle(title);
        dialog.setMessage("Digita il codice di autorizzazione " + context.getResources().getString(R.string.app_name) + " :");
        AppCompatEditText edit = new AppCompatEditText(context);
        edit.setInputType(InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
        edit.setTransformationMethod(PasswordTransformationMethod.getInstance());
        dialog.addView(new ItemView(edit));
        dialog.setPositiveButton("Accedi", v -> {
            if (edit.getText().toString().trim().equalsIgnoreCase(password)) {
                operation.onClick(v);
            } else {
                MessageController.generateMessage(context, DialogType.INFO, "Inserire un codice di autorizzazione valido!");
            }
        });
        return dialog;
    }

    /**
     * From API 24 the file is shared through FileProvider. The authority package + ".provider"
     * must match the provider declared in the manifest.
     */
    public static void condividiFile(Context context, String path, String subject, CondividiType tipo) {
        // The MIME type and the need for a read grant both come from tipo. Before API 24 a plain
        // file URI is attached and no grant flag is added.
        File fileCondividi = new File(path);
        Intent intentShareFile = new Intent(Intent.ACTION_SEND);

        intentShareFile.setType(tipo.getTipo());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intentShareFile.putExtra(Intent.EXTRA_STREAM,
                    FileProvider.getUriForFile(context,
                            context.getPackageName() + ".provider",
                            fileCondividi));
            if (tipo.needUriPermission())
                intentShareFile.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            intentShareFile.putExtra(Intent.EXTRA_STREAM,
                    Uri.fromFile(fileCondividi));
        }

        intentShareFile.putExtra(Intent.EXTRA_SUBJECT, subject);
        // The send intent is wrapped in a chooser so the user picks the target app each time.
        context.startActivity(Intent.createChooser(intentShareFile, "Condividi"));
    }

    /**
     * The removal is posted to the grid's message queue, so it runs on the UI thread after pending
     * work such as visibility changes.
     */
    public static void RemoveFunctionByGrid(GridLayout gridLayout) {
        gridLayout.post(() -> {
            for (int i = 0; i < gridLayout.getChildCount(); i++) {
                View v = gridLayout.getChildAt(i);
                if (v.getVisibility() == View.GONE) {
                    gridLayout.removeViewAt(i);
                    // Stepping back keeps i on the child that moved into the removed slot. With
                    // [A, B gone, C gone, D], B is removed at i = 1 and C is then checked at i =
                    // 1.
                    i--;
                }
            }
        });

    }

    /**
     * The stored "versione_type" ordinal picks the logo, defaulting to BASIC. An ordinal outside
     * the enum range throws ArrayIndexOutOfBoundsException.
     */
    public static int getDrawableLogo(Context context) {
        int versione = (Integer) Utils.LoadPreferences("versione_type", context, "int", VersioneType.BASIC.ordinal());
        VersioneType versioneType = VersioneType.values()[versione];
        switch (versioneType) {
            case PRO:
                return R.drawable.logo_pro;
            case LITE:
                return R.drawable.logo_lite;
            case BASIC:
            default:
                return R.drawable.logo;
        }
    }

    /**
     * Same version lookup as getDrawableLogo, returning the medium-size logo drawables.
     */
    public static int getDrawableLogoMedium(Context context) {
        int versione = (Integer) Utils.LoadPreferences("versione_type", context, "int", VersioneType.BASIC.ordinal());
        VersioneType versioneType = VersioneType.values()[versione];
        switch (versioneType) {
            case PRO:
                return R.drawable.logo_pro_medium;
            case LITE:
                return R.drawable.logo_lite_medium;
            case BASIC:
            default:
                return R.drawable.logo_medium;
        }
    }

    /**
     * Content URIs are loaded through ImageController at the advertising-image size for the 600
     * model or for other monitors. Plain file paths are decoded directly, and on the 600 model
     * they are rotated by 270 degrees when canRotate is set. Any failure, including a null path,
     * is logged and gives null.
     */
    public static Bitmap bitmapDisplay600(FileManagerController manager, String path, boolean canRotate) {
        boolean is600 = (WycashModels.WYCASH_60_600 == WycashModels.wycashType());
        try {
            if (path.startsWith("content"))
                return ImageController.workImageButton(manager.getContext(), path,
                        ImageController.getDimension(is600 ? ImageController.SaveDirImage.ADV_MONITOR_600 : ImageController.SaveDirImage.ADV_MONITOR));
            else {
                // The stream is opened in try-with-resources, so it is closed after decoding on
                // both the rotate and the plain path.
                try (InputStream im = manager.getContext().getContentResolver().openInputStream(Uri.fromFile(new File(path)))) {
                if (canRotate && is600) {
                    Bitmap bitmap = BitmapFactory.decodeStream(im);
                    bitmap = SubLcdHelper.getInstance().doRotateBitmap(bitmap, 270);
                    return bitmap;
                } else
                    return BitmapFactory.decodeStream(im);
                }

            }
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
            MainLogger.getInstance(manager.getContext()).writeLog("ADV IMAGE LOADER EXCEPTION | " + e.getMessage() + " | " + Arrays.toString(e.getStackTrace()));
        }
        return null;
    }

    /**
     * Compares the OS build time (Build.TIME) with a fixed reference day and returns true only
     * when the build is strictly later. If parsing the reference fails, c_ok keeps the current
     * time.
     */
    public static boolean canChangeData() {

        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(Build.TIME);

        Calendar c_ok = Calendar.getInstance();
        DebugLogger.getInstance().write("BUILD TIME OS", DateController.formatToInternational(c.getTime()));
        try {
            c_ok.setTime(DateController.getInternationalPatternData().parse("2024-07-31"));
        } catch (ParseException e) {
            DebugLogger.getInstance().writeException(e);
        }

        return c.after(c_ok);
    }

    /**
     * The index from Utils.findItem is used directly, so a ConfColori with no entry in conf is not
     * handled here.
     */
    public static ConfigurazioneColori getColorazioneByType(ArrayList<ConfigurazioneColori> conf, ConfColori confColori) {
        return conf.get(Utils.findItem(conf, c -> c.getConf().equals(confColori)));
    }

    /**
     * Builds a string of random letters until it has digit characters; digit of 0 or below gives
     * "". The lowercase set has no j or k, so each character is one of 50. nextFloat is below 1,
     * so the index stays within 0..49.
     */
    public static String generateRandomStr(int digit) {

        StringBuilder output = new StringBuilder();
        String totalcharonumber = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghilmnopqrstuvwxyz";
        Random rnd = new Random();
        while (output.length() < digit) {
            int randomIndex = (int) (rnd.nextFloat() * totalcharonumber.length());
            output.append(totalcharonumber.charAt(randomIndex));
        }
        return output.toString();
    }

    /**
     * Portrait: width = w * 48 / 200 and height = w * 48 / 240 / 2, so a 1000 px list gives 240 x
     * 100 cells. Landscape: full width and height = (w * 48 - 1) / 100, so 479 px. Integer
     * division is used throughout, and a list not yet laid out (width 0) gives zero sizes.
     */
    public static LinearLayout.LayoutParams getLayoutParamCategory(RecyclerView recyclerView) {
        LinearLayout.LayoutParams params = WycashModels.isPotrait() ?
                new LinearLayout.LayoutParams((recyclerView.getWidth() * 48) / 200, (recyclerView.getWidth() * 48) / 240 / 2) :
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ((recyclerView.getWidth() * 48) - 1) / 100);
        int left = Utils.dpToPx(1);
        int top = Utils.dpToPx(1);
        int right = Utils.dpToPx(1);
        int bottom = Utils.dpToPx(1);
        ((ViewGroup.MarginLayoutParams) params).setMargins(left, top, right, bottom);
        return params;
    }

    /**
     * Only writes each attached USB device's name, vendor id, class, subclass, product name and
     * product id to the debug log; nothing is returned or opened.
     */
    public static void loadPrinters(Context context) throws Exception {

        UsbManager mUsbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);

        Collection<UsbDevice> usbDevices = mUsbManager.getDeviceList().values();
        UsbDevice[] devices = usbDevices.toArray(new UsbDevice[0]);

        for (UsbDevice device : devices) {
            DebugLogger.getInstance().write("Connected usb devices", "Connected usb devices are " + device.getDeviceName()
                    + " VENDOR " + device.getVendorId()
                    + " | DIVCE CLASS" + device.getDeviceClass()
                    + " | " + device.getDeviceSubclass()
                    + " PRODUCT " + device.getProductName()
                    + "-" + device.getProductId());
        }
    }

    /**
     * Maps the "size_row_text" preference to a text scale: 1 gives 1.2, 2 gives 1.4, and 0 or any
     * other value gives 1.0.
     */
    public static float GetRowSizeByLocal(Context context) {
        float toReturn = 1.0f;
        int size = (Integer) Utils.LoadPreferences("size_row_text", context, "int", 0);
        switch (size) {
            case 1:
                toReturn = 1.2f;
                break;
            case 2:
                toReturn = 1.4f;
                break;
            default:
                break;

        }
        return toReturn;
    }

    /**
     * From API 24 on, only the first character is upper-cased by StringUtils.capitalize and the
     * rest is left as it is. On API 23 and below the value is returned unchanged.
     */
    public static String myCapitalize(String value) {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M)
            return value;
        return StringUtils.capitalize(value);
    }

    /**
     * Works on a copy of the current configuration, so the resources themselves are not changed.
     * On the EGO model below API 34, density is scaled to 75%, so 320 dpi becomes 240.
     */
    public static android.content.res.Configuration updateConfigurationByDevice(Context context) {
        Resources res = context.getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        android.content.res.Configuration conf = new android.content.res.Configuration(res.getConfiguration());
        if (WycashModels.wycashType() == WycashModels.EGO
                && Build.VERSION.SDK_INT < Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            conf.densityDpi = (int) (0.75 * dm.densityDpi);
        }
        return conf;
    }

    /**
     * Rewraps the note into lines of at most numChar characters using Utils.splitRowBySizeAndWord,
     * joined with newlines. Trailing whitespace is trimmed and the cursor is moved to the end.
     * Empty text returns early and leaves the field unchanged.
     */
    public static void changeNumCharText(EditText note, int numChar) {

        String noteText = note.getText().toString();
        if (noteText == null || noteText.isEmpty())
            return;
        note.setText("");
        StringBuilder tempNote = new StringBuilder();
        for (String nota : Utils.splitRowBySizeAndWord(noteText, numChar)) {
            tempNote.append(nota).append("\n");
        }
        note.setText(tempNote.toString().trim());
        note.setSelection(note.getText().toString().length());
    }
}
