/*
 * Shows a checkbox for each SvuotaTabelleType and keeps two side lists: the selected types and the
 * locked types. When the user toggles an unlocked checkbox, the change goes to the external
 * listener first, then flips the type's membership in the selected list and redraws that row.
 * Callers can also set selection and lock state directly through updateCheked and updateLocked,
 * and read the selection with getCheckItems.
 */
package it.obvedor.wycash.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.recyclerview.widget.RecyclerView;

import it.obvedor.wycash.R;
import it.obvedor.wycash.evalue.SvuotaTabelleType;

import java.util.ArrayList;

public class SwtTabellaAdapter extends RecyclerView.Adapter<SwtTabellaAdapter.ViewHolder> implements CompoundButton.OnCheckedChangeListener {
    private final ArrayList<SvuotaTabelleType> tabelleType;
    private final CompoundButton.OnCheckedChangeListener onCheckedChangeListener;
    private final ArrayList<SvuotaTabelleType> tabelleSelectedType;
    private final ArrayList<SvuotaTabelleType> tabelleLockedType;
    private final Context mContext;
    // true while binding, so programmatic setChecked calls are not treated as user changes
    private boolean onBind;

    public SwtTabellaAdapter(ArrayList<SvuotaTabelleType> tabelleType, Context context, CompoundButton.OnCheckedChangeListener listener) {
        this.tabelleType = tabelleType;
        this.onCheckedChangeListener = listener;
        this.mContext = context;
        this.tabelleSelectedType = new ArrayList<>();
        this.tabelleLockedType = new ArrayList<>();
    }


    @Override
    public int getItemCount() {
        return tabelleType.size();
    }

    /**
     * Removes the type from both the items and the selection; a full refresh is used because the
     * positions after it shift.
     */
    public void removeItem(SvuotaTabelleType tabelleType) {
        this.tabelleType.remove(tabelleType);
        this.tabelleSelectedType.remove(tabelleType);
        notifyDataSetChanged();
    }

    /**
     * The external listener sees the change before the selection list is updated; the checkbox tag
     * holds its bound position.
     */
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        if (!onBind) {
            if (onCheckedChangeListener != null)
                onCheckedChangeListener.onCheckedChanged(compoundButton, b);
            SvuotaTabelleType type = getItem((Integer) compoundButton.getTag());
            updateCheked(type, tabelleSelectedType.contains(type), (Integer) compoundButton.getTag());
        }
    }

    /**
     * b is the current state, not the wanted one: true removes the type from the selection and
     * false adds it, so passing contains(type) toggles it.
     */
    public void updateCheked(SvuotaTabelleType type, boolean b, int position) {
        if (b)
            tabelleSelectedType.remove(type);
        else
            tabelleSelectedType.add(type);
        notifyItemChanged(position);
    }

    /**
     * Finds the row with indexOf, which gives -1 for a type that is not in the list.
     */
    public void updateCheked(SvuotaTabelleType type, boolean b) {
        updateCheked(type, b, this.tabelleType.indexOf(type));
    }

    public void updateLocked(SvuotaTabelleType type, boolean b) {
        updateLocked(type, b, this.tabelleType.indexOf(type));
    }

    /**
     * Opposite sense to updateCheked: true locks and false unlocks; a locked row's checkbox
     * becomes non-clickable on its next bind.
     */
    public void updateLocked(SvuotaTabelleType type, boolean b, int position) {
        if (!b)
            tabelleLockedType.remove(type);
        else
            tabelleLockedType.add(type);
        notifyItemChanged(position);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.item_svuota_tabelle, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final SvuotaTabelleType svuotaTabelleType = getItem(position);
        holder.chkTabelle.setTag(position);
        holder.chkTabelle.setText(svuotaTabelleType.getDesc());
        onBind = true;
        // A recycled holder can still have the listener from an earlier bind attached, so without
        // the onBind guard this call could fire onCheckedChanged.
        holder.chkTabelle.setChecked(tabelleSelectedType.contains(svuotaTabelleType));
        holder.chkTabelle.setOnCheckedChangeListener(this);
        onBind = false;
        holder.chkTabelle.setClickable(!tabelleLockedType.contains(svuotaTabelleType));
    }

    /**
     * Returns the live internal list, so later toggles appear in it.
     */
    public ArrayList<SvuotaTabelleType> getCheckItems() {
        return tabelleSelectedType;
    }

    public SvuotaTabelleType getItem(int position) {
        if (position < tabelleType.size()) {
            return tabelleType.get(position);
        }
        return null;
    }

    protected static class ViewHolder extends RecyclerView.ViewHolder {

        private final AppCompatCheckBox chkTabelle;

        public ViewHolder(View view) {
            super(view);
            chkTabelle = view.findViewById(R.id.chkTabelle);

        }
    }
}
