// Stand-in for Argentea's payment library and its terminal (com.arg.pagamento.Pagamento; a device:
// not rebuilt). It answers in-process, from its own state: a card or Satispay payment is approved
// up to LIMIT_CENTS and declined above it, approved payments are kept for the day, and the closure
// lists them with their total and starts a new day. Replies are written in the layout the callers
// split: card payment "PAG;cents;OK;OK|KO;text;receipt", Satispay "OK|KO-text-OK-cents-receipt",
// closure "CHI;count;cents;date;OK;text;receipt".
package com.arg.pagamento;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public final class Pagamento {

    public static final long LIMIT_CENTS = 100000;
    private static final List<long[]> DAY = new ArrayList<>();
    private static int sequence;

    private Pagamento() {
    }

    public static synchronized void pagamentoPlus(long cents, String[] datiCassa, String[] risposta, Context context) {
        String receipt = receipt("PAGAMENTO CARTA", datiCassa, cents);
        if (cents <= 0 || cents > LIMIT_CENTS) {
            risposta[0] = "PAG;" + cents + ";OK;KO;" + (cents <= 0 ? "IMPORTO NON VALIDO" : "NEGATA: IMPORTO OLTRE IL LIMITE") + ";" + receipt + "OPERAZIONE NEGATA";
            return;
        }
        DAY.add(new long[]{++sequence, cents});
        risposta[0] = "PAG;" + cents + ";OK;OK;AUTORIZZATA;" + receipt + "N." + sequence + " AUTORIZZATA";
    }

    public static synchronized void PagamentoADV(int tipo, long cents, String[] datiCassa, String[] extra1, String[] extra2, String[] risposta) {
        String receipt = receipt("PAGAMENTO SATISPAY", datiCassa, cents);
        if (cents <= 0 || cents > LIMIT_CENTS) {
            risposta[0] = "KO-" + (cents <= 0 ? "IMPORTO NON VALIDO" : "NEGATA IMPORTO OLTRE IL LIMITE") + "-KO-" + cents + "-" + receipt + "OPERAZIONE NEGATA";
            return;
        }
        DAY.add(new long[]{++sequence, cents});
        risposta[0] = "OK-AUTORIZZATA-OK-" + cents + "-" + receipt + "N." + sequence + " AUTORIZZATA";
    }

    public static synchronized void chiusura(String[] risposta, Context context) {
        StringBuilder receipt = new StringBuilder("CHIUSURA CONTABILE\n");
        long total = 0;
        for (long[] t : DAY) {
            total += t[1];
            receipt.append("N.").append(t[0]).append(" EUR ").append(euro(t[1])).append('\n');
        }
        receipt.append("OPERAZIONI ").append(DAY.size()).append("\nTOTALE EUR ").append(euro(total));
        risposta[0] = "CHI;" + DAY.size() + ";" + total + ";" + new SimpleDateFormat("dd/MM/yyyy", Locale.ITALY).format(new Date())
                + ";OK;CHIUSURA ESEGUITA;" + receipt;
        DAY.clear();
    }

    private static String receipt(String title, String[] datiCassa, long cents) {
        String cassa = datiCassa != null && datiCassa.length > 0 && datiCassa[0] != null ? datiCassa[0].replaceAll("[;\\-]", " ") : "";
        return title + "\n" + cassa + "\n" + new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.ITALY).format(new Date()) + "\nEUR " + euro(cents) + "\n";
    }

    private static String euro(long cents) {
        return String.format(Locale.ITALY, "%d,%02d", cents / 100, cents % 100);
    }
}
