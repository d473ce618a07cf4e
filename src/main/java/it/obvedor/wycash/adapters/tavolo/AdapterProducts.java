/*
 * Renders each product as a button in a RecyclerView, in either a grid or, when the configured
 * button layout is 2, a list. The constructor computes one shared size for every button from the
 * available width and column count; onBindViewHolder then applies the product's button style,
 * price, image and optional stock badge to a recycled row. Clicks and long clicks go to the
 * adapter itself, which records the tapped row's index before forwarding to the caller's
 * listeners. That index later lets updateLastScorte redraw just that row.
 */
package it.obvedor.wycash.adapters.tavolo;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.R;
import it.obvedor.wycash.controllers.DesignController;
import it.obvedor.wycash.database.data.DBHandler;
import it.obvedor.wycash.models.Scorta;
import it.obvedor.wycash.models.WycashModels;
import it.obvedor.wycash.models.cf.Configuration;
import it.obvedor.wycash.models.products.Prodotto;
import it.obvedor.wycash.models.products.PulsanteGui;
import it.obvedor.wycash.utils.DebugLogger;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

public class AdapterProducts extends RecyclerView.Adapter<AdapterProducts.ViewHolder> implements View.OnClickListener, View.OnLongClickListener {

    private final Context mContext;
    private final Configuration conf;
    private final ArrayList<Prodotto> prodotti;
    private final DBHandler dbHandler;

    private final View.OnLongClickListener clicklongProduct;
    private int lastClicked;
    private final boolean showScorta;
    private final View.OnClickListener clickProduct;
    private final float frazHeight;
    private final TableRow.LayoutParams params;

    /**
     * The product list is copied, so later changes to the caller's list are not seen until
     * updateItems is called.
     */
    public AdapterProducts(Context c, ArrayList<Prodotto> prodotti, Configuration conf, int width, boolean showScorta, View.OnClickListener clickProduct, View.OnLongClickListener clicklongProduct) {
        this.mContext = c;
        this.conf = conf;
        this.prodotti = new ArrayList<>(prodotti);
        this.dbHandler = DBHandler.getInstance(mContext);
        this.clicklongProduct = clicklongProduct;
        lastClicked = -1;
        this.showScorta = showScorta;
        this.clickProduct = clickProduct;
        // Each button's label height is its height divided by this factor. A 200 px button gives a
        // 51 px label at 3.9, or a 78 px label at 2.55.
        frazHeight = (WycashModels.isWycash() && WycashModels.isPotrait()) ? 2.55f : 3.9f;
        this.params = generateParams(mContext, width, conf.getCollumPulsanti(), conf.getLayoutVisualizzazionePulsanti() == 2);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_button, parent, false);
        return new ViewHolder(v, params);
    }

    /**
     * Positions at or past the end return null, which onBindViewHolder treats as "draw nothing". A
     * negative position still throws from ArrayList.get.
     */
    public Prodotto getItem(int position) {
        return position < prodotti.size() ?
                prodotti.get(position) :
                null;
    }

    public void updateItems(ArrayList<Prodotto> list) {
        prodotti.clear();
        prodotti.addAll(list);
        // The old index may point at a different product in the new list, so the remembered click
        // is dropped.
        lastClicked = -1;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Prodotto p = getItem(position);
        if (p == null) return;

        // The style object comes back with zero colours replaced by defaults, and it is never
        // null.
        PulsanteGui pulsanteGui = checkPulsanteGui(p.getPulsanteGui());
        if (holder.llMain instanceof CardView)
            ((CardView) holder.llMain).setCardBackgroundColor(pulsanteGui.getBackground());
        else
            holder.llMain.setBackground(DesignController.makeSelector(pulsanteGui.getBackground()));
        holder.llLabel.setVisibility(View.VISIBLE);

        holder.labelDesc.setTextColor(pulsanteGui.getForegroundDesc());
        holder.labelDescImg.setTextColor(pulsanteGui.getForegroundDesc());
        holder.labelPrezzo.setTextColor(pulsanteGui.getForegroundPrezzo());
        holder.labelPrezzo.setTextSize(pulsanteGui.getFontPrezzo());
        holder.labelDesc.setTextSize(pulsanteGui.getFontDesc());
        holder.labelDescImg.setTextSize(pulsanteGui.getFontDesc());
        holder.labelDescImg.setMaxLines(3);

        holder.labelDesc.setText(p.getDescPulsante());
        holder.labelDescImg.setText(p.getDescPulsante());
        // The price is shown only in display mode 1 outside the list layout. Otherwise it is
        // blank, which checkDescShow then uses to hide the label area on non-Wycash models.
        if (conf.getPulsanteVisualizzazione() == 1 && conf.getLayoutVisualizzazionePulsanti() != 2) {
            holder.labelPrezzo.setText(Utils.decimalFormat(p.getPrezzo()) + " €");
            holder.labelDesc.setMaxLines(1);
        } else {
            holder.labelDesc.setMaxLines(2);
            holder.labelPrezzo.setText("");
        }

        //Check image
        int imgH = -2;
        // imgH starts at -2, the value of ViewGroup.LayoutParams.WRAP_CONTENT, so the label wraps
        // its text unless an image height is set below.
        holder.imageView.setVisibility(View.GONE);
        holder.llGradient.setVisibility(View.GONE);
        if (conf.getLayoutVisualizzazionePulsanti() != 2) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);

            holder.imageView.setMinimumWidth(this.params.width);

            holder.llGradient.setLayoutParams(params);
            if (WycashModels.isWycash())
                holder.imageView.setLayoutParams(params);
            // A 200 px button with frazHeight 3.9 gives imgH 51. The image then gets a minimum
            // height of 149 below it.
            imgH = (int) (this.params.height / frazHeight);
            try {
                // false when the button has no image to show
                boolean hasImage = true;
                // A cached bitmap wins, then an empty image source means no image, and only then
                // is the image loaded from its source.
                if (pulsanteGui.getTmpBitmap() != null) {
                    holder.imageView.setImageBitmap(pulsanteGui.getTmpBitmap());
                } else if (StringUtils.isEmpty(pulsanteGui.getSrcImage())) {
                    hasImage = false;
                    // On Wycash models the label falls back to wrap-content with room for three
                    // lines. On other models the image view stays visible but empty, keeping the
                    // button's shape.
                    if (WycashModels.isWycash()) {
                        imgH = -2;
                        holder.labelDesc.setMaxLines(3);
                    } else {
                        holder.imageView.setImageDrawable(null);
                        holder.imageView.setVisibility(View.VISIBLE);
                        holder.llGradient.setVisibility(View.INVISIBLE);
                    }
                } else {
                    holder.imageView.setImageBitmap(pulsanteGui.getImage(mContext));
                }

                if (hasImage) {
                    // Icons get 10 dp padding and are fitted whole, while photos fill the view
                    // edge to edge and are cropped.
                    if (pulsanteGui.getTypeImage().equals(PulsanteGui.TypeImage.ICONA)) {
                        holder.imageView.setPadding(Utils.dpToPx(10), Utils.dpToPx(10), Utils.dpToPx(10), Utils.dpToPx(10));
                        holder.imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    } else {
                        holder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        holder.imageView.setPadding(0, 0, 0, 0);
                    }
                    holder.imageView.setVisibility(View.VISIBLE);
                    holder.llGradient.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                DebugLogger.getInstance().writeException(e);
                imgH = -2;
                holder.llGradient.setVisibility(View.INVISIBLE);
                holder.labelDesc.setMaxLines(3);
            }
            // Only a real pixel height reserves space for the image. The -2 wrap-content value is
            // skipped.
            if (imgH > 0) {
                holder.imageView.setMinimumHeight(this.params.height - imgH);
            }
            // The label spans the full button width, and its weight is 0 so the image takes the
            // remaining space.
            LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(this.params.width, imgH, 0f);
            labelParams.setMargins(0, 0, 0, 2);
            holder.llLabel.setLayoutParams(labelParams);
        } else {

            // In the list layout no image is shown, and the description fills the whole button.
            holder.labelDesc.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            if (WycashModels.isWycash()) {
                holder.labelDesc.setGravity(Gravity.CENTER);
            }
        }

        // This must run after the image visibility and price text are set, because it decides
        // which description view to show from both.
        checkDescShow(holder);
        holder.llMain.setOnClickListener(this);
        holder.llMain.setOnLongClickListener(this);
        // The product stored as the tag is what onClick and showScorta read back, so this must
        // come before showScorta.
        holder.llMain.setTag(p);
        showScorta(holder);
    }

    /**
     * Remaining stock is the stored stock minus the quantity already in sales, subtracted to three
     * decimals. The badge is green only when the rest is strictly above the minimum. With stock
     * 10, 3 in sale and a minimum of 7, the rest is 7 and the badge is red. Each bind runs two
     * database queries.
     */
    private void showScorta(ViewHolder holder) {
        holder.txtScorte.setVisibility(View.GONE);
        if (!showScorta) return;

        Prodotto prodotto = (Prodotto) holder.llMain.getTag();
        Scorta s = dbHandler.getScortaByProduct(prodotto);
        if (s != null) {
            double scorta = dbHandler.getTotaleQtyProductInVendita(prodotto.getId());
            double rest = Utils.substract(s.getScorta(), scorta, 3);
            int color = rest > s.getScortaMinima() ? R.color.DarkGreen : R.color.DarkRed;

            // Whole amounts print without decimals, so 7.0 shows as "7". Fractional amounts use
            // the three-decimal formatter.
            holder.txtScorte.setText(rest % 1d == 0d ? String.valueOf((int) rest) : Utils.threeDecimalFormat(rest));
            holder.txtScorte.setBackgroundColor(holder.llMain.getResources().getColor(color));
            holder.txtScorte.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The overlay description appears only when an image is visible on a non-Wycash model.
     * Otherwise the plain description is used.
     */
    private void checkDescShow(ViewHolder holder) {
        if (holder.imageView.getVisibility() == View.GONE || WycashModels.isWycash()) {
            holder.labelDescImg.setVisibility(View.GONE);
            holder.labelDesc.setVisibility(View.VISIBLE);
        } else {
            holder.labelDescImg.setVisibility(View.VISIBLE);
            holder.labelDesc.setVisibility(View.GONE);
            holder.labelPrezzo.setGravity(Gravity.CENTER);
            holder.labelPrezzo.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        // On non-Wycash models an empty price hides the whole label strip.
        if (!WycashModels.isWycash()) {
            if (holder.labelPrezzo.getText().toString().isEmpty()) {
                holder.llLabel.setVisibility(View.GONE);
            }
        }
    }

    /**
     * A zero colour is treated as unset, so even a genuinely zero colour value is replaced. The
     * object passed in is changed in place, so the defaults stay on the product's style.
     */
    private PulsanteGui checkPulsanteGui(PulsanteGui pulsanteGui) {
        if (pulsanteGui == null) {
            pulsanteGui = new PulsanteGui(PulsanteGui.TypeImage.GALLERIA, PulsanteGui.TypeRif.PROD, 0L, 0L, 0, "", 0, 0, 4, 4);
        }
        if (pulsanteGui.getForegroundDesc() == 0)
            pulsanteGui.setForegroundDesc(mContext.getColor(R.color.Black));
        if (pulsanteGui.getForegroundPrezzo() == 0)
            pulsanteGui.setForegroundPrezzo(mContext.getColor(R.color.Black));
        if (pulsanteGui.getBackground() == 0)
            pulsanteGui.setBackground(mContext.getColor(R.color.defaultBgProduct));
        return pulsanteGui;
    }

    @Override
    public int getItemCount() {
        return prodotti.size();
    }

    /**
     * With width 1000 and 4 columns, each cell is 250 wide. The height becomes about 147 in the
     * list layout, 192 in a non-Wycash grid, and stays 250 in a Wycash grid. The padding is taken
     * off the width twice, once for each side margin. A colSpan of 0 throws ArithmeticException in
     * the integer division.
     */
    private static TableRow.LayoutParams generateParams(Context ctx, int width, int colSpan, boolean list) {
        int w = width / colSpan;
        double h = (double) width / colSpan;
        if (list)
            h = h / 1.7;
        else if (!WycashModels.isWycash()) {
            h = h / 1.3;
        }
        int p = (int) ctx.getResources().getDimension(R.dimen.paddingProduct);
        TableRow.LayoutParams layoutParams = new TableRow.LayoutParams(w - (p * 2), (int) h, 0f);
        layoutParams.setMargins(p, p, p, p);
        layoutParams.gravity = Gravity.CENTER;
        return layoutParams;
    }

    @Override
    public void onClick(View v) {
        // The row is found by matching the tag against the list with equals. The result is -1 if
        // the product is no longer present.
        lastClicked = prodotti.indexOf(v.getTag());
        if (clickProduct != null)
            clickProduct.onClick(v);
    }

    /**
     * Only the last tapped row is rebound, which reruns its stock query. The bounds check covers
     * both no click yet (-1) and a list that has shrunk since.
     */
    public void updateLastScorte() {
        if (lastClicked >= 0 && lastClicked < getItemCount())
            notifyItemChanged(lastClicked);
    }

    /**
     * Every row is rebound, so every stock badge is queried again.
     */
    public void updateScorte() {
        notifyDataSetChanged();
    }

    @Override
    public boolean onLongClick(View v) {
        // The index is recorded before the listener runs. Without a listener, false is returned,
        // so the long press is not consumed.
        lastClicked = prodotti.indexOf(v.getTag());
        if (clicklongProduct != null) {
            return clicklongProduct.onLongClick(v);
        }
        return false;
    }

    protected static class ViewHolder extends RecyclerView.ViewHolder {

        private final AppCompatTextView labelDesc;
        private final View llMain;
        private final AppCompatTextView txtScorte;
        private final ViewGroup llGradient;
        private final ImageView imageView;
        private final AppCompatTextView labelPrezzo;
        private final LinearLayout llLabel;
        private final AppCompatTextView labelDescImg;

        /**
         * The same size object is applied to every item's root view.
         */
        public ViewHolder(View itemView, LinearLayout.LayoutParams params) {
            super(itemView);
            this.labelDesc = itemView.findViewById(R.id.labelDesc);
            this.llMain = itemView.findViewById(R.id.llMain);
            this.txtScorte = itemView.findViewById(R.id.labelScorta);
            this.llGradient = itemView.findViewById(R.id.llGradinetImg);
            this.imageView = itemView.findViewById(R.id.imgProdotto);
            this.labelPrezzo = itemView.findViewById(R.id.labelPrezzo);
            this.llLabel = itemView.findViewById(R.id.llLabel);
            this.labelDescImg = itemView.findViewById(R.id.labelDescImg);
            // CardView roots get a card elevation and rounded corners. Other root views get a
            // plain elevation instead.
            if (llMain instanceof CardView) {
                ((CardView) llMain).setCardElevation(3);
                ((CardView) llMain).setRadius(8);
            } else
                llMain.setElevation(6);
            llMain.setLayoutParams(params);
        }
    }
}
