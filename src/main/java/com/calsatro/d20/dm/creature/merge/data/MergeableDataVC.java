package com.calsatro.d20.dm.creature.merge.data;

import com.evrenix.util.LoggingManager;
import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.creature.CreatureTemplate;
import com.calsatro.d20.common.game.AbstractCreatureInPlay;
import com.calsatro.d20.common.lf.mvc.D20AbstractMVC;
import com.calsatro.d20.dm.DM;
import com.sengent.common.control.exception.UserVisibleException;

import java.awt.event.ActionEvent;

import javax.swing.JComponent;

import org.apache.logging.log4j.Logger;

/**
 * One row of the merge editor: the incoming, result and existing views of one MergeableData type,
 * with a decision button on each side of the result. The buttons cycle the row's merge op, and
 * the result template is rewritten each time.
 */
public final class MergeableDataVC extends D20AbstractMVC implements DecisionButtonVC.Operator {

	private static final Logger lg = LoggingManager.getLogger(MergeableDataVC.class);

	private final MergeableData<?> _dataIncoming;
	private final MergeableData<?> _dataExisting;
	private final MergeableData<?> _dataResult;
	private final CreatureTemplate _incomingTemplate;
	private final CreatureTemplate _existingTemplate;
	private final CreatureTemplate _result;

	private MergeOp _activeOp;
	private boolean _equiv;

	private DecisionButtonVC.Bundle _bundle;
	private TriColumnLayoutArea _area;

	public MergeableDataVC(DM dm, Class<? extends MergeableData<?>> clazz, CreatureTemplate source, CreatureTemplate target, CreatureTemplate result, MergeOp op) throws UserVisibleException {
		_incomingTemplate = source;
		_existingTemplate = target;
		_result = result;

		_dataIncoming = instantiate(dm, clazz, null);
		_dataExisting = instantiate(dm, clazz, null);
		_dataResult = instantiate(dm, clazz, null);

		// If the type supports Merge, the requested op is kept as given; otherwise Overwrite is
		// forced.
		_activeOp = _dataResult.isSupported(MergeOp.Merge) ? op : MergeOp.Overwrite;
		apply(false);
	}

	public static MergeableData<?> instantiate(AbstractApp<?> dm, Class<? extends MergeableData<?>> clazz, AbstractCreatureInPlay ctr) throws UserVisibleException {
		return AutomergeDataContainer.instantiate(dm, clazz, ctr);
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
	 * An unsupported op falls back to Overwrite, and the result is recomputed straight away.
	 */
	public void pokeActiveOp(MergeOp op) {
		_activeOp = _dataResult.isSupported(op) ? op : MergeOp.Overwrite;
		apply(false);
	}

	/**
	 * Cycle: Overwrite to Ignore, Ignore to Merge (or to Overwrite when Merge is unsupported), and
	 * anything else back to Overwrite.
	 */
	private MergeOp peekNextOp() {
		switch (_activeOp) {
		case Overwrite:
			return MergeOp.Ignore;
		case Ignore:
			return _dataResult.isSupported(MergeOp.Merge) ? MergeOp.Merge : MergeOp.Overwrite;
		default:
			return MergeOp.Overwrite;
		}
	}

	/**
	 * Writes this row's data into the result. With notify, the listeners (the whole editor) are
	 * told so that every row redraws from the new result.
	 */
	private void apply(boolean notify) {
		_dataResult.apply(_incomingTemplate, _existingTemplate, _result, _activeOp);
		if (notify)
			notifyActionListeners(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, _activeOp.toString()));
	}

	// ==== DecisionButtonVC.Operator

	@Override
	public MergeOp activeOp() {
		return _activeOp;
	}

	@Override
	public boolean allowMerge() {
		return _dataResult.isSupported(MergeOp.Merge);
	}

	@Override
	public void bumpActiveOp() {
		_activeOp = peekNextOp();
		apply(true);
	}

	// ==== View

	@Override
	protected JComponent buildContent_Initial() {
		ButtonVC vcLeft = new LButtonVC();
		ButtonVC vcRight = new RButtonVC();
		_bundle = new DecisionButtonVC.Bundle(vcLeft, vcRight);

		JComponent viewIncoming = _dataIncoming.buildContent(_incomingTemplate);
		JComponent viewResult = _dataResult.buildContent(_result);
		JComponent viewExisting = _dataExisting.buildContent(_existingTemplate);

		_area = new TriColumnLayoutArea(viewIncoming, vcLeft.buildView(), viewResult, vcRight.buildView(), viewExisting);
		return _area;
	}

	/**
	 * Redraws the result from the result template, and washes the row out when incoming and
	 * existing hold the same data, since then there is nothing to decide.
	 */
	public void updateContent() {
		// Failures are logged and swallowed so one data type cannot stop the rest; _equiv then
		// keeps its previous value.
		try {
			_dataResult.updateContentWithPeek(_result);

			_equiv = MergeableData.equivalentTo(_dataIncoming, _dataExisting, _incomingTemplate, _existingTemplate);
		} catch (Exception e) {
			lg.error("Failed to update content for: " + _dataResult.getClass().getSimpleName(), e);
		}

		if (null != _area) {
			_bundle.updateIcons();
			_area.pokeWashout(_equiv);
		}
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
		// Relevant when either side has something for this type.
		return _dataIncoming.isRevelant() || _dataExisting.isRevelant();
	}

	// ==== Buttons

	private abstract class ButtonVC extends DecisionButtonVC {
		@Override
		protected Operator peekOperator() {
			return MergeableDataVC.this;
		}

		@Override
		protected boolean isButtonEnabled() {
			return !_dataResult.isInert();
		}
	}

	private class LButtonVC extends ButtonVC {
		@Override
		protected MergeOp determineOpToShow(boolean allowMerge) {
			// The incoming side feeds the result under Overwrite, and takes part under Merge.
			if (_dataResult.isInert())
				return null;
			switch (_activeOp) {
			case Ignore:
				return null;
			case Merge:
				return allowMerge ? MergeOp.Merge : MergeOp.Equals;
			case Overwrite:
			default:
				return MergeOp.Equals;
			}
		}
	}

	private class RButtonVC extends ButtonVC {
		@Override
		protected MergeOp determineOpToShow(boolean allowMerge) {
			// The existing side feeds the result under Ignore, and takes part under Merge.
			if (_dataResult.isInert())
				return null;
			switch (_activeOp) {
			case Ignore:
				return MergeOp.Equals;
			case Merge:
				return allowMerge ? MergeOp.Merge : null;
			case Overwrite:
			default:
				return null;
			}
		}
	}
}
