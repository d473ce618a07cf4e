/*
 * Shows a customer card (fidelity, gift or prepaid) as an on-screen layout with barcode, store
 * logo, store name and terms text, then draws that layout into a one-page PDF for sharing.
 * onCreate sets the buttons and title, and after 500 ms inflates the card layout into cardView;
 * 500 ms later it calls generatePdf. generatePdf writes the file, sets the shared filename field
 * and stores the file path in the share button's tag. The share handler regenerates the PDF and
 * reads that tag: pro activations open ExportFileDialog, others share the file directly through
 * WycashController.
 */
package it.obvedor.wycash.dialogs.card;

import android.content.Context;
import android.graphics.pdf.PdfDocument;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.FragmentActivity;

import com.google.zxing.WriterException;

import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.R;
import it.obvedor.wycash.activities.WycashApplication;
import it.obvedor.wycash.controllers.CodeController;
import it.obvedor.wycash.controllers.FileManagerController;
import it.obvedor.wycash.controllers.MessageController;
import it.obvedor.wycash.controllers.WycashController;
import it.obvedor.wycash.dialogs.custom.BasicDialog;
import it.obvedor.wycash.dialogs.explorer.ExportFileDialog;
import it.obvedor.wycash.evalue.CondividiType;
import it.obvedor.wycash.evalue.DialogType;
import it.obvedor.wycash.evalue.ExpolerStartType;
import it.obvedor.wycash.evalue.FileFilterType;
import it.obvedor.wycash.models.activation.ActivationObject;
import it.obvedor.wycash.models.cards.CardBasic;
import it.obvedor.wycash.models.cards.PayedCardBasic;
import it.obvedor.wycash.models.cards.fidelity.Fidelity;
import it.obvedor.wycash.models.cards.fidelity.FidelityProfilo;
import it.obvedor.wycash.models.cf.Configuration;
import it.obvedor.wycash.utils.DebugLogger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;

public class GenerateFormatCardDialog extends BasicDialog {
    private RelativeLayout cardView;
    private ImageButton btClose, btCondividi;
    private AppCompatTextView title;
    private final CardBasic cardBasic;
    private final Configuration configuration;
    private LinearLayout llView;
    private ProgressBar progressBar;
    private final ActivationObject ao;
    /**
     * Name of the last PDF written by generatePdf. It stays empty until a write, and the share
     * handler passes it on as the file's display name.
     */
    private String filename;

    public GenerateFormatCardDialog(Context context, ActivationObject ao, CardBasic cardBasic) {
        super(context);
        this.cardBasic = cardBasic;
        this.filename = "";
        this.ao = ao;
        // Read once at construction; it supplies the terms texts, the store logo and the store
        // name for both card layouts.
        this.configuration = WycashApplication.getCf(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.dialog_generate_format_card);
        btClose.setOnClickListener(view -> dismiss());
        btCondividi.setOnClickListener(view-> {
            // The PDF is rebuilt on every tap. Because generatePdf clears the tag first, a failed
            // rebuild leaves the tag null, so the return below skips sharing instead of reusing an
            // older path.
            generatePdf();
            final Object tag = view.getTag();
            if (tag == null)
                return;
            final String path = tag.toString();
            if (ao.isPro()) {
                final ExportFileDialog efd = new ExportFileDialog(CondividiType.PDF, path, filename, FileFilterType.FOLDER, ExpolerStartType.CARD);
                efd.show(((FragmentActivity) getMContext()).getSupportFragmentManager());
                // This dialog closes only when the export dialog is dismissed; in the non-pro
                // branch it closes right after sharing.
                efd.setOnDismissListener(dialog->dismiss());
            }else{
                WycashController.condividiFile(getMContext(),path,filename,CondividiType.PDF);
                dismiss();
            }
        });
        // Fidelity cards get a fixed title. Payed cards take theirs from the fidelity type, and
        // any type other than GIFT_CARD or PREPAGATE leaves the layout's title text unchanged.
        if (cardBasic instanceof Fidelity) {
            title.setText("FIDELITY CARD");
        } else {
            if (cardBasic instanceof PayedCardBasic) {
                switch (((PayedCardBasic) cardBasic).getFidelityType()) {
                    case GIFT_CARD:
                        title.setText("GIFT CARD");
                        break;
                    case PREPAGATE:
                        title.setText("PREPAGATA");
                        break;
                }
            }
        }
        // Build the card layout after a short delay, then render it to PDF once it has been laid out
        new Handler().postDelayed(()->{
            try {
                cardView.setVisibility(View.VISIBLE);
                if (cardBasic instanceof Fidelity)
                    cardView.addView(generateFidelity());
                else
                    cardView.addView(generateGift());
                progressBar.setVisibility(View.GONE);
            } catch (WriterException e) {
                DebugLogger.getInstance().writeException(e);
                MessageController.generateMessage(getMContext(), null, DialogType.ERROR, "Si è verificato un errore durante la generazione del barcode",view->dismiss());
            } catch (Exception e) {
                DebugLogger.getInstance().writeException(e);
                MessageController.generateMessage(getMContext(), null, DialogType.ERROR, "Si è verificato un errore durante il caricamento del logo",view->dismiss());
            }
            // The second 500 ms gives the added card view a layout pass, so llView has its final
            // width and height when generatePdf sizes the page from them.
            cardView.postDelayed(this::generatePdf, 500);
        },500);
    }

    @Override
    protected void bindView() {
        cardView = findViewById(R.id.cardView);
        btClose = findViewById(R.id.btclose);
        title = findViewById(R.id.txtTitle);
        llView = findViewById(R.id.llView);
        progressBar=findViewById(R.id.progress);
        btCondividi=findViewById(R.id.btCondividi);
    }

    /**
     * Inflates the fidelity layout without a parent and fills it from the card and configuration.
     * The barcode is 360x65, while the gift layout uses 360x55.
     */
    private LinearLayout generateFidelity() throws Exception {
        LinearLayout view = (LinearLayout) getLayoutInflater().inflate(R.layout.fidelity_card, null);
        WebView webNormativa = view.findViewById(R.id.txtNormativa);
        ImageView imgLogo = view.findViewById(R.id.imgLogo);
        ImageView imgBarcode = view.findViewById(R.id.imgBarcode);
        AppCompatTextView txtNegozio = view.findViewById(R.id.txtNegozio);
        AppCompatTextView txtBarcode = view.findViewById(R.id.txtBarcode);
        AppCompatTextView txtNominativo = view.findViewById(R.id.txtNominativo);
        webNormativa.loadDataWithBaseURL(null, textToHtml(configuration.getNormativaFidelity()), "text/html", "utf-8", null);
        imgBarcode.setImageBitmap(CodeController.getIstance(getMContext()).generateBarcode(cardBasic.getNumCard(), 360, 65));
        txtBarcode.setText("Numero card : " + cardBasic.getNumCard());
        txtNominativo.setText("Nominativo : " + cardBasic.getCognome() + " " + cardBasic.getNome());
        if(!cardBasic.getProfilo().isShowNumCard())
            txtBarcode.setVisibility(View.INVISIBLE);
        webNormativa.setVerticalScrollBarEnabled(false);
        // The logo is loaded only when the configured logo value is non-empty; otherwise the
        // layout's own image stays.
        if (!configuration.getLogoPuntoVendita().isEmpty())
            imgLogo.setImageBitmap(configuration.getLogoPuntoVendita(getMContext()));
        txtNegozio.setText(configuration.getDenominazionePuntoVendita());
        return view;
    }
    /**
     * Wraps the trimmed text in a minimal page with justified dim gray text on white. The text is
     * inserted as is, so any markup in it is rendered as HTML.
     */
    private String textToHtml(String text){
        return "<html><head></head><body style=\"text-align:justify;color:dimGray;background-color:white;font-size:9\">"
                + text.trim()
                + "</body></html>";
    }
    /**
     * Casts the card to PayedCardBasic, since onCreate sends every non-Fidelity card here; another
     * card type throws ClassCastException, which onCreate catches.
     */
    private LinearLayout generateGift() throws Exception{
        LinearLayout view = (LinearLayout) getLayoutInflater().inflate(R.layout.gift_card, null);
        AppCompatTextView titleGift = view.findViewById(R.id.titleGift);
        // Only GIFT_CARD reads "Gift card"; every other type, not just PREPAGATE, is labelled
        // "Prepagata".
        titleGift.setText(((PayedCardBasic)cardBasic).
                getFidelityType() == FidelityProfilo.FidelityType.GIFT_CARD ? "Gift card":"Prepagata");
        ImageView imgLogo = view.findViewById(R.id.imgLogo);
        ImageView imgBarcode = view.findViewById(R.id.imgBarcode);
        AppCompatTextView txtNegozio =view.findViewById(R.id.txtNegozio);
        AppCompatTextView txtBarcode = view.findViewById(R.id.txtBarcode);
        WebView webNormativa = view.findViewById(R.id.txtNormativa);
        AppCompatTextView txtInfo = view.findViewById(R.id.txtInfo);
        AppCompatTextView txtImporto = view.findViewById(R.id.txtImporto);
        AppCompatTextView txtNominativo = view.findViewById(R.id.txtNominativo);
        imgBarcode.setImageBitmap(CodeController.getIstance(getMContext()).generateBarcode(cardBasic.getNumCard(),360,55));
        txtBarcode.setText("Numero card : "+cardBasic.getNumCard());
        if(!cardBasic.getProfilo().isShowNumCard())
            txtBarcode.setVisibility(View.INVISIBLE);
        txtNominativo.setText("Nominativo : "+cardBasic.getCognome()+" "+cardBasic.getNome());
        webNormativa.setVerticalScrollBarEnabled(false);
        // The same GIFT_CARD test picks the gift terms; every other type gets the prepaid terms.
        webNormativa.loadDataWithBaseURL(null, textToHtml(((PayedCardBasic) cardBasic).getFidelityType() == FidelityProfilo.FidelityType.GIFT_CARD ? configuration.getNormativaGift():configuration.getNormativaPrepagate()), "text/html", "utf-8", null);
        if(!configuration.getLogoPuntoVendita().isEmpty())
            imgLogo.setImageBitmap(configuration.getLogoPuntoVendita(getMContext()));
        txtNegozio.setText(configuration.getDenominazionePuntoVendita());
        // A tempoScadenza of -1 means no expiry and leaves the info line empty. Any other value
        // shows "Valida fino" followed by the card's expiry date on a second line.
        String number = cardBasic.getProfilo().getTempoScadenza() != -1 ? " Valida fino \n" + ((PayedCardBasic) cardBasic).getDataScadenza(getMContext()) : "";
        txtImporto.setText(Utils.decimalFormat(((PayedCardBasic)cardBasic).getSaldoDisponibile())+ " €");
        txtInfo.setText(number);
        return view;
    }
    /**
     * Clears the share tag, makes sure the card directory exists and deletes older PDFs of the
     * same kind. It then names the file, draws llView onto one page and writes it, setting the tag
     * only after a successful write.
     */
    private void generatePdf(){
        btCondividi.setTag(null);
        try {
            PdfDocument document = new PdfDocument();
            // The page is sized in pixels from llView's current size, so it must run after layout;
            // PageInfo.Builder rejects a width or height of zero.
            PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(llView.getWidth(), llView.getHeight(), 1).create();
            final FileManagerController fmc=FileManagerController.getInstance(getMContext());
            final File fileDir=new File(fmc.getCardDir());
            // mkdir creates only the last directory level and its result is ignored.
            if(!fileDir.exists())
                fileDir.mkdir();
            else if (fileDir.isDirectory()) {
                // Remove previously generated PDFs of the same card kind
                String[] children = fileDir.list();
                // Deletes every file whose name contains "PC_" for payed cards or "FC_" for
                // fidelity cards. The test is contains, not startsWith, so only one PDF per kind
                // survives in this directory, whatever its card number.
                for (int i = 0; i < (children != null ? children.length : 0); i++) {
                    File f = new File(fileDir,children[i]);
                    if(f.getName().contains(cardBasic instanceof PayedCardBasic ? "PC_":"FC_" ))
                        new File(fileDir,children[i]).delete();
                }
            }
            // For nome "N", cognome "C" and card number "42", a payed card gives "PC_N_C_42.pdf"
            // and a fidelity card gives "FC_N_C_42.pdf".
            if(cardBasic instanceof PayedCardBasic)
                filename="PC_"+cardBasic.getNome()+"_"+cardBasic.getCognome()+"_"+cardBasic.getNumCard()+".pdf";
            else
                filename="FC_"+cardBasic.getNome()+"_"+cardBasic.getCognome()+"_"+cardBasic.getNumCard()+".pdf";
            // The output folder comes from the explorer's CARD location, which need not be the
            // card directory cleaned above, so an existing file at this exact path is removed
            // separately.
            final String path=fmc.getFilePathByExplorer(ExpolerStartType.CARD)+ File.separator+filename;
            File file = new File(path);
            if(file.exists())
                file.delete();
            PdfDocument.Page page = document.startPage(pageInfo);
            // Draws the view tree as it currently appears; the page matches llView's size, so it
            // is drawn at 1:1.
            llView.draw(page.getCanvas());
            document.finishPage(page);
            // try-with-resources closes the stream, and the finally block closes the document even
            // when writeTo throws.
            try (FileOutputStream out = new FileOutputStream(path)) {
                document.writeTo(out);
            } finally {
                document.close();
            }
            // The share handler treats this tag as the success flag; a null tag means no file to
            // share.
            btCondividi.setTag(path);
        } catch (FileNotFoundException | MalformedURLException e) {
            DebugLogger.getInstance().writeException(e);
            MessageController.generateMessage(getMContext(), null, DialogType.ERROR, "Non è stato trovato nessuno file con questo nome."+e.getMessage(),null);
        } catch (IOException e) {
            DebugLogger.getInstance().writeException(e);
            MessageController.generateMessage(getMContext(), null, DialogType.ERROR, "Si è verificato un errore "+e.getMessage(),null);
        }
    }
}
