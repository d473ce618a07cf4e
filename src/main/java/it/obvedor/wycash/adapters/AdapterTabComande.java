/*
 * Shows the order-print rows as a list, one row per STPProdotto, each labelled with the
 * description of the StpComanda it points to. getView looks that description up in the database on
 * every bind. The row's delete button removes the product from the list, and the row at the
 * selected index is highlighted. The list is the caller's own list, so deletions made here also
 * change it.
 */
package it.obvedor.wycash.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;

import it.obvedor.wycash.R;
import it.obvedor.wycash.database.data.DBHandler;
import it.obvedor.wycash.models.STPProdotto;
import it.obvedor.wycash.models.StpComanda;
import it.obvedor.wycash.utils.DebugLogger;

import java.util.ArrayList;

public class AdapterTabComande extends BaseAdapter {
    private final Context mContext;
    private final DBHandler dbHandler;

    private final ArrayList<STPProdotto> stpProdottos;
    /**
     * Position painted with the selectRow colour; it is not checked against the list size, so an
     * out-of-range value simply highlights no row.
     */
    private int selected;

    public int getSelected() {
        return selected;
    }

    public void setSelected(int selected) {
        this.selected = selected;
    }

    /**
     * The list is stored by reference, so updateItem and removeItem change the caller's list as
     * well.
     */
    public AdapterTabComande(Context mContext, ArrayList<STPProdotto> stpProdottos,int selected) {
        this.mContext = mContext;
        this.stpProdottos=stpProdottos;
        this.selected=selected;
        dbHandler=DBHandler.getInstance(mContext);
    }

    @Override
    public int getCount() {
        // A null list is reported as zero rows.
        return stpProdottos!=null?stpProdottos.size():0;
    }

    public void updateItem(int i, STPProdotto stpProdotto){
        // Out-of-range indices are silently ignored, and nothing is refreshed here: callers must
        // call notifyDataSetChanged themselves.
        if(i<stpProdottos.size() && i>=0) {
            stpProdottos.set(i, stpProdotto);
        }
    }

    public void removeItem(int i){
        if(i<stpProdottos.size() && i>=0) {
            stpProdottos.remove(i);
        }
    }

    @Override
    public STPProdotto getItem(int i) {
        // Past the end this returns null, which getView treats as nothing to bind.
        return i<stpProdottos.size()?stpProdottos.get(i):null;
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids shift after every removal.
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        if(convertView==null)
        {
            LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.item_add_anagrafica_oggetti,viewGroup,false);
            viewHolder=new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        }else{
            viewHolder=(ViewHolder)convertView.getTag();
        }
        STPProdotto stpProdotto=getItem(i);
        if(stpProdotto!=null && viewHolder!=null) {
            try {
                // Every bind reads all comande from the database and scans for the first one whose
                // id equals the product's idStpComanda; for example idStpComanda 3 picks the
                // comanda with id 3. If none matches, the description is left blank.
                ArrayList<StpComanda> stpComandas=dbHandler.getAllStpComandas();
                StpComanda stpProdotto1=null;
                for (StpComanda k:stpComandas)
                {
                    if(k.getId()==stpProdotto.getIdStpComanda()) {
                        stpProdotto1=k;
                        break;
                    }
                }

                viewHolder.txtDesc.setText(stpProdotto1!=null?stpProdotto1.getDescrizione():"");
                // The listener captures the bind-time position i; the full refresh that follows
                // rebinds the remaining rows, so their listeners get their new positions.
                viewHolder.delete.setOnClickListener(view -> {
                    removeItem(i);
                    notifyDataSetChanged();
                });
                viewHolder.ll.setBackgroundColor(mContext.getResources().getColor((i==selected)? R.color.selectRow:R.color.transparent,null));
            }catch (Exception e){
                DebugLogger.getInstance().writeException(e);
            }
        }
        return convertView;
    }
    private class ViewHolder{
        private final AppCompatTextView txtDesc;
        private final AppCompatTextView txtPrezzo;
        private final ImageButton delete;
        private final ImageButton mod;
        private final LinearLayout ll;
        public ViewHolder(View v){
            txtDesc=v.findViewById(R.id.txtRowAnagraficaOggetti1);
            txtPrezzo=v.findViewById(R.id.txtRowAnagraficaOggetti2);
            // The row layout is shared with the price-list adapter. Here the price column and the
            // modify button are hidden with INVISIBLE, which keeps their space, so only the
            // description and delete button show.
            txtPrezzo.setVisibility(View.INVISIBLE);
            delete=v.findViewById(R.id.txtRowAnagraficaOggettiElimina);
            mod=v.findViewById(R.id.txtRowAnagraficaOggettiModifica);
            mod.setEnabled(false);
            mod.setVisibility(View.INVISIBLE);
            ll=v.findViewById(R.id.lloggA);
        }
    }
}
