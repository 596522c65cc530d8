/*
 * Ties a file to an int category and a string id; the constructor sets all three through the
 * chaining setters.
 */
package com.lormevel.pribadiku.model;

import java.io.File;
import java.io.Serializable;

public class ImageData implements Serializable {

    private int category;
    private File file;
    private String id;

    /**
     * The arguments are stored as given, with no null checks on the id or the file.
     */
    public ImageData(int category, String id, File file) {
        setCategory(category)
                .setId(id)
                .setFile(file);
    }

    public int getCategory() {
        return category;
    }

    public File getFile() {
        return file;
    }

    public String getId() {
        return id;
    }

    public ImageData setCategory(int category) {
        this.category = category;
        return this;
    }

    public ImageData setFile(File file) {
        this.file = file;
        return this;
    }

    public ImageData setId(String id) {
        this.id = id;
        return this;
    }
}
