package com.calsatro;

/**
 * 
 * IMPORTANT---
 * 
 * This class is a place holder ONLY and it not important in any other
 * way.
 * 
 */
public class Anchor {
}
