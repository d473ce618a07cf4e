/*
 * Exercises CheckClick's per-channel guard against repeated taps: right after a channel accepts a
 * tap it refuses the next one, another channel is unaffected, resetClick re-arms a channel, and
 * once the clock has moved on a second the channel accepts again.
 */
package it.obvedor.wycash.controllers;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CheckClickTest {

    @Test
    public void aDoubleTapOnThePaymentKeysIsTakenOnce() {
        // Both channels are reset first because CheckClick is called statically, so state left
        // behind by other code could otherwise start a channel already spent.
        CheckClick.resetClick(0);
        CheckClick.resetClick(1);
        assertTrue(CheckClick.isClickEvent(0));
        assertFalse(CheckClick.isClickEvent(0));
        // the menu-product channel is guarded on its own
        assertTrue(CheckClick.isClickEvent(1));
        // the payment dialog re-arms the channel when it rebuilds its keys
        CheckClick.resetClick(0);
        assertTrue(CheckClick.isClickEvent(0));
        ShadowSystemClock.advanceBy(Duration.ofMillis(1000));
        assertTrue(CheckClick.isClickEvent(0));
    }
}
