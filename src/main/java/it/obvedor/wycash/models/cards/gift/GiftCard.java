/*
 * A gift card type that adds nothing to PayedCardBasic and passes every constructor argument,
 * including the starting saldo, straight to it.
 */
package it.obvedor.wycash.models.cards.gift;

import it.obvedor.wycash.models.cards.PayedCardBasic;
import it.obvedor.wycash.models.cards.fidelity.FidelityProfilo;

public class GiftCard extends PayedCardBasic {
    public GiftCard(long id, int idCliente, String codice, String nome, String cognome, String telefono, FidelityProfilo profilo, String email, FidelityProfilo.FidelityType type, int saldo) {
        super(id, idCliente, codice, nome, cognome, telefono, profilo, email, type, saldo);
    }
}
