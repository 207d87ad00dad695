/*
 * Drives the cloud file screens end to end under Robolectric, against the server that the base
 * class routes: personal uploads, listing, download and resume, deletion, news attachments and
 * group files. Each test creates accounts or collections, logs in, clicks through activities built
 * with Robolectric, and polls with waitUntil. It waits until the file manager's upload or download
 * session lists drain or a saved file reaches its expected length. Personal uploads go through
 * upload, which fills the caller's array in place and leaves the listing screen in the shared
 * cloud field for later asserts. Group tests start from group, which logs Alice in, and from
 * groupUpload, whose returned screen finishes once the upload is done.
 */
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

import cn.galvorix.MyApplication;
import cn.galvorix.R;
import cn.galvorix.activity.contacts.group.GroupFileCloudActivity;
import cn.galvorix.activity.contacts.group.GroupFileHelperActivity;
import cn.galvorix.activity.contacts.group.GroupInfoActivity;
import cn.galvorix.model.ImsFileItem;
import cn.galvorix.testsupport.AppTest;
import cn.galvorix.utils.CMTool;
import cn.galvorix.utils.Cmd;

public class CloudTest extends AppTest {
    /** The first file the cloud list shows (the list also holds its pull header and footer). */
    private static ImsFileItem firstFile(FileCloudActivity cloud) {
        ListView list = cloud.findViewById(R.id.list_view);
        // Stops at the first adapter entry that is an ImsFileItem and skips the header and footer
        // entries. A missing adapter, or a list with no file, yields null, which callers read as
        // "not listed yet".
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) instanceof ImsFileItem) {
                return (ImsFileItem) list.getAdapter().getItem(i);
            }
        }
        return null;
    }

    /**
     * Set by upload once the listing shows the file, and read afterwards by the test that called
     * it. It is null until then.
     */
    private FileCloudActivity cloud;

    /** Uploads a local file through its detail screen; returns it as the personal space then lists it. */
    private ImsFileItem upload(String name, byte[] data) throws Exception {
        // Each upload creates and logs in the cloud account with its space setting, so a test that
        // calls upload needs no login of its own.
        account("cloud", "pw1", "space", "10485760");
        login("cloud", "pw1");
        startUpload(name, data);
        // Cleared so that the poll below builds a fresh listing screen rather than reusing one
        // left by an earlier call.
        cloud = null;
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // The listing is built only after every upload session has ended, so its file list
                // is fetched after the upload, not during it.
                if (!app.m_FileMgrImpl.GetFileUploadSessionListNew().isEmpty()) {
                    return false;
                }
                if (cloud == null) {
                    // Built once; later polls only re-read its list, which fills in after the
                    // screen's own fetch returns.
                    cloud = Robolectric.buildActivity(FileCloudActivity.class).setup().get();
                }
                return firstFile(cloud) != null;
            }
        });
        return firstFile(cloud);
    }

    /** Asks to upload a local file of that name and data on its detail screen. */
    private void startUpload(String name, byte[] data) throws Exception {
        // Fills the caller's array in place, so the test keeps the exact bytes it uploaded. Byte i
        // is i*31 cut to 8 bits; for example, i = 9 gives 279, stored as 23.
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) (i * 31);
        }
        // The local file takes the given name, which is also the name the listed item is checked
        // against.
        File local = new File(app.getCacheDir(), name);
        FileOutputStream out = new FileOutputStream(local);
        out.write(data);
        out.close();
        Intent detail = new Intent(app, FileDetailActivity.class).putExtra("type", "local")
                .putExtra("filename", local.getName()).putExtra("filepath", local.getPath());
        FileDetailActivity up = Robolectric.buildActivity(FileDetailActivity.class, detail).setup().get();
        // On a local file's detail screen, layout_delete is the view that starts the upload. The
        // click only queues the upload, and upload then polls for its session to end.
        up.findViewById(R.id.layout_delete).performClick();
    }

    private Intent detail(ImsFileItem item) {
        // Carries the name, id and length of a listed item, which the cloud detail screen uses to
        // show, download or delete it.
        return new Intent(app, FileDetailActivity.class).putExtra("type", "cloud").putExtra("filename", item.m_szFileName)
                .putExtra("fileid", item.m_ulFileID).putExtra("filelength", item.m_ulFileLength);
    }

    @Test
    public void uploadedFileIsListedAndDownloadsWhole() throws Exception {
        // 150000 zero bytes, which upload overwrites with the 31-step pattern before sending.
        final byte[] data = new byte[150000];
        ImsFileItem item = upload("report.pdf", data);
        assertTrue(item.m_szFileName.equals("report.pdf") && item.m_ulFileLength == data.length);
        // The listing's space line shows the amount already used once the file list has loaded.
        assertTrue(((TextView) cloud.findViewById(R.id.text_space)).getText().toString().contains("已使用"));

        ListView list = cloud.findViewById(R.id.list_view);
        // Position 0 opens the file. The intent it starts is then built by hand, because
        // Robolectric does not launch it.
        list.performItemClick(null, 0, 0);  // the file's detail, as the list opens it
        FileDetailActivity detail = Robolectric.buildActivity(FileDetailActivity.class,
                Shadows.shadowOf(cloud).getNextStartedActivity()).setup().get();
        assertTrue(((TextView) detail.findViewById(R.id.text_filename)).getText().toString().equals("report.pdf")
                && ((TextView) detail.findViewById(R.id.text_size)).getText().toString().equals(CMTool.getFileSize(data.length)));
        // The download is saved in CMTool.DOWNLOAD_DIR under the file's own name.
        detail.findViewById(R.id.layout_download).performClick();
        final File saved = new File(CMTool.DOWNLOAD_DIR, "report.pdf");
        // Waits on both the length and an empty download list, so the file is not read while a
        // session still holds it.
        waitUntil(() -> saved.length() == data.length && app.m_FileMgrImpl.GetFileDownloadSessionListNew().isEmpty());
        assertArrayEquals(data, Files.readAllBytes(saved.toPath()));
    }

    @Test
    public void downloadResumesFromWhereItStopped() throws Exception {
        final byte[] data = new byte[90000];
        ImsFileItem item = upload("half.bin", data);
        // Before resuming, the download folder holds the first 40000 of the 90000 bytes in
        // half.bin.tp.data. Beside it sits a half.bin.properties record naming the user, the file,
        // the full length and the news id. That leaves 50000 bytes to fetch.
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
        // A fresh listing screen; its layout_download view starts the download manager screen
        // taken below.
        FileCloudActivity again = Robolectric.buildActivity(FileCloudActivity.class).setup().get();
        again.findViewById(R.id.layout_download).performClick();
        org.robolectric.android.controller.ActivityController<FileDownloadActivity> c = Robolectric.buildActivity(
                FileDownloadActivity.class, Shadows.shadowOf(again).getNextStartedActivity()).setup();
        // btn_undone switches to the unfinished downloads, where the half file's row is.
        c.get().findViewById(R.id.btn_undone).performClick();
        ViewGroup pager = c.get().findViewById(R.id.viewpager);
        // Only the pager page whose adapter is FileDownloadAdapter holds the unfinished rows. The
        // button in its row 0 resumes the download.
        for (int i = 0; i < pager.getChildCount(); i++) {
            ListView list = pager.getChildAt(i).findViewById(R.id.list_download);
            if (list.getAdapter().getClass().getSimpleName().equals("FileDownloadAdapter")) {
                list.getAdapter().getView(0, null, list).findViewById(R.id.btn_pause).performClick(); // 继续
            }
        }
        // The screen is torn down before the wait, so the download has to finish without it.
        c.pause().stop().destroy();
        final File saved = new File(dir, "half.bin");
        // Reaching 90000 bytes means the remaining 50000 were added after the 40000 already on
        // disk. The byte compare also checks that they line up.
        waitUntil(() -> saved.length() == data.length);
        assertArrayEquals(data, Files.readAllBytes(saved.toPath()));
    }

    /** The server answers an upload with no "ok": the upload ends and leaves the upload list instead of hanging there. */
    @Test
    public void refusedUploadLeavesTheUploadList() throws Exception {
        account("cloud", "pw1", "space", "10485760");
        login("cloud", "pw1");
        // Replaces the upload endpoint for this session. The request body is drained first, so the
        // client finishes sending before it reads the reply.
        server.route(new java.net.URL(Cmd.HttpUrl).getPath() + "v2/user/file/" + MyApplication.m_szSessionId, ex -> {
            while (ex.getRequestBody().read(new byte[4096]) != -1) {
            }
            // A 200 reply whose ret is error rather than ok.
            byte[] reply = "{\"ret\":\"error\"}".getBytes("UTF-8");
            ex.sendResponseHeaders(200, reply.length);
            ex.getResponseBody().write(reply);
            ex.close();
        });
        startUpload("no.txt", new byte[100]);
        // Passes only once the refused upload's session has been removed from the list.
        waitUntil(() -> app.m_FileMgrImpl.GetFileUploadSessionListNew().isEmpty());
    }

    @Test
    public void deletedFileLeavesThePersonalSpace() throws Exception {
        ImsFileItem item = upload("old.txt", new byte[1000]);
        // For a cloud file, the same layout_delete view asks to delete. Button -1, which is
        // DialogInterface.BUTTON_POSITIVE, confirms the delete.
        Robolectric.buildActivity(FileDetailActivity.class, detail(item)).setup().get().findViewById(R.id.layout_delete).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(-1).performClick();
        // Each poll builds a new listing, so the file list is fetched again. The test passes once
        // no entry is a file.
        waitUntil(() -> firstFile(Robolectric.buildActivity(FileCloudActivity.class).setup().get()) == null);
    }
    @Test
    public void policyAttachmentDownloads() throws Exception {
        // The saved file holds the content that startAttachmentDownload loads for news 42.
        File saved = downloadAttachment("guide.txt");
        assertTrue(new String(Files.readAllBytes(saved.toPath()), "UTF-8").equals("apply by june"));
    }

    /** An attachment whose name carries a folder part is saved under its own name in the download folder. */
    @Test
    public void attachmentNamedWithAFolderIsSavedInTheDownloadFolder() throws Exception {
        // downloadAttachment always waits on DOWNLOAD_DIR/guide.txt, so this passes only if the
        // docs/ part is left out of the saved name.
        downloadAttachment("docs/guide.txt");
    }

    /** Downloads news 42's 13-byte attachment of that name from its screen; waits for download/guide.txt to hold it. */
    private File downloadAttachment(String filename) {
        startAttachmentDownload(filename);
        // The saved name is fixed rather than taken from filename, which is what lets the
        // folder-name test reuse this helper.
        final File saved = new File(CMTool.DOWNLOAD_DIR, "guide.txt");
        // 13 is the length of "apply by june": 5 + 1 + 2 + 1 + 4 bytes.
        waitUntil(() -> saved.length() == 13);
        return saved;
    }

    /** As "news", asks on its screen to download news 42's 13-byte attachment of that name. */
    private void startAttachmentDownload(String filename) {
        account("news", "pw1");
        login("news", "pw1");
        // The news/file record for news 42 carries content whose length, 13, matches filelength
        // here and in the intent below.
        load("{\"collections\":{\"news/file\":[{\"newsid\":\"42\",\"filename\":\"" + filename + "\","
                + "\"filelength\":\"13\",\"content\":\"apply by june\"}]}}");
        Intent i = new Intent(app, NewsFileActivity.class).putExtra("fileid", 0L).putExtra("filename", filename)
                .putExtra("filelength", 13L).putExtra("newsid", 42L).putExtra("filepath", "");
        Robolectric.buildActivity(NewsFileActivity.class, i).setup().get().findViewById(R.id.button_download).performClick();
    }

    /** An attachment the server no longer holds: the download ends with a message instead of waiting forever. */
    @Test
    public void missingAttachmentDownloadReportsError() throws Exception {
        account("news", "pw1");
        login("news", "pw1");
        // No news/file record is loaded, so the server holds nothing for news 42 and gone.txt.
        Intent i = new Intent(app, NewsFileActivity.class).putExtra("fileid", 0L).putExtra("filename", "gone.txt")
                .putExtra("filelength", 13L).putExtra("newsid", 42L).putExtra("filepath", "");
        Robolectric.buildActivity(NewsFileActivity.class, i).setup().get().findViewById(R.id.button_download).performClick();
        // Both the error toast and an empty download list are required, because the message alone
        // would not show that the session was dropped.
        waitUntil(() -> "下载错误，请重新下载".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast())
                && app.m_FileMgrImpl.GetFileDownloadSessionListNew().isEmpty());
    }

    /** The attachment's partial file cannot be opened (a folder holds its name): the download is held paused, not started. */
    @Test
    public void attachmentWhosePartialFileCannotBeOpenedIsHeldPaused() throws Exception {
        // mkdirs makes a folder at the partial file's path, so that path cannot be opened as a
        // file.
        new File(CMTool.DOWNLOAD_DIR, "guide.txt.tp.data").mkdirs();
        startAttachmentDownload("guide.txt");
        // Runs the queued work so the session exists before it is looked up.
        idle();
        FileDownloadSessionNew session = app.m_FileMgrImpl.GetFileDownloadSessionNew("guide.txt");
        // The session stays listed and paused, and no final guide.txt is made.
        assertTrue(session != null && session.IsPause() && !new File(CMTool.DOWNLOAD_DIR, "guide.txt").exists());
    }

    /** Alice (101, logged in) and her group 601 of the given file space, Bob (102) a member; plus more collections. */
    private void group(String space, String more) throws Exception {
        // Alice has user id 101 and Bob 102; the group's creator and member entries refer to these
        // ids.
        account("alice", "pw1", "userid", "101", "space", "1048576");
        account("bob", "pw1", "userid", "102", "space", "1048576");
        // more is spliced into the collections object right after member, so a non-empty value
        // must start with a comma, as in groupUploadRefusedForTakenNameOrShortSpace.
        load("{\"collections\":{\"group\":[{\"groupid\":\"601\",\"groupname\":\"读书会\","
                + "\"groupcreator\":\"101\",\"groupfilespace\":\"" + space + "\"}],\"member\":[{\"groupid\":\"601\",\"userid\":\"101\","
                + "\"membertype\":\"creator\"},{\"groupid\":\"601\",\"userid\":\"102\",\"membertype\":\"normal\"}]" + more + "}}");
        login("alice", "pw1");
        // Waits for the logged-in client to hold group 601 before any group screen is opened.
        waitUntil(() -> app.GetGroupInfo(601) != null);
    }

    /** Asks to upload a local file into group 601 on its detail screen, as the group's local file list opens it. */
    private GroupFileDetailActivity groupUpload(String name, byte[] data) throws Exception {
        File local = new File(app.getCacheDir(), name);
        // Unlike startUpload, the data is written exactly as given and not refilled.
        Files.write(local.toPath(), data);
        GroupFileDetailActivity up = Robolectric.buildActivity(GroupFileDetailActivity.class, new Intent(app, GroupFileDetailActivity.class)
                .putExtra("type", "local").putExtra("groupid", 601L).putExtra("filepath", local.getPath())).setup().get();
        up.findViewById(R.id.layout_delete).performClick();  // 上传至网盘
        // Returned so callers can wait for the screen to finish, which they take together with an
        // empty upload list as the upload being done.
        return up;
    }

    /** Alice uploads a file into her group's space; Bob finds it in the group's files (from its info) and downloads it whole. */
    @Test
    public void groupFileUploadedListedAndDownloaded() throws Exception {
        group("1048576", "");
        final byte[] data = new byte[70000];
        for (int i = 0; i < data.length; i++) {
            // Pattern i*7 cut to 8 bits, so a misplaced chunk would change the bytes compared at
            // the end.
            data[i] = (byte) (i * 7);
        }
        final GroupFileDetailActivity upload = groupUpload("plan.doc", data);
        // Both the detail screen finishing and the group upload list emptying are awaited before
        // Alice logs out.
        waitUntil(() -> upload.isFinishing() && app.m_FileGroupMgrImpl.GetFileUploadSessionList().isEmpty());

        // Alice logs out and Bob logs in, so the group files are then read with Bob's rights.
        app.Logout();
        login("bob", "pw1");
        waitUntil(() -> app.GetGroupInfo(601) != null);
        GroupInfoActivity info = Robolectric.buildActivity(GroupInfoActivity.class,
                new Intent(app, GroupInfoActivity.class).putExtra("groupid", 601L)).setup().get();
        // Bob's member item has to be loaded before the info screen's file entry is clicked.
        waitUntil(() -> app.GetGroupMemberItem(601, 102) != null);
        info.findViewById(R.id.group_file_layout).performClick();
        GroupFileHelperActivity helper = next(info, GroupFileHelperActivity.class);
        helper.findViewById(R.id.layout_user).performClick();
        GroupFileCloudActivity files = next(helper, GroupFileCloudActivity.class);
        final ListView list = files.findViewById(R.id.list_view);
        // More than one entry means the file row is present along with the list's other entry;
        // entry 0 is the file.
        waitUntil(() -> list.getAdapter().getCount() > 1);
        ImsFileItem item = (ImsFileItem) list.getAdapter().getItem(0);
        assertTrue(item.m_szFileName.equals("plan.doc") && item.m_ulFileLength == data.length);
        list.performItemClick(null, 0, 0);
        GroupFileDetailActivity detail = next(files, GroupFileDetailActivity.class);
        // Bob is neither the uploader nor the creator, so delete only shows a dialog whose message
        // starts with 只有文件上传者.
        detail.findViewById(R.id.layout_delete).performClick();  // not Bob's file, and Bob is no manager
        assertTrue(Shadows.shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("只有文件上传者"));
        detail.findViewById(R.id.layout_download).performClick();
        // The download screen is set up and paused at once, so the download has to go on without
        // it in front.
        Robolectric.buildActivity(GroupFileDownloadActivity.class, Shadows.shadowOf(detail).getNextStartedActivity()).setup().pause();
        final File saved = new File(CMTool.DOWNLOAD_DIR, "plan.doc");
        waitUntil(() -> saved.length() == data.length);
        assertArrayEquals(data, Files.readAllBytes(saved.toPath()));
    }

    /** The disk is full (every write fails) while Alice downloads her group file: the download ends with a message, no file is kept. */
    @Test
    public void groupDownloadThatCannotBeWrittenIsNotKeptAsDone() throws Exception {
        group("1048576", "");
        final GroupFileDetailActivity upload = groupUpload("big.doc", new byte[20000]);
        waitUntil(() -> upload.isFinishing() && app.m_FileGroupMgrImpl.GetFileUploadSessionList().isEmpty());
        // Points the partial file at /dev/full, where every write fails, before the download
        // starts.
        Files.createSymbolicLink(new File(CMTool.DOWNLOAD_DIR, "big.doc.tp.data").toPath(), new File("/dev/full").toPath());
        open(GroupFileDetailActivity.class, new Intent(app, GroupFileDetailActivity.class).putExtra("type", "cloud")
                .putExtra("filename", "big.doc").putExtra("filelength", 20000L).putExtra("groupid", 601L))
                .findViewById(R.id.layout_download).performClick();
        waitUntil(() -> app.m_FileGroupMgrImpl.GetFileDownloadSessionList().isEmpty());
        // Idling after the list empties lets the toast be posted before it is read.
        idle();
        // The error toast, together with no final big.doc, shows the failed download is not kept
        // as complete.
        assertTrue("下载错误，请重新下载".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast())
                && !new File(CMTool.DOWNLOAD_DIR, "big.doc").exists());
    }

    /** Bob, a plain member, makes a folder in the group's files and deletes it, empty, with a long press. */
    @Test
    public void emptyGroupFolderIsDeletedByItsMaker() throws Exception {
        group("1048576", "");
        app.Logout();
        login("bob", "pw1");
        waitUntil(() -> app.GetGroupInfo(601) != null);
        // Bob is a normal member here, not the group's creator.
        GroupFileCloudActivity files = open(GroupFileCloudActivity.class, new Intent(app, GroupFileCloudActivity.class).putExtra("groupid", 601L));
        // After the base_text_right1 click, the latest dialog's view is the name field that the
        // folder name is typed into.
        files.findViewById(R.id.base_text_right1).performClick(); // 新建
        AlertDialog name = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((android.widget.EditText) Shadows.shadowOf(name).getView()).setText("资料");
        name.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        final ListView list = files.findViewById(R.id.list_view);
        // rows counts the listed entries; 1 is the new folder.
        waitUntil(() -> rows(list) == 1);
        // The long press is sent straight to the listener for position 0, the folder.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        confirm(); // 确认删除该文件夹？
        waitUntil(() -> rows(list) == 0);
    }

    /** A group upload is refused when the group holds a file of that name, or when the group's space is short. */
    @Test
    public void groupUploadRefusedForTakenNameOrShortSpace() throws Exception {
        // The group has a space of 500 and already holds plan.doc of 10 bytes.
        group("500", ",\"group/file\":[{\"groupid\":\"601\",\"filename\":\"plan.doc\",\"filelength\":\"10\"}]");
        groupUpload("plan.doc", new byte[10]);
        // The name matches the existing file, so the upload is refused with the already-exists
        // toast.
        waitUntil(() -> "该文件已存在网盘中".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        // 1000 bytes exceed the group's whole space of 500, so this upload is refused for space.
        groupUpload("big.doc", new byte[1000]);
        waitUntil(() -> "您的网盘空间容量不足".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        // Neither refused upload leaves a session behind.
        assertTrue(app.m_FileGroupMgrImpl.GetFileUploadSessionList().isEmpty());
    }
}
