/*
 * Wraps an AutomergeDataContainer as one editable merge row, and nearly every query and change
 * passes straight through to it. The container is applied once in the constructor, and the view is
 * built later in buildContent_Initial. bumpActiveOp notifies the listening editor so that it can
 * redraw the rows. The two inner buttons read the container's op to decide what each side shows.
 */
package com.calsatro.d20.dm.creature.merge.data;

import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.creature.CreatureTemplate;
import com.calsatro.d20.common.game.AbstractCreatureInPlay;
import com.calsatro.d20.common.lf.mvc.D20AbstractMVC;
import com.calsatro.d20.dm.DM;
import com.sengent.common.control.exception.UserVisibleException;

import java.awt.event.ActionEvent;

import javax.swing.JComponent;

/**
 * One row of the merge editor: the incoming, result and existing views of one MergeableData type,
 * with a decision button on each side of the result. The buttons cycle the row's merge op, and
 * the result template is rewritten each time. The data and the op are an AutomergeDataContainer's.
 */
public final class MergeableDataVC extends D20AbstractMVC implements DecisionButtonVC.Operator {

	private final AutomergeDataContainer _data;

	private DecisionButtonVC.Bundle _bundle;
	private TriColumnLayoutArea _area;

	public MergeableDataVC(DM dm, Class<? extends MergeableData<?>> clazz, CreatureTemplate source, CreatureTemplate target, CreatureTemplate result, MergeOp op) throws UserVisibleException {
		_data = new AutomergeDataContainer(dm, clazz, source, target, result, op);
		// Applied at once, so the result template reflects the starting op before any view exists.
		_data.apply(false);
	}

	public static MergeableData<?> instantiate(AbstractApp<?> dm, Class<? extends MergeableData<?>> clazz, AbstractCreatureInPlay ctr) throws UserVisibleException {
		// Static, so a MergeableData can be built for a creature without building a row.
		return AutomergeDataContainer.instantiate(dm, clazz, ctr);
	}

	public boolean mayBeOdd() {
		return _data.mayBeOdd();
	}

	public void makeOdd() {
		_data.makeOdd();
	}

	/**
	 * An unsupported op falls back to Overwrite, and the result is recomputed straight away.
	 */
	public void pokeActiveOp(MergeOp op) {
		_data.pokeActiveOp(op);
	}

	// ==== DecisionButtonVC.Operator

	@Override
	public MergeOp activeOp() {
		return _data.peekActiveOp();
	}

	@Override
	public boolean allowMerge() {
		return _data.allowsMerge();
	}

	/**
	 * The listeners (the whole editor) are told, so that every row redraws from the new result.
	 */
	@Override
	public void bumpActiveOp() {
		_data.bumpActiveOp();
		// The event command is the new op's name. It is sent after the op has changed, so
		// listeners already see the new op.
		notifyActionListeners(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, _data.peekActiveOp().toString()));
	}

	// ==== View

	@Override
	protected JComponent buildContent_Initial() {
		ButtonVC vcLeft = new LButtonVC();
		ButtonVC vcRight = new RButtonVC();
		// The bundle holds both buttons so that updateIcons refreshes them together.
		_bundle = new DecisionButtonVC.Bundle(vcLeft, vcRight);

		JComponent[] views = _data.buildContents();
		// Contents come in incoming, result, existing order, and each button sits between the
		// result and one side.
		_area = new TriColumnLayoutArea(views[0], vcLeft.buildView(), views[1], vcRight.buildView(), views[2]);
		return _area;
	}

	/**
	 * Redraws the result from the result template, and washes the row out when incoming and
	 * existing hold the same data, since then there is nothing to decide.
	 */
	public void updateContent() {
		_data.updateContent();

		// Before the view is built, _bundle and _area are null, so only the data is updated.
		if (null != _area) {
			_bundle.updateIcons();
			_area.pokeWashout(_data.isEquivalent());
		}
	}

	@Override
	public String toString() {
		return _data.toString();
	}

	public String peekTitle() {
		return _data.peekTitle();
	}

	public boolean wantsDivider() {
		return _data.wantsDivider();
	}

	public boolean isRelevant() {
		return _data.isRelevant();
	}

	// ==== Buttons

	private abstract class ButtonVC extends DecisionButtonVC {
		@Override
		protected Operator peekOperator() {
			return MergeableDataVC.this;
		}

		@Override
		protected boolean isButtonEnabled() {
			// Both buttons are disabled for inert data, and determineOpToShow also returns null
			// for it.
			return !_data.isInert();
		}
	}

	private class LButtonVC extends ButtonVC {
		@Override
		protected MergeOp determineOpToShow(boolean allowMerge) {
			// The incoming side feeds the result under Overwrite, and takes part under Merge.
			if (_data.isInert())
				return null;
			switch (_data.peekActiveOp()) {
			case Ignore:
				return null;
			case Merge:
				// With allowMerge false, a Merge op shows Equals on this side, so the incoming
				// data reads as the one feeding the result.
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
			if (_data.isInert())
				return null;
			switch (_data.peekActiveOp()) {
			case Ignore:
				return MergeOp.Equals;
			case Merge:
				// With allowMerge false, the existing side shows nothing under Merge; only Ignore
				// shows Equals here.
				return allowMerge ? MergeOp.Merge : null;
			case Overwrite:
			default:
				return null;
			}
		}
	}
}
