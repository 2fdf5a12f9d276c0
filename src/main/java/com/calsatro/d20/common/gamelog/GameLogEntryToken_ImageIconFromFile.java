/*
 * Renders an image file from disk, scaled and with centred, shadowed text, as a log icon through
 * the styled-token path of its parent. The same text, in brackets, stands for it in the log file
 * and in toString.
 */
package com.calsatro.d20.common.gamelog;

import com.evrenix.util.LoggingManager;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.util.ImageProvider;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.swing.ImageIcon;
import javax.swing.text.BadLocationException;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;

/**
 * Token showing an image file of the program, such as a die, with a short text such as the roll
 * written over its middle.
 * 
 * This is a "LOG TOKEN".
 */
public class GameLogEntryToken_ImageIconFromFile extends GameLogEntryToken_Styled {
	private static final long serialVersionUID = 5402868861349902651L;

	private final String _path;
	private final String _text;
	private final float _scale;

	/**
	 * @param path
	 *            the image file, relative to the working folder
	 * @param text
	 *            written over the image; may be empty
	 * @param scale
	 *            of the icon size, so 1.4 gives a 45 pixel die
	 */
	public GameLogEntryToken_ImageIconFromFile(String path, String text, float scale) {
		_path = path;
		// A null text becomes empty, so buildIcon and the string forms never see null, and an
		// empty text draws no label.
		_text = null == text ? "" : text;
		_scale = scale;
	}

	public String getText() {
		return _text;
	}

	@Override
	public Dimension declareSize() {
		// Each side is rounded separately, so a scale of 0.5 on a 33 pixel side gives 16.5,
		// rounded up to 17.
		return new Dimension(Math.round(ICON_SIZE.width * _scale), Math.round(ICON_SIZE.height * _scale));
	}

	@Override
	public String toLogfileString() {
		return "[" + GameLogEntryToken_Text.escapeHTML(_text) + "]";
	}

	@Override
	public String toString() {
		return "[" + _text + "]";
	}

	protected String defineStyleName() {
		// Path, scale and text together name the style, so tokens showing the same file at the
		// same size with the same text share one icon per document.
		return "file_" + _path + "_" + _scale + "_" + _text;
	}

	/**
	 * A missing file leaves the icon blank; the text is still written.
	 */
	ImageIcon buildIcon() {
		Dimension size = declareSize();
		BufferedImage img = new BufferedImage(size.width, size.height, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g2 = img.createGraphics();
		g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		if (new File(_path).isFile()) {
			Image source = new ImageIcon(_path).getImage();
			g2.drawImage(source, 0, 0, size.width, size.height, null);
		} else {
			LoggingManager.debug(GameLogEntryToken_ImageIconFromFile.class, "No image file: " + _path);
		}
		if (_text.length() > 0) {
			// The font is a third of the icon height but never under 8 points; e.g. a 45 pixel
			// icon gives 15, and a 20 pixel one gives 8.
			Font font = D20LF.F.common(Font.BOLD, Math.max(8, size.height / 3));
			g2.setFont(font);
			FontMetrics fm = g2.getFontMetrics();
			int x = (size.width - fm.stringWidth(_text)) / 2;
			// Centres the text. The spare width is split evenly, and the baseline centres ascent
			// minus descent; e.g. height 45, ascent 14 and descent 3 give a baseline at (45 + 11)
			// / 2 = 28.
			int y = (size.height + fm.getAscent() - fm.getDescent()) / 2;
			g2.setColor(Color.BLACK);
			g2.drawString(_text, x + 1, y + 1);
			g2.setColor(Color.WHITE);
			g2.drawString(_text, x, y);
		}
		g2.dispose();
		return new ImageIcon(img);
	}

	@Override
	protected void styleNew(Style style, ImageProvider provider) {
		StyleConstants.setIcon(style, buildIcon());
	}

	@Override
	protected String defineInsertText() {
		return " ";
	}

	@Override
	protected void warnInsertFailed(BadLocationException ble) {
		LoggingManager.warn(GameLogEntryToken_ImageIconFromFile.class, "Failed to insert icon " + _path, ble);
	}
}
