package app.dicom.response;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class ViewHolder
{
    public final SparseArray<View> views;
    public View itemView;

    public ViewHolder(Context context, ViewGroup parent, int layoutId)
    {
        this.views = new SparseArray<View>();
        itemView = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        itemView.setTag(this);
    }

    public <T extends  View> T findView(int id)
    {
        /* try storage */
        View view = views.get(id);
        if (view == null)
        {
            /* try hierarchy */
            view = itemView.findViewById(id);
            views.put(id, view);
        }
        return (T) view;
    }

    public ViewHolder setText(int id, String value)
    {
        TextView view = findView(id);
        view.setText(value);
        return this;
    }
}
