/*
 * Edits the saving throws and attack roll of a feature being applied, as one collapsible row of a
 * decision panel. The outer class gives a title and a one-line collapsed summary. It builds the
 * inner Settings editor in buildSubBody, and in commit it copies the editor's values back into the
 * feature usage, flags every effect for recalculation and asks the decision to update. Settings
 * reads the usage when built to choose which columns exist (primary save, secondary save, attack)
 * and fills its fields and combos from the usage. Its getters are what commit reads, and its
 * tumbler listeners step the numeric fields in place.
 */
package com.ralvavia.temp_extraction.feature.library.ui.decision;

import com.ralvavia.temp_extraction.plugin.feature.model.FeatureBehaviorInProgress;
import com.ralvavia.temp_extraction.plugin.feature.model.FeatureEffectInProgress;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.Rules;
import com.calsatro.d20.common.decision.DecisionVCSubBody;
import com.calsatro.d20.common.lf.D20TextFieldWithTumbler;
import com.calsatro.d20.common.lf.D20TumblerListener;
import com.sengent.common.control.exception.UserCancelledException;
import com.sengent.common.control.exception.UserVisibleException;
import com.sengent.jadvanced.panel.PanelFactory;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class DecisionSubBody_Saves extends DecisionVCSubBody {

   public DecisionSubBody_Saves(DecisionVC_AbstractApplyFeature decision) {
      super(decision, decision);
   }

   /**
    * Field initializers run after the super constructor returns, so this call runs once the base
    * sub-body has been given the decision. The cached behavior is what the collapsed view reads,
    * while commit and Settings look it up again through accessFeatureInProgress each time.
    */
   private FeatureBehaviorInProgress inProgress = accessFeatureInProgress();
   private Settings settings;

   /**
    * Preferred size of the editor area, 280 by 200 pixels, applied to the grid at the end of
    * buildContentBins.
    */
   public static Dimension defineSize() {
      return new Dimension(280, 200);
   }

   /**
    * Casts the base decision back to the apply-feature type the constructor was given, to reach
    * the behavior being edited.
    */
   public FeatureBehaviorInProgress accessFeatureInProgress() {
      return ((DecisionVC_AbstractApplyFeature) accessDecision()).accessFeatureInProgress();
   }

   @Override
   protected String defineTitle() {
      return "Saves Editor";
   }

   @Override
   protected JComponent buildSubBody() {
      // A new Settings is made each time the body is built, re-reading the usage, and the field is
      // replaced so commit reads the newest editor.
      settings = new Settings(accessFeatureInProgress());
      return settings;
   }

   /**
    * Copies the edited save and attack values into the feature usage, then has the decision
    * re-set the behavior and recalculate its effects.
    */
   @Override
   public void commit() throws UserVisibleException, UserCancelledException {
      // Opening "Cast as" commits this row too; an editor never opened holds no edits.
      if (settings == null)
         return;
      if (settings.getUseSaves() == 1) {
         accessFeatureInProgress().getBehavior().getFeatureUsage().getPrimarySave().getSaveDC().setValueOrExpression(settings.getPrimaryDC());
         // The save type is stored as the combo's index into the saves list, narrowed to a byte;
         // buildContentBins selects that same index from getSaveType.
         accessFeatureInProgress().getBehavior().getFeatureUsage().getPrimarySave().setSaveType((byte) settings.getPrimaryType());
         accessFeatureInProgress().getBehavior().getFeatureUsage().getPrimarySave().setSaveResult(settings.getPrimaryResult());
      }
      if (settings.getUseSaves() > 1) {
         accessFeatureInProgress().getBehavior().getFeatureUsage().getSecondarySave().getSaveDC().setValueOrExpression(settings.getSecondaryDC());
         accessFeatureInProgress().getBehavior().getFeatureUsage().getSecondarySave().setSaveType((byte) settings.getSecondaryType());
         accessFeatureInProgress().getBehavior().getFeatureUsage().getSecondarySave().setSaveResult(settings.getSecondaryResult());
      }
      if (settings.getUseAttackSave()) {
         // An expression bonus, which the number field can't show, leaves it empty and is kept.
         if (!settings.getAttackDC().isEmpty())
            accessFeatureInProgress().getBehavior().getFeatureUsage().getAttackDataHolder().getAttackBonus().setValueOrExpression(settings.getAttackDC());
         accessFeatureInProgress().getBehavior().getFeatureUsage().getAttackDataHolder().setThrowType(settings.getAttackType());
         accessFeatureInProgress().getBehavior().getFeatureUsage().getAttackDataHolder().setResultType(settings.getAttackResult());
      }

      // The cast requires the decision to be a DecisionVC_ParentApplyFeature; any other
      // DecisionVC_AbstractApplyFeature subclass throws ClassCastException here, after the usage
      // has already been written.
      DecisionVC_ParentApplyFeature decision = (DecisionVC_ParentApplyFeature) accessDecision();
      decision.changed(decision.accessFeatureInProgress().getBehavior());

      //Effects need recalculation...

      for (FeatureEffectInProgress feig : accessFeatureInProgress().getEffectInProgresses()) {
         // Each effect is marked for a full recalculation and as unresolved, so these flags are
         // already set when the behavior is handed to the decision again below.
         feig.getEffect().setTotalRecalculationRequired(true);
         feig.getEffect().setResolved(false);
      }

      //re-set behavior
      decision.changed(accessFeatureInProgress().getBehavior());

      // update does nothing in DecisionVC_AbstractApplyFeature, so any refresh here depends on the
      // concrete decision overriding it.
      decision.update();
   }

   @Override
   protected JComponent accessCollapsedView() {
      // The summary is capped at 42 characters: a 50-character saves string shows its first 42
      // characters followed by " ...", while the tooltip always holds the full text.
      int max = 42;
      JLabel dc = D20LF.L.labelCommon("", SwingConstants.LEFT, 16);
      String saves = inProgress.getSaves();
      if (saves.length() > max) {
         dc.setText(saves.substring(0, max) + " ...");
      } else {
         dc.setText(saves);
      }

      dc.setToolTipText(saves);
      return dc;
   }

   /**
    * Editor panel whose columns are fixed when it is built: attack, primary save and secondary
    * save, each present according to useAttackSave and useSaves.
    */
   private class Settings extends JComponent {
      public Settings(FeatureBehaviorInProgress inProgress) {
         this.inProgress = inProgress;

         // Each list starts from a built-in default and is then replaced by the Rules field
         // lookup; any exception, including a failed String[] cast, puts the default back.
         saves = new String[]{"Fort", "Ref", "Will"};
         try {
            saves = (String[]) Rules.getInstance().getFieldValue("Rules.Save.NAMES");
         } catch (Exception e) {
            saves = new String[]{"Fort", "Ref", "Will"};
         }

         acs = new String[]{"AC"};

         try {
            // Defenses are the rules' attack names minus any entry equal to "custom" ignoring
            // case, followed by the non-empty custom defenses; names {AC, Touch, Custom} with
            // custom {Mind, ""} give {AC, Touch, Mind}.
            String[] names = (String[]) Rules.getInstance().getFieldValue("Rules.Attack.NAMES");
            String[] custom = Rules.getInstance().getAbstractApp().accessCustomDefense();
            ArrayList<String> combined = new ArrayList<>();
            for (String ac : names)
               if (!ac.equalsIgnoreCase("custom"))
                  combined.add(ac);
            for (String ac : custom)
               if (!ac.isEmpty())
                  combined.add(ac);

            acs = combined.toArray(new String[combined.size()]);
         } catch (Exception e) {
            acs = new String[]{"AC"};
         }

         // Result choices. buildContentBins selects index 0 for a stored "negates" result and
         // index 1 for anything else.
         types = new String[]{"Negates", "Half"};
         // Must come after saves, acs and types are set, because buildContentBins builds its
         // combos from them.
         buildContent();
      }

      public int getUseSaves() {
         return useSaves;
      }

      public int getPrimaryType() {
         // Index into saves, which commit narrows to the byte save type.
         return _comboPrimaryType.getSelectedIndex();
      }

      public int getSecondaryType() {
         return _comboSecondaryType.getSelectedIndex();
      }

      public String getPrimaryResult() {
         return (String) _comboPrimaryResult.getSelectedItem();
      }

      public String getSecondaryResult() {
         return (String) _comboSecondaryResult.getSelectedItem();
      }

      public boolean getUseAttackSave() {
         return useAttackSave;
      }

      /**
       * The defense picked; a stored one the list can't show, and so never shown, is kept.
       */
      public String getAttackType() {
         String stored = inProgress.getBehavior().getFeatureUsage().getAttackDataHolder().getThrowType();
         // contains compares with equals, so a stored value that differs from a listed one only in
         // case counts as unlisted and is kept as it is.
         return Arrays.asList(acs).contains(stored) ? (String) _comboAttackType.getSelectedItem() : stored;
      }

      /**
       * The result picked; a stored one the list can't show, and so never shown, is kept.
       */
      public String getAttackResult() {
         String stored = inProgress.getBehavior().getFeatureUsage().getAttackDataHolder().getResultType();
         return Arrays.asList(types).contains(stored) ? (String) _comboAttackResult.getSelectedItem() : stored;
      }

      /**
       * The attack bonus as typed; empty when it is an expression.
       */
      public String getAttackDC() {
         return _textAttackDC.getText();
      }

      public int getPrimaryDC() {
         // Integer.valueOf throws NumberFormatException on empty or non-numeric text, so the field
         // must hold a number by commit time; the Integer is unboxed to int.
         return Integer.valueOf(_textPrimaryDC.getText());
      }

      public int getSecondaryDC() {
         return Integer.valueOf(_textSecondaryDC.getText());
      }

      /**
       * Column header labels; in the attack layout the DC header is swapped for "Attack/DC".
       */
      private String DC = "DC/Attack";
      private String Versus = "VS";
      private String Type = "Type";
      private String Attack = "Attack";

      private JTextField _textPrimaryDC;
      private JTextField _textSecondaryDC;
      private JTextField _textAttackDC;
      private JComboBox _comboPrimaryType;
      private JComboBox _comboSecondaryType;
      private JComboBox _comboAttackType;
      private JComboBox _comboPrimaryResult;
      private JComboBox _comboSecondaryResult;
      private JComboBox _comboAttackResult;

      /**
       * 0 for no save, 1 for primary only, 2 for secondary only, 3 for both, as assigned in
       * buildContentBins; other code tests it with == 1, >= 1 and > 1.
       */
      private int useSaves;
      /**
       * True when the usage has an attack data holder that reports an attack.
       */
      private boolean useAttackSave;

      private String[] saves;
      private String[] acs;
      private String[] types;
      /**
       * The same behavior as the outer field, but set from the constructor argument; the attack
       * getters compare against its stored values.
       */
      private FeatureBehaviorInProgress inProgress;

      /**
       * The panel's height is fixed at 150 while the inner area asks for 280 by 200. updateView
       * then overwrites the first widget values with the usage's current ones.
       */
      private void buildContent() {
         setLayout(new BorderLayout());
         add(buildContentBins(), BorderLayout.CENTER);
         PanelFactory.fixHeight(this, 150);
         updateView();
      }

      private JComponent buildContentBins() {
         // The flags are recomputed on each build: a secondary save found after a primary one
         // turns 1 into 3, and a secondary save alone gives 2.
         useSaves = 0;
         useAttackSave = false;
         if (accessFeatureInProgress().getBehavior().getFeatureUsage().hasSavingThrow()) {
            if (accessFeatureInProgress().getBehavior().getFeatureUsage().getPrimarySave().hasSavingThrow()) {
               useSaves = 1;
            }
            if (accessFeatureInProgress().getBehavior().getFeatureUsage().getSecondarySave().hasSavingThrow()) {
               if (useSaves == 1) useSaves = 3;
               else useSaves = 2;
            }
         }
         // The null check lets a usage without an attack holder fall through to the saves-only
         // layout.
         if (accessFeatureInProgress().getBehavior().getFeatureUsage().getAttackDataHolder() != null) {
            if (accessFeatureInProgress().getBehavior().getFeatureUsage().getAttackDataHolder().hasAttack()) {
               useAttackSave = true;
            }
         }

         String[] headers = new String[]{DC, Versus, Type};

         // The primary DC field is created whatever useSaves is, while the secondary one exists
         // only when useSaves is 2 or 3.
         _textPrimaryDC = D20LF.T.fieldNonNegInt(
               String.valueOf(inProgress.getBehavior().getFeatureUsage().getPrimarySave().getSaveDC().getValue()), 18);
         if (useSaves > 1) {
            _textSecondaryDC = D20LF.T.fieldNonNegInt(
                  String.valueOf(inProgress.getBehavior().getFeatureUsage().getSecondarySave().getSaveDC().getValue()),
                  18);
         }

         _comboPrimaryType = D20LF.Spcl.combo(saves);
         if (useSaves > 1) {
            _comboPrimaryType.setSelectedIndex(
                  inProgress.getBehavior().getFeatureUsage().getPrimarySave().getSaveType());
         }

         _comboSecondaryType = D20LF.Spcl.combo(saves);
         if (useSaves > 1) {
            _comboSecondaryType.setSelectedIndex(
                  inProgress.getBehavior().getFeatureUsage().getSecondarySave().getSaveType());
         }

         JComponent[] AttackContents = null;
         JComponent[] PrimaryContents = null;
         JComponent[] SecondaryContents = null;

         // Result combos map a stored result to an index: "negates" in any case selects 0
         // ("Negates"), and any other text selects 1 ("Half").
         if (useSaves >= 1) {
            _comboPrimaryResult = D20LF.Spcl.combo(types);
            String result = inProgress.getBehavior().getFeatureUsage().getPrimarySave().getSaveResult();
            if (result.equalsIgnoreCase("negates")) {
               _comboPrimaryResult.setSelectedIndex(0);
            } else {
               _comboPrimaryResult.setSelectedIndex(1);
            }

            _comboSecondaryResult = D20LF.Spcl.combo(types);
            if (useSaves > 1) {
               result = inProgress.getBehavior().getFeatureUsage().getSecondarySave().getSaveResult();
               if (result.equalsIgnoreCase("negates")) {
                  _comboSecondaryResult.setSelectedIndex(0);
               } else {
                  _comboSecondaryResult.setSelectedIndex(1);
               }
            }

            // Each DC field is wrapped in a tumbler stepping by 1, whose listener adds the delta
            // to the field's text through updatePDC or updateSDC.
            D20TextFieldWithTumbler pdc = new D20TextFieldWithTumbler(_textPrimaryDC, 1, getPrimaryDCListener());
            D20TextFieldWithTumbler sdc = null;
            if (useSaves > 1) {
               sdc = new D20TextFieldWithTumbler(_textSecondaryDC, 1, getSecondaryDCListener());
            }

            // Each Contents array lines up with headers: element 0 is the DC field, 1 the save or
            // defense combo and 2 the result combo, so grid row r takes element r from each.
            PrimaryContents = new JComponent[]{pdc, _comboPrimaryType, _comboPrimaryResult};
            SecondaryContents = null;
            if (useSaves > 1) {
               SecondaryContents = new JComponent[]{sdc, _comboSecondaryType, _comboSecondaryResult};
            }
         }

         JComponent area = null;
         if (useAttackSave) {
            headers = new String[]{"Attack/DC", Versus, Type};

            _textAttackDC = D20LF.T.fieldNonNegInt(
                  String.valueOf(inProgress.getBehavior().getFeatureUsage().getAttackDataHolder().getAttackBonus().getValue()), 18);

            _comboAttackType = D20LF.Spcl.combo(acs);
            _comboAttackResult = D20LF.Spcl.combo(types);

            D20TextFieldWithTumbler adc = new D20TextFieldWithTumbler(_textAttackDC, 1, getAttackDCListener());

            AttackContents = new JComponent[]{adc, _comboAttackType, _comboAttackResult};

            // The grid has 3 rows and one label column plus one column per shown group; attack
            // with two saves gives 4 columns.
            if (useSaves > 1) {
               area = PanelFactory.newClearPanel(new GridLayout(3, 4, 1, 1));
            } else if (useSaves == 1) {
               area = PanelFactory.newClearPanel(new GridLayout(3, 3, 1, 1));
            } else {
               area = PanelFactory.newClearPanel(new GridLayout(3, 2, 1, 1));
            }

            // Rows fill left to right: the header label first, then the attack, primary and
            // secondary cells that exist.
            for (int r = 0; r < headers.length; r++) {
               area.add(D20LF.L.labelCommon(headers[r]));

               if (useAttackSave) {
                  area.add(AttackContents[r]);
               }

               if (useSaves >= 1) {
                  area.add(PrimaryContents[r]);
               }

               if (useSaves > 1) {
                  area.add(SecondaryContents[r]);
               }
            }
         } else { //saves only
            // Without an attack, two save columns use a 3 by 3 grid, a single primary save becomes
            // a labeled panel in a BorderLayout, and no save leaves the panel empty.
            if (useSaves > 1) {
               area = PanelFactory.newClearPanel(new GridLayout(3, 3, 1, 1));
            } else {
               area = PanelFactory.newClearPanel(new BorderLayout(0, 6));
            }

            if (useSaves == 1) {
               area.add(D20LF.Pnl.labeled(headers, PrimaryContents), BorderLayout.CENTER);
            } else if (useSaves > 1) {
               for (int r = 0; r < headers.length; r++) {
                  area.add(D20LF.L.labelCommon(headers[r]));
                  area.add(PrimaryContents[r]);
                  area.add(SecondaryContents[r]);
               }
            }
         }

         area.setBorder(D20LF.Brdr.padded(2));
         area.setPreferredSize(defineSize());
         return area;
      }

      private D20TumblerListener getPrimaryDCListener() {
         return delta -> updatePDC(delta);
      }

      private D20TumblerListener getAttackDCListener() {
         return delta -> updateADC(delta);
      }

      private D20TumblerListener getSecondaryDCListener() {
         return delta -> updateSDC(delta);
      }

      /**
       * Unparseable text counts as 0 and there is no lower bound, so "0" stepped by -1 becomes
       * "-1".
       */
      private void updateADC(int delta) {
         int current = 0;

         try {
            current = Integer.parseInt(_textAttackDC.getText());
         } catch (Exception e) {

         }

         current += delta;

         _textAttackDC.setText(Integer.toString(current));
      }

      /**
       * Unparseable text counts as 0, and any result of 0 or less is raised to 1: "1" stepped by
       * -1 stays 1, and an empty field stepped by +1 becomes 1.
       */
      private void updatePDC(int delta) {
         int current = 0;

         try {
            current = Integer.parseInt(_textPrimaryDC.getText());
         } catch (Exception e) {

         }

         current += delta;
         if (current <= 0) {
            current = 1;
         }

         _textPrimaryDC.setText(Integer.toString(current));
      }

      /**
       * Same stepping and floor of 1 as updatePDC, applied to the secondary DC field.
       */
      private void updateSDC(int delta) {
         int current = 0;

         try {
            current = Integer.parseInt(_textSecondaryDC.getText());
         } catch (Exception e) {

         }

         current += delta;
         if (current <= 0) {
            current = 1;
         }

         _textSecondaryDC.setText(Integer.toString(current));
      }

      private void updateVs(int delta) {

      }

      private void updateType(String type) {

      }

      @SuppressWarnings("Duplicates")
      public void updateView() {
         if (useAttackSave) {
            // The attack field shows the holder's processed expression, not the attack bonus value
            // that buildContentBins read.
            _textAttackDC.setText(
                  String.valueOf(
                        accessFeatureInProgress().getBehavior().getFeatureUsage().getAttackDataHolder().getProcessedExpression()));
            _comboAttackType.setSelectedItem(
                  accessFeatureInProgress().getBehavior().getFeatureUsage().getAttackDataHolder().getThrowType());
            _comboAttackResult.setSelectedItem(
                  accessFeatureInProgress().getBehavior().getFeatureUsage().getAttackDataHolder().getResultType());
         }

         if (useSaves >= 1) {
            _textPrimaryDC.setText(String.valueOf(
                  accessFeatureInProgress().getBehavior().getFeatureUsage().getPrimarySave().getSaveDC()));
            _comboPrimaryType.setSelectedIndex(
                  accessFeatureInProgress().getBehavior().getFeatureUsage().getPrimarySave().getSaveType());
            _comboPrimaryResult.setSelectedItem(
                  accessFeatureInProgress().getBehavior().getFeatureUsage().getPrimarySave().getSaveResult());
         }

         if (useSaves > 1) {
            _textSecondaryDC.setText(String.valueOf(
                  accessFeatureInProgress().getBehavior().getFeatureUsage().getSecondarySave().getSaveDC()));
            _comboSecondaryType.setSelectedIndex(
                  accessFeatureInProgress().getBehavior().getFeatureUsage().getSecondarySave().getSaveType());
            _comboSecondaryResult.setSelectedItem(
                  accessFeatureInProgress().getBehavior().getFeatureUsage().getSecondarySave().getSaveResult());
         }

         // validate and repaint refresh the Swing layout after the text and selection changes.
         validate();
         repaint();
      }
   }
}
