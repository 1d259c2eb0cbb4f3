package com.zenlenor.wafalld.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the app's server API (shared/api.md), held in memory, for the tests and for running the app
 * here. It serves http://127.0.0.1:port/api.php/..., the vehicle pictures at /images/{id}.jpg and the
 * expertise reports at /reports/{vehicle id}.html. Every call but users/buyer, the conditions and the MTC
 * billing return needs HTTP Basic "email:password"; a bad login gets 401 {"errors":[{"code":"401"}]}.
 * <p>
 * Its state is loaded at start from the seed (system property stub.seed, default stubs/seed.json) and
 * is public so that tests can change and read it: {@link #users} by email, {@link #lots},
 * {@link #vehicles} and {@link #expertises} by id (JSON objects as served, image and report links absolute).
 * Seeded accounts: buyer@example.com / buyer123 ("Acheteur", unpaid: insured_amount "0 Dh", no
 * certificate) and expert@example.com / expert123 ("Expert"). Nothing here ever makes a user insured: a
 * test sets {@code users.get(email).insuredAmount = "5000 Dh"} (or role "Salarié du groupe",
 * certificat true) itself. Seeded lots: 1 auction (vehicles 101, expertised with two pictures, and 102),
 * 2 fixed price (201 expertised, 202), 3 submit (301 expertised, 302), 4 auction ended in 2020 (401
 * expertised). The expert's expertises: 1 (vehicle 102) and 2 (202) pending, 3 (302) in progress, 4 (301)
 * completed with its report.
 * <p>
 * Run it alone: {@code java ... com.zenlenor.wafalld.stub.ApiStandIn [port]} (default 18080).
 */
public class ApiStandIn {

	/** One account. Submissions, bids and the last transaction of each vehicle are kept per user. */
	public static class User {
		public long id;
		public String email, password, role, firstName, lastName, address, city, phone, zipCode;
		public String insuredAmount = "0 Dh";
		public boolean certificat;
		/** Push token sent by verify_credentials?token=T&os=android. */
		public String token;
		/** Vehicle id to submitted amount, as sent. */
		public Map<Long, String> soumissions = new HashMap<>();
		/** Vehicle id to this user's last bid. */
		public Map<Long, Long> bids = new HashMap<>();
		/** Vehicle id to the last transaction json_data (operation and funding). */
		public Map<Long, JSONObject> operations = new HashMap<>();

		JSONObject toJson() throws JSONException {
			return new JSONObject().put("id", id).put("role", role).put("first_name", firstName)
					.put("last_name", lastName).put("email_address", email).put("address", text(address))
					.put("city", text(city)).put("phone", text(phone)).put("insured_amount", insuredAmount)
					.put("certificat", certificat);
		}

		boolean insured() {
			if ("Salarié du groupe".equalsIgnoreCase(role))
				return true;
			try {
				return Double.parseDouble(insuredAmount.replace("Dh", "").trim()) > 0;
			} catch (NumberFormatException e) {
				return false;
			}
		}
	}

	static final String DATE = "yyyy-MM-dd HH:mm:ss";
	static final String ON_SALE = "on sale";
	static final String[] EXPERTISE_KEYS = { "date", "status", "started_at", "report", "estimated_price",
			"repairs_cost", "chassis_number", "saddlery_seat", "saddlery_carpets", "saddlery_garniture_door_l",
			"saddlery_garniture_door_r", "saddlery_ceilings", "saddlery_comment", "optical_before_l",
			"optical_before_r", "fire_back_l", "fire_back_r", "antifog", "engine_state", "engine_comment",
			"accessory_radio", "accessory_up_electric_filter", "accessory_central_opening",
			"accessory_electric_comment", "fog", "accessory_crik", "accessory_crank", "accessory_spare_wheel",
			"accessory_comment", "pneumatic_wear_rate", "pneumatic_tolerance", "body_comment" };
	/** Search ranges: id, lower bound (inclusive), upper bound (exclusive). */
	static final long[][] PRICES = { { 1, 0, 50000 }, { 2, 50000, 100000 }, { 3, 100000, 150000 },
			{ 4, 150000, Long.MAX_VALUE } };
	static final long[][] KILOMETERS = { { 1, 0, 50000 }, { 2, 50000, 100000 }, { 3, 100000, 150000 },
			{ 4, 150000, Long.MAX_VALUE } };

	public final Map<String, User> users = new LinkedHashMap<>();
	public final Map<Long, JSONObject> lots = new LinkedHashMap<>();
	public final Map<Long, JSONObject> vehicles = new LinkedHashMap<>();
	/** Each holds "id", "status" (status_pending/progress/completed), "expert" (email), "vehicle_id" and its fields. */
	public final Map<Long, JSONObject> expertises = new LinkedHashMap<>();
	/** Pictures by id, served at /images/{id}.jpg. */
	public final Map<String, byte[]> images = new HashMap<>();
	public final String base;
	private final HttpServer server;
	private int nextImage = 1;

	public static void main(String[] args) throws Exception {
		start(args.length > 0 ? Integer.parseInt(args[0]) : 18080);
	}

	/** Binds 127.0.0.1:port (0 picks a free one, see {@link #port()}), loads the seed and serves. */
	public static ApiStandIn start(int port) throws IOException, JSONException {
		return new ApiStandIn(port);
	}

	private ApiStandIn(int port) throws IOException, JSONException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
		load(new JSONObject(new String(Files.readAllBytes(Paths.get(System.getProperty("stub.seed",
				"stubs/seed.json"))), StandardCharsets.UTF_8)));
		server.createContext("/", this::handle);
		server.start();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void load(JSONObject seed) throws JSONException {
		JSONArray a = seed.getJSONArray("users");
		for (int i = 0; i < a.length(); i++) {
			JSONObject o = a.getJSONObject(i);
			User u = new User();
			u.id = o.getLong("id");
			u.email = o.getString("email_address");
			u.password = o.getString("password");
			u.role = o.getString("role");
			u.firstName = o.getString("first_name");
			u.lastName = o.getString("last_name");
			u.address = o.optString("address", null);
			u.city = o.optString("city", null);
			u.phone = o.optString("phone", null);
			u.insuredAmount = o.getString("insured_amount");
			u.certificat = o.getBoolean("certificat");
			users.put(u.email, u);
		}
		a = seed.getJSONArray("lots");
		for (int i = 0; i < a.length(); i++)
			lots.put(a.getJSONObject(i).getLong("id"), a.getJSONObject(i));
		a = seed.getJSONArray("vehicles");
		for (int i = 0; i < a.length(); i++) {
			JSONObject v = a.getJSONObject(i);
			JSONArray pictures = v.getJSONArray("images");
			for (int j = 0; j < pictures.length(); j++)
				pictures.getJSONObject(j).put("image", base + "images/" + newPicture(null) + ".jpg");
			if (v.has("report"))
				v.put("report", base + v.getString("report"));
			vehicles.put(v.getLong("id"), v);
		}
		a = seed.getJSONArray("expertises");
		for (int i = 0; i < a.length(); i++) {
			JSONObject e = a.getJSONObject(i);
			if (e.has("report"))
				e.put("report", base + e.getString("report"));
			expertises.put(e.getLong("id"), e);
		}
	}

	/** Stores a picture (a drawn car when bytes is null) and returns its id. */
	private String newPicture(byte[] bytes) {
		String id = String.valueOf(nextImage++);
		if (bytes == null) {
			BufferedImage im = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = im.createGraphics();
			g.setColor(Color.WHITE);
			g.fillRect(0, 0, 64, 48);
			g.setColor(new Color(nextImage % 2 == 0 ? 0xC82828 : 0x285AC8));
			g.fillRoundRect(8, 18, 48, 16, 6, 6);
			g.fillRect(18, 12, 26, 8);
			g.setColor(Color.DARK_GRAY);
			g.fillOval(14, 30, 10, 10);
			g.fillOval(40, 30, 10, 10);
			g.dispose();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			try {
				ImageIO.write(im, "jpg", out);
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
			bytes = out.toByteArray();
		}
		images.put(id, bytes);
		return id;
	}

	private synchronized void handle(HttpExchange x) throws IOException {
		int status = 200;
		String type = "application/json; charset=utf-8";
		byte[] body;
		try {
			String path = x.getRequestURI().getPath();
			Map<String, String> p = form(x.getRequestURI().getRawQuery());
			p.putAll(form(new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
			Object reply;
			if (path.startsWith("/images/") && images.containsKey(path.substring(8).replace(".jpg", ""))) {
				type = "image/jpeg";
				reply = images.get(path.substring(8).replace(".jpg", ""));
			} else if (path.startsWith("/reports/") && vehicles.containsKey(id(path.substring(9).replace(".html", "")))) {
				type = "text/html; charset=utf-8";
				reply = report(vehicles.get(id(path.substring(9).replace(".html", ""))));
			} else if (!path.startsWith("/api.php/")) {
				reply = null;
			} else {
				path = path.substring(8);
				if (path.equals("/users/buyer"))
					reply = register(new JSONObject(p.get("json_data")).getJSONObject("buyer"));
				else if (path.equals("/static/conditions_generales_de_vente"))
					reply = new JSONObject().put("content", "<html><body><h1>Conditions générales de vente</h1>"
							+ "<p>Les véhicules sont vendus en l'état, par lots : enchères, prix fixe ou soumission."
							+ " Toute offre engage son auteur.</p></body></html>");
				else if (path.equals("/mtc/billing")) {
					type = "text/html; charset=utf-8";
					reply = "<html><body><p>Paiement non effectué : le montant de " + p.get("amount")
							+ " Dh reste dû.</p></body></html>";
				} else {
					User u = login(x.getRequestHeaders().getFirst("Authorization"));
					if (u == null) {
						status = 401;
						reply = error("401", null);
					} else if (path.equals("/mtc")) {
						type = "text/html; charset=utf-8";
						reply = mtc(u, p.get("amount"));
					} else
						reply = call(u, path, p);
				}
			}
			if (reply == null) {
				status = 404;
				reply = error("404", "Introuvable");
			} else if (reply instanceof Refusal) {
				status = ((Refusal) reply).status;
				reply = error(String.valueOf(status), ((Refusal) reply).message);
			}
			body = reply instanceof byte[] ? (byte[]) reply : reply.toString().getBytes(StandardCharsets.UTF_8);
		} catch (Exception e) {
			e.printStackTrace();
			status = 400;
			body = ("{\"errors\":[{\"code\":\"400\",\"message\":" + JSONObject.quote(String.valueOf(e)) + "}]}")
					.getBytes(StandardCharsets.UTF_8);
		}
		x.getResponseHeaders().set("Content-Type", type);
		x.sendResponseHeaders(status, body.length);
		try (OutputStream out = x.getResponseBody()) {
			out.write(body);
		}
	}

	private Object call(User u, String path, Map<String, String> p) throws Exception {
		if (path.equals("/account/verify_credentials")) {
			if (p.containsKey("token"))
				u.token = p.get("token");
			return u.toJson();
		}
		if (path.equals("/bundles")) {
			JSONArray a = new JSONArray();
			for (JSONObject lot : lots.values()) {
				int number = 0;
				for (JSONObject v : vehicles.values())
					if (onSale(v) && v.getLong("bundle_id") == lot.getLong("id"))
						number++;
				a.put(new JSONObject(lot.toString()).put("number", number));
			}
			return a;
		}
		if (path.matches("/bundle/\\d+/vehicles")) {
			long lot = Long.parseLong(path.split("/")[2]);
			JSONArray a = new JSONArray();
			for (JSONObject v : vehicles.values())
				if (onSale(v) && v.getLong("bundle_id") == lot)
					a.put(vehicle(v, u));
			return a;
		}
		if (path.equals("/vehicles/being_submits")) {
			JSONArray a = new JSONArray();
			for (Long id : u.soumissions.keySet())
				a.put(vehicle(vehicles.get(id), u));
			return a;
		}
		if (path.equals("/research/data"))
			return searchData();
		if (path.equals("/research/result"))
			return search(new JSONObject(p.get("json_data")).getJSONObject("search"), u);
		if (path.equals("/users/buyer/update")) {
			JSONObject b = new JSONObject(p.get("json_data")).getJSONObject("buyer");
			u.firstName = b.getString("first_name");
			u.lastName = b.getString("last_name");
			u.address = b.getString("address");
			u.city = b.getString("city");
			u.phone = b.getString("phone");
			return success("Votre profil a été modifié");
		}
		if (path.equals("/transaction"))
			return transaction(u, new JSONObject(p.get("json_data")));
		if (path.equals("/expertises/get")) {
			JSONObject o = new JSONObject();
			for (String s : new String[] { "status_pending", "status_progress", "status_completed" })
				o.put(s, new JSONArray());
			for (JSONObject e : expertises.values())
				if (e.getString("expert").equals(u.email))
					o.getJSONArray(e.getString("status")).put(expertise(e, u));
			return o;
		}
		if (path.equals("/expertise/add"))
			return addExpertise(p);
		if (path.equals("/expert/upload_image")) {
			JSONObject v = vehicles.get(id(p.get("vehicle")));
			if (v == null)
				return null;
			String id = newPicture(Base64.getMimeDecoder().decode(p.get("photo")));
			JSONArray old = v.getJSONArray("images"), pictures = new JSONArray();
			for (int i = 0; i < old.length(); i++)
				if (!old.getJSONObject(i).getString("type_photo").equals(p.get("type")))
					pictures.put(old.getJSONObject(i));
			pictures.put(new JSONObject().put("image", base + "images/" + id + ".jpg").put("type_photo", p.get("type")));
			v.put("images", pictures);
			return new JSONObject().put("id", id);
		}
		return null;
	}

	private Object register(JSONObject b) throws JSONException {
		String email = b.getString("email_address");
		if (users.containsKey(email))
			return new Refusal(409, "Cette adresse e-mail est déjà utilisée");
		User u = new User();
		for (User other : users.values())
			u.id = Math.max(u.id, other.id);
		u.id++;
		u.email = email;
		u.password = b.getString("password");
		u.role = "Acheteur";
		u.firstName = b.getString("first_name");
		u.lastName = b.getString("last_name");
		JSONObject profile = b.getJSONObject("profile");
		u.address = profile.optString("address", null);
		u.city = profile.optString("city", null);
		u.phone = profile.optString("phone", null);
		u.zipCode = profile.optString("zip_code", null);
		users.put(email, u);
		return success("Votre compte a été créé");
	}

	private Object transaction(User u, JSONObject data) throws JSONException {
		JSONObject operation = data.getJSONObject("operation");
		long id = operation.getLong("vehicle_id");
		JSONObject v = vehicles.get(id);
		if (v == null || !onSale(v))
			return new Refusal(404, "Véhicule non disponible");
		JSONObject lot = lots.get(v.getLong("bundle_id"));
		if (!u.insured())
			return new Refusal(403, "Caution non réglée");
		if (expired(lot))
			return new Refusal(403, "Lot expiré");
		u.operations.put(id, data);
		String type = lot.getString("type");
		if (type.equals("auction")) {
			long bid = Long.parseLong(v.getString("current_price")) + 1000;
			v.put("current_price", String.valueOf(bid));
			u.bids.put(id, bid);
			return new JSONObject().put("binding_rank", String.valueOf(rank(u, id)))
					.put("current_biding_price", String.valueOf(bid)).put("current_price", String.valueOf(bid));
		}
		if (type.equals("fixed price")) {
			v.put("sale_status", "sold");
			return success("Le véhicule vous est vendu");
		}
		u.soumissions.put(id, operation.getString("amount"));
		return success("Votre soumission est enregistrée");
	}

	private Object addExpertise(Map<String, String> p) throws Exception {
		JSONObject e = expertises.get(id(p.get("id")));
		if (e == null)
			return null;
		JSONObject phases = new JSONObject(URLDecoder.decode(p.get("json_data"), "UTF-8"));
		for (int i = 1; i <= 5; i++) {
			JSONObject phase = phases.getJSONObject("phase-" + i);
			for (Iterator<String> keys = phase.keys(); keys.hasNext();) {
				String key = keys.next();
				e.put(key.toLowerCase(), phase.get(key));
			}
		}
		JSONObject v = vehicles.get(e.getLong("vehicle_id"));
		String km = p.get("kilometers") == null ? "" : p.get("kilometers").replaceAll("[^0-9]", "");
		if (km.length() > 0)
			v.put("kilometers", km);
		e.put("date", new SimpleDateFormat(DATE).format(new Date()));
		if ("save".equals(p.get("action_save"))) {
			e.put("status", "status_completed");
			e.put("report", base + "reports/" + v.getLong("id") + ".html");
			v.put("expertise_status", "expertised");
			v.put("report", e.getString("report"));
		} else
			e.put("status", "status_progress");
		return success("Expertise enregistrée");
	}

	private JSONObject searchData() throws JSONException {
		Map<String, Set<String>> brands = new LinkedHashMap<>();
		Set<String> fuels = new TreeSet<>(), kinds = new TreeSet<>(), years = new TreeSet<>();
		Set<Long> prices = new TreeSet<>(), kilometers = new TreeSet<>();
		for (JSONObject v : vehicles.values())
			if (searchable(v)) {
				brands.computeIfAbsent(v.getString("brand"), k -> new LinkedHashSet<>()).add(v.getString("model"));
				fuels.add(v.getString("fuel"));
				kinds.add(v.getString("kind"));
				years.add(v.getString("service_started_at").substring(0, 4));
				prices.add(range(PRICES, v.getDouble("price")));
				kilometers.add(range(KILOMETERS, v.getDouble("kilometers")));
			}
		JSONArray brandArray = new JSONArray();
		for (Map.Entry<String, Set<String>> b : brands.entrySet())
			brandArray.put(new JSONObject().put("libelle", b.getKey()).put("models", new JSONArray(b.getValue())));
		return new JSONObject().put("Brand", brandArray).put("Fuel", new JSONArray(fuels))
				.put("Kind", new JSONArray(kinds)).put("Year", new JSONArray(years))
				.put("Prices", ranges(PRICES, prices, "Dh")).put("Kilometers", ranges(KILOMETERS, kilometers, "km"));
	}

	private JSONArray search(JSONObject s, User u) throws JSONException {
		JSONArray a = new JSONArray();
		for (JSONObject v : vehicles.values()) {
			if (!searchable(v))
				continue;
			boolean match = !s.has("bundle_type")
					|| s.getString("bundle_type").equals(lots.get(v.getLong("bundle_id")).getString("type"));
			for (String key : new String[] { "brand", "model", "fuel", "kind" })
				match &= !s.has(key) || s.getString(key).equals(v.getString(key));
			match &= !s.has("year") || v.getString("service_started_at").startsWith(s.getString("year"));
			match &= !s.has("price") || s.getLong("price") == range(PRICES, v.getDouble("price"));
			match &= !s.has("kilometers") || s.getLong("kilometers") == range(KILOMETERS, v.getDouble("kilometers"));
			if (match)
				a.put(vehicle(v, u));
		}
		return a;
	}

	/** The vehicle as this user sees it: its lot type, and his submission, bid and rank. */
	private JSONObject vehicle(JSONObject v, User u) throws JSONException {
		JSONObject o = new JSONObject(v.toString());
		long id = v.getLong("id");
		JSONObject lot = lots.get(v.optLong("bundle_id"));
		if (lot != null)
			o.put("bundle_type", lot.getString("type"));
		if (u.soumissions.containsKey(id))
			o.put("soumission", u.soumissions.get(id));
		if (lot != null && lot.getString("type").equals("auction")) {
			o.put("current_biding_price", String.valueOf(u.bids.containsKey(id) ? u.bids.get(id) : 0));
			o.put("bidind_rank", String.valueOf(rank(u, id)));
		}
		return o;
	}

	private JSONObject expertise(JSONObject e, User u) throws JSONException {
		JSONObject o = new JSONObject().put("id", e.getLong("id"));
		if (!e.getString("status").equals("status_pending")) {
			for (String key : EXPERTISE_KEYS)
				o.put(key, e.optString(key, ""));
			o.put("body", e.has("body") ? e.getJSONArray("body") : new JSONArray());
		}
		return o.put("vehicle", vehicle(vehicles.get(e.getLong("vehicle_id")), u));
	}

	private String mtc(User u, String amount) {
		return "<html><head><meta charset=\"utf-8\"><title>Paiement MTC</title></head><body>"
				+ "<h1>Paiement de la caution</h1><p>Client : " + u.firstName + " " + u.lastName + " (" + u.email
				+ ")</p><p>Montant : " + amount + " Dh</p><form method=\"post\" action=\"" + base
				+ "api.php/mtc/billing\"><input type=\"hidden\" name=\"amount\" value=\"" + amount
				+ "\"><input type=\"text\" name=\"card\" placeholder=\"Numéro de carte\">"
				+ "<input type=\"submit\" value=\"Payer\"></form></body></html>";
	}

	private String report(JSONObject v) throws JSONException {
		StringBuilder s = new StringBuilder("<html><head><meta charset=\"utf-8\"></head><body><h1>Rapport d'expertise</h1><p>")
				.append(v.getString("brand")).append(' ').append(v.getString("model")).append(", ")
				.append(v.getString("plate_number")).append(", ").append(v.getString("kilometers")).append(" km</p><ul>");
		for (JSONObject e : expertises.values())
			if (e.getLong("vehicle_id") == v.getLong("id") && e.getString("status").equals("status_completed"))
				for (String key : EXPERTISE_KEYS)
					if (e.has(key))
						s.append("<li>").append(key).append(" : ").append(e.getString(key)).append("</li>");
		return s.append("</ul></body></html>").toString();
	}

	private User login(String authorization) {
		if (authorization == null || !authorization.startsWith("Basic "))
			return null;
		String[] credentials = new String(Base64.getDecoder().decode(authorization.substring(6).trim()),
				StandardCharsets.UTF_8).split(":", 2);
		User u = users.get(credentials[0]);
		return u != null && credentials.length == 2 && u.password.equals(credentials[1]) ? u : null;
	}

	/** 1 + the users whose bid on the vehicle is above this user's; 0 without a bid. */
	private int rank(User u, long id) {
		if (!u.bids.containsKey(id))
			return 0;
		int rank = 1;
		for (User other : users.values())
			if (other != u && other.bids.containsKey(id) && other.bids.get(id) > u.bids.get(id))
				rank++;
		return rank;
	}

	private boolean onSale(JSONObject v) {
		return ON_SALE.equals(v.optString("sale_status"));
	}

	private boolean searchable(JSONObject v) {
		return onSale(v) && !expired(lots.get(v.optLong("bundle_id")));
	}

	private static boolean expired(JSONObject lot) {
		try {
			return lot == null || new SimpleDateFormat(DATE).parse(lot.getString("end_date")).before(new Date());
		} catch (ParseException | JSONException e) {
			return true;
		}
	}

	private static long range(long[][] ranges, double value) {
		for (long[] r : ranges)
			if (value >= r[1] && value < r[2])
				return r[0];
		return 0;
	}

	private static JSONArray ranges(long[][] ranges, Set<Long> used, String unit) throws JSONException {
		JSONArray a = new JSONArray();
		for (long[] r : ranges)
			if (used.contains(r[0]))
				a.put(new JSONObject().put("id", r[0]).put("libelle", r[2] == Long.MAX_VALUE
						? "Plus de " + amount(r[1]) + " " + unit : r[1] == 0 ? "Moins de " + amount(r[2]) + " " + unit
						: amount(r[1]) + " - " + amount(r[2]) + " " + unit));
		return a;
	}

	private static String amount(long n) {
		return String.format(Locale.ROOT, "%,d", n).replace(',', ' ');
	}

	private static Map<String, String> form(String s) throws IOException {
		Map<String, String> m = new HashMap<>();
		if (s != null && s.length() > 0)
			for (String pair : s.split("&")) {
				int i = pair.indexOf('=');
				m.put(URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), "UTF-8"),
						i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
			}
		return m;
	}

	private static long id(String s) {
		try {
			return Long.parseLong(s);
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	private static String text(String s) {
		return s == null ? "null" : s;
	}

	private static JSONObject success(String message) throws JSONException {
		return new JSONObject().put("success", new JSONObject().put("code", 200).put("message", message));
	}

	private static JSONObject error(String code, String message) {
		try {
			JSONObject e = new JSONObject().put("code", code);
			if (message != null)
				e.put("message", message);
			return new JSONObject().put("errors", new JSONArray().put(e));
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}

	/** A refused call: its HTTP status and message. */
	private static class Refusal {
		final int status;
		final String message;

		Refusal(int status, String message) {
			this.status = status;
			this.message = message;
		}
	}
}
