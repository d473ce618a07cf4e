/*
 * Dialog callback pair, first for loading and then for completion.
 */
package it.obvedor.wycash.interfaces;

public interface ICustomDialog {
    void onLoad();
    void completeOperation();
}
