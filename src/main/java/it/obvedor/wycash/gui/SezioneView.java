/*
 * Shows one menu section as a card: its title, ordering, minimum and maximum product counts, and a
 * vertical list of its products through AdapterSezioneProdotto. The constructor inflates
 * item_sezione into the card, builds the adapter from the section's products and fills everything
 * in through updateSchema. The edit and delete buttons report clicks to this view, which passes
 * them to handlers set by the caller. Each button's tag is this SezioneView, so a handler can
 * reach the section through getSezioneMenu.
 */
package it.obvedor.wycash.gui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import it.obvedor.wycash.R;
import it.obvedor.wycash.adapters.menu.AdapterSezioneProdotto;
import it.obvedor.wycash.evalue.MenuType;
import it.obvedor.wycash.models.products.menu.SezioneMenu;

public class SezioneView extends CardView implements View.OnClickListener {
    private final SezioneMenu sezioneMenu;
    private final View view;
    private final RecyclerView lista;
    private final AdapterSezioneProdotto adapter;
    private final AppCompatTextView txtSezione,txtOrdinamento,txtMinPezzi,txtMaxPezzi;
    private final Context mContext;

    private View.OnClickListener handlerEdit,handlerDelete;
    private final MenuType menuType;
    public SezioneView(Context context, SezioneMenu sezioneMenu, MenuType menutype) {
        super(context);
        this.sezioneMenu = sezioneMenu;
        menuType = menutype;
        mContext = context;
        view = LayoutInflater.from(context).inflate(R.layout.item_sezione,this);
        lista = view.findViewById(R.id.recycleLista);
        adapter = new AdapterSezioneProdotto(context,sezioneMenu.getProdotti(),false);
        txtSezione = view.findViewById(R.id.txtTitleSezione);
        txtOrdinamento = view.findViewById(R.id.txtOrdinamento);
        txtMinPezzi = view.findViewById(R.id.txtMinPezzi);
        txtMaxPezzi = view.findViewById(R.id.txtMaxPezzi);
        view.findViewById(R.id.btEdit).setOnClickListener(this);
        view.findViewById(R.id.btDelete).setOnClickListener(this);
        view.findViewById(R.id.btEdit).setTag(this);
        view.findViewById(R.id.btDelete).setTag(this);
        updateSchema();
    }

    /**
     * Attaches the layout manager, a vertical divider and the adapter, then fills in the texts.
     * For ALLYCANEAT menus the min and max labels are hidden with INVISIBLE, so they still take up
     * space.
     */
    public void updateSchema(){
        lista.setLayoutManager(new LinearLayoutManager(mContext,RecyclerView.VERTICAL,false));
        lista.addItemDecoration(new DividerItemDecoration(mContext, DividerItemDecoration.VERTICAL));
        lista.setAdapter(adapter);
        txtSezione.setText(sezioneMenu.getDescrizione());
        adapter.updateOrdimaneto(sezioneMenu.getOrdinamentoProd());
        txtOrdinamento.setText("Ordinamento : " + sezioneMenu.getOrdinamento());
        txtMinPezzi.setText("Minimo prodotti selezionabili : " + sezioneMenu.getMinEntry());
        txtMaxPezzi.setText("Massimo prodotti selezionabili : " + sezioneMenu.getMaxEntry());
        if(menuType.equals(MenuType.ALLYCANEAT)) {
            txtMinPezzi.setVisibility(INVISIBLE);
            txtMaxPezzi.setVisibility(INVISIBLE);
        }
        // Margins are raw pixels. Weight 0 keeps the card at its wrapped height inside a vertical
        // LinearLayout parent.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0);
        params.setMargins(15, 10, 15, 10);
        this.setCardElevation(4);
        this.setRadius(6);
        this.setLayoutParams(params );
    }

    /**
     * Reapplies only the section's product ordering to the adapter, without rebuilding the rest of
     * the card.
     */
    public void updateOrdiamentoProd(){
        adapter.updateOrdimaneto(sezioneMenu.getOrdinamentoProd());
    }

    /**
     * Dispatches on the clicked button's id and passes that button, tagged with this view, to the
     * matching handler. A click with no handler set is ignored.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btEdit) {
            if(handlerEdit != null)
                handlerEdit.onClick(view);
        } else if (id == R.id.btDelete) {
            if(handlerDelete != null)
                handlerDelete.onClick(view);
        }
    }

    /**
     * Only one edit handler is kept; a later call replaces the earlier one, and the same holds for
     * the delete handler below.
     */
    public void setOnEditClickListner(View.OnClickListener handler){
        handlerEdit = handler;
    }

    public void setOnDeleteClickListner(View.OnClickListener handler){
        handlerDelete = handler;
    }

    public SezioneMenu getSezioneMenu() {
        return sezioneMenu;
    }
}
