/*
 * Shows products as tappable buttons in a grid and filters them by a case-insensitive query. The
 * constructor copies the source list into a display list. It also builds one set of cell layout
 * params from the width and column count (3 when WycashModels.isPotrait() is true, 4 otherwise),
 * and every holder shares it. addItem refills the source and reapplies the last query through
 * filterArray, which rebuilds the display list and refreshes. onBindViewHolder styles each cell
 * from the product's PulsanteGui, then checkDescShow picks which description label shows. The
 * product is stored as the clicked view's tag so the shared click listener can read it.
 */
package it.obvedor.wycash.adapters.menu;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.common.collect.Collections2;

import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.R;
import it.obvedor.wycash.controllers.DesignController;
import it.obvedor.wycash.models.WycashModels;
import it.obvedor.wycash.models.products.Prodotto;
import it.obvedor.wycash.models.products.PulsanteGui;
import it.obvedor.wycash.utils.DebugLogger;

import java.util.ArrayList;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

public class FrazioniProductAdapter extends RecyclerView.Adapter<FrazioniProductAdapter.ViewHolder> {
    private final Context mContext;
    /**
     * Rows index into this list, not into prodotti, so positions always refer to the filtered
     * result.
     */
    private final ArrayList<Prodotto> filtered;
    /**
     * The caller's own list: addItem clears and refills this same instance, so the caller sees the
     * new contents too.
     */
    private final ArrayList<Prodotto> prodotti;
    /**
     * A value of 2 selects the compact grid: shorter cells in generateParams and no image handling
     * in onBindViewHolder.
     */
    private final int conf;
    private final View.OnClickListener clickProduct;
    /**
     * The last query, upper-cased, kept so addItem can reapply it after the data changes.
     */
    private CharSequence charSequence;
    private TableRow.LayoutParams params;
    private final int numColl = WycashModels.isPotrait() ? 3 : 4;

    public FrazioniProductAdapter(Context mContext, ArrayList<Prodotto> prodotti, int conf, int width, View.OnClickListener clickProduct) {
        this.mContext = mContext;
        this.conf = conf;
        this.prodotti = prodotti;
        this.filtered = new ArrayList<>(prodotti);
        this.clickProduct = clickProduct;
        charSequence = "";
        // Computed once; every ViewHolder receives this same params object.
        params = generateParams(mContext, width, numColl, conf == 2);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.product_button, parent, false);
        return new ViewHolder(v, params);
    }

    /**
     * Indexes past the end return null instead of throwing, and onBindViewHolder skips null.
     */
    public Prodotto getItem(int position) {
        if (position < filtered.size())
            return filtered.get(position);
        else
            return null;
    }

    public void addItem(ArrayList<Prodotto> items) {
        prodotti.clear();
        prodotti.addAll(items);
        filterArray(charSequence);
    }

    @Override
    public void onBindViewHolder(FrazioniProductAdapter.ViewHolder holder, int position) {
        Prodotto prodotto = getItem(position);
        if (prodotto == null) return;

        // Zero colours are replaced inside the product's own PulsanteGui, so the defaults stay on
        // that object after this bind.
        PulsanteGui pg = checkPulsanteGui(prodotto.getPulsanteGui());

        // CardView roots take a plain card colour; other roots get a selector drawable built from
        // the same colour.
        if (holder.llMain instanceof CardView) {
            ((CardView) holder.llMain).setCardBackgroundColor(pg.getBackground());
        } else {
            holder.llMain.setBackground(DesignController.makeSelector(pg.getBackground()));
        }

        // Reset, because holders are recycled and checkDescShow may have hidden this row on an
        // earlier bind.
        holder.llLabel.setVisibility(View.VISIBLE);
        holder.labelDesc.setTextColor(pg.getForegroundDesc());
        holder.labelDescImg.setTextColor(pg.getForegroundDesc());

        holder.labelPrezzo.setTextColor(pg.getForegroundPrezzo());

        holder.labelPrezzo.setTextSize(pg.getFontPrezzo());
        holder.labelDesc.setTextSize(pg.getFontDesc());
        holder.labelDescImg.setTextSize(pg.getFontDesc());

        holder.labelDesc.setMaxLines(2);
        holder.labelDescImg.setMaxLines(3);

        holder.labelDesc.setText(prodotto.getDescPulsante());
        holder.labelDescImg.setText(prodotto.getDescPulsante());

        // With a price, the description drops to one line to leave room for the price label;
        // otherwise the price text is cleared so an old value is not kept.
        if (prodotto.getPrezzo() > 0D) {
            holder.labelPrezzo.setText(Utils.decimalFormat(prodotto.getPrezzo()) + " €");
            holder.labelDesc.setMaxLines(1);
        } else {
            holder.labelDesc.setMaxLines(2);
            holder.labelPrezzo.setText("");
        }

        // Both start hidden; the image branch below shows them again only when it applies.
        holder.imageView.setVisibility(View.GONE);
        holder.llGradient.setVisibility(View.GONE);

        if (conf != 2) {
            boolean hasImg = true;
            int imgHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
            LinearLayout.LayoutParams layImgDim = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    1.0F
            );
            holder.imageView.setMinimumWidth((params.width));
            holder.llGradient.setLayoutParams(layImgDim);

            if (WycashModels.isWycash()) {
                holder.imageView.setLayoutParams(layImgDim);
            }
            // The label band is the cell height divided by 3.9: a 200 px cell gives a 51 px label.
            int labelHeight = (int) ((float) params.height / 3.9F);

            // Image loading can throw. On failure the error is logged, the gradient is hidden, and
            // imgHeight stays WRAP_CONTENT.
            try {
                if (pg.getTmpBitmap() != null) {
                    holder.imageView.setImageBitmap(pg.getTmpBitmap());
                } else if (!StringUtils.isEmpty(pg.getSrcImage())) {
                    holder.imageView.setImageBitmap(pg.getImage(mContext));
                } else {
                    hasImg = false;
                }
                holder.imageView.setPadding(0, 0, 0, 0);

                if (hasImg) {
                    // Icons get 10 dp padding and fit inside the cell; other images are cropped to
                    // fill it.
                    if (pg.getTypeImage().equals(PulsanteGui.TypeImage.ICONA)) {
                        holder.imageView.setPadding(Utils.dpToPx(10), Utils.dpToPx(10), Utils.dpToPx(10), Utils.dpToPx(10));
                        holder.imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    } else {
                        holder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

                    }
                    holder.imageView.setVisibility(View.VISIBLE);
                    holder.llGradient.setVisibility(View.VISIBLE);
                    imgHeight = labelHeight;
                } else {
                    // Without an image, Wycash mode keeps the label at wrap height with up to
                    // three description lines. Other modes keep the empty image view visible so
                    // the cell layout matches cells with images.
                    if (WycashModels.isWycash()) {
                        holder.labelDesc.setMaxLines(3);
                    } else {
                        holder.imageView.setVisibility(View.VISIBLE);
                        holder.llGradient.setVisibility(View.INVISIBLE);
                        imgHeight = labelHeight;
                    }
                }
            } catch (Exception e) {
                DebugLogger.getInstance().writeException(e);
                holder.llGradient.setVisibility(View.INVISIBLE);
                holder.labelDesc.setMaxLines(3);
            }

            // WRAP_CONTENT is negative, so this only runs when imgHeight became labelHeight. For
            // example, 200 − 51 gives a 149 px minimum image height.
            if (imgHeight > 0) {
                holder.imageView.setMinimumHeight((params.height - (imgHeight)));
            }

            // The label band takes the cell width and imgHeight (label band or wrap), with no
            // weight and a 2 px bottom margin.
            LinearLayout.LayoutParams lay = new LinearLayout.LayoutParams(
                    params.width,
                    imgHeight,
                    0.0F);
            lay.setMargins(0, 0, 0, 2);

            holder.llLabel.setLayoutParams(lay);
        } else {
            // In grid mode the description fills the whole label area.
            LinearLayout.LayoutParams lay = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            holder.labelDesc.setLayoutParams(lay);
        }
        checkDescShow(holder);

        holder.llMain.setOnClickListener(clickProduct);
        holder.llMain.setTag(prodotto);
    }

    /**
     * The overlay label labelDescImg is used only when an image view is visible outside Wycash
     * mode; then the price is centred and fills its space. Outside Wycash mode, a cell with an
     * empty price hides the whole label row.
     */
    private void checkDescShow(ViewHolder holder) {
        if (holder.imageView.getVisibility() == View.GONE || WycashModels.isWycash()) {
            holder.labelDescImg.setVisibility(View.GONE);
            holder.labelDesc.setVisibility(View.VISIBLE);
        } else {
            holder.labelDescImg.setVisibility(View.VISIBLE);
            holder.labelDesc.setVisibility(View.GONE);
            holder.labelPrezzo.setGravity(Gravity.CENTER);
            holder.labelPrezzo.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }


        if (!WycashModels.isWycash() && holder.labelPrezzo.getText().toString().isEmpty()) {
            holder.llLabel.setVisibility(View.GONE);
        }
    }

    /**
     * Returns a PulsanteGui with non-zero colours: zero foregrounds become black and a zero
     * background becomes the default product colour.
     */
    private PulsanteGui checkPulsanteGui(PulsanteGui pg) {
        if (pg == null) {
            // A missing PulsanteGui is replaced by a new default of type GALLERIA. It is not
            // stored on the product, so each bind builds a fresh one.
            pg = new PulsanteGui(PulsanteGui.TypeImage.GALLERIA, PulsanteGui.TypeRif.PROD, 0L, 0L, 0, "", 0, 0, 4, 4);
        }
        if (pg.getForegroundDesc() == 0) {
            pg.setForegroundDesc(mContext.getColor(R.color.Black));
        }
        if (pg.getForegroundPrezzo() == 0) {
            pg.setForegroundPrezzo(mContext.getColor(R.color.Black));
        }
        if (pg.getBackground() == 0) {
            pg.setBackground(mContext.getColor(R.color.defaultBgProduct));
        }
        return pg;
    }

    @Override
    public int getItemCount() {
        return filtered.size();
    }

    protected static class ViewHolder extends RecyclerView.ViewHolder {
        private AppCompatTextView labelDesc;
        private View llMain;
        private AppCompatTextView txtScorte;
        private ImageView imageView;
        private ViewGroup llGradient;
        private LinearLayout llLabel;
        private AppCompatTextView labelPrezzo;
        private AppCompatTextView labelDescImg;

        public ViewHolder(View view, LinearLayout.LayoutParams params) {
            super(view);

            labelDesc = view.findViewById(R.id.labelDesc);

            llMain = view.findViewById(R.id.llMain);
            txtScorte = view.findViewById(R.id.labelScorta);
            llGradient = view.findViewById(R.id.llGradinetImg);
            imageView = view.findViewById(R.id.imgProdotto);
            labelPrezzo = view.findViewById(R.id.labelPrezzo);
            llLabel = view.findViewById(R.id.llLabel);
            labelDescImg = view.findViewById(R.id.labelDescImg);


            // Card roots are raised through card elevation and rounded corners; other roots get a
            // plain view elevation.
            if (llMain instanceof CardView) {
                ((CardView) llMain).setCardElevation(3.0F);
                ((CardView) llMain).setRadius(8.0F);
            } else {
                llMain.setElevation(6.0F);
            }
            // The shared params give every cell the same size.
            llMain.setLayoutParams(params);
        }
    }

    /**
     * The cell width is width/numColl minus a margin on each side, and the height starts at
     * width/numColl. Grid mode divides the height by 1.7; outside Wycash mode it is divided by
     * 1.3. Example: width 1200 with 4 columns gives 300; a margin of 8 makes the width 284. The
     * height becomes 176 in grid mode or 230 outside Wycash mode. The margin is not taken off the
     * height.
     */
    private static TableRow.LayoutParams generateParams(Context mContext, int width, int numColl, boolean grid) {
        int w = width / numColl;
        double total = width;
        double h = total / numColl;
        if (grid) {
            h /= 1.7;
        } else if (!WycashModels.isWycash()) {
            h /= 1.3;
        }

        int margin = (int) mContext.getResources().getDimension(R.dimen.paddingProduct);
        TableRow.LayoutParams ret = new TableRow.LayoutParams(w - (margin * 2), (int) h, 0);
        ret.setMargins(margin, margin, margin, margin);
        ret.gravity = Gravity.CENTER;
        return ret;
    }


    /**
     * An empty query shows all products; otherwise a product stays when its description or code
     * contains the query. The whole list is then refreshed.
     */
    public void filterArray(CharSequence text) {
        // The query, description and code are all upper-cased. Matching therefore ignores case.
        charSequence = text.toString().toUpperCase(Locale.getDefault());
        filtered.clear();
        if (!charSequence.toString().isEmpty()) {
            // Guava's Collections2.filter returns a lazy view of prodotti; copying it here fixes
            // the result before prodotti changes again.
            filtered.addAll(new ArrayList<>(Collections2.filter(prodotti, p -> (p.getDescPulsante().toUpperCase(Locale.getDefault()).contains(charSequence) || p.getCodice().toUpperCase(Locale.getDefault()).contains(charSequence)))));
        } else {
            filtered.addAll(new ArrayList<>(prodotti));
        }
        notifyDataSetChanged();
    }
}
