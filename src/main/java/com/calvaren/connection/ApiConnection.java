/*
 * Wraps an HttpClient and a Gson for calls to the app's REST server. Initialize must run first to
 * set the base URL; PostData2 and PostDataWithJson send a form or a JSON body, and ReadReply
 * unpacks the envelope into the caller's type or throws. PostDataUpload takes its credentials from
 * DataManager, which must already hold the step 1 result, and sends the photo through the same
 * client and local context, so the same cookies go with it.
 */
package com.calvaren.connection;

import java.io.File;
import java.net.URI;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.FileEntity;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

import com.calvaren.data.DataManager;
import com.calvaren.data.Uploaded;
import com.calvaren.data.uploadResult;
import com.calvaren.tools.Utils;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * One server with its base URL and one HttpClient, whose cookie store keeps the login session for
 * as long as this object lives. Every reply is JSON: {"status":"OK","data":...} on success, or
 * {"status":...,"error":{"code","message","stackTrace"}} on failure, which is thrown as a
 * ServerException. Requests run one at a time, because the client holds a single connection.
 */
public class ApiConnection {
	String baseUrl;
	final HttpClient http = new HttpClient();
	/**
	 * One Gson is reused for every request body and reply.
	 */
	final Gson gson = new Gson();

	public ApiConnection() {
	}

	/**
	 * May run again on the same object, for example to switch the base URL. The HttpClient stays
	 * the same one, so its cookies survive.
	 */
	public synchronized void Initialize(String baseUrl) {
		this.baseUrl = baseUrl;
		http.Initialize();
	}

	/**
	 * Drops the cookies, and with them the login session: the next request is a guest's.
	 */
	public synchronized void ClearCookies() {
		http.cookieStore.clear();
	}

	/**
	 * Posts params as a form to the base URL followed by path, and maps the reply's data onto type.
	 */
	public synchronized <T> T PostData2(String path, Class<T> type,
			RestInputParams params) throws Exception {
		String reply = http.DoPostRequest(baseUrl + path, params);
		// A reply that is not a JSON object makes getAsJsonObject throw IllegalStateException,
		// which reaches the caller instead of a ServerException.
		return ReadReply(JsonParser.parseString(reply).getAsJsonObject(), type);
	}

	/**
	 * Like PostData2, but the body is the object written as JSON.
	 */
	public synchronized <T> T PostDataWithJson(String path, Class<T> type,
			Object body) throws Exception {
		String reply = http.DoPostRequestWithJson(baseUrl + path, gson.toJson(body));
		return ReadReply(JsonParser.parseString(reply).getAsJsonObject(), type);
	}

	/**
	 * Step 2 of the photo upload: sends the file at DataManager.filePathToUpload as the raw body to
	 * the base URL (the upload address), with the step 1 credentials as query parameters. The
	 * upload server answers {"uploaded":{"id":...}} without the envelope; for String the id itself
	 * is returned.
	 */
	public <T> T PostDataUpload(Class<T> type) throws Exception {
		// Read before the lock is taken; a missing step 1 result throws NullPointerException
		// before any request goes out.
		uploadResult credentials = DataManager.CurrentData.uploadResponseStep1.result;
		RestInputParams query = new RestInputParams();
		query.add(new BasicNameValuePair("slot", credentials.slot));
		query.add(new BasicNameValuePair("token", credentials.token));
		query.add(new BasicNameValuePair("userToken", credentials.userToken));
		query.add(new BasicNameValuePair("userId", credentials.userId));
		query.add(new BasicNameValuePair("expires", credentials.expires));

		String text;
		synchronized (this) {
			// URLEncodedUtils escapes each value, so a token containing "+" or "=" is sent as %2B
			// or %3D.
			String url = baseUrl + "?" + URLEncodedUtils.format(query, "UTF-8");
			Utils.PrintDebug(String.format(" upload: %s \n\t  file: %s", url,
					DataManager.CurrentData.filePathToUpload));
			HttpPost request = new HttpPost();
			request.setURI(new URI(url));
			request.addHeader("x-apiVersion", "0.1.0");
			// The file is sent as the body with Content-Type image/jpeg; a missing file fails with
			// an IOException while the request runs.
			request.setEntity(new FileEntity(new File(
					DataManager.CurrentData.filePathToUpload), "image/jpeg"));
			HttpResponse response = http.client.execute(request,
					http.localContext);
			// Reading the entity to its end also frees the client's connection.
			text = EntityUtils.toString(response.getEntity(), "UTF-8");
			Utils.PrintDebug(String.format("\t  upload reply: %s", text));
		}

		JsonObject reply = JsonParser.parseString(text).getAsJsonObject();
		// Only an error comes back in the envelope.
		if (reply.has("status"))
			return ReadReply(reply, type);
		// For String only the id is unpacked, so {"uploaded":{"id":"abc"}} gives "abc".
		if (type == String.class)
			return type.cast(gson.fromJson(reply, Uploaded.class).uploaded.id);
		return gson.fromJson(reply, type);
	}

	/**
	 * Reads the envelope. Data given as a JSON string or number comes back as its bare text when
	 * type is String, so "5" gives 5 and not "5" in quotes.
	 */
	<T> T ReadReply(JsonObject reply, Class<T> type) throws ServerException {
		// A reply without "status" makes get return null, and getAsString then throws
		// NullPointerException.
		String status = reply.get("status").getAsString();
		if (status.equals("OK"))
			return gson.fromJson(reply.get("data"), type);

		ServerMessage message = gson.fromJson(reply.get("error"), ServerMessage.class);
		// ServerException.getMessage reads this object, so it is never left null.
		if (message == null)
			message = new ServerMessage();
		// The status text goes along with the error body.
		throw new ServerException(message, status);
	}
}
