/*
 * Reads the first sheet of a tobacco price-list workbook and writes its prices into a price list
 * the user picks. The dialog fills a spinner with the stored price lists and preselects the
 * configured import list. Apply checks for the file and a non-empty list before starting
 * ImportWorker with the selected list id. The worker finds the header row, matches each data row's
 * code to a tobacco product, and rewrites its price (and optionally its description) while
 * publishing progress. It returns a result code that onPostExecute turns into a message, and on
 * success it saves today's date and logs the counts.
 */
package it.obvedor.wycash.dialogs;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.AppCompatTextView;

import it.brasabex.utilslibrary.DateController;
import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.R;
import it.obvedor.wycash.activities.WycashApplication;
import it.obvedor.wycash.controllers.FileManagerController;
import it.obvedor.wycash.controllers.MessageController;
import it.obvedor.wycash.database.data.DBHandler;
import it.obvedor.wycash.dialogs.custom.BasicDialog;
import it.obvedor.wycash.dialogs.custom.CustomProgressDialog;
import it.obvedor.wycash.evalue.DialogType;
import it.obvedor.wycash.loggers.MainLogger;
import it.obvedor.wycash.models.Listino;
import it.obvedor.wycash.models.cf.Configuration;
import it.obvedor.wycash.models.products.Prodotto;
import it.obvedor.wycash.models.products.productfiltres.GetByCodArtBarcodeOrder;
import it.obvedor.wycash.models.products.productfiltres.ProductFilter;
import it.obvedor.wycash.models.users.Cassiere;
import it.obvedor.wycash.utils.DebugLogger;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

import jxl.Cell;
import jxl.NumberCell;
import jxl.Sheet;
import jxl.Workbook;

/**
 * Imports a tobacco price list (the .xls that TobaccoService downloads each day) into the chosen
 * price list: for every row whose code is a tobacco product of the archive, the price is replaced
 * and, when the configuration asks for it, the description too. The columns are found by their
 * header (CODICE, DESCRIZIONE or DENOMINAZIONE, PREZZO). With no file given, today's download is
 * used. A successful import marks today as updated, so the daily offer is not repeated.
 */
public class ImportaTariffarioTabacchiDialog extends BasicDialog {

    /**
     * When the constructor gets null, this is the main directory plus today's date as yyyyMMdd
     * plus ".xls". Nothing checks that it exists until Apply is pressed.
     */
    private final File file;
    private final Cassiere cassiere;
    private final DBHandler dbHandler;
    private final Configuration configuration;
    private ImageButton apply, close;
    private AppCompatTextView txtFile;
    private AppCompatSpinner spinnerListino;
    private ArrayList<Listino> listini;

    public ImportaTariffarioTabacchiDialog(Context context, File file, Cassiere cassiere) {
        super(context);
        this.file = file != null ? file : new File(FileManagerController.getInstance(context).getMainDir() + DateController.todayFile("yyyyMMdd") + ".xls");
        this.cassiere = cassiere;
        this.dbHandler = DBHandler.getInstance(context);
        this.configuration = WycashApplication.getCf(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.dialog_importa_tariffario);
        txtFile.setText(file.getName());
        listini = dbHandler.getAllListini(true);
        // Falls back to position 0 when no list has the configured id; if several lists share it,
        // the last one wins.
        int selected = 0;
        for (int i = 0; i < listini.size(); i++) {
            if (listini.get(i).getId() == configuration.getIdListinoTabacchiImport()) selected = i;
        }
        spinnerListino.setAdapter(new ArrayAdapter<>(getMContext(), R.layout.item_spinner, listini));
        spinnerListino.setSelection(selected);
        View.OnClickListener listener = v -> {
            if (v.getId() == R.id.apply) {
                // The file is checked before the lists, so a missing file is reported even when
                // there are no lists.
                if (!file.exists()) {
                    MessageController.generateMessage(getMContext(), cassiere, DialogType.WARNING, "Nessun tariffario tabacchi disponibile (" + file.getName() + ")", null);
                } else if (listini.isEmpty()) {
                    MessageController.generateMessage(getMContext(), cassiere, DialogType.INFO, "Selezionare un listino valido!", null);
                } else {
                    // The list id is read from the spinner at click time, so the worker uses
                    // whatever is selected then.
                    new ImportWorker(listini.get(spinnerListino.getSelectedItemPosition()).getId()).execute();
                }
            } else {
                // Any listener view other than apply, here only close, dismisses the dialog.
                dismiss();
            }
        };
        apply.setOnClickListener(listener);
        close.setOnClickListener(listener);
    }

    @Override
    protected void bindView() {
        apply = findViewById(R.id.apply);
        close = findViewById(R.id.close);
        txtFile = findViewById(R.id.txtFile);
        spinnerListino = findViewById(R.id.listino);
    }

    /**
     * Returns the index of the first header cell, left to right, whose trimmed, upper-cased text
     * starts with any given name, or -1 if none does; names must be upper case. For example,
     * ["Codice AAMS", "Denominazione", "Prezzo €/kg"] gives CODICE 0, DENOMINAZIONE 1, PREZZO 2.
     */
    private static int column(Cell[] header, String... names) {
        for (int i = 0; i < header.length; i++) {
            String text = header[i].getContents().trim().toUpperCase(Locale.ITALY);
            for (String name : names) {
                if (text.startsWith(name)) return i;
            }
        }
        return -1;
    }

    /**
     * Numeric cells give their value directly. Text loses the euro sign; "1.234,50 €" becomes
     * "1234.50", giving 1234.5. Text without a comma goes to parseDouble unchanged, so "5.40"
     * gives 5.4. Empty or non-numeric text throws NumberFormatException, which the caller counts
     * as not found.
     */
    private static double number(Cell cell) {
        if (cell instanceof NumberCell) return ((NumberCell) cell).getValue();
        String text = cell.getContents().replace("€", "").trim();
        // Italian form "1.234,50": the dot groups thousands and the comma marks the decimals.
        if (text.contains(",")) text = text.replace(".", "").replace(",", ".");
        return Double.parseDouble(text);
    }

    private class ImportWorker extends AsyncTask<Void, Integer, Integer> {
        private final int idListino;
        private CustomProgressDialog pd;
        /**
         * Counted in doInBackground and read only in onPostExecute for the log and the message.
         */
        private int updated, notFound;

        ImportWorker(int idListino) {
            this.idListino = idListino;
        }

        @Override
        protected void onPreExecute() {
            // Max starts at 0 and is set by the first progress call once the header is known.
            pd = new CustomProgressDialog(getMContext(), "Attendere", "Importazione tariffario tabacchi ...", CustomProgressDialog.ProgressType.LINE, 0);
            pd.show();
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            // The two-value form from the header step sets the maximum; the per-row calls carry
            // only the position.
            if (values.length > 1) pd.setMax(values[1]);
            pd.setProgress(values[0]);
        }

        /**
         * 0 done, -1 no header row with code and price, -2 the file could not be read.
         */
        @Override
        protected Integer doInBackground(Void... voids) {
            Workbook workbook = null;
            try {
                workbook = Workbook.getWorkbook(file);
                Sheet sheet = workbook.getSheet(0);
                // Each scanned row re-evaluates all three columns, so code, description and price
                // come from the same row. The loop stops after the first row with both code and
                // price. The increment leaves row one past the header: a header at row 2 exits
                // with row 3.
                int row = 0, cCodice = -1, cDesc = -1, cPrezzo = -1;
                for (; row < sheet.getRows() && (cCodice < 0 || cPrezzo < 0); row++) {
                    Cell[] header = sheet.getRow(row);
                    cCodice = column(header, "CODICE");
                    cDesc = column(header, "DESCRIZIONE", "DENOMINAZIONE");
                    cPrezzo = column(header, "PREZZO");
                }
                // Also returned for an empty sheet, where the loop never runs.
                if (cCodice < 0 || cPrezzo < 0) return -1;
                // The maximum is the number of rows after the header.
                publishProgress(0, sheet.getRows() - row);
                for (int r = row; r < sheet.getRows(); r++) {
                    Cell[] cells = sheet.getRow(r);
                    // Rows too short for code or price, or with a blank code, are skipped without
                    // being counted and without a progress update.
                    if (cells.length <= Math.max(cCodice, cPrezzo) || cells[cCodice].getContents().trim().isEmpty()) continue;
                    String codice = cells[cCodice].getContents().trim().toUpperCase(Locale.getDefault());
                    // Codes are upper-cased before the lookup. A product that is found but is not
                    // tobacco counts as not found.
                    Prodotto prodotto = dbHandler.getProduct(new GetByCodArtBarcodeOrder(codice, ProductFilter.SearchTipo.ANCHE_TABACCHI, false, false));
                    if (prodotto == null || !prodotto.getTabacchi()) {
                        notFound++;
                    } else {
                        double prezzo;
                        try {
                            prezzo = number(cells[cPrezzo]);
                        } catch (NumberFormatException e) {
                            // An unreadable price leaves the stored price untouched and skips the
                            // progress update for this row.
                            notFound++;
                            continue;
                        }
                        // The price is rewritten as a delete followed by an insert for the same
                        // product and list.
                        dbHandler.deletePriceListino(prodotto.getId(), idListino);
                        dbHandler.insertPriceListino(idListino, prodotto.getId(), prezzo);
                        // The description is written only when the configuration asks for it, the
                        // column exists and the row reaches it. Blank or unchanged (upper-cased)
                        // descriptions cause no write.
                        if (configuration.getUpdateTobaccoDescrizione() && cDesc >= 0 && cells.length > cDesc) {
                            String descrizione = cells[cDesc].getContents().trim().toUpperCase(Locale.getDefault());
                            if (!descrizione.isEmpty() && !descrizione.equals(prodotto.getDescrizione())) {
                                prodotto.setDescrizione(descrizione);
                                dbHandler.newProduct(prodotto, true);
                            }
                        }
                        // Counts products whose price was written, whether or not the description
                        // changed.
                        updated++;
                    }
                    // Position among data rows, so the first data row publishes 1.
                    publishProgress(r - row + 1);
                }
                return 0;
            } catch (Exception e) {
                DebugLogger.getInstance().writeException(e);
                return -2;
            } finally {
                // Runs on every path, including the early -1 return.
                if (workbook != null) workbook.close();
            }
        }

        @Override
        protected void onPostExecute(Integer result) {
            // The progress dialog is closed before any message is shown.
            if (pd.isShowing()) pd.dismiss();
            if (result == 0) {
                // The date is saved only on success, so a failed import leaves the daily
                // preference unchanged.
                Utils.SavePreference("AUTOMATIC_TABACCHI_UPDATES", DateController.internTodayDate(), getMContext());
                MainLogger.getInstance(getMContext()).writeLog(cassiere, "TARIFFARIO TABACCHI IMPORTATO " + file.getName() + " : " + updated + " AGGIORNATI, " + notFound + " NON PRESENTI");
                MessageController.generateMessage(getMContext(), cassiere, DialogType.SUCCESS, "Tariffario importato.\nProdotti aggiornati : " + updated + "\nCodici non presenti in archivio : " + notFound, v -> dismiss());
            } else {
                // Errors leave this dialog open so the import can be retried; the success message
                // dismisses it when confirmed.
                MessageController.generateMessage(getMContext(), cassiere, DialogType.ERROR, result == -1 ? "Formato del tariffario non riconosciuto." : "Errore durante la lettura del tariffario.", null);
            }
        }
    }
}
