package it.obvedor.wycash.dialogs.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;

import it.obvedor.wycash.BehindLicence;
import it.obvedor.wycash.DataDir;
import it.obvedor.wycash.R;
import it.obvedor.wycash.Screens;
import it.obvedor.wycash.activities.TavoloActivity;
import it.obvedor.wycash.controllers.FileManagerController;
import it.obvedor.wycash.database.data.DBHandler;
import it.obvedor.wycash.models.users.Cassiere;

/**
 * Job 69, behind the licence (no remote backups): from the counter's drawer, the backup dialog
 * copies the database into a backup slot and zips the images; a restore from that slot puts the
 * saved data back in place of later changes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class LocalBackupJobTest {

    /** Whether the screen shows the text (a message in a snackbar). */
    private static boolean shown(TavoloActivity tavolo, String text) {
        return Screens.byText(tavolo.getWindow().getDecorView(), text) != null;
    }

    @Test
    public void backupThenRestoreGivesBackTheSavedData() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        DataDir.asOnDevice(app);
        Cassiere cassiere = BehindLicence.prepare(app, false);
        FileManagerController files = FileManagerController.getInstance(app);
        Files.write(new File(files.getImage(), "logo.png").toPath(), new byte[]{1, 2, 3});
        TavoloActivity tavolo = Screens.start(Screens.fromCounter(TavoloActivity.class, cassiere));
        NavigationView nav = tavolo.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(R.id.bkpdati, 0);
        Screens.settle();
        Screens.click(Screens.front().getWindow().getDecorView(), R.id.btBackup);
        Screens.tap(Screens.dialog(), "Si, effettua backup");
        assertTrue(shown(tavolo, "Backup effettuato correttamente in Root/Backup/wycash_backup_0.sqlite"));
        assertTrue(new File(files.getBackup(), "wycash_backup_0.sqlite").length() > 0);

        // Images zipped beside them.
        nav.getMenu().performIdentifierAction(R.id.bkpdati, 0);
        Screens.settle();
        Screens.click(Screens.front().getWindow().getDecorView(), R.id.btBackupImg);
        Screens.tap(Screens.dialog(), "Si, effettua backup");
        assertTrue(Screens.message(), Screens.message().endsWith("img_bk.zip"));
        assertTrue(new File(files.getImage(), "img_bk.zip").length() > 0);
        Screens.click(Screens.front().getWindow().getDecorView(), R.id.btndialog);

        // A later change, then the restore from the slot.
        DBHandler.getInstance(app).getWritableDatabase().execSQL("UPDATE tb_prodotti SET descrizione = ? WHERE codice = ?", new Object[]{"CAMBIATO", "ART1"});
        nav.getMenu().performIdentifierAction(R.id.bkpdati, 0);
        Screens.settle();
        Screens.click(Screens.front().getWindow().getDecorView(), R.id.btRipristino);
        RecyclerView list = Screens.front().findViewById(R.id.list);
        Screens.tap(list.getChildAt(0));
        Screens.tap(Screens.dialog(), "Si, ripristina");
        // (Its OK restarts the app through System.exit: the driver run goes on from there.)
        assertEquals("Ripristino database effettuato correttamente dal percorso Root/wycash_backup_0.sqlite", Screens.message());
        File live = app.getDatabasePath(app.getString(R.string.databaseName));
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(live.getPath(), null, SQLiteDatabase.OPEN_READONLY);
             Cursor c = db.rawQuery("SELECT descrizione FROM tb_prodotti WHERE codice = ?", new String[]{"ART1"})) {
            assertTrue(c.moveToFirst());
            assertEquals("PRODOTTO 1", c.getString(0));
        }
    }
}
