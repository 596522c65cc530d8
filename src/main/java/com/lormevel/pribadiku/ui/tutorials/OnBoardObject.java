/*
 * Serializable value object describing one onboarding page: id, title, description, icon and text
 * colors, set through chained setters.
 */
package com.lormevel.pribadiku.ui.tutorials;

import java.io.Serializable;

/**
 * Serializable so a list of pages can be passed in fragment arguments, where OnBoardingFragment
 * reads it back under the key data.
 */
public class OnBoardObject implements Serializable {
    /**
     * ID Touring
     */
    private int id;
    /**
     * Judul Touring
     */
    private String title;
    /**
     * Deskripsi Touring
     */
    private String description;
    /**
     * Gambar Touring
     */
    private int icon;

    private int drawable;
    /**
     * Warna Judul Touring
     */
    private int titleColorText;
    /**
     * Warna Deskripsi Touring
     */
    private int descriptionColorText;

    /**
     * Returns this same object, so a setter chain can end in build() without creating a copy.
     */
    public OnBoardObject build() {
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
     * Each setter stores its value and returns this, e.g. new
     * OnBoardObject().setId(1).setTitle(t).build() yields one populated instance.
     */
    public OnBoardObject setDescription(String description) {
        this.description = description;
        return this;
    }

    public OnBoardObject setDescriptionColorText(int descriptionColorText) {
        this.descriptionColorText = descriptionColorText;
        return this;
    }

    public OnBoardObject setIcon(int icon) {
        this.icon = icon;
        return this;
    }

    public OnBoardObject setId(int id) {
        this.id = id;
        return this;
    }

    public OnBoardObject setTitle(String title) {
        this.title = title;
        return this;
    }

    public OnBoardObject setTitleColorText(int titleColorText) {
        this.titleColorText = titleColorText;
        return this;
    }
}
