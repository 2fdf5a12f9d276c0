/*
 * Edits the map's size in grid cells through width and height text fields seeded from the
 * definition. The listener registered in the constructor resolves both fields on each change
 * notification and stores the result in the definition. verify applies the same checks and reports
 * the first bad field.
 */
package com.calsatro.d20.dm.console.mapwizard;

import com.calsatro.d20.common.D20LF;
import com.sengent.common.control.exception.UserVisibleException;
import com.sengent.common.control.exception.VerificationException;

import java.awt.Dimension;

import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.JTextComponent;

@SuppressWarnings("serial")
final class DimensionVC extends ConfigureVC {

   private final MapWizardDefinition _def;

   private JTextField _textDimW;
   private JTextField _textDimH;

   DimensionVC(MapWizardDefinition def) {
      _def = def;

      addChangeListener(new ChangeListener() {
         @Override
         public void stateChanged(ChangeEvent e) {
            try {
               _def.pokeDimension(resolve());
            } catch (UserVisibleException uve) {
               // Leave the dimension unchanged if width or height is unacceptable.
            }
         }
      });
   }

   JTextField peekTextDimW() {
      return _textDimW;
   }

   JTextField peekTextDimH() {
      return _textDimH;
   }

   private Dimension resolveInitialGridSize() {
      return _def.peekDimension();
   }

   protected JComponent buildContent_Initial() {
      Dimension initialGridSize = resolveInitialGridSize();

      _textDimW = D20LF.T.fieldNonNegInt(Integer.toString(initialGridSize.width), 18);
      _textDimH = D20LF.T.fieldNonNegInt(Integer.toString(initialGridSize.height), 18);

      JComponent area = Box.createHorizontalBox();
      area.add(_textDimW);
      area.add(D20LF.T.labelCommon(" x ", 12));
      area.add(_textDimH);

      broadcastTextChange(_textDimW);
      broadcastTextChange(_textDimH);

      return D20LF.Pnl.labeled("Size", area);
   }

   /**
    * Parses without trimming: "12" gives 12, " 12" and "abc" give the "valid" message, and "0" or
    * "-3" give the "positive" message. On each failure the field gets focus unless a whole-form
    * validation is in progress.
    */
   private int extractDim(JTextComponent text, String name) throws VerificationException {
      int w;
      try {
         w = Integer.parseInt(text.getText());
      } catch (NumberFormatException nfe) {
         requestFocusIfNotValidating(text);
         throw new VerificationException("Please enter a valid " + name + ".");
      }
      if (w < 1) {
         requestFocusIfNotValidating(text);
         throw new VerificationException("Please enter a positive " + name + ".");
      }
      return w;
   }

   Dimension resolve() throws VerificationException {
      // Width is checked before height, so when both are bad only the width error is reported.
      final int w = extractDim(_textDimW, "Width");
      final int h = extractDim(_textDimH, "Height");

      return new Dimension(w, h);
   }

   @Override
   public void verify() throws VerificationException {
      // Only the checks matter here; the resolved dimension is discarded.
      resolve();
   }

   @Override
   boolean requiresImage() {
      return false;
   }
}
