/*
 * Holds the activity for RulerView value callbacks; it declares no methods of its own.
 */
package app.ui.kus;

import com.valdavan.wirelesskus.MainActivity;
import com.valdavan.wirelesskus.RulerView;

public class RulerChangeListener implements RulerView.ValueChangeListener {
    public final MainActivity activity;

    public RulerChangeListener(MainActivity activity) {
        this.activity = activity;
    }
}
