/*
 * Four plain constants, EMAIL, QRCODE, EMAIL_OR_QRCODE and NONE, with no data.
 */
package it.obvedor.wycash.evalue;

public enum ScDigitaleSendType {
    EMAIL,
    QRCODE,
    EMAIL_OR_QRCODE,
    NONE,
}
