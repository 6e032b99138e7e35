/*
 * Feeds the font picker grid one sample per Typeface, in list order. A grid position doubles as
 * the index saved as the chosen font, so the list must keep the order that fontsList uses.
 */
package com.telrorix.apps.digital.gps.speedometer.offline.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telrorix.apps.digital.gps.speedometer.odometer.R;

import java.util.List;

/**
 * Grid of speed samples, one per font. Positions match indexes in the list, which is what
 * SharedPrefs stores as the chosen font.
 */
public class FontsTextAdapter extends BaseAdapter {

    private final Context context;
    private final List<Typeface> fonts;

    public FontsTextAdapter(Context context, List<Typeface> fonts) {
        this.context = context;
        this.fonts = fonts;
    }

    @Override
    public int getCount() {
        // One cell per typeface; an empty list gives an empty grid.
        return fonts.size();
    }

    @Override
    public Object getItem(int position) {
        return fonts.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is the id, since the fonts have no other key.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled cell is reused and only a new one is inflated.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.fonts_grid_item, parent, false);
        }
        TextView sample = convertView.findViewById(R.id.fontSampleText);
        // Set on every call, because a recycled cell still has the typeface of the position it
        // showed before.
        sample.setTypeface(fonts.get(position));
        return convertView;
    }
}
