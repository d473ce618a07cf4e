/*
 * Builds a table-like view: a fixed header area and a horizontally scrollable row of column titles
 * sit above a RecyclerView of rows. createBasicView reads the two header colours from XML
 * attributes, or uses defaults, then inflates the layout and finds the child views. setTestata
 * installs the fixed header and, once layout has run, computes one column width, builds the title
 * cells and calls setAdapter again. setAdapter stores the adapter at once but attaches it only
 * after that width is known, so an adapter set before setTestata is attached by setTestata's
 * deferred task. The nested Adapter wraps a map from key to SparseArray and passes filtering,
 * sorting, refresh and scroll events to its row adapter, whose orderKey list decides which keys
 * are shown and in what order.
 */
package it.obvedor.wycash.gui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.common.collect.Collections2;

import it.brasabex.utilslibrary.interfaces.IFilter;
import it.obvedor.wycash.R;
import it.obvedor.wycash.interfaces.IAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class RecyclerHeaderCollumView extends LinearLayout {
    private View basicView;
    /**
     * Width in pixels of each scrollable column. It stays 0 until setTestata's deferred task
     * computes it, and setAdapter treats 0 as "not ready yet".
     */
    private int sizeScrollable;
    private RecyclerView listItems;
    private LinearLayout headerFixed,backHeader,headerScrollable;
    private ImageView rightArrow,leftArrow;
    private int colorHeaderText, colorHeaderBackGround;
    private HorizontalScrollView headerHorizontal;
    private Adapter adapter;

    public RecyclerHeaderCollumView(Context context) {
        super(context);
        createBasicView(null);
    }

    public RecyclerHeaderCollumView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        createBasicView(attrs);
    }

    public RecyclerHeaderCollumView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        createBasicView(attrs);
    }

    public RecyclerHeaderCollumView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        createBasicView(attrs);
    }

    /**
     * With attributes, styleable index 0 gives the header background and index 1 the text colour,
     * falling back to colorPrimary and WhiteSmoke. Without attributes (the code-only constructor)
     * Black and White are used. Because the layout is inflated with this view as root, basicView
     * is this view itself.
     */
    private void createBasicView(AttributeSet attribute){
        if(attribute != null){
            TypedArray style = getContext().obtainStyledAttributes(attribute, R.styleable.RecyclerHeaderCollumView);
            colorHeaderBackGround = style.getColor(0,getResources().getColor(R.color.colorPrimary,getContext().getTheme()));
            colorHeaderText = style.getColor(1,getResources().getColor(R.color.WhiteSmoke,getContext().getTheme()));
            // The TypedArray is released only after both colours have been read from it.
            style.recycle();
        }else{
            colorHeaderBackGround = getResources().getColor(R.color.Black,getContext().getTheme());
            colorHeaderText = getResources().getColor(R.color.White,getContext().getTheme());
        }
        basicView= LayoutInflater.from(getContext()).inflate(R.layout.recycle_header_col_view,this);
        headerFixed = basicView.findViewById(R.id.headerFixed);
        backHeader = basicView.findViewById(R.id.backHeader);
        headerScrollable = basicView.findViewById(R.id.headerScrollable);
        headerHorizontal = basicView.findViewById(R.id.headerHorizontal);
        leftArrow = basicView.findViewById(R.id.leftArrow);
        rightArrow = basicView.findViewById(R.id.rightArrow);
        listItems = basicView.findViewById(R.id.listItems);
        listItems.setLayoutManager(new LinearLayoutManager(getContext()));
        backHeader.setBackgroundColor(colorHeaderBackGround);
    }

    /**
     * Walks the view tree depth-first and sets the header text colour only on AppCompatTextView
     * leaves. Containers themselves and other view types are left unchanged.
     */
    private void updateColorHeader(View view){
        if(view instanceof ViewGroup){
            for(int i = 0;i<((ViewGroup)view).getChildCount();i++){
                updateColorHeader(((ViewGroup)view).getChildAt(i));
            }
        }else{
            if(view instanceof AppCompatTextView){
                ((AppCompatTextView)view).setTextColor(colorHeaderText);
            }
        }
    }

    public void setTestata(View headerFixed, ArrayList<String> headers, int minSize){
        // Any fixed header from an earlier call is removed before the new one is colour-fixed and
        // added.
        this.headerFixed.removeAllViews();
        updateColorHeader(headerFixed);
        this.headerFixed.addView(headerFixed);
        headerScrollable.removeAllViews();
        leftArrow.setVisibility(GONE);
        rightArrow.setVisibility(GONE);
        // Deferred with post so that getWidth() and the fixed header's measured width are valid
        // after layout.
        headerFixed.post(()->{
            // Splits the leftover width evenly, with minSize as a floor. Example: view 1000 px,
            // fixed header 400 px, 3 titles gives 200 each; with minSize 250 each column gets 250,
            // 750 in total, so the titles overflow and scroll. The headers list must not be empty,
            // because its size is the divisor.
            sizeScrollable = Math.max((getWidth() - headerFixed.getMeasuredWidth())/headers.size(),minSize);
            for(String header : headers){
                AppCompatTextView text = new AppCompatTextView(getContext());
                // Weight 0 keeps every title cell at exactly sizeScrollable pixels, so title cells
                // line up with row cells sized through adapter.setSize.
                LinearLayout.LayoutParams params = new LayoutParams(sizeScrollable, LayoutParams.MATCH_PARENT,0);
                text.setLayoutParams(params);
                text.setText(header);
                text.setGravity(Gravity.CENTER);
                text.setTextSize(14);
                text.setTypeface(text.getTypeface(), Typeface.BOLD);
                text.setMaxLines(2);
                text.setTextColor(colorHeaderText);
                headerScrollable.addView(text);
            }
            // A second post waits until the new title cells are laid out. If their width plus the
            // scroller's padding exceeds the visible scroller, the right arrow appears; otherwise
            // both arrows stay hidden from the earlier reset.
            headerScrollable.post(()->{
                int sizeHeaderSc = headerScrollable.getWidth();
                if(headerHorizontal.getWidth()<(sizeHeaderSc + headerHorizontal.getPaddingEnd() + headerHorizontal.getPaddingStart())){
                    leftArrow.setVisibility(GONE);
                    rightArrow.setVisibility(VISIBLE);
                }
            });
            // Re-runs setAdapter now that sizeScrollable is non-zero, so a stored adapter finally
            // gets attached.
            setAdapter(adapter);
        });
    }

    public void setAdapter(Adapter adapter){
        this.adapter = adapter;
        if(adapter == null || listItems == null || sizeScrollable == 0)
            return;
        adapter.setSize(sizeScrollable);
        listItems.setAdapter(adapter.getAdapterRow());
        // Each header scroll is passed to the adapter so the rows can follow it. Within 10 px of
        // the left edge only the right arrow shows; anywhere further right only the left arrow
        // shows. Setting a new listener replaces the previous one.
        headerHorizontal.setOnScrollChangeListener((v, scrollX, scrollY, oldScrollX, oldScrollY) -> {
            adapter.onScrollChange(v, scrollX, scrollY, oldScrollX, oldScrollY);
            if (headerHorizontal.getScrollX() <= 10) {
                leftArrow.setVisibility(GONE);
                rightArrow.setVisibility(VISIBLE);
            } else {
                rightArrow.setVisibility(GONE);
                leftArrow.setVisibility(VISIBLE);
            }
        });
    }

    /**
     * Holds the full data map and the column width, which is -1 until setSize. adapterFixedRow
     * must be assigned by a subclass; until then filtering, sorting, refresh and scroll forwarding
     * do nothing.
     */
    public static abstract class Adapter< Adp1 extends RowAdapterView, T, M> implements IAdapter<Adp1,T,M>{
        protected HashMap< T, SparseArray<M>> listItems;
        protected Adp1 adapterFixedRow;
        protected int size;

        public Adapter(HashMap<T,SparseArray<M>> listItems) {
            this.listItems = listItems;
            size = -1;
        }

        public int getSize() {
            return size;
        }

        public void setSize(int size) {
            this.size = size;
        }

        /**
         * Starts from every key in the map rather than the keys currently shown, so filters do not
         * stack and any earlier ordering is lost. It keeps the keys for which filterT.compareTo
         * returns true.
         */
        public void filterItems(IFilter<T> filterT){
            if(adapterFixedRow != null){
                ArrayList<T> order = new ArrayList<>(listItems.keySet());
                adapterFixedRow.updateKey(new ArrayList<T>(Collections2.filter(order,filterT::compareTo)));
            }
        }

        public void notifyDataSetChanged(){
            if(adapterFixedRow != null){
                adapterFixedRow.notifyDataSetChanged();
            }
        }

        /**
         * Sorts the keys currently shown, so an active filter survives the new ordering.
         */
        public void orderby(Comparator< T> comparator){
            if(adapterFixedRow != null){
                ArrayList<T> order = new ArrayList<>(adapterFixedRow.getKeyShow());
                Collections.sort(order,comparator);
                adapterFixedRow.updateKey(order);
            }
        }

        public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY){
            if(adapterFixedRow != null){
                adapterFixedRow.onScrollChange(v, scrollX, scrollY, oldScrollX, oldScrollY);
            }
        }
    }

    /**
     * mappa is the full data and orderKey is the visible sequence of keys. Positions in the
     * RecyclerView index orderKey, not the map.
     */
    public static abstract class RowAdapterView<R extends RecyclerView.ViewHolder,T,M> extends RecyclerView.Adapter<R> implements IAdapter.IRowAdapter<T,M> {
        protected HashMap< T, SparseArray<M>> mappa;
        protected ArrayList<T> orderKey;

        public void updateKey(ArrayList<T> orderkey){
            // Copies the given list so later changes to the caller's list do not alter the shown
            // rows, then refreshes the whole list.
            this.orderKey = new ArrayList<>(orderkey);
            this.notifyDataSetChanged();
        }

        public ArrayList<T>  getKeyShow(){
            return orderKey;
        }

        public RowAdapterView(HashMap<T, SparseArray<M>> mappa) {
            this.mappa = mappa;
            // The initial order is whatever order the HashMap's key set iterates in.
            this.orderKey = new ArrayList<>(mappa.keySet());
        }

        @Override
        public int getItemCount() {
            if(orderKey != null){
                return orderKey.size();
            }
            return 0;
        }

        public T getItem(int position){
            return orderKey.get(position);
        }

        public HashMap< T, SparseArray<M>> getItemsShow(){
            return  mappa;
        }

        /**
         * Returns null for a key that is not in the map.
         */
        public SparseArray<M> getListOfMap(T key){
            return mappa.get(key);
        }
    }
}
