/*
 * Shows an image in one of two modes, switched by a checkbox: a zoom panel that draws the image
 * scaled by _zoom percent and shifted by _offset, or a scroll pane that shows it at natural size.
 * Dragging in the zoom panel adds to _offset, the wheel and buttons step _zoom, and each change is
 * followed by a repaint and a refresh of the percentage label. Zoom mode is entered through
 * invokeLater, so bestFit runs after the constructor returns and after swapArea has validated the
 * new panel.
 */
package com.calsatro.d20.common.handout;

import com.calsatro.d20.LAF;
import com.calsatro.d20.common.D20LF;
import com.calsatro.lf.event.ButtonRepeater;
import com.sengent.jadvanced.panel.PanelFactory;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

final class ImageViewPane extends JComponent
{
	private final ImageIcon _icon;

	private JComponent _area;

	private JLabel _labelZoom;

	private ZoomPanel _areaZoom;

	private JComponent _areaZoomControls;

	/**
	 * Zoom percentage, at most <b>200</b>
	 */
	private int _zoom;

	/**
	 * Pixel shift of the image centre from the panel centre; Dragger adds to it, while Recenter
	 * and bestFit reset it to 0,0.
	 */
	private final Point _offset;

	ImageViewPane(ImageIcon img)
	{
		_icon = img;
		
		_zoom = 100;
		_offset = new Point(0, 0);
		
		buildContent();

		SwingUtilities.invokeLater(new Runnable(){

			@Override
			public void run()
			{
				enterZoomMode();
			}});
	}

	private void buildContent()
	{
		_area = PanelFactory.newClearPanel();

		setLayout(new BorderLayout());
		add(buildContent_Console(), BorderLayout.NORTH);
		add(_area, BorderLayout.CENTER);
	}

	private JComponent buildContent_Console()
	{
		_labelZoom = D20LF.L.labelCommon("");
		_labelZoom.setForeground(D20LF.C.onBlack());

		JCheckBox check = D20LF.Bttn.check(new SelectZoomModeAction());
		check.setForeground(D20LF.C.onBlack());
		// Starts selected to match the zoom mode entered from the constructor.
		check.setSelected(true);
		
		_areaZoomControls = LAF.Area.clear(new FlowLayout(FlowLayout.LEFT));
		
		class BestFitAction extends AbstractAction
		{
			BestFitAction()
			{super("Best Fit"); }

			@Override
			public void actionPerformed(ActionEvent e)
			{bestFit();}
		}

		class ActualSizeAction extends AbstractAction
		{
			ActualSizeAction()
			{super("Actual Size"); }

			@Override
			public void actionPerformed(ActionEvent e)
			{
				_zoom = 100;
				updateZoom();
				repaint();
			}
		}

		class RecenterAction extends AbstractAction
		{
			RecenterAction()
			{super("Recenter"); }

			@Override
			public void actionPerformed(ActionEvent e)
			{
				_offset.x = 0;
				_offset.y = 0;
				repaint();
			}
		}

		class ZoomInAction extends AbstractAction
		{
			ZoomInAction()
			{super("Zoom In"); }

			@Override
			public void actionPerformed(ActionEvent e)
			{
				zoomIn();
				repaint();
				updateZoom();
			}
		}

		class ZoomOutAction extends AbstractAction
		{
			ZoomOutAction()
			{super("Zoom Out"); }

			@Override
			public void actionPerformed(ActionEvent e)
			{
				zoomOut();
				repaint();
				updateZoom();
			}
		}
		
		Action[] actions = new Action[]{
				new BestFitAction(),
				new ActualSizeAction(),
				new RecenterAction(),
				new ZoomInAction(),
				new ZoomOutAction(),
		};

		for(Action action:actions)
			_areaZoomControls.add(ButtonRepeater.bind(LAF.Button.commonSmall(action)));

		_areaZoomControls.add(_labelZoom);

		JComponent commandPanel = LAF.Area.clear();
		commandPanel.add(check, BorderLayout.WEST);
		commandPanel.add(D20LF.Pnl.adjustable(_areaZoomControls), BorderLayout.CENTER);
		return commandPanel;
	}

	/**
	 * Picks the largest percentage that fits the whole image, capped at 100 so small images are
	 * never enlarged; e.g. an 800x600 image in a 400x400 panel gives ratios 0.5 and 0.667, so
	 * _zoom becomes 50. Needs _areaZoom to be set, which holds only in zoom mode.
	 */
	private void bestFit()
	{
		int wi = _icon.getIconWidth();
		int hi = _icon.getIconHeight();

		Dimension size = _areaZoom.getSize();
		int ws = size.width;
		int hs = size.height;

		double ratioW = (double) ws / (double) wi;
		double ratioH = (double) hs / (double) hi;
		double ratio = Math.min(ratioW, ratioH);

		// The cast truncates, so 0.678 becomes 67 and is not snapped to a multiple of 10 until the
		// next zoom step.
		_zoom = Math.min(100, (int) (ratio * 100));
		
		updateZoom();
		
		_offset.x = 0;
		_offset.y = 0;
		repaint();
	}

	private void swapArea(JComponent content)
	{
		_area.removeAll();
		_area.add(content, BorderLayout.CENTER);

		_area.validate();
		_area.repaint();
	}

	private void enterZoomMode()
	{
		swapArea(_areaZoom = new ZoomPanel());
		_areaZoomControls.setVisible(true);

		bestFit();
	}

	private void enterScrollMode()
	{
		// Scroll mode has no zoom panel; the zoom controls are hidden below, so Best Fit cannot be
		// clicked here.
		_areaZoom = null;

		JLabel label = new JLabel(_icon);

		JScrollPane sPane = LAF.Area.sPane(label, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);

		swapArea(sPane);
		_areaZoomControls.setVisible(false);
	}

	/**
	 * Steps down then floors to a multiple of 10, never below 10; e.g. 57 gives 47 and then 40,
	 * and 15 gives 5 and then 10.
	 */
	private void zoomOut()
	{
		_zoom -= 10;

		if (_zoom < 10)
			_zoom = 10;
		else
			_zoom = (_zoom / 10) * 10;
	}

	/**
	 * Steps up then floors to a multiple of 10, capped at 200; e.g. 47 gives 57 and then 50, and
	 * 195 gives 205 and then 200.
	 */
	private void zoomIn()
	{
		_zoom += 10;

		if (_zoom > 200)
			_zoom = 200;
		else
			_zoom = (_zoom / 10) * 10;
	}

	private void updateZoom()
	{_labelZoom.setText(Integer.toString(_zoom) + "%");}

	private class ZoomPanel extends JComponent
	{
		private ZoomPanel()
		{
			Dragger dragger = new Dragger();
			addMouseListener(dragger);
			addMouseMotionListener(dragger);

			addMouseWheelListener(new Zoomer());

			updateZoom();

			setCursor(new Cursor(Cursor.MOVE_CURSOR));
		}

		private class Zoomer implements MouseWheelListener
		{
			@Override
			public void mouseWheelMoved(MouseWheelEvent event)
			{
				int zoom = event.getWheelRotation();

				// A positive rotation zooms out; a negative or zero rotation zooms in.
				if (zoom > 0)
					zoomOut();
				else
					zoomIn();

				repaint();

				updateZoom();
			}
		}

		private class Dragger extends MouseAdapter
		{
			private Point _lastAt = null;

			@Override
			public void mouseDragged(MouseEvent me)
			{
				Point at = me.getPoint();

				// _lastAt is set by mousePressed, so each drag event adds only the movement since
				// the previous event.
				int dX = at.x - _lastAt.x;
				int dY = at.y - _lastAt.y;

				_offset.x += dX;
				_offset.y += dY;

				repaint();

				_lastAt = at;
			}

			@Override
			public void mousePressed(MouseEvent me)
			{_lastAt = me.getPoint();}

			@Override
			public void mouseReleased(MouseEvent me)
			{_lastAt = null;}
		}

		@Override
		protected void paintComponent(Graphics g)
		{
			super.paintComponent(g);

			Dimension size = getSize();
			double ratio = (double) _zoom / (double) 100;

			// source
			int actualW = _icon.getIconWidth();
			int actualH = _icon.getIconHeight();
			
			// destination
			int scaledW = (int) (actualW * ratio);
			int scaledH = (int) (actualH * ratio);
			
			// destination bounds
			int dx1 = _offset.x + (size.width / 2) - (scaledW / 2);
			int dy1 = _offset.y + (size.height / 2) - (scaledH / 2);
			int dx2 = dx1+scaledW;
			int dy2 = dy1+scaledH;
			
			// Scales the whole source rectangle into the destination bounds, with this panel as
			// the image observer.
			g.drawImage(_icon.getImage(), dx1, dy1, dx2, dy2, 0, 0, actualW, actualH, this);
		}
	}

	private class SelectZoomModeAction extends AbstractAction
	{
		private SelectZoomModeAction()
		{super("Zoom Mode"); }

		@Override
		public void actionPerformed(ActionEvent ae)
		{
			// The action is only attached to the zoom-mode checkbox, so the source is cast to it.
			boolean selected = ((JCheckBox) ae.getSource()).isSelected();

			if (selected)
				enterZoomMode();
			else
				enterScrollMode();
		}
	}
}
