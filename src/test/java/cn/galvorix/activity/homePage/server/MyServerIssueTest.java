/*
 * Exercises the my-services screens under Robolectric: publishing a need, publishing and editing a
 * service draft, taking down and deleting a service, and opening and removing collected services
 * and organisations. Data is seeded through load as JSON collections (syscode for service types,
 * fwservice, fwagency, fav), and accounts are made and logged in through the base class. Each
 * screen is opened from the Intent the previous one started. Sub-screens that return values are
 * driven by hand: the test opens them, acts, and hands their result code and Intent back to the
 * caller with receiveResult. Rows are acted on through their more menu and a confirmation, and
 * ServerOrderTest.rowCount supplies the counts.
 */
package cn.galvorix.activity.homePage.server;

import static cn.galvorix.activity.homePage.server.ServerOrderTest.KIND;
import static cn.galvorix.activity.homePage.server.ServerOrderTest.rowCount;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.galvorix.R;
import cn.galvorix.testsupport.AppTest;

/** My services: publishing a need, taking down and deleting a service, collected services. */
public class MyServerIssueTest extends AppTest {

    /**
     * Fills one form field through its editor screen: taps the row, opens the
     * MyserverSetTextActivity it started, types text, taps the right-hand button, then returns
     * that screen's result code and Intent to from as the answer to the same request Intent i.
     */
    private static void pick(Activity from, int row, String text) {
        from.findViewById(row).performClick();
        Intent i = next(from);
        MyserverSetTextActivity s = open(MyserverSetTextActivity.class, i);
        ((EditText) s.findViewById(R.id.set_editText)).setText(text);
        s.findViewById(R.id.base_text_right1).performClick();
        shadowOf(from).receiveResult(i, shadowOf(s).getResultCode(), shadowOf(s).getResultIntent());
    }

    /**
     * Waits for exactly one data row, skips past the header views to that row's child, opens its
     * more menu and taps the given button.
     */
    private static void menu(ListView l, int button) {
        waitUntil(() -> rowCount(l) == 1);
        View row = l.getChildAt(l.getHeaderViewsCount());
        row.findViewById(R.id.image_more).performClick();
        row.findViewById(button).performClick();
    }

    @Test
    public void publishNeedWithSmsCode() {
        account("bob", "pw");
        // Two FWJGLX types: Design has no parent, and Logo's parentid 1 points to Design, so
        // picking Logo yields Design-Logo.
        load("{\"collections\":{\"syscode\":[{\"id\":\"1\",\"uid\":\"1\",\"name\":\"Design\",\"parentid\":\"\",\"codeId\":\"FWJGLX\"},"
                + "{\"id\":\"2\",\"uid\":\"2\",\"name\":\"Logo\",\"parentid\":\"1\",\"codeId\":\"FWJGLX\"}]}}");
        login("bob", "pw");
        MyServerIssueNeedActivity a = open(MyServerIssueNeedActivity.class, new Intent(app, MyServerIssueNeedActivity.class));
        a.findViewById(R.id.layout_type).performClick();
        Intent ti = next(a);
        MyServerSelectTypeActivity t = open(MyServerSelectTypeActivity.class, ti);
        t.findViewById(R.id.layout_industry1).performClick();
        // The first popup is only opened to wait until the single parent type has loaded, then
        // dismissed; the second opening picks the child from list_view_sub.
        PopupWindow first = shadowOf(app).getLatestPopupWindow();
        waitUntil(() -> ((ListView) first.getContentView().findViewById(R.id.list_view)).getCount() == 1);
        first.dismiss();
        t.findViewById(R.id.layout_industry1).performClick();
        ((ListView) shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.list_view_sub)).performItemClick(null, 0, 0);
        t.findViewById(R.id.base_text_right1).performClick();
        assertEquals("Design-Logo", shadowOf(t).getResultIntent().getStringExtra("SET_INDUSTRY"));
        shadowOf(a).receiveResult(ti, shadowOf(t).getResultCode(), shadowOf(t).getResultIntent());
        pick(a, R.id.layout_describe, "A logo");
        pick(a, R.id.layout_email, "bob@example.com");
        pick(a, R.id.layout_phone, "13800000001");
        pick(a, R.id.layout_server_describe, "A simple round logo in two colours.");
        ((TextView) a.findViewById(R.id.text_time)).setText("2030-01-01"); // the date wheel has no test driver

        // Posting before any code is entered is refused with the code toast.
        a.findViewById(R.id.layout_post).performClick();
        assertEquals("请填写正确的验证码", ShadowToast.getTextOfLatestToast());
        a.findViewById(R.id.text_sendcode).performClick();
        waitUntil(() -> !server.smsMessages().isEmpty());
        // The code is taken as the first run of four digits in the first SMS the test server
        // recorded.
        Matcher m = Pattern.compile("(\\d{4})").matcher(server.smsMessages().get(0));
        m.find();
        ((EditText) a.findViewById(R.id.edit_code)).setText(m.group(1));
        // The dialog present before posting is kept so that the wait below ends only once a new
        // alert dialog, the review notice, appears.
        AlertDialog sms = ShadowAlertDialog.getLatestAlertDialog();
        a.findViewById(R.id.layout_post).performClick();
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != sms);
        assertEquals("您发布的需求信息将在1-2个工作日内完成审核，请耐心等待", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        confirm();
        // Confirming the review notice is expected to close the form.
        assertEquals(true, a.isFinishing());
    }

    /** Once the code is sent and that is shown, no thread of the screen is left running. */
    @Test
    public void sentCodeLeavesNoThreadBehind() {
        MyServerIssueNeedActivity a = open(MyServerIssueNeedActivity.class, new Intent(app, MyServerIssueNeedActivity.class));
        set(a, R.id.text_phone, "13800000001");
        a.findViewById(R.id.text_sendcode).performClick();
        // The check only runs once the sent toast has appeared, so the send has been answered.
        waitUntil(() -> "验证码已发送至您的手机，请注意查收".equals(ShadowToast.getTextOfLatestToast()));
        threadsEnd(MyServerIssueNeedActivity.class);
    }

    /** A second-level type picked under the second parent: the popup reopens on that parent and its children. */
    @Test
    public void typePopupReopensOnThePickedType() {
        // KIND opens the syscode array and the records added here close it; Law (id 3, no parent)
        // has Contract as its child, and the wait for two parent rows counts KIND's parent beside
        // Law.
        load("{\"collections\":{" + KIND + ",{\"id\":\"2\",\"name\":\"Logo\",\"parentid\":\"1\",\"codeId\":\"FWJGLX\"},"
                + "{\"id\":\"3\",\"name\":\"Law\",\"parentid\":\"\",\"codeId\":\"FWJGLX\"},{\"id\":\"4\",\"name\":\"Contract\",\"parentid\":\"3\",\"codeId\":\"FWJGLX\"}]}}");
        MyServerSelectTypeActivity t = open(MyServerSelectTypeActivity.class, new Intent(app, MyServerSelectTypeActivity.class));
        t.findViewById(R.id.layout_industry1).performClick();
        PopupWindow cold = shadowOf(app).getLatestPopupWindow();
        waitUntil(() -> ((ListView) cold.getContentView().findViewById(R.id.list_view)).getCount() == 2);
        cold.dismiss();
        // Pass 1 taps parent position 1, Law, then its first child, Contract. Pass -1 reopens the
        // popup and taps only the first child, which must still be Contract for the final
        // Law-Contract, so the popup reopened on Law.
        for (int parent : new int[]{1, -1}) {
            t.findViewById(R.id.layout_industry1).performClick();
            View types = shadowOf(app).getLatestPopupWindow().getContentView();
            if (parent >= 0) {
                ((ListView) types.findViewById(R.id.list_view)).performItemClick(null, parent, 0);
            }
            ((ListView) types.findViewById(R.id.list_view_sub)).performItemClick(null, 0, 0);
        }
        t.findViewById(R.id.base_text_right1).performClick();
        assertEquals("Law-Contract", shadowOf(t).getResultIntent().getStringExtra("SET_INDUSTRY"));
    }

    /** Opened before the types are cached: once they arrive, a tapped parent lists its children. */
    @Test
    public void coldTypePopupListsAParentsChildren() {
        load("{\"collections\":{" + KIND + ",{\"id\":\"2\",\"name\":\"Logo\",\"parentid\":\"1\",\"codeId\":\"FWJGLX\"}]}}");
        MyServerSelectTypeActivity t = open(MyServerSelectTypeActivity.class, new Intent(app, MyServerSelectTypeActivity.class));
        t.findViewById(R.id.layout_industry1).performClick();
        View types = shadowOf(app).getLatestPopupWindow().getContentView();
        ListView parents = (ListView) types.findViewById(R.id.list_view);
        // The parents list comes from the popup opened before the wait, so the check covers a
        // popup built before the types arrived.
        waitUntil(() -> parents.getCount() == 1);
        parents.performItemClick(null, 0, 0);
        assertEquals(1, ((ListView) types.findViewById(R.id.list_view_sub)).getCount());
    }

    /** The one row of the tab of that "type": its menu button, confirmed. */
    private static void act(MyServerIssueListActivity a, String type, int button) {
        // Takes the list of the fragment whose type argument matches and that has a view;
        // fragments without a view yet are skipped, and a null list fails in menu.
        ListView l = null;
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (type.equals(f.getArguments().getString("type")) && f.getView() != null) {
                l = (ListView) f.getView().findViewById(R.id.list_view);
            }
        }
        menu(l, button);
        confirm();
        // Copied into a local that is never reassigned so the lambda can capture it; l itself is
        // assigned inside the loop.
        ListView lv = l;
        waitUntil(() -> rowCount(lv) == 0);
    }

    @Test
    public void takeDownThenDeleteMyService() {
        // The account is marked isAgency ok, and the service's userid is the returned account id,
        // with publishtype 1.
        long bob = account("bob", "pw", "isAgency", "ok");
        load("{\"collections\":{\"fwservice\":[{\"id\":\"101\",\"uid\":\"101\",\"name\":\"Logo design\","
                + "\"userid\":\"" + bob + "\",\"publishtype\":\"1\"}]}}");
        login("bob", "pw");
        Intent i = new Intent(app, MyServerIssueListActivity.class).putExtra("type", "2");
        // Both screens use the type 2 Intent. The first copy adds index 3 and acts in tab 3, which
        // answers 提交成功; the second acts in tab 1 and empties that list too.
        act(open(MyServerIssueListActivity.class, new Intent(i).putExtra("index", "3")), "3", R.id.text_collect);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        act(open(MyServerIssueListActivity.class, i), "1", R.id.text_collect);
    }

    @Test
    public void collectedServiceOpensAndIsDeleted() {
        long bob = account("bob", "pw");
        load("{\"collections\":{\"fwservice\":[{\"id\":\"101\",\"uid\":\"101\",\"name\":\"Logo design\",\"publishtype\":\"pass\"}],"
                + "\"fav\":[{\"kind\":\"sys\",\"relId\":\"101\",\"category\":\"service\",\"owner\":\"" + bob + "\"}]}}");
        login("bob", "pw");
        MyServerCollectActivity c = open(MyServerCollectActivity.class, new Intent(app, MyServerCollectActivity.class));
        // Tapping layout_server switches to the services page; after idle, fragment 1 holds that
        // list, while the organisations test below uses fragment 0.
        c.findViewById(R.id.layout_server).performClick();
        idle();
        ListView l = (ListView) c.getSupportFragmentManager().getFragments().get(1).getView().findViewById(R.id.list_view);
        waitUntil(() -> rowCount(l) == 1);
        // Position getHeaderViewsCount() is the first data row, and tapping it starts an Intent
        // with the service id 101.
        l.performItemClick(null, l.getHeaderViewsCount(), 0);
        assertEquals("101", next(c).getStringExtra("id"));
        menu(l, R.id.text_collect);
        waitUntil(() -> rowCount(l) == 0);
    }

    @Test
    public void publishDraftThenEditAndPostService() throws Exception {
        account("acme", "pw", "isAgency", "ok");
        load("{\"collections\":{" + KIND + "]}}");
        login("acme", "pw");
        MyServerIssueServerActivity a = open(MyServerIssueServerActivity.class, new Intent(app, MyServerIssueServerActivity.class));
        // Saving with no image is refused first; the image is then set by running the pick and
        // crop round trip by hand.
        a.findViewById(R.id.layout_save).performClick();
        assertEquals("请选择产品图片！", ShadowToast.getTextOfLatestToast());
        File photo = new File(app.getFilesDir(), "logo.png");
        Files.write(photo.toPath(), new byte[64]);
        a.findViewById(R.id.userset_headview_layout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_avatar_img).performClick();
        Intent pickImage = next(a);
        shadowOf(a).receiveResult(pickImage, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        Intent crop = next(a);
        // The crop Intent names its output file in the output extra; the test writes that file
        // itself, making its parent folders first, before answering RESULT_OK.
        File cropped = new File(((Uri) crop.getParcelableExtra("output")).getPath());
        cropped.getParentFile().mkdirs();
        Files.write(cropped.toPath(), new byte[64]);
        shadowOf(a).receiveResult(crop, Activity.RESULT_OK, new Intent());
        // The header view turning visible marks the cropped image as taken.
        waitUntil(() -> a.findViewById(R.id.view_header).getVisibility() == View.VISIBLE);

        a.findViewById(R.id.layout_type).performClick();
        Intent ti = next(a);
        ServerListSelectActivity t = open(ServerListSelectActivity.class, ti);
        ListView kinds = (ListView) t.findViewById(R.id.expert_search);
        // The one type from KIND is tapped at the first data position, and its result goes back to
        // the form through receiveResult.
        waitUntil(() -> rowCount(kinds) == 1);
        kinds.performItemClick(null, kinds.getHeaderViewsCount(), 0);
        shadowOf(a).receiveResult(ti, shadowOf(t).getResultCode(), shadowOf(t).getResultIntent());
        pick(a, R.id.layout_describe, "Logo design");
        pick(a, R.id.layout_server_describe, "Round logos in two colours.");
        pick(a, R.id.layout_price, "cheap");
        // With price cheap, saving is refused as non-numeric; 100 is then accepted and saving
        // reports 保存成功.
        a.findViewById(R.id.layout_save).performClick();
        assertEquals("价格应为数字！", ShadowToast.getTextOfLatestToast());
        pick(a, R.id.layout_price, "100");
        a.findViewById(R.id.layout_save).performClick();
        waitUntil(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));

        // the draft, edited from the drafts tab and posted for review, leaves the drafts
        MyServerIssueListActivity list = open(MyServerIssueListActivity.class, next(a));
        Fragment drafts = list.getSupportFragmentManager().getFragments().get(0);
        ListView l = (ListView) drafts.getView().findViewById(R.id.list_view);
        // text_contact in the draft's menu starts the edit screen for a result; the wait below
        // checks the form was refilled from the draft.
        menu(l, R.id.text_contact);
        Intent ei = shadowOf(list).getNextStartedActivityForResult().intent;
        MyServerIssueServerActivity edit = open(MyServerIssueServerActivity.class, ei);
        waitUntil(() -> "Round logos in two colours.".equals(((TextView) edit.findViewById(R.id.text_server_describe)).getText().toString()));
        edit.findViewById(R.id.layout_post).performClick();
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        confirm();
        // The edit screen's result is passed to the drafts fragment by hand with request code
        // 1000, after which the drafts list is expected to empty.
        drafts.onActivityResult(1000, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        waitUntil(() -> rowCount(l) == 0);
    }

    @Test
    public void collectedOrganisationOpensAndIsDeleted() {
        long bob = account("bob", "pw");
        load("{\"collections\":{\"fwagency\":[{\"id\":\"201\",\"agencyname\":\"Acme Studio\"}],"
                + "\"fav\":[{\"kind\":\"sys\",\"relId\":\"201\",\"category\":\"agency\",\"owner\":\"" + bob + "\"}]}}");
        login("bob", "pw");
        MyServerCollectActivity c = open(MyServerCollectActivity.class, new Intent(app, MyServerCollectActivity.class));
        // Fragment 0 holds the collected organisations, and tapping the row starts an Intent whose
        // uid extra is 201.
        ListView l = (ListView) c.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.list_view);
        waitUntil(() -> rowCount(l) == 1);
        l.performItemClick(null, l.getHeaderViewsCount(), 0);
        assertEquals("201", next(c).getStringExtra("uid"));
        menu(l, R.id.text_collect);
        waitUntil(() -> rowCount(l) == 0);
        assertEquals("取消成功", ShadowToast.getTextOfLatestToast());
    }
}
