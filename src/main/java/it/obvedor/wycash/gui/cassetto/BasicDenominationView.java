/*
 * Provides the shared row for one cash denomination. The constructor inflates item_denomination
 * into this view and stores the piece counts. onAttachedToWindow then fills the texts and colours
 * from those counts, calling the subclass hooks setDenomination and getValue. Callers fill the
 * selected-pieces field through updatePezziPrelievo or appendPezziPrelievo, not through the soft
 * keyboard, and each change recomputes the selected total as pieces times unit value.
 */
package it.obvedor.wycash.gui.cassetto;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;

import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.R;

public abstract class BasicDenominationView extends LinearLayout {

    protected final Context mContext;

    protected final ImageView imageMoneta;

    /**
     * This overlay is shown only when the row has no pieces at all, which greys out the whole row.
     */
    protected final View oscureLayout;

    protected final String name;

    protected final AppCompatTextView txtPzCassetto;
    protected final AppCompatTextView txtPzNoErogabili;
    protected final AppCompatTextView txtTotaleInventario;
    protected final AppCompatTextView txtLivello;
    protected final AppCompatTextView txtTotaleSelezionati;
    protected final AppCompatEditText edtPezziSelezionati;

    /**
     * Internal listener that resets the displayed selected total to zero; setOnTouchListener runs
     * it after the caller's listener.
     */
    final View.OnTouchListener onTouchListener = (v, event) -> {
        updateTotalePrelievo(0);
        return true;
    };

    protected int pieceInventory;
    protected int pieceDispensable;
    protected int pieceNotDispensable;

    /**
     * The second and third arguments are stored as the not-dispensable and dispensable counts, and
     * inventory is their sum, e.g. 2 and 3 give 5.
     */
    public BasicDenominationView(@NonNull Context context, int pieceNotDispensable, int pieceDispensable, String name) {
        super(context);
        this.mContext = context;
        this.pieceDispensable = pieceDispensable;
        this.pieceInventory = pieceDispensable + pieceNotDispensable;
        this.pieceNotDispensable = pieceNotDispensable;
        this.name = name;

        View view = View.inflate(context, R.layout.item_denomination, this);
        imageMoneta = view.findViewById(R.id.imgMoneta);
        txtPzCassetto = view.findViewById(R.id.pzCassetto);
        txtPzNoErogabili = view.findViewById(R.id.txtPzNoErogabili);
        txtTotaleInventario = view.findViewById(R.id.txtTotaleInventario);
        txtLivello = view.findViewById(R.id.txtLivello);
        txtTotaleSelezionati = view.findViewById(R.id.txtTotaleSelezionati);
        edtPezziSelezionati = view.findViewById(R.id.edtPezzi);
        oscureLayout = view.findViewById(R.id.llOscura);
        // Keeps the system keyboard from opening when the field takes focus.
        edtPezziSelezionati.setShowSoftInputOnFocus(false);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Filling the row on attach rather than in the constructor lets subclass constructors
        // finish setting their counts and denomination fields, which setDenomination and getValue
        // read.
        completeView();
    }

    protected void completeView() {
            txtPzNoErogabili.setText(String.valueOf(pieceNotDispensable));
            txtPzCassetto.setText(String.valueOf(pieceDispensable));
            txtTotaleSelezionati.setText(Utils.decimalFormat(0.0));
            // The inventory value is count times unit value, e.g. 5 pieces at 2.0 gives 10.0.
            txtTotaleInventario.setText(Utils.decimalFormat(pieceInventory * getValue()));
            setDenomination();
            // Covers three states: with no pieces the whole row is darkened and input is disabled;
            // with no dispensable pieces the stock stays visible but input is disabled; otherwise
            // input stays enabled on a highlighted background.
            if (pieceInventory == 0) {
                //se tutti i pezzi sono 0 oscuro tutta la riga
                oscureLayout.setVisibility(VISIBLE);
                txtPzCassetto.setTextColor(getResources().getColor(R.color.WyDarkGray, null));
                txtPzNoErogabili.setTextColor(getResources().getColor(R.color.WyDarkGray, null));
                txtTotaleInventario.setTextColor(getResources().getColor(R.color.WyDarkGray, null));
                txtLivello.setTextColor(getResources().getColor(R.color.WyDarkGray, null));
                txtTotaleSelezionati.setTextColor(getResources().getColor(R.color.WyDarkGray, null));
                edtPezziSelezionati.setEnabled(false);
            } else if (pieceDispensable == 0) {
                //pezzi da erogare a 0
                oscureLayout.setVisibility(GONE);
                txtPzCassetto.setTextColor(getResources().getColor(R.color.WyDarkGray, null));
                txtPzNoErogabili.setTextColor(getResources().getColor(R.color.Black, null));
                txtTotaleSelezionati.setTextColor(getResources().getColor(R.color.WyDarkGray, null));
                txtLivello.setTextColor(getResources().getColor(R.color.Black, null));
                txtTotaleInventario.setTextColor(getResources().getColor(R.color.Black, null));
                edtPezziSelezionati.setTextColor(getResources().getColor(R.color.WyDarkGray, null));
                edtPezziSelezionati.setEnabled(false);
            } else {
                //qualsiasi altra condizione
                oscureLayout.setVisibility(GONE);
                txtPzCassetto.setTextColor(getResources().getColor(R.color.Black, null));
                txtPzNoErogabili.setTextColor(getResources().getColor(R.color.Black, null));
                txtLivello.setTextColor(getResources().getColor(R.color.Black, null));
                txtTotaleSelezionati.setTextColor(getResources().getColor(R.color.Black, null));
                txtTotaleInventario.setTextColor(getResources().getColor(R.color.Black, null));
                edtPezziSelezionati.setTextColor(getResources().getColor(R.color.Black, null));
                edtPezziSelezionati.setBackgroundColor(getResources().getColor(R.color.selectRow, null));
            }
    }

    protected abstract void setDenomination();

    protected abstract double getValue();

    public void resetColor(){
        // Disabled rows keep their background, so only rows that accept input get the highlight
        // back.
        if (edtPezziSelezionati.isEnabled())
            edtPezziSelezionati.setBackgroundColor(getResources().getColor(R.color.selectRow, mContext.getTheme()));
    }

    public void updatePezziPrelievo(int numero_pezzi) {
        // completeView disables the field on rows with no pieces or no dispensable pieces, so
        // calls on those rows change nothing.
        if (edtPezziSelezionati.isEnabled()) {
            if (numero_pezzi!=0) {
                edtPezziSelezionati.setText(String.valueOf(numero_pezzi));
            } else {
                // A count of zero shows as an empty field rather than "0".
                edtPezziSelezionati.setText("");
                edtPezziSelezionati.setTextColor(Color.BLACK);
            }
            updateTotalePrelievo(numero_pezzi);
        }
    }

    public void appendPezziPrelievo(int numberPieces) {
        // Appends the digits to the existing text, e.g. "1" followed by 2 gives "12", then
        // recomputes the total from the parsed result.
        edtPezziSelezionati.append(String.valueOf(numberPieces));
        int tot = getPezziSelezionati();
        updateTotalePrelievo(tot);
    }

    public void updateTotalePrelievo(int tot) {
        // For example, 3 pieces at 0.5 gives 1.5, formatted by Utils.decimalFormat.
        txtTotaleSelezionati.setText(Utils.decimalFormat(tot * getValue()));
    }
    public int getPieceInventory() {
        return pieceInventory;
    }
    public int getPieceDispensable() {
        return pieceDispensable;
    }
    public int getPieceNotDispensable() {
        return pieceNotDispensable;
    }

    public void setOnTouchListener(OnTouchListener onTouchListener) {
        // Runs the caller's listener, then the internal one that zeroes the total; returning false
        // lets the edit field still handle the touch.
        this.edtPezziSelezionati.setOnTouchListener((v, event) -> {
            onTouchListener.onTouch(v, event);
            this.onTouchListener.onTouch(v,event);
            return false;
        });
    }

    /**
     * This overload takes an int, so a call with an int argument tags the edit field rather than
     * the row.
     */
    public void setTag(int tag) {
        edtPezziSelezionati.setTag(tag);
    }

    public void requestFocusEdit() {
        edtPezziSelezionati.requestFocus();
    }

    public double getTotaleSelezionati() {
        // Reads the total back from the displayed text, so it reflects the last
        // updateTotalePrelievo call; empty text gives 0.
        if (!txtTotaleSelezionati.getText().toString().isEmpty())
            return Utils.zeroIfNullOrEmpty(txtTotaleSelezionati.getText().toString());
        else
            return 0;
    }

    public int getPezziSelezionati() {
        if (!edtPezziSelezionati.getText().toString().isEmpty()) {
            // Integer.parseInt throws NumberFormatException if the text is not an integer or is
            // outside the int range.
            return Integer.parseInt(edtPezziSelezionati.getText().toString());
        } else {
            return 0;
        }
    }

    public void setOnFocusChangeListener(OnFocusChangeListener onFocusChangeListener) {
        this.edtPezziSelezionati.setOnFocusChangeListener(onFocusChangeListener);
    }
    public String getName() {
        return name;
    }
}
