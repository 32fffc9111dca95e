/*
 * Shows a grid of dashboard buttons and launches the activity named at the tapped position. Titles
 * and target class names come from two parallel string arrays, indexed by grid position. The
 * action bar is set up either as a plain titled bar or as a themed bar with a looked-up
 * background, chosen by a flag. Lifecycle, back-press and menu events go to helper classes. The
 * grid adapter is built in onCreate, refreshed in onResume and released in onDestroy.
 */
package com.mivorio.dev510348.app502658;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

/**
 * Acts as its own grid click listener, and exposes the class-name array to code that works through
 * ClassNameProvider.
 */
public class Dashboard_000 extends SherlockActivity implements AdapterView.OnItemClickListener, ClassNameProvider {
	
	// Static variables
	private static ResourceHelper 	resourceHelper		= new ResourceHelper();
	
	// Theme settings
	int 							themeIndex			= -1;
	/**
	 * When true, onCreate gives the bar a fixed title. When false, onCreate resolves themeIndex
	 * and applies a themed background, and onStart refreshes that background each time.
	 */
	private boolean 				useSimpleActionBar 	= true;
	
	// Other settings
	private boolean 				showRootView 		= true;
	/**
	 * When false, only the common menu items are added, with no share entry.
	 */
	private boolean 				showOptionsMenu 	= true;
	
	// Runtime variables
	private ImageView 				backgroundImage;
	/**
	 * Set only when the grid view is found in onCreate, but onResume and onDestroy call it without
	 * a check.
	 */
	private DashboardAdapter 		adapter				= null;
	
	// Creation functions
	public static Intent createIntent(Context context) {
		Intent intent = new Intent(context, Dashboard_000.class);
		// If a dashboard is already in the task, the activities above it are finished and it is
		// brought to the front instead of being stacked again.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		return intent;
	}
	
	// Start of implementation of ClassNameProvider
	@Override
	public String[] getClassNamesArray(Context context) {
		Resources resources = context.getResources();
		// The order of this array defines which class each grid position opens.
		return resources.getStringArray(R.array.activity_000_classes);
	}

	/**
	 * Returns the same array by resource id, for callers that want the id rather than the strings.
	 */
	public int getClassNamesArrayResId() {
		return R.array.activity_000_classes;
	}
	// End of implementation of ClassNameProvider

	@Override
	public void onBackPressed() {
		// The helper runs before super, because super finishes the activity.
		LifecycleHelper.onBackPressed(this);
		super.onBackPressed();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    setContentView(R.layout.dashboard_000_layout);
	    // At API level 10 and below, a slide animation is applied explicitly on entry.
	    if (Build.VERSION.SDK_INT <= 10) {
	    	this.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	    }
	    
	    // Setup the actionbar
	    ActionBar actionBar = getSupportActionBar();
	    
        if (null != actionBar) {
	        if (useSimpleActionBar) {
	    		ActionBarHelper.configureDisplay(actionBar, true, false);

	    		// Set title to the app name
	    		ActionBarHelper.setTitle(actionBar, getString(R.string.app_name));
	    		
	    		// Disable home button
	    		actionBar.setHomeButtonEnabled(false);
	        } else {
	        	// -1 means the theme is not yet resolved. It is looked up once here and reused in
	        	// onStart.
	        	if (themeIndex == -1) {
	        		themeIndex = ActionBarHelper.getThemeId(this);
	        	}
	        	
	    		// Look up the button grid resource
	    		int backgroundDrawableResId = resourceHelper.getResourceId(this, "button_grid");
	    		
	        	// The background drawable is found by the name "button_grid" at runtime rather
	        	// than through a compile-time id.
	        	ActionBarHelper.setupActionBar(actionBar, false, backgroundDrawableResId);
	    		
	        	// Apply the theme to the actionbar
	    		ActionBarHelper.applyTheme(this, actionBar, themeIndex);
	    		
	        }
        }
	 
		// Get a reference to our GridView
	    GridView gridView = (GridView) findViewById(R.id.gridview);
		if (null != gridView) {
			// Force the number of columns
			Resources resources = getResources();
			if (null != resources) {
				// The column count comes from an integer resource, so it can differ between
				// resource configurations.
				gridView.setNumColumns(resources.getInteger(R.integer.dashboard_button_columns));
				String message = "columns are " + resources.getInteger(R.integer.dashboard_button_columns);
			} else {
				// Without resources, column layout is left to a GridLayoutListener that runs on
				// the next layout pass.
				gridView.getViewTreeObserver().addOnGlobalLayoutListener(new GridLayoutListener(this));
			}
			
	    	// Set the adapter
			adapter = new DashboardAdapter(this);
			gridView.setAdapter(adapter);
			
			// Set for click support
			gridView.setOnItemClickListener(this);
		}
		
		if (showRootView) {
			// Get root view and set it up
		    LinearLayout rootView = (LinearLayout) findViewById(R.id.RootView);
		    // Runs only when showRootView is set. The root LinearLayout is handed to the helper to
		    // set up.
		    LifecycleHelper.setupLayout(this, rootView);
		}
		
		// Called last, after the views, adapter and action bar are in place.
		LifecycleHelper.onCreate(this);
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		// Dialog id 0 opens the about dialog. Any other id falls through to the platform's
		// default.
		case 0:
			dialog = AboutDialogFactory.createAboutDialog(this);
			break;
		default:
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		if (showOptionsMenu) {
			// Inflated only when showOptionsMenu is set. The share item's provider gets a history
			// file name and a share intent from EmailSender.
			inflater.inflate(R.menu.dashboard_options_menu, menu);

			// Setup share button
			MenuItem shareItem = menu.findItem(R.id.share);
			if (null != shareItem) {
				ShareActionProvider shareActionProvider = (ShareActionProvider) shareItem.getActionProvider();
				if (null != shareActionProvider) {
					shareActionProvider.setShareHistoryFileName("share_history.xml");
					shareActionProvider.setShareIntent(EmailSender.createShareIntent(this));
				}
			}
		}
		
		// Common items are added whether or not the dashboard menu was inflated.
		ActionBarHelper.addCommonMenuItems(inflater, menu, false);
		
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		// Pass event to lifecycle helper
		LifecycleHelper.onDestroy(this);
		
		// Continue as normal
		super.onDestroy();
		
		// Clean up adapter
		adapter.release();
		
		// Clean up background image
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	@Override
	public void onItemClick(AdapterView parent, View v, int position, long id) {
		String message = "onListItemClick: " + position;
		String[] titles = getResources().getStringArray(R.array.activity_000_titles);
		
		String[] classNames = getResources().getStringArray(R.array.activity_000_classes);
		String title = titles[position];
        // Positions past the end of the class-names array launch nothing.
        if (position < classNames.length) {
        	ActivityLauncher.launchActivityByName(this, classNames[position], title);
        }
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		// The helper returns true when it consumed the item. Otherwise the item goes to the
		// superclass.
		return ActionBarHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		// Pass event to lifecycle helper
		LifecycleHelper.onPause(this);
		
		// Continue as normal
		super.onPause();
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
	}

	@Override
	protected void onResume() {
		// Continue as normal
		super.onResume();

		// Refresh grid adapter
		adapter.refresh(this);
		
		// Pass event to lifecycle helper
		LifecycleHelper.onResume(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		
		// Only the themed bar needs its background refreshed. The simple bar keeps what onCreate
		// set.
		if (!useSimpleActionBar) {
			// Refresh action bar background
			ActionBarHelper.updateActionBar(getSupportActionBar(), themeIndex);
		}
		
		// Pass event to lifecycle helper
		LifecycleHelper.onStart(this);
	}

	@Override
	protected void onStop() {
		// super runs before the helper here, the opposite of onPause and onDestroy.
		super.onStop();
		
		// Pass event to lifecycle helper
		LifecycleHelper.onStop(this);
	}
}
