/*
 * Drives two game-master dialogs on the shared app the way a user would. The first test makes a
 * map from a blank 260 by 140 image and checks the stored map's size, grid colour, floor footprint
 * and floor image. The second opens the manage-images wizard on a category that has no folder and
 * checks that it will not finish. Both tests show the dialogs from the event thread, poll with
 * short sleeps, and dispose any dialog that would block the run.
 */
package com.calsatro.d20.dm.console;

import static org.junit.jupiter.api.Assertions.*;

import com.calsatro.d20.common.map.scaling.AutoScalingImage;
import com.calsatro.d20.dm.DM;
import com.calsatro.d20.dm.TestJudge;
import com.calsatro.d20.dm.map.DMMapModel;
import com.calsatro.d20.dm.map.StoredMapReference;
import com.calsatro.d20.dm.options.D20PreferenceModel_CreateMap;
import com.calsatro.d20.dm.res.ManageResImagesWizard;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.image.BufferedImage;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/** A map made over an image, as the map library's New > From File makes it, lands in the library with its grid. */
class ImageMapTest {

	/**
	 * Searches the app's stored maps one by one for the module name. It returns null until a map
	 * of that module is stored, which the polling loop below relies on.
	 */
	static StoredMapReference stored(DM dm, String module) throws Exception {
		for (StoredMapReference ref : dm.accessStoredMaps())
			if (module.equals(ref.getMapModuleName()))
				return ref;
		return null;
	}

	@Test
	@Timeout(60)
	void imageMapStoredWithWholeSquaresAndItsGrid() throws Exception {
		DM dm = TestJudge.get();
		// The create dialog's fields start from these preferences, so setting them here is how the
		// test fills the dialog in. They stay changed on the shared app for later tests.
		D20PreferenceModel_CreateMap last = dm.accessPreferences().accessCreateMap(); // the dialog starts from the last map made
		last.setModule("Scans");
		last.setPixelsPerSquare(50);
		last.setColorGrid(Color.ORANGE);
		// At 50 pixels a square, 260 by 140 pixels holds 5.2 by 2.8 squares. The assertions below
		// expect 5 by 2.
		CreateImageBasedMapWRP wrp = new CreateImageBasedMapWRP(dm, new BufferedImage(260, 140, BufferedImage.TYPE_INT_RGB), CreateMapWRP.TOGGLE_FILE);
		// invokeLater keeps the test thread free to poll, even if showDialog does not return until
		// the dialog closes.
		SwingUtilities.invokeLater(() -> wrp.showDialog(dm.accessFrame()));
		while (!wrp.isShowing())
			Thread.sleep(50);
		// OK is clicked on the event thread, and the test waits for it. This only happens once
		// isShowing is true.
		SwingUtilities.invokeAndWait(wrp::doClick_OK);

		StoredMapReference ref;
		// Creation can finish after OK returns, so the test polls for the stored map.
		while (null == (ref = stored(dm, "Scans"))) // then the question whether to open it: left unanswered
			Thread.sleep(50);
		// Tries up to 100 times at 50 ms, about five seconds. The loop ends as soon as
		// closeQuestion disposes the question, and the test goes on even if it never showed.
		for (int i = 0; i < 100 && closeQuestion(); i++)
			Thread.sleep(50);

		DMMapModel map = ref.accessObject();
		assertEquals(D20PreferenceModel_CreateMap.NEW_NAME, map.getName());
		// 260 / 50 = 5.2 and 140 / 50 = 2.8, which come out as 5 by 2.
		assertEquals(new Dimension(5, 2), map.getSize()); // the part squares at the right and bottom are left off
		assertEquals(Color.ORANGE, map.getGridColor());
		AutoScalingImage floor = map.accessBundle_AutoScalingImage().accessBundle().get(0);
		// The floor image covers the whole map, starting at square (0, 0).
		assertEquals(new Rectangle(0, 0, 5, 2), floor.getFootprint());
		Image image = dm.accessImageProvider().getFloorImage(floor.getID());
		// 5 squares × 50 = 250 pixels wide and 2 × 50 = 100 pixels high, so only the whole squares
		// remain.
		assertEquals(250, image.getWidth(null)); // 50 pixels a square: the grid lies on the image's own
		assertEquals(100, image.getHeight(null));
	}

	/** Closes the open-it-now question once it shows; true while it has not shown yet. */
	static boolean closeQuestion() throws Exception {
		// A one-element array lets the lambda run on the event thread hand its result back to this
		// thread.
		boolean[] waiting = { true };
		SwingUtilities.invokeAndWait(() -> {
			for (Window window : Window.getWindows())
				if (window instanceof JDialog && window.isShowing() && "Please Confirm".equals(((JDialog) window).getTitle())) {
					window.dispose();
					waiting[0] = false;
				}
		});
		return waiting[0];
	}

	/** The manage-images wizard of a category whose listing cannot be read refuses Finish, so none of its images is taken as removed. */
	@Test
	@Timeout(60)
	void imagesWizardWithAnUnreadListingDoesNotFinish() throws Exception {
		DM dm = TestJudge.get();
		ManageResImagesWizard[] wizard = { null };
		// wizard[0] stays null until the constructor has run on the event thread.
		SwingUtilities.invokeLater(() -> wizard[0] = new ManageResImagesWizard(dm, "Portraits")); // no such folder yet: the listing fails
		// The non-short-circuit | calls closeErrors on every pass, even while the wizard is still
		// null, so an error raised during construction is disposed. The loop exits once the wizard
		// exists and a pass finds no dialog to close.
		while (null == wizard[0] | closeErrors())
			Thread.sleep(50);
		// Sent with invokeLater, so a dialog raised by Finish cannot hold the test thread.
		SwingUtilities.invokeLater(wizard[0]::doClickNext); // Finish
		// Gives about three seconds, closing any error that Finish raises, so that a wizard which
		// did finish would have time to report it.
		for (int i = 0; i < 60 && !wizard[0].isFinished(); i++) {
			closeErrors();
			Thread.sleep(50);
		}
		assertFalse(wizard[0].isFinished());
	}

	/** Closes the error dialogs shown; true when there was one. */
	static boolean closeErrors() throws Exception {
		// Disposes every showing JDialog whatever its title, so it is only called while no dialog
		// the test needs is open.
		boolean[] closed = { false };
		SwingUtilities.invokeAndWait(() -> {
			for (Window window : Window.getWindows())
				if (window instanceof JDialog && window.isShowing()) {
					window.dispose();
					closed[0] = true;
				}
		});
		return closed[0];
	}
}
