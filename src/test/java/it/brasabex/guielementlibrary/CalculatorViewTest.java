/*
 * Drives CalculatorView inside a Robolectric activity. The keypad writes into a TextView it finds
 * through the idText attribute, and the tests press keys by clicking child views and read the
 * field back. The tests cover cents mode, decimal limits, a label in the field that the first key
 * clears, and listeners run before and after each key. A last test covers a QuickAction grid popup
 * and its dismissal.
 */
package it.brasabex.guielementlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import it.brasabex.guielementlibrary.quickaction.ActionItem;
import it.brasabex.guielementlibrary.utils.DigitUtils;

/** The keypads the sale, payment and cash-drawer screens read amounts from. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // the widgets need none of the app's start
public class CalculatorViewTest {
    /**
     * The separator follows the device locale, so expected strings are built with it instead of a
     * fixed comma.
     */
    private final String sep = DigitUtils.getDecimalSeparator();
    private Activity activity;
    private TextView digits;
    private CalculatorView calculator;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout root = new LinearLayout(activity);
        digits = new TextView(activity);
        digits.setId(R.id.tv_title);
        // idText points the calculator at tv_title. Both views join the same root before
        // setContentView so that the lookup by id can find the field.
        calculator = new CalculatorView(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.idText, "@id/tv_title").build());
        root.addView(digits);
        root.addView(calculator);
        activity.setContentView(root);
    }

    /**
     * Clicks each key view found by id, in the order given.
     */
    private void press(int... keys) {
        for (int key : keys)
            calculator.findViewById(key).performClick();
    }

    @Test
    public void centsModeReadsKeysAsCentsAfterTheTextSetByTheScreen() {
        calculator.setInCentesimi(true);
        // In cents mode every key shifts the digits left, so 1, 2, 5 gives 1,25.
        press(R.id.one, R.id.two, R.id.five);
        assertEquals("1" + sep + "25", digits.getText().toString());
        // the sale screen takes the quantity from the raw keys
        assertEquals("125", calculator.getCharsDigits());

        // Text already in the field is kept as a prefix, and the new keys 1, 5, 0 become 1,50
        // after it.
        digits.setText("3 X ");
        press(R.id.one, R.id.five, R.id.zero);
        assertEquals("3 X 1" + sep + "50", digits.getText().toString());

        digits.setText("");
        // Clearing both the field and the stored digits makes a single 7 read as 0,07.
        calculator.clearDigits();
        press(R.id.seven);
        assertEquals("0" + sep + "07", digits.getText().toString());
    }

    @Test
    public void amountTakesOneSeparatorAndTheSetDecimals() {
        // With two decimals, a leading separator gets a 0 in front; the second separator and the 7
        // past two decimals are dropped.
        calculator.setAPeso(2);
        press(R.id.separetor, R.id.two, R.id.separetor, R.id.five, R.id.seven);
        assertEquals("0" + sep + "25", digits.getText().toString());

        // the weight dialog shows 0,000 before the first key
        digits.setText("0" + sep + "000");
        // With three decimals, the preset 0,000 is replaced by the first key, and 1, separator,
        // 00, 00 would give four zeros, so the fourth is dropped, leaving 1,000.
        calculator.setAPeso(3);
        press(R.id.one, R.id.separetor, R.id.doubleZero, R.id.doubleZero);
        assertEquals("1" + sep + "000", digits.getText().toString());
    }

    @Test
    public void labelShownInTheFieldIsReplacedAndListenersRunAroundTheKey() {
        List<String> seen = new ArrayList<>();
        calculator.addClickListner(v -> seen.add("before:" + digits.getText()));
        // The post listener sees the updated text and the tag of the key view that was clicked.
        calculator.addClickPostListner(v -> seen.add("after:" + digits.getText() + ":" + v.getTag()));
        // Text matching an ignored string is cleared by the next key. "RESTO" matches "Resto" here
        // regardless of case, so 9 replaces the whole label.
        calculator.addStringsToIgnore("Resto");
        digits.setText("RESTO 5" + sep + "00");
        press(R.id.nine);
        assertEquals("9", digits.getText().toString());
        assertEquals("before:RESTO 5" + sep + "00", seen.get(0));
        assertEquals("after:9:9", seen.get(1));
    }

    @Test
    public void keypadPopupStaysOpenUntilItsListenerClosesIt() {
        View anchor = digits;
        anchor.setTag(4);
        List<Integer> clicked = new ArrayList<>();
        QuickAction keypad = new QuickAction(activity, QuickAction.GRID, false);
        keypad.addActionItem(new ActionItem(7, null));
        keypad.addActionItem(new ActionItem(12, null));
        keypad.addActionItem(new ActionItem(3, "Duplica", null, false));
        keypad.setOnActionItemClickListener((source, pos, actionId) -> {
            // The anchor's tag 4 times 100 plus the action id makes each click traceable, as 407
            // and 412.
            clicked.add((Integer) source.getAnchorView().getTag() * 100 + actionId);
            // Only action 12 dismisses the popup; after action 7 it stays open.
            if (actionId == 12)
                source.dismiss();
        });
        boolean[] dismissed = {false};
        keypad.setOnDismissListener((QuickAction.OnDismissListener) () -> dismissed[0] = true);
        keypad.show(anchor);

        // Items sit in the first row of the tracks layout, in the order they were added.
        LinearLayout row = (LinearLayout) ((LinearLayout) keypad.getContentView().findViewById(R.id.tracks)).getChildAt(0);
        row.getChildAt(0).performClick();
        assertTrue(keypad.isShowing());
        row.getChildAt(2).performClick(); // disabled item
        row.getChildAt(1).performClick();
        // The disabled item 3 produced no listener call.
        assertEquals(List.of(407, 412), clicked);
        assertFalse(keypad.isShowing());
        assertTrue(dismissed[0]);
    }
}
