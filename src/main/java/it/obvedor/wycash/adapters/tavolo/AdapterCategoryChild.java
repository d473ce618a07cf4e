/*
 * Shows a row of category buttons built from Categoria tree nodes, with at most one button
 * selected. The selection lives in posSelected; setSelection redraws the old and new positions,
 * and onBindViewHolder gives the selected button its colors, reduced alpha and an arrow. A tap,
 * nextCategory or previousCategory first moves the selection and then hands a view tagged with the
 * chosen node to the click handler, so the handler sees the updated selection. Long clicks go to a
 * separate handler, except on the most-sold category.
 */
package it.obvedor.wycash.adapters.tavolo;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.AppCompatButton;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.RecyclerView;

import it.obvedor.wycash.R;
import it.obvedor.wycash.controllers.DesignController;
import it.obvedor.wycash.models.WycashModels;
import it.obvedor.wycash.models.cat.Categoria;
import it.obvedor.wycash.models.cf.ConfigurazioneColori;
import it.obvedor.wycash.utils.TreeNode;

import java.util.ArrayList;

public class AdapterCategoryChild extends RecyclerView.Adapter<AdapterCategoryChild.ViewHolder> implements View.OnClickListener {

    private final Context mContext;
    private final View.OnClickListener handler;
    private final View.OnLongClickListener handlerLong;
    /**
     * Applied to every button on each bind, so all buttons share the same layout rules.
     */
    private final LinearLayout.LayoutParams layoutParams;
    /**
     * Optional selection colors; when null or with a zero background, the category's own
     * background is used instead.
     */
    private final ConfigurazioneColori cfColoriSelected;
    private int posSelected;
    /**
     * The caller's list itself; updateItems clears and refills it in place.
     */
    private final ArrayList<TreeNode<Categoria>> cat;

    public AdapterCategoryChild(Context ctx, ArrayList<TreeNode<Categoria>> c, LinearLayout.LayoutParams layoutParams, ConfigurazioneColori cfColoriSelected, View.OnLongClickListener longClick, View.OnClickListener click) {
        mContext = ctx;
        this.handlerLong = longClick;
        this.layoutParams = layoutParams;
        this.cfColoriSelected = cfColoriSelected;
        this.posSelected = -1;
        this.cat = c;
        this.handler = click;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.item_button_category, viewGroup, false);
        return new ViewHolder(v);
    }

    public int getPosSelected() {
        return posSelected;
    }

    /**
     * Both positions are redrawn, the old one to lose its activated look and the new one to gain
     * it.
     */
    public void setSelection(int posSelected) {
        final int lastSelected = this.posSelected;
        this.posSelected = posSelected;
        notifyItemChanged(lastSelected);
        notifyItemChanged(this.posSelected);
    }

    /**
     * Builds a throwaway View tagged with the selected node, so the handler reads the same kind of
     * tag as on a real tap; with no selection the tag is null.
     */
    public void performClickSelected() {
        if (handler != null) {
            final View v = new View(mContext);
            v.setTag(getItem(posSelected));
            handler.onClick(v);
        }
    }

    //Navigazione delle Categoria
    public int nextCategory() {
        // From the initial -1 this moves to 0 when the list is non-empty. At the last position
        // nothing changes and -1 is returned: with 4 items and posSelected 3, the check 3 < 3
        // fails.
        if (this.posSelected < getItemCount() - 1) {
            setSelection(this.posSelected + 1);
            performClickSelected();
            return this.posSelected;
        }
        return -1;
    }

    public int previousCategory() {
        // At position 0 or with no selection it returns -1 and leaves the selection alone.
        if (this.posSelected > 0) {
            setSelection(this.posSelected - 1);
            performClickSelected();
            return this.posSelected;
        }
        return -1;
    }

    /**
     * Matches by Categoria id rather than by node identity, so a node built from fresh data still
     * finds its position; a null argument gives -1.
     */
    public int findCat(TreeNode<Categoria> c) {
        if (c != null)
            for (int i = 0; i < getItemCount(); i++) {
                TreeNode<Categoria> catItem = getItem(i);
                if (catItem != null && catItem.getValue().getId() == c.getValue().getId()) {
                    return i;
                }
            }
        return -1;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {
        final TreeNode<Categoria> treeNode = getItem(i);
        if (treeNode != null) {
            final Categoria c = treeNode.getValue();
            viewHolder.buttonCategory.setLayoutParams(layoutParams);
            // The activated state marks the selected button, and the branch below restyles it.
            viewHolder.buttonCategory.setActivated(posSelected == i);
            if (viewHolder.buttonCategory.isActivated()) {
                viewHolder.buttonCategory.setPadding(3, 3, 3, 3);
                Drawable rightArrow = AppCompatResources.getDrawable(mContext, R.drawable.ic_right_arrow_cat);
                Drawable upArrow = AppCompatResources.getDrawable(mContext, R.drawable.ic_down);
                upArrow = DrawableCompat.wrap(upArrow);
                rightArrow = DrawableCompat.wrap(rightArrow);
                // Priority goes to the configured colors: text and arrow tint come from
                // textColorByBg on that background. Next comes the category's own background at
                // alpha 95 of 255, then the default selector at alpha 130.
                if (cfColoriSelected != null && cfColoriSelected.getColorbg() != 0) {
                    viewHolder.buttonCategory.setTextColor(DesignController.textColorByBg(cfColoriSelected.getColorbg()));
                    DrawableCompat.setTint(upArrow, DesignController.textColorByBg(cfColoriSelected.getColorbg()));
                    DrawableCompat.setTint(rightArrow, DesignController.textColorByBg(cfColoriSelected.getColorbg()));
                    viewHolder.buttonCategory.setBackground(DesignController.makeSelector(cfColoriSelected.getColorbg()));
                } else if (c.getBackgroundColor() != 0) {
                    viewHolder.buttonCategory.setBackgroundColor(c.getBackgroundColor());
                    viewHolder.buttonCategory.getBackground().setAlpha(95);
                } else {
                    viewHolder.buttonCategory.setBackground(AppCompatResources.getDrawable(mContext, R.drawable.selector_primary_button));
                    viewHolder.buttonCategory.getBackground().setAlpha(130);
                }
                // In portrait the down arrow sits below the text; otherwise the right arrow sits
                // at the end.
                viewHolder.buttonCategory.setCompoundDrawablesWithIntrinsicBounds(null, null, WycashModels.isPotrait() ? null : rightArrow, WycashModels.isPotrait() ? upArrow : null);
            } else {
                // Restores the full opacity that the selected branch may have lowered on a
                // recycled button, and clears its arrows and the extra padding.
                viewHolder.buttonCategory.getBackground().setAlpha(255);
                viewHolder.buttonCategory.setPadding(5, 5, 5, 5);
                viewHolder.buttonCategory.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                if (c.getForegroundColor() != 0) {
                    viewHolder.buttonCategory.setTextColor(c.getForegroundColor());
                } else {
                    viewHolder.buttonCategory.setTextColor(mContext.getResources().getColor(R.color.colorTextCategory));
                }
                if (c.getBackgroundColor() != 0) {
                    viewHolder.buttonCategory.setBackgroundColor(c.getBackgroundColor());
                } else {
                    viewHolder.buttonCategory.setBackground(AppCompatResources.getDrawable(mContext, R.drawable.selector_primary_button));
                }
            }
            // The listener is cleared for the most-sold category, because recycled buttons would
            // otherwise keep an earlier one.
            if (!c.isMostSold()) {
                viewHolder.buttonCategory.setOnLongClickListener(handlerLong);
            } else {
                viewHolder.buttonCategory.setOnLongClickListener(null);
            }
            viewHolder.buttonCategory.setText(c.getDescrizione());
            viewHolder.buttonCategory.setOnClickListener(this);
            // The node is stored as the tag so onClick can find its position with indexOf.
            viewHolder.buttonCategory.setTag(treeNode);
            // The size is 12 in scaled pixels, the unit this setTextSize overload uses.
            viewHolder.buttonCategory.setTextSize(12);
        }
    }

    /**
     * Refills the same list object and redraws everything. arr must be a different list, or
     * clearing cat first would empty it too.
     */
    public void updateItems(ArrayList<TreeNode<Categoria>> arr) {
        cat.clear();
        cat.addAll(arr);
        notifyDataSetChanged();
    }

    public TreeNode<Categoria> getItem(int i) {
        if (cat != null && i >= 0 && i < cat.size()) {
            return cat.get(i);
        }
        return null;
    }

    @Override
    public int getItemCount() {
        return (cat != null ? cat.size() : 0);
    }

    @Override
    public void onClick(View v) {
        // indexOf compares the tagged node with equals; a node no longer in cat makes the
        // selection -1.
        setSelection(cat.indexOf(v.getTag()));
        if (handler != null) {
            handler.onClick(v);
        }
    }

    protected class ViewHolder extends RecyclerView.ViewHolder {
        private final AppCompatButton buttonCategory;

        public ViewHolder(View v) {
            super(v);
            buttonCategory = (AppCompatButton) v.findViewById(R.id.buttonCategory);
        }
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

}
