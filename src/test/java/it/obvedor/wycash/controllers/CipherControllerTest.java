/*
 * Checks the handheld message cipher and the stored payment credentials. encpStringCS5 and
 * decryptStringCS5 take an ActivationObject, and the code inside it keys the cipher, so the same
 * code round-trips and a different code does not. savePosConfiguration must leave no plain API key
 * in the saved parameters, while getConfigurationPos gives the key back in clear.
 */
package it.obvedor.wycash.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import it.obvedor.wycash.database.data.DBHandler;
import it.obvedor.wycash.models.activation.ActivationObject;
import it.obvedor.wycash.models.modelli.ModelloPos;
import it.obvedor.wycash.models.pos.AbstractPosCF;
import it.obvedor.wycash.models.pos.BfFBPayCf;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The handheld protocol's encryption as TabletService uses it (keyed by the licence's activation
 * code) and the payment credentials kept encrypted in tb_conf_pos.
 */
@RunWith(RobolectricTestRunner.class)
public class CipherControllerTest {

    /**
     * Every argument is fixed except the code placed inside the second one, so two licences built
     * here differ only in that code.
     */
    private static ActivationObject licence(String code) {
        String pro = Base64.getEncoder().encodeToString("002".getBytes(StandardCharsets.UTF_8));
        return new ActivationObject(1, "W$" + code + "$1", "BAR", "", "", "", "", "", "", "", 109, "RF01", "", "", "", "",
                "", "", 0, pro, "", "", "", new HashMap<>());
    }

    @Test
    public void aHandheldMessageTravelsOnOneLineAndOnlyTheSameLicenceReadsIt() throws Exception {
        // The escaped newline is JSON text, not a line break. The accented letter and the
        // forty-element array check that a long, non-ASCII body survives the trip, and the length
        // makes any wrapping of the ciphertext show up in the check below.
        String body = "{\"idTavolo\":3,\"descrizione\":\"CAFFÈ\\nMACCHIATO\",\"righe\":[" + String.join(",", Collections.nCopies(40, "1.5")) + "]}";
        String sent = CipherController.encpStringCS5(body, licence("ABC123"));
        assertFalse(sent.contains("\n") || sent.contains("\r") || sent.contains(body));
        assertEquals(body, CipherController.decryptStringCS5(sent, licence("ABC123")));
        // A different code must either yield other text or throw GeneralSecurityException; an
        // equal result fails the assertion, which the catch does not swallow.
        try {
            assertNotEquals(body, CipherController.decryptStringCS5(sent, licence("ZZZ999")));
        } catch (GeneralSecurityException expected) {
            // a wrong key almost always breaks the padding
        }
    }

    @Test
    public void posCredentialsAreStoredEncryptedAndReadBackPlain() {
        Context ctx = RuntimeEnvironment.getApplication();
        DBHandler db = DBHandler.getInstance(ctx);
        BfFBPayCf pos = new BfFBPayCf(ctx, 0, ModelloPos.BF_PAY, "SOFTPOS", "DEVICE", 0, 1, 0, "", "api-key-1", "auth-2", 0); // as CFBfFabrickPay builds it
        assertTrue(db.savePosConfiguration(Collections.singletonList(pos)));
        // This is checked on the object that was passed in, after saving: its parameters must no
        // longer hold the plain key.
        assertFalse(pos.getParam().toString().contains("api-key-1"));
        AbstractPosCF read = db.getConfigurationPos().get(0);
        assertEquals("api-key-1", ((BfFBPayCf) read).getApiKey());
        assertEquals("auth-2", ((BfFBPayCf) read).getAuthCode());
    }
}
