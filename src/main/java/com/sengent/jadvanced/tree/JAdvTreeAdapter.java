/*
 * The constructor does all the wiring. A mouse listener and a key listener feed tree paths into
 * trigger, which acts only when a path ends in a JAdvTreeNode.
 */
package com.sengent.jadvanced.tree;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;

/**
 * Hooks itself to the tree: a left double-click on a JAdvTreeNode, or Enter while one is
 * selected, calls its recognizeTrigger. The selection listener from buildTreeSelectionListener,
 * if any, is added too.
 */
public class JAdvTreeAdapter {
	private final JTree _tree;

	public JAdvTreeAdapter(JTree tree) {
		_tree = tree;

		// Called from the constructor, before a subclass's own fields are initialized, so an
		// override must not depend on them.
		TreeSelectionListener listener = buildTreeSelectionListener();
		if (listener != null)
			tree.addTreeSelectionListener(listener);

		tree.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent me) {
				// A click count of exactly 2, so a third fast click does not trigger again.
				if (SwingUtilities.isLeftMouseButton(me) && me.getClickCount() == 2)
					trigger(_tree.getPathForLocation(me.getX(), me.getY()));
			}
		});
		tree.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent ke) {
				if (ke.getKeyCode() == KeyEvent.VK_ENTER)
					trigger(_tree.getSelectionPath());
			}
		});
	}

	/**
	 * No selection listener by default.
	 */
	protected TreeSelectionListener buildTreeSelectionListener() {
		return null;
	}

	private void trigger(TreePath path) {
		// A null path, from a click that misses every row, is skipped, as is any other node type.
		if (path != null && path.getLastPathComponent() instanceof JAdvTreeNode)
			((JAdvTreeNode) path.getLastPathComponent()).recognizeTrigger();
	}
}
