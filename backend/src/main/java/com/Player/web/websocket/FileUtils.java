/*
 * Two static helpers with no shared state. One reads a whole file into a UTF-8 string and turns
 * any read error into an empty result. The other copies connection fields into a new DevItemInfo
 * and derives its conn_params from the same arguments.
 */
package com.Player.web.websocket;

import com.Player.web.response.DevItemInfo;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class FileUtils {

	/**
	 * Reads a whole text file as UTF-8. A missing or unreadable file gives "".
	 */
	public static String readFile(String path) {
		InputStream input = null;
		try {
			// A missing path throws FileNotFoundException here, which is an IOException, so it
			// lands in the catch below.
			input = new FileInputStream(path);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			// Reads in 4096-byte chunks until read returns -1. A 10000-byte file takes reads of
			// 4096, 4096 and 1808 bytes.
			while ((len = input.read(buffer)) != -1) {
				baos.write(buffer, 0, len);
			}
			// The bytes are decoded once, over the whole buffer, so a multi-byte character split
			// across two chunks is still decoded correctly.
			return baos.toString("UTF-8");
		} catch (IOException e) {
			return "";
		} finally {
			// input stays null when the constructor threw, so close runs only on a stream that was
			// opened. A failing close is printed, not thrown, and does not change the returned
			// text.
			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Builds a device-list node. conn_params is built from the connection fields with
	 * DevItemInfo.toConnectParams; dev_id is left for the caller.
	 */
	public static DevItemInfo toDevItemInfo(String node_name, String parent_node_id, int node_type, int conn_mode,
			int vendor_id, String node_id, String umid, String ip, int port, String user, String passwd,
			int dev_ch_num, int dev_ch_no, int dev_stream_no, int dev_type, List<String> sub_names,
			String custom_param) {
		DevItemInfo devItemInfo = new DevItemInfo();
		devItemInfo.node_name = node_name;
		devItemInfo.parent_node_id = parent_node_id;
		devItemInfo.node_type = node_type;
		devItemInfo.conn_mode = conn_mode;
		devItemInfo.vendor_id = vendor_id;
		devItemInfo.node_id = node_id;
		devItemInfo.umid = umid;
		devItemInfo.ip = ip;
		devItemInfo.port = port;
		devItemInfo.dev_user = user;
		devItemInfo.dev_passaword = passwd;
		devItemInfo.dev_ch_num = dev_ch_num;
		devItemInfo.dev_ch_no = dev_ch_no;
		devItemInfo.dev_stream_no = dev_stream_no;
		devItemInfo.dev_type = dev_type;
		devItemInfo.sub_names = sub_names;
		devItemInfo.custom_param = custom_param;
		// conn_params is computed from the arguments, not from the fields set above, so it matches
		// them only because both come from the same parameters.
		devItemInfo.conn_params = DevItemInfo.toConnectParams(vendor_id, umid, ip, port, user, passwd,
				dev_ch_num, dev_ch_no, dev_stream_no);
		return devItemInfo;
	}
}
