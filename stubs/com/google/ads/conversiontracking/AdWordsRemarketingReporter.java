// Stand-in for com.google.ads.conversiontracking.AdWordsRemarketingReporter (ads remarketing): no ads service
// here; logs the report.
package com.google.ads.conversiontracking;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class AdWordsRemarketingReporter {

    public static void reportWithConversionId(Context context, String conversionId, Map<String, Object> params) {
        Log.i("AdWordsRemarketing", conversionId + " " + params);
    }
}
