/*
 * Pairs a FilterRapportoFinanziario with a fidelity-card statistic type. Period, hours, report
 * type, movement type and cashier are not copied. Each getter reads them from the wrapped filter
 * on every call, so later changes to that filter show up here. Only the statistic type is stored
 * and settable in this class.
 */
package it.obvedor.wycash.models.filter;

import it.obvedor.wycash.evalue.RicercaMovimentoType;
import it.obvedor.wycash.fragments.stats.RFTabFidelityCard;

public class FilterRFFidelity {

    private final FilterRapportoFinanziario filterRapportoFinanziario;
    private RFTabFidelityCard.TIPO_STATISTICA tipoStatistica;

    public FilterRFFidelity(FilterRapportoFinanziario filterRapportoFinanziario, RFTabFidelityCard.TIPO_STATISTICA tipoStatistica){
        this.filterRapportoFinanziario = filterRapportoFinanziario;
        this.tipoStatistica = tipoStatistica;
    }

    /**
     * Returns the start date already converted to the international form by the wrapped filter.
     */
    public String getDalPeriodo() {
        return this.filterRapportoFinanziario.getTmpInizio();
    }

    public String getAlPeriodo() {
        return this.filterRapportoFinanziario.getTmpFine();
    }

    public int getTypeOf() {
        return this.filterRapportoFinanziario.getTypeOfRapporto();
    }

    public RicercaMovimentoType getTipoRicercaMovimento() {
        return this.filterRapportoFinanziario.getTipoSearchMovimento();
    }

    public int getdalOra() {
        return this.filterRapportoFinanziario.getOraInizio();
    }

    public int getAlOra() {
        return this.filterRapportoFinanziario.getOraFine();
    }

    public int getIdCassiere() {
        return this.filterRapportoFinanziario.getIdCassiere();
    }

    public RFTabFidelityCard.TIPO_STATISTICA getTipoStatistica() {
        return this.tipoStatistica;
    }

    public void setTipoStatistica(RFTabFidelityCard.TIPO_STATISTICA tipoStatistica){
        this.tipoStatistica = tipoStatistica;
    }
}
