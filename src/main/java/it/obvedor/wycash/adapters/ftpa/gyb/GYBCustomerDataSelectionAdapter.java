/*
 * Shows a read-only list of entries in RecyclerView rows, each with a data-type label and a left
 * and a right value. Rows have no click handling or selection, and each bind resets the row
 * background to transparent. The list passed to the constructor is used directly for the count and
 * the lookups.
 */
package it.obvedor.wycash.adapters.ftpa.gyb;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import it.obvedor.wycash.R;

import java.util.ArrayList;

public class GYBCustomerDataSelectionAdapter extends RecyclerView.Adapter<GYBCustomerDataSelectionAdapter.ViewHolder> {

    private final Context mContext;
    private final ArrayList<GYBCustomerDataSelectionItem> items;

    public GYBCustomerDataSelectionAdapter(Context context, ArrayList<GYBCustomerDataSelectionItem> items) {
        this.mContext = context;
        this.items = items;
    }

    public GYBCustomerDataSelectionItem getItem(int pos) {
        // Only the upper bound is checked, so a negative position reaches ArrayList.get and throws
        // instead of returning null.
        if (pos < getItemCount())
            return this.items.get(pos);
        return null;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.gyb_customer_data_selection_row, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        GYBCustomerDataSelectionItem item = getItem(position);
        if (item != null) {
            holder.txtLeft.setText(item.getLeft());
            holder.txtRight.setText(item.getRight());
            holder.txtDataType.setText(item.getDataType());
            // Set on every bind, so a recycled row never keeps a colour set elsewhere.
            holder.ll.setBackgroundColor(mContext.getResources().getColor(R.color.transparent, mContext.getTheme()));
        }
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they follow list order, not entry identity.
        return position;
    }

    protected static class ViewHolder extends RecyclerView.ViewHolder {

        private final AppCompatTextView txtLeft, txtRight, txtDataType;
        private final LinearLayout ll;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            txtDataType = itemView.findViewById(R.id.dataType);
            txtLeft = itemView.findViewById(R.id.leftItem);
            txtRight = itemView.findViewById(R.id.rightItem);
            ll = itemView.findViewById(R.id.llli);

        }
    }
}
