/*
 * Runs one merge row for a single kind of creature data. It creates three instances of the same
 * MergeableData class, one each for the incoming, existing and result templates, and tracks which
 * MergeOp applies to them. Setting or cycling the op calls apply at once, and apply has the result
 * instance write the chosen mix of incoming and existing into the result template. updateContent
 * then refreshes the result view from that template and recomputes whether incoming and existing
 * are equivalent, which the row reads through isEquivalent.
 */
package com.calsatro.d20.dm.creature.merge.data;

import com.evrenix.util.LoggingManager;
import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.creature.CreatureTemplate;
import com.calsatro.d20.common.game.AbstractCreatureInPlay;
import com.calsatro.d20.dm.DM;
import com.sengent.common.control.exception.UserVisibleException;

import javax.swing.JComponent;

import org.apache.logging.log4j.Logger;

public class AutomergeDataContainer {

	private static final Logger lg = LoggingManager.getLogger(AutomergeDataContainer.class);

	private final MergeableData<?> _dataIncoming;
	private final MergeableData<?> _dataExisting;
	private final MergeableData<?> _dataResult;
	private final CreatureTemplate _incomingTemplate;
	private final CreatureTemplate _existingTemplate;
	private final CreatureTemplate _result;

	private MergeOp _activeOp;
	private boolean _equiv;

	public AutomergeDataContainer(DM dm, Class<? extends MergeableData<?>> clazz, CreatureTemplate source, CreatureTemplate target, CreatureTemplate result, MergeOp op) throws UserVisibleException {
		_incomingTemplate = source;
		_existingTemplate = target;
		_result = result;

		// Each instantiate call builds a new object, so the three sides keep separate state.
		_dataIncoming = instantiate(dm, clazz);
		_dataExisting = instantiate(dm, clazz);

		_dataResult = instantiate(dm, clazz);
		// The requested op is kept as given, except that Merge falls back to Overwrite when the
		// type does not support it.
		_activeOp = (op != MergeOp.Merge || _dataResult.isSupported(MergeOp.Merge)) ? op : MergeOp.Overwrite;
	}

	public static MergeableData<?> instantiate(AbstractApp<?> dm, Class<? extends MergeableData<?>> clazz) throws UserVisibleException {
		return instantiate(dm, clazz, null);
	}

	/**
	 * Builds the data object reflectively through its no-argument constructor, then hands it the
	 * app and the in-play creature, which is null from the two-argument form. A failure in either
	 * step, including a missing or inaccessible constructor, is rethrown as a
	 * UserVisibleException.
	 */
	public static MergeableData<?> instantiate(AbstractApp<?> dm, Class<? extends MergeableData<?>> clazz, AbstractCreatureInPlay ctr) throws UserVisibleException {
		try {
			MergeableData<?> data = clazz.newInstance();

			data.pokeDM(dm, ctr);

			return data;
		} catch(Exception e) {
			throw new UserVisibleException("Failed to initalize", e);
		}
	}

	public boolean mayBeOdd() {
		return _dataResult.mayBeOdd();
	}

	public void makeOdd() {
		_dataIncoming.makeOdd();
		_dataExisting.makeOdd();
		_dataResult.makeOdd();
	}

	/**
	 * Accepts any op but puts Overwrite in place of one the type does not support, for example
	 * Merge on a type that cannot merge, and then recomputes the result.
	 */
	public void pokeActiveOp(MergeOp op) {
		boolean isSupported = _dataResult.isSupported(op);
		_activeOp = isSupported ? op : MergeOp.Overwrite;
		apply(false);
	}

	/**
	 * Cycle: Overwrite goes to Ignore; Ignore goes to Merge when supported, otherwise back to
	 * Overwrite; Merge and Equals both go to Overwrite. A type that cannot merge therefore toggles
	 * between two states.
	 */
	private MergeOp peekNextOp() {
		switch(_activeOp) {
		case Overwrite:
			return MergeOp.Ignore;
		case Ignore:
			return _dataResult.isSupported(MergeOp.Merge) ? MergeOp.Merge : MergeOp.Overwrite;
		default:
			return MergeOp.Overwrite;
		}
	}

	public void apply(boolean notify) {
		// This only rewrites the result template from both sources; refreshing what is shown is
		// left to updateContent.
		_dataResult.apply(_incomingTemplate, _existingTemplate, _result, _activeOp);
	}

	public void updateContent() {
		try {
			_dataResult.updateContentWithPeek(_result);
			
			// Equivalence is recomputed from both source templates on every refresh.
			_equiv = MergeableData.equivalentTo(_dataIncoming, _dataExisting, _incomingTemplate, _existingTemplate);
		} catch(Exception e) {
			// The failure is logged, not thrown, so the previous view and equivalence flag stay in
			// place.
			lg.error("Failed to update content for: "+_dataResult.getClass().getSimpleName(), e);
		}
	}

	boolean isInert() {
		return _dataResult.isInert();
	}

	@Override
	public String toString() {
		return _dataResult.getClass().getSimpleName();
	}

	public String peekTitle() {
		return _dataResult.peekTitle();
	}

	public boolean wantsDivider() {
		return _dataResult.wantsDivider();
	}

	public boolean isRelevant() {
		// True if either side has data of this kind; false only when both report none.
		boolean b = _dataIncoming.isRevelant() || _dataExisting.isRevelant();
		lg.trace(_dataIncoming.getClass().getName()+" is rel: "+b);
		return b;
	}

	// ==== For the merge editor's row (MergeableDataVC), which shows this container

	MergeOp peekActiveOp() {
		return _activeOp;
	}

	boolean allowsMerge() {
		return _dataResult.isSupported(MergeOp.Merge);
	}

	/**
	 * Moves the op one step along the cycle and recomputes the result.
	 */
	void bumpActiveOp() {
		_activeOp = peekNextOp();
		apply(false);
	}

	/**
	 * Whether incoming and existing held the same data at the last updateContent.
	 */
	boolean isEquivalent() {
		return _equiv;
	}

	/**
	 * The incoming, result and existing views, each of its own template.
	 */
	JComponent[] buildContents() {
		return new JComponent[] { _dataIncoming.buildContent(_incomingTemplate), _dataResult.buildContent(_result), _dataExisting.buildContent(_existingTemplate) };
	}
}
