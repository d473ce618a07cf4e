/*
 * Drives an Android Presentation on a second screen that shows the current sale and cycles
 * advertising images. onCreate binds the views; InitDisplay then places one shared row of sale
 * details either in the list frame or in one of four compact quadrants, as DisplayCf decides;
 * AdvStart starts a slider thread that loads adverts from DBHandler. A second background thread
 * hides the sale container once no write has arrived for the configured number of seconds.
 * updateTimeWrite stamps lastTime under the shared sync lock and shows the container again. Both
 * loops run while isAlive is true: stop clears it and interrupts them, and resetCf rebuilds
 * everything with a new configuration.
 */
package it.obvedor.wycash.display;

import android.app.Presentation;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.res.ResourcesCompat;
import androidx.gridlayout.widget.GridLayout;
import androidx.recyclerview.widget.RecyclerView;

import it.brasabex.guielementlibrary.utils.DigitUtils;
import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.R;
import it.obvedor.wycash.adapters.movristo.PresentationDisplayAdapter;
import it.obvedor.wycash.controllers.DisplayController;
import it.obvedor.wycash.database.data.DBHandler;
import it.obvedor.wycash.models.ItemAdvMonitor;
import it.obvedor.wycash.models.MovimentoRisto;
import it.obvedor.wycash.models.RigaVenditaAbstract;
import it.obvedor.wycash.models.cf.DisplayCf;
import it.obvedor.wycash.utils.DebugLogger;
import it.obvedor.wycash.utils.TreeNode;

import java.util.ArrayList;

public class PresentationDisplay extends Presentation {

    private ImageView imgDisplay;
    private ImageView imgComunication;
    private FrameLayout llContainerMain;
    private LinearLayout frameListView;
    private LinearLayout quadrantList;
    private LinearLayout quadrantOne;
    private LinearLayout quadrantTwo;
    private LinearLayout quadrantThree;
    private LinearLayout quadrantFour;

    private final Handler handler;
    private Thread tSliderThread;
    private Thread tThreadDisplay;
    /**
     * Loop flag for both background threads. stop clears it; onCreate and resetCf set it again.
     */
    private boolean isAlive;

    private DisplayCf displayCf;
    /**
     * Row inflated once in bindView and reused. It holds the sale totals and item details and is
     * moved between the list frame and the quadrants.
     */
    private LinearLayout contentRow;

    private GridLayout frameCompact;
    private LinearLayout llResto;
    private LinearLayout llQtyPrice;
    private LinearLayout llSconto;
    private AppCompatTextView totaleVendita;
    private AppCompatTextView totaleResto;
    private AppCompatTextView qty;
    private AppCompatTextView prz;
    private AppCompatTextView totale;
    private AppCompatTextView tDiscount;
    private AppCompatTextView sconto;
    private AppCompatTextView totaleScontato;
    private AppCompatTextView descrizione;
    /**
     * Advert list that updateAdv refills from the database; the slider thread reads it.
     */
    private final ArrayList<ItemAdvMonitor> itemAdvMonitors;
    private final DBHandler dbHandler;
    private LinearLayout plusInfo;

    private RecyclerView listPresent;
    private PresentationDisplayAdapter adapter;
    /**
     * elapsedRealtime of the last write, guarded by sync. Zero means nothing has been written yet,
     * which keeps the hide check idle.
     */
    private long lastTime;
    private final Object sync = new Object();

    public PresentationDisplay(Context context, Display display,DisplayCf displayCf) {
        super(context, display);
        // Main-looper handler; background threads post their view changes through it.
        handler = new Handler(getContext().getMainLooper());
        dbHandler = DBHandler.getInstance(context);
        this.displayCf = displayCf;
        this.itemAdvMonitors = new ArrayList<>();
    }

    /**
     * Order matters here. The old loops are stopped first, and the half-second pause lets them
     * wake and read isAlive as false. Only then is the flag raised again and the adverts, layout
     * and slider rebuilt.
     */
    public void resetCf(DisplayCf displayCf) {
        this.displayCf = displayCf;
        stop();
        try {
            Thread.sleep(500);
        }catch (Exception ex){
            DebugLogger.getInstance().writeException(ex);
        }
        isAlive = true;
        updateAdv();
        InitDisplay();
        AdvStart();
    }

    public void pause() {
        // The hide runs 150 ms later and the window may be gone by then, so the null check sits
        // inside the runnable.
        handler.postDelayed(()->{
            if(getWindow() != null){
                getWindow().getDecorView().setVisibility(View.GONE);
            }
        },150);
    }

    public void restart(){
        handler.post(()->{
            if(getWindow() != null){
                getWindow().getDecorView().setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.presentation_display);
        bindView();
        isAlive = true;
        InitDisplay();
        AdvStart();
    }

    private void InitDisplay() {
        adapter = new PresentationDisplayAdapter(getContext(),new TreeNode<>());
        listPresent.setAdapter(adapter);

        // The hide thread is built on every call but started only further down, when the mode is
        // not ADV and a timeout is set.
        tThreadDisplay = new Thread(()->{
            while (isAlive){
                try {
                        synchronized (sync){
                            // Worked case: timeToHide 10 gives a 10000 ms limit. With lastTime at
                            // 50000, the container is hidden once elapsedRealtime passes 60000;
                            // the check runs every 500 ms, so this happens up to half a second
                            // later. lastTime > 0 stops any hide before the first write.
                            if(SystemClock.elapsedRealtime() - lastTime > (displayCf.getTimeToHide()*1000L) && lastTime > 0){
                                if(llContainerMain != null){
                                    new Handler(Looper.getMainLooper()).post(()-> llContainerMain.setVisibility(View.INVISIBLE));
                                }
                            }
                        }

                    Thread.sleep(500);
                }catch (Exception exc){
                    DebugLogger.getInstance().writeException(exc);
                }
            }

        });

        // contentRow must be detached from its previous container before addView, because a view
        // that already has a parent cannot be added again.
        resetInit();
        // The container starts hidden and appears only when updateTimeWrite runs.
        llContainerMain.setVisibility(View.INVISIBLE);
        switch (displayCf.getTypeVisualizzazione()){
            case LISTA:
                frameListView.setVisibility(View.VISIBLE);
                frameCompact.setVisibility(View.GONE);
                quadrantList.addView(contentRow);
            break;
            case COMPATTA:
                frameCompact.setVisibility(View.VISIBLE);
                frameListView.setVisibility(View.GONE);

                contentRow.setBackgroundColor(getResources().getColor(R.color.tran,getContext().getTheme()));

                DisplayMetrics metrics = new DisplayMetrics();
                getDisplay().getMetrics(metrics);

                // In compact mode the row takes half the display width, for example 960 px on a
                // 1920 px screen.
                contentRow.setLayoutParams(new LinearLayout.LayoutParams(metrics.widthPixels / 2, ViewGroup.LayoutParams.WRAP_CONTENT,0));

                // Positions 1 to 4 choose a quadrant; any other value leaves the row unattached.
                switch (displayCf.getPosView()){
                    case 1:
                        quadrantOne.addView(contentRow);
                    break;
                    case 2:
                        quadrantTwo.addView(contentRow);
                    break;
                    case 3:
                        quadrantThree.addView(contentRow);
                    break;
                    case 4:
                        quadrantFour.addView(contentRow);
                    break;
                }
            break;
            // Any other mode, such as ADV, hides the sale frames entirely and leaves only the
            // advert image.
            default:
                frameCompact.setVisibility(View.GONE);
                llContainerMain.setVisibility(View.GONE);
                frameListView.setVisibility(View.GONE);
                break;
        }

        if(!displayCf.getTypeVisualizzazione().equals(DisplayCf.TypeVisualizzazione.ADV)
                && displayCf.getTimeToHide()  != 0){
            tThreadDisplay.start();
        }
    }

    private void resetInit(){
        quadrantOne.removeAllViews();
        quadrantTwo.removeAllViews();
        quadrantThree.removeAllViews();
        quadrantFour.removeAllViews();
        quadrantList.removeAllViews();
    }

    public void scroll(int pos){
        updateTimeWrite();
        if(listPresent != null) {
            // Scrolling applies only in list mode and only to a position inside the adapter's
            // range; the write time is refreshed in every case.
            if(displayCf.getTypeVisualizzazione().equals(DisplayCf.TypeVisualizzazione.LISTA)
                && pos >= 0 && pos < adapter.getItemCount()){
                listPresent.smoothScrollToPosition(pos);
            }
        }
    }

    public void writeDisplay(TreeNode<MovimentoRisto> movimentoRistoTreeNode){
        // Replaces the adapter contents with the whole tree and jumps to the last entry; a null
        // tree only redraws the current contents. Unlike the other writes, this one does not
        // refresh the hide timer.
        if(displayCf.getTypeVisualizzazione().equals(DisplayCf.TypeVisualizzazione.LISTA)
                && listPresent != null) {
            if(movimentoRistoTreeNode != null){
                adapter.resetMovimentiRisto(movimentoRistoTreeNode);
                if(!adapter.isEmpty()){
                    listPresent.scrollToPosition(adapter.getItemCount()-1);
                }
            } else{
                adapter.notifyDataSetChanged();
            }
        }
    }

    public boolean isAlive(){
        return this.isAlive;
    }

    public void writeDisplay(TreeNode<MovimentoRisto> movimentoRistoTreeNode, MovimentoRisto movimentoRisto, double totale, double resto){
        if(displayCf.getTypeVisualizzazione().equals(DisplayCf.TypeVisualizzazione.LISTA)
                && listPresent != null){
            if(movimentoRistoTreeNode != null){
                adapter.resetMovimentiRisto(movimentoRistoTreeNode);
                // With a new tree, the given item is scrolled into view if there is one, otherwise
                // the last row is.
                if(movimentoRisto != null){
                    listPresent.scrollToPosition(adapter.findItemPos(movimentoRisto));
                }else{
                    if(!adapter.isEmpty()){
                        listPresent.scrollToPosition(adapter.getItemCount()-1);
                    }
                }
            } else {
                if(movimentoRisto != null){
                    int pos = adapter.findItemPos(movimentoRisto);
                    // Without a tree, an item that findItemPos does not find (negative position)
                    // is appended and the list jumps to the end; an item already present is only
                    // scrolled to.
                    if(pos < 0){
                        adapter.add(movimentoRisto);
                        listPresent.scrollToPosition(adapter.getItemCount()-1);
                    }else{
                        listPresent.scrollToPosition(adapter.findItemPos(movimentoRisto));
                    }
                }else{
                    adapter.notifyDataSetChanged();
                }
            }
        }

        // After the list is handled, the same item and totals go through the overload that fills
        // the detail row.
        writeDisplay(movimentoRisto, totale, resto);
    }

    public void writeDisplay(RigaVenditaAbstract rigaVenditaAbstract, double totale, double resto){

        updateTimeWrite();

        // The hide timer is refreshed even when the display is stopped, but nothing is drawn in
        // that case.
        if(!isAlive)
            return;

        switch (displayCf.getTypeVisualizzazione()){
            case LISTA:
                // LISTA falls through into COMPATTA with the item cleared, so the list layout
                // hides the item details and shows only the totals.
                rigaVenditaAbstract = null;
                plusInfo.setVisibility(View.GONE);

            case COMPATTA:
                if(rigaVenditaAbstract != null){
                    plusInfo.setVisibility(View.VISIBLE);
                    descrizione.setText(rigaVenditaAbstract.getDescrizioneProdotto());

                    qty.setText(rigaVenditaAbstract.getQtyToPrint());
                    prz.setText(String.format("%s %s", Utils.decimalFormat(rigaVenditaAbstract.getPrezzo()), DigitUtils.currencySymbol()));

                    // Worked case: prezzo 2.50 and qty 2 with a discount put a struck-through 5.00
                    // in totale and getTotale in totaleScontato. The else branch clears the strike
                    // flag because the same TextView is reused from item to item.
                    if (rigaVenditaAbstract.getSconto() > 0) {
                        //  Mostro il totale ed il totale scontato
                        llSconto.setVisibility(View.VISIBLE);
                        sconto.setText(String.format("%s %s", Utils.decimalFormat(rigaVenditaAbstract.getSconto()), DigitUtils.currencySymbol()));
                        this.totale.setText(String.format("%s %s", Utils.decimalFormat(rigaVenditaAbstract.getPrezzo() * rigaVenditaAbstract.getQty()), DigitUtils.currencySymbol()));
                        totaleScontato.setText(String.format("%s %s", Utils.decimalFormat(rigaVenditaAbstract.getTotale()), DigitUtils.currencySymbol()));
                        this.totale.setPaintFlags(this.totale.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

                        // Tipo PR labels the reduction as a promotion; any other tipo is shown as
                        // a plain discount.
                        tDiscount.setText(rigaVenditaAbstract.getTipo().equals("PR") ? "Promo" : "Sconto");

                    } else {
                        // Se non ho sconti
                        this.totale.setPaintFlags(this.totale.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
                        llSconto.setVisibility(View.GONE);
                        this.totale.setText(String.format("%s %s", Utils.decimalFormat(rigaVenditaAbstract.getTotale()), DigitUtils.currencySymbol()));
                    }
                }else{
                   plusInfo.setVisibility(View.GONE);
                }
                break;
            default:
                // Modes other than LISTA and COMPATTA leave the totals untouched.
                return;
        }

        totaleVendita.setText(String.format("%s %s", Utils.decimalFormat(totale), DigitUtils.currencySymbol()));

        // Change is shown only when it is positive; zero or a negative value hides its row.
        if (resto > 0) {
            llResto.setVisibility(View.VISIBLE);
            totaleResto.setText(String.format("%s %s", Utils.decimalFormat(resto), DigitUtils.currencySymbol()));
        } else {
            llResto.setVisibility(View.GONE);
        }
    }

    public void resetDisplay(){
        plusInfo.setVisibility(View.GONE);
        // An empty tree, no item and zero totals show a zero sale total and hide the change row;
        // in list mode the list is also emptied.
        writeDisplay(new TreeNode<>(),null,0,0);
    }

    public void hideAll(){
        llContainerMain.setVisibility(View.INVISIBLE);
    }

    public void updateTimeWrite(){
        // The stamp is taken on a short-lived thread, so the caller never waits for sync while the
        // hide thread holds it. The visibility change is posted back to the main looper.
        Thread tTime = new Thread(() -> {
            synchronized (sync){
                lastTime = SystemClock.elapsedRealtime();
                handler.post(()->{
                    if(llContainerMain != null){
                        if(llContainerMain.getVisibility() == View.INVISIBLE){
                            llContainerMain.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
        });
        tTime.start();
    }


    protected void bindView() {
        // The row is inflated with no parent so InitDisplay can attach it wherever the mode needs
        // it. Its child views are looked up through the row, not the window.
        contentRow = (LinearLayout) getLayoutInflater().inflate(R.layout.presentation_display_content_row,null);
        llResto = contentRow.findViewById(R.id.llResto);
        plusInfo = contentRow.findViewById(R.id.plusInfo);
        llQtyPrice = contentRow.findViewById(R.id.llQtyPrice);
        llSconto = contentRow.findViewById(R.id.llSconto);
        totaleVendita = contentRow.findViewById(R.id.totaleVendita);
        totaleResto = contentRow.findViewById(R.id.totaleResto);
        qty = contentRow.findViewById(R.id.qty);
        prz =  contentRow.findViewById(R.id.prz);
        totale = contentRow.findViewById(R.id.totale);
        tDiscount = contentRow.findViewById(R.id.tDiscount);
        sconto = contentRow.findViewById(R.id.sconto);
        totaleScontato = contentRow.findViewById(R.id.totaleScontato);
        descrizione = contentRow.findViewById(R.id.descrizione);
        llContainerMain = findViewById(R.id.llContainerMain);
        imgDisplay = findViewById(R.id.imgDisplay);
        imgComunication = findViewById(R.id.imgComunication);
        frameListView = findViewById(R.id.frameListView);
        quadrantList = findViewById(R.id.quadrantList);
        quadrantOne = findViewById(R.id.quadrantOne);
        quadrantTwo = findViewById(R.id.quadrantTwo);
        listPresent = findViewById(R.id.listPresent);
        quadrantThree = findViewById(R.id.quadrantThree);
        quadrantFour = findViewById(R.id.quadrantFour);
        frameCompact = findViewById(R.id.frameCompact);
    }

    private void updateAdv(){
        this.itemAdvMonitors.clear();
        this.itemAdvMonitors.addAll(this.dbHandler.getAdvMonitor());
    }

    private void AdvStart() {
        // The built-in image stays up until the first advert is posted, and remains when there are
        // none.
        imgDisplay.setImageDrawable(ResourcesCompat.getDrawable(getResources(),R.drawable.present_display,getContext().getTheme()));

        this.tSliderThread = new Thread(() -> {
            // Each outer pass reloads the adverts. The inner loop shows them in order, each for
            // its own timeout in seconds, and continue slider goes back to index 0 with the same
            // list and cached URIs. For example, timeouts 5 and 10 show the first image for 5 s,
            // the second for 10 s, then the first again. When the monitor is disabled or isAlive
            // drops, a 5 s pause comes before the next reload; an empty list goes straight to the
            // next reload.
            while (isAlive){
                updateAdv();
                Uri[] image = new Uri[itemAdvMonitors.size()];

                if(!itemAdvMonitors.isEmpty()) {
                    // Cycle the images while the adv monitor is enabled, then wait and reload the list
                    slider:
                    while (true) {
                        int i = 0;
                        while (isAlive && DisplayController.getInstance().getAdvMonitor()) {
                            try {

                                // URIs are fetched lazily and cached per index for the rest of
                                // this outer pass.
                                if(image[i] == null)
                                    image[i] = itemAdvMonitors.get(i).getImageUri();

                                Uri currentUri = image[i];

                                // A pending QR code comes first and can hold this thread for about
                                // a minute before the advert is posted.
                                checkHaveImage();

                                handler.post(() -> imgDisplay.setImageURI(currentUri));
                                Thread.sleep(itemAdvMonitors.get(i).getTimeOut() * 1000L);

                            } catch (Exception e) {
                                // Interrupts from overrideImage or stop land here. The current
                                // image's wait is cut short and the loop moves to the next index.
                                DebugLogger.getInstance().writeException(e);
                            }
                            i++;
                            if (i >= itemAdvMonitors.size())
                                continue slider;
                        }
                        try {
                            Thread.sleep(5*1000L);
                            break;
                        } catch (Exception e) {
                            DebugLogger.getInstance().writeException(e);
                            break;
                        }
                    }
                }
            }
        });
        this.tSliderThread.start();
    }

    private boolean checkHaveImage() throws InterruptedException {

        // When the controller holds a QR bitmap, it is shown over the display for 60 seconds, then
        // reset in the controller and hidden, and the method returns true. An interrupt ends the
        // wait early, but the reset still happens.
        if(DisplayController.getInstance().getBitmapQrCode() != null) {

            handler.post(() -> {
                imgComunication.setBackground(new BitmapDrawable(DisplayController.getInstance().getBitmapQrCode()));
                imgComunication.setVisibility(View.VISIBLE);
            });

            DebugLogger.getInstance().write("Display","QrCode mostrato");
            try{Thread.sleep(60*1000);}catch (Exception e){e.printStackTrace();}
            DisplayController.getInstance().resetBitmapQrCode();

            handler.post(()->imgComunication.setVisibility(View.GONE));

            return true;
        }
        return false;
    }

    /**
     * Interrupting the slider ends the current wait early, so the next advert appears at once;
     * during a QR wait, it ends the QR display instead.
     */
    public void overrideImage(){
        try {
            if(this.tSliderThread != null){
                this.tSliderThread.interrupt();
            }
        }catch (Exception e){
            DebugLogger.getInstance().writeException(e);
        }
    }

    /**
     * dismiss and onStop both call stop; a second call clears the flag and interrupts the threads
     * again.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        stop();
    }

    @Override
    protected void onStop() {
        super.onStop();
        stop();
    }

    private void stop() {
        isAlive = false;

        try {
            if (this.tSliderThread != null) {
                this.tSliderThread.interrupt();
            }
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
        }

        try {
            if (this.tThreadDisplay != null) {
                this.tThreadDisplay.interrupt();
            }
        }catch (Exception e){
            DebugLogger.getInstance().writeException(e);
        }
    }

    @Override
    public void show() {
        // Errors from showing, such as WindowManager.InvalidDisplayException when the target
        // display has gone, are logged and not passed on.
        try {
            super.show();
        }catch (Exception e){
            DebugLogger.getInstance().writeException(e);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

}
