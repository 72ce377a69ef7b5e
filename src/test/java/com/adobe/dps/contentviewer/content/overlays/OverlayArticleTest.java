/*
 * Opens a folio whose one article holds an overlay of each kind in FolioActivity after the app has
 * been launched, then gathers the overlays from every OverlayPageView in the window, keyed by id.
 * It checks their types and that each one is shown. It then taps them through the window's touch
 * dispatch and checks the results: a slideshow state change, a started activity or service, and a
 * revealed view. The web overlay's page load is finished by hand, because the WebView loads
 * nothing here.
 */
package com.adobe.dps.contentviewer.content.overlays;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.VideoView;

import com.adobe.dps.contentviewer.AppHarness;
import com.adobe.dps.contentviewer.content.overlays.web.WebOverlayView;
import com.adobe.dps.contentviewer.folioview.FolioActivity;
import com.adobe.dps.contentviewer.folioview.view.ScrollView2D;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * From the app's start, a folio folder whose article holds one overlay of each kind
 * (src/test/resources/overlay-folio) opened in FolioActivity: each overlay is on the page, and
 * taps in the window run the button's action, open the link, play the sound and unveil the pan.
 */
@RunWith(RobolectricTestRunner.class)
public class OverlayArticleTest {

    /**
     * Absolute, so the file URIs built from it match the ones the overlays build from the folio
     * path.
     */
    private static final File ARTICLE = new File("src/test/resources/overlay-folio/overlays").getAbsoluteFile();

    @Test
    public void articleShowsEachOverlayKindAndTapsRunTheirActions() throws Exception {
        AppHarness.launch();
        Uri sound = Uri.fromFile(new File(ARTICLE, "sound.mp3"));
        // Registers the sound with Robolectric's media player shadow as 60000 ms long with no
        // preparation delay, so playing it can succeed.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), sound), new ShadowMediaPlayer.MediaInfo(60000, 0));
        Intent open = new Intent(RuntimeEnvironment.getApplication(), FolioActivity.class)
                .putExtra("folio_dir", ARTICLE.getParentFile().getPath());
        View root = Robolectric.buildActivity(FolioActivity.class, open).setup().get().getWindow().getDecorView();
        AppHarness.settle(1500);

        Map<String, IOverlayView> overlays = new HashMap<String, IOverlayView>();
        collect(root, overlays);
        // The message lists the ids that were found, so a missing or extra overlay shows up in the
        // failure.
        assertEquals(overlays.keySet().toString(), 10, overlays.size());
        assertTrue(overlays.get("photo") instanceof CrossfadeOverlayView);
        assertTrue(overlays.get("link") instanceof ButtonOverlayView);
        assertTrue(overlays.get("next") instanceof ButtonOverlayView);
        assertTrue(overlays.get("frame") instanceof ScrollableFrameOverlayView);
        assertTrue(overlays.get("seq") instanceof ImageSequenceOverlayView);
        assertTrue(overlays.get("pan") instanceof ImagePanOverlayView);
        // The web overlay is skipped, because it stays hidden until its page has loaded, as
        // checked below.
        for (IOverlayView overlay : overlays.values()) {
            if (!(overlay instanceof WebOverlayView)) {
                assertTrue(overlay.getData().id, overlay.getView().isShown() && overlay.getView().getWidth() > 0);
            }
        }

        // The web overlay (autoStart) loads its page and shows once the page has loaded.
        WebView web = (WebView) overlays.get("web");
        String page = Uri.fromFile(new File(ARTICLE, "web.html")).toString();
        assertEquals(page, shadowOf(web).getLastLoadedUrl());
        assertFalse(web.isShown());
        // The test calls the client's onPageFinished itself, since no page is actually loaded.
        shadowOf(web).getWebViewClient().onPageFinished(web, page);
        assertTrue(web.isShown());

        // The video overlay is a ViewGroup whose first child is the VideoView.
        VideoView video = (VideoView) ((ViewGroup) overlays.get("video")).getChildAt(0);
        assertEquals(Uri.fromFile(new File(ARTICLE, "clip.mp4")).toString(), shadowOf(video).getVideoURIString());

        // The button's binding advances the slideshow.
        MultiStateOverlayView slides = (MultiStateOverlayView) overlays.get("slides");
        assertEquals(0, slides.getCurrentStateIndex());
        tap(root, overlays.get("next").getView());
        assertEquals(1, slides.getCurrentStateIndex());

        tap(root, overlays.get("link").getView());
        // getNextStartedActivity takes the intent off Robolectric's queue, so each check sees only
        // what the latest tap started.
        Intent link = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(link);
        assertEquals("http://localhost/target.html", link.getStringExtra("url"));

        AudioOverlayView audio = (AudioOverlayView) overlays.get("audio");
        tap(root, audio);
        Intent play = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(BackgroundAudioService.ACTION_PLAY, play.getAction());
        assertEquals(sound.toString(), play.getStringExtra(BackgroundAudioService.EXTRA_PLAYABLE_URI));
        // A second tap on the same audio overlay sends pause instead of play.
        tap(root, audio);
        assertEquals(BackgroundAudioService.ACTION_PAUSE, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getAction());
        // Stops the player so that playback does not carry on past this check.
        audio.getPlayable().stop();

        // The pan's picture is hidden until it is tapped.
        ScrollView2D pan = (ScrollView2D) overlays.get("pan").getView();
        assertFalse(pan.getContentView().isShown());
        tap(root, pan);
        assertTrue(pan.getContentView().isShown());
    }

    /**
     * Does not search inside an OverlayPageView, and an overlay whose id repeats replaces the
     * earlier one in the map.
     */
    private static void collect(View view, Map<String, IOverlayView> out) {
        if (view instanceof OverlayPageView) {
            for (IOverlayView overlay : ((OverlayPageView) view).getOverlays()) {
                out.put(overlay.getData().id, overlay);
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** A finger down and up at the view's centre, through the window; then past the double-tap wait. */
    private static void tap(View root, View view) throws Exception {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // The centre is in window coordinates; a view at (100, 200) that is 80 by 40 is tapped at
        // (140, 220).
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Both events share one down time and the up comes 50 ms later, so they form a single
        // short press.
        root.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Moves the looper clock forward 400 ms so that delayed single-tap callbacks run, then
        // settles for the work those actions start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        AppHarness.settle(500);
    }
}
