package com.evrenix.common;

/**
 * Marks members that are meant to be called only through reflection.
 */
public @interface ReflectionOnly {}
