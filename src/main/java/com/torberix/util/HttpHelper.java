/*
 * Wraps one lazily built, shared Apache DefaultHttpClient for three jobs: fetching text,
 * downloading to a file with progress messages sent to an Android Handler, and multipart upload
 * with a progress listener. getClient builds the client once under the class lock, and
 * shutdownClient discards it so the next call builds a new one with the current proxy settings.
 * For text, a 200 response body is read line by line and gunzipped when the server says gzip. Any
 * other status is returned as its number in text form.
 */
package com.torberix.util;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import android.os.Handler;
import android.os.Message;


import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.List;
import java.util.zip.GZIPInputStream;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.client.params.CookiePolicy;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;

import com.torberix.vipimage.AppSettings;

public class HttpHelper {
	/**
	 * Guarded by the class monitor in getClient and shutdownClient; null means no client exists
	 * yet.
	 */
	private static DefaultHttpClient sharedClient = null;

	/**
	 * Returns "" when a 200 response has no entity, and the status code as text (for example
	 * "404") for any other status. Any exception is printed and then rethrown unchanged.
	 */
	public static String fetchText(String address)  {
		HttpGet request = new HttpGet(address);
		request.setHeader("Accept", "application/json");
		request.setHeader("Content-Type", "application/json");
		request.setHeader("Accept-Encoding", "gzip, deflate");
		request.setHeader("Accept-Language", "zh-cn,zh;q=0.5");
		request.setHeader("Accept-Charset", "gbk,utf-8,ISO-8859-1;q=0.7,*;q=0.7");
		StringBuffer sb = new StringBuffer();
		try {
			HttpResponse response = getClient().execute(request);
			int statusCode = response.getStatusLine().getStatusCode();
			String html = "";
			if (HttpStatus.SC_OK == statusCode) {
				HttpEntity entity = response.getEntity();
				if (entity == null) {
					return html;
				}
				boolean isGzip = false;
				Header contentEncoding = entity.getContentEncoding();
				if (contentEncoding != null) {
					HeaderElement[] codecs = contentEncoding.getElements();
					for (int i = 0; i < codecs.length; i++) {
						// The loop does not break, so any element named gzip, in any case, sets
						// the flag.
						if (codecs[i].getName().equalsIgnoreCase("gzip")) {
							isGzip = true;
						}
					}	
				}
				InputStream is = entity.getContent();
				BufferedInputStream bis = null;
				if (isGzip) {
					bis = new BufferedInputStream(new GZIPInputStream(is));
				} else {
					bis = new BufferedInputStream(is);
				}
				String line = "";
				// The body is decoded as UTF-8 whatever charset the response declares. readLine
				// drops line endings and nothing is added back, so "a\nb" comes back as "ab".
				BufferedReader reader = new BufferedReader(new InputStreamReader(bis, "UTF-8"));
				while ((line = reader.readLine()) != null) {
					sb.append(line);
				}
				html = sb.toString();
			} else {
				return html + statusCode;
			}
			return html;
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
			// rethrow throws the original exception itself, such as an IOException, without
			// wrapping; this throw statement never runs to completion and only ends the method.
			throw rethrow(e);
		} 
	}

    /**
     * Downloads a file into dirPath/fileName unless a file of the same size is already there,
     * reporting progress to the handler.
     */
    public static String downloadFile(String path,final String dirPath,String fileName,Handler handler,final int MESSAGE_GET_PROGRESS) throws IOException {
    	HttpClient client = getClient();
    	HttpGet get = new HttpGet(path);
		postMessage(handler, MESSAGE_GET_PROGRESS, "开始同步");
		get.setHeader("Accept-Encoding", "gzip,deflate");
		get.setHeader("Connection", "keep-alive");
        HttpResponse httpResponse = client.execute(get);
    	int statusCode = httpResponse.getStatusLine().getStatusCode();
		HttpEntity entity = httpResponse.getEntity();
    	// On any other status or a missing entity, nothing is written and fileName is still
    	// returned.
    	if (statusCode == HttpStatus.SC_OK&& entity != null) {
        	// This is -1 when the length is unknown, so an existing file never matches and is
        	// downloaded again.
        	long totalSize = entity.getContentLength();
            File saveFile = new File(dirPath, fileName);
            boolean isNeedDownload = false;
            if (!saveFile.exists()) {
            	isNeedDownload = true;
            } else if (saveFile.length() != totalSize) {
            	isNeedDownload = true;
            }
            if (isNeedDownload) {
        		// Integer division, so 1536 bytes is shown as 1KB.
        		postMessage(handler, MESSAGE_GET_PROGRESS, "总长度为："+totalSize / 1024 + "KB");
				boolean isGzipDecode = false;
				boolean isDeflateDecode = false;
				Header header = entity.getContentEncoding();
				if (header != null) {
					HeaderElement[] codecs = header.getElements();
					for (int i = 0; i < codecs.length; i++) {
						// This is a substring match that stops at the first element naming gzip or
						// deflate, so that element decides the decoder.
						if (codecs[i].getName().toLowerCase().indexOf("gzip") > -1) {
							isGzipDecode = true;
							break;
						} else if (codecs[i].getName().toLowerCase().indexOf("deflate") > -1) {
							isDeflateDecode = true;
							break;
						}
					}
				}
				InputStream inputStream = entity.getContent();
				BufferedInputStream bis = null;
				if (isGzipDecode) {
					bis = new BufferedInputStream(new GZIPInputStream(inputStream));
				} else if (isDeflateDecode) {
					// A default Inflater expects zlib-wrapped deflate data.
					bis = new BufferedInputStream(new InflaterInputStream(inputStream, new Inflater()));
				} else {
					bis = new BufferedInputStream(inputStream);
				}
                // Opening the stream truncates any older file of a different size.
                FileOutputStream fos = new FileOutputStream(saveFile);
                BufferedOutputStream bos = new BufferedOutputStream(fos);
                boolean completed = false;
                try {
                byte[] buffer = new byte[1024 * 20];
                int length = 0;
                long total = 0;
                while ((length = bis.read(buffer)) != -1) {
                    bos.write(buffer, 0, length);
					total += length;
					// One progress message is posted for each read of up to 20 KB, so large files
					// produce many messages.
					postMessage(handler, MESSAGE_GET_PROGRESS, "已经同步   " + total / 1024 + "KB/"+ totalSize / 1024 + "KB");
				}
                bos.flush();
                // This is set only after every byte is written and flushed. If a read or write
                // throws, the finally block deletes the partial file, and the exception still
                // reaches the caller.
                completed = true;
                } finally {
                try {
                bos.close();
                fos.close();
                } finally {
                // This runs in an inner finally, so the partial file is deleted even if closing
                // the output streams throws.
                if (!completed) {
                	saveFile.delete();
                }
                bis.close();
                }
                }
            }
        }
        if (entity != null) {
        	// Aborting releases the pooled connection held by an entity that was skipped or only
        	// partly read.
        	get.abort();
        }
        return fileName;
    }

	/**
	 * Uploads a file together with the given form fields and returns the response body,
	 * or the status code as text when it is not 200.
	 * @throws IOException 
	 */
	public static String uploadFile(String url, String path, List params, ProgressListener listener) throws IOException {
		// Text fields and the file go into one browser-compatible multipart entity with a UTF-8
		// charset and no explicit boundary, and the listener is handed to that entity.
		ProgressMultipartEntity multEntity = new ProgressMultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE, null, Charset.forName(HTTP.UTF_8), listener);
		if (params != null && !params.isEmpty()) {
			for (int i = 0; i < params.size(); i++) {
				// Each element must be a NameValuePair, or the cast throws ClassCastException.
				NameValuePair param = (NameValuePair) params.get(i);
				StringBody value = new StringBody(param.getValue());
				multEntity.addPart(param.getName(), value);
			}
		}
		File file = new File(path);
		FileBody body = new FileBody(file);
		// The file part is always named "file".
		multEntity.addPart("file", body);
		HttpClient client = getClient();
		HttpPost post = new HttpPost(url);   
		post.setEntity(multEntity);   
		// Unlike fetchText, this method catches nothing, so I/O failures reach the caller as
		// declared IOExceptions.
		HttpResponse httpResponse = client.execute(post);  
		int statusCode = httpResponse.getStatusLine().getStatusCode();
		String html = "";
		if (HttpStatus.SC_OK == statusCode) {
			HttpEntity entity = httpResponse.getEntity();
			if (entity == null) {
				return html;
			}
			StringBuffer sb = new StringBuffer();    
			String line = "";   
			boolean isGzip = false;
			Header contentEncoding = entity.getContentEncoding();
			if (contentEncoding != null) {
				HeaderElement[] codecs = contentEncoding.getElements();
				for (int i = 0; i < codecs.length; i++) {
					if (codecs[i].getName().equalsIgnoreCase("gzip")) {
						isGzip = true;
					}
				}	
			}
			InputStream is = entity.getContent();
			BufferedInputStream bis = null;
			if (isGzip) {
				bis = new BufferedInputStream(new GZIPInputStream(is));
			} else {
				bis = new BufferedInputStream(is);
			}
			BufferedReader reader = new BufferedReader(new InputStreamReader(bis, "UTF-8"));
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}
			// As in fetchText, line endings are dropped from the body.
			return sb.toString();
		} else {
			return html + statusCode;
		}
	}

	/**
	 * Closes every pooled connection; the next getClient call builds a new client. Exceptions
	 * during shutdown are ignored.
	 */
	public static synchronized void shutdownClient() {
		try {
			if (sharedClient != null) {
				sharedClient.getConnectionManager().shutdown();
				sharedClient = null;
			}
		} catch (Exception ex) {
		}
	}

	private static void postMessage(Handler handler,int what,String msg){
		// A null handler makes progress reporting a no-op.
		if(handler!=null){
			Message message=new Message();
			message.what = what;
			message.obj = msg;
			handler.sendMessage(message);
		}
	}

	private static synchronized DefaultHttpClient getClient(){
		if (sharedClient != null) {
			return sharedClient;
		}else {
			sharedClient = createClient();
			// Zero retries, so a failed request is never resent automatically.
			HttpRequestRetryHandler retryHandler = new DefaultHttpRequestRetryHandler(0, false);
			sharedClient.setHttpRequestRetryHandler(retryHandler);
			return sharedClient;	
		}
	}

	private static DefaultHttpClient createClient() {
		SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();

		HttpParams params = new BasicHttpParams();
		// 设置最大连接数
		ConnManagerParams.setMaxTotalConnections(params, 800);
		// 设置每个路由最大连接数
		ConnPerRouteBean connPerRoute = new ConnPerRouteBean(400);
		ConnManagerParams.setMaxConnectionsPerRoute(params, connPerRoute);
		SchemeRegistry schemeRegistry = new SchemeRegistry();
		schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		schemeRegistry.register(new Scheme("https", sf, 443));
		// The proxy is read only when the client is built; later changes to AppSettings apply only
		// after shutdownClient.
		if (AppSettings.useProxy) {
			params.setParameter(ConnRoutePNames.DEFAULT_PROXY, new HttpHost(AppSettings.proxyHost, AppSettings.proxyPort));
		}
		// Waits 10 s for a pooled connection, 40 s to connect and 20 s between reads.
		ConnManagerParams.setTimeout(params, 10000);
		HttpConnectionParams.setConnectionTimeout(params, 40*1000);
		HttpConnectionParams.setSoTimeout(params, 20 * 1000);
		HttpConnectionParams.setTcpNoDelay(params, true);
		HttpConnectionParams.setSocketBufferSize(params, 8192);
		// Redirects are set here and again through HANDLE_REDIRECTS below, which is the same
		// parameter key, so both lines must change together.
		HttpClientParams.setRedirecting(params, true);
		HttpProtocolParams.setUserAgent(params, "twmeeting");			
		HttpProtocolParams.setVersion(params,  HttpVersion.HTTP_1_1);
		HttpClientParams.setCookiePolicy(params, CookiePolicy.BROWSER_COMPATIBILITY);
		// Like the redirect setting, expect-continue is also set again through USE_EXPECT_CONTINUE
		// below, which is the same key.
		HttpProtocolParams.setUseExpectContinue(params, false);
		params.setParameter(ClientPNames.HANDLE_REDIRECTS, true);
		params.setParameter(CoreProtocolPNames.USE_EXPECT_CONTINUE, false);
		// The thread-safe manager lets concurrent callers share this one client within the pool
		// limits set above.
		ClientConnectionManager cm = new ThreadSafeClientConnManager(params, schemeRegistry);
		return new DefaultHttpClient(cm, params);
	}

	// Rethrows a checked exception without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// T is inferred as RuntimeException at the call site and the cast is not checked at run
		// time, so any Throwable passes through as it is.
		throw (T) thrown;
	}
}
