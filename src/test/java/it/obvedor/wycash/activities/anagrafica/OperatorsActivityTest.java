/*
 * Robolectric tests of cashier management, starting from OperatorsActivity as the base cashier
 * prepared by BehindLicence. Editing goes through the intent the list starts next, and save()
 * fills the editor, flips switches by label, runs the save action and accepts the confirmation. A
 * new cashier can only be made once the base cashier has a password, so the tests first give it
 * 1111 through giveBasePassword. Saved cashiers are read back with db.getCassiere(0, password),
 * and each save that succeeds starts SplashScreenActivity.
 */
package it.obvedor.wycash.activities.anagrafica;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import it.obvedor.wycash.BehindLicence;
import it.obvedor.wycash.R;
import it.obvedor.wycash.Screens;
import it.obvedor.wycash.activities.LoginActivity;
import it.obvedor.wycash.activities.SplashScreenActivity;
import it.obvedor.wycash.activities.TavoloActivity;
import it.obvedor.wycash.database.data.DBHandler;
import it.obvedor.wycash.models.users.Cassiere;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Job 44: from the drawer's OperatorsActivity, the base cashier gets a password, then a new cashier
 * is created in NewOrEditOperatorActivity with a password and permissions, and logs in.
 */
@RunWith(RobolectricTestRunner.class)
public class OperatorsActivityTest {

    private Cassiere base;
    private DBHandler db;
    private OperatorsActivity list;

    @Before
    public void setUp() throws Exception {
        // Returns the base cashier. Every test opens the list logged in as this cashier.
        base = BehindLicence.prepare(RuntimeEnvironment.getApplication(), false);
        db = DBHandler.getInstance(RuntimeEnvironment.getApplication());
        list = Screens.start(Screens.fromCounter(OperatorsActivity.class, base));
    }

    /** Row 0's quick action "Modifica" opens the editor on the base cashier; it is given password 1111. */
    private void giveBasePassword() throws Exception {
        // Clicks lllCas in the list, which is the base cashier's row. The edit action is then
        // picked from the popup window shown last.
        Screens.click(list.findViewById(R.id.listview), R.id.lllCas);
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        Screens.tap(Screens.byText(popup, list.getString(R.string.edit)));
        save(Screens.nextStarted(), null, "1111");
    }

    /** Fills the editor the intent opens, flips the switches with the given labels, saves and confirms. */
    private Activity save(Intent editor, String name, String password, String... switches) throws Exception {
        Activity a = Screens.start(editor);
        View root = a.getWindow().getDecorView();
        if (name != null) {
            Screens.type(root, R.id.edtNominativo, name);
        }
        Screens.type(root, R.id.edtPassword, password);
        for (String label : switches) {
            Screens.tap(Screens.byText(root, label));
        }
        shadowOf(a).clickMenuItem(R.id.action_creaAnagrafica);
        Screens.settle();
        // With no message shown, the save asks for confirmation, which is accepted with "yes".
        // When a validation message shows, it is left open for the caller to read and dismiss.
        if (Screens.message() == null) {
            Screens.tap(Screens.dialog(), a.getString(android.R.string.yes));
        }
        return a;
    }

    @Test
    public void aNewCashierIsStoredWithItsPermissionsAndLogsIn() throws Exception {
        giveBasePassword();
        // Saving a cashier starts the splash screen next.
        assertEquals(SplashScreenActivity.class.getName(), Screens.nextStarted().getComponent().getClassName());
        assertEquals(base.getId(), db.getCassiere(0, "1111").getId());

        // The list is reopened as the base cashier with the password just stored.
        list = Screens.start(Screens.fromCounter(OperatorsActivity.class, db.getCassiere(0, "1111")));
        Screens.click(list.getWindow().getDecorView(), R.id.fab_cassieri);
        save(Screens.nextStarted(), "Mario", "2222", "Gestione scorte", "Crea scorte");
        assertEquals(SplashScreenActivity.class.getName(), Screens.nextStarted().getComponent().getClassName());
        Cassiere mario = db.getCassiere(0, "2222");
        assertEquals("MARIO", mario.getNominativo());
        assertTrue(mario.getFlagGestioneScorte() && mario.getFlagCreaScorta());
        // Only the two switches flipped are on; the others stay off.
        assertFalse(mario.getFlagCassieri() || mario.getFlagEsportaExcel());

        LoginActivity login = Screens.start(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        // Four taps of the 2 key enter the new cashier's password, 2222.
        for (int digit : new int[]{R.id.buttonTwo, R.id.buttonTwo, R.id.buttonTwo, R.id.buttonTwo}) {
            login.findViewById(digit).performClick();
        }
        Screens.click(login.getWindow().getDecorView(), R.id.signin);
        Intent counter = Screens.nextStarted();
        assertEquals(TavoloActivity.class.getName(), counter.getComponent().getClassName());
        // The counter receives the logged-in cashier under the SRZ_OBJ_CASSIERE extra.
        assertEquals(mario.getId(), ((Cassiere) counter.getSerializableExtra("SRZ_OBJ_CASSIERE")).getId());
    }

    /** The toolbar's keys cleared, then cleared again once empty, while the quick keys still hold the return key: manual return stays granted. */
    @Test
    public void clearingTheEmptiedToolbarKeepsManualReturnWhileTheQuickKeysHoldIt() throws Exception {
        Screens.click(list.findViewById(R.id.listview), R.id.lllCas);
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        Screens.tap(Screens.byText(popup, list.getString(R.string.edit)));
        Activity editor = Screens.start(Screens.nextStarted());
        View root = editor.getWindow().getDecorView();
        Screens.click(root, R.id.deleteAllToolBar);
        // The second clear runs on the already empty toolbar.
        Screens.click(root, R.id.deleteAllToolBar);
        Screens.type(root, R.id.edtPassword, "1111");
        shadowOf(editor).clickMenuItem(R.id.action_creaAnagrafica);
        Screens.settle();
        Screens.tap(Screens.dialog(), editor.getString(android.R.string.yes));

        // Manual return stays granted after both clears.
        assertTrue(db.getCassiere(0, "1111").getFlagResoManuale());
    }

    /** The system rebuilds the editor of the base cashier (process restored): it still saves his new password. */
    @Test
    public void aRebuiltEditorStillSavesTheCashier() throws Exception {
        Screens.click(list.findViewById(R.id.listview), R.id.lllCas);
        Screens.tap(Screens.popup(), list.getString(R.string.edit));
        // Built through a controller so that recreate() can rebuild the editor before the password
        // is typed.
        ActivityController<NewOrEditOperatorActivity> editor = Robolectric.buildActivity(NewOrEditOperatorActivity.class, Screens.nextStarted()).setup();
        Screens.settle();
        editor.recreate();
        Screens.settle();
        Screens.type(editor.get().getWindow().getDecorView(), R.id.edtPassword, "1111");
        shadowOf(editor.get()).clickMenuItem(R.id.action_creaAnagrafica);
        Screens.settle();
        Screens.tap(Screens.dialog(), editor.get().getString(android.R.string.yes));
        assertEquals(base.getId(), db.getCassiere(0, "1111").getId());
    }

    @Test
    public void aCashierNeedsANameAndAPasswordNoOtherHas() throws Exception {
        // no new cashier while one has no password: the warning names that one, not who is logged in
        list = Screens.start(Screens.fromCounter(OperatorsActivity.class, BehindLicence.cashier(RuntimeEnvironment.getApplication(), "MARIO", "1234")));
        Screens.click(list.getWindow().getDecorView(), R.id.fab_cassieri);
        // null means no editor was started.
        assertNull(Screens.nextStarted());
        // The warning names the base cashier, who has no password yet, not the cashier who is
        // logged in.
        assertEquals("Configurare una password per il cassiere : " + base.getNominativo() + ", prima di creare un nuovo cassiere!", Screens.message());
        Screens.front().dismiss();

        giveBasePassword();
        // Takes the splash intent from the password save, so that the next nextStarted() returns
        // the editor's intent.
        Screens.nextStarted();
        list = Screens.start(Screens.fromCounter(OperatorsActivity.class, db.getCassiere(0, "1111")));
        Screens.click(list.getWindow().getDecorView(), R.id.fab_cassieri);
        Intent editor = Screens.nextStarted();
        // An empty name is refused with this message even though the password is new.
        save(editor, "", "3333");
        assertEquals("E' necessario digitare una password valida!", Screens.message());
        Screens.front().dismiss();
        // 1111 is already the base cashier's password, so el_24 is shown and no screen starts.
        save(editor, "Luca", "1111");
        assertEquals(list.getString(R.string.el_24), Screens.message());
        assertNull(Screens.nextStarted());
        assertEquals(2, db.getCassieri().size()); // the base cashier and MARIO, no other
    }

    /** MARIO deleted, then LUCA, listed below him, is picked: LUCA is the one edited. */
    @Test
    public void theCashierBelowADeletedOneIsTheOneEdited() throws Exception {
        BehindLicence.cashier(RuntimeEnvironment.getApplication(), "MARIO", "1234");
        Cassiere luca = BehindLicence.cashier(RuntimeEnvironment.getApplication(), "LUCA", "5678");
        list = Screens.start(Screens.fromCounter(OperatorsActivity.class, base));
        // Waits until the list shows the last cashier before tapping rows.
        Screens.waitFor(() -> Screens.shows(list.findViewById(R.id.listview), "LUCA"));
        Screens.tap(list.findViewById(R.id.listview), "MARIO");
        Screens.tap(Screens.popup(), list.getString(R.string.delete));
        Screens.tap(Screens.dialog(), "Si, elimina");
        Screens.tap(list.findViewById(R.id.listview), "LUCA");
        Screens.tap(Screens.popup(), list.getString(R.string.edit));
        // The editor's MODIFICA CASSIERE extra must hold the tapped cashier's id after the delete
        // has changed the list.
        assertEquals(luca.getId(), ((Cassiere) Screens.nextStarted().getSerializableExtra("MODIFICA CASSIERE")).getId());
    }
}
