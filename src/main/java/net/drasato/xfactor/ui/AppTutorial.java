/*
 * Shows a full-screen, swipeable tutorial dialog whose pages depend on a TUTORIAL_TYPE. One shared
 * instance holds the current dialog, its pager and the last type shown. displayTutorial and
 * closeTutorial both post their work to the application handler from Configuration, so building,
 * showing and dismissing run on that handler's thread, optionally after a delay. initializeDialog
 * builds a fresh dialog with an inflated pager, a page indicator image and an adapter over
 * pre-inflated page views.
 */
package net.drasato.xfactor.ui;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.ImageView;

import net.drasato.xfactor.R;
import net.drasato.xfactor.data.Configuration;

public class AppTutorial {

    /**
     * Created lazily on the first getInstance call; every caller shares the same dialog state.
     */
    private static AppTutorial appTutorial = null;

    Dialog dialogTutorial = null;

    /**
     * Starts at NOT_SET, so the first display always counts as a change of type.
     */
    private TUTORIAL_TYPE currentType = TUTORIAL_TYPE.NOT_SET;

    ViewPager vpTutorial;

    private AppTutorial() {
    }

    public static AppTutorial getInstance() {
	if (appTutorial == null) {
	    appTutorial = new AppTutorial();
	}
	return appTutorial;
    }

    /**
     * delay is in milliseconds, as taken by Handler.postDelayed. If Configuration has no handler,
     * the call does nothing.
     */
    public void displayTutorial(final Activity activity, final TUTORIAL_TYPE type, int delay) {

	if (Configuration.getAppHandler() != null) {
	    Configuration.getAppHandler().postDelayed(new Runnable() {

		@Override
		public void run() {
		    try {
			// initializeDialog replaces dialogTutorial on every run, so each call builds and shows
			// a new dialog; one still open is dismissed first.
			try {
			    if (dialogTutorial != null && dialogTutorial.isShowing()) dialogTutorial.dismiss();
			} catch (Exception e) {
			}
			// currentType records the type being shown so the next call can compare against it.
			if (currentType != type) dialogTutorial = null;
			currentType = type;

			initializeDialog(activity, type);

			// initializeDialog can fail before it assigns a dialog. After a type change the
			// reference is then null and nothing is shown. Otherwise the new pager is reset to its
			// first page before showing.
			if (dialogTutorial != null) {
			    vpTutorial.setCurrentItem(0);
			    dialogTutorial.show();
			}
		    } catch (Exception e) {
		    }
		}
	    }, delay);
	}
    }

    /**
     * The dismissal is queued behind messages already on the handler. A displayTutorial whose
     * delay has not yet elapsed will still show its dialog afterwards.
     */
    public void closeTutorial() {
	if (Configuration.getAppHandler() != null) {
	    Configuration.getAppHandler().post(new Runnable() {
		@Override
		public void run() {
		    if (dialogTutorial != null && dialogTutorial.isShowing()) dialogTutorial.dismiss();
		}
	    });
	}
    }

    private void initializeDialog(Activity activity, TUTORIAL_TYPE type) {
	try {
	    // Views are inflated with the application context, while the dialog itself is bound to the
	    // activity passed in.
	    LayoutInflater layoutInflater = LayoutInflater.from(activity.getApplicationContext());
	    dialogTutorial = new Dialog(activity, R.style.DialogSlideAnim);
	    // Window features must be requested before content is set, which is why setContentView is
	    // called only at the end of this method.
	    dialogTutorial.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
	    dialogTutorial.getWindow().setBackgroundDrawableResource(R.color.transparent);
	    dialogTutorial.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	    View layout = layoutInflater.inflate(R.layout.dialog_tutorial, null, false);
	    vpTutorial = (ViewPager) layout.findViewById(R.id.vp);
	    final ImageView ivPage = (ImageView) layout.findViewById(R.id.ivPage);

	    // Each type shows a tail of the same page sequence: WITH_LOGIN_INFO uses pages 1 to 4,
	    // WITHOUT_LOGIN_INFO pages 2 to 4, and WITHOUT_TEAM_SELECTION_INFO pages 3 to 4. Each uses
	    // an indicator drawable set that matches its page count.
	    if (type == TUTORIAL_TYPE.WITH_LOGIN_INFO) {
		// Swaps the indicator to the drawable for the selected position; positions outside 0 to 3
		// leave it unchanged.
		vpTutorial.setOnPageChangeListener(new OnPageChangeListener() {

		    @Override
		    public void onPageSelected(int position) {
			switch (position) {
			case 0:
			    ivPage.setImageResource(R.drawable.tutorial_indicator_1_of_4);
			    break;
			case 1:
			    ivPage.setImageResource(R.drawable.tutorial_indicator_2_of_4);
			    break;
			case 2:
			    ivPage.setImageResource(R.drawable.tutorial_indicator_3_of_4);
			    break;
			case 3:
			    ivPage.setImageResource(R.drawable.tutorial_indicator_4_of_4);
			    break;

			default:
			    break;
			}
		    }

		    @Override
		    public void onPageScrolled(int arg0, float arg1, int arg2) {
		    }

		    @Override
		    public void onPageScrollStateChanged(int arg0) {
		    }
		});

		// The first indicator is set here because the pager does not report its initial page
		// through onPageSelected.
		ivPage.setImageResource(R.drawable.tutorial_indicator_1_of_4);
		ivPage.setVisibility(View.VISIBLE);
		// Pages are inflated once, and instantiateItem hands out the same instances. destroyItem
		// must therefore remove each page from the container before it can be added again.
		final View page1 = layoutInflater.inflate(R.layout.tutorial_page_1, null);
		final View page2 = layoutInflater.inflate(R.layout.tutorial_page_2, null);
		final View page3 = layoutInflater.inflate(R.layout.tutorial_page_3, null);
		final View page4 = layoutInflater.inflate(R.layout.tutorial_page_4, null);

		vpTutorial.setAdapter(new PagerAdapter() {
		    @Override
		    public Object instantiateItem(ViewGroup view, int position) {
			View imageLayout = null;
			try {
			    switch (position) {
			    case 0:
				imageLayout = page1;
				break;
			    case 1:
				imageLayout = page2;
				break;
			    case 2:
				imageLayout = page3;
				break;
			    case 3:
				imageLayout = page4;
				break;
			    }

			    // The page view itself is the key object returned to the pager, which is why
			    // isViewFromObject compares by identity.
			    view.addView(imageLayout, 0);
			} catch (Exception e) {
			}
			return imageLayout;
		    }

		    @Override
		    public int getCount() {
			return 4;
		    }

		    @Override
		    public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		    }

		    @Override
		    public boolean isViewFromObject(View view, Object object) {
			return view == object;
		    }

		    // A width of 1 makes each page fill the whole pager.
		    @Override
		    public float getPageWidth(int position) {
			return 1f;
		    }
		});
	    } else if (type == TUTORIAL_TYPE.WITHOUT_LOGIN_INFO) {
		vpTutorial.setOnPageChangeListener(new OnPageChangeListener() {

		    @Override
		    public void onPageSelected(int position) {
			switch (position) {
			case 0:
			    ivPage.setImageResource(R.drawable.tutorial_indicator_1_of_3);
			    break;
			case 1:
			    ivPage.setImageResource(R.drawable.tutorial_indicator_2_of_3);
			    break;
			case 2:
			    ivPage.setImageResource(R.drawable.tutorial_indicator_3_of_3);
			    break;

			default:
			    break;
			}
		    }

		    @Override
		    public void onPageScrolled(int arg0, float arg1, int arg2) {
		    }

		    @Override
		    public void onPageScrollStateChanged(int arg0) {
		    }
		});

		ivPage.setImageResource(R.drawable.tutorial_indicator_1_of_3);
		ivPage.setVisibility(View.VISIBLE);
		final View page1 = layoutInflater.inflate(R.layout.tutorial_page_2, null);
		final View page2 = layoutInflater.inflate(R.layout.tutorial_page_3, null);
		final View page3 = layoutInflater.inflate(R.layout.tutorial_page_4, null);

		vpTutorial.setAdapter(new PagerAdapter() {
		    @Override
		    public Object instantiateItem(ViewGroup view, int position) {
			View imageLayout = null;
			try {
			    switch (position) {
			    case 0:
				imageLayout = page1;
				break;
			    case 1:
				imageLayout = page2;
				break;
			    case 2:
				imageLayout = page3;
				break;
			    }

			    view.addView(imageLayout, 0);
			} catch (Exception e) {
			}
			return imageLayout;
		    }

		    @Override
		    public int getCount() {
			return 3;
		    }

		    @Override
		    public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		    }

		    @Override
		    public boolean isViewFromObject(View view, Object object) {
			return view == object;
		    }

		    @Override
		    public float getPageWidth(int position) {
			return 1f;
		    }
		});
	    } else if (type == TUTORIAL_TYPE.WITHOUT_TEAM_SELECTION_INFO) {

		vpTutorial.setOnPageChangeListener(new OnPageChangeListener() {

		    @Override
		    public void onPageSelected(int position) {
			switch (position) {
			case 0:
			    ivPage.setImageResource(R.drawable.tutorial_indicator_1_of_2);
			    break;
			case 1:
			    ivPage.setImageResource(R.drawable.tutorial_indicator_2_of_2);
			    break;

			default:
			    break;
			}
		    }

		    @Override
		    public void onPageScrolled(int arg0, float arg1, int arg2) {
		    }

		    @Override
		    public void onPageScrollStateChanged(int arg0) {
		    }
		});

		ivPage.setImageResource(R.drawable.tutorial_indicator_1_of_2);
		ivPage.setVisibility(View.VISIBLE);
		final View page1 = layoutInflater.inflate(R.layout.tutorial_page_3, null);
		final View page2 = layoutInflater.inflate(R.layout.tutorial_page_4, null);

		vpTutorial.setAdapter(new PagerAdapter() {
		    @Override
		    public Object instantiateItem(ViewGroup view, int position) {
			View imageLayout = null;
			try {
			    switch (position) {
			    case 0:
				imageLayout = page1;
				break;
			    case 1:
				imageLayout = page2;
				break;
			    }

			    view.addView(imageLayout, 0);
			} catch (Exception e) {
			}
			return imageLayout;
		    }

		    @Override
		    public int getCount() {
			return 2;
		    }

		    @Override
		    public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		    }

		    @Override
		    public boolean isViewFromObject(View view, Object object) {
			return view == object;
		    }

		    @Override
		    public float getPageWidth(int position) {
			return 1f;
		    }
		});
	    }

	    // For NOT_SET none of the branches run, so the dialog still gets the layout, but the pager
	    // has no adapter and the indicator keeps its layout default.
	    dialogTutorial.setContentView(layout);
	    // Cancelable, so the back key dismisses the tutorial.
	    dialogTutorial.setCancelable(true);
	} catch (Exception e) {
	}
    }

    /**
     * NOT_SET is only the initial marker; passing it to displayTutorial builds a dialog with an
     * empty pager.
     */
    public enum TUTORIAL_TYPE {
	NOT_SET, WITH_LOGIN_INFO, WITHOUT_LOGIN_INFO, WITHOUT_TEAM_SELECTION_INFO
    }
}
