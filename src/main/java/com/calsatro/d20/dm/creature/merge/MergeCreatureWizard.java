/*
 * Drives merging a source creature template, either passed in or chosen from the library, into a
 * creature in play. The pages share state through this object: ChooseMergeSourcePage sets the
 * source reference, GuideMergePage sets the result template and CommitMergePage sets the delete
 * flag. With an incoming template the chooser page is skipped. With auto set, the dialog is not
 * set up and automerge builds the result directly. Commit copies the result into the live
 * creature's template on the event thread and, if asked, deletes the source creature from the
 * library.
 */
package com.calsatro.d20.dm.creature.merge;

import com.evrenix.util.LoggingManager;
import com.calsatro.common.ObjectLibrary;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.creature.CreatureTemplate;
import com.calsatro.d20.dm.DM;
import com.calsatro.d20.dm.console.creature.Console_CreatureLibrary;
import com.calsatro.d20.dm.creature.StoredCreatureTemplateReference;
import com.calsatro.d20.dm.creature.merge.data.AutomergeDataContainer;
import com.calsatro.d20.dm.creature.merge.data.CatalogOfMergeables;
import com.calsatro.d20.dm.creature.merge.data.MergeOp;
import com.calsatro.d20.dm.game.CreatureInPlay;
import com.calsatro.d20.laf.wizard.WizardPage;
import com.calsatro.d20.laf.wizard.WizardWRP;
import com.sengent.common.control.exception.UserCancelledException;
import com.sengent.common.control.exception.UserVisibleException;

import java.awt.Dimension;
import java.util.Collections;
import java.util.Optional;

import javax.swing.SwingUtilities;

import org.apache.logging.log4j.Logger;

public final class MergeCreatureWizard extends WizardWRP {

	private static final Logger lg = LoggingManager.getLogger(MergeCreatureWizard.class);

	final DM _dm;
	final CreatureInPlay _targetCreature;
	/**
	 * When present, this template is the source and no library reference is chosen, so the merge
	 * operation becomes Overwrite.
	 */
	private final Optional<CreatureTemplate> _incomingTemplate;
	private StoredCreatureTemplateReference _sourceCreatureReference;
	private CreatureTemplate _resultTemplate;
	private boolean _kill;

	public MergeCreatureWizard(final DM dm, final CreatureInPlay targetCreature,
			final Optional<CreatureTemplate> incomingTemplate, final boolean auto) {
		this._dm = dm;
		this._targetCreature = targetCreature;
		this._incomingTemplate = incomingTemplate;
		this._sourceCreatureReference = null;
		this._resultTemplate = null;
		this._kill = false;

		// With auto set, the window is neither configured nor filled with pages.
		if (!auto) {
			setResizable(true);
			setHovering(true);
			setModal(true);

			setPreferredSize(new Dimension(600, 500));

			establishContent();
		}
	}

	@Override
	protected WizardPage buildFirstPage() {
		if (this._incomingTemplate.isPresent())
			return new GuideMergePage(this);
		else
			return new ChooseMergeSourcePage(this);
	}

	CreatureTemplate peekTargetTemplate() {
		// The target is deep-cloned so merge work changes only the copy; the live creature is
		// changed only in commitWizard.
		final CreatureTemplate clone = ObjectLibrary
				.deepCloneUsingSerialization(this._targetCreature.getTemplate());

		// Serialization leaves transient fields unset, so those references are restored against
		// the DM after cloning.
		clone.restoreTransientReferences(this._dm);

		return clone;
	}

	CreatureTemplate peekSourceTemplate() throws UserVisibleException {
		// A passed-in template is returned as it is, not cloned.
		if (this._incomingTemplate.isPresent())
			return this._incomingTemplate.get();

		try {
			// Needs a source reference to have been set; any failure here, including a null
			// reference, becomes a UserVisibleException.
			final CreatureTemplate sourceTemplate = this._sourceCreatureReference.accessObject();
			final CreatureTemplate clone = ObjectLibrary.deepCloneUsingSerialization(sourceTemplate);

			clone.restoreTransientReferences(this._dm);

			return clone;
		} catch (final Exception e) {
			throw new UserVisibleException("Failed to access Source Creature Template", e);
		}
	}

	boolean hasSourceCreatureReference() {
		return null != this._sourceCreatureReference;
	}

	void pokeSourceCreature(final StoredCreatureTemplateReference sourceCreature) {
		this._sourceCreatureReference = sourceCreature;
	}

	CreatureTemplate peekResultTemplate() {
		return this._resultTemplate;
	}

	void pokeResultTemplate(final CreatureTemplate mergedTemplate) {
		this._resultTemplate = mergedTemplate;
	}

	void pokeKill(final boolean kill) {
		this._kill = kill;
	}

	public void automerge() throws UserVisibleException {
		// Both templates are read on the calling thread, but the merge runs later on the event
		// thread, so the result is not yet set when this method returns.
		final CreatureTemplate sourceTemplate = peekSourceTemplate();
		final CreatureTemplate targetTemplate = peekTargetTemplate();

		SwingUtilities.invokeLater(() -> {
			try {
				final MergeOp op = hasSourceCreatureReference() ? MergeOp.Merge : MergeOp.Overwrite;

				final CreatureTemplate _result = new CreatureTemplate();
				// The result starts from the target template, and each mergeable container then
				// applies its part onto it.
				_result.mimic(targetTemplate, _dm.accessBinder_CreatureClass());

				final Object[] datas = CatalogOfMergeables.build();

				// odd alternates across a run of containers that may be odd, so every second one
				// is made odd; for three in a row the first stays plain, the second is made odd
				// and the third stays plain. A non-class entry, or a container that may not be
				// odd, resets the run.
				boolean odd = false;
				for (int i = 0; i < datas.length; i++) {
					// Only Class entries name a mergeable type; null and other entries are
					// skipped.
					if (null == datas[i] || !(datas[i] instanceof Class)) {
						odd = false;
						continue;
					}

					final AutomergeDataContainer vc = new AutomergeDataContainer(this._dm, (Class) datas[i],
							sourceTemplate, targetTemplate, _result, op);

					if (vc.mayBeOdd()) {
						if (odd)
							vc.makeOdd();

						odd = !odd;
					} else
						odd = false;

					vc.apply(false);
				}

				pokeResultTemplate(_result);
			} catch (UserVisibleException uve) {
				String msg = "Failed to automerge";
				lg.error(msg, uve);
			}
		});
	}

	@Override
	protected String commitMsg() {
		return "Merging...";
	}

	@Override
	public void commitWizard() throws UserVisibleException, UserCancelledException {
		SwingUtilities.invokeLater(new Runnable() {

			@Override
			public void run() {
				// On the event thread the live template takes the result first, and only then are
				// its traits, its feature behaviors and the game and map views refreshed.
				MergeCreatureWizard.this._targetCreature.getTemplate()
						.mimic(MergeCreatureWizard.this._resultTemplate,
								MergeCreatureWizard.this._dm.accessBinder_CreatureClass());
				MergeCreatureWizard.this._targetCreature.getTemplate().refreshTraits();

				MergeCreatureWizard.this._dm.accessFeatureBehaviorLibrary()
						.syncCreatureWithLibrary(MergeCreatureWizard.this._targetCreature.getTemplate());

				MergeCreatureWizard.this._dm.accessGameNative().notifyPopulationChanged();
				MergeCreatureWizard.this._dm.accessMapView().repaint();

				MergeCreatureWizard.this._dm.broadcastGameAndMap();
			}
		});

		// Deletion runs on the calling thread while the event-thread update is only queued; if it
		// fails, an error is shown but the merge is not undone.
		if (this._kill)
			try {
				this._dm.accessStoredObjManager().batchDeleteAndRemove("creature",
						Collections.singletonList(this._sourceCreatureReference));

				final Console_CreatureLibrary creatureLibrary = this._dm
						.demandLibraryConsole(Console_CreatureLibrary.class);
				creatureLibrary.refresh();
			} catch (final Exception e) {
				D20LF.Dlg.showError(this, "Failed to delete Source Creature.", e);
			}
	}

	@Override
	public String getTitle() {
		return "Merge Creature Wizard";
	}

}
