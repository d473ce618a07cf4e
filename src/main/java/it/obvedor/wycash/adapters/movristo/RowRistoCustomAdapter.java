/*
 * Shows MovimentoRisto rows in a RecyclerView, keeping them both as a tree and as a flat list
 * sorted by turno; every index-based method uses positions in that list. The mutators rebuild or
 * clear the list, refresh the adapter, reset or move the selection and redraw an optional external
 * row that mirrors one chosen row. Row views are tagged with their list position, and onClick and
 * onLongClick update selection state before forwarding to listeners set from outside. When turni
 * are present, the adapter also gives RistoDecorationTurno section boundaries and header text, and
 * repeats a menu row inside a child row that starts a new group.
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

public class RowRistoCustomAdapter extends RecyclerView.Adapter<RowRistoCustomAdapter.ViewHolder> implements View.OnClickListener, View.OnLongClickListener, RistoDecorationTurno.SectionCallback {
    private LinearLayout.LayoutParams rowMainParam;
    private float textRowMulty;
    /**
     * Flat copy of the tree's values, sorted by turno; RecyclerView positions and all stored
     * indices refer to this list, not to the tree.
     */
    private ArrayList<MovimentoRisto> venbanList;
    private TreeNode<MovimentoRisto> venbanRows;
    /**
     * Selected list position; -1 means no selection, and getItem turns any out-of-range value into
     * null.
     */
    private int itemClicked;
    private int itemLongClicked;
    private View.OnClickListener handler;
    private View.OnLongClickListener handlerLong;
    /**
     * Optional container outside the RecyclerView that mirrors one row; every use checks it for
     * null.
     */
    private final LinearLayout llLastRow;
    /**
     * Position recorded through setSelectedToCopy and resolved by getItemCopied; the adapter
     * itself only resets it to -1.
     */
    private int selectedCopy;
    private final String descTurno0;
    private boolean haveTurni;
    private final boolean isRisto;
    private final Context mContext;

    public RowRistoCustomAdapter(Context ct, boolean isRisto, String descTurno0, LinearLayout llLastRow, TreeNode<MovimentoRisto> rows) {
        super();
        mContext = ct;
        venbanRows = rows;
        this.descTurno0 = descTurno0;
        this.isRisto = isRisto;
        this.llLastRow = llLastRow;
        venbanList = rows.toValueList();
        // Collections.sort is stable, so rows with the same turno keep the order toValueList gave
        // them.
        Collections.sort(venbanList, (o1, o2) -> Integer.compare(o1.getnTurno(), o2.getnTurno()));
        itemClicked = -1;
        itemLongClicked = -1;
        selectedCopy = -1;
        haveTurni = false;
        textRowMulty = WycashController.GetRowSizeByLocal(mContext);
        // Row height is 25dp scaled by the local row-size factor, with 3dp scaled margins above
        // and below; with a factor of 1.2 that gives 30dp height and 3.6dp margins.
        rowMainParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Utils.dpToPx(25f * textRowMulty));
        rowMainParam.setMargins(0, Utils.dpToPx(3f * textRowMulty), 0, Utils.dpToPx(3f * textRowMulty));
    }

    public ArrayList<MovimentoRisto> getItems() {
        return venbanList;
    }

    public TreeNode<MovimentoRisto> getTree() {
        return venbanRows;
    }

    public void clear() {
        venbanList.clear();
        // The tree is emptied in place, so callers holding the reference from getTree see it empty
        // too.
        venbanRows.resetTree(new TreeNode<>());
        notifyDataSetChanged();
        itemClicked = -1;
        itemLongClicked = -1;
        selectedCopy = -1;
        resetLastRow();
    }

    public void resetMovimentiRisto(TreeNode<MovimentoRisto> movimentoRisto, boolean haveT) {
        // Replaces the tree contents and orders them with TipoTreeComparator before flattening;
        // the turno sort then groups by turno while keeping that order within each turno.
        venbanRows.resetTree(movimentoRisto);
        venbanList.clear();
        venbanRows.orderTree(new RigaVenditaAbstract.TipoTreeComparator());
        venbanList.addAll(venbanRows.toValueList());
        Collections.sort(venbanList, (o1, o2) -> Integer.compare(o1.getnTurno(), o2.getnTurno()));
        haveTurni = haveT;
        textRowMulty = WycashController.GetRowSizeByLocal(mContext);
        rowMainParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Utils.dpToPx(25f * textRowMulty));
        rowMainParam.setMargins(0, Utils.dpToPx(3f * textRowMulty), 0, Utils.dpToPx(3f * textRowMulty));
        notifyDataSetChanged();
        itemClicked = -1;
        itemLongClicked = -1;
        selectedCopy = -1;
        // The mirrored row is the last node in tree order, which after the turno sort may not be
        // the last list position; setLastRow looks up its list position.
        if (venbanRows.isEmpty())
            resetLastRow();
        else
            setLastRow(venbanRows.toTreeList().get(venbanRows.toTreeList().size() - 1).getValue());
    }

    public MovimentoRisto getMovimentoSelect() {
        return getItem(itemClicked);
    }

    public boolean isEmpty() {
        // Checks the tree, not the flat list.
        return venbanRows == null || venbanRows.isEmpty();
    }

    @Override
    public int getItemCount() {
        return venbanList.size();
    }

    @Override
    public long getItemId(int i) {
        // Ids are just positions, so an id changes whenever rows shift.
        return i;
    }

    public MovimentoRisto getItem(int i) {
        // Returns null for any out-of-range index, including -1, which many callers rely on
        // instead of checking bounds.
        if (i >= 0 && i < getItemCount()) {
            return venbanList.get(i);
        }
        return null;
    }

    private void setLastRow(MovimentoRisto last) {
        if (llLastRow != null && last != null) {
            // Clearing first keeps exactly one mirrored row in the container.
            llLastRow.removeAllViews();
            int lastIndexOfList = findItemPos(last);
            // The mirror is bound with isLastRow set, so it is drawn neither selected nor
            // activated, and bindView gives its inner row no listener.
            llLastRow.addView(crateParent(last, 0, lastIndexOfList, true));
            llLastRow.setOnClickListener(this);
            llLastRow.setOnLongClickListener(this);
            // The tag holds the list position of the mirrored row, which onClick and onLongClick
            // read back.
            llLastRow.setTag(lastIndexOfList);
        }
    }

    private void resetLastRow() {
        if (llLastRow != null)
            llLastRow.removeAllViews();
    }

    public MovimentoRisto getItemCopied() {
        return getItem(selectedCopy);
    }

    public int getSelectedCopy() {
        return selectedCopy;
    }

    public void setSelectedToCopy(int selectedCopy) {
        this.selectedCopy = selectedCopy;
    }

    public void setSelection(int position) {
        // The old position is kept so only the two affected rows need rebinding.
        int posOld = itemClicked;
        itemClicked = position;
        if (!isEmpty()) {
            MovimentoRisto mv = getItem(position);
            // A menu row is also drawn inside child rows of other positions, and with turni any
            // row may carry such a copy, so in those cases, and when the position is out of range,
            // the whole list is refreshed.
            if (mv == null || mv.getTipo().equalsIgnoreCase("ME") || haveTurni) {
                notifyDataSetChanged();
            } else {
                notifyItemChanged(posOld);
                notifyItemChanged(position);
            }
            // With a null row setLastRow does nothing, so the mirror keeps showing the previous
            // row.
            setLastRow(mv);
        } else {
            // When nothing is shown the selection is forced to -1 whatever was requested.
            itemClicked = -1;
        }

    }

    public MovimentoRisto selectLast() {
        setSelection(getItemCount() - 1);
        return getMovimentoSelect();
    }

    /**
     * Returns the position in the turno-sorted list, the one getItem and setSelection take.
     */
    public int findItemPos(IFilter<MovimentoRisto> filter) {
        return Utils.findItem(venbanList, filter);
    }

    public int findItemPos(MovimentoRisto m) {
        // Matches by equality or by equal id, so a different instance of the same row is found.
        return findItemPos(d1 -> d1.equals(m) || d1.getId() == m.getId());
    }

    public MovimentoRisto findItem(IFilter<MovimentoRisto> filter, boolean setItemSelected) {
        int pos = findItemPos(filter);
        if (pos >= 0) {
            // Only stores the index without notifying the adapter, so highlights change on the
            // next rebind.
            if (setItemSelected)
                itemClicked = pos;
            return getItem(pos);
        }
        return null;
    }

    public void add(MovimentoRisto obj) {
        // The new row is added as a child of the tree root, then the list is rebuilt and
        // re-sorted, so it lands at the end of its turno group rather than at the end of the list;
        // stored indices are not adjusted.
        venbanRows.addChild(obj);
        venbanList.clear();
        venbanList.addAll(venbanRows.toValueList());
        Collections.sort(venbanList, (o1, o2) -> Integer.compare(o1.getnTurno(), o2.getnTurno()));
        notifyDataSetChanged();
        setLastRow(obj);
    }

    public MovimentoRisto getLast() {
        return getItem(getItemCount() - 1);
    }

    public MovimentoRisto getLastPietanza() {
        return getLastPietanza(getItemCount() - 1);
    }

    /**
     * Walks backwards from pos until a row whose isRowMain is true, for example skipping trailing
     * comments and variants; returns null when none is found, with one recursive call per skipped
     * row.
     */
    private MovimentoRisto getLastPietanza(int pos) {
        if (pos < 0)
            return null;
        MovimentoRisto movimentoRisto = getItem(pos);
        if (movimentoRisto != null && movimentoRisto.isRowMain()) {
            return movimentoRisto;
        } else {
            return getLastPietanza(pos - 1);
        }
    }

    public void decrementListViewPosition() {
        if (isEmpty()) {
            // With no rows this ends up clearing the selection; otherwise the selection moves up
            // one, and from 0 it goes to -1, which deselects.
            resetListViewPosition();
        } else
            setSelection(itemClicked - 1);
    }

    public boolean haveFidelity() {
        // True as soon as one row has a fidelity value that is not blank after trimming.
        for (MovimentoRisto mr : getItems()) {
            if (!mr.getFidelity().trim().isEmpty())
                return true;
        }
        return false;
    }

    public void listViewPostionToLast() {
        setSelection(getItemCount() - 1);
    }

    public void resetListViewPosition() {
        setSelection(-1);
    }

    public int getItemClicked() {
        return itemClicked;
    }

    public void setItemClickListner(View.OnClickListener onClickHandler) {
        this.handler = onClickHandler;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Recycled rows use risto_listview_row; detached copies built by crateParent use
        // risto_last_listview_row.
        View view = LayoutInflater.from(mContext).inflate(R.layout.risto_listview_row, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        MovimentoRisto movimentoRisto = getItem(position);
        if (movimentoRisto != null) {
            // bindView clears and hides llParent first, so a recycled holder never keeps a menu
            // copy from an earlier position.
            bindView(holder, movimentoRisto, movimentoRisto.getnTurno(), position);
            if (haveTurni && position >= 0 && movimentoRisto.getTipo().equalsIgnoreCase("MR")) {
                // Only MR rows are checked for a menu header, and only when turni are in use.
                MovimentoRisto menuDaTurno = getMenuByMovimento(movimentoRisto, getItem(position - 1));
                if (menuDaTurno != null && menuDaTurno.getTipo().equalsIgnoreCase("ME")) {
                    // The copy is tagged with the menu's own list position, so clicking it selects
                    // the menu, and it is drawn selected when the menu is.
                    int posMenu = getItems().lastIndexOf(menuDaTurno);
                    // The copy gets the host row's turno so its shading matches the surrounding
                    // row.
                    holder.llParent.addView(crateParent(menuDaTurno, movimentoRisto.getnTurno()));
                    holder.llParent.setVisibility(LinearLayout.VISIBLE);
                    holder.llParent.setOnClickListener(this);
                    holder.llParent.setOnLongClickListener(this);
                    holder.llParent.setTag(posMenu);
                    holder.llParent.setSelected(posMenu == itemClicked);
                }
            }
        }
    }

    /**
     * Returns the row that newRow refers to when newRow starts a new group under it, and null when
     * the previous row already is or belongs to that menu; for example, with menu M (id 5)
     * followed by MR rows a and b both referring to 5 in the same turno, a gets null because the
     * previous row is M itself, and b gets null because a shares its reference.
     */
    private MovimentoRisto getMenuByMovimento(MovimentoRisto newRow, MovimentoRisto lastRow) {
        // The first row of a turno always gets its menu repeated.
        if (lastRow == null || newRow.getnTurno() != lastRow.getnTurno()) {
            return getTree().findNodeBy(p -> newRow.getRiferimento() == p.getId()).getValue();
        } else {
            if (lastRow.isRowUpdateRif() && lastRow.getId() != newRow.getRiferimento()) {
                return getTree().findNodeBy(p -> newRow.getRiferimento() == p.getId()).getValue();
            } else if (lastRow.getRiferimento() != newRow.getRiferimento()) {
                // For a modifier row the comparison goes one step up, to the row it refers to,
                // before deciding the group changed.
                if (lastRow.isModifierType()) {
                    MovimentoRisto lastRowMenu = getTree().findNodeBy(p -> lastRow.getRiferimento() == p.getId()).getValue();
                    if (lastRowMenu != null && lastRowMenu.getRiferimento() != newRow.getRiferimento())
                        return getTree().findNodeBy(p -> newRow.getRiferimento() == p.getId()).getValue();
                } else if (lastRow.getId() != newRow.getRiferimento()) {
                    return getTree().findNodeBy(p -> newRow.getRiferimento() == p.getId()).getValue();
                }

            }
        }
        return null;
    }

    private View crateParent(MovimentoRisto mr, int nTurno, int pos, boolean isLastRow) {
        // Inflated without a parent, so the view can be added to either llLastRow or a row's
        // llParent.
        View view = LayoutInflater.from(mContext).inflate(R.layout.risto_last_listview_row, null, false);
        ViewHolder holder = new ViewHolder(view);
        bindView(holder, mr, nTurno, pos, isLastRow);
        return view;
    }

    private View crateParent(MovimentoRisto mr, int nTurno) {
        // -10 is negative, so bindView attaches no listener or tag, and it does not match any list
        // position.
        return crateParent(mr, nTurno, -10, false);
    }

    private void bindView(ViewHolder holder, MovimentoRisto movimentoRisto, int nTurno, int pos) {
        bindView(holder, movimentoRisto, nTurno, pos, false);
    }

    private void bindView(ViewHolder holder, MovimentoRisto movimentoRisto, int nTurno, int pos, boolean isLastRow) {
        // Holders are recycled, so every visual property set below is reset on each bind rather
        // than only for the types that change it.
        holder.llParent.removeAllViews();
        holder.llParent.setVisibility(LinearLayout.GONE);
        holder.descrizione.setTextSize(textRowMulty * 15f);
        if (isLastRow) {
            holder.row.setActivated(false);
            holder.row.setSelected(false);
            holder.row.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        } else {
            holder.row.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            // With isRisto, rows in even turni are activated and those in odd turni are not, which
            // gives alternating shading per turno.
            holder.row.setActivated(isRisto && nTurno % 2 == 0);
            holder.row.setSelected(itemClicked == pos);

        }
        holder.rowMain.setLayoutParams(rowMainParam);
        holder.totale.setTextSize(textRowMulty * 16f);
        holder.qty.setTextSize(textRowMulty * 14f);
        holder.priceValue.setTextSize(textRowMulty * 16f);
        holder.lblSconto.setTextSize(textRowMulty * 14f);
        holder.discountValue.setTextSize(textRowMulty * 14f);
        holder.descrizione.setEllipsize(TextUtils.TruncateAt.END);
        holder.descrizione.setSingleLine();
        holder.vSync.setVisibility(isRisto ? View.VISIBLE : View.GONE);
        // Each branch sets text, colour, typeface and size; the sizes set above the switch apply
        // when a branch does not override them.
        switch (movimentoRisto.getTipo()) {
            case "O":
            case "SRV":
                holder.descrizione.setText(movimentoRisto.getDescrizioneProdotto());
                holder.descrizione.setTextColor(mContext.getResources().getColor(R.color.colorCoperti, mContext.getTheme()));
                holder.descrizione.setTypeface(null, Typeface.ITALIC);
                holder.descrizione.setTextSize(textRowMulty * 12f);
                holder.totale.setTextSize(textRowMulty * 14f);
                holder.qty.setText(String.format("%s x ", movimentoRisto.getQtyToPrint()));
                break;
            case "MR":
                // A single fractional MR row shows four spaces instead of a quantity, which keeps
                // the description column aligned.
                if (movimentoRisto.getQty() == 1d && movimentoRisto.isRowFrazione())
                    holder.qty.setText(String.format("%4s", ""));
                else
                    holder.qty.setText(String.format("%s x ", movimentoRisto.getQtyToPrint()));
                holder.descrizione.setText(String.format("*%s", movimentoRisto.getDescrizioneProdotto()));
                holder.descrizione.setTextColor(mContext.getResources().getColor(R.color.Black, mContext.getTheme()));
                holder.descrizione.setTypeface(null, Typeface.NORMAL);
                holder.descrizione.setTextSize(textRowMulty * 13f);
                holder.totale.setTextSize(textRowMulty * 14f);
                break;

            case "C": //commenti
                // Comments and variants are indented by four spaces and show no quantity.
                holder.descrizione.setText(String.format("%4s", "") + movimentoRisto.getDescrizioneProdotto());
                holder.descrizione.setTextColor(mContext.getResources().getColor(R.color.colorCommento, mContext.getTheme()));
                holder.descrizione.setTypeface(null, Typeface.ITALIC);
                holder.descrizione.setTextSize(textRowMulty * 12f);
                holder.totale.setTextSize(textRowMulty * 14f);
                holder.qty.setText("");
                break;
            case "V": //Varianti
                holder.descrizione.setText(String.format("%4s", "") + movimentoRisto.getDescrizioneProdotto());
                holder.descrizione.setTextColor(mContext.getResources().getColor(R.color.colorVarianti, mContext.getTheme()));
                holder.descrizione.setTypeface(null, Typeface.ITALIC);
                holder.descrizione.setTextSize(textRowMulty * 12f);
                holder.totale.setTextSize(textRowMulty * 14f);
                holder.qty.setText("");
                break;
            case "ME": //Menu
                // Menu rows hide the sync indicator but keep its space, then fall through to the
                // normal product styling.
                holder.vSync.setVisibility(View.INVISIBLE);
            case "P":
            default:
                holder.descrizione.setText(movimentoRisto.getDescrizioneProdotto());
                holder.descrizione.setTextColor(mContext.getResources().getColor(R.color.Black, mContext.getTheme()));
                holder.descrizione.setTypeface(null, Typeface.NORMAL);
                holder.qty.setText(String.format("%s x ", movimentoRisto.getQtyToPrint()));
                break;
        }
        holder.vSync.setEnabled(true);
        // The hovered state of the indicator reflects whether the row has been printed.
        holder.vSync.setHovered(movimentoRisto.getStampato());

        // A discounted price shows the second row: the discounted total, plus the full total
        // struck through; for quantity 3, price 2.50 and discounted price 2.00, priceValue shows
        // 6.00 and totale shows 7.50, both rounded half-up to two decimals and followed by the
        // currency symbol.
        if (movimentoRisto.getPrezzoScontato() != movimentoRisto.getPrezzo()) {
            holder.discountValue.setText(String.format("%s %%", Utils.decimalFormat(movimentoRisto.getSconto())));
            holder.priceValue.setText(String.format("%s %s", Utils.decimalFormat(Precision.round(movimentoRisto.getQty() * movimentoRisto.getPrezzoScontato(), 2, BigDecimal.ROUND_HALF_UP)), DigitUtils.currencySymbol()));
            holder.totale.setText(String.format("%s %s", Utils.decimalFormat(Precision.round(movimentoRisto.getQty() * movimentoRisto.getPrezzo(), 2, BigDecimal.ROUND_HALF_UP)), DigitUtils.currencySymbol()));
            // PR rows label the reduction as a promo, others as a discount.
            if (movimentoRisto.getTipo().equalsIgnoreCase("PR"))
                holder.lblSconto.setText(R.string.promo);
            else
                holder.lblSconto.setText(R.string.discount);
            holder.totale.setPaintFlags(holder.totale.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            holder.secondRow.setVisibility(View.VISIBLE);
        } else {
            holder.secondRow.setVisibility(View.GONE);
            // Clears only the strike-through flag, so a recycled view loses the earlier
            // strike-through.
            holder.totale.setPaintFlags(holder.totale.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
            // Comment rows show no amount.
            if (movimentoRisto.getTipo().equalsIgnoreCase("C"))
                holder.totale.setText("");
            else {
                holder.totale.setText(String.format("%s %s", Utils.decimalFormat(movimentoRisto.getTotale()), DigitUtils.currencySymbol()));
            }
        }
        // Only real list rows get listeners here; embedded menu copies and the mirrored row get
        // theirs on the containing llParent or llLastRow.
        if (pos >= 0 && !isLastRow) {
            // set clic and long clic
            holder.row.setOnClickListener(this);
            holder.row.setOnLongClickListener(this);
            holder.row.setTag(pos);
        }
    }

    @Override
    public void onClick(View v) {
        // The tag is the list position of the row, menu copy or mirrored row that was clicked.
        int pos = (int) v.getTag();
        // Selection is updated before the external handler runs, so the handler sees the new row
        // through getMovimentoSelect.
        setSelection(pos);
        if (handler != null)
            handler.onClick(v);
    }

    @Override
    public boolean onLongClick(View v) {
        int pos = (int) v.getTag();
        // A long click records its row without changing the normal selection; it returns false,
        // not consuming the event, when no handler is set.
        itemLongClicked = pos;
        if (handlerLong != null)
            return handlerLong.onLongClick(v);
        return false;
    }

    public MovimentoRisto getItemLongClicked() {
        return getItem(itemLongClicked);
    }

    public void setItemLongClickListner(View.OnLongClickListener onLongClickHandler) {
        this.handlerLong = onLongClickHandler;
    }

    @Override
    public boolean isSection(int position) {
        MovimentoRisto mvLast = getItem(position);
        MovimentoRisto mvLastBef = getItem(position - 1);
        // A section starts at position 0, where the previous item is null, and wherever the turno
        // differs from the previous row.
        return mvLastBef == null || mvLast.getnTurno() != mvLastBef.getnTurno();
    }

    @Override
    public int getTurno(int position) {
        MovimentoRisto mv = getItem(position);
        if (mv != null)
            return mv.getnTurno();
        else
            return -2;
    }

    @Override
    public String getSectionHeaderName(Context ct, int position) {
        MovimentoRisto mv = getItem(position);
        if (mv != null) {
            // Turno 0 uses the caption given to the constructor; other turni use the turnoRow
            // string with the turno number.
            if (mv.getnTurno() != 0)
                return ct.getString(R.string.turnoRow, mv.getnTurno());
            else
                return descTurno0;
        }
        return "";
    }

    @Override
    public boolean useDecoration() {
        // Headers are drawn only when turni were enabled through resetMovimentiRisto; the
        // constructor starts with them off.
        return haveTurni;
    }

    /**
     * Used both for recycled list rows and for detached copies; bindView reads every field, so
     * both layouts need all of these ids.
     */
    protected class ViewHolder extends RecyclerView.ViewHolder {
        private final LinearLayout llParent;
        private final AppCompatTextView descrizione;
        private final LinearLayout row;
        private final AppCompatTextView qty;
        private final AppCompatTextView totale;
        private final View vSync;
        private final AppCompatTextView priceValue;
        private final AppCompatTextView discountValue;
        private final AppCompatTextView lblSconto;
        private final LinearLayout secondRow;
        private final LinearLayout rowMain;

        public ViewHolder(View view) {
            super(view);
            llParent = view.findViewById(R.id.llParent);
            vSync = view.findViewById(R.id.vSync);
            rowMain = view.findViewById(R.id.rowMain);
            descrizione = view.findViewById(R.id.descrizione);
            row = view.findViewById(R.id.row);
            qty = view.findViewById(R.id.qty);
            totale = view.findViewById(R.id.totale);
            secondRow = view.findViewById(R.id.secondRow);
            discountValue = view.findViewById(R.id.discountValue);
            priceValue = view.findViewById(R.id.priceValue);
            lblSconto = view.findViewById(R.id.lblSconto);
        }
    }
}
