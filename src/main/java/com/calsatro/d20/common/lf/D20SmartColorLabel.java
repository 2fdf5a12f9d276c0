/*
 * Shows read-only text in a non-editable JTextArea. If the text fits within the given maximum
 * width, it sits unwrapped in a vertical flow layout. Otherwise it wraps by word inside a scroll
 * pane, sized from that maximum when one is given. The constructors fix the size limit and styling
 * flag once. pokeMessage builds a fresh text area on every call, swaps out any earlier content,
 * and revalidates only when something was already shown.
 */
package com.calsatro.d20.common.lf;

import com.sengent.jadvanced.layout.VerticalFlowLayout;
import com.calsatro.d20.LAF;
import com.calsatro.d20.common.D20LF;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * JLabel that is more like a JTextArea in that it has multi-line support
 */
public class D20SmartColorLabel extends JComponent {

    private final Dimension _maxSize;
    private JComponent _content;
    private final boolean _isDialogLAF;

    public D20SmartColorLabel(String message) {
        // With no maximum size, pokeMessage always takes the wrapping scroll-pane branch and
        // leaves the pane's preferred size unset.
        this(message, (Dimension) null, false);
    }

    public D20SmartColorLabel(String message, Dimension maxSize) {
        this(message, maxSize, true);
    }

    public D20SmartColorLabel(String message, Dimension maxSize, boolean isDialogLAF) {
        _maxSize = maxSize;
        _isDialogLAF = isDialogLAF;
        // A null content tells the first pokeMessage call to skip removal and revalidation.
        _content = null;

        pokeMessage(message);
    }

    public void pokeMessage(String message) {
        boolean hasContent = null != _content;
        if (hasContent)
            remove(_content);

        JTextArea text = new JTextArea(message);
        text.setEditable(false);
        // Dialog-styled text gets a component name instead of the paper background colour.
        if(_isDialogLAF)
            text.setName("PopupDialogText");
        else
            text.setBackground(D20LF.C.paper());
		text.setFont(D20LF.F.common(14f));

        // This is measured before line wrap is turned on, so it is the width of the longest
        // unwrapped line.
        int prefWidth = text.getPreferredSize().width;

        if (null != _maxSize && prefWidth <= _maxSize.width) {  //if there is a max width and the stretch of the text is within it
            setLayout(new VerticalFlowLayout(VerticalFlowLayout.MIDDLE, 0, 0, false, false));
            _content = text;
            add(text);
        } else {  //no max width or stretching too far

            text.setLineWrap(true);
            text.setWrapStyleWord(true);
            JScrollPane sPane = buildScrollPane(text);
            if (null != _maxSize) {
                // Estimates wrapped lines as prefWidth / maxWidth + 1, times the unwrapped height,
                // doubled, plus 8 pixels. For example, prefWidth 500, max 200x300 and text height
                // 17 give (2 + 1) * 17 * 2 + 8 = 110, which is under the 300 cap.
                int prefHeight = ((prefWidth / _maxSize.width) + 1) * text.getPreferredSize().height * 2 + 8;
                sPane.setPreferredSize(new Dimension(_maxSize.width, Math.min(prefHeight, _maxSize.height)));
            }
            setLayout(new BorderLayout());
            _content = sPane;
            add(sPane, BorderLayout.CENTER);
        }

        // During construction there is no earlier content, so no revalidation is needed.
        if (hasContent) {
            validate();
            repaint();
        }
    }

    private JScrollPane buildScrollPane(Component view) {
        JScrollPane sPane = LAF.Area.sPane(view);
        sPane.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
        return sPane;
    }
}
