/*
 * Splits a bill total across a chosen number of rows, keeping amounts typed by hand and sharing
 * what is left evenly among the other rows. It then rebuilds one ItemContoView per row inside the
 * given LinearLayout. updateTotali is the central call: it recomputes the ItemContoRomana list and
 * recreates every view, so views and rows share indexes until the next call. Row views report
 * checkbox taps, button clicks and spinner choices back here. The row index comes from the view's
 * tag; checkbox taps flip the row's selection, and the other buttons are passed on to the caller's
 * listeners.
 */
package it.obvedor.wycash.adapters;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;

import com.google.common.collect.Collections2;

import it.brasabex.utilslibrary.Precision;
import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.R;
import it.obvedor.wycash.gui.ItemContoView;
import it.obvedor.wycash.models.ItemContoRomana;
import it.obvedor.wycash.models.VenditaVoceGenerica;

import java.math.BigDecimal;
import java.util.ArrayList;

public class ContoRomanaAdapter implements View.OnClickListener, AdapterView.OnItemSelectedListener {

    private final Context mContext;
    private final View.OnClickListener handlerCheck;
    private final View.OnClickListener handlerAddVoce;
    private final View.OnClickListener handlerEditImporto;
    private final LinearLayout lista;
    private final ArrayList<ItemContoRomana> itemContoRomanas;
    /**
     * Same list instance the caller passed in; updateVociGeneriche clears and refills it in place,
     * so the caller's list changes too. Spinner positions index into it.
     */
    private final ArrayList<VenditaVoceGenerica> listaVoceGenerica;
    private final ArrayList<ItemContoView> itemContoViews;
    private ArrayAdapter<String> adapterSpinner;
    private VenditaVoceGenerica voceBase;

    public ContoRomanaAdapter(LinearLayout lista, Context mContext, VenditaVoceGenerica voceBase, ArrayList<String> list, ArrayList<VenditaVoceGenerica> listaVoceGenerica, View.OnClickListener handler, View.OnClickListener handlerAddVoce, View.OnClickListener handlerEditImporto) {
        this.mContext = mContext;
        this.handlerCheck = handler;
        this.handlerAddVoce = handlerAddVoce;
        this.handlerEditImporto = handlerEditImporto;
        itemContoRomanas = new ArrayList<>();
        this.listaVoceGenerica = listaVoceGenerica;
        this.voceBase = voceBase;
        this.lista = lista;
        this.itemContoViews = new ArrayList<>();
        this.adapterSpinner = new ArrayAdapter<>(mContext, R.layout.item_spinner, list);
    }

    public void setVoceBase(VenditaVoceGenerica voceBase) {
        this.voceBase = voceBase;
    }

    public void updateVociGeneriche(ArrayList<VenditaVoceGenerica> list) {
        listaVoceGenerica.clear();
        listaVoceGenerica.addAll(list);
    }

    public void updateLista(ArrayList<String> list) {
        // Existing row views get the new adapter at once; rows built later by updateTotali pick it
        // up from the field.
        adapterSpinner = new ArrayAdapter<>(mContext, R.layout.item_spinner, list);
        for (ItemContoView itemContoView : itemContoViews) {
            itemContoView.updateAdapter(adapterSpinner);
        }
    }

    public int getRowEdit() {
        int edit = 0;
        if (itemContoRomanas != null && !itemContoRomanas.isEmpty()) {
            for (ItemContoRomana romana : itemContoRomanas) {
                if (romana.isEditTotale())
                    edit++;
            }
        }
        return edit;
    }

    public void removeSelect() {
        for (int x = 0; x < itemContoRomanas.size(); x++) {
            if (itemContoRomanas.get(x).isSelected()) {
                itemContoRomanas.remove(x);
                // Step back after removing so the element that shifted into slot x is checked too.
                // Views are not rebuilt here; updateTotali does that.
                x--;
            }
        }
    }

    /**
     * Funzione che genera una lista di @ItemContoRomana in base al totale passato come parametro e alle quantità specificate
     *
     * @param total Il valore del totale
     * @param qt    La quantità
     */
    public double updateTotali(double total, int qt, boolean isAddItem) {
        int rowEdit = 0;
        double importo;
        // First pass: residuo is what remains after subtracting every hand-edited row; e.g. total
        // 100 with one row edited to 40 leaves 60 for the others.
        double residuo = total;
        if (itemContoRomanas != null && !itemContoRomanas.isEmpty()) {
            for (ItemContoRomana romana : itemContoRomanas) {
                if (romana.isEditTotale()) {
                    residuo = residuo - romana.getTotale();
                    rowEdit++;
                }
            }
        }
        // on reset the whole original total is split again
        if ((rowEdit >= qt && residuo > 0) || residuo < 0) {
            // Reached when hand edits fill all qt rows while money is still left over, or when
            // they exceed the total; those edits are discarded and the rows are rebuilt from
            // scratch.
            rowEdit = 0;
            itemContoRomanas.clear();
            isAddItem = true;
        } else {
            total = residuo;
        }
        // Share per unedited row, rounded half up to two decimals; 60 over 2 free rows gives 30.
        // When no free rows remain the share is 0.
        importo = (qt - rowEdit) == 0 ? 0 : Precision.round(total / (qt - rowEdit), 2, BigDecimal.ROUND_HALF_UP);
        // Amount lost to rounding, later added to one row; negative when rounding went up, e.g. 20
        // over 3 gives 6.67 each and diff −0.01.
        double diff = Utils.substract(total, (qt - rowEdit) * importo);
        if (isAddItem) {
            // Adding rebuilds the list: hand-edited rows are kept in order and new rows at the
            // share are appended until there are qt rows; none are added when the share is 0.
            ArrayList<ItemContoRomana> newList = new ArrayList<>(Collections2.filter(itemContoRomanas, ItemContoRomana::isEditTotale));
            itemContoRomanas.clear();
            itemContoRomanas.addAll(newList);
            if (importo > 0)
                for (int a = 0; a < (qt - newList.size()); a++)
                    itemContoRomanas.add(new ItemContoRomana(importo, voceBase));
        } else {
            if (importo > 0) {
                // When qt shrinks, every edited row is kept and the first unedited rows fill the rest.
                if (qt < itemContoRomanas.size()) {
                    ArrayList<ItemContoRomana> tempList = new ArrayList<>();
                    // The post-decrement in the loop lets exactly free unedited rows through, in
                    // list order.
                    int free = qt - rowEdit;
                    for (ItemContoRomana romana : itemContoRomanas)
                        if (romana.isEditTotale() || free-- > 0)
                            tempList.add(romana);
                    itemContoRomanas.clear();
                    itemContoRomanas.addAll(tempList);
                } else if (qt > itemContoRomanas.size()) {
                    int aQt = qt - itemContoRomanas.size();
                    for (int x = 0; x < aQt; x++)
                        itemContoRomanas.add(new ItemContoRomana(importo, voceBase));
                }
            }
            for (ItemContoRomana romana : itemContoRomanas) {
                if (!romana.isEditTotale())
                    romana.setTotale(importo);
            }
        }
        // The rounding remainder goes onto the last row not edited by hand so the rows add up to
        // the total. With 10 split three ways that row becomes 3.34.
        int last = getItemCount() - 1;
        // Walk back past hand-edited rows; if every row is edited, last ends at −1 and diff is
        // dropped.
        while (last >= 0 && itemContoRomanas.get(last).isEditTotale())
            last--;
        if (diff != 0 && last >= 0)
            itemContoRomanas.get(last).setTotale(itemContoRomanas.get(last).getTotale() + diff);

        // All views are recreated so each ItemContoView's index matches its row's position, which
        // the click and spinner handlers rely on.
        itemContoViews.clear();
        lista.removeAllViews();
        int x = 0;
        for (ItemContoRomana romana : itemContoRomanas) {
            ItemContoView itemContoView = new ItemContoView(mContext, x++, romana, adapterSpinner);
            itemContoView.setOnItemSelectedListener(this);
            itemContoView.setOnClickListener(this);
            itemContoViews.add(itemContoView);
            lista.addView(itemContoView);
        }
        return importo;
    }

    public ItemContoRomana getItem(long pos) {
        if (pos < getItemCount())
            return itemContoRomanas.get((int) pos);
        return null;
    }

    public ArrayList<ItemContoRomana> getCheckItems() {
        // Copies the selected rows into a new list, so changing that list does not touch the
        // adapter's rows.
        return new ArrayList<>(Collections2.filter(itemContoRomanas, ItemContoRomana::isSelected));
    }

    public int getItemCount() {
        if (itemContoRomanas != null)
            return itemContoRomanas.size();
        return 0;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btAddVoce:
                if (handlerAddVoce != null)
                    handlerAddVoce.onClick(v);
                break;
            case R.id.chkBox:
                // The tag is read as the row index; the selection flips before the caller's
                // listener runs, so that listener sees the new state.
                itemContoRomanas.get((int)v.getTag()).setSelected(!itemContoRomanas.get((int)v.getTag()).isSelected());
                if (handlerCheck != null) {
                    handlerCheck.onClick(v);
                }
                break;
            case R.id.btEditImporto:
                if (handlerEditImporto != null)
                    handlerEditImporto.onClick(v);
                break;
            default:
                break;
        }
    }

    public double getDoubleCheck() {
        double selectedImporto = 0;
        for (ItemContoRomana itemContoRomana: getCheckItems()) {
            selectedImporto = selectedImporto + itemContoRomana.getTotale();
        }
        return selectedImporto;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The spinner's tag is read as the row index and position picks the entry of
        // listaVoceGenerica, so the spinner's strings must be in the same order as that list.
        if (parent.getTag() != null) {
            if (getItem((int) parent.getTag()) != null) {
                getItem((int) parent.getTag()).setVenditaVoceGenerica(listaVoceGenerica.get(position));
                itemContoViews.get((int) parent.getTag()).updateSpinner();
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) { }

}
