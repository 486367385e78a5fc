/*
 * Shows one legal document: the int extra "eula.id" picks a title and an asset file, whose bytes
 * are read in full, decoded as UTF-8, wrapped in a minimal HTML page and loaded into a WebView.
 * onCreate finds the views and reads the id before calling refresh.
 */
package com.rensania.client;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class EulaTxtActivity extends Activity {

	private WebView webView;
	private TextView title;
	private int id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_elua_view);
		webView = (WebView) findViewById(R.id.datas_list);
		webView.getSettings().setDefaultTextEncodingName("utf-8");
		title = (TextView) findViewById(R.id.title_txt);

		Intent intent = getIntent();
		if (intent != null) {
			// Without an intent or the extra, id stays 0 and the first document is shown.
			id = intent.getIntExtra("eula.id", 0);
		}

		refresh();
	}

	private void refresh() {
		String filename = null;
		// Ids other than 0 and 1 set no title and leave filename null.
		if (id == 0) {
			title.setText("法律声明及隐私政策 ");
			filename = "eula1.txt";
		} else if (id == 1) {
			title.setText("用车使用条款");
			filename = "eula2.txt";
		}
		InputStream input = null;

		try {
			byte[] buffer = new byte[20480];
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			String s = "<html><body><div style=\"width=500\">";
			input = getAssets().open(filename);
			int count;
			// Reads in 20480-byte chunks and decodes the whole text as UTF-8 once, so no character
			// is split between two chunks.
			while ((count = input.read(buffer)) > 0) {
				bytes.write(buffer, 0, count);
			}
			s += bytes.toString("utf-8");
			s += "</div></body></html>";
			// The file text is inserted as-is, so any markup in it is rendered as HTML.
			webView.loadDataWithBaseURL(null, s, "text/html", "utf-8", null);
		} catch (Exception e) {
		} finally {
			// Closed in finally so the asset stream is released whether reading succeeded or
			// failed; any earlier failure leaves the WebView without content.
			if(input != null){
				try {
					input.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
