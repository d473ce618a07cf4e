/*
 * Builds one editable row of a print-layout configuration for a single order-ticket section. The
 * row shows a title, an "active" checkbox, and a block of controls for alignment, text size, bold
 * and underline. The controls are filled from a shared configuration object when the row is built.
 * getItemConfigurazioni writes the current widget state back into that same object. While the
 * checkbox is unchecked, a translucent overlay covers the controls and swallows touches, so they
 * cannot be edited. The is600 flag selects a shorter text-size list and clamps any stored size to
 * at most 1, both when reading and when writing.
 */
package it.obvedor.wycash.gui.stp;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
import static it.brasabex.utilslibrary.Utils.dpToPx;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.AppCompatTextView;

import it.obvedor.wycash.R;
import it.obvedor.wycash.fragments.anag.stpcomanda.STPTabLayout;
import it.obvedor.wycash.models.StpComanda;

public class ItemStpLayout extends LinearLayout {
    private final StpComanda.ItemConfigurazioni itemConfigurazioni;
    private final STPTabLayout.LayoutConf layoutConf;

    private final AppCompatCheckBox chkActive;
    private final AppCompatSpinner spnAlignament;
    private final AppCompatSpinner spnTextSize;
    private final ImageButton btBold;
    private final ImageButton btUnderline;
    private final Context mContext;
    /**
     * Not final because updateAdapterDimension switches it later, and getItemConfigurazioni reads
     * the current value when clamping the size.
     */
    private boolean is600;


    public ItemStpLayout(Context context,
                         STPTabLayout.LayoutConf layoutConfType,
                         boolean is600,
                         StpComanda.ItemConfigurazioni itemConf) {
        super(context);
        setOrientation(HORIZONTAL);
        this.mContext = context;
        this.is600 = is600;
        this.itemConfigurazioni = itemConf;
        this.layoutConf = layoutConfType;

        AppCompatTextView tvTitle = new AppCompatTextView(context);
        // Horizontally, the title (weight 0.38) and the control frame (0.21) share the space left
        // after the fixed 47dp checkbox column.
        LinearLayout.LayoutParams tvParam = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT, 0.38f);
        tvTitle.setLayoutParams(tvParam);
        tvTitle.setTextColor(Color.BLACK);
        tvTitle.setTextSize(16f);
        tvTitle.setGravity(Gravity.CENTER_VERTICAL);

        FrameLayout mainControls = new FrameLayout(context);
        LinearLayout.LayoutParams mainParam = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT, 0.21f);
        mainControls.setLayoutParams(mainParam);

        LinearLayout llOption = new LinearLayout(context);
        // The overlay is added to the FrameLayout after the options, so it draws on top of them
        // and receives touches first.
        LinearLayout vwOverlay = new LinearLayout(context);
        LinearLayout.LayoutParams mainEnabledParam = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT, 1f);
        LinearLayout.LayoutParams overlayParam = new LinearLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT, 1f);
        llOption.setLayoutParams(mainEnabledParam);
        vwOverlay.setLayoutParams(overlayParam);
        vwOverlay.setBackgroundColor(getResources().getColor(R.color.WhiteTrasp, null));
        // Returning true consumes every touch, so while the overlay is visible the spinners and
        // buttons underneath cannot be used.
        vwOverlay.setOnTouchListener((view, motionEvent) -> true);

        mainControls.addView(llOption);
        mainControls.addView(vwOverlay);

        LinearLayout llActiveContainer = new LinearLayout(context);
        LinearLayout.LayoutParams activeParam = new LinearLayout.LayoutParams(dpToPx(47f), WRAP_CONTENT, 0.0f);
        llActiveContainer.setLayoutParams(activeParam);
        llActiveContainer.setGravity(Gravity.CENTER);

        chkActive = new AppCompatCheckBox(context);
        LinearLayout.LayoutParams activeParamView = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT, 0.0f);
        chkActive.setLayoutParams(activeParamView);
        llActiveContainer.addView(chkActive);

        spnAlignament = new AppCompatSpinner(context, Spinner.MODE_DIALOG);
        LinearLayout.LayoutParams spnAlignmentParam = new LinearLayout.LayoutParams(MATCH_PARENT, dpToPx(40f), 0.43f);
        spnAlignament.setLayoutParams(spnAlignmentParam);
        spnAlignament.setAdapter(new ArrayAdapter<>(getContext(), R.layout.item_spinner, getResources().getStringArray(R.array.spinnerAllineamentoTesto)));
        llOption.addView(spnAlignament);

        spnTextSize = new AppCompatSpinner(context, Spinner.MODE_DIALOG);
        LinearLayout.LayoutParams spnTextSizeParam = new LinearLayout.LayoutParams(MATCH_PARENT, dpToPx(40f), 0.43f);
        spnTextSize.setLayoutParams(spnTextSizeParam);
        spnTextSize.setAdapter(new ArrayAdapter<>(getContext(), R.layout.item_spinner, getResources().getStringArray(is600 ? R.array.spinnerDimensioneTesto600 : R.array.spinnerDimensioneTesto)));
        llOption.addView(spnTextSize);

        // One LayoutParams object is shared by the bold and underline buttons, so both get the
        // same 45x35dp size and 4dp side margins.
        LinearLayout.LayoutParams btStyleParam = new LinearLayout.LayoutParams(dpToPx(45f), dpToPx(35f), 0);
        btStyleParam.setMargins(dpToPx(4f), 0, dpToPx(4f), 0);
        btBold = new ImageButton(context);
        btBold.setLayoutParams(btStyleParam);
        btBold.setBackground(getResources().getDrawable(R.drawable.selector_back_function, null));
        btBold.setImageDrawable(getResources().getDrawable(R.drawable.ic_g_bold, null));
        btBold.setPadding(dpToPx(15f), dpToPx(15f), dpToPx(15f), dpToPx(15f));
        btBold.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The button's activated flag is the stored bold state; each click flips it, and
        // getItemConfigurazioni reads it back.
        btBold.setOnClickListener(v -> v.setActivated(!v.isActivated()));
        llOption.addView(btBold);

        btUnderline = new ImageButton(context);
        btUnderline.setLayoutParams(btStyleParam);
        btUnderline.setBackground(getResources().getDrawable(R.drawable.selector_back_function, null));
        btUnderline.setImageDrawable(getResources().getDrawable(R.drawable.ic_s_underline, null));
        btUnderline.setPadding(dpToPx(15f), dpToPx(15f), dpToPx(15f), dpToPx(15f));
        btUnderline.setScaleType(ImageView.ScaleType.CENTER_CROP);
        btUnderline.setOnClickListener(v -> v.setActivated(!v.isActivated()));
        llOption.addView(btUnderline);

        LinearLayout.LayoutParams thisParam = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT, 0);
        thisParam.setMargins(0, dpToPx(1f), 0, dpToPx(1f));
        setLayoutParams(thisParam);

        // The checkbox starts enabled. The switch below disables it for some sections, so the user
        // cannot toggle them, although their active state is still loaded from the configuration.
        chkActive.setEnabled(true);

        // Kept in a local variable so both the checkbox lambda and the initial overlay setup use
        // the same shown state.
        int visibility = VISIBLE;
        // There is no default branch, so a section type not listed here leaves the title empty and
        // the checkbox enabled.
        switch (layoutConfType) {
            case INTESTAZONE:
                tvTitle.setText("Intestazione");
                break;
            case PIEPAGINA:
                tvTitle.setText("Pi\u00e9 di pagina");
                break;
            case SALAETAVOLO:
                tvTitle.setText("Sala e tavolo");
                break;
            case OPERATORE:
                tvTitle.setText("Operatore e cameriere");
                break;
            case COPERTO:
                tvTitle.setText("Coperto");
                break;
            case ASPORTOCLIENTE:
                chkActive.setEnabled(false);
                tvTitle.setText("Asporto (cliente,note e data)");
                break;
            case TURNO:
                chkActive.setEnabled(false);
                tvTitle.setText("Turno");
                break;
            case PIETENZA:
                chkActive.setEnabled(false);
                tvTitle.setText("Pietanze");
                break;
            case DATA_PEZZI:
                tvTitle.setText("Data,ora e numero pezzi");
                break;
            case VARIANTI_COMMENTI:
                chkActive.setEnabled(false);
                tvTitle.setText("Varianti e commenti");
                break;
        }

        // The listener is registered before setChecked below. If the stored config is active,
        // setChecked(true) fires the listener and hides the overlay. If it is inactive, the
        // checkbox stays unchecked, nothing fires, and the previous line has already shown the
        // overlay.
        chkActive.setOnCheckedChangeListener((buttonView, isChecked) -> vwOverlay.setVisibility(isChecked ? GONE : visibility));
        vwOverlay.setVisibility(chkActive.isChecked() ? GONE : visibility);
        chkActive.setChecked(itemConf.isActive());
        // With is600, any stored size above 1 is shown as position 1; for example, a stored 3
        // selects 1, while 0 or 1 are kept. Without is600, the stored value is used as the
        // position directly.
        spnTextSize.setSelection(is600 ? (itemConf.getDimension() > 1 ? 1 : itemConf.getDimension()) : itemConf.getDimension());
        spnAlignament.setSelection(itemConf.getAlignment());
        btUnderline.setActivated(itemConf.isUnderLine());
        btBold.setActivated(itemConf.isBold());

        addView(tvTitle);
        addView(llActiveContainer);
        addView(mainControls);
    }

    /**
     * Swaps the size list when the printer type changes. The selection is taken again from the
     * configuration object's stored size with the same clamp, not from the spinner's previous
     * position.
     */
    public void updateAdapterDimension(boolean is600) {
        this.is600 = is600;
        spnTextSize.setAdapter(new ArrayAdapter<>(mContext, R.layout.item_spinner, getResources().getStringArray(is600 ? R.array.spinnerDimensioneTesto600 : R.array.spinnerDimensioneTesto)));
        spnTextSize.setSelection((is600 ? (itemConfigurazioni.getDimension() > 1 ? 1 : itemConfigurazioni.getDimension()) : itemConfigurazioni.getDimension()));
    }

    /**
     * Not a plain getter: it overwrites the shared configuration object with the current widget
     * state and returns that same object. A size position above 1 under is600 is saved as 1.
     * Alignment and size are saved as spinner positions, not as the displayed text.
     */
    public StpComanda.ItemConfigurazioni getItemConfigurazioni() {
        itemConfigurazioni.setActive(chkActive.isChecked());
        itemConfigurazioni.setBold(btBold.isActivated());
        itemConfigurazioni.setUnderLine(btUnderline.isActivated());
        itemConfigurazioni.setDimension(is600 ? (spnTextSize.getSelectedItemPosition() > 1 ? 1 : spnTextSize.getSelectedItemPosition()) : spnTextSize.getSelectedItemPosition());
        itemConfigurazioni.setAlignment(spnAlignament.getSelectedItemPosition());
        return itemConfigurazioni;
    }

    public STPTabLayout.LayoutConf getLayoutConf() {
        return layoutConf;
    }
}
