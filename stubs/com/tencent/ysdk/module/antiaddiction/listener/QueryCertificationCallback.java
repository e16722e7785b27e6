// Stand-in for YSDK (the app-store SDK: sign-in and billing) that SdkMyApp calls.
package com.tencent.ysdk.module.antiaddiction.listener;

import com.tencent.ysdk.module.antiaddiction.model.CertificationRect;

public interface QueryCertificationCallback {
    void onQueryCertification(CertificationRect rect);
}
