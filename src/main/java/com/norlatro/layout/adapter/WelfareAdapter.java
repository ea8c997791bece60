/*
 * Binds an apply-welfare list with two row kinds. An item row shows name, type, formatted value
 * and an editable count with +/- buttons; a day row shows a day label and is used when an item has
 * a day string. Counts flow one way: buttons and typing change the EditText, and its
 * NumberTextWatcher checks the value against getPropNum, writes setSelectNum into the shared item
 * list, updates the button images and broadcasts the new total. editEnabled holds back further +/-
 * taps until that broadcast runs. focusedPosition lets getView put focus back on the last touched
 * row after views are recycled.
 */
package com.norlatro.layout.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.pudding.resloader.ReflectResource;
import com.norlatro.layout.bean.welfare.ApplyWelfareItemInfo;
import com.norlatro.layout.welfare.rebate.apply.SelectMoneyAction;

import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * 申请福利adapter
 */
public class WelfareAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<ApplyWelfareItemInfo> items;
	private boolean editEnabled = true;	//点击“+”或“-”时按钮的功能锁
	/**
	 * -1 means no count field has been touched yet, so every bound row clears its focus.
	 */
	private int focusedPosition = -1;

	public WelfareAdapter(Context context, ArrayList<ApplyWelfareItemInfo> items) {
		this.mContext = context;
		this.items = items;

	}
	
	/**
	 * Sums propValue × selectNum over all items and broadcasts the total as a string, using the
	 * SelectMoneyAction class name as the action. Each double goes through Double.toString, so the
	 * BigDecimal holds its printed value: 0.1 × 3 gives 0.3, and adding 0.00 gives "0.30". The
	 * total is rounded half up to two decimals. This also releases the +/- lock.
	 */
	private void broadcastSelectedTotal() {
		BigDecimal totalSelectedValue = new BigDecimal("0.00");
		for(ApplyWelfareItemInfo info : items) {
			if(info.getSelectNum() > 0) {
				BigDecimal selectNum = new BigDecimal(Integer.toString(info.getSelectNum()));
				BigDecimal itemValue = new BigDecimal(Double.toString(info.getPropValue()));
				BigDecimal totalItemValue = itemValue.multiply(selectNum);
				totalSelectedValue = totalSelectedValue.add(totalItemValue);
			}
		}
		// Rounding example: a single item with propValue 1.005 and selectNum 1 builds 1.005 from
		// Double.toString, and HALF_UP gives "1.01".
		String selectedValue = String.valueOf(totalSelectedValue.setScale(2, BigDecimal.ROUND_HALF_UP).toString());

		Intent intent = new Intent();
		intent.setAction(SelectMoneyAction.class.getName());
		intent.putExtra("select_money_for_all_num", selectedValue);
		mContext.sendBroadcast(intent);
		
		editEnabled = true;
	}
	
	/**
	 * Replaces the list wholesale. Watchers index into whatever list is current when their text
	 * changes.
	 */
	public void setItems(ArrayList<ApplyWelfareItemInfo> items) {
		this.items = items;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
    public int getItemViewType(int position) {
        // A null getDayNumStr gives type 0, the item row; any other value gives type 1, the day
        // row. Results must stay below getViewTypeCount.
        return items.get(position).getDayNumStr() == null ? 0 : items.get(position).getDayNumStr() != null ? 1 : 0;
    }
    
    @Override
    public int getViewTypeCount() {
        // Two types let the list recycle item rows and day rows separately, so the convertView
        // passed to getView always matches the row's type.
        return 2;
    }

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		ItemViewHolder holder;
        DayViewHolder dayHolder;
        if (getItemViewType(position) == 0) {
    		if (convertView == null) {
    			holder = new ItemViewHolder();
    			convertView = ReflectResource.getInstance(mContext).getLayoutView("mixsdk_item_apply_welfare");
    			holder.nameText = (TextView) ReflectResource.getInstance(mContext).getWidgetView(convertView, "mixsdk_tv_apply_welfare_name");
    			holder.typeText = (TextView) ReflectResource.getInstance(mContext).getWidgetView(convertView, "mixsdk_tv_apply_welfare_type");
    			holder.moneyText = (TextView) ReflectResource.getInstance(mContext).getWidgetView(convertView, "mixsdk_tv_apply_welfare_money");
    			
    			holder.subtractButton = (ImageView) ReflectResource.getInstance(mContext).getWidgetView(convertView, "mixsdk_apply_subtract");
    			holder.addButton = (ImageView) ReflectResource.getInstance(mContext).getWidgetView(convertView, "mixsdk_apply_add");
    			holder.watcher = new NumberTextWatcher();
    			holder.setPosition(position);
    			holder.numEdit = (EditText) ReflectResource.getInstance(mContext).getWidgetView(convertView, "mixsdk_et_apply_num");
    			holder.numEdit.setOnTouchListener(new OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						// The EditText's tag is reset to the row position on every bind. Returning
						// false lets the EditText still take focus and place the cursor as usual.
						int touchedPosition = (Integer) v.getTag();
						focusedPosition = touchedPosition;
						return false;
					}
				});
    			
    			holder.subtractButton.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if(editEnabled) {
							// An empty field counts as 0. Setting the text runs the watcher, which
							// stores the count and calls broadcastSelectedTotal, and that call
							// turns editEnabled back on.
							int selectedNum = holder.numEdit.length() == 0 ? 0 : Integer.parseInt(holder.numEdit.getText().toString());
							if(selectedNum > 0) {
								editEnabled = false;
								holder.numEdit.setText((--selectedNum) + "");
							}
						}
					}
				});
    			
    			holder.addButton.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if(editEnabled) {
							// The position comes from the button's tag rather than from getView's
							// parameter, because this listener is created once per inflated view
							// and reused for other rows. The tag is updated on each bind.
							int position = (Integer) holder.addButton.getTag();
							//每次取正确的数量，因为点击添加后数量number可能已经改变
							int selectedNum = holder.numEdit.length() == 0 ? 0 : Integer.parseInt(holder.numEdit.getText().toString());
							// For example, with propNum 5 a field showing 4 becomes 5, while a
							// field showing 5 stays as it is and the lock stays open.
							if(selectedNum < items.get(position).getPropNum()) {
								editEnabled = false;
								holder.numEdit.setText((++selectedNum) + "");
							}
						}
					}
				});
    			
    			// Each inflated EditText gets one watcher; on reuse only the watcher's position
    			// and targets are changed.
    			holder.numEdit.addTextChangedListener(holder.watcher);
    			
    			convertView.setTag(ReflectResource.getInstance(mContext).getWidgetViewID("mixsdk_et_apply_num"), holder);
    		} else {
    			holder = (ItemViewHolder) convertView.getTag(ReflectResource.getInstance(mContext).getWidgetViewID("mixsdk_et_apply_num"));
    			// This must run before setText below so that the text change caused by rebinding
    			// writes into this row's item and not the item the view showed before.
    			holder.setPosition(position);
    		}
    		
    		
    		holder.nameText.setText(items.get(position).getPropName());
    		holder.typeText.setText(items.get(position).getPropType());
    		holder.moneyText.setText(String.format("%.2f", items.get(position).getPropValue()));
    		// This runs the watcher with the stored count, which writes the same value back and
    		// broadcasts the total again on every bind.
    		holder.numEdit.setText(items.get(position).getSelectNum()+"");
    		holder.numEdit.setTag(position);
    		holder.subtractButton.setTag(position);
    		holder.addButton.setTag(position);
    		
    		holder.bindViews(holder.numEdit, holder.addButton,holder.subtractButton);
    		//可选数量已达上限时，加号按钮显示为不可点样式
    		if (items.get(position).getPropNum() > 0 && items.get(position).getPropNum() > items.get(position).getSelectNum()) {
    			holder.addButton.setImageDrawable(ReflectResource.getInstance(mContext).getDrawable("mixsdk_ic_apply_num_add2"));
    		} else {
    			holder.addButton.setImageDrawable(ReflectResource.getInstance(mContext).getDrawable("mixsdk_ic_apply_num_add"));
    		}
    		//已选数量为零时，减号按钮显示为不可点样式
    		if (items.get(position).getSelectNum() > 0) {
    			holder.subtractButton.setImageDrawable(ReflectResource.getInstance(mContext).getDrawable("mixsdk_ic_apply_num_subtract2"));
    		} else {
    			holder.subtractButton.setImageDrawable(ReflectResource.getInstance(mContext).getDrawable("mixsdk_ic_apply_num_subtract"));
    		}

			// Puts the cursor at the end of the text in the field the user last touched, which may
			// now be shown by a different recycled view.
			if(focusedPosition == position) {
				holder.numEdit.requestFocus();
				holder.numEdit.setSelection(holder.numEdit.getText().length());
			} else {
				holder.numEdit.clearFocus();
			}
        } else if (getItemViewType(position) == 1) {
            if (convertView == null) {
                convertView = ReflectResource.getInstance(mContext).getLayoutView("mixsdk_item_apply_welfare_type2");
                dayHolder = new DayViewHolder();
                dayHolder.dayText = (TextView) ReflectResource.getInstance(mContext).getWidgetView(convertView, "mixsdk_tv_daytime");
                convertView.setTag(ReflectResource.getInstance(mContext).getWidgetViewID("mixsdk_tv_daytime"), dayHolder);
            } else {
                dayHolder = (DayViewHolder) convertView.getTag(ReflectResource.getInstance(mContext).getWidgetViewID("mixsdk_tv_daytime"));
            }
            
            ApplyWelfareItemInfo item = items.get(position);
            // For example, a dayNumStr of "3" gives the label 第3天.
            dayHolder.dayText.setText("第" + item.getDayNumStr() + "天");
        }
		return convertView;
	}

	class ItemViewHolder {
		TextView nameText;
		TextView typeText;
		TextView moneyText;
		EditText numEdit;
		ImageView addButton;
		ImageView subtractButton;
		NumberTextWatcher watcher;
		
		/**
		 * Points the shared watcher at this row's field and buttons so its image updates reach the
		 * views now showing the row.
		 */
		public void bindViews(EditText editText, ImageView addImage, ImageView subImage) {
			watcher.setEditText(editText);
			watcher.setAddButton(addImage);
			watcher.setSubtractButton(subImage);
		}
		
		public void setPosition(int position) {
			watcher.setPosition(position);
		}
	}
	
	class DayViewHolder {
		TextView dayText;
	}
	
	/**
	 * One per item-row view. mPosition decides which entry in items a text change writes to.
	 */
	class NumberTextWatcher implements TextWatcher {

		private EditText editText;
		private int mPosition;
		private ImageView addButton;
		private ImageView subtractButton;
		
		public void setEditText(EditText editText) {
			this.editText = editText;
		}
		
		public void setAddButton(ImageView addButton) {
			this.addButton = addButton;
		}
		
		public void setSubtractButton(ImageView subButton) {
			this.subtractButton = subButton;
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Blank text changes nothing, so clearing the field leaves selectNum at its earlier
			// value and sends no broadcast.
			if(s != null) {
				String numStr = s.toString().trim();
				if(numStr.length() > 0) {
					//比较数量
					ApplyWelfareItemInfo item = items.get(mPosition);
					int num = Integer.parseInt(s.toString());
					// Example for a count over the limit: with propNum 5 and a typed 8,
					// setText("5") runs this method again with 5, which stores the value and
					// broadcasts. The outer call then continues with num 8 when choosing the
					// button images.
					if(item != null && num <= item.getPropNum()) {
						items.get(mPosition).setSelectNum(num);
						//广播所有已选福利的总金额
						broadcastSelectedTotal();
					} else {
						editText.setText(item.getPropNum() + "");
					}
					//更改减号按钮状态
					if(num > 0) {
						if(subtractButton != null) {
							subtractButton.setImageDrawable(ReflectResource.getInstance(mContext).getDrawable("mixsdk_ic_apply_num_subtract2"));
						}
					} else {
						if(subtractButton != null) {
							subtractButton.setImageDrawable(ReflectResource.getInstance(mContext).getDrawable("mixsdk_ic_apply_num_subtract"));
						}
					}

					//更改加号按钮状态
					if(item.getPropNum() > 0 && item.getPropNum() > num) {
						if(addButton != null) {
							addButton.setImageDrawable(ReflectResource.getInstance(mContext).getDrawable("mixsdk_ic_apply_num_add2"));
						}
					} else {
						if(addButton != null) {
							addButton.setImageDrawable(ReflectResource.getInstance(mContext).getDrawable("mixsdk_ic_apply_num_add"));
						}
					}				
				}
			}
		}
		
		public void setPosition(int position) {
			mPosition = position;
		}
	}

	/**
	 * Returns the live list, whose selectNum values reflect the counts entered so far.
	 */
	public ArrayList<ApplyWelfareItemInfo> getItems() {
		return items;
	}

}
