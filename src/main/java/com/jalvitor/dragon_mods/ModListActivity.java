package com.jalvitor.dragon_mods;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * Lists the mods of one set. MainActivity passes the set's index, "1" to "6", under the extra
 * "rwwq5f4nv5pzw", and the title repeats the label of the button that opened it.
 */
public class ModListActivity extends AppCompatActivity {

    // One string-array per set, in index order.
    static final int[] MOD_SETS = {R.array.mods_1, R.array.mods_2, R.array.mods_3,
            R.array.mods_4, R.array.mods_5, R.array.mods_6};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String index = getIntent().getStringExtra("rwwq5f4nv5pzw");
        setTitle(getString(R.string.kmlizdjtcxr) + " " + index);

        ListView modList = new ListView(this);
        modList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
                getResources().getStringArray(MOD_SETS[Integer.parseInt(index) - 1])));
        setContentView(modList);
    }
}
