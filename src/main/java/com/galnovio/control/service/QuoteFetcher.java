/*
 * One thread per fetch. It builds the request from the stored server address and the code, reads
 * the first line of the answer, and posts the text to the service handler so that the panel is
 * only touched on the main thread. Every failure is caught as a single case.
 */
package com.galnovio.control.service;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import com.galnovio.control.app.R;
import com.galnovio.util.StockSettings;

/**
 * Fetches one quote (the answer body) from the quote server and hands it to the panel on the main
 * thread. No server, or an error answer, hands the "quote unavailable" text instead.
 */
class QuoteFetcher extends Thread {

	final ControlService service;
	final String code;

	QuoteFetcher(ControlService service, String code) {
		this.service = service;
		this.code = code;
	}

	@Override
	public void run() {
		String text;
		try {
			// The code is URL-encoded as UTF-8, so codes with spaces or symbols still form a valid
			// query.
			URL url = new URL(StockSettings.getQuoteServer(service) + "/quote?code=" + URLEncoder.encode(code, "UTF-8"));
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			// Both timeouts are 5 s, so an unreachable server falls back to the unavailable text
			// instead of holding the thread open.
			connection.setConnectTimeout(5000);
			connection.setReadTimeout(5000);
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
				throw new IOException("quote server answered " + connection.getResponseCode());
			BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
			// Only the first line is used. If the body is empty, readLine gives null and the
			// resulting exception ends in the catch like any other failure.
			text = reader.readLine().trim();
			reader.close();
		} catch (Exception e) {
			text = service.getString(R.string.quote_unavailable);
		}
		// Reached on both paths, so the panel always gets some text.
		service.handler.post(new RealtimeValuePoster(text));
	}
}
