package it.obvedor.wycash.interfaces;

/**
 * A single callback reports an int outcome code together with optional notes text.
 */
public interface IOperation {
    void completeOperation(int operation, String notes);    //parametro che descrive cosa e' stato fatto/selezionato ed eventuali note di complementto
}
