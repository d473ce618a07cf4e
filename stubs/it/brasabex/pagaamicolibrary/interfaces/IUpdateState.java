package it.brasabex.pagaamicolibrary.interfaces;

/**
 * Stand-in for the PagAmico library's progress callback of a card payment (no device here).
 */
public interface IUpdateState {
    void StartOperation();

    void UpdateStateOperation();

    void StoppedOperation();
}
