/*
 * Terminal settings identified by an API key, terminal ids, a status and a reseller id rather than
 * by a network address, so the base class receives "" as ip and 0 as port. The class implements
 * DojoConfiguration. Its five values round-trip through getParam and the JSON constructor using
 * the dojo_ keys.
 */
package it.obvedor.wycash.models.pos;

import it.brasabex.eletronicpayment.dojo.models.DojoConfiguration;
import it.obvedor.wycash.models.modelli.ModelloPos;
import it.obvedor.wycash.utils.DebugLogger;

import org.json.JSONObject;

public class DojoCF extends AbstractPosCF implements DojoConfiguration {

    private final String apiKey;
    private final String terminalId;
    private final String terminalStatus;
    private final String terminalTID;
    private final String reseller;
    protected static final String JSO_API_KEY = "dojo_api_key";
    protected static final String JSO_RESELLER_ID = "dojo_reseller_id";
    protected static final String JSO_TERMINAL_ID = "dojo_terminal_id";
    protected static final String JSO_TERMINAL_STATUS = "dojo_terminal_status";
    protected static final String JSO_TERMINAL_TID = "dojo_terminal_tid";
    /**
     * The argument order is terminalId, terminalTID, terminalStatus, resellerId. These are
     * neighbouring Strings, so swapping two of them compiles silently and stores the values in the
     * wrong fields.
     */
    public DojoCF(int id,ModelloPos modelloPos,String descrizione, int copie,int visualizza,String apiKey,String terminalId,String terminalTID,String terminalStatus,String resellerId){
        super(id,modelloPos,descrizione,"",0,copie,visualizza);
        this.apiKey = apiKey;
        this.terminalId = terminalId;
        this.terminalStatus = terminalStatus;
        this.terminalTID = terminalTID;
        this.reseller = resellerId;
    }

    /**
     * optString defaults each missing key to "". Absent entries therefore give empty values
     * instead of the JSONException that the ArgenteaCF and EPay17 JSON constructors raise.
     */
    public DojoCF(int id,ModelloPos modelloPos,String descrizione, int copie, JSONObject jsonObject, int visualizza){
        super(id,modelloPos,descrizione,"",0,copie,visualizza);
        this.apiKey = jsonObject.optString(JSO_API_KEY, "");
        this.terminalId = jsonObject.optString(JSO_TERMINAL_ID, "");
        this.terminalStatus = jsonObject.optString(JSO_TERMINAL_STATUS, "");
        this.terminalTID = jsonObject.optString(JSO_TERMINAL_TID, "");
        this.reseller = jsonObject.optString(JSO_RESELLER_ID, "");
    }

    @Override
    public String getResellerId() {
        return reseller;
    }

    @Override
    public String getApiKey() {
        return apiKey;
    }

    @Override
    public String getTerminalId() {
        return terminalId;
    }

    public String getTerminalTID() {
        return terminalTID;
    }

    @Override
    public String getTerminalStatus() {
        return terminalStatus;
    }

    /**
     * Key names match the ones the JSON constructor reads. A null field is dropped by put and
     * comes back as "" when read. A put failure is logged and the partial object is returned.
     */
    @Override
    public JSONObject getParam() {
        JSONObject param = new JSONObject();
        try {
            param.put(JSO_API_KEY, apiKey);
            param.put(JSO_TERMINAL_ID, terminalId);
            param.put(JSO_TERMINAL_STATUS, terminalStatus);
            param.put(JSO_TERMINAL_TID, terminalTID);
            param.put(JSO_RESELLER_ID, reseller);
        }catch (Exception e){
            DebugLogger.getInstance().writeException(e);
        }
        return param;
    }
}
