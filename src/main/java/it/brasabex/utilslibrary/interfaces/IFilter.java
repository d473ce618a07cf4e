package it.brasabex.utilslibrary.interfaces;

/**
 * A condition on one element: true when the element matches.
 */
public interface IFilter<T> {
    boolean compareTo(T element);
}
