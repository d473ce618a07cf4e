/*
 * Defines a recycler adapter contract where each row is itself an adapter, and both the adapter
 * and its rows react to scroll changes.
 */
package it.obvedor.wycash.interfaces;

import android.util.SparseArray;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import it.brasabex.utilslibrary.interfaces.IFilter;
import it.obvedor.wycash.gui.RecyclerHeaderCollumView;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;

public interface IAdapter<AdapterRow extends RecyclerHeaderCollumView.RowAdapterView,T,M> extends View.OnScrollChangeListener {
    /**
     * Each row keeps an ordered list of T keys and a map from each key to a SparseArray of M;
     * updateKey and updateItems replace those two structures.
     */
    interface IRowAdapter<T,M> extends View.OnScrollChangeListener {
        ArrayList<T> getKeyShow();
        HashMap<T, SparseArray<M>> getItemsShow();
        SparseArray<M> getListOfMap(T key);
        T getItem(int position);
        void updateItems(HashMap<T, SparseArray<M>> items);
        void updateKey(ArrayList<T> keys);

        RecyclerView.ViewHolder getViewHolder();


    }
    AdapterRow getAdapterRow();
    void orderby(Comparator<T> comparator);
    void filterItems(IFilter<T> filter);
    View getHeaderFixed(int position);


}
