/*
 * Builds JavaFX playback that loops a given media URI, either in its own Stage with the tabletop
 * Swing component layered over the video, or inside a JFXPanel for embedding in Swing. Each build
 * replaces the shared player and pane fields, which the getters and addSwingLayer read.
 */
package com.calsatro.lf.video;

import com.evrenix.jfx.thread.JFXThread;
import com.calsatro.d20.common.Rules;
import com.calsatro.d20.common.map.PassThru;

import javafx.embed.swing.JFXPanel;
import javafx.embed.swing.SwingNode;
import javafx.scene.Scene;
import javafx.scene.layout.StackPane;
import javafx.scene.media.Media;
import javafx.scene.media.MediaPlayer;
import javafx.scene.media.MediaView;
import javafx.stage.Stage;
import javafx.stage.WindowEvent;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

public class videoPlayer extends PassThru {

    private String _in;
    private int _width;
    private int _height;
    private MediaPlayer _player;
    private StackPane _pane;

    public videoPlayer() {
        super();
        _in = "";
    }

    /**
     * The scene graph and Stage are built through JFXThread on the JavaFX thread; the tabletop
     * layer is added after the media view, so it stacks above the video in the StackPane.
     */
    public void getVideoPlayerPopup(String in) {

        JFXThread.runSafeWait(() -> {
            _in = in;
        Media pick = new Media(_in);
       _player = new MediaPlayer(pick);
       _player.setCycleCount(MediaPlayer.INDEFINITE);
       MediaView mediaView = new MediaView(_player);
       mediaView.setPreserveRatio(true);
        _pane = new StackPane();
       _pane.getChildren().add(mediaView);
       addSwingLayer(Rules.getInstance().getAbstractApp().accessTabletop(), 0);
		final Scene scene = new Scene(_pane, 500, 500);
	      Stage primaryStage = new Stage();
	      primaryStage.setTitle("D20PRO Media Player");
	      primaryStage.setScene(scene);
	      primaryStage.show();
          // Closing the window stops playback first, then closes the stage itself and consumes the
          // request.
          primaryStage.addEventFilter(WindowEvent.WINDOW_CLOSE_REQUEST, event -> {
              _player.stop();
              primaryStage.close();
              event.consume();
          });
          _player.play();
        });
     }
    /**
     * Returns the panel at once, but the scene and player are built later on the JavaFX thread, so
     * right after this call getVideoPlayer and getPane may still return earlier or null values.
     */
    public JComponent getVideoPane(String in, int  w, int h) {
        JFXPanel fxpanel = new JFXPanel();
        fxpanel.setOpaque(true);
        JFXThread.runSafeLater(() -> {
        Media pick = new Media(in);
        _player = new MediaPlayer(pick);
        _player.setCycleCount(MediaPlayer.INDEFINITE);
        MediaView mediaView = new MediaView(_player);
        mediaView.setPreserveRatio(true);
        _pane = new StackPane();
        _pane.getChildren().add(mediaView);
        Scene scene = new Scene(_pane, w, h);
        fxpanel.setScene(scene);
        _player.play();
        });

        return fxpanel;
    }

    public MediaPlayer getVideoPlayer(){
        return _player;
    }

    public StackPane getPane(){
        return _pane;
    }

    /**
     * Needs _pane already built. The Swing content is set on the Swing event thread, while the
     * node joins the pane immediately, appended last so it paints on top.
     */
    public void addSwingLayer(JComponent component, int index) {
        SwingNode swingNode = new SwingNode();
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				swingNode.setContent(component);
			}
		});
        _pane.getChildren().add(swingNode);
    }
}
