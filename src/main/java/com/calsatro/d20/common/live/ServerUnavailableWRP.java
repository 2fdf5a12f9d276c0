/*
 * Error dialog for a LiveConnectionException that shows the exception's collapsed message with the
 * title "Communication Error" and adds a white area below the message.
 */
package com.calsatro.d20.common.live;

import com.calsatro.common.ObjectLibrary;
import com.calsatro.d20.LAF;
import com.calsatro.d20.common.D20LF;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.JComponent;

public class ServerUnavailableWRP extends D20LF.Dlg.ErrorDialog {

	private static final String STATUS_URL = "https://status.example/siteStatusApp.php";

	public ServerUnavailableWRP(LiveConnectionException lce) {
		super(ObjectLibrary.buildCollapsedExceptionMessage(lce));

		final JComponent area = LAF.Area.color(Color.WHITE);

		final JComponent areaPad = LAF.Area.clear();
		// Adds 4 px of top padding to separate the white area from the message above it.
		areaPad.setBorder(D20LF.Brdr.padded(4, 0, 0, 0));
		areaPad.add(area);

		add(areaPad, BorderLayout.SOUTH);
	}

	@Override
	public String getTitle() {
		return "Communication Error";
	}
}
