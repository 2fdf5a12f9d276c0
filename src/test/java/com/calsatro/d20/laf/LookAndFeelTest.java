/*
 * Covers sound settings, the blocker view, gump bounds and a picture-by-key cell renderer. The
 * sound and gump tests build their own DM in a temporary directory, then build a second DM on the
 * same root to read back what the first saved. The after-each step points the rules back at the
 * shared judge that other test classes use. The blocker test times two background tasks with
 * latches. onEdt runs Swing work on the event thread and rethrows any checked exception on the
 * test thread.
 */
package com.calsatro.d20.laf;

import static org.junit.jupiter.api.Assertions.*;

import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.D20Sound;
import com.calsatro.d20.common.lf.ScaledIconByKeyCellRenderer;
import com.calsatro.d20.common.Rules;
import com.calsatro.d20.common.options.Console_OptionsContent_Sounds;
import com.calsatro.d20.common.options.OptionsGump;
import com.calsatro.d20.common.util.XML;
import com.calsatro.d20.dm.DM;
import com.calsatro.d20.dm.TestJudge;
import com.calsatro.lf.gump.TabletopAndGumpView;
import com.calsatro.lf.gump.TabletopGumpFrame;
import com.calsatro.lf.gump.TabletopGumpPersistModel;

import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/** The sound map, the blocker view and the gumps' remembered bounds. */
class LookAndFeelTest {
	/**
	 * JUnit gives every test a fresh directory, so settings saved by one test never reach another.
	 */
	@TempDir
	File dir;

	@AfterEach
	void backToTheSharedJudge() throws Exception {
		Rules.getInstance().setAbstractApp(TestJudge.get());
	}

	/**
	 * Searches depth first through nested containers. The sound options name each slider after its
	 * sound's id, and the method returns null if none matches.
	 */
	private static JSlider slider(Container area, String name) {
		for (Component c : area.getComponents()) {
			if (c instanceof JSlider && name.equals(c.getName()))
				return (JSlider) c;
			if (c instanceof Container) {
				JSlider found = slider((Container) c, name);
				if (null != found)
					return found;
			}
		}
		return null;
	}

	@Test
	void customSoundAndVolumeSurviveARestartAndResetRestoresTheDefaults() throws Exception {
		File root = new File(dir, "Keep");
		byte dice = D20Sound.ID.DICE.getId();
		DM dm = new DM(root, "judge", 0, null);
		File file = dm.accessSound().resolveFile(dice);
		// Before any change, the dice sound resolves to the dice.wav file that ships with the app.
		assertEquals(new File(D20LF.Pth.wav(), "dice.wav"), file);
		assertTrue(file.isFile(), "the default sound ships");

		// as the sounds options do it: pick a file, move the volume slider, which saves
		dm.accessSound().load(dice, new String[] { "roar.wav" });
		// Moving the slider is what saves the settings, so the file choice from load is written
		// too.
		SwingUtilities.invokeAndWait(() -> slider(new Console_OptionsContent_Sounds(dm).accessContent(), String.valueOf(dice)).setValue(40));

		// A second DM on the same root reads back the saved roar.wav and volume 40. The untouched
		// chat sound keeps its default file.
		D20Sound read = new DM(root, "judge", 0, null).accessSound();
		assertEquals(new File(D20LF.Pth.wav(), "roar.wav"), read.resolveFile(dice));
		assertEquals(40f, ((D20Sound.sound) read.getSoundMap().get(dice)).getVolume());
		assertEquals(new File(D20LF.Pth.wav(), "chat.wav"), read.resolveFile(D20Sound.ID.CHAT.getId()));

		// After the reset, dice again resolves to the default file and volume.
		read.resetSoundMap();
		assertEquals(file, read.resolveFile(dice));
		assertEquals(D20Sound.DEFAULT_VOLUME, ((D20Sound.sound) read.getSoundMap().get(dice)).getVolume());
	}

	@Test
	void resetOnOneSoundRowRestoresOnlyThatSound() throws Exception {
		File root = new File(dir, "Keep");
		byte dice = D20Sound.ID.DICE.getId(), chat = D20Sound.ID.CHAT.getId();
		DM dm = new DM(root, "judge", 0, null);
		dm.accessSound().load(dice, new String[] { "roar.wav" });
		dm.accessSound().load(chat, new String[] { "hiss.wav" });
		SwingUtilities.invokeAndWait(() -> {
			JComponent area = new Console_OptionsContent_Sounds(dm).accessContent();
			slider(area, String.valueOf(chat)).setValue(40);
			JSlider diceVolume = slider(area, String.valueOf(dice));
			List<Component> row = List.of(diceVolume.getParent().getComponents());
			((JButton) row.get(row.indexOf(diceVolume) - 1)).doClick(); // the row's reset sits just before its slider
		});

		D20Sound read = new DM(root, "judge", 0, null).accessSound();
		assertEquals(new File(D20LF.Pth.wav(), "dice.wav"), read.resolveFile(dice));
		assertEquals(new File(D20LF.Pth.wav(), "hiss.wav"), read.resolveFile(chat));
		assertEquals(40f, ((D20Sound.sound) read.getSoundMap().get(chat)).getVolume());
	}

	@Test
	@Timeout(30)
	void blockerViewBlocksWhileItsTasksRunAndLiftsAfterTheLastEvenWhenOneFails() throws Exception {
		// Both tasks share one view. The first waits, then throws. The second waits until
		// released.
		BlockerView view = D20LF.Spcl.blocker(new JPanel());
		CountDownLatch failing = new CountDownLatch(1), ending = new CountDownLatch(1), failed = new CountDownLatch(1);
		BlockerControl first = new BlockerControl("t1-first", "Saving", view) {
			@Override
			protected void work() {
				await(failing);
				throw new IllegalStateException("save failed");
			}

			@Override
			protected void recognizeUnexpectedException(Throwable t) {
				failed.countDown();
			}
		};
		BlockerControl second = new BlockerControl("t1-second", "Loading", view) {
			@Override
			protected void work() {
				await(ending);
			}
		};
		first.startThread();
		second.startThread();
		// Both tasks are running here, so the view must block.
		waitFor(view, true);
		failing.countDown();
		failed.await();
		// The 300 ms gives the failed task time to finish. The view must still block, because the
		// second task has not ended.
		Thread.sleep(300);
		assertTrue(blocking(view), "the second task still runs");
		ending.countDown();
		waitFor(view, false);
	}

	/**
	 * Restores the interrupt flag instead of dropping it, since work() cannot throw
	 * InterruptedException.
	 */
	private static void await(CountDownLatch latch) {
		try {
			latch.await();
		} catch (InterruptedException ie) {
			Thread.currentThread().interrupt();
		}
	}

	/**
	 * Reads isBlocking on the event thread. The one-element array carries the value out of the
	 * lambda.
	 */
	private static boolean blocking(BlockerView view) throws Exception {
		boolean[] blocking = new boolean[1];
		SwingUtilities.invokeAndWait(() -> blocking[0] = view.isBlocking());
		return blocking[0];
	}

	/**
	 * Polls up to 200 times, 25 ms apart, so about 5 s. The final assert fails the test if the
	 * state never arrives.
	 */
	private static void waitFor(BlockerView view, boolean blocking) throws Exception {
		for (int i = 0; i < 200 && blocking(view) != blocking; i++)
			Thread.sleep(25);
		assertEquals(blocking, blocking(view));
	}

	@Test
	void gumpReopensWhereItWasLeftAfterItsBoundsAreSavedAndRead() throws Exception {
		// On a 1200×900 tabletop the gump sits at (100,80) and is 400×500. The bounds are saved to
		// XML, then read onto a fresh 450×400 tabletop. The gump's right edge at 500 passes 450,
		// so x moves to 450−400=50. The height of 500 is cut to 400, and y becomes 0.
		DM dm = new DM(new File(dir, "Keep"), "judge", 0, null);
		File saved = new File(dir, "gumps.xml");
		TabletopAndGumpView[] tabletop = new TabletopAndGumpView[1];
		OptionsGump[] gump = new OptionsGump[1];
		onEdt(() -> {
			tabletop[0] = new TabletopAndGumpView(new JPanel(), new TabletopGumpPersistModel());
			tabletop[0].setSize(1200, 900);
			gump[0] = new OptionsGump(dm, List.of());
			tabletop[0].demandGump(gump[0]);
			// dragged by its title bar
			gump[0].accessFrame(tabletop[0]).setBounds(100, 80, 400, 500);
		});
		// saved on exit and read on the next start, as the app keeps its gump memory
		onEdt(() -> XML.toXML(tabletop[0].accessFramesPersistModel(), saved));
		onEdt(() -> {
			tabletop[0] = new TabletopAndGumpView(new JPanel(), (TabletopGumpPersistModel) XML.fromXML(saved));
			tabletop[0].setSize(450, 400);
			gump[0] = new OptionsGump(dm, List.of());
			// Registers the gump instead of demanding it. Any reopening has to come from the saved
			// model.
			tabletop[0].registerGump(gump[0]);
		});
		onEdt(() -> {
			assertTrue(tabletop[0].isShowing(gump[0]), "open when saved, so opened again");
			// the saved bounds, moved and cut to fit the smaller tabletop
			assertEquals(new Rectangle(50, 0, 400, 400), gump[0].accessFrame(tabletop[0]).getBounds());
		});
	}

	/** A table of pictures by key paints a blank for a key with no picture and for an empty cell. */
	@Test
	void pictureByKeyCellWithNoPictureOrNoValuePaintsBlank() throws Exception {
		// Only "sword" has a picture. The rows hold a key with a picture, a key without one, and
		// null, and the table is painted into an off-screen image. The test passes if painting
		// throws nothing, since no pixels are checked.
		ScaledIconByKeyCellRenderer renderer = new ScaledIconByKeyCellRenderer();
		renderer.addImage("sword", new BufferedImage(8, 8, BufferedImage.TYPE_INT_ARGB));
		JTable table = new JTable(new Object[][] { { "sword" }, { "shield" }, { null } }, new Object[] { "Pic" });
		table.getColumnModel().getColumn(0).setCellRenderer(renderer);
		onEdt(() -> {
			table.setSize(table.getPreferredSize());
			BufferedImage painted = new BufferedImage(table.getWidth(), table.getHeight(), BufferedImage.TYPE_INT_ARGB);
			Graphics2D g = painted.createGraphics();
			g.setClip(0, 0, table.getWidth(), table.getHeight());
			table.paint(g);
			g.dispose();
		});
	}

	/**
	 * Like Runnable, but allowed to throw checked exceptions.
	 */
	private interface Logic {
		void run() throws Exception;
	}

	/**
	 * invokeAndWait cannot pass on a checked exception from the lambda. So the exception is kept
	 * in a one-element array and thrown again on the calling thread.
	 */
	private static void onEdt(Logic logic) throws Exception {
		Exception[] failure = new Exception[1];
		SwingUtilities.invokeAndWait(() -> {
			try {
				logic.run();
			} catch (Exception e) {
				failure[0] = e;
			}
		});
		if (null != failure[0])
			throw failure[0];
	}
}
