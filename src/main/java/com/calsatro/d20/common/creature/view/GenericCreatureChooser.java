/*
 * Shows a dialog panel with a tree of in-play creatures grouped under team nodes, and on OK turns
 * the tree selection into a chosen list and a stray list. The constructor builds the tree once
 * from the given list. recognizePressedOK checks the selection count, expands any selected team
 * node into its creatures and records every other creature as stray. The getters only read what
 * recognizePressedOK stored, so they return null until OK has been accepted.
 */
package com.calsatro.d20.common.creature.view;

import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.game.AbstractCreatureInPlay;
import com.calsatro.d20.common.lf.D20OKCancelReadyPanel;
import com.calsatro.d20.common.util.ImageProvider;
import com.sengent.common.control.exception.VerificationException;
import com.sengent.jadvanced.graphics.IconFactory;
import com.sengent.jadvanced.graphics.JAdvImageFactory;
import com.sengent.jadvanced.tree.JAdvTreeAdapter;
import com.sengent.jadvanced.tree.JAdvTreeCellRenderer;
import com.sengent.jadvanced.tree.JAdvTreeNode;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

public class GenericCreatureChooser extends D20OKCancelReadyPanel {
    private static final long serialVersionUID = -5006578731454491696L;

    private final ImageProvider _imgProvider;

    /**
     * Caps the number of selected tree paths, not creatures: 1 for single choice,
     * Integer.MAX_VALUE otherwise.
     */
    private final int _mobSelectionLimit;

    /**
     * When true, OK with an empty selection is rejected; it starts true and can be cleared with
     * setMustSelectSomething.
     */
    private boolean _mustSelectSomething;

    private final boolean _showIDs;

    private JTree _tree;

    /**
     * Filled by recognizePressedOK in selection order; null before that.
     */
    private ArrayList _chosenCreatures;

    /**
     * Creatures in the tree that were not chosen, in tree order; null until OK is accepted.
     */
    private ArrayList _strayCreatures;

    /**
     * The tree is built here into its own map and lists, so later changes to the passed list do
     * not show in it.
     */
    public GenericCreatureChooser(AbstractApp app, List creatures, boolean allowMultiple, boolean showIDs) {
        this._imgProvider = app.accessImageProvider();
        this._mobSelectionLimit = allowMultiple ? Integer.MAX_VALUE : 1;
        this._showIDs = showIDs;

        _chosenCreatures = null;
        _strayCreatures = null;

        _mustSelectSomething = true;

        setLayout(new BorderLayout());
        add(buildContent(creatures), "Center");

        setResizable(true);
    }

    public void setMustSelectSomething(boolean must) {
        this._mustSelectSomething = must;
    }

    public JTree accessTree() {
        return this._tree;
    }

    protected JComponent buildContent(List creatures) {
        this._tree = new JTree(buildTreeModel(creatures));
        this._tree.setCellRenderer(new JAdvTreeCellRenderer());
        new JAdvTreeAdapter(this._tree);

        // Only multi-choice mode asks for discontiguous selection; in single-choice mode the count
        // check in recognizePressedOK enforces the limit.
        if (this._mobSelectionLimit > 1) {
            this._tree.getSelectionModel().setSelectionMode(TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);
        }

        JScrollPane sPane = D20LF.Spcl.sPane(this._tree);
        sPane.setPreferredSize(new Dimension(180, 300));
        return sPane;
    }

    /**
     * Groups creatures by team byte in a HashMap, then sorts the keys so teams appear in ascending
     * order. For example, teams 2, 0, 2, 1 give nodes 0, 1, 2, and the two team-2 creatures keep
     * their input order. Empty input yields just the root.
     */
    private TreeModel buildTreeModel(List creatures) {
        Map teams = new HashMap();
        Iterator creatureIter = creatures.iterator();
        while (creatureIter.hasNext()) {
            AbstractCreatureInPlay mob = (AbstractCreatureInPlay) creatureIter.next();
            // Boxed so the team can be a map key and sort by Byte's natural signed order.
            Byte team = new Byte(mob.getTemplate().getTeam());

            ArrayList mobs = (ArrayList) teams.get(team);
            if (mobs == null) {
                mobs = new ArrayList();
                teams.put(team, mobs);
            }

            mobs.add(mob);
        }

        ArrayList keys = new ArrayList(teams.keySet());
        Collections.sort(keys);

        DefaultMutableTreeNode root = new DefaultMutableTreeNode("Creatures");

        Iterator teamIter = keys.iterator();
        while (teamIter.hasNext()) {
            Byte team = (Byte) teamIter.next();

            TeamNode nodeTeam = new TeamNode(team.byteValue());

            ArrayList mobs = (ArrayList) teams.get(team);
            Iterator mobIter = mobs.iterator();
            while (mobIter.hasNext()) {
                AbstractCreatureInPlay mob = (AbstractCreatureInPlay) mobIter.next();

                CreatureNode nodeCreature = new CreatureNode(mob);

                nodeTeam.add(nodeCreature);
            }

            root.add(nodeTeam);
        }

        return new DefaultTreeModel(root);
    }

    public String getTitle() {
        return (this._mobSelectionLimit > 1) ? "Select Creature(s)" : "Select Creature";
    }

    @Override
    protected void recognizePressedOK() throws VerificationException {
        // The selection paths may be null when nothing is selected, hence the null check below.
        TreePath[] selected = this._tree.getSelectionModel().getSelectionPaths();
        int numSelected = (selected != null) ? selected.length : 0;
        if ((numSelected == 0) && (this._mustSelectSomething)) {
            throw new VerificationException("Select a Creature first");
        }
        // The limit counts paths. In single mode, one selected team node holding three creatures
        // passes, and all three are then chosen.
        if (numSelected > this._mobSelectionLimit) {
            throw new VerificationException("Selection of " + numSelected + " exceeds the limit of " + this._mobSelectionLimit);
        }

        // The insertion-ordered set keeps selection order and drops a creature reached both
        // directly and through its team.
        LinkedHashSet chosenCreatures = new LinkedHashSet(numSelected);

        // Creature nodes already taken in through their selected team node
        HashSet chosenByCategory = new HashSet();
        for (int i = 0; i < numSelected; i++) {
            JAdvTreeNode node = (JAdvTreeNode) selected[i].getLastPathComponent();
            if ((node instanceof TeamNode)) {
                Enumeration e = node.children();
                while (e.hasMoreElements()) {
                    GenericCreatureChooser.CreatureNode child = (GenericCreatureChooser.CreatureNode) e.nextElement();
                    chosenCreatures.add(child._mob);

                    chosenByCategory.add(child);
                }
            } else if ((node instanceof CreatureNode)) {
                if (!chosenByCategory.contains(node)) {
                    AbstractCreatureInPlay mob = ((CreatureNode) node)._mob;
                    chosenCreatures.add(mob);
                }
            } else {
                // Only team and creature nodes are expected; any other node aborts OK with an
                // unchecked exception.
                throw new IllegalStateException("Unexpected node: " + node.getClass().getName());
            }
        }

        this._chosenCreatures = new ArrayList(chosenCreatures);

        // Runs after the chosen set is complete, so each membership test sees the final selection.
        markStrayCreatures(chosenCreatures);
    }

    /**
     * Walks every team node and its creatures in tree order and keeps those not in the chosen set;
     * when all creatures are chosen the list is empty.
     */
    private void markStrayCreatures(Set chosenCreatures) {
        this._strayCreatures = new ArrayList();

        DefaultMutableTreeNode root = (DefaultMutableTreeNode) this._tree.getModel().getRoot();
        Enumeration enumer = root.children();
        while (enumer.hasMoreElements()) {
            LocalNode child = (LocalNode) enumer.nextElement();

            Enumeration enumChild = child.children();
            while (enumChild.hasMoreElements()) {
                CreatureNode node = (CreatureNode) enumChild.nextElement();
                AbstractCreatureInPlay mob = node._mob;
                if (!chosenCreatures.contains(mob)) {
                    this._strayCreatures.add(mob);
                }
            }
        }
    }

    /**
     * Valid only after OK was accepted with at least one creature; otherwise the null list or
     * get(0) throws.
     */
    public AbstractCreatureInPlay getChosenCreature() {
        return (AbstractCreatureInPlay) this._chosenCreatures.get(0);
    }

    public ArrayList getChosenCreatures() {
        return this._chosenCreatures;
    }

    public ArrayList getStrayCreatures() {
        return this._strayCreatures;
    }

    /**
     * Base for the chooser's tree nodes; triggering a node clicks the panel's OK button if one
     * exists.
     */
    public abstract class LocalNode extends JAdvTreeNode {
        protected LocalNode(Object userObject) {
            super(userObject);
        }

        public void recognizeTrigger() {
            JButton buttonOK = GenericCreatureChooser.this.getButtonOK();
            if (buttonOK != null)
                buttonOK.doClick();
        }
    }

    /**
     * Team heading labelled with the team's name, with a 16x16 square filled in its colour as both
     * its open and closed icon.
     */
    protected class TeamNode extends GenericCreatureChooser.LocalNode {
        private final byte _team;

        private TeamNode(byte team) {
            super(D20LF.Team.name(team));

            Icon icon = new ImageIcon(JAdvImageFactory.newFilled(16, 16, D20LF.Team.color(team)));
            setIcon_Closed(icon);
            setIcon_Open(icon);

            this._team = team;
        }
    }

    /**
     * Leaf for one creature. With IDs shown, a creature named Goblin with UIN 7 reads Goblin (7).
     * Its icon is the template's image sized to 32x32.
     */
    protected class CreatureNode extends GenericCreatureChooser.LocalNode {
        private final AbstractCreatureInPlay _mob;

        private CreatureNode(AbstractCreatureInPlay mob) {
            super(mob.getName() + (GenericCreatureChooser.this._showIDs ? " (" + mob.getUIN() + ")" : ""));

            setIcon_Leaf(IconFactory.newImageIcon(GenericCreatureChooser.this._imgProvider.getCreatureImage(mob.getTemplate().getImageID()), new Dimension(32, 32), GenericCreatureChooser.this));

            this._mob = mob;
        }
    }
}
