package me.syvavik.ftpbot.transports;

public class TransportsConstants {
    /**
     * Key under which a transport id is passed.
     */
    public static final String TAG_TRANSPORT_ID = "transportId";
    public static final String TAG_CREATE_NEW = "createNew";
}
