/*
 * Shows a dialog that hosts a web view loading an ad wall page, with a progress bar that tracks
 * page loading and a close button. onCreate inflates the layout and binds the views in initViews
 * before loadAd, so the web view exists before a page is requested. Both the close button and
 * onStop clear the web view's history and cache.
 */
package com.drabeto.weather.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ProgressBar;

import com.drabeto.weather.R;

public class AppWallDialog extends Dialog {
WebView wv_wall=null;
ProgressBar progBar;	

private Button btnCancel=null;	


public AppWallDialog(Context context, int theme) {
		super(context, theme);
		
	}

	private void initViews(){
		if(wv_wall==null){
			wv_wall=(WebView)findViewById(R.id.wvAppWall);
		}
		if(progBar==null){
			progBar=(ProgressBar)findViewById(R.id.progWall);
		}
		wv_wall.setWebChromeClient(new WebChromeClient(){   
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				 
				 // The bar reappears for any load below 100 percent and is hidden at 100; for
				 // example, a report of 40 shows the bar at 40, so every new page load brings it
				 // back.
				 if(newProgress<100 && progBar.getVisibility()==ProgressBar.GONE){
					 progBar.setVisibility(ProgressBar.VISIBLE);
				 }
				 progBar.setProgress(newProgress);
				 if(newProgress==100){
					 progBar.setVisibility(ProgressBar.GONE);
				 }
			}
		}) ;
		
		if(btnCancel==null){
			btnCancel=(Button)findViewById(R.id.btnCloseWall);
		}
		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(wv_wall!=null){
					wv_wall.clearHistory();
					wv_wall.clearCache(true);
				}
				AppWallDialog.this.cancel();
			}
		});
	}
private void loadAd(){
	StringBuilder s=new StringBuilder();
	s.append("http://").append("ad.leadbolt.net").append("/show_app_wall?section_id=LEADBOLT_SECTION_ID");
	wv_wall.loadUrl(s.toString());
}


@Override
protected void onCreate(Bundle savedInstanceState) {

	super.onCreate(savedInstanceState);

	setContentView(R.layout.dlg_wall);
	
	this.setTitle(getContext().getString(R.string.app_wall_ttl));

	initViews();
	
	loadAd();
	

}

@Override
protected void onStop() {
	
	// Does the same clearing as the close button, so closing by other routes also wipes history
	// and cache.
	if(wv_wall!=null){
		wv_wall.clearHistory();
		wv_wall.clearCache(true);
	}
	
	super.onStop();
}
}
