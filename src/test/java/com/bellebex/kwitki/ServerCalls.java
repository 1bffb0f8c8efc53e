package com.bellebex.kwitki;

import com.bellebex.kwitki.tools.ConnectionManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

/** Plain HTTP to the backend replacement, for the tests' own set-up and checks. */
public class ServerCalls {

	/** Posts form fields (name, value, ...) to a path of the server, with the token when given. */
	public static String post(String path, String token, String... fields) {
		StringBuilder form = new StringBuilder();
		for (int i = 0; i < fields.length; i += 2)
			form.append(i == 0 ? "" : "&").append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], StandardCharsets.UTF_8));
		return send(path, token, "application/x-www-form-urlencoded", form.toString().getBytes(StandardCharsets.UTF_8));
	}

	public static String get(String pathAndQuery) {
		try (InputStream in = new URL(ConnectionManager.SERVER + pathAndQuery).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	public static int code(String reply) {
		try {
			return new JSONObject(reply).getInt("code");
		} catch (JSONException e) {
			throw new IllegalStateException(reply, e);
		}
	}

	/** The account as a fresh login with e-mail and password gives it: id, token, email, first_name, last_name. */
	public static JSONObject account(String email, String password) {
		try {
			return new JSONObject(post("/api/auth", null, "email", email, "password", password)).getJSONObject("body").getJSONObject("user");
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	public static String login(String email, String password) {
		return account(email, password).optString("token");
	}

	/** Uploads a file as the token's user and has the server process it: the account then has one receipt. */
	public static void addReceipt(String token) {
		String boundary = "receipt" + System.nanoTime();
		String body = "--" + boundary + "\r\nContent-Disposition: form-data; name=\"mode\"\r\n\r\nupload-file\r\n--" + boundary
				+ "\r\nContent-Disposition: form-data; name=\"filedata\"; filename=\"r.pdf\"\r\nContent-Type: application/pdf\r\n\r\n%PDF\r\n--"
				+ boundary + "--\r\n";
		String id;
		try {
			id = new JSONObject(send("/api/document", token, "multipart/form-data; boundary=" + boundary, body.getBytes(StandardCharsets.UTF_8))).getString("body");
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		post("/api/document", token, "mode", "documents-state", "data", "{\"documents\":[" + id + "]}");
	}

	private static String send(String path, String token, String type, byte[] body) {
		try {
			HttpURLConnection http = (HttpURLConnection) new URL(ConnectionManager.SERVER + path).openConnection();
			http.setDoOutput(true);
			http.setRequestProperty("Content-Type", type);
			if (token != null)
				http.setRequestProperty("token", token);
			try (OutputStream out = http.getOutputStream()) {
				out.write(body);
			}
			try (InputStream in = http.getInputStream()) {
				return new String(in.readAllBytes(), StandardCharsets.UTF_8);
			}
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}
}
