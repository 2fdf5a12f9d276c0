/*
 * Callback that sets a node's position once the node's size is known.
 */
package com.evrenix.jfx.node;

import javafx.scene.Node;

/**
 * Positions a node once it has its size.
 */
public interface NodePlacer
{
	void placeNode(Node node);
}
