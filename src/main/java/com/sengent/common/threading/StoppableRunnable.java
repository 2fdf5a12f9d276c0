/*
 * Alias of its parent, so subclasses still implement the abstract members inherited from it.
 */
package com.sengent.common.threading;

/**
 * The com.sengent name of {@link com.calsatro.common.threading.StoppableRunnable}.
 */
public abstract class StoppableRunnable extends com.calsatro.common.threading.StoppableRunnable {

	public StoppableRunnable(String name) {
		super(name);
	}
}
