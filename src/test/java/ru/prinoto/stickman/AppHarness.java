/*
 * Drives the app under Robolectric the way a user would. launch starts the manifest's launcher
 * activity, and stopApp clears the process-wide singletons a test leaves behind. The rest moves
 * between screens by tapping, long-pressing and opening menus, and acts only once assertTappable
 * finds the view shown and uncovered. Every wait goes through idleUntil, which moves the main
 * looper's clock on in small steps while giving background threads real time, up to one minute.
 * Activities the app would start are built by hand from the intents Robolectric records, and the
 * screen behind is paused, stopped and resumed in the order Android uses.
 */
package ru.prinoto.stickman;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import com.android.internal.view.menu.ContextMenuBuilder;

import ru.prinoto.stickman.editor2.skeleton.SkeletonActivity;
import ru.prinoto.stickman.editor2.skeleton.SlotsFragment;
import ru.prinoto.stickman.editor2.skeleton.landing.EditorLandingActivity;
import ru.prinoto.stickman.features.background.chooser.BgChooserFragment;
import ru.prinoto.stickman.features.editor.MainEditor;
import ru.prinoto.stickman.features.landing.SavedFragment;
import ru.prinoto.stickman.units.Unit;

/**
 * Runs the app under Robolectric as a user starts it: the launcher intent of the manifest,
 * through the real StickmanApp, with the main looper and the background work it waits on.
 */
public final class AppHarness {

    /**
     * Wall-clock limit for any one idleUntil wait, shared by every helper that waits.
     */
    private static final long TIMEOUT_MS = 60_000;

    private AppHarness() {
    }

    /**
     * Starts the manifest's launcher activity and waits until its loading panel is gone.
     */
    @SuppressWarnings("unchecked")
    public static Activity launch() throws ClassNotFoundException {
        // Must be in place before the app first asks JAXP for a SAX factory, because the factory
        // class is looked up through this property.
        System.setProperty("javax.xml.parsers.SAXParserFactory", AndroidSaxParserFactory.class.getName());
        Context context = RuntimeEnvironment.getApplication();
        // The launcher intent is the one the home screen would send, so the test starts on the
        // same activity a user does.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertNotNull("no launcher activity in the manifest", intent);
        // The class comes from the intent's component name; setup then runs create, start and
        // resume and makes the window visible.
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
        Activity activity = controller.get();
        // The view is looked up once, before the wait, so each round of the condition only reads
        // its visibility.
        View loading = activity.findViewById(com.lansatro.animation.R.id.landing4_loading);
        idleUntil(() -> loading.getVisibility() == View.GONE);
        return activity;
    }

    /**
     * Each test starts the app anew in this process, where its singletons live on: Koin may start
     * only once, and the autosave schedule must not carry the last test's clock. The items
     * editor's scene is dropped too: its picture stores were opened in the last test's folders.
     */
    public static void stopApp() {
        // Stopping drops the registered definitions, so the next app start can start Koin and
        // register them again.
        org.koin.core.context.GlobalContext.INSTANCE.stopKoin();
        SceneManager.getInstance().mAutosaver = new ru.prinoto.stickman.data.SceneAutosaver();
        try {
            // The three statics are private, so each is opened with setAccessible and then set to
            // null or cleared; on a static field, get and set take null as the object.
            java.lang.reflect.Field scene = ru.prinoto.stickman.editor2.skeleton.model.UnitDrawingScene.class
                    .getDeclaredField("sInstance");
            scene.setAccessible(true);
            scene.set(null, null);
            // FileProvider keeps each authority's roots, and they name the last test's folders
            java.lang.reflect.Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((java.util.Map<?, ?>) roots.get(null)).clear();
            // the default EventBus keeps the last test's screens, never stopped, which would take
            // this test's events (a template opened by each of them at once)
            java.lang.reflect.Field bus = org.greenrobot.eventbus.EventBus.class.getDeclaredField("defaultInstance");
            bus.setAccessible(true);
            bus.set(null, null);
        } catch (ReflectiveOperationException e) {
            // A renamed or missing field fails the test at once instead of leaving the old state
            // in place.
            throw new AssertionError(e);
        }
    }

    /**
     * Runs the main looper (its clock moving on) until the condition holds; background threads
     * run meanwhile.
     */
    public static void idleUntil(BooleanSupplier condition) {
        // The deadline is real time, not looper time. Each round moves the looper clock 50 ms but
        // sleeps only 10 ms, so the minute allows at most 6000 rounds, up to about five minutes of
        // looper time.
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            // Runs everything due within the next 50 ms of looper time, moving the clock on so
            // that delayed posts and animations fire.
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            try {
                // The real sleep lets background threads, which the looper does not drive, make
                // progress between checks.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // A condition that holds at once skips the loop, so idleUntil(() -> true) only runs the
        // looper once for tasks due now; several helpers use it that way.
        ShadowLooper.idleMainLooper();
    }

    /**
     * Taps the view as a user does; fails unless a user could (see {@link #assertTappable}). A
     * view with no click listener (a list's row, a layout that answers the touch going down) gets
     * a touch, pressed and let go in its middle, through its window.
     */
    public static void tap(View view) {
        // Waits first for the view to become tappable, so a caller may tap right after an action
        // that starts an animation.
        awaitTappable(view);
        // A view with click listeners is clicked directly, with no touch dispatch; the coverage
        // check in awaitTappable still requires that a user could reach it.
        if (view.hasOnClickListeners()) {
            view.performClick();
        } else {
            Rect box = new Rect();
            // The visible rectangle is in window coordinates, which the root expects, so the touch
            // goes to the root and is routed down as a real one is.
            view.getGlobalVisibleRect(box);
            touch(view.getRootView(), box.exactCenterX(), box.exactCenterY());
            // a list clicks its row once the row has shown itself pressed
            ShadowLooper.idleMainLooper(ViewConfiguration.getPressedStateDuration(), TimeUnit.MILLISECONDS);
        }
        // Runs whatever the click or touch posted before the caller looks at the result.
        ShadowLooper.idleMainLooper();
    }

    /** A touch pressed and let go at the point of the view (in its own coordinates). */
    public static void touch(View view, float x, float y) {
        // Down and up share one down time, as one gesture must, and the up comes 50 ms later. The
        // looper does not run between them, so no long press can fire.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /**
     * Presses the view long as a user does: a finger down on its middle, held past the long-press
     * time, and lifted; fails unless a user could.
     */
    public static void longPress(View view) {
        awaitTappable(view);
        long down = SystemClock.uptimeMillis();
        // The coordinates are the view's own, because these events go straight to the view and not
        // through the root.
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // The view posts its long-press check on the down; moving the looper past the timeout,
        // plus 100 ms of slack, lets the check fire while the finger is still down.
        ShadowLooper.idleMainLooper(ViewConfiguration.getLongPressTimeout() + 100, TimeUnit.MILLISECONDS);
        // The up keeps the original down time and takes the current uptime as its event time,
        // which closes the same gesture.
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper();
    }

    /**
     * Waits as a user does while the screen moves (a drawer slides in, a panel goes), up to two
     * seconds, for the view to be tappable, scrolling a list that holds it as a user would; fails
     * if it does not become so.
     */
    private static void awaitTappable(View view) {
        // Forty tries of 50 ms of looper time make the two seconds; each failed try scrolls and
        // draws a frame before moving on.
        for (int i = 0; i < 40; i++) {
            try {
                // An AssertionError means the view is not tappable yet; any other failure
                // propagates at once.
                assertTappable(view);
                return;
            } catch (AssertionError notYet) {
                // a list that scrolls brings the view into sight, as a user scrolls it
                view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
                // the screen draws its frames, which move what scrolls or slides (a drawer)
                drawFrame(view);
                ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            }
        }
        // The last call runs outside the catch, so its message, such as the name of the covering
        // view, is what the test reports.
        assertTappable(view);
    }

    /**
     * Fails unless a user could touch the view: it is shown, laid out with a width and a height,
     * its middle lies inside its window, and no other view that takes touches lies over it there.
     */
    public static void assertTappable(View view) {
        // The checks run from simplest to strictest, so the message names the first reason a user
        // could not touch the view.
        String name = describe(view);
        assertTrue("not shown: " + name, view.isShown());
        assertTrue("no size: " + name + " is " + view.getWidth() + "x" + view.getHeight(),
                view.getWidth() > 0 && view.getHeight() > 0);
        Rect visible = new Rect();
        // getGlobalVisibleRect returns false when no part of the view is visible, which covers a
        // view scrolled or clipped fully away.
        assertTrue("outside the window: " + name, view.getGlobalVisibleRect(visible) && !visible.isEmpty());
        View root = view.getRootView();
        // The middle of the visible part, not of the whole view, is the test point, so a
        // half-hidden view is judged where a user would touch it; tap aims at the same middle.
        int x = visible.centerX();
        int y = visible.centerY();
        // Also requires the middle to lie within the root's width and height.
        assertTrue("outside the window: " + name, x >= 0 && y >= 0 && x < root.getWidth() && y < root.getHeight());
        View top = touchedAt(root, x, y, view);
        // A hit on a child of the view also passes, since the touch still lands within it. A null
        // hit fails as "covered by nothing", because isInside(null, view) is false.
        assertTrue(name + " is covered by " + describe(top), top == view || isInside(top, view));
    }

    /**
     * The view that takes a touch at the point: the topmost (highest, then last) that takes
     * touches, or the target, deepest first.
     */
    private static View touchedAt(View view, int x, int y, View target) {
        // Null means the view is hidden or the point misses it, and the caller moves on to the
        // next sibling below.
        Rect box = new Rect();
        if (!view.isShown() || !view.getGlobalVisibleRect(box) || !box.contains(x, y)) {
            return null;
        }
        // The search stops descending at the target, so the target is returned as a whole even
        // where one of its children would take the touch.
        if (view instanceof ViewGroup && view != target) {
            ViewGroup group = (ViewGroup) view;
            List<View> children = new ArrayList<>();
            for (int i = 0; i < group.getChildCount(); i++) {
                children.add(group.getChildAt(i));
            }
            // Sorted by elevation, lowest first, and List.sort is stable, so views of equal Z keep
            // their child order. Scanning from the end tries the highest Z first and, among
            // equals, the last child. For example, children A (Z 0), B (Z 4) and C (Z 0) are tried
            // in the order B, C, A.
            children.sort((a, b) -> Float.compare(a.getZ(), b.getZ()));
            // an open drawer's scrim takes the touches that miss the drawer
            boolean scrim = group instanceof DrawerLayout && ((DrawerLayout) group).isDrawerVisible(GravityCompat.START);
            for (int i = children.size() - 1; i >= 0; i--) {
                // With the drawer visible, reaching a content child (no gravity) in this
                // topmost-first scan means nothing above it claimed the point, so the drawer
                // layout itself takes the touch as the scrim.
                if (scrim && ((DrawerLayout.LayoutParams) children.get(i).getLayoutParams()).gravity == Gravity.NO_GRAVITY) {
                    return group;
                }
                // The recursion returns the deepest view that takes the touch, so a button inside
                // a clickable card wins over the card.
                View found = touchedAt(children.get(i), x, y, target);
                if (found != null) {
                    return found;
                }
            }
        }
        // A view whose children claimed nothing takes the touch itself only if it is the target or
        // takesTouches says so; otherwise null lets the search fall through to lower siblings.
        return view == target || takesTouches(view) ? view : null;
    }

    /** Whether the view keeps a touch for itself: it clicks, listens to touches or scrolls a list. */
    private static boolean takesTouches(View view) {
        // Setting a click listener makes a view clickable, so views with click listeners are
        // caught here.
        if (view.isClickable() || view.isLongClickable()) {
            return true;
        }
        // A RecyclerView counts only when its layout manager scrolls in some direction; one with
        // no layout manager does not count.
        if (view instanceof RecyclerView) {
            RecyclerView.LayoutManager lm = ((RecyclerView) view).getLayoutManager();
            return lm != null && (lm.canScrollVertically() || lm.canScrollHorizontally());
        }
        try {
            // No public getter returns a touch listener, so View's private mListenerInfo is read;
            // it is null on a view that never had a listener set, which means no touch listener.
            java.lang.reflect.Field info = View.class.getDeclaredField("mListenerInfo");
            info.setAccessible(true);
            Object listeners = info.get(view);
            if (listeners == null) {
                return false;
            }
            // The field is looked up on the runtime class of the holder object that mListenerInfo
            // refers to.
            java.lang.reflect.Field touch = listeners.getClass().getDeclaredField("mOnTouchListener");
            touch.setAccessible(true);
            return touch.get(listeners) != null;
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static boolean isInside(View view, View ancestor) {
        // Walks up the parents until one is not a View, such as the window's root holder, or is
        // null.
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v == ancestor) {
                return true;
            }
        }
        return false;
    }

    private static String describe(View view) {
        if (view == null) {
            return "nothing";
        }
        // A view with no id is named by its class alone, for example "LinearLayout"; an id with no
        // resource entry shows as its number after #.
        String id = "";
        try {
            id = view.getId() == View.NO_ID ? "" : " " + view.getResources().getResourceEntryName(view.getId());
        } catch (android.content.res.Resources.NotFoundException e) {
            id = " #" + view.getId();
        }
        return view.getClass().getSimpleName() + id;
    }

    /**
     * The texts of the shown text views and buttons, in layout order.
     */
    public static List<String> shownTexts(View view) {
        List<String> out = new ArrayList<>();
        collectTexts(view, out);
        return out;
    }

    private static void collectTexts(View view, List<String> out) {
        // A hidden view hides its whole subtree, so nothing below it is collected.
        if (!view.isShown()) {
            return;
        }
        // Buttons extend TextView, so their labels are collected too; empty texts are left out.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        // Depth-first, parent before children and children in order, which gives the layout order.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), out);
            }
        }
    }

    /**
     * Draws the activity's window into target/screenshots/NAME.png.
     */
    public static File savePng(Activity activity, String name) throws IOException {
        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, so the activity must already be laid
        // out; a zero width or height makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative, so the file lands under the test run's working directory, and an
        // earlier file of the same name is overwritten.
        File out = new File("target/screenshots/" + name + ".png");
        out.getParentFile().mkdirs();
        try (OutputStream os = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        return out;
    }

    /** Starts the editor from the landing's intent, the landing stopping behind it. */
    public static ActivityController<MainEditor> startEditor(Activity landing, Intent intent) {
        // The landing's pause and stop are called by hand before the editor is built, the order
        // Android uses when a new activity covers an old one.
        Instrumentation instr = ShadowInstrumentation.getInstrumentation();
        instr.callActivityOnPause(landing);
        instr.callActivityOnStop(landing);
        ActivityController<MainEditor> editor = Robolectric.buildActivity(MainEditor.class, intent).setup();
        // The condition holds at once, so this only runs what the editor's start posted.
        idleUntil(() -> true);
        return editor;
    }

    /** Closes the editor and brings the landing behind it back. */
    public static void backToLanding(ActivityController<MainEditor> editor, Activity landing) {
        Instrumentation instr = ShadowInstrumentation.getInstrumentation();
        // The editor is torn down fully before the landing restarts, starts and resumes, mirroring
        // the platform's order.
        editor.pause().stop().destroy();
        instr.callActivityOnRestart(landing);
        instr.callActivityOnStart(landing);
        instr.callActivityOnResume(landing);
        idleUntil(() -> true);
    }

    /** The list of the editor's item chooser, opened if it is hidden. */
    public static ViewGroup itemChooser(Activity editor) {
        // Anything but VISIBLE, INVISIBLE included, counts as closed, and the insert button opens
        // it.
        if (editor.findViewById(com.lansatro.animation.R.id.main_frag_items_cont).getVisibility() != View.VISIBLE) {
            tap(editor.findViewById(com.lansatro.animation.R.id.main_btn_insert));
        }
        // The list is taken as the first child of the chooser's container, whatever its class.
        return (ViewGroup) ((ViewGroup) editor.findViewById(com.lansatro.animation.R.id.item_chooser_cont_items)).getChildAt(0);
    }

    /**
     * Adds the item of the built-in pack through the item chooser, as a user does (the chooser
     * reopens in the pack last opened), and closes the chooser; returns the new unit of the
     * current frame.
     */
    public static Unit addBuiltInItem(Activity editor, String name) {
        ViewGroup list = itemChooser(editor);
        // Either the pack row or the item row may show first, depending on which pack the chooser
        // last opened.
        idleUntil(() -> rowShowing(list, "christmas") != null || rowShowing(list, name) != null);
        if (rowShowing(list, name) == null) {
            // The item is not in the open list, so the christmas pack row is tapped to open that
            // pack.
            tap(rowShowing(list, "christmas"));
        }
        idleUntil(() -> rowShowing(list, name) != null);
        // The units list is read once, before the tap; the wait below checks its size, and the new
        // unit is taken as its last element.
        List<Unit> units = SceneManager.getInstance().getCurrentScene().currentFrame().getUnits();
        int before = units.size();
        tap(rowShowing(list, name));
        idleUntil(() -> units.size() > before);
        // The chooser is closed with the same button only if it is still open.
        if (editor.findViewById(com.lansatro.animation.R.id.main_frag_items_cont).getVisibility() == View.VISIBLE) {
            tap(editor.findViewById(com.lansatro.animation.R.id.main_btn_insert));
        }
        idleUntil(() -> true);
        return units.get(units.size() - 1);
    }

    /**
     * Saves the editor's scene through the drawer's save button and its name dialog, waits for
     * the "saved" broadcast and closes the drawer; the app writes spaces in the name as underscores.
     */
    public static File saveScene(Activity editor, String name) {
        // The receiver is registered before the save starts, so an early broadcast cannot be
        // missed.
        AtomicBoolean saved = listenForSaved();
        DrawerLayout drawer = editor.findViewById(com.lansatro.animation.R.id.drawer_layout);
        openDrawer(editor.findViewById(com.lansatro.animation.R.id.main_btn_nav), drawer);
        tap(editor.findViewById(com.lansatro.animation.R.id.main_sidebar_save));
        // The name dialog is taken as the latest dialog shown after the tap.
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.getInputEditText().setText(name);
        tap(dialog.getActionButton(DialogAction.POSITIVE));
        // The file name comes from the scene name: "My scene" becomes My_scene.ats in the saved
        // folder.
        File file = new File(StickmanApp.SAVED_DIR, name.replace(' ', '_') + ".ats");
        // The wait needs both the broadcast and the file on disk; either alone does not end it.
        idleUntil(() -> saved.get() && file.isFile());
        // the drawer stays open after a save: a tap beside it closes it
        touch(drawer, drawer.getWidth() - 10, drawer.getHeight() / 2f);
        return file;
    }

    /** The dialog of the kind once it shows; an earlier one, dismissed, is not taken for it. */
    public static <T extends Dialog> T shownDialog(Class<T> kind) {
        // getLatestDialog is read afresh on each round, because a newly shown dialog replaces the
        // one it returns.
        idleUntil(() -> kind.isInstance(ShadowDialog.getLatestDialog()) && ShadowDialog.getLatestDialog().isShowing());
        return kind.cast(ShadowDialog.getLatestDialog());
    }

    /**
     * Opens the drawer with its button as a user does: once the drawer stands still, and until it
     * has slid fully in (it slides as the screen draws its frames).
     */
    public static void openDrawer(View button, DrawerLayout drawer) {
        // First waits out any slide in progress: the drawer is settled when fully open or fully
        // hidden, and each round draws a frame to move it along.
        idleUntil(() -> {
            drawFrame(drawer);
            return drawer.isDrawerOpen(GravityCompat.START) || !drawer.isDrawerVisible(GravityCompat.START);
        });
        // The button is tapped only when the settled drawer is closed; a drawer that is already
        // open is left as it is.
        if (!drawer.isDrawerOpen(GravityCompat.START)) {
            tap(button);
            // After the tap, frames are drawn until the drawer reports fully open.
            idleUntil(() -> {
                drawFrame(drawer);
                return drawer.isDrawerOpen(GravityCompat.START);
            });
        }
    }

    /** Draws the window of the view once, as the screen draws a frame. */
    private static void drawFrame(View view) {
        View root = view.getRootView();
        // Skipped while the window has no size, since no zero-sized bitmap can be made; the drawn
        // bitmap is thrown away.
        if (root.getWidth() > 0 && root.getHeight() > 0) {
            root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
        }
    }

    /** Becomes true when the app tells that a scene was saved or restored. */
    public static AtomicBoolean listenForSaved() {
        AtomicBoolean got = new AtomicBoolean();
        // Registered with the app's LocalBroadcastManager, so only in-process broadcasts of
        // ACTION_SAVED set the flag, and once set it stays set.
        LocalBroadcastManager.getInstance(StickmanApp.sInstance).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                got.set(true);
            }
        }, new IntentFilter(SavedFragment.ACTION_SAVED));
        return got;
    }

    /** The list row (a RecyclerView child) that shows the text. */
    public static View findRow(View view, String text) {
        // Hidden subtrees are skipped, so a row must be shown to be found.
        if (!view.isShown()) {
            return null;
        }
        // The text must match exactly; contentEquals compares any CharSequence, a Spannable for
        // example, by its characters.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            View row = view;
            // Climbs from the matching text to the ancestor whose parent is the RecyclerView,
            // which is the row itself.
            while (!(row.getParent() instanceof RecyclerView)) {
                row = (View) row.getParent();
            }
            return row;
        }
        // Depth-first in child order, so the first match in layout order wins.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findRow(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The child of the list that shows the text. */
    public static View rowShowing(ViewGroup list, String text) {
        // Only direct children count as rows; each is searched through shownTexts, so texts hidden
        // inside a row do not count.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (shownTexts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** The row of the list at the position, scrolled into sight. */
    public static View listRow(android.widget.ListView list, int position) {
        // setSelection scrolls the ListView to the position, and the idle lets it lay the rows
        // out.
        list.setSelection(position);
        idleUntil(() -> true);
        // Only visible rows are children, so the index is relative: position 12 with row 10 at the
        // top gives child 2.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** The first RecyclerView in the view's tree. */
    public static RecyclerView findRecycler(View view) {
        // Hidden views are searched too, unlike in findRow, and the view itself is returned when
        // it is a RecyclerView.
        if (view instanceof RecyclerView) {
            return (RecyclerView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = findRecycler(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Makes a new item in the items editor as a user does (Make, items, new, save as, the first
     * free slot, the name) and comes back to the landing; returns the saved .ati file.
     */
    public static File makeItem(Activity landing, String name) {
        // Each screen the app would start is built by hand from the intent Robolectric recorded,
        // and the screen it covers is paused and stopped first.
        Instrumentation instr = ShadowInstrumentation.getInstrumentation();
        tap(landing.findViewById(com.lansatro.animation.R.id.landing4_items));
        instr.callActivityOnPause(landing);
        instr.callActivityOnStop(landing);
        ActivityController<EditorLandingActivity> items = Robolectric.buildActivity(EditorLandingActivity.class,
                Shadows.shadowOf(landing).getNextStartedActivity()).setup();
        tap(items.get().findViewById(com.lansatro.animation.R.id.land_editor_new));
        // peek leaves the recorded intent in place, so getNextStartedActivity below can still take
        // it.
        idleUntil(() -> Shadows.shadowOf(items.get()).peekNextStartedActivity() != null);
        // The items landing is paused and stopped, not destroyed, because it stays behind the
        // editor until the end.
        items.pause().stop();
        ActivityController<SkeletonActivity> editor = Robolectric.buildActivity(SkeletonActivity.class,
                Shadows.shadowOf(items.get()).getNextStartedActivity()).setup();
        tap(editor.get().findViewById(com.lansatro.animation.R.id.open_sidebar));
        tap(editor.get().findViewById(com.lansatro.animation.R.id.editor_save_as));
        idleUntil(() -> true);
        // The slot picker is the DialogFragment tagged "slots", and its dialog's window holds the
        // slot buttons.
        SlotsFragment slots = (SlotsFragment) editor.get().getSupportFragmentManager().findFragmentByTag("slots");
        View dialog = slots.requireDialog().getWindow().getDecorView();
        tap(dialog.findViewById(com.lansatro.animation.R.id.empty_slot_btn));
        // Tapping the empty slot opens the name prompt, which is taken as the latest dialog.
        MaterialDialog save = (MaterialDialog) ShadowDialog.getLatestDialog();
        ((TextView) save.getCustomView().findViewById(com.lansatro.animation.R.id.prompt_edit)).setText(name);
        tap(save.getActionButton(DialogAction.POSITIVE));
        // The save is done once the slot list in the still-open picker shows a row with the new
        // name.
        idleUntil(() -> findRow(dialog, name) != null);
        // Teardown runs in reverse: the picker is dismissed, the editor and the items landing
        // destroyed, and the landing brought back through restart, start and resume.
        slots.dismiss();
        editor.pause().stop().destroy();
        items.destroy();
        instr.callActivityOnRestart(landing);
        instr.callActivityOnStart(landing);
        instr.callActivityOnResume(landing);
        idleUntil(() -> true);
        // The path is built from the name alone; nothing here checks that the file exists.
        return new File(StickmanApp.CUSTOM_ITEMS_DIR, name + ".ati");
    }

    /** The Make tab's "items" button and the items editor's landing it opens. */
    public static EditorLandingActivity openItemsLanding(Activity landing) {
        tap(landing.findViewById(com.lansatro.animation.R.id.landing4_items));
        // Unlike makeItem, this leaves the landing's lifecycle untouched and only sets up the
        // items landing from the intent the tap recorded.
        EditorLandingActivity items = Robolectric.buildActivity(EditorLandingActivity.class,
                Shadows.shadowOf(landing).getNextStartedActivity()).setup().get();
        idleUntil(() -> true);
        return items;
    }

    /**
     * The items editor's landing, and the entry of the menu that the item's "more" button in its
     * slot opens.
     */
    public static EditorLandingActivity pickFromSlotMenu(Activity landing, String item, int entry) {
        EditorLandingActivity items = openItemsLanding(landing);
        // The slot list is the view of the fragment in the open_item_frag container.
        View slots = items.getSupportFragmentManager().findFragmentById(com.lansatro.animation.R.id.open_item_frag).getView();
        idleUntil(() -> findRow(slots, item) != null);
        tap(findRow(slots, item).findViewById(com.lansatro.animation.R.id.item_more));
        // The menu is the AlertDialog's list, and the entry is matched by the text of the given
        // string resource.
        ListView menu = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        tap(rowShowing(menu, items.getString(entry)));
        idleUntil(() -> true);
        return items;
    }

    /**
     * Opens the background chooser with the screen's add button, and waits as a user does until it
     * lists the backgrounds: a photo picked before would race that first load, which could end
     * last and leave the new background out of the list.
     */
    public static BgChooserFragment openBgChooser(androidx.fragment.app.FragmentActivity screen) {
        tap(screen.findViewById(com.lansatro.animation.R.id.bg_btn_add));
        // The chooser is found by its tag "bg" once the tap's transaction has added it.
        idleUntil(() -> screen.getSupportFragmentManager().findFragmentByTag("bg") != null);
        BgChooserFragment chooser = (BgChooserFragment) screen.getSupportFragmentManager().findFragmentByTag("bg");
        // mPresenter is read directly; a size above zero means the first load has filled it.
        idleUntil(() -> chooser.getView() != null && chooser.mPresenter.size() > 0);
        return chooser;
    }

    /** The background chooser's grid cell of the background the test picks, once listed and scrolled to. */
    public static View chooserCell(BgChooserFragment chooser, Predicate<String> which) {
        idleUntil(() -> indexOf(chooser, which) >= 0);
        // The grid is taken as the first child of the rv_cont container.
        RecyclerView grid = (RecyclerView) ((ViewGroup) chooser.requireView().findViewById(com.lansatro.animation.R.id.rv_cont)).getChildAt(0);
        int at = indexOf(chooser, which);
        // Scrolling alone does not create the row; the wait lets a layout pass bind a holder at
        // that adapter position.
        grid.scrollToPosition(at);
        idleUntil(() -> grid.findViewHolderForAdapterPosition(at) != null);
        return grid.findViewHolderForAdapterPosition(at).itemView;
    }

    private static int indexOf(BgChooserFragment chooser, Predicate<String> which) {
        // Returns the first position whose item passes the test, or -1 when none does, which the
        // wait in chooserCell reads as not listed yet.
        for (int i = 0; i < chooser.mPresenter.size(); i++) {
            if (which.test(chooser.mPresenter.getItem(i))) {
                return i;
            }
        }
        return -1;
    }

    /** A picture of one colour in the gallery, as the photo picker hands it back. */
    public static Uri picture(int width, int height, int color) throws IOException {
        // Written to the JVM's temp folder, outside the app's own folders, and handed back as a
        // file Uri.
        File png = File.createTempFile("picture", ".png");
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // Every pixel gets the one colour, so a test can tell the picture apart by its colour.
        bitmap.eraseColor(color);
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(png);
    }

    /** Picks the entry with the title from the view's long-press menu. */
    public static void pickFromContextMenu(View view, String title) {
        // The menu is filled as the platform fills a long-press menu, by asking the view to create
        // it, which runs the view's own menu creation and its listener.
        ContextMenuBuilder menu = new ContextMenuBuilder(view.getContext());
        view.createContextMenu(menu);
        for (int i = 0; i < menu.size(); i++) {
            // Only top-level entries are searched, in order, and the first exact title match is
            // performed with no flags.
            if (title.contentEquals(menu.getItem(i).getTitle())) {
                menu.performItemAction(menu.getItem(i), 0);
                return;
            }
        }
        throw new AssertionError("no menu entry " + title);
    }
}
