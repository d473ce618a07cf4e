/*
 * Describes one configured printer: its usage type, the model index chosen for it, the resolved
 * base model, an address and a description, all fixed at construction. Each capability query
 * (logos, fiscal kind, row width, need for an address and so on) forwards to the stored base
 * model, so the answers depend only on which ModelloBasePrinter constant was stored.
 */
package it.obvedor.wycash.models.modelli;

import android.content.Context;

import it.obvedor.wycash.models.activation.ActivationObject;

public class ModelPrinter  {

    private final  TypePrinter typeUtilizzo;
    private final int idModello;


    private final  ModelloBasePrinter modelloBase;
    private final  String ip;
    private final String desc;


    /**
     * Takes the base model as given, with no lookup, so it need not agree with typeUtilizzo and
     * idModello.
     */
    public ModelPrinter(TypePrinter typeUtilizzo, int idModello, ModelloBasePrinter modelloBase, String ip, String desc) {
        this.typeUtilizzo = typeUtilizzo;
        this.modelloBase = modelloBase;
        this.idModello = idModello;
        this.ip = ip;
        this.desc = desc;
    }


    /**
     * Resolves the base model from the usage type and model index through the resource lists; an
     * index or type that yields no matching description gives NESSUNA rather than null.
     */
    public ModelPrinter(TypePrinter typeUtilizzo, int idModello, String ip, String desc, Context context, ActivationObject activationObject) {
        this.idModello = idModello;
        this.typeUtilizzo = typeUtilizzo;
        this.modelloBase = ModelloBasePrinter.getPrinter(context, typeUtilizzo,idModello, activationObject);
        this.ip = ip;
        this.desc = desc;
    }

    public TypePrinter getTypeUtilizzo() {
        return typeUtilizzo;
    }

    public int getIdModello() {
        return idModello;
    }

    public ModelloBasePrinter getModelloBase() {
        return modelloBase;
    }

    public String getIp() {
        return ip;
    }

    public String getDesc() {
        return desc;
    }


    public boolean haveLoghi() {
        return modelloBase.haveLoghi();
    }

    public boolean isStampaOnBackGround() {
        return modelloBase.isStampaOnBackGround();
    }

    public boolean isServiceFiscale() {
        return modelloBase.isServiceFiscale();
    }

    public boolean isFiscalEgo() {
        return modelloBase.isFiscalEgo();
    }

    public boolean isHydraDado() {
        return modelloBase.isHydraDado();
    }

    public boolean isAxonFiscal() {
        return modelloBase.isAxonFiscal();
    }

    public boolean isGestioneAccodamento() {
        return modelloBase.isGestioneAccodamento();
    }

    public boolean needIp() {
        return modelloBase.needIp();
    }

    public boolean isSlowMode() {
        return modelloBase.isSlowMode();
    }

    public boolean isDcrFiscale() {
        return modelloBase.isDcrFiscale();
    }

    /**
     * Character width of a printed line, from 29 to 48 depending on the base model.
     */
    public int getRowSize() {
        return modelloBase.getRowSize();
    }

    public boolean isFiscalPrinter() {
        return modelloBase.isFiscalPrinter();
    }

    public boolean isOlivetti() {
        return modelloBase.isOlivetti();
    }

    public boolean isPrinter600() {
        return modelloBase.isPrinter600();
    }

    public boolean isTermic() {
        return modelloBase.isTermic();
    }

    public boolean isConfigured() {
        return modelloBase.isConfigured();
    }
}
