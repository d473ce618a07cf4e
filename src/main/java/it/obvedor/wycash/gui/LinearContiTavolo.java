/*
 * Draws the cell for one bill of a restaurant table. The fixed-size box has a background that
 * shows pending prints or the bill state, a "CONTO n" title and, for non-LIBERO tables, the
 * covers, total, turn counter and an elapsed-time chronometer. All values come from DBHandler
 * queries keyed by table id, room id and bill number, run once in the constructor. After that only
 * the chronometer and the USCITA animation change on screen.
 */
package it.obvedor.wycash.gui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.os.SystemClock;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Chronometer;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatTextView;

import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.R;
import it.obvedor.wycash.database.data.DBHandler;
import it.obvedor.wycash.models.risto.Conto;
import it.obvedor.wycash.models.risto.Tavolo;

public class LinearContiTavolo extends RelativeLayout {

    public LinearContiTavolo(Context ctx, Tavolo tavolo, DBHandler dbh, int cellSize, Conto c, boolean isAsporto) {
        super(ctx);
        // The cell is 6 px narrower and 4 px taller than cellSize. With 3 px margins on every
        // side, cellSize 100 takes up 100 by 110 px.
        LayoutParams params = new LayoutParams(cellSize - 6, cellSize + 4);
        LinearLayout linearLayout = new LinearLayout(ctx);

        params.setMargins(3, 3, 3, 3);
        // The bill number is kept as the tag, so code holding this view can recover which bill it
        // shows.
        this.setTag(c.getConto());
        this.setLayoutParams(params);

        LayoutParams paramsLinear = new LayoutParams(cellSize - 6, cellSize + 4);
        paramsLinear.setMargins(0, 0, 0, 0);
        linearLayout.setLayoutParams(paramsLinear);
        linearLayout.setOrientation(LinearLayout.VERTICAL);

        // Pending items to print take precedence. The not-sent selector is used whatever the bill
        // state is, and the USCITA animation is then not started.
        if (dbh.thereAreMovimentiRistoByTavoloAndSalaToPrint(tavolo.getId(), tavolo.getIdSala(), c.getConto()))
            linearLayout.setBackground(ctx.getResources().getDrawable(R.drawable.selector_tavolo_comanda_noninviata, null));
        else {
            // translateTableStatus maps the bill state to a drawable resource id.
            linearLayout.setBackground(ctx.getResources().getDrawable(Tavolo.translateTableStatus(c.getStato()), null));
            // For state USCITA the background must be an AnimationDrawable or this cast throws.
            if (c.getStato() == Tavolo.USCITA)
                ((AnimationDrawable)linearLayout.getBackground()).start();
        }

        LayoutParams paramsTxtTit = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        paramsTxtTit.addRule(RelativeLayout.ALIGN_LEFT);
        paramsTxtTit.addRule(RelativeLayout.ALIGN_RIGHT);
        paramsTxtTit.addRule(RelativeLayout.ALIGN_TOP);
        paramsTxtTit.addRule(RelativeLayout.ALIGN_BOTTOM);
        AppCompatTextView txtTitolo = new AppCompatTextView(ctx);
        txtTitolo.setMaxLines(1);
        txtTitolo.setPadding(1, 0, 1, 0);
        txtTitolo.setTextSize(11);
        txtTitolo.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        txtTitolo.setTypeface(txtTitolo.getTypeface(), Typeface.BOLD);
        txtTitolo.setLayoutParams(paramsTxtTit);
        txtTitolo.setBackgroundColor(getResources().getColor(R.color.tran, null));
        txtTitolo.setGravity(Gravity.CENTER);
        txtTitolo.setTextColor(getResources().getColor(R.color.WhiteSmoke, null));
        txtTitolo.setText("CONTO ".concat(String.valueOf(c.getConto())));

        linearLayout.addView(txtTitolo);
        // A table with status LIBERO gets only an empty text view, with no totals, turns or timer.
        if (tavolo.getStatoTavolo() != Tavolo.LIBERO) {
            LayoutParams paramsTxtInfo = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            paramsTxtInfo.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            paramsTxtInfo.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            paramsTxtInfo.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            paramsTxtInfo.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            AppCompatTextView txtInfo = new AppCompatTextView(ctx);
            txtInfo.setPadding(3, 0, 3, 0);
            txtInfo.setTextSize(11);
            txtInfo.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            txtInfo.setTypeface(txtInfo.getTypeface(), Typeface.BOLD);
            txtInfo.setLayoutParams(paramsTxtInfo);
            txtInfo.setGravity(Gravity.CENTER);
            txtInfo.setTextColor(Color.BLACK);
            // The info text is built as HTML, and each line is added only when its value is
            // positive; a bill with no covers and a zero total gets no lines for them.
            StringBuilder sb = new StringBuilder();

            int coperti = dbh.getCopertiFromTavoloAndSala(tavolo.getId(), tavolo.getIdSala(), c.getConto());
            // Covers appear as "C" followed by the bold count, e.g. 4 covers show as C4.
            if (coperti > 0)
                sb.append("<font color=\"#F5F5F5\" weight=\"bold\">C<b>").append(coperti).append("</b></font><br/>");

            double totale = dbh.getTotaleTavolo(tavolo, c.getConto());
            if (totale > 0)
                sb.append("<font color=\"#F5F5F5\" weight=\"bold\"><b>").append(Utils.decimalFormat(totale)).append(" €</b></font><br/>");

            // The turn line appears only when getTurniByTavoloAndSala returns more than one entry.
            // The shown turn is the last printed turn when isAsporto is true, and the current turn
            // otherwise; turnoMax is the highest turn. E.g. turn 2 with a maximum of 3 shows
            // "Turni 2/3".
            int nTurniInCorso = dbh.getTurniByTavoloAndSala(tavolo.getId(), tavolo.getIdSala(), c.getConto(), false).size();
            int turnoMax = dbh.getMaxTurnoByTavoloAndSalaAndNConto(tavolo.getId(), tavolo.getIdSala(), c.getConto());
            if (nTurniInCorso > 1) {
                int turno = isAsporto?
                        dbh.lastTurnoPrinted(tavolo.getId(), tavolo.getIdSala(), c.getConto()):
                        dbh.getCurrentTurnoByTavoloAndSalaAndNConto(tavolo.getId(), c.getConto());

                sb.append("<font color=\"#F5F5F5\">Turni </font><font color=\"#F5F5F5\" weight=\"bold\"><b>").append(turno).append("/").append(turnoMax).append("</b></font>");
            }
            // Html.fromHtml turns the font colour and bold tags into a styled string.
            txtInfo.setText(Html.fromHtml(sb.toString()));
            linearLayout.addView(txtInfo);


            // The timer is shown only for states OCCUPATO, PRECONTO, CONTO and USCITA, and only when a first operation
            // time exists.
            if (c.getStato() == Tavolo.OCCUPATO || c.getStato() == Tavolo.USCITA || c.getStato() == Tavolo.CONTO || c.getStato() == Tavolo.PRECONTO) {
                LayoutParams paramsTxtTime = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                paramsTxtTime.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                // A start time of 0 is taken to mean no recorded operation, and no chronometer is
                // added.
                long startTime = dbh.getFirstOperationByTavoloAndSala(tavolo.getId(), tavolo.getIdSala(), c.getConto());
                if (startTime != 0) {
                    Chronometer txtTime = new Chronometer(ctx);
                    // startTime is treated as wall-clock milliseconds, while Chronometer counts on
                    // the elapsedRealtime clock, so the wall-minus-elapsed offset is subtracted.
                    // E.g. wall now 1,000,000, elapsed now 400,000 and start 940,000 give base
                    // 340,000, and the chronometer shows 60,000 ms, 01:00.
                    txtTime.setBase(startTime - (System.currentTimeMillis() - SystemClock.elapsedRealtime()));
                    txtTime.setPadding(3, 0, 3, 0);
                    txtTime.setTextSize(11);
                    txtTime.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                    txtTime.setTypeface(txtTime.getTypeface(), Typeface.BOLD);
                    txtTime.setLayoutParams(paramsTxtTime);
                    txtTime.setGravity(Gravity.CENTER);
                    txtTime.setTextColor(Color.BLACK);
                    // Once started, the chronometer keeps ticking on its own.
                    txtTime.start();
                    linearLayout.addView(txtTime);
                }
            }
        } else {
            LayoutParams paramsTxtInfo = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            paramsTxtInfo.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            paramsTxtInfo.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            paramsTxtInfo.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            paramsTxtInfo.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            AppCompatTextView txtTime = new AppCompatTextView(ctx);
            txtTime.setPadding(3, 0, 3, 0);
            txtTime.setTextSize(11);
            txtTime.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            txtTime.setTypeface(txtTime.getTypeface(), Typeface.BOLD);
            txtTime.setLayoutParams(paramsTxtInfo);
            txtTime.setGravity(Gravity.CENTER);
            txtTime.setTextColor(Color.BLACK);
            linearLayout.addView(txtTime);
        }
        // The inner layout is not clickable, so it does not take taps meant for the outer cell.
        linearLayout.setClickable(false);
        this.addView(linearLayout);
    }
}
