/*
 * Runtime-retained marker on fields; reflection finds these properties to read them into JSON and
 * to set them from JSON.
 */
package com.calsatro.d20.common.rest.mapping.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public  @interface D20Field {
}
