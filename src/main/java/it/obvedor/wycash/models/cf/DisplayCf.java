/*
 * Holds the customer display settings: whether it is on, which layout it uses, a hide delay and a
 * position value. The int constructor decodes stored values into these typed fields.
 */
package it.obvedor.wycash.models.cf;

public class DisplayCf {

    public enum TypeVisualizzazione{
        ADV,
        COMPATTA,
        LISTA;

        @Override
        public String toString() {
            // Labels are chosen by ordinal. The default branch serves LISTA, so that constant is
            // shown as "Estesa", and any constant added later would get the same label.
            switch (ordinal()){
                case 0: return "Adv (Solo immagini promozionali)";
                case 1: return "Compatta (Immagini promozionali + Totale vendita + Ultimo rigo vendita)";
                default:return "Estesa (Immagini promozzionali + Dettaglio vendita)";
            }
        }
    }

    private boolean active;
    private TypeVisualizzazione typeVisualizzazione;
    private int timeToHide;
    private int posView;

    public DisplayCf(boolean active, TypeVisualizzazione typeVisualizzazione, int timeToHide, int posView) {
        this.active = active;
        this.typeVisualizzazione = typeVisualizzazione;
        this.timeToHide = timeToHide;
        this.posView = posView;
    }

    /**
     * Only exactly 1 turns the display on, so 2 or -1 mean inactive. typeVisualizzazione is an
     * ordinal, and a value outside 0 to 2 throws ArrayIndexOutOfBoundsException.
     */
    public DisplayCf(int active,int typeVisualizzazione, int timeToHide, int posView) {
        this(active==1,TypeVisualizzazione.values()[typeVisualizzazione],timeToHide,posView);
    }

    public boolean isActive() {
        return active;
    }

    public TypeVisualizzazione getTypeVisualizzazione() {
        return typeVisualizzazione;
    }

    public int getTimeToHide() {
        return timeToHide;
    }

    public int getPosView() {
        return posView;
    }
}
