/*
 * Models one invoice record as a mutable bean holding identifiers, numbering, amounts, payment
 * terms, customer and the fields that track its submission state (statoInvioSdi, erroriSdi, idSdi,
 * statoConservazioneSdi). Every constructor funnels into the full one, and the shorter ones fill
 * omitted values with 0, empty strings or a null cliente. A copy constructor rebuilds another
 * instance through its getters. Beyond plain accessors, isSend decides from vrid, idSdi and the
 * activation's invoice mode whether the invoice counts as sent, getListOfVenbanIdAsArray parses a
 * JSON list of ids, and isOldOf12Day compares the date against twelve days ago.
 */
package it.obvedor.wycash.models.ftpa;

import it.brasabex.utilslibrary.DateController;
import it.obvedor.wycash.models.activation.ActivationObject;
import it.obvedor.wycash.models.customer.Cliente;
import it.obvedor.wycash.models.customer.Destinazione;
import it.obvedor.wycash.utils.DebugLogger;

import java.text.ParseException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class Fattura {
    private int id;
    private final int numeroScontrino;
    private int idCassiere;
    private int vrid;
    private final int rfPrinted;
    private int fatturaDiretta;
    private int notaCredito;
    private int numeroFattura;
    private long idCliente;
    private final long idVenban;
    private String serieFattura;
    /**
     * Text date that isOldOf12Day reads with DateController's Italian pattern; a value that
     * pattern cannot parse makes that check return false.
     */
    private String dataFattura;
    /**
     * JSON array text of integer ids, for example "[3,7]", which may be null;
     * getListOfVenbanIdAsArray turns it into a list.
     */
    private final String listOfVenbanId;
    private String statoInvioSdi;
    private String erroriSdi;
    private String statoConservazioneSdi;
    private String idSdi;
    private String XMLFilename;
    private final double importo;
    private PagamentoFTPA pagamentoFTPA;
    private Cliente cliente;
    /**
     * Selection flag that every constructor resets to false, the copy constructor included, so it
     * is never carried over from another instance.
     */
    private boolean checked;
    private final double totalePagare;
    private final boolean splitPayment;
    private FTPAData ftPaData;
    private String gybRecoverCode;
    private long refNotaCredito;
    private long transactionIdGyb;
    /**
     * May be null; getDestinazione then substitutes a placeholder.
     */
    private final Destinazione destinazione;

    /**
     * Full constructor that every other one delegates to; it stores each argument as given,
     * without copying the referenced objects, and starts checked at false.
     */
    public Fattura(int id, int numeroScontrino, int idCassiere, int rfPrinted, int fatturaDiretta, int vrid, int notaCredito, int numeroFattura, long idCliente, long idVenban, String serieFattura, String dataFattura, String listOfVenbanId, String statoInvioSdi, String erroriSdi, String statoConservazioneSdi, String idSdi, String XMLFilename, double importo, PagamentoFTPA pagamentoFTPA, Cliente cliente, double totalePagare, boolean splitPayment, FTPAData ftPaData, String gybRecoverCode, long refNotaCredito, long transactionIdGyb, Destinazione destinazione) {
        this.id = id;
        this.numeroScontrino = numeroScontrino;
        this.idCassiere = idCassiere;
        this.vrid = vrid;
        this.rfPrinted = rfPrinted;
        this.fatturaDiretta = fatturaDiretta;
        this.notaCredito = notaCredito;
        this.numeroFattura = numeroFattura;
        this.idCliente = idCliente;
        this.idVenban = idVenban;
        this.serieFattura = serieFattura;
        this.dataFattura = dataFattura;
        this.listOfVenbanId = listOfVenbanId;
        this.statoInvioSdi = statoInvioSdi;
        this.erroriSdi = erroriSdi;
        this.statoConservazioneSdi = statoConservazioneSdi;
        this.idSdi = idSdi;
        this.XMLFilename = XMLFilename;
        this.importo = importo;
        this.pagamentoFTPA = pagamentoFTPA;
        this.cliente = cliente;
        this.checked = false;
        this.totalePagare = totalePagare;
        this.splitPayment = splitPayment;
        this.ftPaData = ftPaData;
        this.gybRecoverCode = gybRecoverCode;
        this.refNotaCredito = refNotaCredito;
        this.transactionIdGyb = transactionIdGyb;
        this.destinazione = destinazione;
    }

    /**
     * Shallow copy: pagamentoFTPA, cliente and ftPaData are shared with f, and checked restarts at
     * false. Because destinazione is read through getDestinazione, a null one becomes the
     * Destinazione(0, "LO STESSO") placeholder in the copy.
     */
    public Fattura(Fattura f) {
        this(f.getId(), f.getNumeroScontrino(), f.getIdCassiere(), f.getRfPrinted(), f.getFatturaDiretta(), f.getVrid(), f.getNotaCredito(), f.getNumeroFattura(), f.getIdCliente(), f.getIdVenban(), f.getSerieFattura(), f.getDataFattura(), f.getListOfVenbanId(), f.getStatoInvioSdi(), f.getErroriSdi(), f.getStatoConservazioneSdi(), f.getIdSdi(), f.getXMLFilename(), f.getImporto(), f.getPagamentoFTPA(), f.getCliente(), f.getTotalePagare(), f.isSplitPayment(), f.getFtPaData(), f.getGybRecoverCode(), f.getRefNotaCredito(), f.getTransactionIdGyb(), f.getDestinazione());
    }

    /**
     * Same as the full constructor but without a Cliente: cliente starts null while idCliente is
     * still kept, and the int refNotaCredito is widened to long.
     */
    public Fattura(int id, int numeroScontrino, int idCassiere, int rfPrinted, int fatturaDiretta, int vrid, int notaCredito, int numeroFattura, long idCliente, long idVenban, String serieFattura, String dataFattura, String listOfVenbanId, String statoInvioSdi, String erroriSdi, String statoConservazioneSdi, String idSdi, String XMLFilename, double importo, PagamentoFTPA pagamentoFTPA, double totalePagare, boolean splitPayment, FTPAData ftPaData, String gybRecoverCode, int refNotaCredito, long transactionIdGyb, Destinazione destinazione) {
        this(id, numeroScontrino, idCassiere, rfPrinted, fatturaDiretta, vrid, notaCredito, numeroFattura, idCliente, idVenban, serieFattura, dataFattura, listOfVenbanId, statoInvioSdi, erroriSdi, statoConservazioneSdi, idSdi, XMLFilename, importo, pagamentoFTPA, null, totalePagare, splitPayment, ftPaData, gybRecoverCode, refNotaCredito, transactionIdGyb, destinazione);
    }

    /**
     * As the previous constructor, but without an id, which is set to 0; setId can assign the real
     * one later.
     */
    public Fattura(int numeroScontrino, int idCassiere, int rfPrinted, int fatturaDiretta, int vrid, int notaCredito, int numeroFattura, long idCliente, long idVenban, String serieFattura, String dataFattura, String listOfVenbanId, String statoInvioSdi, String erroriSdi, String statoConservazioneSdi, String idSdi, String XMLFilename, double importo, PagamentoFTPA pagamentoFTPA, double totalePagare, boolean splitPayment, FTPAData ftPaData, String gybRecoverCode, int refNotaCredito, long transactionIdGyb, Destinazione destinazione) {
        this(0, numeroScontrino, idCassiere, rfPrinted, fatturaDiretta, vrid, notaCredito, numeroFattura, idCliente, idVenban, serieFattura, dataFattura, listOfVenbanId, statoInvioSdi, erroriSdi, statoConservazioneSdi, idSdi, XMLFilename, importo, pagamentoFTPA, null, totalePagare, splitPayment, ftPaData, gybRecoverCode, refNotaCredito, transactionIdGyb, destinazione);
    }

    /**
     * Constructor for a new invoice: id, numeroScontrino, rfPrinted, vrid, notaCredito and
     * idVenban are 0, the SDI status, errors, id and XML filename are empty strings, and cliente
     * is null. With vrid 0 and idSdi empty, isSend returns false for such an object until one of
     * them is set.
     */
    public Fattura(int idCassiere, int fDiretta, int numeroFattura, long idCliente, String serieFattura, String data, String listOfVenbanId, double importo, PagamentoFTPA pagamentoFTPA, double totalePagare, boolean splitPayment, FTPAData ftPaData, String gybRecoverCode, int refNotaCredito, long transactionIdGyb, Destinazione destinazione) {
        this(0, 0, idCassiere, 0, fDiretta, 0, 0, numeroFattura, idCliente, 0, serieFattura, data, listOfVenbanId, "", "", "", "", "", importo, pagamentoFTPA, null, totalePagare, splitPayment, ftPaData, gybRecoverCode, refNotaCredito, transactionIdGyb, destinazione);
    }

    /**
     * Never returns null. When no destinazione was given, it builds a new Destinazione with id 0
     * and text "LO STESSO" on each call, so two calls give different instances.
     */
    public Destinazione getDestinazione() {
        if (destinazione != null)
            return destinazione;
        else
            return new Destinazione(0, "LO STESSO");
    }

    public String getGybRecoverCode() {
        return gybRecoverCode;
    }

    public double getTotalePagare() {
        return totalePagare;
    }

    public boolean isSplitPayment() {
        return splitPayment;
    }

    public FTPAData getFtPaData() {
        return ftPaData;
    }

    public void setFtPaData(FTPAData ftPaData) {
        this.ftPaData = ftPaData;
    }

    public int getNotaCredito() {
        return notaCredito;
    }

    public void setNotaCredito(int notaCredito) {
        this.notaCredito = notaCredito;
    }

    public int getFatturaDiretta() {
        return fatturaDiretta;
    }

    public void setFatturaDiretta(int fatturaDiretta) {
        this.fatturaDiretta = fatturaDiretta;
    }

    public PagamentoFTPA getPagamentoFTPA() {
        return pagamentoFTPA;
    }

    public void setPagamentoFTPA(PagamentoFTPA pagamentoFTPA) {
        this.pagamentoFTPA = pagamentoFTPA;
    }

    public String getXMLFilename() {
        return XMLFilename;
    }

    public void setXMLFilename(String XMLFilename) {
        this.XMLFilename = XMLFilename;
    }

    public int getVrid() {
        return vrid;
    }

    public void setVrid(int vrid) {
        this.vrid = vrid;
    }

    public String getStatoInvioSdi() {
        return statoInvioSdi;
    }

    public void setStatoInvioSdi(String statoInvioSdi) {
        this.statoInvioSdi = statoInvioSdi;
    }

    public String getErroriSdi() {
        return erroriSdi;
    }

    public void setErroriSdi(String erroriSdi) {
        this.erroriSdi = erroriSdi;
    }

    public String getStatoConservazioneSdi() {
        return statoConservazioneSdi;
    }

    public void setStatoConservazioneSdi(String statoConservazioneSdi) {
        this.statoConservazioneSdi = statoConservazioneSdi;
    }

    public String getIdSdi() {
        return idSdi;
    }

    /**
     * Returns true whenever vrid is nonzero, and in that case activation is not read. Otherwise it
     * returns true only if the activation's invoice mode is INVIO_FATTURA_ONCLICK or
     * INVIO_FATTURA_GET_YOUR_BILL and idSdi is not empty. Example: vrid 0, mode ONCLICK and idSdi
     * "" give false.
     */
    public boolean isSend(ActivationObject activation) {
        return getVrid() != 0
                || ((activation.getFatturaTipo() == ActivationObject.INVIO_FATTURA_ONCLICK || activation.getFatturaTipo() == ActivationObject.INVIO_FATTURA_GET_YOUR_BILL) && !getIdSdi().isEmpty());
    }

    public void setIdSdi(String idSdi) {
        this.idSdi = idSdi;
    }

    public int getRfPrinted() {
        return rfPrinted;
    }

    public String getListOfVenbanId() {
        return listOfVenbanId;
    }

    /**
     * Builds a new list on each call; null text gives an empty list.
     */
    public ArrayList<Integer> getListOfVenbanIdAsArray() {
        ArrayList<Integer> r = new ArrayList<>();
        // A parse error is logged, not thrown, so the caller gets the ids read before it. For
        // example, "[3,"x"]" yields [3], while text that is not an array yields an empty list.
        try {
            if (listOfVenbanId != null) { // la lista puo essere null
                JSONArray arr = new JSONArray(listOfVenbanId);
                for (int i = 0; i < arr.length(); i++)
                    r.add(arr.getInt(i));
            }
        } catch (JSONException e) {
            DebugLogger.getInstance().writeException(e);
        }
        return r;
    }

    public double getImporto() {
        return importo;
    }

    public long getIdVenban() {
        return idVenban;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getNumeroScontrino() {
        return numeroScontrino;
    }

    public int getIdCassiere() {
        return idCassiere;
    }

    public void setIdCassiere(int idCassiere) {
        this.idCassiere = idCassiere;
    }

    public int getNumeroFattura() {
        return numeroFattura;
    }

    public void setNumeroFattura(int numeroFattura) {
        this.numeroFattura = numeroFattura;
    }

    public long getIdCliente() {
        return idCliente;
    }

    public void setIdCliente(long idCliente) {
        this.idCliente = idCliente;
    }

    public String getSerieFattura() {
        return serieFattura;
    }

    public void setSerieFattura(String serieFattura) {
        this.serieFattura = serieFattura;
    }

    public String getDataFattura() {
        return dataFattura;
    }

    /**
     * Parses dataFattura and checks whether it falls strictly before today moved back twelve days
     * by DateController.todayAppendsDay(-12). An unparsable date is logged and treated as not old.
     */
    public boolean isOldOf12Day() {
        try {
            return DateController.getItalianPatternData().parse(dataFattura).before(DateController.todayAppendsDay(-12));
        } catch (ParseException e) {
            DebugLogger.getInstance().writeException(e);
        }
        return false;
    }

    public void setDataFattura(String dataFattura) {
        this.dataFattura = dataFattura;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public Cliente getCliente() {
        return cliente;
    }

    /**
     * Also overwrites idCliente with cliente.getId() so the two stay in step; cliente must not be
     * null, since its id is read.
     */
    public void setCliente(Cliente cliente) {
        this.cliente = cliente;
        this.idCliente = cliente.getId();
    }

    public void setGybRecoverCode(String gybRecoverCode) {
        this.gybRecoverCode = gybRecoverCode;
    }

    public long getTransactionIdGyb() {
        return transactionIdGyb;
    }

    public void setTransactionIdGyb(long transactionIdGyb) {
        this.transactionIdGyb = transactionIdGyb;
    }

    public long getRefNotaCredito() {
        return refNotaCredito;
    }

    public void setRefNotaCredito(long refNotaCredito) {
        this.refNotaCredito = refNotaCredito;
    }
}
