/*
 * Lists Venban sales records as selectable rows with totals and fiscal-print, invoiced, sync and
 * restaurant details. Which columns show depends on the movimentiGestionali flag, the activation
 * object's licence and restaurant checks, and the configuration. A tap selects the row, redraws
 * only the old and new rows, and then forwards the click to the optional external handler, which
 * can read the choice through getItemSelected or getSelected. setVenbans and removeItemSelected
 * change the list in place and rebind all rows.
 */
package it.obvedor.wycash.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import it.brasabex.utilslibrary.DateController;
import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.R;
import it.obvedor.wycash.models.activation.ActivationObject;
import it.obvedor.wycash.models.cf.Configuration;
import it.obvedor.wycash.models.vendita.Venban;
import it.obvedor.wycash.utils.DebugLogger;

import java.util.ArrayList;

public class MovimentiVenbanAdapter extends RecyclerView.Adapter<MovimentiVenbanAdapter.ViewHolder> implements View.OnClickListener{
    private final Context mContext;
    private final ArrayList<Venban> venbans;
    /**
     * Position of the highlighted row, or -1 when none is selected.
     */
    private int selected;
    private final boolean movimentiGestionali;
    private final ActivationObject ao;
    private final Configuration cf;
    /**
     * Optional listener, may be null; it is called after the adapter has already updated its own
     * selection.
     */
    private final View.OnClickListener handler;

    public MovimentiVenbanAdapter(Context mContext, ArrayList<Venban> venbans,
                                  View.OnClickListener handler,
                                  boolean movgest,
                                  ActivationObject ao,
                                  Configuration cf) {
        this.mContext=mContext;
        this.venbans=venbans;
        this.handler = handler;
        this.movimentiGestionali = movgest;
        this.ao = ao;
        this.cf = cf;
        selected=-1;
    }

    /**
     * Clears and refills the list passed to the constructor rather than swapping references, so
     * the caller's original list object is the one modified.
     */
    public void setVenbans(ArrayList<Venban> myDataset) {
        venbans.clear();
        venbans.addAll(myDataset);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return venbans.size();
    }

    public Venban getItem(int i){
        if(i>=0 && i<venbans.size())
            return venbans.get(i);
        else
            return null;
    }

    /**
     * Refreshes just the previously and newly selected rows instead of the whole list.
     */
    public void setSelected(int selected) {
        int old=this.selected;
        this.selected = selected;
        notifyItemChanged(old);
        notifyItemChanged(selected);
    }

    public Venban getItemSelected(){
        // getItem's bounds check makes the -1 "no selection" value return null.
        return getItem(selected);
    }



    @Override
    public MovimentiVenbanAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v=LayoutInflater.from(mContext).inflate(R.layout.movimenti_rows_layout,parent,false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(MovimentiVenbanAdapter.ViewHolder picker, int i) {
        Venban m =getItem(i);
        String s="";
        if (m!=null){
            try {
                picker.txtDate.setText(DateController.getInstance(mContext).toCurrentPatternNoSec(m.getData()));
                picker.txtNumero.setText(String.valueOf(m.getNumero()));
                double pezzi=m.getTotalePezzi();
                // whole quantities are shown without decimals
                if (pezzi%1==0)
                 s=String.valueOf((int)(pezzi));
                else
                 s= Utils.threeDecimalFormat(pezzi);

                picker.txtTotalePezzi.setText(s);
                picker.txtTotale.setText(Utils.decimalFormat(m.getTotale()));
                picker.txtFidelity.setText(m.getFidelity());
                // Cleared first because holders are recycled; otherwise an empty cashier
                // description would leave the previous row's text.
                picker.txtCassiere.setText("");
                if(!m.getDescCassiere().isEmpty()) {
                    picker.txtCassiere.setText(m.getDescCassiere());
                }

                // Management movements have no fiscal print, invoice or number column, so those
                // views are hidden.
                if(movimentiGestionali){
                    picker.printCashRegister.setVisibility(View.GONE);
                    picker.txtInvoiced.setVisibility(View.GONE);
                    picker.txtNumero.setVisibility(View.GONE);
                }else {
                    // The cash-register icon marks records whose fiscal receipt was not printed;
                    // printed ones get a transparent image so the slot stays blank.
                    picker.printCashRegister.setImageResource(!m.getFiscaleStampato() ? R.drawable.ic_not_cashregister : android.R.color.transparent);
                    // Starts empty so a recycled row never keeps the "Si" of an invoiced record.
                    String str_fattura = "";
                    if (m.isFatturato())
                        str_fattura = "Si";
                    picker.txtInvoiced.setText(str_fattura);
                }
                picker.r_sync.setImageDrawable(ResourcesCompat.getDrawable(mContext.getResources(),m.getSync()?R.drawable.ic_row_sync:R.drawable.ic_unsync, mContext.getTheme()));
                // Example: a management movement with an active licence but getSyncMovGest false
                // still hides the sync icon; an inactive licence hides it for every row.
                if( !ao.CheckWystatLicenceActivation() ||
                        (movimentiGestionali && !cf.getSyncMovGest()) )
                    picker.r_sync.setVisibility(View.GONE);

                // Outside restaurant mode the whole llRisto container is hidden, not only the room
                // and table texts.
                if(ao.isRistorazione()) {
                    picker.txtTavolo.setText(m.getDescTavolo());
                    picker.txtSala.setText(m.getDescSala());
                }else{
                    picker.llRisto.setVisibility(View.GONE);
                }
                picker.llOne.setOnClickListener(this);
                // The position tag lets onClick recover which row was tapped.
                picker.llOne.setTag(i);
                picker.llOne.setBackgroundColor(mContext.getResources().getColor(i==(selected)?R.color.selectRow:R.color.transparent,null));
            }catch (Exception e){
                DebugLogger.getInstance().writeException(e);
            }
        }
    }

    /**
     * Precondition: a row must be selected, since ArrayList.remove(-1) throws
     * IndexOutOfBoundsException. The selection is then cleared because no row is at that
     * position's old record any more.
     */
    public void removeItemSelected(){
        venbans.remove(selected);
        notifyDataSetChanged();
        selected=-1;
    }

    @Override
    public void onClick(View v) {
        // The selection is updated before the handler runs so the handler sees the new row.
        // Tapping the already selected row keeps it selected.
        setSelected((Integer) v.getTag());
        if (handler!=null)
            handler.onClick(v);
    }

   public  class ViewHolder extends RecyclerView.ViewHolder{
        private final AppCompatTextView txtDate;
        private final AppCompatTextView txtNumero;
        private final AppCompatTextView txtTotale;
        private final AppCompatTextView txtTotalePezzi;
        private final AppCompatTextView txtFidelity;
        private final AppCompatTextView txtCassiere;
        private final LinearLayout llOne;
        private final ImageView printCashRegister;
        private final AppCompatTextView txtInvoiced;
        private final androidx.appcompat.widget.AppCompatTextView txtSala;
        private final androidx.appcompat.widget.AppCompatTextView txtTavolo;
        private final ImageView r_sync;
        private final LinearLayout llRisto;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            txtDate=itemView.findViewById(R.id.r_data);
            txtNumero=itemView.findViewById(R.id.r_numero);
            txtTotale=itemView.findViewById(R.id.r_totale);
            txtTotalePezzi=itemView.findViewById(R.id.r_totale_pezzi);
            txtFidelity=itemView.findViewById(R.id.r_fidelity);
            txtCassiere=itemView.findViewById(R.id.r_cassiere);
            llOne=itemView.findViewById(R.id.llOne);
            llRisto= itemView.findViewById(R.id.llRisto);
            printCashRegister = itemView.findViewById(R.id.r_printregister);
            txtInvoiced = itemView.findViewById(R.id.r_invoiced);
            r_sync = itemView.findViewById(R.id.r_sync);
            txtSala=itemView.findViewById(R.id.r_sala);
            txtTavolo=itemView.findViewById(R.id.r_tavolo);

        }
    }

    public int getSelected(){
        return selected;
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they move with the list rather than with the records.
        return position;
    }

}
