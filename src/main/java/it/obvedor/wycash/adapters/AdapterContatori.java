/*
 * A RecyclerView adapter lists Contatore items, showing each one's serie and counter value with an
 * edit button per row, and it remembers one selected index. Clicking a row's edit button stores
 * that row's bound position as the selection, then passes the click on to the outer handler. The
 * handler can then read the clicked item through getClicked or getItemSelected. The selection
 * starts at -1, which means nothing is selected.
 */
package it.obvedor.wycash.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import it.obvedor.wycash.R;
import it.obvedor.wycash.models.Contatore;

import java.util.ArrayList;

public class AdapterContatori extends RecyclerView.Adapter<AdapterContatori.ViewHolder> implements View.OnClickListener {

    private final Context mContext;
    private final ArrayList<Contatore> list;
    /**
     * Holds -1 when nothing is selected; it is changed by setSelected and by onClick.
     */
    private int selected;
    private final View.OnClickListener handler;

    public AdapterContatori(Context context, ArrayList<Contatore> list, View.OnClickListener handler) {
        mContext = context;
        this.list = list;
        selected = -1;
        this.handler = handler;
    }

    public int getSelected() {
        return selected;
    }

    public ArrayList<Contatore> getItems(){
        return list;
    }

    public void setSelected(int position) {
        // The old row is refreshed before the index moves and the new row after, so both rows
        // rebind.
        notifyItemChanged(selected);
        selected = position;
        notifyItemChanged(position);
    }

    public Contatore getItemSelected(){
        // The range check makes the initial -1 return null instead of reaching list.get.
        if(selected >=0 && selected < getItemCount()) {
            return list.get(selected);
        }
        return null;
    }

    public Contatore getItem(int position){
        // Only the upper bound is checked, so a position past the end gives null.
        if(position < list.size())
            return list.get(position);
        else
            return null;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.item_contatori, viewGroup, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Contatore item=getItem(position);
        if (item != null && holder!=null) {
            holder.txtDesc.setText(item.getSerie());
            holder.txtNumCotatore.setText(String.valueOf(item.getContatore()));
            // The adapter itself is the listener, so onClick can record the selection before it
            // forwards the click.
            holder.btModifica.setOnClickListener(this);
            // The position stored here is the one onClick reads back as the selection.
            holder.btModifica.setTag(position);
        }
    }

    @Override
    public void onClick(View v) {
        // The tag holds the position from the last bind of that row.
        selected= (int) v.getTag();
        if(handler!=null)
            handler.onClick(v);
    }

    public void addAllItem(ArrayList<Contatore> listToBeAdded) {
        // The same list object is kept and refilled, so references handed out by getItems see the
        // new contents.
        list.clear();
        this.list.addAll(listToBeAdded);
        notifyDataSetChanged();
    }

    public void updateItemSelected(){
        notifyItemChanged(selected);
    }

    public Contatore getClicked(){
        return getItem(selected);
    }

    @Override
    public int getItemCount() {

        if (list != null)
            return list.size();
        else
            return 0;
    }

    @Override
    public long getItemId(int position) {
        // Ids are only positions, so they change whenever rows shift.
        return position;
    }

    protected class ViewHolder extends RecyclerView.ViewHolder {

        private final AppCompatTextView txtDesc, txtNumCotatore;
        private final ImageButton btModifica;

        public ViewHolder(View v) {
            super(v);
            txtDesc = v.findViewById(R.id.txtSerieContatore);
            txtNumCotatore = v.findViewById(R.id.txtNumCotatore);
            btModifica = v.findViewById(R.id.editCotatori);
        }
    }

}
