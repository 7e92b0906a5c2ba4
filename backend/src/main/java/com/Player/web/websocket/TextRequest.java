/*
 * Turns method arguments into the JSON request text for one server function code, which the caller
 * passes in. Each public method fills either a request-class body or an insertion-ordered
 * JSONObject, then hands it to request, which serializes it and lets requestText wrap it with a
 * header. The header reads static fields of ClientCore at call time, so the session id must be set
 * before a logged-in request is built; a text built earlier keeps the old id. No method sends
 * anything or keeps state; each one only returns a string.
 */
package com.Player.web.websocket;

import com.Player.web.request.HeaderNew;
import com.Player.web.request.P2pConnectInfo;
import com.Player.web.request.RequestAddDevBody;
import com.Player.web.request.RequestDeviceSuperPasswordInfoBody;
import com.Player.web.request.RequestGetDeviceCloudStorageBody;
import com.Player.web.request.RequestLoginBody;
import com.Player.web.request.RequestLogoutBody;
import com.Player.web.request.RequestModifyDevBody;
import com.Player.web.request.RequestQueryAlarmBody;
import com.Player.web.request.RequestSendEmailCodeBody;
import com.Player.web.request.RequestServerBody;
import com.Player.web.request.SenceRoom;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.List;

/**
 * Builds the request texts posted to the server. Every text is {"h":header,"b":body}: the header
 * carries the protocol version ClientCore.ver_server in v, the function code in i and
 * ClientCore.SESSION_ID in s. fastjson leaves null values out, so a null argument gives no key.
 */
public class TextRequest {

	/**
	 * The header is written by fastjson in its alphabetical key order (c, count, e, i, m, s, v), so
	 * the text holds ,"m":1, which PostClient rewrites before encryption.
	 */
	private static String requestText(int function, String body) {
		// The header is rebuilt on every call, so each text carries the version and session id
		// current at that moment.
		Header header = new Header(ClientCore.ver_server, function, ClientCore.SESSION_ID, 0);
		// The body text is spliced in as it is, not re-parsed, so a malformed body makes the whole
		// request malformed.
		return "{\"h\":" + header.toJsonString() + ",\"b\":" + body + "}";
	}

	private static String request(int function, Object body) {
		// Request-class bodies come out in the field order fastjson uses for that class, while
		// JSONObject bodies keep the order their keys were put in. Null values are dropped in both
		// cases.
		return requestText(function, JSON.toJSONString(body));
	}

	/**
	 * A body whose keys keep the order they are put in.
	 */
	private static JSONObject body() {
		// Passing true makes fastjson back the object with a LinkedHashMap; without it, keys would
		// come out in hash order. An empty one serializes as {}, which the parameterless queries
		// send as b.
		return new JSONObject(true);
	}

	private static int noLoginMode(boolean localLogin) {
		// Maps the boolean onto the 0/1 integer sent as no_login_mode: true gives 1, false gives
		// 0.
		return localLogin ? 1 : 0;
	}

	public static String getServer(int function, String user_id, String custom_flag, String client_id,
			int client_type, int no_login_mode) {
		// The int fields, such as client_type and no_login_mode, always appear in the text even
		// when they are 0, because only null values are dropped.
		RequestServerBody body = new RequestServerBody();
		body.user_id = user_id;
		body.custom_flag = custom_flag;
		body.client_id = client_id;
		body.client_type = client_type;
		body.no_login_mode = no_login_mode;
		return request(function, body);
	}

	public static String getServer1(int function, String custom_flag, String client_id, int client_type,
			String client_ver) {
		// Unlike getServer, this variant sends client_ver and has no user_id or no_login_mode.
		JSONObject body = body();
		body.put("custom_flag", custom_flag);
		body.put("client_id", client_id);
		body.put("client_type", client_type);
		body.put("client_ver", client_ver);
		return request(function, body);
	}

	public static String getServerList(int function, String custom_flag, int lang) {
		// lang is sent under the key client_lang.
		JSONObject body = body();
		body.put("custom_flag", custom_flag);
		body.put("client_lang", lang);
		return request(function, body);
	}

	public static String searchAddressByParam(int function, String client_id, int client_type,
			String custom_flag, String open_user, String open_id, int type, boolean localLogin,
			String app_key) {
		// localLogin is converted by noLoginMode. The remaining arguments go out under their own
		// names, in this order.
		JSONObject body = body();
		body.put("client_id", client_id);
		body.put("client_type", client_type);
		body.put("custom_flag", custom_flag);
		body.put("open_user", open_user);
		body.put("open_id", open_id);
		body.put("type", type);
		body.put("no_login_mode", noLoginMode(localLogin));
		body.put("app_key", app_key);
		return request(function, body);
	}

	public static String clearUserByDeviceId(int function, String user_id, String comp_id, String umid,
			String pkid, String mac, String rsaPubKey) {
		// user_id is sent as clear_user, umid as dev_umid and rsaPubKey as rsa_pub_key. Any of
		// them that is null drops out of the body.
		JSONObject body = body();
		body.put("clear_user", user_id);
		body.put("comp_id", comp_id);
		body.put("dev_umid", umid);
		body.put("pkid", pkid);
		body.put("mac", mac);
		body.put("rsa_pub_key", rsaPubKey);
		return request(function, body);
	}

	/**
	 * nickName goes out as user_name, client_lang as client_lang, code as ver_code and
	 * phone_areacode as area_code.
	 */
	public static String regist(int function, String user_id, String user_passwd, String custom_flag,
			int client_type, String client_id, String user_email, String nickName, String user_phone,
			String user_id_card, int email_active, int client_lang, String code, String phone_areacode) {
		// email_active and client_lang are ints, so they are always written. The String fields
		// drop out when they are null.
		JSONObject body = body();
		body.put("user_id", user_id);
		body.put("user_passwd", user_passwd);
		body.put("custom_flag", custom_flag);
		body.put("client_type", client_type);
		body.put("client_id", client_id);
		body.put("user_email", user_email);
		body.put("user_name", nickName);
		body.put("user_phone", user_phone);
		body.put("user_id_card", user_id_card);
		body.put("email_active", email_active);
		body.put("client_lang", client_lang);
		body.put("ver_code", code);
		body.put("area_code", phone_areacode);
		return request(function, body);
	}

	public static String login(int function, String user_id, String user_passwd, String custom_flag,
			int client_type, String client_id, String client_ver, String area_code, String ver_code,
			int ver_type) {
		// area_code, ver_code and ver_type are set on every login body, whether or not the caller
		// has values for them.
		RequestLoginBody body = new RequestLoginBody();
		body.user_id = user_id;
		body.user_passwd = user_passwd;
		body.custom_flag = custom_flag;
		body.client_type = client_type;
		body.client_id = client_id;
		body.client_ver = client_ver;
		body.area_code = area_code;
		body.ver_code = ver_code;
		body.ver_type = ver_type;
		return request(function, body);
	}

	/**
	 * The shorter login form: the last argument goes out as client_ver, area_code and ver_code
	 * stay "" and ver_type 0.
	 */
	public static String login(int function, String user_id, String user_passwd, String custom_flag,
			int client_type, String client_id, String extend_json) {
		// Because "" is not null, area_code and ver_code still appear in the text, with empty
		// values, rather than being left out.
		return login(function, user_id, user_passwd, custom_flag, client_type, client_id, extend_json, "", "", 0);
	}

	public static String logout(int function, String custom_flag, int client_type, String client_id,
			String client_token, int disable_push) {
		// disable_push is an int, so it is always sent. A null client_token simply drops out.
		RequestLogoutBody body = new RequestLogoutBody();
		body.custom_flag = custom_flag;
		body.client_type = client_type;
		body.client_id = client_id;
		body.client_token = client_token;
		body.disable_push = disable_push;
		return request(function, body);
	}

	public static String loginThirdParty(int function, String client_id, int client_type, String user_id,
			String custom_flag, int open_type, String open_id, String open_name, String open_user,
			String client_ver) {
		// user_id and open_user are independent keys; a caller that has only one of them passes
		// null for the other and it is left out.
		JSONObject body = body();
		body.put("client_id", client_id);
		body.put("client_type", client_type);
		body.put("user_id", user_id);
		body.put("custom_flag", custom_flag);
		body.put("open_type", open_type);
		body.put("open_id", open_id);
		body.put("open_name", open_name);
		body.put("open_user", open_user);
		body.put("client_ver", client_ver);
		return request(function, body);
	}

	public static String queryUserInfo(int function, String user_id, String custom_flag, int client_type,
			String client_id) {
		// Carries only the identity fields; the session itself travels in the header.
		JSONObject body = body();
		body.put("user_id", user_id);
		body.put("custom_flag", custom_flag);
		body.put("client_type", client_type);
		body.put("client_id", client_id);
		return request(function, body);
	}

	public static String editUserInfo(int function, String client_id, int client_type, String custom_flag,
			String user_email, String user_name, String user_phone, String img, String telephone,
			String sex, String address, String birth_time, String online_duration) {
		// Every profile field is a String, so passing null for a field leaves that key out of the
		// text. client_type is the only key that is always written.
		JSONObject body = body();
		body.put("client_id", client_id);
		body.put("client_type", client_type);
		body.put("custom_flag", custom_flag);
		body.put("user_email", user_email);
		body.put("user_name", user_name);
		body.put("user_phone", user_phone);
		body.put("img", img);
		body.put("telephone", telephone);
		body.put("sex", sex);
		body.put("address", address);
		body.put("birth_time", birth_time);
		body.put("online_duration", online_duration);
		return request(function, body);
	}

	public static String modifyPassword(int function, String user_id, String custom_flag, int client_type,
			String client_id, String old_passwd, String ver_code, String new_passwd, int ver_type) {
		// old_passwd and ver_code are both put. Passing null for the one not in use drops it,
		// while ver_type, an int, is always sent.
		JSONObject body = body();
		body.put("user_id", user_id);
		body.put("custom_flag", custom_flag);
		body.put("client_type", client_type);
		body.put("client_id", client_id);
		body.put("old_passwd", old_passwd);
		body.put("ver_code", ver_code);
		body.put("new_passwd", new_passwd);
		body.put("ver_type", ver_type);
		return request(function, body);
	}

	public static String resetUserPassword(int function, String user_id, int lang) {
		// lang is sent as client_lang, as in getServerList.
		JSONObject body = body();
		body.put("user_id", user_id);
		body.put("client_lang", lang);
		return request(function, body);
	}

	public static String resetPasswordContent(int function, String user_id, String client_id) {
		JSONObject body = body();
		body.put("user_id", user_id);
		body.put("client_id", client_id);
		return request(function, body);
	}

	/**
	 * The phone number goes out as user_id and type as ver_code_type.
	 */
	public static String sendSMS(int function, int type, String phone_num, String custom_flag,
			String phone_areacode) {
		JSONObject body = body();
		// area_code is put before ver_code_type, so it follows user_id in the ordered body.
		body.put("user_id", phone_num);
		body.put("area_code", phone_areacode);
		body.put("ver_code_type", type);
		body.put("custom_flag", custom_flag);
		return request(function, body);
	}

	/**
	 * The e-mail goes out as user_id and type as ver_code_type.
	 */
	public static String sendEmailCode(int function, String email, int send_lang, int type,
			String custom_flag) {
		RequestSendEmailCodeBody body = new RequestSendEmailCodeBody();
		body.user_id = email;
		body.send_lang = send_lang;
		body.ver_code_type = type;
		body.custom_flag = custom_flag;
		return request(function, body);
	}

	public static String refreshSession(int function) {
		// The body is the empty {}, so the request carries nothing but the header's version,
		// function code and session id.
		return request(function, body());
	}

	public static String logoutUserAccount(int function) {
		// Same empty-body shape as refreshSession; only the function code tells the two apart.
		return request(function, body());
	}

	public static String getPublicAccountInfo(int function, String custom_flag) {
		JSONObject body = body();
		body.put("custom_flag", custom_flag);
		return request(function, body);
	}

	public static String getDevShareInfo(int function, String dev_id) {
		// Sends a single dev_id; a null id leaves b as {}.
		JSONObject body = body();
		body.put("dev_id", dev_id);
		return request(function, body);
	}

	public static String nodeList(int function, String parent_node_id, int page_index, int page_size) {
		JSONObject body = body();
		// page_index and page_size are sent as given, with no range check in this method.
		body.put("parent_node_id", parent_node_id);
		body.put("page_index", page_index);
		body.put("page_size", page_size);
		return request(function, body);
	}

	public static String addNodeInfo(int function, String parent_node_id, int node_type, String node_name,
			int conn_mode, int vendor_id, String dev_umid, String dev_addr, int dev_port, String dev_user,
			String dev_passwd, int dev_ch_num, int dev_ch_no, int dev_stream_no, int dev_type,
			List<String> sub_names, int only_umid, int limit_appid, String custom_param, String pk) {
		// The constructor takes most of the fields. node_type, parent_node_id and pk are assigned
		// after it, and the key order in the text comes from fastjson's handling of
		// RequestAddDevBody, not from this argument order.
		RequestAddDevBody body = new RequestAddDevBody(node_name, conn_mode, vendor_id, dev_umid, dev_addr,
				dev_port, dev_user, dev_passwd, dev_ch_num, dev_ch_no, dev_stream_no, dev_type, sub_names,
				only_umid, limit_appid, custom_param);
		body.node_type = node_type;
		body.parent_node_id = parent_node_id;
		body.pk = pk;
		return request(function, body);
	}

	public static String deleteNodeInfo(int function, String node_id, int node_type, int id_type,
			int dev_type, String from_user, String to_user) {
		JSONObject body = body();
		// Takes one node_id as a string, while deleteNodeInfos below takes an array under
		// node_ids. The other keys are the same.
		body.put("node_id", node_id);
		body.put("node_type", node_type);
		body.put("id_type", id_type);
		body.put("dev_type", dev_type);
		body.put("from_user", from_user);
		body.put("to_user", to_user);
		return request(function, body);
	}

	public static String deleteNodeInfos(int function, String[] node_ids, int node_type, int id_type,
			int dev_type, String from_user, String to_user) {
		JSONObject body = body();
		// The Java array is written as a JSON array; a null array drops the key.
		body.put("node_ids", node_ids);
		body.put("node_type", node_type);
		body.put("id_type", id_type);
		body.put("dev_type", dev_type);
		body.put("from_user", from_user);
		body.put("to_user", to_user);
		return request(function, body);
	}

	public static String modifyNodeInfo(int function, String node_id, String node_name, int node_type,
			int id_type, int vendor_id, String dev_umid, String dev_addr, int dev_port, String dev_user,
			String dev_passwd, int dev_ch_no, int dev_stream_no, String custom_param,
			int update_channelname, String pk) {
		RequestModifyDevBody body = new RequestModifyDevBody();
		// This method sets no dev_ch_num; the channel count is sent by modifyNodeNum instead.
		body.node_id = node_id;
		body.node_name = node_name;
		body.node_type = node_type;
		body.id_type = id_type;
		body.vendor_id = vendor_id;
		body.dev_umid = dev_umid;
		body.dev_addr = dev_addr;
		body.dev_port = dev_port;
		body.dev_user = dev_user;
		body.dev_passwd = dev_passwd;
		body.dev_ch_no = dev_ch_no;
		body.dev_stream_no = dev_stream_no;
		body.custom_param = custom_param;
		body.update_channelname = update_channelname;
		body.pk = pk;
		return request(function, body);
	}

	public static String modifyNodeNum(int function, String node_id, String dev_id, int dev_ch_num) {
		JSONObject body = body();
		// Carries both node_id and dev_id together with the new channel count.
		body.put("node_id", node_id);
		body.put("dev_id", dev_id);
		body.put("dev_ch_num", dev_ch_num);
		return request(function, body);
	}

	public static String getDevNodeOrder(int function, String node_id, int node_order) {
		JSONObject body = body();
		// node_order is an int and is always sent.
		body.put("node_id", node_id);
		body.put("node_order", node_order);
		return request(function, body);
	}

	public static String getDevState(int function, String custom_flag, int need_arm_state, List<String> devs) {
		JSONObject body = body();
		// devs is written as a JSON array of id strings: an empty list gives [], while null drops
		// the key.
		body.put("custom_flag", custom_flag);
		body.put("need_arm_state", need_arm_state);
		body.put("devs", devs);
		return request(function, body);
	}

	/**
	 * The same body as getDevState with need_arm_state 0.
	 */
	public static String getDevStateContent(int function, String custom_flag, List<String> devs) {
		return getDevState(function, custom_flag, 0, devs);
	}

	public static String getShareDeviceList(int function, int shareType) {
		JSONObject body = body();
		// shareType goes out as share_type.
		body.put("share_type", shareType);
		return request(function, body);
	}

	public static String addShareDevice(int function, int opcode, int shareType, List<String> node_ids,
			String toUserId, List<Integer> dev_rights) {
		JSONObject body = body();
		// toUserId is sent as to_user. node_ids and dev_rights are separate lists, written as two
		// JSON arrays, and nothing here checks that their lengths match.
		body.put("opcode", opcode);
		body.put("share_type", shareType);
		body.put("node_ids", node_ids);
		body.put("to_user", toUserId);
		body.put("dev_rights", dev_rights);
		return request(function, body);
	}

	public static String getSences(int function) {
		// Empty-body query, like getRooms below.
		return request(function, body());
	}

	public static String addSence(int function, String senceName, String senceIcon, List<SenceRoom> rooms) {
		// rooms holds SenceRoom objects, which fastjson writes as nested objects inside the rooms
		// array.
		JSONObject body = body();
		body.put("sence_name", senceName);
		body.put("sence_icon", senceIcon);
		body.put("rooms", rooms);
		return request(function, body);
	}

	public static String deleteSences(int function, List<String> ids) {
		// ids is written as a JSON string array, as in deleteRooms.
		JSONObject body = body();
		body.put("ids", ids);
		return request(function, body);
	}

	public static String editSence(int function, String senceId, String senceName, String senceIcon,
			List<SenceRoom> rooms) {
		JSONObject body = body();
		// sence_id is put first, so the id of the scene being edited leads the ordered body.
		body.put("sence_id", senceId);
		body.put("sence_name", senceName);
		body.put("sence_icon", senceIcon);
		body.put("rooms", rooms);
		return request(function, body);
	}

	public static String getRooms(int function) {
		return request(function, body());
	}

	public static String addRoom(int function, String roomName, String roomIcon, List<String> devs) {
		// devs here are device ids as strings, written as a JSON array under devs.
		JSONObject body = body();
		body.put("room_name", roomName);
		body.put("room_icon", roomIcon);
		body.put("devs", devs);
		return request(function, body);
	}

	public static String deleteRooms(int function, List<String> ids) {
		JSONObject body = body();
		body.put("ids", ids);
		return request(function, body);
	}

	public static String editRoom(int function, String roomId, String roomName, String roomIcon,
			List<String> devs) {
		JSONObject body = body();
		// room_id is put first, as sence_id is in editSence.
		body.put("room_id", roomId);
		body.put("room_name", roomName);
		body.put("room_icon", roomIcon);
		body.put("devs", devs);
		return request(function, body);
	}

	public static String queryAlarm(int function, int page_index, int page_size, String sort, String user_id,
			String dev_id, String[] dev_ids, int[] alarm_events, String start_time, String end_time,
			String custom_flag, int client_type, String client_id, boolean localLogin) {
		// Both a single dev_id and a dev_ids array can be set, and each null one is left out.
		// alarm_events is an int array written as a JSON number array.
		RequestQueryAlarmBody body = new RequestQueryAlarmBody();
		body.page_index = page_index;
		body.page_size = page_size;
		body.sort = sort;
		body.user_id = user_id;
		body.dev_id = dev_id;
		body.dev_ids = dev_ids;
		body.alarm_events = alarm_events;
		body.start_time = start_time;
		body.end_time = end_time;
		body.custom_flag = custom_flag;
		body.client_type = client_type;
		body.client_id = client_id;
		body.no_login_mode = noLoginMode(localLogin);
		return request(function, body);
	}

	public static String deleteAlarm(int function, String alarm_id, String[] alarm_ids, String user_id,
			String dev_id, int[] alarm_events, String start_time, String end_time, String custom_flag,
			int client_type, String client_id, boolean localLogin) {
		JSONObject body = body();
		// Uses the same filter keys as queryAlarm but has no paging or sort, and builds an ordered
		// JSONObject instead of a request class.
		body.put("alarm_id", alarm_id);
		body.put("alarm_ids", alarm_ids);
		body.put("user_id", user_id);
		body.put("dev_id", dev_id);
		body.put("alarm_events", alarm_events);
		body.put("start_time", start_time);
		body.put("end_time", end_time);
		body.put("custom_flag", custom_flag);
		body.put("client_type", client_type);
		body.put("client_id", client_id);
		body.put("no_login_mode", noLoginMode(localLogin));
		return request(function, body);
	}

	/**
	 * dev_ids is a single id (a String, sent as dev_id) or a list of ids (sent as dev_ids).
	 */
	public static String queryAlarmSettings(int function, String client_id, int client_type, Object dev_ids,
			String custom_flag, boolean localLogin) {
		JSONObject body = body();
		body.put("client_id", client_id);
		body.put("client_type", client_type);
		// A String goes out as dev_id. Anything else, including null, is put under dev_ids, so a
		// null argument leaves both keys out. Example: "A1" gives "dev_id":"A1", and a two-item
		// list gives "dev_ids" with two entries.
		if (dev_ids instanceof String)
			body.put("dev_id", dev_ids);
		else
			body.put("dev_ids", dev_ids);
		body.put("custom_flag", custom_flag);
		body.put("no_login_mode", noLoginMode(localLogin));
		return request(function, body);
	}

	/**
	 * alarm_event goes out as alarm_events and p2pConnectInfos as p2p_infos.
	 */
	public static String alarmSettings(int function, int opcode, String client_id, int client_type,
			int notify_type, String notify_param, int[] alarm_event, int disable_notify, String custom_flag,
			boolean localLogin, P2pConnectInfo[] p2pConnectInfos, String[] devs) {
		JSONObject body = body();
		body.put("opcode", opcode);
		body.put("client_id", client_id);
		body.put("client_type", client_type);
		body.put("notify_type", notify_type);
		body.put("notify_param", notify_param);
		body.put("alarm_events", alarm_event);
		body.put("disable_notify", disable_notify);
		body.put("custom_flag", custom_flag);
		body.put("no_login_mode", noLoginMode(localLogin));
		// Each P2pConnectInfo becomes a nested JSON object inside p2p_infos.
		body.put("p2p_infos", p2pConnectInfos);
		body.put("devs", devs);
		return request(function, body);
	}

	public static String queryUserPush(int function, String client_id, int client_type, String custom_flag,
			String client_token, boolean localLogin) {
		// client_token may be null and then drops out; no_login_mode is always present.
		JSONObject body = body();
		body.put("client_id", client_id);
		body.put("client_type", client_type);
		body.put("custom_flag", custom_flag);
		body.put("client_token", client_token);
		body.put("no_login_mode", noLoginMode(localLogin));
		return request(function, body);
	}

	/**
	 * Shared by both setUserPush overloads, so their common keys are written in one order.
	 */
	private static JSONObject userPushBody(int enable_push, String client_id, int client_type, int client_lang,
			String client_token, String custom_flag, int disable_push_other_users, int unread_count,
			boolean localLogin, String param_type, String param_content) {
		JSONObject body = body();
		body.put("enable_push", enable_push);
		body.put("client_id", client_id);
		body.put("client_type", client_type);
		body.put("client_lang", client_lang);
		body.put("client_token", client_token);
		body.put("custom_flag", custom_flag);
		body.put("disable_push_other_users", disable_push_other_users);
		body.put("unread_count", unread_count);
		body.put("no_login_mode", noLoginMode(localLogin));
		body.put("param_type", param_type);
		body.put("param_content", param_content);
		return body;
	}

	public static String setUserPush(int function, int enable_push, String client_id, int client_type,
			int client_lang, String client_token, String custom_flag, int disable_push_other_users,
			int unread_count, boolean localLogin, String param_type, String param_content) {
		// The shorter overload sends exactly the shared keys.
		return request(function, userPushBody(enable_push, client_id, client_type, client_lang, client_token,
				custom_flag, disable_push_other_users, unread_count, localLogin, param_type, param_content));
	}

	public static String setUserPush(int function, int enable_push, String client_id, int client_type,
			int client_lang, String client_token, String custom_flag, int disable_push_other_users,
			int unread_count, boolean localLogin, String param_type, String param_content,
			String platform_flag, int enable_wechat_push) {
		JSONObject body = userPushBody(enable_push, client_id, client_type, client_lang, client_token,
				custom_flag, disable_push_other_users, unread_count, localLogin, param_type, param_content);
		// Put after the shared keys, so these two come last in the ordered body.
		body.put("platform_flag", platform_flag);
		body.put("enable_wechat_push", enable_wechat_push);
		return request(function, body);
	}

	public static String getDeviceCloudStorageMessage(int function,
			List<RequestGetDeviceCloudStorageBody.camera> cameras, int pageIndex, int pageSize, int createMode,
			int alarmEvent, String startTime, String endTime) {
		// cameras is a list of the body class's nested camera type. The paging and filter values
		// are copied unchanged.
		RequestGetDeviceCloudStorageBody body = new RequestGetDeviceCloudStorageBody();
		body.cameras = cameras;
		body.page_index = pageIndex;
		body.page_size = pageSize;
		body.create_mode = createMode;
		body.alarm_event = alarmEvent;
		body.start_time = startTime;
		body.end_time = endTime;
		return request(function, body);
	}

	public static String deleteDeviceCloudStorageMessage(int function, List<Integer> cs_files) {
		JSONObject body = body();
		// cs_files are integer ids, written as a JSON number array.
		body.put("cs_files", cs_files);
		return request(function, body);
	}

	public static String addReport(int function, String advice, String contact) {
		// Both values are free text; a null one drops out.
		JSONObject body = body();
		body.put("advice", advice);
		body.put("contact", contact);
		return request(function, body);
	}

	public static String getDeviceLastVersion(int function, String enter_id, String mode, int client_lang) {
		// mode is sent as a string, while client_lang is an int and always present.
		JSONObject body = body();
		body.put("enter_id", enter_id);
		body.put("mode", mode);
		body.put("client_lang", client_lang);
		return request(function, body);
	}

	public static String getBanner(int function, String client_id, int client_type, String custom_flag) {
		// Same identity triple as queryUserInfo, without user_id.
		JSONObject body = body();
		body.put("client_id", client_id);
		body.put("client_type", client_type);
		body.put("custom_flag", custom_flag);
		return request(function, body);
	}

	/**
	 * The content queries send an empty body; only the function code differs.
	 */
	public static String commonRequest(int function) {
		return request(function, body());
	}

	public static String getDeviceSuperPasswordInfo(int function, int notice_type, String mac, String time,
			String email, String phone_area, String phone, int send_lang) {
		// Every value is copied into the request class unchanged; fastjson decides the key order.
		RequestDeviceSuperPasswordInfoBody body = new RequestDeviceSuperPasswordInfoBody();
		body.notice_type = notice_type;
		body.mac = mac;
		body.time = time;
		body.email = email;
		body.phone_area = phone_area;
		body.phone = phone;
		body.send_lang = send_lang;
		return request(function, body);
	}

	public static String getDeviceHtmlMessage(int function, String key, String umid, String userId,
			String userPass, int channel, int expire_time, int stream) {
		// userId is sent as user_id and userPass as user_pass. channel, expire_time and stream are
		// ints and always present.
		JSONObject body = body();
		body.put("key", key);
		body.put("umid", umid);
		body.put("user_id", userId);
		body.put("user_pass", userPass);
		body.put("channel", channel);
		body.put("expire_time", expire_time);
		body.put("stream", stream);
		return request(function, body);
	}

	public static String getDevicePayMessage(int function, List<String> umids) {
		// umids is written as a JSON string array.
		JSONObject body = body();
		body.put("umids", umids);
		return request(function, body);
	}

	public static String getFileDetail(int function, String s, String file_id, int check_sub_file, int schema) {
		JSONObject body = body();
		// The argument s is written into the body under the key s. It is separate from the
		// header's session id.
		body.put("s", s);
		body.put("file_id", file_id);
		body.put("check_sub_file", check_sub_file);
		body.put("schema", schema);
		return request(function, body);
	}

	public static String batchQueryFileUrl(int function, String s, String[] file_ids, int check_sub_file,
			int schema) {
		JSONObject body = body();
		body.put("s", s);
		// The same shape as getFileDetail, but with an array under file_ids in place of a single
		// file_id.
		body.put("file_ids", file_ids);
		body.put("check_sub_file", check_sub_file);
		body.put("schema", schema);
		return request(function, body);
	}

	public static String getFileList(int function, String s, int file_type, String umid_id, int channel,
			int check_sub_file, String start_time, String end_time, int schema) {
		JSONObject body = body();
		// umid_id is sent under that exact key.
		body.put("s", s);
		body.put("file_type", file_type);
		body.put("umid_id", umid_id);
		body.put("channel", channel);
		body.put("check_sub_file", check_sub_file);
		body.put("start_time", start_time);
		body.put("end_time", end_time);
		body.put("schema", schema);
		return request(function, body);
	}

	/**
	 * The caller's JSON text becomes b as it is; an empty text gives an empty body.
	 */
	public static String getCommonJsonStr(int function, String json) {
		// A null or blank text becomes {}. Any other text is spliced in untrimmed and unchecked;
		// for example, "  " gives b as {}.
		if (json == null || json.trim().length() == 0)
			json = "{}";
		return requestText(function, json);
	}

	/**
	 * The cloud-v2 request: a HeaderNew with api_ver and acc_token, and the caller's JSON text as b.
	 */
	public static String getNewCommonJsonStr(String ver_cloud_api, String json, String s, String language) {
		// HeaderNew is serialized by fastjson like any bean, so a null language or token leaves
		// that key out. It carries no function code.
		HeaderNew header = new HeaderNew();
		header.language = language;
		header.api_ver = ver_cloud_api;
		header.acc_token = s;
		// Blank handling is the same as in getCommonJsonStr.
		if (json == null || json.trim().length() == 0)
			json = "{}";
		// ClientCore is not read here, so the only session value in this request is acc_token,
		// taken from the s argument.
		return "{\"h\":" + JSON.toJSONString(header) + ",\"b\":" + json + "}";
	}
}
