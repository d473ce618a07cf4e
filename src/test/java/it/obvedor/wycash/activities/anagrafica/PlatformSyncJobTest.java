package it.obvedor.wycash.activities.anagrafica;

import static it.obvedor.wycash.Screens.dialog;
import static it.obvedor.wycash.Screens.popup;
import static it.obvedor.wycash.Screens.shows;
import static it.obvedor.wycash.Screens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import it.obvedor.wycash.Screens;
import it.obvedor.wycash.BehindLicence;
import it.obvedor.wycash.Network;
import it.obvedor.wycash.R;
import it.obvedor.wycash.database.data.DBHandler;
import it.obvedor.wycash.models.users.Cassiere;
import it.obvedor.wycash.workers.Platform;
import standin.CloudEndpoints;
import standin.ServerStandIn;

/**
 * Job 36, behind a licence with Wycloud and Wydelivery: the products screen's "Sincronizza prodotti
 * piattaforme" sends the categories, the products on Wydelivery with their list-1 prices, and the
 * deleted products to the platform (the server stand-in), which keeps them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class PlatformSyncJobTest {
    /**
     * Set by the test and read by tearDown, so the server this test started is stopped even when
     * an assertion fails.
     */
    private ServerStandIn server;

    @After
    public void tearDown() {
        Network.stop(server);
    }

    @Test
    public void catalogueReachesThePlatform() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Network.online(true);
        server = Network.serve();
        Cassiere cassiere = BehindLicence.prepare(app, false, "wycloud", "wydelivery");
        Platform.prepare(app);
        // A product taken off the platform before the sync is sent as deleted.
        DBHandler.getInstance(app).getWritableDatabase().execSQL("INSERT INTO tb_deleted_products_wydelivery (id_prodotto, piattaforma) VALUES (?, ?)", new Object[]{99, 10});
        ProductsActivity screen = Screens.start(Screens.fromCounter(ProductsActivity.class, cassiere));
        shadowOf(screen).clickMenuItem(R.id.action_funzioni);
        tap(popup(), "Sincronizza prodotti piattaforme");
        tap(dialog(), "Conferma");
        // Runs at most 100 rounds of settle and stops as soon as the completion dialog shows, so a
        // sync that never finishes fails on the assertion below instead of looping forever.
        for (int i = 0; i < 100 && !shows(dialog(), "Operazione completata!"); i++) {
            Screens.settle();
        }
        assertTrue(shows(dialog(), "I prodotti e le categorie sono disponibili sulla piattaforma cloud.\nAccedi per modificarne i dettagli!"));
        CloudEndpoints platform = CloudEndpoints.latest;
        // The expected counts follow the seeded data: one category and ten products, and 11.0 is
        // the list-1 price expected for the first product the endpoint kept.
        assertEquals(1, platform.categories.size());
        assertEquals("CATEGORIA", platform.categories.values().iterator().next().getString("descrizione"));
        assertEquals(10, platform.products.size());
        assertEquals(11.0, platform.products.values().iterator().next().getDouble("importo"), 0.001);
        // The seeded id 99 must arrive as the only deleted entry, as a long inside a one-element
        // list.
        assertEquals(java.util.Collections.singletonList(99L), platform.deleted);
        // After a successful sync, no deleted-product rows for platform 10 are expected to remain
        // locally.
        assertEquals(0, DBHandler.getInstance(app).getDeletedProdottiWydelivery(10).length());
    }
}
