/*
 * Dialog panel for choosing a new license type: a full license with a chosen number of guest
 * seats, or a player license. declareCommand turns whichever radio button is selected into a
 * product and returns that product's command for the given user.
 */
package com.calsatro.d20.common.live.content.license;

import com.calsatro.d20.LAF;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.lf.D20OKCancelReadyPanel;
import com.calsatro.d20.common.live.content.product.FullLicenseProduct;
import com.calsatro.d20.common.live.content.product.LiveCommandProduct;
import com.calsatro.d20.common.live.content.product.LiveProductCommandException;
import com.calsatro.d20.common.live.content.product.PlayerLicenseProduct;

import java.awt.GridLayout;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JRadioButton;

final class CreateLicenseWRP extends D20OKCancelReadyPanel {
	private final JRadioButton _radioFull = LAF.Radio.common("Full License");
	private final JRadioButton _radioPlayer = LAF.Radio.common("Player License");
	private final JComboBox _comboSeats;
	
	CreateLicenseWRP() {
		ButtonGroup group = new ButtonGroup();
		group.add(_radioFull);
		group.add(_radioPlayer);
		// The two radios share a group, so exactly one is selected at a time; Full is the default.
		_radioFull.setSelected(true);
		
		_comboSeats = D20LF.Spcl.combo(guestSeatChoices());
		JComponent areaFull = Box.createHorizontalBox();
		areaFull.add(_radioFull);
		areaFull.add(LAF.Label.common(" +"));
		areaFull.add(_comboSeats);
		
		setBorder(D20LF.Brdr.padded(4));
		setLayout(new GridLayout(2, 1));
		add(areaFull);
		add(_radioPlayer);
	}
	
	/**
	 * Builds the seat choices 2 to 32 inclusive, which is 31 entries; index 0 holds 2 and index 30
	 * holds 32.
	 */
	static Integer[] guestSeatChoices() {
		final int min = 2;
		final int max = 32;
		Integer[] choices = new Integer[max - min + 1];
		for(int i = 0; i < choices.length; i++)
			choices[i] = i + min;
		return choices;
	}

	static int extractGuestSeats(JComboBox combo) {
		// The combo is filled from guestSeatChoices, so its selected item is an Integer.
		int guestSeats = ((Integer) combo.getSelectedItem()).intValue();
		return guestSeats;
	}
	
	String declareCommand(UserRecord record) throws LiveProductCommandException {
		LiveCommandProduct product;
		if( _radioFull.isSelected() ) {
			// Seats are read only for a full license; a player license carries none.
			int guestSeats = extractGuestSeats(_comboSeats);
			product = new FullLicenseProduct(guestSeats);
		} else {
			product = new PlayerLicenseProduct();
		}
		return product.declareCommand(record);
	}

	@Override
	public String getTitle() {
		return "Create License";
	}
}
