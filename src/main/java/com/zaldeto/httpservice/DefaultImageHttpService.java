/*
 * Fetches an image with a plain GET on a fresh Apache HTTP client and turns the outcome into a
 * message. Status 200 with decodable bytes gives an image success. Status 200 with undecodable
 * bytes, or any other status, gives a failure carrying that status. An exception gives null after
 * logging.
 */
package com.zaldeto.httpservice;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.dravafen.app.server.ServerUrl;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class DefaultImageHttpService extends AbstractHttpService {
	private static final String TAG = "DefaultImageHttpService";
	private static final boolean DEBUG = true;

	public DefaultImageHttpService(HttpService wrappedHttpService) {
		super(wrappedHttpService);
	}

	@Override
	protected HttpServiceMsg doInBackground(HttpRequest request) {
		DefaultHttpClient httpclient;
		String url = request.getUrl();
		// The URL is passed through ServerUrl.rewrite before the request; the log below still
		// shows the unrewritten URL.
		HttpGet httpGet = new HttpGet(ServerUrl.rewrite(url));
		HttpResponse response;
		ImageHttpServiceSuccessfulMsg successfulMsg = null;
		int statusCode = 0;
		httpclient = new DefaultHttpClient();
		try {
			/*
			 * GET 请求
			 */
			response = httpclient.execute(httpGet);

			statusCode = response.getStatusLine().getStatusCode();
			if (statusCode == 200) {
				byte[] bytes = EntityUtils
						.toByteArray(response.getEntity());
				Bitmap bmp = BitmapFactory.decodeByteArray(bytes, 0,
						bytes.length);
				if (bmp != null) {
					successfulMsg = new ImageHttpServiceSuccessfulMsg(statusCode,
							bmp);
					return successfulMsg;
				} else {
					return new HttpServiceFailedMsg(statusCode,
							"can't decode to a bitmap");
				}
			} else {
				// A non-200 status carries no error text, only the code.
				return new HttpServiceFailedMsg(statusCode,
						null);
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}catch(Exception e){
			e.printStackTrace();
		} finally {
			// statusCode is still 0 here when execute threw before a status line was read.
			if (DEBUG) {
				Log.i(TAG,
						"finish an image http request request id="
								+ request.getRequestID()
								+ " url="
								+ request.getUrl()
								+ " statusCode="
								+ statusCode);
			}
		}
		return null;
	}
}
