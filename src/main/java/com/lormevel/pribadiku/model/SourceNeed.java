/*
 * Holds one named entry with a string id, a type, an int category and the time it was added in
 * milliseconds. The setters return the same object, so an entry is filled in one chain of calls.
 */
package com.lormevel.pribadiku.model;

import java.io.Serializable;

public class SourceNeed implements Serializable {

    /**
     * All three strings stay null until set, and no setter checks them.
     */
    private String id, type, name;
    private int category;
    /**
     * Stored as given; nothing here sets it from the clock.
     */
    private long addedTimeMillis;

    public long getAddedTimeMillis() {
        return addedTimeMillis;
    }

    public int getCategory() {
        return category;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    /**
     * The setters store values unchanged and return this so calls can chain.
     */
    public SourceNeed setAddedTimeMillis(long addedTimeMillis) {
        this.addedTimeMillis = addedTimeMillis;
        return this;
    }

    public SourceNeed setCategory(int category) {
        this.category = category;
        return this;
    }

    public SourceNeed setId(String id) {
        this.id = id;
        return this;
    }

    public SourceNeed setName(String name) {
        this.name = name;
        return this;
    }

    public SourceNeed setType(String type) {
        this.type = type;
        return this;
    }
}
