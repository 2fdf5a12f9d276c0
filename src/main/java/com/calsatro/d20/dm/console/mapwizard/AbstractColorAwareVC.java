/*
 * Provides a base for configuration panels that each edit one color of the map definition through
 * a button that opens a modal JColorChooser dialog. Subclasses supply the label text and how the
 * color is read and written. Every selection made in the chooser is written through at once and
 * change listeners are notified, so other views follow the color live. When the dialog closes,
 * either the OK color or the color read at opening is written back. On OK the commit hook also
 * runs and the button is rebuilt, and buildContent_Initial must run before that rebuild because it
 * creates the button holder.
 */
package com.calsatro.d20.dm.console.mapwizard;

import com.calsatro.d20.LAF;
import com.calsatro.d20.laf.HorizontalLineArea;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JColorChooser;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;
import javax.swing.colorchooser.ColorSelectionModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

abstract class AbstractColorAwareVC extends ConfigureVC {

   protected abstract String defineActionText();

   /**
    * With the text "Canvas" this gives "Change the Canvas color".
    */
   protected String defineActionTooltip() {
      return "Change the " + defineActionText() + " color";
   }

   class SetColorAction extends AbstractAction {
      SetColorAction() {
         super(defineActionText());
         putValue(Action.SHORT_DESCRIPTION, defineActionTooltip());
      }

      public void actionPerformed(ActionEvent ae) {
         final JColorChooser pane = new JColorChooser(readColor());

         class ColorTracker implements ActionListener {

            // Initialize the tracked color to the current color in case the dialog is canceled.
            private Color _color = readColor();

            /**
             * Only the OK listener sets this; the dialog gets no cancel listener, so Cancel or
             * closing the window leaves it false.
             */
            private boolean _committed = false;

            public void actionPerformed(ActionEvent ae) {
               _color = transformColor(pane.getColor());
               _committed = true;
            }
         }
         ColorTracker okListener = new ColorTracker();

         ColorSelectionModel selectionModel = pane.getSelectionModel();
         // Writes each intermediate selection straight into the model, before the user has
         // confirmed anything.
         selectionModel.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent ce) {
               writeColor(transformColor(selectionModel.getSelectedColor()));
               notifyChangeListeners();
            }
         });

         pane.setPreviewPanel(new CustomPreviewArea(pane.getPreviewPanel()));

         String title = "Choose " + defineActionText() + " Color";
         Window anchor = SwingUtilities.windowForComponent(AbstractColorAwareVC.this.getView());
         // The dialog is modal, so setVisible blocks and the lines after it run only once the user
         // has closed it.
         JDialog dialog = JColorChooser.createDialog(anchor, title, true, pane, okListener, null);
         dialog.setVisible(true);
         // Undoes the live writes on cancel: if the user picks red and then cancels, the listener
         // has already written red, and this line restores the color read when the dialog opened.
         writeColor(okListener._color);

         if (okListener._committed) {
            // commit runs first so that useAlternateButton, which a subclass may base on committed
            // state, picks the right style for the rebuilt button.
            commit();
            updateColorAwareButton();
         }
         notifyChangeListeners();
      }
   }

   protected void commit() {

   }

   protected Color transformColor(Color color) {
      return color;
   }

   /**
    * Appends a widget to the East of {@link JColorChooser}'s default preview area, which displays sample text.
    */
   @SuppressWarnings("serial")
   private class CustomPreviewArea extends JComponent {

      private final JComponent _originalPreview;

      CustomPreviewArea(JComponent originalPreview) {
         setLayout(new BorderLayout());

         _originalPreview = originalPreview;
         add(originalPreview, BorderLayout.WEST);

         JComponent customPreviewComponent = buildCustomPreviewComponent();
         if (null != customPreviewComponent) {
            add(customPreviewComponent, BorderLayout.EAST);
         }

         // Add line to separate JColor preview with "Sample Text"
         add(HorizontalLineArea.build(1), BorderLayout.SOUTH);
      }

      /**
       * Forwarding the foreground to the wrapped preview keeps its sample drawn in whatever color
       * the chooser sets on this wrapper.
       */
      @Override
      public void setForeground(Color color) {
         _originalPreview.setForeground(color);
      }
   }

   /**
    * Override to provide a component inside the {@link JColorChooser}'s Preview area.
    */
   protected JComponent buildCustomPreviewComponent() {
      return null;
   }

   @Override
   public void verify() {
      // Anything goes
   }

   protected abstract Color readColor();

   protected abstract void writeColor(Color color);

   protected boolean useAlternateButton() {
      return false;
   }

   @Override
   final boolean requiresImage() {
      return false;
   }

   private JComponent _areaButton;

   /**
    * Replace all inside <code>_areaButton</code> with the button returned by {@link #buildColorAwareButton()}
    */
   protected final void updateColorAwareButton() {
      // Throws if buildContent_Initial has not run yet, because that is where _areaButton is
      // created.
      _areaButton.removeAll();
      _areaButton.add(buildColorAwareButton());
      // Swapping a child needs validate and repaint for the new button to be laid out and shown.
      _areaButton.validate();
      _areaButton.repaint();
   }

   protected final JComponent buildColorAwareButton() {
      SetColorAction action = new SetColorAction();
      return useAlternateButton() ? LAF.Button.alternate(action) : LAF.Button.common(action);
   }

   protected JComponent buildContent_Initial() {
      _areaButton = LAF.Area.clear();
      _areaButton.add(buildColorAwareButton());
      return _areaButton;
   }
}
