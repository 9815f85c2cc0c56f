/*
 * Records a series of rendered frames as an H.264 MP4 and files it into the device gallery and the
 * app database. An EncodeTask runs the encoder on its background thread, but each frame is drawn
 * on the UI thread. convertFrame calls publishProgress, onProgressUpdate renders that history
 * entry into a single-slot FrameBuffer, and convertFrame waits until the slot is filled. After
 * encoding, onPostExecute moves the temporary file into the gallery, inserts a save_data row with
 * a thumbnail, and gives the screen back through endRecording.
 */
package app.ui.kus;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.valdavan.uimage.R;
import com.valdavan.wirelesskus.MainActivity;

import app.ui.kus.storage.db.DatabaseHolder;
import app.dicom.query.BitmapUtils;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

/**
 * The task reads activityHolder, so it must be set before a task is started.
 */
public class VideoRecorder {

	// 共用的實例
	public static VideoRecorder instance;

	// ActivityHolder
	public MainActivity.ActivityHolder activityHolder;

	/**
	 * Used in finally blocks after the streams were already closed once, so the second close is
	 * usually redundant; null is skipped for streams that never opened.
	 */
	private static void closeQuietly(Closeable closeable) {
		if (closeable == null) {
			return;
		}
		try {
			closeable.close();
		} catch (IOException e) {
		}
	}

	// EncodeTask 編碼進度管理
	public class EncodeTask extends AsyncTask<Void, Integer, Void> {

		//
		// 影片編碼
		//

		public MediaCodec encoder;
		/**
		 * Created in runEncoder; it is started only when the encoder reports its output format,
		 * and muxerStarted records that.
		 */
		public MediaMuxer muxer;
		public Context context;
		/**
		 * Track returned by addTrack on the format change; every writeSampleData call uses it.
		 */
		public int trackIndex;
		public boolean muxerStarted;
		/**
		 * Frames per second; it sets both KEY_FRAME_RATE and the presentation-time step in
		 * feedEncoder.
		 */
		public int frameRate = 10;
		public int frameCount, totalFrames;
		/**
		 * All three start at -1; width and height must be set before execute, and doInBackground
		 * derives bitrate from them.
		 */
		public int width = -1, height = -1, bitrate = -1;
		public File encodeFile = null;
		/**
		 * Set by doInBackground; onPostExecute deletes the output and reports failure when it is
		 * true.
		 */
		public boolean encodeFailed = false;

		/**
		 * One-frame slot shared by the UI thread (producer) and the encoder thread (consumer); a
		 * null frame means the slot is empty. Callers lock the instance itself for wait/notifyAll.
		 */
		public class FrameBuffer {

			public Bitmap frame = null;

			public synchronized boolean hasFrame() {
				return (frame != null);
			}
		}

		public FrameBuffer buffer;

		/**
		 * Y, U and V values for grey pixels (R == G == B), filled on the first convertFrame call
		 * and then reused for every later frame.
		 */
		public int[] lutY = new int[256];
		public int[] lutU = new int[256];
		public int[] lutV = new int[256];
		public boolean lutReady = false;
		public File outputFile;

		/**
		 * Uses the first encoder that lists AVC and a planar or semi-planar input format,
		 * configures it, and feeds all frames. It returns false only when no AVC encoder exists;
		 * the finally block releases codec and muxer on every path.
		 */
		@SuppressLint("InlinedApi")
		public boolean runEncoder() throws IOException {

			try {
				MediaCodecInfo codecInfo = null;
				// Default kept if reading the capabilities throws below.
				int colorFormat = MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar;

				// 取得裝置上全部的 codec
				int numCodecs = MediaCodecList.getCodecCount();

				// 尋找 AVC codec
				for (int i = 0; i < numCodecs && codecInfo == null; i++) {

					MediaCodecInfo info = MediaCodecList.getCodecInfoAt(i);

					if (!info.isEncoder()) {
						continue;
					}

					boolean supportsCodec = false;
					for (String type : info.getSupportedTypes()) {

						if (type.equalsIgnoreCase(MediaFormat.MIMETYPE_VIDEO_AVC)) {
							supportsCodec = true;
							break;
						}
					}

					if (!supportsCodec) {
						continue;
					}

					// Setting codecInfo ends the outer loop, so the first matching encoder in list
					// order wins.
					codecInfo = info;
				}

				// 搜尋不到 codec
				if (codecInfo == null) {
					return false;
				}

				try {

					// 找出支援的格式
					MediaCodecInfo.CodecCapabilities caps = codecInfo.getCapabilitiesForType(MediaFormat.MIMETYPE_VIDEO_AVC);

					// 沒有支援的格式時為 0
					colorFormat = 0;
					// Takes the first planar or semi-planar entry; if neither is listed,
					// colorFormat stays 0 and convertFrame writes no chroma, because its switch
					// has no case for 0.
					for (int i = 0; i < caps.colorFormats.length; i++) {

						int format = caps.colorFormats[i];

						if (format == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar || format == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar) {

							colorFormat = format;
							break;
						}
					}

				} catch (Exception e) {
					// 取不到時沿用 SemiPlanar
				}

				// Bitrate is width*height*2, for example 640x480 gives 614400 bits per second.
				MediaFormat format = MediaFormat.createVideoFormat("video/avc", width, height);

				format.setInteger(MediaFormat.KEY_COLOR_FORMAT, colorFormat);
				format.setInteger(MediaFormat.KEY_BIT_RATE, bitrate);
				format.setInteger(MediaFormat.KEY_FRAME_RATE, frameRate);
				// A key frame every 10 seconds, which at 10 fps is one per 100 frames.
				format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 10);

				encoder = MediaCodec.createByCodecName(codecInfo.getName());
				encoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
				encoder.start();

				// 建立 muxer
				String outputPath = encodeFile.getAbsolutePath();

				try {
					// On failure muxer stays null; encoding still runs, and drainEncoder then
					// throws on the format change, which runEncoder does not catch.
					muxer = new MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
				} catch (IOException ioe) {
					ioe.printStackTrace();
				}

				// 開始編碼
				feedEncoder(encoder, colorFormat);

				// feedEncoder returns only after the end-of-stream drain.
				return true;

			} finally {

				// 清除資源
				if (encoder != null) {

					encoder.stop();
					encoder.release();
				}

				if (muxer != null) {

					// A muxer that never received a track must not be stopped, only released.
					if (muxerStarted) {
						muxer.stop();
					}
					muxer.release();
				}
			}
		}

		/**
		 * Loops once per input buffer: frames 0 to totalFrames-1 are converted and queued, then
		 * one empty buffer carries the end-of-stream flag. Output is drained after every queue so
		 * that input buffers are freed.
		 */
		@SuppressLint("InlinedApi")
		public final boolean feedEncoder(MediaCodec encoder, int colorFormat) {

			ByteBuffer[] inputBuffers = encoder.getInputBuffers();

			boolean encoding = true;
			int frameIndex = 0;

			MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
			// YUV 4:2:0 uses 1.5 bytes per pixel, so 640x480 needs 460800 bytes; the same array is
			// reused for every frame.
			int frameSize = width * height * 3 / 2;
			byte[] roughFrame = new byte[frameSize];

			while (encoding) {

				// 10 ms timeout; when no buffer is free the loop retries without advancing
				// frameIndex.
				int inputBufferIndex = encoder.dequeueInputBuffer(10000);

				if (inputBufferIndex < 0) {
					continue;
				}

				// Microseconds: at 10 fps frame 3 is stamped 300132, so frames step by 100000.
				long presentResult = 1000000L * frameIndex / frameRate + 132;

				// Reached after totalFrames frames; the drain then runs until the encoder outputs
				// its end-of-stream buffer.
				if (frameIndex >= totalFrames) {

					encoder.queueInputBuffer(inputBufferIndex, 0, 0, presentResult, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
					drainEncoder(true, info);

					encoding = false;

				} else {

					try {
						// A failed conversion still queues a frame, all bytes zero, so the frame
						// count and timing do not shift.
						convertFrame(frameIndex, colorFormat, roughFrame);
					} catch (Exception e) {

						e.printStackTrace();

						// 出錯時填入 0
						Arrays.fill(roughFrame, (byte) 0);
					}

					ByteBuffer inputBuffer = inputBuffers[inputBufferIndex];
					inputBuffer.clear();

					// The whole array is put, so the codec's input buffer must hold at least
					// frameSize bytes.
					inputBuffer.put(roughFrame);
					encoder.queueInputBuffer(inputBufferIndex, 0, roughFrame.length, presentResult, 0);
					drainEncoder(false, info);
				}

				frameIndex++;
			}

			return true;
		}

		/**
		 * Moves finished output buffers into the muxer. Without endOfStream it returns as soon as
		 * the encoder has nothing ready; with it, it keeps polling until a buffer flagged
		 * end-of-stream is released.
		 */
		public final void drainEncoder(boolean endOfStream, MediaCodec.BufferInfo bufferInfo) {

			if (endOfStream) {

				try {
					encoder.signalEndOfInputStream();
				} catch (Exception e) {
				}
			}

			ByteBuffer[] encoderOutputBuffers = encoder.getOutputBuffers();

			while (true) {

				// 取出編碼後的資料
				int encoderStatus = encoder.dequeueOutputBuffer(bufferInfo, 10000);

				// Mid-stream the drain stops here so the caller can queue the next frame.
				if (encoderStatus == MediaCodec.INFO_TRY_AGAIN_LATER) {

					if (endOfStream) {
						continue;
					} else {
						break;
					}

				} else if (encoderStatus == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {

					encoderOutputBuffers = encoder.getOutputBuffers();

				} else if (encoderStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {

					// The muxer supports one track set before start, so a second format change
					// aborts encoding.
					if (muxerStarted) {
						throw new RuntimeException("format changed twice");
					}

					MediaFormat newOutputFormat = encoder.getOutputFormat();

					trackIndex = muxer.addTrack(newOutputFormat);
					muxer.start();
					muxerStarted = true;

				} else if (encoderStatus < 0) {

					// 忽略其他狀態

				} else {

					ByteBuffer encodedData = encoderOutputBuffers[encoderStatus];

					if (encodedData == null) {
						throw new RuntimeException("encoderOutputBuffer " + encoderStatus + " was null");
					}

					// Codec-config data reaches the muxer through the format given to addTrack, so
					// such buffers are released unwritten.
					if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
						bufferInfo.size = 0;
					}

					if (bufferInfo.size != 0) {

						if (!muxerStarted) {
							throw new RuntimeException("muxer hasn't started");
						}

						encodedData.position(bufferInfo.offset);
						encodedData.limit(bufferInfo.offset + bufferInfo.size);

						try {
							muxer.writeSampleData(trackIndex, encodedData, bufferInfo);
						} catch (Exception e) {
							Log.i("INFO", "Too many frames");
						}
					}

					encoder.releaseOutputBuffer(encoderStatus, false);

					// Only this flag ends an end-of-stream drain; a TRY_AGAIN_LATER status keeps
					// it polling.
					if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
						break;
					}
				}
			}
		}

		/**
		 * Blocks until the UI thread supplies the frame, then writes Y for every pixel and chroma
		 * from even rows and columns into roughFrame in the layout colorFormat names.
		 */
		@SuppressWarnings("deprecation")
		public final void convertFrame(int frameIndex, int colorFormat, byte[] roughFrame) {

			// publishProgress runs onProgressUpdate on the UI thread, and that is where this
			// index's frame is rendered and placed in the buffer.
			publishProgress(frameIndex);

			Bitmap frame = null;
			boolean getFrame = false;

			while (!getFrame) {
				try {
					// Taking the frame empties the slot; notifyAll wakes the producer waiting to
					// place the next one.
					synchronized (buffer) {
						if (buffer.hasFrame()) {
							frame = buffer.frame;
							buffer.frame = null;
							buffer.notifyAll();
							getFrame = true;
						} else {
							buffer.wait();
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
					break;
				}
			}

			// 產生給 y、u、v 用的 LUT
			if (!lutReady) {
				int Y, U, V, yTemp, uTemp, vTemp;
				for (int i = 0; i < 256; i++) {

					// Integer BT.601 studio-range formulas. For grey i = 255: (255*220+128)>>8 =
					// 219, plus 16 gives Y = 235; the U and V coefficients each sum to 0, so U = V
					// = 128 for every grey level.
					Y = (i * 66 + i * 129 + i * 25 + 128 >> 8) + 16;
					U = (-i * 38 - i * 74 + i * 112 + 128 >> 8) + 128;
					V = (i * 112 - i * 94 - i * 18 + 128 >> 8) + 128;

					yTemp = (Y < 0) ? 0 : ((Y > 255) ? 255 : Y);
					uTemp = (U < 0) ? 0 : ((U > 255) ? 255 : U);
					vTemp = (V < 0) ? 0 : ((V > 255) ? 255 : V);

					lutY[i] = yTemp;
					lutU[i] = uTemp;
					lutV[i] = vTemp;
				}

				lutReady = true;
			}

			// The bitmap is read at its own size, but the loops below index by width and height,
			// so onProgressUpdate scales it to exactly those dimensions.
			int[] pixelsInt = new int[frame.getWidth() * frame.getHeight()];
			frame.getPixels(pixelsInt, 0, frame.getWidth(), 0, 0, frame.getWidth(), frame.getHeight());

			switch (colorFormat) {

			// Semi-planar: a full Y plane, then interleaved U,V byte pairs, one pair per 2x2 block
			// taken from its top-left pixel.
			case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar:
				int yIndex = 0;
				// The chroma area starts right after the Y plane, at width*height.
				int uvIndex = width * height;
				int R, G, B, Y, U, V;
				int index = 0;

				int pixelsInt32;
				int yTemp, uTemp, vTemp;
				boolean grey;

				for (int j = 0; j < height; j++) {
					for (int i = 0; i < width; i++) {

						// 取出 pixel 的 R、G、B (0~255)
						pixelsInt32 = pixelsInt[index++];

						R = (pixelsInt32 & 0x00ff0000) >> 16;
						G = (pixelsInt32 & 0x0000ff00) >> 8;
						B = (pixelsInt32 & 0x000000ff) >> 0;

						// 確認此 pixel 顏色是否 gray color
						grey = (R == G && G == B);

						// y
						if (grey) {
							yTemp = lutY[R];
						} else {
							Y = (R * 66 + G * 129 + B * 25 + 128 >> 8) + 16;
							Y = (Y < 0) ? 0 : ((Y > 255) ? 255 : Y);

							yTemp = Y;
						}

						roughFrame[yIndex++] = (byte) yTemp;

						// uv
						if (i % 2 == 0 && j % 2 == 0) {
							if (grey) {
								uTemp = lutU[R];
								vTemp = lutV[R];
							} else {
								U = (-R * 38 - G * 74 + B * 112 + 128 >> 8) + 128;
								V = (R * 112 - G * 94 - B * 18 + 128 >> 8) + 128;

								uTemp = (U < 0) ? 0 : ((U > 255) ? 255 : U);
								vTemp = (V < 0) ? 0 : ((V > 255) ? 255 : V);
							}

							roughFrame[uvIndex++] = (byte) uTemp;
							roughFrame[uvIndex++] = (byte) vTemp;
						}
					}
				}
				break;

			case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar:

				// planar YUV：Y 平面之後依序是 U 平面與 V 平面，
				// U、V 平面各為 Y 平面的四分之一大小

				yIndex = 0;
				// Planar: Y plane, then a U plane and a V plane of width*height/4 bytes each; for
				// 4x4 these start at 16 and 20.
				int uIndex = width * height;
				int vIndex = width * height + (width * height / 4);
				index = 0;

				for (int j = 0; j < height; j++) {
					for (int i = 0; i < width; i++) {

						// 取出 pixel 的 R、G、B (0~255)
						pixelsInt32 = pixelsInt[index++];

						R = (pixelsInt32 & 0xff0000) >> 16;
						G = (pixelsInt32 & 0xff00) >> 8;
						B = (pixelsInt32 & 0xff) >> 0;

						// 確認此 pixel 顏色是否 gray color
						grey = (R == G && G == B);

						// y
						if (grey) {
							yTemp = lutY[R];
						} else {
							Y = (R * 66 + G * 129 + B * 25 + 128 >> 8) + 16;
							Y = (Y < 0) ? 0 : ((Y > 255) ? 255 : Y);

							yTemp = Y;
						}

						roughFrame[yIndex++] = (byte) yTemp;

						// Even rows at even columns write U only.
						if (i % 2 == 0 && j % 2 == 0) {
							if (grey) {
								uTemp = lutU[R];
							} else {
								U = (-R * 38 - G * 74 + B * 112 + 128 >> 8) + 128;
								uTemp = (U < 0) ? 0 : ((U > 255) ? 255 : U);
							}

							roughFrame[uIndex++] = (byte) uTemp;
						}

						else if (i % 2 == 0) {
							// Odd rows at even columns write V, so each plane gets width/2 samples
							// from every second row.
							if (grey) {
								vTemp = lutV[R];
							} else {
								V = (R * 112 - G * 94 - B * 18 + 128 >> 8) + 128;
								vTemp = (V < 0) ? 0 : ((V > 255) ? 255 : V);
							}

							roughFrame[vIndex++] = (byte) vTemp;
						}

					}
				}
				break;
			}
		}

		//
		// 執行緒
		//

		@Override
		public void onPreExecute() {

			// 取得存檔位置
			File file = context.getExternalFilesDir(null);
			// The temporary MP4 goes under the app's external files directory and is moved to the
			// gallery in onPostExecute.
			File outputDirectory = new File(file, "WirelessKUS");

			if (!outputDirectory.exists()) {
				outputDirectory.mkdir();
			}

			// 產生路徑
			String fileName = System.currentTimeMillis() + ".mp4";

			// Named by the current millisecond time, so consecutive recordings get different
			// names.
			outputFile = new File(outputDirectory, fileName);
			try {
				outputFile.createNewFile();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public Void doInBackground(Void... params) {
			// With no frames nothing is encoded and encodeFailed stays false.
			if (frameCount > 0) {
				totalFrames = frameCount;
				encodeFile = outputFile;
				bitrate = width * height * 2;

				try {
					encodeFailed = !runEncoder();
				} catch (Exception e) {
					e.printStackTrace();
					encodeFailed = true;
				}
			}
			return null;
		}

		@Override
		public void onProgressUpdate(Integer... values) {

			MainActivity.ActivityHolder holder = activityHolder;
			// The index sent by convertFrame; it is zero-based.
			int frameIndex = values[0];
			MainActivity activity = holder.activity;

			// 產生要編碼的畫面
			Bitmap result = null;
			// For an index outside the history, result stays null and a null frame is put in the
			// slot.
			if ((0 <= frameIndex) && (frameIndex < activity.frameHistory.size())) {
				int size = activity.frameHistory.size();
				SessionState recordFrame = activity.frameHistory.get(frameIndex);
				// Made one-based for the label: index 4 of 10 frames shows 5*100/10 = 50%.
				frameIndex++;
				MainActivity.renderFrame(activity, recordFrame, 1, frameIndex, activity.frameHistory.size(), false);

				Bitmap rendered = BitmapUtils.copyBitmap(MainActivity.currentBitmap);
				// Stretches the bitmap copied after renderFrame to the encoder's width and height,
				// which convertFrame relies on.
				Matrix matrix = new Matrix();
				matrix.setScale((float) width / MainActivity.currentBitmap.getWidth(),
						(float) height / MainActivity.currentBitmap.getHeight());
				result = Bitmap.createBitmap(rendered, 0, 0, MainActivity.currentBitmap.getWidth(),
						MainActivity.currentBitmap.getHeight(), matrix, false);

				activity.frameCountLabel.setVisibility(View.VISIBLE);
				activity.loadingBar.setVisibility(View.VISIBLE);
				activity.frameCountLabel.setText("" + frameIndex * 100 / size + "%");
			}

			// 塞圖
			boolean sentData = false;
			// Waits until convertFrame has taken the previous frame, because the slot holds only
			// one.
			while (!sentData) {

				try {

					synchronized (buffer) {

						if (!buffer.hasFrame()) {
							buffer.frame = result;
							buffer.notifyAll();
							sentData = true;
						} else {
							buffer.wait();
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
					break;
				}

			}
		}

		@Override
		public void onPostExecute(Void result) {

			// Without a holder, no file is moved and no record is written.
			MainActivity.ActivityHolder holder = activityHolder;

			// 沒有 ActivityHolder 時直接結束
			if (holder == null) {
				return;
			}

			// 影片檔案路徑
			String path = outputFile.getPath();

			// 時間
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

			// 影片檔案名稱
			String currentTime = "";
			// Display name is the time stamp plus the current patient's name when one is set.
			if (MainActivity.currentPatient != null) {
				currentTime = simpleDateFormat.format(System.currentTimeMillis()) +
						"_" + MainActivity.currentPatient.name;
			} else {
				currentTime = simpleDateFormat.format(System.currentTimeMillis());
			}
			String videoFilename = currentTime + ".mp4";

			MainActivity activity = holder.activity;

			// Failure deletes the temporary file and reports failure without writing a database
			// row.
			if (encodeFailed) {
				outputFile.delete();
				endRecording(activity, false);
				return;
			}

			// 將影片存到相簿
			String savedPath;
			boolean copied = true;
			// Before M, the file is copied into the album directory and scanned. From M on, it is
			// inserted into MediaStore. In both branches the temporary file is deleted once copied,
			// and savedPath stays null if the target could not be created or written.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
				File file;
				if (!TextUtils.isEmpty(path) && (file = new File(path)).exists()) {
					BitmapUtils.prepareDirectory();
					File albumDirectory = new File(BitmapUtils.basePath,
							activity.getResources().getString(R.string.app_name));
					File destinationFile = new File(albumDirectory, file.getName());
					// When source and destination are the same file, the copy is skipped and
					// copied stays true.
					if (!file.getAbsolutePath().equals(destinationFile.getAbsolutePath())) {
						InputStream inputStream = null;
						FileOutputStream outputStream = null;
						try {
							inputStream = new FileInputStream(file);
							outputStream = new FileOutputStream(destinationFile);
							byte[] data = new byte[1024];
							int read;
							// read returns -1 only at the end of the stream.
							while ((read = inputStream.read(data)) >= 0) {
								outputStream.write(data, 0, read);
							}
							inputStream.close();
							outputStream.close();
						} catch (IOException e) {
							e.printStackTrace();
							copied = false;
						} finally {
							closeQuietly(inputStream);
							closeQuietly(outputStream);
						}
					}
					if (copied) {
						MediaScannerConnection.scanFile(activity, new String[] { destinationFile.getPath() }, null, null);
						savedPath = destinationFile.getPath();
					} else {
						savedPath = null;
					}
				} else {
					savedPath = null;
				}
				if (copied) {
					new File(path).delete();
				}
			} else {
				// From M on, only the display name is set; the resolver creates the entry and the
				// bytes are streamed into it.
				ContentValues videoValues = new ContentValues();
				videoValues.put("_display_name", videoFilename);
				Uri uri = activity.getApplicationContext().getContentResolver()
						.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, videoValues);
				// A null Uri means the insert failed, and the temporary file is kept.
				if (uri == null) {
					savedPath = null;
				} else {
					OutputStream outputStream = null;
					InputStream inputStream = null;
					try {
						outputStream = activity.getApplicationContext().getContentResolver()
								.openOutputStream(uri);
						File file = new File(path);
						inputStream = new FileInputStream(file);
						byte[] data = new byte[1024];
						int read;
						while ((read = inputStream.read(data)) != -1) {
							outputStream.write(data, 0, read);
						}
						outputStream.flush();
						outputStream.close();
						inputStream.close();
					} catch (FileNotFoundException e) {
						e.printStackTrace();
						copied = false;
					} catch (IOException e) {
						e.printStackTrace();
						copied = false;
					} finally {
						closeQuietly(outputStream);
						closeQuietly(inputStream);
					}
					// On a failed copy the empty MediaStore entry is removed so no broken video
					// stays listed.
					if (copied) {
						new File(path).delete();
						savedPath = uri.toString();
					} else {
						activity.getApplicationContext().getContentResolver().delete(uri, null, null);
						savedPath = null;
					}
				}
			}

			// 計算年齡
			ExamRecord patient = MainActivity.currentPatient;
			// Reads MainActivity.currentPatient without a null check, unlike the filename code
			// above.
			String code = patient.code;
			String name = patient.name;
			// The value stored as sex is the record's count field.
			int sex = patient.count;
			Date startTime = patient.startTime;
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(startTime);
			int startYear = calendar.get(Calendar.YEAR);
			calendar.setTime(new Date());
			// Subtracts calendar years only, so month and day do not count.
			int age = calendar.get(Calendar.YEAR) - startYear;

			String time = "" + System.currentTimeMillis();

			// 縮圖
			Bitmap bitmap = BitmapUtils.copyBitmap(MainActivity.currentBitmap);
			int bitmapWidth = bitmap.getWidth();
			int bitmapHeight = bitmap.getHeight();
			Matrix matrix = new Matrix();
			// Thumbnail at one fifth size, for example 1000x800 becomes 200x160, stored as Base64
			// text.
			matrix.postScale(0.2F, 0.2F);
			String imageBase64 = BitmapUtils.toBase64(
					Bitmap.createBitmap(bitmap, 0, 0, bitmapWidth, bitmapHeight, matrix, false));

			// 存入 DB
			SQLiteDatabase db = DatabaseHolder.getInstance(null).helper.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("id", code);
			values.put("name", name);
			values.put("sex", sex);
			values.put("age", age);
			values.put("file_path", savedPath);
			values.put("time", time);
			values.put("login_type", 101);
			values.put("image_base64", imageBase64);
			db.insert("save_data", null, values);
			db.close();

			// 重置狀態
			endRecording(activity, savedPath != null);

			// 更新相簿
			activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + path)));
		}

		/** Gives the screen back from the recording (cine again) and tells whether the video was saved. */
		private void endRecording(MainActivity activity, boolean saved) {
			activity.measureController.setMode(0);
			// Restores the frame counter to the current history position, one-based.
			activity.measureController.setFrameCount(activity.currentFrameIndex + 1, activity.frameHistory.size());
			activity.capturedImageView.setVisibility(View.INVISIBLE);
			activity.imageShown = false;
			activity.updateControlStates();

			activity.loadingBar.setVisibility(View.INVISIBLE);
			activity.frameCountLabel.setVisibility(View.INVISIBLE);
			Toast toast = Toast.makeText(activity, activity.getString(saved ? R.string.success_complete : R.string.failure), Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();

			activity.updateControlStates();
		}
	}

}
