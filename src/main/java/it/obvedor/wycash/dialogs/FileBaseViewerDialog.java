/*
 * Displays a local file or a web page full screen in a WebView, with a title, an optional
 * file-path subtitle, a close button and an optional share button. The title, subtitle and load
 * path all depend on whether a file was given. With a file, the view is granted file and content
 * access and loads a file URL; without one, JavaScript is enabled and url is loaded. Any exception
 * during loading is logged and shown as an error whose button closes the dialog.
 */
package it.obvedor.wycash.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;

import it.obvedor.wycash.R;
import it.obvedor.wycash.controllers.MessageController;
import it.obvedor.wycash.dialogs.custom.BasicDialog;
import it.obvedor.wycash.evalue.DialogType;
import it.obvedor.wycash.utils.DebugLogger;

import java.io.File;

public class FileBaseViewerDialog extends BasicDialog {

    private ImageButton close, btShare;
    private AppCompatTextView txtTitle, txtSubTitle;
    private final File file;
    private final String url;
    private final boolean condividi;

    public FileBaseViewerDialog(@NonNull Context context, File file) {
        // Defaults to hiding the share button.
        this(context, file, false);
    }

    public FileBaseViewerDialog(@NonNull Context context, File file, boolean condividi) {
        super(context);
        this.file = file;
        this.condividi = condividi;
        this.url = "";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.dialog_invoice_viewer);
        Window window = getWindow();
        // The dialog window is stretched to match the parent in both directions, overriding its
        // default size.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // For example, a non-null file gives "Visualizza file" and a null file gives "Visualizza
        // pagina".
        String title = "Visualizza ".concat(file != null ? "file" : "pagina");
        txtTitle.setText(title);
        if (file != null)
            txtSubTitle.setText("Percorso File : " + file.getPath());
        else
            txtSubTitle.setVisibility(View.GONE);
        close.setOnClickListener(v -> dismiss());
        // The share button is visible only when condividi is true.
        if (!condividi)
            btShare.setVisibility(View.GONE);
        WebView browser = findViewById(R.id.webview);
        browser.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // After each page load the view scrolls vertically to an offset equal to its own
                // height, measured from the top.
                view.scrollTo(0, view.getHeight());
            }
        });
        // Failures thrown while configuring or starting the load are caught here, and the error
        // dialog's button closes this viewer.
        try {
            if (file != null) {
                browser.getSettings().setAllowContentAccess(true);
                browser.getSettings().setAllowFileAccess(true);
                browser.loadUrl("file:///".concat(file.getPath()));
            } else {
                browser.getSettings().setJavaScriptEnabled(true);
                browser.loadUrl(url);
            }
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
            MessageController.generateMessage(getMContext(), null, DialogType.ERROR, "Si è verificato un errore. Riprovare.", view -> dismiss());
        }
    }

    @Override
    protected void bindView() {
        close = findViewById(R.id.close);
        btShare = findViewById(R.id.share);
        txtTitle = findViewById(R.id.title);
        txtSubTitle = findViewById(R.id.subtitle);
    }
}
