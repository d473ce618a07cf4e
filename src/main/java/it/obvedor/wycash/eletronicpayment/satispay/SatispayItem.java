/*
 * Parses one payment object from the SatisPay API response into an immutable item. Amounts arrive
 * as integer cents and are kept as a two-decimal double, and both dates are parsed from the API
 * timestamp format and stored already formatted for display. A missing code or sender name falls
 * back to an empty string. A missing required key or an unparseable date makes the constructor
 * throw.
 */
package it.obvedor.wycash.eletronicpayment.satispay;

import android.os.Build;

import it.brasabex.utilslibrary.Precision;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class SatispayItem {
    private static final String ID_PAYMENT = "id";
    private static final String MONETA = "currency";
    private static final String CODE_PAYMENT = "code_identifier";
    private static final String AMOUNT = "amount_unit";
    private static final String STATO = "status";
    private static final String TYPE = "type";
    private static final String DATE_EXPIRE = "expire_date";
    private static final String DATE_INSERT = "insert_date";
    private static final String SENDER_OBJ = "sender";
    private static final String SENDER_NAME = "name";
    private static final String SCADUTO = "expired";
    /**
     * From Android N on, the X letter reads the zone offset. On older versions the pattern stops
     * at the milliseconds, parse ignores the trailing offset, and the time is read in the device
     * zone.
     */
    private static final SimpleDateFormat SATISPAY_FORMAT = new SimpleDateFormat(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? "yyyy-MM-dd'T'HH:mm:ss.SSSX" : "yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.US);
    /**
     * The display pattern uses the device default locale and time zone.
     */
    private static final SimpleDateFormat SHOW_FORMAT = new SimpleDateFormat("dd/MM/yyyy 'Ore : ' HH:mm:ss");

    private final String id, type, codeIdentifier, currency, nameSender, dateInserted, dateExpired;
    private final PaymentStatus status;
    private final double totale;
    private final boolean isExpired;

    public SatispayItem(JSONObject obj) throws JSONException, ParseException {
        id = obj.getString(ID_PAYMENT);
        type = obj.getString(TYPE);
        codeIdentifier = obj.has(CODE_PAYMENT) ? obj.getString(CODE_PAYMENT) : "";
        // Example: amount_unit 1250 gives 12.5; 1999 gives 19.99.
        totale = Precision.round(obj.getInt(AMOUNT) / 100.00, 2, BigDecimal.ROUND_HALF_UP);
        currency = obj.getString(MONETA);
        // The status string must match a PaymentStatus name exactly, otherwise valueOf throws
        // IllegalArgumentException.
        status = PaymentStatus.valueOf(obj.getString(STATO));
        isExpired = obj.getBoolean(SCADUTO);
        // The sender name is read only when both the sender object and its name key exist.
        nameSender = obj.has(SENDER_OBJ) && obj.getJSONObject(SENDER_OBJ).has(SENDER_NAME) ? obj.getJSONObject(SENDER_OBJ).getString(SENDER_NAME) : "";
        dateExpired = SHOW_FORMAT.format(SATISPAY_FORMAT.parse(obj.getString(DATE_EXPIRE)));
        dateInserted = SHOW_FORMAT.format(SATISPAY_FORMAT.parse(obj.getString(DATE_INSERT)));
    }

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getCurrency() {
        return currency;
    }

    public String getNameSender() {
        return nameSender;
    }

    public String getDateInserted() {
        return dateInserted;
    }

    public String getDateExpired() {
        return dateExpired;
    }

    public boolean isExpired() {
        return isExpired;
    }

    public double getTotale() {
        return totale;
    }

    public String getCodeIdentifier() {
        return codeIdentifier;
    }

    public PaymentStatus getStatus() {
        return status;
    }

    public enum PaymentStatus {
        PENDING, ACCEPTED, AUTHORIZED, CANCELED
    }
}
