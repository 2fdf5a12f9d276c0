/*
 * A dialog panel that copies the stats of one creature dragged from the library onto a list of
 * creatures in play. The constructor sorts the given creatures by team and then by name, and shows
 * each one as a row with its own delete button. Dropping a library creature on the instruction
 * label or on the template area calls updateTemplate, which stores the template and enables OK
 * only while a template is set. When OK is pressed, the user is asked to confirm. The template of
 * each row still listed is then made to mimic the chosen one, the game is told its population
 * changed, and the map float is cleared.
 */
package com.calsatro.d20.dm.creature.menu;

import com.evrenix.util.LoggingManager;
import com.calsatro.d20.LAF;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.D20Sound;
import com.calsatro.d20.common.creature.CreatureTemplate;
import com.calsatro.d20.common.game.AbstractCreatureInPlay;
import com.calsatro.d20.common.game.creatureclass.CreatureClassBinder;
import com.calsatro.d20.common.lf.D20OKCancelReadyPanel;
import com.calsatro.d20.common.lf.D20TitledArea;
import com.calsatro.d20.common.lf.ScaledIconByCreatureImageIDCellRenderer;
import com.calsatro.d20.common.target.CreatureDestinationView;
import com.calsatro.d20.dm.DM;
import com.calsatro.d20.dm.creature.CreatureTemplateTransferable;
import com.calsatro.d20.dm.game.CreatureInPlay;
import com.calsatro.lf.HTMLTooltip;
import com.sengent.jadvanced.panel.PanelFactory;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.TransferHandler;
import javax.swing.ScrollPaneConstants;

final class BulkCreatureReplaceWRP extends D20OKCancelReadyPanel {

	private final DM _dm;

	/**
	 * Holds the template dropped from the library. It is null until a drop happens, and the delete
	 * button on the template row sets it back to null.
	 */
	private CreatureTemplate _archtype;

	/**
	 * The template area always holds a single view: either the placeholder or the dropped
	 * template. The creature area holds one TargetCreatureView per remaining target, and
	 * extractTargets reads its children back in order.
	 */
	private final JComponent _areaTemplate, _areaCtrs;

	BulkCreatureReplaceWRP(DM dm, AbstractCreatureInPlay[] targetedCreatures) {
		_dm = dm;

		HTMLTooltip txt = new HTMLTooltip();
		txt.append("Drag a Creature from").br().append("the Library here.");
		txt.br().br().append("Its stats will be copied").br().append("to the replaced Creatures.");
		txt.br().br().append("Please be mindful.");
		JLabel labelTarget = LAF.Label.dialog(txt.toString());
		// Both the label and the template area get a handler, so a drop on either surface sets the
		// template.
		labelTarget.setTransferHandler(new Xfer());

		_areaTemplate = LAF.Area.clear();
		_areaTemplate.setTransferHandler(new Xfer());
		// Shows the placeholder row and keeps OK disabled.
		updateTemplate(null);

		List<AbstractCreatureInPlay> ctrs = new ArrayList<AbstractCreatureInPlay>(targetedCreatures.length);
		for (AbstractCreatureInPlay ctr : targetedCreatures)
			ctrs.add(ctr);

		// Sorts a copy, so the array passed in keeps its own order.
		Collections.sort(ctrs, new CreatureDestinationView.TeamThenNameComparator());

		// One column with any number of rows and a 2 px vertical gap between rows.
		_areaCtrs = LAF.Area.clear(new GridLayout(0,1, 0,2));

		for (AbstractCreatureInPlay ctr : ctrs) {
			_areaCtrs.add(new TargetCreatureView(ctr));
		}

		JComponent sPane = LAF.Area.sPane(LAF.Area.Hugging.top(_areaCtrs), ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

		setLayout(new BorderLayout());
		add(new D20TitledArea("Template Creature", _areaTemplate), BorderLayout.NORTH);
		add(new D20TitledArea("Target Creatures", sPane), BorderLayout.CENTER);
		setPreferredSize(new Dimension(300, 400));
		_archtype = null;
		setModal(false);
		setResizable(true);
		setEnabled_OK(false);
	}

	/**
	 * A null template shows the placeholder without a delete button. A non-null one shows a row
	 * that has a delete button. validate and repaint are needed because the area's children change
	 * after layout.
	 */
	private void updateTemplate(CreatureTemplate template) {
		_archtype = template;
		setEnabled_OK(null != template);

		_areaTemplate.removeAll();
		_areaTemplate.add((null != template ? new TemplateCreatureView(template, true) : new TemplateCreatureView()));
		_areaTemplate.validate();
		_areaTemplate.repaint();
	}

	@Override
	public String getTitle() {
		return "Bulk Replace";
	}

	/**
	 * A row shows a 32x32 icon and the name. When showDelete is set it adds a mini X button that
	 * calls doDelete, plus the creature's own tooltip; otherwise it shows a drag hint.
	 * extractTargets reads _ctr.
	 */
	private abstract class CreatureView extends JComponent {

		protected final AbstractCreatureInPlay _ctr;

		CreatureView(AbstractCreatureInPlay ctr, boolean showDelete) {
			_ctr = ctr;

			setLayout(new BorderLayout(2, 0));

			CreatureTemplate template = _ctr.getTemplate();

			ImageIcon icon = ScaledIconByCreatureImageIDCellRenderer.buildIcon(
					template,
					new Dimension(32, 32),
					_dm.accessImageProvider(),
					this);

			add(new JLabel(icon), BorderLayout.WEST);

			JLabel label = showDelete ? LAF.Label.left(template.getName()) : LAF.Label.common(template.getName());
			add(label, BorderLayout.CENTER);

			if(showDelete) {
				add(LAF.Button.miniX(new AbstractAction("Delete") {
					@Override
					public void actionPerformed(ActionEvent ae) {
						doDelete();
					}
				}), BorderLayout.EAST);

				setToolTipText(ctr.declareTooltip(_dm));
			}
			else {
				setToolTipText("Drag a Creature from the Creature Library to use as the Template");
			}

			PanelFactory.fixWidth(this, 50);
		}

		protected abstract void doDelete();

	}

	private class TemplateCreatureView extends CreatureView {

		TemplateCreatureView() {
			// The placeholder is a template whose name is the hint text and whose numeric
			// arguments are zero.
			this(new CreatureTemplate("<Drag Template from Library>", (short) 0, (byte) 0), false);
		}

		TemplateCreatureView(CreatureTemplate template, boolean showDelete) {
			// The template is wrapped in a new CreatureInPlay so that the same row class can
			// render both templates and targets.
			super(new CreatureInPlay(template), showDelete);
		}

		@Override
		protected void doDelete() {
			// Clears the template, which also disables OK again.
			updateTemplate(null);
		}

	}

	private class TargetCreatureView extends CreatureView {

		TargetCreatureView(AbstractCreatureInPlay ctr) {
			super(ctr, true);
		}

		@Override
		protected void doDelete() {
			// Removing the row drops the creature from the list used on OK. revalidate reflows the
			// remaining rows.
			_areaCtrs.remove(this);
			_areaCtrs.revalidate();
			_areaCtrs.repaint();
		}

	}

	/**
	 * Accepts a transfer only if one of its flavors equals CreatureTemplateTransferable.FLAVOR.
	 */
	private class Xfer extends TransferHandler {
		@Override
		public boolean canImport(TransferSupport support) {
			for (DataFlavor flavor : support.getDataFlavors()) {
				if (CreatureTemplateTransferable.FLAVOR.equals(flavor))
					return true;
			}

			return false;
		}

		@Override
		public boolean importData(TransferSupport support) {
			if (!canImport(support))
				return false;

			Transferable goods = support.getTransferable();
			try {
				if (goods.isDataFlavorSupported(CreatureTemplateTransferable.FLAVOR)) {
					CreatureTemplate archtype = (CreatureTemplate) goods.getTransferData(CreatureTemplateTransferable.FLAVOR);
					updateTemplate(archtype);
				}
			} catch (Exception e) {
				D20Sound.beep();
				D20LF.Dlg.showError(BulkCreatureReplaceWRP.this,
						"If this problem persists please contact support");
				LoggingManager.warn(Xfer.class, "Failed to import: " + goods, e);
			}

			// Returns false even after a successful import, so Swing always treats the drop as not
			// completed.
			return false;
		}
	}

	/**
	 * Builds the list in current row order. The cast relies on every child of the creature area
	 * being a CreatureView.
	 */
	private List<AbstractCreatureInPlay> extractTargets() {
		final int numTargets = _areaCtrs.getComponentCount();
		final List<AbstractCreatureInPlay> targets = new ArrayList<AbstractCreatureInPlay>(numTargets);
		for (int i = 0; i < numTargets; i++) {
			targets.add(((CreatureView)_areaCtrs.getComponent(i))._ctr);
		}

		return targets;
	}

	@Override
	protected void recognizePressedOK() throws Exception {
		// The count reflects the rows that remain, so with 4 targets and one row deleted the
		// prompt says 3.
		if(!D20LF.Dlg.showConfirmation(this,
				"You are about to overwrite " + _areaCtrs.getComponentCount() + " Target Creatures with the Template Creature. This cannot be undone.\n\nAre you sure?"
				))
			haltOKRecognition();

		CreatureClassBinder binder = _dm.accessBinder_CreatureClass();
		for (AbstractCreatureInPlay ctr : extractTargets()) {
			// Each target's template copies the chosen template, using the creature class binder.
			ctr.getTemplate().mimic(_archtype, binder);
		}

		// Notifies only once, after every target has been overwritten.
		_dm.accessGameNative().notifyPopulationChanged();
		_dm.accessMapView().clearFloat();
	}
}
