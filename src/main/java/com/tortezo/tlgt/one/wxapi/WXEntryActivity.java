/*
 * Receives WeChat open SDK callbacks routed to this activity and forwards login results to a Unity
 * game object through UnityPlayer.UnitySendMessage. Both onCreate and onNewIntent hand the
 * delivering intent to the IWXAPI, which calls back onReq or onResp on this handler. The static
 * fields are set from outside before login starts and read in onResp: GameObjectName and
 * CallBackFuncName pick the Unity receiver, and LoginState is checked against the returned state.
 */
package com.tortezo.tlgt.one.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.unity3d.player.UnityPlayer;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    /**
     * Read only in onCreate, so it must hold the registered app id before WeChat starts this
     * activity.
     */
    public static String APP_ID = "YOUR_WECHAT_APP_ID";
    public static String GameObjectName = "";
    public static String CallBackFuncName = "";
    /** The state of the login in progress; a success that does not carry it back is refused. */
    public static String LoginState = "";

    private IWXAPI api;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, APP_ID,false);
        Log.d("WXEntryActivity", "appid: errCode=" + APP_ID);
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Updating the stored intent keeps getIntent in step with the latest delivery before it is
        // dispatched to onReq or onResp.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
        baseReq.getType();
    }

    // Forwards the WeChat auth result to the Unity callback, then closes this activity.
    @Override
    public void onResp(BaseResp baseResp) {

        Log.d("WXEntryActivity", "onResp-------------------------" + baseResp.errCode);
        // Failures send "0," plus a reason and success sends "0;" plus the code, so Unity can tell
        // them apart by the separator; for example an unlisted errCode of -5 sends
        // "0,ERR_CODE_-5".
        switch (baseResp.errCode) {
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                UnityPlayer.UnitySendMessage(GameObjectName, CallBackFuncName, "0,ERR_AUTH_DENIED");
                Log.d("WXEntryActivity", "onResp---22----------------------" + baseResp.errCode);
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                UnityPlayer.UnitySendMessage(GameObjectName, CallBackFuncName, "0,ERR_USER_CANCEL");
                Log.d("WXEntryActivity", "onResp---33----------------------" + baseResp.errCode);
                break;
            case BaseResp.ErrCode.ERR_OK:
                // A null returned state never equals LoginState, so it is refused too.
                if (!LoginState.equals(((SendAuth.Resp) baseResp).state)) {
                    UnityPlayer.UnitySendMessage(GameObjectName, CallBackFuncName, "0,ERR_STATE_MISMATCH");
                    break;
                }
                String code = ((SendAuth.Resp) baseResp).code;
                UnityPlayer.UnitySendMessage(GameObjectName, CallBackFuncName, "0;" + code);
                Log.d("WXEntryActivity", "onResp---11----------------------");
                break;
            default:
                UnityPlayer.UnitySendMessage(GameObjectName, CallBackFuncName, "0,ERR_CODE_" + baseResp.errCode);
                break;
        }
        // Runs for every errCode.
        finish();
    }
}
