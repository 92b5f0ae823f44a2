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

import org.apache.a.c.b_2;
import org.apache.a.d_2;
import org.apache.a.e_2;
import org.apache.a.j_2;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds a new HTTP client for each request, posts JSON as a form field, and parses the reply.
 */
public class HttpHelper {
	
	static b_2 httpClient;
	static org.apache.a.i.d httpParams;
	static org.apache.a.c.c.g connectionManager;
	
	public static String lastResponse = "";
	/**
	 * Replaces the static connection manager, params and client on every call. https goes through
	 * SslSocketFactory on port 443, and plain http uses port 80.
	 */
	protected static org.apache.a.f.b.h createHttpClient(Context context) {
		connectionManager = new org.apache.a.c.c.g();	
		
		connectionManager.a(new org.apache.a.c.c.f("https", new SslSocketFactory(), 443));
        connectionManager.a(new org.apache.a.c.c.f("http", new org.apache.a.c.c.e(), 80 ));
        
        httpParams = new org.apache.a.i.b();
		
		// The same limit of 30 caps both the total connections and the connections per route.
		int maxConns = 30;
        httpParams.a("http.conn-manager.max-total", maxConns);
		httpParams.a("http.conn-manager.max-per-route",
					  new org.apache.a.c.a.c(maxConns));
		// With expect-continue off, a POST sends its body at once instead of waiting for a 100
		// Continue reply.
		httpParams.a(
        		"http.protocol.expect-continue", false);
		
		org.apache.a.i.e.a(httpParams, "UTF-8");
		org.apache.a.i.c.c(httpParams, 10000);
        org.apache.a.i.c.a(httpParams, 15000);
        org.apache.a.i.c.b(httpParams, false);
        org.apache.a.i.e.a(httpParams, org.apache.a.u.c);
		
		httpClient = new org.apache.a.f.c.a.g(httpParams, connectionManager);
		org.apache.a.f.b.h client = new org.apache.a.f.b.h(httpClient, httpParams);
		
		// ask for gzip-compressed responses
		client.a(new org.apache.a.q() {
			@Override
			public void a(org.apache.a.p request, org.apache.a.j.e context) {
				// An Accept-Encoding header already set on the request is kept.
				if (!request.a("Accept-Encoding")) {
			        request.a("Accept-Encoding", "gzip");
			    }
			}
        });
		
		// unwrap gzip-encoded response bodies
		client.a(new org.apache.a.t(){

			@Override
			public void a(org.apache.a.r response, org.apache.a.j.e context) {
				  d_2 entity = response.b().f();
			      if (entity == null) return;
			        e_2[] ceheaders = entity.e();
			        for (e_2 enc : ceheaders) {
			            // Only a gzip content encoding is unwrapped. Other encodings pass through
			            // unchanged.
			            if (enc.a().equalsIgnoreCase("gzip")) {
			                response.a(new GzipResponseEntity(response.b()) );
			                return;
			            }
			        }
			}
			
		});
        
        return client;
	}
		
	public static String readStream(InputStream stream) throws IOException {
		String response = "";
		// A null stream yields "" instead of throwing.
		if(stream != null) {
			Writer writer = new StringWriter();
			 
			char[] buffer = new char[1024];
			try {
			    Reader reader = new BufferedReader(
			            new InputStreamReader(stream, "UTF-8"));
			    int n;
			    while ((n = reader.read(buffer)) != -1) {
			        writer.write(buffer, 0, n);
			    }
			} finally {
			    // The stream is closed even if reading fails. The body is decoded as UTF-8.
			    stream.close();
			}
			response = writer.toString();
		}
		
		return response;
	}
	
	public static JSONObject postJson(Context context, String url, String jsonData) throws IOException, JSONException {
		
		
		org.apache.a.b.g client = createHttpClient(context);
		org.apache.a.h.l param = new org.apache.a.h.l("data", jsonData);
		List parameters = new ArrayList<>();
	    parameters.add(param);
		org.apache.a.b.b.g post = new org.apache.a.b.b.g(url);
		try {
	        // If the encoding is unsupported, the request is sent without this form body.
	        post.a(new org.apache.a.b.a.a_2(parameters, "UTF-8"));
	    }
        catch(UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }
		
		post.b("User-Agent", "Mozilla/5.0 (Windows; U; Windows NT 6.0; en-US) AppleWebKit/534.15 (KHTML, like Gecko) Chrome/10.0.612.3 Safari/534.15");
		// context must be the GameApplication instance, or the cast throws ClassCastException.
		// Referer and Origin carry the same URL.
		post.b("Referer", ((GameApplication)context).getRefererUrl());
		post.b("Origin", ((GameApplication)context).getRefererUrl());
		post.b("Cache-Control", "no-cache");
		
		org.apache.a.r response = client.execute(post);		
		// The raw body is kept in lastResponse before parsing, so it stays available if the
		// JSONObject constructor throws.
		lastResponse = readStream(response.b().a());
		return new JSONObject(lastResponse);
	}
	
	/**
	 * Presents a gzip-encoded entity's body in decompressed form.
	 */
	private static class GzipResponseEntity extends org.apache.a.e.f  {
        public GzipResponseEntity(j_2 wrapped) {
            super(wrapped);
        }
        @Override
        public InputStream a() throws IOException {
            return new GZIPInputStream(c.a());
        }
        @Override
        public long b() {
            // -1 reports an unknown length, because the decompressed size is not known in advance.
            return -1;
        }
    }
}
