package it.obvedor.wycash.interfaces;

public interface IGenericOp<T> { //Una sola operazione che posso passare per parametri
    /**
     * Each use site fixes T, so one callback type serves any single result.
     */
    void operationComplete(T t);
}
