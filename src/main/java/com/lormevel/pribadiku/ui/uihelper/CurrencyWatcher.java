/*
 * Reformats an EditText as a rupiah amount after each edit. It strips every non-digit, formats the
 * digits with CurrencyHelper, writes the result back, and moves the cursor to the end of the text,
 * at most position 19. The field current holds the last text written, so the text written back,
 * which equals current, is not processed a second time. A focus listener also moves the cursor to
 * the end whenever focus changes.
 */
package com.lormevel.pribadiku.ui.uihelper;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.lormevel.pribadiku.helper.CurrencyHelper;

public class CurrencyWatcher implements TextWatcher {

    private final EditText currency;
    // the last formatted text written into the field
    private String current = "";
    // to save the index of cursor
    private int index;


    public CurrencyWatcher(EditText currency) {
        this.currency = currency;

        // whenever the focus changes, set the cursor at last
        currency.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                currency.setSelection(currency.getText().length());
            }
        });

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // save the index of cursor when text is typing
        int length = (s.length() - start);
        // Counts characters from the edit start to the end of the text, one fewer when nothing is
        // inserted; for example length 10, start 7, after 0 gives 2.
        index = after <= 0 ? length - 1 : length;

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public synchronized void afterTextChanged(Editable s) {

        try {

            if (!s.toString().equals(current)) {
                // The listener is detached while the text is replaced, because setText would
                // otherwise call afterTextChanged again.
                currency.removeTextChangedListener(this);

                // Removes every non-digit character, so typed separators or letters are dropped;
                // for example "12,3a4" becomes "1234".
                String cleanString = s.toString().replaceAll("\\D", "");
                double total;
                if (cleanString != null && cleanString.length() > 0 && !cleanString.equalsIgnoreCase("")) {
                    total = Double.parseDouble(cleanString);
                }

                String formattedString = CurrencyHelper.convertToRupiah(cleanString);

                current = formattedString;
                currency.setText(formattedString);

                // The cursor goes to the end of the text, capped at position 19; a 22-character
                // result puts it at 19.
                if(formattedString.length()<19){
                    currency.setSelection(formattedString.length());
                }else{
                    currency.setSelection(19);
                }
                currency.addTextChangedListener(this);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
