/*
 * Robolectric tests that drive the real launcher and move screen over the bundled databases. The
 * helpers start MainActivity, tap a grid position and build MoveActivity from the intent it
 * started, then render MoveAdapter rows by move name. SettingScreenTest reuses these static
 * helpers. The tests expect two characters, with Lena second, three move types and the named moves
 * used below.
 */
package com.elterix.tekken7move;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import com.google.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MoveScreenTest {

    @Before
    public void defaultFilter() {
        // Tekken.Usingfiler is static and outlives each test, so it is reset to "IsNew" first.
        Tekken.Usingfiler = "IsNew";
    }

    /** Starts the launcher, taps the character at gridPosition and opens its move screen. */
    static ActivityController<MoveActivity> openMoves(int gridPosition) {
        // setup() runs create, start and resume, so the databases are installed and the grid is
        // filled.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        GridView grid = (GridView) main.findViewById(R.id.gridview);
        // Passing a null view still runs the click listener with this position, which queues the
        // MoveActivity intent.
        grid.performItemClick(null, gridPosition, 0);
        // Building from the started intent carries the character id and name extras.
        return Robolectric.buildActivity(MoveActivity.class, shadowOf(main).getNextStartedActivity()).setup();
    }

    static MoveAdapter adapter(MoveActivity moves) {
        return (MoveAdapter) ((ListView) moves.findViewById(R.id.movelist)).getAdapter();
    }

    static int position(MoveAdapter adapter, String name) {
        // Assumes the index in mMoves is the adapter position. A missing name throws, so row()
        // also works as an assertion.
        for (int i = 0; i < adapter.mMoves.size(); i++)
            if (name.equals(adapter.mMoves.get(i).name))
                return i;
        throw new AssertionError("no move " + name);
    }

    static View row(MoveAdapter adapter, String name) {
        return adapter.getView(position(adapter, name), null, null);
    }

    static String shownName(View row) {
        ViewGroup moveLL = (ViewGroup) row.findViewById(R.id.moveLinearlayout);
        // Returns null when the first child is not a TextView, which is how a hidden name shows
        // up.
        return moveLL.getChildAt(0) instanceof TextView ? ((TextView) moveLL.getChildAt(0)).getText().toString() : null;
    }

    static int highlight(View row) {
        // The cast fails if the background is not a plain ColorDrawable.
        return ((ColorDrawable) row.findViewById(R.id.idLinearLayout).getBackground()).getColor();
    }

    @Test
    public void firstStartListsCharactersAndOpensTheirMoves() {
        // The name "x" only serves to locate the databases folder.
        File databases = RuntimeEnvironment.getApplication().getDatabasePath("x").getParentFile();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Opening Tekken also installs AppSetting, because bundledName reads the language from it.
        assertTrue(new File(databases, "AppSetting1").exists());
        assertTrue(new File(databases, "Tekken1").exists());
        GridView grid = (GridView) main.findViewById(R.id.gridview);
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals("Lena", grid.getAdapter().getItem(1));

        MoveActivity moves = openMoves(1).get();
        assertEquals("Lena", ((TextView) moves.findViewById(R.id.character)).getText().toString());
        row(adapter(moves), "Palm Strike");
    }

    @Test
    public void moveRowsShowHeadersNumbersMarkersCommandsAndAds() {
        MoveAdapter adapter = adapter(openMoves(0).get());
        int ads = 0, headers = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            View view = adapter.getView(i, null, null);
            if (view.findViewById(R.id.ads) instanceof AdView)
                ads++;
            if (view.findViewById(R.id.movetype) != null)
                headers++;
        }
        assertTrue(ads >= 1);
        // Each of the three move types gives exactly one header row.
        assertEquals(3, headers);

        View heel = row(adapter, "Spinning Heel");
        assertEquals("2", ((TextView) heel.findViewById(R.id.id)).getText().toString());
        // Markers follow the name in parentheses. Frame data is missing because item 3 is not
        // bought, unlike in boughtFeaturesRemoveAdsAndShowFrames.
        assertEquals("Spinning Heel(H/!S/)", shownName(heel));
        assertEquals("Rising Uppercut", shownName(row(adapter, "Rising Uppercut")));

        // "b" in the Tekken font over no label, then "3" in the system font over "H"
        ViewGroup commands = (ViewGroup) ((ViewGroup) heel.findViewById(R.id.moveLinearlayout)).getChildAt(1);
        TextView arrow = (TextView) ((ViewGroup) commands.getChildAt(0)).getChildAt(0);
        TextView button = (TextView) ((ViewGroup) commands.getChildAt(1)).getChildAt(0);
        TextView label = (TextView) ((ViewGroup) commands.getChildAt(1)).getChildAt(1);
        assertEquals("b", arrow.getText().toString());
        // Font glyphs are drawn at 26, plain buttons at 14 and labels at 12.
        assertEquals(26f, arrow.getTextSize(), 0.1f);
        assertNotEquals(Typeface.DEFAULT, arrow.getTypeface());
        assertEquals(14f, button.getTextSize(), 0.1f);
        assertEquals("H", label.getText().toString());
        assertEquals(12f, label.getTextSize(), 0.1f);

        // the default filter highlights new moves only
        assertEquals(0xFFFFFF8C, highlight(row(adapter, "Rising Uppercut")));
        assertEquals(0xFFE8E8E8, highlight(heel));
    }

    @Test
    public void videoRowOpensThePanelWithThatVideo() {
        MoveActivity moves = openMoves(0).get();
        MoveAdapter adapter = adapter(moves);
        // A row without a video keeps the space for the link but hides it.
        assertEquals(View.INVISIBLE, row(adapter, "Spinning Heel").findViewById(R.id.videolinkLinearLayout).getVisibility());
        View video = row(adapter, "Ground Sweep").findViewById(R.id.videolinkLinearLayout);
        assertEquals(View.VISIBLE, video.getVisibility());

        // The click goes through VL to MoveActivity.openYoutubeRef.
        video.performClick();
        View panel = moves.findViewById(R.id.ytLL);
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals("https://www.youtube.com/embed/Sample0003C",
                shadowOf((android.webkit.WebView) moves.findViewById(R.id.ytview)).getLastLoadedUrl());
        moves.findViewById(R.id.closeYtButton).performClick();
        assertEquals(View.GONE, panel.getVisibility());
    }

    @Test
    public void boughtFeaturesRemoveAdsAndShowFrames() {
        android.content.Context context = RuntimeEnvironment.getApplication();
        // The flags are written before the screen opens, because the adapter reads them when
        // onResume builds it.
        UntilHelper.writeFeatureBuyitem(context, 1, 1);
        UntilHelper.writeFeatureBuyitem(context, 3, 1);
        MoveAdapter adapter = adapter(openMoves(0).get());
        // Once item 1 is set, no row has itemtype 2.
        for (Tekken.Move move : adapter.mMoves)
            assertNotEquals(2, move.itemtype);
        // Frame data joins the other markers after "/", as in "(H/!S//F:i15)", or stands alone as
        // "(F:i13)".
        assertEquals("Spinning Heel(H/!S//F:i15)", shownName(row(adapter, "Spinning Heel")));
        assertEquals("Rising Uppercut(F:i13)", shownName(row(adapter, "Rising Uppercut")));
    }

    @Test
    public void savedConfigHidesNamesAndVideoRows() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The launcher runs first so that the Tekken file exists; both settings are set to 0.
        DbAdapter db = new DbAdapter(main, "Tekken").open();
        db.updateSavedConfig(0, 0);
        db.close();
        MoveAdapter adapter = adapter(openMoves(0).get());
        View sweep = row(adapter, "Ground Sweep");
        assertEquals(null, shownName(sweep));
        assertEquals(View.INVISIBLE, sweep.findViewById(R.id.videolinkLinearLayout).getVisibility());
        // Runs whatever the screens posted to the main looper before the test ends.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
