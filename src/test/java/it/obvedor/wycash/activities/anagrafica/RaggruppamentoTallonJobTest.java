/*
 * Drives the tallon-group screen under Robolectric and checks the group table directly. The first
 * test adds the same name twice through the add dialog, dismisses the duplicate message, and then
 * runs the menu action that creates a group for each product. The second test renames a group to a
 * taken name, is refused, and retries in the same dialog. Names are typed in lower case and
 * expected in upper case in the table.
 */
package it.obvedor.wycash.activities.anagrafica;

import static it.obvedor.wycash.Screens.rows;
import static it.obvedor.wycash.Screens.dialog;
import static it.obvedor.wycash.Screens.popup;
import static it.obvedor.wycash.Screens.shows;
import static it.obvedor.wycash.Screens.tap;
import static it.obvedor.wycash.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import it.obvedor.wycash.Screens;
import it.obvedor.wycash.R;
import it.obvedor.wycash.models.users.Cassiere;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 43: tallon groups made on their screen, a repeated name refused, one group per product. */
@RunWith(RobolectricTestRunner.class)
public class RaggruppamentoTallonJobTest {

    @Test
    public void aGroupIsMadeARepeatedNameRefusedAndEachProductGetsItsGroup() throws Exception {
        Cassiere cassiere = Screens.behindLicence();
        RaggruppamentoTallonActivity screen = Screens.start(Screens.fromCounter(RaggruppamentoTallonActivity.class, cassiere));
        // Declared outside the loop so the second dialog, still open after its duplicate is
        // refused, can be closed once the message is dismissed.
        View d = null;
        for (int i = 0; i < 2; i++) {
            Screens.click(screen.getWindow().getDecorView(), R.id.fab_tallons);
            d = dialog();
            type(d, R.id.edtDescrizioneTallon, "bevande");
            Screens.click(d, R.id.btSave);
        }
        // The second pass repeats "bevande", so the duplicate message shows and only one row
        // remains.
        assertTrue(shows(dialog(), "Descrizione inserita è già presente in archivio"));
        Screens.click(dialog(), R.id.btndialog);
        Screens.click(d, R.id.btClose);
        assertEquals("BEVANDE", rows("SELECT descrizione FROM tb_raggruppamento_tallon"));

        shadowOf(screen).clickMenuItem(R.id.action_funzioni);
        tap(popup(), "Crea tallon per prodotto");
        tap(dialog(), "Conferma");
        // 11 is the BEVANDE group plus one group per product; the join below checks that each
        // product's group is named after it.
        assertEquals("11", rows("SELECT count(*) FROM tb_raggruppamento_tallon"));
        assertEquals("PRODOTTO 1|PRODOTTO 1; PRODOTTO 2|PRODOTTO 2", rows("SELECT p.descrizione, t.descrizione FROM tb_prodotti p"
                + " JOIN tb_raggruppamento_tallon t ON t._id = p.id_tallon WHERE p.codice IN ('ART1', 'ART2') ORDER BY p.codice"));
    }

    /** An edit refused for a repeated name stays on the same group: the next name renames it. */
    @Test
    public void anEditRefusedForARepeatedNameStillEditsTheSameGroup() throws Exception {
        Cassiere cassiere = Screens.behindLicence();
        RaggruppamentoTallonActivity screen = Screens.start(Screens.fromCounter(RaggruppamentoTallonActivity.class, cassiere));
        for (String name : new String[] {"bevande", "dolci"}) {
            Screens.click(screen.getWindow().getDecorView(), R.id.fab_tallons);
            type(dialog(), R.id.edtDescrizioneTallon, name);
            Screens.click(dialog(), R.id.btSave);
        }
        android.widget.ListView list = screen.findViewById(R.id.listview);
        // performItemClick is given the position of the DOLCI row, found from its view, so the
        // row's popup opens the way a tap would open it.
        list.performItemClick(list, list.getPositionForView(Screens.byText(list, "DOLCI")), 0);
        tap(popup(), "Modifica");
        View d = dialog();
        type(d, R.id.edtDescrizioneTallon, "bevande");
        Screens.click(d, R.id.btSave);
        // Dismisses only the duplicate message; the edit dialog d stays open, so the next name is
        // typed into it and must rename DOLCI rather than add a new group.
        Screens.click(dialog(), R.id.btndialog);
        type(d, R.id.edtDescrizioneTallon, "gelati");
        Screens.click(d, R.id.btSave);
        // Two rows are expected: BEVANDE unchanged, and DOLCI renamed to GELATI.
        assertEquals("BEVANDE; GELATI", rows("SELECT descrizione FROM tb_raggruppamento_tallon ORDER BY descrizione"));
    }
}
