/*
 * Action card that lets the DM set who owns a group of creatures: the judge (a null owner), one
 * connected player, or "Publicly Owned". buildCenter works out the group's current owner, places
 * all choices in one ButtonGroup and pre-clicks the matching radio. Each radio's AssignOwnerAction
 * records the choice in _futureOwner and sets _isAssigned. commit then applies that owner to every
 * creature, sends discreet messages to owners who gain or lose a creature, and resends each
 * creature over the DM's channels.
 */
package com.calsatro.d20.dm.actioncard;

import com.calsatro.d20.LAF;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.actioncard.ActionCard;
import com.calsatro.d20.common.actioncard.CardRow_Actor;
import com.calsatro.d20.common.actor.D20Actor_Judge;
import com.calsatro.d20.common.game.AbstractCreatureInPlay;
import com.calsatro.d20.dm.DM;
import com.calsatro.d20.dm.game.CreatureInPlay;
import com.sengent.common.control.exception.UserCancelledException;
import com.sengent.common.control.exception.UserVisibleException;
import com.sengent.jadvanced.panel.PanelFactory;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;

public class AssignCreatureOwnerCard extends ActionCard {

    /**
     * Sentinel returned by determineCurrentOwner when owners differ, and shown unchanged by
     * formatOwner.
     */
    private static final String MULTIPLE_USERS = "Multiple Users";
    private final DM _dm;
    private final List<AbstractCreatureInPlay> _creatures;
    /**
     * Null here means the judge, so the value only means something once _isAssigned is true.
     */
    private String _futureOwner;
    /**
     * A separate flag is needed because a null _futureOwner is a valid choice (the judge) and
     * cannot mark "nothing chosen".
     */
    private boolean _isAssigned = false;

    /**
     * The list must be non-empty, because determineCurrentOwner calls next() without checking.
     * commit casts every element to CreatureInPlay.
     */
    public AssignCreatureOwnerCard(final DM dm, final List<AbstractCreatureInPlay> creatures) {
        this._dm = dm;
        this._creatures = creatures;
    }

    /**
     * Returns MULTIPLE_USERS if any two owners differ; otherwise returns the shared owner. The
     * shared owner is kept only when it is "Publicly Owned" or a name in
     * resolveAllPlayerUsernames, else null is returned and the judge is treated as owner. Example:
     * [null, "ann"] gives MULTIPLE_USERS, and ["ann", "ann"] gives "ann" only while "ann" is
     * listed.
     */
    private String determineCurrentOwner() {
        boolean multiple = false;

        Iterator<AbstractCreatureInPlay> i = this._creatures.iterator();
        String owner = i.next().getOwner();

        while (i.hasNext()) {
            String anotherOwner = i.next().getOwner();

            // Either ordering of null and non-null counts as a difference: a null first owner is
            // caught here, and a later null makes owner.equals return false below.
            if (owner == null && anotherOwner != null) {
                multiple = true;
                break;
            } else if (null != owner && !owner.equals(anotherOwner)) {
                multiple = true;
                break;
            }
        }

        if (multiple) {
            return MULTIPLE_USERS;
        } else if (owner != null) {
            if (owner.equals("Publicly Owned")) {
                return owner;
            }
            for (String name : this._dm.resolveAllPlayerUsernames()) {
                if (owner.equals(name)) {
                    return owner;
                }
            }
        }

        return null;
    }

    @Override
    public void refreshCard() {
    }

    /**
     * A null owner stands for the judge; the display text is used both as the button label and as
     * its tooltip.
     */
    private class AssignOwnerAction extends AbstractAction {
        private final String _owner;

        private AssignOwnerAction(final String display, final String owner) {
            super(display);
            this.putValue(Action.SHORT_DESCRIPTION, display);
            this._owner = owner;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // buildCenter's doClick calls also run this, so a pre-selected current owner counts as
            // assigned without the user clicking.
            AssignCreatureOwnerCard.this._isAssigned = true;
            AssignCreatureOwnerCard.this._futureOwner = this._owner;
        }
    }

    /**
     * Disabled placeholder that is never added to the ButtonGroup, so it cannot become the
     * selection.
     */
    private class NoPlayersAction extends AbstractAction {
        private NoPlayersAction() {
            super("No Players Connected");
            this.setEnabled(false);
        }

        @Override
        public void actionPerformed(ActionEvent e) {
        }
    }

    private JRadioButton buildRadio(final Action action) {
        final JRadioButton radio = LAF.Radio.common(action);
        radio.setFont(D20LF.F.common(22.0F));
        // The double-click listener is attached only to enabled actions, so the placeholder cannot
        // trigger OK.
        if (action.isEnabled()) {
            radio.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseClicked(MouseEvent me) {
                    // The first click of a left double-click already selects the radio through its
                    // action, so clickOK commits that choice.
                    if (me.getButton() == MouseEvent.BUTTON1 && me.getClickCount() == 2) {
                        clickOK();
                    }
                }
            });
        }

        return radio;
    }

    /**
     * A null owner shows the judge's formatted name, the sentinel passes through unchanged, and
     * any other name becomes, for example, "Player ann".
     */
    private String formatOwner(final String owner) {
        if (null == owner) {
            return D20Actor_Judge.formatJudgeName(this._dm.accessUsername());
        } else if (MULTIPLE_USERS.equals(owner)) {
            return MULTIPLE_USERS;
        } else {
            return "Player " + owner;
        }
    }

    @Override
    protected JComponent buildCenter() {
        final CardRow_Actor rowTarget = new CardRow_Actor(this._dm);
        rowTarget.assignActor(CardRow_Actor.buildReference(this._dm, this._creatures));

        final String currentOwner = determineCurrentOwner();
        final ButtonGroup group = new ButtonGroup();

        // Judge
        final JComponent areaCenterN = Box.createVerticalBox();
        {
            // The sentence continues the target row above it, so the verb follows the count: one
            // creature gives "is", more give "are".
            final String word = this._creatures.size() == 1 ? "is" : "are";
            areaCenterN.add(LAF.Label.common(word + " currently owned by " + formatOwner(currentOwner) + '.'));
            areaCenterN.add(Box.createVerticalStrut(10));

            areaCenterN.add(LAF.Label.common("Deny Player control:"));
            final String judge = this._dm.accessUsername();
            final JRadioButton radioJudge = buildRadio(new AssignOwnerAction(D20Actor_Judge.formatJudgeName(judge), null));
            group.add(radioJudge);
            // A null current owner, including an owner that was not recognised, pre-selects the
            // judge. For MULTIPLE_USERS nothing is pre-selected, so commit refuses until the user
            // picks an owner.
            if (currentOwner == null) {
                radioJudge.doClick();
            }
            areaCenterN.add(radioJudge);
            areaCenterN.add(LAF.Label.common("or assign ownership to:"));
        }

        // Players
        final JComponent areaPlayers;
        {
            final List<String> playerUsernames = this._dm.resolveAllPlayerUsernames();

            areaPlayers = Box.createVerticalBox();
            if (playerUsernames.isEmpty()) {
                // Shown in italics only when no player usernames are resolved.
                areaPlayers.add(D20LF.F.goItalic(buildRadio(new NoPlayersAction())));
            } else {
                for (final String playerUsername : playerUsernames) {
                    final JRadioButton radioPlayer = buildRadio(new AssignOwnerAction(formatOwner(playerUsername), playerUsername));
                    group.add(radioPlayer);
                    // Matches only an exact username, so a sentinel or null current owner selects
                    // no player here.
                    if (currentOwner != null && currentOwner.equals(playerUsername)) {
                        radioPlayer.doClick();
                    }
                    areaPlayers.add(radioPlayer);
                }
            }
        }
        final JScrollPane sPane = LAF.Area.sPane(PanelFactory.newHuggingPanelN(areaPlayers), ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        sPane.setBorder(null);

        // Public
        final JRadioButton radioPublic = buildRadio(new AssignOwnerAction("Publicly Owned", "Publicly Owned"));
        group.add(radioPublic);
        if (currentOwner != null && currentOwner.equals("Publicly Owned")) {
            radioPublic.doClick();
        }

        final JComponent areaCenterS = Box.createVerticalBox();
        {
            areaCenterS.add(Box.createVerticalStrut(10));
            areaCenterS.add(LAF.Label.common("or be:"));
            areaCenterS.add(radioPublic);
            areaCenterS.add(Box.createVerticalStrut(6));
        }
        final JComponent areaCenter = LAF.Area.clear();
        {
            areaCenter.setBorder(D20LF.Brdr.padded(4));

            areaCenter.add(areaCenterN, BorderLayout.NORTH);
            areaCenter.add(sPane, BorderLayout.CENTER);
            areaCenter.add(areaCenterS, BorderLayout.SOUTH);
        }

        final JPanel area = LAF.Area.clear();
        area.add(rowTarget, BorderLayout.NORTH);
        area.add(areaCenter, BorderLayout.CENTER);

        return area;
    }

    @Override
    protected JComponent[] buildCommands() {
        return new JComponent[]{accessOK()};
    }

    @Override
    protected void commit() throws UserVisibleException, UserCancelledException {
        // Reached when, for example, the creatures had different owners and the user chose
        // nothing.
        if (!this._isAssigned) {
            throw new UserVisibleException("Please select an owner and try again");
        }

        for (AbstractCreatureInPlay creature : this._creatures) {

            // The old owner is read before setOwner so the code can decide who must be told about
            // the change.
            final String currentOwner = creature.getOwner();

            creature.setOwner(this._futureOwner);
            // Messages go only to the new non-null owner, or only to the old owner when control
            // returns to the judge. Example: old "ann", new "bob" messages bob alone. A public
            // assignment addresses its message to the literal "Publicly Owned" name.
            if (this._futureOwner != null) {
                if (currentOwner == null || !currentOwner.equals(this._futureOwner)) {
                    if (!this._futureOwner.equals("Publicly Owned")) {
                        this._dm.sendDiscreetMessage(this._futureOwner, "You now own the Creature: " + creature.getName());
                    } else {
                        this._dm.sendDiscreetMessage(this._futureOwner, creature.getName() + " is now publicly owned.");
                    }
                }
            } else if (currentOwner != null && !currentOwner.equals(this._futureOwner)) {
                this._dm.sendDiscreetMessage(currentOwner, "You no longer own the Creature: " + creature.getName());
            }

            // Every creature is resent, even when its owner did not change.
            this._dm.accessChannels().sendCreature((CreatureInPlay) creature);
        }
    }

    @Override
    public String defineTitle() {
        return "Creature Owner";
    }
}
