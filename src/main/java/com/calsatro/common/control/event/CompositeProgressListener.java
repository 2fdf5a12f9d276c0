/*
 * Maps the progress of a sequence of weighted steps onto one master listener. The caller reports
 * each step's progress as 0 to 100 of that step and calls advanceStep between steps. Every update
 * is rescaled to the whole task by adding the weights of the finished steps. Step position and
 * completed weight are read and changed while holding the master listener's monitor.
 */
package com.calsatro.common.control.event;

/**
 * This progress listener breaks a larger task into smaller tasks, aggregating
 * the progress of a group of sub tasks.
 * 
 */
public class CompositeProgressListener implements ProgressListener {

    private ProgressListener _masterListener;
    /**
     * Kept by reference, not copied; _totalWeight is summed once in init, so later edits to the
     * array change step shares without changing the total.
     */
    private float[] _stepWeights;
    private float _totalWeight;

    private int _currentStep;
    /**
     * Sum of the weights of all steps before _currentStep.
     */
    private float _completedWeight;

    public CompositeProgressListener(ProgressListener masterListener, float[] stepWeights) {
        init(masterListener, stepWeights);
    }

    private void init(ProgressListener masterListener, float[] stepWeights) {
    	if(masterListener == null)
    		throw new IllegalArgumentException("masterListener can't be null");
        _masterListener = masterListener;
        _stepWeights = stepWeights;

        if (stepWeights.length < 1)
            throw new IllegalArgumentException("stepWeights must have at least one entry");

        _totalWeight = 0.0f;
        for (int i = 0; i < stepWeights.length; i++) {
            float aWeight = stepWeights[i];
            if (aWeight < 0)
                throw new IllegalArgumentException(
                        "Negative weight [" + aWeight + "] not allowed in weight array; index " + i);
            _totalWeight += aWeight;
        }
        // Individual zero-weight steps are allowed, but an all-zero array is rejected because
        // every update divides by the total.
        if (_totalWeight == 0) {
            // would throw divide by zero exception...
            throw new UnsupportedOperationException("Total weight cannot be zero!");
        }

        _currentStep = 0;
        _completedWeight = 0.0f;
    }

    public int accessStepCount() {
        return _stepWeights.length;
    }

    public int accessCurrentStep() {
        synchronized (_masterListener) {
            return _currentStep;
        }
    }

    public boolean canAdvanceStep() {
        synchronized (_masterListener) {
            // True only while a later step exists; on the last step advanceStep throws.
            return _currentStep < (accessStepCount() - 1);
        }
    }

    public CompositeProgressListener advanceStep() {
        return advanceStep(true);
    }

    public CompositeProgressListener advanceStep(boolean updateProgress) {
        synchronized (_masterListener) {
            if ((_currentStep + 1) >= accessStepCount()) {
                throw new ArrayIndexOutOfBoundsException("Aborted attempt to advance beyond last step");
            }

            // The finished step's full weight is banked regardless of the last percentage reported
            // for it.
            _completedWeight += _stepWeights[_currentStep];
            _currentStep++;
        }

        // Reports 0 percent of the new step, that is, the banked weight alone, after the lock has
        // been released.
        if (updateProgress)
            updateProgress(0.0f);
        return this;
    }

    protected float computePercentComplete(float percentCompleteOfCurrent) {
        synchronized (_masterListener) {
            // add sub step to completed weights
            float weight = _completedWeight;
            // With weights {1, 3}, 50 percent of step 0 gives (0 + 0.5) / 4 = 12.5 percent; after
            // advancing, 50 percent of step 1 gives (1 + 1.5) / 4 = 62.5 percent. Input is not
            // clamped, so values outside 0 to 100 spill past the step's share.
            weight += (percentCompleteOfCurrent / 100.0f) * _stepWeights[_currentStep];
            // return percent complete
            return (weight / _totalWeight) * 100.0f;
        }
    }

    @Override
    public void updateMessage(String message) {
        _masterListener.updateMessage(message);
    }

    @Override
    public void updateProgress(float percentComplete) {
        _masterListener.updateProgress(computePercentComplete(percentComplete));
    }

    @Override
    public void updateProgress(float percentComplete, String message) {
        _masterListener.updateProgress(computePercentComplete(percentComplete), message);
    }

}
