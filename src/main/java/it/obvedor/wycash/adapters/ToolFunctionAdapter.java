/*
 * Renders function buttons in a RecyclerView and sends their clicks to a handler set with
 * setHandler. Colors come from the configuration entries chosen in the constructor. With no entry,
 * or a zero background, each button falls back to a resource color, and the ACCONTO and
 * ACCONTO_REMOVE operations get their own colors on top. Each button is tagged with its
 * Operazione, so the handler can tell which function was pressed. clear and addItem change the
 * list without notifying, so a batch of them needs completeLoad afterwards; addItems and
 * updateDescTemp notify on their own.
 */
package it.obvedor.wycash.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.R;
import it.obvedor.wycash.controllers.DesignController;
import it.obvedor.wycash.controllers.WycashController;
import it.obvedor.wycash.evalue.ConfColori;
import it.obvedor.wycash.models.TastoFunzione;
import it.obvedor.wycash.models.cf.ConfigurazioneColori;

import java.util.ArrayList;

public class ToolFunctionAdapter extends RecyclerView.Adapter<ToolFunctionAdapter.ViewHolder> implements View.OnClickListener {

    private final ArrayList<TastoFunzione> funzioni;
    private final ConfigurazioneColori cfFunzione;
    private final ConfigurazioneColori cfAcconto;
    private final Context mContext;
    private View.OnClickListener handler;

    public ToolFunctionAdapter(Context context, ArrayList<TastoFunzione> funzioni, ArrayList<ConfigurazioneColori> cfColori) {
        this.funzioni = funzioni;
        this.mContext = context;
        // Binding treats a null value here as "no configuration".
        this.cfFunzione = WycashController.getColorazioneByType(cfColori, ConfColori.TASTI_FUNZIONI);
        this.cfAcconto = WycashController.getColorazioneByType(cfColori, ConfColori.TASTI_FUNZIONI);
    }

    public void addItems(ArrayList<TastoFunzione> items) {
        this.funzioni.addAll(items);
        notifyDataSetChanged();
    }

    public void setHandler(View.OnClickListener handler) {
        this.handler = handler;
    }

    @Override
    public int getItemCount() {
        // Reports zero when the adapter was built without a list.
        return (funzioni != null) ? funzioni.size() : 0;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void clear() {
        this.funzioni.clear();
    }

    public void addItem(TastoFunzione tastoFunzione) {
        this.funzioni.add(tastoFunzione);
    }

    /**
     * Positions out of range, including -1, are ignored, and only the given row is redrawn.
     */
    public void updateDescTemp(int pos, String desc) {
        if (pos >= 0 && pos < getItemCount()) {
            funzioni.get(pos).setDescrizioneTemp(desc);
            notifyItemChanged(pos);
        }
    }

    public void completeLoad() {
        notifyDataSetChanged();
    }

    public TastoFunzione getItem(int position) {
        if (funzioni != null && position >= 0 && position < funzioni.size()) {
            return funzioni.get(position);
        }
        return null;
    }

    /**
     * A linear scan that returns the first matching position, or -1 when no button has that
     * operation.
     */
    public int getFunctionPos(TastoFunzione.Operazione operazione) {
        for (int i = 0; i < funzioni.size(); i++)
            if (funzioni.get(i).getOperazione().equals(operazione))
                return i;
        return -1;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.item_row_function, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final TastoFunzione tastoFunzione = getItem(position);
        if (tastoFunzione != null) {
            // A background of 0 counts as unset, so the resource default is used instead.
            if (cfFunzione != null && cfFunzione.getColorbg() != 0) {
                holder.llFunction.setBackground(DesignController.makeSelector(cfFunzione.getColorbg(), 0));
                holder.descFunction.setTextColor(DesignController.textColorByBg(cfFunzione.getColorbg()));
            } else {
                holder.llFunction.setBackgroundColor(mContext.getResources().getColor(R.color.back_function_payment));
                holder.descFunction.setTextColor(DesignController.textColorByBg(cfFunzione != null ? cfFunzione.getColorbg() : 0));
            }
            // This runs after the general colors so that these two operations override them;
            // ACCONTO_REMOVE always gets dark red with white text.
            if (tastoFunzione.getOperazione().equals(TastoFunzione.Operazione.ACCONTO)) {
                if (cfAcconto != null && cfAcconto.getColorbg() != 0) {
                    holder.llFunction.setBackground(DesignController.makeSelector(cfAcconto.getColorbg(), 0));
                    holder.descFunction.setTextColor(DesignController.textColorByBg(cfFunzione.getColorbg()));
                } else
                    holder.llFunction.setBackgroundColor(mContext.getResources().getColor(R.color.headerTab));
            } else if (tastoFunzione.getOperazione().equals(TastoFunzione.Operazione.ACCONTO_REMOVE)) {
                holder.llFunction.setBackgroundColor(mContext.getResources().getColor(R.color.DarkRed));
                holder.descFunction.setTextColor(mContext.getResources().getColor(android.R.color.white));
            }
            holder.descFunction.setText(tastoFunzione.getDescrizioneOperazione(mContext));
            holder.llFunction.setOnClickListener(this);
            // The handler receives the row view and reads this tag to learn which operation was
            // pressed.
            holder.llFunction.setTag(tastoFunzione.getOperazione());
        }
    }

    @Override
    public void onClick(View view) {
        if (handler != null)
            handler.onClick(view);
    }

    protected class ViewHolder extends RecyclerView.ViewHolder {

        private final AppCompatTextView descFunction;
        private final LinearLayout llFunction;

        public ViewHolder(View view) {
            super(view);
            descFunction = view.findViewById(R.id.descFunction);
            llFunction = view.findViewById(R.id.llFunction);
            ((RecyclerView.LayoutParams) llFunction.getLayoutParams()).setMargins(Utils.dpToPx(1.0f), 2, Utils.dpToPx(1.0f), 2);
        }
    }
}
