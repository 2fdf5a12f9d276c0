package com.evrenix.jfx.controls.tree;

import com.evrenix.common.ObjectCommon;
import com.evrenix.common.ReflectionOnly;
import com.evrenix.util.LoggingManager;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;

import org.apache.logging.log4j.Logger;

/**
 * Memory that can store which nodes are expanded in a TreeView.
 *
 * <p>
 * Note: items in the tree are reused when possible. If not, they may be exposed to the
 * gc. To ensure the gc is not obstructed, we store the ids of the items in the tree and
 * then leverage this memory to restore state later, if necessary.</p>
 *
 */
public class TreeViewMemory {

  private static final Logger lg = LoggingManager.getLogger(TreeViewMemory.class);
  /**
   * Each entry is an id path from the root down to an expanded item with no expanded child.
   * Expanded ancestors are implied by the path.
   */
  private List<List<Object>> _expanded = new LinkedList<>();

  /**
   * Stores the ids of expanded elements in the specified {@code tree}.
   *
   * <p>
   * If the id is not expanded, it should be released so it can be garbage
   * collected.</p>
   *
   * @param tree tree to read the expanded state from
   * @return this memory
   */
  public TreeViewMemory glean(TreeView<?> tree) {
    // A null tree leaves the memory unchanged. Paths are appended to earlier ones, never cleared,
    // so repeated calls accumulate.
    if (null != tree) {
      TreeItem<?> root = tree.getRoot();
      // A null root or a value that is not a TreeItemValue throws. The error is logged, and paths
      // gathered before the failure remain.
      try {
        glean(root, new ArrayList());
        if (lg.isDebugEnabled()) {
          StringBuilder msg = new StringBuilder("Gleaned:");
          for (List<Object> path : _expanded)
            msg.append('\n').append(ObjectCommon.formatList(path));
          lg.debug(msg.toString());
        }
      } catch(Exception e) {
        lg.error("Failed to glean", e);
      }
    }
    return this;
  }

  private static Object extract(TreeItem<?> item) {
    Object uncastValue = item.getValue();
    // A null value also throws, through getClass.
    if (!(uncastValue instanceof TreeItemValue))
      throw new RuntimeException(
          "Tree value not instanceof TreeItemValue: " + uncastValue.getClass());

    TreeItemValue value = (TreeItemValue) uncastValue;
    return value.peekMemoryId();
  }

  /**
   * Looks for the {@code incrementalPath} last-expanded path to {@code item}.
   *
   * <p>
   * If this item is expanded, it is appended to the incremental path.
   *
   * @param item item to test
   * @param incrementalPath path to {@code item}'s parent with ids included
   * @return {@code item} is expanded flag
   */
  private boolean glean(TreeItem<?> item, List<Object> incrementalPath) {
    // Extracted even for collapsed items. Children of collapsed items are never visited.
    Object value = extract(item);

    // If we are hanging off an expanded parent (or this is the top)
    if (item.isExpanded()) {
      // clone the path and add this one before looking for children
      incrementalPath = new ArrayList<>(incrementalPath);
      incrementalPath.add(value);

      /* If none of the children is expanded then we are the last expanded at this level. Otherwise
       * propagate the expanded flag upwards.
       *
       * If we are the last expanded, put the path on our list of expanded.
       */
      boolean hasExpandedChild = false;
      for (TreeItem<?> child : item.getChildren())
        hasExpandedChild |= glean(child, incrementalPath);

      if (!hasExpandedChild)
        _expanded.add(incrementalPath);

      return true;
    }

    return false;
  }

  /**
   * Tries to restore the gleaned state of items in {@code tree}
   *
   * @param tree tree whose items are to be expanded
   */
  public void restore(TreeView<?> tree) {

    // Paths are applied independently. A failing path is logged and the rest still run.
    for (List<Object> path : _expanded) {
      try {
        expand(tree.getRoot(), path);
      } catch(Exception e) {
        lg.error("Failed to expand path: " + path, e);
      }
    }
  }

  private void expand(TreeItem<?> item, List<Object> remainingPath) {
    Object actualValue = extract(item);
    Object memoryValue = remainingPath.get(0);
    // A mismatch stops descent. Every child is tried against the next id, so siblings with equal
    // ids all expand.
    if (memoryValue.equals(actualValue)) {
      lg.debug("Hit: " + actualValue);
      item.setExpanded(true);

      int size = remainingPath.size();
      if (size > 1) {
        remainingPath = remainingPath.subList(1, size);
        for (TreeItem<?> child : item.getChildren())
          expand(child, remainingPath);
      }
    }
  }

  /**
   * Returns the live list held by this memory.
   */
  @ReflectionOnly
  public List<List<Object>> getExpanded() {
    return _expanded;
  }

  @ReflectionOnly
  public void setExpanded(List<List<Object>> expanded) {
    this._expanded = expanded;
  }
}
