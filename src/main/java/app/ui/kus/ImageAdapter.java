/*
 * Grid or list adapter that shows one bitmap per row in an inflated exam_menu_item view. A holder
 * kept in each row's tag carries the row's ImageView.
 */
package app.ui.kus;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.valdavan.uimage.R;

import java.util.List;

/**
 * 图像适配器
 * 提供位图列表的展示与视图项的重用。
 */
public class ImageAdapter extends BaseAdapter {

    /**
     * The constructor leaves this unset, so it must be assigned before the adapter is attached;
     * getCount and getView read it without a null check.
     */
    public List<Bitmap> bitmaps;
    public Context context;

    /**
     * 构造函数，初始化上下文
     * @param context 用于加载布局的上下文对象
     */
    public ImageAdapter(Context context) {
        this.context = context;
    }

    /**
     * 获取位图列表的项数
     * @return 位图列表中包含的位图数量
     */
    @Override
    public int getCount() {
        // The count follows the list's current size, so notifyDataSetChanged is needed after the
        // list changes.
        return bitmaps.size();
    }

    /**
     * 获取指定位置的位图对象
     * @param position 位图在列表中的索引位置
     * @return 返回指定位置的位图对象，作为Object类型返回
     */
    @Override
    public Object getItem(int position) {
        return bitmaps.get(position);
    }

    /**
     * 获取指定位置项的ID
     * @param position 项的索引位置
     * @return 项的ID（此处返回position）
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * 获取指定位置的图像视图，支持视图重用
     * @param position 位图在列表中的位置索引
     * @param convertView 可重用的视图实例，如果为null则创建新视图
     * @param parent 视图的父容器
     * @return 已设置位图的视图实例
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageViewHolder holder;
        if (convertView == null) {
            holder = new ImageViewHolder();
            convertView = View.inflate(context, R.layout.exam_menu_item, null);
            convertView.setTag(holder);
        } else {
            holder = (ImageViewHolder) convertView.getTag();
        }
        // This lookup runs on every call, for reused rows too, so the holder's field is simply
        // overwritten with the same view.
        holder.imageView = (ImageView) convertView.findViewById(R.id.exam_menu_item_image);

        // 获取当前位置的位图并设置到ImageView
        Bitmap bitmap = bitmaps.get(position);
        // A null entry in bitmaps clears the row's image.
        holder.imageView.setImageBitmap(bitmap);

        return convertView;
    }

    /**
     * ViewHolder类，缓存列表项中的ImageView
     */
    public class ImageViewHolder {
        public ImageView imageView;
    }
}
