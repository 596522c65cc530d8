/*
 * Maps StorageChooser file types to file extension strings.
 */
package com.zalnorix.storagechooser.filters;

import com.zalnorix.storagechooser.StorageChooser;

import java.io.File;
import java.util.ArrayList;

public class SpinFilter {

    public SpinFilter(String extension) {

    }
    public SpinFilter(String extension, StorageChooser.FileType fileType) {

    }

    public SpinFilter(String extension, ArrayList<StorageChooser.FileType> fileType) {

    }

    /**
     * TTF, MP3 and MP4 map to their lowercase extensions, and every other type maps to an empty
     * string.
     */
    private String enumToExtension(StorageChooser.FileType fileType) {
        switch (fileType) {
            case TTF:
                return "ttf";
            case MP3:
                return "mp3";
            case MP4:
                return "mp4";
            default:
                return "";
        }
    }

    public File[] filter(){
        return null;
    }

}
