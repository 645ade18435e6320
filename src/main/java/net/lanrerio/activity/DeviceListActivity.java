/*
 * Fills one list from two sources: the bonded devices read once in onCreate, then devices that
 * ACTION_FOUND broadcasts report during the discovery started at the end of onCreate. The receiver
 * and the click listener share the devices adapter, whose row text carries the address the result
 * is cut from. onDestroy undoes both the discovery and the receiver registration that onCreate
 * sets up.
 */
package net.lanrerio.activity;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import net.lanrerio.R;

/**
 * Lists the paired Bluetooth devices and those a scan finds; a tap returns the device's address
 * under EXTRA_DEVICE_ADDRESS with RESULT_OK.
 */
public class DeviceListActivity extends Activity {

	public static String EXTRA_DEVICE_ADDRESS = "device_address";

	private BluetoothAdapter adapter;

	/** Rows read "name\naddress"; the address is the last 17 characters. */
	private ArrayAdapter<String> devices;

	/**
	 * Registered with a filter for ACTION_FOUND only, so every intent it gets carries
	 * EXTRA_DEVICE.
	 */
	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
			// Paired devices are listed already.
			if (device.getBondState() != BluetoothDevice.BOND_BONDED) {
				devices.add(device.getName() + "\n" + device.getAddress());
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.device_list);
		adapter = BluetoothAdapter.getDefaultAdapter();
		devices = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		for (BluetoothDevice device : adapter.getBondedDevices()) {
			devices.add(device.getName() + "\n" + device.getAddress());
		}
		ListView list = (ListView) findViewById(R.id.device_list);
		list.setAdapter(devices);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A running scan slows the connection to the chosen printer.
				adapter.cancelDiscovery();
				// A Bluetooth address is six hex pairs with colons, 17 characters, so from
				// "Printer\n00:11:22:33:44:55" the substring below cuts exactly
				// "00:11:22:33:44:55", however long the name is.
				String device = devices.getItem(position);
				setResult(RESULT_OK, new Intent().putExtra(EXTRA_DEVICE_ADDRESS,
						device.substring(device.length() - 17)));
				finish();
			}
		});
		// Registered before discovery starts, so no broadcast from this scan arrives unheard.
		registerReceiver(receiver, new IntentFilter(BluetoothDevice.ACTION_FOUND));
		adapter.startDiscovery();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Discovery runs on the adapter beyond this activity's life, so it is stopped here.
		adapter.cancelDiscovery();
		unregisterReceiver(receiver);
	}
}
