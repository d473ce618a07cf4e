/*
 * Renders one category of a category tree as a flat, white-text button and reports or toggles
 * whether it is the active one through the IButtonCategory methods. The tree node passed in is
 * kept both as a field and as the view tag. The node's value supplies the label, id and most-sold
 * flag.
 */
package it.obvedor.wycash.gui;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatButton;

import it.obvedor.wycash.R;
import it.obvedor.wycash.interfaces.IButtonCategory;
import it.obvedor.wycash.models.cat.Categoria;
import it.obvedor.wycash.utils.TreeNode;

public class HistoryCategory extends AppCompatButton implements IButtonCategory {
    private final Categoria categoria;
    private final TreeNode<Categoria> catNodo;
    private final LinearLayout.LayoutParams layoutParams;

    public HistoryCategory(Context context, TreeNode<Categoria> catNodoInternal, LinearLayout.LayoutParams lp) {
        super(context);
        catNodo = catNodoInternal;
        layoutParams = lp;
        categoria = catNodo.getValue();
        // The tag holds the tree node rather than the category, so click handlers can walk to
        // parent or child nodes from the view.
        setTag(catNodoInternal);
        constructorView();
    }

    @Override
    public boolean isMostSold() {
        return categoria.isMostSold();
    }


    @Override
    public int getIdCategoria() {
        return categoria.getId();
    }

    void constructorView() {
        setText(categoria.getDescrizione());
        setTextColor(Color.WHITE);
        setBackgroundColor(getResources().getColor(R.color.transparent, null));
        setLayoutParams(layoutParams);
        setGravity(Gravity.CENTER);
        setTextSize(12);
    }

    /**
     * Compares this category's id with the selected id. The match gets the top arrow icon, tighter
     * vertical padding and a plain background, while any other button gets the ripple background
     * and no icon. It returns the new state so a caller looping over buttons can spot the active
     * one.
     */
    @Override
    public boolean updateActive(int idCat) {
        setActivated(categoria.getId() == idCat);
        if (isActivated()) {
            setPadding(5, 3, 5, 3);
            setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_top_arrow_cat, 0, 0);
            setBackgroundColor(getResources().getColor(R.color.tran, null));
        } else {
            setPadding(5, 5, 5, 5);
            setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            setBackgroundDrawable(getResources().getDrawable(R.drawable.ripple_selector, null));
        }
        return this.isActivated();
    }

    @Override
    public TreeNode<Categoria> getCatNodo() {
        return catNodo;
    }

    @Override
    public Categoria  getCategoria() {
        return categoria;
    }
}
