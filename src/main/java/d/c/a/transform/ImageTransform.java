package d.c.a.transform;

import android.graphics.PointF;
import android.graphics.RectF;
import android.widget.ImageView;

public class ImageTransform
{
	public RectF srcRect;
	public RectF dstRect;
	public RectF cropRect;
	public PointF pivot;
	public ImageView.ScaleType scaleType;
	public float scale;
	public RectF matrixRect;

	public ImageTransform(RectF srcRect, RectF dstRect, RectF cropRect, RectF matrixRect, PointF pivot, float rotation, float scale, ImageView.ScaleType scaleType)
	{
		this.srcRect = new RectF();
		this.dstRect = new RectF();
		this.cropRect = new RectF();
		this.matrixRect = new RectF();
		this.pivot = new PointF();
		this.srcRect.set(srcRect);
		this.dstRect.set(dstRect);
		this.cropRect.set(cropRect);
		this.scaleType = scaleType;
		this.scale = scale;
		this.matrixRect.set(matrixRect);
		this.pivot.set(pivot);
	}
}
