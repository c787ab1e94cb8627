/*
 * Sends HTTP GET requests whose query is the name-value list, URL-encoded as UTF-8 and joined to
 * the URL with "?" by Str.connect. get runs the request on a new thread and tells an optional
 * ResponseHandler whether the body was exactly "1". getS runs the request on the calling thread
 * and returns the built URL. Both use a 5 s connect timeout and a 10 s read timeout and shut the
 * client down afterwards.
 */
package jp.pelravio.dragonegg2.support;

import android.util.Log;

import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * サーバーに送信する
 */
public class Send {

	/**
	 * HTTP GET用。レスポンスが"1"なら成功としてhandlerに通知する
	 */
	public static void get(final ArrayList<BasicNameValuePair> list, final String url,
						   final ResponseHandler handler) {
		// The request runs on a new thread, so the handler is called on that thread, not the UI
		// thread, and with false if the request throws.
		new Thread(new Runnable() {

			@Override
			public void run() {
				String param = URLEncodedUtils.format(list, "UTF-8");
				String requestUrl = Str.connect(url, "?", param);
				HttpGet get = new HttpGet(requestUrl);

				HttpClient client = new DefaultHttpClient();
				HttpParams params = client.getParams();
				HttpConnectionParams.setConnectionTimeout(params, 5000);
				HttpConnectionParams.setSoTimeout(params, 10000);
				try {
					HttpResponse response = client.execute(get);
					String html = EntityUtils.toString(response.getEntity(), "UTF-8");

					// Only a body of exactly "1" counts as success; "1\n" or any other text,
					// including an error page, reports false.
					boolean isSuccess = "1".equals(html);
					if (handler != null) {
						handler.onResponse(isSuccess);
					}
				} catch (Exception e) {
					e.printStackTrace();
					if (handler != null) {
						handler.onResponse(false);
					}
				} finally {
					// Releases the client's connections whether the request succeeded or threw.
					client.getConnectionManager().shutdown();
				}
			}
		}).start();
	}

	public static String getS(final ArrayList<BasicNameValuePair> list, final String url
	) {
		String param = URLEncodedUtils.format(list, "UTF-8");
		String requestUrl = Str.connect(url, "?", param);
		Log.v("", requestUrl);
		HttpGet get = new HttpGet(requestUrl);

		HttpClient client = new DefaultHttpClient();
		HttpParams params = client.getParams();
		HttpConnectionParams.setConnectionTimeout(params, 5000);
		HttpConnectionParams.setSoTimeout(params, 10000);
		// Blocks the caller for up to the timeouts; any exception is swallowed and the same URL is
		// returned as on success.
		try {
			HttpResponse response = client.execute(get);
			response.getStatusLine().getStatusCode();
		} catch (Exception e) {
		} finally {
			client.getConnectionManager().shutdown();
		}
		return requestUrl;
	}

	/**
	 * get passes false both for a body other than "1" and for any exception, so the handler cannot
	 * tell the two apart.
	 */
	public interface ResponseHandler {
		void onResponse(boolean isSuccess);
	}

}
