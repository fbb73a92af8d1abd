/*
 * Submits a new user's registration details to the registerUserInfo endpoint and relays the result
 * to the listener supplied at construction. request adds the mobile number, appType, unionId,
 * platform and resolution as plain fields. It then encrypts the password with AESCipher.encryptAES
 * under a fixed key and adds it as the last field before calling doPost. The overridden callbacks
 * pass the body to the listener on success, and the body with the response code on failure,
 * discarding the status value.
 */
package com.cydavio.park.biz;

import com.cydavio.library.http.model.HttpParams;
import com.cydavio.park.utils.AESCipher;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class RegisterUserInfoBiz extends HttpBiz {

    /**
     * Single receiver for both outcomes. It may be null, in which case responses are ignored.
     */
    private OnHttpShareListListener mOnHttpListener;

    public interface OnHttpShareListListener {
        void onResponse(String result);

        void onResponeFail(String resString, int responseCode);
    }

    public RegisterUserInfoBiz(OnHttpShareListListener onHttpListener) {
        mOnHttpListener = onHttpListener;
    }

    public void request(String mobilePhoneNo, String appType, String unionId, String password, String platform, String resolution) {
        HttpParams params = new HttpParams();
        params.addFileParam("mobilePhoneNo", mobilePhoneNo);
        params.addFileParam("appType", appType);
        params.addFileParam("unionId", unionId);
        params.addFileParam("platform", platform);
        params.addFileParam("resolution", resolution);
        // Each of the seven checked exceptions encryptAES can throw is only printed, so the post
        // still goes out with every other field but no password.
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
        String url = "http://m.park-api.example/appRh/user/register/registerUserInfo.json";
        doPost(url, params);
    }

    @Override
    public void onResponse(String responseString, int responseCode) {
        if (mOnHttpListener != null) {
            mOnHttpListener.onResponse(responseString);
        }
    }

    @Override
    public void onFailure(String responseString, int responseCode, int status) {
        if (mOnHttpListener != null) {
            mOnHttpListener.onResponeFail(responseString, responseCode);
        }
    }
}
