/*
 * Builds the rows of a category report. Each RF_ItemCategorie shows its quantity, its total and
 * the path of its category in the alberoCat tree. One row can be highlighted through selected, an
 * index into items where -1 means none. Because setSelected refreshes the whole list, every
 * visible row works out its background again. Rows reuse recycled views and keep their ViewHolder
 * in the view's tag.
 */
package it.obvedor.wycash.adapters.stats;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;

import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.R;
import it.obvedor.wycash.models.cat.Categoria;
import it.obvedor.wycash.models.stats.RF_ItemCategorie;
import it.obvedor.wycash.utils.TreeNode;

import java.util.ArrayList;

public class RFCategoriePiuVenduteAdapter extends BaseAdapter {
    private final Context mContext;
    private final ArrayList<RF_ItemCategorie> items;
    /**
     * The category tree, used only to turn getIdCat into a path label.
     */
    private final TreeNode<Categoria> alberoCat;
    private int selected;

    public RFCategoriePiuVenduteAdapter(Context mContext, ArrayList<RF_ItemCategorie> items, TreeNode<Categoria> treeNodeCat) {
        this.mContext = mContext;
        this.items = items;
        alberoCat = treeNodeCat;
        selected = -1;
    }

    public void setSelected(int selected) {
        this.selected = selected;
        // notifyDataSetChanged rebinds all rows, and that is how the previously selected row loses
        // its highlight.
        notifyDataSetChanged();
    }

    public RF_ItemCategorie getItemSelected(){
        // Reads items directly at the stored index rather than going through getItem.
        return items.get(selected);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public RF_ItemCategorie getItem(int position) {
        if (position < items.size() && position >= 0){
            return items.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view = convertView;
        ViewHolder holder;
        if (view == null) {
            // Inflates a row only when no recycled view is given; the holder then travels with the
            // view as its tag.
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.item_cat_rapporto_finanziario, parent, false);
            holder = new ViewHolder(view);
            view.setTag(holder);
        }
        else {
            holder = (ViewHolder)view.getTag();
        }
        RF_ItemCategorie calc = getItem(position);
        if (calc != null && holder !=null)
        {
            // For example 3.0 shows as "3", while 2.5 goes through Utils.threeDecimalFormat.
            if (calc.getPezzi()%1 == 0) { // whole quantity: show without decimals
                holder.rf_scontrini.setText(String.valueOf((int)calc.getPezzi()));
            } else {
                holder.rf_scontrini.setText(Utils.threeDecimalFormat(calc.getPezzi()));
            }
            holder.rf_valore.setText(Utils.decimalFormat(calc.getTotale()));
            // Finds the tree node whose Categoria id equals the row's getIdCat and shows its path,
            // built from each level's getDescrizione.
            holder.rf_catmer.setText(alberoCat.getNodePositionBy(categoria -> categoria.getId() == calc.getIdCat()).getPathAsString(Categoria::getDescrizione));
            // The row is highlighted when its position equals selected.
            holder.llCatMer.setBackgroundColor(mContext.getColor(selected == position ? R.color.selectRow : R.color.transparent));
        }
        return view;
    }

    private class ViewHolder
    {
        private final LinearLayout llCatMer;
        private final AppCompatTextView rf_catmer;
        private final AppCompatTextView rf_valore;
        private final AppCompatTextView rf_scontrini;

        public ViewHolder(View view)
        {
            llCatMer = view.findViewById(R.id.llCatMer);
            rf_catmer = view.findViewById(R.id.rf_catmer);
            rf_valore = view.findViewById(R.id.rf_valore);
            rf_scontrini = view.findViewById(R.id.rf_scontrini);

        }
    }
}
