/*
 * Draws one tile with a status colour and optional labels for a table, or for a take-away or
 * delivery entry. Each constructor runs defaultView, which resolves merged tables, inflates
 * layout_tavolo and hides the optional labels. It then runs one updateContent overload to set size
 * and position, and finally contentView, which colours the tile and fills the labels from
 * DBHandler queries. defaultView may replace the tavolo field with the merge target, and getTavolo
 * and the view tag both return that resolved object. Selection marks the inner layout as selected
 * and brings the tile to the front.
 */
package it.obvedor.wycash.gui;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.SystemClock;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableRow;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;

import it.brasabex.utilslibrary.DateController;
import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.R;
import it.obvedor.wycash.database.data.DBHandler;
import it.obvedor.wycash.models.WycashModels;
import it.obvedor.wycash.models.order.OrdineWydelivery;
import it.obvedor.wycash.models.risto.CFSala;
import it.obvedor.wycash.models.risto.CFTavolo;
import it.obvedor.wycash.models.risto.Tavolo;

public class TavoloLayout extends RelativeLayout {
    /**
     * Chooses where contentView reads the current turn number: lastTurnoPrinted when true,
     * getCurrentTurnoByTavoloAndSalaAndNConto when false.
     */
    private final boolean turniCommanda;
    private final Context mContext;
    /**
     * Base text size, multiplied by CfTavolo.getDimF() in updateContent(). It is 13 on wide
     * screens, otherwise 11 from the width constructor or 12 from the map constructor.
     */
    private final double textSize;
    private final DBHandler dbHandler;
    /**
     * Must be true for any money total to appear, in every branch of contentView.
     */
    private final boolean cassiereTotale;
    private Tavolo tavolo;
    private AppCompatTextView txtTitle, txtTotale, txtCoperto, txtConti, txtUltimaOP;
    private boolean selected;
    private CFSala cfSala;
    private RelativeLayout main;
    /**
     * Card found in the inflated layout by id. When it is null, setStatus replaces the whole
     * background of main instead of tinting the card.
     */
    private CardView status;
    private Chronometer chronometer;
    /**
     * When true, defaultView skips the merge lookup and shows the table as given. Only the
     * seven-argument constructor sets it.
     */
    private boolean test;

    /**
     * Same as the map constructor with test set to false.
     */
    public TavoloLayout(Context context, DBHandler dbHandler, Tavolo tavolo, CFSala cfSala, boolean turniCommanda, boolean cassiereTotale) {
        this(context,dbHandler,tavolo,cfSala,false,turniCommanda, cassiereTotale);
    }

    /**
     * Grid variant: the tile gets a fixed width inside a TableRow rather than map coordinates.
     * cfSala is built from constant arguments, so the label flags do not come from the caller.
     * defaultView must run before contentView because it creates main and the text views that
     * contentView fills.
     */
    public TavoloLayout(Context context,DBHandler dbHandler, Tavolo tavolo, int width, boolean turniCommanda, boolean cassiereTotale) {
        super(context);
        this.dbHandler = dbHandler;
        this.tavolo = tavolo;
        mContext = context;
        this.cassiereTotale = cassiereTotale;
        if (WycashModels.isWideScreen())
            textSize = 13;
        else
            textSize = 11;
        this.cfSala = new CFSala(1, 1, 1, 1, 1, 1, "", null);
        this.turniCommanda=turniCommanda;
        defaultView();
        updateContent(width);
        contentView();
    }

    /**
     * Map variant: position and size come from the table's CfTavolo, and the label flags come from
     * the given cfSala.
     */
    public TavoloLayout(Context context, DBHandler dbHandler, Tavolo tavolo, CFSala cfSala, boolean test, boolean turniCommanda, boolean cassiereTotale) {
        super(context);
        this.dbHandler = dbHandler;
        this.tavolo = tavolo;
        mContext = context;
        this.cassiereTotale = cassiereTotale;
        if (WycashModels.isWideScreen())
            textSize = 13;
        else
            textSize = 12;
        this.cfSala = cfSala;
        this.test = test;
        this.turniCommanda=turniCommanda;
        defaultView();
        updateContent();
        contentView();
    }

    /**
     * Flips the current selection, so two calls return the tile to its starting state.
     */
    public void selectedTavolo() {
        selectedTavolo(!selected);
    }

    /**
     * bringToFront draws this tile above overlapping siblings in the parent RelativeLayout.
     */
    public void selectedTavolo(boolean selected) {
        this.selected = selected;
        main.setSelected(selected);
        requestLayout();
        bringToFront();
    }

    public void updateContent() {
        ViewGroup.LayoutParams params;
        // Width and height come from CfTavolo, and leftMargin/topMargin place the tile at its
        // stored map coordinates in the parent RelativeLayout.
        params = new LayoutParams(tavolo.getCfTavolo().getDimX(), tavolo.getCfTavolo().getDimY());
        ((LayoutParams) params).leftMargin = tavolo.getCfTavolo().getPosX();
        ((LayoutParams) params).topMargin = tavolo.getCfTavolo().getPosY();
        ((LayoutParams) params).rightMargin = -250;
        ((LayoutParams) params).bottomMargin = -250;
        // All labels and the chronometer share one scaled size. For example, textSize 13 with
        // getDimF() 1.5 gives 19.5.
        float size = (float) (this.textSize * tavolo.getCfTavolo().getDimF());
        txtTotale.setTextSize(size);
        txtTitle.setTextSize(size);
        txtCoperto.setTextSize(size);
        txtUltimaOP.setTextSize(size);
        txtConti.setTextSize(size);
        chronometer.setTextSize(size);
        // Applied after the text sizes so that one layout pass uses both.
        setLayoutParams(params);
    }

    /**
     * Height cases: portrait, or wide screen with an isTipoAspDom table, gives 210. Otherwise wide
     * screen or isTipoAspDom alone gives 155, and anything else gives 110. For example, a normal
     * table in landscape on a non-wide screen is 110 high.
     */
    public void updateContent(int width) {
        ViewGroup.LayoutParams params;
        int height;
        if (WycashModels.isPotrait() || (WycashModels.isWideScreen() && tavolo.isTipoAspDom()))
            height = 210;
        else if (WycashModels.isWideScreen() || tavolo.isTipoAspDom())
            height = 155;
        else
            height = 110;
        params = new TableRow.LayoutParams(width, height);
        ((TableRow.LayoutParams) params).setMargins(4, 4, 4, 4);
        ((TableRow.LayoutParams) params).gravity = Gravity.CENTER;
        setLayoutParams(params);
    }

    /**
     * Unsent items to print take priority over the stored table state: they force the "comanda non
     * inviata" drawable, or the OCCUPATO_NON_INVIATA colour when the status card exists.
     */
    private void setStatus() {
        if (status == null) {
            if (dbHandler.thereAreMovimentiRistoByTavoloAndSalaToPrint(tavolo.getId(), tavolo.getIdSala())) {
                main.setBackground(getResources().getDrawable(R.drawable.selector_tavolo_comanda_noninviata, null));
            } else {
                main.setBackground(getResources().getDrawable(Tavolo.translateTableStatus(tavolo.getStatoTavolo()), null));
                // State USCITA is drawn with an AnimationDrawable, which stays still unless started.
                if (tavolo.getStatoTavolo()==Tavolo.USCITA){
                    AnimationDrawable a = (AnimationDrawable) main.getBackground();
                    a.start();
                }
            }
        } else {
            if (dbHandler.thereAreMovimentiRistoByTavoloAndSalaToPrint(tavolo.getId(), tavolo.getIdSala()))
                status.setCardBackgroundColor(getResources().getColor(Tavolo.translateTableStatusColor(Tavolo.OCCUPATO_NON_INVIATA), null));
            else
                status.setCardBackgroundColor(getResources().getColor(Tavolo.translateTableStatusColor(tavolo.getStatoTavolo()), null));
        }
    }

    public void contentView() {
        setStatus();
        // Type "T" gets the dine-in labels and isTipoAspDom gets the order labels. Any other type
        // only gets the status colouring.
        if (tavolo.getType().equalsIgnoreCase("T")) {
            if(tavolo.getStatoTavolo()!=Tavolo.LIBERO) {
                // Covers show only for a single-account table with the room flag set and a count
                // above zero.
                int coperti = dbHandler.getCopertiFromTavoloAndSala(tavolo.getId(), tavolo.getIdSala(), 0);
                if (coperti > 0 && tavolo.numConti() == 1 && cfSala.getFlCoperti()) {
                    txtCoperto.setText(Html.fromHtml("<font color=\"#F5F5F5\" weight=\"bold\">C: <b>" + coperti + "</b></font>"));
                    txtCoperto.setVisibility(View.VISIBLE);
                }
                // The total appears only if it is positive, the room shows totals and
                // cassiereTotale is true.
                double totaleTavolo = dbHandler.getTotaleTavolo(tavolo, 0);
                if (totaleTavolo > 0 && cfSala.getFlTotale() && cassiereTotale) {
                    txtTotale.setText(Html.fromHtml("<font color=\"#F5F5F5\" weight=\"bold\"><b>"
                            + Utils.decimalFormat(totaleTavolo) + " €</b></font>"));
                    txtTotale.setVisibility(View.VISIBLE);
                }
                String lastOP = dbHandler.getLastOperationFromTavoloAndSala(tavolo.getId(), tavolo.getIdSala());
                // The trimmed text must be non-empty for the label to show.
                if (!lastOP.trim().isEmpty() && cfSala.getFlUltimoOp()) {
                    txtUltimaOP.setText(Html.fromHtml("<font color=\"#F5F5F5\">Ult. op.: </font><font color=\"#F5F5F5\" weight=\"bold\"><b>" + lastOP + "</b></font>"));
                    txtUltimaOP.setVisibility(View.VISIBLE);
                }
                // Counts the accounts numbered 1 to numConti that have movements. For example, 3
                // accounts with movements in 1 and 3 gives "Conti: 2/3". A multi-account table
                // never shows the turns label.
                if (tavolo.numConti() > 1 && cfSala.getFlConti()) {
                    int contiOccupati = 0;
                    for (int n = 1; n <= tavolo.numConti(); n++) {
                        if (dbHandler.containMovimentiTavolo(tavolo, n))
                            contiOccupati = contiOccupati + 1;
                    }
                    txtConti.setVisibility(View.VISIBLE);
                    txtConti.setText(Html.fromHtml("<font color=\"#F5F5F5\">Conti: </font><font color=\"#F5F5F5\" weight=\"bold\"><b>"
                            + contiOccupati + "/" + tavolo.numConti() + "</b></font>"));
                } else if (cfSala.getFlTurni()){
                    // The turns label appears only with more than one occupied turn. It shows the
                    // current turn over the highest turn found for account 1, for example "Turni
                    // 2/3".
                    int turniOccupati = dbHandler.getTurniByTavoloAndSala(tavolo, false).size();
                    int turniTotali = dbHandler.getMaxTurnoByTavoloAndSalaAndNConto(tavolo.getId(), tavolo.getIdSala(), 1);
                    if (turniOccupati > 1){
                        int turnoCorrente;
                        if (turniCommanda)
                            turnoCorrente = dbHandler.lastTurnoPrinted(tavolo.getId(), tavolo.getIdSala(), 1);
                        else
                            turnoCorrente = dbHandler.getCurrentTurnoByTavoloAndSalaAndNConto(tavolo);
                        txtConti.setVisibility(View.VISIBLE);
                        txtConti.setText(Html.fromHtml("<font color=\"#F5F5F5\">Turni </font><font color=\"#F5F5F5\" weight=\"bold\"><b>"
                                + turnoCorrente + "/" + turniTotali + "</b></font>"));
                    }
                }
                // The elapsed-time clock runs only for single-account tables in states OCCUPATO, PRECONTO,
                // CONTO or USCITA.
                if (tavolo.numConti() == 1 && (tavolo.getStatoTavolo() == Tavolo.OCCUPATO
                        || tavolo.getStatoTavolo() == Tavolo.CONTO || tavolo.getStatoTavolo() == Tavolo.PRECONTO || tavolo.getStatoTavolo() == Tavolo.USCITA) && cfSala.getFlApertura()) {
                    // Treated as a wall-clock millisecond timestamp, where 0 means no operation
                    // was found and the clock stays hidden.
                    long dataApertura = dbHandler.getFirstOperationByTavoloAndSala(tavolo.getId(), tavolo.getIdSala());
                    if (dataApertura != 0) {
                        // Converts the wall-clock opening time to the elapsedRealtime base used by Chronometer
                        long offset = System.currentTimeMillis() - SystemClock.elapsedRealtime();
                        // For a table opened 5 minutes ago, the base becomes elapsedRealtime minus
                        // 300000, so the chronometer starts at 05:00.
                        chronometer.setBase(dataApertura - offset);
                        chronometer.start();
                        chronometer.setVisibility(View.VISIBLE);
                    }
                }
            }
            else if (tavolo.numConti()>1) {
                int contiOccupati = 0;
                for (int n = 1; n <= tavolo.numConti(); n++) {
                    if (dbHandler.containMovimentiTavolo(tavolo, n))
                        contiOccupati = contiOccupati + 1;
                }
                txtConti.setVisibility(View.VISIBLE);
                txtConti.setText(Html.fromHtml("<font color=\"#F5F5F5\">Conti: </font><font color=\"#F5F5F5\" weight=\"bold\"><b>"
                        + contiOccupati + "/" + tavolo.numConti() + "</b></font>"));
            }
        } else if (tavolo.isTipoAspDom()){
            // With a delivery order attached, txtCoperto holds the delivery time and customer name
            // instead of covers.
            if (tavolo.getOrdineWydelivery() != null){
                double totaleTavolo = dbHandler.getTotaleTavolo(tavolo);
                txtCoperto.setText(Html.fromHtml("<font color=\"#000000\">"+DateController.getInstance(mContext).toCurrentPattern(tavolo.getDataoraConsegna()) + "</font><br>"
                        + "<font color=\"#000000\">"+tavolo.getOrdineWydelivery().getNomeConsegna()+" "+tavolo.getOrdineWydelivery().getCognomeConsegna()+"</font>"));
                txtCoperto.setVisibility(View.VISIBLE);
                StringBuilder str = new StringBuilder();

                // Made visible even when no total qualifies, because the order state line is
                // always appended below.
                txtTotale.setVisibility(View.VISIBLE);

                if (totaleTavolo > 0 && cassiereTotale) {
                    str.append("<font color=\"#F5F5F5\" weight=\"bold\"><b>");
                    str.append(Utils.decimalFormat(totaleTavolo));
                    str.append(" €</b></font><br>");
                }

                // Adds the order state text, translated from its code by
                // OrdineWydelivery.GetStatoOrdine.
                str.append("<font color=\"#000000\"><small>");
                str.append(OrdineWydelivery.GetStatoOrdine(tavolo.getOrdineWydelivery().getStato()));
                str.append("</small></font><br/>");

                txtTotale.setText(Html.fromHtml(str.toString()));

                // Builds a bottom-aligned row of two equal-weight cells, one for the payment icon
                // and one for the delivery icon, and appends it to main.
                LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                LinearLayout linearLayout = new LinearLayout(mContext);
                linearLayout.setOrientation(LinearLayout.HORIZONTAL);
                linearLayout.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
                linearLayout.setLayoutParams(linearLayoutParams);

                LinearLayout linearPagamento = new LinearLayout(mContext);
                linearPagamento.setGravity(Gravity.CENTER);

                LinearLayout linearConsegna = new LinearLayout(mContext);
                linearConsegna.setGravity(Gravity.CENTER);

                LinearLayout.LayoutParams linearCell = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                linearCell.weight = 1;

                linearPagamento.setLayoutParams(linearCell);
                linearConsegna.setLayoutParams(linearCell);

                ImageView imagePagamento = new ImageView(mContext);
                // One 25x25 pixel params object sizes both icons.
                LinearLayout.LayoutParams linearCellImg = new LinearLayout.LayoutParams(25, 25);
                imagePagamento.setLayoutParams(linearCellImg);
                // Payment type 1 shows the cash icon. Every other value shows the PayPal icon.
                if (tavolo.getOrdineWydelivery().getTipoPagamento()==1)
                    imagePagamento.setBackground(mContext.getResources().getDrawable(R.drawable.ic_cashes, mContext.getTheme()));
                else
                    imagePagamento.setBackground(mContext.getResources().getDrawable(R.drawable.ic_paypal, mContext.getTheme()));
                linearPagamento.addView(imagePagamento);

                ImageView imageConsegna = new ImageView(mContext);
                imageConsegna.setLayoutParams(linearCellImg);
                // Delivery type 1 shows the on-site icon. Otherwise delivery type 0 picks the bike
                // icon and any other value picks the generic delivery icon.
                if (tavolo.getOrdineWydelivery().getTipoConsegna()==1)
                    imageConsegna.setBackground(mContext.getResources().getDrawable(R.drawable.ic_inloco, mContext.getTheme()));
                else {
                    if (tavolo.getOrdineWydelivery().getTipoDelivery() == 0)
                        imageConsegna.setBackground(mContext.getResources().getDrawable(R.drawable.ic_delivery_bike, mContext.getTheme()));
                    else
                        imageConsegna.setBackground(mContext.getResources().getDrawable(R.drawable.ic_delivery, mContext.getTheme()));
                }
                linearConsegna.addView(imageConsegna);

                linearLayout.addView(linearPagamento);
                linearLayout.addView(linearConsegna);

                main.addView(linearLayout);
            } else {
                StringBuilder str = new StringBuilder();

                txtTotale.setVisibility(View.VISIBLE);

                // Without an order, the total and last operation are queried only for a table that
                // is not LIBERO, while the delivery time below is added in every state.
                if (tavolo.getStatoTavolo()!=Tavolo.LIBERO) {
                    double totaleTavolo = dbHandler.getTotaleTavolo(tavolo);

                    if (totaleTavolo > 0 && cassiereTotale) {
                        str.append("<font color=\"#F5F5F5\" weight=\"bold\"><b>");
                        str.append(Utils.decimalFormat(totaleTavolo));
                        str.append(" €</b></font><br>");
                    }

                    String lastOP = dbHandler.getLastOperationFromTavoloAndSala(tavolo.getId(), tavolo.getIdSala());
                    if (!lastOP.trim().isEmpty()) {
                        txtUltimaOP.setText(Html.fromHtml("<font color=\"#000000\">Ult. op.</font><font color=\"#000000\" weight=\"bold\"><b>" + lastOP + "</b></font>"));
                        txtUltimaOP.setVisibility(View.VISIBLE);
                    }
                }

                // Type "D" adds one bottom row that holds only the home-delivery bike icon.
                if (tavolo.getType().equalsIgnoreCase("D")){
                    LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                    LinearLayout linearLayout = new LinearLayout(mContext);
                    linearLayout.setOrientation(LinearLayout.HORIZONTAL);
                    linearLayout.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
                    linearLayout.setLayoutParams(linearLayoutParams);

                    LinearLayout linearPagamento = new LinearLayout(mContext);
                    linearPagamento.setGravity(Gravity.CENTER);

                    LinearLayout linearConsegna = new LinearLayout(mContext);
                    linearConsegna.setGravity(Gravity.CENTER);

                    LinearLayout.LayoutParams linearCell = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    linearCell.weight = 1;

                    linearPagamento.setLayoutParams(linearCell);

                    ImageView imageConsegna = new ImageView(mContext);
                    LinearLayout.LayoutParams linearCellImg = new LinearLayout.LayoutParams(25, 25);
                    imageConsegna.setLayoutParams(linearCellImg);
                    imageConsegna.setBackground(mContext.getResources().getDrawable(R.drawable.ic_domicilio_bike, mContext.getTheme()));
                    linearConsegna.addView(imageConsegna);

                    linearLayout.addView(linearConsegna);

                    main.addView(linearLayout);
                }

                // The formatted delivery time goes after the total in the same text view, so both
                // share txtTotale.
                if (!tavolo.getDataoraConsegna().trim().isEmpty())
                    str.append("<font color=\"#000000\">Consegna</font><br/><font color=\"#000000\" weight=\"bold\"><b>").append(tavolo.getDataoraConsegnaFormattato(mContext)).append("</b></font>");
                txtTotale.setText(Html.fromHtml(str.toString()));
            }
        }
    }

    /**
     * If the table is merged (idUnitoDestinatario not 0) and test is false, tavolo is replaced by
     * the target loaded from the database. When the original id matches the target's
     * idUnitoDestinatario, the title reads "target >> source". Otherwise it reads "original >>
     * target". The original CfTavolo is copied onto the target so the tile keeps its own position
     * and size. If the lookup returns null, the original table is restored.
     */
    private void defaultView() {
        int mid = tavolo.getId();
        String description = tavolo.getDescrizione();
        if (!test && tavolo.getIdUnitoDestinatario()!=0){
            CFTavolo cfTavolo=tavolo.getCfTavolo();
            Tavolo temp=tavolo;
            tavolo = dbHandler.getTavoloById(tavolo.getIdUnitoDestinatario());
            if (tavolo!=null) {
                if (mid == tavolo.getIdUnitoDestinatario()) {
                    Tavolo temp2=dbHandler.getTavoloById(tavolo.getIdUnitoSorgente());
                    description = tavolo.getDescrizione()+" >> "+temp2.getDescrizione();
                } else
                    description += " >> "+tavolo.getDescrizione();
                tavolo.setCfTavolo(cfTavolo);
            }
            else tavolo=temp;
        }
        // Set after merge resolution, so the tag holds the resolved table rather than the one
        // passed in.
        setTag(tavolo);
        // The context must be an Activity, because the inflater is taken from it through a cast.
        LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
        // Inflated with a null parent, so the XML root's layout parameters are not applied and
        // addView uses the defaults.
        main = (RelativeLayout) inflater.inflate(R.layout.layout_tavolo, null, false);
        addView(main);
        txtTitle = main.findViewById(R.id.title);
        txtTotale = main.findViewById(R.id.totale);
        status = main.findViewById(R.id.status);
        txtCoperto = main.findViewById(R.id.coperti);
        txtUltimaOP = main.findViewById(R.id.ultimaOP);
        txtConti = main.findViewById(R.id.conti);
        chronometer = main.findViewById(R.id.chronometer);
        txtTitle.setTextSize((float) textSize);
        txtTitle.setText(description);
        // Every optional label starts hidden. contentView makes visible only those with data and
        // an enabled flag.
        chronometer.setVisibility(View.GONE);
        txtConti.setVisibility(View.GONE);
        txtCoperto.setVisibility(View.GONE);
        txtTotale.setVisibility(View.GONE);
        txtUltimaOP.setVisibility(View.GONE);
        txtConti.setVisibility(View.GONE);

    }

    /**
     * Only stores the flags. The labels change only when contentView runs again.
     */
    public void setCfSala(CFSala cfSala) {
        this.cfSala = cfSala;
    }

    /**
     * Returns the merge target when defaultView resolved one, not necessarily the table given to
     * the constructor.
     */
    public Tavolo getTavolo() {
        return tavolo;
    }
}
