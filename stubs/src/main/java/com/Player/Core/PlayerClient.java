// Stand-in for the native player engine's client, for its old local device-list API only (the
// engine is a JNI library that cannot be had here). It holds a small in-memory tree of device nodes,
// filled through addNode, and walks it for real; it opens no connection.
package com.Player.Core;

import com.Player.Source.TDevNodeInfor;
import com.Player.Source.TFileListNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PlayerClient {

    /** The nodes in the order they were added, keyed by node id. */
    private final Map<Integer, TFileListNode> nodes = new LinkedHashMap<>();
    private final Map<Integer, TDevNodeInfor> infos = new HashMap<>();

    /** An open list: a snapshot of the children of one node and a cursor into it. */
    private static final class DevList {
        final List<TFileListNode> children;
        int next;

        DevList(List<TFileListNode> children) {
            this.children = children;
        }
    }

    private final Map<Integer, DevList> lists = new HashMap<>();
    private int nextListHandle = 1;

    /**
     * Adds a node to the tree under node.dwParentNodeId (0 = top level), replacing any node with the
     * same dwNodeId. info holds its device details; null makes QueryDevNodeInfo return null for it.
     */
    public synchronized void addNode(TFileListNode node, TDevNodeInfor info) {
        nodes.put(node.dwNodeId, copy(node));
        if (info != null) {
            infos.put(node.dwNodeId, copy(info));
        } else {
            infos.remove(node.dwNodeId);
        }
    }

    /** Opens the list of the children of nodeId: a non-zero handle, or 0 when it has none. */
    public synchronized int DevListQuery(int nodeId) {
        List<TFileListNode> children = new ArrayList<>();
        for (TFileListNode n : nodes.values()) {
            if (n.dwParentNodeId == nodeId && n.dwNodeId != nodeId) {
                children.add(n);
            }
        }
        if (children.isEmpty()) {
            return 0;
        }
        int handle = nextListHandle++;
        lists.put(handle, new DevList(children));
        return handle;
    }

    /** Puts the list's cursor on its first node: 0, or -1 for an unknown handle. */
    public synchronized int DevListMoveFirst(int hDevList) {
        DevList list = lists.get(hDevList);
        if (list == null) {
            return -1;
        }
        list.next = 0;
        return 0;
    }

    /** Returns a copy of the node at the cursor and advances it; null at the end of the list. */
    public synchronized TFileListNode DevListGetNextNode(int hDevList) {
        DevList list = lists.get(hDevList);
        if (list == null || list.next >= list.children.size()) {
            return null;
        }
        return copy(list.children.get(list.next++));
    }

    public synchronized void DevListRelease(int hDevList) {
        lists.remove(hDevList);
    }

    /** Returns a copy of the device details of the node, or null when it has none. */
    public synchronized TDevNodeInfor QueryDevNodeInfo(TFileListNode node) {
        if (node == null) {
            return null;
        }
        TDevNodeInfor info = infos.get(node.dwNodeId);
        return info == null ? null : copy(info);
    }

    private static TFileListNode copy(TFileListNode s) {
        TFileListNode n = new TFileListNode();
        n.dwNodeId = s.dwNodeId;
        n.dwParentNodeId = s.dwParentNodeId;
        n.iNodeType = s.iNodeType;
        n.iConnMode = s.iConnMode;
        n.sNodeName = s.sNodeName;
        return n;
    }

    private static TDevNodeInfor copy(TDevNodeInfor s) {
        TDevNodeInfor i = new TDevNodeInfor();
        i.pDevId = s.pDevId;
        i.pAddress = s.pAddress;
        i.devport = s.devport;
        i.pDevUser = s.pDevUser;
        i.pDevPwd = s.pDevPwd;
        i.dwVendorId = s.dwVendorId;
        i.iConnMode = s.iConnMode;
        i.iChNo = s.iChNo;
        i.streamtype = s.streamtype;
        return i;
    }
}
