/*
 * Looks up the theme preview views in ThemesActivity's layout and registers itself on the slider,
 * its container, the apply area and the remove button. Every click and slide event is forwarded
 * unchanged to the activity. It must be built after the activity's layout is set, because the
 * slide view, container, apply layout and remove button are dereferenced at once, and a missing
 * view fails with a NullPointerException. The indicator, name and info views are only looked up
 * and exposed as fields.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo360.launcher.theme.ic.MySlideView2;
import com.qihoo360.launcher.theme.ic.ScreenIndicator;
import com.qihoo360.launcher.theme.ic.ThemesActivity;

public class ThemePreviewBinder implements SlideListener, View.OnClickListener
{

	/**
	 * Both delegates are the same activity object, assigned in the constructor, so the forwarding
	 * methods never see null after construction.
	 */
	protected SlideListener slideListener = null;
	protected View.OnClickListener clickListener = null;
	public ScreenIndicator indicator = null;
	public MySlideView2 slideView;
	protected ViewGroup sliderContainer;
	protected LinearLayout applySingleLayout;
	public Button removeButton;
	public TextView nameView;
	public TextView infoView;
	
	public ThemePreviewBinder(ThemesActivity themesactivity)
	{
		super();
        slideListener = themesactivity;
        clickListener = themesactivity;
        indicator = (ScreenIndicator)themesactivity.findViewById(com.qihoo360.launcher.theme.green.R.id.theme_slider_indicator);      
		slideView = (MySlideView2)themesactivity.findViewById(com.qihoo360.launcher.theme.green.R.id.theme_image_container);
		// This object stands between the slider and the activity, and the forwarding methods below
		// pass its events on.
		slideView.setOnScrollListener(this);
		sliderContainer = (ViewGroup)themesactivity.findViewById(com.qihoo360.launcher.theme.green.R.id.theme_slider_container);
		sliderContainer.setOnClickListener(this);
        applySingleLayout = (LinearLayout)themesactivity.findViewById(com.qihoo360.launcher.theme.green.R.id.theme_apply_single);
        applySingleLayout.setOnClickListener(this);
        removeButton = (Button)themesactivity.findViewById(com.qihoo360.launcher.theme.green.R.id.theme_remove);
        removeButton.setOnClickListener(this);
        nameView = (TextView)themesactivity.findViewById(com.qihoo360.launcher.theme.green.R.id.theme_name);
        infoView = (TextView)themesactivity.findViewById(com.qihoo360.launcher.theme.green.R.id.theme_info);
	}
	
    @Override
    public void onClick(View view)
    {
        // Every registered view, whether container, apply area or remove button, arrives here, and
        // the activity tells them apart by the view passed in.
        clickListener.onClick(view);
    }

    @Override
    public void onSlideChanged(MySlideView2 myslideview2, int i)
    {
        // The slide view and positions pass through untouched.
        slideListener.onSlideChanged(myslideview2, i);
    }

    @Override
    public void onSlideScrolled(MySlideView2 myslideview2, int i, int j)
    {
        slideListener.onSlideScrolled(myslideview2, i, j);
    }

}
