package app.dicom.response;

import com.valdavan.wirelesskus.list.SwipeLayout;

public class SwipeCallback implements SwipeLayout.OnSwipeCallback
{
    public final SwipeListAdapter adapter;
    public final int position;

    public SwipeCallback(SwipeListAdapter adapter, int position)
    {
        this.adapter = adapter;
        this.position = position;
    }
}
