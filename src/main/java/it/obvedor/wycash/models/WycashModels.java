/*
 * Identifies which point-of-sale hardware the app runs on and maps it to a numeric device code,
 * then derives screen layout, fiscal-service, printer-template and spinner-resource choices from
 * that code. wycashCanRun checks the reported model name and board against allow-lists and stores
 * the model name in shared static state, which haveSoftPos later reads. Every other device query
 * calls wycashType again, which switches on Build.MODEL and may fall back to reading a system
 * property by reflection. createActivationBy turns a licensing JSON response into an
 * ActivationObject, building the map of licensed modules with their expiry strings.
 */
package it.obvedor.wycash.models;

import android.os.Build;

import com.itextpdf.xmp.impl.Base64;

import it.brasabex.utilslibrary.DateController;
import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.R;
import it.obvedor.wycash.evalue.Modules;
import it.obvedor.wycash.evalue.VersioneType;
import it.obvedor.wycash.models.activation.ActivationObject;
import it.obvedor.wycash.models.activation.LiveModules;
import it.obvedor.wycash.models.modelli.TypePrinter;
import it.obvedor.wycash.utils.DebugLogger;

import java.lang.reflect.Method;
import java.util.HashMap;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WycashModels {

    /**
     * Holds the model name read by wycashCanRun; it stays empty until that method has run, so
     * haveSoftPos matches no entry before then.
     */
    private static String CurrModelName = "";

    public static final String WYCASH_PACK = "it.obvedor.wycash";
    /**
     * The numeric codes below are only compared for equality by the methods in this class, so EGO
     * and PRO being negative just keeps them distinct from the other codes.
     */
    public static final int WYCASH_11_110 = 110;
    public static final int WYCASH_30_300 = 300;
    public static final int EGO = -300;
    public static final int WYCASH_50_500 = 500;
    public static final int WYCASH_60_600 = 600;
    public static final int PRO = -400;
    public static final int WYCASH_100_1000 = 1000;
    public static final int WYCASH_130_1300 = 1300;
    public static final int WYCASH_200_2000 = 2000;
    public static final int TAO = 9999;
    public static final int WYCASH_260_2600 = 2600;
    public static final int WYCASH_300_3000 = 3000;
    public static final int WYCASH_310_3100 = 3100;
    public static final int WYCASH_TRIAL_MODE = 1;
    public static final int WYCASH_RESELLER_TRIAL_MODE = 2;
    public static final String WYCASH_800 = "Wycash800";
    public static final String UUID_SOFT_POS_APP = "YOUR_SOFT_POS_APP_UUID";

    /**
     * Model names accepted by wycashCanRun; since isWycash returns true, the first list is the one
     * used and the second is never selected.
     */
    public static String[] modelName = isWycash() ? new String[]{
            "APEXA-A-1500",
            "APEXA-AW-1950",
            "DCR-A2",
            "RB-J1900DCR-V20V21",
            "APEXA_AW1950",
            "ACT",
            "APEXA_AW1560",
            "DCR-A1",
            "RB-J1900DCR",
            "D1",
            "D1F",
            "APEXA_AW2150",
            "APEXA_A1500",
            "APEXA-AW-1560",
            "APEXA-AW2150",
            "APEXA",
            "M18",
            "D2mini",
            "C80",     // SoftPos
            "C1"    //Fiscale con SoftPos
    } : new String[]{
            "WTB0_3568",
            "MINT",
            "FY-3576U",
            "WINTEC_WT33915",
            "SC1",
            "LP",
            "C1",
            "C1B",
            "form300"
    };

    /**
     * Board names accepted by wycashCanRun once the model name has matched; it is checked against
     * Build.BOARD, not Build.MODEL.
     */
    public static String[] buildModel = isWycash() ? new String[]{
            "unknown",
            "rk30sdk",
            "k61v1_64_bsp",
            "DCR",
            "DCR-A2",
            "D2mini",
            "rk3576",
            "C1"    //Fiscale con SoftPos
    } : new String[]{
            "rk30sdk",
            "rk3576",
            "C1",
            "C1B"
    };

    /**
     * Model names checked by haveSoftPos, ignoring case, against the value stored in
     * CurrModelName.
     */
    public static String[] modelNameWithSoftPos = new String[]{
            "SC1",
            "form300",
            "C80",
            "D1",
            "LP",
            "C1",
            "C1B"
    };

    /*-------------- Method -------------*/

    public static boolean wycashCanRun() {

        // The hidden SystemProperties class is reached by reflection; any failure, such as the
        // class or method being unavailable, is logged by the catch below and the method returns
        // false.
        try {
            Class<?> clazz;
            clazz = Class.forName("android.os.SystemProperties");
            Method get = clazz.getMethod("get", String.class);
            CurrModelName = (String) get.invoke(clazz, "ro.product.model.name");

            // When the property is empty or null, the plain Build.MODEL value is used instead, so
            // the allow-list check still has a name to compare.
            if (StringUtils.isEmpty(CurrModelName))
                CurrModelName = Build.MODEL;

            DebugLogger.getInstance().write("Model Name", CurrModelName);
            DebugLogger.getInstance().write("Build Model", Build.BOARD);

            // The first model entry that matches decides the result: if the board is in buildModel
            // it returns true, otherwise it returns false at once without trying later model
            // entries. No model match falls through to the final false.
            for (String mName : modelName) {
                if (CurrModelName.equalsIgnoreCase(mName)) {
                    for (String bModel : buildModel) {
                        if (Build.BOARD.equalsIgnoreCase(bModel)) {
                            return true;
                        }
                    }
                    return false;
                }
            }
        } catch (Exception ex) {
            DebugLogger.getInstance().writeException(ex);
        }

        return false;
    }

    /**
     * Computes the device code on every call and caches nothing, so each predicate below that
     * calls it several times repeats the switch and possibly the reflective property read.
     */
    public static int wycashType() {
        try {
            // The string switch is case-sensitive, so for example "c1" does not match "C1" and
            // goes on to the property check; this is why both "form300" and "FORM300" are listed.
            switch (Build.MODEL) {
                case "ACT":
                    return WYCASH_260_2600;
                case "APEXA":
                case "APEXA_AW2150":
                case "APEXA-AW-2150":
                    return WYCASH_310_3100;
                case "C1":
                    return WYCASH_11_110;
                case "C1B":
                    return PRO;
                case "D1":
                    return WYCASH_60_600;
                case "DCR":
                case "RB-J1900DCR":
                case "RB-J1900DCR-V20V21":
                    return WYCASH_100_1000;
                case "DCR-A2":
                    return WYCASH_130_1300;
                case "C80":
                    return WYCASH_30_300;
                case "M18":
                    return WYCASH_50_500;
                case "form300":
                case "FORM300":
                    return EGO;
                case "MINT":
                    return TAO;

            }

            // Reached only when Build.MODEL matched no case; the product model-name property is
            // read so a device reporting "APEXA-AW-1950" there, in any letter case, gets
            // WYCASH_300_3000.
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method method = clazz.getMethod("get", String.class);
            String name = (String) method.invoke(clazz, "ro.product.model.name");
            // A null property value throws here, is caught and logged, and the method then returns
            // the default code.
            if (name.equalsIgnoreCase("APEXA-AW-1950")) return WYCASH_300_3000;

        } catch (Exception ex) {
            DebugLogger.getInstance().writeException(ex);
        }
        // Every model not recognised above, and every reflection failure, ends here with
        // WYCASH_200_2000.
        return WYCASH_200_2000;
    }

    public static boolean isDcr() {
        // Both DCR variants count, so code 1000 or 1300 returns true.
        return (wycashType() == WYCASH_100_1000) || (wycashType() == WYCASH_130_1300);
    }

    public static boolean isTao() {
        return wycashType() == TAO;
    }

    /**
     * Only codes 500 and 600 use the tablet layout, for example Build.MODEL "M18" or "D1".
     */
    public static boolean tabletView() {
        return (wycashType() == WYCASH_50_500) || (wycashType() == WYCASH_60_600);
    }

    /**
     * Codes 500, 600, PRO, 1300, 2600, 3100 and 3000 count as wide; EGO, 30_300, 11_110, 100_1000,
     * TAO and the default 2000 do not.
     */
    public static boolean isWideScreen() {
        return (wycashType() == WYCASH_50_500) || (wycashType() == WYCASH_60_600) ||
                (wycashType() == PRO) || (wycashType() == WYCASH_130_1300) ||
                (wycashType() == WYCASH_260_2600) || (wycashType() == WYCASH_310_3100) ||
                (wycashType() == WYCASH_300_3000);
    }

    /**
     * Portrait is tested first, so portrait devices always get 3 columns. Example: "C80" maps to
     * WYCASH_30_300, which is portrait, giving 3; "D1" maps to 600, which is wide, giving 6; an
     * unknown model gets code 2000, neither portrait nor wide, giving 7.
     */
    public static int columTavoli() {
        return isPotrait() ? 3 : isWideScreen() ? 6 : 7;
    }

    /**
     * Same precedence as columTavoli but wide screens get more columns than the default: portrait
     * 3, wide 5, otherwise 4.
     */
    public static int columCf() {
        return isPotrait() ? 3 : isWideScreen() ? 5 : 4;
    }

    /**
     * Width is not considered here: portrait devices get 3 columns and every other device gets 5.
     */
    public static int columDelivery() {
        return isPotrait() ? 3 : 5;
    }

    /**
     * Portrait means the EGO or WYCASH_30_300 code, for example Build.MODEL "form300" or "C80".
     */
    public static boolean isPotrait() {
        return (wycashType() == EGO) || (wycashType() == WYCASH_30_300);
    }

    public static boolean isWycash() {
        return true;
    }

    /**
     * True for portrait devices and for codes 600, PRO, 1300 and 1000; the 1000 test appears twice
     * but gives the same answer either way.
     */
    public static boolean notHaveSecondaryDisplay() {
        return isPotrait() || (wycashType() == WYCASH_60_600) || (wycashType() == PRO) ||
                (wycashType() == WYCASH_130_1300) || wycashType() == WYCASH_100_1000 ||
                (wycashType() == WYCASH_100_1000);
    }

    /**
     * Depends on CurrModelName, so wycashCanRun must have run first; otherwise the empty name
     * matches none of the listed models and the result is false. Utils.findItem returning -1 is
     * treated as not found.
     */
    public static boolean haveSoftPos() {

        return Utils.findItem(modelNameWithSoftPos, str -> str.equalsIgnoreCase(CurrModelName)) != -1;
    }

    /**
     * Fiscal service is reported for codes 30_300, 11_110, 600 and PRO, that is for "C80", "C1",
     * "D1" and "C1B".
     */
    public static boolean haveServiceFiscale() {
        return (wycashType() == WYCASH_30_300) || (wycashType() == WYCASH_11_110) || (wycashType() == WYCASH_60_600) || (wycashType() == PRO);
    }

    /**
     * EGO shares the 110 templates with WYCASH_11_110, and every code without its own case,
     * including 2000, 2600, 3000 and 3100, gets the generic ECR template.
     */
    public static TypePrinter.TypeModelli getModelliEcr() {
        switch (wycashType()) {
            case EGO:
            case WYCASH_11_110:
                return TypePrinter.TypeModelli.ECR110;
            case WYCASH_30_300:
                return TypePrinter.TypeModelli.ECR300;
            case WYCASH_60_600:
                return TypePrinter.TypeModelli.ECR600;
            case PRO:
                return TypePrinter.TypeModelli.ECRPRO;
            case WYCASH_100_1000:
                return TypePrinter.TypeModelli.ECRDCR;
            case TAO:
                return TypePrinter.TypeModelli.ECRTAO;
            case WYCASH_130_1300:
                return TypePrinter.TypeModelli.ECRSERIALDCR;

            default:
                return TypePrinter.TypeModelli.ECR;

        }
    }

    /**
     * Follows the same code-to-variant pattern as getModelliEcr, so a new device code usually
     * needs a case in each of these template selectors.
     */
    public static TypePrinter.TypeModelli getModelliPreconto() {
        switch (wycashType()) {
            case EGO:
            case WYCASH_11_110:
                return TypePrinter.TypeModelli.PRECONTO110;
            case WYCASH_30_300:
                return TypePrinter.TypeModelli.PRECONTO300;
            case WYCASH_60_600:
                return TypePrinter.TypeModelli.PRECONTO600;
            case PRO:
                return TypePrinter.TypeModelli.PRECONTOPRO;
            case WYCASH_100_1000:
                return TypePrinter.TypeModelli.PRECONTODCR;
            case TAO:
                return TypePrinter.TypeModelli.PRECONTOTAO;
            case WYCASH_130_1300:
                return TypePrinter.TypeModelli.PRECONTOSERIALDCR;
            default:
                return TypePrinter.TypeModelli.PRECONTO;

        }
    }

    /**
     * Same mapping as the receipt and pre-bill selectors, choosing among the FATTURA templates.
     */
    public static TypePrinter.TypeModelli getModelliFattura() {
        switch (wycashType()) {
            case EGO:
            case WYCASH_11_110:
                return TypePrinter.TypeModelli.FATTURA110;
            case WYCASH_30_300:
                return TypePrinter.TypeModelli.FATTURA300;
            case WYCASH_60_600:
                return TypePrinter.TypeModelli.FATTURA600;
            case PRO:
                return TypePrinter.TypeModelli.FATTURAPRO;
            case WYCASH_100_1000:
                return TypePrinter.TypeModelli.FATTURADCR;
            case TAO:
                return TypePrinter.TypeModelli.FATTURATAO;
            case WYCASH_130_1300:
                return TypePrinter.TypeModelli.FATTURASERIALDCR;
            default:
                return TypePrinter.TypeModelli.FATTURA;
        }
    }

    /**
     * Only codes 600, 1000 and TAO have dedicated order-ticket templates; all others, including
     * EGO and 110, use the generic COMANDA.
     */
    public static TypePrinter.TypeModelli getModelliComanda() {
        switch (wycashType()) {
            case WYCASH_60_600:
                return TypePrinter.TypeModelli.COMANDA600;
            case WYCASH_100_1000:
                return TypePrinter.TypeModelli.COMANDADCR;
            case TAO:
                return TypePrinter.TypeModelli.COMANDATAO;
            default:
                return TypePrinter.TypeModelli.COMANDA;
        }
    }

    /**
     * Only codes 600 and 1000 have dedicated delivery templates; TAO falls back to the generic one
     * here, unlike getModelliComanda.
     */
    public static TypePrinter.TypeModelli getModelliDelivery() {
        switch (wycashType()) {
            case WYCASH_60_600:
                return TypePrinter.TypeModelli.DELIVERY600;
            case WYCASH_100_1000:
                return TypePrinter.TypeModelli.DELIVERYDCR;
            default:
                return TypePrinter.TypeModelli.DELIVERY;

        }
    }

    /**
     * The ActivationObject is used only in the 600 case, where checkModel with WYCASH_800 and then
     * isLite pick among the 800 Lite, 800 and 600 arrays; in the other cases the argument is not
     * touched.
     */
    public static int getArrayFattura(ActivationObject object) {
        switch (wycashType()) {
            case EGO:
            case WYCASH_11_110:
                return R.array.spinnerModelloFattura110;
            case WYCASH_30_300:
                return R.array.spinnerModelloFattura300;
            case WYCASH_60_600:
                // Nested ternary: model 800 and lite gives the 800 Lite array, model 800 and not
                // lite gives the 800 array, any other model gives the 600 array.
                return object.checkModel(WYCASH_800) ? object.isLite() ? R.array.spinnerModelloFattura800Lite : R.array.spinnerModelloFattura800 : R.array.spinnerModelloFattura600;
            case PRO:
                return R.array.spinnerModelloFatturaPro;
            case WYCASH_100_1000:
                return R.array.spinnerModelloFatturaDCR;
            case TAO:
                return R.array.spinnerModelloFatturaTao;
            case WYCASH_130_1300:
                return R.array.spinnerModelloFatturaSerialeDCR;
            default:
                return R.array.spinnerModelloFattura;
        }
    }

    /**
     * Same selection as getArrayFattura, returning ECR spinner arrays; the 1300 case uses
     * spinnerModelloSerialEcr.
     */
    public static int getArrayEcr(ActivationObject object) {
        switch (wycashType()) {
            case EGO:
            case WYCASH_11_110:
                return R.array.spinnerModelloEcr110;
            case WYCASH_30_300:
                return R.array.spinnerModelloEcr300;
            case WYCASH_60_600:
                return object.checkModel(WYCASH_800) ? object.isLite() ? R.array.spinnerModelloEcr800Lite : R.array.spinnerModelloEcr800 : R.array.spinnerModelloEcr600;
            case PRO:
                return R.array.spinnerModelloEcrPro;
            case WYCASH_100_1000:
                return R.array.spinnerModelloEcrDCR;
            case TAO:
                return R.array.spinnerModelloEcrTao;
            case WYCASH_130_1300:
                return R.array.spinnerModelloSerialEcr;
            default:
                return R.array.spinnerModelloEcr;
        }
    }

    /**
     * Same selection as getArrayFattura, returning pre-bill spinner arrays.
     */
    public static int getArrayPreconto(ActivationObject object) {
        switch (wycashType()) {
            case EGO:
            case WYCASH_11_110:
                return R.array.spinnerModelloPreconto110;
            case WYCASH_30_300:
                return R.array.spinnerModelloPreconto300;
            case WYCASH_60_600:
                return object.checkModel(WYCASH_800) ? object.isLite() ? R.array.spinnerModelloPreconto800Lite : R.array.spinnerModelloPreconto800 : R.array.spinnerModelloPreconto600;
            case PRO:
                return R.array.spinnerModelloPrecontoPro;
            case WYCASH_100_1000:
                return R.array.spinnerModelloPrecontoDCR;
            case TAO:
                return R.array.spinnerModelloPrecontoTao;
            case WYCASH_130_1300:
                return R.array.spinnerModelloPrecontoSerialeDCR;
            default:
                return R.array.spinnerModelloPreconto;
        }
    }

    /**
     * For code 600 there is no lite check: the 800 model gets the generic order array and other
     * models get the 600 one.
     */
    public static int getArrayComanda(ActivationObject object) {
        switch (wycashType()) {
            case WYCASH_60_600:
                return object.checkModel(WYCASH_800) ? R.array.spinnerComande : R.array.spinnerComande600;
            case WYCASH_100_1000:
                return R.array.spinnerComandeDCR;
            case TAO:
                return R.array.spinnerComandeTao;
            default:
                return R.array.spinnerComande;
        }
    }

    /**
     * As in getArrayComanda, the 800 model on code 600 shares the generic delivery array.
     */
    public static int getArrayDelivery(ActivationObject object) {
        switch (wycashType()) {
            case WYCASH_60_600:
                return object.checkModel(WYCASH_800) ? R.array.spinnerModelloWydelivery : R.array.spinnerModelloWydelivery600;
            case WYCASH_100_1000:
                return R.array.spinnerModelloWydeliveryDcr;
            default:
                return R.array.spinnerModelloWydelivery;
        }
    }

    /**
     * Every getString and getInt on a key that is absent throws JSONException, so the response
     * must contain all the listed keys; only Versione, FineLicenzaFTService and FatturaOnClick are
     * optional.
     */
    public static ActivationObject createActivationBy(JSONObject jsonHome,
                                                      int tabaccoEnabled,
                                                      int modeActivation,
                                                      String serial,
                                                      String androidCode,
                                                      String fiscale) throws JSONException {
        /*-------- param from JsonResp --------*/
        int trial = jsonHome.getInt("Trial");
        // A missing Versione is replaced by a Base64-encoded default, so the decode below always
        // receives encoded text and the stored version keeps the encoded form.
        String version = jsonHome.has("Versione") ? jsonHome.getString("Versione") : Utils.base64Encode("0001527");
        String versione = Base64.decode(version);
        String modulesToken = jsonHome.getString("ModulesToken");
        String businessName = jsonHome.getString("BusinessName");
        String piva = jsonHome.getString("Piva");
        String cf = jsonHome.getString("Cf");
        String address = jsonHome.getString("Address");
        String zipCode = jsonHome.getString("Zipcode");
        String streetNumber = jsonHome.getString("StreetNumber");
        String phone = jsonHome.getString("Phone");
        String fax = jsonHome.getString("Fax");
        String editMail = jsonHome.getString("Email");
        String pec = jsonHome.getString("Pec");
        String province = jsonHome.getString("Province");
        String city = jsonHome.getString("City");
        String jsonFiscalSystem = jsonHome.getString("FiscalSystem");
        String modelEcr = jsonHome.getString("Model");
        /*-------- var --------*/
        VersioneType versioneType = VersioneType.byInt(Character.getNumericValue(versione.charAt(2)));
        // The stored password joins the modules token and the Android code with a dollar sign, for
        // example token "ab" and code "12" give "ab$12".
        final String password = modulesToken + "$" + androidCode;
        HashMap<Modules, LiveModules> modules = new HashMap<>();
        String currFiscalSystem;
        // isWycash returns true, so module licences are always built from the individual expiry
        // fields and the Modules-array branch is not taken.
        if (isWycash()) {
            String expKiosk = jsonHome.getString("FineLicenzaWykiosk");
            String expPay = jsonHome.getString("FineLicenzaWypay");
            String expRetail = jsonHome.getString("FineLicenza");
            String expStats = jsonHome.getString("FineLicenzaWystat");
            String expCloud = jsonHome.getString("FineLicenzaWycloud");
            String expDelivery = jsonHome.getString("FineLicenzaWydelivery");
            String expBackup = jsonHome.getString("FineLicenzaWybackup");
            String expFT = jsonHome.has("FineLicenzaFTService") ? jsonHome.getString("FineLicenzaFTService") : "";
            String user = "";
            String pass = "";
            // Without a FatturaOnClick object the credentials stay empty strings, and they are
            // still attached if an FT licence is present.
            if (jsonHome.has("FatturaOnClick")) {
                user = jsonHome.getJSONObject("FatturaOnClick").getString("uname");
                pass = jsonHome.getJSONObject("FatturaOnClick").getString("pname");
            }

            // Activation mode 1 licenses the restaurant module; any other value licenses retail,
            // both with the FineLicenza expiry.
            Modules currModule = modeActivation == 1 ? Modules.RISTO : Modules.RETAIL;
            modules.put(currModule, new LiveModules(currModule, expRetail));
            // FIDELITY is added only for the PRO version, while CASH_MONEY is always added; both
            // receive the same fixed far-future expiry.
            if (versioneType.equals(VersioneType.PRO)) {
                currModule = Modules.FIDELITY;
                modules.put(currModule, new LiveModules(currModule, "2500-12-31"));
            }
            currModule = Modules.CASH_MONEY;
            modules.put(currModule, new LiveModules(currModule, "2500-12-31"));

            // Online statistics need both a non-LITE version and a non-empty expiry; each optional
            // module after this one is added only when its expiry string is non-empty.
            if (!versioneType.equals(VersioneType.LITE) && !expStats.isEmpty()) {
                currModule = Modules.STATS_ONLINE;
                modules.put(currModule, new LiveModules(currModule, expStats));
            }
            if(!expDelivery.isEmpty()) {
                currModule = Modules.DELIVERY;
                modules.put(currModule, new LiveModules(currModule, expDelivery));
            }

            if(!expKiosk.isEmpty()) {
                currModule = Modules.KIOSK;
                modules.put(currModule, new LiveModules(currModule, expKiosk));
            }

            if(!expFT.isEmpty()){
                currModule = Modules.FATTURA;
                modules.put(currModule, new LiveModules(currModule, expFT));
                // The parameters are attached after put, so get returns the LiveModules just
                // stored under FATTURA.
                modules.get(currModule).addParam("username", user);
                modules.get(currModule).addParam("password", pass);
            }

            if(!expCloud.isEmpty()) {
                currModule = Modules.CLOUD;
                modules.put(currModule, new LiveModules(currModule, expCloud));
            }

            if(!expBackup.isEmpty()) {
                currModule = Modules.BACKUP;
                modules.put(currModule, new LiveModules(currModule, expBackup));
            }

            if(!expPay.isEmpty()) {
                currModule = Modules.CASH_PAYPOS;
                modules.put(currModule, new LiveModules(currModule, expPay));
            }

            // Tobacco depends on the caller's flag rather than the JSON, and gets the same fixed
            // far-future expiry.
            if(tabaccoEnabled == 1) {
                currModule = Modules.TABACCO;
                modules.put(currModule, new LiveModules(currModule, "2500-12-31"));
            }

        } else {
            // Each array entry names a module by code and gives its expiration date; a repeated
            // code replaces the earlier entry in the map.
            JSONArray mArray = jsonHome.getJSONArray("Modules");
            for (int c = 0; c < mArray.length(); c++) {
                JSONObject jsonMod = mArray.getJSONObject(c);
                Modules code = Modules.getModule(jsonMod.getString("code"));

                HashMap<String, String> param = new HashMap<>();
                // Credentials are read from settings only for modules whose hasParam is true;
                // others get an empty parameter map.
                if (code.hasParam() && (jsonMod.has("settings"))) {
                    param.put("username", jsonMod.getJSONObject("settings").getString("uname"));
                    param.put("password", jsonMod.getJSONObject("settings").getString("pname"));
                }

                modules.put(code, new LiveModules(code, param, jsonMod.getString("expirationDate")));
            }
            // FIDELITY and CASH_MONEY are guaranteed in this branch, added with the far-future
            // expiry only when the array did not supply them.
            if(!modules.containsKey(Modules.FIDELITY)) modules.put(Modules.FIDELITY, new LiveModules(Modules.FIDELITY, "2500-12-31"));
            if(!modules.containsKey(Modules.CASH_MONEY)) modules.put(Modules.CASH_MONEY, new LiveModules(Modules.CASH_MONEY, "2500-12-31"));
        }

        // The fiscal system from the JSON is used only if it is non-empty and the FATTURA module
        // was licensed; otherwise the caller's fiscale value is kept.
        currFiscalSystem = (!jsonFiscalSystem.isEmpty() && modules.containsKey(Modules.FATTURA)) ? jsonFiscalSystem : fiscale;

        /*----------- create object -----------*/
        return new ActivationObject(
                0,
                password,
                businessName,
                piva,
                cf,
                address,
                streetNumber,
                city,
                zipCode,
                province,
                109,
                currFiscalSystem,
                phone,
                fax,
                editMail,
                pec,
                serial,
                DateController.internTodayDate(),
                trial,
                version,
                "",
                "",
                modelEcr,
                modules);
    }
}
