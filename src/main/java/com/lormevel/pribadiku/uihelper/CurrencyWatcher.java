/*
 * Reformats an EditText's content as currency on every edit, passing only its digits to
 * CurrencyHelper.convertToRupiah, and keeps the cursor at the end of the text.
 */
package com.lormevel.pribadiku.uihelper;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.lormevel.pribadiku.helper.CurrencyHelper;

public class CurrencyWatcher implements TextWatcher {
    private final EditText currency;
    /**
     * Last formatted text this watcher wrote; afterTextChanged compares against it so text it set
     * itself is not formatted again.
     */
    private String current = "";
    private int index;

    public CurrencyWatcher(EditText currency) {
        this.currency = currency;
        currency.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // Moves the cursor to the end whenever focus changes.
                CurrencyWatcher.this.currency.setSelection(CurrencyWatcher.this.currency.getText().length());
            }
        });
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        index = charSequence.length() - i;
        if (i2 <= 0)
            index = charSequence.length() - i - 1;
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public synchronized void afterTextChanged(Editable editable) {
        try {
            if (!editable.toString().equals(current)) {
                // Detached while setText runs so this watcher is not re-entered by its own change,
                // then attached again below.
                currency.removeTextChangedListener(this);

                // Strips every non-digit, e.g. 1.250a becomes 1250, so separators from the
                // previous formatting do not carry over.
                String cleanString = editable.toString().replaceAll("\\D", "");
                if (cleanString != null && cleanString.length() > 0 && !cleanString.equalsIgnoreCase(""))
                    Double.parseDouble(cleanString);

                String formated = CurrencyHelper.convertToRupiah(cleanString);
                current = formated;
                currency.setText(formated);
                // The cursor goes to the end of the text but never past index 19.
                if (formated.length() < 19)
                    currency.setSelection(formated.length());
                else
                    currency.setSelection(19);

                currency.addTextChangedListener(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
