/*
 * Robolectric tests that start MLMainActivity with a URL, a team Dragons/1024 and an agent flag,
 * then check the screen it shows. Each test builds a fresh activity through start or
 * startWithBulletins. It then taps views, calls the WebView's clients through shadows, or changes
 * the display height to act as a keyboard. openAndGoBack checks a screen pushed by a tap and pops
 * it again. spacerHeightWithKeyboard measures a spacer while the display is 200px shorter.
 */
package com.raldeto.maiysdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.raldeto.maiysdk.bean.TeamBulletinInfo;
import com.raldeto.maiysdk.ui.activity.MLMainActivity;
import com.raldeto.maiysdk.util.OnNoDoubleClickListener;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

@RunWith(RobolectricTestRunner.class)
public class MLMainActivityTest {

    /** The platform's own back key handling: Robolectric's ShadowActivity replaces onBackPressed with finish(). */
    @ForType(Activity.class)
    interface RealActivity {
        @Direct
        void onBackPressed();
    }

    /**
     * Passed in by start and expected back as the WebView's last loaded URL.
     */
    private static final String URL = "https://chat.example.com/team";

    /**
     * The default team has two bulletins, so the banner and the bulletin screen show different
     * text.
     */
    private MLMainActivity start(int agentFlag) {
        return startWithBulletins(agentFlag, "Raid at nine", "New members welcome");
    }

    /**
     * titles may be empty, which gives a team with an empty bulletin list. setup() drives the
     * activity through create, start, resume and visible, so the views exist before a test reads
     * them.
     */
    private MLMainActivity startWithBulletins(int agentFlag, String... titles) {
        TeamBulletinInfo.AnnouncementBean announcement = new TeamBulletinInfo.AnnouncementBean();
        // The list is set first because the loop adds to it through getList().
        announcement.setList(new ArrayList<>());
        for (String title : titles) {
            TeamBulletinInfo.ListBean bulletin = new TeamBulletinInfo.ListBean();
            bulletin.setTitle(title);
            announcement.getList().add(bulletin);
        }
        TeamBulletinInfo team = new TeamBulletinInfo();
        team.setTid("1024");
        team.setTname("Dragons");
        team.setAnnouncement(announcement);
        Intent intent = new Intent().putExtra(MLMainActivity.EXTRA_URL, URL)
                .putExtra(MLMainActivity.EXTRA_TEAM, team).putExtra(MLMainActivity.EXTRA_AGENT_FLAG, agentFlag);
        return Robolectric.buildActivity(MLMainActivity.class, intent).setup().get();
    }

    /** Taps a view of the chat and returns the text of the screen it opened; the back key then returns to the chat. */
    private String openAndGoBack(Activity activity, int viewId) {
        // The tap commits a fragment transaction that runs later, so the main looper is idled
        // before the new fragment is looked up.
        activity.findViewById(viewId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // findFragmentById returns the fragment added last to the container, which is the screen
        // just pushed above the chat.
        View screen = activity.getFragmentManager().findFragmentById(android.R.id.content).getView();
        // The cast needs the pushed screen's root view to be a TextView.
        String text = ((TextView) screen).getText().toString();
        reflector(RealActivity.class, activity).onBackPressed();
        // A popped fragment's view is detached from the container, so a null parent shows that
        // back went to the chat.
        assertNull(screen.getParent());
        return text;
    }

    @Test
    public void opensTheTeamChatInTheAgentFlagsColours() {
        // Each row pairs an agent flag (0, 1 or 7) with the title colour, customer service icon
        // and loading drawable expected for it.
        int[][] themes = {{0, R.color.ml_mine_yellow, R.mipmap.imkefu, R.drawable.ml_loading_yellow},
                {1, R.color.ml_mine_blue, R.mipmap.imkefu_bule, R.drawable.ml_loading_blue},
                {7, R.color.ml_mine_red, R.mipmap.imkefu_red, R.drawable.ml_loading_red}};
        for (int[] theme : themes) {
            MLMainActivity activity = start(theme[0]);
            TextView title = activity.findViewById(R.id.title_text);
            assertEquals("Dragons", title.getText().toString());
            // getColor resolves the resource to an ARGB int, so it can be compared with the
            // TextView's current colour.
            assertEquals(activity.getColor(theme[1]), title.getCurrentTextColor());
            // getCreatedFromResId tells which resource a drawable was loaded from, so the check is
            // by resource id, not by pixels.
            assertEquals(theme[2], shadowOf(activity.findViewById(R.id.tv_bottom).getBackground())
                    .getCreatedFromResId());
            assertEquals(theme[3], shadowOf(((ProgressBar) activity.findViewById(R.id.parentPanel))
                    .getIndeterminateDrawable()).getCreatedFromResId());
            // The banner holds only the first of the two titles.
            assertEquals("Raid at nine", ((TextView) activity.findViewById(R.id.tv_top)).getText().toString());
            WebView webView = activity.findViewById(R.id.wv_view);
            assertEquals(URL, shadowOf(webView).getLastLoadedUrl());
            assertTrue(webView.getSettings().getJavaScriptEnabled());
            assertTrue(webView.getSettings().getDomStorageEnabled());
            // Without a prior grant, starting asks for storage permission;
            // grantedStoragePermissionIsNotAskedForAgain covers the granted case.
            assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        }
        // a team without bulletins opens too, its banner empty
        assertEquals("", ((TextView) startWithBulletins(0).findViewById(R.id.tv_top)).getText().toString());
    }

    @Test
    public void bulletinsShowTheTitlesOfTheTeamsBulletins() {
        // Both titles, joined by a newline, with the trailing newline trimmed.
        assertEquals("Raid at nine\nNew members welcome", openAndGoBack(start(0), R.id.tv_bulletin));
    }

    @Test
    public void topBannerShowsTheFirstBulletinAndStaysHidden() {
        MLMainActivity activity = start(0);
        // Tapping the banner opens the bulletin screen limited to the first title.
        assertEquals("Raid at nine", openAndGoBack(activity, R.id.tv_top));
        WebView webView = activity.findViewById(R.id.wv_view);
        // onPageFinished is called directly on the WebView's installed client, and it must hide
        // the banner.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, URL);
        assertEquals(View.GONE, activity.findViewById(R.id.tv_top).getVisibility());
    }

    @Test
    public void teamSettingsShowTheTeamsNameAndId() {
        assertEquals("Dragons\n1024", openAndGoBack(start(0), R.id.tv_setup));
    }

    @Test
    public void customerServiceOpensTheCentre() {
        MLMainActivity activity = start(0);
        // The centre screen's text must equal the ml_customer_service_center string resource.
        assertEquals(activity.getString(R.string.ml_customer_service_center), openAndGoBack(activity, R.id.tv_bottom));
    }

    @Test
    public void loadingBarShowsUntilProgressReaches95() {
        MLMainActivity activity = start(0);
        WebView webView = activity.findViewById(R.id.wv_view);
        View loading = activity.findViewById(R.id.parentPanel);
        // At 94 the loading bar stays visible; 95 is the value that hides it.
        shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 94);
        assertEquals(View.VISIBLE, loading.getVisibility());
        shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 95);
        assertEquals(View.GONE, loading.getVisibility());
    }

    @Test
    public void backFinishesTheActivityAndIgnoresASecondQuickTap() {
        MLMainActivity activity = start(0);
        // The back image finishes the activity outright.
        activity.findViewById(R.id.img_back).performClick();
        assertTrue(activity.isFinishing());

        // A one-element array so that the anonymous listener can change the count.
        int[] calls = {0};
        View view = new View(activity);
        view.setOnClickListener(new OnNoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                calls[0]++;
            }
        });
        // Both clicks fall within 1000 ms. The first passes because lastClickTime starts at 0; the
        // second is dropped because the time since the first is not above MIN_CLICK_DELAY_TIME.
        view.performClick();
        view.performClick();
        assertEquals(1, calls[0]);
    }

    @Test
    public void pictureUploadHandsThePickedImageOrNullToThePage() {
        MLMainActivity activity = start(0);
        WebView webView = activity.findViewById(R.id.wv_view);
        // A one-element array lets the lambda store what the page would receive.
        Uri[][] received = {null};
        ValueCallback<Uri[]> callback = value -> received[0] = value;
        Uri picked = Uri.parse("content://media/external/images/media/7");

        // Opening the chooser must start an ACTION_PICK for images in external storage.
        shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, callback, null);
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.intent.getData());
        // receiveResult routes the result to the activity's onActivityResult; RESULT_OK with data
        // must give the callback a one-element array of the picked Uri.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        assertArrayEquals(new Uri[]{picked}, received[0]);

        shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, callback, null);
        pick = shadowOf(activity).getNextStartedActivityForResult();
        // A cancelled pick with no data must hand null to the callback, overwriting the earlier
        // array.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
        assertNull(received[0]);
    }

    /** Shows a keyboard of 200px (the visible frame shrinks), hides it again, and returns the spacer's height between. */
    private int spacerHeightWithKeyboard(MLMainActivity activity) {
        View decor = activity.getWindow().getDecorView();
        View spacer = activity.findViewById(R.id.tv_jianpan);
        // The screen height is read before the display is shrunk, so the exact starting height can
        // be restored afterwards.
        int screenHeight = decor.getHeight();
        ShadowDisplay display = shadowOf(ShadowDisplay.getDefaultDisplay());
        display.setHeight(screenHeight - 200);
        // dispatchOnGlobalLayout fires the registered layout listeners as a real layout pass
        // would, letting the spacer follow each height change.
        decor.getViewTreeObserver().dispatchOnGlobalLayout();
        // Read while the keyboard is up; after the height is restored the spacer must drop back to
        // 0.
        int height = spacer.getLayoutParams().height;
        display.setHeight(screenHeight);
        decor.getViewTreeObserver().dispatchOnGlobalLayout();
        assertEquals(0, spacer.getLayoutParams().height);
        return height;
    }

    @Test
    public void keyboardSpacerTakesTheKeyboardsHeightLess50dpInPortrait() {
        MLMainActivity activity = start(0);
        // In portrait the spacer is the 200px keyboard less 50dp, which is 150px at the default
        // test density of 1.
        assertEquals(200 - 50, spacerHeightWithKeyboard(activity));
        // the chat is closed while the activity stays: a keyboard then no longer reaches it
        activity.getFragmentManager().beginTransaction()
                .remove(activity.getFragmentManager().findFragmentById(android.R.id.content)).commitNow();
        // With the chat removed, another layout pass with a shrunken display must run without
        // failing.
        shadowOf(ShadowDisplay.getDefaultDisplay()).setHeight(100);
        activity.getWindow().getDecorView().getViewTreeObserver().dispatchOnGlobalLayout();
    }

    @Test
    @Config(qualifiers = "land")
    public void keyboardSpacerTakesTheWholeKeyboardsHeightInLandscape() {
        // In landscape the spacer takes the full 200px.
        assertEquals(200, spacerHeightWithKeyboard(start(0)));
    }

    @Test
    public void grantedStoragePermissionIsNotAskedForAgain() {
        // Granting storage permission first means start must request nothing, so no permission
        // request is recorded.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertNull(shadowOf(start(0)).getLastRequestedPermission());
    }
}
