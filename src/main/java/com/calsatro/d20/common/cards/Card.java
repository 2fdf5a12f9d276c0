/*
 * Holds one card's face, suit, type, description and value; the short constructor leaves type and
 * description empty.
 */
package com.calsatro.d20.common.cards;

public final class Card
{
	private String _face;
	private String _suit;
	private String _type;
	private String _description;
	private int _value;
	
	public Card( String f, String s, int v )
	{
		_face = f;
		_suit = s;
		_value = v;
		_type = "";
		_description = "";
	}
	
	public Card( String f, String s, String t, String d, int v )
	{
		_face = f;
		_suit = s;
		_type = t;
		_description = d;
		_value = v;
	}
	
	/**
	 * Joins only the non-empty parts. Ace and Spades give "Ace of Spades", and the type Trump
	 * alone gives "Ace [Trump] " with a trailing space. Both together give "Ace of [Trump]
	 * Spades".
	 */
	public String toString(){
		String retv = _face;
		if( !"".equals(_type) && "".equals(_suit) ){
			retv += " [" + _type + "] ";
		}else if( !"".equals(_type) && !"".equals(_suit) ){
			retv += " of [" + _type + "] " + _suit;
		}else if( !"".equals(_suit) ){
			retv += " of " + _suit;
		}
		return retv;
	}
	
	public void setFace( String face ){
		_face = face;
	}

	public String getFace(){
		return _face;
	}

	public void setSuit( String suit ){
		_suit = suit;
	}

	public String getSuit(){
		return _suit;
	}
	
	public void setType( String type ){
		_type = type;
	}

	public String getType(){
		return _type;
	}
	
	public void setDescription( String desc ){
		_description = desc;
	}

	public String getDescription(){
		return _description;
	}
	
	public void setValue( int value ){
		_value = value;
	}

	public int getValue(){
		return _value;
	}
}
