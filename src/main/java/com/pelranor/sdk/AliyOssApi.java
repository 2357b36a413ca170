package com.pelranor.sdk;

import android.app.Activity;

import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.common.auth.OSSPlainTextAKSKCredentialProvider;
import com.ixlanor.dominogl.R;

/**
 * Builds the OSS upload service and its clients. An endpoint that is an IP address (such as a local
 * server) is addressed path-style, /bucket/key; an OSS host name gets the bucket as sub-domain.
 */
public class AliyOssApi {

    public static OssService initOSS(Activity ac) {
        return new OssService(ac.getString(R.string.oss_bucket_name));
    }

    public static OSS GetOSS(Activity ac, String endpoint, String accessKeyId, String accessKeySecret) {
        return new OSSClient(ac, endpoint, new OSSPlainTextAKSKCredentialProvider(accessKeyId, accessKeySecret));
    }
}
