/*
 * Holds a window's saved bounds, maximized flag and screen index: glean records them from a Stage
 * and apply restores them onto one. Coordinates use -1 as the unset marker, so hasPosition and
 * hasArea report whether both values of a pair were recorded. apply falls back to the primary
 * screen when the screen index is missing or the saved corner lies on no screen.
 */
package com.evrenix.jfx.window;

import com.evrenix.util.LoggingManager;

import java.util.List;

import javafx.geometry.Rectangle2D;
import javafx.stage.Screen;
import javafx.stage.Stage;

import org.apache.logging.log4j.Logger;

public class WindowConfig
{
	private static final Logger lg=LoggingManager.getLogger(WindowConfig.class);

	/**
	 * A real coordinate of exactly -1 reads as unset. For example, a window at x=-1 on a screen
	 * left of the primary counts as having no position.
	 */
	private static final int UNINITIALIZED=-1;

	private double _x=UNINITIALIZED;
	private double _y=UNINITIALIZED;
	private double _w=UNINITIALIZED;
	private double _h=UNINITIALIZED;
	private boolean _maximized=false;

	private int _screenIndex=0;

	public boolean hasPosition()
	{
		return _x!=UNINITIALIZED&&_y!=UNINITIALIZED;
	}

	public boolean hasArea()
	{
		return _w!=UNINITIALIZED&&_h!=UNINITIALIZED;
	}

	public double getX()
	{
		return _x;
	}

	public void setX(final double x)
	{
		this._x=x;
	}

	public double getY()
	{
		return _y;
	}

	public void setY(final double y)
	{
		this._y=y;
	}

	public double getW()
	{
		return _w;
	}

	public void setW(final double w)
	{
		this._w=w;
	}

	public double getH()
	{
		return _h;
	}

	public void setH(final double h)
	{
		this._h=h;
	}

	public boolean isMaximized()
	{
		return _maximized;
	}

	public void setMaximized(final boolean maximized)
	{
		this._maximized=maximized;
	}

	public int getScreenIndex()
	{
		return _screenIndex;
	}

	public void setScreenIndex(final int screenIndex)
	{
		this._screenIndex=screenIndex;
	}

	/**
	 * Checks only the top-left corner against each screen's visual bounds, so a window whose
	 * corner is off every screen is rejected even if the rest of it is visible.
	 */
	private boolean isPositionValid()
	{
		final List<Screen> screens=Screen.getScreens();
		for(final Screen screen:screens)
		{
			final Rectangle2D visualBounds=screen.getVisualBounds();
			if(visualBounds.contains(_x, _y))
				return true;
		}
		return false;
	}

	public void apply(final Stage stage)
	{
		final List<Screen> screens=Screen.getScreens();

		if(_maximized)
		{
			final Screen screen;
			if(_screenIndex<screens.size())
				screen=screens.get(_screenIndex);
			else
			{
				lg.warn("Expected screen: "+_screenIndex+" not available. Reverting to primary Screen");
				screen=Screen.getPrimary();
			}

			// The stage is moved to the chosen screen's corner before maximizing so that it
			// maximizes on that screen. Saved width and height are not used in this branch.
			stage.setX(screen.getVisualBounds().getMinX());
			stage.setY(screen.getVisualBounds().getMinY());

			stage.setMaximized(true);
		}
		else
		{
			//primary default if unpopulated or off screens;
			final Rectangle2D bounds=Screen.getPrimary().getVisualBounds();
			// The defaults are 80% of the primary visual area with a 10% offset. For example, a
			// 1920x1040 area gives 1536x832 at (192,104); saved values below then override
			// position and size independently.
			final double w=bounds.getWidth()*.8;
			final double h=bounds.getHeight()*.8;
			stage.setX(bounds.getWidth()*.1);
			stage.setY(bounds.getHeight()*.1);
			stage.setWidth(w);
			stage.setHeight(h);

			if(hasPosition())
				if(isPositionValid())
				{
					stage.setX(_x);
					stage.setY(_y);
				}
				else
					lg.warn("Ignoring invalid position: "+_x+','+_y);

			if(hasArea())
			{
				stage.setWidth(_w);
				stage.setHeight(_h);
			}
		}
	}

	/**
	 * Returns the index of the first screen whose visual bounds contain the point, or 0 when none
	 * does.
	 */
	private static int findScreen(final double x, final double y)
	{
		final List<Screen> screens=Screen.getScreens();
		int i=0;
		for(final Screen screen:screens)
		{
			final Rectangle2D visualBounds=screen.getVisualBounds();
			if(visualBounds.contains(x, y))
				return i;
			i++;
		}
		return 0;
	}

	public void glean(final Stage stage)
	{
		_x=stage.getX();
		_y=stage.getY();
		_w=stage.getWidth();
		_h=stage.getHeight();
		// The screen is chosen from the window's centre point. For example, x=100 and w=800 give a
		// centre x of 500, so a window that straddles two screens goes to the one holding its
		// middle.
		_screenIndex=findScreen(_x+_w/2, _y+_h/2);
		// When this is true, apply uses only _screenIndex and ignores the bounds recorded above.
		_maximized=stage.isMaximized();
	}
}
