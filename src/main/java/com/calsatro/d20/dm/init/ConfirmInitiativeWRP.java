/*
 * Shows a modal, resizable dialog that lists active creatures in rows grouped by initiative value.
 * From it the DM can change a creature's initiative or swap two creatures that share a value.
 * Edits go into a copy of the game's active map and a map of pending initiative values, and
 * nothing reaches the creatures while the dialog is open. Pressing OK hands the edited map back to
 * the game. Closing without cancel writes the pending values onto the creatures. Every close,
 * cancelled or not, repaints the map, sends the game, logs who is up and plays a sound.
 */
package com.calsatro.d20.dm.init;

import com.evrenix.util.LoggingManager;
import com.calsatro.d20.LAF;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.D20Sound;
import com.calsatro.d20.common.gamelog.GameLogTokenFactory;
import com.calsatro.d20.common.lf.D20OKReadyPanel;
import com.calsatro.d20.common.lf.D20PanelFactory;
import com.calsatro.d20.common.lf.D20PopupGump;
import com.calsatro.d20.common.lf.D20TextFieldWithTumbler;
import com.calsatro.d20.common.lf.D20TintPanel;
import com.calsatro.d20.common.lf.D20TumblerListener;
import com.calsatro.d20.dm.DM;
import com.calsatro.d20.dm.game.CreatureInPlay;
import com.calsatro.d20.dm.game.GameModel;
import com.calsatro.d20.dm.game.event.SendGameTask;
import com.sengent.jadvanced.event.ButtonMimicAdapter;
import com.sengent.jadvanced.panel.PanelFactory;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;

import org.apache.logging.log4j.Logger;

public class ConfirmInitiativeWRP extends D20OKReadyPanel {

   private static final Logger lg = LoggingManager.getLogger(ConfirmInitiativeWRP.class);

   public ConfirmInitiativeWRP(DM dm, boolean resetInit) {
      this._dm = dm;

      // buildContent must run before updateDisplay, because it creates the _areaTokens panel that
      // updateDisplay fills.
      buildContent();

      GameModel game = _dm.accessGameNative();
      // The reset and the round-one log entry happen before the map is copied, so the dialog
      // starts from the reset order.
      if (resetInit) {
         game.resetInitiative();
         _dm.addToGameLog(GameLogTokenFactory.buildNewRound(1));
      }
      this._actives = game.copyActiveMap();
      this._changedInits = new HashMap<CreatureInPlay, Integer>();

      // No repaint is needed yet, since the panel is not shown; adding components is enough.
      updateDisplay(false);

      setPreferredSize(new Dimension(600, 400));
   }

   private final DM _dm;

   private JComponent _areaTokens;

   /**
    * Raw-typed copy of the game's active map, edited only inside this dialog: keys are Integer
    * initiative values and values are ArrayList slots holding the items at that value.
    */
   private final TreeMap _actives;

   /**
    * Pending initiative per creature, copied onto the creatures only when the dialog closes
    * without cancel.
    */
   private final Map<CreatureInPlay, Integer> _changedInits;

   /**
    * A pending value wins over the creature's stored initiative, so rows and popups show edits
    * before they are applied.
    */
   private int peekInit(CreatureInPlay ctr) {
      Integer init = _changedInits.get(ctr);
      if (null == init)
         return ctr.getInit();

      return init.intValue();
   }
   
   private void pokeInit(CreatureInPlay ctr, int init) {
      lg.debug("Marking init for: " + ctr + " to: " + init);
      _changedInits.put(ctr, init);
   }
   
   private void updateDisplay(boolean repaint) {
      // Every row is rebuilt from scratch, which is why each edit calls this method again.
      _areaTokens.removeAll();

      // Collect the slots in initiative order
      ArrayList slots = new ArrayList(_actives.size());

      Iterator i = _actives.keySet().iterator();
      while (i.hasNext())
         slots.add(_actives.get(i.next()));

      i = slots.iterator();
      while (i.hasNext()) {
         ArrayList slot = (ArrayList) i.next();

         final int count = slot.size();
         int indexPrior = -1;
         int init = -1;

         JComponent areaSlot = PanelFactory.newClearPanel(new FlowLayout(FlowLayout.CENTER, 2, 4));

         boolean firstCreature = true;
         for (int index = 0; index < count; index++) {
            Object item = slot.get(index);
            if (item instanceof CreatureInPlay) {
               init = peekInit((CreatureInPlay) item);
               // A swap button goes between each creature and the previous creature in the slot;
               // indexPrior skips items that are not CreatureInPlay, so in a slot [A, x, B] where
               // x is not a creature, the button swaps indexes 0 and 2.
               if (!firstCreature)
                  areaSlot.add(new SwapButton(slot, indexPrior, index));

               areaSlot.add(new CreatureInInitToken((CreatureInPlay) item));
               indexPrior = index;
               firstCreature = false;
            }
         }// end for slot

         // Slots holding no creatures produce no row.
         if (areaSlot.getComponentCount() > 0) {
            JPanel areaLine = PanelFactory.newClearPanel();

            // The row label shows the peeked value of the slot's last creature; creatures in one
            // slot are expected to share that value.
            JLabel labelInit = LAF.Label.dialog(Integer.toString(init) + " : ", SwingConstants.RIGHT, 16);
            PanelFactory.fixWidth(labelInit, 40);
            areaLine.add(D20LF.F.goBold(labelInit), BorderLayout.WEST);
            areaLine.add(areaSlot, BorderLayout.CENTER);

            _areaTokens.add(areaLine);
         }
      }// end while

      if (repaint) {
         validate();
         repaint();
      }
   }

   private void buildContent() {
      // One column, with as many rows as there are non-empty slots.
      _areaTokens = PanelFactory.newClearPanel(new GridLayout(0, 1, 0, 2));
      JScrollPane sPane = LAF.Area.sPane(PanelFactory.newHuggingPanelN(_areaTokens));
      sPane.setBorder(D20LF.Brdr.padded(4));
      JPanel areaSkin = LAF.Area.Background.two();
      areaSkin.add(sPane, BorderLayout.CENTER);

      setLayout(new BorderLayout());
      add(areaSkin, BorderLayout.CENTER);
      setResizable(true);
      setModal(true);
   }

   @Override
   protected void recognizePressedOK() {
      GameModel game = _dm.accessGameNative();
      // Installs the edited copy, including any order swapped within slots, as the game's active
      // map.
      game.assignActiveMap(_actives);
   }

   /**
    * Runs on every close, including a cancelled one.
    */
   private void commit() {
      GameModel game = _dm.accessGameNative();

      _dm.accessMaps().accessConsoleView().accessGenericMapView().repaint();

      new SendGameTask(_dm);

      // Nothing is logged when the game reports no current creature.
      CreatureInPlay mobUp = (CreatureInPlay) game.accessCurrentCreature();
      if (mobUp != null)
         _dm.addToGameLog(GameLogTokenFactory.buildNextUpInInitiative(mobUp));

      _dm.playSoundOnGMandPCs(D20Sound.ID.NEW_IN_INIT.getId());
   }

   private class CreatureInInitToken extends JPanel implements ActionListener {

      private final CreatureInPlay _creature;

      private final JLabel _labelInit;

      private CreatureInInitToken(CreatureInPlay creature) {
         setName("BackgroundOne");

         this._creature = creature;

         _labelInit = D20LF.L.labelCommon(Integer.toString(peekInit(creature)), 14);
         JComponent labelInit = D20LF.F.goBold(_labelInit);
         PanelFactory.fixWidth(labelInit, 32);

         D20TintPanel tint = new D20TintPanel();
         tint.assignColor(D20LF.Team.color(_creature.getTemplate().getTeam()), 50);
         tint.setLayout(new FlowLayout(FlowLayout.LEFT, 2, 2));
         tint.add(labelInit);
         tint.add(D20LF.L.creature(_dm.accessImageProvider().getCreatureImage(creature.getImageID()),
               new Dimension(32, 32)));
         tint.add(D20LF.L.labelCommon(creature.getName(), 14));

         setLayout(new BorderLayout());
         add(tint, BorderLayout.CENTER);
         D20PanelFactory.snapW(this, 20);
         setCursor(new Cursor(Cursor.HAND_CURSOR));

         // The token is passed as its own ActionListener, so its actionPerformed opens the popup.
         new ButtonMimicAdapter(this, this);
         setToolTipText("Click to change the initiative for this creature");
      }

      @Override
      public void actionPerformed(ActionEvent ae) {
         // The popup is anchored at the token's screen centre: a token at (100, 200) sized 80×40
         // gives (140, 220).
         Point center = getLocationOnScreen();
         Dimension size = getSize();
         center.translate(size.width / 2, size.height / 2);
         new ChangeInitGump(_creature).showWindow(_dm, this, center);
      }
   }

   private class ChangeInitGump extends D20PopupGump implements D20TumblerListener, ActionListener {

      private final CreatureInPlay _creature;

      private ChangeInitGump(CreatureInPlay creature) {
         super();

         this._creature = creature;
      }

      private D20TextFieldWithTumbler _tumbler;

      @Override
      protected JComponent declareInitialFocus() {
         return _tumbler;
      }

      @Override
      protected JComponent buildContent() {
         // Starts from the peeked value, so a second edit of the same creature continues from the
         // first.
         String init = Integer.toString(peekInit(_creature));

         _tumbler = new D20TextFieldWithTumbler(D20LF.T.fieldAnyInt(init, 12), 1, this);
         _tumbler.accessTextField().addActionListener(this);

         JPanel area = PanelFactory.newClearPanel();
         area.setBorder(D20LF.Brdr.padded(4));
         area.add(_tumbler, BorderLayout.CENTER);

         return area;
      }

      @Override
      public void actionPerformed(ActionEvent ae) {
         // ENTER in the tumbler's text field
         doClick_OK();
      }

      @Override
      protected void commit() {
         // Precondition: _actives holds this creature in the slot keyed by its peeked value,
         // because that slot is fetched and edited below.
         int oldInit = peekInit(_creature);
         int newInit = _tumbler.resolveValue(oldInit);

         // If changed, update order in slot for current creature
         if (newInit != oldInit) {
            // Example: moving from 12 to 15 takes the creature out of slot 12, which is dropped if
            // it is left empty, and puts it in slot 15, which is created if absent; otherwise
            // GameModel.insertActiveToSlot places it among the creatures already there.
            Integer initKey = new Integer(oldInit);
            ArrayList slot = (ArrayList) _actives.get(initKey);
            slot.remove(_creature);

            if (slot.isEmpty())
               _actives.remove(initKey);

            // Collide with other creatures
            initKey = new Integer(newInit);
            slot = (ArrayList) _actives.get(initKey);
            if (slot == null) {
               slot = new ArrayList();
               slot.add(_creature);
               _actives.put(initKey, slot);
            } else {
               GameModel.insertActiveToSlot(slot, _creature);
            }
         }

         // The value is recorded even when unchanged, so the creature shows up in _changedInits
         // either way.
         pokeInit(_creature, _tumbler.resolveValue(newInit));

         updateDisplay(true);
      }

      @Override
      public void recognizeTumblerDelta(int delta) {
         // Adds the tumbler step to the value in the field. For example, a field showing 12 with
         // delta +1 becomes "13", and only the text changes until OK.
         int value = _tumbler.resolveValue(peekInit(_creature)) + delta;
         _tumbler.accessTextField().setText(Integer.toString(value));
      }
   }

   private class SwapButton extends JComponent {

      private final ArrayList _slot;

      private final int _index1;

      private final int _index2;

      private SwapButton(ArrayList slot, int index1, int index2) {
         // index1 must not exceed index2, because the swap below removes the higher index first.
         if (index1 > index2)
            throw new IllegalArgumentException("index1 > index2");

         this._slot = slot;
         this._index1 = index1;
         this._index2 = index2;

         setLayout(new BorderLayout());
         add(PanelFactory.newFloatingPanelV(LAF.Button.common(new SwapAction())));
      }

      private class SwapAction extends AbstractAction {

         private SwapAction() {
            super("<>");
            putValue(SHORT_DESCRIPTION, "Swap adjacent creatures");
         }

         @Override
         public void actionPerformed(ActionEvent ae) {
            // Removing index2 first keeps index1 pointing at the same item. Example with indexes 0
            // and 1 on [A, B, C]: remove B gives [A, C], remove A gives [C], insert B at 0 gives
            // [B, C], insert A at 1 gives [B, A, C].
            Object mob2 = _slot.remove(_index2);
            Object mob1 = _slot.remove(_index1);
            _slot.add(_index1, mob2);
            _slot.add(_index2, mob1);

            // The rebuild replaces every swap button, so stored indexes always match the slot's
            // current order.
            updateDisplay(true);
         }
      }
   }

   @Override
   public String getTitle() {
      return "Set Initiative";
   }

   @Override
   protected void recognizeWindowClosed(WindowEvent we) {
      // Check for cancel, do not modify initiatives
      if (!isCancelled()) {
         // Each pending value is copied onto its creature, then the game is told its actives
         // changed.
         for( Map.Entry<CreatureInPlay, Integer> entry : _changedInits.entrySet()) {
            CreatureInPlay ctr = entry.getKey();
            int init = entry.getValue().intValue();
            lg.debug("Marking init for: " + ctr + " to: " + init);
            ctr.setInit(init);
         }       

         _dm.accessGameNative().notifyActivesChanged();
      }

      commit();
   }
}
