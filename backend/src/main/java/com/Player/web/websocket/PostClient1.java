/*
 * Client for a JSON-over-HTTP API. Its main job is finding and caching the address of a working
 * API server. isServerConnected() checks a host on port 8888 and posts a 41001 query to it. From
 * the reply it sets bestServerUrl and bestWSServer. Each request method first calls
 * isServerConnected(), so the first request triggers this lookup and later ones reuse the cached
 * address. The request methods then build a body with TextRequest, send it with httpPost() to
 * bestServerUrl, and parse the reply with fastjson or TextResponse. Each of them returns null, or
 * "" in sendRequst, when the lookup or the post fails.
 */
package com.Player.web.websocket;

import android.text.TextUtils;

import com.Player.Source.LogOut;
import com.Player.web.response.ResponseCommon;
import com.Player.web.response.ResponseDevState;
import com.Player.web.response.ResponseQueryUserInfo;
import com.Player.web.response.ResponseServer1;
import com.alibaba.fastjson.JSON;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;

public class PostClient1 {

	public static int TIME_OUT = 1000 * 10;

	public static PostClient1 postClient = null;

	/**
	 * Only the first call creates the instance, so its serviceUrl is kept; later calls return that
	 * same object and ignore their argument.
	 */
	public static PostClient1 getInstanse(String serviceUrl){
		if(postClient==null){
			postClient = new PostClient1(serviceUrl);
		}
		return postClient;
	}

	public String serverUrl = "";
	/**
	 * Stays empty until a lookup succeeds; once set, isServerConnected() returns true at once and
	 * never queries again.
	 */
	public String bestServerUrl = "";
	public String bestWSServer = "";
	String client_id;
	int client_type;
	String custom_flag;
	String client_ver;
	/**
	 * These values go into the lookup request, so set them before the first isServerConnected()
	 * call; otherwise they are sent as null.
	 */
	public void setPara(String custom_flag,String client_id,String client_ver){
		this.custom_flag = custom_flag;
		this.client_id = client_id;
		this.client_ver = client_ver;
	}
	public PostClient1(String url){
		serverUrl = url;
	}

	public ResponseServer1 responseServer;
	/**
	 * Holds the server's error code from the last failed lookup and is reset to 0 at the start of
	 * each lookup, so callers can read it after isServerConnected() returns false.
	 */
	public int returnState = 0;
	/**
	 * Returns true if an API address is known, fetching one if needed: check serverUrl, resolve a
	 * usable IP, post a 41001 query to it, and read the chosen server from the reply. Returns
	 * false on an empty serverUrl, no usable IP, an empty reply, an unparsable reply, or a status
	 * other than 200.
	 */
	public boolean isServerConnected(){
		if(!TextUtils.isEmpty(bestServerUrl)) {
			return true;
		}
		if(TextUtils.isEmpty(serverUrl))
		{
			LogOut.e("serverUrl","serverUrl is NULL, calll setServerUrl(String serverUrl)");
			return false;
		}
		returnState = 0;
		String useIp = NetTool.HostConnectable(serverUrl,8888);
		if(TextUtils.isEmpty(useIp))
		{
			LogOut.e("serverUrl","没有解析到可用IP地址");
			return false;
		}
		String content = TextRequest.getServer1(41001, custom_flag, client_id, client_type, client_ver);
		LogOut.d("serverUrl","查询最优服务器："+content);
		// The lookup goes to the resolved IP rather than to serverUrl itself, on WebRequest.PORT.
		content = httpPost(WebRequest.HTTP + useIp +":"+WebRequest.PORT +"/umeye_api", content);
		if(TextUtils.isEmpty(content)){
			return false;
		}
		LogOut.d("serverUrl","查询最优服务器返回："+content);
		responseServer = TextResponse.getServer1(41001, content);
		if(responseServer == null)	{
			return false;
		}else{
			// A reply counts as good only when it has a body b and a status e of 200; any other
			// status is kept in returnState.
			if(responseServer.b == null || responseServer.h.e!=200) {
				if(responseServer.h!=null){
					returnState = responseServer.h.e;
				}
				return false;
			}else{
				setBestServerUrl(responseServer);
				bestWSServer = "ws://"+responseServer.b.auth_ip+":"+WebRequest.PORT +"/umeye_ws_api";
				// With HTTPS on and no ssl_domain, bestServerUrl stays empty, so this returns
				// false even though bestWSServer was just set.
				return !TextUtils.isEmpty(bestServerUrl);
			}
		}
	}

	/**
	 * Leaves bestServerUrl unchanged when the reply, its body, or the needed host field is
	 * missing.
	 */
	public void setBestServerUrl(ResponseServer1 responseServer){
		if(responseServer==null) {
			return;
		}

		if(responseServer.b==null){
			return;
		}

		// The HTTPS address uses the server-supplied ssl_port, while the HTTP address uses the
		// fixed WebRequest.PORT.
		if(WebRequest.USER_HTTPS){
			if(!TextUtils.isEmpty(responseServer.b.ssl_domain)) {
				bestServerUrl = WebRequest.HTTPS + responseServer.b.ssl_domain + ":" + responseServer.b.ssl_port + "/umeye_api";
			}
		}else{
			if(!TextUtils.isEmpty(responseServer.b.auth_ip)) {
				bestServerUrl = WebRequest.HTTP + responseServer.b.auth_ip + ":" + WebRequest.PORT + "/umeye_api";
			}
		}
		LogOut.d("getServer","bestServerUrl="+responseServer.b.ssl_domain+",bestWSServer="+bestWSServer);
	}

	/**
	 * Returns null both when the server cannot be reached and when the reply is empty; a non-empty
	 * reply is parsed straight into ResponseDevState.
	 */
	public ResponseDevState getDevState(String customFlag, List<String> devs){
		if (!isServerConnected()) {
			//未能连接服务器
			LogOut.e("serverUrl","未连接服务器");
			return null;
		}
		String requestjson = TextRequest.getDevStateContent(WebRequest.CLIENT_MESSAGE_QUERY_DEV_STATE1 ,customFlag,devs);
		LogOut.i("getDevState","requestjson:"+requestjson);
		String responsejson = httpPost(bestServerUrl, requestjson);
		if(!TextUtils.isEmpty(responsejson)){
			LogOut.d("getDevState", ":" + responsejson);
			return JSON.parseObject(responsejson, ResponseDevState.class);
		}
		return null;
	}

	public ResponseCommon resetPassword(String userId, String clientId){
		if (!isServerConnected()) {
			//未能连接服务器
			LogOut.e("serverUrl","未连接服务器");
			return null;
		}
		String requestjson = TextRequest.resetPasswordContent(WebRequest.CLIENT_MESSAGE_RESET_PAWSSWORD1 ,userId,clientId);
		LogOut.i("resetPassword","requestjson:"+requestjson);
		String responsejson = httpPost(bestServerUrl, requestjson);
		if(!TextUtils.isEmpty(responsejson)){
			LogOut.d("resetPassword", ":" + responsejson);
			return JSON.parseObject(responsejson, ResponseCommon.class);
		}
		return null;
	}

	public ResponseCommon Login(String userName,String userpwd,String custom_falg,int clientType,String clientId,String extend_json){
		if (!isServerConnected()) {
			//未能连接服务器
			LogOut.e("serverUrl","未连接服务器");
			return null;
		}
		String requestjson = TextRequest.login(WebRequest.CLIENT_MESSAGE_LOGIN ,userName,userpwd,custom_falg,clientType,clientId,extend_json);
		// the request carries the password, so only the user name is logged
		LogOut.i("Login","requestjson for user:"+userName);
		String responsejson = httpPost(bestServerUrl, requestjson);
		if(!TextUtils.isEmpty(responsejson)){
			LogOut.d("Login", ":" + responsejson);
			return TextResponse.responseWithNoData(responsejson);
		}
		return null;
	}

	public ResponseCommon setMobilePush(int pushFlag,String custom_falg,int clientType,String clientId,int lang_id,String ext_json){
		if (!isServerConnected()) {
			//未能连接服务器
			LogOut.e("serverUrl","未连接服务器");
			return null;
		}
		String requestjson = TextRequest.setUserPush(WebRequest.CLIENT_MESSAGE_PUSH_SETTINGS,pushFlag,
				clientId,clientType,lang_id,ext_json,custom_falg,1,0,false,"","");
		LogOut.i("Login","requestjson:"+requestjson);
		String responsejson = httpPost(bestServerUrl, requestjson);
		if(!TextUtils.isEmpty(responsejson)){
			LogOut.d("Login", ":" + responsejson);
			return TextResponse.responseWithNoData(responsejson);
		}
		return null;
	}

	/**
	 * Sends a body the caller has already built to the cached server and returns the raw reply;
	 * returns "" when no server is available or the post fails.
	 */
	public String sendRequst(String requestjson)
	{
		if (!isServerConnected()) {
			//未能连接服务器
			LogOut.e("serverUrl","未连接服务器");
			return "";
		}
		LogOut.i("sendRequst",bestServerUrl+"->"+"requestjson:"+requestjson);
		String responsejson = httpPost(bestServerUrl, requestjson);
		if(!TextUtils.isEmpty(responsejson)){
			LogOut.d("sendRequst", ":" + responsejson);
		}
		return responsejson;
	}

	/**
	 * Builds a new client on each call, with HTTP on port 80 and HTTPS on port 443, UTF-8 content
	 * and HTTP/1.1. If setup throws, it falls back to a default client.
	 */
	public static HttpClient getHttpClient() {
		try {
			HttpParams httpParams = new BasicHttpParams();
			SSLSocketFactory factory = SSLSocketFactory.getSocketFactory();
			HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(httpParams, HTTP.UTF_8);
			HttpProtocolParams.setUseExpectContinue(httpParams, true);
			SchemeRegistry schemeRegistry = new SchemeRegistry();
			schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
			schemeRegistry.register(new Scheme("https", factory, 443));
			ClientConnectionManager clientConnectionManager = new ThreadSafeClientConnManager(httpParams, schemeRegistry);
			return new DefaultHttpClient(clientConnectionManager, httpParams);
		} catch (Exception e) {
			return new DefaultHttpClient(new BasicHttpParams());
		}
	}

	/**
	 * Posts requestString as UTF-8 to host and returns the whole reply body, or "" when there is
	 * no response or an IOException occurs. Other exceptions, such as an invalid URL, reach the
	 * caller.
	 */
	public String httpPost(String host, String requestString) {
		try {
			HttpPost request = new HttpPost(host);
			StringEntity se = new StringEntity(requestString, HTTP.UTF_8);
			request.setEntity(se);
			HttpClient httpClient = getHttpClient();
			// Both the connect and read timeouts are 20 seconds, so a single post can block the
			// calling thread for up to about 40 seconds.
			httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 20000);
			httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 20000);
			HttpResponse response = httpClient.execute(request);
			if (response == null) {
				return "";
			}
			HttpEntity httpEntity = response.getEntity();
			try {
				InputStream inputStream = httpEntity.getContent();
				BufferedReader in = new BufferedReader(new InputStreamReader(inputStream));
				String result = "";
				String line = "";
				// readLine drops line breaks, so a body of "{" and "\"a\":1}" on two lines comes
				// back as "{\"a\":1}".
				while ((line = in.readLine()) != null) {
					result += line;
				}
				in.close();
				httpClient.getConnectionManager().shutdown();
				return result;
			} catch (IOException e) {
				e.printStackTrace();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return "";
	}

	public String getServerUrl() {
		return serverUrl;
	}

	public void setServerUrl(String serverUrl) {
		this.serverUrl = serverUrl;
	}

	/**
	 * Follows the same connect, post and parse pattern as Login, with TextResponse.queryUserInfo
	 * parsing the reply.
	 */
	public ResponseQueryUserInfo queryUserInfo(String userName,String aCustomFlag,int aClientType,String aClientId)
	{
		if (!isServerConnected()) {
			//未能连接服务器
			LogOut.e("serverUrl","未连接服务器");
			return null;
		}
		String requestjson = TextRequest.queryUserInfo(WebRequest.CLIENT_MESSAGE_QUERY_USER_INFO ,userName,aCustomFlag,aClientType,aClientId);
		LogOut.i("Login","requestjson:"+requestjson);
		String responsejson = httpPost(bestServerUrl, requestjson);
		if(!TextUtils.isEmpty(responsejson)){
			LogOut.d("Login", ":" + responsejson);
			return TextResponse.queryUserInfo(responsejson);
		}
		return null;
	}

}
