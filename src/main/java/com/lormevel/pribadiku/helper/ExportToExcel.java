package com.lormevel.pribadiku.helper;

import android.app.Activity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * Writes report rows as a CSV file that Excel opens: every field in double quotes, fields
 * separated by commas, one row per line, the header row first.
 */
public class ExportToExcel {

    private final Activity activity;

    public ExportToExcel(Activity activity) {
        this.activity = activity;
    }

    /**
     * Writes dir/name.csv. Returns false when the folder is missing and can't be made, so the
     * caller can try another folder. A file that can't be created throws an IOException with the
     * message "create new file", on which the caller lets the user pick the place instead.
     */
    public boolean exportDataBaseIntoCSV(File dir, String name, String[] headers, ArrayList<String[]> rows) throws IOException {
        if (dir == null) {
            return false;
        }
        if (!dir.exists() && !dir.mkdirs()) {
            Utils.LoggingError("ExportToExcel", "mkdirs failed : " + dir.getPath());
            return false;
        }

        File file = new File(dir, name + ".csv");
        return csvWriter(headers, rows, file);
    }

    /**
     * Creates the file if needed and writes the header row and then each row, replacing what the
     * file held. A null field is written as an empty one, and a double quote inside a field is
     * doubled. Returns true once everything is written.
     */
    public boolean csvWriter(String[] headers, ArrayList<String[]> rows, File file) throws IOException {
        if (!file.exists()) {
            boolean isCreated;
            try {
                isCreated = file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
                isCreated = false;
            }
            if (!isCreated) {
                throw new IOException("create new file");
            }
        }

        try (OutputStream out = new FileOutputStream(file, false)) {
            return csvWriter(headers, rows, out);
        }
    }

    /**
     * Writes the header row and then each row to out, such as a document the user picked. The
     * caller closes out. Returns true once everything is written.
     */
    public boolean csvWriter(String[] headers, ArrayList<String[]> rows, OutputStream out) throws IOException {
        Writer writer = new OutputStreamWriter(out, StandardCharsets.UTF_8);
        writeRow(writer, headers);
        for (String[] row : rows) {
            writeRow(writer, row);
        }
        writer.flush();
        return true;
    }

    private void writeRow(Writer writer, String[] row) throws IOException {
        StringBuilder line = new StringBuilder();
        for (int i = 0; i < row.length; i++) {
            if (i > 0) {
                line.append(',');
            }
            String value = row[i] == null ? "" : row[i];
            line.append('"').append(value.replace("\"", "\"\"")).append('"');
        }
        line.append('\n');
        writer.write(line.toString());
    }
}
