package a.b.k;

import android.content.Context;
import android.widget.Toast;

public class r {

    public static void b(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
