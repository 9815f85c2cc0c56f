package app.dicom.response;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.valdavan.uimage.R;

import java.util.List;

/** generic adapter with viewholder pattern */
public abstract class BindingAdapter<T> extends BaseAdapter
{
    /** items displayed */
    public List<T> items;

    /** bind view for the item */
    public abstract void bindItem(ViewHolder holder, T item);

    public BindingAdapter(Context context)
    {}

    public void setItems(List<T> items) {
        this.items = items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        /* get or create holder */
        ViewHolder holder;
        if (convertView == null)
        {
            holder = new ViewHolder(parent.getContext(), parent, R.layout.list_item);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        /* fill with data */
        bindItem(holder, items.get(position));
        return holder.itemView;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int pos)
    {
        return items.get(pos);
    }

    @Override
    public long getItemId(int pos)
    {
        return pos;
    }

}
