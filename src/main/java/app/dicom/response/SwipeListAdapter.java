package app.dicom.response;

import android.content.Context;
import android.view.View;
import android.widget.BaseAdapter;

import com.valdavan.wirelesskus.list.SwipeLayout;

import java.util.List;

public abstract class SwipeListAdapter<T> extends BaseAdapter
{
    public List<T> items;
    public SwipeLayout currentLayout;
    public OnItemSwipeListener itemListener;
    public OnSwipeStateListener stateListener;

    public interface OnItemSwipeListener {}
    public interface OnSwipeStateListener {}

    public SwipeListAdapter(Context context, List<T> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int pos) {
        return items.get(pos);
    }

    @Override
    public long getItemId(int pos) {
        return pos;
    }

    public void addItemView(View view, View content)
    {
        if (view instanceof SwipeLayout)
        {
            SwipeLayout swipeLayout = (SwipeLayout) view;
            swipeLayout.contentView.addView(content);
            content.setOnClickListener(swipeLayout);
        }
    }
}
