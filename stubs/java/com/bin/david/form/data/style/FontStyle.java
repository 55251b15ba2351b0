// Replacement for SmartTable (com.bin.david.form): a text style for the table's cells or titles.
package com.bin.david.form.data.style;

import android.graphics.Color;
import android.graphics.Paint;

public class FontStyle {
    private int textSize = 36;
    private int textColor = Color.BLACK;
    private boolean bold;

    /** In px. */
    public FontStyle setTextSize(int textSize) {
        this.textSize = textSize;
        return this;
    }

    public FontStyle setTextColor(int textColor) {
        this.textColor = textColor;
        return this;
    }

    public FontStyle setIsBold(boolean bold) {
        this.bold = bold;
        return this;
    }

    public void fillPaint(Paint paint) {
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(textSize);
        paint.setColor(textColor);
        paint.setFakeBoldText(bold);
        paint.setTextAlign(Paint.Align.CENTER);
    }
}
