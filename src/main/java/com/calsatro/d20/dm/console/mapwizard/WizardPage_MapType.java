/*
 * Offers the map wizard's first page: five buttons and a drop target that each start a different
 * way of seeding the map definition `_wrp._def`, which later wizard pages share. The file, URL,
 * clipboard and universal VTT buttons all return an Image through `MapAcquireImageLogic`, which
 * then adds `WizardPage_EditImage`. Empty Map skips the image and goes straight to
 * `WizardPage_FinishMap`. The VTT import reads a JSON file key by key and fills offset, size, cell
 * size, wall shapes, doors and lights before decoding the embedded base64 background. Moving on
 * happens only when an action adds a page, never through Next.
 */
package com.calsatro.d20.dm.console.mapwizard;

import com.evrenix.util.JSONManager;
import com.evrenix.util.LoggingManager;
import com.calsatro.common.FileLibrary;
import com.calsatro.common.util.FileFilterForExtension;
import com.calsatro.d20.LAF;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.Rules;
import com.calsatro.d20.common.geometry.Knot;
import com.calsatro.d20.common.geometry.Light;
import com.calsatro.d20.common.util.AcquireImageLogic;
import com.calsatro.d20.common.util.D20ImageUtil;
import com.calsatro.d20.dm.DM;
import com.calsatro.d20.dm.console.mapeditor.Console_MapLibrary;
import com.calsatro.d20.laf.BlockerView;
import com.calsatro.d20.laf.wizard.WizardPage;
import com.calsatro.d20.laf.wizard.WizardWRP;
import com.sengent.common.control.exception.UserCancelledException;
import com.sengent.common.control.exception.UserVisibleException;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JPanel;

import org.apache.logging.log4j.Logger;
import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.LineSegment;

/**
 * Has no state of its own; every action reads and writes the wizard's shared `_wrp._def` and moves
 * the wizard on with `_wrp.addPage`.
 */
final class WizardPage_MapType extends MapWizardPage {
    @SuppressWarnings("unused")
    private static final Logger lg = LoggingManager.getLogger(WizardPage_MapType.class);

    WizardPage_MapType(MapWizardWRP wrp) {
        super(wrp);
    }

    public boolean processCancel() {
        return false;
    }

    /**
     * Next stays disabled on this page because `processNext` yields no page; the wizard moves on
     * only when an action calls `_wrp.addPage`.
     */
    protected void activate() {
        _wrp.setEnabledNext(false);
    }

    public void initialize(WizardWRP wizard) {
        // Prevent the user from continuing

        _wrp.setEnabled(false);
    }

    /**
     * No page comes from Next; the action buttons and the drop handler add the following page
     * themselves.
     */
    public WizardPage processNext() {
        return null;
    }

    public boolean isFinisher() {
        return false;
    }


    /**
     * The array order sets the top-to-bottom button order, and each action's constructor name
     * becomes its button label.
     */
    protected JComponent buildContent() {
        Action[] actions = {new EmptyMapAction(),
                new FileMapAction(),
                new URLMapAction(),
                new dd2vttMapAction(),
                new ClipboardMapAction()};

        // GridLayout with zero rows and one column stacks any number of children in a single
        // column, with an 8-pixel vertical gap.
        JComponent area = LAF.Area.clear(new GridLayout(0, 1, 0, 8));
        area.add(LAF.Label.common("Choose Map Type:"));
        for (Action action : actions)
            area.add(LAF.Button.commonHuge(action));

        area.add(LAF.Label.common("or drag an Image here."));

        JPanel mainArea = LAF.Area.Floating.both(area);
        // The transfer handler is set on the outer floating panel, so a drop is caught anywhere on
        // the page and not only over the buttons.
        mainArea.setTransferHandler(new Dropper());
        return mainArea;
    }

    /**
     * A dropped file follows the same path as the File button, wrapped in `AcquireImageFromFile`;
     * it returns true for every file, and a file that will not decode surfaces later as a
     * UserVisibleException from `acquireFromFile`.
     */
    private class Dropper extends AcquireImageLogic.ImageDropper {
        protected boolean handleFile(File file) {
            new MapAcquireImageLogic(new AcquireImageFromFile(file));
            return true;
        }
    }

    /**
     * Instances are created and then discarded by their callers, so acquisition runs from
     * construction, using the wizard's blocker and the given provider.
     */
    private class MapAcquireImageLogic extends AcquireImageLogic {
        MapAcquireImageLogic(AcquireImageProvider provider) {
            super(_wrp.blocker(), provider);
        }

        /**
         * The acquired image is passed on to the edit page, which becomes the wizard's next page.
         */
        protected void applyImage(Image image) {
            _wrp.addPage(new WizardPage_EditImage(_wrp, image));
        }
    }

    /**
     * Subclasses only supply `provideImage`; a click hands the action itself to
     * `MapAcquireImageLogic` as the provider.
     */
    private abstract class ImageMapAction extends AbstractAction implements AcquireImageLogic.AcquireImageProvider {
        ImageMapAction(String name) {
            super(name);
        }

        /**
         * Final, so every image button takes the same acquisition path.
         */
        public final void actionPerformed(ActionEvent ae) {
            new MapAcquireImageLogic(this);
        }
    }

    private class AcquireImageFromFile implements AcquireImageLogic.AcquireImageProvider {
        private final File _file;

        AcquireImageFromFile(File file) {
            _file = file;
        }

        public Image provideImage()
                throws UserVisibleException, UserCancelledException {
            return acquireFromFile(_file);
        }
    }

    /**
     * Loads an image file and names the definition after it. This method does not reset `_def`, so
     * a dropped file keeps earlier definition fields; FileMapAction resets before calling it.
     */
    private Image acquireFromFile(File file)
            throws UserVisibleException {
        // `isFile` is false both for a path that does not exist and for a directory, and both
        // cases give "File not found".
        if (file.isFile()) {
            try {
                Image img = D20ImageUtil.loadImage(file);

                // The file name without its extension serves as both map name and image filename,
                // e.g. "cave.png" gives "cave". Any exception from loading or from these setters
                // becomes a "Failed to decode image" error that carries the absolute path.
                String filename = FileLibrary.snipExtension(file.getName());
                _wrp._def.setName(filename);
                _wrp._def.setImageFilename(filename);
                _wrp._def.setFreeMovement(false);

                return img;
            } catch (Exception e) {
                throw new UserVisibleException("Failed to decode image: " + file.getAbsolutePath(), e);
            }
        } else
            throw new UserVisibleException("File not found: " + file.getAbsolutePath());
    }

    private class FileMapAction extends ImageMapAction {
        FileMapAction() {
            super("Image from File...");
        }

        public Image provideImage()
                throws UserVisibleException, UserCancelledException
        {
            // The definition is cleared before the dialog opens, so the chosen file fills a fresh
            // definition.
            _wrp._def.reset();
            _wrp._def.setFreeMovement(false);

            File file = D20LF.Dlg.showFileOpen(_wrp._dm, _wrp.blocker(), getClass().getName(), "Import", null);
            return acquireFromFile(file);
        }
    }

    private class ClipboardMapAction extends ImageMapAction {
        ClipboardMapAction() {
            super("Image from Clipboard");
        }

        public Image provideImage() throws UserVisibleException, UserCancelledException {

            // The clipboard image is fetched before the reset, so if fetching throws, the current
            // definition is left unchanged.
            Image img = D20LF.Dlg.chooseImageOnClipboard();

            _wrp._def.reset();
            _wrp._def.setImageFilename("Clipboard");
            _wrp._def.setFreeMovement(false);
            return img;
        }

    }

    /**
     * Imports a universal VTT JSON file. The image decoded from it is kept in `_image` and
     * returned, while walls, doors, lights and grid settings go straight into `_wrp._def`.
     */
    private class dd2vttMapAction extends ImageMapAction {

        private DM _dm;

        dd2vttMapAction() {
            super("Universal VTT Import");
        }

        private BufferedImage _image;

        /**
         * @return Image from .dd2vtt file
         */
        public Image provideImage() throws UserVisibleException, UserCancelledException {
            // The reset and the placeholder image filename are applied before the file dialog
            // opens.
            _wrp._def.reset();
            _wrp._def.setImageFilename("Universal VTT JSON");
            _wrp._def.setFreeMovement(false);


            try {
                // The DM instance is taken from the global Rules app on each call and is used for
                // the dialog and for the resource refresh.
                _dm = (DM) Rules.getInstance().getAbstractApp();
                final FileFilterForExtension filter;
                filter = new dd2vttFileFilter();
                // The dialog is keyed by the map library class's simple name and limited by the
                // dd2vtt filter; its blocker comes from the app, not from `_wrp`.
                File file = D20LF.Dlg.showFileOpen(_dm, accessBlocker(),
                        Console_MapLibrary.class.getSimpleName(), filter.getExtension(),
                        "Import", filter);
                // With no file chosen nothing is parsed, and the method returns whatever `_image`
                // currently holds.
                if (file != null) {
                    System.out.println("Importing DD2VTT Format");
                    BlockerView blocker = accessBlocker();
                    blocker.updateMessage("Importing " + file.getName() + "...");

                        // Reads the whole file into the manager; a read failure becomes a
                        // user-visible error naming the file.
                        JSONManager manager = new JSONManager();
                        try {
                            manager.initFile(file);
                        } catch (IOException e) {
                            throw new UserVisibleException("Failed to read: " + file.getAbsolutePath(), e);
                        }

                        // top level properties in a .dd2vtt file
                        final String[] keys = {
                                "format",
                                "resolution",
                                "line_of_sight",
                                "portals",
                                "environment",
                                "lights",
                                "image"
                        };
                        String fileString = "";

                        // Keys are processed in the array's fixed order, whatever their order in
                        // the file. Keys that are absent give a null value, which matches none of
                        // the branches that need a type and is ignored.
                        for (String key : keys) {
                            blocker.updateMessage("Processing " + key + "...");
                            Object o = manager.getPropertyByStringKey(key);
                            // The image branch runs only for a string value. Base64 input that is
                            // not valid makes `decode` throw IllegalArgumentException, and this
                            // method does not catch it.
                            if (key.equals("image") && o instanceof String) {
                                // decode base64 image data and read into buffered image
                                fileString = (String) o;
                                final Base64.Decoder decoder = Base64.getDecoder();
                                byte[] decodeByteArray = decoder.decode(fileString);
                                ByteArrayInputStream byteStream = new ByteArrayInputStream(decodeByteArray);
                                try {
                                    // ImageIO.read returns null when no installed reader
                                    // recognises the bytes; the null is only reported on stdout.
                                    _image = ImageIO.read(byteStream);
                                } catch (IOException e) {
                                    System.out.println("could not generate background image for map");
                                }
                                if (_image == null) {
                                    System.out.println("Something went wrong while importing the image...");
                                }

                            } else if (key.equals("resolution") && o instanceof LinkedHashMap) {
                                // get the map configuration
                                LinkedHashMap lhm = (LinkedHashMap) o;
                                // `map_origin` becomes the definition offset, `map_size` its size
                                // and `pixels_per_grid` its pixels per cell. `parseInt` on each
                                // value's text means the text must be a plain integer: "70"
                                // parses, while "70.5" throws NumberFormatException.
                                for (Object objEntry : lhm.entrySet()){
                                    if(objEntry instanceof Map.Entry){
                                        Map.Entry<?, ?> e = (Map.Entry<?, ?>)objEntry;
                                        if((e.getKey() instanceof String) && ((String) e.getKey()).equals("map_origin")){
                                            LinkedHashMap<String, Object> origin = (LinkedHashMap<String, Object>) e.getValue();
                                            int offsetX = Integer.parseInt(origin.get("x").toString());
                                            int offsetY = Integer.parseInt(origin.get("y").toString());
                                            _wrp._def.setOffset(new Point(offsetX, offsetY));

                                        } else if ((e.getKey() instanceof String) && ((String) e.getKey()).equals("map_size")) {
                                            LinkedHashMap<String, Integer> size = (LinkedHashMap<String, Integer>) e.getValue();
                                            int sizeX = Integer.parseInt(size.get("x").toString());
                                            int sizeY = Integer.parseInt(size.get("y").toString());
                                            _wrp._def.setSize(new Dimension(sizeX, sizeY));

                                        } else if ((e.getKey() instanceof String) && ((String) e.getKey()).equals("pixels_per_grid")){
                                            int cells = Integer.parseInt(e.getValue().toString());
                                            _wrp._def.setPixelsPerCell(cells);
                                        }
                                    }
                                }
                            } else if (key.equals("line_of_sight")) {//importing walls
                                // get the line of sight info
                                ArrayList<Object> line = (ArrayList<Object>) o;

                                // Each wall array becomes one knot list under the keys "Region 0",
                                // "Region 1" and so on, in file order.
                                int index = 0;
                                for (Object val : line) {
                                    LinkedList<Knot> knots = new LinkedList<Knot>();
                                    ArrayList<Object> wall = (ArrayList<Object>) val;
                                    for (Object val2 : wall) {
                                        LinkedHashMap<String, Object> point = (LinkedHashMap<String, Object>) val2;

                                        // Negative coordinates are clamped to 0, e.g. x = -3.5
                                        // becomes 0. Clamping happens before the duplicate test,
                                        // so the points (-1,2) and (-4,2) both become (0,2) and
                                        // collapse into one knot.
                                        double x = Math.max(Double.parseDouble(point.get("x").toString()),0);
                                        double y = Math.max(Double.parseDouble(point.get("y").toString()),0);
                                        // A knot is compared only with the last knot kept, so
                                        // repeats that are not consecutive stay in the list.
                                        Knot knot = new Knot(x,y);
                                        // knots cannot be duplicated or the processing geometry will not work.
                                        if(knots.isEmpty() || !(knot.getPoint().getX() == knots.getLast().getPoint().getX() && knot.getPoint().getY() == knots.getLast().getPoint().getY())) {
                                            knots.addLast(knot);
                                        }
                                    }
                                    // Every wall is stored, even one whose points all collapsed
                                    // into a single knot.
                                    _wrp._def.accessShapes().put("Region " + index, knots);
                                    index++;
                                }

                            } else if (key.equals("portals")) {//importing doors

                                // Each portal becomes one knot list under "Region n" in the doors
                                // map, and n counts every portal, including skipped entries.
                                ArrayList<Object> portals = (ArrayList<Object>) o;

                                int index = 0;
                                for (Object val : portals) {
                                    LinkedList<Knot> knots = new LinkedList<Knot>();
                                    // A portal entry that is not a map still stores an empty knot
                                    // list under its index.
                                    if (val instanceof LinkedHashMap) {
                                        LinkedHashMap<String, Object> entityMap = (LinkedHashMap<String, Object>) val;
                                        double x = 0;
                                        double y = 0;
                                        for (Map.Entry<String, Object> e : entityMap.entrySet()) {
                                            if ((e.getKey() instanceof String) && e.getKey().equals("position")) {
                                                //TODO: check each door to ensure that the position knot is always included in the bounds knots
                                                //TODO: check each door to ensure that all bounds knots are coplanar.
                                                LinkedHashMap<String, Object> position = (LinkedHashMap<String, Object>) e.getValue();
                                                x = Math.max(Double.parseDouble(position.get("x").toString()),0);
                                                y = Math.max(Double.parseDouble(position.get("y").toString()),0);
                                                Point2D.Double point = new Point2D.Double(x, y);
                                            } else if ((e.getKey() instanceof String) && e.getKey().equals("bounds")) {
                                                // Bound points are clamped to 0 and kept in file
                                                // order.
                                                ArrayList<Object> bounds = (ArrayList<Object>) e.getValue();
                                                for (Object value : bounds) {
                                                    LinkedHashMap<String, Object> boundsPoint = (LinkedHashMap<String, Object>) value;
                                                    x = Math.max(Double.parseDouble(boundsPoint.get("x").toString()),0);
                                                    y = Math.max(Double.parseDouble(boundsPoint.get("y").toString()),0);
                                                    Knot knot = new Knot(x, y);
                                                    knots.add(knot);
                                                }

                                                // need to add extra size here to add width
                                                Point2D.Double pointA = knots.getFirst().getPoint();
                                                Point2D.Double pointB = knots.getLast().getPoint();
                                                double offset = 0.1;

                                                // The offset points are not clamped, so a door lying
                                                // on y = 0 gets corners at y = -0.1.
                                                LineSegment ls = new LineSegment(pointA.getX(), pointA.getY(), pointB.getX(), pointB.getY());
                                                // index 0.0 = 0%, 1.0 = 100% of line
                                                Coordinate coord1 = ls.pointAlongOffset(0.0,offset);
                                                Coordinate coord2 = ls.pointAlongOffset(0.0,-offset);
                                                Coordinate coord3 = ls.pointAlongOffset(1.0,offset);
                                                Coordinate coord4 = ls.pointAlongOffset(1.0,-offset);

                                                knots.getFirst().setPoint(new Point2D.Double(coord1.x,coord1.y));
                                                knots.getLast().setPoint(new Point2D.Double(coord3.x,coord3.y));
                                                knots.add(new Knot(coord4.x,coord4.y));
                                                knots.add(new Knot(coord2.x,coord2.y));


                                            } else if ((e.getKey() instanceof String) && e.getKey().equals("rotation")) {
                                                double rotation = Double.parseDouble(e.getValue().toString());
                                            } else if ((e.getKey() instanceof String) && e.getKey().equals("closed")) {
                                                boolean isClosed = Boolean.parseBoolean(e.getValue().toString());
                                            } else if ((e.getKey() instanceof String) && e.getKey().equals("freestanding")) {
                                                boolean isFrees = Boolean.parseBoolean(e.getValue().toString());
                                            }
                                        }

                                    }

                                    // Doors with no bounds key are stored with an empty knot list.
                                    _wrp._def.accessDoors().put("Region " + index, knots);
                                    index++;
                                }

                            } else if (key.equals("environment")) {
                                // environment settings are not imported
                            } else if (key.equals("lights")) {

                                // get the light info
                                ArrayList<Object> lights = (ArrayList<Object>) o;

                                // The index grows only when a light is added, so names stay
                                // consecutive even when lights are skipped.
                                int index = 0;

                                for (Object val : lights) {

                                    System.out.println("entry " + val.getClass().toString());

                                    Light light = new Light();
                                    light.setName("light " + index);

                                    double x = 0;
                                    double y = 0;
                                    // A range of -1 marks "no range seen"; any light whose final
                                    // range is not above 0, including range 0, is dropped below.
                                    double range = -1;
                                    boolean shadows = false;
                                    // The default is a translucent gray with alpha 80. It is used
                                    // when no color key is present and is the base that intensity
                                    // scales.
                                    Color color = new Color(120,120,120,80);
                                    boolean useColor = true;

                                    if (val instanceof LinkedHashMap){

                                        LinkedHashMap<String, Object> entityMap = (LinkedHashMap<String, Object>) val;

                                        for(Map.Entry<String, Object> e : entityMap.entrySet()){

                                            // A light with no position key keeps whatever position
                                            // `Light` starts with.
                                            if((e.getKey() instanceof String) && e.getKey().equals("position")){

                                                LinkedHashMap<String, Object> position = (LinkedHashMap<String, Object>) e.getValue();
                                                x = Math.max(Double.parseDouble(position.get("x").toString()),0);
                                                y = Math.max(Double.parseDouble(position.get("y").toString()),0);
                                                Point2D.Double center = new Point2D.Double(x,y);
                                                light.setPosition(center);


                                            } else if((e.getKey() instanceof String) && e.getKey().equals("range")){

                                                range = Double.parseDouble(e.getValue().toString());

                                            } else if ((e.getKey() instanceof String) && e.getKey().equals("intensity")) {

                                                // Intensity scales the current alpha, rounded up and
                                                // capped at 255: 0.5 turns 80 into 40, and 4 turns
                                                // 80 into 255. A color key processed after this
                                                // replaces the whole color, so the intensity is
                                                // lost; the map's entry order decides which wins.
                                                double intensity = Double.parseDouble(e.getValue().toString());
                                                // intensity is applied through the alpha value of the color
                                                int alpha = (int) Math.ceil(Math.min(color.getAlpha() * intensity, 255));
                                                color = new Color(color.getRed(),color.getGreen(),color.getBlue(),alpha);

                                            } else if((e.getKey() instanceof String) && e.getKey().equals("color")){

                                                /*
                                                    Values starting with "ffR" hold fixed-width decimal components,
                                                    which are scaled by 256 and clamped to 0-255.
                                                    Any other value is read as hex: one leading character, then
                                                    red, green and blue pairs and the alpha value.
                                                */

                                                String colorString = e.getValue().toString();
                                                System.out.println("attempting to parse " + colorString);
                                                if(colorString.startsWith("ffR")) {
                                                    int r = 0;
                                                    int g = 0;
                                                    int b = 0;
                                                    int a = 0;

                                                    boolean unityDefault = true;//stays true only for the default gray 192, 192, 192

                                                    // Each component is five characters at a fixed
                                                    // position, multiplied by 256, floored and clamped:
                                                    // a component of 0.750 gives 192, and 1.000 gives
                                                    // 256, clamped to 255. A string too short for the
                                                    // red, green or blue position throws
                                                    // StringIndexOutOfBoundsException, which is not
                                                    // caught.
                                                    r = (int) Math.floor(Float.valueOf(colorString.substring(7,12)) * (256f));
                                                    r = Math.max(0, Math.min(255, r));
                                                    if(r != 192) {
                                                        unityDefault = false;
                                                    }
                                                    g = (int) Math.floor(Float.valueOf(colorString.substring(14,19)) * (256f));
                                                    g = Math.max(0, Math.min(255, g));
                                                    if(g != 192) {
                                                        unityDefault = false;
                                                    }
                                                    b = (int) Math.floor(Float.valueOf(colorString.substring(21,26)) * (256f));
                                                    b = Math.max(0, Math.min(255, b));
                                                    if(b != 192) {
                                                        unityDefault = false;
                                                    }

                                                    // alpha stays 0 when it cannot be parsed
                                                    try {

                                                        // The alpha text is at positions 28 to 33; when it
                                                        // is missing or unparseable the exception is
                                                        // swallowed and alpha stays 0.
                                                        a = (int) Math.floor(Float.valueOf(colorString.substring(28,33)) * (256f));
                                                        //clamp the value within actual rgb range, because if values go beyond this we will have errors
                                                        a = Math.max(0, Math.min(255, a));

                                                    } catch (Exception not_filled_in) {
                                                    }

                                                    System.out.println("building color with " + r + ", " + g + ", " + b + ", " + a);
                                                    // Only red, green and blue count toward
                                                    // `unityDefault`; alpha does not affect it.
                                                    color = new Color(r,g,b,a);

                                                    // the default gray is not applied as a fill
                                                    if(unityDefault) {
                                                        System.out.println("Setting usecolor to false");
                                                        // The parsed color is kept, but the fill is left
                                                        // unset later, so the light keeps its own default
                                                        // fill.
                                                        useColor = false;
                                                    }


                                                }else {
                                                    // Example: "#ff800080" gives red 255, green 128,
                                                    // blue 0 and alpha 128. The alpha takes every
                                                    // character from position 7 onward, so a longer tail
                                                    // such as "fff" gives 4095, and the Color
                                                    // constructor rejects it with
                                                    // IllegalArgumentException.
                                                    color = new Color(Integer.valueOf(colorString.substring(1,3),16),Integer.valueOf(colorString.substring(3,5),16),Integer.valueOf(colorString.substring(5,7),16),Integer.valueOf(colorString.substring(7),16));
                                                }

                                            } else if((e.getKey() instanceof String) && e.getKey().equals("shadows")){

                                                // The value is cast straight to boolean, so a
                                                // shadows value that is not a JSON boolean throws
                                                // ClassCastException.
                                                shadows = (boolean) e.getValue();

                                            }

                                        }

                                    }

                                    //add to map definition
                                    if(range > 0){

                                        // A fill is set only when the color was not the default
                                        // gray.
                                        if(useColor) {
                                            light.setFill(color);
                                        }

                                        // The range is used unchanged as the radius, in the file's
                                        // coordinate units.
                                        light.setRadius(range);
                                        // The shadows flag controls the light's visibility, and
                                        // every imported light draws with a gradient.
                                        light.setVisible(shadows);
                                        light.setUseGradient(true);

                                        _wrp._def.accessLights().add(light);

                                        index++;
                                    }
                                }

                            } else if (o instanceof LinkedHashMap) {
                                // Map-valued keys not consumed above, such as a resolution of an
                                // unexpected type, are only printed; nothing is stored.
                                LinkedHashMap lhm = (LinkedHashMap) o;
                                for (Object objEntry : lhm.entrySet()){
                                    if(objEntry instanceof Map.Entry){
                                        Map.Entry<?, ?> e = (Map.Entry<?, ?>)objEntry;

                                        System.out.println("k: " + e.getKey() + " " + e.getKey().getClass().toString());
                                        System.out.println("v: " + e.getValue() + " " + e.getValue().getClass().toString());
                                    }
                                }
                            } else if (o instanceof String) { // single string values such as 'format'
                                System.out.println("o: " + o + " " + o.getClass().toString());
                            } else if (o != null) {
                                System.out.println("o: " + o.toString());
                            }
                            // This refresh sits inside the key loop, so it runs after each key. A
                            // failed rescan is logged and the import continues.
                            blocker.updateMessage("Refreshing...");
                            try {
                                _dm.accessRES().scanAllForChanges();
                            } catch (IOException ioe) {
                                LoggingManager.severe(Console_MapLibrary.class,
                                        "Failed to refresh res", ioe);
                            }
                            _dm.recognizeResourceRefresh();
                        }
                    }
            } catch (UserCancelledException e) {
                throw e;
            }
            // May return null when the file had no string image or the bytes could not be decoded.
            return _image;
        }

        /**
         * Restricts the open dialog to files with the dd2vtt extension.
         */
        final class dd2vttFileFilter extends FileFilterForExtension {
            private dd2vttFileFilter() {
                super("dd2vtt", "Universal VTT JSON Format");
            }
        }

        /**
         * Uses the application-wide blocker view rather than the wizard's own blocker.
         */
        private BlockerView accessBlocker() {
            return Rules.getInstance().getAbstractApp().accessAppBlockerView();
        }

    }

    /**
     * Gives the direction from the second point to the first in radians, in (-π, π]: (0,1) against
     * (0,0) gives π/2.
     */
    private static double angle(double x1, double y1, double x2, double y2) {
        double xdiff = x1 - x2;
        double ydiff = y1 - y2;

        return Math.atan2(ydiff, xdiff);
    }

    /**
     * The only choice that acquires no image: it clears the definition and jumps straight to the
     * finish page.
     */
    private class EmptyMapAction
            extends AbstractAction {
        EmptyMapAction() {
            super("Empty Map");
        }

        public void actionPerformed(ActionEvent ae) {
            _wrp._def.reset();
            _wrp.addPage(new WizardPage_FinishMap(_wrp));
        }
    }

    /**
     * Builds a map for a video source: it stores the URL and returns a black image of the entered
     * pixel size as the background.
     */
    private class URLMapAction extends ImageMapAction {
        URLMapAction() {
            super("Video from URL...");
        }

        public Image provideImage()
                throws UserVisibleException, UserCancelledException {
            String url = D20LF.Dlg.showPromptForText(_wrp.blocker(), "URL to load resource from", "http://", 80);

            String xt = D20LF.Dlg.showPromptForText(_wrp.blocker(), "What is the horizontal size of your video source (1920, 3840, etc.)?", "1920", 40);
            String yt = D20LF.Dlg.showPromptForText(_wrp.blocker(), "What is the vertical size of your video source (1080, 2160, etc.)?", "1080", 40);

            // Input that is not numeric makes `parseInt` throw NumberFormatException out of
            // `provideImage`.
            int x = Integer.parseInt(xt);
            int y = Integer.parseInt(yt);

            Image img = new BufferedImage(x, y, BufferedImage.TYPE_INT_ARGB);

            _wrp._def.reset();
            _wrp._def.setSize(new Dimension(x, y));
            // A new TYPE_INT_ARGB image starts fully transparent, so it is filled opaque black
            // over its whole area.
            Graphics g = img.getGraphics();
            g.setColor(Color.BLACK);
            g.fillRect(0, 0, x, y);
            g.dispose();

            _wrp._def.setName("Source:URL");
            _wrp._def.setImageFilename(url);
            _wrp._def.setURLPath(url);
            // These grid values are fixed whatever size is entered; 96 by 54 units is a 16:9
            // ratio, matching the default 1920 by 1080.
            _wrp._def.setPixelsPerCell(40);
            _wrp._def.setFreeMovement(false);
            _wrp._def.setUnitsH(54);
            _wrp._def.setUnitsW(96);

            return img;
        }
    }
}
