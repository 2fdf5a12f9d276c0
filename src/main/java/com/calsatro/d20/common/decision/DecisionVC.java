/*
 * Base for one decision in the queue. It builds its view lazily, with a clickable title, a body
 * from buildContent_Body and a console of commit and discard buttons. Commit and discard both end
 * in conclude, which takes the decision off its queue and then calls cleanup, while a failed
 * commit leaves the decision where it is. As a CanReplaceBody, it lets a DecisionVCSubBody swap a
 * full view into the body area, with the console hidden until restoreBody puts the original body
 * back.
 */
package com.calsatro.d20.common.decision;

import com.calsatro.d20.LAF;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.lf.BodyReplacer;
import com.calsatro.d20.common.lf.CanReplaceBody;
import com.sengent.common.control.exception.UserCancelledException;
import com.sengent.common.control.exception.UserVisibleException;
import com.sengent.jadvanced.panel.PanelFactory;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

/**
 * A decision put to the user in the decision queue: a title, a body that subclasses build, and
 * the buttons to commit or discard it. While a sub-body is open it takes the place of the body,
 * and the buttons wait until it is put back.
 */
public abstract class DecisionVC implements CanReplaceBody {

	private final String _title;

	/**
	 * Set by the queue when the decision is enqueued and cleared when it is removed. While it is
	 * null, conclude only calls cleanup.
	 */
	private DecisionQueueVC _queue;

	private JComponent _view;
	private JComponent _areaBody;
	/**
	 * The body as first built, which restoreBody puts back after any sub-body closes. It stays
	 * null until the view is built, so provideContent returns null before then.
	 */
	private JComponent _body;
	private JComponent _areaConsole;
	/**
	 * Kept so doClick_Commit can press the real button instead of calling commit behind its back.
	 */
	private JButton _buttonCommit;

	protected DecisionVC(String title) {
		_title = title;
	}

	public final String accessTitle() {
		return _title;
	}

	protected abstract JComponent buildContent_Body();

	/**
	 * Carries out the decision. UserVisibleException keeps the decision open and shows the
	 * message; UserCancelledException keeps it open quietly.
	 */
	public abstract void commit() throws UserVisibleException, UserCancelledException;

	/**
	 * The decision is turned down, or a newer one replaced it.
	 */
	public void discard() {
	}

	/**
	 * Lets go of what the decision holds, once it has left the queue.
	 */
	public abstract void cleanup();

	/**
	 * Whether this decision, newly demanded, takes the place of the other one waiting.
	 */
	public boolean wantsToReplace(DecisionVC otherDecision) {
		return false;
	}

	/**
	 * Called once the decision is shown.
	 */
	public void initialize() {
	}

	/**
	 * The title was clicked.
	 */
	protected void recognizeTitlePressed() {
	}

	protected JComponent declareInitialFocus() {
		return null;
	}

	/**
	 * The body, as a replacer of another view's body.
	 */
	public JComponent provideContent() {
		return _body;
	}

	public DecisionVC provideDecision() {
		return this;
	}

	/**
	 * The colour of label text in the decision, for parts that build their own labels.
	 */
	public Color getLabelTextCustomColor() {
		// Builds a throwaway decision label only to read its foreground, so this colour follows
		// whatever D20LF.L.labelDecision uses.
		return D20LF.L.labelDecision("").getForeground();
	}

	final void assignQueue(DecisionQueueVC queue) {
		_queue = queue;
	}

	// ================================================
	// the view

	/**
	 * Builds the view on the first call; later calls give the same one.
	 */
	public final JComponent accessView() {
		// Because the view is cached, buildContent_Body runs at most once per decision.
		if (null == _view)
			_view = buildView();
		return _view;
	}

	public final boolean isViewBuilt() {
		return null != _view;
	}

	private JComponent buildView() {
		JLabel labelTitle = D20LF.L.labelCommon(_title, SwingConstants.LEFT, 14);
		D20LF.F.goBold(labelTitle);
		labelTitle.setCursor(new Cursor(Cursor.HAND_CURSOR));
		labelTitle.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent me) {
				recognizeTitlePressed();
			}
		});
		JComponent areaTitle = PanelFactory.newClearPanel();
		areaTitle.add(labelTitle, BorderLayout.CENTER);
		areaTitle.setBorder(D20LF.Brdr.padded(0, 2, 2, 2));

		// Only here is _body assigned, which restoreBody and provideContent later rely on.
		_body = buildContent_Body();
		_areaBody = PanelFactory.newClearPanel();
		_areaBody.add(_body, BorderLayout.CENTER);

		_areaConsole = PanelFactory.newClearPanel(new FlowLayout(FlowLayout.CENTER, 2, 0));
		_buttonCommit = LAF.Button.ok(new CommitAction());
		_areaConsole.add(_buttonCommit);
		_areaConsole.add(LAF.Button.cancel(new DiscardAction()));

		JComponent area = LAF.Area.Background.one();
		area.setLayout(new BorderLayout(0, 2));
		// Padding on every side is half of DecisionLAF.G, the same as the gap the queue puts
		// between decisions.
		area.setBorder(D20LF.Brdr.padded(DecisionLAF.G / 2));
		area.add(areaTitle, BorderLayout.NORTH);
		area.add(_areaBody, BorderLayout.CENTER);
		area.add(_areaConsole, BorderLayout.SOUTH);
		return area;
	}

	/**
	 * Puts the focus where the decision wants it, once it is shown.
	 */
	final void requestInitialFocus() {
		JComponent focus = declareInitialFocus();
		if (null != focus)
			focus.requestFocusInWindow();
	}

	// ================================================
	// sub-bodies

	@Override
	public void substituteBody(BodyReplacer replacer) {
		showInBody(replacer.provideContent());
		// The decision's own commit and discard are hidden while a sub-body is open, so only the
		// sub-body's buttons can end that state.
		_areaConsole.setVisible(false);
		// demand is called only for DecisionVCSubBody replacers. Any other BodyReplacer has its
		// content shown without that hook.
		if (replacer instanceof DecisionVCSubBody)
			((DecisionVCSubBody) replacer).demand();
	}

	@Override
	public void restoreBody() {
		showInBody(_body);
		_areaConsole.setVisible(true);
	}

	private void showInBody(JComponent content) {
		_areaBody.removeAll();
		// A null content leaves the body area empty rather than failing.
		if (null != content)
			_areaBody.add(content, BorderLayout.CENTER);
		_areaBody.revalidate();
		_areaBody.repaint();
	}

	// ================================================
	// committing and discarding

	/**
	 * Commits as if the user pressed the button.
	 */
	public final void doClick_Commit() {
		// Clicks the real button when it is on screen, so the commit runs through CommitAction
		// just as a press would. Otherwise it commits directly. That happens, for example, when
		// the view has not been built, or while a sub-body has hidden the console, since a hidden
		// button is not showing.
		if (null != _buttonCommit && _buttonCommit.isShowing())
			_buttonCommit.doClick();
		else
			attemptCommit();
	}

	/**
	 * A listener that commits the decision, for fields where ENTER means done.
	 */
	protected final ActionListener useAsActionListener() {
		// For example, a text field given this listener commits the decision when the user presses
		// ENTER in it.
		return ae -> doClick_Commit();
	}

	/**
	 * @return whether the decision was carried out and left the queue
	 */
	final boolean attemptCommit() {
		// Each catch returns false without concluding, so on any failure the decision stays queued
		// and can be tried again. The last catch also turns unexpected runtime failures into an
		// error dialog naming the title.
		try {
			commit();
		} catch (UserCancelledException uce) {
			return false;
		} catch (UserVisibleException uve) {
			D20LF.Dlg.showError(_view, uve.getMessage());
			return false;
		} catch (Exception e) {
			D20LF.Dlg.showError(_view, "Failed to apply " + _title, e);
			return false;
		}
		// Reached only when commit returned normally.
		conclude();
		return true;
	}

	final void attemptDiscard() {
		// discard cannot stop the decision from leaving: conclude always follows.
		discard();
		conclude();
	}

	private void conclude() {
		// Removal comes before cleanup, so the queue has already dropped the view when the
		// decision lets go of what it holds.
		if (null != _queue)
			_queue.remove(this);
		cleanup();
	}

	private class CommitAction extends AbstractAction {
		private static final long serialVersionUID = 1L;

		@Override
		public void actionPerformed(ActionEvent ae) {
			attemptCommit();
		}
	}

	private class DiscardAction extends AbstractAction {
		private static final long serialVersionUID = 1L;

		@Override
		public void actionPerformed(ActionEvent ae) {
			attemptDiscard();
		}
	}

	@Override
	public String toString() {
		// For example, "DecisionVC_ChooseSpell[Choose Spell]".
		return getClass().getSimpleName() + "[" + _title + "]";
	}
}
