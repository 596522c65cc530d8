/*
 * Holds the data for one tutorial item: a title and a description as text, plus int values for
 * their text colours, an icon and an id. Setters return the same object, and build ends such a
 * chain by returning that object unchanged.
 */
package com.lormevel.pribadiku.model;

import java.io.Serializable;

public class TutorialObject implements Serializable {

    private String description, title;
    /**
     * These ints stay 0 until their setters are called, and they are passed through as given.
     */
    private int descriptionColorText, icon, id, titleColorText, drawable;

    /**
     * Returns this same instance without copying or checking anything, so a chain of setters can
     * end in build() and still yield the object it filled.
     */
    public TutorialObject build(){
        return this;
    }

    public String getDescription() {
        return description;
    }

    public int getDescriptionColorText() {
        return descriptionColorText;
    }

    public int getIcon() {
        return icon;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public int getTitleColorText() {
        return titleColorText;
    }

    /**
     * Each setter stores its value unchanged and returns this for chaining.
     */
    public TutorialObject setDescription(String description) {
        this.description = description;
        return this;
    }

    public TutorialObject setDescriptionColorText(int descriptionColorText) {
        this.descriptionColorText = descriptionColorText;
        return this;
    }

    public TutorialObject setIcon(int icon) {
        this.icon = icon;
        return this;
    }

    public TutorialObject setId(int id) {
        this.id = id;
        return this;
    }

    public TutorialObject setTitle(String title) {
        this.title = title;
        return this;
    }

    public TutorialObject setTitleColorText(int titleColorText) {
        this.titleColorText = titleColorText;
        return this;
    }
}
