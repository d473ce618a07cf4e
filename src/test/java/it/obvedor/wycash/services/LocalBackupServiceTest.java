package it.obvedor.wycash.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import it.brasabex.utilslibrary.DateController;
import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.BehindLicence;
import it.obvedor.wycash.DataDir;
import it.obvedor.wycash.activities.WycashApplication;
import it.obvedor.wycash.controllers.FileManagerController;
import it.obvedor.wycash.database.data.DBHandler;

/**
 * Job 69's rotating copies: at its start LocalBackupService writes the database into the last
 * slot while that copy is from today, into the next one (7 wrapping to 1) once it is older.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalBackupServiceTest {

    @After
    public void tearDown() {
        LocalBackupService.isAlive = false;
    }

    @Test
    public void slotAdvancesOncePerDayAndWraps() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        DataDir.asOnDevice(app);
        BehindLicence.prepare(app, false);
        // The hourly copy of the service's thread stays out of the test: its hour is not now.
        ContentValues cv = new ContentValues();
        cv.put("delay_hour_local_backup", (DateController.currentHours() + 12) % 24);
        DBHandler.getInstance(app).getWritableDatabase().update("tb_configurazione", cv, "_id > 0", null);
        WycashApplication.resetCf(app);
        String dir = FileManagerController.getInstance(app).getBackup();

        // Today's copy in slot 3: written again there.
        Utils.SavePreference("LAST_BACKUP_SAVE", 3, app);
        File slot3 = new File(dir, "wycash_backup_3.sqlite");
        Files.write(slot3.toPath(), new byte[]{1});
        Robolectric.buildService(LocalBackupService.class).create();
        assertTrue(slot3.length() > 1);
        assertEquals(3, (int) Utils.LoadPreferences("LAST_BACKUP_SAVE", app, "int"));

        // Yesterday's copy in slot 7: the next copy goes to slot 1.
        LocalBackupService.isAlive = false;
        Utils.SavePreference("LAST_BACKUP_SAVE", 7, app);
        File slot7 = new File(dir, "wycash_backup_7.sqlite");
        Files.write(slot7.toPath(), new byte[]{1});
        assertTrue(slot7.setLastModified(System.currentTimeMillis() - 86400000L));
        Robolectric.buildService(LocalBackupService.class).create();
        assertEquals(1, slot7.length());
        assertTrue(new File(dir, "wycash_backup_1.sqlite").length() > 1);
        assertEquals(1, (int) Utils.LoadPreferences("LAST_BACKUP_SAVE", app, "int"));
    }
}
