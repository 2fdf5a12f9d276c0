/*
 * Rebuilds a single-creature menu of usable traits each time a target is assigned. updateMenu
 * keeps only the template's traits that have at least one pool with features, clears the menu, and
 * adds one submenu per kept trait. Each submenu holds one item per feature of each of that trait's
 * pools. Each item wraps a UseTraitAction, which looks up the feature's behavior in the app's
 * library and passes it to the behavior manager with the pool that pays for the use.
 */
package com.calsatro.d20.common.creature.menu;

import com.ralvavia.temp_extraction.plugin.feature.model.Feature;
import com.ralvavia.temp_extraction.plugin.feature.model.FeatureBehavior;
import com.ralvavia.temp_extraction.plugin.feature.model.pool.Pool;
import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.creature.SpecialAbility;
import com.calsatro.d20.common.game.AbstractCreatureInPlay;
import com.calsatro.d20.common.game.trait.GenericTrait;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JMenu;

public class Menu_Creature_Traits extends Menu_SingleCreature_Abstract<AbstractApp<?>, AbstractCreatureInPlay> {
   public Menu_Creature_Traits(AbstractApp<?> app) {
      super("Traits", app);
   }

   /**
    * Returns the bare name when useType is zero; otherwise it appends the remaining and total
    * uses, so a name with 2 of 3 uses left reads "Name (2/3)".
    */
   private static String formatName(short useType, SpecialAbility act) {
      StringBuilder nameOfAction = new StringBuilder(act.getName());
      if (0 != useType) {
         final String ch_slash = "/";
         nameOfAction
               .append(" (")
               .append(act.getUsesRemain())
               .append(ch_slash)
               .append(act.getUsesTotal())
               .append(')');
      }
      return nameOfAction.toString();
   }

   @Override
   protected void updateMenu(AbstractCreatureInPlay ctr) {
      // A trait whose pools are all empty of features is dropped here, so it gets no submenu.
      List<GenericTrait> avaiable = new ArrayList<>();
      for (GenericTrait trait : ctr.getTemplate().getTraits().values())
         if (trait.getPools().stream().anyMatch(pool -> !pool.getFeatures().isEmpty()))
            avaiable.add(trait);
      // Clears the entries built for the previous target before rebuilding; without this, items
      // would pile up on each target change.
      removeAll();

      // When no trait is kept, a single placeholder item stands in for the list.
      if (avaiable.size() > 0) {
         for (short i = 0; i < avaiable.size(); i++) {
            // One submenu per trait, named with its pools' uses as the sheet's Uses column shows them.
            GenericTrait trait = avaiable.get(i);
            JMenu menuTrait = D20LF.Mn.menu(trait.getName() + " (" + trait.getPoolDescription() + ")");
            for (Pool pool : trait.getPools())
               for (Feature feature : pool.getFeatures())
                  menuTrait.add(D20LF.Mn.menuItem(new UseTraitAction(feature, pool, ctr)));
            add(menuTrait);
         }
      } else this.add(D20LF.Mn.menuItem("No Action Traits."));
   }

   private class UseTraitAction extends AbstractAction {
      private final com.ralvavia.temp_extraction.plugin.feature.model.Feature _feature;
      private final Pool _pool;
      private final AbstractCreatureInPlay _creature;

      public UseTraitAction(Feature feature, Pool pool, AbstractCreatureInPlay creature) {
         super(feature.getFeatureName());
         _feature = feature;
         _pool = pool;
         _creature = creature;
         setEnabled(true);
      }

      /**
       * Starts the use of the feature, paid by the trait's pool, as the Abilities chooser starts it.
       */
      @Override
      public void actionPerformed(ActionEvent ae) {
         FeatureBehavior behavior = peekApp().accessFeatureBehaviorLibrary().findBehaviorForFeature(_feature);
         peekApp().accessFeatureBehaviorManager().demandUseFeatureDecision(_creature, behavior, _pool, _pool.getSourceLink());
      }
   }
}
