/*
 * Method annotation holding one permission name, retained at runtime so reflection can read it
 * from the marked method.
 */
package com.jalsanex.christmassong.permissionhelper;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface AskPermission {
    String permission() default "";
}
