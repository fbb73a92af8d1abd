/*
 * Posts a login to the login endpoint and relays the reply to the listener given at construction.
 * request mixes caller arguments with values read at call time: the device token from
 * SystemUtil.showSystemParameter(), the client id from the DaoSharedPreferences singleton and the
 * app type from AppConfig.APPTYPE_INFO. The password is AES-encrypted through AESCipher before it
 * is added. doPost is called last, once every field is in place. The two overridden callbacks
 * forward the body, plus the response code on failure, to the listener when it is not null.
 */
package com.cydavio.park.biz;

import com.cydavio.library.http.model.HttpParams;
import com.cydavio.park.constants.AppConfig;
import com.cydavio.park.db.DaoSharedPreferences;
import com.cydavio.park.utils.AESCipher;
import com.cydavio.park.utils.SystemUtil;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class LoginUserLoginBiz extends HttpBiz {

    private OnHttpShareListListener mOnHttpListener;

    public interface OnHttpShareListListener {
        void onResponse(String result);

        void onResponeFail(String resString, int responseCode);
    }

    public LoginUserLoginBiz(OnHttpShareListListener onHttpListener) {
        mOnHttpListener = onHttpListener;
    }

    public void request(String account, String password, String version, String deviceToken,String unionId,String clientId,String platform,String resolution) {
        HttpParams params = new HttpParams();
        params.addFileParam("account", account);
        // If encryptAES throws any of its seven checked exceptions, the trace is printed and the
        // remaining fields are still added and posted, without a password.
        try {
            params.addFileParam("password", AESCipher.encryptAES(password,"YOUR_AES_KEY_16B"));
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (InvalidAlgorithmParameterException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        }
        params.addFileParam("version", version);
        params.addFileParam("deviceToken", SystemUtil.showSystemParameter());
        params.addFileParam("unionId", unionId);
        params.addFileParam("clientId",DaoSharedPreferences.getInstance().getClientId());
        params.addFileParam("platform",platform);
        params.addFileParam("appType",AppConfig.APPTYPE_INFO);
        params.addFileParam("resolution",resolution);
        String url = "http://m.park-api.example/appRh/user/login/login.json";
        doPost(url, params);
    }

    @Override
    public void onResponse(String responseString, int responseCode) {
        if (mOnHttpListener != null) {
            mOnHttpListener.onResponse(responseString);
        }
    }

    /**
     * The status argument is dropped, so only the body and the response code reach the listener.
     */
    @Override
    public void onFailure(String responseString, int responseCode, int status) {
        if (mOnHttpListener != null) {
            mOnHttpListener.onResponeFail(responseString, responseCode);
        }
    }
}
