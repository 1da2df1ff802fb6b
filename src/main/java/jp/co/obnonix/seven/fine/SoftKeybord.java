/*
 * Shows a temporary text field over an activity, forces the soft keyboard up, and reports the
 * entered text once through the end callback. show builds the field and its layout and hooks
 * editor-action, text-change and key listeners; Done, a typed newline, the back key, close, or an
 * unspecified action once the length limit is reached all hide the keyboard and call
 * removeEditTextUI. That method sends the text to the callback, detaches the field and clears
 * inputArea so show can run again. setInputLimit takes effect only if called before show.
 */
package jp.co.obnonix.seven.fine;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.co.obnonix.ktgl.android.util.Log;

/**
 * ソフトキーボードを表示
 *
 */
public class SoftKeybord {

	Activity activity = null;
	CustomEditText inputArea = null;
	/**
	 * Null means no length filter; applied to the field at the next show.
	 */
	InputFilter[] filters = null;
	String defaultText = "";
	/**
	 * -1 means unlimited, so the check in onEditorAction never matches because a length is never
	 * negative.
	 */
	int limitTextLen = -1;
	int nowTotalStrLen = 0;
	/**
	 * Set together with newLinePos when a newline is typed and cleared by removeEditTextUI.
	 */
	boolean newLineStrFlag = false;
	int newLinePos = 0; // 入力された改行の位置
	
	SoftKeybordEndCallBack endCallBack = null;
	
	/**
	 * コンストラクタ
	 * initialString : =現在の入力キャラ
	 */
	public SoftKeybord(Activity activity,String initialString,SoftKeybordEndCallBack endCallBack)
	{
		this.activity = activity;
		this.endCallBack = endCallBack;
		filters = null;
		defaultText = initialString;
	}
	
	public interface SoftKeybordEndCallBack{
		public void func(String s);
	}
	
	/**
	 * 入力文字数を制限
	 * limitLen 0以上の値を指定すること
	 */
	public void setInputLimit(int limitLen){
		limitTextLen = limitLen;
		filters = new InputFilter[1];
		filters[0] = new InputFilter.LengthFilter(limitLen);
	}
	
	/**
	 * ソフトキーボードを表示
	 */
	public void show(){
		// While a field is shown, further calls do nothing.
		if(inputArea!=null)return;
		
		inputArea = new CustomEditText(activity);
		if(filters!=null)
			inputArea.setFilters(filters);
		
		inputArea.setOnEditorActionListener(new TextView.OnEditorActionListener() {
		    @Override
		    public boolean onEditorAction(TextView v, int actionId, KeyEvent event){
		    	boolean ret = false;
		        // An unspecified action only ends input when the text length equals the limit,
		        // e.g. limit 8 and 8 characters typed.
		        if (actionId == EditorInfo.IME_ACTION_UNSPECIFIED && limitTextLen == nowTotalStrLen) {
		        	ret = true;
		        }
		        if(actionId == EditorInfo.IME_ACTION_DONE){
		        	ret = true;
		        }
		        if(ret){
		        	InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE); 
		    		imm.hideSoftInputFromWindow(inputArea.getWindowToken(), 0); 
		        	removeEditTextUI();
		        }
		        // Always returns false, so the editor's own handling of the action still runs.
		        return false;
		    }
		});
		inputArea.addTextChangedListener(new TextWatcher(){
			
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				nowTotalStrLen = s.length();
				// 改行が入力されたら入力終了とする
				if(s.length() >=1 && start < s.length() && start >= 0 && s.subSequence(start, start+1).toString().equalsIgnoreCase("\n")){
					InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE); 
		    		imm.hideSoftInputFromWindow(inputArea.getWindowToken(), 0); 
		    		newLineStrFlag =true;
		    		newLinePos = start;
					removeEditTextUI();
				}
			}
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			public void afterTextChanged(Editable s) {
			}
		});
		inputArea.setOnKeyListner(new View.OnKeyListener(){
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if(event.getAction()==KeyEvent.ACTION_DOWN && keyCode==KeyEvent.KEYCODE_BACK ){
					InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE); 
		    		imm.hideSoftInputFromWindow(inputArea.getWindowToken(), 0); 
					removeEditTextUI();
				}
				return false;
			}
		});
		
		Resources resources = activity.getResources();
		// Looked up by name in the platform resources; 0 when absent, and used as both side
		// margins so the field avoids the navigation bar.
		int navBarId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
		int navBarheight = 0;
		if (navBarId > 0 ) {
			navBarheight = resources.getDimensionPixelSize(navBarId);
		}
		
		inputArea.setText(defaultText);
		inputArea.setTextSize(12);
		inputArea.setIncludeFontPadding(false);
		inputArea.setBackgroundColor(Color.rgb(0xff, 0xff, 0xff));
		inputArea.setPadding(0, 0, 0, 0);
		inputArea.setInputType(EditorInfo.TYPE_CLASS_TEXT);

		LinearLayout layout = new LinearLayout(activity);
		LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		ll.gravity = Gravity.TOP;
		// Overrides WRAP_CONTENT with a fixed height of 100 pixels.
		ll.height = 100;
		ll.rightMargin = navBarheight;
		ll.leftMargin = navBarheight;
		layout.addView(inputArea, ll);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		activity.addContentView(layout, layoutParams);
		inputArea.requestFocus();
		// Posted so the keyboard is requested after the field is attached and has focus.
		inputArea.post(new Runnable() {
		    @Override
		    public void run() {
		    	InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE); 
				imm.showSoftInput(inputArea, InputMethodManager.SHOW_FORCED);
		    }
		});
	}
	
	/**
	 * ソフトキーボードを閉じる(外から停止したい時に使う)
	 */
	public void close(){
		// When no field is shown, inputArea is null, the exception is logged, and removeEditTextUI
		// then does nothing.
		try {
			InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE); 
			imm.hideSoftInputFromWindow(inputArea.getWindowToken(), 0); 
		}catch(Exception e){
			Log.e("error :" + e );
		}
		
		removeEditTextUI();
	}
	
	/**
	 * 閉じるイベント
	 */
	private void removeEditTextUI(){
		if(inputArea!=null){
			if(newLineStrFlag){
				newLineStrFlag = false;
				// The typed newline is removed, e.g. "ab\nc" is delivered as "abc".
				StringBuilder sb = new StringBuilder( inputArea.getText().toString() );
				if(sb.length() > 0){
					// Removes only the newline recorded at newLinePos.
					sb.delete(newLinePos, newLinePos+1);
					callEndCallBack(sb.toString());
				}else{
					callEndCallBack(inputArea.getText().toString());
				}
			}else{
				callEndCallBack(inputArea.getText().toString());
			}
			// Only the field is removed from its parent.
			ViewGroup parent = (ViewGroup) inputArea.getParent();
			parent.removeView(inputArea);
			// Cleared so later calls deliver no second callback and show can build a new field.
			inputArea = null;
		}
	}
	private void callEndCallBack(String text){
		// With a null callback the text is dropped.
		if( endCallBack != null){
			endCallBack.func(text);
		}
	}
}
