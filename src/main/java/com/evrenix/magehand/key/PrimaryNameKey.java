package com.evrenix.magehand.key;

/**
 * The Name returned by this key is the primary instance representation.
 */
public final class PrimaryNameKey extends NameKey
{ }
