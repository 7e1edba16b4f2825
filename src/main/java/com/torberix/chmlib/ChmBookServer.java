package com.torberix.chmlib;

import android.content.Context;

import java.io.File;

import fi.iki.elonen.SimpleWebServer;
import fileserver.FileRequestHandler;

/**
 * Serves the extracted pages of a CHM book to the reader's WebView over HTTP, with the pages
 * themselves streamed by FileRequestHandler. A null host listens on every address.
 */
public class ChmBookServer extends SimpleWebServer {
	public ChmBookServer(Context context, String host, int port, File root, boolean quiet,
			String chmPath, String pathPrefix) {
		super(host, port, root, quiet);
		FileRequestHandler handler = new FileRequestHandler();
		registerPluginForMimeType(null, "text/html", handler, null);
		registerPluginForMimeType(null, "text/htm", handler, null);
	}
}
