package app.color;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valdavan.uimage.R;
import com.valdavan.wirelesskus.view.USBiopsyView;
import com.valdavan.wirelesskus.view.USImageView;
import com.valdavan.wirelesskus.view.USScaleView;
import com.mimero.measurekit.USMarkView;

import app.ui.kus.SessionState;
import app.payload.ViewportRenderer;
import app.measure.Annotation;
import app.measure.MeasureSet;
import app.measure.MeasureTool;
import app.measure.MeasureItem.HitRect;

/**
 * Base for scan-screen controllers. The static fields hold one shared state, so only one
 * controller is attached at a time, through attachView.
 */
public abstract class ScanController {
	
	public abstract void initViews(Activity activity);
	
	public View rootView;
	public Activity activity;
	public Handler handler;

	public String viewType = "GENERAL_VIEW_DSCOR";
	
	public LinearLayout controlLayout;
	public USMarkView markView;
	public USScaleView scaleView;
	public USImageView imageView;

	public TextView depthText;
	public static ViewGroup sharedContainer;
	public static boolean overlayVisible;
	public static boolean autoHideEnabled = true;
	public static boolean displayEnabled;
	public static ScanController instance;
	/**
	 * Left-right mirror of the image, toggled from the main screen; every viewer draws and maps
	 * touches with it.
	 */
	public static boolean isLocked;
	/** While set, a preset change does not refresh the attached viewer. */
	public static boolean paused;
	/** The cardiac exam is in use on a probe that supports it (MainActivity.applyPreset). */
	public static boolean cardiacMode;
	
	/**
	 * A null layout is ignored. Attaching the same controller to the same container again does
	 * nothing; otherwise the container is cleared and rootView fills it.
	 */
	public static void attachView(ViewGroup layout, ScanController scanController){
		if(layout == null)
			return;
		if(instance == scanController && sharedContainer != null && sharedContainer == layout)
			return;
		sharedContainer = layout;
		layout.removeAllViews();
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(layout.getLayoutParams());
		layoutParams.weight = 1;
		// -1 is MATCH_PARENT; a width of 0 with weight 1 lets the weight decide the horizontal
		// size.
		layoutParams.height = -1;
		layoutParams.width = 0;
		// A cached controller can still sit in the layout of an activity that was recreated.
		if(scanController.rootView.getParent() instanceof ViewGroup)
			((ViewGroup) scanController.rootView.getParent()).removeView(scanController.rootView);
		layout.addView(scanController.rootView,layoutParams);
		instance = scanController;
		scanController.isReady = true;
	}
	
	public static ScanController getInstance(){
		return instance;
	}
	
	public boolean isBusy = false;
	public boolean isReady = false;
	public boolean isVisible = true;

	/**
	 * True once the controller has been attached to the screen.
	 */
	public boolean isReady() {
		return isReady;
	}

	public static boolean isMidLineShown() {
		return USImageView.midLineShown;
	}

	/**
	 * The mid line is a dashed vertical line through the middle of the image, drawn by
	 * USImageView.
	 */
	public void showMidLine(boolean shown) {
		USImageView.midLineShown = shown;
		if (imageView != null)
			imageView.invalidate();
	}

	/**
	 * Shows the held frame again, for example after a preset change. clear also removes the
	 * measurements.
	 */
	public void refresh(boolean redraw, boolean clear) {
		if (clear)
			onShow();
		if (redraw && scanConfig != null)
			applyConfig(scanConfig);
	}

	/**
	 * Stops the live display: the controller shows the frozen state until the next frame.
	 */
	public void stop() {
		setMode(0);
	}

	/**
	 * Whether the dual view can measure across both halves (length measurements joined into a
	 * volume).
	 */
	public boolean supportsDoubleMeasure() {
		return false;
	}

	public int mode;

	public static boolean isDisplayEnabled(){
		return displayEnabled;
	}

	/**
	 * The static flags change even when imageView is null, and USImageView.imageEnabled is static,
	 * so it applies to every image view.
	 */
	public void setImageEnabled(boolean enabled){
		displayEnabled = enabled;
		USImageView imageView = this.imageView;
		if(imageView != null)
			USImageView.imageEnabled = enabled;
	}
	
	public ViewportRenderer getView() {
		return view;
	}

	public ViewportRenderer view;
	
	public USBiopsyView biopsyView;

	/**
	 * Set on the halves of the dual view: told when a measurement is dragged or removed, so the
	 * volume of the other half follows.
	 */
	public ViewerHost.MarkEditListener settings;

	public ImageButton actionButton;
	
	/**
	 * Only mode 1 shows the live text, but the image view counts any non-zero mode as live.
	 * statusText must already be set.
	 */
	public void setMode(int mode){
		this.mode = mode;
		TextView statusText = this.statusText;
		String string = rootView.getResources().getString(mode ==1 ? R.string.live : R.string.freeze);
		statusText.setText(string);
		USImageView imageView = this.imageView;
		if(imageView != null){
			imageView.live = mode ==0 ? false:true;
			imageView.invalidate();
		}
	}

	/**
	 * Shows "index/total"; a negative total shows "--/--" while live.
	 */
	public void setFrameCount(int index, int total){
		TextView depthText = this.depthText;
		if(depthText != null){
			// A negative total while not live leaves the text unchanged.
			if(total < 0){
				if(mode == 1)
					depthText.setText("--/--");
				return;
			}
			// An index past the total is clamped, e.g. 7 of 5 shows "5/5".
			depthText.setText(index > total ? total + "/" + total : index + "/" + total);
		}
	}
	
	public int getDefaultMode() {
		return 0;
	}

	public void onShow() {
		
	}
	public void onFrame(MeasureTool info){
		
	}
	public ImageView iconView;
	
	public TextView statusText;
	public SessionState scanConfig;
	
	public abstract void applyConfig(SessionState scanConfig);
	
	public ScanController(Activity mainActivity,String viewType,boolean initView) {
		new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 20003:
					boolean b = ScanController.autoHideEnabled;
					if(!b)
						onControlsToggled(false);
					break;
				}
			}
		};
		this.viewType = viewType;
		// initViews runs inside the base constructor, so subclass field initialisers run after it
		// and can overwrite what it assigned.
		if( rootView == null)
			initViews(mainActivity);
	}
	
	public boolean hasMarker() {
		return false;
	}
	public boolean hasDoppler(){
		return false;
	}
	public boolean hasColorMap() {
		return false;
	}
	public boolean hasScale(){
		return false;
	}
	public boolean hasBiopsy(){
		return false;
	}
	public void onSettingsChanged(MeasureSet metrics){
		
	}
	public void onDestroy(){
		
	}

	public void setHandler(Handler handler){
		this.handler = handler;
	}

	/**
	 * Only system-triggered calls change the shared flag; other calls are ignored.
	 */
	public void setAutoHide(boolean autoHide,boolean isSystemTriggered){
		if(!isSystemTriggered)
			return;
		ScanController.autoHideEnabled = autoHide;
	}
	/**
	 * 控制栏显隐状态更新
	 */
	public void onControlsToggled(boolean b){}
	public  float screenHeight = 0;	                             //屏幕的高度
	public  boolean keyboardShown;                                      //软键盘是否在显示

	public EditText inputField;

		/**
	     * 监听布局,确认软件盘是否遮挡注释输入框
	     */
	public ViewTreeObserver.OnGlobalLayoutListener layoutListener;
	/**
	 * Needs activity, markView and inputField set before layouts fire. screenHeight is read once,
	 * so a later rotation is not tracked.
	 */
	public void installKeyboardListener(){
		screenHeight = activity.getWindowManager().getDefaultDisplay().getHeight();
		keyboardShown = false;
		layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
			
			public void onGlobalLayout() {
				
				Rect rect = new Rect();
				activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
				
				int heightDiff = (int) (screenHeight - (rect.bottom - rect.top));        //屏幕键盘区域
				// The keyboard counts as shown once the visible frame shrinks by over a third,
				// e.g. 1920 high with 1100 visible gives 820 > 640.
				boolean isShown = heightDiff > screenHeight / 3;                                             //判断软键盘是否显示的逻辑
				
				// Acts only when the state flips, so repeated layout passes do not move the field
				// again.
				if ((keyboardShown && !isShown) || (!keyboardShown && isShown)) {
					keyboardShown = isShown;
					
					Annotation annotation = markView.secondHandle;
					// The new state is kept even when there is no annotation to follow.
					if (annotation == null)
						return;
					
					HitRect hit = annotation.bounds;
					if (isShown) {
						// The field is moved only when the annotation sits within 80 px of the
						// visible bottom, and it is placed 150 px above the keyboard.
						if (hit.top > rect.bottom-rect.top-80) //是否被键盘遮挡
							inputField.setY(screenHeight-heightDiff-150);                        //键盘上方
					} else {
						inputField.setX(hit.left);                //键盘消失,还原位置
						inputField.setY(hit.top);
					}
				}
			}
		};
		activity.getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
	}
		}
