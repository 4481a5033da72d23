/*
 * Shows an image given by Uri in a CropImageView, where the user can zoom, rotate and crop it. The
 * cropped bytes are then written as a PNG to the temp directory, and the resulting Uri goes back
 * to the caller as the activity result. onCreate measures the screen and wires the buttons through
 * initViews. handleIntent then reads the source Uri, the output size and the rotate flag from the
 * intent, and loadImage decodes a downsampled bitmap through decodeSampledBitmapFromResource and
 * calculateInSampleSize. Saving runs on a DDThreadPool thread, and the result is set and the
 * activity finished inside MessageManager.syncRun.
 */
package com.soldaren.ui.settings;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.soldaren.base.log.DDLog;
import com.soldaren.common.utils.FileProviderUtil;
import com.soldaren.core.messagemgr.MessageManager;
import com.soldaren.ringtone.R;
import com.soldaren.ui.utils.CropImageView;
import com.soldaren.util.DDThreadPool;
import com.soldaren.util.DirManager;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class CropImageActivity extends Activity implements View.OnClickListener {

    private static final String TAG = "CropImageActivity";
    /**
     * Filled in onCreate before handleIntent runs, because the default output size (80%) and the
     * decode bound (110%) are derived from the screen size.
     */
    int screenWidth;
    int screenHeight;
    CropImageView cropImageView;
    RelativeLayout progressLayout;
    LinearLayout rotateLayout;
    View okButton;
    View cancelButton;
    ImageButton zoomOutButton;
    ImageButton zoomInButton;
    ImageButton rotateLeftButton;
    ImageButton rotateRightButton;
    Uri sourceUri;
    Uri resultUri;
    /**
     * Crop size handed to CropImageView and used as the fallback decode bound. It comes from the
     * outputX/outputY extras.
     */
    int outputWidth;
    int outputHeight;
    boolean rotateEnabled;

    /**
     * Intent extra keys that callers use to set the crop output size and to show the rotate
     * controls.
     */
    public static final String KEY_OUTX = "outputX";

    public static final String KEY_OUTY = "outputY";

    public static final String KEY_ROTATE = "rotateEnable";


    @Override
    public void onClick(View v) {
        // Disabling OK before the background save keeps a second tap from starting another save
        // while the first is still running.
        if (v.getId() == R.id.cropimg_okbtn) {
            okButton.setEnabled(false);
            saveAndFinish();
        } else if (v.getId() == R.id.cropimg_cancelbtn) {
            setResult(Activity.RESULT_CANCELED);
            finish();
        } else if (v.getId() == R.id.cropimg_zoomout) {
            zoomImage(true);
        } else if (v.getId() == R.id.cropimg_zoomin) {
            zoomImage(false);
        } else if (v.getId() == R.id.cropimg_rotateleft) {
            rotateImage(true);
        } else if (v.getId() == R.id.cropimg_rotateright) {
            rotateImage(false);
        }
    }

    /**
     * Runs on the worker thread. It asks the view for the cropped image as bytes, writes them to a
     * timestamped skin_*.png in DirManager's temp dir, and turns that file into a Uri through
     * FileProviderUtil. Returns null when the view gives no bytes or when the file does not exist
     * afterwards.
     */
    private Uri saveCropImage() {
        byte[] data = cropImageView.getCropImage();

        Uri uri = null;
        if (data != null) {
            String fileName = DirManager.getDir(DirManager.TEMP) + "skin_" + String.valueOf(System.currentTimeMillis()) + ".png";
            File f = getFileFromBytes(data, fileName);
            if (f != null) {
                // getFileFromBytes returns its File even when writing threw, so existence is
                // checked before a Uri is built.
                if (f.exists()) {
                    DDLog.d(TAG, "saveCropBitmap-->" + fileName);
                    uri = FileProviderUtil.getUriForFile(f);
                }
            }
        }

        return uri;

    }

    /**
     * Shows the progress overlay, then saves off the UI thread. The result is applied inside
     * MessageManager.syncRun, which finishes the activity either way.
     */
    private void saveAndFinish() {
        progressLayout.setVisibility(View.VISIBLE);

        DDThreadPool.runThread(
                new Runnable() {
                    @Override
                    public void run() {
                        // The worker writes this field, and the runner below reads it to decide
                        // between RESULT_OK and RESULT_CANCELED.
                        resultUri = saveCropImage();
                        MessageManager.getInstance().syncRun(new MessageManager.Runner() {
                            @Override
                            public void call() {
                                if (resultUri != null) {
                                    Intent data = new Intent();
                                    data.setData(resultUri);
                                    setResult(Activity.RESULT_OK, data);
                                } else {
                                    // A failed save shows a toast and returns RESULT_CANCELED, the
                                    // same code a user cancel produces.
                                    Toast.makeText(CropImageActivity.this, "背景图片保存时出错！", Toast.LENGTH_SHORT).show();
                                    setResult(Activity.RESULT_CANCELED);
                                }
                                finish();
                            }
                        });
                    }
                }
        );

    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The title feature has to be requested before setContentView, so it comes first here.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Older releases get a fullscreen window flag. From HONEYCOMB on, system UI visibility is
        // set on cropImageView after the views exist.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cropimage);

        DisplayMetrics dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;

        // initViews must come before handleIntent, because loadImage uses cropImageView and
        // okButton. Both need screenWidth and screenHeight already set.
        initViews();
        handleIntent(this.getIntent());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            cropImageView.setSystemUiVisibility(View.INVISIBLE);
        }
        if (rotateEnabled){
            rotateLayout.setVisibility(View.VISIBLE);
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    protected void onDestroy() {
        // Detaches the bitmap from the view on destroy, and below restores visible system UI on
        // newer releases.
        this.cropImageView.setImageBitmap(null);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            cropImageView.setSystemUiVisibility(View.VISIBLE);
        }
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Uses the same path as onCreate, so a new intent replaces the source image, output size
        // and rotate flag.
        handleIntent(intent);

        super.onNewIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Each time the activity returns to the foreground, OK is re-enabled and the progress
        // overlay is hidden.
        okButton.setEnabled(true);
        progressLayout.setVisibility(View.GONE);
        super.onResume();
    }

    private void handleIntent(Intent intent) {
        if (intent != null) {
            sourceUri = intent.getData();
            // Defaults are 80% of the screen. For example, a 1080x1920 screen gives 864x1536.
            outputWidth = intent.getIntExtra(KEY_OUTX,(int)(screenWidth*0.8f));
            outputHeight =intent.getIntExtra(KEY_OUTY,(int)(screenHeight*0.8f));
            rotateEnabled = intent.getBooleanExtra(KEY_ROTATE,false);
            DDLog.d(TAG, "outWidth=" + outputWidth + " , outHeight=" + outputHeight);
            loadImage(sourceUri);
        }
    }


    private void zoomImage(boolean zoomOut) {
        cropImageView.setImageZoom(zoomOut);
    }

    private void rotateImage(boolean left) {
        cropImageView.setImageRotate(left);
    }

    /**
     * Decodes within 110% of the screen (1080x1920 gives 1188x2112). If that returns null, which
     * happens after an exception or OutOfMemoryError, it retries with the output size as bound. A
     * content Uri is resolved to a file path through the MediaStore DATA column; any other Uri
     * uses its path directly.
     */
    private void loadImage(Uri uri) {
        if (uri != null) {
            Bitmap bitmap=null;
            int maxScreenWidth = (int)(screenWidth*1.1);
            int maxScreenHeight = (int)(screenHeight*1.1);
            if ("content".equalsIgnoreCase(uri.getScheme())) {
                ContentResolver resolver = getContentResolver();
                if (resolver != null) {
                    String filePath = null;
                    Cursor cursor =  resolver.query(uri, new String[] {MediaStore.Images.ImageColumns.DATA}, null, null, null);
                    if (cursor != null) {
                        try {
                            int column = cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA);
                            cursor.moveToFirst();
                            filePath = cursor.getString(column);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        finally {
                            if (cursor != null) {
                                cursor.close();
                            }
                        }
                        // The cursor is already closed here. If the query or lookup failed,
                        // filePath stays null and the decode returns null.
                        bitmap = decodeSampledBitmapFromResource(filePath,maxScreenWidth,maxScreenHeight);
                        if (bitmap == null) {
                            bitmap = decodeSampledBitmapFromResource(filePath,outputWidth,outputHeight);
                        }
                    }
                }
            } else {
                bitmap  = decodeSampledBitmapFromResource(uri.getPath(),maxScreenWidth,maxScreenHeight);
                if (bitmap == null) {
                    bitmap  = decodeSampledBitmapFromResource(uri.getPath(),outputWidth,outputHeight);
                }

            }
            if (bitmap != null) {
                // Logs the size in MB as rowBytes × height. For example, 1188x2112 at 4 bytes per
                // pixel is 4752 × 2112 bytes, about 9.57 MB.
                DDLog.e(TAG, (bitmap.getWidth()) + " * "+(bitmap.getHeight())+ " size===" + bitmap.getRowBytes() * bitmap.getHeight() / 1024.0f / 1024.0f + "MB");

                // The view is given both the crop size and the bitmap size before it receives the
                // bitmap.
                cropImageView.setCropAndBmpSize(outputWidth,outputHeight,bitmap.getWidth(),bitmap.getHeight());
                cropImageView.setImageBitmap(bitmap);
            }
            else {
                // With no decodable image, OK stays disabled and the view shows an error hint in
                // place of the picture.
                okButton.setEnabled(false);
                cropImageView.setErrorHint(getResources().getString(R.string.skin_error_hint));
            }
        }
    }

    /**
     * Writes the whole array to outputFile; closing the buffered stream in finally also flushes
     * it. Exceptions are only printed, and the File object is returned regardless.
     */
    public File getFileFromBytes(byte[] b, String outputFile) {
        BufferedOutputStream stream = null;
        File file = null;
        try {
            file = new File(outputFile);
            FileOutputStream fstream = new FileOutputStream(file);
            stream = new BufferedOutputStream(fstream);
            stream.write(b);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }
        return file;
    }

    /**
     * Two-pass decode. The first pass reads only the dimensions, and the second decodes with the
     * computed inSampleSize. Returns null for an empty path, a failed decode, any Exception or an
     * OutOfMemoryError; the last two first call System.gc().
     */
    public Bitmap decodeSampledBitmapFromResource(String pathName,int reqWidth,int reqHeight){
        if(!TextUtils.isEmpty(pathName)) {
            try {
                final BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(pathName, options);
                options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

                // For landscape sources the bounds are swapped so they follow the image's
                // orientation. For example, 4000x3000 against 1188x2112 is recomputed with
                // 2112x1188, giving round(3000/1188) = 3.
                if (options.outWidth > options.outHeight) {
                    options.inSampleSize = calculateInSampleSize(options, reqHeight, reqWidth);
                }
                options.inJustDecodeBounds = false;

                return BitmapFactory.decodeFile(pathName, options);
            }
            catch (Exception e){

                System.gc();
            }
            catch (OutOfMemoryError e){

                System.gc();
            }
        }
        return null;
    }

    /**
     * Returns 1 when the image fits both bounds. Otherwise it divides the shorter side by its
     * bound and rounds: height for landscape, width for portrait. For example, a 3000x4000
     * portrait with bound 1188x2112 gives round(3000/1188) = 3. Because of rounding, a ratio of
     * 1.4 yields 1 and the image stays above the bound. BitmapFactory treats a result of 0 as 1.
     */
    public int calculateInSampleSize(BitmapFactory.Options options,int reqWidth,int reqHeight){
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        if(height > reqHeight || width > reqWidth){
            if(width > height) {
                inSampleSize = Math.round((float) height / (float) reqHeight);
            }
            else {
                inSampleSize = Math.round((float) width / (float) reqWidth);
            }
        }

        DDLog.d(TAG,width +","+height+"--->"+reqWidth+","+reqHeight+ " calculateInSampleSize-->" + inSampleSize);
        return inSampleSize;
    }

    /**
     * Looks up the views and routes all six buttons to onClick. Backgrounds and icons are set
     * inside try, so a failing drawable is only printed and the layout's defaults stay.
     */
    private void initViews() {
        cropImageView = (CropImageView) this.findViewById(R.id.cropimg_imageview);
        progressLayout = (RelativeLayout) this.findViewById(R.id.cropimg_progresslayout);
        rotateLayout = (LinearLayout)findViewById(R.id.croping_rotatelayout);
        okButton = this.findViewById(R.id.cropimg_okbtn);
        cancelButton = this.findViewById(R.id.cropimg_cancelbtn);
        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        zoomOutButton = (ImageButton) this.findViewById(R.id.cropimg_zoomout);
        zoomInButton = (ImageButton) this.findViewById(R.id.cropimg_zoomin);
        rotateLeftButton = (ImageButton) this.findViewById(R.id.cropimg_rotateleft);
        rotateRightButton = (ImageButton) this.findViewById(R.id.cropimg_rotateright);
        zoomOutButton.setOnClickListener(this);
        zoomInButton.setOnClickListener(this);
        rotateLeftButton.setOnClickListener(this);
        rotateRightButton.setOnClickListener(this);

        try {
            okButton.setBackgroundResource(R.drawable.xml_btn_cropimg_save);
            cancelButton.setBackgroundResource(R.drawable.xml_btn_cropimg_cancel);
            zoomOutButton.setImageResource(R.drawable.btn_crop_zoomout);
            zoomInButton.setImageResource(R.drawable.btn_crop_zoomin);
            rotateLeftButton.setImageResource(R.drawable.btn_crop_rotate_left);
            rotateRightButton.setImageResource(R.drawable.btn_crop_rotate_right);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
