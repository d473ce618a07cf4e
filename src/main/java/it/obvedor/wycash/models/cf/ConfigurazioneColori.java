/*
 * Pairs a ConfColori entry with a background colour int that can change, while the entry itself is
 * fixed at construction.
 */
package it.obvedor.wycash.models.cf;

import it.obvedor.wycash.evalue.ConfColori;

public class ConfigurazioneColori {

    private final ConfColori conf;
    private int colorbg;

    /**
     * Treats conf as an ordinal of ConfColori; a value outside the enum's range throws
     * ArrayIndexOutOfBoundsException.
     */
    public ConfigurazioneColori(int conf, int colorbg) {
        this(ConfColori.values()[conf],colorbg);
    }

    public ConfigurazioneColori(ConfColori conf, int colorbg) {
        this.conf = conf;
        this.colorbg = colorbg;
    }



    public ConfColori getConf() {
        return conf;
    }

    public int getColorbg() {
        return colorbg;
    }

    public void setColorbg(int colorbg) {
        this.colorbg = colorbg;
    }
}
