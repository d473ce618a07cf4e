/*
 * Creates, copies and edits a waiter from the waiter list under Robolectric. save starts the
 * editor from a given intent, types name and password, ticks every permission if asked, and saves
 * from the menu. action waits for the list, taps a row and one of its quick actions, and returns
 * the intent started for the editor. After each successful save the next started intent reopens
 * the list, which the test restarts before the next action. The final state is read back from the
 * database.
 */
package it.obvedor.wycash.activities.anagrafica;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import it.obvedor.wycash.BehindLicence;
import it.obvedor.wycash.R;
import it.obvedor.wycash.Screens;
import it.obvedor.wycash.database.data.DBHandler;
import it.obvedor.wycash.models.users.Cameriere;
import it.obvedor.wycash.models.users.Cassiere;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Job 32: from the drawer's CamerieriActivity a waiter is created in NewOrEditCamerieriActivity
 * (a name without password refused), duplicated under another name with its permissions, and
 * edited.
 */
@RunWith(RobolectricTestRunner.class)
public class CamerieriActivityTest {

    private Activity save(Intent editor, String name, String password, boolean all) throws Exception {
        Activity a = Screens.start(editor);
        View root = a.getWindow().getDecorView();
        Screens.type(root, R.id.edNominativo, name);
        Screens.type(root, R.id.edPassword, password);
        if (all) {
            Screens.click(root, R.id.checkSelectAll);
        }
        // Saving goes through the options menu item. Settling afterwards lets a refusal message or
        // the next screen appear before the caller checks.
        shadowOf(a).clickMenuItem(R.id.action_creaAnagrafica);
        Screens.settle();
        return a;
    }

    /** The quick action with the given text on the list row showing name. */
    private static Intent action(Activity list, String name, String text) throws Exception {
        Screens.waitFor(() -> Screens.byText(list.findViewById(R.id.listview), name) != null); // the list loads in the background
        Screens.tap(Screens.byText(list.findViewById(R.id.listview), name));
        Screens.tap(Screens.byText(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), text));
        // The chosen action opens the editor; its intent is returned so that save can run on it.
        return Screens.nextStarted();
    }

    @Test
    public void aWaiterIsCreatedCopiedAndEdited() throws Exception {
        Cassiere base = BehindLicence.prepare(RuntimeEnvironment.getApplication(), true);
        DBHandler db = DBHandler.getInstance(RuntimeEnvironment.getApplication());
        Activity list = Screens.start(Screens.fromCounter(CamerieriActivity.class, base));
        Screens.click(list.getWindow().getDecorView(), R.id.fab);
        Intent editor = Screens.nextStarted();
        // A name without a password is refused: a message shows, and no screen is started.
        save(editor, "luigi", "", true);
        assertEquals("Inserire una password valida", Screens.message());
        assertNull(Screens.nextStarted());
        // The message is dismissed, and the same editor intent is reused with a password.
        Screens.front().dismiss();
        save(editor, "luigi", "5678", true);

        list = Screens.start(Screens.nextStarted());
        // The copy is saved without ticking every permission. Its permissions, checked at the end,
        // therefore come from the duplicated waiter.
        save(action(list, "LUIGI", "Duplica"), "carlo", "1111", false);
        list = Screens.start(Screens.nextStarted());
        save(action(list, "CARLO", list.getString(R.string.edit)), "carlo bianchi", "2222", false);

        // The waiters are read back by ids 2 and 3. The edit renamed the copy, which holds the
        // last password typed.
        Cameriere luigi = db.getCameriereById(2), carlo = db.getCameriereById(3);
        assertEquals("LUIGI", luigi.getNominativo());
        assertEquals("CARLO BIANCHI", carlo.getNominativo());
        assertEquals("2222", carlo.getPassword());
        assertTrue(carlo.getAbilitatoAltriTavoli() && carlo.getAbilitatoPreconto() && luigi.getAbilitatoSvuotaTavoli());
    }
}
