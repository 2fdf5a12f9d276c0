/*
 * Gathers the settings for a new map from an optional image: name and module, grid size, the grid,
 * canvas and fog-of-war colors, and the image file name and path. Each sub-panel is held in one
 * array, which fixes the order in which verify checks them. Each panel gets this object as its
 * validation listener, and also the shared change listener unless it needs an image and none was
 * given. isValidToCreateMap runs the same verify quietly, raising a flag so failing fields do not
 * grab focus. The image can also be copied into an ARGB buffer.
 */
package com.calsatro.d20.dm.console.mapwizard;

import com.evrenix.util.LoggingManager;
import com.calsatro.d20.LAF;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.lf.mvc.D20AbstractMVC;
import com.calsatro.d20.laf.HorizontalLineArea;
import com.calsatro.d20.laf.LabelOverlayArea;
import com.sengent.common.control.exception.UserVisibleException;
import com.sengent.common.control.exception.VerificationException;
import com.sengent.jadvanced.graphics.JAdvImageFactory;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.event.ChangeListener;
import javax.swing.text.JTextComponent;

import org.apache.logging.log4j.Logger;

final class ConfigureMapVC extends D20AbstractMVC implements ValidationListener {

   private static final Logger lg = LoggingManager.getLogger(ConfigureMapVC.class);

   private final MapWizardWRP _wrp;
   private final Image _imgOriginal;

   final DimensionVC _vcDim;
   private final GridVC _vcGrid;
   private final CanvasVC _vcCanvas;
   private final FogOfWarVC _vcFogOfWar;
   private ImageFilenameAndPathVC _vcPath;
   private NameAndModuleVC _vcNameAndModule;
   private final ConfigureVC[] _vcs;

   private boolean _isValidating = false;

   private final Image _img;

   ConfigureMapVC(MapWizardWRP wrp, Image img) {
      _wrp = wrp;
      _imgOriginal = img;
      _img = img;

      if (hasImage()) {
         lg.info("Image is " + imgW() + 'x' + imgH() + " pixels");
      }

      // Each assignment inside the array initializer both sets the field and fills the array, so
      // _vcs and the named fields refer to the same panels.
      _vcs = new ConfigureVC[] {
            _vcNameAndModule = new NameAndModuleVC(),
            _vcDim = new DimensionVC(_wrp._def),
            _vcGrid = new GridVC(_wrp._def),
            _vcCanvas = new CanvasVC(_wrp._def),
            _vcFogOfWar = new FogOfWarVC(),
            _vcPath = new ImageFilenameAndPathVC(_wrp._def, _wrp.useNextButtonAsActionListener()),
      };

      ChangeListener changeListener = useAsChangeListener();
      for (ConfigureVC vc : _vcs) {
         // Every panel gets this object, including ones left without the change listener, so each
         // can ask isValidating before taking focus.
         vc.pokeValiditor(this);
         if (hasImage() || !vc.requiresImage()) {
            vc.addChangeListener(changeListener);
         }
      }
   }

   protected JComponent buildContent_Initial() {
      JComponent areaColor = Box.createHorizontalBox();
      areaColor.add(_vcGrid.buildView());
      areaColor.add(Box.createHorizontalStrut(2));
      areaColor.add(_vcCanvas.buildView());
      areaColor.add(Box.createHorizontalStrut(2));
      areaColor.add(_vcFogOfWar.buildView());

      JComponent areaDimAndColor = LAF.Area.clear(new GridLayout(2, 1, 0, 2));
      areaDimAndColor.add(_vcDim.buildView());
      areaDimAndColor.add(areaColor);

      JComponent box = Box.createHorizontalBox();
      box.setBorder(D20LF.Brdr.padded(2));
      box.add(_vcNameAndModule.buildView());
      box.add(Box.createHorizontalStrut(4));
      box.add(areaDimAndColor);

      // The file-and-path panel is shown only when an image was given.
      if (hasImage()) {
         box.add(Box.createHorizontalStrut(4));
         box.add(_vcPath.buildView());
      }

      JComponent area = LAF.Area.clear();
      area.add(HorizontalLineArea.build(1), BorderLayout.NORTH);
      area.add(D20LF.Pnl.adjustable(box));
      return area;
   }

   /**
    * Answers whether this component has enough valid information to create a map with.
    *
    * @returns <code>false</code> if invalid
    */
   boolean isValidToCreateMap() {
      // The flag is cleared in finally, so it cannot stay set after the early return or an
      // exception.
      _isValidating = true;
      try {
         verify();
      } catch (UserVisibleException uve) {
         // A failure from any panel's verify turns into false instead of propagating.
         return false;
      } finally {
         _isValidating = false;
      }
      return true;
   }

   @Override
   public void verify() throws VerificationException {
      boolean hasImage = hasImage();
      for (ConfigureVC vc : _vcs) {
         // Uses the same image rule as the listener wiring in the constructor, so panels that need
         // an image are skipped when there is none.
         if (hasImage || !vc.requiresImage()) {
            vc.verify();
         }
      }
   }

   /**
    * Answers with a copy of the image drawn into a <code>BufferedImage</code>.
    *
    * @return the copied image, or <code>null</code> if there is no image
    */
   BufferedImage manufactureImageOrNull(ImageObserver obs) {
      if (null == _img)
         return null;

      BufferedImage bImg = JAdvImageFactory.newImageARGB(imgW(), imgH());
      Graphics2D g2 = (Graphics2D) bImg.getGraphics();
      // Draws at the origin into a buffer sized imgW by imgH, with obs receiving updates for image
      // data not yet loaded.
      g2.drawImage(_img, 0, 0, obs);

      return bImg;
   }

   void requestInitialFocus() {
      _vcNameAndModule._textName.requestFocus();
   }

   @SuppressWarnings("serial")
   class NameAndModuleVC extends ConfigureVC {

      private final JTextField _textName;
      private final JTextField _textModule;

      NameAndModuleVC() {
         // The fields are created and filled from the definition at construction, so peekName,
         // peekModule and requestInitialFocus work before the view is built.
         _textName = D20LF.T.field(_wrp._def.getName(), 18, 12);
         _textModule = D20LF.T.field(_wrp._def.getModule(), 18, 12);
      }

      protected JComponent buildContent_Initial() {
         // Pressing Enter in either field acts like the wizard's Next button.
         ActionListener actionListener = _wrp.useNextButtonAsActionListener();
         _textName.addActionListener(actionListener);
         _textModule.addActionListener(actionListener);

         // The callback copies both trimmed texts into the definition and notifies listeners, so
         // editing either field refreshes both values.
         Runnable callback = new Runnable() {
            @Override
            public void run() {
               _wrp._def.setName(peekName());
               _wrp._def.setModule(peekModule());
               notifyChangeListeners();
            }
         };

         JComponent[] contents = new JComponent[] {
               LabelOverlayArea.EmptyTextMonitor.build(_textName, "Provide a Name", callback),
               LabelOverlayArea.EmptyTextMonitor.build(_textModule, "Provide a Module", callback)
         };

         return D20LF.Pnl.labeled(new String[] { "Name", "Module" }, contents, 2);
      }

      String peekName() {
         return _textName.getText().trim();
      }

      String peekModule() {
         return _textModule.getText().trim();
      }

      /**
       * Verifies that the name is not empty.
       *
       * @throws VerificationException if the name is not valid
       */
      private void verifyName() throws VerificationException {
         String name = peekName();
         if (name.isEmpty()
               || "".equals(name)) {
            requestFocusIfNotValidating(_textName);
            throw new VerificationException("Please provide a descriptive Name");
         }
      }

      @Override
      public void verify() throws VerificationException {
         // The name is checked before the module, so only the first missing value is reported and
         // focused.
         verifyName();

         if (peekModule().isEmpty()) {
            requestFocusIfNotValidating(_textModule);
            throw new VerificationException("Please provide a Module to organize this Map");
         }
      }

      @Override
      boolean requiresImage() {
         return false;
      }
   }

   /**
    * Trims, then requires a whole number of at least 1: " 24 " gives 24. "0" raises a
    * NumberFormatException here and "abc" raises one from parseInt, and both are caught below and
    * turned into the same UserVisibleException.
    */
   static int acquirePPS(JTextComponent text) throws UserVisibleException {
      String input = text.getText().trim();
      try {
         int pps = Integer.parseInt(input);
         if (pps < 1) {
            throw new NumberFormatException("PPS must be > 0");
         } else {
            return pps;
         }
      } catch (NumberFormatException nfe) {
         throw new UserVisibleException("Please enter a valid value.");
      }
   }

   /**
    * Edits the fog-of-war color and adds two check boxes to the chooser's preview; the box states
    * reach the definition only through commit, which runs after OK.
    */
   private class FogOfWarVC extends AbstractColorAwareVC {

      private JCheckBox _checkCreate;
      private JCheckBox _checkApply;

      @Override
      protected String defineActionText() {
         return "FoW";
      }

      @Override
      protected Color readColor() {
         return _wrp._def.getColorFoW();
      }

      @Override
      protected void writeColor(Color color) {
         _wrp._def.setColorFoW(color);
      }

      @Override
      protected JComponent buildCustomPreviewComponent() {
         // The boxes are rebuilt and seeded from the definition each time the color button is
         // pressed, because the preview area is constructed anew in each actionPerformed.
         _checkCreate = LAF.Check.common("Create Easy Fog of War");
         _checkCreate.setSelected(_wrp._def.isEasyFoW());

         _checkApply = LAF.Check.common("Hide Map Initially");
         _checkApply.setSelected(_wrp._def.isApplyEasy());

         // Sets the initial enabled state; the listener below keeps "Hide Map Initially" enabled
         // only while "Create Easy Fog of War" is checked.
         updateApplyState();

         _checkCreate.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent ae) {
               updateApplyState();
            }
         });

         JComponent area = LAF.Area.clear(new GridLayout(2, 1, 2, 0));
         area.setBorder(BorderFactory.createEmptyBorder(0, 4, 0, 0));
         area.add(_checkCreate);
         area.add(_checkApply);
         return LAF.Area.Floating.vertical(area);
      }

      private void updateApplyState() {
         _checkApply.setEnabled(_checkCreate.isSelected());
      }

      @Override
      protected boolean useAlternateButton() {
         // After commit, the rebuilt button takes the alternate style when easy fog of war is on.
         return _wrp._def.isEasyFoW();
      }

      @Override
      protected void commit() {
         // Relies on the boxes created by buildCustomPreviewComponent for the same dialog.
         _wrp._def.setEasyFoW(_checkCreate.isSelected());
         _wrp._def.setApplyEasy(_checkApply.isSelected());
      }
   }

   @Override
   public boolean isValidating() {
      return _isValidating;
   }

   boolean hasImage() {
      return null != _img;
   }

   Image peekImg() {
      return _img;
   }

   Image peekImgOriginal() {
      return _imgOriginal;
   }

   int imgW() {
      // Uses the wrapper as the ImageObserver and gives -1 when there is no image.
      return hasImage() ? _img.getWidth(_wrp) : -1;
   }

   int imgH() {
      return hasImage() ? _img.getHeight(_wrp) : -1;
   }

   @SuppressWarnings("unused")
   private static final int MIN_PIX = 1;
}
