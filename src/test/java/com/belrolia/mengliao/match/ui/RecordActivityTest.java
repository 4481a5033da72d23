package com.belrolia.mengliao.match.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.view.View;

import cn.symetix.aichang.aichangkey.ShadowACkey;

import com.belrolia.mengliao.R;
import com.belrolia.mengliao.commonUtils.FileUtils;
import com.belrolia.mengliao.match.ui.fragment.RecordFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import project.android.imageprocessing.acface.ShadowACFaceResourceHelper;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowACkey.class, ShadowACFaceResourceHelper.class})
public class RecordActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void savingATakenPhotoCopiesItToTheSaveFolderAndReportsIt() throws Exception {
        // external storage writable, so the capture goes to the app's cache, not the working folder
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        RecordActivity activity = Robolectric.buildActivity(RecordActivity.class).setup().get();
        RecordFragment fragment = (RecordFragment) activity.getSupportFragmentManager().findFragmentByTag("recordFragment");
        final List<String> saved = new ArrayList<>();
        fragment.setSaveDir(folder.getRoot().getPath() + "/");
        fragment.setShareInterface(new RecordFragment.IShareRecord() {
            @Override
            public void share(String path, String thumbPath) {
            }

            @Override
            public void onSaveSuccess(String path, String thumb, long videoLength) {
                saved.add(path);
            }
        });
        assertEquals(View.VISIBLE, activity.findViewById(R.id.record_layout).getVisibility());

        try (FileOutputStream out = new FileOutputStream(FileUtils.getTmpDir() + "/pic.jpg")) {
            out.write(new byte[]{1, 2, 3});
        }
        activity.findViewById(R.id.record_save).performClick();

        assertEquals(1, saved.size());
        File copy = new File(saved.get(0));
        assertTrue(copy.getName().startsWith("ML_") && copy.getName().endsWith(".jpg"));
        assertEquals(folder.getRoot(), copy.getParentFile());
        assertEquals(3, copy.length());
    }
}
