package cn.galvorix.activity.homePage.cloud;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Properties;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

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

    private FileCloudActivity cloud;

    /** Uploads a local file through its detail screen; returns it as the personal space then lists it. */
    private ImsFileItem upload(String name, byte[] data) throws Exception {
        account("cloud", "pw1", "space", "10485760");
        login("cloud", "pw1");
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) (i * 31);
        }
        File local = new File(app.getCacheDir(), name);
        FileOutputStream out = new FileOutputStream(local);
        out.write(data);
        out.close();
        Intent detail = new Intent(app, FileDetailActivity.class).putExtra("type", "local")
                .putExtra("filename", local.getName()).putExtra("filepath", local.getPath());
        FileDetailActivity up = Robolectric.buildActivity(FileDetailActivity.class, detail).setup().get();
        up.findViewById(R.id.layout_delete).performClick();
        cloud = null;
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                if (!app.m_FileMgrImpl.GetFileUploadSessionListNew().isEmpty()) {
                    return false;
                }
                if (cloud == null) {
                    cloud = Robolectric.buildActivity(FileCloudActivity.class).setup().get();
                }
                return firstFile(cloud) != null;
            }
        });
        return firstFile(cloud);
    }

    private Intent detail(ImsFileItem item) {
        return new Intent(app, FileDetailActivity.class).putExtra("type", "cloud").putExtra("filename", item.m_szFileName)
                .putExtra("fileid", item.m_ulFileID).putExtra("filelength", item.m_ulFileLength);
    }

    @Test
    public void uploadedFileIsListedAndDownloadsWhole() throws Exception {
        final byte[] data = new byte[150000];
        ImsFileItem item = upload("report.pdf", data);
        assertTrue(item.m_szFileName.equals("report.pdf") && item.m_ulFileLength == data.length);
        assertTrue(((TextView) cloud.findViewById(R.id.text_space)).getText().toString().contains("已使用"));

        Robolectric.buildActivity(FileDetailActivity.class, detail(item)).setup().get().findViewById(R.id.layout_download).performClick();
        final File saved = new File(CMTool.DOWNLOAD_DIR, "report.pdf");
        waitUntil(() -> saved.length() == data.length && app.m_FileMgrImpl.GetFileDownloadSessionListNew().isEmpty());
        assertArrayEquals(data, Files.readAllBytes(saved.toPath()));
    }

    @Test
    public void downloadResumesFromWhereItStopped() throws Exception {
        final byte[] data = new byte[90000];
        ImsFileItem item = upload("half.bin", data);
        File dir = new File(CMTool.DOWNLOAD_DIR);
        FileOutputStream part = new FileOutputStream(new File(dir, "half.bin.tp.data"));
        part.write(data, 0, 40000);
        part.close();
        Properties prop = new Properties();
        prop.setProperty("userid", String.valueOf(app.GetLocalUserID()));
        prop.setProperty("filename", "half.bin");
        prop.setProperty("filelength", String.valueOf(data.length));
        prop.setProperty("newsid", "0");
        prop.store(new FileOutputStream(new File(dir, "half.bin.properties")), "");
        FileCloudActivity again = Robolectric.buildActivity(FileCloudActivity.class).setup().get();
        again.findViewById(R.id.layout_download).performClick();
        org.robolectric.android.controller.ActivityController<FileDownloadActivity> c = Robolectric.buildActivity(
                FileDownloadActivity.class, Shadows.shadowOf(again).getNextStartedActivity()).setup();
        c.get().findViewById(R.id.btn_undone).performClick();
        ViewGroup pager = c.get().findViewById(R.id.viewpager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            ListView list = pager.getChildAt(i).findViewById(R.id.list_download);
            if (list.getAdapter().getClass().getSimpleName().equals("FileDownloadAdapter")) {
                list.getAdapter().getView(0, null, list).findViewById(R.id.btn_pause).performClick(); // 继续
            }
        }
        c.pause().stop().destroy();
        final File saved = new File(dir, "half.bin");
        waitUntil(() -> saved.length() == data.length);
        assertArrayEquals(data, Files.readAllBytes(saved.toPath()));
    }

    @Test
    public void deletedFileLeavesThePersonalSpace() throws Exception {
        ImsFileItem item = upload("old.txt", new byte[1000]);
        Robolectric.buildActivity(FileDetailActivity.class, detail(item)).setup().get().findViewById(R.id.layout_delete).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(-1).performClick();
        waitUntil(() -> firstFile(Robolectric.buildActivity(FileCloudActivity.class).setup().get()) == null);
    }
    @Test
    public void policyAttachmentDownloads() throws Exception {
        account("news", "pw1");
        login("news", "pw1");
        server.load(new java.io.ByteArrayInputStream(("{\"collections\":{\"news/file\":[{\"newsid\":\"42\",\"filename\":\"guide.txt\","
                + "\"filelength\":\"13\",\"content\":\"apply by june\"}]}}").getBytes("UTF-8")));
        Intent i = new Intent(app, NewsFileActivity.class).putExtra("fileid", 0L).putExtra("filename", "guide.txt")
                .putExtra("filelength", 13L).putExtra("newsid", 42L).putExtra("filepath", "");
        Robolectric.buildActivity(NewsFileActivity.class, i).setup().get().findViewById(R.id.button_download).performClick();
        final File saved = new File(CMTool.DOWNLOAD_DIR, "guide.txt");
        waitUntil(() -> saved.length() == 13);
        assertTrue(new String(Files.readAllBytes(saved.toPath()), "UTF-8").equals("apply by june"));
    }
}
