/*
 * Hosts a lightweight JxBrowser view in a transparent Swing panel and loads the URL stored under
 * the videoBGURL preference when one is set. Callers can capture what the panel paints as a
 * BufferedImage. The capture image and its size are static, so every instance shares and
 * overwrites them.
 */
package com.calsatro.lf.video;

import com.ralvavia.temp_extraction.common.jxbrowser.JxBrowserFactory;
import com.calsatro.d20.common.Rules;
import com.teamdev.jxbrowser.browser.Browser;
import com.teamdev.jxbrowser.view.swing.BrowserView;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;

public class BufferedBrowser extends JPanel {
    private final Browser _browser;
    private final JxBrowserFactory _factory;
    private final BrowserView _browserView;
    private static BufferedImage _bufferedImage;
    private static Dimension _size;

    public BufferedBrowser(Dimension size) {
        super();
        _size = size;
        _factory = new JxBrowserFactory();
        _browser = _factory.getLightWeightBrowser();
        _browserView = BrowserView.newInstance(_browser);
        setBackground(new Color(0, 0, 0, 0));
        add(_browserView, null);
        setVisible(true);
        setPreferredSize(size);
        if (Rules.getInstance().getAbstractApp().accessPreferences().accessObject("videoBGURL") != null) {
            _browser.navigation().loadUrl((String)  Rules.getInstance().getAbstractApp().accessPreferences().accessObject("videoBGURL"));
        }
    }

   @Override
    public void paintComponent(Graphics g) {
        super.paintComponent(g);
    }

    /**
     * Reuses the shared image unless none exists or the passed Dimension is a different object
     * from the one given to the last constructor, since the test is identity rather than equals.
     * The panel then paints itself into the opaque RGB image, and that same image object is
     * returned.
     */
    public BufferedImage getFrame(Dimension size) {
        if (_bufferedImage == null || _size != size)
            _bufferedImage = new BufferedImage(size.width, size.height, BufferedImage.TYPE_INT_RGB);
        Graphics g2 = _bufferedImage.createGraphics();
        paint(g2);
        g2.dispose();
        return _bufferedImage;
    }
}
