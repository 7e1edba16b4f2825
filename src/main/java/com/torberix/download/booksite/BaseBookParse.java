/*
 * Fetches book-site pages over HTTP and passes the HTML, with a site's rules, to parsers for
 * search results, book entries, chapter lists and chapter content. GET and POST paths decode gzip
 * or deflate bodies and choose a charset from the response header, then from the page's own
 * charset declaration, and otherwise from a default that starts as GBK; downloadWithCallback
 * writes the body to a file instead. The main fetch paths register their requests and response
 * streams in two shared Vectors, so that stop() can set isAbort and abort them from another
 * thread. The read loops check isAbort and a HandleCallback's cancel flag between chunks. A single
 * static lock is handed to every parser call.
 */
package com.torberix.download.booksite;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.torberix.download.ChapterContent;
import com.torberix.lbook.ChapterWriter;
import com.torberix.readbook.ListItem;
import com.torberix.util.Logger;
import com.torberix.vipimage.AppSettings;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Vector;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.zip.GZIPInputStream;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.ExecutionContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class BaseBookParse {
   protected Context context;
   /**
    * Charset used when a caller passes none and the response header names none; subclasses may
    * replace it.
    */
   protected String baseencoder = "GBK";
   private Handler goablHandler = null;
   protected String bookcoverurl = null;
   /**
    * In-flight requests, added before execute and removed in finally, so that dostop can abort
    * them from another thread.
    */
   private Vector resuests;
   /**
    * Open response streams, tracked in the same way so that dostop can close them and unblock a
    * reader.
    */
   private Vector inputs;
   /**
    * Whitespace-collapse state kept across collapse calls: 0 means nothing has been written yet, 1
    * means a space is pending, and 2 means the last written character was not whitespace.
    */
   protected int mCollapseState;
   protected boolean ischeckcover ;
   /**
    * Volatile so that a stop() on another thread is seen by read loops that are already running.
    */
   protected volatile boolean isAbort = false;

   /**
    * Static, so all parser instances share one lock around the parser calls.
    */
   protected static  Lock locknative = new ReentrantLock();
	public BaseBookParse(Context context) {
		this.context = context;
		if (locknative == null) {
			locknative = new ReentrantLock();
		}
		resuests = new Vector();
		inputs = new Vector();

	}
    /**
     * Appends s to sb with HTML-style whitespace folding. Leading whitespace is dropped while the
     * state is 0, and a run of whitespace becomes one space, written only when the next visible
     * character arrives. For example, "a \n b" appends "a b". Because the state lives in a field,
     * a run split across two calls still collapses to one space, and trailing whitespace stays
     * pending.
     */
    protected void collapse(StringBuilder sb, String s) {

        int len = s.length();
        if (len == 0) return;

        for (int i = 0; i < len; i++) {
            char c = s.charAt(i);

            // Like HTML, collapse whitespace characters, including
            // the zero width space.
            switch (c) {
                case 0x000A:
                case 0x000C:
                case 0x000D:
                case 0x0020:
                case 0x0009:
                case 0x200B: // zero width space
                    if (mCollapseState != 0) {
                        mCollapseState = 1;
                    }
                    continue;
            }

            // Add pending collapsed space, if any
            if (1 == mCollapseState) {
                sb.append(' ');
            }
            mCollapseState = 2;

            sb.append(c);

        }
        // End of string, leave mCollapseState alone

    }
	/**
	 * Returns null for null input; otherwise the result comes from truncateString, which
	 * subclasses can override to shorten or clean titles.
	 */
	public String formatString(String encodestr) {
		String str = null;
		if (encodestr == null) {
			return null;
		}
		str = truncateString(encodestr);
		return str;
	}

	/**
	 * Streams the body of task into filename and returns true only after the whole body is read
	 * and flushed. A non-200 status, an exception, a cancel from cb or isAbort each make it return
	 * false, and finally always unregisters the request and closes the stream and file.
	 */
	public boolean downloadWithCallback(HandleCallback cb, String bookpath,
			String task, String filename, Handler handler, int msgid) {

		boolean bret = false;
		StringBuilder stringBuilder = new StringBuilder();

		long time = System.nanoTime();
		long lastTime = time;

		DefaultHttpClient mHttpClient = AppSettings.getDefaultHttpClient();
		InputStream instream = null;
		FileOutputStream fos = null;
		if (isAbort) {
			return bret;
		}
		// Registered in resuests just below, so a concurrent dostop can abort this request while
		// execute or a read is blocked.
		HttpRequestBase request = new HttpGet(task);
		try {
			resuests.add(request);
			if (bookpath != null && bookpath.trim().length() > 0) {
				request.setHeader("Referer", bookpath);
			}
			request.setHeader("Connection", "keep-alive");

			if (handler != null) {
				sendMsg(handler, msgid, "准备下载");
			}
			HttpResponse response = mHttpClient.execute(request);
			if (cb != null) {
				// Cancel is checked right after the response arrives, before any body is read, and
				// the request is aborted so that the connection is not reused half-read.
				if (cb.iscancle()) {
					request.abort();
					bret = false;
					return bret;
				}
			}

			if (isAbort) {
				request.abort();
				return bret;
			}

			HttpEntity entity = response.getEntity();

			if (response.getStatusLine().getStatusCode() == 200) {
				if (entity != null) {

					int clv = 0;

					// Content length may be -1 when the server does not send one, so the total
					// shown in progress messages can be negative.
					long cl = entity.getContentLength();
					Header encheader = null;
					encheader = entity.getContentEncoding();
					boolean findencode = false;
					if (encheader != null) {
						HeaderElement[] codecs = encheader.getElements();
						// The first codec whose name contains gzip or deflate decides the decoder:
						// clv 0 is gzip and clv 1 is deflate. With no match the stream is read
						// raw.
						for (int i = 0; i < codecs.length; i++) {
							if (codecs[i].getName().toLowerCase(Locale.getDefault()).indexOf("gzip") > -1) {

								clv = 0;
								findencode = true;
								break;
							}
							if (codecs[i].getName().toLowerCase(Locale.getDefault()).indexOf("deflate") > -1) {

								clv = 1;
								findencode = true;
								break;
							}
						}
					}

					long contentLength = 0;
					stringBuilder.setLength(0);
					instream = entity.getContent();
					inputs.add(instream);
					BufferedInputStream bis = (findencode) ? (clv == 0 ? new BufferedInputStream(
							new GZIPInputStream(instream))
							: new BufferedInputStream(new InflaterInputStream(instream, 
							        new Inflater() )))
							: new BufferedInputStream(instream);

					File fres = new File(filename);
                    fos = new FileOutputStream(fres);
                    BufferedOutputStream bf = new BufferedOutputStream(fos);
					byte[] line = new byte[1024 * 40];
					int readDataLength = 0;
					while ((readDataLength = bis.read(line)) != -1) {
						if (isAbort) {
							bret = false;
							return bret;

						}
						bf.write(line, 0, readDataLength);
						contentLength = contentLength + readDataLength;
						long time2 = System.nanoTime();
						// The two timestamps come from System.nanoTime, so the gap compared with
						// 1000 is in nanoseconds; progress is sent through handler and cb only
						// when that gap is exceeded. Sizes are integer KB, so 51200 bytes read out
						// of 102400 reports 50 of 100.
						if (time2 - lastTime > 1000) {
							lastTime = time2;
							if (handler != null) {
								stringBuilder.setLength(0);
								sendMsg(handler, msgid, stringBuilder.append(
										"已经下载   ").append(contentLength / 1024)
										.append("KB/").append(cl / 1024).append(
												"KB").toString());
							}
							if (cb != null) {
								cb.sendAction(contentLength / 1024, cl / 1024);
								if (cb.iscancle()) {
									bret = false;
									return bret;

								}
							}
						}
					}
					// Success is set only after the loop ends at -1. Early returns leave it false,
					// and finally then closes the partial file.
					bret = true;
					bf.flush();
					bf.close();
					fos.close();
					

				}
			} else {
				if (entity != null) {
					// The body of an error reply is consumed so the connection can be released
					// before the abort hook runs.
					entity.consumeContent();
				}
				abort(request);
			}
		} catch (Exception e) {
			return bret;
		} finally {
			if (request != null) {
				resuests.remove(request);
			}
			if (instream != null) {
				inputs.remove(instream);
				try {
					instream.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			stringBuilder.setLength(0);
			if (fos != null) {
				try {
					fos.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}

		return bret;

	}

	public void setcheckcover(boolean isc) {
		this.ischeckcover = isc;
	}
    /**
     * Hook called for a non-200 download; it does nothing here, and a subclass may override it.
     */
    public void abort(HttpRequestBase requestaborted){}
    /**
     * Packs msg and msgid into the message's data Bundle. Failures while sending are ignored, so
     * progress reporting never interrupts a download.
     */
    private void sendMsg(Handler handler,int msgid,String msg){
		//提取消息的 方式是从bundle 中
		if (handler != null) {
			try {
				Message message = handler.obtainMessage();
				Bundle b = new Bundle();
				b.putString("msg", msg);
			
				b.putInt("msgid", msgid);
				message.setData(b);
				handler.sendMessage(message);
			} catch (Exception e) {
			}				
		}    	
    }
	/**
	 * Parsing is delegated to SearchItemParser under the shared lock, and results are added to
	 * resultlist.
	 */
	protected void dosearch(String url, SiteDefine sitedefine, Sret sret,
			ArrayList resultlist) {
		SearchItemParser.parseSearchList(url, locknative, resultlist, sret, sitedefine);
	}

	protected ListItem doCreateBook(SiteDefine sitedefine, Sret html) {
		return SearchItemParser.parseBookItem(locknative, html, sitedefine);

	}

	protected ListItem doListBook(SiteDefine sitedefine, Sret html) {

		return SearchItemParser.parseBookList(locknative, html, sitedefine);
	}

	/**
	 * Looks for a charset declared in the page text. inx1+8 is the first character after
	 * "charset=". If the next double quote lies within two characters of that point, the value is
	 * taken as quoted. For charset="utf-8" the quote is at inx1+8 (diff 0), so the text between
	 * that quote and the next one gives utf-8. For charset=gbk" the quote is at inx1+11 (diff 3),
	 * giving gbk. Returns null when nothing is found or no change is needed.
	 */
	private String getNewEncoder(String html,String htmlencode){
		int inx1=html.indexOf("charset");
		if(inx1<0){
			return null;
		}
		int inx2=html.indexOf("\"", inx1);
		if (inx2<0) {
			return null;
		}
		if(inx2<(inx1+8)){
			return null;
		}
		String encodestring=null;
		int  diff=(inx2-(inx1+8));
		if (diff<=2) {
			inx1=inx2;
			inx1=inx1+1;
			inx2=html.indexOf("\"", inx1);
			if (inx2<0) {
				return null;
			}
			if (inx2<inx1) {
				return null;
			}
		}
		else{
			inx1=inx1+8;
		}
		encodestring=html.substring(inx1, inx2);
		if(encodestring==null)return null;
		encodestring=encodestring.trim().toLowerCase();
		if(htmlencode!=null){
			String oldencodestring=htmlencode.trim().toLowerCase();
			if(encodestring.equals(htmlencode)){
				encodestring=null;
			}else if(encodestring.startsWith("gb")&&oldencodestring.startsWith("gb")){
				encodestring=null;
				
			}
		}
		return encodestring;
		
	}
	/**
	 * Reads the whole body into bytes, decoding gzip (clv 0) or deflate (clv 1) when isencode is
	 * set, then turns the bytes into text with encode. When findencode is false the header named
	 * no charset, so the page's own declaration may trigger a second decode of the same bytes.
	 */
	private String getStreamAsString(InputStream instream,String encode,boolean findencode,boolean isencode,int clv) throws IOException {
		if (isAbort) {
			return null;
		}

		BufferedInputStream bir=(isencode)?(clv==0?new BufferedInputStream( new GZIPInputStream(instream)):new BufferedInputStream(
				new InflaterInputStream(instream, new Inflater()))):new BufferedInputStream(instream);

		ByteArrayOutputStream bis=new  ByteArrayOutputStream();
		byte[] buf=new byte[1024 * 40];
		int line;
		try {
			// A read error ends the loop but keeps the bytes already read, so a truncated page is
			// still returned.
			while ((line = bir.read(buf)) > 0) {
				if (isAbort) {
					return null;
				}
				bis.write(buf, 0, line);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		instream.close();
		String str=bis.toString(encode);
		if(!findencode){
			// no charset in the response header: trust the page's own declaration
			try {
				String nencode=getNewEncoder(str, encode);
				if(nencode!=null){
					Logger.logInfo("encoder changed from "+encode+"  to "+nencode);
					str=bis.toString(nencode);
				}
			} catch (Exception e) {
			}
		}
		bis.close();
		return str;
	}
	/**
	 * Character-based reader variant: it decodes with a fixed charset and drops NUL characters. It
	 * does not look at the page's own charset declaration.
	 */
	private String getStreamAsStringOld(InputStream instream,String encode,boolean isencode,int clv) throws IOException {
		if (isAbort) {
			return null;
		}

		BufferedReader in =isencode? (clv==0?new BufferedReader(new InputStreamReader(
				new GZIPInputStream(instream), encode)):new BufferedReader(new InputStreamReader(
						new InflaterInputStream(instream, new Inflater()), encode))):new BufferedReader(new InputStreamReader(
								instream,encode));

		StringWriter sw=new StringWriter();
		int line;

		if (isAbort) {
			return null;

		}
		char[] buffer = new char[1024];

		while ((line = in.read(buffer)) > 0) {

			if (isAbort) {
				return null;
			}

			for (int i = 0; i < line; i++) {
				char ch = buffer[i];
				if(ch!='\0'){
					sw.append(ch);
				}
			}
		}
		String str=sw.toString();
		sw.flush();
		sw.close();
		return str;
	}
	public String getHtml(String task) {

		return getHtml(task, baseencoder, null);
	}
	public String getHtml(String task, HandleCallback cb) {

		return getHtml(task, baseencoder, cb);
	}
    /**
     * Convenience overloads that post with baseencoder and the default client and return only the
     * HTML; the full form is the private doPost.
     */
    public String doPost(String url, List params) {
        return this.doPost(url, params, baseencoder);
    }    
    public String doPost(String url, List params,String encode) {
        // The private doPost always returns a non-null Sret, so reading ret.html here cannot hit a
        // null Sret.
        Sret ret=this.doPost(url, params, encode,null,null,this.getHttpClient());
        return ret.html;

    }
    public String doPost(String url, List params,String encode,List headers,String referurl) {
        Sret ret=this.doPost(url, params, encode,referurl,headers,this.getHttpClient());
        return ret.html;

    }    
    /**
     * Uses the search client with automatic redirects turned off, so process follows redirects
     * itself and records each target in sret.root.
     */
    public Sret doSearchPost(String url, List params,String encode) {

    	HttpClient mHttpClient=this.getSearchClient();
    	mHttpClient.getParams().setParameter("http.protocol.handle-redirects",false);
        Sret ret=this.doPost(url, params, encode,null,null,mHttpClient);
        return ret;
    }
    public Sret doSearchPost(String url, List params,String bookpath,String encode) {

    	HttpClient mHttpClient=this.getSearchClient();
    	mHttpClient.getParams().setParameter("http.protocol.handle-redirects",false);
        Sret ret=this.doPost(url, params, encode,bookpath,null,mHttpClient);
        return ret;
    }  
    /**
     * Handles one response. A 301, 302, 303 or 307 is followed with a new GET, recursing with
     * level+1, and the level>8 check stops the chain after eight hops. A 200 is decoded into
     * sret.html unless isparsehtml is set; then only the redirect target in sret.root is wanted
     * and the body is not read. Other statuses leave sret unchanged. An exception stores its text
     * in sret.html.
     */
    private Sret process(boolean isparsehtml,Sret sret,HttpResponse response,String oriurl,HttpClient mHttpClient,String encode,int level){
    	try{
			if (isAbort) {
				return sret;
			}
    	   if(level>8)
    	   {
    		   return sret;
    	   }	
			int code=response.getStatusLine().getStatusCode();
			if( code == HttpStatus.SC_MOVED_TEMPORARILY || code == HttpStatus.SC_MOVED_PERMANENTLY ||
					code == HttpStatus.SC_SEE_OTHER ||
					code == HttpStatus.SC_TEMPORARY_REDIRECT){  			
				Header locationHeader = response.getFirstHeader("location"); 
				if(locationHeader!=null){
					String redirectUrl = locationHeader.getValue();
					if(!redirectUrl.startsWith("http")){
						redirectUrl="http://"+oriurl+redirectUrl;
					}
					sret.root=redirectUrl;
					HttpUriRequest request  = new HttpGet(redirectUrl);
					request.setHeader("Accept", " text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8");
					request.setHeader("Accept-Language", "zh-cn,zh;q=0.5");
					request.setHeader("Accept-Charset", "gbk,utf-8,ISO-8859-1;q=0.7,*;q=0.7");
					HttpResponse response2=mHttpClient.execute(request);
					   if(response2==null)
					   {
							return sret;							   
					   }
					if (isAbort) {
						return sret;
					}		
					sret= process(isparsehtml,sret,response2, oriurl, mHttpClient, encode,level+1);
					
				}
			}
			else if(code == HttpStatus.SC_OK)
			{   
				if(isparsehtml){
					return sret;						

				}

				Header encheader = null;
				HttpEntity entity=response.getEntity();
				encheader = entity.getContentEncoding();
				
				boolean isencode=false;
				boolean findencode=false;

				// A charset in the Content-Type header wins over the caller's encoding and marks
				// findencode, which stops getStreamAsString from re-reading the page's own
				// declaration.
				String encodestring=EntityUtils.getContentCharSet(entity);
				if(encodestring!=null)
				{
					findencode=true;
				}
				else
				{
					encodestring=encode;
				}

				int clv=0;
				if (encheader != null) {
					HeaderElement[] codecs = encheader.getElements();
					for (int i = 0; i < codecs.length; i++) {
						if (codecs[i].getName().toLowerCase(Locale.getDefault()).indexOf("gzip") > -1 ) {
							clv = 0;
							isencode = true;
							break;
						}
						if (codecs[i].getName().toLowerCase(Locale.getDefault()).indexOf("deflate") > -1) {
							clv = 1;
							isencode = true;
							break;
						}
					}
				}
				sret.html = getStreamAsString(entity.getContent(),encodestring,findencode,isencode,clv);
			}


		} catch (Exception ex) {
			
		  sret.html= ex.toString();
		  ex.printStackTrace();
		}finally{
			// Closing the entity stream in finally releases the connection even when an exception
			// ended the method early.
			if(response!=null){
				try {
					response.getEntity().getContent().close();
				} catch (Exception e) {
					// closing is best effort
				}
			}
		} 
		return sret;    	
    }
    /**
     * Builds a form-encoded POST whose Content-Type charset matches the charset used to encode
     * params. Standard Accept headers go on first and then Host and Referer; caller headers are
     * set last, so they replace any earlier header with the same name. Returns an empty Sret when
     * the client is null or isAbort is set.
     */
    private Sret doPost(String url, List params,String encode,String bookpath,List headers,HttpClient mHttpClient) {
        
        
        Sret sret=new Sret();
        String urlencoder=encode;
    	
		if(mHttpClient==null||isAbort)return sret;
		String oriurl=null;
		if(urlencoder==null){
			urlencoder=this.baseencoder;
		}
		HttpEntity entity = null;
		HttpPost request = new HttpPost(url);
		resuests.add(request);
		// The host is kept so that process can turn relative redirect locations into absolute
		// URLs.
		oriurl=request.getURI().getHost();
		request.setHeader("Content-Type", "application/x-www-form-urlencoded;charset=" + urlencoder);

		request.setHeader("Accept", " text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8");
		request.setHeader("Accept-Language", "zh-CN,zh;q=0.8,en-US;q=0.5,en;q=0.3");
		request.setHeader("Accept-Charset", "gbk,utf-8,ISO-8859-1;q=0.7,*;q=0.7");

        String hostname=request.getURI().getHost();
        if(hostname!=null){
			request.setHeader("Host", hostname);
	     }			
		
		if(bookpath!=null&&bookpath.length()>0){
			request.setHeader("Referer",bookpath);
		}
		
		if(headers!=null&&headers.size()>0){
			for(int i=0;i<headers.size();i++){
				final NameValuePair pair=(NameValuePair)headers.get(i);
				
				request.setHeader(pair.getName(),pair.getValue());
				
			}
		}
        try {
            request.setEntity(new UrlEncodedFormEntity(params, urlencoder));
			 HttpResponse response = mHttpClient.execute(request);
			 
			 if(response==null){
				 return sret;					 
			 }
			 entity = response.getEntity();
			 // Content-Location is preferred over Location; either one becomes the initial root
			 // before process may replace it while following redirects.
			 Header lh = response.getLastHeader("Content-Location");
			 if (lh == null) {
				 lh = response.getLastHeader("Location");
			 }
			 if (lh != null) {
				 sret.root = lh.getValue();
			 }
			 // Redirect depth starts at 1, so up to eight redirects are followed from a POST.
			 sret= process(false,sret,response, oriurl, mHttpClient, urlencoder,1);
        } catch (Exception e) {
        	sret.html="";
        	e.printStackTrace();
        } finally {
            if (request != null) {
                resuests.remove(request);
            }           
            if(entity!=null){
            	try {
            		entity.getContent().close();
            	} catch (Exception e) {
            		e.printStackTrace();
            	}
            }
        } 

        return sret;
    }

	public String getHtml(String task, HandleCallback cb, String referpath,
			Header[] headers) {

		return getHtml(task, baseencoder, cb, referpath, headers);
	}

	public String getHtml(String task, String encode, HandleCallback cb) {

		return getHtml(task, encode, cb, null, null);
	}

	public String getHtml(String task, String encode, HandleCallback cb,
			String referpath, Header[] headers) {
		return getHtml(task, encode, cb, referpath, false, headers,this.getHttpClient());
	}

	/**
	 * Tries once with Accept-Encoding enabled. If the result is null or blank and the first try
	 * took under 30 seconds, it waits one second and retries, this time passing needgiv for
	 * Accept-Encoding. Always returns a non-null string, "" on failure.
	 */
	public String getHtml(String task, String encode, HandleCallback cb,
			String referpath, boolean needgiv, Header[] headers, HttpClient mHttpClient) {
		Sret lines = null;
		long begintime = System.currentTimeMillis();
		try {
			// The first try always asks for compressed content, whatever needgiv says.
			lines = dogetHtml(task, encode, cb, referpath, true, headers, mHttpClient);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		long beteewn = System.currentTimeMillis() - begintime;
		if ((lines == null || lines.html == null || lines.html.trim().length() == 0) && beteewn < 30000) {
			try {
				Thread.sleep(1000);
				lines = dogetHtml(task, encode, cb, referpath, needgiv, headers, mHttpClient);
			} catch (Exception ex1) {
				ex1.printStackTrace();
			}
		}
		String html = "";
		if (lines != null) {
			html = lines.html;
		}
		return html;
	}
	/**
	 * Like getHtml, but returns the whole Sret so that callers also get the final URL in root.
	 * Only a null result is retried, so an empty page is returned as it is.
	 */
	public Sret getSearchHtml(String task, String encode, HandleCallback cb,
			String referpath, boolean needgiv, Header[] headers) {
		return getSearchHtml(task, encode, cb, referpath, needgiv, headers, this.getHttpClient());
	}
	public Sret getSearchHtml(String task, String encode, HandleCallback cb,
			String referpath, boolean needgiv, Header[] headers, HttpClient mHttpClient) {
		Sret lines = null;
		long begintime = System.currentTimeMillis();
		try {
			lines = dogetHtml(task, encode, cb, referpath, needgiv, headers, mHttpClient);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		long beteewn = System.currentTimeMillis() - begintime;
		if (lines == null && beteewn < 30000) {
			try {
				Thread.sleep(1000);
				lines = dogetHtml(task, encode, cb, referpath, needgiv, headers, mHttpClient);
			} catch (Exception ex1) {
				ex1.printStackTrace();
			}
		}
		return lines;
	}
	/**
	 * Uses the search client with needgiv false, so a retry after an empty first answer asks for
	 * an uncompressed body.
	 */
	public String getTopHtml(String task, String encode, HandleCallback cb,
			String referpath) {
		return getHtml(task, encode, cb, referpath, false, null, this.getSearchClient());
	}
	/**
	 * Core GET. It returns an Sret whose root is the final URL the client reached and whose html
	 * is the decoded body. It returns null for a non-200 status unless cb was cancelled.
	 * Exceptions are rethrown unless cb was cancelled, in which case the partial page is returned.
	 * The needsave flag only controls whether gzip and deflate are offered in Accept-Encoding.
	 */
	private Sret dogetHtml(String task, String encode, HandleCallback cb,
			String referpath, boolean needsave, Header[] headers,HttpClient mHttpClient)
			throws IOException {
		Sret page = null;
		if (isAbort) {
			return page;
		}

		StringBuilder stringBuilder = new StringBuilder();
		HttpRequestBase request = new HttpGet(task);
		resuests.add(request);
		InputStream instream = null;
		long begin = System.nanoTime();
		long end = begin;
		long contentLength = 0;
		long time3 = 1000;
		page=new Sret();
		try {
			if (goablHandler != null) {
				sendMsg(goablHandler, 888, "正在请求数据");

			}
			if (headers != null && headers.length > 0) {
				request.setHeaders(headers);

			}
			if (referpath != null && referpath.trim().length() > 0) {
				request.setHeader("Referer", referpath);
			}
			request
					.setHeader(
							"Accept",
							"text/html,application/json,application/xhtml+xml,application/xml,*/*");
			if(needsave){
			request.setHeader("Accept-Encoding", "gzip, deflate");}
			request.setHeader("Accept-Language", "zh-cn,zh;q=0.5");
			request.setHeader("Accept-Charset",
					"gbk,utf-8,big5,ISO-8859-1;q=0.7,*;q=0.7");

			// A fresh context per request lets the target host and the final request be read back
			// after execute, which gives the URL actually reached after any redirects the client
			// followed itself.
			HttpContext httpcontext = new BasicHttpContext();
			HttpResponse response = mHttpClient.execute(request,httpcontext);
			if (cb != null) {
				if (cb.iscancle()) {
					request.abort();
					return page;
				}
			}
			if (isAbort) {
				request.abort();
				return page;
			}
			HttpHost targetHost = (HttpHost) httpcontext
					.getAttribute(ExecutionContext.HTTP_TARGET_HOST);
			HttpUriRequest httprequest = (HttpUriRequest) httpcontext
					.getAttribute(ExecutionContext.HTTP_REQUEST);
			page.root = targetHost.toURI() + httprequest.getURI();

			HttpEntity entity = response.getEntity();

			Header encheader = null;
			encheader = entity.getContentEncoding();
			boolean isencode = false;
			boolean findencode = false;

			int clv = 0;
			if (encheader != null) {
				HeaderElement[] codecs = encheader.getElements();
				for (int i = 0; i < codecs.length; i++) {
					if (codecs[i].getName()
							.toLowerCase(Locale.getDefault()).indexOf("gzip")
							> -1) {
						clv = 0;
						isencode = true;
						break;
					}
					if (codecs[i].getName().toLowerCase(Locale.getDefault()).indexOf(
							"deflate") > -1) {
						clv = 1;
						isencode = true;
						break;
					}
				}
			}

			String encodestring = EntityUtils.getContentCharSet(entity);
			if (encodestring != null) {
				// A header charset replaces the caller's encode, so the progress loop and the
				// later decode both use the server's stated charset.
				encode = encodestring;
				findencode = true;
			}
			if (response.getStatusLine().getStatusCode() == 200) {
				contentLength = 0;
				long totallen = entity.getContentLength();

				instream = entity.getContent();
				inputs.add(instream);
				// Inflater() expects deflate data in the zlib wrapper that HTTP uses.
				BufferedInputStream bir = isencode ? (clv == 0 ? new BufferedInputStream(
						new GZIPInputStream(instream))
						: new BufferedInputStream(
								new InflaterInputStream(instream, 
								    new Inflater() )))
						: new BufferedInputStream(instream);

				byte[] line = new byte[1024 * 40];
				int readDataLength = 0;
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				try {
					while ((readDataLength = bir.read(line)) > 0) {
						if (isAbort) {
							return page;
						}
						baos.write(line, 0, readDataLength);
						contentLength = contentLength+readDataLength;

						long time2 = System.nanoTime();
						// time3 is compared with nanoTime differences, so this threshold is in
						// nanoseconds.
						if (time2 - end > time3) {
							end = time2;
							if (goablHandler != null) {
								stringBuilder.setLength(0);

								sendMsg(goablHandler, 888, stringBuilder
										.append("已经下载   ").append(
												contentLength / 1024)
										.append("KB/").append(
												totallen / 1024).append(
												"KB").toString());
							}
							if (cb != null) {
								cb.sendAction((contentLength / 1024),
										(totallen / 1024));
								if (cb.iscancle()) {
									return page;
								}
							}
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
				// A cancel during the read discards the body: page is returned with html still
				// null.
				if (cb != null) {
					if (cb.iscancle()) {
						return page;
					}
				}
				instream.close();
				page.html=baos.toString(encode);
				if (!findencode) {
					// no charset in the response header: trust the page's own declaration
					try {
						// Example: with no header charset and encode "GBK", a page declaring utf-8
						// is decoded again from the same bytes as UTF-8; a page declaring gb2312
						// is not, because both names start with gb.
						String nencode = getNewEncoder(page.html, encode);
						if (nencode != null) {
							Logger.logInfo("encoder changed from " + encode + "  to " + nencode);
							page.html = baos.toString(nencode);
						}
					} catch (Exception e) {
					}
				}
				baos.close();
			} else {
				// a non-200 reply counts as a failure unless the request was cancelled; its body is
				// read off, or its pooled connection is never given back
				EntityUtils.consume(entity);
				return (cb != null && cb.iscancle()) ? page : null;
			}

		} catch (Throwable e) {
			// a cancelled request swallows the failure
			if (cb == null || !cb.iscancle()) {
				throw e;
			}
		} finally {
			stringBuilder.setLength(0);

			if (request != null) {
				resuests.remove(request);
			}
			if (instream != null) {
				inputs.remove(instream);
				try {
					instream.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return page;
	}

/**
 * Earlier character-based form of dogetHtml. It decodes through a Reader with the header or caller
 * charset, strips NUL characters, and never looks at the page's own charset declaration. It has
 * the same null, cancel and rethrow rules as dogetHtml.
 */
private Sret dogetHtmlOld(String task, String encode, HandleCallback cb,
		String referpath, boolean needgiv, Header[] headers,HttpClient mHttpClient)
		throws IOException {
	Sret page = null;
	if (isAbort) {
		return page;
	}

	StringBuilder stringBuilder = new StringBuilder();
	HttpRequestBase request = new HttpGet(task);
	resuests.add(request);
	InputStream instream = null;
	long begin = System.nanoTime();
	long end = begin;
	long time3 = 1000;
	page=new Sret();
	try {
		if (goablHandler != null) {
			sendMsg(goablHandler, 888, "正在请求数据");

		}
		if (headers != null && headers.length > 0) {
			request.setHeaders(headers);

		}
		if (referpath != null && referpath.trim().length() > 0) {
			request.setHeader("Referer", referpath);
		}
		request
				.setHeader(
						"Accept",
						"text/html,application/json,application/xhtml+xml,application/xml,*/*");
		if (needgiv) {
			request.setHeader("Accept-Encoding", "gzip, deflate");
		}
		request.setHeader("Accept-Language", "zh-cn,zh;q=0.5");
		request.setHeader("Accept-Charset",
				"gbk,utf-8,big5,ISO-8859-1;q=0.7,*;q=0.7");

		HttpContext httpcontext = new BasicHttpContext();
		HttpResponse response = mHttpClient.execute(request,httpcontext);
		if (cb != null) {
			if (cb.iscancle()) {
				request.abort();
				return page;
			}
		}
		if (isAbort) {
			request.abort();
			return page;
		}
		HttpHost targetHost = (HttpHost) httpcontext
				.getAttribute(ExecutionContext.HTTP_TARGET_HOST);
		HttpUriRequest httprequest = (HttpUriRequest) httpcontext
				.getAttribute(ExecutionContext.HTTP_REQUEST);
		page.root = targetHost.toURI() + httprequest.getURI();

		HttpEntity entity = response.getEntity();

		Header encheader = null;
		encheader = entity.getContentEncoding();
		boolean isencode = false;

		int clv = 0;
		if (encheader != null) {
			HeaderElement[] codecs = encheader.getElements();
			for (int i = 0; i < codecs.length; i++) {
				if (codecs[i].getName().toLowerCase(Locale.getDefault()).indexOf("gzip") > -1) {
					clv = 0;
					isencode = true;
					break;
				}
				if (codecs[i].getName().toLowerCase(Locale.getDefault()).indexOf("deflate") > -1) {
					clv = 1;
					isencode = true;
					break;
				}
			}
		}

		String encodestring = EntityUtils.getContentCharSet(entity);
		if (encodestring != null) {
			encode = encodestring;
		}
		if (response.getStatusLine().getStatusCode() == 200) {
			long contentLength = 0;
			long totallen = entity.getContentLength();

			instream = entity.getContent();
			inputs.add(instream);
			BufferedReader bir = isencode ? ( clv == 0 ? new BufferedReader(
					new InputStreamReader(new GZIPInputStream(instream),
							encode)) : new BufferedReader(
							new InputStreamReader(
									new InflaterInputStream( instream, 
									        new Inflater()),
									encode)))
					: new BufferedReader(new InputStreamReader(instream,
							encode));

			char[] line = new char[1024 * 40];
			int readDataLength = 0;
			StringWriter sw = new StringWriter();
			try {
				while ((readDataLength = bir.read(line)) != -1) {
					if (isAbort) {
						return page;
					}
					for (int i = 0; i < readDataLength; i++) {
						char s = line[i];
						if (s != 0) {
							sw.append(s);
						}
					}
					contentLength = contentLength + readDataLength;

					long time2 = System.nanoTime();
					if (time2 - end > time3) {
						end = time2;
						if (goablHandler != null) {
							stringBuilder.setLength(0);

							sendMsg(goablHandler, 888, stringBuilder
									.append("已经下载   ").append(
											contentLength / 1024).append(
											"KB/").append(totallen / 1024)
									.append("KB").toString());
						}
						if (cb != null) {
							cb.sendAction((contentLength / 1024),
									(totallen / 1024));
							if (cb.iscancle()) {
								return page;
							}
						}
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			if (cb != null) {
				if (cb.iscancle()) {
					return page;
				}
			}
			instream.close();
			page.html=sw.toString();
		} else {
			// a non-200 reply counts as a failure unless the request was cancelled
			return (cb != null && cb.iscancle()) ? page : null;
		}

	} catch (Throwable e) {
		// a cancelled request swallows the failure
		if (cb == null || !cb.iscancle()) {
			throw e;
		}
	} finally {
		stringBuilder.setLength(0);

		if (request != null) {
			resuests.remove(request);
		}
		if (instream != null) {
			inputs.remove(instream);
			try {
				instream.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	return page;
}

	/**
	 * Sends one GET and reports where the server points. root starts as task and is replaced by
	 * Content-Location or Location when present. If that target is under topurl, with an http or
	 * https prefix or as given, the method returns at once; otherwise process follows redirects
	 * itself. task must be a valid URI, otherwise URISyntaxException is thrown before any request
	 * is made.
	 */
	public Sret getHtmlNoredirect(String task, String encode, HandleCallback cb,
			 String referpath, Header[] headers,HttpClient mHttpClient,boolean parsehtml,String topurl)throws URISyntaxException{
		Sret page = new Sret();
		task=task.trim();
		if (isAbort) {
			return page;
		}
		page.root=task;
		URI puri=new URI(task);
		HttpRequestBase request = new HttpGet(puri);
		String oriurl = request.getURI().getHost();
		resuests.add(request);
		HttpEntity entity =null;
		try {
			if (goablHandler != null) {
				sendMsg(goablHandler, 888, "正在请求数据");
			}
			if (headers != null && headers.length > 0) {
				request.setHeaders(headers);

			}
			if (referpath != null && referpath.trim().length() > 0) {
				request.setHeader("Referer", referpath);
			}

			request
					.setHeader(
							"Accept",
							" text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8");
			request.setHeader("Accept-Language", "zh-cn,zh;q=0.5");
			request.setHeader("Accept-Charset",
					"gbk,utf-8,ISO-8859-1;q=0.7,*;q=0.7");

			HttpResponse response = mHttpClient.execute(request);
			if (cb != null) {
				if (cb.iscancle()) {
					request.abort();
					return page;
				}
			}
			if (isAbort) {
				request.abort();
				return page;
			}

			  entity = response.getEntity();
			  Header lh = response.getLastHeader("Content-Location");
		        if (lh == null) {
		            lh = response.getLastHeader("Location");
		        }
				if (lh != null) {
					page.root=lh.getValue();
					if(topurl!=null){
						if(page.root.startsWith("http://"+topurl)||page.root.startsWith("https://"+topurl)||page.root.startsWith(topurl)){
							return page;							
						}
					}
				}
				
				// parsehtml true makes process skip reading a 200 body, so only root is computed.
				return process(parsehtml, page, response, oriurl, mHttpClient, encode, 1);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (request != null) {
				resuests.remove(request);
			}
			if (entity != null) {
				try {
					entity.getContent().close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
			
		return page;
		
	}	
	/**
	 * Resolves task to its redirect target by using the search client with automatic redirects
	 * off. If the lookup throws, the original task is returned unchanged.
	 */
	public String redirectUrl(String task, String encode, String topurl){
		HttpClient mHttpClient=this.getSearchClient();

		mHttpClient.getParams().setParameter("http.protocol.handle-redirects",false);
		String redicret=task;
		 try {
			final Sret page= getHtmlNoredirect(redicret, encode, null, null, null,  mHttpClient,true,topurl);
			task=page.root;
		} catch (Exception e) {
		}
		return task;
	}
	/**
	 * Merges lists from each extra rule into findcl by inserting items at computed positions. With
	 * extendListSize 2 and rule i=0, items j=0..3 go to indices 2, 3, 6 and 7, because count2
	 * becomes 2 after every two items. Each add(index) shifts later items right and requires the
	 * index to be at most the list's current size, otherwise ArrayList throws
	 * IndexOutOfBoundsException.
	 */
	private synchronized void getExtendChapterList(ArrayList findcl, String htmlurl,
			String bookpath, SiteDefine sitedefine, boolean needpnum) {
		if (sitedefine.extendListRule != null && sitedefine.extendListSize > 0) {
			for (int i = 0; i < sitedefine.extendListRule.size(); i++) {
				String rulestr = (String) sitedefine.extendListRule.get(i);
				ArrayList ocontent = new ArrayList();
				ChapterParser cp = new ChapterParser();
				cp.parseChapterList(locknative, ocontent, htmlurl, bookpath,
						rulestr, sitedefine, needpnum);

				int count = 0;
				int count2 = 1;
				for (int j = 0; j < ocontent.size(); j++) {
					ListItem listitem = (ListItem) ocontent.get(j);
					findcl.add((i + 1) * count2 * sitedefine.extendListSize + j,
							listitem);
					count++;
					if (count == sitedefine.extendListSize) {
						count = 0;
						count2++;

					}

				}
			}
		}
	}
/**
 * The main rule fills findcl first; the extend rules then insert into that list, so this order of
 * calls is needed.
 */
public synchronized void getChapterList(ArrayList findcl, String htmlurl,
		String bookpath, SiteDefine sitedefine) {

	 ChapterParser cp = new ChapterParser();
	 cp.parseChapterList(locknative, findcl, htmlurl, bookpath, sitedefine, true);

	 getExtendChapterList(findcl, htmlurl,
			bookpath, sitedefine, true);

}
public synchronized void getChapterList(ArrayList findcl, String htmlurl,
		String bookpath, String listrule) {
}
/**
 * Same as getChapterList but passes false for the last parser flag, which the extend step receives
 * as needpnum.
 */
public synchronized void getChapterUrls(ArrayList findcl, String htmlurl,
		String bookpath, SiteDefine sitedefine) {

	 ChapterParser cp = new ChapterParser();
	 cp.parseChapterList(locknative, findcl, htmlurl, bookpath, sitedefine, false);

	 getExtendChapterList(findcl, htmlurl,
			bookpath, sitedefine, false);

}
public synchronized void getSubChapterList(ArrayList findcl, String htmlurl,
		String bookpath, SiteDefine sitedefine) {
	 SubChapterParser cp = new SubChapterParser();
	 cp.parseChapterList(locknative, findcl, htmlurl, bookpath, sitedefine.sublistrulebase, sitedefine.sublistruleurl);
}
	public synchronized ChapterContent dochapterparse(String chapterhtml,String chapterpath,String bookpath,
            String jsparsestr,String javapack){
		return null; 
	}

/**
 * Each call uses a new ContentParser and returns its chapter. The synchronized modifier serializes
 * calls on one instance, and the static lock is passed to the parser.
 */
public synchronized ChapterContent dochapterparse(String chapterpath,String chapterhtml,String bookpath,
		String chapterlistrule,String ischapterconitem,String contenttagrule,String regular,
		String entagrule,String jsparsestr,String javapack){

	ContentParser cp = new ContentParser();
	
	cp.parsechaptercontent(locknative, chapterhtml,chapterpath,bookpath,chapterlistrule,ischapterconitem, contenttagrule, regular,entagrule,jsparsestr,javapack);
	return cp.getChapter();
}
	public synchronized ChapterWriter doimgcontentparse(String chapterpath,String chapterhtml,
	        String bookpath,String chapterlistrule, String ischapterconitem,
		 String contenttagrule,boolean jsparse){

		ImgContentParser cp = new ImgContentParser();
		return cp.parsechaptercontent(locknative, chapterhtml,chapterpath,bookpath,chapterlistrule,ischapterconitem, contenttagrule,jsparse);
	}
	/**
	 * Pulls the script holding "var content=", parses the JSON between its first '{' and last '}',
	 * and walks the "content" array. Entries with [img] tags become image URLs under a fixed site
	 * root, and other entries become text. A missing brace or bad JSON throws inside the try and
	 * yields null.
	 */
	public ChapterWriter doimgconteight(String chapterpath,String chapterhtml,
            String bookpath,String chapterlistrule, String ischapterconitem,
         String contenttagrule){
		 ChapterWriter wr =null;
		CoverParser cp = new CoverParser();
		String nrule="string(//script[contains(.,'var content=')])";
		String scriptstr=cp.parsecoverhtml(locknative, null, nrule, chapterhtml);
		if(scriptstr!=null&&scriptstr.length()>0){
			int inxoa=scriptstr.indexOf('{');
			int inxob=scriptstr.lastIndexOf('}')+1;
			try {
				String jsonobject=scriptstr.substring(inxoa, inxob);
				JSONObject obcontet=new JSONObject(jsonobject);
				JSONArray ca=obcontet.optJSONArray("content");
				ImgContentParser imgpa = new ImgContentParser();
				for(int i=0;i<ca.length();i++){
					JSONObject joa=ca.optJSONObject(i);
					if(joa!=null){
						String content=joa.optString("content","");
						content=content.trim();
						if(content.contains("[img]")){
							String imgurl="http://www.linovel.com"+content.replace("[/img]","").replace("[img]","").trim();
							imgpa.addchapterurl(imgurl);
						}
						else{
							imgpa.addchaptertxt(content);
						}
					}
				}
				wr=imgpa.endParser();
				
			} catch (Exception e) {
				// malformed script content yields no chapter
			}
		}
	return wr;
}
	/**
	 * Sets isAbort first, so loops that are already reading stop at their next check. The
	 * StopThread is given this parser, so the caller does not block on network aborts.
	 */
	public synchronized void stop() {
		isAbort = true;
		try {
			StopThread st=new StopThread(this);
			st.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	// aborts all pending requests and closes all open response streams
	final void dostop() {
		try {
			// toArray takes a snapshot, so fetch threads can still add or remove entries while the
			// loop runs.
			for(Object r:resuests.toArray()){
				HttpRequestBase request=(HttpRequestBase)r;
				if(request!=null&&!request.isAborted()){
					try {
						request.abort();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}			

		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			
			// Closing a stream that another thread is reading makes that read fail, which ends the
			// read loop.
			for(Object r:inputs.toArray()){
				InputStream in=(InputStream)r;
				if(in!=null){
					try {
						in.close();
					} catch (Exception e1) {
						e1.printStackTrace();
					}
				}
			}							
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	/**
	 * One download thread is allowed by default; subclasses may return more.
	 */
	public int getmaxthread() {
		return 1;
	}
	/**
	 * Turns null into "" and otherwise returns the text unchanged; it is an override point used by
	 * formatString.
	 */
	public String truncateString(String estr) {
		if(estr==null)estr="";
		return estr;
	}
	public DefaultHttpClient getHttpClient() {
		
		return AppSettings.getDefaultHttpClient();
	}	
	public HttpClient getSearchClient(){
		return AppSettings.getHttpClient();
	}
	/**
	 * Sends one GET to url so the server can set cookies, reads off the body, and returns the
	 * cookie store of mHttpClient. Returns null when aborted or cancelled, and also when execute
	 * throws.
	 */
	public CookieStore getCook(String url,String encode,HandleCallback cb,String referpath,final DefaultHttpClient mHttpClient){
		CookieStore cookiestore=null;
		HttpRequestBase request=null;
		if (isAbort) {
			return cookiestore;
		}
		try {
			request=new HttpGet(url);

			resuests.add(request);
			if (referpath != null && referpath.trim().length() > 0) {
				request.setHeader("Referer", referpath);
			}
			request.setHeader("Connection", "keep-alive");
			request.setHeader("Proxy-Connection", "keep-alive");

			HttpResponse response = mHttpClient.execute(request);
			if (cb != null) {
				if (cb.iscancle()) {
					request.abort();
					return cookiestore;
				}
			}
			  HttpEntity entity = response.getEntity();
			  if (entity != null) {
					entity.consumeContent();
				}
			  cookiestore=mHttpClient.getCookieStore();
		} catch (Exception e) {
			e.printStackTrace();
		}
		finally{
			if(request!=null){
				resuests.remove(request);
			}
			
		}
		return cookiestore;
		
	}
	/**
	 * The handler set here receives the request-status and progress messages from the GET paths.
	 */
	public void setHandler(Handler handler){
		this.goablHandler=handler;
	}


}
