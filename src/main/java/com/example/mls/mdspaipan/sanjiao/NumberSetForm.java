/*
 * Shows an editable grid of three whole numbers for each day from 11 to 30, loads it from a
 * NumberRowList and saves edits back to the shared preference "set_sanjiaonumber" in the
 * "bzotherset" file as a JSON array. onCreate binds the sixty input fields and wires the back,
 * default and update buttons, passing each listener this form; then fillFields copies any loaded
 * rows into the fields. saveNumbers builds a fresh list, runs saveRow once per day to validate the
 * text and merge changes into that list, and stores the whole list only when no day failed and at
 * least one day changed. resetToDefault writes an empty string to the same preference, refills the
 * fields and closes the form.
 */
package com.example.mls.mdspaipan.sanjiao;

import app.shared.core.lib.ui.ToastUtil;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import app.shared.core.lib.net.AccessChecker;
import app.core.shared.base.sanjiao.BackClickListener;
import app.core.shared.base.sanjiao.DefaultClickListener;
import app.core.shared.base.sanjiao.NumberRow;
import app.core.shared.base.sanjiao.NumberRowList;
import app.core.shared.base.sanjiao.UpdateClickListener;

import com.example.mls.mdspaipan.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Screen for the per-day number triples; the static helpers take the form as a parameter and work
 * on its fields and preferences, so they depend on onCreate having already bound every field.
 */
public class NumberSetForm extends Activity {

    /**
     * Three inputs per day, named dayNNEt11/Et22/Et33, for days 11 to 30 (twenty days, sixty
     * fields); they stay null until onCreate binds them, and fillFields and saveNumbers read them
     * in matching triples.
     */
    public EditText day11Et11 = null, day11Et22 = null, day11Et33 = null;
    public EditText day12Et11 = null, day12Et22 = null, day12Et33 = null;
    public EditText day13Et11 = null, day13Et22 = null, day13Et33 = null;
    public EditText day14Et11 = null, day14Et22 = null, day14Et33 = null;
    public EditText day15Et11 = null, day15Et22 = null, day15Et33 = null;
    public EditText day16Et11 = null, day16Et22 = null, day16Et33 = null;
    public EditText day17Et11 = null, day17Et22 = null, day17Et33 = null;
    public EditText day18Et11 = null, day18Et22 = null, day18Et33 = null;
    public EditText day19Et11 = null, day19Et22 = null, day19Et33 = null;
    public EditText day20Et11 = null, day20Et22 = null, day20Et33 = null;
    public EditText day21Et11 = null, day21Et22 = null, day21Et33 = null;
    public EditText day22Et11 = null, day22Et22 = null, day22Et33 = null;
    public EditText day23Et11 = null, day23Et22 = null, day23Et33 = null;
    public EditText day24Et11 = null, day24Et22 = null, day24Et33 = null;
    public EditText day25Et11 = null, day25Et22 = null, day25Et33 = null;
    public EditText day26Et11 = null, day26Et22 = null, day26Et33 = null;
    public EditText day27Et11 = null, day27Et22 = null, day27Et33 = null;
    public EditText day28Et11 = null, day28Et22 = null, day28Et33 = null;
    public EditText day29Et11 = null, day29Et22 = null, day29Et33 = null;
    public EditText day30Et11 = null, day30Et22 = null, day30Et33 = null;

    /**
     * Builds the screen in a fixed order: layout, buttons, field lookups and finally fillFields,
     * which needs every field already bound.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call below, or each lookup returns null
        // and the casts and setText calls that follow fail.
        setContentView(R.layout.activity_number_set_form);

        // Each button gets a listener built around this form; the listener classes are not part of
        // this file, so what they trigger is defined there.
        ImageView view_title_back = (ImageView) findViewById(R.id.numberset_view_title_back_iv);
        view_title_back.setOnClickListener(new BackClickListener(this));

        TextView default_btn = (TextView) findViewById(R.id.numberset_default_btn);
        default_btn.setOnClickListener(new DefaultClickListener(this));

        TextView update_btn = (TextView) findViewById(R.id.numberset_update_btn);
        update_btn.setOnClickListener(new UpdateClickListener(this));


        // Each day's three fields are looked up by their numberset_dayNN_et11/22/33 ids; a missing
        // id leaves that field null, and fillFields or saveNumbers then throws on it.
        day11Et11 = (EditText) findViewById(R.id.numberset_day11_et11);
        day11Et22 = (EditText) findViewById(R.id.numberset_day11_et22);
        day11Et33 = (EditText) findViewById(R.id.numberset_day11_et33);

        day12Et11 = (EditText) findViewById(R.id.numberset_day12_et11);
        day12Et22 = (EditText) findViewById(R.id.numberset_day12_et22);
        day12Et33 = (EditText) findViewById(R.id.numberset_day12_et33);

        day13Et11 = (EditText) findViewById(R.id.numberset_day13_et11);
        day13Et22 = (EditText) findViewById(R.id.numberset_day13_et22);
        day13Et33 = (EditText) findViewById(R.id.numberset_day13_et33);

        day14Et11 = (EditText) findViewById(R.id.numberset_day14_et11);
        day14Et22 = (EditText) findViewById(R.id.numberset_day14_et22);
        day14Et33 = (EditText) findViewById(R.id.numberset_day14_et33);

        day15Et11 = (EditText) findViewById(R.id.numberset_day15_et11);
        day15Et22 = (EditText) findViewById(R.id.numberset_day15_et22);
        day15Et33 = (EditText) findViewById(R.id.numberset_day15_et33);

        day16Et11 = (EditText) findViewById(R.id.numberset_day16_et11);
        day16Et22 = (EditText) findViewById(R.id.numberset_day16_et22);
        day16Et33 = (EditText) findViewById(R.id.numberset_day16_et33);

        day17Et11 = (EditText) findViewById(R.id.numberset_day17_et11);
        day17Et22 = (EditText) findViewById(R.id.numberset_day17_et22);
        day17Et33 = (EditText) findViewById(R.id.numberset_day17_et33);

        day18Et11 = (EditText) findViewById(R.id.numberset_day18_et11);
        day18Et22 = (EditText) findViewById(R.id.numberset_day18_et22);
        day18Et33 = (EditText) findViewById(R.id.numberset_day18_et33);

        day19Et11 = (EditText) findViewById(R.id.numberset_day19_et11);
        day19Et22 = (EditText) findViewById(R.id.numberset_day19_et22);
        day19Et33 = (EditText) findViewById(R.id.numberset_day19_et33);

        day20Et11 = (EditText) findViewById(R.id.numberset_day20_et11);
        day20Et22 = (EditText) findViewById(R.id.numberset_day20_et22);
        day20Et33 = (EditText) findViewById(R.id.numberset_day20_et33);

        day21Et11 = (EditText) findViewById(R.id.numberset_day21_et11);
        day21Et22 = (EditText) findViewById(R.id.numberset_day21_et22);
        day21Et33 = (EditText) findViewById(R.id.numberset_day21_et33);

        day22Et11 = (EditText) findViewById(R.id.numberset_day22_et11);
        day22Et22 = (EditText) findViewById(R.id.numberset_day22_et22);
        day22Et33 = (EditText) findViewById(R.id.numberset_day22_et33);

        day23Et11 = (EditText) findViewById(R.id.numberset_day23_et11);
        day23Et22 = (EditText) findViewById(R.id.numberset_day23_et22);
        day23Et33 = (EditText) findViewById(R.id.numberset_day23_et33);

        day24Et11 = (EditText) findViewById(R.id.numberset_day24_et11);
        day24Et22 = (EditText) findViewById(R.id.numberset_day24_et22);
        day24Et33 = (EditText) findViewById(R.id.numberset_day24_et33);

        day25Et11 = (EditText) findViewById(R.id.numberset_day25_et11);
        day25Et22 = (EditText) findViewById(R.id.numberset_day25_et22);
        day25Et33 = (EditText) findViewById(R.id.numberset_day25_et33);

        day26Et11 = (EditText) findViewById(R.id.numberset_day26_et11);
        day26Et22 = (EditText) findViewById(R.id.numberset_day26_et22);
        day26Et33 = (EditText) findViewById(R.id.numberset_day26_et33);

        day27Et11 = (EditText) findViewById(R.id.numberset_day27_et11);
        day27Et22 = (EditText) findViewById(R.id.numberset_day27_et22);
        day27Et33 = (EditText) findViewById(R.id.numberset_day27_et33);

        day28Et11 = (EditText) findViewById(R.id.numberset_day28_et11);
        day28Et22 = (EditText) findViewById(R.id.numberset_day28_et22);
        day28Et33 = (EditText) findViewById(R.id.numberset_day28_et33);

        day29Et11 = (EditText) findViewById(R.id.numberset_day29_et11);
        day29Et22 = (EditText) findViewById(R.id.numberset_day29_et22);
        day29Et33 = (EditText) findViewById(R.id.numberset_day29_et33);

        day30Et11 = (EditText) findViewById(R.id.numberset_day30_et11);
        day30Et22 = (EditText) findViewById(R.id.numberset_day30_et22);
        day30Et33 = (EditText) findViewById(R.id.numberset_day30_et33);


        // Runs after all sixty lookups, because fillFields calls setText on every field whose day
        // has a loaded row.
        this.fillFields();
    }

    /**
     * Builds a new NumberRowList each time it is called and writes each found day's first, second
     * and third values into that day's three fields; a day with no row leaves its fields as they
     * are.
     */
    public final void fillFields() {
        // A fresh list is built on every call, so calling again after the stored data changes
        // picks up whatever the constructor loads at that moment.
        NumberRowList numberRowList = new NumberRowList(this);

        // findRow returning null means no row for day 11, so the block is skipped and the three
        // day-11 fields keep their current text.
        final NumberRow day11Rows = numberRowList.findRow(11);
        if(day11Rows != null) {
            // "" + an int gives its decimal text, e.g. a stored first value of 7 becomes the field
            // text "7"; saveNumbers later parses that text back with Integer.parseInt.
            day11Et11.setText("" + day11Rows.first);
            day11Et22.setText("" + day11Rows.second);
            day11Et33.setText("" + day11Rows.third);
        }

        final NumberRow day12Rows = numberRowList.findRow(12);
        if(day12Rows != null) {
            day12Et11.setText("" + day12Rows.first);
            day12Et22.setText("" + day12Rows.second);
            day12Et33.setText("" + day12Rows.third);
        }

        final NumberRow day13Rows = numberRowList.findRow(13);
        if(day13Rows != null) {
            day13Et11.setText("" + day13Rows.first);
            day13Et22.setText("" + day13Rows.second);
            day13Et33.setText("" + day13Rows.third);
        }

        final NumberRow day14Rows = numberRowList.findRow(14);
        if(day14Rows != null) {
            day14Et11.setText("" + day14Rows.first);
            day14Et22.setText("" + day14Rows.second);
            day14Et33.setText("" + day14Rows.third);
        }

        final NumberRow day15Rows = numberRowList.findRow(15);
        if(day15Rows != null) {
            day15Et11.setText("" + day15Rows.first);
            day15Et22.setText("" + day15Rows.second);
            day15Et33.setText("" + day15Rows.third);
        }

        final NumberRow day16Rows = numberRowList.findRow(16);
        if(day16Rows != null) {
            day16Et11.setText("" + day16Rows.first);
            day16Et22.setText("" + day16Rows.second);
            day16Et33.setText("" + day16Rows.third);
        }

        final NumberRow day17Rows = numberRowList.findRow(17);
        if(day17Rows != null) {
            day17Et11.setText("" + day17Rows.first);
            day17Et22.setText("" + day17Rows.second);
            day17Et33.setText("" + day17Rows.third);
        }

        final NumberRow day18Rows = numberRowList.findRow(18);
        if(day18Rows != null) {
            day18Et11.setText("" + day18Rows.first);
            day18Et22.setText("" + day18Rows.second);
            day18Et33.setText("" + day18Rows.third);
        }

        final NumberRow day19Rows = numberRowList.findRow(19);
        if(day19Rows != null) {
            day19Et11.setText("" + day19Rows.first);
            day19Et22.setText("" + day19Rows.second);
            day19Et33.setText("" + day19Rows.third);
        }

        final NumberRow day20Rows = numberRowList.findRow(20);
        if(day20Rows != null) {
            day20Et11.setText("" + day20Rows.first);
            day20Et22.setText("" + day20Rows.second);
            day20Et33.setText("" + day20Rows.third);
        }

        final NumberRow day21Rows = numberRowList.findRow(21);
        if(day21Rows != null) {
            day21Et11.setText("" + day21Rows.first);
            day21Et22.setText("" + day21Rows.second);
            day21Et33.setText("" + day21Rows.third);
        }

        final NumberRow day22Rows = numberRowList.findRow(22);
        if(day22Rows != null) {
            day22Et11.setText("" + day22Rows.first);
            day22Et22.setText("" + day22Rows.second);
            day22Et33.setText("" + day22Rows.third);
        }

        final NumberRow day23Rows = numberRowList.findRow(23);
        if(day23Rows != null) {
            day23Et11.setText("" + day23Rows.first);
            day23Et22.setText("" + day23Rows.second);
            day23Et33.setText("" + day23Rows.third);
        }

        final NumberRow day24Rows = numberRowList.findRow(24);
        if(day24Rows != null) {
            day24Et11.setText("" + day24Rows.first);
            day24Et22.setText("" + day24Rows.second);
            day24Et33.setText("" + day24Rows.third);
        }

        final NumberRow day25Rows = numberRowList.findRow(25);
        if(day25Rows != null) {
            day25Et11.setText("" + day25Rows.first);
            day25Et22.setText("" + day25Rows.second);
            day25Et33.setText("" + day25Rows.third);
        }

        final NumberRow day26Rows = numberRowList.findRow(26);
        if(day26Rows != null) {
            day26Et11.setText("" + day26Rows.first);
            day26Et22.setText("" + day26Rows.second);
            day26Et33.setText("" + day26Rows.third);
        }

        final NumberRow day27Rows = numberRowList.findRow(27);
        if(day27Rows != null) {
            day27Et11.setText("" + day27Rows.first);
            day27Et22.setText("" + day27Rows.second);
            day27Et33.setText("" + day27Rows.third);
        }

        final NumberRow day28Rows = numberRowList.findRow(28);
        if(day28Rows != null) {
            day28Et11.setText("" + day28Rows.first);
            day28Et22.setText("" + day28Rows.second);
            day28Et33.setText("" + day28Rows.third);
        }

        final NumberRow day29Rows = numberRowList.findRow(29);
        if(day29Rows != null) {
            day29Et11.setText("" + day29Rows.first);
            day29Et22.setText("" + day29Rows.second);
            day29Et33.setText("" + day29Rows.third);
        }

        final NumberRow day30Rows = numberRowList.findRow(30);
        if(day30Rows != null) {
            day30Et11.setText("" + day30Rows.first);
            day30Et22.setText("" + day30Rows.second);
            day30Et33.setText("" + day30Rows.third);
        }
    }


    /**
     * Closes the given form without touching any stored value.
     */
    public static void close(NumberSetForm form) {
        form.finish();
    }

    /**
     * Clears the stored list, refreshes the fields, calls ToastUtil.show with the message and closes the
     * form.
     */
    public static void resetToDefault(NumberSetForm form) {
        // Uses the same file name, key and mode as saveNumbers, so this blank value replaces any
        // JSON array that method stored.
        SharedPreferences preferences = form.getSharedPreferences("bzotherset", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("set_sanjiaonumber", "");
        // commit() writes synchronously before fillFields runs, so the list built there reads the
        // preference after the empty string has been stored.
        editor.commit();
        form.fillFields();
        // The same message saveNumbers shows after a save, shown here before the form closes.
        ToastUtil.show(form, "设置成功");
        form.finish();
    }

    /**
     * Validates and saves all twenty days in one pass; it finishes the form only after at least
     * one row changed and none failed, otherwise the form stays open with the entered text intact.
     */
    public static void saveNumbers(NumberSetForm form) {
        // When the check fails, nothing is saved, ToastUtil.show is not called and the form stays open.
        if(!AccessChecker.check(form))
        {
            return;
        }

        // Every saveRow call below merges into this one list, so the array written later holds the
        // loaded rows with all edits applied.
        NumberRowList numberRowList = new NumberRowList(form);

        // All twenty calls run before any result is checked, so each invalid day shows its own
        // toast and valid days are still merged into the list in memory.
        int day11Result = form.saveRow(numberRowList, 11, form.day11Et11, form.day11Et22, form.day11Et33);
        int day12Result = form.saveRow(numberRowList, 12, form.day12Et11, form.day12Et22, form.day12Et33);
        int day13Result = form.saveRow(numberRowList, 13, form.day13Et11, form.day13Et22, form.day13Et33);
        int day14Result = form.saveRow(numberRowList, 14, form.day14Et11, form.day14Et22, form.day14Et33);
        int day15Result = form.saveRow(numberRowList, 15, form.day15Et11, form.day15Et22, form.day15Et33);
        int day16Result = form.saveRow(numberRowList, 16, form.day16Et11, form.day16Et22, form.day16Et33);
        int day17Result = form.saveRow(numberRowList, 17, form.day17Et11, form.day17Et22, form.day17Et33);
        int day18Result = form.saveRow(numberRowList, 18, form.day18Et11, form.day18Et22, form.day18Et33);
        int day19Result = form.saveRow(numberRowList, 19, form.day19Et11, form.day19Et22, form.day19Et33);
        int day20Result = form.saveRow(numberRowList, 20, form.day20Et11, form.day20Et22, form.day20Et33);
        int day21Result = form.saveRow(numberRowList, 21, form.day21Et11, form.day21Et22, form.day21Et33);
        int day22Result = form.saveRow(numberRowList, 22, form.day22Et11, form.day22Et22, form.day22Et33);
        int day23Result = form.saveRow(numberRowList, 23, form.day23Et11, form.day23Et22, form.day23Et33);
        int day24Result = form.saveRow(numberRowList, 24, form.day24Et11, form.day24Et22, form.day24Et33);
        int day25Result = form.saveRow(numberRowList, 25, form.day25Et11, form.day25Et22, form.day25Et33);
        int day26Result = form.saveRow(numberRowList, 26, form.day26Et11, form.day26Et22, form.day26Et33);
        int day27Result = form.saveRow(numberRowList, 27, form.day27Et11, form.day27Et22, form.day27Et33);
        int day28Result = form.saveRow(numberRowList, 28, form.day28Et11, form.day28Et22, form.day28Et33);
        int day29Result = form.saveRow(numberRowList, 29, form.day29Et11, form.day29Et22, form.day29Et33);
        int day30Result = form.saveRow(numberRowList, 30, form.day30Et11, form.day30Et22, form.day30Et33);

        // A single -1 ends the save here: nothing is written, the edits merged into numberRowList
        // are dropped with the local list, and the form stays open for correction.
        if(day11Result < 0 || day12Result < 0 || day13Result < 0 || day14Result < 0 || day15Result < 0 || day16Result < 0 || day17Result < 0 || day18Result < 0 ||
                day19Result < 0 || day20Result < 0 || day21Result < 0 || day22Result < 0 || day23Result < 0 || day24Result < 0 || day25Result < 0 ||
                day26Result < 0 || day27Result < 0|| day28Result < 0|| day29Result < 0|| day30Result < 0)
            return;

        boolean isUpdated = false;
        // A day is 1 only when saveRow found its row and at least one of the three parsed values
        // differs from the loaded one; days without a row always give 0.
        if(day11Result == 1 || day12Result == 1 || day13Result == 1 || day14Result == 1 || day15Result == 1 ||
                day16Result == 1 || day17Result == 1 || day18Result == 1 || day19Result == 1 || day20Result == 1 ||
                day21Result == 1 || day22Result == 1 || day23Result == 1 || day24Result == 1 || day25Result == 1 ||
                day26Result == 1 || day27Result == 1|| day28Result == 1|| day29Result == 1|| day30Result == 1)
            isUpdated = true;

        // When no row changed, nothing is stored, ToastUtil.show is not called and the form stays open.
        if( isUpdated )
        {
            // With an empty list nothing is written, yet ToastUtil.show and finish below still run.
            if(numberRowList.rows.size() >= 1)
            {
                // Serializes every row of the list, changed or not, in list order, so the stored
                // array replaces the previous one as a whole.
                JSONArray jsonArray = new JSONArray();
                try {
                    for(int i = 0; i < numberRowList.rows.size(); i ++)
                    {
                        NumberRow numberRow = numberRowList.rows.get(i);
                        JSONObject jsonObject = new JSONObject();
                        // Keys are n for the day and n1 to n3 for the three values, e.g. day 11
                        // with 1, 2, 3 becomes {"n":11,"n1":1,"n2":2,"n3":3}.
                        jsonObject.put("n", numberRow.day);
                        jsonObject.put("n1", numberRow.first);
                        jsonObject.put("n2", numberRow.second);
                        jsonObject.put("n3", numberRow.third);
                        jsonArray.put(jsonObject);
                    }

                } catch (Exception e) {
                    // JSONObject.put declares JSONException; if one is thrown the loop stops, and
                    // the array keeps the rows added before the failing one, which are still
                    // stored below.
                    e.printStackTrace();
                }
                // An empty JSONArray still prints as "[]", so the text always has some characters.
                String jsonString = jsonArray.toString();

                if(jsonString.length() > 0) {
                    // Same file name, key and mode as resetToDefault, so this array replaces
                    // whatever value that method or an earlier save stored.
                    SharedPreferences preferences = form.getSharedPreferences("bzotherset", MODE_PRIVATE);
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString("set_sanjiaonumber", jsonString);
                    // commit() writes synchronously, so the list is stored before ToastUtil.show and finish
                    // below.
                    editor.commit();
                }
            }


            // Reached only when at least one row changed and no day failed; finish closes the form
            // after the message is queued.
            ToastUtil.show(form, "设置成功");
            form.finish();
        }
    }

    // Returns -1 for invalid input, 1 if the row was changed, 0 otherwise.
    public final int saveRow(NumberRowList numberRowList, int day, EditText editText11, EditText editText22, EditText editText33) {
        // Handles one day: if the list has no row for it, returns 0 without reading or checking
        // the fields; otherwise validates the three texts, parses them and, when any value
        // differs, writes them into the matching entry of rows.
        final NumberRow loadedRow = numberRowList.findRow(day);
        // Because of this guard, fields for a day without a loaded row are never validated, so any
        // text there, even letters, passes as 0.
        if(loadedRow != null) {
            // getEditableText reads the live text of each field at the moment saveNumbers runs.
            final String editStr11 = editText11.getEditableText().toString();
            final String editStr22 = editText22.getEditableText().toString();
            final String editStr33 = editText33.getEditableText().toString();

            // All three texts must pass isDigits; an empty field fails too, so clearing a value is
            // refused, not treated as zero.
            if(!this.isDigits(editStr11)
                    || !this.isDigits(editStr22)
                    || !this.isDigits(editStr33)) {
                // The message starts with the day number, e.g. "15..." for day 15, so a user with
                // several bad days sees one toast per day.
                ToastUtil.show(this, day +"的分解，只能入数字，请重新输入");
                return -1;
            }

            // isDigits accepts any run of ASCII digits, so a value above 2147483647 such as
            // "9999999999" passes that check; parseInt then throws and it is refused the same way.
            int val11, val22, val33;
            try {
                val11 = Integer.parseInt(editStr11);
                val22 = Integer.parseInt(editStr22);
                val33 = Integer.parseInt(editStr33);
            } catch (NumberFormatException e) {
                ToastUtil.show(this, day +"的分解，只能入数字，请重新输入");
                return -1;
            }

            // Parsed values are compared, not texts, so "007" against a stored 7 counts as
            // unchanged and the day gives 0.
            if(loadedRow.first != val11
                    || loadedRow.second != val22
                    || loadedRow.third != val33){
                int i = 0;
                // Updates the first entry in rows with the same day; i keeps its value after the
                // loop so the check below can tell whether a match was found.
                for(i = 0; i < numberRowList.rows.size(); i ++){
                    if(numberRowList.rows.get(i).day == day){
                        numberRowList.rows.get(i).first = val11;
                        numberRowList.rows.get(i).second = val22;
                        numberRowList.rows.get(i).third = val33;
                        break;
                    }
                }
                // i equals rows.size() only when no entry had this day, e.g. with 4 rows and no
                // match i ends at 4; a new row with the three values is then appended.
                if(i >= numberRowList.rows.size()){
                    NumberRow newRow = new NumberRow();
                    newRow.day = day;
                    newRow.first = val11;
                    newRow.second = val22;
                    newRow.third = val33;
                    numberRowList.rows.add(newRow);
                }
                // Reports a change so saveNumbers writes the list; an unchanged day falls through
                // to the final return 0.
                return 1;
            }
        }
        return 0;
    }

    /**
     * Returns true only for a non-empty string made solely of the ASCII characters '0' to '9'; a
     * sign, space, decimal point or any other digit form makes it false.
     */
    public final boolean isDigits(String string) {
        final int charCode0 = '0';
        final int charCode9 = '9';

        // Empty input is refused here, so saveRow never passes an empty string to
        // Integer.parseInt.
        if(string.length() == 0)
            return false;

        for(int i = 0; i < string.length(); i ++) {
            int charCode = string.charAt(i);
            // Compares char codes against the '0'..'9' range (48 to 57), e.g. "12" passes, "-1"
            // fails at '-' and "1a" fails at 'a'; length is not limited, so saveRow's parse
            // catches values too big for an int.
            if(charCode > charCode9 || charCode < charCode0)
                return false;
        }
        return true;
    }

}
