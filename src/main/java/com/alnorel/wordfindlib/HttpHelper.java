/*
 * Posts JSON to a server as a form field and parses the reply as a JSON object. postJson builds a
 * new Apache HTTP client through createHttpClient, which sets timeouts and adds interceptors that
 * ask for gzip and unwrap gzip bodies with GzipResponseEntity. The reply is read as UTF-8 by
 * readStream and stored in the shared static lastResponse before it is parsed.
 */
package com.alnorel.wordfindlib;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpHelper {
	
	static ClientConnectionManager connectionManager;
	static org.apache.http.params.HttpParams httpParams;
	static org.apache.http.conn.scheme.SchemeRegistry schemeRegistry;
	
	public static String lastResponse = "";
	/**
	 * Replaces the static scheme registry, params and connection manager on every call. https goes through
	 * SslSocketFactory on port 443, and plain http uses port 80.
	 */
	protected static org.apache.http.impl.client.DefaultHttpClient createHttpClient(Context context) {
		schemeRegistry = new org.apache.http.conn.scheme.SchemeRegistry();	
		
		schemeRegistry.register(new org.apache.http.conn.scheme.Scheme("https", new SslSocketFactory(), 443));
        schemeRegistry.register(new org.apache.http.conn.scheme.Scheme("http", new org.apache.http.conn.scheme.PlainSocketFactory(), 80 ));
        
        httpParams = new org.apache.http.params.BasicHttpParams();
		
		// The pool allows 30 connections in all and the same 30 on any one route, so a single host
		// can use the whole pool.
		int maxConns = 30;
        httpParams.setParameter("http.conn-manager.max-total", maxConns);
		httpParams.setParameter("http.conn-manager.max-per-route",
					  new org.apache.http.conn.params.ConnPerRouteBean(maxConns));
		// With expect-continue off, the body is sent at once instead of waiting for a 100 Continue
		// reply.
		httpParams.setParameter(
        		"http.protocol.expect-continue", false);
		
		org.apache.http.params.HttpProtocolParams.setContentCharset(httpParams, "UTF-8");
		// The client gets 10 seconds to connect and 15 seconds for each socket read, both given in
		// milliseconds.
		org.apache.http.params.HttpConnectionParams.setConnectionTimeout(httpParams, 10000);
        org.apache.http.params.HttpConnectionParams.setSoTimeout(httpParams, 15000);
        // With stale checking off, the client skips the check it would otherwise run before
        // reusing a pooled connection.
        org.apache.http.params.HttpConnectionParams.setStaleCheckingEnabled(httpParams, false);
        org.apache.http.params.HttpProtocolParams.setVersion(httpParams, org.apache.http.HttpVersion.HTTP_1_1);
		
		connectionManager = new org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager(httpParams, schemeRegistry);
		org.apache.http.impl.client.DefaultHttpClient client = new org.apache.http.impl.client.DefaultHttpClient(connectionManager, httpParams);
		
		// ask for gzip-compressed responses
		client.addRequestInterceptor(new org.apache.http.HttpRequestInterceptor() {
			@Override
			public void process(org.apache.http.HttpRequest request, org.apache.http.protocol.HttpContext context) {
				// The header is added only when the request does not already set its own.
				if (!request.containsHeader("Accept-Encoding")) {
			        request.addHeader("Accept-Encoding", "gzip");
			    }
			}
        });
		
		// unwrap gzip-encoded response bodies
		client.addResponseInterceptor(new org.apache.http.HttpResponseInterceptor(){

			@Override
			public void process(org.apache.http.HttpResponse response, org.apache.http.protocol.HttpContext context) {
				  Header encoding = response.getEntity().getContentEncoding();
			      if (encoding == null) return;
			        HeaderElement[] ceheaders = encoding.getElements();
			        // Content-Encoding can list several codings, and the entity is wrapped once,
			        // at the first gzip found.
			        for (HeaderElement enc : ceheaders) {
			            if (enc.getName().equalsIgnoreCase("gzip")) {
			                response.setEntity(new GzipResponseEntity(response.getEntity()) );
			                return;
			            }
			        }
			}
			
		});
        
        return client;
	}
		
	public static String readStream(InputStream stream) throws IOException {
		String response = "";
		if(stream != null) {
			Writer writer = new StringWriter();
			 
			// Reads 1024-character chunks until read returns -1 at the end of the stream.
			char[] buffer = new char[1024];
			try {
			    Reader reader = new BufferedReader(
			            new InputStreamReader(stream, "UTF-8"));
			    int n;
			    while ((n = reader.read(buffer)) != -1) {
			        writer.write(buffer, 0, n);
			    }
			} finally {
			    // The stream is closed even when reading fails, and a null stream yields an empty
			    // string.
			    stream.close();
			}
			response = writer.toString();
		}
		
		return response;
	}
	
	public static JSONObject postJson(Context context, String url, String jsonData) throws IOException, JSONException {
		
		
		org.apache.http.client.HttpClient client = createHttpClient(context);
		org.apache.http.message.BasicNameValuePair param = new org.apache.http.message.BasicNameValuePair("data", jsonData);
		// The JSON goes out as a single form field named data, URL-encoded as UTF-8.
		List parameters = new ArrayList<>();
	    parameters.add(param);
		org.apache.http.client.methods.HttpPost post = new org.apache.http.client.methods.HttpPost(url);
		try {
	        post.setEntity(new org.apache.http.client.entity.UrlEncodedFormEntity(parameters, "UTF-8"));
	    }
        catch(UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }
		
		post.setHeader("User-Agent", "Mozilla/5.0 (Windows; U; Windows NT 6.0; en-US) AppleWebKit/534.15 (KHTML, like Gecko) Chrome/10.0.612.3 Safari/534.15");
		// context must be the GameApplication instance, or these casts throw ClassCastException.
		post.setHeader("Referer", ((GameApplication)context).getRefererUrl());
		post.setHeader("Origin", ((GameApplication)context).getRefererUrl());
		post.setHeader("Cache-Control", "no-cache");
		
		org.apache.http.HttpResponse response = client.execute(post);		
		String body = readStream(response.getEntity().getContent());
		// The body is stored before parsing, so the raw text is still available when new
		// JSONObject throws JSONException.
		lastResponse = body;
		return new JSONObject(body);
	}
	
	private static class GzipResponseEntity extends org.apache.http.entity.HttpEntityWrapper  {
        public GzipResponseEntity(HttpEntity wrapped) {
            super(wrapped);
        }
        @Override
        public InputStream getContent() throws IOException {
            return new GZIPInputStream(wrappedEntity.getContent());
        }
        @Override
        public long getContentLength() {
            // Returning -1 marks the length as unknown, because the wrapped entity's length counts
            // compressed bytes.
            return -1;
        }
    }
}
