/*
 * Derives colours and button backgrounds from a base colour. The helpers blend, invert or scale
 * ARGB ints. textColorByBg and the selector builders share one luma test to choose black or white
 * as the contrast shade. Each selector pairs a pressed drawable shaded toward that contrast with a
 * default drawable. The button overload applies a configured colour or falls back to built-in
 * selector resources.
 */
package it.obvedor.wycash.controllers;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RoundRectShape;

import androidx.appcompat.widget.AppCompatButton;
import androidx.core.graphics.ColorUtils;

import it.obvedor.wycash.R;
import it.obvedor.wycash.evalue.ConfColori;
import it.obvedor.wycash.models.WycashModels;
import it.obvedor.wycash.models.cf.ConfigurazioneColori;

import java.util.ArrayList;

public class DesignController {

    /**
     * Returns colour resource ids, not colour values, and a null status throws, as any switch on a
     * String does.
     */
    public static int getSumUpDeviceStatusColor(final String status) {
        switch (status) {
            case "paired":
                return R.color.DarkGreen;
            case "processing":
                return R.color.DarkOrange;
            default:
                return R.color.DarkRed;
        }
    }

    public static int adjustAlpha(int color, float factor) {
        // Only alpha is scaled and rounded, e.g. 255 with factor 0.5 gives 128.
        int alpha = Math.round(Color.alpha(color) * factor);
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);
        return Color.argb(alpha, red, green, blue);
    }

    public static int adjustLuminosity (int color, boolean isDarkTheme) {
        return isDarkTheme ? ColorUtils.blendARGB(color, Color.BLACK, 0.1f) : ColorUtils.blendARGB(color, Color.WHITE, 0.10f);
    }

    public static int textColorByBg(int bg) {
        // This is weighted luma on a 0 to 1 scale, and black is chosen when luma is above 0.5. For
        // example, white gives black, and pure blue (luma 0.114) gives white.
        double brightness = (0.299 * Color.red(bg) + 0.587 * Color.green(bg) + 0.114 * Color.blue(bg)) / 255;
        double brightness2 = 1 - brightness;
        if (brightness2 < 0.5) return Color.BLACK;
        return Color.WHITE;
    }

    public static int negativeColor(int color) {
        int red = 255 - Color.red(color);
        int green = 255 - Color.green(color);
        int blue = 255 - Color.blue(color);
        // Color.rgb makes the result opaque, so the input alpha is lost; for example, (10,200,30)
        // becomes (245,55,225).
        return Color.rgb(red, green, blue);
    }

    public static int gradientByColor(final int color, final boolean darken) {
        // Both branches blend toward white: true by 85% and false by 30%.
        return ColorUtils.blendARGB(color, Color.WHITE, darken ? 0.85f : 0.3f);
    }

    public static int addColor(final int color, final int colorToAdd) {
        return addColor(color, colorToAdd, 0.1f);
    }

    public static int addColor(final int color, final int colorToAdd, final float ratio) {
        return ColorUtils.blendARGB(color, colorToAdd, ratio);
    }

    public static StateListDrawable makeSelectorGradient(final int color, GradientDrawable.Orientation orientation) {
        GradientDrawable button = new GradientDrawable(orientation, new int[]{gradientByColor(color, false), gradientByColor(color, true)});
        StateListDrawable res = new StateListDrawable();

        double brightness = (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255;
        double brightness2 = 1 - brightness;
        int shadecolor = brightness2 < 0.5 ? Color.BLACK : Color.WHITE;

        // The pressed gradient first moves the colour halfway to the contrast shade, which darkens
        // light colours and lightens dark ones.
        GradientDrawable pressedButton = new GradientDrawable(orientation, new int[]{gradientByColor(addColor(color, shadecolor, 0.5f), false), gradientByColor(addColor(color, shadecolor, 0.5f), true)});
        res.addState(new int[]{android.R.attr.state_pressed}, pressedButton);
        // The empty state set matches every state, so it must be added after the pressed state or
        // pressing would never show.
        res.addState(new int[]{}, button);

        return res;
    }

    public static StateListDrawable makeSelector(int[][] states, Drawable[] drawables) {
        StateListDrawable selector = new StateListDrawable();

        // Entries from index 1 go in first and entry 0 last, so entry 0 is the fallback used only
        // when nothing else matches. states needs at least one entry, and drawables needs at least
        // as many entries as states.
        for (int i = 1; i < states.length; i++)
            selector.addState(states[i], drawables[i]);

        selector.addState(states[0], drawables[0]);
        return selector;
    }

    public static StateListDrawable makeSelector(int color) {
        // Corners are square when WycashModels.isWycash() is true and have a 6-pixel radius
        // otherwise.
        return makeSelector(color,  WycashModels.isWycash() ? 0 : 6);
    }

    public static StateListDrawable makeSelector(int color, int corners) {
        StateListDrawable res = new StateListDrawable();
        double brightness = (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255;
        double brightness2 = 1 - brightness;
        int shadecolor = brightness2 < 0.5 ? Color.BLACK : Color.WHITE;

        res.addState(new int[]{android.R.attr.state_pressed}, makeShapeDrawable(ColorUtils.blendARGB(color, shadecolor, 0.5f), corners));
        res.addState(new int[]{}, makeShapeDrawable(color, corners));

        return res;
    }

    public static Drawable makeShapeDrawable(int color, float radius) {
        // RoundRectShape takes an x and a y radius for each of the four corners, so all eight
        // values are the same pixel radius.
        float[] rad = {
                radius, radius,
                radius, radius,
                radius, radius,
                radius, radius,
        };

        RoundRectShape rr = new RoundRectShape(rad, null, null);
        ShapeDrawable res = new ShapeDrawable(rr);
        res.getPaint().setColor(color);
        return res;
    }

    public static int dpToPx(final float dp) {
        // Uses the system density and truncates the result, e.g. 3 dp at density 1.5 gives 4 px.
        return (int)(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    public static void makeShapeDrawable(Context context, ArrayList<ConfigurazioneColori> colorsFromDatabase, ConfColori colorType, AppCompatButton button) {
        ConfigurazioneColori colore = WycashController.getColorazioneByType(colorsFromDatabase, colorType);
        // A background of 0 counts as not configured.
        if (colore != null && colore.getColorbg() != 0) {
            button.setBackground(makeSelector(colore.getColorbg()));
            if (button instanceof AppCompatButton) {
                button.setTextColor(textColorByBg(colore.getColorbg()));
            }
        } else {
            // Without a configured colour, only the card and cash buttons get default styling;
            // other types leave the button unchanged.
            switch (colorType) {
                case TASTO_CARTE:
                    button.setBackground(context.getResources().getDrawable(R.drawable.selector_secondary_button, null));
                    button.setTextColor(context.getResources().getColor(R.color.WhiteSmoke, null));
                    break;
                case TASTO_CONTANTI:
                    button.setBackground(context.getResources().getDrawable(R.drawable.selector_primary_button, null));
                    button.setTextColor(context.getResources().getColor(R.color.WhiteSmoke, null));
                    break;
            }
        }
    }
}
