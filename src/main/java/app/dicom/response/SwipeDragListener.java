package app.dicom.response;

import com.valdavan.wirelesskus.list.SwipeLayout;

public class SwipeDragListener implements SwipeLayout.OnDragListener
{
    public final SwipeListAdapter adapter;

    public SwipeDragListener(SwipeListAdapter adapter) {
        this.adapter = adapter;
    }
}
