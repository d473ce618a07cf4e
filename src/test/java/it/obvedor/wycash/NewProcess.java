package it.obvedor.wycash;

import java.lang.reflect.Field;

import it.obvedor.wycash.activities.WycashApplication;
import it.obvedor.wycash.database.licence.DBLicenceHandler;

/**
 * Test code: Robolectric runs many tests in one class loader, so the app's process-wide singletons
 * (the licence database helper, the cached activation and configuration) would outlive the
 * Application of the test that made them. forget() drops them, as a new process starts without.
 */
public final class NewProcess {
    private NewProcess() {
    }

    public static void forget() throws Exception {
        Field licence = DBLicenceHandler.class.getDeclaredField("DBLicenceManagerInstance");
        licence.setAccessible(true);
        DBLicenceHandler old = (DBLicenceHandler) licence.get(null);
        if (old != null) {
            old.close();
        }
        licence.set(null, null);
        for (String cached : new String[]{"ao", "configuration"}) {
            Field field = WycashApplication.class.getDeclaredField(cached);
            field.setAccessible(true);
            field.set(null, null);
        }
        // The invoice XML builder keeps the database of the Application that first asked for it.
        Field xml = it.obvedor.wycash.ftpa.XMLBuilder.class.getDeclaredField("XMLBuilderInstance");
        xml.setAccessible(true);
        xml.set(null, null);
    }
}
