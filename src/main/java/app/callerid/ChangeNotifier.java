package app.callerid;

import java.util.Observable;

public final class ChangeNotifier extends Observable {

    /**
     * Observable that callers can flag as changed without notifying anyone yet.
     */
    public ChangeNotifier() {
        super();
    }

    /**
     * Only marks the state changed; observers hear of it at the next notifyObservers call.
     */
    public void notifyChanged() {
        setChanged();
    }

}
