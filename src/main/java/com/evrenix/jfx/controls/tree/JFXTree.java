/*
 * Expands every ancestor of a tree item up to the root, leaving the item itself unchanged.
 */
package com.evrenix.jfx.controls.tree;

import javafx.scene.control.TreeItem;

public class JFXTree {

  private JFXTree() {
  }

  public static void expandUpToRoot( TreeItem<?> item )
  {
    for( TreeItem<?> trav = item.getParent(); null != trav; trav = trav.getParent() )
      trav.setExpanded( true );
  }
}
