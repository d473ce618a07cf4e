/*
 * Terminal settings implementing IConfiguration17 from idCassa, idDev and the base ip and port,
 * plus a command timeout. Only idCassa and idDev are written by getParam and read back by the JSON
 * constructor. The timeout starts at 0 in both constructors and exists only in memory.
 */
package it.obvedor.wycash.models.pos;

import it.brasabex.eletronicpayment.protocol17.models.IConfiguration17;
import it.obvedor.wycash.models.modelli.ModelloPos;
import it.obvedor.wycash.utils.DebugLogger;

import org.json.JSONException;
import org.json.JSONObject;

public class EPay17 extends AbstractPosCF implements IConfiguration17 {

    /**
     * Changed only through setTimeoutComando. Because getParam does not save it, a rebuilt
     * instance starts at 0 again.
     */
    private int timeout;
    private final String idCassa;
    private final String idDev;

    public static final String JSO_ID_CASSA = "id_cassa";
    public static final String JSO_ID_DEV = "id_dev";

    public EPay17(int id,ModelloPos modelloPos,String descrizione,String ip,int porta, int copie,String idCassa,String idDev,int visualizza){
        super(id,modelloPos,descrizione,ip,porta,copie,visualizza);
        this.idCassa = idCassa;
        this.idDev = idDev;
        this.timeout = 0;
    }

    /**
     * getString throws JSONException if either key is missing, so construction fails instead of
     * using a default.
     */
    public EPay17(int id,ModelloPos modelloPos,String descrizione,String ip,int porta, int copie,JSONObject param, int visualizza) throws JSONException {
        super(id,modelloPos,descrizione,ip,porta,copie,visualizza);
        this.idCassa = param.getString(JSO_ID_CASSA);
        this.idDev = param.getString(JSO_ID_DEV);
        this.timeout = 0;
    }

    @Override
    public String getIDcassa() {
        return idCassa;
    }

    @Override
    public String getIDdev() {
        return idDev;
    }

    /**
     * Delegates to the base ip. Because getPortadev likewise reads the base port, setIp and
     * setPorta change what the interface reports.
     */
    @Override
    public String getIPdev() {
        return this.getIp();
    }

    @Override
    public int getPortadev() {
        return this.getPorta();
    }

    @Override
    public void setTimeoutComando(int timeout) {
        this.timeout = timeout;
    }

    @Override
    public int getTimeoutComando() {
        return timeout;
    }

    @Override
    public JSONObject getParam() {
        JSONObject param = new JSONObject();
        try {
            param.put(JSO_ID_CASSA, idCassa);
            param.put(JSO_ID_DEV, idDev);
        }catch (Exception e){
            DebugLogger.getInstance().writeException(e);
        }
        return param;
    }
}
