/*
 * Runs one HTTP GET or POST at a time on a background thread and reports the results through
 * JavaUtilEvent: the status code, the body in chunks, and then either finish or an error.
 * connect() first cancels any running request and then starts a new HttpThread. The thread and
 * cancel() share the volatile connection field and the canceled flag, so a disconnect from the
 * calling thread can unblock a pending read. Body bytes are pushed in chunks of at least 50 MB,
 * then as one final chunk, and the byte total is then checked against Content-Length.
 */
package jp.co.obnonix.seven.fine;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;

public class JavaUtilHttp{

	private static final String TAG = "JavaUtilHttp"; //$NON-NLS-1$
	
	private static class HttpThread extends Thread {

		private final String				url_;
		private final String				token_;
		private volatile HttpURLConnection	http_con_;
		/**
		 * When cancel() sets this flag before the connection exists, run() returns after
		 * openConnection, and its finally block disconnects the connection that was never used.
		 */
		private volatile boolean			canceled_ = false;	// cancel済み: 切断によるエラーを通知せず、接続前なら終了
		private final byte[]				post_data_;
		/**
		 * Both timeouts are 60000 ms. A connect or read that stalls longer throws, and that is
		 * reported as the "etc." error unless the request was canceled.
		 */
		private final int					READ_TIME_OUT_MS		= 1000 * 60;
		private final int					CONNECT_TIME_OUT_MS		= 1000 * 60;
		

		/**
		 * http通信クラスのコンストラクタ
		 * 
		 * @param url
		 *            要求URL
		 * @param post_data
		 *            POSTデータ(nullの時はGET)
		 * @param gaid
		 * 			  未使用
		 * @param token
		 * 			  Bearerトークン
		 */
		public HttpThread(String url, byte[] post_data, int gaid, String token) {
			super();
			
			url_ = url;
			token_ = token;
			http_con_ = null;

			// ポストデータのコピー
			if (post_data != null) {
				// The array is copied, so later changes to the caller's array do not change the
				// body that is sent.
				post_data_ = new byte[post_data.length];
				System.arraycopy(post_data, 0, post_data_, 0, post_data_.length);
			}
			else {
				post_data_ = null;
			}

		}

		/**
		 * Disconnecting from the calling thread unblocks run(), which is then given up to 100 ms
		 * to end; an interrupt during that wait is ignored. The error that the disconnect causes is
		 * not reported.
		 */
		public synchronized void cancel() {
			canceled_ = true;
			// The field is read once into a local, because run()'s finally block can set it to
			// null at any moment.
			HttpURLConnection con = http_con_;
			if (con != null) {
				con.disconnect();
				try {
					join(100);
				} catch (InterruptedException e) {
				}
				http_con_ = null;
			}
		}

		@Override
		public void run() {
			http_con_ = null;
			InputStream is = null;
			OutputStream os = null;

			try {
				http_con_ = (HttpURLConnection)(new URL(url_).openConnection());
				// cancel() may run between openConnection and this check. In that case it saw a
				// null connection and did nothing, so this flag is the only way the request stops.
				if (canceled_) {
					return; // 接続前にcancelされた
				}
				http_con_.setConnectTimeout(CONNECT_TIME_OUT_MS);
				http_con_.setReadTimeout(READ_TIME_OUT_MS);
				
				JavaUtil.trace(TAG,"URL:" + url_);
				
				if(post_data_ == null){
					JavaUtil.trace(TAG,"Request Method:GET");
					http_con_.setRequestMethod("GET");
					http_con_.setRequestProperty("Authorization", "Bearer " + token_);
					
					http_con_.setDoOutput(false);
					http_con_.setDoInput(true);
				}
				else{
					JavaUtil.trace(TAG,"Request Method:POST");
					http_con_.setRequestMethod("POST");
					http_con_.setRequestProperty("Content-Length", Integer.toString(post_data_.length));
					http_con_.setRequestProperty("content-type", "application/octet-stream");
					http_con_.addRequestProperty("Authorization", "Bearer " + token_);
					http_con_.setDoOutput(true);
					http_con_.setDoInput(true);
					
					// getOutputStream opens the connection implicitly, so for POST the later
					// connect() call does nothing.
					os = http_con_.getOutputStream();
					os.write(post_data_);
					os.flush();
					os.close();
					os = null;
				}

				// 接続
				http_con_.connect();

				// HTTPレスポンスコード
				int status = http_con_.getResponseCode();
				// レスポンスヘッダーの取得
				int content_length = http_con_.getContentLength();

				// 通信ステータスイベント通知
				JavaUtilEvent.pushHttpResponce(status);

				// レスポンスヘッダ取得
				String content_encoding = http_con_.getContentEncoding();
				String content_type = http_con_.getContentType();
				
				JavaUtil.trace(TAG,"Responce Code:" + status);
				JavaUtil.trace(TAG,"Content Encoding:" + content_encoding);
				JavaUtil.trace(TAG,"Content Type:" + content_type);
				JavaUtil.trace(TAG,"Content Length:" + content_length);

				// HTTPレスポンスコードが200かチェック
				if (status == HttpURLConnection.HTTP_OK) {

					// 入力ストリームを取得
					is = http_con_.getInputStream();

					// 受信データ取得

					int read_size;						// 現ループの受信バイト数

					// メモリ受信
					int total_size = 0;					// 全受信バイト数

					byte[] buf = new byte[4096];			// 受信バッファ
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					int data_size = 0;

					while (true) {

						// バッファ読み込み
						read_size = is.read(buf, 0, buf.length);

						// -1は終了
						if (read_size == -1) {
							break;
						}

						// データバッファに追加
						baos.write(buf, 0, read_size);
						data_size += read_size;
						total_size += read_size;

						// 50MB以上はイベントコールバック
						if (data_size >= 50 * 1024 * 1024) {
							// 受信データ通知
							JavaUtilEvent.pushHttpReceiveData(baos.toByteArray());

							// バッファを閉じて作り直す
							baos.close();
							baos = new ByteArrayOutputStream();
							data_size = 0;
						}
					}

					// 受信データイベント通知
					JavaUtilEvent.pushHttpReceiveData(baos.toByteArray());

					/* バッファを閉じる */
					baos.close();

					{
						// A length of 0 or -1 skips the check and reports finish. For example, a
						// declared 1000 bytes with only 900 received gives a DataSize error.
						if (content_length > 0) {
							// 受信終了
							if (total_size == content_length) {
								// 通信終了
								JavaUtilEvent.pushHttpFinish();
							} else {
								JavaUtilEvent.pushHttpError("DataSize",
										"通信エラーが発生しました。");
							}
						} else {
							JavaUtilEvent.pushHttpFinish();
						}

					}
				} else {
					// 通信終了
					//HTTPレスポンスコードが200以外の場合の処理
					JavaUtilEvent.pushHttpError(String.format("%d", status), String.format("通信エラーが発生しました。\n(responce code:%d, length=%d)",status,content_length));
				}
			} catch (UnknownHostException e) {
				
				e.printStackTrace();

				// ネットワーク接続確認
				int isActive = JavaUtil.isNetworkActive();
				// The return value of JavaUtil.isNetworkActive() picks the error code. The value 0
				// selects the NotNetWorkActive variant.
				if (isActive == 0) {
					JavaUtilEvent.pushHttpError("UnknownHost-NotNetWorkActive",
							"通信エラーが発生しました。");
				} else {
					JavaUtilEvent.pushHttpError("UnknownHost", "通信エラーが発生しました。");
				}

			} catch (Exception e) {
				
				e.printStackTrace();
				// Once cancel() has disconnected, the exception that follows is not reported. This
				// check applies only to this catch block.
				if (!canceled_) {
					JavaUtilEvent.pushHttpError("etc.", "通信エラーが発生しました。");
				}
			} finally {
				// The connection is disconnected here on every exit path: success, error, or early
				// return.
				HttpURLConnection con = http_con_;
				if (con != null) {
					con.disconnect();
					http_con_ = null;
				}
				if (os != null) {
					try {
						os.close();
					} catch (Exception e) {
					}
				}
				if (is != null) {
					try {
						is.close();
					} catch (Exception e) {
					}
				}
			}
		}
		
	}
	
	/**
	 * Eagerly created singleton. Every caller shares the single current request held in
	 * http_thread_.
	 */
	private static JavaUtilHttp				instance_		= new JavaUtilHttp();
	private HttpThread						http_thread_;
	
	/// Statics
	static public JavaUtilHttp getInstance(){
		return instance_;
	}
	
	private JavaUtilHttp(){
		
	}
	
	// Publics
	// 接続
	public void connect(String url, byte[] post_data, int gaid, String token){
		// リクエスト初期化
		cancel();
				
		// gaid is passed through, but HttpThread does not use it.
		http_thread_ = new HttpThread(url, post_data, gaid, token);
		
		http_thread_.start();
	}
	// 切断
	public void cancel(){
		// The field is set to null, so a second cancel() does nothing. connect() relies on this to
		// start from a clean state.
		if( http_thread_ != null ){
			http_thread_.cancel();
			http_thread_ = null;
		}
	}
}
