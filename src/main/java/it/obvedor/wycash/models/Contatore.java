/*
 * Holds a numbering counter: id, current value, date string, series and a fixed TipoContatore. The
 * nested traduce methods convert the type to and from the ints 1 and 2. Constructors that take an
 * int type go through that conversion. getContantoreIncrese advances the stored value in place and
 * wraps it.
 */
package it.obvedor.wycash.models;

public class Contatore {
    private int id;
    private int contatore;
    private String dataContatore;
    private String serie;
    private final TipoContatore tipoContatore;

    public enum TipoContatore{
        FATTURA,
        XML_FATTURA,
        NUMERAZIONE;

        /**
         * Only XML_FATTURA (ordinal 1) gives 2. FATTURA and NUMERAZIONE both give 1.
         */
        public static int traduce(TipoContatore contatore){
            if (contatore.ordinal() == 1){
                return 2;
            }
            return 1;
        }

        /**
         * 1 gives FATTURA and 2 gives XML_FATTURA. Any other int, such as 0 or 3, also gives
         * FATTURA, so NUMERAZIONE can never come from an int. Converting NUMERAZIONE to an int and
         * back yields FATTURA.
         */
        public static TipoContatore traduce(int contatoreType){
            switch (contatoreType){
                case 1:
                    return FATTURA;
                case 2:
                    return XML_FATTURA;
                default:
                    return FATTURA;
            }
        }

    }

    /**
     * Sets id 0, an empty date and type NUMERAZIONE. The series comes first in the argument list
     * here.
     */
    public Contatore(String serie,int contatore){
            this(0,contatore,"",serie, TipoContatore.NUMERAZIONE);
    }

    public Contatore(int id, int contatore, String dataContatore, String serie, TipoContatore tipoContatore) {
        this.id = id;
        this.contatore = contatore;
        this.dataContatore = dataContatore;
        this.serie = serie;
        this.tipoContatore = tipoContatore;
    }

    public Contatore(int id, int contatore, String dataContatore, String serie, int tipoContatore) {
        this(id, contatore, dataContatore, serie, TipoContatore.traduce(tipoContatore));
    }

    public Contatore(int contatore, String dataContatore, String serie, TipoContatore tipoContatore) {
        this.id = 0;
        this.contatore = contatore;
        this.dataContatore = dataContatore;
        this.serie = serie;
        this.tipoContatore = tipoContatore;
    }

    public Contatore(int contatore, String dataContatore, String serie, int tipoContatore) {
        this(contatore, dataContatore, serie, TipoContatore.traduce(tipoContatore));
    }

    public String getSerie() {
        return serie;
    }

    public void setSerie(String serie) {
        this.serie = serie;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getContatore() {
        return contatore;
    }

    /**
     * Changes the stored value and returns it. A value of 99999 or more is first reset to 0 and
     * then incremented, so 99999 becomes 1 and 5 becomes 6.
     */
    public int getContantoreIncrese(){
        if(getContatore() >= 99999)
            setContatore(0);
        setContatore(contatore+1);
        return getContatore();
    }

    public void setContatore(int contatore) {
        this.contatore = contatore;
    }

    public String getDataContatore() {
        return dataContatore;
    }

    public void setDataContatore(String dataContatore) {
        this.dataContatore = dataContatore;
    }

    public TipoContatore getTipoContatore() {
        return tipoContatore;
    }

    /**
     * Uses the enum-to-int traduce, so NUMERAZIONE reports 1, the same as FATTURA.
     */
    public int getIntTipoContantore(){
        return TipoContatore.traduce(getTipoContatore());
    }
}
