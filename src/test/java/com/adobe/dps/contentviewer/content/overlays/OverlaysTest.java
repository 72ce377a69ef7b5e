/*
 * Builds overlay views through a hand-wired OverlayFactory and checks what their actions do to
 * slideshow views. setUp fills every factory collaborator and gives the article a folio with
 * target dimensions. The slideshow helper builds a multi-state view and marks it near so actions
 * can reach it, and the button helper builds a view whose click runs a NEXT_STATE group on named
 * targets. All views share one data store, and await polls the main looper until the background
 * actions show their result.
 */
package com.adobe.dps.contentviewer.content.overlays;

import android.graphics.Rect;
import android.os.Looper;

import com.adobe.dps.contentviewer.MainApplication;
import com.adobe.dps.contentviewer.content.MediaPlaybackManager;
import com.adobe.dps.contentviewer.content.overlays.binding.OverlayBindingActionService;
import com.adobe.dps.contentviewer.foliomodel.ButtonOverlay;
import com.adobe.dps.contentviewer.foliomodel.MultiStateOverlay;
import com.adobe.dps.contentviewer.foliomodel.OnEventOverlayBinding;
import com.adobe.dps.contentviewer.foliomodel.Overlay;
import com.adobe.dps.contentviewer.foliomodel.OverlayAction;
import com.adobe.dps.contentviewer.foliomodel.OverlayActionGroup;
import com.adobe.dps.contentviewer.foliomodel.TargetDimension;
import com.adobe.dps.contentviewer.folioview.controller.FolioViewUtils;
import com.adobe.dps.contentviewer.folioview.controller.WindowLocation;
import com.adobe.dps.contentviewer.model.Article;
import com.adobe.dps.contentviewer.model.ContentImpl;
import com.adobe.dps.contentviewer.model.Folio;
import com.adobe.dps.contentviewer.model.Orientation;
import com.adobe.dps.contentviewer.model.vo.FolioDescriptor;
import com.adobe.dps.contentviewer.signal.SignalFactory;
import com.adobe.dps.contentviewer.utils.BitmapUtils;
import com.adobe.dps.contentviewer.utils.MediaUtils;
import com.adobe.dps.contentviewer.utils.ModificationKey;
import com.adobe.dps.contentviewer.utils.concurrent.BackgroundExecutor;
import com.adobe.dps.contentviewer.utils.concurrent.ThreadUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The rules of overlay actions (OverlayActionTasks) on views built by the OverlayFactory: a
 * button's sequence and parallel groups on target slideshows with their loop counts, and a
 * slideshow's passes. The job from the app's start is OverlayArticleTest.
 */
@RunWith(RobolectricTestRunner.class)
public class OverlaysTest {

    private MainApplication _app;
    private OverlayFactory _factory;
    private Article _article;
    /**
     * Every view built here gets this same store, so a test can read a slideshow's state by its id
     * afterwards; after two advances, "slides" holds 2.
     */
    private final OverlayDataStore _dataStore = new OverlayDataStore();

    @Before
    public void setUp() throws Exception {
        _app = (MainApplication) RuntimeEnvironment.getApplication();
        // Each collaborator field is set before any contentForOverlay call, since both helpers
        // build their views through this factory.
        _factory = new OverlayFactory();
        // The binding service gets its own BackgroundExecutor, apart from the factory's _executor,
        // and button actions run on its threads.
        _factory._bindingService = new OverlayBindingActionService(new BackgroundExecutor());
        _factory._signalFactory = new SignalFactory();
        _factory._threadUtils = new ThreadUtils();
        _factory._folioViewUtils = new FolioViewUtils();
        _factory._bitmapUtils = new BitmapUtils();
        _factory._executor = new BackgroundExecutor();
        _factory._mediaUtils = new MediaUtils();
        _factory._mediaManager = new MediaPlaybackManager();

        Folio folio = new Folio("folio");
        // updateWith takes the folio's own modification key, so the key's getter is reached by
        // reflection and made accessible first.
        Method keyOf = ContentImpl.class.getDeclaredMethod("getModificationKey");
        keyOf.setAccessible(true);
        FolioDescriptor descriptor = new FolioDescriptor();
        descriptor.targetDimensions = new TargetDimension(1024, 768);
        folio.updateWith((ModificationKey) keyOf.invoke(folio), descriptor);
        // The article sits at index 0 of the folio set up above and is the parent of every overlay
        // view in these tests.
        _article = new Article(folio, "article", 0);
    }

    /**
     * Gives the overlay a 100 by 100 box at the origin and returns the same object, so its
     * concrete type stays usable at the call site.
     */
    private static <T extends Overlay> T placed(T overlay) {
        overlay.portraitBounds = new Rect(0, 0, 100, 100);
        return overlay;
    }

    /**
     * States are named s0 up to s(states - 1), and the slideshow runs a single pass.
     */
    private MultiStateOverlayView slideshow(String id, int states) {
        MultiStateOverlay overlay = placed(new MultiStateOverlay(id));
        for (int i = 0; i < states; i++) {
            overlay.states.add(new MultiStateOverlay.State("s" + i));
        }
        overlay.loopCount = 1;
        // The cast holds only if the factory maps a MultiStateOverlay to a MultiStateOverlayView.
        MultiStateOverlayView view = (MultiStateOverlayView) _factory.contentForOverlay(_app, _article, overlay, _dataStore, Orientation.PORTRAIT);
        // Near registers it with the binding service as an action target.
        view.getLifecycleDelegate().onNear(0, WindowLocation.CENTER);
        return view;
    }

    /**
     * Adds one NEXT_STATE action per target, in argument order, to a group of the given type and
     * loop count, which a click then runs.
     */
    private ButtonOverlayView button(OverlayActionGroup.Type type, int loopCount, String... targets) {
        OverlayActionGroup group = new OverlayActionGroup(type);
        group.loopCount = loopCount;
        for (String target : targets) {
            OverlayAction next = new OverlayAction(OverlayAction.Type.NEXT_STATE);
            next.target = target;
            group.actions.add(next);
        }
        ButtonOverlay overlay = placed(new ButtonOverlay("button"));
        OnEventOverlayBinding binding = new OnEventOverlayBinding(OnEventOverlayBinding.Type.CLICK);
        binding.action = group;
        overlay.bindings.add(binding);
        return (ButtonOverlayView) _factory.contentForOverlay(_app, _article, overlay, _dataStore, Orientation.PORTRAIT);
    }

    /** Runs the main looper until the condition holds (the actions run on background threads). */
    private static void await(Callable<Boolean> condition) throws Exception {
        // The wait fails with "timed out" after five seconds of wall time.
        long end = System.currentTimeMillis() + 5000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Drains main-looper work that the background action threads have posted.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // After the condition holds, a further sleep and drain let any extra step land, so the
        // assertions that follow would catch an overshoot.
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void buttonSequenceAdvancesTargetSlideshowOncePerLoop() throws Exception {
        final MultiStateOverlayView slides = slideshow("slides", 4);
        // A sequence of one NEXT_STATE looped twice advances the slideshow twice: 0 to 1, then 1
        // to 2.
        ButtonOverlayView next = button(OverlayActionGroup.Type.SEQUENCE, 2, "slides");

        assertTrue(next.performClick());
        await(new Callable<Boolean>() {
            public Boolean call() {
                return slides.getCurrentStateIndex() == 2;
            }
        });
        assertEquals(2, slides.getCurrentStateIndex());
        assertEquals(2, _dataStore.getOverlayData("slides"));
    }

    @Test
    public void parallelGroupAdvancesEveryTarget() throws Exception {
        final MultiStateOverlayView a = slideshow("a", 3);
        final MultiStateOverlayView b = slideshow("b", 3);
        // A parallel group looped once gives one NEXT_STATE to each target, so both go from 0 to
        // 1.
        button(OverlayActionGroup.Type.PARALLEL, 1, "a", "b").performClick();
        await(new Callable<Boolean>() {
            public Boolean call() {
                return a.getCurrentStateIndex() == 1 && b.getCurrentStateIndex() == 1;
            }
        });
        assertEquals(1, a.getCurrentStateIndex());
        assertEquals(1, b.getCurrentStateIndex());
    }

    @Test
    public void slideshowStopsOnLastStateAfterItsPasses() throws Exception {
        MultiStateOverlayView slides = slideshow("show", 3);
        // With three states and a single pass, the slideshow moves 0, 1, 2 and then stops.
        slides.play(null, false);
        // Ten seconds of looper time is expected to cover the whole pass.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(10));
        assertEquals(2, slides.getCurrentStateIndex());
        assertFalse(slides.isSlideshowPlaying());
    }
}
