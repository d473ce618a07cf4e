/*
 * Catalogue of application modules. Each constant carries a management code, a description and two
 * flags, and the methods map it to labels and drawable resources. getModule turns a code string
 * back into a constant. The label and background choices depend on WycashModels.isWycash(), so the
 * same module can show different names and backgrounds in each flavour.
 */
package it.obvedor.wycash.evalue;

import it.obvedor.wycash.R;
import it.obvedor.wycash.models.WycashModels;

public enum Modules {
    RISTO("RIST", "Ristorazione", false, true),
    RETAIL("RET", "Retail", false, true),
    TABACCO("TAB", "Tabacchi", false, true),
    FATTURA("FOC", "Fattura elettronica", true, true),
    CLOUD("CLOUD", "Cloud", false, true),
    STATS_ONLINE("STATS", "Stats Online", false, true),
    BACKUP("BACK", "Backup  Cloud", false, true),
    DELIVERY("DEL", "Delivery", false, true),
    KIOSK("KIO", "Kiosk", false, true),
    CASH_MONEY("CASHM", "Cash Money", false, false),
    CASH_PAYPOS("CASHPP", "Cash PayPos", false, true),
    /**
     * FATTURA is the only module with hasParam true; CASH_MONEY and FIDELITY are the only ones
     * with hasExpire false.
     */
    FIDELITY("FID", "Fidelity", false, false);
    private final String codeGest;
    private final String desc;
    private final boolean hasParam;
    private final boolean hasExpire;

    /**
     * The argument order is code, description, param flag, expire flag.
     */
    Modules(String codeGest, String desc, boolean param, boolean expired) {
        this.codeGest = codeGest;
        this.desc = desc;
        this.hasParam = param;
        this.hasExpire = expired;
    }

    public String getCodeGest() {
        return codeGest;
    }

    /**
     * Linear, case-sensitive match on codeGest. An unknown or null code returns null, so callers
     * must check the result.
     */
    public static Modules getModule(String code) {
        for (Modules modules : Modules.values()) {
            if (modules.codeGest.equals(code))
                return modules;
        }
        return null;
    }

    public String getDesc() {
        return desc;
    }

    public boolean hasParam() {
        return hasParam;
    }

    public boolean hasExpire() {
        return hasExpire;
    }

    /**
     * RISTO, RETAIL and TABACCO have fixed labels. The others get branded labels only under
     * isWycash, so CLOUD, for example, shows WyCloud or Cloud. KIOSK and CASH_MONEY fall back to
     * getDesc in both flavours.
     */
    public String getDescModule() {
        switch (this) {
            case RISTO:
                return "Ristorazione";
            case RETAIL:
                return "Retail";
            case TABACCO:
                return "Tabacchi";
            default:
                if (WycashModels.isWycash())
                    switch (this) {
                        case FATTURA:
                            return "Fatturazione\nelettronica";
                        case CLOUD:
                            return "WyCloud";
                        case STATS_ONLINE:
                            return "WyStat";
                        case BACKUP:
                            return "WyBackup";
                        case DELIVERY:
                            return "WyDelivery";
                        case CASH_PAYPOS:
                            return "WyPay";
                        case FIDELITY:
                            return "WyFidelity";
                        default:
                            return getDesc();
                    }
                else
                    return getDesc();
        }
    }

    /**
     * Returns 0, which is not a valid resource id, for FIDELITY, KIOSK and CASH_MONEY, so callers
     * must treat 0 as no image.
     */
    public int getImgRes() {
        switch (this) {
            case FIDELITY:
                return 0;
            case BACKUP:
                return R.drawable.ic_mod_wybackup;
            case FATTURA:
                return R.drawable.ic_mod_fattura;
            case CLOUD:
                return R.drawable.ic_mod_wycloud;
            case STATS_ONLINE:
                return R.drawable.ic_mod_wystat;
            case DELIVERY:
                return R.drawable.ic_mod_wydelivery;
            case RISTO:
                return R.drawable.ic_mod_hospitality;
            case RETAIL:
                return R.drawable.ic_mod_retail;
            case TABACCO:
                return R.drawable.ic_mod_tabacco;
            case CASH_PAYPOS:
                return R.drawable.ic_mod_wypay;
            default:
                return 0;
        }
    }

    /**
     * The inner switch has no default: under isWycash, constants without a case leave it and reach
     * the final return 0. Otherwise only BACKUP gets a gradient.
     */
    public int getBg() {
        if (WycashModels.isWycash())
            switch (this) {
                case FIDELITY:
                    return 0;
                case CASH_PAYPOS:
                    return R.drawable.gradient_wy_pay;
                case BACKUP:
                    return R.drawable.gradient_wy_backup;
                case DELIVERY:
                    return R.drawable.gradient_wy_delivery;
                case STATS_ONLINE:
                    return R.drawable.gradient_wy_stat;
                case CLOUD:
                    return R.drawable.gradient_wy_cloud;
            }
        else if (this == BACKUP)
            return R.drawable.gradient_wy_backup;
        return 0;
    }
}
