/*
 * Builds the standard Live dialog layout: a title on top, a centre area with an optional product
 * logo above the caller's component, and OK and Cancel buttons below. A Control decides whether
 * the logo appears and whether the centre is wrapped to hug the top; DefaultControl turns both on
 * and MaxRealEstateControl turns both off. Only the OK button is kept, so it can be clicked from
 * code or enabled and disabled.
 */
package com.calsatro.d20.common.live;

import com.calsatro.common.threading.SafeRunnable;
import com.calsatro.d20.LAF;
import com.calsatro.lf.SwingSafe;
import com.sengent.jadvanced.panel.PanelFactory;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;

public class LivePanelOKCancelConstruct
		extends JComponent {
	private final JButton _buttonOk;

	public LivePanelOKCancelConstruct(final String title, JComponent center, Action actionOK, Action actionCancel) {
		this(title, center, actionOK, actionCancel, new DefaultControl());
	}

	public LivePanelOKCancelConstruct(final String title, JComponent center, Action actionOK, Action actionCancel, Control control) {
		final JComponent areaCommands = LivePanel_Abstract.buildContent_South();
		areaCommands.setLayout(new FlowLayout(FlowLayout.CENTER, 2, 0));
		// The OK button is stored while being added, so the press and enable methods can reach it
		// later.
		areaCommands.add(_buttonOk = LAF.Button.ok(actionOK));
		areaCommands.add(LAF.Button.cancel(actionCancel));

		final JComponent areaCenter = LivePanel_Abstract.buildContent_Center();
		areaCenter.setLayout(new BorderLayout(0, 16));
		if (control.includeLogo()) {
			JLabel label = new JLabel(new ImageIcon(LAF.Icons.product()));
			areaCenter.add(label, BorderLayout.NORTH);
		}
		if (control.centerHugsNorth())
			center = PanelFactory.newHuggingPanelN(center);
		areaCenter.add(center);

		setLayout(new BorderLayout());
		add(LivePanel_Abstract.buildContent_Title(title), BorderLayout.NORTH);
		add(areaCenter, BorderLayout.CENTER);
		add(areaCommands, BorderLayout.SOUTH);
	}

	public void pressOK() {
		_buttonOk.doClick();
	}

	/**
	 * Unlike pressOK, the click is handed to SwingSafe.runLater rather than performed inside this
	 * call.
	 */
	public void pressOKQueued() {
		SafeRunnable logic = new SafeRunnable("doClick( AbstractButton )") {
			@Override
			protected void safeRun() {
				_buttonOk.doClick();
			}
		};
		SwingSafe.runLater(logic);
	}

	public void setEnabledOK(boolean enable) {
		_buttonOk.setEnabled(enable);
	}

	/**
	 * The listener ignores its event and clicks OK, so it can be attached to any source whose
	 * action should trigger OK.
	 */
	public ActionListener buildPressOKListener() {
		return new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent ae) {
				pressOK();
			}
		};
	}

	public static interface Control {
		boolean includeLogo();

		boolean centerHugsNorth();
	}

	public static class DefaultControl implements Control {
		@Override
		public boolean includeLogo() {
			return true;
		}

		@Override
		public boolean centerHugsNorth() {
			return true;
		}
	}

	public static class MaxRealEstateControl implements Control {
		@Override
		public boolean includeLogo() {
			return false;
		}

		@Override
		public boolean centerHugsNorth() {
			return false;
		}
	}
}
