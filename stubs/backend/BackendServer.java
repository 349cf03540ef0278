/*
 * Stand-in for the service's backend: the HTTP server behind <base>/v2_*.php that the app's
 * QueryCustomerDatabaseTask posts its forms to, and the image host its adapters load pictures
 * from. Written from the app's callers (QueryCustomerDatabaseTask, MobileCustomerHandler, the
 * agents). State lives in memory, seeded from a plain data file (see seed.txt beside this file).
 * JDK only: com.sun.net.httpserver, bound to 127.0.0.1.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public class BackendServer {

	/** A customer account; tests read its fields to check what the app changed. */
	public static class Account {
		public String id, email, md5Password, phone, phoneType, firstName, lastName;
		public boolean smsNotify;
		/** null when the customer has no push token (declined or unregistered). */
		public String pushToken;
		/** uid of the card registered to this account, or null. */
		public String cardUid;
		/** The last password passwordRecover would have mailed (it is printed instead). */
		public String mailedPassword;
		/** vendor id -> stamps held there. */
		public final Map<String, Integer> stamps = new LinkedHashMap<String, Integer>();
	}

	/** One beacon report from mobile_beacon_data. */
	public record Sighting(String email, String uid, String distance, String major, String minor) {
	}

	private static class Vendor {
		String id, name, perReward, about;
		/** address, city, state, zip, phone, hours, lat, lon */
		final List<String[]> locations = new ArrayList<String[]>();
	}

	private static class Deal {
		String id, vendorId, featured, shortText, longText;
		LocalDate start, end;
	}

	private static class Card {
		String uid;
		boolean registered;
		final Map<String, Integer> stamps = new LinkedHashMap<String, Integer>();
	}

	private static final String[] LOCATION_TAGS = { "LocationAddress", "LocationCity", "LocationState",
			"LocationZip", "LocationPhone", "LocationHours", "LocationLat", "LocationLon" };
	private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("MM/dd/yyyy");
	private static final String NO_ACCOUNT = "No account was found for that email address.";
	private static final String EMAIL_TAKEN = "An account already exists for that email address.";

	private final Map<String, Vendor> vendors = new LinkedHashMap<String, Vendor>();
	private final List<Deal> deals = new ArrayList<Deal>();
	/** keyed by lower-case email */
	private final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
	private final Map<String, Card> cards = new HashMap<String, Card>();
	/** lower-case email -> the ReturnFire last handed out for it */
	private final Map<String, String> returnFires = new HashMap<String, String>();
	private final List<Sighting> sightings = new ArrayList<Sighting>();
	/** names of the images served under /img/, in seed order (the order picks the colour) */
	private final List<String> images = new ArrayList<String>();
	private final SecureRandom random = new SecureRandom();
	private int nextAccountId = 1;
	private HttpServer server;
	private ExecutorService pool;
	/** When set, replies put each element on its own indented line, as a pretty-printing server does. */
	public volatile boolean indent;

	public static BackendServer start(int port, Path seedFile) {
		BackendServer b = new BackendServer();
		try {
			b.load(Files.readAllLines(seedFile, StandardCharsets.UTF_8));
			b.server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		b.pool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "backend-stand-in");
			t.setDaemon(true);
			return t;
		});
		b.server.setExecutor(b.pool);
		b.server.createContext("/prod/", b::handleCommand);
		b.server.createContext("/img/", b::handleImage);
		b.server.start();
		return b;
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public String baseUrl() {
		return "http://127.0.0.1:" + port() + "/prod/";
	}

	public void stop() {
		server.stop(0);
		pool.shutdownNow();
	}

	/** args: port [seedFile]; port 0 picks a free one. Prints the base URL and keeps serving. */
	public static void main(String[] args) {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
		Path seed = Paths.get(args.length > 1 ? args[1] : "stubs/backend/seed.txt");
		System.out.println(start(port, seed).baseUrl());
	}

	public synchronized Account account(String email) {
		return accounts.get(key(email));
	}

	public synchronized List<Sighting> beaconSightings() {
		return new ArrayList<Sighting>(sightings);
	}

	/** Gives the customer one more stamp at the vendor, as a visit to it would. */
	public synchronized void addStamp(String email, String vendorId) {
		accounts.get(key(email)).stamps.merge(vendorId, 1, Integer::sum);
	}

	// ---- seed ----

	private void load(List<String> lines) {
		for (String line : lines) {
			if (line.isBlank() || line.startsWith("#")) continue;
			String[] f = line.split("\\|", -1);
			switch (f[0]) {
			case "vendor":
				Vendor v = new Vendor();
				v.id = f[1];
				v.name = f[2];
				v.perReward = f[3];
				v.about = f[4];
				vendors.put(v.id, v);
				images.add(v.id + "_banner.png");
				images.add(v.id + "_icon.png");
				break;
			case "location":
				vendors.get(f[1]).locations.add(Arrays.copyOfRange(f, 2, 10));
				break;
			case "deal":
				Deal d = new Deal();
				d.id = f[1];
				d.vendorId = f[2];
				d.featured = f[3];
				d.start = LocalDate.parse(f[4]);
				d.end = LocalDate.parse(f[5]);
				d.shortText = f[6];
				d.longText = f[7];
				deals.add(d);
				images.add(d.id + ".png");
				break;
			case "account":
				Account a = new Account();
				a.id = f[1];
				a.email = f[2];
				a.md5Password = f[3];
				a.phone = f[4];
				a.firstName = f[5];
				a.lastName = f[6];
				a.smsNotify = "1".equals(f[7]);
				accounts.put(key(a.email), a);
				nextAccountId = Math.max(nextAccountId, Integer.parseInt(a.id) + 1);
				break;
			case "card":
				Card c = new Card();
				c.uid = f[1];
				cards.put(c.uid, c);
				if (!"-".equals(f[2])) {
					c.registered = true;
					accounts.get(key(f[2])).cardUid = c.uid;
				}
				break;
			case "stamps":
				Account owner = accounts.get(key(f[1]));
				(owner != null ? owner.stamps : cards.get(f[1]).stamps).put(f[2], Integer.valueOf(f[3]));
				break;
			default:
				throw new IllegalArgumentException("bad seed line: " + line);
			}
		}
	}

	// ---- HTTP ----

	private void handleCommand(HttpExchange ex) throws IOException {
		String name = ex.getRequestURI().getPath().substring("/prod/".length());
		Map<String, String> f = parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
		String answer;
		try {
			answer = answer(name, f);
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", new byte[0]);
			return;
		}
		if (answer == null) {
			send(ex, 404, "text/plain", new byte[0]);
		} else {
			String xml = "<Response>" + answer + "</Response>";
			send(ex, 200, "text/xml; charset=UTF-8", (indent ? xml.replace("><", ">\n\t<") : xml).getBytes(StandardCharsets.UTF_8));
		}
	}

	private synchronized String answer(String command, Map<String, String> f) {
		switch (command) {
		case "v2_mobile_lookupEmail.php": return lookupEmail(f.get("email"), f.get("mobile_return_fire"));
		case "v2_mobile_setPushToken.php": return setPushToken(f);
		case "v2_mobile_passwordRecover.php": return passwordRecover(f.get("email"));
		case "v2_mobile_setSmsNotify.php": return setSmsNotify(f);
		case "v2_mobile_changeEmail.php": return changeEmail(f);
		case "v2_mobile_changePassword.php": return changePassword(f);
		case "v2_vendors_map.php": return ok(imagePrefix() + vendorList(null));
		case "v2_map_list.php": return mapList(f.get("email"));
		case "v2_verify_card.php": return verifyCard(f.get("card_uid"));
		case "v2_register_with_card.php": return register(f, true);
		case "v2_register_without_card.php": return register(f, false);
		case "v2_mobile_beacon_data.php":
			sightings.add(new Sighting(f.get("email"), f.get("uid"), f.get("distance"), f.get("major"), f.get("minor")));
			return ok("");
		default: return null;
		}
	}

	// ---- commands ----

	/** Without a return fire: hands out a fresh challenge. With one: checks SHA1(fire + md5 password). */
	private String lookupEmail(String email, String salted) {
		Account a = accounts.get(key(email));
		if (a == null) return err(105, NO_ACCOUNT);
		if (salted == null) {
			String fire = hex(randomBytes(16));
			returnFires.put(key(a.email), fire);
			return ok(tag("ReturnFire", fire));
		}
		String fire = returnFires.remove(key(a.email));
		if (fire == null || !salted.equalsIgnoreCase(digest("SHA-1", fire + a.md5Password)))
			return err(100, "Password Was Incorrect, Please Try Again.");
		return ok(customer(a));
	}

	private String setPushToken(Map<String, String> f) {
		Account a = byId(f.get("accountID"));
		if (a == null) return err(101, "No account was found.");
		String token = f.get("pushToken");
		a.pushToken = token == null || token.isEmpty() ? null : token;
		a.phoneType = f.get("phoneType");
		return ok("");
	}

	/** Sets a new random password; the mail it would send is printed to stdout instead. */
	private String passwordRecover(String email) {
		Account a = accounts.get(key(email));
		if (a == null) return err(105, NO_ACCOUNT);
		a.mailedPassword = hex(randomBytes(4));
		a.md5Password = digest("MD5", a.mailedPassword);
		System.out.println("backend: mail to " + a.email + ": your new password is " + a.mailedPassword);
		return ok("");
	}

	private String setSmsNotify(Map<String, String> f) {
		Account a = byId(f.get("accountID"));
		if (a == null) return err(101, "No account was found.");
		a.smsNotify = "1".equals(f.get("smsNotify"));
		return ok("");
	}

	private String changeEmail(Map<String, String> f) {
		Account a = byId(f.get("accountID"));
		if (a == null) return err(101, "No account was found.");
		String email = f.getOrDefault("email", "");
		if (email.isEmpty()) return err(112, "No email address was given.");
		Account other = accounts.get(key(email));
		if (other != null && other != a) return err(106, EMAIL_TAKEN);
		accounts.remove(key(a.email));
		a.email = email;
		accounts.put(key(email), a);
		return ok("");
	}

	private String changePassword(Map<String, String> f) {
		Account a = byId(f.get("accountID"));
		if (a == null) return err(101, "No account was found.");
		a.md5Password = f.get("loginCreds");
		return ok("");
	}

	/** Every vendor with its locations, carrying this customer's stamps where they have some. */
	private String mapList(String email) {
		Account a = accounts.get(key(email));
		if (a == null) return err(105, NO_ACCOUNT);
		return ok(imagePrefix() + vendorList(a));
	}

	private String verifyCard(String uid) {
		Card c = cards.get(uid == null ? "" : uid.trim().toUpperCase(Locale.ROOT));
		if (c == null) return err(115, "That card ID was not found. Please check the number on your card.");
		if (c.registered) return err(106, "That card is already registered to an account.");
		return ok("");
	}

	/** The password field already holds the md5 of the password (AccountAgent.registerCustomer). */
	private String register(Map<String, String> f, boolean withCard) {
		Card c = null;
		if (withCard) {
			String error = verifyCard(f.get("card_uid"));
			if (!error.equals(ok(""))) return error;
			c = cards.get(f.get("card_uid").trim().toUpperCase(Locale.ROOT));
		}
		String email = f.getOrDefault("email", "");
		if (accounts.containsKey(key(email))) return err(106, EMAIL_TAKEN);
		Account a = new Account();
		a.id = String.valueOf(nextAccountId++);
		a.email = email;
		a.md5Password = f.get("password");
		a.phone = f.get("phone_number");
		a.phoneType = f.get("phone_type");
		if (c != null) {
			c.registered = true;
			a.cardUid = c.uid;
			a.stamps.putAll(c.stamps);
			c.stamps.clear();
		}
		accounts.put(key(email), a);
		return ok("");
	}

	// ---- answers ----

	/**
	 * The customer: user fields, the vendors they hold stamps at (with locations), and the running
	 * deals of those vendors, so every deal's vendor is among the Vendors. No whitespace between
	 * elements: MobileCustomerHandler keeps text gathered since the last end tag.
	 */
	private String customer(Account a) {
		StringBuilder sb = new StringBuilder(imagePrefix());
		sb.append(tag("useraccountid", a.id)).append(tag("useremailaddress", a.email))
				.append(tag("userphonenumber", a.phone)).append(tag("userfirstname", a.firstName))
				.append(tag("userlastname", a.lastName)).append(tag("userrfid", a.cardUid))
				.append(tag("usersmsnotify", a.smsNotify ? "1" : "0"));
		sb.append("<Vendors>");
		for (Map.Entry<String, Integer> e : a.stamps.entrySet()) {
			sb.append(vendor(vendors.get(e.getKey()), e.getValue()));
		}
		sb.append("</Vendors><Deals>");
		LocalDate today = LocalDate.now();
		for (Deal d : deals) {
			if (!a.stamps.containsKey(d.vendorId) || today.isBefore(d.start) || today.isAfter(d.end)) continue;
			sb.append("<Deal>").append(tag("DealVendorID", d.vendorId)).append(tag("DealShortText", d.shortText))
					.append(tag("DealLongText", d.longText)).append(tag("DealStartDate", d.start.format(DATE)))
					.append(tag("DealExpirationDate", d.end.format(DATE))).append(tag("DealFeaturedDeal", d.featured))
					.append(sizes("DealLogoImage", d.id + ".png")).append("</Deal>");
		}
		return sb.append("</Deals>").toString();
	}

	/** All vendors; with stamp counts from the account when one is given. */
	private String vendorList(Account a) {
		StringBuilder sb = new StringBuilder("<Vendors>");
		for (Vendor v : vendors.values()) {
			sb.append(vendor(v, a == null ? null : a.stamps.get(v.id)));
		}
		return sb.append("</Vendors>").toString();
	}

	/** Stamp elements only when the customer holds stamps there (Customer.hasStamps looks for them). */
	private String vendor(Vendor v, Integer stamps) {
		StringBuilder sb = new StringBuilder("<Vendor>");
		sb.append(tag("VendorID", v.id)).append(tag("VendorName", v.name)).append(tag("VendorAboutText", v.about))
				.append(tag("VendorStampsPerReward", v.perReward));
		if (stamps != null) {
			sb.append(tag("VendorTotalStamps", stamps.toString())).append(tag("VendorAggregateTotalStamps", stamps.toString()));
		}
		sb.append(sizes("VendorIconImage", v.id + "_icon.png")).append(sizes("VendorBannerImage", v.id + "_banner.png"));
		sb.append("<Locations>");
		for (String[] l : v.locations) {
			sb.append("<Location>");
			for (int i = 0; i < LOCATION_TAGS.length; i++) sb.append(tag(LOCATION_TAGS[i], l[i]));
			sb.append("</Location>");
		}
		return sb.append("</Locations></Vendor>").toString();
	}

	/** The adapters join "http://" + this + image name. */
	private String imagePrefix() {
		return tag("imageurlprefix", "127.0.0.1:" + port() + "/img/");
	}

	private static String sizes(String prefix, String image) {
		return tag(prefix + "Small", image) + tag(prefix + "Medium", image) + tag(prefix + "Large", image);
	}

	private static String ok(String payload) {
		return "<ErrorCode>0</ErrorCode>" + payload;
	}

	private static String err(int code, String message) {
		return "<ErrorCode>" + code + "</ErrorCode>" + tag("errormsg", message);
	}

	private static String tag(String name, String text) {
		String t = text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
		return "<" + name + ">" + t + "</" + name + ">";
	}

	// ---- images ----

	/**
	 * A solid-colour PNG per known image name, sized by kind. Sent as application/octet-stream so
	 * that URL.getContent() gives an InputStream on the JVM (image/* would give an ImageProducer).
	 */
	private void handleImage(HttpExchange ex) throws IOException {
		String name = ex.getRequestURI().getPath().substring("/img/".length());
		int index = images.indexOf(name);
		if (index < 0) {
			send(ex, 404, "text/plain", new byte[0]);
			return;
		}
		int w = name.contains("_icon") ? 64 : 320, h = name.contains("_icon") ? 64 : name.contains("_banner") ? 120 : 180;
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		int rgb = Color.HSBtoRGB((index * 0.618034f) % 1f, 0.55f, 0.85f);
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) img.setRGB(x, y, rgb);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		send(ex, 200, "application/octet-stream", out.toByteArray());
	}

	// ---- helpers ----

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(body);
		}
	}

	private static Map<String, String> parseForm(String body) {
		Map<String, String> m = new HashMap<String, String>();
		for (String pair : body.split("&")) {
			if (pair.isEmpty()) continue;
			int i = pair.indexOf('=');
			String k = i < 0 ? pair : pair.substring(0, i), v = i < 0 ? "" : pair.substring(i + 1);
			m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
		return m;
	}

	private Account byId(String id) {
		for (Account a : accounts.values()) {
			if (a.id.equals(id)) return a;
		}
		return null;
	}

	private static String key(String email) {
		return email == null ? "" : email.toLowerCase(Locale.ROOT);
	}

	private byte[] randomBytes(int n) {
		byte[] b = new byte[n];
		random.nextBytes(b);
		return b;
	}

	/** Lower-case hex digest of the UTF-8 bytes, as the app's Utilities.md5 / SHA1 compute it. */
	private static String digest(String algorithm, String s) {
		try {
			return hex(MessageDigest.getInstance(algorithm).digest(s.getBytes(StandardCharsets.UTF_8)));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String hex(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) sb.append(String.format("%02x", b));
		return sb.toString();
	}
}
