/*
 * Sends HTTP requests through one shared Apache DefaultHttpClient and returns the response.
 * Initialize builds the client with 10-second connect and read timeouts and binds the cookie store
 * to one context. Each request runs through that context, so cookies set by one response go out
 * with every later request. The form POST, JSON POST, form PUT and GET methods read the whole body
 * into a string and log it. The two streaming methods return an open buffered stream over the body
 * instead. Initialize must run before any request, because client stays null until then.
 */
package com.calvaren.connection;

import com.calvaren.tools.MethodManager;
import com.calvaren.tools.Utils;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URI;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.CookieStore;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HTTP;
import org.apache.http.protocol.HttpContext;

public class HttpClient {
	/**
	 * Null until Initialize runs, so any request made before that fails with a
	 * NullPointerException.
	 */
	DefaultHttpClient client;
	/**
	 * Created once per instance and kept when Initialize runs again, so a rebuilt client still
	 * sends the cookies already collected.
	 */
	CookieStore cookieStore = new BasicCookieStore();
	HttpContext localContext = new BasicHttpContext();

	/**
	 * Both timeouts are in milliseconds. The connection timeout limits how long opening the
	 * connection may take, and the socket timeout limits how long a read may wait for data.
	 * Calling this again replaces the client but reuses the same cookie store and context.
	 */
	void Initialize() {
		HttpParams httpParameters = new BasicHttpParams();
		int timeoutConnection = 10000;
		HttpConnectionParams.setConnectionTimeout(httpParameters,
				timeoutConnection);
		int timeoutSocket = 10000;
		HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

		client = new DefaultHttpClient(httpParameters);
		localContext.setAttribute(ClientContext.COOKIE_STORE, cookieStore);
	}

	/**
	 * Form-encodes the pairs as a UTF-8 body, so id=5 and language=en are sent as
	 * id=5&language=en. It returns the response body as text whatever the HTTP status is, because
	 * the status is never checked.
	 */
	String DoPostRequest(String requestString, List<NameValuePair> nameValuePairs)
			throws Exception {
		Utils.PrintDebug(String.format(" zapytanie post: %s \n\t  data: %s",
				requestString, nameValuePairs));
		BufferedReader in = null;
		try {

			HttpPost request = new HttpPost();
			request.setURI(new URI(requestString));
			request.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
			request.addHeader("x-apiVersion", "0.1.0");
			// Passing localContext makes the request send and store cookies through the shared
			// cookie store.
			HttpResponse response = client.execute(request, localContext);
			in = new BufferedReader(new InputStreamReader(response.getEntity()
					.getContent()),8192);
			// readLine drops each line terminator and the loop appends the platform separator
			// after every line. A body of "a\r\nb" therefore becomes "a" + NL + "b" + NL, and an
			// empty body gives "".
			StringBuffer sb = new StringBuffer("");
			String line = "";
			String NL = System.getProperty("line.separator");
			while ((line = in.readLine()) != null) {
				sb.append(line + NL);
			}
			// The reader is closed here and again in finally; closing an already closed
			// BufferedReader does nothing.
			in.close();

			String result = sb.toString();

			Utils.PrintDebug(String.format("\t  odpowied\u010f\u017c\u02dd: %s", result));
			return result;
		} finally {
			// Closes the reader when reading fails partway. An IOException from close is only
			// printed, so the exception from the try block still reaches the caller.
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Sends jsonString as a UTF-8 string body. Unlike the form methods, it also adds an X-LANG
	 * header chosen from the app language setting.
	 */
	String DoPostRequestWithJson(String requestString, String jsonString)
			throws Exception {
		Utils.PrintDebug(String.format(" zapytanie post: %s \n\t  data: %s",
				requestString, jsonString));
		BufferedReader in = null;
		try {

			HttpPost request = new HttpPost();
			request.setURI(new URI(requestString));
			request.addHeader("x-apiVersion", "0.1.0");
			// PL when the app is set to Polish, EN for every other language.
			if(MethodManager.CurrentData.isPolishLanguageOfApp()){
				request.addHeader("X-LANG", "PL");
			}else{
				request.addHeader("X-LANG", "EN");
			}
			StringEntity se = new StringEntity(jsonString, HTTP.UTF_8);
			request.setEntity(se);
			HttpResponse response = client.execute(request, localContext);
			in = new BufferedReader(new InputStreamReader(response.getEntity()
					.getContent()),8192);
			StringBuffer sb = new StringBuffer("");
			String line = "";
			String NL = System.getProperty("line.separator");
			while ((line = in.readLine()) != null) {
				sb.append(line + NL);
			}
			in.close();

			String result = sb.toString();

			Utils.PrintDebug(String.format("\t  odpowied\u010f\u017c\u02dd: %s", result));
			return result;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Same steps as DoPostRequest, but sends the form-encoded pairs with the PUT method.
	 */
	String DoPutRequest(String requestString, List<NameValuePair> nameValuePairs)
			throws Exception {
		Utils.PrintDebug(String.format(" zapytanie put: %s \n\t  data: %s",
				requestString, nameValuePairs));
		BufferedReader in = null;

		try {
			HttpPut request = new HttpPut();
			request.setURI(new URI(requestString));
			request.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
			request.addHeader("x-apiVersion", "0.1.0");
			HttpResponse response = client.execute(request, localContext);
			in = new BufferedReader(new InputStreamReader(response.getEntity()
					.getContent()),8192);
			StringBuffer sb = new StringBuffer("");
			String line = "";
			String NL = System.getProperty("line.separator");
			while ((line = in.readLine()) != null) {
				sb.append(line + NL);
			}
			in.close();

			String result = sb.toString();

			Utils.PrintDebug(String.format("\t  odpowied\u010f\u017c\u02dd: %s", result));
			return result;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Sends no body, so every parameter must already be in requestString.
	 */
	String DoGetRequest(String requestString)
			throws Exception {
		Utils.PrintDebug(String.format(" zapytanie post: %s",
				requestString));
		BufferedReader in = null;
		try {

			HttpGet request = new HttpGet();
			// new URI throws URISyntaxException on a malformed string, for example one with an
			// unencoded space. The exception propagates through the declared throws Exception.
			request.setURI(new URI(requestString));
			request.addHeader("x-apiVersion", "0.1.0");
			HttpResponse response = client.execute(request, localContext);
			in = new BufferedReader(new InputStreamReader(response.getEntity()
					.getContent()),8192);
			StringBuffer sb = new StringBuffer("");
			String line = "";
			String NL = System.getProperty("line.separator");
			while ((line = in.readLine()) != null) {
				sb.append(line + NL);
			}
			in.close();

			String result = sb.toString();

			Utils.PrintDebug(String.format("\t  odpowied\u010f\u017c\u02dd: %s", result));
			return result;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Sends no version or language header. The returned stream is still open on the response body,
	 * so the caller owns it and must read and close it.
	 */
	BufferedInputStream DoPostRequestWithStreamingReturn(String requestString, String bodyMessage)
			throws Exception {
		Utils.PrintDebug(String.format("zapytanie post stream: %s \n\tdata: %s",
				requestString, bodyMessage));
		HttpPost request = new HttpPost();
		request.setURI(new URI(requestString));
		StringEntity se = new StringEntity(bodyMessage, HTTP.UTF_8);
		request.setEntity(se);
		HttpResponse response = client.execute(request, localContext);
		BufferedInputStream in = new BufferedInputStream(response.getEntity()
				.getContent(), 8192);
		return in;

	}
	
	/**
	 * Same as DoPostRequestWithStreamingReturn, but sends the body with the PUT method.
	 */
	BufferedInputStream DoPutRequestWithStreamingReturn(String requestString, String bodyMessage)
			throws Exception {
		Utils.PrintDebug(String.format("zapytanie post stream: %s \n\tdata: %s",
				requestString, bodyMessage));
		HttpPut request = new HttpPut();
		request.setURI(new URI(requestString));
		StringEntity se = new StringEntity(bodyMessage, HTTP.UTF_8);
		request.setEntity(se);
		HttpResponse response = client.execute(request, localContext);
		BufferedInputStream in = new BufferedInputStream(response.getEntity()
				.getContent(), 8192);
		return in;

	}
}
