/*
 * Models a configurable function key of the cash register screen: an Operazione, the bar it sits
 * on (Posizionamento), a sort order and the cashier it belongs to. Both nested enums convert to
 * and from fixed integer codes, and the int-based constructor and setPos(int) decode stored codes
 * through them, so a code written with getInt reads back as the same constant.
 * getDescrizioneOperazione and getIcona derive the label and drawable from the operation. A
 * temporary label set through setDescrizioneTemp takes priority over the derived label until
 * clearDescTemp resets it.
 */
package it.obvedor.wycash.models;

import android.content.Context;

import it.obvedor.wycash.R;

public class TastoFunzione {
    /**
     * Both ids are -1 when the key is built without them; the copy constructor sets id to 0
     * instead.
     */
    private int id, idCassiere;
    private Operazione operazione;
    private int ordinamento;
    private Posizionamento pos;
    /**
     * Temporary label override, where the empty string means none; every constructor starts it
     * empty, so getDescrizioneOperazione falls back to the operation's label.
     */
    private String descTemp;

    /**
     * Key with no stored id and no cashier: both are set to -1.
     */
    public TastoFunzione(Operazione operazione, Posizionamento pos, int ordinamento) {
        this(-1, -1, operazione, ordinamento, pos);
    }

    public TastoFunzione(int idCassiere, Operazione operazione, int ordinamento, Posizionamento pos) {
        this(-1, idCassiere, operazione, ordinamento, pos);
    }

    /**
     * Copies cashier, operation, order and position, but gives id 0 and an empty temporary label,
     * so the copy carries neither the source's id nor its override label; the enum constants are
     * shared by reference.
     */
    public TastoFunzione(TastoFunzione tf) {
        this(0, tf.getIdCassiere(), tf.getOperazione(), tf.ordinamento, tf.getPos());
    }

    /**
     * Main constructor, which all the others delegate to.
     */
    public TastoFunzione(int id, int idCassiere, Operazione operazione, int ordinamento, Posizionamento pos) {
        this.id = id;
        this.idCassiere = idCassiere;
        this.operazione = operazione;
        this.ordinamento = ordinamento;
        this.pos = pos;
        this.descTemp = "";
    }

    /**
     * Builds a key from stored integer codes; unknown codes fall back through the enum decoders,
     * e.g. operation 99 with position 5 gives ANNULLA_CONTI on TOOLBAR.
     */
    public TastoFunzione(int id, int idCassiere, int operazione, int ordinamento, int pos) {
        this(id, idCassiere, Operazione.getOperazione(operazione), ordinamento, Posizionamento.getPosizionamento(pos));
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getIdCassiere() {
        return idCassiere;
    }

    public void setIdCassiere(int idCassiere) {
        this.idCassiere = idCassiere;
    }

    public Operazione getOperazione() {
        return operazione;
    }

    public int getOrdinamento() {
        return ordinamento;
    }


    /**
     * Returns the temporary label when one is set, otherwise the operation's label. Some labels
     * are fixed Italian strings and others are string resources read through ctx, so ctx is only
     * used for those cases. Every Operazione constant has a case, so the trailing empty string is
     * returned only when no case matches; a null operazione throws NullPointerException at the
     * switch.
     */
    public String getDescrizioneOperazione(Context ctx) {
        if (!this.descTemp.isEmpty()) {
            return this.descTemp;
        }
        switch (operazione) {
            case RISTAMPA_TURNO:
                return "Ristampa turno";
            case AVANZA_TURNO:
                return "Avanza turno";
            case SERVIZIO:
                return "Servizio";
            case SPOSTA_NEL_TAVOLO:
                return "Sposta nel tavolo";
            case ANNULLO_OPERAZIONE:
                return "Annullo Operazione";
            case CAMBIO_LISTINO:
                return ctx.getResources().getString(R.string.f3);
            case RESO:
                return ctx.getResources().getString(R.string.reso);
            case RISTAMPA_COMANDA:
                return "Ristampa comanda";
            case CONTI:
                return ctx.getResources().getString(R.string.f4);
            case ANNULLA_CONTI:
                return ctx.getResources().getString(R.string.f5);
            case MAG_EUR_TOT:
                return ctx.getResources().getString(R.string.f7);
            case MAG_PERC_TOT:
                return ctx.getResources().getString(R.string.f6);
            case SCONTO_EUR_TOT:
                return ctx.getResources().getString(R.string.f9);
            case SCONTO_PERC_TOT:
                return ctx.getResources().getString(R.string.f8);
            case IMPORTO_DETRAZIONE:
                return ctx.getResources().getString(R.string.f10);
            case SINCRONIZZA_WYPLATEFORM:
                return "Sincronizza prodotti alle piattaforme";
            case IMPORTA_SCORTE:
                return "Trasferisci alle scorte";
            case ASPORTO:
                return "Applica Aliquota Asporto";
            case MOVIMENTI_GESTIONALI:
                return "Movimenti gestionali";
            case MOV_GESTIONALI_TO_TAVOLO:
                return "Richiama movimento gestionale";
            case PULSANTI_SCONTO:
                return "Sconti e convenzioni";
            case ACCONTO:
                return "Sospeso";
            case ACCONTO_REMOVE:
                return "Annulla sospeso";
            case LEGENDA_RIGHE:
                return "Legenda righe";
        }
        return "";
    }

    public void setDescrizioneTemp(String descrizioneTemp) {
        this.descTemp = descrizioneTemp;
    }

    public void clearDescTemp() {
        this.descTemp = "";
    }

    /**
     * Maps the operation to a drawable resource id, with several operations sharing an icon (both
     * turno ones, the euro pair, the percent ones). IMPORTA_SCORTE, MOVIMENTI_GESTIONALI and
     * MOV_GESTIONALI_TO_TAVOLO have no case and get ic_load_scorte from default.
     */
    public int getIcona() {
        switch (operazione) {
            case RISTAMPA_TURNO:
                return R.drawable.ic_turni;
            case AVANZA_TURNO:
                return R.drawable.ic_turni;
            case SERVIZIO:
                return R.drawable.ic_conti;
            case SPOSTA_NEL_TAVOLO:
                return R.drawable.ic_move;
            case ANNULLO_OPERAZIONE:
                return R.drawable.ic_annulla_op;
            case CAMBIO_LISTINO:
                return R.drawable.ic_cambia_listino;
            case RESO:
                return R.drawable.ic_reso;
            case RISTAMPA_COMANDA:
                return R.drawable.ic_comanda_unlock;
            case CONTI:
                return R.drawable.ic_conti;
            case ANNULLA_CONTI:
                return R.drawable.ic_conti_erease;
            case MAG_EUR_TOT:
                return R.drawable.ic_sco_euro;
            case SCONTO_EUR_TOT:
                return R.drawable.ic_sco_euro;
            case SCONTO_PERC_TOT:
                return R.drawable.ic_sco_perc;
            case MAG_PERC_TOT:
                return R.drawable.ic_sco_perc;
            case SINCRONIZZA_WYPLATEFORM:
                return R.drawable.ic_wy_plateform;
            case IMPORTO_DETRAZIONE:
                return R.drawable.ic_importo_detrazione;
            case LEGENDA_RIGHE:
                return R.drawable.ic_legend;
            case PULSANTI_SCONTO:
                return R.drawable.ic_sco_perc;
            case ASPORTO:
                return R.drawable.ic_truck;
            case ACCONTO:
                return R.drawable.ic_importo_detrazione;
            case ACCONTO_REMOVE:
                return R.drawable.ic_annulla_op;
            default:
                return R.drawable.ic_load_scorte;
        }
    }

    public void setOperazione(Operazione operazione) {
        this.operazione = operazione;
    }

    public void setOrdinamento(int ordinamento) {
        this.ordinamento = ordinamento;
    }

    public Posizionamento getPos() {
        return pos;
    }

    public void setPos(Posizionamento pos) {
        this.pos = pos;
    }

    /**
     * Decodes a stored code: 1 gives ACTION, while 0 or any other value gives TOOLBAR.
     */
    public void setPos(int pos) {
        this.pos = Posizionamento.getPosizionamento(pos);
    }

    /**
     * Which bar the key is shown on; the stored codes are 0 for TOOLBAR and 1 for ACTION, and
     * getPosizionamento reads them back.
     */
    public enum Posizionamento {
        TOOLBAR,
        ACTION;
        /**
         * A null argument throws NullPointerException at the switch; the trailing 0 is returned
         * only when no case matches.
         */
        public static int getInt(Posizionamento p) {
            switch (p) {
                case TOOLBAR:
                    return 0;
                case ACTION:
                    return 1;
            }
            return 0;
        }

        public static Posizionamento getPosizionamento(int pos) {
            switch (pos) {
                case 0:
                    return TOOLBAR;
                case 1:
                    return ACTION;
                default:
                    return TOOLBAR;
            }
        }
    }

    /**
     * Operations a function key can run. Stored codes come from getInt, not ordinal(), and differ
     * from declaration order (AVANZA_TURNO is declared fifth but coded 13). A new constant
     * therefore needs matching cases in getInt and getOperazione rather than relying on its
     * position.
     */
    public enum Operazione {
        ANNULLA_CONTI,
        CONTI,
        ANNULLO_OPERAZIONE,
        RISTAMPA_TURNO,
        AVANZA_TURNO,
        RISTAMPA_COMANDA,
        SPOSTA_NEL_TAVOLO,
        RESO,
        CAMBIO_LISTINO,
        MAG_EUR_TOT,
        MAG_PERC_TOT,
        SCONTO_EUR_TOT,
        SCONTO_PERC_TOT,
        IMPORTO_DETRAZIONE,
        SINCRONIZZA_WYPLATEFORM,
        IMPORTA_SCORTE,
        SERVIZIO,
        MOVIMENTI_GESTIONALI,
        MOV_GESTIONALI_TO_TAVOLO,
        PULSANTI_SCONTO,
        ASPORTO,
        ACCONTO,
        ACCONTO_REMOVE,
        LEGENDA_RIGHE;

        /**
         * Returns all operations except LEGENDA_RIGHE and ACCONTO_REMOVE, in declaration order.
         * The array has values().length - 2 slots and each constant is stored at its own index. It
         * holds 22 of the 24 constants only because the two excluded ones are declared last;
         * moving either earlier would throw ArrayIndexOutOfBoundsException or leave null slots.
         */
        public static Operazione[] getTastiShow() {
            Operazione[] TastiShow = new Operazione[values().length - 2];
            for (int i = 0; i < values().length; i++) {
                if (values()[i] != Operazione.LEGENDA_RIGHE && values()[i] != Operazione.ACCONTO_REMOVE)
                    TastiShow[i] = values()[i];
            }
            return TastiShow;

        }

        /**
         * Code persisted for an operation, kept as the inverse of getOperazione. Example:
         * RISTAMPA_COMANDA gives 4 while its ordinal is 5.
         */
        public static int getInt(Operazione op) {
            switch (op) {
                case ANNULLA_CONTI:
                    return 0;
                case CONTI:
                    return 1;
                case ANNULLO_OPERAZIONE:
                    return 2;
                case RISTAMPA_TURNO:
                    return 3;
                case RISTAMPA_COMANDA:
                    return 4;
                case SPOSTA_NEL_TAVOLO:
                    return 5;
                case RESO:
                    return 6;
                case CAMBIO_LISTINO:
                    return 7;
                case MAG_EUR_TOT:
                    return 8;
                case MAG_PERC_TOT:
                    return 9;
                case SCONTO_EUR_TOT:
                    return 10;
                case SCONTO_PERC_TOT:
                    return 11;
                case IMPORTO_DETRAZIONE:
                    return 12;
                case AVANZA_TURNO:
                    return 13;
                case SINCRONIZZA_WYPLATEFORM:
                    return 14;
                case IMPORTA_SCORTE:
                    return 15;
                case SERVIZIO:
                    return 16;
                case MOVIMENTI_GESTIONALI:
                    return 17;
                case MOV_GESTIONALI_TO_TAVOLO:
                    return 18;
                case PULSANTI_SCONTO:
                    return 19;
                case ASPORTO:
                    return 20;
                case LEGENDA_RIGHE:
                    return 21;
                case ACCONTO:
                    return 22;
                case ACCONTO_REMOVE:
                    return 23;

                default:
                    return 0;

            }
        }

        /**
         * Inverse of getInt over codes 0 to 23. Any other code, negatives included, returns
         * ANNULLA_CONTI, the same constant as code 0, so an out-of-range code cannot be told apart
         * from a real 0.
         */
        public static Operazione getOperazione(int op) {
            switch (op) {
                case 0:
                    return ANNULLA_CONTI;
                case 1:
                    return CONTI;
                case 2:
                    return ANNULLO_OPERAZIONE;
                case 3:
                    return RISTAMPA_TURNO;
                case 4:
                    return RISTAMPA_COMANDA;
                case 5:
                    return SPOSTA_NEL_TAVOLO;
                case 6:
                    return RESO;
                case 7:
                    return CAMBIO_LISTINO;
                case 8:
                    return MAG_EUR_TOT;
                case 9:
                    return MAG_PERC_TOT;
                case 10:
                    return SCONTO_EUR_TOT;
                case 11:
                    return SCONTO_PERC_TOT;
                case 12:
                    return IMPORTO_DETRAZIONE;
                case 13:
                    return AVANZA_TURNO;
                case 14:
                    return SINCRONIZZA_WYPLATEFORM;
                case 15:
                    return IMPORTA_SCORTE;
                case 16:
                    return SERVIZIO;
                case 17:
                    return MOVIMENTI_GESTIONALI;
                case 18:
                    return MOV_GESTIONALI_TO_TAVOLO;
                case 19:
                    return PULSANTI_SCONTO;
                case 20:
                    return ASPORTO;
                case 21:
                    return LEGENDA_RIGHE;
                case 22:
                    return ACCONTO;
                case 23:
                    return ACCONTO_REMOVE;
            }
            return ANNULLA_CONTI;
        }
    }
}
