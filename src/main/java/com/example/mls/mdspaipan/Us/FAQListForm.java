/*
 * Shows the faq_items string array as a plain list with one line per item. The items come only
 * from resources, so editing the array changes the screen with no code change.
 */
package com.example.mls.mdspaipan.Us;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.example.mls.mdspaipan.R;

public class FAQListForm extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faq_list);
        ListView list = (ListView) findViewById(R.id.faq_lv);
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, getResources().getStringArray(R.array.faq_items)));
    }
}
