/*
 * Sends a new password to the resetPassword endpoint and relays the result to the listener given
 * at construction. The account argument is posted under the mobile field along with the unionId.
 * The new password is AES-encrypted through AESCipher with a fixed key and added as newPassword.
 * doPost runs once all fields are built. The overridden callbacks forward the body on success, and
 * the body with the response code on failure.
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

public class ResetPasswordResetPasswordBiz extends HttpBiz {

    private OnHttpShareListListener mOnHttpListener;

    public interface OnHttpShareListListener {
        void onResponse(String result);

        void onResponeFail(String resString, int responseCode);
    }

    public ResetPasswordResetPasswordBiz(OnHttpShareListListener onHttpListener) {
        mOnHttpListener = onHttpListener;
    }

    public void request(String account, String unionId, String newPassword) {
        HttpParams params = new HttpParams();
        params.addFileParam("mobile", account);
        params.addFileParam("unionId", unionId);
        // Any checked exception from encryptAES is printed and ignored, so the post is still made
        // with mobile and unionId but no newPassword field.
        try {
            params.addFileParam("newPassword", AESCipher.encryptAES(newPassword,"YOUR_AES_KEY_16B"));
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
        String url = "http://m.park-api.example/appRh/user/resetPassword/resetPassword.json";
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
