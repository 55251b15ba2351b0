// Replacement for SmartTable (com.bin.david.form): draws the cells of a column in place of its text.
package com.bin.david.form.data.format.draw;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.bin.david.form.data.CellInfo;

public interface IDrawFormat<T> {
    /** The content's width without padding; paint holds the table's content style. */
    int measureWidth(CellInfo<T> cell, Paint paint);

    int measureHeight(CellInfo<T> cell, Paint paint);

    /** rect: the whole cell, padding included. */
    void draw(Canvas canvas, Rect rect, CellInfo<T> cell, Paint paint);
}
