/*
 * Fetches a URL off the JavaFX thread, passes the text through the owning tab's adapter, then
 * loads the result into the tab's web view on the JavaFX thread and swaps the web area back in for
 * the wait label. A UserVisibleException thrown while reading or adapting is shown as an error
 * dialog on the anchor component.
 */
package com.ralvavia.plugin.api.srd;

import com.evrenix.jfx.thread.JFXThread;
import com.calsatro.d20.common.D20LF;
import com.sengent.common.control.exception.UserVisibleException;

import javax.swing.JComponent;

class BrowserAdaptLogic implements Runnable {

    final String url;
    final JComponent anchor;
    final SRDBrowserTabWrap owner;

    BrowserAdaptLogic(SRDBrowserTabWrap owner, String url, JComponent anchor){
        this.owner = owner;
        this.url = url;
        this.anchor = anchor;
    }

    @Override
    public void run() {
        try {

            String html = owner.adaptHTML(SRDPluginUtil.readURL(url));//Might be long running.
            JFXThread.runSafe(new Runnable() {
                public void run() {
                    // A null result from the adapter leaves the wait label in place.
                    if(null!=html) {
                        owner.pokeContent(owner._areaCenter);
                        owner._webView.getEngine().loadContent(html);
                    }
                }
            });

        } catch (UserVisibleException uve) {
            D20LF.Dlg.showError(anchor, uve);
        }
    }
}
