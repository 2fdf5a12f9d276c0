/*
 * Table model for item inventories that the user cannot edit, though code can still update an item
 * by column: 2 sets the name, 3 the quantity, 4 the weight and 5 the image ID. Any other column
 * changes nothing but still fires a cell update.
 */
package com.calsatro.d20.dm.item;

import com.evrenix.util.LoggingManager;
import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.item.GenericItemInventoryTableModel;
import com.calsatro.d20.common.item.ItemTemplate;

public class ItemInventoryTableModel extends GenericItemInventoryTableModel {
   public ItemInventoryTableModel(AbstractApp app) {
      super(app);
   }

   public boolean isCellEditable(int rowIndex, int columnIndex) {
      return false;
   }

   /**
    * A failed conversion, such as a weight of "abc", is logged, and no update event fires.
    */
   public final void setValueAt(Object aValue, int rowIndex, int columnIndex) {
      try {
         ItemTemplate item = this.accessItem(rowIndex);
         if (columnIndex == 5) {
            item.assignImageID((Short)aValue);
         } else if (columnIndex == 2) {
            item.setName((String)aValue);
         } else if (columnIndex == 4) {
            item.assignWeight(Float.parseFloat(aValue.toString()));
         } else if (columnIndex == 3) {
            // Quantity passes through an int, so a value of "007" is stored as "7".
            item.assignQuantity(Integer.toString(parseQuantity(aValue)));
         }

         this.fireTableCellUpdated(rowIndex, columnIndex);
      } catch (Exception x) {
         LoggingManager.warn(ItemInventoryTableModel.class, "Failed to setValue()", x);
      }

   }

   /**
    * Only Integer or String is accepted. A String such as "12" parses to 12, and anything else
    * throws, which setValueAt logs.
    */
   private static int parseQuantity(Object value) {
      if (value instanceof Integer) {
         return (Integer)value;
      } else if (value instanceof String) {
         return Integer.parseInt((String)value);
      } else {
         throw new NumberFormatException("Not an int: " + value);
      }
   }
}
