/*
 * Border-layout container that paints a translucent colour over its area, inset by configurable
 * margins. The tint can be black at a given alpha, any colour at a given alpha, or a
 * caller-supplied colour used as is.
 */
package com.calsatro.d20.common.lf;

import com.evrenix.common.ObjectCommon;
import com.calsatro.d20.common.D20LF;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.JComponent;

public class D20TintPanel extends JComponent {

    private Color _tint;
    private Insets _tintInsets;

    /**
     * These darkness levels are alpha values on the 0–255 scale; higher means more opaque.
     */
    public static final int DARKER = 229;
    public static final int DARK = 191;
    public static final int MEDDARK = 160;
    public static final int MED = 127;
    public static final int LIGHT = 63;
    public static final int LIGHTER = 38;

    public static Color colorSelected(){
        return D20LF.C.withAlpha(Color.BLUE, 90);
    }

    public D20TintPanel() {
        setLayout(new BorderLayout());
        assignDarkness(MED);
        // Zero insets mean the tint covers the whole panel until pokeTintInsets is called.
        _tintInsets = new Insets(0, 0, 0, 0);
    }

    public D20TintPanel(int darkness) {
        this();
        assignDarkness(darkness);
    }

    public D20TintPanel(Color color) {
        this();
        // Replaces the default MED tint set by this(); passing null turns the tint off.
        _tint = color;
    }

    public void assignTintColor(Color color) {
        _tint = color;
        repaint();
    }

    public void assignDarkness(int darkness) {
        _tint = new Color(0, 0, 0, darkness);
        repaint();
    }

    public void assignColor(Color color, int darkness) {
        _tint = D20LF.C.withAlpha(color, darkness);
        repaint();
    }

    /**
     * Unlike the other setters, this does not repaint; the new insets show on the next paint.
     */
    public final void pokeTintInsets(Insets insets) {
        ObjectCommon.throwIfNull(insets, "insets");
        _tintInsets = insets;
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);

        if (null != _tint) {
            Dimension size = getSize();

            g.setColor(_tint);
            // For example, width 100 with left and right insets of 5 fills 90 pixels starting at x
            // = 5. Children paint after paintComponent, so the tint lies beneath them.
            g.fillRect(_tintInsets.left, _tintInsets.top, size.width - _tintInsets.left - _tintInsets.right, size.height - _tintInsets.top - _tintInsets.bottom);
        }
    }
}
