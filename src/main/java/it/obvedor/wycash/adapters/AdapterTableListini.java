/*
 * Builds a price table from a map of Prodotto to its PrezzoListino values, shown with the
 * RecyclerHeaderCollumView adapter classes. getAdapterRow creates the RowProdottoAdapter, which
 * draws the fixed product columns and then one fixed-width price cell per list inside a horizontal
 * scroller. Every bound row's scroller is collected, and onScrollChange scrolls all of them to the
 * same offset. It also records that offset so rows bound later can be moved to it. Clicking a
 * price cell goes to the handlerEdit passed in, with the cell's PrezzoListino as its tag.
 */
package it.obvedor.wycash.adapters;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.R;
import it.obvedor.wycash.gui.RecyclerHeaderCollumView;
import it.obvedor.wycash.models.products.PrezzoListino;
import it.obvedor.wycash.models.products.Prodotto;

import java.util.ArrayList;
import java.util.HashMap;

public class AdapterTableListini extends RecyclerHeaderCollumView.Adapter<AdapterTableListini.RowProdottoAdapter,Prodotto, PrezzoListino> {
    private final Context context;
    /**
     * Every horizontal scroller ever bound; onScrollChange moves them all together.
     */
    private final ArrayList<HorizontalScrollView> getOScroll;

    /**
     * Receives the clicked ItemListinoView, whose tag is its PrezzoListino.
     */
    private final View.OnClickListener handlerEdit;

    public AdapterTableListini(Context context, HashMap<Prodotto, SparseArray<PrezzoListino>> mappa,View.OnClickListener handlerEdit){
        super(mappa);
        this.context=context;
        this.handlerEdit=handlerEdit;
        getOScroll=new ArrayList<>();
    }

    @Override
    public RowProdottoAdapter getAdapterRow() {
        // Builds the row adapter from the inherited listItems and cell width, and stores it in
        // adapterFixedRow.
        adapterFixedRow=new RowProdottoAdapter(context,listItems, getSize());
        return adapterFixedRow;
    }

    @Override
    public View getHeaderFixed(int size) {
        // This table has no fixed header view.
        return null;
    }

    public class RowProdottoAdapter extends RecyclerHeaderCollumView.RowAdapterView<AdapterTableListini.RowProdottoAdapter.ViewHolder,Prodotto, PrezzoListino>{
        public Context context;
        public int size;

        /**
         * Last offset reported to onScrollChange; newly bound rows are scrolled to it. Both start
         * at -1.
         */
        public int lastX;
        public int lastY;

        public RowProdottoAdapter(Context context,HashMap<Prodotto, SparseArray<PrezzoListino>> mappa,int size) {
            super(mappa);
            this.context=context;
            this.size=size;
            lastX=-1;
            lastY=-1;

        }

        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(context);
            View view = inflater.inflate(R.layout.item_prod_listini, parent,false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            Prodotto prodotto=getItem(position);
            if(prodotto!=null){
                holder.codice.setText(prodotto.getCodice());
                holder.descCat.setText(prodotto.getDescCategoria());
                holder.descProd.setText(prodotto.getDescrizione());

                // Cells are rebuilt from scratch on each bind. Old cells are cleared first, so a
                // recycled row does not keep another product's prices.
                final SparseArray<PrezzoListino> prezzoListinoSparseArray=getListOfMap(prodotto);
                holder.itemScroll.removeAllViews();
                for (int i = 0; i < prezzoListinoSparseArray.size(); i++) {
                    // Prices are looked up by key, from 0 to size-1, so cell order follows the
                    // keys.
                    ItemListinoView v=new ItemListinoView(context,prezzoListinoSparseArray.get(i),size);
                    v.setOnClickListener(handlerEdit);
                    holder.itemScroll.addView(v);
                }

                // The delay lets the new cells be laid out before the row is moved to the shared
                // offset.
                new Handler().postDelayed(() -> holder.horizontal.scrollTo(lastX,lastY),100);

                // Holders are recycled, so the contains check keeps each scroller in the list only
                // once.
                if(!getOScroll.contains(holder.horizontal))getOScroll.add(holder.horizontal);

            }

        }

        @Override
        public ViewHolder getViewHolder() {
            LayoutInflater inflater = LayoutInflater.from(context);
            // Inflated with no parent and not attached.
            View view = inflater.inflate(R.layout.item_prod_listini, null,false);
            return new ViewHolder(view);
        }

        @Override
        public void updateItems(HashMap<Prodotto, SparseArray<PrezzoListino>> mappa) {
            // Copies the map, so later changes to the caller's map do not affect this adapter
            // until the next update.
            this.mappa=new HashMap<>(mappa);
            notifyDataSetChanged();
        }

        protected class ItemListinoView extends AppCompatTextView{
            public ItemListinoView(Context context,PrezzoListino prezzoListino,int size) {
                super(context);
                // A width of size and a weight of 0 make every price cell the same width in every
                // row, which keeps the columns lined up.
                setLayoutParams(new LinearLayout.LayoutParams(size, ViewGroup.LayoutParams.MATCH_PARENT,0));
                setGravity(Gravity.CENTER);
                setBackground(getResources().getDrawable(R.drawable.selector_back_listini_function));
                setTextColor(Color.BLACK);
                setText(Utils.decimalFormat(prezzoListino.getImporto()));
                setTag(prezzoListino);
                // Prices marked as edited are drawn in the activated state of the selector
                // background.
                setActivated(prezzoListino.isEdited());
            }
        }

        protected class ViewHolder extends RecyclerView.ViewHolder{
            private final AppCompatTextView codice;
            private final AppCompatTextView descProd;
            private final AppCompatTextView descCat;

            private final HorizontalScrollView horizontal;
            private final LinearLayout itemScroll;

            public ViewHolder(@NonNull View itemView) {
                super(itemView);
                codice=itemView.findViewById(R.id.txtCodice);
                descProd=itemView.findViewById(R.id.txtDescProdotto);
                descCat=itemView.findViewById(R.id.txtDescRaggruppamento);
                horizontal=itemView.findViewById(R.id.horiItemScroll);
                itemScroll=itemView.findViewById(R.id.llAddListini);
                // Touch is swallowed: rows only scroll together through onScrollChange
                horizontal.setOnTouchListener((v, event) -> true);
            }
        }

        @Override
        public void onScrollChange(View view, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
            // Each collected scroller is moved to the reported offset.
            for(HorizontalScrollView horizontalScrollView:getOScroll){
                horizontalScrollView.scrollTo(scrollX,scrollY);
            }
            lastX=scrollX;
            lastY=scrollY;
        }
    }
}
