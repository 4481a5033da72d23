/*
 * Offers three fixed music options: keep the original track, mute, or pick from a music library.
 * Item clicks dispatch on the entry's type: types 1 and 2 call the host's IAETempMusic directly,
 * and type 3 opens a selection screen for a result. The picked file path comes back in
 * onActivityResult. It is forwarded to the host only if the file exists; otherwise a short toast
 * is shown.
 */
package com.soldaren.template.ui.aetemp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.soldaren.common.ui.adapter.CommonAdapter;
import com.soldaren.common.ui.base.BaseFragment;
import com.soldaren.common.ui.view.LinearItemDecoration;
import com.soldaren.common.utils.DensityUtil;
import com.soldaren.common.utils.FileUtil;
import com.soldaren.common.utils.ToastUtil;
import com.soldaren.template.App;
import com.soldaren.template.R;

import java.util.ArrayList;
import java.util.List;

public class VideoEditMusicFragment extends BaseFragment {
    private static final String TAG = "VideoEditMusicFragment";

    /**
     * Used both to start the selection screen and to recognize its result in onActivityResult.
     */
    private static final int REQUEST_CODE = 100;

    /**
     * Of these extra keys, only KEY_MUSIC_PATH is read here.
     */
    private static final String KEY_MUSIC_PATH = "key_music_path";
    private static final String KEY_MUSIC_NAME = "key_music_name";
    private static final String KEY_MUSIC_URL = "key_music_url";
    private static final String KEY_MUSIC_ID = "key_music_id";

    private List<VideoEditMusicAdapter.MusicInfo> musicInfos;
    private VideoEditMusicAdapter musicAdapter;
    private IAETempMusic aeTempMusic;

    public interface IAETempMusic {
        void switchMusicToRaw();
        void switchMusicToPath(String path);
        void musicSilence();
    }

    public static VideoEditMusicFragment newInstance(IAETempMusic aeTempMusic) {
        Bundle args = new Bundle();

        VideoEditMusicFragment fragment = new VideoEditMusicFragment();
        fragment.setArguments(args);
        fragment.setAETempMusic(aeTempMusic);
        return fragment;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Other request codes, and results other than RESULT_OK, such as a cancelled pick, are
        // ignored.
        if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            String path = data.getStringExtra(KEY_MUSIC_PATH);
            if (FileUtil.fileExists(path)) {
                if (aeTempMusic != null) {
                    aeTempMusic.switchMusicToPath(path);
                }
            } else {
                // Shown when the returned path does not name an existing file, and the host is
                // left unchanged.
                ToastUtil.showShort("选择配乐失败");
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The list must exist before the adapter is built, because the adapter receives it.
        initMusicInfos();

        musicAdapter = new VideoEditMusicAdapter(this, mActivity, musicInfos);
        musicAdapter.setOnItemClickListener(new MusicItemClickListener());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.template_fragment_ae_temp_music, container, false);
        RecyclerView musicRecyclerView = root.findViewById(R.id.music_rv);
        musicRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        int space = (int) DensityUtil.dp2px(5);
        musicRecyclerView.addItemDecoration(new LinearItemDecoration(space,
                space * 3, space * 3));
        musicRecyclerView.setAdapter(musicAdapter);

        return root;
    }

    public void setAETempMusic(IAETempMusic aeTempMusic) {
        this.aeTempMusic = aeTempMusic;
    }

    /**
     * The entries are added in type order, so position i holds type i+1. None has an id or URL, so
     * the adapter's URL branch is never reached with these entries.
     */
    private void initMusicInfos() {
        musicInfos = new ArrayList<>();

        musicInfos.add(new VideoEditMusicAdapter.MusicInfo(1, "原配乐", null, null));
        musicInfos.add(new VideoEditMusicAdapter.MusicInfo(2, "无配乐", null, null));
        musicInfos.add(new VideoEditMusicAdapter.MusicInfo(3, "音乐库", null, null));
    }

    private class MusicItemClickListener implements CommonAdapter.OnItemClickListener {
        @Override
        public void onItemClick(View itemView, RecyclerView.ViewHolder holder, int position) {
            // Dispatch is on the entry's type, not its position, so reordering the list keeps each
            // action tied to its entry.
            switch (musicInfos.get(position).type) {
                case 1: // 原配乐
                    if (aeTempMusic != null) {
                        aeTempMusic.switchMusicToRaw();
                    }
                    break;
                case 2: // 静音
                    if (aeTempMusic != null) {
                        aeTempMusic.musicSilence();
                    }
                    break;
                case 3: // 音乐选择
                    // This fragment is passed along, so the result comes back to this fragment's
                    // onActivityResult with REQUEST_CODE.
                    App.getConfig().config().startSlideSelectMusicActivity(VideoEditMusicFragment.this, REQUEST_CODE);
                    break;
                default:
                    break;
            }
        }

        /**
         * Returns false, so long clicks are not consumed and have no effect here.
         */
        @Override
        public boolean onItemLongClick(View itemView, RecyclerView.ViewHolder holder, int position) {
            return false;
        }
    }
}
