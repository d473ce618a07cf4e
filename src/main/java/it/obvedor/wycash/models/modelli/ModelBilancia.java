/*
 * Holds one configured scale as fixed values: an id, a network address and port, a description,
 * and the scale model resolved at construction from a numeric model id.
 */
package it.obvedor.wycash.models.modelli;

public class ModelBilancia {


    private final ModelloBaseBilancia modelloBaseBilancia;
    private final String ip;
    private final int porta;
    private final int id;
    private final String desc;

    public ModelBilancia(int id, int modello, String ip, int porta, String descrizione) {
        // getModelloById returns null for an id that no constant has, so an unknown modello leaves
        // this field null.
        this.modelloBaseBilancia = ModelloBaseBilancia.getModelloById(modello);
        this.ip = ip;
        this.porta = porta;
        this.id = id;
        this.desc = descrizione;
    }


    public ModelloBaseBilancia getModelloBaseBilancia() {
        return modelloBaseBilancia;
    }

    public String getIp() {
        return ip;
    }

    public int getPorta() {
        return porta;
    }

    public int getId() {
        return id;
    }

    public String getDesc() {
        return desc;
    }

}
