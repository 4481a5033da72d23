/*
 * Shows face packages in a RecyclerView, and on tap either reuses a local copy or downloads it.
 * Each bind sets the row's look from the FaceZip's loading flag and from whether downloadedFaces
 * holds a file named exactly after the package id. A tap on a downloaded row compares that file's
 * MD5 with the package MD5 and reports a match through onFaceItemCheckSuccess. Otherwise the zip
 * is fetched with OkHttpUtils into the face cache folder, checked by MD5, unpacked on a worker
 * thread into the temp cache, and reported with onFaceItemDownloadSuccess. The entry with id
 * "face_null" shows a delete icon and, when it has no res URL, triggers onFaceItemNull.
 */
package com.belrolia.mengliao.match.ui.adapter;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.squareup.picasso.Picasso;
import com.belrolia.mengliao.R;
import com.belrolia.mengliao.commonUtils.FileUtils;
import com.belrolia.mengliao.commonUtils.NetWorkUtils;
import com.belrolia.mengliao.commonUtils.ZipUtils;
import com.belrolia.mengliao.match.interfaces.OnFaceItemClickListener;
import com.belrolia.mengliao.match.model.FaceZip;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.Call;
import okhttp3.Request;

public class FaceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private LayoutInflater mLayoutInflater;
    private List<FaceZip> mListFaceZip;
    private OnFaceItemClickListener onFaceItemClickListener;

    /**
     * Used only to post the offline failure state, so it must be set before a tap on an
     * undownloaded row while the network is down.
     */
    private Handler handler;
    /**
     * A row counts as downloaded when one of these files has the package id as its name. When this
     * is null, no row is treated as downloaded.
     */
    private ArrayList<File> downloadedFaces;

    public List<FaceZip> getmListFaceZip() {
        return mListFaceZip;
    }

    public void setmListFaceZip(List<FaceZip> mListFaceZip) {
        this.mListFaceZip = mListFaceZip;
        notifyDataSetChanged();
    }
    public void setHandler(Handler handler) {
        this.handler = handler;
    }
    public void setDownloadedFaces(ArrayList<File> downloadedFaces) {
        this.downloadedFaces = downloadedFaces;
    }
    public void setOnFaceItemClickListener(OnFaceItemClickListener onFaceItemClickListener) {
        this.onFaceItemClickListener = onFaceItemClickListener;
    }

    /**
     * With a null context both fields stay null, and rows can only be created once a context has
     * been given.
     */
    public FaceAdapter(Context context) {
        if (context != null) {
            this.mLayoutInflater = LayoutInflater.from(context);
            this.context = context;
        }
    }



    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FaceListHolder(mLayoutInflater.inflate(R.layout.match_sliding_drawer_face_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

        final FaceZip face = mListFaceZip.get(position);
        final FaceListHolder faceListHolder = (FaceListHolder) viewHolder;

        // The loading flag lives on the FaceZip rather than the view, so a recycled row bound
        // mid-download still shows progress and stays disabled.
        if (face.isLoading()) {
            faceListHolder.progressBar.setVisibility(View.VISIBLE);
            faceListHolder.downloadIcon.setVisibility(View.GONE);
            faceListHolder.layout.setEnabled(false);
        } else {
            faceListHolder.progressBar.setVisibility(View.GONE);
            faceListHolder.downloadIcon.setVisibility(View.VISIBLE);
            faceListHolder.layout.setEnabled(true);
        }

        // "face_null" is a marker id. getId is compared with equals, so it must not be null.
        if (face.getId().equals("face_null")) {
            Picasso.with(context).load(R.drawable.ic_delete_all).into(faceListHolder.faceIcon);
            faceListHolder.downloadIcon.setVisibility(View.GONE);
        } else {

            // tag(this) groups this adapter's Picasso requests so they can be paused or cancelled
            // together.
            Picasso.with(context).load(face.getIcon()).tag(this).into(faceListHolder.faceIcon);
            // For id "abc", a file named "abc" hides the download arrow. The arrow's visibility
            // then serves as the downloaded marker that the click handler reads.
            if (downloadedFaces != null) {
                for (File file : downloadedFaces) {
                    if (file.getName().equals(face.getId())) {
                        faceListHolder.downloadIcon.setVisibility(View.GONE);
                    }
                }
            }
        }
        faceListHolder.selectBg.setSelected(face.isSelect());
        faceListHolder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A hidden arrow means downloaded, or the "face_null" row. Loading rows are
                // disabled, so they do not receive clicks.
                if (faceListHolder.downloadIcon.getVisibility() == View.GONE) {
                    // 对比本地已下载文件的md5,一致则文件未损坏
                    if (downloadedFaces != null) {
                        for (File file : downloadedFaces) {
                            if (file.getName().equals(face.getId())) {
                                // If the MD5 is null or differs, the loop falls through and the
                                // package is downloaded again under the same id.
                                String md5 = FileUtils.getFileMD5(file.toString());
                                if (md5 != null && md5.equals(face.getMd5())) {
                                    if (onFaceItemClickListener != null) {
                                        onFaceItemClickListener.onFaceItemCheckSuccess(file,face);

                                    }
                                    return;
                                }
                            }
                        }
                    }
                }
                // 去云端下载资源
                File mDst = FileUtils.getFaceZipCacheDir(context);
                // Only items with a res URL can be downloaded. A null URL leads to the "face_null"
                // branch below.
                if (face.getRes() != null) {

                    faceListHolder.progressBar.setVisibility(View.VISIBLE);
                    faceListHolder.downloadIcon.setVisibility(View.GONE);
                    // The item is flagged as loading before the request starts, so a rebind during
                    // the download keeps the progress state.
                    face.setLoading(true);

                    if (!NetWorkUtils.isNetworkAvailable(context)) {
                        // Offline: after 100 ms the row shows the failure icon and the loading
                        // flag is cleared, so another tap tries again.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                faceListHolder.downloadIcon.setBackgroundResource(R.drawable.ic_load_failed);
                                faceListHolder.downloadIcon.setVisibility(View.VISIBLE);
                                faceListHolder.progressBar.setVisibility(View.GONE);
                                face.setLoading(false);
                            }
                        }, 100);
                        return;
                    }else {
                        OkHttpUtils//
                                .get()//
                                .url(face.getRes())//
                                .build()//
                                .execute(new FileCallBack(mDst.toString(), face.getId())//
                                {
                                    @Override
                                    public void onBefore(Request request, int id) {
                                        super.onBefore(request, id);
                                        // The row is disabled while the request runs, so repeated
                                        // taps do not start a second download.
                                        faceListHolder.layout.setEnabled(false);
                                    }

                                    @Override
                                    public void onError(Call call, Exception e, int i) {
                                        faceListHolder.downloadIcon.setVisibility(View.VISIBLE);
                                        faceListHolder.progressBar.setVisibility(View.GONE);
                                        faceListHolder.layout.setEnabled(true);
                                        face.setLoading(false);
                                    }

                                    @Override
                                    public void onResponse(final File response, int id) {
                                        // Unpacking happens only when both the file name and the
                                        // MD5 match. Any other result falls through to the reset
                                        // below.
                                        if (response.getName().equals(face.getId())) {
                                            String md5 = FileUtils.getFileMD5(response.toString());
                                            if (md5 != null && md5.equals(face.getMd5())) {
                                                // 先获取系统app内部的缓存目录
                                                final File mDst = new File(FileUtils.getTmpCacheDir(context), face.getId());
                                                // Unpacking runs off the main thread. The view
                                                // updates are posted back through progressBar.post,
                                                // because views must be changed on the main thread.
                                                ExecutorService executor = Executors.newSingleThreadExecutor();
                                                executor.execute(new Runnable() {
                                                    @Override
                                                    public void run() {

                                                        // The expected MD5 is passed to Decompress as well.
                                                        ZipUtils.Decompress(response.getPath(), mDst.getPath(), false, face.getMd5());
                                                        faceListHolder.progressBar.post(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                faceListHolder.progressBar.setVisibility(View.GONE);
                                                                faceListHolder.layout.setEnabled(true);

                                                            }
                                                        });
                                                        if (onFaceItemClickListener != null) {
                                                            // The listener receives the downloaded zip file, not
                                                            // the unpacked folder.
                                                            onFaceItemClickListener.onFaceItemDownloadSuccess(response);
                                                            face.setLoading(false);
                                                        }
                                                    }
                                                });
                                                return;
                                            }
                                        }
                                        // This reset is reached when the file name or the MD5 does
                                        // not match.
                                        faceListHolder.downloadIcon.setVisibility(View.VISIBLE);
                                        faceListHolder.progressBar.setVisibility(View.GONE);
                                        faceListHolder.layout.setEnabled(true);
                                        face.setLoading(false);
                                    }
                        });
                    }

                } else {
                    // face_null
                    if (face.getId().equals("face_null") && onFaceItemClickListener != null) {
                        onFaceItemClickListener.onFaceItemNull(face);
                    }
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A list that was never set shows zero rows.
        return mListFaceZip == null ? 0 : mListFaceZip.size();
    }


    public static class FaceListHolder extends RecyclerView.ViewHolder {
        ImageView faceIcon;
        RelativeLayout layout;
        ImageView downloadIcon;
        ImageView selectBg;
        ProgressBar progressBar;

        public FaceListHolder(View itemView) {
            super(itemView);
            layout = (RelativeLayout) itemView.findViewById(R.id.item_layout);
            faceIcon = (ImageView) itemView.findViewById(R.id.face_item_icon);
            downloadIcon= (ImageView)itemView.findViewById(R.id.download_image);
            selectBg= (ImageView)itemView.findViewById(R.id.face_select_bg);
            progressBar= (ProgressBar)itemView.findViewById(R.id.progress_bar_item);

        }
    }
}
