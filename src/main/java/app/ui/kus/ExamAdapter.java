/*
 * List adapter that treats each string in items as the name of a string resource and shows that
 * resource's text in an inflated examination_view row. A holder kept in each row's tag saves the
 * TextView lookup when the list reuses a row.
 */
package app.ui.kus;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valdavan.uimage.R;

import java.util.List;

public class ExamAdapter extends BaseAdapter {


    public List<String> items;
    public Context context;

    public ExamAdapter(Context context, List<String> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so the ids move when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ExamViewHolder holder;
        // The holder is built only when a row is first inflated; recycled rows get it back from
        // their tag.
        if (convertView == null) {
            holder = new ExamViewHolder();
            convertView = View.inflate(context, R.layout.examination_view, null);
            holder.nameView = (TextView) convertView.findViewById(R.id.examination_name);
            convertView.setTag(holder);
        } else {
            holder = (ExamViewHolder) convertView.getTag();
        }

        // 按资源名查找检查项目的显示文字
        String item = items.get(position);
        // getIdentifier returns 0 when no string resource has this name, and getString(0) then
        // throws Resources.NotFoundException, so every item must name an existing string.
        int id = context.getResources().getIdentifier(item, "string", context.getPackageName());
        String name = context.getResources().getString(id);
        holder.nameView.setText(name);

        return convertView;
    }

    public class ExamViewHolder {
        public TextView nameView;
    }
}
