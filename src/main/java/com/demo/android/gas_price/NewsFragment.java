/*
 * Shows a fixed web news search inside a WebView each time its view is created. JavaScript is
 * enabled for that page, and a plain WebViewClient keeps link navigation inside the WebView
 * instead of handing it to an outside browser.
 */
package com.demo.android.gas_price;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class NewsFragment extends Fragment {

	private WebView webView;
	private View rootView;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.news, container, false);
		webView = (WebView) rootView.findViewById(R.id.webView1);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl("https://www.google.com.tw/?gfe_rd=cr&ei=9cejU7KpK8jHmQWs1IGQAg#q=%E6%B2%B9%E5%83%B9&tbm=nws");
		
		return rootView;
	}
}
