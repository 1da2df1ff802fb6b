/*
 * Static helpers used without an instance: network status from the Context saved by create, HTTP
 * calls handed to the JavaUtilHttp singleton, Blowfish encryption, charset conversion and MD5
 * hashing. create must run before isNetworkActive, because that method reads the saved context. On
 * cipher or encoding errors the helpers return null or a fallback value rather than passing the
 * exception on.
 */
package jp.co.obnonix.seven.fine;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.UnsupportedEncodingException;
import java.security.Key;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class JavaUtil {

	public static final boolean DEBUG = false;


	//**** java ****

	private static Context context_;
	
	public static void create(Context context){
		context_ = context;
	}

	/**
	 * The body is empty, so trace calls have no effect.
	 */
	public static void trace(String tag, String msg){
	}


	//**** ネットワーク関数

	public static int isNetworkActive(){
		ConnectivityManager cMgr = (ConnectivityManager)context_.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo nInfo = cMgr.getActiveNetworkInfo();//アクティブなネットワーク情報取得

		// Returns 2 for an active Wi-Fi network, 1 for any other active network type and 0 when no
		// network is active.
		if(nInfo != null){
			if(nInfo.getType() == ConnectivityManager.TYPE_WIFI){
				//Wi-Fiの場合
				return 2;
			}

			//その他の場合
			return 1;
		}

		return 0;
	}

	public static void connectHttp(String url, byte[] data, int flag, String header){
		// The data, flag and header are passed unchanged to the shared JavaUtilHttp instance.
		JavaUtilHttp.getInstance().connect(url, data, flag, header);
	}

	public static void cancelHttp(){
		JavaUtilHttp.getInstance().cancel();
	}


	//**** 暗号関数

	//暗号器生成
	public static Cipher crypt_make(int mode, String password, String salt){
		try {
            // The password bytes in the platform default charset become the key, and the salt
            // bytes become the CBC IV. For Blowfish the IV must be exactly 8 bytes; otherwise init
            // throws and null is returned.
            Key secretKeySpec = new SecretKeySpec(password.getBytes(), "Blowfish");
            IvParameterSpec paramSpec = new IvParameterSpec(salt.getBytes());
            // Cipher のインスタンス生成
            Cipher cipher = Cipher.getInstance("Blowfish/CBC/PKCS5Padding");
						// 指定モードで初期化
            cipher.init(mode, secretKeySpec, paramSpec);
			return cipher;
        } catch (Exception e) {
			return null;
        }
	}
	


	//暗号化 失敗時は入力をそのまま返す
	public static byte[] cryptencode(byte[] input, String password, String salt){
		byte[] result = input;

		try {
			Cipher cipher = crypt_make(Cipher.ENCRYPT_MODE, password, salt);
			// If crypt_make returned null this call throws and is caught, so a bad key or IV also
			// yields the input unchanged.
			result = cipher.doFinal(input, 0, input.length);
        } catch (Exception e) {
        }

		return result;
	}

	//復号化 失敗時は入力をそのまま返す
	public static byte[] cryptdecode(byte[] input, String password, String salt){
		byte[] result = input;

		try {
			Cipher cipher = crypt_make(Cipher.DECRYPT_MODE, password, salt);
			// Decrypt errors, such as a wrong key or bad padding, are printed, and the input bytes
			// are returned unchanged.
			result = cipher.doFinal(input, 0, input.length);
        } catch (Exception e) {
			e.printStackTrace();
        }

		return result;
	}



	static public byte[] convertString( String input_string, String string_code_name )
	{
		// The platform default charset's bytes are the fallback when the named charset is not
		// supported.
		byte[] data = input_string.getBytes();
			
		try {
			data = input_string.getBytes(string_code_name);
		} catch ( UnsupportedEncodingException e ) {
			e.printStackTrace();
		}

		return data;
	}

	static public byte[] convertStringFromBytes( byte[] data, String string_code_name )
	{
		// data is read as UTF-16LE text and re-encoded in the named charset; for example, bytes 41
		// 00 with "UTF-8" give 41. If the charset is not supported, the copy of the input is
		// returned.
		byte[] clone_data = data.clone();
		
		try
		{
			clone_data = new String( clone_data, "UTF-16LE" ).getBytes(string_code_name);
		}
		catch ( UnsupportedEncodingException e )
		{
			e.printStackTrace();
		}

		return clone_data;
	}

 	static public byte[] convertStringToMD5Hash( String input_string )
	{
 		try
		{
			// Returns the 16-byte MD5 digest of the UTF-8 bytes, or null on any error.
			byte[] byte_data = input_string.getBytes( "UTF-8" );
 			MessageDigest md5 = MessageDigest.getInstance("MD5");
			
 			return md5.digest(byte_data);
 		}
		catch (Exception e)
		{
			return null;
		}
	}


}
