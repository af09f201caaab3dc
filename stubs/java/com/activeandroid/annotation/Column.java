// Stand-in for ActiveAndroid; runs on Android's own SQLite.
package com.activeandroid.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Marks a model field as stored in the column {@code name}. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Column {
    /**
     * Only name, with no default; real ActiveAndroid's Column also has length, notNull, unique and
     * other constraint settings.
     */
    String name();
}
