/*
 * Downscales images whose width or height exceeds a limit, which starts with no limit and keeps
 * the aspect ratio, and builds the settings panel that changes it. The tile-detail combo writes
 * the chosen limit into _maxDim, then saves preferences, clears the app's image cache and repaints
 * the map view so images reload under the new limit. The video-quality combo stores its divisor, 1
 * to 4, in the "videoQuality" preference and saves it. MaxDimVal equality compares only the
 * dimension, which lets a placeholder select the matching combo entry.
 */
package com.calsatro.res;

import com.evrenix.util.LoggingManager;
import com.calsatro.d20.LAF;
import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.D20LF;
import com.sengent.jadvanced.graphics.JAdvImageFactory;
import com.sengent.jadvanced.panel.PanelFactory;

import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;

public final class RESImageShaper
{
    private double _maxDim;

    public RESImageShaper()
    {
        _maxDim = Double.POSITIVE_INFINITY;
    }

    private static class MaxDimVal {
        private final String _desc;
        private final double _dim;
        private final boolean _showPixels;

        private MaxDimVal(String desc, double dim, boolean showPixels)
        {
            _desc = desc;
            _dim = dim;
            _showPixels = showPixels;
        }

        public String toString()
        {
            // A finite limit with pixels shown prints as, for example, "High (2000 pixels)";
            // otherwise only the description prints.
            return Double.isInfinite(_dim) || !_showPixels ? _desc : _desc + " ("+(int)_dim+" pixels)";
        }

        public boolean equals(Object o)
        {
            // Only the dimension is compared, so the "N/A" and "Default" placeholders match real
            // entries with the same number.
            return _dim == ((MaxDimVal)o)._dim;
        }
    }

    public JComponent buildContent(final AbstractApp<?> app)
    {
        MaxDimVal choices[] = {
                new MaxDimVal("No Limit", Double.POSITIVE_INFINITY, false),
                new MaxDimVal("High", 2000d, true),
                new MaxDimVal("Medium", 1000d, true),
                new MaxDimVal("Low", 500d, true),
        };

        MaxDimVal qchoices[] = {
                new MaxDimVal("[High]   Full", 1d, false),
                new MaxDimVal("[Medium] Half", 2d, false),
                new MaxDimVal("[Low]    Third", 3d, false),
                new MaxDimVal("[Fast]   Quarter", 4d, false)
        };

        final JComboBox combo = D20LF.Spcl.combo(choices);
        // Preselects whichever entry has the current limit, by way of MaxDimVal equality.
        combo.setSelectedItem(new MaxDimVal("N/A", _maxDim, false));
        combo.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae)
            {
                final MaxDimVal val = (MaxDimVal)combo.getSelectedItem();
                // The limit is set before the cache is cleared and the view repainted, so reloaded
                // images are shaped at the new size.
                _maxDim = val._dim;
                D20LF.Dlg.showInfo(combo, "You are changing to "+val._desc+".\n\n"+"d20Pro may become unresponsive for a few moments while the images reload at the new detail level.");
                app.savePreferences();
                app.clearImageCache();
                app.accessMapView().forcePaint();
            }
        });
        combo.setToolTipText("Some Maps may contain many large tiles that require a lot of memory. You may limit this memory by reducing the detail level.");

        final JComboBox quality = D20LF.Spcl.combo(qchoices);
        // The quality combo always opens on Half, whatever value is stored in the preference.
        quality.setSelectedItem(new MaxDimVal("Default", 2d, false));
        quality.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e)
            {
                final MaxDimVal val = (MaxDimVal)quality.getSelectedItem();
                app.accessPreferences().assignObject("videoQuality", val._dim);
                app.savePreferences();
            }
        });
        quality.setToolTipText("Control the video resolution for video maps and video streams.");

        JComponent area = PanelFactory.newClearPanel();
        // GridLayout ignores the "West" and "Center" constraints and fills cells in the order
        // added: label and combo on the first row, then label and combo on the second.
        area.setLayout(new GridLayout(2,2));

        area.add(LAF.Label.left("Tile Detail "),"West");
        area.add(combo, "Center");


        area.add(LAF.Label.left("Video Quality "), "West");
        area.add(quality, "Center");

        return area;
    }

    public BufferedImage shapeImage(BufferedImage img)
    {
        final int w = img.getWidth();
        final int h = img.getHeight();
        // With no limit set, neither comparison holds, and the same image object is returned
        // unchanged.
        if( w > _maxDim || h > _maxDim )
        {
            double ratio;
            // The ratio comes from the longer side: 4000x3000 with a limit of 1000 gives 0.25 and
            // 1000x750; the cast truncates any fraction.
            if( w > h )
                ratio = _maxDim / w;
            else
                ratio = _maxDim / h;

            int w2 = (int)(w*ratio);
            int h2 = (int)(h*ratio);

            LoggingManager.info(RESImageShaper.class, "Shaping icon ("+w+','+h+") down to "+w2+','+h2+" with ratio: "+ratio);

            BufferedImage scaledImg = JAdvImageFactory.newImageARGB(w2, h2);
            Graphics2D g2 = (Graphics2D)scaledImg.getGraphics();
            g2.drawImage(img, 0, 0, w2, h2, 0, 0, w, h, new JLabel());
            g2.dispose();
            img = scaledImg;
        }

        return img;
    }

    public double getMaxDim()
    {
        return _maxDim;
    }

    public void setMaxDim(double maxDim)
    {
        this._maxDim = maxDim;
    }
}
