/*
 * Runs an admin command as a Swing action in two phases: input is first read from Swing components
 * on the calling thread, then performLogic runs inside a BlockerControl whose thread is started
 * from its constructor, using the blocker view the subclass chooses.
 */
package com.calsatro.d20.common.live.content.license;

import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.laf.BlockerControl;
import com.calsatro.d20.laf.BlockerView;
import com.sengent.common.control.exception.UserVisibleException;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

abstract class AdminCmdAbstractAction<SI> extends AbstractAction {
	AdminCmdAbstractAction() {
		// defineName is called during construction, so overrides must not rely on subclass fields.
		putValue(NAME, defineName());
	}
	
	protected abstract String defineName();
	
	protected abstract BlockerView defineBlocker();
	
	protected SI peekSwingInput() throws UserVisibleException {
		return null;
	}
	
	protected abstract void performLogic(SI input);
	
	@Override
	public final void actionPerformed(ActionEvent ae) {
		try {
			final SI swingInput = peekSwingInput();
			
			class AdminCmdLogic extends BlockerControl {
				AdminCmdLogic() {
					super(AdminCmdLogic.class, "Please wait...", defineBlocker());
					startThread();
				}
				
				@Override
				protected void work() {
					try {
						performLogic(swingInput);
					} catch (Exception e) {
						D20LF.Dlg.showError(defineBlocker(), "Unexpected issue performing "+defineName(), e);
					}
				}
			}
			
			new AdminCmdLogic();
		} catch (UserVisibleException uve) {
			D20LF.Dlg.showError(defineBlocker(), uve);
		}
	}
}
