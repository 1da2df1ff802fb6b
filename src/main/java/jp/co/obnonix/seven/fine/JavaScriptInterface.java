/*
 * A bridge object exposed to WebView JavaScript. postMessage parses a JSON message, splits its
 * command field on commas and dispatches on the first part to NativeEventManager.
 */
package jp.co.obnonix.seven.fine;

import android.webkit.JavascriptInterface;

import jp.co.obnonix.ktgl.android.util.Log;

import org.json.JSONObject;

public class JavaScriptInterface {

    NativeEventManager eventManager;

	public static final String NAME = "callbackHandler"; // js name
  
    JavaScriptInterface(NativeEventManager eventManagerParam){
        eventManager = eventManagerParam;
    }

	    // 表面上はJavaScriptに見えるようにするためにAnnotationを付与します。
    @JavascriptInterface
    // JavaScriptで呼び出すメソッドはpublicである必要があります。
    public void postMessage(String message)
    {

		// WebView runs interface methods on its own background thread, so the NativeEventManager
		// calls below run off the UI thread.
		Log.e("post message :" + message);
        try {
            // JSONオブジェクトを作成する
			JSONObject json = new JSONObject(message);
			String commandStr = json.getString("command");
			
			String commandArr[] = commandStr.split(",");
			// Commands other than the three handled here are ignored without logging.
			if (commandArr[0].equals("closeWebView"))
			{
				eventManager.callWebviewCloseEvent();
			}else if (commandArr[0].equals("transScene"))
			{

				// ,つなぎ規格は
				// transScene,パラメーター,シーン名
				// とする

				try {
					// For {"command":"transScene,3,Title"} this calls callTransSceneEvent(3,
					// "Title"). A missing or non-numeric part is logged and the command is
					// skipped.
					int param = Integer.parseInt(commandArr[1]);
					String sceneName = commandArr[2];

					eventManager.callTransSceneEvent(param, sceneName);
				}catch(Exception e)
				{
					Log.e("fail webview jump scene:"+e);
				}
			}else if (commandArr[0].equals("openBrowser"))
			{
				// ,つなぎ規格は
				// openBrowser,URL
				// とする
				String arg = commandArr[1];
				eventManager.callOpenExWebBrowserEvent(arg); // urlを渡す
			}
        } catch (Exception e) {
            // Bad JSON, a missing command key or a missing URL field for openBrowser ends here and
            // is only logged.
            Log.e("json error :" + e);
        }
	}

}
