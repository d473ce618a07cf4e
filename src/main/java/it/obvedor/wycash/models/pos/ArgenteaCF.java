/*
 * Terminal settings that add a router address and port, an rupp string and a separate copy count
 * to the AbstractPosCF fields. An instance is built either from explicit values or from the
 * JSONObject that getParam writes, and both paths use the same four JSO_ keys. The settings are
 * then passed into the two library configuration objects, ArgenteaMoneticaConfiguration and
 * ArgenteaGiftCardConfiguration.
 */
package it.obvedor.wycash.models.pos;

import it.obvedor.wycash.eletronicpayment.argentea.ArgenteaGiftCardConfiguration;
import it.obvedor.wycash.eletronicpayment.argentea.ArgenteaMoneticaConfiguration;
import it.obvedor.wycash.models.modelli.ModelloPos;
import it.obvedor.wycash.utils.DebugLogger;

import org.json.JSONException;
import org.json.JSONObject;

public class ArgenteaCF extends AbstractPosCF{
    private final String ipRouter;
    private final int portaRouter;
    private final String rupp;
    private final int copieSatispay;
    public static final String JSO_IP_ROUTER = "ip_router";
    public static final String JSO_PORTA_ROUTER = "porta_router";
    public static final String JSO_RUPP = "rupp";
    public static final String JSO_COPIE_SATIS = "copie_satis";

    public ArgenteaCF(int id, ModelloPos modelloPos, String descrizione, String ip, int porta, int copie, String ipRouter, int portaRouter, String rupp, int copieSatispay, int visualizza){
        super(id,modelloPos,descrizione,ip,porta,copie,visualizza);
        this.ipRouter = ipRouter;
        this.portaRouter = portaRouter;
        this.rupp = rupp;
        this.copieSatispay = copieSatispay;
    }

    /**
     * getString and getInt throw JSONException when a key is missing or cannot be converted. A
     * stored param that lacks any of the four keys therefore fails construction rather than
     * falling back to defaults.
     */
    public ArgenteaCF(int id, ModelloPos modelloPos, String descrizione, String ip, int porta, int copie, JSONObject param, int visualizza) throws JSONException {
        super(id,modelloPos,descrizione,ip,porta,copie, visualizza);
        ipRouter = param.getString(JSO_IP_ROUTER);
        portaRouter = param.getInt(JSO_PORTA_ROUTER);
        rupp = param.getString(JSO_RUPP);
        copieSatispay = param.getInt(JSO_COPIE_SATIS);
    }

    public String getIpRouter() {
        return ipRouter;
    }

    public int getPortaRouter() {
        return portaRouter;
    }

    public String getRupp() {
        return rupp;
    }

    public int getCopieSatispay(){
        return copieSatispay;
    }

    /**
     * Writes the same four keys that the JSON constructor reads. If put throws, the error is
     * logged and the object built so far is returned.
     */
    @Override
    public JSONObject getParam() {
        JSONObject param = new JSONObject();
        try {
            param.put(JSO_IP_ROUTER, ipRouter);
            param.put(JSO_PORTA_ROUTER, portaRouter);
            param.put(JSO_RUPP, rupp);
            param.put(JSO_COPIE_SATIS, copieSatispay);
        }catch (Exception e){
            DebugLogger.getInstance().writeException(e);
        }
        return param;
    }

    /**
     * Only ip, port, router ip, router port and rupp come from this configuration. Every other
     * argument is a fixed value (the top-up server's address: this machine under the wycash.server.url
     * setting, see HttpRequestMaker.host). getIp() is passed in both the first and the tenth position.
     */
    public ArgenteaMoneticaConfiguration getMoneticaConfiguration(){
        // Both port numbers are passed as decimal strings through String.valueOf, so 8080 becomes
        // "8080".
        return new ArgenteaMoneticaConfiguration(getIp(),String.valueOf(getPorta()),"argentea test", "ARGENTEA_SECRET_PLACEHOLDER",it.brasabex.library.network.HttpRequestMaker.host("10.192.33.44"), "0001","ARGENTEA_KEY_PLACEHOLDER", "INGENICOTELIUM","25", getIp(), "00001",getIpRouter(),String.valueOf(getPortaRouter()), getRupp());
    }

    /**
     * Only the base ip and port come from this configuration. The other five arguments are fixed
     * literals.
     */
    public ArgenteaGiftCardConfiguration getGiftConfiguration(){
        return new ArgenteaGiftCardConfiguration(getIp(),String.valueOf(getPorta()),"90000001","GIFTCARD_SECRET_PLACEHOLDER", "EURONET","SI","BUONO_CHIARO");
    }
}
