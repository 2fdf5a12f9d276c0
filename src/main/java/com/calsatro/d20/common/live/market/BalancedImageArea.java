/*
 * A component that paints one image fetched from a URL, scaled to fit and centred. assignImage
 * clears the picture and starts a SafeThread that reads the URL; the result is kept only if no
 * newer URL was assigned meanwhile. paintComponent draws whatever image is current.
 */
package com.calsatro.d20.common.live.market;

import com.evrenix.util.LoggingManager;
import com.calsatro.common.threading.SafeThread;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.net.URL;

import javax.imageio.ImageIO;
import javax.swing.JComponent;

import org.apache.logging.log4j.Logger;

/**
 * Shows one image from a URL, scaled to fit and centred with its proportions kept. The image loads
 * off the Swing thread; a missing or unreadable image leaves the area empty.
 */
class BalancedImageArea extends JComponent {
	private static final Logger lg = LoggingManager.getLogger(BalancedImageArea.class);

	/**
	 * Both fields are written by the loader thread and read by painting, so they are volatile.
	 */
	private volatile Image _image;
	private volatile String _url;

	BalancedImageArea() {
	}

	BalancedImageArea(String url) {
		assignImage(url);
	}

	final void assignImage(final String url) {
		// The old image is dropped and repainted away at once, so a stale picture never shows
		// while the new one loads.
		_url = url;
		_image = null;
		repaint();
		if (null == url || url.trim().isEmpty())
			return;

		// A new thread per call. Earlier threads are not stopped; their results are just ignored.
		new SafeThread("BalancedImageArea") {
			@Override
			protected void safeRun() {
				try {
					// ImageIO.read returns null for a format it cannot read, and that null leaves
					// the area empty.
					final Image image = ImageIO.read(new URL(url));
					// A newer assignImage call changes _url, so a load that finishes late is
					// thrown away.
					if (url.equals(_url)) {
						_image = image;
						repaint();
					}
				} catch (Exception e) {
					lg.debug("Failed to load image: " + url, e);
				}
			}
		}.start();
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		final Image image = _image;
		if (null == image)
			return;

		final int w = image.getWidth(null), h = image.getHeight(null);
		// With no observer, a size not yet known reads as -1, so nothing is drawn.
		if (w <= 0 || h <= 0)
			return;

		final Dimension size = getSize();
		// The smaller ratio keeps the whole image visible. For example, a 200x100 image in a
		// 100x100 area scales by 0.5 to 100x50 and is drawn at y = 25.
		final double scale = Math.min(size.width / (double) w, size.height / (double) h);
		final int sw = (int) (w * scale), sh = (int) (h * scale);

		// A copy of the Graphics, so the interpolation hint does not carry over to other painting.
		final Graphics2D g2 = (Graphics2D) g.create();
		g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		g2.drawImage(image, (size.width - sw) / 2, (size.height - sh) / 2, sw, sh, null);
		g2.dispose();
	}
}
