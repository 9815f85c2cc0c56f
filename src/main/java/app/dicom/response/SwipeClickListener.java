package app.dicom.response;

import android.view.View;

import com.valdavan.wirelesskus.DataActivity;
import com.valdavan.wirelesskus.list.SwipeLayout;

/** click listener */
public class SwipeClickListener implements View.OnClickListener
{
    public final SwipeListAdapter adapter;
    public final SwipeLayout layout;
    public final int position;

    public SwipeClickListener(SwipeListAdapter adapter, SwipeLayout layout, int position)
    {
        this.adapter = adapter;
        this.layout = layout;
        this.position = position;
    }

    @Override
    public void onClick(View v)
    {
        if (layout.isOpen) {
            layout.close();
        } else if (adapter.currentLayout != null && adapter.currentLayout.isOpen) {
            adapter.currentLayout.close();
        } else if (adapter.itemListener != null)
        {
            DataActivity.SwipeItemListener listener = (DataActivity.SwipeItemListener) adapter.itemListener;
        }
    }
}
