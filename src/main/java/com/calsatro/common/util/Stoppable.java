/*
 * Lets one thread cancel another thread's long job through a volatile flag. Clearing the flag also
 * notifies a private lock, which cuts short any wait in fluidSleep.
 */
package com.calsatro.common.util;

/**
 * A stop flag shared between a long job and whoever may cancel it. The job polls
 * {@link #stillAlive()} or calls {@link #throwIfDead()}; {@link #signalDeath()} also wakes a job
 * waiting in {@link #fluidSleep(long)}.
 */
public class Stoppable {
	private volatile boolean _alive = true;

	private final Object _sleepLock = new Object();

	public Stoppable() {}

	public final boolean stillAlive() {
		return _alive;
	}

	public void signalDeath() {
		_alive = false;
		// The flag is cleared first and the notify happens under the lock, so a sleeper either
		// sees the cleared flag before it waits or is woken from its wait.
		synchronized (_sleepLock) {
			_sleepLock.notifyAll();
		}
	}

	/**
	 * Makes a signalled Stoppable usable again.
	 */
	protected void revive() {
		_alive = true;
	}

	/**
	 * @throws DeathSignaledException once {@link #signalDeath()} has been called
	 */
	public final void throwIfDead() throws DeathSignaledException {
		if (!_alive)
			throw new DeathSignaledException("Stop was signaled");
	}

	/**
	 * Sleeps for millis, or less if death is signaled meanwhile (or the thread is interrupted).
	 */
	public final void fluidSleep(long millis) {
		long now = System.currentTimeMillis();
		// Clamps the end time so that a huge millis, such as Long.MAX_VALUE, cannot overflow into
		// a time in the past. A zero or negative millis returns at once.
		long end = (millis > Long.MAX_VALUE - now) ? Long.MAX_VALUE : now + millis;
		synchronized (_sleepLock) {
			// Loops because wait can return early or spuriously; each pass rechecks the flag and
			// waits only for the time left.
			while (_alive && now < end) {
				try {
					_sleepLock.wait(end - now);
				} catch (InterruptedException ie) {
					// Restores the interrupt flag that catching the exception cleared, so callers
					// can still see it.
					Thread.currentThread().interrupt();
					return;
				}
				now = System.currentTimeMillis();
			}
		}
	}

	/**
	 * Thrown by work that stopped because its Stoppable was signaled. Unchecked, so it passes
	 * through code that does not expect a stop.
	 */
	public static class DeathSignaledException extends RuntimeException {
		private static final long serialVersionUID = -7793162270528155326L;

		public DeathSignaledException(String message) {
			super(message);
		}

		public DeathSignaledException(String message, Throwable cause) {
			super(message, cause);
		}
	}
}
