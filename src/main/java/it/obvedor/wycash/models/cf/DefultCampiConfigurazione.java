/*
 * Records which personal-data fields, such as name, email or phone, a given configuration type
 * uses, and FIDELITY is currently the only type. The list of fields can be replaced through the
 * setter and is queried with contains.
 */
package it.obvedor.wycash.models.cf;

import java.util.ArrayList;
import java.util.Arrays;

public class DefultCampiConfigurazione {


    public static enum TipoConfigurazione{
        FIDELITY
    }

    public static enum Campi{
        NOME,
        COGNOME,
        DATANASCITA,
        INDIRIZZO,
        CITTA,
        CAP,
        PROVINCIA,
        PROFESSIONE,
        TELEFONO,
        CELLULARE,
        EMAIL
    }



    private TipoConfigurazione tipoConfigurazione;
    private ArrayList<Campi> campis;

    public DefultCampiConfigurazione(TipoConfigurazione tipoConfigurazione, ArrayList<Campi> campis) {
        this.tipoConfigurazione = tipoConfigurazione;
        this.campis = campis;
    }

    /**
     * Maps both ints as enum ordinals and wraps the single field in a new mutable ArrayList. For
     * example, (0, 10) gives FIDELITY with [EMAIL]. An out-of-range index throws
     * ArrayIndexOutOfBoundsException.
     */
    public DefultCampiConfigurazione(int tipoConfigurazione,int campi){
        this(TipoConfigurazione.values()[tipoConfigurazione],new ArrayList<>(Arrays.asList(Campi.values()[campi])));
    }

    public TipoConfigurazione getTipoConfigurazione() {
        return tipoConfigurazione;
    }

    public void setTipoConfigurazione(TipoConfigurazione tipoConfigurazione) {
        this.tipoConfigurazione = tipoConfigurazione;
    }

    public ArrayList<Campi> getCampis() {
        return campis;
    }

    /**
     * Linear scan that calls equals on the argument, so a null argument throws
     * NullPointerException even when the list is empty.
     */
    public boolean contains(Campi campi){
        for (Campi inc : campis) {
            if (campi.equals(inc))
                return true;
        }
        return false;
    }

    public void setCampis(ArrayList<Campi> campis) {
        this.campis = campis;
    }
}
