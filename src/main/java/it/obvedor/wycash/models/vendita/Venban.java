/*
 * Mutable record of one Venban: number, points, payment type and the ten paga amounts, totals,
 * dates kept as strings, table and room ids, closure data, custom payments and notes. Both
 * constructors end in the second one, which turns each int flag into a boolean by testing equality
 * with 1 and fills the three description strings with empty text. Most fields have a plain getter
 * and setter with no validation or cross-field checks, so keeping totals and paga amounts
 * consistent is left to callers. tipoTavolo and idFidelity have only getters.
 */
package it.obvedor.wycash.models.vendita;

import it.obvedor.wycash.models.Nota;

import java.util.ArrayList;

public class Venban {

    /**
     * String codes exposed for other code to compare against; nothing in this class reads them.
     */
    public final static String TIPO_SCONTRINO = "SC";
    public final static String TIPO_VENBAN_FATTURA = "FT";
    public final static String TIPO_VEN_ANNULLATO = "AN";
    public final static String TIPO_GEST_ANNULLATO = "ANG";
    public final static String TIPO_MOVIMENTO_GESTIONALE = "MVG";
    public final static String TIPO_MOVIMENTO_TRASFERIMENTO = "MVT";
    public final static String TIPO_CONTO_ROMANA = "RC";

    /**
     * Int codes, also not referenced inside this class; the values are 1 to 8, then 10 and 11,
     * with no constant for 9.
     */
    public final static int CONTANTI = 1;
    public final static int CARTE = 2;
    public final static int ASSEGNI = 3;
    public final static int CREDITO = 4;
    public final static int PAGA5 = 5;
    public final static int PAGA6 = 6;
    public final static int PAGA7 = 7;
    public final static int PAGA8 = 8;
    public final static int ALTRO = 10;
    public final static int MISTO = 11;

    private long id;
    private int numero;
    private int puntiPresi;
    private int puntiUsati;
    /**
     * Stored exactly as given; neither the constructor nor the setter checks it against the
     * constants above.
     */
    private int tipoPagamento;
    /**
     * paga1 to paga10 are independent amounts; nothing here sums them or compares them with totale
     * or totaleScontato.
     */
    private double paga1;
    private double paga2;
    private double paga3;
    private double paga4;
    private double paga5;
    private double paga6;
    private double paga7;
    private double paga8;
    private double paga9;
    private double paga10;
    private int idCassiere;
    private String data;
    private String fidelity;
    private String dataIns;
    private String dataVar;
    private double totalePezzi;
    private double totale;
    private int nConto;
    /**
     * Filled from an int in the constructor, where only 1 becomes true.
     */
    private boolean completed;
    private String tipoMovimento;
    private String scontrinoParlante;
    private double totaleScontato;
    private boolean fiscaleStampato;
    private long idCliente;
    private int idTavolo;
    private int idSala;
    /**
     * Not set by either constructor, so it starts false; it is read and written only through
     * isChecked and setChecked.
     */
    private boolean isChecked;
    private int rfPrinted;
    /**
     * Plain string, not derived from or checked against any other field.
     */
    private String matricola;
    private int zClosure;
    private double pagaResoMerce;
    private long idOrdineWydelivery;
    /**
     * The constructor and setter store the caller's list itself, so later changes to that list
     * show through this object, and the field may be null if null was passed.
     */
    private ArrayList<VenbanPayments> customPayments;
    private boolean segueFattura;
    private boolean fatturato;

    /**
     * Not set by either constructor, so it is null until setNotaScontrinos is called.
     */
    private ArrayList<Nota> notas;
    private String descTavolo;
    private String tipoTavolo;
    private String descSala;
    private String descCassiere;
    /**
     * Like tipoTavolo, set only by the constructor; neither field has a setter.
     */
    private long idFidelity;

    /**
     * False after construction; only setSync changes it.
     */
    private boolean sync;


    /**
     * Builds a Venban with id 0 by delegating to the full constructor. segueFattura goes over as 1
     * or 0 and comes back unchanged (true becomes 1, then true again). fatturato is always passed
     * as 0, so an object built here starts with isFatturato false.
     */
    public Venban(int numero, int puntiPresi, int puntiUsati, int tipoPagamento, double paga1, double paga2, double paga3, double paga4,
                  double paga5, double paga6, double paga7, double paga8, double paga9, double paga10, int idCassiere, String data,
                  String fidelity, String dataIns, String dataVar, double totalePezzi, double totale,
                  int nConto, int completed, String tipoMovimento, String scontrinoParlante,
                  double totaleScontato,int fiscaleStampato, long idCliente,int idTavolo,int idSala, int rfPrinted,
                  String matricola, int zClosure, double pagaResoMerce, long idOrdineWydelivery,
                  ArrayList<VenbanPayments> customPayments, boolean segueFattura, String tipoTavolo, long idFidelity)    {
        this(0, numero, puntiPresi, puntiUsati, tipoPagamento, paga1, paga2, paga3, paga4, paga5, paga6, paga7, paga8,
                paga9, paga10, idCassiere, data, fidelity, dataIns, dataVar, totalePezzi, totale, nConto, completed,
                tipoMovimento, scontrinoParlante, totaleScontato, fiscaleStampato, idCliente, idTavolo, idSala,
                rfPrinted, matricola, zClosure, pagaResoMerce, idOrdineWydelivery, customPayments,
                segueFattura ? 1 : 0, 0,
                tipoTavolo, idFidelity);
    }

    /**
     * Takes completed, fiscaleStampato, segueFattura and fatturato as ints and turns each into a
     * boolean with == 1. For example, 1 gives true, while 0, 2 or -1 all give false. The other
     * arguments are stored as given, without range or null checks.
     */
    public Venban(long id, int numero, int puntiPresi, int puntiUsati, int tipoPagamento, double paga1, double paga2, double paga3, double paga4,
                  double paga5, double paga6, double paga7, double paga8, double paga9, double paga10, int idCassiere, String data,
                  String fidelity, String dataIns, String dataVar, double totalePezzi, double totale,
                  int nConto, int completed, String tipoMovimento, String scontrinoParlante,
                  double totaleScontato,int fiscaleStampato, long idCliente,int idTavolo,int idSala, int rfPrinted,
                  String matricola, int zClosure, double pagaResoMerce, long idOrdineWydelivery,
                  ArrayList<VenbanPayments> customPayments, int segueFattura, int fatturato, String tipoTavolo,
                  long idFidelity) {
        this.id = id;
        this.numero = numero;
        this.puntiPresi = puntiPresi;
        this.puntiUsati = puntiUsati;
        this.tipoPagamento = tipoPagamento;
        this.paga1 = paga1;
        this.paga2 = paga2;
        this.paga3 = paga3;
        this.paga4 = paga4;
        this.paga5 = paga5;
        this.paga6 = paga6;
        this.paga7 = paga7;
        this.paga8 = paga8;
        this.paga9 = paga9;
        this.paga10 = paga10;
        this.idCassiere = idCassiere;
        this.data = data;
        this.fidelity = fidelity;
        this.dataIns = dataIns;
        this.dataVar = dataVar;
        this.totalePezzi = totalePezzi;
        this.totale = totale;
        this.nConto = nConto;
        this.completed = completed ==1;
        this.tipoMovimento = tipoMovimento;
        this.scontrinoParlante = scontrinoParlante;
        this.totaleScontato = totaleScontato;
        this.fiscaleStampato = fiscaleStampato == 1;
        this.idCliente = idCliente;
        this.idTavolo = idTavolo;
        this.idSala = idSala;
        this.rfPrinted = rfPrinted;
        this.matricola = matricola;
        this.zClosure = zClosure;
        this.pagaResoMerce = pagaResoMerce;
        this.idOrdineWydelivery = idOrdineWydelivery;
        this.customPayments = customPayments;
        this.segueFattura = segueFattura == 1;
        this.fatturato = fatturato == 1;
        // descTavolo, descSala and descCassiere start as empty strings rather than null, so they
        // can be read before their setters run.
        this.descTavolo="";
        this.tipoTavolo=tipoTavolo;
        this.descSala="";
        this.descCassiere="";
        this.idFidelity=idFidelity;

        sync = false;
    }

    public boolean isSegueFattura() {
        return segueFattura;
    }

    public void setSegueFattura(boolean segueFattura) {
        this.segueFattura = segueFattura;
    }


    /**
     * Returns the stored list, not a copy, so edits made through it change this object's payments.
     */
    public ArrayList<VenbanPayments> getCustomPayments() {
        return customPayments;
    }

    public void setCustomPayments(ArrayList<VenbanPayments> customPayments) {
        this.customPayments = customPayments;
    }


    public long getIdOrdineWydelivery() {
        return idOrdineWydelivery;
    }

    public void setIdOrdineWydelivery(long idOrdineWydelivery) {
        this.idOrdineWydelivery = idOrdineWydelivery;
    }

    /**
     * Boolean getters here mix naming styles: getSync, getCompleted and getFiscaleStampato use
     * get, while isSegueFattura, isFatturato and isChecked use is. Callers must use these exact
     * names.
     */
    public boolean getSync() {
        return sync;
    }

    public void setSync(boolean sync) {
        this.sync = sync;
    }

    public boolean isFatturato() {
        return fatturato;
    }

    public void setFatturato(boolean fatturato) {
        this.fatturato = fatturato;
    }

    public double getPagaResoMerce() {
        return pagaResoMerce;
    }

    public void setPagaResoMerce(double pagaResoMerce) {
        this.pagaResoMerce = pagaResoMerce;
    }

    public String getMatricola() {
        return matricola;
    }

    public void setMatricola(String matricola) {
        this.matricola = matricola;
    }

    /**
     * The lower-case z after get follows the field name zClosure; callers use this exact spelling.
     */
    public int getzClosure() {
        return zClosure;
    }

    public void setzClosure(int zClosure) {
        this.zClosure = zClosure;
    }

    /**
     * Kept as an int, unlike the flags converted to booleans in the constructor, so whatever int
     * was stored is returned unchanged.
     */
    public int getRfPrinted() {
        return rfPrinted;
    }

    public void setRfPrinted(int rfPrinted) {
        this.rfPrinted = rfPrinted;
    }

    public int getIdTavolo() {
        return idTavolo;
    }

    public void setIdTavolo(int idTavolo) {
        this.idTavolo = idTavolo;
    }

    public int getIdSala() {
        return idSala;
    }

    public void setIdSala(int idSala) {
        this.idSala = idSala;
    }

    public long getIdCliente() {
        return idCliente;
    }

    public void setIdCliente(long idCliente) {
        this.idCliente = idCliente;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    public boolean getFiscaleStampato() {
        return fiscaleStampato;
    }

    public void setFiscaleStampato(boolean fiscaleStampato) {
        this.fiscaleStampato = fiscaleStampato;
    }

    public double getTotaleScontato() {
        return totaleScontato;
    }

    public void setTotaleScontato(double totaleScontato) {
        this.totaleScontato = totaleScontato;
    }

    public String getScontrinoParlante() {
        return scontrinoParlante;
    }

    public void setScontrinoParlante(String scontrinoParlante) {
        this.scontrinoParlante = scontrinoParlante;
    }

    public String getTipoMovimento() {
        return tipoMovimento;
    }

    public void setTipoMovimento(String tipoMovimento) {
        this.tipoMovimento = tipoMovimento;
    }

    public boolean getCompleted() {
        return completed;
    }

    public void setCompleted(boolean completed) {
        this.completed = completed;
    }

    /**
     * Uses a capital N after get, while the field is nConto.
     */
    public int getNConto() {
        return nConto;
    }

    public void setNConto(int nConto) {
        this.nConto = nConto;
    }

    /**
     * Zero when the first constructor was used, until setId assigns a value.
     */
    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getNumero() {
        return numero;
    }

    public void setNumero(int numero) {
        this.numero = numero;
    }

    public int getPuntiPresi() {
        return puntiPresi;
    }

    public void setPuntiPresi(int puntiPresi) {
        this.puntiPresi = puntiPresi;
    }

    public int getPuntiUsati() {
        return puntiUsati;
    }

    public void setPuntiUsati(int puntiUsati) {
        this.puntiUsati = puntiUsati;
    }

    public int getTipoPagamento() {
        return tipoPagamento;
    }

    public void setTipoPagamento(int tipoPagamento) {
        this.tipoPagamento = tipoPagamento;
    }

    public double getPaga1() {
        return paga1;
    }

    public void setPaga1(double paga1) {
        this.paga1 = paga1;
    }

    public double getPaga2() {
        return paga2;
    }

    public void setPaga2(double paga2) {
        this.paga2 = paga2;
    }

    public double getPaga3() {
        return paga3;
    }

    public void setPaga3(double paga3) {
        this.paga3 = paga3;
    }

    public double getPaga4() {
        return paga4;
    }

    public void setPaga4(double paga4) {
        this.paga4 = paga4;
    }

    public double getPaga5() {
        return paga5;
    }

    public void setPaga5(double paga5) {
        this.paga5 = paga5;
    }

    public double getPaga6() {
        return paga6;
    }

    public void setPaga6(double paga6) {
        this.paga6 = paga6;
    }

    public double getPaga7() {
        return paga7;
    }

    public void setPaga7(double paga7) {
        this.paga7 = paga7;
    }

    public double getPaga8() {
        return paga8;
    }

    public void setPaga8(double paga8) {
        this.paga8 = paga8;
    }

    public double getPaga9() {
        return paga9;
    }

    public void setPaga9(double paga9) {
        this.paga9 = paga9;
    }

    public double getPaga10() {
        return paga10;
    }

    public void setPaga10(double paga10) {
        this.paga10 = paga10;
    }

    public int getIdCassiere() {
        return idCassiere;
    }

    public void setIdCassiere(int idCassiere) {
        this.idCassiere = idCassiere;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getFidelity() {
        return fidelity;
    }

    public void setFidelity(String fidelity) {
        this.fidelity = fidelity;
    }

    public String getDataIns() {
        return dataIns;
    }

    public void setDataIns(String dataIns) {
        this.dataIns = dataIns;
    }

    public String getDataVar() {
        return dataVar;
    }

    public void setDataVar(String dataVar) {
        this.dataVar = dataVar;
    }

    public double getTotalePezzi() {
        return totalePezzi;
    }

    public void setTotalePezzi(double totalePezzi) {
        this.totalePezzi = totalePezzi;
    }

    /**
     * Returned as stored, with no rounding; VenbanPayments, by contrast, rounds its total on read.
     */
    public double getTotale() {
        return totale;
    }

    public void setTotale(double totale) {
        this.totale = totale;
    }

    /**
     * Reads the notas field; its setter is named setNotaScontrinos, so the pair does not share one
     * property name. Returns null until that setter has run.
     */
    public ArrayList<Nota> getNoteScontrino() {
        return notas;
    }

    public void setNotaScontrinos(ArrayList<Nota> notas) {
        this.notas = notas;
    }

    /**
     * Empty after construction unless setDescTavolo was called; the constructor never derives it
     * from idTavolo.
     */
    public String getDescTavolo() {
        return descTavolo;
    }

    public void setDescTavolo(String descTavolo) {
        this.descTavolo = descTavolo;
    }

    public String getDescSala() {
        return descSala;
    }

    public void setDescSala(String descSala) {
        this.descSala = descSala;
    }

    public String getDescCassiere() {
        return descCassiere;
    }

    public void setDescCassiere(String descCassiere) {
        this.descCassiere = descCassiere;
    }

    /**
     * No matching setter exists, so the value can only come from the constructor.
     */
    public String getTipoTavolo() {
        return tipoTavolo;
    }

    public long getIdFidelity() {
        return idFidelity;
    }
}
