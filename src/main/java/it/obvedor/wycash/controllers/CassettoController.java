/*
 * Picks a payment worker from the runtime class of the drawer configuration, starts it and returns
 * it. The machines then report back through a PagamentoListner that the caller supplies. The other
 * static helpers are pure lookups. Each getDrawableMoneta overload reduces a library denomination
 * to cents for one shared cents-to-picture switch, two switches turn Glory codes into Italian
 * labels, and a pair of converters round-trips Glory denominations through JSON. No state is kept
 * between calls.
 */
package it.obvedor.wycash.controllers;

import android.content.Context;
import android.os.AsyncTask;

import it.brasabex.automaticcash.protocol.acdenomination.IACDenomination;
import it.brasabex.cashlogy.CashlogyModels;
import it.brasabex.cashmaticalibray.maticdenomination.IMaticDenomination;
import it.brasabex.ditronsafemoney.ditrondenomination.IDitronDenomination;
import it.brasabex.gloryandroidmodule.glorycashregister.denomination.Denomination;
import it.brasabex.gloryandroidmodule.glorycashregister.denomination.IDenomination;
import it.brasabex.pagaamicolibrary.amicodenomination.IAmicoDenomination;
import it.obvedor.wycash.R;
import it.obvedor.wycash.dialogs.ProgressDialogCassetto;
import it.obvedor.wycash.evalue.DialogType;
import it.obvedor.wycash.models.drawer.AbstractDrawerConfiguration;
import it.obvedor.wycash.models.drawer.CashLogyConfiguration;
import it.obvedor.wycash.models.drawer.CashMaticConfiguration;
import it.obvedor.wycash.models.drawer.GloryConfiguration;
import it.obvedor.wycash.models.drawer.PagamicoConfiguration;
import it.obvedor.wycash.models.drawer.SafeMoneyConfiguration;
import it.obvedor.wycash.models.drawer.VneConfiguration;
import it.obvedor.wycash.models.users.Cassiere;
import it.obvedor.wycash.workers.drawer.automaticcash.PagamentoAutomaticCash;
import it.obvedor.wycash.workers.drawer.cashmatic.PagamentoCashMatic;
import it.obvedor.wycash.workers.drawer.glory.PagamentoGlory;
import it.obvedor.wycash.workers.drawer.logy.PagamentoCashLogy;
import it.obvedor.wycash.workers.drawer.pagamico.PagamentoPagAmico;
import it.obvedor.wycash.workers.drawer.safemoney.PagamentoSafeMoney;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.function.Supplier;

/**
 * Dispatches cash payments to the worker of the configured cash machine model, and holds what the
 * machines' screens share: the picture of a denomination, the Glory levels and device states, and
 * the Glory denominations as JSON in the app's events.
 */
public class CassettoController {

    /**
     * What a cash payment on the machine ends with.
     */
    public interface PagamentoListner {
        void CompletePagamento(double importoPagato, double restoNonErogato);

        /**
         * payment calls this itself, with DialogType.ERROR and retry false, when the configuration
         * matches no machine; the other callbacks come from the workers.
         */
        void ErrorPagamento(String message, DialogType type, boolean retry);

        void CancelPagamento();

        void CassettoNonPronto();

        void ShowPopUpMessage(String message);
    }

    /**
     * Starts the payment of totale on the machine of drawerConfiguration and returns its worker
     * (null, after ErrorPagamento, when no machine is configured). contanti is the cash part of a
     * mixed payment (Cashlogy is sent it, with the other payments from pagamentiLogy); the other
     * machines collect totale. completeOperazione lets the operator accept a partial amount.
     */
    public static AsyncTask<?, ?, ?> payment(Context context, AbstractDrawerConfiguration drawerConfiguration, Cassiere cassiere,
                                             ProgressDialogCassetto progressDialogCassetto, double contanti, double totale,
                                             PagamentoListner listner, Supplier<ArrayList<CashlogyModels.Payment>> pagamentiLogy,
                                             boolean completeOperazione) {
        // Typed with Void params so that execute() below can be called with no arguments,
        // whichever worker is chosen.
        AsyncTask<Void, ?, ?> task;
        // Each branch casts to the configuration class it has just tested. A null configuration
        // fails every instanceof and ends in the else branch.
        if (drawerConfiguration instanceof GloryConfiguration) {
            task = new PagamentoGlory(context, (GloryConfiguration) drawerConfiguration, totale, listner, progressDialogCassetto);
        } else if (drawerConfiguration instanceof CashLogyConfiguration) {
            // The supplier is only called on this branch, so the other machines never build the
            // list; a null supplier or a null result becomes an empty list.
            ArrayList<CashlogyModels.Payment> payments = pagamentiLogy != null ? pagamentiLogy.get() : null;
            // Cashlogy is the only worker given both totale and contanti. It and the Vne worker
            // are the only ones that receive the cashier.
            task = new PagamentoCashLogy(context, (CashLogyConfiguration) drawerConfiguration, totale, contanti, listner, cassiere,
                    payments != null ? payments : new ArrayList<>(), progressDialogCassetto);
        } else if (drawerConfiguration instanceof CashMaticConfiguration) {
            // CashMatic, PagAmico, Vne and SafeMoney receive completeOperazione; Glory does not.
            task = new PagamentoCashMatic(context, (CashMaticConfiguration) drawerConfiguration, totale, listner, progressDialogCassetto, completeOperazione);
        } else if (drawerConfiguration instanceof PagamicoConfiguration) {
            task = new PagamentoPagAmico(context, (PagamicoConfiguration) drawerConfiguration, totale, listner, progressDialogCassetto, completeOperazione);
        } else if (drawerConfiguration instanceof VneConfiguration) {
            task = new PagamentoAutomaticCash(context, (VneConfiguration) drawerConfiguration, totale, cassiere, listner, progressDialogCassetto, completeOperazione);
        } else if (drawerConfiguration instanceof SafeMoneyConfiguration) {
            task = new PagamentoSafeMoney(context, (SafeMoneyConfiguration) drawerConfiguration, totale, listner, progressDialogCassetto, completeOperazione);
        } else {
            // No task is created or started here, so the caller must handle the null return as
            // well as the error callback.
            listner.ErrorPagamento("Cassetto automatico non configurato", DialogType.ERROR, false);
            return null;
        }
        // The task is started before it is returned, so the caller gets a running worker.
        // AsyncTask requires execute to be called on the main thread.
        task.execute();
        return task;
    }

    /**
     * The Glory, automatic-cash, CashMatic and PagAmico overloads pass getValue straight to the
     * cents switch, so their value is read as cents.
     */
    public static int getDrawableMoneta(IDenomination denomination) {
        return getDrawableMoneta(denomination.getValue());
    }

    public static int getDrawableMoneta(IACDenomination denomination) {
        return getDrawableMoneta(denomination.getValue());
    }

    public static int getDrawableMoneta(IMaticDenomination denomination) {
        return getDrawableMoneta(denomination.getValue());
    }

    public static int getDrawableMoneta(IAmicoDenomination denomination) {
        return getDrawableMoneta(denomination.getValue());
    }

    /**
     * Ditron gives euros as a double, so the value is scaled to cents and rounded rather than
     * truncated. In floating point 0.29 * 100 is 28.999999999999996, which rounds to 29 but would
     * cast to 28.
     */
    public static int getDrawableMoneta(IDitronDenomination denomination) {
        return getDrawableMoneta((int) Math.round(denomination.getValue() * 100));
    }

    /**
     * The picture of a coin or note of this value in cents.
     */
    private static int getDrawableMoneta(int cents) {
        // Cents 1 to 50 map to coin pictures and 100 upward to euro pictures. Any value without
        // its own case, including 0, negatives or 50000, returns euro500.
        switch (cents) {
            case 1: return R.drawable.cent1;
            case 2: return R.drawable.cent2;
            case 5: return R.drawable.cent5;
            case 10: return R.drawable.cent10;
            case 20: return R.drawable.cent20;
            case 50: return R.drawable.cent50;
            case 100: return R.drawable.euro1;
            case 200: return R.drawable.euro2;
            case 500: return R.drawable.euro5;
            case 1000: return R.drawable.euro10;
            case 2000: return R.drawable.euro20;
            case 5000: return R.drawable.euro50;
            case 10000: return R.drawable.euro100;
            case 20000: return R.drawable.euro200;
            default: return R.drawable.euro500;
        }
    }

    /**
     * The fill level of a Glory denomination.
     */
    public static String statoCassettoGlory(int livello) {
        // Levels run from 0 (empty) to 4 (full); any other number, such as -1 or 5, reads as
        // unknown.
        switch (livello) {
            case 0: return "Vuoto";
            case 1: return "Quasi vuoto";
            case 2: return "Presente";
            case 3: return "Quasi pieno";
            case 4: return "Pieno";
            default: return "Sconosciuto";
        }
    }

    /**
     * The state of a Glory device (banknotes or coins) from its status code.
     */
    public static String traduceStateDeviceGlory(int stato) {
        // An unlisted code keeps its number in the text, so 7000 shows as "Stato 7000" rather than
        // a generic label.
        switch (stato) {
            case 0: return "Inizializzazione";
            case 1000: return "Pronto";
            case 1500: return "In uso";
            case 5000: return "In attesa";
            case 8000: return "In pausa";
            case 9100: return "Sportello aperto";
            default: return "Stato " + stato;
        }
    }

    /**
     * Writes one object per denomination, with the keys Value, Piece and Status that
     * jSonArrayToDenomination reads back; an empty list gives [].
     */
    public static JSONArray denominationToJSonArray(ArrayList<Denomination> denominations) throws JSONException {
        JSONArray array = new JSONArray();
        for (Denomination d : denominations) {
            JSONObject object = new JSONObject();
            object.put("Value", d.getValue());
            object.put("Piece", d.getPiece());
            object.put("Status", d.getStatus());
            array.put(object);
        }
        return array;
    }

    /**
     * The Glory denominations of a JSON array written by denominationToJSonArray; values the
     * machine does not have are skipped.
     */
    public static ArrayList<Denomination> jSonArrayToDenomination(JSONArray array) throws JSONException {
        ArrayList<Denomination> denominations = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject object = array.getJSONObject(i);
            // A missing or non-numeric Value throws JSONException and aborts the whole array. An
            // unknown value only skips that element.
            IDenomination iDenomination = IDenomination.fromValue(object.getInt("Value"));
            if (iDenomination != null) {
                // Piece is required in the same way, while optInt turns a missing Status into 0.
                denominations.add(new Denomination(iDenomination, object.getInt("Piece"), object.optInt("Status")));
            }
        }
        return denominations;
    }
}
