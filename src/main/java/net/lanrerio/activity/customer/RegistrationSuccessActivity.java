/*
 * Shows the registration success screen, with its own title and layout; RegistrationActivity opens
 * it once the register request comes back with an empty error list.
 */
package net.lanrerio.activity.customer;

import android.os.Bundle;

import net.lanrerio.R;
import net.lanrerio.activity.CommonActivity;

public class RegistrationSuccessActivity extends CommonActivity {

	private static final String SCREEN_NAME = "Registration Success";

	@Override
	protected String screenName() {
		return SCREEN_NAME;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setTitle(R.string.register_success_title);
		setContentView(R.layout.registration_success);
		
	}
}
