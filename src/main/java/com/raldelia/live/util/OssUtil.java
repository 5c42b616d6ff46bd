/*
 * Wraps one shared Alibaba Cloud OSS client for a single bucket. An instance is built to hand over
 * a Context, initOss then builds the client and its credentials from the server address in
 * Constants, and the static upload, download and isFile methods all reuse that client. All state
 * lives in static fields, so every caller shares one client, one endpoint and one cache directory,
 * and calling initOss again replaces them. upload and isFile block the calling thread and return
 * the object's URL, or an empty string on failure or absence. download returns at once and writes
 * the fetched object to a file under the app's files directory later.
 */
package com.raldelia.live.util;

import android.content.Context;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.OSSLog;
import com.alibaba.sdk.android.oss.common.auth.OSSAuthCredentialsProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSPlainTextAKSKCredentialProvider;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.GetObjectRequest;
import com.alibaba.sdk.android.oss.model.GetObjectResult;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.raldelia.live.Comm.Constants;
import com.raldelia.live.Comm.MyLog;

import java.io.File;
import java.io.FileOutputStream;

public class OssUtil {

    /**
     * Set by initOss from the type code and kept between calls, so a type other than OSS_ACCESSKEY
     * or OSS_STS reuses the earlier provider, or leaves it null on the first call.
     */
    private static OSSCredentialProvider credentialProvider;
    /**
     * Shared by upload, download and isFile; only initOss sets it, so initOss must run before any
     * of them.
     */
    private static OSS ossClient;
    private static final String TAG = "Hello." + OssUtil.class.getSimpleName();
    //阿里对象云的存储空间名
    private static final String BUCKET_NAME = "oss";
    //阿里oss云的地址，公网访问那种
    private static String OSS_ENDPOINT = Constants.SERVER_HOST;
    /**
     * Type codes accepted by initOss: OSS_ACCESSKEY uses the fixed key pair from Constants, and
     * OSS_STS fetches temporary credentials from STS_SERVER_URL.
     */
    private static final int OSS_ACCESSKEY = 0;
    private static final int OSS_STS = 1;
    /**
     * Only the constructor sets this, and initOss dereferences it, so an OssUtil must be
     * constructed before initOss is called.
     */
    private static Context appContext;
    private static String STS_SERVER_URL = Constants.SERVER_HOST + "/sts/getsts";
    private static String cacheDirPath;

    public OssUtil(Context context) {
        appContext = context;
    }

    //初始化Oss，type=0使用AccessKey方式,type=1使用sts方式登录
    public static void initOss(int type) {
        // the server address is read when the client is made: it may be set after this class loads
        OSS_ENDPOINT = Constants.SERVER_HOST;
        // Derived from the refreshed endpoint, so the credential server and the storage endpoint
        // stay on the same host.
        STS_SERVER_URL = OSS_ENDPOINT + "/sts/getsts";

        if (type == OSS_ACCESSKEY) {
            credentialProvider = new OSSPlainTextAKSKCredentialProvider(Constants.OSS_ACCESSKEY_ID, Constants.OSS_ACCESSKEY_SECRET);
        }

        if (type == OSS_STS) {
            credentialProvider = new OSSAuthCredentialsProvider(STS_SERVER_URL);
        }

        ClientConfiguration conf = new ClientConfiguration();
        conf.setConnectionTimeout(15 * 1000); // 连接超时，15秒
        conf.setSocketTimeout(15 * 1000); // socket超时，15秒
        conf.setMaxConcurrentRequest(8); // 最大并发请求数
        conf.setMaxErrorRetry(2); // 失败后最大重试次数

        ossClient = new OSSClient(appContext, OSS_ENDPOINT, credentialProvider, conf);
        // 上传下载文件夹
        cacheDirPath = appContext.getFilesDir().getAbsolutePath();
    }

    //oss上传
    public static String upload(String objectKey, String filePath) {
        //构造上传请求
        PutObjectRequest put = new PutObjectRequest(BUCKET_NAME, objectKey, filePath);

        // 异步上传时可以设置进度回调,上传到OSS的进度回调
        put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
            @Override
            public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                MyLog.d("PutObject", "currentSize: " + currentSize + " totalSize: " + totalSize);
            }
        });

        // The callbacks only log; the method's return value is decided below from getResult, not
        // from these callbacks.
        OSSAsyncTask task = ossClient.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                MyLog.d("PutObject", "UploadSuccess");
                MyLog.d("ETag", result.getETag());
                MyLog.d("RequestId", result.getRequestId());
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                // 请求异常
                if (clientExcepion != null) {
                    // 本地异常如网络异常等
                    clientExcepion.printStackTrace();
                }
                if (serviceException != null) {
                    // 服务异常
                    MyLog.e("ErrorCode", serviceException.getErrorCode());
                    MyLog.e("RequestId", serviceException.getRequestId());
                    MyLog.e("HostId", serviceException.getHostId());
                    MyLog.e("RawMessage", serviceException.getRawMessage());
                }
            }
        });

        // Blocks the calling thread until the put finishes, including the configured retries, so
        // upload is synchronous for its caller despite the async API.
        task.waitUntilFinished(); // 等待直到任务完成
        // getResult rethrows the failure the task ended with; any ClientException or
        // ServiceException makes upload return an empty string instead of a URL.
        try {
            task.getResult();
        } catch (ClientException | ServiceException e) {
            return "";
        }

        // Example: with endpoint E and key "a/b.jpg" the result is "E/oss/a/b.jpg", since
        // File.separator is "/" on Android.
        String url = OSS_ENDPOINT + File.separator + BUCKET_NAME + File.separator + objectKey;
        return url;
    }

    //oss下载
    public static void download(String ossDir) {
        // 构造下载文件请求
        GetObjectRequest get = new GetObjectRequest(BUCKET_NAME, ossDir);

        // Unlike upload, the task is not awaited: download returns at once, and the file is
        // written only when onSuccess runs.
        OSSAsyncTask task = ossClient.asyncGetObject(get, new OSSCompletedCallback<GetObjectRequest, GetObjectResult>() {
            @Override
            public void onSuccess(GetObjectRequest request, GetObjectResult result) {
                // The whole object is read into one array sized from the reported content length.
                long length = result.getContentLength();
                byte[] buffer = new byte[(int) length];
                int readCount = 0;
                // read may return fewer bytes than asked, so the loop continues until the buffer
                // is full, the stream ends with -1, or a read throws.
                while (readCount < length) {
                    try {
                        int n = result.getObjectContent().read(buffer, readCount, (int) length - readCount);
                        if (n == -1) {
                            break;
                        }
                        readCount += n;
                    } catch (Exception e) {
                        OSSLog.logInfo(e.toString());
                        break;
                    }
                }
                FileOutputStream fout = null;
                try {
                    // A short read writes nothing; this return still runs the finally block, which
                    // closes the object stream while fout is still null.
                    if (readCount < length) {
                        return;
                    }
                    // Every download goes to the same file name, so each successful download
                    // overwrites the previous one.
                    fout = new FileOutputStream(cacheDirPath + "/ccc" + ".jpg");
                    fout.write(buffer);
                } catch (Exception e) {
                    OSSLog.logInfo(e.toString());
                } finally {
                    if (fout != null) {
                        try {
                            fout.close();
                        } catch (Exception e) {
                            OSSLog.logInfo(e.toString());
                        }
                    }
                    try {
                        result.getObjectContent().close();
                    } catch (Exception e) {
                        OSSLog.logInfo(e.toString());
                    }
                }
            }

            @Override
            public void onFailure(GetObjectRequest request, ClientException clientException, ServiceException serviceException) {

            }
        });
    }

    // 判断文件是否存在
    public static String isFile(String ossDir) {
        try {
            // doesObjectExist is a synchronous request, so isFile blocks its caller just as upload
            // does.
            boolean exist = ossClient.doesObjectExist(BUCKET_NAME, ossDir);
            if (exist) {
                // Same URL form that upload returns.
                String url = OSS_ENDPOINT + File.separator + BUCKET_NAME + File.separator + ossDir;
                return url;
            } else {
                return "";
            }
        } catch (ClientException e) {
            e.printStackTrace();
        } catch (ServiceException e1) {
            // 服务异常
            MyLog.e("ErrorCode", e1.getErrorCode());
            MyLog.e("RequestId", e1.getRequestId());
            MyLog.e("HostId", e1.getHostId());
            MyLog.e("RawMessage", e1.getRawMessage());
        }
        // Reached only after an exception, so a failed check and a missing object both give an
        // empty string.
        return "";
    }

}
