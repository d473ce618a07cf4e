/*
 * Binds a list of Nota objects to a RecyclerView, one item_row_note row per note showing its
 * getLine text. The list passed to the constructor is shared with the caller: removeItem deletes
 * from it in place and sends no RecyclerView notification, so the caller must notify the adapter
 * after removing. getItem returns null outside the list, and binding logs through DebugLogger any
 * exception, including one from a null note.
 */
package it.obvedor.wycash.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import it.obvedor.wycash.R;
import it.obvedor.wycash.models.Nota;
import it.obvedor.wycash.utils.DebugLogger;

import java.util.ArrayList;

public class RowNoteAdapter extends RecyclerView.Adapter<RowNoteAdapter.ViewHolder> {

    private final ArrayList<Nota> notas;
    private final Context mContext;

    public RowNoteAdapter(Context mContext, ArrayList<Nota> notas) {
        this.notas = notas;
        this.mContext = mContext;
    }

    /**
     * Reads the list size directly, so it needs a non-null list, unlike getItemCount.
     */
    public int getCount() {
        return notas.size();
    }

    public void removeItem(int pos) {

        // Positions outside 0..size-1, negative ones included, are ignored without error.
        if (pos < notas.size() && pos >= 0) {

            notas.remove(pos);
        }
    }

    @Override
    public int getItemCount() {
        if (notas != null) {
            return notas.size();
        }
        return 0;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.item_row_note, parent, false);
        return new ViewHolder(v);
    }

    public Nota getItem(int pos) {
        // Both bounds are checked, so any position outside 0..size-1 yields null rather than an
        // exception.
        if (pos >= 0 && pos < notas.size()) {
            return notas.get(pos);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        try {
            // A null note makes getLine throw NullPointerException here, which the catch below
            // logs; the row then keeps its previous text.
            holder.txtDesc.setText(getItem(position).getLine());

        } catch (Exception ex) {
            DebugLogger.getInstance().writeException(ex);
        }
    }


    @Override
    public long getItemId(int i) {
        return i;
    }

    protected class ViewHolder extends RecyclerView.ViewHolder {

        private final AppCompatTextView txtDesc;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            txtDesc = itemView.findViewById(R.id.txt);
        }
    }


}
