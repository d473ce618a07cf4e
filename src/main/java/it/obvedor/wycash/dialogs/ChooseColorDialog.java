/*
 * Shows a color picker for one kind of color, chosen by RicercaColoriType, previews the color live
 * on a view supplied by the caller, and reports the result through getSelectedColor. A background
 * task loads recently used colors for that type from the database, adds them as tappable swatches
 * and sets the picker's starting color. Apply stores the picker's current color, while Close and
 * the initial state give 0, so callers read 0 as no choice. The LinearLayout constructor previews
 * the whole layout and colors its first child.
 */
package it.obvedor.wycash.dialogs;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.gridlayout.widget.GridLayout;

import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.R;
import it.obvedor.wycash.database.data.DBHandler;
import it.obvedor.wycash.dialogs.custom.BasicDialog;
import it.obvedor.wycash.evalue.RicercaColoriType;
import it.obvedor.wycash.gui.ProductLinear;
import it.obvedor.wycash.models.WycashModels;

import java.util.ArrayList;

import top.defaults.colorpicker.ColorPickerView;

public class ChooseColorDialog extends BasicDialog {

    /**
     * Picks the title and decides whether a color goes to a background or to text in the live
     * preview.
     */
    private final RicercaColoriType type;
    private ColorPickerView colorPickerView;
    private LinearLayout llAnteprima;
    private ImageButton apply, close;
    private GridLayout llLastColor;

    private int selectedColor;
    /**
     * Starting color for the picker. When it is 0, the first recent color loaded replaces it.
     */
    private int lastColor;
    private LinearLayout backLinear;
    private final DBHandler dbHandler;
    private final View viewAnteprima;
    /**
     * An extra color shown first among the swatches when it is not 0 and not already listed. The
     * LinearLayout constructor leaves it 0.
     */
    private int last2Color;

    private AppCompatTextView txtTitle;

    public ChooseColorDialog(Context context, RicercaColoriType type, int lastColor, int lastColor2, View viewAnteprima) {
        super(context);
        this.type = type;
        this.backLinear = null;
        this.viewAnteprima = viewAnteprima;
        if (viewAnteprima instanceof AppCompatButton)
            ((AppCompatButton) viewAnteprima).setText("Descrizione");
        this.lastColor = lastColor;
        this.last2Color = lastColor2;
        dbHandler = DBHandler.getInstance(context);
    }

    public ChooseColorDialog(Context context, RicercaColoriType type, int lastColor, View viewAnteprima) {
        this(context, type, lastColor, 0, viewAnteprima);
    }

    public ChooseColorDialog(Context context, RicercaColoriType type, int lastColor, LinearLayout viewAnteprima) {
        super(context);
        this.type = type;
        this.lastColor = lastColor;
        dbHandler = DBHandler.getInstance(context);
        this.backLinear = viewAnteprima;
        // Colors are applied to the first child, and for text types to that child's parent, which
        // is this layout. The whole layout is what appears in the preview area.
        this.viewAnteprima = viewAnteprima.getChildAt(0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.dialog_choose_colour);
        // CONF_COLORI has no case here and leaves the title unchanged.
        switch (type) {
            case CATEGORY_BACKGROUND:
            case PRODOTTO_BACKGROUND:
            case MENU_BACKGROUND:
                txtTitle.setText("Seleziona un colore sfondo");
                break;
            case CATEGORY_TEXT:
            case MENU_TEXT_DESCRIZIONE:
            case PRODOTTO_TEXT_DESCRIZIONE:
                txtTitle.setText("Seleziona un colore descrizione");
                break;
            case MENU_PREZZO:
            case PRODOTTO_TEXT_PREZZO:
                txtTitle.setText("Seleziona un colore prezzo");
                break;
        }
        selectedColor = 0;
        // With a LinearLayout preview the whole layout is shown, so the child being colored keeps
        // its place in it. A single view is centered instead, and with no preview view the area is
        // left as it is.
        if (viewAnteprima != null && backLinear != null) {
            llAnteprima.removeAllViews();
            llAnteprima.addView(backLinear);
        } else if (viewAnteprima != null) {
            llAnteprima.removeAllViews();
            llAnteprima.addView(viewAnteprima);
            llAnteprima.setGravity(Gravity.CENTER);
        }
        if (WycashModels.isWideScreen()) {
            colorPickerView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utils.dpToPx(300f)));
        }
        // Each picker change recolors the preview. Background types and CONF_COLORI set the
        // background, through setBgColor for a ProductLinear. Text and price types try, in order,
        // a parent ProductLinear (which also receives the type), a parent button, then the view
        // itself if it is a button. Otherwise nothing changes.
        colorPickerView.subscribe((color, fromUser, fromPicker) -> {
            if (viewAnteprima != null) {
                switch (type) {
                    case CATEGORY_BACKGROUND:
                    case PRODOTTO_BACKGROUND:
                    case MENU_BACKGROUND:
                    case CONF_COLORI:
                        if (viewAnteprima instanceof ProductLinear) {
                            ((ProductLinear) viewAnteprima).setBgColor(color);
                        } else
                            viewAnteprima.setBackgroundColor(color);
                        break;
                    case CATEGORY_TEXT:
                    case MENU_TEXT_DESCRIZIONE:
                    case PRODOTTO_TEXT_DESCRIZIONE:
                    case MENU_PREZZO:
                    case PRODOTTO_TEXT_PREZZO:
                        if (viewAnteprima.getParent() instanceof ProductLinear) {
                            ((ProductLinear) viewAnteprima.getParent()).setTextColor(color, type);
                        } else if (viewAnteprima.getParent() instanceof AppCompatButton) {
                            ((AppCompatButton) viewAnteprima.getParent()).setTextColor(color);
                        } else if (viewAnteprima instanceof AppCompatButton) {
                            ((AppCompatButton) viewAnteprima).setTextColor(color);
                        }
                        break;
                }
            }
        });
        View.OnClickListener listener = v -> {
            int id = v.getId();
            // Apply reports the picker's color at that moment. Close resets the result to 0, the
            // same value a caller sees before any action.
            if (id == R.id.apply) {
                selectedColor = colorPickerView.getColor();
                dismiss();
            } else if (id == R.id.close) {
                dismiss();
                selectedColor = 0;
            }
        };
        close.setOnClickListener(listener);
        apply.setOnClickListener(listener);
        new LoadLastColor().execute();
    }

    @Override
    protected void bindView() {
        llLastColor = findViewById(R.id.llLastColor);
        colorPickerView = findViewById(R.id.colorPickerView);
        llAnteprima = findViewById(R.id.llAnteprima);
        close = findViewById(R.id.close);
        apply = findViewById(R.id.apply);
        txtTitle = findViewById(R.id.textTitleChooseColor);
    }

    public int getSelectedColor() {
        return selectedColor;
    }

    class LoadLastColor extends AsyncTask<Void, Void, Boolean> {

        private ArrayList<Integer> arrayColor;

        public LoadLastColor() {
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            if (aBoolean) {
                llLastColor.removeAllViews();
                // Each swatch is square, a column's width minus 10 px, and the 5 px margin on each
                // side fills the column back up. For example, a 600 px grid with 6 columns gives
                // 90 px swatches in 100 px cells.
                int size = (llLastColor.getWidth() / llLastColor.getColumnCount()) - 10;
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size, 0);
                params.setMargins(5, 5, 5, 5);
                for (Integer color : arrayColor) {
                    // The first loaded color becomes the starting color only when none was passed
                    // in. Later colors leave it alone because it is no longer 0.
                    if (lastColor == 0) {
                        lastColor = color;
                    }
                    CardView cardView = new CardView(getMContext());
                    cardView.setElevation(3f);
                    cardView.setTag(color);
                    cardView.setOnClickListener(cardClick);
                    cardView.setCardBackgroundColor(color);
                    cardView.setLayoutParams(params);
                    llLastColor.addView(cardView);
                }
                llLastColor.requestLayout();
            }
            // Runs even when no colors were loaded, so the picker always starts from lastColor,
            // which may still be 0.
            colorPickerView.setInitialColor(lastColor);
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            arrayColor = dbHandler.getLastColor(type);
            // last2Color goes to the front of the list unless it is 0 or already present, so it
            // never appears twice. A null list from the database stays null.
            if (last2Color != 0 && arrayColor != null && !arrayColor.contains(last2Color)) {
                arrayColor.add(0, last2Color);
            }
            // false when the database returned null or no colors, which skips building swatches.
            return arrayColor != null && !arrayColor.isEmpty();
        }
    }

    /**
     * A swatch tap records its color as the result and moves the picker to it. The swatch's color
     * comes from the tag set when it was built.
     */
    private final View.OnClickListener cardClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            selectedColor = ((int) v.getTag());
            colorPickerView.setInitialColor(((int) v.getTag()));
        }
    };
}
