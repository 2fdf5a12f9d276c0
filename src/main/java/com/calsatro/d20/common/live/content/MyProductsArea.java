/*
 * Shows a company's products as a folder tree built from each product's slash-separated file
 * specifier, with an editor for the selected product on the right of a split pane. Loading goes
 * through refresh, which fetches the company's products off the event thread and then rebuilds the
 * tree on it via updateModel. The constructor, the New action and blockingRefresh all reach
 * refresh behind the blocker view. The remembered path _pathMemory survives model rebuilds because
 * nodes compare by class and name, and _cascade mutes the selection listener while the model is
 * swapped. Static helpers download or recover a product's master file for other callers.
 */
package com.calsatro.d20.common.live.content;

import com.evrenix.util.LoggingManager;
import com.calsatro.common.FileLibrary;
import com.calsatro.common.control.event.ProgressListener;
import com.calsatro.common.threading.SafeRunnable;
import com.calsatro.common.util.GlavBall;
import com.calsatro.common.util.Stoppable;
import com.calsatro.d20.LAF;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.live.market.ContentMarketplaceWRP;
import com.calsatro.d20.common.live.market.MarketLAF;
import com.calsatro.d20.laf.BlockerControl;
import com.calsatro.d20.laf.BlockerView;
import com.calsatro.d20server.communications.interfaces.CatalogServices;
import com.calsatro.d20server.communications.interfaces.DLCCreatorServices;
import com.calsatro.d20server.communications.messages.CompanyDetails;
import com.calsatro.d20server.communications.messages.DLCDownloadData;
import com.calsatro.d20server.communications.messages.ProductMetaData;
import com.calsatro.lf.SwingSafe;
import com.sengent.common.control.exception.UserVisibleException;
import com.sengent.jadvanced.panel.PanelFactory;
import com.sengent.jadvanced.tree.JAdvTreeAdapter;
import com.sengent.jadvanced.tree.JAdvTreeNode;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.StringTokenizer;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

public class MyProductsArea extends JComponent {
	static final String TAB_NAME = "My Products";

	private static final String DELIM = "/";

	private final AdminManagerWRP _wrp;

	private final List<ProductMetaData> _allProductInfo;

	private final JTree _tree;

	private final JComponent _areaProduct;

	private final BlockerView _blocker;

	final CompanyDetails _company;

	public MyProductsArea(AdminManagerWRP wrp, CompanyDetails company) {
		_wrp = wrp;
		_company = company;
		
		this._allProductInfo = new ArrayList<ProductMetaData>();
		
		this._areaProduct = LAF.Area.clear();

		this._tree = new JTree(new Object[]{});

		JSplitPane splitter = D20LF.Spcl.split(
				false
				, buildWestArea()
				, _areaProduct);
		splitter.setDividerLocation(250);

		_blocker = MarketLAF.Area.blocker(splitter);

		_blocker.setAnimated(true);

		setLayout(new BorderLayout());

		add(_blocker, BorderLayout.CENTER);

		// The instance is not kept; its constructor starts the thread that performs the first load
		// behind the blocker.
		new InititializeLogic();
	}

	private class InititializeLogic extends BlockerControl {

		private InititializeLogic() {
			super(InititializeLogic.class.getName()
					,"Initializing " + _company.getCompanyName() + "..."
					,_blocker
					,false);
			setBlockDelay(0);
			startThread();
		}

		@Override
		protected void work() {
			try{
				SwingSafe.providePause(1500);
				refresh();
			}
			catch(Exception e){
				String msg = "Failed to build content, please contact Support.";
				D20LF.Dlg.showError(_blocker,msg,e);
				_blocker.setContent(LAF.Label.common(msg));
			}
		}
	}
	
	AdminManagerWRP wrp() {
		return this._wrp;
	}
	
	BlockerView blocker() {
		return this._blocker;
	}
	
	private JComponent buildWestArea(){
		// The adapter is not stored; it is created only so that TreeSelector becomes the tree's
		// selection listener.
		new JAdvTreeAdapter(_tree){
			@Override
			protected TreeSelectionListener buildTreeSelectionListener() {
				return new TreeSelector();
			}
		};
		
		JComponent area = PanelFactory.newClearPanel(new BorderLayout(0,4));
		
		area.add(
				LAF.Button.common(new CreateNewAction()),
				BorderLayout.NORTH);
		
		area.add(
				LAF.Area.sPane(_tree));
				
		return area;
	}
	
	/**
	 * _pathMemory holds the last user-selected or newly created path so updateModel can reselect
	 * it after a rebuild. _cascade is true only while updateModel swaps the model, so the
	 * selection events that swap fires are ignored.
	 */
	private TreePath _pathMemory = null;
	private boolean _cascade = false;
	
	@SuppressWarnings("serial")
	private class CreateNewAction extends AbstractAction{
		private CreateNewAction() {
			super("New...");
		}

		@Override
		public void actionPerformed(ActionEvent ae) {
			// The starting specifier is the string form of each folder on the selected path, each
			// followed by the delimiter, with the root at index 0 and any selected leaf skipped.
			// For example, Root > Maps > Dungeons > Crypt gives "Maps/Dungeons/".
			TreePath selectionPath = _tree.getSelectionPath();
			String spec = "";
			if(null != selectionPath){
				Object[] thePath = selectionPath.getPath();
				for(int i=1;i<thePath.length;i++){
					if(thePath[i] instanceof ProductFolderNode)
						spec += thePath[i] + DELIM;
				}
			}
			
			CreateNewProductWRP wrp = new CreateNewProductWRP(_wrp.svcCreator(),spec,MyProductsArea.this);
			wrp.showDialog(_blocker);
			
			// A cancelled dialog returns without touching _pathMemory or refreshing.
			if(wrp.isCanceled()) return;
			
			// Rebuilds the expected tree path from the created specifier: every token but the last
			// becomes a folder, and the last becomes a leaf with no product. For example,
			// "Maps/Crypt" gives Root, Maps, Crypt(leaf). These nodes are not in the tree;
			// buildCleanPath later swaps them for the live ones through equality.
			String createdSpecifier = wrp.getCreatedSpecifier();
			if(null != createdSpecifier){
				StringTokenizer sToke = new StringTokenizer(createdSpecifier,DELIM);
				ArrayList<Object> path = new ArrayList<Object>();
				path.add(new ProductRootNode());
				while(sToke.hasMoreTokens()){
					String token = sToke.nextToken();
					if(sToke.hasMoreTokens()){
						path.add(new ProductFolderNode(token));
					}else{
						path.add(new ProductLeafNode(token,null));
					}
				}
				
				_pathMemory = new TreePath(path.toArray());
			}
			
			blockingRefresh();
		}
	}
	
	private class TreeSelector implements TreeSelectionListener{
		@Override
		public void valueChanged(TreeSelectionEvent tse) {
			// Skips events fired while updateModel installs a new model, so a rebuild does not
			// overwrite _pathMemory or replace the editor.
			if(_cascade) return;
			
			// A null lead path (selection cleared), a folder and the root all show the placeholder
			// instead of an editor.
			_pathMemory = tse.getNewLeadSelectionPath();
			
			if(null == _pathMemory)
				selectProduct(null);
			else{
				Object lastPathComponent = _pathMemory.getLastPathComponent();
				if(lastPathComponent instanceof ProductLeafNode){
					selectProduct(((ProductLeafNode)lastPathComponent)._product);
				}else{
					selectProduct(null);
				}
			}
		}
	}
	
	/**
	 * Puts folders before leaves and orders each group by name, ignoring case. For example, [leaf
	 * b, folder Zed, folder a] sorts to a, Zed, b.
	 */
	private static class NodeComparator implements Comparator<ProductNode>{
		@Override
		public int compare(ProductNode o1, ProductNode o2) {
			boolean is1Folder = o1 instanceof ProductFolderNode;
			boolean is2Folder = o2 instanceof ProductFolderNode;
			
			if(is1Folder && is2Folder){
				return o1.getName().compareToIgnoreCase(o2.getName());
			}else if(is1Folder){
				return -1;
			}else if(is2Folder){
				return 1;
			}else
				return o1.getName().compareToIgnoreCase(o2.getName());
			}
	}
	
	private static abstract class ProductNode extends JAdvTreeNode{
		private ProductNode(String name) {
			super(name);
		}
		
		private String getName(){
			return (String)getUserObject();
		}
		
		@Override
		public boolean equals(Object o){
			// Equal means the same concrete class and the same name, so a folder and a leaf
			// sharing a name differ, while freshly built path nodes match the ones in the tree.
			if(!getClass().equals(o.getClass())) return false;
			
			return getName().equals(((ProductNode)o).getName());
		}
	}
	
	@SuppressWarnings("serial")
	private static class ProductFolderNode extends ProductNode{
		private ProductFolderNode(String name) {
			super(name);
		}
	}
	
	@SuppressWarnings("serial")
	private static class ProductRootNode extends ProductNode{
		private ProductRootNode() {
			super("Root");
		}
	}
	
	@SuppressWarnings("serial")
	private static class ProductLeafNode extends ProductNode{
		/**
		 * Null for leaves built only as a path template in CreateNewAction.
		 */
		private final ProductMetaData _product;
		
		private ProductLeafNode(String name, ProductMetaData product) {
			super(name);
			_product = product;
		}
	}
	
	private EditProductArea _selectedProduct = null;
	/**
	 * Calls defer on the current editor before discarding it, then shows a new EditProductArea or
	 * the placeholder label. validate and repaint are needed because the children change after
	 * layout.
	 */
	private void selectProduct(ProductMetaData product){
		if(null != _selectedProduct)
			_selectedProduct.defer();
		this._areaProduct.removeAll();
		if(null != product){
			this._areaProduct.add(
					_selectedProduct = new EditProductArea(product,this));
		}else{
			this._areaProduct.add(
					LAF.Label.common("Browse the tree to select a Product"));
			_selectedProduct = null;
		}
		
		_areaProduct.validate();
		_areaProduct.repaint();
		_wrp.keepAlive();
	}
	
	private void blockingRefresh(){
		class RefreshLogic extends BlockerControl{
			RefreshLogic() {
				super(RefreshLogic.class.getName()
						,"Refreshing..."
						,_blocker
						,false);
				startThread();
			}
			
			@Override
			protected void work() {
				try {
					refresh();
				}
				catch (Exception e) {
					if(e instanceof UserVisibleException){
						D20LF.Dlg.showError(_blocker, (UserVisibleException) e);
					}else{
						String msg = "Failed to refresh";
						LoggingManager.severe(AdminManagerWRP.class
								,msg
								,e);
						D20LF.Dlg.showErrorContactSupport(_blocker, msg);
					}
				}
			}
		}
		new RefreshLogic();
	}

	/**
	 * Clearing _selectedProduct first makes selectProduct replace the current editor without
	 * calling defer on it.
	 */
	void revertProductTo(ProductMetaData product) {
		this._selectedProduct = null;
		selectProduct(product);
	}

	/**
	 * Runs on the event thread, reached from refresh through runLater. Builds a fresh node tree
	 * from _allProductInfo, sorts it, installs it, then reselects _pathMemory trimmed to its
	 * deepest part still present and expands that part's parent. With nothing remembered, row 0
	 * (the root) is selected and expanded.
	 */
	private void updateModel(){
		ProductNode root = new ProductRootNode();
		for(ProductMetaData product : _allProductInfo){
			introduce(root,product);
		}
		
		sortTree(root);
		
		_cascade = true;
		_tree.setModel(new DefaultTreeModel(root));
		_cascade = false;

		_pathMemory = buildCleanPath(_pathMemory,_tree);
		if(null != _pathMemory){
			_tree.setSelectionPath(_pathMemory);
			// A path of length one is only the root, which has no parent to expand.
			if(_pathMemory.getPathCount()>1){
				TreePath parentPath = _pathMemory.getParentPath();
				_tree.expandPath(parentPath);
				_tree.makeVisible(parentPath);
				_tree.scrollPathToVisible(parentPath);
			}else{
				_tree.expandRow(0);
			}
		}else{
			_tree.setSelectionRow(0);
			_tree.expandRow(0);
		}
	}
	
	/**
	 * Detaches children from the last index down so the remaining indices stay valid, sorts each
	 * subtree recursively, then reattaches the children in comparator order.
	 */
	private static void sortTree(ProductNode parent){
		ArrayList<ProductNode> children = new ArrayList<ProductNode>();
		
		int childCount = parent.getChildCount();
		
		for(int i=childCount-1;i>=0;i--){
			ProductNode child = (ProductNode) parent.getChildAt(i);
			parent.remove(i);
			sortTree(child);
			children.add(child);
		}
		
		Collections.sort(children,new NodeComparator());
		
		for(ProductNode child : children){
			parent.add(child);
		}
	}
	
	/**
	 * Walks the specifier tokens one behind: each token that has a successor names a folder, which
	 * is reused if a non-leaf child of the current parent has that name and created otherwise, and
	 * the final token becomes the leaf. For example, "Maps/Crypt" on an empty root adds folder
	 * Maps and then leaf Crypt under it. A specifier with no tokens adds nothing, and two products
	 * with the same specifier both become leaves.
	 */
	private void introduce(JAdvTreeNode root, ProductMetaData product){
		JAdvTreeNode parent = root;
		
		StringTokenizer sToke = new StringTokenizer(product.getFileSpecifier(),DELIM);
		String last = null;
		while(sToke.hasMoreTokens()){
			String token = sToke.nextToken();
			
			if(null!=last){
				JAdvTreeNode folder = null;
				
				int numChildren = parent.getChildCount();
				for(int i=0;i<numChildren;i++){
					ProductNode childAt = (ProductNode) parent.getChildAt(i);
					
					// Leaves are not reused as folders, so a folder token matching a leaf's name
					// gets its own new folder.
					if(!(childAt instanceof ProductLeafNode))
						if(childAt.getUserObject().equals(last)){
							folder = childAt;
							break;
						}
				}
				
				if(null == folder){
					folder = new ProductFolderNode(last);
					parent.add(folder);
				}
				
				parent = folder;
			}
			
			last = token;
		}
		
		if(null!=last){
			parent.add(new ProductLeafNode(last,product));
		}
	}
	
	/**
	 * Maps a remembered path onto the nodes of the tree's current model by equality, storing each
	 * live node in the array so setSelectionPath finds real nodes. At the first element with no
	 * match it returns the prefix found so far; for example, Root/Maps/Crypt after Crypt is gone
	 * yields Root/Maps. A root mismatch returns null.
	 */
	private static TreePath buildCleanPath(TreePath path,JTree tree){
		if(null==path) return null;
		
		Object[] pathogen = path.getPath();
		
		ProductNode node = (ProductNode) tree.getModel().getRoot();
		if(!node.equals(pathogen[0])){
			LoggingManager.severe(AdminManagerWRP.class
					,"Failed to recognize root element: " + pathogen[0]);
			return null;
		}
		pathogen[0] = node;
		
		for(int i=1;i<pathogen.length;i++){
			ProductNode match = findChild(node,pathogen[i],i);
			if(null == match){
				Object [] partialPath = new Object[i];
				System.arraycopy(pathogen,0,partialPath,0,i);
				return new TreePath(partialPath);
			}
			node = match;
			pathogen[i] = match;
		}
		
		return new TreePath(pathogen);
	}
	
	private static ProductNode findChild(ProductNode parent,Object reference,int index){
		int numChildren = parent.getChildCount();
		// Scans children from the last one down and returns the first equal one; logs and returns
		// null when none matches.
		for(int i=numChildren; i-->0;){
			ProductNode child = (ProductNode) parent.getChildAt(i);
			if(child.equals(reference))
				return child;
		}
		LoggingManager.severe(AdminManagerWRP.class
				,"Failed to recognize path element " + index + ": " + reference);
		return null;
	}
	
	/**
	 * The name goes through FileLibrary.replaceIllegalCharacters with a space as the replacement,
	 * then gets the "Recovered " prefix.
	 */
	public static File defineTargetDir(File parent, String productName) {
		productName = FileLibrary.replaceIllegalCharacters(productName,' ');
		return new File(parent,"Recovered " + productName);
	}
	
	public static void downloadProduct(DLCCreatorServices creator,CatalogServices catalog,ProductMetaData product, File targetFile,ProgressListener listener, Stoppable stopper)
		throws UserVisibleException, Stoppable.DeathSignaledException
	{
		// The master-file lookup sits outside the try, so its failures are not wrapped.
		DLCDownloadData productMasterFile = creator.getProductMasterFile(product.getFileSpecifier());
		try{
			ContentMarketplaceWRP.performSmartDownload(productMasterFile, targetFile, listener,stopper,catalog);
		}catch(Stoppable.DeathSignaledException dse){
			throw dse;
		}catch(Exception e){
			throw new UserVisibleException("Failed to download " + product.getName(),e);
		}
	}
	
	/**
	 * Downloads the master file to targetFile and, only if the stopper is still alive, unpacks it
	 * into targetDir. Surrounding whitespace is first trimmed from the directory's own name.
	 * targetFile is deleted in finally whether recovery succeeds, stops or fails.
	 */
	public static void recoverProduct(DLCCreatorServices creator,CatalogServices catalog,ProductMetaData product,File targetFile,File targetDir,ProgressListener listener, Stoppable stopper) 
		throws UserVisibleException
	{
		DLCDownloadData productMasterFile = creator.getProductMasterFile(product.getFileSpecifier());
		try{
			ContentMarketplaceWRP.performSmartDownload(productMasterFile, targetFile, listener,stopper,catalog);
			if(stopper.stillAlive()){
				GlavBall glavBall = new GlavBall(targetFile, 1);
				try{
					String dirName = targetDir.getName();
					String trimmed = dirName.trim();
					if(!dirName.equals(trimmed)){
						LoggingManager.warn(MyProductsArea.class
								, "Trimmed whitespace from dir: '" + dirName + "'");
						targetDir = new File(targetDir.getParentFile(), trimmed);
					}
					glavBall.unpackAllToDir(targetDir, stopper, listener);
				}finally{
					try{glavBall.close();}catch(Exception e){LoggingManager.warn(AdminManagerWRP.class
							,"Failed to close glavBall",e);}
				}
			}
		}catch(Exception e){
			throw new UserVisibleException("Failed to recover Product",e);
		} finally {
			if(targetFile.exists())
				targetFile.delete();
		}
	}
	
	/**
	 * Keeps only the products whose company id equals the company's id, in the service's order.
	 */
	static List<ProductMetaData> getProductsForCompany(DLCCreatorServices svc,CompanyDetails company){
		List<ProductMetaData> allProductInfos = svc.getAllProductInfo();
		LoggingManager.debug(MyProductsArea.class
				, "Found " + allProductInfos.size() + " products");
		
		List<ProductMetaData> matchingProductInfos = new ArrayList<ProductMetaData>();
		int id = company.getId();
		for(ProductMetaData product : allProductInfos){
			if(product.getCompanyID() == id)
				matchingProductInfos.add(product);
		}
		
		LoggingManager.debug(MyProductsArea.class
				, "Matched " + matchingProductInfos.size() + " products to: " + company.getCompanyName());
		return matchingProductInfos;
	}

	/**
	 * Throws if called on the event thread; the service fetch happens here, while the list swap
	 * and model rebuild are posted to the event thread, so in this code _allProductInfo is only
	 * changed there.
	 */
	void refresh()
		throws Exception{
		SwingSafe.throwIfEventThread();
		
		final List<ProductMetaData> matchingProductInfos = getProductsForCompany(_wrp.svcCreator(),_company);
	
		SwingSafe.runLater(new SafeRunnable("doIt"){
			protected void safeRun(){
				_allProductInfo.clear();
				_allProductInfo.addAll(matchingProductInfos);
				updateModel();
			}
		});
	}
}
