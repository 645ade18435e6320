package net.lanrerio.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import net.lanrerio.OnecardApplication;
import net.lanrerio.R;
import net.lanrerio.activity.customer.ProfileActivity;
import net.lanrerio.activity.mall.CategoryActivity;
import net.lanrerio.activity.others.HomeActivity;
import net.lanrerio.activity.others.MoreActivity;
import net.lanrerio.activity.recharge.RechargeListActivity;
import net.lanrerio.utils.ActionBarItemOnClickListner;
import net.lanrerio.utils.CommonAsyncTask;

/**
 * Base screen that locks portrait orientation, takes the application's shared analytics tracker in
 * onCreate and reports a screen view named by screenName() on each resume. onStart and onStop feed
 * the application's activity counter, which drives the login timeout check. Setting a content view
 * inflates the layout, inserts the common action bar as its first child and installs the result as
 * the content.
 */
public abstract class CommonActivity extends Activity
{

    /**
     * Assigned in onCreate from the application's shared tracker; onResume depends on it already
     * being set.
     */
    protected Tracker mTracker;

    protected abstract String screenName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        OnecardApplication application = (OnecardApplication) getApplication();
        mTracker = application.getDefaultTracker();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i("Activity", "Setting screen name: " + screenName());
        // The name is cleared right after the hit because the tracker is shared by all screens, so
        // later hits are not tagged with this screen.
        mTracker.setScreenName(screenName());
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        mTracker.setScreenName(null);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Every start raises the application's counter; the session timeout is checked only when
        // the counter was zero.
        OnecardApplication.activityStarted(getApplicationContext());

    }

    @Override
    protected void onStop() {
        super.onStop();
        OnecardApplication.activityStopped();
    }

    public void setContentView(int layoutResID,boolean hideTitleBar)
    {
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout's root must be a ViewGroup, since the action bar is added into it.
        ViewGroup parentView = (ViewGroup) inflater.inflate(layoutResID, null);
        View actionBarView = initActionBar(inflater);
        if(hideTitleBar)
        {
            // hideTitleBar hides the whole title bar view; otherwise only the title text is filled
            // from the activity title.
            View title= actionBarView.findViewById(R.id.actionbar_title_bar);
            title.setVisibility(View.GONE);
        }else
        {
            TextView title= (TextView) actionBarView.findViewById(R.id.actionbar_title);
            title.setText(getTitle());
        }
        // Index 0 places the bar before the layout's own children; explicit params are given
        // because inflating with a null parent leaves the bar without layout params.
        parentView.addView(actionBarView,0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        super.setContentView(parentView);
    }

    @Override
    public void setContentView(int layoutResID)
    {
        // Routes the standard call through the action-bar wrapper, so subclasses calling
        // setContentView(int) always get the bar with its title shown.
        setContentView(layoutResID, false);
    }



    private View initActionBar(LayoutInflater inflater)
    {
        View actionbar = inflater.inflate(R.layout.actions_bar, null);
        // Only the home button passes FLAG_ACTIVITY_CLEAR_TOP to its listener; the other four pass
        // just the target class and this activity.
        actionbar.findViewById(R.id.actionbar_home).setOnClickListener(new ActionBarItemOnClickListner(Intent.FLAG_ACTIVITY_CLEAR_TOP,HomeActivity.class,this));
        actionbar.findViewById(R.id.actionbar_mall).setOnClickListener(new ActionBarItemOnClickListner(CategoryActivity.class,this));
        actionbar.findViewById(R.id.actionbar_others).setOnClickListener(new ActionBarItemOnClickListner(MoreActivity.class,this));
        actionbar.findViewById(R.id.actionbar_profile).setOnClickListener(new ActionBarItemOnClickListner(ProfileActivity.class,this));
        actionbar.findViewById(R.id.actionbar_recharge).setOnClickListener(new ActionBarItemOnClickListner(RechargeListActivity.class,this));
        return actionbar;
    }


    protected void showAlert(int msg)
    {
        CommonAsyncTask.showAlert(msg, this);
    }

    protected void showAlert(String msg)
    {
        CommonAsyncTask.showAlert(msg, this);
    }

}
