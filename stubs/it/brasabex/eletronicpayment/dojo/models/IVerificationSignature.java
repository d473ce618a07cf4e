// Stand-in for the Dojo client of the payment maker's library: asks the cashier to check the
// cardholder's signature of a terminal session, and withdraws the question.
package it.brasabex.eletronicpayment.dojo.models;

public interface IVerificationSignature {
    void ShowConfirmSignature(String sessionId);

    void dismissConfirm();
}
