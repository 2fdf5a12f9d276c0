/*
 * Builds a tabletop window that loads one handout off the event thread and then shows it.
 * buildGumpContent returns a blocker panel at once and starts LoadHandoutTask, which fetches the
 * data through requestData and swaps the finished view into the blocker on the Swing thread, or a
 * notice if loading failed. The view depends on the handout's type: an image pane, or a JavaFX
 * panel hosting a PDF wrapper or a browser, with a roll row added when the handout has a table.
 * deactivate closes whichever JavaFX viewer was created, and Fido finds an already open window for
 * a given identifier.
 */
package com.calsatro.d20.common.handout;

import com.ralvavia.temp_extraction.common.jxbrowser.JxBrowserBasicPanel;
import com.evrenix.util.LoggingManager;
import com.calsatro.d20.JFXLAF;
import com.calsatro.d20.LAF;
import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.dice.Dice;
import com.calsatro.d20.dm.DM;
import com.calsatro.d20.dm.handout.HandoutTemplate;
import com.calsatro.d20.laf.BlockerControl;
import com.calsatro.d20.laf.BlockerView;
import com.calsatro.d20.pc.PC;
import com.calsatro.lf.gump.AbstractTabletopGump;
import com.calsatro.lf.gump.GumpRetrieverStrategy;
import com.calsatro.lf.gump.TabletopAndGumpView;
import com.calsatro.lf.gump.TabletopGump;
import com.calsatro.lf.gump.TabletopGumpModel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

import javafx.application.Platform;
import javafx.embed.swing.JFXPanel;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.apache.logging.log4j.Logger;

/**
 * Shows one handout of the game master's library: an image, a PDF or a web page. A handout with a
 * roll table also offers to roll its dice and shows the matching row. The game master reads the
 * handout from the library, a player asks the game master for it.
 */
public class HandoutGump extends AbstractTabletopGump {
	private static final Logger lg = LoggingManager.getLogger(HandoutGump.class);

	private final AbstractApp<?> _app;

	private final HandoutIdentifier _id;

	/**
	 * Assigned in buildGumpContent before the load task starts, because the task's constructor
	 * hands it to BlockerControl.
	 */
	private BlockerView _blocker;

	/**
	 * Set only for PDF handouts, as _browser is only for URL handouts; both stay null otherwise,
	 * which is why deactivate checks them.
	 */
	private PDFHandoutWrap _pdf;

	private JxBrowserBasicPanel _browser;

	public HandoutGump(AbstractApp<?> app, HandoutIdentifier id) {
		_app = app;
		_id = id;
	}

	public HandoutIdentifier accessID() {
		return _id;
	}

	@Override
	protected JComponent buildGumpContent() {
		_blocker = LAF.Area.blocker(LAF.Area.clear());
		// The task's constructor starts its own thread, so creating it is all that is needed.
		new LoadHandoutTask();
		return _blocker;
	}

	/**
	 * The data is asked for off the event thread: the game master reads the library, a player asks
	 * the game master.
	 */
	private HandoutData requestData() throws Exception {
		if (_app instanceof DM)
			return ((DM) _app).provideHandoutData(_id);
		// Any app that is not a DM is taken to be a PC; any other AbstractApp type would fail this
		// cast.
		return ((PC) _app).accessStub().requestHandout(_id);
	}

	private class LoadHandoutTask extends BlockerControl {
		LoadHandoutTask() {
			super(LoadHandoutTask.class, "Loading Handout...", _blocker);
			startThread();
		}

		@Override
		protected void work() {
			try {
				final HandoutData data = requestData();
				// Swing components are changed only on the event thread, so the result is posted
				// back with invokeLater.
				SwingUtilities.invokeLater(() -> {
					_blocker.setContent(buildContent(data));
					// laid out now, so an image view fits itself to its size rather than to none
					_blocker.validate();
				});
			} catch (Exception e) {
				lg.warn("Failed to load handout " + _id, e);
				SwingUtilities.invokeLater(() -> _blocker.setContent(LAF.Label.common("Handout not available: " + _id)));
			}
		}
	}

	private JComponent buildContent(HandoutData data) {
		JComponent area = LAF.Area.clear();
		area.add(buildView(data), BorderLayout.CENTER);

		// A null or empty table adds no roll row.
		if (null != data.getTable() && !data.getTable().isEmpty())
			area.add(buildRollArea(data), BorderLayout.SOUTH);

		return area;
	}

	private JComponent buildView(HandoutData data) {
		HandoutTemplate.DataType type = data.getType();
		if (type == HandoutTemplate.DataType.IMG)
			return new ImageViewPane(new ImageIcon(data.getData()));

		if (type == HandoutTemplate.DataType.PDF) {
			JFXPanel jfx = new JFXPanel();
			_pdf = new PDFHandoutWrap(data.getData(), _app.getJettyPort());
			// Keeps the JavaFX runtime alive after its last window closes, so later handouts can
			// still create scenes.
			Platform.setImplicitExit(false);
			JFXLAF.pokeScene(jfx, () -> _pdf.peekNode());
			return jfx;
		}

		if (type == HandoutTemplate.DataType.URL) {
			// The bytes hold the address, decoded with the platform default charset and trimmed of
			// surrounding whitespace.
			final String url = new String(data.getData()).trim();
			JFXPanel jfx = new JFXPanel();
			Platform.setImplicitExit(false);
			JFXLAF.pokeScene(jfx, () -> {
				// _browser is assigned inside the scene supplier, so it stays null until that
				// supplier has run.
				_browser = new JxBrowserBasicPanel();
				_browser.loadURL(url);
				return _browser;
			});
			return jfx;
		}

		return LAF.Label.common("This Handout (" + data.getFilenameExtension() + ") cannot be shown here.");
	}

	/**
	 * Rolls the handout's dice and shows the table row whose roll matches: a single number such as
	 * "4" or an inclusive range such as "1-3".
	 */
	private JComponent buildRollArea(final HandoutData data) {
		final JLabel labelResult = LAF.Label.common("");
		// A TreeMap orders rows by their key strings, so "10" comes before "2"; where ranges
		// overlap, the first in that order wins.
		final Map<String, String> table = new TreeMap<String, String>(data.getTable());

		JComponent area = LAF.Area.clear();
		area.setBorder(D20LF.Brdr.padded(4));
		area.add(LAF.Button.common(new AbstractAction("Roll " + data.getDice()) {
			@Override
			public void actionPerformed(ActionEvent ae) {
				try {
					int roll = new Dice(data.getDice()).roll().total();
					String result = findRow(table, roll);
					// A roll that no row covers still shows its number, e.g. "7: (no entry)".
					labelResult.setText(roll + ": " + (null == result ? "(no entry)" : result));
				} catch (Exception e) {
					D20LF.Dlg.showError(labelResult, "Failed to roll " + data.getDice(), e);
				}
			}
		}), BorderLayout.WEST);
		area.add(labelResult, BorderLayout.CENTER);
		return area;
	}

	static String findRow(Map<String, String> table, int roll) {
		for (Map.Entry<String, String> entry : table.entrySet()) {
			String key = entry.getKey().trim();
			try {
				// Searching from index 1 lets a leading minus sign belong to the first number:
				// "-2" is a single row, while "1-3" splits at index 1 into 1 and 3.
				int dash = key.indexOf('-', 1);
				int from = Integer.parseInt((dash < 0 ? key : key.substring(0, dash)).trim());
				int to = dash < 0 ? from : Integer.parseInt(key.substring(dash + 1).trim());
				// Bounds are inclusive and may come in either order: "1-3" and "3-1" both match
				// rolls 1, 2 and 3.
				if (roll >= Math.min(from, to) && roll <= Math.max(from, to))
					return entry.getValue();
			} catch (NumberFormatException nfe) {
				// a row whose roll is no number never matches
			}
		}
		return null;
	}

	@Override
	public void deactivate() {
		if (null != _pdf)
			Platform.runLater(() -> _pdf.stopBrowser());
		if (null != _browser)
			Platform.runLater(() -> _browser.close());
	}

	@Override
	protected TabletopGumpModel buildDefaultModel(TabletopAndGumpView tabletop) {
		Dimension size = tabletop.getSize();
		// The gump sits at half the leftover space on each axis, e.g. a 1000×800 tabletop and a
		// 500×560 gump give a corner at (250,120).
		Dimension gumpSize = getGumpPrefSizeWithMinBound(size, 0.5, 0.7);

		// Centered on the tabletop.
		return new TabletopGumpModel(new Rectangle((size.width - gumpSize.width) / 2, (size.height - gumpSize.height) / 2,
				gumpSize.width, gumpSize.height));
	}

	@Override
	public String accessTitle() {
		return "Handout: " + _id.accessName();
	}

	@Override
	public Dimension defineMinimumSize() {
		return new Dimension(200, 150);
	}

	@Override
	public Icon defineStartMenuIcon() {
		return LAF.StartMenu.LIBRARY_ICON;
	}

	@Override
	public ArrayList<JMenuItem> buildContextMenu() {
		return null;
	}

	@Override
	public boolean isPermanent() {
		return false;
	}

	@Override
	public JComponent declarePrimaryFocus() {
		return null;
	}

	/**
	 * Finds the open gump of one handout.
	 */
	public static class Fido implements GumpRetrieverStrategy {
		/**
		 * Matching uses HandoutIdentifier.equals, which compares library IDs only, so names play
		 * no part.
		 */
		private final HandoutIdentifier _id;

		public Fido(HandoutIdentifier id) {
			_id = id;
		}

		@Override
		public boolean wantsGump(TabletopGump gump) {
			// The cast relies on allowedGumps limiting the candidates to HandoutGump.
			return _id.equals(((HandoutGump) gump).accessID());
		}

		@Override
		public Class[] allowedGumps() {
			return new Class[] { HandoutGump.class };
		}
	}
}
