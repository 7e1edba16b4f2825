/*
 * Output filter that forwards each write to the wrapped stream, then gives the listener the
 * running byte count and the owner entity's length, which is read once at construction.
 */
package com.torberix.util;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class ProgressOutputStream extends FilterOutputStream {
	  final ProgressMultipartEntity owner;
	  private final ProgressListener listener;
	  private long bytesWritten;
	  long totalLength;
	  
	  public ProgressOutputStream(ProgressMultipartEntity owner, final OutputStream out, final ProgressListener listener) {
	      super(out);
	      this.owner = owner;
	      this.listener = listener;
	      this.bytesWritten = 0;
	      this.totalLength = owner.getLength();
	    }
	  
	  @Override
	  public void write(int oneByte) throws IOException {
	        out.write(oneByte);
	        bytesWritten++;
	        if (listener != null) {
	            listener.onProgress(bytesWritten, totalLength);
	        }
	  }
	  
	  @Override
	  public void write(byte[] buffer, int offset, int length) throws IOException {
		  // Overriding the array form writes whole buffers at once; the inherited version would
		  // send each byte through write(int) and call the listener once per byte.
		  out.write(buffer, offset, length);
		  bytesWritten += length;
		  if(listener != null){
			  listener.onProgress(bytesWritten, totalLength);
		  }
	  }
}
