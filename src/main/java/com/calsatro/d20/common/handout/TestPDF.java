/*
 * Standalone Swing test harness for PDF display. main loads one PDF file's bytes into a static
 * field and exits if that fails, then shows a frame holding this panel. Each Open press adds a tab
 * holding an embedded JavaFX panel, then builds a scene on the JavaFX thread from a PDFHandoutWrap
 * over the shared bytes. Close removes a tab.
 */
package com.calsatro.d20.common.handout;

import com.evrenix.jfx.thread.JFXThread;
import com.evrenix.util.LoggingManager;
import com.calsatro.common.FileLibrary;
import com.calsatro.d20.D20;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;

import javafx.embed.swing.JFXPanel;
import javafx.scene.Scene;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import org.apache.logging.log4j.Logger;

public class TestPDF extends JPanel {
	private static final Logger lg = LoggingManager.getLogger(TestPDF.class);

	private static byte[] _data;

	private JComponent _comp;
	private final JTabbedPane _tabs;

	private static int _tabIndex = 0;

	TestPDF() {
		super();
		setLayout(new BorderLayout());
		add(new JButton(new AbstractAction("Open") {
			@Override
			public void actionPerformed(ActionEvent e) {
				final JFXPanel jfx = new JFXPanel();

				// The listener can only fire after the constructor has assigned _tabs, so it is
				// set here. Titles come from a static counter that never resets: Tab 1, Tab 2,
				// then Tab 3 even after Tab 1 is closed.
				_tabs.addTab("Tab " + (++_tabIndex), jfx);
				_comp = jfx;
				
				// The Scene is built on the JavaFX thread, not on the Swing event thread that runs
				// this handler.
				JFXThread.runSafeLater(()->{
					lg.debug("Preparing scene for PDF");
					final int port = 8090;
					final Scene scene = new Scene(new PDFHandoutWrap(_data, port).peekNode());
					
					jfx.setScene(scene);
				});
				
			}
		}), BorderLayout.NORTH);
		add(new JButton(new AbstractAction("Close") {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Removes the oldest remaining tab, not the selected one.
				_tabs.removeTabAt(0);
			}
		}), BorderLayout.SOUTH);
		this._tabs = new JTabbedPane();
		add(this._tabs);
		
		setPreferredSize(new Dimension(500,400));

	}
	
	static byte[] loadPDF() throws IOException {
		return FileLibrary.getBytesFromSmallFile(new File("D:/Old DropBox/MG/Pathfinder/Pathfinder Module - Crypt of the Everflame.pdf"));
	}

	public static void main(String[] args) {
		D20.initLog4J();
		
		try {
			// _data must be set before the frame is shown, because every Open press reads it.
			_data = loadPDF();
		} catch (Exception e) {
			lg.fatal("Failed to load data", e);
			System.exit(-1);
		}
		
				JFrame frame = new JFrame("Test PDF");
				frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
				frame.getContentPane().add(new TestPDF());
				frame.pack();
				frame.setLocationRelativeTo(null);
				frame.setVisible(true);

	}

}
