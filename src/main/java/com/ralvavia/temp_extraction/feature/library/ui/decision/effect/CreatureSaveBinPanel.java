/*
 * Shows the targets of one feature effect sorted into labeled bins by save outcome, with
 * per-creature controls to force or edit those outcomes. Construction builds either a single "No
 * Save" bin or side-by-side "Made Save" and "Failed Save" bins, and registers each bin's inner box
 * in a map. updateView empties and refills those boxes by reading the parent's impact data map,
 * keyed by creature UIN and then by effect processing id. Force buttons and the edit popup write
 * back into that same map, then ask the parent to recalculate or refresh.
 */
package com.ralvavia.temp_extraction.feature.library.ui.decision.effect;

import com.ralvavia.temp_extraction.plugin.feature.model.FeatureEffectInProgress;
import com.calsatro.d20.LAF;
import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.game.AbstractCreatureInPlay;
import com.calsatro.d20.common.lf.D20PanelFactory;
import com.calsatro.d20.common.lf.D20PopupGump;
import com.calsatro.d20.common.lf.D20TextFieldWithTumbler;
import com.calsatro.d20.common.lf.D20TumblerListener;
import com.sengent.common.control.exception.UserVisibleException;
import com.sengent.jadvanced.event.ContentChangedAdapter;
import com.sengent.jadvanced.graphics.IconFactory;
import com.sengent.jadvanced.panel.PanelFactory;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.HashMap;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;

public class CreatureSaveBinPanel extends JComponent {
  /**
   * These three strings are both the map keys for the bins and their visible titles, and are
   * passed to CreatureView to decide which override button a row gets.
   */
  public static final String MADE = "Made Save";
  public static final String FAIL = "Failed Save";
  public static final String NO_SAVE = "No Save";
  private final AbstractApp _dm;

  /**
   * Holds only the bins actually built, so updateView refills exactly one bin for a no-save effect
   * or two for a save effect.
   */
  private Map<String, JComponent> bins;
  private DecisionSubBody_EffectImpact parent;
  /**
   * Passed unchanged to accessTargets to choose which set of targets every bin lists.
   */
  private boolean initialTargets;
  private final FeatureEffectInProgress effectInProgress;


  public CreatureSaveBinPanel(DecisionSubBody_EffectImpact parent, FeatureEffectInProgress effectInProgress, boolean initialTargets) {
    _dm = parent.accessApp();
    this.parent = parent;
    this.bins = new HashMap<String, JComponent>();
    this.initialTargets = initialTargets;
    this.effectInProgress = effectInProgress;
    // Must run last because buildContent reaches updateView, which reads effectInProgress, parent
    // and _dm.
    buildContent(); 
  }

  private void buildContent() {
    setLayout(new BorderLayout());

    JComponent area = buildContentBins();
    add(area, BorderLayout.CENTER);

    // The panel is pinned at 300 by 150 pixels; the bins scroll vertically inside that space.
    PanelFactory.fixHeight(this, 150);
    PanelFactory.fixWidth(this, 300);
    // The first fill happens here, once buildContentBins has put every bin box into the map.
    updateView();

  }
  /**
   * A GridLayout of 1 row and 0 columns grows a column per bin added, with 2 pixels between them,
   * so the made and failed bins split the width evenly.
   */
  private JComponent buildContentBins() {
    // Here we should build a differnet area based on save or not;
    if (!effectInProgress.getEffect().isEffectUseSave()){
      return buildBin(NO_SAVE, NO_SAVE);
    }
    JComponent area = PanelFactory.newClearPanel(new GridLayout(1, 0, 2, 0));

    // This local array shadows the bins field; buildBin still registers each box in the field map.
    String[] bins = {MADE, FAIL};
    for (int i = 0; i < bins.length; i++) {
      String key = bins[i];
      area.add(buildBin(key, key));
    }

    return area;
  }

  /**
   * The key registers the inner vertical box, not the returned wrapper, so later refills target
   * the box. Placing the box at NORTH keeps rows stacked at the top instead of stretched, and
   * horizontal scrolling is disabled so rows must fit the bin width.
   */
  private JComponent buildBin(String key, String title) {
    JComponent areaBin = Box.createVerticalBox();
    bins.put(key, areaBin);

    JPanel area = LAF.Area.Background.one();
    area.setBorder(D20LF.Brdr.padded(2));
    area.add(areaBin, BorderLayout.NORTH);

    JScrollPane sPane = LAF.Area.sPane(area, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

    JComponent areaBoom = PanelFactory.newClearPanel(new BorderLayout(0, 2));
    areaBoom.add(D20LF.L.labelColor(D20LF.L.labelCommon_Left(title), parent.accessDecision().getLabelTextCustomColor()), BorderLayout.NORTH);
    areaBoom.add(sPane, BorderLayout.CENTER);

    return areaBoom;
  }

  /**
   * Every box is emptied before refilling, so repeated calls never duplicate rows. Each row gets
   * the box's current width so its text is sized to the column.
   */
  public void updateView() {
    for (Map.Entry<String, JComponent> binEntry : bins.entrySet()) {
      binEntry.getValue().removeAll();
      int binWidth = binEntry.getValue().getSize().width;

      // Any key other than MADE or FAIL can only be NO_SAVE, since buildContentBins creates no
      // other bins.
      if (binEntry.getKey().equals(MADE)) {
        fillSavedBin(binWidth, binEntry.getValue());
      } else if (binEntry.getKey().equals(FAIL)) {
        fillFaileddBin(binWidth, binEntry.getValue());
      } else {
        fillNoSavedBin(binWidth, binEntry.getValue());
      }
    }

    // validate and repaint are needed because children were swapped after the panel may already be
    // showing.
    validate();
    repaint();
  }

  /**
   * Placement depends only on the primary saved flag of this effect's entry for the creature; each
   * target is expected to have both an impact entry and an entry for this processing id.
   */
  private void fillSavedBin(int binWidth, JComponent bin) {
      for(AbstractCreatureInPlay creatureInPlay : effectInProgress.accessTargets(initialTargets, _dm)){
        if(parent.accessFeatureInProgress().getImpactDataMap().get(creatureInPlay.getUIN()).getEffectsImpacted().get(effectInProgress.getEffect().getProcessingId()).isSavedPrimary()){
          CreatureView view = new CreatureView(creatureInPlay, MADE);
          PanelFactory.fixWidth(view, binWidth);
          bin.add(view);
        }
      }

  }

  /**
   * The exact negation of the made-bin test, so every target lands in exactly one of the two bins.
   */
  private void fillFaileddBin(int binWidth, JComponent bin) {
    for(AbstractCreatureInPlay creatureInPlay : effectInProgress.accessTargets(initialTargets, _dm)){
      if(!parent.accessFeatureInProgress().getImpactDataMap().get(creatureInPlay.getUIN()).getEffectsImpacted().get(effectInProgress.getEffect().getProcessingId()).isSavedPrimary()){
        CreatureView view = new CreatureView(creatureInPlay, FAIL);
        PanelFactory.fixWidth(view, binWidth);
        bin.add(view);
      }
    }
  }

  /**
   * Every target is listed here without consulting the impact map.
   */
  private void fillNoSavedBin(int binWidth, JComponent bin) {

    for (AbstractCreatureInPlay creatureInPlay : effectInProgress.accessTargets(initialTargets, _dm)) {
        CreatureView view = new CreatureView(creatureInPlay, NO_SAVE);
        PanelFactory.fixWidth(view, binWidth);

        bin.add(view);
    }
  }

  /**
   * One row per creature: icon on the left, name with save values in the center, and for save
   * effects an override button on one side.
   */
  private class CreatureView extends JComponent {
    private AbstractCreatureInPlay _ctr;

    private CreatureView(AbstractCreatureInPlay ctr, String binName) {
      _ctr = ctr;

      final String ctrName = ctr.getName();
      // These stay zero when the effect uses no save, which selects the plain name label below.
      int saveRoll = 0;
      int saveRoll2 = 0;
      if (effectInProgress.getEffect().isEffectUseSave()){
        saveRoll = effectInProgress.getFeatureBehaviorInProgress().getImpactDataMap().get(_ctr.getUIN()).getPrimarySaveResultValue();
        saveRoll2 = effectInProgress.getFeatureBehaviorInProgress().getImpactDataMap().get(_ctr.getUIN()).getSecondarySaveResultValue();
      }
      final JLabel saves = D20LF.L.labelCommon_Left("");
      final int sr1 = saveRoll;
      final int sr2 = saveRoll2;
      // The click handler rereads current values from the parent's map rather than using the
      // values captured at build time, so an earlier override is what the popup shows. The popup
      // opens only when the primary value is positive.
      saves.addMouseListener(new MouseListener() {
        public void mouseClicked(MouseEvent e) {
          int primarySave = parent.accessFeatureInProgress().getImpactDataMap().get(_ctr.getUIN()).getPrimarySaveResultValue();
          int secondarySave = parent.accessFeatureInProgress().getImpactDataMap().get(_ctr.getUIN()).getSecondarySaveResultValue();
          if (primarySave>0) {
            new EditOverrideGump(_ctr.getUIN(), primarySave, secondarySave).showWindow(_dm, saves);
          }
        }

        public void mousePressed(MouseEvent e) {
        }

        public void mouseReleased(MouseEvent e) {
        }

        public void mouseEntered(MouseEvent e) {
        }

        public void mouseExited(MouseEvent e) {
        }
      });

      JComponent area = PanelFactory.newClearPanel(new BorderLayout(2, 0));
      area.add(new TargetedCreature(ctr), BorderLayout.WEST);

      // For a creature named Goblin with rolls 14 and 9 the text reads "Goblin (save:14:9)"; with
      // only 14 it reads "Goblin (save:14)". Without a positive primary roll a plain label is
      // used, so the clickable label is never shown.
      if (saveRoll>0) {
        if (saveRoll2>0) {
          saves.setText(ctrName+" (save:"+saveRoll+":"+saveRoll2+")");
          area.add(saves, BorderLayout.CENTER);
        }
        else {
          saves.setText(ctrName+" (save:"+saveRoll+")");
          area.add(saves, BorderLayout.CENTER);
       }
      }
      else 
        area.add(D20LF.L.labelCommon_Left(ctrName), BorderLayout.CENTER);
      // The tooltip repeats the row text and is set only when the app has tooltips enabled.
      if (_dm.showTooltips()) {
        if (saveRoll>0) {
          if (saveRoll2>0)
            area.setToolTipText(ctrName+" (save:"+saveRoll+":"+saveRoll2+")");
          else 
            area.setToolTipText(ctrName+" (save:"+saveRoll+")");
        }
        else
          area.setToolTipText(ctrName);
      }

      setLayout(new BorderLayout(2, 0));
      add(area, BorderLayout.CENTER);


      // Override buttons only apply when the effect uses a save
      if (!effectInProgress.getEffect().isEffectUseSave()){
        return;
      }


      // A made row gets a force-fail button on the right, a failed row a force-save button on the
      // left; no-save rows returned above and get none.
      if (MADE.equals(binName)) {

        add(LAF.Button.miniR(new ForceFailAction()), BorderLayout.EAST);
      } else if (FAIL.equals(binName)) {
        add(LAF.Button.miniL(new ForceSaveAction()), BorderLayout.WEST);
      }
    }

    /**
     * handles whether the creature gets saved from an effect or not
     */
    private class OverrideSaveAction extends AbstractAction {
      /**
       * Only used to build the tooltip text in the constructor.
       */
      private final String _action;

      private boolean saved;

      /**
       * With action "fail" the tooltip reads "Force creature to fail its save".
       */
      private OverrideSaveAction(boolean saved, String action) {
        putValue(SHORT_DESCRIPTION, "Force creature to " + action + " its save");
        this.saved = saved;
        _action = action;
      }

      /**
       * The DC comes from whichever save the effect names: "primary", compared ignoring case,
       * selects the primary save DC, and any other name selects the secondary. Only that save's
       * stored result is rewritten; a zero DC leaves both results untouched while the flags below
       * still change. This action does not call updateView itself; recalculateCreature on the
       * parent follows the writes.
       */
      public final void actionPerformed(ActionEvent e) {

        // checks if the effect performs a save and is designated as a primary or secondary save
        int primaryDC = 0;
        int secondaryDC = 0;
        if (effectInProgress.getEffect().isEffectUseSave()){

            if (effectInProgress.getEffect().getUseSave().getName().equalsIgnoreCase("primary")){
            primaryDC = parent.accessFeatureInProgress().behavior.getFeatureUsage().getPrimarySave().getSaveDC().getValue();
          }else {
            secondaryDC = parent.accessFeatureInProgress().behavior.getFeatureUsage().getSecondarySave().getSaveDC().getValue();
          }
        }

        // Marks the entry as forced before the flags are overwritten.
        parent.accessFeatureInProgress().getImpactDataMap().get(_ctr.getUIN()).getEffectsImpacted().get(effectInProgress.getEffect().getProcessingId()).setForcedSaveOrFail(true);


        // Forcing a save stores DC + 1 and forcing a fail stores DC - 1, so with DC 15 a forced
        // fail records 14 and a forced save 16.
        int fudge = 1;
        if (!saved)
          fudge = -1;

        if (primaryDC >0){
          parent.accessFeatureInProgress().getImpactDataMap().get(_ctr.getUIN()).setPrimarySaveResultValue(primaryDC+fudge);
        }
        if (secondaryDC>0){
          parent.accessFeatureInProgress().getImpactDataMap().get(_ctr.getUIN()).setSecondarySaveResultValue(secondaryDC+fudge);
        }

        // Both saved flags get the same value, and attackPassed is set to the opposite, so a
        // forced save clears it and a forced fail sets it.
        parent.accessFeatureInProgress().getImpactDataMap().get(_ctr.getUIN()).getEffectsImpacted().get(effectInProgress.getEffect().getProcessingId()).setSavedPrimary(saved);
        parent.accessFeatureInProgress().getImpactDataMap().get(_ctr.getUIN()).getEffectsImpacted().get(effectInProgress.getEffect().getProcessingId()).setSavedSecondary(saved);
        parent.accessFeatureInProgress().getImpactDataMap().get(_ctr.getUIN()).getEffectsImpacted().get(effectInProgress.getEffect().getProcessingId()).setAttackPassed(!saved);
        parent.recalculateCreature(_ctr);
      }
    }

    private class ForceFailAction extends OverrideSaveAction {
      private ForceFailAction() {
        super(false, "fail");
      }
    }

    private class ForceSaveAction extends OverrideSaveAction {
      private ForceSaveAction() {
        super(true, "save");
      }
    }
  }

  /**
   * Shows the creature image scaled to 32 by 32, and overlays its UIN when the app has creature
   * IDs showing, with text height half the label height.
   */
  private class TargetedCreature extends JLabel {
    private final AbstractCreatureInPlay _ctr;
    private final Long _UIN;

    private TargetedCreature(AbstractCreatureInPlay ctr) {
      super(IconFactory.newImageIcon(_dm.accessImageProvider().getCreatureImage(ctr.getImageID()), new Dimension(32, 32), D20LF.OBS));
      _ctr = ctr;
      // Boxed once so painting can call toString on each repaint.
      _UIN = new Long(ctr.getUIN());
    }

    protected void paintComponent(Graphics g) {
      super.paintComponent(g);

      Dimension size = getSize();
      Graphics2D g2 = (Graphics2D) g;

      // TODO move to LAF
      if (_dm.isCreatureIDShowing())
        D20LF.FX.paintMessageOverAlpha(g2, _UIN.toString(), new Rectangle(0, 0, size.width, size.height), size.height / 2);

      g2.dispose();
    }
  }

  /**
   * Popup for typing primary and secondary save results by hand. The two int fields hold the last
   * values that parsed, and commit writes those, not the raw text.
   */
  private class EditOverrideGump extends D20PopupGump {
    private final Long _UIN;
    private D20TextFieldWithTumbler _primaryTumbleOverride;
    private D20TextFieldWithTumbler _secondaryTumbleOverride;
    private int _primaryOverride;
    private int _secondaryOverride;

    private EditOverrideGump(Long UIN, int primarySave, int secondarySave) {
      super("Edit Saves");
      _UIN = UIN;
      _primaryOverride = primarySave;
      _secondaryOverride = secondarySave;
    }

    /**
     * Typing in either field updates the stored values through OverrideCapture, and pressing Enter
     * in either acts as the OK button via OverrideHammer.
     */
    protected JComponent buildContent() {
      _primaryTumbleOverride = new D20TextFieldWithTumbler(
        Integer.toString(_primaryOverride),
        new PrimaryTumbleDelta());
      JTextField primary = _primaryTumbleOverride.accessTextField();
      primary.getDocument().addDocumentListener(new OverrideCapture());
      primary.addActionListener(new OverrideHammer());

      _secondaryTumbleOverride = new D20TextFieldWithTumbler(
        Integer.toString(_secondaryOverride),
        new SecondaryTumbleDelta());
      JTextField secondary = _secondaryTumbleOverride.accessTextField();
      secondary.getDocument().addDocumentListener(new OverrideCapture());
      secondary.addActionListener(new OverrideHammer());

      JComponent area = PanelFactory.newFloatingPanelH(
        D20PanelFactory.labeledBeneath(_primaryTumbleOverride, "Primary", true)
        );
      area.add(D20PanelFactory.labeledBeneath(_secondaryTumbleOverride, "Secondary", true));

      area.setBorder(D20LF.Brdr.padded(2));

      return area;
    }

    /**
     * Both results are written, and each saved flag is set when the value reaches its DC: with a
     * DC of 15, typing 15 marks a save and 14 a failure. Both the primary and the secondary save
     * DC are read here whether or not the effect uses two saves. This panel's bins are refilled
     * before the parent view is refreshed.
     */
    protected void commit() throws UserVisibleException {
      // add something in here to check if there are two saves
      parent.accessFeatureInProgress().getImpactDataMap().get(_UIN).setPrimarySaveResultValue(_primaryOverride);
      if (parent.accessFeatureInProgress().getBehavior().getFeatureUsage().getPrimarySave().getSaveDC().getValue() <= _primaryOverride) {
        parent.accessFeatureInProgress().getImpactDataMap().get(_UIN).getEffectsImpacted().get(effectInProgress.getEffect().getProcessingId()).setSavedPrimary(true);
      } else {
        parent.accessFeatureInProgress().getImpactDataMap().get(_UIN).getEffectsImpacted().get(effectInProgress.getEffect().getProcessingId()).setSavedPrimary(false);
      }
      parent.accessFeatureInProgress().getImpactDataMap().get(_UIN).setSecondarySaveResultValue(_secondaryOverride);
      if (parent.accessFeatureInProgress().getBehavior().getFeatureUsage().getSecondarySave().getSaveDC().getValue() <= _secondaryOverride) {
        parent.accessFeatureInProgress().getImpactDataMap().get(_UIN).getEffectsImpacted().get(effectInProgress.getEffect().getProcessingId()).setSavedSecondary(true);
      } else {
        parent.accessFeatureInProgress().getImpactDataMap().get(_UIN).getEffectsImpacted().get(effectInProgress.getEffect().getProcessingId()).setSavedSecondary(false);
      }
        updateView();
        parent.updateLocalAndParentView();
    }

    private class OverrideHammer implements ActionListener {
      public void actionPerformed(ActionEvent e) {
        doClick_OK();
      }
    }

    /**
     * Parses both fields on any change. Text that is not a number keeps the last good value; if
     * the primary field fails, the secondary is not read on that change either.
     */
    private class OverrideCapture extends ContentChangedAdapter {
      protected void recognizeChange() {
        try {
          _primaryOverride = Integer.parseInt(_primaryTumbleOverride.accessTextField().getText());
          _secondaryOverride = Integer.parseInt(_secondaryTumbleOverride.accessTextField().getText());
        } catch (NumberFormatException e) {
          // do nothing
        }
      }
    }

    /**
     * Adds the delta to the last parsed value and writes it back as text, which fires
     * OverrideCapture to store it: 12 with a delta of +1 becomes "13" and then 13.
     */
    private class PrimaryTumbleDelta implements D20TumblerListener {
      public void recognizeTumblerDelta(int delta) {
        int value = _primaryOverride + delta;
        _primaryTumbleOverride.accessTextField().setText(Integer.toString(value));
      }
    }

    /**
     * Works the same way as the primary tumbler, but on the secondary field and value.
     */
    private class SecondaryTumbleDelta implements D20TumblerListener {
      public void recognizeTumblerDelta(int delta) {
        int value = _secondaryOverride + delta;
        _secondaryTumbleOverride.accessTextField().setText(Integer.toString(value));
      }
    }
  }

}
