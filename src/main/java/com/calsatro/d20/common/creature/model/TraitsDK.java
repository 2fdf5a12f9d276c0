/*
 * Data key for a creature's trait list; its default is a new empty ArrayList on each call.
 */
package com.calsatro.d20.common.creature.model;

import com.evrenix.magehand.data.DataKey;

import java.util.ArrayList;

public class TraitsDK extends DataKey<ArrayList<Trait>> {
   private static final long serialVersionUID = 3019248752963431225L;

   @Override
   public ArrayList<Trait> peekDefaultValue() {
      return new ArrayList<>();
   }
}
