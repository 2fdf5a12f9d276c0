/*
 * Keeps a list of cards plus separate lists of faces, types, suits, descriptions and values, and
 * deals cards in order through _currentCard. A deck made with the no-argument constructor has no
 * card list until ShuffleDeck or DealCard builds the 52-card standard deck from the face, suit and
 * value lists. ShuffleDeck permutes the cards in place and rewinds dealing. DealCard then walks
 * forward until it returns null.
 */
package com.calsatro.d20.common.cards;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Random;

import org.uncommons.maths.random.MersenneTwisterRNG;

public class DeckOfCards 
{
	/**
	 * Shared by every deck. An 8-byte value from System.nanoTime, most significant byte first,
	 * seeds a SecureRandom, and 16 seed bytes generated by it seed a Mersenne Twister generator.
	 */
	private static final Random _random;
	static {
		int numBytes = 8;
		long time = System.nanoTime();
		byte[] timeSeed = new byte[numBytes];
		for( int i=0; i<numBytes; i++ ){
			timeSeed[numBytes-i-1] = (byte) ( time>>>(i*numBytes) );
		}
		
		SecureRandom seeder = new SecureRandom( timeSeed );
		_random = new MersenneTwisterRNG( seeder.generateSeed( numBytes * 2 ) );
	}
	
	private int _size;
	/**
	 * Index of the last dealt card; -1 means none has been dealt yet.
	 */
	private int _currentCard;
	private ArrayList<Card> _deck;
	private ArrayList<String> _faces = new ArrayList<String>();
	private ArrayList<String> _types = new ArrayList<String>();
	private ArrayList<String> _suits = new ArrayList<String>();
	private ArrayList<String> _descriptions = new ArrayList<String>();
	private ArrayList<Integer> _values = new ArrayList<Integer>();
	
	public DeckOfCards(){
	}
	
	/**
	 * Starts with an empty card list and rewinds dealing. The size is only recorded, and
	 * buildStandardDeck or clearDeck overwrite it.
	 */
	public DeckOfCards( int size ){
		_deck = new ArrayList<Card>();
		_faces.clear();
		_types.clear();
		_suits.clear();
		_descriptions.clear();
		_values.clear();
		_currentCard = -1;
		_size = size;
	}
	
	
	public ArrayList<Card> getDeck(){
		return _deck;
	}
	
	public Integer Size(){
		return _size;
	}
	
	public void setSize( Integer s ){
		_size = s;
	}
	
	public Card getCard( int c ){
		// Returns null for an index outside the card list rather than throwing.
		if( c>=_deck.size() || c<0 )return null;
		return _deck.get( c );
	}
	
	public void AddCard( Card c ){
		_deck.add( c );
	}
	
	public int getCurrentCardIndex(){
		return _currentCard;
	}
	
	public void clearDeck(){
		_deck.clear();
		_faces.clear();
		_types.clear();
		_suits.clear();
		_descriptions.clear();
		_values.clear();
		_currentCard = -1;
		_size = 0;
	}
	
	/**
	 * Gives the live list, so changes the caller makes change this deck.
	 */
	public ArrayList<String> getFaces(){
		return _faces;
	}
	
	public ArrayList<String> getTypes(){
		return _types;
	}
	
	public ArrayList<String> getSuits(){
		return _suits;
	}
	
	public ArrayList<String> getDescriptions(){
		return _descriptions;
	}
	
	public ArrayList<Integer> getValues(){
		return _values;
	}
	
	public void addFace( String f ){
		if( null==_faces )_faces = new ArrayList<String>();
		_faces.add( f );
	}
	
	public void addFaces( String[] list ){
		if( list.length<=0 )return;
		for( String f : list ){
			addFace( f );
		}
	}
	
	public void removeFace( String f ){
		_faces.remove( f );
	}
	
	public void removeAllFaces(){
		// Removing the list from itself empties it.
		_faces.removeAll( _faces );
	}
	
	public void addType( String t ){
		if( null==_types )_types = new ArrayList<String>();
		_types.add( t );
	}

	public void removeType( String t ){
		_types.remove( t );
	}
	
	public void addTypes( String[] list ){
		if( list.length<=0 )return;
		for( String t : list ){
			addType( t );
		}
	}
	
	public void removeAllTypes(){
		_types.removeAll( _types );
	}
	
	public void addSuit( String s ){
		if( null==_suits )_suits = new ArrayList<String>();
		_suits.add( s );
	}

	public void removeSuit( String s ){
		_suits.remove( s );
	}
	
	public void addSuits( String[] list ){
		if( list.length<=0 )return;
		for( String s : list ){
			addSuit( s );
		}
	}
	
	public void removeAllSuits(){
		_suits.removeAll( _suits );
	}
	
	public void addDesc( String d ){
		_descriptions.add( d );
	}
	
	public void removeDesc( String d ){
		_descriptions.remove( d );
	}
	
	public void addDescriptions( String[] list ){
		for( String d : list ){
			addDesc( d );
		}
	}
	
	public void removeAllDescriptions(){
		_descriptions.removeAll( _descriptions );
	}
	
	public void addValue( int v ){
		if( null==_values )_values = new ArrayList<Integer>();
		_values.add( Integer.valueOf( v ) );
	}
	
	public void removeValue( int v ){
		// Boxing selects remove(Object), so this drops the first equal value rather than the
		// element at index v.
		_values.remove( Integer.valueOf( v ) );
	}
	
	public void addValues( int[] list ){
		if( list.length<=0 )return;
		for( int v : list ){
			addValue( v );
		}
	}
	
	public void removeAllValues(){
		_values.removeAll( _values );
	}
	
	public void ShuffleDeck(){
		_currentCard = -1;
		if( _deck==null ){
			buildStandardDeck();
		}
		if( _deck.size()<=0 )return;
		// Fisher-Yates shuffle: each position i swaps with a random index from i to the end. With
		// 3 cards, position 0 draws from 0..2 and position 1 from 1..2; the last position needs no
		// swap.
		for( int i=0; i<(_deck.size()-1); i++ ){
			//swap with a randomly chosen card at or after position i
			int j = i + _random.nextInt( _deck.size() - i );
			Card a = _deck.get(i);
			_deck.set( i, _deck.get(j) );
			_deck.set( j, a );
		}
	}
	
	public Card DealCard(){
		if( null==_deck ){
			buildStandardDeck();
			ShuffleDeck();
		}
		// The pre-increment makes the first deal return index 0. Once past the end, each call
		// returns null and keeps advancing until the next shuffle.
		if( ++_currentCard < _deck.size() ){
			return _deck.get( _currentCard );
		}else{
			return null;
		}
	}
	
	public void buildStandardDeck(){
		// Replaces any current cards. Values run 2 to 14 beside the faces, so Ace scores 14, and
		// type and description stay empty.
		_size = 52;
		_deck = new ArrayList<Card>();
		String[] faces = { "Two",    "Three",  "Four",  "Five",  "Six",
				"Seven",  "Eight", "Nine",  "Ten",   "Jack",
				"Queen",  "King",  "Ace" };
		String[] suits = { "Hearts", "Diamonds",  "Clubs", "Spades" };
		int[] values   = { 2,        3,           4,       5,       6,
				7,        8,           9,       10,      11,
				12,       13,          14 };
		_faces.clear();
		_suits.clear();
		_values.clear();
		addFaces( faces );
		addSuits( suits );
		addValues( values );
		_currentCard = -1;
		// Empties the face, suit and value lists first, since the adds append. factor is
		// faces per suit: 52 / 4 = 13. Card i takes face i % 13 and suit i / 13, so cards 0 to 12
		// are the Hearts and card 13 is the Two of Diamonds.
		int factor = _size / _suits.size();
		for( int i=0; i<_size; i++ ){
			_deck.add( new Card( _faces.get(i%factor), _suits.get(i/factor), _values.get(i%factor) ) );
		}
	}
}
