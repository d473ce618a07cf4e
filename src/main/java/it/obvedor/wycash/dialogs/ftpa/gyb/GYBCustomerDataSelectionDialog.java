/*
 * Shows a local and a remote GYB customer record side by side and records which one the user
 * picks. The list data comes from GYBController through the adapter. The caller builds the dialog
 * with both records, shows it, and reads getTypeOfUse once it is dismissed. Each of the three
 * buttons sets the choice before calling dismiss, so the value is already set when dismiss
 * listeners run.
 */
package it.obvedor.wycash.dialogs.ftpa.gyb;

import android.content.Context;
import android.os.Bundle;
import android.widget.ImageButton;

import androidx.appcompat.widget.AppCompatButton;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import it.brasabex.eletronicpayment.ftpa.ultroneo.models.GYBCustomer;
import it.obvedor.wycash.R;
import it.obvedor.wycash.adapters.ftpa.gyb.GYBCustomerDataSelectionAdapter;
import it.obvedor.wycash.controllers.ftpa.gyb.GYBController;
import it.obvedor.wycash.dialogs.custom.BasicDialog;

public class GYBCustomerDataSelectionDialog extends BasicDialog {
    /**
     * These are the values returned by getTypeOfUse. UseNone is also the field's default, so the
     * first time the dialog is shown, closing it any way other than the three buttons reports
     * UseNone.
     */
    public static final int UseNone = 0;
    public static final int UseLocal = 1;
    public static final int UseRemote = 2;


    private final GYBCustomer localGybCustomer;
    private final GYBCustomer remoteGybCustomer;

    private int typeOfUse;

    private RecyclerView list;
    private ImageButton close;
    private AppCompatButton btnUseLocal, btnUseRemote;

    /**
     * The remote record comes first and the local one second, while the adapter data is built
     * local first, so keep the two apart when calling.
     */
    public GYBCustomerDataSelectionDialog(Context context, GYBCustomer remoteGybCustomer, GYBCustomer localGybCustomer) {
        super(context);

        this.localGybCustomer = localGybCustomer;
        this.remoteGybCustomer = remoteGybCustomer;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.dialog_gyb_customer_data_selection);

        close.setOnClickListener(view -> {
            typeOfUse = UseNone;
            dismiss();
        });

        btnUseLocal.setOnClickListener(view -> {
            typeOfUse = UseLocal;
            dismiss();
        });

        btnUseRemote.setOnClickListener(view -> {
            typeOfUse = UseRemote;
            dismiss();
        });

        // Like the listeners above, this relies on the views being bound by the time
        // super.onCreate returns.
        createAndSetAdapter();
    }

    @Override
    protected void bindView() {
        list = findViewById(R.id.list);
        close = findViewById(R.id.close);
        btnUseLocal = findViewById(R.id.btnUseLocal);
        btnUseRemote = findViewById(R.id.btnUseRemote);
    }

    private void createAndSetAdapter() {
        list.addItemDecoration(new DividerItemDecoration(getMContext(), DividerItemDecoration.VERTICAL));
        list.setAdapter(new GYBCustomerDataSelectionAdapter(getMContext(), GYBController.getGybCustomerDataSelectionAdapterData(localGybCustomer, remoteGybCustomer)));
    }

    public int getTypeOfUse() {
        return typeOfUse;
    }
}
