/*
 * Shows the products of a menu by code and description, each with a delete button. A delete click
 * opens a confirmation dialog; confirming calls the handler and then removes the row at the
 * button's tagged position. The list given to the constructor is the one that gets edited and the
 * one getItems returns. Every structural change rebinds all rows.
 */
package it.obvedor.wycash.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import it.obvedor.wycash.R;
import it.obvedor.wycash.dialogs.custom.ConfirmDialog;
import it.obvedor.wycash.models.products.Prodotto;

import java.util.ArrayList;

public class MenuEspolsioneProdottiAdpter extends RecyclerView.Adapter<MenuEspolsioneProdottiAdpter.ViewHolder> implements View.OnClickListener{

    private final Context mContext;
    private final View.OnClickListener handler;
    private final ArrayList<Prodotto> prodotti;

    public MenuEspolsioneProdottiAdpter(Context mContext, ArrayList<Prodotto> prodotti, View.OnClickListener handler) {
        this.mContext = mContext;
        this.prodotti = prodotti;
        this.handler = handler;
    }

    /**
     * Replaces the entry without notifying the RecyclerView, so the caller must refresh the view
     * for the change to show.
     */
    public void updateItem(int position, Prodotto mProd){
        if (position < prodotti.size() && position >= 0)
            prodotti.set(position,mProd);
    }

    public ArrayList<Prodotto> getItems(){
        return  prodotti;
    }

    public Prodotto getItem(int position) {
        if (position < prodotti.size())
            return prodotti.get(position);
        return null;
    }

    public void removeItem(int position){
        if (position < prodotti.size() && position >= 0) {
            prodotti.remove(position);
            // A full rebind refreshes every tag, since the rows after the removed one each move
            // down one position.
            notifyDataSetChanged();
        }
    }

    public void clear(){
        prodotti.clear();
        notifyDataSetChanged();
    }

    /**
     * Matches by product code, ignoring case. addItem does not call it, so keeping duplicates out
     * is up to the caller.
     */
    public boolean containsItem(Prodotto mProdotto){
        for (Prodotto prod :prodotti) {
            if (prod.getCodice().equalsIgnoreCase(mProdotto.getCodice()))
                return true;
        }
        return false;
    }

    public void addItem(Prodotto pd) {
        prodotti.add(pd);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_row_menu_asplosione_adapter, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull  MenuEspolsioneProdottiAdpter.ViewHolder holder, int position) {
        final Prodotto item = getItem(position);
        if (item != null) {
            holder.firstColumn.setText(item.getCodice());
            holder.secondColumn.setText(item.getDescrizione());
            holder.btDeleteProd.setTag(position);
            holder.btDeleteProd.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        ConfirmDialog editUserDialog = new ConfirmDialog(mContext);
        editUserDialog.setTitle("Attenzione");
        editUserDialog.setSubtitle("Sei sicuro di voler eliminare il prodotto selezionato dal menu ?");
        editUserDialog.setIcon(R.drawable.ic_dialog_error);
        // The handler runs before the removal, so the product is still in the list when it is
        // called. The position comes from the delete button v, not from the view the dialog passes
        // in.
        editUserDialog.setPositiveButton("Si", view -> {
            handler.onClick(view);
            removeItem((Integer)v.getTag());
        });
        // No gets no listener, so the list is left untouched.
        editUserDialog.setNegativeButton("No", null);
        editUserDialog.show();
    }

    @Override
    public int getItemCount() {
        return prodotti.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    protected class ViewHolder extends RecyclerView.ViewHolder {

        private final AppCompatTextView firstColumn, secondColumn;
        private final ImageButton btDeleteProd;

        public ViewHolder(View itemView) {
            super(itemView);
            firstColumn = itemView.findViewById(R.id.firstColumn);
            secondColumn = itemView.findViewById(R.id.secondColumn);
            btDeleteProd = itemView.findViewById(R.id.btDeleteProd);
        }
    }
}
