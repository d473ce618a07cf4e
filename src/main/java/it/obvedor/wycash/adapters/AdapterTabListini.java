/*
 * Lists a product's price lists, one row per ItemListino, showing the list description and its
 * formatted price. The modify button opens a CalculatorDialog seeded with the current price. When
 * the dialog is dismissed after a change, the edit is logged to ListiniLogger and then applied to
 * the item. The delete button removes an entry, but only while more than one remains, and logs the
 * removal. Each log line names the cashier and the product code, or " DA CREARE" when no product
 * is set.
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

import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.R;
import it.obvedor.wycash.dialogs.CalculatorDialog;
import it.obvedor.wycash.loggers.ListiniLogger;
import it.obvedor.wycash.models.ItemListino;
import it.obvedor.wycash.models.products.Prodotto;
import it.obvedor.wycash.models.users.Cassiere;
import it.obvedor.wycash.utils.DebugLogger;

import java.util.ArrayList;

public class AdapterTabListini extends BaseAdapter {
    private final Context mContext;
    /**
     * Cashier whose id and name open every ListiniLogger line written by this adapter.
     */
    private final Cassiere cassiere;

    private final ArrayList<ItemListino> iListino;
    /**
     * Product whose code ends each log line; null is logged as " DA CREARE".
     */
    private final Prodotto prodotto;
    private int selected;

    public int getSelected() {
        return selected;
    }

    public void setSelected(int selected) {
        this.selected = selected;
    }

    /**
     * The list is kept by reference, so price edits and deletions change the caller's list
     * directly.
     */
    public AdapterTabListini(Context mContext, Cassiere cassiere, ArrayList<ItemListino> iListino, Prodotto prodotto,int selected) {
        this.mContext = mContext;
        this.cassiere=cassiere;
        this.iListino=iListino;
        this.prodotto=prodotto;
        this.selected=selected;
    }

    @Override
    public int getCount() {
        return iListino!=null?iListino.size():0;
    }

    public void updateItem(int i,ItemListino itemListino){
        // Out-of-range indices are ignored, and nothing is refreshed here.
        if(i<iListino.size() && i>=0) {
            iListino.set(i, itemListino);
        }
    }

    public void removeItem(int i){
        if(i<iListino.size() && i>=0) {
            iListino.remove(i);
        }
    }

    @Override
    public ItemListino getItem(final int i) {
        // Past the end this returns null, and getView then skips the row.
        return i<iListino.size()?iListino.get(i):null;
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids shift after a deletion.
        return i;
    }

    @Override
    public View getView(final int i, View convertView, ViewGroup viewGroup) {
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
        final ItemListino itemListino=getItem(i);
        if(itemListino!=null && viewHolder!=null) {
            try {
                viewHolder.txtDesc.setText(itemListino.getListino().getDescrizione());
                viewHolder.txtPrezzo.setText(Utils.decimalFormat(itemListino.getPrezzo()));
                viewHolder.mod.setOnClickListener(view -> {
                    // The dialog starts from the current price; nothing changes until it is
                    // dismissed.
                    CalculatorDialog calculatorDialog=new CalculatorDialog(mContext,itemListino.getPrezzo());
                    calculatorDialog.setOnDismissListener(dialogInterface -> {
                        // The log line is written before setPrezzo, so getPrezzo still gives the
                        // old amount and the line reads old -> new. A dismissal without a
                        // modification changes nothing and logs nothing.
                        if(calculatorDialog.isModified()){
                            ListiniLogger.getInstance(mContext)
                                    .writeLog("Cassiere "+cassiere.getId()+" - "+cassiere.getNominativo()+" MODIFCA LISTINO : "+itemListino.getListino().getDescrizione()+" IMPORTO : "+itemListino.getPrezzo()+" -> "+calculatorDialog.getImporto()+" | PER IL PRODOTTO "+((prodotto==null)?" DA CREARE":prodotto.getCodice()));
                            itemListino.setPrezzo(calculatorDialog.getImporto());
                            notifyDataSetChanged();
                        }

                    });
                    calculatorDialog.show();
                });
                viewHolder.delete.setOnClickListener(view -> {
                    // At least one price list must remain: with a single row, delete does nothing.
                    if(getCount()>1) {
                        // The item is fetched before removal so that its description and price can
                        // still be logged afterwards.
                        ItemListino itemListino1=getItem(i);
                        removeItem(i);
                        notifyDataSetChanged();
                        ListiniLogger.getInstance(mContext)
                                .writeLog("Cassiere " + cassiere.getId() + " - " + cassiere.getNominativo() + " ELIMINATO LISTINO : " + itemListino1.getListino().getDescrizione() + " IMPORTO : " + itemListino1.getPrezzo() + " | PER IL PRODOTTO " + ((prodotto == null) ? " DA CREARE" : prodotto.getCodice()));
                    }
                });
                viewHolder.ll.setBackgroundColor(mContext.getResources().getColor((i==selected)?R.color.selectRow:R.color.transparent,null));
            }catch (Exception e){
                // Any binding failure is logged, and the row is left as it was recycled.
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
        /**
         * Unlike AdapterTabComande, this holder keeps every column and the modify button visible.
         */
        public ViewHolder(View v){
            txtDesc=v.findViewById(R.id.txtRowAnagraficaOggetti1);
            txtPrezzo=v.findViewById(R.id.txtRowAnagraficaOggetti2);
            delete=v.findViewById(R.id.txtRowAnagraficaOggettiElimina);
            mod=v.findViewById(R.id.txtRowAnagraficaOggettiModifica);
            ll=v.findViewById(R.id.lloggA);
        }
    }
}
