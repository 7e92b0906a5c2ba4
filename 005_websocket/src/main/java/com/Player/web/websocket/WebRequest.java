package com.Player.web.websocket;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.Player.Source.LogOut;
import com.Player.web.request.P2pConnectInfo;
import com.Player.web.response.ResponseBanner;
import com.Player.web.response.ResponseCommon;
import com.Player.web.response.ResponseDevList;
import com.Player.web.response.ResponseGetBabyInfo;
import com.Player.web.response.ResponseGetCookbook;
import com.Player.web.response.ResponseGetCourses;
import com.Player.web.response.ResponseGetInfomation;
import com.Player.web.response.ResponseGetServerList;
import com.Player.web.response.ResponseQueryAlarm;
import com.Player.web.response.ResponseQueryAlarmSettings;
import com.Player.web.response.ResponseQueryUserInfo;
import com.Player.web.response.ResponseServer;
import com.alibaba.fastjson.JSONException;
import com.tool.websocket.WebSocket;
import com.tool.websocket.WebSocketConnection;
import com.tool.websocket.WebSocketConnectionHandler;
import com.tool.websocket.WebSocketException;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;

public class WebRequest {
    ClientCore clientCore;
    public static String HTTP = "http://";
    public static String HTTPS = "https://";
    public static int PORT = 8888;
    public static boolean USER_HTTPS = true;
    public static final int SERVER_IS_NULL = -100;
    public static final int SERVER_CONNECT_FAILED = -101;
    public static final int PARSE_DATA_FAILED = -103;
    public static final int SERVER_RESPONSE_SUCCEED = 200;
    public static final int AUTH_SERVER_RESPONSE_SUCCEED = 201;
    public static final int USER_NO_LOGIN = -102;
    public static final int LOCAL_DEV_CACHE_PATH_NULL = -102;

    public static final int CLIENT_MESSAGE_GET_SERVER = 100;
    public static final int CLIENT_MESSAGE_GET_SERVER_LIST = 101;

    public static final int CLIENT_MESSAGE_REGIST = 201;
    public static final int CLIENT_MESSAGE_LOGIN = 202;
    public static final int CLIENT_MESSAGE_LOGOUT = 203;
    public static final int CLIENT_MESSAGE_QUERY_USER_RIGHT = 206;
    public static final int CLIENT_MESSAGE_MODIFY_PAWSSWORD = 210;
    public static final int CLIENT_MESSAGE_RESET_PAWSSWORD = 211;
    public static final int CLIENT_MESSAGE_RESET_PAWSSWORD1 = 212;
    public static final int CLIENT_MESSAGE_GET_DEV_LIST = 231;
    public static final int CLIENT_MESSAGE_ADD_DEV = 232;
    public static final int CLIENT_MESSAGE_DELETE_DEV = 233;
    public static final int CLIENT_MESSAGE_MODIFY_DEV = 234;
    public static final int CLIENT_MESSAGE_MODIFY_DEV_NUM = 238;
    public static final int CLIENT_MESSAGE_QUERY_ALARM_LIST = 261;
    public static final int CLIENT_MESSAGE_DELETE_ALARM_LIST = 262;
    public static final int CLIENT_MESSAGE_QUERY_ALARM_SETTINGS = 271;
    public static final int CLIENT_MESSAGE_ALARM_SETTINGS = 272;
    public static final int CLIENT_MESSAGE_PUSH_SETTINGS = 279;
    public static final int CLIENT_MESSAGE_QUERY_USER_INFO = 208;
    public static final int CLIENT_MESSAGE_QUERY_DEV_STATE = 235;
    public static final int CLIENT_MESSAGE_QUERY_DEV_STATE1 = 237;
    public static final int CLIENT_MESSAGE_QUERY_BANNER = 312;
    public static final int CLIENT_MESSAGE_QUERY_INFOMATION = 401;
    public static final int CLIENT_MESSAGE_QUERY_BABY_INFO = 402;
    public static final int CLIENT_MESSAGE_QUERY_COOKBOOK = 403;
    public static final int CLIENT_MESSAGE_QUERY_COURSES = 404;


    public static String userName = "";
    private String password = "";
    public static String ipAddress = "";

    public static String aHost;
    public static int aPort;
    public static String aClientId = "";//机器的ID
    public static int aLangId;
    public static String aCustomFlag = "";//客户端定制标识
    public static String aClientVer = "";
    public static String aClientTime = "";
    public int aClientType = 3;


    private String old_passwd = "";
    private String new_passwd = "";
    private String user_email = "";
    private String nickName = "";
    private String user_phone = "";
    private String user_id_card = "";
    private int disableAlarm;//不接收报警推送标志
    public static String client_token = "";    //推送客户端token；
    private int parent_node_id;
    private int page_index;
    private int page_size;
    private ResponseDevList ResponseDevList;
    private String node_name;
    private int conn_mode;
    private int vendor_id;
    private String dev_umid;
    private String dev_addr;
    private String dev_user;
    private int dev_port;
    private String dev_passwd;
    private int dev_ch_num;
    private int dev_ch_no;
    private int dev_stream_no;
    private int node_type;
    private String node_id;
    private String sort;
    private String user_id;
    private String dev_id;
    private int[] alarm_events;
    private String start_time;
    private String end_time;

    private String alarm_id;
    private String[] alarm_ids;

    private int id_type;
    private String notify_param;
    private int opcode;
    private int[] alarm_event;
    private String[] devs;
    private int enable_push;
    private int disable_push_other_users;
    private int unread_count;
    public static PostClient postClient;
    private List<String> devsUmid;
    private List<String> deviceids;
    private int need_arm_state;
    static boolean localLogin;

    public WebRequest(ClientCore clientCore) {
        this.clientCore = clientCore;
    }

    public static void setupHost(String host, int port, String clientId, int langId, String customFlag, String clientVer, String clientTime) {
        aHost = host;
        aPort = port;
        aClientId = clientId;
        aLangId = langId;
        aCustomFlag = customFlag;
        aClientVer = clientVer;
        aClientTime = clientTime;
    }

    private void InitePostClient() {
        if (postClient == null) {
            postClient = new PostClient(aHost);
        } else {
            if (TextUtils.isEmpty(postClient.serverUrl)) {
                postClient = new PostClient(aHost);
            } else {
                postClient.bestServerUrl = "";
                postClient.bestWSServer = "";
            }
        }
    }

    private String readServerByUser(Context context, String userName, ResponseServer responseServer) {
        String userSavekey = "userInfo-" + userName;
        responseServer = SharedPrefsUtil.getLoginInfo(context, userSavekey);

        if (responseServer != null && responseServer.b != null && !TextUtils.isEmpty(responseServer.b.auth_ip) &&
                userName.equals(responseServer.userName)) {
            postClient.setBestServerUrl(responseServer.b.auth_ip, responseServer.b.http_port);
            SharedPrefsUtil.clearLoginInfo(context);
        }
        return userSavekey;
    }

    /**
     * 设置推送token
     */
    public static void setPushToken(String client_token) {
        WebRequest.client_token = client_token;
    }

    public static int specifiedServerPort = 8888;
    public static int appointUstPort = 8300;

    /**
     * 注册
     */
    public void registeredUser(final String user_id, final String password,
                               final String user_email, final String nickName, final String user_phone, final String user_id_card,
                               final Handler handler) {
        this.userName = user_id;
        this.password = password;
        this.user_email = user_email;
        this.nickName = nickName;
        this.user_phone = user_phone;
        this.user_id_card = user_id_card;
        postClient = new PostClient(aHost);

        if (ClientCore.isAppointServer) {
            LogOut.d("isAppointServer", "指定认证服务器连接：" + aHost + ":" + specifiedServerPort);
            postClient.setBestServerUrl(aHost, specifiedServerPort);
        }

        new Thread() {
            @Override
            public void run() {
                if (postClient.isServerConnected("", aCustomFlag, aClientId, aClientType, 0)) {
                    if (ClientCore.isLoginHandlerBackServer && postClient.responseServer != null && postClient.responseServer.b != null) {
                        String authServer = postClient.responseServer.b.auth_ip;
                        LogOut.d("isLoginHandlerBackServer", userName + "所在认证服务器连接：" + authServer);
                        handler.sendMessage(Message.obtain(handler, AUTH_SERVER_RESPONSE_SUCCEED, authServer));
                    }
                    ResponseCommon res = postClient.regist(userName, WebRequest.this.password, user_email, nickName, user_phone, user_id_card,
                            email_active, aLangId);

                    if (res != null && res.h != null && res.h.e == 200 && !TextUtils.isEmpty(res.h.s)) {
                        ClientCore.SESSION_ID = res.h.s;
                    } else {
                        ClientCore.SESSION_ID = null;
                    }

                    handler.sendMessage(Message.obtain(handler, SERVER_RESPONSE_SUCCEED, res));
                } else {
                    ResponseCommon res = new ResponseCommon();
                    res.h = new Header();
                    res.h.e = postClient.returnState;
                    handler.sendMessage(Message.obtain(handler, SERVER_CONNECT_FAILED, res));
                }
                super.run();
            }
        }.start();
    }

    /**
     * 登录服务器
     *
     * @param userId   用户ID
     * @param password 密码
     * @param handler  回调函数
     */
    public void loginServerAtUserId(final Context context, final boolean locallogin, String userId, String password, final Handler handler) {
        if (TextUtils.isEmpty(aHost)) {
            LogOut.e("loginServerAtUserId", "服务器地址为空");
            handler.sendEmptyMessage(SERVER_IS_NULL);
            return;
        }
        this.userName = userId;
        this.password = password;
        localLogin = locallogin;
        postClient = new PostClient(aHost);

        new Thread() {
            @Override
            public void run() {
                if (localLogin) {
                    userName = "";
                }
                ResponseServer responseServer = new ResponseServer();
                String userSavekey = readServerByUser(context, userName, responseServer);

                if (ClientCore.isAppointServer) {
                    LogOut.d("isAppointServer", "指定认证服务器连接：" + aHost + ":" + specifiedServerPort);
                    postClient.setBestServerUrl(aHost, specifiedServerPort);
                }
                if (postClient.isServerConnected(userName, aCustomFlag, aClientId, aClientType, localLogin?1:0)) {
                    ipAddress = postClient.bestWSServer;
                    if (postClient.responseServer != null && postClient.responseServer.b != null && postClient.responseServer.h.e == 200) {
                        postClient.responseServer.userName = userName;
                        clientCore.setCurrentBestServer(context, postClient.responseServer.b.ust_ip, postClient.responseServer.b.ust_port);
                        SharedPrefsUtil.setLoginInfo(context, userSavekey, postClient.responseServer);
                    } else {
                        if (responseServer != null) {
                            postClient.responseServer = responseServer;
                        }
                    }
					/**
					* 非局域登录下
					*/
					if (!localLogin && ClientCore.isLoginHandlerBackServer && postClient.responseServer != null && postClient.responseServer.b != null) {
                        String authServer = postClient.responseServer.b.auth_ip;
                        LogOut.d("isLoginHandlerBackServer", userName + "所在认证服务器连接：" + authServer);
                        handler.sendMessage(Message.obtain(handler, AUTH_SERVER_RESPONSE_SUCCEED, authServer));
                    }
                    if (!ClientCore.isLoginHandlerBackServer && postClient.responseServer != null && postClient.responseServer.b != null) {
                        if (!checkConnect()) {
                            clientCore.CLTStopClient();
                            clientCore.CLTStartClient(postClient.responseServer.b.ust_ip, postClient.responseServer.b.ust_port);
                            ClientCore.ustServerAddress = postClient.responseServer.b.ust_ip;
                            ClientCore.ustServerPort = postClient.responseServer.b.ust_port;
                        }
                    }

                    ResponseCommon res = null;
                    if (localLogin) {
                        res = new ResponseCommon();
                        res.h = new Header();
                        res.isLocalLogin = true;
                        res.h.e = 200;
                    } else {
                        res = postClient.Login(userName, WebRequest.this.password, aCustomFlag, aClientType, aClientId, aClientVer);
                        if (res != null && res.h != null && res.h.e == 200 && !TextUtils.isEmpty(res.h.s)) {
                            ClientCore.SESSION_ID = res.h.s;
                        } else {
                            ClientCore.SESSION_ID = null;
                        }
                    }
                    handler.sendMessage(Message.obtain(handler, SERVER_RESPONSE_SUCCEED, res));
                } else {
                    if (localLogin) {
                        ResponseCommon res = new ResponseCommon();
                        res.h = new Header();
                        res.isLocalLogin = true;
                        res.h.e = 200;
                        handler.sendMessage(Message.obtain(handler, SERVER_RESPONSE_SUCCEED, res));
                    } else {
                        ResponseCommon res = new ResponseCommon();
                        res.h = new Header();
                        res.h.e = postClient.returnState;
                        handler.sendMessage(Message.obtain(handler, SERVER_CONNECT_FAILED, res));
                    }
                }
                super.run();
            }
        }.start();
    }

    public void modifyUserPassword(String old_passwd, String new_passwd) {
        this.old_passwd = old_passwd;
        this.new_passwd = new_passwd;
    }

    public void modifyUserPassword(String user_id, String old_passwd, String new_passwd) {
        this.userName = user_id;
        this.old_passwd = old_passwd;
        this.new_passwd = new_passwd;
    }

    public void resetUserPassword(String user_id, int client_lang) {
        this.userName = user_id;
        this.aLangId = client_lang;
    }

    public void logoutServer(int disableAlarm) {
        this.disableAlarm = disableAlarm;
    }


    class GetAddressHandler extends Handler {
        int function;
        Handler handler;

        public GetAddressHandler(int function, WebSocket webSocket,
                                 Handler handler) {
            this.function = function;
            this.handler = handler;
        }

        @Override
        public void handleMessage(Message msg) {
            LogOut.d("ipAddress", "GetAddressHandler:" + ipAddress);
            if (TextUtils.isEmpty(ipAddress)) {
                handler.sendEmptyMessage(SERVER_CONNECT_FAILED);
            } else {
                try {
                    final WebSocket webSocket = new WebSocketConnection();
                    webSocket.connect(ipAddress, new MyHandler(CLIENT_MESSAGE_GET_SERVER, webSocket, new Handler(){
                        @Override
                        public void handleMessage(Message msg) {
                            ResponseServer responseServer = (ResponseServer) msg.obj;
                            if (responseServer != null && responseServer.b != null) {
                                clientCore.CLTStartClient(responseServer);
                            } else {
                                clientCore.CLTStartClient("8.8.8.8", 8300);
                            }

                            if(function==CLIENT_MESSAGE_GET_SERVER){
                                handler.sendMessage(Message.obtain(handler, SERVER_RESPONSE_SUCCEED,
                                        responseServer));
                            }else{
                                WebSocket webSocket = new WebSocketConnection();
                                try {
                                    webSocket.connect(ipAddress, new MyHandler(function, webSocket, handler));
                                } catch (WebSocketException e) {
                                    LogOut.e("ClientCore_error", "WebSocket连接异常");
                                    handler.sendEmptyMessage(SERVER_CONNECT_FAILED);
                                    e.printStackTrace();
                                }
                            }
                        }
                    }));
                } catch (WebSocketException e) {
                    LogOut.e("ClientCore_error", "WebSocket连接异常");
                    handler.sendEmptyMessage(SERVER_CONNECT_FAILED);
                    e.printStackTrace();
                }
            }
            super.handleMessage(msg);
        }
    }
    public void excute(final int function, final Handler handler) {
        if (TextUtils.isEmpty(aHost)) {
            LogOut.e("ClientCore_error", "服务器地址为空");
            handler.sendEmptyMessage(SERVER_IS_NULL);
            return;
        }
        if (ClientCore.isWebSocket) {
            WebSocket webSocket = new WebSocketConnection();

            if (TextUtils.isEmpty(ipAddress)) {
                getAddress(aHost, new GetAddressHandler(function,
                        webSocket, handler));
            } else {
                LogOut.d("excuteHost", ipAddress + "");
                try {
                    webSocket.connect(ipAddress, new MyHandler(function, webSocket,
                            handler));
                } catch (WebSocketException e) {
                    LogOut.e("ClientCore_error", "WebSocket连接异常");
                    handler.sendEmptyMessage(SERVER_CONNECT_FAILED);
                    e.printStackTrace();
                }
            }
        } else {
            if (postClient == null) {
                postClient = new PostClient(aHost);
            } else if (TextUtils.isEmpty(postClient.serverUrl)) {
                postClient = new PostClient(aHost);
            }
            new Thread() {
                @Override
                public void run() {
                    if (postClient.isServerConnected(userName, aCustomFlag, aClientId, aClientType, localLogin ? 1 : 0)) {
                        String requestText = sendMessage(function);

                        String result = postClient.httpPost(postClient.bestServerUrl, requestText);
						try {
							if (TextUtils.isEmpty(result)) {
								handler.sendMessage(Message.obtain(handler,
										SERVER_CONNECT_FAILED, null));
							} else {
								reciveMessage(function, result, handler);
							}
						} catch (JSONException e) {
							handler.sendMessage(Message.obtain(handler,
									PARSE_DATA_FAILED, null));
						}
					} else {
						handler.sendMessage(Message.obtain(handler,
								SERVER_CONNECT_FAILED, null));
					}
				}}.start();
		}
	}


	InetAddress[] inetAddresses = null;
	public static int email_active;

	void getAllByName(final String server, final Handler handler) {
		inetAddresses = null;
		new Thread() {
			@Override
			public void run() {
				// 解析超时后仍然通知
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						handler.sendEmptyMessage(0);
					}
				}, 5000);
				try {
					inetAddresses = InetAddress.getAllByName(server);

				} catch (UnknownHostException e) {

					e.printStackTrace();
				}
				handler.sendEmptyMessage(0);
				super.run();
			}
		}.start();

	}

	void  getAddress(String doman, final Handler handler) {
		getAllByName(doman, new Handler() {
			@Override
			public void handleMessage(android.os.Message msg) {
				if (inetAddresses != null) {
					for (int i = 0; i < inetAddresses.length; i++) {
						excute("ws://" + inetAddresses[i].getHostAddress()
								+ ":8888/umeye_ws_api");
					}
				}
				super.handleMessage(msg);
			};
		});
		new Thread() {
			@Override
			public void run() {
				int n = 0;
				try {
					while (TextUtils.isEmpty(ipAddress) && n < ClientCore.TIME_OUT / 100) {
						n++;
						Thread.sleep(100);
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				handler.sendEmptyMessage(1);
			}
		}.start();

	}

	private void excute(final String ipadress) {

		try {
			new Thread() {
				@Override
				public void run() {
					WebSocket webSocket = new WebSocketConnection();
					if (webSocket.isAvailable(ipadress)) {
						if (TextUtils.isEmpty(ipAddress)) {
							ipAddress = ipadress;
							LogOut.d("getAddress", "快速解析域名，查找能连接的服务器ip:" + ipAddress);

						}
					}

				};
			}.start();

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	class MyHandler extends WebSocketConnectionHandler {
		Handler handler;
		private int function;
		private WebSocket webSocket;

		public MyHandler(int function, WebSocket webSocket, Handler handler) {
			this.handler = handler;
			this.function = function;

			this.webSocket = webSocket;
		}

		@Override
		public void onBinaryMessage(byte[] payload) {
			super.onBinaryMessage(payload);
		}

		@Override
		public void onRawTextMessage(byte[] payload) {
			super.onRawTextMessage(payload);
		}

		@Override
		public void onClose(int code, String reason) {
			if (code != 1) {
				String erro = "onClose code=" + code + ",reason=" + reason;
				LogOut.e("onClose", erro);
				handler.sendMessage(Message.obtain(handler, SERVER_CONNECT_FAILED, 0, 0, null));
			}

			super.onClose(code, reason);
		}

		@Override
		public void onOpen() {
			onOpenToSendMessage(function, webSocket);
			super.onOpen();
		}

		@Override
		public void onTextMessage(String result) {
			try {
				dealMessage(function, result, webSocket, handler);
			} catch (JSONException e) {
				handler.sendEmptyMessage(PARSE_DATA_FAILED);
				e.printStackTrace();
			}

			super.onTextMessage(result);
		}

	}

	private String param_type;
	private String param_content;

	String sendMessage(int function) {
		String sendText = "";
		switch (function) {
		case CLIENT_MESSAGE_GET_SERVER:
			sendText = TextRequest.getServer(function, userName, aCustomFlag, aClientId, aClientType, 0);
			break;
		case CLIENT_MESSAGE_GET_SERVER_LIST:
			sendText = TextRequest.getServerList(function, aCustomFlag, aLangId);
			break;
		case CLIENT_MESSAGE_REGIST:
			sendText = TextRequest.regist(function, userName, password, aCustomFlag, aClientType,
					aClientId, user_email, nickName, user_phone, user_id_card, email_active, aLangId);
			break;
		case CLIENT_MESSAGE_LOGIN:
			sendText = TextRequest.login(function, userName, password,
					aCustomFlag, aClientType, aClientId, aClientVer);
			break;
		case CLIENT_MESSAGE_LOGOUT:
			sendText = TextRequest.logout(function, aCustomFlag, aClientType, aClientId, client_token, disableAlarm);
			break;
		case CLIENT_MESSAGE_MODIFY_PAWSSWORD:
			sendText = TextRequest.modifyPassword(function, userName, aCustomFlag, aClientType, aClientId, old_passwd, new_passwd);
			break;
		case CLIENT_MESSAGE_RESET_PAWSSWORD:
			sendText = TextRequest.resetUserPassword(function, userName, aLangId);
			break;
		case CLIENT_MESSAGE_GET_DEV_LIST:
			sendText = TextRequest.nodeList(function,parent_node_id, page_index, page_size);
			break;
		case CLIENT_MESSAGE_ADD_DEV:
			sendText = TextRequest.addNodeInfo(function,parent_node_id,node_type,node_name,conn_mode,vendor_id, dev_umid, dev_addr, dev_port,
					dev_user, dev_passwd, dev_ch_num,dev_ch_no,dev_stream_no);
			break;
		case CLIENT_MESSAGE_DELETE_DEV:
			sendText = TextRequest.deleteNodeInfo(function,node_id,node_type,id_type);
			break;
		case CLIENT_MESSAGE_MODIFY_DEV:
			sendText = TextRequest.modifyNodeInfo(function,node_id,node_name,node_type,id_type,vendor_id,dev_umid,dev_addr,dev_port,dev_user,dev_passwd,dev_ch_no,dev_stream_no);
			break;
		case CLIENT_MESSAGE_QUERY_DEV_STATE:
			sendText = TextRequest.getDevState(function, aCustomFlag, need_arm_state, devsUmid);
			break;
		case CLIENT_MESSAGE_QUERY_DEV_STATE1:
			sendText = TextRequest.getDevState(function, aCustomFlag, need_arm_state, deviceids);
			break;
		case CLIENT_MESSAGE_MODIFY_DEV_NUM:
			sendText = TextRequest.modifyNodeNum(function, node_id, dev_id, dev_ch_num);
			break;
		case CLIENT_MESSAGE_QUERY_ALARM_LIST:
			sendText = TextRequest.queryAlarm(function, page_index, page_size, sort, user_id, dev_id, alarm_events, start_time, end_time, aCustomFlag, aClientType, aClientId, localLogin);
			break;
		case CLIENT_MESSAGE_DELETE_ALARM_LIST:
			sendText = TextRequest.deleteAlarm(function, alarm_id, alarm_ids, user_id, dev_id, alarm_events, start_time, end_time, aCustomFlag, aClientType, aClientId, localLogin);
			break;
		case CLIENT_MESSAGE_QUERY_ALARM_SETTINGS:
			sendText = TextRequest.queryAlarmSettings(function,aClientId,aClientType,dev_id, aCustomFlag, localLogin);
			break;
		case CLIENT_MESSAGE_ALARM_SETTINGS:
			if (TextUtils.isEmpty(notify_param)) {
				notify_param = client_token;
			}
			sendText = TextRequest.alarmSettings(function, opcode, aClientId, aClientType, 1, notify_param, alarm_event, aCustomFlag, localLogin, p2pConnectInfos, devs);
			break;
		case CLIENT_MESSAGE_PUSH_SETTINGS:
			sendText = TextRequest.setUserPush(function, enable_push, aClientId, aClientType, aLangId, client_token, aCustomFlag,
					disable_push_other_users, unread_count, localLogin, param_type, param_content);
			break;
		case CLIENT_MESSAGE_QUERY_BANNER:
			sendText = TextRequest.getBanner(function, aClientId, aClientType, aCustomFlag);
			break;
		case CLIENT_MESSAGE_QUERY_INFOMATION:
			sendText = TextRequest.commonRequest(function);
			break;
		case CLIENT_MESSAGE_QUERY_BABY_INFO:
			sendText = TextRequest.commonRequest(function);
			break;
		case CLIENT_MESSAGE_QUERY_COOKBOOK:
			sendText = TextRequest.commonRequest(function);
			break;
		case CLIENT_MESSAGE_QUERY_COURSES:
			sendText = TextRequest.commonRequest(function);
			break;
		default:
			break;
		}
		LogOut.d("ConnectServer", "sendTextMessage:" + function);
		return sendText;
	}

	public void onOpenToSendMessage(int function, WebSocket webSocket) {
		String sendText = sendMessage(function);
		if (!TextUtils.isEmpty(sendText)) {
			webSocket.sendTextMessage(sendText);
		} else {
			LogOut.e("Error", "请求文本为空");
		}
	}

	void reciveMessage(int function, String result, Handler handler) throws JSONException {
		result = result.replace("{}", "[]");
		LogOut.d("ConnectServer", "onTextMessage:" + function);
		switch (function) {
            case CLIENT_MESSAGE_GET_SERVER:
                ResponseServer responseServer = TextResponse.getServer(function, result);
                if (responseServer != null && responseServer.b != null
                        && responseServer.h.e == 200) {
                    ipAddress = "ws://" + responseServer.b.auth_ip + ":8888/umeye_ws_api";
                }
                handler.sendMessage(Message.obtain(handler, SERVER_RESPONSE_SUCCEED, responseServer));
                break;
            case CLIENT_MESSAGE_GET_SERVER_LIST:
                com.Player.web.response.ResponseGetServerList responseGetServerList = TextResponse.getServerList(function, result);
                handler.sendMessage(Message.obtain(handler, SERVER_RESPONSE_SUCCEED, responseGetServerList));
                break;
            case CLIENT_MESSAGE_REGIST:
                ResponseCommon responseRegist = TextResponse.responseWithNoData(result);
                handler.sendMessage(Message.obtain(handler, SERVER_RESPONSE_SUCCEED, responseRegist));
                break;
            case CLIENT_MESSAGE_LOGIN:
                ResponseCommon responseLogin = TextResponse.responseWithNoData(result);

                if(responseLogin!=null && responseLogin.h!=null&& responseLogin.h.e==200 && !TextUtils.isEmpty(responseLogin.h.s)){
                    ClientCore.SESSION_ID = responseLogin.h.s;
                }else{
                    ClientCore.SESSION_ID = null;
                }

                handler.sendMessage(Message.obtain(handler, SERVER_RESPONSE_SUCCEED, responseLogin));
                break;
            case CLIENT_MESSAGE_LOGOUT:
                ResponseCommon responseLogout = TextResponse.responseWithNoData(result);
                handler.sendMessage(Message.obtain(handler, SERVER_RESPONSE_SUCCEED, responseLogout));
                ClientCore.SESSION_ID = "";
                postClient = null;
                break;

            case CLIENT_MESSAGE_MODIFY_PAWSSWORD:
                ResponseCommon responseModifyPasswd = TextResponse
                        .responseWithNoData(result);
                handler.sendMessage(Message.obtain(handler, SERVER_RESPONSE_SUCCEED, responseModifyPasswd));
                break;
            case CLIENT_MESSAGE_RESET_PAWSSWORD:
                ResponseCommon responseResetPasswd = TextResponse
                        .responseWithNoData(result);
                handler.sendMessage(Message.obtain(handler, SERVER_RESPONSE_SUCCEED, responseResetPasswd));
                break;
            case CLIENT_MESSAGE_GET_DEV_LIST:
                ResponseDevList = TextResponse.nodeList(function, result);
                if (ResponseDevList != null && parent_node_id==0) {
                    ResponseDevList.isRootDir = true;
                }
                if(ResponseDevList!=null && ResponseDevList.b!=null && ResponseDevList.b.nodes!=null
                        && !TextUtils.isEmpty(clientCore.cacheListPath) && clientCore.isDevListCache && page_size == 0){
                    clientCore.writeLocalNodeList(clientCore.cacheListPath, ResponseDevList.b.nodes);
                }
                handler.sendMessage(Message.obtain(handler, SERVER_RESPONSE_SUCCEED, ResponseDevList));
                break;
            case CLIENT_MESSAGE_ADD_DEV:
                ResponseCommon responseAddNode = TextResponse
                        .responseWithNoData(result);
                handler.sendMessage(Message.obtain(handler, SERVER_RESPONSE_SUCCEED, responseAddNode));
                break;
            case CLIENT_MESSAGE_DELETE_DEV:
                ResponseCommon responseDeleteNode = TextResponse
                        .responseWithNoData(result);
                handler.sendMessage(Message.obtain(handler, SERVER_RESPONSE_SUCCEED, responseDeleteNode));
                break;
            case CLIENT_MESSAGE_MODIFY_DEV:
                ResponseCommon responseModifyNode = TextResponse
                        .responseWithNoData(result);
                handler.sendMessage(Message.obtain(handler, SERVER_RESPONSE_SUCCEED, responseModifyNode));
                break;
            case CLIENT_MESSAGE_QUERY_DEV_STATE:
                com.Player.web.response.ResponseDevState responseDevState = TextResponse.getDevState(function, result);
                handler.sendMessage(Message.obtain(handler, SERVER_RESPONSE_SUCCEED, responseDevState));
                break;
            case CLIENT_MESSAGE_QUERY_DEV_STATE1:
                com.Player.web.response.ResponseDevState responseDevState1 = TextResponse.getDevState(function, result);
                handler.sendMessage(Message.obtain(handler, SERVER_RESPONSE_SUCCEED, responseDevState1));
                break;
            case CLIENT_MESSAGE_MODIFY_DEV_NUM:
                ResponseCommon responseModifyNodeNum = TextResponse
                        .responseWithNoData(result);
                handler.sendMessage(Message.obtain(handler, SERVER_RESPONSE_SUCCEED, responseModifyNodeNum));
                break;
            case CLIENT_MESSAGE_QUERY_ALARM_LIST:
                ResponseQueryAlarm responseQueryAlarm = TextResponse.queryAlarm(function, result);
                handler.sendMessage(Message.obtain(handler, SERVER_RESPONSE_SUCCEED, responseQueryAlarm));
                break;
            case CLIENT_MESSAGE_DELETE_ALARM_LIST:
                ResponseCommon responseDeleteAlarm = TextResponse
                        .responseWithNoData(result);
                handler.sendMessage(Message.obtain(handler, SERVER_RESPONSE_SUCCEED, responseDeleteAlarm));
                break;
            case CLIENT_MESSAGE_QUERY_ALARM_SETTINGS:
                ResponseQueryAlarmSettings responseQueryAlarmSettings = TextResponse.queryAlarmSettings(function, result);
                handler.sendMessage(Message.obtain(handler, SERVER_RESPONSE_SUCCEED, responseQueryAlarmSettings));
                break;
            case CLIENT_MESSAGE_ALARM_SETTINGS:
                ResponseCommon responseAlarmSettings = TextResponse
                        .responseWithNoData(result);
                handler.sendMessage(Message.obtain(handler, SERVER_RESPONSE_SUCCEED, responseAlarmSettings));
                break;
            case CLIENT_MESSAGE_PUSH_SETTINGS:
                ResponseCommon responsePushSettings = TextResponse
                        .responseWithNoData(result);
                handler.sendMessage(Message.obtain(handler, SERVER_RESPONSE_SUCCEED, responsePushSettings));
                break;
            case CLIENT_MESSAGE_QUERY_BANNER:
                ResponseBanner responseBanner = TextResponse.getBanner(function, result);
                handler.sendMessage(Message.obtain(handler, SERVER_RESPONSE_SUCCEED, responseBanner));
                break;
            case CLIENT_MESSAGE_QUERY_INFOMATION:
                com.Player.web.response.ResponseGetInfomation responseGetInfomation = TextResponse.queryInfomation(function, result);
                handler.sendMessage(Message.obtain(handler, SERVER_RESPONSE_SUCCEED, responseGetInfomation));
                break;
            case CLIENT_MESSAGE_QUERY_BABY_INFO:
                com.Player.web.response.ResponseGetBabyInfo responseGetBabyInfo = TextResponse.getBabyInfo(function, result);
                handler.sendMessage(Message.obtain(handler, SERVER_RESPONSE_SUCCEED, responseGetBabyInfo));
                break;
            case CLIENT_MESSAGE_QUERY_COOKBOOK:
                com.Player.web.response.ResponseGetCookbook responseGetCookbook = TextResponse.getCookbook(function, result);
                handler.sendMessage(Message.obtain(handler, SERVER_RESPONSE_SUCCEED, responseGetCookbook));
                break;
            case CLIENT_MESSAGE_QUERY_COURSES:
                com.Player.web.response.ResponseGetCourses responseGetcourses = TextResponse.getCoursesInfo(function, result);
                handler.sendMessage(Message.obtain(handler, SERVER_RESPONSE_SUCCEED, responseGetcourses));
                break;

		}
	}

	public void dealMessage(int function, String result, WebSocket webSocket,
			Handler handler) throws JSONException {
		reciveMessage(function, result, handler);

		webSocket.disconnect();
	}

	/**
	 * 获取设备列表
	 *
	 * @param parent_node_id
	 * @param page_index
	 * @param page_size
	 */
	public void getNodeList(int parent_node_id, int page_index, int page_size) {
		this.parent_node_id = parent_node_id;
		this.page_index = page_index;
		this.page_size = page_size;
	}

	public void addNodeInfo(String node_name, int parent_node_id, int node_type,
			int conn_mode, int vendor_id, String dev_umid, String dev_addr,
			int dev_port, String dev_user, String dev_passwd, int dev_ch_num,
			int dev_ch_no, int dev_stream_no) {
		this.parent_node_id = parent_node_id;
		this.node_type = node_type;
		this.node_name = node_name;
		this.conn_mode = conn_mode;
		this.vendor_id = vendor_id;
		this.dev_umid = dev_umid;
		this.dev_addr = dev_addr;
		this.dev_port = dev_port;
		this.dev_user = dev_user;
		this.dev_passwd = dev_passwd;
		this.dev_ch_num = dev_ch_num;
		this.dev_ch_no = dev_ch_no;
		this.dev_stream_no = dev_stream_no;

	}

	public void modifyNodeInfo(String node_id, String node_name, int node_type,
			int id_type, int vendor_id, String dev_umid, String dev_addr,
			int dev_port, String dev_user, String dev_passwd, int dev_ch_no, int dev_stream_no) {
		this.node_id = node_id;
		this.node_name = node_name;
		this.node_type = node_type;
		this.id_type = id_type;
		this.vendor_id = vendor_id;
		this.dev_umid = dev_umid;
		this.dev_addr = dev_addr;
		this.dev_port = dev_port;
		this.dev_user = dev_user;
		this.dev_passwd = dev_passwd;
		this.dev_ch_no = dev_ch_no;
		this.dev_stream_no =dev_stream_no;
	}

	public void deleteNodeInfo(String node_id, int node_type, int id_type) {
		this.node_id = node_id;
		this.node_type = node_type;
		this.id_type = id_type;
	}

	public void modifyDevNum(String node_id, String dev_id, int dev_ch_num) {
		this.node_id = node_id;
		this.dev_id = dev_id;
		this.dev_ch_num = dev_ch_num;

	}

	public void queryAlarm(int page_index, int page_size, String sort,
			String user_id, String dev_id, int[] alarm_events,
			String start_time, String end_time) {
		this.page_index = page_index;
		this.page_size = page_size;
		this.sort = sort;
		this.user_id = user_id;
		this.dev_id = dev_id;
		this.alarm_events = alarm_events;
		this.start_time = start_time;
		this.end_time = end_time;

	}

	public void deleteAlarm(String alarm_id, String[] alarm_ids, String user_id,
			String dev_id, int[] alarm_events, String start_time,
			String end_time) {
		this.alarm_id = alarm_id;
		this.alarm_ids = alarm_ids;
		this.user_id = user_id;
		this.dev_id = dev_id;
		this.alarm_events = alarm_events;
		this.start_time = start_time;
		this.end_time = end_time;

	}

	public void queryAlarmSettings(String dev_id) {
		this.dev_id = dev_id;

	}

	public void alarmSettings(int opcode, String notify_param,
			int[] alarm_event, String... devs) {
		this.opcode = opcode;
		this.notify_param = notify_param;
		this.alarm_event = alarm_event;
		this.devs = devs;

	}
	private static P2pConnectInfo[] p2pConnectInfos;
	public static void alarmSettings(P2pConnectInfo[] p2pConnectInfos){
		WebRequest.p2pConnectInfos = p2pConnectInfos;
	}
	public void setUserPush(int enable_push, int client_lang,
			String client_token, int disable_push_other_users,
			int unread_count, String param_type, String param_content) {
		this.enable_push = enable_push;
		this.aLangId = client_lang;
		this.client_token = client_token;
		this.disable_push_other_users = disable_push_other_users;
		this.unread_count = unread_count;
		this.param_type = param_type;
		this.param_content = param_content;

	}

	public void getDevState(List<String> devs) {
		this.need_arm_state = 0;
		this.devsUmid = devs;

	}

	public void getDevState(int need_arm_state, List<String> devs) {
		this.need_arm_state = need_arm_state;
		this.deviceids = devs;

	}

	public ClientCore getClientCore() {
		return clientCore;
	}

	public void setClientCore(ClientCore clientCore) {
		this.clientCore = clientCore;
	}

	/**
	 * 根据手机系统及手机客户端类型上报手机推送开关信息
	 * @param context
	 * @param userName 当前登录用户id
	 * @param client_token 推送客户端token
	 * @param enable_push1 开关
	 * @param handler
	 */
	public void setMobilePush(final Context context, final String userName, final String client_token, final int enable_push1, final Handler handler) {
		if (TextUtils.isEmpty(aHost)) {
			LogOut.e("setMobilePush", "服务器地址为空");
			handler.sendEmptyMessage(SERVER_IS_NULL);
			return;
		}
		this.enable_push = enable_push1;

		this.InitePostClient();
		new Thread(){
			@Override
			public void run() {
				ResponseServer responseServer = new ResponseServer();
				readServerByUser(context, userName, responseServer);
				if(postClient.isServerConnected(userName, aCustomFlag, aClientId, aClientType, 0)){
					ResponseCommon res = postClient.setMobilePush(enable_push1, aCustomFlag, 3, aClientId, 0, client_token);
					handler.sendMessage(Message.obtain(handler, SERVER_RESPONSE_SUCCEED, res));
				}else{
					ResponseCommon res = new ResponseCommon();
					res.h = new Header();
					res.h.e = postClient.returnState;
					handler.sendMessage(Message.obtain(handler, SERVER_CONNECT_FAILED, res));
				}
				super.run();
			}
		}.start();
	}

	public void queryServerByUser(final Context context, final String userName, final Handler handler) {
		if (TextUtils.isEmpty(aHost)) {
			LogOut.e("queryServerByUser", "服务器地址为空");
			handler.sendEmptyMessage(SERVER_IS_NULL);
			return;
		}

		postClient = new PostClient(aHost);

		new Thread(){
			@Override
			public void run() {
				if(postClient.isServerConnected(userName, aCustomFlag, aClientId, aClientType, 0)){
					handler.sendMessage(Message.obtain(handler, SERVER_RESPONSE_SUCCEED, postClient.responseServer));
				}else{
					ResponseServer res = new ResponseServer();
					res.h = new Header();
					res.h.e = postClient.returnState;
					handler.sendMessage(Message.obtain(handler, SERVER_CONNECT_FAILED, res));
				}
				super.run();
			}
		}.start();
	}

	/**
	 * 获取用户信息
	 */
	public void queryUserInfo(final Context context, final String userName, final Handler handler) {
		if (TextUtils.isEmpty(aHost)) {
			LogOut.e("queryUserInfo", "服务器地址为空");
			handler.sendEmptyMessage(SERVER_IS_NULL);
			return;
		}

		this.InitePostClient();

		new Thread(){
			@Override
			public void run() {
				ResponseServer responseServer = new ResponseServer();
				readServerByUser(context, userName, responseServer);
				if(postClient.isServerConnected(userName, aCustomFlag, aClientId, aClientType, 0)){
					ResponseQueryUserInfo res = postClient.queryUserInfo(userName, aCustomFlag, 3, aClientId);
					handler.sendMessage(Message.obtain(handler, SERVER_RESPONSE_SUCCEED, res));
				}else{
					ResponseQueryUserInfo res = new ResponseQueryUserInfo();
					res.h = new Header();
					res.h.e = postClient.returnState;
					handler.sendMessage(Message.obtain(handler, SERVER_CONNECT_FAILED, res));
				}
				super.run();
			}
		}.start();
	}

	protected boolean checkConnect() {
		int state = clientCore.QueryP2pServerConnState();
		Log.d("QueryP2pServerConnState", "QueryP2pServerConnState:" + state);
		int n = 0;
		// 最多再查询5次，每次间隔1秒
		while (state != 2) {
			if (n < 5) {
				state = clientCore.QueryP2pServerConnState();
				Log.d("QueryP2pServerConnState", "QueryP2pServerConnState:"
						+ state);
				n++;
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			} else {

				break;
			}

		}
		if (state == 2) {
			return true;
		} else {
			return false;
		}
	}
	
	public CheckInfo registAll(final Handler handler){
		if (TextUtils.isEmpty(aHost)) {
			LogOut.e("queryUserInfo", "服务器地址为空");
			return null;
		}
		postClient = new PostClient(aHost);

		return postClient.registAll( handler);
	}
	
	public List<CheckInfo> testRegistAll(final Handler handler){
		if (TextUtils.isEmpty(aHost)) {
			LogOut.e("queryUserInfo", "服务器地址为空");
			return null;
		}
		postClient = new PostClient(aHost);
		return postClient.testRegistAll(handler);
	}
}
