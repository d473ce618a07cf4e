/*
 * Icon picker: five category buttons each carry a CategoryIcon.IconCategory tag. Clicking one
 * deselects all of them, selects it, builds a new CategoryIcon and rebuilds the grid through
 * loadImage. Clicking an icon card stores its image string and dismisses, while close clears it
 * and dismisses. The caller reads getImageSelected after dismissal, and null means nothing was
 * chosen.
 */
package it.obvedor.wycash.dialogs;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;

import androidx.appcompat.widget.AppCompatButton;
import androidx.gridlayout.widget.GridLayout;

import it.obvedor.wycash.R;
import it.obvedor.wycash.dialogs.custom.BasicDialog;
import it.obvedor.wycash.gui.CardShowIcon;
import it.obvedor.wycash.models.WycashModels;
import it.obvedor.wycash.models.cat.CategoryIcon;

import java.util.Iterator;

@SuppressLint("NonConstantResourceId")
public class ChooseIconProduct extends BasicDialog {
    private GridLayout gridIcon;
    private HorizontalScrollView horizontalScrollView;
    private AppCompatButton btCocktail, btBarPasticceria, barPaninoteca, btRistoPizzeria, btRistoEtnico;
    private ImageButton btClose;


    private CategoryIcon categoryIcon;
    private String imageSelected;

    public ChooseIconProduct(Context context) {
        super(context);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.dialog_choose_image_product);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // The default category matches the cocktail button that is marked selected just below.
        categoryIcon = new CategoryIcon(CategoryIcon.IconCategory.COCKTAIL_BAR);
        btCocktail.setTag(CategoryIcon.IconCategory.COCKTAIL_BAR);
        btBarPasticceria.setTag(CategoryIcon.IconCategory.BAR_PASTICCERIA_GELATERIA);
        barPaninoteca.setTag(CategoryIcon.IconCategory.PANINOTECA_FAST_FOOD);
        btRistoPizzeria.setTag(CategoryIcon.IconCategory.RISTORANTE_PIZZERIA);
        btRistoEtnico.setTag(CategoryIcon.IconCategory.RISTORANTE_ETNICO);
        btCocktail.setSelected(true);
        // Close returns early so it leaves the selection untouched; every other wired button has
        // an IconCategory tag, so the cast is safe only because of the setTag calls above.
        View.OnClickListener onClickListener = view -> {
            switch (view.getId()) {
                case R.id.btClose:
                    imageSelected = null;
                    dismiss();
                    return;
            }

            btCocktail.setSelected(false);
            btBarPasticceria.setSelected(false);
            barPaninoteca.setSelected(false);
            btRistoPizzeria.setSelected(false);
            btRistoEtnico.setSelected(false);
            view.setSelected(true);

            categoryIcon = new CategoryIcon((CategoryIcon.IconCategory) view.getTag());
            loadImage();


        };
        btCocktail.setOnClickListener(onClickListener);
        btBarPasticceria.setOnClickListener(onClickListener);
        barPaninoteca.setOnClickListener(onClickListener);
        btRistoPizzeria.setOnClickListener(onClickListener);
        btRistoEtnico.setOnClickListener(onClickListener);
        btClose.setOnClickListener(onClickListener);

        // Delayed because loadImage sizes cards from the decor view width, which is 0 until the
        // window has been laid out.
        new Handler().postDelayed(this::loadImage, 200);
    }

    @Override
    protected void bindView() {
        this.gridIcon = findViewById(R.id.gridIcon);
        this.horizontalScrollView = findViewById(R.id.hScrollLayout);
        this.btCocktail = findViewById(R.id.btCocktailBar);
        this.btBarPasticceria = findViewById(R.id.btBarPasticceria);
        this.barPaninoteca = findViewById(R.id.btFastFood);
        this.btRistoPizzeria = findViewById(R.id.btRistoPizzeria);
        this.btRistoEtnico = findViewById(R.id.btRistoEtnico);
        this.btClose = findViewById(R.id.btClose);
    }

    /**
     * Clears the grid and refills it from categoryIcon. The row count is 4 by default, 3 on wide
     * screens, and 5 in portrait, where portrait wins if both hold. The column count is ceil(icons
     * / rows), for example 14 icons in 4 rows gives ceil(3.5) = 4 columns.
     */
    void loadImage() {

        // Resets the horizontal scroll so a newly chosen category starts at its first column.
        horizontalScrollView.scrollTo(0, 0);
        gridIcon.removeAllViews();
        Iterator<CategoryIcon.Icon> iterator = categoryIcon.getIcons().iterator();
        CategoryIcon.Icon icon;
        View.OnClickListener clickImage;
        CardShowIcon cardShowIcon;

        // One listener is shared by all cards; it finds the icon through the tag set on each card
        // below.
        clickImage = v -> {
            CategoryIcon.Icon i = (CategoryIcon.Icon) v.getTag();
            imageSelected = i.getImage();
            dismiss();
        };

        gridIcon.setRowCount(4);
        // Square card side: a tenth of the window width, for example 1920 px gives 192 px; in
        // portrait it is width / 5.5, for example 1100 px gives 200 px.
        int DIM_IMAGE = (int) (getWindow().getDecorView().getWidth() / 10f);

        if (WycashModels.isWideScreen()) {
            gridIcon.setRowCount(3);
        }
        if (WycashModels.isPotrait()) {
            gridIcon.setRowCount(5);
            DIM_IMAGE = (int) (getWindow().getDecorView().getWidth() / 5.5f);
        }

        int column = (int) Math.ceil((float) categoryIcon.getIcons().size() / (float) gridIcon.getRowCount());
        gridIcon.setColumnCount(column);

        while (iterator.hasNext()) {

            icon = iterator.next();
            cardShowIcon = new CardShowIcon(getMContext(), icon, DIM_IMAGE, DIM_IMAGE);

            cardShowIcon.setOnClickListener(clickImage);
            cardShowIcon.setTag(icon);

            gridIcon.addView(cardShowIcon);

        }
    }

    public String getImageSelected() {
        return imageSelected;
    }
}
