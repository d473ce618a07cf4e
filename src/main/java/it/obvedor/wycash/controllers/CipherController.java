package it.obvedor.wycash.controllers;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import it.obvedor.wycash.models.activation.ActivationObject;
import it.obvedor.wycash.utils.DebugLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES encryption used by the app.
 * <ul>
 * <li>CS5 (AES/CBC/PKCS5Padding): the handheld protocol of TabletService and the encrypted cloud
 * backups. The key is the SHA-256 of the licence's activation code (ActivationObject.getAuthCode),
 * which every device of the same licence holds. The text form is Base64 (no line breaks, since the
 * protocol is one line per message) of a random 16-byte IV followed by the cipher text; a backup
 * file holds the same bytes unencoded.</li>
 * <li>GCM (AES/GCM/NoPadding): settings stored in the database, such as payment credentials. The
 * key is a random AES-256 key made on first use and kept in this installation's private
 * preferences, so the values read back only on the device that wrote them. The text form is
 * Base64 of a random 12-byte IV followed by the cipher text and tag.</li>
 * <li>decryptString: the invoicing credentials that the licence server sends at activation, in the
 * CS5 form under the licence server's shared key.</li>
 * </ul>
 */
public class CipherController {
    private static final String CBC = "AES/CBC/PKCS5Padding";
    private static final String GCM = "AES/GCM/NoPadding";
    private static final int CBC_IV = 16;
    private static final int GCM_IV = 12;
    private static final int GCM_TAG_BITS = 128;
    private static final String PREFS = "wycash_cipher";
    private static final String PREF_GCM_KEY = "gcm_key";
    /**
     * Key shared with the licence server for the credentials it sends.
     */
    private static final String LICENCE_SERVER_KEY = "YOUR_LICENCE_SERVER_KEY";
    private static final SecureRandom RANDOM = new SecureRandom();

    private CipherController() {
    }

    public static String encpStringCS5(String plain, ActivationObject ao) throws GeneralSecurityException {
        return encryptCbc(plain, keyFrom(ao.getAuthCode()));
    }

    public static String decryptStringCS5(String encrypted, ActivationObject ao) throws GeneralSecurityException {
        return decryptCbc(encrypted, keyFrom(ao.getAuthCode()));
    }

    public static String decryptString(String encrypted) throws GeneralSecurityException {
        return decryptCbc(encrypted, keyFrom(LICENCE_SERVER_KEY));
    }

    /**
     * Decrypts the CS5 file in into out (out is overwritten).
     */
    public static void dencrypt(File in, File out, ActivationObject ao) throws IOException, GeneralSecurityException {
        try (InputStream is = new FileInputStream(in)) {
            byte[] iv = new byte[CBC_IV];
            int read = 0;
            while (read < CBC_IV) {
                int n = is.read(iv, read, CBC_IV - read);
                if (n < 0) throw new IOException("Backup troppo corto");
                read += n;
            }
            Cipher cipher = Cipher.getInstance(CBC);
            cipher.init(Cipher.DECRYPT_MODE, keyFrom(ao.getAuthCode()), new IvParameterSpec(iv));
            try (InputStream cis = new CipherInputStream(is, cipher); OutputStream os = new FileOutputStream(out)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = cis.read(buffer)) != -1) {
                    os.write(buffer, 0, n);
                }
            }
        }
    }

    /**
     * An empty value stays empty, so an unset setting is stored as "".
     */
    public static String encryptGCM(String plain, Context context) throws GeneralSecurityException {
        if (plain == null || plain.isEmpty()) return "";
        byte[] iv = new byte[GCM_IV];
        RANDOM.nextBytes(iv);
        Cipher cipher = Cipher.getInstance(GCM);
        cipher.init(Cipher.ENCRYPT_MODE, gcmKey(context), new GCMParameterSpec(GCM_TAG_BITS, iv));
        return Base64.encodeToString(concat(iv, cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8))), Base64.NO_WRAP);
    }

    /**
     * Returns "" for an empty value, and "" (logging the error) for a value that does not decrypt
     * with this installation's key.
     */
    public static String decryptGCM(String encrypted, Context context) {
        if (encrypted == null || encrypted.isEmpty()) return "";
        try {
            byte[] data = Base64.decode(encrypted, Base64.NO_WRAP);
            Cipher cipher = Cipher.getInstance(GCM);
            cipher.init(Cipher.DECRYPT_MODE, gcmKey(context), new GCMParameterSpec(GCM_TAG_BITS, data, 0, GCM_IV));
            return new String(cipher.doFinal(data, GCM_IV, data.length - GCM_IV), StandardCharsets.UTF_8);
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
            return "";
        }
    }

    private static String encryptCbc(String plain, SecretKey key) throws GeneralSecurityException {
        byte[] iv = new byte[CBC_IV];
        RANDOM.nextBytes(iv);
        Cipher cipher = Cipher.getInstance(CBC);
        cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
        return Base64.encodeToString(concat(iv, cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8))), Base64.NO_WRAP);
    }

    private static String decryptCbc(String encrypted, SecretKey key) throws GeneralSecurityException {
        byte[] data = Base64.decode(encrypted, Base64.NO_WRAP);
        if (data.length <= CBC_IV) throw new GeneralSecurityException("Testo cifrato non valido");
        Cipher cipher = Cipher.getInstance(CBC);
        cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(data, 0, CBC_IV));
        return new String(cipher.doFinal(data, CBC_IV, data.length - CBC_IV), StandardCharsets.UTF_8);
    }

    private static SecretKey keyFrom(String secret) throws GeneralSecurityException {
        byte[] hash = MessageDigest.getInstance("SHA-256").digest(secret.getBytes(StandardCharsets.UTF_8));
        return new SecretKeySpec(hash, "AES");
    }

    private static synchronized SecretKey gcmKey(Context context) throws GeneralSecurityException {
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String stored = prefs.getString(PREF_GCM_KEY, null);
        if (stored == null) {
            KeyGenerator generator = KeyGenerator.getInstance("AES");
            generator.init(256, RANDOM);
            stored = Base64.encodeToString(generator.generateKey().getEncoded(), Base64.NO_WRAP);
            prefs.edit().putString(PREF_GCM_KEY, stored).commit();
        }
        return new SecretKeySpec(Base64.decode(stored, Base64.NO_WRAP), "AES");
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] out = new byte[a.length + b.length];
        System.arraycopy(a, 0, out, 0, a.length);
        System.arraycopy(b, 0, out, a.length, b.length);
        return out;
    }
}
