/*
 * Holds a handout's display name, file location, module, file type, save permission and a list of
 * player names it is shared with, as a StoredObjectRef. assignTemplate copies the descriptive
 * fields from another HandoutReference. syncWithTemplate does the same with the object this
 * reference loads through accessObject. The class is marked deprecated.
 */
package com.calsatro.d20.dm.handout;

import com.calsatro.storedobject.StoredObjectRef;
import com.sengent.common.exception.XMLException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

@Deprecated
public class HandoutReference extends StoredObjectRef {

   public HandoutReference() {
      _shortName = "";
      _location = "";
      _moduleName = "";
      _allowSave = false;
      _shareList = new ArrayList<String>();
      _type = "";
   }
   
   /**
    * Sets only location and name, both from the file; the other fields keep Java defaults (null,
    * false), not the empty values the no-arg constructor gives.
    */
   public HandoutReference(File file) {
      setLocation(file.getPath());
      setName(file.getName());
   }

   private String _shortName;

   private String _location;
   
   private String _moduleName;
   
   private boolean _allowSave;

   private ArrayList<String> _shareList;
   
   /**
    * setFileType does not check against these names; any string is stored.
    */
   public final static String URL = "url";
   public final static String IMG = "image";
   public final static String PDF = "pdf";
   
   private String _type;
   
   public boolean allowSave() {
      return _allowSave;
   }

   public void allowSave(boolean value) {
      _allowSave=value;
   }
   
   public void addShare(String name) {
    _shareList.add(name);
   }
   
   public void removeShare(String name) {
      _shareList.remove(name);
   }
   
   /**
    * Matching uses String.equals, so it is exact and case-sensitive.
    */
   public boolean isSharedWith(String name) {
      if (_shareList.contains(name)) {
         return true;
      } else
         return false;
   }
   
   public void updateShareList(ArrayList<String> list) {
      // Keeps the caller's list object itself, so later edits to that list change this reference's
      // sharing.
      _shareList = list;
   }
   
   public ArrayList<String> getShareList() {
      return this._shareList;
   }
   
   public void setModule(String catagory) {
      _moduleName = catagory;
   }

   public String getModule() {
      return _moduleName;
   }
   
   public void setName(String name){
      this._shortName = name;
   }

   public String getName(){
      return _shortName;
   }

   public void setLocation (String path) {
      this._location = path;
   }

   public String getLocation() {
      return _location;
   }
   
   public void setFileType (String type) {
      this._type = type;
   }

   public String getFileType() {
      return _type;
   }
   
   @Override
   public String toString() {
      return getName();
   }

   /**
    * Copies name, location, file type and module; the share list and save flag keep their current
    * values.
    */
   public void assignTemplate(HandoutReference template) {
      assignObject(template);

      setName(template.getName());
      setLocation(template.getLocation());
      setFileType(template.getFileType());
      setModule(template.getModule());
   }

   public void syncWithTemplate() throws IOException, XMLException {
      // The cast throws ClassCastException if the loaded object is not a HandoutReference; IO and
      // XML errors from loading reach the caller.
      assignTemplate((HandoutReference) accessObject());
   }
}
