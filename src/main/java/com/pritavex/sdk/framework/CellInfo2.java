package com.pritavex.sdk.framework;

/**
 * A class that serves as cell identity data container. Essentially data
 * structure container
 */
class CellInfo2 {

    /**
     * Mobile Country Code
     */
    private int mcc = TUException.getNotSetValue();

    /**
     * Mobile Network Code
     */
    private int mnc = TUException.getNotSetValue();

    /**
     * Cell ID
     */
    private int cid = TUException.getNotSetValue();

    /**
     * Local Area Code
     */
    private int lac = TUException.getNotSetValue();

    /**
     * Physical Cell ID - PCI - LTE Specific
     */
    private int pci = TUException.getHalfNotSetValue();

    /**
     * Reference channel number - UMTS specific
     */
    private int rfcn = TUException.getHalfNotSetValue();

    /**
     * Base Station Identity Code - GSM specific
     */
    private int bsic = TUException.getHalfNotSetValue();

    /**
     * The set technology class type that this cell corresponds to.
     */
    private int techClass = 0;

    /* Default constructor */
    protected CellInfo2() {

        // Initialize remaining CellInfo values to the representative unset value
        pci = TUException.getNotSetValue();
        // The no-argument constructor replaces the half not-set defaults of pci, rfcn and bsic
        // with the full not-set value (-32768). The two-argument constructor keeps -16384 for
        // them.
        rfcn = TUException.getNotSetValue();
        bsic = TUException.getNotSetValue();
    }

    /* Constructor that inits with given values */
    protected CellInfo2(int mcc, int mnc) {

        // Set initial values from parsed data in memory
        setMcc(mcc);
        // cid and lac keep the not-set value; only mcc and mnc are assigned, through
        // normalizeCellValue.
        setMnc(mnc);
    }

    /**
     * Get Mobile Country Code
     *
     * @return mcc
     */
    protected int getMcc() {
        return this.mcc;
    }

    /**
     * Set Mobile Country Code value
     *
     * @param mcc
     */
    protected void setMcc(int mcc) {
        // Every setter except setTechClass stores whatever normalizeCellValue returns, not the raw
        // argument.
        this.mcc = UtilityFunctions.sanitizeValue(mcc);
    }

    /**
     * Get Mobile Network Code value
     *
     * @return mnc
     */
    protected int getMnc() {
        return this.mnc;
    }

    /**
     * Set Mobile Network Code value
     *
     * @param mnc
     */
    protected void setMnc(int mnc) {
        this.mnc = UtilityFunctions.sanitizeValue(mnc);
    }

    /**
     * Get Cell ID
     *
     * @return cid
     */
    protected int getCid() {
        return this.cid;
    }

    /**
     * Set Cell ID value
     *
     * @param cid
     */
    protected void setCid(int cid) {
        this.cid = UtilityFunctions.sanitizeValue(cid);
    }

    /**
     * Get LAC value
     *
     * @return lac
     */
    protected int getLac() {
        return this.lac;
    }

    /**
     * Set LAC value
     *
     * @param lac
     */
    public void setLac(int lac) {
        this.lac = UtilityFunctions.sanitizeValue(lac);
    }

    /**
     * Get PCI value
     *
     * @return pci
     */
    public int getPci() {
        return this.pci;
    }

    /**
     * Set PCI value
     *
     * @param pci
     */
    protected void setPci(int pci) {
        this.pci = UtilityFunctions.sanitizeValue(pci);
    }

    /**
     * Get RFCN value
     *
     * @return rfcn
     */
    protected int getRfcn() {
        return this.rfcn;
    }

    /**
     * Set RFCN value
     *
     * @param rfcn
     */
    protected void setRfcn(int rfcn) {
        this.rfcn = UtilityFunctions.sanitizeValue(rfcn);
    }

    /**
     * Get BSIC value
     *
     * @return bsic
     */
    protected int getBsic() {
        return this.bsic;
    }

    /**
     * Set BSIC value
     */
    protected void setBsic(int bsic) {
        this.bsic = UtilityFunctions.sanitizeValue(bsic);
    }

    /**
     * Get TechClass value
     *
     * @return techClass
     */
    protected int getTechClass() {
        return this.techClass;
    }

    /**
     * Set TechClass value
     *
     * @param techClass
     */
    protected void setTechClass(int techClass) {
        // techClass is stored without normalization. reset() uses 0 to mark it cleared.
        this.techClass = techClass;
    }


    /**
     * Resets the cell id, lac and pci to the representative value of not set
     * and clears the tech class
     */
    protected void reset() {


        // Initialize values to representative unset values
        cid = TUException.getNotSetValue();
        // cid and lac go back to the not-set value they start with, pci to the half value (-16384).
        // mcc, mnc, rfcn and bsic are left unchanged.
        lac = TUException.getNotSetValue();
        pci = TUException.getHalfNotSetValue();
        techClass = 0;
    }
}
