/*
 * Base for print items, carrying an OperatoreAbstract, a Tavolo, a Sala, a bill number and an
 * optional Acconto. Subclasses read the protected constructor values directly, while other code
 * reads the same values through matching read-only properties.
 */
package it.obvedor.wycash.models.stampa

import it.obvedor.wycash.evalue.VenTypeAcconto
import it.obvedor.wycash.models.Acconto
import it.obvedor.wycash.models.risto.Sala
import it.obvedor.wycash.models.risto.Tavolo
import it.obvedor.wycash.models.users.OperatoreAbstract

abstract class ItemStampa(
    protected val _operatore: OperatoreAbstract,
    protected val _tavolo: Tavolo,
    protected val _sala: Sala,
    protected val _nConto: Int,
    protected val _acconto: Acconto? = null,
    protected val _typeOpAcconto:VenTypeAcconto =VenTypeAcconto.NOTHING //per un acconto sarà valorizzato
) {
    val operatore: OperatoreAbstract
        get() = _operatore

    val tavolo: Tavolo
        get() = _tavolo

    val sala: Sala
        get() = _sala

    val nConto: Int
        get() = _nConto

    /**
     * Null when no Acconto is passed; typeOpAcconto is set on its own and defaults to NOTHING.
     */
    val acconto: Acconto?
        get() = _acconto

    val typeOpAcconto: VenTypeAcconto
        get() = _typeOpAcconto
}
