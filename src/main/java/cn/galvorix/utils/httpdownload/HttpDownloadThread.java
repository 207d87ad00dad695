/*
 * Fetches one HTTP resource on its own thread and either streams the file bytes to a listener or
 * turns a JSON status reply into flags on a shared DownLoadFileIsPauseEntity. A Range GET starts
 * at startPos, and a "result" response header picks the mode: when it is empty or "0" the body is
 * file data, and any other value means the body is a status object with "ret" and "error" fields.
 * The entity is shared with the caller. run writes the content length, success, error and message
 * fields into it, and reads its pause flag after each chunk. Status outcomes reach the listener as
 * a 1-byte placeholder with count 0.
 */
package cn.galvorix.utils.httpdownload;

import cn.galvorix.interfaces.ICustomDownFileListener;
import cn.galvorix.model.DownLoadFileIsPauseEntity;
import cn.galvorix.utils.JsonUtil;
import cn.galvorix.utils.StringUtils;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

/**
 * @类描述：文件下载器文件切块下载线程
 */
public class HttpDownloadThread extends Thread {

    private ICustomDownFileListener listener;
    private int startPos;
    private int endPos;
    private String urlstr;
    private int compeleteSize;
    private final DownLoadFileIsPauseEntity downLoadFileIsPauseEntity;

    /**
     * @param dl            文件下载器对象
     * @param startPos      切块的起始下载位置
     * @param endPos        切块的结束下载位置
     * @param compeleteSize 切块已经完成的下载大小
     * @param urlstr        下载地址
     * @param listener      下载回调
     */
    public HttpDownloadThread(
            DownLoadFileIsPauseEntity dl, // 文件下载器对象
            int startPos, // 起始下载位置
            int endPos, // 结束下载位置
            int compeleteSize,// 切块已经完成的下载大小
            String urlstr, // 下载地址
            ICustomDownFileListener listener) {
        this.downLoadFileIsPauseEntity = dl;
        this.startPos = startPos;
        // endPos starts as the length already recorded in the entity; run replaces both with the
        // response's content length.
        this.endPos = (int) dl.getM_ulFileLength();
        this.urlstr = urlstr;
        this.compeleteSize = compeleteSize;
        this.listener = listener;
    }

    @Override
    public void run() {
        HttpURLConnection con = null;
        InputStream is = null;
        try {
            URL url = new URL(urlstr);
            con = (HttpURLConnection) url.openConnection();
            // Only the connect phase is limited, to 5 seconds.
            con.setConnectTimeout(5 * 1000);
            con.setRequestMethod("GET");
            // 设置获取的数据从什么位置开始
            System.out.println("startPos:" + startPos);
            // "bytes=N-" asks for everything from byte N to the end, so a resumed chunk continues
            // where an earlier attempt stopped; e.g. startPos 1000 sends "bytes=1000-".
            con.setRequestProperty("Range", "bytes=" + startPos + "-");
            is = con.getInputStream(); // 请求从startPos开始得到的数据流

            // 返回资源的长度
            endPos = con.getContentLength();
            // getContentLength gives -1 when the length is unknown. When the server honours the
            // range, it counts only the bytes from startPos onward, and every later listener call
            // reports that value.
            downLoadFileIsPauseEntity.setM_ulFileLength(endPos);

            String result = "";
            Map<String, List<String>> map = con.getHeaderFields();
            for (Map.Entry<String, List<String>> entry : map.entrySet()) {

                System.out.println("Key : " + entry.getKey()
                        + " ,Value : " + entry.getValue());

                // The status line appears in getHeaderFields under a null key, which the
                // constant-first equals tolerates; only the first value of "result" is kept.
                if ("result".equals(entry.getKey())) {

                    try {
                        result = entry.getValue().get(0);
                    } catch (Exception e) {
                        System.out.println("获取result值报错：" + e.toString());
                    }
                }
            }
            System.out.println("\n使用key获得响应Header信息 \n");
            List<String> list = map.get("Server");
            System.out.println("result:" + result);
            // A missing header leaves result as "", which also selects the raw-data branch.
            if ("0".equals(result)||StringUtils.isEmpty(result)) {
                // 保存本次请求已经下载了多少数据
                byte[] buffer = new byte[2048];
                int offset = 0;
                // read fills at most 2048 bytes per pass and returns -1 at end of stream.
                while ((offset = is.read(buffer)) != -1) {
                    // The buffer is reused on the next pass, so byte2byte hands the listener its
                    // own array of exactly offset bytes.
                    listener.onCustomListener(0, byte2byte(buffer, offset), offset, endPos);
                    compeleteSize += offset;
                    // Pause is checked only after a chunk has been delivered, so one more chunk
                    // can arrive after the flag is set.
                    if (downLoadFileIsPauseEntity.isM_bIsPause())
                        break;
                }
            } else {
                // The body here is read line by line and joined without separators. A non-200 code
                // leaves it empty, and the JSON lookups below then fall through to the generic
                // error message.
                int res = con.getResponseCode();
                StringBuffer strBuffer = new StringBuffer();
                System.out.println("HttpUtils ,responseCode1=" + res);
                if (res == HttpURLConnection.HTTP_OK) {
                    System.out.println("HttpUtils ,responseCode=" + res);
                    InputStream in = con.getInputStream();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
                    String line;
                    while ((line = reader.readLine()) != null) {
                        strBuffer.append(line);
                    }
                } else {
                    System.out.println("HttpUtils request error ,responseCode=" + res);
                }

                System.out.println("HttpUtils,result=" + strBuffer.toString());
                String resultStr = strBuffer.toString();
                String isOk = JsonUtil.getString(resultStr, "ret");
                String error = JsonUtil.getString(resultStr, "error");
                // "ret" is matched ignoring case, so "OK" also counts as success.
                if ("ok".equalsIgnoreCase(isOk)) {
                    downLoadFileIsPauseEntity.setM_bIsSuccess(true);
                    byte[] bufferTemp = new byte[1];
                    listener.onCustomListener(0, bufferTemp, 0, endPos);
                } else {
                    // Only "Not File" gets its own message. "Read Error" and "Execution Error" map
                    // to their two messages, and any other error value shares the generic text.
                    if ("Not File".equals(error)) {
                        downLoadFileIsPauseEntity.setM_bErrorMsg("文件不存在");
                    } else if ("Read Error".equals(error)) {
                        downLoadFileIsPauseEntity.setM_bErrorMsg("读取错误，请重新下载");
                    } else if ("Execution Error".equals(error)) {
                        downLoadFileIsPauseEntity.setM_bErrorMsg("下载错误，请重新下载");
                    } else {
                        downLoadFileIsPauseEntity.setM_bErrorMsg("下载错误，请重新下载");
                    }

                    downLoadFileIsPauseEntity.setM_bIsError(true);
                    byte[] bufferTemp = new byte[1];
                    listener.onCustomListener(0, bufferTemp, 0, endPos);
                }
            }

        } catch (Exception e) {
            // Network and parsing failures are logged, then reported to the listener through the
            // entity's error flag.
            System.out.println("下载错误了:" + e.toString());
            e.printStackTrace();
            downLoadFileIsPauseEntity.setM_bErrorMsg("下载错误，请重新下载");
            downLoadFileIsPauseEntity.setM_bIsError(true);
            // The listener call is wrapped so an exception it throws is only printed and the
            // finally block still runs.
            try {
                listener.onCustomListener(0, new byte[1], 0, endPos);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } finally {
            // The stream is closed before disconnecting; a failure in either is only printed.
            try {
                if (is != null)
                    is.close();
                if (con != null) {
                    con.disconnect();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * byte对象到byte对象的转换
     */
    private byte[] byte2byte(byte[] buff, int rc) throws IOException {
        // Copies the first rc bytes into a new array; e.g. a final read of 500 bytes yields a
        // 500-byte array, not 2048.
        ByteArrayOutputStream swapStream = new ByteArrayOutputStream();
        swapStream.write(buff, 0, rc);
        byte[] b2b = swapStream.toByteArray();
        return b2b;

    }
}
