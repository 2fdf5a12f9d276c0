/*
 * Adapts off the JavaFX thread, passing the URL string itself to the owner's adapter rather than
 * fetched content; any non-null result is loaded as HTML on the JavaFX thread.
 */
package com.ralvavia.plugin.api.srd;

import com.evrenix.jfx.thread.JFXThread;

class GuideAdaptLogic implements Runnable {

    final String url;
    final SRDGuideTabWrap owner;

    GuideAdaptLogic(SRDGuideTabWrap owner, String url){
        this.owner = owner;
        this.url = url;
    }

    @Override
    public void run() {
            String html = owner.adaptHTML(url);
            JFXThread.runSafe(new Runnable() {
                public void run() {
                    if(null!=html) {
                        owner.pokeContent(owner._areaCenter);
                        owner._webView.getEngine().loadContent(html);
                    }
                }
            });
    }
}
