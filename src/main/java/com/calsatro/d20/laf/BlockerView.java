/*
 * Stacks the content on the default layer and a shade panel on the modal layer, and doLayout sizes
 * both to the whole pane. The shade stays hidden until startBlocking raises the block count from
 * zero. While it shows, it paints SHADE over everything and takes the focus. It is a focus cycle
 * root with traversal keys off, so Tab can't leave it. Text, progress, Cancel and content changes
 * pass through onEventThread, while the block count and start/stop are unguarded and expect the
 * event thread. Size queries defer to the content, so the pane fits like the component it wraps.
 */
package com.calsatro.d20.laf;

import com.calsatro.common.control.event.ProgressListener;
import com.calsatro.d20.common.D20LF;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.GridBagLayout;
import java.awt.event.KeyAdapter;
import java.awt.event.MouseAdapter;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * Holds a content area and, while a task runs, lays a translucent shade over it that swallows the
 * mouse and keyboard and shows the task's banner, message, progress and an optional Cancel.
 * {@link BlockerControl} starts and stops the blocking; nested blocks count, so the shade lifts
 * only when the last one stops. Every setter may be called from any thread.
 */
public class BlockerView extends JLayeredPane implements ProgressListener {
    private static final long serialVersionUID = 1L;

    /**
     * Black at alpha 120 of 255, so the content shows through dimmed.
     */
    private static final Color SHADE = new Color(0, 0, 0, 120);

    private JComponent _content;
    private final JComponent _shade;
    private final JLabel _labelBanner;
    private final JLabel _labelMessage;
    private final JProgressBar _progress;
    private final JPanel _areaCancel;

    /**
     * Depth of nested startBlocking calls; it never drops below zero, because stopBlocking ignores
     * a stop at zero.
     */
    private int _blockCount = 0;
    /**
     * requestComponentFocus reads this once into a local, so a later change doesn't alter a focus
     * request already queued.
     */
    private JComponent _componentRequestingFocus;

    public BlockerView() {
        // The default content is an empty BorderLayout panel that setContent can replace.
        this(new JPanel(new BorderLayout()));
    }

    public BlockerView(JComponent content) {
        // A single space rather than an empty string keeps each label's line height while it has
        // no text, so the box doesn't jump when text arrives.
        _labelBanner = D20LF.F.goBold(D20LF.L.labelCommon(" ", SwingConstants.CENTER, 16));
        _labelBanner.setForeground(Color.WHITE);
        _labelMessage = D20LF.L.labelCommon(" ", SwingConstants.CENTER, 12);
        _labelMessage.setForeground(Color.WHITE);
        // The range 0 to 1000 gives tenths of a percent; updateProgress scales its 0 to 100 value
        // by 10.
        _progress = new JProgressBar(0, 1000);
        _progress.setIndeterminate(true);
        _progress.setVisible(false);
        _areaCancel = new JPanel(new FlowLayout(FlowLayout.CENTER, 0, 0));
        _areaCancel.setOpaque(false);

        final Box box = Box.createVerticalBox();
        // Each child is followed by a 4-pixel strut, including the Cancel area at the bottom.
        for (JComponent c : new JComponent[]{_labelBanner, _labelMessage, _progress, _areaCancel}) {
            c.setAlignmentX(Component.CENTER_ALIGNMENT);
            box.add(c);
            box.add(Box.createVerticalStrut(4));
        }

        // A GridBagLayout holding one box with default constraints centers that box in the shade.
        _shade = new JPanel(new GridBagLayout()) {
            private static final long serialVersionUID = 1L;

            @Override
            protected void paintComponent(Graphics g) {
                // super.paintComponent isn't called; this fill is the panel's whole painting.
                g.setColor(SHADE);
                g.fillRect(0, 0, getWidth(), getHeight());
            }
        };
        // Non-opaque, so Swing paints the content beneath before this translucent fill, which dims
        // it rather than hiding it.
        _shade.setOpaque(false);
        _shade.add(box);
        // Listeners make the shade the target of every mouse and key event over the content.
        _shade.addMouseListener(new MouseAdapter() {
        });
        _shade.addMouseMotionListener(new MouseAdapter() {
        });
        _shade.addMouseWheelListener(new MouseAdapter() {
        });
        _shade.addKeyListener(new KeyAdapter() {
        });
        // Focusable, so it can take the focus from the content in startBlocking. With traversal
        // keys off, Tab and Shift-Tab reach the empty key listener instead of moving the focus.
        _shade.setFocusable(true);
        _shade.setFocusCycleRoot(true);
        _shade.setFocusTraversalKeysEnabled(false);
        _shade.setVisible(false);
        // MODAL_LAYER lies above DEFAULT_LAYER, where setContent puts the content, so the shade is
        // drawn and hit first.
        add(_shade, JLayeredPane.MODAL_LAYER);

        setContent(content);
    }

    @Override
    public void doLayout() {
        // JLayeredPane has no layout manager by default, so this override is what sizes both
        // children to fill the pane.
        final Dimension size = getSize();
        if (null != _content)
            _content.setBounds(0, 0, size.width, size.height);
        _shade.setBounds(0, 0, size.width, size.height);
    }

    @Override
    public Dimension getPreferredSize() {
        // An explicitly set preferred size wins; otherwise the content's size is used, so wrapping
        // doesn't change how a component lays out.
        if (isPreferredSizeSet() || null == _content)
            return super.getPreferredSize();
        return _content.getPreferredSize();
    }

    @Override
    public Dimension getMinimumSize() {
        return null == _content ? super.getMinimumSize() : _content.getMinimumSize();
    }

    /**
     * On the event thread the logic runs at once; otherwise it is queued, and the caller returns
     * before it runs.
     */
    private static void onEventThread(Runnable logic) {
        if (SwingUtilities.isEventDispatchThread())
            logic.run();
        else
            SwingUtilities.invokeLater(logic);
    }

    /**
     * Replaces the area under the shade.
     */
    public void setContent(final JComponent content) {
        onEventThread(() -> {
            // The old content is removed first, so at most one content component sits on the
            // default layer.
            if (null != _content)
                remove(_content);
            _content = content;
            if (null != content)
                add(content, JLayeredPane.DEFAULT_LAYER);
            revalidate();
            repaint();
        });
    }

    public JComponent peekContent() {
        return _content;
    }

    public void setBanner(final String banner) {
        // Null or empty text becomes a single space, which keeps the label's height.
        onEventThread(() -> _labelBanner.setText(null == banner || banner.isEmpty() ? " " : banner));
    }

    @Override
    public void updateMessage(final String message) {
        onEventThread(() -> _labelMessage.setText(null == message || message.isEmpty() ? " " : message));
    }

    /**
     * Shows how far the task is, from 0 to 100 percent.
     */
    @Override
    public void updateProgress(final float percentComplete) {
        onEventThread(() -> {
            // Leaves the animated mode that the constructor and setAnimated set.
            _progress.setIndeterminate(false);
            // Clamped to 0..100, then scaled by 10. For example, 42.37 gives round(423.7) = 424 of
            // 1000, -5 gives 0 and 150 gives 1000.
            _progress.setValue(Math.round(Math.max(0f, Math.min(100f, percentComplete)) * 10));
            _progress.setVisible(true);
        });
    }

    @Override
    public void updateProgress(float percentComplete, String message) {
        // Off the event thread these become two queued tasks, which run in this order.
        updateProgress(percentComplete);
        updateMessage(message);
    }

    /**
     * An animated bar while blocked, for tasks that cannot tell their progress.
     */
    public void setAnimated(final boolean animated) {
        onEventThread(() -> {
            // Even when hiding the bar, it is reset to indeterminate, so a later setAnimated(true)
            // animates instead of showing an old value.
            _progress.setIndeterminate(true);
            _progress.setVisible(animated);
        });
    }

    public void setCancelButton(final JButton button) {
        onEventThread(() -> {
            // The area holds at most one button; a null button just empties it.
            _areaCancel.removeAll();
            if (null != button)
                _areaCancel.add(button);
            _areaCancel.revalidate();
            _areaCancel.repaint();
        });
    }

    public void removeCancelButton() {
        setCancelButton(null);
    }

    /**
     * The component that gets the focus back when blocking ends.
     */
    public void setComponentRequestingFocus(JComponent component) {
        _componentRequestingFocus = component;
    }

    public void requestComponentFocus() {
        final JComponent component = _componentRequestingFocus;
        // Nothing is done without a component; otherwise the request runs at once or is queued,
        // like the setters.
        if (null != component)
            onEventThread(component::requestFocusInWindow);
    }

    public boolean isBlocking() {
        return _blockCount > 0;
    }

    /**
     * Must run on the event thread.
     */
    public void startBlocking() {
        _blockCount++;
        // Only the first of nested starts shows the shade; later ones just count.
        if (_blockCount == 1) {
            _shade.setVisible(true);
            // With the shade as focus owner, key events reach its empty listener instead of the
            // content.
            _shade.requestFocusInWindow();
            revalidate();
            repaint();
        }
    }

    /**
     * Must run on the event thread. The last stop lifts the shade, clears the progress and hands
     * the focus back.
     */
    public void stopBlocking() {
        // An unmatched stop is ignored, so the count can't go negative.
        if (_blockCount == 0)
            return;
        _blockCount--;
        if (_blockCount == 0) {
            _shade.setVisible(false);
            // The bar goes back to indeterminate for the next block; its visibility and the banner
            // are left as they were.
            _progress.setIndeterminate(true);
            _labelMessage.setText(" ");
            repaint();
            // Runs after the shade is hidden, so the chosen component can take the focus back from
            // it.
            requestComponentFocus();
        }
    }
}
