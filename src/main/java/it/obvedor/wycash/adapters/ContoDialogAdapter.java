/*
 * Shows the lines of a bill, each a MovimentoRisto, styling each row by its getTipo code. Rows of
 * type "O", "SRV" and any code the switch doesn't match carry their position as tag and pass
 * clicks and long clicks to the caller's handlers. "C", "V" and "MR" rows are not clickable. The
 * price cell shows the undiscounted total struck through when the discounted price differs.
 * Otherwise it shows the plain total, left empty for "C" rows.
 */
package it.obvedor.wycash.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import it.brasabex.utilslibrary.Precision;
import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.R;
import it.obvedor.wycash.models.MovimentoRisto;

import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * The adapter itself is registered as the row listener, so either caller handler may be null.
 */
public class ContoDialogAdapter extends RecyclerView.Adapter<ContoDialogAdapter.ViewHolder> implements View.OnClickListener,
                                                                                                        View.OnLongClickListener{

    private final Context mContext;
    private final ArrayList<MovimentoRisto> venbanList;
    private final View.OnClickListener handlerRow;
    private final View.OnLongClickListener handlerLongRow;

    /**
     * The type View holder.
     */
    protected class ViewHolder extends RecyclerView.ViewHolder {

        private final AppCompatTextView txtDescrizione, txtQty;
        private final AppCompatTextView txtPrice;
        private final LinearLayout llRowConto;
        /**
         * Text sizes taken from the layout, in pixels, so the default branch can undo the fixed sp
         * sizes that other types set on a recycled holder.
         */
        private final float defaultDescSize, defaultPriceSize;

        /**
         * Instantiates a new View holder.
         *
         * @param itemView the item view
         */
        public ViewHolder(View itemView) {
            super(itemView);
            txtDescrizione = itemView.findViewById(R.id.descrizione);
            txtQty = itemView.findViewById(R.id.qty);
            llRowConto = itemView.findViewById(R.id.llRowConto);
            txtPrice = itemView.findViewById(R.id.price);
            defaultDescSize = txtDescrizione.getTextSize();
            defaultPriceSize = txtPrice.getTextSize();
        }
    }

    public ContoDialogAdapter(Context mContext, ArrayList<MovimentoRisto> venbanList, View.OnClickListener handlerRow, View.OnLongClickListener handlerLongRow){
        this.mContext = mContext;
        this.venbanList = venbanList;
        this.handlerRow = handlerRow;
        this.handlerLongRow = handlerLongRow;
    }

    @Override
    public int getItemCount() {
        return venbanList.size();
    }

    /**
     * Gets item.
     *
     * @param id the id
     * @return the item
     */
    public MovimentoRisto getItem(int id) {
        // Positions past the end give null, and onBindViewHolder then leaves the holder as it was.
        if (id < venbanList.size())
            return venbanList.get(id);
        return null;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View view = inflater.inflate(R.layout.item_listview_conto,parent,false);
        return new ViewHolder(view);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        MovimentoRisto movimento = getItem(position);
        if (movimento != null) {
            // Holders are recycled, so the tag and listeners are cleared first. Otherwise a
            // non-clickable row could keep the click handler and position of an earlier row.
            holder.llRowConto.setTag(null);
            holder.llRowConto.setOnClickListener(null);
            holder.llRowConto.setOnLongClickListener(null);
            switch (movimento.getTipo()) {
                // Types "O" and "SRV" share smaller italic text in the colorCoperti colour and
                // stay clickable.
                case "O":
                case "SRV":
                    holder.txtDescrizione.setText(movimento.getDescrizioneProdotto());
                    holder.txtDescrizione.setTextColor(mContext.getResources().getColor(R.color.colorCoperti, mContext.getTheme()));
                    holder.txtDescrizione.setTypeface(null, Typeface.ITALIC);
                    // The plain numeric overload sets sp units, unlike the pixel sizes restored in
                    // the default branch.
                    holder.txtDescrizione.setTextSize(12);
                    holder.txtPrice.setTextSize(14);
                    holder.txtQty.setText(movimento.getQtyToPrint() + " x");

                    holder.llRowConto.setTag(position);
                    holder.llRowConto.setOnClickListener(this);
                    holder.llRowConto.setOnLongClickListener(this);
                    break;
                case "C":
                    // "%4s" of an empty string gives four spaces and the format adds one more, so
                    // the comment text is indented by five spaces.
                    holder.txtDescrizione.setText(String.format("%4s %s", "", movimento.getDescrizioneProdotto()));
                    holder.txtDescrizione.setTextColor(mContext.getResources().getColor(R.color.colorCommento, mContext.getTheme()));
                    holder.txtDescrizione.setTypeface(null, Typeface.ITALIC);
                    holder.txtDescrizione.setTextSize(12);
                    holder.txtPrice.setTextSize(14);
                    holder.txtQty.setText("");
                    //Il commento non ha prezzo
                    break;
                case "V":
                    // Variants get the same five-space indent as comments, in the colorVarianti
                    // colour.
                    holder.txtDescrizione.setText(String.format("%4s %s", "", movimento.getDescrizioneProdotto()));
                    holder.txtDescrizione.setTextColor(mContext.getResources().getColor(R.color.colorVarianti, mContext.getTheme()));
                    holder.txtDescrizione.setTypeface(null, Typeface.ITALIC);
                    holder.txtDescrizione.setTextSize(12);
                    holder.txtPrice.setTextSize(14);
                    holder.txtQty.setText("");
                    break;
                case "MR":
                    // A fraction row with qty exactly 1.0 shows four spaces instead of a quantity.
                    if(movimento.getQty() == 1.0 && movimento.isRowFrazione())
                        holder.txtQty.setText(String.format("%4s",""));
                    else
                        holder.txtQty.setText(movimento.getQtyToPrint() + " x");
                    // "%2s" right-aligns "*" in two characters, so a description "Acqua" becomes "
                    // * Acqua".
                    holder.txtDescrizione.setText(String.format("%2s %s", "*", movimento.getDescrizioneProdotto()));
                    holder.txtDescrizione.setTextColor(mContext.getResources().getColor(R.color.Black, mContext.getTheme()));
                    holder.txtDescrizione.setTypeface(null, Typeface.NORMAL);
                    holder.txtDescrizione.setTextSize(13);
                    holder.txtPrice.setTextSize(14);
                    break;
                default:
                    holder.txtDescrizione.setText(movimento.getDescrizioneProdotto());
                    holder.txtDescrizione.setTextColor(mContext.getResources().getColor(R.color.Black, mContext.getTheme()));
                    holder.txtDescrizione.setTypeface(null, Typeface.NORMAL);
                    // getTextSize returned pixels, so the saved sizes are restored in pixel units.
                    holder.txtDescrizione.setTextSize(TypedValue.COMPLEX_UNIT_PX, holder.defaultDescSize);
                    holder.txtPrice.setTextSize(TypedValue.COMPLEX_UNIT_PX, holder.defaultPriceSize);
                    holder.txtQty.setText(movimento.getQtyToPrint() + " x");

                    holder.llRowConto.setTag(position);
                    holder.llRowConto.setOnClickListener(this);
                    holder.llRowConto.setOnLongClickListener(this);
                    break;
            }
            // The doubles are compared exactly. When they differ, the undiscounted total qty ×
            // prezzo is shown struck through, rounded half-up to 2 decimals: qty 2 and prezzo
            // 4.50 give 9.00.
            if (movimento.getPrezzoScontato() != movimento.getPrezzo()) {
                double totale = Precision.round(movimento.getQty() * movimento.getPrezzo(), 2, BigDecimal.ROUND_HALF_UP);
                holder.txtPrice.setText(Utils.decimalFormat(totale));
                holder.txtPrice.setPaintFlags(holder.txtPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            } else {
                // Clears only the strike-through flag on the price view.
                holder.txtPrice.setPaintFlags(holder.txtPrice.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
                // Comment rows have no price, so the cell is blanked; this check ignores case.
                if(!movimento.getTipo().equalsIgnoreCase("C"))
                    holder.txtPrice.setText(Utils.decimalFormat(movimento.getTotale()));
                else
                    holder.txtPrice.setText("");
            }

        }
    }

    @Override
    public void onClick(View view) {
        if(handlerRow != null)
            handlerRow.onClick(view);
    }

    @Override
    public boolean onLongClick(View view) {
        // Returns false when no handler is set, so the long click is not consumed.
        return handlerLongRow != null && handlerLongRow.onLongClick(view);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift when the list changes.
        return position;
    }
}
