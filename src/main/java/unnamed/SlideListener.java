/*
 * Receives a slide view's settled screen changes and its scroll position during drags.
 */
package unnamed;

import com.qihoo360.launcher.theme.ic.MySlideView2;

public interface SlideListener {

    void onSlideChanged(MySlideView2 slideView, int screen);

    void onSlideScrolled(MySlideView2 slideView, int scrollX, int width);
}
