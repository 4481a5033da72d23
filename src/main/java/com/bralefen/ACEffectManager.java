/*
 * Loads a face-effect description from JSON and keeps one TextureFeature for each element of its
 * "texture" array. The JSON comes either from app assets under eff/<name>/config as plain text, or
 * from a config file in a directory whose bytes first pass through ACkey.decodebyte2. Callers
 * parse once, then read per-texture values by index and fetch frame bitmaps. The parse method
 * called last sets m_b_use_assets, which decides whether GetBitmap reads frames from assets
 * through assetManager or from files under _effectPath. clear() empties the texture list so that
 * another config can be parsed.
 */
package com.bralefen;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.Log;

import cn.symetix.aichang.aichangkey.ACkey;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.belrolia.mengliao.commonUtils.FileUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ACEffectManager {

	private final static String TAG = "ACEffectManager";
	
	private AssetManager assetManager;
	/**
	 * Entries stay in config order. Parsing appends to this list, so a second parse without
	 * clear() adds to the entries already here.
	 */
	List<TextureFeature> textureList = null;
	
	private String _effectName;
	private String _effectID;
	private int _type;
	private String _effectPath;
	private int _loop;
	private String _music;
	
	/**
	 * Set by the most recent parse method and read by GetBitmap to choose the image source.
	 */
	boolean m_b_use_assets = true;
	
	/**
	 * Settings copied from one element of "texture". A missing int key reads as 0 and a missing
	 * float key read with optDouble reads as NaN.
	 */
	private class TextureFeature {
		
		private String _folderName;		// 贴图目录名
		public float _midX;		// 中心点坐标
		public float _midY;		// 中心点坐标
		private float _w;
		private float _h;
		private float _x;			// 锚点偏移坐标
		private float _y;			// 锚点偏移坐标
		private float _scaleRatio;	// 缩放比例
		private int _scaleType;
		private float _radius;
		private int _frameCount;
		private int _faceCount;
		private int _midType;		// 中心点类型
		private int _radiusType;
		
		public String toString() {
			return String.format("name: %s, asize_x: %f, asize_y: %f, _x: %f, _y: %f, _midx: %f, _midy: %f", 
					_folderName, _w, _h, _x, _y, _midX, _midY);
		}

	}
	
	public ACEffectManager() {
		textureList = new ArrayList<TextureFeature>();
	}
	
	/**
	 * Returns 0 on success and -1 on any exception, including a missing "texture" key, since
	 * getJSONArray throws for it. Top-level "Type" defaults to 1 and "loop" defaults to 0.
	 */
	private int parseJson(String json) {
		try {
			JSONObject jsonObject = new JSONObject(json);
			_effectName = jsonObject.optString("Name");
			_effectID = jsonObject.optString("ID");
			_type = jsonObject.optInt("Type", 1);
			_loop = jsonObject.optInt("loop", 0);
			_music = jsonObject.optString("music");
			JSONArray textureArray = jsonObject.getJSONArray("texture");
		
			if (textureArray == null) {
				return -3;
			}
			
			for (int i=0; i<textureArray.length(); i++) {
				TextureFeature feature = new TextureFeature();
				
				// The outer variable is reused for the current element, so every opt call below
				// reads that element.
				jsonObject = textureArray.getJSONObject(i);
				feature._faceCount = jsonObject.optInt("mfaceCount");	
				feature._midType = jsonObject.optInt("mid_Type");
				feature._folderName = jsonObject.optString("imageName");
				feature._scaleRatio = (float) jsonObject.optDouble("scale_ratio");
				// "android_ratio" overrides "scale_ratio" when present: scale_ratio 0.8 with
				// android_ratio 1.0 gives 1.0, and without android_ratio it stays 0.8.
				feature._scaleRatio = (float) jsonObject.optDouble("android_ratio", feature._scaleRatio);
				feature._midX = (float) jsonObject.optDouble("mid_x");
				feature._midY = (float) jsonObject.optDouble("mid_y");
				feature._w = (float) jsonObject.optDouble("asize_offset_x");
				feature._h = (float) jsonObject.optDouble("asize_offset_y");
				feature._x = (float) jsonObject.optDouble("anchor_offset_x");
				feature._y = (float) jsonObject.optDouble("anchor_offset_y");;				
				feature._radius = (float) jsonObject.optDouble("mradius");
				feature._frameCount = jsonObject.optInt("mframeCount");
				feature._radiusType = jsonObject.optInt("radius_Type");
				feature._scaleType = jsonObject.optInt("scale_Type");
				// Each element overwrites _music, with "" when the key is missing, so after the
				// loop _music holds the last element's value.
				_music = jsonObject.optString("music");
				textureList.add(feature);
			}
		} catch (Exception e) {
			Log.e(TAG, "parseerror: " , e);
			return -1;
		}
		
		return 0;
	}
	
	/**
	 * Reads faceDir/config, passes all its bytes through ACkey.decodebyte2 and parses the result
	 * as JSON in the platform default charset. Returns parseJson's code, or -1 if reading or
	 * decoding throws. The stored _effectPath is the base later used by getPngFileName.
	 */
	public int parseFaceConfig(Context ctx, String faceDir) {
		m_b_use_assets = false;
		
		_effectPath = faceDir;
		File file = new File(faceDir, "config");
        int nParserRes = 0;
        try{
            byte[] bytes = FileUtils.getFileBytes(file.getAbsolutePath());
            byte[] keybytes = ACkey.decodebyte2(bytes, bytes.length);
            String json = new String(keybytes);
            nParserRes = parseJson(json);	
        } catch (Exception e) {
            Log.e(TAG, "parseerror: " , e);
            return -1;
        }
        return nParserRes;
	}
	
	/**
	 * Reads eff/<effectName>/config from assets as plain text and keeps the AssetManager for later
	 * frame loading. Returns -1 on an I/O failure, otherwise parseJson's code.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public int parseAssetsConfig(Context ctx, String effectName) {
		m_b_use_assets = true;
		
		String jsonName = "eff/" + effectName + "/" + "config";
		assetManager = ctx.getAssets();
		
		String Result = "";
		
		try {
			InputStream inputStream = assetManager.open(jsonName);
			InputStreamReader inputStreamReader = null;
			inputStreamReader = new InputStreamReader(inputStream);
			BufferedReader reader = new BufferedReader(inputStreamReader);
			StringBuffer strBuffer = new StringBuffer("");
			String line = "";
			// readLine drops line breaks and the lines are joined with no separator.
			while ((line = reader.readLine()) != null) {
				strBuffer.append(line);
			}
			Result = strBuffer.toString();
			reader.close();
			inputStreamReader.close();
		} catch (IOException e) {
			ThrowableExtension.printStackTrace(e);
			Log.e(TAG, "parseerror: " + e.toString());
			return -1;
		}
		
		return parseJson(Result);
	}
	
	/**
	 * Sums frame counts over all textures, e.g. textures with 10 and 5 frames give 15. An empty
	 * list gives 0.
	 */
	public int GetPngTotalNum() {
		int TotalNum = 0;
		for (int i=0; i<getTextureNum(); i++) {
			TotalNum += getTextureFrameCount(i);
		}
		
		return TotalNum;
	}
	
	public int getType() {
		return _type;
	}

	public int getTextureNum() {
		return textureList.size();
	}

	/**
	 * An index past the end wraps by modulo, e.g. size 3 and i=5 reads entry 2. A negative index
	 * is not wrapped and makes get throw. On an empty list any i>=0 reaches i % 0 and throws
	 * ArithmeticException. Every getter below uses the same rule.
	 */
	public float getTextureX(int i) {
		assert textureList.size() != 0;
		if (i >= textureList.size()) {
			i = i % textureList.size();
		}
		return textureList.get(i)._x;
	}
	
	public float getTextureY(int i) {
		assert textureList.size() != 0;
		if (i >= textureList.size()) {
			i = i % textureList.size();
		}
		return textureList.get(i)._y;
	}
	
	public float getTextureW(int i) {
		assert textureList.size() != 0;
		if (i >= textureList.size()) {
			i = i % textureList.size();
		}
		return textureList.get(i)._w;
	}
	
	public float getTextureH(int i) {
		assert textureList.size() != 0;
		if (i >= textureList.size()) {
			i = i % textureList.size();
		}
		return textureList.get(i)._h;
	}
	
	public int getTextureRadiusType(int i) {
		assert textureList.size() != 0;
		if (i >= textureList.size()) {
			i = i % textureList.size();
		}
		return textureList.get(i)._radiusType;
	}
	
	public float getTextureRadius(int i) {
		assert textureList.size() != 0;
		if (i >= textureList.size()) {
			i = i % textureList.size();
		}
		return textureList.get(i)._radius;
	}
	
	public int getTextureMidType(int i) {
		assert textureList.size() != 0;
		if (i >= textureList.size()) {
			i = i % textureList.size();
		}
		return textureList.get(i)._midType;
	}
	public int getTextureScaleType(int i) {
		assert textureList.size() != 0;
		if (i >= textureList.size()) {
			i = i % textureList.size();
		}
		return textureList.get(i)._scaleType;
	}
	
	public float getTextureScaleRation(int i) {
		assert textureList.size() != 0;
		if (i >= textureList.size()) {
			i = i % textureList.size();
		}
		return textureList.get(i)._scaleRatio;
	}
	
	public int getTextureFaceCount(int i) {
		assert textureList.size() != 0;
		if (i >= textureList.size()) {
			i = i % textureList.size();
		}
		return textureList.get(i)._faceCount;
	}
	
	public int getTextureFrameCount(int i) {
		assert textureList.size() != 0;
		if (i >= textureList.size()) {
			i = i % textureList.size();
		}
		return textureList.get(i)._frameCount;
	}
	
	public String getTextureFolderName(int i) {
		assert textureList.size() != 0;
		if (i >= textureList.size()) {
			i = i % textureList.size();
		}
		return textureList.get(i)._folderName;
	}
	
	public float getTextureMidX(int i) {
		assert textureList.size() != 0;
		if (i >= textureList.size()) {
			i = i % textureList.size();
		}
		return textureList.get(i)._midX;
	}
	
	public float getTextureMidY(int i) {
		assert textureList.size() != 0;
		if (i >= textureList.size()) {
			i = i % textureList.size();
		}
		return textureList.get(i)._midY;
	}
	
	/**
	 * Unlike the getters, this does not wrap num. Folder "hat" and frame 3 give "hat3.png".
	 */
	public String GetPngName(int num, int frame) {
		return textureList.get(num)._folderName + frame + ".png";
	}
	
	/**
	 * The branch follows whichever parse method ran last, so a frame is loaded from the same place
	 * as its config.
	 */
	public Bitmap GetBitmap(int num, int frame) {
		if (m_b_use_assets) {
			return getBitmapFromAssets(num, frame);
		} else {
			return getBitmapFromFile(num, frame);
		}
	}
	
	private String getPngFileName(int num, int frame) {
		TextureFeature feature = textureList.get(num);
		// E.g. faceDir "/x", folder "hat", frame 3 gives "/x/hat/hat3.png".
		return _effectPath + "/" + feature._folderName + "/" + feature._folderName + frame + ".png";
	}
	
	private String GetPngAssetName(int num, int frame) {
		TextureFeature feature = textureList.get(num);
		// Uses the "ID" read from the config, not the effectName that was passed to
		// parseAssetsConfig to open it.
		return "eff/" + _effectID + "/" + feature._folderName + "/" + feature._folderName + frame + ".png";
	}
	
	private Bitmap getBitmapFromFile(int num, int frame) {
        String pngfilename = getPngFileName(num, frame);
        byte[] bytes = FileUtils.getFileBytes(pngfilename);
        // Frame files go through the same ACkey.decodebyte2 step as the config before image
        // decoding.
        byte[] keybytes = ACkey.decodebyte2(bytes, bytes.length);
        Bitmap img = null;
        try{
            // decodeByteArray returns null when the bytes are not a supported image, and any
            // throwable is also swallowed, so callers must check for null.
            img = BitmapFactory.decodeByteArray(keybytes, 0, keybytes.length );
        }catch(Throwable t){
            // decoding failure leaves the bitmap null
        }
        return img;
    }
	
	private Bitmap getBitmapFromAssets(int num, int frame) {
		String pngName = GetPngAssetName(num, frame);
		
		InputStream stream = null;
        try{
        	// A failed open leaves stream null. The decode step then yields no bitmap and null is
        	// returned.
        	stream = assetManager.open(pngName);
        }catch(Throwable t){
        	ThrowableExtension.printStackTrace(t);
        }
        Bitmap img = null;
        try{
            img = BitmapFactory.decodeStream(stream);
        }catch(Throwable t){
            // decoding failure leaves the bitmap null
        }
        
        return img;
	}
	
	/**
	 * Call between configs, because both parse methods append to textureList rather than replacing
	 * it.
	 */
	public void clear() {
		if (textureList != null)
			textureList.clear();
	}
}
