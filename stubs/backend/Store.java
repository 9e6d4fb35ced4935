/*
 * Stand-in backend (see StandInServer): its in-memory store, seeded at start from the small JSON files under
 * stubs/backend/data (wines and barcodes, wine labels, categories, ads, places, cities, a few users).
 */
package backend;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

class Store {
	static final ObjectMapper M = new ObjectMapper();

	static final class User {
		int id;
		String name = "";
		String password;
		String phone; // "<country code>-<number>"
		int gender = 2;
		String avatar = "";
		String bg = "";
		String signature = "";
		String introduction = "";
		long birthday;
		int cityId;
		String city = "";
		double lon, lat;
		long posTime;
		int expertType;
		String deviceName = "";
		long created;
		boolean nameEdited;
		final Map<String, String> options = new HashMap<>();
		final Map<String, String> push = new LinkedHashMap<>();
		final Map<String, String> addressBook = new LinkedHashMap<>(); // contact id -> phone
		final List<String> searches = new ArrayList<>();
		final Map<String, Long> seen = new HashMap<>(); // list name -> last time read (s)
	}

	static final class Wine {
		int id;
		String name, enName, category, price, priceL, priceH, des, carcodeLocation;
		int typeId;
		String image;
		final List<String> detailImages = new ArrayList<>();
		final List<String> barcodes = new ArrayList<>();
		final List<Integer> intentions = new ArrayList<>();
		final Map<String, String> filters = new HashMap<>();
		String tagsAmateur = "", tagsSpecialty = "";
		long time;
		JsonNode shops;
	}

	static final class Label {
		int tagId, parentId, menu, orderby;
		String name, icoPath, fontColor;
		long time;
	}

	static final class Comment {
		int id, targetType, uid, toUid; // toUid: the author of the comment this one answers
		String targetId, content = "", audio = "";
		long time; // ms
	}

	static final class Like {
		int targetType, uid;
		String targetId;
		long time;
	}

	static final class Essay {
		int id, uid, open;
		String content = "", location = "", sentFrom = "android";
		final List<String> images = new ArrayList<>();
		long time;
	}

	static final class Photo {
		int id, uid;
		String image, wineId = "", title = "";
		long time;
	}

	static final class Event {
		int id, type, creator, payment, bring, status;
		String subject = "", descript = "", address = "", addressMark = "";
		double lon, lat;
		long start, end, created; // start/end ms, created s
		final List<Photo> pics = new ArrayList<>();
		JsonNode dpInfo;
		boolean deleted;
		final Set<Integer> removedBy = new LinkedHashSet<>();
		final Map<Integer, Integer> invites = new LinkedHashMap<>(); // friend -> inviter
	}

	static final class Join {
		int id, eventId, uid, status, open;
		String content = "";
		final List<JoinWine> wines = new ArrayList<>();
		long time;
	}

	static final class JoinWine {
		int id;
		String name = "", description = "", image = "";
	}

	static final class Pm {
		int id, from, to, msgType, eventId;
		String content = "";
		long time; // s
		boolean read, hiddenFrom, hiddenTo;
	}

	static final class Notice {
		int id, to, from, sendType, cls, targetType;
		String targetId = "", title = "", desc = "", img = "";
		long time; // s
	}

	static final class Action {
		int id, uid, actionType, bearobjType;
		String objId, content = "", location = "", audio = "";
		long time; // ms
	}

	static final class Scan {
		int id, uid, wineId, failedStatus, isWine;
		String barcode = "", deviceId = "", des = "", front = "", back = "", audio = "";
		boolean hasBack;
		long time;
	}

	static final class Collection {
		int id, typeId, uid;
		String name = "", des = "";
		final List<Integer> items = new ArrayList<>();
		long time;
	}

	final Map<Integer, User> users = new LinkedHashMap<>();
	final Map<String, Integer> tokens = new HashMap<>();
	final Map<String, String> smsCodes = new HashMap<>();
	final Map<String, Integer> thirdParty = new HashMap<>(); // type:open_id -> uid
	final Map<Integer, Map<Integer, Long>> follows = new HashMap<>(); // uid -> followed uid -> time (s)
	final List<long[]> visits = new ArrayList<>(); // {visitor, host, time}
	final Map<Integer, Wine> wines = new LinkedHashMap<>();
	final List<Label> specialty = new ArrayList<>();
	final List<Label> amateur = new ArrayList<>();
	final List<Comment> comments = new ArrayList<>();
	final List<Like> likes = new ArrayList<>();
	final Map<String, Long> collects = new LinkedHashMap<>(); // uid:wineId -> time
	final Map<Integer, Essay> essays = new LinkedHashMap<>();
	final Map<Integer, Photo> photos = new LinkedHashMap<>();
	final Map<Integer, Event> events = new LinkedHashMap<>();
	final Map<Integer, Join> joins = new LinkedHashMap<>();
	final List<Pm> pms = new ArrayList<>();
	final List<Notice> notices = new ArrayList<>();
	final List<Action> actions = new ArrayList<>();
	final Map<Integer, Scan> scans = new LinkedHashMap<>();
	final Map<Integer, Collection> collections = new LinkedHashMap<>();
	final List<JsonNode> feedback = new ArrayList<>();
	final List<JsonNode> recommendedEvents = new ArrayList<>();
	final Map<String, Integer> keywordCounts = new HashMap<>();
	final Map<String, byte[]> media = new HashMap<>();
	final Map<String, Integer> ids = new HashMap<>();
	JsonNode catalog = M.createObjectNode();
	JsonNode places = M.createArrayNode();
	byte[] wineDb;
	String wineDbMd5 = "";

	Store(File dataDir) throws IOException {
		load(dataDir);
	}

	synchronized int nextId(String table) {
		int id = ids.getOrDefault(table, 1000) + 1;
		ids.put(table, id);
		return id;
	}

	static long now() {
		return System.currentTimeMillis() / 1000;
	}

	private JsonNode read(File dir, String name, JsonNode dflt) throws IOException {
		File f = new File(dir, name);
		if (!f.isFile()) {
			StandInServer.LOG.warning("seed file missing: " + f.getAbsolutePath());
			return dflt;
		}
		return M.readTree(f);
	}

	private void load(File dir) throws IOException {
		catalog = read(dir, "catalog.json", M.createObjectNode());
		places = read(dir, "places.json", M.createArrayNode());
		JsonNode labels = read(dir, "labels.json", M.createObjectNode());
		loadLabels(labels.path("tag_specialty"), specialty);
		loadLabels(labels.path("tag_amateur"), amateur);
		for (JsonNode w : read(dir, "wines.json", M.createArrayNode())) {
			Wine x = new Wine();
			x.id = w.path("id").asInt();
			x.name = w.path("name").asText();
			x.enName = w.path("en_name").asText();
			x.category = w.path("category").asText();
			x.typeId = w.path("type_id").asInt();
			x.price = w.path("price").asText();
			x.priceL = w.path("price_l").asText(x.price);
			x.priceH = w.path("price_h").asText(x.price);
			x.des = w.path("des").asText();
			x.carcodeLocation = w.path("carcode_location").asText();
			x.image = w.path("image").asText();
			seedImage(x.image, x.name);
			for (JsonNode i : w.path("detail_images")) {
				x.detailImages.add(i.asText());
				seedImage(i.asText(), x.name);
			}
			for (JsonNode b : w.path("barcodes")) {
				x.barcodes.add(b.asText());
			}
			for (JsonNode b : w.path("intentions")) {
				x.intentions.add(b.asInt());
			}
			w.path("filters").fields().forEachRemaining(e -> x.filters.put(e.getKey(), e.getValue().asText()));
			x.tagsAmateur = tagList(w.path("tags_amateur"));
			x.tagsSpecialty = tagList(w.path("tags_specialty"));
			x.time = w.path("time").asLong();
			x.shops = w.path("shops");
			wines.put(x.id, x);
		}
		for (JsonNode u : read(dir, "users.json", M.createArrayNode())) {
			User x = new User();
			x.id = u.path("id").asInt();
			x.name = u.path("name").asText();
			x.gender = u.path("gender").asInt(2);
			x.signature = u.path("signature").asText();
			x.city = u.path("city").asText();
			x.cityId = u.path("city_id").asInt();
			x.lon = u.path("longitude").asDouble();
			x.lat = u.path("latitude").asDouble();
			x.posTime = now();
			x.expertType = u.path("expert_type").asInt();
			x.avatar = u.path("avatar").asText("");
			seedImage(x.avatar, x.name);
			x.created = now();
			users.put(x.id, x);
		}
		for (JsonNode c : catalog.path("collections")) {
			Collection x = new Collection();
			x.id = c.path("id").asInt();
			x.typeId = c.path("type_id").asInt();
			x.uid = c.path("user_id").asInt();
			x.name = c.path("name").asText();
			x.des = c.path("des").asText();
			for (JsonNode i : c.path("items")) {
				x.items.add(i.asInt());
			}
			x.time = c.path("time").asLong();
			collections.put(x.id, x);
		}
		for (JsonNode slot : catalog.path("ads")) {
			for (JsonNode ad : slot) {
				seedImage(ad.path("ad_image").asText(), ad.path("title").asText("广告"));
			}
		}
		File db = new File(System.getProperty("backend.wineDb", "src/main/assets/heshadbsql.db"));
		if (db.isFile()) {
			wineDb = StandInServer.readFile(db);
			wineDbMd5 = md5(wineDb);
		}
	}

	private static String tagList(JsonNode ids) {
		// each id wrapped in its own pipes ("|2||5|"), as the app's LIKE '%|2|%|5|%' queries need
		StringBuilder sb = new StringBuilder();
		for (JsonNode i : ids) {
			sb.append('|').append(i.asText()).append('|');
		}
		return sb.length() == 0 ? "|" : sb.toString();
	}

	private static void loadLabels(JsonNode arr, List<Label> into) {
		for (JsonNode l : arr) {
			Label x = new Label();
			x.tagId = l.path("tag_id").asInt();
			x.parentId = l.path("parent_id").asInt();
			x.name = l.path("name").asText();
			x.icoPath = l.path("ico_path").asText();
			x.fontColor = l.path("font_color").asText();
			x.menu = l.path("menu").asInt();
			x.orderby = l.path("orderby").asInt();
			x.time = l.path("time").asLong();
			into.add(x);
		}
	}

	/** Seed pictures are drawn at start: a coloured card, so every seeded path serves a real image. */
	void seedImage(String path, String title) {
		if (path == null || path.isEmpty() || path.startsWith("http") || media.containsKey(path)) {
			return;
		}
		BufferedImage img = new BufferedImage(240, 240, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(new Color(0x6d1a36 ^ (path.hashCode() & 0x3f3f3f)));
		g.fillRect(0, 0, 240, 240);
		g.setColor(Color.WHITE);
		try {
			g.drawString(String.valueOf(title), 12, 120);
		} catch (Throwable e) {
			// no fonts on this machine: the card stays plain
		}
		g.dispose();
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		try {
			ImageIO.write(img, path.toLowerCase().endsWith(".png") ? "png" : "jpg", bo);
		} catch (IOException e) {
			return;
		}
		media.put(path, bo.toByteArray());
	}

	/** Keeps an uploaded file and returns its public relative path. */
	String saveMedia(String folder, String name, byte[] data) {
		String safe = name.replaceAll("[^A-Za-z0-9._-]", "_");
		String path = "data/" + folder + "/" + now() + "_" + nextId("media") + "_" + safe;
		media.put(path, data);
		return path;
	}

	static String md5(byte[] data) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
				sb.append(String.format("%02x", b));
			}
			return sb.toString();
		} catch (Exception e) {
			return "";
		}
	}

	User userByPhone(String phone) {
		if (phone == null || phone.isEmpty()) {
			return null;
		}
		for (User u : users.values()) {
			if (phone.equals(u.phone)) {
				return u;
			}
		}
		// "13800000000" matches "86-13800000000"
		for (User u : users.values()) {
			if (u.phone != null && !phone.contains("-") && u.phone.endsWith("-" + phone)) {
				return u;
			}
		}
		return null;
	}

	Wine wineByBarcode(String barcode) {
		for (Wine w : wines.values()) {
			if (w.barcodes.contains(barcode)) {
				return w;
			}
		}
		return null;
	}

	boolean follows(int a, int b) {
		Map<Integer, Long> m = follows.get(a);
		return m != null && m.containsKey(b);
	}

	List<Integer> fansOf(int uid) {
		List<Integer> l = new ArrayList<>();
		for (Map.Entry<Integer, Map<Integer, Long>> e : follows.entrySet()) {
			if (e.getValue().containsKey(uid)) {
				l.add(e.getKey());
			}
		}
		return l;
	}

	Like like(int type, String target, int uid) {
		for (Like l : likes) {
			if (l.targetType == type && l.uid == uid && l.targetId.equals(target)) {
				return l;
			}
		}
		return null;
	}

	List<Like> likesOf(int type, String target) {
		List<Like> l = new ArrayList<>();
		for (Like x : likes) {
			if (x.targetType == type && x.targetId.equals(target)) {
				l.add(x);
			}
		}
		return l;
	}

	List<Comment> commentsOf(int type, String target) {
		List<Comment> l = new ArrayList<>();
		for (Comment c : comments) {
			if (c.targetType == type && c.targetId.equals(target)) {
				l.add(c);
			}
		}
		return l;
	}

	Action addAction(int uid, int actionType, int bearobjType, String objId, String content) {
		Action a = new Action();
		a.id = nextId("action");
		a.uid = uid;
		a.actionType = actionType;
		a.bearobjType = bearobjType;
		a.objId = objId;
		a.content = content == null ? "" : content;
		// milliseconds, unique per action: the feed pages by this time
		long last = actions.isEmpty() ? 0 : actions.get(actions.size() - 1).time;
		a.time = Math.max(System.currentTimeMillis(), last + 1);
		actions.add(a);
		return a;
	}

	void notice(int to, int from, int sendType, int cls, int targetType, String targetId, String title, String desc) {
		if (to == from || to == 0) {
			return;
		}
		Notice n = new Notice();
		n.id = nextId("notice");
		n.to = to;
		n.from = from;
		n.sendType = sendType;
		n.cls = cls;
		n.targetType = targetType;
		n.targetId = targetId;
		n.title = title == null ? "" : title;
		n.desc = desc == null ? "" : desc;
		n.time = now();
		notices.add(n);
	}

	static ArrayNode arr() {
		return M.createArrayNode();
	}

	static ObjectNode obj() {
		return M.createObjectNode();
	}
}
