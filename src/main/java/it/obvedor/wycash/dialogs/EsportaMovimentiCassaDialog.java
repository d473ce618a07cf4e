/*
 * Lets the user pick a date range and options, then builds an Excel workbook of cash movements, or
 * of management movements when movimentiGestionali is set, on a background thread and offers the
 * file for export or sharing. onCreate uses the view fields right after super.onCreate returns, so
 * bindView must have filled them by then. Pressing btEsporta reads the current dates, radio choice
 * and spinner position into a new GeneraFileExcelWorker, which loads header records from
 * DBHandler, loads row records only in analytic mode, and passes both to ExcelController.
 * Successful exports close this dialog; error paths leave it open.
 */
package it.obvedor.wycash.dialogs;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.FragmentActivity;

import it.brasabex.guielementlibrary.DataTimePicker;
import it.brasabex.utilslibrary.DateController;
import it.obvedor.wycash.R;
import it.obvedor.wycash.controllers.ExcelController;
import it.obvedor.wycash.controllers.MessageController;
import it.obvedor.wycash.controllers.WycashController;
import it.obvedor.wycash.database.data.DBHandler;
import it.obvedor.wycash.dialogs.custom.BasicDialog;
import it.obvedor.wycash.dialogs.custom.ConfirmDialog;
import it.obvedor.wycash.dialogs.custom.CustomProgressDialog;
import it.obvedor.wycash.dialogs.explorer.ExportFileDialog;
import it.obvedor.wycash.evalue.CondividiType;
import it.obvedor.wycash.evalue.DialogType;
import it.obvedor.wycash.evalue.ExpolerStartType;
import it.obvedor.wycash.evalue.FileFilterType;
import it.obvedor.wycash.models.activation.ActivationObject;
import it.obvedor.wycash.models.vendita.Venban;
import it.obvedor.wycash.models.vendita.VenbanRow;
import it.obvedor.wycash.utils.DebugLogger;
import it.obvedor.wycash.utils.TreeNode;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;

public class EsportaMovimentiCassaDialog extends BasicDialog {

    private final DBHandler dbHandler;

    private DataTimePicker txtDal, txtAl;
    private ImageButton btClose;
    private RadioGroup rdGroup;
    private AppCompatSpinner spinnerCF;
    private AppCompatButton btEsporta;
    private LinearLayout llFiltro;
    private AppCompatTextView txtTitle;

    private boolean sintetica;
    /**
     * Controls the title and filter visibility, the file name prefix, the flag passed to the
     * database query and which ExcelController method is called.
     */
    private final boolean movimentiGestionali;

    /**
     * Read only after a successful export, to choose between the file-manager dialog and the share
     * prompt.
     */
    private final ActivationObject ao;

    public EsportaMovimentiCassaDialog(Context ctx, ActivationObject ao, boolean movimentiGestionali) {
        super(ctx);
        this.ao = ao;
        this.dbHandler = DBHandler.getInstance(ctx);
        this.movimentiGestionali = movimentiGestionali;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.dialog_esporta_movimenti_cassa);

        if (this.movimentiGestionali) {
            this.llFiltro.setVisibility(View.GONE);
            this.txtTitle.setText("Esporta movimenti gestionali");
        }

        // Both ends default to the current date, so an export run without touching the pickers
        // covers a single day.
        this.txtDal.setData(Calendar.getInstance().getTime());
        this.txtAl.setData(Calendar.getInstance().getTime());

        // Starts true and changes only when the radio group reports rdSintetica or rdAnalitica.
        this.sintetica = true;
        this.rdGroup.setOnCheckedChangeListener((group, checkedId) -> {
            switch (checkedId) {
                case R.id.rdSintetica:
                    this.sintetica = true;
                    break;
                case R.id.rdAnalitica:
                    this.sintetica = false;
                    break;
            }
        });

        // Both buttons share this listener and are told apart by view id. An exception while
        // building or starting the worker is logged and shown as a generic error, and the dialog
        // stays open.
        View.OnClickListener listener = v -> {
            try {
                int id = v.getId();
                switch (id) {
                    case R.id.btClose:
                        dismiss();
                        break;
                    case R.id.btEsporta:
                        // Values are read at click time and copied into the worker. Spinner
                        // position 1 gives filtroCF true; position 0 or 2 gives false. Each click
                        // creates a new worker, because an AsyncTask instance can run only once.
                        new GeneraFileExcelWorker(getMContext(), this.txtDal.getDataFormatted(), this.txtAl.getDataFormatted(), this.sintetica, this.spinnerCF.getSelectedItemPosition() == 1, this.movimentiGestionali).execute();
                        break;
                }
            } catch (Exception e) {
                DebugLogger.getInstance().writeException(e);
                MessageController.generateMessage(getMContext(), DialogType.ERROR, "Si è verificato un errore");
            }
        };

        this.btClose.setOnClickListener(listener);
        this.btEsporta.setOnClickListener(listener);
    }

    @Override
    protected void bindView() {
        this.txtDal = findViewById(R.id.txtDal);
        this.txtAl = findViewById(R.id.txtAl);
        this.btClose = findViewById(R.id.btClose);
        this.rdGroup = findViewById(R.id.rdGroup);
        this.spinnerCF = findViewById(R.id.spinnerCf);
        this.btEsporta = findViewById(R.id.btEsporta);
        this.llFiltro = findViewById(R.id.llFiltro);
        this.txtTitle = findViewById(R.id.txtTItle);
    }

    private class GeneraFileExcelWorker extends AsyncTask<Void, Integer, File> {

        private final String dalPeriodo, alPeriodo;
        private final boolean sintetica, filtroCF, movimentiGestionali;
        private final Context mContext;

        /**
         * Set in doInBackground and read again in onPostExecute to pick the error message.
         */
        private ArrayList<Venban> venbanTesta;
        private TreeNode<VenbanRow> venbanRows;

        private CustomProgressDialog pd;
        private final String filename;
        private String toDay;

        public GeneraFileExcelWorker(Context mContext, String dalPeriodo, String alPeriodo, boolean sintetica, boolean filtroCF, boolean movimentiGestionali) {
            this.mContext = mContext;
            this.dalPeriodo = dalPeriodo;
            this.alPeriodo = alPeriodo;
            this.sintetica = sintetica;
            this.filtroCF = filtroCF;
            this.movimentiGestionali = movimentiGestionali;
            // For example, with movimentiGestionali false the name is "Movimenti_cassa_" +
            // todayFile() + ".xls". It is kept for the share and export dialogs.
            if (this.movimentiGestionali)
                this.filename = "Movimenti_gestionali_" + DateController.todayFile() + ".xls";
            else
                this.filename = "Movimenti_cassa_" + DateController.todayFile() + ".xls";

            // If DateController fails, toDay falls back to the empty string, and the export still
            // runs.
            try {
                DateController dc = DateController.getInstance(mContext);
                this.toDay = dc.todayCurrentPatternData();
            } catch (Exception e) {
                this.toDay = "";
            }
        }

        @Override
        protected void onPreExecute() {
            pd = new CustomProgressDialog(this.mContext);
            pd.setTitle("Attendere");
            pd.setMessage("Generazione file excel in corso...");
            pd.show();
        }

        @Override
        public File doInBackground(Void... voids) {
            try {
                // A one-element array lets getAllVenbansForExport write a value back into ids[0].
                // That value is used to look up rows.
                String[] ids = new String[]{""};

                this.venbanTesta = dbHandler.getAllVenbansForExport(this.dalPeriodo, this.alPeriodo,
                        ids, this.filtroCF, this.movimentiGestionali);
                // A null or empty result skips file creation, and the method returns null.
                if (this.venbanTesta != null && !this.venbanTesta.isEmpty()) {
                    //righe
                    if (!sintetica) {
                        // The last character is dropped before the row lookup. If ids[0] is still
                        // empty, substring(0, -1) throws, and the catch below returns null. In
                        // summary mode venbanRows stays null and is passed as is.
                        ids[0] = ids[0].substring(0, ids[0].length() - 1);
                        this.venbanRows = dbHandler.getVenbanRowsByVenbanIds(ids[0]);
                    }
                    ExcelController ec = new ExcelController(this.mContext);
                    if (this.movimentiGestionali) {
                        return ec.esportaMovimentiGestionali(this.filename, this.toDay, this.dalPeriodo, this.alPeriodo,
                                this.sintetica, this.venbanTesta, this.venbanRows);
                    } else {
                        return ec.esportaMovimenti(this.filename, this.toDay, this.dalPeriodo, this.alPeriodo,
                                this.sintetica, this.venbanTesta, this.venbanRows, this.filtroCF);
                    }
                }
            } catch (Exception e) {
                DebugLogger.getInstance().writeException(e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(File file) {
            // The progress dialog is closed before any result dialog is shown.
            if (pd.isShowing())
                pd.dismiss();

            if (file != null && file.exists()) {
                // For example, with a pro activation, confirming the success message opens
                // ExportFileDialog on the new file. Otherwise a ConfirmDialog offers to share it.
                if (ao.isPro()) {
                    MessageController.generateMessage(this.mContext, DialogType.SUCCESS, "File movimenti generato!", v -> {
                        ExportFileDialog dialogFileManager = new ExportFileDialog(CondividiType.EXCEL, file.getAbsolutePath(), filename, FileFilterType.FOLDER, ExpolerStartType.MOVIMENTI);
                        // Closing the file manager also closes this export dialog. The cast needs
                        // mContext to be a FragmentActivity.
                        dialogFileManager.setOnDismissListener(dialog -> EsportaMovimentiCassaDialog.this.dismiss());
                        dialogFileManager.show(((FragmentActivity) this.mContext).getSupportFragmentManager());
                    });
                } else {
                    ConfirmDialog dialog = new ConfirmDialog(this.mContext, "Operazione completata!");
                    dialog.setSubtitle("Il file movimenti è disponibile " + file.getAbsolutePath() + ".\nVuoi condividere adesso il file excel ?");
                    dialog.setIcon(R.drawable.ic_dialog_ok);
                    dialog.setPositiveButton("Si, allega", v -> {
                        WycashController.condividiFile(this.mContext, file.getAbsolutePath(), filename, CondividiType.EXCEL);
                        EsportaMovimentiCassaDialog.this.dismiss();
                    });
                    dialog.setNegativeButton("No", v -> EsportaMovimentiCassaDialog.this.dismiss());
                    dialog.show();
                }
            } else {
                // A null file after headers were found means file generation failed. Empty or null
                // headers mean no records matched, which includes the case where the query itself
                // threw.
                if (this.venbanTesta != null && !this.venbanTesta.isEmpty())
                    MessageController.generateMessage(this.mContext, null, DialogType.ERROR, "Si è verificato un errore. Riprovare.");
                else
                    MessageController.generateMessage(this.mContext, null, DialogType.ERROR, "Non sono stati trovati risultati con il filtro applicato");
            }
        }
    }
}
