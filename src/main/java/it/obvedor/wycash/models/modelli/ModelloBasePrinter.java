/*
 * Enumerates printer models with a description and a maker tag, and answers capability questions
 * about each by comparing ordinals against fixed sets of constants. The id is the ordinal, and a
 * model picked by index is turned into a constant by getPrinter: printerIdentifier chooses a
 * string-array resource from the usage type's TypeModelli and, for the 600 variants, from the
 * activation object, reads the entry at the index, and getPrinter matches that text against each
 * description. Several predicates build on others, so getRowSize and isFiscalPrinter follow any
 * change to isDcrFiscale, isServiceFiscale and isHydraDado.
 */
package it.obvedor.wycash.models.modelli;

import android.content.Context;

import it.obvedor.wycash.R;
import it.obvedor.wycash.models.activation.ActivationObject;
import it.obvedor.wycash.utils.DebugLogger;

public enum ModelloBasePrinter implements ModelloBase {
    /**
     * Declaration order matters: getId returns the ordinal and every predicate compares ordinals,
     * so inserting or moving a constant changes stored ids and capability answers.
     */
    NESSUNA("Nessuna","N"),
    AXONHYDRAIP("Axon Hydra/Dado","Axon"),
    HELIOS("Helios (Upgrade)","Axon"),
    EDOPLUS("EdoPlus (Upgrade)","Axon"),
    TERMICAAXON("Termica 80mm","EscPos"),
    AXONHYDRASERIALE("Wycash 1300 fiscale","Axon"),
    TERMICA600("Termica wycash 600","Axon"),
    TERMICA_TAO("Termica TAO","Olivetti"),
    TERMICA_DCR("Termica DCR","EscPos"),
    AXONSERVICE("Wycash 800 fiscale","Axon"),
    AXONSERVICE300("Wycash 300 fiscale","Axon"),
    AXONSERVICEAP100("Wycash interna fiscale","Axon"),
    OLIVETTI_EGO("EGO fiscale","Olivetti"),
    OLIVETTIPRINTO("Olivetti Printo","Axon"),
    OLIVETTI_PRO("PRO","Axon"),
    OLIVETTI_WS("Olivetti PRT88FX","Olivetti"),
    ;

    private final String desc;
    private final String produttore;

    ModelloBasePrinter(String desc,String produttore) {
        this.desc = desc;
        this.produttore=produttore;
    }

    /**
     * Only NESSUNA is unconfigured.
     */
    public boolean isConfigured() {
        return this.ordinal() != NESSUNA.ordinal();
    }
    public String getProduttore(){
        return produttore;
    }


    /**
     * True for AXONSERVICE, AXONSERVICE300, AXONSERVICEAP100 and OLIVETTI_PRO.
     */
    public boolean isServiceFiscale() {
         return (this.ordinal() == AXONSERVICE.ordinal()
                 || this.ordinal() == AXONSERVICE300.ordinal()
                 || this.ordinal() == AXONSERVICEAP100.ordinal()
                 || this.ordinal() == OLIVETTI_PRO.ordinal());
    }


    /**
     * The same four constants as isServiceFiscale, checked separately, so editing one list does
     * not change the other.
     */
    public boolean havePrinterDisplayLcd() {
        return (this.ordinal()==AXONSERVICE.ordinal()||this.ordinal()==AXONSERVICE300.ordinal() || this.ordinal()==AXONSERVICEAP100.ordinal() || this.ordinal()==OLIVETTI_PRO.ordinal());
    }

    /**
     * True for AXONHYDRAIP and OLIVETTIPRINTO; isGestioneAccodamento, getRowSize and
     * isFiscalPrinter rely on this pair.
     */
    public boolean isHydraDado(){
        return this.ordinal() == AXONHYDRAIP.ordinal()|| this.ordinal() == OLIVETTIPRINTO.ordinal();
    }

    /**
     * The isServiceFiscale set plus OLIVETTIPRINTO.
     */
    public boolean isXml11(){
        return (this.ordinal() == AXONSERVICE300.ordinal() ||this.ordinal() == OLIVETTIPRINTO.ordinal()||this.ordinal() == AXONSERVICE.ordinal() ||  this.ordinal() == AXONSERVICEAP100.ordinal() ||this.ordinal() == OLIVETTI_PRO.ordinal());

    }
    /**
     * Nine constants: the isHydraDado pair, AXONHYDRASERIALE, the four isServiceFiscale models,
     * HELIOS and EDOPLUS; the thermal models, OLIVETTI_EGO and OLIVETTI_WS give false.
     */
    public boolean isAxonFiscal(){
        return this.ordinal() == AXONHYDRAIP.ordinal()|| this.ordinal() == OLIVETTIPRINTO.ordinal() ||
                this.ordinal() == AXONHYDRASERIALE.ordinal() || this.ordinal() == AXONSERVICE.ordinal() ||
                this.ordinal() == AXONSERVICE300.ordinal() || this.ordinal() == AXONSERVICEAP100.ordinal() ||this.ordinal() == OLIVETTI_PRO.ordinal() || this.ordinal() == HELIOS.ordinal() || this.ordinal() == EDOPLUS.ordinal();
    }

    /**
     * Delegates to isHydraDado, so queueing follows exactly that pair.
     */
    public boolean isGestioneAccodamento() {
        return isHydraDado();
    }

    /**
     * Written as exclusions: every model except AXONHYDRASERIALE, AXONSERVICE and OLIVETTIPRINTO
     * is slow, including NESSUNA and any constant added later.
     */
    public boolean isSlowMode() {
        return this.ordinal()!=AXONHYDRASERIALE.ordinal() && this.ordinal()!=AXONSERVICE.ordinal() && this.ordinal()!=OLIVETTIPRINTO.ordinal();
    }

    public boolean isFiscalEgo() {
        return this.ordinal() ==  OLIVETTI_EGO.ordinal();
    }

    /**
     * Only AXONHYDRASERIALE counts; getRowSize and isFiscalPrinter reuse this check.
     */
    public boolean isDcrFiscale() {
        return this.ordinal()== AXONHYDRASERIALE.ordinal();
    }

    /**
     * Checks run in order and the first match wins, which matters because OLIVETTI_PRO is also a
     * service model: it stops at the 48 branch before reaching the 32 one. Traced: OLIVETTI_WS 44,
     * OLIVETTI_EGO 29, AXONHYDRASERIALE, AXONHYDRAIP, OLIVETTIPRINTO and OLIVETTI_PRO 48, HELIOS
     * and EDOPLUS 32, the other service models 32, TERMICAAXON 42, and NESSUNA, TERMICA600,
     * TERMICA_TAO and TERMICA_DCR fall through to the final 44.
     */
    public int getRowSize() {
        if(this.ordinal()==OLIVETTI_WS.ordinal()){
            return 44;
        }else
        if (this.ordinal()==OLIVETTI_EGO.ordinal()) {
            return 29;
        }
        else if (isDcrFiscale() || isHydraDado() || this.ordinal()==OLIVETTI_PRO.ordinal() ) {
            return 48;
        }
        else if (this.ordinal() ==HELIOS.ordinal() || this.ordinal()==EDOPLUS.ordinal() ) {
            return 32;
        }
        else if (isServiceFiscale()) {
            return 32;
        }
        else if(this.ordinal()==TERMICAAXON.ordinal()){
            return 42;
        }
        return 44;
    }


    /**
     * Eleven constants: the isDcrFiscale, isServiceFiscale and isHydraDado sets plus HELIOS,
     * EDOPLUS, OLIVETTI_WS and OLIVETTI_EGO; NESSUNA and the four thermal models give false.
     */
    public boolean isFiscalPrinter() {
        return isDcrFiscale() || isServiceFiscale() || isHydraDado() || this.ordinal() == HELIOS.ordinal() || this.ordinal() == EDOPLUS.ordinal() ||this.ordinal()==OLIVETTI_WS.ordinal()||this.ordinal()==OLIVETTI_EGO.ordinal() || this.ordinal() == OLIVETTIPRINTO.ordinal();
    }


    public boolean isPrinter600() {
        return this.ordinal()==TERMICA600.ordinal();
    }

    /**
     * The four thermal models, which are the constants isFiscalPrinter leaves out apart from
     * NESSUNA.
     */
    public boolean isTermic() {
        return this.ordinal()==TERMICA600.ordinal() || this.ordinal()==TERMICA_DCR.ordinal()|| this.ordinal()==TERMICAAXON.ordinal()|| this.ordinal()==TERMICA_TAO.ordinal();
    }


    /**
     * Ids run 0 to 15 in declaration order and are not stored separately.
     */
    @Override
    public int getId() {
        return this.ordinal();
    }

    @Override
    public String getDescrizione() {
        return this.desc;
    }

    /**
     * True for TERMICAAXON, HELIOS, AXONHYDRAIP, EDOPLUS, OLIVETTIPRINTO and OLIVETTI_WS.
     */
    public boolean needIp() {
        return  this.ordinal() == TERMICAAXON.ordinal()
                || this.ordinal() == HELIOS.ordinal()
                || this.ordinal() == AXONHYDRAIP.ordinal()
                || this.ordinal() == EDOPLUS.ordinal()
                || this.ordinal() == OLIVETTIPRINTO.ordinal()
                || this.ordinal() == OLIVETTI_WS.ordinal();
    }

    public boolean haveLoghi() {
        return this.ordinal() == TERMICAAXON.ordinal()|| this.ordinal() == TERMICA_DCR.ordinal();
    }

    /**
     * Only TERMICA_TAO and TERMICA_DCR, so TERMICA_DCR is the one model that also has logos.
     */
    public boolean isStampaOnBackGround() {
        return this.ordinal() == TERMICA_TAO.ordinal()|| this.ordinal() == TERMICA_DCR.ordinal();
    }

    /**
     * Resolution goes through text, not position: the resource entry at index modello must equal a
     * constant's description exactly, case and parenthesised suffix included. Any mismatch, and
     * any failure inside printerIdentifier, ends as NESSUNA, so the result is never null.
     */
    public static ModelloBasePrinter getPrinter(Context context, TypePrinter typePrinter, int modello, ActivationObject activationObject) {
        String modelloPrinter = printerIdentifier(context, typePrinter,modello,activationObject);
        for(ModelloBasePrinter modelloBasePrinter: ModelloBasePrinter.values()){
            if(modelloBasePrinter.getDescrizione().equals(modelloPrinter)) return modelloBasePrinter;
        }

        return NESSUNA;
    }

    /**
     * The usage type is first mapped to a TypeModelli, which picks the string-array resource; for
     * the 600 variants activationObject.checkModel chooses between the plain list and the 600 one,
     * and for the ECR, PRECONTO and FATTURA 600 variants isLite also picks a lite list. Types
     * without a case, such as ECREGO, PRECONTOEGO and FATTURAEGO, skip the switch and reach the
     * empty-string return.
     */
    private static String printerIdentifier(Context context, TypePrinter printer, int modello, ActivationObject activationObject){
        try {
            switch (printer.getModelli()) {
                case DELIVERY:
                    return context.getResources().getStringArray(R.array.spinnerModelloWydelivery)[modello];
                case DELIVERY600:
                    if(activationObject.checkModel("Wycash800")){
                        return context.getResources().getStringArray(R.array.spinnerModelloWydelivery)[modello];
                    }else{
                        return context.getResources().getStringArray(R.array.spinnerModelloWydelivery600)[modello];
                    }

                case DELIVERYDCR:
                    return context.getResources().getStringArray(R.array.spinnerModelloWydeliveryDcr)[modello];
                case COMANDA:
                    return context.getResources().getStringArray(R.array.spinnerComande)[modello];
                case COMANDA600:
                    if(activationObject.checkModel("Wycash800")){
                        return context.getResources().getStringArray(R.array.spinnerComande)[modello];
                    }else{
                        return context.getResources().getStringArray(R.array.spinnerComande600)[modello];
                    }

                case COMANDADCR:
                    return context.getResources().getStringArray(R.array.spinnerComandeDCR)[modello];
                case COMANDATAO:
                    return context.getResources().getStringArray(R.array.spinnerComandeTao)[modello];
                case ECR:
                    return context.getResources().getStringArray(R.array.spinnerModelloEcr)[modello];
                case ECRDCR:
                    return context.getResources().getStringArray(R.array.spinnerModelloEcrDCR)[modello];

                case ECRTAO:
                    return context.getResources().getStringArray(R.array.spinnerModelloEcrTao)[modello];
                case ECRSERIALDCR:
                    return context.getResources().getStringArray(R.array.spinnerModelloSerialEcr)[modello];

                case ECR600:
                    if(activationObject.checkModel("Wycash800")){
                        if(activationObject.isLite()){
                            return context.getResources().getStringArray(R.array.spinnerModelloEcr800Lite)[modello];
                        }else{
                            return context.getResources().getStringArray(R.array.spinnerModelloEcr800)[modello];
                        }

                    }else{
                        return context.getResources().getStringArray(R.array.spinnerModelloEcr600)[modello];
                    }

                case ECR300:
                    return context.getResources().getStringArray(R.array.spinnerModelloEcr300)[modello];

                case ECRPRO:
                    return context.getResources().getStringArray(R.array.spinnerModelloEcrPro)[modello];
                case ECR110:
                    return context.getResources().getStringArray(R.array.spinnerModelloEcr110)[modello];

                case PRECONTO:
                    return context.getResources().getStringArray(R.array.spinnerModelloPreconto)[modello];
                case PRECONTODCR:
                    return context.getResources().getStringArray(R.array.spinnerModelloPrecontoDCR)[modello];
                case PRECONTO600:
                    if(activationObject.checkModel("Wycash800")){
                        if(activationObject.isLite()){
                            return context.getResources().getStringArray(R.array.spinnerModelloPreconto800Lite)[modello];
                        }else{
                            return context.getResources().getStringArray(R.array.spinnerModelloPreconto800)[modello];
                        }

                    }else{
                        return context.getResources().getStringArray(R.array.spinnerModelloPreconto600)[modello];
                    }

                case PRECONTO300:
                    return context.getResources().getStringArray(R.array.spinnerModelloPreconto300)[modello];
                case PRECONTOPRO:
                    return context.getResources().getStringArray(R.array.spinnerModelloPrecontoPro)[modello];
                case PRECONTO110:
                    return context.getResources().getStringArray(R.array.spinnerModelloFattura110)[modello];
                case PRECONTOTAO:
                    return context.getResources().getStringArray(R.array.spinnerModelloPrecontoTao)[modello];
                case PRECONTOSERIALDCR:
                    return context.getResources().getStringArray(R.array.spinnerModelloPrecontoSerialeDCR)[modello];

                case FATTURATAO:
                    return context.getResources().getStringArray(R.array.spinnerModelloFatturaTao)[modello];
                case FATTURA:
                    return context.getResources().getStringArray(R.array.spinnerModelloFattura)[modello];
                case FATTURASERIALDCR:
                    return context.getResources().getStringArray(R.array.spinnerModelloFatturaSerialeDCR)[modello];
                case FATTURADCR:
                    return context.getResources().getStringArray(R.array.spinnerModelloFatturaDCR)[modello];
                case FATTURA600:
                    if(activationObject.checkModel("Wycash800")){
                        if(activationObject.isLite()){
                            return context.getResources().getStringArray(R.array.spinnerModelloFattura800Lite)[modello];
                        }else{
                            return context.getResources().getStringArray(R.array.spinnerModelloFattura800)[modello];
                        }
                    }else{
                        return context.getResources().getStringArray(R.array.spinnerModelloFattura600)[modello];
                    }
                case FATTURA300:

                    return context.getResources().getStringArray(R.array.spinnerModelloFattura300)[modello];

                case FATTURAPRO:
                    return context.getResources().getStringArray(R.array.spinnerModelloFatturaPro)[modello];
                case FATTURA110:
                    return context.getResources().getStringArray(R.array.spinnerModelloFattura110)[modello];

                }
        }
        catch (Exception e) {
           // An index out of range, a missing resource or a null argument that gets dereferenced
           // (e.g. a null activationObject on a 600 branch) is logged here and yields the
           // empty-string result.
           DebugLogger.getInstance().writeException(e);
        }
        return "";
    }

    /**
     * Uses equals rather than produttore, so only OLIVETTI_EGO and OLIVETTI_WS give true;
     * TERMICA_TAO, with the same maker tag, does not.
     */
    public boolean isOlivetti() {
        return equals(OLIVETTI_EGO) || equals(OLIVETTI_WS);
    }

    /**
     * Printers report no fixed port; the value is always 0.
     */
    @Override
    public int getPorta() {
        return 0;
    }
}
