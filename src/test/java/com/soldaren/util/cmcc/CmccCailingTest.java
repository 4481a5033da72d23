/*
 * Drives ChinaMobileUtils through handlers that each append the outcome, as "ok:" or "fail:" plus
 * the result code, to one shared list. Each step waits for the list to grow by one before the next
 * call, so the index of an entry tells which call answered. The steps are SDK init first, then a
 * validation code for an 11-digit number, then one for "123".
 */
package com.soldaren.util.cmcc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.soldaren.RingtoneEntry;
import com.soldaren.TestLooper;
import com.soldaren.utils.cailing.RequestHandler;
import com.soldaren.utils.cailing.RequstResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CmccCailingTest {

    /**
     * All recorders share the list passed in, so result order follows arrival order.
     */
    private static RequestHandler recorder(final List<String> results) {
        return new RequestHandler() {
            @Override
            public void onSuccess(RequstResult.BaseResult result) {
                results.add("ok:" + result.getResCode());
            }

            @Override
            public void onFailure(RequstResult.BaseResult result) {
                results.add("fail:" + result.getResCode());
            }
        };
    }

    /** China Mobile ring-back tones: the SDK starts, and a validation code goes only to a valid number. */
    @Test
    public void sdkInitThenValidationCodeForValidNumberOnly() throws Exception {
        Application app = RingtoneEntry.init();
        ChinaMobileUtils cmcc = ChinaMobileUtils.getInstance(app);
        final List<String> results = new ArrayList<>();

        cmcc.initChinaMobileSdk(recorder(results));
        // Waiting here keeps the init answer at index 0 before the validation requests start.
        assertTrue(TestLooper.waitFor(() -> results.size() == 1));
        assertEquals("ok:0", results.get(0));

        cmcc.getValidateCode("13800138000", recorder(results));
        assertTrue(TestLooper.waitFor(() -> results.size() == 2));
        assertEquals("ok:000000", results.get(1));

        cmcc.getValidateCode("123", recorder(results));
        assertTrue(TestLooper.waitFor(() -> results.size() == 3));
        // The three-digit number is answered through onFailure with result code -1.
        assertEquals("fail:-1", results.get(2));
    }
}
