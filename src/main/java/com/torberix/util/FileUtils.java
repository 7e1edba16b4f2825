/*
 * Copies one file's bytes to another path through NIO channels, in pieces of at most 10 KiB. I/O
 * errors are printed and not rethrown, and the channels and streams are closed in the finally
 * block.
 */
package com.torberix.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public class FileUtils {
        public static void copyFile(File source, File dest) {
                FileChannel in = null, out = null;
                FileInputStream fis = null;
                FileOutputStream fos = null;
                try {
                        fis = new FileInputStream(source);
                        // Opening the output stream creates the destination, or truncates an
                        // existing one, before any bytes move.
                        fos = new FileOutputStream(dest);
                        in = fis.getChannel();
                        out = fos.getChannel();

                        int maxCount = 10*1024;
                        
                        // copy in pieces of at most maxCount bytes
                        while(in.position() != in.size()){
                        	int pieceSize = 0;
                        	if((in.size() - in.position()) < maxCount){
                        		// The last piece takes just the remainder, so a 25,000-byte file
                        		// moves as 10240, 10240 and 4520 bytes. An empty source skips the
                        		// loop and leaves an empty destination.
                        		pieceSize = (int) (in.size() - in.position());
                        	}else{
                        		pieceSize = maxCount;
                        	}
                            in.transferTo(in.position(), pieceSize, out);
                            // transferTo with an explicit position does not move the source
                            // channel, so the position is advanced by hand; otherwise the loop
                            // would never end.
                            in.position(in.position() + pieceSize);
                        }

                } catch (IOException e) {
                	com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                } finally {
                        try {
                                if (in != null) in.close();
                                if (out != null) out.close();
                                if (fis != null) fis.close();
                                if (fos != null) fos.close();
                        } catch (IOException e) {
                        	com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                        }
                }
        }
}
