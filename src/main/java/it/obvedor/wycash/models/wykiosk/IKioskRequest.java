/*
 * Two integer codes that tell a kiosk order request apart from a token request.
 */
package it.obvedor.wycash.models.wykiosk;

public interface IKioskRequest {
    public static final int getOrderRequest=10;
    public static final int getTokenRequest=20;

}
