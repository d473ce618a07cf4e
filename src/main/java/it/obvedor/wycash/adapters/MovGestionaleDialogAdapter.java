/*
 * A RecyclerView adapter that shows a list of Venban records as rows with date, piece count,
 * total, fidelity card and cashier, plus room and table when the restaurant flag is set. It keeps
 * one selected position, -1 for none, which binding uses to highlight a row and the click handler
 * toggles. Callers read the choice through getItemSelected or getSelected. setSelected rebinds
 * every row, while a tap refreshes only the rows whose highlight changed.
 */
package it.obvedor.wycash.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import it.brasabex.utilslibrary.DateController;
import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.R;
import it.obvedor.wycash.models.vendita.Venban;
import it.obvedor.wycash.utils.DebugLogger;

import java.util.ArrayList;

public class MovGestionaleDialogAdapter extends RecyclerView.Adapter<MovGestionaleDialogAdapter.ViewHolder> implements View.OnClickListener{

    private final Context mContext;
    private final ArrayList<Venban> venbans;
    /**
     * Position in venbans of the highlighted row, or -1 when no row is selected.
     */
    private int selected;
    /**
     * Fixed at construction, so the room and table views are either filled on every bind or hidden
     * on every bind.
     */
    private final boolean ristorazione;
    private final boolean movimentiGestionali;

    public MovGestionaleDialogAdapter(Context mContext, ArrayList<Venban> venbans, boolean mov_gestionali, boolean ristoraz) {
        this.mContext=mContext;
        this.venbans=venbans;
        this.movimentiGestionali = mov_gestionali;
        this.ristorazione = ristoraz;
        selected=-1;
    }
    
    /**
     * Returns null instead of throwing for indices outside the list, so onBindViewHolder leaves
     * such a row unbound.
     */
    public Venban getItem(int i){
        if(i>=0 && i<venbans.size())
        return venbans.get(i);
        else
        return null;
    }

    /**
     * The value is not range-checked: an out-of-range number highlights no row and makes
     * getItemSelected return null.
     */
    public void setSelected(int selected) {
        this.selected = selected;
        notifyDataSetChanged();
    }
    
    /**
     * The bounds check turns the -1 "no selection" value into a null result.
     */
    public Venban getItemSelected(){
        if(selected>=0 && selected<getItemCount())
        return venbans.get(selected);
        else 
        return null;
    }

    @Override
    public MovGestionaleDialogAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater in=(LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is false because RecyclerView attaches the row view itself.
        return new MovGestionaleDialogAdapter.ViewHolder(in.inflate(R.layout.item_mov_gestionale_dialog,parent,false));
    }

    @Override
    public void onBindViewHolder(MovGestionaleDialogAdapter.ViewHolder picker, int i) {
        Venban m =getItem(i);
        String s="";
        if (m!=null) {
            try{
                picker.txtDate.setText(DateController.getInstance(mContext).toCurrentPatternNoSec(m.getData()));
                // Example: 3.0 pieces shows "3", while 2.5 goes through Utils.threeDecimalFormat.
                double pezzi=m.getTotalePezzi();
                // whole quantities are shown without decimals
                if (pezzi%1==0)
                    s=String.valueOf((int)(pezzi));
                else
                    s= Utils.threeDecimalFormat(pezzi);
                picker.txtTotalePezzi.setText(s);
                picker.txtTotale.setText(Utils.decimalFormat(m.getTotale()));

                picker.txtFidelity.setText(m.getFidelity());
                // Reset first because holders are recycled; otherwise a row with an empty cashier
                // description would keep the previous row's name.
                picker.txtCassiere.setText("");
                if(!m.getDescCassiere().isEmpty()) {
                    picker.txtCassiere.setText(m.getDescCassiere());
                }

                if(ristorazione) {
                    picker.txtTavolo.setText(m.getDescTavolo());
                    picker.txtSala.setText(m.getDescSala());
                }else{
                    picker.txtSala.setVisibility(View.GONE);
                    picker.txtTavolo.setVisibility(View.GONE);
                }

                // The bind position goes into the tag so onClick can tell which row was tapped;
                // the adapter itself is the listener for every row.
                picker.llOne.setTag(i);
                picker.llOne.setOnClickListener(this);
                picker.llOne.setBackgroundColor(mContext.getResources().getColor(i==(selected)?R.color.selectRow:R.color.transparent,null));
            }catch (Exception e){
                DebugLogger.getInstance().writeException(e);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Example: with row 2 selected, tapping row 2 sets selected to -1 and refreshes row 2
        // only. Tapping row 5 instead refreshes rows 2 and 5.
        int old=selected;
        selected=(Integer) v.getTag();
        // clicking the selected row again clears the selection
        if(old==selected)
           selected=-1;
        notifyItemChanged(old);
        if(selected>=0)
        notifyItemChanged(selected);
    }

    @Override
    public int getItemCount() {
        return venbans.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they do not follow a record if the list is reordered.
        return position;
    }
    
    public int getSelected(){
        return selected;
    }

    /**
     * Looks up each row's views once per inflated layout so binding does not search the view tree
     * again.
     */
    protected static class ViewHolder extends RecyclerView.ViewHolder{
        private final AppCompatTextView txtDate;
        private final AppCompatTextView txtTotale;
        private final AppCompatTextView txtTotalePezzi;
        private final AppCompatTextView txtFidelity;
        private final AppCompatTextView txtCassiere;
        private final androidx.appcompat.widget.AppCompatTextView txtSala;
        private final androidx.appcompat.widget.AppCompatTextView txtTavolo;
        private final LinearLayout llOne;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            txtDate=itemView.findViewById(R.id.lbData);
            txtTotale=itemView.findViewById(R.id.lbTotale);
            txtTotalePezzi=itemView.findViewById(R.id.lbPezzi);
            txtFidelity=itemView.findViewById(R.id.lbFidelity);
            txtCassiere=itemView.findViewById(R.id.lbOperatore);
            llOne=itemView.findViewById(R.id.ll);
            txtSala=itemView.findViewById(R.id.lbSala);
            txtTavolo=itemView.findViewById(R.id.lbTavolo);

        }
    }
}
