/*
 * Builds the tabbed screen for programming the RT device and runs its configuration reads and
 * writes on background tasks. Each tab fragment calls back through IConfAxon. launchReadAxon and
 * launchWriteAxon start a ReadAxonWorker or WriteAxonWorker, which drive the shared AxonPrinter
 * and report to the calling fragment on the UI thread. A tab listener keeps tabSelected pointing
 * at the active fragment. When that fragment reports unsaved changes, the listener asks before
 * discarding them. The printer is created in onCreate, and loadActivity is posted to run later, so
 * the printer already exists when a fragment first asks for a read.
 */
package it.obvedor.wycash.activities;

import android.os.AsyncTask;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import it.brasabex.library.printerlibrary.axon.AxonMicrelecProtocolException;
import it.brasabex.library.printerlibrary.axon.AxonMicrelecReplyPacketData;
import it.obvedor.wycash.R;
import it.obvedor.wycash.adapters.ViewPagerAdapter;
import it.obvedor.wycash.controllers.MessageController;
import it.obvedor.wycash.database.data.DBHandler;
import it.obvedor.wycash.dialogs.custom.ConfirmDialog;
import it.obvedor.wycash.dialogs.custom.CustomProgressDialog;
import it.obvedor.wycash.evalue.AxonOpType;
import it.obvedor.wycash.evalue.DialogType;
import it.obvedor.wycash.fragments.axoncf.ACTabIntestazioneEPie;
import it.obvedor.wycash.fragments.axoncf.ACTabIvaReparti;
import it.obvedor.wycash.fragments.axoncf.ACTabLoghi;
import it.obvedor.wycash.fragments.axoncf.ACTabPagamenti;
import it.obvedor.wycash.fragments.axoncf.ACTabParametriS;
import it.obvedor.wycash.interfaces.IFragmentModified;
import it.obvedor.wycash.interfaces.IOperation;
import it.obvedor.wycash.interfaces.axon.IAxonRead;
import it.obvedor.wycash.interfaces.axon.IConfAxon;
import it.obvedor.wycash.interfaces.stampe.IOperationFiscal;
import it.obvedor.wycash.models.cf.Configuration;
import it.obvedor.wycash.models.modelli.ModelPrinter;
import it.obvedor.wycash.models.users.Cassiere;
import it.obvedor.wycash.printers.axon.AxonPrinter;
import it.obvedor.wycash.workers.printer.tavolo.generics.CommandToFiscal;

import java.util.ArrayList;

public class AxonConfigurationActivity extends GenericActivity implements IConfAxon {

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private ViewPagerAdapter adapter;
    /**
     * The fragment treated as the active tab. It changes only when the tab being left is
     * unmodified, or when the user confirms discarding its edits.
     */
    private IFragmentModified tabSelected;
    /**
     * Taken from the launching intent; it falls back to 100 when the extra is missing, which is
     * below the 126 needed for the Parametri S tab.
     */
    private int versioneAxon;
    private AxonPrinter printer;

    /**
     * Kept so that a second prompt is not stacked on a visible one, and so that reads are refused
     * while it is open.
     */
    private ConfirmDialog confirmSwitchFragm = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.app_bar_conf_axon);
        setToolBar("Programmazione dispositivo RT");
        versioneAxon = getIntent().getIntExtra("SRZ_VERSIONE_AXON", 100);
        printer = new AxonPrinter(this, configuration.getModelloEcr());
        // Posting runs loadActivity on the UI thread after onCreate returns, once the parent
        // onCreate has set the layout and bindView has found the tab layout and pager.
        tabLayout.post(this::loadActivity);
    }

    @Override
    protected void bindView() {
        tabLayout = findViewById(R.id.tabs);
        viewPager = findViewById(R.id.pager);
    }

    /**
     * Rebuilds the pager from scratch. The tab order is header/footer, VAT and departments,
     * payments, then Parametri S only when versioneAxon is 126 or more, then logos. With version
     * 100 the logos tab sits at position 3; with 126 it moves to 4.
     */
    private void loadActivity() {
        viewPager.removeAllViews();
        adapter = new ViewPagerAdapter(getSupportFragmentManager());
        ModelPrinter model = configuration.getModelloEcr();
        adapter.addFragment(new  ACTabIntestazioneEPie(this, model), "Intestazione e Piè Scontrino");
        adapter.addFragment(new ACTabIvaReparti(this), "Iva e Reparti");
        adapter.addFragment(new ACTabPagamenti(this, model.getModelloBase().isXml11()), "Pagamenti");
        if (versioneAxon >= 126)
            adapter.addFragment(new ACTabParametriS(this, model), "Parametri S");
        adapter.addFragment(new ACTabLoghi(this, model), "Loghi");

        viewPager.setAdapter(adapter);
        // A limit of 4 keeps up to four pages on either side alive, so with four or five tabs
        // every fragment stays created and keeps its unsaved edits while another tab is shown.
        viewPager.setOffscreenPageLimit(4);
        tabLayout.setupWithViewPager(viewPager);
        viewPager.setOnTouchListener((view, motionEvent) -> false);
        // The first tab starts as the active one. The cast requires every fragment added above to
        // implement IFragmentModified.
        tabSelected = (IFragmentModified) adapter.getItem(0);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // At this point tabSelected still refers to the tab being left, so its modified
                // state decides whether to prompt. The selected tab position is already the new
                // one.
                if (tabSelected.isModified()) {
                    notChangeFragment((Fragment) tabSelected, adapter.getItem(tabLayout.getSelectedTabPosition()));
                } else {
                    tabSelected = (IFragmentModified) adapter.getItem(tabLayout.getSelectedTabPosition());
                    tabSelected.reLaunch();
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {/* NOTHING */}

            @Override
            public void onTabReselected(TabLayout.Tab tab) {/* NOTHING */}
        });
    }

    /**
     * Continue clears the edits in hide and, when show is non-null, makes show active and reloads
     * it. Cancel moves the tab strip and pager back to the position of hide and reselects that
     * tab.
     */
    @Override
    public void notChangeFragment(Fragment hide, Fragment show) {
        // Returns early while a prompt is already visible, so repeated tab events do not open a
        // second one.
        if (confirmSwitchFragm != null && confirmSwitchFragm.isShowing()) return;
        confirmSwitchFragm = new ConfirmDialog(this, getString(R.string.warning), "Ci sono modifiche non salvate.\nContinuando le modifiche verranno eliminate!");
        confirmSwitchFragm.setPositiveButton("Continua", view -> {
            ((IFragmentModified) hide).clearView();
            if (show != null) {
                tabSelected = (IFragmentModified) show;
                tabSelected.reLaunch();
            }
        });
        confirmSwitchFragm.setNegativeButton("Annulla", view -> {
            int position = adapter.getPosItem(hide);
            tabLayout.setScrollPosition(position, 0.0f, true);
            viewPager.setCurrentItem(position);
            tabLayout.getTabAt(position).select();
        });
        confirmSwitchFragm.show();
    }

    /**
     * Does nothing while the discard prompt is showing. Otherwise it starts a read; pd may come
     * from the caller, and it is dismissed at the end only when close is true.
     */
    @Override
    public void launchReadAxon(AxonOpType axonOpType, CustomProgressDialog pd, boolean close, IAxonRead caller) {
        if (confirmSwitchFragm != null && confirmSwitchFragm.isShowing()) return;
        new ReadAxonWorker(axonOpType, pd, close, caller).execute();
    }

    @Override
    public void launchWriteAxon(AxonOpType axonOpType, IOperation caller, ArrayList<String> message) {
        // Unlike reads, a write starts even while the discard prompt is showing.
        new WriteAxonWorker(axonOpType, caller, message).execute();
    }

    @Override
    public Cassiere getCassiere() {
        return cassiere;
    }

    @Override
    public DBHandler getHandlerDb() {
        return dbHandler;
    }

    @Override
    public Configuration getConfiguratio() {
        return configuration;
    }

    @Override
    public void doChiusuraFiscale(IOperationFiscal call) {
        // Sends the "CF" command with argument "1" through CommandToFiscal; call receives the
        // outcome.
        new CommandToFiscal(this, "CF", "1", call).execute();
    }

    /**
     * Writes one configuration section off the UI thread behind its own progress dialog, then
     * passes the reply status and its error text to the caller.
     */
    private class WriteAxonWorker extends AsyncTask<Void, Integer, AxonMicrelecReplyPacketData> {
        private final AxonOpType axonOpType;
        private final IOperation iAxonRead;
        private final ArrayList<String> message;
        private CustomProgressDialog pd;

        public WriteAxonWorker(AxonOpType axonOpType, IOperation iAxonRead, ArrayList<String> message) {
            this.axonOpType = axonOpType;
            this.iAxonRead = iAxonRead;
            this.message = message;
        }

        @Override
        protected void onPreExecute() {
            pd = new CustomProgressDialog(AxonConfigurationActivity.this);
            pd.setTitle(R.string.waiting);
            pd.setMessage("Invio richiesta in corso...");
            pd.show();
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            // values[0] is the count reported by the printer callback. Logos get a fixed message,
            // and other types keep the initial text.
            switch (axonOpType) {
                case PAGAMENTI:
                    pd.setMessage("Scrittura pagamenti (" + values[0] + ")");
                    break;
                case REPARATI:
                    pd.setMessage("Scrittura reparti (" + values[0] + ")");
                    break;
                case LOGO:
                    pd.setMessage("Salvataggio immagine...");
                    break;
                default:
                    break;
            }
        }

        @Override
        protected AxonMicrelecReplyPacketData doInBackground(Void... voids) {
            // The lambda forwards the printer's progress to publishProgress, so onProgressUpdate
            // runs on the UI thread.
            return printer.writeConfiguration(axonOpType, integer -> publishProgress(integer), message);
        }

        @Override
        protected void onPostExecute(AxonMicrelecReplyPacketData data) {
            super.onPostExecute(data);
            if (pd != null) pd.dismiss();
            // completeOperation receives both the raw status and the error text that the library
            // maps from that status.
            iAxonRead.completeOperation(data.getStatus(), AxonMicrelecReplyPacketData.getErrors(data.getStatus()));
        }
    }

    /**
     * Reads one configuration section. The returned packet only carries the outcome; the data read
     * travels to onPostExecute through the response field.
     */
    private class ReadAxonWorker extends AsyncTask<Void, Integer, AxonMicrelecReplyPacketData> {
        private final AxonOpType axonOpType;
        private final IAxonRead iAxonRead;
        private final boolean close;
        /**
         * Set in doInBackground and used in onPostExecute; it stays null when the read throws.
         */
        private ArrayList<AxonMicrelecReplyPacketData> response;
        private CustomProgressDialog pd;

        public ReadAxonWorker(AxonOpType axonOpType, CustomProgressDialog pd, boolean close, IAxonRead iAxonRead) {
            this.axonOpType = axonOpType;
            this.iAxonRead = iAxonRead;
            this.pd = pd;
            this.close = close;
        }

        @Override
        protected void onPreExecute() {
            // Reuses a dialog passed in by the caller, so reads started with close false can share
            // one dialog that stays open between them.
            if (pd == null)
                pd = new CustomProgressDialog(AxonConfigurationActivity.this);
            pd.setTitle(R.string.waiting);
            pd.setMessage("Invio richiesta in corso...");
            if (!pd.isShowing())pd.show();
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            switch (axonOpType) {
                case PAGAMENTI:
                    pd.setMessage("Lettura pagamenti (" + values[0] + ")");
                    break;
                case REPARATI:
                    pd.setMessage("Lettura reparti (" + values[0] + ")");
                    break;
                default:
                    break;
            }
        }

        @Override
        protected AxonMicrelecReplyPacketData doInBackground(Void... voids) {
            // A protocol exception returns that exception's own reply packet. A normal return
            // yields a packet with status 0, which onPostExecute treats as success.
            try {
                response = printer.readConfiguration(axonOpType, integer -> publishProgress(integer));
            } catch (AxonMicrelecProtocolException e) {
                return e.getReplyPacketData();
            }
            return new AxonMicrelecReplyPacketData(0, "");
        }

        @Override
        protected void onPostExecute(AxonMicrelecReplyPacketData data) {
            super.onPostExecute(data);
            // With close false the dialog is left open for the caller. The error branch below
            // dismisses it once the user closes the message.
            if (close && pd != null)
                pd.dismiss();
            // Status 0 hands the read packets to the caller. Any exception thrown while the caller
            // processes them shows a generic error, and closing that error calls goBack.
            if (data.getStatus() == 0) {
                try {
                    iAxonRead.readComplete(response);
                } catch (Exception e) {
                    MessageController.generateMessage(AxonConfigurationActivity.this, DialogType.ERROR, "Si è verificato un errore!", view -> goBack());
                }
            } else {
                // Any other status shows the library's error text for that status. Closing the
                // message notifies the caller through errorRead.
                MessageController.generateMessage(AxonConfigurationActivity.this, cassiere, DialogType.ERROR, AxonMicrelecReplyPacketData.getErrors(data.getStatus()), view -> {
                    iAxonRead.errorRead();
                    if (pd != null) pd.dismiss();
                });
            }
        }
    }
}
