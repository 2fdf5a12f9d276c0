/*
 * Last, finishing page: it shows the merged result template for review and, when the source was
 * picked from the library, offers to delete that stored creature. Next only records the delete
 * choice on the wizard and returns this same page. If building the review view fails, the page
 * returns an empty area, then shows the error and steps the wizard back.
 */
package com.calsatro.d20.dm.creature.merge;

import com.calsatro.d20.LAF;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.creature.CreatureTemplate;
import com.calsatro.d20.dm.creature.merge.data.MergeableData;
import com.calsatro.d20.laf.wizard.WizardPage;
import com.sengent.common.control.exception.UserVisibleException;

import java.awt.BorderLayout;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;

final class CommitMergePage extends AbstractCreatureMergeWizardPage {
	private final MergeCreatureWizard _wizard;

	private JCheckBox _checkKill;

	CommitMergePage(final MergeCreatureWizard wizard) {
		this._wizard = wizard;
	}

	@Override
	public WizardPage processNext() throws UserVisibleException {
		// The check box is only created when a source reference exists, so the same test guards
		// reading it and keeps a null box from being read.
		if (this._wizard.hasSourceCreatureReference())
			this._wizard.pokeKill(this._checkKill.isSelected());

		return this;
	}

	@Override
	public boolean isFinisher() {
		return true;
	}

	@Override
	protected JComponent buildContent() {
		final CreatureTemplate template = this._wizard.peekResultTemplate();
		try {
			final JComponent box = MergeableData.buildForCreature(this._wizard._dm, template, null);
			box.setBorder(D20LF.Brdr.padded(0, 4, 0, 4));

			final JComponent sPane = LAF.Area.sPaneVertical(LAF.Area.Hugging.top(box));

			final JComponent area = LAF.Area.clear();
			area.add(LAF.Label.common("Review Merged Creature:"), BorderLayout.NORTH);
			area.add(sPane, BorderLayout.CENTER);

			if (this._wizard.hasSourceCreatureReference()) {
				this._checkKill = LAF.Check.common("Delete Source Creature from Library");
				area.add(LAF.Area.Floating.horizontal(this._checkKill), BorderLayout.SOUTH);
			}

			return area;
		} catch (final UserVisibleException uve) {
			// Deferred so the dialog and the step back run after buildContent has returned its
			// empty placeholder.
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					D20LF.Dlg.showError(CommitMergePage.this._wizard, uve);
					CommitMergePage.this._wizard.doClickPrev();
				}
			});
			return LAF.Area.clear();
		}
	}
}
