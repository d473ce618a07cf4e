/*
 * Creates a fixed-size card that shows an icon loaded from the app's assets above the icon's name.
 * Everything is built in the constructor. A vertical layout holds an image section and a caption
 * section, added in that order, and that layout becomes the card's only child.
 */
package it.obvedor.wycash.gui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;

import it.obvedor.wycash.R;
import it.obvedor.wycash.models.cat.CategoryIcon;
import it.obvedor.wycash.utils.DebugLogger;

import java.io.InputStream;

public class CardShowIcon extends CardView {

    private final LinearLayout mainLayout;
    private final LinearLayout layoutImage;
    private final LinearLayout linearDesc;
    private final ImageView imageIcon;
    private final AppCompatTextView labDescrizione;

    public CardShowIcon(Context context, CategoryIcon.Icon image, int width, int hight) {
        super(context);
        setClickable(true);
        mainLayout = new LinearLayout(context);
        layoutImage = new LinearLayout(context);
        linearDesc = new LinearLayout(context);
        imageIcon = new ImageView(context);
        labDescrizione = new AppCompatTextView(context);
        mainLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1));
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        // The asset path comes from the icon, and try-with-resources closes the stream. On any
        // failure the exception is logged and the card is still built, with an empty image.
        try (InputStream assetStream = context.getAssets().open(image.getImage())) {
            imageIcon.setImageDrawable(Drawable.createFromStream(assetStream, null));
            imageIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageIcon.setPadding(1, 1, 1, 1);
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
        }
        // The image and caption sections use weights 1 and 2 inside the vertical layout, and both
        // are sized MATCH_PARENT.
        linearDesc.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 2));
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1);
        param.setMargins(5, 5, 5, 5);
        layoutImage.setLayoutParams(param);
        layoutImage.setGravity(Gravity.CENTER);
        linearDesc.setGravity(Gravity.CENTER);
        labDescrizione.setText(image.getNameImage());
        labDescrizione.setTextColor(getResources().getColor(R.color.Black));
        labDescrizione.setGravity(Gravity.CENTER);
        labDescrizione.setTextSize(12);
        // The card itself is width by hight pixels with a 5-pixel margin on every side. These are
        // LinearLayout parameters, which take effect when the parent is a LinearLayout.
        LinearLayout.LayoutParams lParam = new LinearLayout.LayoutParams(width, hight);
        lParam.setMargins(5, 5, 5, 5);
        setLayoutParams(lParam);
        requestLayout();
        setMaxCardElevation(5f);
        layoutImage.addView(imageIcon);
        linearDesc.addView(labDescrizione);

        mainLayout.addView(layoutImage);
        mainLayout.addView(linearDesc);
        addView(mainLayout);
    }


}
