/*
 * A plugin for a NanoHTTPD web server that serves plain files from a root directory. canServeUri
 * accepts a request only when the resolved file exists and lies inside the root, and serveFile
 * then streams that file back as a chunked 200 response.
 */
package fileserver;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Map;

import fi.iki.elonen.NanoHTTPD;
import fi.iki.elonen.NanoHTTPD.IHTTPSession;
import fi.iki.elonen.NanoHTTPD.Response;
import fi.iki.elonen.WebServerPlugin;

public class FileRequestHandler implements WebServerPlugin {
    // Streams the requested file back with the given MIME type
    @Override
    public Response serveFile(String path, Map params, IHTTPSession session, File file, String mimeType) {
        try {
            try {
                FileInputStream stream = new FileInputStream(file);
                return NanoHTTPD.newChunkedResponse(Response.Status.OK, mimeType, stream);
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        } catch (Throwable t) {
            try {
                throw t;
            } catch (Exception e) {
                Log.d("yywview", "IHTTPSession error " + e.getMessage());
                ThrowableExtension.printStackTrace(e);
            }
        }
        return null;
    }

    @Override
    public void initialize(Map params) {
    }

    @Override
    public boolean canServeUri(String path, File rootDir) {
        // Canonical paths resolve ".." and links. For example, root /data/www with path "../x"
        // resolves to /data/x and is refused.
        File file = new File(rootDir, path);
        return isWithin(file, rootDir) && file.exists();
    }

    private static boolean isWithin(File file, File rootDir) {
        try {
            String base = rootDir.getCanonicalPath();
            String target = file.getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.equals(base) || target.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }
}
