/*
 * Runtime-retained annotation on a type or method carrying an int log level, DEBUG by default, so
 * it can be read by reflection.
 */
package me.syvavik.common.logger;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE, ElementType.METHOD})
public @interface LogLevel {
    int value() default LogEvent.Level.DEBUG;
}
