/* Stand-in for the APICloud engine's Html5EventListener: a listener for one named HTML5 event. */
package com.uzmap.pkg.openapi;

public abstract class Html5EventListener {

    private final String name;

    public Html5EventListener(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public abstract void onReceive(WebViewProvider webViewProvider, Object extra);
}
