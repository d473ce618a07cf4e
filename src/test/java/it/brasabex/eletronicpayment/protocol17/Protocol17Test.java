/*
 * Checks the Protocol 17 payment exchange. A payment request is built as a fixed-width text
 * payload, wrapped in a frame of STX, payload, ETX and an XOR check byte, and read back from a
 * stream. A reply payload is parsed field by field into a Reply.
 */
package it.brasabex.eletronicpayment.protocol17;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

/** The Protocol 17 frames the cash register sends and the replies it reads. */
public class Protocol17Test {

    @Test
    public void paymentFrameCarriesIdsAndCentsAndChecksItsLrc() throws Exception {
        // cents turns the text amount "25,00" into 2500, which ends the expected payload; the ids
        // before it are space-padded to a fixed width.
        String payload = Protocol17.paymentRequest("T1", "CASSA1", Protocol17.cents("25,00"), true);
        assertEquals("T1      0PCASSA1  100002500", payload);
        byte[] frame = Protocol17.frame(payload);
        byte lrc = 0;
        // The check byte is the XOR of every byte after STX up to and including ETX, so the loop
        // starts at index 1 and stops before the last byte.
        for (int i = 1; i < frame.length - 1; i++) lrc ^= frame[i];
        assertEquals(Protocol17.STX, frame[0]);
        assertEquals(Protocol17.ETX, frame[frame.length - 2]);
        assertEquals(lrc, frame[frame.length - 1]);
        assertEquals(payload, Protocol17.readFrame(new ByteArrayInputStream(frame)));

        frame[5] ^= 1; // one byte spoiled on the line
        // With one bit flipped, the recomputed XOR no longer equals the stored check byte, so
        // readFrame returns null instead of the payload.
        assertNull(Protocol17.readFrame(new ByteArrayInputStream(frame)));
    }

    @Test
    public void replyIsReadIntoOutcomeTextAndReceipt() {
        String payload = Protocol17.reply("T1", Protocol17.RES_DECLINED, 2500, 7, "AB12", "NEGATA", "EUR 25,00\nNEGATA\n");
        // The payload goes through ISO-8859-1 bytes and back, the form it would arrive in, before
        // Reply splits it; the newlines inside the receipt survive the split.
        Protocol17.Reply r = new Protocol17.Reply(new String(payload.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.ISO_8859_1));
        assertArrayEquals(new Object[]{"01", 2500L, 7, "AB12", "NEGATA", "EUR 25,00\nNEGATA\n"},
                new Object[]{r.result, r.cents, r.sequence, r.authCode, r.text, r.receipt});
    }
}
