/*
 * Routes in-app purchases, redeem codes and server-side restores for one sales channel, then
 * reports each outcome to the game through ResponseHandler and to CCPayment. getInstance creates
 * one concrete subclass by reflection, using a class name taken from classNameMap. A subclass
 * implements buyItem and reports results with sendPayCallBack, whose messages EvenvHandle sends to
 * the private success, failure and cancel paths. Redeem ids from CCRedeemInstance are turned into
 * item ids through redeemWithCode, and restores grant each item in a signed list fetched from a
 * server. The activity, logger, instance and both lookup maps are static and shared by every
 * caller.
 */
package com.lorbevik.operators.client;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.text.method.NumberKeyListener;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welberex.Billing.ResponseHandler;
import com.welberex.MainActivity;
import com.valnetec.CCRedeemListener;
import com.valnetec.analyse.game.CCPayment;
import com.valnetec.redeem.CCRedeemInstance;
import com.lorbevik.operators.constants.ConfigParams;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class IAPWrapper {

	protected static boolean isUnityDevelop = true;

	/**
	 * Filled lazily from MainActivity.activity in getInstance; while it is null, runOnUiThread
	 * drops every task, so no dialog, purchase or init runs.
	 */
	public static MainActivity _activity = null;
	protected static Class<?> _unityPlayerClass = null;
	/**
	 * Only used by unitySendMessage, which does nothing while this is null.
	 */
	protected static Method _unitySendMessageMethod = null;

    //购买模式
    public  static enum EPayType
    {
        ETypeCMCC,	//中国移动
        ETypeCUCC,	//联通
        ETypeCTCC,	//电信
        ETypeNO,	//无
        ETypeError,
    }
    
   //IAPWrapper实例对象
   public static IAPWrapper instance = null;

    protected static Logger logger = null;

    //用于点击购买是的回调
    interface PayCallBackEmum {
        static  final int ECallBackError = 0;
        static  final int ECallBcakPayed = 1;
        static  final int ECallBcakSuccess = 2;
        static  final int ECallBackFaild = 3;
        static  final int ECallBackTimeOut = 4;
        static  final int ECallBackCancel = 5;
    }
    
    protected IAPWrapper() {
    	
    	// The Handler is created inside a UI task so it binds to the main thread's Looper;
    	// getInstance sets _activity before reflection runs this constructor, so the task is
    	// queued, but payHandler stays null until the task has run.
    	runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if (payHandler == null) {
		        	payHandler =  new EvenvHandle();
		        }
			}
		});
    }
    
    protected EvenvHandle payHandler = null;

    /**
     * Order matters: the activity must be set before the logger, which names itself after it, and
     * initHashMap must run before the class-name lookup. MainActivity.activity must already exist,
     * or the logger call throws. If reflection fails, the exception is logged and null is
     * returned; instance stays null, so the next call rebuilds both maps and tries again.
     */
    public static IAPWrapper getInstance() {
        if(_activity == null) {
        	_activity = MainActivity.activity;
        }
        
        if(logger == null) {
            logger = Logger.createLogger(_activity.getLocalClassName());
        }
        
        if (instance == null) {
        	initHashMap();
        	try {
        		// The key is fixed, so this always resolves to IAPXiaoMiWrapper's class name.
        		String className = classNameMap.get("EDITON_NONE");
				// newInstance needs a public no-argument constructor in the subclass.
				instance =  (IAPWrapper) Class.forName(className).newInstance();
			}catch (Exception e) {
				logger.i("exception occur in getInstance()" + e.toString());
			}
        }
        
        return instance;
    }
    
    //付费失败
    private void purchaseFailed(Object id) {
        logger.i("purchaseFailed:" + id);
        ResponseHandler.nativeOnProductError("Error");
        CCPayment.onChargeFailed(_activity.getCurOrderId(), "payment fail!");
    }

    //付费成功
    private void purchaseSuccessful(Object id)
    {
        logger.i("purchaseSuccessful:" + id);
        // msg.obj must be a String item id here, or the cast throws; the quantity is always 1.
        ResponseHandler.nativeOnProductPurchased((String)id, 1, "");
        CCPayment.onChargeSuccess(_activity.getCurOrderId());
    }

    
    /**
     * Sent to the game exactly like a failure; only the reason given to CCPayment differs.
     */
    private void purchaseCancel(Object id)
    {
        logger.i("purchaseCancel:" + id);
        ResponseHandler.nativeOnProductError("Error");
        CCPayment.onChargeFailed(_activity.getCurOrderId(), "user cancel!");
    }
    
    //恢复商品成功
    public void purchaseRestoreSuccess() {
    	showAlertDialog("恢复物品成功！");
    }

    //恢复商品失败
    public void purchaseRestoreFailed() {
    	showAlertDialog("没有恢复物品！");
    }
    
    //按道具付费
    public abstract void buyItem(String id);

    /**
     *  恢复商品
     * @param itemIds
     */
    private void restoreItem(String itemIds)
    {
        // Empty segments are skipped, so "a,,b" grants a and b only; an empty list still ends in
        // the success dialog.
        for (String item : itemIds.split(",")) {
            if (item.length() > 0) {
                ResponseHandler.nativeOnProductPurchased(item, 1, "");
            }
        }
        purchaseRestoreSuccess();
    }

    //解锁商品
 private void reddemCodeItem(String itemId) {
     // A redeemed item is granted through the same native callback as a purchase, with quantity 1.
     ResponseHandler.nativeOnProductPurchased(itemId, 1, "");
 }


    //IAP服务运营商，各渠道版本需覆写此接口
    public abstract void init();

    public abstract boolean isEtype();
    //当购买成功或取消购买时，回调
    class EvenvHandle extends Handler
    {
        @Override
        public void handleMessage(Message msg)
        {
            Object id = msg.obj;
            switch (msg.what) {
                case PayCallBackEmum.ECallBackError:
                case PayCallBackEmum.ECallBackFaild:
                case PayCallBackEmum.ECallBackTimeOut:
                {
                    purchaseFailed(id);
                    logger.i("ECallBackCancel");
                }
                    break;
                case PayCallBackEmum.ECallBackCancel:
                    logger.i("ECallBackCancel");
                    purchaseCancel(id);
                    break;
                // Payment reported but not confirmed: nothing is granted until a later success
                // message.
                case PayCallBackEmum.ECallBcakPayed:
                {
                    logger.i("已支付");
                }
                    break;
                case PayCallBackEmum.ECallBcakSuccess:
                {
                    logger.i("ECallBcakSuccess");
                    purchaseSuccessful(id);
                }
                    break;
            }
        }
    }

    /**
     * Can be called from any thread; it throws if payHandler has not yet been created by the
     * constructor's UI task.
     */
    protected void sendPayCallBack(int what, Object itemId) {
        Message msg = new Message();
        msg.what = what;
        msg.obj = itemId;
        payHandler.sendMessage(msg);
    }

    /**
     * 获取支付类型
     * @return  返回值
     */
    public abstract int  getPayType();

    /**
     *  按道具id付费
     * @param itemId  道具id
     */
    public void purchaseProduct(final String itemId) {
        System.out.println("---itemId="+itemId);
        logger.i("purchaseProduct");

        // When isEtype is false, the call does nothing and no callback is ever sent.
        if (isEtype()) {
            runOnUiThread(new Runnable() {
                public void run() {
                    // buyItem starts before the order id is created and reported.
                    buyItem(itemId);
                    String orderid = _activity.getNewOrderId();
                    // The price string from IAP.getMoney is parsed as a whole number and
                    // multiplied by 100, for example "6" becomes 600.0; text that is not an
                    // integer throws NumberFormatException inside this UI task.
                    CCPayment.onChargeRequest(orderid, itemId, (float)Integer.parseInt(IAP.getMoney(itemId)) * 100, "CNY", 0, "sms");
                }
            });
        }
    }

    /**
     *  初始化支付
     */
    public void payInit(){
    	logger.i("payInit");
        // Subclass init always runs on the UI thread.
        runOnUiThread(new Runnable() {
            public void run() {
                init();
            }
        });
    }

    /**
     * 退出
     */
    public void exitGame() {
    }

    /**
     * Without a network connection only a notice is shown. Otherwise it builds a dialog with an
     * 8-character input and a hint line, and sends the code to CCRedeemInstance when the user
     * confirms.
     */
    public void RedeeWithCode() {
        logger.i("RedeeWithCode");	    	   
        runOnUiThread(new Runnable() {
            public void run() {
               if (false == IAPUtil.isNetworkConnected(_activity)) {
            	   showAlertDialog("无网络连接,请检查网络设置");
               } else {
            	   LinearLayout linearLayout = new LinearLayout(_activity); 
                   linearLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
                   linearLayout.setOrientation(LinearLayout.VERTICAL);
                   linearLayout.setGravity(Gravity.CENTER);
                   
                   final EditText editText = new EditText(_activity);               
                   editText.setEms(12);
                   editText.setMaxHeight(12);
                   // Input is capped at 8 characters.
                   editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(8) });
            	   editText.setSingleLine(true);
            	   editText.setPadding(5, 15, 5, 15);
            	   editText.setInputType(131088);
                   
            	   LinearLayout.LayoutParams lp = 
            		        new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);              
            	   editText.setLayoutParams(lp);
            	  	   
            	   final TextView textView = new TextView(_activity);
            	   LinearLayout.LayoutParams lp1 = 
            		        new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            	   textView.setLayoutParams(lp1);
            	   textView.getPaint().setFakeBoldText(true);
            	   textView.setPadding(5, 15, 5, 15);
            	   textView.setText("请输入8位数字或大写字母");
            	   
            	   // Only ASCII digits and letters are accepted; lower case is allowed here and
            	   // upper-cased by the watcher below.
            	   editText.setKeyListener(new NumberKeyListener() {

            		     @Override
            		     public int getInputType() {

            		         return android.text.InputType.TYPE_CLASS_TEXT;
            		     }

            		     @Override
            		     protected char[] getAcceptedChars() {
            		         return "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();
            		     }
            		 });
            	   // setText inside afterTextChanged fires this watcher again. On that second pass
            	   // the text is already upper case, so it does not loop. The caret is moved to
            	   // the end because setText resets the selection.
            	   editText.addTextChangedListener(new TextWatcher() {

					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
					}
					
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					}
					
					@Override
					public void afterTextChanged(Editable s) {
						String str = s.toString();
						if (!str.equals(str.toUpperCase())) {
							str = str.toUpperCase();
							
							editText.setText(str);
							Editable et = editText.getText();
							
							if (et instanceof Spannable) {
					            Spannable spanText = (Spannable)et;
					            Selection.setSelection(spanText, et.length());
					        }
						}
						String warning = "";
						// The hint stays visible until 8 characters are present; it only informs
						// and does not block the confirm button.
						if( s.length() < 8){
							warning = "请输入八位数字或大写字母";
							textView.setText(warning);
						}else{
							textView.setText(warning);
						}
					}
				});
            	   linearLayout.addView(editText);
            	   linearLayout.addView(textView);
            	              	   	                     
                    AlertDialog.Builder builder=new AlertDialog.Builder(_activity);
                    builder.setTitle("请输入八位兑换码");
                    builder.setView(linearLayout);
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {                   
                    	public void onClick(DialogInterface dialog, int which) {
                    		InputMethodManager inputMethodManager = (InputMethodManager)_activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                            if (inputMethodManager.isActive())
                            	inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                            // Shown before the asynchronous call and dismissed in both listener
                            // callbacks, so it closes on success and on failure.
                            final ProgressDialog  progDialog =  ProgressDialog.show(_activity, "请稍等", "正在验证...");
                            // Whatever text is present is sent, even if it is shorter than 8
                            // characters.
                            String readeemCode = editText.getText().toString();
                            CCRedeemInstance.getInstance().redeemWithCode(readeemCode, new CCRedeemListener() {
                            	 
								@Override
								public void redeemSuccess(int id) {
									progDialog.dismiss();
									// The redeem id becomes the message's what value, so
									// redeemHandler can look up the item on its own thread.
									redeemHandler.sendEmptyMessage(id);
								}
								
								@Override
								public void redeemFailed(int errorCode, String errorMessage) {
										progDialog.dismiss();
                                        showAlertDialog("兑换失败:您输入的兑换码不正确或已失效");
								}
							});
                        }

                     });

                     builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {                
                         public void onClick(DialogInterface dialog, int which) {
                        	 InputMethodManager inputMethodManager = (InputMethodManager)_activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                             if (inputMethodManager.isActive())
                             	inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                         }
                     });
                     builder.create().show();
               }
            }
        }
      );
     }
 
     /**
      * Maps the numeric redeem id to an item id through redeemWithCode, for example 108 to
      * tomhamster_hint_bonus. An id with no entry yields null, which is still passed on to the
      * toast and the grant.
      */
     Handler redeemHandler = new Handler() {
	   
 	    public void handleMessage(android.os.Message msg) {
 	   	 String itemId = redeemWithCode.get(msg.what);
 	   	 Toast.makeText(_activity, "兑换成功：" + IAP.getDescription(itemId), Toast.LENGTH_LONG).show();
 	   	 reddemCodeItem(itemId);
 	    };
    }; 
    
    public boolean isSound()
    {
        return true;
    }

    public void getMoreGame() {}

    /**
     *  显示弹出框
     * @param aMessage  弹出框的文字
     */
    protected void showAlertDialog(final String aMessage) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(_activity).setTitle("温馨提示：");
				builder.setMessage(aMessage);
				builder.setNegativeButton("确定", null);
				builder.show();
			}
		});
	}
    
    /**
     * Variant with a custom positive label and listeners for both buttons; the negative label is
     * fixed.
     */
    protected void showAlertDialog(final String aMessage,
			final DialogInterface.OnClickListener okListener,
			final DialogInterface.OnClickListener cancellListener, final String positiveBtStr) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(_activity)
						.setTitle("提示：");
				builder.setMessage(aMessage);
				builder.setPositiveButton(positiveBtStr, okListener);
				builder.setNegativeButton("取消", cancellListener);
				builder.show();

			}
		});
	}
    /**
     * Silently drops the task when there is no activity, instead of queuing it for later.
     */
    protected void runOnUiThread(Runnable runable) {
        if(_activity != null)
        {
            _activity.runOnUiThread(runable);
        }
    }
    
    protected void unitySendMessage(final String className, final String methodName) {
        unitySendMessage(className, methodName, null);
    }

    /**
     * A null field is sent as an empty string. The method is invoked statically, with a null
     * receiver. Reflection errors are logged, not rethrown.
     */
    protected void unitySendMessage(final String className, final String methodName, final String field) {
        String send_field  = field;
        if (send_field == null) {
            send_field = "";
        }

        if(_unitySendMessageMethod != null)
        {
            try {

                _unitySendMessageMethod.invoke(null, className, methodName, send_field);
            } catch (IllegalArgumentException e) {
                logger.e(e);
            } catch (IllegalAccessException e) {
                logger.e(e);
            } catch (InvocationTargetException e) {
                logger.e(e);
            }
        }
    }
    /**
     * Maps an edition key to a fully qualified IAPWrapper subclass name; it is null until
     * initHashMap runs.
     */
    private static HashMap<String, String> classNameMap = null;
    
    /**
     * Each call replaces both maps with new instances, so a repeated getInstance attempt rebuilds
     * them.
     */
    private static void initHashMap() {
    	redeemWithCode = new HashMap<Integer, String>();
    	redeemWithCode.put(100,"tomhamster_crystals_pack1_hardcore");
        redeemWithCode.put(101,"tomhamster_crystals_pack2_hardcore");
        redeemWithCode.put(102,"tomhamster_crystals_pack3_hardcore");
        redeemWithCode.put(106,"tomhamster_sale_crystal_pack1_step1");

        redeemWithCode.put(107,"tomhamster_energy_hardcore");
        redeemWithCode.put(108,"tomhamster_hint_bonus");
        redeemWithCode.put(109,"tomhamster_linear_explosion_bonus");
        redeemWithCode.put(110,"tomhamster_time_adder_bonus");
        redeemWithCode.put(111,"tomhamster_color_discard_bonus");
        redeemWithCode.put(112,"tomhamster_score_multiplier_bonus");
        redeemWithCode.put(113,"tomhamster_dynamite_bonus");
        redeemWithCode.put(114,"tomhamster_tap1_hardcore");
        redeemWithCode.put(115,"tomhamster_tap2_hardcore");
        redeemWithCode.put(116,"tomhamster_tap3_hardcore");
        redeemWithCode.put(117,"tomhamster_tap4_hardcore");
        redeemWithCode.put(118,"tomhamster_tap5_hardcore");       
        redeemWithCode.put(120,"tomhamster_sale_tap_pack1_step1");
        redeemWithCode.put(121,"tomhamster_sale_tap_pack3_step1");
        redeemWithCode.put(122,"tomhamster_sale_energy_slot_step1");
        redeemWithCode.put(123,"tomhamster_sale_dynamite_grade2_step1");
        redeemWithCode.put(124,"tomhamster_endless_energy");
        redeemWithCode.put(125,"tomhamster_extra_energy");
        redeemWithCode.put(126,"tomhamster_resurrection");
    	
    	classNameMap = new HashMap<String, String>();
    	classNameMap.put("EDITON_CMGC",  "com.lorbevik.operators.client.IAPCMWrapper");
    	classNameMap.put("EDITON_EGAME",  "com.lorbevik.operators.client.IAPDXWrapper");
    	classNameMap.put("EDITON_CU",  "com.lorbevik.operators.client.IAPCUWrapper");
    	classNameMap.put("EDITON_MM",  "com.lorbevik.operators.client.IAPMMWrapper");
    	classNameMap.put("EDITON_AILPAY",  "com.lorbevik.operators.client.IAPAilpayWrapper");
    	classNameMap.put("EDITON_NONE",  "com.lorbevik.operators.client.IAPXiaoMiWrapper");
    }
    
    /**
     * Exact, case-sensitive match against three fixed names.
     */
    private boolean isOneoffItem(String item) {
        boolean isOneoffItem = false;
        String[] foeverItems = new String[]{"BiggerStack", "ExtraLives", "ProgressionGate1"};
        for (String foeverItem : foeverItems) {
            if (foeverItem.equals(item)) {
                isOneoffItem = true;
            }
        }
        return isOneoffItem;
    }
    
    /**
     * Only items that isOneoffItem accepts are uploaded; the request runs on a new thread, and its
     * result is only logged.
     */
    private void uploadIAPData(final String item) {    
        if (isOneoffItem(item)) {
            new Thread() {
                public void run() {
                    IAPUtil.getResultJsonValue(getUploadUrl(item, _activity));
                    logger.i("uploadIAPData:" + item);
                }
            }.start();
        }
    }
    
    /**
     * The request runs synchronously on the calling thread. The restore counts as valid only when
     * status is "ok", data.ustatus is non-empty and the recomputed signature equals data.sign.
     */
    public void restoreIAPData() {
        logger.i("restoreIAPData");
        String result = "";
        boolean dataValid = false;
        if (IAPUtil.isNetworkConnected(_activity)) {

            String jsonstr = IAPUtil.getResultJsonValue(getRestoreUrl(_activity));
            if (jsonstr == null) {
                dataValid = false;
            } else {

                try {
                    JSONObject jsonObject = new JSONObject(jsonstr);
                    String status = jsonObject.getString("status");
                    if (status == "ok" || status.equals("ok")) {
                        String ustatus = jsonObject.getJSONObject("data").getString("ustatus");
                        if (ustatus == "" || ustatus.equals("")) {
                            dataValid = false;
                            result = "";
                        } else {
                            String path = ConfigParams.getInstance().getChannelId();
                            String appid = ConfigParams.getInstance()
                                    .getAppId();
                            String uid = IAPUtil.encodeMD5String(IAPUtil.getLocalMacAddress(_activity));
                            // Signed text is appid, path, uid, ustatus and the MD5 of path+appid,
                            // joined with "|" and labels. Its MD5 is cut to 8 characters and
                            // compared with the server's sign.
                            String sign_a = "appid:" + appid + "|path:" + path + "|uid:" + uid + "|ustatus:" + ustatus + "|" + IAPUtil.encodeMD5String(path + appid);
                            String sign_f = IAPUtil.encodeMD5String(sign_a).substring(0, 8);// 校验码
                            String sign = jsonObject.getJSONObject("data").getString("sign");
                            if (sign_f.equals(sign)) {

                                // ustatus is itself the text of a JSON array; its entries are
                                // joined with commas, for example ["a","b"] becomes "a,b", which
                                // is the format restoreItem splits.
                                JSONArray jsonArray = new JSONArray(ustatus);
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    if (i == jsonArray.length() - 1) {
                                        result += jsonArray.optString(i);
                                    } else {
                                        result += jsonArray.optString(i) + ",";
                                    }
                                }
                                dataValid = true;
                            }
                        }
                    }
                } catch (JSONException e) {
                    logger.e(e);
                }
            }
            // A null response, a non-ok status, an empty ustatus, a signature mismatch or a JSON
            // error all leave dataValid false and end here in the failure dialog.
            if (dataValid) {
                restoreItem(result);
            } else {
                purchaseRestoreFailed(); // 没有购买数据
            }
        } else {
            showAlertDialog("无网络连接,请检查网络设置");
        }

    }
    
    /**
     * Uses the same signing scheme as the restore check, with unlockitem in place of ustatus.
     */
    private String getUploadUrl(String unlockItem, Activity activity) {
        String url = "http://203.0.113.10/appark/www/?P2/asta/";

        String path = ConfigParams.getInstance().getChannelId();

        String appid = ConfigParams.getInstance().getAppId();

        // uid is the MD5 of the device's local MAC address, as in both other signing steps.
        String uid = IAPUtil.encodeMD5String(IAPUtil.getLocalMacAddress(activity));

        String sign_c = IAPUtil.encodeMD5String(path + appid);
        String sign_b = "appid:" + appid + "|path:" + path + "|uid:" + uid + "|unlockitem:" + unlockItem + "|" + sign_c;
        String sign = IAPUtil.encodeMD5String(sign_b).substring(0, 8);

        url += "path=" + path + "&appid=" + appid + "&uid=" + uid + "&unlockitem=" + unlockItem + "&sign=" + sign;
        return url;
    }
    
    /**
     * The signature covers appid, path, uid and the MD5 of path+appid; only the first 8 characters
     * of its MD5 are sent.
     */
    private String getRestoreUrl(Activity activity) {
        String url = "http://203.0.113.10/appark/www/?P2/ast/";

        String path = ConfigParams.getInstance().getChannelId();
        String appid = ConfigParams.getInstance().getAppId();

        String uid = IAPUtil.encodeMD5String(IAPUtil.getLocalMacAddress(activity));
        String sign_a = "appid:" + appid + "|path:" + path + "|uid:" + uid + "|" + IAPUtil.encodeMD5String(path + appid);
        String sign = IAPUtil.encodeMD5String(sign_a).substring(0, 8);

        url += "path=" + path + "&appid=" + appid + "&uid=" + uid + "&sign=" + sign;
        return url;
    }
    
  //兑换码方式支付的道具
    protected static HashMap<Integer,String> redeemWithCode = null;
}
