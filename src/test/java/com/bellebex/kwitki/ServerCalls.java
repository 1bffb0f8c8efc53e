package com.bellebex.kwitki;

import com.bellebex.kwitki.data.User;
import com.bellebex.kwitki.tools.ConnectionManager;
import com.bellebex.kwitki.tools.KWUploadFileService;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfWriter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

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
			writePdf(body);
			body.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
			String id = new JSONObject(send("/api/document", token, "multipart/form-data; boundary=" + boundary, body.toByteArray())).getString("body");
			post("/api/document", token, "mode", "documents-state", "data", "{\"documents\":[" + id + "]}");
		} catch (IOException | DocumentException | JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The app's upload call (ConnectionManager.sendFile) with a one-page PDF, as the user: the server's reply. */
	public static JSONObject sendReceipt(User user) {
		File pdf = new File(RuntimeEnvironment.getApplication().getCacheDir(), "receipt.pdf");
		try {
			writePdf(new FileOutputStream(pdf));
		} catch (IOException | DocumentException e) {
			throw new IllegalStateException(e);
		}
		return sendFile(user, pdf);
	}

	/** The app's upload call (ConnectionManager.sendFile) with the file given, as the user: the server's reply. */
	public static JSONObject sendFile(User user, File file) {
		KWUploadFileService service = Robolectric.buildService(KWUploadFileService.class).create().get();
		service.status_device = true;
		try {
			return new JSONObject(ConnectionManager.sendFile(service, file, user.getToken(), user.getId_user(), "1"));
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	/** A receipt uploaded through the app as the user: its id; the server holds it, not yet read. */
	public static long uploadReceipt(User user) {
		try {
			return sendReceipt(user).getLong("body");
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	/** A receipt uploaded through the app as the user and then read by the server (documents-state): its id. */
	public static long readReceipt(User user) {
		long id = uploadReceipt(user);
		post("/api/document", user.getToken(), "mode", "documents-state", "data", "{\"documents\":[" + id + "]}");
		return id;
	}

	/** Writes a one-page PDF of 200 x 300 points to out, and closes out. */
	private static void writePdf(OutputStream out) throws DocumentException {
		Document pdf = new Document(new Rectangle(200, 300));
		PdfWriter.getInstance(pdf, out);
		pdf.open();
		pdf.add(new Paragraph("Paragon"));
		pdf.close();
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
