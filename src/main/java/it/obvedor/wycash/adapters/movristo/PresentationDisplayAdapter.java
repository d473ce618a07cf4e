/*
 * Shows a tree of MovimentoRisto rows as a flat RecyclerView list sorted by getnTurno. The
 * TreeNode is the source of data; venbanList is a flattened copy rebuilt from it by toValueList on
 * construction, reset and add, and each of those ends with a full notifyDataSetChanged. Positions
 * used by getItem, findItemPos, getLast and binding all index that sorted list, not the tree.
 * Binding styles each row by its tipo code and adds a struck-through original total plus a
 * discount line when the discounted price differs from the price. Row height, margins and text
 * sizes are scaled by a factor from WycashController.GetRowSizeByLocal.
 */
package it.obvedor.wycash.adapters.movristo;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import it.brasabex.guielementlibrary.utils.DigitUtils;
import it.brasabex.utilslibrary.Precision;
import it.brasabex.utilslibrary.Utils;
import it.brasabex.utilslibrary.interfaces.IFilter;
import it.obvedor.wycash.R;
import it.obvedor.wycash.controllers.WycashController;
import it.obvedor.wycash.models.MovimentoRisto;
import it.obvedor.wycash.models.RigaVenditaAbstract;
import it.obvedor.wycash.utils.TreeNode;

import java.util.ArrayList;
import java.util.Collections;
import java.math.BigDecimal;

public class PresentationDisplayAdapter extends RecyclerView.Adapter<PresentationDisplayAdapter.ViewHolder> {

    private final Context mContext;
    /**
     * The tree is final, so clear and resetMovimentiRisto reset its contents through resetTree
     * instead of replacing it.
     */
    private final TreeNode<MovimentoRisto> venbanRows;
    /**
     * Flattened, turno-sorted copy of the tree; getItems hands this same list to callers, so edits
     * made through it affect what the adapter shows.
     */
    private final ArrayList<MovimentoRisto> venbanList;
    /**
     * Multiplies every dp and text size; with a factor of 1.2 a row is 25 * 1.2 = 30 dp high, with
     * 3.6 dp margins above and below.
     */
    private float textRowMulty;
    private LinearLayout.LayoutParams rowMainParam;

    public PresentationDisplayAdapter(Context context, TreeNode<MovimentoRisto> movimentoRistos) {
        mContext = context;
        venbanRows = movimentoRistos;
        venbanList = venbanRows.toValueList();
        // Collections.sort is stable, so rows with the same turno keep the order toValueList gave
        // them.
        Collections.sort(venbanList, (o1, o2) -> Integer.compare(o1.getnTurno(), o2.getnTurno()));
        textRowMulty = WycashController.GetRowSizeByLocal(context);
        this.rowMainParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Utils.dpToPx(25 * textRowMulty));
        this.rowMainParam.setMargins(0, Utils.dpToPx(3 * textRowMulty), 0, Utils.dpToPx(3 * textRowMulty));
    }

    public void clear() {
        venbanList.clear();
        // The list is cleared and the tree is reset to an empty node, so getItemCount and isEmpty
        // both see no rows afterwards.
        venbanRows.resetTree(new TreeNode<>());
        notifyDataSetChanged();
    }

    public void resetMovimentiRisto(TreeNode<MovimentoRisto> movimentoRistos) {
        venbanRows.resetTree(movimentoRistos);
        venbanList.clear();
        // Unlike the constructor and add, this path orders the tree with TipoTreeComparator before
        // flattening; the stable turno sort that follows keeps that order inside each turno.
        venbanRows.orderTree(new RigaVenditaAbstract.TipoTreeComparator());
        venbanList.addAll(venbanRows.toValueList());
        Collections.sort(venbanList, (o1, o2) -> Integer.compare(o1.getnTurno(), o2.getnTurno()));
        // The size factor and row params are rebuilt here, so a changed local setting takes effect
        // on reset without a new adapter.
        textRowMulty = WycashController.GetRowSizeByLocal(mContext);
        this.rowMainParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Utils.dpToPx(25 * textRowMulty));
        this.rowMainParam.setMargins(0, Utils.dpToPx(3 * textRowMulty), 0, Utils.dpToPx(3 * textRowMulty));
        notifyDataSetChanged();
    }

    public boolean isEmpty() {
        // Checks the tree rather than venbanList.
        return venbanRows == null || venbanRows.isEmpty();
    }

    @Override
    public int getItemCount() {
        return venbanList.size();
    }

    public MovimentoRisto getItem(int pos) {
        // Any index outside the list gives null, so getLast on an empty list (index -1) returns
        // null, and findItem returns null when findItemPos yields an out-of-range index.
        if (pos < 0 || pos >= getItemCount())
            return null;
        return venbanList.get(pos);
    }

    /**
     * The position is counted in the turno-sorted list, the one the rows are shown in.
     */
    public int findItemPos(IFilter<MovimentoRisto> iRigaVenditaAbstractIFilter) {
        return Utils.findItem(venbanList, iRigaVenditaAbstractIFilter);
    }

    public int findItemPos(MovimentoRisto item) {
        // An instance that is not equal but has the same id also matches, so a reloaded copy of a
        // row can be located.
        return findItemPos(riga -> riga.equals(item) || riga.getId() == item.getId());
    }

    public MovimentoRisto findItem(IFilter<MovimentoRisto> iRigaVenditaAbstractIFilter) {
        return getItem(findItemPos(iRigaVenditaAbstractIFilter));
    }

    public void add(MovimentoRisto movimentoRisto) {
        // The whole list is rebuilt and re-sorted after each add, so the new row lands by its
        // turno, not at the end.
        venbanRows.addChild(movimentoRisto);
        venbanList.clear();
        venbanList.addAll(venbanRows.toValueList());
        Collections.sort(venbanList, (o1, o2) -> Integer.compare(o1.getnTurno(), o2.getnTurno()));

        notifyDataSetChanged();
    }

    public ArrayList<MovimentoRisto> getItems() {
        return venbanList;
    }

    public TreeNode<MovimentoRisto> getTree() {
        return venbanRows;
    }

    public MovimentoRisto getLast() {
        return getItem(getItemCount() - 1);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.present_display_listrow, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final MovimentoRisto movimentoRisto = getItem(position);
        if (movimentoRisto == null)
            return;

        bindView(holder, movimentoRisto);
    }

    private void bindView(@NonNull ViewHolder holder, MovimentoRisto item) {
        // Holders are recycled, so any child views and visibility left on llParent by an earlier
        // bind are cleared first.
        holder.llParent.removeAllViews();
        holder.llParent.setVisibility(View.GONE);

        // Base sizes are set on every bind before the switch overrides some of them; without this
        // a recycled holder would keep the smaller sizes of an earlier tipo.
        holder.descrizione.setTextSize(15 * textRowMulty);
        holder.rowMain.setLayoutParams(rowMainParam);
        holder.totale.setTextSize(16 * textRowMulty);
        holder.qty.setTextSize(14 * textRowMulty);
        holder.priceValue.setTextSize(16 * textRowMulty);
        holder.lblSconto.setTextSize(14 * textRowMulty);
        holder.discountValue.setTextSize(14 * textRowMulty);

        holder.descrizione.setEllipsize(TextUtils.TruncateAt.END);
        holder.descrizione.setSingleLine();
        // Tipo picks the style: "V" and "C" get a four-space indent (format %4s of an empty
        // string) and no quantity, while "MR" shows four spaces instead of the quantity when qty
        // is 1.0 and the row is a fraction.
        switch (item.getTipo()) {
            case "SRV":
            case "O":
                holder.descrizione.setText(item.getDescrizioneProdotto());
                holder.descrizione.setTypeface(null, Typeface.ITALIC);
                holder.descrizione.setTextSize(12 * textRowMulty);
                holder.totale.setTextSize(14 * textRowMulty);
                holder.qty.setText(item.getQtyToPrint() + " x ");
                break;
            case "V":
            case "C":
                holder.descrizione.setText(String.format("%4s %s", "", item.getDescrizioneProdotto()));
                holder.descrizione.setTypeface(null, Typeface.ITALIC);
                holder.descrizione.setTextSize(12 * textRowMulty);
                holder.totale.setTextSize(14 * textRowMulty);
                holder.qty.setText("");
                break;
            case "MR":
                if (item.getQty() == 1.0 && item.isRowFrazione()) {
                    holder.qty.setText(String.format("%4s", ""));
                } else {
                    holder.qty.setText(item.getQtyToPrint() + " x ");
                }
                holder.descrizione.setText("*" + item.getDescrizioneProdotto());
                holder.descrizione.setTypeface(null, Typeface.NORMAL);
                holder.descrizione.setTextSize(13 * textRowMulty);
                holder.totale.setTextSize(14 * textRowMulty);
                break;
            default:
                holder.descrizione.setText(item.getDescrizioneProdotto());
                holder.descrizione.setTypeface(null, Typeface.NORMAL);
                holder.qty.setText(item.getQtyToPrint() + " x ");
                break;
        }
        // Quantity 3 at price 2.50 with a discounted price of 2.00 shows 6.00 as the price and
        // 7.50 struck through as the total, each rounded half-up to two decimals before
        // formatting.
        if (item.getPrezzoScontato() != item.getPrezzo()) {
            //Prezzo scontato è diverso da prezzo
            holder.discountValue.setText(Utils.decimalFormat(item.getSconto()) + " %");
            holder.priceValue.setText(Utils.decimalFormat(Precision.round(item.getQty() * item.getPrezzoScontato(), 2, BigDecimal.ROUND_HALF_UP)) + " " + DigitUtils.currencySymbol());
            holder.totale.setText(Utils.decimalFormat(Precision.round(item.getQty() * item.getPrezzo(), 2, BigDecimal.ROUND_HALF_UP)) + " " + DigitUtils.currencySymbol());

            // Case-insensitive "PR" selects the promo label; every other tipo gets the discount
            // label.
            if (item.getTipo().equalsIgnoreCase("PR"))
                holder.lblSconto.setText(R.string.promo);
            else
                holder.lblSconto.setText(R.string.discount);

            // The strike-through is OR-ed into the existing flags. The other branch clears only
            // that flag.
            holder.totale.setPaintFlags(holder.totale.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            holder.secondRow.setVisibility(View.VISIBLE);
        } else {
            holder.secondRow.setVisibility(View.GONE);
            // The strike-through must be removed explicitly, because a recycled holder may still
            // carry it from a discounted row.
            holder.totale.setPaintFlags(holder.totale.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
            // An undiscounted "C" row shows no total; other rows show getTotale, not quantity
            // times price.
            if (item.getTipo().equalsIgnoreCase("C"))
                holder.totale.setText("");
            else
                holder.totale.setText(Utils.decimalFormat(item.getTotale()) + " " + DigitUtils.currencySymbol());
        }
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so an item's id changes whenever sorting or an add moves it.
        return position;
    }

    /**
     * Caches the row's views, looked up once when the holder is created and reused on every bind.
     */
    protected class ViewHolder extends RecyclerView.ViewHolder {
        private final LinearLayout llParent;
        private final LinearLayout rowMain;
        private final AppCompatTextView descrizione;
        private final AppCompatTextView qty;
        private final AppCompatTextView totale;
        private final LinearLayout secondRow;
        private final AppCompatTextView discountValue;
        private final AppCompatTextView priceValue;
        private final AppCompatTextView lblSconto;

        public ViewHolder(View view) {
            super(view);
            llParent = view.findViewById(R.id.llParent);
            rowMain = view.findViewById(R.id.rowMain);
            descrizione = view.findViewById(R.id.descrizione);
            qty = view.findViewById(R.id.qty);
            totale = view.findViewById(R.id.totale);
            secondRow = view.findViewById(R.id.secondRow);
            discountValue = view.findViewById(R.id.discountValue);
            priceValue = view.findViewById(R.id.priceValue);
            lblSconto = view.findViewById(R.id.lblSconto);
        }
    }
}
