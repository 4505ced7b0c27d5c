/*
 * Shows one character's name and move list, plus a video panel that starts hidden. The list is
 * rebuilt from the Tekken database on every onResume. Through the videoRefL callback set as VL,
 * MoveAdapter calls openYoutubeRef, which shows the panel and loads an embed URL. Replay reloads
 * the stored URL, and close stops loading and hides the panel.
 */
package com.elterix.tekken7move;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

/**
 * One character's move list, with the video panel that MoveAdapter's video rows open.
 */
public class MoveActivity extends Activity implements MoveAdapter.videoRefL {

    public static final String CHARACTER_ID = "characterId";
    public static final String CHARACTER_NAME = "characterName";

    private View ytLL;
    private WebView ytview;
    /**
     * Holds the last embed URL so that replay reloads the same video.
     */
    private String youtubeUrl;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.move);
        ((TextView) findViewById(R.id.character)).setText(getIntent().getStringExtra(CHARACTER_NAME));
        ytLL = findViewById(R.id.ytLL);
        ytview = (WebView) findViewById(R.id.ytview);

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.setting).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Returning from settings goes through onResume, which rebuilds the list with the
                // new values.
                startActivity(new Intent(MoveActivity.this, SettingActivity.class));
            }
        });
        findViewById(R.id.replayYtButton).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ytview.loadUrl(youtubeUrl);
            }
        });
        findViewById(R.id.closeYtButton).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ytview.stopLoading();
                ytLL.setVisibility(View.GONE);
            }
        });
    }

    // Rebuilt each time the screen comes back, so that what settings changed shows.
    @Override
    protected void onResume() {
        super.onResume();
        DbAdapter dbHelper = new DbAdapter(this, "Tekken");
        dbHelper.open();
        // The character id defaults to 0 when the extra is missing. The adapter must read what it
        // needs in its constructor, because the database is closed on the next line.
        MoveAdapter adapter = new MoveAdapter(this, dbHelper, null, getIntent().getIntExtra(CHARACTER_ID, 0));
        dbHelper.close();
        // Set after construction; taps on video rows call back into openYoutubeRef here.
        adapter.VL = this;
        ((ListView) findViewById(R.id.movelist)).setAdapter(adapter);
    }

    public void openYoutubeRef(String youtube_id) {
        youtubeUrl = "https://www.youtube.com/embed/" + youtube_id;
        ytLL.setVisibility(View.VISIBLE);
        ytview.loadUrl(youtubeUrl);
    }
}
