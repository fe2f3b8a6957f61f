/*
 * Blocking HTTP helpers built on the Apache HttpClient bundled with older Android. The two getJson
 * variants POST a UTF-8 url-encoded form and parse the reply body as a JSONObject, while get
 * issues a plain GET and returns the body as text. Each call builds its own client, so no
 * connection state is shared between calls. Each call blocks the calling thread until the body is
 * read, so it belongs off the Android main thread.
 */
package com.elvitor.MazdaClubForSale.cmd;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class NetworkHelper {

	public static JSONObject getJson(String url, List<NameValuePair> nvps)
			throws Exception {
		// This first client only supplies its HttpParams and scheme registry; the request itself
		// is executed by the second client built below.
		HttpClient httpClient = new DefaultHttpClient();
		ClientConnectionManager clientConnectionManager = httpClient
				.getConnectionManager();
		HttpParams params = httpClient.getParams();
		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		// Both timeouts are 100 * 1000 = 100000 ms, that is 100 seconds, one for reading from the
		// socket and one for connecting.
		HttpConnectionParams.setSoTimeout(params, 100 * 1000);
		HttpConnectionParams.setTcpNoDelay(params, true);
		HttpConnectionParams.setConnectionTimeout(params, 100 * 1000);
		// The ThreadSafeClientConnManager gets the same params and scheme registry, so the
		// HTTP/1.1 and timeout settings above apply to this client.
		HttpClient httpclient = new DefaultHttpClient(
				new ThreadSafeClientConnManager(params,
						clientConnectionManager.getSchemeRegistry()), params);
		// A malformed url makes new URI throw URISyntaxException, which propagates out of the
		// method like every other failure here.
		HttpPost request = new HttpPost(new URI(url));
		request.setHeader("Content-Type",
				"application/x-www-form-urlencoded; charset=utf-8");
		// nvps becomes the form body encoded as UTF-8; for example a pair name and "a b" is sent
		// as name=a+b.
		request.setEntity(new UrlEncodedFormEntity(nvps, HTTP.UTF_8));
		HttpResponse response = httpclient.execute(request);
		// Only 404 is screened out; any other status, including 500, has its body parsed, so a
		// non-JSON error page makes new JSONObject throw JSONException.
		if (response.getStatusLine().getStatusCode() != HttpStatus.SC_NOT_FOUND) {
			HttpEntity entity = response.getEntity();
			if (entity != null) {
				String result = EntityUtils.toString(entity);
				Log.i("getJson", result);
				return new JSONObject(result);
			}
		}
		// null means either a 404 or a response that carried no entity.
		return null;

	}

	/*
	 * 获取数据
	 */
	public static JSONObject getJson(String url) throws Exception {
		HttpClient httpClient = new DefaultHttpClient();
		ClientConnectionManager clientConnectionManager = httpClient
				.getConnectionManager();
		HttpParams params = httpClient.getParams();
		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		HttpConnectionParams.setSoTimeout(params, 100 * 1000);
		HttpConnectionParams.setTcpNoDelay(params, true);
		HttpConnectionParams.setConnectionTimeout(params, 100 * 1000);
		HttpClient httpclient = new DefaultHttpClient(
				new ThreadSafeClientConnManager(params,
						clientConnectionManager.getSchemeRegistry()), params);
		HttpPost request = new HttpPost(new URI(url));
		request.setHeader("Content-Type",
				"application/x-www-form-urlencoded; charset=utf-8");
		// The form list is empty, so the request is a POST with an empty body; everything else
		// matches the overload above.
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		request.setEntity(new UrlEncodedFormEntity(nvps, HTTP.UTF_8));
		HttpResponse response = httpclient.execute(request);
		if (response.getStatusLine().getStatusCode() != HttpStatus.SC_NOT_FOUND) {
			HttpEntity entity = response.getEntity();
			if (entity != null) {
				String result = EntityUtils.toString(entity);
				Log.i("getJson", result);
				return new JSONObject(result);
			}
		}
		return null;

	}

	// 模拟get
	public static String get(String url) {
		BufferedReader reader = null;
		try {
			// A default client without the timeout or TCP settings that getJson applies.
			HttpClient httpClient = new DefaultHttpClient();
			HttpGet httpGet = new HttpGet();

			httpGet.setURI(new URI(url));

			// 执行GET
			HttpResponse response = httpClient.execute(httpGet);

			// Bodies are read only for statuses that are neither 404 nor 500 or above; for example
			// a 403 body is returned, while a 503 yields null.
			if (response.getStatusLine().getStatusCode() != HttpStatus.SC_NOT_FOUND
					&& response.getStatusLine().getStatusCode() < 500) {
				// InputStreamReader uses the platform default charset here, not UTF-8 as in
				// getJson.
				reader = new BufferedReader(new InputStreamReader(response
						.getEntity().getContent()));
				StringBuffer stringBuffer = new StringBuffer("");
				String line = "";
				String NL = System.getProperty("line.separator");
				// Every line, the last included, gets the platform line separator appended, so a
				// body of lines a and b becomes "a" + NL + "b" + NL.
				while ((line = reader.readLine()) != null) {
					stringBuffer.append(line + NL);
				}

				// 返回结果
				String result = stringBuffer.toString();
				try {
					reader.close();
				} catch (IOException e) {

				}
				return result;
			}
			// Reached for 404 and for any status of 500 or above.
			return null;
		} catch (Exception e) {
			// Any exception is turned into its toString() and returned as the result, so a caller
			// receives text in place of a thrown error and cannot tell it from a body by type.
			return e.toString();
		} finally {
			// Closes the reader when reading throws; after the normal close above, a second close
			// on a BufferedReader does nothing.
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {

				}
			}
		}
	}

}
