/*
 * Immutable-by-field holder of the settings for Argentea POS connections: separate host and port
 * pairs for the terminal, top-ups, bills and a router, plus client keys, POS model and ECR
 * protocol. All fields are filled positionally by the single constructor, and most can later be
 * replaced through setters. The router pair and RUPP_ECOM only have getters, so they keep their
 * constructor value for the object's lifetime.
 */
package it.obvedor.wycash.eletronicpayment.argentea;

public class ArgenteaMoneticaConfiguration {

    /**
     * Name of the INI file and its folder, exposed as public constants; the class itself does no
     * file reading.
     */
    public static final String CONFIGURATION_FILE = "MONETICA.INI";
    public static final String CONFIGURATION_DIR = "EPP2";

    /**
     * Every value, ports included, is kept as raw text with no parsing or range check, so a port
     * like "abc" is stored unchanged.
     */
    private String ipPos;
    private String portaPos;
    private String datiClienteDenominazione;
    private String chiaveCliente;
    private String ipRicariche;
    private String portaRicariche;
    private String chiaveClienteRicariche;
    private String modelloPos;
    private String protocolloEcr;
    private String ipBollette;
    private String portaBollette;
    private String ipRouter;
    private String portaRouter;
    private String RUPP_ECOM;

    /**
     * All fourteen parameters are Strings, so the compiler cannot catch two swapped arguments;
     * callers must follow this exact order, and nulls are stored as given.
     */
    public ArgenteaMoneticaConfiguration(String ipPos, String portaPos, String datiClienteDenominazione, String chiaveCliente, String ipRicariche, String portaRicariche, String chiaveClienteRicariche, String modelloPos, String protocolloEcr, String ipBollette, String portaBollette, String ipRouter, String portaRouter, String RUPP_ECOM) {
        this.ipPos = ipPos;
        this.portaPos = portaPos;
        this.datiClienteDenominazione = datiClienteDenominazione;
        this.chiaveCliente = chiaveCliente;
        this.ipRicariche = ipRicariche;
        this.portaRicariche = portaRicariche;
        this.chiaveClienteRicariche = chiaveClienteRicariche;
        this.modelloPos = modelloPos;
        this.protocolloEcr = protocolloEcr;
        this.ipBollette = ipBollette;
        this.portaBollette = portaBollette;
        this.ipRouter = ipRouter;
        this.portaRouter = portaRouter;
        this.RUPP_ECOM = RUPP_ECOM;
    }

    public String getIpPos() {
        return ipPos;
    }

    public void setIpPos(String ipPos) {
        this.ipPos = ipPos;
    }

    public String getPortaPos() {
        return portaPos;
    }

    public void setPortaPos(String portaPos) {
        this.portaPos = portaPos;
    }

    public String getDatiClienteDenominazione() {
        return datiClienteDenominazione;
    }

    public void setDatiClienteDenominazione(String datiClienteDenominazione) {
        this.datiClienteDenominazione = datiClienteDenominazione;
    }

    public String getChiaveCliente() {
        return chiaveCliente;
    }

    public void setChiaveCliente(String chiaveCliente) {
        this.chiaveCliente = chiaveCliente;
    }

    public String getIpRicariche() {
        return ipRicariche;
    }

    public void setIpRicariche(String ipRicariche) {
        this.ipRicariche = ipRicariche;
    }

    public String getPortaRicariche() {
        return portaRicariche;
    }

    public void setPortaRicariche(String portaRicariche) {
        this.portaRicariche = portaRicariche;
    }

    public String getChiaveClienteRicariche() {
        return chiaveClienteRicariche;
    }

    public void setChiaveClienteRicariche(String chiaveClienteRicariche) {
        this.chiaveClienteRicariche = chiaveClienteRicariche;
    }

    public String getModelloPos() {
        return modelloPos;
    }

    public void setModelloPos(String modelloPos) {
        this.modelloPos = modelloPos;
    }

    public String getProtocolloEcr() {
        return protocolloEcr;
    }

    public void setProtocolloEcr(String protocolloEcr) {
        this.protocolloEcr = protocolloEcr;
    }

    public String getIpBollette() {
        return ipBollette;
    }

    public void setIpBollette(String ipBollette) {
        this.ipBollette = ipBollette;
    }

    public String getPortaBollette() {
        return portaBollette;
    }

    public void setPortaBollette(String portaBollette) {
        this.portaBollette = portaBollette;
    }

    /**
     * Read-only together with getPortaRouter and getRUPP_ECOM: to change these values a new
     * configuration must be built.
     */
    public String getIpRouter() {
        return ipRouter;
    }

    public String getPortaRouter() {
        return portaRouter;
    }

    public String getRUPP_ECOM() {
        return RUPP_ECOM;
    }
}
