package com.calsatro.common.control.event;

/**
 * This splits a parent progress listener into two child segments-- each
 * represented by a new a SegmentProgressListener.
 * 
 * This allows two processes to report their progress separately, where
 * originally one was expected.
 * 
 */
public class SegmentProgressListener implements ProgressListener {

	private ProgressListener _parentListener;
	private float _segmentBeginPercentage;
	private float _segmentEndPercentage;

	/**
	 * Maps this listener's 0 to 100 range onto the parent's range from begin to end.
	 */
	public SegmentProgressListener(ProgressListener parentListener, float segmentBeginPercentage, float segmentEndPercentage) {
		_parentListener = parentListener;
		_segmentBeginPercentage = segmentBeginPercentage;
		_segmentEndPercentage = segmentEndPercentage;
	}

	/**
	 * @param splitPercent
	 *            percentage at which the parent progress listener should be
	 *            split. should be in range [0,100]
	 * @return an array with exactly two segmented progress listeners, the first
	 *         and second representing the portions of the parent progress
	 *         listener before and after the splitPercent respectively.
	 */
	public static SegmentProgressListener[] split(ProgressListener parentListener, float splitPercent) {
		if (splitPercent > 100 || splitPercent < 0)
			throw new IllegalArgumentException("splitPercent must be in range [0,100], was" + splitPercent);

		// Both segments report to the same parent. The first covers 0 to splitPercent and the
		// second covers splitPercent to 100.
		SegmentProgressListener[] segments = new SegmentProgressListener[] {
				new SegmentProgressListener(parentListener, 0, splitPercent),
				new SegmentProgressListener(parentListener, splitPercent, 100) };
		return segments;
	}

	/**
	 * Splits this segment further. For example, a 0 to 50 segment split at 40 gives 0 to 20 and 20
	 * to 50 of the parent.
	 */
	public SegmentProgressListener[] split(float splitPercent) {
		return split(this, splitPercent);
	}

	
	@Override
	public void updateMessage(String message) {
		_parentListener.updateMessage(message);
	}

	private float translateProgress(float percentComplete) {
		// Inputs outside 0 to 100 are clamped to the segment's ends.
		if (percentComplete <= 0)
			return _segmentBeginPercentage;
		if (percentComplete >= 100)
			return _segmentEndPercentage;
		// For example, a segment from 20 to 60 given 25 reports 0.25 * 40 + 20 = 30.
		return (((percentComplete / 100) * (_segmentEndPercentage - _segmentBeginPercentage)) + _segmentBeginPercentage);
	}

	
	@Override
	public void updateProgress(float percentComplete) {
		_parentListener.updateProgress(translateProgress(percentComplete));
	}

	
	@Override
	public void updateProgress(float percentComplete, String message) {
		_parentListener.updateProgress(translateProgress(percentComplete), message);
	}

}
