// Stand-in for the record of the native player engine that holds a device node's connection
// details (returned by PlayerClient.QueryDevNodeInfo). Plain data; the engine cannot be had here.
package com.Player.Source;

public class TDevNodeInfor {
    public String pDevId;
    public String pAddress;
    public int devport;
    public String pDevUser;
    public String pDevPwd;
    public int dwVendorId;
    public int iConnMode;
    public int iChNo;
    public int streamtype;
}
