package com.evrenix.jfx.thread;

/**
 * Work that a BlockerRegion runs on a background thread while it blocks its content.
 */
public abstract class BlockerTask
{
	/**
	 * Runs off the JavaFX thread; touch nodes only through JFXThread.
	 */
	@JFXThreadNever
	protected abstract void performTask();
}
