/*
 * Builds one row that configures a logo printed at the top or bottom of a ticket. It has an on/off
 * switch, a numeric field, and a button that prints the logo. An incoming value above 0 means the
 * logo is on, and the value is written into the field; any other value means off, with an empty
 * field. Turning the switch off clears the field, and getPosizioneLogo parses the field's text
 * back into an int.
 */
package it.obvedor.wycash.gui.stp;

import android.content.Context;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatEditText;

import it.brasabex.guielementlibrary.SwitchView;
import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.R;
import it.obvedor.wycash.fragments.anag.stpcomanda.STPTabLoghi;

public class ItemStpLogo extends LinearLayout {
    private final STPTabLoghi.LogoPosizione logoPosizione;
    private AppCompatEditText edtConf;
    private ImageButton btPrintLogo;
    private LinearLayout llConf;
    private SwitchView swtActive;

    public ItemStpLogo(Context context,
                       STPTabLoghi.LogoPosizione logoPosizione,
                       int conf,
                       OnClickListener printLogo) {
        super(context);
        View view = inflate(context, R.layout.item_stp_logo, this);
        this.logoPosizione = logoPosizione;
        swtActive = view.findViewById(R.id.swtLogoActive);
        llConf = view.findViewById(R.id.llConfLogo);
        edtConf = view.findViewById(R.id.edtPosLogo);
        btPrintLogo = view.findViewById(R.id.btPrintLogo);

        setView(conf, printLogo);
    }

    /**
     * The switch is set from conf before its listener is attached, so that first setChecked does
     * not fire the listener. The last line of this method sets the initial visibility of the
     * config area explicitly.
     */
    private void setView(int conf, OnClickListener printLogo) {
        // There is no default branch, so a position not listed here leaves the switch without a
        // label.
        switch (this.logoPosizione) {
            case INTEZIONE:
                swtActive.setLabel("Logo intestazione");
                break;
            case PIEPAGINA:
                swtActive.setLabel("Logo Pi\u00e9 Pagina");
                break;
        }

        swtActive.setChecked(conf > 0);
        swtActive.setOnCheckedChangeListener((s, isChecked) -> {
            // INVISIBLE rather than GONE keeps the row the same size when the config area is
            // hidden.
            llConf.setVisibility(isChecked ? VISIBLE : INVISIBLE);
            if (!isChecked) edtConf.setText("");
        });
        btPrintLogo.setOnClickListener(printLogo);
        // The row itself is the tag, so the shared print listener can read which logo position was
        // clicked from the button's tag.
        btPrintLogo.setTag(this);
        edtConf.setText(conf > 0 ? String.valueOf(conf) : "");
        llConf.setVisibility(!swtActive.isChecked() ? INVISIBLE : VISIBLE);
    }

    public int getPosizioneLogo() {
        // A cleared or empty field is passed through the same conversion, so a switched-off logo
        // yields whatever that conversion returns for empty text.
        return edtConf != null ? Utils.zeroIfNullOrEmptyToInt(edtConf.getText().toString()) : 0;
    }

    public STPTabLoghi.LogoPosizione getLogoPosizione() {
        return logoPosizione;
    }
}
