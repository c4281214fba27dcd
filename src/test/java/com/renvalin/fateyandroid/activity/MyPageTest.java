/*
 * Exercises my page against a local API server on port 8089, with one 40 x 20 picture placed in
 * the device's gallery before each test and deleted after. Tests reach each feature through the
 * my-page tab using myPage, then find the resulting activity, fragment or dialog with small finder
 * helpers. Effects are confirmed at the server: the member's region and avatar name, the stored
 * picture list, and picture sizes decoded from the served files. Native graphics mode is set so
 * bitmaps are decoded with their real sizes, which the gallery checks compare. Replies arrive
 * asynchronously, so most steps poll BootApp.settle in bounded loops.
 */
package com.renvalin.fateyandroid.activity;

import static com.renvalin.fateyandroid.BootApp.started;
import static com.renvalin.fateyandroid.BootApp.me;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.renvalin.fateyandroid.BootApp;
import com.renvalin.fateyandroid.R;
import com.renvalin.fateyandroid.custom.view.DialogBuilder;
import com.renvalin.fateyandroid.data.prefs.Prefs;
import com.renvalin.fateyandroid.fragment.gallery.MyGalleryFragment;
import com.renvalin.fateyandroid.fragment.gallery.ViewMyGalleryFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.net.URL;

import javax.imageio.ImageIO;

import stubs.apiserver.ApiServer;

/** My page: edit profile, my gallery, notices. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyPageTest {
    /**
     * This is the URI handed back as the picker's result whenever a test answers a gallery pick.
     */
    private static final Uri PICKED = BootApp.Gallery.PICKED;
    private ApiServer server;

    @Before
    public void startServer() throws Exception {
        server = ApiServer.start(8089);
        BootApp.startHost();
        // the device's picture gallery holds one 40 x 20 picture
        BootApp.Gallery.holding(40, 20);
    }

    @After
    public void stopServer() {
        server.stop();
        // Deleting the picture file lets the next test's setup place a fresh one.
        BootApp.Gallery.file.delete();
    }

    /** Region picker (no キャンセル; back leaves it, OK takes it) and a new avatar, both at the server. */
    @Test
    public void editProfileRegionAndAvatarReachTheServer() throws Exception {
        // a new user: the region list the start page read is what the picker offers
        MainActivity main = BootApp.untilMainScreen(Robolectric.buildActivity(StartPageActivity.class).setup().get());
        // The token is read after the start page has registered the member; every server check in
        // this test uses it.
        String token = Prefs.getInstance(main).getAccessToken();
        // the avatar the register form uploads (pickind 2)
        String registered = BootApp.api("POST", "my/pictures", "token=" + token + "&pickind=2&data=" + picture()).getAsJsonObject("data").get("picname").getAsString();
        EditProfileActivity edit = (EditProfileActivity) BootApp.open(myPage(main, R.id.edit_profile, EditProfileActivity.class));
        TextView region = edit.findViewById(R.id.tvComeFrom);
        // Up to 20 settles are allowed for the region to load into the field. This gives the
        // back-press check below a known starting value.
        for (int i = 0; i < 20 && !"東京都".contentEquals(region.getText()); i++) BootApp.settle();

        edit.findViewById(R.id.rlComeFrom).performClick();
        BootApp.settle();
        DialogBuilder.NumberPickerDialog picker = picker(edit);
        assertEquals("no キャンセル without a title", View.INVISIBLE, picker.requireView().findViewById(R.id.action_cancel).getVisibility());
        // Pressing back on the dialog itself, rather than on the activity, is the only way out of
        // a picker with no cancel button.
        picker.requireDialog().onBackPressed();
        BootApp.settle();
        // isAdded turns false once the picker fragment is dismissed, and the field keeps its
        // earlier value.
        assertFalse("back closes the picker", picker.isAdded());
        assertEquals("東京都", region.getText().toString());
        edit.findViewById(R.id.rlComeFrom).performClick();
        BootApp.settle();
        picker = picker(edit);
        ((NumberPicker) picker.requireView().findViewById(R.id.number_picker)).setValue(0);
        picker.requireView().findViewById(R.id.action_ok).performClick();
        BootApp.settle();
        assertEquals("北海道", region.getText().toString());
        // The complete button saves the profile. The loop then waits up to 20 settles for the
        // server to report the new region.
        edit.findViewById(R.id.lnTopBarComplete).performClick();
        for (int i = 0; i < 20 && !"北海道".equals(me(token).get("region").getAsString()); i++) BootApp.settle();
        assertEquals("北海道", me(token).get("region").getAsString());

        edit.findViewById(R.id.ivAvatar).performClick();
        // The avatar tap opens a dialog whose gallery button asks for a picture from the device.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_gallery_select).performClick();
        BootApp.userStep(edit);
        Intent pick = BootApp.settle();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The pick is answered with RESULT_OK and the PICKED URI, as the system picker would
        // answer it.
        Shadows.shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(PICKED));
        // Polling continues until the server's picname differs from the registered one, at most 20
        // settles.
        for (int i = 0; i < 20 && registered.equals(me(token).get("picname").getAsString()); i++) BootApp.settle();
        String avatar = me(token).get("picname").getAsString();
        assertNotEquals("the new picture is the member's avatar", registered, avatar);
        // A width of 40 shows the upload kept the original 40 x 20 orientation.
        assertEquals(40, served(avatar).getWidth());
    }

    /** An uploaded picture shows from the server; turning it and saving stores it turned. */
    @Test
    public void myGalleryUploadShowsFromTheServerAndRotates() throws Exception {
        MainActivity main = BootApp.loggedIn("gal01", "secret01");
        String token = Prefs.getInstance(main).getAccessToken();
        assertNotNull(BootApp.wizard);
        // Passing null makes myPage return the result of a single settle, which is ignored because
        // this row opens a fragment.
        myPage(main, R.id.my_gallery, null);
        MyGalleryFragment gallery = fragment(main, MyGalleryFragment.class);
        RecyclerView grid = gallery.requireView().findViewById(R.id.rc_my_image);
        BootApp.settle();
        // Grid position 0 is the upload cell, so the uploaded picture will appear at position 1.
        grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.upload_image_layout).performClick();
        gallery.requireView().findViewById(R.id.tv_from_camera_roll).performClick();
        Intent pick = BootApp.settle();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        Shadows.shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(PICKED));
        ImageView cell = null;
        // This polls up to 30 settles until cell 1 holds a BitmapDrawable, meaning its image has
        // been fetched and decoded.
        for (int i = 0; i < 30 && (cell == null || !(cell.getDrawable() instanceof BitmapDrawable)); i++) {
            BootApp.settle();
            RecyclerView.ViewHolder holder = grid.findViewHolderForAdapterPosition(1);
            cell = holder == null ? null : holder.itemView.findViewById(R.id.siv_image);
        }
        assertEquals("the picture shows as the server serves it", 40, ((BitmapDrawable) cell.getDrawable()).getBitmap().getWidth());
        JsonArray stored = BootApp.api("GET", "my/pictures?limit=30&token=" + token, null).getAsJsonArray("data");
        assertEquals(1, stored.size());
        // The my-gallery upload is stored as pickind 3, unlike the pickind 2 avatar from
        // registration.
        assertEquals(3, stored.get(0).getAsJsonObject().get("pickind").getAsInt());
        String url = stored.get(0).getAsJsonObject().get("picname").getAsString();

        cell.performClick();
        BootApp.settle();
        View viewer = fragment(main, ViewMyGalleryFragment.class).requireView();
        // The order is rotate, then close, then confirm. Only the OK in the confirm dialog, found
        // by its fragment tag, saves the turn.
        viewer.findViewById(R.id.rotate_image_layout).performClick();
        BootApp.settle();
        viewer.findViewById(R.id.btn_close).performClick();
        BootApp.settle();
        ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("View My Image Fragment"))
                .requireView().findViewById(R.id.tv_ok).performClick();
        // A quarter turn swaps the sides, so 40 x 20 becomes 20 x 40. The width dropping from 40
        // to 20 therefore means the server now holds the turned file.
        for (int i = 0; i < 20 && served(url).getWidth() == 40; i++) BootApp.settle();
        assertEquals("the server holds the turned picture", 20, served(url).getWidth());
        assertEquals(40, served(url).getHeight());

        // the system makes the main screen anew while the picture is shown: it shows again
        // (the member taps the picture again while the saved turn still reloads the grid)
        for (int i = 0; i < 10 && main.getSupportFragmentManager().getFragments().stream().noneMatch(f -> f instanceof ViewMyGalleryFragment); i++) {
            Thread.sleep(500); // the grid drops taps closer than 450 ms
            RecyclerView.ViewHolder holder = grid.findViewHolderForAdapterPosition(1);
            if (holder != null) holder.itemView.findViewById(R.id.siv_image).performClick();
            BootApp.settle();
        }
        // This fails early if the viewer never opened, so the recreation below really starts with
        // the picture shown.
        fragment(main, ViewMyGalleryFragment.class);
        MainActivity again = (MainActivity) BootApp.recreate(main);
        View pictures = fragment(again, ViewMyGalleryFragment.class).requireView().findViewById(R.id.my_gallery_pager);
        // After recreation the viewer's pager still has one page, the single stored picture.
        assertEquals(1, ((androidx.viewpager.widget.ViewPager) pictures).getAdapter().getCount());
    }

    /** The notices popup at start is above the blur; My page's notice list opens a notice. */
    @Test
    public void noticesPopupAtStartAndNoticeDetail() throws Exception {
        // The first login runs the first-start path; only a second start shows the notices popup.
        BootApp.loggedIn("not01", "secret01");
        // the day's favorite wizard came first; the next start shows the notices
        assertNotNull(BootApp.wizard);
        MainActivity main = BootApp.untilMainScreen(Robolectric.buildActivity(StartPageActivity.class).setup().get());
        View popup = main.findViewById(R.id.rlInformationPopup);
        // This waits up to 20 settles for the popup, then settles once more so its grow animation
        // can reach full alpha.
        for (int i = 0; i < 20 && !popup.isShown(); i++) BootApp.settle();
        BootApp.settle();
        assertTrue(popup.isShown());
        assertEquals("grown to full size", 1f, popup.getAlpha(), 0.01);
        View blurred = main.findViewById(R.id.rlBoundMainLayout);
        // Walking every ancestor of the popup checks that the blurred layout contains none of
        // them, which means the popup is drawn above the blur.
        for (ViewParent p = popup.getParent(); p != null; p = p.getParent()) assertNotEquals("not under the blur", blurred, p);
        RecyclerView notices = main.findViewById(R.id.rvInformations);
        // The popup lists exactly the two notices the server holds.
        assertEquals(2, notices.getAdapter().getItemCount());
        main.findViewById(R.id.ivInformationPopupClose).performClick();
        BootApp.settle();
        assertFalse(popup.isShown());

        NoticeMyPageActivity list = (NoticeMyPageActivity) BootApp.open(myPage(main, R.id.notice, NoticeMyPageActivity.class));
        RecyclerView rows = list.findViewById(R.id.ryNotice);
        // Both notice rows must be attached before the first one is tapped.
        for (int i = 0; i < 20 && rows.getChildCount() < 2; i++) BootApp.settle();
        rows.getChildAt(0).findViewById(R.id.llContainer).performClick();
        // started gives the intent for the named activity class, which open then turns into the
        // notice detail screen.
        InformationDetailActivity detail = (InformationDetailActivity) BootApp.open(started(InformationDetailActivity.class));
        assertEquals("いつもご利用ありがとうございます。", ((TextView) detail.findViewById(R.id.tvInformationDetailBody)).getText().toString());
    }

    /** My page tab, then one of its rows: the activity that row starts (null for rows that open a fragment). */
    private static Intent myPage(MainActivity main, int row, Class<?> opens) throws Exception {
        main.findViewById(R.id.rlBottomBarMyPage).performClick();
        BootApp.settle();
        main.findViewById(row).performClick();
        // With no activity expected, one settle lets the fragment transaction run; otherwise the
        // intent for the given class is returned.
        return opens == null ? BootApp.settle() : started(opens);
    }

    private static <T extends Fragment> T fragment(MainActivity main, Class<T> type) {
        // Returns the first attached fragment of the type, and fails the test if there is none.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) if (type.isInstance(f)) return type.cast(f);
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static DialogBuilder.NumberPickerDialog picker(EditProfileActivity edit) {
        for (Fragment f : edit.getSupportFragmentManager().getFragments())
            if (f instanceof DialogBuilder.NumberPickerDialog && f.isAdded()) return (DialogBuilder.NumberPickerDialog) f;
        throw new AssertionError("no region picker");
    }

    private static String picture() throws Exception {
        // The file bytes are Base64-encoded and then URL-encoded, because Base64 output can
        // contain '+', '/' and '=' that would break the form body.
        return java.net.URLEncoder.encode(java.util.Base64.getEncoder().encodeToString(java.nio.file.Files.readAllBytes(BootApp.Gallery.file.toPath())), "UTF-8");
    }

    private static BufferedImage served(String url) throws Exception {
        // The picture is fetched straight from its served URL and decoded with ImageIO, so sizes
        // reflect the stored file rather than any view.
        return ImageIO.read(new ByteArrayInputStream(new URL(url).openStream().readAllBytes()));
    }
}
