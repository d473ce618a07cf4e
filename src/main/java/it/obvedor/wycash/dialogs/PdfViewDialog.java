/*
 * Shows a digital receipt PDF as a vertical stack of page images and lets the user send it by
 * email or as a QR code, depending on the configured mode. Each constructor fixes the source:
 * either a local File, or a URL that onCreate first downloads into the document directory. Both
 * paths end in showPdfWork, which renders the pages into llView and closes any progress dialog.
 * The two send buttons handle results in the same way, and each overwrites the email stored on
 * itemDigitalVenban before sending.
 */
package it.obvedor.wycash.dialogs;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.pdf.PdfRenderer;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.text.InputType;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;

import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.R;
import it.obvedor.wycash.controllers.FileManagerController;
import it.obvedor.wycash.controllers.MessageController;
import it.obvedor.wycash.controllers.WycashController;
import it.obvedor.wycash.dialogs.custom.BasicDialog;
import it.obvedor.wycash.dialogs.custom.CustomOperationDialog;
import it.obvedor.wycash.dialogs.custom.CustomProgressDialog;
import it.obvedor.wycash.evalue.DialogType;
import it.obvedor.wycash.models.ItemView;
import it.obvedor.wycash.models.WycashModels;
import it.obvedor.wycash.models.cf.Configuration;
import it.obvedor.wycash.models.vendita.ItemDigitalVenban;
import it.obvedor.wycash.workers.DownloadFileWorker;

import java.io.File;
import java.io.IOException;

public class PdfViewDialog extends BasicDialog {
    /**
     * Receipt data sent by both buttons. Its email field is rewritten by each send, so the caller
     * sees the last destination through getItemDigitalVenban.
     */
    private final ItemDigitalVenban itemDigitalVenban;
    private final FileManagerController fileManagerController;
    /**
     * Empty when built from a File. onCreate downloads only when this is non-empty and pdfFile is
     * null.
     */
    private final String urlPdf;
    private final Configuration configuration;
    private LinearLayout llView;
    private AppCompatButton btSend;
    private AppCompatButton btQrcode;
    /**
     * Not final because showPdfWork replaces it with the file actually rendered, including a
     * downloaded one.
     */
    private File pdfFile;

    /**
     * Local-file variant: urlPdf is set to empty so onCreate never starts a download. A null
     * pdfFile here leads straight to the error message in showPdfWork.
     */
    public PdfViewDialog(Context context, File pdfFile, ItemDigitalVenban itemDigitalVenban, Configuration configuration) {
        super(context);
        this.urlPdf = "";
        this.pdfFile = pdfFile;
        this.itemDigitalVenban = itemDigitalVenban;
        this.configuration = configuration;
        this.fileManagerController = FileManagerController.getInstance(context);
    }

    /**
     * URL variant: pdfFile starts null and is filled once the download finishes and the file is
     * rendered.
     */
    public PdfViewDialog(Context context, String urlPdf, ItemDigitalVenban itemDigitalVenban, Configuration configuration) {
        super(context);
        this.urlPdf = urlPdf;
        this.itemDigitalVenban = itemDigitalVenban;
        this.configuration = configuration;
        this.fileManagerController = FileManagerController.getInstance(context);
        this.pdfFile = null;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // btQrcode, btSend and llView are used right after this call, so the base setup must
        // already have bound them.
        super.onCreate(savedInstanceState, R.layout.dialog_pdf_viewer);
        // Each delivery mode shows only the matching buttons. A value not listed falls to default
        // and keeps the layout's own visibility.
        switch (configuration.getTypeScDigitale()) {
            case NONE:
                btQrcode.setVisibility(View.GONE);
                btSend.setVisibility(View.GONE);
                break;

            case EMAIL:
                btQrcode.setVisibility(View.GONE);
                btSend.setVisibility(View.VISIBLE);
                break;

            case QRCODE:
                btQrcode.setVisibility(View.VISIBLE);
                btSend.setVisibility(View.GONE);
                break;

            case EMAIL_OR_QRCODE:
                btQrcode.setVisibility(View.VISIBLE);
                btSend.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
        // Collects an address in a nested dialog, then sends the receipt to it.
        btSend.setOnClickListener(v -> {
            CustomOperationDialog customOperationDialog = new CustomOperationDialog(getMContext());
            customOperationDialog.setTitle("Invia scontrino digitale");
            customOperationDialog.setMessage("Digitare indirizzo email a cui recapitare lo scontrino");
            AppCompatEditText txtEmail=new AppCompatEditText(getMContext());
            txtEmail.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            customOperationDialog.addView(new ItemView(txtEmail));
            // Prefills a stored address and puts the cursor after its last character, so editing
            // starts at the end.
            if(itemDigitalVenban!=null&&!itemDigitalVenban.getEmail().isEmpty()) {
                txtEmail.setText(itemDigitalVenban.getEmail());
                txtEmail.setSelection(itemDigitalVenban.getEmail().length());
            }
            customOperationDialog.setPositiveButton("Invia", view -> {
                // Blank or malformed input shows a warning and returns without sending or storing
                // anything.
                if (txtEmail.getText().toString().trim().isEmpty()||!Utils.validateEmail(txtEmail.getText().toString().trim())) {
                    //Email non valida
                    MessageController.generateMessage(getMContext(), null, DialogType.WARNING, "Email non valida!", null);
                    return;
                }
                // The validated, trimmed address is written onto the receipt item before the send,
                // so it stays there even if the send fails.
                itemDigitalVenban.setEmail(txtEmail.getText().toString().trim());
                WycashController.sendScontrinoDigitale(getMContext(), true, itemDigitalVenban, (nError, message) -> {
                    DialogType dialogType = DialogType.SUCCESS;
                    // Maps the result code to a message style. Codes 0 and 200 succeed with a
                    // fixed text. Codes -20, -4 and -1 warn, and -2 errors, all keeping the
                    // returned message. Any other code, e.g. 500, errors with a generic text
                    // ending in "(500)".
                    switch (nError) {
                        case 0:
                        case 200:
                            message = "Operazione completata";
                            break;
                        case -20:
                        case -4:
                            dialogType = DialogType.WARNING;
                            break;

                        case -2:
                            dialogType = DialogType.ERROR;
                            break;
                        case -1:
                            dialogType = DialogType.WARNING;
                            break;

                        default:
                            dialogType = DialogType.ERROR;
                            message = "Si è verificato un errore generico (" + nError + ")";
                            break;
                    }
                    MessageController.generateMessage(getMContext(), null, dialogType, message);

                });
            });
            customOperationDialog.show();
        });

        // The literal "qrcode" replaces the stored email before sending. Results are handled
        // exactly as in the email path.
        btQrcode.setOnClickListener(v -> {
            itemDigitalVenban.setEmail("qrcode");
            WycashController.sendScontrinoDigitale(getMContext(), true, itemDigitalVenban, (nError, message) -> {
                DialogType dialogType = DialogType.SUCCESS;
                switch (nError) {
                    case 0:
                    case 200:
                        message = "Operazione completata";
                        break;
                    case -20:
                    case -4:
                        dialogType = DialogType.WARNING;
                        break;

                    case -2:
                        dialogType = DialogType.ERROR;
                        break;
                    case -1:
                        dialogType = DialogType.WARNING;
                        break;

                    default:
                        dialogType = DialogType.ERROR;
                        message = "Si è verificato un errore generico (" + nError + ")";
                        break;
                }
                MessageController.generateMessage(getMContext(), null, dialogType, message);

            });
        });
        // Downloads only when no local file was given and a URL exists. Otherwise the given file,
        // possibly null, goes straight to showPdfWork.
        if (pdfFile == null && !urlPdf.isEmpty()) {
            // Deferred through llView so the work starts after onCreate returns. The target is one
            // fixed file name in the document directory for every receipt, and the worker reports
            // back through showPdfWork.
            llView.postDelayed(() -> {
                new DownloadFileWorker(getMContext(), urlPdf, fileManagerController.getDocumentDir() + "sc_digitale_tmp.pdf", true, this::showPdfWork)
                        .execute();
            }, 200);
        } else {
            // Local files wait 100 ms and pass a null progress dialog, since no download ran.
            llView.postDelayed(() -> showPdfWork(null, pdfFile), 100);
        }

    }

    @Override
    protected void bindView() {
        llView = findViewById(R.id.llView);
        findViewById(R.id.btClose).setOnClickListener(view -> dismiss());
        btSend = findViewById(R.id.btSend);
        btQrcode = findViewById(R.id.btQrcode);
    }

    /**
     * Renders every page of file into llView as an ImageView. An absent, non-regular or non-.pdf
     * file instead shows an error whose acknowledgement closes this dialog.
     */
    private void showPdfWork(CustomProgressDialog progressDialog, File file) {

        if (file != null && file.isFile() && file.getAbsolutePath().endsWith(".pdf")) {
            this.pdfFile = file;
            // This is the PdfRenderer we use to render the PDF.
            try (ParcelFileDescriptor fileDescriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
                 PdfRenderer renderer = new PdfRenderer(fileDescriptor)) {
                // Target width c is the full window width minus 10 in portrait, and half the width
                // in landscape. For example, a 1010-pixel portrait window gives c = 1000.
                int c = getWindow().getDecorView().getWidth() / (WycashModels.isPotrait() ? 1 : 2) - (WycashModels.isPotrait() ? 10 : 0);
                // Pages are appended to llView in page order, one image per page.
                for (int i = 0; i < renderer.getPageCount(); i++) {
                    PdfRenderer.Page currentPage = renderer.openPage(i);
                    double ratio = 1;
                    // Only pages narrower than c are enlarged, to 1.2 times c. A 600-wide,
                    // 800-high page with c = 1000 gets ratio 2.0 and a 1200 by 1600 bitmap. Wider
                    // pages keep ratio 1 and their own size.
                    if (c > currentPage.getWidth()) {
                        ratio = ((double) c * 1.2) / currentPage.getWidth();
                    }
                    Bitmap bitmap = Bitmap.createBitmap((int) Math.ceil(currentPage.getWidth() * ratio), (int) Math.ceil(currentPage.getHeight() * ratio), Bitmap.Config.ARGB_8888);
                    currentPage.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                    ImageView image = new ImageView(getMContext());
                    image.setImageBitmap(bitmap);
                    llView.addView(image);
                    // Must close before the next openPage call, because PdfRenderer allows only
                    // one open page at a time.
                    currentPage.close();
                }

            } catch (IOException e) {
                // A read failure stops rendering. Pages already added stay visible and the dialog
                // remains open.
                e.printStackTrace();
            }

        } else {
            MessageController.generateMessage(getMContext(), null, DialogType.ERROR, "Nessun file pdf trovato", view -> {
                dismiss();
            });
        }
        // Runs on both outcomes so a download's progress dialog does not stay up. It is null on
        // the local-file path.
        if (progressDialog != null)
            progressDialog.dismiss();
    }

    /**
     * Exposes the receipt item, whose email may have been changed to the typed address or to
     * "qrcode" by a send.
     */
    public ItemDigitalVenban getItemDigitalVenban() {
        return itemDigitalVenban;
    }
}
