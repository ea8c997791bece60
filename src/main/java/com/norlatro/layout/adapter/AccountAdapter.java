/*
 * Shows each saved UserInfo account as a row, built by resource name through ReflectResource, with
 * the account text and a delete icon. The adapter works on the caller's list directly. A delete
 * removes the account from AccountStorage and from that same list, then refreshes the rows and
 * tells DialogManager's account listener which account to fill in.
 */
package com.norlatro.layout.adapter;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pudding.resloader.ReflectResource;
import com.norlatro.layout.bean.UserInfo;
import com.norlatro.layout.storage.AccountStorage;
import com.norlatro.layout.manager.DialogManager;

import java.util.List;

public class AccountAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * Held by reference, so deletions made here also shrink the caller's list.
	 */
	private List<UserInfo> list;

	public AccountAdapter(Context context, List<UserInfo> list) {
		this.mContext = context;
		this.list = list;
	}
	
	public UserInfo getUserInfo(int position) {
		return list.get(position);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return getUserInfo(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		AccountViewHolder holder;
		// Widgets are looked up by name only when a row is first inflated; recycled rows reuse the
		// holder kept in the view tag.
		if (convertView == null) {
			holder = new AccountViewHolder();
			convertView = ReflectResource.getInstance(mContext).getLayoutView("mixsdk_item_pop_select_account");
			holder.textView = (TextView) ReflectResource.getInstance(mContext).getWidgetView(convertView, "mixsdk_item_pop_select_account_tv_name");
			holder.deleteButton = (ImageView) ReflectResource.getInstance(mContext).getWidgetView(convertView, "mixsdk_item_pop_select_account_iv_delete");

			convertView.setTag(holder);
		} else {
			holder = (AccountViewHolder) convertView.getTag();
		}
		
		UserInfo userInfo = list.get(position);
		// Rows whose isLoginSelect is true get one color resource and all other rows get another.
		if(userInfo.isLoginSelect()) {
			holder.textView.setTextColor(ReflectResource.getInstance(mContext).getColor("mixsdk_color_blue_4894ff"));
		} else {
			holder.textView.setTextColor(ReflectResource.getInstance(mContext).getColor("mixsdk_color_gray_8b8e99"));
		}
		holder.textView.setText(userInfo.getAccount());
		holder.deleteButton.setOnClickListener(new OnClickListener() {

			
			@Override
			public void onClick(View v) {
				// The account string is read before list.remove because removal shifts later
				// entries down, and doing it the other way round would delete the wrong account
				// from storage. position is the value captured when this row was last bound.
				// notifyDataSetChanged rebinds every row, so each listener picks up the shifted
				// position.
				AccountStorage accountStorage = new AccountStorage(mContext);
				accountStorage.removeAccount(list.get(position).getAccount());
				accountStorage.commit();
				
				list.remove(position);
				notifyDataSetChanged();
				
				// 删除后只剩一个或没有账号时，更新当前填入的账号
				if(DialogManager.getInstance().getAccountListener() != null) {
					if(list.size() == 0) {
						DialogManager.getInstance().getAccountListener().setAccount(null, null);
					} else if(list.size() == 1) {
						DialogManager.getInstance().getAccountListener().setAccount(list.get(0).getAccount(), list.get(0).getPassword());
					}
				}
			}
		});
		return convertView;
	}
	
	class AccountViewHolder {
		TextView textView;
		ImageView deleteButton;
	}
}
