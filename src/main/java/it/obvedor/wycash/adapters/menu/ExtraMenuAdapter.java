/*
 * Shows a section's extra products as a checkable, searchable list for choosing which extras to
 * apply. The full list comes from the SezioneMenu's getSezioneExtra and stays intact, while filter
 * builds a separate list of visible rows that positions, count and binding all use. A row tap
 * toggles the checked flag on the shared SezioneProdotto object and then forwards the tap to an
 * external handler. getItemsSelected later collects checked rows from the full list, so choices
 * survive changes to the filter.
 */
package it.obvedor.wycash.adapters.menu;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.R;
import it.obvedor.wycash.controllers.WycashController;
import it.obvedor.wycash.models.products.menu.SezioneMenu;
import it.obvedor.wycash.models.products.menu.SezioneProdotto;

import java.util.ArrayList;
import java.util.Locale;
import java.util.stream.Collectors;

public class ExtraMenuAdapter extends RecyclerView.Adapter<ExtraMenuAdapter.ViewHolder>
        implements View.OnClickListener {

    private final ArrayList<SezioneProdotto> prodotti;
    /**
     * Visible subset; it starts as a copy of all extras and each filter call replaces it.
     */
    private ArrayList<SezioneProdotto> filterd;
    private final Context mContext;
    private final SezioneMenu sezione;
    /**
     * Row taps do nothing until this is set.
     */
    private View.OnClickListener handler;


    public ExtraMenuAdapter(Context context, SezioneMenu sezioneMenu) {
        mContext = context;
        prodotti = sezioneMenu.getSezioneExtra();
        sezione = sezioneMenu;
        filterd = new ArrayList<>(prodotti);
    }

    /**
     * Flips the checked flag of the row at a visible position and redraws it. The position must be
     * inside the visible list, because getItem returns null otherwise.
     */
    public void updateRow(int idx) {
        getItem(idx).setChecked(!getItem(idx).isChecked());
        notifyItemChanged(idx);
    }

    /**
     * Collects checked rows from the full list rather than the filtered one, so rows hidden by the
     * search still count. Each selected row is then marked as an extra with quantity 1 and linked
     * to this adapter's section, which changes the shared objects before they are returned.
     */
    public ArrayList<SezioneProdotto> getItemsSelected() {
        final ArrayList<SezioneProdotto> selected;
        // Streams need API 24, so older devices take the equivalent loop.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            selected = prodotti.stream().filter(SezioneProdotto::isChecked)
                    .collect(Collectors.toCollection(ArrayList::new));
        }else{
            selected=new ArrayList<>();
            for (final SezioneProdotto sezioneProdotto : prodotti){
                if (sezioneProdotto.isChecked()){
                    selected.add(sezioneProdotto);
                }
            }
        }
        for (final SezioneProdotto prodotto : selected) {
            prodotto.setHasExtra(true);
            prodotto.setQty(1d);
            prodotto.setSezione(sezione);
        }
        return selected;
    }

    /**
     * Keeps rows whose description contains the word, with both lowercased in the default locale;
     * an empty word matches every description. The result replaces the visible list and all rows
     * are redrawn.
     */
    public void filter(String word) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            filterd = prodotti.stream()
                    .filter(prodotto -> prodotto.getProdotto().getDescrizione().toLowerCase(Locale.getDefault()).contains(word.toLowerCase(Locale.getDefault())))
                    .collect(Collectors.toCollection(ArrayList::new));
        } else {
            final ArrayList<SezioneProdotto> tmp = new ArrayList<>();
            for (final SezioneProdotto sp : this.prodotti) {
                if (sp.getPrezzo() > 0d && sp.getProdotto().getDescrizione().toLowerCase(Locale.getDefault()).contains(word.toLowerCase(Locale.getDefault()))) {
                    tmp.add(sp);
                }
            }
            filterd =new ArrayList<>(tmp);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return filterd.size();
    }

    @Override
    public void onClick(View view) {
        // The toggle runs before the handler, so the handler sees the new checked state.
        if (handler != null) {
            updateRow((Integer) view.getTag());
            handler.onClick(view);
        }
    }

    public SezioneProdotto getItem(int pos) {
        return pos >= 0 && pos < filterd.size() ? filterd.get(pos) : null;
    }

    public void setHandler(View.OnClickListener handler) {
        this.handler = handler;
    }

    @Override
    public ExtraMenuAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(mContext);
        final View view = inflater.inflate(R.layout.item_dialog_menu_extra, parent, false);
        return new ExtraMenuAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final SezioneProdotto sezioneProdotto = getItem(position);
        if (sezioneProdotto != null) {
            // The description is lowercased and then passed to WycashController.myCapitalize for
            // display.
            holder.txtProdotto.setText(WycashController.myCapitalize(sezioneProdotto.getProdotto().getDescrizione().toLowerCase(Locale.getDefault())));
            holder.checkBox.setChecked(sezioneProdotto.isChecked());
            holder.txtImporto.setText(Utils.decimalFormat(sezioneProdotto.getExtra()));
            // The row's position is stored so onClick can toggle the matching visible item.
            holder.rowSearchItem.setTag(position);
            holder.rowSearchItem.setOnClickListener(this);
        }
    }

    /**
     * Ids are visible positions, so they do not follow an item when filtering changes the list.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    protected class ViewHolder extends RecyclerView.ViewHolder {

        private final AppCompatTextView txtProdotto, txtImporto;
        private final AppCompatCheckBox checkBox;
        private final LinearLayout rowSearchItem;

        public ViewHolder(View itemView) {
            super(itemView);
            txtProdotto = itemView.findViewById(R.id.txtProdotto);
            txtImporto = itemView.findViewById(R.id.txtImporto);
            checkBox = itemView.findViewById(R.id.checkExtraSez);
            rowSearchItem = itemView.findViewById(R.id.rowSearchItem);
        }
    }
}
