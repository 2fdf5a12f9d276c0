/*
 * Draws a picture from the image provider as a log icon with the HP change over it, and inserts it
 * through the styled-token path of its parent. The first time a document needs this token's style,
 * styleNew calls buildIcon. buildIcon picks the provider lookup by category, scales the picture
 * onto a transparent ICON_SIZE canvas and paints the delta. The static helpers paint the delta and
 * tick-or-cross marks onto any icon-sized Graphics2D.
 */
package com.calsatro.d20.common.gamelog;

import com.evrenix.util.LoggingManager;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.util.ImageProvider;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;
import javax.swing.text.BadLocationException;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;

/**
 * Token showing an image of the RES store, such as a creature's picture, at icon size. An HP
 * change may be painted over it.
 * 
 * This is a "LOG TOKEN".
 */
public class GameLogEntryToken_ImageIcon extends GameLogEntryToken_Styled {
	private static final long serialVersionUID = -2658393542416398212L;

	/**
	 * Results painted by the paint helpers; NONE paints nothing.
	 */
	public static final byte RESULT_NONE = 0;
	public static final byte RESULT_SUCCESS = 1;
	public static final byte RESULT_FAILURE = 2;

	private final String _category;
	private final short _imageID;
	private int _hpDelta = 0;

	public GameLogEntryToken_ImageIcon(String category, short imageID) {
		_category = category;
		_imageID = imageID;
	}

	public final short getImageID() {
		return _imageID;
	}

	public final String getCategory() {
		return _category;
	}

	/**
	 * A delta of 0 paints nothing.
	 */
	public void assignHPDelta(int delta) {
		_hpDelta = delta;
	}

	public int getHPDelta() {
		return _hpDelta;
	}

	@Override
	public Dimension declareSize() {
		return new Dimension(ICON_SIZE);
	}

	@Override
	public String toLogfileString() {
		// The log file holds no images; the name token that follows stands for the creature.
		return "";
	}

	@Override
	public String toString() {
		return "";
	}

	/**
	 * The style is unique to this token, since it carries this token's picture.
	 */
	protected String defineStyleName() {
		// The delta is part of the name, so a token whose delta changes after rendering gets a new
		// style, with a fresh icon, on its next render instead of the cached one.
		return "icon_" + _category + "_" + _imageID + "_" + _hpDelta + "_" + System.identityHashCode(this);
	}

	ImageIcon buildIcon(ImageProvider provider) {
		Image source = null;
		try {
			// Creatures and items have their own provider lookups. Any other category goes to the
			// generic entity lookup, with the category as key.
			if (ImageProvider.Categories.CREATURE.equals(_category))
				source = provider.getCreatureImage(_imageID);
			else if (ImageProvider.Categories.ITEM.equals(_category))
				source = provider.getItemImage(_imageID);
			else
				source = provider.getEntityAsImage(_category, _imageID);
		} catch (Exception e) {
			// A failed lookup is logged and not rethrown, so the token still renders. The canvas
			// then stays transparent apart from the delta.
			LoggingManager.warn(GameLogEntryToken_ImageIcon.class, "Failed to load image " + _category + ":" + _imageID, e);
		}

		BufferedImage img = new BufferedImage(ICON_SIZE.width, ICON_SIZE.height, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g2 = img.createGraphics();
		g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		if (null != source)
			g2.drawImage(source, 0, 0, ICON_SIZE.width, ICON_SIZE.height, null);
		paintDelta(g2, _hpDelta);
		g2.dispose();
		return new ImageIcon(img);
	}

	@Override
	protected void styleNew(Style style, ImageProvider provider) {
		StyleConstants.setIcon(style, buildIcon(provider));
	}

	/**
	 * An icon style replaces the text it is applied to, so one space carries it.
	 */
	@Override
	protected String defineInsertText() {
		return " ";
	}

	@Override
	protected void warnInsertFailed(BadLocationException ble) {
		LoggingManager.warn(GameLogEntryToken_ImageIcon.class, "Failed to insert icon", ble);
	}

	// ================================================
	// painting over a 32x32 creature picture

	/**
	 * Paints the HP change in the lower right corner, in the GameLogColors colour of its sign;
	 * 0 paints nothing.
	 */
	public static void paintDelta(Graphics2D g2, int delta) {
		if (delta == 0)
			return;
		// A positive delta gets an explicit plus, while a negative one already carries its minus;
		// e.g. 7 gives +7 and -3 gives -3.
		String text = (delta > 0 ? "+" : "") + delta;
		Font font = D20LF.F.common(Font.BOLD, 11);
		g2.setFont(font);
		int w = g2.getFontMetrics().stringWidth(text);
		// Right-aligns the text one pixel in from the edge. With a string 12 pixels wide, x is the
		// icon width minus 13, and the baseline sits two pixels above the bottom.
		int x = ICON_SIZE.width - w - 1;
		int y = ICON_SIZE.height - 2;
		// The black copy, one pixel down and right, is a shadow that keeps the coloured digits
		// readable over any picture.
		g2.setColor(Color.BLACK);
		g2.drawString(text, x + 1, y + 1);
		g2.setColor(GameLogColors.resolveHPDelta(delta).getColor());
		g2.drawString(text, x, y);
	}

	/**
	 * A green tick for a made save and a red cross for a failed one, in the upper left corner.
	 */
	public static void paintPrimarySaveResult(Graphics2D g2, byte result, boolean outline) {
		paintResult(g2, result, 1, 1, outline);
	}

	/**
	 * Like the primary save, one mark lower.
	 */
	public static void paintSecondarySaveResult(Graphics2D g2, byte result, boolean outline) {
		paintResult(g2, result, 1, 12, outline);
	}

	/**
	 * A hit shows as a red cross and a miss as a green tick, in the upper right corner: the
	 * colours are those of the target's fortune.
	 */
	public static void paintAttackResult(Graphics2D g2, byte result, boolean outline) {
		// Any value other than SUCCESS or FAILURE becomes NONE and paints nothing.
		byte forTarget = result == RESULT_SUCCESS ? RESULT_FAILURE : result == RESULT_FAILURE ? RESULT_SUCCESS : RESULT_NONE;
		// At width minus 11, the 10 pixel mark ends one pixel from the right edge, which leaves
		// room for the outline.
		paintResult(g2, forTarget, ICON_SIZE.width - 11, 1, outline);
	}

	private static void paintResult(Graphics2D g2, byte result, int x, int y, boolean outline) {
		// Only the two result values draw. NONE or any other byte returns with the graphics
		// untouched.
		if (result != RESULT_SUCCESS && result != RESULT_FAILURE)
			return;
		final int d = 10;
		// The outline is a black disc one pixel larger on every side. It is drawn first, so the
		// white disc covers all of it but a one-pixel ring.
		if (outline) {
			g2.setColor(Color.BLACK);
			g2.fillOval(x - 1, y - 1, d + 2, d + 2);
		}
		g2.setColor(Color.WHITE);
		g2.fillOval(x, y, d, d);
		g2.setStroke(new BasicStroke(2f));
		if (result == RESULT_SUCCESS) {
			g2.setColor(GameLogColors.HEALING.getColor().darker());
			g2.drawLine(x + 2, y + 5, x + 4, y + 8);
			g2.drawLine(x + 4, y + 8, x + 8, y + 2);
		} else {
			g2.setColor(GameLogColors.DAMAGE.getColor());
			g2.drawLine(x + 2, y + 2, x + 8, y + 8);
			g2.drawLine(x + 8, y + 2, x + 2, y + 8);
		}
	}
}
