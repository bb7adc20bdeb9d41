/*
 * Mutable pair of an integer index and a string label, with a getter and a setter for each.
 * Nothing constrains the index range or rejects a null label.
 */
package com.braletor.eagle.base.core;

public class IndexedText {
    private int index;
    private String label;

    public IndexedText(int index, String label) {
        this.index = index;
        this.label = label;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

}
