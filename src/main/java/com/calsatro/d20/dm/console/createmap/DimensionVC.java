/*
 * Holds the map's grid size as two text fields, width and height, seeded from the definition's
 * current dimension when the content is built. Whenever this view's change listeners fire, both
 * fields are parsed and the resulting Dimension is pushed back into the definition. The same
 * parsing backs resolve and verify, which throw a VerificationException naming the bad field.
 * buildContent_Initial must run before resolve, because the fields are created there.
 */
package com.calsatro.d20.dm.console.createmap;

import com.calsatro.d20.common.D20LF;
import com.sengent.common.control.exception.UserVisibleException;
import com.sengent.common.control.exception.VerificationException;

import java.awt.Dimension;

import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.JTextComponent;

final class DimensionVC
		extends ConfigureVC
{
	private final CreateMapDefinition _def;

	private JTextField _textDimW, _textDimH;

	DimensionVC( CreateMapDefinition def )
	{
		_def = def;
		// A UserVisibleException from resolve is dropped here, so while a field holds bad input
		// the definition keeps its last good dimension.
		addChangeListener( new ChangeListener()
		{
			public void stateChanged( ChangeEvent e )
			{
				try
				{
					_def.pokeDimension( resolve() );
				}
				catch ( UserVisibleException ueItentionalIgnored )
				{
				}
			}
		} );
	}

	JTextField peekTextDimW()
	{
		return _textDimW;
	}

	JTextField peekTextDimH()
	{
		return _textDimH;
	}

	private Dimension resolveInitialGridSize()
	{
		return _def.peekDimension();
	}

	@Override
	protected JComponent buildContent_Initial()
	{
		Dimension initialGridSize = resolveInitialGridSize();
		_textDimW = D20LF.T.fieldNonNegInt( Integer.toString( initialGridSize.width ), 18 );
		_textDimH = D20LF.T.fieldNonNegInt( Integer.toString( initialGridSize.height ), 18 );

		JComponent area = Box.createHorizontalBox();
		area.add( _textDimW );
		area.add( D20LF.T.labelCommon( " x ", 12 ) );
		area.add( _textDimH );

		broadcastTextChange( _textDimW );
		broadcastTextChange( _textDimH );

		return D20LF.Pnl.labeled( "Size", area );
	}

	/**
	 * Parses the field as a decimal int and then requires at least 1. For example, "abc" or an
	 * empty field gives "Please enter a valid Width.", while "0" or "-3" parses but gives "Please
	 * enter a positive Width.". Either way requestFocusIfNotValidating is called on the field
	 * before throwing.
	 */
	private int extractDim( JTextComponent text, String name )
			throws VerificationException
	{
		int w;
		try
		{
			w = Integer.parseInt( text.getText() );
		}
		catch ( NumberFormatException nfe )
		{
			requestFocusIfNotValidating( text );
			throw new VerificationException( "Please enter a valid " + name + "." );
		}
		if ( w < 1 )
		{
			requestFocusIfNotValidating( text );
			throw new VerificationException( "Please enter a positive " + name + "." );
		}
		return w;
	}

	Dimension resolve()
			throws VerificationException
	{
		// Width is checked first, so when both fields are bad only the width error is reported.
		int w = extractDim( _textDimW, "Width" );
		int h = extractDim( _textDimH, "Height" );
		return new Dimension( w, h );
	}

	public void verify()
			throws VerificationException
	{
		// The Dimension is discarded; the call matters only for the exception it may throw.
		resolve();
	}

@Override
boolean requiresImage()
{
	return false;
}
}
