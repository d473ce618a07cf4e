/*
 * Base tab for soft-POS configurations: it inflates a shared layout, binds its widgets into
 * protected fields for subclasses, and shows or hides sections from two spinners. The
 * payment-start spinner shows the external-device block from position 1 on and hides the merchant
 * code and key buttons at position 2. The connection spinner switches between the Bluetooth device
 * picker and the IP field. When WycashModels.haveSoftPos() is false, position 2 is forced and the
 * payment-start row is hidden. Subclasses supply updateValue to load softPosCF into the widgets.
 */
package it.obvedor.wycash.fragments.configuration.pos;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.AppCompatTextView;

import com.google.android.flexbox.FlexboxLayout;

import it.obvedor.wycash.R;
import it.obvedor.wycash.dialogs.ChooseBluetoothDialog;
import it.obvedor.wycash.interfaces.IPosCreate;
import it.obvedor.wycash.models.WycashModels;
import it.obvedor.wycash.models.pos.SoftPosCF;

/**
 * Shared tab for soft-POS configurations. Subclasses fill the fields through updateValue, which
 * runs once the view is attached and again on the first payment-start callback only, so a later
 * payment-start change keeps what the user has edited.
 */
public abstract class CFSoftPos<T extends SoftPosCF> extends IPosCreate<T> {

    /**
     * This class never reads it; it is kept so that subclasses can load it into the widgets and
     * build their result from it.
     */
    protected final T softPosCF;
    //region View
    protected AppCompatButton btResetKey;
    protected AppCompatEditText edtMerchantCode;
    protected AppCompatButton btRegisterKey;
    protected AppCompatEditText edtCodeNeg;
    protected AppCompatSpinner spnCopieSoft;
    protected AppCompatButton btAssociaDisp;
    protected AppCompatTextView textMerchant;
    protected LinearLayout llPaymentStart;
    protected AppCompatSpinner spnTipoStart;
    protected AppCompatSpinner spinTipoConnViva;
    protected LinearLayout llDispPagamento;
    protected LinearLayout lleyoutIpDispo;
    protected AppCompatEditText ipAssDispositivo;
    protected LinearLayout llCodeNeg;
    protected FlexboxLayout llEsternalDevice;
    protected LinearLayout llMerchant;
    //endregion

    public CFSoftPos(T softPosCF) {
        this.softPosCF = softPosCF;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.pos_tab_soft_pos, container, false);

        bindView(view);

        spnTipoStart.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            private boolean valuesShown;

            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Positions 1 and 2 both show the external-device block and position 0 hides it.
                // Choosing position 1, for example, shows the device block together with the
                // merchant and key controls.
                llEsternalDevice.setVisibility(i >= 1 ? View.VISIBLE : View.GONE);
                if (i == 2) {
                    llMerchant.setVisibility(View.GONE);
                    btRegisterKey.setVisibility(View.GONE);
                    btResetKey.setVisibility(View.GONE);
                } else {
                    llMerchant.setVisibility(View.VISIBLE);
                    btRegisterKey.setVisibility(View.VISIBLE);
                    btResetKey.setVisibility(View.VISIBLE);
                }
                if (!valuesShown) {
                    valuesShown = true;
                    updateValue();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // The listener is attached before this setSelection, so the selection callback also
        // applies the position-2 visibility and, the first time, runs updateValue. The hides below
        // take effect immediately.
        if (!WycashModels.haveSoftPos()) {
            llPaymentStart.setVisibility(View.GONE);
            spnTipoStart.setSelection(2);
            llMerchant.setVisibility(View.GONE);
            btRegisterKey.setVisibility(View.GONE);
            btResetKey.setVisibility(View.GONE);
        }

        spinTipoConnViva.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The spinner position is used as the enum ordinal, so the spinner entries must
                // follow TypeConnection's declaration order, and a position past the last constant
                // would throw. Any constant other than BLUETOOTH and WI_FI leaves both sections as
                // they were.
                SoftPosCF.TypeConnection tipo = SoftPosCF.TypeConnection.values()[i];
                switch (tipo) {
                    case BLUETOOTH:
                        lleyoutIpDispo.setVisibility(View.GONE);
                        llDispPagamento.setVisibility(View.VISIBLE);
                        break;
                    case WI_FI:
                        llDispPagamento.setVisibility(View.GONE);
                        lleyoutIpDispo.setVisibility(View.VISIBLE);
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Opens the Bluetooth picker. On dismissal, a chosen device's name is written both as the
        // button text and as its tag; dismissing without a choice keeps the previous text and tag.
        btAssociaDisp.setOnClickListener((view1) -> {
            ChooseBluetoothDialog dialog = new ChooseBluetoothDialog(getContext());
            dialog.setOnDismissListener(dialogInterface -> {
                if (dialog.getSelectedDevice() != null) {
                    btAssociaDisp.setText(dialog.getSelectedDevice().getName());
                    btAssociaDisp.setTag(dialog.getSelectedDevice().getName());
                }
            });
            dialog.show();
        });

        // Because the first selection callback can also call updateValue, implementations must
        // give the same result when run twice.
        view.post(this::updateValue);

        return view;
    }

    protected void bindView(View view) {
        btResetKey = view.findViewById(R.id.btResetKey);
        edtMerchantCode = view.findViewById(R.id.edtMerchantCode);
        btRegisterKey = view.findViewById(R.id.btRegisterKey);
        edtCodeNeg = view.findViewById(R.id.edtCodeNeg);
        spnCopieSoft = view.findViewById(R.id.spnCopieSoft);
        btAssociaDisp = view.findViewById(R.id.btAssociaDisp);
        textMerchant = view.findViewById(R.id.textMerchant);
        llPaymentStart = view.findViewById(R.id.llPaymentStart);
        spnTipoStart = view.findViewById(R.id.spnTipoStart);
        spinTipoConnViva = view.findViewById(R.id.spinTipoConnViva);
        llDispPagamento = view.findViewById(R.id.layoutDispPagamento);
        lleyoutIpDispo = view.findViewById(R.id.leyoutIpDispo);
        ipAssDispositivo = view.findViewById(R.id.editIpDispositivo);
        llCodeNeg = view.findViewById(R.id.llCodeNeg);
        llEsternalDevice = view.findViewById(R.id.llEsternalDevice);
        llMerchant = view.findViewById(R.id.llMerchant);
    }

    /**
     * Implementations fill the bound widgets from softPosCF. They are called on the main thread
     * after bindView, so every view field is already set.
     */
    protected abstract void updateValue();
}
