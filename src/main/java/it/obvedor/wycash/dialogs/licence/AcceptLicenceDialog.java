/*
 * Shows a licence PDF, downloaded on show, as a vertical stack of page images with dividers
 * between them, in a fullscreen window. show() runs DownloadFileWorker first and calls the real
 * show only from its callback, so myFile is set before onCreate renders the pages. When firstTime
 * is true the user must tick a checkbox and confirm, which runs AcceptLicenceWorker and, on
 * success, records acceptance in DBLicenceHandler. Otherwise only a close button is offered.
 */
package it.obvedor.wycash.dialogs.licence;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.pdf.PdfRenderer;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatCheckBox;

import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.R;
import it.obvedor.wycash.controllers.FileManagerController;
import it.obvedor.wycash.controllers.MessageController;
import it.obvedor.wycash.database.licence.DBLicenceHandler;
import it.obvedor.wycash.dialogs.custom.BasicDialog;
import it.obvedor.wycash.evalue.DialogType;
import it.obvedor.wycash.models.WycashModels;
import it.obvedor.wycash.utils.DebugLogger;
import it.obvedor.wycash.workers.DownloadFileWorker;
import it.obvedor.wycash.workers.licence.AcceptLicenceWorker;

import java.io.File;
import java.io.IOException;

public class AcceptLicenceDialog extends BasicDialog {
    private final String url;
    private final boolean firstTime;

    /**
     * This is set by the download callback in show(). If it is null, no page is rendered and the
     * dialog opens with an empty page area.
     */
    private File myFile;
    private LinearLayout llView;
    private ImageButton btclose;
    private AppCompatCheckBox checkAccept;
    private AppCompatButton btAccetta;

    public AcceptLicenceDialog(Context context, boolean firstTime, String url) {
        super(context);
        this.url = url;
        this.firstTime = firstTime;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, WycashModels.tabletView() ? R.layout.dialog_accept_licence_500 : R.layout.dialog_accept_licence);

        // Fullscreen is applied here once per instance and again in onStart on every start.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // In first-time mode the close button is hidden, so the accept button is the only button
        // that ends the dialog, and only after a successful worker result.
        if (firstTime) {
            checkAccept.setVisibility(View.VISIBLE);
            btAccetta.setVisibility(View.VISIBLE);
            btclose.setVisibility(View.GONE);

            // The accept button's enabled state follows the checkbox, and it starts disabled
            // below, so it cannot be pressed until the box is ticked.
            checkAccept.setOnCheckedChangeListener((compoundButton, b) -> btAccetta.setEnabled(b));

            btAccetta.setEnabled(false);
            // On a true result, acceptance is stored locally before dismissing. On false, an error
            // message appears and the dialog stays open so the user can try again.
            btAccetta.setOnClickListener(view -> new AcceptLicenceWorker(getMContext(), aBoolean -> {
                if (aBoolean) {
                    DBLicenceHandler.getInstance(getMContext()).acceptLicence();
                    dismiss();
                } else {
                    MessageController.generateMessage(getMContext(), DialogType.ERROR, "Si è verificato un errore durante l'accettazione della licenza.");
                }

            }).execute());
        } else {
            checkAccept.setVisibility(View.GONE);
            btAccetta.setVisibility(View.GONE);
            btclose.setVisibility(View.VISIBLE);

            btclose.setOnClickListener(view -> dismiss());
        }

        if (myFile != null)
            try {
                View line = null;
                // An IOException while opening or rendering is logged in the catch below, and any
                // pages already added stay on screen.
                ParcelFileDescriptor mFileDescriptor = ParcelFileDescriptor.open(myFile, ParcelFileDescriptor.MODE_READ_ONLY);
                PdfRenderer mPdfRenderer = new PdfRenderer(mFileDescriptor);

                DisplayMetrics metrics = new DisplayMetrics();
                this.getWindow().getWindowManager().getDefaultDisplay().getMetrics(metrics);
                // mhight is the target image width: the full screen width in portrait, and in
                // landscape the width less 50 px for tablet layouts or 100 px otherwise. For
                // example, a 1920 px wide landscape phone gives 1820.
                int mhight = metrics.widthPixels - ((WycashModels.isPotrait() ? 0 : (WycashModels.tabletView() ? 50 : 100)));

                for (int i = 0; i < mPdfRenderer.getPageCount(); i++) {
                    /*
                     * @param
                     * index : The page index.
                     * @return : A new PdfRenderer.Page instance.
                     */
                    PdfRenderer.Page currentPage = mPdfRenderer.openPage(i);

                    double ratio = 1;
                    // Pages are only scaled up, never down. A page 455 wide with mhight 1820 gets
                    // ratio 4.0, giving a bitmap 1820 wide and four times the page height. A page
                    // wider than mhight keeps ratio 1 and its own size.
                    if (mhight > currentPage.getWidth())
                        ratio = (double) mhight / (double) currentPage.getWidth();

                    Bitmap bitmap = Bitmap.createBitmap((int) Math.ceil(currentPage.getWidth() * ratio), (int) Math.ceil(currentPage.getHeight() * ratio), Bitmap.Config.ARGB_8888);
                    // With a null clip and a null transform, the page is scaled to fill the whole
                    // bitmap.
                    currentPage.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);

                    ImageView iv = new ImageView(getMContext());
                    // line keeps a reference to the most recent divider so that the last one can
                    // be removed after the loop.
                    line = new View(getMContext());

                    iv.setImageBitmap(bitmap);
                    llView.addView(iv);

                    // The divider is mhight wide, matching the image width, and 10 dp tall. A
                    // weight of 0 keeps it from stretching.
                    LinearLayout.LayoutParams layoutParamsdroid = new LinearLayout.LayoutParams(mhight, Utils.dpToPx(10.0F), 0);
                    line.setLayoutParams(layoutParamsdroid);
                    line.setBackgroundColor(getMContext().getResources().getColor(R.color.back_divder));
                    llView.addView(line);
                    // Each page must be closed before the next openPage, because PdfRenderer
                    // allows only one open page at a time.
                    currentPage.close();
                }
                mPdfRenderer.close();

                // no divider after the last page
                if (line != null)
                    llView.removeView(line);
            } catch (IOException e) {
                DebugLogger.getInstance().writeException(e);
            }
    }


    @Override
    protected void bindView() {
        llView = findViewById(R.id.llView);
        btclose = findViewById(R.id.close);
        checkAccept = findViewById(R.id.checkAccept);
        btAccetta = findViewById(R.id.btAccetta);
    }

    @Override
    public void show() {
        // The download always goes to the same file name in the document directory, so each show
        // overwrites the previous copy.
        new DownloadFileWorker(getMContext(), url, FileManagerController.getInstance(getMContext()).getDocumentDir() + "licenza.pdf", false, (dialog, file) -> {
            myFile = file;
            // On the first show, calling super.show here triggers onCreate, which is where the
            // downloaded PDF is read.
            super.show();
        }).execute();
    }

    @Override
    public void onStart() {
        super.onStart();

        // This is reapplied because onCreate runs once per instance, while onStart runs on every
        // show.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
}
