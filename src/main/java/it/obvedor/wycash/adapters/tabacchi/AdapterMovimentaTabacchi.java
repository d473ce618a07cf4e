/*
 * Shows the lines of a tobacco order in a RecyclerView and lets the user mark lines as fulfilled,
 * tracking the kg fulfilled for each line. The adapter keeps the caller's full list and a filtered
 * list. Positions coming from the widget index the filtered list, while check state, counts and
 * totals work on the full list. The constructor loads barcodes for the initial products once, so
 * filterArray can match a scanned code. Taps on a row or its checkbox go through onClick, which
 * updates the selection or check state, forwards the tap to the optional listener and redraws the
 * affected rows. addItem, removeItem and updateItem reapply the last filter text.
 */
package it.obvedor.wycash.adapters.tabacchi;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.common.collect.Collections2;
import com.google.common.collect.Iterables;

import it.brasabex.utilslibrary.Precision;
import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.R;
import it.obvedor.wycash.database.data.DBHandler;
import it.obvedor.wycash.models.OrdineTabacchi;
import it.obvedor.wycash.models.products.Barcode;

import java.util.ArrayList;
import java.util.Locale;
import java.math.BigDecimal;

public class AdapterMovimentaTabacchi extends RecyclerView.Adapter<AdapterMovimentaTabacchi.ViewHolder> implements View.OnClickListener{
    private final ArrayList<OrdineTabacchi> prodottosTabacchi;
    private final Context mContext;
    private final View.OnClickListener mListner;
    private final  DBHandler dbHandler;
    /**
     * selected is a position in the filtered list, with -1 meaning none.
     */
    private int selected = -1, oldSelected = -1;
    /**
     * Starts as the same list object as the full list until filterArray builds a separate copy.
     */
    private ArrayList<OrdineTabacchi> filtered;
    /**
     * The last filter text, reapplied after every add, remove or update.
     */
    private CharSequence charSequence = "";
    /**
     * Loaded only in the constructor from the initial items. It stays null when that list is null
     * or empty, which turns off barcode matching in filterArray.
     */
    private ArrayList<Barcode> barcodes;


    public AdapterMovimentaTabacchi(Context mContext, ArrayList<OrdineTabacchi> prodottosTabacchi, View.OnClickListener onClickListener) {
        this.mContext = mContext;
        this.dbHandler = DBHandler.getInstance(mContext);
        this.prodottosTabacchi = prodottosTabacchi;
        this.filtered = prodottosTabacchi;
        this.mListner = onClickListener;
        this.barcodes = null;
        if(prodottosTabacchi != null && !prodottosTabacchi.isEmpty()){
            // Ids are joined with a leading comma that substring(1) then drops; ids 12 and 40 give
            // ",12,40", which becomes "12,40".
            StringBuilder ids = new StringBuilder();

            for(OrdineTabacchi ord : prodottosTabacchi)
                ids.append(",").append(ord.getIdProdotto());

            barcodes = dbHandler.getAllBarcodeByProductIds(ids.substring(1));
        }
    }

    public AdapterMovimentaTabacchi(Context mContext, ArrayList<OrdineTabacchi> prodottosTabacchi) {
        this(mContext, prodottosTabacchi, null);
    }

    /**
     * Returns false at the first line whose ordered kg is above zero, and true otherwise,
     * including for an empty list.
     */
    public  boolean getAllEvaso(){
        for(OrdineTabacchi ord : this.prodottosTabacchi){
            if(ord.getKg() > 0)
                return false;
        }
        return true;
    }

    /**
     * pos is a filtered position, mapped to the full list through indexOf, which finds the first
     * equal element. Checking a line sets its kg fulfilled to the full ordered kg, and unchecking
     * sets it to 0.
     */
    public void updateCheckItem(int pos){
        int index = prodottosTabacchi.indexOf(filtered.get(pos));
       if(!prodottosTabacchi.get(index).isChecked())
           prodottosTabacchi.get(index).setKgEvasi(prodottosTabacchi.get(index).getKg());
       else
           prodottosTabacchi.get(index).setKgEvasi(0);

       prodottosTabacchi.get(index).setChecked(!prodottosTabacchi.get(index).isChecked());
    }

    /**
     * filterArray rebuilds the filtered list and notifies the widget, so the new line shows only
     * if it matches the current text.
     */
    public void addItem(OrdineTabacchi tabacchi){
        prodottosTabacchi.add(tabacchi);
        filterArray(charSequence);
    }


    public void removeItem(OrdineTabacchi tabacchi){
        prodottosTabacchi.remove(tabacchi);
        filterArray(charSequence);
    }

    @NonNull
    @Override
    public AdapterMovimentaTabacchi.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_row_movimenti_tabacchi, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Only records the position; the caller or onClick has to trigger the redraw.
     */
    public void setSelected(int pos){
        oldSelected = this.selected;
        this.selected = pos;
    }

    /**
     * Returns the live full list, so changes made through it bypass the filter until filterArray
     * runs again.
     */
    public ArrayList<OrdineTabacchi> getItems(){
        return this.prodottosTabacchi;
    }

    public ArrayList<OrdineTabacchi> getItemsFiltered(){ return this.filtered; }

    /**
     * pos indexes the filtered list; a long is accepted and narrowed to int after the bounds
     * check.
     */
    public OrdineTabacchi getItem(long pos){
        if (pos >= 0 && pos < getItemCount())
            return filtered.get((int)pos);

        return null;
    }


    @Override
    public void onBindViewHolder(@NonNull AdapterMovimentaTabacchi.ViewHolder holder, int position) {
        OrdineTabacchi item = getItem(position);
        if(item != null){
            // Lines with no ordered kg are greyed out and their checkbox made unclickable; no
            // click listener is attached in this branch.
            if(item.getKg() == 0){
                holder.ll.setBackgroundColor(mContext.getResources().getColor(R.color.WyGrayTransparent, mContext.getTheme()));
                holder.checkBox.setClickable(false);
                holder.codice.setTextColor(mContext.getResources().getColor(R.color.WyDarkGray, mContext.getTheme()));
                holder.descrizione.setTextColor(mContext.getResources().getColor(R.color.WyDarkGray, mContext.getTheme()));
                holder.kgEvasi.setTextColor(mContext.getResources().getColor(R.color.WyDarkGray, mContext.getTheme()));
                holder.pzEvasi.setTextColor(mContext.getResources().getColor(R.color.WyDarkGray, mContext.getTheme()));
                holder.kgOrdine.setTextColor(mContext.getResources().getColor(R.color.WyDarkGray, mContext.getTheme()));
            }
            else {
                // Only orderable lines get the selection highlight. Their row and checkbox are
                // tagged with the position that onClick reads back.
                holder.ll.setBackgroundColor(mContext.getResources().getColor(position == selected ? R.color.selectRow : R.color.transparent, mContext.getTheme()));
                holder.ll.setOnClickListener(this);
                holder.checkBox.setOnClickListener(this);
                holder.ll.setTag(position);
                holder.checkBox.setTag(position);
                holder.checkBox.setClickable(true);
                holder.codice.setTextColor(mContext.getResources().getColor(R.color.Black, mContext.getTheme()));
                holder.descrizione.setTextColor(mContext.getResources().getColor(R.color.Black, mContext.getTheme()));
                holder.kgEvasi.setTextColor(mContext.getResources().getColor(R.color.Black, mContext.getTheme()));
                holder.pzEvasi.setTextColor(mContext.getResources().getColor(R.color.Black, mContext.getTheme()));
                holder.kgOrdine.setTextColor(mContext.getResources().getColor(R.color.Black, mContext.getTheme()));
            }

            holder.codice.setText(item.getCodice());
            holder.descrizione.setText(item.getDescrizione());
            holder.descrizione.setPadding(5, 0, 5, 0);
            holder.kgOrdine.setText(Utils.threeDecimalFormat(item.getKg()));
            // Pieces are kg fulfilled divided by getMol, rounded half-up to one decimal and then
            // truncated by the int cast. For example, 2.0 / 0.4 gives 5.0, shown as 5, and 1.0 /
            // 0.3 gives 3.3, shown as 3.
            holder.kgEvasi.setText(Utils.threeDecimalFormat(item.getKgEvasi()));
            // rounding mode 4 = half up
            holder.pzEvasi.setText(String.valueOf((int)Precision.round(item.getKgEvasi() / item.getMol(), 1, BigDecimal.ROUND_HALF_UP)));
            holder.checkBox.setChecked(item.isChecked());
        }
    }

    @Override
    public void onClick(View view) {
        // The old selected row is redrawn first so its highlight clears before the selection
        // moves. A row tap (LinearLayout) changes the selection, a checkbox tap toggles the check,
        // and the clicked row is redrawn last.
        notifyItemChanged(selected);
        if(view instanceof LinearLayout)
            setSelected((Integer)view.getTag());
        else if (view instanceof AppCompatCheckBox)
            updateCheckItem((Integer)view.getTag());

        if(mListner != null)
            mListner.onClick(view);

        notifyItemChanged((Integer)view.getTag());
    }

    /**
     * Reports -1 when a narrower filter has left the stored selection past the end of the filtered
     * list.
     */
    public int getSelected(){
        if(selected >= 0 && selected < getItemCount())
            return selected;
        return -1;
    }

    // 0 = all checked, 1 = some checked, 2 = none checked
    public int checkAllSelected(){
        // Counts over the full list, ignoring the filter. An empty list returns 0, because 0
        // checked equals a size of 0.
        int count = getOrdineChecked().size();

        if(count == prodottosTabacchi.size())
            return 0;
       else if(count > 0)
            return 1;
        else
            return 2;
    }

    /**
     * Scans the full list, so checked lines hidden by the filter are included.
     */
    public ArrayList<OrdineTabacchi> getOrdineChecked(){
        ArrayList<OrdineTabacchi> ordineChecked = new ArrayList<>();

        for(OrdineTabacchi ord : prodottosTabacchi){
            if(ord.isChecked())
                ordineChecked.add(ord);
        }

        return ordineChecked;
    }

    /**
     * Sums kg fulfilled over checked lines only; for example, two checked lines with 1.5 and 0.75
     * give 2.25.
     */
    public double getTotaleOrdini(){
        double kgTotali = 0;
        for(OrdineTabacchi ord : prodottosTabacchi){
            if(ord.isChecked())
                kgTotali += ord.getKgEvasi();
        }

        return kgTotali;
    }

    /**
     * Lines with zero ordered kg are always unchecked, and their kg fulfilled is left unchanged.
     * For every other line, true checks it and fills kg fulfilled with the ordered kg only where
     * it was 0, so partial quantities survive. False unchecks the line and zeroes its kg
     * fulfilled.
     */
    public void updateAllCheckItem(boolean receiver){
          for(OrdineTabacchi ord : prodottosTabacchi){
              if(ord.getKg() == 0){
                  ord.setKgEvasi(ord.getKgEvasi());
                  ord.setChecked(false);
              }else{
                  if(receiver){
                      if(ord.getKgEvasi() == 0)
                          ord.setKgEvasi(ord.getKg());
                  }
                  else
                      ord.setKgEvasi(0);

                  ord.setChecked(receiver);
              }
          }

          notifyDataSetChanged();
    }

    /**
     * selected indexes the filtered list, so the returned line is the one the user sees
     * highlighted.
     */
    public OrdineTabacchi getItemSelected() {
        if(selected >= 0 && selected < getItemCount())
            return filtered.get(selected);
        return null;
    }

    /**
     * position indexes the full list, and an in-range position is replaced in place. Position
     * equal to the size appends, and a larger one makes ArrayList.add throw
     * IndexOutOfBoundsException.
     */
    public void updateItem(OrdineTabacchi ordineTabacchi, int position) {
        if(position >= 0 && position < prodottosTabacchi.size())
            prodottosTabacchi.remove(position);

        prodottosTabacchi.add(position, ordineTabacchi);
        filterArray(charSequence);
    }


    /**
     * Caches the row's views, looked up once when the holder is created.
     */
    protected class ViewHolder extends RecyclerView.ViewHolder{
        private final AppCompatTextView codice, descrizione, kgOrdine, kgEvasi, pzEvasi;
        private final AppCompatCheckBox  checkBox;
        private final LinearLayout ll;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            ll = itemView.findViewById(R.id.lltc);
            codice = itemView.findViewById(R.id.tcCodice);
            descrizione = itemView.findViewById(R.id.tcDescrizione);
            kgOrdine = itemView.findViewById(R.id.lbKgOrdine);
            kgEvasi = itemView.findViewById(R.id.lbKgEvasi);
            pzEvasi = itemView.findViewById(R.id.lbPzEvasi);
            checkBox = itemView.findViewById(R.id.chkBoxSelected);

        }
    }

    /**
     * Returns -1, not 0, when the full list is null or empty.
     */
    public int getItemCountNotFiltered() {
        if(prodottosTabacchi != null && !prodottosTabacchi.isEmpty())
            return prodottosTabacchi.size();
        return -1;
    }

    @Override
    public int getItemCount() {
        // A null or empty filtered list counts as zero rows.
        if(filtered != null && !filtered.isEmpty())
            return filtered.size();
        return 0;
    }

    /**
     * The text is first matched exactly, ignoring case, against the loaded barcodes, and the first
     * hit supplies a product id. A line is kept if its description contains the uppercased text,
     * if its code contains the text as typed (case-sensitive), or if its id equals that product
     * id. An empty text matches every line, because contains("") is always true.
     */
    public void filterArray(CharSequence s){
        this.charSequence = s;
        long barcode = -1;

        if(barcodes != null) {
            Barcode b = Iterables.find(barcodes,
                    barcode1 -> barcode1.getBarcode().equalsIgnoreCase(charSequence.toString()),
                    null);

            if(b != null)
                barcode = b.getIdProdotto();
        }
        // The lambda below needs an effectively final copy of the matched product id, which stays
        // -1 when no barcode matched.
        final long finalBarcode = barcode;
        filtered = new ArrayList<>(Collections2.filter(prodottosTabacchi,
                prod -> prod.getDescrizione().contains(s.toString().toUpperCase(Locale.getDefault())) ||
                        (prod.getCodice().contains(s)) ||
                        (barcodes != null && finalBarcode == prod.getIdProdotto())));
        notifyDataSetChanged();
    }
}
