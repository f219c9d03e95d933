/* Stand-in for the APICloud engine's WebViewProvider: the stand-in engine has no web view to hand on. */
package com.uzmap.pkg.openapi;

public interface WebViewProvider {
}
