/*
 * Base settings for URI-driven POS devices: the associated device name, when a payment starts
 * locally, and the connection type. They are read from JSON or plain arguments, and getParam
 * writes them back as enum ordinals so the JSON constructor can rebuild them. startLocal weighs
 * the mode against the amount, and CallerID gives the appId text that a subclass puts into its
 * URI.
 */
package it.obvedor.wycash.models.pos;

import android.content.Context;

import it.obvedor.wycash.R;
import it.obvedor.wycash.models.modelli.ModelloPos;
import it.obvedor.wycash.utils.DebugLogger;

import org.json.JSONObject;

public abstract class SoftPosCF extends AbstractPosCF {



    public enum StartTypePayment{LOCAL, LOCAL_UNDER_50, ALWAYS_REMOTE}

    public enum TypeConnection {WI_FI, BLUETOOTH}
    public enum CallerID
    {
        LOCAL,
        SOFT_POS_APP,
        ORDER;

        /**
         * LOCAL has no case of its own and falls to default, returning the fixed package string;
         * the other two read string resources, so a Context is needed.
         */
        public String getCallerID(Context context)
        {
            switch (this)
            {

                case SOFT_POS_APP:
                    return context.getString(R.string.appId_soft_pos);
                case ORDER:
                    return context.getString(R.string.appId_order);
                default:
                    return "it.obvedor.wycash";
            }
        }
    }

    protected static final String JSON_CONF_START = "start_type_payment";
    protected static final String JSON_NAME_ASSOCED = "disp_assoced";
    protected static final String JSO_SALE_CODE = "sale_code";
    protected static final String JSO_MERCHANT_CODE = "merchant_code";
    protected static final String JSO_TYPECONN = "type_connection";
    private final StartTypePayment typePayment;
    private final String nameAssoced;
    private final TypeConnection typeConnection;

    /**
     * Missing keys fall back to start type 1 (LOCAL_UNDER_50), connection 0 (WI_FI) and a null
     * name; an ordinal outside the enum range throws ArrayIndexOutOfBoundsException.
     */
    public SoftPosCF(int id, ModelloPos modelloPos, String descrizione, String hidden, int copy, JSONObject param, int printN_scontrino) {
        super(id, modelloPos, descrizione, hidden, 0, copy, printN_scontrino);
        this.nameAssoced = param.optString(JSON_NAME_ASSOCED, null);
        this.typePayment = StartTypePayment.values()[param.optInt(JSON_CONF_START, 1)];
        this.typeConnection = TypeConnection.values()[param.optInt(JSO_TYPECONN, 0)];
    }

    /**
     * Same ordinal indexing without defaults: start_type must be 0 to 2 and type_conn 0 or 1.
     */
    public SoftPosCF(int id, ModelloPos modelloPos, String descrizione, String disp_assoc,
                     int start_type, int copy, int type_conn, String hidden, int printN_scontrino) {
        super(id, modelloPos, descrizione, hidden, 0, copy, printN_scontrino);
        this.typePayment = StartTypePayment.values()[start_type];
        this.nameAssoced = disp_assoc;
        this.typeConnection = TypeConnection.values()[type_conn];
    }

    /**
     * True for LOCAL at any amount, or for LOCAL_UNDER_50 only below 50, so 49.99 gives true and
     * 50 gives false; ALWAYS_REMOTE gives false.
     */
    public boolean startLocal(double importo)
    {
        return (typePayment.equals(StartTypePayment.LOCAL_UNDER_50) && importo < 50)
                || typePayment.equals(StartTypePayment.LOCAL);
    }

    public StartTypePayment getTypePayment() {
        return typePayment;
    }

    public TypeConnection getTypeConnection() {
        return typeConnection;
    }


    /**
     * Ordinals here must line up with the values() indexing in the constructors, so reordering
     * either enum changes how saved settings decode; a null name leaves its key out, which reads
     * back as null.
     */
    @Override
    public JSONObject getParam() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(JSON_NAME_ASSOCED, nameAssoced);
            jsonObject.put(JSON_CONF_START,typePayment.ordinal());
            jsonObject.put(JSO_TYPECONN, typeConnection.ordinal());
        }catch (Exception e)
        {
            DebugLogger.getInstance().writeException(e);
        }
        return jsonObject;
    }

    public String getNameAssoced() {
        return nameAssoced;
    }

    public abstract String getUri(Context context, CallerID callerID, double importo, int transactionID);

    /**
     * A failed put is only logged, so the returned string can lack keys; the key transactioId is
     * used as spelled.
     */
    public String toJson(double amount, int transaction)
    {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("amount", amount);
            jsonObject.put("transactioId", transaction);
            jsonObject.put("type", modelloPos.toString());
        }catch (Exception e)
        {
            DebugLogger.getInstance().writeException(e);
        }
        return jsonObject.toString();
    }
}
