/*
 * An EditText that lets its creator see key events, such as the back key, before the input method
 * does. Once a listener is set through setOnKeyListner, onKeyPreIme sends every pre-IME key event
 * to that listener.
 */
package jp.co.obnonix.seven.fine;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

// -----------------------------------------
//
// バックキーが押されたのをイベントとして受け取れる拡張EditText
 
// -----------------------------------------

public class CustomEditText extends EditText {
 
    // 生成元から設定されるListnerをコールするため参照を保持
    private View.OnKeyListener listnter = null;

    public CustomEditText(Context context) {
        super(context);
    }


    // 生成元からリスナーを設定するためのメソッド
    public void setOnKeyListner(View.OnKeyListener listnter){
        this.listnter = listnter;
    }

    /**
     * The listener's return value becomes this method's result, so returning true consumes the key
     * and false lets normal handling go on.
     */
    @Override 
    public boolean onKeyPreIme (int keyCode, KeyEvent event) {
        // リスナーが設定されていれば、IMEより先にキーイベントをリスナーへ渡す
        if(null != listnter)
            return listnter.onKey(this, keyCode, event);
        
        return super.onKeyPreIme(keyCode, event);
    }
}
