/*
 * Runs a full-screen flashlight page: onCreate opens the camera and immediately clicks the torch
 * button, whose handler flips the flash between off and a lit mode and starts or stops a preview
 * to match. The fields _camera and _flashOn are shared by the click handler and the lifecycle
 * methods. onPause and onDestroy switch the flash off before releasing the camera, and onResume
 * reopens it without lighting it.
 */
package com.soldaren.wallpaper.ddlockscreen;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.soldaren.common.log.DDLog;
import com.soldaren.common.statistics.StatisticsPage;
import com.soldaren.common.ui.base.BaseActivity;
import com.soldaren.common.utils.ToastUtil;
import com.soldaren.wallpaper.R;

import java.io.IOException;
import java.util.List;

@StatisticsPage("相机页面")
public class CameraFlashActivity extends BaseActivity {
	private static final String TAG = "CameraFlashActivity";
	private boolean _flashOn = false;
	/**
	 * Null when opening failed or after a release in onPause or onDestroy; each use checks it
	 * first.
	 */
	private Camera _camera = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wallpaperdd_camera_flash_activity_layout);
		ImageButton imageButton = (ImageButton)findViewById(R.id.btn_back_from_torch);
		imageButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		final ImageButton torch = (ImageButton)findViewById(R.id.btn_torch);
		try {
			_camera = Camera.open();
		} catch (Exception e) {
			ToastUtil.showShort("获取闪光灯权限失败");
			finish();
		}
		if (_camera == null) {
			ToastUtil.showShort("获取闪光灯权限失败");
			finish();
		}
		torch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (_camera != null) {
					Camera.Parameters parameters = _camera.getParameters();
					if (parameters == null) {
						ToastUtil.showShort("获取闪光灯参数失败，无法使用手电筒。");
						return;
					}

					if (_flashOn) {
						//turn off
						parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
						_flashOn = false;
						torch.setImageResource(R.drawable.wallpaperdd_camera_flash_off);
					} else {
						//turn on
						List<String> flashModes = parameters.getSupportedFlashModes();
						if (flashModes != null) {
							if (flashModes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
								parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
							} else if (flashModes.contains(Camera.Parameters.FLASH_MODE_ON)) {
								parameters.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
							} else {
								parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
							}
						} else {
							parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
						}
						_flashOn = true;
						torch.setImageResource(R.drawable.wallpaperdd_camera_flash_on);
					}
					try {
						_camera.setParameters(parameters);
						if (_flashOn) {
							// A preview needs an output target, so a fresh off-screen
							// SurfaceTexture is attached before startPreview when turning on;
							// turning off stops the preview instead.
							SurfaceTexture mSurfaceTexture = new SurfaceTexture(1);
							try {
								_camera.setPreviewTexture(mSurfaceTexture);
								_camera.startPreview();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
						else {
							// torch off
							_camera.stopPreview();
						}
					} catch (RuntimeException e) {
						ToastUtil.showShort("设置照相机参数失败，无法使用手电筒。");
					}
				}
			}
		});

		// Runs the handler once so the light comes on as soon as the page opens, provided the
		// camera was opened.
		torch.performClick();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (_camera != null) {
			// 关灯后再关闭摄像头
			if (_flashOn == true) {
				Camera.Parameters parameter = _camera.getParameters();
				if (parameter != null) {
					parameter.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
					_camera.setParameters(parameter);
					_camera.stopPreview();
				}
			}

			_camera.release();
			_camera = null;
			_flashOn = false;
		}
	}

	@Override
	public void onPause() {
		// The icon is reset to off because _flashOn ends up false below, and a resumed page starts
		// unlit.
		final ImageButton torch = (ImageButton)findViewById(R.id.btn_torch);
		torch.setImageResource(R.drawable.wallpaperdd_camera_flash_off);
		super.onPause();
		// The camera is released on every pause, not only on destroy, and the catch keeps a
		// failing camera call from ending the pause with an exception.
		if (_camera != null) {
			try {
				// 关灯后再关闭摄像头
				if (_flashOn == true) {
					Camera.Parameters parameter = _camera.getParameters();
					if (parameter != null) {
						parameter.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
						_camera.setParameters(parameter);
						_camera.stopPreview();
					}
				}

				_camera.release();
				_camera = null;
				_flashOn = false;
			} catch (Exception e) {
				DDLog.e(TAG, "onPause: " + e.getMessage());
			}
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Only reopens the camera; the light stays off until the torch button is tapped again.
		if (_camera == null) {
			// As in onCreate, a failure here leaves the camera null.
			try {
				_camera = Camera.open();
			} catch (RuntimeException e) {
				DDLog.e(TAG, "onResume: " + e.getMessage());
			}
		}
	}
}
