/*
 * Renders one category from a category tree as a button and restyles it when the active category
 * changes. The constructor applies the category's own text and background colors. When either
 * color is 0, it falls back to black text or a selector drawable. updateActive marks the button
 * activated only if its id equals the given one. An active button uses the configured selected
 * color when one is set, and otherwise a faded version of its normal background.
 */
package it.obvedor.wycash.gui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.widget.LinearLayout;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.AppCompatButton;
import androidx.core.graphics.drawable.DrawableCompat;

import it.obvedor.wycash.R;
import it.obvedor.wycash.controllers.DesignController;
import it.obvedor.wycash.interfaces.IButtonCategory;
import it.obvedor.wycash.models.cat.Categoria;
import it.obvedor.wycash.models.cf.ConfigurazioneColori;
import it.obvedor.wycash.utils.TreeNode;

public class ButtonCategory extends AppCompatButton implements IButtonCategory {

    private final LinearLayout.LayoutParams lpBtnCat;
    private final Categoria categoria;
    private final TreeNode<Categoria> catNodo;
    private final ConfigurazioneColori cfColoriSelected;

    /**
     * The category is read from the node once, here. cfColoriSelected may be null, in which case
     * activation only fades the normal background.
     */
    public ButtonCategory(Context context, TreeNode<Categoria> catNodo, LinearLayout.LayoutParams lpBtnCat, ConfigurazioneColori cfColoriSelected) {
        super(context);
        this.catNodo = catNodo;
        this.lpBtnCat = lpBtnCat;
        this.categoria = catNodo.getValue();
        this.cfColoriSelected = cfColoriSelected;
        constructorView();
    }

    @Override
    public int getIdCategoria() {
        return categoria.getId();
    }

    void constructorView() {
        setText(categoria.getDescrizione());
        // A color of 0 means none was set, so fixed fallbacks are used instead.
        if (categoria.getForegroundColor() == 0)
            setTextColor(Color.BLACK);
        else
            setTextColor(categoria.getForegroundColor());
        if (categoria.getBackgroundColor() != 0) {
            setBackgroundColor(categoria.getBackgroundColor());
        } else {
            setBackground(getResources().getDrawable(R.drawable.selector_primary_button, null));
        }
        setLayoutParams(lpBtnCat);
        setTextSize(12);

    }

    /**
     * Returns the new activated state. For example, with category id 7, idCatActive 7 returns true
     * and idCatActive 3 returns false, so a caller looping over buttons can find the active one.
     */
    @Override
    public boolean updateActive(int idCatActive) {

        setActivated(categoria.getId() == idCatActive);

        if (isActivated()) {
            this.setPadding(3, 3, 3, 1);
            setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_right_arrow_cat, 0);
            // A nonzero configured color overrides the category colors. The text color and the
            // arrow tint are both derived from that background through
            // DesignController.textColorByBg, and the tinted arrow replaces the untinted one set
            // just above.
            if (cfColoriSelected != null && cfColoriSelected.getColorbg() != 0) {
                setTextColor(DesignController.textColorByBg(cfColoriSelected.getColorbg()));
                Drawable img = AppCompatResources.getDrawable(getContext(), R.drawable.ic_right_arrow_cat);
                Drawable wrapped = DrawableCompat.wrap(img);
                DrawableCompat.setTint(wrapped, DesignController.textColorByBg(cfColoriSelected.getColorbg()));
                setCompoundDrawablesWithIntrinsicBounds(null, null, wrapped, null);
                setBackground(DesignController.makeSelector(cfColoriSelected.getColorbg()));
            } else {
                // Without a configured color, the usual background is kept but made translucent:
                // alpha 95 of 255 on a color fill and 130 on the selector.
                if (categoria.getBackgroundColor() != 0) {
                    setBackgroundColor(categoria.getBackgroundColor());
                    getBackground().setAlpha(95);
                } else {
                    setBackground(getResources().getDrawable(R.drawable.selector_primary_button, null));
                    getBackground().setAlpha(130);
                }
            }
        } else {
            // Restores the category colors, since a configured selected color may have replaced them.
            if (cfColoriSelected != null && cfColoriSelected.getColorbg() != 0) {
                setTextColor(categoria.getForegroundColor() == 0 ? Color.BLACK : categoria.getForegroundColor());
                if (categoria.getBackgroundColor() != 0)
                    setBackgroundColor(categoria.getBackgroundColor());
                else
                    setBackground(getResources().getDrawable(R.drawable.selector_primary_button, null));
            }
            // Restores the opacity lowered while active; without this, a button that was once
            // active would stay faded after losing the state.
            getBackground().setAlpha(255);
            this.setPadding(5, 5, 5, 5);
            setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

        }
        return isActivated();
    }

    @Override
    public TreeNode<Categoria> getCatNodo() {
        return catNodo;
    }

    @Override
    public Categoria getCategoria() {
        return categoria;
    }

    @Override
    public boolean isMostSold() {
        return categoria.isMostSold();
    }
}
