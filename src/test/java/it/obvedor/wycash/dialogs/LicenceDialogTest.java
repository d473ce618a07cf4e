package it.obvedor.wycash.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import it.obvedor.wycash.BehindLicence;
import it.obvedor.wycash.NewProcess;
import it.obvedor.wycash.R;
import it.obvedor.wycash.Screens;
import it.obvedor.wycash.activities.TavoloActivity;
import it.obvedor.wycash.models.users.Cassiere;

/** Job 4: the drawer's licence item shows the stored activation and a tile for each add-on module. */
@RunWith(RobolectricTestRunner.class)
public class LicenceDialogTest {
    @After
    public void tearDown() throws Exception {
        NewProcess.forget();
    }

    @Test
    public void theDrawersLicenceItemShowsTheActivationAndItsModules() throws Exception {
        NewProcess.forget();
        Cassiere cassiere = BehindLicence.prepare(RuntimeEnvironment.getApplication(), false, "wystat", "wycloud", "wydelivery");
        TavoloActivity counter = Screens.start(Screens.fromCounter(TavoloActivity.class, cassiere));
        NavigationView nav = counter.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(R.id.nav_licence, 0);
        Screens.settle();

        android.app.Dialog licence = Screens.front();
        assertNotNull(licence);
        assertEquals("NEGOZIO DI PROVA", ((TextView) licence.findViewById(R.id.denominazione)).getText().toString());
        assertEquals("01234567890", ((TextView) licence.findViewById(R.id.piva)).getText().toString());
        // A tile for each add-on module that is on: delivery, statistics, cloud.
        assertEquals(3, ((ViewGroup) licence.findViewById(R.id.llModuli)).getChildCount());
    }
}
