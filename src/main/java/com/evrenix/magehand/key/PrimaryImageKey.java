package com.evrenix.magehand.key;

/**
 * The Icon Image ID returned by this key is that which is the primary representation.
 */
public final class PrimaryImageKey extends ImageKey
{ }
