/*
 * Runs the main screen: a header, a sliding side menu filled by SideMenuListAdapter, and a content
 * frame whose fragment is chosen by switchFragment. onCreate builds the layout and menu, reads the
 * user's name, number, photo and SMS balance from SessionManager, and opens the contact list on a
 * fresh start. The left header icon and the back key walk the fragment back stack. When the stack
 * empties, sliding is enabled again and the SMS status shows. An interstitial ad starts loading in
 * onCreate and is shown as soon as it loads, but only when the session's pack id is 1.
 */
package com.lorbevo.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.Lorbevo.R;
import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.lorbevo.adapter.SideMenuListAdapter;
import com.lorbevo.bean.Contact;
import com.lorbevo.customview.CustomTextView;
import com.lorbevo.database.SessionManager;
import com.lorbevo.database.Sqllite;
import com.lorbevo.fragment.ContactListFragment;
import com.lorbevo.fragment.ContactUsFragment;
import com.lorbevo.fragment.GroupListFragment;
import com.lorbevo.fragment.PaymentInfoFragment;
import com.lorbevo.fragment.SendNewMessageFragment;
import com.lorbevo.fragment.SmsTempleteFragment;
import com.lorbevo.fragment.UserProfileFragment;
import com.lorbevo.utility.CircleBitmapTranslation;
import com.lorbevo.utility.ShowImage;
import com.lorbevo.utility.ShowUserMessage;
import com.slidemenu.interfaces.FragCommunicationInterf;
import com.slidemenu.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.slidemenu.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;

import java.util.ArrayList;

public class DashBoardActivity extends SlidingFragmentActivity implements
		FragCommunicationInterf, View.OnClickListener {
	public CustomTextView headerTitleTv;
	public ImageView left_menu_icon_iv, right_menu_icon_iv;
	public ImageView user_profile_iv;
	public SlidingMenu slidingMenu;
	/**
	 * Public and static, so it refers to the status view of the most recently created dashboard;
	 * onCreate reassigns it each time.
	 */
	public static CustomTextView smsStatusTv;

	public TextView userNameTv, userMobilenoTv;
	public ImageView userImageView;
	ListView slidingListView;
	RecyclerView side_menu_list_view;
	ArrayList<Contact> contactNameList;
	SessionManager sessionManager;
	public static final int loadCONTACTREQUEST = 100;
	/**
	 * Set by hasNavBar from the system navigation_bar_height dimension; it stays 0 if that
	 * resource is absent, and hasNavBar then reports no bar.
	 */
	int navBarHeight;
	/**
	 * Kept so that onClick and onBackPressed can reset the menu offset to the same value onCreate
	 * used.
	 */
	int screenWidth;

	/**
	 * Masks out the screen-size bits of the configuration, so LARGE and XLARGE count as tablets
	 * because their constants are above SMALL and NORMAL.
	 */
	public static boolean isTablet(Context context) {
		return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	ShowImage showImage;
	/**
	 * Created in inislizedAdMob; showInterstitial checks it for null.
	 */
	private InterstitialAd mInterstitialAd;

	/**
	 * Initialises Mobile Ads with the app id from resources, creates the interstitial with the ad
	 * unit id and starts one load; the listener decides what happens when it finishes.
	 */
	public void inislizedAdMob() {

		MobileAds.initialize(this, getString(R.string.ad_app_id));
		mInterstitialAd = new InterstitialAd(this);
		mInterstitialAd.setAdUnitId(getString(R.string.ad_unit_id));
		AdRequest adRequest = new AdRequest.Builder().build();
		mInterstitialAd.loadAd(adRequest);

		// Load results arrive later on the main thread, so attaching the listener just after
		// loadAd still catches onAdLoaded.
		mInterstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				super.onAdLoaded();
				// Shows the ad the moment it loads, over whatever screen the dashboard is on, if
				// showInterstitial's checks pass.
				showInterstitial();
			}

			@Override
			public void onAdFailedToLoad(int i) {
				super.onAdFailedToLoad(i);

			}

			@Override
			public void onAdClosed() {


			}
		});

	}

	private void showInterstitial() {
		// All three must hold: the ad exists, it has finished loading, and the pack id is exactly
		// 1; any other pack id skips the ad.
		if (mInterstitialAd != null && mInterstitialAd.isLoaded() && sessionManager.getPackId()==1) {
			mInterstitialAd.show();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// smsStatusTv is static, so it still points at this activity's view after destruction; it
		// is hidden here, unless a newer dashboard has already set it to its own view.
		if (smsStatusTv == findViewById(R.id.sms_status_tv))
			smsStatusTv.setVisibility(View.GONE);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dash_board_layout);
		inislizedAdMob();
		user_profile_iv = (ImageView) findViewById(R.id.user_profile_iv);
		smsStatusTv = (CustomTextView) findViewById(R.id.sms_status_tv);
		// On a device with a soft navigation bar, the content frame gets a bottom margin of
		// navBarHeight so it is not drawn under the bar.
		FrameLayout layout = (FrameLayout) findViewById(R.id.contant_frame);
		try {
			if (hasNavBar(this)) {
				// These are LinearLayout params, and they replace whatever params the layout file
				// gave the frame.
				LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.MATCH_PARENT);
				p.setMargins(0, 0, 0, navBarHeight);
				layout.setLayoutParams(p);
			}
		} catch (Exception e) {
			// Any exception while measuring or resizing is shown to the user in a dialog with its
			// message, and onCreate carries on.
			new ShowUserMessage().showDialg(e.getMessage(),this);
		}

		// Inflated on its own and later passed to setBehindContentView, so the side menu sits in
		// the sliding menu's back layer and not in dash_board_layout.
		LinearLayout menu_linear = (LinearLayout) LinearLayout.inflate(
				getApplicationContext(), R.layout.menu_item_layout, null);

		side_menu_list_view = (RecyclerView) menu_linear
				.findViewById(R.id.side_menu_list_view);
		LinearLayoutManager layoutManager = new LinearLayoutManager(
				DashBoardActivity.this);
		side_menu_list_view.setLayoutManager(layoutManager);
		showImage = new ShowImage(this);

		SideMenuListAdapter selectMenuOptionListAdapter = new SideMenuListAdapter(
				DashBoardActivity.this);
		side_menu_list_view.setAdapter(selectMenuOptionListAdapter);

		contactNameList = new ArrayList<Contact>();
		left_menu_icon_iv = (ImageView) findViewById(R.id.left_menu_icon_iv);
		right_menu_icon_iv = (ImageView) findViewById(R.id.right_menu_icon_iv);
		headerTitleTv = (CustomTextView) findViewById(R.id.header_title_tv);
		left_menu_icon_iv.setOnClickListener(this);
		// Must exist before the status text below is built; switchFragment, onActivityResult and
		// showInterstitial read from it too.
		sessionManager = new SessionManager(DashBoardActivity.this);
		smsStatusTv.setVisibility(View.VISIBLE);
		// The same two-line text is built again in switchFragment(0) and onActivityResult; a
		// change to its wording must be made in all three places.
		smsStatusTv.setText("Remaing Sms  "
				+ sessionManager.getTotalRemaingSms() + "\nValidity "
				+ sessionManager.getVelidity());
		setBehindContentView(menu_linear);
		slidingMenu = getSlidingMenu();
		slidingMenu.setShadowDrawable(R.drawable.shadow);
		slidingMenu.setBehindScrollScale(0.25f);
		slidingMenu.setFadeDegree(0.25f);
		slidingMenu.setSlidingEnabled(true);
		// In margin mode the menu is dragged open only from the screen edge, so swipes inside the
		// content stay with the fragments.
		slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
		userImageView = (ImageView) findViewById(R.id.user_image_view);
		userNameTv = (TextView) findViewById(R.id.user_name_tv);
		userMobilenoTv = (TextView) findViewById(R.id.user_mobileno_tv);
		userNameTv.setText(sessionManager.getUsername());
		userMobilenoTv.setText(sessionManager.getMobileNo());

		// Loads the stored profile picture and crops it to a circle; default_pro shows while it
		// loads and if the load fails.
		Glide.with(DashBoardActivity.this)
				.load(sessionManager.getUserProfilePic())
				.error(R.drawable.default_pro)
				.placeholder(R.drawable.default_pro)
				.transform(new CircleBitmapTranslation(DashBoardActivity.this))
				.into(userImageView);
		Display display = getWindowManager().getDefaultDisplay();
		screenWidth = display.getWidth();
		// The open menu leaves screenWidth / 3.2 of the content in view, cast to int: a 1080 px
		// wide display gives 337.5, stored as 337.
		slidingMenu.setBehindOffset((int) (screenWidth / 3.2));
		// The new Sqllite instance is not kept; only the work its constructor does matters here.
		new Sqllite(getApplicationContext());
		// Starts on the contact list. isFirst=true also toggles the sliding menu once. A recreated
		// activity keeps the screens its fragment manager restored.
		if (savedInstanceState == null)
			switchFragment(0,true);
	}

	/**
	 * Picks a screen by position. 0 puts the contact list in the frame, in place of any list already
	 * there, without a back-stack entry and shows the SMS status. 1, 2, 4, 5 and 6 replace the frame,
	 * push onto the back stack, lock sliding and switch the left icon to a back arrow. 3 opens
	 * PackListActivity for a result and leaves the first screen as it is. 7 and above
	 * open Contact Us. A negative position only hides the status text and the right icon.
	 */
	public void switchFragment(int fragPos, boolean isFirst) {
		// The toggle runs before the screen changes, whatever fragPos is.
		if (isFirst) {
			slidingMenu.toggle();
		}
		if (fragPos != 3) {
			right_menu_icon_iv.setVisibility(View.GONE);
			smsStatusTv.setVisibility(View.GONE);
		}
		// Rebuilds the status text from the session before showing it, so a balance changed since
		// onCreate is picked up.
		if (fragPos == 0) {
			smsStatusTv.setText("Remaing Sms  "
					+ sessionManager.getTotalRemaingSms() + "\nValidity "
					+ sessionManager.getVelidity());
			smsStatusTv.setVisibility(View.VISIBLE);


			ContactListFragment contactListFragment = new ContactListFragment();
			// Not added to the back stack, and tagged with an empty string, unlike the pushed
			// screens.
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.contant_frame, contactListFragment, "").commit();
		}
		if (fragPos == 1) {
			// Sliding stays off while a pushed screen is shown; onClick and onBackPressed turn it
			// back on once the back stack is empty.
			slidingMenu.setSlidingEnabled(false);
			left_menu_icon_iv.setBackgroundResource(R.drawable.back_arrow);
			SendNewMessageFragment sendNewMessageFragment = new SendNewMessageFragment();
			Bundle data = new Bundle();
			data.putString("tem_message", "");
			sendNewMessageFragment.setArguments(data);
			getSupportFragmentManager()
					.beginTransaction()
					.replace(R.id.contant_frame, sendNewMessageFragment,
							"contactListFragment").addToBackStack("").commit();
		}
		if (fragPos == 2) {
			slidingMenu.setSlidingEnabled(false);
			left_menu_icon_iv.setBackgroundResource(R.drawable.back_arrow);
			SmsTempleteFragment smsTempleteFragment = new SmsTempleteFragment();
			getSupportFragmentManager()
					.beginTransaction()
					.replace(R.id.contant_frame, smsTempleteFragment,
							"contactListFragment").addToBackStack("").commit();
		}
		if (fragPos == 3) {
			Intent intent=new Intent(this,PackListActivity.class);
			intent.putExtra("status",true);
			// The result comes back to onActivityResult under request code 1111.
			startActivityForResult(intent,1111);
		}
		if (fragPos == 4) {
			slidingMenu.setSlidingEnabled(false);
			left_menu_icon_iv.setBackgroundResource(R.drawable.back_arrow);
			GroupListFragment groupListFragment = new GroupListFragment();
			getSupportFragmentManager()
					.beginTransaction()
					.replace(R.id.contant_frame, groupListFragment,
							"contactListFragment").addToBackStack("").commit();
		}
		if (fragPos == 5) {
			slidingMenu.setSlidingEnabled(false);
			left_menu_icon_iv.setBackgroundResource(R.drawable.back_arrow);
			UserProfileFragment userProfileFragment = new UserProfileFragment();
			getSupportFragmentManager()
					.beginTransaction()
					.replace(R.id.contant_frame, userProfileFragment,
							"contactListFragment").addToBackStack("").commit();
		}
		if (fragPos == 6) {
			slidingMenu.setSlidingEnabled(false);
			left_menu_icon_iv.setBackgroundResource(R.drawable.back_arrow);
			PaymentInfoFragment paymentFragment = new PaymentInfoFragment();
			Bundle b = new Bundle();
			b.putBoolean("status",false);
			paymentFragment.setArguments(b);
			getSupportFragmentManager()
					.beginTransaction()
					.replace(R.id.contant_frame, paymentFragment,
							"contactListFragment").addToBackStack("").commit();
		}
		// Each position from 7 up opens Contact Us with status fragPos - 7: 7 gives 0, 8 gives 1,
		// and so on.
		if (fragPos >= 7) {
			slidingMenu.setSlidingEnabled(false);
			left_menu_icon_iv.setBackgroundResource(R.drawable.back_arrow);
			ContactUsFragment contactUsFragment = new ContactUsFragment();
			Bundle data = new Bundle();
			data.putInt("status", fragPos - 7);
			contactUsFragment.setArguments(data);
			getSupportFragmentManager()
					.beginTransaction()
					.replace(R.id.contant_frame, contactUsFragment,
							"contactListFragment").addToBackStack("").commit();
		}

	}

	/**
	 * The FragCommunicationInterf callbacks from here down to slideMenu do nothing in this
	 * activity.
	 */
	@Override
	public void restartFetchingAllData() {

	}

	@Override
	public void switchToDetailContentListner() {

	}

	@Override
	public void LeftMenuContentClickListner(String mobileno, int pos) {

	}

	@Override
	public void otherAppClick(String errorTitle, String errorMsg, String data) {

	}

	@Override
	public void slideMenu() {

	}

	@Override
	public void onClick(View v) {
		// Runs for any clicked view: with exactly one pushed screen, sliding is turned back on
		// before that last screen is popped.
		if (getSupportFragmentManager().getBackStackEntryCount() == 1) {
			slidingMenu.setSlidingEnabled(true);
			slidingMenu.setBehindOffset((int) (screenWidth / 3.2));

		}
		if (R.id.left_menu_icon_iv == v.getId()) {

			// With nothing pushed, the left icon opens or closes the menu; otherwise it acts as
			// back.
			if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
				slidingMenu.setSlidingEnabled(true);
				slidingMenu.setBehindOffset((int) (screenWidth / 3.2));
				slidingMenu.toggle();
			} else {
				// popBackStackImmediate updates the count at once, so the check below sees the
				// stack after the pop; an asynchronous pop would still report the old count.
				getSupportFragmentManager().popBackStackImmediate();
				if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
					smsStatusTv.setVisibility(View.VISIBLE);
					slidingMenu.setSlidingEnabled(true);
					slidingMenu.setBehindOffset((int) (screenWidth / 3.2));
					// The menu icon comes back only when the last pushed screen is gone, so two
					// pushed screens need two taps.
					left_menu_icon_iv.setBackgroundResource(R.drawable.nav_ico);
				}
			}
		}

	}

	@Override
	public void onBackPressed() {
		// Pops one back-stack entry if there is one; with none left, it finishes the activity.
		super.onBackPressed();
		// Hidden first, then shown again only when the stack is empty, which means the contact
		// list is showing.
		smsStatusTv.setVisibility(View.GONE);
		if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
			smsStatusTv.setVisibility(View.VISIBLE);
			slidingMenu.setSlidingEnabled(true);
			slidingMenu.setBehindOffset((int) (screenWidth / 3.2));

		}
	}

	// Compares the real display height with the usable height; a gap equal to the
	// system navigation bar height means a soft navigation bar is shown.
	@SuppressLint("NewApi")
	public boolean hasNavBar(Context context) {
		Point realSize = new Point();
		Point screenSize = new Point();
		DisplayMetrics metrics = new DisplayMetrics();
		Activity activity = (Activity) context;
		activity.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
		realSize.x = metrics.widthPixels;
		realSize.y = metrics.heightPixels;
		activity.getWindowManager().getDefaultDisplay().getSize(screenSize);
		boolean hasNavBar = false;
		// Equal heights mean nothing is reserved at the bottom, and navBarHeight is left as it
		// was.
		if (realSize.y != screenSize.y) {
			int difference = realSize.y - screenSize.y;
			Resources resources = context.getResources();
			int resourceId = resources.getIdentifier("navigation_bar_height",
					"dimen", "android");
			// getIdentifier returns 0 when the system has no such dimension, so the height is read
			// only when one exists.
			if (resourceId > 0) {
				navBarHeight = resources.getDimensionPixelSize(resourceId);
			}
			// Only an exact match counts: a real height of 1920 and a usable height of 1794 with a
			// 126 px bar gives true, and a gap of any other size gives false.
			if (navBarHeight != 0 && difference == navBarHeight) {
				hasNavBar = true;
			}

		}

		return hasNavBar;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful return from PackListActivity refreshes the text from the session; a
		// cancelled return leaves the old text.
		if(requestCode==1111&&resultCode==RESULT_OK){
			smsStatusTv.setText("Remaing Sms  "
					+ sessionManager.getTotalRemaingSms() + "\nValidity "
					+ sessionManager.getVelidity());
		}
	}
}
