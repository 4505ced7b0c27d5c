package com.elterix.tekken7move;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;
import java.util.function.UnaryOperator;

import updateserver.UpdateServer;

@RunWith(RobolectricTestRunner.class)
public class UpdateScreenTest {

    HttpServer server;
    updateDatabase screen;
    ListView list;

    /**
     * Every test calls openUpdates first; a test that didn't would leave server null and fail
     * here.
     */
    @After
    public void stopServer() {
        server.stop(0);
    }

    /**
     * Polls up to 200 times 50 ms apart, about 10 s, idling the main looper each time so posted UI
     * work runs; fails if done never holds.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /** Serves folder as the update server, then opens the update screen through settings' Update row. */
    void openUpdates(File folder) throws Exception {
        // Port 80 is fixed, so each test's server must be stopped before the next one can bind it.
        server = UpdateServer.start(folder, 80);
        SettingActivity setting = new SettingScreenTest().openSettings();
        setting.findViewById(10).performClick();
        // Built from the intent settings started, so the screen opens as the Update row launched
        // it.
        screen = Robolectric.buildActivity(updateDatabase.class, shadowOf(setting).getNextStartedActivity()).setup().get();
        list = screen.mainLV;
        // The list fills asynchronously; the tests read rows 0 to 2.
        waitFor(() -> list.getChildCount() >= 3);
    }

    /** A folder to serve whose list is the stub's list changed by edit, with the named stub files beside it. */
    static File folderWith(UnaryOperator<String> edit, String... files) throws IOException {
        File stub = new File("stubs/updates/t7");
        File folder = Files.createTempDirectory("updates").toFile();
        new File(folder, "t7").mkdir();
        String list = new String(Files.readAllBytes(new File(stub, "mobile.update").toPath()), StandardCharsets.UTF_8);
        // Only the list and the named files are served; any other entry's file answers 404.
        Files.write(new File(folder, "t7/mobile.update").toPath(), edit.apply(list).getBytes(StandardCharsets.UTF_8));
        for (String file : files)
            Files.copy(new File(stub, file).toPath(), new File(folder, "t7/" + file).toPath());
        return folder;
    }

    /**
     * Child index equals position only while row 0 is the first shown; after scrolling the two
     * differ.
     */
    String cell(int position, int child) {
        return ((TextView) ((ViewGroup) list.getChildAt(position)).getChildAt(child)).getText().toString();
    }

    void download(int position) throws InterruptedException {
        list.performItemClick(list.getChildAt(position), position, 0);
        String target = ((updateDatabase.updateOJ) list.getAdapter().getItem(position)).targetFile;
        // The click downloads asynchronously; if the record for target already differs from "000",
        // the wait ends at once.
        waitFor(() -> !"000".equals(new SecurePreferences(screen, "tekken7move", "downloadInfo", true).getString(target)));
    }

    @Test
    public void listShowsEachEntryWithItsMark() throws Exception {
        openUpdates(new File("stubs/updates"));
        assertEquals("English move data(2)", cell(0, 0));
        assertEquals("Adds the move Falling Star to Kaito", cell(0, 1));
        assertEquals("日本語の技データ(2)", cell(1, 0));
        assertEquals("カイトに技「流れ星」を追加", cell(1, 1));
        assertEquals("\u21E9", cell(2, 2));
    }

    @Test
    public void downloadedDatabaseOfTheLanguageInUseReplacesTheMoveData() throws Exception {
        openUpdates(new File("stubs/updates"));
        download(0);
        assertEquals("\u2714", cell(0, 2));
        assertTrue(new File(screen.getCacheDir(), "Tekken_en.db").exists());
        assertEquals("Please restart the app/アプリを再起動する必要が", SettingScreenTest.dialogMessage());
        MoveScreenTest.row(MoveScreenTest.adapter(MoveScreenTest.openMoves(0).get()), "Falling Star");
    }

    @Test
    public void zipIsUnpackedIntoTheCacheAndATickedEntryAsksFirst() throws Exception {
        // Stored before the screen opens so the images entry already shows the tick.
        new SecurePreferences(RuntimeEnvironment.getApplication(), "tekken7move", "downloadInfo", true).put("images.zip", "1");
        openUpdates(new File("stubs/updates"));
        assertEquals("\u2714", cell(2, 2));
        list.performItemClick(list.getChildAt(2), 2, 0);
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Download Again?/もう一度ダウンロード?", SettingScreenTest.dialogMessage());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        File image = new File(screen.getCacheDir(), "Images/guide.png");
        waitFor(image::exists);
    }

    @Test
    public void aFileTheServerLacksShowsTheError() throws Exception {
        openUpdates(folderWith(list -> list));
        list.performItemClick(list.getChildAt(1), 1, 0);
        waitFor(() -> "Download error: HTTP 404".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("\u21E9", cell(1, 2));
    }

    @Test
    public void aListWithLineFeedsAndATrailingBreakIsRead() throws Exception {
        openUpdates(folderWith(list -> list.replace("\r\n", "\n") + "\n"));
        assertEquals("English move data(2)", cell(0, 0));
        assertEquals("Guide images(1)", cell(2, 0));
    }

    @Test
    public void aDownloadWhoseRowWasScrolledAwayIsRecorded() throws Exception {
        String more = "\r\nMore images\r\nMore guide images\r\n1\r\nhttp://updates.example/t7/images.zip\r\nimages.zip";
        // Ten extra entries make the list taller than the screen, so scrolling by its height takes
        // row 0's view away while its download runs.
        openUpdates(folderWith(list -> list + more.repeat(10), "Tekken_en.db"));
        list.performItemClick(list.getChildAt(0), 0, 0);
        list.scrollListBy(list.getHeight());
        assertNull(list.findViewById(200));
        SecurePreferences prefs = new SecurePreferences(screen, "tekken7move", "downloadInfo", true);
        waitFor(() -> "2".equals(prefs.getString("Tekken_en.db")));
    }
}
