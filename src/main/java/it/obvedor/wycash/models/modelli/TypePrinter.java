/*
 * Names the uses a printer can serve and maps each to a TypeModelli variant, which
 * ModelloBasePrinter uses to pick the resource list of selectable printer models. The variant is
 * whatever the matching WycashModels getter returns.
 */
package it.obvedor.wycash.models.modelli;

import it.obvedor.wycash.models.WycashModels;

public enum TypePrinter {
    COMANDE,
    WYDELIVERY,
    PRECONTO,
    ECR,
    FATTURA,
    GESTIONALE,
    ACCONTO,
    ;

    public enum TypeModelli {
        ECR,
        ECRSERIALDCR,
        ECRTAO,
        ECREGO,
        ECRDCR,
        ECR600,
        ECR300,
        ECR110,
        ECRPRO,
        PRECONTO,
        PRECONTOSERIALDCR,
        PRECONTOTAO,
        PRECONTODCR,
        PRECONTO600,
        PRECONTO300,
        PRECONTOEGO,
        PRECONTO110,
        PRECONTOPRO,
        FATTURA,
        FATTURASERIALDCR,
        FATTURATAO,
        FATTURADCR,
        FATTURA600,
        FATTURA300,
        FATTURAEGO,
        FATTURA110,
        FATTURAPRO,
        COMANDA,
        COMANDADCR,
        COMANDATAO,
        COMANDA600,
        DELIVERY,
        DELIVERYDCR,
        DELIVERY600,
    }

    /**
     * COMANDE, WYDELIVERY, PRECONTO and FATTURA each have their own getter; ECR, GESTIONALE and
     * ACCONTO all go to getModelliEcr.
     */
    public TypeModelli getModelli() {
        switch (this){
            case COMANDE: return WycashModels.getModelliComanda();
            case WYDELIVERY: return WycashModels.getModelliDelivery();
            case PRECONTO: return WycashModels.getModelliPreconto();
            case FATTURA: return WycashModels.getModelliFattura();
            case ECR:
            default:
                return WycashModels.getModelliEcr();
        }
    }
}
