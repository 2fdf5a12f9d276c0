package com.evrenix.jfx.node;

import javafx.scene.Node;

/**
 * A wrap of any kind of node.
 */
public abstract class SimpleNodeWrap extends AbstractNodeWrap<Node>
{
}
