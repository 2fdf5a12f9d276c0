/*
 * Holds two fixed values, read through the public final fields fst and snd.
 */
package com.calsatro.common.util;

/**
 * Two values kept together.
 */
public class Pair<A, B> {
	public final A fst;
	public final B snd;

	public Pair(A fst, B snd) {
		this.fst = fst;
		this.snd = snd;
	}
}
