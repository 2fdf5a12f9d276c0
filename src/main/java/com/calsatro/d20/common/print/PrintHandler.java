/*
 * Static helper that sends one Swing component to a printer as a single page, through a PrinterJob
 * and the private SheetPrintable.
 */
package com.calsatro.d20.common.print;

import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.creature.CreatureTemplate;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;

/**
 * Prints a creature sheet as shown on screen, scaled down to fit one page. The class cannot be
 * instantiated.
 */
public class PrintHandler {

	private PrintHandler() {
	}

	/**
	 * Asks for a printer and prints the sheet; cancelling prints nothing, and a failure is shown
	 * over the sheet.
	 */
	public static void print(final Component sheet, AbstractApp app, CreatureTemplate template) {
		final PrinterJob job = PrinterJob.getPrinterJob();
		// A null template prints under the generic job name.
		job.setJobName(null != template ? template.getName() : "Creature");
		job.setPrintable(new SheetPrintable(sheet));
		try {
			// printDialog returns false on cancel, so nothing is printed.
			if (job.printDialog())
				job.print();
		} catch (PrinterException pe) {
			D20LF.Dlg.showError(sheet, "Failed to print the creature", pe);
		}
	}

	private static class SheetPrintable implements Printable {
		private final Component _sheet;

		SheetPrintable(Component sheet) {
			_sheet = sheet;
		}

		@Override
		public int print(Graphics g, PageFormat pf, int pageIndex) {
			if (pageIndex > 0)
				return NO_SUCH_PAGE;
			final Graphics2D g2 = (Graphics2D) g;
			g2.translate(pf.getImageableX(), pf.getImageableY());
			// Shrinks to fit but never enlarges: an imageable area of 468 × 648 and a 936 × 600
			// sheet give min(0.5, 1.08) = 0.5. Math.max(1, …) keeps a zero-sized sheet from
			// dividing by zero.
			final double scale = Math.min(1.0, Math.min(pf.getImageableWidth() / Math.max(1, _sheet.getWidth()),
					pf.getImageableHeight() / Math.max(1, _sheet.getHeight())));
			g2.scale(scale, scale);
			_sheet.printAll(g2);
			return PAGE_EXISTS;
		}
	}
}
