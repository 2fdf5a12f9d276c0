package com.calsatro.d20.synth;

import javax.swing.plaf.synth.SynthPainter;

/**
 * A SynthPainter that does nothing. If you want to disable a particular painter place this in for the state
 * you are interested in.
 */
public final class NoopPainter 
	extends SynthPainter {

}
