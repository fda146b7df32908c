package com.dorvatix.platform.drinkingwar.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Blocking HTTP client for the game server; call it off the main thread.
 */
public class HttpLib {
	private static final int METHOD_GET = 2;
	private static final int TIMEOUT_MS = 5000;

	private int mMethod = METHOD_GET;

	/**
	 * 2 is GET, the only method there is; sendGet refuses any other value.
	 */
	public void setMethod(int method) {
		mMethod = method;
	}

	/**
	 * Returns the response body as sent (UTF-8), or null when the request fails or the status is
	 * not 2xx.
	 */
	public String sendGet(ParamModel param) {
		if (mMethod != METHOD_GET) {
			return null;
		}

		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(param.getUrl()).openConnection();
			connection.setRequestMethod("GET");
			connection.setConnectTimeout(TIMEOUT_MS);
			connection.setReadTimeout(TIMEOUT_MS);

			int code = connection.getResponseCode();
			if (code < 200 || code >= 300) {
				return null;
			}

			InputStream in = connection.getInputStream();
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				int count;
				while ((count = in.read(buffer)) != -1) {
					out.write(buffer, 0, count);
				}
				return out.toString("UTF-8");
			} finally {
				in.close();
			}
		} catch (IOException e) {
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	public static class ParamModel {
		private String url;

		/**
		 * The full address, query included.
		 */
		public void setUrl(String url) {
			this.url = url;
		}

		public String getUrl() {
			return url;
		}
	}
}
