/*
 * Shows a toast offset by x and y from the top-start corner; any duration over 2000 picks
 * LENGTH_LONG, anything else LENGTH_SHORT.
 */
package killer.elfin.util;

import android.view.Gravity;
import android.widget.Toast;

import killer.elfin.Free;

public class ToastUtil {

    public static void toast(String msg, int duration, int x, int y) {
        Toast toast = Toast.makeText(Free.getContext(), msg, duration > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.TOP | Gravity.START, x, y);
        toast.show();
    }

}
