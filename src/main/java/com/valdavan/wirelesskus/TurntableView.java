/*
 * Draws a half-disc control split into three sectors around a central freeze button, and turns
 * taps on it into mode selections or a live/frozen toggle. onLayout derives the radius, the
 * divider end points and the four touch rectangles from the view size, and scales the icon
 * bitmaps; onDraw and onTouchEvent both read those values, so they rely on a layout pass having
 * run. While live, the sectors show the three mode labels held in labelOrder, and a tap on a side
 * sector swaps that label into the middle slot before the listener is told the middle mode. When
 * not live, the sectors show save and measure icons and taps map straight to modes 1 to 3. The
 * leftSide attribute anchors the disc to the left edge instead of the bottom edge, which turns all
 * of the geometry.
 */
package com.valdavan.wirelesskus;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.valdavan.uimage.R;

import app.core.ui.graphics.text.DbConverter;
import app.ui.kus.AttrIds;
import app.ui.kus.DeviceSettings;
import app.dicom.query.BitmapUtils;

public class TurntableView extends View {
    /**
     * Callbacks fired on ACTION_UP; the registered listener must be a
     * MainActivity.TurntableListener, since onTouchEvent casts to that type before calling them.
     */
    public interface TurntableClickListener {
        void selectColorMode();

        void selectBMode();

        void selectPwMode();
    }

    public Paint paint;
    /**
     * Outer disc radius in px: the view width when leftSide, otherwise the height; set in
     * onLayout.
     */
    public float radius;
    /**
     * Pixels per sp, so 16 * textScale is a 16sp text size.
     */
    public float textScale;
    //字体缩放
    public boolean bright;
    //是否是明亮状态
    public float startX, endX, startY, endY;
    /**
     * Switches onDraw between mode labels and save/measure icons, and gates the label swapping in
     * onTouchEvent.
     */
    public boolean live = false;
    /**
     * Read from the first styled attribute in init; when true the disc sits on the left edge,
     * centred vertically.
     */
    public boolean leftSide = false;

    /**
     * Touch areas rebuilt on every layout; onTouchEvent tests them in the order toggle, B, C,
     * freeze and acts on the first hit.
     */
    public Rect toggleRect;
    public Rect modeBRect;
    public Rect modeCRect;
    public Rect freezeRect;

    public int defaultIndex = 2;
    // Label order of the three sectors: 1 = Color, 2 = B, 3 = PW
    public int[] labelOrder = {1, 2, 3};

    /**
     * Decoded at resource size in init and rescaled in onLayout; setLive replaces the freeze image
     * to match the state.
     */
    public Bitmap freezeBitmap;
    public Bitmap saveImageBitmap;
    public Bitmap saveVideoBitmap;
    public Bitmap measureBitmap;

    public TurntableClickListener listener;
    public Context context;

    /**
     * Acts only on ACTION_UP, but returns true for every event while clickable so the view keeps
     * receiving the gesture through to the release. Example while live with switching allowed and
     * labelOrder {1,2,3}: a tap in toggleRect swaps slots 0 and 1 to {2,1,3}, so the middle is 1
     * and selectColorMode runs; a tap in modeCRect gives {1,3,2} and selectPwMode.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When not clickable (setOnClick(false)) the default View handling takes the event and
        // nothing below runs.
        if (!isClickable()) {
            return super.onTouchEvent(event);
        }

        // 0 means no area hit, 1 the toggle sector, 2 the B sector, 3 the C sector, and -1 the
        // freeze button, which skips the mode callbacks below.
        int mode = 0;

        if (event.getAction() == MotionEvent.ACTION_UP) {

            if (toggleRect.contains((int) event.getX(), (int) event.getY())) {
                if (live) {
                    // While live, a side tap changes the mode only if the device allows switching
                    // or has a Doppler probe; otherwise the view just redraws and the listener is
                    // not called.
                    if (DeviceSettings.canSwitchMode() || DeviceSettings.isDopplerProbe()) {
                        int x = labelOrder[1];
                        labelOrder[1] = labelOrder[0];
                        labelOrder[0] = x;

                        mode = 1;

                    } else {
                        invalidate();
                        return true;
                    }
                } else {
                    // When not live, labelOrder is left alone and the sector number goes straight
                    // to the callbacks.
                    mode = 1;
                }
            } else if (modeBRect.contains((int) event.getX(), (int) event.getY())) {
                // The middle sector never swaps labels; while live it re-sends whatever mode is in
                // labelOrder[1].
                mode = 2;


            } else if (modeCRect.contains((int) event.getX(), (int) event.getY())) {
                if (live) {
                    if (DeviceSettings.canSwitchMode() || DeviceSettings.isDopplerProbe()) {
                        int x = labelOrder[1];
                        labelOrder[1] = labelOrder[2];
                        labelOrder[2] = x;

                        mode = 3;

                    } else {
                        invalidate();
                        return true;
                    }
                } else {
                    mode = 3;
                }
            } else if (freezeRect.contains((int) event.getX(), (int) event.getY())) {
                mode = -1;

                if (null != listener) {
                    MainActivity mainActivity = ((MainActivity.TurntableListener) listener).mainActivity;
                    // The background is picked from the frozen flag as it stands before toggleLive
                    // runs.
                    if (mainActivity.frozen) {
                        mainActivity.bgImage.setBackgroundResource(R.drawable.freeze_yellow);
                    } else {
                        mainActivity.bgImage.setBackgroundResource(R.drawable.freeze_blue);
                    }

                    // Only DeviceSettings is toggled here; this view's live field changes when
                    // setLive is called.
                    DeviceSettings.toggleLive();
                }
            }

            // With no area hit (mode 0) while live, the current middle mode is still sent again;
            // when not live, mode 0 matches none of the branches.
            if (null != listener && mode != -1) {
                if (live) {
                    if (labelOrder[1] == 1) {
                        ((MainActivity.TurntableListener) listener).selectColorMode();
                    } else if (labelOrder[1] == 2) {
                        ((MainActivity.TurntableListener) listener).selectBMode();
                    } else if (labelOrder[1] == 3) {
                        ((MainActivity.TurntableListener) listener).selectPwMode();
                    }
                } else {
                    if (mode == 1) {
                        ((MainActivity.TurntableListener) listener).selectColorMode();
                    } else if (mode == 2) {
                        ((MainActivity.TurntableListener) listener).selectBMode();
                    } else if (mode == 3) {
                        ((MainActivity.TurntableListener) listener).selectPwMode();
                    }
                }
            }
        }
        // Redraw after every event so label swaps show at once.
        invalidate();

        return true;
    }

    public TurntableView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context, attrs);
    }

    public TurntableView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init(context, attrs);
    }

    /**
     * Creates the paint, reads the side flag and decodes the four icon bitmaps at resource size;
     * onLayout later scales them to the radius.
     */
    public final void init(Context context, AttributeSet attrs) {
        paint = new Paint();

        // Converts 1 sp to pixels from the display metrics, e.g. 2.0 at density 2 with the default
        // font scale.
        textScale = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 1, context.getResources().getDisplayMetrics());

        TypedArray typedArray = context.obtainStyledAttributes(attrs, AttrIds.themeIds);
        // Only index 0 of AttrIds.themeIds is read, as the leftSide flag, defaulting to false.
        leftSide = typedArray.getBoolean(0, false);
        typedArray.recycle();

        freezeBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.freeze_yellow);
        saveImageBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.save_image);
        saveVideoBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.save_video);
        measureBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.measure);

        this.context = context;
    }

    // Shrinks the text size in steps of 2 until the text is narrower than maxWidth
    public final void fitText(Paint paint, String text, float maxWidth) {
        // Recursion stops once the width is under maxWidth, and the paint keeps the reduced size;
        // e.g. if width is 2.5 times the size, size 40 with maxWidth 60 drops nine times to 22 (55
        // px wide).
        if (paint.measureText(text) < maxWidth) {
            return;
        }
        paint.setTextSize(paint.getTextSize() - 2);
        fitText(paint, text, maxWidth);
    }

    /**
     * Draws back to front: outer disc, the two sector dividers, the inner disc with the freeze
     * icon, then either the three live mode labels or the three frozen-state icons with captions.
     */
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        paint.setAntiAlias(true);
        paint.setColor(Color.parseColor("#555555"));
        paint.setStyle(Paint.Style.FILL);

        // Centre on the left edge at mid-height, or at the bottom-centre, so only half the disc is
        // visible.
        if (leftSide) {
            canvas.drawCircle(0, getHeight() / 2.0f, radius, paint);
        } else {
            canvas.drawCircle(getWidth() / 2.0f, getHeight(), radius, paint);
        }

        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(4);
        // First divider runs from the outer arc to the inner circle; in a 200x100 view (radius
        // 100) it goes from (50, 13.4) to (75, 56.7), 60 degrees round from the left edge.
        canvas.drawLine(startX, startY, endX, endY, paint);

        // The second divider mirrors the first, vertically for the left-edge layout and
        // horizontally otherwise, giving three 60 degree sectors.
        if (leftSide) {
            canvas.drawLine(startX, getHeight() - startY, endX, getHeight() - endY, paint);
        } else {
            canvas.drawLine(getWidth() - startX, startY, getWidth() - endX, endY, paint);
        }

        paint.setColor(Color.parseColor("#222222"));
        // Inner disc of half the radius, holding the freeze icon that onLayout scales to radius/2.
        if (leftSide) {
            canvas.drawCircle(0, getHeight() / 2.0f, radius / 2.0f, paint);
            canvas.drawBitmap(freezeBitmap, 0, radius * 3 / 4, paint);
        } else {
            canvas.drawCircle(getWidth() / 2.0f, getHeight(), radius / 2.0f, paint);
            canvas.drawBitmap(freezeBitmap, radius * 3 / 4, getHeight() - freezeBitmap.getHeight(), paint);
        }

        // Slot 0 of labelOrder is drawn on the left (top), slot 1 in the middle, slot 2 on the
        // right (bottom), each with an alternate name as a second line.
        if (live) {
            // Bright uses opaque white; otherwise translucent white dims the labels.
            if (bright) {
                paint.setColor(0xFFFFFFFF);
            } else {
                paint.setColor(Color.parseColor("#88FFFFFF"));
            }

            String text, subText;
            if (labelOrder[0] == 1) {
                text = "Color";
                subText = "(PDI)";
            } else if (labelOrder[0] == 2) {
                text = "B";
                subText = "(BM)";
            } else {
                // Probe names with this prefix get the PW(CW) label instead of PW; the PW label
                // has no second line.
                if (DeviceSettings.getProbeName().startsWith("PA-3C ")) {
                    text = "PW(CW)";
                } else {
                    text = "PW";
                }
                subText = "";
            }

            // Reset to 16sp before fitting, since fitText only shrinks and the previous label may
            // have left the paint smaller.
            paint.setTextSize(16 * textScale);
            fitText(paint, text, radius / 2);

            if (leftSide) {
                float textWidth = paint.measureText(text);
                float subTextWidth = paint.measureText(subText);
                float x = (getWidth() / 2.0f - textWidth) / 2;
                float subX = (getWidth() / 2.0f - subTextWidth) / 2;
                float baseY = getHeight() / 6.0f;
                // Two-line labels put their baselines textHeight/2 above and below the slot
                // baseline, textHeight being the DbConverter font height plus 10 px.
                float textHeight = 10 + DbConverter.getTextHeight(paint);
                if (subText.isEmpty()) {
                    canvas.drawText(text, x, baseY, paint);
                } else {
                    canvas.drawText(text, x, baseY - textHeight / 2, paint);
                    canvas.drawText(subText, subX, baseY + textHeight / 2, paint);
                }
            } else {
                float textWidth = paint.measureText(text);
                float subTextWidth = paint.measureText(subText);
                // Centred in the first quarter of the width and shifted 10 px right, baseline at
                // three quarters of the height.
                float x = (getWidth() / 4.0f - textWidth) / 2;
                float subX = (getWidth() / 4.0f - subTextWidth) / 2;
                float textHeight = 10 + DbConverter.getTextHeight(paint);
                if (subText.isEmpty()) {
                    canvas.drawText(text, x + 10, getHeight() * 3 / 4.0f, paint);
                } else {
                    canvas.drawText(text, x + 10, getHeight() * 3 / 4.0f - textHeight / 2, paint);
                    canvas.drawText(subText, subX, getHeight() * 3 / 4.0f + textHeight / 2, paint);
                }
            }

            String text1, subText1;
            if (labelOrder[1] == 1) {
                // The middle label puts the mode DeviceSettings reports as current first: in PDI
                // it reads PDI over (Color), in BM it reads BM over (B).
                if (DeviceSettings.getMode() == DeviceSettings.Mode.PDI) {
                    text1 = "PDI";
                    subText1 = "(Color)";
                } else {
                    text1 = "Color";
                    subText1 = "(PDI)";
                }
            } else if (labelOrder[1] == 2) {
                if (DeviceSettings.getMode() == DeviceSettings.Mode.BM) {
                    text1 = "BM";
                    subText1 = "(B)";
                } else {
                    text1 = "B";
                    subText1 = "(BM)";
                }
            } else {
                if (DeviceSettings.getProbeName().startsWith("PA-3C ")) {
                    text1 = "PW(CW)";
                } else {
                    text1 = "PW";
                }
                subText1 = "";
            }

            paint.setTextSize(16 * textScale);
            // The middle slot gets 20 px less room than the side slots.
            fitText(paint, text1, radius / 2 - 20);

            if (leftSide) {
                float textWidth = paint.measureText(text1);
                float subTextWidth = paint.measureText(subText1);
                float baseX = getWidth() / 2.0f;
                float x = baseX + (getWidth() / 2.0f - textWidth) / 2;
                float subX = baseX + (getWidth() / 2.0f - subTextWidth) / 2;
                float baseY = getHeight() / 2.0f;
                float textHeight = 10 + DbConverter.getTextHeight(paint);
                // When bright, the middle main line gets its own highlight colour while its second
                // line goes back to white.
                if (bright) {
                    paint.setColor(Color.parseColor("#62F5FE"));
                } else {
                    paint.setColor(Color.parseColor("#88FFFFFF"));
                }
                if (subText1.isEmpty()) {
                    canvas.drawText(text1, x, baseY, paint);
                } else {
                    canvas.drawText(text1, x, baseY - textHeight / 2, paint);
                    if (bright) {
                        paint.setColor(0xFFFFFFFF);
                    } else {
                        paint.setColor(Color.parseColor("#88FFFFFF"));
                    }
                    canvas.drawText(subText1, subX, baseY + textHeight / 2, paint);
                }

            } else {
                float textWidth = paint.measureText(text1);
                float subTextWidth = paint.measureText(subText1);
                float x = (getWidth() / 4.0f - textWidth) / 2;
                float subX = (getWidth() / 4.0f - subTextWidth) / 2;
                float textHeight = 10 + DbConverter.getTextHeight(paint);
                if (bright) {
                    paint.setColor(Color.parseColor("#62F5FE"));
                } else {
                    paint.setColor(Color.parseColor("#88FFFFFF"));
                }
                if (subText1.isEmpty()) {
                    // The bottom-edge middle slot starts at endX, centred in a quarter-width
                    // column, baseline 20 px below a quarter of the height.
                    canvas.drawText(text1, endX + x, getHeight() / 4.0f + 20, paint);
                } else {
                    canvas.drawText(text1, endX + x, getHeight() / 4.0f + 20 - textHeight / 2, paint);
                    if (bright) {
                        paint.setColor(0xFFFFFFFF);
                    } else {
                        paint.setColor(Color.parseColor("#88FFFFFF"));
                    }
                    canvas.drawText(subText1, endX + subX, getHeight() / 4.0f + 20 + textHeight / 2, paint);
                }
            }

            // Restore the side-label colour, since the middle slot may have left the highlight
            // colour on the paint.
            if (bright) {
                paint.setColor(0xFFFFFFFF);
            } else {
                paint.setColor(Color.parseColor("#88FFFFFF"));
            }

            String text2, subText2;
            if (labelOrder[2] == 1) {
                text2 = "Color";
                subText2 = "(PDI)";
            } else if (labelOrder[2] == 2) {
                text2 = "B";
                subText2 = "(BM)";
            } else {
                if (DeviceSettings.getProbeName().startsWith("PA-3C ")) {
                    text2 = "PW(CW)";
                } else {
                    text2 = "PW";
                }
                subText2 = "";
            }

            paint.setTextSize(16 * textScale);
            fitText(paint, text2, radius / 2);

            if (leftSide) {
                float textWidth = paint.measureText(text2);
                float subTextWidth = paint.measureText(subText2);
                float x = (getWidth() / 2.0f - textWidth) / 2;
                float subX = (getWidth() / 2.0f - subTextWidth) / 2;
                float baseY = getHeight() * 5 / 6.0f;
                float textHeight = 10 + DbConverter.getTextHeight(paint);
                if (subText2.isEmpty()) {
                    canvas.drawText(text2, x, baseY, paint);
                } else {
                    canvas.drawText(text2, x, baseY - textHeight / 2, paint);
                    canvas.drawText(subText2, subX, baseY + textHeight / 2, paint);
                }
            } else {
                float textWidth = paint.measureText(text2);
                float subTextWidth = paint.measureText(subText2);
                float x = (getWidth() / 4.0f - textWidth) / 2;
                float subX = (getWidth() / 4.0f - subTextWidth) / 2;
                float textHeight = 10 + DbConverter.getTextHeight(paint);
                if (subText2.isEmpty()) {
                    // The right slot starts at three quarters of the width and is shifted 10 px
                    // left, mirroring the left slot's 10 px shift.
                    canvas.drawText(text2, getWidth() * 3 / 4.0f + (x - 10), getHeight() * 3 / 4.0f, paint);
                } else {
                    canvas.drawText(text2, getWidth() * 3 / 4.0f + (x - 10), getHeight() * 3 / 4.0f - textHeight / 2, paint);
                    canvas.drawText(subText2, getWidth() * 3 / 4.0f + subX, getHeight() * 3 / 4.0f + textHeight / 2, paint);
                }
            }
        } else {
            // Not live: the sectors show save-image, measure and save-video icons, each with its
            // caption from string resources fitted down from 12sp.
            if (bright) {
                paint.setColor(0xFFFFFFFF);
            } else {
                paint.setColor(Color.parseColor("#88FFFFFF"));
            }

            String text = getResources().getString(R.string.save_image);
            paint.setTextSize(12 * textScale);
            fitText(paint, text, radius / 2);

            if (leftSide) {
                float textWidth = paint.measureText(text);
                float x = (getWidth() * 0.8f - saveImageBitmap.getWidth()) / 2;
                float baseY = getHeight() / 16.0f;
                canvas.drawBitmap(saveImageBitmap, x, baseY, paint);

                canvas.drawText(text, (getWidth() * 0.8f - textWidth) / 2, getHeight() / 4.0f, paint);
            } else {
                float textWidth = paint.measureText(text);
                float x = (getWidth() / 4.0f - saveImageBitmap.getWidth()) / 2;
                // The icon sits directly above the caption baseline at three quarters of the
                // height.
                float baseY = getHeight() * 3 / 4.0f - saveImageBitmap.getHeight();
                canvas.drawBitmap(saveImageBitmap, x + 10, baseY, paint);

                canvas.drawText(text, (getWidth() / 4.0f - textWidth) / 2 + 10, getHeight() * 3 / 4.0f, paint);
            }

            text = getResources().getString(R.string.measure);
            paint.setTextSize(12 * textScale);
            fitText(paint, text, radius / 2 - 20);

            if (leftSide) {
                float textWidth = paint.measureText(text);
                float baseX = getWidth() / 2.0f;
                float x = baseX + (getWidth() / 2.0f - measureBitmap.getWidth()) / 2;
                // The measure icon is lifted by its own height plus one text height so its caption
                // fits below it at nine sixteenths of the height.
                float baseY = getHeight() * 9 / 16.0f - measureBitmap.getHeight() - DbConverter.getTextHeight(paint);
                canvas.drawBitmap(measureBitmap, x, baseY, paint);

                canvas.drawText(text, baseX + (getWidth() / 2.0f - textWidth) / 2, getHeight() * 9 / 16.0f, paint);
            } else {
                float textWidth = paint.measureText(text);
                float baseX = endX;
                float x = baseX + (getWidth() / 4.0f - measureBitmap.getWidth()) / 2;
                // Icon bottom lands 20 px below a quarter of the height and the caption baseline
                // 20 px lower still.
                float baseY = getHeight() / 4.0f - measureBitmap.getHeight() + 20;
                canvas.drawBitmap(measureBitmap, x, baseY, paint);

                float baseX2 = endX;
                canvas.drawText(text, baseX2 + (getWidth() / 4.0f - textWidth) / 2, getHeight() / 4.0f + 40, paint);
            }

            text = getResources().getString(R.string.save_video);
            paint.setTextSize(12 * textScale);
            fitText(paint, text, radius / 2);

            if (leftSide) {
                float textWidth = paint.measureText(text);
                float x = (getWidth() * 0.8f - saveVideoBitmap.getWidth()) / 2;
                float baseY = getHeight() * 11 / 16.0f;
                canvas.drawBitmap(saveVideoBitmap, x, baseY, paint);

                canvas.drawText(text, (getWidth() * 0.8f - textWidth) / 2, getHeight() * 7 / 8.0f, paint);
            } else {
                float textWidth = paint.measureText(text);
                float baseX = getWidth() * 3 / 4.0f;
                float x = baseX + (getWidth() / 4.0f - saveVideoBitmap.getWidth()) / 2;
                float baseY = getHeight() * 3 / 4.0f - saveVideoBitmap.getHeight();
                canvas.drawBitmap(saveVideoBitmap, x - 10, baseY, paint);

                float baseX2 = getWidth() * 3 / 4.0f;
                canvas.drawText(text, baseX2 + ((getWidth() / 4.0f - textWidth) / 2 - 10), getHeight() * 3 / 4.0f, paint);
            }
        }
    }

    /**
     * Recomputes all geometry from the current size on each layout pass; the bottom-edge values
     * are computed first and then replaced when leftSide.
     */
    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        radius = leftSide ? getWidth() : getHeight();

        startX = radius / 2;
        // startX/startY is the point on the outer arc 60 degrees round from the left edge about
        // the bottom-centre, and endX/endY lies halfway from there to the centre, on the inner
        // circle; both land on the arcs when the width is twice the height.
        startY = (float) (radius - Math.sqrt(3) / 2 * radius);
        endX = startX + startX / 2;
        endY = (float) (Math.sqrt(3) / 2 * radius / 2 + startY);

        // The rectangles approximate the sectors: left sector up to x = height/2, top sector
        // between the divider ends above endY, right sector from width - height/2, and the freeze
        // area between the side sectors below endY.
        toggleRect = new Rect(0, (int) startY, (int) (getHeight() / 2.0f), getHeight());
        modeBRect = new Rect((int) endX, 0, (int) (getWidth() - endX), (int) endY);
        modeCRect = new Rect((int) (getWidth() - getHeight() / 2.0f), (int) endY, getWidth(), getHeight());
        freezeRect = new Rect((int) (getHeight() / 2.0f), (int) endY, (int) (getWidth() - getHeight() / 2.0f), getHeight());

        if (leftSide) {
            // Left-edge variant: the dividers meet the outer arc 30 degrees above and below the
            // horizontal through the centre (0, height/2); radius 100 gives start (86.6, 50) and
            // end (43.3, 75).
            startX = (float) (Math.sqrt(3) / 2 * radius);
            startY = radius / 2.0f;
            endX = (float) (startX - Math.sqrt(3) / 2 * radius / 2);
            endY = startY + (radius / 2.0f) / 2;

            // Here the toggle area is the top band, B the area right of the inner circle, C the
            // bottom band and freeze the strip along the left edge.
            toggleRect = new Rect(0, 0, (int) startX, (int) startY);
            modeBRect = new Rect((int) endX, (int) endY, (int) startX, (int) (getHeight() - endY));
            modeCRect = new Rect(0, (int) (getHeight() - startY), (int) startX, getHeight());
            freezeRect = new Rect(0, (int) startY, (int) (endX), (int) (getHeight() - startY));
        }

        // Scales the current bitmaps to sizes tied to the radius: the freeze icon to radius/2
        // square, the save icons to radius/3 square.
        freezeBitmap = BitmapUtils.scaleBitmap(freezeBitmap, radius / 2, radius / 2);

        saveImageBitmap = BitmapUtils.scaleBitmap(saveImageBitmap, radius / 3, radius / 3);

        saveVideoBitmap = BitmapUtils.scaleBitmap(saveVideoBitmap, radius / 3, radius / 3);

        // Keeps the measure icon's aspect ratio: radius 120 and a 60x30 bitmap give 40x20.
        measureBitmap = BitmapUtils.scaleBitmap(measureBitmap, radius / 3, radius / 3 * measureBitmap.getHeight() / measureBitmap.getWidth());
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Reloads the freeze icon from the resource matching the new state, scales it with the radius
     * from the last layout, then redraws.
     */
    public void setLive(boolean live) {
        this.live = live;

        freezeBitmap = BitmapFactory.decodeResource(context.getResources(), live ? R.drawable.freeze_blue : R.drawable.freeze_yellow);
        freezeBitmap = BitmapUtils.scaleBitmap(freezeBitmap, radius / 2, radius / 2);

        invalidate();
    }

    /**
     * Bright labels and clickability go together; when not bright, onTouchEvent hands events to
     * the default handling.
     */
    public void setOnClick(boolean bright) {
        this.bright = bright;

        setClickable(bright);
    }

    public void setTurntableClickListener(TurntableClickListener listener) {
        this.listener = listener;
    }
}
