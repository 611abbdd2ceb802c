/**
 * Stand-in for the WeChat SDK's WXAPIFactory and the WeChat app behind it. Nothing is ever paid:
 * sendReq of a PayReq starts the app's wxapi.WXPayEntryActivity with the extra
 * "_wxapi_command_type" = 5, and handleIntent of such an intent hands the handler a PayResp with
 * errCode -2 (cancelled by the user).
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelpay.PayResp;
import com.tencent.mm.sdk.modelpay.PayReq;

public class WXAPIFactory {

    static final String EXTRA_TYPE = "_wxapi_command_type";

    public static IWXAPI createWXAPI(final Context context, String appId) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) {
                return true;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                if (req.getType() != 5) {
                    return false;
                }
                Intent intent = new Intent().setClassName(context.getPackageName(),
                        context.getPackageName() + ".wxapi.WXPayEntryActivity");
                intent.putExtra(EXTRA_TYPE, 5);
                intent.putExtra("_wxapi_payresp_prepayid", ((PayReq) req).prepayId);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (intent == null || intent.getIntExtra(EXTRA_TYPE, 0) != 5) {
                    return false;
                }
                PayResp resp = new PayResp();
                resp.prepayId = intent.getStringExtra("_wxapi_payresp_prepayid");
                resp.errCode = -2;
                handler.onResp(resp);
                return true;
            }
        };
    }
}
