/*
 * Drives the editor to the built-in "christmas" pack and taps the locked "stickman2" row. The
 * first test checks that the tap starts TrialSubsActivity, that the paywall shows three prices and
 * that buying gives a refusal dialog. The second test unlocks purchases itself and reloads the
 * manifest first, so the same tap adds the figure to the scene instead. Started activities are
 * built by hand from the recorded intents, because Robolectric does not launch them. tearDown
 * removes any purchase, because the purchases database lasts across tests in this process.
 */
package ru.prinoto.stickman.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.example.subs3.IPurchases;
import com.lansatro.animation.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.TimeUnit;

import ru.prinoto.stickman.AppHarness;
import ru.prinoto.stickman.SceneManager;
import ru.prinoto.stickman.StickmanApp;
import ru.prinoto.stickman.billing_v3.subs.TrialSubsActivity;
import ru.prinoto.stickman.features.editor.MainEditor;
import ru.prinoto.stickman.units.SceneHelper;
import ru.prinoto.stickman.units.Unit;
import ru.prinoto.stickman.units.manifest.Manifest;

/**
 * Purchases: a locked item of the built-in pack opens the paywall, which lists the store's
 * products and cannot buy; only a purchase the test records itself unlocks the item.
 */
@RunWith(RobolectricTestRunner.class)
public class PaywallTest {

    /**
     * The row text of the locked figure; the test expects the added unit to be named "christmas:"
     * plus this.
     */
    private static final String LOCKED = "stickman2";

    @Test
    public void lockedItemOpensThePaywallWhichListsProductsAndRefusesToBuy() throws Exception {
        MainEditor editor = openEditor(AppHarness.launch());
        ViewGroup list = openBuiltInPack(editor);
        AppHarness.tap(scrollTo(list, LOCKED));

        // A tap on a locked item records a start intent instead of adding a unit.
        Intent next = shadowOf(editor).getNextStartedActivity();
        assertEquals(TrialSubsActivity.class.getName(), next.getComponent().getClassName());
        // The paywall is created from that intent, so it sees the same extras the editor sent.
        TrialSubsActivity paywall = Robolectric.buildActivity(TrialSubsActivity.class, next).setup().get();
        // The prices fill in after the paywall appears, so the test waits for the lifetime price
        // before reading the screen texts.
        AppHarness.idleUntil(() -> "$9.99 once".contentEquals(paywall.mLifetimePrice.getText()));
        List<String> texts = AppHarness.shownTexts(paywall.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.containsAll(List.of("$9.99 once", "$14.99 / year", "$1.99 / week")));

        // The plan buttons are ClickableLayouts, which answer the touch going down.
        AppHarness.tap(paywall.mLifetimeBtn);
        // The refusal comes as an AlertDialog; its message must equal
        // billing_not_supported_message3.
        AppHarness.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog refusal = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(paywall.getString(R.string.billing_not_supported_message3),
                shadowOf(refusal).getMessage().toString());
        // The paywall stays open and the ALL perk stays unowned after the refusal.
        assertFalse(paywall.isFinishing());
        assertFalse(StickmanApp.sInstance.getPurchases().isEntitledToBlocking(IPurchases.AVAILABLE_PERKS.ALL));

        // A second tap still opens the paywall and still leaves the current frame without units.
        AppHarness.tap(scrollTo(list, LOCKED));
        assertNotNull(shadowOf(editor).getNextStartedActivity());
        assertTrue(SceneManager.getInstance().getCurrentScene().currentFrame().getUnits().isEmpty());
    }

    @Test
    public void purchaseRecordedByTheTestUnlocksTheItem() throws Exception {
        Activity landing = AppHarness.launch();
        // The test's own record: the purchases module's local unlock, then the manifest reload
        // that the paywall asks for after a purchase.
        StickmanApp.sInstance.getPurchases().localUnlock().blockingAwait();
        // Reloads the manifest so the unlocked state applies before the editor opens.
        Manifest.getInstance().requestReload().blockingGet();

        MainEditor editor = openEditor(landing);
        AppHarness.tap(scrollTo(openBuiltInPack(editor), LOCKED));

        // The list is taken once and polled until the tap adds a unit.
        List<Unit> units = SceneManager.getInstance().getCurrentScene().currentFrame().getUnits();
        AppHarness.idleUntil(() -> !units.isEmpty());
        // removeNumber strips the number from the unit name before comparing.
        assertEquals("christmas:" + LOCKED, SceneHelper.removeNumber(units.get(0).getName()));
        // Null means the unlocked tap started no paywall.
        assertNull(shadowOf(editor).getNextStartedActivity());
    }

    private static MainEditor openEditor(Activity landing) {
        // landing4_cartoon opens MainEditor; its intent is then built into a real activity.
        AppHarness.tap(landing.findViewById(R.id.landing4_cartoon));
        MainEditor editor = Robolectric.buildActivity(MainEditor.class,
                shadowOf(landing).getNextStartedActivity()).setup().get();
        // The condition is always true, so this only gives AppHarness one pass of idling.
        AppHarness.idleUntil(() -> true);
        return editor;
    }

    /** The item chooser's list, opened on the built-in pack once its figures show. */
    private static ViewGroup openBuiltInPack(MainEditor editor) {
        ViewGroup list = AppHarness.itemChooser(editor);
        // The pack row appears only after the chooser loads. After the tap, the test waits for a
        // "stickman" row to show that the pack's figures are listed.
        AppHarness.idleUntil(() -> AppHarness.rowShowing(list, "christmas") != null);
        AppHarness.tap(AppHarness.rowShowing(list, "christmas"));
        AppHarness.idleUntil(() -> AppHarness.rowShowing(list, "stickman") != null);
        return list;
    }

    /** Scrolls the list down to the row that shows the text. */
    private static View scrollTo(ViewGroup list, String text) {
        // Assumes the chooser's list is a RecyclerView.
        RecyclerView recycler = (RecyclerView) list;
        // Scrolls one position at a time until the row is attached, stopping after the last
        // adapter position. In a list of 12 items where the row first shows at position 5, the
        // loop runs six times.
        for (int i = 0; AppHarness.rowShowing(list, text) == null && i < recycler.getAdapter().getItemCount(); i++) {
            recycler.scrollToPosition(i);
            // Idling 100 ms lets the scroll and layout finish before the next check.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        // Null when no position ever showed the text.
        return AppHarness.rowShowing(list, text);
    }

    @After
    public void tearDown() {
        // The purchases database outlives the test in this process: leave it unpaid.
        StickmanApp.sInstance.getPurchases().confiscateAll().blockingAwait();
        AppHarness.stopApp();
    }
}
