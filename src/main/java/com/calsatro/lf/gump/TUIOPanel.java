/*
 * Embeds a JavaFX scene in a Swing JFXPanel and feeds TUIO touch input into it. The constructor
 * sets the touch system properties and calls init, which queues on the JavaFX application thread
 * the building of a transparent scene and then creates and starts a TuioJFX for it. The scene
 * holds a label, a Swing panel shown through a SwingNode, and a translucent pane with a title and
 * circle, each responding to zoom, scroll and rotate gestures. TuioJFX owns the chain of TUIO
 * input processors: start builds them, stop tears them down so start can run again, and tangible
 * listeners need the input service to exist.
 */
package com.calsatro.lf.gump;

import com.evrenix.util.LoggingManager;
import com.sun.javafx.css.StyleManager;

import java.util.Properties;

import javafx.application.Application;
import javafx.application.Platform;
import javafx.embed.swing.JFXPanel;
import javafx.embed.swing.SwingNode;
import javafx.event.EventTarget;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Label;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.Pane;
import javafx.scene.paint.Color;
import javafx.scene.shape.Circle;
import javafx.scene.text.Font;
import javafx.scene.text.FontWeight;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.apache.logging.log4j.Logger;
import org.tuiofx.Configuration;
import org.tuiofx.TangibleListener;
import org.tuiofx.TuioFX;
import org.tuiofx.internal.base.CoordinatesMapping;
import org.tuiofx.internal.base.GestureHandler;
import org.tuiofx.internal.base.TargetSelection;
import org.tuiofx.internal.base.TouchHandler;
import org.tuiofx.internal.base.TuioInputService;

public class TUIOPanel extends JFXPanel {
	
	/**
	 * Both fields are filled by the runnable queued in init, so getScene and getTUIO return null
	 * until the JavaFX thread has run it.
	 */
	private Scene scene;
	private TuioJFX tuiofx;
	
	public TUIOPanel() {
		TuioFX.enableJavaFXTouchProperties();
		init();
	}
	
	public void init() {
		// Scene and TUIO setup run on the JavaFX application thread; runLater returns at once, so
		// nothing here is ready when init returns.
		Platform.runLater(() -> {
			scene = new Scene(createContent(),Color.TRANSPARENT);
			setScene(scene);
			tuiofx = new TuioJFX(scene, Configuration.debug());
			tuiofx.start();
		});
	}
	
	public Scene getScene() {
		return scene;
	}
	
	public TuioJFX getTUIO() {
		return tuiofx;
	}

	private Parent createContent() {
		
		Pane root = new Pane();
		// A 1920x1080 canvas with no background; with pickOnBounds false only painted children are
		// hit, and mouseTransparent makes the root and all its children ignore mouse events.
		root.setPrefSize(1920, 1080);
		root.setBackground(null);
		root.setPickOnBounds(false);
		root.setMouseTransparent(true);

      Label label = new Label("Hello TUIOFX");
      label.setFont(Font.font("Helvetica",FontWeight.BLACK, 150));
      label.setTextFill(Color.DARKRED);
      // Gestures compound: a scale of 1.0 after two zoom events of factor 1.2 becomes 1.2 then
      // 1.44; scroll deltas add to the translation and rotation angles add to the rotation.
      label.setOnZoom(event -> {
          label.setScaleX(label.getScaleX() * event.getZoomFactor());
          label.setScaleY(label.getScaleY() * event.getZoomFactor());
      });
      label.setOnScroll(event -> {
          label.setTranslateX(label.getTranslateX() + event.getDeltaX());
          label.setTranslateY(label.getTranslateY() + event.getDeltaY());
      });
      label.setOnRotate(event -> {
          label.setRotate(label.getRotate() + event.getAngle());
      });
      root.getChildren().add(label);
      
      // A rounded pane, at least 400x400, with a black background at 30% opacity; it holds the
      // title and circle.
      BorderPane pane = new BorderPane();
      pane.setMinSize(400, 400);
      pane.setStyle("-fx-background-radius: 10;"+
                    "-fx-background-color: rgba(0,0,0,0.3);");
      
      // The Swing panel is hosted inside the JavaFX scene through SwingNode; the panel's bounds
      // are fixed at 500x500 and the node is placed at (600, 600).
      SwingNode swing = new SwingNode();
      JPanel jp = new JPanel();
      JLabel jl = new JLabel("Hello Swing!");
      jp.add(jl, "North");
      JTextField tf = new JTextField();
      jp.add(tf, "Center");
      jp.setBackground(java.awt.Color.YELLOW);
      jp.setBorder(BorderFactory.createLineBorder(java.awt.Color.BLUE));
      jp.setBounds(0,0,500,500);
      swing.setLayoutX(600);
      swing.setLayoutY(600);
      swing.setContent(jp);
      // Scales the node tenfold about its centre before any zoom gesture multiplies it further.
      swing.setScaleX(10);
      swing.setScaleY(10);
      
      // Same compounding zoom, scroll and rotate handling as the label, applied to the SwingNode.
      swing.setOnZoom(event -> {
    	  swing.setScaleX(swing.getScaleX() * event.getZoomFactor());
    	  swing.setScaleY(swing.getScaleY() * event.getZoomFactor());
      });
      swing.setOnScroll(event -> {
    	  swing.setTranslateX(swing.getTranslateX() + event.getDeltaX());
    	  swing.setTranslateY(swing.getTranslateY() + event.getDeltaY());
      });
      swing.setOnRotate(event -> {
    	  swing.setRotate(swing.getRotate() + event.getAngle());
      });
      root.getChildren().add(swing);
      
      
      Label title = new Label("Circle!");
      title.setFont(Font.font("Helvetica",FontWeight.BLACK, 80));
      title.setTextFill(Color.DARKBLUE);
      pane.getChildren().add(title);

      // Create a geometric entity
      Circle circle = new Circle();
      circle.setRadius(50);
      
      pane.getChildren().add(circle);
     
      // Add some interaction
      pane.setOnZoom(event -> {
    	  pane.setScaleX(pane.getScaleX() * event.getZoomFactor());
    	  pane.setScaleY(pane.getScaleY() * event.getZoomFactor());
      });
      pane.setOnScroll(event -> {
    	  pane.setTranslateX(pane.getTranslateX() + event.getDeltaX());
    	  pane.setTranslateY(pane.getTranslateY() + event.getDeltaY());
      });
      pane.setOnRotate(event -> {
    	  pane.setRotate(pane.getRotate() + event.getAngle());
      });
      
      root.getChildren().add(pane);
      root.setVisible(true);

		return root;
	}
	
	/**
	 * Holds the TUIO input pipeline for one scene; the static flag and logger are shared by every
	 * instance.
	 */
	public static class TuioJFX {
		
		/**
		 * Becomes true once the touch properties are written; every constructor call does that, so
		 * it stays false only before any instance exists or the static method runs.
		 */
		private static boolean INITIALIZED = false;
		
		private final Configuration config;
    	private TouchHandler touchHandler = null;
    	private GestureHandler gestureHandler = null;
    	private TuioInputService tuioInputService = null;
    	private static Logger logger;
    	private Scene scene;
    	private boolean isStarted = false;
        private CoordinatesMapping coordinatesMapping;
        private TargetSelection targetSelection;
        
        /**
         * Sets the JavaFX touch and multi-touch system properties and turns off the virtual
         * keyboard; system properties are process-wide.
         */
        public static void enableJavaFXTouchProperties() {
    		Properties props = System.getProperties();
    		props.setProperty("com.sun.javafx.touch", "true");
    		props.setProperty("com.sun.javafx.multiTouch", "true");
    		// disable the Java Virtual Keyboard:
    		props.setProperty("com.sun.javafx.virtualKeyboard", "none");
    		INITIALIZED = true;
    	}

        public TuioJFX(Scene scene, Configuration config) {
            this.scene = scene;
            this.config = config;
            // The logger is assigned before any instance method can run, so enableMTWidgets always
            // finds it set.
            initLogger(config);
            enableJavaFXTouchProperties();
        }

        private void initLogger(Configuration config) {
            if (config.isDebugModeEnabled()) {
                System.out.println("SETTING LOG LEVEL to DEBUG <<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<");
                // Raises the default level of the slf4j simple logger through a system property;
                // the logger obtained below comes from LoggingManager.
                System.setProperty("org.slf4j.simpleLogger.defaultLogLevel", "debug");
            }
            logger = LoggingManager.getLogger(TuioFX.class);
        }
        public void start() {
            // A second start without stop throws IllegalStateException; isStarted is set before
            // building, so a null scene still counts as started with no input service.
            checkNotStarted();
            isStarted = true;
            this.scene = scene;
            if (scene != null) {
                createTouchInputProcessors(scene);
            }
        }
        private void disconnectTuioClient() {
            if (tuioInputService != null) {
                tuioInputService.disconnectTUIO();
            }
        }
        private void createTouchInputProcessors(Scene scene) {
            // Order matters: the gesture handler, coordinate mapping and target selection must
            // exist before the touch handler that takes them, and the touch handler before the
            // TUIO input service. Each piece is built only if missing, so after stop the
            // coordinate mapping is reused while the target selection is rebuilt because the touch
            // handler was cleared.
            if (gestureHandler == null) {
                gestureHandler = new GestureHandler(config);
            }
            if (coordinatesMapping == null) {
                coordinatesMapping = new CoordinatesMapping();
            }
            if (touchHandler == null) {
                targetSelection = new TargetSelection(scene, config);
            }
            if (touchHandler == null) {
                touchHandler = new TouchHandler(gestureHandler, targetSelection, coordinatesMapping, config);
            }
            if (tuioInputService == null) {
                tuioInputService = new TuioInputService(coordinatesMapping, touchHandler, config);
            }
        }
        private void stopInputProcessors() {
            //Let GC do the job
            touchHandler  = null;
            tuioInputService = null;
            gestureHandler = null;
        }
        private void checkNotStarted() {
            if (isStarted ) {
                throw new IllegalStateException("TUIOFX is already running.");
            }
        }
        private <T> T checkNotNull(T reference) {
            if (reference == null) {
                throw new NullPointerException();
            }
            return reference;
        }
        private <T> T checkNotNull(T reference, String message) {
            if (reference == null) {
                throw new NullPointerException(message);
            }
            return reference;
        }

        public void enableMTWidgets(boolean enable) {
            // Only logs a warning; the stylesheet change below still happens.
            if (!INITIALIZED){
                logger.warn("TUIOFX has not been initialized.");
            }
            if (enable) {
                // Enabling switches the whole application to the Modena stylesheet and layers the
                // multi-touch skin on top; disabling removes only that skin and leaves Modena in
                // place.
                Application.setUserAgentStylesheet(Application.STYLESHEET_MODENA);
                StyleManager.getInstance().addUserAgentStylesheet("org/tuiofx/widgets/skin/tuiofx/tuiofx.css");
                logger.debug("add user agent: {} ", "org/tuiofx/widgets/skin/tuiofx/tuiofx.css");
            } else {
                StyleManager.getInstance().removeUserAgentStylesheet("org/tuiofx/widgets/skin/tuiofx/tuiofx.css");
            }
        }


        public void addTangibleListener(TangibleListener listener) {
            // Throws NullPointerException with this message when start has not run or ran with a
            // null scene.
            checkNotNull(tuioInputService, "TUIOFX must be started before adding tangible listeners and scene must be set.");
            tuioInputService.addTangibleListener(listener);
        }
        public void removeTangibleListener(TangibleListener listener) {
            checkNotNull(tuioInputService, "TUIOFX must start before removing tangible listeners.");
            tuioInputService.removeTangibleListener(listener);
        }
        public void removeAllTangibleListener() {
            checkNotNull(tuioInputService, "TUIOFX must start before removing tangible listeners.");
            tuioInputService.removeAllTangibleListener();
        }

        public void stop() {
            // Disconnects the client, clears listeners only if the service exists (the null check
            // would throw otherwise), drops the processors, then resets isStarted so start can run
            // again; before start it only resets the flag.
            disconnectTuioClient();
            if (tuioInputService != null) {
                removeAllTangibleListener();
            }
            stopInputProcessors();
            isStarted = false;
        }

        /**
         * The source must be a Node, or the cast throws ClassCastException; the whole subtree
         * under it is printed and marked.
         */
        public static void startFullDrag(EventTarget source) {
        	final Node node = (Node) source;
	        dump(node);
	    }


	    /**
	     * Prints each node before its children, prefixed with '>  ', but sets the startFullDrag
	     * property only after visiting them, so descendants are marked before their parent.
	     */
	    private static void dump(Node node) {
	        System.out.print(">  ");
	        System.out.println(node);
	        if (node instanceof Parent) {
	            for (Node c : ((Parent) node).getChildrenUnmodifiable()) {
	                dump(c);
	            }
	        }
	        node.getProperties().put("startFullDrag", "true");
	    }
	}
	

}
