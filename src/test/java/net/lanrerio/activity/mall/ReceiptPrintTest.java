package net.lanrerio.activity.mall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ListView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PipedOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Callable;

import net.lanrerio.AppTestBase;
import net.lanrerio.R;
import net.lanrerio.activity.DeviceListActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowToast;

/**
 * The receipt screen prints on the paired printer the customer picks.
 */
public class ReceiptPrintTest extends AppTestBase {

	private final ByteArrayOutputStream printed = new ByteArrayOutputStream();

	/** The shadows hand every device this one socket. */
	private BluetoothSocket socket;

	@Before
	public void pairPrinter() throws Exception {
		BluetoothDevice printer = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
		shadowOf(printer).setName("Printer");
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(printer));
		socket = printer.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
		shadowOf(socket).setOutputStream(new PipedOutputStream() {
			@Override
			public void write(int b) {
				printed.write(b);
			}

			@Override
			public void write(byte[] b, int off, int len) {
				printed.write(b, off, len);
			}
		});
	}

	/** Opens the receipt of a purchase and picks the printer on the list it opens. */
	private ProductPurchaseActivity printReceipt() {
		Map<String, String> product = new HashMap<String, String>();
		product.put("name", "Game+Card");
		product.put("purchaseDate", "2024-05-01 10:00");
		product.put("serial", "SN-1");
		product.put("username", "user-1");
		product.put("secret", "1234-5678");
		Intent intent = new Intent().putExtra("productId", "1").putExtra("productName", "Game Card")
				.putExtra("productDetails", new ArrayList<Map<String, String>>(Collections.singletonList(product)));
		ProductPurchaseActivity receipt = Robolectric.buildActivity(ProductPurchaseActivity.class, intent).setup().get();
		ShadowActivity.IntentForResult list = shadowOf(receipt).getNextStartedActivityForResult();
		DeviceListActivity devices = Robolectric.buildActivity(DeviceListActivity.class, list.intent).setup().get();
		ListView rows = (ListView) devices.findViewById(R.id.device_list);
		shadowOf(rows).performItemClick(0);
		shadowOf(receipt).receiveResult(list.intent, shadowOf(devices).getResultCode(), shadowOf(devices).getResultIntent());
		return receipt;
	}

	private void waitForToast(final String text) throws Exception {
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	@Test
	public void printsLogoThenReceipt() throws Exception {
		ProductPurchaseActivity receipt = printReceipt();
		waitForToast(receipt.getString(R.string.connection_successful));

		byte[] bytes = printed.toByteArray();
		Bitmap logo = BitmapFactory.decodeStream(receipt.getAssets().open("onecard-logo-gray-en-1.png"));
		int height = logo.getHeight();
		// GS v 0: 48 bytes (384 dots) a row, the logo's height in rows.
		assertEquals("1d 76 30 00 30 00 " + String.format("%02x %02x", height & 0xff, height >> 8), hex(bytes, 0, 8));
		int dark = 0;
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < 384; x++) {
				boolean set = (bytes[8 + y * 48 + x / 8] & (0x80 >> (x % 8))) != 0;
				// The logo is drawn from x = 99; nothing outside it is dark.
				assertTrue(!set || x >= 99 && x < 99 + logo.getWidth());
				if (set) dark++;
			}
		}
		assertTrue(dark > 0);
		String text = new String(bytes, 8 + 48 * height, bytes.length - 8 - 48 * height, "ISO-8859-1");
		assertTrue(text, text.startsWith("  Hassle-Free Internet Shopping\n"));
		assertTrue(text, text.contains("\u001b!\u0000\nPurchase Date :2024-05-01 10:00\nProduct :Game Card\nSerial :SN-1\n"
				+ "\u001b!\u0010\nUsername :user-1\nSecret :1234-5678\n\u001b!\u0000"));
	}

	@Test
	public void failedConnectionShowsItsToast() throws Exception {
		shadowOf(socket).setConnectException(new IOException("printer off"));
		socket.close();
		ProductPurchaseActivity receipt = printReceipt();
		waitForToast(receipt.getString(R.string.connection_unsuccessful));
		assertEquals(0, printed.size());
	}

	private static String hex(byte[] bytes, int from, int to) {
		StringBuilder s = new StringBuilder();
		for (int i = from; i < to; i++) {
			s.append(String.format(i > from ? " %02x" : "%02x", bytes[i]));
		}
		return s.toString();
	}
}
