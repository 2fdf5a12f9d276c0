/*
 * Final map wizard page. It previews the configured map and lets the wizard finish only once that
 * configuration is valid. A ConfigureMapVC supplies the grid dimensions and an optional image.
 * Each change it reports updates the preview background, re-checks whether the Next button may be
 * enabled, and repaints the preview. The inner RenderArea panel paints, in order, the canvas
 * colour, the scaled image, a square or hex grid, and a zoom inset when a mouse point is held.
 * peekImageToWrite flattens the image onto the canvas colour so it can be written out.
 */
package com.calsatro.d20.dm.console.mapwizard;

import com.calsatro.d20.LAF;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.map.grids.HexGrid;
import com.calsatro.d20.laf.wizard.WizardPage;
import com.calsatro.d20.laf.wizard.WizardWRP;
import com.sengent.common.control.exception.UserVisibleException;
import com.sengent.jadvanced.graphics.JAdvImageFactory;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.image.BufferedImage;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

final class WizardPage_FinishMap extends MapWizardPage{
	
	final private ConfigureMapVC _config;
	final private RenderArea _renderArea;
	
	WizardPage_FinishMap( MapWizardWRP wrp){
		this(wrp, null);
	}
	WizardPage_FinishMap( MapWizardWRP wrp,  Image img){
		super(wrp);
		// Free movement on the shared map definition is switched off every time this page is
		// constructed.
		this._wrp._def.setFreeMovement(false);
		this._config = new ConfigureMapVC(wrp, img);
		this._renderArea = new RenderArea();
		// The listener is registered only after _renderArea exists, because its handler repaints
		// that panel.
		this._config.addChangeListener(new ConfigChangeAdapter());
	}

	/**
	 * @see com.calsatro.d20.laf.wizard.WizardPage#processCancel()
	 */
	@Override
	public boolean processCancel() {
		return false;
	}

	public void initialize(WizardWRP wizard) {
		// Do nothing
	}

	/**
	 * @see com.calsatro.d20.laf.wizard.WizardPage#processNext()
	 */
	@Override
	public WizardPage processNext() {
		// Returns this page rather than a new one; isFinisher below marks it as the last step.
		return this;
	}

	/**
	 * @see com.calsatro.d20.laf.wizard.WizardPage#isFinisher()
	 */
	@Override
	public boolean isFinisher() {
		return true;
	}

	/**
	 * @see com.calsatro.d20.laf.wizard.WizardPage#buildContent()
	 */
	@Override
	protected JComponent buildContent() {
		JComponent area = LAF.Area.clear();
		area.add(this._renderArea, BorderLayout.CENTER);
		area.add(this._config.buildContent_Initial(), BorderLayout.SOUTH);
		// Sets the preview background once, before any change event has fired.
		updateBackground();
		return area;
	}
	
	/**
	 * @see com.calsatro.d20.laf.wizard.WizardPage#activate()
	 */
	@Override
	protected void activate(){
		// Re-evaluates the Next button each time the page is shown, since the configuration may
		// have changed while it was hidden.
		verify();
	}
		
	
	
	@SuppressWarnings("serial")
	private class RenderArea extends JPanel{
		final private Calcs _calcs = new Calcs();
		final private ZoomCalcs _zoomCalcs = new ZoomCalcs(); 
		
		private Point _mouseAt;
		
		RenderArea(){
			setOpaque(true);
		}
		
		/**
		 * @see javax.swing.JComponent#paintComponent(java.awt.Graphics)
		 */
		@Override
		protected void paintComponent( Graphics g){
			super.paintComponent( g);
			Graphics2D g2 = (Graphics2D)g;
			
			Dimension size = getSize();
			
			try{
				// resolve throws UserVisibleException for an unusable grid size; the catch below
				// then paints only a centred yellow "Invalid Grid Size" label.
				Dimension mapDim = WizardPage_FinishMap.this._config._vcDim.resolve();
				this._calcs.update( size, mapDim);
				
				paintCanvas( g2);
				
				if( WizardPage_FinishMap.this._config.hasImage())
					paintTile( g2);
				
				if( WizardPage_FinishMap.this._wrp._def.isHex())
					paintHex( g2);
				else
					paintGrid( g2);
				
				if( null != this._mouseAt)
					paintZoom( g2);
			}
			catch( UserVisibleException uve){
				JAdvImageFactory.paintLabel(
					g2, 
					size.width/2, 
					size.height/2, 
					"Invalid Grid Size", 
					D20LF.F.common( 18F), 
					Color.YELLOW);
			}
		}
		
		private int actualW(){
			Image img = WizardPage_FinishMap.this._config.peekImg();
			// Image.getWidth returns -1 while the width is still unknown; with no image the result
			// is 0.
			return ( null != img)? img.getWidth( this): 0;
		}
		
		private int actualH(){
			Image img = WizardPage_FinishMap.this._config.peekImg();
			return ( null != img)? img.getHeight( this): 0;
		}
		
		private void paintZoom( Graphics2D g2){
			// The inset is built from the current layout calcs and the image's real size, and is
			// skipped when the zoom calculator reports it not meaningful.
			this._zoomCalcs.update( 150, this._calcs, this._mouseAt, actualW(), actualH() );
			if( !this._zoomCalcs.isMeaningful())
				return;
			
			this._zoomCalcs.renderZoom( g2, WizardPage_FinishMap.this._config.peekImg(), this);
			
			g2.setColor( WizardPage_FinishMap.this._wrp._def.getColorGrid());
			this._zoomCalcs.renderGridAndBorder( g2, true);
		}
		
		private void paintCanvas( Graphics2D g2){
			g2.setColor( WizardPage_FinishMap.this._wrp._def.getColorCanvas());
			g2.fillRect( this._calcs._fromX, this._calcs._fromY, this._calcs._toX - this._calcs._fromX, this._calcs._toY - this._calcs._fromY);
		}
		
		private void paintTile( Graphics2D g2){
			final int dX = 0;
			final int dY = 0;
			
			// Scales the whole source image into the canvas rectangle computed by _calcs; dX and
			// dY add no offset.
			g2.drawImage( WizardPage_FinishMap.this._config.peekImg(), this._calcs._fromX + dX, this._calcs._fromY + dY, this._calcs._toX + dX, this._calcs._toY + dY, 0, 0, actualW(), actualH(), this);
		}
		
		private void paintGrid( Graphics2D g2){
			g2.setColor( WizardPage_FinishMap.this._wrp._def.getColorGrid());
			g2.setStroke( new BasicStroke( 1));
			int atY = this._calcs._fromY;
			// The inclusive bound draws numRows+1 lines, so both outer edges appear. Each step
			// truncates to int, so a delta of 10.6 gives 0, 10, 20, 30 and drops the fraction
			// every time.
			for ( int y = 0; y <= this._calcs._numRows; y++ ){
				g2.drawLine( this._calcs._fromX, atY, this._calcs._toX, atY);
				atY = (int)( atY + this._calcs._delta);
			}
			
			int atX = this._calcs._fromX;
			for ( int x = 0; x <= this._calcs._numCols; x++ ){
				g2.drawLine( atX, this._calcs._fromY, atX, this._calcs._toY);
				atX = (int)( atX + this._calcs._delta);	
			}
		}
		
		protected void paintHex( Graphics2D g2) {
			// Pixels per square, for example 600 pixels over 20 rows gives 30. Halving it gives
			// 15, and the hex height becomes sqrt(3)*15, about 25.98.
			double pps = this._calcs._pixelsH / this._calcs._numRows;
			int w = (int) Math.ceil(this._calcs._numCols * pps);
			int h = (int) Math.ceil(this._calcs._numRows * pps);
			
			pps /= 2.0;
			double hexHeight = Math.sqrt(3)* pps;
			// HexGrid is configured through static setters, so these must run before drawHex on
			// every paint.
			HexGrid.setBorders(0.0);
			HexGrid.setHeight(hexHeight);
			
			BufferedImage hexGridOverlay = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
			Graphics2D g2d = hexGridOverlay.createGraphics();

			g2d.setColor(WizardPage_FinishMap.this._wrp._def.getColorGrid());
			g2d.setStroke(new BasicStroke(1));
			
			// number of hex columns and rows needed to cover the overlay
			int rW = (int) Math.ceil(w/pps * 1.76) + 1;
			int rH = (int) Math.ceil(h/pps * 1.14) + 1;
			for (int y = 0; y < rH; y++)
				for (int x = 0; x < rW; x++)
						HexGrid.drawHex(x, y, g2d);

			// The overlay's Graphics is released before the finished overlay is drawn at the
			// canvas origin.
			g2d.dispose();
			g2.drawImage(hexGridOverlay, this._calcs._fromX, this._calcs._fromY, this);
		}
	}
	
	private void updateBackground(){
		// Uses a colour that contrasts with the canvas, so the canvas rectangle stands out from
		// the empty panel area.
		this._renderArea.setBackground(LAF.Colors.contrast(this._wrp._def.getColorCanvas()));
	}
	
	
	private class ConfigChangeAdapter implements ChangeListener{		
		@Override
		public void stateChanged(ChangeEvent ce){
			updateBackground();
			verify();
			WizardPage_FinishMap.this._renderArea.repaint();
		}
	}
	
	private void verify(){
		// Because this page is the finisher, enabling Next here is what allows the map to be
		// created.
		this._wrp.setEnabledNext( this._config.isValidToCreateMap());
	}
	
	BufferedImage peekImageToWrite(){
		if( this._config.hasImage()){
			Image img = this._config.peekImg();
			
			// The new image matches the source size and is pre-filled with the canvas colour.
			// Transparent source pixels therefore come out as canvas, and with no image the method
			// returns null.
			BufferedImage imgToWrite = JAdvImageFactory.newFilled( img.getWidth( this._wrp), img.getHeight( this._wrp), this._wrp._def.getColorCanvas());
			Graphics2D g2 = (Graphics2D)imgToWrite.getGraphics();
			
			g2.drawImage( img, 0, 0, this._wrp);
			
			return imgToWrite;
		}
		else
			return null;
	}
}
