/*
 * Shows one swappable child filling the component: it starts with the map preview's view,
 * pokeContent replaces whatever is shown, and resetContent puts the preview's view back.
 */
package com.calsatro.d20.dm.console.createmap;

import java.awt.BorderLayout;

import javax.swing.JComponent;

final class MapCanvasArea
		extends JComponent
{
	private final MapPreviewVC _vcMapPreview;

	MapCanvasArea( CreateMapReduxWRP wrp, ConfigureMapVC configure )
	{
		_vcMapPreview = new MapPreviewVC( wrp, configure, this );
		setLayout( new BorderLayout() );
		pokeContent( _vcMapPreview.buildView() );
	}

	void pokeContent( JComponent content )
	{
		// Removing first leaves a single child; validate then lays it out and repaint shows it.
		removeAll();

		add( content );
		validate();
		repaint();
	}

	void resetContent()
	{
		pokeContent( _vcMapPreview.getView() );
	}
}
