/*
 * Models one sale line: product, prices, quantity, refund data, menu data, waiter and a printed
 * flag, all set through one wide constructor. The string in tipo decides how the line is treated,
 * and most predicates here are case-insensitive checks of it against the type constants. Derived
 * amounts come from qty, prezzo (unit price) and prezzoScontato (discounted unit price), rounded
 * to 2 decimals half-up. The update methods rewrite totale so it stays qty times prezzoScontato.
 * Nested comparators order lines by their parent reference, tree nodes by turno, and sibling nodes
 * so that variants and comments come first.
 */
package it.obvedor.wycash.models;

import com.google.common.base.CharMatcher;

import it.brasabex.library.printerlibrary.IVenRow;
import it.brasabex.utilslibrary.Precision;
import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.utils.TreeNode;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Comparator;
import java.util.Locale;

public abstract class RigaVenditaAbstract implements Serializable, IVenRow {
    public static final String TIPO_PIETANZA = "P";
    /**
     * Type codes listed for printing; the array is public and not final, so callers can replace or
     * change its entries.
     */
    public static String TIPO_VEN_TO_PRINT[] = new String[]{TIPO_PIETANZA, "PR", "ME", "MR", "VE", "RE"};
    public static final String TIPO_VARIANTE = "V";
    public static final String TIPO_COMMENTO = "C";
    public static final String TIPO_MENU_RIGA = "MR";
    public static final String TIPO_MENU = "ME";
    public static final String TIPO_PREPAGATA = "PP";
    public static final String TIPO_PROMO = "PR";
    public static final String TIPO_RESO = "RE";
    public static final String TIPO_SERVIZIO = "SRV";
    public static final String TIPO_GIFT = "GF";
    public static final String TIPO_SCONTO_PREPAGATA = "SPP";
    public static final String TIPO_SCONTO_GIFT = "SGF";
    public static final String TIPO_COPERTO = "O";
    public static final String TIPO_VENDITA = "VE";
    public static final String TIPO_VEN_GIFT = "GVF";
    public static final String TIPO_VEN_PREPAGATA = "PVF";
    public static String[] TIPI_TABACCHI_PRINTABLE = new String[]{
            TIPO_SERVIZIO, TIPO_COPERTO, TIPO_GIFT, TIPO_PREPAGATA, TIPO_VEN_GIFT, TIPO_VEN_PREPAGATA
    };
    /**
     * Type codes excluded from printing; it overlaps TIPI_TABACCHI_PRINTABLE on SRV, O, GF, PP,
     * GVF and PVF, so the two lists are read in different contexts.
     */
    public static String TIPO_STP_NOT_PRINTABLE[] = {"SRV", "O", "GF", "PP", "GVF", "ME", TIPO_SCONTO_GIFT, TIPO_SCONTO_PREPAGATA, TIPO_VEN_GIFT, TIPO_VEN_PREPAGATA};
    /**
     * Secondary types hang under a main line; isTipoSecondario and getRiferimento depend on this
     * list.
     */
    public static String TIPI_SECONDARI[] = new String[]{TIPO_VARIANTE, TIPO_COMMENTO, TIPO_MENU_RIGA};
    public static String TIPI_PRIMARI[] = new String[]{TIPO_MENU, TIPO_PIETANZA, TIPO_VENDITA, TIPO_COPERTO,
            TIPO_PROMO, "MG", TIPO_SERVIZIO, TIPO_GIFT, TIPO_PREPAGATA, TIPO_VEN_GIFT, TIPO_VEN_PREPAGATA, TIPO_SCONTO_GIFT, TIPO_SCONTO_PREPAGATA, TIPO_RESO};
    public static final String TIPO_SCONTO = "SC";
    public static final String TIPO_MAG = "MG";

    private long
            idProdotto,
            id,
            riferimento, refundedVid,
            idSezioneMenu;
    private int
            idIva,
            idListino,
            idCassiere,
            numeroReso,
            zClosureReso,
            idCameriere;
    private String
            descrizioneProdotto, descrizioneProdottoEcr,
            tipo, barcode,
            dataIns, dataVar,
            matricolaReso, dateReso;
    private double
            sconto,
            prezzo, prezzoScontato,
            totale,
            qty;
    private boolean isExtraMenu, stampato;


    /**
     * The stampato argument arrives as an int; only the value 1 maps to true, and any other value,
     * including 2 or -1, maps to false.
     */
    public RigaVenditaAbstract(String descrizioneProdotto, String descrizioneProdottoEcr, double sconto, double qty, double prezzo, double prezzoScontato, double totale,
                               long idProdotto, long id, int idIva, int idListino, int idCassiere, String tipo, String barcode, String dataIns, String dataVar, long riferimento,
                               String matricolaReso, int zClosureReso, String dateReso, int numeroReso, long refundedVid,
                               long idSezioneMenu, boolean isExtraMenu, int stampato, int idCameriere) {
        this.descrizioneProdotto = descrizioneProdotto;
        this.descrizioneProdottoEcr = descrizioneProdottoEcr;
        this.sconto = sconto;
        this.qty = qty;
        this.prezzo = prezzo;
        this.prezzoScontato = prezzoScontato;
        this.totale = totale;
        this.idProdotto = idProdotto;
        this.id = id;
        this.idIva = idIva;
        this.idListino = idListino;
        this.idCassiere = idCassiere;
        this.tipo = tipo;
        this.barcode = barcode;
        this.dataIns = dataIns;
        this.dataVar = dataVar;
        this.riferimento = riferimento;
        this.matricolaReso = matricolaReso;
        this.zClosureReso = zClosureReso;
        this.dateReso = dateReso;
        this.numeroReso = numeroReso;
        this.refundedVid = refundedVid;
        this.idSezioneMenu = idSezioneMenu;
        this.isExtraMenu = isExtraMenu;
        this.stampato = stampato == 1;
        this.idCameriere = idCameriere;
    }

    /**
     * The decimal digits are counted in the Double.toString text of the absolute value; 1.5 gives
     * "1.5" with 1 digit and returns false, and 0.1234 gives 4 digits and returns true.
     */
    public static boolean isPrintUnitQta(double qta) {
        String q = Double.toString(Math.abs(qta));
        int integerPlaces = q.indexOf('.');
        int decimalPlaces = q.length() - integerPlaces - 1;
        return (decimalPlaces > 3);
    }

    public boolean getStampato() {
        return stampato;
    }

    public void setStampato(int stampato) {
        this.stampato = stampato == 1;
    }

    public long getIdSezioneMenu() {
        return idSezioneMenu;
    }

    // riga menu frazionata: idSezioneMenu negativo fra -1 e -4
    public boolean isRowFrazione() {
        // Menu rows store the fraction as a negative idSezioneMenu; idSezioneMenu -3 gives
        // frazionato 3, which passes the 1 to 4 check for an MR row.
        long frazionato = getFrazionato();
        return (getTipo().equalsIgnoreCase(TIPO_MENU_RIGA) && frazionato > 0 && frazionato < 5);
    }

    /**
     * The long is negated and then cast to int, so a positive section id gives a negative fraction
     * and fails isRowFrazione.
     */
    public int getFrazionato() {
        return (int) (getIdSezioneMenu() * -1);
    }

    public void setIdSezioneMenu(long idSezioneMenu) {
        this.idSezioneMenu = idSezioneMenu;
    }

    public boolean isExtraMenu() {
        return isExtraMenu;
    }

    /**
     * This is true only for a PP or GF row that also has the isExtraMenu flag set.
     */
    public boolean isCardMonoUso() {
        return ((getTipo().equalsIgnoreCase(TIPO_PREPAGATA) || getTipo().equalsIgnoreCase(TIPO_GIFT)) && isExtraMenu());
    }

    public String getDescrizioneProdotto() {
        return descrizioneProdotto;
    }

    public String getDescrizioneProdotto(int size) {
        return Utils.substring(descrizioneProdotto, size);
    }

    public void setDescrizioneProdotto(String descrizioneProdotto) {
        this.descrizioneProdotto = descrizioneProdotto;
    }

    public String getDescrizioneProdottoEcr() {
        // Rows of type MR get a "* " prefix. The description is cleaned by
        // pulisciDescrizioneScontrino and trimmed after cleaning.
        return (TIPO_MENU_RIGA.equalsIgnoreCase(tipo) ? "* " : "") + pulisciDescrizioneScontrino(descrizioneProdottoEcr).trim();
    }

    /**
     * This keeps the original characters, case and slashes and only trims, unlike
     * getDescrizioneProdottoEcr.
     */
    public String getDescrizioneProdottoEcrNoClear() {
        return (TIPO_MENU_RIGA.equalsIgnoreCase(tipo) ? "* " : "") + descrizioneProdottoEcr.trim();
    }

    public String getDescrizioneProdottoEcrNoClear(int size) {
        return Utils.substring((TIPO_MENU_RIGA.equalsIgnoreCase(tipo) ? "* " : "") + descrizioneProdottoEcr.trim(), size);
    }

    /**
     * Here the text is trimmed before cleaning, then prefixed and cut to size by Utils.substring,
     * so the "* " counts toward size.
     */
    public String getDescrizioneProdottoEcr(int size) {
        return Utils.substring((TIPO_MENU_RIGA.equalsIgnoreCase(tipo) ? "* " : "") + pulisciDescrizioneScontrino(descrizioneProdottoEcr.trim()), size);
    }

    public double getSconto() {
        return sconto;
    }

    /**
     * @return valore dello sconto applicato al prodotto
     */
    public double getScontoApplicato() {
        // Example: qty 2, prezzo 10 and prezzoScontato 8.5 give 2 × 1.5 = 3.00. With a negative
        // qty the result is negative.
        return Precision.round((getQty() * Utils.substract(getPrezzo(), getPrezzoScontato())), 2, BigDecimal.ROUND_HALF_UP);
    }

    /***
     * restituisce il totale della riga senza sconto
     */
    public double getPriceOliw() {
        // Example: qty 3 and prezzo 2.335 give 7.005, which rounds half-up to 7.01, subject to
        // double representation.
        return Precision.round((getQty() * getPrezzo()), 2, BigDecimal.ROUND_HALF_UP);
    }

    /***
     * restituisce il totale sconti della riga
     */
    public double getDiscountOliw() {
        // This is not rounded, unlike getScontoApplicato. Math.abs keeps it positive for negative
        // quantities: qty -2, prezzo 10 and prezzoScontato 8.5 give 3.0.
        return Math.abs(Utils.substract((getQty() * getPrezzo()), (getPrezzoScontato() * getQty())));
    }

    @Override
    public void setSconto(double sconto) {
        this.sconto = sconto;
    }

    /**
     * @param sconto percentuale
     */
    public void updateSconto(double sconto) {
        // prezzoScontato must be set first because the totale on the next line reads it. Example:
        // prezzo 10 and 15% give 10 - 1.5 = 8.5, and with qty 2 totale is 17.00.
        setPrezzoScontato(Utils.substract(getPrezzo(), (getPrezzo() * sconto / 100)));
        setTotale(Precision.round((getQty() * getPrezzoScontato()), 2, BigDecimal.ROUND_HALF_UP));
        setSconto(sconto);
    }

    @Override
    public double getQty() {
        return qty;
    }

    @Override
    public void setQty(double qty) {
        this.qty = qty;
    }

    public boolean updateQty(double qty) {
        setQty(qty);
        // The new qty argument is used directly with the current prezzoScontato; sconto and prezzo
        // are left unchanged.
        setTotale(Precision.round((qty * getPrezzoScontato()), 2, BigDecimal.ROUND_HALF_UP));
        return true;
    }

    public String getQtyToPrint() {
        // Whole quantities print without decimals, so 3.0 gives "3". Fractional ones such as 1.25
        // go through Utils.threeDecimalFormat.
        if (getQty() % 1 == 0) {
            return String.valueOf((int) getQty());
        } else {
            return Utils.threeDecimalFormat(getQty());
        }
    }

    public String getQtyToPrint(int size) {
        return Utils.substring(getQtyToPrint(), size);
    }

    public String getTotaleToPrint(){
        // totale is rounded to 2 decimals half-up before formatting.
        return Utils.decimalFormat(Precision.round(getTotale(),2,BigDecimal.ROUND_HALF_UP));
    }

    public double getPrezzo() {
        return prezzo;
    }

    public double getQtyFixFiscal() {
        // When totale equals prezzoScontato × qty, the real quantity is returned, rounded to 3
        // decimals. Otherwise it returns 1 so that getRowPrezzoFixFiscal can carry the whole
        // totale as a single unit price.
        return 0 == Utils.substract(this.totale, (prezzoScontato * getQty())) ? Precision.round(qty, 3, BigDecimal.ROUND_HALF_UP) : 1;
    }

    public double getRowPrezzoFixFiscal() {
        // Example: qty 3, prezzoScontato 3.33 and totale 10.00 give 9.99 against 10.00, so the
        // mismatch branch returns 10.00 as the price. A matching row returns the undiscounted
        // prezzo, rounded to 2 decimals.
        if (0 == Utils.substract(this.totale, (prezzoScontato * getQty()))) {
            return Precision.round(getPrezzo(), 2, BigDecimal.ROUND_HALF_UP);
        } else {
            // This call has a side effect: it clears the stored percentage, so later getSconto
            // calls return 0 for this row.
            sconto = 0;
            return getTotale();
        }
    }

    @Override
    public void setPrezzo(double prezzo) {
        this.prezzo = prezzo;
    }

    @Override
    public double getPrezzoScontato() {
        return prezzoScontato;
    }

    @Override
    public void setPrezzoScontato(double prezzoScontato) {
        this.prezzoScontato = prezzoScontato;
    }

    @Override
    public double getTotale() {
        return totale;
    }

    @Override
    public void setTotale(double totale) {
        this.totale = totale;
    }

    public long getIdProdotto() {
        return idProdotto;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getIdIva() {
        return idIva;
    }

    public void setIdIva(int idIva) {
        this.idIva = idIva;
    }


    public int getIdListino() {
        return idListino;
    }

    public void setIdListino(int idListino) {
        this.idListino = idListino;
    }


    public int getIdCassiere() {
        return idCassiere;
    }

    public void setIdCassiere(int idCassiere) {
        this.idCassiere = idCassiere;
    }

    public String getTipo() {
        return tipo;
    }

    public boolean isRowMain() {
        return (getTipo().equalsIgnoreCase(TIPO_PIETANZA) || getTipo().equalsIgnoreCase(TIPO_VENDITA) ||
                getTipo().equalsIgnoreCase(TIPO_RESO) || getTipo().equalsIgnoreCase(TIPO_MENU) || getTipo().equalsIgnoreCase(TIPO_PROMO));
    }

    public boolean isRowVendita() {
        return (getTipo().equalsIgnoreCase(TIPO_PIETANZA) || getTipo().equalsIgnoreCase(TIPO_VENDITA) ||
                getTipo().equalsIgnoreCase(TIPO_MENU_RIGA) || getTipo().equalsIgnoreCase(TIPO_MENU)  || getTipo().equalsIgnoreCase(TIPO_PROMO));
    }

    public boolean isRowEditQty() {
        return (getTipo().equalsIgnoreCase(TIPO_PIETANZA) || getTipo().equalsIgnoreCase(TIPO_VENDITA) ||
                getTipo().equalsIgnoreCase(TIPO_MENU) || getTipo().equalsIgnoreCase(TIPO_PROMO));
    }

    public void setTipo(String tipo) {
        this.tipo = tipo;
    }

    public String getBarcode() {
        return barcode;
    }

    public String getDataIns() {
        return dataIns;
    }

    public String getDataVar() {
        return dataVar;
    }

    public long getRiferimento() {
        // The stored reference is exposed only for V, C and MR rows; every main row reports 0 even
        // if the field is set.
        if (isTipoSecondario())
            return riferimento;
        else
            return 0;
    }

    public void setRiferimento(long riferimento) {
        this.riferimento = riferimento;
    }

    public String getMatricolaReso() {
        return matricolaReso;
    }

    public void setMatricolaReso(String matricolaReso) {
        this.matricolaReso = matricolaReso;
    }

    public int getzClosureReso() {
        return zClosureReso;
    }

    public void setzClosureReso(int zClosureReso) {
        this.zClosureReso = zClosureReso;
    }

    public String getDateReso() {
        return dateReso;
    }

    public void setDateReso(String dateReso) {
        this.dateReso = dateReso;
    }

    public int getNumeroReso() {
        return numeroReso;
    }

    public void setNumeroReso(int numeroReso) {
        this.numeroReso = numeroReso;
    }

    public long getRefundedVid() {
        return refundedVid;
    }

    public void setRefundedVid(long refundedVid) {
        this.refundedVid = refundedVid;
    }

    private String pulisciDescrizioneScontrino(String descrizione) {
        // Backslash becomes "-", "/" becomes ".", and the text is upper-cased with the default
        // locale. Guava's CharMatcher.ascii keeps only characters up to 0x7F, so accented letters
        // are dropped, not replaced. The result then passes through Utils.fixStringSf20.
        return Utils.fixStringSf20(CharMatcher.ascii().retainFrom(descrizione.replace("\\", "-").replace("/", ".").toUpperCase(Locale.getDefault())));
    }

    public int getIdCameriere() {
        return idCameriere;
    }

    public void setIdCameriere(int idCameriere) {
        this.idCameriere = idCameriere;
    }

    public boolean isModifierType() {
        return getTipo().equalsIgnoreCase(TIPO_VARIANTE) || getTipo().equalsIgnoreCase(TIPO_COMMENTO);
    }

    @Override
    public boolean isRowSconto(){
        // MG counts as a discount row here, even though isRowMag also matches it.
        return getTipo().equalsIgnoreCase(TIPO_SCONTO) || getTipo().equalsIgnoreCase(TIPO_SCONTO_GIFT) || getTipo().equalsIgnoreCase(TIPO_SCONTO_PREPAGATA) || getTipo().equalsIgnoreCase("MG");
    }

    public boolean isRowCanRefund() {
        return getTipo().equalsIgnoreCase(TIPO_COPERTO) || getTipo().equalsIgnoreCase(TIPO_SERVIZIO) || getTipo().equalsIgnoreCase(TIPO_MENU_RIGA) ||
                getTipo().equalsIgnoreCase(TIPO_MENU) || getTipo().equalsIgnoreCase(TIPO_VENDITA) || getTipo().equalsIgnoreCase(TIPO_PIETANZA) ||
                getTipo().equalsIgnoreCase(TIPO_PROMO);
    }

    public boolean isRowUpdateRif() {
        return getTipo().equalsIgnoreCase(TIPO_PIETANZA) || getTipo().equalsIgnoreCase(TIPO_VENDITA) || getTipo().equalsIgnoreCase(TIPO_MENU) || getTipo().equalsIgnoreCase(TIPO_PROMO) ||
                getTipo().equalsIgnoreCase(TIPO_COPERTO) || getTipo().equalsIgnoreCase(TIPO_SERVIZIO) || getTipo().equalsIgnoreCase(TIPO_VEN_GIFT) ||
                getTipo().equalsIgnoreCase(TIPO_VEN_PREPAGATA) || getTipo().equalsIgnoreCase(TIPO_RESO) || getTipo().equalsIgnoreCase(TIPO_SCONTO_PREPAGATA) || getTipo().equalsIgnoreCase(TIPO_SCONTO_GIFT) ||
                getTipo().equalsIgnoreCase(TIPO_SCONTO) || getTipo().equalsIgnoreCase(TIPO_PREPAGATA) || getTipo().equalsIgnoreCase("MG") || getTipo().equalsIgnoreCase(TIPO_GIFT);
    }

    public boolean isRowGroup() {
        return (getTipo().equalsIgnoreCase(TIPO_VENDITA) ||
                getTipo().equalsIgnoreCase(TIPO_PROMO) ||
                getTipo().equalsIgnoreCase(TIPO_RESO) ||
                getTipo().equalsIgnoreCase(TIPO_PIETANZA) ||
                getTipo().equalsIgnoreCase(TIPO_COPERTO) ||
                getTipo().equalsIgnoreCase(TIPO_SERVIZIO) ||
                getTipo().equalsIgnoreCase(TIPO_SCONTO) ||
                getTipo().equalsIgnoreCase("MG"));
    }

    public boolean isTipoSecondario() {
        // This compares each entry of TIPI_SECONDARI case-insensitively with tipo; findItem
        // returns an index, and any index of 0 or more means a match.
        return Utils.findItem(TIPI_SECONDARI, s -> s.equalsIgnoreCase(tipo)) >= 0;
    }

    public boolean isVariante() {
        return getTipo().equalsIgnoreCase(TIPO_VARIANTE);
    }

    public boolean isRowEsplosione() {
        // An MR row with section -1 also has getFrazionato 1, so it satisfies isRowFrazione as
        // well.
        return tipo.equalsIgnoreCase(TIPO_MENU_RIGA) && idSezioneMenu == -1;
    }

    /**
     * This excludes RE rows and discount-type rows (SC, SGF, SPP, MG) that have a negative qty; a
     * positive-qty discount row still counts as not refunded.
     */
    public boolean isNotReso(){ return (!getTipo().equalsIgnoreCase(TIPO_RESO) && !(isRowSconto() && qty < 0)); }

    @Override
    public boolean isRowMag(){
        return getTipo().equalsIgnoreCase(TIPO_MAG);
    }

    public static class RiferimentoTreeComparator implements Comparator<RigaVenditaAbstract> {

        @Override
        public int compare(RigaVenditaAbstract o1, RigaVenditaAbstract o2) {
            // The sort key is the parent id for secondary rows and the row's own id for the rest.
            // A main row with id 7 and its variant with riferimento 7 therefore compare as equal
            // and fall together in the ordering.
            return Long.compare((o1.getRiferimento() > 0 ? o1.getRiferimento() : o1.getId()),
                    (o2.getRiferimento() > 0 ? o2.getRiferimento() : o2.getId()));
        }
    }

    public static class TurnoTreeComparator implements Comparator<TreeNode<MovimentoRisto>> {

        @Override
        public int compare(TreeNode<MovimentoRisto> o1, TreeNode<MovimentoRisto> o2) {
            // This sorts ascending by turno. It uses int subtraction, so values far apart in sign
            // could overflow.
            return o1.getValue().getnTurno() - o2.getValue().getnTurno();
        }
    }

    public static class TipoTreeComparator implements Comparator<TreeNode<? extends RigaVenditaAbstract>> {

        @Override
        public int compare(TreeNode<? extends RigaVenditaAbstract> o1, TreeNode<? extends RigaVenditaAbstract> o2) {
            // Variant and comment nodes map to 0 and all other nodes to 1, so modifiers sort
            // before other siblings. Nodes inside each group compare as equal.
            return (o1.getValue().isModifierType() ? 0 : 1) - (o2.getValue().isModifierType() ? 0 : 1);
        }
    }
}
