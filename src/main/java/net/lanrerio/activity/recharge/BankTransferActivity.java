/*
 * Lets a logged-in user report a bank transfer they have made. It fetches reference lists to fill
 * four spinners, previews the converted amount as the user types, and submits the transfer.
 * onCreate asks for the "bankCountry" list. That result fills the destination-country spinner and
 * starts the "country" request for the source-country spinner. Picking a country in either spinner
 * then requests the matching bank accounts or source banks. Every request shares the one
 * requestParams map, which is rewritten before each call. The submit handler checks the form and
 * sends a "bankRequest", whose reply shows either a reference number or an error message.
 */
package net.lanrerio.activity.recharge;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.lanrerio.R;
import net.lanrerio.activity.CommonActivity;
import net.lanrerio.enumeration.OnecardErrorEnum;
import net.lanrerio.utils.CommonAsyncTask;
import net.lanrerio.utils.DateUtils;

public class BankTransferActivity extends CommonActivity {
	/**
	 * Relative endpoint paths passed to CommonAsyncTask. The reference URL serves every lookup,
	 * and the "type" parameter tells the lookups apart.
	 */
	private static final String BANK_TRANSFER_REQUEST_URL = "iphone/apiPlaceBanktransferRequest.html";
	private static final String BANRK_TRANSFER_REFERENCE_URL = "iphone/apiBankTransferRefrenceData.html";

	/**
	 * Placeholder entry put at index 0 of every spinner list. Its id and name are compared with
	 * common_select_id and common_select to detect that nothing was chosen.
	 */
	private Map<String, String> select = new HashMap<String, String>();
	/**
	 * One map is reused for every request. Each caller clears it or overwrites "type" before
	 * starting a task, so a request sees only the keys its caller set.
	 */
	private Map<String, String> requestParams;

	private SharedPreferences prefs;
	/**
	 * Built in code rather than inflated from the layout, then added to dateLayout. Only the
	 * submit handler reads it.
	 */
	private DatePicker dpResult;

	/**
	 * Created once in onCreate and reused. Its rows are refilled each time a destination bank
	 * account is picked.
	 */
	private Dialog bankDetailsDialog;

	private static final String SCREEN_NAME = "Bank transfer screen";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.title_bank_transfer);
		setContentView(R.layout.bank_transfer);
		// Making the resource locale the default means formatters created later without an
		// explicit locale, such as the DecimalFormat in the amount watcher, follow the app's
		// locale.
		Locale locale = getResources().getConfiguration().locale;
		Locale.setDefault(locale);

		dpResult = new DatePicker(this);
		LinearLayout layout = (LinearLayout) findViewById(R.id.dateLayout);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.CENTER;

		dpResult.setLayoutParams(lp);
		layout.addView(dpResult);

		select.put("id", getString(R.string.common_select_id));
		select.put("name", getString(R.string.common_select));

		// Starts the picker on today's date. The null listener means date changes are only read
		// when the form is submitted.
		Calendar c = Calendar.getInstance();
		dpResult.init(c.get(Calendar.YEAR), c.get(Calendar.MONTH),
				c.get(Calendar.DAY_OF_MONTH), null);

		Button submitButton = (Button) findViewById(R.id.bankTransferSubmit);

		// add submit button listener
		submitButton.setOnClickListener(new TransferSubmit());

		EditText amountField = (EditText) findViewById(R.id.amount);
		TextView senderName = (TextView) findViewById(R.id.senderName);

		// Fills the sender name from the login preferences, or leaves it blank when no name was
		// stored.
		prefs = getSharedPreferences("loginSharedPrefs", Context.MODE_PRIVATE);
		String fullName = prefs.getString("loginFullNameKey", "");

		senderName.setText(fullName);

		amountField.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			// Recomputes the converted-amount preview after each edit from the selected
			// destination account's rate, fee and currency. For example, amount 100 with fee 2 and
			// rate 0.5 gives 100 - 2 = 98, then 98 * 0.5, shown as "49.000" followed by the
			// currency.
			public void afterTextChanged(Editable s) {
				// Without a selected destination account there is no rate or fee to use, so
				// nothing changes. The placeholder entry has none of the keys read below, so they
				// all stay at their defaults.
				if (((Spinner) findViewById(R.id.toCountryBankSpinner))
						.getSelectedItem() != null) {
					@SuppressWarnings("unchecked")
					Map<Object, Object> item = (Map<Object, Object>) ((Spinner) findViewById(R.id.toCountryBankSpinner))
							.getSelectedItem();

					Double amount = 0.0;
					if (s.length() != 0 && !s.toString().isEmpty()) {
						// Text that is not yet a number, such as a lone "." or spaces, counts as 0.
						try {
							amount = Double.parseDouble(s.toString().trim());
						} catch (NumberFormatException e) {
						}
					}
					Double conversionRate = 0.0;
					if (item.get("conversionRate") != null
							&& !item.get("conversionRate").toString().isEmpty()) {
						conversionRate = Double.parseDouble(item
								.get("conversionRate").toString().trim());
					}

					Double feesPercentage = 0.0;
					if (item.get("feesPrecentage") != null
							&& !item.get("feesPrecentage").toString().isEmpty()) {
						feesPercentage = Double.parseDouble(item
								.get("feesPrecentage").toString().trim());
					}

					String systemCurrency = "";
					if (item.get("systemCurrency") != null
							&& !item.get("systemCurrency").toString().isEmpty()) {
						systemCurrency = item.get("systemCurrency").toString()
								.trim();
					}
					// The preview is shown when a fee applies, or when a non-zero amount is
					// converted at a rate other than 1. With no fee and a rate of 1, the preview
					// would just repeat the input, so it is hidden.
					if ((feesPercentage != null && !feesPercentage.equals(0.0))
							|| (!(amount == null || amount.equals(0.0))
									&& conversionRate != null && !conversionRate
										.equals(1.0))) {
						if (feesPercentage != null) {
							amount = amount
									- ((amount * feesPercentage) / 100.0);
						}
						// Gives three decimals and at least one integer digit, so 0.5 shows as
						// "0.500".
						DecimalFormat formatter = new DecimalFormat("#0.000");
						((TextView) findViewById(R.id.customerAmount))
								.setText(formatter.format((amount.doubleValue() * conversionRate
										.doubleValue()))
										+ " "
										+ systemCurrency);
						findViewById(R.id.customerAmountData).setVisibility(
								View.VISIBLE);
					} else {
						findViewById(R.id.customerAmountData).setVisibility(
								View.GONE);
					}
				}
			}
		});

		bankDetailsDialog = new Dialog(this);
		bankDetailsDialog.setContentView(R.layout.bank_details_dialog);
		bankDetailsDialog
				.setTitle(getString(R.string.recharge_method_bank_transfer_bankDetails));

		/**
		 * Bank Country reference
		 */
		requestParams = new HashMap<String, String>();
		requestParams.put("type", "bankCountry");

		new BankReferenceAsyncTask(this, BANRK_TRANSFER_REFERENCE_URL, false,
				true, "bankCountry", requestParams, null)
				.execute(null, null, null);

	}

	/**
	 * One listener serves all four spinners and branches on the spinner's view id. The placeholder
	 * guards stop a selection of "select" from sending a request.
	 */
	private class SpinnerSelector implements OnItemSelectedListener {
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			@SuppressWarnings("unchecked")
			Map<Object, Object> item = (Map<Object, Object>) parent
					.getItemAtPosition(position);
			String name = item.get("name").toString();
			String idStr = item.get("id").toString();

			// A destination country asks for that country's receiving accounts, which fill
			// toCountryBankSpinner.
			if (parent.getId() == R.id.toCountrySpinner) {
				if (!name.equals(getString(R.string.common_select))) {
					requestParams.clear();
					requestParams.put("type", "bankCountryAccount");
					requestParams.put("countryId", idStr);

					new BankReferenceAsyncTask(BankTransferActivity.this,
							BANRK_TRANSFER_REFERENCE_URL, false, true,
							"bankCountryAccount", requestParams, null)
							.execute(null, null, null);

				}
			} else if (parent.getId() == R.id.fromCountrySpinner) {
				// A source country asks for that country's banks, which fill
				// fromCountryBankSpinner under the "fromBank" tag.
				if (!name.equals(getString(R.string.common_select))) {
					requestParams.clear();
					requestParams.put("type", "fromCountry");
					requestParams.put("countryId", idStr);

					new BankReferenceAsyncTask(BankTransferActivity.this,
							BANRK_TRANSFER_REFERENCE_URL, false, true,
							"fromBank", requestParams, null).execute(null, null, null);

				}
			} else if (parent.getId() == R.id.fromCountryBankSpinner) {
				// The "Other" entry is added last by the fromBank handler. Choosing it reveals a
				// free-text field for the bank name.
				if (name.equals(getString(R.string.common_select_other))) {
					findViewById(R.id.customBankName).setVisibility(View.VISIBLE);
					((EditText) findViewById(R.id.customBankName))
							.setHint(R.string.recharge_method_bank_transfer_customBankAccountHint);
				} else {
					findViewById(R.id.customBankName).setVisibility(View.GONE);
				}
			} else if (parent.getId() == R.id.toCountryBankSpinner) {
				// A real destination account shows its currency next to the amount and enables the
				// amount field. It then fills the details dialog, and rows whose value is missing
				// or empty are hidden.
				if (!name.equals(getString(R.string.common_select))) {
					String currencySymbol = item.get("currency").toString();
					((TextView) findViewById(R.id.currencyLabel))
							.setText(currencySymbol);
					findViewById(R.id.currencyLabel)
							.setVisibility(View.VISIBLE);
					
					((EditText) findViewById(R.id.amount)).setEnabled(true);

					showDialogTextViewForContent(
							bankDetailsDialog
									.findViewById(R.id.bankAccountNumber),
							bankDetailsDialog
									.findViewById(R.id.bankAccountNumberLabel),
							(String) item.get("accountNumber"));
					showDialogTextViewForContent(
							bankDetailsDialog
									.findViewById(R.id.bankAccountName),
							bankDetailsDialog
									.findViewById(R.id.bankAccountNameLabel),
							(String) item.get("accountName"));
					showDialogTextViewForContent(
							bankDetailsDialog.findViewById(R.id.bankCode),
							bankDetailsDialog.findViewById(R.id.bankCodeLabel),
							(String) item.get("branchCode"));
					showDialogTextViewForContent(
							bankDetailsDialog.findViewById(R.id.bankAddress),
							bankDetailsDialog
									.findViewById(R.id.bankAddressLabel),
							(String) item.get("bankAddress"));
					// The row labelled IBAN is filled from the account's "swiftCode" value.
					showDialogTextViewForContent(
							bankDetailsDialog
									.findViewById(R.id.toCountryBankIBAN),
							bankDetailsDialog
									.findViewById(R.id.toCountryBankIBANLabel),
							(String) item.get("swiftCode"));
					// A fee of 2 displays as "2%". When the key is absent the text stays empty, so
					// the fee row is hidden.
					String s = "";
					if (item.get("feesPrecentage") != null)
						s = item.get("feesPrecentage").toString() + "%";
					showDialogTextViewForContent(
							bankDetailsDialog.findViewById(R.id.bankFees),
							bankDetailsDialog.findViewById(R.id.bankFeesLabel),
							s);

					showDialogTextViewForContent(
							bankDetailsDialog.findViewById(R.id.bankNotes),
							bankDetailsDialog.findViewById(R.id.bankNotesLabel),
							(String) item.get("remarks"));

					// The listener is set again on every selection. dismiss only hides the dialog,
					// so the same instance can be shown next time.
					Button dialogButton = (Button) bankDetailsDialog
							.findViewById(R.id.dialogButtonOK);
					dialogButton.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							bankDetailsDialog.dismiss();
						}
					});
					bankDetailsDialog.show();
				} else {
					((TextView) findViewById(R.id.currencyLabel)).setText("");
					findViewById(R.id.currencyLabel).setVisibility(View.GONE);
					
					((EditText) findViewById(R.id.amount)).setText("");
					((EditText) findViewById(R.id.amount)).setEnabled(false);
					
					findViewById(R.id.customerAmountData).setVisibility(
							View.GONE);
				}

			}
		}

		public void onNothingSelected(AdapterView<?> parent) {
			// Do nothing
		}
	}

	/**
	 * Shows or hides a value view, its direct parent and its label together. A null or empty
	 * content hides all three. When content is present, v must be a TextView.
	 */
	private void showDialogTextViewForContent(View v, View label, String content) {
		if (content != null && !content.isEmpty()) {
			v.setVisibility(View.VISIBLE);
			ViewParent parent = v.getParent();
			if (parent instanceof View) {
				((View) parent).setVisibility(View.VISIBLE);
			}
			label.setVisibility(View.VISIBLE);
			((TextView) v).setText(content);
		} else {
			v.setVisibility(View.GONE);
			ViewParent parent = v.getParent();
			if (parent instanceof View) {
				((View) parent).setVisibility(View.GONE);
			}
			label.setVisibility(View.GONE);
		}
	}
	/**
	 * Binds each map's "name" to text1 and attaches a new adapter and listener on every call, so a
	 * reloaded list replaces the old one.
	 */
	private void populateSpinner(int id, List<Map<String, String>> data) {
		Spinner spinner = (Spinner) findViewById(id);
		SimpleAdapter adapter = new SimpleAdapter(this, data,
				R.layout.spinner_item, new String[] { "name" },
				new int[] { android.R.id.text1 });
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		spinner.setOnItemSelectedListener(new SpinnerSelector());

	}

	/**
	 * tagToExtract is passed to CommonAsyncTask and also kept here, where it picks the branch that
	 * handles the result.
	 */
	private class BankReferenceAsyncTask extends CommonAsyncTask {
		private String tagToExtract;

		public BankReferenceAsyncTask(Activity context, String url,
				boolean isLoginActivity, boolean showProgressDialog,
				String tagToExtract, Map<String, String> requestParams,
				Intent loginIntent) {
			super(context, url, isLoginActivity, showProgressDialog,
					tagToExtract, requestParams, loginIntent);
			this.tagToExtract = tagToExtract;

		}

		@Override
		protected void doAfterRequestResult() {
			// Builds the list with the placeholder first, followed by the returned entries if
			// there are any.
			List<Map<String, String>> data = new ArrayList<Map<String, String>>();
			data.add(select);
			if (getTags() != null) {
				data.addAll(getTags());
			}

			// Country loading is chained: the source-country request starts only after the
			// destination list is filled. The same map is reused with only "type" replaced.
			if (tagToExtract.equals("bankCountry")) {
				populateSpinner(R.id.toCountrySpinner, data);
				requestParams.put("type", "country");
				new BankReferenceAsyncTask(BankTransferActivity.this,
						BANRK_TRANSFER_REFERENCE_URL, false, true, "country",
						requestParams, null).execute(null, null, null);

			} else if (tagToExtract.equals("country")) {
				populateSpinner(R.id.fromCountrySpinner, data);
				Spinner spinner = (Spinner) findViewById(R.id.fromCountrySpinner);

				// Selects an entry whose priority is "1". The loop does not stop at the first
				// match, so when several entries match, the last one is selected. The selection
				// also fires SpinnerSelector, which loads that country's banks.
				for (int i = 0; i < data.size(); i++) {
					Map<String, String> value = data.get(i);
					// Preselect the entry marked with priority 1
					if (value.containsKey("priority")
							&& value.get("priority").equals("1"))
						spinner.setSelection(i, true);
				}
			}
			else if (tagToExtract.equals("bankCountryAccount")){
				populateSpinner(R.id.toCountryBankSpinner, data);	
			}
			else if (tagToExtract.equals("fromBank")){
				// Add other option
				Map<String, String> other = new HashMap<String, String>();
				other.put("id", getString(R.string.common_select_other_id));
				other.put("name", getString(R.string.common_select_other));
				data.add(other);
				
				populateSpinner(R.id.fromCountryBankSpinner, data);
			}
			else if (tagToExtract.equals("bankRequest")){
				// A reported error takes precedence. Success requires a non-empty
				// oneCardRefNumber, and any other reply shows the generic unknown-error alert.
				Map<String, String> result = getFirstTag();
				if (getError() != null) {
					handleError(getError());
				} else if (result != null
						&& result.get("oneCardRefNumber") != null
						&& !result.get("oneCardRefNumber").isEmpty()) {
					
					String refNum = result.get("oneCardRefNumber").toString();
					// The dialog cannot be cancelled, so OK is the only way out, and it closes the
					// screen.
					new AlertDialog.Builder(BankTransferActivity.this)
							.setTitle(
									getString(R.string.recharge_method_bank_transfer_success_title))
							.setMessage(
									getString(R.string.recharge_method_bank_transfer_success_body)
											+ refNum)
							.setCancelable(false)
							.setPositiveButton(android.R.string.ok,
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											finish();
										}
									}).setIcon(android.R.drawable.ic_dialog_info)
							.show();
				} else {
					showAlert(R.string.miscellaneous_error_unknown);
				}
			}

		}
	}

	/**
	 * Reads every form field, checks that the required ones are filled, and sends the transfer
	 * request.
	 */
	private class TransferSubmit implements OnClickListener {

		@Override
		public void onClick(View v) {
			// retrieve entered values from text boxes
			String bankReference = ((EditText) findViewById(R.id.bankReference))
					.getText().toString().trim();
			String amount = ((EditText) findViewById(R.id.amount)).getText()
					.toString().trim();

			// DateUtils formats the picker's date as day/month/year, for example 05/03/2024.
			String date = DateUtils.getDateFromDateStringPicker(dpResult,
					"dd/MM/yyyy");

			@SuppressWarnings("unchecked")
			String toCountry = ((Map<Object, Object>) ((Spinner) findViewById(R.id.toCountrySpinner))
					.getSelectedItem()).get("id").toString().trim();

			String toCountryBank = "";

			// Stays empty while the destination bank spinner has no selection, and the check below
			// then rejects the form.
			if(((Spinner) findViewById(R.id.toCountryBankSpinner)).getSelectedItem()!=null)
				toCountryBank = ((Map<Object, Object>) ((Spinner) findViewById(R.id.toCountryBankSpinner))
					.getSelectedItem()).get("id").toString().trim();

			@SuppressWarnings("unchecked")
			String fromCountry = ((Map<Object, Object>) ((Spinner) findViewById(R.id.fromCountrySpinner))
					.getSelectedItem()).get("id").toString().trim();

			String customerBank = "";
			
			if(((Spinner) findViewById(R.id.fromCountryBankSpinner)).getSelectedItem()!=null)
					customerBank = ((Map<Object, Object>) ((Spinner) findViewById(R.id.fromCountryBankSpinner))
					.getSelectedItem()).get("id").toString().trim();
			
			String fromBank = "";
			
			// With "Other" chosen, the bank id is cleared and the typed name is sent instead.
			// Exactly one of customerBank and fromBank can then be non-empty.
			if(customerBank.equals(getString(R.string.common_select_other_id))){
				customerBank = "";
				fromBank =  ((EditText) findViewById(R.id.customBankName))
				.getText().toString().trim();
			}

			String accountNumber = ((EditText) findViewById(R.id.accountNumber))
					.getText().toString().trim();

			// check if all fields are selected
			if (amount.isEmpty()
					|| date.isEmpty()
					|| toCountry.isEmpty()
					|| toCountry
							.equalsIgnoreCase(getString(R.string.common_select_id))
					|| toCountryBank.isEmpty()
					|| toCountryBank
							.equalsIgnoreCase(getString(R.string.common_select_id))
					|| fromCountry.isEmpty()
					|| fromCountry
							.equalsIgnoreCase(getString(R.string.common_select_id))
					|| accountNumber.isEmpty()
					|| customerBank
					.equalsIgnoreCase(getString(R.string.common_select_id))) {
				showAlert(R.string.recharge__method_bank_transfer_required_data);
			} 
			else if (customerBank.isEmpty() && fromBank.isEmpty()){
				showAlert(R.string.recharge__method_bank_transfer_required_data);
			}
			else if(customerBank.equals(getString(R.string.common_select_other_id)) && fromBank.isEmpty()){
				showAlert(R.string.recharge__method_bank_transfer_required_data);
			}
			else {
				// The map is cleared so no lookup keys such as "type" or "countryId" are sent with
				// the transfer.
				requestParams.clear();

				if (amount != null && !amount.isEmpty())

					requestParams.put("amount", amount);

				requestParams.put("bankCountry", toCountry);

				if (toCountryBank != null && !toCountryBank.isEmpty())
					requestParams.put("tobankAccount", toCountryBank);

				requestParams.put("transferDate", date);

				requestParams.put("country", fromCountry);
				
				// Sends either the chosen bank's id or the typed bank name, never both.
				if(customerBank != null && !customerBank.isEmpty())
					requestParams.put("customerBank", customerBank);
				else if(fromBank != null && !fromBank.isEmpty()){
					requestParams.put("fromBank", fromBank);
				}

				if (accountNumber != null && !accountNumber.isEmpty())
					requestParams.put("fromBankAccountNumber", accountNumber);

				// The bank reference is optional on this side and is sent only when it was
				// entered.
				if (bankReference != null && !bankReference.isEmpty())
					requestParams.put("bankRefrenceNumber", bankReference);

				/*
				 * Banktransfer request
				 */
				new BankReferenceAsyncTask(BankTransferActivity.this,
						BANK_TRANSFER_REQUEST_URL, false, true, "bankRequest",
						requestParams, null).execute(null, null, null);
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected String screenName() {
		return SCREEN_NAME;
	}

	/**
	 * Error codes map by position into bank_transfer_error_array, so indexes 0 to 16 must keep the
	 * same order as the cases. Codes not listed fall back to the first message. The security cases
	 * use their own strings, and both service-unavailable cases share one message.
	 */
	private void handleError(OnecardErrorEnum error) {
		String[] msgs = getResources().getStringArray(
				R.array.bank_transfer_error_array);

		switch (error) {
		case CHARGING_BANK_TRANSFER_INVALID_REQUEST_PARAMETER:
			showAlert(msgs[0]);
			break;
		case CHARGING_BANK_TRANSFER_CURRENCIES_LIST_EMPTY:
			showAlert(msgs[1]);
			break;
		case CHARGING_BANK_TRANSFER_TRANSFER_METHODS_LIST_EMPTY:
			showAlert(msgs[2]);
			break;
		case CHARGING_BANK_TRANSFER_COUNTRIES_LIST_EMPTY:
			showAlert(msgs[3]);
			break;
		case CHARGING_BANK_TRANSFER_CITIES_LIST_EMPTY:
			showAlert(msgs[4]);
			break;
		case CHARGING_BANK_TRANSFER_AMOUNT_LESS_THAN_MIN_AMOUNT:
			showAlert(msgs[5]);
			break;
		case CHARGING_BANK_TRANSFER_AMOUNT_GREATER_THAN_MAX_AMOUNT:
			showAlert(msgs[6]);
			break;
		case CHARGING_BANK_TRANSFER_REACH_MAX_NUMBER_OF_REQUESTS_PER_DAY:
			showAlert(msgs[7]);
			break;
		case CHARGING_BANK_TRANSFER_REACH_TOTAL_AMOUNT_PER_DAY:
			showAlert(msgs[8]);
			break;
		case CHARGING_BANK_TRANSFER_INVALID_TRANSFER_DATE:
			showAlert(msgs[9]);
			break;
		case CHARGING_BANK_TRANSFER_BANK_COUNTRIES_LIST_EMPTY:
			showAlert(msgs[10]);
			break;
		case CHARGING_BANK_TRANSFER_COUNTRY_BANK_LIST_EMPTY:
			showAlert(msgs[11]);
			break;
		case CHARGING_BANK_TRANSFER_INVALID_AMOUNT:
			showAlert(msgs[12]);
			break;
		case CHARGING_BANK_TRANSFER_CUSTOMER_BANK_EMPTY:
			showAlert(msgs[13]);
			break;
		case CHARGING_BANK_TRANSFER_FROM_BANK_EMPTY:
			showAlert(msgs[14]);
			break;
		case CHARGING_BANK_TRANSFER_BANK_ACCOUNTLIST_EMPTY:
			showAlert(msgs[15]);
			break;
		case CHARGING_BANK_TRANSFER_BANK_REFERENCE_MANDATORY:
			showAlert(msgs[16]);
			break;
		case SECURITY_SERVICE_NOT_AVAILABLE:
			showAlert(R.string.service_not_available);
			break;
		case SECURITY_NOT_AVAILABLE_FOR_RESELLER:
			showAlert(R.string.service_not_available);
			break;
		case SECURITY_USER_NEED_TO_COMPLETE_PROFILE:
			showAlert(R.string.login_error_complete_profile);
			break;
		default:
			showAlert(msgs[0]);
			break;
		}
	}
}
