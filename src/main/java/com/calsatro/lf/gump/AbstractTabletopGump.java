/*
 * Base gump that builds its content lazily, caches its frame and hot key, and orders gumps by
 * group name or title. accessFrame(tabletop) creates the frame once, seeding it from the
 * tabletop's saved model for this gump's title or from the subclass's default model. Later calls
 * and peekFrame return that same frame.
 */
package com.calsatro.lf.gump;

import com.calsatro.d20.common.D20LF;

import java.awt.Color;
import java.awt.Dimension;
import java.util.Optional;

import javax.swing.JComponent;
import javax.swing.KeyStroke;

public abstract class AbstractTabletopGump implements TabletopGump {
	private JComponent _content;

	private TabletopGumpFrame _frame;
	
	private KeyStroke _hotKey = null;

	
	public final void assignFrame(TabletopGumpFrame frame) { _frame = frame; }
	
	public final void assignHotKey(KeyStroke hotKey) {
		_hotKey = hotKey;
	}
	
	protected abstract JComponent buildGumpContent();
	
	@Override
	public final JComponent accessGumpContent() {
		// Built once; later calls return the same component even if subclass state changes.
		if (null == _content)
			_content = buildGumpContent();
		return _content;
	}
	
	/**
	 * 32767 is the largest short value, used here as an effectively unbounded maximum width and
	 * height.
	 */
	protected static final int MASSIVE = 32767;

	@Override
	public Dimension defineMaximumSize() {
		return new Dimension(MASSIVE, MASSIVE);
	}
	
	@Override
	public final TabletopGumpFrame accessFrame(TabletopAndGumpView tabletop) {
		TabletopGumpModel model = null;
		// The tabletop argument is used only when no frame exists yet; after that it is ignored.
		if (null == _frame) {
			final String key = TabletopGumpFrame.resolveTitle(this);
			model = tabletop.accessFramesPersistModel().accessModel(key);
			if (null == model) {
				model = buildDefaultModel(tabletop);
			}
			assignFrame( new TabletopGumpFrame(model, this, tabletop) );
		}
		return _frame;
	}
	
	@Override
	public final TabletopGumpFrame accessFrame() {
		// Callers must know a frame was assigned or created first; otherwise this throws
		// NullPointerException.
		if (null == _frame)
			throw new NullPointerException("_frame is null");
		return _frame;
	}

	@Override
	public boolean isInFrame() {
		return null!=_frame;
	}

	@Override
	public final Optional<TabletopGumpFrame> peekFrame() {
		return Optional.ofNullable(_frame);
	}
	
	protected abstract TabletopGumpModel buildDefaultModel(TabletopAndGumpView tabletop);
	
	@Override
	public Color accessTint() { return D20LF.C.Tint.gumpBG(); }

	@Override
	public final boolean equals(Object o) {
		return super.equals(o);
	}
	
	@Override
	public void activate() {
		// Override
	}
	
	@Override
	public void deactivate() {
		// Override
	}

	protected Dimension getGumpPrefSizeWithMinBound(Dimension size, double wRatio, double hRatio){
		// Scales with truncation, then clamps to the minimum: 800x600 with ratios 0.5 and 0.25
		// gives 400x150, and a 300x200 minimum turns that into 300x200.
		int w = (int) (size.width * wRatio);
	    int h = (int) (size.height * hRatio);
	    Dimension minSize = defineMinimumSize();
		return new Dimension(Math.max(w, minSize.width), Math.max(h, minSize.height));
	}
	
	private static String resolve(TabletopGump gump) {
		// Groupable gumps sort by group name and others by title, so members of one group compare
		// as 0 to each other.
		return gump instanceof GroupableGump
				?((GroupableGump)gump).defineGroup()
				:gump.accessTitle();
	}
	
	@Override
	public int compareTo(TabletopGump otherGump) {
		return resolve(this)
				.compareTo(resolve(otherGump));
	}

	@Override
	public final KeyStroke accessHotKey() {
		return _hotKey;
	}
}
