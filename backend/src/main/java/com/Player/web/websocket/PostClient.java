/*
 * Sends JSON requests to a remote service over HTTP or HTTPS and parses each reply into a response
 * object, after first working out which server address to use. getCurrentNetBestServer asks the
 * domain held in serverUrl for a server and fills the static bestServerUrl, plus bestWSServer and
 * bestCloudSerUrl. isServerConnected then asks bestServerUrl for the current user's server, stores
 * the reply in responseServer and sets hasCheckedUserServer, so that later checks skip the
 * network. Most request methods call isServerConnected first, post through httpPost to
 * bestServerUrl, and return null when the check fails or the reply is empty. httpPost and
 * httpsPost choose the transport and optional RSA wrapping from static ClientCore flags, and
 * getInstanse keeps one shared instance in postClient.
 */
package com.Player.web.websocket;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.Player.Source.LogOut;
import com.Player.web.request.RequestGetDeviceCloudStorageBody;
import com.Player.web.request.SenceRoom;
import com.Player.web.response.ResponseCommon;
import com.Player.web.response.ResponseDeleteDeviceCloudStorageMsg;
import com.Player.web.response.ResponseDevList;
import com.Player.web.response.ResponseDeviceHtmlMsg;
import com.Player.web.response.ResponseDeviceLastVersion;
import com.Player.web.response.ResponseGetDeviceCloudStorageMsg;
import com.Player.web.response.ResponseGetDevicePayMsg;
import com.Player.web.response.ResponseGetRooms;
import com.Player.web.response.ResponseGetSences;
import com.Player.web.response.ResponseGetShareDeviceList;
import com.Player.web.response.ResponseLogin;
import com.Player.web.response.ResponseLoginThirdParty;
import com.Player.web.response.ResponseQueryUserInfo;
import com.Player.web.response.ResponseServer;
import com.alibaba.fastjson.JSON;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.apache.http.conn.ConnectTimeoutException;

/**
 * 网络请求客户端
 * 
 */
public class PostClient {


	/**
	 * Domain name queried by getCurrentNetBestServer through DomainParser, and resolved to every
	 * address by registAll. While it is empty, getCurrentNetBestServer returns null and
	 * isServerConnected returns false.
	 */
	public String serverUrl = "";

	/**
	 * Static, so every instance shares it. It holds the scheme, ip:port and the API path built by
	 * setBestServerUrl or setBestServerUrlFromLocal. While it is empty, isServerConnected returns
	 * false, so getCurrentNetBestServer or setBestServerUrlFromLocal must run before any guarded
	 * request.
	 */
	public static String bestServerUrl = "";
	public String bestWSServer = "";

	
	/**
	 * Shared slot filled lazily by the first getInstanse or getInstansea call. Later calls return
	 * the stored instance and ignore their arguments.
	 */
	public static PostClient postClient;

	/**
	 * Last reply from isServerConnected or searchAddressByParam. It is stored before it is
	 * validated, so a failed reply replaces an earlier good one. getUserId reads its userName.
	 */
	public ResponseServer responseServer;

	public boolean hasCheckedServer;
	/**
	 * Set by setCurrentUserBestServerSuccess on a reply that passes its checks. isServerConnected
	 * then returns true without a request whenever the user id it is given matches getUserId.
	 */
	public boolean hasCheckedUserServer;
	public static int TIME_OUT = 6000;
	/**
	 * Reset to 0 before each user-server query and set from the reply by
	 * setCurrentUserBestServerSuccess when that reply is rejected. An empty HTTP reply leaves it
	 * at 0.
	 */
	public int returnState = 0;
	public String ust_ip = "";
	public int ust_port = 0;

	/**
	 * Lazy accessor that also records a backup ip. If an instance already exists, both arguments
	 * are ignored, including a different serverUrl.
	 */
	public static PostClient getInstansea(String serverUrl, String backIp) {
		if (postClient == null)
			postClient = new PostClient(serverUrl, backIp);

		return postClient;
	}

	public static PostClient getInstanse(String serverUrl) {
		if (postClient == null) {
			postClient = new PostClient(serverUrl);
		}
		return postClient;
	}

	/**
	 * An empty serverUrl is only logged and still stored. The lookup methods then refuse to run
	 * until setServerUrl provides a value.
	 */
	public PostClient(String serverUrl, String backIp) {
		if (TextUtils.isEmpty(serverUrl)) {
			LogOut.e("PostClient", "域名传入空");
		}
		
		this.serverUrl = serverUrl;
		this.backIp = backIp;
	}

	public PostClient(String serverUrl) {
		if (TextUtils.isEmpty(serverUrl)) {
			LogOut.e("PostClient", "域名传入空");
		}
		this.serverUrl = serverUrl;
	}

	/**
	 * Returns "" until responseServer exists. userName is written only by
	 * setCurrentUserBestServerSuccess, so after searchAddressByParam it is "", because that method
	 * passes an empty id.
	 */
	public String getUserId() {
		String currentUserId = "";
		if (responseServer != null) {
			currentUserId = responseServer.userName;
		}
		return currentUserId;
	}
	
	/**
	 * Passes getUserId() as the user id, so once hasCheckedUserServer is true the cached
	 * comparison always matches and no request is sent. Before that, the query goes out with
	 * client type 3 and the current id, which is "" if no reply has been stored yet.
	 */
	public boolean isServerConnected() {
		return isServerConnected(getUserId(), "", "",
				3, 0);
	}
	
	/**
	 * Synchronized on the instance, as is isServerConnected, so the two never interleave on one
	 * object. The query goes to the domain through DomainParser.parser, not httpPost, and is sent
	 * with an empty user id. The raw JSON is returned even when the reply is rejected; in that
	 * case the best URLs keep their previous values.
	 */
	public synchronized String getCurrentNetBestServer( String custom_flag, String client_id, int client_type, int no_login_mode) {
		String requestjson;
		if (TextUtils.isEmpty(serverUrl)) {
			LogOut.e("serverUrl", "serverUrl is NULL, calll setServerUrl(String serverUrl)");
			return null;
		}
		
		requestjson = TextRequest.getServer(
				WebRequest.CLIENT_MESSAGE_GET_SERVER, "", custom_flag, client_id, client_type, no_login_mode);
		LogOut.d("serverUrl","查询当前网络最优服务器");
		String jsonStr = new DomainParser().parser(serverUrl, requestjson);
		if (TextUtils.isEmpty(jsonStr)) {
			return null;
		}
		LogOut.d("serverUrl", "查询当前网络查询最优服务器返回：\n" + jsonStr);
		ResponseServer responseServerTmp = TextResponse.getServer(jsonStr);
		
		if (responseServerTmp != null && responseServerTmp.b != null && responseServerTmp.h.e == 200) {
			if (!TextUtils.isEmpty(responseServerTmp.b.gumh_ip)) {
				responseServerTmp.b.auth_ip = responseServerTmp.b.gumh_ip;
				responseServerTmp.b.http_port = responseServerTmp.b.gumh_port;
				
			}else if (!TextUtils.isEmpty(responseServerTmp.b.umh_ip)) {
				responseServerTmp.b.auth_ip = responseServerTmp.b.umh_ip;
				responseServerTmp.b.http_port = responseServerTmp.b.umh_port;
			}
			
			// bestServerUrl is static, so this also redirects requests made through every other
			// instance.
			setBestServerUrl(responseServerTmp.b.auth_ip, responseServerTmp.b.http_port);
			setBestCloudSerUrl(responseServerTmp.b.open_ip, responseServerTmp.b.open_port);
		}
		
		return jsonStr;
	}

	/**
	 * Checks run in this order: bestServerUrl must be set, then the cache is consulted, then
	 * serverUrl must be set. user_id must be non-null once hasCheckedUserServer is true, because
	 * equals is called on it. On success, setCurrentUserBestServerSuccess replaces bestServerUrl
	 * with the user's own server, so every later request goes there.
	 */
	public synchronized boolean isServerConnected(String user_id, String custom_flag, String client_id,
			int client_type, int no_login_mode) {
		if (TextUtils.isEmpty(bestServerUrl)) {
			LogOut.d("serverUrl", "未查询到当前网络最佳服务器，请先调用ClientCore.getCurrentBestServer");
			return false;
		}

		if (hasCheckedUserServer && user_id.equals(getUserId())) {
			return true;
		}

		String jsonStr;
		String requestjson;
		if (TextUtils.isEmpty(serverUrl)) {
			LogOut.e("serverUrl", "serverUrl is NULL, calll setServerUrl(String serverUrl)");
			return false;
		}
		
		returnState = 0;
		requestjson = TextRequest.getServer(
				WebRequest.CLIENT_MESSAGE_GET_SERVER, user_id, custom_flag, client_id, client_type, no_login_mode);
		LogOut.d("serverUrl", "查询当前用户:" + user_id + "的服务器");
		// Posted to the general best server found earlier, not to serverUrl. The user-specific
		// address only comes back in this reply.
		jsonStr = httpPost(bestServerUrl, requestjson);
		if (TextUtils.isEmpty(jsonStr)) {
			return false;
		}
		LogOut.d("serverUrl", "查询当前用户:" + user_id + "的服务器返回：" + jsonStr);
		responseServer = TextResponse.getServer(jsonStr);
		return setCurrentUserBestServerSuccess(responseServer, user_id, false);
	}
	
	/**
	 * Has no isServerConnected guard and posts to whatever bestServerUrl currently holds, so a
	 * best server must already be set. A good reply marks the user check as done with an empty
	 * user name. Any non-empty reply is parsed and returned without checking it, and only an empty
	 * reply yields null.
	 */
	public ResponseServer searchAddressByParam( String client_id, int client_type, String custom_flag,
			String open_user,
			String open_id, int type, boolean localLogin, String app_key){
		String requestjson = TextRequest.searchAddressByParam(
				WebRequest.CLIENT_MESSAGE_GET_ADDRESS_BY_PARAM, client_id, client_type, custom_flag, open_user, open_id,type, localLogin, app_key);
		
		LogOut.i("Login", "bestServerUrl:" + bestServerUrl + ",requestjson:" + requestjson);
		String jsonStr = httpPost(bestServerUrl, requestjson);
		if (!TextUtils.isEmpty(jsonStr)) {
			LogOut.d("Login", ":" + jsonStr);
			responseServer = TextResponse.searchAddressByParam(jsonStr);
			setCurrentUserBestServerSuccess(responseServer, "", true);
			return responseServer;
		}
		
		return null;
	}

	public void setBestServerUrl(String auth_ip, int auth_port) {
		if (ClientCore.isAppointAuthServer && !TextUtils.isEmpty(ClientCore.AppointAuthServer)) {
			auth_ip = ClientCore.AppointAuthServer;
		}

		bestServerUrl = (isHttps() ? WebRequest.HTTPS : WebRequest.HTTP) + auth_ip + ":"
				+ auth_port + "/umeye_api";
		this.bestWSServer = "ws://" + auth_ip + ":" + auth_port + "/umeye_ws_api";

		LogOut.d("getServer", "bestServerUrl=" + bestServerUrl);
	}

	/**
	 * Probes the host with NetTool.isHostConnectable before using it, and leaves bestServerUrl
	 * unchanged if the probe fails. Unlike setBestServerUrl, it ignores the appointed-server
	 * override and does not touch bestWSServer.
	 */
	public boolean setBestServerUrlFromLocal(String auth_ip, int auth_port) {
		if (NetTool.isHostConnectable(auth_ip, auth_port) == false) {
			return false;
		}
		bestServerUrl = (isHttps() ? WebRequest.HTTPS : WebRequest.HTTP) + auth_ip + ":"
				+ auth_port + "/umeye_api";

		LogOut.d("getServer", "bestServerUrl=" + bestServerUrl);
		return true;
	}
	
	/**
	 * Cloud service URL built from open_ip and open_port, with the /api path. Set together with
	 * bestServerUrl whenever a server reply is accepted.
	 */
	public String bestCloudSerUrl = "";
	
	/**
	 * Uses the same scheme choice as bestServerUrl, so changing ClientCore.UseHttps only takes
	 * effect the next time a reply is accepted.
	 */
	public void setBestCloudSerUrl(String cloud_ip, int cloud_port) {
		bestCloudSerUrl = (isHttps() ? WebRequest.HTTPS : WebRequest.HTTP) + cloud_ip + ":" + cloud_port + "/api";
		
		LogOut.d("getServer", "bestCloudSerUrl=" + bestCloudSerUrl);
	}
	
	/**
	 * The parameter shadows the field, and the object passed in is modified in place: userName is
	 * set and auth_ip and http_port are overwritten. The same gumh/umh preference as in
	 * getCurrentNetBestServer is applied before both URLs are rebuilt. The reply is accepted only
	 * when b is non-null and h.e is 200. Otherwise h.e is copied to returnState when h is present,
	 * and false is returned.
	 */
	public boolean setCurrentUserBestServerSuccess(ResponseServer responseServer, String user_id, boolean isOpenUser)
	{
		if (responseServer != null) {
			if (responseServer.b != null && responseServer.h.e == 200) {
				hasCheckedUserServer = true;

				responseServer.userName = user_id;
				
				if (!TextUtils.isEmpty(responseServer.b.gumh_ip)) {
					responseServer.b.auth_ip = responseServer.b.gumh_ip;
					responseServer.b.http_port = responseServer.b.gumh_port;
					
				}else if (!TextUtils.isEmpty(responseServer.b.umh_ip)) {
					responseServer.b.auth_ip = responseServer.b.umh_ip;
					responseServer.b.http_port = responseServer.b.umh_port;
				}
				
				setBestServerUrl(responseServer.b.auth_ip,
						responseServer.b.http_port);
				
				setBestCloudSerUrl(responseServer.b.open_ip,
						responseServer.b.open_port);
				return true;
			}else{
				if (responseServer.h != null) {
					returnState = responseServer.h.e;
					Log.e("getServerError", returnState + "");
				}
			}
		}
		
		return false;
	}
	

	/**
	 * Parsed straight into ResponseDevState with fastjson instead of through TextResponse. The
	 * result is returned without checking it, so callers must inspect h themselves.
	 */
	public com.Player.web.response.ResponseDevState getDevState(String custom_flag, List<String> devs) {

		if (!isServerConnected()) {
			LogOut.e("serverUrl", "未连接服务器");
			return null;
		}

		String jsonStr;
		String requestjson;

		requestjson = TextRequest.getDevStateContent(WebRequest.CLIENT_MESSAGE_QUERY_DEV_STATE1,
				custom_flag, devs);
		LogOut.i("getDevState", "requestjson:" + requestjson);
		jsonStr = httpPost(bestServerUrl, requestjson);
		if (!TextUtils.isEmpty(jsonStr)) {
			LogOut.d("getDevState", ":" + jsonStr);
			return JSON
					.parseObject(jsonStr, com.Player.web.response.ResponseDevState.class);
		}
		return null;
	}

	/**
	 * Guarded like the other requests. null means the server check failed or the reply was empty.
	 */
	public ResponseCommon resetPassword( String user_id, String client_id) {

		if (!isServerConnected()) {
			LogOut.e("serverUrl", "未连接服务器");
			return null;
		}

		String jsonStr;
		String requestjson;

		requestjson = TextRequest.resetPasswordContent(
				WebRequest.CLIENT_MESSAGE_RESET_PAWSSWORD1, user_id, client_id);
		LogOut.i("resetPassword", "requestjson:" + requestjson);
		jsonStr = httpPost(bestServerUrl, requestjson);
		if (!TextUtils.isEmpty(jsonStr)) {
			LogOut.d("resetPassword", ":" + jsonStr);
			return JSON
					.parseObject(jsonStr, ResponseCommon.class);
		}
		return null;
	}

	/**
	 * Full login form. The reply goes through TextResponse.responseLogin, so the caller gets the
	 * typed login object, not the plain common response.
	 */
	public ResponseLogin Login(String userName, String password,
			String custom_flag, int client_type, String client_id,
			String version, String area_code, String ver_code,
			int ver_type) {

		if (!isServerConnected()) {
			LogOut.e("serverUrl", "未连接服务器");
			return null;
		}

		String jsonStr;
		String requestjson;

		requestjson = TextRequest.login(WebRequest.CLIENT_MESSAGE_LOGIN, userName, password,
				custom_flag, client_type, client_id, version, area_code,
				ver_code, ver_type);
		LogOut.i("Login", "bestServerUrl:" + bestServerUrl);
		jsonStr = httpPost(bestServerUrl, requestjson);
		if (!TextUtils.isEmpty(jsonStr)) {
			LogOut.d("Login", ":" + jsonStr);
			return TextResponse.responseLogin(jsonStr);
		}
		return null;
	}

	/**
	 * Short form: it sends empty area and verification codes with verification type 0, and returns
	 * only the common response.
	 */
	public ResponseCommon Login(String userName, String password, String custom_flag, int client_type, String client_id, String version) {
		if (!isServerConnected()) {
			LogOut.e("serverUrl", "未连接服务器");
			return null;
		}

		String requestjson = TextRequest.login(WebRequest.CLIENT_MESSAGE_LOGIN, userName, password, custom_flag, client_type, client_id, version, "", "", 0);
		// the request carries the password, so it is not logged
		LogOut.i("Login", "bestServerUrl:" + bestServerUrl);
		String result = httpPost(bestServerUrl, requestjson);
		if (!TextUtils.isEmpty(result)) {
			LogOut.d("Login", ":" + result);
			return TextResponse.responseWithNoData(result);
		}
		return null;
	}


	/**
	 * The server check still runs, but the request goes to the caller's ip, not to bestServerUrl.
	 * The logged bestServerUrl is therefore not the address actually used.
	 */
	public ResponseLoginThirdParty LoginThirdParty(String ip, String client_id,
			int client_type, String user_id, String custom_flag, int open_type,
			String open_id, String open_name, String open_user,
			String client_ver) {

		if (!isServerConnected()) {
			LogOut.e("serverUrl", "未连接服务器");
			return null;
		}

		String jsonStr;
		String requestjson;

		requestjson = TextRequest.loginThirdParty(WebRequest.CLIENT_MESSAGE_LOGIN_THIRD_PARTY, client_id,
				client_type, user_id, custom_flag, open_type, open_id,
				open_name, open_user, client_ver);
		LogOut.i("Login", "bestServerUrl:" + bestServerUrl + ",requestjson:"
				+ requestjson);
		jsonStr = httpPost(ip, requestjson);
		if (!TextUtils.isEmpty(jsonStr)) {
			LogOut.d("Login", ":" + jsonStr);
			return TextResponse
					.loginThirdParty(jsonStr);
		}
		return null;
	}

	/**
	 * The custom flag comes from WebRequest.aCustomFlag, not from the caller. type is forwarded
	 * unchanged.
	 */
	public ResponseCommon sendSMS(int type, String phone_num,
			String phone_areacode) {

		if (!isServerConnected()) {
			LogOut.e("serverUrl", "未连接服务器");
			return null;
		}

		String jsonStr;
		String requestjson;

		requestjson = TextRequest.sendSMS(WebRequest.CLIENT_MESSAGE_SEND_SMS, type,
				phone_num, WebRequest.aCustomFlag, phone_areacode);
		LogOut.i("sendSMS", "requestjson:" + requestjson);
		jsonStr = httpPost(bestServerUrl, requestjson);
		if (!TextUtils.isEmpty(jsonStr)) {
			LogOut.d("sendSMS", ":" + jsonStr);
			return TextResponse
					.responseWithNoData(jsonStr);
		}
		return null;
	}

	/**
	 * Sends WebRequest.aCustomFlag like sendSMS. Its log lines reuse the sendSMS tag, so filter on
	 * that tag to see both.
	 */
	public ResponseCommon sendEmailCode( String email,
			int send_lang, int type) {

		if (!isServerConnected()) {
			LogOut.e("serverUrl", "未连接服务器");
			return null;
		}

		String jsonStr;
		String requestjson;

		requestjson = TextRequest.sendEmailCode(
				WebRequest.CLIENT_MESSAGE_SEND_EMAIL_CODE, email, send_lang, type,
				WebRequest.aCustomFlag);
		LogOut.i("sendSMS", "requestjson:" + requestjson);
		jsonStr = httpPost(bestServerUrl, requestjson);
		if (!TextUtils.isEmpty(jsonStr)) {
			LogOut.d("sendSMS", ":" + jsonStr);
			return TextResponse
					.responseWithNoData(jsonStr);
		}
		return null;
	}

	/**
	 * Client type is fixed at 3 and the client id comes from WebRequest.aClientId, so only the
	 * user fields and codes vary between calls.
	 */
	public ResponseCommon regist(String aUserId, String aPassword,
			String user_email, String nickName, String user_phone,
			String user_id_card, int email_active, int client_lang,
			String code, String phone_areacode) {

		if (!isServerConnected()) {
			LogOut.e("serverUrl", "未连接服务器");
			return null;
		}

		String jsonStr;
		String requestjson;

		requestjson = TextRequest.regist(
				WebRequest.CLIENT_MESSAGE_REGIST, aUserId, aPassword, WebRequest.aCustomFlag,
				3, WebRequest.aClientId, user_email,
				nickName, user_phone, user_id_card, email_active, client_lang,
				code, phone_areacode);
		LogOut.i("regist", "user:" + aUserId);
		jsonStr = httpPost(bestServerUrl, requestjson);
		if (!TextUtils.isEmpty(jsonStr)) {
			LogOut.d("regist", ":" + jsonStr);
			return TextResponse
					.responseWithNoData(jsonStr);
		}
		return null;
	}

	/**
	 * Short form that sends a null code and an empty area code.
	 */
	public ResponseCommon regist(String aUserId, String aPassword, String user_email, String nickName, String user_phone, String user_id_card, int email_active, int client_lang) {
		if (!isServerConnected()) {
			LogOut.e("serverUrl", "未连接服务器");
			return null;
		}
		String requestjson = TextRequest.regist(WebRequest.CLIENT_MESSAGE_REGIST, aUserId, aPassword, WebRequest.aCustomFlag, 3, WebRequest.aClientId, user_email, nickName, user_phone, user_id_card, email_active, client_lang, null, "");
		// the request carries the password, so it is not logged
		LogOut.i("regist", "userId:" + aUserId);
		String result = httpPost(bestServerUrl, requestjson);
		if (!TextUtils.isEmpty(result)) {
			LogOut.d("regist", ":" + result);
			return TextResponse.responseWithNoData(result);
		}
		return null;
	}

	/**
	 * Has no server check. It posts to the address given, so registAll can aim it at one resolved
	 * host.
	 */
	public ResponseDevList nodeList(String serverAddress) {

		String jsonStr;
		String requestjson;

		requestjson = TextRequest.nodeList(
				WebRequest.CLIENT_MESSAGE_GET_DEV_LIST, "0", 0, 0);
		LogOut.i("regist", "requestjson:" + requestjson);
		jsonStr = httpPost(serverAddress, requestjson);
		if (!TextUtils.isEmpty(jsonStr)) {
			LogOut.d("regist", ":" + jsonStr);
			// Every literal {} in the reply text becomes [] before parsing, including empty
			// objects in any field.
			jsonStr = jsonStr.replace("{}", "[]");
			return TextResponse.nodeList(WebRequest.CLIENT_MESSAGE_GET_DEV_LIST, jsonStr);
		}
		return null;
	}

	/**
	 * Runs registAll up to 3 times. A round counts as failed if it returns null, resolved no
	 * addresses, or has any login, register or node-list error. Failed rounds are collected, and
	 * the loop stops at the first clean round, which is not added. For example, if round one has
	 * loginError 1 and round two is clean, the list holds one entry. The handler gets message 9
	 * with that list.
	 */
	public List<CheckInfo> testRegistAll( Handler handler) {
		List<CheckInfo> checkInfos = new ArrayList();
		CheckInfo checkInfo = null;
		for (int i = 0; i < 3; i++) {
			checkInfo = registAll(handler);
			if (checkInfo == null || checkInfo.checkNum == 0
					|| checkInfo.loginError > 0 || checkInfo.registError > 0
					|| checkInfo.getNodeListError > 0) {
				checkInfos.add(checkInfo);
			} else {
				break;
			}
		}
		if (handler != null) {
			handler.sendMessage(Message.obtain(handler, 9, checkInfos));
		}
		return checkInfos;
	}

	/**
	 * For each address resolved from serverUrl, this registers a fresh account, logs it in and
	 * fetches its node list. It reports each stage to the handler as what 1 (address), 2
	 * (register), 4 (register accepted), 5 (login) and 6 (node list), then 3 with the totals, or 0
	 * if the domain cannot be resolved. Failures are counted in checkInfo, not thrown.
	 */
	@SuppressLint("SimpleDateFormat")
	public CheckInfo registAll( Handler handler) {
		CheckInfo checkInfo = new CheckInfo();
		String aUserId = "";
		String aCustomFlag = WebRequest.aCustomFlag;
		String aPassword = "123456";
		String user_email = "tester@mail.example";
		String nickName = "umeyetest";
		String user_phone = "13800000000";
		String user_id_card = "";
		String client_id = WebRequest.aClientId;
		int client_type = 3;
		int client_lang = 2;

		String jsonStr;
		String requestjson;
		InetAddress[] inetAddresses = null;

		List<HashMap<String, Object>> listResponseCommons = new ArrayList<>();
		try {
			// Throws UnknownHostException when serverUrl does not resolve. That skips the whole
			// loop, and the method returns null.
			inetAddresses = DomainParser.getAllByName(serverUrl);
			checkInfo.checkNum = inetAddresses.length;
			HashMap<String, Object> map = null;
			for (int i = 0; i < inetAddresses.length; i++) {
				// The user name embeds the current time down to the millisecond, so each attempt
				// registers a new account and not an existing one.
				aUserId = "umeyetools" + new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date(System.currentTimeMillis()));
				map = new HashMap<>();
				map.put("userName", aUserId);
				map.put("server", inetAddresses[i].getHostAddress());
				LogOut.d("DomainParser", "DomainParser:" + map.get("server"));
				if (handler != null)
					handler.sendMessage(Message.obtain(handler, 1, map));

				
				requestjson = TextRequest.regist(
						WebRequest.CLIENT_MESSAGE_REGIST, aUserId, aPassword, aCustomFlag, client_type,
						client_id, user_email, nickName, user_phone,
						user_id_card, 0, client_lang, null, "");
				LogOut.i("regist", "requestjson:" + requestjson);
				// Posts directly to each resolved address with WebRequest.HTTP and
				// WebRequest.aPort, bypassing bestServerUrl and the isHttps choice. This tests
				// every host behind the domain separately.
				jsonStr = httpPost(
						WebRequest.HTTP + inetAddresses[i].getHostAddress() + ":" + WebRequest.aPort
								+ "/umeye_api", requestjson);
				if (!TextUtils.isEmpty(jsonStr)) {
					LogOut.d("regist", ":" + jsonStr);
					ResponseCommon commonSocketText = TextResponse
							.responseWithNoData(jsonStr);
					map.put("registObj", commonSocketText);
					if (handler != null)
						handler.sendMessage(Message.obtain(handler, 2, map));
					if (commonSocketText != null
							&& commonSocketText.h != null
							&& commonSocketText.h.e == 200) {
						if (handler != null)
							handler.sendMessage(Message.obtain(handler, 4, map));
						requestjson = TextRequest.login(
								WebRequest.CLIENT_MESSAGE_LOGIN, aUserId, aPassword, aCustomFlag,
								client_type, client_id, WebRequest.aClientVer,
								"", "", 0);
						LogOut.i("Login", ",requestjson:" + requestjson);
						jsonStr = httpPost(WebRequest.HTTP
								+ inetAddresses[i].getHostAddress() + ":" + WebRequest.aPort
								+ "/umeye_api", requestjson);
						if (!TextUtils.isEmpty(jsonStr)) {
							LogOut.d("Login", ":" + jsonStr);
							ResponseCommon responseLogin = TextResponse.responseWithNoData(jsonStr);
							map.put("loginObj", responseLogin);
							if (handler != null)
								handler.sendMessage(Message.obtain(handler, 5, map));
							if (responseLogin != null
									&& responseLogin.h != null
									&& responseLogin.h.e == 200) {
								// Overwrites the global ClientCore.SESSION_ID with this test
								// login's h.s. That state is shared with the rest of the client,
								// and a failed login clears it to "".
								ClientCore.SESSION_ID = responseLogin.h.s;
								ResponseDevList responseDevList = nodeList(WebRequest.HTTP
										+ inetAddresses[i].getHostAddress() + ":" + WebRequest.aPort
										+ "/umeye_api");
								if (responseDevList == null
										|| responseDevList.h == null
										|| responseDevList.h.e != 200) {
									// Only a failed node-list fetch is counted. The map still
									// receives whatever came back, including null.
									checkInfo.getNodeListError++;
								}
								map.put("getNodeListObj", responseDevList);
								if (handler != null)
									handler.sendMessage(Message.obtain(handler, 6, map));
							} else {
								ClientCore.SESSION_ID = "";
								checkInfo.loginError++;
							}
						} else {
							ClientCore.SESSION_ID = "";
							checkInfo.loginError++;
						}
					} else {
						checkInfo.registError++;
					}
				} else {
					// An empty register reply counts as a register error. Message 2 is still sent,
					// with a map that has no registObj.
					checkInfo.registError++;
					if (handler != null)
						handler.sendMessage(Message.obtain(handler, 2, map));
				}
				
				// Every address adds its map whatever the outcome, so returnObj has one entry per
				// resolved address.
				listResponseCommons.add(map);
			}
			checkInfo.returnObj = listResponseCommons;
			if (handler != null) {
				handler.sendMessage(Message.obtain(handler, 3, checkInfo));
			}
		} catch (UnknownHostException e) {
			e.printStackTrace();
			if (handler != null)
				handler.sendMessage(Message.obtain(handler, 0, null));
			checkInfo = null;
		}
		return checkInfo;
	}

	/**
	 * Full push form. The fixed arguments 1, 0, false, "" and "" are always sent, while
	 * platform_flag and enable_wechat_push come from the caller.
	 */
	public ResponseCommon setMobilePush(int enable_push,
			String custom_flag, int client_type, String client_id,
			int aLangId, String client_token, String platform_flag,
			int enable_wechat_push) {

		if (!isServerConnected()) {
			LogOut.e("serverUrl", "未连接服务器");
			return null;
		}

		String jsonStr;
		String requestjson;

		requestjson = TextRequest.setUserPush(
				WebRequest.CLIENT_MESSAGE_PUSH_SETTINGS, enable_push, client_id, client_type,
				aLangId, client_token, custom_flag, 1, 0, false, "",
				"", platform_flag, enable_wechat_push);
		LogOut.i("setMobilePush", "requestjson:" + requestjson);
		jsonStr = httpPost(bestServerUrl, requestjson);
		if (!TextUtils.isEmpty(jsonStr)) {
			LogOut.d("setMobilePush", ":" + jsonStr);
			return TextResponse
					.responseWithNoData(jsonStr);
		}
		return null;
	}

	/**
	 * Short form that sends an empty platform flag and 0 in place of the last two values of the
	 * full form.
	 */
	public ResponseCommon setMobilePush(int enable_push, String custom_flag, int client_type, String client_id,
										int aLangId, String client_token) {
		if (!isServerConnected()) {
			LogOut.e("serverUrl", "未连接服务器");
			return null;
		}
		String requestjson = TextRequest.setUserPush(WebRequest.CLIENT_MESSAGE_PUSH_SETTINGS, enable_push, client_id, client_type, aLangId, client_token, custom_flag, 1, 0, false, "", "", "", 0);
		LogOut.i("setMobilePush", "requestjson:" + requestjson);
		String result = httpPost(bestServerUrl, requestjson);
		if (!TextUtils.isEmpty(result)) {
			LogOut.d("setMobilePush", ":" + result);
			return TextResponse.responseWithNoData(result);
		}
		return null;
	}

	/**
	 * Reads ClientCore.UseHttps on every call. Toggling it changes both the scheme of URLs built
	 * afterwards and which post method runs.
	 */
	private static boolean isHttps() {
		return ClientCore.UseHttps;
	}

	/**
	 * With HTTPS on, everything goes to httpsPost. Otherwise the body is posted with a new OkHttp
	 * client or an HttpURLConnection, each with 8-second timeouts. Network errors are caught and
	 * leave the result "", which callers treat as no reply. An encrypted exchange whose reply
	 * cannot be decrypted returns null.
	 */
	public static String httpPost(String serverUrl, String pairList) {
		if (isHttps())
			return httpsPost(serverUrl, pairList);
			
		LogOut.i("server_request", serverUrl);
		boolean isEncrypt = false;
		if (ClientCore.needEncryp) {
			try {
				// Rewrites the field "m" from 1 to 2 only where it appears exactly as ,"m":1,
				// between other fields. If RSA encryption throws, pairList is never reassigned, so
				// the plain body is sent and isEncrypt stays false.
				String encryptData = pairList.replace(",\"m\":1,", ",\"m\":2,");
				pairList = RSAUtils.NetDataEncryptWithRSA(encryptData);
				isEncrypt = true;
			}catch (Exception e) {
				isEncrypt = false;
			}
		}
		
		String responseData = "";
		if (ClientCore.isUseOkhttp3) {
			// Checks at runtime that OkHttp is on the classpath, and turns its absence into a
			// RuntimeException that is not caught here.
			try {  
                Class.forName("okhttp3.OkHttpClient");  
            } catch (ClassNotFoundException e) {  
                e.printStackTrace();  
                LogOut.e("ClassNotFoundException", "okhttp3.OkHttpClient not used");  
                throw new RuntimeException("okhttp3.OkHttpClient not used");  
            } 
			
			RequestBody body = RequestBody.create(MediaType.parse("application/json"), pairList);  
			OkHttpClient mOkHttpClient = new OkHttpClient.Builder()
				     .connectTimeout(8, TimeUnit.SECONDS)
				     .readTimeout(8, TimeUnit.SECONDS)
				     .writeTimeout(8, TimeUnit.SECONDS)
				     .build();
			Request request = new Request.Builder().post(body).url(serverUrl).build();
			try {
				Response response =  mOkHttpClient.newCall(request).execute();
				// The body is read whatever the HTTP status, so an error page from the server is
				// returned as if it were a reply.
				if (response.body() != null)
					responseData = response.body().string();
			} catch (IOException e) {
				e.printStackTrace();
				LogOut.e("PostError", "error:" + e.getMessage());
			}
		}else {
			URL url = null;
			try {
				url = new URL(serverUrl);
				HttpURLConnection httpURLConnection = (HttpURLConnection) url
						.openConnection();
				/** POST类型提交 */
				httpURLConnection.setRequestMethod("POST");
				/** 连接超时 */
				httpURLConnection.setConnectTimeout(8 * 1000);
				/** 读取超时 */
				httpURLConnection.setReadTimeout(8 * 1000);
				// 允许输出和输入
				httpURLConnection.setDoOutput(true);
				httpURLConnection.setDoInput(true);
				// 设置通用的请求属性
				httpURLConnection.setRequestProperty("Content-Type",
						"application/json");

				PrintWriter pw = new PrintWriter(
						httpURLConnection.getOutputStream());
				pw.write(pairList);
				pw.flush();
				pw.close();
				// Reading the response code is what sends the request and waits for the status.
				// The write above only buffers the body.
				LogOut.d("server_recode",
						httpURLConnection.getResponseCode() + "-"
								+ httpURLConnection.getResponseMessage());
				// 信息正确返回
				BufferedInputStream input = new BufferedInputStream(
						httpURLConnection.getInputStream());
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				byte[] buffer = new byte[1024];
				int len;
				while ((len = input.read(buffer)) != -1) {
					baos.write(buffer, 0, len);
					baos.flush();
				}
				input.close();
				baos.close();
				responseData = baos.toString("utf-8");
			} catch (Exception e) {
				e.printStackTrace();
				LogOut.e("PostError", "error:" + e.getMessage());
			}
		
		}
		
		// Runs even after a failed request. Decrypting "" normally throws, which turns the result
		// into null, and callers treat that like an empty reply.
		if (isEncrypt == true) {
			try {
				responseData = RSAUtils.NetDataDecryptWithRSA(responseData);
			} catch (Exception e) {
				responseData = null;
			}
		}
		LogOut.i("server_response", serverUrl + "\n" + responseData);
		return responseData;
	}
	
	/**
	 * Mirrors httpPost for HTTPS. In the HttpsURLConnection branch, a connect or read timeout or a
	 * refused connection returns the JSON from TextResponse.responseWithNetErrorToString(-10000)
	 * instead of "". Other errors there return "" without trying to decrypt. serverUrl must be an
	 * https URL: an http URL built before UseHttps was turned on makes the cast fail, which is
	 * caught and gives "".
	 */
	public static String httpsPost(String serverUrl, String pairList) {
		LogOut.i("server_request",serverUrl);
		boolean isEncrypt = false;
		if (ClientCore.needEncryp) {
			try {
				String encryptData = pairList.replace(",\"m\":1,", ",\"m\":2,");
				pairList = RSAUtils.NetDataEncryptWithRSA(encryptData);
				isEncrypt = true;
				LogOut.i("server_request", "加密数据成功，发送加密数据");
			}catch (Exception e) {
				LogOut.i("server_request", "加密数据失败，发送原始数据");
				isEncrypt = false;
			}
		}
		String responseData = "";
		if (!ClientCore.isUseOkhttp3) {
			URL url = null;
			try {
				url = new URL(serverUrl);
				HttpsURLConnection httpsURLConnection = (HttpsURLConnection) url.openConnection();
				httpsURLConnection.setRequestMethod("POST");
				httpsURLConnection.setConnectTimeout(8 * 1000);
				httpsURLConnection.setReadTimeout(8 * 1000);

				httpsURLConnection.setDoOutput(true);
				httpsURLConnection.setDoInput(true);
				httpsURLConnection.setRequestProperty("Content-Type", "application/json");

				OutputStream os = httpsURLConnection.getOutputStream();
				PrintWriter pw = new PrintWriter(os);
				pw.write(pairList);
				pw.flush();
				pw.close();
				os.close();

				LogOut.d("server_recode", httpsURLConnection.getResponseCode() + "-"
								+ httpsURLConnection.getResponseMessage());
				// 信息正确返回
				BufferedInputStream input = new BufferedInputStream( httpsURLConnection.getInputStream());
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				byte[] buffer = new byte[1024];
				int len;
				while ((len = input.read(buffer)) != -1) {
					baos.write(buffer, 0, len);
					baos.flush();
				}
				input.close();
				baos.close();
				responseData = baos.toString("utf-8");
				// Decryption is tried only after a full read succeeds. A reply that will not
				// decrypt becomes null.
				if (isEncrypt == true) {
					try {
						responseData = RSAUtils.NetDataDecryptWithRSA(responseData);
						LogOut.i("server_response", "加密数据接收解密成功，使用加密数据");
					} catch (Exception e) {
						responseData = null;
						LogOut.i("server_response", "加密数据接收失败，置空处理" + e.toString());
					}
				}else{
					LogOut.i("server_response", "未加密数据接收成功，使用未加密数据");
				}
				LogOut.i("server_response", serverUrl + "\n" + responseData);		
				return responseData;
			} catch (ConnectTimeoutException | SocketTimeoutException | ConnectException e1) {
				e1.printStackTrace();
				return TextResponse.responseWithNetErrorToString(-10000);
			}catch (Exception e) {
				e.printStackTrace();
			}
		}else{
			try {  
	            Class.forName("okhttp3.OkHttpClient");  
	        } catch (ClassNotFoundException e) {  
	            e.printStackTrace();  
	            LogOut.e("ClassNotFoundException", "okhttp3.OkHttpClient not used");  
	            throw new RuntimeException("okhttp3.OkHttpClient not used");  
	        } 
			
			RequestBody body = RequestBody.create(MediaType.parse("application/json"), pairList);  
			
			// The OkHttp branch builds its own TLS context around the platform trust manager.
			// OkHttp needs the same trust manager passed alongside the socket factory.
			SSLContext sc;
			try {
				X509TrustManager trustManager = defaultTrustManager();
				sc = SSLContext.getInstance("TLS");
				sc.init
			        (
			            null,
			            new TrustManager[] { trustManager },
			            new SecureRandom()
			        );
				
				OkHttpClient mOkHttpClient = new OkHttpClient.Builder()
				.hostnameVerifier(ClientCore.hostnameVerifier == null
						? HttpsURLConnection.getDefaultHostnameVerifier()
						: ClientCore.hostnameVerifier)
				.sslSocketFactory( sc.getSocketFactory(), trustManager )
			    .connectTimeout(8, TimeUnit.SECONDS)
			    .readTimeout(8, TimeUnit.SECONDS)
			    .writeTimeout(8, TimeUnit.SECONDS)
			    .build();
				Request request = new Request.Builder().post(body).url(serverUrl).build();
				try {
					Response response =  mOkHttpClient.newCall(request).execute();
					if (response.body() != null)
						responseData = response.body().string();
				} catch (IOException e) {
					e.printStackTrace();
					LogOut.e("PostError", "error:" + e.getMessage());
				}
			} catch (NoSuchAlgorithmException | KeyStoreException | KeyManagementException e) {
				e.printStackTrace();
				LogOut.e("PostError", "error:" + e.getMessage());
			}
			// As in httpPost, this runs even when the request failed and responseData is still "".
			if (isEncrypt == true) {
				try {
					responseData = RSAUtils.NetDataDecryptWithRSA(responseData);
				} catch (Exception e) {
					responseData = null;
				}
			}
		}
		LogOut.i("server_response", serverUrl + "\n" + responseData);
		return responseData;
	}
	
	/**
	 * Initialising the factory with a null KeyStore loads the platform's default trusted
	 * certificates. The first X509TrustManager found is returned, and KeyStoreException is thrown
	 * if there is none, which httpsPost catches and logs.
	 */
	private static X509TrustManager defaultTrustManager() throws NoSuchAlgorithmException, KeyStoreException {
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		tmf.init((KeyStore) null);
		for (TrustManager tm : tmf.getTrustManagers()) {
			if (tm instanceof X509TrustManager)
				return (X509TrustManager) tm;
		}
		throw new KeyStoreException("no X509TrustManager available");
	}

	public String getServerUrl() {
		return serverUrl;
	}

	/**
	 * Only replaces the domain. bestServerUrl, responseServer and hasCheckedUserServer keep their
	 * values, so getCurrentNetBestServer has to run again for the new domain to take effect.
	 */
	public void setServerUrl(String serverUrl) {
		this.serverUrl = serverUrl;
	}

	public String backIp = "";


	/**
	 * The custom flag and client id come from the caller here, unlike sendSMS and regist, which
	 * read them from WebRequest.
	 */
	public ResponseQueryUserInfo queryUserInfo( String userName,
			String aCustomFlag, int client_type, String aClientId) {
		if (!isServerConnected()) {
			LogOut.e("serverUrl", "未连接服务器");
			return null;
		}

		String jsonStr;
		String requestjson;

		requestjson = TextRequest.queryUserInfo(
				WebRequest.CLIENT_MESSAGE_QUERY_USER_INFO, userName, aCustomFlag, client_type, aClientId);
		LogOut.i("Login", "requestjson:" + requestjson);
		jsonStr = httpPost(bestServerUrl, requestjson);
		if (!TextUtils.isEmpty(jsonStr)) {
			LogOut.d("Login", ":" + jsonStr);
			return TextResponse
					.queryUserInfo(jsonStr);
		}
		return null;
	}

	/**
	 * http分享设备
	 * 
	 * @param function
	 * @param opcode
	 * @param shareType
	 * @param node_ids
	 * @param toUserId
	 * @param dev_rights
	 * @return
	 */
	public ResponseCommon addShareDevice(int function, int opcode, int shareType,
			List<String> node_ids, String toUserId, List<Integer> dev_rights) {
		// function is passed to TextRequest as the message code, so the caller picks the
		// operation. The returned object is not checked, so callers must read its status
		// themselves.
		if (!isServerConnected()) {
			LogOut.e("request_error", "未连接服务器");
			return null;
		}
		String requestjson = TextRequest.addShareDevice(function, opcode,
				shareType, node_ids, toUserId, dev_rights);
		LogOut.i("request_begin->", requestjson);

		String jsonStr = httpPost(bestServerUrl, requestjson);
		if (!TextUtils.isEmpty(jsonStr)) {
			LogOut.d("request_end->", jsonStr);
			return TextResponse
					.responseWithNoData(jsonStr);
		}
		return null;
	}

	/**
	 * http获取分享列表
	 * 
	 * @param function
	 * @param shareType
	 * @return
	 */
	public ResponseGetShareDeviceList getShareDeviceList(int function, int shareType) {
		// Guarded like the rest. The reply is parsed by TextResponse.getShareList into the share
		// list type.
		if (!isServerConnected()) {
			LogOut.e("request_error", "未连接服务器");
			return null;
		}
		String requestjson = TextRequest.getShareDeviceList(function, shareType);
		LogOut.i("request_begin->", requestjson);

		String jsonStr = httpPost(bestServerUrl, requestjson);
		if (!TextUtils.isEmpty(jsonStr)) {
			LogOut.d("request_end->", jsonStr);
			return TextResponse.getShareList(jsonStr);
		}
		return null;
	}

	/**
	 * http添加房间
	 * 
	 * @param function
	 * @param roomName
	 * @param roomIcon
	 * @param devs
	 * @return
	 */
	public ResponseCommon addRoom(int function, String roomName,
			String roomIcon, List<String> devs) {
		// devs is forwarded as given; no emptiness check is made here.
		if (!isServerConnected()) {
			LogOut.e("request_error", "未连接服务器");
			return null;
		}
		String requestjson = TextRequest.addRoom(function, roomName,
				roomIcon, devs);
		LogOut.i("request_begin->", requestjson);

		String jsonStr = httpPost(bestServerUrl, requestjson);
		if (!TextUtils.isEmpty(jsonStr)) {
			LogOut.d("request_end->", jsonStr);
			return TextResponse
					.responseWithNoData(jsonStr);
		}
		return null;
	}

	/**
	 * http获取房间列表
	 * 
	 * @param function
	 * @return
	 */
	public ResponseGetRooms getRooms(int function) {
		// Fetches the room list with no parameters other than the message code.
		if (!isServerConnected()) {
			LogOut.e("request_error", "未连接服务器");
			return null;
		}
		String requestjson = TextRequest.getRooms(function);
		LogOut.i("request_begin->", requestjson);

		String jsonStr = httpPost(bestServerUrl, requestjson);
		if (!TextUtils.isEmpty(jsonStr)) {
			LogOut.d("request_end->", jsonStr);
			return TextResponse.getRooms(jsonStr);
		}
		return null;
	}

	/**
	 * http删除房间
	 * 
	 * @param function
	 * @param ids
	 * @return
	 */
	public ResponseCommon deleteRooms(int function, List<String> ids) {
		// ids is forwarded unchanged, so an empty list is still sent to the server.
		if (!isServerConnected()) {
			LogOut.e("request_error", "未连接服务器");
			return null;
		}
		String requestjson = TextRequest.deleteRooms(function, ids);
		LogOut.i("request_begin->", requestjson);

		String jsonStr = httpPost(bestServerUrl, requestjson);
		if (!TextUtils.isEmpty(jsonStr)) {
			LogOut.d("request_end->", jsonStr);
			return TextResponse
					.responseWithNoData(jsonStr);
		}
		return null;
	}

	/**
	 * http编辑房间
	 * 
	 * @param function
	 * @param roomId
	 * @param roomName
	 * @param roomIcon
	 * @param devs
	 * @return
	 */
	public ResponseCommon editRoom(int function, String roomId,
			String roomName, String roomIcon, List<String> devs) {
		// Sends the full room definition along with roomId, not only the fields that changed.
		if (!isServerConnected()) {
			LogOut.e("request_error", "未连接服务器");
			return null;
		}
		String requestjson = TextRequest.editRoom(function, roomId,
				roomName, roomIcon, devs);
		LogOut.i("request_begin->", requestjson);

		String jsonStr = httpPost(bestServerUrl, requestjson);
		if (!TextUtils.isEmpty(jsonStr)) {
			LogOut.d("request_end->", jsonStr);
			return TextResponse
					.responseWithNoData(jsonStr);
		}
		return null;
	}

	/**
	 * http添加场景
	 * 
	 * @param function
	 * @param senceName
	 * @param senceIcon
	 * @param rooms
	 * @return
	 */
	public ResponseCommon addSence(int function, String senceName,
			String senceIcon, List<SenceRoom> rooms) {
		// Scenes hold SenceRoom entries, not device id strings like addRoom.
		if (!isServerConnected()) {
			LogOut.e("request_error", "未连接服务器");
			return null;
		}
		String requestjson = TextRequest.addSence(function, senceName,
				senceIcon, rooms);
		LogOut.i("request_begin->", requestjson);

		String jsonStr = httpPost(bestServerUrl, requestjson);
		if (!TextUtils.isEmpty(jsonStr)) {
			LogOut.d("request_end->", jsonStr);
			return TextResponse
					.responseWithNoData(jsonStr);
		}
		return null;
	}

	/**
	 * http获取场景列表
	 * 
	 * @param function
	 * @return
	 */
	public ResponseGetSences getSences(int function) {
		// Returns null on a failed check or an empty reply, and the parsed scene list otherwise.
		if (!isServerConnected()) {
			LogOut.e("request_error", "未连接服务器");
			return null;
		}
		String requestjson = TextRequest.getSences(function);
		LogOut.i("request_begin->", requestjson);

		String jsonStr = httpPost(bestServerUrl, requestjson);
		if (!TextUtils.isEmpty(jsonStr)) {
			LogOut.d("request_end->", jsonStr);
			return TextResponse.getSences(jsonStr);
		}
		return null;
	}

	/**
	 * http删除场景
	 * 
	 * @param function
	 * @param ids
	 * @return
	 */
	public ResponseCommon deleteSences(int function, List<String> ids) {
		// ids is forwarded unchanged, as in deleteRooms.
		if (!isServerConnected()) {
			LogOut.e("request_error", "未连接服务器");
			return null;
		}
		String requestjson = TextRequest.deleteSences(function, ids);
		LogOut.i("request_begin->", requestjson);

		String jsonStr = httpPost(bestServerUrl, requestjson);
		if (!TextUtils.isEmpty(jsonStr)) {
			LogOut.d("request_end->", jsonStr);
			return TextResponse
					.responseWithNoData(jsonStr);
		}
		return null;
	}

	/**
	 * http编辑场景
	 * 
	 * @param function
	 * @param senceId
	 * @param senceName
	 * @param senceIcon
	 * @param rooms
	 * @return
	 */
	public ResponseCommon editSence(int function, String senceId,
			String senceName, String senceIcon, List<SenceRoom> rooms) {
		// Like editRoom, it sends the whole scene definition, including its room list.
		if (!isServerConnected()) {
			LogOut.e("request_error", "未连接服务器");
			return null;
		}
		String requestjson = TextRequest.editSence(function, senceId,
				senceName, senceIcon, rooms);
		LogOut.i("request_begin->", requestjson);

		String jsonStr = httpPost(bestServerUrl, requestjson);
		if (!TextUtils.isEmpty(jsonStr)) {
			LogOut.d("request_end->", jsonStr);
			return TextResponse
					.responseWithNoData(jsonStr);
		}
		return null;
	}

	/**
	 * http意见反馈
	 * 
	 * @param function
	 * @param advice
	 * @param contact
	 * @return
	 */
	public ResponseCommon addReport(int function, String advice, String contact) {
		// advice and contact are logged in full as part of the request JSON.
		if (!isServerConnected()) {
			LogOut.e("request_error", "未连接服务器");
			return null;
		}
		String requestjson = TextRequest.addReport(function, advice, contact);
		LogOut.i("request_begin->", requestjson);

		String jsonStr = httpPost(bestServerUrl, requestjson);
		if (!TextUtils.isEmpty(jsonStr)) {
			LogOut.d("request_end->", jsonStr);
			return TextResponse
					.responseWithNoData(jsonStr);
		}
		return null;
	}

	/**
	 * http修改用户信息
	 * 
	 * @param function
	 * @param client_id
	 * @param client_type
	 * @param custom_flag
	 * @param user_email
	 * @param user_name
	 * @param user_phone
	 * @param img
	 * @return
	 */
	public ResponseCommon editUserInfo(int function, String client_id,
			int client_type, String custom_flag, String user_email,
			String user_name, String user_phone, String img) {
		// Delegates with "" for telephone, sex, address, birth_time and online_duration. Whether
		// the server treats empty as unchanged or cleared depends on the server.
		return editUserInfo(function, client_id, client_type, custom_flag,
				user_email, user_name, user_phone, img, "", "", "", "", "");
	}

	/**
	 * All thirteen values go into one request, which is logged in full before sending.
	 */
	public ResponseCommon editUserInfo(int function, String client_id,
			int client_type, String custom_flag, String user_email,
			String user_name, String user_phone, String img,
			String telephone, String sex, String address,
			String birth_time, String online_duration) {
		if (!isServerConnected()) {
			LogOut.e("request_error", "未连接服务器");
			return null;
		}
		String requestjson = TextRequest.editUserInfo(function, client_id,
				client_type, custom_flag, user_email, user_name, user_phone,
				img, telephone, sex, address, birth_time, online_duration);
		LogOut.i("request_begin->", requestjson);

		String jsonStr = httpPost(bestServerUrl, requestjson);
		if (!TextUtils.isEmpty(jsonStr)) {
			LogOut.d("request_end->", jsonStr);
			return TextResponse
					.responseWithNoData(jsonStr);
		}
		return null;
	}

	/**
	 * http获取最新版本设备信息
	 * 
	 * @param function
	 * @param enter_id
	 * @param mode
	 * @param client_lang
	 * @return
	 */
	public ResponseDeviceLastVersion getDeviceLastVersion(int function, String enter_id,
			String mode, int client_lang) {
		// Parsed by TextResponse.getDeviceLastVersion. enter_id and mode are passed through as
		// strings.
		if (!isServerConnected()) {
			LogOut.e("request_error", "未连接服务器");
			return null;
		}
		String requestjson = TextRequest.getDeviceLastVersion(function,
				enter_id, mode, client_lang);
		LogOut.i("request_begin->", requestjson);

		String jsonStr = httpPost(bestServerUrl, requestjson);
		if (!TextUtils.isEmpty(jsonStr)) {
			LogOut.d("request_end->", jsonStr);
			return TextResponse
					.getDeviceLastVersion(jsonStr);
		}
		return null;
	}

	/**
	 * http获取设备支付信息
	 * 
	 * @param function
	 * @param umids
	 * @return
	 */
	public ResponseGetDevicePayMsg getDevicePayMessage(int function, List<String> umids) {
		// umids is forwarded unchanged, so one call can cover several devices.
		if (!isServerConnected()) {
			LogOut.e("request_error", "未连接服务器");
			return null;
		}
		String requestjson = TextRequest.getDevicePayMessage(function,
				umids);
		LogOut.i("request_begin->", requestjson);

		String jsonStr = httpPost(bestServerUrl, requestjson);
		if (!TextUtils.isEmpty(jsonStr)) {
			LogOut.d("request_end->", jsonStr);
			return TextResponse
					.getDevicePayMsg(jsonStr);
		}
		return null;
	}

	/**
	 * http获取设备云存储信息
	 * 
	 * @param function
	 * @param cameras
	 * @param pageIndex
	 * @param pageSize
	 * @param createMode
	 * @param alarmEvent
	 * @param startTime
	 * @param endTime
	 * @return
	 */
	public ResponseGetDeviceCloudStorageMsg getDeviceCloudStorageMessage(
			int function, List<RequestGetDeviceCloudStorageBody.camera> cameras, int pageIndex,
			int pageSize, int createMode, int alarmEvent, String startTime,
			String endTime) {
		// Paging and filter values are forwarded as given. startTime and endTime are strings, so
		// their format is set by TextRequest and the server.
		if (!isServerConnected()) {
			LogOut.e("request_error", "未连接服务器");
			return null;
		}
		String requestjson = TextRequest.getDeviceCloudStorageMessage(
				function, cameras, pageIndex, pageSize, createMode,
				alarmEvent, startTime, endTime);
		LogOut.i("request_begin->", requestjson);

		String jsonStr = httpPost(bestServerUrl, requestjson);
		if (!TextUtils.isEmpty(jsonStr)) {
			LogOut.d("request_end->", jsonStr);
			return TextResponse
					.getDeviceCloudMsg(jsonStr);
		}
		return null;
	}

	/**
	 * http获取设备web信息
	 * 
	 * @param function
	 * @param key
	 * @param umid
	 * @param userId
	 * @param userPass
	 * @param channel
	 * @param expire_time
	 * @param stream
	 * @return
	 */
	public ResponseDeviceHtmlMsg getDeviceHtmlMessage(int function, String key,
			String umid, String userId, String userPass,
			int channel, int expire_time, int stream) {
		if (!isServerConnected()) {
			LogOut.e("request_error", "未连接服务器");
			return null;
		}
		String requestjson = TextRequest.getDeviceHtmlMessage(function,
				key, umid, userId, userPass, channel,
				expire_time, stream);
		// Only the umid is logged here, not the request JSON, which carries userPass.
		LogOut.i("request_begin->", "getDeviceHtmlMessage umid:" + umid);

		String jsonStr = httpPost(bestServerUrl, requestjson);
		if (!TextUtils.isEmpty(jsonStr)) {
			LogOut.d("request_end->", jsonStr);
			return TextResponse
					.getDeviceHtmlMsg(jsonStr);
		}
		return null;
	}

	/**
	 * http根据umid取消绑定设备
	 * 
	 * @param function
	 * @param user_id
	 * @param comp_id
	 * @param umid
	 * @param pkid
	 * @param mac
	 * @param rsaPubKey
	 * @return
	 */
	public ResponseCommon clearUserByDeviceId(int function, String user_id,
			String comp_id, String umid, String pkid, String mac, String rsaPubKey) {
		// The request includes rsaPubKey and mac and is logged in full before sending.
		if (!isServerConnected()) {
			LogOut.e("request_error", "未连接服务器");
			return null;
		}
		String requestjson = TextRequest.clearUserByDeviceId(function,
				user_id, comp_id, umid, pkid, mac, rsaPubKey);
		LogOut.i("request_begin->", requestjson);

		String jsonStr = httpPost(bestServerUrl, requestjson);
		if (!TextUtils.isEmpty(jsonStr)) {
			LogOut.d("request_end->", jsonStr);
			return TextResponse
					.responseWithNoData(jsonStr);
		}
		return null;
	}
	/**
	 * http删除设备云存储信息
	 * @param function
	 * @param cs_files
	 * @return
	 */
	public ResponseDeleteDeviceCloudStorageMsg deleteDeviceCloudStorageMessage(
			int function, List<Integer> cs_files) {
		// Takes file ids as integers and returns the typed delete reply from
		// TextResponse.deleteDeviceCloudMsg.
		if (!isServerConnected()) {
			LogOut.e("request_error", "未连接服务器");
			return null;
		}
		String requestjson = TextRequest.deleteDeviceCloudStorageMessage(
				function, cs_files);
		LogOut.i("request_begin->", requestjson);

		String jsonStr = httpPost(bestServerUrl, requestjson);
		if (!TextUtils.isEmpty(jsonStr)) {
			LogOut.d("request_end->", jsonStr);
			return TextResponse.
					deleteDeviceCloudMsg(jsonStr);
		}
		return null;
	}
	
}
