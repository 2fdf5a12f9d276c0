/*
 * A stack pane that greys out and disables its single content node while a count of blockings is
 * above zero. The veil stays the top child and applyBlocking shows or hides it whenever the count
 * changes; pokeContent puts content beneath it and applies the current state. The count changes
 * only inside runnables handed to JFXThread, so the blocking calls may come from any thread, and
 * bindTo ties one blocking to a task running on a daemon thread.
 */
package com.evrenix.jfx.thread;

import com.evrenix.util.LoggingManager;

import javafx.scene.Node;
import javafx.scene.control.ProgressIndicator;
import javafx.scene.layout.Background;
import javafx.scene.layout.BackgroundFill;
import javafx.scene.layout.StackPane;
import javafx.scene.paint.Color;

import org.apache.logging.log4j.Logger;

/**
 * Holds one content node and blocks it while any blocking is in force: the content is disabled
 * and a translucent veil with a progress indicator covers it and takes the mouse. Blockings
 * count, so each addBlocking needs its removeBlocking; bindTo adds one for as long as its task
 * runs.
 */
public class BlockerRegion extends StackPane
{
	private static final Logger lg = LoggingManager.getLogger(BlockerRegion.class);

	/**
	 * Created once and never removed; only its visibility changes.
	 */
	private final StackPane _veil = new StackPane(new ProgressIndicator());
	private Node _content;
	/**
	 * Changed only on the JavaFX thread.
	 */
	private volatile int _blockings = 0;

	public BlockerRegion()
	{
		// Black at 0.3 opacity; null radii and insets give square corners flush with the pane.
		_veil.setBackground(new Background(new BackgroundFill(Color.rgb(0, 0, 0, 0.3), null, null)));
		_veil.setVisible(false);
		getChildren().add(_veil);
	}

	public BlockerRegion(final Node content)
	{
		this();
		pokeContent(content);
	}

	/**
	 * Replaces the content, which takes on the current blocking. Null leaves no content.
	 */
	@JFXThreadOnly
	public void pokeContent(final Node content)
	{
		if(null != _content)
		{
			// The old content is re-enabled before removal so it does not stay disabled if shown
			// elsewhere.
			_content.setDisable(false);
			getChildren().remove(_content);
		}
		_content = content;
		if(null != content)
		{
			// Content poked in during a blocking starts disabled.
			content.setDisable(isBlocked());
			// Index 0 keeps the veil above the content.
			getChildren().add(0, content);
		}
	}

	public boolean isBlocked()
	{
		// Reads the volatile count, so other threads see a recent value, though it may change
		// right after.
		return _blockings > 0;
	}

	@JFXThreadSafe
	public void addBlocking()
	{
		JFXThread.runSafe(() ->
		{
			// Runs on the JavaFX thread, so increments and decrements never interleave.
			_blockings++;
			applyBlocking();
		});
	}

	/**
	 * A removal without a matching addition is ignored.
	 */
	@JFXThreadSafe
	public void removeBlocking()
	{
		JFXThread.runSafe(() ->
		{
			// The count never drops below zero: one add then two removes leaves 0, not -1.
			if(_blockings > 0)
				_blockings--;
			applyBlocking();
		});
	}

	private void applyBlocking()
	{
		boolean blocked = isBlocked();
		_veil.setVisible(blocked);
		if(null != _content)
			_content.setDisable(blocked);
	}

	/**
	 * Blocks, runs the task on a new background thread, and lifts the blocking once the task has
	 * ended, also when it failed.
	 */
	@JFXThreadSafe
	public void bindTo(final BlockerTask task)
	{
		// Both the add and the later remove go through JFXThread in call order, so the removal
		// never runs before this addition.
		addBlocking();
		Thread thread = new Thread(() ->
		{
			try
			{
				task.performTask();
			}
			catch(Exception e)
			{
				// Only Exception is caught and logged; the finally lifts the blocking even for an
				// Error.
				lg.error("Task failed: " + task, e);
			}
			finally
			{
				removeBlocking();
			}
		}, task.getClass().getName());
		// Daemon, so a running task does not keep the JVM alive at exit.
		thread.setDaemon(true);
		thread.start();
	}
}
