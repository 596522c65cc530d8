/*
 * Spinner adapter over SourceNeed items that shows each item's name in a CheckedTextView. The same
 * row code serves both the closed spinner and its drop-down. Each row is inflated once and then
 * reused through a holder kept in the view's tag.
 */
package com.lormevel.pribadiku.ui.uihelper.sourceneed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

import androidx.annotation.NonNull;

import com.lormevel.pribadiku.R;
import com.lormevel.pribadiku.model.SourceNeed;

import java.util.List;

public class SpinnerAdapterSourceNeed extends ArrayAdapter<SourceNeed> {

    public SpinnerAdapterSourceNeed(Context context, List<SourceNeed> lists) {
        super(context, R.layout.list_item_checked, lists);
    }

    private View rowView(View convertView, ViewGroup parent, int position) {
        ViewHolder holder;
        SourceNeed sourceNeed = getItem(position);

        View rowView;

        // A null convertView means there is no row to reuse, so a new one is inflated and its text
        // view is cached in the tag. A reused row must have come from this method, because its tag
        // is cast straight to ViewHolder.
        if (convertView == null) {
            holder = new ViewHolder();
            rowView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_checked, parent, false);
            holder.checkedText = rowView.findViewById(R.id.text1);
            rowView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            rowView = convertView;
        }

        holder.checkedText.setText(sourceNeed.getName());

        return rowView;
    }

    @Override
    public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
        return rowView(convertView, parent, position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return rowView(convertView, parent, position);
    }

    private static class ViewHolder {
        CheckedTextView checkedText;
    }
}
