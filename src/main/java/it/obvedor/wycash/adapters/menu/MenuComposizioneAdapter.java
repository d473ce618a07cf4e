/*
 * Lists the product sections of a menu composition, sorted by each section's ordering. A header
 * appears where the section description changes, and associated MovimentoRisto entries sit as
 * sub-lines under each row. The shown quantity depends on menuType and the menu quantity given to
 * the constructor or to updateQty. Handlers from setHandlerItem and setHandlerMovimento are read
 * only at bind time and attached only to rows not yet printed (isStampato). Rows are tagged with
 * their position, and movements are tagged with themselves and given that position as their
 * riferimento.
 */
package it.obvedor.wycash.adapters.menu;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import it.brasabex.utilslibrary.Precision;
import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.R;
import it.obvedor.wycash.controllers.WycashController;
import it.obvedor.wycash.evalue.MenuType;
import it.obvedor.wycash.models.MovimentoRisto;
import it.obvedor.wycash.models.products.menu.SezioneProdotto;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

public class MenuComposizioneAdapter extends RecyclerView.Adapter<MenuComposizioneAdapter.ViewHolder> {
    /**
     * The caller's list, sorted and appended to in place.
     */
    private final ArrayList<SezioneProdotto> items;
    private final MenuType menuType;
    private final boolean isRisto;
    /**
     * The turn label shows only when isRisto and this are both true. orderItems(boolean) can
     * switch it on but never off.
     */
    private boolean editTurno;
    private int qty;
    private String previousSezione = "";
    private View.OnClickListener handlerItem;
    private View.OnClickListener hadlerMovimento;

    public MenuComposizioneAdapter(ArrayList<SezioneProdotto> items, int qty, MenuType menuType, boolean editTurno, boolean isRisto) {
        this.items = items;
        this.menuType = menuType;
        this.qty = qty;
        this.isRisto = isRisto;
        this.editTurno = editTurno;
        handlerItem = null;
        hadlerMovimento = null;
    }

    /**
     * Changing the menu quantity re-sorts and refreshes every row, since each shown quantity
     * depends on it.
     */
    public void updateQty(int qty) {
        this.qty = qty;
        orderItems();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_prodotto_sezione_menu, parent, false);
        return new ViewHolder(view);
    }

    public SezioneProdotto getItem(int position) {
        if (position >= 0 && position < getItemCount()) {
            return items.get(position);
        } else
            return null;
    }

    public void orderItems(boolean editTurno) {
        this.editTurno = editTurno || this.editTurno;
        orderItems();
    }

    /**
     * List sorting is stable, so items in the same section keep their insertion order.
     */
    public void orderItems() {
        previousSezione = "";
        // List.sort and Comparator.comparing need API level 24 (N); older devices use
        // Collections.sort with the same ordering.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            items.sort(Comparator.comparing(p -> p.getSezione().getOrdinamento()));
        } else {
            Collections.sort(items, (o1, o2) -> Integer.compare(o1.getSezione().getOrdinamento(), o2.getSezione().getOrdinamento()));
        }
        notifyDataSetChanged();
    }

    public void addItem(SezioneProdotto element) {
        items.add(element);
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        SezioneProdotto sp = getItem(position);
        if (sp == null) return;

        // Reset for recycled holders; the header is shown again below only where needed.
        holder.txtSezione.setVisibility(View.GONE);
        holder.txtTurno.setVisibility(isRisto && editTurno ? View.VISIBLE : View.GONE);
        holder.txtTurno.setText("T"+sp.getnTurno());
        // A header appears on the first row and wherever the description differs, ignoring case,
        // from the previous row. Sections "Primi", "primi", "Secondi" get headers on rows 0 and 2.
        if (position == 0) {
            holder.txtSezione.setText(sp.getSezione().getDescrizione());
            holder.txtSezione.setVisibility(View.VISIBLE);
        } else {
            if (getItem(position - 1) != null) {
                previousSezione = getItem(position - 1).getSezione().getDescrizione();
                if (!previousSezione.equalsIgnoreCase(sp.getSezione().getDescrizione())) {
                    holder.txtSezione.setText(sp.getSezione().getDescrizione());
                    holder.txtSezione.setVisibility(View.VISIBLE);
                }
            }
        }

        // The strip is green once the item is printed and red until then.
        holder.vSync.setBackgroundColor(holder.itemMov.getContext().getColor((sp.isStampato() ? R.color.Green : R.color.Red)));

        previousSezione = sp.getSezione().getDescrizione();

        holder.txtProdotto.setText(WycashController.myCapitalize(sp.getProdotto().getDescrizione().toLowerCase(Locale.getDefault())));

        holder.txtPrezzo.setText(Utils.decimalFormat(sp.getPrezzo()));

        // GUIDATOQTY always shows 1; ALLYCANEAT shows the section item's own qty; otherwise that
        // qty is multiplied by the menu quantity. For example, menu qty 3 times item qty 2 shows
        // 6.
        double qty = menuType.equals(MenuType.GUIDATOQTY) ? 1 : (menuType.equals(MenuType.ALLYCANEAT) ? 1 : this.qty) * sp.getQty();

        // Items sold by weight show three decimals rounded half-up, with a comma as separator;
        // other items show the whole-number part.
        if (sp.getProdotto().getaPeso()) {
            holder.txtQty.setText(String.valueOf(Precision.round(qty, 3, BigDecimal.ROUND_HALF_UP)).replace(".", ","));
        } else {
            holder.txtQty.setText(String.valueOf((int) qty));
        }
        // The position lets handlerItem find the row again through getItem.
        holder.llProdotto.setTag(position);

        // Recycled holders still carry the previous row's movement views, so they are removed
        // before rebuilding.
        holder.itemMov.removeAllViews();

        for (MovimentoRisto movimentoRisto : sp.getMovimentiAssociati()) {
            // Stores the row position on the movement so its click handler can trace the movement
            // back to its row.
            movimentoRisto.setRiferimento(position);
            LinearLayout m = createMovimento(holder.itemMov.getContext(), movimentoRisto);

            if (!sp.isStampato())
                m.setOnClickListener(hadlerMovimento);
            holder.itemMov.addView(m);
        }


        // Printed rows get an explicit null listener so a handler left from an earlier bind of
        // this holder is cleared.
        if (!sp.isStampato())
            holder.llProdotto.setOnClickListener(handlerItem);
        else
            holder.llProdotto.setOnClickListener(null);
    }

    /**
     * Builds one sub-line: a 1 dp divider above an indented name. Type "V" is drawn dark orange
     * with its total price on the right; any other type is dark green with no price.
     */
    private LinearLayout createMovimento(Context context, MovimentoRisto movimentoRisto) {
        LinearLayout res = new LinearLayout(context);
        AppCompatTextView name = new AppCompatTextView(context);

        res.setOrientation(LinearLayout.VERTICAL);

        View divider = new View(context);
        LinearLayout.LayoutParams divParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Utils.dpToPx(1), 0);

        divider.setLayoutParams(divParams);

        divider.setBackgroundColor(context.getResources().getColor(R.color.DarkGray,null));

        res.addView(divider);
        res.setPadding(4, 1, 4, 1);
        name.setText("          " + movimentoRisto.getDescrizioneProdotto());
        if (movimentoRisto.getTipo().equals("V")) {
            name.setTextColor(context.getResources().getColor(R.color.DarkOrange, null));
        } else {
            name.setTextColor(context.getResources().getColor(R.color.DarkGreen, null));
        }
        LinearLayout innerLayout = new LinearLayout(context);
        AppCompatTextView price = new AppCompatTextView(context);

        innerLayout.addView(name);
        innerLayout.setOrientation(LinearLayout.HORIZONTAL);

        name.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1.0F));

        if (movimentoRisto.getTipo().equals("V")) {
            price.setText(Utils.decimalFormat(movimentoRisto.getTotale()) + " €");
            price.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, 0.0F));
            innerLayout.addView(price);
        }
        res.addView(innerLayout);

        // The click handler reads the movement back from this tag.
        res.setTag(movimentoRisto);

        return res;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Takes effect on the next bind; rows already shown keep their old listener until refreshed.
     */
    public void setHandlerItem(View.OnClickListener handlerItem) {
        this.handlerItem = handlerItem;
    }

    public void setHandlerMovimento(View.OnClickListener hadlerMovimento) {
        this.hadlerMovimento = hadlerMovimento;
    }

    protected class ViewHolder extends RecyclerView.ViewHolder {
        private final LinearLayout llItemRow;
        private final LinearLayout llProdotto;
        private final LinearLayout itemMov;
        private final AppCompatTextView txtTurno;
        private final AppCompatTextView txtSezione;
        private final AppCompatTextView txtQty;
        private final AppCompatTextView txtProdotto;
        private final AppCompatTextView txtPrezzo;
        private final View vSync;

        public ViewHolder(View itemView) {
            super(itemView);
            llItemRow = itemView.findViewById(R.id.llItem);

            vSync = itemView.findViewById(R.id.vSync);

            llProdotto = itemView.findViewById(R.id.llRowProdotto);
            itemMov = itemView.findViewById(R.id.itemMov);
            txtTurno = itemView.findViewById(R.id.txtTurno);
            txtSezione = itemView.findViewById(R.id.txtSezione);
            txtQty = itemView.findViewById(R.id.txtQty);
            txtProdotto = itemView.findViewById(R.id.txtProdotto);
            txtPrezzo = itemView.findViewById(R.id.txtPrezzo);
        }
    }
}
