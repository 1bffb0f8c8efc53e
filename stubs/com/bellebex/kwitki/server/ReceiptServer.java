// Replaces the app's backend (<server>/api/document, <server>/api/auth and the files it serves), and stands in
// for the Google and Facebook sign-in pages and the tracker's stats server; everything is kept in memory.
package com.bellebex.kwitki.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;

import javax.imageio.ImageIO;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.rendering.PDFRenderer;

/**
 * Started by main with a port (java ... ReceiptServer 8080), or by tests with start(0) on a free port. The app
 * reaches it through the system property kwitki.server set to url().
 */
public class ReceiptServer {

	static final int SUCCESS = 10, ERROR = 99, TOKEN_EXPIRED = 98, NO_USER_FOR_TOKEN = 95, NO_EMAIL_OR_PASSWORD = 93,
			WRONG_PASSWORD = 92, NO_USER = 91, EMAIL_EXISTS = 98, NO_TAG = 76, NO_TAGS = 75, NO_BUDGET = 74;

	/** Width in pixels of the thumbnail made of a document's first page. */
	static final float THUMB_WIDTH = 400;

	static class User {
		long id;
		String email = "", password, firstName = "", lastName = "";
		Map<String, Long> tags = new LinkedHashMap<String, Long>();
		TreeMap<String, Map<String, Double>> budgets = new TreeMap<String, Map<String, Double>>();
	}

	static class Position {
		long lp, amount = 1;
		String name = "";
		double price;
	}

	static class Doc {
		long id, uploadedAt, processingTime, nextLp = 1;
		User owner;
		String name, uploaded, sellDate, shop = "", warranty = "false", warrantyDate;
		double price;
		int type;
		boolean processed;
		byte[] pdf, thumb;
		List<Position> positions = new ArrayList<Position>();
		Set<String> tags = new LinkedHashSet<String>();

		String date() {
			return sellDate != null && !sellDate.isEmpty() ? sellDate : uploaded;
		}
	}

	private final HttpServer http;
	private final ExecutorService executor;
	private final Map<Long, User> users = new LinkedHashMap<Long, User>();
	private final Map<String, User> tokens = new HashMap<String, User>();
	private final Map<Long, Doc> docs = new LinkedHashMap<Long, Doc>();
	private final List<String> reports = new ArrayList<String>();
	private long lastUserId, lastDocId, lastTagId;

	private ReceiptServer(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		executor = Executors.newCachedThreadPool();
		http.setExecutor(executor);
		http.createContext("/", this::handle);
		http.start();
	}

	public static void main(String[] args) throws IOException {
		ReceiptServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("Listening on " + server.url() + " (start the app with -Dkwitki.server=" + server.url() + ")");
	}

	/** Starts the server on the port, 0 for a free one. */
	public static ReceiptServer start(int port) throws IOException {
		return new ReceiptServer(port);
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public String url() {
		return "http://127.0.0.1:" + port();
	}

	public void stop() {
		http.stop(0);
		executor.shutdownNow();
	}

	/** The tracker reports (the data field, a JSON text) that the stats stand-in accepted. */
	public synchronized List<String> reports() {
		return new ArrayList<String>(reports);
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			Map<String, String> fields = decode(ex.getRequestURI().getRawQuery(), "UTF-8");
			Map<String, byte[]> files = new HashMap<String, byte[]>();
			readBody(ex, fields, files);
			String base = "http://" + ex.getRequestHeaders().getFirst("Host");
			if (path.startsWith("/files/") || path.startsWith("/thumbs/")) {
				byte[] file = file(path);
				if (file == null)
					send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
				else
					send(ex, 200, path.startsWith("/files/") ? "application/pdf" : "image/png", file);
				return;
			}
			Object reply;
			String type = "text/html; charset=UTF-8";
			synchronized (this) {
				if (path.equals("/api/document")) {
					reply = document(fields, files, tokens.get(ex.getRequestHeaders().getFirst("token")), base);
					type = "application/json; charset=UTF-8";
				} else if (path.equals("/api/auth")) {
					reply = auth(fields, ex.getRequestHeaders().getFirst("token"));
					type = "application/json; charset=UTF-8";
				} else if (path.startsWith("/auth/")) {
					reply = signIn(path, fields);
				} else if (path.equals("/sd/k.html")) {
					reply = report(fields);
					type = "application/json; charset=UTF-8";
				} else if (path.equals("/inst_js.html")) {
					reply = Collections.singletonMap("js", "<html><body>{\"url\":\"ref=direct\"}</body></html>");
					type = "application/json; charset=UTF-8";
				} else if (path.startsWith("/inst/")) {
					reply = "ok";
				} else {
					reply = null;
				}
			}
			if (reply == null)
				send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			else
				send(ex, 200, type, (reply instanceof String ? (String) reply : Json.write(reply)).getBytes(StandardCharsets.UTF_8));
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	// ------------------------------------------------------------------ /api/document

	private Object document(Map<String, String> f, Map<String, byte[]> files, User user, String base) {
		if (user == null)
			return code(TOKEN_EXPIRED);
		String mode = String.valueOf(f.get("mode"));
		Doc doc = doc(user, f.get(mode.equals("doc-id") ? "id" : "document_id"));
		switch (mode) {
		case "doc-list": {
			int page = Math.max(1, number(f.get("page"), 1).intValue());
			int limit = Math.max(1, number(f.get("limit"), 20).intValue());
			List<Doc> done = new ArrayList<Doc>();
			for (Doc d : docs.values())
				if (d.owner == user && d.processed)
					done.add(0, d);
			List<Object> list = new ArrayList<Object>();
			for (int i = (page - 1) * limit; i < Math.min(done.size(), (long) page * limit); i++)
				list.add(json(done.get(i), base));
			return reply(Arrays.asList(done.size(), (done.size() + limit - 1) / limit, list));
		}
		case "doc-id":
			return doc == null ? code(ERROR) : reply(json(doc, base));
		case "documents-state": {
			List<Object> states = new ArrayList<Object>();
			Object asked = ((Map<?, ?>) Json.parse(f.get("data"))).get("documents");
			for (Object id : (List<?>) asked) {
				Doc d = doc(user, String.valueOf(id));
				if (d == null)
					continue;
				if (!d.processed)
					process(d);
				Map<String, Object> state = new LinkedHashMap<String, Object>();
				state.put("doc_info", json(d, base));
				state.put("status", d.processed ? 1 : 0);
				states.add(state);
			}
			return reply(states);
		}
		case "upload-file": {
			byte[] pdf = files.get("filedata");
			if (pdf == null)
				return code(ERROR);
			Doc d = new Doc();
			d.id = ++lastDocId;
			d.owner = user;
			d.name = f.get("filedata");
			d.pdf = pdf;
			d.uploaded = LocalDate.now().toString();
			d.uploadedAt = System.currentTimeMillis();
			docs.put(d.id, d);
			return reply(d.id);
		}
		case "all-tags":
			return user.tags.isEmpty() ? code(NO_TAGS) : reply(new ArrayList<String>(user.tags.keySet()));
		case "delete-all-tags": {
			String tag = f.get("tag_value");
			boolean carried = false;
			for (Doc d : docs.values())
				if (d.owner == user)
					carried |= d.tags.remove(tag);
			user.tags.remove(tag);
			return code(carried ? SUCCESS : NO_TAG);
		}
		case "group-tags": {
			String listed = f.get("tags_list");
			Map<String, Double> sums = new LinkedHashMap<String, Double>();
			if (listed != null) {
				for (Object tag : (List<?>) Json.parse(listed))
					sums.put(String.valueOf(tag), spent(user, String.valueOf(tag), f.get("date_start"), f.get("date_stop")));
			} else {
				for (Doc d : docs.values())
					if (d.owner == user && within(d, f.get("date_start"), f.get("date_stop")))
						for (String tag : d.tags.isEmpty() ? Collections.singleton("") : d.tags)
							sums.merge(tag, d.price, Double::sum);
			}
			return reply(top(sums, "tag", listed != null ? sums.size() : number(f.get("tags_number"), sums.size()).intValue()));
		}
		case "group-contractor-name": {
			Map<String, Double> sums = new LinkedHashMap<String, Double>();
			for (Doc d : docs.values())
				if (d.owner == user && within(d, f.get("date_start"), f.get("date_stop")))
					sums.merge(d.shop, d.price, Double::sum);
			return reply(top(sums, "nazwa", number(f.get("contractors_number"), sums.size()).intValue()));
		}
		case "budget": {
			String date = f.get("date");
			Map<String, Double> plan = user.budgets.computeIfAbsent(date, k -> new LinkedHashMap<String, Double>());
			Map<String, Object> realised = new LinkedHashMap<String, Object>();
			for (Object item : (List<?>) Json.parse(f.get("budget"))) {
				Map<?, ?> position = (Map<?, ?>) item;
				String tag = String.valueOf(position.get("tag"));
				Double planned = price(String.valueOf(position.get("plan")));
				plan.put(tag, planned == null ? 0 : planned);
				realised.put(tag, spentInMonth(user, tag, date));
			}
			return reply(realised);
		}
		case "budget-remove": {
			Map<String, Double> plan = user.budgets.get(f.get("date"));
			if (plan == null || (f.get("tag") != null && plan.remove(f.get("tag")) == null))
				return code(NO_BUDGET);
			if (f.get("tag") == null)
				user.budgets.remove(f.get("date"));
			return code(SUCCESS);
		}
		case "get-budget": {
			if (user.budgets.isEmpty())
				return code(NO_BUDGET);
			Map<String, Object> all = new LinkedHashMap<String, Object>();
			for (Map.Entry<String, Map<String, Double>> budget : user.budgets.entrySet()) {
				List<Object> positions = new ArrayList<Object>();
				for (Map.Entry<String, Double> plan : budget.getValue().entrySet()) {
					Map<String, Object> position = new LinkedHashMap<String, Object>();
					position.put("tag", plan.getKey());
					position.put("plan", plan.getValue());
					position.put("realiz", spentInMonth(user, plan.getKey(), budget.getKey()));
					positions.add(position);
				}
				all.put(budget.getKey(), positions);
			}
			return reply(all);
		}
		}
		// the modes below work on one of the user's documents
		if (doc == null)
			return code(ERROR);
		switch (mode) {
		case "delete-document":
			docs.remove(doc.id);
			return code(SUCCESS);
		case "warranty":
			doc.warranty = f.get("active");
			doc.warrantyDate = f.get("date");
			return code(SUCCESS);
		case "edit-type":
			doc.type = number(f.get("type_id"), doc.type).intValue();
			return code(SUCCESS);
		case "edit-attribute": {
			String value = f.get("attr_value");
			switch (String.valueOf(f.get("attr_id"))) {
			case "21":
				Double price = price(value);
				if (price == null)
					return code(ERROR);
				doc.price = price;
				break;
			case "15":
				doc.sellDate = value;
				break;
			case "50":
				doc.shop = value == null ? "" : value;
				break;
			default:
				return code(ERROR);
			}
			return code(SUCCESS);
		}
		case "edit-tag": {
			String tag = f.get("tag_value");
			if (tag == null || tag.trim().isEmpty())
				return code(ERROR);
			if (!user.tags.containsKey(tag))
				user.tags.put(tag, ++lastTagId);
			doc.tags.add(tag);
			return code(SUCCESS);
		}
		case "delete-tag":
			doc.tags.remove(f.get("tag_value"));
			return code(SUCCESS);
		case "add-position": {
			Map<?, ?> data = (Map<?, ?>) Json.parse(f.get("data"));
			Position p = position(doc, f.get("position_lp"));
			if (p == null) {
				p = new Position();
				p.lp = doc.nextLp++;
				doc.positions.add(p);
			}
			p.name = data.get("1") == null ? "" : String.valueOf(data.get("1"));
			p.price = data.get("8") instanceof Number ? ((Number) data.get("8")).doubleValue() : 0;
			return reply(p.lp);
		}
		case "edit-position": {
			Position p = position(doc, f.get("position_lp"));
			if (p == null)
				return code(ERROR);
			Double price = price(f.get("position_value"));
			if ("1".equals(f.get("position_id"))) {
				p.name = orEmpty(f.get("position_value"));
			} else if ("8".equals(f.get("position_id")) && price != null) {
				p.price = price;
			} else {
				return code(ERROR);
			}
			return code(SUCCESS);
		}
		case "delete-position": {
			Position p = position(doc, f.get("position_lp"));
			if (p == null)
				return code(ERROR);
			doc.positions.remove(p);
			return code(SUCCESS);
		}
		}
		return code(ERROR);
	}

	/**
	 * Reading a receipt's text is work no package here does: the document is marked processed with its shop,
	 * products and price left empty for the user, and its first page becomes the thumbnail.
	 */
	private static void process(Doc doc) {
		try (PDDocument pdf = Loader.loadPDF(doc.pdf)) {
			BufferedImage page = new PDFRenderer(pdf).renderImage(0, THUMB_WIDTH / pdf.getPage(0).getMediaBox().getWidth());
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			ImageIO.write(page, "png", png);
			doc.thumb = png.toByteArray();
		} catch (IOException e) {
			System.err.println("document " + doc.id + ": no thumbnail, " + e);
		}
		doc.processed = true;
		doc.processingTime = System.currentTimeMillis() - doc.uploadedAt;
	}

	private Map<String, Object> json(Doc d, String base) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("document_id", d.id);
		m.put("name", d.name);
		m.put("description", "");
		m.put("21", d.price);
		m.put("warranty", d.warranty);
		m.put("warranty_date", d.warrantyDate);
		m.put("file", base + "/files/" + d.id + ".pdf");
		m.put("file_no_compression", base + "/files/" + d.id + ".pdf");
		m.put("pos_1", d.positions.isEmpty() ? null : d.positions.get(0).name);
		m.put("50", d.shop);
		m.put("processing_quality", 0);
		m.put("processing_time", d.processingTime);
		m.put("type", d.type);
		m.put("15", d.sellDate);
		m.put("uploaded_date", d.uploaded);
		m.put("thumbs", d.thumb == null ? Collections.emptyList() : Collections.singletonList(base + "/thumbs/" + d.id + ".png"));
		List<Object> tags = new ArrayList<Object>();
		for (String tag : d.tags) {
			Map<String, Object> t = new LinkedHashMap<String, Object>();
			t.put("nazwa", tag);
			t.put("id", d.owner.tags.get(tag));
			tags.add(t);
		}
		m.put("tags", tags);
		List<Object> positions = new ArrayList<Object>();
		for (Position p : d.positions) {
			Map<String, Object> pm = new LinkedHashMap<String, Object>();
			pm.put("1", p.name);
			pm.put("8", p.price);
			pm.put("2", p.amount);
			pm.put("position_lp", p.lp);
			positions.add(pm);
		}
		m.put("positions", positions);
		return m;
	}

	private Doc doc(User user, String id) {
		Doc d = docs.get(number(id, -1).longValue());
		return d != null && d.owner == user ? d : null;
	}

	private static Position position(Doc doc, String lp) {
		for (Position p : doc.positions)
			if (p.lp == number(lp, 0).longValue())
				return p;
		return null;
	}

	private static boolean within(Doc d, String start, String stop) {
		String date = d.date();
		return date != null && (start == null || date.compareTo(start) >= 0) && (stop == null || date.compareTo(stop) <= 0);
	}

	private double spent(User user, String tag, String start, String stop) {
		double sum = 0;
		for (Doc d : docs.values())
			if (d.owner == user && d.tags.contains(tag) && within(d, start, stop))
				sum += d.price;
		return round(sum);
	}

	/** What the user spent under the tag in the month of a budget dated yyyy-MM-01. */
	private double spentInMonth(User user, String tag, String budgetDate) {
		return spent(user, tag, budgetDate, budgetDate.substring(0, Math.min(7, budgetDate.length())) + "-31");
	}

	/** The n largest sums, largest first, as [{key, "sum"}]. */
	private static List<Object> top(Map<String, Double> sums, String key, int n) {
		List<Map.Entry<String, Double>> entries = new ArrayList<Map.Entry<String, Double>>(sums.entrySet());
		entries.sort((a, b) -> Double.compare(b.getValue(), a.getValue()));
		List<Object> list = new ArrayList<Object>();
		for (Map.Entry<String, Double> entry : entries.subList(0, Math.max(0, Math.min(n, entries.size())))) {
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			m.put(key, entry.getKey());
			m.put("sum", round(entry.getValue()));
			list.add(m);
		}
		return list;
	}

	// ------------------------------------------------------------------ /api/auth

	private Object auth(Map<String, String> f, String token) {
		String mode = f.get("mode"), email = f.get("email");
		if (mode == null) {
			if (empty(email) || empty(f.get("password")))
				return code(NO_EMAIL_OR_PASSWORD);
			User user = byEmail(email);
			if (user == null)
				return code(NO_USER);
			if (!f.get("password").equals(user.password))
				return code(WRONG_PASSWORD);
			return loggedIn(user);
		}
		switch (mode) {
		case "login-only-email": {
			User user = empty(email) ? null : byEmail(email);
			return user == null ? code(WRONG_PASSWORD) : loggedIn(user);
		}
		case "register":
		case "register-only-email": {
			if (empty(email) || (mode.equals("register") && empty(f.get("password"))))
				return code(NO_EMAIL_OR_PASSWORD);
			if (byEmail(email) != null)
				return code(EMAIL_EXISTS);
			User user = newUser();
			user.email = email;
			user.password = f.get("password");
			user.firstName = orEmpty(f.get("first_name"));
			user.lastName = orEmpty(f.get("last_name"));
			return code(SUCCESS);
		}
		case "create-test-user": {
			User user = newUser();
			return reply(account(user, newToken(user)));
		}
		case "reset-password":
			return code(empty(email) || byEmail(email) == null ? NO_USER : SUCCESS);
		}
		User user = tokens.get(token);
		if (user == null)
			return code(NO_USER_FOR_TOKEN);
		switch (mode) {
		case "edit-user": {
			Map<?, ?> data = (Map<?, ?>) Json.parse(f.get("data"));
			String newEmail = (String) data.get("email");
			if (empty(newEmail))
				return code(NO_EMAIL_OR_PASSWORD);
			User other = byEmail(newEmail);
			if (other != null && other != user)
				return code(EMAIL_EXISTS);
			user.email = newEmail;
			if (!empty((String) data.get("password")))
				user.password = (String) data.get("password");
			user.firstName = orEmpty((String) data.get("first_name"));
			user.lastName = orEmpty((String) data.get("last_name"));
			Map<String, Object> body = new LinkedHashMap<String, Object>();
			body.put("email", user.email);
			body.put("first_name", user.firstName);
			body.put("last_name", user.lastName);
			return reply(body);
		}
		case "edit-first-name":
			user.firstName = orEmpty(f.get("first_name"));
			return code(SUCCESS);
		case "edit-last-name":
			user.lastName = orEmpty(f.get("last_name"));
			return code(SUCCESS);
		}
		return code(ERROR);
	}

	private User newUser() {
		User user = new User();
		user.id = ++lastUserId;
		users.put(user.id, user);
		return user;
	}

	private String newToken(User user) {
		String token = UUID.randomUUID().toString().replace("-", "");
		tokens.put(token, user);
		return token;
	}

	private User byEmail(String email) {
		for (User user : users.values())
			if (!user.email.isEmpty() && user.email.equalsIgnoreCase(email.trim()))
				return user;
		return null;
	}

	private Object loggedIn(User user) {
		return reply(Collections.singletonMap("user", account(user, newToken(user))));
	}

	private static Map<String, Object> account(User user, String token) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("id", user.id);
		m.put("token", token);
		m.put("email", user.email);
		m.put("first_name", user.firstName);
		m.put("last_name", user.lastName);
		return m;
	}

	// ------------------------------------------------------------------ sign-in and tracker stand-ins

	/**
	 * Google: /auth/oauth shows a form whose answer, /auth/oauth-token-mobile?email=..., is the result page.
	 * Facebook: /auth/login-facebook, answered at /auth/login?code=<e-mail>. The result page's body is the JSON
	 * the app reads; a temporary user named by token (or oldemail) becomes the signed-in account.
	 */
	private Object signIn(String path, Map<String, String> f) {
		boolean google = path.startsWith("/auth/oauth");
		// This form accepts any e-mail typed into it, with no password. The real Google and
		// Facebook pages first sign the person into their own account before answering.
		if (path.equals("/auth/oauth") || path.equals("/auth/login-facebook")) {
			String keep = "";
			for (String name : new String[] { "token", "oldemail" })
				if (f.get(name) != null)
					keep += "<input type=\"hidden\" name=\"" + name + "\" value=\"" + f.get(name).replace("\"", "&quot;") + "\">";
			return "<html><body><form method=\"get\" action=\"" + (google ? "/auth/oauth-token-mobile" : "/auth/login") + "\">"
					+ "E-mail <input name=\"" + (google ? "email" : "code") + "\"> Imię <input name=\"first_name\"> Nazwisko <input name=\"last_name\">"
					+ keep + "<input type=\"submit\" value=\"OK\"></form>"
					+ (google ? "<a href=\"/auth/oauth-token-mobile?error=access_denied\">Odmów</a>" : "") + "</body></html>";
		}
		if (!path.equals("/auth/oauth-token-mobile") && !path.equals("/auth/login"))
			return "<html><body>ok</body></html>";
		// The Facebook answer carries the e-mail itself in code. A real Facebook login answers
		// with an opaque authorization code that must be exchanged for the account's details.
		String email = f.get(google ? "email" : "code");
		if (f.get("error") != null || empty(email))
			return Json.write(code(NO_EMAIL_OR_PASSWORD));
		User user = byEmail(email);
		User temp = f.get("token") != null ? tokens.get(f.get("token")) : empty(f.get("oldemail")) ? null : byEmail(f.get("oldemail"));
		if (user == null) {
			user = temp != null && temp.password == null && temp.email.isEmpty() ? temp : newUser();
			user.email = email.trim();
			user.firstName = orEmpty(f.get("first_name"));
			user.lastName = orEmpty(f.get("last_name"));
		}
		return "<html><body>" + Json.write(reply(account(user, newToken(user)))) + "</body></html>";
	}

	/** The tracker's report: the data field is the report's JSON, crc its CRC32. */
	private Object report(Map<String, String> f) {
		String data = f.get("data");
		boolean ok = false;
		if (data != null && f.get("crc") != null) {
			CRC32 crc = new CRC32();
			crc.update(data.getBytes(StandardCharsets.UTF_8));
			try {
				ok = crc.getValue() == Long.parseLong(f.get("crc")) && Json.parse(data) instanceof Map;
			} catch (IllegalArgumentException e) {
				ok = false;
			}
		}
		if (ok)
			reports.add(data);
		return Collections.singletonMap("msg", ok ? "ok" : "error");
	}

	// ------------------------------------------------------------------ HTTP

	private synchronized byte[] file(String path) {
		Matcher m = Pattern.compile("/(files|thumbs)/(\\d+)\\.(pdf|png)").matcher(path);
		if (!m.matches())
			return null;
		Doc d = docs.get(Long.valueOf(m.group(2)));
		if (d == null)
			return null;
		return m.group(1).equals("files") ? d.pdf : d.thumb;
	}

	private static void readBody(HttpExchange ex, Map<String, String> fields, Map<String, byte[]> files) throws IOException {
		byte[] body = ex.getRequestBody().readAllBytes();
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (type == null || body.length == 0)
			return;
		String boundary = parameter(type, "boundary");
		if (type.toLowerCase().startsWith("multipart/") && boundary != null) {
			multipart(body, boundary, fields, files);
		} else {
			String charset = parameter(type, "charset");
			fields.putAll(decode(new String(body, StandardCharsets.ISO_8859_1), charset == null ? "UTF-8" : charset));
		}
	}

	private static String parameter(String header, String name) {
		Matcher m = Pattern.compile("(?i)(?:^|[;\\s])" + name + "=\"?([^\";]*)\"?").matcher(header);
		return m.find() ? m.group(1).trim() : null;
	}

	private static Map<String, String> decode(String form, String charset) throws UnsupportedEncodingException {
		Map<String, String> fields = new LinkedHashMap<String, String>();
		if (form == null)
			return fields;
		for (String pair : form.split("&")) {
			if (pair.isEmpty())
				continue;
			int eq = pair.indexOf('=');
			String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), charset);
			fields.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), charset));
		}
		return fields;
	}

	/** multipart/form-data: text parts go to fields, file parts to files (their file name to fields). */
	private static void multipart(byte[] body, String boundary, Map<String, String> fields, Map<String, byte[]> files) {
		byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
		int at = indexOf(body, delimiter, 0);
		while (at >= 0) {
			int start = at + delimiter.length;
			int headersEnd = indexOf(body, blank, start);
			int next = headersEnd < 0 ? -1 : indexOf(body, delimiter, headersEnd + blank.length);
			if (next < 0)
				return;
			String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
			byte[] content = Arrays.copyOfRange(body, headersEnd + blank.length, Math.max(headersEnd + blank.length, next - 2));
			Matcher name = Pattern.compile("(?i)\\bname=\"([^\"]*)\"").matcher(headers);
			Matcher fileName = Pattern.compile("(?i)\\bfilename=\"([^\"]*)\"").matcher(headers);
			if (name.find()) {
				if (fileName.find()) {
					files.put(name.group(1), content);
					fields.put(name.group(1), fileName.group(1));
				} else {
					fields.put(name.group(1), new String(content, StandardCharsets.UTF_8));
				}
			}
			at = next;
		}
	}

	private static int indexOf(byte[] data, byte[] part, int from) {
		outer: for (int i = Math.max(0, from); i <= data.length - part.length; i++) {
			for (int j = 0; j < part.length; j++)
				if (data[i + j] != part[j])
					continue outer;
			return i;
		}
		return -1;
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		if (ex.getRequestMethod().equals("HEAD")) {
			ex.sendResponseHeaders(status, -1);
		} else {
			ex.sendResponseHeaders(status, body.length);
			ex.getResponseBody().write(body);
		}
		ex.close();
	}

	// ------------------------------------------------------------------ small helpers

	private static Map<String, Object> code(int code) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("code", code);
		return m;
	}

	private static Map<String, Object> reply(Object body) {
		Map<String, Object> m = code(SUCCESS);
		m.put("body", body);
		return m;
	}

	private static Number number(String text, Number otherwise) {
		try {
			return Long.valueOf(text.trim());
		} catch (RuntimeException e) {
			return otherwise;
		}
	}

	private static Double price(String text) {
		try {
			double value = Double.parseDouble(text.trim().replace(',', '.'));
			return Double.isInfinite(value) || Double.isNaN(value) ? null : value;
		} catch (RuntimeException e) {
			return null;
		}
	}

	private static double round(double value) {
		return Math.round(value * 100) / 100.0;
	}

	private static boolean empty(String text) {
		return text == null || text.trim().isEmpty();
	}

	private static String orEmpty(String text) {
		return text == null ? "" : text;
	}
}
