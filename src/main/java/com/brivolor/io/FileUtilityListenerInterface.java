package com.brivolor.io;

/**
 * Follows long file work: the work waits while the listener is paused, ends when it is stopped,
 * and reports how far it has got through setProgress.
 */
public interface FileUtilityListenerInterface
{
	public boolean isPaused();

	public boolean isStopped();

	public long getProgress();

	public void setProgress(long value);
}
