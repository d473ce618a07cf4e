/*
 * Shows a list of invoice errors in a dialog with a close button. The scrap type given to the
 * constructor chooses the layout: when it is empty, the llTestata header is shown and the errors
 * go to AdapterErrFattura. When it has text, the header is hidden and AdapterDescrizioneErrFattura
 * receives the type along with the errors. Neither argument may be null, because isEmpty is called
 * on both.
 */
package it.obvedor.wycash.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;

import it.obvedor.wycash.R;
import it.obvedor.wycash.adapters.AdapterDescrizioneErrFattura;
import it.obvedor.wycash.adapters.AdapterErrFattura;
import it.obvedor.wycash.dialogs.custom.BasicDialog;
import it.obvedor.wycash.models.ErroreFatturaItem;

import java.util.ArrayList;

public class DialogErroreFattura extends BasicDialog {
    private final ArrayList<ErroreFatturaItem> errore;
    private final String tipoScartoFattura;
    private ImageButton btClose;
    private ListView listView;

    public DialogErroreFattura(Context context, ArrayList<ErroreFatturaItem> error,String tipoScartoFattura) {
        super(context);
        this.errore = error;
        this.tipoScartoFattura = tipoScartoFattura;
    }

    @Override
    protected void bindView() {
        // The header row appears only for the plain error list, that is, when no scrap type is
        // given.
        findViewById(R.id.llTestata).setVisibility(tipoScartoFattura.isEmpty() ? View.VISIBLE : View.GONE);
        listView = findViewById(R.id.listError);
        btClose = findViewById(R.id.btCloseError);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState,R.layout.dialog_err_fatture);
        // Closes only when the click comes from the close button itself.
        btClose.setOnClickListener(v -> {
            if(v.getId() == R.id.btCloseError)
                dismiss();
        });
        statWorker();
    }

    private void statWorker(){
            // An empty error list leaves the ListView without an adapter, so the dialog shows no
            // rows.
            if(!errore.isEmpty()){
               if(!tipoScartoFattura.isEmpty()){
                   listView.setAdapter(new AdapterDescrizioneErrFattura(getMContext(), errore, tipoScartoFattura));
               } else {
                   listView.setAdapter(new AdapterErrFattura(getMContext(),errore));
               }
            }
    }

}
