/*
 * Callback contract for reporting that a given item was clicked.
 */
package com.belderen.adapters.interfaces;

public interface ItemClickedObserverInterface<T> {
    public void onItemClicked(T item);
}
