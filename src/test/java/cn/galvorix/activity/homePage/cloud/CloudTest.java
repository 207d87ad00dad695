package cn.galvorix.activity.homePage.cloud;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;

import cn.galvorix.R;
import cn.galvorix.model.ImsFileItem;
import cn.galvorix.testsupport.AppTest;
import cn.galvorix.utils.CMTool;

public class CloudTest extends AppTest {
    /** The first file the cloud list shows (the list also holds its pull header and footer). */
    private static ImsFileItem firstFile(FileCloudActivity cloud) {
        ListView list = cloud.findViewById(R.id.list_view);
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) instanceof ImsFileItem) {
                return (ImsFileItem) list.getAdapter().getItem(i);
            }
        }
        return null;
    }

    @Test
    public void uploadedFileIsListedAndDownloadsWhole() throws Exception {
        account("cloud", "pw1", "space", "10485760");
        login("cloud", "pw1");
        final byte[] data = new byte[150000];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) (i * 31);
        }
        File local = new File(app.getCacheDir(), "report.pdf");
        FileOutputStream out = new FileOutputStream(local);
        out.write(data);
        out.close();
        Intent detail = new Intent(app, FileDetailActivity.class).putExtra("type", "local")
                .putExtra("filename", local.getName()).putExtra("filepath", local.getPath());
        FileDetailActivity up = Robolectric.buildActivity(FileDetailActivity.class, detail).setup().get();
        up.findViewById(R.id.layout_delete).performClick();
        final FileCloudActivity[] cloud = new FileCloudActivity[1];
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                if (!app.m_FileMgrImpl.GetFileUploadSessionListNew().isEmpty()) {
                    return false;
                }
                if (cloud[0] == null) {
                    cloud[0] = Robolectric.buildActivity(FileCloudActivity.class).setup().get();
                }
                return firstFile(cloud[0]) != null;
            }
        });
        ImsFileItem item = firstFile(cloud[0]);
        assertTrue(item.m_szFileName.equals("report.pdf") && item.m_ulFileLength == data.length);
        assertTrue(((TextView) cloud[0].findViewById(R.id.text_space)).getText().toString().contains("已使用"));

        Intent get = new Intent(app, FileDetailActivity.class).putExtra("type", "cloud").putExtra("filename", item.m_szFileName)
                .putExtra("fileid", item.m_ulFileID).putExtra("filelength", item.m_ulFileLength);
        Robolectric.buildActivity(FileDetailActivity.class, get).setup().get().findViewById(R.id.layout_download).performClick();
        final File saved = new File(CMTool.DOWNLOAD_DIR, "report.pdf");
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return saved.length() == data.length && app.m_FileMgrImpl.GetFileDownloadSessionListNew().isEmpty();
            }
        });
        assertArrayEquals(data, Files.readAllBytes(saved.toPath()));
    }
}
