/*
 * Shows one order as a row with a thumbnail, title, price and quantity, plus at most one action:
 * pay, comment or a status label. setOrderData stores the order and picks which action is shown.
 * onClick acts on the stored order, so clicks before any data do nothing. The pay action sends an
 * appPay GET under a cancellable progress dialog, and onExecuteResult opens checkout with the
 * returned result or shows a toast. The status label opens the product screen with refund extras,
 * and the comment action opens the comment screen with the order id.
 */
package com.brivavan.xinyutuan.views;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brivavan.xinyutuan.R;
import com.brivavan.xinyutuan.activity.CheckoutOrderActivity;
import com.brivavan.xinyutuan.activity.CommentActivity;
import com.brivavan.xinyutuan.activity.ProductActivity;
import com.brivavan.xinyutuan.bean.ErrorInfo;
import com.brivavan.xinyutuan.bean.OrderItemData;
import com.brivavan.xinyutuan.bean.SubmitOrderInfo;
import com.brivavan.xinyutuan.util.GetTimeUtil;
import com.brivavan.xinyutuan.util.HttpAsyncTask;
import com.brivavan.xinyutuan.util.HttpGetTask;
import com.brivavan.xinyutuan.util.HttpInterface;
import com.brivavan.xinyutuan.util.HttpService;
import com.brivavan.xinyutuan.util.HttpUtil;
import com.brivavan.xinyutuan.util.MyLog;
import com.brivavan.xinyutuan.util.UIKit;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

@SuppressLint("NewApi")
public class MyOrderCell extends LinearLayout implements View.OnClickListener,
		HttpAsyncTask.OnExecuteListener {
	private ImageView thumbView;
	private TextView orderTitle;
	private TextView orderPrice;
	private TextView orderQuantity;
	private TextView orderPayment;
	private TextView orderCommit;
	private TextView orderStatus;
	private OrderItemData orderItemData;
	private ProgressDialog progressDialog;
	/**
	 * Used only by the pay request. A new pay click, or cancelling the dialog, cancels the task
	 * held here.
	 */
	private HttpGetTask currentTask;

	public MyOrderCell(Context context) {
		super(context);
		initView();
	}

	public MyOrderCell(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public MyOrderCell(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	private void initView() {
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		// 8dp is converted to pixels and applied on all four sides.
		int padding = (int) UIKit.INSTANCE.fromDp(8.0F);
		setPadding(padding, padding, padding, padding);
		inflate(getContext(), R.layout.order_item_cell, this);
		thumbView = (ImageView) findViewById(R.id.order_thumb);
		orderTitle = (TextView) findViewById(R.id.order_title);
		orderPrice = (TextView) findViewById(R.id.order_origin_price);
		orderQuantity = (TextView) findViewById(R.id.order_numbers);
		orderCommit = (TextView) findViewById(R.id.order_commit);
		orderCommit.setOnClickListener(this);

		orderPayment = (TextView) findViewById(R.id.order_payment);
		orderPayment.setOnClickListener(this);

		orderStatus = (TextView) findViewById(R.id.order_status);
		orderStatus.setOnClickListener(this);
	}

	public void setOrderData(OrderItemData orderData) {
		if (orderData != null) {
			orderItemData = orderData;
			DisplayImageOptions imageOptions = UIKit
					.displayImageOptions(R.drawable.list_default);
			ImageLoader.getInstance().displayImage(orderData.getThumb(),
					thumbView, imageOptions);
			orderTitle.setText(orderData.getTitle());
			orderPrice.setText(getResources().getString(
					R.string.total_price_format, orderData.getOrigin()));
			orderQuantity.setText(getResources().getString(
					R.string.numbers_format, orderData.getQuantity()));
			// All three actions are reset first, so a cell given new data shows only the action
			// chosen below.
			hiddenAllButtons();
			if (orderData.isUnpay()) {
				orderPayment.setVisibility(View.VISIBLE);
			} else {
				if (!orderData.isConsume()) {// 判断是否消费
					//判断消费有效期
					//获取系统当前时间
					Date nowdate = new Date();
					// The expiry time is in seconds and is multiplied by 1000 to get milliseconds;
					// for example, 1000 s becomes 1,000,000 ms.
					long nowTime = nowdate.getTime();
					//获取产品购买有效期
					long expire_time = orderData.getExpire_time() * 1000;
					//现在时间与过期时间比较
					DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
					// Both times are reduced to yyyy-MM-dd strings, so compare_date receives day
					// strings rather than the raw millisecond values.
					Calendar current_calendar = Calendar.getInstance();
					current_calendar.setTimeInMillis(nowTime);
					Calendar expire_calendar = Calendar.getInstance();
					expire_calendar.setTimeInMillis(expire_time);
					String current_date = formatter.format(current_calendar.getTime());
					String expire_date = formatter.format(expire_calendar.getTime());
					
					Calendar calendar2 = Calendar.getInstance();
					calendar2.setTimeInMillis(expire_time);
					
					// When compare_date returns true for the expiry day against today, the label
					// reads out of date; otherwise it reads my_order_2.
					if(GetTimeUtil.compare_date(expire_date,current_date)){
						
						orderStatus.setText(R.string.label_out_of_date);
					}else{
						orderStatus.setText(R.string.my_order_2);
					}
					orderStatus.setVisibility(View.VISIBLE);
					// A refunding order replaces the expiry label with the refunding text.
					if(orderData.isRefunding()){
						orderStatus.setText(R.string.refunding);
						orderStatus.setVisibility(View.VISIBLE);
					}
				} else {
					// A consumed order shows the comment action until it has been commented. Only
					// a commented order can show the refunding label, and a commented order with
					// no refund shows no action.
					if (!orderData.isComment()) {// 判断是否评论
						orderCommit.setVisibility(View.VISIBLE);
					
					}else if(orderData.isRefunding()){//申请退款状态
						orderStatus.setText(R.string.refunding);
						orderStatus.setVisibility(View.VISIBLE);
					}
					
				}
			}
		}
	}

	private void hiddenAllButtons() {
		orderCommit.setVisibility(View.GONE);
		orderPayment.setVisibility(View.GONE);
		orderStatus.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		// Clicks are ignored until setOrderData has stored an order.
		if (orderItemData != null) {
			int viewId = v.getId();
			if (viewId == R.id.order_commit) {
				showCommitActivity();
			} else if (viewId == R.id.order_payment) {
				// Cancels a pay request still in flight, then sends a new one with the order id as
				// the id parameter.
				HttpUtil.safeCancelTask(currentTask);
				// 调用后台接口，验证是否结算，在通过接口返回的数据，开始支付
				currentTask = HttpService.executeHttpGet(this,
						HttpInterface.INSTANCE.appPay(), new String[] { "id",
								orderItemData.getOrderid() });
				// Cancelling this dialog cancels currentTask.
				showDialog(getContext().getString(R.string.request_order_details_hints));
			} else if (viewId == R.id.order_status) {
				// The product screen opens only for orders not yet consumed. Tapping the refunding
				// label on a consumed order does nothing.
				if (!orderItemData.isConsume()) {
					Intent intent = new Intent(getContext(),
							ProductActivity.class);
					MyLog.i("d", "orderItemData.isRefunding() == " + orderItemData.isRefunding());
					// The refund id is passed only when no refund is under way, so a refunding
					// order opens the product screen without it.
					if (!orderItemData.isRefunding()) {
						intent.putExtra(ProductActivity.KEY_REFUND_ID, orderItemData.getOrderid());	
					}
					intent.putExtra(ProductActivity.KEY_ALLOWREFUND_ID, orderItemData.getAllowrefund());
					intent.putExtra(ProductActivity.KEY_ORDEROPERATE_ID, true);
					intent.putExtra(ProductActivity.KEY_PRODUCT_ID, orderItemData.getTeamId());//传递团购ID
					getContext().startActivity(intent);
				}
			}
		}
	}

	@Override
	public void onExecuteResult(String result, HttpAsyncTask task) {
		// Only the pay request reports to this listener, so every result is parsed as a
		// SubmitOrderInfo.
		hideDialog();
		SubmitOrderInfo submitOrderInfo = HttpUtil.fromJson(result,
				SubmitOrderInfo.class);
		// A result that does not parse to a bean shows the generic order-details error toast.
		if (submitOrderInfo == null) {
			Toast.makeText(this.getContext(), R.string.request_order_details_error, Toast.LENGTH_SHORT).show();
			return;
		}else if(submitOrderInfo.status.equalsIgnoreCase("1")){
			Intent intent = new Intent(this.getContext(),
					CheckoutOrderActivity.class);
			intent.putExtra("parcelable_key",
					submitOrderInfo.result);
			intent.putExtra("product_name_key",
					orderItemData.getTitle());
			getContext().startActivity(intent);
		}else{
			if(submitOrderInfo.error!=null){
				ErrorInfo errorInfo = submitOrderInfo.error;
				String errorText = errorInfo.mText;
				Toast.makeText(this.getContext(), errorText, Toast.LENGTH_SHORT).show();
				return;
			}
		}	
	}

	private void hideDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	private void showDialog(String hints) {
		// Closes any open dialog first, so only one is tracked in progressDialog.
		hideDialog();
		progressDialog = new ProgressDialog(getContext());
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				HttpUtil.safeCancelTask(currentTask);
			}
		});
		progressDialog.setIndeterminate(true);
		progressDialog.setMessage(hints);
		progressDialog.setCancelable(true);
		progressDialog.show();
	}

	private void showCommitActivity() {
		Intent intent = new Intent(this.getContext(),
				 CommentActivity.class);
		// The comment screen receives the order id under the KEY_ORDER_ID extra.
		intent.putExtra("KEY_ORDER_ID", orderItemData.getOrderid());
		getContext().startActivity(intent);
	}
}
