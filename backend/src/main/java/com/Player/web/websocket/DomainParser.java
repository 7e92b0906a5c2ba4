/*
 * Finds the first server that answers for a domain. parser resolves the domain on a
 * DNSLookupThread, then starts one CheckHostRunnble thread per IPv4 address, or one for the domain
 * itself when there is none. It then polls the shared volatile responseBestServer until a thread
 * stores a valid reply or about ten seconds pass. Each probe posts requestBestServer to the
 * umeye_api path on httpPort or httpsPort, depending on ClientCore.UseHttps.
 */
package com.Player.web.websocket;

import android.text.TextUtils;

import com.Player.Source.LogOut;
import com.Player.web.response.ResponseServer;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * @Description: 域名解析器
 **/
public class DomainParser {
    /**
     * Probe that runs on its own thread; it stores the raw reply in the outer responseBestServer
     * only when TextResponse.getServer parses it and the header code e is 200, so hosts that fail
     * leave the field untouched.
     */
    class CheckHostRunnble implements Runnable {
        String ip;
        int port;

        public CheckHostRunnble(String ip, int port) {
            this.ip = ip;
            this.port = port;
        }

        @Override
        public void run() {
            long time = System.currentTimeMillis();
            //请求服务器是否已启动
            String serverlist = "";
            if (ClientCore.UseHttps) {
                serverlist = WebRequest.HTTPS + ip + ":" + httpsPort + "/umeye_api";

            } else {
                serverlist = WebRequest.HTTP + ip + ":" + httpPort + "/umeye_api";
            }

            String responseBestServer = PostClient.httpPost(serverlist, requestBestServer);
            ResponseServer server = TextResponse.getServer(responseBestServer);
            if (server != null && server.h != null && server.h.e == 200) {
                LogOut.d("DomainParser", "连接" + ip + "耗时:" + (System.currentTimeMillis() - time) + "毫秒");
                LogOut.d("DomainParser", "域名解析到连接速度最快的IP:" + ip);
                //记录查询到的可用服务器结果
                DomainParser.this.responseBestServer = responseBestServer;
            }
        }
    }

    public int httpPort = 6201;
    public int httpsPort = 6203;

    String domain = "";
    String requestBestServer = "";
    /**
     * Written by the probe threads and read by the wait loop in parser on another thread, hence
     * volatile.
     */
    public volatile String responseBestServer = "";
    //对域名解析出的每个IP去做查询，返回最先查询到的有效服务器结果
    public String parser(String domain, String requestBestServer) {
        this.domain = domain;
        this.requestBestServer = requestBestServer;

        try {
            //创建一个线程去解析域名
            DNSLookupThread thread = new DNSLookupThread(domain);
            thread.start();
            // Waits at most 2 s for DNS; if the lookup is still running, getIps below returns null
            // and parser returns an empty string.
            thread.join(2000);

            InetAddress[] inetAddresses = thread.getIps();
            if (inetAddresses == null) {
                return "";
            }
            boolean isHasIPV4 = false;
            for (int i = 0; i < inetAddresses.length; i++) {
                if (inetAddresses[i] instanceof Inet4Address) {
                    isHasIPV4 = true;
                    // Probes run in parallel, so the first host to give a valid reply ends the
                    // wait below.
                    new Thread(new CheckHostRunnble(inetAddresses[i].getHostAddress(), httpPort)).start();
                } else {
                    LogOut.d("DomainParser", "存在ipv6地址：" + inetAddresses[i] + " 丢弃");
                }
            }
            //如果不存在IPv4地址，则使用原始域名
            if (!isHasIPV4) {
                new Thread(new CheckHostRunnble(domain, httpPort)).start();
            }
            int loop = 0;
            // Polls every 100 ms; loop goes from 0 to 100, so at most 101 sleeps, roughly 10.1 s,
            // before returning whatever is stored, possibly an empty string.
            while (TextUtils.isEmpty(responseBestServer) && loop <= 100) {
                loop++;
                Thread.sleep(100);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return responseBestServer;
    }



    public static InetAddress[] getAllByName(String host) throws UnknownHostException {
        return InetAddress.getAllByName(host);
    }
}
