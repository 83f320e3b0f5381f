package com.pritavex.sdk.framework;

/**
 * A mobile connection snapshot: the technology, operator and serving cell.
 */
class CellInfo extends ConnectionInfo {

    private final int technology;
    private final String serviceProvider;
    private final int cellId;
    private final int locationAreaCode;
    private final int mcc;
    private final int mnc;
    private final int pci;
    private final int bsic;
    private final int mobileChannel;

    CellInfo(long timestamp, NetworkType2 connectionType, int technology, String serviceProvider, int cellId,
             int locationAreaCode, int mcc, int mnc, int pci, int bsic, int mobileChannel) {
        super(timestamp, connectionType);
        this.technology = technology;
        this.serviceProvider = serviceProvider;
        this.cellId = cellId;
        this.locationAreaCode = locationAreaCode;
        this.mcc = mcc;
        this.mnc = mnc;
        this.pci = pci;
        this.bsic = bsic;
        this.mobileChannel = mobileChannel;
    }

    int getTechnology() {
        return technology;
    }

    String getServiceProvider() {
        return serviceProvider;
    }

    int getCellId() {
        return cellId;
    }

    int getLocationAreaCode() {
        return locationAreaCode;
    }

    int getMcc() {
        return mcc;
    }

    int getMnc() {
        return mnc;
    }

    int getPci() {
        return pci;
    }

    int getBsic() {
        return bsic;
    }

    int getMobileChannel() {
        return mobileChannel;
    }
}
