/*
 * Single-method callback that receives its result as a string.
 */
package it.obvedor.wycash.interfaces.satispay;

public interface IAuthSatispay {
    public void successOperation(String result);
}
