/*
 * Builds and shows a dialog with a five-column grid of 20 fixed colour swatches, round or square.
 * The builder setters must be called before show(), which reads them when it draws and clicks. A
 * tap closes the dialog and then reports the pick, Cancel or back reports onCancel, and each path
 * reaches the listener at most once.
 */
package com.telrorix.apps.digital.gps.speedometer.offline.colorPickerWork;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.telrorix.apps.digital.gps.speedometer.odometer.R;

/**
 * A dialog of colour swatches. Tapping a swatch reports its position and colour at once and
 * closes the dialog; Cancel or back reports onCancel.
 */
public class ColorPicker {

    public interface OnFastChooseColorListener {
        /**
         * Called with the swatch's index in COLORS and its parsed ARGB colour.
         */
        void setOnFastChooseColorListener(int position, int color);

        void onCancel();
    }

    /**
     * Twenty colours in five columns make four rows. A swatch's position is its index here.
     */
    private static final String[] COLORS = {"#FFFFFF", "#F44336", "#E91E63", "#9C27B0", "#673AB7",
            "#3F51B5", "#2196F3", "#03A9F4", "#00BCD4", "#009688", "#4CAF50", "#8BC34A", "#CDDC39",
            "#FFEB3B", "#FFC107", "#FF9800", "#FF5722", "#795548", "#9E9E9E", "#607D8B"};

    private final Activity activity;
    /**
     * Read in getView, so a change after show() only affects swatches drawn later.
     */
    private boolean roundColorButton;
    private OnFastChooseColorListener listener;

    public ColorPicker(Activity activity) {
        this.activity = activity;
    }

    public ColorPicker setRoundColorButton(boolean roundColorButton) {
        this.roundColorButton = roundColorButton;
        return this;
    }

    public ColorPicker setOnFastChooseColorListener(OnFastChooseColorListener listener) {
        this.listener = listener;
        return this;
    }

    public void show() {
        // Converts 48 dp to pixels: at a density of 2.0 the size is 96 px, with 24 px spacing and
        // padding.
        final int size = (int) (48 * activity.getResources().getDisplayMetrics().density);
        GridView gridView = new GridView(activity);
        gridView.setNumColumns(5);
        gridView.setColumnWidth(size);
        // Extra width goes into the gaps between columns, so swatches keep their fixed size.
        gridView.setStretchMode(GridView.STRETCH_SPACING);
        gridView.setVerticalSpacing(size / 4);
        gridView.setPadding(size / 4, size / 4, size / 4, size / 4);
        gridView.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return COLORS.length;
            }

            @Override
            public Object getItem(int position) {
                return Color.parseColor(COLORS[position]);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A recycled view is reused; a new swatch needs no layout, just a View with a
                // background.
                View swatch = convertView != null ? convertView : new View(activity);
                // Set on every call, since a bare View has no size of its own in the grid.
                swatch.setLayoutParams(new AbsListView.LayoutParams(size, size));
                GradientDrawable drawable = new GradientDrawable();
                drawable.setShape(roundColorButton ? GradientDrawable.OVAL : GradientDrawable.RECTANGLE);
                drawable.setColor((Integer) getItem(position));
                // The 2-pixel grey outline keeps a swatch's edge visible when its colour is close
                // to the dialog's, such as the white one.
                drawable.setStroke(2, Color.GRAY);
                swatch.setBackground(drawable);
                return swatch;
            }
        });

        final AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.chooseSpeedTextColor)
                .setView(gridView)
                .setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        if (listener != null) {
                            listener.onCancel();
                        }
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        if (listener != null) {
                            listener.onCancel();
                        }
                    }
                })
                .create();
        // Set after create() because the click handler needs the dialog to dismiss it.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // dismiss does not count as cancel, so a pick never also calls onCancel.
                dialog.dismiss();
                if (listener != null) {
                    listener.setOnFastChooseColorListener(position, Color.parseColor(COLORS[position]));
                }
            }
        });
        dialog.show();
    }
}
