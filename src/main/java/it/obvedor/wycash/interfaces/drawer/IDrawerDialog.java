/*
 * Contract for a drawer dialog host. It has one entry per drawer operation: a generic operation,
 * versamento with causale and note, prelievo and removal-except-fondo with a causale, and valigia
 * transfer. It also exposes the drawer configuration and model and a focus request.
 */
package it.obvedor.wycash.interfaces.drawer;

import it.obvedor.wycash.models.Causale;
import it.obvedor.wycash.models.drawer.AbstractDrawerConfiguration;
import it.obvedor.wycash.models.modelli.ModelloCassetto;

public interface IDrawerDialog {
    /**
     * All five GenercicOperation constants go through this single method instead of one method
     * each.
     */
    public void operazioneGenerica(IDrawerInterface.GenercicOperation operation);

    public void operazioneVersamento(Causale causale, String note);

    public void operazionePrelievo(Causale causale);

    public void operazioneTrasferimentoValigia();

    public void operazioneRimozioneTranneFondo(Causale causale);

    public AbstractDrawerConfiguration getConfiguration();

    public ModelloCassetto getModello();

    public void setFocus();
}
