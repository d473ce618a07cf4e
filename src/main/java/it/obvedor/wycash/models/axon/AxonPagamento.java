package it.obvedor.wycash.models.axon;

import lombok.EqualsAndHashCode;

/**
 * Payment row of the Axon fiscal printer. pagamento is the app's payment kind (0 cash,
 * 1 electronic, 2 discount, 3/4 credit of goods/services, 5 invoice follows, 7 not paid...);
 * the printer stores it as a type plus a not-paid sub type, see getTipoPagamento.
 */
@EqualsAndHashCode // the screens compare a row read from the printer with the one on screen
public class AxonPagamento {

    private final int row;
    private final int pagamento;
    private final int posTipo;
    private final int codDM;
    private final String descrizione;
    private final String descrizioneBreve;
    private final boolean flag1;
    private final boolean flag2;
    private final boolean flag3;
    private final boolean flag4;
    private final boolean flag5;
    private final boolean flag6;
    private final boolean flag7;
    private final boolean flag8;
    private final boolean flagAttivo;

    public AxonPagamento(int row, int pagamento, int posTipo, int codDM, String descrizione, String descrizioneBreve, boolean flag1, boolean flag2, boolean flag3, boolean flag4, boolean flag5, boolean flag6, boolean flag7, boolean flag8, boolean flagAttivo) {
        this.row = row;
        this.pagamento = pagamento;
        this.posTipo = posTipo;
        this.codDM = codDM;
        this.descrizione = descrizione;
        this.descrizioneBreve = descrizioneBreve;
        this.flag1 = flag1;
        this.flag2 = flag2;
        this.flag3 = flag3;
        this.flag4 = flag4;
        this.flag5 = flag5;
        this.flag6 = flag6;
        this.flag7 = flag7;
        this.flag8 = flag8;
        this.flagAttivo = flagAttivo;
    }

    /**
     * Flags as read from the printer: 1 is on.
     */
    public AxonPagamento(int row, int pagamento, int posTipo, int codDM, String descrizione, String descrizioneBreve, int flag1, int flag2, int flag3, int flag4, int flag5, int flag6, int flag7, int flag8, int flagAttivo) {
        this(row, pagamento, posTipo, codDM, descrizione, descrizioneBreve, flag1 == 1, flag2 == 1, flag3 == 1, flag4 == 1, flag5 == 1, flag6 == 1, flag7 == 1, flag8 == 1, flagAttivo == 1);
    }

    public int getRow() {
        return row;
    }

    public int getPagamento() {
        return pagamento;
    }

    public int getPosTipo() {
        return posTipo;
    }

    public int getCodDM() {
        return codDM;
    }

    public String getDescrizione() {
        return descrizione;
    }

    public String getDescrizioneBreve() {
        return descrizioneBreve;
    }

    public boolean isFlag1() {
        return flag1;
    }

    public boolean isFlag2() {
        return flag2;
    }

    public boolean isFlag3() {
        return flag3;
    }

    public boolean isFlag4() {
        return flag4;
    }

    public boolean isFlag5() {
        return flag5;
    }

    public boolean isFlag6() {
        return flag6;
    }

    public boolean isFlag7() {
        return flag7;
    }

    public boolean isFlag8() {
        return flag8;
    }

    public boolean isFlagAttivo() {
        return flagAttivo;
    }

    public String isFlag1ToString() {
        return flag1 ? "1" : "0";
    }

    public String isFlag2ToString() {
        return flag2 ? "1" : "0";
    }

    public String isFlag3ToString() {
        return flag3 ? "1" : "0";
    }

    public String isFlag4ToString() {
        return flag4 ? "1" : "0";
    }

    public String isFlag5ToString() {
        return flag5 ? "1" : "0";
    }

    public String isFlag6ToString() {
        return flag6 ? "1" : "0";
    }

    public String isFlag7ToString() {
        return flag7 ? "1" : "0";
    }

    public String isFlagAttivoToString() {
        return flagAttivo ? "1" : "0";
    }

    /**
     * The printer's payment type: kinds 3 and 4 are its type 2, kind 2 its type 3; the others
     * are the same number.
     */
    public int getTipoPagamento() {
        switch (pagamento) {
            case 2:
                return 3;
            case 3:
            case 4:
                return 2;
            default:
                return pagamento;
        }
    }

    /**
     * The printer's not-paid sub type: 0 for kind 3, 1 for kind 4, else 0.
     */
    public int getTipoPagamentoNR() {
        return pagamento == 3 || pagamento == 4 ? pagamento - 3 : 0;
    }

}
