package com.evrenix.jfx.controls.tree;

/**
 * A refactorable id to expose for {@code TreeViewMemory}
 */
public interface TreeItemValue
{

  /**
   * Compared with equals on restore, so the id must stay equal across rebuilt trees.
   */
  Object peekMemoryId();
}
