/*
 * Routes the inherited color chooser to the wizard definition's grid color through readColor and
 * writeColor. The hex checkbox is built anew for each dialog in buildCustomPreviewComponent, and
 * commit reads it back, so that method must have run before commit is called.
 */
package com.calsatro.d20.dm.console.mapwizard;

import com.calsatro.d20.LAF;

import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComponent;

/**
 * Grid color editor, with a checkbox in the chooser's preview for a hex grid instead of squares.
 * The checkbox reaches the definition only in commit(), that is, on OK.
 */
final class GridVC extends AbstractColorAwareVC {

   private final MapWizardDefinition _def;

   private JCheckBox _checkHex;

   GridVC(MapWizardDefinition def) {
      _def = def;
   }

   @Override
   protected String defineActionText() {
      return "Grid";
   }

   @Override
   protected Color readColor() {
      return _def.getColorGrid();
   }

   @Override
   protected void writeColor(Color color) {
      _def.setColorGrid(color);
   }

   @Override
   protected JComponent buildCustomPreviewComponent() {
      // Built for each dialog, seeded from the stored flag.
      _checkHex = LAF.Check.common("Hex Grid");
      _checkHex.setSelected(_def.isHex());
      _checkHex.setBorder(BorderFactory.createEmptyBorder(0, 4, 0, 0));
      return LAF.Area.Floating.vertical(_checkHex);
   }

   @Override
   protected boolean useAlternateButton() {
      // Depends on the stored flag only, so it reflects the last committed choice and not the
      // checkbox's unsaved state.
      return _def.isHex();
   }

   @Override
   protected void commit() {
      // Reads the checkbox built for the current dialog; the flag is written only here, so
      // cancelling the dialog leaves it unchanged.
      _def.setHex(_checkHex.isSelected());
   }
}
