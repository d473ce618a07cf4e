/*
 * Builds a financial report screen: it keeps a report filter and a date range, asks StatWorker for
 * the figures, and shows them as a row of statistic tabs, some of which are greyed out depending
 * on the active filter. The period, cashier id, report type, filter and last result are kept in
 * static fields, which the date pickers, the filter dialog and the Elabora button update before
 * each new StatWorker run. Each successful run rebuilds the pager adapter from scratch and
 * replaces itemRapporto, which the print, Excel and PDF exports then read. The PDF export
 * snapshots every loaded tab view into a landscape A3 document, while printing and Excel hand the
 * current filter and result to background workers.
 */
package it.obvedor.wycash.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.Image;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.pdf.PdfWriter;

import it.brasabex.guielementlibrary.DataTimePicker;
import it.brasabex.utilslibrary.DateController;
import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.R;
import it.obvedor.wycash.adapters.ViewPagerAdapter;
import it.obvedor.wycash.controllers.FileManagerController;
import it.obvedor.wycash.controllers.MessageController;
import it.obvedor.wycash.controllers.WycashController;
import it.obvedor.wycash.dialogs.DialogFilterRapporto;
import it.obvedor.wycash.dialogs.custom.ConfirmDialog;
import it.obvedor.wycash.dialogs.custom.MultiSelectionCustomDialog;
import it.obvedor.wycash.evalue.DialogType;
import it.obvedor.wycash.evalue.RicercaMovimentoType;
import it.obvedor.wycash.fragments.stats.RFTabAcconti;
import it.obvedor.wycash.fragments.stats.RFTabAliquote;
import it.obvedor.wycash.fragments.stats.RFTabCassa;
import it.obvedor.wycash.fragments.stats.RFTabFasceOrarie;
import it.obvedor.wycash.fragments.stats.RFTabFidelityCard;
import it.obvedor.wycash.fragments.stats.RFTabFormePagamento;
import it.obvedor.wycash.fragments.stats.RFTabGenerale;
import it.obvedor.wycash.fragments.stats.RFTabGiftCard;
import it.obvedor.wycash.fragments.stats.RFTabOperatori;
import it.obvedor.wycash.fragments.stats.RFTabPrepagate;
import it.obvedor.wycash.fragments.stats.RFTabProdottiCategorie;
import it.obvedor.wycash.fragments.stats.RFTabRistorazione;
import it.obvedor.wycash.listner.TabPagerSkipListner;
import it.obvedor.wycash.models.filter.FilterRFFidelity;
import it.obvedor.wycash.models.filter.FilterRapportoFinanziario;
import it.obvedor.wycash.models.stats.ItemCompleteRapportoFinanziario;
import it.obvedor.wycash.utils.DebugLogger;
import it.obvedor.wycash.workers.excel.GeneraFileExcelWorker;
import it.obvedor.wycash.workers.rpfinanziario.PrintRapportoFinWorker;
import it.obvedor.wycash.workers.rpfinanziario.StatWorker;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class RapportoFinanziarioActivity extends GenericActivity {

    /**
     * Static report state: the period strings, cashier id, report type, filter and last result
     * stay on the class rather than on an instance; onCreate resets all of them except
     * filterFidelity and itemRapporto, which only change when StatWorker returns a result.
     */
    public static FilterRFFidelity filterFidelity;
    public static String dalPeriodo;
    public static String alPeriodo;
    public static int idCassiere;
    public static int typeOf;
    public static FilterRapportoFinanziario filterRapportoFinanziario;
    public static ItemCompleteRapportoFinanziario itemRapporto;
    private LinearLayout ll1;
    private DataTimePicker txtAl;
    private DataTimePicker txtDal;
    private ImageButton btFilter;
    private AppCompatButton btnElabora;
    private FloatingActionButton btnStampa;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private ViewPagerAdapter adapter;
    private FloatingActionButton btnExcel;
    /**
     * Print selection flags, filled from the print options dialog and passed as they stand to
     * PrintRapportoFinWorker; fields are false until first set.
     */
    private boolean stampaCategoria;
    private boolean stampaProdotti;
    private boolean stampaCamerieri;
    private FloatingActionButton btnStampaPDF;
    private FileManagerController fileManagerController;
    private boolean stampaOperatori;
    private boolean stampaSospesi;

    /**
     * onCreate dereferences these views right after super.onCreate, so they must already be bound
     * at that point.
     */
    @Override
    protected void bindView() {
        btnStampa = findViewById(R.id.btnStampa);
        btnElabora = findViewById(R.id.btnElabora);
        btFilter = findViewById(R.id.btFilter);
        btnExcel = findViewById(R.id.btnExportExcel);
        btnStampaPDF = findViewById(R.id.btnStampaPDF);
        ll1 = findViewById(R.id.ll1);
        txtDal = findViewById(R.id.dal);
        txtAl = findViewById(R.id.al);
        viewPager = findViewById(R.id.pager);
        tabLayout = findViewById(R.id.tabs);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Passes the layout to the base class's onCreate overload instead of calling
        // setContentView here.
        super.onCreate(savedInstanceState, R.layout.app_bar_rap_finanziario);
        setToolBar(R.string.rf31);
        fileManagerController = FileManagerController.getInstance(this);
        // Report type from the launching intent, defaulting to 0; type 1 hides the ll1 block and
        // switches the print dialog to its two-button mode.
        typeOf = getIntent().getIntExtra("type", 0);

        // The PDF button starts hidden and is shown only for cashiers allowed to print the
        // financial report.
        btnStampaPDF.hide();
        if (cassiere.getFlagStampaRapportoFinanziario())
            btnStampaPDF.show();

        // The PDF export inflates a progress popup, then after a delay renders each fragment's
        // view into an image on its own PDF page.
        btnStampaPDF.setOnClickListener(v -> {
            LayoutInflater mInflater;
            PopupWindow mPopupWindow;
            mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            @SuppressLint("InflateParams")
            View content = mInflater.inflate(R.layout.dialog_progress, null);
            AppCompatTextView txtMsg = content.findViewById(R.id.text);
            txtMsg.setText("Esportazione Statistiche PDF in corso ...");
            mPopupWindow = new PopupWindow(
                    content,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );

            // Anchors the popup to the view of the fragment at the pager's current index in the
            // fragment manager's list; the anchor view is only used to find the window, and the
            // popup sits centred.
            mPopupWindow.showAtLocation(getSupportFragmentManager().getFragments().get(viewPager.getCurrentItem()).getView(), Gravity.CENTER, 0, 0);


            // The export runs on the same main-thread looper after 2000 ms, which gives the
            // progress popup time to be drawn before the blocking PDF work starts.
            new Handler().postDelayed(() -> {
                try {
                    // A3 rotated gives a landscape page, wide enough for a full tab snapshot.
                    Document document1 = new Document(PageSize.A3.rotate());

                    // The timestamp goes down to seconds, so two exports within the same second
                    // share a name; any existing file with that name is deleted first.
                    String filename = "stats_" + DateController.todayFile("yyyy-MM-dd(HH-mm-ss)") + ".pdf";
                    File name = new File(fileManagerController.getDocumentDir() + filename);
                    if (name.exists()) {
                        name.delete();
                    }

                    PdfWriter.getInstance(document1, new FileOutputStream(fileManagerController.getDocumentDir() + filename));

                    document1.open();

                    String title = getString(R.string.statsByPeriod, dalPeriodo, alPeriodo);

                    // When both ends of the period are the same day, the per-day title replaces
                    // the per-period one, e.g. dal and al both today.
                    if (dalPeriodo.equalsIgnoreCase(alPeriodo))
                        title = getString(R.string.statsbyDay, dalPeriodo);
                    Paragraph preface = new Paragraph(title, new Font(Font.FontFamily.HELVETICA, 14.0f, Font.BOLD));
                    preface.setAlignment(Element.ALIGN_CENTER);
                    document1.add(preface);

                    // offSet counts fragments, so a page break comes before every fragment except
                    // the first, which shares the first page with the title.
                    int offSet = 0;
                    // Reads every fragment held by the manager, not only the visible one; the
                    // offscreen page limit set in launchStatWorker is what keeps their views alive
                    // so they can be captured.
                    for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                        if (offSet > 0) {
                            document1.newPage();
                        }

                        // The condition looks at the report total, not at each tab: when the total
                        // receipts amount is not above zero, no snapshot is added for any tab.
                        if (itemRapporto.getTotaleEuroScontrini() > 0) {
                            View root = fragment.getView();

                            if (root != null) {
                                // getDrawingCache only returns content while caching is enabled,
                                // so the bitmap is copied out before caching is turned off again.
                                root.setDrawingCacheEnabled(true);
                                Bitmap bitmap = Bitmap.createBitmap(root.getDrawingCache());
                                root.setDrawingCacheEnabled(false);

                                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                                // PNG is lossless, so the quality argument 100 has no effect; the
                                // bytes are only a bridge from the Android Bitmap to an iText
                                // Image.
                                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                                byte[] byteArray = stream.toByteArray();

                                Image image = Image.getInstance(byteArray);

                                // scaleToFit keeps the aspect ratio and shrinks the image to fit
                                // within the full page width and height.
                                image.scaleToFit(document1.getPageSize().getWidth(), document1.getPageSize().getHeight());
                                image.setAlignment(Element.ALIGN_CENTER);

                                document1.add(image);
                            }
                        }
                        offSet++;
                    }

                    // Closing the document flushes the PDF to the file opened by PdfWriter; the
                    // popup is dismissed only after that.
                    document1.close();

                    mPopupWindow.dismiss();

                    ConfirmDialog confirmDialog = new ConfirmDialog(this);
                    confirmDialog.setTitle("Operazione completata!");
                    confirmDialog.setIcon(R.drawable.ic_dialog_ok);
                    // Tells the user where the file was written, built from the file manager's
                    // root name plus the Documents folder.
                    confirmDialog.setSubtitle("Il file statistiche è disponibile " + fileManagerController.getNameRoot() + "\\Documents\\" + filename + ".\nVuoi consultare adesso il file pdf ?");
                    confirmDialog.setPositiveButton("Si,apri file", view -> {
                        try {

                            // The authority string must match the FileProvider declared for the
                            // app, otherwise getUriForFile throws and the catch below shows the
                            // message.
                            Uri contentUri = FileProvider.getUriForFile(getApplicationContext(), "it.obvedor.wycash.provider", new File(fileManagerController.getDocumentDir() + filename));

                            Intent target = new Intent(Intent.ACTION_VIEW);
                            target.setDataAndType(contentUri, "application/pdf");
                            // FLAG_GRANT_READ_URI_PERMISSION lets the external PDF viewer read the
                            // content URI; NO_HISTORY keeps the viewer out of the back stack.
                            target.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                            target.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                            startActivity(target);
                        } catch (Exception e) {
                            MessageController.generateMessage(this, cassiere, DialogType.INFO, "Nessuna applicazione di consultazione PDF installata.Riprovare", null);
                        }
                    });
                    confirmDialog.setNegativeButton("No", null);
                    confirmDialog.show();
                } catch (DocumentException | IOException e) {
                    DebugLogger.getInstance().writeException(e);

                    mPopupWindow.dismiss();

                    MessageController.generateMessage(this, cassiere, DialogType.ERROR, "Si è verificato un errore : " + e.getMessage(), null);
                }
            }, 2000);
        });

        // Both pickers start on today, so the first report covers a single day.
        txtDal.setData(Calendar.getInstance().getTime());
        txtAl.setData(Calendar.getInstance().getTime());

        ViewGroup.LayoutParams params = tabLayout.getLayoutParams();
        // LayoutParams heights are in raw pixels, so 35 is not scaled for screen density.
        params.height = 35;
        tabLayout.setLayoutParams(params);

        btnStampa.hide();
        // Printing needs a configuration with a configured management model, since print passes
        // configuration.getModelloGestionale() to the worker.
        if (configuration != null && (configuration.getModelloGestionale().isConfigured() && cassiere.getFlagStampaRapportoFinanziario()))
            btnStampa.show();

        btnExcel.hide();
        if (cassiere.getFlagEsportaExcel())
            btnExcel.show();

        // One listener serves four buttons and picks its action from the clicked view's id.
        View.OnClickListener oclButton = v -> {
            final int id = v.getId();
            switch (id) {
                case R.id.btFilter:
                    // The dialog receives the shared filter instance, and the dismiss listener
                    // reads the same object back to refresh the filter button's look.
                    DialogFilterRapporto dialog = new DialogFilterRapporto(RapportoFinanziarioActivity.this, cassiere, filterRapportoFinanziario);
                    dialog.setOnDismissListener(dialog1 -> {
                        idCassiere = filterRapportoFinanziario.getIdCassiere();
                        // The filter counts as changed when the movement type differs from the
                        // default chosen at creation (TUTTI with management movements visible,
                        // otherwise SCONTRINO), or when an hour bound, a room or any category is
                        // set; the non-short-circuit | evaluates every term.
                        boolean isChanged = (cassiere.getFlagVisualizzaMovimentiGestionali() ? !filterRapportoFinanziario.getTipoSearchMovimento().equals(RicercaMovimentoType.TUTTI) : !filterRapportoFinanziario.getTipoSearchMovimento().equals(RicercaMovimentoType.SCONTRINO)) | (filterRapportoFinanziario.getOraFine() != 0 || filterRapportoFinanziario.getOraInizio() != 0) | (filterRapportoFinanziario.getIdSala() != 0) | !filterRapportoFinanziario.getIdCategorie().isEmpty();

                        // Cashier and waiter ids count only when per-cashier reports are enabled;
                        // otherwise idCassiere is fixed to the logged cashier, which would always
                        // mark the filter as changed.
                        if (cassiere.getFlagRapportoPerCassieri())
                            isChanged |= (filterRapportoFinanziario.getIdCassiere() != 0 || filterRapportoFinanziario.getIdCameriere() != 0);

                        if (isChanged) {
                            btFilter.setBackgroundColor(getResources().getColor(R.color.selectBgFilterRp, getTheme()));
                            btFilter.setImageDrawable(getResources().getDrawable(R.drawable.ic_filter_full, getTheme()));
                        } else {
                            btFilter.setBackgroundColor(getResources().getColor(R.color.defualtBgFilterRp, getTheme()));
                            btFilter.setImageDrawable(getResources().getDrawable(R.drawable.ic_filter, getTheme()));
                        }
                    });
                    dialog.show();
                    break;

                case R.id.btnStampa:
                    // Option indexes line up with the keys of getItemsSelected: 0 categories, 1
                    // products, then on pro licences 2 operators, and 3 sospesi, or 3 waiters and
                    // 4 sospesi with ristorazione.
                    String[] list = {"Venduto per categorie", "Venduto per prodotto"};
                    if (ao.isPro()) {
                        if (ao.isRistorazione()) {
                            list = new String[]{"Venduto per categorie", "Venduto per prodotto", "Venduto per operatori", "Venduto per camerieri", "Venduto per sospesi"};
                        } else {
                            list = new String[]{"Venduto per categorie", "Venduto per prodotto", "Venduto per operatori", "Venduto per sospesi"};

                        }
                    }

                    MultiSelectionCustomDialog msDialog = new MultiSelectionCustomDialog(RapportoFinanziarioActivity.this, "Opzioni di stampa", "", list, true);
                    // Type 0 prints with a single confirm; other types offer two buttons, each
                    // behind a confirmation dialog, and only the first marks the report as printed
                    // complete.
                    if (typeOf == 0) {
                        msDialog.setConfirm("Conferma", v2 -> {
                            HashMap<Integer, Integer> map = msDialog.getItemsSelected();
                            if (map != null) {
                                if (!map.isEmpty()) {
                                    // A value of 1 marks a ticked option, e.g. map {0=1, 1=0}
                                    // prints categories but not products.
                                    stampaCategoria = (map.get(0) == 1);
                                    stampaProdotti = (map.get(1) == 1);
                                    // Without a pro licence operators are always printed and
                                    // waiters never; stampaSospesi is assigned only on pro
                                    // licences or on an empty selection.
                                    stampaOperatori = true;
                                    stampaCamerieri = false;

                                    if (ao.isPro()) {
                                        stampaOperatori = (map.get(2) == 1);
                                        stampaSospesi = (map.get(3) == 1);
                                        if (ao.isRistorazione()) {
                                            // With ristorazione, index 3 is reread as waiters and
                                            // sospesi moves to index 4, overwriting the value read
                                            // just above.
                                            stampaCamerieri = (map.get(3) == 1);
                                            stampaSospesi = (map.get(4) == 1);
                                        }
                                    }
                                } else {
                                    stampaProdotti = false;
                                    stampaCamerieri = false;
                                    stampaOperatori = true;
                                    stampaCategoria = false;
                                    stampaSospesi = false;
                                }

                                // A null selection map skips printing altogether.
                                print(false);
                            }
                        });
                    } else {
                        msDialog.setConfirm(RapportoFinanziarioActivity.this.getResources().getString(R.string.rf333), v2 -> {
                            ConfirmDialog cdialog = new ConfirmDialog(RapportoFinanziarioActivity.this, "Attenzione", "Confermare l'operazione ? ");
                            cdialog.setPositiveButton("Conferma", v3 -> {

                                HashMap<Integer, Integer> map = msDialog.getItemsSelected();
                                if (map != null) {
                                    if (!map.isEmpty()) {
                                        stampaCategoria = (map.get(0) == 1);
                                        stampaProdotti = (map.get(1) == 1);
                                        stampaOperatori = true;
                                        stampaCamerieri = false;

                                        if (ao.isPro()) {
                                            stampaOperatori = (map.get(2) == 1);
                                            stampaSospesi = (map.get(3) == 1);

                                            if (ao.isRistorazione()) {
                                                stampaCamerieri = (map.get(3) == 1);
                                                stampaSospesi = (map.get(4) == 1);
                                            }
                                        }
                                    } else {
                                        stampaProdotti = false;
                                        stampaCamerieri = false;
                                        stampaOperatori = true;
                                        stampaCategoria = false;
                                        stampaSospesi = false;
                                    }
                                    // The only path that passes true, so
                                    // dbHandler.setPrintedComplete runs before the print worker
                                    // starts.
                                    print(true);
                                }
                            });
                            cdialog.setNegativeButton("Annulla", null);
                            cdialog.show();
                        });
                        msDialog.setConfirm2(RapportoFinanziarioActivity.this.getResources().getString(R.string.rf444), v2 -> {
                            ConfirmDialog cdialog = new ConfirmDialog(RapportoFinanziarioActivity.this, "Attenzione", "Confermare l'operazione ? ");
                            cdialog.setPositiveButton("Conferma", v3 -> {
                                HashMap<Integer, Integer> map = msDialog.getItemsSelected();
                                if (map != null) {
                                    if (!map.isEmpty()) {
                                        // This path sets only categories, products and sospesi;
                                        // stampaOperatori and stampaCamerieri keep whatever values
                                        // they already had.
                                        stampaCategoria = map.get(0) == 1;
                                        stampaProdotti = map.get(1) == 1;

                                        if (ao.isPro()) {
                                            stampaSospesi = map.get(3) == 1;

                                            if (ao.isRistorazione()) {
                                                stampaSospesi = map.get(4) == 1;
                                            }
                                        }
                                    } else {
                                        stampaProdotti = false;
                                        stampaCategoria = false;
                                        stampaSospesi = false;
                                    }
                                    // Unlike the button above, this prints without marking the
                                    // report as printed complete.
                                    print(false);
                                }
                            });
                            cdialog.setNegativeButton("Annulla", null);
                            cdialog.show();
                        });
                    }
                    msDialog.show();
                    break;

                case R.id.btnElabora:

                    // Rereads both pickers and pushes them into the filter so the new run uses the
                    // displayed dates even if no date-set callback fired.
                    RapportoFinanziarioActivity.dalPeriodo = txtDal.getDataFormatted();
                    RapportoFinanziarioActivity.alPeriodo = txtAl.getDataFormatted();

                    filterRapportoFinanziario.setTmpInizio(RapportoFinanziarioActivity.this, RapportoFinanziarioActivity.dalPeriodo);
                    filterRapportoFinanziario.setTmpFine(RapportoFinanziarioActivity.this, RapportoFinanziarioActivity.alPeriodo);

                    launchStatWorker();
                    break;

                case R.id.btnExportExcel:
                    // The Excel export uses the itemRapporto from the most recent successful
                    // StatWorker run together with the current filter.
                    GeneraFileExcelWorker generaFileExcelWorker = new GeneraFileExcelWorker(RapportoFinanziarioActivity.this, ao, cassiere, filterRapportoFinanziario, itemRapporto);
                    generaFileExcelWorker.execute();
                    break;
            }
        };

        btnElabora.setOnClickListener(oclButton);
        btnExcel.setOnClickListener(oclButton);
        btFilter.setOnClickListener(oclButton);
        btnStampa.setOnClickListener(oclButton);

        // The static period has to be set before the filter is built at the end of onCreate, since
        // its constructor receives these strings.
        RapportoFinanziarioActivity.dalPeriodo = txtDal.getDataFormatted();
        RapportoFinanziarioActivity.alPeriodo = txtAl.getDataFormatted();

        // Each date change updates both the static period, which the PDF title uses, and the
        // matching bound in the filter, ready for the next Elabora.
        txtAl.setOnDateSetListener((datePicker, year, month, dayOfMonth) -> {
            RapportoFinanziarioActivity.alPeriodo = txtAl.getDataFormatted();
            filterRapportoFinanziario.setTmpFine(RapportoFinanziarioActivity.this, RapportoFinanziarioActivity.alPeriodo);
        });

        txtDal.setOnDateSetListener((datePicker, year, month, dayOfMonth) -> {
            RapportoFinanziarioActivity.dalPeriodo = txtDal.getDataFormatted();
            filterRapportoFinanziario.setTmpInizio(RapportoFinanziarioActivity.this, RapportoFinanziarioActivity.dalPeriodo);
        });

        // Without the period flag the pickers cannot be tapped and the report stays on today.
        txtDal.setClickable(cassiere.getFlagPeriodoRapportoFinanziario());
        txtAl.setClickable(cassiere.getFlagPeriodoRapportoFinanziario());

        if (RapportoFinanziarioActivity.typeOf == 1) ll1.setVisibility(View.GONE);

        // 0 leaves the cashier unrestricted when per-cashier reports are enabled; otherwise the
        // report is fixed to the logged cashier's id.
        idCassiere = 0;
        if (!cassiere.getFlagRapportoPerCassieri()) {
            idCassiere = cassiere.getId();
        }

        // A fresh filter on every onCreate, with the default movement type, report type, cashier
        // and period, the four numeric arguments at 0 and an empty category list.
        filterRapportoFinanziario = new FilterRapportoFinanziario(
                this,
                cassiere.getFlagVisualizzaMovimentiGestionali() ? RicercaMovimentoType.TUTTI : RicercaMovimentoType.SCONTRINO,
                RapportoFinanziarioActivity.typeOf,
                idCassiere,
                RapportoFinanziarioActivity.dalPeriodo,
                RapportoFinanziarioActivity.alPeriodo, 0, 0, 0, 0, new ArrayList<>());

        // Loads the first report as soon as the screen is built.
        launchStatWorker();
    }

    /**
     * isComplete true records the complete print in the database before the print worker is
     * launched with the current selection flags.
     */
    private void print(boolean isComplete) {
        if (isComplete) {
            dbHandler.setPrintedComplete();
        }
        PrintRapportoFinWorker printRapportoFinWorker = new PrintRapportoFinWorker(this, cassiere, itemRapporto, filterRapportoFinanziario, stampaCategoria, stampaProdotti, stampaOperatori, stampaCamerieri, stampaSospesi, configuration.getModelloGestionale());
        printRapportoFinWorker.execute();
    }

    /**
     * Runs StatWorker with the current filter and the last fidelity filter; on a non-null result
     * it rebuilds every tab, and in all cases it closes the worker's dialog.
     */
    private void launchStatWorker() {
        StatWorker statWorker = new StatWorker(this, cassiere, filterRapportoFinanziario, filterFidelity, (alertDialog, itemCompleteRapportoFinanziario) -> {
            if (itemCompleteRapportoFinanziario != null) {
                RapportoFinanziarioActivity.itemRapporto = itemCompleteRapportoFinanziario;

                // The fidelity filter from the result is kept and passed to the next StatWorker
                // run.
                filterFidelity = itemRapporto.getFilterFidelity();

                // Old pager views are removed and a new adapter is created, so tabs are rebuilt
                // from scratch on each run rather than updated.
                viewPager.removeAllViews();
                adapter = new ViewPagerAdapter(getSupportFragmentManager());

                adapter.addFragment(new RFTabGenerale(ao, configuration), getResources().getString(R.string.mtab1));
                adapter.addFragment(new RFTabCassa(), getResources().getString(R.string.mtab20));
                adapter.addFragment(new RFTabOperatori(RFTabOperatori.OperatoriTabType.CASSIERI), getResources().getString(R.string.mtab18));
                // The waiters tab exists only for pro ristorazione licences, which shifts the
                // position of every tab added after it.
                if (ao.isPro() && ao.isRistorazione())
                    adapter.addFragment(new RFTabOperatori(RFTabOperatori.OperatoriTabType.CAMERIERI), getResources().getString(R.string.mtab19));
                RFTabFormePagamento formePagamento = new RFTabFormePagamento();
                adapter.addFragment(formePagamento, getResources().getString(R.string.mtab10));
                adapter.addFragment(new RFTabAliquote(), getResources().getString(R.string.mtab11));
                adapter.addFragment(new RFTabFasceOrarie(), getResources().getString(R.string.mtab12));

                // Maps adapter position to whether that tab is enabled; positions not in the map
                // are always enabled.
                HashMap<Integer, Boolean> activities = new HashMap<>();
                RFTabAcconti acconti = new RFTabAcconti();
                // A waiter filter or a category filter disables the tabs whose figures cannot be
                // split that way.
                boolean filterNormal = filterRapportoFinanziario.getIdCameriere() > 0 || filterRapportoFinanziario.filterByCat();

                if (cassiere.getFlagGestioneAcconto()) {
                    adapter.addFragment(acconti, "SOSPESI");
                    // SOSPESI is enabled only with no waiter or category filter, no hour bounds
                    // and no room (idSala not above 0).
                    activities.put(adapter.getPosItem(acconti), !filterNormal && filterRapportoFinanziario.getOraFine() == 0 && filterRapportoFinanziario.getOraInizio() == 0 && filterRapportoFinanziario.getIdSala() <= 0);
                }

                if (ao.isRistorazione()) {
                    adapter.addFragment(new RFTabRistorazione(), "Sale");
                }

                adapter.addFragment(new RFTabProdottiCategorie(), getResources().getString(R.string.mtab13));

                RFTabFidelityCard fidelity = new RFTabFidelityCard(dbHandler);
                adapter.addFragment(fidelity, getResources().getString(R.string.mtab14));

                RFTabGiftCard giftCards = null;
                RFTabPrepagate cardPrepagate = null;
                if (ao.CheckWyfidelityLicenceActivation()) {
                    giftCards = new RFTabGiftCard();
                    adapter.addFragment(giftCards, "GIFT CARD");

                    cardPrepagate = new RFTabPrepagate();
                    adapter.addFragment(cardPrepagate, "CARTE PREPAGATE");
                }

                // Gift card, prepaid, fidelity and payment method tabs are enabled only when
                // neither a waiter nor a category filter is set.
                if (giftCards != null)
                    activities.put(adapter.getPosItem(giftCards), !filterNormal);

                if (cardPrepagate != null)
                    activities.put(adapter.getPosItem(cardPrepagate), !filterNormal);

                activities.put(adapter.getPosItem(fidelity), !filterNormal);
                activities.put(adapter.getPosItem(formePagamento), !filterNormal);

                // The first child of the TabLayout is the strip holding one view per tab; it is
                // iterated after setupWithViewPager has created the tabs.
                LinearLayout tabStrip = ((LinearLayout) tabLayout.getChildAt(0));
                ColorStateList colorStateList = getTabStateList();

                // TabPagerSkipListner is given the adapter, tabs and pager so it can react to page
                // changes.
                viewPager.setOnPageChangeListener(new TabPagerSkipListner(adapter, tabLayout, viewPager));

                tabLayout.setTabTextColors(colorStateList);
                viewPager.setAdapter(adapter);
                // At most 13 tabs are added here, so a limit of 15 keeps every tab fragment and
                // its view alive, which the PDF export depends on.
                viewPager.setOffscreenPageLimit(15);
                tabLayout.setupWithViewPager(viewPager);
                tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);

                // The map's keys are copied into an array so the loop can look tab positions up by
                // index.
                Integer[] keys = activities.keySet().toArray(new Integer[0]);

                for (int i = 0; i < tabStrip.getChildCount(); i++) {
                    int finalI = i;

                    // idx is used as an index into keys, and a negative value means the position
                    // has no entry, e.g. position 0 for the general tab.
                    int idx = Utils.findItem(keys, position -> position == finalI);
                    if (idx >= 0) {

                        // Greys out or enables the tab view and passes the same flag to the
                        // fragment as the ACTIVE argument, so a disabled tab and its content stay
                        // in step.
                        WycashController.updateStateEnabledView(tabStrip.getChildAt(i), activities.get(keys[idx]));

                        Bundle bundle = new Bundle();
                        bundle.putBoolean("ACTIVE", activities.get(keys[idx]));

                        adapter.getItem(i).setArguments(bundle);
                    } else {
                        WycashController.updateStateEnabledView(tabStrip.getChildAt(i), true);
                    }
                }
            }
            // The worker's dialog is dismissed whether or not a result came back, so a null result
            // leaves the previous tabs on screen.
            if (alertDialog.isShowing()) {
                alertDialog.dismiss();
            }
        });

        statWorker.execute();
    }

    /**
     * ColorStateList takes the first state set that matches, so order matters: enabled and
     * selected gets the selected colour, any other enabled tab the text colour, and disabled tabs
     * light grey.
     */
    private ColorStateList getTabStateList() {
        int[][] states = new int[][]{
                new int[]{android.R.attr.state_enabled, android.R.attr.state_selected}, // enabled and selected
                new int[]{android.R.attr.state_enabled, -android.R.attr.state_selected}, // enabled and unselected
                new int[]{android.R.attr.state_enabled},
                new int[]{-android.R.attr.state_enabled}
        };
        int[] colors = new int[]{
                getResources().getColor(R.color.indicatorSelectTab, null),
                getResources().getColor(R.color.indicatorTextTab, null),
                getResources().getColor(R.color.indicatorTextTab, null),
                getResources().getColor(R.color.LightGrey, null)
        };

        return new ColorStateList(states, colors);
    }
}
