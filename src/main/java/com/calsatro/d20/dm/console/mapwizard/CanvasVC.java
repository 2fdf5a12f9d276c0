/*
 * Edits the map definition's canvas color through the inherited color button labelled "Canvas",
 * reading and writing it on the definition.
 */
package com.calsatro.d20.dm.console.mapwizard;

import java.awt.Color;

final class CanvasVC extends AbstractColorAwareVC {

   private final MapWizardDefinition _def;

   CanvasVC(MapWizardDefinition def) {
      _def = def;
   }

   protected String defineActionText() {
      return "Canvas";
   }

   protected Color readColor() {
      return _def.getColorCanvas();
   }

   protected void writeColor(Color color) {
      _def.setColorCanvas(color);
   }
}
