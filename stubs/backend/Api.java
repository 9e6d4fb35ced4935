/*
 * Stand-in backend (see StandInServer): the actions of `/rest/index.php`, computed over the in-memory Store,
 * plus the web pages, DianPing's business search and Baidu's web geocoder the app calls.
 */
package backend;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import backend.StandInServer.Req;
import backend.StandInServer.Upload;
import backend.Store.Action;
import backend.Store.Collection;
import backend.Store.Comment;
import backend.Store.Essay;
import backend.Store.Event;
import backend.Store.Join;
import backend.Store.JoinWine;
import backend.Store.Like;
import backend.Store.Notice;
import backend.Store.Photo;
import backend.Store.Pm;
import backend.Store.Scan;
import backend.Store.User;
import backend.Store.Wine;

class Api {
	static final String TOKEN_BAD = "GB2900520";
	static final String EVENT_DELETED = "GB2900559";
	static final String ALREADY_LIKED = "GB2900547";
	static final String BAD_INPUT = "GB2900400";

	private final Store s;
	private final Random mRandom = new Random();
	/** The kind of search each keyword was last used for, as search_keyword answers it: 1 wine, 2 user. */
	private final Map<String, Integer> mKeywordTypes = new HashMap<>();
	/** Whether the last request of each action came over TLS, as the server's access log tells. */
	private final Map<String, Boolean> mOverTls = new HashMap<>();

	Api(Store store) {
		s = store;
	}

	/** A failed answer: the envelope with success "false". */
	static final class Fail extends RuntimeException {
		final String code;

		Fail(String code, String des) {
			super(des);
			this.code = code;
		}
	}

	/** The parameters of one call: query, JSON body fields and multipart fields, with the uploaded files. */
	static final class P {
		final Map<String, String> m = new LinkedHashMap<>();
		JsonNode body = Store.obj();
		final List<Upload> files = new ArrayList<>();

		String s(String k) {
			String v = m.get(k);
			return v == null ? "" : v;
		}

		boolean has(String k) {
			return m.get(k) != null && !m.get(k).isEmpty();
		}

		long l(String k, long d) {
			try {
				return (long) Double.parseDouble(s(k).trim());
			} catch (NumberFormatException e) {
				return d;
			}
		}

		int i(String k, int d) {
			return (int) l(k, d);
		}

		double d(String k, double d) {
			try {
				return Double.parseDouble(s(k).trim());
			} catch (NumberFormatException e) {
				return d;
			}
		}

		/** A JSON value: a body array/object, or a field holding JSON text. */
		JsonNode json(String k) {
			JsonNode v = body.get(k);
			if (v != null && (v.isArray() || v.isObject())) {
				return v;
			}
			String t = s(k).trim();
			if (t.startsWith("[") || t.startsWith("{")) {
				try {
					return Store.M.readTree(t);
				} catch (Exception e) {
					// not JSON
				}
			}
			return Store.M.createArrayNode();
		}

		List<Upload> files(String field) {
			List<Upload> l = new ArrayList<>();
			for (Upload u : files) {
				if (field == null || field.equals(u.field)) {
					l.add(u);
				}
			}
			return l;
		}
	}

	// ------------------------------------------------------------------------------------------------ dispatch

	String handle(Req req) throws java.io.IOException {
		P p = new P();
		Map<String, String> form = new LinkedHashMap<>();
		req.multipart(form, p.files);
		String mpAc = form.get("ac");
		p.m.putAll(form);
		String jsonAc = null;
		String text = new String(req.body, StandardCharsets.UTF_8).trim();
		if (form.isEmpty() && text.startsWith("{")) {
			try {
				p.body = Store.M.readTree(text);
				putJson(p.m, p.body);
				JsonNode ac = p.body.get("ac");
				jsonAc = ac != null && !ac.isNull() ? ac.asText() : null;
			} catch (Exception e) {
				// not JSON
			}
		}
		Map<String, String> query = req.params();
		String qAc = query.get("ac");
		p.m.putAll(query);
		for (String h : new String[] { "longitude", "latitude", "token" }) {
			if (!p.has(h) && req.headers.containsKey(h)) {
				p.m.put(h, req.headers.get(h));
			}
		}
		String ac = qAc != null && !qAc.isEmpty() ? qAc : jsonAc != null && !jsonAc.isEmpty() ? jsonAc : mpAc;
		ObjectNode out;
		synchronized (s) {
			mOverTls.put(ac == null ? "" : ac, req.secure);
			out = call(ac == null ? "" : ac, p);
		}
		StandInServer.LOG.fine(req.host + " ac=" + ac + " -> " + out.path("success").asText());
		return out.toString();
	}

	private static void putJson(Map<String, String> m, JsonNode body) {
		Iterator<Map.Entry<String, JsonNode>> it = body.fields();
		while (it.hasNext()) {
			Map.Entry<String, JsonNode> e = it.next();
			JsonNode v = e.getValue();
			if (v == null || v.isNull()) {
				continue;
			}
			m.put(e.getKey(), v.isValueNode() ? v.asText() : v.toString());
		}
	}

	ObjectNode call(String ac, P p) {
		try {
			ObjectNode r = run(ac, p);
			ObjectNode env = ok();
			env.setAll(r);
			return env;
		} catch (Fail f) {
			return fail(f.code, f.getMessage());
		} catch (FailWith f) {
			return f.answer;
		} catch (RuntimeException e) {
			StandInServer.LOG.warning("action " + ac + " failed: " + e);
			e.printStackTrace();
			return fail(BAD_INPUT, "服务器错误");
		}
	}

	static ObjectNode ok() {
		ObjectNode o = Store.obj();
		o.put("success", "true");
		o.put("error_code", "");
		o.put("error_des", "");
		return o;
	}

	static ObjectNode fail(String code, String des) {
		ObjectNode o = Store.obj();
		o.put("success", "false");
		o.put("error_code", code);
		o.put("error_des", des == null ? "" : des);
		return o;
	}

	private ObjectNode run(String ac, P p) {
		switch (ac) {
		// account
		case "user_register_check": return registerCheck(p);
		case "user_auth_code_verify": return codeVerify(p);
		case "user_register_save": return registerSave(p);
		case "user_login": return login(p);
		case "user_thirdparty_login": return thirdPartyLogin(p);
		case "user_pswd_reset_check": return resetCheck(p);
		case "user_pswd_reset": return reset(p);
		case "userLogout": return logout(p);
		case "user_info_save": return infoSave(p);
		case "profileSet": return profileSet(p);
		// profile and counters
		case "get_user_info": return userInfoAnswer(p, "userinfo", p.has("uid") ? p.s("uid") : p.s("user_id"));
		case "getUserInfo": return userInfoAnswer(p, "info", p.has("user_id") ? p.s("user_id") : p.s("uid"));
		case "get_user_count": return userCount(p);
		case "get_user_count_private": return countPrivate(p);
		case "getBaseInfo": return baseInfo(p);
		case "get_action_count": return actionCount(p);
		// photos and essays
		case "get_user_photolist": return photoList(p);
		case "user_send_photo": return sendPhoto(p);
		case "get_user_essaylist": return essayList(p);
		case "user_send_essay": return sendEssay(p);
		// social graph
		case "followUser": return followUser(p);
		case "user_action_follow": return followMany(p);
		case "get_user_follow_list": return followList(p);
		case "get_user_visitor_list": return visitorList(p);
		case "getMemberListByUser": return memberList(p);
		case "friend_list": return friendList(p);
		case "friend_nearby": return nearby(p, false);
		case "friend_common": return nearby(p, true);
		case "get_action_cityuser": return cityUsers(p);
		case "other_recommendations_get": return recommendations(p);
		case "check_mobile_register": return checkMobiles(p);
		case "friend_new": return friendNew(p);
		// messages
		case "pm_list_link": return pmLinks(p);
		case "pm_list_dialogue": return pmDialogue(p);
		case "user_send_pm": return sendPm(p);
		case "getMyMessageList": return myMessages(p);
		case "get_user_hint_list": return hintList(p);
		case "delDatas": return delDatas(p);
		// feed
		case "get_actions":
		case "getActions": return actions(p, false);
		case "get_action_msg": return actions(p, true);
		case "get_action_detail": return actionDetail(p);
		case "data_detail": return dataDetail(p);
		// items, comments, likes, collections
		case "item_detail": return itemDetail(p);
		case "get_review_list": return reviewList(p);
		case "user_action_review": return review(p);
		case "user_action_like": return like(p);
		case "likeEssay": return legacyLike(p, 2, p.s("essay_id"));
		case "doActionForCollection": return legacyLike(p, 1, p.s("collection_id"));
		case "doActionForItem": return doActionForItem(p);
		case "reviewEssay": return addComment(p, 2, p.s("eid"), p.s("content"));
		case "addCommentToCollection": return addComment(p, 1, p.s("collection_id"), p.s("comment_content"));
		case "addCommentToItem": return addToCollection(p);
		case "createCollection": return createCollection(p);
		case "getCollectionsByUser": return collectionsByUser(p);
		case "getElementsByUser": return elementsByUser(p, false);
		case "getFavoriteElements": return elementsByUser(p, true);
		case "getImagesFromSubjectByUser": return imagesByUser(p);
		case "uploadPhotoByWineId": return uploadWinePhoto(p);
		case "getCollectionTypes": return catalogList("collection_types", "CollectionTypes");
		case "getCollectionsbyType": return collectionsByType(p);
		// events
		case "event_list": return eventList(p);
		case "event_detail": return eventDetail(p);
		case "event_join_list": return joinList(p);
		case "event_review_list": return eventReviews(p);
		case "event_add": return eventAdd(p);
		case "event_update": return eventUpdate(p);
		case "event_recommend": return eventRecommend(p);
		case "event_join": return eventJoin(p);
		case "event_join_update": return joinUpdate(p);
		case "event_join_check": return joinCheck(p);
		case "event_join_invite": return invite(p);
		// barcode and scans
		case "getSubjectByBarcode": return byBarcode(p);
		case "getScanBarcodeList": return scanList(p);
		case "attachImagesToBarcode": return attachImages(p);
		case "scan_record_attachment_add": return scanAudio(p);
		case "associateBarcodeToUser": return associate(p);
		case "scan_records_num_get": return scanCount(p);
		// choice wine
		case "wine_update_count": return wineUpdateCount(p);
		case "wine_tag_specialty": return labels(p, s.specialty);
		case "wine_tag_amateur": return labels(p, s.amateur);
		case "wine_tag_link": return wineLinks(p);
		case "wine_list_by_idlist": return winesByIds(p);
		case "getChoiceWinePage": return catalogList("wine_categories", "data");
		case "getWinesByFilter": return winesByFilter(p);
		case "searchItemByKeyWords": return searchItems(p);
		// ads, discover, articles
		case "other_ads_get":
		case "getAds": return ads(p);
		case "getDiscoverItems": return discoverItems(p);
		case "getArticleCategory": return catalogList("article_categories", "acs");
		case "goods_worthy_category": return catalogList("worth_buy_tabs", "data");
		case "other_multi_apis_request": return multi(p);
		// settings and misc
		case "notificationPushGet": return pushGet(p);
		case "notificationPushSetting": return pushSet(p);
		case "user_action_setting": return actionSetting(p);
		case "versionGet": return versionGet(p);
		case "sendSuggestion": return suggestion(p);
		case "merge_search": return mergeSearch(p);
		case "search_keyword": return searchKeywords(p);
		case "user_action_del": return delete(p);
		default:
			throw new Fail(BAD_INPUT, "未知的接口：" + ac);
		}
	}

	// ------------------------------------------------------------------------------------------------ helpers

	/** The signed-in caller, or a GB2900520 failure. */
	private User me(P p) {
		User u = viewer(p);
		if (u == null) {
			throw new Fail(TOKEN_BAD, "登录已过期，请重新登录");
		}
		return u;
	}

	private User viewer(P p) {
		String t = p.s("token");
		Integer id = t.isEmpty() ? null : s.tokens.get(t);
		return id == null ? null : s.users.get(id);
	}

	private int viewerId(P p) {
		User u = viewer(p);
		return u == null ? 0 : u.id;
	}

	private User user(String id) {
		User u = s.users.get(p(id));
		if (u == null) {
			throw new Fail(BAD_INPUT, "用户不存在");
		}
		return u;
	}

	/** utils.DtoUtils on the wire: Base64 of the UTF-8 text. */
	static String dec(String v) {
		if (v == null) {
			return "";
		}
		try {
			return new String(Base64.getDecoder().decode(v.trim().replace(' ', '+')), StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return v;
		}
	}

	static String enc(String v) {
		return v == null || v.isEmpty() ? "" : Base64.getEncoder().encodeToString(v.getBytes(StandardCharsets.UTF_8));
	}

	private String issueToken(User u) {
		String t = UUID.randomUUID().toString().replace("-", "");
		s.tokens.put(t, u.id);
		return t;
	}

	private ObjectNode session(User u) {
		ObjectNode o = Store.obj();
		o.put("token", issueToken(u));
		o.set("user_info", userInfo(u, u));
		return o;
	}

	private void newCode(String phone) {
		String code = String.format("%06d", mRandom.nextInt(1000000));
		s.smsCodes.put(phone, code);
		StandInServer.LOG.info("SMS code for " + phone + ": " + code);
		System.out.println("[stand-in backend] SMS code for " + phone + ": " + code);
	}

	String smsCode(String phone) {
		synchronized (s) {
			return s.smsCodes.get(phone);
		}
	}

	boolean overTls(String ac) {
		synchronized (s) {
			return Boolean.TRUE.equals(mOverTls.get(ac));
		}
	}

	private void checkCode(String phone, String code) {
		String want = s.smsCodes.get(phone);
		if (want == null || !want.equals(code.trim())) {
			throw new Fail("GB2900512", "验证码错误");
		}
	}

	private static String str(Object o) {
		return String.valueOf(o);
	}

	static <T> List<T> page(List<T> l, int offset, int num) {
		if (num <= 0) {
			num = 20;
		}
		int from = Math.max(0, Math.min(offset, l.size()));
		return new ArrayList<>(l.subList(from, Math.min(l.size(), from + num)));
	}

	private static double distanceKm(double lat1, double lon1, double lat2, double lon2) {
		double r = 6371.0;
		double dLat = Math.toRadians(lat2 - lat1);
		double dLon = Math.toRadians(lon2 - lon1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return 2 * r * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	private static String distanceText(double km) {
		return km < 1 ? Math.round(km * 1000) + "m" : String.format(Locale.ROOT, "%.1fkm", km);
	}

	/** The caller's position: the request's, else the city's, else the stored one. */
	private double[] position(P p, User me) {
		double lat = p.d("latitude", 0), lon = p.d("longitude", 0);
		if ((lat != 0 || lon != 0) && me != null) {
			me.lat = lat;
			me.lon = lon;
			me.posTime = Store.now();
			if (me.cityId == 0) {
				// a user who never chose a city belongs to the nearest one (within 100 km)
				double nearest = 100;
				for (JsonNode c : s.catalog.path("cities")) {
					double km = distanceKm(lat, lon, c.path("latitude").asDouble(), c.path("longitude").asDouble());
					if (km < nearest) {
						nearest = km;
						me.cityId = c.path("city_id").asInt();
						me.city = c.path("name").asText();
					}
				}
			}
		}
		if (p.i("travel_city_id", 0) > 0) {
			JsonNode c = city(p.s("travel_city_id"), null);
			if (c != null) {
				return new double[] { c.path("latitude").asDouble(), c.path("longitude").asDouble() };
			}
		}
		if (lat != 0 || lon != 0) {
			return new double[] { lat, lon };
		}
		if (me != null && (me.lat != 0 || me.lon != 0)) {
			return new double[] { me.lat, me.lon };
		}
		return null;
	}

	private JsonNode city(String id, String name) {
		for (JsonNode c : s.catalog.path("cities")) {
			if (id != null && c.path("city_id").asText().equals(id.trim())) {
				return c;
			}
			if (name != null && !name.isEmpty() && (c.path("name").asText().startsWith(name)
					|| name.startsWith(c.path("name").asText()))) {
				return c;
			}
		}
		return null;
	}

	private String upload(Upload u, String folder) {
		return s.saveMedia(folder, u.name, u.data);
	}

	// ------------------------------------------------------------------------------------------------ shapes

	ObjectNode userInfo(User u, User viewer) {
		ObjectNode o = userLite(u, viewer);
		int fans = s.fansOf(u.id).size();
		int follows = s.follows.getOrDefault(u.id, new HashMap<>()).size();
		int friends = 0;
		for (Integer f : s.follows.getOrDefault(u.id, new HashMap<>()).keySet()) {
			if (s.follows(f, u.id)) {
				friends++;
			}
		}
		int liked = 0, beliked = 0;
		for (Like l : s.likes) {
			if (l.uid == u.id) {
				liked++;
			}
			if (owner(l.targetType, l.targetId) == u.id) {
				beliked++;
			}
		}
		int essays = 0;
		for (Essay e : s.essays.values()) {
			if (e.uid == u.id) {
				essays++;
			}
		}
		int collects = 0;
		for (String k : s.collects.keySet()) {
			if (k.startsWith(u.id + ":")) {
				collects++;
			}
		}
		o.put("introduction", u.introduction);
		o.put("fan_nums", fans);
		o.put("follower_nums", follows);
		o.put("friend_nums", friends);
		o.put("like_nums", liked);
		o.put("share_nums", essays);
		o.put("collection_nums", collects);
		o.put("beliked_nums", beliked);
		o.put("bg_img_mobile", u.bg);
		o.put("user_bg_image", u.bg);
		boolean self = viewer != null && viewer.id == u.id;
		o.put("mobile_num", self ? enc(u.phone) : "");
		o.put("mobile", self && u.phone != null ? u.phone.substring(u.phone.indexOf('-') + 1) : "");
		o.put("v_mobile", u.phone != null ? "1" : "0");
		o.put("birthday", u.birthday);
		o.put("city", u.city);
		o.put("city_id", u.cityId);
		o.put("last_city", u.city);
		o.put("last_time", (double) Math.max(u.posTime, u.created));
		o.put("last_time_str", timeText(Math.max(u.posTime, u.created)));
		o.put("device_name", u.deviceName);
		o.put("has_avatar", u.avatar.isEmpty() ? 0 : 1);
		o.put("is_uname_edit", u.nameEdited ? 0 : 1);
		o.put("event_isinvite", 0);
		o.put("followedType", o.path("followed").asText());
		o.put("is_attention", o.path("followed").asText());
		o.put("v_level", u.expertType);
		o.put("v_name", u.expertType > 0 ? "认证品酒师" : "");
		if (viewer != null && viewer.id != u.id && (viewer.lat != 0 || viewer.lon != 0) && (u.lat != 0 || u.lon != 0)) {
			o.put("distance", distanceText(distanceKm(viewer.lat, viewer.lon, u.lat, u.lon)));
		} else {
			o.put("distance", "");
		}
		return o;
	}

	/** The light user (likers, senders, members). */
	ObjectNode userLite(User u, User viewer) {
		ObjectNode o = Store.obj();
		o.put("user_id", u.id);
		o.put("user_name", u.name);
		o.put("user_avatar", u.avatar);
		o.put("gender", u.gender);
		o.put("age", u.birthday > 0 ? (int) ((Store.now() - u.birthday) / (365.25 * 86400L)) : 0);
		o.put("signature", u.signature);
		o.put("expert_type", u.expertType);
		o.put("fan_nums", s.fansOf(u.id).size());
		o.put("followed", viewer != null && s.follows(viewer.id, u.id) ? "1" : "0");
		o.put("befollowed", viewer != null && s.follows(u.id, viewer.id) ? "1" : "0");
		return o;
	}

	private ObjectNode lite(int uid, User viewer) {
		User u = s.users.get(uid);
		return u == null ? null : userLite(u, viewer);
	}

	private static String timeText(long sec) {
		long d = Store.now() - sec;
		if (d < 60) {
			return "刚刚";
		} else if (d < 3600) {
			return d / 60 + "分钟前";
		} else if (d < 86400) {
			return d / 3600 + "小时前";
		}
		return d / 86400 + "天前";
	}

	static ObjectNode image(String path) {
		ObjectNode o = Store.obj();
		o.put("image", path);
		o.put("thumb", path);
		return o;
	}

	static ObjectNode photo(Photo ph) {
		ObjectNode o = image(ph.image);
		o.put("photo_id", ph.id);
		// the app keeps its delete selection in status: a photo arrives unselected
		o.put("status", 0);
		return o;
	}

	ObjectNode baseItem(Wine w) {
		ObjectNode o = Store.obj();
		o.put("item_id", w.id);
		o.put("item_type", 2);
		o.put("item_name", w.name);
		o.put("item_des", w.des);
		o.set("item_image", Store.arr().add(image(w.image)));
		o.put("collection_id", 0);
		o.put("collection_name", "");
		o.put("status", 1);
		return o;
	}

	ObjectNode subject(Wine w, User viewer) {
		ObjectNode o = baseItem(w);
		String id = str(w.id);
		o.put("en_name", w.enName);
		o.put("category", w.category);
		o.put("price", w.price);
		o.put("price_range", w.priceL + "-" + w.priceH);
		o.put("price_h", w.priceH);
		o.put("price_l", w.priceL);
		o.put("price_h_u", "¥");
		o.put("price_l_u", "¥");
		o.put("like_num", s.likesOf(8, id).size());
		o.put("shop_nums", w.shops == null ? 0 : w.shops.size());
		o.put("is_like", viewer != null && s.like(8, id, viewer.id) != null ? 1 : 0);
		o.put("is_collect", viewer != null && s.collects.containsKey(viewer.id + ":" + w.id) ? 1 : 0);
		o.put("introduction_des", w.des);
		ArrayNode details = Store.arr();
		for (String d : w.detailImages) {
			details.add(image(d));
		}
		for (Photo ph : s.photos.values()) {
			if (ph.wineId.equals(id)) {
				details.add(image(ph.image));
			}
		}
		o.set("detail_images", details);
		o.put("carcode_location", w.carcodeLocation);
		o.set("refer_items", w.shops == null ? Store.arr() : w.shops.deepCopy());
		return o;
	}

	private Wine wine(String id) {
		Wine w = s.wines.get(p(id));
		if (w == null) {
			throw new Fail(BAD_INPUT, "酒款不存在");
		}
		return w;
	}

	ObjectNode comment(Comment c, User viewer) {
		ObjectNode o = Store.obj();
		o.put("comment_id", c.id);
		o.put("comment_content", c.content);
		o.put("comment_type", c.audio.isEmpty() ? "001" : "100");
		o.put("audio", c.audio);
		// event comments count in seconds, the others in milliseconds
		o.put("creation_date", str(c.targetType == 10 ? c.time / 1000 : c.time));
		o.set("user_info", lite(c.uid, viewer));
		if (c.toUid > 0) {
			o.set("to_user_info", lite(c.toUid, viewer));
		} else {
			o.putNull("to_user_info");
		}
		o.putNull("expert_video");
		return o;
	}

	private ArrayNode comments(int type, String id, User viewer, int max) {
		List<Comment> l = s.commentsOf(type, id);
		l.sort(Comparator.comparingInt((Comment c) -> c.id).reversed());
		ArrayNode a = Store.arr();
		for (Comment c : l) {
			if (max >= 0 && a.size() >= max) {
				break;
			}
			a.add(comment(c, viewer));
		}
		return a;
	}

	private ArrayNode likers(int type, String id, User viewer, int max) {
		ArrayNode a = Store.arr();
		for (Like l : s.likesOf(type, id)) {
			if (max >= 0 && a.size() >= max) {
				break;
			}
			ObjectNode u = lite(l.uid, viewer);
			if (u != null) {
				a.add(u);
			}
		}
		return a;
	}

	ObjectNode essay(Essay e, User viewer, int reviews, int likes) {
		ObjectNode o = Store.obj();
		String id = str(e.id);
		o.put("id", e.id);
		o.put("content", e.content);
		ArrayNode imgs = Store.arr();
		for (String i : e.images) {
			imgs.add(image(i));
		}
		o.set("images", imgs);
		o.put("creation_date", str(e.time));
		o.put("location", e.location);
		o.put("sentfrom", e.sentFrom);
		o.put("like_num", s.likesOf(2, id).size());
		o.set("like_users", likers(2, id, viewer, likes));
		o.put("review_num", s.commentsOf(2, id).size());
		o.set("reviews", comments(2, id, viewer, reviews));
		o.set("user_info", lite(e.uid, viewer));
		return o;
	}

	private Event event(String id) {
		Event e = s.events.get(p(id));
		if (e == null || e.deleted) {
			throw new Fail(EVENT_DELETED, "该聚会已被删除");
		}
		return e;
	}

	private Join joinOf(Event e, int uid) {
		for (Join j : s.joins.values()) {
			if (j.eventId == e.id && j.uid == uid) {
				return j;
			}
		}
		return null;
	}

	private List<Join> joinsOf(Event e) {
		List<Join> l = new ArrayList<>();
		for (Join j : s.joins.values()) {
			if (j.eventId == e.id) {
				l.add(j);
			}
		}
		return l;
	}

	ObjectNode eventDetail(Event e, User viewer) {
		ObjectNode o = Store.obj();
		o.put("id", str(e.id));
		o.put("type", e.type);
		o.put("subject", e.subject);
		o.put("descript", e.descript);
		o.put("address", e.address);
		o.put("address_short", e.address.length() > 12 ? e.address.substring(0, 12) : e.address);
		o.put("address_mark", e.addressMark);
		o.put("event_longitude", str(e.lon));
		o.put("event_latitude", str(e.lat));
		if (viewer != null && (viewer.lat != 0 || viewer.lon != 0)) {
			o.put("distance", distanceText(distanceKm(viewer.lat, viewer.lon, e.lat, e.lon)));
		} else {
			o.put("distance", "");
		}
		o.put("start_time", str(e.start));
		o.put("end_time", str(e.end));
		SimpleDateFormat f = new SimpleDateFormat("MM月dd日 HH:mm", Locale.CHINA);
		o.put("event_time", f.format(new Date(e.start)) + " - " + f.format(new Date(e.end)));
		o.put("payment_type", e.payment);
		o.put("bring_wine", e.bring);
		if (e.pics.isEmpty()) {
			o.putNull("cover_pic");
		} else {
			o.set("cover_pic", photo(e.pics.get(0)));
		}
		ArrayNode pics = Store.arr();
		for (Photo ph : e.pics) {
			pics.add(photo(ph));
		}
		o.set("pics", pics);
		User creator = s.users.get(e.creator);
		int isJoin = 0;
		if (viewer != null) {
			Join j = joinOf(e, viewer.id);
			isJoin = j == null ? 0 : j.status == 0 ? 1 : 2;
		}
		ObjectNode c = creator == null ? null : userInfo(creator, viewer);
		if (c != null && isJoin == 2) {
			c.put("mobile_num", enc(creator.phone));
		}
		o.set("creater", c);
		o.put("join_num", joinsOf(e).size());
		o.put("comment_num", s.commentsOf(10, str(e.id)).size());
		o.put("is_join", isJoin);
		o.put("status", e.status != 0 ? e.status : e.end > 0 && e.end < System.currentTimeMillis() ? 3 : 1);
		o.set("dp_info", e.dpInfo);
		return o;
	}

	ObjectNode join(Join j, User viewer) {
		ObjectNode o = Store.obj();
		o.put("id", j.id);
		User u = s.users.get(j.uid);
		o.set("user", u == null ? null : userInfo(u, viewer));
		o.put("content", j.content);
		ArrayNode wines = Store.arr();
		for (JoinWine w : j.wines) {
			ObjectNode x = Store.obj();
			x.put("id", w.id);
			x.put("name", w.name);
			x.put("description", w.description);
			if (w.image.isEmpty()) {
				x.putNull("pic");
			} else {
				ObjectNode pic = image(w.image);
				pic.put("photo_id", w.id);
				x.set("pic", pic);
			}
			wines.add(x);
		}
		o.set("wines", wines);
		o.put("status", j.status);
		o.put("open", j.open);
		Event e = s.events.get(j.eventId);
		int invitedNum = 0;
		if (e != null) {
			for (Integer inviter : e.invites.values()) {
				if (inviter == j.uid) {
					invitedNum++;
				}
			}
		}
		o.put("is_invited", e != null && e.invites.containsKey(j.uid) ? 1 : 0);
		o.put("invited_num", invitedNum);
		o.put("distance", u != null && e != null && (u.lat != 0 || u.lon != 0)
				? distanceText(distanceKm(u.lat, u.lon, e.lat, e.lon)) : "");
		return o;
	}

	ObjectNode collection(Collection c, User viewer) {
		ObjectNode o = Store.obj();
		o.put("id", c.id);
		o.put("collection_id", c.id);
		o.put("collection_name", c.name);
		o.put("collection_des", c.des);
		o.put("item_nums", c.items.size());
		o.put("image_num", 0);
		o.put("product_num", c.items.size());
		ArrayNode items = Store.arr();
		for (Integer i : c.items) {
			Wine w = s.wines.get(i);
			if (w != null) {
				ObjectNode b = baseItem(w);
				b.put("collection_id", c.id);
				b.put("collection_name", c.name);
				items.add(b);
			}
		}
		o.set("items", items);
		o.set("user_info", lite(c.uid, viewer));
		return o;
	}

	ObjectNode barcodeInfo(Scan sc) {
		ObjectNode o = Store.obj();
		o.put("barcode", sc.barcode);
		o.put("server_id", str(sc.id));
		o.put("des", sc.des);
		o.put("is_wine", sc.isWine);
		o.put("failed_status", sc.failedStatus);
		o.put("review_date", str(sc.time));
		o.put("frontImage", sc.front);
		o.put("backImage", sc.back);
		Wine w = s.wines.get(sc.wineId);
		o.put("thumb_image", w != null ? w.image : sc.front);
		o.put("is_have_back_image", sc.hasBack ? "1" : "0");
		o.put("audio", sc.audio);
		o.putNull("fi_failed_map");
		o.putNull("bi_failed_map");
		o.putNull("both_failed_map");
		return o;
	}

	/** The owner of a like/comment target (for counts and notices). */
	private int owner(int type, String id) {
		try {
			int n = Integer.parseInt(id.trim());
			switch (type) {
			case 1: {
				Collection c = s.collections.get(n);
				return c == null ? 0 : c.uid;
			}
			case 2: {
				Essay e = s.essays.get(n);
				return e == null ? 0 : e.uid;
			}
			case 9:
				return n;
			case 10: {
				Event e = s.events.get(n);
				return e == null ? 0 : e.creator;
			}
			default:
				return 0;
			}
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private String targetTitle(int type, String id) {
		try {
			int n = Integer.parseInt(id.trim());
			switch (type) {
			case 1: return s.collections.containsKey(n) ? s.collections.get(n).name : "";
			case 2: return s.essays.containsKey(n) ? s.essays.get(n).content : "";
			case 8: return s.wines.containsKey(n) ? s.wines.get(n).name : "";
			case 9: return s.users.containsKey(n) ? s.users.get(n).name : "";
			case 10: return s.events.containsKey(n) ? s.events.get(n).subject : "";
			default: return "";
			}
		} catch (NumberFormatException e) {
			return "";
		}
	}

	// ------------------------------------------------------------------------------------------------ account

	private ObjectNode registerCheck(P p) {
		String phone = dec(p.s("phone"));
		if (!phone.matches("\\d+-\\d{5,}")) {
			throw new Fail(BAD_INPUT, "手机号格式不正确");
		}
		User owner = s.userByPhone(phone);
		if ("2".equals(p.s("from"))) {
			User me = viewer(p);
			if (owner != null && (me == null || owner.id != me.id)) {
				throw new Fail("GB2900502", "该手机号已绑定其他账号");
			}
		} else if (owner != null) {
			throw new Fail("GB2900501", "该手机号已注册");
		}
		newCode(phone);
		return Store.obj();
	}

	private ObjectNode codeVerify(P p) {
		checkCode(dec(p.s("phone")), p.s("auth_code"));
		return Store.obj();
	}

	private ObjectNode registerSave(P p) {
		String phone = dec(p.s("phone"));
		checkCode(phone, p.s("auth_code"));
		if (s.userByPhone(phone) != null) {
			throw new Fail("GB2900501", "该手机号已注册");
		}
		String name = dec(p.s("username")).trim();
		String password = dec(p.s("password"));
		if (name.isEmpty() || password.isEmpty()) {
			throw new Fail(BAD_INPUT, "昵称和密码不能为空");
		}
		for (User u : s.users.values()) {
			if (u.name.equals(name)) {
				throw new Fail("GB2900504", "该昵称已被使用");
			}
		}
		User u = newUser(name);
		u.phone = phone;
		u.password = password;
		u.gender = p.i("gender", 2);
		for (Upload f : p.files("avatar")) {
			u.avatar = upload(f, "avatar");
		}
		s.smsCodes.remove(phone);
		return session(u);
	}

	private User newUser(String name) {
		User u = new User();
		u.id = s.nextId("user");
		u.name = name;
		u.created = Store.now();
		s.users.put(u.id, u);
		s.addAction(u.id, 6, 0, str(u.id), "");
		return u;
	}

	private ObjectNode login(P p) {
		String id = dec(p.s("login_id")).trim();
		String password = dec(p.s("password"));
		User found = s.userByPhone(id);
		if (found == null && !"1".equals(p.s("type"))) {
			for (User u : s.users.values()) {
				if (u.name.equals(id)) {
					found = u;
				}
			}
		}
		if (found == null || found.password == null || !found.password.equals(password)) {
			throw new Fail("GB2900503", "账号或密码错误");
		}
		return session(found);
	}

	private ObjectNode thirdPartyLogin(P p) {
		String openId = p.s("open_id");
		if (openId.isEmpty()) {
			throw new Fail(BAD_INPUT, "授权失败");
		}
		String key = p.s("type") + ":" + openId;
		Integer uid = s.thirdParty.get(key);
		User u = uid == null ? null : s.users.get(uid);
		if (u == null) {
			String[] names = { "", "微信用户", "微博用户", "QQ用户" };
			int t = p.i("type", 1);
			u = newUser((t >= 1 && t <= 3 ? names[t] : "用户") + openId.substring(0, Math.min(6, openId.length())));
			s.thirdParty.put(key, u.id);
		}
		return session(u);
	}

	private ObjectNode resetCheck(P p) {
		String phone = dec(p.s("phone"));
		if (s.userByPhone(phone) == null) {
			throw new Fail("GB2900505", "该手机号未注册");
		}
		newCode(phone);
		return Store.obj();
	}

	private ObjectNode reset(P p) {
		String phone = dec(p.s("phone"));
		User u = s.userByPhone(phone);
		if (u == null) {
			throw new Fail("GB2900505", "该手机号未注册");
		}
		checkCode(phone, p.s("auth_code"));
		String pw = dec(p.s("new_pswd"));
		if (pw.isEmpty()) {
			throw new Fail(BAD_INPUT, "密码不能为空");
		}
		u.password = pw;
		s.smsCodes.remove(phone);
		return session(u);
	}

	private ObjectNode logout(P p) {
		me(p);
		s.tokens.remove(p.s("token"));
		return Store.obj();
	}

	private ObjectNode infoSave(P p) {
		User u = me(p);
		// AccountSetting sends the number SignupSSActivity has just bound again with its used code.
		if (p.has("phone") && !dec(p.s("phone")).equals(u.phone)) {
			String phone = dec(p.s("phone"));
			checkCode(phone, p.s("auth_code"));
			User other = s.userByPhone(phone);
			if (other != null && other.id != u.id) {
				throw new Fail("GB2900502", "该手机号已绑定其他账号");
			}
			u.phone = phone;
			s.smsCodes.remove(phone);
		}
		if (p.has("birthday")) {
			u.birthday = p.l("birthday", u.birthday);
		}
		if (p.has("address")) {
			JsonNode c = city(p.s("address"), p.s("address"));
			if (c != null) {
				u.cityId = c.path("city_id").asInt();
				u.city = c.path("name").asText();
			}
		}
		if (p.has("username")) {
			String name = p.s("username").trim();
			for (User o : s.users.values()) {
				if (o.id != u.id && o.name.equals(name)) {
					throw new Fail("GB2900504", "该昵称已被使用");
				}
			}
			u.name = name;
			u.nameEdited = true;
		}
		if (p.m.containsKey("signature")) {
			u.signature = p.s("signature");
		}
		if (p.has("gender")) {
			u.gender = p.i("gender", u.gender);
		}
		ArrayNode names = Store.arr();
		for (Upload f : p.files("avatar")) {
			u.avatar = upload(f, "avatar");
			names.add(Store.obj().put("product_photo", u.avatar));
		}
		ObjectNode o = Store.obj();
		o.set("user_info", userInfo(u, u));
		o.set("image_names", names);
		return o;
	}

	private ObjectNode profileSet(P p) {
		User u = me(p);
		ArrayNode names = Store.arr();
		for (Upload f : p.files(null)) {
			u.bg = upload(f, "bg");
			names.add(Store.obj().put("user_setting_bg", u.bg));
		}
		if (names.size() == 0) {
			throw new Fail(BAD_INPUT, "没有收到图片");
		}
		return Store.obj().set("image_names", names);
	}

	// ------------------------------------------------------------------------------------------------ profile

	private ObjectNode userInfoAnswer(P p, String key, String uid) {
		User viewer = viewer(p);
		User u = uid.isEmpty() || "0".equals(uid) ? me(p) : user(uid);
		if (viewer != null && viewer.id != u.id) {
			s.visits.add(new long[] { viewer.id, u.id, Store.now() });
		}
		return Store.obj().set(key, userInfo(u, viewer));
	}

	private ObjectNode userCount(P p) {
		User u = p.has("uid") && !"0".equals(p.s("uid")) ? user(p.s("uid")) : me(p);
		ObjectNode info = userInfo(u, u);
		int photos = 0;
		for (Photo ph : s.photos.values()) {
			if (ph.uid == u.id && ph.wineId.isEmpty()) {
				photos++;
			}
		}
		int cols = 0;
		for (Collection c : s.collections.values()) {
			if (c.uid == u.id) {
				cols++;
			}
		}
		ObjectNode c = Store.obj();
		c.put("count_share", info.path("share_nums").asInt());
		c.put("count_like", info.path("like_nums").asInt());
		c.put("count_photo", photos);
		c.put("count_link_user", info.path("friend_nums").asInt());
		c.put("count_collection", cols + info.path("collection_nums").asInt());
		c.put("count_fans", info.path("fan_nums").asInt());
		c.put("count_follow", info.path("follower_nums").asInt());
		return Store.obj().set("user_count", c);
	}

	private long seen(User u, String list) {
		return u.seen.getOrDefault(list, 0L);
	}

	private int unreadPms(User u) {
		int n = 0;
		for (Pm m : s.pms) {
			if (m.to == u.id && !m.read && !m.hiddenTo) {
				n++;
			}
		}
		return n;
	}

	private List<Notice> notices(User u, int cls) {
		List<Notice> l = new ArrayList<>();
		for (Notice n : s.notices) {
			if (n.to == u.id && n.cls == cls) {
				l.add(n);
			}
		}
		return l;
	}

	private int newer(List<Notice> l, long since) {
		int n = 0;
		for (Notice x : l) {
			if (x.time > since) {
				n++;
			}
		}
		return n;
	}

	private ObjectNode countPrivate(P p) {
		User u = me(p);
		ObjectNode c = Store.obj();
		c.put("new_msg", unreadPms(u));
		int scans = 0;
		for (Scan sc : s.scans.values()) {
			if (sc.uid == u.id && sc.time > seen(u, "scan")) {
				scans++;
			}
		}
		c.put("new_scan", scans);
		Set<Long> visitors = new LinkedHashSet<>();
		for (long[] v : s.visits) {
			if (v[1] == u.id && v[2] > seen(u, "visitor")) {
				visitors.add(v[0]);
			}
		}
		c.put("new_visitor", visitors.size());
		int fans = 0;
		for (Map.Entry<Integer, Map<Integer, Long>> e : s.follows.entrySet()) {
			Long t = e.getValue().get(u.id);
			if (t != null && t > seen(u, "fans")) {
				fans++;
			}
		}
		c.put("new_follow", fans);
		c.put("new_action_friend", newFeed(u));
		c.put("new_about_me", newer(notices(u, 1), seen(u, "hint1")));
		List<Notice> mine = notices(u, 100), other = notices(u, 101);
		c.put("count_event_me", newer(mine, seen(u, "hint100")));
		c.put("count_event_other", newer(other, seen(u, "hint101")));
		Notice last = null;
		for (Notice n : s.notices) {
			if (n.to == u.id && (n.cls == 100 || n.cls == 101)) {
				last = n;
			}
		}
		c.set("event_send_lastuser", last == null ? null : userInfo(s.users.get(last.from), u));
		return Store.obj().set("count_private", c);
	}

	private int newFeed(User u) {
		int n = 0;
		for (Action a : s.actions) {
			if (a.uid != u.id && s.follows(u.id, a.uid) && a.time / 1000 > seen(u, "feed")) {
				n++;
			}
		}
		return n;
	}

	private ObjectNode baseInfoNode(User u) {
		ObjectNode o = Store.obj();
		if (u == null) {
			o.put("my_msg_nums", 0);
			o.put("all_msg_nums", 0);
			o.put("unread_msg_nums", 0);
			o.putNull("my_msg_last_userinfo");
			return o;
		}
		List<Notice> l = notices(u, 1);
		o.put("my_msg_nums", newer(l, seen(u, "hint1")));
		o.put("all_msg_nums", l.size());
		o.put("unread_msg_nums", unreadPms(u));
		o.set("my_msg_last_userinfo", l.isEmpty() ? null : lite(l.get(l.size() - 1).from, u));
		return o;
	}

	private ObjectNode baseInfo(P p) {
		return baseInfoNode(me(p));
	}

	private ObjectNode actionCount(P p) {
		User u = me(p);
		ObjectNode c = Store.obj();
		int all = 0, friend = 0, my = 0, city = 0, male = 0, female = 0;
		for (Action a : s.actions) {
			if (a.time / 1000 <= seen(u, "feed") || a.uid == u.id) {
				if (a.uid == u.id) {
					my++;
				}
				continue;
			}
			User w = s.users.get(a.uid);
			all++;
			if (s.follows(u.id, a.uid)) {
				friend++;
			}
			if (w != null && w.cityId != 0 && w.cityId == u.cityId) {
				city++;
			}
			if (w != null && w.gender == 0) {
				male++;
			}
			if (w != null && w.gender == 1) {
				female++;
			}
		}
		c.put("count_all", all);
		c.put("count_friend", friend);
		c.put("count_my", my);
		c.put("count_city", city);
		c.put("count_male", male);
		c.put("count_female", female);
		c.put("sum", all);
		return Store.obj().set("countinfo", c);
	}

	// ------------------------------------------------------------------------------------------------ photos, essays

	private ObjectNode photoList(P p) {
		User u = p.has("uid") && !"0".equals(p.s("uid")) ? user(p.s("uid")) : me(p);
		long cursor = p.l("photo_id", 0);
		boolean newerOnly = p.i("action_direction", 1) == 2 && cursor > 0;
		List<Photo> l = new ArrayList<>();
		for (Photo ph : s.photos.values()) {
			if (ph.uid == u.id && ph.wineId.isEmpty()
					&& (cursor == 0 || (newerOnly ? ph.id > cursor : ph.id < cursor))) {
				l.add(ph);
			}
		}
		l.sort(Comparator.comparingInt((Photo ph) -> ph.id).reversed());
		ArrayNode a = Store.arr();
		for (Photo ph : page(l, 0, p.i("get_num", 30))) {
			a.add(photo(ph));
		}
		return Store.obj().set("photolist", a);
	}

	private ObjectNode sendPhoto(P p) {
		User u = me(p);
		ArrayNode a = Store.arr();
		for (Upload f : p.files(null)) {
			Photo ph = new Photo();
			ph.id = s.nextId("photo");
			ph.uid = u.id;
			ph.image = upload(f, "photo");
			ph.time = Store.now();
			s.photos.put(ph.id, ph);
			ObjectNode x = Store.obj();
			x.put("photo_jpg", f.name);
			x.set("photoinfo", photo(ph));
			a.add(x);
		}
		if (a.size() == 0) {
			throw new Fail(BAD_INPUT, "没有收到照片");
		}
		return Store.obj().set("photolist", a);
	}

	private ObjectNode essayList(P p) {
		User viewer = viewer(p);
		User u = p.has("user_id") && !"0".equals(p.s("user_id")) ? user(p.s("user_id")) : me(p);
		long cursor = p.l("essay_id", 0);
		boolean newerOnly = p.i("action_direction", 2) == 2 && cursor > 0 && "1".equals(p.s("order_type"));
		List<Essay> l = new ArrayList<>();
		for (Essay e : s.essays.values()) {
			// open 1 (PostEssayVisibilityActivity's "friends"): only the author and mutual followers see it
			if (e.open == 1 && (viewer == null || viewer.id != e.uid
					&& !(s.follows(viewer.id, e.uid) && s.follows(e.uid, viewer.id)))) {
				continue;
			}
			if (e.uid == u.id && (cursor == 0 || (newerOnly ? e.id > cursor : e.id < cursor))) {
				l.add(e);
			}
		}
		l.sort(Comparator.comparingInt((Essay e) -> e.id).reversed());
		ArrayNode a = Store.arr();
		for (Essay e : page(l, 0, p.i("get_num", 20))) {
			a.add(essay(e, viewer, p.i("review_nums", 5), p.i("like_nums", 10)));
		}
		return Store.obj().set("essaylist", a);
	}

	private ObjectNode sendEssay(P p) {
		User u = me(p);
		Essay e = new Essay();
		e.id = s.nextId("essay");
		e.uid = u.id;
		e.content = p.s("content");
		e.open = p.i("open", 0);
		e.location = p.s("location");
		e.time = Store.now();
		for (Upload f : p.files(null)) {
			e.images.add(upload(f, "essay"));
		}
		if (e.content.trim().isEmpty() && e.images.isEmpty()) {
			throw new Fail(BAD_INPUT, "内容不能为空");
		}
		s.essays.put(e.id, e);
		Action a = s.addAction(u.id, 1, 3, str(e.id), e.content);
		a.location = e.location;
		return Store.obj();
	}

	// ------------------------------------------------------------------------------------------------ social graph

	private void follow(User me, User other, boolean on) {
		if (me.id == other.id) {
			throw new Fail(BAD_INPUT, "不能关注自己");
		}
		Map<Integer, Long> m = s.follows.computeIfAbsent(me.id, k -> new LinkedHashMap<>());
		if (on && !m.containsKey(other.id)) {
			m.put(other.id, Store.now());
			s.notice(other.id, me.id, 3, 1, 9, str(other.id), other.name, me.name + " 关注了你");
			s.addAction(me.id, 3, 1, str(other.id), "");
		} else if (!on) {
			m.remove(other.id);
		}
	}

	private ObjectNode followUser(P p) {
		User me = me(p);
		User other = user(p.s("user_id"));
		follow(me, other, p.i("action_type", 3) != 4);
		return Store.obj();
	}

	private ObjectNode followMany(P p) {
		User me = me(p);
		for (String id : p.s("follow_uid_list").split(",")) {
			if (!id.trim().isEmpty() && !id.trim().equals(str(me.id))) {
				follow(me, user(id), true);
			}
		}
		return Store.obj();
	}

	/** Users with a time, newest first, paged by the time_new/time_old cursors. */
	private ArrayNode timedUsers(Map<Integer, Long> byUser, P p, User viewer, String timeKey) {
		List<Map.Entry<Integer, Long>> l = new ArrayList<>(byUser.entrySet());
		l.sort((a, b) -> Long.compare(b.getValue(), a.getValue()));
		long tNew = p.l("time_new", 0), tOld = p.l("time_old", 0);
		boolean refresh = p.i("action_direction", 1) == 2;
		ArrayNode a = Store.arr();
		int num = p.i("get_num", 20);
		for (Map.Entry<Integer, Long> e : l) {
			if (refresh ? tNew > 0 && e.getValue() <= tNew : tOld > 0 && e.getValue() >= tOld) {
				continue;
			}
			User u = s.users.get(e.getKey());
			if (u == null) {
				continue;
			}
			ObjectNode o = userInfo(u, viewer);
			o.put(timeKey, str(e.getValue()));
			o.put("last_time", (double) e.getValue());
			o.put("last_time_str", timeText(e.getValue()));
			a.add(o);
			if (a.size() >= num) {
				break;
			}
		}
		return a;
	}

	private ObjectNode followList(P p) {
		User viewer = viewer(p);
		User u = p.has("uid") && !"0".equals(p.s("uid")) ? user(p.s("uid")) : me(p);
		// the people who follow uid ("关注我的用户"), with the time each followed
		Map<Integer, Long> fans = new HashMap<>();
		for (Map.Entry<Integer, Map<Integer, Long>> e : s.follows.entrySet()) {
			if (e.getValue().containsKey(u.id)) {
				fans.put(e.getKey(), e.getValue().get(u.id));
			}
		}
		if (viewer != null && viewer.id == u.id) {
			viewer.seen.put("fans", Store.now());
		}
		return Store.obj().set("data", timedUsers(fans, p, viewer, "last_time_follow"));
	}

	private ObjectNode visitorList(P p) {
		User viewer = viewer(p);
		User u = p.has("uid") && !"0".equals(p.s("uid")) ? user(p.s("uid")) : me(p);
		Map<Integer, Long> last = new HashMap<>();
		for (long[] v : s.visits) {
			if (v[1] == u.id) {
				last.merge((int) v[0], v[2], Math::max);
			}
		}
		if (viewer != null && viewer.id == u.id) {
			viewer.seen.put("visitor", Store.now());
		}
		return Store.obj().set("data", timedUsers(last, p, viewer, "last_time_visit"));
	}

	private List<Integer> members(User u, String type) {
		List<Integer> follows = new ArrayList<>(s.follows.getOrDefault(u.id, new HashMap<>()).keySet());
		List<Integer> fans = s.fansOf(u.id);
		if ("fans".equals(type)) {
			return fans;
		} else if ("friends".equals(type)) {
			follows.retainAll(fans);
		}
		return follows;
	}

	private ObjectNode memberList(P p) {
		User viewer = viewer(p);
		User u = p.has("user_id") && !"0".equals(p.s("user_id")) ? user(p.s("user_id")) : me(p);
		if (viewer != null && viewer.id == u.id && "fans".equals(p.s("member_type"))) {
			viewer.seen.put("fans", Store.now());
		}
		ArrayNode a = Store.arr();
		for (Integer id : page(members(u, p.s("member_type")), p.i("begin_index", 0), p.i("page_num", 20))) {
			a.add(userInfo(s.users.get(id), viewer == null ? u : viewer)); // no token: relative to the list's owner
		}
		return Store.obj().set("members", a);
	}

	private ObjectNode friendList(P p) {
		User me = me(p);
		Set<Integer> ids = new LinkedHashSet<>();
		if (!"0".equals(p.s("get_follow"))) {
			ids.addAll(s.follows.getOrDefault(me.id, new HashMap<>()).keySet());
		}
		if (!"0".equals(p.s("get_fans"))) {
			ids.addAll(s.fansOf(me.id));
		}
		Event e = null;
		if (p.has("event_isinvite")) {
			try {
				e = s.events.get(Integer.parseInt(p.s("event_isinvite").trim()));
			} catch (NumberFormatException ex) {
				// no event
			}
		}
		ArrayNode a = Store.arr();
		for (Integer id : page(new ArrayList<>(ids), p.i("old_data_count", 0), p.i("get_num", 20))) {
			ObjectNode o = userInfo(s.users.get(id), me);
			o.put("event_isinvite", e != null && (e.invites.containsKey(id) || joinOf(e, id) != null) ? 1 : 0);
			a.add(o);
		}
		return Store.obj().set("user_list", a);
	}

	private ObjectNode nearby(P p, boolean common) {
		User me = viewer(p);
		double[] pos = position(p, me);
		List<User> l = new ArrayList<>();
		Set<Integer> related = null;
		if (common) {
			User f = user(p.s("fid"));
			related = new LinkedHashSet<>(s.follows.getOrDefault(f.id, new HashMap<>()).keySet());
			related.addAll(s.fansOf(f.id));
			related.remove(f.id);
		}
		int gender = p.i("gender", 0), photo = p.i("exist_photo", 0);
		for (User u : s.users.values()) {
			if (me != null && u.id == me.id) {
				continue;
			}
			if (related != null ? !related.contains(u.id) : u.lat == 0 && u.lon == 0) {
				continue;
			}
			if (gender == 1 && u.gender != 0 || gender == 2 && u.gender != 1) {
				continue;
			}
			if (photo == 1 && u.avatar.isEmpty() || photo == -1 && !u.avatar.isEmpty()) {
				continue;
			}
			if ("0".equals(u.options.get("5"))) {
				continue; // offline mode: not shown to others
			}
			l.add(u);
		}
		if (pos != null) {
			final double lat = pos[0], lon = pos[1];
			l.sort(Comparator.comparingDouble((User u) -> distanceKm(lat, lon, u.lat, u.lon)));
		}
		ArrayNode arr = Store.arr();
		boolean mini = "1".equals(p.s("get_minidata"));
		for (User u : page(l, p.i("get_count", 0), p.i("get_num", 20))) {
			ObjectNode info = userInfo(u, me);
			if (pos != null && (u.lat != 0 || u.lon != 0)) {
				info.put("distance", distanceText(distanceKm(pos[0], pos[1], u.lat, u.lon)));
			}
			if (mini) {
				arr.add(info);
				continue;
			}
			ArrayNode sArr = Store.arr();
			Event last = null;
			for (Event e : s.events.values()) {
				if (!e.deleted && e.creator == u.id) {
					last = e;
				}
			}
			if (last != null) {
				ObjectNode x = Store.obj();
				x.put("type", 1);
				x.put("obj", eventDetail(last, me).toString());
				x.put("body", last.subject);
				sArr.add(x);
			}
			Essay essay = null;
			for (Essay e : s.essays.values()) {
				if (e.uid == u.id) {
					essay = e;
				}
			}
			if (essay != null) {
				ObjectNode x = Store.obj();
				x.put("type", 2);
				x.put("obj", Store.obj().put("title", essay.content).toString());
				x.put("body", essay.content);
				sArr.add(x);
			}
			ObjectNode data = Store.obj();
			data.set("user", info);
			data.set("s_arr", sArr);
			data.putNull("w_s");
			ObjectNode n = Store.obj();
			n.put("n_type", 1);
			n.set("n_data", data);
			arr.add(n);
		}
		ObjectNode list = Store.obj();
		list.put("d_total", l.size());
		list.set("d_arr", arr);
		return Store.obj().set("data_list", list);
	}

	private ObjectNode cityUsers(P p) {
		User me = viewer(p);
		JsonNode c = city(p.has("city_id") ? p.s("city_id") : null, p.s("city_name"));
		List<User> l = new ArrayList<>();
		for (User u : s.users.values()) {
			boolean inCity = c != null ? u.cityId == c.path("city_id").asInt()
					|| (!u.city.isEmpty() && u.city.equals(c.path("name").asText()))
					: !p.s("city_name").isEmpty() && u.city.startsWith(p.s("city_name"));
			if (inCity && (me == null || u.id != me.id)) {
				l.add(u);
			}
		}
		ArrayNode a = Store.arr();
		// page_index counts the users already loaded
		for (User u : page(l, p.i("page_index", 0), p.i("page_size", 20))) {
			a.add(userInfo(u, me));
		}
		return Store.obj().set("userlist", a);
	}

	private ArrayNode adList(String type) {
		JsonNode ads = s.catalog.path("ads");
		JsonNode l = ads.get(type);
		if (l == null && type.contains("-")) {
			l = ads.get(type.substring(0, type.indexOf('-')));
		}
		ArrayNode a = Store.arr();
		if (l != null) {
			for (JsonNode ad : l) {
				ObjectNode x = Store.obj();
				x.put("ad_image", ad.path("ad_image").asText());
				x.put("ad_info", ad.path("ad_info").asText());
				x.put("ad_type", ad.path("ad_type").asText("1"));
				a.add(x);
			}
		}
		return a;
	}

	/** Recommendations per slot: p1/p2 hold one head entry (a user, else a wine), p3/p4 a page of users. */
	private ObjectNode recommendations(P p) {
		User me = viewer(p);
		int offset = p.i("feedback", 0);
		int size = p.i("size", 10);
		List<User> l = new ArrayList<>();
		for (User u : s.users.values()) {
			if (me == null || (u.id != me.id && !s.follows(me.id, u.id))) {
				l.add(u);
			}
		}
		l.sort(Comparator.comparingInt((User u) -> -s.fansOf(u.id).size()));
		if (offset >= l.size()) {
			offset = 0; // the next batch starts over
		}
		ArrayNode head = Store.arr();
		if (!l.isEmpty()) {
			head.add(Store.obj().put("type", "user").set("user", userInfo(l.get(0), me)));
		} else if (!s.wines.isEmpty()) {
			List<Wine> wines = new ArrayList<>(s.wines.values());
			wines.sort(Comparator.comparingInt((Wine w) -> -s.likesOf(8, str(w.id)).size()));
			head.add(Store.obj().put("type", "subject").set("subject", subject(wines.get(0), me)));
		}
		ArrayNode list = Store.arr();
		for (User u : page(l, offset, size)) {
			list.add(Store.obj().put("type", "user").set("user", userInfo(u, me)));
		}
		List<String> flags = java.util.Arrays.asList(p.s("flag").isEmpty() ? new String[] { "p1" } : p.s("flag").split(","));
		ObjectNode data = Store.obj();
		for (String f : new String[] { "p1", "p2", "p3", "p4" }) {
			boolean asked = flags.contains(f);
			data.set(f, !asked ? Store.arr() : f.equals("p1") || f.equals("p2") ? head.deepCopy() : list.deepCopy());
		}
		data.put("feedback", str(offset + size));
		return Store.obj().set("data", data);
	}

	private ArrayNode matchContacts(JsonNode contacts, User me, long since) {
		ArrayNode a = Store.arr();
		for (JsonNode c : contacts) {
			String phone = dec(c.path("mobile").asText());
			String digits = phone.replaceAll("[^0-9]", "");
			if (digits.length() > 11) {
				digits = digits.substring(digits.length() - 11);
			}
			me.addressBook.put(c.path("id").asText(), digits);
			User u = digits.isEmpty() ? null : s.userByPhone(digits);
			if (u == null || u.id == me.id || u.created <= since) {
				continue;
			}
			ObjectNode x = Store.obj();
			x.put("id", c.path("id").asText());
			x.set("user", userInfo(u, me));
			a.add(x);
		}
		return a;
	}

	private ObjectNode checkMobiles(P p) {
		User me = me(p);
		ObjectNode o = Store.obj();
		o.set("data_list", matchContacts(p.json("mobiles"), me, 0));
		o.put("time_last", str(Store.now()));
		return o;
	}

	private ObjectNode friendNew(P p) {
		User me = me(p);
		long since = p.l("time_last", 0);
		ArrayNode a = matchContacts(p.json("m_add"), me, since);
		for (JsonNode x : matchContacts(p.json("m_up"), me, since)) {
			a.add(x);
		}
		for (JsonNode c : p.json("m_del")) {
			me.addressBook.remove(c.path("id").asText());
		}
		ObjectNode o = Store.obj();
		o.set("data_list", a);
		o.put("time_last", str(Store.now()));
		return o;
	}

	// ------------------------------------------------------------------------------------------------ messages

	private boolean visibleTo(Pm m, int uid) {
		return m.from == uid && !m.hiddenFrom || m.to == uid && !m.hiddenTo;
	}

	private ObjectNode pmLinks(P p) {
		User me = me(p);
		Map<Integer, Pm> last = new LinkedHashMap<>();
		Map<Integer, Integer> unread = new HashMap<>();
		Pm lastEvent = null;
		int eventUnread = 0;
		for (Pm m : s.pms) {
			if (!visibleTo(m, me.id)) {
				continue;
			}
			if (m.msgType == 3) {
				if (m.to == me.id) {
					lastEvent = m;
					eventUnread += m.read ? 0 : 1;
				}
				continue;
			}
			int partner = m.from == me.id ? m.to : m.from;
			last.put(partner, m);
			if (m.to == me.id && !m.read) {
				unread.merge(partner, 1, Integer::sum);
			}
		}
		List<ObjectNode> rows = new ArrayList<>();
		for (Map.Entry<Integer, Pm> e : last.entrySet()) {
			Pm m = e.getValue();
			ObjectNode row = Store.obj();
			row.put("id", str(e.getKey()));
			row.put("create_time", m.time);
			row.put("list_type", 0);
			row.put("list_unreadnum", unread.getOrDefault(e.getKey(), 0));
			ObjectNode obj = Store.obj();
			obj.set("user", s.users.containsKey(e.getKey()) ? userInfo(s.users.get(e.getKey()), me) : null);
			obj.put("content", pmText(m));
			obj.put("create_time", m.time);
			obj.put("type", m.msgType);
			row.set("list_obj", obj);
			rows.add(row);
		}
		if (lastEvent != null) {
			ObjectNode row = Store.obj();
			row.put("id", "0");
			row.put("create_time", lastEvent.time);
			row.put("list_type", 3);
			row.put("list_unreadnum", eventUnread);
			ObjectNode obj = Store.obj();
			obj.set("user", s.users.containsKey(lastEvent.from) ? userInfo(s.users.get(lastEvent.from), me) : null);
			obj.put("content", lastEvent.content);
			obj.put("create_time", lastEvent.time);
			obj.put("type", 3);
			row.set("list_obj", obj);
			rows.add(row);
		}
		rows.sort((a, b) -> Long.compare(b.path("create_time").asLong(), a.path("create_time").asLong()));
		long big = p.l("time_big", 0), small = p.l("time_small", 0);
		boolean refresh = p.i("get_direction", 2) == 2;
		ArrayNode a = Store.arr();
		for (ObjectNode r : rows) {
			long t = r.path("create_time").asLong();
			if (refresh ? big > 0 && t <= big : small > 0 && t >= small) {
				continue;
			}
			a.add(r);
			if (a.size() >= p.i("get_num", 20)) {
				break;
			}
		}
		return Store.obj().set("messages", a);
	}

	private static String pmText(Pm m) {
		if (!m.content.isEmpty()) {
			return m.content;
		}
		switch (m.msgType) {
		case 1001: return "提醒你上传照片";
		case 1002: return "提醒你添加收藏";
		case 1003: return "提醒你分享随笔";
		case 2001: return "向你打了个招呼";
		default: return "";
		}
	}

	ObjectNode pm(Pm m, User viewer) {
		ObjectNode o = Store.obj();
		o.put("id", str(m.id));
		o.set("sender", lite(m.from, viewer));
		o.set("receiver", lite(m.to, viewer));
		o.put("content", pmText(m));
		o.put("creation_date", m.time);
		o.put("read", m.read ? 1 : 0);
		o.put("exp_type", m.msgType);
		Event e = s.events.get(m.eventId);
		o.set("exp_data", e == null ? null : eventDetail(e, viewer));
		return o;
	}

	private ObjectNode pmDialogue(P p) {
		User me = me(p);
		long big = p.l("id_big", 0), small = p.l("id_small", 0);
		boolean refresh = p.i("get_direction", 2) == 2;
		int num = p.i("get_num", 20);
		boolean events = p.i("msg_type", 0) == 3;
		int fid = p.i("fid", 0);
		List<Pm> l = new ArrayList<>();
		for (Pm m : s.pms) {
			if (!visibleTo(m, me.id) || (m.msgType == 3) != events) {
				continue;
			}
			if (events ? m.to != me.id || (p.has("event_id") && !"0".equals(p.s("event_id"))
					&& m.eventId != p.i("event_id", 0)) : !(m.from == me.id && m.to == fid || m.from == fid && m.to == me.id)) {
				continue;
			}
			if (refresh ? big > 0 && m.id <= big : small > 0 && m.id >= small) {
				continue;
			}
			l.add(m);
		}
		// the newest page below the cursor, shown oldest first
		List<Pm> pageL = l.size() > num ? (refresh && big > 0 ? l.subList(0, num) : l.subList(l.size() - num, l.size())) : l;
		ArrayNode a = Store.arr();
		for (Pm m : pageL) {
			if (events) {
				ObjectNode o = Store.obj();
				o.put("id", str(m.id));
				o.set("sender", s.users.containsKey(m.from) ? userInfo(s.users.get(m.from), me) : null);
				o.put("descript", m.content);
				Event e = s.events.get(m.eventId);
				o.set("function", e == null ? null : eventDetail(e, me));
				o.put("creation_date", m.time);
				o.put("unreadnum", m.read ? 0 : 1);
				a.add(o);
			} else {
				a.add(pm(m, me));
			}
			if (m.to == me.id) {
				m.read = true;
			}
		}
		return Store.obj().set("pm_list_dialogue", a);
	}

	private ObjectNode sendPm(P p) {
		User me = me(p);
		User to = user(p.s("fid"));
		if (to.id == me.id) {
			throw new Fail(BAD_INPUT, "不能给自己发私信");
		}
		Pm m = new Pm();
		m.id = s.nextId("pm");
		m.from = me.id;
		m.to = to.id;
		m.content = p.s("content");
		m.msgType = p.i("msg_type", 0);
		m.time = Store.now();
		if (m.content.trim().isEmpty() && m.msgType == 0) {
			throw new Fail(BAD_INPUT, "内容不能为空");
		}
		s.pms.add(m);
		long big = p.l("big_id", 0);
		ArrayNode a = Store.arr();
		for (Pm x : s.pms) {
			if (x.id > big && x.msgType != 3 && visibleTo(x, me.id)
					&& (x.from == me.id && x.to == to.id || x.from == to.id && x.to == me.id)) {
				a.add(pm(x, me));
			}
		}
		return Store.obj().set("pm_list", a);
	}

	private ObjectNode myMessages(P p) {
		User me = me(p);
		List<Pm> l = new ArrayList<>();
		for (Pm m : s.pms) {
			if (visibleTo(m, me.id) && m.msgType != 3) {
				l.add(0, m);
			}
		}
		ArrayNode a = Store.arr();
		for (Pm m : page(l, p.i("begin_index", 0), p.i("page_num", 20))) {
			ObjectNode o = Store.obj();
			o.set("sender", lite(m.from, me));
			o.set("receiver", lite(m.to, me));
			o.put("content", pmText(m));
			o.put("creation_date", m.time);
			a.add(o);
		}
		return Store.obj().set("messages", a);
	}

	private ObjectNode hintList(P p) {
		User me = me(p);
		int cls = p.i("get_class", 1);
		long tNew = p.l("time_new", 0), tOld = p.l("time_old", 0);
		boolean refresh = p.i("action_direction", 2) == 2;
		List<Notice> l = notices(me, cls);
		ArrayNode a = Store.arr();
		for (int i = l.size() - 1; i >= 0; i--) {
			Notice n = l.get(i);
			if (refresh ? tNew > 0 && n.time <= tNew : tOld > 0 && n.time >= tOld) {
				continue;
			}
			ObjectNode o = Store.obj();
			o.put("id", str(n.id));
			o.put("send_type", n.sendType);
			o.set("send_user", s.users.containsKey(n.from) ? userInfo(s.users.get(n.from), me) : null);
			o.put("send_description", n.desc);
			o.put("send_time", str(n.time));
			// as data_detail reads it: 11 collection, 12 essay, 13 user, 100 party, 2 wine
			o.put("target_type", n.targetType == 1 ? 11 : n.targetType == 2 ? 12 : n.targetType == 9 ? 13
					: n.targetType == 10 ? 100 : n.targetType == 8 ? 2 : n.targetType);
			o.put("target_id", n.targetId);
			o.put("target_title", n.title);
			o.put("target_img", n.img);
			o.put("target_description", n.desc);
			if (n.targetType == 10 && s.events.containsKey(Integer.parseInt(n.targetId))) {
				o.set("target_data", eventDetail(s.events.get(Integer.parseInt(n.targetId)), me));
			} else {
				o.putNull("target_data");
			}
			a.add(o);
			if (a.size() >= p.i("get_num", 20)) {
				break;
			}
		}
		me.seen.put("hint" + cls, Store.now());
		return Store.obj().set("data", a);
	}

	private ObjectNode delDatas(P p) {
		User me = me(p);
		s.notices.removeIf(n -> n.to == me.id);
		return Store.obj();
	}

	// ------------------------------------------------------------------------------------------------ feed

	/** The user that owns the object an action bears (for the "about me" feed). */
	private int bearOwner(Action a) {
		switch (a.bearobjType) {
		case 3: return owner(2, a.objId);
		case 10: return owner(10, a.objId);
		case 1: return a.actionType == 3 ? Integer.parseInt(a.objId) : 0;
		default: return 0;
		}
	}

	ObjectNode commonData(Action a, User viewer, int likeNums, int commentNums) {
		ObjectNode o = Store.obj();
		o.put("action_id", a.id);
		o.put("action_type", a.actionType);
		o.put("bearobj_type", a.bearobjType);
		o.put("data_type", a.bearobjType);
		User u = s.users.get(a.uid);
		o.set("action_member", u == null ? null : userInfo(u, viewer));
		o.put("action_content", a.content);
		o.put("action_time", str(a.time));
		o.put("audio", a.audio);
		o.put("location", a.location);
		o.put("device_type", "android");
		o.put("device_type_num", 2);
		ObjectNode b = Store.obj();
		b.put("id", a.objId);
		b.put("creation_date", str(a.time / 1000));
		b.put("location", a.location);
		int likeType = -1;
		String likeId = a.objId;
		switch (a.bearobjType) {
		case 3: {
			Essay e = s.essays.get(Integer.parseInt(a.objId));
			if (e != null) {
				b = essay(e, viewer, commentNums, likeNums);
				b.put("id", str(e.id));
			}
			likeType = 2;
			break;
		}
		case 7: {
			Wine w = s.wines.get(Integer.parseInt(a.objId));
			if (w != null) {
				b.set("iteminfo", subject(w, viewer));
				b.set("item", baseItem(w));
				ArrayNode scanners = Store.arr();
				Set<Integer> seenU = new LinkedHashSet<>();
				for (Scan sc : s.scans.values()) {
					if (sc.wineId == w.id && sc.uid != 0 && seenU.add(sc.uid)) {
						scanners.add(lite(sc.uid, viewer));
					}
				}
				b.set("scan_users", scanners);
			}
			likeType = 8;
			break;
		}
		case 10: {
			Event e = s.events.get(Integer.parseInt(a.objId));
			if (e != null) {
				b.set("funcinfo", eventDetail(e, viewer));
				ArrayNode ju = Store.arr();
				for (Join j : joinsOf(e)) {
					ju.add(lite(j.uid, viewer));
				}
				b.set("join_users", ju);
			}
			likeType = 10;
			break;
		}
		default: {
			User m = s.users.get(Integer.parseInt(a.objId));
			if (m != null) {
				b.set("member", userLite(m, viewer));
			}
			likeType = 9;
			likeId = a.actionType == 6 ? a.objId : str(a.uid);
		}
		}
		if (a.bearobjType != 3) {
			b.set("like_users", likers(likeType, likeId, viewer, likeNums));
			b.put("like_num", s.likesOf(likeType, likeId).size());
			b.set("reviews", comments(likeType, likeId, viewer, commentNums));
			b.put("review_num", s.commentsOf(likeType, likeId).size());
			b.set("user_info", u == null ? null : userLite(u, viewer));
		}
		o.set("bearobj", b);
		return o;
	}

	private ObjectNode actions(P p, boolean aboutMe) {
		User viewer = viewer(p);
		if (aboutMe || "2".equals(p.s("data_type"))) {
			me(p);
		}
		position(p, viewer);
		int gender = p.i("select_gender", 0);
		int type = p.i("select_type", 0);
		long newT = toMillis(p.l("new_action_time", 0)), oldT = toMillis(p.l("old_action_time", 0));
		int num = p.i("page_num", p.i("nums", 20));
		if (aboutMe) {
			return noticeActions(viewer, newT, oldT, num);
		}
		int likeNums = p.i("like_nums", 10), commentNums = p.i("comment_nums", 5);
		int ownerId = p.has("user_id") ? p.i("user_id", 0) : viewer == null ? 0 : viewer.id;
		ArrayNode a = Store.arr();
		for (int i = s.actions.size() - 1; i >= 0 && a.size() < num; i--) {
			Action x = s.actions.get(i);
			if (newT > 0 && oldT == 0 ? x.time <= newT : oldT > 0 && x.time >= oldT) {
				continue;
			}
			User u = s.users.get(x.uid);
			if (u == null) {
				continue;
			}
			if ("2".equals(p.s("data_type"))) {
				if (x.uid != ownerId) {
					continue;
				}
			} else {
				if (type == 11 && (viewer == null || !s.follows(viewer.id, x.uid) && x.uid != viewer.id)) {
					continue; // friends only
				}
				if (type == 12 && (viewer == null || x.uid != viewer.id && bearOwner(x) != viewer.id)) {
					continue; // about me
				}
				if (type == 1 && (viewer == null || u.cityId == 0 || u.cityId != viewer.cityId)) {
					continue; // same city
				}
				if (gender == 1 && u.gender != 0 || gender == 2 && u.gender != 1) {
					continue;
				}
			}
			if (x.bearobjType == 10 && s.events.containsKey(Integer.parseInt(x.objId))
					&& s.events.get(Integer.parseInt(x.objId)).deleted) {
				continue;
			}
			if (x.bearobjType == 3 && !s.essays.containsKey(Integer.parseInt(x.objId))) {
				continue;
			}
			a.add(commonData(x, viewer, likeNums, commentNums));
		}
		if (viewer != null && !"2".equals(p.s("data_type"))) {
			viewer.seen.put("feed", Store.now());
		}
		return actionsAnswer(a, viewer);
	}

	/** The new-messages list: the notices about me (1 like, 2 comment, 3 follow) that the bar counts, as actions. */
	private ObjectNode noticeActions(User viewer, long newT, long oldT, int num) {
		ArrayNode a = Store.arr();
		List<Notice> l = notices(viewer, 1);
		for (int i = l.size() - 1; i >= 0 && a.size() < num; i--) {
			Notice n = l.get(i);
			if (newT > 0 && oldT == 0 ? n.time * 1000 <= newT : oldT > 0 && n.time * 1000 >= oldT) {
				continue;
			}
			ObjectNode o = Store.obj();
			o.put("action_id", str(noticeAction(n)));
			o.put("action_type", n.sendType);
			o.put("bearobj_type", n.targetType);
			o.put("data_type", n.targetType);
			o.set("action_member", s.users.containsKey(n.from) ? userInfo(s.users.get(n.from), viewer) : null);
			o.put("action_content", n.desc);
			o.put("action_time", str(n.time * 1000));
			o.set("bearobj", Store.obj().put("id", n.targetId).put("content", n.title));
			a.add(o);
		}
		viewer.seen.put("hint1", Store.now());
		return actionsAnswer(a, viewer);
	}

	/** The id of the action a notice is about: the follow's own, or the one that posted the liked or commented essay or wine; 0 if none. */
	private int noticeAction(Notice n) {
		for (int i = s.actions.size() - 1; i >= 0; i--) {
			Action x = s.actions.get(i);
			if (x.objId.equals(n.targetId) && (n.targetType == 9 ? x.actionType == 3 && x.uid == n.from
					: x.bearobjType == (n.targetType == 2 ? 3 : n.targetType == 8 ? 7 : -1))) {
				return x.id;
			}
		}
		return 0;
	}

	private Action action(String id) {
		for (Action a : s.actions) {
			if (str(a.id).equals(id.trim())) {
				return a;
			}
		}
		throw new Fail(BAD_INPUT, "动态不存在");
	}

	private ObjectNode actionDetail(P p) {
		User viewer = viewer(p);
		return actionsAnswer(Store.arr().add(commonData(action(p.s("action_id")), viewer, -1, -1)), viewer);
	}

	/** A list of actions as the feed, its detail and the new-messages list answer it. */
	private ObjectNode actionsAnswer(ArrayNode actions, User viewer) {
		ObjectNode o = Store.obj();
		o.set("actions", actions);
		o.set("update_actions", Store.arr());
		o.set("user_baseinfo", baseInfoNode(viewer));
		return o;
	}

	private ObjectNode dataDetail(P p) {
		User viewer = viewer(p);
		int type = p.i("data_type", 12);
		String id = p.s("data_id");
		ObjectNode d = Store.obj();
		ObjectNode obj = Store.obj();
		int likeType;
		int uid;
		long time;
		String contents = "", location = "";
		switch (type) {
		case 12: {
			Essay e = s.essays.get(p.i("data_id", 0));
			if (e == null) {
				throw new Fail(BAD_INPUT, "内容不存在");
			}
			obj.set("essay_info", essay(e, viewer, -1, -1));
			likeType = 2;
			uid = e.uid;
			time = e.time;
			contents = e.content;
			location = e.location;
			break;
		}
		case 11: {
			Collection c = s.collections.get(p.i("data_id", 0));
			if (c == null) {
				throw new Fail(BAD_INPUT, "内容不存在");
			}
			obj.set("collection_info", collection(c, viewer));
			likeType = 1;
			uid = c.uid;
			time = c.time;
			contents = c.des;
			break;
		}
		case 100: {
			Event e = event(id);
			obj.set("event_info", eventDetail(e, viewer));
			likeType = 10;
			uid = e.creator;
			time = e.created;
			contents = e.descript;
			location = e.address;
			ArrayNode ju = Store.arr();
			for (Join j : joinsOf(e)) {
				ju.add(lite(j.uid, viewer));
			}
			d.set("join_users", ju);
			break;
		}
		case 13: {
			User u = user(id);
			likeType = 9;
			uid = u.id;
			time = u.created;
			contents = u.signature;
			break;
		}
		default: {
			Wine w = wine(id);
			obj.set("subject_info", subject(w, viewer));
			likeType = 8;
			uid = 0;
			time = w.time;
			contents = w.des;
		}
		}
		d.put("id", id);
		d.put("data_type", type);
		d.set("user_info", s.users.containsKey(uid) ? userInfo(s.users.get(uid), viewer) : null);
		d.put("contents", contents);
		d.put("time_add", time);
		d.put("location", location);
		d.put("device_type", "android");
		d.set("data_obj", obj);
		d.set("comment_list", comments(likeType, id, viewer, -1));
		d.set("like_users", likers(likeType, id, viewer, -1));
		d.set("item_list", Store.arr());
		d.putNull("new_item");
		if (!d.has("join_users")) {
			d.set("join_users", Store.arr());
		}
		return Store.obj().set("data_interaction", d);
	}

	// ------------------------------------------------------------------------------------------------ items

	private ObjectNode wineAnswer(Wine w, User viewer, int comments, int likes) {
		ObjectNode o = Store.obj();
		String id = str(w.id);
		o.set("subject", subject(w, viewer));
		o.set("photo", baseItem(w));
		o.set("like_users", likers(8, id, viewer, likes));
		ArrayNode collectors = Store.arr();
		for (String k : s.collects.keySet()) {
			if (k.endsWith(":" + id)) {
				ObjectNode u = lite(Integer.parseInt(k.substring(0, k.indexOf(':'))), viewer);
				if (u != null) {
					collectors.add(u);
				}
			}
		}
		o.set("collect_users", collectors);
		o.set("comment_users", comments(8, id, viewer, comments));
		o.set("comment_expert_users", Store.arr());
		o.put("comment_expert_num", 0);
		return o;
	}

	private ObjectNode itemDetail(P p) {
		ObjectNode o = wineAnswer(wine(p.s("item_id")), viewer(p), p.i("comment_num", 10), p.i("like_users_num", 20));
		o.putNull("barcode_info");
		return o;
	}

	private ObjectNode reviewList(P p) {
		User viewer = viewer(p);
		int type = p.i("target_type", 8);
		String id = p.s("target_id");
		long small = p.l("small_id", 0), big = p.l("big_id", 0);
		List<Comment> l = s.commentsOf(type, id);
		ArrayNode a = Store.arr();
		for (int i = l.size() - 1; i >= 0 && a.size() < p.i("get_num", 20); i--) {
			Comment c = l.get(i);
			// loading more sends the range already shown (small_id to big_id): the answer leaves it out
			if (small > 0 && big > 0 ? c.id >= small && c.id <= big
					: small > 0 && c.id >= small || big > 0 && c.id <= big) {
				continue;
			}
			a.add(comment(c, viewer));
		}
		return Store.obj().set("review_list", a);
	}

	private void checkTarget(int type, String id) {
		switch (type) {
		case 1:
			if (!s.collections.containsKey(p(id))) {
				throw new Fail(BAD_INPUT, "内容不存在");
			}
			break;
		case 2:
			if (!s.essays.containsKey(p(id))) {
				throw new Fail(BAD_INPUT, "内容不存在");
			}
			break;
		case 8:
		case 12: // a worth-buy deal: here a wine on sale
			wine(id);
			break;
		case 9:
			user(id);
			break;
		case 10:
			event(id);
			break;
		default:
			throw new Fail(BAD_INPUT, "不支持的类型");
		}
	}

	private static int p(String id) {
		try {
			return Integer.parseInt(id.trim());
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	private Comment newComment(User me, int type, String id, String content, String audio) {
		checkTarget(type, id);
		if (content.trim().isEmpty() && audio.isEmpty()) {
			throw new Fail(BAD_INPUT, "内容不能为空");
		}
		Comment c = new Comment();
		c.id = s.nextId("comment");
		c.uid = me.id;
		c.targetType = type;
		c.targetId = id.trim();
		c.content = content;
		c.audio = audio;
		c.time = System.currentTimeMillis();
		s.comments.add(c);
		int owner = owner(type, id);
		s.notice(owner, me.id, 2, type == 10 ? 100 : 1, type, c.targetId, targetTitle(type, id),
				me.name + " 评论了：" + (audio.isEmpty() ? content : "[语音]"));
		return c;
	}

	private ObjectNode review(P p) {
		User me = me(p);
		String audio = "";
		ArrayNode audioList = Store.arr();
		for (Upload f : p.files(null)) {
			audio = s.saveMedia("audio", f.name.contains(".") ? f.name : f.name + ".amr", f.data);
			audioList.add(Store.obj().put("latter_amr", audio));
		}
		// an answer to a comment names its target as "<target id>-<comment id>"
		String[] target = p.s("target_id").split("-", 2);
		Comment c = newComment(me, p.i("target_type", 0), target[0], p.s("content"), audio);
		for (Comment to : s.comments) {
			if (target.length > 1 && str(to.id).equals(target[1].trim())) {
				c.toUid = to.uid;
			}
		}
		ObjectNode o = Store.obj();
		if (!audio.isEmpty()) {
			o.set("audio_list", audioList);
		}
		o.set("reviewinfo", comment(c, me));
		return o;
	}

	private void setLike(User me, int type, String id, boolean on) {
		checkTarget(type, id);
		Like l = s.like(type, id.trim(), me.id);
		if (on && l == null) {
			l = new Like();
			l.targetType = type;
			l.targetId = id.trim();
			l.uid = me.id;
			l.time = Store.now();
			s.likes.add(l);
			s.notice(owner(type, id), me.id, 1, type == 10 ? 100 : 1, type, l.targetId, targetTitle(type, id),
					me.name + " 赞了你");
		} else if (!on && l != null) {
			s.likes.remove(l);
		}
	}

	private ObjectNode like(P p) {
		User me = me(p);
		setLike(me, p.i("target_type", 0), p.s("target_id"), p.i("action_type", 1) == 1);
		return Store.obj();
	}

	private ObjectNode legacyLike(P p, int type, String id) {
		User me = me(p);
		setLike(me, type, id, p.i("add_flag", 1) != 2);
		return Store.obj();
	}

	private ObjectNode doActionForItem(P p) {
		User me = me(p);
		Wine w = wine(p.s("item_id"));
		String key = me.id + ":" + w.id;
		ObjectNode o = Store.obj();
		if (p.i("add_flag", 1) != 2) {
			if (s.collects.containsKey(key)) {
				o.put("error_code", ALREADY_LIKED);
				o.put("error_des", "已经收藏过了");
			} else {
				s.collects.put(key, Store.now());
			}
		} else {
			s.collects.remove(key);
		}
		// action_type 2 is a like: the item page reads it back as is_like
		setLike(me, 8, str(w.id), p.i("add_flag", 1) != 2);
		Collection fav = new Collection();
		fav.id = 0;
		fav.uid = me.id;
		fav.name = "我的收藏";
		for (String k : s.collects.keySet()) {
			if (k.startsWith(me.id + ":")) {
				fav.items.add(Integer.parseInt(k.substring(k.indexOf(':') + 1)));
			}
		}
		o.set("data", collection(fav, me));
		return o;
	}

	private ObjectNode addComment(P p, int type, String id, String content) {
		newComment(me(p), type, id, content, "");
		return Store.obj();
	}

	/** addCommentToItem: puts the item into one of my collections, with an optional comment on it. */
	private ObjectNode addToCollection(P p) {
		User me = me(p);
		Wine w = wine(p.s("item_id"));
		ObjectNode o = Store.obj();
		if (p.i("collection_id", 0) > 0) {
			Collection c = s.collections.get(p.i("collection_id", 0));
			if (c == null || c.uid != me.id) {
				throw new Fail(BAD_INPUT, "专辑不存在");
			}
			if (!c.items.contains(w.id)) {
				c.items.add(w.id);
			}
		} else if (p.s("comment_content").trim().isEmpty()) {
			throw new Fail(BAD_INPUT, "请选择专辑");
		}
		// the app reads data on every success; its comment only when one was written
		ObjectNode data = Store.obj();
		if (!p.s("comment_content").trim().isEmpty()) {
			Comment c = newComment(me, 8, str(w.id), p.s("comment_content"), "");
			data.set("comment", comment(c, me));
		}
		o.set("data", data);
		return o;
	}

	private ObjectNode createCollection(P p) {
		User me = me(p);
		String name = p.s("collection_name").trim();
		if (name.isEmpty()) {
			throw new Fail(BAD_INPUT, "专辑名称不能为空");
		}
		Collection c = new Collection();
		c.id = s.nextId("collection");
		c.uid = me.id;
		c.name = name;
		c.des = p.s("collection_des");
		c.time = Store.now();
		s.collections.put(c.id, c);
		return Store.obj().set("data", collection(c, me));
	}

	private User userParam(P p) {
		return p.has("user_id") && !"0".equals(p.s("user_id")) ? user(p.s("user_id"))
				: p.has("uid") && !"0".equals(p.s("uid")) ? user(p.s("uid")) : me(p);
	}

	private ObjectNode collectionsByUser(P p) {
		User viewer = viewer(p);
		User u = userParam(p);
		List<Collection> l = new ArrayList<>();
		for (Collection c : s.collections.values()) {
			if (c.uid == u.id) {
				l.add(c);
			}
		}
		ArrayNode a = Store.arr();
		for (Collection c : page(l, p.i("begin_index", 0), p.i("page_num", 20))) {
			a.add(collection(c, viewer));
		}
		ObjectNode o = Store.obj();
		o.set("data", a);
		o.put("collections_num", l.size());
		return o;
	}

	private ObjectNode elementsByUser(P p, boolean favourites) {
		User u = userParam(p);
		Set<Integer> ids = new LinkedHashSet<>();
		if (favourites) {
			List<String> keys = new ArrayList<>(s.collects.keySet());
			for (int i = keys.size() - 1; i >= 0; i--) {
				if (keys.get(i).startsWith(u.id + ":")) {
					ids.add(Integer.parseInt(keys.get(i).substring(keys.get(i).indexOf(':') + 1)));
				}
			}
			for (int i = s.likes.size() - 1; i >= 0; i--) {
				Like l = s.likes.get(i);
				if (l.uid == u.id && l.targetType == 8) {
					ids.add(p(l.targetId));
				}
			}
		} else {
			List<Scan> scans = new ArrayList<>(s.scans.values());
			for (int i = scans.size() - 1; i >= 0; i--) {
				if (scans.get(i).uid == u.id && scans.get(i).wineId != 0) {
					ids.add(scans.get(i).wineId);
				}
			}
			for (Photo ph : s.photos.values()) {
				if (ph.uid == u.id && !ph.wineId.isEmpty()) {
					ids.add(p(ph.wineId));
				}
			}
		}
		ArrayNode a = Store.arr();
		for (Integer id : page(new ArrayList<>(ids), p.i("begin_index", 0), p.i("page_num", 20))) {
			Wine w = s.wines.get(id);
			if (w != null) {
				a.add(baseItem(w));
			}
		}
		ObjectNode o = Store.obj();
		o.set("items", a);
		o.put("items_num", ids.size());
		return o;
	}

	private ObjectNode imagesByUser(P p) {
		User u = userParam(p);
		List<Photo> l = new ArrayList<>();
		for (Photo ph : s.photos.values()) {
			if (ph.uid == u.id && !ph.wineId.isEmpty()) {
				l.add(0, ph);
			}
		}
		ArrayNode a = Store.arr();
		for (Photo ph : page(l, p.i("begin_index", 0), p.i("page_num", 20))) {
			a.add(image(ph.image));
		}
		return Store.obj().set("images", a);
	}

	private ObjectNode uploadWinePhoto(P p) {
		User me = me(p);
		Wine w = wine(p.s("wine_id"));
		List<Upload> files = p.files(null);
		if (files.isEmpty()) {
			throw new Fail(BAD_INPUT, "没有收到照片");
		}
		for (Upload f : files) {
			Photo ph = new Photo();
			ph.id = s.nextId("photo");
			ph.uid = me.id;
			ph.wineId = str(w.id);
			ph.title = p.s("image_title");
			ph.image = upload(f, "wine");
			ph.time = Store.now();
			s.photos.put(ph.id, ph);
		}
		return Store.obj();
	}

	/** A list from the seed catalog, copied into the answer under field. */
	private ObjectNode catalogList(String name, String field) {
		ArrayNode a = Store.arr();
		for (JsonNode c : s.catalog.path(name)) {
			a.add(c.deepCopy());
		}
		return Store.obj().set(field, a);
	}

	private ObjectNode collectionsByType(P p) {
		List<Collection> l = new ArrayList<>();
		for (Collection c : s.collections.values()) {
			// the app's "全部" entry asks for type 999999999: every type
			if (!p.has("collect_type_id") || "999999999".equals(p.s("collect_type_id").trim())
					|| str(c.typeId).equals(p.s("collect_type_id").trim())) {
				l.add(c);
			}
		}
		ArrayNode a = Store.arr();
		for (Collection c : page(l, p.i("begin_index", 0), p.i("page_num", 20))) {
			a.add(collection(c, viewer(p)));
		}
		ObjectNode o = Store.obj();
		o.set("data", a);
		o.put("collections_num", l.size());
		return o;
	}

	// ------------------------------------------------------------------------------------------------ events

	private ObjectNode eventList(P p) {
		User me = viewer(p);
		int type = p.i("select_type", 2);
		if (type == 1) {
			me(p);
		}
		double[] pos = position(p, me);
		List<Event> l = new ArrayList<>();
		for (Event e : s.events.values()) {
			if (e.deleted || me != null && e.removedBy.contains(me.id)) {
				continue;
			}
			if (type == 1 && e.creator != me.id && joinOf(e, me.id) == null) {
				continue;
			}
			l.add(e);
		}
		if (type == 1) {
			l.sort(Comparator.comparingLong((Event e) -> -e.created));
		} else if (type == 3) {
			l.sort(Comparator.comparingInt((Event e) -> -joinsOf(e).size()));
		} else if (pos != null) {
			final double lat = pos[0], lon = pos[1];
			l.sort(Comparator.comparingDouble((Event e) -> distanceKm(lat, lon, e.lat, e.lon)));
		}
		ArrayNode a = Store.arr();
		for (Event e : page(l, p.i("old_data_count", 0), p.i("get_num", 20))) {
			ObjectNode d = eventDetail(e, me);
			if (pos != null) {
				d.put("distance", distanceText(distanceKm(pos[0], pos[1], e.lat, e.lon)));
			}
			a.add(d);
		}
		ObjectNode o = Store.obj();
		o.set("event_list", a);
		o.put("server_time", p.l("server_time", 0) > 0 ? p.l("server_time", 0) : Store.now());
		return o;
	}

	private ObjectNode eventDetail(P p) {
		User viewer = viewer(p);
		Event e = event(p.s("event_id"));
		ObjectNode o = Store.obj();
		o.set("event_detail", eventDetail(e, viewer));
		ArrayNode joins = Store.arr();
		for (Join j : joinsOf(e)) {
			joins.add(join(j, viewer));
		}
		o.set("event_join_list", joins);
		o.set("event_review_list", comments(10, str(e.id), viewer, 20));
		return o;
	}

	private ObjectNode joinList(P p) {
		User viewer = viewer(p);
		Event e = event(p.s("event_id"));
		long small = p.l("small_id", 0), big = p.l("big_id", 0);
		ArrayNode a = Store.arr();
		for (Join j : joinsOf(e)) {
			if (small > 0 && j.id >= small || big > 0 && j.id <= big) {
				continue;
			}
			a.add(join(j, viewer));
			if (a.size() >= p.i("get_num", 20)) {
				break;
			}
		}
		return Store.obj().set("join_list", a);
	}

	private ObjectNode eventReviews(P p) {
		Event e = event(p.s("event_id"));
		p.m.put("target_type", "10");
		p.m.put("target_id", str(e.id));
		return reviewList(p);
	}

	private Photo newPhoto(User u, String path) {
		Photo ph = new Photo();
		ph.id = s.nextId("photo");
		ph.uid = u.id;
		ph.image = path;
		ph.time = Store.now();
		return ph;
	}

	private ObjectNode eventAdd(P p) {
		User me = me(p);
		if (p.s("subject").trim().isEmpty() || p.s("address").trim().isEmpty()) {
			throw new Fail(BAD_INPUT, "请填写聚会主题和地点");
		}
		Event e = new Event();
		e.id = s.nextId("event");
		e.type = p.i("type", 1);
		e.creator = me.id;
		e.payment = p.i("payment_type", 1);
		e.bring = p.i("bring_wine", 0);
		e.subject = p.s("subject");
		e.descript = p.s("descript");
		e.address = p.s("address");
		e.addressMark = p.s("address_mark");
		e.lon = p.d("event_longitude", 0);
		e.lat = p.d("event_latitude", 0);
		e.start = toMillis(p.l("time_start", 0));
		e.end = toMillis(p.l("time_end", 0));
		if (e.end != 0 && e.end < e.start) {
			throw new Fail(BAD_INPUT, "结束时间不能早于开始时间");
		}
		e.created = Store.now();
		if (p.has("dp_info")) {
			JsonNode dp = p.json("dp_info");
			e.dpInfo = dp.isObject() ? dp : null;
		}
		for (Upload f : p.files(null)) {
			e.pics.add(newPhoto(me, upload(f, "event")));
		}
		s.events.put(e.id, e);
		Join j = new Join();
		j.id = s.nextId("join");
		j.eventId = e.id;
		j.uid = me.id;
		j.status = 1;
		j.open = 9;
		j.time = Store.now();
		s.joins.put(j.id, j);
		s.addAction(me.id, 10, 10, str(e.id), e.subject);
		return Store.obj();
	}

	private static long toMillis(long t) {
		return t > 0 && t < 100000000000L ? t * 1000 : t;
	}

	private ObjectNode eventUpdate(P p) {
		User me = me(p);
		Event e = event(p.s("event_id"));
		if (e.creator != me.id) {
			throw new Fail(BAD_INPUT, "只有发起人可以修改聚会");
		}
		if (p.m.containsKey("descript")) {
			e.descript = p.s("descript");
		}
		for (String id : p.s("del_pids").split(",")) {
			e.pics.removeIf(ph -> str(ph.id).equals(id.trim()));
		}
		for (Upload f : p.files(null)) {
			e.pics.add(newPhoto(me, upload(f, "event")));
		}
		return Store.obj().set("event_detail", eventDetail(e, me));
	}

	private ObjectNode eventRecommend(P p) {
		User me = me(p);
		if (p.s("event_url").trim().isEmpty() && p.files.isEmpty()) {
			throw new Fail(BAD_INPUT, "请填写推荐内容");
		}
		ObjectNode r = Store.obj();
		r.put("user_id", me.id);
		r.put("event_url", p.s("event_url"));
		ArrayNode pics = Store.arr();
		for (Upload f : p.files(null)) {
			pics.add(upload(f, "recommend"));
		}
		r.set("pics", pics);
		r.put("time", Store.now());
		s.recommendedEvents.add(r);
		return Store.obj();
	}

	private void putWines(Join j, P p, User me) {
		Map<String, Upload> byName = new HashMap<>();
		for (Upload f : p.files(null)) {
			byName.put(f.name, f);
		}
		for (JsonNode w : p.json("wine_list")) {
			JoinWine x = new JoinWine();
			x.id = s.nextId("joinwine");
			x.name = w.path("title").asText(w.path("name").asText());
			x.description = w.path("description").asText();
			Upload f = byName.get(w.path("name").asText());
			if (f == null) {
				f = byName.get(w.path("key").asText());
			}
			if (f != null) {
				x.image = upload(f, "join");
			}
			j.wines.add(x);
		}
	}

	private ObjectNode eventJoin(P p) {
		User me = me(p);
		Event e = event(p.s("event_id"));
		if (joinOf(e, me.id) != null) {
			throw new Fail("GB2900560", "你已经报名了该聚会");
		}
		if (e.end > 0 && e.end < System.currentTimeMillis()) {
			throw new Fail("GB2900561", "聚会已结束");
		}
		Join j = new Join();
		j.id = s.nextId("join");
		j.eventId = e.id;
		j.uid = me.id;
		j.content = p.s("description");
		j.open = p.i("open", 9);
		j.time = Store.now();
		putWines(j, p, me);
		s.joins.put(j.id, j);
		s.notice(e.creator, me.id, 4, 100, 10, str(e.id), e.subject, me.name + " 报名了你的聚会");
		return Store.obj().set("join_info", join(j, me));
	}

	private Join joinById(String id) {
		Join j = s.joins.get(p(id));
		if (j == null) {
			throw new Fail(BAD_INPUT, "报名不存在");
		}
		return j;
	}

	private ObjectNode joinUpdate(P p) {
		User me = me(p);
		Join j = joinById(p.s("event_join_id"));
		if (j.uid != me.id) {
			throw new Fail(BAD_INPUT, "只能修改自己的报名");
		}
		if (p.m.containsKey("description")) {
			j.content = p.s("description");
		}
		if (p.has("open")) {
			j.open = p.i("open", j.open);
		}
		for (String id : p.s("del_ids").split(",")) {
			j.wines.removeIf(w -> str(w.id).equals(id.trim()));
		}
		putWines(j, p, me);
		return Store.obj().set("join_info", join(j, me));
	}

	private ObjectNode joinCheck(P p) {
		User me = me(p);
		Join j = joinById(p.s("event_join_id"));
		Event e = event(str(j.eventId));
		if (e.creator != me.id) {
			throw new Fail(BAD_INPUT, "只有发起人可以审核");
		}
		j.status = 1;
		s.notice(j.uid, me.id, 5, 101, 10, str(e.id), e.subject, "你的报名已通过：" + e.subject);
		return Store.obj().set("join_detail", join(j, me));
	}

	private ObjectNode invite(P p) {
		User me = me(p);
		Event e = event(p.s("event_id"));
		User friend = user(p.s("friend_uid"));
		e.invites.put(friend.id, me.id);
		Pm m = new Pm();
		m.id = s.nextId("pm");
		m.from = me.id;
		m.to = friend.id;
		m.msgType = 3;
		m.eventId = e.id;
		m.content = me.name + " 邀请你参加聚会：" + e.subject;
		m.time = Store.now();
		s.pms.add(m);
		return Store.obj();
	}

	// ------------------------------------------------------------------------------------------------ barcode

	private ObjectNode byBarcode(P p) {
		User me = viewer(p);
		String code = p.s("barcode").trim();
		if (code.isEmpty()) {
			throw new Fail(BAD_INPUT, "条码不能为空");
		}
		Wine w = s.wineByBarcode(code);
		JsonNode other = null;
		for (JsonNode n : s.catalog.path("not_wine")) {
			if (w == null && n.path("barcode").asText().equals(code)) {
				other = n;
			}
		}
		String device = p.has("deviceId") ? p.s("deviceId") : p.s("device_id");
		Scan scan = null;
		if ("1".equals(p.s("scan"))) {
			scan = new Scan();
			scan.id = s.nextId("scan");
			scan.uid = me == null ? 0 : me.id;
			scan.deviceId = device;
			scan.barcode = code;
			scan.time = Store.now();
			if (w != null) {
				scan.wineId = w.id;
				scan.isWine = 1;
				scan.des = w.name;
			} else if (other != null) {
				scan.isWine = 0;
				scan.des = other.path("des").asText();
			} else {
				scan.isWine = 2;
				scan.des = "暂未收录该条码，拍下酒标帮我们识别";
			}
			s.scans.put(scan.id, scan);
			if (w != null && me != null) {
				s.addAction(me.id, 7, 7, str(w.id), w.name);
			}
		}
		if (w == null) {
			ObjectNode f = fail("GB2900570", "暂未收录该条码");
			if (scan == null) {
				for (Scan sc : s.scans.values()) {
					if (sc.barcode.equals(code)) {
						scan = sc;
					}
				}
			}
			if (scan != null) {
				f.set("barcode_info", barcodeInfo(scan));
			}
			throw new FailWith(f);
		}
		ObjectNode o = wineAnswer(w, me, p.i("comment_num", 10), p.i("like_users_num", 20));
		if (scan == null) {
			scan = new Scan();
			scan.barcode = code;
			scan.wineId = w.id;
			scan.isWine = 1;
			scan.des = w.name;
			scan.time = w.time;
		}
		o.set("barcode_info", barcodeInfo(scan));
		return o;
	}

	/** A failure that carries more than the envelope (barcode_info). */
	static final class FailWith extends RuntimeException {
		final ObjectNode answer;

		FailWith(ObjectNode answer) {
			this.answer = answer;
		}
	}

	private ObjectNode scanList(P p) {
		User viewer = viewer(p);
		List<Scan> l = new ArrayList<>();
		User owner = null;
		String device = p.s("deviceId");
		if (p.has("uid") && !"0".equals(p.s("uid"))) {
			owner = user(p.s("uid"));
		} else if (viewer != null) {
			owner = viewer;
		} else if (device.isEmpty()) {
			me(p);
		}
		boolean open = owner == null || !"0".equals(owner.options.get("4"));
		boolean self = owner == null || viewer != null && viewer.id == owner.id;
		int pass = 0, reject = 0, process = 0;
		for (Scan sc : s.scans.values()) {
			if (owner != null ? sc.uid == owner.id : sc.uid == 0 && sc.deviceId.equals(device)) {
				l.add(0, sc);
				if (sc.isWine == 1) {
					pass++;
				} else if (sc.isWine == 0) {
					reject++;
				} else {
					process++;
				}
			}
		}
		int rt = p.i("request_type", 0);
		if (rt > 0) {
			l.removeIf(sc -> rt == 1 ? sc.isWine != 1 : rt == 2 ? sc.isWine != 2 : rt == 3 && sc.isWine != 0);
		}
		ArrayNode a = Store.arr();
		if (self || open) {
			for (Scan sc : page(l, p.i("begin_index", 0), p.i("page_num", 20))) {
				a.add(barcodeInfo(sc));
			}
		}
		if (self && owner != null) {
			owner.seen.put("scan", Store.now());
		}
		ObjectNode o = Store.obj();
		o.set("scanBarcodeList", a);
		o.put("pass_nums", pass);
		o.put("reject_nums", reject);
		o.put("in_process_nums", process);
		o.put("is_open_touser", self || open ? 1 : 0);
		o.put("open", open ? 1 : 0);
		return o;
	}

	private Scan scan(P p) {
		Scan sc = s.scans.get(p(p.s("server_id")));
		if (sc == null) {
			throw new Fail(BAD_INPUT, "扫描记录不存在");
		}
		User me = viewer(p);
		String device = p.has("deviceId") ? p.s("deviceId") : p.s("device_id");
		if (sc.uid != 0 ? me == null || me.id != sc.uid : !sc.deviceId.equals(device) && me == null) {
			throw new Fail(TOKEN_BAD, "登录已过期，请重新登录");
		}
		return sc;
	}

	private ObjectNode attachImages(P p) {
		Scan sc = scan(p);
		String front = baseName(p.s("front_image_name")), back = baseName(p.s("back_image_name"));
		String frontPath = "", backPath = "";
		for (Upload f : p.files(null)) {
			String path = upload(f, "label");
			if (!back.isEmpty() && f.name.equals(back)) {
				backPath = path;
			} else if (f.name.equals(front) || frontPath.isEmpty()) {
				frontPath = path;
			} else if (backPath.isEmpty()) {
				backPath = path;
			}
		}
		if (frontPath.isEmpty()) {
			throw new Fail(BAD_INPUT, "没有收到照片");
		}
		sc.front = frontPath;
		sc.back = backPath;
		sc.hasBack = !backPath.isEmpty();
		sc.isWine = 2;
		sc.failedStatus = 0;
		sc.des = "酒标照片已上传，正在识别";
		return Store.obj();
	}

	private static String baseName(String path) {
		return path.substring(Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\')) + 1);
	}

	private ObjectNode scanAudio(P p) {
		Scan sc = scan(p);
		ArrayNode a = Store.arr();
		for (Upload f : p.files(null)) {
			sc.audio = s.saveMedia("audio", f.name, f.data);
			a.add(Store.obj().put("latter_amr", sc.audio));
		}
		if (a.size() == 0) {
			throw new Fail(BAD_INPUT, "没有收到语音");
		}
		return Store.obj().set("audio_list", a);
	}

	private ObjectNode associate(P p) {
		User me = me(p);
		String device = p.has("deviceId") ? p.s("deviceId") : p.s("device_id");
		for (Scan sc : s.scans.values()) {
			if (sc.uid == 0 && !device.isEmpty() && sc.deviceId.equals(device)) {
				sc.uid = me.id;
			}
		}
		return Store.obj();
	}

	private ObjectNode scanCount(P p) {
		User me = me(p);
		int n = 0;
		for (Scan sc : s.scans.values()) {
			if (sc.uid == me.id && sc.time > seen(me, "scan")) {
				n++;
			}
		}
		return Store.obj().put("num", n);
	}

	// ------------------------------------------------------------------------------------------------ choice wine

	private long labelsTime() {
		long t = 0;
		for (Store.Label l : s.specialty) {
			t = Math.max(t, l.time);
		}
		for (Store.Label l : s.amateur) {
			t = Math.max(t, l.time);
		}
		for (Wine w : s.wines.values()) {
			t = Math.max(t, w.time);
		}
		return t;
	}

	private static int changed(List<Store.Label> l, long since) {
		int n = 0;
		for (Store.Label x : l) {
			if (x.time > since) {
				n++;
			}
		}
		return n;
	}

	private ObjectNode wineUpdateCount(P p) {
		long since = p.l("last_time", 0);
		int links = 0;
		for (Wine w : s.wines.values()) {
			if (w.time > since) {
				links++;
			}
		}
		boolean fresh = since == 0;
		ObjectNode o = Store.obj();
		o.put("wine_tl_add", fresh ? links : 0);
		o.put("wine_tl_update", fresh ? 0 : links);
		o.put("wine_tl_del", 0);
		o.put("tag_specialty_add", fresh ? changed(s.specialty, since) : 0);
		o.put("tag_specialty_update", fresh ? 0 : changed(s.specialty, since));
		o.put("tag_specialty_del", 0);
		o.put("tag_amateur_add", fresh ? changed(s.amateur, since) : 0);
		o.put("tag_amateur_update", fresh ? 0 : changed(s.amateur, since));
		o.put("tag_amateur_del", 0);
		o.put("dbfile_url", s.wineDb == null ? "" : "http://www.download.example/data/db/heshadbsql.db");
		o.put("dbfile_md5", s.wineDbMd5);
		o.put("dbfile_len", s.wineDb == null ? 0 : s.wineDb.length / 1024);
		JsonNode cfg = s.catalog.path("wine_update");
		o.put("time_interval_dlfile", cfg.path("time_interval_dlfile").asText("2592000"));
		o.put("num_mini_hint", cfg.path("num_mini_hint").asInt(100));
		o.put("num_max_update", cfg.path("num_max_update").asInt(500));
		o.put("num_max_error", cfg.path("num_max_error").asInt(10));
		o.put("update_data_len", links + changed(s.specialty, since) + changed(s.amateur, since));
		o.put("last_time", str(labelsTime()));
		return o;
	}

	private ObjectNode labels(P p, List<Store.Label> list) {
		long since = p.l("last_time", 0);
		ArrayNode changed = Store.arr();
		for (Store.Label l : list) {
			if (l.time <= since) {
				continue;
			}
			ObjectNode o = Store.obj();
			o.put("tag_id", l.tagId);
			o.put("parent_id", l.parentId);
			o.put("name", l.name);
			o.put("ico_path", l.icoPath);
			o.put("font_color", l.fontColor);
			o.put("menu", l.menu);
			o.put("orderby", l.orderby);
			changed.add(o);
		}
		return changes(since, changed);
	}

	private ObjectNode wineLinks(P p) {
		long since = p.l("last_time", 0);
		ArrayNode changed = Store.arr();
		for (Wine w : s.wines.values()) {
			if (w.time <= since) {
				continue;
			}
			ObjectNode o = Store.obj();
			o.put("wine_id", w.id);
			o.put("tag_list_amateur", w.tagsAmateur);
			o.put("tag_list_specialty", w.tagsSpecialty);
			changed.add(o);
		}
		return changes(since, changed);
	}

	/** What changed since last_time: on the first fetch (last_time 0) all of it is new, else updated. */
	private ObjectNode changes(long since, ArrayNode changed) {
		ObjectNode o = Store.obj();
		o.set("data_add", since == 0 ? changed : Store.arr());
		o.set("data_update", since == 0 ? Store.arr() : changed);
		o.set("data_del", Store.arr());
		o.put("last_time", str(labelsTime()));
		return o;
	}

	private ObjectNode winesByIds(P p) {
		User viewer = viewer(p);
		ArrayNode a = Store.arr();
		for (String id : p.s("wine_idlist").split(",")) {
			Wine w = s.wines.get(p(id));
			if (w != null) {
				a.add(subject(w, viewer));
			}
		}
		return Store.obj().set("data", a);
	}

	private List<Wine> sorted(List<Wine> l, P p) {
		int sort = p.i("sort_type", 0);
		boolean asc = p.i("order_type", 0) == 1;
		Comparator<Wine> c = sort == 1 ? Comparator.comparingDouble((Wine w) -> num(w.price))
				: sort == 2 ? Comparator.comparingInt((Wine w) -> s.likesOf(8, str(w.id)).size())
						: Comparator.comparingLong((Wine w) -> w.time);
		l.sort(asc ? c : c.reversed());
		return l;
	}

	private static double num(String v) {
		try {
			return Double.parseDouble(v);
		} catch (Exception e) {
			return 0;
		}
	}

	private ObjectNode winesByFilter(P p) {
		User viewer = viewer(p);
		List<Wine> l = new ArrayList<>();
		JsonNode filters = p.json("filters");
		for (Wine w : s.wines.values()) {
			if (p.i("type_id", 0) > 0 && w.typeId != p.i("type_id", 0)) {
				continue;
			}
			if (p.i("intention_id", 0) > 0 && !w.intentions.contains(p.i("intention_id", 0))) {
				continue;
			}
			boolean all = true;
			for (JsonNode f : filters) {
				String v = w.filters.get(f.path("fliter_id").asText());
				if (!f.path("value_id").asText().isEmpty() && !"0".equals(f.path("value_id").asText())
						&& !f.path("value_id").asText().equals(v)) {
					all = false;
				}
			}
			if (all) {
				l.add(w);
			}
		}
		ArrayNode a = Store.arr();
		for (Wine w : page(sorted(l, p), p.i("begin_index", 0), p.i("page_num", 20))) {
			a.add(subject(w, viewer));
		}
		ObjectNode d = Store.obj();
		d.put("counts", l.size());
		d.set("subjects", a);
		return Store.obj().set("data", d);
	}

	private List<Wine> findWines(String key) {
		List<Wine> l = new ArrayList<>();
		String k = key.toLowerCase(Locale.ROOT).trim();
		for (Wine w : s.wines.values()) {
			if (k.isEmpty() || w.name.toLowerCase(Locale.ROOT).contains(k) || w.enName.toLowerCase(Locale.ROOT).contains(k)
					|| w.category.contains(k) || w.barcodes.contains(k)) {
				l.add(w);
			}
		}
		return l;
	}

	private ObjectNode searchItems(P p) {
		User viewer = viewer(p);
		List<Wine> l = sorted(findWines(p.s("key")), p);
		ArrayNode a = Store.arr();
		for (Wine w : page(l, p.i("begin_index", 0), p.i("page_num", 20))) {
			a.add(subject(w, viewer));
		}
		ObjectNode d = Store.obj();
		d.put("result_nums", l.size());
		d.set("items", a);
		return Store.obj().set("data", d);
	}

	// ------------------------------------------------------------------------------------------------ ads, discover

	private ObjectNode ads(P p) {
		return Store.obj().set("ads", adList(p.has("type") ? p.s("type") : "1"));
	}

	private ObjectNode discoverItems(P p) {
		List<Wine> l = new ArrayList<>(s.wines.values());
		l.sort(Comparator.comparingLong((Wine w) -> -w.time));
		long date = p.l("item_date", 0);
		boolean newer = p.i("data_direction", 1) == 2;
		ArrayNode a = Store.arr();
		for (Wine w : l) {
			if (date > 0 && (newer ? w.time <= date : w.time >= date)) {
				continue;
			}
			ObjectNode b = baseItem(w);
			b.put("item_date", str(w.time));
			a.add(b);
			if (a.size() >= p.i("page_num", 20)) {
				break;
			}
		}
		return Store.obj().set("items", a);
	}

	/** other_multi_apis_request: each body property that names an action is run with its own parameters. */
	private ObjectNode multi(P p) {
		ObjectNode o = Store.obj();
		Iterator<Map.Entry<String, JsonNode>> it = p.body.fields();
		ObjectNode complex = Store.obj();
		while (it.hasNext()) {
			Map.Entry<String, JsonNode> e = it.next();
			if (!e.getValue().isObject()) {
				continue;
			}
			P sub = new P();
			sub.body = e.getValue();
			putJson(sub.m, e.getValue());
			if (!sub.has("token") && p.has("token")) {
				sub.m.put("token", p.s("token"));
			}
			ObjectNode r = call(e.getKey(), sub);
			if ("get_user_count_private".equals(e.getKey()) && r.has("count_private")) {
				// inside the multi only the message count is sent
				ObjectNode c = Store.obj().put("new_msg", r.path("count_private").path("new_msg").asInt());
				r.set("count_private", c);
			}
			o.set(e.getKey(), r);
			if (e.getKey().equals("getAds") || e.getKey().equals("getDiscoverItems")
					|| e.getKey().equals("getCollectionTypes") || e.getKey().equals("getBaseInfo")) {
				complex.set(e.getKey(), r);
			}
		}
		if (complex.has("getAds")) {
			o.set("ComplexDatas", complex);
		}
		return o;
	}


	// ------------------------------------------------------------------------------------------------ settings, misc

	private static final String[] PUSH_IDS = { "1", "2", "3" };

	private ObjectNode pushGet(P p) {
		User me = me(p);
		ArrayNode a = Store.arr();
		for (String id : PUSH_IDS) {
			ObjectNode x = Store.obj();
			x.put("pcfg_id", id);
			x.put("pcfg_open", me.push.getOrDefault(id, "1"));
			a.add(x);
		}
		return Store.obj().set("settings", a);
	}

	private ObjectNode pushSet(P p) {
		User me = me(p);
		for (JsonNode x : p.json("settings")) {
			me.push.put(x.path("pcfg_id").asText(), x.path("pcfg_open").asText());
		}
		return pushGet(p);
	}

	private ObjectNode actionSetting(P p) {
		User me = me(p);
		for (JsonNode x : p.json("setting_data")) {
			me.options.put(x.path("option_id").asText(), x.path("option_val").asText());
		}
		return Store.obj();
	}

	private static int compareVersions(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int u = i < x.length ? (int) num(x[i].replaceAll("[^0-9]", "")) : 0;
			int v = i < y.length ? (int) num(y[i].replaceAll("[^0-9]", "")) : 0;
			if (u != v) {
				return Integer.compare(u, v);
			}
		}
		return 0;
	}

	private ObjectNode versionGet(P p) {
		JsonNode v = s.catalog.path("version");
		String latest = v.path("latest").asText("1.0");
		String mine = p.has("appVersion") ? p.s("appVersion") : p.s("app_ver");
		ObjectNode o = Store.obj();
		o.put("downloadurl_apk", v.path("apk").asText(""));
		ArrayNode messages = Store.arr();
		if (!mine.isEmpty() && compareVersions(mine, latest) < 0) {
			messages.add(Store.obj().put("message", v.path("message").asText("发现新版本 " + latest)));
		}
		o.set("messages", messages);
		o.put("force_logout", "0");
		o.put("time", str(Store.now()));
		o.put("dpAppKey", v.path("dp_app_key").asText(""));
		o.put("dpAppSecret", v.path("dp_app_secret").asText(""));
		return o;
	}

	private ObjectNode suggestion(P p) {
		if (p.s("content").trim().isEmpty()) {
			throw new Fail(BAD_INPUT, "反馈内容不能为空");
		}
		ObjectNode f = Store.obj();
		f.put("user_id", viewerId(p));
		f.put("contact", p.s("contact"));
		f.put("content", p.s("content"));
		f.put("time", Store.now());
		s.feedback.add(f);
		StandInServer.LOG.info("feedback: " + f);
		return Store.obj();
	}

	private ObjectNode mergeSearch(P p) {
		User viewer = viewer(p);
		String key = p.s("keyword").trim();
		String types = p.s("get_type");
		int begin = p.i("begin_index", 0), num = p.i("get_num", 20);
		ArrayNode users = Store.arr(), subjects = Store.arr();
		if (!key.isEmpty()) {
			s.keywordCounts.merge(key, 1, Integer::sum);
			mKeywordTypes.put(key, types.equals("user") ? 2 : 1);
			if (viewer != null) {
				viewer.searches.remove(key);
				viewer.searches.add(0, key);
			}
		}
		if (types.isEmpty() || types.contains("user")) {
			List<User> l = new ArrayList<>();
			for (User u : s.users.values()) {
				if (!key.isEmpty() && u.name.toLowerCase(Locale.ROOT).contains(key.toLowerCase(Locale.ROOT))
						&& (viewer == null || u.id != viewer.id)) {
					l.add(u);
				}
			}
			for (User u : page(l, begin, num)) {
				users.add(userInfo(u, viewer));
			}
		}
		if (types.isEmpty() || types.contains("subject")) {
			for (Wine w : page(key.isEmpty() ? new ArrayList<>() : findWines(key), begin, num)) {
				subjects.add(subject(w, viewer));
			}
		}
		ObjectNode o = Store.obj();
		o.set("user_list", users);
		o.set("subject_list", subjects);
		return o;
	}

	private ObjectNode searchKeywords(P p) {
		User viewer = viewer(p);
		int num = p.i("get_num", 10);
		ArrayNode hot = Store.arr(), mine = Store.arr();
		if (!"0".equals(p.s("get_hot"))) {
			List<Map.Entry<String, Integer>> l = new ArrayList<>(s.keywordCounts.entrySet());
			for (JsonNode k : s.catalog.path("hot_keywords")) {
				if (!s.keywordCounts.containsKey(k.asText())) {
					l.add(Map.entry(k.asText(), 0));
				}
			}
			l.sort((a, b) -> b.getValue() - a.getValue());
			int id = 1;
			for (Map.Entry<String, Integer> e : page(l, 0, num)) {
				hot.add(Store.obj().put("id", id++).put("keyword", e.getKey()).put("type", mKeywordTypes.getOrDefault(e.getKey(), 1)));
			}
		}
		if (!"0".equals(p.s("data_myhistory")) && viewer != null) {
			int id = 1;
			for (String k : page(viewer.searches, 0, num)) {
				mine.add(Store.obj().put("id", id++).put("keyword", k).put("type", mKeywordTypes.getOrDefault(k, 1)));
			}
		}
		ObjectNode o = Store.obj();
		o.set("data_hot", hot);
		o.set("data_myhistory", mine);
		return o;
	}

	private ObjectNode delete(P p) {
		User me = me(p);
		int type = p.i("target_type", 0);
		String id = p.s("target_id").trim();
		switch (type) {
		case 2: {
			Essay e = s.essays.get(p(id));
			if (e == null || e.uid != me.id) {
				throw new Fail(BAD_INPUT, "只能删除自己的内容");
			}
			s.essays.remove(e.id);
			break;
		}
		case 8:
			s.collects.remove(me.id + ":" + id);
			break;
		case 10: {
			Event e = event(id);
			if (e.creator != me.id) {
				throw new Fail(BAD_INPUT, "只有发起人可以取消聚会");
			}
			e.deleted = true;
			for (Join j : joinsOf(e)) {
				s.notice(j.uid, me.id, 6, 101, 10, str(e.id), e.subject, "聚会已取消：" + e.subject);
			}
			break;
		}
		case 12: {
			Event e = event(id);
			Join j = joinOf(e, me.id);
			if (j == null || e.creator == me.id) {
				throw new Fail(BAD_INPUT, "你没有报名该聚会");
			}
			s.joins.remove(j.id);
			break;
		}
		case 13:
			for (String pid : id.split(",")) {
				Photo ph = s.photos.get(p(pid));
				if (ph != null && ph.uid == me.id) {
					s.photos.remove(ph.id);
				}
			}
			break;
		case 14: {
			Event e = s.events.get(p(id));
			if (e == null) {
				throw new Fail(EVENT_DELETED, "该聚会已被删除");
			}
			e.removedBy.add(me.id);
			break;
		}
		case 15:
			me.searches.clear();
			break;
		case 16:
		case 17:
		case 18: {
			int cls = type == 16 ? 100 : type == 17 ? 101 : 1;
			s.notices.removeIf(n -> n.to == me.id && n.cls == cls);
			break;
		}
		case 101: {
			int partner = p(id);
			for (Pm m : s.pms) {
				boolean event = m.msgType == 3;
				if (partner == 0 ? event && m.to == me.id
						: !event && (m.from == me.id && m.to == partner || m.to == me.id && m.from == partner)) {
					if (m.from == me.id) {
						m.hiddenFrom = true;
					}
					if (m.to == me.id) {
						m.hiddenTo = true;
					}
				}
			}
			break;
		}
		default: {
			// a comment of mine, by target type 1/9 etc.: delete my like or comment there
			boolean removed = s.comments.removeIf(c -> str(c.id).equals(id) && c.uid == me.id);
			if (!removed) {
				throw new Fail(BAD_INPUT, "不支持的删除类型");
			}
		}
		}
		return Store.obj();
	}

	// ------------------------------------------------------------------------------------------------ other hosts

	byte[] media(String path) {
		if (path.equals("data/db/heshadbsql.db")) {
			return s.wineDb;
		}
		synchronized (s) {
			return s.media.get(path);
		}
	}

	/** DianPing's business search and city list, over the places file. */
	String dianPing(String path, Map<String, String> q) {
		ObjectNode o = Store.obj();
		o.put("status", "OK");
		synchronized (s) {
			if (path.contains("get_cities_with_businesses")) {
				Set<String> cities = new LinkedHashSet<>();
				for (JsonNode pl : s.places) {
					cities.add(pl.path("city").asText());
				}
				ArrayNode a = Store.arr();
				for (String c : cities) {
					a.add(c);
				}
				o.set("cities", a);
				return o.toString();
			}
			double lat = num(q.getOrDefault("latitude", "0")), lon = num(q.getOrDefault("longitude", "0"));
			String city = q.getOrDefault("city", ""), keyword = q.getOrDefault("keyword", "").trim();
			String category = q.getOrDefault("category", "");
			int radius = (int) num(q.getOrDefault("radius", "0"));
			List<ObjectNode> l = new ArrayList<>();
			for (JsonNode pl : s.places) {
				if (!city.isEmpty() && !pl.path("city").asText().startsWith(city)) {
					continue;
				}
				if (!keyword.isEmpty() && !pl.path("name").asText().contains(keyword)
						&& !pl.path("address").asText().contains(keyword)) {
					continue;
				}
				if (!category.isEmpty() && !pl.path("categories").toString().contains(category)) {
					continue;
				}
				ObjectNode b = Store.obj();
				b.put("business_id", pl.path("business_id").asInt());
				b.put("name", pl.path("name").asText());
				b.put("address", pl.path("address").asText());
				b.put("city", pl.path("city").asText());
				b.put("telephone", pl.path("telephone").asText());
				b.put("latitude", pl.path("latitude").asDouble());
				b.put("longitude", pl.path("longitude").asDouble());
				int d = lat == 0 && lon == 0 ? -1
						: (int) Math.round(distanceKm(lat, lon, pl.path("latitude").asDouble(), pl.path("longitude").asDouble()) * 1000);
				if (radius > 0 && d > radius) {
					continue;
				}
				b.put("distance", d);
				b.put("business_url", "http://www.dianping.com/shop/" + pl.path("business_id").asInt());
				b.put("s_photo_url", "");
				b.put("photo_url", "");
				b.put("rating_s_img_url", "");
				b.set("categories", pl.path("categories").deepCopy());
				l.add(b);
			}
			if (lat != 0 || lon != 0) {
				l.sort(Comparator.comparingInt((ObjectNode b) -> b.path("distance").asInt()));
			}
			int limit = (int) num(q.getOrDefault("limit", "20"));
			int pageNo = Math.max(1, (int) num(q.getOrDefault("page", "1")));
			List<ObjectNode> pg = page(l, (pageNo - 1) * (limit <= 0 ? 20 : limit), limit);
			ArrayNode a = Store.arr();
			pg.forEach(a::add);
			o.put("count", a.size());
			o.put("total_count", l.size());
			o.set("businesses", a);
		}
		return o.toString();
	}

	/** Baidu's web geocoder: the place whose name or address holds the text, as a JSONP answer. */
	String geocoder(Map<String, String> q) {
		String address = q.getOrDefault("address", "").trim();
		String cb = q.getOrDefault("callback", "");
		ObjectNode o = Store.obj();
		ObjectNode result = Store.obj();
		JsonNode found = null;
		synchronized (s) {
			for (JsonNode pl : s.places) {
				if (!address.isEmpty() && (address.contains(pl.path("name").asText())
						|| pl.path("address").asText().contains(address) || pl.path("name").asText().contains(address))) {
					found = pl;
					break;
				}
			}
			if (found == null) {
				for (JsonNode c : s.catalog.path("cities")) {
					if (!address.isEmpty() && address.startsWith(c.path("name").asText())) {
						found = c;
					}
				}
			}
		}
		if (found != null) {
			o.put("status", 0);
			ObjectNode loc = Store.obj();
			loc.put("lng", found.path("longitude").asDouble());
			loc.put("lat", found.path("latitude").asDouble());
			result.set("location", loc);
			result.put("precise", found.has("business_id") ? 1 : 0);
			result.put("confidence", found.has("business_id") ? 80 : 20);
			result.put("level", found.has("business_id") ? "商务大厦" : "城市");
		} else {
			o.put("status", 1);
		}
		o.set("result", result);
		return cb.isEmpty() ? o.toString() : cb + "(" + o + ")";
	}

	/** The app's WebView pages: plain pages built from the store. */
	String webPage(String host, String file, Map<String, String> q) {
		String call = q.getOrDefault("call", "");
		StringBuilder body = new StringBuilder();
		String title;
		synchronized (s) {
			User viewer = null;
			Integer uid = s.tokens.get(q.getOrDefault("token", ""));
			if (uid != null) {
				viewer = s.users.get(uid);
			}
			if (call.startsWith("mobile.ad.get_")) {
				title = "广告";
				ArrayNode ads = adList(call.endsWith("_900") ? "4" : "2");
				for (JsonNode ad : ads) {
					body.append("<a href=\"").append(esc(ad.path("ad_info").asText())).append("\"><img src=\"http://")
							.append(esc(host)).append('/').append(esc(ad.path("ad_image").asText()))
							.append("\" style=\"width:100%\"/></a>");
				}
				if (ads.size() > 0) {
					// the app calls FenbeNexLoadEnd() when the page is loaded; the banner then hands its picture to
					// the app (bridge type 7), which keeps it under this page's address for a static banner
					ObjectNode para = Store.obj();
					para.put("pic_url", "http://" + host + "/" + ads.get(0).path("ad_image").asText());
					para.put("link_url", ads.get(0).path("ad_info").asText());
					para.put("ad_type", "http://" + host + "/" + file + "?call=" + call);
					ObjectNode msg = Store.obj();
					msg.put("type", 7);
					msg.set("para", para);
					body.append("<script>function FenbeNexLoadEnd(){if(window.hsWebIn){hsWebIn.webCall(")
							.append(Store.M.valueToTree(msg.toString()).toString()).append(");}}</script>");
				}
			} else if (call.startsWith("mobile.hint")) {
				title = "提示";
				body.append("<p>").append(viewer == null ? "登录后查看消息" : "你有 "
						+ newer(notices(viewer, 1), seen(viewer, "hint1")) + " 条新消息").append("</p>");
			} else if (call.equals("favorite.goods")) {
				title = "我的收藏";
				if (viewer == null) {
					body.append("<p>请先登录</p>");
				} else {
					for (String k : s.collects.keySet()) {
						if (k.startsWith(viewer.id + ":")) {
							Wine w = s.wines.get(Integer.parseInt(k.substring(k.indexOf(':') + 1)));
							if (w != null) {
								body.append("<p>").append(esc(w.name)).append(" ¥").append(esc(w.price)).append("</p>");
							}
						}
					}
				}
			} else if (call.equals("mobile.event.detail") && s.events.containsKey(p(q.getOrDefault("id", "")))) {
				Event e = s.events.get(p(q.get("id")));
				title = e.subject;
				body.append("<p>").append(esc(e.descript)).append("</p><p>").append(esc(e.address)).append("</p>");
			} else if (call.equals("subject.detail.index") && s.wines.containsKey(p(q.getOrDefault("id", "")))) {
				Wine w = s.wines.get(p(q.get("id")));
				title = w.name;
				body.append("<p>").append(esc(w.des)).append("</p><p>¥").append(esc(w.price)).append("</p>");
			} else if (call.equals("user.expert.index") && s.users.containsKey(p(q.getOrDefault("uid", "")))) {
				User u = s.users.get(p(q.get("uid")));
				title = u.name;
				body.append("<p>").append(esc(u.signature)).append("</p>");
			} else if (file.startsWith("shop/")) {
				title = "商户";
				for (JsonNode pl : s.places) {
					if (file.equals("shop/" + pl.path("business_id").asText())) {
						title = pl.path("name").asText();
						body.append("<p>").append(esc(pl.path("address").asText())).append("</p><p>")
								.append(esc(pl.path("telephone").asText())).append("</p>");
					}
				}
			} else if (file.equals("mapp.php") && call.isEmpty() && !host.startsWith("m.")) {
				// the site's bare page is its about page (Settings); the mobile site's (m.) is the worth-buy list
				title = "关于" + s.catalog.path("site_name").asText("葡萄酒社区");
				body.append("<p>").append(esc(s.catalog.path("site_name").asText("葡萄酒社区"))).append(" v")
						.append(esc(s.catalog.path("version").path("latest").asText())).append("</p>");
			} else if (file.equals("mapp.php") && call.isEmpty() || call.equals("mobile.flash_buy.now")) {
				title = "值得买";
				for (Wine w : s.wines.values()) {
					body.append("<p><a href=\"http://").append(esc(host)).append("/m.php?call=subject.detail.index&id=")
							.append(w.id).append("\">").append(esc(w.name)).append("</a> ¥").append(esc(w.price))
							.append("</p>");
				}
			} else {
				title = s.catalog.path("site_name").asText("葡萄酒社区");
				body.append("<p>").append(esc(call.isEmpty() ? host : call)).append("</p>");
			}
		}
		String heading = call.startsWith("mobile.ad.get_") ? "" : "<h3>" + esc(title) + "</h3>";
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body>"
				+ heading + body + "</body></html>";
	}

	private static String esc(String v) {
		return v.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
