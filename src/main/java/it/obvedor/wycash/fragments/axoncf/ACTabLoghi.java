/*
 * Shows the configured shop logo and, on request, sends it to the fiscal printer as LOGO rows
 * through confAxon. reLaunch loads the logo when the view is built and whenever it is called
 * again. launchSave converts the bitmap with rasterRows and passes the row strings to
 * launchWriteAxon, whose callback shows success or the returned message. The tab edits nothing, so
 * it never reports changes.
 */
package it.obvedor.wycash.fragments.axoncf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.Fragment;

import it.obvedor.wycash.R;
import it.obvedor.wycash.controllers.MessageController;
import it.obvedor.wycash.evalue.AxonOpType;
import it.obvedor.wycash.evalue.DialogType;
import it.obvedor.wycash.interfaces.IFragmentModified;
import it.obvedor.wycash.interfaces.axon.IConfAxon;
import it.obvedor.wycash.models.modelli.ModelPrinter;
import it.obvedor.wycash.utils.DebugLogger;

import java.util.ArrayList;

/**
 * Tab that sends the shop logo of the configuration to the fiscal printer's receipt header. The
 * logo is scaled to the printable width, turned into black and white, and written as one LOGO
 * command per raster row ("G/row/hex bits/", 1 = black, most significant bit first).
 */
public class ACTabLoghi extends Fragment implements IFragmentModified {
    /**
     * Dots per raster row; a multiple of 8, so each row packs into 48 bytes, which is 96 hex
     * digits.
     */
    private static final int LOGO_WIDTH = 384;
    private final IConfAxon confAxon;
    private final ModelPrinter modelloFiscale;
    private ImageView imgLogo;
    private Bitmap logo;

    public ACTabLoghi(IConfAxon confAxon, ModelPrinter modelloFiscale) {
        this.confAxon = confAxon;
        this.modelloFiscale = modelloFiscale;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.ac_tab_loghi, container, false);
        imgLogo = v.findViewById(R.id.imgLogo);
        AppCompatButton btInvia = v.findViewById(R.id.btInvia);
        btInvia.setOnClickListener(view -> launchSave());
        reLaunch();
        return v;
    }

    private void launchSave() {
        // Logo is null when none is configured or loading failed.
        if (logo == null) {
            MessageController.generateMessage(getContext(), DialogType.INFO, "Nessun logo configurato per il punto vendita.");
            return;
        }
        confAxon.launchWriteAxon(AxonOpType.LOGO,
                (result, message) -> MessageController.generateMessage(getContext(), confAxon.getCassiere(),
                        result != 0 ? DialogType.ERROR : DialogType.SUCCESS, result == 0 ? "Logo inviato!" : message, null),
                rasterRows(logo));
    }

    private static ArrayList<String> rasterRows(Bitmap source) {
        // Keeps the aspect ratio with integer math, multiplying before dividing. A 600x300 image
        // gives 300*384/600 = 192 rows. The minimum of 1 covers very flat images that would round
        // to 0.
        int height = Math.max(1, source.getHeight() * LOGO_WIDTH / source.getWidth());
        Bitmap scaled = Bitmap.createScaledBitmap(source, LOGO_WIDTH, height, true);
        ArrayList<String> rows = new ArrayList<>();
        for (int y = 0; y < height; y++) {
            StringBuilder hex = new StringBuilder();
            for (int x = 0; x < LOGO_WIDTH; x += 8) {
                int bits = 0;
                for (int b = 0; b < 8; b++) {
                    int p = scaled.getPixel(x + b, y);
                    // Transparent pixels count as white. Otherwise a pixel is black when its
                    // weighted luminance (0.299 R, 0.587 G, 0.114 B) is below 128; pure red gives
                    // 255*299/1000 = 76, so it prints black.
                    boolean black = Color.alpha(p) > 127 && (Color.red(p) * 299 + Color.green(p) * 587 + Color.blue(p) * 114) / 1000 < 128;
                    // The leftmost pixel of each group of 8 ends up in the most significant bit.
                    bits = (bits << 1) | (black ? 1 : 0);
                }
                hex.append(String.format("%02X", bits));
            }
            // An all-white first row becomes "G/0/" followed by 96 zeros and "/".
            rows.add("G/" + y + "/" + hex + "/");
        }
        return rows;
    }

    @Override
    public boolean isModified() {
        return false;
    }

    @Override
    public void reLaunch() {
        try {
            logo = confAxon.getConfiguratio().getLogoPuntoVendita(getContext());
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
            logo = null;
        }
        // The view may not exist yet when reLaunch is called before onCreateView.
        if (imgLogo != null) imgLogo.setImageBitmap(logo);
    }

    @Override
    public void setClosed() {
    }

    @Override
    public void clearView() {
    }
}
