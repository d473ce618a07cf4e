/*
 * Lists tables in a RecyclerView with their configured state, a checkbox for picking unconfigured
 * ones and a highlight on the tapped row. The list is loosely typed, and only Tavolo elements get
 * a description, a state and a checkbox. The pick is stored on each Tavolo through setSelected,
 * and getArrayTavoliSelected and checkSelecetd read it back. Two flags control the views. upLoad,
 * switched on once any Tavolo is bound, shows the checkboxes and turns off the highlight. onBind
 * marks a bind in progress, so checkbox events fired by setChecked don't ask for another refresh
 * in the middle of binding.
 */
package it.obvedor.wycash.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import it.brasabex.guielementlibrary.ThreeCheckBox;
import it.obvedor.wycash.R;
import it.obvedor.wycash.models.risto.Tavolo;

import java.util.ArrayList;
import java.util.Collections;

public class ConfigurazioneTavoloAdapter
        extends RecyclerView.Adapter<ConfigurazioneTavoloAdapter.ViewHolder>
        implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private final Context mContext;
    private ArrayList<?> objectList;
    /**
     * Position of the highlighted row, or -1 for none.
     */
    private int selected;
    private boolean upLoad;
    private final CompoundButton.OnCheckedChangeListener checkedChangeListener;
    /**
     * True only while onBindViewHolder is running.
     */
    boolean onBind;

    public enum SortBY{
        DESCRIZIONEU,DESCRIZIONED,STATOU,STATOD
    }

    /**
     * The type View holder.
     */
    protected class ViewHolder extends RecyclerView.ViewHolder {

        private final AppCompatTextView desc;
        private final AppCompatTextView txtStato;
        private final AppCompatCheckBox chk;
        private final LinearLayout ll;
        private final AppCompatTextView txtBackUp;

        /**
         * Instantiates a new View holder.
         *
         * @param itemView the item view
         */
        public ViewHolder(View itemView) {
            super(itemView);
            ll = itemView.findViewById(R.id.ll);
            desc = itemView.findViewById(R.id.txt);
            txtStato = itemView.findViewById(R.id.txtStato);
            chk = itemView.findViewById(R.id.chk);
            txtBackUp = itemView.findViewById(R.id.txtDataUltB);
        }
    }

    /**
     * Instantiates a new Configurazione tavolo adapter.
     *
     * @param context       the context
     * @param objects       the objects
     * @param checkedChangeListener the checked change listener
     */
    public ConfigurazioneTavoloAdapter(Context context, ArrayList<?> objects, CompoundButton.OnCheckedChangeListener checkedChangeListener){
        this.objectList = objects;
        this.mContext = context;
        this.selected = -1;
        this.upLoad = false;
        this.onBind = false;
        this.checkedChangeListener = checkedChangeListener;
    }

    /**
     * Sets list.
     *
     * @param objectList the object list
     */
    public void setList(ArrayList<?> objectList){
        this.objectList = objectList;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View cv =  inflater.inflate(R.layout.item_tavoli,parent,false);
        return new ViewHolder(cv);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Object object = getItem(position);
        onBind = true;
        holder.chk.setTag(position);
        // The listener is attached before the setChecked calls below, so each of them can run
        // onCheckedChanged. onBind stops that from calling notifyItemChanged during the bind,
        // which RecyclerView forbids while it lays out, but the caller's listener is still
        // notified.
        holder.chk.setOnCheckedChangeListener(this);
        if(object instanceof Tavolo){
            // Stays true after this bind until setUpLoad(false) is called.
            upLoad = true;
            holder.desc.setText(((Tavolo)object).getDescrizioneOriginale());
            holder.txtBackUp.setVisibility(View.GONE);
            // A table with no cfTavolo is unconfigured: its checkbox is enabled and mirrors the
            // stored pick.
            if(((Tavolo)object).getCfTavolo() == null) {
                //Il tavolo non e' configurato
                holder.txtStato.setText("Non configurato");
                holder.chk.setChecked(((Tavolo)object).isSelected());
                holder.txtStato.setTextColor(mContext.getResources().getColor(R.color.Red, null));
                holder.chk.setEnabled(true);
            } else {
                holder.chk.setEnabled(false);
                // If the recycled box was checked, unchecking it goes through onCheckedChanged and
                // clears the stored pick of this configured table.
                holder.chk.setChecked(false);
                holder.txtStato.setText("Configurato");
                holder.txtStato.setTextColor(mContext.getResources().getColor(R.color.Green, null));
            }
        }

        // For a Tavolo row upLoad is already true here, so the hidden, unchecked box is reached
        // only by other rows while upLoad is false.
        if(upLoad){
            holder.chk.setVisibility(View.VISIBLE);
        } else {
            holder.chk.setChecked(false);
            holder.chk.setVisibility(View.GONE);
        }
        // Highlights only the row whose position equals selected.
        holder.ll.setBackgroundColor(mContext.getResources().getColor(selected!=position ? R.color.transparent : R.color.selectRow, null));
        onBind = false;
        holder.ll.setOnClickListener(this);
        holder.ll.setTag(position);
    }

    private Object getItem(int id){
        // Positions out of range give null, which the instanceof checks treat as a non-table.
        return (id>=0 && id<getItemCount()) ? objectList.get(id) : null;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // The tag holds the position set in onBindViewHolder.
        int id = (int)compoundButton.getTag();
        Object object = getItem(id);
        if(object instanceof Tavolo){
            ((Tavolo) object).setSelected(isChecked);
        }
        if(checkedChangeListener != null)
            checkedChangeListener.onCheckedChanged(compoundButton, isChecked);
        if(!onBind)
            notifyItemChanged(id);
    }

    private void setSelected(int position){
        // While the checkboxes are shown, the highlight is forced off by storing -1.
        position = upLoad ? -1 : position;
        int copy = selected;
        selected = position;
        // Both the old and the new row are refreshed, so the old one loses its colour and the new
        // one gains it.
        notifyItemChanged(copy);
        notifyItemChanged(selected);
    }

    /**
     * Update selected.
     *
     * @param stato the stato
     */
    public void updateSelected(boolean stato){
        for(Object object :objectList){
            if(object instanceof Tavolo){
                ((Tavolo) object).setSelected(stato);
            }
        }
        //Se cambio necessario notifico
        if(!onBind)
            notifyDataSetChanged();
    }

    @Override
    public void onClick(View view) {
        if (view instanceof LinearLayout) {
            // Gestisco cambio di colore
            setSelected((int)view.getTag());
        }
    }

    /**
     * Gets array tavoli selected.
     *
     * @return the array tavoli selected
     */
    public ArrayList<Tavolo> getArrayTavoliSelected(){
        ArrayList<Tavolo> returnArray = new ArrayList<>();
        for (Object object : objectList){
            if(object instanceof Tavolo){
                if(((Tavolo) object).isSelected())
                    returnArray.add((Tavolo) object);
            }
        }
        return returnArray;
    }

    /**
     * Check selecetd three check box . e num state.
     *
     * @return the three check box . e num state
     */
    public ThreeCheckBox.eNumState checkSelecetd() {
        ThreeCheckBox.eNumState returnState = ThreeCheckBox.eNumState.UNKNOW;

        // Answers only for table lists, judged by the first element; any other list gives UNKNOW.
        if(!objectList.isEmpty() && objectList.get(0) instanceof Tavolo){
            ArrayList<Tavolo> tavoli = getArrayTavoliSelected();
            if(tavoli == null || tavoli.isEmpty()){
                returnState = ThreeCheckBox.eNumState.UNCHECKED;
            } else {
                // With 5 tables, 0 picked gives UNCHECKED, 5 picked gives CHECKED, and 2 picked
                // leaves UNKNOW for a partial pick.
                if(tavoli.size() == objectList.size())
                    returnState = ThreeCheckBox.eNumState.CHECKED;
            }
        }
        return returnState;
    }

    public int getSelected() {
        return selected;
    }

    @Override
    public int getItemCount() {
        return objectList.size();
    }

    public void sort(SortBY sortBY){
        Collections.sort(objectList, (o1, o2) -> {
            int scoreo1 = 0;
            int scoreo2 = 0;
            // State sorting scores unconfigured tables 0 and configured ones 10. STATOD orders
            // ascending, so unconfigured tables come first, and STATOU reverses that.
            if(sortBY == SortBY.STATOD || sortBY == SortBY.STATOU){
                if(o1 instanceof Tavolo){
                    //score_o1
                    scoreo1 = ((Tavolo)o1).getCfTavolo() == null ? 0 : 10;
                    scoreo2 = ((Tavolo)o2).getCfTavolo() == null ? 0 : 10;
                    return sortBY == SortBY.STATOD ? Integer.compare(scoreo1, scoreo2) : Integer.compare(scoreo2, scoreo1);
                }
            } else if(sortBY == SortBY.DESCRIZIONED || sortBY == SortBY.DESCRIZIONEU){
                if(o1 instanceof Tavolo){
                    // DESCRIZIONED sorts the original descriptions in ascending, case-sensitive
                    // String order; DESCRIZIONEU sorts them in descending order.
                    return sortBY == SortBY.DESCRIZIONED ? ((Tavolo)o1).getDescrizioneOriginale().compareTo(((Tavolo)o2).getDescrizioneOriginale())
                            : ((Tavolo)o2).getDescrizioneOriginale().compareTo(((Tavolo)o1).getDescrizioneOriginale());
                }
            }
            // Pairs whose first element is not a Tavolo compare as equal, and Collections.sort is
            // stable, so they keep their relative order.
            return 0;
        });
        notifyDataSetChanged();
    }

    /**
     * Sets up load.
     *
     * @param upLoad the up load
     */
    public void setUpLoad(boolean upLoad) {
        this.upLoad = upLoad;
        // Rebinds every row so checkbox visibility and highlight follow the new value.
        notifyDataSetChanged();
    }
}
