/*
 * Builds a put request from the bucket fixed at construction, an object key and a local file path,
 * and hands it to the OSS client last passed to initOss. initOss must run before asyncPutImage
 * because the client field starts null. The call returns at once, and the upload result arrives
 * later in one of the two callbacks.
 */
package com.pelranor.sdk;

import android.util.Log;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;

/**
 * Uploads files into one bucket through the current OSS client. The result is only logged; the
 * callbacks run on the SDK's own threads.
 */
public class OssService {
    private static final String TAG = OssService.class.getSimpleName() + " ";
    private final String mBucket;
    /**
     * Null until initOss; asyncPutImage uses it directly. A later initOss affects only the uploads
     * started after it.
     */
    private OSS mOss;

    public OssService(String bucket) {
        mBucket = bucket;
    }

    public void initOss(OSS oss) {
        mOss = oss;
    }

    public void asyncPutImage(String objectKey, String localFilePath) {
        // Only the key and the local path change per call. The bucket comes from the constructor.
        PutObjectRequest put = new PutObjectRequest(mBucket, objectKey, localFilePath);
        mOss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                Log.d(TAG, "upload success " + request.getObjectKey() + " status " + result.getStatusCode());
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientException,
                    ServiceException serviceException) {
                // Failures carry either a client-side or a service-side exception; the client one
                // is logged when present, otherwise the service one.
                Log.e(TAG, "upload failed " + request.getObjectKey() + " "
                        + (clientException != null ? clientException : serviceException));
            }
        });
    }
}
