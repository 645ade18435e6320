package net.lanrerio.activity;

import android.app.ListActivity;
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
 * List-based counterpart of the common base screen: it locks portrait orientation, reports a
 * screen view named by screenName() through the application's shared tracker on each resume, and
 * reports start and stop to the application's activity counter used for the login timeout. Content
 * views are wrapped so the common action bar sits above the subclass layout.
 */
public abstract class CommonListActivity extends ListActivity {

    protected abstract String screenName();

    /**
     * Set in onCreate from the application's tracker; onResume uses it without a null check.
     */
    protected Tracker mTracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        OnecardApplication application = (OnecardApplication) getApplication();
        mTracker = application.getDefaultTracker();
    }


    public void setContentView(int layoutResID,boolean hideTitleBar)
    {
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The inflated root is cast to ViewGroup, so the layout must have a container at its root
        // to receive the action bar.
        ViewGroup parentView = (ViewGroup) inflater.inflate(layoutResID, null);
        View actionBarView = initActionBar(inflater);
        if(hideTitleBar)
        {
            View title= actionBarView.findViewById(R.id.actionbar_title_bar);
            // With hideTitleBar the whole title bar is hidden; otherwise the title text is taken
            // from the activity's title.
            title.setVisibility(View.GONE);
        }else
        {
            TextView title= (TextView) actionBarView.findViewById(R.id.actionbar_title);
            title.setText(getTitle());
        }


        // The explicit width and height params are needed because the bar was inflated with a null
        // parent and carries none of its own; index 0 puts it first.
        parentView.addView(actionBarView, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // ListActivity looks up a ListView with the id android.R.id.list in the content, so the
        // given layout must contain one.
        super.setContentView(parentView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i("Activity", "Setting screen name: " + screenName());
        mTracker.setScreenName(screenName());
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        // Clearing the name after sending keeps later hits on the shared tracker from carrying
        // this screen's name.
        mTracker.setScreenName(null);
    }

    @Override
    public void setContentView(int layoutResID)
    {
        // Sends the plain call through the wrapper with the title shown, so every list subclass
        // gets the action bar.
        setContentView(layoutResID, false);
    }

    private View initActionBar(LayoutInflater inflater)
    {
        View actionbar = inflater.inflate(R.layout.actions_bar, null);
        // Home is the only button given FLAG_ACTIVITY_CLEAR_TOP; the rest pass only their target
        // activity class.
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
    protected void onStart() {
        super.onStart();
        // Each start raises the application's counter; the timeout logout check happens only when
        // it was zero.
        OnecardApplication.activityStarted(getApplicationContext());
    }

    @Override
    protected void onStop() {
        super.onStop();
        OnecardApplication.activityStopped();
    }
}
