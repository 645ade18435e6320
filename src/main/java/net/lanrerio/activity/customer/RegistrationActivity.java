package net.lanrerio.activity.customer;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.lanrerio.R;
import net.lanrerio.activity.CommonActivity;
import net.lanrerio.enumeration.LanguageEnum;
import net.lanrerio.enumeration.OnecardErrorEnum;
import net.lanrerio.utils.CommonAsyncTask;
import net.lanrerio.utils.DateUtils;

/**
 * Defines Registration Activity
 */
public class RegistrationActivity extends CommonActivity {

    /**
     * Local part allows letters, digits, dot, underscore and hyphen; the domain must be letters
     * only, in either case, so an address with a digit domain is rejected.
     */
    private static final String EMAIL_PATTERN = "[a-zA-Z0-9._-]+@[a-zA-Z]+\\.+[a-zA-Z]+";
    /**
     * At least 8 characters with one digit, one lowercase and one uppercase letter, and no
     * whitespace anywhere in the string.
     */
    private static final String PASSWORD_PATTERN = "^(?=.*[0-9])(?=.*[a-z])(?=.*[A-Z])(?=\\S+$).{8,}$";
    /**
     * Matched against phone code plus number: two leading zeros, a non-zero digit, then 7 to 12
     * digits, so 10 to 15 digits in all. Example: "00966" + "501234567" gives 14 digits and
     * matches.
     */
    private static final String MOBILE_NUMBER_PATTERN = "^([0]{2}[1-9]{1}[0-9]{7,12})$";
    /**
     * Placeholder row put first in the country and city lists; position 0 in a spinner means
     * nothing has been chosen yet.
     */
    Map<String, String> initData = new HashMap<String, String>();
    private static final String SCREEN_NAME = "Registration Screen";
    private EditText fullNameET;
    private EditText emailET;
    private EditText passwordET;
    private EditText confirmPasswordET;
    private EditText mobileNumberET;
    private EditText phoneCodeET;
    private EditText postalCodeET;
    private Spinner birthCountrySpinner;
    private Spinner birthCitySpinner;
    private Spinner preferredCurrencySpinner;
    private CheckBox receiveNewsLetterCB;
    private RadioGroup genderRG;
    private String genderID;
    private TextView genderLabel;

    private String selectedCountryId;
    private String selectedCityId;
    private String selectedSystemCountryId;

    private Button register;
    private DatePicker dpResult;
    private static final String CITIES_URL = "iphone/apiCitiesList.html";
    private static final String COUNTRIES_URL = "iphone/apiCountriesList.html";
    private static final String CURRENCIES_URL = "iphone/apiCurrenciesList.html";
    private static final String REGISTER_URL = "iphone/apiCustomerRegister.html";


    private List<Map<String, String>> errors;
    TextView birthDateMessage;
    private List<Map<String, String>> countries = new ArrayList<Map<String, String>>();

    @Override
    protected String screenName() {
        return SCREEN_NAME;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.register_title);
        setContentView(R.layout.register);
        // Must run before the country list loads, because fillCountriesSpinner copies initData as
        // the first row.
        fillSpinnersInitData();
        getCountriesList();
        // Looks up phoneCodeET and the spinners that the selection listeners and fill methods use.
        addEventListeners();
        // Creates dpResult and birthDateMessage, which isValidBirthDate needs before the form can
        // be submitted.
        prepareDatePicker();
    }

    private void fillSpinnersInitData() {
        initData.put("id", getString(R.string.common_select_id));
        initData.put("name", getString(R.string.common_select));
    }

    /**
     * Inits the spinners interaction.
     */
    private void addEventListeners() {
        birthCountrySpinner = (Spinner) findViewById(R.id.register_country_spinner);
        birthCountrySpinner.setOnItemSelectedListener(new OnCountrySelectedListener());
        birthCitySpinner = (Spinner) findViewById(R.id.register_city_spinner);
        birthCitySpinner.setOnItemSelectedListener(new OnCitySelectedListener());
        preferredCurrencySpinner = (Spinner) findViewById(R.id.register_preferred_currency_spinner);
        preferredCurrencySpinner.setOnItemSelectedListener(new OnCurrencySelectedListener());

        phoneCodeET = (EditText) findViewById(R.id.register_mobile_code);

        register = (Button) findViewById(R.id.register_submit);
        register.setOnClickListener(new RegisterOnClickListener());
        genderRG = (RadioGroup) findViewById(R.id.gender_radio);
        genderRG.setOnCheckedChangeListener(new OnGenderRadioChangeListener());
        genderLabel = (TextView) findViewById(R.id.register_gender_label);

    }

    private class OnCurrencySelectedListener implements AdapterView.OnItemSelectedListener {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            @SuppressWarnings("unchecked")
            Map<Object, Object> item = (Map<Object, Object>) parent.getItemAtPosition(position);
            // The chosen currency row's id is sent as systemCountryId; the placeholder row also
            // lands here.
            selectedSystemCountryId = item.get("id").toString();

        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {

        }
    }

    /**
     * The listener for handling countries selection change action.
     */
    private class OnCountrySelectedListener implements AdapterView.OnItemSelectedListener {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            @SuppressWarnings("unchecked")
            Map<Object, Object> item = (Map<Object, Object>) parent.getItemAtPosition(position);
            // Runs for the placeholder row as well, so the city and currency lists are requested
            // with the placeholder id too.
            selectedCountryId = item.get("id").toString();
            // Each country change starts two independent requests; the city and currency spinners
            // are rebuilt when each one finishes, in whatever order they arrive.
            getCitiesList(selectedCountryId);
            getCurrenciesList(selectedCountryId);
            // Only rows that carry a dialling code overwrite the phone code field; otherwise the
            // previous code stays.
            if (item.get("code") != null) {
                phoneCodeET.setText(item.get("code").toString());
            }

        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {

        }
    }

    /**
     * The listener for handling cities selection change action.
     */
    private class OnCitySelectedListener implements AdapterView.OnItemSelectedListener {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            @SuppressWarnings("unchecked")
            Map<Object, Object> item = (Map<Object, Object>) parent.getItemAtPosition(position);
            selectedCityId = item.get("id").toString();

        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {
        }
    }

    private class OnGenderRadioChangeListener implements RadioGroup.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
            // Clears the "required" error that fieldsAreValid may have put on the gender label.
            genderLabel.setError(null);
            if (checkedId == R.id.register_radio_male) {
                // Gender ids are sent as they are in the gender_id request parameter.
                genderID = "329";
            } else if (checkedId == R.id.register_radio_female) {
                genderID = "330";
            }

        }

    }


    /**
     * Calls AsyncTask to load countries form server.
     */
    private void getCountriesList() {
        // Shows a progress dialog, unlike the city and currency loads.
        new LoadCountriesAsyncTask(RegistrationActivity.this, COUNTRIES_URL, false, true, "country", null, null).execute(
                null, null, null);
    }

    /**
     * Calls AsyncTask to load cities form server.
     *
     * @param countryId the id of the selected country
     */
    private void getCitiesList(String countryId) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("countryId", countryId);
        new LoadCitiesAsyncTask(RegistrationActivity.this, CITIES_URL, false, false, "city", params, null)
                .execute(null, null, null);

    }

    /**
     * Calls AsyncTask to load currencies form server.
     *
     * @param countryId the id of the selected country
     */
    private void getCurrenciesList(String countryId) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("countryId", countryId);
        new LoadCurrenciesAsyncTask(RegistrationActivity.this, CURRENCIES_URL, false, false, "currency", params, null)
                .execute(null, null, null);

    }

    /**
     * Loads the countries list in the spinner.
     *
     * @param tags list to be loaded in the spinner
     */
    private void fillCountriesSpinner(List<Map<String, String>> tags) {
        // The placeholder is added on every call and countries is never cleared, so a second load
        // would append a second copy of the list.
        countries.add(initData);
        countries.addAll(tags);
        SimpleAdapter spinnerAdapter = new SimpleAdapter(this, countries, R.layout.spinner_item, new String[]{"name"},
                new int[]{android.R.id.text1});
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        birthCountrySpinner.setAdapter(spinnerAdapter);
    }

    /**
     * Loads the cities list in the spinner.
     */
    private void fillCitiesSpinner() {
        // Fewer than two rows means only the placeholder is present, so the spinner is made
        // non-clickable.
        if (cities != null && !cities.isEmpty() && cities.size() > 1) {
            birthCitySpinner.setClickable(true);
        } else {
            birthCitySpinner.setClickable(false);
        }
        SimpleAdapter spinnerAdapter = new SimpleAdapter(this, cities, R.layout.spinner_item, new String[]{"name"},
                new int[]{android.R.id.text1});
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        birthCitySpinner.setAdapter(spinnerAdapter);
    }

    /**
     * Loads the currencies list in the spinner.
     *
     * @param propertyName the map key whose value is shown for each currency
     */
    private void fillPreferredCurrenciesSpinner(String[] propertyName) {
        // The currency maps are shown through a language-specific key (nameEn or nameAr), chosen
        // in LoadCurrenciesAsyncTask.
        SimpleAdapter spinnerAdapter = new SimpleAdapter(this, currencies, R.layout.spinner_item, propertyName,
                new int[]{android.R.id.text1});
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        preferredCurrencySpinner.setAdapter(spinnerAdapter);
    }

    private List<Map<String, String>> cities;
    private List<Map<String, String>> currencies;

    /**
     * @see net.lanrerio.utils.CommonAsyncTask
     */
    private class LoadCountriesAsyncTask extends CommonAsyncTask {

        /**
         * Create a CommonAsyncTask instance.
         *
         * @param myContext          the parent activity as a context
         * @param url               the url link to call
         * @param isLoginActivity   boolean flag to indicate that this activity is active
         * @param showProgressDialog boolean flag to indicate whether to show the progress dialog when the
         *                          AsyncTask is executed or not
         * @param tagToExtract      the xml tag to extract from the response XML
         * @param requestParams     the request params to send in the request
         * @param loginIntent       login intent...needed to start login activity after invalid session - may be null if the session
         *                          should not be checked
         */
        public LoadCountriesAsyncTask(Activity myContext, String url, boolean isLoginActivity,
                                      boolean showProgressDialog, String tagToExtract, Map<String, String> requestParams, Intent loginIntent) {

            super(myContext, url, isLoginActivity, showProgressDialog, tagToExtract, requestParams, loginIntent);
        }

        @Override
        protected void doAfterRequestResult() {
            if (getError() == null) {
                // On error the country spinner is left without an adapter.
                fillCountriesSpinner(getTags());
            }
        }
    }


    private class LoadCitiesAsyncTask extends CommonAsyncTask {

        /**
         * Create a CommonAsyncTask instance.
         *
         * @param myContext          the parent activity as a context
         * @param url               the url link to call
         * @param isLoginActivity   boolean flag to indicate that this activity is active
         * @param showProgressDialog boolean flag to indicate whether to show the progress dialog when the
         *                          AsyncTask is executed or not
         * @param tagToExtract      the xml tag to extract from the response XML
         * @param requestParams     the request params to send in the request
         * @param loginIntent       login intent...needed to start login activity after invalid session - may be null if the session
         *                          should not be checked
         */
        public LoadCitiesAsyncTask(Activity myContext, String url, boolean isLoginActivity, boolean showProgressDialog,
                                   String tagToExtract, Map<String, String> requestParams, Intent loginIntent) {

            super(myContext, url, isLoginActivity, showProgressDialog, tagToExtract, requestParams, loginIntent);
        }

        @Override
        protected void doAfterRequestResult() {
            // Replaced on every response; on error cities stays an empty list and the spinner
            // keeps its previous adapter.
            cities = new ArrayList<Map<String, String>>();
            if (getError() == null) {
                cities.add(initData);
                cities.addAll(getTags());
                fillCitiesSpinner();
            }
        }
    }

    private class LoadCurrenciesAsyncTask extends CommonAsyncTask {

        /**
         * Create a CommonAsyncTask instance.
         *
         * @param myContext          the parent activity as a context
         * @param url               the url link to call
         * @param isLoginActivity   boolean flag to indicate that this activity is active
         * @param showProgressDialog boolean flag to indicate whether to show the progress dialog when the
         *                          AsyncTask is executed or not
         * @param tagToExtract      the xml tag to extract from the response XML
         * @param requestParams     the request params to send in the request
         * @param loginIntent       login intent...needed to start login activity after invalid session - may be null if the session
         *                          should not be checked
         */
        public LoadCurrenciesAsyncTask(Activity myContext, String url, boolean isLoginActivity,
                                       boolean showProgressDialog, String tagToExtract, Map<String, String> requestParams, Intent loginIntent) {

            super(myContext, url, isLoginActivity, showProgressDialog, tagToExtract, requestParams, loginIntent);
        }

        @Override
        protected void doAfterRequestResult() {
            currencies = new ArrayList<Map<String, String>>();
            // A separate placeholder from the field initData, keyed by the display-language
            // property so the "select" text shows in the spinner.
            Map<String, String> initData = new HashMap<String, String>();
            if (getError() == null) {
                Configuration config = getBaseContext().getResources().getConfiguration();
                String[] propertyName;
                // Any locale other than English falls through to the Arabic names.
                if (config.locale.getLanguage().equals(LanguageEnum.ENGLISH.getCode())) {
                    propertyName = new String[]{"nameEn"};
                    initData.put("id", getString(R.string.common_select_id));
                    initData.put("nameEn", getString(R.string.common_select));
                } else {
                    propertyName = new String[]{"nameAr"};
                    initData.put("id", getString(R.string.common_select_id));
                    initData.put("nameAr", getString(R.string.common_select));
                }

                currencies.add(initData);
                currencies.addAll(getTags());
                fillPreferredCurrenciesSpinner(propertyName);
            }
        }
    }

    private class RegisterOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // Views are looked up again on each click so the validators see the current fields.
            setFormFields();
            if (fieldsAreValid()) {
                register();
            }
        }
    }

    /**
     * Sets the views in the form as class fields
     */
    private void setFormFields() {
        fullNameET = (EditText) findViewById(R.id.register_full_name);
        emailET = (EditText) findViewById(R.id.register_email);
        passwordET = (EditText) findViewById(R.id.register_password);
        confirmPasswordET = (EditText) findViewById(R.id.register_confirm_password);
        birthCountrySpinner = (Spinner) findViewById(R.id.register_country_spinner);
        birthCitySpinner = (Spinner) findViewById(R.id.register_city_spinner);
        mobileNumberET = (EditText) findViewById(R.id.register_mobile_number);
        preferredCurrencySpinner = (Spinner) findViewById(R.id.register_preferred_currency_spinner);
        postalCodeET = (EditText) findViewById(R.id.register_postal_code);
        receiveNewsLetterCB = (CheckBox) findViewById(R.id.register_receive_news_letter);
    }

    /**
     * Checks if the form field values are valid or not.
     *
     * @return true if all fields are valid, false otherwise
     */
    private boolean fieldsAreValid() {
        // Every check runs, even after one fails, so all invalid fields get their error marks at
        // once.
        boolean isValid = true;

        if (!isValidMobileNumber())
            isValid = false;

        if (!isValidPassword())
            isValid = false;

        if (!isValidEmail())
            isValid = false;

        if (!isValidBirthDate())
            isValid = false;


        if (fullNameET.getText().toString().equals("")) {
            fullNameET.setError(getResources().getString(R.string.register_edit_text_required));
            isValid = false;
        }

        // Position 0 is the placeholder row, so the country is required. The selected view must be
        // a TextView for setError to work.
        if("0".equals(birthCountrySpinner.getSelectedItemPosition()+"")){
            ((TextView)birthCountrySpinner.getSelectedView()).setError(getResources().getString(R.string.register_edit_text_required));
            isValid = false;
        }
        if (postalCodeET.getText().toString().equals("")) {
            postalCodeET.setError(getResources().getString(R.string.register_edit_text_required));
            isValid = false;
        }


        if (genderID == null || genderID.toString().isEmpty()) {
            TextView gender = (TextView)this.findViewById(R.id.register_gender_label);
            gender.setError(getResources().getString(R.string.register_edit_text_required));
            isValid = false;
        }

        // Position 0 is the currency placeholder, so a currency is required.
        if("0".equals(preferredCurrencySpinner.getSelectedItemPosition()+"")){
            ((TextView)preferredCurrencySpinner.getSelectedView()).setError(getResources().getString(R.string.register_edit_text_required));
            isValid = false;
        }

        return isValid;
    }

    /**
     * Checks if the selected birth date is in the range or not.
     *
     * @return true if the date is valid, false otherwise
     */
    private boolean isValidBirthDate() {
        boolean isValid = true;
        // A valid birth date is at least 8 and at most 90 years before today, with both ends
        // included.
        Calendar eightYears = Calendar.getInstance();
        eightYears.add(Calendar.YEAR, -8);
        // 8 years range for registering onecard. Calendar.YEAR, -8

        Calendar ninetyYears = Calendar.getInstance();
        ninetyYears.add(Calendar.YEAR, -90);

        Calendar selectedDate = Calendar.getInstance();
        selectedDate.setTime(DateUtils.getDateFromDatePicker(dpResult));
        if (selectedDate.after(eightYears)) {
            birthDateMessage.setVisibility(View.VISIBLE);
            isValid = false;
        } else if (selectedDate.before(ninetyYears)) {
            birthDateMessage.setVisibility(View.VISIBLE);
            isValid = false;
        } else {
            birthDateMessage.setVisibility(View.INVISIBLE);
        }

        return isValid;
    }

    /**
     * Checks if the email address is valid or not.
     *
     * @return true if the email address is valid, false otherwise
     */
    private boolean isValidEmail() {
        boolean isValid = true;
        // Empty or missing text is reported as required rather than as a bad pattern.
        if (emailET != null && emailET.getText() != null && !emailET.getText().toString().isEmpty()) {
            if (!emailET.getText().toString().matches(EMAIL_PATTERN)) {
                emailET.setError(getResources().getString(R.string.register_invalid_email_pattern));
                isValid = false;
            }
        } else {
            emailET.setError(getResources().getString(R.string.register_edit_text_required));
            isValid = false;
        }
        return isValid;
    }

    /**
     * Removes the spaces from the mobile Number field
     *
     * @return false if the whole mobile number doesn't match allowed pattern, true otherwise
     */
    private boolean isValidMobileNumber() {
        boolean isValid = true;
        if (mobileNumberET != null && mobileNumberET.getText() != null) {
            // Spaces are removed and written back into the field, so the stored number and the
            // request use the stripped value.
            mobileNumberET.setText(mobileNumberET.getText().toString().replaceAll(" ", ""));
        }
        if (mobileNumberET != null && mobileNumberET.getText() != null && !mobileNumberET.getText().toString().isEmpty()) {
            // For code 0020, a number starting with 0 must make exactly 15 characters together
            // with the code. Example: "0020" + "01012345678" = 15. Numbers not starting with 0 are
            // not checked here.
            if (phoneCodeET.getText().toString().equals("0020")) {
                if (mobileNumberET.getText().toString().startsWith("0")) {
                    // Invalid mobile number for Egyptians
                    if (phoneCodeET.getText().toString().concat(mobileNumberET.getText().toString()).trim().length() != 15) {
                        mobileNumberET.setError(getResources().getString(R.string.register_invalid_mobileNumber));
                        isValid = false;
                    }
                }
            } else {
                if (!(phoneCodeET.getText().toString().concat(mobileNumberET.getText().toString()).trim()
                        .matches(MOBILE_NUMBER_PATTERN))) {
                    mobileNumberET.setError(getResources().getString(R.string.register_invalid_mobileNumber));
                    isValid = false;
                }
            }
        } else {
            mobileNumberET.setError(getResources().getString(R.string.register_edit_text_required));
            isValid = false;
        }
        return isValid;
    }


    /**
     * Checks if the password is valid or not
     */
    private boolean isValidPassword() {
        boolean isValid = true;
        if (passwordET != null && passwordET.getText() != null && !passwordET.getText().toString().isEmpty()) {
            if (!passwordET.getText().toString().matches(PASSWORD_PATTERN)) {
                passwordET.setError(getResources().getString(R.string.register_invalid_password_pattern));
                isValid = false;
            }
        } else {
            passwordET.setError(getResources().getString(R.string.register_edit_text_required));
            isValid = false;
        }
        if (confirmPasswordET != null && confirmPasswordET.getText() != null
                && !confirmPasswordET.getText().toString().isEmpty()) {
            // Compared only when both fields are filled; an empty confirmation is reported as
            // required.
            if (!confirmPasswordET.getText().toString().equals(passwordET.getText().toString())) {
                confirmPasswordET.setError(getResources().getString(R.string.register_invalid_confirm_password));
                isValid = false;
            }
        } else {
            confirmPasswordET.setError(getResources().getString(R.string.register_edit_text_required));
            isValid = false;
        }
        return isValid;
    }

    /**
     * Calls AsyncTask to register new customer.
     */
    private void register() {
        // The server reports failures as "error" tags; an empty list means success.
        new RegisterAsyncTask(RegistrationActivity.this, REGISTER_URL, false, true, "error", fillCustomerParam(), null)
                .execute();
    }

    /**
     * Creates map of the params user has entered to be sent to the server.
     *
     * @return the param map
     */
    private Map<String, String> fillCustomerParam() {
        Map<String, String> param = new HashMap<String, String>();

        param.put("fullName", fullNameET.getText().toString());
        param.put("email", emailET.getText().toString());
        param.put("password", passwordET.getText().toString());
        param.put("confirmPassword", confirmPasswordET.getText().toString());
        param.put("country_id", selectedCountryId);
        // The placeholder or a missing selection leaves city_id out of the request.
        if (selectedCityId != null && !selectedCityId.equals("0")) {
            param.put("city_id", selectedCityId);
        }
        param.put("mobileNumber", mobileNumberET.getText().toString());
        param.put("phoneCode", phoneCodeET.getText().toString());
        param.put("systemCountryId", selectedSystemCountryId);
        // Birth date is sent as dd/MM/yyyy.
        param.put("birthDate", DateUtils.getDateFromDateStringPicker(dpResult, "dd/MM/yyyy"));
        param.put("gender_id", genderID);
        param.put("receiveNewsLetter", String.valueOf(receiveNewsLetterCB.isChecked()));
        param.put("poCode", postalCodeET.getText().toString());
        return param;
    }

    /**
     * AsyncTask that registers a new customer.
     */
    private class RegisterAsyncTask extends CommonAsyncTask {

        /**
         * Create a CommonAsyncTask instance.
         *
         * @param myContext          the parent activity as a context
         * @param url               the url link to call
         * @param isLoginActivity   boolean flag to indicate that this activity is active
         * @param showProgressDialog boolean flag to indicate whether to show the progress dialog when the
         *                          AsyncTask is executed or not
         * @param tagToExtract      the xml tag to extract from the response XML
         * @param requestParams     the request params to send in the request
         * @param loginIntent       login intent...needed to start login activity after invalid session - may be null if the session
         *                          should not be checked
         */

        public RegisterAsyncTask(Activity myContext, String url, boolean isLoginActivity, boolean showProgressDialog,
                                 String tagToExtract, Map<String, String> requestParams, Intent loginIntent) {

            super(myContext, url, isLoginActivity, showProgressDialog, tagToExtract, requestParams, loginIntent);

        }

        @Override
        protected void doAfterRequestResult() {
            // An empty tag list means registration succeeded; no list means the request failed.
            // Any entry is matched by value against the known error codes to mark the matching field.
            errors = getTags();

            if (errors == null) {
                showAlert(R.string.miscellaneous_error_unknown);
            } else if (errors.size() > 0) {
                for (Map<String, String> map : errors) {

                    for (Map.Entry<String, String> entry : map.entrySet()) {
                        // A duplicate email and a mobile error can both be marked from the same
                        // response.
                        if (entry.getValue().equals(OnecardErrorEnum.REGISTRATION_EMAIL_ALREADY_EXISTS.toString())) {
                            emailET.setError(getResources().getString(R.string.register_invalid_email_duplicated));
                        }
                        if (entry.getValue().equals(OnecardErrorEnum.REGISTRATION_MOBILE_NUMBER_ALREADY_EXISTS.toString())) {
                            mobileNumberET.setError(getResources().getString(R.string.register_invalid_mobileNumber_duplicated));
                        } else if (entry.getValue().equals(OnecardErrorEnum.REGISTRATION_MOBILE_NUMBER_BLACK_LISTED.toString())
                                || entry.getValue().equals(OnecardErrorEnum.REGISTRATION_INVALID_MOBILE_NUMBER_EGY.toString())
                                || entry.getValue().equals(OnecardErrorEnum.REGISTRATION_INVALID_MOBILE_NUMBER.toString())
                                || entry.getValue().equals(OnecardErrorEnum.REGISTRATION_INVALID_MOBILE_NUMBER_PATTERN.toString())

                                ) {
                            mobileNumberET.setError(getResources().getString(R.string.register_invalid_mobileNumber));
                        }

                    }

                }

            } else {
                // Leaves this activity on the back stack under the success screen.
                Intent registrationDoneIntent = new Intent(RegistrationActivity.this,RegistrationSuccessActivity.class);
                startActivity(registrationDoneIntent);

            }

        }
    }


    private void prepareDatePicker() {
        // The picker is created in code and added to dateLayout instead of being declared in the
        // layout file.
        dpResult = new DatePicker(this);
        LinearLayout layout = (LinearLayout) findViewById(R.id.dateLayout);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER;
        dpResult.setLayoutParams(lp);
        layout.addView(dpResult);

        birthDateMessage = (TextView) findViewById(R.id.birthDateErrorMessage);
        // INVISIBLE keeps the message's space in the layout, so the form does not shift when the
        // error appears.
        birthDateMessage.setVisibility(View.INVISIBLE);
    }

}
