/*
 * Shows the details of a finished purchase, builds a receipt from them and prints it on a
 * Bluetooth printer the user picks. handleOnCreate fills the views and the two receipt strings
 * from the first map in the "productDetails" extra. It then either asks to turn Bluetooth on or
 * opens the device list. onActivityResult creates a BluetoothService wired to mHandler and
 * connects to the chosen device. When mHandler reports the connected state, it sends the logo and
 * then the text. onStop and onDestroy stop that service, and the share button builds a link from
 * the static product and merchant ids.
 */
package net.lanrerio.activity.mall;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import net.lanrerio.OnecardApplication;
import net.lanrerio.R;
import net.lanrerio.activity.CommonActivity;
import net.lanrerio.activity.DeviceListActivity;
import net.lanrerio.activity.customer.LoginActivity;
import net.lanrerio.enumeration.OnecardErrorEnum;
import net.lanrerio.utils.CommonAsyncTask;
import net.lanrerio.utils.printutils.BluetoothService;
import net.lanrerio.utils.printutils.PrintPic;

/**
 * Product Purchase Activity
 * 
 * Shows the details of a completed product purchase and prints the receipt
 * on a Bluetooth printer.
 */
public class ProductPurchaseActivity extends CommonActivity {

	/**
	 * Only need to differ from each other; onActivityResult switches on them to tell the device
	 * list's result from the enable-Bluetooth result.
	 */
	private static final int REQUEST_CONNECT_DEVICE = 1;  
	private static final int REQUEST_ENABLE_BT = 2; 
 
	/**
	 * Filled by populateViews with the date, product and serial lines and printed in normal size;
	 * receiptSecret holds the username and secret lines, which printReciept sends with the
	 * double-height bit set.
	 */
	String receipt = "";
	String receiptSecret = "";
	
	/** Member object for the services */  
	BluetoothService mService = null;      
	/**
	 * Set in onActivityResult from the address returned by the device list.
	 */
	BluetoothDevice con_dev = null; 
	
	/**
	 * How long the non-cancelable printing dialog stays up before its timer dismisses it: 12000
	 * ms, that is 12 seconds.
	 */
	int printMessageDelayInMillis = 12000;

	/** The Constant URL of the purchase request. */
	private static final String URL = "iphone/iphoneBuyProduct.html";

	/** The product id. */
	private static String productId;

	/** The product name. */
	private static String productName;

	/** The merchant Id. */
	private static String merchantId;

	/** Intent for goto Login Activity. */
	private static Intent loginIntent;

	/** Product Price */
	private static String productPrice;

	/** Details of the product to be displayed. */
	private ArrayList<Map<String, String>> productDetails;

	/** The Constant SCREEN_NAME. */
	private static final String SCREEN_NAME = "Product purchase screen";
	
	/** The Constant NOT_SUFFICIENT_QUANTITY. */
	public static final int NOT_SUFFICIENT_QUANTITY = 10;

	
	/**
	 * On create.
	 * 
	 * @param savedInstanceState
	 *            the saved instance state
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loginIntent = new Intent(this, LoginActivity.class);
		handleOnCreate();
	}

	/**
	 * Screen name of this activity.
	 * 
	 * @return the string
	 */	
	@Override
	protected String screenName() {
		return SCREEN_NAME;
	}

	/**
	 * Handle the OnCreate flow
	 */
	private void handleOnCreate() {

		// The launching intent must carry extras, since getExtras() is dereferenced directly;
		// productPrice is read through getStringExtra instead.
		productId 			= getIntent().getExtras().getString("productId");
		productName 		= getIntent().getExtras().getString("productName");
		merchantId 			= getIntent().getExtras().getString("merchantId");
		productPrice 		= getIntent().getStringExtra("productPrice");
		// Unchecked raw cast; the list must hold at least one string map, because index 0 is read
		// here and again by the share listener.
		productDetails 		= (ArrayList) getIntent().getExtras().get("productDetails");

		setTitle(productName);
		setContentView(R.layout.product_success);
		// Must run before any printing, because it fills receipt and receiptSecret, which mHandler
		// prints once the connection is made.
		populateViews(productDetails.get(0));

		findViewById(R.id.product_success_share).setOnClickListener(
				new OnShareClickListner());

		// Printing starts here: Bluetooth is asked for when off, else the printer list opens at
		// once; onActivityResult carries on.
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		// A null adapter means the device has no Bluetooth; neither branch runs, so the details
		// are shown but nothing is printed.
		if (adapter != null && !adapter.isEnabled()) {
			startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), REQUEST_ENABLE_BT);
		} else if (adapter != null) {
			startActivityForResult(new Intent(this, DeviceListActivity.class), REQUEST_CONNECT_DEVICE);
		}
	}

	/**
	 * Populate different views on the activity.
	 * 
	 * @param productSuccess
	 *            the details of the purchased product
	 */
	private void populateViews(Map<String, String> productSuccess) {
		// Each id must exist in the product_success layout set just before this is called.
		TextView productNameView = (TextView) findViewById(R.id.productSuccess_name);
		TextView productPriceView = (TextView) findViewById(R.id.productSuccess_price);
		TextView purchaseDateView = (TextView) findViewById(R.id.productSuccess_date);
		TextView secretView = (TextView) findViewById(R.id.productSuccess_secret);
		TextView serialView = (TextView) findViewById(R.id.productSuccess_serial);
		TextView userNameView = (TextView) findViewById(R.id.productSuccess_username);
		TextView numberOfStars = (TextView) findViewById(R.id.productSuccess_stars);
		TextView starBalance = (TextView) findViewById(R.id.productSuccess_starsBalance);
		TextView taxes = (TextView) findViewById(R.id.productSuccess_taxes);
		TextView totalPrice = (TextView) findViewById(R.id.productSuccess_total_price);
		TextView taxesLabel = (TextView) findViewById(R.id.productSuccess_taxes_label);
		TextView totalPriceLabel = (TextView) findViewById(R.id.productSuccess_total_price_label);

		
		try {
			// The name arrives URL-encoded: "Gift+Card%20A" decodes to "Gift Card A", since '+'
			// and "%20" both become spaces.
			productNameView.setText(URLDecoder.decode(productSuccess.get("name"), "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			Log.e("Exception",e.getMessage());
		}
		productPriceView.setText(productSuccess.get("price"));
		purchaseDateView.setText(productSuccess.get("purchaseDate"));
		secretView.setText(productSuccess.get("secret"));
		serialView.setText(productSuccess.get("serial"));
		userNameView.setText(productSuccess.get("username"));
		numberOfStars.setText(productSuccess.get("numberOfStars"));
		starBalance.setText(productSuccess.get("starBalance"));
		taxes.setText(productSuccess.get("vat"));
		totalPrice.setText(productSuccess.get("total"));
        // Overrides the value set just above: a trimmed vatIncluded of exactly "true" shows "0",
        // while null, blank or any other value shows the vat field.
        if (productSuccess.get("vatIncluded") != null && !productSuccess.get("vatIncluded").trim().equals("")
                && productSuccess.get("vatIncluded").trim().equals("true")) {
            taxes.setText("0");
        } else {
            taxes.setText(productSuccess.get("vat"));
        }
		// Only a trimmed "false" hides the tax and total rows together with their labels; a
		// missing or other value leaves them visible.
		if (productSuccess.get("applyVat") != null
				&& !productSuccess.get("applyVat").trim().equals("")
				&& productSuccess.get("applyVat").trim().equals("false")) {
			taxes.setVisibility(View.GONE);
			totalPrice.setVisibility(View.GONE);
			taxesLabel.setVisibility(View.GONE);
			totalPriceLabel.setVisibility(View.GONE);
		}
		
		

		// Reset so that a second call rebuilds the text instead of appending to the old receipt.
		receipt = "";
		receiptSecret = "";
		
		// Every line starts with a newline, so receipt ends up as "\nPurchase Date :X\nProduct
		// :Y\nSerial :Z".
		receipt += "\nPurchase Date :"
				+ productSuccess.get("purchaseDate");

		try {
			String printedProductName =null;
			// A non-blank printedName wins over name; either one is URL-decoded before it goes on
			// the receipt.
			if (productSuccess.get("printedName") != null
					&& !productSuccess.get("printedName").trim().equals("")) {
				printedProductName = productSuccess.get("printedName");
			} else {
				printedProductName = productSuccess.get("name");
			}
			receipt += "\nProduct :"+ URLDecoder.decode(printedProductName, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			Log.e("Exception",e.getMessage());
		}

		receipt +="\nSerial :"+ productSuccess.get("serial");
		// Skipped when null, blank or the literal text "null"; the regex drops every character
		// outside printable ASCII 0x20–0x7E, so "ab\tc" becomes "abc".
		if (productSuccess.get("username") != null
				&& !productSuccess.get("username").trim().equals("")
				&& !productSuccess.get("username").trim().equals("null")) {
			receiptSecret += "\nUsername :"
					+ productSuccess.get("username").replaceAll("[^\\x20-\\x7e]", "");
		}
		// Same filtering as the username: no line for null, blank or "null", and non-printable or
		// non-ASCII characters are removed.
		if (productSuccess.get("secret") != null
				&& !productSuccess.get("secret").trim().equals("")
				&& !productSuccess.get("secret").trim().equals("null")) {
			receiptSecret += "\nSecret :"
					+ productSuccess.get("secret").replaceAll("[^\\x20-\\x7e]", "");
		}

	
	}
		
	@Override  
	protected void onStop() {  
		super.onStop();     
		// Ends the printer connection whenever the screen stops; nulling the field makes the next
		// connect build a fresh service.
		if (mService != null) mService.stop();      	 
		mService = null; 
	}  
	
	@Override  
	protected void onDestroy() {  
		super.onDestroy();  
		if (mService != null) mService.stop();          	 
		mService = null;          
	}  

	
	/**
	 * Built with the no-argument Handler constructor during field initialisation, so messages from
	 * BluetoothService are handled on the thread that created the activity.
	 */
	@SuppressLint("HandlerLeak")
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1: // printer state changed
				switch (msg.arg1) {
				case 3: // connected
					
					Toast.makeText(getApplicationContext(), R.string.connection_successful,
							Toast.LENGTH_SHORT).show();

					// The logo is sent before the text so that it prints at the top of the
					// receipt.
					printImage();
					printReciept(receipt, receiptSecret);

					 final ProgressDialog dialog = new ProgressDialog(ProductPurchaseActivity.this);
				     dialog.setTitle(getResources().getString(R.string.msgPrinting));
				     dialog.setMessage(getResources().getString(R.string.msgWait));
				     dialog.setIndeterminate(true);
				     dialog.setCancelable(false);
				     dialog.show();

				     // A one-shot timer dismisses the dialog after printMessageDelayInMillis, and
				     // cancel then ends the timer's thread.
				     final Timer timer = new Timer();

				     timer.schedule(new TimerTask() {
				         @Override
				         public void run(){        
				                 dialog.dismiss();
				                 timer.cancel();
				         }     
				     },printMessageDelayInMillis);					
					
					break;         
				case 2: // connecting
					Log.d("ProductPurchaseActivity", "Connecting");                 
					break;         
				case 1:             
				case 0:            
					Log.d("ProductPurchaseActivity", "Stat None");                 
					break; }
				break;
				// Despite the indentation, cases 5 and 6 belong to the outer switch on msg.what,
				// not to the inner switch on arg1.
				case 5: // connection lost
					Toast.makeText(getApplicationContext(), R.string.connection_lost, 
							Toast.LENGTH_SHORT).show();        
					break; 
				case 6: // unable to connect
					Toast.makeText(getApplicationContext(), R.string.connection_unsuccessful, 
							Toast.LENGTH_SHORT).show();   
					break; }      } 
					}; 

					/**
					 * Needs a connected mService; it is called only from mHandler after the
					 * connected state. It sends the header, then msg in normal size, then
					 * boldMessage in double height, then the footer. Every string is encoded as
					 * GBK.
					 */
					protected void printReciept(String msg, String boldMessage) {
						

						// Fixed to "en", so the compareTo test is always 0 and the print-mode
						// branch always runs.
						String lang = "en";
						
						mService.sendMessage("  Hassle-Free Internet Shopping","GBK");
						mService.sendMessage("        www.shop.example","GBK");
						
						mService.sendMessage("________________________________","GBK");						

						
						
					     // A new byte array starts at zero, so cmd[2] begins as 0x00.
					     byte[] cmd = new byte[3];
					             // ESC ! print mode command; bit 0x10 of cmd[2] switches double height
					             cmd[0] = 0x1b;
					             cmd[1] = 0x21;
					           if(lang.compareTo("en") == 0) {
					             // 0xEF is every bit but 0x10, so &= clears only that bit: 0x00
					             // stays 0x00, then |= 0x10 gives 0x10, and the next &= 0xEF
					             // returns it to 0x00.
					             cmd[2] &= 0xEF;
					             mService.write(cmd);
					             mService.sendMessage(msg, "GBK");
					             cmd[2] |= 0x10;
					             mService.write(cmd);
					             mService.sendMessage(boldMessage, "GBK");
					             // Switched back to normal size so that the separator and the
					             // support lines after it do not print double height.
					             cmd[2] &= 0xEF;
					             mService.write(cmd);
					             mService.sendMessage("________________________________","GBK");
					             }	 

							     mService.sendMessage("\n      Customer Support :", "GBK");
							     mService.sendMessage("  support@shop.example", "GBK");
							     mService.sendMessage("\n", "GBK");								
					    
					}

					
					/**
					 * Writes the logo asset to external storage first and then draws it from that
					 * file; the x offset and canvas width are passed straight to PrintPic.
					 */
					private void printImage() {

					    PrintPic pg = new PrintPic();
					    pg.initCanvas(384);
					    pg.initPaint();
					    copyAssets();
					    String baseDir = Environment.getExternalStorageDirectory().getAbsolutePath();
				        // Must name the same folder and file that copyAssets writes, or the drawn
				        // image will not be the copied logo.
				        String fileName = "onecard" + File.separator + "onecard-logo-gray-en-1.png";

					    pg.drawImage(99, 0, baseDir + File.separator + fileName);
					    // printDraw turns the canvas into printer bytes, which are written raw
					    // with no charset, unlike the text.
					    byte[] sendData = pg.printDraw(); 					    
					    mService.write(sendData); 
					}

				

					@Override
					public void onActivityResult(int requestCode, int resultCode, Intent data) {   
				        switch (requestCode) {             
				        case REQUEST_CONNECT_DEVICE:                 
				                 // A cancelled device list leaves mService null and prints
				                 // nothing, but the purchase details stay on screen.
				                 if (resultCode == Activity.RESULT_OK) {                     
				                	 String address = data.getExtras().getString(DeviceListActivity.EXTRA_DEVICE_ADDRESS);                      
				                	 // Made here: onStop dropped any earlier one while the list was up.
				                	 mService = new BluetoothService(this, mHandler);
				                	 con_dev = mService.getDevByMac(address);                                                  
				                	 // The connection's progress returns as state messages to
				                	 // mHandler, which prints only on the connected state.
				                	 mService.connect(con_dev);
				                	 }
				                 break;
				        case REQUEST_ENABLE_BT:                 
					                // When the request to enable Bluetooth returns                 
				        			if (resultCode == Activity.RESULT_OK) {                     
				        				// Once Bluetooth is on, the device list opens, and its
				        				// result comes back through the REQUEST_CONNECT_DEVICE
				        				// case.
				        				Toast.makeText(this, "Bluetooth open successful", Toast.LENGTH_LONG).show();                      
				        				// Launch the DeviceListActivity to see devices and do scan  						
				        				Intent serverIntent = new Intent(getApplicationContext(), DeviceListActivity.class);                    
				        				
				        				startActivityForResult(serverIntent, REQUEST_CONNECT_DEVICE);                 
				        			} else {                     // User did not enable Bluetooth or an error occurred                    										
				        					// Refusing Bluetooth closes the whole screen, so the
				        					// purchase details are no longer shown.
				        					finish();                 
				        			}             
				        }
					} 
				
					
					/*  
					 * Copies the logo asset to external storage so it can be printed.
					 */
					private void copyAssets() {
					    // Searches only the root asset folder and copies just the file whose name
					    // matches the logo. Failures are logged and not rethrown, so printImage
					    // still runs even if the copy fails.
					    AssetManager assetManager = getAssets();
					    String[] files = null;
					    try {
					        // If listing throws, files stays null and the copy is skipped.
					        files = assetManager.list("");
					    } catch (IOException e) {
					        Log.e("tag", "Failed to get asset file list.", e);
					    }
					    if (files != null) {
					    for(String filename : files) { 
					    	if (filename.equals("onecard-logo-gray-en-1.png")) {
					        InputStream in = null;
					        OutputStream out = null;
					        try {
					          in = assetManager.open(filename);
					          
					          String baseDir = Environment.getExternalStorageDirectory().getAbsolutePath();
					          
					          File onecardDir = new File(baseDir + File.separator + "onecard");
					          // Creates only the last folder level; the result is ignored, so an
					          // existing folder is fine.
					          onecardDir.mkdir();
					          
					          File outFile = new File(onecardDir, filename);
					          // FileOutputStream truncates an existing file, so each print
					          // rewrites the logo from the asset.
					          out = new FileOutputStream(outFile);
					          copyFile(in, out);
					        } catch(IOException e) {
					           Log.e("tag", "Failed to copy asset file: " + filename, e);
					        }
					        finally {
					            // Both streams are closed here whatever happened, and errors on
					            // close are ignored.
					            if (in != null) {
					                try {
					                    in.close();
					                } catch (IOException e) {
					                    // NOOP
					                }
					            }
					            if (out != null) {
					                try {
					                    out.close();
					                } catch (IOException e) {
					                    // NOOP
					                }
					            }
					       }
					   } 
					}
					    }
					    
					}
				
	
				
				/**
				 * Copies in chunks of up to 1024 bytes until read returns -1; only the bytes
				 * actually read are written, so 2500 bytes go out as 1024, 1024 and 452. It closes
				 * neither stream; copyAssets does.
				 */
				private void copyFile(InputStream in, OutputStream out) throws IOException {
				    byte[] buffer = new byte[1024];
				    int read;
				    while((read = in.read(buffer)) != -1){
				      out.write(buffer, 0, read);
				    }
				}
				
				
			
	/**
	 * The Class ProductPurchaseAsyncTask. Requests a product purchase and
	 * reports purchase errors.
	 */
	private class ProductPurchaseAsyncTask extends CommonAsyncTask {

		/**
		 * Constructor with parameters.
		 * 
		 * @param context
		 *            the context from activity
		 * @param url
		 *            the url to be loaded
		 * @param isLoginActivity
		 *            the login activity flag
		 * @param showDialog
		 *            flag of showing progress dialog
		 * @param tagName
		 *            the tag name
		 * @param requestParams
		 *            the request params
		 * @param loginIntent
		 *            the login intent
		 */
		public ProductPurchaseAsyncTask(Activity context, String url,
				boolean isLoginActivity,
				boolean showDialog, String tagName,
				Map<String, String> requestParams, Intent loginIntent) {
			super(context, url, isLoginActivity, showDialog,
					tagName, requestParams, loginIntent);
		}

		/**
		 * Do after request result.
		 */
		@Override
		protected void doAfterRequestResult() {
			// Acts only on an error; a successful result does nothing in this task.
			if (getError() != null) {
				handlePurchaseError(getError());
			}
		}

		/**
		 * Handle purchase error.
		 * 
		 * @param errorEnum
		 *            the OneCard error
		 */
		private void handlePurchaseError(OnecardErrorEnum errorEnum) {
			int errorLabelId;

			// The five known error codes each get their own message; any other code gets the
			// unknown-error message. The alert is shown and then the activity finishes.
			if (errorEnum == OnecardErrorEnum.MISCELLENEOUS_CUSTOMER_INSUFFICIENT_BALANCE) {
				errorLabelId = R.string.product_buy_error_insufficientbalance;
			} else if (errorEnum == OnecardErrorEnum.MISCELLENEOUS_CUSTOMER_PURSHASE_LIMIT) {
				errorLabelId = R.string.product_buy_error_customerlimit;
			} else if (errorEnum == OnecardErrorEnum.MISCELLENEOUS_SUBRESELLER_LIMIT) {
				errorLabelId = R.string.product_buy_error_subresellerlimit;
			} else if (errorEnum == OnecardErrorEnum.MISCELLENEOUS_OUT_OF_STOCK) {
				errorLabelId = R.string.product_buy_error_outofstock;
			} else if (errorEnum == OnecardErrorEnum.MISCELLANEOUS_PRODUCT_PRICE) {
				errorLabelId = R.string.product_buy_error_itempricechange;
			} else {
				errorLabelId = R.string.product_buy_error_unknown;
			}
			showAlert(errorLabelId);
			ProductPurchaseActivity.this.finish();
		}

		

	}

	/**
	 * Shares a link to the purchased product.
	 */
	private class OnShareClickListner implements View.OnClickListener {

		/**
		 * On click listener.
		 * 
		 * @param view
		 *            the view
		 */
		@Override
		public void onClick(View view) {
			Intent sharingIntent = new Intent(Intent.ACTION_SEND);
			sharingIntent.setType("text/plain");
			// With productId "17" and merchantId "4", this is the application base URL followed by
			// "/customer/products.html?productId=17&localMerchantId=4".
			String shareBody = OnecardApplication.ONECARD_URL
					+ "/customer/products.html?productId=" + productId
					+ "&localMerchantId=" + merchantId;

			String sendString = ProductPurchaseActivity.this
					.getString(R.string.product_success_share_msg1)
					+ " "
					+ URLDecoder.decode(productDetails.get(0).get("name"))
					+ " " + shareBody;
			sharingIntent.putExtra(Intent.EXTRA_TEXT, sendString);
			// A null title gives the system chooser its default heading.
			startActivity(Intent.createChooser(sharingIntent, null));
		}
	}

}
