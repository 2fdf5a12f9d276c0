package com.calsatro.d20.laf.wizard;

import com.sengent.common.control.exception.UserVisibleException;

import javax.swing.JComponent;

/**
 * Page contract for WizardWRP, which keeps pages as a stack and shows the last one added.
 */
public interface WizardPage {
	
	JComponent peekContent();
	
	/**
	 * If you need to display a modal then display one before returning true.
	 * 
	 * @return {@code true} if you take care of displaying the page. Otherwise {@code false} is expected so the parent can keep walking pages.
	 */
	boolean processCancel();
	
	/**
	 * 
	 * @return {@code null} if unable to proceed, a different object than self if more pages are needed or the same object as self if complete.
	 * @throws UserVisibleException 
	 */
	WizardPage processNext() throws UserVisibleException;
	
	/**
	 * When true, the wizard labels the next button "Finish" instead of "Next".
	 */
	boolean isFinisher();
	
	/**
	 * Lifecycle method invoked when this page is pushed as current.
	 */
	void showPage();
}
