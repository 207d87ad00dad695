/*
 * Second step of a cash withdrawal: collects the bank (chosen from a popup list), card holder,
 * card number and mobile number, validates them and submits the request. The incoming balance is
 * reduced by the withdrawal amount up front, and that remainder is sent with the request. On an
 * "ok" reply it finishes the first-step screen through its static m_instance, posts the remaining
 * balance as a MyWealth event on EventBus and opens the success screen. MyAdapter supplies and
 * highlights the bank names in the popup.
 */
package cn.galvorix.activity.mine.wealth;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.galvorix.MyApplication;
import cn.galvorix.R;
import cn.galvorix.common.base.BaseActivity;
import cn.galvorix.common.http.UtilHttpRequest;
import cn.galvorix.listener.ResultStringCallBack;
import cn.galvorix.model.MyWealth;
import cn.galvorix.utils.CMTool;
import cn.galvorix.viewModel.UtilModel;

import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;

public class EncashmentBankActivity extends BaseActivity{
    private Button m_enchashmentNextBtn;
    private RelativeLayout m_layoutSelectBank;
    private PopupWindow m_popupBank;
    private EditText m_editBankAccount;
    private EditText m_editBankNumber;
    private EditText m_editMobile;
    private MyAdapter m_adapterBank;
    private TextView m_textSelectBank;
    private double m_dMyMoney;
    private double m_dEncashmentMoney;

    @Override
    public int getMainLayout() {
        return R.layout.activity_encashment_bank;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initVariables() {
        m_dMyMoney=getIntent().getDoubleExtra("mymoney",0);
        m_dEncashmentMoney=getIntent().getDoubleExtra("encashmentmoney",0);
        // Remaining balance after the withdrawal: 100 available and 30 withdrawn leaves 70, which
        // is what gets submitted and posted.
        m_dMyMoney=m_dMyMoney-m_dEncashmentMoney;
        // The adapter starts with no banks; setBank fills it when the popup is first built.
        m_adapterBank = new MyAdapter();
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle("填写银行卡信息");
        m_enchashmentNextBtn = (Button) findViewById(R.id.enchashment_next_btn);
        m_layoutSelectBank = (RelativeLayout) findViewById(R.id.layout_select_bank);
        m_textSelectBank = (TextView) findViewById(R.id.text_select_bank);
        m_editBankAccount = (EditText) findViewById(R.id.edit_bank_account);
        m_editBankNumber = (EditText) findViewById(R.id.edit_bank_number);
        m_editMobile = (EditText) findViewById(R.id.edit_moblie);
        m_enchashmentNextBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The bank name is taken from the label, where "请选择" means nothing has been picked
                // yet.
                String strBankName= m_textSelectBank.getText().toString().trim();
                String strBankAccount= m_editBankAccount.getText().toString().trim();
                String strBankNumber =m_editBankNumber.getText().toString().trim();
                String strBankMobile =m_editMobile.getText().toString().trim();
                if (strBankName.equals("请选择")) {
                    toast("银行卡类型不能为空，请输入。。");
                }else if (strBankAccount.equals("")) {
                    toast("持卡人姓名不能为空，请输入。。");
                }
                else if (strBankNumber.equals("")) {
                    toast("银行卡号不能为空，请输入。。");
                }else if(strBankNumber.length()<16){
                    toast("银行卡号不能少于16位，请确认卡号是否正确。");
                }
                else if (strBankMobile.equals("")) {
                    toast("手机号码不能为空，请输入。。");
                }else if(!CMTool.getIsMobile(strBankMobile)){
                    toast("手机号码格式不正确，请输入。。");
                }
                else{
                    MyApplication application = (MyApplication)getApplication();
                    AddEncashmentInfo(application.m_szSessionId,m_dEncashmentMoney,strBankAccount, strBankNumber,
                            strBankName,strBankMobile,
                            m_dMyMoney,"Android客户端提现记录");
                }

            }
        });

        m_layoutSelectBank.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The popup is built once on first tap and reused, so setBank loads the bank list
                // and resets the selection to the first row only at that time.
                if (m_popupBank == null) {
                    View view = getLayoutInflater().inflate(
                            R.layout.popup_newsalert_options, null);
                    m_popupBank = new PopupWindow(view,
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    // A background drawable is set so that touches outside the popup can dismiss
                    // it.
                    m_popupBank.setBackgroundDrawable(new BitmapDrawable());
                    m_popupBank.setOutsideTouchable(true);
                    m_popupBank.setAnimationStyle(R.style.popup_style);
                    ListView listOptions = (ListView) view.findViewById(R.id.list_options);
                    m_adapterBank.setBank();
                    listOptions.setAdapter(m_adapterBank);
                    listOptions.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                            m_adapterBank.setSelectedPos(arg2);
                            String szBank = (String) m_adapterBank.getItem(arg2);
                            // An empty entry leaves the label unchanged, but the popup still
                            // closes.
                            if (!szBank.equals("")){
                                m_textSelectBank.setText(szBank);
                            }
                            m_popupBank.dismiss();
                        }
                    });
                }
                // Each tap on the selector toggles the popup.
                if (m_popupBank.isShowing()) {
                    m_popupBank.dismiss();
                } else {
                    m_popupBank.setFocusable(true);
                    // m_layoutTitle only supplies the window for showAtLocation; the popup is
                    // centered in that window.
                    m_popupBank.showAtLocation(
                            m_layoutTitle,
                            Gravity.CENTER, 0, 0);
                }
            }
        });
    }

    @Override
    protected void loadData() {
        updateSuccessView();
    }

    // 提交提现信息
    private void AddEncashmentInfo(String szSSID, double nGetMoney,
                                   String strBankAccountHolder,String strBankNumber,String strBankName, String strMobile,double dAmount,String strRemark) {
        // Amounts go out as Java double strings, e.g. 30 becomes "30.0"; the withdrawal amount
        // comes first, then the remaining balance and the fixed remark.
        Call<Object> call=
                UtilHttpRequest.getIMyWealth().AddEncashmentInfo(
                        szSSID, "" + nGetMoney,""+dAmount,strRemark,
                        strBankAccountHolder,strBankNumber,strBankName, strMobile);
        UtilModel.FetchMap(this, call, new ResultStringCallBack() {
            @Override
            public void onSuccess(Map<String, String> map) {
                // Only the reply value "ok" counts as success; any other value shows a failure
                // toast and keeps the form.
                if(map.get("ret").equals("ok")){
                    // Finishes the amount screen so going back after success does not return to
                    // it.
                    if (EncashmentActivity.m_instance != null) {
                        EncashmentActivity.m_instance.finish();
                        EncashmentActivity.m_instance = null;
                    }
                    MyWealth model = new MyWealth();
                    // The event carries the remaining balance, e.g. 70.0, not the withdrawn
                    // amount.
                    model.wealth=dAmount;
                    EventBus.getDefault().post(model);
                    Intent intent=new Intent(EncashmentBankActivity.this,EncashmentSuccessActivity.class);
                    startActivity(intent);
                    finish();
                    overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
                }else{
                    toast("提现失败！请稍后重试");
                }
            }

            @Override
            public void onFailure(String string) {

            }
        });
    }

    /**
     * Lists bank names for the popup and highlights the selected row; getCount is 0 until setBank
     * has filled the list.
     */
    private class MyAdapter extends BaseAdapter {

        private List<String> listTechnology;
        /**
         * Row drawn highlighted; set to 0 by setBank and updated on each tap.
         */
        private int nSelectedPos = 0;

        public MyAdapter() {
        };
        public void setBank() {
            listTechnology= CMTool.getBankList();
            nSelectedPos=0;
        }
        public void setSelectedPos(int nPos) {
            nSelectedPos = nPos;
        }
        public int getCount() {
            return listTechnology == null ? 0 : listTechnology.size();
        }

        public Object getItem(int position) {
            return listTechnology.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Rows are recycled: a new row is inflated only when none is passed in, and its
            // TextView is kept in the tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = getLayoutInflater().inflate(R.layout.index_news_place_list, null);
                holder.textBank = (TextView) convertView.findViewById(R.id.text_place);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder)convertView.getTag();
            }
            holder.textBank.setText(listTechnology.get(position));
            // The selected row is drawn white on red, others in tvc3 on white.
            if(position==nSelectedPos){
                holder.textBank.setBackgroundResource(R.color.red);
                holder.textBank.setTextColor(getResources().getColor(R.color.white));
            }else{
                holder.textBank.setBackgroundResource(R.color.white);
                holder.textBank.setTextColor(getResources().getColor(R.color.tvc3));
            }

            return convertView;
        }

        public final class ViewHolder {
            public TextView textBank;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the screen with the reverse slide animation.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(R.anim.in_from_left,R.anim.out_to_right);
        }
        return super.onKeyDown(keyCode, event);
    }
}
