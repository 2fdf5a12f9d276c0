/*
 * A label that paints its own text with a strikethrough attribute while its struck flag is set.
 * Clearing the flag, or having null or empty text, falls back to normal JLabel painting. setStruck
 * repaints so the change shows at once.
 */
package com.calsatro.d20.common.lf;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.font.TextAttribute;
import java.text.AttributedString;

import javax.swing.Icon;
import javax.swing.JLabel;

public class D20StrikeLabel extends JLabel {
    public D20StrikeLabel() {
        super();
    }

    public D20StrikeLabel(String text) {
        super(text);
    }

    public D20StrikeLabel(String text, int horizontalAlignment) {
        super(text, horizontalAlignment);
    }

    public D20StrikeLabel(String text, Icon icon, int horizontalAlignment) {
        super(text, icon, horizontalAlignment);
    }

    /**
     * Starts true, so every new label draws struck through until setStruck(false) is called.
     */
    private boolean struck = true;

    public boolean isStruck() {
        return struck;
    }

    public void setStruck(boolean struck) {
        this.struck = struck;
        repaint();
    }

    @Override
    public void paintComponent(Graphics g) {
        String text = getText();
        if (struck && text != null && text.length() > 0) {
            Dimension size = getSize();
            Graphics2D g2 = (Graphics2D) g;
            // Custom painting bypasses the UI delegate, so an opaque label must fill its own
            // background here.
            if (isOpaque()) {
                g2.setColor(getBackground());
                g2.fillRect(0, 0, size.width, size.height);
            }
            Font font = getFont();
            AttributedString as = new AttributedString(text);
            as.addAttribute(TextAttribute.FONT, font);
            as.addAttribute(TextAttribute.STRIKETHROUGH, TextAttribute.STRIKETHROUGH_ON, 0, text.length());
            FontMetrics fm = g2.getFontMetrics();
            // Only centre alignment is handled; any other alignment draws from the left edge. For
            // example, width 100 and text width 40 give x = 30, and a translated child Graphics is
            // used for drawing.
            if (getHorizontalAlignment() == CENTER) {
                int textWidth = fm.stringWidth(text);
                int x = size.width / 2 - textWidth / 2;
                g2 = (Graphics2D) g2.create(x, 0, size.width, size.height);
            }
            g2.setColor(getForeground());
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            // Text is placed at the leading offset and the ascent baseline, so it sits at the top
            // whatever the vertical alignment; icons are not drawn on this path.
            g2.drawString(as.getIterator(), fm.getLeading(), fm.getAscent());
        } else {
            super.paintComponent(g);
        }
    }
}
