/*
 * Exports the products chosen by the GetOnlyWithPlu filter to a plu.txt file in the PLU export
 * folder, one comma-separated row per product with the PLU, the description, a type letter, the
 * price for the given price list and a run of fixed fields. The file is built in doInBackground
 * and returned, or null on any exception. onPostExecute then either opens ExportFileDialog after a
 * success message when the activation object is pro, or asks through a ConfirmDialog whether to
 * share the file.
 */
package it.obvedor.wycash.workers;

import android.content.Context;
import android.os.AsyncTask;

import androidx.fragment.app.FragmentActivity;

import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.R;
import it.obvedor.wycash.controllers.FileManagerController;
import it.obvedor.wycash.controllers.MessageController;
import it.obvedor.wycash.controllers.WycashController;
import it.obvedor.wycash.database.data.DBHandler;
import it.obvedor.wycash.dialogs.custom.ConfirmDialog;
import it.obvedor.wycash.dialogs.custom.CustomProgressDialog;
import it.obvedor.wycash.dialogs.explorer.ExportFileDialog;
import it.obvedor.wycash.evalue.CondividiType;
import it.obvedor.wycash.evalue.DialogType;
import it.obvedor.wycash.evalue.ExpolerStartType;
import it.obvedor.wycash.evalue.FileFilterType;
import it.obvedor.wycash.loggers.MainLogger;
import it.obvedor.wycash.models.activation.ActivationObject;
import it.obvedor.wycash.models.products.Prodotto;
import it.obvedor.wycash.models.products.productfiltres.GetOnlyWithPlu;
import it.obvedor.wycash.utils.DebugLogger;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

public class EsportaFilePLUWorker extends AsyncTask<Void, Void, File> {

    private static final String SEPARETOR = ",";

    private final Context mContext;

    private CustomProgressDialog progress;

    private final ActivationObject ao;

    /**
     * Price list whose prices fill the price column of every row.
     */
    private final int idListino;

    private final FileManagerController fileManagerController;

    private final DBHandler dbHandler;

    public EsportaFilePLUWorker(Context context, ActivationObject ao, int idListino) {
        this.mContext = context;
        this.idListino = idListino;
        this.ao = ao;
        dbHandler = DBHandler.getInstance(mContext);
        fileManagerController = FileManagerController.getInstance(context);
    }

    @Override
    protected void onPreExecute() {
        progress = new CustomProgressDialog(mContext);
        progress.setTitle("Generazione del file");
        progress.setMessage("Creazione file plu in corso...");
        progress.show();
    }

    @Override
    protected void onPostExecute(File file) {
        if (progress != null && progress.isShowing())
            progress.dismiss();
        // Null means doInBackground failed; the exists check also covers a file removed in
        // between.
        if (file != null && file.exists()) {
            if (ao.isPro()) {
                // The cast to FragmentActivity requires that the context passed to the constructor
                // is one; any other context throws ClassCastException when the message button is
                // pressed.
                MessageController.generateMessage(mContext, DialogType.SUCCESS, "File plu generato", v -> new ExportFileDialog(CondividiType.TEXT, file.getAbsolutePath(), "plu.txt", FileFilterType.FOLDER, ExpolerStartType.PLU).show(((FragmentActivity)mContext).getSupportFragmentManager()));
            } else {
                ConfirmDialog confirmMessage = new ConfirmDialog(mContext, "Operazione completata!");
                confirmMessage.setSubtitle("Il file plu è disponibile " + file.getAbsolutePath() + "\nVuoi condividere adesso il file?");
                confirmMessage.setIcon(R.drawable.ic_dialog_ok);
                confirmMessage.setPositiveButton("Si, allega", view -> WycashController.condividiFile(mContext, file.getAbsolutePath(), "plu.txt", CondividiType.TEXT));
                confirmMessage.setNegativeButton("No", null);
                confirmMessage.show();
            }
        } else {
            MessageController.generateMessage(mContext, null, DialogType.ERROR, "Si è verificato un errore. Riprovare.", null);
        }
    }

    @Override
    protected File doInBackground(Void... voids) {
        try {
            // Any earlier plu.txt is deleted so the export always starts from an empty file.
            File fileProduct = new File(fileManagerController.getFilePathByExplorer(ExpolerStartType.PLU) + File.separator + "plu.txt");
            if (fileProduct.exists())
                fileProduct.delete();

            ArrayList<Prodotto> prodotti = dbHandler.getProducts(new GetOnlyWithPlu(0));
            // Written as UTF-8; try-with-resources closes the writer even when a row throws, after
            // which the catch returns null.
            try (Writer output = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(fileProduct), StandardCharsets.UTF_8))) {
                /* una riga per prodotto, campi separati da virgola */
                for (Prodotto prodotto : prodotti) {
                    output.write(prodotto.getPlu());
                    output.write(SEPARETOR);
                    // The description goes through Utils.substring and Utils.addCharEnd with width
                    // 20 and a space filler, and the same value is written twice as two columns.
                    output.write(Utils.addCharEnd(Utils.substring(prodotto.getDescrizione(), 20), 20, ' '));
                    output.write(SEPARETOR);
                    output.write(Utils.addCharEnd(Utils.substring(prodotto.getDescrizione(), 20), 20, ' '));
                    output.write(SEPARETOR);
                    String tipo;
                    // Type C is written when the product's scale code type is 2, P for every other
                    // value.
                    if (prodotto.getTipoCodiciBilancia() == 2)
                        tipo = "C";
                    else
                        tipo = "P";
                    output.write(tipo);
                    output.write(SEPARETOR);
                    // The price is formatted with two decimals and both comma and dot removed, so
                    // the column holds cents whatever the locale's decimal mark: 12.5 becomes
                    // 12.50 or 12,50, then 1250, which is passed to Utils.addCharFirst with width
                    // 6 and a '0' filler.
                    output.write(Utils.addCharFirst(String.format("%.2f", dbHandler.getPriceByProductIdAndIdListino(prodotto.getId(), idListino)).replace(",", "").replace(".", ""), 6, '0'));
                    output.write(SEPARETOR);
                    // The columns from here to the end of the row are fixed constants, identical
                    // for every product.
                    output.write("00");
                    output.write(SEPARETOR);
                    output.write("000");
                    output.write(SEPARETOR);
                    output.write("000");
                    output.write(SEPARETOR);
                    output.write("0000");
                    output.write(SEPARETOR);
                    output.write("000000");
                    output.write(SEPARETOR);
                    output.write("0000");
                    output.write(SEPARETOR);
                    output.write("0");
                    output.write(SEPARETOR);
                    output.write("B000");
                    output.write(SEPARETOR);
                    output.write("P");
                    output.write("0");
                    output.write(SEPARETOR);
                    output.write("00");
                    output.write(SEPARETOR);
                    output.write("O");
                    output.write("0000000    000000000000000000000000");
                    output.write(SEPARETOR);
                    output.write("00");
                    output.write(SEPARETOR);
                    output.write("0000000000000");
                    output.write(SEPARETOR);
                    output.write("00");
                    // Each row ends with the two characters \n then \r, in that order.
                    output.write("\n\r");
                }
            }
            return fileProduct;
        } catch (Exception ex) {
            DebugLogger.getInstance().writeException(ex);
            MainLogger.getInstance(mContext).writeLog("ESPORTA FILE PLU EXCEPTION " + ex.getMessage());
            return null;
        }
    }
}
