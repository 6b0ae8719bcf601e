package org.welvavia.com.view.swipelistview;

/**
 * Callback methods to be invoked by an {@link SwipeListView} to inform
 * clients of events affecting items.
 * 
 */
public interface SwipeListViewListener {
    /**
     * Called when open animation finishes
     * @param position Position of the item
     * @param toRight If open to right
     */
    public void onOpened(int position, boolean toRight);

    /**
     * Called when close animation finishes
     * @param position Position of the item
     * @param fromRight If open from right
     */
    public void onClosed(int position, boolean fromRight);

    /**
     * Called when opening in motion.
     * @param position Position of the item
     * @param action The action onging
     * @param right If all-the-way open to right
     */
    public void onStartOpen(int position, int action, boolean right);

    /**
     * Called when closing in motion
     * @param position Position of the item
     * @param right If closing to right
     */
    public void onStartClose(int position, boolean right);

    /**
     * Called when this row is clicked and fire onClickFrontView finally.
     * @param position Position of the item
     */
    public void onClickFrontView(int position);

    /**
     * Called when 'Back View' of line is clicked.
     * @param position Position of the item
     */
    public void onClickBackView(int position);

    /**
     * Called when user attempts to dismiss items.
     * @param reverseSortedPositions Item list to dismiss
     */
    public void onDismiss(int[] reverseSortedPositions);

    /**
     * Called when the user finishes a swipe gesture.
     * @param position The position of the view in the list
     * @param x The x value at the end of the animation
     */
    public void onMove(int position, float x);

    /**
     * Called when the list changes items.
     */
    public void onListChanged();

    /**
     * Called when user is moving an item.
     * @return Swipe mode for the item
     */
    public int onChangeSwipeMode(int position);

    /**
     * Called when users starts choice mode
     */
    public void onChoiceStarted();

    /**
     * Called when users leaves choice mode
     */
    public void onChoiceEnded();

    /**
     * Called when users changes choice
     * @param position The position of the view in the list
     * @param selected If selected
     */
    public void onChoiceChanged(int position, boolean selected);
    /**
     * 可以监听控件当前是第一个
     */
    public void onFirstListItem();
    /**
     * 可以监听控件当前是最后一个
     */
    public void onLastListItem();
}
