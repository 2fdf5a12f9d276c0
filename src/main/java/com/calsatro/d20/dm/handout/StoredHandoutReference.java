/*
 * References a stored HandoutTemplate and keeps copies of its name, module and encrypted flag so
 * that they can be shown without loading the template. Loading goes through accessTemplate, which
 * must run off the event thread and turns any failure into a UserVisibleException.
 */
package com.calsatro.d20.dm.handout;

import com.calsatro.d20.common.D20LF;
import com.calsatro.storedobject.StoredObjectRef;
import com.sengent.common.control.exception.UserVisibleException;

public final class StoredHandoutReference extends StoredObjectRef<HandoutTemplate> {

   public StoredHandoutReference(HandoutTemplate template) {
      assignTemplate(template);
   }

   public void assignTemplate(HandoutTemplate template) {
      assignObject(template);

      // These copies don't follow later edits to the template; assignTemplate must be called again
      // to refresh them.
      _name = template.getName();
      _module = template.getModule();
      setEncrypted(template.isEncrypted());
   }

   /**
    * Accesses the referenced handout template. Must not be called on the event thread.
    * 
    * @return the referenced handout template
    * @throws UserVisibleException
    *            if the template cannot be accessed
    */
   public HandoutTemplate accessTemplate() throws UserVisibleException {
      D20LF.throwIfEventThread();

      try {
         return accessObject();
      } catch (Exception exc) {
         // The message uses toString, so it carries the cached name and the stored ID.
         throw new UserVisibleException("Handout not available: " + this, exc);
      }
   }

   @Override
   public String toString() {
      return _name + " (ID: " + accessID() + ")";
   }

   @Deprecated
   public StoredHandoutReference() {
      _name = "";
      _module = "";
   }

   public void setName(String name) {
      // Null is refused here and in setModule; the no-arg constructor starts both fields as empty
      // strings.
      if (null == name)
         throw new IllegalArgumentException("null name not allowed");

      this._name = name;
   }

   public String getName() {
      return _name;
   }

   public void setModule(String category) {
      if (null == category)
         throw new IllegalArgumentException("null catagory not allowed");

      _module = category;
   }

   public String getModule() {
      return _module;
   }
   
   private String _name;
   private String _module;
   
}
