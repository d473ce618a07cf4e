/*
 * Tests rooms, tables and price-list schedules through their screens under Robolectric, reading
 * the stored rows back with a local query helper. The first test creates a room through the dialog
 * after checking that an empty name is refused, then generates tables in that room after checking
 * that a quantity of zero is refused. The second test seeds three rooms and deletes two of them in
 * turn. The third sets a same-day schedule's end time through the time picker.
 */
package it.obvedor.wycash.activities.anagrafica;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.database.Cursor;
import android.view.View;
import android.widget.Spinner;

import it.obvedor.wycash.BehindLicence;
import it.obvedor.wycash.R;
import it.obvedor.wycash.Screens;
import it.obvedor.wycash.database.data.DBHandler;
import it.obvedor.wycash.models.users.Cassiere;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Job 31: a room is created in NewOrEditSaleActivity (without a name refused) with its cover
 * charge required, then NewOrEditTavoliActivity's automatic generation puts four tables in it
 * (none refused).
 */
@RunWith(RobolectricTestRunner.class)
public class SaleTavoliActivityTest {
    /**
     * Shared with the rows helper, which reads through the same database handler instance the
     * screens use.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Joins each row's columns with "|" and ends each row with ";", with no space; for example a
     * row of 2, TERRAZZA, 1.5, 1 becomes "2|TERRAZZA|1.5|1;". An empty result gives an empty
     * string, and try-with-resources closes the cursor.
     */
    private String rows(String sql) {
        StringBuilder s = new StringBuilder();
        try (Cursor c = DBHandler.getInstance(app).getReadableDatabase().rawQuery(sql, null)) {
            while (c.moveToNext()) {
                for (int i = 0; i < c.getColumnCount(); i++) {
                    s.append(c.getString(i)).append(i + 1 < c.getColumnCount() ? "|" : ";");
                }
            }
        }
        return s.toString();
    }

    @Test
    public void aRoomIsCreatedAndGivenFourTables() throws Exception {
        // The queries below skip _id 1, so the room created here is expected to get id 2.
        Cassiere base = BehindLicence.prepare(app, true);
        Activity sale = Screens.start(Screens.fromCounter(NewOrEditSaleActivity.class, base));
        Screens.click(sale.getWindow().getDecorView(), R.id.fab);
        View dialog = Screens.front().getWindow().getDecorView();
        Screens.type(dialog, R.id.txtDialogImporto, "1.50");
        // The price is typed first, so this first confirmation is refused only for the missing
        // description.
        Screens.click(dialog, R.id.ivaSeleziona);
        assertEquals("Inserire una descrizione.", Screens.message());
        Screens.front().dismiss();
        Screens.type(dialog, R.id.txtDescDialogVar, "terrazza");
        ((Spinner) dialog.findViewById(R.id.copertoObbligatorio)).setSelection(1);
        Screens.click(dialog, R.id.ivaSeleziona);
        assertEquals("2|TERRAZZA|1.5|1;", rows("SELECT _id, descrizione, coperto, coperto_obbligatorio FROM tb_sale WHERE _id > 1"));

        Activity tavoli = Screens.start(Screens.fromCounter(NewOrEditTavoliActivity.class, base));
        shadowOf(tavoli).clickMenuItem(R.id.action_funzioni);
        // The menu's popup window is read from the application shadow, and its entry is tapped by
        // its label.
        Screens.tap(Screens.byText(shadowOf(app).getLatestPopupWindow().getContentView(), "GENERAZIONE TAVOLI AUTOMATICA"));
        View genera = Screens.front().getWindow().getDecorView();
        Spinner sala = genera.findViewById(R.id.spinSala);
        // Selects the room entry whose text contains TERRAZZA; if several entries matched, the
        // last one would be selected.
        for (int i = 0; i < sala.getCount(); i++) {
            if (String.valueOf(sala.getItemAtPosition(i)).contains("TERRAZZA")) {
                sala.setSelection(i);
            }
        }
        Screens.type(genera, R.id.txtDescPrefisso, "ter");
        Screens.type(genera, R.id.edtNumInserimento, "1");
        // Zero is refused with the message checked below; the same dialog is then reused with 4.
        Screens.type(genera, R.id.txtDialogQty, "0");
        Screens.click(genera, R.id.btConferma);
        assertEquals("Inserire una quantità di tavoli da generare maggiore di 0", Screens.message());
        Screens.front().dismiss();
        Screens.type(genera, R.id.txtDialogQty, "4");
        Screens.click(genera, R.id.btConferma);
        // Room id 2 is the room created earlier in this test.
        assertEquals(4, DBHandler.getInstance(app).getTavoliJSON(2).length());
    }

    /** Job 31: BAR deleted, then PIZZERIA, listed below it, is picked and deleted: FORNO stays. */
    @Test
    public void theRoomBelowADeletedOneIsTheOneDeleted() throws Exception {
        Cassiere base = BehindLicence.prepare(app, true);
        for (String name : new String[]{"BAR", "PIZZERIA", "FORNO"}) {
            // The rooms are inserted directly with no cover charge, list 1 and an empty
            // configuration; because they follow the room already present, their ids are greater
            // than 1.
            DBHandler.getInstance(app).getWritableDatabase().execSQL("INSERT INTO tb_sale (descrizione, coperto, id_listino, conf_sala) VALUES (?, 0, 1, '')", new Object[]{name});
        }
        Activity sale = Screens.start(Screens.fromCounter(NewOrEditSaleActivity.class, base));
        // Waits until FORNO, the last seeded room, shows in the list before tapping anything.
        Screens.settle(() -> Screens.byText(sale.getWindow().getDecorView(), "FORNO") != null);
        // Deleting BAR changes the rows below it; PIZZERIA is then tapped by its text, and only
        // FORNO must remain.
        for (String name : new String[]{"BAR", "PIZZERIA"}) {
            Screens.tap(sale.getWindow().getDecorView(), name);
            Screens.tap(Screens.popup(), sale.getString(R.string.delete));
            Screens.tap(Screens.dialog(), "Si");
        }
        assertEquals("FORNO;", rows("SELECT descrizione FROM tb_sale WHERE _id > 1"));
    }

    /** Job 31: on a one-day schedule an end time after the start time is taken. */
    @Test
    public void aOneDayScheduleTakesAnEndTimeAfterItsStart() throws Exception {
        Activity piani = Screens.start(Screens.fromCounter(PianificazioneListiniActivity.class, Screens.behindLicence()));
        Screens.click(piani.getWindow().getDecorView(), R.id.fab_listini);
        View dialog = Screens.dialog();
        // The start and end dates are the same day, so the end time is checked against the start
        // time.
        Screens.type(dialog, R.id.txtDal, "18/12/2026");
        Screens.type(dialog, R.id.txtAl, "18/12/2026");
        Screens.tap(dialog.findViewById(R.id.txtAlleOre));
        android.app.TimePickerDialog picker = (android.app.TimePickerDialog) Screens.front();
        picker.updateTime(22, 30);
        // Confirming with the positive button applies 22:30 to the field; a null message means no
        // refusal was shown.
        picker.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.settle();
        assertNull(Screens.message());
        assertTrue(Screens.shows(dialog, "22:30"));
    }
}
