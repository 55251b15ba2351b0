// Replacement for SmartTable (com.bin.david.form): a table's paddings, styles and formats.
package com.bin.david.form.core;

import com.bin.david.form.data.format.bg.BaseBackgroundFormat;
import com.bin.david.form.data.format.grid.BaseGridFormat;
import com.bin.david.form.data.style.FontStyle;
import com.bin.david.form.data.style.LineStyle;

public class TableConfig {
    int columnTitleVerticalPadding, columnTitleHorizontalPadding, verticalPadding, horizontalPadding;
    FontStyle columnTitleStyle = new FontStyle(), contentStyle = new FontStyle();
    LineStyle columnTitleGridStyle = new LineStyle(1, 0xFFDDDDDD), contentGridStyle = new LineStyle(1, 0xFFDDDDDD);
    BaseBackgroundFormat columnTitleBackground;
    BaseGridFormat tableGridFormat = new BaseGridFormat();
    int minTableWidth;
    boolean fixedXSequence;

    // This table draws no table title and no row or column sequence numbers: nothing to turn off.
    public void setShowTableTitle(boolean show) {
    }

    public void setShowXSequence(boolean show) {
    }

    public void setShowYSequence(boolean show) {
    }

    public void setColumnTitleVerticalPadding(int px) {
        columnTitleVerticalPadding = px;
    }

    public void setColumnTitleHorizontalPadding(int px) {
        columnTitleHorizontalPadding = px;
    }

    public void setVerticalPadding(int px) {
        verticalPadding = px;
    }

    public void setHorizontalPadding(int px) {
        horizontalPadding = px;
    }

    public void setColumnTitleStyle(FontStyle style) {
        columnTitleStyle = style;
    }

    public void setContentStyle(FontStyle style) {
        contentStyle = style;
    }

    public void setColumnTitleGridStyle(LineStyle style) {
        columnTitleGridStyle = style;
    }

    public void setContentGridStyle(LineStyle style) {
        contentGridStyle = style;
    }

    public void setColumnTitleBackground(BaseBackgroundFormat format) {
        columnTitleBackground = format;
    }

    public BaseGridFormat getTableGridFormat() {
        return tableGridFormat;
    }

    public void setTableGridFormat(BaseGridFormat format) {
        tableGridFormat = format;
    }

    /** Narrower columns are widened evenly to fill this width. */
    public int getMinTableWidth() {
        return minTableWidth;
    }

    public void setMinTableWidth(int px) {
        minTableWidth = px;
    }

    /** The row of column titles stays at the top while the rows scroll. */
    public boolean isFixedXSequence() {
        return fixedXSequence;
    }

    public void setFixedXSequence(boolean fixed) {
        fixedXSequence = fixed;
    }
}
