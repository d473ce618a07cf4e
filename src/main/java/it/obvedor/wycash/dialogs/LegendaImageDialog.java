/*
 * Shows one legend image with a title, for either the function keys or the row colours, at a fixed
 * height. bindView wires the close button, and onCreate picks the title, drawable and height from
 * the chosen TipoLegenda.
 */
package it.obvedor.wycash.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.res.ResourcesCompat;

import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.R;
import it.obvedor.wycash.dialogs.custom.BasicDialog;

public class LegendaImageDialog extends BasicDialog {

    public enum TipoLegenda {
        TASTI_FUNC, ROW;
    }

    private ImageView llImageInfo;
    private AppCompatTextView txtTitle;
    private final TipoLegenda legenda;

    public LegendaImageDialog(Context mContext, TipoLegenda legenda) {
        super(mContext);
        this.legenda = legenda;
    }

    @Override
    protected void bindView() {
        llImageInfo = findViewById(R.id.llImageInfo);
        txtTitle = findViewById(R.id.txtTitle);
        // The close listener is attached here, during binding, rather than in onCreate.
        findViewById(R.id.btClose).setOnClickListener(v -> dismiss());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.dialog_info_tasti_funzioni);
        ViewGroup.LayoutParams layoutParams;
        switch (legenda) {
            case TASTI_FUNC:
            // Because default shares this branch, layoutParams is always assigned before it is
            // used.
            default:
                txtTitle.setText("Info tasti funzioni");
                // Heights are given in dp and converted to pixels: 500 dp here and 350 dp for the
                // row legend.
                layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utils.dpToPx(500.0F));
                llImageInfo.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_dialog_info_tasti, getTheme()));
                break;
            case ROW:
                txtTitle.setText("Legenda righe");
                llImageInfo.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.leg_row_risto, getTheme()));
                layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utils.dpToPx(350.0F));
                break;
        }
        llImageInfo.setLayoutParams(layoutParams);
    }
}
