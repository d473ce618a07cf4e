/*
 * A selectable tile for one payment method: the constructors inflate R.layout.payment_button into
 * this layout, pick an icon from the FormaPagamento type through getImageby, and tag both the tile
 * and its amount field with the FormaPagamento. Callers then move it between states with
 * startPayment, successPayment and resetPayment, each setting its own mix of enabled, selected and
 * activated flags, and read or write the amount shown in textMoney. The setEnabled override
 * cascades to the icon and both labels, so it needs setContent to have run first.
 */
package it.obvedor.wycash.gui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;

import it.brasabex.utilslibrary.Precision;
import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.R;
import it.obvedor.wycash.models.FormaPagamento;

import org.apache.commons.lang3.StringUtils;

import java.math.BigDecimal;

public class PaymentButton extends LinearLayout {

    /**
     * Type codes compared with FormaPagamento.getTipo() in getImageby; only ID_CONTANTI, ID_CARTE,
     * ID_ASSEGNI and ID_CREDITO have their own case there.
     */
    public static final int ID_CONTANTI = 0;
    public static final int ID_CARTE = 1;
    public static final int ID_ASSEGNI = 2;
    public static final int ID_CREDITO = 3;
    public static final int ID_CREDITO_FATTURA = 4;
    public static final int ID_GIFT_CARD = 5;
    public static final int ID_SATISPAY_ARGENTEA = 6;
    public static final int ID_PREPAGATA = 7;
    public static final int ID_SATISPAY = 8;

    private final Context mContext;
    private final FormaPagamento fp;
    private final OnClickListener fpClickListner;
    /**
     * Width applied to the inner llMainPayment container: the requested width minus 6dp.
     */
    private final int dim;
    private ImageView imageView;
    private AppCompatTextView textView, textMoney;

    @SuppressLint("ClickableViewAccessibility")
    public PaymentButton(Context context, int width, FormaPagamento fp, OnClickListener listener) {
        // Uses view id 0 and the icon derived from the payment type.
        this(context, width, 0, fp, getImageby(fp.getTipo()), listener);
    }

    @SuppressLint("ClickableViewAccessibility")
    public PaymentButton(Context context, int width, int id, FormaPagamento fp, OnClickListener listener) {
        this(context, width, id, fp, getImageby(fp.getTipo()), listener);
    }

    @SuppressLint("ClickableViewAccessibility")
    public PaymentButton(Context context, int width, int id, FormaPagamento fp, int icon, OnClickListener onClickListener) {
        super(context);
        mContext = context;
        dim = width - Utils.dpToPx(6);
        this.fp = fp;
        this.fpClickListner = onClickListener;
        this.setId(id);
        setOnClickListener(fpClickListner);
        // The FormaPagamento is kept as the tag so code holding the view, such as the click
        // listener, can read it back.
        this.setTag(fp);
        setContent(icon);
    }

    /**
     * Must run before any method that touches imageView, textView or textMoney, including
     * setEnabled; the constructor calls it last.
     */
    private void setContent(int icon) {
        inflate(mContext, R.layout.payment_button, this);
        imageView = findViewById(R.id.imgPayment);
        findViewById(R.id.llMainPayment).getLayoutParams().width = dim;
        imageView.setImageDrawable(getResources().getDrawable(icon, getContext().getTheme()));
        textView = findViewById(R.id.paymentDesc);
        textMoney = findViewById(R.id.textMoney);
        textView.setText(fp.getDescrizione());
        textMoney.setTag(fp);
    }

    public String getDesc() {
        return textView != null ? textView.getText().toString() : "";
    }

    public void setMoney(double valore) {
        if (textMoney != null) {
            // Zero shows an empty field rather than a formatted zero; any other value, negatives
            // included, goes through Utils.decimalFormat.
            if (valore != 0) {
                textMoney.setText(Utils.decimalFormat(valore));
            } else
                textMoney.setText("");
        }
    }

    public void setMoney(String s) {
        if (textMoney != null)
            textMoney.setText(s);
    }

    /**
     * Parses the displayed text back through Utils.zeroIfNullOrEmpty; with no bound textMoney it
     * returns 0.
     */
    public double getMoney() {
        if (textMoney != null)
            return Utils.zeroIfNullOrEmpty(textMoney.getText().toString());
        return 0d;
    }

    public AppCompatTextView getTextMoney() {
        return textMoney;
    }

    /**
     * In-progress state: enabled, activated and not selected.
     */
    public void startPayment() {
        textMoney.setEnabled(true);
        imageView.setEnabled(true);
        textView.setEnabled(true);
        setEnabled(true);
        setSelected(false);
        setActivated(true);
    }

    /**
     * Completed state: selected and not activated; the amount text is left as it is.
     */
    public void successPayment() {
        setEnabled(true);
        textMoney.setEnabled(true);
        imageView.setEnabled(true);
        textView.setEnabled(true);
        setSelected(true);
        setActivated(false);
    }

    /**
     * The string is parsed with zeroIfNullOrEmpty and reformatted with decimalFormat, so the shown
     * text always goes through a number.
     */
    public void setText(String s) {
        textMoney.setText(Utils.decimalFormat(Utils.zeroIfNullOrEmpty(s)));
    }

    /**
     * Idle state: amount cleared, neither selected nor activated.
     */
    public void resetPayment() {
        textMoney.setText("");
        setEnabled(true);
        textMoney.setEnabled(true);
        imageView.setEnabled(true);
        textView.setEnabled(true);
        setSelected(false);
        setActivated(false);
    }

    public void setText(double value) {
        // Positive values are rounded to two decimals half up before setText(String), e.g. 12.345
        // becomes 12.35 and is then formatted; zero and negatives clear the field.
        if (value > 0.0)
            setText(String.valueOf(Precision.round(value, 2, BigDecimal.ROUND_HALF_UP)));
        else
            textMoney.setText("");
    }

    public boolean isTextEmpty() {
        return StringUtils.isEmpty(textMoney.getText().toString());
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        textMoney.setEnabled(enabled);
        imageView.setEnabled(enabled);
        textView.setEnabled(enabled);
    }

    /**
     * ID_ASSEGNI and ID_CREDITO share the ticket icon; ID_CONTANTI and every code without its own
     * case use the contanti icon.
     */
    private static int getImageby(int fpID) {
        switch (fpID) {
            case ID_CARTE:
                return R.drawable.ic_carte;
            case ID_ASSEGNI:
            case ID_CREDITO:
                return R.drawable.ic_ticket;
            case ID_CONTANTI:
            default:
                return R.drawable.ic_contanti;
        }
    }
}
