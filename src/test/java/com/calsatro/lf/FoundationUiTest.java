/*
 * Exercises the shared Swing and JavaFX UI foundation through small fixtures built inside each
 * test. Swing work goes through onEdt, which runs a Callable on the event dispatch thread and
 * hands back its result or exception. JavaFX work goes through JFXThread.runSafeWait, after a
 * JFXPanel has started the toolkit. Tests that wait on background tasks poll with await rather
 * than sleeping a fixed time, and carry timeouts so that a blocker that never lifts fails the test
 * instead of hanging it.
 */
package com.calsatro.lf;

import static org.junit.jupiter.api.Assertions.*;

import com.calsatro.d20.LAF;
import com.calsatro.lf.table.AbstractTableModelBackedByFilteredList;
import com.calsatro.lf.table.AbstractTableModelBackedByList;
import com.calsatro.lf.table.MultiSortTable;
import com.evrenix.jfx.collections.NestedObservableListBroker;
import com.evrenix.jfx.node.web.JFXWebCommon;
import com.evrenix.jfx.node.web.WebEngineOverride;
import com.evrenix.jfx.thread.BlockerRegion;
import com.evrenix.jfx.thread.BlockerTask;
import com.evrenix.jfx.thread.JFXThread;
import com.ralvavia.jfx.node.JFXColorChooserWrap;
import com.sengent.jadvanced.blockable.BlockablePanel;
import com.sengent.jadvanced.blockable.BlockingTask;
import com.sengent.jadvanced.layout.VerticalFlowLayout;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.concurrent.Worker;
import javafx.embed.swing.JFXPanel;
import javafx.scene.control.ColorPicker;
import javafx.scene.control.Label;
import javafx.scene.paint.Color;
import javafx.scene.web.WebView;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/** List-backed tables and their sorting, the vertical flow layout, the JavaFX thread, the blockers, nested lists, the inline colour picker and page link redirects. */
class FoundationUiTest {
	@TempDir
	File dir;

	private static Object[] row(String name, Integer level) {
		return new Object[] { name, level };
	}

	/**
	 * Reads one column in view order, row by row, so assertions see the rows as sorted or filtered
	 * and not as the model holds them.
	 */
	private static List<Object> column(MultiSortTable table, int column) {
		List<Object> shown = new ArrayList<>();
		for (int i = 0; i < table.getRowCount(); i++)
			shown.add(table.getValueAt(i, column));
		return shown;
	}

	/**
	 * A lambda cannot assign a local, so the result and any exception travel through one-element
	 * arrays, and the exception is rethrown on the calling thread. Errors such as failed
	 * assertions are not Exceptions, so they escape this catch and surface through invokeAndWait
	 * as an InvocationTargetException.
	 */
	private static <T> T onEdt(Callable<T> logic) throws Exception {
		Object[] result = new Object[1];
		Exception[] failure = new Exception[1];
		SwingUtilities.invokeAndWait(() -> {
			try {
				result[0] = logic.call();
			} catch (Exception e) {
				failure[0] = e;
			}
		});
		if (null != failure[0])
			throw failure[0];
		@SuppressWarnings("unchecked")
		T t = (T) result[0];
		return t;
	}

	/**
	 * Polls up to 200 times at 25 ms, about five seconds, then checks once more. A condition that
	 * never becomes true therefore fails the test rather than passing silently.
	 */
	private static void await(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 200 && !condition.call(); i++)
			Thread.sleep(25);
		assertTrue(condition.call());
	}

	@Test
	void listRowsSortByNumberThenNameAndKeepTheSortOnANewList() throws Exception {
		onEdt(() -> {
			AbstractTableModelBackedByList<Object[]> model = new AbstractTableModelBackedByList<>() {
				public String[] declareColumns() {
					return new String[] { "Name", "Level" };
				}

				public Object resolveValue(Object[] row, int column) {
					return row[column];
				}
			};
			MultiSortTable table = LAF.Table.common();
			table.setModel(model);
			// The model rows go in as Orc 10, gnoll 9, Bat 10, Ape 2, and the lowercase gnoll
			// checks that case is ignored on names.
			model.assignList(new ArrayList<>(List.of(row("Orc", 10), row("gnoll", 9), row("Bat", 10), row("Ape", 2))));
			table.setSortingStatus(0, 1);
			// The expected order ranks by level first although that column was set second, so the
			// column set last decides before the earlier one, and -1 gives its descending order.
			table.setSortingStatus(1, -1);
			// levels as numbers, highest first, then names ignoring case
			assertEquals(List.of("Bat", "Orc", "gnoll", "Ape"), column(table, 0));
			// Model row 0 is Orc, which the sort shows second, so the view index is 1 while the
			// model index stays 0.
			table.setSelectedModelRow(0);
			assertEquals(1, table.getSelectedRow());
			assertEquals(0, table.getSelectedModelRow());

			// Assigning a new list keeps the sorting status: Yeti 12 is shown before Rat 1
			// although the list holds Rat first.
			model.assignList(new ArrayList<>(List.of(row("Rat", 1), row("Yeti", 12))));
			assertEquals(List.of("Yeti", "Rat"), column(table, 0));
			return null;
		});
	}

	@Test
	void filteredRowsShowInListOrderWhenTheModelDropsTheSort() throws Exception {
		onEdt(() -> {
			AbstractTableModelBackedByFilteredList<Object[]> model = new AbstractTableModelBackedByFilteredList<>() {
				public String[] declareColumns() {
					return new String[] { "Name", "Level" };
				}

				public Object resolveValue(Object[] row, int column) {
					return row[column];
				}

				protected boolean acceptsFilter(Object[] row, String filter) {
					return ((String) row[0]).toLowerCase().contains(filter.toLowerCase());
				}

				// Returning false makes a filter change drop the current sort, which the
				// assertions below rely on.
				protected boolean retainPreviouslySortedOrder() {
					return false;
				}
			};
			MultiSortTable table = LAF.Table.common();
			table.setModel(model);
			model.assignList(new ArrayList<>(List.of(row("Orc", 10), row("Bat", 3), row("Gnoll", 9))));
			table.setSortingStatus(0, 1);
			assertEquals(List.of("Bat", "Gnoll", "Orc"), column(table, 0));

			// "O" matches Orc and Gnoll, ignoring case, but not Bat. With the sort dropped, they
			// appear in list order, Orc before Gnoll.
			model.recognizeFilter("O");
			assertFalse(table.isSorting());
			assertEquals(List.of("Orc", "Gnoll"), column(table, 0));
			// accessRow indexes the filtered rows, where Gnoll is second, while accessList still
			// holds all three unfiltered rows.
			assertEquals("Gnoll", model.accessRow(1)[0]);
			assertEquals(3, model.accessList().size());
			return null;
		});
	}

	@Test
	void verticalFlowStacksVisibleChildrenWithinGapsAndInsets() throws Exception {
		onEdt(() -> {
			JPanel panel = new JPanel(new VerticalFlowLayout());
			panel.setBorder(new EmptyBorder(1, 2, 3, 4));
			JLabel a = sized(50, 20), hidden = sized(60, 99), b = sized(80, 30);
			hidden.setVisible(false);
			panel.add(a);
			panel.add(hidden);
			panel.add(b);
			// Width is the widest visible child, 80, plus 10 of gaps and the border's left 2 and
			// right 4. Height is 20 and 30, one gap of 5 between them, 10 of outer gaps, and the
			// border's top 1 and bottom 3. The hidden label's 99 counts nowhere.
			assertEquals(new Dimension(80 + 10 + 6, 20 + 30 + 5 + 10 + 4), panel.getPreferredSize());
			panel.setSize(200, 300);
			panel.doLayout();
			// x is the left inset 2 plus a gap of 5, and y is the top inset 1 plus 5. The width
			// 184 is 200 less 6 of insets and 10 of gaps, so the children are stretched across.
			assertEquals(new Rectangle(7, 6, 184, 20), a.getBounds());
			// b starts below a: 6, plus a's height 20, plus one gap of 5, gives 31.
			assertEquals(new Rectangle(7, 31, 184, 30), b.getBounds());

			// middle, unfilled, as the smart colour label lays out its lines
			JPanel middle = new JPanel(new VerticalFlowLayout(VerticalFlowLayout.MIDDLE, 0, 0, false, false));
			middle.add(a);
			middle.add(b);
			middle.setSize(100, 100);
			middle.doLayout();
			// With no gaps, the 50 pixels of content sit centred in 100 and start at 25. Each
			// child keeps its preferred width instead of being stretched.
			assertEquals(new Rectangle(0, 25, 50, 20), a.getBounds());
			assertEquals(new Rectangle(0, 45, 80, 30), b.getBounds());
			return null;
		});
	}

	private static JLabel sized(int w, int h) {
		JLabel label = new JLabel();
		label.setPreferredSize(new Dimension(w, h));
		return label;
	}

	@Test
	@Timeout(30)
	void runSafeWaitRunsOnTheFxThreadAndBlockerRegionLiftsAfterItsTasks() throws Exception {
		// Keeps the JavaFX runtime alive when its last window closes. Creating a JFXPanel on the
		// event thread starts the toolkit before any runSafeWait.
		Platform.setImplicitExit(false);
		SwingUtilities.invokeAndWait(JFXPanel::new);
		boolean[] ran = new boolean[3];
		JFXThread.runSafeWait(() -> {
			ran[0] = Platform.isFxApplicationThread();
			// nested on the JavaFX thread it runs inline instead of waiting for itself
			JFXThread.runSafeWait(() -> ran[1] = Platform.isFxApplicationThread());
		});
		assertTrue(ran[0] && ran[1]);
		// The exception thrown inside the runnable does not reach the caller, since the test
		// carries on past this call.
		JFXThread.runSafeWait(() -> {
			throw new IllegalStateException("logged, not thrown");
		});

		Label content = new Label("library");
		BlockerRegion[] region = new BlockerRegion[1];
		JFXThread.runSafeWait(() -> region[0] = new BlockerRegion(content));
		// Both tasks are bound to the same region: one fails when its latch opens, the other ends
		// normally. The region must stay blocked until both are done.
		CountDownLatch failing = new CountDownLatch(1), ending = new CountDownLatch(1);
		region[0].bindTo(new Waiting(failing, true));
		region[0].bindTo(new Waiting(ending, false));
		await(() -> region[0].isBlocked() && content.isDisabled());
		failing.countDown();
		// The pause gives the failed task time to end before the check that the region has not
		// lifted early.
		Thread.sleep(300);
		assertTrue(region[0].isBlocked(), "the other task still runs");
		ending.countDown();
		await(() -> !region[0].isBlocked() && !content.isDisabled());
	}

	/**
	 * A blocker task that parks on a latch, so the test decides when it ends, and then either
	 * returns or throws.
	 */
	private static final class Waiting extends BlockerTask {
		private final CountDownLatch _gate;
		private final boolean _fails;

		private Waiting(CountDownLatch gate, boolean fails) {
			_gate = gate;
			_fails = fails;
		}

		@Override
		protected void performTask() {
			try {
				// An interrupt ends the task quietly, so only an opened latch reaches the throw
				// below.
				_gate.await();
			} catch (InterruptedException ie) {
				return;
			}
			if (_fails)
				throw new IllegalStateException("task failed");
		}
	}

	@Test
	@Timeout(30)
	void blockablePanelBlocksWhileItsTaskRunsAndLiftsWhenItFails() throws Exception {
		BlockablePanel panel = onEdt(() -> new BlockablePanel(new JLabel("export")));
		CountDownLatch gate = new CountDownLatch(1);
		// The task waits on the gate and then throws. The panel must block while it runs and lift
		// even though the work ends in an exception.
		new BlockingTask("t1-export", "Exporting", panel, false) {
			@Override
			protected void work() {
				try {
					gate.await();
				} catch (InterruptedException ie) {
					return;
				}
				throw new IllegalStateException("export failed");
			}
		}.startThread();
		// isBlocking is read on the event thread through onEdt, polled until it turns true and
		// afterwards until it turns false.
		await(() -> onEdt(panel::isBlocking));
		gate.countDown();
		await(() -> !onEdt(panel::isBlocking));
	}

	@Test
	void nestedListSetToOverlappingContentLeavesItsNewContentInTheContainingList() {
		ObservableList<String> containing = FXCollections.observableArrayList("top");
		ObservableList<String> nested = FXCollections.observableArrayList("a", "b");
		new NestedObservableListBroker<>(containing, nested);
		// "b" is in both the old and the new content. The containing list must end with exactly b
		// and c after top, neither keeping a nor doubling b.
		nested.setAll("b", "c");
		assertEquals(List.of("top", "b", "c"), containing);
	}

	@Test
	@Timeout(30)
	void colourChosenInTheInlinePickerIsTheColourTheWrapReports() throws Exception {
		Platform.setImplicitExit(false);
		SwingUtilities.invokeAndWait(JFXPanel::new);
		Color chosen = Color.rgb(10, 200, 30);
		Color[] peeked = new Color[1];
		JFXThread.runSafeWait(() -> {
			JFXColorChooserWrap wrap = new JFXColorChooserWrap("Light", java.awt.Color.BLUE, java.awt.Color.WHITE, null);
			((ColorPicker) wrap.peekNode().lookup(".color-picker")).setValue(chosen);
			peeked[0] = wrap.peekJFXColor();
		});
		assertEquals(chosen, peeked[0]);
	}

	@Test
	@Timeout(60)
	void linkClickedOnAPageSetToRedirectGoesToTheRedirectAndThePageStays() throws Exception {
		Platform.setImplicitExit(false);
		SwingUtilities.invokeAndWait(JFXPanel::new);
		File page = new File(dir, "page.html");
		Files.writeString(new File(dir, "next.html").toPath(), "<html><body>next</body></html>");
		Files.writeString(page.toPath(), "<html><body><a id='go' href='next.html'>next</a></body></html>");
		List<String> redirected = new CopyOnWriteArrayList<>();
		CountDownLatch loaded = new CountDownLatch(1);
		WebView[] view = new WebView[1];
		JFXThread.runSafeWait(() -> {
			view[0] = new WebView();
			// The override records each URL it is handed and returns a nested empty Optional. The
			// test expects it to be reached once while the view stays on page.html.
			JFXWebCommon.redirectHyperlinksToOS(view[0], new WebEngineOverride(url -> {
				redirected.add(url);
				return Optional.of(Optional.empty());
			}));
			// The latch opens on SUCCEEDED, so the click happens only after the page and its link
			// have loaded.
			view[0].getEngine().getLoadWorker().stateProperty().addListener((obs, old, neo) -> {
				if (neo == Worker.State.SUCCEEDED)
					loaded.countDown();
			});
			view[0].getEngine().load(page.toURI().toString());
		});
		loaded.await();
		String[] location = new String[1];
		JFXThread.runSafeWait(() -> view[0].getEngine().executeScript("document.getElementById('go').click()"));
		// The location is read in a later call than the click, and it must still be page.html.
		JFXThread.runSafeWait(() -> location[0] = view[0].getEngine().getLocation());
		assertEquals(1, redirected.size());
		assertTrue(redirected.get(0).endsWith("/next.html"), redirected.get(0));
		assertTrue(location[0].endsWith("/page.html"), location[0]);
	}
}
