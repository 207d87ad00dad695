/*
 * Shows a month list in which entries matching a given month string start checked, and reports the
 * month the user taps. The constructor only stores the list, listener and chosen month. onCreate
 * sets the check flags, inflates the layout and attaches a MonthPickerAdapter whose click callback
 * is this dialog. A tap checks just that row, closes the dialog and passes the row's month string
 * to onDialogOk, while Back reports onDialogCancel instead.
 */
package cn.galvorix.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.ListView;

import cn.galvorix.R;
import cn.galvorix.adapter.MonthPickerAdapter;
import cn.galvorix.model.Month;
import cn.galvorix.utils.IDialogAlertListener;

import java.util.List;

/**
 * 月份选择对话框(自定义界面)
 */
public class MonthPickerDialog extends Dialog implements MonthPickerAdapter.Click {

	private Context m_Context;
	private IDialogAlertListener m_listener = null;
	private ListView mListMonth;
	private MonthPickerAdapter mAdapter;
	private List<Month> datas;
	private String chooseItem;
	private Object param;

	public MonthPickerDialog(Context context, List<Month> datas, IDialogAlertListener listener,String chooseItem) {
		super(context, R.style.dialog_alert_bg);
		m_Context = context;
		this.datas = datas;
		this.m_listener = listener;
		this.chooseItem=chooseItem;
	}

	/** 当创建该对话框时调用此方法，完成控件的创建 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_month_picker);
		this.setCanceledOnTouchOutside(false);
		// Flags are set on the caller's own Month objects, which are not copied. Every entry equal
		// to chooseItem is checked, and a chooseItem matching none leaves all of them unchecked.
		for(int i=0;i<datas.size();i++){
			if(datas.get(i).getMonth().equals(chooseItem)){
				datas.get(i).setChecked(true);
			}else{
				datas.get(i).setChecked(false);
			}
		}


		mListMonth = (ListView) findViewById(R.id.list_month);
		mListMonth.setDividerHeight(0);
		mAdapter = new MonthPickerAdapter(m_Context,datas, R.layout.item_moth);
		mListMonth.setAdapter(mAdapter);
		mAdapter.setClick(this);
		if (m_listener != null)
			m_listener.onDialogCreate(this, this.param);
	}

	private void onBtnCancel() {
		cancel();

		if (m_listener != null)
			m_listener.onDialogCancel(this, this.param);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back reports the cancel and still passes the key on to Dialog's handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBtnCancel();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void click(int i) {
		// Leaves only index i checked. i must be a valid index, since datas.get(i) below would
		// throw otherwise.
		for(int j=0;j<datas.size();j++){
			if (i==j) {
				datas.get(j).setChecked(true);
			} else {
				datas.get(j).setChecked(false);
			}
		}
		mAdapter.notifyDataSetChanged();
		// The dialog is cancelled before the listener runs, so onDialogOk always sees it already
		// closing.
		cancel();
		if (m_listener != null)
			m_listener.onDialogOk(this, datas.get(i).getMonth());
	}
}
