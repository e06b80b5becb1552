/*
 * Relays a wallet's payment outcome to the game's PayCallBack. init stores the channel, callback,
 * pay info and created order, and builds one PayResult that carries the game and order trade
 * numbers. Each wallet event then overwrites that result's code and message and calls the matching
 * PayCallBack method. init must run first, because every handler uses payResult, payCallBack and
 * payInfo.
 */
package com.syverio.client.vng.impl.callback;

import com.syverio.client.api.XGErrorCode;
import com.syverio.client.api.callback.PayCallBack;
import com.syverio.client.api.entity.PayInfo;
import com.syverio.client.api.entity.PayResult;
import com.syverio.client.api.utils.XGChannelUtil;
import com.syverio.client.api.utils.XGLog;
import com.syverio.client.core.entity.CreateOrderResponse;
import com.syverio.client.core.service.OrderService;

import vn.com.quadeno.so6wallet.SO6WalletListener;

public class ChannelPayCallback  implements SO6WalletListener{
	private PayCallBack payCallBack;
	private String channelId;
	private PayInfo payInfo;
	private CreateOrderResponse response;
	private PayResult payResult=null;
	public void init(String channelId, PayCallBack payCallBack,PayInfo payInfo, CreateOrderResponse response)
	{
		this.channelId=channelId;
		this.payCallBack=payCallBack;
		this.payInfo=payInfo;
		this.response=response;
		
		// The initial code is 2000, the same code the failure handler sets; the other handlers use
		// 2100 for cancel, 2090 for unknown and XGErrorCode.SUCCESS.
		payResult=new PayResult(2000,null,payInfo.getGameTradeNo(),response.getTradeNo(),"","");
	}
	@Override
	public void onWalletCancelled() {
		payResult.setCode(2100);
		payResult.setMsg("Pay canceled");
		// Only the cancel path reports back to OrderService, passing the pay plan id looked up for
		// this channel along with the order response.
		OrderService.cancelOrder(channelId, XGChannelUtil.getPayPlanIdByChannelId(channelId), response);
		payCallBack.onPayCancel(payInfo, payResult);
		XGLog.d("cancel in PayCallback. ");
	}

	@Override
	public void onWalletFailure() {
		payResult.setCode(2000);
		payResult.setMsg("Pay failed");
		payCallBack.onPayFail(payInfo, payResult);
		XGLog.d("fail in PayCallback. ");
	}


	@Override
	public void onWalletProcessing() {
		payResult.setCode(2090);
		payResult.setMsg("Pay result unkown");
		payCallBack.onPayOthers(payInfo, payResult);
		XGLog.d("Processing in PayCallback. ");
	}

	@Override
	public void onWalletSuccess() {
		payResult.setCode(XGErrorCode.SUCCESS);
		payResult.setMsg("Succes.");
		payCallBack.onPaySuccess(payInfo, payResult);
		XGLog.d("end to PayCallback.");
	}
}
