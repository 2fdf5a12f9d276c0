/*
 * Holds a set of item templates and stores it in a text file with one encoded template per line.
 * load decodes each line with ItemTemplate.decode and returns an empty model when the path is not
 * a regular file. save sorts the templates by their natural order and writes them with CRLF
 * between entries. Failures in either direction are logged and rethrown as UserVisibleException.
 */
package com.calsatro.d20.dm.item;

import com.evrenix.util.LoggingManager;
import com.calsatro.d20.common.item.ItemTemplate;
import com.calsatro.util.IdentityHashSet;
import com.sengent.common.FileLibrary;
import com.sengent.common.control.exception.UserVisibleException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class ItemCatalogModel {
   private final IdentityHashSet _items = new IdentityHashSet();

   /**
    * Read-only view: callers cannot modify it, but it still shows later additions and removals.
    */
   public Set<ItemTemplate> accessItems() {
      return Collections.unmodifiableSet(this._items);
   }

   public void addItem(ItemTemplate item) {
      this._items.add(item);
   }

   public void addItems(List<ItemTemplate> items) {
      this._items.addAll(items);
   }

   /**
    * Clears first, so afterwards the model holds only the given items.
    */
   public void assignItems(List<ItemTemplate> items) {
      this._items.clear();
      this._items.addAll(items);
   }

   /**
    * Removing an item that is not held does not fail for the caller; it is logged as severe and
    * otherwise ignored.
    */
   public void removeItem(ItemTemplate item) {
      boolean removed = this._items.remove(item);
      if (!removed) {
         LoggingManager.severe(ItemCatalogModel.class, "Failed to remove item not in _items: " + item);
      }

   }

   public final ItemTemplate[] asArray() {
      return (ItemTemplate[])this._items.toArray(new ItemTemplate[0]);
   }

   /**
    * Any read or decode failure ends the whole load, so no partially filled model is returned. The
    * reader is closed in finally whether the load succeeds or fails.
    */
   public static ItemCatalogModel load(File file) throws UserVisibleException {
      ItemCatalogModel items = new ItemCatalogModel();
      if (file.isFile()) {
         BufferedReader reader = null;

         try {
            reader = new BufferedReader(new FileReader(file));

            String line;
            while((line = reader.readLine()) != null) {
               ItemTemplate item = ItemTemplate.decode(line);
               items.addItem(item);
            }

            return items;
         } catch (Exception e) {
            String msg = "Failed to load ItemCatalogModel";
            LoggingManager.warn(ItemCatalogModel.class, msg, e);
            throw new UserVisibleException(msg);
         } finally {
            if (reader != null) {
               try {
                  reader.close();
               } catch (IOException ioe) {
                  LoggingManager.warn(ItemCatalogModel.class, "Failed to close reader", ioe);
               }
            }

         }
      } else {
         return items;
      }
   }

   public static void save(ItemCatalogModel model, File file) throws UserVisibleException {
      FileWriter writer = null;

      try {
         FileLibrary.ensurePathExists(file);
         writer = new FileWriter(file);
         ArrayList items = new ArrayList<>(model.accessItems());
         // Sorting uses the templates' natural order, so the same set is always written in the
         // same line order.
         Collections.sort(items);
         Iterator i = items.iterator();

         while(i.hasNext()) {
            ItemTemplate item = (ItemTemplate)i.next();
            writer.write(item.encode());
            // The separator goes only between entries, so three templates give two CRLFs and no
            // line break at the end; readLine in load accepts CRLF.
            if (i.hasNext()) {
               writer.write("\r\n");
            }
         }
      } catch (Exception e) {
         String msg = "Failed to save ItemCatalogModel";
         LoggingManager.warn(ItemCatalogModel.class, msg, e);
         throw new UserVisibleException(msg + ": " + e.getMessage());
      } finally {
         if (writer != null) {
            try {
               writer.close();
            } catch (IOException ioe) {
               LoggingManager.warn(ItemCatalogModel.class, "Failed to close writer", ioe);
            }
         }

      }

   }
}
