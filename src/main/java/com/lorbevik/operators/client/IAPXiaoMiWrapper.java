/*
 * Connects the base purchase flow to the MiCommplatform SDK. Buying requires a prior login, so the
 * first buy only starts login, which posts its result code to a Handler that shows a toast. Only a
 * successful login sets isLogin. Later buys start an offline payment with this object as listener,
 * and finishPayProcess turns the result into a success or failure callback for the base class.
 */
package com.lorbevik.operators.client;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnLoginProcessListener;
import com.xiaomi.gamecenter.sdk.OnPayProcessListener;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfoOffline;

import java.util.UUID;

public class IAPXiaoMiWrapper extends IAPWrapper implements OnPayProcessListener{
	private Boolean isLogin = false;
	private String itemId = null;
	
	/**
	 * Message codes are local to this class; only 30000 changes state, and every other case just
	 * shows a toast.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 30000:
				Toast.makeText(_activity, "登录成功", Toast.LENGTH_SHORT).show();
				isLogin = true;
				break;
			case 40000:
				Toast.makeText(_activity, "登录失败", Toast.LENGTH_SHORT).show();
				break;
			case 50000:
				Toast.makeText(_activity, "注销成功", Toast.LENGTH_SHORT).show();
				break;
			case 60000:
				Toast.makeText(_activity, "注销失败", Toast.LENGTH_SHORT).show();
				break;
			case 70000:
				Toast.makeText(_activity, "正在执行，不要重复操作", Toast.LENGTH_SHORT).show();
				break;
			}
		};
	};
	@Override
	public void init() {
	}
	
	public boolean isEtype() {
		return true;
	}
	
	public int getPayType() {
		return 0;
	}
	
	private void loginMI() {
		MiCommplatform.getInstance().miLogin(_activity, new OnLoginProcessListener() {
			
			@Override
			public void finishLoginProcess(int code, MiAccountInfo accountInfo) {
				// Each SDK login result goes to one handler message; any code not listed here goes
				// to 40000.
				if (code == 0) {
					IAPXiaoMiWrapper.this.handler.sendEmptyMessage(30000);
				} else if (code == -104) {
					IAPXiaoMiWrapper.this.handler.sendEmptyMessage(50000);
				} else if (code == -103) {
					IAPXiaoMiWrapper.this.handler.sendEmptyMessage(60000);
				} else if (code == -18006) {
					IAPXiaoMiWrapper.this.handler.sendEmptyMessage(70000);
				} else {
					IAPXiaoMiWrapper.this.handler.sendEmptyMessage(40000);
				}
			}
		});
	}

	@Override
	public void buyItem(String id) {
		// No purchase is started here: login is requested and failure is reported, so the user
		// must buy again once login succeeds.
		if(!isLogin) {
			loginMI();
			sendPayCallBack(PayCallBackEmum.ECallBackFaild, itemId);
		} else {
			// Stored because finishPayProcess receives only a result code and must know which item
			// to report.
			itemId = id;
			MiBuyInfoOffline miBuyInfo = new MiBuyInfoOffline();  
			// A random UUID gives each purchase its own order id.
			miBuyInfo.setCpOrderId(UUID.randomUUID().toString());  
			miBuyInfo.setProductCode(IAP.getXiaoMiChargeId(id));  
			miBuyInfo.setCount(1); 
			try {
				MiCommplatform.getInstance().miUniPayOffline(_activity, miBuyInfo, this);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	
	@Override
	public void finishPayProcess(int result) {
		// Zero is success; every other result is reported as a failure.
		if(result == 0) {
			sendPayCallBack(PayCallBackEmum.ECallBcakSuccess, itemId);
		} else {
			sendPayCallBack(PayCallBackEmum.ECallBackFaild, itemId);
		}
	}
}
