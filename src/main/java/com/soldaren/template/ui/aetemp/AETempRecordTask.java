/*
 * Renders an AE template into a video file on its own thread and reports the outcome to an
 * OnRecordListener on the main thread. start() decrypts the template JSON to a temporary file and
 * loads it asynchronously; the real thread starts only in the load callback, so run() sees the
 * loaded drawables. run() applies the font, the image and the text replacements to the first
 * drawable, then stacks an optional background video, the drawable, an optional colour/mask pair
 * and optional music, and starts the export. The setters must be called before start(), because
 * run() reads their fields. The cancelled flag is checked between steps and inside the render
 * callbacks.
 */
package com.soldaren.template.ui.aetemp;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import com.lansosdk.LanSongAe.LSOAeDrawable;
import com.lansosdk.LanSongAe.LSOLoadAeJsons;
import com.lansosdk.box.OnAERenderCompletedListener;
import com.lansosdk.box.OnAERenderErrorListener;
import com.lansosdk.box.OnAERenderProgressListener;
import com.lansosdk.videoeditor.AECompositionExecute;
import com.soldaren.common.AppExecutors;
import com.soldaren.common.BaseApplicatoin;
import com.soldaren.common.log.DDLog;
import com.soldaren.common.utils.BitmapUtil;
import com.soldaren.common.utils.FileUtil;
import com.soldaren.common.utils.StringUtil;
import com.soldaren.template.App;
import com.soldaren.template.model.AEConfigData;

import java.io.File;
import java.io.IOException;

public class AETempRecordTask extends Thread {
	private static final String TAG = "AETempRecordTask";
	/**
	 * Fixed temporary path, deleted before the decrypted JSON is written and again at the start of
	 * run().
	 */
	private static final String aeJsonTempPath = App.getConfig().config().getAEJsonTempDir() + "ae_json_data.tmp";
	private boolean cancelled;
	private File sourceFile;
	private File destFile;
	private File musicFile;
	private File bgVideoFile;
	private File mvColorFile;
	private File mvMaskFile;
	private File fontFile;
	private LSOAeDrawable[] drawables;
	private OnRecordListener recordListener;
	private AECompositionExecute compositionExecute;
	/**
	 * A null dest becomes an empty path, and all spaces are removed, so "my out.mp4" becomes
	 * "myout.mp4".
	 */
	public AETempRecordTask(File sourceFile, String dest) {
		if (dest == null) {
			dest = "";
		}
		dest = dest.replace(" ", "");
		this.sourceFile = sourceFile;
		this.destFile = new File(dest);
		cancelled = false;
	}
	public void cancel() {
		cancelled = true;
	}
	/**
	 * Throws NullPointerException if setFontFile was never called with a file.
	 */
	public String getFontPath() {
		return fontFile.toString();
	}
	/**
	 * Cancels first, then releases the executor and swallows any error. The field is nulled so
	 * that the progress and completion callbacks return early.
	 */
	public void release() {
		cancel();
		if (compositionExecute != null) {
			try {
				compositionExecute.release();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			compositionExecute = null;
		}
	}
	@Override
	public synchronized void start() {
		try {
			// 初始化资源
			String jsonString = AEZipParserManager.getAEZipParser().decryptionJson(sourceFile);
			FileUtil.deleteFile(aeJsonTempPath);
			if (!FileUtil.writeString2SDCardFile(aeJsonTempPath, jsonString)) {
				DDLog.e(TAG, "start: json file decryption failed!");
				notifyFailed("模板合成失败");
				return;
			}
			LSOLoadAeJsons.loadAsync(BaseApplicatoin.getContext(), new String[]{aeJsonTempPath}, (drawables) -> {
				this.drawables = drawables;
				super.start();
			});
		} catch (Exception ex) {
			ex.printStackTrace();
			notifyFailed("模板合成失败");
		}
	}
	@Override
	public void run() {
		try {
			// The temporary JSON is no longer needed once the drawables are loaded.
			FileUtil.deleteFile(aeJsonTempPath);
			if (cancelled) {
				notifyCancel();
				return;
			}
			if (drawables == null || drawables.length == 0) {
				notifyFailed("模板合成失败");
				return;
			}
			// Only the first loaded drawable is rendered; the array reference is dropped
			// afterwards.
			LSOAeDrawable drawable = drawables[0];
			drawables = null;
			if (fontFile != null) {
				drawable.setFontFilePath(fontFile.toString());
			}
			
			applyImageReplacements(drawable);
			if (cancelled) {
				notifyCancel();
				return;
			}
			
			applyTextReplacements(drawable);
			if (cancelled) {
				notifyCancel();
				return;
			}
			
			if (destFile == null) {
				DDLog.e(TAG, "run: dest file is null");
				notifyFailed("模板合成失败");
				return;
			}
			// If dest does not exist, an empty file is created; an IOException is only printed,
			// and run() continues.
			if (!destFile.exists()) {
				try {
					destFile.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			compositionExecute = new AECompositionExecute(BaseApplicatoin.getContext());
			
			// Layers are added only for inputs that are present. The third layer needs both a
			// colour file and a mask file, and audio needs an existing music file.
			if (bgVideoFile != null) {
				// 有背景视频时才设置背景视频
				compositionExecute.addFirstLayer(bgVideoFile.toString());
			}
			if (drawable != null) {
				compositionExecute.addSecondLayer(drawable);
			}
			if (mvColorFile != null && mvMaskFile != null) {
				compositionExecute.addThirdLayer(mvColorFile.toString(), mvMaskFile.toString());
			}
			if (FileUtil.fileExists(musicFile)) {
				compositionExecute.addAudioLayer(musicFile.getAbsolutePath());
			}
			compositionExecute.setOnAERenderProgressListener(new OnAERenderProgressListener() {
				@Override
				public void onProgress(long present, int total) {
					if (compositionExecute == null) {
						return;
					}
					if (cancelled) {
						notifyCancel();
						return;
					}
					// The reported value is raised slightly and capped at 100. For example, total
					// 50 gives ceil(51.05) = 52, and total 98 gives ceil(100.058) = 101, which is
					// clamped to 100.
					int realTotal = (int) Math.ceil(total * 1.021);
					if (realTotal > 100) {
						realTotal = 100;
					}
					notifyProgress(realTotal);
				}
			});
			compositionExecute.setOnAERenderCompletedListener(new OnAERenderCompletedListener() {
				@Override
				public void onCompleted(String path) {
					if (compositionExecute == null) {
						return;
					}
					if (cancelled) {
						notifyCancel();
						return;
					}
					if (!FileUtil.fileExists(path)) {
						notifyFailed("模板合成错误！-9001");
						return;
					}
					// Any old dest file is deleted and the rendered output is renamed into its
					// place. A missing output or a failed rename reports the -9001 failure.
					FileUtil.deleteFile(destFile);
					if (!FileUtil.rename(path, destFile.getAbsolutePath())) {
						notifyFailed("模板合成错误！-9001");
						return;
					}
					notifyFinish(destFile.getAbsolutePath());
				}
			});
			compositionExecute.setOnAERenderErrorListener(new OnAERenderErrorListener() {
				@Override
				public void onError(String msg) {
					notifyFailed("模板合成错误！" + msg);
				}
			});
			if (cancelled) {
				notifyCancel();
				return;
			}
			// A true result only means the export has started; progress and the result arrive
			// through the listeners set above.
			if (!compositionExecute.startExport()) {
				notifyFailed("合成失败！");
				return;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			notifyFailed("模板合成失败");
		}
	}
	public void setBgVideoFile(File bgVideoFile) {
		this.bgVideoFile = bgVideoFile;
	}
	public void setDestPath(String dest) {
		destFile = new File(dest);
	}
	public void setFontFile(File fontFile) {
		this.fontFile = fontFile;
	}
	public void setMusicFile(File musicFile) {
		this.musicFile = musicFile;
	}
	public void setMvColorFile(File mvColorFile) {
		this.mvColorFile = mvColorFile;
	}
	public void setMvMaskFile(File mvMaskFile) {
		this.mvMaskFile = mvMaskFile;
	}
	public void setOnRecordListener(OnRecordListener recordListener) {
		this.recordListener = recordListener;
	}
	
	// 替换图片
	private int aeType;
	private String[] replaceImagePaths;
	private AERangeElementLayout.ElementSize[] replaceImageElements;
	
	/**
	 * paths[i] is the image key in the drawable that receives the bitmap rendered from
	 * elements[i].
	 */
	public void setReplaceImages(String[] paths, AERangeElementLayout.ElementSize[] elements,
	                             int aeType) {
		this.aeType = aeType;
		replaceImagePaths = paths;
		replaceImageElements = elements;
	}

	// 替换文字
	private String[] replaceTextsOld;
	private String[] replaceTextsNew;
	
	/**
	 * oldTexts[i] is replaced by newTexts[i]; entries beyond the shorter array are ignored.
	 */
	public void setReplaceTexts(String[] oldTexts, String[] newTexts) {
		this.replaceTextsOld = oldTexts;
		this.replaceTextsNew = newTexts;
	}
	
	private void applyTextReplacements(LSOAeDrawable drawable) {
		try {
			if (replaceTextsOld == null || replaceTextsNew == null) {
				return;
			}
			int count = Math.min(replaceTextsOld.length, replaceTextsNew.length);
			if (count <= 0) {
				return;
			}
			for (int i = 0; i < count; i++) {
				drawable.updateTextWithJsonText(replaceTextsOld[i], replaceTextsNew[i]);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	private void applyImageReplacements(LSOAeDrawable drawable) {
		try {
			if (replaceImagePaths == null || replaceImageElements == null) {
				return;
			}
			// Null elements are skipped. Each bitmap is sized by the element's positionX and
			// positionY. Both arrays are cleared after a pass without errors, so a reused task
			// needs setReplaceImages again.
			int count = Math.min(replaceImageElements.length, replaceImagePaths.length);
			for (int i = 0; i < count; i++) {
				if (replaceImageElements[i] == null) {
					continue;
				}
				Bitmap bitmap = renderElementBitmap(replaceImageElements[i].element,
						replaceImageElements[i].positionX,
						replaceImageElements[i].positionY);
				drawable.updateBitmap(replaceImagePaths[i], bitmap);
			}
			replaceImageElements = null;
			replaceImagePaths = null;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Image elements are scaled from the crop path if one is set, otherwise from the image path.
	 * Other elements are drawn as text into a new transparent ARGB bitmap of zoomW x zoomH.
	 */
	private Bitmap renderElementBitmap(AEConfigData.Element element,int zoomW, int zoomH) {
		if (element.getType() == AEConfigData.Element.TYPE_IMAGE) {
			String cropPath = element.getCropPath();
			if (!StringUtil.isEmpty(cropPath)) {
				return BitmapUtil.zoomImg(cropPath, zoomW, zoomH);
			} else {
				return BitmapUtil.zoomImg(element.getImagePath(), zoomW, zoomH);
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(zoomW, zoomH, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		TextPaint tp = new TextPaint();
		tp.setAntiAlias(true);
		if (!StringUtil.isEmpty(element.getTextColor())) {
			try {
				// A "0x" prefix becomes "#", so "0xFF0000" parses as "#FF0000"; a colour that
				// cannot be parsed falls back to black.
				tp.setColor(Color.parseColor(element.getTextColor().replace("0x", "#")));
			} catch (Exception ex) {
				tp.setColor(Color.BLACK);
			}
		} else {
			tp.setColor(Color.BLACK);
		}
		if (element.getW() > 0) {
			// The font size is scaled by target width over element width. For example, fontSize
			// 20, w 200 and zoomW 400 give 40.
			tp.setTextSize(element.getFontSize() * 1f * zoomW / element.getW());
		} else {
			tp.setTextSize(element.getFontSize());
		}
		// The font is looked up by name with the aeType passed to setReplaceImages; without a
		// file, the default typeface is used.
		final File fontFile = FontLibrary.getFontFile(element.getFontName(), aeType);
		if (fontFile != null) {
			tp.setTypeface(Typeface.createFromFile(fontFile));
		}
		// The canvas is rotated about the bitmap centre before drawing, so the whole text block
		// turns by the element's angle.
		canvas.rotate(element.getAngle(), (int) (zoomW / 2f), (int) (zoomH / 2f));
		StaticLayout staticLayout = new StaticLayout(element.getText(), tp, zoomW, Layout.Alignment.ALIGN_CENTER,
				1.0F, 1.0F, false);
		// The text is centred vertically. For example, zoomH 300 and a layout height of 100 shift
		// it down by 100; a layout taller than the bitmap is not shifted and starts at the top.
		canvas.translate(0, Math.max(0, (zoomH - staticLayout.getHeight()) / 2));
		staticLayout.draw(canvas);
		return bitmap;
	}
	
	/**
	 * Each notify method posts to the main thread and checks the listener again when the posted
	 * task runs.
	 */
	private void notifyProgress(final int progress) {
		if (recordListener != null) {
			AppExecutors.getInstance().mainThread().execute(() -> {
				if (recordListener != null) {
					recordListener.onProgress(progress);
				}
			});
		}
	}
	
	private void notifyCancel() {
		if (recordListener != null) {
			AppExecutors.getInstance().mainThread().execute(() -> {
				if (recordListener != null) {
					recordListener.onCancel();
				}
			});
		}
	}
	
	private void notifyFailed(final String message) {
		if (recordListener != null) {
			AppExecutors.getInstance().mainThread().execute(() -> {
				if (recordListener != null) {
					recordListener.onFailed(message);
				}
			});
		}
	}
	
	private void notifyFinish(final String destPath) {
		if (recordListener != null) {
			AppExecutors.getInstance().mainThread().execute(() -> {
				if (recordListener != null) {
					recordListener.onFinish(destPath);
				}
			});
		}
	}
	
	/**
	 * Clears the cancel flag and the new-text and image-element arrays. Each replacement step
	 * needs both of its arrays, so replacements are off until their setters are called again.
	 */
	public void reset() {
		cancelled = false;
		replaceTextsNew = null;
		replaceImageElements = null;
	}
	
	/**
	 * Every callback is delivered on the main thread through the notify methods.
	 */
	public static interface OnRecordListener {
		public void onProgress(int progress);
		
		public void onCancel();
		
		public void onFailed(String message);
		
		public void onFinish(String destPath);
	}
}
