/*
 * Gives subclasses two centered popup indicators that are reused across calls: a focusable
 * progress window with a text label and a non-focusable plain one. Each popup and its view are
 * inflated on first show and kept in fields. Later show calls only re-display them, and text
 * changes reach the same label. Hiding can be immediate or posted to a main-looper handler created
 * in onCreate, so delayed hides need onCreate to have run first. Every public method catches and
 * prints any exception instead of throwing it.
 */
package com.solmetra.couqianmai;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.solmetra.couqianmai.util.Tools;

public class BaseActivity extends Activity {
	private View progressView, simpleProgressView;
	private PopupWindow progressWindow, simpleProgressWindow;
	private TextView tv_progress;
	/**
	 * Bound to the main looper, so delayed dismissals run on the UI thread.
	 */
	private Handler mhandler;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mhandler = new Handler(getMainLooper());
	}
	
	public void showProgressWindow(String...text){
		try {
			// Nothing happens while the window is already showing, so a passed text is then
			// ignored; setProgressWindowText changes it instead.
			if(progressWindow == null || !progressWindow.isShowing()){
				if(progressWindow == null){
					if(progressView == null){
						progressView = LayoutInflater.from(this).inflate(R.layout.progress_window, null);
						tv_progress = progressView.findViewById(R.id.tv_progresss);
					}
					progressWindow = new PopupWindow(progressView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
				}
				// Only the first argument is used; with none, the label keeps whatever text it
				// last had.
				if(text != null && text.length > 0){
					tv_progress.setText(text[0]);
				}
				
				progressWindow.showAtLocation(Tools.getRootView(this), Gravity.CENTER, 0, 0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 关闭进度窗
	 * @param DelayOfHide  延迟时间。可填可不填，不填则默认直接隐藏进度窗。
	 */
	public void hideProgressWindow(int...DelayOfHide){
		try {
			if(progressWindow != null && progressWindow.isShowing()){
				if(DelayOfHide.length == 0){
					progressWindow.dismiss();
				}else{
					// Whether the window is showing is checked only now, not when the runnable
					// runs; e.g. hideProgressWindow(500) dismisses it 500 ms later.
					mhandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							progressWindow.dismiss();
						}
					}, DelayOfHide[0]);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void setProgressWindowText(String text){
		try {
			// The label exists only after the first showProgressWindow call; before that the text
			// is dropped and, in the two-argument form, no hide is scheduled.
			if(tv_progress != null){
				tv_progress.setText(text);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void setProgressWindowText(String text, int DelayOfHide){
		try {
			if(tv_progress != null){
				tv_progress.setText(text);
				hideProgressWindow(DelayOfHide);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void showSimpleProgressWindow(){
		try {
			if(simpleProgressWindow == null || !simpleProgressWindow.isShowing()){
				if(simpleProgressWindow == null){
					if(simpleProgressView == null){
						simpleProgressView = LayoutInflater.from(this).inflate(R.layout.simple_progress_window, null);
					}
					simpleProgressWindow = new PopupWindow(simpleProgressView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, false);
				}
				simpleProgressWindow.dismiss();
				simpleProgressWindow.showAtLocation(Tools.getRootView(this), Gravity.CENTER, 0, 0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void hideSimpleProgressWindow(){
		try {
			if(simpleProgressWindow != null && simpleProgressWindow.isShowing()){
				simpleProgressWindow.dismiss();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
