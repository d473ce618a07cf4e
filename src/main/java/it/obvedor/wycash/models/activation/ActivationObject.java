/*
 * Holds one licence activation: the holder's registry data, a version decoded once at
 * construction, and a map from Modules to LiveModules that most checks read. Module getters look
 * up an entry and return its end date or active state, or "" and false when the key is absent.
 * Other settings are read from fixed character positions of the activation code. The constructor
 * puts the invoicing credentials into the FATTURA entry, and they are decrypted only when
 * requested. The module map stays mutable through addModules, removeModule and getModulesActive.
 */
package it.obvedor.wycash.models.activation;

import com.itextpdf.xmp.impl.Base64;

import it.brasabex.utilslibrary.DateController;
import it.obvedor.wycash.controllers.CipherController;
import it.obvedor.wycash.evalue.Modules;
import it.obvedor.wycash.evalue.VersioneType;
import it.obvedor.wycash.models.WycashModels;
import it.obvedor.wycash.utils.DebugLogger;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class ActivationObject {

    /**
     * Marker removed from decrypted invoicing credentials by getUserFOnClick and getPassFOnClick.
     */
    private static final String TOKEN_PSW = "YOUR_TOKEN_PSW";
    public static final int MODULO_RISTORAZIONE = 1;
    public static final int MODULO_RETAIL = 0;
    /**
     * Invoice-sending modes, compared by getFatturaTipo against the digit at index 5 of the
     * activation code.
     */
    public static final int INVIO_FATTURE_DISATTIVO = 0;
    public static final int INVIO_FATTURA_CON_ME = 1;
    public static final int INVIO_FATTURA_ONCLICK = 2;
    public static final int INVIO_FATTURA_GET_YOUR_BILL = 3;
    public static final int LIMIT_LITE_COMANDE = 1;
    public static final int LIMIT_LITE_TAVOLI = 15;
    public static final int LIMIT_LITE_SALE = 1;
    public static final int LIMIT_LITE_PRODUCT = 500;
    /**
     * Possible values of trial, which getTrial returns unchanged.
     */
    public static final int TRIAL_CUSTOMER = 1;
    public static final int TRIAL_RESELLER = 2;
    public static final int TRIAL_OFF = 0;
    private final int trial;
    /**
     * A missing key means the module is not licensed at all; a present key alone does not make it
     * active, since LiveModules.isActive also checks expiry.
     */
    private final HashMap<Modules, LiveModules> modulesActive;
    private final boolean forceTrial;
    private final int id;
    private final int countryId;
    private final String activationCode, denominazione, piva, cf, indirizzo, civico, city, cap, provincia, regimeFiscale, phone, fax, email, pec;
    private final String lastDate;
    private final String setupDate;
    private final String strVersionType;
    private final VersioneType versioneType;
    private final String model;

    /**
     * The map is stored as the same object, not copied, so later changes made through either
     * reference are shared. psw and user must be non-null, because isEmpty is called on them.
     */
    public ActivationObject(int id, String activationCode, String denominazione, String piva, String cf, String indirizzo, String civico, String city, String cap, String provincia, int countryId, String regimeFiscale, String phone, String fax, String email, String pec, String lastDate, String setupDate, int trial, String strVersionType, String psw, String user, String model, HashMap<Modules, LiveModules> modulesActive) {
        this.forceTrial = false;
        this.id = id;
        this.countryId = countryId;
        this.activationCode = activationCode;
        this.denominazione = denominazione;
        this.piva = piva;
        this.cf = cf;
        this.indirizzo = indirizzo;
        this.civico = civico;
        this.city = city;
        this.cap = cap;
        this.provincia = provincia;
        this.regimeFiscale = regimeFiscale;
        this.phone = phone;
        this.fax = fax;
        this.email = email;
        this.pec = pec;
        this.lastDate = lastDate;
        this.setupDate = setupDate;
        this.trial = trial;
        this.strVersionType = strVersionType;
        // Decoded once here, so any exception from decoding a malformed strVersionType escapes the
        // constructor.
        this.versioneType = traduceVersioneType(strVersionType);
        this.modulesActive = modulesActive;
        this.model = model;
        // Credentials are attached only when both are non-empty and a FATTURA entry exists;
        // otherwise the entry keeps whatever parameters it already had.
        if (modulesActive.containsKey(Modules.FATTURA) && !psw.isEmpty() && !user.isEmpty()) {
            modulesActive.get(Modules.FATTURA).addParam("password", psw);
            modulesActive.get(Modules.FATTURA).addParam("username", user);
        }
    }

    /**
     * Like the other getEndDate* methods, this returns the entry's raw end-date string, or "" when
     * the module key is absent.
     */
    public String getEndDateWypay() {
        if (modulesActive.containsKey(Modules.CASH_PAYPOS)) {
            return modulesActive.get(Modules.CASH_PAYPOS).getEndDate();
        }
        return "";
    }

    public String getEndDateWymoney() {
        if (modulesActive.containsKey(Modules.CASH_MONEY)) {
            return modulesActive.get(Modules.CASH_MONEY).getEndDate();
        }
        return "";
    }

    public String getEndDateWyfidelity() {
        if (modulesActive.containsKey(Modules.FIDELITY)) {
            return modulesActive.get(Modules.FIDELITY).getEndDate();
        }
        return "";
    }

    public int getTrial() {
        return trial;
    }

    public String getEndDateWycloud() {
        if (modulesActive.containsKey(Modules.CLOUD)) {
            return modulesActive.get(Modules.CLOUD).getEndDate();
        }
        return "";
    }

    /**
     * Like the Check* methods below, this is true only when the key is present and the entry
     * reports active, so a licensed but expired module gives false.
     */
    public boolean checkWyPay() {
        return modulesActive.containsKey(Modules.CASH_PAYPOS) && modulesActive.get(Modules.CASH_PAYPOS).isActive();
    }

    public boolean CheckWyfidelityLicenceActivation() {
        return modulesActive.containsKey(Modules.FIDELITY) && modulesActive.get(Modules.FIDELITY).isActive();
    }

    public boolean CheckWymoneyLicenceActivation() {
        return modulesActive.containsKey(Modules.CASH_MONEY) && modulesActive.get(Modules.CASH_MONEY).isActive();
    }

    public boolean CheckWybackupLicenceActivation() {
        return modulesActive.containsKey(Modules.BACKUP) && modulesActive.get(Modules.BACKUP).isActive();
    }

    public boolean CheckCloudLicenceActivation() {
        return modulesActive.containsKey(Modules.CLOUD) && modulesActive.get(Modules.CLOUD).isActive();
    }

    public boolean CheckWystatLicenceActivation() {
        return modulesActive.containsKey(Modules.STATS_ONLINE) && modulesActive.get(Modules.STATS_ONLINE).isActive();
    }

    public boolean CheckWydeliveryLicenceActivation() {
        return modulesActive.containsKey(Modules.DELIVERY) && modulesActive.get(Modules.DELIVERY).isActive();
    }

    public boolean CheckWyKioskLicenceActivation() {
        return modulesActive.containsKey(Modules.KIOSK) && modulesActive.get(Modules.KIOSK).isActive();
    }

    public String getLastDate() {
        return lastDate;
    }

    /**
     * Restaurant mode depends only on whether the RISTO key is present, not on its expiry. Every
     * other case, including an empty map, counts as retail.
     */
    public int getTypeOfUse() {
        return modulesActive.containsKey(Modules.RISTO) ? MODULO_RISTORAZIONE : MODULO_RETAIL;
    }

    public boolean isRistorazione() {
        return getTypeOfUse() == MODULO_RISTORAZIONE;
    }

    public boolean isRetail() {
        return getTypeOfUse() == MODULO_RETAIL;
    }

    public String getEndDateWystat() {
        if (modulesActive.containsKey(Modules.STATS_ONLINE)) {
            return modulesActive.get(Modules.STATS_ONLINE).getEndDate();
        }
        return "";
    }

    /**
     * RISTO wins over RETAIL when both keys are present.
     */
    public String getEndDate() {
        if (modulesActive.containsKey(Modules.RISTO)) {
            return modulesActive.get(Modules.RISTO).getEndDate();
        }
        if (modulesActive.containsKey(Modules.RETAIL)) {
            return modulesActive.get(Modules.RETAIL).getEndDate();
        }
        return "";
    }

    /**
     * With neither main module present, this returns DateController.todayAppendsDay(-100) rather
     * than null, so callers always get a Date. A ParseException comes only from parsing a present
     * entry's end date.
     */
    public Date getEndDateFormat() throws ParseException {
        if (modulesActive.containsKey(Modules.RISTO)) {
            return modulesActive.get(Modules.RISTO).getEndDateFormat();
        }
        if (modulesActive.containsKey(Modules.RETAIL)) {
            return modulesActive.get(Modules.RETAIL).getEndDateFormat();
        }
        return DateController.todayAppendsDay(-100);
    }

    public int getId() {
        return id;
    }

    public int getCountryId() {
        return countryId;
    }

    public String getActivationCode() {
        return activationCode;
    }

    public String getDenominazione() {
        return denominazione;
    }

    public String getPiva() {
        return piva;
    }

    public String getCf() {
        return cf;
    }

    public String getIndirizzo() {
        return indirizzo;
    }

    public String getCivico() {
        return civico;
    }

    public String getCity() {
        return city;
    }

    public String getCap() {
        return cap;
    }

    public String getProvincia() {
        return provincia;
    }

    public String getRegimeFiscale() {
        return regimeFiscale;
    }

    public String getPhone() {
        return phone;
    }

    public String getFax() {
        return fax;
    }

    public String getEmail() {
        return email;
    }

    public String getPec() {
        return pec;
    }

    /**
     * Parses the single character at index 2; for example '3' gives 3. It throws if the code is
     * shorter than three characters or that character is not a digit.
     */
    public int getTypeOfUpdate() {
        return Integer.parseInt(String.valueOf(activationCode.charAt(2)));
    }

    /**
     * Joins the characters at index 8 and 9 before parsing, so '0' and '7' give 7, while '1' and
     * '2' give 12.
     */
    public int getBackupRemoti() {
        return Integer.parseInt(activationCode.charAt(8) + "" + activationCode.charAt(9));
    }

    /**
     * Returns the raw digit at index 5, skipping the licence check that getFatturaTipo applies.
     */
    public int getFatturaTipoNoCheck() {
        return Integer.parseInt(String.valueOf(activationCode.charAt(5)));
    }

    /**
     * Mode 3 is always returned unchanged. Any other mode is returned unchanged when the FATTURA
     * end date is empty, and also when FATTURA is present and active. Example: digit '1' with a
     * FATTURA end date already past gives INVIO_FATTURE_DISATTIVO (0); the same digit with no
     * FATTURA entry gives 1.
     */
    public int getFatturaTipo() {
        int value = Integer.parseInt(String.valueOf(activationCode.charAt(5)));
        return !getEndDateFatture().isEmpty() && value != ActivationObject.INVIO_FATTURA_GET_YOUR_BILL && !(modulesActive.containsKey(Modules.FATTURA) && modulesActive.get(Modules.FATTURA).isActive()) ? ActivationObject.INVIO_FATTURE_DISATTIVO : value;
    }

    public int getModuloWydelivery() {
        return Integer.parseInt(String.valueOf(activationCode.charAt(12)));
    }

    /**
     * Requires both the flag digit at index 12 to equal 1 and an active DELIVERY licence.
     */
    public boolean getModuloWydeliveryActive() {

        return getModuloWydelivery() == 1 && CheckWydeliveryLicenceActivation();
    }

    public String getEndDateWydelivery() {
        if (modulesActive.containsKey(Modules.DELIVERY)) {
            return modulesActive.get(Modules.DELIVERY).getEndDate();
        }
        return "";
    }

    public String getEndDateWykiosk() {
        if (modulesActive.containsKey(Modules.KIOSK)) {
            return modulesActive.get(Modules.KIOSK).getEndDate();
        }
        return "";
    }

    /**
     * Returns the text after the first '$' and before any next one. If the code has no '$', or
     * only a trailing one, split yields a single element and indexing it throws.
     */
    public String getAuthCode() {
        return activationCode.split("\\$")[1];
    }

    public String getEndDateFatture() {
        if (modulesActive.containsKey(Modules.FATTURA)) {
            return modulesActive.get(Modules.FATTURA).getEndDate();
        }
        return "";
    }

    public String getEndDateWybackup() {
        if (modulesActive.containsKey(Modules.BACKUP)) {
            return modulesActive.get(Modules.BACKUP).getEndDate();
        }
        return "";
    }

    /**
     * Base64-decodes the version string and takes the numeric value of the third character. If
     * that character has no numeric value, Character.getNumericValue returns -1, and that -1 is
     * passed to VersioneType.byInt.
     */
    public static VersioneType traduceVersioneType(String version) {
        Base64 generator = null;
        return VersioneType.byInt(Character.getNumericValue(generator.decode(version).charAt(2)));
    }

    public VersioneType getVersioneType() {
        return versioneType;
    }

    public String getStrVersionType() {
        return strVersionType;
    }

    public boolean isPro() {
        return versioneType.equals(VersioneType.PRO);
    }

    /**
     * The result always begins with a space. On Wycash, a version that is neither Pro nor Lite,
     * such as Basic, yields just " ".
     */
    public String getVersion() {
        String version = "";
        if (WycashModels.isWycash()) {
            if (isPro()) {
                version = "Pro";
            } else if (isLite()) {
                version = "Lite";
            }
        } else {
            if (isLite()) {
                version = "Lite";
            } else {
                version = "Store";
            }
        }
        return " " + version;
    }

    public boolean isLite() {
        return versioneType.equals(VersioneType.LITE);
    }

    public boolean isBasic() {
        return versioneType.equals(VersioneType.BASIC);
    }

    /**
     * Returns the parameter as stored by the constructor, still in the encrypted form that
     * getUserFOnClick decrypts.
     */
    public String getCriptateUserFOnClick() {
        if (modulesActive.containsKey(Modules.FATTURA)) {
            return modulesActive.get(Modules.FATTURA).getParam("username");
        }
        return "";
    }

    public String getCriptatePassFOnClick() {
        if (modulesActive.containsKey(Modules.FATTURA)) {
            return modulesActive.get(Modules.FATTURA).getParam("password");
        }
        return "";
    }

    /**
     * Decrypts the stored username and strips every TOKEN_PSW occurrence. Any exception is logged
     * and gives "".
     */
    public String getUserFOnClick() {
        try {
            return CipherController.decryptString(getCriptateUserFOnClick()).replace(TOKEN_PSW, "");
        } catch (Exception ex) {
            DebugLogger.getInstance().writeException(ex);
        }
        return "";
    }

    public String getPassFOnClick() {
        try {
            return CipherController.decryptString(getCriptatePassFOnClick()).replace(TOKEN_PSW, "");
        } catch (Exception ex) {
            DebugLogger.getInstance().writeException(ex);
        }
        return "";
    }

    /**
     * Compares ignoring case; a null stored model throws NullPointerException.
     */
    public boolean checkModel(String model) {
        return this.model.equalsIgnoreCase(model);
    }

    public String getModel() {
        return model;
    }

    public boolean isModuloTabacchi() {
        return modulesActive.containsKey(Modules.TABACCO) && modulesActive.get(Modules.TABACCO).isActive();
    }

    public String getSetupDate() {
        return setupDate;
    }

    public boolean haveModule(Modules modules) {
        return modulesActive.containsKey(modules);

    }

    public HashMap<Modules, LiveModules> getModulesActive() {
        return modulesActive;
    }

    /**
     * Removing a key makes every lookup for that module act as unlicensed.
     */
    public void removeModule(Modules module) {
        modulesActive.remove(module);
    }

    /**
     * Replaces any existing entry with a new one that has an empty parameter map, so re-adding
     * FATTURA drops its stored credentials.
     */
    public void addModules(Modules module, String endDate) {
        modulesActive.put(module, new LiveModules(module, endDate));
    }

    /**
     * Keeps only active modules from a fixed set, adding STATS_ONLINE and CLOUD only on Wycash.
     * The list is sorted by enum ordinal because HashMap iteration order is not defined.
     */
    public List<LiveModules> getLiveModulesToShow() {
        List<LiveModules> liveModulesToShow = new ArrayList<>();
        List<Modules> list = new ArrayList<>();
        list.add(Modules.CASH_PAYPOS);
        list.add(Modules.FATTURA);
        list.add(Modules.DELIVERY);
        list.add(Modules.BACKUP);
        if (WycashModels.isWycash()) {
            list.add(Modules.STATS_ONLINE);
            list.add(Modules.CLOUD);
        }
        for (Modules modules : modulesActive.keySet()) {
            if (list.contains(modules)) {
                if (modulesActive.get(modules).isActive()) {
                    liveModulesToShow.add(modulesActive.get(modules));
                }
            }
        }
        Collections.sort(liveModulesToShow, (LiveModules o1, LiveModules o2) -> Integer.compare(o1.getModulesID(), o2.getModulesID()));
        return liveModulesToShow;
    }

    /**
     * Uses the same filter and ordinal sort as getLiveModulesToShow, applied to the business-type
     * modules RISTO, RETAIL and TABACCO.
     */
    public List<LiveModules> getTipoModulesToShow() {
        List<LiveModules> liveModulesToShow = new ArrayList<>();
        List<Modules> list = new ArrayList<>();
        list.add(Modules.RISTO);
        list.add(Modules.RETAIL);
        list.add(Modules.TABACCO);
        for (Modules modules : modulesActive.keySet()) {
            if (list.contains(modules)) {
                if (modulesActive.get(modules).isActive()) {
                    liveModulesToShow.add(modulesActive.get(modules));
                }
            }
        }
        Collections.sort(liveModulesToShow, (LiveModules o1, LiveModules o2) -> Integer.compare(o1.getModulesID(), o2.getModulesID()));
        return liveModulesToShow;

    }
}
