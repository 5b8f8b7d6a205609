/*
 * Indexed, sized collection of language choices, read by position.
 */
package com.belderen.adapters.interfaces;

public interface LanguageSpinnerItemsInterface {
    public LanguageSpinnerItemInterface get(int position);
    public boolean isEmpty();
    public int size();
}
