/*
 * Common base for cash-drawer connection settings: the drawer model, IP address, a credential
 * string, the drawer function type, two usage flags and a payment-request option. Subclasses add
 * device-specific values, and several expose the inherited password field under another getter
 * name. Equality and hashing use only the model and the IP address compared ignoring case. As a
 * result, two configurations of the same class that point at the same drawer are equal whatever
 * their other settings.
 */
package it.obvedor.wycash.models.drawer;

import it.obvedor.wycash.evalue.FunctionDrawerType;
import it.obvedor.wycash.evalue.RichiestaOpType;
import it.obvedor.wycash.models.modelli.ModelloCassetto;

import java.util.Objects;

public abstract class AbstractDrawerConfiguration {

    protected ModelloCassetto modelloCassetto;
    protected String ip;
    protected boolean useWyDelivery;
    protected boolean useAsporto;
    protected FunctionDrawerType functionDrawerType;
    protected String password;
    protected RichiestaOpType usaAltroPagamenti;

    public AbstractDrawerConfiguration(ModelloCassetto cassetto, String ip, String password, FunctionDrawerType functionDrawerType, boolean useWyDelivery, boolean useAsporto, int usaAltroPagamenti) {
        this.modelloCassetto = cassetto;
        this.ip = ip;
        this.useWyDelivery = useWyDelivery;
        this.useAsporto = useAsporto;
        this.functionDrawerType = functionDrawerType;
        this.password = password;
        // The int is an ordinal into RichiestaOpType.values(). A value outside that range throws
        // ArrayIndexOutOfBoundsException, and reordering the enum constants changes what stored
        // numbers mean.
        this.usaAltroPagamenti = RichiestaOpType.values()[usaAltroPagamenti];
    }

    public ModelloCassetto getModelloCassetto() {
        return modelloCassetto;
    }

    public String getIp() {
        return ip;
    }

    public String getPassword() {
        return password;
    }

    public RichiestaOpType getUsaAltroPagamenti() {
        return usaAltroPagamenti;
    }

    public FunctionDrawerType getFunctionDrawerType() {
        return functionDrawerType;
    }

    public boolean isUseWyDelivery() {
        return useWyDelivery;
    }

    public boolean isUseAsporto() {
        return useAsporto;
    }

    /**
     * Matches by model id rather than by reference, against the two Glory models.
     */
    public boolean isCassettoGlory() {
        return modelloCassetto.getId() == ModelloCassetto.GLORY_CI5.getId()
                || modelloCassetto.getId() == ModelloCassetto.GLORY_CI10.getId();
    }

    public boolean isCassettoPagamico() {
        return modelloCassetto.getId() == ModelloCassetto.PAGAMICO.getId()
                || modelloCassetto.getId() == ModelloCassetto.PAGAMICOPOS.getId();
    }

    public boolean haveInventario() {
        return modelloCassetto.haveInventario();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The getClass comparison means instances of different subclasses are never equal, even
        // with the same model and IP.
        if (o == null || getClass() != o.getClass()) return false;
        AbstractDrawerConfiguration that = (AbstractDrawerConfiguration) o;
        return modelloCassetto.equals(that.modelloCassetto) && ip.equalsIgnoreCase(that.ip);
    }

    @Override
    public int hashCode() {
        // Lowercasing the IP keeps the hash consistent with the case-insensitive IP comparison in
        // equals.
        return Objects.hash(modelloCassetto, ip != null ? ip.toLowerCase() : null);
    }


}
