/*
 * Shows a list of turni as single text rows and passes row clicks to the listener given to the
 * constructor. The turno with id 0 is shown with the description supplied to the constructor
 * instead of its own. Each row's tag is its position, so the listener can look up the turno with
 * getItem.
 */
package it.obvedor.wycash.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import it.obvedor.wycash.R;
import it.obvedor.wycash.models.risto.Turno;

import java.util.ArrayList;

public class TurniAdapter extends RecyclerView.Adapter<TurniAdapter.ViewHolder> implements View.OnClickListener {
    private final Context mContext;
    private final ArrayList<Turno> turni;
    private final View.OnClickListener handler;
    private final String descTurno0;

    public TurniAdapter(Context context, ArrayList<Turno> turnis, String description, View.OnClickListener listener) {
        this.mContext = context;
        this.turni = turnis;
        this.descTurno0 = description;
        this.handler = listener;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return (turni != null) ? turni.size() : 0;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public Turno getItem(int position) {
        // Negative or past-the-end positions give null instead of throwing.
        if (position >= 0 && position < turni.size()) {
            return turni.get(position);
        }
        return null;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.single_row_adapter, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final Turno turno = getItem(position);
        if (turno != null) {
            // For example, a turno with id 0 shows the constructor's text whatever its own
            // description is, while a turno with any other id shows its own description.
            holder.txt.setText(turno.getId() == 0 ? descTurno0 : turno.getDescrizione());
            holder.txt.setOnClickListener(this);
            holder.txt.setTag(position);
        }
    }

    @Override
    public void onClick(View view) {
        if (handler != null)
            handler.onClick(view);
    }

    protected class ViewHolder extends RecyclerView.ViewHolder {

        private final AppCompatTextView txt;

        public ViewHolder(View view) {
            super(view);
            txt = view.findViewById(R.id.txtRow_single);

        }
    }
}
