/*
 * Shows the three-column merge view between the source and target templates and passes its result
 * on to the commit page. Building the content returns an empty area at once and starts a
 * background load of the source template. The load's event-thread step then adds the merge view,
 * or an error label, into that area. The operation is Merge when a library source reference exists
 * and Overwrite otherwise. Next stores the view's result on the wizard.
 */
package com.calsatro.d20.dm.creature.merge;

import com.evrenix.util.LoggingManager;
import com.calsatro.d20.LAF;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.creature.CreatureTemplate;
import com.calsatro.d20.dm.creature.merge.data.MergeOp;
import com.calsatro.d20.dm.creature.merge.data.TriColumnMergeVC;
import com.calsatro.d20.laf.BlockerControl;
import com.calsatro.d20.laf.wizard.WizardPage;
import com.sengent.common.control.exception.UserVisibleException;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

import org.apache.logging.log4j.Logger;

final class GuideMergePage extends AbstractCreatureMergeWizardPage {
	private static final Logger lg = LoggingManager.getLogger(GuideMergePage.class);

	private final MergeCreatureWizard _wizard;

	private JComponent _area;
	private TriColumnMergeVC _vc;

	GuideMergePage(final MergeCreatureWizard wizard) {
		this._wizard = wizard;
	}

	@Override
	public WizardPage processNext() throws UserVisibleException {
		// _vc is set only when the view was built, and Next is enabled only in that case.
		this._wizard.pokeResultTemplate(this._vc.peekResult());

		return new CommitMergePage(this._wizard);
	}

	@Override
	public boolean isFinisher() {
		return false;
	}

	private class LoadLogic extends BlockerControl {

		LoadLogic() {
			super(LoadLogic.class, "Loading Source Template...", GuideMergePage.this._wizard.blocker());
			startThread();
		}

		@Override
		protected void work() {
			try {
				// Read on the loader thread, because reading a stored source clones its template
				// and can fail.
				final CreatureTemplate sourceTemplate = GuideMergePage.this._wizard.peekSourceTemplate();

				SwingUtilities.invokeLater(new Runnable() {

					@Override
					public void run() {
						try {
							final MergeOp op = GuideMergePage.this._wizard.hasSourceCreatureReference()
									? MergeOp.Merge
									: MergeOp.Overwrite;
							GuideMergePage.this._vc = new TriColumnMergeVC(GuideMergePage.this._wizard._dm,
									sourceTemplate, GuideMergePage.this._wizard.peekTargetTemplate(), op);
							// Added into the area buildContent already returned, so the validate
							// and repaint below are needed to show it.
							GuideMergePage.this._area.add(GuideMergePage.this._vc.buildView());
						} catch (final UserVisibleException uve) {
							final String msg = "Failed to build content";
							lg.error(msg, uve);
							GuideMergePage.this._area.add(LAF.Label.common(msg));
						}
						GuideMergePage.this._area.validate();
						GuideMergePage.this._area.repaint();
						// Next is enabled only if the view was built.
						GuideMergePage.this._wizard.setEnabledNext(null != GuideMergePage.this._vc);
					}
				});
			} catch (final UserVisibleException uve) {
				// If the source cannot be read, the error is shown and the wizard goes back to the
				// previous page.
				D20LF.Dlg.showError(GuideMergePage.this._wizard, uve);
				GuideMergePage.this._wizard.doClickPrev();
			}
		}
	}

	@Override
	protected JComponent buildContent() {
		this._area = LAF.Area.clear();

		// Disabled until the loader's event-thread step has built the merge; it stays disabled if
		// building it fails.
		this._wizard.setEnabledNext(false);

		new LoadLogic();

		return this._area;
	}
}
