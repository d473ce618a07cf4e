/*
 * Shows one invoice stored as an XML file in a full-screen WebView, with a title for either a
 * credit note or an invoice, its file path, and a share button. The file path is the invoice
 * folder from FileManagerController plus the invoice's XML filename. The file is either rendered
 * through the stylesheet resource or loaded as a raw file. Sharing goes through an
 * ExportFileDialog when isPro() is true; otherwise it calls WycashController.condividiFile
 * directly and then closes.
 */
package it.obvedor.wycash.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageButton;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.FragmentActivity;

import it.obvedor.wycash.R;
import it.obvedor.wycash.activities.WycashApplication;
import it.obvedor.wycash.controllers.FileManagerController;
import it.obvedor.wycash.controllers.MessageController;
import it.obvedor.wycash.controllers.WycashController;
import it.obvedor.wycash.dialogs.custom.BasicDialog;
import it.obvedor.wycash.dialogs.explorer.ExportFileDialog;
import it.obvedor.wycash.evalue.CondividiType;
import it.obvedor.wycash.evalue.DialogType;
import it.obvedor.wycash.evalue.ExpolerStartType;
import it.obvedor.wycash.evalue.FileFilterType;
import it.obvedor.wycash.ftpa.XMLBuilder;
import it.obvedor.wycash.models.activation.ActivationObject;
import it.obvedor.wycash.models.ftpa.Fattura;
import it.obvedor.wycash.utils.DebugLogger;

public class InvoiceViewerDialog extends BasicDialog {

    private ImageButton close, btShare;
    private AppCompatTextView txtTitle, txtSubTitle;
    private final Fattura fattura;
    private final boolean withStyle;
    private final ActivationObject ao;


    public InvoiceViewerDialog(Context mContext, Fattura fattura, boolean withStyle) {
        super(mContext);
        this.fattura = fattura;
        this.withStyle = withStyle;
        ao = WycashApplication.getAo(getContext());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.dialog_invoice_viewer);
        // This runs after the base onCreate, so the window already exists; it stretches the dialog
        // to fill the screen.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        // Only a value of exactly 1 picks the credit note title; any other value shows the invoice
        // title.
        if (fattura.getNotaCredito() == 1) {
            txtTitle.setText("Nota di Credito num " + fattura.getNumeroFattura() + "/" + fattura.getSerieFattura() + " del " + fattura.getDataFattura());
        } else {
            txtTitle.setText("Fattura num " + fattura.getNumeroFattura() + "/" + fattura.getSerieFattura() + " del " + fattura.getDataFattura());
        }
        txtSubTitle.setText("Percorso File XML : " + FileManagerController.getInstance(getMContext()).getNameRoot() + "/FTPA/" + fattura.getXMLFilename());
        close.setOnClickListener(v -> dismiss());
        btShare.setOnClickListener(view -> {
            // The folder string and the filename are joined with no separator, so getFatture must
            // return a path that already ends with one.
            final String path = FileManagerController.getInstance(getMContext()).getFatture() + fattura.getXMLFilename();
            final String name = fattura.getXMLFilename();
            if (ao.isPro()) {
                final ExportFileDialog exportFileDialog = new ExportFileDialog(CondividiType.TEXT, path, name, FileFilterType.FOLDER, ExpolerStartType.CARD);
                // This cast requires the dialog to have been built with a FragmentActivity
                // context.
                exportFileDialog.show(((FragmentActivity) getMContext()).getSupportFragmentManager());
                // Closing the export dialog also closes this viewer.
                exportFileDialog.setOnDismissListener((dialog) -> dismiss());
            } else {
                WycashController.condividiFile(getMContext(), path, name, CondividiType.TEXT);
                dismiss();
            }
        });
        final WebView webView = findViewById(R.id.webview);
        try {
            final String path = FileManagerController.getInstance(getMContext()).getFatture() + fattura.getXMLFilename();
            if (withStyle) {
                // XMLBuilder combines the stylesheet resource with the XML file's content, and the
                // result is loaded as HTML with no base URL.
                webView.loadDataWithBaseURL(null, XMLBuilder.StaticTransform(XMLBuilder.GetStyleSheet(getMContext(), R.raw.stylesheet), XMLBuilder.ReadXMLFile(path)), "text/html", "utf-8", null);
            } else {
                // File access is switched on because the raw view loads the XML through a file
                // URL.
                webView.getSettings().setAllowContentAccess(true);
                webView.getSettings().setAllowFileAccess(true);
                webView.loadUrl("file:///" + path);
            }
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
            MessageController.generateMessage(getMContext(), null, DialogType.ERROR, "Si è verificato un errore. Riprovare.", (view) -> dismiss());
        }
    }

    @Override
    protected void bindView() {
        close = findViewById(R.id.close);
        txtTitle = findViewById(R.id.title);
        btShare = findViewById(R.id.share);
        txtSubTitle = findViewById(R.id.subtitle);
    }
}
