/*
 * Opens the invoice payment-terms list dialog over the invoices activity and reads its rows back
 * as text. The test first expects the stored bank transfer term. It then fills the add dialog with
 * a 10-character IBAN, checks that the save is refused and nothing with an IBAN is stored, and
 * saves again with a 27-character IBAN. The new term must then appear in the list with its
 * description in upper case. Process state is forgotten before and after each test.
 */
package it.obvedor.wycash.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import it.obvedor.wycash.BehindLicence;
import it.obvedor.wycash.NewProcess;
import it.obvedor.wycash.R;
import it.obvedor.wycash.activities.FattureActivity;
import it.obvedor.wycash.database.data.DBHandler;
import it.obvedor.wycash.dialogs.ftpa.PaymentFtpaListDIalog;
import it.obvedor.wycash.models.ftpa.PagamentoFTPA;
import it.obvedor.wycash.models.users.Cassiere;

/** Job 62: the invoice payment terms, listed, added (an IBAN of the wrong length refused) and listed again. */
@RunWith(RobolectricTestRunner.class)
public class PaymentTermsJobTest {
    @Before
    @After
    public void newProcess() throws Exception {
        NewProcess.forget();
    }

    /**
     * Advances the main looper's clock by 500 ms, running tasks posted or delayed within that
     * span.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private static String rows(RecyclerView list) {
        // A RecyclerView creates child views only for rows that fit, so it is measured and laid
        // out exactly at 1000 x 20000 px to give every row a view.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 20000);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            ViewGroup row = list.getChildAt(i).findViewById(R.id.llItemPos);
            for (int k = 0; k < row.getChildCount(); k++) {
                // Cells are joined by "|" and each row ends with a newline. For example, the cells
                // Bonifico, Pagamento completo and BONIFICO give "Bonifico|Pagamento
                // completo|BONIFICO\n", so a whole row matches as one string.
                sb.append(((TextView) row.getChildAt(k)).getText()).append(k < row.getChildCount() - 1 ? "|" : "\n");
            }
        }
        return sb.toString();
    }

    @Test
    public void aNewTermIsListedWithItsMethodAndConditionAfterAWrongIbanIsRefused() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Cassiere cassiere = BehindLicence.prepare(app, false);
        FattureActivity screen = Robolectric.buildActivity(FattureActivity.class, new Intent(app, FattureActivity.class)
                .putExtra("SRZ_OBJ_CASSIERE", cassiere)).setup().get();
        PaymentFtpaListDIalog list = new PaymentFtpaListDIalog(screen);
        list.show();
        idle();
        RecyclerView rows = list.findViewById(R.id.listView);
        // Waits until the stored term is listed, then asserts with the full list text as the
        // failure message.
        it.obvedor.wycash.Screens.waitFor(() -> rows(rows).contains("Bonifico|Pagamento completo|BONIFICO\n"));
        assertTrue(rows(rows), rows(rows).contains("Bonifico|Pagamento completo|BONIFICO\n"));

        list.findViewById(R.id.btAdd).performClick();
        idle();
        // The add button's dialog is the latest one shown.
        Dialog edit = ShadowDialog.getLatestDialog();
        ((TextView) edit.findViewById(R.id.txtDescDialogPag)).setText("bonifico 30 giorni");
        ((android.widget.Spinner) edit.findViewById(R.id.spnModPagamento)).setSelection(PagamentoFTPA.CodicePagamento.RIBA.ordinal());
        ((android.widget.Spinner) edit.findViewById(R.id.spnCondizionePag)).setSelection(PagamentoFTPA.CondizioniPagamento.PAGA_COMPLETO.ordinal());
        ((TextView) edit.findViewById(R.id.edtIban)).setText("IT60X05428");
        edit.findViewById(R.id.savePayment).performClick();
        idle();
        // Still showing means the save was refused; the query counts terms with a non-empty IBAN,
        // which must still be zero.
        assertTrue(edit.isShowing());
        assertEquals(0, DBHandler.getInstance(app).getReadableDatabase().rawQuery("SELECT * FROM tb_pagamento_ftpa WHERE iban <> ''", null).getCount());
        ((TextView) edit.findViewById(R.id.edtIban)).setText("IT60X0542811101000000123456");
        edit.findViewById(R.id.savePayment).performClick();
        // The lower-case description is listed as BONIFICO 30 GIORNI, next to the chosen method
        // RIBA.
        it.obvedor.wycash.Screens.waitFor(() -> rows(rows).contains("RIBA|Pagamento completo|BONIFICO 30 GIORNI\n"));
        assertTrue(rows(rows), rows(rows).contains("RIBA|Pagamento completo|BONIFICO 30 GIORNI\n"));
    }
}
