/*
 * Robolectric tests of the settings screen, reached from the move screen. openSettings opens the
 * move screen, clicks its settings button and builds SettingActivity from that intent, pausing and
 * stopping the move screen. leaveSettings presses back, destroys settings and restarts the move
 * screen, so onResume rebuilds the adapter with the new choices. moves and setting carry the
 * controllers between helpers, so openSettings must run before text, select or leaveSettings.
 */
package com.elterix.tekken7move;

import static com.elterix.tekken7move.MoveScreenTest.adapter;
import static com.elterix.tekken7move.MoveScreenTest.highlight;
import static com.elterix.tekken7move.MoveScreenTest.row;
import static com.elterix.tekken7move.MoveScreenTest.shownName;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.elterix.tekken7move.util.IabHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class SettingScreenTest {

    ActivityController<MoveActivity> moves;
    ActivityController<SettingActivity> setting;

    @Before
    public void reset() {
        Tekken.Usingfiler = "IsNew";
        // The billing stub's state is static: selling is off unless a test turns it on.
        IabHelper.setSelling(false);
    }

    /** Starts the app, opens Kaito's moves, then settings from the move screen. */
    SettingActivity openSettings() {
        moves = MoveScreenTest.openMoves(0);
        moves.get().findViewById(R.id.setting).performClick();
        Intent intent = shadowOf(moves.get()).getNextStartedActivity();
        // Matches the lifecycle of a screen that another activity covers.
        moves.pause().stop();
        setting = Robolectric.buildActivity(SettingActivity.class, intent).setup();
        return setting.get();
    }

    /** Leaves settings with its back button and returns to the move screen. */
    MoveAdapter leaveSettings() {
        setting.get().findViewById(R.id.setting_back).performClick();
        assertTrue(setting.get().isFinishing());
        setting.pause().stop().destroy();
        // resume runs onResume, which builds a fresh MoveAdapter for the assertions.
        moves.restart().start().resume();
        return adapter(moves.get());
    }

    String text(int id) {
        return ((TextView) setting.get().findViewById(id)).getText().toString();
    }

    void select(int spinnerId, int position) {
        ((Spinner) setting.get().findViewById(spinnerId)).setSelection(position);
        // The spinner's selection callback is posted, so the looper must run before anything is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String dialogMessage() {
        // Reads the message of the newest dialog, such as one from UntilHelper.popUpAlert.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void labelsComeFromTheDatabaseAndBackCloses() {
        openSettings();
        assertEquals("Back", text(R.id.setting_back));
        assertEquals("Setting", text(R.id.setting_nametv));
        assertEquals("Show video reference", text(R.id.setting_showvideotv));
        assertEquals("Explanation", text(R.id.setting_explanationtv));
        // Some views are found by plain numeric ids rather than R.id constants.
        assertEquals("Update", text(110));
        assertEquals("Restore purchase", text(114));
        leaveSettings();
    }

    @Test
    public void chosenFilterChangesTheHighlightedMoves() {
        openSettings();
        select(R.id.setting_highlight_spinner, 1);
        // The filter changes at once, before settings is left.
        assertEquals("Homing", Tekken.Usingfiler);
        MoveAdapter adapter = leaveSettings();
        assertEquals(0xFFFFFF8C, highlight(row(adapter, "Spinning Heel")));
        assertEquals(0xFFE8E8E8, highlight(row(adapter, "Rising Uppercut")));

        // an HR label filter highlights the moves with an action of that height
        Tekken.Usingfiler = "L";
        // A pause and resume are enough to rebuild the list with the new filter.
        adapter = adapter(moves.pause().resume().get());
        assertEquals(0xFFFFFF8C, highlight(row(adapter, "Ground Sweep")));
        assertEquals(0xFFE8E8E8, highlight(row(adapter, "Spinning Heel")));
    }

    @Test
    public void togglesAreSavedOnLeavingAndTheListFollows() {
        openSettings();
        setting.get().findViewById(R.id.setting_showmovetoggle).performClick();
        setting.get().findViewById(R.id.setting_showvidetoggle).performClick();
        // Both toggles are off, so the rebuilt list hides the name and the video link as the saved
        // config does.
        View sweep = row(leaveSettings(), "Ground Sweep");
        assertEquals(null, shownName(sweep));
        assertEquals(View.INVISIBLE, sweep.findViewById(R.id.videolinkLinearLayout).getVisibility());
    }

    @Test
    public void languageSwapsTheDatabaseRelabelsAndIsRemembered() {
        openSettings();
        // Labels switch to Japanese at once, read from the settings database.
        select(R.id.setting_lang_spinner, 1);
        assertEquals("戻る", text(R.id.setting_back));
        assertEquals("アップデート", text(110));
        // After leaving, the move list reads the Japanese Tekken database.
        row(leaveSettings(), "昇り拳");

        GridView grid = (GridView) Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.gridview);
        // A fresh launcher still shows Japanese names, so the choice was stored.
        assertEquals("カイト", grid.getAdapter().getItem(0));
    }

    @Test
    public void languageTakesTheDownloadedCopyAndForgetsAMissingOne() throws Exception {
        // The later check that the app cleared the English record only works if these arguments
        // match the ones the app uses.
        SecurePreferences prefs = new SecurePreferences(RuntimeEnvironment.getApplication(), "tekken7move", "downloadInfo", true);
        File cache = RuntimeEnvironment.getApplication().getCacheDir();
        // Places a stub database in the cache as a downloaded file and records it as downloaded
        // with "2".
        Files.copy(new File("stubs/updates/t7/Tekken_ja.db").toPath(), new File(cache, "Tekken_ja.db").toPath());
        prefs.put("Tekken_ja.db", "2");
        openSettings();
        select(R.id.setting_lang_spinner, 1);
        // The move name comes from the downloaded copy.
        row(leaveSettings(), "流れ星");

        // English was downloaded once, but its file is gone
        prefs.put("Tekken_en.db", "2");
        openSettings();
        select(R.id.setting_lang_spinner, 0);
        assertEquals("File Not Found, please download again.", dialogMessage());
        // The app removed the record, so it reads as the missing value "000".
        assertEquals("000", prefs.getString("Tekken_en.db"));
        // The list falls back to the bundled English data.
        row(leaveSettings(), "Rising Uppercut");
    }

    @Test
    public void howToUseAndExplanationOpenTheirImages() {
        openSettings();
        int[] rows = { R.id.setting_howtouse, R.id.setting_explanation };
        int[] images = { R.drawable.how_01, R.drawable.how_02 };
        for (int i = 0; i < 2; i++) {
            setting.get().findViewById(rows[i]).performClick();
            Intent intent = shadowOf(setting.get()).getNextStartedActivity();
            // Settings is cycled through stop and restart, as when the image screen covers it and
            // returns.
            setting.pause().stop().saveInstanceState(new Bundle()).restart().start().resume();
            FullScreenImage screen = Robolectric.buildActivity(FullScreenImage.class, intent).setup().get();
            ImageView image = (ImageView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
            // The image shown is the drawable whose id was passed in the GETIMAGE extra.
            assertEquals(images[i], shadowOf(image.getDrawable()).getCreatedFromResId());
        }
    }

    @Test
    public void unpaidStoreRefusesEveryPurchase() {
        openSettings();
        // With selling off, each of the views 11 to 13 answers with the unavailable message.
        for (int id = 11; id <= 13; id++) {
            setting.get().findViewById(id).performClick();
            assertEquals("Billing service unavailable on device.", dialogMessage());
        }
        for (int item = 1; item <= 3; item++)
            assertFalse(UntilHelper.checkFeatureBuyitem(setting.get(), item));
    }

    @Test
    public void verifiedPurchaseUnlocksAndBuyingAgainRestores() {
        // Without this account the same purchase ends in "Verify error", as
        // purchaseWhosePayloadDoesNotVerifyUnlocksNothing shows.
        shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account("player@example.com", "com.google"));
        IabHelper.setSelling(true);
        openSettings();
        setting.get().findViewById(11).performClick();
        setting.get().findViewById(13).performClick();
        assertTrue(dialogMessage().startsWith("Thanks for purchase."));
        MoveAdapter adapter = leaveSettings();
        // After buying, frame data shows and no row has itemtype 2.
        assertEquals("Spinning Heel(H/!S//F:i15)", shownName(row(adapter, "Spinning Heel")));
        for (Tekken.Move move : adapter.mMoves)
            assertTrue(move.itemtype != 2);

        // already owned (response 7): the inventory is restored
        UntilHelper.writeFeatureBuyitem(moves.get(), 3, 0);
        openSettings();
        setting.get().findViewById(13).performClick();
        assertTrue(dialogMessage().startsWith("Already purchased"));
        assertTrue(UntilHelper.checkFeatureBuyitem(setting.get(), 3));
    }

    @Test
    public void purchaseWhosePayloadDoesNotVerifyUnlocksNothing() {
        IabHelper.setSelling(true);
        openSettings();
        setting.get().findViewById(13).performClick();
        assertEquals("Verify error", dialogMessage());
        assertFalse(UntilHelper.checkFeatureBuyitem(setting.get(), 3));
    }

    @Test
    public void restoreWritesEveryFlagFromTheInventory() {
        for (int item = 1; item <= 3; item++)
            UntilHelper.writeFeatureBuyitem(RuntimeEnvironment.getApplication(), item, 1);
        openSettings();
        // With selling off the restore turns every flag false, including flags that were set
        // locally before.
        setting.get().findViewById(14).performClick();
        for (int item = 1; item <= 3; item++)
            assertFalse(UntilHelper.checkFeatureBuyitem(setting.get(), item));
    }
}
