/*
 * Builds one fixed-width row of the initiative display for a single effect in play. The row shows
 * the effect's name with its detail in a tooltip, the rounds remaining when the effect is limited,
 * and a small X button that cancels the effect through the game model. The content is laid out
 * once, from the constructor, with the values the effect has at that moment.
 */
package com.calsatro.d20.dm.init;

import com.calsatro.d20.LAF;
import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.dm.game.EffectInPlay;
import com.calsatro.d20.dm.game.GameModel;
import com.sengent.jadvanced.panel.PanelFactory;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class InitEffectView extends JPanel {
   private final AbstractApp _app;
   private final EffectInPlay _effect;
   private final GameModel _game;

   public InitEffectView(EffectInPlay effect, GameModel game, AbstractApp app) {
      this._app = app;
      this._effect = effect;
      this._game = game;
      this.buildContent();
   }

   /**
    * The name label sits in the center, so it takes whatever width is left after the east area
    * inside the 68-pixel row. The east area holds the rounds label on its west side and the cancel
    * button on its east side. Unlimited effects get no rounds label, so the button alone fills the
    * east area.
    */
   protected void buildContent() {
      this._effect.toString();
      JLabel label = D20LF.L.labelCommon(this._effect.getName(), 2, D20LF.F.effect().getSize());
      JLabel labelRoundsRemaining;
      label.setToolTipText(label.getText() + " [" + this._effect.formatDetail(this._app) + ']');
      label.setBorder(BorderFactory.createEmptyBorder(0, 2, 0, 0));
      JPanel areaEast = PanelFactory.newClearPanel();
      if (!this._effect.isUnlimited()) {
         int roundsRemaining = this._effect.getRoundsRemaining();
         labelRoundsRemaining = D20LF.L.label(D20LF.formatRoundsRemaining(this._effect.isUnlimited(), roundsRemaining), 2, D20LF.F.menu(12.0F));
         labelRoundsRemaining.setToolTipText("Rounds remaining: " + roundsRemaining);
         areaEast.add(labelRoundsRemaining, "West");
      }

      areaEast.add(LAF.Button.miniXInWrapper(new CancelEffectAction()), "East");
      JComponent area = LAF.Area.Background.one();
      area.setLayout(new BorderLayout(3, 0));
      area.add(label, "Center");
      area.add(areaEast, "East");
      this.setLayout(new BorderLayout());
      this.add(area, "Center");
      PanelFactory.fixWidth(this, 68);
   }

   /**
    * Cancelling is handed to the game model with this row's effect; the action does not change
    * this panel itself.
    */
   private class CancelEffectAction extends AbstractAction {
      private CancelEffectAction() {
      }

      public void actionPerformed(ActionEvent ae) {
         InitEffectView.this._game.cancelEffect(InitEffectView.this._effect);
      }
   }
}
