/*
 * Loads the saved rows once, at construction, from SharedPreferences into a list and answers
 * lookups by day from that list. For days 11 to 30 with no saved row it builds a computed row. The
 * list is never reread, so rows saved later need a new instance.
 */
package app.core.shared.base.sanjiao;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The rows stored under set_sanjiaonumber in bzotherset, in the shape NumberSetForm.saveNumbers
 * writes: [{"n":day,"n1":first,"n2":second,"n3":third}, ...].
 */
public class NumberRowList {

    public ArrayList<NumberRow> rows = new ArrayList<NumberRow>();

    public NumberRowList(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("bzotherset", Context.MODE_PRIVATE);
        String jsonString = preferences.getString("set_sanjiaonumber", "");
        // A missing key gives the empty default, which leaves the list empty instead of failing
        // the parse.
        if(jsonString.length() == 0)
            return;
        try {
            JSONArray jsonArray = new JSONArray(jsonString);
            for(int i = 0; i < jsonArray.length(); i ++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                NumberRow numberRow = new NumberRow();
                numberRow.day = jsonObject.getInt("n");
                numberRow.first = jsonObject.getInt("n1");
                numberRow.second = jsonObject.getInt("n2");
                numberRow.third = jsonObject.getInt("n3");
                rows.add(numberRow);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any bad entry clears the whole list, so a half-read set is never used and lookups
            // fall back to the computed rows.
            rows.clear();
        }
    }

    /** The stored row of the day, else the default row of a day from 11 to 30, else null. */
    public NumberRow findRow(int day) {
        for(NumberRow numberRow : rows) {
            if(numberRow.day == day)
                return numberRow;
        }
        // A day outside 11 to 30 with no saved row gives null, so callers must check for it.
        if(day < 11 || day > 30)
            return null;
        // Default: tens digit, units digit, and their sum summed down to one digit.
        NumberRow defaultRow = new NumberRow();
        defaultRow.day = day;
        defaultRow.first = day / 10;
        defaultRow.second = day % 10;
        int sum = defaultRow.first + defaultRow.second;
        // Example: day 29 gives 2 and 9, whose sum 11 folds to 1+1 = 2; day 19 gives 1 and 9,
        // whose sum 10 folds to 1.
        while(sum >= 10)
            sum = sum / 10 + sum % 10;
        defaultRow.third = sum;
        return defaultRow;
    }
}
