package com.bellebex.kwitki;

import com.bellebex.kwitki.tools.ConnectionManager;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfWriter;

import java.io.ByteArrayOutputStream;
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

	/** Uploads a one-page PDF as the token's user and has the server process it: the account then has one receipt. */
	public static void addReceipt(String token) {
		String boundary = "receipt" + System.nanoTime();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		try {
			body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"mode\"\r\n\r\nupload-file\r\n--" + boundary
					+ "\r\nContent-Disposition: form-data; name=\"filedata\"; filename=\"r.pdf\"\r\nContent-Type: application/pdf\r\n\r\n")
					.getBytes(StandardCharsets.UTF_8));
			Document pdf = new Document(new Rectangle(200, 300));
			PdfWriter.getInstance(pdf, body);
			pdf.open();
			pdf.add(new Paragraph("Paragon"));
			pdf.close();
			body.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
			String id = new JSONObject(send("/api/document", token, "multipart/form-data; boundary=" + boundary, body.toByteArray())).getString("body");
			post("/api/document", token, "mode", "documents-state", "data", "{\"documents\":[" + id + "]}");
		} catch (IOException | DocumentException | JSONException e) {
			throw new IllegalStateException(e);
		}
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
