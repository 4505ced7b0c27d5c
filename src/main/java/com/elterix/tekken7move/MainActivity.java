/*
 * On start it stores the screen width, then opens the Tekken database, which installs the bundled
 * databases on a first run. It copies the characters into a list and fills a grid with their
 * names. The grid and the list share order, so a tap's position picks the character whose id and
 * name go to MoveActivity.
 */
package com.elterix.tekken7move;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;

import java.util.ArrayList;
import java.util.List;

/**
 * Launcher: puts the databases in place on a first start and lists the characters; a tap opens
 * that character's move list.
 */
public class MainActivity extends Activity {

    private final List<Tekken.Character> characters = new ArrayList<Tekken.Character>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        // Kept in a static field so that other classes can read it; it is 0 until this runs.
        UntilHelper.screen_width = getResources().getDisplayMetrics().widthPixels;

        DbAdapter dbHelper = new DbAdapter(this, "Tekken");
        // Throws IllegalStateException if the bundled copy cannot be written.
        dbHelper.open();
        List<String> names = new ArrayList<String>();
        Cursor cur = dbHelper.fetchAllCharacter();
        while (cur.moveToNext()) {
            Tekken.Character c = new Tekken.Character();
            c.id = cur.getInt(cur.getColumnIndex("CharacterID"));
            c.name = cur.getString(cur.getColumnIndex("Name"));
            characters.add(c);
            // names is filled in parallel with characters, so grid position N is
            // characters.get(N).
            names.add(c.name);
        }
        cur.close();
        // Every value has already been copied out, so the cursor and database can close here.
        dbHelper.close();

        GridView grid = (GridView) findViewById(R.id.gridview);
        grid.setAdapter(new ArrayAdapter<String>(this, R.layout.spinner_textview, names));
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(MainActivity.this, MoveActivity.class);
                intent.putExtra(MoveActivity.CHARACTER_ID, characters.get(position).id);
                intent.putExtra(MoveActivity.CHARACTER_NAME, characters.get(position).name);
                startActivity(intent);
            }
        });
    }
}
