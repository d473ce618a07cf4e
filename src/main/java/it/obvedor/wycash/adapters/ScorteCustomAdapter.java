/*
 * Shows Scorta entries in a RecyclerView, one item_gestione_scorte row each, with the product code
 * and description, the category path, the two level texts, the getAvvisa flag and a coloured icon,
 * and keeps one selected position. The category path comes from the TreeNode<Categoria> given to
 * the constructor: the node whose Categoria id matches the product's getIdCat is looked up and its
 * path joined from the descriptions. Clicking a row moves the selection through its position tag
 * and then calls the optional handler. updateScorte refills the caller's list in place and rebinds
 * every row.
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
import androidx.recyclerview.widget.RecyclerView;

import it.obvedor.wycash.R;
import it.obvedor.wycash.models.Scorta;
import it.obvedor.wycash.models.cat.Categoria;
import it.obvedor.wycash.utils.TreeNode;

import java.util.ArrayList;

public class ScorteCustomAdapter extends RecyclerView.Adapter<ScorteCustomAdapter.ViewHolder> implements View.OnClickListener {

    private final Context mContext;
    private final ArrayList<Scorta> scorte;
    private final TreeNode<Categoria> alberoCategoria;
    /**
     * Not set by the constructor, so it starts at 0 and getSelectedItem returns the first entry
     * before any click; binding never draws the selection, it is only read back through
     * getSelected and getSelectedItem.
     */
    private int selected;
    private final View.OnClickListener handler;

    public ScorteCustomAdapter(Context mContext, ArrayList<Scorta> scorte, TreeNode<Categoria> alberoCategoria, View.OnClickListener handler) {
        this.mContext = mContext;
        this.alberoCategoria = alberoCategoria;
        this.scorte = scorte;
        this.handler = handler;
    }

    @Override
    public int getItemCount() {
        // Reads the list directly, so the list passed to the constructor must not be null.
        return this.scorte.size();
    }



    public Scorta getItem(int i) {
        // Only the upper bound is tested: a position past the end gives null, a negative one makes
        // ArrayList.get throw.
        if (i < scorte.size()) {
            return scorte.get(i);
        }
        return null;
    }

    public void updateScorte(ArrayList<Scorta> tm) {
        // The caller's list object is cleared and refilled rather than replaced; passing that same
        // list as tm empties it before addAll, leaving no rows.
        this.scorte.clear();
        this.scorte.addAll(tm);
        notifyDataSetChanged();
    }

    public int getSelected() {
        return selected;
    }

    public Scorta getSelectedItem() {
        return this.getItem(this.selected);
    }

    /**
     * Notifying both positions redraws the two rows whose selection changed.
     */
    public void setSelected(int selected) {
        int oldSelected = this.selected;
        this.selected = selected;
        notifyItemChanged(oldSelected);
        notifyItemChanged(selected);
    }

    public ArrayList<Scorta> getScorte() {
        // Returns the live list, so edits made through it show up only after a notify call on the
        // adapter.
        return scorte;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.item_gestione_scorte, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final @NonNull ViewHolder holder, int position) {
        Scorta scorta = getItem(position);
        // A null entry is skipped, leaving the recycled row as it was.
        if (scorta != null) {
            holder.txtCodice.setText(scorta.getProdotto().getCodice());
            holder.txtDescrizione.setText(scorta.getProdotto().getDescrizione());

            // The tree is searched for the node whose Categoria id matches the product's getIdCat,
            // and that node's path is turned into text from each Categoria's getDescrizione.
            holder.txtDescRaggruppamento.setText(alberoCategoria.getNodePositionBy(catt -> catt.getId() == scorta.getProdotto().getIdCat())
                    .getPathAsString(Categoria::getDescrizione));
            holder.txtScorta.setText(scorta.getStrScorta());
            holder.txtScortaMin.setText(scorta.getStrScortaMinima());
            // A level equal to the minimum already counts as low: a level of 5 with minimum 5 is
            // drawn DarkRed with ic_up_minus, while 6 gets DarkGreen and ic_up_plus. Both branches
            // set colour and icon, so a recycled row never keeps the other state.
            if (scorta.getScorta() <= scorta.getScortaMinima()) {
                holder.txtScorta.setTextColor(mContext.getResources().getColor(R.color.DarkRed, null));
                holder.icon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_up_minus, null));
            } else {
                holder.txtScorta.setTextColor(mContext.getResources().getColor(R.color.DarkGreen, null));
                holder.icon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_up_plus, null));
            }

            // A true getAvvisa shows "Si" and a false one "No".
            holder.txtAvviso.setText(scorta.getAvvisa() ? "Si" : "No");
            // The tag is reset on each bind because recycled rows move between positions and
            // onClick reads the position from it.
            holder.llItemScorte.setTag(position);
            holder.llItemScorte.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View view) {
        // The tag is the Integer set in onBindViewHolder; the selection is updated before the
        // handler runs, so the handler already sees the new position through getSelected.
        setSelected((Integer) view.getTag());
        if(this.handler != null){
            this.handler.onClick(view);
        }
    }

    @Override
    public long getItemId(int i) {
        // The position is returned as the id, so an id follows the slot and not the Scorta in it.
        return i;
    }

    protected class ViewHolder extends RecyclerView.ViewHolder {

        private final AppCompatTextView txtCodice;
        private final AppCompatTextView txtDescrizione;
        private final AppCompatTextView txtDescRaggruppamento;
        private final AppCompatTextView txtScorta;
        private final AppCompatTextView txtScortaMin;
        private final AppCompatTextView txtAvviso;
        private final LinearLayout llItemScorte;
        private final ImageView icon;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            txtCodice = itemView.findViewById(R.id.vhcodice);
            txtDescrizione = itemView.findViewById(R.id.vhdescrizione);
            txtDescRaggruppamento = itemView.findViewById(R.id.vhdescrizioneRaggr);
            txtScorta = itemView.findViewById(R.id.vhscorta);
            txtScortaMin = itemView.findViewById(R.id.vhscortamin);
            txtAvviso = itemView.findViewById(R.id.vhavviso);
            llItemScorte = itemView.findViewById(R.id.llItemScorte);
            icon = itemView.findViewById(R.id.icon);

        }
    }
}
