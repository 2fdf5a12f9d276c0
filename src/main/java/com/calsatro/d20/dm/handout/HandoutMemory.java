/*
 * Records, per handout ID, which players a handout is shared with, and loads or saves that record
 * as XML in the campaign's handout memory file. A missing entry means shared with nobody, an empty
 * set means shared with every player, and a non-empty set lists the named players. The query and
 * share methods are synchronized on the instance.
 */
package com.calsatro.d20.dm.handout;

import com.evrenix.util.LoggingManager;
import com.calsatro.d20.common.util.XML;
import com.calsatro.d20.dm.DM;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class HandoutMemory {
   
   private Map<Short, Set<String>> _shared;
   
   public synchronized boolean isSharedWith(short handoutID, String playerName) {
      Set<String> sharedWith = _shared.get(new Short(handoutID));
      // Example: after shareWithAll(5), isSharedWith(5, any name) is true; after shareWith(5,
      // {"Rogue"}) only "Rogue" gets true, and after shareWithNone(5) nobody does.
      if( null != sharedWith )
         return sharedWith.isEmpty() ? true : sharedWith.contains(playerName);
      
      return false;
   }
   
   public synchronized boolean isSharedWithAll(short handoutID) {
      Set<String> sharedWith = _shared.get(new Short(handoutID));
      
      return ( null != sharedWith && sharedWith.isEmpty() );
   }

   public synchronized void shareWith(short handoutID, Set<String> playerNames) {
      // The names are copied into a new set, so later changes to the caller's set don't alter the
      // record; an empty set here has the same effect as shareWithAll.
      _shared.put(new Short(handoutID),new HashSet<String>(playerNames));
   }
   
   public synchronized void shareWithAll(short handoutID) {
      _shared.put(new Short(handoutID),new HashSet<String>());
   }
   
   public synchronized void shareWithNone(short handoutID) {
      _shared.remove(new Short(handoutID));
   }

   @Deprecated
   public HandoutMemory() {
      _shared = new HashMap<Short, Set<String>>();
   }

   @Deprecated
   public Map<Short, Set<String>> getShared() {
      // Returns the map itself, not a copy.
      return _shared;
   }

   @Deprecated
   public void setShared(Map<Short, Set<String>> shared) {
      this._shared = shared;
   }
   
   public static HandoutMemory read(DM dm) {
      final File file = dm.accessCampaignConcrete().getHandoutMemoryFile();
      // A missing file and a file that fails to parse both yield an empty memory; the parse error
      // is only logged.
      if (file.exists()) {
         try {
            return (HandoutMemory) XML.fromXML(file);
         } catch (Exception exc) {
            LoggingManager.severe(HandoutMemory.class, "Failed to read memory", exc);
         }
      }
      return new HandoutMemory();
   }

   public void write(DM dm) {
      final File file = dm.accessCampaignConcrete().getHandoutMemoryFile();
      try {
         // Write failures are logged, not thrown, so the caller is not told whether the file was
         // saved.
         XML.toXML(this, file);
      } catch (Exception exc) {
         LoggingManager.severe(HandoutMemory.class, "Failed to write memory", exc);
      }
   }
}
