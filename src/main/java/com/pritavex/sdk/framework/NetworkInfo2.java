package com.pritavex.sdk.framework;

/**
 * This will have the data that we need to send to the server NetworkInfo class gets all of its data from cell and Wifi Info Classes.
 */
public class NetworkInfo2 {

    /**
     * Every field starts at a not-set marker, so values not supplied by the connection info keep
     * those markers.
     */
    private NetworkType2 connectionType = NetworkType2.Unknown;

    /**
     * Network technology type
     */
    private int technology = NetworkType.UNKNOWN.getRepNumber();

    /**
     * Network provider
     */
    private String serviceProvider = "";

    /**
     * the time that this was created.
     */
    private long timestamp = TUException.getHalfNotSetValue();

    /**
     * Cell ID
     */
    private int cellId = TUException.getHalfNotSetValue();
    /**
     * location code number
     */
    private int locationAreaCode = TUException.getHalfNotSetValue();
    /**
     * MAC address of Wifi connection
     */
    private String bssid =
            String.valueOf(TUException.getHalfNotSetValue());
    /**
     * WiFi SSID
     */
    private String ssid =
            String.valueOf(TUException.getHalfNotSetValue());
    /**
     * DHCP Response Time
     */
    private long dhcpResponseTime = TUException.getHalfNotSetValue();
    /**
     * WiFi Authentication Time
     */
    private long authenticationTime = TUException.getHalfNotSetValue();
    /**
     * Mobile Country Code
     */
    private int mcc = TUException.getHalfNotSetValue();
    /**
     * Mobile Network Operator
     */
    private int mnc = TUException.getHalfNotSetValue();
    /**
     * Exact Hour time zone offset
     */
    private int timeZone = TUException.getHalfNotSetValue();
    /**
     * Physical Cell Id
     */
    private int pci = TUException.getHalfNotSetValue();

    /**
     * Mobile Channel
     */
    private int mobileChannel = TUException.getHalfNotSetValue();

    /**
     * Wifi Frequency
     */
    private int wifiFrequency = TUException.getHalfNotSetValue();

    /**
     * This is filled only from CellInfo and keeps the marker for WiFi or other connections.
     */
    private int bsic = TUException.getHalfNotSetValue();

    /**
     * Creates a NetworkInfo with default values.
     */
    protected NetworkInfo2() {
        // Everything should be default initialized.
    }

    /**
     * Constructor for NetworkInfo Object. This figures out the categorization based of the connection info object.
     *
     * @param connInfo This is the supplied information from the device about its current connection.
     */
    NetworkInfo2(ConnectionInfo connInfo) {
        // Common fields are copied first, then the subtype fields. A ConnectionInfo that is
        // neither cell nor WiFi leaves all other fields at their markers.
        copyFromConnInfo(connInfo);
        // Cell and WiFi fields are exclusive: a cell object never gets WiFi values and the
        // reverse.
        if (connInfo instanceof CellInfo) {
            copyFromCellInfo((CellInfo) connInfo);
        } else if (connInfo instanceof WifiInfo2) {
            copyFromWifiInfo((WifiInfo2) connInfo);
        }
    }

    /**
     * Creates a NetworkInfo with every value supplied.
     *
     * @param connType      This is the connection TYPE
     * @param tech          This is the Technology type.
     * @param sp            This is the service provider
     * @param scts          This is the timestamp
     * @param cid           This is the cell Id
     * @param lac           This is the area code
     * @param bssid         This is the WiFi BSSID
     * @param ssid          This is the WiFi SSID
     * @param DHCPRespTime  This is the DHCP response time
     * @param AuthTime      This is the authentication time
     * @param mcc           This is the country code
     * @param mnc           This is the network code
     * @param TZONE         This is the time zone
     * @param pci           This is the physical cell id
     * @param mobileChan    This is the for the mobile channel
     * @param wifiFreq      This is the wifi frequency
     * @param bsic          this is to identify 2G cell stations.
     */
    protected NetworkInfo2(NetworkType2 connType, int tech, String sp, long scts,
                           int cid, int lac, String bssid, String ssid, long DHCPRespTime, long AuthTime,
                           int mcc, int mnc, int TZONE, int pci, int mobileChan, int wifiFreq, int bsic) {

        // Values are stored as given, with no checks; null strings stay null.
        this.connectionType = connType;
        this.technology = tech;
        this.serviceProvider = sp;
        this.timestamp = scts;
        this.cellId = cid;
        this.locationAreaCode = lac;
        this.bssid = bssid;
        this.ssid = ssid;
        this.dhcpResponseTime = DHCPRespTime;
        this.authenticationTime = AuthTime;
        this.mcc = mcc;
        this.mnc = mnc;
        this.timeZone = TZONE;
        this.pci = pci;
        this.mobileChannel = mobileChan;
        this.wifiFrequency = wifiFreq;
        this.bsic = bsic;
    }

    /**
     * Copies the values common to every connection.
     *
     * @param connInfo this is the connection information
     */
    private void copyFromConnInfo(ConnectionInfo connInfo) {
        this.connectionType = connInfo.getConnectionType();
        this.timestamp = connInfo.getTimestamp();
        this.timeZone = connInfo.getTimeZone();
    }

    /**
     * This is here to initialize the variables in wifi
     *
     * @param connInfo this is the connection information
     */
    private void copyFromWifiInfo(WifiInfo2 connInfo) {
        this.bssid = connInfo.getBssid();
        this.ssid = connInfo.getSsid();
        this.dhcpResponseTime = connInfo.getDhcpResponseTime();
        this.authenticationTime = connInfo.getAuthenticationTime();
        // WifiInfo2 defaults frequency to getNotSetValue rather than the half marker used here, so
        // a copied unset frequency differs from this class's own default.
        this.wifiFrequency = connInfo.getWifiFrequency();
    }

    /**
     * This is here to initialize the variables in the cell
     *
     * @param connInfo this is the connection information
     */
    private void copyFromCellInfo(CellInfo connInfo) {
        // Technology and service provider come only from cell info; WiFi objects keep UNKNOWN and
        // an empty string.
        this.technology = connInfo.getTechnology();
        this.serviceProvider = connInfo.getServiceProvider();
        this.cellId = connInfo.getCellId();
        this.locationAreaCode = connInfo.getLocationAreaCode();
        this.mcc = connInfo.getMcc();
        this.mnc = connInfo.getMnc();
        this.pci = connInfo.getPci();
        this.bsic = connInfo.getBsic();
        this.mobileChannel = connInfo.getMobileChannel();
    }

    protected NetworkType2 getConnectionType() {
        return connectionType;
    }

    protected int getTechnology() {
        return technology;
    }

    protected String getServiceProvider() {
        return serviceProvider;
    }

    protected long getTimestamp() {
        return timestamp;
    }

    protected int getCellId() {
        return cellId;
    }

    protected int getLocationAreaCode() {
        return locationAreaCode;
    }

    protected String getBssid() {
        return bssid;
    }

    protected String getSsid() {
        return ssid;
    }

    protected long getDhcpResponseTime() {
        return dhcpResponseTime;
    }

    protected long getAuthenticationTime() {
        return authenticationTime;
    }

    protected int getMcc() {
        return mcc;
    }

    protected int getMnc() {
        return mnc;
    }

    protected int getTimeZone() {
        return timeZone;
    }

    protected int getPci() {
        return pci;
    }

    protected int getMobileChannel() {
        return mobileChannel;
    }

    protected int getWifiFrequency() {
        return wifiFrequency;
    }

    protected int getBsic() {
        return bsic;
    }

    /**
     * These three setters are the only values that can change after construction.
     */
    protected void setDhcpResponseTime(long DHCPResponseTime) {
        this.dhcpResponseTime = DHCPResponseTime;
    }

    protected void setAuthenticationTime(long authenticationTime) {
        this.authenticationTime = authenticationTime;
    }

    protected void setConnectionType(NetworkType2 connectionType) {
        this.connectionType = connectionType;
    }
}
