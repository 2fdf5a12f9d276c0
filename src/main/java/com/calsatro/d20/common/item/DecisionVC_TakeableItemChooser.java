/*
 * Shows a decision panel in which a creature in play picks how many of each item within reach it
 * takes, and passes those counts to the app on commit. The body puts an actor-to-target header
 * above an ItemInPlayTableConstruct built from the given item list. Action events from that
 * construct call doClick_Commit, and commit reads the construct's per-UIN pick-up counts.
 * buildContent_Body must run before commit, because _construct is only created there.
 */
package com.calsatro.d20.common.item;

import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.actor.D20Actor_AbstractCreatureInPlay;
import com.calsatro.d20.common.decision.ActorToTargetView;
import com.calsatro.d20.common.decision.DecisionVC;
import com.calsatro.d20.common.game.AbstractCreatureInPlay;
import com.calsatro.d20.common.game.PublicItemInPlay;
import com.calsatro.d20.dm.game.GameModel;
import com.sengent.common.control.exception.UserCancelledException;
import com.sengent.common.control.exception.UserVisibleException;
import com.sengent.jadvanced.panel.PanelFactory;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.JComponent;

public class DecisionVC_TakeableItemChooser extends DecisionVC {
    private static final Dimension SIZE_PIC = new Dimension(32, 32);

    private AbstractApp _app;
    /**
     * Elements must be PublicItemInPlay, because the construct's table model casts every row to
     * that type.
     */
    private List _items;
    private AbstractCreatureInPlay _ctr;
    /**
     * Stays null until buildContent_Body runs, and both commit and the action listener depend on
     * it.
     */
    private ItemInPlayTableConstruct _construct;

    public DecisionVC_TakeableItemChooser(AbstractApp app, List items, AbstractCreatureInPlay ctr) {
        super("Items in Reach");
        _app = app;
        _items = items;
        _ctr = ctr;
    }

    protected JComponent buildContent_Body() {
        PublicItemInPlay item = new PublicItemInPlay(new ItemTemplate());
        item.setUIN(GameModel.generateUIN(GameModel.UINType.Object));
        item.accessItem().setName("Selected Item");

        // The header wraps the creature as an actor with the caption shown next to it.
        ActorToTargetView top = new ActorToTargetView(_app, new D20Actor_AbstractCreatureInPlay(_ctr), "wants to take");

        _construct = new ItemInPlayTableConstruct(_app, _items);
        // Any action event fired by the table construct goes straight to doClick_Commit.
        _construct.addActionListener(new CommitAction());

        JComponent area = PanelFactory.newClearPanel(new BorderLayout(0, 4));
        area.setBorder(D20LF.Brdr.padded(4));
        area.add(top, BorderLayout.NORTH);
        area.add(_construct.buildView(), BorderLayout.CENTER);

        return area;
    }

    private class CommitAction implements ActionListener {
        public void actionPerformed(ActionEvent ae) {
            doClick_Commit();
        }
    }

    @Override
    public void commit() throws UserVisibleException, UserCancelledException {
        // Passes the construct's live map keyed by item UIN, which holds each item's full quantity
        // unless the user edited its quantity cell.
        _app.declareItemForCreatureToTake(_ctr, _construct.getItemPickUpCounts());
    }

    @Override
    public void cleanup() {
    }

    @Override
    public boolean wantsToReplace(DecisionVC otherDecision) {
        // Only another takeable-item chooser whose creature matches this one is replaced; a
        // chooser for a different creature, or any other decision type, is left alone.
        if (otherDecision instanceof DecisionVC_TakeableItemChooser)
            return _ctr.matches(((DecisionVC_TakeableItemChooser) otherDecision)._ctr);
        else
            return false;
    }
}
