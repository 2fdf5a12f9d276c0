package com.calsatro.d20.common.target;

import com.calsatro.d20.common.map.template.MapTemplate;

/**
 * Callbacks from DeclareTargetBroadcaster: one per declared target and one per template dropped on
 * the map.
 */
public interface DeclareTargetListener {
	/**
	 * Recognize that a <code>Target</code> has been declared.
	 * 
	 * @param target
	 *            The declared target.
	 */
	public void recognizeDeclareTarget(Target_Abstract target);

	/**
	 * Recognize that a <code>MapTemplate</code> has been dropped.
	 * 
	 * @param template
	 *            Is the <code>MapTemplate</code> which was dropped.
	 */
	public void recognizeTemplatePlaced(MapTemplate template);
}
