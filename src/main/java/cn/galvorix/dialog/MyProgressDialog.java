/*
 * Builds a loading dialog from the myprogress_loadingbar layout, which has a title line, a divider
 * and a message line. Every constructor calls initView first, then adjusts what shows. The two-
 * and three-argument forms hide the title and divider, the four-argument form shows the divider,
 * and the one-argument form keeps the layout's defaults. setTitle and setMsg change the text
 * afterwards.
 */
package cn.galvorix.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.galvorix.R;

/**
 * 进度对话框(自定义界面)
 */
public class MyProgressDialog extends Dialog {

	private Context m_context;
	private TextView m_textTitle;
	private TextView m_textValue;
	private TextView m_textDivider;
	private View m_viewLoad;
	
	public MyProgressDialog(Context context) {
		super(context, R.style.MyDialogStyle);
		m_context = context;
		initView();
	}
	
	/**
	 * Hides the title and divider, leaving only the message line. Passing false for cancelable
	 * keeps Back from dismissing the dialog.
	 */
	public MyProgressDialog(Context context, boolean cancelable) {
		super(context, R.style.MyDialogStyle);
		m_context = context;
		initView();
		m_textTitle.setVisibility(View.GONE);
		m_textDivider.setVisibility(View.GONE);
		setCancelable(cancelable);
	}

	public MyProgressDialog(Context context, String msg, boolean cancelable) {
		super(context, R.style.MyDialogStyle);
		m_context = context;
		initView();
		m_textTitle.setVisibility(View.GONE);
		m_textDivider.setVisibility(View.GONE);
		m_textValue.setText(msg);
		setCancelable(cancelable);
	}
	
	public MyProgressDialog(Context context, String title, String msg, boolean cancelable) {
		super(context, R.style.MyDialogStyle);
		m_context = context;
		initView();
		m_textTitle.setText(title);
		m_textDivider.setVisibility(View.VISIBLE);
		m_textValue.setText(msg);
		setCancelable(cancelable);
	}
	
	/**
	 * Must run before any TextView field is used, and each constructor calls it before touching
	 * them. Calling it again inflates a new view, replaces the content and repoints all the
	 * fields.
	 */
	public void initView(){
		LayoutInflater inflater =(LayoutInflater) m_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		m_viewLoad = inflater.inflate(R.layout.myprogress_loadingbar, null);
		m_textTitle = (TextView)m_viewLoad.findViewById(R.id.pro_title);
		m_textValue = (TextView)m_viewLoad.findViewById(R.id.pro_value);
		m_textDivider = (TextView)m_viewLoad.findViewById(R.id.pro_divider);
		setContentView(m_viewLoad);
	}
	
	public void setTitle(String title){
		// The null check only covers use before initView has run. setTitle also makes the divider
		// visible, even in dialogs whose constructor hid it, but it never unhides a hidden title
		// line.
		if (m_textTitle != null){
			m_textTitle.setText(title);
			m_textDivider.setVisibility(View.VISIBLE);
		}
	}

	public void setMsg(String msg) {
		if (m_textValue != null)
			m_textValue.setText(msg);
	}
}
