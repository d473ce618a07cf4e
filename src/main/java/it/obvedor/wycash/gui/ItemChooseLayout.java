/*
 * Builds a tappable vertical tile with an 80dp image above a bold 16sp label, on a
 * secondary-button background. The three constructors all end in the string-and-image one. Only
 * the ChooseModel constructor also keeps the model, so getChooseModel can hand it back to a click
 * handler.
 */
package it.obvedor.wycash.gui;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;

import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.R;
import it.obvedor.wycash.models.ChooseModel;

public class ItemChooseLayout extends LinearLayout {
    /**
     * Assigned only by the ChooseModel constructor, after the delegated constructor has built the
     * views; tiles made any other way return null here.
     */
    private ChooseModel chooseModel;

    public ItemChooseLayout(Context context, int idStringResources, int idImageResources) {
        // Resolves the string resource first and then builds the tile exactly as the plain string
        // constructor does.
        this(context, context.getString(idStringResources), idImageResources);
    }

    public ItemChooseLayout(Context context, ChooseModel chooseModel) {
        this(context, chooseModel.getDesc(), chooseModel.getImgRes());
        this.chooseModel = chooseModel;
    }

    public ItemChooseLayout(Context context, String describe, int imageRes) {
        super(context);
        ImageView imageView = new ImageView(context);
        // The image box is a fixed 80 by 80 dp, centred, and FIT_CENTER scales the picture inside
        // it without cropping.
        LinearLayout.LayoutParams layoutParams = new LayoutParams(Utils.dpToPx(80), Utils.dpToPx(80), 0);
        layoutParams.gravity = Gravity.CENTER;
        imageView.setLayoutParams(layoutParams);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

        AppCompatTextView textViewDesc = new AppCompatTextView(context);
        textViewDesc.setTextSize(16);
        textViewDesc.setTypeface(Typeface.DEFAULT_BOLD);
        textViewDesc.setTextColor(getResources().getColor(R.color.WhiteSmoke));
        setOrientation(LinearLayout.VERTICAL);
        setBackground(getResources().getDrawable(R.drawable.selector_secondary_button));
        setPadding(Utils.dpToPx(20), Utils.dpToPx(20), Utils.dpToPx(20), Utils.dpToPx(20));
        // Weight 1 with full width and 5dp margins lets several tiles in one row split the space
        // evenly.
        LayoutParams paramsRoot = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
        paramsRoot.gravity = Gravity.CENTER;
        paramsRoot.setMargins(Utils.dpToPx(5), Utils.dpToPx(5), Utils.dpToPx(5), Utils.dpToPx(5));
        setLayoutParams(paramsRoot);

        textViewDesc.setText(describe);
        textViewDesc.setGravity(Gravity.CENTER);
        imageView.setImageResource(imageRes);
        imageView.setPadding(4, 4, 4, 4);
        this.addView(imageView);
        this.addView(textViewDesc);
    }

    public ChooseModel getChooseModel() {
        return chooseModel;
    }
}
