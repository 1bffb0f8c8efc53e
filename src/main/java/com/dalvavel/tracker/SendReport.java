/*
 * Posts one string of report data to a server off the main thread. When the server's JSON reply
 * has msg equal to ok, it deletes sent page view and event rows through DalvavelSQLiteHelper. The
 * request carries the string as the data field, a CRC32 of its bytes, and compressed=zlib.
 * Network, protocol and JSON failures are printed and swallowed, leaving the database as it was.
 * The static compress and decompress methods convert between a string and zlib-deflated bytes.
 */
package com.dalvavel.tracker;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONObject;

public class SendReport extends AsyncTask<String, Integer, byte[]> {
	private Context mContext;
	private boolean debugMode;
	
	public SendReport(Context mContext, boolean debugMode) {
		this.mContext = mContext;
		this.debugMode = debugMode;
	}

	@Override
	protected byte[] doInBackground(String... params) {
		// Only params[0] is used, and a null value skips all work; the method always returns null.
		String test = params[0];
		if (test != null) {
			CRC32 checksum = new CRC32();      
			// CRC32 over the string's default-charset bytes, kept as its unsigned decimal value; a
			// checksum of 3,000,000,000 is sent as the text 3000000000.
			checksum.update(test.getBytes(), 0, test.getBytes().length);
			long checksumValue = checksum.getValue();
			
			String data = params[0];
			String crcChecksum = String.valueOf(checksumValue);
			try {
				// URL-encoding a string of digits leaves it unchanged.
				crcChecksum = URLEncoder.encode(crcChecksum, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			
			if (debugMode) {
				Log.i("DalvavelAgent", "Data json lenght after encoding: " + String.valueOf(data.length()));
			}
			
			//Create a new HttpClient and Post Header
			HttpParams httpParameters = new BasicHttpParams();
			// Ten seconds to connect and fifteen seconds of read inactivity; a timeout lands in
			// the catches below and leaves response null.
			int timeoutConnection = 10000;
			HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
			int timeoutSocket = 15000;
			HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
			HttpClient httpclient = new DefaultHttpClient(httpParameters);
			// The kwitki.server system property overrides the default base, and /sd/k.html is
			// appended to either one.
			HttpPost httppost = new HttpPost(System.getProperty("kwitki.server", "https://reports.example") + "/sd/k.html");
			
			try {
				
				//Add your data
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);
				nameValuePairs.add(new BasicNameValuePair("data", data));
				nameValuePairs.add(new BasicNameValuePair("compressed", "zlib"));
				nameValuePairs.add(new BasicNameValuePair("crc", crcChecksum));
				// All three pairs are form-encoded into the request body.
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

				//Execute HTTP Post Request
				HttpResponse response = null;
				try {
					response = httpclient.execute(httppost);
				} catch (SocketTimeoutException e1) {
					e1.printStackTrace();
				} catch (ConnectTimeoutException e2) {
					e2.printStackTrace();
				} catch (IOException e3) {
					e3.printStackTrace();
				}
				
				if (response != null) {
					// The whole body is read as text and parsed as JSON. A body that is not JSON,
					// or has no msg key, throws into the catch below and skips the deletion.
					String error = inputStreamToString(response.getEntity().getContent()).toString();
					
					if (debugMode) {
						Log.i("DalvavelAgent", "Response status: " + response.getStatusLine());
						Log.i("DalvavelAgent", "Error status: " + error);
					}
					
					try {
						JSONObject errorStatus = new JSONObject(error);
						String status = errorStatus.getString("msg");
						
						// Any other msg leaves every row in place.
						if (status.equals("ok")) {
							DalvavelSQLiteHelper dbHelper = new DalvavelSQLiteHelper(mContext);
							dbHelper.clearPageViewsTable();
							dbHelper.clearEventsTable();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} catch (ClientProtocolException e) {
			} catch (IOException e) {
			}
		}
		return null;
	}

	/**
	 * Joins lines without their line breaks, decoding with the default charset; a read error stops
	 * early and returns the text read so far.
	 */
	private StringBuilder inputStreamToString(InputStream is) {

		String line = "";
		StringBuilder total = new StringBuilder();

		// Wrap a BufferedReader around the InputStream
		BufferedReader rd = new BufferedReader(new InputStreamReader(is));

		// Read response until the end
		try {
			while ((line = rd.readLine()) != null) { 
				total.append(line); 
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Return full string
		return total;
	}
	
	@Override
	protected void onPostExecute(byte[] result) {
		super.onPostExecute(result);
	}
	
	/**
	 * Deflates the string's default-charset bytes into a zlib stream; the deflater is closed first
	 * so its final block is flushed before toByteArray.
	 */
	public static byte[] compress(String string) throws IOException {
		ByteArrayOutputStream os = new ByteArrayOutputStream(string.length());
		DeflaterOutputStream gos = new DeflaterOutputStream(os);
		gos.write(string.getBytes());
		gos.close();
		byte[] compressed = os.toByteArray();
		os.close();
		return compressed;
	}
	
	/**
	 * Inflates in 32-byte reads, decoding each chunk with the default charset and appending it.
	 */
	public static String decompress(byte[] compressed) throws IOException {
		final int BUFFER_SIZE = 32;
		ByteArrayInputStream is = new ByteArrayInputStream(compressed);
		InflaterInputStream gis = new InflaterInputStream(is);
		StringBuilder string = new StringBuilder();
		byte[] data = new byte[BUFFER_SIZE];
		int bytesRead;
		while ((bytesRead = gis.read(data)) != -1) {
			string.append(new String(data, 0, bytesRead));
		}
		gis.close();
		is.close();
		return string.toString();
	}
}
