/*
 * Stand-in for the colour picker library (com.km.colorpickerview), which cannot be had here: a small
 * working AlertDialog holding a row of colour swatches. A tapped swatch becomes the picked colour
 * (framed in grey); getColor() returns it. The callers add the title and buttons.
 */
package com.km.colorpickerview.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.LinearLayout;

public class ColorPickerDialog extends AlertDialog {
    public static final int[] COLORS = {Color.WHITE, Color.BLACK, Color.RED, Color.rgb(255, 128, 0),
            Color.YELLOW, Color.GREEN, Color.CYAN, Color.BLUE, Color.MAGENTA};

    private final LinearLayout swatches;
    private int color;

    public ColorPickerDialog(Context context, int initialColor) {
        super(context);
        color = initialColor;
        swatches = new LinearLayout(context);
        int size = (int) (32 * context.getResources().getDisplayMetrics().density);
        for (final int c : COLORS) {
            View swatch = new View(context);
            swatch.setTag(c);
            swatch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    color = c;
                    showSelection();
                }
            });
            swatches.addView(swatch, new LinearLayout.LayoutParams(size, size));
        }
        showSelection();
        setView(swatches);
    }

    private void showSelection() {
        for (int i = 0; i < swatches.getChildCount(); i++) {
            View swatch = swatches.getChildAt(i);
            GradientDrawable shape = new GradientDrawable();
            shape.setColor((Integer) swatch.getTag());
            shape.setStroke(swatch.getTag().equals(color) ? 6 : 1, Color.GRAY);
            swatch.setBackground(shape);
        }
    }

    public int getColor() {
        return color;
    }
}
