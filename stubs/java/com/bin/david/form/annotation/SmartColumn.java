// Replacement for SmartTable (com.bin.david.form), which no registry serves: marks a row class's field as a column.
package com.bin.david.form.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface SmartColumn {
    /** Columns are laid out by id, left to right. */
    int id();

    /** The column's title. */
    String name() default "";
}
