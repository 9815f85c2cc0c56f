/*
 * Provides a scan controller with no image. Its layout holds only a status label set to the freeze
 * text and a count label fixed at 0/0, and it ignores control toggles and configuration changes.
 */
package app.color;

import android.app.Activity;
import android.content.res.Resources;
import android.widget.TextView;

import com.valdavan.uimage.R;

import app.ui.kus.SessionState;

public class NullEnhanceViewer extends ScanController {

    public NullEnhanceViewer(Activity activity, String name) {
        super(activity, name, false);
    }

    @Override
    public void initViews(Activity act) {
        activity = act;
        rootView = activity.getLayoutInflater().inflate(R.layout.null_viewer, null);
        statusText = (TextView) rootView.findViewById(R.id.null_live_label);
        depthText = (TextView) rootView.findViewById(R.id.null_count_label);
        Resources res = rootView.getResources();
        statusText.setText(res.getString(R.string.freeze));
        // The count is set once here, and no method shown changes it.
        depthText.setText("0/0");
    }

    @Override
    public void onControlsToggled(boolean onOff) {}

    @Override
    public void applyConfig(SessionState state) {

    }
}
