/*
 * Holds one table, counter or take-away/delivery entry (type code T, A or D) as a list of conti,
 * of which exactly one is current. Each constructor needs a non-empty conti list and makes its
 * first element current; updateConto and getConto then pick conti by 1-based number.
 * getStatoTavolo folds the conti states into one table state, and confrontStato compares two
 * snapshots of the same states. The static translate methods map a state code to the drawable or
 * color resource that shows it, and the static factories build a counter table with 50 conti or
 * one with a single acconto conto.
 */
package it.obvedor.wycash.models.risto;

import android.content.Context;

import it.brasabex.utilslibrary.DateController;
import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.R;
import it.obvedor.wycash.models.Acconto;
import it.obvedor.wycash.models.customer.ClientePrenotazione;
import it.obvedor.wycash.models.order.OrdineWydelivery;
import it.obvedor.wycash.utils.DebugLogger;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Tavolo implements Serializable {

    public static final String TIPO_TAVOLO = "T";
    public static final String TIPO_ASPORTO = "A";
    public static final String TIPO_DOMICILIO = "D";
    public static final int LIBERO = 0;
    public static final int OCCUPATO = 1;
    public static final int PRECONTO = 2;
    public static final int CONTO = 3;
    public static final int PRENOTATO = 4;
    public static final int OCCUPATO_NON_INVIATA = 5;
    public static final int USCITA = 6;
    private static final long serialVersionUID = -6295415746271877437L;
    /**
     * Set to null by every constructor and changed only through setCfTavolo.
     */
    private CFTavolo cfTavolo;
    private int id;
    private int idSala;
    private int idUnitoSorgente;
    private int idUnitoDestinatario;
    private int ordinamento;
    private String descrizioneOriginale;
    private String type;
    private String note;
    private String dataoraConsegna;
    private int numeroAsporto;
    private ClientePrenotazione clienteAsporto;
    private long idOrdineWydelivery;
    /**
     * No constructor fills this; constructors store only idOrdineWydelivery, and the object itself
     * is attached later through setOrdineWydelivery.
     */
    private OrdineWydelivery ordineWydelivery;
    private ArrayList<Conto> conti;
    /**
     * Always an element of conti after a constructor or updateConto; setConti does not move it, so
     * after the list is replaced it can point to a conto outside the new list until updateConto is
     * called.
     */
    private Conto currentConto;
    private boolean isSelected;
    private int active;
    private boolean isTicketAccontoDisabled;

    public Tavolo(int id, int idSala, int idUnitoSorgente, int idUnitoDestinatario, int ordinamento,
                  String descrizione, String type, String note, String dataoraConsegna, int numeroAsporto,
                  ClientePrenotazione clienteAsporto, long idOrdineWydelivery, int active, ArrayList<Conto> conti) {

        this.id = id;
        this.idSala = idSala;
        this.idUnitoSorgente = idUnitoSorgente;
        this.idUnitoDestinatario = idUnitoDestinatario;
        this.ordinamento = ordinamento;
        this.descrizioneOriginale = descrizione;
        this.type = type;
        this.note = note;
        this.dataoraConsegna = dataoraConsegna;
        this.numeroAsporto = numeroAsporto;
        this.clienteAsporto = clienteAsporto;
        this.idOrdineWydelivery = idOrdineWydelivery;
        this.conti = conti;
        this.active = active;
        cfTavolo = null;

        // conti.get(0) throws on an empty list, so at least one conto is required; the caller's
        // list is kept as the same object, not copied.
        this.currentConto = conti.get(0);
        this.isSelected = false;
    }

    public Tavolo(int id, int idSala, int idUnitoSorgente, int idUnitoDestinatario, int ordinamento,
                  String descrizione, String type, String note, String dataoraConsegna, int numeroAsporto,
                  ClientePrenotazione clienteAsporto, long idOrdineWydelivery, int active, Conto conto) {

        this.id = id;
        this.idSala = idSala;
        this.idUnitoSorgente = idUnitoSorgente;
        this.idUnitoDestinatario = idUnitoDestinatario;
        this.ordinamento = ordinamento;
        this.descrizioneOriginale = descrizione;
        this.type = type;
        this.note = note;
        this.dataoraConsegna = dataoraConsegna;
        this.numeroAsporto = numeroAsporto;
        this.clienteAsporto = clienteAsporto;
        this.idOrdineWydelivery = idOrdineWydelivery;
        // Wraps the single conto in a mutable ArrayList so conti can still grow or shrink later;
        // List.of throws if conto is null.
        this.conti = new ArrayList<>(List.of(conto));
        this.active = active;
        cfTavolo = null;

        this.currentConto = conti.get(0);
        this.isSelected = false;
    }

    public Tavolo(int idSala, int idUnitoSorgente, int idUnitoDestinatario, int ordinamento,
                  String descrizione, String type, String note, String dataoraConsegna, int numeroAsporto,
                  ClientePrenotazione clienteAsporto, long idOrdineWydelivery, int active, ArrayList<Conto> conti) {
        // Delegates with id 0, so isBanco reports this table as the counter unless its type is A
        // or D.
        this(0, idSala, idUnitoSorgente, idUnitoDestinatario, ordinamento, descrizione,
                type, note, dataoraConsegna, numeroAsporto, clienteAsporto, idOrdineWydelivery, active, conti);
    }

    public OrdineWydelivery getOrdineWydelivery() {
        return ordineWydelivery;
    }

    public void setOrdineWydelivery(OrdineWydelivery ordineWydelivery) {
        this.ordineWydelivery = ordineWydelivery;
    }

    public long getIdOrdineWydelivery() {
        return idOrdineWydelivery;
    }

    public void setIdOrdineWydelivery(long idOrdineWydelivery) {
        this.idOrdineWydelivery = idOrdineWydelivery;
    }

    public ClientePrenotazione getClienteAsporto() {
        return this.clienteAsporto;
    }

    public void setClienteAsporto(ClientePrenotazione c) {
        this.clienteAsporto = c;
    }

    public int getNumeroAsporto() {
        return numeroAsporto;
    }

    public void setNumeroAsporto(int numeroAsporto) {
        this.numeroAsporto = numeroAsporto;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getDataoraConsegna() {
        return dataoraConsegna;
    }

    public String getOra() {
        // Returns the delivery string from index 11 on, so dataoraConsegna must be at least 11
        // characters long or substring throws; createBanco stores an empty string here.
        return getDataoraConsegna().substring(11);
    }

    public String getDataoraConsegnaFormattato(Context context) {
        try {
            // Parses with the fixed international pattern and reformats with the device's current
            // pattern; any failure, a null string included, is logged and the raw string is
            // returned unchanged.
            Date d = DateController.getInternationalPatterNoSec().parse(dataoraConsegna);
            return DateController.getInstance(context).getCurrentPatternNoSec().format(d);
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
        }
        return dataoraConsegna;
    }

    public String getDataConsegna() {
        return Utils.substring(dataoraConsegna, 10);
    }

    public void setDataoraConsegna(String dataoraConsegna) {
        this.dataoraConsegna = dataoraConsegna;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
        // Keeps every conto's idTavolo equal to the table id, so no conto keeps the old value
        // after the id changes.
        for (Conto c : getConti())
            c.setIdTavolo(id);
    }

    public int getIdSala() {
        return idSala;
    }

    public void setIdSala(int idSala) {
        this.idSala = idSala;
    }

    public int getIdUnitoSorgente() {
        return idUnitoSorgente;
    }

    public void setIdUnitoSorgente(int idUnitoSorgente) {
        this.idUnitoSorgente = idUnitoSorgente;
    }

    public int getIdUnitoDestinatario() {
        return idUnitoDestinatario;
    }

    public void setIdUnitoDestinatario(int idUnitoDestinatario) {
        this.idUnitoDestinatario = idUnitoDestinatario;
    }

    public int getOrdinamento() {
        return ordinamento;
    }

    public void setOrdinamento(int ordinamento) {
        this.ordinamento = ordinamento;
    }

    public String getType() {
        return type;
    }

    public boolean isTipoAspDom() {
        // The match ignores case, so "a" and "d" also count; a null type throws
        // NullPointerException.
        return getType().equalsIgnoreCase(TIPO_ASPORTO) || getType().equalsIgnoreCase(TIPO_DOMICILIO);
    }

    public boolean isTipoAcconto() {
        // Acconto conti are numbered with the negated acconto id (see creaContoAcconto), so a
        // negative number marks one: acconto id 7 gives conto -7 and true.
        return getCurrentConto().getConto() < 0;
    }

    public boolean isBanco() {
        // Counter tables are those with id 0, as built by createBanco and the constructor without
        // an id, except take-away and delivery entries.
        return (getId() == 0) && !isTipoAspDom();
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getActive() {
        return active;
    }

    public void setActive(int active) {
        this.active = active;
    }

    // A conto whose description no longer contains the default "CONTO" naming counts as renamed
    public boolean isEditedDesrizione() {
        return !(currentConto.getDescrizione().toUpperCase().contains("CONTO") ||
                currentConto.getDescrizione().toUpperCase().contains("Conto"));
    }

    public String getDescrizione() {
        // Only a table with a single renamed conto shows the conto's name: one conto described
        // "Rossi" gives "ROSSI", while two conti or one named "CONTO 1" give descrizioneOriginale.
        if (numConti() == 1 &&
                isEditedDesrizione())
            return currentConto.getDescrizione().toUpperCase();
        else
            return descrizioneOriginale;
    }

    public void setDescrizioneOriginale(String descrizioneOriginale) {
        this.descrizioneOriginale = descrizioneOriginale;
    }

    public String getDescrizioneOriginale() {
        return descrizioneOriginale;
    }

    public boolean mutexConto() {
        return getCurrentConto().isMutex();
    }

    public int getCurrentContoStato() {
        return getCurrentConto().getStato();
    }

    public int getCurrentNConto() {
        return getCurrentConto().getConto();
    }

    public int getStatoTavolo() {
        // With one conto its exact state is returned; with several, any non-LIBERO conto gives
        // OCCUPATO, so states LIBERO, PRECONTO, LIBERO yield OCCUPATO rather than PRECONTO.
        if (numConti() == 1)
            return getCurrentContoStato();
        else {
            for (Conto c : getConti()) {
                if (c.getStato() != LIBERO)
                    return OCCUPATO;
            }
            return LIBERO;
        }
    }

    public void updateConto(int nconto) {
        // Conto numbers are 1-based: nconto 3 selects index 2, and 0 or a number above numConti
        // throws IndexOutOfBoundsException.
        this.currentConto = conti.get(nconto - 1);
    }

    public Conto getCurrentConto() {
        return currentConto;
    }

    public ArrayList<Conto> getConti() {
        // Returns the live list, so a caller's changes alter this table's conti and numConti.
        return conti;
    }

    public Conto getConto(int nconto) {
        return conti.get(nconto - 1);
    }

    public int numConti() {
        return getConti().size();
    }

    public void setConti(ArrayList<Conto> conti) {
        this.conti = conti;
    }

    public static Tavolo createBanco() {
        return new Tavolo(0, 0, 0, 0, 0,
                "BANCO", TIPO_TAVOLO, "", "",
                0, null, 0, 1, create50ContoBanco());
    }

    public static Tavolo createBancoAcconto(Acconto acconto) {
        return new Tavolo(0, 0, 0, 0, 0,
                acconto.getDescrizione(), TIPO_TAVOLO, acconto.getNote(), acconto.getDataScadenza(),
                0, null, 0, 1, creaContoAcconto(acconto));
    }

    public static ArrayList<Conto> create50ContoBanco() {
        ArrayList<Conto> conti = new ArrayList<>(50);
        // Conto numbers 1 to 50 match list positions, so getConto(n) and updateConto(n) reach the
        // conto named "CONTO n".
        for (int i = 1; i <= 50; i++)
            conti.add(new Conto(i, 0, "CONTO " + i,
                    0, Tavolo.LIBERO));
        return conti;
    }

    public static ArrayList<Conto> create1Conto() {
        ArrayList<Conto> conti = new ArrayList<>(1);
        conti.add(new Conto(1, 0, "CONTO 1",
                0, LIBERO));
        return conti;
    }

    public static Conto creaContoAcconto(Acconto acconto) {
        // The acconto id is cast to int and then negated, giving the negative conto number that
        // isTipoAcconto tests.
        return new Conto((-(int) acconto.getId()), 0,
                acconto.getCognome() + " " + acconto.getNome(), 0, Tavolo.LIBERO);
    }

    public CFTavolo getCfTavolo() {
        return cfTavolo;
    }

    public void setCfTavolo(CFTavolo cfTavolo) {
        this.cfTavolo = cfTavolo;
    }

    public static boolean confrontStato(Tavolo tavolo1, Tavolo tavolo2) {
        if (tavolo1 == null) return false;
        if (tavolo2 == null) return false;
        // Returns false on a null table or any difference, checking cheap fields first; equal
        // conti counts keep getConto(i) in range for both tables in the loop below.
        if (tavolo1.numConti() != tavolo2.numConti()) return false;
        if (tavolo1.getCurrentContoStato() != tavolo2.getCurrentContoStato()) return false;
        if (tavolo1.getIdUnitoSorgente() != tavolo2.getIdUnitoSorgente()) return false;
        if (tavolo1.getIdUnitoDestinatario() != tavolo2.getIdUnitoDestinatario()) return false;
        // Compares conti states pairwise by number, from 1 through numConti.
        for (int i = 1; i <= tavolo1.numConti(); i++)
            if (tavolo1.getConto(i).getStato() != tavolo2.getConto(i).getStato())
                return false;
        return true;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    public boolean isTicketAccontoDisabled() {
        return isTicketAccontoDisabled;
    }

    public void setTicketAccontoDisabled(boolean ticketAccontoDisabled) {
        isTicketAccontoDisabled = ticketAccontoDisabled;
    }

    @Override
    public String toString() {
        return "TAVOLO : " + getDescrizione();
    }

    public static int translateTableStatus(int state) {
        // LIBERO and any unknown code fall through to the free-table drawable.
        switch (state) {
            case OCCUPATO:
                return R.drawable.selector_tavolo_occupato;
            case PRECONTO:
                return R.drawable.selector_tavolo_preconto;
            case CONTO:
                return R.drawable.selector_tavolo_inconto;
            case PRENOTATO:
                return R.drawable.selector_tavolo_prenotato;
            case OCCUPATO_NON_INVIATA:
                return R.drawable.selector_tavolo_comanda_noninviata;
            case USCITA:
                return R.drawable.selector_tavolo_comanda_uscita;
            default:
                return R.drawable.selector_tavolo_libero;
        }
    }

    public static int translateTableStatusColor(int state) {
        // Uses the same state codes as translateTableStatus; LIBERO and unknown codes get gray.
        switch (state) {
            case OCCUPATO:
                return R.color.WydeliveryRed;
            case PRECONTO:
                return R.color.WyBlue;
            case CONTO:
                return R.color.WyDarkBlue;
            case PRENOTATO:
                return R.color.WyYellow;
            case OCCUPATO_NON_INVIATA:
                return R.color.WyOrange;
            case USCITA:
                return R.color.Green;
            default:
                return R.color.WyGray;
        }
    }
}
