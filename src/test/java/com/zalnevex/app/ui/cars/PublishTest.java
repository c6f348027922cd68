/*
 * Robolectric tests that fill the used-car, special-price, finished-truck, trailer and video
 * publish forms through their real views, submit them, then query the server through the app's API
 * service to confirm what was saved and that it can be edited. Each test starts MainActivity into
 * the static a, logs a user in and reaches a form either by tapping through the Used tab or by
 * posting a StartBrotherEvent with open; page then finds the form by its class-name tag. The
 * form's checks are read from toasts: submitSays taps submit and compares the newest toast, and
 * pick taps rows of the option dialog the last tap opened. Photos and videos come from the Media
 * provider, which serves the files in the static media list to the album activity, and the album's
 * result is handed back to MainActivity by hand.
 */
package com.zalnevex.app.ui.cars;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import com.renvafen.images.selector.MultiImageSelectorActivity;
import com.zalnevex.app.UserManager;
import com.zalnevex.app.base.RxBus;
import com.zalnevex.app.model.event.StartBrotherEvent;
import android.os.Bundle;
import com.zalnevex.app.model.CarListEntity;
import com.zalnevex.app.model.VideoListEntity;
import com.zalnevex.app.ui.VideoCutActivity;
import com.zalnevex.app.ui.VideoCutTest;
import android.view.ViewGroup;
import com.zalnevex.app.network.RetrofitClient;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import com.zalnevex.app.R;
import com.zalnevex.app.TestApp;
import com.zalnevex.app.ui.MainActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PublishTest {
    /**
     * Holds the images and video generated for one test; JUnit deletes it after the test, while
     * media keeps listing those paths until the next clear.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * Set by each test from TestApp.start(); click, page and addPhotos all act on this activity.
     */
    static MainActivity a;
    /**
     * Read by Media on every query, so it must be filled before the album activity queries it;
     * addPhotos and the video test clear it before adding files.
     */
    public static final List<File> media = new ArrayList<>();

    /** The device's media store: the files in media, newest first; a video lasts 5 s. */
    public static class Media extends ContentProvider {
        public boolean onCreate() { return true; }
        public Cursor query(Uri uri, String[] p, String s, String[] a2, String o) {
            MatrixCursor c = new MatrixCursor(p);
            // Rows are written only when the projection asks for more than one column, so a
            // single-column query gets an empty cursor. Row i holds id i, the path, the file name
            // and 100 - i, giving later entries smaller values; five-column queries also get 5000,
            // which the video test reads back as the trim page's video_duration.
            for (int i = 0; p.length > 1 && i < media.size(); i++)
                c.addRow(p.length == 5 ? new Object[]{i, media.get(i).getPath(), media.get(i).getName(), 100 - i, 5000}
                        : new Object[]{i, media.get(i).getPath(), media.get(i).getName(), 100 - i});
            return c;
        }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues v) { return null; }
        public int delete(Uri uri, String s, String[] a2) { return 0; }
        public int update(Uri uri, ContentValues v, String s, String[] a2) { return 0; }
    }

    /**
     * Measures to an exact 1080 width and at most 1920 height, then lays out at the measured
     * height, so a RecyclerView creates its child views and getChildAt works; callers lay out
     * again after the data changes.
     */
    static void layout(View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        v.layout(0, 0, 1080, v.getMeasuredHeight());
    }

    /** Taps the row showing text in the list of the open dialog, or the dialog's confirm button. */
    static void pick(String text) {
        Dialog d = ShadowDialog.getLatestDialog();
        // Option dialogs list their choices in rv_pub_params, which is laid out here since nothing
        // has drawn it yet.
        RecyclerView rv = d.findViewById(R.id.rv_pub_params);
        layout(rv);
        for (int i = 0; i < rv.getChildCount(); i++)
            if (TestApp.texts(rv.getChildAt(i)).contains(text)) rv.getChildAt(i).performClick();
        // Lets the work posted by the click run before the caller reads the form.
        TestApp.idle(100);
    }

    /** Taps a form row of page f and checks the message submit then shows. */
    static void submitSays(Fragment f, String message) {
        // Cleared first so the wait below only ends on a toast raised by this submit, not one left
        // from an earlier step.
        ShadowToast.reset();
        f.getView().findViewById(R.id.btn_submit).performClick();
        TestApp.waitUntil(() -> toast() != null);
        // The toast text as TestApp.texts renders it: the message in brackets followed by a space.
        assertEquals("[" + message + "] ", toast());
    }

    static void type(Fragment f, int id, String text) {
        ((EditText) f.getView().findViewById(id)).setText(text);
    }

    static String text(Fragment f, int id) {
        return ((TextView) f.getView().findViewById(id)).getText().toString();
    }

    static void tap(Fragment f, int id) {
        f.getView().findViewById(id).performClick();
        // Idles after the tap so the dialog or page it opens exists before the next step uses it.
        TestApp.idle(300);
    }

    /** Taps the add cell of the page's photo grid, picks n images in the album and hands them back; waits for the upload. */
    RecyclerView addPhotos(Fragment f, int n) throws Exception {
        media.clear();
        for (int i = 0; i < n; i++) {
            // System.nanoTime keeps each name unique, since newFile throws when the file already
            // exists in the folder.
            File file = folder.newFile("p" + System.nanoTime() + ".jpg");
            // Writes a real 40x30 JPEG so the form gets a decodable image to show and upload.
            javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(40, 30, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", file);
            media.add(file);
        }
        // Registers Media under the authority media, where the album activity's query finds the
        // files just written.
        Robolectric.setupContentProvider(Media.class, "media");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        RecyclerView rv = f.getView().findViewById(R.id.rv_select_photo);
        layout(rv);
        // Keeps the count from before the tap so the wait below checks for exactly n more items,
        // whatever cells the grid already had; with 2 items before and n = 2 it waits for 4.
        int before = rv.getAdapter().getItemCount();
        rv.findViewById(R.id.iv_add_photo).performClick();
        // The add cell starts the album for a result; its intent is taken from the shadow and used
        // to build the album activity directly.
        ShadowActivity.IntentForResult req = shadowOf(a).getNextStartedActivityForResult();
        Activity album = Robolectric.buildActivity(MultiImageSelectorActivity.class, req.intent).setup().get();
        GridView grid = album.findViewById(android.R.id.list);
        // Selects the first n grid cells; Media serves rows in list order, so these are the n
        // files just written.
        for (int i = 0; i < n; i++) grid.getAdapter().getView(i, null, grid).findViewById(com.renvafen.common.R.id.iv_multi_image).performClick();
        // The album's title-bar confirm sets its result code and intent with the selection.
        album.findViewById(com.renvafen.res.R.id.tv_right_title).performClick();
        // Robolectric doesn't route the album's result back by itself, so its code and intent are
        // handed to MainActivity against the original request.
        shadowOf(a).receiveResult(req.intent, shadowOf(album).getResultCode(), shadowOf(album).getResultIntent());
        // Fails the test if the grid never grows by n items.
        assertTrue(TestApp.waitUntil(() -> rv.getAdapter().getItemCount() == before + n));
        // Laid out again so the new photo rows exist as children for the caller.
        layout(rv);
        return rv;
    }

    static List<CarListEntity> cars(int carType, Integer batch, String title) {
        // Searches the public car list by car type, batch and title; the tests read get(0), which
        // relies on the nanoTime title matching only this run's car. blockingFirst waits for the
        // first response and getData gives its list.
        return RetrofitClient.Companion.getApiService().getCarList(carType, batch, title, null, null, null, null, null, null, null, null, null, 0, 10)
                .blockingFirst().getData();
    }

    static List<CarListEntity> myCars(int carType, String batch) {
        // Lists the logged-in user's own cars by type and a batch string; the tests expect the car
        // just published at index 0.
        return RetrofitClient.Companion.getApiService().getConditionCarList(UserManager.INSTANCE.getUserId(), carType, batch, 0, 10)
                .blockingFirst().getData();
    }

    /** The app's activities of earlier tests stay subscribed to the bus; a new bus, as the app makes on exit. */
    static <T extends Fragment> T page(Class<T> c) {
        // Idles first so a fragment started by the last tap has been added before the lookup.
        // Forms are found by a tag equal to their class name, and the cast yields null when none
        // is showing, which the tests use to check that a page has closed.
        TestApp.idle(300);
        return c.cast(a.getSupportFragmentManager().findFragmentByTag(c.getName()));
    }

    static String toast() {
        // Null until a toast has been shown since the last ShadowToast.reset.
        return ShadowToast.getLatestToast() == null ? null : TestApp.texts(ShadowToast.getLatestToast().getView());
    }

    static void click(int id) {
        // Looks the id up in the whole activity, so it finds bottom tabs and page buttons alike;
        // the idle lets the tap's page change run.
        a.findViewById(id).performClick();
        TestApp.idle(300);
    }

    /** From the Used tab's publish button; video is refused unless the user's isvip is "2" (config isvideo 1). */
    @Test
    public void choosePublishRefusesVideoWithoutVip() {
        a = TestApp.start();
        // Logs in after start; the user's rights are checked when the video button is tapped, not
        // at start.
        TestApp.login("13911112001");
        click(R.id.btn_container_used);
        click(R.id.iv_car_publish);
        assertNotNull(page(SelectPubFragment.class));
        click(R.id.tv_publish_video);
        // This account is refused, and the next assertion shows no video page was opened either.
        assertEquals("[暂无发布视频权限] ", toast());
        assertNull(page(VideoPubFragment.class));
        click(R.id.tv_publish_car);
        // substring(1, 6) skips the opening bracket TestApp.texts puts before the first text,
        // leaving the page's title.
        assertEquals("发布二手车", TestApp.texts(page(CarEditFragment.class).getView()).substring(1, 6));

        // Logging the member account in while the car form is open is enough: once the form is
        // popped back to the choice page, the same video button opens the video page.
        TestApp.login("13900000002");
        page(CarEditFragment.class).pop();
        click(R.id.tv_publish_video);
        assertNotNull(page(VideoPubFragment.class));
    }

    /** A member publishes a used car from the Used tab; every check of the form speaks in turn while it is filled. */
    @Test
    public void publishUsedCarFillingTheFormFieldByField() throws Exception {
        a = TestApp.start();
        TestApp.login("13900000002");
        click(R.id.btn_container_used);
        click(R.id.iv_car_publish);
        click(R.id.tv_publish_car);
        CarEditFragment f = page(CarEditFragment.class);
        // Submitting the empty form names the first missing field; the fields are then supplied in
        // check order, so each submit shows the next message.
        submitSays(f, "请上传车辆照片");
        RecyclerView photos = addPhotos(f, 2);
        assertEquals("(2/9)", text(f, R.id.tv_image_count));
        // Deleting the first of the two photos leaves one, and the next submit is refused because
        // no photo is the main one.
        photos.getChildAt(0).findViewById(R.id.iv_delete_photo).performClick();
        TestApp.idle(100);
        submitSays(f, "请将一张照片设为主图");
        // Laid out again because the grid changed; tapping the remaining photo's image answers the
        // main-photo check, and the count then reads (1/9).
        layout(photos);
        photos.getChildAt(0).findViewById(R.id.iv_upload_photo).performClick();
        assertEquals("(1/9)", text(f, R.id.tv_image_count));
        assertTrue(TestApp.loaded(photos.getChildAt(0).findViewById(R.id.iv_upload_photo)));  // from the server it went to
        // the located city (the location stand-in's 北京市) is chosen already; another is picked
        assertEquals("北京北京", text(f, R.id.tv_select_city));
        tap(f, R.id.fl_select_city);
        SelectCityFragment city = page(SelectCityFragment.class);
        // The city list is filled later than the page, so the search is used only once the list
        // exists.
        TestApp.waitUntil(() -> city.getView().findViewById(R.id.rv_city_list) != null);
        type(city, R.id.et_search_keyword, "青岛");
        // tv_right_title runs the search for the typed keyword.
        tap(city, R.id.tv_right_title);
        RecyclerView found = city.getView().findViewById(R.id.rv_search_city);
        layout(found);
        found.getChildAt(0).performClick();
        TestApp.idle(300);
        // The row shows province then city, so picking 青岛 reads 山东青岛.
        assertEquals("山东青岛", text(f, R.id.tv_select_city));
        submitSays(f, "请选择品牌");
        tap(f, R.id.fl_select_brand);
        pick("解放");
        submitSays(f, "请选择车型");
        tap(f, R.id.fl_select_model);
        pick("牵引车");
        // Picking the model fills the title with brand plus model.
        assertEquals("解放牵引车", text(f, R.id.et_car_title));
        submitSays(f, "请选择变速箱");
        tap(f, R.id.fl_select_gearbox);
        pick("法士特");
        submitSays(f, "请选择发动机");
        tap(f, R.id.fl_select_engine);
        pick("潍柴");
        submitSays(f, "请选择排放标准");
        tap(f, R.id.fl_select_emission);
        pick("国五");
        submitSays(f, "请选择上牌时间");
        tap(f, R.id.fl_license_date);
        // button1 is the dialog's positive button, accepting its preset date; the row then shows
        // the date as yyyy-MM-dd.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        assertTrue(text(f, R.id.tv_license_date).matches("\\d{4}-\\d{2}-\\d{2}"));
        // Mileage is typed without a submit in between, so the next message already asks for the
        // power.
        type(f, R.id.et_car_kilometre, "12");
        submitSays(f, "请输入行驶马力");
        type(f, R.id.et_car_power, "460");
        // Length is typed together with power, and the next submit asks for the price.
        type(f, R.id.et_car_length, "6.8");
        submitSays(f, "请输入车辆价格");
        type(f, R.id.et_car_price, "23.5");
        submitSays(f, "请选择是否保险");
        tap(f, R.id.fl_select_insure);
        pick("是");
        // nanoTime makes the title unique, so the list queries below find this car.
        String title = "解放牵引车 " + System.nanoTime();
        // The title was filled from brand and model, so it is emptied to reach the empty-title
        // check.
        type(f, R.id.et_car_title, "");
        submitSays(f, "请输入车辆标题");
        type(f, R.id.et_car_title, title);
        // The phone row is emptied too, so its check is reached whatever the form had put there.
        type(f, R.id.et_car_phone, "");
        submitSays(f, "请输入联系电话");
        type(f, R.id.et_car_phone, "13900000002");
        submitSays(f, "请选择是否可以议价");
        tap(f, R.id.fl_select_bargain);
        pick("否");
        submitSays(f, "请选择是否可以按揭");
        tap(f, R.id.fl_select_person);
        pick("是");
        submitSays(f, "请输入真实号码");
        type(f, R.id.et_user_phone, "13900000009");
        submitSays(f, "请选择是否全国显示");
        tap(f, R.id.fl_all_city);
        pick("是");
        // With every check answered, submit goes through and the form closes.
        submitSays(f, "车辆发布成功");
        assertNull(page(CarEditFragment.class));

        // Car type 1 finds the used car by title: the chosen city and brand, and a single photo
        // URL in remarks, equal to carImage, since only one photo was left after the delete.
        CarListEntity car = cars(1, null, title).get(0);
        assertEquals("青岛", car.getCityName());
        assertEquals("解放", car.getCarBrand().getName());
        assertEquals(1, car.getRemarks().split(",").length);
        assertEquals(car.getRemarks(), car.getCarImage());
        assertEquals(title, myCars(1, null).get(0).getCatTitle());
        // its row in My cars shows the photo the server holds
        Bundle args = new Bundle();
        args.putInt("car_type", 1);
        // car_type 1 opens My cars on used cars, where the row must show the new title and a
        // loaded car image.
        com.zalnevex.app.ui.person.MyCarsFragment my = com.zalnevex.app.ui.person.MyCarsFragment.Companion.newInstance(args);
        open(my);
        assertTrue(TestApp.waitUntil(() -> !TestApp.findByText(my.getView(), title).isEmpty()));
        assertTrue(TestApp.loaded(Cars.list(my, R.id.rv_car_list).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_car_image)));
        // opened to edit, it shows its own city, not the located one
        args = new Bundle();
        // business_type 2 with the car_id opens the form in edit mode, loading the saved car.
        args.putInt("business_type", 2);
        args.putString("car_id", car.getId());
        open(CarEditFragment.Companion.newInstance(args));
        CarEditFragment e = page(CarEditFragment.class);
        TestApp.waitUntil(() -> text(e, R.id.et_car_title).equals(title));
        // The extra idle after the title appears gives later fields such as the city time to be
        // filled before they are read.
        TestApp.idle(500);
        assertEquals("山东青岛", text(e, R.id.tv_select_city));
    }

    /**
     * Posts the fragment on the bus for MainActivity to start; the idle gives the transaction and
     * first load time before page looks it up.
     */
    static void open(com.renvafen.fragmentation.BaseFragment f) {
        RxBus.getInstance().post(new StartBrotherEvent(-1, f));
        TestApp.idle(500);
    }

    /** The special-price form asks for its own fields; the car is then edited as My cars opens it: values loaded, change saved. */
    @Test
    public void publishSpecialPriceCarThenEditIt() throws Exception {
        a = TestApp.start();
        TestApp.login("13900000002");
        Bundle args = new Bundle();
        args.putInt("business_type", 1);
        args.putInt("car_type", 2);
        // business_type 1 with car_type 2 opens the special-price form, which hides the city and
        // license-date rows.
        open(CarEditFragment.Companion.newInstance(args));
        CarEditFragment f = page(CarEditFragment.class);
        assertEquals(View.GONE, f.getView().findViewById(R.id.fl_select_city).getVisibility());
        assertEquals(View.GONE, f.getView().findViewById(R.id.fl_license_date).getVisibility());
        addPhotos(f, 1);
        tap(f, R.id.fl_select_brand);
        pick("东风");
        tap(f, R.id.fl_select_model);
        pick("载货车");
        tap(f, R.id.fl_select_gearbox);
        pick("伊顿");
        tap(f, R.id.fl_select_engine);
        pick("玉柴");
        tap(f, R.id.fl_select_emission);
        pick("国六");
        type(f, R.id.et_car_power, "350");
        type(f, R.id.et_car_price, "30");
        // The shared fields are filled without submitting; the first submit then names the special
        // price, then the truck count, then the 三包 choice.
        submitSays(f, "请输入车辆特价");
        type(f, R.id.et_bargain_price, "27.5");
        submitSays(f, "请输入卡车数量");
        type(f, R.id.et_car_amount, "4");
        submitSays(f, "请选择是否三包");
        tap(f, R.id.fl_select_country);
        pick("是");
        String title = "东风载货车 " + System.nanoTime();
        type(f, R.id.et_car_title, title);
        submitSays(f, "车辆发布成功");
        // Special-price cars are found with car type 0 and batch 3, and the saved actual price is
        // the special price 27.5, not the price 30.
        CarListEntity car = cars(0, 3, title).get(0);
        assertEquals(27.5, car.getCarActualPrice(), 0.001);

        args = new Bundle();
        args.putInt("business_type", 2);
        args.putInt("car_type", 2);
        args.putString("car_id", car.getId());
        // Opened for editing as My cars opens it, with business_type 2, car_type 2 and the id; the
        // loaded brand, amount and 三包 answer are checked before the special price is changed to
        // 26.
        open(CarEditFragment.Companion.newInstance(args));
        CarEditFragment e = page(CarEditFragment.class);
        TestApp.waitUntil(() -> text(e, R.id.et_car_title).equals(title));
        assertEquals("东风", text(e, R.id.tv_select_brand));
        assertEquals("4", text(e, R.id.et_car_amount));
        assertEquals("是", text(e, R.id.tv_select_country));
        type(e, R.id.et_bargain_price, "26");
        submitSays(e, "车辆修改成功");
        // The list now reports 26, so the edit reached the server.
        assertEquals(26, cars(0, 3, title).get(0).getCarActualPrice(), 0.001);
    }

    /** A trailer is published as the trailer list opens the form, with its own checks, then edited. */
    @Test
    public void publishTrailerThenEditIt() throws Exception {
        a = TestApp.start();
        TestApp.login("13900000002");
        Bundle args = new Bundle();
        args.putInt("business_type", 1);
        // The trailer form takes a typed brand instead of a brand picker and has its own check
        // order.
        open(TrailerEditFragment.Factory.newInstance(args));
        TrailerEditFragment f = page(TrailerEditFragment.class);
        submitSays(f, "请上传车辆照片");
        addPhotos(f, 2);
        submitSays(f, "请输入挂车品牌");
        type(f, R.id.et_car_brand, "中集");
        submitSays(f, "请选择车型");
        tap(f, R.id.fl_select_model);
        pick("平板挂车");
        // As with cars, picking the model makes the title brand plus model.
        assertEquals("中集平板挂车", text(f, R.id.et_car_title));
        submitSays(f, "请输入后桥品牌");
        type(f, R.id.et_driving_form, "富华");
        submitSays(f, "请输入轮胎品牌");
        type(f, R.id.et_tyre_brand, "双星");
        submitSays(f, "请输入整车重量");
        type(f, R.id.et_car_weight, "7.5");
        submitSays(f, "请输入挂车价格");
        type(f, R.id.et_car_price, "9.8");
        String title = "中集平板挂车 " + System.nanoTime();
        type(f, R.id.et_car_title, title);
        submitSays(f, "车辆发布成功");
        // Trailers are found with car type 0 and batch 6; the model is saved as cltype and both
        // photos are in remarks.
        CarListEntity car = cars(0, 6, title).get(0);
        assertEquals("平板挂车", car.getCltype());
        assertEquals(2, car.getRemarks().split(",").length);
        // My cars finds the trailer with the batch given as the string 6.
        assertEquals(title, myCars(0, "6").get(0).getCatTitle());

        args = new Bundle();
        args.putInt("business_type", 2);
        args.putString("car_id", car.getId());
        open(TrailerEditFragment.Factory.newInstance(args));
        TrailerEditFragment e = page(TrailerEditFragment.class);
        TestApp.waitUntil(() -> text(e, R.id.et_car_title).equals(title));
        assertEquals("中集", text(e, R.id.et_car_brand));
        assertEquals("平板挂车", text(e, R.id.tv_select_model));
        // The edit form reloads both saved photos, so the count reads (2/9).
        assertEquals("(2/9)", text(e, R.id.tv_image_count));
        type(e, R.id.et_car_weight, "8");
        submitSays(e, "车辆修改成功");
        // The new weight 8 comes back from the list as cub.
        assertEquals("8", cars(0, 6, title).get(0).getCub());
    }

    /** A member picks a video, trims it, uploads it, describes it and publishes; it is then in the video lists and My videos. */
    @Test
    public void publishTrimmedVideo() throws Exception {
        a = TestApp.start();
        TestApp.login("13900000002");
        click(R.id.btn_container_used);
        click(R.id.iv_car_publish);
        click(R.id.tv_publish_video);
        VideoPubFragment f = page(VideoPubFragment.class);
        // The publish button has no id and is reached by position: the third child of title_bar,
        // then its second child, so a change to that layout breaks this lookup.
        View publish = ((ViewGroup) ((ViewGroup) f.getView().findViewById(R.id.title_bar)).getChildAt(2)).getChildAt(1);
        String remark = "video " + System.nanoTime();
        type(f, R.id.et_video_remark, remark);
        // Reset before each publish tap, since the button is clicked directly rather than through
        // submitSays.
        ShadowToast.reset();
        publish.performClick();
        assertEquals("[请上传视频] ", toast());

        media.clear();
        // One video file from VideoCutTest is the only media entry, at index 0 in the album.
        media.add(VideoCutTest.video(folder.getRoot()));
        Robolectric.setupContentProvider(Media.class, "media");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        tap(f, R.id.iv_video_thumb);
        ShadowActivity.IntentForResult req = shadowOf(a).getNextStartedActivityForResult();
        Activity album = Robolectric.buildActivity(MultiImageSelectorActivity.class, req.intent).setup().get();
        GridView grid = album.findViewById(android.R.id.list);
        // A video cell is selected through iv_video_thumb rather than the image cell's view.
        grid.getAdapter().getView(0, null, grid).findViewById(com.renvafen.common.R.id.iv_video_thumb).performClick();
        album.findViewById(com.renvafen.res.R.id.tv_right_title).performClick();
        shadowOf(a).receiveResult(req.intent, shadowOf(album).getResultCode(), shadowOf(album).getResultIntent());
        TestApp.idle(200);

        // After the album returns, the form starts the trim page for a result, passing the 5000
        // duration Media reported.
        req = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(5000, req.intent.getIntExtra("video_duration", 0));
        VideoCutActivity cut = VideoCutTest.open(req.intent);
        cut.findViewById(R.id.tv_cut_done).performClick();
        // Waits until the trim page is finishing so its result code and intent are set before they
        // are handed back.
        assertTrue(TestApp.waitUntil(cut::isFinishing));
        shadowOf(a).receiveResult(req.intent, shadowOf(cut).getResultCode(), shadowOf(cut).getResultIntent());
        // The play icon showing marks the trimmed video as taken by the form.
        assertTrue(TestApp.waitUntil(() -> f.getView().findViewById(R.id.iv_video_play).getVisibility() == View.VISIBLE));

        tap(f, R.id.fl_select_brand);
        pick("解放");
        ShadowToast.reset();
        publish.performClick();
        // With a brand chosen but no model, publish names the model next.
        assertEquals("[请选择车型] ", toast());
        tap(f, R.id.fl_select_model);
        pick("牵引车");
        ShadowToast.reset();
        publish.performClick();
        // This publish goes to the server, so the toast is waited for rather than read at once.
        TestApp.waitUntil(() -> toast() != null);
        assertEquals("[视频发布成功] ", toast());

        // The video search with b1 and m1 returns this video first, with the typed remark and an
        // mp4 URL; the user's own video list has it first as well.
        VideoListEntity v = RetrofitClient.Companion.getApiService().searchVideos("b1", "m1", 0, 10).blockingFirst().getData().get(0);
        assertEquals(remark, v.getRemarks());
        assertTrue(v.getVideourl().endsWith(".mp4"));
        assertEquals(remark, RetrofitClient.Companion.getApiService().getVideoList(UserManager.INSTANCE.getUserId(), 0, 10)
                .blockingFirst().getData().get(0).getRemarks());
    }

    /** A finished truck, as the finished-truck list opens the form: neither used nor special rows are asked for. */
    @Test
    public void publishFinishedCar() throws Exception {
        a = TestApp.start();
        TestApp.login("13900000002");
        Bundle args = new Bundle();
        args.putInt("business_type", 1);
        // business_type 1 with car_type 1 is the finished-truck form, which shows the publish tips
        // row.
        args.putInt("car_type", 1);
        open(CarEditFragment.Companion.newInstance(args));
        CarEditFragment f = page(CarEditFragment.class);
        assertEquals(View.VISIBLE, f.getView().findViewById(R.id.tv_publish_tips).getVisibility());
        // Only photo, brand, model, gearbox, engine, emission, power, price and title are given,
        // with no used-car or special-price rows, and submit still succeeds.
        addPhotos(f, 1);
        tap(f, R.id.fl_select_brand);
        pick("解放");
        tap(f, R.id.fl_select_model);
        pick("牵引车");
        tap(f, R.id.fl_select_gearbox);
        pick("法士特");
        tap(f, R.id.fl_select_engine);
        pick("潍柴");
        tap(f, R.id.fl_select_emission);
        pick("国六");
        type(f, R.id.et_car_power, "500");
        type(f, R.id.et_car_price, "41");
        String title = "解放牵引车 " + System.nanoTime();
        type(f, R.id.et_car_title, title);
        submitSays(f, "车辆发布成功");
        // The finished truck is listed under car type 9 in both lists, though the form was opened
        // with car_type 1.
        assertEquals(title, cars(9, null, title).get(0).getCatTitle());
        assertEquals(title, myCars(9, null).get(0).getCatTitle());
    }
}
