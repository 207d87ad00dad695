/*
 * Uploads one file on its own thread as a multipart POST, with the file under the part name
 * "upload" and each mapTemp entry added as a UTF-8 string part. CustomMultipartEntity reports
 * progress through a callback, which forwards the count to the listener, stores it in
 * compeleteSize and checks the entity's pause flag. When that flag is set, the callback shuts the
 * client's connection manager down. After the response, the JSON "ret" field decides whether the
 * shared entity is marked successful or errored, and the listener then receives a 1-byte
 * placeholder with count 0.
 */
package cn.galvorix.utils.httpdownload;

import cn.galvorix.interfaces.ICustomDownFileListener;
import cn.galvorix.model.DownLoadFileIsPauseEntity;
import cn.galvorix.utils.CMTool;
import cn.galvorix.utils.JsonUtil;

import java.io.File;
import java.nio.charset.Charset;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

/**
 * @类描述：文件上传线程
 */
public class HttpUploadThread extends Thread {

    private ICustomDownFileListener listener;
    private long startPos;
    private int endPos;
    private String urlstr;
    private int compeleteSize;
    private final DownLoadFileIsPauseEntity downLoadFileIsPauseEntity;
    private File file;
    private Map<String, String> mapTemp;

    /**
     * @param dl            文件下载器对象
     * @param startPos      切块的起始下载位置
     * @param endPos        切块的结束下载位置
     * @param compeleteSize 切块已经完成的下载大小
     * @param urlstr        上传地址
     * @param listener      上传进度回调
     * @param file          上传的文件
     * @param mapTemp       附加参数
     */
    public HttpUploadThread(
            DownLoadFileIsPauseEntity dl, // 文件下载器对象
            int startPos, // 起始下载位置
            int endPos, // 结束下载位置
            int compeleteSize,// 切块已经完成的下载大小
            String urlstr, // 上传地址
            ICustomDownFileListener listener,
            File file,
            Map<String, String> mapTemp) {
        this.downLoadFileIsPauseEntity = dl;
        this.startPos = startPos;
        // endPos is the length already recorded in the entity and is passed unchanged in every
        // listener call.
        this.endPos = (int) dl.getM_ulFileLength();
        this.urlstr = urlstr;
        this.compeleteSize = compeleteSize;
        this.listener = listener;
        this.file = file;
        this.mapTemp = mapTemp;
    }

    @Override
    public void run() {
        HttpClient httpClient = null;
        try {
            httpClient = new DefaultHttpClient();
            // httpClient is assigned after its declaration, so the anonymous callback needs this
            // separate final copy to refer to it.
            final HttpClient finalHttpClient = httpClient;
            final HttpPost httpPost = new HttpPost(urlstr);
            HttpContext httpContext = new BasicHttpContext();
            CustomMultipartEntity mpEntity = new CustomMultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE, null, Charset.forName("UTF-8"),
                    new CustomMultipartEntity.ProgressListener() {
                        @Override
                        public void transferred(long num) {
                            byte[] bufferTemp = new byte[1];
                            // num goes to the listener as the byte count with a 1-byte placeholder
                            // array, and the same value is kept in compeleteSize.
                            listener.onCustomListener(0, bufferTemp, (int) num, endPos);
                            compeleteSize = (int) num;
                            // Shutting the connection manager closes the connection the request is
                            // using while it is still being written. That stops the upload, and
                            // whatever execute then throws is handled by the catch below.
                            if (downLoadFileIsPauseEntity.isM_bIsPause()) {
                                CMTool.toast("取消啦");
                                finalHttpClient
                                        .getConnectionManager().shutdown();
                            }
                        }
                    });
            mpEntity.addPart("upload", new FileBody(file));
            if (mapTemp != null) {
                for (Map.Entry<String, String> entry : mapTemp.entrySet()) {
                    mpEntity.addPart(entry.getKey(), new StringBody(entry.getValue(), Charset.forName("UTF-8")));
                }
            }

            httpPost.setEntity(mpEntity);
            HttpResponse response = httpClient.execute(httpPost,
                    httpContext);
            HttpEntity resEntity = response.getEntity();
                // The whole response body is read into a string before the "ret" field is looked
                // up.
                String isOk = JsonUtil.getString(EntityUtils.toString(resEntity), "ret");
            // Unlike the download path, this comparison is case-sensitive: only "ok" counts as
            // success.
            if ("ok".equals(isOk)) {
                downLoadFileIsPauseEntity.setM_bIsSuccess(true);
                byte[] bufferTemp = new byte[1];
                listener.onCustomListener(0, bufferTemp, 0, endPos);
            } else {
                // A failed reply sets success to false and error to true before the listener is
                // called, so both flags are current by the time it runs.
                downLoadFileIsPauseEntity.setM_bIsSuccess(false);
                downLoadFileIsPauseEntity.setM_bIsError(true);
                byte[] bufferTemp = new byte[1];
                listener.onCustomListener(0, bufferTemp, 0, endPos);
            }
            httpClient
                    .getConnectionManager().shutdown();
        } catch (Exception e) {
            // In the catch path only a log line is written; the entity flags and the listener are
            // left untouched.
            httpClient
                    .getConnectionManager().shutdown();
            System.out.println("上传错误：" + e.toString());
        }
    }
}
