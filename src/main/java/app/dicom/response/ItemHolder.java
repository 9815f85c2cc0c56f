package app.dicom.response;

import android.widget.ImageView;
import android.widget.TextView;

/** viewholder */
public class ItemHolder
{
    public ImageView iconView;
    public TextView titleView;
    public TextView sizeView;
    public TextView dateView;
    public TextView statusView;
    public TextView subtitleView;
}
