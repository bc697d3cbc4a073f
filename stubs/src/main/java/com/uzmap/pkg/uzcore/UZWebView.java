/*
 * Stand-in for the APICloud engine's page view, com.uzmap.pkg.uzcore.UZWebView. The engine can't
 * be had here: a module only hands its web view on to UZModule.
 */
package com.uzmap.pkg.uzcore;

public class UZWebView {
}
