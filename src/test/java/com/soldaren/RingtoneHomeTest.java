package com.soldaren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.melnodex.componentbase.ringtone.RingtoneComponent;
import com.melnodex.componentbase.ringtone.config.RingtoneAppConfig;
import com.soldaren.ringtone.R;
import com.soldaren.ringtone.activity.RingToneMelnodexActivity;
import com.soldaren.ui.utils.SceneContainer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RingtoneHomeTest {

    @Test
    public void ringtoneEntryOpensRingtoneHome() {
        Application app = RuntimeEnvironment.getApplication();
        RingtoneComponent.Ins.init(app, new RingtoneAppConfig.Builder().build());
        assertTrue(RingtoneComponent.Ins.service() instanceof RingtoneService);

        RingtoneComponent.Ins.service().startRingToneMelnodexActivity(app);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(RingToneMelnodexActivity.class.getName(), started.getComponent().getClassName());

        RingToneMelnodexActivity activity = Robolectric.buildActivity(RingToneMelnodexActivity.class, started).setup().get();
        SceneContainer scenes = activity.findViewById(R.id.sceneGroup);
        assertEquals(0, scenes.getCurrentScene());
    }
}
