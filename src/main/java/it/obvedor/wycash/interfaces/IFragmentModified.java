/*
 * Fragment contract for modified state, relaunch, closing and view clearing.
 */
package it.obvedor.wycash.interfaces;

public interface IFragmentModified {
    boolean isModified();
    void reLaunch();

    void setClosed();

    void clearView();
}
