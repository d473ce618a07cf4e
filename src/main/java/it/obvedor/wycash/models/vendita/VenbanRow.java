/*
 * Extends RigaVenditaAbstract with the owning Venban's id, a reparto number, a refunded count, a
 * checked mark and four values set only at construction: numVenban, dataVen, codiceArt and
 * tipoVen. Every constructor ends in the longest one, which hands the shared row data to the
 * superclass and stores the extra fields here. The shorter constructors fill those four values
 * with 0 or empty strings, so only the longest constructor can give them real content. checked is
 * never set by a constructor and starts false.
 */
package it.obvedor.wycash.models.vendita;

import it.brasabex.utilslibrary.DateController;
import it.obvedor.wycash.models.AliquotaIva;
import it.obvedor.wycash.models.RigaVenditaAbstract;

public class VenbanRow extends RigaVenditaAbstract{


    private long idVenban;
    private int reparto;
    private int refunded;

    /**
     * dataVen, codiceArt and tipoVen are final with no setters. numVenban is not final but also
     * has no setter, so all four come only from the longest constructor.
     */
    private final String dataVen;
    private long numVenban;
    private final String codiceArt;
    private final String tipoVen;

    private boolean checked;

    /**
     * Starts a row with id 0 and numVenban, dataV, codiceArt and tipoVen at 0 or empty, while
     * passing on the caller's sezioneMenu and isExtraMenu.
     */
    public VenbanRow(long idVenban, String tipo, long idProdotto, int idIva,int reparto, int idListino, int idCassiere,
                     String barcode, String dataIns, String dataVar, double sconto, double qty, double prezzo, double prezzoScontato,
                     double totale, String descrizioneProdotto, String descrizioneLingua, long riferimento, int stampato,
                     String matricolaReso, int zClosureReso, String dataReso, int numeroReso, int resi,
                     long refundedVid, long sezioneMenu, int isExtraMenu, int idCameriere) {
        this(0,idVenban,tipo,idProdotto,idIva,reparto,idListino,idCassiere,barcode,dataIns,dataVar,sconto,qty,prezzo,prezzoScontato,totale,
                descrizioneProdotto,descrizioneLingua,riferimento,stampato, matricolaReso, zClosureReso, dataReso, numeroReso, resi, refundedVid, 0, "","","",sezioneMenu, isExtraMenu,idCameriere);
    }

    /**
     * Copies through the constructor that takes an explicit id. The copy therefore gets
     * idSezioneMenu and the extra-menu flag as 0, and the four construction-only values as 0 or
     * empty, rather than taking them from row. checked is not copied either. The stampato boolean
     * becomes 1 or 0 for the int parameter.
     */
    public VenbanRow(VenbanRow row) {
        this(row.getId(), row.getIdVenban(), row.getTipo(), row.getIdProdotto(), row.getIdIva(), row.getReparto(), row.getIdListino(),
                row.getIdCassiere(), row.getBarcode(), row.getDataIns(), row.getDataVar(), row.getSconto(), row.getQty(), row.getPrezzo(),
                row.getPrezzoScontato(), row.getTotale(), row.getDescrizioneProdotto(), row.getDescrizioneProdotto(), row.getRiferimento(),
                row.getStampato() ? 1:0, row.getMatricolaReso(), row.getzClosureReso(), row.getDateReso(), row.getNumeroReso(), row.getRefunded(),
                row.getRefundedVid(), row.getIdCameriere());
    }

    /**
     * Same as the first constructor but with an explicit id. idSezioneMenu and isExtraMenu are
     * passed as 0 here.
     */
    public VenbanRow(long id, long idVenban, String tipo, long idProdotto, int idIva,int reparto, int idListino, int idCassiere, String barcode, String dataIns,
                     String dataVar, double sconto, double qty, double prezzo, double prezzoScontato,
                     double totale, String descrizioneProdotto, String descrizioneLingua, long riferimento,
                     int stampato, String matricolaReso, int zClosureReso, String dataReso, int numeroReso, int resi,
                     long refundedVid, int idCameriere) {
        this(id, idVenban, tipo, idProdotto, idIva, reparto, idListino,idCassiere,barcode,dataIns,dataVar,sconto,
                qty,prezzo,prezzoScontato,totale,descrizioneProdotto,descrizioneLingua,riferimento,stampato, matricolaReso, zClosureReso, dataReso, numeroReso, resi, refundedVid, 0,"","","",0,0, idCameriere);
    }

    /**
     * Builds a new row with id 0 from any RigaVenditaAbstract for the given idVenban and tipo.
     * idIva and reparto come from iva, dataIns and dataVar are both set to
     * DateController.internToday(), and resi starts at 0.
     */
    public VenbanRow(RigaVenditaAbstract rva, long idVenban, String tipo, AliquotaIva iva) {
        this(idVenban,tipo,rva.getIdProdotto(),iva.getId(),iva.getReparto(),rva.getIdListino(),rva.getIdCassiere(),
                rva.getBarcode(), DateController.internToday(), DateController.internToday(),rva.getSconto(),
                rva.getQty(),rva.getPrezzo(),rva.getPrezzoScontato(),rva.getTotale(),
                rva.getDescrizioneProdotto(),rva.getDescrizioneProdotto(),rva.getRiferimento(),
                rva.getStampato() ? 1:0, rva.getMatricolaReso(), rva.getzClosureReso(), rva.getDateReso(), rva.getNumeroReso(), 0,
                rva.getRefundedVid(), rva.getIdSezioneMenu(), rva.isExtraMenu() ? 1:0, rva.getIdCameriere());
    }

    public VenbanRow(long id, long idVenban, String tipo, long idProdotto, int idIva,int reparto, int idListino, int idCassiere, String barcode, String dataIns,
                     String dataVar, double sconto, double qty, double prezzo, double prezzoScontato,
                     double totale, String descrizioneProdotto, String descrizioneLingua, long riferimento,
                     int stampato, String matricolaReso, int zClosureReso, String dataReso, int numeroReso, int resi,
                     long refundedVid, long nVenban, String dataV, String codiceArt, String tipoVen,
                     long idSezioneMenu, int isExtraMenu, int idCameriere) {

        // isExtraMenu becomes a boolean with == 1, so only 1 marks the row as extra menu. stampato
        // stays an int and is passed on unchanged.
        super(descrizioneProdotto, descrizioneLingua, sconto, qty, prezzo, prezzoScontato, totale, idProdotto, id,
                idIva, idListino, idCassiere, tipo, barcode, dataIns, dataVar, riferimento, matricolaReso, zClosureReso,
                dataReso, numeroReso, refundedVid, idSezioneMenu,  isExtraMenu ==1, stampato, idCameriere);

        this.idVenban=idVenban;
        this.reparto=reparto;
        // The resi argument is stored as refunded and read back through getRefunded.
        this.refunded=resi;
        this.dataVen=dataV;
        this.numVenban =nVenban;
        this.codiceArt=codiceArt;
        this.tipoVen=tipoVen;
    }

    public long getIdVenban() {
        return idVenban;
    }

    public long getNumVenban() {
        return numVenban;
    }

    public int getReparto() {
        return reparto;
    }

    public boolean isChecked() {
        return checked;
    }

    public String getDataVen(){
        return dataVen;
    }

    public String getCodiceArt() {
        return codiceArt;
    }

    public int getRefunded() {
        return refunded;
    }

    public String getTipoVen() {
        return tipoVen;
    }



    public void setIdVenban(long idVenban) {
        this.idVenban = idVenban;
    }

    public void setReparto(int reparto) {
        this.reparto = reparto;
    }

    /**
     * Only this setter changes checked; no constructor sets or copies it.
     */
    public void setChecked(boolean checked) {
        this.checked = checked;
    }



}
