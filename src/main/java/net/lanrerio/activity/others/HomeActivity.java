/*
 * Shows the latest news headline on the home screen. onCreate sets the layout and starts a
 * HomeAsyncTask for the news item. When the request returns, its callback hides the progress bar
 * and, if a news entry came back, shows its header and makes it open the full story through an
 * ACTION_VIEW intent.
 */
package net.lanrerio.activity.others;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.Map;

import net.lanrerio.OnecardApplication;
import net.lanrerio.R;
import net.lanrerio.activity.CommonActivity;
import net.lanrerio.utils.CommonAsyncTask;

/**
 * The home screen, which loads and shows the latest news item.
 */
public class HomeActivity extends CommonActivity {

    private static final String SCREEN_NAME = "Home screen";

    /**
     * @see net.lanrerio.activity.CommonActivity#onCreate(android.os.Bundle)
     * @param savedInstanceState
     *            The state of the activity that we want to save.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home, true);
        // No request parameters and no progress dialog; the layout's own progress bar marks the
        // load until the callback hides it.
        new HomeAsyncTask(this, "iphone/apiNewsItem.html", false, false, "newsItem",
                null, null).execute(null, null, null);
    }

    @Override
    protected String screenName() {
        return SCREEN_NAME;
    }

    /**
     * Defines the AsyncTasks to get the news from the server.
     * <p/>
     */
    private class HomeAsyncTask extends CommonAsyncTask {
        public HomeAsyncTask(Activity activity, String url,
                             boolean isLoginActivity, boolean showProgressDialog,
                             String tagToExtract, Map<String, String> requestParams,
                             Intent loginIntent) {
            super(activity, url, isLoginActivity, showProgressDialog,
                    tagToExtract, requestParams, loginIntent);
        }

        /**
         * @see net.lanrerio.utils.CommonAsyncTask#doAfterRequestResult()
         */
        @Override
        protected void doAfterRequestResult() {
            TextView newsTextView = (TextView) HomeActivity.this.findViewById(R.id.news);
            ProgressBar progressBar = (ProgressBar) HomeActivity.this.findViewById(R.id.progressBar);
            Map<String, String> newsData = getFirstTag();
            // Hidden whether or not a news item came back, so with no item the text view keeps its
            // layout state and gets no click handler.
            progressBar.setVisibility(View.GONE);
            if (newsData != null) {
                String news = newsData.get("header");
                final String id = newsData.get("id");
                // The link joins the base URL, the item id and APP_LANGUAGE as text, e.g. id "42"
                // gives .../customer/customerNews.html?callerType=1&newsId=42&siteLanguage=
                // followed by the language's string form; the id is inserted as received, without
                // encoding.
                final String newsUrl = OnecardApplication.ONECARD_URL
                        + "/customer/customerNews.html?callerType=1&newsId=" + id + "&siteLanguage=" +
                        OnecardApplication.APP_LANGUAGE;
                newsTextView.setText(news);
                newsTextView.setVisibility(View.VISIBLE);
                newsTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // ACTION_VIEW with the built URI lets the system choose an app to open the
                        // story outside this activity.
                        Intent newsIntent = new Intent(android.content.Intent.ACTION_VIEW,
                                Uri.parse(newsUrl));
                        HomeActivity.this.startActivity(newsIntent);
                    }
                });
            }
        }
    }

}
