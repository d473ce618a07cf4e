/*
 * Fills a read-only summary for one table of one room: names, cover count, running total, last
 * operation, account count, and a state label with its colour, plus the table's movement list when
 * it has a single account. The constructor keeps the table and room and fetches the shared
 * DBHandler and the app configuration. onCreate then reads every figure from the database by table
 * and room id, so nothing shown is refreshed while the dialog stays open. The close button only
 * dismisses.
 */
package it.obvedor.wycash.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.R;
import it.obvedor.wycash.activities.WycashApplication;
import it.obvedor.wycash.adapters.movristo.RowRistoCustomAdapter;
import it.obvedor.wycash.database.data.DBHandler;
import it.obvedor.wycash.dialogs.custom.BasicDialog;
import it.obvedor.wycash.models.MovimentoRisto;
import it.obvedor.wycash.models.cf.Configuration;
import it.obvedor.wycash.models.risto.Sala;
import it.obvedor.wycash.models.risto.Tavolo;
import it.obvedor.wycash.utils.TreeNode;

public class InfoTavoloDialog extends BasicDialog {

    private ImageButton btnClose;
    private RecyclerView listView;
    private LinearLayout llMovimenti;

    private AppCompatTextView txtDescrizioneSala,
            title, txtDescrizioneTavolo, txtNumCoperti, txtNumConti, txtUltOp, txtStato, txtTotaleEuro;

    private final Tavolo thisTavolo;
    private final Sala thisSala;
    private final Configuration configuration;
    private final DBHandler dbHandler;

    public InfoTavoloDialog(Context mContext, Tavolo tavolo, Sala sala) {
        super(mContext);
        this.thisSala = sala;
        dbHandler = DBHandler.getInstance(mContext);
        this.thisTavolo = tavolo;
        configuration = WycashApplication.getCf(mContext);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Every view field used below is assigned only in bindView, so this base call must have
        // bound them before the first setText.
        super.onCreate(savedInstanceState, R.layout.dialog_info_tavolo);
        title.setText(getResources().getString(R.string.dl_30) + " " + thisTavolo.getDescrizione() + " "
                + getResources().getString(R.string.p_07) + " " + thisSala.getDescrizione());
        // The movement block starts hidden and is shown only on the single-account path when the
        // query returns a tree, so tables with several accounts never show it.
        llMovimenti.setVisibility(View.GONE);
        txtDescrizioneSala.setText(thisSala.getDescrizione());
        txtDescrizioneTavolo.setText(thisTavolo.getDescrizione());
        int coperti = dbHandler.getCopertiFromTavoloAndSala(thisTavolo.getId(), thisSala.getId(), 0);
        txtNumCoperti.setText(String.valueOf(coperti));
        double data = dbHandler.getTotaleTavolo(thisTavolo, 0);
        txtTotaleEuro.setText(Utils.decimalFormat(data));
        String date = dbHandler.getLastOperationFromTavoloAndSala(thisTavolo.getId(), thisSala.getId());
        txtUltOp.setText(date);
        // With several accounts the label counts only the accounts that hold movements, over the
        // total. For example, three accounts with movements in accounts 1 and 3 show "2/3".
        // Accounts are fetched by index from 1 up to numConti inclusive.
        if (thisTavolo.numConti() > 1) {
            int countMov = 0;
            for (int i = 1; i <= thisTavolo.numConti(); i++) {
                if (dbHandler.containMovimentiTavolo(thisTavolo, thisTavolo.getConto(i).getConto())) {
                    countMov++;
                }
            }
            txtNumConti.setText(countMov + "/" + thisTavolo.numConti());
        } else {
            txtNumConti.setText(String.valueOf(thisTavolo.numConti()));
            // The divider and the vertical layout manager are set before any adapter, even when no
            // movements turn up.
            listView.addItemDecoration(new DividerItemDecoration(getMContext(), DividerItemDecoration.VERTICAL));
            listView.setLayoutManager(new LinearLayoutManager(getMContext(), RecyclerView.VERTICAL, false));
            TreeNode<MovimentoRisto> ricercaMov = dbHandler.getMovimentBy(thisTavolo);
            // A null tree leaves the block hidden and the list without an adapter.
            if (ricercaMov != null) {
                llMovimenti.setVisibility(View.VISIBLE);
                RowRistoCustomAdapter rowRistoCustomAdapter = new RowRistoCustomAdapter(getMContext(), false, configuration.getDescUscitaImmediata(), null, ricercaMov);
                listView.setAdapter(rowRistoCustomAdapter);
            }
        }
        // Each known state constant picks its own label. Any other value falls back to dl_36, and
        // the out state uses a fixed literal instead of a resource.
        switch (thisTavolo.getStatoTavolo()) {
            case Tavolo.LIBERO:
                txtStato.setText(R.string.dl_32);
                break;
            case Tavolo.OCCUPATO:
                txtStato.setText(R.string.dl_33);
                break;
            case Tavolo.PRECONTO:
                txtStato.setText(R.string.dl_34);
                break;
            case Tavolo.CONTO:
                txtStato.setText(R.string.dl_31);
                break;
            case Tavolo.PRENOTATO:
                txtStato.setText(R.string.dl_35);
                break;
            case Tavolo.USCITA:
                txtStato.setText("IN USCITA");
                break;
            default:
                txtStato.setText(R.string.dl_36);
        }
        // The colour is worked out from the state alone, so it is applied even to the fallback
        // label.
        txtStato.setTextColor(Tavolo.translateTableStatus(thisTavolo.getStatoTavolo()));
        btnClose.setOnClickListener(v -> dismiss());
    }

    @Override
    protected void bindView() {
        title = findViewById(R.id.title);
        this.txtDescrizioneSala = findViewById(R.id.descSala);
        llMovimenti = findViewById(R.id.llMovimenti);
        this.txtDescrizioneTavolo = findViewById(R.id.descTavolo);
        this.txtNumCoperti = findViewById(R.id.numCoperti);
        btnClose = findViewById(R.id.infoAnnulla);
        this.txtNumConti = findViewById(R.id.numConti);
        this.txtUltOp = findViewById(R.id.ultOperazione);
        this.txtStato = findViewById(R.id.statoTavolo);
        this.txtTotaleEuro = findViewById(R.id.totEuro);
        listView = findViewById(R.id.listView);
    }
}
