package net.lanrerio.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
 * Base screen for map pages that takes the application's shared tracker in onCreate and sends a
 * screen view named by screenName() on every resume. Setting a content view inflates the layout,
 * adds the common action bar as its first child and installs the result. Its onCreate sets no
 * orientation, and it does not override onStart or onStop to report to the application's activity
 * counter.
 */
public abstract class CommonMapActivity extends Activity
{

    protected abstract String screenName();

    /**
     * Assigned in onCreate; onResume calls it directly, so it relies on onCreate having run first.
     */
    protected Tracker mTracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        OnecardApplication application = (OnecardApplication) getApplication();
        mTracker = application.getDefaultTracker();
    }

    public void setContentView(int layoutResID,boolean hideTitleBar)
    {
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout's root is cast to ViewGroup because the action bar is inserted into it.
        ViewGroup parentView = (ViewGroup) inflater.inflate(layoutResID, null);
        View actionBarView = initActionBar(inflater);
        if(hideTitleBar)
        {
            // hideTitleBar hides the whole title bar view; otherwise the title text is set from
            // the activity title.
            View title= actionBarView.findViewById(R.id.actionbar_title_bar);
            title.setVisibility(View.GONE);
        }else
        {
            TextView title= (TextView) actionBarView.findViewById(R.id.actionbar_title);
            title.setText(getTitle());
        }
        // Explicit match-parent width and wrap-content height are supplied since the bar was
        // inflated with a null parent; index 0 places it above the layout's children.
        parentView.addView(actionBarView,0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        super.setContentView(parentView);
    }

    @Override
    public void setContentView(int layoutResID)
    {
        // Overrides the standard call so any subclass using setContentView(int) gets the action
        // bar with its title.
        setContentView(layoutResID, false);
    }

    private View initActionBar(LayoutInflater inflater)
    {
        View actionbar = inflater.inflate(R.layout.actions_bar, null);
        // Only the home listener receives FLAG_ACTIVITY_CLEAR_TOP; the other four receive just the
        // target class and this activity.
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

    @Override
    protected void onResume() {
        super.onResume();
        Log.i("Activity", "Setting screen name: " + screenName());
        mTracker.setScreenName(screenName());
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        // Resets the screen name after the hit so the shared tracker does not tag later hits with
        // this screen.
        mTracker.setScreenName(null);
    }
}
