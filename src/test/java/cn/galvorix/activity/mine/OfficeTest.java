/*
 * Robolectric tests that drive the office screens: sign-ins and their footprint, week plans and
 * daily logs, and car trips from booking through completion, evaluation and cancellation. Each
 * test creates and logs in a user, loads JSON collections, opens screens in order, taps their
 * views and follows each started Intent into the next screen. Since server calls finish on other
 * threads, tests poll with waitUntil for list counts, texts, toasts or dialogs instead of
 * asserting right away. Location and SOAP endpoint values reach the app through system properties,
 * so the tests that set them clear them again.
 */
package cn.galvorix.activity.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.galvorix.MyApplication;
import cn.galvorix.R;
import cn.galvorix.activity.mine.car.CarAllListActivity;
import cn.galvorix.activity.mine.car.CarCompleteActivity;
import cn.galvorix.activity.mine.car.CarDepartActivity;
import cn.galvorix.activity.mine.car.CarEvaluationActivity;
import cn.galvorix.activity.mine.car.CarListActivity;
import cn.galvorix.activity.mine.car.CarPlanAddActivity;
import cn.galvorix.activity.mine.car.CarPlanViewActivity;
import cn.galvorix.activity.mine.car.CarSingleListActivity;
import cn.galvorix.activity.mine.plan.AddLogActivity;
import cn.galvorix.activity.mine.plan.AddOutPlanLogActivity;
import cn.galvorix.activity.mine.plan.MyLogActivity;
import cn.galvorix.activity.mine.plan.MyLogViewActivity;
import cn.galvorix.activity.mine.plan.NextPlanListActivity;
import cn.galvorix.activity.mine.plan.PlanActivity;
import cn.galvorix.activity.mine.plan.PlanAddActivity;
import cn.galvorix.activity.mine.sign.FootPrintActivity;
import cn.galvorix.activity.mine.sign.MySignActivity;
import cn.galvorix.activity.mine.sign.MySignLocationMapActivity;
import cn.galvorix.activity.mine.sign.SignListActivity;
import cn.galvorix.adapter.ContactDepartAdapter;
import cn.galvorix.model.ImsDepartMember;
import cn.galvorix.testsupport.AppTest;
import cn.galvorix.utils.impl.CarMgr;

public class OfficeTest extends AppTest {
    /**
     * Creates an account with a fixed password, logs in with that same password and returns the id
     * that account gave back, so each test can work as a fresh user.
     */
    private long user(String name) {
        long id = account(name, "pw1");
        login(name, "pw1");
        return id;
    }

    /**
     * Polls until the adapter count equals rows. The count is taken from the adapter the ListView
     * returns, so any header or footer rows are included; lists that have them are counted
     * elsewhere by subtracting those rows.
     */
    private static void waitFor(final ListView list, final int rows) {
        waitUntil(() -> list.getAdapter().getCount() == rows);
    }

    @Test
    public void signLogShowsThisMonthAndItsFootprint() {
        long me = user("sign");
        // The third record is 40 days old, which always falls in an earlier month, and the fourth
        // belongs to another owner. Only the records at now and now - 1000 ms should count as this
        // month's sign-ins, giving the two rows and the footprint text awaited below.
        long now = System.currentTimeMillis();
        String rec = "{\"owner\":\"%d\",\"address\":\"%s\",\"latitude\":\"39.9\",\"longitude\":\"116.4\",\"status\":\"0\",\"createtime\":\"%d\"}";
        String json = "{\"collections\":{\"oa\":[" + String.format(rec, me, "东长安街", now) + ","
                + String.format(rec, me, "西单", now - 1000) + "," + String.format(rec, me, "上月", now - 40L * 86400000) + ","
                + String.format(rec, me + 1, "别人", now) + "]}}";
        load(json);
        MySignActivity sign = open(MySignActivity.class);
        // Tapping the log area loads the list asynchronously, so the looper is run before the rows
        // are awaited.
        sign.findViewById(R.id.layout_sign_log).performClick();
        idle();
        ListView log = sign.findViewById(R.id.list_view);
        waitFor(log, 2);
        sign.findViewById(R.id.tv_footprint).performClick();
        Intent i = shadowOf(sign).getNextStartedActivity();
        assertEquals(FootPrintActivity.class.getName(), i.getComponent().getClassName());
        final FootPrintActivity foot = open(FootPrintActivity.class, i);
        waitUntil(() -> ((TextView) foot.findViewById(R.id.tv_sign_num)).getText().toString().equals("本月签到2次"));
    }

    @Test
    public void planAddedOverSoapShowsInNextWeeksPlans() {
        user("plan");
        // A single week is loaded, and the add screen is expected to take its start date from it:
        // 2026/12/21 is shown as 2026-12-21.
        load("{\"collections\":{\"log/week\":[{\"PWID\":\"7\",\"Plan_Name\":\"第52周\","
                + "\"Week_StartDate\":\"2026/12/21 0:00:00\",\"Week_EndDate\":\"2026/12/27 0:00:00\"}]}}");
        NextPlanListActivity list = open(NextPlanListActivity.class);
        ListView plans = list.findViewById(R.id.list_plan);
        // The week has no plans yet, so the list settles at zero rows before a plan is added.
        waitFor(plans, 0);
        list.action_Right1(null);
        Intent i = shadowOf(list).getNextStartedActivity();
        final PlanAddActivity add = open(PlanAddActivity.class, i);
        // Saving with an empty title must be refused with a toast before any request is sent.
        add.findViewById(R.id.btn_save).performClick();
        assertEquals("请输入计划标题", ShadowToast.getTextOfLatestToast());
        set(add, R.id.text_plantitle, "客户回访");
        set(add, R.id.edit_todayload, "8");
        set(add, R.id.edit_content, "回访三家企业");
        waitUntil(() -> ((TextView) add.findViewById(R.id.text_planstart)).getText().toString().equals("2026-12-21"));
        add.findViewById(R.id.btn_save).performClick();
        // Any alert dialog counts as the end of the save here; the plan is then checked by opening
        // a new list screen.
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        NextPlanListActivity again = open(NextPlanListActivity.class);
        ListView fresh = again.findViewById(R.id.list_plan);
        waitFor(fresh, 1);
        assertTrue(((TextView) fresh.getAdapter().getView(0, null, fresh).findViewById(R.id.text_name)).getText().toString()
                .contains("客户回访"));
    }

    /**
     * Button -1 is DialogInterface.BUTTON_POSITIVE, so this confirms whichever alert dialog
     * Robolectric recorded last.
     */
    private static void dialogOk() {
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(-1).performClick();
    }

    /**
     * Set by openTrip so callers can inspect the trip list after only the started Intent has been
     * returned.
     */
    private CarSingleListActivity lastList;

    /** Opens the car's trips and the first trip, as a tap on it does. */
    private Intent openTrip() {
        // Car 11 is the id used by the loaded cars and trips, so the list shows that car's trips.
        lastList = open(CarSingleListActivity.class, new Intent(app, CarSingleListActivity.class)
                .putExtra("carId", "11").putExtra("title", "轿车(京A1)"));
        final ListView trips = lastList.findViewById(R.id.list_car);
        // Waits until at least one data row is laid out beyond the header and footer views;
        // position getHeaderViewsCount() is then the first trip.
        waitUntil(() -> trips.getChildCount() > trips.getHeaderViewsCount() + trips.getFooterViewsCount());
        shadowOf(trips).performItemClick(trips.getHeaderViewsCount());
        return shadowOf(lastList).getNextStartedActivity();
    }

    @Test
    public void carTripIsBookedCompletedWithKilometresAndEvaluated() {
        user("trip");
        load("{\"collections\":{\"car\":[{\"m_ulCarID\":\"11\",\"m_szCarNumber\":\"京A1\",\"m_szCarType\":\"轿车\",\"m_ulCarPersons\":\"4\",\"m_szDriverName\":\"王\"}],"
                + "\"car/driver\":[{\"m_ulDriverID\":\"3\",\"m_szDriverName\":\"王\"}]}}");
        CarListActivity cars = open(CarListActivity.class);
        waitFor((ListView) cars.findViewById(R.id.list_car), 1);
        shadowOf((ListView) cars.findViewById(R.id.list_car)).performItemClick(0);
        Intent i = shadowOf(cars).getNextStartedActivity();
        assertEquals("轿车(京A1)", i.getStringExtra("title"));
        CarSingleListActivity single = open(CarSingleListActivity.class, i);
        single.action_Right1(null);
        CarPlanAddActivity add = open(CarPlanAddActivity.class, shadowOf(single).getNextStartedActivity());
        add.findViewById(R.id.useCar).performClick();
        // Plays back the result of the user picker that the useCar tap started, with the nickname
        // and user name it would return.
        shadowOf(add).receiveResult(shadowOf(add).getNextStartedActivity(), android.app.Activity.RESULT_OK,
                new Intent().putExtra("nickName", "小李").putExtra("userName", "trip"));
        set(add, R.id.text_plandays, "1");
        set(add, R.id.text_planpsersons, "2");
        add.findViewById(R.id.btn_save).performClick();
        // Days and persons are filled but the destination is not, so the save is refused with a
        // toast.
        assertEquals("请输入目的地", ShadowToast.getTextOfLatestToast());
        set(add, R.id.text_planendplace, "机场");
        add.findViewById(R.id.btn_save).performClick();
        waitForMessage("计划已保存");
        final CarPlanViewActivity plan = open(CarPlanViewActivity.class, openTrip());
        waitUntil(() -> ((TextView) plan.findViewById(R.id.text_end_place)).getText().toString().equals("机场"));
        plan.findViewById(R.id.btn_complete).performClick();
        final CarCompleteActivity done = open(CarCompleteActivity.class, shadowOf(plan).getNextStartedActivity());
        // The start reading is expected to be 0 for a car with no completed trip, which makes 128
        // the distance driven.
        waitUntil(() -> ((TextView) done.findViewById(R.id.start)).getText().toString().equals("0"));
        set(done, R.id.end, "128");
        // Clears earlier dialogs, such as the saved-plan message, so dialogOk and waitForMessage
        // act only on dialogs shown after this point.
        ShadowAlertDialog.reset();
        done.findViewById(R.id.set_btn_ok).performClick();
        dialogOk();
        waitForMessage("行程已结束");
        // The completed trip's end reading must now be what CarMgr reports for car 11.
        assertEquals("128", CarMgr.GetCarEndKilometer("11"));
        openTrip();
        CarSingleListActivity list = lastList;
        ListView trips = list.findViewById(R.id.list_car);
        // The evaluate view of the first trip row is built through the adapter and tapped; the
        // started Intent then opens the evaluation screen.
        trips.getAdapter().getView(trips.getHeaderViewsCount(), null, trips).findViewById(R.id.text_eval).performClick();
        CarEvaluationActivity eval = Robolectric.buildActivity(CarEvaluationActivity.class, shadowOf(list).getNextStartedActivity())
                .setup().get();
        submitAllTicked(eval);
        waitForMessage("评价已保存");
        openTrip();
        // After evaluating, the first row's evaluation text must read as already evaluated.
        assertEquals("已评价", ((TextView) lastList.findViewById(R.id.list_car).findViewById(R.id.text_eval)).getText().toString());
    }

    /** Ticks all 20 answers of the evaluation and submits it, confirmed. */
    private static void submitAllTicked(CarEvaluationActivity eval) {
        // Checkbox ids are looked up by name at runtime, so n = 5 gives CheckBox05, and n runs
        // from CheckBox01 to CheckBox20.
        for (int n = 1; n <= 20; n++) {
            ((CheckBox) eval.findViewById(eval.getResources().getIdentifier(String.format("CheckBox%02d", n), "id",
                    eval.getPackageName()))).setChecked(true);
        }
        // Clearing dialogs first ensures that dialogOk confirms the dialog opened by action_Right1
        // and not an older one.
        ShadowAlertDialog.reset();
        eval.action_Right1(null);
        dialogOk();
    }

    /** A trip evaluation saved after its screen was closed shows no dialog for the gone screen. */
    @Test
    public void evaluationSavedAfterItsScreenClosedShowsNoDialog() {
        user("gone");
        // Plan 7 of car 11 starts without feedback, so the later IsFeedBack of true can only come
        // from this evaluation.
        load("{\"collections\":{\"car/plan\":[{\"m_ulPlanID\":\"7\",\"m_ulCarID\":\"11\",\"m_ulCarPersons\":\"4\",\"m_ulPlanPersons\":\"2\","
                + "\"CarUserEMP\":\"gone\",\"IsFeedBack\":\"false\"}]}}");
        // The controller is kept so that the screen can be paused, stopped and destroyed while its
        // save is still running.
        ActivityController<CarEvaluationActivity> screen = Robolectric.buildActivity(CarEvaluationActivity.class,
                new Intent(app, CarEvaluationActivity.class).putExtra("Driver", "王").putExtra("ulPlanID", "7").putExtra("CFFAppraiser", "gone")).setup();
        CarEvaluationActivity eval = screen.get();
        submitAllTicked(eval);
        idle();
        screen.pause().stop().destroy();
        // Polls the car's plan list until the server side shows the feedback, which proves the
        // save outlived the screen.
        waitUntil(() -> "true".equals(CarMgr.GetCarPlanList(eval, "11", 1, 10).get(0).m_szIsFeedBack)); // the server has it
        threadsEnd(CarEvaluationActivity.class);
        idle();
        // The latest dialog is still the confirm dialog that dialogOk dismissed. A result dialog
        // shown for the destroyed screen would have become the latest one and would be showing.
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing()); // the dismissed confirm dialog
    }

    @Test
    public void endKilometresWrittenAsWordsAreAskedForAgain() {
        user("words");
        load("{\"collections\":{\"car\":[{\"m_ulCarID\":\"11\",\"m_szCarNumber\":\"京A1\",\"m_szCarType\":\"轿车\",\"m_ulCarPersons\":\"4\",\"m_szDriverName\":\"王\"}],"
                + "\"car/driver\":[{\"m_ulDriverID\":\"3\",\"m_szDriverName\":\"王\"}]}}");
        CarListActivity cars = open(CarListActivity.class);
        waitFor((ListView) cars.findViewById(R.id.list_car), 1);
        // The completion screen is opened straight from an Intent carrying plan, car and driver
        // extras, without going through a booked trip.
        final CarCompleteActivity done = open(CarCompleteActivity.class, new Intent(app, CarCompleteActivity.class)
                .putExtra("planid", "1").putExtra("carId", "11").putExtra("drivername", "王"));
        waitUntil(() -> ((TextView) done.findViewById(R.id.start)).getText().toString().equals("0"));
        set(done, R.id.end, "一百二十八");
        // The end reading is written in Chinese numerals, so it is not a number, and the screen
        // must ask for it again instead of saving it.
        done.findViewById(R.id.set_btn_ok).performClick();
        assertEquals("请输入结束里程", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aTripBookedForAColleagueIsSavedForTheColleague() {
        // This test loads a resource file of data instead of inline JSON, and signs in with an
        // account from that file.
        server.loadResource("standin/server/data.json");
        login("demo", "demo1234");
        // The department members must be loaded before the picker is opened, or its list would be
        // empty.
        waitUntil(() -> app.m_DepartMgrImpl.GetImsDepartMemberItem().size() == 2);
        CarListActivity cars = open(CarListActivity.class);
        waitFor((ListView) cars.findViewById(R.id.list_car), 1);
        shadowOf((ListView) cars.findViewById(R.id.list_car)).performItemClick(0);
        CarSingleListActivity single = open(CarSingleListActivity.class, shadowOf(cars).getNextStartedActivity());
        single.action_Right1(null);
        CarPlanAddActivity add = open(CarPlanAddActivity.class, shadowOf(single).getNextStartedActivity());
        add.findViewById(R.id.useCar).performClick();
        Intent pick = shadowOf(add).getNextStartedActivity();
        CarDepartActivity depart = open(CarDepartActivity.class, pick);
        ListView members = depart.findViewById(R.id.list_depart);
        // Each row is checked and only the member with user id 10002 is tapped; rows that are not
        // ImsDepartMember are skipped by the instanceof test.
        for (int i = 0; i < members.getCount(); i++) {
            Object o = ((ContactDepartAdapter) members.getAdapter()).GetDepartItem(i);
            if (o instanceof ImsDepartMember && ((ImsDepartMember) o).m_ImsUserInfo.m_ulUserID == 10002) {
                shadowOf(members).performItemClick(i);
            }
        }
        // The picker finishes only after the picked member's user info has come back, so its
        // result is read only then.
        waitUntil(depart::isFinishing); // the colleague's user info came back
        // The picker's own result code and Intent are passed back to the booking screen, as the
        // framework would do.
        shadowOf(add).receiveResult(pick, shadowOf(depart).getResultCode(), shadowOf(depart).getResultIntent());
        assertEquals("李四", text(add, R.id.useCar));
        set(add, R.id.text_plandays, "1");
        set(add, R.id.text_planendplace, "机场");
        add.findViewById(R.id.btn_save).performClick();
        waitForMessage("计划已保存");
        // After logging out and resetting app data, the next login is another account, which shows
        // the trip from that colleague's side.
        app.Logout();
        app.InitAppData();
        login("friend", "friend1234");
        // A copy of the earlier Intent opens the same car's trip list, with the same extras, for
        // the colleague.
        CarSingleListActivity hers = open(CarSingleListActivity.class, new Intent(single.getIntent()));
        ListView trips = hers.findViewById(R.id.list_car);
        waitUntil(() -> rows(trips) == 1);
        // The evaluate view being visible shows that the trip was stored under the colleague as
        // the car user.
        assertEquals(android.view.View.VISIBLE, trips.getAdapter().getView(trips.getHeaderViewsCount(), null, trips)
                .findViewById(R.id.text_eval).getVisibility()); // her trip: she may evaluate it
    }

    private static void waitForMessage(final String message) {
        // Matches only a dialog that is showing and whose message equals the text. A dismissed
        // dialog, or one with another message, keeps the wait going.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                Dialog d = ShadowAlertDialog.getLatestAlertDialog();
                return d != null && d.isShowing() && message.equals(String.valueOf(shadowOf((AlertDialog) d).getMessage()));
            }
        });
    }

    @Test
    public void dailyAndOutOfPlanLogsAreSavedAndListed() {
        user("log");
        // One plan is loaded for this user, and the plan spinner is expected to list two entries;
        // entry 1 is selected below.
        load("{\"collections\":{\"log/plan\":[{\"empCode\":\"log\",\"PWDID\":\"5\",\"Plan_Code\":\"5\",\"Plan_Title\":\"客户回访\"}]}}");
        PlanActivity menu = open(PlanActivity.class);
        final AddLogActivity add = open(AddLogActivity.class, opened(menu, R.id.layout_addlog));
        waitUntil(() -> ((Spinner) add.findViewById(R.id.spinner_plan)).getCount() == 2);
        ((Spinner) add.findViewById(R.id.spinner_plan)).setSelection(1);
        // A plan is picked but no status yet, so the save is refused with a toast.
        add.findViewById(R.id.btn_save).performClick();
        assertEquals("请选择计划状态", ShadowToast.getTextOfLatestToast());
        ((RadioGroup) add.findViewById(R.id.radio_status)).check(R.id.radio_button1);
        set(add, R.id.edit_todayload, "4");
        set(add, R.id.edit_summary, "回访两家");
        add.findViewById(R.id.btn_save).performClick();
        waitForMessage("日志已保存");
        AddOutPlanLogActivity out = open(AddOutPlanLogActivity.class, opened(menu, R.id.layout_addoutlog));
        set(out, R.id.edit_todayload, "2");
        set(out, R.id.edit_summary, "临时会议");
        // The daily log left a dialog with the same message, so dialogs are cleared to make the
        // next wait match only the out-of-plan save.
        ShadowAlertDialog.reset();
        out.findViewById(R.id.btn_save).performClick();
        waitForMessage("日志已保存");
        MyLogActivity logs = open(MyLogActivity.class, opened(menu, R.id.layout_log));
        // Both saved logs, the daily one and the out-of-plan one, must show in the log list.
        waitFor((ListView) logs.findViewById(R.id.list_plan), 2);
    }

    @Test
    public void savingAViewedLogDoesNotHoldTheScreenUntilTheServerAnswers() {
        user("edit");
        load("{\"collections\":{\"log/log\":[{\"LogID\":\"9\",\"empCode\":\"edit\"}]}}");
        MyLogViewActivity view = open(MyLogViewActivity.class, new Intent(app, MyLogViewActivity.class).putExtra("LogID", "9")
                .putExtra("SubType", "未提交").putExtra("Plan_Status", "进行中"));
        set(view, R.id.edit_todayload, "3");
        set(view, R.id.edit_summary, "回访一家");
        view.findViewById(R.id.btn_save).performClick();
        // No dialog has been shown in this test yet, so a null here means the click returned
        // before the save's answer came back.
        assertNull(ShadowAlertDialog.getLatestAlertDialog()); // the tap returned before the answer
        waitForMessage("日志已保存");
    }

    private static void place(String province, String district, String address, String number) {
        // City is set to the province value as well. The address already begins with the province
        // and district, which shapes the location texts expected by the tests.
        System.setProperty("location.province", province);
        System.setProperty("location.city", province);
        System.setProperty("location.district", district);
        System.setProperty("location.address", address);
        System.setProperty("location.streetNumber", number);
    }

    @Test
    public void signInWithACameraPhotoAtTheStandInsPlaceShowsInTheSignList() throws Exception {
        // The extra fields make this user an administrator with a nickname, and the admin menu and
        // the sign list below depend on that.
        account("sg", "pw1", "nickname", "小赵", "oaadmin", "1");
        login("sg", "pw1");
        // The camera flow needs mounted external storage to have a file to write the photo into.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        place("上海市", "黄浦区", "上海市黄浦区南京东路", "100号");
        // Without a latitude there is no position yet, so the first commit is refused with a
        // toast.
        System.clearProperty("location.latitude"); // no fix yet
        final MySignActivity sign = open(MySignActivity.class);
        sign.findViewById(R.id.image_sign_commit).performClick();
        assertEquals("尚未获取到签到地点信息，请稍后重试", ShadowToast.getTextOfLatestToast());
        System.setProperty("location.latitude", "31.23"); // the tap asked for a fix again
        // The location text is expected to be the province followed by the address and the street
        // number.
        waitUntil(() -> text(sign, R.id.text_location).equals("上海市上海市黄浦区南京东路100号"));
        sign.findViewById(R.id.image_sign_commit).performClick();
        // The place is known but there is no photo, so the commit is refused again.
        assertEquals("请上传图片！", ShadowToast.getTextOfLatestToast());
        Intent camera = opened(sign, R.id.image_sign_camera);
        Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The screen reads the photo from the output Uri it asked the camera for, so an 80×60 PNG
        // is written there. The result below then carries no data Intent.
        try (FileOutputStream f = new FileOutputStream(out.getPath())) {
            Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, f);
        }
        shadowOf(sign).receiveResult(camera, Activity.RESULT_OK, null);
        final ImageView photo = sign.findViewById(R.id.image_sign_camera);
        // The scale type changes to CENTER_CROP once the photo is in place, and the test uses that
        // change to tell that the upload is done.
        waitUntil(() -> photo.getScaleType() == ImageView.ScaleType.CENTER_CROP); // uploaded
        set(sign, R.id.edit_remark, "拜访客户");
        sign.findViewById(R.id.image_sign_commit).performClick();
        waitUntil(() -> "签到成功！".equals(ShadowToast.getTextOfLatestToast()) && text(sign, R.id.tv_sign_num).equals("今日你已签到1次"));
        // an administrator's menu opens everyone's sign-ins
        sign.findViewById(R.id.base_image_right1).performClick();
        // The first item of the popup menu opens the list of everyone's sign-ins.
        shadowOf((ListView) shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.list_popup)).performItemClick(0);
        SignListActivity signs = open(SignListActivity.class, shadowOf(sign).getNextStartedActivity());
        final ListView all = signs.findViewById(R.id.list_view);
        // Header and footer rows are subtracted so that only sign-in rows are counted, one here.
        waitUntil(() -> all.getAdapter().getCount() - all.getHeaderViewsCount() - all.getFooterViewsCount() == 1);
        assertEquals("小赵", cell(all, 0, R.id.tv_position));
        assertEquals("南京东路100号", cell(all, 0, R.id.tv_address));
        set(signs, R.id.edit_search, "小钱"); // searched by name
        // Searching for a name that has no sign-ins must empty the list.
        waitUntil(() -> all.getAdapter().getCount() - all.getHeaderViewsCount() - all.getFooterViewsCount() == 0);
    }

    @Test
    public void signPlaceIsFineTunedToANearbyPlace() {
        user("tune");
        // The list of places below is in the form kind:name@latitude,longitude, with entries
        // separated by semicolons.
        place("北京市", "东城区", "北京市东城区东长安街", "1号");
        // two places within the search's 1000 m, one beyond it; no restaurant within it
        System.setProperty("location.places", "村庄:正义路社区@39.9070,116.4000;写字楼:东方广场@39.9090,116.4060;"
                + "写字楼:远方大厦@39.9500,116.5000;美食:x@40,116");
        final MySignActivity sign = open(MySignActivity.class);
        waitUntil(() -> text(sign, R.id.text_location).equals("北京市北京市东城区东长安街1号"));
        Intent i = opened(sign, R.id.text_move);
        MySignLocationMapActivity map = open(MySignLocationMapActivity.class, i);
        ListView near = map.findViewById(R.id.list_location);
        waitFor(near, 2);
        // Row 1 is the second nearby place, and its name replaces the street part of the location
        // once the map screen's result comes back.
        shadowOf(near).performItemClick(1);
        map.action_Right1(null);
        // The map screen's result is passed back by hand, as the framework would do for the sign
        // screen.
        shadowOf(sign).receiveResult(i, shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
        waitUntil(() -> text(sign, R.id.text_location).equals("北京市北京市东城区东方广场"));
        // Cleared so that later tests do not see these places.
        System.clearProperty("location.places");
    }

    @Test
    public void placesOfALaterKindAreListedWhenAnEarlierKindHasNone() {
        // The position is set directly on MyApplication, so the map screen opens without a
        // location fix.
        MyApplication.m_ulatitude = 39.9087;
        MyApplication.m_ulongitude = 116.3975;
        // Only an office-building place is listed, so the screen has to fall back to that later
        // kind to show one row.
        System.setProperty("location.places", "写字楼:东方广场@39.9090,116.4060"); // no village nearby
        MySignLocationMapActivity map = open(MySignLocationMapActivity.class);
        waitFor((ListView) map.findViewById(R.id.list_location), 1);
        System.clearProperty("location.places");
    }

    @Test
    public void aPickedPlaceWhoseRegionLookUpFailsKeepsTheStoredRegion() {
        MyApplication.m_ulatitude = 39.9087;
        MyApplication.m_ulongitude = 116.3975;
        MyApplication.m_szLocationProvince = "北京市";
        // The look-up properties are cleared so that finding the picked place's region returns
        // nothing.
        for (String part : new String[]{"province", "city", "district", "street"}) {
            System.clearProperty("location." + part); // the look-up finds nothing
        }
        System.setProperty("location.places", "写字楼:东方广场@39.9090,116.4060");
        MySignLocationMapActivity map = open(MySignLocationMapActivity.class);
        ListView near = map.findViewById(R.id.list_location);
        waitFor(near, 1);
        shadowOf(near).performItemClick(0);
        idle();
        // The failed look-up must leave the stored province as it was before the pick.
        assertEquals("北京市", MyApplication.m_szLocationProvince);
        System.clearProperty("location.places");
    }

    /** Two cars, their drivers and a trip of the first car starting in three days. */
    private static void fleet() {
        // The id is written as 1 followed by the car index, so index 1 gives car 11 and index 2
        // gives car 12. The trip below belongs to car 11.
        String car = "{\"m_ulCarID\":\"1%s\",\"m_szCarNumber\":\"京%s\",\"m_szCarType\":\"轿车\",\"m_ulCarPersons\":\"4\","
                + "\"m_szDriverName\":\"%s\"}";
        SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmmss");
        long now = System.currentTimeMillis();
        load("{\"collections\":{\"car\":[" + String.format(car, 1, "A1", "王") + "," + String.format(car, 2, "B2", "李") + "],"
                + "\"car/driver\":[{\"m_szDriverName\":\"王\"},{\"m_szDriverName\":\"李\"}],\"car/plan\":[{\"m_ulPlanID\":\"21\","
                + "\"m_ulCarID\":\"11\",\"m_szCarNumber\":\"京A1\",\"m_szPlanDriver\":\"王\",\"m_ulPlanDays\":\"1\",\"m_ulCarPersons\":\"4\","
                + "\"m_ulPlanPersons\":\"2\",\"m_szPlanStartDate\":\"" + f.format(new Date(now + 3 * 86400000L)) + "\","
                + "\"m_szPlanCreateTime\":\"" + f.format(new Date(now)) + "\",\"m_szPlanStatus\":\"False\"}]}}");
    }

    @Test
    public void carsListTheirStateAndTheDriversAndAllTripsByTab() {
        user("fleet");
        fleet();
        CarListActivity cars = open(CarListActivity.class);
        ListView list = cars.findViewById(R.id.list_car);
        waitFor(list, 2);
        assertEquals("待出发", cell(list, 0, R.id.text_carstatus));
        assertEquals("闲置中", cell(list, 1, R.id.text_carstatus));
        shadowOf(list).performItemClick(1);
        CarSingleListActivity single = open(CarSingleListActivity.class, shadowOf(cars).getNextStartedActivity());
        single.action_Right1(null);
        Spinner drivers = open(CarPlanAddActivity.class, shadowOf(single).getNextStartedActivity()).findViewById(R.id.spinner_plan);
        // Two drivers are loaded, and the spinner is expected to hold three entries with the
        // second car's driver selected.
        assertEquals(3, drivers.getCount());
        assertEquals("李", drivers.getSelectedItem());
        cars.action_Right1(null);
        CarAllListActivity all = open(CarAllListActivity.class, shadowOf(cars).getNextStartedActivity());
        final ListView trips = all.findViewById(R.id.list_car);
        waitUntil(() -> trips.getAdapter().getCount() == 1); // waiting to start
        // The out button switches to another tab of trips, where the waiting trip is not listed.
        all.findViewById(R.id.btn_out).performClick();
        waitUntil(() -> trips.getAdapter().getCount() == 0);
    }

    @Test
    public void aTripIsCancelledAndShownAsCancelled() {
        user("cancel");
        fleet();
        final CarPlanViewActivity plan = open(CarPlanViewActivity.class, openTrip());
        waitUntil(() -> text(plan, R.id.text_status).equals("待出发"));
        plan.findViewById(R.id.btn_cancel).performClick();
        // Confirms the cancel question; the second dialogOk below dismisses the success message,
        // which is expected to finish the screen.
        dialogOk();
        idle();
        waitForMessage("行程取消成功");
        dialogOk();
        idle();
        assertTrue(plan.isFinishing());
        openTrip();
        // Reopening the car's trips shows the same trip marked as cancelled.
        assertEquals("已取消", cell((ListView) lastList.findViewById(R.id.list_car), 0, R.id.text_carstatus));
    }

    @Test
    public void theScreenIsNotHeldWhileTheServerCancelsTheTrip() throws Exception {
        user("slow");
        fleet();
        final CarPlanViewActivity plan = open(CarPlanViewActivity.class, openTrip());
        waitUntil(() -> text(plan, R.id.text_status).equals("待出发"));
        final CountDownLatch answer = new CountDownLatch(1), answered = new CountDownLatch(1);
        // The handler holds back the response to a cancel, which it recognises because its
        // Content-Type contains CancelPlan, until the answer latch opens or 10 seconds pass. It
        // then counts down answered; every other request gets the same reply at once.
        server.route("/slow/", ex -> { // the car service answers the cancel once the test lets it
            try {
                if (ex.getRequestHeaders().getFirst("Content-Type").contains("CancelPlan")) {
                    answer.await(10, TimeUnit.SECONDS);
                    answered.countDown();
                }
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            byte[] b = ("<soap:Envelope xmlns:soap=\"http://www.w3.org/2003/05/soap-envelope\"><soap:Body><CancelPlanResponse "
                    + "xmlns=\"http://tempuri.org/\"><CancelPlanResult>True</CancelPlanResult></CancelPlanResponse></soap:Body>"
                    + "</soap:Envelope>").getBytes("UTF-8");
            ex.sendResponseHeaders(200, b.length);
            ex.getResponseBody().write(b);
            ex.close();
        });
        // The SOAP endpoint property is pointed at the slow route so that the cancel goes through
        // the handler above.
        System.setProperty("ksoap2.endpoint", server.baseUrl() + "/slow");
        plan.findViewById(R.id.btn_cancel).performClick();
        dialogOk();
        idle();
        // Answered is still 1, so the server had not replied when the confirm tap and idle
        // returned: the request runs off the main thread.
        assertEquals(1, answered.getCount()); // the confirm returned before the server answered
        // Opening the latch lets the server reply, and the success message must then appear.
        answer.countDown();
        waitForMessage("行程取消成功");
    }
}
