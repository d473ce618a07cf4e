/*
 * Holds the settings written into the gift card configuration file, all as strings, plus the
 * directory and file name that ArgenteaController joins with external storage to locate that file.
 * Each field passes through as text with no checks, so empty or null values reach the file as they
 * are, with null written as the word null.
 */
package it.obvedor.wycash.eletronicpayment.argentea;

public class ArgenteaGiftCardConfiguration {

    /**
     * Equal to the literal folder ArgenteaController uses for the card file; changing this
     * constant moves only the gift card file and its delete path.
     */
    public static final String CONFIGURATION_DIR = "EPP2";
    public static final String CONFIGURATION_FILE = "GiftCardConfig.INI";

    private String ip;
    private String porta;
    private String terminalId;
    private String chiaveCliente;
    private String modelloGiftCard;
    private String yesNoBuoniPasto;
    private String modelloBuonoPasto;

    /**
     * All seven arguments are strings, so swapping two still compiles but writes the values under
     * the wrong keys.
     */
    public ArgenteaGiftCardConfiguration(String ip, String porta, String terminalId, String chiaveCliente, String modelloGiftCard, String yesNoBuoniPasto, String modelloBuonoPasto) {
        this.ip = ip;
        this.porta = porta;
        this.terminalId = terminalId;
        this.chiaveCliente = chiaveCliente;
        this.modelloGiftCard = modelloGiftCard;
        this.yesNoBuoniPasto = yesNoBuoniPasto;
        this.modelloBuonoPasto = modelloBuonoPasto;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getPorta() {
        return porta;
    }

    public void setPorta(String porta) {
        this.porta = porta;
    }

    public String getTerminalId() {
        return terminalId;
    }

    public void setTerminalId(String terminalId) {
        this.terminalId = terminalId;
    }

    public String getChiaveCliente() {
        return chiaveCliente;
    }

    public void setChiaveCliente(String chiaveCliente) {
        this.chiaveCliente = chiaveCliente;
    }

    public String getModelloGiftCard() {
        return modelloGiftCard;
    }

    public void setModelloGiftCard(String modelloGiftCard) {
        this.modelloGiftCard = modelloGiftCard;
    }

    public String getYesNoBuoniPasto() {
        return yesNoBuoniPasto;
    }

    public void setYesNoBuoniPasto(String yesNoBuoniPasto) {
        this.yesNoBuoniPasto = yesNoBuoniPasto;
    }

    public String getModelloBuonoPasto() {
        return modelloBuonoPasto;
    }

    public void setModelloBuonoPasto(String modelloBuonoPasto) {
        this.modelloBuonoPasto = modelloBuonoPasto;
    }

}
