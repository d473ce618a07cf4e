/*
 * Shows payment methods as rows with description, ECR code, type and, for tickets only, the
 * minimum denomination, and keeps one selected index. A row click stores that row's position as
 * the selection through setSelected, which rebinds the old and new rows. The click is then passed
 * on to the handler given to the constructor. The list passed in is used directly, and updateItems
 * refills that same list.
 */
package it.obvedor.wycash.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.R;
import it.obvedor.wycash.models.FormaPagamento;

import java.util.ArrayList;

public class FormePagamentoAdapter extends RecyclerView.Adapter<FormePagamentoAdapter.ViewHolder> implements View.OnClickListener  {

    private final Context mContext;
    private final ArrayList<FormaPagamento> formePagamento;
    private final View.OnClickListener handler;
    /**
     * The constructor never sets it, so it starts at 0 and getItemSelected returns the first
     * method while the list is non-empty.
     */
    private int selected;

    public int getSelected() {
        return selected;
    }

    /**
     * Notifies both the old and the new position, so each of those rows is rebound.
     */
    public void setSelected(int selected) {
        int tempSelected = this.selected;
        this.selected = selected;
        notifyItemChanged(tempSelected);
        notifyItemChanged(this.selected);
    }

    public FormaPagamento getItemSelected(){
        return getItem(selected);
    }

    @Override
    public int getItemCount() {
        return formePagamento.size();
    }

    public FormaPagamento getItem(int position) {
        if (position >= 0 && position < formePagamento.size())
            return formePagamento.get(position);
        return null;
    }

    /**
     * Refills the adapter's own list instead of swapping references, so the caller's list given to
     * the constructor changes as well.
     */
    public void updateItems(ArrayList<FormaPagamento> mItemsToReplace){
        formePagamento.clear();
        formePagamento.addAll(mItemsToReplace);
        notifyDataSetChanged();
    }

    public FormePagamentoAdapter(Context mContext, ArrayList<FormaPagamento> formePagamento, View.OnClickListener handler) {
        this.mContext = mContext;
        this.handler = handler;
        this.formePagamento = formePagamento;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_cf_forme_pagamento, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final FormaPagamento item = getItem(position);
        if (item != null) {
            holder.descrizione.setText(item.getDescrizione());
            holder.reparto.setText(String.valueOf(item.getCodiceEcr()));
            holder.tipo.setText(FormaPagamento.getTipoPagamentoFromEnumIndex(item.getTipo()));
            // Rows that are not tickets get an empty string, so a recycled view does not keep a
            // ticket row's value.
            holder.taglio.setText(item.getTipo() == FormaPagamento.TipoPagamentoTicket ? Utils.decimalFormat(item.getTaglioMinimo()) : "");
            holder.llRowFormPay.setOnClickListener(this);
            // onClick reads this position tag back as the new selection.
            holder.llRowFormPay.setTag(position);
        }
    }

    @Override
    public void onClick(View v) {
        // With no handler set, a click neither changes the selection nor reaches anyone.
        if (handler != null){
            setSelected((Integer) v.getTag());
            handler.onClick(v);
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    protected class ViewHolder extends RecyclerView.ViewHolder {
        private final AppCompatTextView descrizione, taglio, reparto, tipo;
        private final LinearLayout llRowFormPay;

        public ViewHolder(View itemView) {
            super(itemView);
            descrizione = itemView.findViewById(R.id.descrizione);
            llRowFormPay = itemView.findViewById(R.id.llRowFormPay);
            taglio = itemView.findViewById(R.id.taglio);
            reparto = itemView.findViewById(R.id.reparto);
            tipo = itemView.findViewById(R.id.tipo);
        }
    }
}
