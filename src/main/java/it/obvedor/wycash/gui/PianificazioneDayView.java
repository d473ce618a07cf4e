/*
 * A toggleable tile for one DayController.Giorni value, showing the day name above a check icon;
 * tapping flips the selected state. The icon's tint follows the selected state through a
 * ColorStateList, so the setSelected override passes the state to the image, and the setEnabled
 * override drops selection when disabling and greys the label. The day is kept as the view tag.
 */
package it.obvedor.wycash.gui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;

import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.R;
import it.obvedor.wycash.controllers.DayController;
import it.obvedor.wycash.models.WycashModels;

public class PianificazioneDayView extends LinearLayout {
    private final AppCompatTextView textView;
    private final ImageView imageView;
    /**
     * Specs are matched in order: unselected maps to colors[0], selected to colors[1].
     */
    private final int[][] states = new int[][]{
            new int[]{-android.R.attr.state_selected},
            new int[]{android.R.attr.state_selected},
    };

    /**
     * Transparent hides the check while unselected; GreenTable shows it once selected.
     */
    private final int[] colors = new int[]{
            getResources().getColor(R.color.transparent, null),
            getResources().getColor(R.color.GreenTable, null),
    };

    public PianificazioneDayView(Context context, DayController.Giorni day, boolean selected, boolean enabled, int dim) {
        super(context);
        textView = new AppCompatTextView(context);

        setOrientation(VERTICAL);
        textView.setText(DayController.getNameDay(day.ordinal()));
        textView.setLayoutParams(new MarginLayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT));
        // 8dp text in portrait, 16dp otherwise.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.dpToPx(WycashModels.isPotrait() ? 8 : 16));
        setTag(day);
        setBackground(getResources().getDrawable(R.drawable.day_selector, context.getTheme()));
        // Width dim-6 plus 3px margins on each side makes the tile occupy exactly dim
        // horizontally, e.g. dim 90 gives 84 plus 6.
        LayoutParams params = new LayoutParams(dim - 6, dim, 0);
        params.setMargins(3, 3, 3, 3);
        setGravity(Gravity.CENTER);
        setLayoutParams(params);
        setOnClickListener(view -> setSelected(!isSelected()));
        addView(textView);

        imageView = new ImageView(context);
        imageView.setLayoutParams(new LayoutParams(dim / 3, dim / 3));
        imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_check, context.getTheme()));
        imageView.setImageTintList(new ColorStateList(states, colors));
        addView(imageView);
        setElevation(4);
        // A disabled day never starts selected; setEnabled below then applies the same rule again.
        setSelected(selected && enabled);
        setEnabled(enabled);
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        imageView.setSelected(selected);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Disabling clears the selection; enabling keeps whatever was selected.
        setSelected(isSelected() && enabled);
        textView.setTextColor(getResources().getColor(enabled ? R.color.Black : R.color.DarkGray, getContext().getTheme()));
    }
}
