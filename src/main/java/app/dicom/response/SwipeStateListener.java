package app.dicom.response;

import com.valdavan.wirelesskus.list.SwipeLayout;

public class SwipeStateListener implements SwipeLayout.OnStateChangeListener
{
    public final SwipeListAdapter adapter;

    public SwipeStateListener(SwipeListAdapter adapter) {
        this.adapter = adapter;
    }
}
