package net.lanrerio.activity.others;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import net.lanrerio.R;
import net.lanrerio.activity.CommonListActivity;
import net.lanrerio.activity.customer.RegistrationActivity;
import net.lanrerio.activity.support.SupportMainActivity;

/**
 * The other option activity that is responsible to all more actions.
 */
public class MoreActivity extends CommonListActivity {

    private static final String SCREEN_NAME = "More screen";

    /**
     * @see net.lanrerio.activity.CommonListActivity#onCreate(android.os.Bundle)
     * @param savedInstanceState
     *            The state of the activity that we want to save.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.title_others);
        setContentView(R.layout.common_list);
        String[] values = getResources().getStringArray(R.array.more_array);

        MoreArrayAdapter adapter = new MoreArrayAdapter(this, values);
        setListAdapter(adapter);
    }

    @Override
    protected String screenName() {
        return SCREEN_NAME;
    }

    /**
     * Opens the option the user clicked on in the list.
     * 
     * @param l
     *            The ListView where the click happened.
     * @param v
     *            The view that was clicked within the ListView.
     * @param position
     *            The position of the view in the list.
     * @param id
     *            The row id of the item that was clicked.
     */
    @Override
    protected void onListItemClick(final ListView l, final View v,
            final int position, final long id) {
        super.onListItemClick(l, v, position, id);
        // The positions must match the order of R.array.more_array and the icon switch in getView.
        switch (position) {
        case 0:
            Intent registerIntent = new Intent(this,
                    RegistrationActivity.class);
            startActivity(registerIntent);
            break;
        case 1:
        	 Intent i = new Intent(this, ChangeLanguageActivity.class);
        	 // A result is requested so that onActivityResult can reload this screen in the new
        	 // language.
        	 this.startActivityForResult(i, 1);
            break;
        case 2:
            startActivity(new Intent(this, SupportMainActivity.class));
            break;
        case 3:
            startActivity(new Intent(this, DistributorActivity.class));
            break;
        default:
            break;
        }

    }
    /**
     * Reloads this screen when returning from the Change Language Activity
     * with a successful result.
     *  
     * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
     * @param requestCode
     *            The integer request code originally supplied to
     *            startActivityForResult(), allowing you to identify who this
     *            result came from.
     * @param resultCode
     *            The integer result code returned by the child activity through
     *            its setResult().
     * @param data
     *            An Intent, which can return result data to the caller
     *            (various data can be attached to Intent "extras").
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
    	// The request code is not checked; any RESULT_OK reloads the screen.
    	if (resultCode == RESULT_OK) {
    		// Starting a fresh instance and finishing this one makes the strings load again under
    		// the new locale.
    		Intent refresh = new Intent(this, MoreActivity.class);
    		startActivity(refresh);
    		finish();
    	}
    }
    
    /**
     * Creates the {@link ArrayAdapter} that will handle the list content.
     */
    class MoreArrayAdapter extends ArrayAdapter<String> {

        private final Activity context;

        private final String[] names;

        /**
         * The Adapter Constructor.
         * 
         * @param context
         *            The current {@link Context}
         * @param names
         *            The names of each row
         */
        public MoreArrayAdapter(final Activity context, final String[] names) {
            // The names array must keep the same order as the position cases in onListItemClick.
            super(context, R.layout.category_row, names);
            this.context = context;
            this.names = names;
        }

        /**
         * View management. This method is called when rendering the list. Here
         * we inflate a new row layout for every call and set its name, icon
         * and background according to the position.
         * 
         * @see android.widget.ArrayAdapter#getView(int,
         *      android.view.View, android.view.ViewGroup)
         * @param position
         *            The position of the current row.
         * @param convertView
         *            The View that is being recreated (because it's not
         *            visible anymore) or null if it's creating a new one.
         * @param parent
         *            The {@link ViewGroup} of this view.
         * @return the row {@link View}.
         */
        @Override
        public View getView(final int position, final View convertView,
                final ViewGroup parent) {
            // Layout inflater for each row
            View rowView = context.getLayoutInflater().inflate(
                    R.layout.category_row, null, true);
            // Text view for each row
            TextView textView = (TextView) rowView.findViewById(R.id.list_name);
            // A new row is inflated on every call and convertView is never reused, so no setting
            // carries over from an earlier row.
            ImageView imageView = (ImageView) rowView
                    .findViewById(R.id.list_icon);
            ImageView arrowImageView = (ImageView) rowView
                    .findViewById(R.id.list_pointer);
            // Reading name according to the position
            String name = names[position];
            // Setting name to the Text view
            textView.setText(name);
            // Setting the icon to the Image view
            switch (position) {
            // The first and last rows use top and bottom selector backgrounds, which assumes
            // exactly four items.
            case 0:
                imageView.setImageResource(R.drawable.register);
                rowView.setBackgroundResource(R.drawable.list_selector_top);
                break;
            case 1:
                imageView.setImageResource(R.drawable.change_lang);
                // Hides the arrow on the language row, which switches language instead of opening
                // another screen.
                arrowImageView.setVisibility(View.GONE);
                break;
            case 2:
                imageView.setImageResource(R.drawable.support);
                break;
            case 3:
                imageView.setImageResource(R.drawable.dist_locator);
                rowView.setBackgroundResource(R.drawable.list_selector_bottom);
                break;
            default:
                break;
            }
            return rowView;
        }

    }
}
