package com.valdavan.wirelesskus;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.valdavan.uimage.R;
import com.valdavan.wirelesskus.view.USInformationView;

import app.payload.BData;
import app.payload.ConfigData;
import app.payload.FrameData2;
import app.payload.FrameHistory;
import app.payload.PowerData;
import app.payload.RequestContext;
import app.payload.SnapshotFrame;
import app.device.event.SessionCallback;
import app.ui.kus.DeviceSettings;
import app.ui.kus.ExamRecord;
import app.ui.kus.ExtendedConfig;
import app.imaging.core.MeasureTool;
import app.imaging.core.ScanSession;
import app.ui.kus.SessionState;
import app.imaging.core.adapter.EntryAdapter;
import app.imaging.core.adapter.FileEntry;
import app.imaging.core.adapter.RecordEntry;
import d.c.a.net.AudioPlayer;
import d.c.a.net.PacketCache;
import app.dicom.query2.Dimensions;
import app.dicom.query2.QueryOptionSet;
import app.color.ColorDopplerViewer;
import app.color.ColorExViewer;
import app.color.ColorViewer;
import app.imaging.core.viewer.DopplerViewer;
import app.color.GeneralEnhanceViewer;
import app.color.GeneralViewer;
import app.color.PwExViewer;
import app.color.PwViewer;
import app.color.ScanController;
import app.color.WrapperMode;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;

// Main screen: holds the shared views and state, the handler for background messages,
// and the helpers that apply a selected frame and refresh its labels.
public class MainActivity extends AppCompatActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

	public static LinearLayout sharedLayout;
	public static SessionState currentImage;
	public static ExamRecord currentPatient;
	public boolean autoFreeze;
	public TextView harmonicLabel;
	public long lastClickTime;
	public TextView powerLabel;
	public TextView titleLabel;
	public TextView persistLabel;
	public int frameCount;
	public TextView probeLabel;
	public LinearLayout paramLayout;
	public long lastTouchTime;
	public TextView modeLabel;
	public View paramView;
	public EntryAdapter<RecordEntry> recordAdapter;
	public TextView frameLabel;
	public USButton freezeButton;
	public EntryAdapter<FileEntry> fileAdapter;
	public TextView depthLabel;
	public USButton saveButton;
	public TextView recordCountLabel;
	public TextView dateText;
	public TextView gainTitle;
	public TextView fileCountLabel;
	public ImageView batteryIcon;
	public TextView depthTitle;
	public LinearLayout uploadLayout;
	public ImageView wifiIcon;
	public TextView focusTitle;
	public EditText nameInput;
	public ImageView probeIcon;
	public TextView frequencyTitle;
	public EditText descInput;
	public ImageView modeIcon;
	public TextView harmonicTitle;
	public EditText addressInput;
	public View menuView;
	public View contentPanel;
	public EditText portInput;
	public PopupWindow menuPopup;
	public View bottomNullView;
	public EditText noteInput;
	public MeasureTool measureTool;
	public ImageView upArrow;
	public View loadingView;
	public PopupWindow settingsPopup;
	public ImageView downArrow;
	public PopupWindow loadingPopup;
	public View settingsView;
	public ImageView leftArrow;
	public PopupWindow modePopup;
	public ImageView rightArrow;
	public float touchStartX;
	public View successView;
	public float touchStartY;
	public PopupWindow successPopup;
	public int touchMode;
	public ScanController measureController;
	public TextView measureDistanceLabel;
	public FrameData2 colorData;
	public TextView measureAreaLabel;
	public ImageView previewImage;
	public PowerData powerData;
	public TextView measureAngleLabel;
	public ImageView freezeIcon;
	public TextView measureVolumeLabel;
	public HideInfoTimer hideInfoTimer;
	public ImageView saveIcon;
	public TextView measureResultLabel;
	public View galleryView;
	public LinearLayout measureLayout;
	public int pageIndex;
	public PopupWindow galleryPopup;
	public ImageView playButton;
	public PopupWindow patientPopup;
	public List<Bitmap> galleryBitmaps;
	public RulerView rulerView;
	public TextView versionLabel;
	public ScanSession scanSession;
	public Timer refreshTimer;
	public LinearLayout patientLayout;
	public LinearLayout serverLayout;
	public ImageView logoImage;
	public View patientView;
	public TextView progressText;
	public PopupWindow serverPopup;
	public ProgressBar loadingProgress;
	public LinearLayout settingsLayout;
	public LinearLayout aboutLayout;
	public TextView patientNameLabel;
	public TextView patientIdLabel;
	public LinearLayout languageLayout;
	public TextView patientAgeLabel;
	public TextView serverTitleLabel;
	public TextView patientSexLabel;
	public TextView serverStatusLabel;
	public TextView examDateLabel;
	public TextView serverMessageLabel;
	public TextView hospitalLabel;
	public EditText patientNameInput;
	public LinearLayout tabBLayout;
	public EditText patientIdInput;
	public SessionListener sessionListener;
	public LinearLayout tabColorLayout;
	public EditText patientAgeInput;
	public ScanListener scanListener;
	public LinearLayout tabPowerLayout;
	public EditText patientSexInput;
	public LinearLayout rootLayout;
	public LinearLayout tabPwLayout;
	public EditText heightInput;
	public TurntableView turntable;
	public LinearLayout tabMLayout;
	public EditText weightInput;
	public boolean measuring;
	public LinearLayout tabMeasureLayout;
	public EditText hospitalInput;
	public USInformationView informationView;
	public LinearLayout tabSaveLayout;
	public EditText doctorInput;
	public LinearLayout leftPanel;
	public LinearLayout tabPatientLayout;
	public EditText departmentInput;
	public LinearLayout rightPanel;
	public LinearLayout tabSettingsLayout;
	public EditText remarkInput;
	public ConstraintLayout mainLayout;
	public TextView depthValueLabel;
	public View serverView;
	public boolean showOutputIndices;
	public TextView gainValueLabel;
	public PopupWindow serverSettingsPopup;
	public boolean connected;
	public TextView depthLabelText;

	/**
	 * Created with the no-argument constructor, so messages run on the thread that built the
	 * activity. Background threads post here to touch views.
	 */
	@SuppressLint("HandlerLeak")
	public Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
			case 8196:
				if(ScanController.current==WrapperMode.getInstance(null,null)){
					// Caches are cleared only when connected and the state really changes.
					// setState below runs either way, so repeating the same state keeps the
					// buffered frames.
					if(connected==true&&WrapperMode.getInstance(null,null).state!=0){
						frameHistory.clear();
							if(WrapperMode.getInstance(null,null).activeViewer instanceof DopplerViewer){
								FrameHistory.instance.frames.clear();
							}
							if(WrapperMode.getInstance(null,null).activeViewer instanceof PwViewer){
								PacketCache.instance.resetCache();
							}
						}
					WrapperMode.getInstance(null,null).setState(0);
				}
				break;
			case 8197:
				if(ScanController.current==WrapperMode.getInstance(null,null)){
					if(connected==true&&WrapperMode.getInstance(null,null).state!=1){
						frameHistory.clear();
							if(WrapperMode.getInstance(null,null).activeViewer instanceof DopplerViewer){
								FrameHistory.instance.frames.clear();
							}
							if(WrapperMode.getInstance(null,null).activeViewer instanceof PwViewer){
								PacketCache.instance.resetCache();
							}
						}
					WrapperMode.getInstance(null,null).setState(1);
				}
				break;	
			case 10002:
				// Mode 0 stops playback, and the button goes back to the play icon.
				ScanController.current.setMode(0);
				updateControlStates();
				playButton.setBackgroundResource(R.drawable.play);
				break;
			case 10001:
				{
				Bundle bundle = msg.getData();
				int i = bundle.getInt("image_index");
				// An index past the end, including any index when the history is empty, is
				// dropped. This covers playback messages that arrive after the history was
				// cleared.
				if(i>frameHistory.size()-1){
					return;
				}
				boolean isOpen = bundle.getBoolean("open_audio");
				// The position is 1-based: index 0 of 5 frames is shown as 1 of 5.
				applyItem(MainActivity.this,frameHistory.get(i),2,i+1,frameHistory.size(),isOpen);
				if(bundle.getBoolean("update_pick")){
					// move the ruler to the played frame and restart its tick thread
					float value = rulerView.value = i;
					rulerView.minScroll= (int) (-(rulerView.markCount - 1) * rulerView.scale);
					// The offset is measured from minValue in steps. For example, with minValue 0,
					// step 1 and scale 20, frame 3 gives offset -600, and then -610 once
					// centerOffset -10 is added.
					rulerView.offset =  (rulerView.minValue-value)/rulerView.step*rulerView.scale*10.0F;
					rulerView.centerOffset = (int) -(rulerView.scale / 2.0F);
					rulerView.offset = rulerView.offset + rulerView.centerOffset;

					rulerView.invalidate();
					// The old tick thread is stopped before a new one starts, so only one thread
					// ever drives the ruler.
					if(rulerView.ticker!=null){
						rulerView.ticker.cancelled = true;
						rulerView.ticker = null;
					}
					rulerView.ticker = new RulerView.TickThread(rulerView.handler);
					rulerView.ticker.start();
				}
				break;
				}
			case 10007:
				setKeepScreenOn(false);
				break;
			case 10014:
				{
				if(loadingPopup!=null){
					loadingPopup.dismiss();loadingPopup=null;
				}
				Dimensions ResultBean = (Dimensions) msg.obj;
				//显示成功
				successView = View.inflate(MainActivity.this,
						R.layout.upload_success_view, null);
				successPopup = new PopupWindow(successView,(int) (200*MyApplication.dipScale),ViewGroup.LayoutParams.WRAP_CONTENT,true);
				successPopup.showAtLocation(rootLayout, Gravity.CENTER, 0, 0);
				ImageView success_img = (ImageView)successView.findViewById(R.id.upload_success_img);
				TextView success_tx=(TextView)successView.findViewById(R.id.upload_success_tx);
				String success_text = "";
				// A width of 0 means nothing was selected. Otherwise height and depth are shown as
				// the success and failure counts.
				if(ResultBean.width==0){//没有勾选上传
					success_img.setImageResource(R.drawable.ic_icon_failure);
					success_text = getResources().getString(R.string.no_content_selected);
				} else {
					success_img.setImageResource(R.drawable.ic_tishi);
					success_text = 
							getResources().getString(R.string.success)+" "+ResultBean.height+" "+
									getResources().getString(R.string.failure)+" "+ResultBean.depth;
				}
				success_tx.setText(success_text);
				loadDicomFiles(addressInput.getText().toString(), descInput.getText().toString(), nameInput.getText().toString(), noteInput.getText().toString());

				isSaving = false;
				// The result popup closes itself after about 2 s by posting 10016 back to this
				// handler.
				new Thread(){
					@Override
					public void run() {
						super.run();
						try {
							Thread.sleep(2000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						Message msg = new Message();
						msg.what = 10016;
						handler.sendMessage(msg);
					}
				}.start();
				break;
				}
			case 10015:
				{
				if(loadingPopup!=null){
					loadingPopup.dismiss();loadingPopup=null;
				}
				QueryOptionSet result = (QueryOptionSet) msg.obj;
				boolean pingSuccess = false;
				// A ping counts as successful if the exit code is 0, or if there is any output
				// without "100% packet loss".
				if(result.exitCode==0||(!(result.output.isEmpty())&&result.output.indexOf("100% packet loss")==-1)){
					pingSuccess = true;
				}
				//显示成功
				successView = View.inflate(MainActivity.this,
						R.layout.upload_success_view, null);
				successPopup = new PopupWindow(successView,(int) (200*MyApplication.dipScale),ViewGroup.LayoutParams.WRAP_CONTENT,true);
				successPopup.showAtLocation(rootLayout, Gravity.CENTER, 0, 0);
				ImageView success_img = (ImageView)successView.findViewById(R.id.upload_success_img);
				TextView success_tx=(TextView)successView.findViewById(R.id.upload_success_tx);
				String success_text = "";
				if(pingSuccess){
					success_img.setImageResource(R.drawable.ic_success);
					// show the ping summary after the last "---"
					String pingPrint = result.output;
					// If the output has no "---", lastIndexOf returns -1 and the text shown starts
					// at character 2 of the output.
					int index = pingPrint.lastIndexOf("---");
					success_text = pingPrint.substring(index+3);
				} else {
					success_img.setImageResource(R.drawable.ic_icon_failure);
					success_text = getResources().getString(R.string.ping_failure)+" "+result.host;
				}
				success_tx.setText(success_text);

				// Clearing isDeleting here is what lets the next request through once the ping
				// result is shown.
				isDeleting=false;
				new Thread(){
					@Override
					public void run() {
						super.run();
						try {
							Thread.sleep(2000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						Message msg = new Message();
						msg.what = 10016;
						handler.sendMessage(msg);
					}
				}.start();
				break;
				}
			case 10020:
				{
				if(loadingPopup!=null){
					loadingPopup.dismiss();loadingPopup=null;
				}
				String str = (String) msg.obj;
				Toast.makeText(MainActivity.this, str, Toast.LENGTH_SHORT).show();
				break;
				}
			case 10016:
				if(successPopup!=null){
					successPopup.dismiss();successPopup=null;
				}
				break;
			case 10018:
				if(loadingPopup!=null){
					loadingPopup.dismiss();loadingPopup=null;
				}
				// The file list has been reloaded in the background, so the adapter is told to
				// redraw.
				fileAdapter.notifyDataSetChanged();
				break;
			case 10019:
				if(loadingPopup!=null){
					loadingPopup.dismiss();loadingPopup=null;
				}
				break;
			}

		}

	};
	public List<String> addressHistory = new ArrayList<>();
	public ArrayList<SessionState> frameHistory = new ArrayList<>();
	public int selectedIndex = 0;
	public boolean playing = false;
	public List<RecordEntry> recordEntries = new ArrayList<>();
	public List<FileEntry> fileEntries = new ArrayList<>();
	public boolean firstLoad = true;
	public int queryOffset = 0;
	public int queryTotal = 0;
	public boolean isDeleting = false;
	public boolean isSaving = false;
	public TimeoutThread timeoutThread = null;

	static {
		// Loaded once when the class is initialised. If the library is missing, an
		// UnsatisfiedLinkError is thrown before the activity can be used.
		System.loadLibrary("vessel_flow");
	}

	public static void refreshDataLabels(MainActivity activity, RequestContext configData) {
		BData mWrapper = (BData)configData.attributes.get("b_data");
		// Labels stay unchanged when the frame has no B data or the B data is disabled.
		if(mWrapper!=null && mWrapper.enabled){
			activity.depthValueLabel.setText("" + mWrapper.depth);
			activity.gainValueLabel.setText("" + mWrapper.gain);
			activity.depthLabelText.setText("" + DeviceSettings.getFocus());
			boolean harmonicEnabled = mWrapper.harmonic;
			activity.harmonicLabel.setText(harmonicEnabled?"ON":"OFF");
		}
	}

	public static void applyItem(MainActivity activity, SessionState image, int mode, int position, int count, boolean isOpen) {
		ScanController lastOne = activity.measureController;

		RequestContext config = image.config;

		BData bData = (BData)config.attributes.get("b_data");

		FrameData2 colorData = (FrameData2)config.attributes.get("color_data");
		PowerData powerData = (PowerData)config.attributes.get("power_data");
		ConfigData pwData = (ConfigData)config.attributes.get("pw_data");

		ExtendedConfig newConfig = null;
		int highRange = 0;

		// Order matters here: live mode and snapshots take priority, then a mode change, then pw,
		// color, power, and plain B data last.
		if(DeviceSettings.liveMode)
		{
			activity.measureController = WrapperMode.getInstance(activity,null);
		}else if(config instanceof SnapshotFrame){
			activity.measureController = DopplerViewer.getInstance(activity,false,false);

		} else if(DeviceSettings.modeChanged){
			// On a mode change, color data wins over power data, and pwData is cleared whenever
			// either one is present. The pw part only reaches the combined config when this frame
			// has neither color nor power data.
			if(pwData!=null)//切换至频谱
			{
				AudioPlayer audioPlayer = AudioPlayer.instance;
				if(!isOpen){
					audioPlayer.reset();
				}
				audioPlayer.isEnable = isOpen;
				AudioPlayer.instance.onPacket(config);
			}
			if(colorData!=null)//切换至彩像
			{
				activity.colorData = colorData;activity.powerData = null;pwData = null;
			}
			else if(powerData!=null)//切换至能像
			{
				activity.powerData = powerData;activity.colorData = null;pwData = null;
			}
			// combine the cached color or power data and the pw data into one config
			newConfig = new ExtendedConfig(config);
			if(activity.colorData !=null){newConfig.colorData = activity.colorData;}
			else if(activity.powerData !=null){newConfig.powerData = activity.powerData;}
			if(pwData !=null){newConfig.pwData = pwData;}
			activity.measureController = ColorDopplerViewer.getInstance(activity,false,false);
		}
		else if(pwData!=null)
		{
			AudioPlayer audioPlayer = AudioPlayer.instance;
			if(!isOpen){
				audioPlayer.reset();
			}
			audioPlayer.isEnable = isOpen;
			AudioPlayer.instance.onPacket(config);
			activity.measureController = pwData.extended ? PwViewer.getInstance(activity,false,false) : PwExViewer.getInstance(activity,false,false);
		}
		else if(colorData!=null)
		{
			if(!colorData.extended){
				activity.measureController = ColorViewer.getInstance(activity,false,false);
				if(DeviceSettings.cacheColorData){
					activity.colorData = colorData;activity.powerData = null;
				}
			}else{
				activity.measureController = ColorExViewer.getInstance(activity,false,false);
			}
		}
		else if(powerData==null)
		{
			activity.measureController = bData.enabled ? GeneralEnhanceViewer.getInstance(activity,false,false) : GeneralViewer.getInstance(activity,false,false);
		}
		else if(!powerData.extended)
		{
			activity.measureController = ColorViewer.getInstance(activity,false,false);
			if(DeviceSettings.cacheColorData){
				activity.powerData = powerData;activity.colorData = null;
			}
		}
		else
		{
			activity.measureController = ColorExViewer.getInstance(activity,false,false);
		}

		ScanController measureController = activity.measureController;
		if(measureController!=null){
			ScanController.attachView(activity.rootLayout,measureController);
			if(DeviceSettings.modeChanged){
				// The combined config replaces image.config before applyConfig, so the viewer only
				// ever sees the merged data.
				if(newConfig!=null){
					image.config = newConfig;
				}
			}
			activity.measureController.applyConfig(image);
			activity.measureController.setHandler(activity.handler);

			//设置封面文字
			activity.measureController.onSettingsChanged(image.settings);

			activity.measureController.updateDepth(position,count);
			activity.measureController.setMode(mode);
			//控制面板
			if(activity.measureController.hasColorMap()){
				activity.contentPanel.setVisibility(View.GONE);
				activity.bottomNullView.setVisibility(View.VISIBLE);
			}else{
				activity.contentPanel.setVisibility(View.VISIBLE);
				activity.bottomNullView.setVisibility(View.GONE);
			}
		}
		if(activity.showOutputIndices){
			if(currentImage!=null){
				// The indices are read from the static currentImage, not from the image being
				// applied, so they can describe a different frame.
				BData dCtrl = (BData) currentImage.config.attributes.get("b_data");
				if(dCtrl!=null){
					DeviceSettings.Mode currentMode = DeviceSettings.getMode();
					boolean harmonic = dCtrl.harmonic;
					float attr = dCtrl.attr;
					boolean enabled = dCtrl.enabled;
					// The index values are picked from a fixed table. High range applies when the
					// device reports it or when attr lies strictly between 5 and 15. PW gives MI
					// 0.6, or 0.3 in high range. Color and PDI give MI 0.9, or 0.7 in high range,
					// with TIS 1.0. Any other mode gives MI 0.6, or 0.7 in high range. With
					// harmonic on it gives 0.7, or 0.9 plus TIS 0.2 in high range. TIS is 0.1
					// otherwise.
					if(DeviceSettings.isHighRange()||(attr>5.0F&&attr<15.0F)){
						highRange = 1;
					}
					float mi = 0.6F;float tis = 0.1F;
					if(currentMode==DeviceSettings.Mode.PW){
						if(highRange!=0){
							mi = 0.3F;
						}
					}else if(currentMode!=DeviceSettings.Mode.Color&&currentMode!=DeviceSettings.Mode.PDI){
						if(highRange!=0){
							mi = 0.7F;
						}
						if(enabled && harmonic){
							mi = highRange!=0 ?0.9F:0.7F;
							if(highRange!=0){
								tis = 0.2F;
							}
						}

					}else{
						mi = highRange!=0 ?0.7F:0.9F;
						tis = 1.0F;
					}
					String text = activity.getResources().getString(R.string.mi) + mi + "  " + activity.getResources().getString(R.string.tis) + tis;
					activity.frameLabel.setText(text);
				}
			}else{
				activity.frameLabel.setText("");
			}
		}else{
			activity.frameLabel.setText("");
		}

		//更新检查时间
		Date date = config.timestamp;
		if(date!=null){
			SimpleDateFormat simpleDate = new SimpleDateFormat("yy-MM-dd hh:mm");
			activity.dateText.setText(simpleDate.format(date));
		}

		// When the frame needs a different viewer, the history is cleared and the controls are
		// rebuilt. Indices kept from the old history are no longer valid after this.
		if(lastOne!=activity.measureController){
			activity.frameHistory.clear();
			activity.updateControlStates();
			activity.turntable.invalidate();
		}
	}

	// shows the information bar and (re)starts the timer that hides it again
	public static void showInformationBriefly(MainActivity activity, boolean skip) {
		if(!skip){
			activity.setInformationVisible(true);
			Thread thread = activity.hideInfoTimer;
			// If a hide timer is still running, its counter is reset to extend the current display
			// rather than starting a second thread.
			if(thread!=null && thread.isAlive()){
				activity.hideInfoTimer.elapsedTicks = 0;
			}else{
				(activity.hideInfoTimer = activity.new HideInfoTimer()).start();
			}
		}
	}

	public class SessionListener extends SessionCallback {
		public SessionListener() {
		}
	}

	public class HideInfoTimer extends Thread{
		public int elapsedTicks;
		public boolean running = true;

		public HideInfoTimer() {
		}

		@Override
		public void run() {
			// The counter passes 3 on the fourth 500 ms tick, so the bar hides about 2 s after the
			// last reset.
			while(running)
			{
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				elapsedTicks++;if(elapsedTicks>3)
				{
					handler.post(new Runnable() {
						@Override
						public void run() {
							setInformationVisible(false);
						}
					});
					running = false;
				}
			}
		}		
	}

	public class TimeoutThread extends Thread {
		public boolean running  = true;
		@Override
		public void run() {
			int elapsedTicks = 0;
			boolean stillRunning;
			// stillRunning holds running as it was on the last check. The screen-off message is
			// sent only after the full 900 one-second ticks, about 15 minutes, unless running was
			// cleared first.
			while((stillRunning = running) && elapsedTicks<900){
				try{
					Thread.sleep(1000);
				}catch(Exception e){
					e.printStackTrace();
				}
				++elapsedTicks;
			}
			if(stillRunning){
				Message message = new Message();
				message.what = 10007;
				handler.sendMessage(message);
			}
		}
	}
}
