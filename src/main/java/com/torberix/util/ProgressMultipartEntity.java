/*
 * Multipart HTTP entity that reports upload progress by writing its body through a counting
 * stream, which calls the given listener. The total handed to the listener is the entity's content
 * length, which is negative when the length is unknown.
 */
package com.torberix.util;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;

public class ProgressMultipartEntity extends MultipartEntity {
	
	   private final ProgressListener listener;
	 
	   public ProgressMultipartEntity(final HttpMultipartMode mode, final String boundary, final Charset charset, final ProgressListener listener) {
		   super(mode, boundary, charset);
	       this.listener = listener;
	   }
	
	   final long getLength(){
		   return getContentLength();
	   }
	
	   @Override
	   public void writeTo(OutputStream outstream) throws IOException {
	       super.writeTo(new ProgressOutputStream(this, outstream, listener));
	   }
}
