/*
 * Contract for a holder whose shown node pokeContent swaps and revertContent puts back.
 */
package com.evrenix.jfx.node;

import javafx.scene.Node;

/**
 * Content that can be replaced, and reverted to what it showed before.
 */
public interface RevertableContent
{
	void revertContent();

	void pokeContent(Node content);
}
