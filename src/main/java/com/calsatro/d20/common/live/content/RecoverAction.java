/*
 * Swing action that lets the user pick a directory and recovers each product from a provider into
 * its own subdirectory there, running behind a blocker view. The provider is queried only when the
 * task runs. The single-product constructor wraps a fixed product, while the other accepts any
 * provider. Each product goes through MyProductsArea.recoverProduct with a new Stoppable wired to
 * the blocker's cancel button.
 */
package com.calsatro.d20.common.live.content;

import com.calsatro.common.FileLibrary;
import com.calsatro.common.util.Stoppable;
import com.calsatro.d20.LAF;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.lf.FileChooserFactory;
import com.calsatro.d20.laf.BlockerControl;
import com.calsatro.d20.laf.BlockerView;
import com.calsatro.d20server.communications.interfaces.CatalogServices;
import com.calsatro.d20server.communications.interfaces.DLCCreatorServices;
import com.calsatro.d20server.communications.messages.ProductMetaData;
import com.calsatro.lf.MinPause;
import com.calsatro.lf.SwingSafe;
import com.sengent.common.control.exception.UserCancelledException;
import com.sengent.common.control.exception.UserVisibleException;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;

@SuppressWarnings("serial")
public class RecoverAction extends AbstractAction{

	private final BlockerView _blocker;
	private final RecoverAction.ProductProvider _productProvider;
	private final DLCCreatorServices _svcCreator;
	private final CatalogServices _svcCatalog;
	
	public RecoverAction(final ProductMetaData product,BlockerView blocker,DLCCreatorServices svcCreator,CatalogServices svcCatalog) {
		this(new RecoverAction.ProductProvider(){
			@Override
			public List<ProductMetaData> provideProducts() {
				return Collections.singletonList(product);
			}
		},blocker, svcCreator, svcCatalog);
	}
	
	public RecoverAction(RecoverAction.ProductProvider productProvider,BlockerView blocker,DLCCreatorServices svcCreator,CatalogServices svcCatalog) {
		super("Recover...");
		_productProvider = productProvider;
		_blocker = blocker;
		_svcCreator = svcCreator;
		_svcCatalog = svcCatalog;
		
		putValue(Action.SHORT_DESCRIPTION, "Downloads the original product to a new subdirectory of the target directory you choose");
	}
	
	private void recover(){
		class RecoverTask extends BlockerControl{
			RecoverTask() {
				super(RecoverTask.class
						,"Recovering..."
						,_blocker);
				startImmediately();
			}
			
			@Override
			protected void work() {
				MinPause paws = MinPause.quick();
				try{
					List<ProductMetaData> products = _productProvider.provideProducts();
					
					// If the choice is not a directory, an error is shown and a new recover task
					// is started, which asks again.
					File dir = FileChooserFactory.showBasicOpenDirectoryChooser(_blocker,null);
					if(dir.isDirectory()){
						
						for(ProductMetaData product : products){
							// The temp file uses the encoded name with a "Temp" prefix, and
							// defineTargetDir further replaces illegal characters, giving
							// dir/TempName and dir/Recovered Name.
							String productName = FileLibrary.encodeIllegalCharacters(product.getName());
							final File targetFile = new File(dir,"Temp" + productName);
							final File targetDir = MyProductsArea.defineTargetDir(dir, productName);
							
							try{
								boolean recover = true;
								// An existing target is deleted only after confirmation. Declining
								// skips this product, and a failed delete is reported as an error
								// and also skips it; the loop then moves on to the next product.
								if(targetDir.isDirectory() && targetDir.exists()){
									if(!D20LF.Dlg.showConfirmation(_blocker
												,targetDir.getAbsolutePath() + " already exists. Overwrite?")
									){
										recover = false;
									}else{
										try {
											FileLibrary.deleteEntireTreeOrThrow(targetDir);
										}
										catch (IOException e) {
											throw new UserVisibleException("Failed to delete obsolete target directory: " + targetDir.getAbsolutePath());
										}
									}
								}
								
								if(recover){
									recoverProduct(product,targetFile,targetDir);
								}
								
							}catch(UserVisibleException uve){
								D20LF.Dlg.showError(_blocker, uve);
							}
						}
					}else{
						D20LF.Dlg.showError(
								_blocker
								,"Please choose a valid recovery Directory to unpack this product to.");
						recover();
					}
					
					paws.conclude();
				}catch(UserVisibleException uve){
					D20LF.Dlg.showError(_blocker,uve);
				}catch(UserCancelledException uce){
					// ignore
				}
			}
		}
		new RecoverTask();
	}
	
	@Override
	public void actionPerformed(ActionEvent ae) {
		recover();
	}

	private void recoverProduct(ProductMetaData product,File targetFile,File targetDir)
		throws UserVisibleException
	{
		// Throws on the event thread; it is called from RecoverTask.work.
		SwingSafe.throwIfEventThread();
		
		Stoppable stopper = new Stoppable();
		_blocker.setCancelButton(LAF.Button.stopperCancel(stopper));
		
		try{
			MyProductsArea.recoverProduct(_svcCreator, _svcCatalog, product, targetFile, targetDir, _blocker, stopper);
		}finally{
			_blocker.removeCancelButton();
		}
		
	}
	
	/**
	 * Supplies the products to recover when the action runs; a UserVisibleException it throws is
	 * shown to the user as an error.
	 */
	public interface ProductProvider{
		public List<ProductMetaData> provideProducts()
			throws UserVisibleException;
	}
}
