/*
 * Adapts a list of PersonObject entries for a Spinner, labelling each one with its full name in
 * black text in both the closed view and the drop-down. It keeps a reference to the list it was
 * given, and count, item lookup and labels all read that list. Item ids are simply positions.
 */
package com.lormevel.pribadiku.ui.activity.hutang.hutanglist;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.lormevel.pribadiku.ui.activity.hutang.others.PersonObject;

import java.util.List;

public class AdapterPenghutangSpinner extends ArrayAdapter<PersonObject> {
    private Context context;
    private final List<PersonObject> values;

    public AdapterPenghutangSpinner(Context context, int textViewResourceId,
                                    List<PersonObject> values) {
        super(context, textViewResourceId, values);
        this.context = context;
        this.values = values;
    }

    @Override
    public int getCount() {
        return values.size();
    }

    @Override
    public PersonObject getItem(int position) {
        return values.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The base class inflates or recycles the row from the resource passed to the constructor,
        // so that layout must be a bare TextView for this cast to hold; the text set here replaces
        // the toString label the base class wrote.
        TextView v = (TextView) super.getView(position, convertView, parent);
        v.setTextColor(Color.BLACK);
        v.setText(values.get(position).getNamaLengkap());
        return v;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // Same steps as getView, so the open drop-down rows match the closed spinner's label and
        // colour.
        TextView v = (TextView) super.getDropDownView(position, convertView, parent);
        v.setTextColor(Color.BLACK);
        v.setText(values.get(position).getNamaLengkap());
        return v;
    }

}
