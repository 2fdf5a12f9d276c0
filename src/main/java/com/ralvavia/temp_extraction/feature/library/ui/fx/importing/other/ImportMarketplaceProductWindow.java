/*
 * Lets the user choose which entries of a downloaded marketplace package to import, and then runs
 * the import. The product constructor stores the package file and flags, then calls init, which
 * lays out a notice, a tab pane and a delete checkbox, and binds an InitLogic task to a blocker
 * region. InitLogic opens the package, decrypting it with the DM key when it is encrypted, then
 * builds one tab per non-empty category through JFXThread.runSafe and shows the window only if a
 * tab was added. Pressing OK runs ImportTask, which imports the selected library objects tab by
 * tab, gathers the other selected file keys, may empty the marker and status folders, passes the
 * rest to ImportDownloadedContentLogic and closes the window. The panels list is filled while tabs
 * are built and is read only by ImportTask.
 */
package com.ralvavia.temp_extraction.feature.library.ui.fx.importing.other;

import com.ralvavia.temp_extraction.feature.library.ui.fx.importing.ImportLibraryObjectService;
import com.ralvavia.temp_extraction.feature.library.ui.fx.importing.ImportLibraryObjectTabPanel;
import com.ralvavia.temp_extraction.feature.library.ui.fx.importing.ImportTypes;
import com.ralvavia.temp_extraction.feature.library.ui.fx.importing.common.CommonImportTabPanel;
import com.ralvavia.temp_extraction.plugin.feature.model.LibraryObject;
import com.ralvavia.temp_extraction.plugin.feature.service.library.CommonRulesLibrary;
import com.evrenix.jfx.thread.BlockerRegion;
import com.evrenix.jfx.thread.BlockerTask;
import com.evrenix.jfx.thread.JFXThread;
import com.evrenix.jfx.window.FXOkCancelWindowTemplate;
import com.evrenix.jfx.window.JFXDialog;
import com.evrenix.util.LoggingManager;
import com.calsatro.common.FileLibrary;
import com.calsatro.common.ObjectLibrary;
import com.calsatro.common.util.GlavBall;
import com.calsatro.d20.JFXLAF;
import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.MarketplaceContentLibrary;
import com.calsatro.d20.common.Rules;
import com.calsatro.d20.common.creature.CreatureTemplate;
import com.calsatro.d20.dm.DM;
import com.calsatro.d20.dm.dlc.ContentImportReport;
import com.calsatro.d20.dm.dlc.DownloadedContentGump;
import com.calsatro.d20.dm.dlc.ImportDownloadedContentLogic;
import com.calsatro.util.CryptUtil;
import com.sengent.common.control.exception.UserVisibleException;
import com.sengent.common.exception.XMLException;

import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import javafx.geometry.Insets;
import javafx.geometry.Orientation;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.Separator;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.layout.Background;
import javafx.scene.layout.BackgroundFill;
import javafx.scene.layout.Border;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.BorderStroke;
import javafx.scene.layout.BorderStrokeStyle;
import javafx.scene.layout.BorderWidths;
import javafx.scene.layout.CornerRadii;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;

import org.apache.logging.log4j.Logger;

public class ImportMarketplaceProductWindow
    extends FXOkCancelWindowTemplate
{
	private static final Logger lg = LoggingManager.getLogger(ImportMarketplaceProductWindow.class);
	/**
	 * Points at this window so the FX-thread lambdas in the tasks can show and close it.
	 */
	private final ImportMarketplaceProductWindow instance;
	private TabPane tabPane = JFXLAF.Tabs.defaultStyle();
	/**
	 * Holds every tab panel in creation order, of both kinds; ImportTask walks it to collect the
	 * selections.
	 */
	private List<CommonImportTabPanel> panels = new ArrayList<>();
	private BlockerRegion _blocker;
	private DM dm;
	private File ballFile;
	private boolean encrypted;
	/**
	 * Set by InitLogic and stays null if opening the package fails; the tab builders and
	 * ImportTask both read it afterwards.
	 */
	private GlavBall glavBall;
	private Consumer<ContentImportReport> reportCallback;
	private DownloadedContentGump parent;
	/**
	 * ImportTask ORs these across all panels, so once one is true it stays true for the life of
	 * the window.
	 */
	private boolean overwriteStatusFolder;
	private boolean overwriteMarkerFolder;
	/**
	 * Mirrors the Delete after import checkbox and starts false, matching the unchecked box.
	 */
	private boolean deleteAfterImport;

	public ImportMarketplaceProductWindow(DM dm, String productName, File file, DownloadedContentGump parent, boolean encrypted, Consumer<ContentImportReport> reportCallback)
	{
		// Runs the private constructor first, so dm and instance are set before anything else.
		this(dm);

		setTitle("Importing " + productName);

		this.parent = parent;
		this.reportCallback = reportCallback;
		this.ballFile = file;
		this.encrypted = encrypted;
		// Comes last because InitLogic reads ballFile, encrypted, parent and reportCallback.
		init();
	}

	private ImportMarketplaceProductWindow(DM dm)
	{
		this.dm = dm;
		instance = this;
	}

	public ImportMarketplaceProductWindow(AbstractApp dmRoot, List<CreatureTemplate> critters)
	{
		// The cast throws ClassCastException for any AbstractApp that is not a DM.
		this((DM) dmRoot);

		setTitle("Importing Creatures");
		init();
	}

	public boolean isDeleteAfterImport()
	{
		return deleteAfterImport;
	}

	/**
	 * Needs a non-empty list whose objects share one type: the first element picks both the
	 * library and the tab label. A type X with 3 objects gives a tab titled "X: 3".
	 */
	private Tab buildLibraryObjectImportTab(List<LibraryObject> importing)
	{
		LibraryObject object = importing.get(0);
		CommonRulesLibrary library = dm.accessLibray(object.getClass());
		ImportLibraryObjectTabPanel tabPanel = new ImportLibraryObjectTabPanel(object.getType(), library, importing);
		panels.add(tabPanel);
		Tab tab = new Tab(object.getType() + ": " + importing.size());
		tab.setContent(tabPanel.build());
		return tab;
	}

	private Tab buildOtherObjectImportTab(List<String> importing, String category)
	{
		ImportOtherEntryPanel tabPanel = new ImportOtherEntryPanel(importing);
		panels.add(tabPanel);
		// The title is the category label plus the entry count, so 4 script keys give "Script
		// files: 4".
		Tab tab = new Tab(category + ": " + importing.size());
		tab.setContent(tabPanel.build());
		return tab;
	}

	private void init()
	{
		BorderPane borderPane = JFXLAF.Pn.borderPane();
		Label notification = new Label();
		notification.setText("Please note, some content packages such as Game Systems and Rules Sets can take 10 - 15 minutes to import completely. Due to the complexity of the content import, you may not see any activity in the application during this time. We ask you to be patient and allow the process to complete before restarting D20PRO. \n\nA RESTART OF D20PRO IS ADVISED AFTER IMPORT OF ANY NEW RULES.");
		notification.setStyle("-fx-font-weight: bold");
		notification.setTextFill(Color.LIGHTGRAY);
		notification.setWrapText(true);
		notification.setPadding(new Insets(5, 5, 5, 5));
		notification.setBorder(new Border(new BorderStroke(Color.BLACK,
				BorderStrokeStyle.SOLID, CornerRadii.EMPTY, BorderWidths.DEFAULT)));

		HBox top = new HBox(notification);
		top.setPadding(new Insets(5, 5, 5, 5));
		top.setBackground(new Background(new BackgroundFill(Color.BLACK, CornerRadii.EMPTY,
				new Insets(5, 5, 5, 5))));

		borderPane.setTop(top);
		borderPane.setCenter(tabPane);
		borderPane.setBottom(buildBottom());
		setContent(borderPane);

		setTitle("Import marketplace content");
		setHeight(600);
		setWidth(300);

		// The blocker region covers the content while InitLogic runs, and saveLogic reuses the
		// same region for ImportTask.
		_blocker = new BlockerRegion(content);
		_blocker.bindTo(new InitLogic());
	}

	private Node buildBottom()
	{
		VBox pane = new VBox();
		Separator hline = new Separator();
		hline.setOrientation(Orientation.HORIZONTAL);
		pane.getChildren().add(hline);
		pane.getChildren().add(buildRemoveCheck());
		return pane;
	}

	private CheckBox buildRemoveCheck()
	{
		CheckBox removeAfterImport = new CheckBox("Delete after import");
		removeAfterImport.setAlignment(Pos.CENTER_LEFT);
		// The flag is updated on every click, so ImportTask reads whatever state the box has when
		// OK is pressed.
		removeAfterImport.setOnAction((e) -> {
			deleteAfterImport = removeAfterImport.isSelected();
		});
		return removeAfterImport;
	}

	@Override
	protected void saveLogic()
	{
		// Disables the buttons so OK cannot start a second ImportTask while this one runs.
		setDisableButtons(true);
		_blocker.bindTo(new ImportTask());
	}

	private class InitLogic
		extends BlockerTask
	{
		/**
		 * An encrypted package is decrypted whole into a byte array with the key before it is
		 * parsed. A plain one is opened straight from the file.
		 */
		private GlavBall makeGlav(String dlcKey)
				throws IOException
		{

			if(encrypted) {
				byte[] glavballData = CryptUtil.decrypt(ballFile, dlcKey);
				return new GlavBall(glavballData);
			}
			return new GlavBall(ballFile, 1);
		}

		@Override
		protected void performTask()
		{
			try
			{
				lg.debug("Decrypting glavball: " + ballFile.getAbsolutePath());

				String dlcKey = dm.getDLCKey();
				// A missing key becomes a UserVisibleException, which the catch below shows as an
				// error before it cancels.
				if(null==dlcKey)
				{
					throw new UserVisibleException("Your Key file is missing. Please connect to the Marketplace then try again.");
				}

				glavBall = makeGlav(dlcKey);

				List<String> fileKeys = glavBall.getFileKeys();

				// Both maps are built here and captured by the lambda, which does all tab
				// creation.
				final Map<String, String> otherFilesCategories = buildOtherCategoriesMap();
				final Map<String, String> libraryObjectsCategories = buildLibraryObjectsCategoryMap();
				JFXThread.runSafe(() -> {
					for (Map.Entry<String, String> entry: otherFilesCategories.entrySet()) {
						// Categories with no matching keys get no tab.
						final List<String> res = ImportLibraryObjectService.getRelevantKeys(entry.getKey(), glavBall);
						if(!res.isEmpty())
						{
							tabPane.getTabs().add(buildOtherObjectImportTab(res, entry.getValue()));
						}
					}
					for (Map.Entry<String, String> entry: libraryObjectsCategories.entrySet()) {
						// The exception is caught per category, so one failing category is logged
						// and the rest still get tabs.
						try {
							final List<LibraryObject> result = ImportLibraryObjectService.extractLibraryObjectsFromBall(glavBall, encrypted, entry.getKey(), entry.getValue());
							if(!result.isEmpty()) {
								// One extraction can return objects of several types, so each type
								// gets its own tab.
								for (Map.Entry<String, List<LibraryObject>> entry1: splitLibraryObjects(result).entrySet()) {
									tabPane.getTabs().add(buildLibraryObjectImportTab(entry1.getValue()));
								}
							}
						} catch (com.evrenix.common.util.UserVisibleException e) {
							lg.error(e);
						}
					}
					// With no tabs the window is never shown, because there is nothing to import.
					if(!tabPane.getTabs().isEmpty())
					{
						instance.show();
					}
				});

				lg.debug("Found fileKeys: "+ObjectLibrary.formatCollection(fileKeys, ", "));
			}
			catch(OutOfMemoryError oome)
			{
				MarketplaceContentLibrary.showOutOfMemoryOnImport(dm.accessFrame(), oome);
				cancelLogic();
			}
			catch (UserVisibleException uve)
			{
				D20LF.Dlg.showError(dm.accessFrame(), uve);
				cancelLogic();
			}
			catch(EOFException eofe)
			{
				D20LF.Dlg.showError(dm.accessFrame(),
						"The Product data file is unexpectedly empty.");
				cancelLogic();
			}
			catch (Exception e)
			{
				String msg = "Alas, you do not own this Content. Please try again by restarting d20Pro with a different License. Otherwise you should delete this copy" +
						" and then visit the Marketplace to purchase and download this content.";
				lg.warn(msg, e);
				D20LF.Dlg.showError(dm.accessFrame(), msg);
				cancelLogic();
			}
		}
	}

	/**
	 * Each key is passed to getRelevantKeys to find entries, and the value becomes the tab label.
	 * Because this is a HashMap, tab order does not follow the insertion order here.
	 */
	private Map<String, String> buildOtherCategoriesMap() {
		final Map<String, String> categoriesToShow = new HashMap<>();
		categoriesToShow.put("ManuallySpecified", "Manually specified files");
		categoriesToShow.put("SCRIPT", "Script files");
		categoriesToShow.put("rules", "Rules jar");
		categoriesToShow.put("srd", "SRD");
		categoriesToShow.put("CTR", "Creatures Image");
		categoriesToShow.put("ITEM", "Item image");
		categoriesToShow.put("FLR", "Floor");
		categoriesToShow.put("MARKERS", "Map Marker Image");
		categoriesToShow.put("LIGHTS", "Light image");
		categoriesToShow.put("STATUS", "Creature Status Image");
		categoriesToShow.put("creature", "Creature");
		categoriesToShow.put("handout", "Handouts");
		categoriesToShow.put("maps", "Maps");
		return categoriesToShow;
	}

	/**
	 * Each key and value pair is passed as the category arguments to
	 * extractLibraryObjectsFromBall. Tab order again follows HashMap iteration.
	 */
	private Map<String, String> buildLibraryObjectsCategoryMap() {
		final Map<String, String> res = new HashMap<>();
		res.put("feature", "d20_feature");
		res.put("trigger", "d20_trigger");
		res.put("pool", "d20_pool");
		res.put("script", "d20_script");
		res.put("creatureclasstemplate", "d20_cts");
		return res;
	}

	/**
	 * Groups the objects by getType and keeps input order within each group. Input of types A, B,
	 * A gives A with the first and third objects, and B with the second.
	 */
	private Map<String, List<LibraryObject>> splitLibraryObjects(final List<LibraryObject> libraryObjects) {
		final Map<String, List<LibraryObject>> res = new HashMap<>();
		for (LibraryObject object:libraryObjects) {
			if(res.containsKey(object.getType())) {
				res.get(object.getType()).add(object);
			} else {
				final List<LibraryObject> objects = new ArrayList<>();
				objects.add(object);
				res.put(object.getType(), objects);
			}
		}
		return res;
	}

	private class ImportTask
		extends BlockerTask
	{
		@Override
		protected void performTask()
		{
			// Consoles stay blocked for the whole import. The finally block refreshes them and
			// only then removes the block.
			dm.blockRulesConsoles();
			try {
				Set<String> allFileKeysSelected = new HashSet<>();
				// Library object tabs import right away, one tab at a time. An IO or XML error is
				// only logged and a UserVisibleException is shown in a dialog, and either way the
				// loop goes on to the next tab. File keys from all other tabs go into one set, so
				// a key selected twice is kept once.
				for (CommonImportTabPanel tabPanel : panels) {
					if(tabPanel instanceof ImportLibraryObjectTabPanel) {
						ImportLibraryObjectTabPanel tab = (ImportLibraryObjectTabPanel) tabPanel;
						try {
							ImportLibraryObjectService.importObjects(tab.getLibrary(), tabPanel.getSelected(), ImportTypes.getEnum(tab.getSelectedImportMehtod()));
						} catch (IOException | XMLException e) {
							lg.error(e);
						} catch (UserVisibleException e) {
							JFXDialog.error(content, "Import failed", e);
						}
					} else {
						allFileKeysSelected.addAll(tabPanel.getSelected());
					}
					// A separate check is needed because ImportOtherEntryPanel tabs also pass
					// through the else branch above.
					if(tabPanel instanceof ImportOtherEntryPanel)
					{
						// Any tab with the option checked requests the reset
						overwriteMarkerFolder = overwriteMarkerFolder || (((ImportOtherEntryPanel) tabPanel).isOverwriteMarkers());
						overwriteStatusFolder = overwriteStatusFolder || (((ImportOtherEntryPanel) tabPanel).isOverwriteStatus());
					}
				}

				// The package file is handed over for deletion only when the checkbox was ticked.
				File toDelete = deleteAfterImport ? ballFile : null;
				if(overwriteStatusFolder || overwriteMarkerFolder)
				{
					// The resource path is resolved against the working directory. The folders are
					// emptied before ImportDownloadedContentLogic runs, and any failure is only
					// logged, so the import continues.
					String resPath = Rules.getInstance().getAbstractApp().accessCampaign().getRES().getPath();
					File dirRes = new File(System.getProperty("user.dir"), resPath);
					try
					{
						if(overwriteMarkerFolder)
						{
							File dirMarkers = new File(dirRes, "MARKERS");
							System.out.println("dirMarkers is " + dirMarkers.toString());
							FileLibrary.deleteTreeContentsOrThrow(dirMarkers);
						}
						if(overwriteStatusFolder)
						{
							File dirStatus = new File(dirRes, "STATUS");
							System.out.println("dirStatus is " + dirStatus.toString());
							FileLibrary.deleteTreeContentsOrThrow(dirStatus);
						}
					} catch (Exception ioe) {
						lg.warn("Could not delete res directories as directed");
					}
				}

				// Hands over the merged file keys, the optional file to delete, the parent view
				// and the report callback.
				new ImportDownloadedContentLogic(dm, glavBall, allFileKeysSelected, toDelete, parent, encrypted, reportCallback);
			}
			finally
			{
				dm.refreshRulesConsoles();
				JFXThread.runSafe(() -> {
					instance.closeWindow();
				});
				dm.removeBlockRulesConsoles();
			}
		}
	}
}
