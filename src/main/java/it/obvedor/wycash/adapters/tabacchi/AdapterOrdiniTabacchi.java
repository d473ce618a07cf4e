/*
 * Lists tobacco order headers in a RecyclerView, showing date, movement date, description and
 * status for each order. A tap on a row stores its position as the single selection and forwards
 * the tap to the optional listener. It then redraws every row so the highlight moves. Callers read
 * the chosen header through getItemSelected, which indexes the caller's list directly.
 */
package it.obvedor.wycash.adapters.tabacchi;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import it.brasabex.utilslibrary.DateController;
import it.obvedor.wycash.R;
import it.obvedor.wycash.models.OrdineTabacchiTestata;

import java.util.ArrayList;

public class AdapterOrdiniTabacchi extends RecyclerView.Adapter<AdapterOrdiniTabacchi.ViewHolder> implements View.OnClickListener {
    private final ArrayList<OrdineTabacchiTestata> ordineTabacchiTestatas;
    private final Context mContext;
    private final View.OnClickListener mListner;
    /**
     * -1 means no selection. The value is not adjusted when the list changes, so getItemSelected
     * checks it against the current count.
     */
    private int itemSelected = -1;


    public AdapterOrdiniTabacchi(Context mContext, ArrayList<OrdineTabacchiTestata> ordineTabacchiTestatas, View.OnClickListener ol) {
        this.ordineTabacchiTestatas = ordineTabacchiTestatas;
        this.mContext = mContext;
        this.mListner = ol;
    }

    public AdapterOrdiniTabacchi(Context mContext, ArrayList<OrdineTabacchiTestata> ordineTabacchiTestatas) {
       this(mContext, ordineTabacchiTestatas, null);
    }

    /**
     * Stores the position only; onClick calls notifyDataSetChanged afterwards to move the
     * highlight.
     */
    public void setSelected(int pos){
        this.itemSelected = pos;
    }

    /**
     * Returns null when nothing is selected or the stored position is past the end of the list.
     */
    public OrdineTabacchiTestata getItemSelected(){
        if(itemSelected >= 0 && itemSelected < getItemCount())
            return ordineTabacchiTestatas.get(itemSelected);

        return null;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_row_ordini_testata, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull AdapterOrdiniTabacchi.ViewHolder holder, int position) {
            OrdineTabacchiTestata ord = getItem(position);

                if(ord != null){
                    // Both dates are reformatted into DateController's current pattern.
                    holder.lbData.setText(DateController.getInstance(mContext).toCurrentPatternData(ord.getData()));
                    // An empty movement date shows as blank, which also clears text a recycled
                    // holder may still carry.
                    if(!ord.getDataMovimentazione().isEmpty())
                        holder.lbDataMov.setText(DateController.getInstance(mContext).toCurrentPatternData(ord.getDataMovimentazione()));
                    else
                        holder.lbDataMov.setText("");

                    holder.lbDescrizione.setText(ord.getDescrizione());
                    holder.lbStato.setText(ord.traduceStato());
                    // The tag carries the position that onClick reads back to set the selection.
                    holder.ll.setTag(position);
                    holder.ll.setOnClickListener(this);
                    // Colors are resolved with a null theme, and the row at itemSelected gets the
                    // highlight color.
                    holder.ll.setBackgroundColor(mContext.getResources().getColor(position == itemSelected ? R.color.selectRow : R.color.transparent, null));
                }
    }

    public OrdineTabacchiTestata getItem(int position) {
        // Positions at or past the count give null.
        if(position<getItemCount())
            return ordineTabacchiTestatas.get(position);
        return null;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so no rows are drawn.
        if(ordineTabacchiTestatas != null)
            return ordineTabacchiTestatas.size();
        return 0;
    }

    @Override
    public void onClick(View view) {
        // The tag is set in onBindViewHolder to the row's position at bind time.
        setSelected((Integer) view.getTag());

        if(mListner != null)
            mListner.onClick(view);

        // A full redraw clears the previous highlight, because that row's position is not kept.
        notifyDataSetChanged();
    }


    /**
     * Caches the row's views, looked up once when the holder is created.
     */
    protected class ViewHolder extends RecyclerView.ViewHolder{
        private final AppCompatTextView lbDescrizione, lbData, lbStato, lbDataMov;
        private final LinearLayout ll;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            lbDescrizione = itemView.findViewById(R.id.lbDescrizione);
            lbData = itemView.findViewById(R.id.lbData);
            lbStato = itemView.findViewById(R.id.lbStato);
            ll = itemView.findViewById(R.id.llOrdini);
            lbDataMov = itemView.findViewById(R.id.lbDataMovimentazione);
        }
    }
}
