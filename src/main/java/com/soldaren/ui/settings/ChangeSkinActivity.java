/*
 * Lets the user pick the splash picture either from a server list shown in a grid or from their
 * own photo taken by camera or picked from the album and then cropped. The list is fetched and
 * parsed on a pool thread by SkinListLoader and posted to SkinListHandler, which puts a "default"
 * entry first and installs SkinAdapter. A grid choice writes the chosen url under
 * currentSkinPrefKey, which drives the check marks, and a local file path under "cur_splash_pic".
 * Own photos go pick, then cropImage, then onActivityResult, then saveAndApplyBitmap, which writes
 * only "cur_splash_pic".
 */
package com.soldaren.ui.settings;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.soldaren.App;
import com.soldaren.base.log.DDLog;
import com.soldaren.common.utils.FileProviderUtil;
import com.soldaren.ringtone.R;
import com.soldaren.ui.utils.BaseActivity;
import com.soldaren.ui.utils.ImageLoaderOption;
import com.soldaren.util.CommonUtils;
import com.soldaren.util.DDThreadPool;
import com.soldaren.util.DirManager;
import com.soldaren.util.FileUtils;
import com.soldaren.util.HttpRequest;
import com.soldaren.util.SharedPref;
import com.soldaren.util.widget.KwToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class ChangeSkinActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * Created in onCreate, so its messages are handled on the UI thread; onDestroy clears its
	 * queue.
	 */
	private SkinListHandler handler;
	/**
	 * Camera and album both return with this code; onActivityResult tells them apart only by
	 * whether data is null.
	 */
	private static final int REQUEST_PICK_IMAGE = 2;
	private static final int REQUEST_CROP_IMAGE = 3;

	private GridView skinGrid;
	private RelativeLayout loadingLayout;
	/**
	 * Opens CropImageActivity with the aspect values also passed as outputX and outputY, so they
	 * act as pixel sizes. Because return-data is false, the cropped image is expected back as a
	 * Uri, which the crop branch reads first.
	 */
	public void cropImage(Uri sourceUri, int aspectX, int aspectY, int requestCode){
		Intent intent = new Intent(this, CropImageActivity.class);
		intent.setDataAndType(sourceUri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", aspectX);//输出是X方向的比例
		intent.putExtra("aspectY", aspectY);//输出是y方向的比例
		intent.putExtra("outputX", aspectX);//输出X方向的像素
		intent.putExtra("outputY", aspectY);//输出Y方向的像素
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true);
		intent.putExtra("return-data", false);
		startActivityForResult(intent, requestCode);
	}
	/**
	 * Timestamp file name in the TEMP dir, set when the camera is launched and used to rebuild its
	 * Uri when the camera returns null data.
	 */
	private String cameraFileName = null;
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results are ignored.
		if(resultCode == RESULT_OK){
			switch(requestCode){
				case REQUEST_PICK_IMAGE:
					//拍照时data为空，需根据保存的文件名自己取图片
					Uri uri = null;
					// The album returns a content Uri in data; a camera that writes to
					// EXTRA_OUTPUT returns null data.
					if(data != null){
						uri = data.getData();
					}else{
						// No camera launch was recorded, so there is no file to look for.
						if(cameraFileName == null){
							return;
						}
						File file = new File(DirManager.getDir(DirManager.TEMP), cameraFileName);
						uri = FileProviderUtil.getUriForFile(file);
					}
					//获取屏幕尺寸
					DisplayMetrics dm = new DisplayMetrics();
					getWindowManager().getDefaultDisplay().getMetrics(dm);
					//启动裁剪界面
					if(uri != null){
						// Crops to three quarters of the screen; on a 1080x1920 screen that gives
						// 810x1440.
						cropImage(uri, dm.widthPixels * 3/4, dm.heightPixels * 3/4, REQUEST_CROP_IMAGE);
					}else{
						KwToast.show("相机未提供图片,换个相机试试");
					}
					break;
				case REQUEST_CROP_IMAGE:
					//裁剪完毕后
					Bitmap cropPhoto = null;
					// The result Uri is read as a file path; if decodeFile cannot read it, the
					// "data" bitmap extra is used instead.
					Uri sourceUri = data.getData();
					if(sourceUri != null){
						cropPhoto = BitmapFactory.decodeFile(sourceUri.getPath());
					}
					if(cropPhoto == null){
						Bundle bundle = data.getExtras();
						if(bundle != null){
							cropPhoto = (Bitmap)bundle.get("data");
							ByteArrayOutputStream baos = new ByteArrayOutputStream();
							cropPhoto.compress(Bitmap.CompressFormat.JPEG, 100, baos);
							try {
								baos.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
					// Only a bitmap that was actually obtained is saved; otherwise the current
					// splash setting is left unchanged.
					if(cropPhoto != null){
						saveAndApplyBitmap(cropPhoto);
					}
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Holds the url of the chosen grid entry, or "default"; getView compares each item's url with
	 * it to place the check mark.
	 */
	private String currentSkinPrefKey = "pref_cur_url";
	/**
	 * After the handler runs, index 0 is the default entry, so grid positions map directly to list
	 * indices.
	 */
	private ArrayList<SkinItem> skinList;

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.back){
			finish();
		}else if(v.getId() == R.id.btn_camera){
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// A millisecond timestamp gives each capture a new file name.
			cameraFileName = System.currentTimeMillis() + ".jpg";
			File file = new File(DirManager.getDir(DirManager.TEMP), cameraFileName);
			Uri outputUri = FileProviderUtil.getUriForFile(file);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
			PackageManager packageManager = App.getInstance().getApplicationContext().getPackageManager();
			// The intent is checked for a matching app before starting, so a missing camera or
			// album gives a toast instead of a failed launch.
			ResolveInfo resolveInfo = packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
			if(resolveInfo == null){
				KwToast.show("请先安装相机");
			}else{
				startActivityForResult(intent, REQUEST_PICK_IMAGE);
			}
		}else if(v.getId() == R.id.btn_album){
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
			PackageManager packageManager = App.getInstance().getApplicationContext().getPackageManager();
			ResolveInfo resolveInfo = packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
			if(resolveInfo == null){
				KwToast.show("请先安装相册");
			}else{
				startActivityForResult(intent, REQUEST_PICK_IMAGE);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_skin);
		
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.btn_camera).setOnClickListener(this);
		findViewById(R.id.btn_album).setOnClickListener(this);

		skinGrid = (GridView) findViewById(R.id.skin_gridview);
		loadingLayout = (RelativeLayout) findViewById(R.id.loading);
		// The grid stays hidden behind the loading view until the handler delivers the list.
		skinGrid.setVisibility(View.INVISIBLE);
		loadingLayout.setVisibility(View.VISIBLE);
		handler = new SkinListHandler();
		skinList = new ArrayList<SkinItem>();
		skinGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position 0 is the default entry, so both preferences go back to "default".
				if(position == 0){
					SharedPref.savePrefString(App.getContext(), currentSkinPrefKey, "default");
					SharedPref.savePrefString(App.getContext(), "cur_splash_pic", "default");
				}else{
					// The skin url is stored at once, so the check mark moves right away, while
					// "cur_splash_pic" changes only once the file exists locally.
					SharedPref.savePrefString(App.getContext(), currentSkinPrefKey, skinList.get(position).url);
					final String url = skinList.get(position).url;
					// The local name is the file name taken from the url inside SPLASH_PIC, so an
					// image downloaded earlier is reused without another download.
					final String localPath = DirManager.getDir(DirManager.SPLASH_PIC) + FileUtils.getFileName(url);
					if(FileUtils.isExist(localPath)){
						SharedPref.savePrefString(App.getContext(), "cur_splash_pic", localPath);
						KwToast.show("个性启动图设置成功");
					}else{
						DDThreadPool.runThread(new Runnable(){
							@Override
							public void run() {
								String tempPath = localPath + ".tmp";
								// On success the ".tmp" sibling of localPath is renamed onto
								// localPath, and only then is the path recorded.
								if(HttpRequest.downloadFile(url, localPath, true)){
									KwToast.show("个性启动图设置成功");
									FileUtils.rename(tempPath, localPath);
									SharedPref.savePrefString(App.getContext(), "cur_splash_pic", localPath);
								}else{
									KwToast.show("个性启动图下载失败，请稍候重试");
								}
							}

						});
					}
				}
				((SkinAdapter)skinGrid.getAdapter()).notifyDataSetChanged();
			}
		});
		// Starts the list fetch; its result reaches the grid only through handler.
		DDThreadPool.runThread(new SkinListLoader(handler));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(handler != null){
			// A null token removes every pending message, so a list that arrives after destroy
			// never touches the views.
			handler.removeCallbacksAndMessages(null);
		}
	}
	/**
	 * url is the full image that becomes the splash file; thumbUrl is shown in the grid; the
	 * default entry uses "default" for both.
	 */
	private class SkinItem{
		public String url;//图片url地址
		public String thumbUrl;
		public SkinItem(){
			
		}
		public SkinItem(String url, String thumbUrl){
			this.url = url;
			this.thumbUrl = thumbUrl;
		}
	}
	/**
	 * Reads the activity's skinList directly, so notifyDataSetChanged redraws the check marks from
	 * the current preference.
	 */
	private class SkinAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			if(skinList == null)
				return 0;
			return skinList.size();
		}

		@Override
		public Object getItem(int position) {
			if(skinList == null)
				return 0;
			return skinList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			if(convertView == null){
				LayoutInflater inflater = LayoutInflater.from(ChangeSkinActivity.this);
				convertView = inflater.inflate(R.layout.griditem_skin, null, false);
			}
			ImageView img = (ImageView)convertView.findViewById(R.id.skin);
			CheckBox checkbox = (CheckBox)convertView.findViewById(R.id.checkbox);
			// The fallback "default" matches the first entry, so it is checked when nothing has
			// been chosen.
			String skinUrl = SharedPref.loadPrefString(App.getContext(), currentSkinPrefKey, "default");
			// Position 0 loads no thumbnail.
			if(position != 0){//第一个是默认项，不加载图片
				ImageLoader.getInstance().displayImage(skinList.get(position).thumbUrl, img, ImageLoaderOption.getInstance().getSkinPicOptions());
			}
			checkbox.setVisibility(skinUrl.equals(skinList.get(position).url) ? View.VISIBLE : View.INVISIBLE);
			checkbox.setChecked(skinUrl.equals(skinList.get(position).url));
			return convertView;
		}
	}
	private class SkinListLoader implements Runnable{
		private Handler handler;
		public SkinListLoader(Handler handler){
			this.handler = handler;
		}
		@Override
		public void run() {
			String ext = "&type=vipskins";
			// Fetches the list with type=vipskins; if content is null no message is sent, so the
			// loading view stays up.
			byte[] content = HttpRequest.httpGetByte(ext, "");
			if (null != content) {
				DDLog.d("changeskin", new String(content));
				// parseSkinList returns null on any parse failure; an empty list is sent instead,
				// so the handler still shows the default entry.
				ArrayList<SkinItem> list = parseSkinList(new ByteArrayInputStream(content));
				if (null == list) {
					list = new ArrayList<SkinItem>();
				}
				// The what value 1 is not checked by the handler, which treats any message as a
				// list.
				Message msg = handler.obtainMessage(1, list);
				handler.sendMessage(msg);
			}
		}
	}
	private class SkinListHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			skinList = (ArrayList<SkinItem>) msg.obj;
			// Inserting at index 0 shifts the server items to positions 1 and up, matching the
			// position checks in the click listener and getView.
			skinList.add(0, new SkinItem("default", "default"));//第一个用来置空
			skinGrid.setAdapter(new SkinAdapter());
			skinGrid.setVisibility(View.VISIBLE);
			loadingLayout.setVisibility(View.INVISIBLE);
		}
	}
	
	
	/**
	 * Expects a root element holding "skin" elements whose img_b attribute is the full image and
	 * img_s the thumbnail. It returns null when any step yields null or one of the caught
	 * exceptions is thrown, and an empty list when there are no skin elements.
	 */
	private ArrayList<SkinItem> parseSkinList(InputStream is) {
		try {
			// 皮肤列表
			ArrayList<SkinItem> list;

			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			if (null == dbf) {
				return null;
			}
			// 禁止DOCTYPE以防外部实体注入，解析器不支持该特性时忽略
			try {
				dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
			}

			DocumentBuilder docBuilder;
			docBuilder = dbf.newDocumentBuilder();
			if (null == docBuilder) {
				return null;
			}

			if (null == is) {
				return null;
			}
			Document doc = docBuilder.parse(is);
			if (null == doc) {
				return null;
			}

			Element root = doc.getDocumentElement();
			if (null == root) {
				return null;
			}

			String hasMoreData = root.getAttribute("hasmore");
			boolean hasMore = false;
			if (hasMoreData.equalsIgnoreCase("true")) {
				hasMore = true;
			}

			// getElementsByTagName matches skin elements at any depth below the root, in document
			// order.
			NodeList nodelist = root.getElementsByTagName("skin");
			if (null == nodelist) {
				return null;
			}

			list = new ArrayList<SkinItem>();

			// Each skin element becomes one SkinItem, so list order is the order shown in the grid
			// after the default entry.
			for (int i = 0; i < nodelist.getLength(); i++) {
				Node item = nodelist.item(i);
				NamedNodeMap attr = item.getAttributes();
				SkinItem skinItem = new SkinItem();
				skinItem.url = CommonUtils.getXmlNodeValue(attr, "img_b");
				skinItem.thumbUrl = CommonUtils.getXmlNodeValue(attr, "img_s");
				list.add(skinItem);
			}

			return list;
		} catch (IOException e) {
			e.printStackTrace();
		} catch (DOMException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (ArrayIndexOutOfBoundsException e){
			e.printStackTrace();
		}
		return null;
	}
	/**
	 * Names the file with the current time down to seconds, a 14-digit name such as
	 * yyyyMMddHHmmss, so two crops in the same second use the same file and the later one replaces
	 * it.
	 */
	private void saveAndApplyBitmap(Bitmap bitmap){
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		String fileName = sdf.format(new Date());
		String filePath = DirManager.getDir(DirManager.SPLASH_PIC) + fileName + ".jpg";
		saveBitmapToFile(bitmap, filePath);
		SharedPref.savePrefString(this, "cur_splash_pic", filePath);
	}
	/**
	 * Writes the bitmap as JPEG at quality 100 and returns false if the file cannot be created or
	 * opened, or if flush or close fails. createNewFile's result is not checked, so an existing
	 * file at picPath is overwritten.
	 */
	boolean saveBitmapToFile(Bitmap bitmap, String picPath) {
		File f = new File(picPath);
		try {
			f.createNewFile();
		} catch (IOException e) {
			return false;
		}
		FileOutputStream fos;
		try {
			fos = new FileOutputStream(f);
		} catch (FileNotFoundException e) {
			return false;
		}
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
		try {
			fos.flush();
			fos.close();
		} catch (IOException e) {
			return false;
		}
		return true;

	}

}
