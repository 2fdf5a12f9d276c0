/*
 * Lets the user pick which creatures to move, using the inherited creature tree with two extra
 * buttons underneath it. Confirming with nothing selected is allowed. "Keep All" clears the
 * selection, and "Limbo All" selects every top-level row of the tree. Both actions work directly
 * on the tree returned by accessTree().
 */
package com.calsatro.d20.dm.map;

import com.calsatro.d20.LAF;
import com.calsatro.d20.common.creature.view.GenericCreatureChooser;
import com.calsatro.d20.dm.DM;
import com.sengent.jadvanced.panel.PanelFactory;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.util.Enumeration;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

public class DMMapClosedLimboChooser extends GenericCreatureChooser {
    public DMMapClosedLimboChooser(DM dm, List creatures, boolean showIDs) {
        super(dm, creatures, true, showIDs);

        // An empty selection must be accepted, because that is exactly what "Keep All" leaves
        // behind.
        setMustSelectSomething(false);
    }

    protected JComponent buildContent(List creatures) {
        JPanel areaConsole = PanelFactory.newClearPanel();
        areaConsole.add(LAF.Button.common(new KeepAllAction()), BorderLayout.WEST);
        areaConsole.add(LAF.Button.common(new LimboAllAction()), BorderLayout.EAST);

        JPanel area = PanelFactory.newClearPanel();
        // The inherited tree content stays in the centre, and the new button strip sits beneath
        // it.
        area.add(super.buildContent(creatures), BorderLayout.CENTER);
        area.add(areaConsole, BorderLayout.SOUTH);

        return area;
    }

    private class KeepAllAction extends AbstractAction {
        private KeepAllAction() {
            super("Keep All");
        }

        public void actionPerformed(ActionEvent ae) {
            accessTree().clearSelection();
        }
    }

    private class LimboAllAction extends AbstractAction {
        private LimboAllAction() {
            super("Limbo All");
        }

        public void actionPerformed(ActionEvent ae) {

            JTree tree = accessTree();

            // The selection is cleared first so that rows picked earlier below the top level do
            // not stay selected alongside the new ones.
            tree.clearSelection();

            DefaultMutableTreeNode root = (DefaultMutableTreeNode) tree.getModel().getRoot();
            Enumeration enumer = root.children();

            while (enumer.hasMoreElements()) {
                // Only the direct children of the root are selected, and deeper nodes are not.
                // Each child is cast to LocalNode, so a child of any other type would throw
                // ClassCastException.
                LocalNode child = (LocalNode) enumer.nextElement();
                tree.addSelectionPath(new TreePath(child.getPath()));
            }
        }
    }

    @Override
    public String getTitle() {
        return "Move Creatures";
    }

}
