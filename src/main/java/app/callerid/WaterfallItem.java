package app.callerid;

/**
 * One ad provider of a zone's waterfall, with the debug switches for it.
 */
public class WaterfallItem {

    private final String name;
    private boolean forceNofill;
    private boolean useTestAdunit;
    private String status = "idle";

    public WaterfallItem(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public boolean isForceNofill() {
        return forceNofill;
    }

    public void setForceNofill(boolean forceNofill) {
        this.forceNofill = forceNofill;
    }

    public boolean isUseTestAdunit() {
        return useTestAdunit;
    }

    public void setUseTestAdunit(boolean useTestAdunit) {
        this.useTestAdunit = useTestAdunit;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * True while the provider holds a filled ad.
     */
    public boolean isReady() {
        return "filled".equals(status);
    }

    @Override
    public String toString() {
        return name;
    }
}
