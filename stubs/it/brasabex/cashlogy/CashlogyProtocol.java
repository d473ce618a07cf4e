package it.brasabex.cashlogy;

import org.json.JSONArray;
import org.json.JSONObject;

import standin.CashBox;

/**
 * Stand-in for the link to the Cashlogy POS 1500 (no machine here): runs the commands on the
 * CashBox of its ip. A payment collects the receipt's CASH payments (the whole amount when it has
 * none) from what the customer inserts and pays the change; a cancel stops the payment running.
 */
public class CashlogyProtocol {

    public static final String OP_PAYMENT = "P";
    public static final String OP_CANCEL = "C";

    private final CashBox box;
    private final CashLogyProtocolLogger logger;

    public CashlogyProtocol(CashLogyProtocolLogger logger, String ip, int port) {
        this.logger = logger;
        this.box = CashBox.of(ip);
    }

    public CashlogyReplyPacketData writeCommand(String command) throws Exception {
        logger.writeLog("CASHLOGY > " + command.trim());
        String operation = command.substring(0, command.indexOf('|'));
        JSONObject receipt = new JSONObject(command.substring(command.indexOf('|') + 1).trim());
        CashlogyReplyPacketData reply;
        if (operation.equals(OP_CANCEL)) {
            reply = new CashlogyReplyPacketData(box.busy ? 0 : 2, 0, 0);
            box.cancel();
        } else if (!operation.equals(OP_PAYMENT) || box.busy || box.doorOpen) {
            reply = new CashlogyReplyPacketData(2, 0, 0);
        } else {
            double cash = 0;
            boolean hasCash = false;
            JSONArray payments = receipt.getJSONArray("payments");
            for (int i = 0; i < payments.length(); i++) {
                if (payments.getJSONObject(i).getString("type").equals("CASH")) {
                    hasCash = true;
                    cash += payments.getJSONObject(i).getDouble("amount");
                }
            }
            int due = (int) Math.round((hasCash ? cash : receipt.getDouble("amount")) * 100);
            int kept = box.pay(due, null);
            reply = kept == 0 && due > 0 ? new CashlogyReplyPacketData(3, 0, 0)
                    : new CashlogyReplyPacketData(0, box.lastDispensed / 100.0, box.lastNotDispensed / 100.0);
        }
        logger.writeLog("CASHLOGY < " + reply.getReceivedString());
        return reply;
    }

    public void disconnect() {
        logger.writeLog("CASHLOGY DISCONNECT");
    }
}
