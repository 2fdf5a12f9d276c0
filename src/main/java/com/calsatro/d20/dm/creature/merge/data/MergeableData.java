package com.calsatro.d20.dm.creature.merge.data;

import com.evrenix.util.LoggingManager;
import com.calsatro.d20.LAF;
import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.creature.CreatureTemplate;
import com.calsatro.d20.common.game.AbstractCreatureInPlay;
import com.sengent.common.control.exception.UserVisibleException;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.SwingConstants;

import org.apache.logging.log4j.Logger;

/**
 * One piece of creature template data. It is shown in the merge view and applied by reading from
 * the source or target template and writing into the result.
 */
public abstract class MergeableData<D> {
	private static final Logger lg = LoggingManager.getLogger(MergeableData.class);

	public static final Color TINT = LAF.Colors.withAlpha(Color.WHITE, 120);

	protected static final MergeOp[] NO_MERGE = { MergeOp.Overwrite, MergeOp.Ignore };

	protected static final MergeOp[] CAN_MERGE = { MergeOp.Overwrite, MergeOp.Ignore, MergeOp.Merge };

	/**
	 * Peeked from derivers ...
	 */
	private AbstractApp<?> _app;

	/**
	 * Peeked from derivers ...
	 */
	private AbstractCreatureInPlay _target;

	/**
	 * An odd data is rendered on a tinted background.
	 */
	private boolean _odd = false;

	/**
	 * Must be called before peekApp, peekTarget or peekUIN. A null target means there is no target
	 * creature, and peekUIN then cannot be used.
	 */
	final void pokeDM(AbstractApp<?> app, AbstractCreatureInPlay target) {
		_app = app;
		_target = target;
	}

	/**
	 * Only allowed when {@link #mayBeOdd()} is true.
	 */
	public final void makeOdd() {
		if (mayBeOdd() == false)
			throw new UnsupportedOperationException("this data may not be odd");
		_odd = true;
	}

	/**
	 * Only untitled pieces take part in the alternating tint.
	 */
	public boolean mayBeOdd() {
		return null == peekTitle();
	}

	final AbstractApp<?> peekApp() {
		return _app;
	}

	final boolean hasTarget() {
		return null != _target;
	}

	final AbstractCreatureInPlay peekTarget() {
		return _target;
	}

	final long peekUIN() {
		return _target.peekUIN();
	}

	MergeOp[] supportedOps() {
		return NO_MERGE;
	}

	final boolean isSupported(MergeOp op) {
		for (MergeOp op2 : supportedOps()) {
			if (op2 == op)
				return true;
		}
		return false;
	}

	/**
	 * The view is built before it is filled, because updateContent relies on components that
	 * buildContent creates.
	 */
	public final JComponent buildContent(CreatureTemplate template) {
		JComponent content = buildContent();
		updateContentWithPeek(template);

		if (_odd)
			content = makeOdd(content);

		return content;
	}

	public static JComponent makeOdd(JComponent content) {
		return new LAF.Area.Tinted(content, TINT);
	}

	public final void updateContentWithPeek(CreatureTemplate template) {
		updateContent(peekData(template));
	}

	/**
	 * Builds the view for this data; the data itself is filled in afterwards
	 * by {@link #updateContent(Object)}.
	 */
	abstract JComponent buildContent();

	abstract void updateContent(D data);

	abstract D peekData(CreatureTemplate template);

	abstract void pokeData(CreatureTemplate template, D data);

	protected boolean isInert() {
		return false;
	}

	/**
	 * Overwrite takes the source's data and Ignore keeps the target's data. Merge combines them
	 * with the source as incoming and the target as existing. Only result is written to.
	 */
	final void apply(CreatureTemplate source, CreatureTemplate target, CreatureTemplate result, MergeOp op) {
		if (isInert())
			return;

		D data;
		switch (op) {
		case Overwrite:
			data = peekData(source);
			pokeData(result, data);
			return;
		case Ignore:
			data = peekData(target);
			pokeData(result, data);
			return;
		default:
			data = merge(peekData(source), peekData(target));
			pokeData(result, data);
		}
	}

	/**
	 * By default, incoming wins, which is the same as Overwrite.
	 */
	D merge(D incoming, D existing) {
		return incoming;
	}

	/**
	 * Equal when both comparisons are equal. Two nulls also count as equal, but null against
	 * non-null does not.
	 */
	static boolean equivalentTo(MergeableData<?> a, MergeableData<?> b, CreatureTemplate templateA, CreatureTemplate templateB) {
		Object dataA = a.peekComparison(templateA);
		Object dataB = b.peekComparison(templateB);
		if (null != dataA && null != dataB)
			return dataA.equals(dataB);

		// Equivalent only if both are null
		return (null == dataA && null == dataB);
	}

	protected Object peekComparison(CreatureTemplate template) {
		return peekData(template);
	}

	// ==== The following methods are used by the content builder
	// =====================

	public static JComponent wrapWithTitle(JComponent content, String title) {
		JComponent area = LAF.Area.clear();
		area.add(D20LF.F.goItalic(LAF.Label.common(title, SwingConstants.LEFT, 11)), BorderLayout.NORTH);
		area.add(content);
		return area;
	}

	/**
	 * @return Null if {@link MergeableData} has no intent of rendering a title.
	 */
	public String peekTitle() {
		return null;
	}

	/**
	 * Defaults to whether {@link #peekTitle()} returns a title.
	 * 
	 * @return True if appropriate.
	 */
	public boolean wantsDivider() {
		return null != peekTitle();
	}

	/**
	 * Some {@link MergeableData} may only be relevant under certain conditions.
	 * 
	 * @return TRUE if this piece should be rendered.
	 */
	public boolean isRevelant() {
		return true;
	}

	/**
	 * Builds the merge view of every cataloged {@link MergeableData} for the
	 * given template.
	 * 
	 * @param dm
	 *            the app the data is bound to.
	 * @param template
	 *            the template whose data is shown.
	 * @param ctr
	 *            the target creature, may be null.
	 * @return The assembled view.
	 */
	public static JComponent buildForCreature(AbstractApp<?> dm, CreatureTemplate template, AbstractCreatureInPlay ctr) throws UserVisibleException {
		JComponent box = LAF.Area.clear(TriColumnMergeVC.buildLayout());

		Object[] datas = CatalogOfMergeables.build();
		// Consecutive untitled pieces alternate their tint, starting plain, and a titled piece
		// restarts the alternation. For example, untitled A, B, C, then titled T, then untitled D
		// gives A plain, B tinted, C plain, D plain.
		final boolean NATURAL_FIRST = false;
		boolean odd = NATURAL_FIRST;
		for (int i = 0; i < datas.length; i++) {
			if (datas[i] instanceof Class<?>) {
				MergeableData<?> data = MergeableDataVC.instantiate(dm, TriColumnMergeVC.azClazz(datas[i]), ctr);
				// The odd flag must be set before buildContent, since buildContent only wraps the
				// view when the flag is already set.
				if (data.mayBeOdd()) {
					if (odd)
						data.makeOdd();
					odd = !odd;
				} else {
					odd = NATURAL_FIRST;
				}

				// A piece that fails is logged and skipped so that the remaining pieces still
				// render.
				try {
					JComponent view = data.buildContent(template);
					// Relevance is checked after building because for boxes it depends on the rows
					// that were built.
					if (data.isRevelant()) {
						if (data.wantsDivider())
							box.add(TriColumnMergeVC.buildHorizontalLine());

						String title = data.peekTitle();
						if (null != title)
							box.add(TriColumnMergeVC.buildLabelRow(title));

						box.add(view);
					}
				} catch (Exception e) {
					lg.error("Failed to build view for: " + data.getClass().getSimpleName(), e);
				}
			} else if (datas[i] instanceof String) {
				box.add(TriColumnMergeVC.buildLabelRow(datas[i].toString(), 2));
			} else {
				box.add(LAF.Area.horizontalDivider(TriColumnMergeVC.LINE_BG));
			}
		}

		box.add(Box.createVerticalStrut(4));
		return box;
	}

}
