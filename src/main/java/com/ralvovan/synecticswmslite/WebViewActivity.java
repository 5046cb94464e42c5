/*
 * Opens the address given in the "site" intent extra in a full-screen WebView, with JavaScript on
 * and zoom off. The page is laid out to fit the screen width. A progress dialog is shown at the
 * start of each page load. It is hidden at the first resource loaded or when the page finishes,
 * whichever comes first.
 */
package com.ralvovan.synecticswmslite;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.splunk.mint.Mint;
import com.ralvovan.synecticswmslite.others.UtilFuncs;

public class WebViewActivity extends Activity{

	private WebView wv;
	private String loadSite;

	/**
	 * Extra key that callers must set to the address to load.
	 */
	public static final String  cInputSite = "site";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        Mint.initAndStartSession(WebViewActivity.this.getApplication(), "YOUR_MINT_API_KEY");

		setContentView(R.layout.activity_webview);
		if(getIntent().hasExtra(cInputSite)){
			loadSite = getIntent().getStringExtra(cInputSite);
		}else{
			// finish() only schedules closing; the rest of onCreate still runs.
			finish();
		}
		
		GrabControls();
		ConfigureControls();
		
	}

	public void GrabControls() {
		
		wv =  findViewById(R.id.wbSite);
		
	}
	public void ConfigureControls() {

		wv.getSettings().setJavaScriptEnabled(true);
		
		// A wide viewport with overview mode scales the page to fit the screen width.
		wv.getSettings().setUseWideViewPort(true);
		wv.getSettings().setLoadWithOverviewMode(true);
		wv.getSettings().setBuiltInZoomControls(false);
		wv.getSettings().setSupportZoom(false);
		wv.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
		
		wv.loadUrl(loadSite);
		
		wv.setWebViewClient(new WebViewClient(){
			
			
			
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				// Runs for every page start, including redirects and links followed inside the
				// view.
				UtilFuncs.showProgressDialog(WebViewActivity.this, getString(R.string.please_wait));
			}

			@Override
			public void onLoadResource(WebView view, String url) {
				// Hides the dialog at the first resource, so it usually closes well before
				// onPageFinished.
				UtilFuncs.hideProgressDialog();
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				UtilFuncs.hideProgressDialog();
			}

			
			
		});
		
	}
	

}
