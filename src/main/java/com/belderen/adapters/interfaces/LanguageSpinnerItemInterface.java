/*
 * Contract for one language choice, exposing its label, image reference and value.
 */
package com.belderen.adapters.interfaces;

public interface LanguageSpinnerItemInterface {
    public String getLabel();
    public String getImage();
    public Object getValue();
}
