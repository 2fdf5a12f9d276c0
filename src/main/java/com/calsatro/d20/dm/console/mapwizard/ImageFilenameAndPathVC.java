/*
 * Wizard step for the map image's filename and folder. Each value has a checkbox that turns its
 * override on and a text field that is editable only while that box is checked. Every checkbox
 * toggle or text edit writes all four values into the MapWizardDefinition and notifies the change
 * listeners. Pressing Enter in either field fires the next listener. verify rejects an override
 * that is switched on but left blank.
 */
package com.calsatro.d20.dm.console.mapwizard;

import com.calsatro.d20.LAF;
import com.calsatro.d20.common.D20LF;
import com.sengent.common.control.exception.VerificationException;
import com.sengent.jadvanced.event.ContentChangedAdapter;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractAction;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JTextField;

/**
 * Where the map's image is stored: by default under the map's name in a folder named for its
 * module; each can be overridden. Only meaningful with an image.
 */
@SuppressWarnings("serial")
final class ImageFilenameAndPathVC extends ConfigureVC {

   private final MapWizardDefinition _def;
   /**
    * Fired when Enter is pressed in either text field.
    */
   private final ActionListener _nextListener;

   private JCheckBox _checkFilename;
   private JCheckBox _checkPath;
   private JTextField _textFilename;
   private JTextField _textPath;

   ImageFilenameAndPathVC(MapWizardDefinition def, ActionListener nextListener) {
      _def = def;
      _nextListener = nextListener;
   }

   @Override
   protected JComponent buildContent_Initial() {
      _textFilename = D20LF.T.field(_def.getImageFilename(), 18, 12);
      _textPath = D20LF.T.field(_def.getImagePath(), 18, 12);
      _textFilename.addActionListener(_nextListener);
      _textPath.addActionListener(_nextListener);

      _checkFilename = LAF.Check.common(new OverrideAction("Custom Filename"));
      _checkFilename.setSelected(_def.isOverrideFilename());
      _checkPath = LAF.Check.common(new OverrideAction("Custom Folder"));
      _checkPath.setSelected(_def.isOverridePath());
      // Runs after both checkboxes are seeded from the definition, so the fields start enabled
      // exactly where an override is already set.
      updateEnabled();

      // Every edit goes into the definition at once.
      ContentChangedAdapter adapter = new ContentChangedAdapter() {
         @Override
         protected void recognizeChange() {
            pushToDefinition();
         }
      };
      // The listener is added after the fields are created with their seeded text, so that seeding
      // does not push to the definition.
      _textFilename.getDocument().addDocumentListener(adapter);
      _textPath.getDocument().addDocumentListener(adapter);

      return D20LF.Pnl.labeled(new JComponent[] { _checkFilename, _checkPath }, new JComponent[] { _textFilename, _textPath }, 2);
   }

   private class OverrideAction extends AbstractAction {
      OverrideAction(String name) {
         super(name);
      }

      @Override
      public void actionPerformed(ActionEvent ae) {
         // Toggling a box enables or disables its field and stores the new flag straight away.
         updateEnabled();
         pushToDefinition();
      }
   }

   private void updateEnabled() {
      // A field is editable only while its checkbox is checked.
      _textFilename.setEnabled(_checkFilename.isSelected());
      _textPath.setEnabled(_checkPath.isSelected());
   }

   private void pushToDefinition() {
      _def.setOverrideFilename(_checkFilename.isSelected());
      // The trimmed text is stored even while its override is off, so it is still there when the
      // override is turned back on.
      _def.setImageFilename(_textFilename.getText().trim());
      _def.setOverridePath(_checkPath.isSelected());
      _def.setImagePath(_textPath.getText().trim());
      // Listeners are notified only after all four values are set, so they never see a
      // half-updated definition.
      notifyChangeListeners();
   }

   /**
    * An overriding filename or folder must not be empty.
    */
   @Override
   public void verify() throws VerificationException {
      // Only an override that is switched on is checked. The text is trimmed first, so a field
      // holding only spaces counts as empty.
      if (_checkFilename.isSelected() && _textFilename.getText().trim().isEmpty()) {
         requestFocusIfNotValidating(_textFilename);
         throw new VerificationException("Please provide a Filename for the Map's image");
      }
      if (_checkPath.isSelected() && _textPath.getText().trim().isEmpty()) {
         requestFocusIfNotValidating(_textPath);
         throw new VerificationException("Please provide a Folder for the Map's image");
      }
   }

   @Override
   boolean requiresImage() {
      return true;
   }
}
