// Stand-in for the record of the native player engine's old local device list (a node returned by
// PlayerClient.DevListGetNextNode). Plain data; the engine itself cannot be had here.
package com.Player.Source;

public class TFileListNode {
    public int dwNodeId;
    public int dwParentNodeId;
    public int iNodeType;
    public int iConnMode;
    public String sNodeName;
}
