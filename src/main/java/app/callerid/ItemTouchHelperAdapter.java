package app.callerid;

/**
 * A list that rows can be dragged around in and swiped out of.
 */
public interface ItemTouchHelperAdapter {

    void onItemMove(int fromPosition, int toPosition);

    void onItemDismiss(int position);
}
