/*
 * Builds a product tile for a grid: bindView inflates R.layout.product_button and caches its
 * children, generateParams derives the tile size from the table width and column count, and
 * createView applies colours, fonts, image and label layout, then an optional stock badge. The
 * view tag holds either a Prodotto or a SezioneProdotto, and getProdotto unwraps either form.
 * Stock is read from DBHandler as the stored quantity minus the quantity currently in sale and
 * coloured against the minimum; updateScorte repeats that lookup later. Layout choices branch on
 * WycashModels.isWycash() and on whether the tile is a plain button.
 */
package it.obvedor.wycash.gui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;

import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.R;
import it.obvedor.wycash.controllers.DesignController;
import it.obvedor.wycash.database.data.DBHandler;
import it.obvedor.wycash.evalue.RicercaColoriType;
import it.obvedor.wycash.interfaces.IBtProduct;
import it.obvedor.wycash.models.Scorta;
import it.obvedor.wycash.models.WycashModels;
import it.obvedor.wycash.models.products.Prodotto;
import it.obvedor.wycash.models.products.PulsanteGui;
import it.obvedor.wycash.models.products.menu.SezioneProdotto;
import it.obvedor.wycash.utils.DebugLogger;

import org.apache.commons.lang3.StringUtils;

@SuppressLint("ViewConstructor")
public class ProductLinear extends LinearLayout implements IBtProduct {

    private final DBHandler dbHandler;
    private final boolean showScorta;
    /**
     * True builds a text-only button layout; false builds the image-and-label layout.
     */
    private final boolean buttonProduct;
    private final Context context;
    private AppCompatTextView labelDesc;
    private AppCompatTextView txtScorte;
    private ViewGroup llGradient;
    private ImageView imageView;
    private AppCompatTextView labelPrezzo;
    private LinearLayout llLabel;
    private AppCompatTextView labelDescImg;
    private View main;
    private View llMain;
    /**
     * Scratch params reused in createView, last assigned to llLabel.
     */
    private LinearLayout.LayoutParams pp;
    /**
     * Result of the last stock lookup; null when showScorta is false or no record exists, which
     * checkScorta reports.
     */
    private Scorta scorta;

    private void bindView(Context activity) {
        // Casts the context to Activity, so every constructor needs an Activity context or this
        // throws ClassCastException.
        main = ((Activity) activity).getLayoutInflater().inflate(R.layout.product_button, this, true);
        labelDesc = main.findViewById(R.id.labelDesc);
        llMain = main.findViewById(R.id.llMain);
        txtScorte = main.findViewById(R.id.labelScorta);
        llGradient = main.findViewById(R.id.llGradinetImg);
        imageView = main.findViewById(R.id.imgProdotto);
        labelPrezzo = main.findViewById(R.id.labelPrezzo);
        llLabel = main.findViewById(R.id.llLabel);
        labelDescImg = main.findViewById(R.id.labelDescImg);

        // A CardView root gets its own elevation, radius and uniform paddingProduct margins; any
        // other root puts the elevation on this outer layout.
        if (llMain instanceof CardView) {
            ((CardView) llMain).setCardElevation(3);
            ((CardView) llMain).setRadius(8);
            LayoutParams pp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            pp.setMargins((int) getResources().getDimension(R.dimen.paddingProduct),
                    (int) getResources().getDimension(R.dimen.paddingProduct),
                    (int) getResources().getDimension(R.dimen.paddingProduct),
                    (int) getResources().getDimension(R.dimen.paddingProduct));
            llMain.setLayoutParams(pp);
        } else
            setElevation(6.f);
        setClickable(true);
        setFocusable(true);
        // Clicks on the inner view are forwarded to this view's performClick and performLongClick,
        // so listeners set on the ProductLinear itself fire.
        llMain.setOnClickListener(v -> performClick());
        llMain.setOnLongClickListener(v -> performLongClick());
    }

    private PulsanteGui checkPulsanteGui(PulsanteGui pulsanteGui) {
        // A missing PulsanteGui gets a default icon-type setup; any colour left at 0 is treated as
        // unset and replaced, so a fully transparent colour (0) cannot be kept. The object passed
        // in is modified and returned.
        if (pulsanteGui == null)
            pulsanteGui = new PulsanteGui(PulsanteGui.TypeImage.ICONA, PulsanteGui.TypeRif.PROD, 0, 0, 0, "", 0, 0, 4, 4);
        if (pulsanteGui.getForegroundDesc() == 0)
            pulsanteGui.setForegroundDesc(context.getColor(R.color.Black));
        if (pulsanteGui.getForegroundPrezzo() == 0)
            pulsanteGui.setForegroundPrezzo(context.getColor(R.color.Black));
        if (pulsanteGui.getBackground() == 0)
            pulsanteGui.setBackground(context.getColor(R.color.defaultBgProduct));
        return pulsanteGui;
    }

    private TableRow.LayoutParams generateParams(int size, int nCol, boolean button) {
        // Example: size 600 and nCol 4 give 150 by 150; a button divides the height by 1.7 to 88,
        // a non-button outside Wycash divides by 1.3 to 115. In Wycash twice the paddingProduct
        // margin comes off the width. An nCol of 0 throws ArithmeticException on the int division.
        int dimWidth = size / nCol;
        double dimHeight = (double) size / nCol;

        if (button)
            dimHeight /= 1.7;
        else if (!WycashModels.isWycash())
            dimHeight /= 1.3;
        int margine = WycashModels.isWycash() ? (int) getResources().getDimension(R.dimen.paddingProduct) : 0;
        if (WycashModels.isWycash())
            dimWidth -= (margine * 2);

        TableRow.LayoutParams params = new TableRow.LayoutParams(dimWidth, (int) dimHeight, 0);
        params.setMargins(margine, margine, margine, margine);
        params.gravity = Gravity.CENTER;
        return params;
    }

    private void createView(TableRow.LayoutParams params, String desc, String price, PulsanteGui pulsanteGui) {
        // Applies the defaults again even when the caller already did; a second pass changes
        // nothing.
        pulsanteGui = checkPulsanteGui(pulsanteGui);
        setLayoutParams(params);
        if (llMain instanceof CardView)
            ((CardView) llMain).setCardBackgroundColor(pulsanteGui.getBackground());
        else
            setBackground(DesignController.makeSelector(pulsanteGui.getBackground()));
        labelDesc.setTextColor(pulsanteGui.getForegroundDesc());
        labelDescImg.setTextColor(pulsanteGui.getForegroundDesc());
        labelPrezzo.setTextColor(pulsanteGui.getForegroundPrezzo());
        labelPrezzo.setTextSize(pulsanteGui.getFontPrezzo());
        labelDesc.setTextSize(pulsanteGui.getFontDesc());
        labelDescImg.setTextSize(pulsanteGui.getFontDesc());
        labelDesc.setMaxLines(2);
        labelDescImg.setMaxLines(3);
        labelDesc.setText(desc);
        labelDescImg.setText(desc);

        // With a price the description is held to one line to leave room for it; without one it
        // gets two.
        if (!price.isEmpty()) {
            labelPrezzo.setText(price);
            labelDesc.setMaxLines(1);
        } else
            labelDesc.setMaxLines(2);

        // Both start hidden; the image branch below shows them only when there is something to
        // display.
        imageView.setVisibility(GONE);
        llGradient.setVisibility(GONE);

        if (!buttonProduct) {

            // -2 equals LayoutParams.WRAP_CONTENT, so if no branch sets a label height llLabel
            // wraps its content.
            int dim = -2;
            pp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1f);
            imageView.setMinimumWidth(params.width);
            llGradient.setLayoutParams(pp);

            if (WycashModels.isWycash())
                imageView.setLayoutParams(pp);
            // The label strip takes height/scale, e.g. a 150px tile with scale 3.9 gives a 38px
            // label and, through the finally block, a 112px minimum image height.
            float scale = WycashModels.isWycash() && WycashModels.isPotrait() ?
                    2.55f : 3.9f;
            int dimLabel = (int) (params.height / scale);
            try {
                // Priority: an already loaded tmp bitmap, then an image loaded from getSrcImage,
                // then no image. Icons are padded 10dp and fitted inside; other image types are
                // cropped to fill.
                if (pulsanteGui.getTmpBitmap() != null) {
                    imageView.setImageBitmap(pulsanteGui.getTmpBitmap());
                    if (pulsanteGui.getTypeImage().equals(PulsanteGui.TypeImage.ICONA)) {
                        imageView.setPadding(Utils.dpToPx(10), Utils.dpToPx(10), Utils.dpToPx(10), Utils.dpToPx(10));
                        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    } else
                        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    imageView.setVisibility(VISIBLE);
                    llGradient.setVisibility(VISIBLE);
                    dim = dimLabel;
                } else if (!StringUtils.isEmpty(pulsanteGui.getSrcImage())) {
                    imageView.setImageBitmap(pulsanteGui.getImage(context));
                    if (pulsanteGui.getTypeImage().equals(PulsanteGui.TypeImage.ICONA)) {
                        imageView.setPadding(Utils.dpToPx(10), Utils.dpToPx(10), Utils.dpToPx(10), Utils.dpToPx(10));
                        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    } else
                        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    imageView.setVisibility(VISIBLE);
                    llGradient.setVisibility(VISIBLE);
                    dim = dimLabel;
                } else {
                    // No image: in Wycash the description gets three lines; otherwise the empty
                    // image view stays visible with the gradient invisible, so the tile keeps its
                    // image-layout proportions.
                    if (WycashModels.isWycash())
                        labelDesc.setMaxLines(3);
                    else {
                        imageView.setVisibility(VISIBLE);
                        llGradient.setVisibility(INVISIBLE);
                        dim = dimLabel;
                    }
                }
            } catch (Exception ex) {
                DebugLogger.getInstance().writeException(ex);
                llGradient.setVisibility(INVISIBLE);
                labelDesc.setMaxLines(3);
            } finally {
                // Only a positive label height reserves the rest of the tile as the image's
                // minimum height.
                if (dim > 0)
                    imageView.setMinimumHeight(params.height - dim);
            }
            pp = new LinearLayout.LayoutParams(params.width, dim, 0);
            pp.setMargins(0, 0, 0, 2);
            llLabel.setLayoutParams(pp);
        } else {
            // Button layout: the description fills the whole tile.
            labelDesc.setLayoutParams(new LinearLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            if (WycashModels.isWycash())
                labelDesc.setGravity(Gravity.CENTER);
        }

        checkDescShow();
        if (showScorta) {
            txtScorte.setVisibility(GONE);
            // Reads the tag as a Prodotto; in the SezioneProdotto constructor the tag is still the
            // Prodotto here, because the section tag is set only after this runs.
            scorta = dbHandler.getScortaByProduct((Prodotto) getTag());
            if (scorta != null) {
                double value = Utils.substract(
                        scorta.getScorta(),
                        dbHandler.getTotaleQtyProductInVendita(getProdotto().getId()), 3);

                int bg = getResources().getColor(value > scorta.getScortaMinima() ? R.color.DarkGreen : R.color.DarkRed);
                // Whole values show without decimals (7.0 as 7), others through
                // threeDecimalFormat. Green needs strictly more than the minimum: stock 10 with 3
                // in sale gives 7, which is red when the minimum is 7.
                txtScorte.setText(value % 1 == 0 ? String.valueOf((int) value) :
                        Utils.threeDecimalFormat(value));
                txtScorte.setBackgroundColor(bg);
                txtScorte.setVisibility(VISIBLE);
            }
        }
    }

    private void checkDescShow() {
        // With an image shown outside Wycash the multi-line labelDescImg replaces labelDesc, and
        // the price fills and centres in the label strip.
        if (imageView.getVisibility() == View.GONE || WycashModels.isWycash()) {
            labelDescImg.setVisibility(GONE);
            labelDesc.setVisibility(VISIBLE);
        } else {
            labelDescImg.setVisibility(VISIBLE);
            labelDesc.setVisibility(GONE);
            labelPrezzo.setGravity(Gravity.CENTER);
            labelPrezzo.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        // Outside Wycash an empty price hides the label strip; labelPrezzo is only written when
        // the price was non-empty.
        if (!WycashModels.isWycash() && labelPrezzo.getText().toString().isEmpty())
            llLabel.setVisibility(GONE);
    }

    public ProductLinear(Context context,
                         Prodotto prodotto,
                         int widthTableDimension,
                         int nCol,
                         String prezzo,
                         boolean buttonProducts, boolean showScorta) {
        super(context);
        this.context = context;
        this.showScorta = showScorta;
        this.buttonProduct = buttonProducts;
        dbHandler = DBHandler.getInstance(context);
        bindView(context);
        setTag(prodotto);
        // checkPulsanteGui runs here and again inside createView.
        createView(generateParams(widthTableDimension, nCol, buttonProducts),
                prodotto.getDescPulsante(), prezzo,
                checkPulsanteGui(prodotto.getPulsanteGui()));
    }

    public ProductLinear(Context context,
                         SezioneProdotto prodotto,
                         int widthTableDimension,
                         int nCol,
                         String prezzo,
                         boolean buttonProducts, boolean showScorta) {
        this(context, prodotto.getProdotto(), widthTableDimension, nCol, prezzo, buttonProducts, showScorta);
        // Replaces the Prodotto tag set by the delegated constructor after createView has used it;
        // getProdotto unwraps the section afterwards.
        setTag(prodotto);
    }

    /**
     * Takes ready-made layout params instead of computing them, and sets no tag before createView.
     */
    public ProductLinear(Context context, String desc, TableRow.LayoutParams parameters,
                         String price, PulsanteGui pulsanteGui, boolean buttonProduct, boolean showScorta) {
        super(context);
        this.context = context;
        dbHandler = DBHandler.getInstance(context);
        this.showScorta = showScorta;
        this.buttonProduct = buttonProduct;
        bindView(context);
        createView(parameters, desc, price, pulsanteGui);
    }

    /**
     * Stock display is always off for this form.
     */
    public ProductLinear(Context context, String desc, String price,
                         PulsanteGui pulsanteGui, boolean buttonProduct, int widthTableDimension, int nCol) {
        super(context);
        this.context = context;
        this.showScorta = false;
        this.buttonProduct = buttonProduct;
        dbHandler = DBHandler.getInstance(context);
        bindView(context);
        createView(generateParams(widthTableDimension,
                nCol, buttonProduct), desc, price, pulsanteGui);
    }

    /**
     * Only description and price types are handled; other RicercaColoriType values change nothing.
     */
    public void setTextColor(int color, RicercaColoriType type) {
        switch (type) {
            case PRODOTTO_TEXT_DESCRIZIONE:
            case MENU_TEXT_DESCRIZIONE:
                labelDesc.setTextColor(color);
                labelDescImg.setTextColor(color);
                break;
            case PRODOTTO_TEXT_PREZZO:
            case MENU_PREZZO:
                labelPrezzo.setTextColor(color);
                break;
        }
    }

    /**
     * Does nothing; colours are set through setTextColor(int, RicercaColoriType).
     */
    @Override
    public void setTextColor(int color) {
    }

    /**
     * Mirrors the background choice in createView: card colour for a CardView root, a selector
     * from DesignController otherwise.
     */
    public void setBgColor(int colorRgb) {
        if (llMain instanceof CardView)
            ((CardView) llMain).setCardBackgroundColor(colorRgb);
        else
            setBackground(DesignController.makeSelector(colorRgb));
    }

    @Override
    public void setText(String txt) {
        if (labelDesc != null)
            labelDesc.setText(txt);
        if (labelDescImg != null)
            labelDescImg.setText(txt);
    }

    /**
     * Recomputes the badge with the same formula and colours as createView; hides it when the
     * product has no stock record, and does nothing when showScorta is false.
     */
    @Override
    public void updateScorte() {

        if (showScorta) {
            scorta = dbHandler.getScortaByProduct(getProdotto());
            if (txtScorte != null)
                if (scorta != null) {
                    double value = Utils.substract(
                            scorta.getScorta(),
                            dbHandler.getTotaleQtyProductInVendita(getProdotto().getId()), 3);

                    txtScorte.setVisibility(VISIBLE);
                    txtScorte.setText(value % 1 == 0 ? String.valueOf((int) value) :
                            Utils.threeDecimalFormat(value));
                    txtScorte.setBackgroundColor(getResources().getColor(
                            value > scorta.getScortaMinima() ? R.color.DarkGreen : R.color.DarkRed));
                } else
                    txtScorte.setVisibility(GONE);
        }
    }

    /**
     * A SezioneProdotto tag is unwrapped to its Prodotto; any other tag is cast directly, so a tag
     * of another type throws ClassCastException.
     */
    @Override
    public Prodotto getProdotto() {
        Object tag = getTag();
        return tag instanceof SezioneProdotto ? ((SezioneProdotto) tag).getProdotto() : (Prodotto) tag;
    }

    /**
     * True only when the last stock lookup found a record.
     */
    @Override
    public boolean checkScorta() {
        return scorta != null;
    }
}
