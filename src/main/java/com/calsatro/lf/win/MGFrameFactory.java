/*
 * Builds titled, packed frames around given content without showing them; prepFrame applies the
 * same default-button, Escape-button and focus rules as the dialog factory.
 */
package com.calsatro.lf.win;

import java.awt.Component;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;

public class MGFrameFactory
	{
	/**
	 * Prevent external instantiation.
	 */
	private MGFrameFactory()
		{}

	static private void prepFrame(JFrame frame, JButton defaultButton,
			JButton cancelButton, JComponent initialFocus)
		{
		if(defaultButton != null)
			frame.getRootPane().setDefaultButton(defaultButton);
		if(cancelButton != null)
			MGWinUtil.setEscapeButton(frame, cancelButton);
		if(initialFocus == null)
			{
			if(defaultButton != null)
				defaultButton.requestFocus();
			}
		else
			initialFocus.requestFocus();
		}
	
	/**
	 * Content is added before pack so the frame is sized to it; the caller positions and shows the
	 * frame.
	 */
	public static JFrame buildFrame(String title, boolean resizable, Component content)
		{
		JFrame frame = new JFrame();
		frame.setTitle(title);
		frame.getContentPane().add(content);
		frame.setResizable(resizable);
		frame.pack();
		return frame;
		}
	}
