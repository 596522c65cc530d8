/*
 * Holds one labelled pair of int values, a count and a total, with chaining setters and a toString
 * that prints all three fields.
 */
package com.lormevel.pribadiku.model;

import java.io.Serializable;

public class EntryData implements Serializable {

    private String label;
    /**
     * Both values start at 0 and keep whatever the setters are given, with no check linking count
     * to total.
     */
    private int count, total;

    public int getCount() {
        return count;
    }

    public String getLabel() {
        return label;
    }

    public int getTotal() {
        return total;
    }

    public EntryData setCount(int count) {
        this.count = count;
        return this;
    }

    public EntryData setLabel(String label) {
        this.label = label;
        return this;
    }

    public EntryData setTotal(int total) {
        this.total = total;
        return this;
    }

    @Override
    public String toString() {
        return "EntryData{" +
                "label='" + label + '\'' +
                ", count=" + count +
                ", total=" + total +
                '}';
    }
}
