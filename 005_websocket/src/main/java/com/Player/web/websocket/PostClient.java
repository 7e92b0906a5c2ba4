package com.Player.web.websocket;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.Player.Source.LogOut;
import com.Player.web.response.ResponseCommon;
import com.Player.web.response.ResponseDevList;
import com.Player.web.response.ResponseDevState;
import com.Player.web.response.ResponseQueryUserInfo;
import com.Player.web.response.ResponseServer;
import com.alibaba.fastjson.JSON;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class PostClient {


    public String serverUrl = "";
    public String bestServerUrl = "";
    public String bestWSServer = "";
    public ResponseServer responseServer;
    public int returnState = 0;

    public static PostClient postClient;

    public static PostClient getInstanse(String serverUrl) {
        if (postClient == null) {
            postClient = new PostClient(serverUrl);
        }
        return postClient;
    }

    public PostClient(String serverUrl) {
        if (TextUtils.isEmpty(serverUrl)) {
            LogOut.e("PostClient", "域名传入空");
        }
        this.serverUrl = serverUrl;
    }


    public boolean isServerConnected() {
        return isServerConnected("", "", "", 3, 0);
    }

    public boolean isServerConnected(String user_id, String custom_flag, String client_id, int client_type, int no_login_mode) {
        if (!TextUtils.isEmpty(bestServerUrl)) {
            return true;
        }
        if (TextUtils.isEmpty(serverUrl)) {
            LogOut.e("serverUrl", "serverUrl is NULL, calll setServerUrl(String serverUrl)");
            return false;
        }
        returnState = 0;
        DomainParser domainParser = new DomainParser();
        String address = domainParser.parser(serverUrl);
        if (TextUtils.isEmpty(address)) {
            LogOut.e("serverUrl", "没有解析到可用IP地址");
            return false;
        }
        String message = TextRequest.getServer(100, user_id, custom_flag, client_id, client_type, no_login_mode);
        LogOut.d("serverUrl", "查询最优服务器：" + message);
        String json = httpPost(WebRequest.HTTP + address + ":" + WebRequest.PORT + "/umeye_api", message);
        if (TextUtils.isEmpty(json)) {
            return false;
        }
        LogOut.d("serverUrl", "查询最优服务器返回：" + json);
        responseServer = TextResponse.getServer(100, json);
        if (responseServer != null) {
            if (responseServer.b != null) {
                if (responseServer.h != null && responseServer.h.e == 200) {
                    setBestServerUrl(responseServer.b.auth_ip, responseServer.b.http_port);
                    LogOut.d("getServer", "bestServerUrl=" + bestServerUrl + ",bestWSServer=" + bestWSServer);
                    return true;
                }
            }
            if (responseServer.h != null) {
                returnState = responseServer.h.e;
            }
        }
        return false;
    }

    public void setBestServerUrl(String auth_ip,  int auth_port){
        this.bestServerUrl = WebRequest.HTTP + auth_ip + ":" + auth_port + "/umeye_api";
        this.bestWSServer = "ws://" + auth_ip + ":" + auth_port + "/umeye_ws_api";
        LogOut.d("getServer", "bestServerUrl=" + bestServerUrl + ",bestWSServer=" + bestWSServer);
    }

    public ResponseDevState getDevState(String custom_flag, List<String> devs) {
        if (!isServerConnected()) {
            LogOut.e("serverUrl", "未连接服务器");
            return null;
        }

        String requestjson = TextRequest.getDevStateContent(237, custom_flag, devs);
        LogOut.i("getDevState", "requestjson:" + requestjson);
        String result = httpPost(bestServerUrl, requestjson);
        if (!TextUtils.isEmpty(result)) {
            LogOut.d("getDevState", ":" + result);
            ResponseDevState obj = JSON.parseObject(result, ResponseDevState.class);
            return obj;
        }
        return null;
    }

    public ResponseCommon resetPassword(String user_id, String client_id) {
        if (!isServerConnected()) {
            LogOut.e("serverUrl", "未连接服务器");
            return null;
        }

        String requestjson = TextRequest.resetPasswordContent(212, user_id, client_id);
        LogOut.i("resetPassword", "requestjson:" + requestjson);
        String result = httpPost(bestServerUrl, requestjson);
        if (!TextUtils.isEmpty(result)) {
            LogOut.d("resetPassword", ":" + result);
            ResponseCommon obj = JSON.parseObject(result, ResponseCommon.class);
            return obj;
        }
        return null;
    }

    public ResponseCommon Login(String userName, String password, String custom_flag, int client_type, String client_id, String version) {
        if (!isServerConnected()) {
            LogOut.e("serverUrl", "未连接服务器");
            return null;
        }

        String requestjson = TextRequest.login(202, userName, password, custom_flag, client_type, client_id, version);
        // the request carries the password, so it is not logged
        LogOut.i("Login", "bestServerUrl:" + bestServerUrl);
        String result = httpPost(bestServerUrl, requestjson);
        if (!TextUtils.isEmpty(result)) {
            LogOut.d("Login", ":" + result);
            ResponseCommon obj = TextResponse.responseWithNoData(result);
            return obj;
        }
        return null;
    }

    public ResponseCommon regist(String aUserId, String aPassword, String user_email, String nickName, String user_phone, String user_id_card, int email_active, int client_lang) {
        if (!isServerConnected()) {
            LogOut.e("serverUrl", "未连接服务器");
            return null;
        }
        String requestjson = TextRequest.regist(201, aUserId, aPassword, WebRequest.aCustomFlag, 3, WebRequest.aClientId, user_email, nickName, user_phone, user_id_card, email_active, client_lang);
        // the request carries the password, so it is not logged
        LogOut.i("regist", "userId:" + aUserId);
        String result = httpPost(bestServerUrl, requestjson);
        if (!TextUtils.isEmpty(result)) {
            LogOut.d("regist", ":" + result);
            ResponseCommon obj = TextResponse.responseWithNoData(result);
            return obj;
        }
        return null;
    }

    public ResponseDevList nodeList(String serverUrl) {
        String requestjson = TextRequest.nodeList(231, 0, 0, 0);
        LogOut.i("regist", "requestjson:" + requestjson);
        String result = httpPost(serverUrl, requestjson);
        if (!TextUtils.isEmpty(result)) {
            LogOut.d("regist", ":" + result);
            result = result.replace("{}", "[]");
            ResponseDevList obj = TextResponse.nodeList(231, result);
            return obj;
        }
        return null;
    }

    static public int TIME_OUT = 6 * 1000;

    public List<CheckInfo> testRegistAll(Handler handler) {
        List<CheckInfo> objList = new ArrayList<>();
        CheckInfo obj = null;
        for (int i = 0; i < 3; i++) {
            obj = registAll(handler);
            if (obj == null || obj.checkNum == 0 || (obj.loginError > 0 || obj.registError > 0 || obj.getNodeListError > 0)) {
                objList.add(obj);
                continue;
            }
            break;
        }
        if (handler != null) {
            handler.sendMessage(Message.obtain(handler, 9, objList));
        }
        return objList;
    }

    @SuppressLint("SimpleDateFormat")
    public CheckInfo registAll(Handler handler) {
        String userName = "";
        String userPwd = "123456";
        String email = "tester@mail.example";
        String nickName = "probetest";
        String phone = "10000000000";
        String idCard = "";
        int language = 2;
        List<HashMap<String, Object>> retList = new ArrayList<>();
        CheckInfo retObj = new CheckInfo();
        try {
            InetAddress[] ads = DomainParser.getAllByName(serverUrl);
            retObj.checkNum = ads.length;
            HashMap<String, Object> obj;
            for (int i = 0; i < ads.length; i++) {
                userName = "probetools" + new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date(System.currentTimeMillis()));
                obj = new HashMap<String, Object>();
                obj.put("userName", userName);
                obj.put("server", ads[i].getHostAddress());
                LogOut.d("DomainParser", "DomainParser:" + obj.get("server"));
                if (handler != null) {
                    handler.sendMessage(Message.obtain(handler, 1, obj));
                }

                // 注册用户，返回结果
                String requestjson = TextRequest.regist(201, userName, userPwd, WebRequest.aCustomFlag, 3, WebRequest.aClientId, email, nickName, phone, idCard, 0, language);
                LogOut.i("regist", "requestjson:" + requestjson);
                String result = this.httpPost(WebRequest.HTTP + ads[i].getHostAddress() + ":" + WebRequest.PORT + "/umeye_api", requestjson);
                if (!TextUtils.isEmpty(result)) {
                    LogOut.d("regist", ":" + result);
                    ResponseCommon registObj = TextResponse.responseWithNoData(result);
                    obj.put("registObj", registObj);
                    if (handler != null) {
                        handler.sendMessage(Message.obtain(handler, 2, obj));
                    }

                    if (registObj != null && registObj.h != null && registObj.h.e == 200) {
                        if (handler != null) {
                            handler.sendMessage(Message.obtain(handler, 4, obj));
                        }

                        // 登入
                        requestjson = TextRequest.login(202, userName, userPwd, WebRequest.aCustomFlag, 3, WebRequest.aClientId, WebRequest.aClientVer);
                        LogOut.i("Login", ",requestjson:" + requestjson);
                        result = httpPost(WebRequest.HTTP + ads[i].getHostAddress() + ":" + WebRequest.PORT + "/umeye_api", requestjson);
                        ResponseCommon loginObj = null;
                        if (!TextUtils.isEmpty(result)) {
                            LogOut.d("Login", ":" + result);
                            loginObj = TextResponse.responseWithNoData(result);
                            obj.put("loginObj", loginObj);
                            if (handler != null) {
                                handler.sendMessage(Message.obtain(handler, 5, obj));
                            }

                            if (loginObj != null && loginObj.h != null && loginObj.h.e == 200) {
                                ClientCore.SESSION_ID = loginObj.h.s;
                                // 获取节点列表
                                ResponseDevList getNodeListObj = nodeList(WebRequest.HTTP + ads[i].getHostAddress() + ":" + WebRequest.PORT + "/umeye_api");
                                if (getNodeListObj == null || getNodeListObj.h == null || getNodeListObj.h.e != 200) {
                                    retObj.getNodeListError++;
                                }
                                obj.put("getNodeListObj", getNodeListObj);
                                if (handler != null) {
                                    handler.sendMessage(Message.obtain(handler, 6, obj));
                                }
                            } else {
                                ClientCore.SESSION_ID = "";
                                retObj.loginError++;
                            }
                        } else {
                            ClientCore.SESSION_ID = "";
                            retObj.loginError++;
                        }
                    } else {
                        retObj.registError++;
                    }

                } else {
                    retObj.registError++;
                    if (handler != null) {
                        handler.sendMessage(Message.obtain(handler, 2, obj));
                    }
                }
                retList.add(obj);
            }
            retObj.returnObj = retList;
            if (handler != null) {
                handler.sendMessage(Message.obtain(handler, 3, retObj));
            }
            return retObj;
        } catch (UnknownHostException e) {
            e.printStackTrace();
            if (handler != null) {
                handler.sendMessage(Message.obtain(handler, 0, null));
            }
            return null;
        }

    }

    public ResponseCommon setMobilePush(int enable_push, String custom_flag, int client_type, String client_id,
                                        int aLangId, String client_token) {
        if (!isServerConnected()) {
            LogOut.e("serverUrl", "未连接服务器");
            return null;
        }
        String requestjson = TextRequest.setUserPush(279, enable_push, client_id, client_type, aLangId, client_token, custom_flag, 1, 0, false, "", "");
        LogOut.i("setMobilePush", "requestjson:" + requestjson);
        String result = httpPost(bestServerUrl, requestjson);
        if (!TextUtils.isEmpty(result)) {
            LogOut.d("setMobilePush", ":" + result);
            ResponseCommon obj = TextResponse.responseWithNoData(result);
            return obj;
        }
        return null;
    }

    public String httpPost(String url, String data) {
        URL aUrl = null;
        try {
            aUrl = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) aUrl.openConnection();
            conn.setRequestMethod("POST");
            conn.setConnectTimeout(20000);
            conn.setReadTimeout(20000);
            conn.setDoOutput(true);
            conn.setDoInput(true);
            /**
             * 获取URLConnection对象对应的输出流
             */
            PrintWriter printWriter = new PrintWriter(conn.getOutputStream());
            /**
             * 发送请求参数
             */
            printWriter.write(data);
            /**
             * flush输出流的缓冲
             */
            printWriter.flush();

            BufferedInputStream bis = new BufferedInputStream(conn.getInputStream());
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] b = new byte[1024];
            int len;
            while ((len = bis.read(b)) != -1) {
                bos.write(b, 0, len);
                bos.flush();
            }
            bos.close();
            return bos.toString("utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public void setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    public ResponseQueryUserInfo queryUserInfo(String userName, String aCustomFlag, int client_type, String aClientId) {
        if (!isServerConnected()) {
            LogOut.e("serverUrl", "未连接服务器");
            return null;
        }
        String requestjson = TextRequest.queryUserInfo(208, userName, aCustomFlag, client_type, aClientId);
        LogOut.i("Login", "requestjson:" + requestjson);
        String result = httpPost(bestServerUrl, requestjson);
        if (!TextUtils.isEmpty(result)) {
            LogOut.d("Login", ":" + result);
            ResponseQueryUserInfo obj = TextResponse.queryUserInfo(result);
            return obj;
        }
        return null;
    }
}
