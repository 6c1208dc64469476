/*
 * Sends form-encoded POST requests and hands the response, parsed as a JSON object, to an
 * HttpCallback, either on a new thread or on the caller's thread. A cookie header string, when
 * given, is split into cookies for the Tools.getDomain() domain. These go into a static cookie
 * store and context that later calls reuse. The callback gets null for a non-200 status or for any
 * exception.
 */
package com.solmetra.couqianmai.util;

import com.solmetra.couqianmai.common.HttpCallback;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.apache.http.protocol.BasicHttpContext;
import org.json.JSONObject;
import org.json.JSONTokener;

public class Http {
	/**
	 * Shared by all calls. It is replaced whenever cookies are passed and reused unchanged when
	 * they are null, so a call without cookies sends those of the last call that had them.
	 */
	public static BasicHttpContext localContext;
	public static BasicCookieStore cookieJar;
	
	public static void post(boolean asyn, final String url, final String cookies, final List<NameValuePair> nameValuePair,final HttpCallback callback) {
		// With asyn true, the callback runs on the new thread, not the caller's.
		if(asyn){
			new Thread(new Runnable() {
				@Override
				public void run() {
					doPost(url, cookies, nameValuePair, callback);
				}
			}).start();
		}else{
			doPost(url, cookies, nameValuePair, callback);
		}
	}
	
	public static void doPost(String url, String cookies, List<NameValuePair> nameValuePair, HttpCallback callback) {
			try {
				HttpClient client = new DefaultHttpClient();
				
				if(cookies != null){
					String[] cookieArray;
					localContext = new BasicHttpContext();
					cookieJar = new BasicCookieStore();
					cookieArray = cookies.split(";");
					for(String cookieString : cookieArray){
						// The limit of 2 keeps any further '=' in the value: "a=1; b; t=x=y"
						// yields a=1, b with an empty value, and t with value x=y.
						String keyValue[] = cookieString.trim().split("=", 2);
						BasicClientCookie cookie = new BasicClientCookie(keyValue[0],keyValue.length > 1 ? keyValue[1] : "");
						cookie.setDomain(Tools.getDomain());  
						cookieJar.addCookie(cookie);
					}
					localContext.setAttribute(ClientContext.COOKIE_STORE, cookieJar);
				}
				HttpPost post = new HttpPost(url);
				post.setHeader("User-Agent","/cqmclient");
				UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nameValuePair, "UTF-8");
				post.setEntity(entity);
				
				HttpResponse resp = client.execute(post, localContext);
				if (HttpStatus.SC_OK == resp.getStatusLine().getStatusCode()) {
					HttpEntity httpEntity = resp.getEntity();
					
					
					InputStreamReader inputStreamReader = new InputStreamReader(httpEntity.getContent(), "UTF-8");
					BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
					StringBuilder result = new StringBuilder();
					String line;
					// readLine drops line breaks before the JSON is parsed.
					while ((line = bufferedReader.readLine()) != null)
						result.append(line);
					JSONObject json = new JSONObject(new JSONTokener(result.toString()));
					callback.result(json);
				} else {
					callback.result(null);
				}
			} catch (Exception e) {
				// Reached on an invalid URL, a network failure or a body that is not a JSON
				// object. If callback.result itself throws, the callback is called a second time
				// with null.
				e.printStackTrace();
				callback.result(null);
			}
		}
}
