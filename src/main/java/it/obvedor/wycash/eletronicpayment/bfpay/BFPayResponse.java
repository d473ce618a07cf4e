/*
 * Turns the Intent returned by the BFPay payment activity into a result object for the soft-POS
 * interface. catchResponseBy reads the status, error, schema and amount extras and calls
 * createRicevuta to build a 30-column receipt text from the same Intent. The resulting object is
 * immutable; haveError, isCancel and messageToShow derive the outcome from the stored status and
 * error code, with cancellation checked before errors.
 */
package it.obvedor.wycash.eletronicpayment.bfpay;

import android.content.Intent;

import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.interfaces.IResultSoftPos;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class BFPayResponse implements IResultSoftPos {

    private final String status, message, errorCode, schema, ricevuta;
    private final double amount;

    public BFPayResponse(String status, String message, String errorCode, String schema, String ricevuta, double amount) {
        this.status = status;
        this.message = message;
        this.errorCode = errorCode;
        this.schema = schema;
        this.ricevuta = ricevuta;
        this.amount = amount;
    }

    @Override
    public String getRicevuta() {
        return this.ricevuta;
    }

    @Override
    public boolean haveError() {
        // Starts as true so that an exception thrown while converting either code leaves the
        // response reported as an error. Otherwise it is clean only when the error code converts
        // to a non-negative number and the status converts to zero.
        boolean out = true;
        try {
            out = !(Utils.zeroIfNullOrEmptyToInt(errorCode) >= 0) || !(Utils.zeroIfNullOrEmptyToInt(status) == 0);
        } catch (Exception e) {
        }
        return out;
    }

    @Override
    public String messageToShow() {
        // Cancellation is tested first, so a cancelled result never reaches the error switch or
        // the completion message.
        if (isCancel()) {
            return "Pagamento annullato!\n";
        }
        if (haveError()) {
            switch (errorCode) {
                case "JWT_AUTH_FAILED":
                    return "Autenticazione JWT fallita per token scaduto o non valido";
                case "INIT_CREDENTIAL_FAILED":
                    return "Autenticazione con successo ma initCredentials in errore";
                case "LOGIN_FAILED":
                    return "Codice di fallback, login fallito";
                case "OPERATION_CANCELLED":
                    return "Operazione cancellata dall'utente";
                // A "200" code is treated as success even though haveError flagged it.
                case "200":
                    return "Pagamento completato\n";
                default:
                    return "Si è verificato un errore!\n" + message;
            }
        }
        return "Pagamento completato\n";
    }

    @Override
    public boolean isCancel() {
        // Substring match, so any code containing either token counts as a cancel; a null code is
        // never a cancel.
        return !(errorCode == null) && (errorCode.contains("OPERATION_CANCELLED") || errorCode.contains("USER_CANCELLED"));
    }

    /**
     * <p>
     * Cattura la responsa tramite l'intent di ritorno e la trasforma in una classe
     * richiamabile e leggibile
     * </p>
     *
     * @param resultData The Intent that was returned by the created activity
     * @return BFPayResponse {@link BFPayResponse}
     */
    public static BFPayResponse catchResponseBy(Intent resultData) {
        if (resultData == null) return null; /*Non c'è bisogno di creare una response !*/
        String status, message, errorcode, schema;
        double amount;
        // Status is replaced by "OPERATION_CANCELLED" only when the extra exists but is null or
        // empty; when the extra is absent the value is null.
        status = (resultData.hasExtra("Status") && (resultData.getStringExtra("Status") == null || resultData.getStringExtra("Status").isEmpty())) ? "OPERATION_CANCELLED" : resultData.getStringExtra("Status");
        message = !resultData.hasExtra("ErrorMessage") ? "" : resultData.getStringExtra("ErrorMessage");
        // Without an ErrorCode extra the status doubles as error code, so an empty status becomes
        // a cancelled code and isCancel returns true.
        errorcode = !resultData.hasExtra("ErrorCode") ? status : resultData.getStringExtra("ErrorCode");
        // This reads lowercase "schema"; the receipt prints the capitalised "Schema" extra, a
        // separate key.
        schema = !resultData.hasExtra("schema") ? "" : resultData.getStringExtra("schema");
        // Amount arrives as a long in cents: 1250 gives 12.5.
        amount = (!resultData.hasExtra("Amount") ? 0 : resultData.getLongExtra("Amount", 0)) / 100.0;
        // Returns null when any of these three ended up null, for example with no Status and no
        // ErrorCode extra.
        return message != null && errorcode != null && schema != null ? new BFPayResponse(status, message, errorcode, schema, createRicevuta(resultData), amount) : null;
    }

    public static String createRicevuta(Intent data) {

        if (data == null)
            return "";

        StringBuilder ric = new StringBuilder();

        if (data.hasExtra("MerchantInfo")) {
            // Every receipt line is at most 30 characters; the merchant block is word-wrapped to
            // 30 and each piece is centred.
            ric.append("\n");
            /* i dati dell'esercente sono troppo grandi e vanno stampati riga per riga dividendoli ogni max 30 caratteri con la regola del word wrapping :) */
            for (String line : Utils.splitRowBySizeAndWord(data.getStringExtra("MerchantInfo"), 30)) {
                ric.append(Utils.centerString(line, 30)).append("\n");
            }
        }

        /*Extra non conosciuto ma dovrebbe essere lo schema*/
        if (data.hasExtra("Schema")) {
            ric.append("\n").append(Utils.centerString(data.getStringExtra("Schema"), 30)).append("\n");
        }

        if (data.hasExtra("Timestamp")) {
            try {
                // getLongExtra returns the default for a String value instead of throwing.
                if (data.getExtras().get("Timestamp") instanceof String)
                    throw new ClassCastException("Timestamp");
                long tmpstp = data.getLongExtra("Timestamp", 0);
                // A zero or negative timestamp prints no date line at all.
                if (tmpstp > 0) {
                    SimpleDateFormat sdf = new SimpleDateFormat("'Data' dd-MM-yy  'Ora' HH:mm", Locale.ITALIAN);
                    ric.append(Utils.centerString(sdf.format(new Date(tmpstp)), 30)).append("\n");
                }
            } catch (ClassCastException cce) {
                // A textual timestamp is printed centred as it came.
                ric.append(Utils.centerString(data.getStringExtra("Timestamp"), 30)).append("\n");
            }
        }

        if (data.hasExtra("Stan")) {
            // Label plus padded field always fills 30 columns: 5 + 25 here, 15 + 15 for
            // AUTH.RESP.CODE, 4 + 26 for PAN and CVM, 13 + 17 for the amount.
            ric.append(String.format("Stan %25s\n", data.getStringExtra("Stan")));
        }
        if (data.hasExtra("AID")) {
            ric.append(String.format("AUT. %25s\n", data.getStringExtra("AID")));
        }
        if (data.hasExtra("Status")) {
            ric.append(String.format("AUTH.RESP.CODE %15s\n", data.getStringExtra("Status")));
        }
        if (data.hasExtra("MaskedPan")) {
            ric.append(String.format("PAN %26s\n", data.getStringExtra("MaskedPan")));
        }
        if (data.hasExtra("CvmType")) {
            ric.append(String.format("CVM %26s\n", data.getStringExtra("CvmType")));
        }
        if (data.hasExtra("Amount")) {
            ric.append(String.format("\nIMPORTO EURO %17s\n", Utils.decimalFormat(data.getLongExtra("Amount", 0) / 100.0)));
        }
        // Approval needs the exact text "00"; an absent or other status prints the not-approved
        // footer.
        if (data.hasExtra("Status") && "00".equals(data.getStringExtra("Status"))) {
            ric.append(Utils.centerString("TRANSAZIONE APPROVATA", 30)).append("\n");
        } else {
            ric.append(Utils.centerString("TRANSAZIONE NON APPROVATA", 30)).append("\n");
        }
        return ric.toString();
    }

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getSchema() {
        return schema;
    }

    @Override
    public double getAmount() {
        return amount;
    }
}
