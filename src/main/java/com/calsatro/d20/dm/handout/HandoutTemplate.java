/*
 * Carries one handout's content and metadata: name, module, data type, filename extension, an
 * optional table and dice string, and an encrypted flag. The single _data string holds either a
 * Base64 encoding of raw bytes or a URL. The type decides which accessor may read it, so setType
 * must match the assign call that was used. It is Serializable and exposes its encrypted flag
 * through CryptUtil.Encryptable.
 */
package com.calsatro.d20.dm.handout;

import com.calsatro.common.ObjectLibrary;
import com.calsatro.util.CryptUtil;

import java.io.Serializable;
import java.util.HashMap;

public class HandoutTemplate implements Serializable, CryptUtil.Encryptable {

   public enum DataType{
      UNKNOWN,
      URL,
      IMG,
      PDF,
      OTHER
   }
   
   /**
    * Name and data are not set here: name stays null and the type stays UNKNOWN until assigned.
    */
   public HandoutTemplate() {
      _module = "";
      _filenameExtension = null;
      _table = null;
      _dice = null;
      _encrypted = false;
   }
   
   private String _name;
   private String _module;
   private String _data = null;
   private DataType _type = DataType.UNKNOWN;
   private static final long serialVersionUID = -5018175037211905139L;
   
   private String _filenameExtension;
   
   /**
    * Null until set; CreateHandoutsTask gives every template in a batch the same map object.
    */
   private HashMap<String, String> _table;
   private String _dice;
   /**
    * Whether the content of this handout is encrypted.
    */
   private boolean _encrypted;
   
   /**
    * Neither assign method checks or sets the type; each simply overwrites the one shared _data
    * field.
    */
   public void assignRawData(byte[] data) {
      _data = ObjectLibrary.base64EncodeBytes(data);
   }

   /**
    * Every type other than URL, UNKNOWN included, is read as Base64; a template with no data gives
    * null.
    */
   public byte[] accessRawData() {
      if (this._type == DataType.URL)
         throw new UnsupportedOperationException("invalid type, call accessURL");

      if (null == _data)
         return null;

      return ObjectLibrary.base64DecodeString(_data);
   }
   
   public void assignURL(String URL) {
      this._data = URL;
   }
   
   public byte[] accessURL() {
      if (this._type != DataType.URL)
         throw new UnsupportedOperationException("invalid type, call accessRawData");
      // String.getBytes uses the platform default charset.
      return _data.getBytes();
   }
   
   public void setName(String name){
      this._name = name;
   }

   public String getName(){
      return _name;
   }
   
   public void setModule(String catagory) {
      _module = catagory;
   }

   public String getModule() {
      return _module;
   }

   @Deprecated
   public String getData() {
      return _data;
   }

   @Deprecated
   public void setData(String data) {
      this._data = data;
   }

   public DataType getType() {
      return _type;
   }

   public void setType(DataType type) {
      this._type = type;
   }

   public String getFilenameExtension() {
      return this._filenameExtension;
   }

   public void setFilenameExtension(String filenameExtension) {
      this._filenameExtension = filenameExtension;
   }
   
   public HashMap<String, String> getTable() {
      return this._table;
   }
   
   public void setTable(HashMap<String, String> table) {
      this._table = table;
   }

   public String getDice() {
      return this._dice;
   }
   
   public void setDice(String dice) {
      this._dice = dice;
   }

   @Override
   public boolean isEncrypted() {
      return this._encrypted;
   }

   @Override
   public void setEncrypted(final boolean encrypted) {
      _encrypted = encrypted;

   }
}
