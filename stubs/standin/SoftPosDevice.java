/*
 * Stand-in for the soft POS a Viva or BF Pay configuration reaches over Wi-Fi (a phone running the
 * soft POS app, where the customer taps the card): it takes the one JSON line the app sends
 * ({"amount", "transactioId", "type"}), approves the payment up to its own per-payment limit and
 * declines it above, answers one JSON object (idPayment, resultPaymentTransaction, message,
 * ricevuta, totale) and closes the connection. Serve it with DeviceServer on the port the app names
 * (R.integer.soft_pos); the configuration's IP points at this machine.
 */
package standin;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

public class SoftPosDevice implements DeviceServer.Device {
    private final long limitCents;
    private int sequence;

    public SoftPosDevice(long limitCents) {
        this.limitCents = limitCents;
    }

    @Override
    public void serve(InputStream in, OutputStream out) throws IOException {
        String line = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8)).readLine();
        if (line == null) {
            return;
        }
        try {
            JSONObject request = new JSONObject(line);
            double amount = request.getDouble("amount");
            long cents = Math.round(amount * 100);
            boolean approved = cents > 0 && cents <= limitCents;
            String id = approved ? String.format(Locale.ROOT, "SP%06d", ++sequence) : "";
            String receipt = request.optString("type") + " SOFT POS\nTRANS. " + request.optInt("transactioId")
                    + "\nIMPORTO EUR " + String.format(Locale.ITALY, "%.2f", amount) + "\n"
                    + (approved ? "AUT. " + id + "\nTRANSAZIONE ESEGUITA" : "OPERAZIONE NEGATA");
            JSONObject reply = new JSONObject().put("idPayment", id)
                    .put("resultPaymentTransaction", approved ? "success" : "declined")
                    .put("message", approved ? "Transazione eseguita" : cents <= 0 ? "IMPORTO NON VALIDO" : "NEGATA: IMPORTO OLTRE IL LIMITE")
                    .put("ricevuta", receipt).put("totale", amount);
            out.write(reply.toString().getBytes(StandardCharsets.UTF_8));
            out.flush();
        } catch (JSONException e) {
            out.write(("{\"resultPaymentTransaction\":\"error\",\"message\":\"richiesta non valida\"}").getBytes(StandardCharsets.UTF_8));
        }
    }
}
