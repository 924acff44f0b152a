package unnamed;

import android.content.DialogInterface;
import android.view.KeyEvent;

// Swallows the search key, so it neither dismisses nor covers the dialog
class ProgressKeyListener implements DialogInterface.OnKeyListener {

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        return keyCode == KeyEvent.KEYCODE_SEARCH;
    }
}
