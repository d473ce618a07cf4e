/*
 * RecyclerView adapter that lists Variante rows, each with a three-state selection (UNCHECK,
 * POSITIVE, NEGATIVE), a search filter and an optional delete button for custom variants. The full
 * list is in varianti and the shown rows are in filtered. Every change to the list or to a
 * selection calls filterArray with the stored search text, which rebuilds filtered and redraws the
 * list. Row button clicks come back to this adapter's onClick. It checks that importoVariante plus
 * the current selection total will not go below zero, changes the state, then forwards the click
 * to the external handler.
 */
package it.obvedor.wycash.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.common.collect.Collections2;

import it.brasabex.utilslibrary.Precision;
import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.R;
import it.obvedor.wycash.controllers.MessageController;
import it.obvedor.wycash.database.data.DBHandler;
import it.obvedor.wycash.dialogs.custom.ConfirmDialog;
import it.obvedor.wycash.evalue.DialogType;
import it.obvedor.wycash.models.ItemCfFrazVar;
import it.obvedor.wycash.models.risto.Variante;
import it.obvedor.wycash.models.risto.Variante.CheckType;
import it.obvedor.wycash.models.users.Cassiere;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;
import java.math.BigDecimal;

public class VariantiAdapter extends RecyclerView.Adapter<VariantiAdapter.ViewHolder> implements View.OnClickListener {

    /**
     * Adapter positions index this list, not varianti; the constructor makes it the same list
     * object as varianti until filterArray first runs.
     */
    private ArrayList<Variante> filtered;
    private final Context mContext;
    private ArrayList<Variante> varianti;
    private final Cassiere cassiere;
    private final DBHandler dbHandler;
    private final View.OnClickListener handler;
    /**
     * Base amount used by onClick: importoVariante plus the selection total must stay at or above
     * zero after a change.
     */
    private final double importoVariante;
    /**
     * May be null; amounts are scaled by it only when getConfVariante() is 1.
     */
    private final ItemCfFrazVar cf;
    /**
     * Count of variants in NEGATIVE state whose importo is above 0 and whose negativo is 1;
     * updateItems, updateCheckItem and removeItem keep it current.
     */
    private int countLessVarianti=0;

    /**
     * Last search text, reapplied after every change so the filter survives updates.
     */
    private CharSequence charSequence = "";

    public VariantiAdapter(Context context, ArrayList<Variante> varianti, Cassiere utente, View.OnClickListener handler, ItemCfFrazVar cf, double importoVariante) {
        mContext = context;
        this.varianti = varianti;
        this.filtered = varianti;
        cassiere = utente;
        dbHandler = DBHandler.getInstance(context);
        this.handler = handler;
        this.importoVariante = importoVariante;
        this.cf = cf;
    }

    /**
     * Copies the selection state from the current list onto the new one, matching by id and
     * personalizzata flag, and rebuilds the negative count from the matched items only; the inner
     * loop stops at the first match.
     */
    public void updateItems(ArrayList<Variante> varianti) {
        ArrayList<Variante> checkItems = getCheckItems();
        countLessVarianti=0;
        for (Variante check : checkItems) {
            for (Variante variante : varianti) {
                if (variante.getId() == check.getId() && (variante.isPersonalizzata() == check.isPersonalizzata())) {
                    variante.setChecked(check.getChecked());
                    if (variante.getChecked().equals(CheckType.NEGATIVE) && (variante.getImporto()>0 && variante.getNegativo() == 1)) {
                        countLessVarianti++;
                    }
                    break;
                }
            }
        }
        this.varianti = varianti;
        filterArray(charSequence);
    }

    public void updateCheckItem(int position, CheckType checked) {
        // The position refers to filtered, so indexOf maps it back to the same object in the full
        // list.
        int index = varianti.indexOf(filtered.get(position));
        // Only negative-capable variants with a positive amount are counted: leaving NEGATIVE
        // decrements the count and setting NEGATIVE increments it.
        if (varianti.get(index).getImporto()>0 && varianti.get(index).getNegativo() == 1) {
            if (varianti.get(index).getChecked().equals(CheckType.NEGATIVE) && !checked.equals(CheckType.NEGATIVE)) {
                countLessVarianti--;
            }
            else if(checked.equals(CheckType.NEGATIVE)) {
                countLessVarianti++;
            }
        }
        varianti.get(index).setChecked(checked);
        filterArray(charSequence);
    }

    public void addItem(Variante variante) {
        varianti.add(variante);
        filterArray(charSequence);
    }

    public void removeItem(Variante product) {
        // Uncounts the variant before removal if it was counted.
        if(product.getImporto()>0 && product.getNegativo() == 1 && product.getChecked().equals(CheckType.NEGATIVE)) {
            countLessVarianti--;
        }
        varianti.remove(product);
        filterArray(charSequence);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_dialog_varianti, viewGroup, false);
        return new ViewHolder(view);
    }

    public Variante getItem(long position) {
        // Positions past the end of filtered return null, which onBindViewHolder skips.
        if (position < getItemCount()) {
            return filtered.get((int) position);
        }
        return null;
    }

    public ArrayList<Variante> getCheckItems() {
        // Built from the full list, so selections hidden by the search are included; the result is
        // a new list.
        return new ArrayList<>(Collections2.filter(varianti, variante -> !variante.getChecked().equals(CheckType.UNCHECK)));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Variante variante = getItem(position);
        if (variante != null) {
            holder.txtVariante.setText(variante.getDescrizione());
            switch (variante.getChecked()) {
                case UNCHECK:
                    holder.btNegative.setActivated(false);
                    holder.btPositive.setActivated(false);
                    break;
                case NEGATIVE:
                    holder.btNegative.setActivated(true);
                    holder.btPositive.setActivated(false);
                    break;
                case POSITIVE:
                    holder.btNegative.setActivated(false);
                    holder.btPositive.setActivated(true);
                    break;
                default:
                    break;
            }
            // Holders are recycled, so background and amount colour are reset on every bind;
            // otherwise a previous negative row's highlight and red amount would remain.
            holder.row.setBackgroundColor(mContext.getResources().getColor(R.color.transparent, mContext.getTheme()));
            holder.txtImporto.setText(Utils.decimalFormat(variante.getImporto()));
            holder.txtId.setText(String.valueOf(variante.getId()));
            holder.txtImporto.setTextColor(mContext.getResources().getColor(R.color.WyDarkGray, mContext.getTheme()));
            // The negative label shows only when the amount is non-zero and negativo is set; in
            // NEGATIVE state the amount gets a leading minus sign, a yellow row and red text.
            if (variante.getImporto() == 0 || variante.getNegativo()==0) {
                holder.txtNegativa.setVisibility(View.INVISIBLE);
            } else {
                holder.txtNegativa.setVisibility(View.VISIBLE);
                if (variante.getChecked().equals(CheckType.NEGATIVE)) {
                    holder.row.setBackgroundColor(mContext.getResources().getColor(R.color.WyLightYello, mContext.getTheme()));
                    holder.txtImporto.setText(String.format("-%s", Utils.decimalFormat(variante.getImporto())));
                    holder.txtImporto.setTextColor(mContext.getResources().getColor(R.color.DarkRed, mContext.getTheme()));
                }
            }
            holder.btNegative.setOnClickListener(this);
            holder.btPositive.setOnClickListener(this);
            // The tag holds the position in filtered, which onClick reads back to find the
            // variant.
            holder.btPositive.setTag(position);
            holder.btNegative.setTag(position);
            // Delete is offered only for custom variants and only to cashiers allowed to delete
            // them.
            if (variante.isPersonalizzata() && cassiere.getFlagEliminaVarianti()) {
                holder.btElimina.setVisibility(View.VISIBLE);
                holder.btElimina.setOnClickListener(this);
                holder.btElimina.setTag(position);
            } else {
                holder.btElimina.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Sommatoria importo delle varianti selezionate
     */
    public double getTotaleVariantiSelected() {
        // Sums over the full list with scaled amounts. A NEGATIVE variant with negativo 0 adds
        // nothing. Example with no cf: POSITIVE 2.00 plus NEGATIVE 1.00 with negativo 1 gives
        // 1.00.
        double total = 0;
        for (Variante va : varianti) {
            if (va.getChecked().equals(CheckType.POSITIVE)) {
                total += calculateTotVarianteWithFrazionamento(va.getImporto());
            } else if (va.getChecked().equals(CheckType.NEGATIVE) && va.getNegativo() == 1) {
                total -= calculateTotVarianteWithFrazionamento(va.getImporto());
            }
        }
        return total;
    }


    private double calculateTotVarianteWithFrazionamento(double importo) {
        if(cf == null || cf.getConfVariante() != 1) {
            return importo;
        }
        // Scales the amount by frazionato/frazionamento and rounds half up. Example: 2.50 with 1/4
        // gives 0.625, which rounds to 0.6 for mode 1, 1 for mode 2 and 0.63 otherwise.
        double rapporto = ((double)cf.getFrazionato()) / cf.getFrazionamento();
        switch (cf.getConfArrondamento()){
            case 1:
                return Precision.round(importo * rapporto,1,BigDecimal.ROUND_HALF_UP);
            case 2:
                return Precision.round(importo * rapporto,0,BigDecimal.ROUND_HALF_UP);
            default:
                return Precision.round(importo * rapporto,2,BigDecimal.ROUND_HALF_UP);
        }
    }

    /**
     * Gestione onclick degli elementi della lista
     */
    @Override
    public void onClick(View view) {
        int position = (int) view.getTag();
        Variante pos = getItem(position);
        // The total is taken before the change and is used in the checks below.
        double selectedTot = getTotaleVariantiSelected();
        switch (view.getId()) {
            case R.id.btNegative:
                // A NEGATIVE variant goes back to UNCHECK. An UNCHECK variant with negativo 0
                // becomes NEGATIVE without a check, since it does not change the total. Otherwise
                // the scaled amount is subtracted from base plus total and the result must be at
                // least zero. Switching a negative-capable variant from POSITIVE removes the plus
                // and adds the minus, so the amount counts twice. Example: base 5, total 1 from
                // this variant at 1.00 gives 6 − 2 = 4, so the change is allowed.
                double impFraz = calculateTotVarianteWithFrazionamento(pos.getImporto());
                if (pos.getChecked().equals(CheckType.NEGATIVE)) {
                    updateCheckItem(position, CheckType.UNCHECK);
                } else if((pos.getChecked().equals(CheckType.UNCHECK) && pos.getNegativo()==0)||Utils.substract(importoVariante + selectedTot, pos.getChecked().equals(CheckType.POSITIVE)&& pos.getNegativo()==1 ? impFraz * 2 : impFraz) >= 0) {
                    updateCheckItem(position, CheckType.NEGATIVE);
                } else {
                    MessageController.generateMessage(mContext, cassiere, DialogType.WARNING, "Impossibile aggiornare la variante", null);
                }
                break;
            case R.id.btPositive:
                // UNCHECK or NEGATIVE moves to POSITIVE without a check because the total can only
                // rise. Unchecking a POSITIVE variant lowers the total, so the same non-negative
                // check applies.
                if (!pos.getChecked().equals(CheckType.POSITIVE)) {
                    updateCheckItem(position, CheckType.POSITIVE);
                } else if (Utils.substract(importoVariante + selectedTot, calculateTotVarianteWithFrazionamento(pos.getImporto())) >= 0) {
                    updateCheckItem(position, CheckType.UNCHECK);
                } else {
                    MessageController.generateMessage(mContext, cassiere, DialogType.WARNING, "Impossibile aggiornare la variante", null);
                }
                break;
            case R.id.btEliminaPersonallizate:
                // The row is removed and the handler called only if the database delete reports
                // success; the early return stops the handler from firing before the user
                // confirms.
                ConfirmDialog dialog = new ConfirmDialog(mContext, "Attenzione", "Vuoi eliminare la variente personalizzata selezionata?");
                dialog.setPositiveButton("Conferma",v->{
                    if (dbHandler.deleteVariantiPersonalizzata(pos.getId())) {
                        removeItem(pos);
                        handler.onClick(view);
                    }
                });
                dialog.setNegativeButton("Annulla",null);
                dialog.show();
                return;
            default:
                break;
        }
        // Reached after every button click except delete, including refused changes that only
        // showed a warning.
        handler.onClick(view);
    }

    public int getCountLessVarianti() {
        return countLessVarianti;
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so they change whenever filtering or sorting reorders the rows.
        return position;
    }

    @Override
    public int getItemCount() {
        if (filtered==null||filtered.isEmpty()) {
            return 0;
        }
        return filtered.size();
    }

    /**
     * Filtro caratteri inseriti nella searchbar al cambiamento di testo
     *
     * @param s stringa da cercare
     */
    public void filterArray(CharSequence s) {
        charSequence = s;
        // Keeps variants whose description contains the search text upper-cased in the default
        // locale. Any variant not in UNCHECK state is also kept whatever the text, so selections
        // never disappear from view.
        filtered = new ArrayList<>(Collections2.filter(varianti, variante -> variante.getDescrizione().contains(charSequence.toString().toUpperCase(Locale.getDefault())) || !variante.getChecked().equals(CheckType.UNCHECK)));
        notifyDataSetChanged();
    }

    /**
     * @param comparator comparatore per l'ordinamento array
     */
    public void sortArray(Comparator<Variante> comparator) {
        // Both lists are sorted so the order survives the next filterArray, which rebuilds
        // filtered from varianti.
        Collections.sort(filtered, comparator);
        Collections.sort(varianti, comparator);
        this.notifyDataSetChanged();
    }

    protected class ViewHolder extends RecyclerView.ViewHolder {
        private final LinearLayout row;
        private final AppCompatTextView txtId;
        private final AppCompatTextView txtVariante;
        private final AppCompatTextView txtNegativa;
        private final AppCompatTextView txtImporto;
        private final ImageButton btElimina;
        private final AppCompatButton btPositive;
        private final AppCompatButton btNegative;


        public ViewHolder(View view) {
            super(view);
            row = view.findViewById(R.id.rowVariante);
            txtId = view.findViewById(R.id.txtCodice);
            txtVariante = view.findViewById(R.id.txtVariante);
            txtNegativa = view.findViewById(R.id.txtNegativo);
            txtImporto = view.findViewById(R.id.txtImporto);
            btElimina = view.findViewById(R.id.btEliminaPersonallizate);
            btPositive = view.findViewById(R.id.btPositive);
            btNegative = view.findViewById(R.id.btNegative);
            // Buttons are enabled once per holder from the cashier's add and remove permissions; a
            // disabled button never delivers its click.
            btNegative.setEnabled(cassiere.getFlagRemoveVariante());
            btPositive.setEnabled(cassiere.getFlagAddVariante());
        }

    }
}
