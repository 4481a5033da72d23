package project.android.imageprocessing.acface;

import android.content.Context;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Test-only stand-in for the built-in face shape: its shader and config are hidden raw resources that
 * only the device's native ackey library reads (see ShadowACkey), so on the host this hands back the
 * face shape filter without its point map, as createFilterForTest builds one. It reads no resource.
 */
@Implements(ACFaceResourceHelper.class)
public class ShadowACFaceResourceHelper {

    @Implementation
    protected ACFaceShapeFilter createFilterForFaceShape(Context ctx) {
        // ctx is not used, and each call returns a new filter that has no point map.
        return new ACFaceShapeFilter();
    }
}
