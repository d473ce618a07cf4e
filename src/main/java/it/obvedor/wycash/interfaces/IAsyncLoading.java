/*
 * Generic callback that receives one loaded object of type T.
 */
package it.obvedor.wycash.interfaces;

public interface IAsyncLoading<T> {
    void update(T obj);
}
