/*
 * Sizes a node and places it at its parent's origin in one call.
 */
package com.evrenix.jfx.layout;

import javafx.scene.Node;

public final class JFXLayout
{
	private JFXLayout()
	{
	}

	/**
	 * Places the node at the origin of its parent and sizes it to the width and height.
	 */
	public static void layoutInArea(final Node node, final double width, final double height)
	{
		// Position and size are set together; a node that is not resizable only moves.
		node.resizeRelocate(0, 0, width, height);
	}
}
