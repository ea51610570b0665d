/*
 * Shares plain text to WeChat, either to a single chat or to the timeline. Each send first
 * re-creates and registers the shared API client against the given context, then checks that
 * WeChat is installed and supported. It then builds a text message and submits the request, and
 * share results are reported as toasts.
 */
package com.belrero.gst.util;

import android.app.Activity;
import android.content.Context;

import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXTextObject;

public class WeiXinUtil {
	/**
	 * Shared by both send methods and replaced on every call to regToWX.
	 */
	private static IWXAPI api;
	private final static String APP_ID = "YOUR_WEIXIN_APP_ID";

	private static void regToWX(final Context mContext) {
		// 通过WXAPIFactory工厂，获取IWXAPI的实例
		api = WXAPIFactory.createWXAPI(mContext, APP_ID, true);

		// 将应用的appId注册到微信
		api.registerApp(APP_ID);
		
		// The cast requires mContext to be an Activity, otherwise ClassCastException; the
		// activity's current intent is passed for response handling.
		api.handleIntent(((Activity)mContext).getIntent(), new IWXAPIEventHandler()
	    {
	    	@Override
	        public void onResp(BaseResp resp)
	        {
				// Each listed result code shows its own toast; any other code shows nothing.
				if(resp.errCode==0){
					DialogHelper.showTost(mContext, "分享成功!");
				}else if(resp.errCode==-3){
					DialogHelper.showTost(mContext, "分享失败!");
				}else if(resp.errCode==-5){
					DialogHelper.showTost(mContext, "该设备不支持这项功能!");
				}else if(resp.errCode==-2){
					DialogHelper.showTost(mContext, "你已取消了分享!");
				}else if(resp.errCode==-1){
					DialogHelper.showTost(mContext, "内容已提交");
				}
	        }

	        @Override
	        public void onReq(BaseReq arg0)
	        {
	           
	        }

			
	    });

	}

	public static void sendMesToWeiXinFriend(Context mContext, String mes) {
		regToWX(mContext);
		if (!api.isWXAppInstalled() || !api.isWXAppSupportAPI()) {
			DialogHelper.showTost(mContext, "本机尚未安装微信或不支持微信！");
			return;
		}
		WXTextObject textObj = new WXTextObject();
		textObj.text = mes;

		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = textObj;
		msg.description = mes;

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// Current time in milliseconds serves as the request's transaction id.
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = msg;
		// WXSceneSession targets a single chat; the sibling method uses WXSceneTimeline.
		req.scene = SendMessageToWX.Req.WXSceneSession;

		api.sendReq(req);
	}

	public static void sendMesToWeiXinFriends(Context mContext, String mes) {
		regToWX(mContext);
		if (!api.isWXAppInstalled() || !api.isWXAppSupportAPI()) {
			DialogHelper.showTost(mContext, "本机尚未安装微信或不支持微信！");
			return;
		}
		WXTextObject textObj = new WXTextObject();
		textObj.text = mes;

		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = textObj;
		msg.description = mes;
				
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = msg;
		// Same flow as sendMesToWeiXinFriend except for this scene.
		req.scene = SendMessageToWX.Req.WXSceneTimeline;

		api.sendReq(req);
	}
}
